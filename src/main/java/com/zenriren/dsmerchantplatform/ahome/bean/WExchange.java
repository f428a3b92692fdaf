package com.zenriren.dsmerchantplatform.ahome.bean;

import com.zenriren.dsmerchantplatform.base.BaseBean;

import java.util.ArrayList;

/**
 *    兑换记录  联网数据
 */
public class WExchange extends BaseBean{

    public ArrayList<Exchange> data ;

    //兑换对象
    public class Exchange{
        public String createTime ; // 会员兑奖时间
        public String activityName ; // 活动名称
        public String id ; // id
        public String prizeName ; // 奖品名称
        public String memberName ; // 手机号
        public String receivedTime ; // 领取时间

        public int received ; // 奖品领取状态
        //-1 未领取
        //1 领取

    }
}
