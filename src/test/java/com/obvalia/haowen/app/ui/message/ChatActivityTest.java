/*
 * Drives ChatActivity end to end under Robolectric: each test builds a friend account, signs in,
 * reaches the chat from the friend's profile or the messages tab, and checks what the screens
 * show. Incoming traffic is played through LocalStore.sendAs and the JMRtcClient simulate calls,
 * each followed by settle() before anything is asserted. The call window is a PopupWindow taken
 * from the application shadow. callWindow also checks that the window is attached to the given
 * screen's window token. waitForTimer waits until the call timer has moved past zero, so the note
 * left on hang-up carries a duration.
 */
package com.obvalia.haowen.app.ui.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.obvalia.haowen.app.AppTest;
import com.obvalia.haowen.app.R;
import com.obvalia.haowen.app.base.MainActivity;
import com.obvalia.haowen.app.ui.mine.GeRenZhuYeActivity;

import cn.jiguang.jmrtc.api.JMRtcClient;
import cn.jiguang.jmrtc.api.JMSignalingMessage;
import cn.jpush.im.android.api.JMessageClient;
import cn.jpush.im.android.api.content.TextContent;
import cn.jpush.im.android.api.model.LocalStore;

import org.junit.Test;

/** Jobs 8 and 9: chatting with another user, and voice/video calls through the call window. */
public class ChatActivityTest extends AppTest {

    @Test
    public void sentTextStaysInTheHistoryAndHistoryOnlyModeCannotSend() throws Exception {
        // The array's index 2 is the friend's uid, and their chat username is "IHW" plus that uid.
        String[] friend = newUser("secret1");
        MainActivity main = signedInMain(friend);
        ChatActivity chat = chatFromProfile(friend);

        ((EditText) chat.findViewById(R.id.edit)).setText("你好，在吗");
        click(chat, R.id.send);
        assertTrue(screenText(chat).contains("你好，在吗"));
        // A successful send empties the input field as well as showing the text.
        assertEquals("", ((EditText) chat.findViewById(R.id.edit)).getText().toString());
        // Plays a reply from the friend into the signed-in user's conversation, so the open chat
        // must show it once settled.
        LocalStore.sendAs("IHW" + friend[2], JMessageClient.getMyInfo().getUserName(), new TextContent("在的"));
        settle();
        assertTrue(screenText(chat).contains("在的"));

        // reopened from the messages tab: no consultation between us, so history only
        clickText(main.findViewById(R.id.magic_indicator), "消息");
        clickText(fragment(main, MessageFragment.class).getView(), "私信");
        ListView chats = chatList(main);
        // Refreshing fills the chat list; idling the main looper lays out its rows, so
        // getChildAt(0) returns a view.
        pullToRefresh(chats);
        shadowOf(Looper.getMainLooper()).idle();
        // Row 0 is taken to be the chat with the friend, the one conversation this test creates.
        assertTrue(chats.performItemClick(chats.getChildAt(0), 0, 0));
        settle();
        // With no ongoing consultation between the two users, the app shows the history-only toast
        // and still starts the chat.
        assertEquals("您没有进行中的咨询，仅能查看聊天记录", toast());
        ChatActivity history = open(ChatActivity.class, nextStarted(main));
        String shown = screenText(history);
        assertTrue(shown, shown.contains("你好，在吗") && shown.contains("在的"));
        // History-only mode hides the input bar (R.id.bottom), so the user cannot send anything.
        assertEquals(View.GONE, history.findViewById(R.id.bottom).getVisibility());
    }

    @Test
    public void voiceAndVideoCallsFromTheChatLeaveACallNote() throws Exception {
        String[] friend = newUser("secret1");
        signedInMain(friend);
        ChatActivity chat = chatFromProfile(friend);

        click(chat, R.id.voice);
        PopupWindow window = callWindow(chat);
        assertEquals("正在连接中", text(window, R.id.type));
        assertEquals(View.VISIBLE, window.getContentView().findViewById(R.id.lin_call).getVisibility());
        // simulateAccept plays the callee answering the outgoing voice call.
        assertTrue(JMRtcClient.simulateAccept());
        settle();
        waitForTimer(window);
        click(window.getContentView().findViewById(R.id.img_end_call));
        assertFalse(window.isShowing());
        // The note's duration must start with 00:0, so the call has to end within the first ten
        // seconds after the timer starts ticking.
        assertTrue(screenText(chat), screenText(chat).contains("语音通话 时长[00:0"));

        click(chat, R.id.video);
        // The same PopupWindow instance is reused for the video call, so the earlier reference is
        // checked again rather than looked up.
        assertTrue(window.isShowing());
        assertEquals(View.VISIBLE, window.getContentView().findViewById(R.id.type).getVisibility());
        assertTrue(JMRtcClient.simulateAccept());
        settle();
        // Once the video call is accepted, exactly one view sits in the big video container.
        assertEquals(1, ((ViewGroup) window.getContentView().findViewById(R.id.big_video_view_container)).getChildCount());
        waitForTimer(window);
        click(window.getContentView().findViewById(R.id.img_end_call));
        assertFalse(window.isShowing());
        assertTrue(screenText(chat), screenText(chat).contains("视频通话 时长[00:0"));
    }

    @Test
    public void incomingCallOnTheMainScreenCanBeAnsweredOrRefused() throws Exception {
        String[] friend = newUser("secret1");
        MainActivity main = signedInMain(friend);
        String me = JMessageClient.getMyInfo().getUserName();

        // An incoming audio call from the friend reaches the main screen, and the window opens
        // waiting, with the answer/refuse row visible.
        assertNotNull(JMRtcClient.simulateInvite(LocalStore.user("IHW" + friend[2]), JMSignalingMessage.MediaType.AUDIO));
        settle();
        PopupWindow window = callWindow(main);
        assertEquals("等待接听中", text(window, R.id.type));
        assertEquals(View.VISIBLE, window.getContentView().findViewById(R.id.lin_receive).getVisibility());
        click(window.getContentView().findViewById(R.id.img_answer));
        assertEquals(View.VISIBLE, window.getContentView().findViewById(R.id.lin_call).getVisibility());
        waitForTimer(window);
        // The far side hangs up, which must close the window.
        assertTrue(JMRtcClient.simulateHangup(JMRtcClient.DisconnectReason.hangup));
        settle();
        assertFalse(window.isShowing());

        assertNotNull(JMRtcClient.simulateInvite(LocalStore.user("IHW" + friend[2]), JMSignalingMessage.MediaType.VIDEO));
        settle();
        assertTrue(window.isShowing());
        assertEquals(View.VISIBLE, window.getContentView().findViewById(R.id.type).getVisibility());
        click(window.getContentView().findViewById(R.id.img_refuse));
        assertFalse(window.isShowing());
        // Refusing a video invite leaves a refused-call note as the latest message in the friend's
        // conversation, and the next line shows it is sent from the signed-in user's account.
        assertEquals("视频通话 已挂断", JMessageClient.getSingleConversation("IHW" + friend[2]).getLatestText());
        assertEquals(me, JMessageClient.getSingleConversation("IHW" + friend[2]).getLatestMessage().getFromUser().getUserName());
    }

    // ---- the way there ----

    /** The friend's home page (as the lists open it, "id" = their uid), then its message button. */
    private ChatActivity chatFromProfile(String[] friend) {
        // The profile is opened with the bare uid, while the chat Intent it starts must carry
        // "IHW" plus that uid as id.
        GeRenZhuYeActivity profile = open(GeRenZhuYeActivity.class, new Intent(context, GeRenZhuYeActivity.class).putExtra("id", friend[2]));
        click(profile, R.id.message);
        Intent toChat = nextStarted(profile);
        assertEquals(ChatActivity.class.getName(), toChat.getComponent().getClassName());
        assertEquals("IHW" + friend[2], toChat.getStringExtra("id"));
        return open(ChatActivity.class, toChat);
    }

    /** The call window now showing, anchored in the screen's own window. */
    private static PopupWindow callWindow(Activity screen) {
        // getLatestPopupWindow gives the most recently shown popup, so this must run right after
        // the action that opens the call window.
        PopupWindow window = shadowOf(screen.getApplication()).getLatestPopupWindow();
        assertTrue(window.isShowing());
        WindowManager.LayoutParams params = (WindowManager.LayoutParams) window.getContentView().getRootView().getLayoutParams();
        assertNotNull("call window has no parent window", params.token);
        // The token in the root view's layout params names the parent window; matching the decor
        // view's token proves the popup belongs to this Activity's window.
        assertEquals(screen.getWindow().getDecorView().getWindowToken(), params.token);
        return window;
    }

    private void waitForTimer(PopupWindow window) {
        TextView time = window.getContentView().findViewById(R.id.tv_calling_time);
        assertEquals(View.VISIBLE, time.getVisibility());
        // Polls until the timer text is neither empty nor 00:00.
        waitFor(() -> !time.getText().toString().equals("00:00") && !time.getText().toString().isEmpty());
    }

    private static String text(PopupWindow window, int id) {
        return ((TextView) window.getContentView().findViewById(id)).getText().toString();
    }

    private static ListView chatList(MainActivity main) {
        ViewGroup pages = fragment(main, MessageFragment.class).getView().findViewById(R.id.viewpager);
        for (int i = 0; i < pages.getChildCount(); i++) {
            ListView list = pages.getChildAt(i).findViewById(R.id.listview);
            // Each viewpager page holds a listview; the notice list uses MessageAdapter, so the
            // first list with any other adapter is taken as the chat list.
            if (!(list.getAdapter() instanceof MessageAdapter)) return list;
        }
        throw new AssertionError("no chat list");
    }

    private void clickText(View root, String text) {
        View v = findTextView(root, text);
        assertNotNull(text, v);
        while (!v.hasOnClickListeners()) v = (View) v.getParent();
        // v is now the label itself or its nearest ancestor with a click listener, since the view
        // holding the text need not be the clickable one.
        click(v);
    }
}
