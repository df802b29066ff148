/*
 * Covers logging in, registering, resetting the password and WeChat login, each under Robolectric
 * against AppTest's backend. Every screen is opened through `openKept`, which builds it with its
 * full lifecycle, settles pending work and records its controller in `opened`. `destroyOpened`
 * then tears those controllers down after each test, and also partway through the WeChat test.
 * Each test reads SMS codes from `backend.smsCode` and types a wrong code first. It checks
 * outcomes through toasts, the next started Intent, and the token and uid saved in
 * SharedPreferences.
 */
package com.obvalia.haowen.app.ui.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.obvalia.haowen.app.AppTest;
import com.obvalia.haowen.app.R;
import com.obvalia.haowen.app.base.MainActivity;
import com.obvalia.haowen.app.base.SV;
import com.obvalia.haowen.app.ui.mine.WebActivity;
import com.obvalia.haowen.app.utils.SharedPreferencesUtil;
import com.obvalia.haowen.app.wxapi.WXEntryActivity;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

/** Jobs 2-5: log in, register, reset the password, WeChat login (with phone binding). */
public class LoginActivityTest extends AppTest {

    /**
     * Controllers of every screen `openKept` built, in the order they were opened.
     */
    private final List<ActivityController<?>> opened = new ArrayList<>();

    /** Login screens subscribe to EventBus until destroyed; destroy them so a later WeChat answer reaches only the live one. */
    @After
    public void destroyOpened() {
        // Runs pause, stop and destroy on each controller. Clearing the list afterwards keeps a
        // later call from tearing the same screens down again.
        for (ActivityController<?> c : opened) c.pause().stop().destroy();
        opened.clear();
    }

    @Test
    public void logInFromTheMineTabWithPhoneAndPassword() throws Exception {
        // `newUser` returns the phone, the token and the user id; here `user[0]` is typed as the
        // phone and `user[2]` is compared with the saved uid.
        String[] user = newUser("secret1");
        MainActivity main = open(MainActivity.class);
        assertStarted(main, LoginActivity.class); // logged out, the mine tab's profile request answers 10001
        click(main, R.id.sz);
        Intent toLogin = nextStarted(main);
        assertEquals(LoginActivity.class.getName(), toLogin.getComponent().getClassName());
        LoginActivity login = openKept(LoginActivity.class, toLogin);

        click(login, R.id.go);
        assertEquals("请输入手机号", toast());
        type(login, R.id.phone, user[0]);
        click(login, R.id.go);
        assertEquals("请输入密码", toast());
        type(login, R.id.password, "wrong-1");
        click(login, R.id.go);
        assertEquals("手机号或密码错误", toast());
        // A failed login saves no token: the stored value stays the empty string.
        assertEquals("", SharedPreferencesUtil.getSPString(context, SV.TOKEN));

        type(login, R.id.password, "secret1");
        click(login, R.id.go);
        assertStarted(login, MainActivity.class);
        assertTrue(login.isFinishing());
        assertEquals(user[2], SharedPreferencesUtil.getSPString(context, SV.UID));
        // Success saves the user's id as uid and a non-empty token.
        assertFalse(SharedPreferencesUtil.getSPString(context, SV.TOKEN).isEmpty());
    }

    @Test
    public void registerWithSmsCodeAndAgreement() {
        LoginActivity login = openKept(LoginActivity.class, new Intent(context, LoginActivity.class)); // as MineFragment starts it
        click(login, R.id.regist);
        RegistActivity reg = openKept(RegistActivity.class, nextStarted(login));

        click(reg, R.id.getcode);
        assertEquals("请输入手机号", toast());
        String mobile = newMobile();
        type(reg, R.id.phone, mobile);
        click(reg, R.id.getcode);
        assertEquals("验证码已发送", toast());
        TextView getcode = reg.findViewById(R.id.getcode);
        // `waitFor` polls until the label reads 50 to 59 seconds, which proves the countdown
        // started from 60 and is running.
        waitFor(() -> getcode.getText().toString().matches("5\\d秒")); // counting down from 60
        assertFalse(getcode.isClickable());

        click(reg, R.id.xieyi);
        Intent toAgreement = nextStarted(reg);
        assertEquals(2, toAgreement.getIntExtra("type", -1));
        WebActivity agreement = openKept(WebActivity.class, toAgreement);
        assertEquals("用户协议", ((TextView) agreement.findViewById(R.id.title)).getText().toString());
        // The agreement page loads the server's user-agreement endpoint.
        assertTrue(shadowOf((WebView) agreement.findViewById(R.id.web)).getLastLoadedUrl().endsWith("/api/v1/system/getuseragreement"));

        String code = backend.smsCode(mobile);
        // The typed code is whichever of "000000" and "111111" differs from the real one, so it is
        // always wrong.
        type(reg, R.id.code, code.equals("000000") ? "111111" : "000000");
        type(reg, R.id.password, "secret1");
        type(reg, R.id.passwords, "secret2");
        click(reg, R.id.go);
        // Registration checks run in this order: the two passwords match, the agreement is ticked,
        // and then the code is checked by the server.
        assertEquals("两次输入的密码不一致，请重新输入", toast());
        type(reg, R.id.passwords, "secret1");
        click(reg, R.id.go);
        assertEquals("请阅读并同意服务协定", toast());
        click(reg, R.id.xieyiimg);
        click(reg, R.id.go);
        assertEquals("验证码错误", toast());
        // No account exists for the phone while any check fails.
        assertNull(backend.userByMobile(mobile));

        type(reg, R.id.code, code);
        click(reg, R.id.go);
        assertStarted(reg, MainActivity.class);
        assertEquals(String.valueOf(backend.userByMobile(mobile).get("id")), SharedPreferencesUtil.getSPString(context, SV.UID));
        assertFalse(SharedPreferencesUtil.getSPString(context, SV.TOKEN).isEmpty());
    }

    @Test
    public void resetThePasswordThenLogInWithTheNewOne() throws Exception {
        String[] user = newUser("secret1");
        LoginActivity login = openKept(LoginActivity.class, new Intent(context, LoginActivity.class)); // as MineFragment starts it
        click(login, R.id.wjmm);
        WJMMActivity reset = openKept(WJMMActivity.class, nextStarted(login));

        type(reset, R.id.phone, user[0]);
        click(reset, R.id.getcode);
        assertEquals("验证码已发送", toast());
        String code = backend.smsCode(user[0]);
        type(reset, R.id.code, code.equals("000000") ? "111111" : "000000");
        type(reset, R.id.password, "newpass1");
        type(reset, R.id.passwords, "newpass1");
        click(reset, R.id.go);
        // The wrong code leaves the reset screen open, and the password unchanged.
        assertEquals("验证码错误", toast());
        assertFalse(reset.isFinishing());

        type(reset, R.id.code, code);
        click(reset, R.id.go);
        assertTrue(reset.isFinishing());

        type(login, R.id.phone, user[0]);
        type(login, R.id.password, "secret1");
        click(login, R.id.go);
        // After the reset, the old password is refused.
        assertEquals("手机号或密码错误", toast());
        type(login, R.id.password, "newpass1");
        click(login, R.id.go);
        assertStarted(login, MainActivity.class);
        assertEquals(user[2], SharedPreferencesUtil.getSPString(context, SV.UID));
    }

    @Test
    public void weChatLoginBindsAPhoneOrSkips() {
        LoginActivity login = openKept(LoginActivity.class, new Intent(context, LoginActivity.class)); // as MineFragment starts it
        click(login, R.id.wx);
        // Robolectric has no WeChat installed, so the button only shows a toast. The answer is
        // then fed in directly.
        assertEquals("您的设备未安装微信客户端", toast());

        // Built from a fresh phone number so each run gets a code the backend hasn't seen. Reusing
        // it below signs in the same WeChat account.
        String wxCode = "wx" + newMobile();
        WXEntryActivity entry = openKept(WXEntryActivity.class, weChatAuthAnswer(wxCode));
        assertTrue(entry.isFinishing());
        // Lets the login request answer, so the login screen can act on the result.
        settle();
        Intent toBind = nextStarted(login);
        assertEquals(BDPhoneActivity.class.getName(), toBind.getComponent().getClassName());
        String uid = SharedPreferencesUtil.getSPString(context, SV.UID);
        // A new WeChat account has an empty mobile, which is why binding is offered.
        assertEquals("", backend.user(Integer.parseInt(uid)).get("mobile"));

        BDPhoneActivity bind = openKept(BDPhoneActivity.class, toBind);
        String mobile = newMobile();
        type(bind, R.id.phone, mobile);
        click(bind, R.id.getcode);
        assertEquals("验证码已发送", toast());
        type(bind, R.id.code, backend.smsCode(mobile));
        click(bind, R.id.go);
        assertStarted(bind, MainActivity.class);
        assertEquals(mobile, backend.user(Integer.parseInt(uid)).get("mobile"));

        // the same WeChat account again: it has a phone now, so straight to MainActivity
        destroyOpened();
        LoginActivity again = openKept(LoginActivity.class, new Intent(context, LoginActivity.class));
        openKept(WXEntryActivity.class, weChatAuthAnswer(wxCode));
        settle();
        assertStarted(again, MainActivity.class);
        destroyOpened();

        // another new WeChat account skips the binding
        LoginActivity third = openKept(LoginActivity.class, new Intent(context, LoginActivity.class));
        openKept(WXEntryActivity.class, weChatAuthAnswer("wx" + newMobile()));
        settle();
        BDPhoneActivity skip = openKept(BDPhoneActivity.class, nextStarted(third));
        click(skip, R.id.tiaoguo);
        assertStarted(skip, MainActivity.class);
    }

    @Test
    public void codeButtonsGoOffAtTheTapSoASecondTapStartsNoSecondCountdown() {
        for (Class<? extends Activity> screen : new Class[]{RegistActivity.class, WJMMActivity.class, BDPhoneActivity.class}) {
            Activity activity = openKept(screen, new Intent(context, screen));
            type(activity, R.id.phone, newMobile());
            TextView getcode = activity.findViewById(R.id.getcode);
            // `performClick` returns true when a click listener ran, and the button must stop
            // being clickable at once, before any countdown tick.
            assertTrue(getcode.performClick());
            assertFalse(screen.getSimpleName(), getcode.isClickable());
            // Lets that screen's code request finish before the next screen opens.
            settle();
        }
    }

    @Test
    public void weChatAnswersOtherThanALoginCodeCloseTheEntryScreen() {
        LoginActivity login = openKept(LoginActivity.class, new Intent(context, LoginActivity.class)); // as MineFragment starts it
        SendAuth.Resp cancelled = new SendAuth.Resp();
        cancelled.errCode = BaseResp.ErrCode.ERR_USER_CANCEL;
        WXEntryActivity entry = openKept(WXEntryActivity.class, weChatAnswer(cancelled, ConstantsAPI.COMMAND_SENDAUTH));
        assertTrue(entry.isFinishing());
        // A cancelled login starts nothing from the login screen.
        assertNull(nextStarted(login));

        // back from sharing a homepage to WeChat
        SendMessageToWX.Resp shared = new SendMessageToWX.Resp();
        shared.errCode = BaseResp.ErrCode.ERR_OK;
        entry = openKept(WXEntryActivity.class, weChatAnswer(shared, ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX));
        assertTrue(entry.isFinishing());
        assertNull(nextStarted(login));
    }

    /** The Intent WeChat starts WXEntryActivity with after a SendAuth: the SDK's message keys, its checksum, the command type and the Resp's bundle. */
    private Intent weChatAuthAnswer(String code) {
        SendAuth.Resp resp = new SendAuth.Resp();
        // 0 is `BaseResp.ErrCode.ERR_OK`, a successful authorization.
        resp.errCode = 0;
        resp.code = code;
        resp.state = "none";
        return weChatAnswer(resp, ConstantsAPI.COMMAND_SENDAUTH);
    }

    /** The same Intent for any answer and its command type. */
    private Intent weChatAnswer(BaseResp resp, int command) {
        Bundle extras = new Bundle();
        // Writes the Resp's fields into the bundle, so the SDK on the entry screen can rebuild the
        // Resp from the Intent.
        resp.toBundle(extras);
        String content = "weixin://sendresp?appid=YOUR_WECHAT_APP_ID", wxPackage = "com.tencent.mm";
        int sdkVersion = 0x27000D00;
        return new Intent(context, WXEntryActivity.class).putExtras(extras)
                .putExtra(ConstantsAPI.Token.WX_TOKEN_KEY, ConstantsAPI.Token.WX_TOKEN_VALUE_MSG)
                .putExtra(ConstantsAPI.CONTENT, content)
                .putExtra(ConstantsAPI.SDK_VERSION, sdkVersion)
                .putExtra(ConstantsAPI.APP_PACKAGE, wxPackage)
                .putExtra(ConstantsAPI.CHECK_SUM, com.tencent.mm.opensdk.channel.a.a.a(content, sdkVersion, wxPackage))
                .putExtra("_wxapi_command_type", command);
    }

    private <T extends Activity> T openKept(Class<T> screen, Intent intent) {
        // `setup()` takes the activity through create, start, resume and visible.
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
        opened.add(controller);
        settle();
        return controller.get();
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private static void assertStarted(Activity from, Class<?> screen) {
        Intent next = nextStarted(from);
        // When nothing was started, the check compares the expected name with null and fails with
        // both names shown.
        assertEquals(screen.getName(), next == null ? null : next.getComponent().getClassName());
    }
}
