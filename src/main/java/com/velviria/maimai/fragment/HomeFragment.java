/*
 * Home screen fragment showing the user's portrait, a horizontal row of rental cards, three fixed
 * service entries and a pending-payment notice. initData creates the lists and adapters and loads
 * services and user info once. onResume reloads device data and orders. The device reply rebuilds
 * bikeItems and sets the bike field, which the "寻车定位" service reads for coordinates. The orders
 * reply refills orders, which the pending-payment notice opens. updateBikeList pads the card row
 * with placeholders and shows or hides the guide banner. Once the close icon is tapped,
 * guideDismissed keeps the banner hidden whenever the row is empty.
 */
package com.velviria.maimai.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.bumptech.glide.Glide;
import com.github.lzyzsd.circleprogress.DonutProgress;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.king.base.BaseFragment;
import com.king.base.util.LogUtils;
import com.king.base.util.SharedPreferencesUtils;
import com.king.base.util.StringUtils;
import com.king.base.util.TimeUtils;
import com.velviria.maimai.R;
import com.velviria.maimai.adapter.BikeManageAdapter;
import com.velviria.maimai.adapter.PlatformServiceAdapter;
import com.velviria.maimai.activity.ApplyRepairActivity;
import com.velviria.maimai.activity.BikeManageActivity;
import com.velviria.maimai.activity.ExtendRentActivity;
import com.velviria.maimai.activity.LoginActivity;
import com.velviria.maimai.activity.MessageActivity;
import com.velviria.maimai.activity.OrderActivity;
import com.velviria.maimai.activity.PositionActivity;
import com.velviria.maimai.activity.ProfileActivity;
import com.velviria.maimai.activity.QrCodeActivity;
import com.velviria.maimai.activity.StationActivity;
import com.velviria.maimai.base.WebActivity;
import com.velviria.maimai.db.User;
import com.velviria.maimai.db.UserDao;
import com.velviria.maimai.http.ApiEndpoints;
import com.velviria.maimai.http.JsonResultCallback;
import com.velviria.maimai.http.ResultData;
import com.velviria.maimai.model.BatteryModel;
import com.velviria.maimai.model.BikeManage;
import com.velviria.maimai.model.BikeModel;
import com.velviria.maimai.model.Manage;
import com.velviria.maimai.model.PlatformService;
import com.velviria.maimai.model.UnifiedOrder;
import com.velviria.maimai.util.DateUtil;
import com.velviria.maimai.widget.HorizontalListView;
import com.zhy.http.okhttp.OkHttpUtils;

import jp.wasabeef.glide.transformations.CropCircleTransformation;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 首页
 */
public class HomeFragment extends BaseFragment {

    private ImageView userIv;
    private ImageView scanIv;
    private ImageView messageIv;

    private ImageView closeGuideIv;

    private HorizontalListView bikeListView;
    private HorizontalListView serviceListView;

    private TextView bikeManageDetailTv;

    private RelativeLayout guideLayout;

    // 电池电量
    private DonutProgress batteryProgress;

    // 租车时长
    private DonutProgress rentalProgress;
    private TextView rentalDurationTv;

    // 待支付
    private TextView waitingPayTv;

    private BikeManageAdapter bikeAdapter;
    private PlatformServiceAdapter serviceAdapter;

    /**
     * Refilled by each loadOrders reply. Tapping the pending-payment notice opens the first
     * entry's unified order number.
     */
    private List<UnifiedOrder> orders;

    /**
     * The same list object is given to bikeAdapter. showBikeManage and updateBikeList change it in
     * place and then notify the adapter.
     */
    private List<Manage> bikeItems;
    private List<PlatformService> serviceItems;

    /**
     * The bike from the latest device reply. It is checked with StringUtils.isNotBlank before its
     * coordinates or dates are read.
     */
    private BikeModel bike;

    /**
     * Set only by the close icon. After that, an empty card row still hides the banner.
     */
    private boolean guideDismissed = false;

    public static HomeFragment newInstance() {
        // The bundle is empty; the fragment takes no arguments.
        Bundle args = new Bundle();

        HomeFragment fragment = new HomeFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public int inflaterRootView() {
        return R.layout.fragment_home;
    }

    @Override
    public void initUI() {
        userIv = findView(R.id.user_iv);
        scanIv = findView(R.id.scan_iv);
        messageIv = findView(R.id.message_iv);

        closeGuideIv = findView(R.id.close_guide_iv);

        bikeManageDetailTv = findView(R.id.bike_manage_detail_tv);

        bikeListView = findView(R.id.bike_horizontal_listview);
        serviceListView = findView(R.id.service_horizontal_listview);

        guideLayout = findView(R.id.guide_rl);

        batteryProgress = findView(R.id.battery_donut_progress);

        rentalProgress = findView(R.id.rental_donut_progress);
        rentalDurationTv = findView(R.id.rental_bike_duration_tv);

        waitingPayTv = findView(R.id.waiting_pay_order_tv);


    }

    @Override
    public void initData() {
        // The lists must exist before the adapters that wrap them. The load calls below fill the
        // lists they create.
        bikeItems = new ArrayList<>();
        bikeAdapter = new BikeManageAdapter(getActivity(), bikeItems);
        bikeListView.setAdapter(bikeAdapter);

        serviceItems = new ArrayList<>();
        serviceAdapter = new PlatformServiceAdapter(getActivity(), serviceItems);
        serviceListView.setAdapter(serviceAdapter);

        orders = new ArrayList<>();

        loadServices();

        loadUserInfo();


    }

    @Override
    public void onResume() {
        super.onResume();

        // Device and orders reload on every resume, so returning from another screen refreshes
        // them. User info and services load only once, in initData().
        loadDevice();

        loadOrders(0);


    }

    @Override
    public void addListeners() {
        userIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(ProfileActivity.class);
            }
        });

        scanIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(QrCodeActivity.class);
            }
        });

        messageIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(MessageActivity.class);
            }
        });

        waitingPayTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only the first order is opened, and a tap does nothing while the list is empty.
                if (!orders.isEmpty() && orders.size() > 0) {

                    Intent intent = new Intent(getActivity(), OrderActivity.class);
                    intent.putExtra("order_id", orders.get(0).getUnified_order_no());
                    startActivity(intent);
                }
            }
        });

        bikeManageDetailTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(BikeManageActivity.class);
            }
        });

        bikeListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {


                startActivity(BikeManageActivity.class);
            }
        });

        // Tapping "extend" on a card opens the extend-rent screen.
        bikeAdapter.setListener(new BikeManageAdapter.OnExtendClickListener() {
            @Override
            public void onExtendClick(String bizId) {
                startActivity(ExtendRentActivity.class);

            }
        });

        serviceListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Positions follow the insertion order in loadServices: 0 is repair, 1 is
                // stations, 2 is bike location.
                if (i == 0) {
                    startActivity(ApplyRepairActivity.class);
                } else if (i == 1) {
                    startActivity(StationActivity.class);
                } else if (i == 2) {
                    // With a rented bike, the map opens at the bike's coordinates. Without one, a
                    // dialog offers the rental guide instead.
                    if (StringUtils.isNotBlank(bike)) {
                        Intent intent = new Intent(getActivity(), PositionActivity.class);
                        intent.putExtra("lat", bike.getLat());
                        intent.putExtra("lng", bike.getLng());
                        intent.putExtra("title", "寻车定位");
                        startActivity(intent);
                    } else {
                        new MaterialDialog.Builder(getActivity())
                                .title("您暂未租借车辆！")
                                .content("租赁智能物联网外卖电动车后，自动开通此服务。点击租赁流程，查看更多。")
                                .negativeText("取消")
                                .positiveText("查看租赁流程")
                                .onPositive(new MaterialDialog.SingleButtonCallback() {
                                    @Override
                                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                        openGuide();
                                    }
                                })
                                .show();


                    }


                }
            }
        });


        guideLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                openGuide();


            }
        });


        closeGuideIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Keeps the banner hidden on later reloads, because updateBikeList checks this
                // flag before showing it.
                guideDismissed = true;

                guideLayout.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Opens the rental guide page in WebActivity with a fixed title. Both the banner tap and the
     * no-bike dialog use it.
     */
    private void openGuide() {
        Intent intent = new Intent(getActivity(), WebActivity.class);
        intent.putExtra("url", ApiEndpoints.GUIDE_INDEX_URL);
        intent.putExtra("title", "如何去租车？");
        startActivity(intent);
    }

    /**
     * 初始化平台服务
     */
    private void loadServices() {
        // Clearing first means a repeat call does not duplicate entries. The order of the adds
        // fixes the positions the service click handler expects.
        serviceItems.clear();

        serviceItems.add(new PlatformService(R.mipmap.icon_repair_bike, "车辆维修", "立即预约维修"));
        serviceItems.add(new PlatformService(R.mipmap.icon_partner_station, "代理站点", "查看附近站点"));
        serviceItems.add(new PlatformService(R.mipmap.icon_bike_position, "寻车定位", "定位车辆位置"));

        serviceAdapter.notifyDataSetChanged();


    }

    /**
     * 加载头像
     */
    private void loadPortrait(User user) {
        // The default header image shows while the portrait loads and again if loading fails. The
        // image is cropped to a circle before it goes into the avatar view.
        Glide.with(getActivity())
                .load(user.getPortrait_url())
                .placeholder(R.mipmap.img_default_header)
                .error(getResources().getDrawable(R.mipmap.img_default_header))
                .bitmapTransform(new CropCircleTransformation(getContext()))
                .into(userIv);
    }

    /**
     * 车辆管理
     */
    private void showBikeManage(BikeManage bikeManage) {
        // A null reply changes nothing, so the previous cards and progress stay on screen.
        if (bikeManage != null) {
            // The row is rebuilt from scratch on every device reply: the bike card first, then one
            // card per battery, then any placeholders.
            bikeItems.clear();

            bike = bikeManage.getBike();
            if (StringUtils.isNotBlank(bike)) {
                bikeItems.add(new Manage(
                        bike.getId(),
                        bike.getBike_code(),
                        bike.getDeadline(),
                        true,
                        bike.getBike_rent_price(),
                        true
                ));

                batteryProgress.setProgress(bike.getBattery_level());

                try {
                    // Total rental days run from startline to deadline, and remaining days from
                    // now to deadline.
                    int sumDuration = DateUtil.daysBetween(bike.getStartline(), bike.getDeadline());

                    // Kept as a float so the division below is not integer division. With 12 of 30
                    // days left, the result is 0.4, giving progress 40 and the text "12天", where
                    // integer division would give 0.
                    float remaining = DateUtil.daysBetween(
                            TimeUtils.getCurrentDate("yyyy-MM-dd HH:mm:ss"),
                            bike.getDeadline()
                    );

                    rentalProgress.setProgress((remaining / sumDuration) * 100);
                    rentalProgress.setText((int) remaining + "天");
                    rentalDurationTv.setText(String.format(getString(R.string.rent_total_duration), sumDuration));
                    LogUtils.e("总时长：" + sumDuration + ",剩余时长：" + remaining);
                } catch (ParseException e) {
                    // If a date fails to parse, the rental ring and duration text keep whatever
                    // they showed before; the battery level is already set.
                    e.printStackTrace();
                }

            } else {
                // With no bike, the battery and rental displays are zeroed and the duration text
                // says no bike is rented.
                batteryProgress.setProgress(0);
                rentalProgress.setProgress(0);
                rentalProgress.setText("0天");
                rentalDurationTv.setText("您尚未租赁车辆");
            }


            // Battery cards use the same Manage shape with the bike flag false, and they follow
            // the bike card in the row.
            ArrayList<BatteryModel> batteries = new ArrayList<>();
            batteries.addAll(bikeManage.getBattery_list());
            for (int i = 0; i < batteries.size(); i++) {
                bikeItems.add(new Manage(
                        batteries.get(i).getId(),
                        batteries.get(i).getBattery_code(),
                        batteries.get(i).getDeadline(),
                        false,
                        batteries.get(i).getBattery_rent_price(),
                        true
                ));
            }

            // Passes whether a bike and any battery exist, so updateBikeList knows which
            // placeholders to add.
            updateBikeList(StringUtils.isNotBlank(bike), !bikeManage.getBattery_list().isEmpty());


        }


    }

    private void updateBikeList(boolean isBike, boolean isBattery) {
        // Placeholders have id 0, dash text and a false last flag, so a bike slot and a battery
        // slot always appear. An empty row gets both placeholders and shows the banner unless it
        // was dismissed. Otherwise only the missing kind is added and the banner is hidden. For
        // example, a bike with no batteries gives a bike card and then a battery placeholder.
        if (bikeItems.isEmpty()) {
            // 空车
            bikeItems.add(new Manage(
                    0,
                    "——",
                    "—:—",
                    true,
                    0,
                    false
            ));

            bikeItems.add(new Manage(
                    0,
                    "——",
                    "—:—",
                    false,
                    0,
                    false
            ));
            if (guideDismissed) {
                guideLayout.setVisibility(View.GONE);
            } else {
                guideLayout.setVisibility(View.VISIBLE);
            }
        } else {
            if (!isBike) {
                bikeItems.add(new Manage(
                        0,
                        "——",
                        "—:—",
                        true,
                        0,
                        false
                ));

            }
            if (!isBattery) {
                bikeItems.add(new Manage(
                        0,
                        "——",
                        "—:—",
                        false,
                        0,
                        false
                ));
            }

            guideLayout.setVisibility(View.GONE);
        }


        // Hands the adapter the same list again, then tells it to redraw.
        bikeAdapter.setItems(bikeItems);
        bikeAdapter.notifyDataSetChanged();
    }


    /**
     * 设备信息
     */
    private void loadDevice() {
        OkHttpUtils
                .get()
                .url(ApiEndpoints.DEVICE_URL)
                .tag(this)
                .build()
                .execute(new JsonResultCallback() {
                    @Override
                    public void onResponse(Object response, int id) {
                        parseBody((String) response, id);
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        e.printStackTrace();
                        HomeFragment.this.showToast("请求失败！");
                        // With no earlier data, this shows the two placeholder cards and the
                        // guide; earlier cards stay as they are.
                        if (bikeItems.isEmpty()) updateBikeList(false, false);
                    }

                    public void parseBody(String response, int id) {
                        Gson gson = new GsonBuilder().create();
                        ResultData resultData = gson.fromJson(response, ResultData.class);
                        // On status 200 the whole body is parsed a second time as BikeManage.
                        if (resultData.getStatus() == 200) {
                            BikeManage bikeManage = gson.fromJson(response, BikeManage.class);
                            showBikeManage(bikeManage);

                        } else {
                            // On a non-200 status only the message is shown, and the previous
                            // cards stay.
                            HomeFragment.this.showToast(resultData.getMessage());
                        }
                    }
                });

    }

    /**
     * 用戶信息
     */
    private void loadUserInfo() {
        OkHttpUtils
                .get()
                .url(ApiEndpoints.SELF_URL)
                .tag(this)
                .build()
                .execute(new JsonResultCallback() {
                    @Override
                    public void onResponse(Object response, int id) {
                        parseBody((String) response, id);
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        e.printStackTrace();
                        HomeFragment.this.showToast("请求失败！");
                    }

                    public void parseBody(String response, int id) {
                        Gson gson = new GsonBuilder().create();
                        ResultData resultData = gson.fromJson(response, ResultData.class);
                        // The user object sits under the "user" key. It is saved through UserDao
                        // before the portrait is loaded from it.
                        if (resultData.getStatus() == 200) {
                            try {

                                JSONObject object = new JSONObject(response);
                                String user = object.getString("user");

                                User u = gson.fromJson(user, User.class);

                                UserDao.saveUser(getActivity(), u);

                                loadPortrait(u);


                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        } else if (resultData.getStatus() == 403001) {
                            // 清除token并重新登录
                            SharedPreferencesUtils.put(getContext(), "token", "");
                            // Status 403001 blanks the stored token and starts the login screen.
                            // NEW_TASK together with CLEAR_TASK removes the current task's
                            // activities, so back does not return here.
                            HomeFragment.this.startActivity(LoginActivity.class, Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        } else {
                            HomeFragment.this.showToast(resultData.getMessage());
                        }
                    }
                });

    }


    /**
     * 订单列表
     *
     * @param type 订单状态
     */
    private void loadOrders(int type) {
        // onResume always passes 0. The value goes out as the order_status query parameter.
        Gson gson = new GsonBuilder().create();
        final Map<String, String> params = new HashMap<>();
        params.put("order_status", type + "");

        LogUtils.e(params.toString());

        OkHttpUtils
                .get()
                .url(String.format(ApiEndpoints.ORDER_LIST_URL))
                .params(params)
                .tag(this)
                .build()
                .execute(new JsonResultCallback() {
                    @Override
                    public void onResponse(Object response, int id) {
                        parseBody((String) response, id);
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        e.printStackTrace();
                        HomeFragment.this.showToast("请求失败！");
                    }

                    public void parseBody(String response, int id) {
                        ResultData resultData = gson.fromJson(response, ResultData.class);
                        if (resultData.getStatus() == 200) {
                            try {
                                // Cleared before parsing so the list matches the latest reply. If
                                // parsing throws partway, the orders added so far remain.
                                orders.clear();

                                JSONObject object = new JSONObject(response);

                                JSONArray array = object.getJSONArray("unified_order_list");

                                for (int i = 0; i < array.length(); i++) {

                                    orders.add(gson.fromJson(array.getString(i), UnifiedOrder.class));

                                }

                                // A missing, null or zero amount hides the notice. An amount of 2
                                // shows "您有2笔订单需支付，请查看".
                                if (!object.isNull("amount") && object.getInt("amount") != 0) {
                                    waitingPayTv.setText("您有" + object.getInt("amount") + "笔订单需支付，请查看");
                                    waitingPayTv.setVisibility(View.VISIBLE);
                                } else {
                                    waitingPayTv.setVisibility(View.GONE);
                                }


                            } catch (Exception e) {
                                // Any parse failure is only printed, and the notice keeps its
                                // earlier state.
                                e.printStackTrace();
                            }

                        } else {
                            HomeFragment.this.showToast(resultData.getMessage());
                        }
                    }
                });


    }
}
