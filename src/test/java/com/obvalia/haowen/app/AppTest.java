package com.obvalia.haowen.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import org.robolectric.RuntimeEnvironment;

import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.PictureSelectorActivity;
import com.luck.picture.lib.entity.LocalMedia;
import com.obvalia.haowen.app.base.MainActivity;
import com.obvalia.haowen.app.base.MyApplication;
import com.obvalia.haowen.app.base.SV;
import com.obvalia.haowen.app.utils.SharedPreferencesUtil;
import com.obvalia.haowen.app.views.gdxz.adapter.ScrollPickerAdapter;
import com.obvalia.haowen.app.views.gdxz.view.ScrollPickerView;
import com.obvalia.haowen.server.Backend;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import java.io.File;
import java.net.URI;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.function.BooleanSupplier;

import cn.jiguang.jmrtc.api.JMRtcClient;
import cn.jpush.im.android.api.JMessageClient;
import cn.jpush.im.android.api.model.LocalStore;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** Base of the job tests: the backend stand-in on the port the app is pointed at, and the steps a user takes. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    protected static Backend backend;
    private static int users;
    private static final OkHttpClient http = new OkHttpClient();
    /** When PictureSelector was last answered: it ignores an opening within 800 ms of the one before. */
    private static long pictureSelectorAnswered;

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

    /** A new phone number, unused on the server: only this counter makes 139 numbers, and it lives as long as the stand-in. */
    protected static String newMobile() {
        return "139" + String.format("%08d", ++users);
    }

    /** Registers a new user through the server's endpoints, as RegistActivity does: {mobile, token, uid}. */
    protected String[] newUser(String password) throws Exception {
        String mobile = newMobile();
        callForData("", "GET", "token/sendcodebyreg/" + mobile);
        JSONObject data = call("", "POST", "token/register", "mobile", mobile, "mobile_code", backend.smsCode(mobile),
                "password", password).getJSONObject("data");
        return new String[]{mobile, data.getString("token"), data.getString("uid")};
    }

    /** A new user, stored as logged in the way LoginActivity stores it. */
    protected String[] signedIn() throws Exception {
        String[] user = newUser("secret1");
        SharedPreferencesUtil.putSP(context, SV.TOKEN, user[1]);
        SharedPreferencesUtil.putSP(context, SV.UID, user[2]);
        return user;
    }

    /** The app started while signed in (it logs into the IM); the friend has the app too (an IM account). */
    protected MainActivity signedInMain(String[] friend) throws Exception {
        signedIn();
        MainActivity main = open(MainActivity.class);
        waitFor(() -> JMessageClient.getMyInfo() != null);
        assertEquals(0, LocalStore.register("IHW" + friend[2], "pw" + friend[2]));
        return main;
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

    /** The text of the TextView with this id on the screen. */
    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The text of the TextView with this id under the view. */
    protected static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** Every view of the class under root (root too), in layout order. */
    protected static <T> List<T> viewsOf(View root, Class<T> type) {
        List<T> out = new ArrayList<>();
        if (type.isInstance(root)) out.add(type.cast(root));
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) out.addAll(viewsOf(((ViewGroup) root).getChildAt(i), type));
        }
        return out;
    }

    /** The first TextView under root that shows exactly this text, or null. */
    protected static TextView findTextView(View root, String text) {
        for (TextView view : viewsOf(root, TextView.class)) if (text.equals(view.getText().toString())) return view;
        return null;
    }

    /** The shown row of the list that holds the text. */
    protected static View row(ViewGroup list, String text) {
        for (int k = 0; k < list.getChildCount(); k++) if (texts(list.getChildAt(k)).contains(text)) return list.getChildAt(k);
        throw new AssertionError("no row " + text + " in " + texts(list));
    }

    /** The shown row, in any list under root, that holds the text, or null. */
    protected static View listRow(View root, String text) {
        for (ListView list : viewsOf(root, ListView.class)) {
            for (int k = 0; k < list.getChildCount(); k++) if (texts(list.getChildAt(k)).contains(text)) return list.getChildAt(k);
        }
        return null;
    }

    /** Taps the item of a list or grid that shows the text. */
    protected void tapItem(AdapterView<?> list, String text) {
        for (int position = 0; position < list.getAdapter().getCount(); position++) {
            View item = list.getAdapter().getView(position, null, list);
            if (texts(item).contains(text)) {
                assertTrue(list.performItemClick(item, position, position));
                settle();
                return;
            }
        }
        throw new AssertionError("no item " + text + " in " + texts(list));
    }

    /** Binds item 0 to a new row and waits for the avatar (the image view with this id) to load, then binds item 1 to that same row: the row. */
    protected View reboundAfterAvatar(BaseAdapter adapter, int avatarId) {
        ListView parent = new ListView(context);
        View row = adapter.getView(0, null, parent);
        ImageView avatar = row.findViewById(avatarId);
        waitFor(() -> avatar.getDrawable() != null && shadowOf(avatar.getDrawable()).getCreatedFromResId() != R.mipmap.icon);
        assertSame(row, adapter.getView(1, row, parent));
        settle();
        return row;
    }

    /** The fragment of this class among the activity's. */
    protected static <T extends Fragment> T fragment(FragmentActivity activity, Class<T> type) {
        return fragment(activity.getSupportFragmentManager(), type);
    }

    /** The fragment of this class among those the manager holds. */
    protected static <T extends Fragment> T fragment(FragmentManager fragments, Class<T> type) {
        for (Fragment f : fragments.getFragments()) if (type.isInstance(f)) return type.cast(f);
        throw new AssertionError("no " + type.getSimpleName());
    }

    /** The popup window shown last; it must be showing. */
    protected static PopupWindow popup() {
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue("no popup shown", popup != null && popup.isShowing());
        return popup;
    }

    /** Turns the wheel of the open picker down by rows, confirms, and returns the text it stood on. */
    protected String pickOnWheel(int rows) {
        PopupWindow popup = popup();
        ScrollPickerView wheel = popup.getContentView().findViewById(R.id.listview);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        wheel.smoothScrollBy(0, rows * ((ScrollPickerAdapter<?>) wheel.getAdapter()).getItemHeight());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        View middle = wheel.findChildViewUnder(wheel.getWidth() / 2f, wheel.getHeight() / 2f);
        String chosen = ((TextView) middle).getText().toString();
        click(popup.getContentView().findViewById(R.id.yes));
        assertFalse(popup.isShowing());
        return chosen;
    }

    /** Pulls the refresh layout that holds the view (or is it) down, as a finger would, and lets the page come and the layout close. */
    protected void pullToRefresh(View view) {
        pull(view, true);
    }

    /** Pulls the refresh layout that holds the view (or is it) up at the list's end, and lets the next page come and the layout close. */
    protected void pullToLoadMore(View view) {
        pull(view, false);
    }

    private void pull(View view, boolean refresh) {
        while (!(view instanceof SmartRefreshLayout)) view = (View) view.getParent();
        SmartRefreshLayout layout = (SmartRefreshLayout) view;
        assertTrue("refresh layout busy", refresh ? layout.autoRefresh() : layout.autoLoadMore());
        for (int round = 0; round < 2; round++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
            settle();
        }
    }

    /** A small PNG in a temp file. */
    protected static File pngFile() throws Exception {
        File png = File.createTempFile("picked", ".png");
        png.deleteOnExit();
        Files.write(png.toPath(), Base64.getDecoder().decode(
                "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg=="));
        return png;
    }

    /** With the album and camera permissions granted, taps the slot that opens PictureSelector and answers it with a small PNG; the file. */
    protected File pickPicture(Activity activity, int slot) throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        Thread.sleep(Math.max(0, pictureSelectorAnswered + 900 - System.currentTimeMillis()));
        click(activity, slot);
        return answerPictureSelector(activity);
    }

    /** Answers the PictureSelector the activity opened with a small PNG, as the library returns a compressed pick; the file. */
    protected File answerPictureSelector(Activity activity) throws Exception {
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertNotNull("PictureSelector not opened", request);
        assertEquals(PictureSelectorActivity.class.getName(), request.intent.getComponent().getClassName());
        assertNotNull("PictureSelector not declared", activity.getPackageManager().resolveActivity(request.intent, 0));
        File png = pngFile();
        LocalMedia media = new LocalMedia();
        media.setPath(png.getPath());
        media.setCompressPath(png.getPath());
        media.setCompressed(true);
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, PictureSelector.putIntentResult(new ArrayList<>(Collections.singletonList(media))));
        pictureSelectorAnswered = System.currentTimeMillis();
        settle();
        return png;
    }

    /** A request to the stand-in as the app sends it (token header, "" when signed out; form body), path being what follows /api/v1/: the whole reply. */
    protected static JSONObject call(String token, String method, String path, String... form) throws Exception {
        FormBody.Builder body = new FormBody.Builder();
        for (int k = 0; k + 1 < form.length; k += 2) body.add(form[k], form[k + 1]);
        Request request = new Request.Builder().url(backend.url() + "/api/v1/" + path).header("token", token)
                .method(method, method.equals("GET") ? null : body.build()).build();
        return new JSONObject(http.newCall(request).execute().body().string());
    }

    /** The same request, which must succeed (result_code 200): the reply's data. */
    protected static Object callForData(String token, String method, String path, String... form) throws Exception {
        JSONObject reply = call(token, method, path, form);
        assertEquals(path + ": " + reply, 200, reply.optInt("result_code"));
        return reply.opt("data");
    }

    /** The user's newest row in a table of the stand-in. */
    protected static Map<String, Object> newestRow(String table, String userId) {
        Map<String, Object> newest = null;
        synchronized (backend) {
            for (Map<String, Object> row : backend.tables.get(table)) if (userId.equals(String.valueOf(row.get("user_id")))) newest = row;
        }
        assertNotNull("no " + table + " row of user " + userId, newest);
        return newest;
    }

    private static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    /** Pulls the list to refresh while the stand-in holds the reply: meanwhile no row of the old page may show. Then lets the page come. */
    protected void refreshWhileHeld(ListView list) {
        View view = list;
        while (!(view instanceof SmartRefreshLayout)) view = (View) view.getParent();
        synchronized (backend) {
            assertTrue("refresh layout busy", ((SmartRefreshLayout) view).autoRefresh());
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
            settle();
            assertEquals(texts(list).toString(), 0, list.getChildCount());
        }
        for (int round = 0; round < 2; round++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
            settle();
        }
    }

    /** Taps the view and lets the stand-in answer (until answered holds), then holds the list's reload that the answer starts: meanwhile no old row may show. Then lets the reload come. */
    protected void tapWhileReloadHeld(View view, ListView list, Callable<Boolean> answered) throws Exception {
        assertTrue(view.performClick());
        long end = System.currentTimeMillis() + 10000;
        while (!answered.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            sleep(20);
        }
        synchronized (backend) {
            waitFor(() -> list.getAdapter().getCount() == 0);
            settle();
            assertEquals(texts(list).toString(), 0, list.getChildCount());
        }
        settle();
    }
}
