/*
 * Wraps a single AuditAailure object, whose only content is a remark string, in a BaseBean
 * subclass with accessors and a toString.
 */
package com.zenriren.dsmerchantplatform.amerchant.bean;

import com.zenriren.dsmerchantplatform.base.BaseBean;

/**
 * 类描述：审核失败bean
 */


public class WAuditAailure extends BaseBean {


    private AuditAailure data;

    public AuditAailure getData() {
        return data;
    }

    public void setData(AuditAailure data) {
        this.data = data;
    }

    @Override
    public String toString() {
        return "WAuditAailure{" +
                "data=" + data +
                '}';
    }

    /**
     * Non-static inner class, so instances need an enclosing WAuditAailure.
     */
    public class AuditAailure {
        private String remark;

        public String getRemark() {
            return remark;
        }

        public void setRemark(String remark) {
            this.remark = remark;
        }
    }

}
