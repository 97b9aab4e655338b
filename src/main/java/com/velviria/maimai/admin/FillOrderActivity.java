/*
 * Builds a rental order for the customer passed in as the "user" extra: the operator types or
 * scans a bike code, a battery code and an optional second battery code, and picks a lease length.
 * Every scan, duration pick or removal of the second battery calls requestBudget, which checks the
 * battery codes and lets postBudget ask the server for deposits and a total shown on screen. The
 * order-info button runs the same path with submit set, and a successful budget then chains into
 * postOrder using the bike and battery ids the budget reply returned. A created order opens
 * PartnerOrderDetailActivity and closes this form. The text fields, rentalMonths and user are the
 * shared state every request reads.
 */
package com.velviria.maimai.admin;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.qqtheme.framework.picker.SinglePicker;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.king.base.util.LogUtils;
import com.king.base.util.StringUtils;
import com.velviria.maimai.R;
import com.velviria.maimai.activity.QrCodeActivity;
import com.velviria.maimai.base.PureActivity;
import com.velviria.maimai.db.User;
import com.velviria.maimai.http.ApiEndpoints;
import com.velviria.maimai.http.JsonResultCallback;
import com.velviria.maimai.http.ResultData;
import com.velviria.maimai.model.BatteryModel;
import com.velviria.maimai.model.BikeModel;
import com.velviria.maimai.model.UnifiedOrder;
import com.zhy.http.okhttp.OkHttpUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.Call;
import okhttp3.MediaType;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 填写订单或确认订单
 */

public class FillOrderActivity extends PureActivity {

    private ImageView backIv;
    private RelativeLayout rentalDurationRl;
    private TextView orderInfoTv;
    private EditText bikeIdEt, batteryIdEt;
    private ImageView bikeScanIv, batteryScanIv;
    /**
     * The second-battery row starts hidden (see initData) and is shown only after a scan with
     * request code 1002. Its code field is what requestBudget reads as the extra battery.
     */
    private RelativeLayout addBatteryRl, otherBatteryCodeRl;
    private EditText otherBatteryCodeEt;
    private ImageView otherBatteryDeleteIv;
    private TextView userNameTv, userPhoneTv, userIdentifyTv;
    private TextView totalDepositTv, rentalDurationTv, orderTotalAmountTv;

    /**
     * Customer the order is for; its id goes into every budget and order request.
     */
    private User user;
    /**
     * Lease length in months, used for both bike and battery. The default of 3 matches the
     * picker's preselected index 2.
     */
    private int rentalMonths = 3;// 默认租赁时长

    @Override
    public int getLayoutId() {
        return R.layout.activity_fill_order;
    }

    @Override
    public void initViews() {
        backIv = (ImageView) findView(R.id.back_iv);
        rentalDurationRl = (RelativeLayout) findView(R.id.rental_duration_rl);
        orderInfoTv = (TextView) findView(R.id.get_order_info_tv);
        bikeIdEt = (EditText) findView(R.id.bike_id_et);
        batteryIdEt = (EditText) findView(R.id.battery_id_et);
        bikeScanIv = (ImageView) findView(R.id.bike_scan_iv);
        batteryScanIv = (ImageView) findView(R.id.battery_scan_iv);
        addBatteryRl = (RelativeLayout) findView(R.id.add_battery_rl);
        otherBatteryCodeRl = (RelativeLayout) findView(R.id.other_battery_code_rl);
        otherBatteryCodeEt = (EditText) findView(R.id.other_battery_code_et);
        otherBatteryDeleteIv = (ImageView) findView(R.id.other_battery_delete_iv);
        userNameTv = (TextView) findView(R.id.user_name_tv);
        userPhoneTv = (TextView) findView(R.id.user_phone_tv);
        userIdentifyTv = (TextView) findView(R.id.user_identify_tv);
        totalDepositTv = (TextView) findView(R.id.total_deposit_tv);
        rentalDurationTv = (TextView) findView(R.id.rental_duration_tv);
        orderTotalAmountTv = (TextView) findView(R.id.order_total_amount_tv);
    }

    @Override
    public void initData() {
        otherBatteryCodeRl.setVisibility(View.GONE);
        // The activity must be started with a Serializable User under "user", because its fields
        // are dereferenced right away.
        user = (User) getIntent().getSerializableExtra("user");
        userNameTv.setText("姓名：" + user.getReal_name());
        userPhoneTv.setText(user.getPhone());
        if (user.getIdentity_verified()) {
            userIdentifyTv.setText("实名认证：已认证");
        } else {
            userIdentifyTv.setText("实名认证：未认证");
        }
    }

    @Override
    public void initListeners() {
        backIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        rentalDurationRl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                durationSinglePicker(rentalDurationRl);

            }
        });

        orderInfoTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The only path that places an order: submit is true and code is 0, so a rejected
                // budget clears no field.
                requestBudget(true, 0);
            }
        });

        bikeScanIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(FillOrderActivity.this, QrCodeActivity.class);
                intent.putExtra("productMode", true);
                // Request codes 1000, 1001 and 1002 tell onActivityResult which field the scanned
                // code fills: bike, battery or second battery.
                startActivityForResult(intent, 1000);
            }
        });

        batteryScanIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(FillOrderActivity.this, QrCodeActivity.class);
                intent.putExtra("productMode", true);
                startActivityForResult(intent, 1001);
            }
        });

        addBatteryRl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(FillOrderActivity.this, QrCodeActivity.class);
                intent.putExtra("productMode", true);
                startActivityForResult(intent, 1002);
            }
        });

        otherBatteryDeleteIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the text matters because requestBudget reads this field. An empty value
                // drops the second battery from the next budget.
                otherBatteryCodeEt.setText("");
                otherBatteryCodeRl.setVisibility(View.GONE);
                requestBudget(false, 0);
            }
        });
    }

    /**
     * Offers seven fixed lease options and maps the picked position to months. Index 2 is
     * preselected on every opening, even if another duration was picked before.
     */
    public void durationSinglePicker(View view) {
        List<String> options = new ArrayList<>();
        options.add("1个月");
        options.add("2个月");
        options.add("3个月");
        options.add("4个月");
        options.add("5个月");
        options.add("半年");
        options.add("1年");
        SinglePicker<String> picker = new SinglePicker<>(this, options);
        picker.setCanceledOnTouchOutside(true);
        picker.setSelectedIndex(2);
        picker.setCycleDisable(true);
        picker.setDividerColor(getResources().getColor(R.color.line_bg));
        picker.setDividerRatio(1.0F);
        picker.setTopLineColor(getResources().getColor(R.color.line_bg));
        picker.setTextSize(18);
        picker.setTextColor(getResources().getColor(R.color.colorDark));
        picker.setTitleTextColor(getResources().getColor(R.color.colorBlack));
        picker.setShadowVisible(false);
        picker.setSubmitTextColor(getResources().getColor(R.color.colorAccent));
        picker.setAnimationStyle(R.style.BottomDialog_Animation);
        picker.setOnItemPickListener(new SinglePicker.OnItemPickListener<String>() {
            @Override
            public void onItemPicked(int position, String option) {
                rentalDurationTv.setText(option);
                // Positions 0 to 5 map to position + 1 months, so the half-year entry at position
                // 5 gives 6. Position 6, one year, gives 12. For example, picking position 1 sets
                // rentalMonths to 2 and then re-budgets.
                if (position < 6) {
                    rentalMonths = position + 1;
                } else if (position == 6) {
                    rentalMonths = 12;
                }
                requestBudget(false, 0);
            }
        });
        picker.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled scan returns without touching any field. The code is read from the "code"
        // extra, and the request code is passed on so that a failed budget clears just that field.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                // 车辆二维码扫描
                case 1000:
                    String bikeCode = data.getStringExtra("code");
                    bikeIdEt.setText(bikeCode);
                    requestBudget(false, requestCode);
                    break;

                // 电池二维码扫描
                case 1001:
                    String batteryCode = data.getStringExtra("code");
                    batteryIdEt.setText(batteryCode);
                    requestBudget(false, requestCode);
                    break;

                // 添加备份电池二维码扫描
                case 1002:
                    String otherBatteryCode = data.getStringExtra("code");
                    otherBatteryCodeEt.setText(otherBatteryCode);
                    otherBatteryCodeRl.setVisibility(View.VISIBLE);
                    requestBudget(false, requestCode);
                    break;

                default:
                    break;
            }
        }
    }

    /**
     * Reads all three code fields fresh, so the request reflects what is currently on the form,
     * not only the latest scan. Matching main and second battery codes stop here with a toast and
     * no request. Otherwise the non-blank codes are collected, main first: battery "A" with an
     * empty second field yields ["A"]. A blank bike code is still passed on and handled in
     * postBudget.
     */
    private void requestBudget(boolean post, int code) {
        String bikeCode = bikeIdEt.getText().toString();
        String batteryCode = batteryIdEt.getText().toString();
        String otherBatteryCode = otherBatteryCodeEt.getText().toString();

        List<String> batteryCodes = new ArrayList<String>();

        if (StringUtils.isNotBlank(batteryCode) && StringUtils.isNotBlank(otherBatteryCode) && StringUtils.equals(batteryCode, otherBatteryCode)) {
            showToast("两个电池的编号重复！");
        } else {
            if (StringUtils.isNotBlank(batteryCode)) {
                batteryCodes.add(batteryCode);
            }
            if (StringUtils.isNotBlank(otherBatteryCode)) {
                batteryCodes.add(otherBatteryCode);
            }
            postBudget(rentalMonths, bikeCode, batteryCodes, post, code);
        }
    }

    /**
     * Asks the budget endpoint to price the current selection. bike_code and bike_lease are sent
     * only with a non-blank bike code, and battery_code_list and battery_lease only with at least
     * one battery; both leases use the same rentalMonths, and user_id is sent in every case.
     * submit decides whether a successful reply goes on to postOrder. code names the field to
     * clear when the server or network rejects the request.
     */
    private void postBudget(final int rentalMonths, String bikeCode, List<String> batteryCodes, final boolean submit, final int code) {
        final Gson mGson = new GsonBuilder().create();
        HashMap<String, Object> params = new HashMap<>();
        params.put("user_id", user.getId());
        if (StringUtils.isNotBlank(bikeCode)) {
            params.put("bike_code", bikeCode);
            params.put("bike_lease", rentalMonths);
        }
        if (batteryCodes.size() > 0) {
            params.put("battery_code_list", batteryCodes);
            params.put("battery_lease", rentalMonths);
        }
        String requestBody = mGson.toJson(params);
        LogUtils.e("预算参数：" + requestBody);
        OkHttpUtils.postString().url(ApiEndpoints.AGENT_BUDGET_URL)
                .mediaType(MediaType.parse("application/json; charset=utf-8"))
                .content(requestBody)
                .tag(this)
                .build()
                .execute(new JsonResultCallback() {
                    @Override
                    public void onResponse(Object response, int id) {
                        handleResponse((String) response, id);
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        e.printStackTrace();
                        showToast("请求失败！");
                        // A network failure after a scan clears the scanned field so the unpriced
                        // code is not left on the form; code 0 clears nothing.
                        if (code == 1000) {
                            bikeIdEt.setText("");
                        } else if (code == 1001) {
                            batteryIdEt.setText("");
                        } else if (code == 1002) {
                            otherBatteryCodeEt.setText("");
                        }
                    }

                    public void handleResponse(String response, int id) {
                        ResultData resultData = mGson.fromJson(response, ResultData.class);
                        if (resultData.getStatus() == 200) {
                            try {
                                JSONObject jsonResult = new JSONObject(response);
                                // The deposit shown is the sum of the two deposit values printed
                                // as a double, so bike_deposit 300 and battery_deposit 200 display
                                // as "¥500.0". budget is shown unchanged as the order total.
                                double budget = jsonResult.getDouble("budget");
                                double bikeDeposit = jsonResult.getDouble("bike_deposit");
                                double batteryDeposit = jsonResult.getDouble("battery_deposit");
                                totalDepositTv.setText("¥" + (bikeDeposit + batteryDeposit));
                                orderTotalAmountTv.setText("订单总计：¥" + budget);
                                // The reply's bike and battery_list are turned into models so
                                // postOrder can send server ids rather than the scanned codes. A
                                // missing bike or battery_list key raises JSONException, which
                                // shows the failure toast and places no order.
                                BikeModel bike = mGson.fromJson(jsonResult.getString("bike"), BikeModel.class);
                                JSONArray jsonArray = jsonResult.getJSONArray("battery_list");
                                List<Integer> batteryIdList = new ArrayList<>();
                                for (int index = 0; index < jsonArray.length(); index++) {
                                    BatteryModel batteryModel = mGson.fromJson(jsonArray.getString(index), BatteryModel.class);
                                    batteryIdList.add(batteryModel.getId());
                                }
                                // Only the order-info button sets submit; scans and picks only
                                // refresh the displayed amounts.
                                if (submit) {
                                    postOrder(rentalMonths, bike, batteryIdList);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                showToast("请求失败！");
                            }
                        } else {
                            // A rejected budget clears the field named by code and shows a dialog
                            // titled with the server message asking for a rescan.
                            // setCancelable(false) keeps it up until its button is tapped.
                            if (code == 1000) {
                                bikeIdEt.setText("");
                            } else if (code == 1001) {
                                batteryIdEt.setText("");
                            } else if (code == 1002) {
                                otherBatteryCodeEt.setText("");
                            }
                            AlertDialog.Builder builder = new AlertDialog.Builder(context);
                            builder.setTitle(resultData.getMessage())
                                    .setMessage("请重新扫描二维码！")
                                    .setNegativeButton("我知道了", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialogInterface, int i) {
                                            dialogInterface.dismiss();
                                        }
                                    })
                                    .setCancelable(false).show();
                        }
                    }
                });
    }

    /**
     * Creates the order from the ids the budget reply returned. bike_id and bike_lease are added
     * when bike passes StringUtils.isNotBlank, and battery_id_list and battery_lease when at least
     * one battery id came back.
     */
    private void postOrder(final int rentalMonths, BikeModel bike, List<Integer> batteryIdList) {
        final Gson mGson = new GsonBuilder().create();
        HashMap<String, Object> params = new HashMap<>();
        params.put("user_id", user.getId());
        if (StringUtils.isNotBlank(bike)) {
            params.put("bike_id", bike.getId());
            params.put("bike_lease", rentalMonths);
        }
        if (batteryIdList.size() > 0) {
            params.put("battery_id_list", batteryIdList);
            params.put("battery_lease", rentalMonths);
        }
        String requestBody = mGson.toJson(params);
        LogUtils.e("订单参数：" + requestBody);
        OkHttpUtils.postString().url(ApiEndpoints.AGENT_ORDER_URL)
                .mediaType(MediaType.parse("application/json; charset=utf-8"))
                .content(requestBody)
                .tag(this)
                .build()
                .execute(new JsonResultCallback() {
                    @Override
                    public void onResponse(Object response, int id) {
                        handleResponse((String) response, id);
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        e.printStackTrace();
                        showToast("请求失败！");
                    }

                    public void handleResponse(String response, int id) {
                        ResultData resultData = mGson.fromJson(response, ResultData.class);
                        if (resultData.getStatus() == 200) {
                            try {
                                JSONObject jsonResult = new JSONObject(response);
                                // The unified order number from the reply is passed as the
                                // "order_id" extra. finish() then removes this form, so going back
                                // from the detail screen does not return to the filled form.
                                UnifiedOrder unifiedOrder = mGson.fromJson(jsonResult.getString("unified_order"), UnifiedOrder.class);
                                Intent intent = new Intent(FillOrderActivity.this, PartnerOrderDetailActivity.class);
                                intent.putExtra("order_id", unifiedOrder.getUnified_order_no());
                                startActivity(intent);
                                finish();
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        } else {
                            // When the server rejects the order, the form stays filled and only
                            // the message is shown.
                            showToast(resultData.getMessage());
                        }
                    }
                });
    }
}
