/*
 * Checks the partner home screen for the agent (role 1) and the staff member (role 2). It covers
 * the menu grid, the two counters that change after data is altered through the API, and the way
 * back to the login screen after logout or a rejected token. Each test signs in through the shared
 * helpers first, because the home screen reads the saved session.
 */
package com.velviria.maimai;

import android.content.Intent;
import android.widget.GridView;

import com.king.base.util.SharedPreferencesUtils;
import com.velviria.maimai.activity.LoginActivity;
import com.velviria.maimai.activity.SettingsActivity;
import com.velviria.maimai.admin.*;
import com.velviria.maimai.http.ApiEndpoints;
import com.velviria.maimai.model.PushMessage;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class AgentHomeTest extends AgentTestBase {

    /**
     * Starts the home screen and waits for the name label to show the signed-in user. It then
     * joins the grid item titles with single spaces and compares them with the expected menu, so a
     * missing, extra or reordered entry fails.
     */
    private static MainPartnerActivity home(String name, String menu) {
        MainPartnerActivity home = start(MainPartnerActivity.class);
        waitFor(() -> name.equals(text(home, R.id.staff_tv)));
        GridView grid = home.findViewById(R.id.grid_view);
        StringBuilder titles = new StringBuilder();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            titles.append(((PushMessage) grid.getAdapter().getItem(i)).getTitle()).append(' ');
        }
        assertEquals(menu, titles.toString().trim());
        return home;
    }

    /**
     * The refresh makes the screen fetch its counters again. The cell click must then start cls,
     * and the intent it started is returned.
     */
    private static Intent refreshAndPick(MainPartnerActivity home, int position, Class<?> cls) {
        refresh(home);
        ((GridView) home.findViewById(R.id.grid_view)).performItemClick(null, position, position);
        return waitForStarted(home, cls);
    }

    /**
     * Adds to a "rented / total" pair: plus("3 / 10", 1, 2) gives "4 / 12". A text without " / "
     * fails at index 1.
     */
    private static String plus(String pair, int rented, int total) {
        String[] n = pair.split(" / ");
        return (Integer.parseInt(n[0]) + rented) + " / " + (Integer.parseInt(n[1]) + total);
    }

    @Test
    public void agentHomeCountsRentedAndTotalDevicesOfItsStation() throws Exception {
        signInAdmin(1);
        MainPartnerActivity home = home("代理商—张代理", "用户租赁 退还车辆 生产模式 订单管理");
        // Counts are read before any change, so the test tolerates whatever devices earlier tests
        // left behind.
        String bikes = text(home, R.id.rental_bike_tv), batteries = text(home, R.id.rental_battery_tv);
        rent(newRider(newPhone()), true);
        // One paid rental plus one idle device of each kind gives rented +1 and total +2, for
        // bikes and batteries alike.
        device(true);
        device(false);
        refreshAndPick(home, 0, SearchUserActivity.class);
        waitFor(() -> plus(bikes, 1, 2).equals(text(home, R.id.rental_bike_tv)));
        assertEquals(plus(batteries, 1, 2), text(home, R.id.rental_battery_tv));
    }

    @Test
    public void staffHomeCountsRepairsInProgressAndFinished() throws Exception {
        signInRider(newPhone());
        int service = call("POST", ApiEndpoints.SERVICE_URL, "{\"service_type\":1,\"subject\":\"刹车\",\"phone\":\"13900000009\"}")
                .getJSONObject("service").getInt("id");
        signInAdmin(2);
        MainPartnerActivity home = home("李师傅", "维修申请 进行中 已完成 已评价");
        assertEquals("处理中工单", text(home, R.id.rental_bike_label));
        String processing = text(home, R.id.rental_bike_tv), finished = text(home, R.id.rental_battery_tv);
        call("PUT", ApiEndpoints.STAFF_SERVICE_PROCESS_URL, "{\"service_id\":" + service + ",\"action\":\"accept\"}");
        // Accepting the request moves it to processing, so only that counter rises by one. The
        // repair list opened from cell 1 must get an intent whose flags are exactly 2.
        assertEquals(2, refreshAndPick(home, 1, PartnerRepairActivity.class).getFlags());
        waitFor(() -> String.valueOf(Integer.parseInt(processing) + 1).equals(text(home, R.id.rental_bike_tv)));
        assertEquals(finished, text(home, R.id.rental_battery_tv));
    }

    @Test
    public void bogusTokenAndLogoutLeadBackToLogin() throws Exception {
        signInAdmin(1);
        MainPartnerActivity home = start(MainPartnerActivity.class);
        click(home, R.id.setting_iv);
        SettingsActivity settings = startNext(home, SettingsActivity.class);
        click(settings, R.id.reset_pwd_tv);
        waitForStarted(settings, StaffResetPwdActivity.class);
        click(settings, R.id.logout_btn);
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TASK,
                waitForStarted(settings, LoginActivity.class).getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK);
        assertEquals("", token());

        // A token the backend does not know must send the home screen back to login and wipe the
        // saved token.
        SharedPreferencesUtils.put(settings, "token", "bogus");
        waitForStarted(start(MainPartnerActivity.class), LoginActivity.class);
        assertEquals("", token());
    }
}
