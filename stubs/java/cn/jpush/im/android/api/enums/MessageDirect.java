// Stand-in for JMessage's MessageDirect: send = written by the logged-in user, receive = written by the other side.
package cn.jpush.im.android.api.enums;

public enum MessageDirect {
    send, receive
}
