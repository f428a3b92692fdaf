// Stand-in for AndPermission's setting dialog (returned by a_2.a(Activity, int)): only the members the app calls.
package com.yanzhenjie.permission;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

public class SettingDialog {
    private final Activity activity;
    private final int requestCode;
    private final AlertDialog.Builder builder;

    SettingDialog(Activity activity, int requestCode) {
        this.activity = activity;
        this.requestCode = requestCode;
        builder = new AlertDialog.Builder(activity).setCancelable(false);
    }

    // setTitle
    public SettingDialog a(String title) {
        builder.setTitle(title);
        return this;
    }

    // setMessage
    public SettingDialog b(String message) {
        builder.setMessage(message);
        return this;
    }

    // setPositiveButton: opens this app's details page in the system settings
    public SettingDialog c(String text) {
        builder.setPositiveButton(text, (dialog, which) -> activity.startActivityForResult(
                new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                        Uri.fromParts("package", activity.getPackageName(), null)), requestCode));
        return this;
    }

    // setNegativeButton
    public SettingDialog a(String text, DialogInterface.OnClickListener listener) {
        builder.setNegativeButton(text, listener);
        return this;
    }

    // show
    public void a() {
        builder.show();
    }
}
