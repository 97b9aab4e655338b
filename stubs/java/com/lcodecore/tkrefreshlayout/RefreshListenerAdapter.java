// Stand-in for TwinklingRefreshLayout's listener (com.lcodecore:tkrefreshlayout): a = refresh started, b = load more.
package com.lcodecore.tkrefreshlayout;

public abstract class RefreshListenerAdapter {
    public void a(TwinklingRefreshLayout refreshLayout) {
    }

    public void b(TwinklingRefreshLayout refreshLayout) {
    }
}
