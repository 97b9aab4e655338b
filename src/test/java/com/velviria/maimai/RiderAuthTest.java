/*
 * Covers first sign-in by SMS for an unknown phone and the identity form that follows it. The
 * first test checks the countdown, that exactly one device-token upload accompanies login, that
 * the identity screen opens as the first-time flow, and what the backend then stores; the second
 * checks each local validation refusal and that none of them reaches the backend.
 */
package com.velviria.maimai;

import android.content.Intent;
import android.widget.TextView;

import com.velviria.maimai.activity.LoginActivity;
import com.velviria.maimai.activity.MainActivity;
import com.velviria.maimai.activity.UserAuthActivity;
import com.velviria.maimai.http.ApiEndpoints;

import org.json.JSONObject;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class RiderAuthTest extends RiderTestBase {

    @Test
    public void newPhoneCountsDownUploadsDeviceTokenAndVerifiesIdentity() throws Exception {
        String phone = newPhone();
        LoginActivity login = start(LoginActivity.class);
        type(login, R.id.login_phone_et, phone);
        click(login, R.id.sms_code_tv);
        waitForToast("验证码已发送");
        TextView sms = login.findViewById(R.id.sms_code_tv);
        // The label must show a remaining time between 50 and 59 seconds, and the button must stay
        // disabled while it counts.
        waitFor(() -> sms.getText().toString().matches("剩余5\\ds") && !sms.isEnabled());
        // Counting backend log lines before login and waiting for one more afterwards proves the
        // login uploads the device token exactly once.
        long uploads = logCount("/api/device_token -> 200");
        type(login, R.id.login_code_et, smsCode(phone));
        click(login, R.id.login_btn);
        Intent next = waitForStarted(login, UserAuthActivity.class);
        assertTrue(next.getBooleanExtra("isFirst", false));
        waitFor(() -> logCount("/api/device_token -> 200") == uploads + 1);

        UserAuthActivity auth = start(UserAuthActivity.class, next);
        type(auth, R.id.auth_real_name_et, "陈骑手");
        type(auth, R.id.auth_identity_number_et, "44030519950505123x");
        click(auth, R.id.auth_submit_btn);
        waitForStarted(auth, MainActivity.class);
        JSONObject user = call("GET", ApiEndpoints.SELF_URL, null).getJSONObject("user");
        assertTrue(user.getBoolean("identity_verified"));
        assertEquals("陈骑手", user.getString("real_name"));
        // The typed lowercase final x comes back uppercase, so the number is normalised somewhere
        // before it is stored.
        assertEquals("44030519950505123X", user.getString("identity_number"));
    }

    @Test
    public void identityNeedsNameAndEighteenCharNumber() throws Exception {
        signInRider(newPhone());
        UserAuthActivity auth = start(UserAuthActivity.class);
        // A name of only spaces counts as empty.
        type(auth, R.id.auth_real_name_et, "  ");
        click(auth, R.id.auth_submit_btn);
        waitForToast("请填写真实姓名");
        type(auth, R.id.auth_real_name_et, "陈骑手");
        click(auth, R.id.auth_submit_btn);
        waitForToast("请填写身份证号码");
        // Seventeen characters, one short of the required eighteen.
        type(auth, R.id.auth_identity_number_et, "44030519950505123");
        click(auth, R.id.auth_submit_btn);
        waitForToast("身份证号码格式不正确");
        assertFalse(auth.isFinishing());
        // None of the refused submits reached the backend, so the rider is still unverified.
        assertFalse(call("GET", ApiEndpoints.SELF_URL, null).getJSONObject("user").getBoolean("identity_verified"));
    }
}
