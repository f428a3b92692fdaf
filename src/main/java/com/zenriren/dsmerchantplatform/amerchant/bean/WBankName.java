/*
 * Carries a list of bank entries on a BaseBean subclass, each entry holding a value, a display
 * name and an id as strings behind getter and setter pairs. The list is stored and returned by
 * reference, so callers share it with this object.
 */
package com.zenriren.dsmerchantplatform.amerchant.bean;

import com.zenriren.dsmerchantplatform.base.BaseBean;

import java.util.ArrayList;

/**
 * 类描述：银行名称
 */


public class WBankName extends BaseBean {

   private ArrayList<BankName> data;


    public ArrayList<BankName> getData() {
        return data;
    }

    public void setData(ArrayList<BankName> data) {
        this.data = data;
    }

    /**
     * Non-static inner class, so creating one requires an enclosing WBankName instance; its
     * toString quotes each field and prints 'null' for unset ones.
     */
    public class BankName {
        private String bankValue;
        private String bankName;
        private String id;

        @Override
        public String toString() {
            return "BankName{" +
                    "bankValue='" + bankValue + '\'' +
                    ", bankName='" + bankName + '\'' +
                    ", id='" + id + '\'' +
                    '}';
        }

        public String getBankValue() {
            return bankValue;
        }

        public void setBankValue(String bankValue) {
            this.bankValue = bankValue;
        }

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getBankName() {
            return bankName;
        }

        public void setBankName(String bankName) {
            this.bankName = bankName;
        }
    }

}
