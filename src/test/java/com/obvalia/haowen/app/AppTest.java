package com.obvalia.haowen.app;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.obvalia.haowen.app.base.MyApplication;
import com.obvalia.haowen.app.base.SV;
import com.obvalia.haowen.app.utils.SharedPreferencesUtil;
import com.obvalia.haowen.server.Backend;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import cn.jiguang.jmrtc.api.JMRtcClient;
import cn.jpush.im.android.api.model.LocalStore;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Base of the job tests: the backend stand-in on the port the app is pointed at, and the steps a user takes. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    protected static Backend backend;
    private static int users;

    protected final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void startBackend() throws Exception {
        if (backend == null) {
            backend = Backend.start(URI.create(System.getProperty(MyApplication.SERVER)).getPort());
        }
        DeviceRingtones.install();
        LocalStore.reset();
        JMRtcClient.reset();
    }

    /** A new phone number, unused on the server. */
    protected static String newMobile() {
        return "139" + String.format("%08d", (System.nanoTime() / 1000 + ++users) % 100000000);
    }

    /** Registers a new user through the server's endpoints, as RegistActivity does: {mobile, token, uid}. */
    protected String[] newUser(String password) throws Exception {
        String mobile = newMobile();
        OkHttpClient http = new OkHttpClient();
        http.newCall(new Request.Builder().url(backend.url() + "/api/v1/token/sendcodebyreg/" + mobile).build()).execute().close();
        String body = http.newCall(new Request.Builder().url(backend.url() + "/api/v1/token/register")
                .post(new FormBody.Builder().add("mobile", mobile).add("mobile_code", backend.smsCode(mobile))
                        .add("password", password).build()).build()).execute().body().string();
        JSONObject data = new JSONObject(body).getJSONObject("data");
        return new String[]{mobile, data.getString("token"), data.getString("uid")};
    }

    /** A new user, stored as logged in the way LoginActivity stores it. */
    protected String[] signedIn() throws Exception {
        String[] user = newUser("secret1");
        SharedPreferencesUtil.putSP(context, SV.TOKEN, user[1]);
        SharedPreferencesUtil.putSP(context, SV.UID, user[2]);
        return user;
    }

    protected <T extends Activity> T open(Class<T> screen) {
        return open(screen, new Intent(context, screen));
    }

    protected <T extends Activity> T open(Class<T> screen, Intent intent) {
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        settle();
        return activity;
    }

    /** Runs the main thread until the app's requests have come back (a quiet spell of 300 ms). */
    protected void settle() {
        for (int quiet = 0; quiet < 6; ) {
            boolean idle = shadowOf(Looper.getMainLooper()).isIdle();
            shadowOf(Looper.getMainLooper()).idle();
            quiet = idle ? quiet + 1 : 0;
            sleep(50);
        }
    }

    /** Runs the main thread until the condition holds, for at most 10 s. */
    protected void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            sleep(20);
        }
    }

    protected void click(View view) {
        assertTrue("not clickable: " + view, view.performClick());
        settle();
    }

    protected void click(Activity activity, int id) {
        click(activity.findViewById(id));
    }

    protected static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    protected static Intent nextStarted(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    /** Every text shown under the view. */
    protected static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        if (view.getVisibility() != View.VISIBLE) return out;
        if (view instanceof TextView) out.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) out.addAll(texts(((ViewGroup) view).getChildAt(i)));
        }
        return out;
    }

    protected static String screenText(Activity activity) {
        return String.join("\n", texts(activity.getWindow().getDecorView()));
    }

    private static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }
}
