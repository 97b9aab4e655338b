/*
 * Looks up an unpaid two-month lease order by its typed number, checks its amount, status and
 * sub-order rows, then pays it through Alipay with a success status and confirms the backend marks
 * it paid.
 */
package com.velviria.maimai;

import android.view.View;
import android.widget.ListView;

import com.alipay.sdk.app.PayTask;
import com.velviria.maimai.activity.InputOrderActivity;
import com.velviria.maimai.activity.OrderActivity;
import com.velviria.maimai.activity.PayResultActivity;
import com.velviria.maimai.http.ApiEndpoints;

import org.json.JSONObject;
import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class RiderOrderTest extends RiderTestBase {

    @Test
    public void typedOrderShowsSubOrdersAndIsPaid() throws Exception {
        JSONObject order = lease(newPhone(), true, 1, 2, false);
        String no = order.getString("unified_order_no");
        InputOrderActivity input = start(InputOrderActivity.class);
        click(input, R.id.activity_confirm_order_btn);
        waitForToast("请填写订单编号");
        type(input, R.id.enter_order_et, no);
        click(input, R.id.activity_confirm_order_btn);
        OrderActivity shown = start(OrderActivity.class, waitForStarted(input, OrderActivity.class));
        waitFor(() -> text(shown, R.id.order_no_tv).equals(no));
        // (199 + 99) × 2 + 500 + 300.0 = 1396.0; the .0 comes from concatenating a double.
        assertEquals("¥" + ((199 + 99) * 2 + 500 + 300.0), text(shown, R.id.order_amount_tv));
        assertEquals("待支付", text(shown, R.id.order_status_tv));
        ListView subs = shown.findViewById(R.id.listview);
        assertEquals(2, subs.getAdapter().getCount());
        View bike = row(subs, 0);
        assertEquals("编号：" + order.getString("bike_code"), text(bike, R.id.item_order_title_tv));
        // The order screen shows rents with two decimals.
        assertEquals("199.00元/月", text(bike, R.id.item_order_content_tv));
        assertEquals("2个月", text(bike, R.id.item_order_duration_tv));
        assertEquals("99.00元/月", text(row(subs, 1), R.id.item_order_content_tv));
        // Status 9000 makes the payment succeed; the finally block restores 6001, the status other
        // tests rely on for a cancelled payment.
        PayTask.setResultStatus("9000");
        try {
            pay(shown, R.id.order_pay_tv, R.id.alipay_pay_rb);
            waitForStarted(shown, PayResultActivity.class);
        } finally {
            PayTask.setResultStatus("6001");
        }
        // order_status 1 marks the order paid after it showed as pending above.
        assertEquals(1, call("GET", ApiEndpoints.ORDER_URL + "?order_id=" + no, null)
                .getJSONObject("unified_order").getInt("order_status"));
    }
}
