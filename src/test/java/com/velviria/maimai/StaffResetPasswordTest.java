/*
 * Tests the staff password reset screen: its checks on each field in turn, and a full reset by SMS
 * code followed by a login with the new password. requestCode builds the screen through a
 * controller and asks for a code, since submitting needs the nonce from that reply. The full test
 * restores the known password in finally, so the shared account is reset even if a step fails.
 */
package com.velviria.maimai;

import com.velviria.maimai.activity.SettingsActivity;
import com.velviria.maimai.admin.AdminLoginActivity;
import com.velviria.maimai.admin.MainPartnerActivity;
import com.velviria.maimai.admin.StaffResetPwdActivity;
import com.velviria.maimai.http.ApiEndpoints;
import com.velviria.maimai.util.CodecUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class StaffResetPasswordTest extends AppTestBase {

    /**
     * Phone of the account whose password this test resets and restores.
     */
    private static final String PHONE = "13800000002";

    private static ActivityController<StaffResetPwdActivity> requestCode() {
        // setup() runs the screen up to resumed; the controller is returned so the caller can
        // destroy the screen later.
        ActivityController<StaffResetPwdActivity> controller = Robolectric.buildActivity(StaffResetPwdActivity.class).setup();
        click(controller.get(), R.id.sms_code_tv);
        waitForToast("验证码已发送");
        return controller;
    }

    private static void submit(StaffResetPwdActivity reset, String toast) {
        click(reset, R.id.reset_psw_btn);
        waitForToast(toast);
    }

    @Test
    public void eachMissingOrMismatchedFieldIsRefusedInOrder() throws Exception {
        signInAdmin(2);
        Field nonce = StaffResetPwdActivity.class.getDeclaredField("nonceStr");
        nonce.setAccessible(true);
        // nonceStr is static, so a value left by another test in the same JVM is cleared; with it
        // empty, the first submit must ask for a code.
        nonce.set(null, null);
        // The checks run in order nonce, code, new password, repeat, match; each submit fills one
        // more field and expects the next refusal.
        submit(start(StaffResetPwdActivity.class), "请获取验证码");
        StaffResetPwdActivity reset = requestCode().get();
        submit(reset, "请填写验证码");
        type(reset, R.id.sms_code_et, "123456");
        submit(reset, "请设置新密码");
        type(reset, R.id.new_psw_et, "abc123");
        submit(reset, "请在输入一次新密码");
        type(reset, R.id.psw_again_et, "abc124");
        submit(reset, "两次输入的密码不一致");
    }

    @Test
    public void smsCodeResetsPasswordThatThenLogsIn() throws Exception {
        signInAdmin(2);
        try {
            MainPartnerActivity home = start(MainPartnerActivity.class);
            click(home, R.id.setting_iv);
            SettingsActivity settings = start(SettingsActivity.class, waitForStarted(home, SettingsActivity.class));
            click(settings, R.id.reset_pwd_tv);
            waitForStarted(settings, StaffResetPwdActivity.class);
            Set<Thread> before = timerThreads();
            ActivityController<StaffResetPwdActivity> controller = requestCode();
            // Requesting a code starts exactly one new timer thread for the countdown; destroying
            // the screen below must end it.
            Set<Thread> countdown = timerThreadsSince(before);
            assertEquals(1, countdown.size());
            StaffResetPwdActivity reset = controller.get();
            // smsCode supplies the code sent to PHONE, so the real code is typed.
            type(reset, R.id.sms_code_et, smsCode(PHONE));
            type(reset, R.id.new_psw_et, "654321");
            type(reset, R.id.psw_again_et, "654321");
            submit(reset, "密码设置成功！");
            assertTrue(reset.isFinishing());
            controller.destroy();
            assertEnded(countdown);

            AdminLoginActivity login = start(AdminLoginActivity.class);
            type(login, R.id.admin_phone_et, PHONE);
            type(login, R.id.admin_pwd_et, "654321");
            click(login, R.id.activity_login_btn);
            waitForStarted(login, MainPartnerActivity.class);
        } finally {
            // Restores password 123456 through the API: a fresh admin SMS code supplies the nonce,
            // and the PUT must reply with status 200.
            String nonce = call("POST", ApiEndpoints.ADMIN_SMS_CODE_URL, "{\"phone\":\"" + PHONE + "\"}").getString("nonce_str");
            assertEquals(200, call("PUT", ApiEndpoints.STAFF_PASSWORD_URL, "{\"phone\":\"" + PHONE + "\",\"nonce_str\":\"" + nonce
                    + "\",\"code\":\"" + smsCode(PHONE) + "\",\"password\":\"" + CodecUtil.encode("123456") + "\"}").getInt("status"));
        }
    }
}
