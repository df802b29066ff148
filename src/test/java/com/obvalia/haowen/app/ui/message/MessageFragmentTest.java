/*
 * Exercises the messages tab and MessageActivity against the test backend. Tests create data
 * either through the server endpoints, calling callForData with a user's credential, or by editing
 * backend.tables directly; they then open MainActivity and switch to the tab. The tab holds two
 * ListViews: the notice list backed by MessageAdapter and the private-chat list of IM Conversation
 * items. consultOrder and teachOrder create paid orders, so that chats open in consult, tutoring,
 * normal or history-only mode, which the tests read off the extras of the Intent the app starts.
 * Rows are tapped with performItemClick after the main looper is idled, and settle() runs before
 * results are read.
 */
package com.obvalia.haowen.app.ui.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.obvalia.haowen.app.AppTest;
import com.obvalia.haowen.app.R;
import com.obvalia.haowen.app.base.MainActivity;
import com.obvalia.haowen.app.entitys.MessageBean;

import cn.jpush.im.android.api.JMessageClient;
import cn.jpush.im.android.api.content.TextContent;
import cn.jpush.im.android.api.model.LocalStore;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;

/** Job 7: the messages tab — the three notice rows and their lists, and the private chats opened in the mode the server gives. */
public class MessageFragmentTest extends AppTest {

    @Test
    public void noticeRowsOpenTheirPagedLists() throws Exception {
        // In each array, index 1 is the credential passed to callForData and index 2 is the uid.
        String[] me = signedIn(), other = newUser("secret1");
        for (int k = 0; k < 11; k++) callForData(me[1], "POST", "user/complaint", "complaint", "建议" + k); // 11 system notices + the welcome
        // A thread posted by me and commented on by other gives the forum reminder row; newestRow
        // finds the id of my latest experience row.
        callForData(me[1], "POST", "forum/putexperience", "topic_id", topic(1), "title", "我的经验帖", "content", "正文");
        callForData(other[1], "POST", "comment/putbyexperience", "id", newestRow("experience", me[2]).get("id").toString(), "comment_content", "写得好");
        // other pays for a paid question to me, which gives the paid-consultation row.
        consultOrder(me, other);

        MainActivity main = open(MainActivity.class);
        showMessagesTab(main);
        ListView notices = list(main, 0);
        // There is one row per notice kind, each showing its kind and its newest message text.
        assertEquals(3, notices.getAdapter().getCount());
        String rows = String.join("\n", texts(notices));
        assertTrue(rows, rows.contains("系统通知") && rows.contains("反馈已收到"));
        assertTrue(rows, rows.contains("发帖评论信息提醒") && rows.contains("评论了你的帖子"));
        assertTrue(rows, rows.contains("付费咨询") && rows.contains("向你发起了付费咨询"));
        // R.id.dian is the unread marker, and all three kinds have unread items at this point.
        for (int row = 0; row < 3; row++) assertEquals(View.VISIBLE, notices.getChildAt(row).findViewById(R.id.dian).getVisibility());

        clickRow(notices, 0);
        MessageActivity system = open(MessageActivity.class, nextStarted(main));
        assertEquals("系统通知", title(system));
        ListView systemList = system.findViewById(R.id.listview);
        // Twelve system notices (11 complaints plus the welcome) load as a first page of 10;
        // load-more adds the other 2 for 12, and refresh goes back to the first page of 10.
        assertEquals(10, systemList.getAdapter().getCount());
        assertTrue(screenText(system).contains("反馈已收到"));
        pullToLoadMore(system.findViewById(R.id.slidingLayout));
        assertEquals(12, systemList.getAdapter().getCount());
        pullToRefresh(system.findViewById(R.id.slidingLayout));
        assertEquals(10, systemList.getAdapter().getCount());

        clickRow(notices, 1);
        MessageActivity forum = open(MessageActivity.class, nextStarted(main));
        assertEquals("消息提醒", title(forum));
        String forumText = screenText(forum);
        assertTrue(forumText, forumText.contains("评论了你的帖子") && forumText.contains("我的经验帖") && forumText.contains("写得好"));

        clickRow(notices, 2);
        MessageActivity consult = open(MessageActivity.class, nextStarted(main));
        assertTrue(screenText(consult).contains("向你发起了付费咨询"));
        // The consult list names the paying user by the nickname the backend stores for other.
        assertTrue(screenText(consult).contains(String.valueOf(backend.user(Integer.parseInt(other[2])).get("nickname"))));
    }

    @Test
    public void privateChatsOpenInTheModeTheServerGives() throws Exception {
        String[] me = signedIn(), asker = newUser("secret1"), pupil = newUser("secret1"), teacher = newUser("secret1"),
                stranger = newUser("secret1");
        consultOrder(me, asker);       // I answer asker's paid question
        teachOrder(me, pupil);         // pupil paid for my tutoring
        teachOrder(teacher, me);       // I paid for teacher's tutoring
        MainActivity main = open(MainActivity.class);
        // Waits for the IM login to finish, so the messages sent below reach the signed-in
        // account.
        waitFor(() -> JMessageClient.getMyInfo() != null);
        for (String[] u : new String[][]{asker, pupil, teacher, stranger}) {
            // Each of the four users gets an IM account (register returns 0) and sends me one
            // text, which gives four conversations.
            assertEquals(0, LocalStore.register("IHW" + u[2], "pw" + u[2]));
            LocalStore.sendAs("IHW" + u[2], "IHW" + me[2], new TextContent("你好，我是" + u[2]));
        }
        showMessagesTab(main);
        clickText(fragment(main, MessageFragment.class).getView(), "私信");
        ListView chats = list(main, 1);
        pullToRefresh(chats);
        // After refresh, exactly these four conversations appear, including the stranger's,
        // although there is no order with the stranger.
        assertEquals(4, chats.getAdapter().getCount());
        assertTrue(String.join("\n", texts(chats)).contains("你好，我是" + stranger[2]));
        assertTrue(unreadDot(chats, asker));

        // asker's paid question opens a chat of type 1 with the consult start message and the
        // order number of asker's newest order.
        Intent consult = openChat(main, chats, asker);
        assertEquals("本次话题咨询服务已开始", consult.getStringExtra("content"));
        assertEquals(1, consult.getIntExtra("type", 0));
        assertEquals(newestRow("orders", asker[2]).get("order_no").toString(), consult.getStringExtra("order_no"));
        ChatActivity chat = open(ChatActivity.class, consult);
        assertTrue(screenText(chat).contains("本次话题咨询服务已开始"));
        // Opening the chat marks it read, so the refreshed row hides the dot.
        pullToRefresh(chats);
        assertFalse(unreadDot(chats, asker));

        Intent teach = openChat(main, chats, pupil);
        assertEquals("本次家教咨询服务已开始", teach.getStringExtra("content"));
        // pupil paid for my tutoring, so the chat opens with type 2 and isbfw set.
        assertEquals(2, teach.getIntExtra("type", 0));
        assertTrue(teach.getBooleanExtra("isbfw", false));

        Intent normal = openChat(main, chats, teacher);
        assertFalse(normal.hasExtra("content") || normal.hasExtra("boo"));

        Intent history = openChat(main, chats, stranger);
        assertEquals("您没有进行中的咨询，仅能查看聊天记录", toast());
        // The default of true makes this assert fail if boo is missing, so the stranger's chat
        // must carry boo=false explicitly.
        assertFalse(history.getBooleanExtra("boo", true));
    }

    @Test
    public void refreshedNoticeListDropsRowsTheServerNoLongerHas() throws Exception {
        String[] me = signedIn();
        // Opened directly with id 0, the screen lists the signed-in user's welcome notice.
        MessageActivity system = open(MessageActivity.class, new Intent(context, MessageActivity.class).putExtra("id", 0));
        ListView rows = system.findViewById(R.id.listview);
        assertNotNull(listRow(rows, "欢迎加入"));

        // All of my message rows are deleted under the backend's lock; after refresh the adapter
        // must hold none, so rows the server dropped do not linger.
        synchronized (backend) {
            backend.tables.get("messages").removeIf(m -> me[2].equals(String.valueOf(m.get("user_id"))));
        }
        pullToRefresh(system.findViewById(R.id.slidingLayout));
        assertEquals(0, rows.getAdapter().getCount());
        assertNull(listRow(rows, "欢迎加入"));
    }

    @Test
    public void reusedNoticeRowClearsWhatTheNextMessageLacks() throws Exception {
        signedIn();
        // The screen with id 1 serves as the Context for the adapters built below.
        MessageActivity screen = open(MessageActivity.class, new Intent(context, MessageActivity.class).putExtra("id", 1));
        // Both adapter types, 1 and 2, are checked in turn.
        for (int type = 1; type <= 2; type++) {
            List<MessageBean.DataBean> items = new ArrayList<>();
            items.add(notice("小红", backend.url() + "/static/avatar.png", "评论了你的帖子", "我的经验帖", "写得好"));
            // A full notice is followed by one with every field empty.
            items.add(notice("", "", "", "", ""));
            MessageListAdapter adapter = new MessageListAdapter(screen, items, type);
            View row = reboundAfterAvatar(adapter, R.id.img);
            // The returned row must show an empty title, description and time, and its image must
            // fall back to R.mipmap.icon, so nothing from the full notice remains.
            for (int id : new int[]{R.id.titler, R.id.design, R.id.time}) assertEquals("type " + type, "", text(row, id));
            assertEquals(R.mipmap.icon, shadowOf(((ImageView) row.findViewById(R.id.img)).getDrawable()).getCreatedFromResId());
        }
    }

    // ---- the way there ----

    /** A forum notice (msg_type 1) as the server sends it, with the sender's userinfo. */
    private static MessageBean.DataBean notice(String nickname, String headimgurl, String explain, String barTitle, String message) {
        MessageBean.UserinfoBean sender = new MessageBean.UserinfoBean();
        sender.setNickname(nickname);
        sender.setHeadimgurl(headimgurl);
        MessageBean.DataBean notice = new MessageBean.DataBean();
        notice.setUserinfo(sender);
        notice.setMsg_type(1);
        notice.setExplain(explain);
        notice.setBar_title(barTitle);
        notice.setMessage(message);
        // An empty message also gives an empty create_time, so the fully empty notice has no time
        // to show.
        notice.setCreate_time(message.isEmpty() ? "" : "2024-05-01 10:00");
        return notice;
    }

    private void showMessagesTab(MainActivity main) {
        clickText(main.findViewById(R.id.magic_indicator), "消息");
        // The messages tab is item 3 of the main view pager.
        assertEquals(3, ((androidx.viewpager.widget.ViewPager) main.findViewById(R.id.view_pager)).getCurrentItem());
    }

    /** Clicks the clickable view that holds the text. */
    private void clickText(View root, String text) {
        View v = findTextView(root, text);
        assertNotNull(text, v);
        while (!v.hasOnClickListeners()) v = (View) v.getParent();
        click(v);
    }

    /** The list of the fragment's page: 0 notices, 1 private chats. */
    private static ListView list(MainActivity main, int page) {
        // Page 0 picks the list whose adapter is a MessageAdapter; page 1 picks the first list
        // whose adapter is not.
        for (ListView l : viewsOf(fragment(main, MessageFragment.class).getView(), ListView.class)) if ((l.getAdapter() instanceof MessageAdapter) == (page == 0)) return l;
        throw new AssertionError("no list " + page);
    }

    /** Whether the chat row with this user shows the unread dot. */
    private static boolean unreadDot(ListView chats, String[] with) {
        for (int i = 0; i < chats.getAdapter().getCount(); i++) {
            // Items in the chat list are IM Conversations whose target id is "IHW" plus the uid.
            if (((cn.jpush.im.android.api.model.Conversation) chats.getAdapter().getItem(i)).getTargetId().equals("IHW" + with[2]))
                return chats.getAdapter().getView(i, null, chats).findViewById(R.id.dian).getVisibility() == View.VISIBLE;
        }
        throw new AssertionError("no chat with " + with[2]);
    }

    private void clickRow(ListView list, int position) {
        shadowOf(Looper.getMainLooper()).idle();
        // Idling first lays out the rows; getChildAt counts from the first visible row, so
        // position 5 with row 2 first visible is child 3.
        View row = list.getChildAt(position - list.getFirstVisiblePosition());
        // performItemClick returns true only when an item click listener is set, so the assert
        // also checks that one is set.
        assertTrue(list.performItemClick(row, position, list.getAdapter().getItemId(position)));
        settle();
    }

    /** Taps the conversation with that user and returns the chat screen's Intent the app starts. */
    private Intent openChat(MainActivity main, ListView chats, String[] with) {
        for (int i = 0; i < chats.getAdapter().getCount(); i++) {
            if (((cn.jpush.im.android.api.model.Conversation) chats.getAdapter().getItem(i)).getTargetId().equals("IHW" + with[2])) {
                clickRow(chats, i);
                Intent next = nextStarted(main);
                // Every tap must start ChatActivity with the prefixed username as id.
                assertEquals(ChatActivity.class.getName(), next.getComponent().getClassName());
                assertEquals("IHW" + with[2], next.getStringExtra("id"));
                return next;
            }
        }
        throw new AssertionError("no chat with " + with[2]);
    }

    private static String title(MessageActivity screen) {
        return ((TextView) screen.findViewById(R.id.titler)).getText().toString();
    }

    // ---- the other side, through the server's endpoints ----

    /** client pays (from the balance a test gives) for a paid question to answerer. */
    private void consultOrder(String[] answerer, String[] client) throws Exception {
        // is_auth is set straight in the backend so that answerer can open paid consultation: one
        // row on the first topic of type 1, priced 9.9.
        backend.user(Integer.parseInt(answerer[2])).put("is_auth", 1);
        callForData(answerer[1], "POST", "user/openpaidconsultation", "consultats", "[{\"topic_id\":" + topic(1) + ",\"describe\":\"答疑\",\"price\":\"9.9\"}]");
        // Placing the order returns its order_no, which the payment path then uses.
        String no = ((JSONObject) callForData(client[1], "POST", "consult/putquestplaceorder", "consult_id", newestRow("consults", answerer[2]).get("id").toString(), "description", "想咨询"))
                .getString("order_no");
        // client is given a balance of 100, which covers the 9.9 price before paying with pay_type
        // 3.
        backend.user(Integer.parseInt(client[2])).put("balance", 100.0);
        callForData(client[1], "POST", "consult/paid/" + no, "pay_type", "3");
    }

    /** client pays (from the balance a test gives) for teacher's tutoring. */
    private void teachOrder(String[] teacher, String[] client) throws Exception {
        // teacher applies to tutor at price 50; client, given 100 of balance, then pays for the
        // newest teach row that teacher owns.
        callForData(teacher[1], "POST", "familyteach/applyteach", "education", "本科", "phases_name", "初中", "disciplines_name", "数学",
                "method_type", "线上", "describe", "辅导", "price", "50");
        backend.user(Integer.parseInt(client[2])).put("balance", 100.0);
        callForData(client[1], "POST", "familyteach/pay", "id", newestRow("teach", teacher[2]).get("id").toString(), "pay_type", "3");
    }

    private static String topic(int type) {
        synchronized (backend) {
            // topic_type is compared as a string, so a stored number or string both match; the id
            // of the first matching topic is returned.
            for (Map<String, Object> t : backend.tables.get("topics")) if (String.valueOf(type).equals(String.valueOf(t.get("topic_type")))) return String.valueOf(t.get("id"));
        }
        throw new AssertionError("no topic of type " + type);
    }
}
