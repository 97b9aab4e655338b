/*
 * Looks up a customer by phone number and shows their name, nickname, verification state and
 * combined deposit. The found User is then passed on to FillOrderActivity. searchUser clears the
 * user field before each request and sets it only from a successful parse, so the fill-order
 * button works only after a lookup has succeeded. A search starts from the search icon or when the
 * phone field reaches exactly 11 characters.
 */
package com.velviria.maimai.admin;

import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.king.base.util.StringUtils;
import com.velviria.maimai.R;
import com.velviria.maimai.base.PureActivity;
import com.velviria.maimai.db.User;
import com.velviria.maimai.http.ApiEndpoints;
import com.velviria.maimai.http.JsonResultCallback;
import com.velviria.maimai.http.ResultData;
import com.velviria.maimai.util.KeyboardUtils;
import com.zhy.http.okhttp.OkHttpUtils;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class SearchUserActivity extends PureActivity {

    private EditText phoneEdit;

    private ImageView backIv;
    private Button fillOrderButton;
    private TextView userNameText;
    private TextView nicknameText;
    private TextView authStatusText;
    private TextView depositText;
    private ImageView searchUserIv;

    /**
     * Null until a lookup succeeds, and reset to null whenever a new search starts; the fill-order
     * button checks it before leaving.
     */
    private User user;

    @Override
    public int getLayoutId() {
        return R.layout.activity_search_user;
    }

    @Override
    public void initViews() {
        backIv = findView(R.id.back_iv);
        fillOrderButton = findView(R.id.fill_order_btn);
        phoneEdit = findView(R.id.user_phone_et);
        searchUserIv = findView(R.id.search_user_iv);
        userNameText = findView(R.id.user_name_tv);
        nicknameText = findView(R.id.user_nickname_tv);
        authStatusText = findView(R.id.user_auth_status_tv);
        depositText = findView(R.id.user_deposit_tv);
    }

    @Override
    public void initData() {

    }

    @Override
    public void initListeners() {
        backIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        searchUserIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String phoneStr = phoneEdit.getText().toString();
                if (StringUtils.isBlank(phoneStr)) showToast("请输入用户手机号");
                else searchUser(phoneStr);
            }
        });

        fillOrderButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The found User travels to FillOrderActivity as the "user" extra. finish() then
                // removes this screen from the back stack.
                if (user == null) showToast("请先查找用户信息");
                else {
                    Intent intent = new Intent(SearchUserActivity.this, FillOrderActivity.class);
                    intent.putExtra("user", user);
                    startActivity(intent);
                    finish();
                }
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
                // Fires only at exactly 11 characters, for example after the 11th digit is typed.
                // The keyboard is then hidden.
                if (s.toString().length() == 11) {
                    String phoneStr = phoneEdit.getText().toString();
                    searchUser(phoneStr);
                    KeyboardUtils.hideKeyboard(phoneEdit, context);
                }
            }
        });

    }

    private void showUser(User user) {
        userNameText.setText(user.getReal_name());
        nicknameText.setText(user.getUsername());
        // Verified users get a black label and unverified users an orange-red one.
        if (user.getIdentity_verified()) {
            authStatusText.setText("已认证");
            authStatusText.setTextColor(getResources().getColor(R.color.colorBlack));
        } else {
            authStatusText.setText("未认证");
            authStatusText.setTextColor(getResources().getColor(R.color.orangered));
        }
        // Shows the sum of both deposits as a double. For example, 300 and 100 produce "400.0元".
        double deposit = user.getBattery_deposit() + user.getBike_deposit();
        depositText.setText(deposit + "元");
    }

    private void searchUser(String phone) {
        // Cleared before the request, so a failed or still-pending lookup cannot leave an older
        // user for the order button.
        user = null;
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
                    }

                    public void parseBody(String body, int id) {
                        Gson gson = new GsonBuilder().create();
                        ResultData resultData = gson.fromJson(body, ResultData.class);

                        if (resultData.getStatus() == 200) {
                            try {
                                JSONObject jsonObject = new JSONObject(body);
                                // user is set and shown only for status 200 with a parsable user
                                // field. On JSONException it stays null, and the previous values
                                // remain on screen.
                                user = gson.fromJson(jsonObject.getString("user"), User.class);
                                showUser(user);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        } else showToast(resultData.getMessage());
                    }
                });
    }
}
