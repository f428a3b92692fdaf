// Stand-in for NoHttp's com.yanzhenjie.nohttp.Logger: only the members the app calls.
package com.yanzhenjie.nohttp;

import android.util.Log;

public final class Logger {
    private static String tag = "NoHttp";

    private Logger() {
    }

    public static void setTag(String newTag) {
        tag = newTag;
    }

    public static void e(Object msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void d(Object msg) {
        Log.d(tag, String.valueOf(msg));
    }
}
