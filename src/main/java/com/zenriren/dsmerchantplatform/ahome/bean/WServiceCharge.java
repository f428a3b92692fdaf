/*
 * Wraps a list of ServiceCharge account records under a private data field with a getter and a
 * setter. Each record holds an order number, two time strings, an int type code, two double
 * amounts, a supplier name and a float totalMoneyZj, all reached through accessors. toString
 * prints the wrapper together with its list.
 */
package com.zenriren.dsmerchantplatform.ahome.bean;

import com.zenriren.dsmerchantplatform.base.BaseBean;

import java.util.ArrayList;

/**
 * 首页账户流水
 */
public class WServiceCharge extends BaseBean {
	private ArrayList<ServiceCharge> data;

	public ArrayList<ServiceCharge> getData() {
		return data;
	}

	public void setData(ArrayList<ServiceCharge> data) {
		this.data = data;
	}

	@Override
	public String toString() {
		// ServiceCharge declares no toString, so its elements print in Object's default
		// class-name-and-hash form.
		return "WServiceCharge{" +
				"data=" + data +
				'}';
	}

	public class ServiceCharge {
		private String orderNo; // 交易订单号

		private String OperatorRebateRecordRebateTime;

		private String toemail; // 结算时间

		/**
		 * An unset type reads as 0, which matches none of the listed codes.
		 */
		private int type; // 交易类型
		//1 划拨佣金
		// 2 佣金提现
		// 3 奖品兑换
		// 4 扣除交易佣金

		private double totalMoney; // 余额

		/**
		 * Capitalised like OperatorRebateRecordRebateTime; both setters assign without this
		 * because their parameters differ only in case.
		 */
		private double OperatorRebateRecordRebateMoney; // 到账金额  交易量

		private String supplierName;// 供应商名称

		/**
		 * A float, while the other two amounts in this record are doubles.
		 */
		private float totalMoneyZj; // 执行人员的总佣金


		public float getTotalMoneyZj() {
			return totalMoneyZj;
		}

		public void setTotalMoneyZj(float totalMoneyZj) {
			this.totalMoneyZj = totalMoneyZj;
		}

		public String getOrderNo() {
			return orderNo;
		}

		public void setOrderNo(String orderNo) {
			this.orderNo = orderNo;
		}

		public String getOperatorRebateRecordRebateTime() {
			return OperatorRebateRecordRebateTime;
		}

		public void setOperatorRebateRecordRebateTime(String operatorRebateRecordRebateTime) {
			OperatorRebateRecordRebateTime = operatorRebateRecordRebateTime;
		}

		public String getToemail() {
			return toemail;
		}

		public void setToemail(String toemail) {
			this.toemail = toemail;
		}

		public int getType() {
			return type;
		}

		public void setType(int type) {
			this.type = type;
		}

		public double getTotalMoney() {
			return totalMoney;
		}

		public void setTotalMoney(double totalMoney) {
			this.totalMoney = totalMoney;
		}

		public double getOperatorRebateRecordRebateMoney() {
			return OperatorRebateRecordRebateMoney;
		}

		public void setOperatorRebateRecordRebateMoney(double operatorRebateRecordRebateMoney) {
			OperatorRebateRecordRebateMoney = operatorRebateRecordRebateMoney;
		}

		public String getSupplierName() {
			return supplierName;
		}

		public void setSupplierName(String supplierName) {
			this.supplierName = supplierName;
		}

	}
}
