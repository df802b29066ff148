// Stand-in for JMRTC's JMSignalingMessage, of which the app uses only the MediaType of a call.
package cn.jiguang.jmrtc.api;

public class JMSignalingMessage {
    public enum MediaType {
        AUDIO, VIDEO
    }

    private JMSignalingMessage() {
    }
}
