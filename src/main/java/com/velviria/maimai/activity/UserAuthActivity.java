/*
 * Collects a real name and an identity number, checks that neither is blank, and posts them as
 * JSON to the identify endpoint. A 200 answer carries a user, which replaces the stored one
 * through UserDao. The "isFirst" extra then decides whether the flow goes on to MainActivity or
 * just returns to the caller, such as ProfileActivity, which rereads the stored user on resume.
 * Failures only show a toast and leave the form filled for another try.
 */
package com.velviria.maimai.activity;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.king.base.util.StringUtils;
import com.velviria.maimai.R;
import com.velviria.maimai.base.PureActivity;
import com.velviria.maimai.db.User;
import com.velviria.maimai.db.UserDao;
import com.velviria.maimai.http.ApiEndpoints;
import com.velviria.maimai.http.JsonResultCallback;
import com.velviria.maimai.http.ResultData;
import com.zhy.http.okhttp.OkHttpUtils;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.MediaType;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Identity verification: real name and identity number. With "isFirst" (right after login) it
 * goes on to the home screen, otherwise it just closes.
 */
public class UserAuthActivity extends PureActivity {

    private ImageView backIv;
    private EditText realNameEt;
    private EditText identityNumberEt;
    private Button submitBtn;

    /**
     * Read from the "isFirst" extra and defaults to false, so a caller that omits it gets the
     * close-and-return behaviour.
     */
    private boolean isFirst;

    @Override
    public int getLayoutId() {
        return R.layout.activity_user_auth;
    }

    @Override
    public void initViews() {
        backIv = findView(R.id.back_iv);
        realNameEt = findView(R.id.auth_real_name_et);
        identityNumberEt = findView(R.id.auth_identity_number_et);
        submitBtn = findView(R.id.auth_submit_btn);
    }

    @Override
    public void initData() {
        isFirst = getIntent().getBooleanExtra("isFirst", false);
    }

    @Override
    public void initListeners() {
        backIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        submitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The input is trimmed first, so an entry of only spaces counts as blank and is
                // rejected below.
                String realName = realNameEt.getText().toString().trim();
                String identityNumber = identityNumberEt.getText().toString().trim();
                // The name is checked before the number, so only one toast appears: the first
                // check that fails.
                if (StringUtils.isBlank(realName)) {
                    showToast("请填写真实姓名");
                    return;
                }
                if (StringUtils.isBlank(identityNumber)) {
                    showToast("请填写身份证号码");
                    return;
                }
                identify(realName, identityNumber);
            }
        });
    }

    private void identify(String realName, String identityNumber) {
        final Gson gson = new GsonBuilder().create();
        // Sent as a flat JSON object with the keys "real_name" and "identity_number". No format
        // check on the number happens here.
        Map<String, String> map = new HashMap<>();
        map.put("real_name", realName);
        map.put("identity_number", identityNumber);
        OkHttpUtils
                .postString()
                .url(ApiEndpoints.USER_IDENTIFY_URL)
                .mediaType(MediaType.parse("application/json; charset=utf-8"))
                .content(gson.toJson(map))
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
                                JSONObject jsonObject = new JSONObject(response);
                                // The saved user is parsed from the response, not built from the
                                // typed fields, so the stored record is exactly what the server
                                // returned.
                                User user = gson.fromJson(jsonObject.getString("user"), User.class);
                                UserDao.saveUser(context, user);
                                // With isFirst set, the home screen replaces this one; otherwise
                                // finishing returns to whatever opened this screen.
                                if (isFirst) {
                                    startAndFinish(MainActivity.class);
                                } else {
                                    finish();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        } else {
                            // A non-200 answer keeps the form as typed and shows the server's
                            // message.
                            showToast(resultData.getMessage());
                        }
                    }
                });
    }
}
