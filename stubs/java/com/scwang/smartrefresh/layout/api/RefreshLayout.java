package com.scwang.smartrefresh.layout.api;

import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

/**
 * Stand-in for SmartRefreshLayout 1.0.x's RefreshLayout (com.scwang.smartrefresh, not served):
 * the members the app calls.
 */
public interface RefreshLayout {
    RefreshLayout setOnRefreshListener(OnRefreshListener listener);

    RefreshLayout setRefreshHeader(RefreshHeader header);

    RefreshLayout setEnableLoadmore(boolean enable);

    boolean isRefreshing();

    RefreshLayout finishRefresh();
}
