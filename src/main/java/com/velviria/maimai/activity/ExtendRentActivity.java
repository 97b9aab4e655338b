/*
 * Lets the user extend the rental of their bike and batteries and pay for the extension.
 * loadDevices fetches the devices and fillManages turns them into Manage rows in the list. Each
 * change to a row or to the duration sends message 30001, so submitRenew asks requestBudget for a
 * fresh quote. Paying runs submitRenew(true, ...) and then requestRenew, which creates a unified
 * order; requestWxPay or requestAliPay then fetches payment data for that order and hands it to
 * the chosen SDK. rentalMonths and extendBudget are shared by the picker, every request and the
 * pay dialog, and the Alipay thread reports back through messageHandler.
 */
package com.velviria.maimai.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.qqtheme.framework.picker.SinglePicker;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.alipay.sdk.app.PayTask;
import com.king.base.util.LogUtils;
import com.king.base.util.StringUtils;
import com.velviria.maimai.R;
import com.velviria.maimai.adapter.ManageAdapter;
import com.velviria.maimai.base.PureActivity;
import com.velviria.maimai.util.PayResult;
import com.velviria.maimai.http.ApiEndpoints;
import com.velviria.maimai.http.ResultData;
import com.velviria.maimai.http.JsonResultCallback;
import com.velviria.maimai.model.BatteryModel;
import com.velviria.maimai.model.BikeManage;
import com.velviria.maimai.model.BikeModel;
import com.velviria.maimai.model.Manage;
import com.velviria.maimai.model.UnifiedOrder;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.zhy.http.okhttp.OkHttpUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.MediaType;

import org.json.JSONException;
import org.json.JSONObject;

public class ExtendRentActivity extends PureActivity {

    private ImageView backIcon;
    private RelativeLayout rentalDurationLayout;
    private TextView payButton;
    private TextView rentalDurationText;
    private TextView extendAmountText;
    private ListView manageListView;
    private ManageAdapter manageAdapter;
    /**
     * The same list instance is given to the adapter and is refilled in place by fillManages, so
     * the adapter and this field always hold the same rows.
     */
    private List<Manage> manages;

    /**
     * Lease length sent for both bike and batteries: 1 to 6 or 12, as set by the duration picker.
     * The default of 3 preselects the third picker entry.
     */
    private int rentalMonths = 3;
    /**
     * Last quoted total from the budget endpoint, shown on screen and in the pay dialog. It is
     * reset to 0 when no device is selected or the quote is rejected.
     */
    private double extendBudget = 0;

    private IWXAPI wxApi;
    private PayReq payReq;

    @SuppressLint("HandlerLeak")
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 20001: {
                    // PayResult parses the raw string that PayTask.pay returned into fields such
                    // as the status code.
                    PayResult payResult = new PayResult((String) msg.obj);
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        showToast("支付成功");
                        // On success the result screen replaces this one, so back navigation does
                        // not return to the extension form.
                        startAndFinish(PayResultActivity.class);
                    } else {
                        if (TextUtils.equals(resultStatus, "8000")) {
                            showToast("支付结果确认中");
                        } else if (TextUtils.equals(resultStatus, "6002")) {
                            showToast("当前网络异常");
                        } else if (TextUtils.equals(resultStatus, "6001")) {
                            showToast("已取消支付");
                        } else if (TextUtils.equals(resultStatus, "4000")) {
                            showToast("支付失败");
                        } else {
                            showToast("支付失败,交易状态码为:" + resultStatus);
                        }
                    }
                    break;
                }
                case 30001: {
                    // Both flags false: recompute the quote only, with no order and no payment.
                    submitRenew(false, false);
                    break;
                }
                case 30002: {
                    // Used after extendBudget was set to 0, so the label shows ¥0.0 instead of a
                    // stale quote.
                    extendAmountText.setText("¥"+extendBudget);
                }
                default:
                    break;
            }
        }
    };

    @Override
    public int getLayoutId() {
        return R.layout.activity_extend_rent;
    }

    @Override
    public void initViews() {
        backIcon = (ImageView) findView(R.id.back_iv);
        manageListView = (ListView)findView(R.id.listview);
        rentalDurationLayout = (RelativeLayout)findView(R.id.rental_duration_rl);
        payButton = (TextView) findView(R.id.activity_pay_extend_rent);
        rentalDurationText = (TextView) findView(R.id.rental_duration_tv);
        extendAmountText = (TextView)findView(R.id.extend_rent_amount_tv);
    }

    @Override
    public void initData() {
        manages = new ArrayList<>();
        manageAdapter = new ManageAdapter(context,manages);
        manageListView.setAdapter(manageAdapter);

        // The WeChat API object must exist before the pay dialog can run, because both its install
        // check and requestWxPay use it.
        wxApi = WXAPIFactory.createWXAPI(this, null);
        wxApi.registerApp("YOUR_WECHAT_APP_ID");

        loadDevices();
    }

    @Override
    public void initListeners() {
        backIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // The adapter reports the row whose extension choice changed. The row is stored back, the
        // list is redrawn and a new quote is requested.
        manageAdapter.setListener(new ManageAdapter.OnExtendChangedListener() {
            @Override
            public void onExtendChanged(int position, Manage manage) {
                manages.set(position,manage);
                manageAdapter.notifyDataSetChanged();
                messageHandler.sendEmptyMessage(30001);
            }
        });

        rentalDurationLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                durationSinglePicker(rentalDurationLayout);
            }
        });

        payButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog only displays the last stored quote. The order itself is built from
                // the selected devices and rentalMonths, not from this amount.
                showPayDialog(extendBudget);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Shows a bottom sheet for choosing WeChat Pay or Alipay for the given amount. The two radio
     * buttons are kept exclusive by their own click listeners, not by a RadioGroup, and WeChat is
     * preselected. Confirming dismisses the sheet and starts submitRenew with payment enabled.
     */
    private void showPayDialog(final double amount) {
        final Dialog dialog = new Dialog(context,R.style.BottomDialog);
        View payDialogView = LayoutInflater.from(context).inflate(R.layout.dialog_choose_pay,null);
        dialog.setContentView(payDialogView);
        //调整dialog背景大小
        ViewGroup.LayoutParams layoutParams = payDialogView.getLayoutParams();
        // Stretches the sheet to the full screen width; without this the dialog style would set
        // its width.
        layoutParams.width = getResources().getDisplayMetrics().widthPixels;
        payDialogView.setLayoutParams(layoutParams);

        dialog.getWindow().setGravity(Gravity.BOTTOM);
        dialog.setCanceledOnTouchOutside(true);
        dialog.getWindow().setWindowAnimations(R.style.BottomDialog_Animation);
        dialog.show();
        ImageView payClose = (ImageView)payDialogView.findViewById(R.id.choose_pay_close);
        TextView confirmPay = (TextView)payDialogView.findViewById(R.id.confirm_pay_tv);
        TextView payOrderPrice = (TextView)payDialogView.findViewById(R.id.pay_order_amount_tv);
        final RadioButton alipayButton = (RadioButton) payDialogView.findViewById(R.id.alipay_pay_rb);
        final RadioButton wechatpayButton = (RadioButton)payDialogView.findViewById(R.id.wechat_pay_rb);
        payOrderPrice.setText("¥"+amount);
        // WeChat Pay is the default each time the dialog opens.
        wechatpayButton.setChecked(true);
        alipayButton.setChecked(false);

        wechatpayButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                wechatpayButton.setChecked(true);
                alipayButton.setChecked(false);
            }
        });

        alipayButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                wechatpayButton.setChecked(false);
                alipayButton.setChecked(true);
            }
        });

        payClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        confirmPay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (wechatpayButton.isChecked()) {
                    // A value below the threshold, including the case where no client reports
                    // support, is treated as WeChat not being installed, and no order is created.
                    int isSupported = wxApi.getWXAppSupportAPI();
                    // minimum WeChat API level that supports payment
                    if (isSupported >= 570425345) {
                        submitRenew(true, true);
                    }else {
                        showToast("未安装微信客户端");
                    }
                }
                else {
                    // The Alipay path has no install check; the Alipay SDK handles that case
                    // itself.
                    submitRenew(true, false);
                }
            }
        });
    }

    /**
     * Shows a seven-entry duration picker and maps the chosen index to months. Indexes 0 to 5
     * become index+1, so "半年" at index 5 gives 6 months, and index 6 ("1年") gives 12. Picking an
     * entry updates the label, stores rentalMonths and requests a new quote.
     */
    public void durationSinglePicker(View view) {
        final List<String> list = new ArrayList<>();
        list.add("1个月");
        list.add("2个月");
        list.add("3个月");
        list.add("4个月");
        list.add("5个月");
        list.add("半年");
        list.add("1年");
        SinglePicker<String> picker = new SinglePicker<>(this,
                list);
        picker.setCanceledOnTouchOutside(true);
        // Inverse of the mapping below: 12 months selects index 6 and any other value selects
        // months-1, so the default 3 opens on index 2.
        picker.setSelectedIndex(rentalMonths == 12 ? 6 : (rentalMonths-1));
        picker.setCycleDisable(true);
        picker.setDividerColor(getResources().getColor(R.color.line_bg));
        picker.setDividerRatio(1.0f);
        picker.setTopLineColor(getResources().getColor(R.color.line_bg));
        picker.setTextSize(18);
        picker.setTextColor(getResources().getColor(R.color.colorDark));
        picker.setTitleTextColor(getResources().getColor(R.color.colorBlack));
        picker.setShadowVisible(false);
        picker.setSubmitTextColor(getResources().getColor(R.color.colorAccent));
        picker.setAnimationStyle(R.style.BottomDialog_Animation);
        picker.setOnItemPickListener(new SinglePicker.OnItemPickListener<String>() {
            @Override
            public void onItemPicked(int index, String item) {
                // The label shows the picker's own text, for example "半年", while rentalMonths
                // holds the number sent to the server.
                rentalDurationText.setText(item);
                if (index < 6) {
                    rentalMonths = index+1;
                }else if (index == 6){
                    rentalMonths = 12;
                }
                messageHandler.sendEmptyMessage(30001);
            }
        });


        picker.show();
    }

    /**
     * Collects the rows marked for extension. A bike row supplies bikeId and each battery row adds
     * its id to batteryList. With none selected it clears the quote and shows a toast; otherwise
     * isPay chooses between creating an order (requestRenew) and quoting (requestBudget), and
     * isWechat picks the payment channel.
     */
    private void submitRenew(boolean isPay, boolean isWechat) {
        List<Manage> manages = manageAdapter.getItems();
        // 0 means "no bike selected"; the request builders leave out the bike fields when bikeId
        // is 0.
        int bikeId = 0;
        ArrayList<Integer> batteryList = new ArrayList<>();
        int deviceCount = 0;
        batteryList.clear();
        for (int i=0;i<manages.size();i++) {
            Manage manage = manages.get(i);
            if (manage.isExtendRental()) {
                if (manage.isBike()){
                    // If more than one bike row were selected, the last one would be the only bike
                    // sent.
                    bikeId = manage.getId();
                }else {
                    batteryList.add(manage.getId());
                }
                deviceCount++;
            }
        }

        if (deviceCount == 0) {
            showToast("请选择需要续租的设备！");
            extendBudget = 0;
            messageHandler.sendEmptyMessage(30002);
        }
        else {
            if (isPay) {
                requestRenew(bikeId,batteryList,isWechat);
            }
            else {
                requestBudget(bikeId, batteryList);
            }
        }
    }

    /**
     * Posts the selected devices to the budget endpoint and shows the returned total. For bike 7
     * and batteries 3 and 4 at 6 months the body is bike_id 7, bike_lease 6, battery_id_list
     * [3,4], battery_lease 6; the key order is not fixed because the map is a HashMap.
     */
    private void requestBudget(int bikeId, ArrayList<Integer> batteryList) {
        final Gson gson = new GsonBuilder().create();
        String url = ApiEndpoints.BUDGET_RENEW_URL;
        Map<String, Object> map = new HashMap<>();
        // Bike and battery fields are added only for device types that are present, so a
        // batteries-only request has no bike keys.
        if (bikeId != 0) {
            map.put("bike_id", bikeId);
            map.put("bike_lease", rentalMonths);
        }
        if (batteryList.size() > 0) {
            map.put("battery_id_list", batteryList);
            map.put("battery_lease", rentalMonths);
        }
        String params = gson.toJson(map);
        LogUtils.e("续租预算参数："+params);
        OkHttpUtils
                .postString()
                .url(url)
                .mediaType(MediaType.parse("application/json; charset=utf-8"))
                .content(params)
                .tag(this)
                .build()
                .execute(new JsonResultCallback() {
                    @Override
                    public void onResponse(Object response, int id) {
                        handleResponse((String) response,id);
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        e.printStackTrace();
                        showToast("请求失败！");
                    }

                    public void handleResponse(String response, int id) {
                        // The status code comes from the common ResultData envelope; the same body
                        // is then read again as a JSONObject to get the budget fields.
                        ResultData rd = gson.fromJson(response,ResultData.class);
                        if (rd.getStatus() == 200) {
                            try {
                                JSONObject jsonObject = new JSONObject(response);
                                // If budget, bike_rent or battery_rent is missing, getDouble
                                // throws. The exception is only printed and the label is not
                                // updated.
                                extendBudget = jsonObject.getDouble("budget");
                                double bikeBudget = jsonObject.getDouble("bike_rent");
                                double batteryBudget = jsonObject.getDouble("battery_rent");
                                extendAmountText.setText("¥"+extendBudget);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }else {
                            // A rejected quote shows the server's message and clears the amount,
                            // so a stale price is not offered for payment.
                            showToast(rd.getMessage());
                            extendBudget = 0;
                            messageHandler.sendEmptyMessage(30002);
                        }
                    }
                });
    }

    /**
     * Posts the same body as requestBudget to the renew endpoint to create an order. The returned
     * unified_order is parsed into UnifiedOrder, and its order number goes to requestWxPay or
     * requestAliPay depending on isWechat, which is final because the callback reads it.
     */
    private void requestRenew(int bikeId, ArrayList<Integer> batteryList, final boolean isWechat) {
        final Gson gson = new GsonBuilder().create();
        String url = ApiEndpoints.RENEW_URL;
        Map<String, Object> map = new HashMap<>();
        if (bikeId != 0) {
            map.put("bike_id", bikeId);
            map.put("bike_lease", rentalMonths);
        }
        if (batteryList.size() > 0) {
            map.put("battery_id_list", batteryList);
            map.put("battery_lease", rentalMonths);
        }
        String params = gson.toJson(map);
        LogUtils.e("续租预算参数："+params);
        OkHttpUtils
                .postString()
                .url(url)
                .mediaType(MediaType.parse("application/json; charset=utf-8"))
                .content(params)
                .tag(this)
                .build()
                .execute(new JsonResultCallback() {
                    @Override
                    public void onResponse(Object response, int id) {
                        handleResponse((String) response,id);
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        e.printStackTrace();
                        showToast("请求失败！");
                    }

                    public void handleResponse(String response, int id) {
                        ResultData rd = gson.fromJson(response,ResultData.class);
                        if (rd.getStatus() == 200) {
                            try {
                                JSONObject jsonObject = new JSONObject(response);
                                UnifiedOrder unifiedOrder = gson.fromJson(jsonObject.getString("unified_order"), UnifiedOrder.class);
                                if (isWechat) {
                                    requestWxPay(unifiedOrder.getUnified_order_no());
                                }else {
                                    requestAliPay(unifiedOrder.getUnified_order_no());
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }else {
                            // A non-200 reply ends the flow with the server's message; no payment
                            // request is made.
                            showToast(rd.getMessage());
                        }
                    }
                });
    }

    /**
     * Rebuilds the rows from the device response: at most one bike row first, then one row per
     * battery. The list is then resized to fit all rows and redrawn, and the first quote is
     * requested. A null response leaves the current rows as they are.
     */
    private void fillManages(BikeManage bikeManage) {
        if (bikeManage == null) return;
        manages.clear();
        BikeModel bikeModel = bikeManage.getBike();
        if (StringUtils.isNotBlank(bikeModel)) {
            manages.add(new Manage(bikeModel.getId(),bikeModel.getBike_code(),bikeModel.getDeadline(),true,bikeModel.getBike_rent_price(),true));
        }
        ArrayList<BatteryModel> bl = new ArrayList<>();
        // Copying into a local list means the loop reads a fixed snapshot of the model's battery
        // list.
        bl.addAll(bikeManage.getBattery_list());
        for (int i=0;i<bl.size();i++) {
            BatteryModel bm = bl.get(i);
            manages.add(new Manage(bm.getId(),bm.getBattery_code(),bm.getDeadline(),false,bm.getBattery_rent_price(),true));
        }

        manageAdapter.setItems(manages);
        // Resizing here, after the rows are in the adapter, lets adjustListHeight measure the new
        // row count.
        adjustListHeight(manageListView);
        manageAdapter.notifyDataSetChanged();
        // Requests the initial quote once the devices are known, so the amount label is filled in
        // without any user action.
        messageHandler.sendEmptyMessage(30001);
    }

    /**
     * Asks the pay endpoint for WeChat payment parameters for the order and passes them to the
     * WeChat client with sendReq. The payment outcome does not come back to this activity; sendReq
     * only starts the WeChat app.
     */
    private void requestWxPay(String unified_order_no) {
        final Gson gson = new GsonBuilder().create();
        String url = ApiEndpoints.PAY_URL;
        Map<String, Object> map = new HashMap<>();
        map.put("unified_order_no", unified_order_no);
        map.put("channel", "wxpay");
        String params = gson.toJson(map);
        OkHttpUtils
                .postString()
                .url(url)
                .mediaType(MediaType.parse("application/json; charset=utf-8"))
                .content(params)
                .tag(this)
                .build()
                .execute(new JsonResultCallback() {
                    @Override
                    public void onResponse(Object response, int id) {
                        handleResponse((String) response,id);
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        e.printStackTrace();
                        showToast("请求失败！");
                    }

                    public void handleResponse(String response, int id) {
                        ResultData rd = new Gson().fromJson(response,ResultData.class);
                        if (rd.getStatus() == 200) {
                            try {
                                JSONObject jsonObject = new JSONObject(response);
                                // Each field of the payment object maps one to one onto a PayReq
                                // field. Any missing key throws JSONException, and then no request
                                // is sent.
                                JSONObject payment = jsonObject.getJSONObject("payment");
                                payReq = new PayReq();
                                payReq.appId = payment.getString("appid");
                                payReq.partnerId = payment.getString("partnerid");
                                payReq.prepayId = payment.getString("prepayid");
                                payReq.nonceStr = payment.getString("noncestr");
                                payReq.timeStamp = payment.getString("timestamp");
                                payReq.packageValue = payment.getString("package");
                                payReq.sign = payment.getString("sign");
                                payReq.extData = "Android";
                                wxApi.sendReq(payReq);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }else {
                            showToast(rd.getMessage());
                        }
                    }
                });
    }

    /**
     * Requests an Alipay order string for the order with channel alipay and passes it to
     * startAliPay. The result arrives later as message 20001.
     */
    private void requestAliPay(String unified_order_no) {
        final Gson gson = new GsonBuilder().create();
        String url = ApiEndpoints.PAY_URL;
        Map<String, Object> map = new HashMap<>();
        map.put("unified_order_no", unified_order_no);
        map.put("channel", "alipay");
        String params = gson.toJson(map);
        OkHttpUtils
                .postString()
                .url(url)
                .mediaType(MediaType.parse("application/json; charset=utf-8"))
                .content(params)
                .tag(this)
                .build()
                .execute(new JsonResultCallback() {
                    @Override
                    public void onResponse(Object response, int id) {
                        handleResponse((String) response,id);
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        e.printStackTrace();
                        showToast("请求失败！");
                    }

                    public void handleResponse(String response, int id) {
                        ResultData rd = new Gson().fromJson(response,ResultData.class);
                        if (rd.getStatus() == 200) {
                            try {
                                JSONObject jsonObject = new JSONObject(response);
                                String payment = jsonObject.getString("payment");
                                startAliPay(payment);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }else {
                            showToast(rd.getMessage());
                        }
                    }
                });
    }

    /**
     * PayTask.pay blocks until the user finishes in the Alipay UI, so it runs on a new thread. The
     * result string is posted to messageHandler, which shows toasts and navigates on the UI
     * thread.
     */
    private void startAliPay(final String info) {
        Thread payThread = new Thread() {
            @Override
            public void run() {
                super.run();
                PayTask alipay = new PayTask(ExtendRentActivity.this);
                // Passing true asks the SDK to show its own loading indicator while it prepares
                // the payment.
                String result = alipay.pay(info, true);
                Message msg = new Message();
                msg.what = 20001;
                msg.obj = result;
                messageHandler.sendMessage(msg);
            }
        };
        payThread.start();
    }

    /**
     * Fetches the user's devices with a GET. The body is parsed twice: once as ResultData to check
     * the status, then as BikeManage to fill the list.
     */
    private void loadDevices() {
        final Gson gson = new GsonBuilder().create();
        String url = ApiEndpoints.DEVICE_URL;
        OkHttpUtils
                .get()
                .url(url)
                .tag(this)
                .build()
                .execute(new JsonResultCallback() {
                    @Override
                    public void onResponse(Object response, int id) {
                        handleResponse((String) response,id);
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        e.printStackTrace();
                        showToast("请求失败！");
                    }

                    public void handleResponse(String response, int id) {
                        ResultData rd = gson.fromJson(response,ResultData.class);
                        if (rd.getStatus() == 200) {
                            BikeManage bikeManage =  gson.fromJson(response,BikeManage.class);
                            fillManages(bikeManage);
                        }else {
                            showToast(rd.getMessage());
                        }
                    }
                });
    }

    //动态计算listView的高度
    public void adjustListHeight(ListView lv) {
        // Sums the measured height of every row plus the dividers between them and sets that as
        // the list's height, so all rows show without the list scrolling. For 3 rows of 120px with
        // a 2px divider the height is 360 + 2×2 = 364.
        ListAdapter listAdapter = lv.getAdapter();
        if (null == listAdapter) {
            return;
        }
        int totalHeight = 0;
        for (int i = 0; i < listAdapter.getCount(); i++) {
            View listItem = listAdapter.getView(i, null, lv);
            // Measuring with 0 for both specs means UNSPECIFIED, so each row reports its natural
            // height regardless of the list's current size.
            listItem.measure(0, 0);
            totalHeight += listItem.getMeasuredHeight();
        }
        ViewGroup.LayoutParams params = lv.getLayoutParams();
        params.height = totalHeight + (lv.getDividerHeight() * (listAdapter.getCount() - 1));

        lv.setLayoutParams(params);
    }
}
