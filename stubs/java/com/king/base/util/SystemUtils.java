// Stand-in for KingBase's SystemUtils (com.king.base): opens the dialer with a phone number.
package com.king.base.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class SystemUtils {
    public static void call(Context context, String phone) {
        context.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }
}
