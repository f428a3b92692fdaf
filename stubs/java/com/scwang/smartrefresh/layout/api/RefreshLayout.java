// Stand-in for SmartRefreshLayout's RefreshLayout: only the members the app calls.
package com.scwang.smartrefresh.layout.api;

public interface RefreshLayout {
    void resetNoMoreData();
}
