package com.zenriren.dsmerchantplatform.awithdrawals.bean;

import com.zenriren.dsmerchantplatform.base.BaseBean;

/**
 * 申请提现
 */
public class WApplyTiXian extends BaseBean {

    private double data; // 申请后的可提现金额

    public double getData() {
        return data;
    }
}
