/*
 * Drives the rider's repair screens under Robolectric against the backend and checks edge rules:
 * which repair a list row's buttons act on, what a zero-fee repair shows and refuses, and which
 * apply-form fields are required. Each test makes a fresh rider and seeds repairs through the
 * shared helpers of RiderServiceTest (apply, accept, tab, detail, quiet). It then drives the UI
 * and reads service_status back through status(). accept ends with the rider signed in again, so
 * later API calls and screens act as the rider.
 */
package com.velviria.maimai;

import android.view.View;
import android.widget.ListView;

import com.velviria.maimai.activity.ApplyRepairActivity;
import com.velviria.maimai.activity.MyRepairActivity;
import com.velviria.maimai.activity.RepairDetailActivity;
import com.velviria.maimai.activity.RepairEvaluateActivity;
import com.velviria.maimai.http.ApiEndpoints;

import org.json.JSONObject;
import org.junit.Test;

import static com.velviria.maimai.RiderDeviceTest.text;
import static com.velviria.maimai.RiderServiceTest.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

public class RiderServiceRulesTest extends AppTestBase {

    /**
     * Reads one repair's service_status from the rider service endpoint; the tests compare it with
     * the numbers their own scenarios produce, e.g. 5 after a cancel and 3 after a finish.
     */
    static int status(int id) throws Exception {
        return call("GET", ApiEndpoints.SERVICE_URL + "?service_id=" + id, null).getJSONObject("service")
                .getInt("service_status");
    }

    @Test
    public void listRowActionsActOnTheirOwnRepair() throws Exception {
        String phone = newPhone();
        int userId = signInRider(phone).getJSONObject("user").getInt("id");
        // A, B and C are applied in that order and the All tab lists newest first, so C (the one
        // given a fee) is row 0, B is row 1 and A is row 2.
        int kept = apply(phone, "A"), cancelled = apply(phone, "B"), fee = apply(phone, "C");
        accept(phone, userId, fee, 50);
        MyRepairActivity repairs = start(MyRepairActivity.class);
        ListView all = tab(repairs, 0, 3);
        View feeRow = all.getAdapter().getView(0, null, all);
        assertEquals("去付款", text(feeRow, R.id.item_pay_repairer_tv));
        feeRow.findViewById(R.id.item_pay_repairer_tv).performClick();
        assertEquals(fee, waitForStarted(repairs, RepairDetailActivity.class).getIntExtra("service_id", 0));
        all.getAdapter().getView(1, null, all).findViewById(R.id.item_cancel_repair_tv).performClick();
        waitForToast("维修申请已取消!");
        // The row view is rebuilt from the adapter on each poll, because a view fetched before the
        // cancel would keep its old status text.
        waitFor(() -> "已取消".equals(text(all.getAdapter().getView(1, null, all), R.id.item_repair_status_tv)));
        // Only B changes: it reaches 5 while A stays at 1, which shows the cancel used its own
        // row's repair.
        assertEquals(5, status(cancelled));
        assertEquals(1, status(kept));
    }

    @Test
    public void freeRepairHasNothingToPayAndNeedsStarsToRate() throws Exception {
        String phone = newPhone();
        int userId = signInRider(phone).getJSONObject("user").getInt("id");
        int id = apply(phone, "D");
        // Fee 0 makes no fee order, so the detail has nothing to pay and its pay button stays
        // disabled.
        accept(phone, userId, id, 0);
        RepairDetailActivity detail = detail(id, "工单已受理");
        assertEquals("暂未付款", text(detail, R.id.pay_repair_tv));
        assertFalse(detail.findViewById(R.id.pay_repair_tv).isEnabled());
        signInAdmin(2);
        call("PUT", ApiEndpoints.STAFF_SERVICE_PROCESS_URL, "{\"service_id\":" + id + ",\"action\":\"finish\"}");
        signInRider(phone);
        detail = detail(id, "工单维修完成");
        assertEquals("本次维修免费", text(detail, R.id.amount_repair_tv));
        click(detail, R.id.evaluate_repair_tv);
        // Robolectric only records the started intent, so the test launches the evaluate screen
        // from it itself.
        RepairEvaluateActivity evaluate = start(RepairEvaluateActivity.class,
                waitForStarted(detail, RepairEvaluateActivity.class));
        View submit = evaluate.findViewById(R.id.evaluate_submit_btn);
        waitFor(() -> submit.getVisibility() == View.VISIBLE);
        click(evaluate, R.id.evaluate_submit_btn);
        // Submitting without stars is refused with a toast, and the repair stays at status 3.
        waitForToast("请为维修服务评分");
        assertEquals(3, status(id));
    }

    @Test
    public void applyNeedsSubjectAndSendsTheReservedTime() throws Exception {
        String phone = newPhone();
        signInRider(phone);
        ApplyRepairActivity apply = start(ApplyRepairActivity.class);
        // Lets the requests the form sends on start settle before any field is typed.
        quiet();
        type(apply, R.id.repair_phone_et, phone);
        click(apply, R.id.apply_repair_btn);
        waitForToast("请填写故障类型");
        // Choosing reservation reveals the time field, whose text is then expected back as
        // reserved_time.
        apply.findViewById(R.id.repair_reserve_rb).performClick();
        assertEquals(View.VISIBLE, apply.findViewById(R.id.repair_reserved_time_et).getVisibility());
        type(apply, R.id.repair_subject_et, "换胎");
        type(apply, R.id.repair_reserved_time_et, "2030-01-02 10:00");
        click(apply, R.id.apply_repair_btn);
        waitForToast("维修申请已提交!");
        JSONObject s = call("GET", ApiEndpoints.SERVICE_LIST_URL, null).getJSONArray("service_list").getJSONObject(0);
        // A reserved request is stored as service_type 2, and its lat is expected to be exactly 0.
        assertEquals(2, s.getInt("service_type"));
        assertEquals("2030-01-02 10:00", s.getString("reserved_time"));
        assertEquals(0, s.getDouble("lat"), 0);
    }
}
