// Stand-in for SmartRefreshLayout's com.scwang.smartrefresh.layout.a.h (RefreshLayout, obfuscated): only the members the app calls.
package com.scwang.smartrefresh.layout.a;

public interface h {
    // resetNoMoreData
    void s();
}
