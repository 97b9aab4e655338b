/*
 * Shows one repair request, identified by the "service_id" extra, and offers the actions its
 * status allows. Each onResume fetches the request from SERVICE_URL; handleBody parses the nested
 * service, optional staff and optional unified_order objects into fields, and showOrderStatus
 * redraws the labels and chooses which of the cancel, pay and evaluate buttons to show. Cancelling
 * sends a DELETE with a JSON body and reloads on success, so the screen is redrawn from the
 * server's new status. The address and call listeners read the fields filled by a load and return
 * early while those are still null.
 */
package com.velviria.maimai.activity;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.king.base.util.StringUtils;
import com.king.base.util.SystemUtils;
import com.velviria.maimai.R;
import com.velviria.maimai.base.PureActivity;
import com.velviria.maimai.http.ApiEndpoints;
import com.velviria.maimai.http.ResultData;
import com.velviria.maimai.http.JsonResultCallback;
import com.velviria.maimai.model.RepairModel;
import com.velviria.maimai.model.StaffModel;
import com.velviria.maimai.model.UnifiedOrder;
import com.zhy.http.okhttp.OkHttpUtils;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

public class RepairDetailActivity extends PureActivity {

    private ImageView backImage;

    private TextView cancelRepairTv;

    private TextView payRepairTv;

    private TextView evaluateRepairTv;

    /**
     * Taken from the "service_id" extra (0 when absent) and used for loading, cancelling and the
     * evaluate screen.
     */
    private int serviceId;

    private TextView repairStatusTv;

    private TextView repairNameTv;

    private TextView repairDescriptionTv;

    private TextView repairSerialTv;

    private TextView repairCreateTimeTv;

    private TextView repairTypeTv;

    private TextView repairAppointmentTimeTv;

    private TextView repairFaultTypeTv;

    private TextView repairPhoneTv;

    private TextView repairAddressTv;

    private RelativeLayout repairAddressLayout;

    /**
     * Hidden until a load returns staff, since its click dials the staff phone.
     */
    private ImageView repairCallPhoneImage;

    /**
     * Null until the first successful load; the address click checks for this.
     */
    private RepairModel repairModel;

    /**
     * Set only when a response carries a non-null "staff" object, as is unifiedOrder for
     * "unified_order".
     */
    private StaffModel staffModel;

    private UnifiedOrder unifiedOrder;

    private TextView amountRepairTv;

    @Override
    public int getLayoutId() {
        return R.layout.activity_repair_detail;
    }

    @Override
    public void initViews() {
        backImage = (ImageView) findView(R.id.back_iv);
        cancelRepairTv = (TextView) findView(R.id.cancel_repair_tv);
        payRepairTv = (TextView) findView(R.id.pay_repair_tv);
        evaluateRepairTv = (TextView) findView(R.id.evaluate_repair_tv);
        repairStatusTv = (TextView) findView(R.id.repair_status_tv);
        repairNameTv = (TextView) findView(R.id.repair_name_tv);
        repairDescriptionTv = (TextView) findView(R.id.repair_description_tv);
        repairSerialTv = (TextView) findView(R.id.repair_serial_tv);
        repairCreateTimeTv = (TextView) findView(R.id.repair_create_time_tv);
        repairTypeTv = (TextView) findView(R.id.repair_type_tv);
        repairAppointmentTimeTv = (TextView) findView(R.id.repair_appointment_time_tv);
        repairFaultTypeTv = (TextView) findView(R.id.repair_fault_type_tv);
        repairPhoneTv = (TextView) findView(R.id.repair_phone_tv);
        repairAddressTv = (TextView) findView(R.id.repair_address_tv);
        repairAddressLayout = (RelativeLayout) findView(R.id.repair_address_rl);
        repairCallPhoneImage = (ImageView) findView(R.id.repair_call_phone_iv);
        amountRepairTv = (TextView) findView(R.id.amount_repair_tv);
        // The call icon and all action buttons start hidden; showOrderStatus reveals the ones that
        // apply once data arrives.
        repairCallPhoneImage.setVisibility(View.INVISIBLE);
        hideActionButtons();
    }

    @Override
    public void initData() {
        // getIntExtra returns 0 when the extra is missing, and that 0 is then sent to the server
        // as the id.
        serviceId = getIntent().getIntExtra("service_id", 0);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads on every resume, so coming back from the evaluate or order screen shows the
        // current status.
        loadServiceDetail(serviceId);
    }

    @Override
    public void initListeners() {
        backImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        cancelRepairTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancelService(serviceId);
            }
        });
        payRepairTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Acts only when StringUtils.isNotBlank(unifiedOrder) holds. This screen closes after the order
                // screen opens.
                if (StringUtils.isNotBlank(unifiedOrder)) {
                    Intent intent = new Intent(RepairDetailActivity.this, OrderActivity.class);
                    intent.putExtra("order_id", unifiedOrder.getUnified_order_no());
                    startActivity(intent);
                    finish();
                }
            }
        });
        evaluateRepairTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the evaluate screen with "staff" false and this request's id.
                Intent intent = new Intent(RepairDetailActivity.this, RepairEvaluateActivity.class);
                intent.putExtra("staff", false);
                intent.putExtra("service_id", serviceId);
                startActivity(intent);
            }
        });
        repairAddressLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // details not loaded yet
                if (repairModel == null) {
                    return;
                }
                // Passes the request's coordinates and a fixed title to the map screen.
                Intent intent = new Intent(RepairDetailActivity.this, PositionActivity.class);
                intent.putExtra("lat", repairModel.getLat());
                intent.putExtra("lng", repairModel.getLng());
                intent.putExtra("title", "维修地点");
                startActivity(intent);
            }
        });
        repairCallPhoneImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (staffModel == null) {
                    return;
                }
                SystemUtils.call(context, staffModel.getPhone());
            }
        });
    }

    /**
     * Called before each redraw so that only the button for the current status stays visible.
     */
    private void hideActionButtons() {
        cancelRepairTv.setVisibility(View.GONE);
        payRepairTv.setVisibility(View.GONE);
        evaluateRepairTv.setVisibility(View.GONE);
    }

    /**
     * Status 1 (waiting) offers cancel; 2 (accepted) shows pay, enabled only with an order; 3
     * (done) shows evaluate, labelled "view evaluation" when both speed and attitude stars are
     * above 0; 4 (rejected) and 5 (cancelled) show no button. Any other value leaves the previous
     * status text in place.
     */
    private void showOrderStatus(RepairModel repairModel, StaffModel staffModel, UnifiedOrder unifiedOrder) {
        hideActionButtons();
        int serviceStatus = repairModel.getService_status();
        if (serviceStatus == 1) {
            repairStatusTv.setText("工单等待受理");
            cancelRepairTv.setVisibility(View.VISIBLE);
        } else if (serviceStatus == 2) {
            repairStatusTv.setText("工单已受理");
            payRepairTv.setVisibility(View.VISIBLE);
            if (StringUtils.isNotBlank(unifiedOrder)) {
                payRepairTv.setEnabled(true);
                payRepairTv.setText("立即付款");
            } else {
                payRepairTv.setEnabled(false);
                payRepairTv.setText("暂未付款");
            }
        } else if (serviceStatus == 3) {
            repairStatusTv.setText("工单维修完成");
            evaluateRepairTv.setVisibility(View.VISIBLE);
            if (repairModel.getSpeed_stars() > 0 && repairModel.getAttitude_stars() > 0) {
                evaluateRepairTv.setText("查看评价");
            } else {
                evaluateRepairTv.setText("立即评价");
            }
        } else if (serviceStatus == 4) {
            repairStatusTv.setText("工单已拒绝");
        } else if (serviceStatus == 5) {
            repairStatusTv.setText("工单已取消");
        }
        repairDescriptionTv.setText(repairModel.getDescription());
        // Pads the id to eight digits: id 123 shows as "00000123".
        repairSerialTv.setText(String.format("%08d", repairModel.getId()));
        repairCreateTimeTv.setText(repairModel.getCreated());
        repairFaultTypeTv.setText(repairModel.getSubject());
        repairPhoneTv.setText(repairModel.getPhone());
        repairAddressTv.setText(repairModel.getFormatted_address());
        repairAppointmentTimeTv.setText(repairModel.getReserved_time());
        // Type 1 is immediate rescue, 2 a booked repair; other values show as unknown.
        if (repairModel.getService_type() == 1) {
            repairTypeTv.setText("立即救援");
        } else if (repairModel.getService_type() == 2) {
            repairTypeTv.setText("预约维修");
        } else {
            repairTypeTv.setText("未知");
        }
        // With staff present the name is shown and the call icon made visible; otherwise a
        // waiting-for-staff note replaces the name.
        if (StringUtils.isNotBlank(staffModel)) {
            repairCallPhoneImage.setVisibility(View.VISIBLE);
            repairNameTv.setText(staffModel.getName());
        } else {
            repairCallPhoneImage.setVisibility(View.INVISIBLE);
            repairNameTv.setText("等待维修人员接单");
        }
        // Shows the fee when StringUtils.isNotBlank(unifiedOrder) holds, a free-repair note when status is 3, and
        // otherwise a notice that the request will close automatically.
        if (StringUtils.isNotBlank(unifiedOrder)) {
            amountRepairTv.setText("维修费用：¥" + unifiedOrder.getAmount());
            amountRepairTv.setTextColor(context.getResources().getColor(R.color.colorBlue));
        } else if (serviceStatus == 3) {
            amountRepairTv.setText("本次维修免费");
            amountRepairTv.setTextColor(context.getResources().getColor(R.color.orangered));
        } else {
            amountRepairTv.setText("超时未受理，将自动关闭");
            amountRepairTv.setTextColor(context.getResources().getColor(R.color.colorDark));
        }
    }

    private void loadServiceDetail(int id) {
        // Tagged with this activity, so the request can be found by that tag; each response is
        // parsed in handleBody.
        OkHttpUtils.get().url(ApiEndpoints.SERVICE_URL).addParams("service_id", id + "")
                .tag(this).build().execute(new JsonResultCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                e.printStackTrace();
                showToast("请求失败！");
            }

            @Override
            public void onResponse(Object response, int id) {
                handleBody((String) response, id);
            }

            public void handleBody(String response, int id) {
                Gson gson = new GsonBuilder().create();
                // The body is read twice: first as ResultData for the status and message, then as
                // a JSONObject to reach the nested objects.
                ResultData resultData = gson.fromJson(response, ResultData.class);
                if (resultData.getStatus() == 200) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        // getString gives the nested object as JSON text for Gson; a missing
                        // "service" key throws JSONException, which is caught and leaves the
                        // screen unchanged.
                        repairModel = gson.fromJson(jsonObject.getString("service"), RepairModel.class);
                        // isNull is true both for a missing key and for a JSON null, so either
                        // case skips the staff object.
                        if (!jsonObject.isNull("staff")) {
                            staffModel = gson.fromJson(jsonObject.getString("staff"), StaffModel.class);
                        }
                        if (!jsonObject.isNull("unified_order")) {
                            unifiedOrder = gson.fromJson(jsonObject.getString("unified_order"),
                                    UnifiedOrder.class);
                        }
                        showOrderStatus(repairModel, staffModel, unifiedOrder);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    // Any status other than 200 shows the server's message and keeps the current
                    // display.
                    showToast(resultData.getMessage());
                }
            }

        });
    }

    /**
     * Sends {"service_id": n} as a JSON DELETE body; id 12 gives {"service_id":12}.
     */
    private void cancelService(int serviceId) {
        // Final so the callback's handleBody can reuse the same Gson.
        final Gson gson = new GsonBuilder().create();
        Map<String, Integer> params = new HashMap<String, Integer>();
        params.put("service_id", serviceId);
        String json = gson.toJson(params);
        MediaType mediaType = MediaType.parse("application/json; charset=utf-8");
        RequestBody requestBody = RequestBody.create(mediaType, json);
        OkHttpUtils
                .delete()
                .url(ApiEndpoints.SERVICE_URL)
                .requestBody(requestBody)
                .tag(this).build().execute(new JsonResultCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                e.printStackTrace();
                showToast("请求失败！");
            }

            @Override
            public void onResponse(Object response, int id) {
                handleBody((String) response, id);
            }

            public void handleBody(String response, int id) {
                ResultData resultData = gson.fromJson(response, ResultData.class);
                if (resultData.getStatus() == 200) {
                    showToast("维修申请已取消!");
                    // Reloads after a successful cancel so the status text and buttons follow the
                    // server, for example status 5 with no buttons.
                    loadServiceDetail(serviceId);
                } else {
                    showToast(resultData.getMessage());
                }
            }

        });
    }

}
