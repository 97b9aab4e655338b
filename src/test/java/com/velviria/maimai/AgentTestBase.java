/*
 * Builds the data the agent and staff tests need through the backend API while the saved session
 * is the agent's: riders, devices and rental orders. It also holds two screen helpers those tests
 * share.
 */
package com.velviria.maimai;

import android.app.Activity;

import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.velviria.maimai.http.ApiEndpoints;

import org.json.JSONObject;


/** Set-up shared by the agent/staff tests: fresh riders, own devices, rental orders placed and paid through the API. */
public abstract class AgentTestBase extends AppTestBase {

    /** Makes the rider known to the backend, signs the agent in again; returns the rider's id. */
    protected static int newRider(String phone) throws Exception {
        // The rider sign-in replaces the saved token, so the agent must sign in again before later
        // calls act for the agent.
        int id = signInRider(phone).getJSONObject("user").getInt("id");
        signInAdmin(1);
        return id;
    }

    /** Registers a bike or battery of the agent's station under a unique code. */
    protected static JSONObject device(boolean bike) throws Exception {
        String key = bike ? "bike" : "battery";
        // Sends {"bike_code": ...} or {"battery_code": ...} and returns the device object under
        // the same key, which holds its id and code.
        return call("POST", bike ? ApiEndpoints.AGENT_BIKE_URL : ApiEndpoints.AGENT_BATTERY_URL,
                "{\"" + key + "_code\":\"" + uniqueCode("T") + "\"}").getJSONObject(key);
    }

    /** Orders a new bike and battery for one month for the rider (paid if asked); the order plus both codes. */
    protected static JSONObject rent(int userId, boolean paid) throws Exception {
        JSONObject bike = device(true), battery = device(false);
        JSONObject order = call("POST", ApiEndpoints.AGENT_ORDER_URL, "{\"user_id\":" + userId + ",\"bike_id\":"
                + bike.getInt("id") + ",\"bike_lease\":1,\"battery_id_list\":[" + battery.getInt("id")
                + "],\"battery_lease\":1}").getJSONObject("unified_order");
        // Marks the order paid by posting a payment notification carrying its order number.
        if (paid) call("POST", "https://service.example/api/pay/notify",
                "{\"out_trade_no\":\"" + order.getString("unified_order_no") + "\"}");
        // The device codes are added to the returned order so callers can look for them on screen.
        return order.put("bike_code", bike.getString("bike_code")).put("battery_code", battery.getString("battery_code"));
    }

    protected static void refresh(Activity activity) {
        ((TwinklingRefreshLayout) activity.findViewById(R.id.refreshLayout)).startRefresh();
    }

    /**
     * Builds the next screen from the intent the first one started, so its extras carry over.
     */
    protected static <T extends Activity> T startNext(Activity from, Class<T> cls) {
        return start(cls, waitForStarted(from, cls));
    }
}
