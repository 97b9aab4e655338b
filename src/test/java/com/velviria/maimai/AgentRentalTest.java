/*
 * Checks the agent's rental flow: finding a rider by phone, scanning a bike and batteries into the
 * order form, watching the quote change, choosing a duration and placing the order. It also checks
 * the refusals for a missing search, an unknown rider, duplicate batteries and a rejected code.
 * Scanning is simulated by catching the QR screen request and feeding a result back to the form.
 */
package com.velviria.maimai;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.velviria.maimai.activity.QrCodeActivity;
import com.velviria.maimai.admin.*;
import com.velviria.maimai.http.ApiEndpoints;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AgentRentalTest extends AgentTestBase {

    /** Hands the code back as QrCodeActivity does in product mode. */
    private static void scan(FillOrderActivity fill, int icon, int request, String code) {
        click(fill, icon);
        // The click must start the QR screen for a result. Class name and request code are
        // compared as one string, so a mismatch in either shows in the failure message.
        IntentForResult scan = shadowOf(fill).getNextStartedActivityForResult();
        assertEquals(QrCodeActivity.class.getName() + request, scan.intent.getComponent().getClassName() + scan.requestCode);
        assertTrue(scan.intent.getBooleanExtra("productMode", false));
        // Result code -1 is Activity.RESULT_OK, and the "code" extra is what the form reads.
        shadowOf(fill).receiveResult(scan.intent, -1, new Intent().putExtra("code", code));
    }

    /**
     * Typing the phone alone starts the search. The rider must be found unverified with no deposit
     * before the order form opens.
     */
    private static FillOrderActivity fillOrderFor(SearchUserActivity search, String phone) {
        type(search, R.id.user_phone_et, phone);
        waitFor(() -> "未认证".equals(text(search, R.id.user_auth_status_tv)));
        assertEquals("0.0元", text(search, R.id.user_deposit_tv));
        click(search, R.id.fill_order_btn);
        return startNext(search, FillOrderActivity.class);
    }

    /**
     * Waits for the total because the quote comes back over the network, then checks the deposit
     * shown with it.
     */
    private static void waitForQuote(FillOrderActivity fill, String total, String deposit) {
        waitFor(() -> ("订单总计：¥" + total).equals(text(fill, R.id.order_total_amount_tv)));
        assertEquals("¥" + deposit, text(fill, R.id.total_deposit_tv));
    }

    @Test
    public void agentRentsOwnBikeAndBatteriesToFoundRider() throws Exception {
        String phone = newPhone();
        newRider(phone);
        String bike = device(true).getString("bike_code");
        String battery = device(false).getString("battery_code"), backup = device(false).getString("battery_code");
        FillOrderActivity fill = fillOrderFor(start(SearchUserActivity.class), phone);
        assertEquals(phone, text(fill, R.id.user_phone_tv));
        scan(fill, R.id.bike_scan_iv, 1000, bike);
        // Bike alone gives 1097.0 total and 500.0 deposit. The first battery adds 597.0 and 300.0
        // (1694.0, 800.0). The second adds 297.0 and no more deposit (1991.0, 800.0).
        waitForQuote(fill, "1097.0", "500.0");
        scan(fill, R.id.battery_scan_iv, 1001, battery);
        waitForQuote(fill, "1694.0", "800.0");
        scan(fill, R.id.add_battery_rl, 1002, backup);
        waitForQuote(fill, "1991.0", "800.0");
        click(fill, R.id.rental_duration_rl);
        AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
        // Item 5 of the duration picker shows 半年 and brings the total to 3182.0, while the deposit
        // stays 800.0.
        picker.getListView().performItemClick(null, 5, 5);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitForQuote(fill, "3182.0", "800.0");
        assertEquals("半年", text(fill, R.id.rental_duration_tv));

        click(fill, R.id.get_order_info_tv);
        String no = waitForStarted(fill, PartnerOrderDetailActivity.class).getStringExtra("order_id");
        JSONObject order = call("GET", ApiEndpoints.AGENT_ORDER_URL + "?order_id=" + no, null);
        // The placed order belongs to the rider, has the quoted amount and holds three sub-orders:
        // one bike and two batteries.
        assertEquals(phone + " 3182.0 3", order.getJSONObject("user").getString("phone") + " "
                + order.getJSONObject("unified_order").getDouble("amount") + " " + order.getJSONArray("sub_order_list").length());
    }

    @Test
    public void emptySearchDuplicateBatteriesAndRejectedCodesAreRefused() throws Exception {
        String phone = newPhone();
        newRider(phone);
        SearchUserActivity search = start(SearchUserActivity.class);
        click(search, R.id.search_user_iv);
        waitForToast("请输入用户手机号");
        click(search, R.id.fill_order_btn);
        waitForToast("请先查找用户信息");
        type(search, R.id.user_phone_et, phone);
        waitFor(() -> "未认证".equals(text(search, R.id.user_auth_status_tv)));
        // A failed search must also drop the rider found before, so the order form stays refused.
        type(search, R.id.user_phone_et, newPhone());
        waitForToast("用户不存在");
        click(search, R.id.fill_order_btn);
        waitForToast("请先查找用户信息");

        FillOrderActivity fill = fillOrderFor(start(SearchUserActivity.class), phone);
        String battery = device(false).getString("battery_code");
        scan(fill, R.id.battery_scan_iv, 1001, battery);
        waitForQuote(fill, "597.0", "300.0");
        // Scanning the same code as the extra battery is refused on the device with a toast.
        scan(fill, R.id.add_battery_rl, 1002, battery);
        waitForToast("两个电池的编号重复！");
        // This code is answered with a dialog titled 电池已被租用. Afterwards the extra field must stay
        // empty and the first battery must keep its code.
        scan(fill, R.id.add_battery_rl, 1002, "MC20001");
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals("电池已被租用", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        assertEquals("", text(fill, R.id.other_battery_code_et));
        assertEquals(battery, text(fill, R.id.battery_id_et));
    }
}
