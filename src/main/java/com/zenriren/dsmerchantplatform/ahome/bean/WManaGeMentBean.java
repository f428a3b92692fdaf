/*
 * Wraps a list of ManaGeMentBean rows under a private data field with a getter and a setter. Each
 * row holds four strings, reached through accessors: a member name, an amount, a time, and a
 * mobile number or clerk account.
 */
package com.zenriren.dsmerchantplatform.ahome.bean;

import com.zenriren.dsmerchantplatform.base.BaseBean;

import java.util.ArrayList;

/**
 * 首页老板账户居中
 */
public class WManaGeMentBean extends BaseBean {
    /**
     * Null until setData is called, and the wrapper declares no toString of its own.
     */
    private ArrayList<ManaGeMentBean> data;

    public ArrayList<ManaGeMentBean> getData() {
        return data;
    }

    public void setData(ArrayList<ManaGeMentBean> data) {
        this.data = data;
    }

    public class ManaGeMentBean {
        private String memberRealName;// 会员名称
        /**
         * Kept as a String, not a number, so any arithmetic or numeric sorting on it needs parsing
         * first.
         */
        private String totalMoneyZj; // 佣金明细
        private String updateDateTime; //更新时间
        private String memberMobile; // 手机号或者店员帐号

        public String getMemberRealName() {
            return memberRealName;
        }

        public void setMemberRealName(String memberRealName) {
            this.memberRealName = memberRealName;
        }

        public String getTotalMoneyZj() {
            return totalMoneyZj;
        }

        public void setTotalMoneyZj(String totalMoneyZj) {
            this.totalMoneyZj = totalMoneyZj;
        }

        public String getUpdateDateTime() {
            return updateDateTime;
        }

        public void setUpdateDateTime(String updateDateTime) {
            this.updateDateTime = updateDateTime;
        }

        public String getMemberMobile() {
            return memberMobile;
        }

        public void setMemberMobile(String memberMobile) {
            this.memberMobile = memberMobile;
        }

        /**
         * Each field is printed inside quotes, so a null field shows as 'null', the same as the
         * literal text null.
         */
        @Override
        public String toString() {
            return "ManaGeMentBean{" +
                    "memberRealName='" + memberRealName + '\'' +
                    ", totalMoneyZj='" + totalMoneyZj + '\'' +
                    ", updateDateTime='" + updateDateTime + '\'' +
                    ", memberMobile='" + memberMobile + '\'' +
                    '}';
        }
    }
}
