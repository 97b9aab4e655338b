// Stand-in for AndroidPicker's SinglePicker (cn.qqtheme.framework): a single-choice dialog of the items; 确定 hands the picked one to the listener.
package cn.qqtheme.framework.picker;

import android.app.Activity;
import android.app.AlertDialog;

import java.util.List;

/**
 * show() uses a plain AlertDialog with radio items, where the library shows a wheel popup. An
 * index outside the list leaves nothing checked, and 确定 then calls no listener.
 */
public class SinglePicker<T> {
    private final Activity activity;
    private final List<T> items;
    private int selectedIndex;
    private int animationStyle;
    private OnItemPickListener<T> listener;

    public SinglePicker(Activity activity, List<T> items) {
        this.activity = activity;
        this.items = items;
    }

    // Look of the original wheel (lines, colours, text size, shadow, cycling): the plain dialog has no such parts.
    public void setCanceledOnTouchOutside(boolean value) {
    }

    public void setCycleDisable(boolean value) {
    }

    public void setDividerColor(int color) {
    }

    public void setDividerRatio(float ratio) {
    }

    public void setTopLineColor(int color) {
    }

    public void setTextSize(int textSize) {
    }

    public void setTextColor(int color) {
    }

    public void setTitleTextColor(int color) {
    }

    public void setShadowVisible(boolean value) {
    }

    public void setSubmitTextColor(int color) {
    }

    public void setSelectedIndex(int index) {
        selectedIndex = index;
    }

    public void setAnimationStyle(int animationStyle) {
        this.animationStyle = animationStyle;
    }

    public void setOnItemPickListener(OnItemPickListener<T> listener) {
        this.listener = listener;
    }

    public void show() {
        String[] labels = new String[items.size()];
        for (int k = 0; k < labels.length; k++) labels[k] = String.valueOf(items.get(k));
        if (selectedIndex < 0 || selectedIndex >= labels.length) selectedIndex = -1;
        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setSingleChoiceItems(labels, selectedIndex, (d, which) -> selectedIndex = which)
                .setNegativeButton("取消", null)
                .setPositiveButton("确定", (d, which) -> {
                    if (listener != null && selectedIndex >= 0) listener.onItemPicked(selectedIndex, items.get(selectedIndex));
                })
                .create();
        if (animationStyle != 0) dialog.getWindow().setWindowAnimations(animationStyle);
        dialog.show();
    }

    public interface OnItemPickListener<T> {
        void onItemPicked(int index, T item);
    }
}
