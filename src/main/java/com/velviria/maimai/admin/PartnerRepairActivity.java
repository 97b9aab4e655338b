/*
 * Lists the repair services of one status for staff. From the list, staff can open details, accept
 * or reject requests, call the user, view ratings and start collecting payment. The status comes
 * from the Intent's flags, not from an extra, and is used for the title, the adapter and the list
 * query. The list reloads on every resume and again after each accepted or rejected request,
 * always clearing and refilling the repairs list the adapter holds. Accept and reject go through a
 * confirmation dialog and then a JSON PUT to the process endpoint.
 */
package com.velviria.maimai.admin;

import android.content.Intent;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.king.base.util.StringUtils;
import com.king.base.util.SystemUtils;
import com.velviria.maimai.R;
import com.velviria.maimai.activity.RepairEvaluateActivity;
import com.velviria.maimai.adapter.RepairAdapter;
import com.velviria.maimai.base.PureActivity;
import com.velviria.maimai.http.ApiEndpoints;
import com.velviria.maimai.http.JsonResultCallback;
import com.velviria.maimai.http.ResultData;
import com.velviria.maimai.model.RepairModel;
import com.zhy.http.okhttp.OkHttpUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @描述:维修工单列表，状态由 MainPartnerActivity 以 Intent flags 传入（1、2、3、6）
 */
public class PartnerRepairActivity extends PureActivity {
    private ImageView backIv;
    private TextView titleTv;
    private ListView listView;
    private List<RepairModel> repairs;
    private RepairAdapter repairAdapter;
    /**
     * Holds the raw Intent flags. The code here only recognises 1, 2, 3 and 6 and leaves the title
     * untouched for any other value.
     */
    private int serviceStatus;

    @Override
    public int getLayoutId() {
        return R.layout.activity_partner_repair;
    }

    @Override
    public void initViews() {
        backIv = findView(R.id.back_iv);
        titleTv = findView(R.id.partner_repair_title_tv);
        listView = findView(R.id.listview);
        listView.setEmptyView(findView(R.id.empty_view));
    }

    @Override
    public void initData() {
        // The whole flag word is taken as the status, so the starting Intent must carry exactly
        // the status value and no other flags.
        serviceStatus = getIntent().getFlags();
        if (serviceStatus == 1) titleTv.setText("维修申请");
        else if (serviceStatus == 2) titleTv.setText("进行中");
        else if (serviceStatus == 3) titleTv.setText("已完成");
        else if (serviceStatus == 6) titleTv.setText("已评价");
        repairs = new ArrayList<>();
        // The adapter receives the same status value; the listener it calls is attached in
        // initListeners.
        repairAdapter = new RepairAdapter(context, repairs, serviceStatus);
        listView.setAdapter(repairAdapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, including the first, so coming back from a detail, rating or
        // payment screen fetches the list for this status again.
        loadRepairList();
    }

    @Override
    public void initListeners() {
        backIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(PartnerRepairActivity.this, PartnerRepairDetailActivity.class);
                // The position indexes repairs directly, since the adapter is built on that same
                // list.
                intent.putExtra("service_id", repairs.get(position).getId());
                startActivity(intent);
            }
        });
        repairAdapter.setListener(new RepairAdapter.OnRepairActionListener() {
            @Override
            public void onRejectRepair(final int id) {
                // Rejecting needs confirmation; choosing the negative button does nothing and
                // sends no request.
                new MaterialDialog.Builder(context)
                        .title("确认拒绝此工单？")
                        .content("拒绝此工单，将导致用户的维修被取消。")
                        .negativeText("取消")
                        .positiveText("拒绝申请")
                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                // Reject and accept share processRepairAction and differ only in
                                // the action string.
                                processRepairAction(id, "reject");
                            }
                        }).show();
            }

            @Override
            public void onAcceptRepair(final int id) {
                new MaterialDialog.Builder(context)
                        .title("确认接受此工单？")
                        .content("接受此工单，你需要前往用户的位置，处理好相关故障。")
                        .negativeText("取消")
                        .positiveText("接受申请")
                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                processRepairAction(id, "accept");
                            }
                        }).show();
            }

            @Override
            public void onContactUser(String phone) {
                // The phone number comes from the adapter's callback and is passed to
                // SystemUtils.call unchanged.
                SystemUtils.call(context, phone);
            }

            @Override
            public void onEvaluateRepair(int id) {
                Intent intent = new Intent(PartnerRepairActivity.this, RepairEvaluateActivity.class);
                // With "staff" set to true, RepairEvaluateActivity loads through the staff
                // endpoint and keeps the rating read-only.
                intent.putExtra("staff", true);
                intent.putExtra("service_id", id);
                startActivity(intent);
            }

            @Override
            public void onReceiptRepair(RepairModel repairModel) {
                Intent intent;
                // A non-zero service_order_id opens the detail screen. A value of 0 opens
                // FillRepairActivity instead, which also receives the repair's user_id.
                if (repairModel.getService_order_id() != 0) {
                    // 已有收款订单：详情页可打开该订单
                    intent = new Intent(PartnerRepairActivity.this, PartnerRepairDetailActivity.class);
                } else {
                    intent = new Intent(PartnerRepairActivity.this, FillRepairActivity.class);
                    intent.putExtra("user_id", repairModel.getUser_id());
                }
                // Both target screens receive the service id under the same "service_id" key.
                intent.putExtra("service_id", repairModel.getId());
                startActivity(intent);
            }
        });
    }

    /**
     * 加载维修工单列表
     */
    private void loadRepairList() {
        OkHttpUtils.get()
                .url(ApiEndpoints.STAFF_SERVICE_LIST_URL)
                .addParams("service_status", "" + serviceStatus)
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
                                // The array is read before the list is cleared. A response without
                                // "service_list" therefore throws first, and the rows already
                                // shown stay.
                                JSONArray array = new JSONObject(content).getJSONArray("service_list");
                                repairs.clear();
                                // Each element is parsed on its own, and rows keep the server's
                                // order.
                                for (int i = 0; i < array.length(); i++) {
                                    repairs.add(gson.fromJson(array.getString(i), RepairModel.class));
                                }
                                repairAdapter.notifyDataSetChanged();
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
     * 接受或拒绝维修工单
     */
    private void processRepairAction(int serviceId, final String action) {
        final Gson gson = new GsonBuilder().create();
        Map<String, Object> params = new HashMap<>();
        params.put("service_id", serviceId);
        params.put("action", action);
        // A PUT with an explicit JSON body that carries "service_id" and the action string, for
        // example service_id 12 with action "accept".
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), gson.toJson(params));
        OkHttpUtils.put()
                .url(ApiEndpoints.STAFF_SERVICE_PROCESS_URL)
                .requestBody(body)
                .tag(this)
                .build()
                .execute(new JsonResultCallback() {
                    @Override
                    public void onResponse(Object response, int id) {
                        ResultData result = gson.fromJson((String) response, ResultData.class);
                        if (result.getStatus() == 200) {
                            // The toast is chosen from the action string; any value other than
                            // "reject" gets the accept message.
                            if (StringUtils.equals(action, "reject")) showToast("您已拒绝用户申请!");
                            else showToast("已接受用户申请，请立即前往!");
                            // The list is fetched again after success, so the rows show the
                            // server's new state for this status filter.
                            loadRepairList();
                        } else {
                            // A failure leaves the list as it was and shows the server's message.
                            showToast(result.getMessage());
                        }
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        e.printStackTrace();
                        showToast("请求失败！");
                    }
                });
    }
}
