// Stand-in for JMessage's Conversation: a single chat of the logged-in user, kept by the in-memory IM service (LocalStore).
package cn.jpush.im.android.api.model;

import cn.jpush.im.android.api.content.ImageContent;
import cn.jpush.im.android.api.content.MessageContent;
import cn.jpush.im.android.api.content.TextContent;
import cn.jpush.im.android.api.enums.MessageDirect;

import java.util.ArrayList;
import java.util.List;

public class Conversation {
    final String owner;
    final String target;
    final List<Message> messages = new ArrayList<>();
    int unread;

    Conversation(String owner, String target) {
        this.owner = owner;
        this.target = target;
    }

    /** The logged-in user's chat with userName, made if none exists yet; null when nobody is logged in. */
    public static Conversation createSingleConversation(String userName) {
        return LocalStore.conversation(userName, true);
    }

    public String getId() {
        return owner + "_" + target;
    }

    /** The other user's user name. */
    public String getTargetId() {
        return target;
    }

    /** A UserInfo of the other user (only the user name when that user isn't registered). */
    public Object getTargetInfo() {
        return LocalStore.info(target);
    }

    /** The other user's nickname, or the user name when the nickname is empty. */
    public String getTitle() {
        UserInfo info = LocalStore.info(target);
        return info.getNickname().isEmpty() ? info.getUserName() : info.getNickname();
    }

    public Message getLatestMessage() {
        return messages.isEmpty() ? null : messages.get(messages.size() - 1);
    }

    /** The latest message's text ("[图片]" for an image), or null when there is none. */
    public String getLatestText() {
        Message latest = getLatestMessage();
        if (latest == null) return null;
        if (latest.content instanceof TextContent) return ((TextContent) latest.content).getText();
        return latest.content instanceof ImageContent ? "[图片]" : null;
    }

    /** The latest message's time, 0 when there is none. */
    public long getLastMsgDate() {
        Message latest = getLatestMessage();
        return latest == null ? 0 : latest.createTime;
    }

    /** Messages received in this chat since the last resetUnreadCount. */
    public int getUnReadMsgCnt() {
        return unread;
    }

    public boolean resetUnreadCount() {
        unread = 0;
        return true;
    }

    /** Extras are not kept by the stand-in: always "". */
    public String getExtra() {
        return "";
    }

    /** Sent and received messages, oldest first (a copy of the list). */
    public List<Message> getAllMessage() {
        return new ArrayList<>(messages);
    }

    /** A message from the conversation's owner, not yet stored; JMessageClient.sendMessage stores and delivers it. */
    public Message createSendMessage(MessageContent content) {
        return LocalStore.newMessage(this, owner, content, MessageDirect.send);
    }

    @Override
    public String toString() {
        return "Conversation{" + getId() + "}";
    }
}
