// Stand-in for SmartRefreshLayout 1.x, which the registry does not serve: only the members this app calls.
package com.scwang.smartrefresh.layout.api;

import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

/**
 * A pull-to-refresh layout: runs the refresh and load-more listeners and shows their progress
 * until the app finishes them.
 */
public interface RefreshLayout {

    RefreshLayout setOnRefreshListener(OnRefreshListener listener);

    RefreshLayout setOnLoadMoreListener(OnLoadMoreListener listener);

    RefreshLayout setEnableLoadMore(boolean enabled);

    /** Starts a refresh as if the user had pulled, unless a refresh or load is running. */
    void autoRefresh();

    RefreshLayout finishRefresh();

    RefreshLayout finishRefresh(boolean success);

    RefreshLayout finishLoadMore(boolean success);

    /** Ends the load and shows the footer's "no more data" state; pulling up loads nothing more. */
    RefreshLayout finishLoadMoreWithNoMoreData();

    /** Lets load-more run again after finishLoadMoreWithNoMoreData. */
    RefreshLayout resetNoMoreData();
}
