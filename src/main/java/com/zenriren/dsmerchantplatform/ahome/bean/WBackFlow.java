/*
 * Wraps a list of BackFlow records under a private data field with a getter and a setter. Each
 * BackFlow keeps record strings, an int state, a double cashfee and a float totalMoneyZj, plus
 * realName, belongBank, branchName and applytime, all reached only through accessors. toString
 * prints the wrapper together with its list.
 */
package com.zenriren.dsmerchantplatform.ahome.bean;

import com.zenriren.dsmerchantplatform.base.BaseBean;

import java.util.ArrayList;

/**
 * 首页佣金
 */
public class WBackFlow extends BaseBean {
    /**
     * Stays null until setData is called, so getData can return null and callers need to check it
     * before iterating.
     */
    private ArrayList<BackFlow> data;

    @Override
    public String toString() {
        // BackFlow does not override toString, so each list element prints in Object's default
        // class-name-and-hash form rather than as its field values.
        return "WBackFlow{" +
                "data=" + data +
                '}';
    }

    public ArrayList<BackFlow> getData() {
        return data;
    }

    public void setData(ArrayList<BackFlow> data) {
        this.data = data;
    }

    public class BackFlow {
        private String memberId; // 交易订单号

        private String toemail; // 结算时间

        private int state; // 到账状态

        /**
         * Uses double while totalMoneyZj below uses float, so the two amounts can carry different
         * precision even for the same figure.
         */
        private double cashfee; //交易佣金  跟流水里的到账金额是一样的

        private float totalMoneyZj; // 个人总佣金  总佣金

			private String realName;
			private String belongBank;
			private String branchName;
			private String applytime;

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

        public int getState() {
            return state;
        }

        public void setState(int state) {
            this.state = state;
        }

        public double getCashfee() {
            return cashfee;
        }

        public void setCashfee(double cashfee) {
            this.cashfee = cashfee;
        }

        public float getTotalMoneyZj() {
            return totalMoneyZj;
        }

        public void setTotalMoneyZj(float totalMoneyZj) {
            this.totalMoneyZj = totalMoneyZj;
        }
    }
}
