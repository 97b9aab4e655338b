/*
 * Covers the renewal screen: the quote follows which devices are ticked and the chosen duration,
 * Alipay success extends the bike deadline, and WeChat or cancelled Alipay attempts leave unpaid
 * orders. Each test starts from a fresh paid lease, with a battery only in the quote test.
 */
package com.velviria.maimai;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.ListView;

import com.alipay.sdk.app.PayTask;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.velviria.maimai.activity.ExtendRentActivity;
import com.velviria.maimai.activity.PayResultActivity;
import com.velviria.maimai.http.ApiEndpoints;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class RiderRenewTest extends RiderTestBase {

    /**
     * The quote loads asynchronously and reads ¥0.0 until it arrives.
     */
    private static ExtendRentActivity renew() {
        ExtendRentActivity rent = start(ExtendRentActivity.class);
        waitFor(() -> !amount(rent).equals("¥0.0"));
        return rent;
    }

    private static String amount(ExtendRentActivity rent) {
        return text(rent, R.id.extend_rent_amount_tv);
    }

    /**
     * Toggles one row's checkbox; rows start ticked, so a first tap removes that device.
     */
    private static void tick(ExtendRentActivity rent, int position) {
        row(rent.findViewById(R.id.listview), position).findViewById(R.id.item_extend_rent_checkbox).performClick();
    }

    private static JSONObject device() throws Exception {
        return call("GET", ApiEndpoints.DEVICE_URL, null);
    }

    @Test
    public void quoteFollowsTicksAndMonths() throws Exception {
        lease(newPhone(), true, 1, 1, true);
        // device() is called twice, making two separate requests.
        JSONObject bike = device().getJSONObject("bike"), battery = device().getJSONArray("battery_list").getJSONObject(0);
        double bikeRent = bike.getDouble("bike_rent_price"), batteryRent = battery.getDouble("battery_rent_price");
        ExtendRentActivity rent = renew();
        ListView rows = rent.findViewById(R.id.listview);
        assertEquals(2, rows.getAdapter().getCount());
        assertEquals("车辆编号：" + bike.getString("bike_code"), text(row(rows, 0), R.id.item_extend_rent_code_tv));
        // The default duration is three months, so the quote is (bike + battery) × 3.
        assertEquals("¥" + (bikeRent + batteryRent) * 3, amount(rent));
        tick(rent, 1);
        // Unticking the battery leaves only the bike, bike × 3.
        waitFor(() -> amount(rent).equals("¥" + bikeRent * 3));
        click(rent, R.id.rental_duration_rl);
        AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
        // Item 5 is six months, shown with its own half-year label.
        shadowOf(picker).clickOnItem(5);
        assertTrue(picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick());
        waitFor(() -> amount(rent).equals("¥" + bikeRent * 6));
        assertEquals("半年", text(rent, R.id.rental_duration_tv));
        click(rent, R.id.rental_duration_rl);
        picker = ShadowAlertDialog.getLatestAlertDialog();
        // Item 6 is twelve months.
        shadowOf(picker).clickOnItem(6);
        assertTrue(picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick());
        waitFor(() -> amount(rent).equals("¥" + bikeRent * 12));
        click(rent, R.id.rental_duration_rl);
        // Reopening the picker must preselect the last choice.
        assertEquals(6, ShadowAlertDialog.getLatestAlertDialog().getListView().getCheckedItemPosition());
        // Unticking the bike too leaves nothing selected, which gives a toast and a zero amount.
        tick(rent, 0);
        waitForToast("请选择需要续租的设备！");
        waitFor(() -> amount(rent).equals("¥0.0"));
    }

    @Test
    public void alipayRenewalMovesDeadline() throws Exception {
        lease(newPhone(), true, 0, 1, true);
        String deadline = device().getJSONObject("bike").getString("deadline");
        ExtendRentActivity rent = renew();
        // Success status for this payment only, restored in finally.
        PayTask.setResultStatus("9000");
        try {
            pay(rent, R.id.activity_pay_extend_rent, R.id.alipay_pay_rb);
            waitForStarted(rent, PayResultActivity.class);
        } finally {
            PayTask.setResultStatus("6001");
        }
        // Paying the default quote moves the deadline by exactly three months.
        assertEquals(time(deadline).plusMonths(3), time(device().getJSONObject("bike").getString("deadline")));
    }

    @Test
    public void wechatAndCancelledAlipayLeaveRenewalsUnpaid() throws Exception {
        lease(newPhone(), true, 0, 1, true);
        ExtendRentActivity rent = renew();
        // Passing 0 instead of the Alipay radio id takes the WeChat path, as the not-installed
        // toast shows.
        pay(rent, R.id.activity_pay_extend_rent, 0);
        waitForToast("未安装微信客户端");
        // Kept so a new request can be detected by identity.
        Object before = WXAPIFactory.lastRequest();
        // A non-zero supported API level lets the WeChat request through; it is set back to 0 in
        // finally so later tests don't inherit it.
        WXAPIFactory.setWXAppSupportAPI(570425345);
        try {
            pay(rent, R.id.activity_pay_extend_rent, 0);
            waitFor(() -> WXAPIFactory.lastRequest() != before);
        } finally {
            WXAPIFactory.setWXAppSupportAPI(0);
        }
        // With 6001 back in place, Alipay reports the payment as cancelled.
        pay(rent, R.id.activity_pay_extend_rent, R.id.alipay_pay_rb);
        waitForToast("已取消支付");
        JSONObject unpaid = call("GET", ApiEndpoints.ORDER_LIST_URL + "?order_status=0", null);
        // Three attempts leave exactly two unpaid orders.
        assertEquals(2, unpaid.getInt("amount"));
        String wechatOrder = unpaid.getJSONArray("unified_order_list").getJSONObject(1).getString("unified_order_no");
        // The second unpaid entry is the WeChat renewal, whose prepay id must be its order number
        // prefixed with wx.
        assertEquals("wx" + wechatOrder, ((PayReq) WXAPIFactory.lastRequest()).prepayId);
    }
}
