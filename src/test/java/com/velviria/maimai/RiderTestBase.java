/*
 * Shared fixtures for rider tests: leasing devices through the agent API, opening the home screen,
 * reading list rows, driving the pay sheet, parsing times and counting backend log lines. lease
 * does the most; it switches to an agent session to create devices and the order, optionally
 * settles it, and always ends signed in as the rider.
 */
package com.velviria.maimai;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.velviria.maimai.activity.MainActivity;
import com.velviria.maimai.http.ApiEndpoints;

import org.json.JSONObject;
import org.robolectric.shadows.ShadowDialog;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Rider-test helpers: fresh riders, devices leased to them through the agent API, rows, the pay sheet. */
public abstract class RiderTestBase extends AppTestBase {

    static LocalDateTime time(String text) {
        // Parses times only in the yyyy-MM-dd HH:mm:ss layout; any other text throws
        // DateTimeParseException.
        return LocalDateTime.parse(text, DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
    }

    /** Leases a new bike (if bike) and new batteries to the rider for months, paid or not; the rider is signed in after. */
    static JSONObject lease(String phone, boolean bike, int batteries, int months, boolean paid) throws Exception {
        int user = signInRider(phone).getJSONObject("user").getInt("id");
        signInAdmin(1);
        String code = uniqueCode("TB"), ids = "";
        // Builds the comma list of new battery ids, e.g. 2 batteries with ids 31 and 32 give
        // [31,32] in the body; 0 batteries give [].
        for (int i = 0; i < batteries; i++) {
            ids += (i > 0 ? "," : "") + call("POST", ApiEndpoints.AGENT_BATTERY_URL, "{\"battery_code\":\""
                    + uniqueCode("TC") + "\"}").getJSONObject("battery").getInt("id");
        }
        // bike_id is added only when bike is true, and both lease lengths use the same months.
        String body = "{\"user_id\":" + user + ",\"bike_lease\":" + months + ",\"battery_lease\":" + months
                + ",\"battery_id_list\":[" + ids + "]" + (bike ? ",\"bike_id\":" + call("POST", ApiEndpoints.AGENT_BIKE_URL,
                "{\"bike_code\":\"" + code + "\"}").getJSONObject("bike").getInt("id") : "") + "}";
        JSONObject order = call("POST", ApiEndpoints.AGENT_ORDER_URL, body).getJSONObject("unified_order");
        if (paid) {
            call("POST", "https://service.example/api/pay/notify", "{\"out_trade_no\":\"" + order.getString("unified_order_no") + "\"}");
        }
        signInRider(phone);
        // put adds bike_code to the order object and returns that same object, so the caller gets
        // the order plus the code.
        return order.put("bike_code", code);
    }

    static MainActivity home() {
        MainActivity main = start(MainActivity.class);
        // Waits for at least two cards before handing the screen back.
        waitFor(() -> cards(main).getAdapter().getCount() >= 2);
        return main;
    }

    static AdapterView<?> cards(MainActivity main) {
        return main.findViewById(R.id.bike_horizontal_listview);
    }

    static void assertGuide(Intent web) {
        assertEquals(ApiEndpoints.GUIDE_INDEX_URL, web.getStringExtra("url"));
        assertEquals("如何去租车？", web.getStringExtra("title"));
    }

    static View row(AdapterView<?> list, int position) {
        // A fresh row view is built from the adapter on each call, so it reflects the current
        // data.
        return list.getAdapter().getView(position, null, list);
    }

    /** Opens the pay sheet with the screen's pay button, picks a channel (0 keeps WeChat) and confirms. */
    static void pay(Activity activity, int payButton, int channel) {
        click(activity, payButton);
        Dialog sheet = ShadowDialog.getLatestDialog();
        if (channel != 0) {
            // performClick returns true only if a click listener ran, so this fails when the
            // channel view has none.
            assertTrue(sheet.findViewById(channel).performClick());
        }
        assertTrue(sheet.findViewById(R.id.confirm_pay_tv).performClick());
    }

    static long logCount(String part) throws Exception {
        // Reads the path from the backend.log system property, defaulting to target/backend.log,
        // and counts lines containing part; a missing file throws.
        return Files.readAllLines(Paths.get(System.getProperty("backend.log", "target/backend.log")))
                .stream().filter(l -> l.contains(part)).count();
    }
}
