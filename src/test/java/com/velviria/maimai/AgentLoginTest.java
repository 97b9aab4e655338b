/*
 * Drives the admin login screen reached from the rider login page, once through the agent link and
 * once through the staff link. It checks what a successful login stores and uploads, and the
 * refusals made before and at the backend.
 */
package com.velviria.maimai;

import com.king.base.util.SharedPreferencesUtils;
import com.umeng.message.PushAgent;
import com.velviria.maimai.activity.LoginActivity;
import com.velviria.maimai.admin.AdminLoginActivity;
import com.velviria.maimai.admin.MainPartnerActivity;
import com.velviria.maimai.http.ApiEndpoints;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;

public class AgentLoginTest extends AgentTestBase {

    /**
     * Follows the given link, then builds the admin screen from the very intent the link started,
     * so whatever the link put in it reaches the screen.
     */
    private AdminLoginActivity open(int link) {
        LoginActivity login = start(LoginActivity.class);
        click(login, link);
        return startNext(login, AdminLoginActivity.class);
    }

    @Test
    public void agentAndStaffLogInWithPasswordAndUploadDeviceToken() throws Exception {
        // Each row holds the link id, the expected saved role, the screen title, the phone and the
        // endpoint returning that account's own record.
        Object[][] cases = {{R.id.agent_login_tv, 1, "代理商登录", "13800000001", ApiEndpoints.AGENT_SELF_URL},
                {R.id.staff_login_tv, 2, "服务商登录", "13800000002", ApiEndpoints.STAFF_SELF_URL}};
        for (Object[] c : cases) {
            // The token is emptied so the second case does not start with the first case's
            // session.
            SharedPreferencesUtils.put(RuntimeEnvironment.getApplication(), "token", "");
            AdminLoginActivity admin = open((Integer) c[0]);
            assertEquals(c[2], text(admin, R.id.login_title_tv));
            type(admin, R.id.admin_phone_et, (String) c[3]);
            type(admin, R.id.admin_pwd_et, "123456");
            click(admin, R.id.activity_login_btn);
            waitForStarted(admin, MainPartnerActivity.class);
            assertEquals(c[1], SharedPreferencesUtils.getInt(RuntimeEnvironment.getApplication(), "role", 0));
            assertEquals(c[3], SharedPreferencesUtils.getString(RuntimeEnvironment.getApplication(), "phone", ""));
            String pushId = PushAgent.getInstance(RuntimeEnvironment.getApplication()).getRegistrationId();
            // The device token upload is not finished when the home screen opens, so the test
            // polls the account record until it matches the push registration id.
            waitFor(() -> pushId.equals(call("GET", (String) c[4], null).getJSONObject("self").optString("device_token")));
        }
    }

    @Test
    public void missingFieldsAndWrongPasswordAreRefused() {
        AdminLoginActivity admin = open(R.id.agent_login_tv);
        click(admin, R.id.activity_login_btn);
        waitForToast("请填写手机号码");
        type(admin, R.id.admin_phone_et, "13800000001");
        // A single space must count as an empty password.
        type(admin, R.id.admin_pwd_et, " ");
        click(admin, R.id.activity_login_btn);
        waitForToast("请填写密码");
        type(admin, R.id.admin_pwd_et, "654321");
        click(admin, R.id.activity_login_btn);
        waitForToast("手机号或密码错误");
        // No refused attempt may leave a session behind.
        assertEquals("", token());
    }
}
