// Stand-in for yanzhenjie AlertDialog's com.yanzhenjie.alertdialog.a (AlertDialog and its Builder, obfuscated): only the members the app calls.
package com.yanzhenjie.alertdialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

public class a {
    private final AlertDialog.Builder builder;

    private a(Context context) {
        builder = new AlertDialog.Builder(context);
    }

    // newBuilder(context)
    public static a a(Context context) {
        return new a(context);
    }

    // setTitle
    public a a(String title) {
        builder.setTitle(title);
        return this;
    }

    // setCancelable
    public a a(boolean cancelable) {
        builder.setCancelable(cancelable);
        return this;
    }

    // setMessage
    public a b(String message) {
        builder.setMessage(message);
        return this;
    }

    // setPositiveButton
    public a a(String text, DialogInterface.OnClickListener listener) {
        builder.setPositiveButton(text, listener);
        return this;
    }

    // setNegativeButton
    public a b(String text, DialogInterface.OnClickListener listener) {
        builder.setNegativeButton(text, listener);
        return this;
    }

    // show
    public void b() {
        builder.show();
    }
}
