// Stand-in for AndPermission's com.yanzhenjie.permission.i (RationaleListener, obfuscated): only the members the app calls.
package com.yanzhenjie.permission;

public interface i {
    // showRequestPermissionRationale
    void a(int requestCode, h rationale);
}
