/*
 * A sideways row that creates a child view for every adapter item at once and moves them all by a
 * single scroll offset. fillChildren rebuilds the children whenever the adapter is set or its data
 * changes. onMeasure sizes the row to its tallest item, and onLayout places items edge to edge,
 * shifted left by offsetX. Touch handling turns horizontal drags into offset changes and a new
 * layout, while short taps still reach the items as clicks.
 */
package com.velviria.maimai.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;

/**
 * Lays the adapter's items out in one row, scrolled sideways by dragging; a tap on an item reports an item click.
 */
public class HorizontalListView extends AdapterView<ListAdapter> {
    private ListAdapter adapter;
    /**
     * Pixels scrolled from the start; onLayout clamps it to 0..(content width − view width).
     */
    private int offsetX;
    private float lastX;
    private boolean dragging;
    /**
     * Distance a finger must move sideways before a touch counts as a drag.
     */
    private final int touchSlop;

    /**
     * Any data change, including invalidation, rebuilds all children from the adapter.
     */
    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            fillChildren();
        }

        @Override
        public void onInvalidated() {
            fillChildren();
        }
    };

    public HorizontalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    public ListAdapter getAdapter() {
        return adapter;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        if (this.adapter != null) {
            // Unregistering keeps a replaced adapter from rebuilding this view when its data
            // changes.
            this.adapter.unregisterDataSetObserver(observer);
        }
        this.adapter = adapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(observer);
        }
        // A new adapter starts scrolled to the beginning.
        offsetX = 0;
        fillChildren();
    }

    @Override
    public View getSelectedView() {
        // Selection is not kept: there is no selected view, and setSelection does nothing.
        return null;
    }

    @Override
    public void setSelection(int position) {
    }

    private void fillChildren() {
        int count = adapter == null ? 0 : adapter.getCount();
        // The current children are kept only to be offered as convertView to the item at the same
        // position; any extra old views are dropped.
        View[] old = new View[getChildCount()];
        for (int i = 0; i < old.length; i++) {
            old[i] = getChildAt(i);
        }
        removeAllViewsInLayout();
        for (int i = 0; i < count; i++) {
            final int position = i;
            // Every item gets a view, not just the visible ones, so memory and work grow with the
            // adapter's count.
            final View child = adapter.getView(i, i < old.length ? old[i] : null, this);
            ViewGroup.LayoutParams params = child.getLayoutParams();
            if (params == null) {
                params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            }
            // Each item's listener reports its own fixed position and id through performItemClick,
            // so an OnItemClickListener set on this view receives the taps.
            child.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    performItemClick(child, position, adapter.getItemId(position));
                }
            });
            // addViewInLayout adds a child without a layout request each time; the single
            // requestLayout after the loop covers them all.
            addViewInLayout(child, i, params, true);
        }
        requestLayout();
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int mode = MeasureSpec.getMode(heightMeasureSpec);
        int padding = getPaddingTop() + getPaddingBottom();
        // -1 tells measureItem that the row's height is open; otherwise children get the height
        // inside the padding.
        int available = mode == MeasureSpec.UNSPECIFIED ? -1 : MeasureSpec.getSize(heightMeasureSpec) - padding;
        int tallest = 0;
        for (int i = 0; i < getChildCount(); i++) {
            tallest = Math.max(tallest, measureItem(getChildAt(i), available).getMeasuredHeight());
        }
        // An exact height is kept. Otherwise the row takes the tallest child plus padding, capped
        // under AT_MOST: with padding 10 + 10 and a cap of 200, a 150 px item gives 170 and a 250
        // px item gives 200. The width stays as super.onMeasure set it.
        if (mode != MeasureSpec.EXACTLY) {
            int height = tallest + padding;
            if (mode == MeasureSpec.AT_MOST) {
                height = Math.min(height, MeasureSpec.getSize(heightMeasureSpec));
            }
            setMeasuredDimension(getMeasuredWidth(), height);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Children are measured again here against the final height, which may differ from what
        // onMeasure worked with.
        int available = bottom - top - getPaddingTop() - getPaddingBottom();
        int total = getPaddingLeft() + getPaddingRight();
        for (int i = 0; i < getChildCount(); i++) {
            total += measureItem(getChildAt(i), available).getMeasuredWidth();
        }
        // Clamps the offset. With a 500 px view and three 200 px items, the total of 600 allows
        // 0..100, so a drag to 150 ends at 100. When content is narrower than the view, the upper
        // bound is negative and the offset becomes 0.
        offsetX = Math.max(0, Math.min(offsetX, total - (right - left)));
        int x = getPaddingLeft() - offsetX;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // Items sit at the top padding with their measured height, and each starts where the
            // previous one ended.
            child.layout(x, getPaddingTop(), x + child.getMeasuredWidth(), getPaddingTop() + child.getMeasuredHeight());
            x += child.getMeasuredWidth();
        }
    }

    /**
     * Measures an item at its own width; available is the row height, or -1 when the row's height is open.
     */
    private View measureItem(View child, int available) {
        ViewGroup.LayoutParams params = child.getLayoutParams();
        // A fixed width is kept exactly. MATCH_PARENT and WRAP_CONTENT both measure unbounded, so
        // every item takes its natural width. Children added by fillChildren always carry params,
        // so params is not null here.
        int widthSpec = params.width >= 0 ? MeasureSpec.makeMeasureSpec(params.width, MeasureSpec.EXACTLY)
                : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        int heightSpec;
        // An explicit height is exact. Otherwise MATCH_PARENT fills the row height and other
        // heights get at most the row height, or no bound at all when the row is open.
        if (params.height >= 0) {
            heightSpec = MeasureSpec.makeMeasureSpec(params.height, MeasureSpec.EXACTLY);
        } else if (available < 0) {
            heightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        } else {
            heightSpec = MeasureSpec.makeMeasureSpec(available,
                    params.height == ViewGroup.LayoutParams.MATCH_PARENT ? MeasureSpec.EXACTLY : MeasureSpec.AT_MOST);
        }
        child.measure(widthSpec, heightSpec);
        return child;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            lastX = ev.getX();
            dragging = false;
        } else if (ev.getAction() == MotionEvent.ACTION_MOVE && Math.abs(ev.getX() - lastX) > touchSlop) {
            dragging = true;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastX = ev.getX();
                // Accepting the down keeps later moves coming here when no child took the touch.
                return true;
            case MotionEvent.ACTION_MOVE:
                // A finger moving left raises the offset: going from 300 to 280 adds 20 and
                // reveals later items. After taking the gesture from a child, lastX is still the
                // down position, so the first move also covers the slop distance.
                offsetX += (int) (lastX - ev.getX());
                lastX = ev.getX();
                // requestLayout runs onLayout, which clamps the offset and moves the children.
                requestLayout();
                return true;
            default:
                // Up, cancel and any other action end the drag.
                dragging = false;
                return true;
        }
    }
}
