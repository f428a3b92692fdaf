package com.zenriren.dsmerchantplatform.util;

import android.app.Activity;
import android.view.WindowManager;

/**
 * 弹框时改变窗口背景透明度
 */
public class WindowAlphaUtil {

    public static void dimBackground(Activity activity, float alpha) {
        setAlpha(activity, alpha);
    }

    public static void restoreBackground(Activity activity, float alpha) {
        setAlpha(activity, alpha);
    }

    private static void setAlpha(Activity activity, float alpha) {
        WindowManager.LayoutParams params = activity.getWindow().getAttributes();
        params.alpha = alpha;
        activity.getWindow().setAttributes(params);
    }
}
