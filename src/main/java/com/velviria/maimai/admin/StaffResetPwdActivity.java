/*
 * Resets a password with an SMS code for the phone number kept in shared preferences. Tapping the
 * code label posts that phone to the SMS endpoint; a 200 reply supplies a nonce_str and starts a
 * 60-second countdown on the label. The countdown runs on a Timer thread that posts a message
 * every second to a main-thread Handler, which edits the label. The reset button checks the form,
 * then sends phone, encoded new password, code and nonce in a PUT to the agent or staff endpoint,
 * chosen by the stored role. A successful reply closes the activity.
 */
package com.velviria.maimai.admin;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.king.base.util.SharedPreferencesUtils;
import com.king.base.util.StringUtils;
import com.velviria.maimai.R;
import com.velviria.maimai.base.PureActivity;
import com.velviria.maimai.http.ApiEndpoints;
import com.velviria.maimai.http.JsonResultCallback;
import com.velviria.maimai.http.ResultData;
import com.velviria.maimai.util.CodecUtil;
import com.zhy.http.okhttp.OkHttpUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 重置密码
 */
public class StaffResetPwdActivity extends PureActivity {


    private ImageView backIv;


    private EditText smsCodeEt;
    private EditText newPswEt;
    private EditText pswAgainEt;


    private TextView smsCodeTv;
    private Button resetPswBtn;

    private String phone;

    /**
     * Static, so it is shared by every instance of this activity. Only a successful code request
     * sets it. The reset button refuses to send while it is blank, so a code must be requested
     * first.
     */
    private static String nonceStr;

    /**
     * Seconds left on the label. startCountdown sets it back to 60, and each Handler tick takes
     * one off.
     */
    private int countdown; // 计时
    /**
     * initData sets it false and startCountdown sets it true. The timer task posts ticks only
     * while it is true.
     */
    private boolean counting; //计时标志
    private Timer timer;
    /**
     * Built during field initialisation on the main thread, so handleMessage runs on the UI
     * thread. This lets the Timer's background thread change views only through messages sent
     * here.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // 2000 is the only message the timer task sends, one each second.
                case 2000:
                    // Each tick takes one second off: from 60 the label shows 59s down to 0s, and
                    // the following tick enables it as "resend" and stops the timer.
                    if (countdown > 0) {
                        countdown--;

                        smsCodeTv.setEnabled(false);
                        smsCodeTv.setText("剩余" + countdown + "s");
                    } else {
                        smsCodeTv.setEnabled(true);
                        smsCodeTv.setText("重新发送");
                        // Cancelling stops further ticks. The re-enabled label can start a new
                        // request, and that request builds a fresh Timer.
                        timer.cancel();
                    }

                    break;
            }
        }
    };

    @Override
    public int getLayoutId() {
        return R.layout.activity_reset_password;
    }

    @Override
    public void initViews() {
        backIv = findView(R.id.back_iv);

        smsCodeEt = findView(R.id.sms_code_et);

        newPswEt = findView(R.id.new_psw_et);

        pswAgainEt = findView(R.id.psw_again_et);


        smsCodeTv = findView(R.id.sms_code_tv);

        resetPswBtn = findView(R.id.reset_psw_btn);

    }

    @Override
    public void initData() {
        countdown = 60; // 倒计时
        counting = false;

        // When no phone is stored, the fallback "0" is used and later sent as-is in both the code
        // request and the reset request.
        phone = SharedPreferencesUtils.getString(context, "phone", "0");


    }

    @Override
    public void initListeners() {
        backIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        smsCodeTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // While the countdown runs the label is disabled, so it ignores clicks until the
                // count reaches 0.
                requestSmsCode(phone);
            }
        });

        resetPswBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String smsCode = smsCodeEt.getText().toString();

                String newPsw = newPswEt.getText().toString();
                String pswAgain = pswAgainEt.getText().toString();


                // Checks run in order, and the first failure shows its toast and stops. For
                // example, with a nonce present but an empty code field, only "请填写验证码" appears and
                // nothing is sent.
                if (StringUtils.isBlank(nonceStr)) {
                    showToast("请获取验证码");
                } else if (StringUtils.isBlank(smsCode)) {
                    showToast("请填写验证码");
                } else if (StringUtils.isBlank(newPsw)) {
                    showToast("请设置新密码");
                } else if (StringUtils.isBlank(pswAgain)) {
                    showToast("请在输入一次新密码");
                } else if (!StringUtils.equals(newPsw, pswAgain)) {
                    // Both password fields must match before any request is built.
                    showToast("两次输入的密码不一致");
                } else {

                    // The role defaults to 1, so with no stored role the agent endpoint is used.
                    // Role 2 goes to the staff endpoint, and any other value sends no request at
                    // all.
                    int role = SharedPreferencesUtils.getInt(StaffResetPwdActivity.this.context, "role", 1);
                    if (role == 1) {
                        // 代理
                        resetAgentPassword(phone, CodecUtil.encode(newPsw), smsCode, nonceStr);
                    } else if (role == 2) {
                        // 员工
                        resetStaffPassword(phone, CodecUtil.encode(newPsw), smsCode, nonceStr);
                    }


                }


            }
        });
    }

    /**
     * 获取验证码的倒计时
     */
    private void startCountdown() {
        countdown = 60; // 倒计时
        counting = true; //开始计时

        // 重新发送时停止上一次的计时器
        if (timer != null) {
            timer.cancel();
        }
        // A Timer cannot schedule again once cancelled, so each countdown needs a new instance.
        timer = new Timer();
        TimerTask timerTask = new TimerTask() {
            @Override
            public void run() {
                if (counting) {
                    handler.sendEmptyMessage(2000);
                }
            }
        };
        // The zero delay makes the first tick fire at once, so the label shows 59s right away,
        // then one tick every 1000 ms.
        timer.schedule(timerTask, 0, 1000);
    }

    @Override
    protected void onDestroy() {
        // Stops the timer thread so it no longer posts ticks after the activity's views are gone.
        if (timer != null) {
            timer.cancel();
        }
        super.onDestroy();
    }

    /**
     * 请求发送验证码
     */
    private void requestSmsCode(String phone) {
        // The body is JSON holding just the phone, sent by POST. Tagging it with this activity
        // groups the call under that tag in OkHttpUtils.
        Gson gson = new GsonBuilder().create();
        Map<String, Object> map = new HashMap<>();

        map.put("phone", phone);

        String json = gson.toJson(map);

        OkHttpUtils
                .postString()
                .url(ApiEndpoints.ADMIN_SMS_CODE_URL)
                .mediaType(MediaType.parse("application/json; charset=utf-8"))
                .content(json)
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

                    public void parseBody(String response, int id) {
                        Gson gson = new Gson();
                        ResultData resultData = gson.fromJson(response, ResultData.class);
                        // Status is read from the shared ResultData shape first. Only a 200 reads
                        // the nonce and starts the countdown.
                        if (resultData.getStatus() == 200) {
                            showToast("验证码已发送");

                            try {

                                JSONObject object = new JSONObject(response);
                                // The nonce is read from the raw JSON, not from ResultData. If the
                                // key is absent, the JSONException is only printed, nonceStr keeps
                                // its earlier value and the countdown still starts.
                                nonceStr = object.getString("nonce_str");

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            startCountdown();
                        } else {
                            // On a non-200 status the server's message is shown, and neither the
                            // nonce nor the countdown changes.
                            showToast(resultData.getMessage());
                        }
                    }
                });


    }


    /**
     * 请求密码
     */
    private void resetAgentPassword(String phone, String password, String code, String nonceStr) {
        // Builds a JSON body with phone, nonce_str, password and code, and sends it as a PUT to
        // the agent password endpoint.
        Gson gson = new GsonBuilder().create();
        Map<String, Object> map = new HashMap<>();

        map.put("phone", phone);
        map.put("nonce_str", nonceStr);
        map.put("password", password);
        map.put("code", code);

        String json = gson.toJson(map);
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json);

        OkHttpUtils
                .put()
                .url(ApiEndpoints.AGENT_PASSWORD_URL)
                .requestBody(requestBody)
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

                    public void parseBody(String response, int id) {
                        // Uses the gson built above, which the anonymous callback captures.
                        ResultData resultData = gson.fromJson(response, ResultData.class);
                        if (resultData.getStatus() == 200) {
                            showToast("密码设置成功！");
                            // Closes the screen only on status 200. Other statuses leave the form
                            // filled in so the user can retry.
                            StaffResetPwdActivity.this.finish();
                        } else {
                            showToast(resultData.getMessage());
                        }
                    }
                });
    }
    /**
     * 请求密码
     */
    private void resetStaffPassword(String phone, String password, String code, String nonceStr) {
        // Same body and reply handling as resetAgentPassword; only the endpoint differs.
        Gson gson = new GsonBuilder().create();
        Map<String, Object> map = new HashMap<>();

        map.put("phone", phone);
        map.put("nonce_str", nonceStr);
        map.put("password", password);
        map.put("code", code);

        String json = gson.toJson(map);
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json);

        OkHttpUtils
                .put()
                .url(ApiEndpoints.STAFF_PASSWORD_URL)
                .requestBody(requestBody)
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

                    public void parseBody(String response, int id) {
                        ResultData resultData = gson.fromJson(response, ResultData.class);
                        if (resultData.getStatus() == 200) {
                            showToast("密码设置成功！");
                            StaffResetPwdActivity.this.finish();
                        } else {
                            showToast(resultData.getMessage());
                        }
                    }
                });
    }
}
