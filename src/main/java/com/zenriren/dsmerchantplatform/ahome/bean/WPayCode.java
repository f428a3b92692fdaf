/*
 * Wraps one PayCode result under a private data field. PayCode holds a code address string and an
 * int state. Both classes override toString, so printing the wrapper shows the nested fields.
 */
package com.zenriren.dsmerchantplatform.ahome.bean;

import com.zenriren.dsmerchantplatform.base.BaseBean;

// 获取收款码信息
public class WPayCode extends BaseBean {
    private PayCode data;

    public PayCode getData() {
        return data;
    }

    public void setData(PayCode data) {
        this.data = data;
    }

    @Override
    public String toString() {
        return "WPayCode{" +
                "data=" + data +
                '}';
    }

    public class PayCode {
        /**
         * The field name starts with a capital letter, and the setter's parameter differs only in
         * case, so the assignment needs no this prefix.
         */
        private String SupplierPayCode; // 二维码地址

        private int state; // 状态 1 成功 2 失败


        @Override
        public String toString() {
            return "PayCode{" +
                    "SupplierPayCode='" + SupplierPayCode + '\'' +
                    ", state=" + state +
                    '}';
        }

        public String getSupplierPayCode() {
            return SupplierPayCode;
        }

        public void setSupplierPayCode(String supplierPayCode) {
            SupplierPayCode = supplierPayCode;
        }

        public int getState() {
            return state;
        }

        public void setState(int state) {
            this.state = state;
        }
    }
}
