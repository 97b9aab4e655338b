/*
 * Shows one unified order with its sub-orders and lets the user pay it while it is pending.
 * initData reads the order id, registers wxApi and calls loadOrder. On status 200, loadOrder
 * stores unifiedOrder, refills the sub-order list and calls showOrder, which reveals the pay
 * button only for status 0. That button opens showPayDialog, whose confirm calls requestPay with
 * the chosen channel. The server's signed payment then goes to wxApi for WeChat, or to
 * startAliPay, whose background thread reports back through messageHandler as message 20001.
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
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.velviria.maimai.R;
import com.velviria.maimai.adapter.SubOrderListAdapter;
import com.velviria.maimai.base.PureActivity;
import com.velviria.maimai.http.ApiEndpoints;
import com.velviria.maimai.http.JsonResultCallback;
import com.velviria.maimai.http.ResultData;
import com.velviria.maimai.model.SubOrder;
import com.velviria.maimai.model.UnifiedOrder;
import com.velviria.maimai.util.PayResult;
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One unified order (extra "order_id" = unified_order_no) with its sub-orders. A pending order
 * is paid through WeChat or Alipay the same way ExtendRentActivity pays a renewal.
 */
public class OrderActivity extends PureActivity {

    private ImageView backIv;
    private TextView orderNoTv;
    private TextView amountTv;
    private TextView descriptionTv;
    private TextView statusTv;
    private TextView payTv;
    private ListView subOrderListView;

    private SubOrderListAdapter subOrderAdapter;
    private List<SubOrder> subOrders;

    /**
     * Comes from the order_id extra; when it is null, an empty parameter is sent instead.
     */
    private String orderId;
    /**
     * Null until loadOrder succeeds; the pay click checks it, and the dialog's confirm reads its
     * unified_order_no.
     */
    private UnifiedOrder unifiedOrder;

    private IWXAPI wxApi;
    /**
     * Rebuilt for each WeChat payment from the server's payment object.
     */
    private PayReq payReq;

    /**
     * The no-argument Handler binds to the looper of the thread that creates the activity, which
     * is the main thread, so the Alipay thread can reach the UI through it. The lint suppression
     * covers the inner class keeping a reference to the activity.
     */
    @SuppressLint("HandlerLeak")
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // The Alipay result posted by startAliPay.
                case 20001: {
                    // msg.obj is the raw string returned by PayTask.pay, and PayResult extracts
                    // the result status from it.
                    PayResult payResult = new PayResult((String) msg.obj);
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        showToast("支付成功");
                        startAndFinish(PayResultActivity.class);
                    } else {
                        // Any status but 9000 only shows a toast and leaves the user on this
                        // screen; for example, 6001 shows 已取消支付, and an unlisted code such as 1234
                        // is appended to the generic failure text.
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
                default:
                    break;
            }
        }
    };

    @Override
    public int getLayoutId() {
        return R.layout.activity_order;
    }

    @Override
    public void initViews() {
        backIv = findView(R.id.back_iv);
        orderNoTv = findView(R.id.order_no_tv);
        amountTv = findView(R.id.order_amount_tv);
        descriptionTv = findView(R.id.order_description_tv);
        statusTv = findView(R.id.order_status_tv);
        payTv = findView(R.id.order_pay_tv);
        subOrderListView = findView(R.id.listview);
        // Shown only once the order is known to be pending.
        payTv.setVisibility(View.GONE);
    }

    @Override
    public void initData() {
        // The unified_order_no to load; loadOrder sends it as the order_id parameter.
        orderId = getIntent().getStringExtra("order_id");
        subOrders = new ArrayList<>();
        subOrderAdapter = new SubOrderListAdapter(context, subOrders);
        subOrderListView.setAdapter(subOrderAdapter);

        // wxApi is registered once here, before any payment request can be sent through it.
        wxApi = WXAPIFactory.createWXAPI(this, null);
        wxApi.registerApp("YOUR_WECHAT_APP_ID");

        loadOrder();
    }

    @Override
    public void initListeners() {
        backIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        payTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A click does nothing until the order has loaded; the amount shown in the dialog
                // comes from the loaded order.
                if (unifiedOrder != null) {
                    showPayDialog(unifiedOrder.getAmount());
                }
            }
        });
    }

    private void showOrder(UnifiedOrder order) {
        orderNoTv.setText(order.getUnified_order_no());
        amountTv.setText("¥" + order.getAmount());
        descriptionTv.setText(order.getDescription());
        // 0 is pending, 1 paid and 2 cancelled; any other value keeps whatever status text and
        // colour the view already had.
        int status = order.getOrder_status();
        if (status == 0) {
            statusTv.setText("待支付");
            statusTv.setTextColor(getResources().getColor(R.color.orange));
        } else if (status == 1) {
            statusTv.setText("已支付");
            statusTv.setTextColor(getResources().getColor(R.color.colorBlue));
        } else if (status == 2) {
            statusTv.setText("已取消");
            statusTv.setTextColor(getResources().getColor(R.color.colorDark));
        }
        // Only a pending order can be paid; a reload that finds the order paid hides the button
        // again.
        payTv.setVisibility(status == 0 ? View.VISIBLE : View.GONE);
    }

    private void loadOrder() {
        final Gson gson = new GsonBuilder().create();
        OkHttpUtils
                .get()
                .url(ApiEndpoints.ORDER_URL)
                .addParams("order_id", orderId == null ? "" : orderId)
                .tag(this)
                .build()
                .execute(new JsonResultCallback() {
                    @Override
                    public void onResponse(Object response, int id) {
                        handleBody((String) response, id);
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        e.printStackTrace();
                        showToast("请求失败！");
                    }

                    public void handleBody(String response, int id) {
                        ResultData resultData = gson.fromJson(response, ResultData.class);
                        if (resultData.getStatus() == 200) {
                            try {
                                // The body carries a unified_order object and a sub_order_list
                                // array; each is taken as JSON text and mapped by Gson.
                                JSONObject jsonObject = new JSONObject(response);
                                unifiedOrder = gson.fromJson(jsonObject.getString("unified_order"), UnifiedOrder.class);
                                subOrders.clear();
                                JSONArray array = jsonObject.getJSONArray("sub_order_list");
                                for (int i = 0; i < array.length(); i++) {
                                    subOrders.add(gson.fromJson(array.getString(i), SubOrder.class));
                                }
                                subOrderAdapter.notifyDataSetChanged();
                                // showOrder runs only after the sub-order list has parsed. If that
                                // array is missing, unifiedOrder is already set but the pay button
                                // stays hidden.
                                showOrder(unifiedOrder);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        } else {
                            showToast(resultData.getMessage());
                        }
                    }
                });
    }

    /**
     * Bottom-sheet payment chooser, as in ExtendRentActivity.
     */
    private void showPayDialog(final double amount) {
        final Dialog dialog = new Dialog(context, R.style.BottomDialog);
        View payDialogView = LayoutInflater.from(context).inflate(R.layout.dialog_choose_pay, null);
        dialog.setContentView(payDialogView);
        //调整dialog背景大小
        ViewGroup.LayoutParams layoutParams = payDialogView.getLayoutParams();
        layoutParams.width = getResources().getDisplayMetrics().widthPixels;
        payDialogView.setLayoutParams(layoutParams);

        dialog.getWindow().setGravity(Gravity.BOTTOM);
        dialog.setCanceledOnTouchOutside(true);
        dialog.getWindow().setWindowAnimations(R.style.BottomDialog_Animation);
        dialog.show();
        ImageView payClose = (ImageView) payDialogView.findViewById(R.id.choose_pay_close);
        TextView confirmPay = (TextView) payDialogView.findViewById(R.id.confirm_pay_tv);
        TextView payOrderPrice = (TextView) payDialogView.findViewById(R.id.pay_order_amount_tv);
        final RadioButton alipayButton = (RadioButton) payDialogView.findViewById(R.id.alipay_pay_rb);
        final RadioButton wechatpayButton = (RadioButton) payDialogView.findViewById(R.id.wechat_pay_rb);
        payOrderPrice.setText("¥" + amount);
        // WeChat is preselected, and the two click listeners below keep exactly one channel
        // checked.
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
                // The dialog closes before the request. The WeChat branch compares the installed
                // WeChat's reported API level with the threshold before asking the server for a
                // WeChat payment; any other choice goes to Alipay.
                dialog.dismiss();
                if (wechatpayButton.isChecked()) {
                    int isSupported = wxApi.getWXAppSupportAPI();
                    // minimum WeChat API level that supports payment
                    if (isSupported >= 570425345) {
                        requestPay(unifiedOrder.getUnified_order_no(), "wxpay");
                    } else {
                        showToast("未安装微信客户端");
                    }
                } else {
                    requestPay(unifiedOrder.getUnified_order_no(), "alipay");
                }
            }
        });
    }

    /**
     * Asks the server to sign the order's payment for the channel ("wxpay" or "alipay") and hands it
     * to the WeChat app or the Alipay SDK.
     */
    private void requestPay(String unified_order_no, final String channel) {
        final Gson gson = new GsonBuilder().create();
        Map<String, Object> map = new HashMap<>();
        // The body is {"unified_order_no": ..., "channel": "wxpay" or "alipay"}.
        map.put("unified_order_no", unified_order_no);
        map.put("channel", channel);
        String params = gson.toJson(map);
        OkHttpUtils
                .postString()
                .url(ApiEndpoints.PAY_URL)
                .mediaType(MediaType.parse("application/json; charset=utf-8"))
                .content(params)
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
                        ResultData rd = gson.fromJson(response, ResultData.class);
                        if (rd.getStatus() != 200) {
                            showToast(rd.getMessage());
                            return;
                        }
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            // The shape of payment depends on the channel: for Alipay it is a
                            // string passed unchanged to PayTask, and for WeChat it is an object
                            // whose fields fill PayReq.
                            if (!"wxpay".equals(channel)) {
                                startAliPay(jsonObject.getString("payment"));
                                return;
                            }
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
                            // sendReq only hands the request to the WeChat app; no WeChat outcome
                            // is handled in this activity.
                            wxApi.sendReq(payReq);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * PayTask.pay blocks until the Alipay flow ends, so it runs on a new thread. The raw result is
     * then handed to the main-thread handler as message 20001.
     */
    private void startAliPay(final String info) {
        Thread payThread = new Thread() {
            @Override
            public void run() {
                super.run();
                PayTask alipay = new PayTask(OrderActivity.this);
                String result = alipay.pay(info, true);
                Message msg = new Message();
                // 20001 must match the case in messageHandler, and obj carries the result string
                // it expects.
                msg.what = 20001;
                msg.obj = result;
                messageHandler.sendMessage(msg);
            }
        };
        payThread.start();
    }
}
