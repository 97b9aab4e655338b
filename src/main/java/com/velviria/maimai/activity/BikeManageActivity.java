/*
 * Shows the user's rented bike and its batteries, loaded from the device endpoint on every resume.
 * loadDevices checks the status through ResultData and, on 200, parses the same body as BikeManage
 * and passes it to showBikeManage. That method fills the three bike text lines and refills the
 * battery list that the adapter holds. The renew button opens ExtendRentActivity, and returning
 * from it triggers another load.
 */
package com.velviria.maimai.activity;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.velviria.maimai.R;
import com.velviria.maimai.adapter.BatteryAdapter;
import com.velviria.maimai.base.PureActivity;
import com.velviria.maimai.http.ApiEndpoints;
import com.velviria.maimai.http.JsonResultCallback;
import com.velviria.maimai.http.ResultData;
import com.velviria.maimai.model.BatteryModel;
import com.velviria.maimai.model.BikeManage;
import com.velviria.maimai.model.BikeModel;
import com.zhy.http.okhttp.OkHttpUtils;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

/**
 * The rented bike and batteries, with the way to renew them.
 */
public class BikeManageActivity extends PureActivity {

    private ImageView backIv;
    private TextView bikeCodeTv;
    private TextView bikeDeadlineTv;
    private TextView bikeRentTv;
    private ListView batteryListView;
    private Button extendRentBtn;

    private BatteryAdapter batteryAdapter;
    /**
     * BatteryAdapter shares this list by reference, so it is cleared and refilled in place and
     * never replaced.
     */
    private List<BatteryModel> batteries;

    @Override
    public int getLayoutId() {
        return R.layout.activity_bike_manage;
    }

    @Override
    public void initViews() {
        backIv = findView(R.id.back_iv);
        bikeCodeTv = findView(R.id.bike_code_tv);
        bikeDeadlineTv = findView(R.id.bike_deadline_tv);
        bikeRentTv = findView(R.id.bike_rent_tv);
        batteryListView = findView(R.id.listview);
        // The empty_tv view shows whenever the battery list has no rows.
        batteryListView.setEmptyView(findView(R.id.empty_tv));
        extendRentBtn = findView(R.id.extend_rent_btn);
    }

    @Override
    public void initData() {
        // initData only wires up the adapter; the first load happens in onResume.
        batteries = new ArrayList<>();
        batteryAdapter = new BatteryAdapter(context, batteries);
        batteryListView.setAdapter(batteryAdapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloaded on every resume, so the deadlines follow a renewal.
        loadDevices();
    }

    @Override
    public void initListeners() {
        backIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        extendRentBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity2(ExtendRentActivity.class);
            }
        });
    }

    /**
     * Without a bike, the code line says so and the price and deadline lines are blanked, so text
     * from an earlier load does not linger.
     */
    private void showBikeManage(BikeManage bikeManage) {
        BikeModel bike = bikeManage.getBike();
        if (bike != null) {
            bikeCodeTv.setText("【编号】" + bike.getBike_code());
            bikeRentTv.setText("【租金】" + bike.getBike_rent_price() + "元/月");
            bikeDeadlineTv.setText("到期时间：" + bike.getDeadline());
        } else {
            bikeCodeTv.setText("您尚未租赁车辆");
            bikeRentTv.setText("");
            bikeDeadlineTv.setText("");
        }
        // Clearing first keeps repeated resumes from stacking duplicate rows; a null battery_list
        // leaves the list empty.
        batteries.clear();
        if (bikeManage.getBattery_list() != null) {
            batteries.addAll(bikeManage.getBattery_list());
        }
        batteryAdapter.notifyDataSetChanged();
    }

    private void loadDevices() {
        final Gson gson = new GsonBuilder().create();
        OkHttpUtils
                .get()
                .url(ApiEndpoints.DEVICE_URL)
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
                        // Only the status and message are taken from this parse; on 200 the whole
                        // body is parsed again as BikeManage.
                        ResultData resultData = gson.fromJson(response, ResultData.class);
                        if (resultData.getStatus() == 200) {
                            showBikeManage(gson.fromJson(response, BikeManage.class));
                        } else {
                            showToast(resultData.getMessage());
                        }
                    }
                });
    }
}
