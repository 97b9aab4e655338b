/*
 * Checks the agent's return screen: searching a rider's rentals by phone and taking a bike back.
 * It checks that the battery deposit is refunded only once no battery is out, and covers the
 * result screen's two exits and the refusals when no rider is given. Backend state is checked
 * afterwards through the agent's user lookup.
 */
package com.velviria.maimai;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.velviria.maimai.admin.*;
import com.velviria.maimai.http.ApiEndpoints;

import org.json.JSONObject;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class AgentReturnTest extends AgentTestBase {

    /**
     * Typing the phone starts the search. The wait lasts until the list holds exactly rows
     * entries, so a stale or partial list times out.
     */
    private static ListView search(SearchRentalActivity screen, String phone, int rows) {
        ListView list = screen.findViewById(R.id.listview);
        type(screen, R.id.user_phone_et, phone);
        waitFor(() -> list.getAdapter().getCount() == rows);
        return list;
    }

    /**
     * Joins the bike code, type label and rental state of one row with spaces.
     */
    private static String row(ListView list, int position) {
        View row = list.getAdapter().getView(position, null, list);
        return text(row, R.id.item_bike_serial_tv) + " " + text(row, R.id.item_rental_serial_type_tv) + " "
                + text(row, R.id.item_rental_status_tv);
    }

    private static JSONObject user(String phone) throws Exception {
        return call("GET", ApiEndpoints.AGENT_USER_URL + "?phone=" + phone, null);
    }

    @Test
    public void agentTakesBackTheBikeOfARider() throws Exception {
        String phone = newPhone();
        JSONObject order = rent(newRider(phone), true);
        SearchRentalActivity screen = start(SearchRentalActivity.class);
        // A fresh rental gives two rows, bike first and battery second, with deposits of 500.0 and
        // 300.0.
        ListView list = search(screen, phone, 2);
        assertEquals("车辆总押金：500.0元", text(screen, R.id.user_bike_deposit_tv));
        assertEquals("电池总押金：300.0元", text(screen, R.id.user_battery_deposit_tv));
        assertEquals(order.getString("bike_code") + " 车辆编号 正常租借中", row(list, 0));
        assertEquals(order.getString("battery_code") + " 电池编号 正常租借中", row(list, 1));

        assertTrue(list.getAdapter().getView(0, null, list).findViewById(R.id.item_rental_unbind_tv).performClick());
        confirm("确认归还？");
        waitForToast("车辆已成功归还！");
        // After the return the bike row disappears, and the backend lists no bike and one battery
        // for the rider.
        waitFor(() -> list.getAdapter().getCount() == 1);
        assertEquals("0 1", user(phone).getJSONArray("bike_list").length() + " "
                + user(phone).getJSONArray("battery_list").length());
    }

    @Test
    public void batteryDepositIsRefundedOnlyAfterTheBatteryIsBack() throws Exception {
        String phone = newPhone();
        int userId = newRider(phone);
        JSONObject order = rent(userId, true);
        SearchRentalActivity screen = start(SearchRentalActivity.class);
        ListView list = search(screen, phone, 2);
        // The battery is still out, so the refund is refused after the confirmation.
        click(screen, R.id.activity_return_battery_tv);
        confirm("退电池押金？");
        waitForToast("请先归还电池");

        // The battery is returned through the API, then the screen is refreshed so it reloads the
        // rider's rentals.
        call("POST", ApiEndpoints.AGENT_BATTERY_RETURN_URL,
                "{\"battery_code\":\"" + order.getString("battery_code") + "\",\"user_id\":" + userId + "}");
        refresh(screen);
        waitFor(() -> list.getAdapter().getCount() == 1);
        click(screen, R.id.activity_return_battery_tv);
        confirm("退电池押金？");
        waitForToast("电池押金退还成功！");
        ReturnResultActivity result = startNext(screen, ReturnResultActivity.class);
        // Only the battery deposit is refunded; the bike deposit of 500.0 stays.
        assertEquals("0.0 500.0", user(phone).getJSONObject("user").getDouble("battery_deposit") + " "
                + user(phone).getJSONObject("user").getDouble("bike_deposit"));

        // Back to main clears the task, while continue only finishes the result screen.
        click(result, R.id.back_to_main_btn);
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TASK,
                waitForStarted(result, MainPartnerActivity.class).getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK);
        click(result, R.id.continue_return_btn);
        assertTrue(result.isFinishing());
    }

    @Test
    public void searchAndRefundNeedARider() throws Exception {
        signInAdmin(1);
        SearchRentalActivity screen = start(SearchRentalActivity.class);
        click(screen, R.id.activity_return_bike_tv);
        waitForToast("请输入手机号搜索用户");
        refresh(screen);
        waitForToast("请输入用户手机号");
        // newPhone only makes numbers starting with 137, so a rider with this number was never
        // created.
        type(screen, R.id.user_phone_et, "13000000000");
        waitForToast("用户不存在");
    }
}
