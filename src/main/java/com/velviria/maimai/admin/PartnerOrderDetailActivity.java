/*
 * Shows one unified order, picked by the "order_id" extra, for a partner: its number, amount,
 * status and description, the ordering user, and its sub-orders. loadOrderDetail runs on every
 * resume. It refills the shared subOrders list in place for the adapter and stores the order in
 * unifiedOrder, which the QR code button later passes on. The status code picks which single
 * action button appears: QR code for status 0, receipt result for 1, and none otherwise.
 */
package com.velviria.maimai.admin;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.velviria.maimai.R;
import com.velviria.maimai.adapter.SubOrderListAdapter;
import com.velviria.maimai.base.PureActivity;
import com.velviria.maimai.db.User;
import com.velviria.maimai.http.ApiEndpoints;
import com.velviria.maimai.http.JsonResultCallback;
import com.velviria.maimai.http.ResultData;
import com.velviria.maimai.model.SubOrder;
import com.velviria.maimai.model.UnifiedOrder;
import com.zhy.http.okhttp.OkHttpUtils;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @描述:订单详情（代理商）
 */
public class PartnerOrderDetailActivity extends PureActivity {
    private ImageView backIv;
    private TextView orderNoTv;
    private TextView orderAmountTv;
    private TextView orderStatusTv;
    private TextView orderDescriptionTv;
    private TextView userNameTv;
    private TextView userPhoneTv;
    private ListView listView;
    private Button qrcodeBtn;
    private Button receiptResultBtn;

    private List<SubOrder> subOrders;
    private SubOrderListAdapter subOrderAdapter;
    /**
     * Set by each successful load and null before the first response. Until then the QR button is
     * still hidden, so it cannot pass a null order.
     */
    private UnifiedOrder unifiedOrder;
    /**
     * Read from the "order_id" extra and sent unchanged as the query parameter of every load.
     */
    private String orderId;

    @Override
    public int getLayoutId() {
        return R.layout.activity_partner_order_detail;
    }

    @Override
    public void initViews() {
        backIv = findView(R.id.back_iv);
        orderNoTv = findView(R.id.order_no_tv);
        orderAmountTv = findView(R.id.order_amount_tv);
        orderStatusTv = findView(R.id.order_status_tv);
        orderDescriptionTv = findView(R.id.order_description_tv);
        userNameTv = findView(R.id.order_user_name_tv);
        userPhoneTv = findView(R.id.order_user_phone_tv);
        listView = findView(R.id.listview);
        qrcodeBtn = findView(R.id.order_qrcode_btn);
        receiptResultBtn = findView(R.id.receipt_result_btn);
        // Both buttons start hidden until the order's status is known.
        qrcodeBtn.setVisibility(View.GONE);
        receiptResultBtn.setVisibility(View.GONE);
    }

    @Override
    public void initData() {
        orderId = getIntent().getStringExtra("order_id");
        subOrders = new ArrayList<>();
        // The adapter keeps this list instance, so loads must clear and refill it rather than
        // assign a new list.
        subOrderAdapter = new SubOrderListAdapter(context, subOrders);
        listView.setAdapter(subOrderAdapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, including the first, so the detail is fetched again each time the
        // user comes back to this screen.
        loadOrderDetail();
    }

    @Override
    public void initListeners() {
        backIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        qrcodeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(PartnerOrderDetailActivity.this, OrderQrcodeActivity.class);
                // Passes the whole order object from the last load as the "order" extra.
                intent.putExtra("order", unifiedOrder);
                startActivity(intent);
            }
        });
        receiptResultBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity2(ReceiptResultActivity.class);
            }
        });
    }

    /**
     * 加载订单详情
     */
    private void loadOrderDetail() {
        OkHttpUtils.get()
                .url(ApiEndpoints.AGENT_ORDER_URL)
                .addParams("order_id", orderId)
                .tag(this)
                .build()
                .execute(new JsonResultCallback() {
                    @Override
                    public void onResponse(Object response, int id) {
                        parseResponse((String) response);
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        e.printStackTrace();
                        showToast("请求失败！");
                    }

                    public void parseResponse(String content) {
                        Gson gson = new GsonBuilder().create();
                        ResultData result = gson.fromJson(content, ResultData.class);
                        if (result.getStatus() == 200) {
                            try {
                                JSONObject json = new JSONObject(content);
                                // The order is stored before the sub-orders are parsed, so a
                                // failure further down still leaves unifiedOrder updated.
                                unifiedOrder = gson.fromJson(json.getString("unified_order"), UnifiedOrder.class);
                                // The list is cleared, then refilled in place. For example, a
                                // reload that returns two sub-orders replaces the previous rows
                                // with exactly those two.
                                subOrders.clear();
                                JSONArray array = json.getJSONArray("sub_order_list");
                                for (int i = 0; i < array.length(); i++) {
                                    subOrders.add(gson.fromJson(array.getString(i), SubOrder.class));
                                }
                                subOrderAdapter.notifyDataSetChanged();
                                // If "user" is absent, the JSONException skips showOrderDetail and
                                // leaves the previous texts and button states as they were.
                                User user = gson.fromJson(json.getString("user"), User.class);
                                showOrderDetail(unifiedOrder, user);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        } else {
                            showToast(result.getMessage());
                        }
                    }
                });
    }

    /**
     * 显示订单详情
     */
    private void showOrderDetail(UnifiedOrder order, User user) {
        orderNoTv.setText(order.getUnified_order_no());
        // The amount is joined after the ¥ sign as is, with no formatting of decimals.
        orderAmountTv.setText("¥" + order.getAmount());
        orderDescriptionTv.setText(order.getDescription());
        // Both buttons are hidden again first. A status change between reloads, say from 0 to 1,
        // therefore cannot leave the QR button showing next to the receipt button.
        qrcodeBtn.setVisibility(View.GONE);
        receiptResultBtn.setVisibility(View.GONE);
        // Status 0 (unpaid) shows the QR button, 1 (paid) shows the receipt result button, and 2
        // (cancelled) shows neither. Any other value leaves the status text unchanged and both
        // buttons hidden.
        if (order.getOrder_status() == 0) {
            orderStatusTv.setText("待支付");
            orderStatusTv.setTextColor(getResources().getColor(R.color.orange));
            qrcodeBtn.setVisibility(View.VISIBLE);
        } else if (order.getOrder_status() == 1) {
            orderStatusTv.setText("已支付");
            orderStatusTv.setTextColor(getResources().getColor(R.color.colorBlue));
            receiptResultBtn.setVisibility(View.VISIBLE);
        } else if (order.getOrder_status() == 2) {
            orderStatusTv.setText("已取消");
            orderStatusTv.setTextColor(getResources().getColor(R.color.colorDark));
        }
        userNameTv.setText(user.getReal_name());
        userPhoneTv.setText(user.getPhone());
    }
}
