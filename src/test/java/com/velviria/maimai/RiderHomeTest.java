/*
 * Checks the rider home: the device cards, the battery and lease rings, the guide panel and the
 * unpaid-order banner, plus what happens when the device request fails and when the stored token
 * is rejected. Expected lease figures are computed from the backend's start and deadline times
 * rather than fixed, so the assertions hold on any day.
 */
package com.velviria.maimai;

import android.content.Intent;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;

import com.github.lzyzsd.circleprogress.DonutProgress;
import com.king.base.util.SharedPreferencesUtils;
import com.velviria.maimai.activity.LoginActivity;
import com.velviria.maimai.activity.MainActivity;
import com.velviria.maimai.activity.OrderActivity;
import com.velviria.maimai.base.WebActivity;
import com.velviria.maimai.http.ApiEndpoints;
import com.zhy.http.okhttp.OkHttpUtils;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.IOException;
import java.time.Duration;
import java.time.LocalDateTime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class RiderHomeTest extends RiderTestBase {

    @Test
    public void homeShowsBikeAndBatteryCardsAndRings() throws Exception {
        signInRider("13900000001");
        JSONObject bike = call("GET", ApiEndpoints.DEVICE_URL, null).getJSONObject("bike");
        LocalDateTime deadline = time(bike.getString("deadline"));
        // toDays truncates, so a lease of 30 days and 23 hours counts as 30.
        long total = Duration.between(time(bike.getString("startline")), deadline).toDays();
        // Nanoseconds are dropped so now compares at whole seconds.
        long left = Duration.between(LocalDateTime.now().withNano(0), deadline).toDays();
        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = home.get();
        // Waiting for at least two and then asserting exactly two makes a third card fail instead
        // of being waited past.
        waitFor(() -> cards(main).getAdapter().getCount() >= 2);
        assertEquals(2, cards(main).getAdapter().getCount());
        assertEquals("我的车辆", text(row(cards(main), 0), R.id.item_bike_manage_title_tv));
        assertEquals("编号：MB10001", text(row(cards(main), 0), R.id.item_bike_manage_serial_tv));
        assertEquals("我的电池", text(row(cards(main), 1), R.id.item_bike_manage_title_tv));
        assertEquals("编号：MC20001", text(row(cards(main), 1), R.id.item_bike_manage_serial_tv));
        DonutProgress battery = main.findViewById(R.id.battery_donut_progress);
        assertEquals(76, battery.getProgress(), 0);
        Canvas canvas = new Canvas();
        battery.draw(canvas);
        // Drawing onto a plain canvas records text calls in its shadow; the first text drawn must
        // be the percentage label.
        assertEquals("76%", shadowOf(canvas).getDrawnTextEvent(0).text);
        ViewGroup card = cards(main).getChildAt(0).findViewById(R.id.manage_card_ly);
        // The duration line must end above the card's bottom padding and the first card inside the
        // list, catching layouts that clip the card.
        assertTrue(card.findViewById(R.id.item_bike_manage_duration_tv).getBottom() <= card.getHeight() - card.getPaddingBottom());
        assertTrue(cards(main).getChildAt(0).getBottom() <= cards(main).getHeight());
        DonutProgress lease = main.findViewById(R.id.rental_donut_progress);
        assertEquals(left + "天", lease.getText());
        // Progress is the share of the lease left, e.g. 12 of 30 days gives 40.0.
        assertEquals(100f * left / total, lease.getProgress(), 0.01);
        assertEquals("总租期" + total + "天", text(main, R.id.rental_bike_duration_tv));
        assertEquals(View.GONE, main.findViewById(R.id.guide_rl).getVisibility());

        // Replaces the shared OkHttp client with one that fails any path ending in /device and
        // passes every other request through, so only the device call goes offline.
        OkHttpUtils.initClient(OkHttpUtils.getInstance().getOkHttpClient().newBuilder().addInterceptor(chain -> {
            if (chain.request().url().encodedPath().endsWith("/device")) throw new IOException("offline");
            return chain.proceed(chain.request());
        }).build());
        // Pausing and resuming makes the home request its devices again, this time hitting the
        // failure.
        home.pause().resume();
        waitForToast("请求失败！");
        // A failed refresh keeps the cards already shown instead of clearing them.
        assertEquals(2, cards(main).getAdapter().getCount());
        assertEquals("编号：MB10001", text(row(cards(main), 0), R.id.item_bike_manage_serial_tv));
    }

    @Test
    public void riderWithNothingSeesGuideAndPayBannerOpeningTheOrder() throws Exception {
        // This lease's order stays unpaid, so the banner counts one order.
        String no = lease(newPhone(), true, 0, 1, false).getString("unified_order_no");
        MainActivity main = home();
        waitFor(() -> text(main, R.id.waiting_pay_order_tv).equals("您有1笔订单需支付，请查看"));
        View guide = main.findViewById(R.id.guide_rl);
        assertEquals(View.VISIBLE, guide.getVisibility());
        // performClick returns true only when a click listener handled it.
        assertTrue(guide.performClick());
        assertGuide(waitForStarted(main, WebActivity.class));
        click(main, R.id.close_guide_iv);
        assertEquals(View.GONE, guide.getVisibility());
        click(main, R.id.waiting_pay_order_tv);
        assertEquals(no, waitForStarted(main, OrderActivity.class).getStringExtra("order_id"));
    }

    @Test
    public void rejectedTokenIsClearedAndLoginOpens() {
        SharedPreferencesUtils.put(RuntimeEnvironment.getApplication(), "token", "bogus");
        Intent login = waitForStarted(start(MainActivity.class), LoginActivity.class);
        // Exactly these flags, so login replaces the whole task and back cannot return to the
        // home.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, login.getFlags());
        // The rejected token is also cleared from storage.
        assertEquals("", token());
    }
}
