// Stand-in for JMessage's Message: one message in a conversation of the in-memory IM service (LocalStore).
package cn.jpush.im.android.api.model;

import cn.jpush.im.android.api.content.MessageContent;
import cn.jpush.im.android.api.enums.MessageDirect;
import cn.jpush.im.api.BasicCallback;

public class Message {
    final int id;
    final Conversation conversation;
    final String from;
    final MessageContent content;
    final MessageDirect direct;
    long createTime;
    boolean sent;
    BasicCallback onSendComplete;

    Message(int id, Conversation conversation, String from, MessageContent content, MessageDirect direct, long createTime) {
        this.id = id;
        this.conversation = conversation;
        this.from = from;
        this.content = content;
        this.direct = direct;
        this.createTime = createTime;
    }

    public int getId() {
        return id;
    }

    public MessageContent getContent() {
        return content;
    }

    /** The writer of the message (a snapshot; nickname as it is now). */
    public UserInfo getFromUser() {
        return LocalStore.info(from);
    }

    public MessageDirect getDirect() {
        return direct;
    }

    /** Milliseconds; set again when the message is sent, so a conversation's messages are in strictly rising order. */
    public long getCreateTime() {
        return createTime;
    }

    /** Called on the main thread once JMessageClient.sendMessage has an answer. */
    public void setOnSendCompleteCallback(BasicCallback callback) {
        this.onSendComplete = callback;
    }

    @Override
    public String toString() {
        return "Message{" + id + ", " + from + " -> " + conversation.getTargetId() + ", " + direct + "}";
    }
}
