// Stand-in for the Alipay SDK (com.alipay.sdk): a plain billing stand-in, not a rebuilt payment service. pay() answers
// resultStatus 6001 (cancelled) unless a test's own call set another status; with "9000" it first posts the paid order
// to the order's notify_url, as the provider's callback would.
package com.alipay.sdk.app;

import android.app.Activity;

import com.google.gson.Gson;
import com.google.gson.JsonParser;
import com.zhy.http.okhttp.OkHttpUtils;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class PayTask {
    private static volatile String resultStatus = "6001";

    public PayTask(Activity activity) {
    }

    public static void setResultStatus(String status) {
        resultStatus = status;
    }

    /**
     * Returns at once, with no payment screen, and ignores show; the SDK opens Alipay and blocks
     * until the user is done.
     */
    public String pay(String orderInfo, boolean show) {
        String status = resultStatus;
        if ("9000".equals(status) && !notifyPaid(orderInfo)) {
            status = "4000";
        }
        String memo = "9000".equals(status) ? "支付成功" : "6001".equals(status) ? "用户取消" : "支付失败";
        return "resultStatus={" + status + "};memo={" + memo + "};result={}";
    }

    private static boolean notifyPaid(String orderInfo) {
        Map<String, String> fields = new HashMap<>();
        for (String pair : orderInfo.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                fields.put(pair.substring(0, eq), pair.substring(eq + 1));
            }
        }
        String json = new Gson().toJson(Collections.singletonMap("out_trade_no", fields.get("out_trade_no")));
        Request request = new Request.Builder().url(fields.get("notify_url"))
                .post(RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json)).build();
        try (Response response = OkHttpUtils.getInstance().getOkHttpClient().newCall(request).execute()) {
            return response.isSuccessful()
                    && JsonParser.parseString(response.body().string()).getAsJsonObject().get("status").getAsInt() == 200;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
}
