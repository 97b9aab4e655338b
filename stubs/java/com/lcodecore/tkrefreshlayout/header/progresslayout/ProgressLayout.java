// Stand-in for TwinklingRefreshLayout's progress header (com.lcodecore:tkrefreshlayout): a spinner shown while refreshing.
package com.lcodecore.tkrefreshlayout.header.progresslayout;

import android.content.Context;
import android.widget.ProgressBar;

/**
 * A ProgressBar; the library's header tracks the pull.
 */
public class ProgressLayout extends ProgressBar {
    public ProgressLayout(Context context) {
        super(context);
        int padding = (int) (8 * context.getResources().getDisplayMetrics().density);
        setPadding(padding, padding, padding, padding);
    }
}
