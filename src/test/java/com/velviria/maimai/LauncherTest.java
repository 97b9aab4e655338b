/*
 * Checks that the app's launch entry point is the login screen running under MaimaiApplication,
 * and that pressing login with no phone typed is refused with the phone-required toast.
 */
package com.velviria.maimai;

import android.content.Intent;

import com.velviria.maimai.activity.LoginActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class LauncherTest extends AppTestBase {

    @Test
    public void launcherShowsLoginAndAsksForPhone() {
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.velviria.maimai");
        // getLaunchIntentForPackage resolves the manifest's launcher activity, so this fails if
        // the launcher intent filter moves to another activity.
        assertEquals(LoginActivity.class.getName(), intent.getComponent().getClassName());
        assertTrue(RuntimeEnvironment.getApplication() instanceof MaimaiApplication);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();

        click(login, R.id.login_btn);
        waitForToast("请填写手机号");
    }
}
