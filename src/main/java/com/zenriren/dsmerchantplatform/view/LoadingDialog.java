package com.zenriren.dsmerchantplatform.view;

import android.app.Activity;
import android.app.Dialog;
import android.view.WindowManager;

import com.zenriren.dsmerchantplatform.R;

/**
 * 网络请求时的加载框
 */
public class LoadingDialog extends Dialog {

    public LoadingDialog(Activity activity) {
        super(activity, R.style.down_loading_dialog);
        setContentView(R.layout.dialog_loading);
    }

    // 是否让背景变暗
    public void setShowBackground(boolean showBackground) {
        if (showBackground) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        }
    }
}
