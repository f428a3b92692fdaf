package com.zenriren.dsmerchantplatform.amerchant.bean;

import com.zenriren.dsmerchantplatform.base.BaseBean;

/**
 * 修改商户信息的提示信息
 */
public class WSupplierInfoMsg extends BaseBean {

    private SupplierInfoMsg data;

    public SupplierInfoMsg getData() {
        return data;
    }

    public class SupplierInfoMsg {
        private String info; // 提示内容
        private String tell; // 运营商电话

        public String getInfo() {
            return info;
        }

        public String getTell() {
            return tell;
        }
    }
}
