/*
 * Production screen for entering bike, ECU and battery codes, each filled either by typing or by a
 * scan on QrCodeActivity. Each scan button starts the scanner with its own request code, and
 * onActivityResult uses that code to put the returned text into the matching field. The four
 * action buttons read the fields when clicked and refuse blank input with a toast. Otherwise they
 * hand a small parameter map to post, which sends it as a JSON body and toasts the server's
 * answer. Binding is the only action that needs two codes at once.
 */
package com.velviria.maimai.product;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.king.base.util.StringUtils;
import com.velviria.maimai.R;
import com.velviria.maimai.activity.QrCodeActivity;
import com.velviria.maimai.base.PureActivity;
import com.velviria.maimai.http.ApiEndpoints;
import com.velviria.maimai.http.JsonResultCallback;
import com.velviria.maimai.http.ResultData;
import com.zhy.http.okhttp.OkHttpUtils;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.MediaType;

/**
 * @描述:生产模式，扫码登记车辆、中控、电池并绑定中控
 */
public class AdminProductActivity extends PureActivity {
    private ImageView backIv;
    /**
     * These three text fields are the only state shared between scanning and submitting. Scans
     * write into them, and the buttons read them again at click time.
     */
    private EditText bikeCodeEt;
    private EditText ecuCodeEt;
    private EditText batteryCodeEt;
    private ImageView bikeScanIv;
    private ImageView ecuScanIv;
    private ImageView batteryScanIv;
    private Button registerBikeBtn;
    private Button registerEcuBtn;
    private Button bindEcuBtn;
    private Button registerBatteryBtn;

    @Override
    public int getLayoutId() {
        return R.layout.activity_admin_product;
    }

    @Override
    public void initViews() {
        backIv = findView(R.id.back_iv);
        bikeCodeEt = findView(R.id.bike_code_et);
        ecuCodeEt = findView(R.id.ecu_code_et);
        batteryCodeEt = findView(R.id.battery_code_et);
        bikeScanIv = findView(R.id.bike_scan_iv);
        ecuScanIv = findView(R.id.ecu_scan_iv);
        batteryScanIv = findView(R.id.battery_scan_iv);
        registerBikeBtn = findView(R.id.register_bike_btn);
        registerEcuBtn = findView(R.id.register_ecu_btn);
        bindEcuBtn = findView(R.id.bind_ecu_btn);
        registerBatteryBtn = findView(R.id.register_battery_btn);
    }

    /**
     * Nothing is preloaded, so all three fields start empty.
     */
    @Override
    public void initData() {

    }

    @Override
    public void initListeners() {
        backIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Request codes 1000, 1001 and 1002 must match the branches in onActivityResult; a scan
        // whose code matches no branch fills no field.
        bikeScanIv.setOnClickListener(new ScanListener(1000));
        ecuScanIv.setOnClickListener(new ScanListener(1001));
        batteryScanIv.setOnClickListener(new ScanListener(1002));
        registerBikeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String bikeCode = bikeCodeEt.getText().toString();
                // Blank input stops here with a toast, so no request is sent for an empty code.
                if (StringUtils.isBlank(bikeCode)) {
                    showToast("请先扫描编号");
                    return;
                }
                Map<String, Object> params = new HashMap<>();
                // post turns this map into the JSON body, e.g. {"bike_code":"B1"}.
                params.put("bike_code", bikeCode);
                post(ApiEndpoints.AGENT_BIKE_URL, params, "车辆登记成功！");
            }
        });
        registerEcuBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String ecuCode = ecuCodeEt.getText().toString();
                if (StringUtils.isBlank(ecuCode)) {
                    showToast("请先扫描编号");
                    return;
                }
                Map<String, Object> params = new HashMap<>();
                params.put("ecu_code", ecuCode);
                post(ApiEndpoints.AGENT_ECU_URL, params, "中控登记成功！");
            }
        });
        bindEcuBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String bikeCode = bikeCodeEt.getText().toString();
                String ecuCode = ecuCodeEt.getText().toString();
                // Both codes must be present; if either field is blank, the bind request is not
                // sent.
                if (StringUtils.isBlank(bikeCode) || StringUtils.isBlank(ecuCode)) {
                    showToast("请先扫描编号");
                    return;
                }
                Map<String, Object> params = new HashMap<>();
                params.put("bike_code", bikeCode);
                params.put("ecu_code", ecuCode);
                post(ApiEndpoints.AGENT_BIKE_BIND_URL, params, "绑定成功！");
            }
        });
        registerBatteryBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String batteryCode = batteryCodeEt.getText().toString();
                if (StringUtils.isBlank(batteryCode)) {
                    showToast("请先扫描编号");
                    return;
                }
                Map<String, Object> params = new HashMap<>();
                params.put("battery_code", batteryCode);
                post(ApiEndpoints.AGENT_BATTERY_URL, params, "电池登记成功！");
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK fills a field. A cancelled scan leaves the field as it was, including any
        // typed text.
        if (resultCode == Activity.RESULT_OK) {
            // The scanner returns its text in the "code" extra; a missing extra makes setText
            // clear the field.
            String code = data.getStringExtra("code");
            if (requestCode == 1000) bikeCodeEt.setText(code);
            else if (requestCode == 1001) ecuCodeEt.setText(code);
            else if (requestCode == 1002) batteryCodeEt.setText(code);
        }
    }

    /**
     * 扫码（生产模式，扫描结果经 "code" 返回）
     */
    private class ScanListener implements View.OnClickListener {
        /**
         * The request code this button's scan returns with; it picks the target field in
         * onActivityResult.
         */
        private final int requestCode;

        ScanListener(int requestCode) {
            this.requestCode = requestCode;
        }

        @Override
        public void onClick(View v) {
            Intent intent = new Intent(AdminProductActivity.this, QrCodeActivity.class);
            intent.putExtra("productMode", true);
            startActivityForResult(intent, requestCode);
        }
    }

    /**
     * 提交登记/绑定
     */
    private void post(String url, Map<String, Object> params, final String successText) {
        // Gson serializes the map into a JSON object, and the same instance parses the reply in
        // onResponse.
        final Gson gson = new GsonBuilder().create();
        // Sent as a raw JSON string with content type application/json in UTF-8, not as form
        // fields; tag(this) marks the call with this activity.
        OkHttpUtils.postString()
                .url(url)
                .mediaType(MediaType.parse("application/json; charset=utf-8"))
                .content(gson.toJson(params))
                .tag(this)
                .build()
                .execute(new JsonResultCallback() {
                    @Override
                    public void onResponse(Object response, int id) {
                        // The callback hands the body over as an Object. It is read as JSON text
                        // and mapped onto ResultData.
                        ResultData result = gson.fromJson((String) response, ResultData.class);
                        // A status of 200 in the body counts as success and shows the action's own
                        // text; any other status shows the server's message instead.
                        if (result.getStatus() == 200) showToast(successText);
                        else showToast(result.getMessage());
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // Network or callback failures end here with one generic toast, and the
                        // stack trace goes to standard error.
                        e.printStackTrace();
                        showToast("请求失败！");
                    }
                });
    }
}
