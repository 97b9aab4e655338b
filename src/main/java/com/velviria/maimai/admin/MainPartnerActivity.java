/*
 * Home screen for staff, whose menu and header depend on a role number read from shared
 * preferences: 1 or 2, while any other value leaves the grid empty and fetches nothing. Role 1
 * gets four entries (ids 1 to 4) and its info from the agent endpoint; role 2 gets four
 * repair-task entries (ids 5 to 8) and its info from the staff endpoint. Either fetch runs on
 * every onResume and on pull-to-refresh, stores the returned id under agent_id, and fills the two
 * counters through showStaffInfo. A 403001 status clears the token and restarts at LoginActivity
 * in a fresh task. Back must be pressed twice within two seconds to exit the process.
 */
package com.velviria.maimai.admin;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.king.base.util.SharedPreferencesUtils;
import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.lcodecore.tkrefreshlayout.header.progresslayout.ProgressLayout;
import com.velviria.maimai.R;
import com.velviria.maimai.adapter.PushMenuAdapter;
import com.velviria.maimai.activity.LoginActivity;
import com.velviria.maimai.activity.SettingsActivity;
import com.velviria.maimai.base.PureActivity;
import com.velviria.maimai.http.ApiEndpoints;
import com.velviria.maimai.http.JsonResultCallback;
import com.velviria.maimai.http.ResultData;
import com.velviria.maimai.model.PushMessage;
import com.velviria.maimai.model.StaffModel;
import com.velviria.maimai.product.AdminProductActivity;
import com.zhy.http.okhttp.OkHttpUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class MainPartnerActivity extends PureActivity {
    /**
     * Static, so the flag is shared by all instances of this activity; a Timer resets it to false
     * 2000 ms after the first press.
     */
    private static Boolean exitPressed = false;// 记录是否已经按过一次back键

    private TextView staffNameTv;
    private ImageView settingsIv;
    private TextView batteryTv;
    private TextView bikeTv;
    private TextView bikeLabelTv;
    private TextView batteryLabelTv;

    private GridView gridView;
    private TwinklingRefreshLayout refreshLayout;

    private PushMenuAdapter messageAdapter;

    /**
     * Read only in initData, so a later change to the stored role does not affect this instance.
     */
    private int role;
    /**
     * loadMenuItems fills this list before calling notifyDataSetChanged, and item clicks look
     * entries up here by position.
     */
    private List<PushMessage> messages; // 菜单项

    @Override
    public int getLayoutId() {
        return R.layout.activity_main_partner;
    }

    @Override
    public void initViews() {
        staffNameTv = (TextView) findView(R.id.staff_tv);
        settingsIv = (ImageView) findView(R.id.setting_iv);

        batteryTv = (TextView) findView(R.id.rental_battery_tv);
        bikeTv = (TextView) findView(R.id.rental_bike_tv);

        bikeLabelTv = (TextView) findView(R.id.rental_bike_label);
        batteryLabelTv = (TextView) findView(R.id.rental_battery_label);

        gridView = (GridView) findView(R.id.grid_view);

        refreshLayout = (TwinklingRefreshLayout) findView(R.id.refreshLayout);
        ProgressLayout refreshHeaderView = new ProgressLayout(context);
        refreshLayout.setHeaderView(refreshHeaderView);
        // Only pull-down refresh is used; load-more is off, matching the empty onLoadMore below.
        refreshLayout.setEnableLoadmore(false);
    }

    @Override
    public void initData() {
        // Defaults to 0 when nothing is stored, which yields no menu items and no info request.
        role = SharedPreferencesUtils.getInt(context, "role", 0);

        messages = new ArrayList<>();
        messageAdapter = new PushMenuAdapter(context, messages);

        gridView.setAdapter(messageAdapter);
        // Must run after setAdapter and after initViews, because it calls both the adapter and
        // refreshLayout.
        loadMenuItems();
    }

    @Override
    public void initListeners() {
        settingsIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity2(SettingsActivity.class);
            }
        });

        refreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                // Refresh uses the same role dispatch as onResume; each fetch calls
                // finishRefreshing once its reply or error arrives.
                if (role == 1) fetchAgentInfo();
                else if (role == 2) fetchPartnerInfo();
            }

            @Override
            public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
            }
        });

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Dispatch is by the item's id, not its grid position, so role 2's first cell (id
                // 5) opens PartnerRepairActivity with the value 1.
                int messageId = messages.get(position).getId();
                switch (messageId) {
                    case 1:
                        startActivity2(SearchUserActivity.class);
                        break;
                    case 2:
                        startActivity2(SearchRentalActivity.class);
                        break;
                    case 3:
                        startActivity2(AdminProductActivity.class);
                        break;
                    case 4:
                        startActivity2(PartnerOrderActivity.class);
                        break;
                    case 5:
                        // Ids 5 to 8 open the same screen and differ only in the value passed: 1,
                        // 2, 3 and 6 respectively.
                        startActivityWithFlags(PartnerRepairActivity.class, 1);
                        break;
                    case 6:
                        startActivityWithFlags(PartnerRepairActivity.class, 2);
                        break;
                    case 7:
                        startActivityWithFlags(PartnerRepairActivity.class, 3);
                        break;
                    case 8:
                        startActivityWithFlags(PartnerRepairActivity.class, 6);
                        break;
                    default:
                        break;
                }
            }
        });
    }

    /**
     * Rebuilds the menu for the current role; clearing first keeps repeated calls from duplicating
     * entries.
     */
    private void loadMenuItems() {
        messages.clear();
        if (role == 1) {
            messages.add(new PushMessage(1, R.mipmap.img_partner_rental, "用户租赁", ""));
            messages.add(new PushMessage(2, R.mipmap.img_partner_bind, "退还车辆", ""));
            messages.add(new PushMessage(3, R.mipmap.img_partner_repair, "生产模式", ""));
            messages.add(new PushMessage(4, R.mipmap.img_partner_order, "订单管理", ""));
        } else if (role == 2) {
            messages.add(new PushMessage(5, R.mipmap.img_task_waiting, "维修申请", ""));
            messages.add(new PushMessage(6, R.mipmap.img_task_accepted, "进行中", ""));
            messages.add(new PushMessage(7, R.mipmap.img_task_completed, "已完成", ""));
            messages.add(new PushMessage(8, R.mipmap.img_task_evaluted, "已评价", ""));
        }
        refreshLayout.finishRefreshing();
        messageAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs each time the screen comes back to the foreground, including after returning from
        // any screen opened from the menu, so the counters are reloaded every time.
        if (role == 1) fetchAgentInfo();
        else if (role == 2) fetchPartnerInfo();
    }

    private void handleBackPress() {
        // A first press sets the flag, shows the exit tip and arms a one-shot timer; a second
        // press before the timer fires ends the process with System.exit(0).
        if (!exitPressed) {
            exitPressed = true;
            Toast.makeText(this, getString(R.string.exit_tip), Toast.LENGTH_SHORT).show();

            Timer timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    exitPressed = false;
                    // Cancelling the Timer once its single task has run ends the timer's
                    // background thread.
                    timer.cancel();
                }
            }, 2000);
        } else {
            System.exit(0);
        }
    }

    @Override
    public void onBackPressed() {
        handleBackPress();
    }

    /**
     * Role 1 shows rented and total pairs, so 3 rented of 10 bikes reads "3 / 10"; role 2 shows
     * the processing and finished service counts and removes the compound drawables from both
     * counters.
     */
    private void showStaffInfo(StaffModel staff) {
        if (role == 1) {
            bikeTv.setText(staff.getRented_bike_amount() + " / " + staff.getBike_amount());
            batteryTv.setText(staff.getRented_battery_amount() + " / " + staff.getBattery_amount());

            bikeLabelTv.setText("已租赁/总的车辆");
            batteryLabelTv.setText("已租赁/总的电池");
        } else if (role == 2) {
            bikeTv.setText("" + staff.getProcessing_service_amount());
            batteryTv.setText("" + staff.getFinished_service_amount());
            bikeTv.setCompoundDrawables(null, null, null, null);
            batteryTv.setCompoundDrawables(null, null, null, null);

            bikeLabelTv.setText("处理中工单");
            batteryLabelTv.setText("已完成工单");
        }

        // 显示管理者信息
        String role = "";
        // This local role string hides the field. The prefix comes from grade 1 first, otherwise
        // from the staff record's role 2, and stays empty otherwise so only the name shows.
        if (staff.getGrade() == 1) role = "城市总代理—";
        else if (staff.getRole() == 2) role = "代理商—";
        staffNameTv.setText(role + staff.getName());
    }

    /**
     * Loads the logged-in staff record for role 2 users.
     */
    private void fetchPartnerInfo() {
        // 获取员工信息
        OkHttpUtils.get()
                .url(ApiEndpoints.STAFF_SELF_URL)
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
                        refreshLayout.finishRefreshing();
                        showToast("请求失败！");
                    }

                    public void handleResponse(String response, int id) {
                        Gson gson = new GsonBuilder().create();
                        ResultData result = gson.fromJson(response, ResultData.class);
                        if (result.getStatus() == 200) {
                            try {
                                JSONObject jsonObject = new JSONObject(response);
                                // The staff record sits under the "self" key; it is read back as
                                // text and mapped by Gson.
                                StaffModel staffInfo = gson.fromJson(jsonObject.getString("self"), StaffModel.class);

                                // 保存id
                                SharedPreferencesUtils.put(context, "agent_id", staffInfo.getId());
                                // 显示员工信息
                                showStaffInfo(staffInfo);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        } else if (result.getStatus() == 403001) { // 身份验证失败，重新登录。
                            // Clearing the token first and restarting with NEW_TASK and CLEAR_TASK
                            // drops this screen and everything below it, so login starts from an
                            // empty back stack.
                            SharedPreferencesUtils.put(context, "token", "");
                            startAndFinish(LoginActivity.class, Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        } else {
                            showToast(result.getMessage());
                        }
                        // Runs for every parsed reply, success or not, so the pull-down header
                        // always closes; onError does the same.
                        refreshLayout.finishRefreshing();
                    }
                });
    }

    /**
     * Same flow as fetchPartnerInfo, but against the agent endpoint for role 1, and the id is
     * stored under the same agent_id key.
     */
    private void fetchAgentInfo() {
        // 获取代理商信息
        OkHttpUtils.get()
                .url(ApiEndpoints.AGENT_SELF_URL)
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
                        refreshLayout.finishRefreshing();
                        showToast("请求失败！");
                    }

                    public void handleResponse(String response, int id) {
                        Gson gson = new GsonBuilder().create();
                        ResultData result = gson.fromJson(response, ResultData.class);
                        if (result.getStatus() == 200) {
                            try {
                                JSONObject jsonObject = new JSONObject(response);
                                StaffModel staffInfo = gson.fromJson(jsonObject.getString("self"), StaffModel.class);

                                // 保存代理商id
                                SharedPreferencesUtils.put(context, "agent_id", staffInfo.getId());
                                // 显示代理商信息
                                showStaffInfo(staffInfo);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        } else if (result.getStatus() == 403001) { // 身份验证失败，重新登录。
                            SharedPreferencesUtils.put(context, "token", "");
                            startAndFinish(LoginActivity.class, Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        } else {
                            showToast(result.getMessage());
                        }
                        refreshLayout.finishRefreshing();
                    }
                });
    }
}
