package com.zenriren.dsmerchantplatform.user.bean;

import com.zenriren.dsmerchantplatform.base.BaseBean;

/**
 * 登录
 */
public class WLoginbean extends BaseBean {

    public Loginbean data;

    public class Loginbean {
        public String memberId; // 会员ID
        public String memberToken; // 登录token
        public String memberMobile; // 手机号
    }
}
