/*
 * Walks the two ways out of the settings screen for a signed-in user: logging out, reached from
 * the main screen's sz button, and cancelling the account. Both must end the same way, as checked
 * in assertLoggedOutTo: the login screen is started, settings finishes and the app's shared
 * preferences file is left with no entries.
 */
package com.obvalia.haowen.app.ui.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import com.obvalia.haowen.app.AppTest;
import com.obvalia.haowen.app.R;
import com.obvalia.haowen.app.base.MainActivity;
import com.obvalia.haowen.app.base.SV;
import com.obvalia.haowen.app.ui.login.LoginActivity;
import com.obvalia.haowen.app.utils.SharedPreferencesUtil;

import cn.jpush.im.android.api.JMessageClient;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

/** Job 6: log out and cancel the account from the settings screen. */
public class SetActivityTest extends AppTest {

    @Test
    public void logOutAndCancelTheAccountLeaveNothingStored() throws Exception {
        signedIn();
        MainActivity main = open(MainActivity.class);
        // The chat client logs in in the background. Waiting until it reports a user is what lets
        // the later null check show that logging out cleared it.
        waitFor(() -> JMessageClient.getMyInfo() != null);
        click(main, R.id.sz);
        Intent toSettings = nextStarted(main);
        assertEquals(SetActivity.class.getName(), toSettings.getComponent().getClassName());
        SetActivity settings = open(SetActivity.class, toSettings);

        click(settings, R.id.go);
        assertEquals("确定退出吗", shadowOf(latestDialog()).getMessage().toString());
        // The negative button dismisses the prompt without logging out, so the screen stays open
        // and the token is still stored.
        answer(DialogInterface.BUTTON_NEGATIVE);
        assertFalse(settings.isFinishing());
        assertFalse(SharedPreferencesUtil.getSPString(context, SV.TOKEN).isEmpty());

        click(settings, R.id.go);
        answer(DialogInterface.BUTTON_POSITIVE);
        assertLoggedOutTo(settings);
        assertNull(JMessageClient.getMyInfo());

        // cancelling the account, on the settings screen as the mine tab opens it
        signedIn();
        SetActivity again = open(SetActivity.class, new Intent(context, SetActivity.class));
        click(again, R.id.zhuxiao);
        assertEquals("注销提交成功,审核后三个工作日之内生效", shadowOf(latestDialog()).getMessage().toString());
        answer(DialogInterface.BUTTON_POSITIVE);
        assertLoggedOutTo(again);
    }

    private static AlertDialog latestDialog() {
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private void answer(int button) {
        // performClick returns false when the button has no click listener, so the assert also
        // proves the button does something.
        assertTrue(latestDialog().getButton(button).performClick());
        settle();
    }

    private void assertLoggedOutTo(SetActivity settings) {
        Intent next = nextStarted(settings);
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(settings.isFinishing());
        // Every key in the preferences file counts, not just the token.
        assertTrue(context.getSharedPreferences(SharedPreferencesUtil.NAME, Context.MODE_PRIVATE).getAll().isEmpty());
    }
}
