// Stand-in for AndPermission's com.yanzhenjie.permission.a_2 (AndPermission, obfuscated): only the members the app calls.
package com.yanzhenjie.permission;

import android.app.Activity;

public final class a_2 {
    private a_2() {
    }

    // with(activity)
    public static PermissionRequest a(Activity activity) {
        return new PermissionRequest(activity);
    }

    // defaultSettingDialog(activity, requestCode)
    public static SettingDialog a(Activity activity, int requestCode) {
        return new SettingDialog(activity, requestCode);
    }
}
