package com.zenriren.dsmerchantplatform.util;

/**
 * 输入格式校验
 */
public class InputValidator {

    // 手机号
    public static boolean isValidPhone(String phone) {
        return phone.matches("^1\\d{10}$");
    }

    // 密码: 6-16位字母或数字
    public static boolean isValidPassword(String password) {
        return password.matches("^[A-Za-z0-9]{6,16}$");
    }

    // 账号: 4-20位字母、数字或下划线
    public static boolean isValidUserName(String userName) {
        return userName.matches("^[A-Za-z0-9_]{4,20}$");
    }

    // 交易编号
    public static boolean isValid(String orderNo) {
        return orderNo.matches("^[A-Za-z0-9]+$");
    }

    // 是否含有汉字、字母、数字、·()（）以外的字符
    public static boolean containsIllegalChars(String text) {
        return !text.matches("^[\\u4e00-\\u9fa5A-Za-z0-9·()（）]*$");
    }
}
