// Stand-in for ViewPagerIndicator's OnTransitionTextListener (com.shizhefei:ViewPagerIndicator): selected and unselected tab text colours.
package com.shizhefei.view.indicator.transition;

import android.view.View;
import android.widget.TextView;

public class OnTransitionTextListener {
    private int selectColor;
    private int unSelectColor;

    public OnTransitionTextListener setColor(int selectColor, int unSelectColor) {
        this.selectColor = selectColor;
        this.unSelectColor = unSelectColor;
        return this;
    }

    public void apply(View tab, boolean selected) {
        // The colour jumps on select; the library blends it with the scroll.
        if (tab instanceof TextView) ((TextView) tab).setTextColor(selected ? selectColor : unSelectColor);
    }
}
