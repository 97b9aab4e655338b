/*
 * Lists the user's notifications, fetched once when the screen is set up. loadNotifications checks
 * the response status through ResultData. It then walks the notification_list array and maps each
 * element with Gson into a NotificationModel, adding it to the list it shares with
 * NotificationAdapter. Rows appear in the order of the array.
 */
package com.velviria.maimai.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.velviria.maimai.R;
import com.velviria.maimai.adapter.NotificationAdapter;
import com.velviria.maimai.base.PureActivity;
import com.velviria.maimai.http.ApiEndpoints;
import com.velviria.maimai.http.JsonResultCallback;
import com.velviria.maimai.http.ResultData;
import com.velviria.maimai.model.NotificationModel;
import com.zhy.http.okhttp.OkHttpUtils;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 订单通知: the user's notifications, newest first.
 */
public class NotificationActivity extends PureActivity {

    private ImageView backIv;
    private ListView notificationListView;

    private NotificationAdapter notificationAdapter;
    /**
     * NotificationAdapter holds this same list, so it is refilled in place before
     * notifyDataSetChanged.
     */
    private List<NotificationModel> notifications;

    @Override
    public int getLayoutId() {
        return R.layout.activity_notification;
    }

    @Override
    public void initViews() {
        backIv = findView(R.id.back_iv);
        notificationListView = findView(R.id.listview);
        // The empty_tv view shows while no notifications have been added.
        notificationListView.setEmptyView(findView(R.id.empty_tv));
    }

    @Override
    public void initData() {
        notifications = new ArrayList<>();
        notificationAdapter = new NotificationAdapter(context, notifications);
        notificationListView.setAdapter(notificationAdapter);
        // Loaded only here, so the list does not refresh when the screen resumes.
        loadNotifications();
    }

    @Override
    public void initListeners() {
        backIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void loadNotifications() {
        final Gson gson = new GsonBuilder().create();
        OkHttpUtils
                .get()
                .url(ApiEndpoints.NOTIFICATION_LIST_URL)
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
                                // Cleared before the array is read; a JSONException from a missing
                                // or malformed notification_list is only printed, and no toast is
                                // shown.
                                notifications.clear();
                                JSONArray array = new JSONObject(response).getJSONArray("notification_list");
                                for (int i = 0; i < array.length(); i++) {
                                    // getString returns the element as JSON text, which Gson then
                                    // maps to NotificationModel.
                                    notifications.add(gson.fromJson(array.getString(i), NotificationModel.class));
                                }
                                notificationAdapter.notifyDataSetChanged();
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        } else {
                            showToast(resultData.getMessage());
                        }
                    }
                });
    }
}
