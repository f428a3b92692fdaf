/*
 * Holds a list of message records on a BaseBean subclass. Each record pairs an int id and an int
 * type with content, a time and a channel id kept as strings, plus four remark fields. Every field
 * is reached through plain getters and setters that neither check input nor derive values. The
 * list is stored and returned by reference, so a caller that adds to the result of getData changes
 * this object's list.
 */
package com.zenriren.dsmerchantplatform.amerchant.bean;

import com.zenriren.dsmerchantplatform.base.BaseBean;

import java.util.ArrayList;

/**
 * 类描述：消息列表
 */
public class WMsgList extends BaseBean {

    private ArrayList<MsgList> data;


    public ArrayList<MsgList> getData() {
        return data;
    }

    public void setData(ArrayList<MsgList> data) {
        this.data = data;
    }

    /**
     * Non-static inner class, so each record is tied to an enclosing WMsgList instance; int fields
     * default to 0 and String fields to null until set.
     */
    public class MsgList {
        private String msgChannelid;
        private int msgRemark2;
        private String msgRemark3;
        private String msgRemark4;
        private int msgRemark5;
        private int msgType;
        private String msgContent;
        /**
         * Kept as a String, so no date parsing or ordering happens here.
         */
        private String msgTime;
        private int msgId;

        public String getMsgRemark3() {
            return msgRemark3;
        }

        public void setMsgRemark3(String msgRemark3) {
            this.msgRemark3 = msgRemark3;
        }

        public String getMsgRemark4() {
            return msgRemark4;
        }

        public void setMsgRemark4(String msgRemark4) {
            this.msgRemark4 = msgRemark4;
        }

        public String getMsgContent() {
            return msgContent;
        }

        public void setMsgContent(String msgContent) {
            this.msgContent = msgContent;
        }

        public String getMsgChannelid() {
            return msgChannelid;
        }

        public void setMsgChannelid(String msgChannelid) {
            this.msgChannelid = msgChannelid;
        }

        public String getMsgTime() {
            return msgTime;
        }

        public void setMsgTime(String msgTime) {
            this.msgTime = msgTime;
        }

        public int getMsgType() {
            return msgType;
        }

        public void setMsgType(int msgType) {
            this.msgType = msgType;
        }

        public int getMsgRemark2() {
            return msgRemark2;
        }

        public void setMsgRemark2(int msgRemark2) {
            this.msgRemark2 = msgRemark2;
        }

        public int getMsgRemark5() {
            return msgRemark5;
        }

        public void setMsgRemark5(int msgRemark5) {
            this.msgRemark5 = msgRemark5;
        }

        public int getMsgId() {
            return msgId;
        }

        public void setMsgId(int msgId) {
            this.msgId = msgId;
        }
    }

}
