// Stand-in internals, not in the JMessage SDK: the in-memory, process-wide IM service (users, conversations, messages) behind the cn.jpush.im stand-ins.
package cn.jpush.im.android.api.model;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import cn.jpush.im.android.api.content.MessageContent;
import cn.jpush.im.android.api.enums.MessageDirect;
import cn.jpush.im.android.api.event.MessageEvent;
import cn.jpush.im.api.BasicCallback;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * One logged-in user at a time, but users and every user's conversations are shared by the
 * process, so a test can act as the other side (see sendAs). All answers go to the main thread.
 * Response codes are the JMessage ones.
 */
public final class LocalStore {
    public static final int NOT_LOGGED_IN = 871300;      // Have not logged in
    public static final int INVALID_PARAMETERS = 871301;
    public static final int INVALID_USERNAME = 871303;
    public static final int INVALID_PASSWORD = 871304;
    public static final int FILE_NOT_FOUND = 871309;
    public static final int NO_AVATAR = 871311;
    public static final int USER_NOT_REGISTERED = 801003; // login: unknown user
    public static final int WRONG_PASSWORD = 801004;      // login: wrong password
    public static final int TARGET_NOT_EXIST = 803003;    // send: unknown receiver
    public static final int USER_EXIST = 898001;          // register: taken
    public static final int NO_SUCH_USER = 898002;        // getUserInfo: unknown user

    private static final Map<String, UserInfo> users = new LinkedHashMap<>();
    private static final Map<String, String> passwords = new HashMap<>();
    /** owner user name -> (other user name -> conversation), in creation order. */
    private static final Map<String, Map<String, Conversation>> conversations = new HashMap<>();
    private static final List<Object> receivers = new ArrayList<>();
    private static String current;
    /** The writer sendAs is sending for (a user who may not be the logged-in one). */
    private static String actingAs;
    private static Context context;
    private static long nextUserId = 1;
    private static int nextMessageId = 1;
    private static long lastTime;

    private LocalStore() {
    }

    /** For tests: forgets every user, conversation, message and event receiver, and logs out. */
    public static void reset() {
        users.clear();
        passwords.clear();
        conversations.clear();
        receivers.clear();
        current = null;
        nextUserId = 1;
        nextMessageId = 1;
        lastTime = 0;
    }

    public static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    static void answer(final BasicCallback callback, final int code, final String desc) {
        if (callback != null) {
            post(() -> callback.gotResult(code, desc));
        }
    }

    public static void setContext(Context c) {
        context = c == null ? null : c.getApplicationContext();
    }

    /** The context given to JMessageClient.init (application context), or null. */
    public static Context context() {
        return context;
    }

    // ---- users ----

    public static int register(String userName, String password) {
        if (userName == null || !userName.matches("[A-Za-z0-9][A-Za-z0-9_.@-]{3,127}")) return INVALID_USERNAME;
        if (password == null || password.length() < 4 || password.length() > 128) return INVALID_PASSWORD;
        if (users.containsKey(userName)) return USER_EXIST;
        users.put(userName, new UserInfo(nextUserId++, userName));
        passwords.put(userName, password);
        return 0;
    }

    public static int login(String userName, String password) {
        if (userName == null || userName.isEmpty()) return INVALID_USERNAME;
        if (!users.containsKey(userName)) return USER_NOT_REGISTERED;
        if (!passwords.get(userName).equals(password)) return WRONG_PASSWORD;
        current = userName;
        return 0;
    }

    public static void logout() {
        current = null;
    }

    /** Logs userName in without a password (the stand-in's register leaves the new user logged in). */
    public static void setCurrent(String userName) {
        current = users.containsKey(userName) ? userName : null;
    }

    /** A snapshot of the logged-in user, or null. */
    public static UserInfo me() {
        return current == null ? null : users.get(current).copy();
    }

    /** A snapshot of a registered user, or null. */
    public static UserInfo user(String userName) {
        UserInfo u = users.get(userName);
        return u == null ? null : u.copy();
    }

    /** Like user(), but a bare UserInfo (user name only) for an unregistered name. */
    static UserInfo info(String userName) {
        UserInfo u = user(userName);
        return u != null ? u : new UserInfo(0, userName);
    }

    public static int updateNickname(String nickname) {
        if (current == null) return NOT_LOGGED_IN;
        users.get(current).setNickname(nickname);
        return 0;
    }

    public static int updateAvatar(File file) {
        if (current == null) return NOT_LOGGED_IN;
        if (file == null || !file.isFile()) return FILE_NOT_FOUND;
        users.get(current).avatarPath = file.getAbsolutePath();
        return 0;
    }

    // ---- conversations and messages ----

    private static Conversation conversation(String owner, String target, boolean create) {
        Map<String, Conversation> own = conversations.get(owner);
        if (own == null) {
            if (!create) return null;
            own = new LinkedHashMap<>();
            conversations.put(owner, own);
        }
        Conversation c = own.get(target);
        if (c == null && create) {
            c = new Conversation(owner, target);
            own.put(target, c);
        }
        return c;
    }

    /** The logged-in user's chat with target (made when create is true), or null. */
    public static Conversation conversation(String target, boolean create) {
        if (current == null || target == null || target.isEmpty()) return null;
        return conversation(current, target, create);
    }

    /** The logged-in user's chats, latest message first (chats without messages last); null when logged out. */
    public static List<Conversation> conversations() {
        if (current == null) return null;
        List<Conversation> list = new ArrayList<>();
        Map<String, Conversation> own = conversations.get(current);
        if (own != null) list.addAll(own.values());
        list.sort((a, b) -> Long.compare(b.getLastMsgDate(), a.getLastMsgDate()));
        return list;
    }

    static Message newMessage(Conversation c, String from, MessageContent content, MessageDirect direct) {
        return new Message(nextMessageId++, c, from, content, direct, System.currentTimeMillis());
    }

    /**
     * Stores a message in its writer's chat and, when the receiver is registered, in the
     * receiver's chat with the writer (unread count + 1); then answers the message's callback and,
     * when the receiver is the logged-in user, hands a MessageEvent to the event receivers.
     */
    public static void send(Message m) {
        int code;
        String desc;
        Message copy = null;
        if (m == null) return;
        if (m.sent) {
            code = INVALID_PARAMETERS;
            desc = "message already sent";
        } else if (!m.from.equals(current) && !m.from.equals(actingAs)) {
            code = NOT_LOGGED_IN;
            desc = "Have not logged in";
        } else {
            m.sent = true;
            lastTime = Math.max(System.currentTimeMillis(), lastTime + 1);
            m.createTime = lastTime;
            m.conversation.messages.add(m);
            String to = m.conversation.target;
            if (!users.containsKey(to)) {
                code = TARGET_NOT_EXIST;
                desc = "target user not exist";
            } else {
                code = 0;
                desc = "Success";
                if (!to.equals(m.from)) {
                    Conversation other = conversation(to, m.from, true);
                    copy = newMessage(other, m.from, m.content, MessageDirect.receive);
                    copy.createTime = m.createTime;
                    copy.sent = true;
                    other.messages.add(copy);
                    other.unread++;
                }
            }
        }
        answer(m.onSendComplete, code, desc);
        if (copy != null && copy.conversation.owner.equals(current)) {
            dispatch(new MessageEvent(copy));
        }
    }

    /**
     * For tests, the other side: sends content from fromUser to toUser as if fromUser were logged
     * in elsewhere (the logged-in user stays). Returns the sender's copy, or null when fromUser
     * isn't registered.
     */
    public static Message sendAs(String fromUser, String toUser, MessageContent content) {
        if (!users.containsKey(fromUser)) return null;
        Message m = newMessage(conversation(fromUser, toUser, true), fromUser, content, MessageDirect.send);
        actingAs = fromUser;
        try {
            send(m);
        } finally {
            actingAs = null;
        }
        return m;
    }

    // ---- event receivers ----

    public static void addReceiver(Object receiver) {
        if (receiver != null && !receivers.contains(receiver)) receivers.add(receiver);
    }

    public static void removeReceiver(Object receiver) {
        receivers.remove(receiver);
    }

    /** Calls each receiver's public onEvent(MessageEvent) and onEventMainThread(MessageEvent), both on the main thread. */
    private static void dispatch(final MessageEvent event) {
        for (final Object receiver : new ArrayList<>(receivers)) {
            for (String name : new String[]{"onEvent", "onEventMainThread"}) {
                final Method method;
                try {
                    method = receiver.getClass().getMethod(name, MessageEvent.class);
                } catch (NoSuchMethodException e) {
                    continue;
                }
                method.setAccessible(true);
                post(() -> {
                    if (!receivers.contains(receiver)) return;
                    try {
                        method.invoke(receiver, event);
                    } catch (InvocationTargetException e) {
                        Throwable cause = e.getCause();
                        if (cause instanceof RuntimeException) throw (RuntimeException) cause;
                        if (cause instanceof Error) throw (Error) cause;
                        throw new RuntimeException(cause);
                    } catch (IllegalAccessException e) {
                        throw new RuntimeException(e);
                    }
                });
            }
        }
    }
}
