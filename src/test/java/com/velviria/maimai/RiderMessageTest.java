/*
 * Checks the message centre's four fixed entries after a pull refresh: the first opens the
 * notification list, the others open the web screen with their title and guide URL, and the last
 * one's page is loaded. The second test checks the notifications a new paid lease produces, with
 * the payment notice listed before the pending-order notice.
 */
package com.velviria.maimai;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.ListView;

import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.velviria.maimai.activity.MessageActivity;
import com.velviria.maimai.activity.NotificationActivity;
import com.velviria.maimai.base.WebActivity;
import com.velviria.maimai.http.ApiEndpoints;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class RiderMessageTest extends RiderTestBase {

    @Test
    public void messageCentreRefreshesAndOpensNotificationsAndPages() {
        MessageActivity messages = start(MessageActivity.class);
        ((TwinklingRefreshLayout) messages.findViewById(R.id.refreshLayout)).startRefresh();
        ListView list = messages.findViewById(R.id.listview);
        assertEquals(4, list.getAdapter().getCount());
        String[] titles = {"订单通知", "用户协议", "租还须知", "租车流程"};
        // Index 0 has no URL because that entry opens the notifications screen instead.
        String[] urls = {null, ApiEndpoints.GUIDE_REGISTER_URL, ApiEndpoints.GUIDE_RENT_URL, ApiEndpoints.GUIDE_INDEX_URL};
        list.performItemClick(null, 0, 0);
        waitForStarted(messages, NotificationActivity.class);
        // Keeps the last web intent, the rental-process entry, to start that page below.
        Intent web = null;
        for (int i = 1; i < 4; i++) {
            assertEquals(titles[i], text(row(list, i), R.id.item_message_title_tv));
            list.performItemClick(null, i, i);
            web = waitForStarted(messages, WebActivity.class);
            assertEquals(titles[i], web.getStringExtra("title"));
            assertEquals(urls[i], web.getStringExtra("url"));
        }
        WebActivity page = start(WebActivity.class, web);
        assertEquals("租车流程", text(page, R.id.title_tv));
        // The WebView must load the URL handed over in the intent.
        assertEquals(urls[3], shadowOf((WebView) page.findViewById(R.id.web_view)).getLastLoadedUrl());
    }

    @Test
    public void notificationsListWhatTheBackendSentTheRider() throws Exception {
        String no = lease(newPhone(), true, 0, 1, true).getString("unified_order_no");
        NotificationActivity notes = start(NotificationActivity.class);
        ListView list = notes.findViewById(R.id.listview);
        waitFor(() -> list.getAdapter().getCount() == 2);
        assertEquals("支付成功", text(row(list, 0), R.id.item_notification_title_tv));
        // 199 + 500.0 is a double, so the amount prints as 699.0.
        assertEquals("订单" + no + "已支付¥" + (199 + 500.0), text(row(list, 0), R.id.item_notification_content_tv));
        assertEquals("订单待支付", text(row(list, 1), R.id.item_notification_title_tv));
    }
}
