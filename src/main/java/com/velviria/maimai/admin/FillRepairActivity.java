/*
 * Lets a repair worker either charge a fee for a repair job or waive it. The service and user ids
 * arrive as int extras in initData and are reused by both outgoing requests. Entering an amount
 * and pressing the receipt button posts the fee as JSON; on a 200 status the returned
 * unified_order is parsed and handed to OrderQrcodeActivity, and this screen closes. The
 * free-repair link asks for confirmation in a dialog and then sends a PUT marking the service
 * finished, closing the screen on success. Request errors and non-200 replies show a toast and
 * leave the screen open.
 */
package com.velviria.maimai.admin;

import android.content.Intent;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.GsonBuilder;
import com.king.base.util.LogUtils;
import com.king.base.util.StringUtils;
import com.velviria.maimai.R;
import com.velviria.maimai.base.PureActivity;
import com.velviria.maimai.http.ApiEndpoints;
import com.velviria.maimai.http.JsonResultCallback;
import com.velviria.maimai.http.ResultData;
import com.velviria.maimai.model.UnifiedOrder;
import com.zhy.http.okhttp.OkHttpUtils;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

public class FillRepairActivity extends PureActivity {
    private ImageView backIv;
    private EditText feeInput;
    private Button receiptButton;
    private TextView freeRepairTv;

    /**
     * Both ids are read from the launching intent in initData, and 0 is used when an extra is
     * missing.
     */
    private int serviceId;
    private int userId;

    @Override
    public int getLayoutId() {
        return R.layout.activity_fill_repair;
    }

    @Override
    public void initViews() {
        backIv = (ImageView) findView(R.id.back_iv);
        feeInput = (EditText) findView(R.id.repair_fee_et);
        receiptButton = (Button) findView(R.id.repair_receipt_btn);
        freeRepairTv = (TextView) findView(R.id.repair_free_tv);
    }

    @Override
    public void initData() {
        serviceId = getIntent().getIntExtra("service_id", 0);
        userId = getIntent().getIntExtra("user_id", 0);
    }

    @Override
    public void initListeners() {
        backIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        receiptButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String amountStr = feeInput.getText().toString();
                // An empty field stops here with a toast, so no request is sent without an amount.
                if (StringUtils.isEmpty(amountStr)) {
                    showToast("请填写维修费用！");
                    return;
                }
                // The text is sent as an integer service_fee, so input "35" goes out as 35 in the
                // JSON body.
                int amount = Integer.parseInt(amountStr);
                submitRepairFee(userId, serviceId, amount);
            }
        });
        freeRepairTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new MaterialDialog.Builder(context)
                        .title("免费维修？")
                        .content("点击免单，此次维修将不收取任何费用。")
                        .negativeText("取消")
                        .positiveText("免单")
                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                // Only the positive button triggers the request; the negative
                                // button just dismisses the dialog. The "finish" action is the
                                // case updateServiceStatus answers with its no-charge toast.
                                updateServiceStatus(serviceId, "finish");
                            }
                        })
                        .show();
            }
        });
    }

    /**
     * Builds a JSON body of user_id, service_id and service_fee with Gson and posts it to the
     * staff order endpoint, tagged with this activity.
     */
    private void submitRepairFee(int user_id, int service_id, int fee) {
        // The callback captures this same Gson instance to parse the reply.
        final Gson gson = new GsonBuilder().create();
        Map<String, Object> params = new HashMap<>();
        params.put("user_id", user_id);
        params.put("service_id", service_id);
        params.put("service_fee", fee);

        String jsonParams = gson.toJson(params);
        LogUtils.e("订单参数：" + jsonParams);
        OkHttpUtils.postString()
                .url(ApiEndpoints.STAFF_ORDER_URL)
                .mediaType(MediaType.parse("application/json; charset=utf-8"))
                .content(jsonParams)
                .tag(this)
                .build()
                .execute(new JsonResultCallback() {
                    @Override
                    public void onResponse(Object response, int id) {
                        // The response arrives as an Object and is cast to String, so
                        // handleResponse relies on it being the raw JSON text.
                        handleResponse((String)response, id);
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        e.printStackTrace();
                        showToast("请求失败！");
                    }

                    public void handleResponse(String response, int id) {
                        // The body is read twice: once through ResultData for status and message,
                        // then as a JSONObject to pull out the nested unified_order value.
                        ResultData result = gson.fromJson(response, ResultData.class);
                        if (result.getStatus() == 200) { // 请求成功
                            try {
                                JSONObject jsonObject = new JSONObject(response);
                                // getString gives the unified_order value as text, which Gson maps
                                // onto UnifiedOrder; a missing key throws JSONException, which is
                                // only printed, and the screen stays open with no toast.
                                UnifiedOrder order = gson.fromJson(jsonObject.getString("unified_order"), UnifiedOrder.class);

                                Intent intent = new Intent(FillRepairActivity.this, OrderQrcodeActivity.class);
                                // OrderQrcodeActivity reads this back with getSerializableExtra
                                // under the same "order" key.
                                intent.putExtra("order", order);
                                startActivity(intent);
                                // Closing here means going back from the QR screen does not return
                                // to the fee form.
                                finish();
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        } else {
                            // Any status other than 200 shows the server's message instead.
                            showToast(result.getMessage());
                        }
                    }
                });
    }

    // 更新维修工单状态（拒绝、接受或完成）
    private void updateServiceStatus(int serviceId, String action) {
        // Sends a PUT with service_id and action to the service process endpoint; this screen only
        // ever passes "finish".
        final Gson gson = new GsonBuilder().create();
        Map<String, Object> params = new HashMap<>();
        params.put("service_id", serviceId);
        params.put("action", action);
        String jsonParams = gson.toJson(params);

        // The PUT builder takes an explicit RequestBody, so the JSON is wrapped here with the same
        // UTF-8 JSON media type the fee POST uses.
        final RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonParams);
        OkHttpUtils.put()
                .url(ApiEndpoints.STAFF_SERVICE_PROCESS_URL)
                .requestBody(requestBody)
                .tag(this)
                .build()
                .execute(new JsonResultCallback() {
                    @Override
                    public void onResponse(Object response, int id) {
                        handleResponse((String)response, id);
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        e.printStackTrace();
                        showToast("请求失败！");
                    }

                    public void handleResponse(String response, int id) {
                        ResultData result = gson.fromJson(response, ResultData.class);
                        // The toast depends on the action, and an action other than reject, accept
                        // or finish shows none, yet the screen still closes.
                        if (result.getStatus() == 200) {
                            if (StringUtils.equals(action, "reject")) {
                                showToast("您已拒绝用户申请!");
                            } else if (StringUtils.equals(action, "accept")) {
                                showToast("已接受用户申请，请立即前往!");
                            } else if (StringUtils.equals(action, "finish")) {
                                showToast("维修工单已完成，未收取费用!");
                            }
                            finish();
                        } else {
                            showToast(result.getMessage());
                        }
                    }
                });
    }
}
