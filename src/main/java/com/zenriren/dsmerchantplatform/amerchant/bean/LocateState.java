package com.zenriren.dsmerchantplatform.amerchant.bean;

/**
 * 类描述：地址状态
 */


public class LocateState {
    /**
     * 定位中
     */
    public static final int LOCATING = 111;
    /**
     * 定位成功
     */
    public static final int SUCCESS = 888;
    /**
     * 定位失败.
     */
    public static final int FAILED = 666;

}
