// Stand-in for TwinklingRefreshLayout's listener (com.lcodecore:tkrefreshlayout): refresh started, load more.
package com.lcodecore.tkrefreshlayout;

public abstract class RefreshListenerAdapter {
    public void onRefresh(TwinklingRefreshLayout refreshLayout) {
    }

    public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
    }
}
