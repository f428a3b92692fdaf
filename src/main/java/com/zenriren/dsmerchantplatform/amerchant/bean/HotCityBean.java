/*
 * Holds a public, mutable list of City entries on a BaseBean subclass.
 */
package com.zenriren.dsmerchantplatform.amerchant.bean;

import com.zenriren.dsmerchantplatform.base.BaseBean;

import java.util.List;

/**
 * 类描述：热门城市
 */


public class HotCityBean extends BaseBean {

    public List<City> data;

}
