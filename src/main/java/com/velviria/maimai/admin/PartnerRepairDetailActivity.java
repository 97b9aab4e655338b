/*
 * Shows one repair work order to a partner and lets them act on it according to its status. The
 * service id is read from the launching intent, and every onResume fetches the record from the
 * staff service endpoint, parses the service, user and optional unified order, and renders them
 * through showRepairDetail. Accept and reject each pass through a confirmation dialog to
 * processRepairAction, which PUTs the action and, on success, fetches the record again so the
 * buttons follow the new status. The other buttons open the order, charge form, evaluation, map
 * and dialer screens using the loaded record and order.
 */
package com.velviria.maimai.admin;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.bumptech.glide.Glide;
import com.king.base.util.StringUtils;
import com.king.base.util.SystemUtils;
import com.velviria.maimai.R;
import com.velviria.maimai.activity.PositionActivity;
import com.velviria.maimai.activity.RepairEvaluateActivity;
import com.velviria.maimai.base.PureActivity;
import com.velviria.maimai.db.User;
import com.velviria.maimai.http.ApiEndpoints;
import com.velviria.maimai.http.JsonResultCallback;
import com.velviria.maimai.http.ResultData;
import com.velviria.maimai.model.RepairModel;
import com.velviria.maimai.model.UnifiedOrder;
import com.zhy.http.okhttp.OkHttpUtils;

import jp.wasabeef.glide.transformations.CropCircleTransformation;

import java.util.HashMap;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @描述:维修详情
 */
public class PartnerRepairDetailActivity extends PureActivity {
    private ImageView backIv;
    private TextView acceptRepairTv;
    private TextView receiptRepairTv;
    private TextView evaluateRepairTv;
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
    private RelativeLayout repairAddressRl;
    private ImageView repairCallPhoneIv;
    private ImageView repairUserPortraitIv;
    private TextView amountRepairTv;
    private TextView rejectRepairTv;

    /**
     * Last loaded work order; null until the first successful load, which is why the address click
     * checks it before reading coordinates.
     */
    private RepairModel repairModel;
    /**
     * Payment order linked to the work order; assigned only when a response carries a non-null
     * unified_order, and whether it is present switches both the collect button's label and target
     * and the amount line.
     */
    private UnifiedOrder unifiedOrder;
    /**
     * Work order id from the service_id extra, 0 when the extra is absent; used for every request
     * and passed on to the follow-up screens.
     */
    private int serviceId;

    @Override
    public int getLayoutId() {
        return R.layout.activity_partner_repair_detail;
    }

    @Override
    public void initViews() {
        backIv = (ImageView) findView(R.id.back_iv);
        acceptRepairTv = (TextView) findView(R.id.accept_repair_tv);
        receiptRepairTv = (TextView) findView(R.id.receipt_repair_tv);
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
        repairAddressRl = (RelativeLayout) findView(R.id.repair_address_rl);
        repairCallPhoneIv = (ImageView) findView(R.id.repair_call_phone_iv);
        repairUserPortraitIv = (ImageView) findView(R.id.repair_user_portrait_iv);
        amountRepairTv = (TextView) findView(R.id.amount_repair_tv);
        rejectRepairTv = (TextView) findView(R.id.reject_repair_tv);

        // The call icon stays invisible until showRepairDetail has a loaded record, because its
        // click reads the phone number from repairModel.
        repairCallPhoneIv.setVisibility(View.INVISIBLE);
        //隐藏所有操作按钮
        hideActionButtons();
    }

    @Override
    public void initData() {
        //维修工单ID
        serviceId = getIntent().getIntExtra("service_id", 0);
    }

    @Override
    protected void onResume() {
        // Reloading on every resume rather than once means the screen refreshes after returning
        // from the charge, order or evaluation screens.
        super.onResume();
        //加载维修详情
        loadRepairDetail(serviceId);
    }

    @Override
    public void initListeners() {
        backIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        rejectRepairTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The reject request is sent only from the dialog's positive button; the negative
                // button or dismissing the dialog sends nothing.
                new MaterialDialog.Builder(context)
                        .title("确认拒绝此工单？")
                        .content("拒绝此工单，将导致用户的维修被取消。")
                        .negativeText("取消")
                        .positiveText("拒绝申请")
                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                //拒绝维修业务
                                processRepairAction(serviceId, "reject");
                            }
                        }).show();
            }
        });
        acceptRepairTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new MaterialDialog.Builder(context)
                        .title("确认接受此工单？")
                        .content("接受此工单，你需要前往用户的位置，处理好相关故障。")
                        .negativeText("取消")
                        .positiveText("接受申请")
                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                //接受维修任务
                                processRepairAction(serviceId, "accept");
                            }
                        }).show();
            }
        });
        receiptRepairTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With a payment order present, the button opens that order by its unified order
                // number; without one it opens the charge form with the service and user ids. The
                // button only becomes visible after a render, so repairModel is loaded by then.
                if (StringUtils.isNotBlank(unifiedOrder)) {
                    Intent intent = new Intent(PartnerRepairDetailActivity.this, PartnerOrderDetailActivity.class);
                    intent.putExtra("order_id", unifiedOrder.getUnified_order_no());
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(PartnerRepairDetailActivity.this, FillRepairActivity.class);
                    intent.putExtra("service_id", serviceId);
                    intent.putExtra("user_id", repairModel.getUser_id());
                    startActivity(intent);
                }
            }
        });
        evaluateRepairTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(PartnerRepairDetailActivity.this, RepairEvaluateActivity.class);
                intent.putExtra("staff", true);
                intent.putExtra("service_id", serviceId);
                startActivity(intent);
            }
        });
        repairAddressRl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // details not loaded yet
                if (repairModel == null) {
                    return;
                }
                // The map screen receives the stored coordinates and a fixed title meaning repair
                // location.
                Intent intent = new Intent(PartnerRepairDetailActivity.this, PositionActivity.class);
                intent.putExtra("lat", repairModel.getLat());
                intent.putExtra("lng", repairModel.getLng());
                intent.putExtra("title", "维修地点");
                startActivity(intent);
            }
        });
        repairCallPhoneIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SystemUtils.call(context, repairModel.getPhone());
            }
        });
    }

    /**
     * 隐藏所有操作按钮
     */
    private void hideActionButtons() {
        acceptRepairTv.setVisibility(View.GONE);
        receiptRepairTv.setVisibility(View.GONE);
        evaluateRepairTv.setVisibility(View.GONE);
        rejectRepairTv.setVisibility(View.GONE);
    }

    /**
     * 显示维修详情
     */
    private void showRepairDetail(RepairModel repairModel, User user, UnifiedOrder order) {
        // Hiding everything first means a reload after a status change never leaves a button from
        // the previous status visible; each branch below then shows only its own buttons.
        hideActionButtons();

        // Status codes: 1 waiting (accept and reject shown), 2 accepted (collect payment shown), 3
        // repair finished (evaluation shown), 4 rejected and 5 cancelled (no buttons). Any other
        // value shows no buttons and leaves the status text as it was.
        if (repairModel.getService_status() == 1) {
            repairStatusTv.setText("工单等待受理");
            acceptRepairTv.setVisibility(View.VISIBLE);
            rejectRepairTv.setVisibility(View.VISIBLE);
        } else if (repairModel.getService_status() == 2) {
            repairStatusTv.setText("工单已受理");
            receiptRepairTv.setVisibility(View.VISIBLE);
            if (StringUtils.isNotBlank(order)) {
                receiptRepairTv.setText("收款订单");
            } else {
                receiptRepairTv.setText("去收款");
            }
        } else if (repairModel.getService_status() == 3) {
            repairStatusTv.setText("工单维修完成");
            evaluateRepairTv.setVisibility(View.VISIBLE);
            // The evaluation button is disabled only when both speed and attitude stars are 0 or
            // less. For example, speed 0 and attitude 4 shows it as rated and clickable.
            if (repairModel.getSpeed_stars() <= 0 && repairModel.getAttitude_stars() <= 0) {
                evaluateRepairTv.setText("暂未评价");
                evaluateRepairTv.setEnabled(false);
            } else {
                evaluateRepairTv.setText("已评价");
                evaluateRepairTv.setEnabled(true);
            }
        } else if (repairModel.getService_status() == 4) {
            repairStatusTv.setText("工单已拒绝");
        } else if (repairModel.getService_status() == 5) {
            repairStatusTv.setText("工单已取消");
        }
        repairDescriptionTv.setText(repairModel.getDescription());
        // Zero-pads the id to eight digits, so 42 becomes 00000042; an id longer than eight digits
        // prints in full.
        repairSerialTv.setText(String.format("%08d", repairModel.getId()));
        repairCreateTimeTv.setText(repairModel.getCreated());
        repairFaultTypeTv.setText(repairModel.getSubject());
        repairPhoneTv.setText(repairModel.getPhone());
        repairAddressTv.setText(repairModel.getFormatted_address());
        repairAppointmentTimeTv.setText(repairModel.getReserved_time());
        // Service type 1 is immediate rescue, 2 is an appointment repair, and any other value is
        // shown as unknown.
        if (repairModel.getService_type() == 1) {
            repairTypeTv.setText("立即救援");
        } else if (repairModel.getService_type() == 2) {
            repairTypeTv.setText("预约维修");
        } else {
            repairTypeTv.setText("未知");
        }
        // With an order, the fee is shown in blue. Without one, a finished repair (status 3) is
        // labelled free, and every other status shows the notice that unaccepted orders close
        // automatically.
        if (StringUtils.isNotBlank(order)) {
            amountRepairTv.setText("维修费用：¥" + order.getAmount());
            amountRepairTv.setTextColor(context.getResources().getColor(R.color.colorBlue));
        } else {
            if (repairModel.getService_status() == 3) {
                amountRepairTv.setText("本次维修免费");
                amountRepairTv.setTextColor(context.getResources().getColor(R.color.orangered));
            } else {
                amountRepairTv.setText("超时未受理，将自动关闭");
                amountRepairTv.setTextColor(context.getResources().getColor(R.color.colorDark));
            }
        }
        //设置数据
        repairNameTv.setText(user.getUsername());
        // A record is now loaded, so the phone icon can be shown and dialled.
        repairCallPhoneIv.setVisibility(View.VISIBLE);
        // Glide crops the portrait to a circle and uses the default header image both while
        // loading and when loading fails.
        Glide.with(context).load(user.getPortrait_url()).placeholder(R.mipmap.img_default_header)
                .error(getResources().getDrawable(R.mipmap.img_default_header))
                .bitmapTransform(new CropCircleTransformation(getActivityContext())).into(repairUserPortraitIv);
    }

    /**
     * 加载维修详情
     */
    private void loadRepairDetail(int serviceId) {
        String url = ApiEndpoints.STAFF_SERVICE_URL;
        // GET request with service_id as a query parameter, tagged with this activity.
        OkHttpUtils.get()
                .url(url)
                .addParams("service_id", "" + serviceId)
                .tag(this)
                .build()
                .execute(new JsonResultCallback() {

                    @Override
                    public void onResponse(Object response, int id) {
                        parseResponse((String) response, id);
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        e.printStackTrace();
                        showToast("请求失败！");
                    }

                    public void parseResponse(String content, int id) {
                        Gson gson = new GsonBuilder().create();
                        // The body is parsed twice: first into ResultData for the status code,
                        // then as a JSONObject whose service, user and unified_order members are
                        // read as strings and handed to Gson.
                        ResultData baseResult = gson.fromJson(content, ResultData.class);
                        if (baseResult.getStatus() == 200) {
                            try {
                                JSONObject json = new JSONObject(content);
                                repairModel = gson.fromJson(json.getString("service"), RepairModel.class);
                                User user = gson.fromJson(json.getString("user"), User.class);
                                // isNull is true both for a missing key and for a JSON null, so an
                                // absent order leaves the field unchanged.
                                if (!json.isNull("unified_order")) {
                                    unifiedOrder = gson.fromJson(json.getString("unified_order"), UnifiedOrder.class);
                                }
                                //显示维修详情
                                showRepairDetail(repairModel, user, unifiedOrder);
                            } catch (JSONException e) {
                                // A malformed body is only logged, and the screen keeps what it
                                // showed before.
                                e.printStackTrace();
                            }
                        } else {
                            // Any non-200 status shows the server's message as a toast.
                            showToast(baseResult.getMessage());
                        }
                    }
                });
    }

    /**
     * 处理维修操作
     *
     * @param serviceAction reject:拒绝接受 accept:接受维修 finish:完成维修
     */
    private void processRepairAction(final int serviceId, final String serviceAction) {
        String url = ApiEndpoints.STAFF_SERVICE_PROCESS_URL;
        // Declared final so the callback below can reuse it to parse the response.
        final Gson gson = new GsonBuilder().create();
        HashMap<String, Object> paramMap = new HashMap<>();
        paramMap.put("service_id", serviceId);
        paramMap.put("action", serviceAction);
        // Produces a body such as {"service_id":12,"action":"accept"}, which is sent as a PUT with
        // a UTF-8 JSON media type.
        String json = gson.toJson(paramMap);
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json);

        OkHttpUtils.put()
                .url(url)
                .requestBody(body)
                .tag(this)
                .build()
                .execute(new JsonResultCallback() {

                    @Override
                    public void onResponse(Object response, int id) {
                        parseResponse((String) response, id);
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        e.printStackTrace();
                        showToast("请求失败！");
                    }

                    public void parseResponse(String content, int id) {
                        ResultData baseResult = gson.fromJson(content, ResultData.class);
                        if (baseResult.getStatus() == 200) {
                            // The toast wording depends on the action; an action other than the
                            // three known ones gets no toast but still triggers the reload below.
                            if (StringUtils.equals(serviceAction, "reject")) {
                                showToast("您已拒绝用户申请!");
                            } else if (StringUtils.equals(serviceAction, "accept")) {
                                showToast("已接受用户申请，请立即前往!");
                            } else if (StringUtils.equals(serviceAction, "finish")) {
                                showToast("已完成维修!");
                            }
                            //重新加载维修详情
                            loadRepairDetail(serviceId);
                        } else {
                            showToast(baseResult.getMessage());
                        }
                    }
                });
    }
}
