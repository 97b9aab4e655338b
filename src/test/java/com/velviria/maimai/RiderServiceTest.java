/*
 * Exercises the rider's main repair flow end to end: applying at a leased bike, listing repairs by
 * status tab, cancelling from the detail, and paying then rating a fee order. The static helpers
 * here are shared with RiderServiceRulesTest. apply posts a repair straight to the API, while
 * accept switches to staff to accept it, optionally creates a fee order, then switches back. tab
 * and detail open a screen and wait until it has loaded the expected rows or status. Each test
 * starts with newPhone() so its rider has no earlier repairs.
 */
package com.velviria.maimai;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.RatingBar;

import com.velviria.maimai.activity.ApplyRepairActivity;
import com.velviria.maimai.activity.MyRepairActivity;
import com.velviria.maimai.activity.OrderActivity;
import com.velviria.maimai.activity.RepairDetailActivity;
import com.velviria.maimai.activity.RepairEvaluateActivity;
import com.velviria.maimai.http.ApiEndpoints;
import com.zhy.http.okhttp.OkHttpUtils;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import okhttp3.Dispatcher;

import static com.velviria.maimai.RiderDeviceTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class RiderServiceTest extends AppTestBase {

    /** Waits until no request of the app is in flight and its reply has been handled. */
    static void quiet() {
        Dispatcher d = OkHttpUtils.getInstance().getOkHttpClient().dispatcher();
        // OkHttpUtils hands out one shared client, so its dispatcher counts every request the app
        // sends; zero running plus zero queued means all have returned.
        waitFor(() -> d.runningCallsCount() + d.queuedCallsCount() == 0);
        // An always-true condition still makes waitFor run once more, giving the handlers of the
        // replies just finished their turn before the caller goes on.
        waitFor(() -> true);
    }

    /**
     * Posts a service_type 1 repair with only subject and phone and returns the new service id;
     * subject is pasted into the JSON as is, so it must not contain quotes.
     */
    static int apply(String phone, String subject) throws Exception {
        return call("POST", ApiEndpoints.SERVICE_URL, "{\"service_type\":1,\"subject\":\"" + subject + "\",\"phone\":\""
                + phone + "\"}").getJSONObject("service").getInt("id");
    }

    /** As staff: accepts the repair and, when fee > 0, makes its fee order (returned); back to the rider after. */
    static String accept(String phone, int userId, int id, int fee) throws Exception {
        signInAdmin(2);
        call("PUT", ApiEndpoints.STAFF_SERVICE_PROCESS_URL, "{\"service_id\":" + id + ",\"action\":\"accept\"}");
        // With fee 80 this posts service_fee 80 and returns that order's unified_order_no; with 0
        // no order is made and null comes back.
        String no = fee == 0 ? null : call("POST", ApiEndpoints.STAFF_ORDER_URL, "{\"service_id\":" + id + ",\"user_id\":"
                + userId + ",\"service_fee\":" + fee + "}").getJSONObject("unified_order").getString("unified_order_no");
        signInRider(phone);
        return no;
    }

    static ListView tab(MyRepairActivity repairs, int index, int rows) {
        // FragmentPagerAdapter tags its pages android:switcher:<pager id>:<position>, so the
        // fragment for tab index is found by this tag once the pager has created it.
        String tag = "android:switcher:" + R.id.tab_viewPager + ":" + index;
        waitFor(() -> repairs.getSupportFragmentManager().findFragmentByTag(tag) != null);
        ListView list = repairs.getSupportFragmentManager().findFragmentByTag(tag).getView().findViewById(R.id.listview);
        // Waits for the exact row count, not just a non-empty list, so a half-loaded tab is not
        // returned.
        waitFor(() -> list.getAdapter().getCount() == rows);
        return list;
    }

    static RepairDetailActivity detail(int id, String status) {
        RepairDetailActivity detail = start(RepairDetailActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), RepairDetailActivity.class).putExtra("service_id", id));
        waitFor(() -> status.equals(text(detail, R.id.repair_status_tv)));
        return detail;
    }

    @Test
    public void applyRepairAtTheBikeAndSeeItInMyRepairs() throws Exception {
        String phone = newPhone();
        int userId = signInRider(phone).getJSONObject("user").getInt("id");
        // As agent, a bike is created and leased to the rider, and posting the pay notify with the
        // order number settles that lease order.
        signInAdmin(1);
        int bikeId = call("POST", ApiEndpoints.AGENT_BIKE_URL, "{\"bike_code\":\"" + uniqueCode("RS") + "\"}")
                .getJSONObject("bike").getInt("id");
        String no = call("POST", ApiEndpoints.AGENT_ORDER_URL, "{\"user_id\":" + userId + ",\"bike_id\":" + bikeId
                + ",\"bike_lease\":1}").getJSONObject("unified_order").getString("unified_order_no");
        call("POST", "https://service.example/api/pay/notify", "{\"out_trade_no\":\"" + no + "\"}");
        signInRider(phone);

        ApplyRepairActivity apply = start(ApplyRepairActivity.class);
        // Lets the screen's start-up requests finish before typing, so the checks below don't race
        // them.
        quiet();
        type(apply, R.id.repair_subject_et, "刹车失灵");
        type(apply, R.id.repair_description_et, "前刹没反应");
        type(apply, R.id.repair_phone_et, phone);
        click(apply, R.id.apply_repair_btn);
        waitForToast("维修申请已提交!");
        // Submitting leads on to MyRepairActivity; the first entry of service_list is then the
        // repair just made.
        waitForStarted(apply, MyRepairActivity.class);
        JSONObject s = call("GET", ApiEndpoints.SERVICE_LIST_URL, null).getJSONArray("service_list").getJSONObject(0);
        // The stored coordinates must match these fixed values to within 1e-9, although the form
        // sent none.
        assertEquals(22.5405, s.getDouble("lat"), 1e-9);
        assertEquals(113.9533, s.getDouble("lng"), 1e-9);
        assertEquals("前刹没反应", s.getString("description"));

        ListView all = tab(start(MyRepairActivity.class), 0, 1);
        View row = all.getAdapter().getView(0, null, all);
        assertEquals("刹车失灵", text(row, R.id.item_repair_title_tv));
        assertEquals("立即救援", text(row, R.id.item_repair_type_tv));
        assertEquals("申请中", text(row, R.id.item_repair_status_tv));
        assertEquals("车辆当前位置", text(row, R.id.item_repair_address_tv));
    }

    @Test
    public void repairsByStatusTabOpenTheDetailWhichCancels() throws Exception {
        String phone = newPhone();
        int userId = signInRider(phone).getJSONObject("user").getInt("id");
        int pending = apply(phone, "电量不准");
        // One repair stays pending and one is accepted without fee, so each status tab should hold
        // exactly one row.
        accept(phone, userId, apply(phone, "车灯不亮"), 0);

        MyRepairActivity repairs = start(MyRepairActivity.class);
        // The counts and titles show tab 2 holds the accepted repair and tab 1 the pending one.
        ListView accepted = tab(repairs, 2, 1);
        assertEquals("车灯不亮", text(accepted.getAdapter().getView(0, null, accepted), R.id.item_repair_title_tv));
        ListView applied = tab(repairs, 1, 1);
        assertEquals("电量不准", text(applied.getAdapter().getView(0, null, applied), R.id.item_repair_title_tv));
        // Clicking position 0 opens the detail for that row's repair, whose id travels as
        // service_id.
        applied.performItemClick(null, 0, 0);
        assertEquals(pending, waitForStarted(repairs, RepairDetailActivity.class).getIntExtra("service_id", 0));

        RepairDetailActivity detail = detail(pending, "工单等待受理");
        // The serial is the id padded to eight digits, e.g. id 42 shows 00000042.
        assertEquals(String.format("%08d", pending), text(detail, R.id.repair_serial_tv));
        click(detail, R.id.cancel_repair_tv);
        waitForToast("维修申请已取消!");
        waitFor(() -> "工单已取消".equals(text(detail, R.id.repair_status_tv)));
    }

    @Test
    public void feeOrderIsPaidFromTheDetailThenRated() throws Exception {
        String phone = newPhone();
        int userId = signInRider(phone).getJSONObject("user").getInt("id");
        int id = apply(phone, "电机异响");
        // Fee 80 creates a fee order whose number is kept for paying later.
        String no = accept(phone, userId, id, 80);

        RepairDetailActivity detail = detail(id, "工单已受理");
        assertEquals("李师傅", text(detail, R.id.repair_name_tv));
        assertEquals("维修费用：¥80.0", text(detail, R.id.amount_repair_tv));
        assertEquals("立即付款", text(detail, R.id.pay_repair_tv));
        click(detail, R.id.pay_repair_tv);
        // Pay opens OrderActivity with the fee order number as order_id.
        assertEquals(no, waitForStarted(detail, OrderActivity.class).getStringExtra("order_id"));

        // After the notify settles the fee order, the reopened detail is expected to show the
        // finished status.
        call("POST", "https://service.example/api/pay/notify", "{\"out_trade_no\":\"" + no + "\"}");
        detail = detail(id, "工单维修完成");
        assertEquals("立即评价", text(detail, R.id.evaluate_repair_tv));
        click(detail, R.id.evaluate_repair_tv);
        RepairEvaluateActivity evaluate = start(RepairEvaluateActivity.class,
                waitForStarted(detail, RepairEvaluateActivity.class));
        View submit = evaluate.findViewById(R.id.evaluate_submit_btn);
        // Submit only becomes visible once the evaluate screen has loaded, so the test waits for
        // it before rating.
        waitFor(() -> submit.getVisibility() == View.VISIBLE);
        ((RatingBar) evaluate.findViewById(R.id.speed_stars_rb)).setRating(4);
        ((RatingBar) evaluate.findViewById(R.id.attitude_stars_rb)).setRating(5);
        type(evaluate, R.id.appraisal_et, "修得很快");
        click(evaluate, R.id.evaluate_submit_btn);
        waitForToast("评价成功!");

        // Reopened after the rating, the same button now reads as a view action.
        detail = detail(id, "工单维修完成");
        assertEquals("查看评价", text(detail, R.id.evaluate_repair_tv));
        click(detail, R.id.evaluate_repair_tv);
        RepairEvaluateActivity rating = start(RepairEvaluateActivity.class,
                waitForStarted(detail, RepairEvaluateActivity.class));
        RatingBar speed = rating.findViewById(R.id.speed_stars_rb);
        // The ratings arrive asynchronously, so speed reaching 4 marks the load; after it every
        // control must be read-only and submit gone.
        waitFor(() -> speed.getRating() == 4);
        assertEquals(5, ((RatingBar) rating.findViewById(R.id.attitude_stars_rb)).getRating(), 0);
        assertEquals("修得很快", text(rating, R.id.appraisal_et));
        assertTrue(speed.isIndicator());
        assertFalse(rating.findViewById(R.id.appraisal_et).isEnabled());
        assertEquals(View.GONE, rating.findViewById(R.id.evaluate_submit_btn).getVisibility());
    }
}
