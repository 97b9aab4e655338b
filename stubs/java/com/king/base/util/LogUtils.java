// Stand-in for KingBase's LogUtils (com.king.base): writes a line to the Android log.
package com.king.base.util;

import android.util.Log;

public class LogUtils {
    public static void e(String msg) {
        Log.e("king_base", String.valueOf(msg));
    }
}
