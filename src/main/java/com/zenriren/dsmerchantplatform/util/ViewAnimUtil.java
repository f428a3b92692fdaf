package com.zenriren.dsmerchantplatform.util;

import android.view.View;

public class ViewAnimUtil {

    // 旋转到指定角度
    public static void rotate(View view, long durationMs, float toDegrees) {
        view.animate().rotation(toDegrees).setDuration(durationMs).start();
    }
}
