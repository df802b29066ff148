/*
 * Drives MainActivity through the AppTest helpers against the backend. The tests cover the launch
 * intent and its tab bar, the IM login that a stored sign-in triggers, and two call flows on the
 * simulated RTC client. In each call test, the window the activity opens is taken as the
 * application's latest popup. Its buttons are clicked, and then the window's visibility or the
 * conversation's latest text is checked.
 */
package com.obvalia.haowen.app.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.ViewPager;

import com.obvalia.haowen.app.AppTest;
import com.obvalia.haowen.app.R;
import com.obvalia.haowen.app.utils.SharedPreferencesUtil;

import cn.jiguang.jmrtc.api.JMRtcClient;
import cn.jiguang.jmrtc.api.JMSignalingMessage;
import cn.jpush.im.android.api.JMessageClient;
import cn.jpush.im.android.api.model.LocalStore;
import cn.jpush.im.android.api.model.UserInfo;

import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.CommonPagerTitleView;

import org.junit.Test;

public class MainActivityTest extends AppTest {

    @Test
    public void launcherOpensWithFiveTabsAndSwapsTheirIcons() {
        // Asserts that the manifest's launch intent resolves to MainActivity before opening it
        // with that same intent.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
        MainActivity main = open(MainActivity.class, launch);
        ViewPager pager = main.findViewById(R.id.view_pager);
        assertEquals(5, pager.getAdapter().getCount());
        String screen = screenText(main);
        for (String tab : new String[]{"好问", "论坛", "好物", "消息", "我的"}) assertTrue(tab, screen.contains(tab));

        ImageView goodsIcon = tabIcon(main, 2);
        assertEquals(R.mipmap.ic_main_item32, shadowOf(goodsIcon.getDrawable()).getCreatedFromResId());
        // The click goes to the nearest CommonPagerTitleView ancestor of the icon, found by
        // walking up its parents.
        View title = goodsIcon;
        while (!(title instanceof CommonPagerTitleView)) title = (View) title.getParent();
        click(title);
        assertEquals(2, pager.getCurrentItem());
        // After selecting tab 2, its icon switches from ic_main_item32 to ic_main_item31, and tab
        // 0's icon is now ic_main_item12.
        assertEquals(R.mipmap.ic_main_item31, shadowOf(goodsIcon.getDrawable()).getCreatedFromResId());
        assertEquals(R.mipmap.ic_main_item12, shadowOf(tabIcon(main, 0).getDrawable()).getCreatedFromResId());
    }

    @Test
    public void signedInStartLogsIntoTheImAsIhwUid() throws Exception {
        String[] user = signedIn();
        // The name is stored before the activity opens, so the IM login can carry it into the
        // account's nickname.
        SharedPreferencesUtil.putSP(context, SV.NAME, "小明");
        open(MainActivity.class);
        waitFor(() -> JMessageClient.getMyInfo() != null);
        // The IM user name is "IHW" followed by the server uid, e.g. uid 42 gives IHW42.
        assertEquals("IHW" + user[2], JMessageClient.getMyInfo().getUserName());
        assertEquals("小明", LocalStore.user("IHW" + user[2]).getNickname());
    }

    @Test
    public void remoteCameraOffAndOnLeavesTheVideoCallGoing() throws Exception {
        String[] friend = newUser("secret1");
        MainActivity main = signedInMain(friend);
        // This is the IM account that signedInMain registered for the friend.
        UserInfo caller = LocalStore.user("IHW" + friend[2]);

        assertNotNull(JMRtcClient.simulateInvite(caller, JMSignalingMessage.MediaType.VIDEO));
        settle();
        PopupWindow window = shadowOf(main.getApplication()).getLatestPopupWindow();
        click(window.getContentView().findViewById(R.id.img_answer));
        TextView time = window.getContentView().findViewById(R.id.tv_calling_time);
        // The timer moving off "00:00" shows the answered call is connected and counting.
        waitFor(() -> !time.getText().toString().equals("00:00") && !time.getText().toString().isEmpty());

        // The listener is called directly with muted true and then false, and the window must stay
        // open after each. After unmuting, the big video container must hold exactly one child.
        main.jmRtcListener.onRemoteVideoMuted(caller, true);
        settle();
        assertTrue(window.isShowing());
        main.jmRtcListener.onRemoteVideoMuted(caller, false);
        settle();
        assertTrue(window.isShowing());
        assertEquals(1, ((ViewGroup) window.getContentView().findViewById(R.id.big_video_view_container)).getChildCount());
        // A simulated hangup must close the call window.
        assertTrue(JMRtcClient.simulateHangup(JMRtcClient.DisconnectReason.hangup));
        settle();
        assertFalse(window.isShowing());
    }

    @Test
    public void callToAUserWithNoChatYetLeavesItsNoteInANewChat() throws Exception {
        String[] friend = newUser("secret1");
        MainActivity main = signedInMain(friend);
        // The conversation must not exist yet, so the note checked later can only come from a chat
        // the call created.
        assertNull(JMessageClient.getSingleConversation("IHW" + friend[2]));

        main.startCall("IHW" + friend[2], JMSignalingMessage.MediaType.AUDIO);
        settle();
        PopupWindow window = shadowOf(main.getApplication()).getLatestPopupWindow();
        assertTrue(window.isShowing());
        click(window.getContentView().findViewById(R.id.img_end_call));
        assertFalse(window.isShowing());
        // Ending the outgoing audio call from the end-call button must leave this hung-up note as
        // the new chat's latest text.
        assertEquals("语音通话 已挂断", JMessageClient.getSingleConversation("IHW" + friend[2]).getLatestText());
    }

    /**
     * Collects the first five title_img image views under the indicator in depth-first order and
     * returns the one at index. A missing icon fails the assertion.
     */
    private static ImageView tabIcon(MainActivity main, int index) {
        ImageView[] icons = new ImageView[5];
        collect(main.findViewById(R.id.magic_indicator), icons, new int[1]);
        assertNotNull(icons[index]);
        return icons[index];
    }

    private static void collect(View v, ImageView[] icons, int[] n) {
        // The one-element array is a counter shared across the recursion. The bound drops any
        // title_img found after the fifth.
        if (v instanceof ImageView && v.getId() == R.id.title_img && n[0] < icons.length) icons[n[0]++] = (ImageView) v;
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) collect(((android.view.ViewGroup) v).getChildAt(i), icons, n);
        }
    }
}
