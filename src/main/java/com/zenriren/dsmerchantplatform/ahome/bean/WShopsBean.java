package com.zenriren.dsmerchantplatform.ahome.bean;

import com.zenriren.dsmerchantplatform.base.BaseBean;

import java.util.ArrayList;

/**
 * 店铺列表
 */
public class WShopsBean extends BaseBean {

    private ArrayList<ShopsBean> data;

    public ArrayList<ShopsBean> getData() {
        return data;
    }

    public class ShopsBean {
        private String supplierName; // 店铺名称
        private int supplierId; // 店铺ID
        private String supplierNo; // 店铺编码

        public String getSupplierName() {
            return supplierName;
        }

        public int getSupplierId() {
            return supplierId;
        }

        public String getSupplierNo() {
            return supplierNo;
        }
    }
}
