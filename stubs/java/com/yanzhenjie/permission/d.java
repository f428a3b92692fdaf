// Stand-in for AndPermission's com.yanzhenjie.permission.d (Permission groups, obfuscated): only the members the app calls.
package com.yanzhenjie.permission;

import android.Manifest;

public final class d {
    // LOCATION
    public static final String[] d = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
    // PHONE
    public static final String[] f = {Manifest.permission.READ_PHONE_STATE};
    // STORAGE
    public static final String[] i = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    private d() {
    }
}
