// Stand-in for JMessage's cn.jpush.im.api.BasicCallback (result code 0 = success); the stand-in calls it on the main thread.
package cn.jpush.im.api;

public abstract class BasicCallback {
    public abstract void gotResult(int responseCode, String responseMessage);
}
