/*
 * Holds one entry of the list carried by WHomeIconBean: name and icon are public fields read
 * directly, while cChildrenId and the isClick flag go through getters and setters.
 */
package com.zenriren.dsmerchantplatform.ahome.bean;

/**
 *    首页类型的javabean
 */
public class HomeIconNameBean {
    public String name;//tab标签
    public int icon; //icon
    private int cChildrenId; //跳转到后台tab的标签的值
    /**
     * A new instance starts false, so an entry counts as not clicked until setClick(true) is
     * called.
     */
    private boolean isClick; // 判断是否被点击过  根据后台返回的值判断是否被选中点击过

    @Override
    public String toString() {
        return "HomeIconNameBean{" +
                "name='" + name + '\'' +
                ", icon=" + icon +
                ", cChildrenId=" + cChildrenId +
                ", isClick=" + isClick +
                '}';
    }

    public boolean isClick() {
        return isClick;
    }

    public void setClick(boolean click) {
        isClick = click;
    }

    public int getcChildrenId() {
        return cChildrenId;
    }

    public void setcChildrenId(int cChildrenId) {
        this.cChildrenId = cChildrenId;
    }
}
