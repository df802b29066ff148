/*
 * Runs the chat screen on the JMessage client. onCreate finds or creates the single conversation,
 * registers with JMessage and EventBus, then may send the preset messages. Each completed send,
 * each incoming message from this peer and each EventBus Message post reloads the whole history
 * into mList through loadHistory. onDestroy undoes both registrations.
 */
package com.obvalia.haowen.app.ui.message;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.jiguang.jmrtc.api.JMSignalingMessage;
import cn.jpush.im.android.api.JMessageClient;
import cn.jpush.im.android.api.callback.GetUserInfoCallback;
import cn.jpush.im.android.api.content.ImageContent;
import cn.jpush.im.android.api.content.TextContent;
import cn.jpush.im.android.api.model.Conversation;
import cn.jpush.im.android.api.model.Message;
import cn.jpush.im.android.api.model.UserInfo;
import cn.jpush.im.api.BasicCallback;

import com.obvalia.haowen.app.R;
import com.obvalia.haowen.app.base.BaseActivity;
import com.obvalia.haowen.app.utils.ToastUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The chat with one JMessage user (extra "id", "IHW" + user id): the history, a text box with its
 * send button, and the voice and video call buttons. "content" (and a local image "img") go out as
 * the first messages; "boo" false shows the history only. "isbfw", "type" and "order_no" name the
 * consultation the chat belongs to.
 */
public class ChatActivity extends BaseActivity {

    private ChatActivity context;
    private String userName;
    private boolean isbfw;
    private int type;
    private String order_no;

    private Conversation conversation;
    /**
     * The adapter's backing list. loadHistory refills it in place, so the adapter's reference
     * stays valid.
     */
    private List<Message> mList = new ArrayList<>();
    private ChatAdapter adapter;
    private TextView title;
    private EditText edit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Laid into the base layout's rootview, which the call window is shown against.
        LayoutInflater.from(this).inflate(R.layout.activity_chat, findViewById(R.id.rootview));
        context = this;
        userName = getIntent().getStringExtra("id");
        isbfw = getIntent().getBooleanExtra("isbfw", false);
        type = getIntent().getIntExtra("type", 0);
        order_no = getIntent().getStringExtra("order_no");

        // Reuse the stored conversation or create one, so the code below always has a conversation
        // to work with.
        conversation = JMessageClient.getSingleConversation(userName);
        if (conversation == null) {
            conversation = Conversation.createSingleConversation(userName);
        }
        conversation.resetUnreadCount();
        // initView must come before the sends: their completion callback calls loadHistory, which
        // needs the adapter built there.
        initView();
        JMessageClient.registerEventReceiver(this);
        EventBus.getDefault().register(this);

        // boo defaults to true, so an intent without it opens the full chat. content and img are
        // each sent only when non-empty, text first.
        if (getIntent().getBooleanExtra("boo", true)) {
            if (!TextUtils.isEmpty(getIntent().getStringExtra("content"))) {
                send(new TextContent(getIntent().getStringExtra("content")));
            }
            String img = getIntent().getStringExtra("img");
            if (!TextUtils.isEmpty(img)) {
                // A missing image file makes ImageContent throw; the exception is only logged.
                try {
                    send(new ImageContent(new File(img)));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else {
            //仅查看聊天记录
            findViewById(R.id.bottom).setVisibility(View.GONE);
        }
    }

    private void initView() {
        title = findViewById(R.id.title);
        edit = findViewById(R.id.edit);
        ListView listView = findViewById(R.id.listview);
        adapter = new ChatAdapter(context, mList);
        listView.setAdapter(adapter);
        loadHistory();

        title.setText(userName);
        // The title keeps the raw user name unless getUserInfo succeeds with a non-empty nickname.
        JMessageClient.getUserInfo(userName, new GetUserInfoCallback() {
            @Override
            public void gotResult(int status, String desc, UserInfo userInfo) {
                if (status == 0 && userInfo != null && !TextUtils.isEmpty(userInfo.getNickname())) {
                    title.setText(userInfo.getNickname());
                }
            }
        });

        findViewById(R.id.back).setOnClickListener(v -> finish());
        findViewById(R.id.send).setOnClickListener(v -> {
            // Blank input is dropped. The box is cleared before sending, so a failed send loses
            // the text and shows only a toast.
            String text = edit.getText().toString().trim();
            if (!TextUtils.isEmpty(text)) {
                edit.setText("");
                send(new TextContent(text));
            }
        });
        findViewById(R.id.voice).setOnClickListener(v -> startCall(userName, JMSignalingMessage.MediaType.AUDIO));
        findViewById(R.id.video).setOnClickListener(v -> startCall(userName, JMSignalingMessage.MediaType.VIDEO));
    }

    private void loadHistory() {
        // Reloads the whole list rather than appending, so the list mirrors the conversation after
        // each change.
        mList.clear();
        mList.addAll(conversation.getAllMessage());
        adapter.notifyDataSetChanged();
    }

    private void send(cn.jpush.im.android.api.content.MessageContent content) {
        // The message is created first so that the completion callback is attached before
        // sendMessage. Status 0 reloads the history; any other status shows desc as a toast.
        Message message = conversation.createSendMessage(content);
        message.setOnSendCompleteCallback(new BasicCallback() {
            @Override
            public void gotResult(int status, String desc) {
                if (status == 0) {
                    loadHistory();
                } else {
                    ToastUtil.showShortToast(context, desc);
                }
            }
        });
        JMessageClient.sendMessage(message);
    }

    //收到对方消息
    public void onEventMainThread(cn.jpush.im.android.api.event.MessageEvent event) {
        // Only messages whose sender name equals userName cause a reload, so messages from other
        // conversations leave this list untouched.
        if (userName.equals(event.getMessage().getFromUser().getUserName())) {
            loadHistory();
        }
    }

    //通话记录已发出
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessage(Message message) {
        // Any Message posted on EventBus reloads the history, whatever its conversation.
        loadHistory();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering stops both buses from calling into, or holding, the destroyed activity.
        JMessageClient.unRegisterEventReceiver(this);
        EventBus.getDefault().unregister(this);
    }
}
