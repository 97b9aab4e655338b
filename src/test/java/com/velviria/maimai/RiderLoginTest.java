/*
 * Signs in with the SMS code the backend issued and checks that the saved token rides on later
 * requests without the test adding it, and that the countdown's timer thread ends when the login
 * screen is destroyed. A wrong code shows the backend's message as a toast.
 */
package com.velviria.maimai;

import com.velviria.maimai.activity.LoginActivity;
import com.velviria.maimai.activity.MainActivity;
import com.velviria.maimai.http.ApiEndpoints;
import com.velviria.maimai.http.JsonResultCallback;
import com.zhy.http.okhttp.OkHttpUtils;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.Set;

import okhttp3.Call;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

public class RiderLoginTest extends AppTestBase {

    /**
     * Built through a controller so a caller can destroy the activity later.
     */
    private ActivityController<LoginActivity> requestCode(String phone) throws Exception {
        ActivityController<LoginActivity> controller = Robolectric.buildActivity(LoginActivity.class).setup();
        type(controller.get(), R.id.login_phone_et, phone);
        click(controller.get(), R.id.sms_code_tv);
        waitForToast("验证码已发送");
        return controller;
    }

    @Test
    public void smsLoginSavesTokenThatLaterRequestsCarry() throws Exception {
        Set<Thread> before = timerThreads();
        ActivityController<LoginActivity> controller = requestCode("13900000001");
        Set<Thread> countdown = timerThreadsSince(before);
        // Requesting a code starts exactly one new timer thread, the countdown.
        assertEquals(1, countdown.size());
        LoginActivity login = controller.get();
        String code = smsCode("13900000001");
        assertNotNull(code);
        type(login, R.id.login_code_et, code);
        click(login, R.id.login_btn);
        waitForStarted(login, MainActivity.class);
        assertFalse(token().isEmpty());
        controller.destroy();
        // Destroying the activity must stop that countdown thread.
        assertEnded(countdown);

        // A one-element array lets the callback store either the body or the error, and the wait
        // ends on whichever arrives.
        Object[] reply = new Object[1];
        // No header is set here, so the 200 reply for this user proves the client attaches the
        // saved token itself.
        OkHttpUtils.get().url(ApiEndpoints.SELF_URL).tag(this).build().execute(new JsonResultCallback() {
            @Override
            public void onResponse(Object response, int id) {
                reply[0] = response;
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                reply[0] = e;
            }
        });
        waitFor(() -> reply[0] != null);
        JSONObject self = new JSONObject((String) reply[0]);
        assertEquals(200, self.getInt("status"));
        assertEquals("13900000001", self.getJSONObject("user").getString("phone"));
    }

    @Test
    public void wrongCodeShowsServerMessage() throws Exception {
        LoginActivity login = requestCode("13900000002").get();
        String code = smsCode("13900000002");
        // Picks whichever of two fixed codes differs from the issued one, so the code sent is
        // always wrong.
        type(login, R.id.login_code_et, code.equals("000000") ? "111111" : "000000");
        click(login, R.id.login_btn);
        waitForToast("验证码错误");
    }
}
