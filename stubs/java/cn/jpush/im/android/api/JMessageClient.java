// Stand-in for JMessage's JMessageClient (cn.jpush.im): a local, in-memory IM service (model.LocalStore); callbacks come on the main thread with JMessage response codes.
package cn.jpush.im.android.api;

import android.content.Context;

import cn.jpush.im.android.api.callback.GetUserInfoCallback;
import cn.jpush.im.android.api.model.Conversation;
import cn.jpush.im.android.api.model.LocalStore;
import cn.jpush.im.android.api.model.Message;
import cn.jpush.im.android.api.model.UserInfo;
import cn.jpush.im.api.BasicCallback;

import java.io.File;
import java.util.List;

public class JMessageClient {

    public static void init(Context context) {
        LocalStore.setContext(context);
    }

    /** 0, or 871303/871304 for a bad user name/password, 898001 when the name is taken. On 0 the new user is also logged in (MainActivity reads getMyInfo right after). */
    public static void register(String userName, String password, BasicCallback callback) {
        int code = LocalStore.register(userName, password);
        if (code == 0) LocalStore.setCurrent(userName);
        answer(callback, code);
    }

    /** 0, or 801003 for an unknown user, 801004 for a wrong password. */
    public static void login(String userName, String password, BasicCallback callback) {
        answer(callback, LocalStore.login(userName, password));
    }

    public static void logout() {
        LocalStore.logout();
    }

    /** A snapshot of the logged-in user, or null when nobody is logged in. */
    public static UserInfo getMyInfo() {
        return LocalStore.me();
    }

    /** Stores the given field of userInfo as the logged-in user's; 871300 when logged out. */
    public static void updateMyInfo(UserInfo.Field field, UserInfo userInfo, BasicCallback callback) {
        int code = field == null || userInfo == null ? LocalStore.INVALID_PARAMETERS
                : LocalStore.updateNickname(userInfo.getNickname());
        answer(callback, code);
    }

    /** 0, 871300 when logged out, 871309 when the file doesn't exist. */
    public static void updateUserAvatar(File avatar, BasicCallback callback) {
        answer(callback, LocalStore.updateAvatar(avatar));
    }

    /** 0 with the user, 898002 with null for an unknown user, 871300 when logged out. */
    public static void getUserInfo(String userName, final GetUserInfoCallback callback) {
        final UserInfo info = LocalStore.user(userName);
        final int code = LocalStore.me() == null ? LocalStore.NOT_LOGGED_IN : info == null ? LocalStore.NO_SUCH_USER : 0;
        LocalStore.post(() -> callback.gotResult(code, describe(code), code == 0 ? info : null));
    }

    /** The logged-in user's chats, latest message first; null when logged out. */
    public static List<Conversation> getConversationList() {
        return LocalStore.conversations();
    }

    /** The logged-in user's chat with userName, or null when there is none yet. */
    public static Conversation getSingleConversation(String userName) {
        return LocalStore.conversation(userName, false);
    }

    /** Stores and delivers a message made by Conversation.createSendMessage; its send-complete callback gets the code. */
    public static void sendMessage(Message message) {
        LocalStore.send(message);
    }

    /** receiver's public onEvent(MessageEvent) / onEventMainThread(MessageEvent) get each message that reaches the logged-in user, on the main thread. */
    public static void registerEventReceiver(Object receiver) {
        LocalStore.addReceiver(receiver);
    }

    public static void unRegisterEventReceiver(Object receiver) {
        LocalStore.removeReceiver(receiver);
    }

    private static void answer(BasicCallback callback, final int code) {
        if (callback != null) {
            LocalStore.post(() -> callback.gotResult(code, describe(code)));
        }
    }

    private static String describe(int code) {
        switch (code) {
            case 0: return "Success";
            case LocalStore.NOT_LOGGED_IN: return "Have not logged in";
            case LocalStore.INVALID_PARAMETERS: return "Invalid parameters";
            case LocalStore.INVALID_USERNAME: return "Invalid username";
            case LocalStore.INVALID_PASSWORD: return "Invalid password";
            case LocalStore.FILE_NOT_FOUND: return "Attached file not found";
            case LocalStore.USER_NOT_REGISTERED: return "User not registered";
            case LocalStore.WRONG_PASSWORD: return "Invalid password";
            case LocalStore.USER_EXIST: return "User exist";
            case LocalStore.NO_SUCH_USER: return "No such user";
            default: return "Error " + code;
        }
    }
}
