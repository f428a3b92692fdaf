/*
 * Wraps a list of BringUpWater records under a private data field reached through getData and
 * setData. Each record has the same nine field names and types as WBackFlow.BackFlow, but the two
 * classes share no supertype here. Code that moves values between them has to copy each field
 * through its accessors.
 */
package com.zenriren.dsmerchantplatform.ahome.bean;

import com.zenriren.dsmerchantplatform.base.BaseBean;

import java.util.ArrayList;

/**
 * 首页--提现流水
 */
public class WBringUpWater extends BaseBean {
    /**
     * Null until setData runs. No toString is declared here, so printing the wrapper uses the one
     * inherited from BaseBean.
     */
    private ArrayList<BringUpWater> data;

    public ArrayList<BringUpWater> getData() {
        return data;
    }

    public void setData(ArrayList<BringUpWater> data) {
        this.data = data;
    }

    /**
     * Non-static inner class: every instance keeps a reference to its enclosing WBringUpWater and
     * can only be created through one.
     */
    public class BringUpWater {
        private String realName;
        private String belongBank;
        private String branchName;
        /**
         * The amount is a double and totalMoneyZj is a float. Unset numeric fields read as 0 and
         * unset strings as null.
         */
        private double cashfee;
        private float totalMoneyZj;
        private String memberId;
        private String applytime;
        private String toemail;
        private int state;

        public String getRealName() {
            return realName;
        }

        public void setRealName(String realName) {
            this.realName = realName;
        }

        public String getBelongBank() {
            return belongBank;
        }

        public void setBelongBank(String belongBank) {
            this.belongBank = belongBank;
        }

        public String getBranchName() {
            return branchName;
        }

        public void setBranchName(String branchName) {
            this.branchName = branchName;
        }

        public String getApplytime() {
            return applytime;
        }

        public void setApplytime(String applytime) {
            this.applytime = applytime;
        }

        public String getToemail() {
            return toemail;
        }

        public void setToemail(String toemail) {
            this.toemail = toemail;
        }

        public String getMemberId() {
            return memberId;
        }

        public void setMemberId(String memberId) {
            this.memberId = memberId;
        }

        public double getCashfee() {
            return cashfee;
        }

        public void setCashfee(double cashfee) {
            this.cashfee = cashfee;
        }

        public int getState() {
            return state;
        }

        public void setState(int state) {
            this.state = state;
        }

        public float getTotalMoneyZj() {
            return totalMoneyZj;
        }

        public void setTotalMoneyZj(float totalMoneyZj) {
            this.totalMoneyZj = totalMoneyZj;
        }
    }
}
