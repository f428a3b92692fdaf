package com.zenriren.dsmerchantplatform.ahome.bean;

import com.zenriren.dsmerchantplatform.base.BaseBean;

import java.util.ArrayList;

// 有奖活动列表Java
public class WActivityList extends BaseBean {
    public ArrayList<ActivityList> data  ;

    public class ActivityList{
        public String startTime ; // 活动开始时间
        public String endTime ; // 活动结束时间
        public String activityName ;// 活动名称
        public String supplierNo ; // 活动编号
        public String activityImg ; // 活动图片地址
        public String activityUrl ; // 活动详情地址
        public int id; // id
        public int activityNum ; // 活动人数
        public int states ; // 活动状态
        public int involved ; //参与状态 1 参与 2无状态
    }
}
