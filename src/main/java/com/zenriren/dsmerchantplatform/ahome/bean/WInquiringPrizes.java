/*
 * Wraps one InquiringPrizes result under the public data field. All of its fields are public and
 * read directly; the record id is held as a String while supplierId is an int.
 */
package com.zenriren.dsmerchantplatform.ahome.bean;

import com.zenriren.dsmerchantplatform.base.BaseBean;

// 有奖活动查询领取
public class WInquiringPrizes extends BaseBean {
    public InquiringPrizes data ;

    public class InquiringPrizes{
        public int received ; // 1 是成功 2是失败
        public String prizeName ; // 商品名称
        public String activityName ; // 活动名称
        public String createTime ; // 创建时间
        public String memberName ; // 会员姓名
        public String memberMobile ;// 会员手机号码
        public String id ; // id
        public int supplierId ; // 供应商id
    }
}
