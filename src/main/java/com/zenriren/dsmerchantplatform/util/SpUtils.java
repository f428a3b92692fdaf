package com.zenriren.dsmerchantplatform.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

/**
 * SharedPreferences 存储
 */
public class SpUtils {

    private final SharedPreferences sp;

    public SpUtils(Context context) {
        sp = context.getSharedPreferences("merchant_prefs", Context.MODE_PRIVATE);
    }

    // 按默认值的类型读取: String 或 Integer
    @SuppressWarnings("unchecked")
    public <T> T get(String key, T defValue) {
        if (defValue instanceof Integer) {
            return (T) Integer.valueOf(sp.getInt(key, (Integer) defValue));
        }
        return (T) sp.getString(key, (String) defValue);
    }

    public String getString(String key, String defValue) {
        return sp.getString(key, defValue);
    }

    public int getInt(String key, int defValue) {
        return sp.getInt(key, defValue);
    }

    public void putString(String key, String value) {
        sp.edit().putString(key, value).commit();
    }

    public void putInt(String key, int value) {
        sp.edit().putInt(key, value).commit();
    }

    // 按值的类型写入: String 或 Integer
    public void put(String key, Object value) {
        if (value instanceof Integer) {
            putInt(key, (Integer) value);
        } else {
            putString(key, (String) value);
        }
    }

    public void clear() {
        sp.edit().clear().commit();
    }

    // 清除用户数据, 保留登录过的账号列表
    public void clearUserData() {
        SharedPreferences.Editor editor = sp.edit().clear();
        if (sp.contains("all_login_account")) {
            editor.putString("all_login_account", sp.getString("all_login_account", ""));
        }
        editor.commit();
    }

    public boolean hasLoginInfo() {
        return !TextUtils.isEmpty(getString("member_id", ""))
                && !TextUtils.isEmpty(getString("member_token", ""))
                && !TextUtils.isEmpty(getString("member_phone", ""));
    }
}
