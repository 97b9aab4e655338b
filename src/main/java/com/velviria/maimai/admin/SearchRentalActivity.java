/*
 * Lets an agent look up a customer by phone number, list the bikes and batteries that customer
 * currently rents, return single items, and refund the bike or battery deposit. Every lookup goes
 * through searchUser. It refills the shared rentals list, which initData bound to the adapter, and
 * sets the userId field from one GET response. The item-return actions rerun that lookup on
 * success so the list refreshes. The deposit refunds read userId and open ReturnResultActivity on
 * success. A search starts from the search icon, from pull-to-refresh, or when the phone field
 * reaches 11 characters.
 */
package com.velviria.maimai.admin;

import android.support.annotation.NonNull;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.GsonBuilder;
import com.king.base.util.StringUtils;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;
import com.lcodecore.tkrefreshlayout.header.progresslayout.ProgressLayout;
import com.velviria.maimai.R;
import com.velviria.maimai.adapter.RentalListAdapter;
import com.velviria.maimai.base.PureActivity;
import com.velviria.maimai.db.User;
import com.velviria.maimai.http.ApiEndpoints;
import com.velviria.maimai.http.JsonResultCallback;
import com.velviria.maimai.http.ResultData;
import com.velviria.maimai.model.BatteryModel;
import com.velviria.maimai.model.BikeModel;
import com.velviria.maimai.model.RentalModel;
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

public class SearchRentalActivity extends PureActivity {

    private ImageView backIv;
    private EditText phoneEdit;
    private ImageView searchUserIv;
    private TextView userNameText;
    private TextView userBikeDepositText;
    private TextView userBatteryDepositText;
    private ListView listView;
    private TwinklingRefreshLayout refreshLayout;
    /**
     * The same instance is held by rentalAdapter, so searchUser clears and refills it in place and
     * then notifies the adapter; assigning a new list here would leave the adapter showing the old
     * one.
     */
    private List<RentalModel> rentals;
    private RentalListAdapter rentalAdapter;
    private TextView returnBatteryText;
    private TextView returnBikeText;

    /**
     * Id of the user whose data is on screen, or -1 when none is loaded. Both deposit-refund
     * buttons refuse to act while it is negative. A status-200 response resets it to -1 before
     * parsing, so a parse failure never leaves an older id behind.
     */
    private int userId = -1;

    @Override
    public int getLayoutId() {
        return R.layout.activity_search_rental;
    }

    @Override
    public void initViews() {
        backIv = findView(R.id.back_iv);
        listView = findView(R.id.listview);
        refreshLayout = findView(R.id.refreshLayout);
        // Only pull-down refresh is used. Load-more is switched off, so the empty onLoadMore below
        // has nothing to do, and each refresh replaces the whole list.
        ProgressLayout headerView = new ProgressLayout(context);
        refreshLayout.setHeaderView(headerView);
        refreshLayout.setEnableLoadmore(false);
        phoneEdit = findView(R.id.user_phone_et);
        searchUserIv = findView(R.id.search_user_iv);
        userNameText = findView(R.id.user_name_tv);
        userBikeDepositText = findView(R.id.user_bike_deposit_tv);
        userBatteryDepositText = findView(R.id.user_battery_deposit_tv);
        returnBatteryText = findView(R.id.activity_return_battery_tv);
        returnBikeText = findView(R.id.activity_return_bike_tv);
    }

    @Override
    public void initData() {
        rentals = new ArrayList<>();
        // The adapter keeps this list reference, which is why later code mutates rentals instead
        // of reassigning it.
        rentalAdapter = new RentalListAdapter(context, rentals);
        listView.setAdapter(rentalAdapter);
    }

    @Override
    public void initListeners() {

        backIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        refreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onRefresh(final TwinklingRefreshLayout refreshViewLayout) {
                // A blank phone field must still call finishRefreshing, or the pulled-down header
                // would keep spinning. For non-blank input, searchUser finishes the refresh in
                // both its error and parse paths.
                String phoneStr = phoneEdit.getText().toString();
                if (StringUtils.isBlank(phoneStr)) {
                    showToast("请输入用户手机号");
                    refreshViewLayout.finishRefreshing();
                    return;
                }
                searchUser(phoneStr);
            }

            @Override
            public void onLoadMore(TwinklingRefreshLayout refreshViewLayout) {

            }
        });
        rentalAdapter.setListener(new RentalListAdapter.OnUnbindListener() {
            @Override
            public void onUnbind(final String code, final int userId, final boolean isBike) {
                new MaterialDialog.Builder(context).title("确认归还？")
                        .content("退还前，请检查租赁物品是否完好！")
                        .negativeText("取消")
                        .positiveText("立即归还")
                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                // isBike picks the endpoint. A true value posts bike_code through
                                // returnBike, and false posts battery_code through returnBattery.
                                if (isBike) returnBike(code, userId);
                                else returnBattery(code, userId);
                            }
                        }).show();
            }
        });
        searchUserIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String phoneStr = phoneEdit.getText().toString();
                // Blank input only shows a prompt; no request is sent.
                if (StringUtils.isBlank(phoneStr)) showToast("请输入用户手机号");
                else searchUser(phoneStr);
            }
        });
        phoneEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Searches whenever the text is exactly 11 characters long. Typing the 11th digit
                // triggers it, and so does deleting from 12 back to 11 or pasting 11 characters;
                // 10 or 12 characters do not.
                if (s.toString().length() == 11) {
                    searchUser(phoneEdit.getText().toString());
                    toggleKeyboard(phoneEdit);
                }
            }
        });

        returnBatteryText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A negative userId means no user has been loaded yet, so no dialog opens.
                if (userId < 0) showToast("请输入手机号搜索用户");
                else {
                    new MaterialDialog.Builder(context).title("退电池押金？")
                            .content("退押金前，请确保电池都已归还！")
                            .negativeText("取消")
                            .positiveText("立即退押金")
                            .onPositive(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                    // Reads the field when the dialog is confirmed, so the refund
                                    // targets whichever user was loaded most recently at that
                                    // moment.
                                    refundBatteryDeposit(userId);
                                }
                            }).show();
                }
            }
        });

        returnBikeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (userId < 0) showToast("请输入手机号搜索用户");
                else {
                    new MaterialDialog.Builder(context).title("退车辆押金？")
                            .content("退押金前，请确保车辆都已归还！")
                            .negativeText("取消")
                            .positiveText("立即退押金")
                            .onPositive(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                    refundBikeDeposit(userId);
                                }
                            }).show();
                }
            }
        });
    }

    // 先强制弹出软键盘，再立即将其隐藏
    private void toggleKeyboard(View focusView) {
        // Both calls use focusView. Showing is forced first, then the window token of focusView is
        // used to hide it, so the keyboard ends closed.
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.showSoftInput(focusView, InputMethodManager.SHOW_FORCED);
        imm.hideSoftInputFromWindow(focusView.getWindowToken(), 0);
    }

    /**
     * 搜索用户
     */
    private void searchUser(String phone) {
        // The phone goes as a query parameter, and tag(this) marks the request with this activity.
        // The response arrives as an Object and is cast to String before parsing.
        OkHttpUtils.get().url(ApiEndpoints.AGENT_USER_URL)
                .addParams("phone", phone)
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
                        showToast("请求失败！");
                        // Errors also end the refresh animation, so a pull-to-refresh that fails
                        // does not stay spinning; the list and userId are left as they were.
                        refreshLayout.finishRefreshing();
                    }

                    public void parseBody(String body, int id) {

                        Gson gson = new GsonBuilder().create();
                        // The body is read twice: once as ResultData for status and message, then
                        // as raw JSON for the lists and the user.
                        ResultData resultData = gson.fromJson(body, ResultData.class);

                        if (resultData.getStatus() == 200) {
                            try {
                                // Clearing before parsing means a JSONException leaves an empty
                                // list and userId -1 rather than a mix of old and new rows.
                                rentals.clear();
                                SearchRentalActivity.this.userId = -1;
                                JSONObject jsonObject = new JSONObject(body);
                                JSONArray bikeArray = jsonObject.getJSONArray("bike_list");
                                JSONArray batteryArray = jsonObject.getJSONArray("battery_list");

                                // Bikes are added before batteries, so bike rows always come
                                // first. The true flag marks a bike row, and each row keeps the
                                // item's own user_id for the later return call.
                                for (int i = 0; i < bikeArray.length(); i++) {
                                    BikeModel bikeModel = gson.fromJson(bikeArray.getString(i), BikeModel.class);
                                    rentals.add(new RentalModel(bikeModel.getId(), bikeModel.getBike_code(), bikeModel.getStartline(), bikeModel.getDeadline(), true, bikeModel.getUser_id()));
                                }

                                for (int i = 0; i < batteryArray.length(); i++) {
                                    BatteryModel batteryModel = gson.fromJson(batteryArray.getString(i), BatteryModel.class);
                                    rentals.add(new RentalModel(batteryModel.getId(), batteryModel.getBattery_code(), batteryModel.getStartline(), batteryModel.getDeadline(), false, batteryModel.getUser_id()));
                                }

                                // getString returns the nested user object as JSON text, which
                                // Gson then maps to User.
                                User user = gson.fromJson(jsonObject.getString("user"), User.class);
                                userNameText.setText(user.getReal_name());

                                userBikeDepositText.setText("车辆总押金：" + user.getBike_deposit() + "元");

                                userBatteryDepositText.setText("电池总押金：" + user.getBattery_deposit() + "元");
                                // Each refund button is enabled only for a non-zero deposit. For
                                // example, a battery deposit of 0 disables returnBatteryText,
                                // while a bike deposit of 300 leaves returnBikeText enabled.
                                returnBatteryText.setEnabled(user.getBattery_deposit() == 0 ? false : true);
                                returnBikeText.setEnabled(user.getBike_deposit() == 0 ? false : true);
                                // Set only after every field parsed. A missing key jumps to the
                                // catch, and userId stays -1.
                                SearchRentalActivity.this.userId = user.getId();

                                rentalAdapter.notifyDataSetChanged();
                            } catch (JSONException e) {
                                e.printStackTrace();
                                // Notifying here makes the emptied list visible after a failed
                                // parse.
                                rentalAdapter.notifyDataSetChanged();
                            }
                        } else showToast(resultData.getMessage());

                        // Runs for every status. For a non-200 status, the list, labels and userId
                        // stay unchanged and only the server message is shown.
                        refreshLayout.finishRefreshing();
                    }
                });
    }

    /**
     * 车辆押金退还
     */
    private void refundBikeDeposit(int userId) {
        Gson gson = new GsonBuilder().create();
        // The body is a JSON object with a single user_id key, for example {"user_id":42}.
        Map<String, Integer> data = new HashMap<>();
        data.put("user_id", userId);
        String body = gson.toJson(data);
        OkHttpUtils.postString()
                .url(ApiEndpoints.AGENT_BIKE_REFUND_URL)
                .mediaType(MediaType.parse("application/json; charset=utf-8"))
                .content(body)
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
                        showToast("请求失败！");
                    }

                    public void parseBody(String result, int id) {
                        Gson gson = new Gson();
                        ResultData resultData = gson.fromJson(result, ResultData.class);
                        if (resultData.getStatus() == 200) {
                            showToast("车辆押金退还成功！");

                            // On success ReturnResultActivity is opened; this screen's list and
                            // labels are not refreshed.
                            startActivity2(ReturnResultActivity.class);
                        } else showToast(resultData.getMessage());
                    }
                });
    }

    /**
     * 电池押金退还
     */
    private void refundBatteryDeposit(int userId) {
        Gson gson = new GsonBuilder().create();
        // Same single-key body as the bike refund, posted to the battery refund endpoint.
        Map<String, Integer> data = new HashMap<>();
        data.put("user_id", userId);
        String body = gson.toJson(data);

        OkHttpUtils.postString()
                .url(ApiEndpoints.AGENT_BATTERY_REFUND_URL)
                .mediaType(MediaType.parse("application/json; charset=utf-8"))
                .content(body)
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
                        showToast("请求失败！");
                    }

                    public void parseBody(String result, int id) {
                        Gson gson = new Gson();
                        ResultData resultData = gson.fromJson(result, ResultData.class);
                        if (resultData.getStatus() == 200) {
                            showToast("电池押金退还成功！");

                            // As with the bike refund, success opens ReturnResultActivity without
                            // reloading the user.
                            startActivity2(ReturnResultActivity.class);
                        } else showToast(resultData.getMessage());
                    }
                });
    }

    /**
     * 车辆归还
     */
    private void returnBike(String bikeCode, int userId) {
        Gson gson = new GsonBuilder().create();
        // The body carries both bike_code and user_id, for example
        // {"bike_code":"B01","user_id":42}; HashMap gives no fixed key order.
        Map<String, Object> data = new HashMap<>();
        data.put("bike_code", bikeCode);
        data.put("user_id", userId);
        String body = gson.toJson(data);
        OkHttpUtils.postString()
                .url(ApiEndpoints.AGENT_BIKE_RETURN_URL)
                .mediaType(MediaType.parse("application/json; charset=utf-8"))
                .content(body)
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
                        showToast("请求失败！");
                    }

                    public void parseBody(String result, int id) {
                        Gson gson = new Gson();
                        ResultData resultData = gson.fromJson(result, ResultData.class);
                        if (resultData.getStatus() == 200) {
                            showToast("车辆已成功归还！");
                            // On success the phone currently in the field is searched again, so
                            // the returned bike drops out of the list. If the field was cleared
                            // meanwhile, only a prompt appears and the stale list stays.
                            String phoneStr = phoneEdit.getText().toString();
                            if (StringUtils.isBlank(phoneStr)) showToast("请输入用户手机号");
                            else searchUser(phoneStr);
                        } else showToast(resultData.getMessage());
                    }
                });
    }

    /**
     * 电池归还
     */
    private void returnBattery(String batteryCode, int userId) {
        Gson gson = new GsonBuilder().create();
        // Same shape as returnBike, but with a battery_code key and the battery return endpoint.
        Map<String, Object> data = new HashMap<>();
        data.put("battery_code", batteryCode);
        data.put("user_id", userId);
        String body = gson.toJson(data);
        OkHttpUtils.postString()
                .url(ApiEndpoints.AGENT_BATTERY_RETURN_URL)
                .mediaType(MediaType.parse("application/json; charset=utf-8"))
                .content(body)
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
                        showToast("请求失败！");
                    }

                    public void parseBody(String result, int id) {
                        Gson gson = new Gson();
                        ResultData resultData = gson.fromJson(result, ResultData.class);
                        if (resultData.getStatus() == 200) {
                            showToast("电池已成功归还！");
                            // Re-searching after success reloads the rows and the deposit labels,
                            // so a battery deposit button reflects the returned item.
                            String phoneStr = phoneEdit.getText().toString();
                            if (StringUtils.isBlank(phoneStr)) showToast("请输入用户手机号");
                            else searchUser(phoneStr);
                        } else showToast(resultData.getMessage());
                    }
                });
    }
}
