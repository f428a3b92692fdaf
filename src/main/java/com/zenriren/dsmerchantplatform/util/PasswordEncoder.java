package com.zenriren.dsmerchantplatform.util;

import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

/**
 * 请求签名与密码加密
 */
public class PasswordEncoder {

    // 参数按key升序拼接成 k=v&k=v
    public static String joinParams(HashMap<String, String> params) {
        StringBuilder builder = new StringBuilder();
        for (Map.Entry<String, String> entry : new TreeMap<>(params).entrySet()) {
            if (builder.length() > 0) {
                builder.append('&');
            }
            builder.append(entry.getKey()).append('=').append(entry.getValue());
        }
        return builder.toString();
    }

    // MD5
    public static String encode(String text) {
        return DigestUtil.digest(text);
    }
}
