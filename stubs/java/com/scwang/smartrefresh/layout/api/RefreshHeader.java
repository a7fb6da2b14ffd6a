package com.scwang.smartrefresh.layout.api;

/** Stand-in for SmartRefreshLayout 1.0.x's RefreshHeader: a header view for a RefreshLayout. */
public interface RefreshHeader {
}
