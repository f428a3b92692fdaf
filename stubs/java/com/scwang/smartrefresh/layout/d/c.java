// Stand-in for SmartRefreshLayout's com.scwang.smartrefresh.layout.d.c (OnRefreshListener, obfuscated): only the members the app calls.
package com.scwang.smartrefresh.layout.d;

import com.scwang.smartrefresh.layout.a.h;

public interface c {
    // onRefresh
    void a(h refreshLayout);
}
