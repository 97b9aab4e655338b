// Stand-in for TwinklingRefreshLayout (com.lcodecore:tkrefreshlayout): pulling its child down past a threshold shows the header and calls listener.onRefresh(this).
package com.lcodecore.tkrefreshlayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

public class TwinklingRefreshLayout extends FrameLayout {
    private View header;
    private RefreshListenerAdapter listener;
    private boolean refreshing;
    private float downY;

    public TwinklingRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The header lies over the top of the content and shows only while refreshing, unlike the
     * library, where it sits above the content and is pulled into view.
     */
    public void setHeaderView(View headerView) {
        if (header != null) removeView(header);
        header = headerView;
        header.setVisibility(refreshing ? VISIBLE : GONE);
        addView(header, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.CENTER_HORIZONTAL));
    }

    public void setEnableLoadmore(boolean enable) {
        // Pull-up loading is not offered; the callers only switch it off.
    }

    public void setOnRefreshListener(RefreshListenerAdapter listener) {
        this.listener = listener;
    }

    public void startRefresh() {
        if (refreshing) return;
        refreshing = true;
        if (header != null) header.setVisibility(VISIBLE);
        if (listener != null) listener.onRefresh(this);
    }

    public void finishRefreshing() {
        refreshing = false;
        if (header != null) header.setVisibility(GONE);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) downY = event.getY();
        if (event.getActionMasked() != MotionEvent.ACTION_MOVE || refreshing) return false;
        View content = getChildAt(0);
        return event.getY() - downY > ViewConfiguration.get(getContext()).getScaledTouchSlop()
                && (content == null || !content.canScrollVertically(-1));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        View content = getChildAt(0) == header ? null : getChildAt(0);
        float pulled = Math.max(0, event.getY() - downY);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = event.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                if (content != null) content.setTranslationY(pulled / 2);
                return true;
            case MotionEvent.ACTION_UP:
                // The content springs back even when a refresh starts; the library holds it open
                // until finishRefreshing().
                if (pulled > 64 * getResources().getDisplayMetrics().density) startRefresh();
                // then spring back like a cancel
            case MotionEvent.ACTION_CANCEL:
                if (content != null) content.setTranslationY(0);
                return true;
        }
        return false;
    }
}
