/*
 * Wraps a single HomeIconBean, not a list, under data. That bean pairs the boss flag, a float
 * turnover and a supplier name with the list of HomeIconNameBean entries.
 */
package com.zenriren.dsmerchantplatform.ahome.bean;

import com.zenriren.dsmerchantplatform.base.BaseBean;

import java.util.ArrayList;

/**
 * 首页列表导航
 */
public class WHomeIconBean extends BaseBean {

	private HomeIconBean data;

	public HomeIconBean getData() {
		return data;
	}

	public void setData(HomeIconBean data) {
		this.data = data;
	}

	public class HomeIconBean {
		/**
		 * An unset value reads as 0, the not-boss value, so missing data counts as not a boss.
		 */
		private int cIsBoss; //是否是老板 boss 0 不是老板, 1 是老板
		private float turnover; // 交易量
		private String supplierName; // 供应商名称
		/**
		 * Null until setList is called. The getter returns this same list object, so changes made
		 * through it are seen by this bean.
		 */
		private ArrayList<HomeIconNameBean> list; // 图标以及名称的列表

		public int getcIsBoss() {
			return cIsBoss;
		}

		public void setcIsBoss(int cIsBoss) {
			this.cIsBoss = cIsBoss;
		}

		public float getTurnover() {
			return turnover;
		}

		public void setTurnover(float turnover) {
			this.turnover = turnover;
		}

		public String getSupplierName() {
			return supplierName;
		}

		public void setSupplierName(String supplierName) {
			this.supplierName = supplierName;
		}

		public ArrayList<HomeIconNameBean> getList() {
			return list;
		}

		public void setList(ArrayList<HomeIconNameBean> list) {
			this.list = list;
		}
	}

}
