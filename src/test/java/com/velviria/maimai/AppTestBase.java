/*
 * Lets Robolectric tests drive the app's screens against a running backend. It provides polling
 * waits that keep the main looper moving, screen start-up and capture of the intents screens
 * start, typing and clicking, and reading of texts, toasts and dialogs. It also makes direct API
 * calls through the app's HTTP client and signs in riders, agents and staff by writing the same
 * saved preferences the login screens write. Timer thread helpers let a test check that the timers
 * it caused have stopped.
 */
package com.velviria.maimai;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.king.base.util.SharedPreferencesUtils;
import com.velviria.maimai.http.ApiEndpoints;
import com.velviria.maimai.util.CodecUtil;
import com.zhy.http.okhttp.OkHttpUtils;

import org.json.JSONObject;

import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Helpers for tests that drive the app's screens against the backend stand-in (started by test.sh). */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    /** Runs the main looper until the condition holds (network replies arrive on it), at most 15 s. */
    protected static void waitFor(Callable<Boolean> condition) {
        // Each pass idles the looper, checks the condition, then sleeps 20 ms. A condition that
        // throws fails at once instead of being retried.
        long end = System.currentTimeMillis() + 15000;
        try {
            while (System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle();
                if (Boolean.TRUE.equals(condition.call())) {
                    return;
                }
                Thread.sleep(20);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        throw new AssertionError("condition not met in time");
    }

    protected static void waitForToast(String text) {
        // String.valueOf turns "no toast yet" into "null", which never matches, so the wait goes
        // on.
        waitFor(() -> text.equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
    }

    protected static <T extends Activity> T start(Class<T> cls) {
        return start(cls, new Intent(RuntimeEnvironment.getApplication(), cls));
    }

    protected static <T extends Activity> T start(Class<T> cls, Intent intent) {
        // setup() takes the activity through create, start and resume and makes it visible.
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** Waits until the activity starts another one of the given class and returns its intent. */
    protected static Intent waitForStarted(Activity from, Class<?> cls) {
        // A one-element array carries the intent out of the lambda.
        Intent[] found = new Intent[1];
        waitFor(() -> {
            Intent next = shadowOf(from).getNextStartedActivity();
            // Intents of other classes are taken off the queue and dropped, so a later wait cannot
            // find them.
            while (next != null && !cls.getName().equals(next.getComponent().getClassName())) {
                next = shadowOf(from).getNextStartedActivity();
            }
            found[0] = next;
            return next != null;
        });
        return found[0];
    }

    /**
     * setText runs the field's text watchers as typing would, and several screens start their
     * search from that.
     */
    protected static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    protected static void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        // performClick returns false when no click listener is set, so a button without a handler
        // fails here.
        assertTrue(view.performClick());
    }

    /** The last SMS code the backend stand-in logged for this phone (the log is the only place it appears). */
    protected static String smsCode(String phone) throws Exception {
        // The log path comes from the backend.log system property, falling back to
        // target/backend.log.
        List<String> lines = Files.readAllLines(Paths.get(System.getProperty("backend.log", "target/backend.log")),
                StandardCharsets.UTF_8);
        // Every matching line overwrites the code, so the latest SMS wins: a line "SMS
        // phone=13700000001 code=482913" gives "482913". The result is null when the phone never
        // appears.
        Pattern pattern = Pattern.compile("SMS phone=" + Pattern.quote(phone) + " code=(\\d+)");
        String code = null;
        for (String line : lines) {
            Matcher m = pattern.matcher(line);
            if (m.find()) {
                code = m.group(1);
            }
        }
        return code;
    }

    protected static String token() {
        return SharedPreferencesUtils.getString(RuntimeEnvironment.getApplication(), "token", "");
    }

    /** A request through the app's own HTTP client (its DNS lookup, the saved token header); for setting up data. */
    protected static JSONObject call(String method, String url, String json) throws Exception {
        // A null json sends no body, as a GET needs.
        RequestBody body = json == null ? null
                : RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json);
        Request request = new Request.Builder().url(url).method(method, body).build();
        // The call runs synchronously on the test thread. A reply that is not a JSON object throws
        // from the constructor below.
        String reply = OkHttpUtils.getInstance().getOkHttpClient().newCall(request).execute().body().string();
        return new JSONObject(reply);
    }

    /** Signs a rider in through the API (SMS code read from the stand-in's log) and saves the session as login does. */
    protected static JSONObject signInRider(String phone) throws Exception {
        // The token is cleared first so the SMS and login requests carry no old session.
        SharedPreferencesUtils.put(RuntimeEnvironment.getApplication(), "token", "");
        String nonce = call("POST", ApiEndpoints.SMS_CODE_URL, "{\"phone\":\"" + phone + "\"}").getString("nonce_str");
        JSONObject login = call("POST", ApiEndpoints.LOGIN_URL, "{\"phone\":\"" + phone + "\",\"nonce_str\":\"" + nonce
                + "\",\"code\":\"" + smsCode(phone) + "\"}");
        SharedPreferencesUtils.put(RuntimeEnvironment.getApplication(), "token", login.getString("token"));
        // Role 0 marks a rider session.
        SharedPreferencesUtils.put(RuntimeEnvironment.getApplication(), "role", 0);
        return login;
    }

    /** Signs the seeded agent (role 1) or staff member (role 2) in, as AdminLoginActivity saves it. */
    protected static void signInAdmin(int role) throws Exception {
        String phone = role == 1 ? "13800000001" : "13800000002";
        String url = role == 1 ? ApiEndpoints.AGENT_LOGIN_URL : ApiEndpoints.STAFF_LOGIN_URL;
        SharedPreferencesUtils.put(RuntimeEnvironment.getApplication(), "token", "");
        // The password goes through CodecUtil.encode, and the SMS code and nonce are sent empty
        // for a password login.
        JSONObject login = call("POST", url, "{\"phone\":\"" + phone + "\",\"password\":\""
                + CodecUtil.encode("123456") + "\",\"code\":\"\",\"nonce_str\":\"\"}");
        SharedPreferencesUtils.put(RuntimeEnvironment.getApplication(), "token", login.getString("token"));
        SharedPreferencesUtils.put(RuntimeEnvironment.getApplication(), "role", role);
        SharedPreferencesUtils.put(RuntimeEnvironment.getApplication(), "phone", phone);
    }

    /**
     * Shared by every test in the JVM, so numbers stay unique across classes in one run.
     */
    private static int phones;

    /** A phone number no other test of this run uses: a rider who logs in with it starts unverified with nothing. */
    protected static String newPhone() {
        // The third call gives 13700000003; past 99999999 the number gains a digit.
        return String.format("137%08d", ++phones);
    }

    protected static String text(View view, int id) {
        // String.valueOf turns a null text into "null".
        return String.valueOf(((TextView) view.findViewById(id)).getText());
    }

    protected static String text(Activity activity, int id) {
        // Searches the whole window, so views anywhere on the screen are found.
        return text(activity.getWindow().getDecorView(), id);
    }

    /** Checks the title of the latest dialog and taps its positive button. */
    protected static void confirm(String title) {
        // Fails with a ClassCastException if the latest dialog is not an AlertDialog.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(title, shadowOf(dialog).getTitle().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /** The threads of the live java.util.Timers. */
    protected static Set<Thread> timerThreads() {
        // The key set is copied so removeIf edits only this set. java.util.Timer names its threads
        // Timer-N by default.
        Set<Thread> threads = new HashSet<>(Thread.getAllStackTraces().keySet());
        threads.removeIf(thread -> !thread.getName().startsWith("Timer-"));
        return threads;
    }

    /** The threads of the java.util.Timers started since the given ones were taken. */
    protected static Set<Thread> timerThreadsSince(Set<Thread> before) {
        Set<Thread> threads = timerThreads();
        // The difference keeps only the threads started after before was taken.
        threads.removeAll(before);
        return threads;
    }

    /** Waits up to 2 s for each of the threads to end. */
    protected static void assertEnded(Set<Thread> threads) throws InterruptedException {
        for (Thread thread : threads) {
            // Each thread gets its own 2 s, so n threads can take up to 2n seconds.
            thread.join(2000);
            assertFalse(thread.getName(), thread.isAlive());
        }
    }

    /** A code no other test uses, for devices a test registers itself. */
    protected static String uniqueCode(String prefix) {
        // Appends System.nanoTime written in base 36 and uppercased to the prefix, giving T
        // followed by digits and capital letters.
        return prefix + Long.toString(System.nanoTime(), 36).toUpperCase();
    }
}
