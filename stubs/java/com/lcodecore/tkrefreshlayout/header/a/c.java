// Stand-in for TwinklingRefreshLayout's progress header (com.lcodecore:tkrefreshlayout): a spinner shown while refreshing.
package com.lcodecore.tkrefreshlayout.header.a;

import android.content.Context;
import android.widget.ProgressBar;

public class c extends ProgressBar {
    public c(Context context) {
        super(context);
        int padding = (int) (8 * context.getResources().getDisplayMetrics().density);
        setPadding(padding, padding, padding, padding);
    }
}
