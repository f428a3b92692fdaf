// Stand-in for AndPermission's com.yanzhenjie.permission.e (PermissionListener, obfuscated): only the members the app calls.
package com.yanzhenjie.permission;

import java.util.List;

public interface e {
    // onSucceed
    void a(int requestCode, List<String> grantPermissions);

    // onFailed
    void b(int requestCode, List<String> deniedPermissions);
}
