/*
 * Exercises the admin product screen end to end: each code is entered by round-tripping through
 * the scanner activity in product mode, then the register and bind buttons are pressed and their
 * toasts awaited, and finally a backend quote confirms the new bike, controller and battery are
 * rentable and linked. The second test covers the refusals for an empty field, codes already
 * registered and a controller that was never registered.
 */
package com.velviria.maimai;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.widget.GridView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.velviria.maimai.activity.QrCodeActivity;
import com.velviria.maimai.admin.MainPartnerActivity;
import com.velviria.maimai.http.ApiEndpoints;
import com.velviria.maimai.product.AdminProductActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ProductionModeTest extends AppTestBase {

    /** Taps a scan icon and lets the scanner (product mode) decode the code and hand it back. */
    private static void scan(AdminProductActivity product, int icon, String code) {
        click(product, icon);
        // The request must carry productMode true; in that mode the scanner hands the decoded text
        // back to its caller instead of acting on it.
        Intent request = waitForStarted(product, QrCodeActivity.class);
        assertTrue(request.getBooleanExtra("productMode", false));
        ((AudioManager) product.getSystemService(Context.AUDIO_SERVICE)).setRingerMode(AudioManager.RINGER_MODE_SILENT);
        // The ringer was set silent just before this, so whatever the scanner sets up on creation
        // already sees silent mode.
        QrCodeActivity scanner = start(QrCodeActivity.class, request);
        // handleDecode is called directly with a QR_CODE result, skipping the camera; null raw
        // bytes and result points are enough for the text path.
        scanner.handleDecode(new Result(code, null, null, BarcodeFormat.QR_CODE), null);
        ShadowActivity shadow = shadowOf(scanner);
        assertTrue(scanner.isFinishing());
        // Passing the scanner's result code and intent to receiveResult mimics the framework
        // delivering the result to the product screen, which is what fills the code field the
        // later submits rely on.
        shadowOf(product).receiveResult(request, shadow.getResultCode(), shadow.getResultIntent());
    }

    private static void submit(AdminProductActivity product, int button, String toast) {
        click(product, button);
        waitForToast(toast);
    }

    @Test
    public void scannedBikeEcuAndBatteryAreRegisteredBoundAndRentable() throws Exception {
        int userId = signInRider(newPhone()).getJSONObject("user").getInt("id");
        signInAdmin(1);
        MainPartnerActivity home = start(MainPartnerActivity.class);
        ((GridView) home.findViewById(R.id.grid_view)).performItemClick(null, 2, 2);
        // Grid item 2 on the partner home must open the product screen; the started intent is
        // reused so the screen gets the same extras.
        AdminProductActivity product = start(AdminProductActivity.class, waitForStarted(home, AdminProductActivity.class));
        // Fresh codes each run keep the register steps from hitting the already-exists refusal.
        String bike = uniqueCode("PB"), ecu = uniqueCode("PE"), battery = uniqueCode("PC");
        scan(product, R.id.bike_scan_iv, bike);
        scan(product, R.id.ecu_scan_iv, ecu);
        scan(product, R.id.battery_scan_iv, battery);
        submit(product, R.id.register_bike_btn, "车辆登记成功！");
        submit(product, R.id.register_ecu_btn, "中控登记成功！");
        submit(product, R.id.register_battery_btn, "电池登记成功！");
        // Binding runs only after all three registrations; with an unregistered controller the
        // bind gives the not-found toast the second test checks.
        submit(product, R.id.bind_ecu_btn, "绑定成功！");

        JSONObject quote = call("POST", ApiEndpoints.AGENT_BUDGET_URL, "{\"user_id\":" + userId + ",\"bike_code\":\"" + bike
                + "\",\"bike_lease\":2,\"battery_code_list\":[\"" + battery + "\"],\"battery_lease\":2}");
        // Two months of bike and battery plus the fixed amounts: 199×2 + 99×2 + 500 + 300 = 398 +
        // 198 + 800 = 1396.
        assertEquals(199 * 2 + 99 * 2 + 500 + 300, quote.getDouble("budget"), 0.001);
        // The quoted bike carrying the scanned controller code shows the bind step linked them.
        assertEquals(ecu, quote.getJSONObject("bike").getString("ecu_code"));
    }

    @Test
    public void missingOrTakenCodesAreRefused() throws Exception {
        signInAdmin(1);
        // Started without an intent, so every code field begins empty.
        AdminProductActivity product = start(AdminProductActivity.class);
        submit(product, R.id.register_bike_btn, "请先扫描编号");
        // MB10002 and MC20002 are expected to exist already in the backend, so registering them
        // again is refused.
        type(product, R.id.bike_code_et, "MB10002");
        submit(product, R.id.register_bike_btn, "编号已存在");
        // A freshly generated controller code has never been registered, so binding fails before
        // any pairing.
        type(product, R.id.ecu_code_et, uniqueCode("PE"));
        submit(product, R.id.bind_ecu_btn, "中控不存在");
        type(product, R.id.battery_code_et, "MC20002");
        submit(product, R.id.register_battery_btn, "编号已存在");
    }
}
