// Stand-in for Baidu push's com.baidu.android.pushservice.PushManager: a local push service that answers by broadcast.
package com.baidu.android.pushservice;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

public final class PushManager {
    static final String ACTION_RECEIVE = "com.baidu.android.pushservice.action.RECEIVE";
    private static final String PREFS = "baidu_pushservice";

    private PushManager() {
    }

    public static void startWork(Context context, int loginType, String apiKey) {
        SharedPreferences prefs = prefs(context);
        Intent intent = answer(context, "method_bind");
        if (TextUtils.isEmpty(apiKey)) {
            intent.putExtra("error_msg", 10001);
        } else {
            if (!prefs.contains("channel_id")) {
                SecureRandom random = new SecureRandom();
                prefs.edit().putString("appid", String.valueOf(10000000 + random.nextInt(90000000)))
                        .putString("user_id", String.valueOf(Math.abs(random.nextLong())))
                        .putString("channel_id", String.valueOf(Math.abs(random.nextLong()))).apply();
            }
            prefs.edit().putBoolean("bound", true).apply();
            intent.putExtra("error_msg", 0)
                    .putExtra("appid", prefs.getString("appid", null))
                    .putExtra("user_id", prefs.getString("user_id", null))
                    .putExtra("channel_id", prefs.getString("channel_id", null));
        }
        context.sendBroadcast(intent);
    }

    public static void listTags(Context context) {
        Intent intent = answer(context, "method_listtags").putExtra("error_msg", 0)
                .putStringArrayListExtra("tags", new ArrayList<>(tags(context)));
        context.sendBroadcast(intent);
    }

    public static void delTags(Context context, List<String> tags) {
        Set<String> present = tags(context);
        ArrayList<String> success = new ArrayList<>();
        ArrayList<String> fail = new ArrayList<>();
        for (String tag : tags) {
            (present.remove(tag) ? success : fail).add(tag);
        }
        prefs(context).edit().putStringSet("tags", present).apply();
        context.sendBroadcast(answer(context, "method_del_tags").putExtra("error_msg", 0)
                .putStringArrayListExtra("success_tags", success).putStringArrayListExtra("fail_tags", fail));
    }

    public static void stopWork(Context context) {
        prefs(context).edit().putBoolean("bound", false).apply();
        context.sendBroadcast(answer(context, "method_unbind").putExtra("error_msg", 0));
    }

    private static Intent answer(Context context, String method) {
        return new Intent(ACTION_RECEIVE).setPackage(context.getPackageName()).putExtra("method", method)
                .putExtra("request_id", UUID.randomUUID().toString());
    }

    private static Set<String> tags(Context context) {
        return new HashSet<>(prefs(context).getStringSet("tags", new HashSet<String>()));
    }

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
