/*
 * Data holder for a status response: it inherits the code, message and errorMessage fields from
 * BaseBean and adds one nested TiXianInfo payload holding bank, real name, email, branch name and
 * a numeric canApply value.
 */
package com.zenriren.dsmerchantplatform.awithdrawals.bean;

import com.zenriren.dsmerchantplatform.base.BaseBean;

public class WTiXianInfo extends BaseBean {
    /**
     * Stays null until setData is called, so callers of getData must handle a missing payload.
     */
    private TiXianInfo data;

    public TiXianInfo getData() {
        return data;
    }

    public void setData(TiXianInfo data) {
        this.data = data;
    }

    /**
     * A non-static inner class, so every TiXianInfo instance holds a reference to an enclosing
     * WTiXianInfo.
     */
    public class TiXianInfo {
        private String belongBank;
        private String realName;
        private String toemail;
        private String branchName;
        /**
         * A primitive double defaults to 0.0 when never set, and binary floating point cannot hold
         * decimal amounts such as 0.1 exactly.
         */
        private double canApply;

        public String getBelongBank() {
            return belongBank;
        }

        public void setBelongBank(String belongBank) {
            this.belongBank = belongBank;
        }

        public String getRealName() {
            return realName;
        }

        public void setRealName(String realName) {
            this.realName = realName;
        }

        public String getToemail() {
            return toemail;
        }

        public void setToemail(String toemail) {
            this.toemail = toemail;
        }

        public String getBranchName() {
            return branchName;
        }

        public void setBranchName(String branchName) {
            this.branchName = branchName;
        }

        public double getCanApply() {
            return canApply;
        }

        public void setCanApply(double canApply) {
            this.canApply = canApply;
        }

        @Override
        public String toString() {
            // Null strings print as 'null' inside the quotes.
            return "TiXianInfo{" +
                    "belongBank='" + belongBank + '\'' +
                    ", realName='" + realName + '\'' +
                    ", toemail='" + toemail + '\'' +
                    ", branchName='" + branchName + '\'' +
                    ", canApply=" + canApply +
                    '}';
        }
    }
}
