package com.scwang.smartrefresh.layout.api;

/**
 * The refresh layout as its listeners see it.
 */
public interface RefreshLayout {

    /**
     * Ends a running refresh.
     */
    RefreshLayout finishRefresh();

    /**
     * Ends a running load-more.
     */
    RefreshLayout finishLoadMore();
}
