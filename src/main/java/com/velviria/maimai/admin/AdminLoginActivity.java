/*
 * Signs a partner into the app as one of two roles, read from the stored "role" preference
 * (default 1): role 1 posts to the agent login endpoint and role 2 to the staff login endpoint.
 * The login button checks that both fields are filled, encodes the password with CodecUtil and
 * hands off to agentLogin or staffLogin. Each of those posts a JSON body and, on status 200, saves
 * the returned token, the role and the phone to shared preferences. After saving, the push
 * registration id, when present, is uploaded to the matching device-token endpoint without waiting
 * for its reply, and MainPartnerActivity replaces this screen. The back arrow and the system back
 * key both lead to LoginActivity.
 */
package com.velviria.maimai.admin;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.king.base.util.LogUtils;
import com.king.base.util.SharedPreferencesUtils;
import com.king.base.util.StringUtils;
import com.velviria.maimai.R;
import com.velviria.maimai.activity.LoginActivity;
import com.velviria.maimai.base.PureActivity;
import com.velviria.maimai.base.WebActivity;
import com.velviria.maimai.http.ApiEndpoints;
import com.velviria.maimai.http.JsonResultCallback;
import com.velviria.maimai.http.ResultData;
import com.velviria.maimai.model.StaffModel;
import com.velviria.maimai.util.CodecUtil;
import com.umeng.message.PushAgent;
import com.zhy.http.okhttp.OkHttpUtils;

import java.util.HashMap;

import okhttp3.Call;
import okhttp3.MediaType;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Admin登录页面
 */

public class AdminLoginActivity extends PureActivity {

    private ImageView backIv;
    private TextView loginTitleTv;
    private EditText phoneEt, pwdEt;
    private Button loginBtn;
    private TextView applyJoinTv;

    /**
     * Login role taken from preferences in initData. 1 selects the agent title and endpoints and 2
     * the staff ones. Any other value leaves the title as laid out and makes the login button do
     * nothing once the fields pass validation.
     */
    private int role;

    @Override
    public int getLayoutId() {
        return R.layout.activity_admin_login;
    }

    @Override
    public void initViews() {
        loginBtn = (Button) findView(R.id.activity_login_btn);
        backIv = (ImageView) findView(R.id.back_iv);
        loginTitleTv = (TextView) findView(R.id.login_title_tv);
        phoneEt = (EditText) findView(R.id.admin_phone_et);
        pwdEt = (EditText) findView(R.id.admin_pwd_et);
        applyJoinTv = (TextView) findView(R.id.apply_join_tv);
    }

    @Override
    public void initData() {
        // The default of 1 means that with no saved role the screen behaves as agent login. A
        // successful login writes the role back, so the same title appears the next time this
        // screen opens.
        role = SharedPreferencesUtils.getInt(context, "role", 1);
        if (role == 1) {
            loginTitleTv.setText("代理商登录");
        } else if (role == 2) {
            loginTitleTv.setText("服务商登录");
        }
    }

    @Override
    public void onBackPressed() {
        // Back leads to the login screen rather than only closing this one: the default handling
        // runs first, then startAndFinish opens LoginActivity.
        super.onBackPressed();
        startAndFinish(LoginActivity.class);
    }

    @Override
    public void initListeners() {
        backIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startAndFinish(LoginActivity.class);
            }
        });

        loginBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String phone = phoneEt.getText().toString();
                String pwd = pwdEt.getText().toString();
                // Phone is checked before password, so with both blank only the phone prompt is
                // shown, and no request is sent until both are non-blank.
                if (StringUtils.isBlank(phone)) {
                    showToast("请填写手机号码");
                } else if (StringUtils.isBlank(pwd)) {
                    showToast("请填写密码");
                } else {
                    // The password goes through CodecUtil.encode before it is sent. The code and
                    // nonce_str arguments are passed empty, so those request fields go out as
                    // empty strings.
                    if (role == 1) {
                        agentLogin(phone, CodecUtil.encode(pwd), "", "");
                    } else if (role == 2) {
                        staffLogin(phone, CodecUtil.encode(pwd), "", "");
                    }
                }
            }
        });

        applyJoinTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the cooperation page in WebActivity through the url and title extras; this
                // link needs no login.
                Intent intent = new Intent(context, WebActivity.class);
                intent.putExtra("url", ApiEndpoints.COOPERATION_INDEX_URL);
                intent.putExtra("title", "合作共赢");
                startActivity(intent);
            }
        });
    }

    private void agentLogin(String account, String pwd, String code, String nonce_str) {
        // Final so the anonymous callback below can reuse the same Gson to parse the reply. The
        // body holds four keys, and tag(this) labels the request with this activity.
        final Gson gson = new GsonBuilder().create();
        HashMap<String, Object> params = new HashMap<>();
        params.put("phone", account);
        params.put("nonce_str", nonce_str);
        params.put("password", pwd);
        params.put("code", code);
        String requestBody = gson.toJson(params);
        OkHttpUtils.postString().url(ApiEndpoints.AGENT_LOGIN_URL)
                .mediaType(MediaType.parse("application/json; charset=utf-8"))
                .content(requestBody)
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
                        showToast("请求失败！");
                    }

                    public void handleResponse(String response, int id) {
                        // ResultData is read only for its status and message; the token and self
                        // fields are then pulled from the same body with JSONObject.
                        ResultData resultData = gson.fromJson(response, ResultData.class);
                        if (resultData.getStatus() == 200) {
                            try {
                                JSONObject jsonResult = new JSONObject(response);
                                // getString throws JSONException when token or self is missing,
                                // which skips every preference write and the navigation. The
                                // exception is only printed, and the user stays on this screen
                                // with no message.
                                String token = jsonResult.getString("token");
                                String selfStr = jsonResult.getString("self");
                                StaffModel self = gson.fromJson(selfStr, StaffModel.class);
                                // Preferences are written before MainPartnerActivity starts; the
                                // role 1 stored here is what initData reads on the next visit.
                                SharedPreferencesUtils.put(context, "token", token);
                                SharedPreferencesUtils.put(context, "role", 1);
                                SharedPreferencesUtils.put(context, "phone", self.getPhone());

                                // A blank registration id skips the upload but not the navigation,
                                // and the upload's outcome never affects login.
                                String deviceToken = PushAgent.getInstance(context).getRegistrationId();
                                if (StringUtils.isNotBlank(deviceToken)) {
                                    uploadAgentDeviceToken(deviceToken);
                                }
                                startAndFinish(MainPartnerActivity.class);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        } else {
                            // A non-200 status shows the server's message as a toast and leaves
                            // the fields as typed for another try.
                            showToast(resultData.getMessage());
                        }
                    }
                });
    }

    /**
     * Same request body and reply handling as agentLogin, but posted to the staff login URL. A
     * success stores role 2 and uploads the device token to the staff endpoint.
     */
    private void staffLogin(String account, String pwd, String code, String nonce_str) {
        final Gson gson = new GsonBuilder().create();
        HashMap<String, Object>  params = new HashMap<>();
        params.put("phone", account);
        params.put("nonce_str", nonce_str);
        params.put("password", pwd);
        params.put("code", code);
        String requestBody = gson.toJson(params);
        OkHttpUtils.postString().url(ApiEndpoints.STAFF_LOGIN_URL)
                .mediaType(MediaType.parse("application/json; charset=utf-8"))
                .content(requestBody)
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
                        showToast("请求失败！");
                    }

                    public void handleResponse(String response, int id) {
                        ResultData resultData = gson.fromJson(response, ResultData.class);
                        if (resultData.getStatus() == 200) {
                            try {
                                JSONObject jsonResult = new JSONObject(response);
                                String token = jsonResult.getString("token");
                                String selfStr = jsonResult.getString("self");
                                StaffModel self = gson.fromJson(selfStr, StaffModel.class);
                                SharedPreferencesUtils.put(context, "token", token);
                                SharedPreferencesUtils.put(context, "role", 2);
                                SharedPreferencesUtils.put(context, "phone", self.getPhone());

                                String deviceToken = PushAgent.getInstance(context).getRegistrationId();
                                if (StringUtils.isNotBlank(deviceToken)) {
                                    uploadStaffDeviceToken(deviceToken);
                                }
                                startAndFinish(MainPartnerActivity.class);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        } else {
                            showToast(resultData.getMessage());
                        }
                    }
                });
    }

    /**
     * Registers this device's push id for the logged-in agent with push_enable set to true.
     * Success and failure are only logged and network errors only printed, so the user never sees
     * the result.
     */
    private void uploadAgentDeviceToken(String deviceToken) {
        Gson mGson = new GsonBuilder().create();
        HashMap<String, Object> params = new HashMap<>();
        params.put("device_token", deviceToken);
        params.put("push_enable", true);
        String requestBody = mGson.toJson(params);
        OkHttpUtils.postString().url(ApiEndpoints.AGENT_DEVICE_TOKEN_URL)
                .mediaType(MediaType.parse("application/json; charset=utf-8"))
                .content(requestBody)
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
                    }

                    public void handleResponse(String response, int id) {
                        Gson gson = new Gson();
                        ResultData resultData = gson.fromJson(response, ResultData.class);
                        if (resultData.getStatus() == 200) {
                            LogUtils.e("Device Token已更新");
                        } else {
                            LogUtils.e(resultData.getMessage());
                        }
                    }
                });
    }

    /**
     * Staff counterpart of uploadAgentDeviceToken, identical except that it targets
     * STAFF_DEVICE_TOKEN_URL.
     */
    private void uploadStaffDeviceToken(String deviceToken) {
        Gson mGson = new GsonBuilder().create();
        HashMap<String, Object> params = new HashMap<>();
        params.put("device_token", deviceToken);
        params.put("push_enable", true);
        String requestBody = mGson.toJson(params);
        OkHttpUtils.postString().url(ApiEndpoints.STAFF_DEVICE_TOKEN_URL)
                .mediaType(MediaType.parse("application/json; charset=utf-8"))
                .content(requestBody)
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
                    }

                    public void handleResponse(String response, int id) {
                        Gson gson = new Gson();
                        ResultData resultData = gson.fromJson(response, ResultData.class);
                        if (resultData.getStatus() == 200) {
                            LogUtils.e("Device Token已更新");
                        } else {
                            LogUtils.e(resultData.getMessage());
                        }
                    }
                });
    }
}
