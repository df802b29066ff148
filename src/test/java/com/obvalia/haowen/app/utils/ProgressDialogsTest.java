/*
 * Checks that ProgressDialogs builds a fresh dialog, kept in the static field proDialog, for each
 * screen. A dialog cancelled with back on a screen that is then destroyed is not shown again when
 * the next screen asks for one.
 */
package com.obvalia.haowen.app.utils;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.ContextWrapper;

import com.obvalia.haowen.app.AppTest;
import com.obvalia.haowen.app.ui.login.BDPhoneActivity;
import com.obvalia.haowen.app.ui.login.WJMMActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** The loading dialog the screens share while a request is out. */
public class ProgressDialogsTest extends AppTest {

    @Test
    public void dialogCancelledWithBackIsNotShownAgainOnTheNextScreen() {
        // proDialog is static, so a dialog left over from an earlier test is dismissed first.
        ProgressDialogs.dismissDialog();
        ActivityController<WJMMActivity> first = Robolectric.buildActivity(WJMMActivity.class).setup();
        ProgressDialogs.showProgressDialog(first.get());
        Dialog cancelled = ProgressDialogs.proDialog;
        cancelled.onBackPressed();
        settle();
        first.pause().stop().destroy();

        BDPhoneActivity next = open(BDPhoneActivity.class);
        ProgressDialogs.showProgressDialog(next);
        assertFalse(cancelled.isShowing());
        assertTrue(ProgressDialogs.proDialog.isShowing());
        // The dialog's context wraps next, which shows it was built for the new screen.
        assertSame(next, ((ContextWrapper) ProgressDialogs.proDialog.getContext()).getBaseContext());
        ProgressDialogs.dismissDialog();
    }
}
