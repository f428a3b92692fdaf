/*
 * Wraps a list of activity prize records under the public data field of a BaseBean subclass. Each
 * record is an ActivityDetailLis with strings for times, names and codes, plus an int id and an
 * int received status.
 */
package com.zenriren.dsmerchantplatform.ahome.bean;

import com.zenriren.dsmerchantplatform.base.BaseBean;

import java.util.ArrayList;

/**
 *    活动详情记录Java
 */
public class WActivityDetailLis extends BaseBean {

    public ArrayList<ActivityDetailLis> data;

    /**
     * Non-static inner class, so code that builds an element outside this wrapper needs an
     * existing WActivityDetailLis instance (outer.new ActivityDetailLis()).
     */
    public class ActivityDetailLis{
        public String createTime ; // 领取时间
        public String prizeName ; // 奖品名称
        public String activityName ; // 活动名称
        public String memberName ; // 会员手机号码
        public String startTime ; // 开始时间
        public String endTime ; // 结束时间
        public String prizeCode ; // 会员兑奖代码

        public int id ; // id
        /**
         * Holds 0 by default, which matches neither listed code until it is set.
         */
        public int received ; // 领取状态
        //2 失败
        //1 成功

        @Override
        public String toString() {
            return "ActivityDetailLis{" +
                    "createTime='" + createTime + '\'' +
                    ", prizeName='" + prizeName + '\'' +
                    ", activityName='" + activityName + '\'' +
                    ", memberName='" + memberName + '\'' +
                    ", startTime='" + startTime + '\'' +
                    ", endTime='" + endTime + '\'' +
                    ", prizeCode='" + prizeCode + '\'' +
                    ", id=" + id +
                    ", received=" + received +
                    '}';
        }
    }
}
