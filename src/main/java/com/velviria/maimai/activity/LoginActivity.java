/*
 * Signs a user in with a phone number and an SMS code. The code link posts the phone number, and a
 * status-200 reply stores the returned nonce_str in a static field and starts a 60-second
 * countdown on the link. The login button needs phone, nonce and code before it posts them. On
 * success it saves the returned user, token and role 0, uploads the push registration id if there
 * is one, and then opens the main screen or the identity screen. The countdown runs on a Timer
 * thread that posts message 2000 to a Handler, and that Handler updates the link's text once a
 * second.
 */
package com.velviria.maimai.activity;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.king.base.util.LogUtils;
import com.king.base.util.SharedPreferencesUtils;
import com.king.base.util.StringUtils;
import com.velviria.maimai.R;
import com.velviria.maimai.admin.AdminLoginActivity;
import com.velviria.maimai.base.PureActivity;
import com.velviria.maimai.db.User;
import com.velviria.maimai.db.UserDao;
import com.velviria.maimai.http.ApiEndpoints;
import com.velviria.maimai.http.JsonResultCallback;
import com.velviria.maimai.http.ResultData;
import com.umeng.message.PushAgent;
import com.zhy.http.okhttp.OkHttpUtils;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.Call;
import okhttp3.MediaType;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends PureActivity {

    /**
     * Static, so the value is shared by every instance of this activity and outlives the one that
     * requested it. It is set only by a status-200 SMS reply, and the login click refuses to
     * proceed while it is blank.
     */
    private static String nonceStr;
    private EditText phoneEt;
    private EditText codeEt;
    private Button loginButton;
    private TextView agentLoginTv;
    private TextView staffLoginTv;
    private TextView smsCodeTv;
    private TextView protocolTv;
    /**
     * Seconds left on the code link. startCountdown resets it to 60 and each handler tick takes
     * one off.
     */
    private int countdown;
    /**
     * Set true by startCountdown and read by the timer task before every tick it posts.
     */
    private boolean counting;
    /**
     * Replaced on each startCountdown, and cancelled when the count reaches zero and in onDestroy.
     */
    private Timer timer;

    /**
     * Created during field initialisation, so it is bound to the looper of the thread that builds
     * the activity. All text changes for the countdown therefore run there, not on the timer
     * thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 2000:
                    // Trace: startCountdown sets 60 and the first tick comes at once, giving 59
                    // and the text for 59s. Each tick while the link is disabled also blocks
                    // clicks on it. The 60th tick shows 0s, and the next one, about 60 s after the
                    // start, re-enables the link and stops the timer.
                    if (countdown > 0) {
                        countdown--;
                        smsCodeTv.setEnabled(false);
                        smsCodeTv.setText("剩余" + countdown + "s");
                    } else {
                        smsCodeTv.setEnabled(true);
                        smsCodeTv.setText("重新发送");
                        // Stops the timer so no further ticks are scheduled until the next
                        // startCountdown.
                        timer.cancel();
                    }
                    break;
            }
        }
    };

    @Override
    public int getLayoutId() {
        return R.layout.activity_login;
    }

    @Override
    public void initViews() {
        loginButton = (Button) findView(R.id.login_btn);
        agentLoginTv = (TextView) findView(R.id.agent_login_tv);
        staffLoginTv = (TextView) findView(R.id.staff_login_tv);
        phoneEt = (EditText) findView(R.id.login_phone_et);
        codeEt = (EditText) findView(R.id.login_code_et);
        smsCodeTv = (TextView) findView(R.id.sms_code_tv);
        protocolTv = (TextView) findView(R.id.user_protocol_tv);
    }

    @Override
    public void initData() {
        // Same starting value that startCountdown restores on each successful code request.
        countdown = 60;
        counting = false;
    }

    @Override
    public void initListeners() {
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Checks run in a fixed order: phone, then nonce (present only after a code was
                // sent), then the typed code. The password argument is null, and login never puts
                // it into the request body.
                String phone = phoneEt.getText().toString();
                String smsCode = codeEt.getText().toString();
                if (StringUtils.isBlank(phone)) {
                    showToast("请填写手机号");
                } else if (StringUtils.isBlank(nonceStr)) {
                    showToast("未发送验证码");
                } else if (StringUtils.isBlank(smsCode)) {
                    showToast("请填写验证码");
                } else {
                    login(phone, null, smsCode, nonceStr);
                }
            }
        });
        agentLoginTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stores role 1 in shared preferences, then starts the admin login screen and
                // finishes this one. The staff link does the same with role 2, and a code login
                // later overwrites the role with 0.
                SharedPreferencesUtils.put(context, "role", 1);
                startAndFinish(AdminLoginActivity.class);
            }
        });
        staffLoginTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SharedPreferencesUtils.put(context, "role", 2);
                startAndFinish(AdminLoginActivity.class);
            }
        });
        smsCodeTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only the phone number is needed to ask for a code; the nonce comes back in the
                // reply.
                String phone = phoneEt.getText().toString();
                if (StringUtils.isBlank(phone)) {
                    showToast("请填写手机号");
                } else {
                    sendSmsCode(phone);
                }
            }
        });
        protocolTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openWeb("用户协议", ApiEndpoints.GUIDE_REGISTER_URL);
            }
        });

    }

    /**
     * Every call replaces the Timer with a new one with period 1000 ms and a first tick
     * immediately. Ticks reach the handler only while counting is true.
     */
    private void startCountdown() {
        countdown = 60;
        counting = true;
        // Without this cancel, a second successful request during a countdown would leave two
        // timers posting ticks, and the count would drop by two each second.
        if (timer != null) {
            timer.cancel();
        }
        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Runs on the timer's own thread and only posts a message, so the views are
                // touched solely inside the handler.
                if (counting)
                    handler.sendEmptyMessage(2000);
            }
        }, 0, 1000);
    }

    @Override
    protected void onDestroy() {
        // Stops the timer thread so it does not keep posting ticks after the activity is
        // destroyed.
        if (timer != null) {
            timer.cancel();
        }
        super.onDestroy();
    }

    /**
     * Posts {"phone": ...} as JSON and tags the request with this activity. In the reply, the body
     * is read twice: once as ResultData for status and message, and once as a JSONObject for
     * nonce_str.
     */
    private void sendSmsCode(String phone) {
        final Gson gson = new GsonBuilder().create();
        HashMap<String, String> paramMap = new HashMap<>();
        paramMap.put("phone", phone);
        String jsonString = gson.toJson(paramMap);

        OkHttpUtils
                .postString()
                .url(ApiEndpoints.SMS_CODE_URL)
                .mediaType(MediaType.parse("application/json; charset=utf-8"))
                .content(jsonString)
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

                    public void handleResponse(String jsonString, int id) {
                        ResultData resultData = new Gson().fromJson(jsonString, ResultData.class);
                        if (resultData.getStatus() == 200) {
                            showToast("验证码已发送");
                            try {
                                JSONObject jsonObject = new JSONObject(jsonString);
                                // If nonce_str is absent, the JSONException is caught and nonceStr
                                // keeps its previous value (null on a first request), but the
                                // countdown below still starts.
                                nonceStr = jsonObject.getString("nonce_str");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            startCountdown();
                        } else {
                            showToast(resultData.getMessage());
                        }
                    }
                });
    }

    private void register(String phone, String password, String code, String nonceStr) {
        final Gson gson = new GsonBuilder().create();
        HashMap<String, String> paramMap = new HashMap<>();
        paramMap.put("phone", phone);
        paramMap.put("nonce_str", nonceStr);
        paramMap.put("password", password);
        paramMap.put("code", code);
        String jsonString = gson.toJson(paramMap);

        OkHttpUtils
                .postString()
                .url(ApiEndpoints.USER_URL)
                .mediaType(MediaType.parse("application/json; charset=utf-8"))
                .content(jsonString)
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

                    public void handleResponse(String jsonString, int id) {
                        ResultData resultData = gson.fromJson(jsonString, ResultData.class);
                        if (resultData.getStatus() == 200) {
                            try {
                                JSONObject jsonObject = new JSONObject(jsonString);
                                startAndFinish(MainActivity.class);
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
     * The body carries phone, nonce_str and code only. The password parameter is accepted but not
     * sent.
     */
    private void login(String phone, String password, String code, String nonceStr) {
        final Gson gson = new GsonBuilder().create();
        HashMap<String, String> paramMap = new HashMap<>();
        paramMap.put("phone", phone);
        paramMap.put("nonce_str", nonceStr);
        paramMap.put("code", code);
        String jsonString = gson.toJson(paramMap);

        OkHttpUtils
                .postString()
                .url(ApiEndpoints.LOGIN_URL)
                .mediaType(MediaType.parse("application/json; charset=utf-8"))
                .content(jsonString)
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

                    public void handleResponse(String jsonString, int id) {
                        ResultData resultData = gson.fromJson(jsonString, ResultData.class);
                        if (resultData.getStatus() == 200) {
                            try {
                                JSONObject jsonObject = new JSONObject(jsonString);
                                // The user field is read as a string and then parsed with Gson. It
                                // is saved before the token is read, so a reply without a token
                                // leaves the user saved, shows no toast and stays on this screen.
                                User user = gson.fromJson(jsonObject.getString("user"), User.class);
                                UserDao.saveUser(context, user);
                                String token = jsonObject.getString("token");
                                SharedPreferencesUtils.put(context, "token", token);
                                // Role 0 marks a code login, as opposed to the 1 or 2 stored by
                                // the agent and staff links.
                                SharedPreferencesUtils.put(context, "role", 0);
                                /* 上传Device Token值 */
                                String deviceToken = PushAgent.getInstance(context).getRegistrationId();
                                if (StringUtils.isNotBlank(deviceToken))
                                    uploadDeviceToken(deviceToken);
                                // Verified users go to the main screen. Others open
                                // UserAuthActivity with isFirst set to true. Either way this
                                // activity finishes, so back does not return to it.
                                if (user.getIdentity_verified()) {
                                    startAndFinish(MainActivity.class);
                                } else {
                                    Intent intent = new Intent(LoginActivity.this, UserAuthActivity.class);
                                    intent.putExtra("isFirst", true);
                                    startActivity(intent);
                                    finish();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        } else {
                            showToast(resultData.getMessage());
                        }
                    }
                });
    }

    /* 上传Device Token值 */
    private void uploadDeviceToken(String deviceToken) {
        final Gson gson = new GsonBuilder().create();
        HashMap<String, String> paramMap = new HashMap<>();
        paramMap.put("device_token", deviceToken);
        String jsonString = gson.toJson(paramMap);

        OkHttpUtils
                .postString()
                .url(ApiEndpoints.DEVICE_TOKEN_URL)
                .mediaType(MediaType.parse("application/json; charset=utf-8"))
                .content(jsonString)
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

                    public void handleResponse(String jsonString, int id) {
                        ResultData resultData = new Gson().fromJson(jsonString, ResultData.class);
                        if (resultData.getStatus() == 200) {
                            LogUtils.e("Device Token已更新");
                        } else {
                            LogUtils.e(resultData.getMessage());
                        }
                    }
                });
    }

}
