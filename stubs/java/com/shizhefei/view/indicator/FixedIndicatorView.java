// Stand-in for ViewPagerIndicator's FixedIndicatorView (com.shizhefei:ViewPagerIndicator): equal-width tabs, the selected one coloured and underlined.
package com.shizhefei.view.indicator;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.shizhefei.view.indicator.slidebar.ColorBar;
import com.shizhefei.view.indicator.transition.OnTransitionTextListener;

public class FixedIndicatorView extends LinearLayout {
    private OnTransitionTextListener transition;
    private ColorBar scrollBar;
    private int selected;

    public FixedIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnTransitionListener(OnTransitionTextListener listener) {
        transition = listener;
        select(selected);
    }

    public void setScrollBar(ColorBar bar) {
        scrollBar = bar;
        invalidate();
    }

    void select(int position) {
        selected = position;
        for (int k = 0; k < getChildCount(); k++) {
            getChildAt(k).setSelected(k == position);
            if (transition != null) transition.apply(getChildAt(k), k == position);
        }
        invalidate();
    }

    /**
     * The bar is drawn under the selected tab only and jumps on a page change, while the library's
     * bar slides with the pager's scroll.
     */
    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        View tab = getChildAt(selected);
        if (scrollBar != null && tab != null) scrollBar.draw(canvas, tab);
    }
}
