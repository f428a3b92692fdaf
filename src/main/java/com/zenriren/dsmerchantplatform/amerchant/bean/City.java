package com.zenriren.dsmerchantplatform.amerchant.bean;

/**
 * 城市
 */
public class City {
    private String name; // 城市名称
    private String pinyin; // 拼音
    private String code; // 城市编码

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPinyin() {
        return pinyin;
    }

    public void setPinyin(String pinyin) {
        this.pinyin = pinyin;
    }

    public void setCode(String code) {
        this.code = code;
    }
}
