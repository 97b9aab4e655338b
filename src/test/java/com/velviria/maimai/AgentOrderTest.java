/*
 * Checks the agent's order list screen. An unpaid order made through the API must appear on tab 1,
 * open its detail, show its QR page and be cancellable. A paid order must appear on tab 2 and lead
 * to the receipt result from both its row and its detail page. Rows are built straight from the
 * list adapter, so their buttons are clicked without scrolling.
 */
package com.velviria.maimai;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;

import com.velviria.maimai.admin.*;
import com.velviria.maimai.http.ApiEndpoints;
import com.velviria.maimai.model.UnifiedOrder;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class AgentOrderTest extends AgentTestBase {

    /** The list of the given tab (all four pages are kept alive). */
    private static ListView tab(PartnerOrderActivity screen, int index) {
        // A one-element array lets the lambda hand the fragment out. The tag is the one
        // FragmentPagerAdapter gives a page, and the wait lasts until the page both exists and has
        // its view.
        Fragment[] page = new Fragment[1];
        waitFor(() -> (page[0] = screen.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.tab_viewPager + ":" + index)) != null && page[0].getView() != null);
        // Confirms that the page found under the tag was created for that tab index.
        assertEquals(index, page[0].getArguments().getInt("intent_int_index"));
        return page[0].getView().findViewById(R.id.listview);
    }

    /**
     * Returns the position of the order with that number in the adapter, or -1 when it is absent.
     * Callers poll it because rows arrive with network replies.
     */
    private static int indexOf(ListView list, String no) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (no.equals(((UnifiedOrder) list.getAdapter().getItem(i)).getUnified_order_no())) return i;
        }
        return -1;
    }

    @Test
    public void unpaidOrderIsListedOpenedShownAsQrAndCancelled() throws Exception {
        String no = rent(newRider(newPhone()), false).getString("unified_order_no");
        PartnerOrderActivity screen = start(PartnerOrderActivity.class);
        ListView list = tab(screen, 1);
        waitFor(() -> indexOf(list, no) >= 0);
        int at = indexOf(list, no);
        // A row view built by the adapter itself, so its buttons carry the adapter's click
        // handlers.
        View row = list.getAdapter().getView(at, null, list);
        assertEquals("订单编号【" + no + "】 待支付", text(row, R.id.item_partner_order_title_tv) + " "
                + text(row, R.id.item_status_tv));

        list.performItemClick(row, at, at);
        assertEquals(no, waitForStarted(screen, PartnerOrderDetailActivity.class).getStringExtra("order_id"));
        assertTrue(row.findViewById(R.id.item_receipt_order_tv).performClick());
        OrderQrcodeActivity qr = startNext(screen, OrderQrcodeActivity.class);
        // The QR page shows the amount of the one-month bike and battery rental, ¥1098.0, next to
        // the order number.
        assertEquals("¥1098.0 【" + no + "】", text(qr, R.id.order_total_amount_tv) + " " + text(qr, R.id.order_qrcode_serial_tv));

        assertTrue(row.findViewById(R.id.item_cancel_order_tv).performClick());
        waitForToast("订单已取消!");
        // Cancelling removes the row from the unpaid tab, and the backend then reports order
        // status 2 for that order.
        waitFor(() -> indexOf(list, no) < 0);
        assertEquals(2, call("GET", ApiEndpoints.AGENT_ORDER_URL + "?order_id=" + no, null)
                .getJSONObject("unified_order").getInt("order_status"));
    }

    @Test
    public void paidOrderRowAndDetailLeadToReceiptResult() throws Exception {
        String no = rent(newRider(newPhone()), true).getString("unified_order_no");
        PartnerOrderActivity screen = start(PartnerOrderActivity.class);
        ListView list = tab(screen, 2);
        waitFor(() -> indexOf(list, no) >= 0);
        View row = list.getAdapter().getView(indexOf(list, no), null, list);
        assertEquals("订单已支付", text(row, R.id.item_receipt_order_tv));
        assertTrue(row.findViewById(R.id.item_receipt_order_tv).performClick());
        waitForStarted(screen, ReceiptResultActivity.class);

        // The detail screen is started directly with the order number under "order_id", the same
        // key the row click passed.
        PartnerOrderDetailActivity detail = start(PartnerOrderDetailActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), PartnerOrderDetailActivity.class).putExtra("order_id", no));
        waitFor(() -> "已支付".equals(text(detail, R.id.order_status_tv)));
        assertEquals("¥1098.0", text(detail, R.id.order_amount_tv));
        // A paid order has two sub-orders, one bike and one battery, and no QR button.
        assertEquals(2, ((ListView) detail.findViewById(R.id.listview)).getAdapter().getCount());
        assertEquals(View.GONE, detail.findViewById(R.id.order_qrcode_btn).getVisibility());
        click(detail, R.id.receipt_result_btn);
        waitForStarted(detail, ReceiptResultActivity.class);
    }
}
