// Stand-in for AndPermission's com.yanzhenjie.permission.h (Rationale, obfuscated): only the members the app calls.
package com.yanzhenjie.permission;

public interface h {
    // cancel
    void a();

    // resume
    void c();
}
