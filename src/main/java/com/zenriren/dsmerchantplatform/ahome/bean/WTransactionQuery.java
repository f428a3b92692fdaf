package com.zenriren.dsmerchantplatform.ahome.bean;

import com.zenriren.dsmerchantplatform.base.BaseBean;

import java.util.ArrayList;

/**
 * 交易查询
 */
public class WTransactionQuery extends BaseBean {

    private ArrayList<TransactionQuery> data;

    public ArrayList<TransactionQuery> getData() {
        return data;
    }

    public class TransactionQuery {
        private double totalMoneyZj; // 查询的交易总额
        private double jieshuanMoneyZj; // 结算总额
        private String orderNo; // 交易订单号
        private String memberName; // 会员
        private String status; // 状态
        private int type; // 1 线上, 其他 线下
        private String time; // 交易时间
        private double money; // 交易金额
        private double rateMoney; // 手续费
        private double jieshuanMoney; // 结算金额

        public double getTotalMoneyZj() {
            return totalMoneyZj;
        }

        public double getJieshuanMoneyZj() {
            return jieshuanMoneyZj;
        }

        public String getOrderNo() {
            return orderNo;
        }

        public String getMemberName() {
            return memberName;
        }

        public String getStatus() {
            return status;
        }

        public int getType() {
            return type;
        }

        public String getTime() {
            return time;
        }

        public double getMoney() {
            return money;
        }

        public double getRateMoney() {
            return rateMoney;
        }

        public double getJieshuanMoney() {
            return jieshuanMoney;
        }
    }
}
