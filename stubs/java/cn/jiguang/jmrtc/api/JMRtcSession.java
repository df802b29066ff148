// Stand-in for JMRTC's JMRtcSession: one call between the logged-in user and one other user.
package cn.jiguang.jmrtc.api;

import cn.jpush.im.android.api.callback.RequestCallback;
import cn.jpush.im.android.api.model.LocalStore;
import cn.jpush.im.android.api.model.UserInfo;

public class JMRtcSession {
    final JMSignalingMessage.MediaType mediaType;
    final UserInfo inviter;
    /** The other user: the callee of an outgoing call, the inviter of an incoming one. */
    final UserInfo peer;
    final boolean incoming;
    boolean connected;

    JMRtcSession(JMSignalingMessage.MediaType mediaType, UserInfo inviter, UserInfo peer, boolean incoming) {
        this.mediaType = mediaType;
        this.inviter = inviter;
        this.peer = peer;
        this.incoming = incoming;
    }

    public JMSignalingMessage.MediaType getMediaType() {
        return mediaType;
    }

    /** 0 with the user who started the call (the logged-in user for an outgoing call), on the main thread. */
    public void getInviterUserInfo(final RequestCallback<UserInfo> callback) {
        LocalStore.post(() -> callback.gotResult(0, "Success", inviter));
    }

    @Override
    public String toString() {
        return "JMRtcSession{" + mediaType + ", inviter=" + inviter.getUserName() + ", peer=" + peer.getUserName()
                + (connected ? ", connected" : "") + "}";
    }
}
