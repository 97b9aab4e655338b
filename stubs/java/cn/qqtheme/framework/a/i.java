// Stand-in for AndroidPicker's SinglePicker (cn.qqtheme.framework): a single-choice dialog of the items; 确定 hands the picked one to the listener.
package cn.qqtheme.framework.a;

import android.app.Activity;
import android.app.AlertDialog;

import java.util.List;

public class i<T> {
    private final Activity activity;
    private final List<T> items;
    private int selectedIndex;
    private int animationStyle;
    private a_2<T> listener;

    public i(Activity activity, List<T> items) {
        this.activity = activity;
        this.items = items;
    }

    // Look of the original wheel (lines, colours, text size, shadow, cycling): the plain dialog has no such parts.
    public void l(boolean value) {
    }

    public void f(boolean value) {
    }

    public void k(int color) {
    }

    public void b(float ratio) {
    }

    public void q(int color) {
    }

    public void f(int textSize) {
    }

    public void g(int color) {
    }

    public void B(int color) {
    }

    public void p(boolean value) {
    }

    public void z(int color) {
    }

    public void b(int index) {
        selectedIndex = index;
    }

    public void n(int animationStyle) {
        this.animationStyle = animationStyle;
    }

    public void a(a_2<T> listener) {
        this.listener = listener;
    }

    public void t() {
        String[] labels = new String[items.size()];
        for (int k = 0; k < labels.length; k++) labels[k] = String.valueOf(items.get(k));
        if (selectedIndex < 0 || selectedIndex >= labels.length) selectedIndex = -1;
        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setSingleChoiceItems(labels, selectedIndex, (d, which) -> selectedIndex = which)
                .setNegativeButton("取消", null)
                .setPositiveButton("确定", (d, which) -> {
                    if (listener != null && selectedIndex >= 0) listener.a(selectedIndex, items.get(selectedIndex));
                })
                .create();
        if (animationStyle != 0) dialog.getWindow().setWindowAnimations(animationStyle);
        dialog.show();
    }

    public interface a_2<T> {
        void a(int index, T item);
    }
}
