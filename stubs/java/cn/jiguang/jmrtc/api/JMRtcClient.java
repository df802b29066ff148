// Stand-in for JMRTC's JMRtcClient (cn.jiguang.jmrtc): no engine and no media; call/accept/refuse/hangup drive the listener's callbacks (main thread), and static simulate* methods play the remote side.
package cn.jiguang.jmrtc.api;

import android.content.Context;
import android.view.SurfaceView;

import cn.jpush.im.android.api.JMessageClient;
import cn.jpush.im.android.api.model.LocalStore;
import cn.jpush.im.android.api.model.UserInfo;
import cn.jpush.im.api.BasicCallback;

import java.util.List;

/**
 * One call at a time. Permissions are not checked. Codes: 0 success; 872001 engine not
 * initialised (no listener); 871300 not logged in; 871301 bad arguments or no call to act on;
 * 7100002 callee not reachable (not a registered user); 872004 (this stand-in's choice) a call is
 * already going on.
 */
public class JMRtcClient {

    public enum DisconnectReason {
        hangup, refuse, cancel, busy, offline
    }

    public static final int ENGINE_NOT_INITIALIZED = 872001;
    public static final int CALLEE_OFFLINE = 7100002;
    public static final int BUSY = 872004;

    private static final JMRtcClient INSTANCE = new JMRtcClient();

    private JMRtcListener listener;
    private JMRtcSession session;

    private JMRtcClient() {
    }

    public static JMRtcClient getInstance() {
        return INSTANCE;
    }

    /** Keeps the listener (replacing the previous one) and reports onEngineInitComplete(0). */
    public void initEngine(final JMRtcListener listener) {
        this.listener = listener;
        if (listener != null) {
            LocalStore.post(() -> listener.onEngineInitComplete(0, "Success"));
        }
    }

    public void reinitEngine() {
    }

    /** Drops the listener and any call, without callbacks. */
    public void releaseEngine() {
        listener = null;
        session = null;
    }

    /** Rings the first user: answers the callback, then onCallOutgoing; the call connects on simulateAccept. */
    public void call(List<UserInfo> users, JMSignalingMessage.MediaType mediaType, final BasicCallback callback) {
        UserInfo me = JMessageClient.getMyInfo();
        final int code;
        if (listener == null) code = ENGINE_NOT_INITIALIZED;
        else if (me == null) code = LocalStore.NOT_LOGGED_IN;
        else if (users == null || users.isEmpty() || users.get(0) == null || mediaType == null) code = LocalStore.INVALID_PARAMETERS;
        else if (session != null) code = BUSY;
        else if (LocalStore.user(users.get(0).getUserName()) == null) code = CALLEE_OFFLINE;
        else code = 0;
        if (code == 0) {
            session = new JMRtcSession(mediaType, me, users.get(0), false);
        }
        final JMRtcListener l = listener;
        final JMRtcSession s = session;
        LocalStore.post(() -> {
            if (callback != null) callback.gotResult(code, code == 0 ? "Success" : "Error " + code);
            if (code == 0 && l != null) l.onCallOutgoing(s);
        });
    }

    /** Takes an incoming call: onCallConnected, and for a video call onCallMemberJoin(inviter). */
    public void accept(BasicCallback callback) {
        final JMRtcSession s = session;
        if (s == null || !s.incoming || s.connected) {
            answer(callback, LocalStore.INVALID_PARAMETERS, null, null);
            return;
        }
        s.connected = true;
        final JMRtcListener l = listener;
        answer(callback, 0, l, () -> connected(l, s));
    }

    /** Turns down an incoming call: onCallDisconnected(refuse). */
    public void refuse(BasicCallback callback) {
        final JMRtcSession s = session;
        if (s == null || !s.incoming || s.connected) {
            answer(callback, LocalStore.INVALID_PARAMETERS, null, null);
            return;
        }
        session = null;
        final JMRtcListener l = listener;
        answer(callback, 0, l, () -> l.onCallDisconnected(DisconnectReason.refuse));
    }

    /** Ends (or cancels) the call: onCallDisconnected(hangup). */
    public void hangup(BasicCallback callback) {
        if (session == null) {
            answer(callback, LocalStore.INVALID_PARAMETERS, null, null);
            return;
        }
        session = null;
        final JMRtcListener l = listener;
        answer(callback, 0, l, () -> l.onCallDisconnected(DisconnectReason.hangup));
    }

    public void enableAudio(boolean enable) {
    }

    public void enableSpeakerphone(boolean enable) {
    }

    public void switchCamera() {
    }

    // ---- the remote side, for tests ----

    /** An incoming call from `from`: onCallInviteReceived. Null (nothing happens) while logged out or in a call. */
    public static JMRtcSession simulateInvite(UserInfo from, JMSignalingMessage.MediaType mediaType) {
        UserInfo me = JMessageClient.getMyInfo();
        if (me == null || from == null || mediaType == null || INSTANCE.session != null) return null;
        final JMRtcSession s = new JMRtcSession(mediaType, from, from, true);
        INSTANCE.session = s;
        final JMRtcListener l = INSTANCE.listener;
        if (l != null) LocalStore.post(() -> l.onCallInviteReceived(s));
        return s;
    }

    /** The callee takes the outgoing call: onCallConnected, and for a video call onCallMemberJoin(callee). */
    public static boolean simulateAccept() {
        final JMRtcSession s = INSTANCE.session;
        if (s == null || s.incoming || s.connected) return false;
        s.connected = true;
        final JMRtcListener l = INSTANCE.listener;
        if (l != null) LocalStore.post(() -> connected(l, s));
        return true;
    }

    /** The other user leaves: onCallMemberOffline(other, reason) if connected, then onCallDisconnected(reason). */
    public static boolean simulateHangup(final DisconnectReason reason) {
        final JMRtcSession s = INSTANCE.session;
        if (s == null) return false;
        INSTANCE.session = null;
        final JMRtcListener l = INSTANCE.listener;
        if (l != null) {
            LocalStore.post(() -> {
                if (s.connected) l.onCallMemberOffline(s.peer, reason);
                l.onCallDisconnected(reason);
            });
        }
        return true;
    }

    /** For tests: drops the listener and any call. */
    public static void reset() {
        INSTANCE.releaseEngine();
    }

    // ---- helpers ----

    private static void connected(JMRtcListener l, JMRtcSession s) {
        Context context = LocalStore.context();
        if (context == null) throw new IllegalStateException("JMessageClient.init(Context) was not called");
        l.onCallConnected(s, new SurfaceView(context));
        if (s.mediaType == JMSignalingMessage.MediaType.VIDEO) {
            l.onCallMemberJoin(s.peer, new SurfaceView(context));
        }
    }

    /** On the main thread: the callback's answer, then (on success, with a listener) the event. */
    private static void answer(final BasicCallback callback, final int code, final JMRtcListener l, final Runnable event) {
        LocalStore.post(() -> {
            if (callback != null) callback.gotResult(code, code == 0 ? "Success" : "Error " + code);
            if (code == 0 && l != null && event != null) event.run();
        });
    }
}
