package com.zenriren.dsmerchantplatform.utils;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;

public class DialogUtils {

    // cancelText为空时为强制更新: 没有取消按钮且不可取消
    public static Dialog createDialog(Context context, String message, String confirmText, String cancelText,
                                      DialogInterface.OnClickListener onConfirm) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setMessage(message)
                .setPositiveButton(confirmText, onConfirm);
        if (TextUtils.isEmpty(cancelText)) {
            builder.setCancelable(false);
        } else {
            builder.setNegativeButton(cancelText, null);
        }
        return builder.create();
    }
}
