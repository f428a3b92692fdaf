// Stand-in for SmartRefreshLayout's com.scwang.smartrefresh.layout.d.a (OnLoadmoreListener, obfuscated): only the members the app calls.
package com.scwang.smartrefresh.layout.d;

import com.scwang.smartrefresh.layout.a.h;

public interface a {
    // onLoadmore
    void b(h refreshLayout);
}
