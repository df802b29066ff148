/*
 * Runs one-to-one audio and video calls for every screen built on this activity, using the JMRtc
 * engine and a single full-screen popup call window. It also offers shared dialog,
 * keyboard-hiding, phone-pattern and navigation helpers. The engine is set up with jmRtcListener
 * in onCreate and again in onResume, and initVideo builds the popup and its views. A call starts
 * either from startCall (outgoing) or from onCallInviteReceived (incoming); each shows the window.
 * onCallConnected switches the layout and starts the timer, and onClick answers, refuses, mutes or
 * hangs up. The offline, disconnect and error callbacks, and the hang-up and refuse callbacks,
 * dismiss the window, and its dismiss listener resets the engine, the timer and the clock text.
 * session, callType, mConversation, ringtone and timer are shared by these paths, so initVideo
 * must run before any call callback touches the views.
 */
package com.obvalia.haowen.app.base;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.util.LongSparseArray;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import cn.jiguang.jmrtc.api.JMRtcClient;
import cn.jiguang.jmrtc.api.JMRtcListener;
import cn.jiguang.jmrtc.api.JMRtcSession;
import cn.jiguang.jmrtc.api.JMSignalingMessage;
import cn.jpush.im.android.api.JMessageClient;
import cn.jpush.im.android.api.callback.GetAvatarBitmapCallback;
import cn.jpush.im.android.api.callback.GetUserInfoCallback;
import cn.jpush.im.android.api.callback.RequestCallback;
import cn.jpush.im.android.api.content.TextContent;
import cn.jpush.im.android.api.model.Conversation;
import cn.jpush.im.android.api.model.Message;
import cn.jpush.im.android.api.model.UserInfo;
import cn.jpush.im.api.BasicCallback;

import com.obvalia.haowen.app.R;
import com.obvalia.haowen.app.utils.AndroidUtils;
import com.obvalia.haowen.app.utils.ToastUtil;

import flyn.Eyes;

import java.util.Collections;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.greenrobot.eventbus.EventBus;

/**
 * Acts as the click listener for the five call-window buttons registered in initVideo, and onClick
 * dispatches on the view ID.
 */
public class BaseActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Tag used by most call log lines; a few lines log under their own literal tags instead.
     */
    private static final String TAG = "----------";

    public Activity activity;
    public Context context;
    /**
     * Static, so one progress dialog and one alert dialog reference is shared by every instance;
     * each show call replaces the reference, and the dismiss helpers act on whichever was shown
     * last.
     */
    public static ProgressDialog myDialog;
    public static AlertDialog alertDialog;
    /**
     * Minimum gap in milliseconds between two accepted taps, checked by isFastClick.
     */
    private final int MIN_CLICK_DELAY_TIME = 1000;
    private long lastClickTime;
    /**
     * Checked in onResume after the engine has asked for permissions through
     * onPermissionNotGranted.
     */
    private static final String[] REQUIRED_PERMISSIONS = new String[]{Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA};


    private RelativeLayout rootview;
    private ImageView img_call_bg, img_switch_camera, img_mute, img_end_call, img_refuse, img_answer;
    private FrameLayout big_video_view_container, small_video_view_container;
    private ImageView iv_float;
    private ImageView userimg;
    private TextView name, usertype, tv_calling_time, tv_switch_camera;
    private LinearLayout userll, lin_call, lin_receive;
    private LinearLayout activityRoot;

    private PopupWindow videoWindow;

    /**
     * Maps a user ID to its video surface. onCallConnected stores the local surface here and
     * onCallMemberJoin reads it back, so a join must follow a connect. Video call endings clear
     * it.
     */
    LongSparseArray<SurfaceView> surfaceViewCache = new LongSparseArray<>();
    /**
     * Read when the activity is constructed and again when a call connects (the IM login may come
     * later). Its user ID is the key for the local surface in surfaceViewCache.
     */
    UserInfo myinfo = JMessageClient.getMyInfo();
    /**
     * Set only by onPermissionNotGranted after a request is made. onResume reads it and then
     * clears it, so the permission check runs once for each request.
     */
    boolean requestPermissionSended = false;
    /**
     * The current call: every call callback stores its session here, and disconnect and error set
     * it to null. sendMsg reads it to pick the note text, and with no session it sends nothing.
     */
    private JMRtcSession session;
    /**
     * Created by setTime when a call connects and cancelled by the dismiss listener. It stays null
     * for a call that never connected.
     */
    private Timer timer;
    /**
     * 0 means video and 1 means audio. startCall and onCallConnected set it; the switch button and
     * the three cleanup callbacks read it.
     */
    private int callType = 0;
    private boolean audioEnabled = true;
    /**
     * Speakerphone state for audio calls. It starts false, to match the ic_call_speaker icon that
     * audio calls show first.
     */
    private boolean mianti = false;
    /**
     * Looping ringtone, played both for an incoming invite and while an outgoing call waits. It is
     * stopped on connect, on answer, on hang-up or refuse, on any ending callback and on dismiss.
     */
    private Ringtone ringtone;
    /**
     * Single chat with the other party, made in startCall or from the inviter in
     * onCallInviteReceived. sendMsg writes the call note into it.
     */
    private Conversation mConversation;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The status bar is styled before setContentView. The layout's rootview becomes
        // activityRoot, the anchor for the call popup.
        Eyes.transparencyBar(this);
        Eyes.StatusBarLightMode(this);
        setContentView(R.layout.activity_base);
        this.context = this;
        activity = this;

        // activityRoot is the anchor every call window is shown against.
        activityRoot = findViewById(R.id.rootview);

        // getCursor loads the ringtone list that getRingtone reads by position, so it must come
        // before getRingtone(0). Position 0 is the first entry of that list.
        RingtoneManager manager = new RingtoneManager(getApplicationContext());
        manager.getCursor();
        ringtone = manager.getRingtone(0);
        ringtone.setLooping(true);

        // The engine is given the listener before initVideo builds the window; the callbacks only
        // touch views once a call event arrives.
        JMRtcClient.getInstance().initEngine(jmRtcListener);
        JMRtcClient.getInstance().reinitEngine();
        initVideo();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Runs on every resume as well as in onCreate, so the engine is set up with this
        // instance's jmRtcListener each time the activity comes back to the foreground.
        JMRtcClient.getInstance().initEngine(jmRtcListener);
        JMRtcClient.getInstance().reinitEngine();

        //检查必要权限是否已经获取，未授权部分权限会影响音视频功能
        if (requestPermissionSended) {
            if (AndroidUtils.checkPermission(this, REQUIRED_PERMISSIONS)) {
                JMRtcClient.getInstance().initEngine(jmRtcListener);
                JMRtcClient.getInstance().reinitEngine();
            } else {
                Toast.makeText(this, "缺少必要权限，音视频引擎初始化失败，请在设置中打开对应权限", Toast.LENGTH_LONG).show();
            }
        }
        // Cleared on every resume, so the toast appears at most once for each request.
        requestPermissionSended = false;
    }

    /**
     * 创建通话弹窗并绑定其中的控件
     */
    protected void initVideo() {
        // Inflated with no parent, so the layout root's own size is not applied; the MATCH_PARENT
        // size given to the PopupWindow decides the size.
        View contentView = LayoutInflater.from(activity).inflate(R.layout.activity_im_video_call, null);
        videoWindow = new PopupWindow(contentView,
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, false);
        // A focusable popup receives the back key, and back then dismisses it. Dismissing runs the
        // listener below just as a hang-up does.
        videoWindow.setFocusable(true);
        videoWindow.setOutsideTouchable(true);
        // The outside-touch flag has little effect, because the window fills the screen.
        videoWindow.setAnimationStyle(R.style.AnimationBottomFade200);

        rootview = contentView.findViewById(R.id.rootview);
        img_call_bg = contentView.findViewById(R.id.img_call_bg);
        big_video_view_container = contentView.findViewById(R.id.big_video_view_container);
        iv_float = contentView.findViewById(R.id.iv_float);
        small_video_view_container = contentView.findViewById(R.id.small_video_view_container);
        userimg = contentView.findViewById(R.id.img);
        name = contentView.findViewById(R.id.name);
        usertype = contentView.findViewById(R.id.type);
        userll = contentView.findViewById(R.id.userll);
        tv_calling_time = contentView.findViewById(R.id.tv_calling_time);
        img_mute = contentView.findViewById(R.id.img_mute);
        img_end_call = contentView.findViewById(R.id.img_end_call);
        img_switch_camera = contentView.findViewById(R.id.img_switch_camera);
        tv_switch_camera = contentView.findViewById(R.id.tv_switch_camera);
        lin_call = contentView.findViewById(R.id.lin_call);
        img_refuse = contentView.findViewById(R.id.img_refuse);
        img_answer = contentView.findViewById(R.id.img_answer);
        lin_receive = contentView.findViewById(R.id.lin_receive);

        // Start hidden; each path that shows the window sets these views again for its own layout.
        iv_float.setVisibility(View.GONE);
        big_video_view_container.setVisibility(View.GONE);
        small_video_view_container.setVisibility(View.GONE);
        tv_calling_time.setVisibility(View.GONE);

        img_mute.setOnClickListener(this);
        img_end_call.setOnClickListener(this);
        img_switch_camera.setOnClickListener(this);
        img_refuse.setOnClickListener(this);
        img_answer.setOnClickListener(this);

        // Every ending path calls dismiss, so this listener is the one place that resets the call:
        // it stops the ring, releases and re-creates the engine with the listener, cancels the
        // timer and zeroes the counters, so the next setTime starts from 00:00 again.
        videoWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                ringtone.stop();
                JMRtcClient.getInstance().releaseEngine();
                JMRtcClient.getInstance().initEngine(jmRtcListener);
                JMRtcClient.getInstance().reinitEngine();
                // The timer is null when the call ended before it connected.
                if (timer != null) {
                    timer.cancel();
                    timer = null;
                }
                callSeconds = 0;
                callMinutes = 0;
                tv_calling_time.setText("00:00");
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        // Answer, end and refuse are gated by isFastClick. Mute and the switch button are not
        // gated, so each tap takes effect.
        switch (v.getId()) {
            case R.id.img_answer:
                if (isFastClick()) {
                    // Accepting only stops the ring here; the layout change and the timer come
                    // from onCallConnected once the engine reports the connection.
                    JMRtcClient.getInstance().accept(new BasicCallback() {
                        @Override
                        public void gotResult(int i, String s) {
                            Log.e(TAG, "accept call!. code = " + i + " msg = " + s);
                            ringtone.stop();
                        }
                    });
                }
                break;
            case R.id.img_mute:
                // audioEnabled is true while audio is enabled, matching its initial value and the open
                // icon. Each tap flips it, updates the icon and passes the new value to
                // enableAudio.
                if (audioEnabled) {
                    audioEnabled = false;
                    img_mute.setImageResource(R.drawable.ic__call_mute);
                } else {
                    audioEnabled = true;
                    img_mute.setImageResource(R.drawable.ic__call_mute_open);
                }
                JMRtcClient.getInstance().enableAudio(audioEnabled);
                break;
            case R.id.img_end_call:
                if (isFastClick()) {

                    // The label reads "00:00" until the first timer tick and after every reset, so
                    // that text means the call never connected. The note then says the call was
                    // hung up, and otherwise it carries the shown time, such as "时长[02:31]".
                    // sendMsg runs before hangup, while session is still set.
                    if (tv_calling_time.getText().toString().equals("00:00")) {
                        sendMsg("已挂断");
                    } else {
                        sendMsg("时长[" + tv_calling_time.getText().toString() + "]");
                    }

                    JMRtcClient.getInstance().hangup(new BasicCallback() {
                        @Override
                        public void gotResult(int i, String s) {
                            Log.e(TAG, "hangup call!. code = " + i + " msg = " + s);
                            ringtone.stop();
                            // Dismissing here runs the dismiss listener, which releases the engine
                            // and stops the timer.
                            videoWindow.dismiss();
                            tv_calling_time.setText("00:00");
                        }
                    });
                }
                break;
            case R.id.img_refuse:
                if (isFastClick()) {
                    // The note is sent before refuse, so sendMsg still sees the session that
                    // onCallDisconnected would later clear.
                    sendMsg("已挂断");
                    JMRtcClient.getInstance().refuse(new BasicCallback() {
                        @Override
                        public void gotResult(int i, String s) {
                            Log.e(TAG, "refuse call!. code = " + i + " msg = " + s);
                            ringtone.stop();
                            videoWindow.dismiss();
                            tv_calling_time.setText("00:00");
                        }
                    });
                }
                break;
            case R.id.img_switch_camera:
                // callType is 0 for video and 1 for audio. The same button switches camera in video
                // calls and toggles the speakerphone in audio calls.
                if (callType == 0) {
                    JMRtcClient.getInstance().switchCamera();
                } else {
                    if (mianti) {
                        mianti = false;
                        img_switch_camera.setImageResource(R.drawable.ic_call_speaker);
                    } else {
                        mianti = true;
                        img_switch_camera.setImageResource(R.drawable.ic_call_speaker_open);
                    }
                    JMRtcClient.getInstance().enableSpeakerphone(mianti);
                }
                break;
        }
    }

    /**
     * A field initializer, so the listener exists before onCreate passes it to initEngine.
     * Callbacks that change views wrap the work in runOnUiThread.
     */
    JMRtcListener jmRtcListener = new JMRtcListener() {
        @Override
        public void onEngineInitComplete(int status, String desc) {
            super.onEngineInitComplete(status, desc);
            //音视频引擎初始化完成，后续相关操作在此回调触发后处理
            BaseActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Log.e("-------------", "音视频引擎初始化完成");
                }
            });
        }

        @Override
        public void onCallOutgoing(final JMRtcSession session) {
            super.onCallOutgoing(session);
            Log.e(TAG, "onCallOutgoing invoked!. 通话已播出 = " + session);
            // Only stores the session; startCall's call callback has already opened the window.
            BaseActivity.this.session = session;
        }

        @Override
        public void onCallInviteReceived(JMRtcSession session) {
            super.onCallInviteReceived(session);
            Log.e(TAG, "onCallInviteReceived invoked!. 收到通话邀请 = " + session);
            BaseActivity.this.session = session;

            // The window is shown only from inside this callback, after the inviter's info has
            // arrived.
            BaseActivity.this.session.getInviterUserInfo(new RequestCallback<UserInfo>() {
                @Override
                public void gotResult(int status, String desc, final UserInfo userInfo) {
                    // Without the inviter's info there is no name to show and no chat for the
                    // note, so a failed lookup shows no call window.
                    if (status != 0) {
                        return;
                    }

                    // The chat is made from the inviter's user name, so a refuse or hang-up note
                    // goes to the caller.
                    mConversation=Conversation.createSingleConversation(userInfo.getUserName());
                    videoWindow.showAtLocation(activityRoot, Gravity.CENTER, 0, 0);

                    // The avatar loads asynchronously; any non-zero status falls back to the app
                    // icon.
                    userInfo.getAvatarBitmap(new GetAvatarBitmapCallback() {
                        @Override
                        public void gotResult(int status, String desc, Bitmap bitmap) {
                            if (status == 0) {
                                userimg.setImageBitmap(bitmap);
                            } else {
                                userimg.setImageResource(R.mipmap.icon);
                            }
                        }
                    });

                    name.setText(userInfo.getNickname());
                    usertype.setText("等待接听中");
                    usertype.setVisibility(View.VISIBLE);

                    // Incoming layout: the answer and refuse row and the user block are visible,
                    // while the in-call row, both video containers and the clock are hidden.
                    lin_receive.setVisibility(View.VISIBLE);
                    userll.setVisibility(View.VISIBLE);
                    lin_call.setVisibility(View.GONE);

                    small_video_view_container.setVisibility(View.GONE);
                    big_video_view_container.setVisibility(View.GONE);
                    tv_calling_time.setVisibility(View.GONE);


                    // Loops until accept, refuse, connect or any ending path stops it.
                    ringtone.play();
                }
            });
        }

        @Override
        public void onCallOtherUserInvited(final UserInfo from, final List<UserInfo> invitedList, JMRtcSession session) {
            super.onCallOtherUserInvited(from, invitedList, session);
            Log.e(TAG, "onCallOtherUserInvited invoked!. 通话中有其他人被邀请 = "
                    + session
                    + " from user = " + from
                    + " invited user = " + invitedList);
            // Only records the session; no view changes for extra invitees.
            BaseActivity.this.session = session;
        }

        @Override
        public void onCallConnected(JMRtcSession session, SurfaceView localSerfaceView) {
            super.onCallConnected(session, localSerfaceView);
            Log.e(TAG, "onCallConnected invoked!. 通话连接已建立 = "
                    + session
                    + " localSerfaceView = " + localSerfaceView);
            // Width is wrap_content with weight 1.0, so inside a LinearLayout the surface shares
            // space by weight.
            localSerfaceView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.MATCH_PARENT, 1.0f));

            // myinfo is read again here, because the login may have finished after construction.
            // The local surface is cached under that user ID for onCallMemberJoin.
            myinfo = JMessageClient.getMyInfo();
            surfaceViewCache.append(myinfo.getUserID(), localSerfaceView);
            BaseActivity.this.session = session;

            BaseActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ringtone.stop();
                    // Switches from the answer and refuse row to the in-call row.
                    lin_call.setVisibility(View.VISIBLE);
                    lin_receive.setVisibility(View.GONE);
                    usertype.setVisibility(View.GONE);


                    // Video is detected by the media type name containing "VIDEO". This also sets
                    // callType, which the switch button and every cleanup path read.
                    if (BaseActivity.this.session.getMediaType().toString().contains("VIDEO")) {
                        userll.setVisibility(View.GONE);
                        big_video_view_container.setVisibility(View.VISIBLE);
                        small_video_view_container.setVisibility(View.VISIBLE);
                        tv_calling_time.setVisibility(View.VISIBLE);
                        img_switch_camera.setImageResource(R.drawable.btn_switch_camera);
                        tv_switch_camera.setText("切换摄像头");
                        callType = 0;
                    } else {
                        userll.setVisibility(View.VISIBLE);
                        big_video_view_container.setVisibility(View.GONE);
                        small_video_view_container.setVisibility(View.GONE);
                        tv_calling_time.setVisibility(View.VISIBLE);
                        img_switch_camera.setImageResource(R.drawable.ic_call_speaker);
                        tv_switch_camera.setText("免提");
                        callType = 1;
                    }

                    // Starts a new Timer on each connect; the dismiss listener cancels it when the
                    // window closes.
                    setTime();
                }
            });
        }

        @Override
        public void onCallMemberJoin(UserInfo userInfo, SurfaceView remoteSerfaceView) {
            super.onCallMemberJoin(userInfo, remoteSerfaceView);
            Log.e(TAG, "onCallMemberJoin invoked!. 有其他人加入通话  = "
                    + userInfo + " remoteSerfaceView = " + remoteSerfaceView);
            // The remote surface fills the big container. The local surface, cached by
            // onCallConnected under the same myinfo ID, goes into the small one.
            remoteSerfaceView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.MATCH_PARENT, 1.0f));
            big_video_view_container.addView(remoteSerfaceView);

            SurfaceView localSerfaceView = surfaceViewCache.get(myinfo.getUserID());
            small_video_view_container.addView(localSerfaceView);
        }

        @Override
        public void onPermissionNotGranted(String[] permissions) {
            Log.e(TAG, "[onPermissionNotGranted] permission = " + permissions.length);
            try {
                // Any exception from the request is logged and the flag stays false, so onResume
                // skips its permission check.
                AndroidUtils.requestPermission(activity, permissions);
                requestPermissionSended = true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onCallMemberOffline(UserInfo userInfo, JMRtcClient.DisconnectReason reason) {
            super.onCallMemberOffline(userInfo, reason);
            Log.e(TAG, "onCallMemberOffline invoked!. 有人退出通话 = " + userInfo + " reason = " + reason);
            //单聊时如果只有一个用户离开，可以直接释放
            BaseActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Only video calls have surfaces to detach, so the cache and containers are
                    // cleared only when callType is 0. The window is dismissed in both cases, which
                    // also runs the dismiss listener.
                    if (callType == 0) {
                        surfaceViewCache.clear();
                        big_video_view_container.removeAllViews();
                        small_video_view_container.removeAllViews();
                    }
                    ringtone.stop();
                    videoWindow.dismiss();
                    tv_calling_time.setText("00:00");
                }
            });
        }

        @Override
        public void onCallDisconnected(JMRtcClient.DisconnectReason reason) {
            super.onCallDisconnected(reason);
            BaseActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Same cleanup as for a member going offline, plus a hangup so the engine ends
                    // the call on its side. Only the result is logged.
                    if (callType == 0) {
                        surfaceViewCache.clear();
                        big_video_view_container.removeAllViews();
                        small_video_view_container.removeAllViews();
                    }
                    ringtone.stop();
                    videoWindow.dismiss();
                    tv_calling_time.setText("00:00");
                    JMRtcClient.getInstance().hangup(new BasicCallback() {
                        @Override
                        public void gotResult(int i, String s) {
                            Log.e(TAG, "hangup call!. 挂断成功 = " + i + " msg = " + s);

                        }
                    });
                }
            });

            // Cleared at once on the callback thread, before the posted UI work runs; that work
            // does not read session.
            BaseActivity.this.session = null;
        }

        @Override
        public void onCallError(int errorCode, String desc) {
            super.onCallError(errorCode, desc);
            Log.e(TAG, "onCallError invoked!. 通话发生错误 = " + errorCode + " desc = " + desc);
            // 视为被动结束音视频，清除 surfaceView 和 session
            BaseActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (callType == 0) {
                        surfaceViewCache.clear();
                        big_video_view_container.removeAllViews();
                        small_video_view_container.removeAllViews();
                    }
                    ringtone.stop();
                    videoWindow.dismiss();
                    tv_calling_time.setText("00:00");
                    // An error is handled like a remote disconnect: views are cleared, the window
                    // is dismissed and the call is hung up.
                    JMRtcClient.getInstance().hangup(new BasicCallback() {
                        @Override
                        public void gotResult(int i, String s) {
                            Log.e(TAG, "hangup call!. 挂断失败 = " + i + " msg = " + s);

                        }
                    });
                }
            });

            BaseActivity.this.session = null;
        }

        @Override
        public void onRemoteVideoMuted(final UserInfo userInfo, final boolean isMuted) {
            super.onRemoteVideoMuted(userInfo, isMuted);
            Log.e(TAG, "onRemoteVideoMuted invoked!. remote user = " + userInfo + " isMuted = " + isMuted);
            // The other user turning the camera off or on leaves the call going: only a member
            // going offline, a disconnect or an error ends it.
        }
    };

    /**
     * 主动呼叫用户
     *
     * @param userName
     * @param mediaType
     */
    public void startCall(String userName, final JMSignalingMessage.MediaType mediaType) {

        Log.e("-----------", userName + "====2=====");

        // Made when there is no chat with the callee yet, so the call note has a conversation.
        mConversation=Conversation.createSingleConversation(userName);
        // The callee is looked up by user name. A null result ends here with no call and no
        // message to the user.
        JMessageClient.getUserInfo(userName, new GetUserInfoCallback() {
            @Override
            public void gotResult(int i, String s, final UserInfo userInfo) {
                Log.e(TAG, "get user info complete. code = " + i + " msg = " + s);
                Log.e(TAG, "get user info complete. code = " + i + " msg = " + userInfo);
                if (userInfo != null) {

                    // The callee is the only entry in the invite list.
                    JMRtcClient.getInstance().call(Collections.singletonList(userInfo), mediaType, new BasicCallback() {
                        @Override
                        public void gotResult(int i, String s) {
                            Log.e(TAG, "call send complete . code = " + i + " msg = " + s);

                            // Only this result code shows the toast and keeps the window closed.
                            // Every other code, including other failures, goes on to show the
                            // window.
                            if (i == 7100002) {
                                ToastUtil.showShortToast(context, "您邀请通话的用户不在线");
                            } else {
                                // videoWindow is null only if initVideo has not run.
                                if (videoWindow != null) {
                                    videoWindow.showAtLocation(activityRoot, Gravity.CENTER, 0, 0);
                                    // Outgoing layout: the user block and the in-call row are
                                    // visible, and the answer and refuse row, both video
                                    // containers and the clock are hidden until onCallConnected.
                                    userll.setVisibility(View.VISIBLE);
                                    lin_call.setVisibility(View.VISIBLE);
                                    lin_receive.setVisibility(View.GONE);
                                    small_video_view_container.setVisibility(View.GONE);
                                    big_video_view_container.setVisibility(View.GONE);
                                    tv_calling_time.setVisibility(View.GONE);

                                    userInfo.getAvatarBitmap(new GetAvatarBitmapCallback() {
                                        @Override
                                        public void gotResult(int status, String desc, Bitmap bitmap) {
                                            if (status == 0) {
                                                userimg.setImageBitmap(bitmap);
                                            } else {
                                                userimg.setImageResource(R.mipmap.icon);
                                            }
                                        }
                                    });

                                    // Mirrors onCallConnected: AUDIO gives callType 1 with the
                                    // speaker button, and any other type gives callType 0 with the
                                    // camera switch.
                                    if (mediaType == JMSignalingMessage.MediaType.AUDIO) {
                                        img_switch_camera.setImageResource(R.drawable.ic_call_speaker);
                                        tv_switch_camera.setText("免提");
                                        callType = 1;
                                    } else {
                                        img_switch_camera.setImageResource(R.drawable.btn_switch_camera);
                                        tv_switch_camera.setText("切换摄像头");
                                        callType = 0;
                                    }

                                    usertype.setText("正在连接中");
                                    usertype.setVisibility(View.VISIBLE);
                                    name.setText(userInfo.getNickname());

                                    // The loop acts as a waiting tone until the call connects or
                                    // ends.
                                    ringtone.play();
                                }

                            }
                        }
                    });


                }
            }
        });
    }

    /**
     * 通话时长计算
     */

    private long callSeconds = 0;
    /**
     * Both counters are zeroed by the dismiss listener. They are only changed on the timer thread
     * while a call runs.
     */
    private long callMinutes = 0;

    /**
     * Counts call time on a background Timer, with the first tick after 1 s and one tick every 1 s
     * after that. callSeconds holds seconds 0..59 and callMinutes holds whole minutes. After 75 ticks
     * callMinutes is 1 and callSeconds is 15, which shows as "01:15". Minutes are padded only below 10, so
     * 125 minutes shows as "125:00". The text goes through setUITime because a TimerTask runs off
     * the UI thread.
     */
    private void setTime() {
        // The task runs on the Timer's own thread, which is why setUITime posts the text to the UI
        // thread.
        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Seconds roll over into minutes at 60, so callSeconds is back to 0 before formatting
                // and the label never shows ":60".
                callSeconds++;
                if (callSeconds >= 60) {
                    callMinutes++;
                    callSeconds = 0;
                }

                // Two-digit padding is added per part. For example 0 min 7 s gives "00:07", 3 min
                // 0 s gives "03:00", 9 min 45 s gives "09:45" and 12 min 5 s gives "12:05".
                if (callMinutes == 0) {
                    if (callSeconds == 0)
                        setUITime("00:00");
                    else if (callSeconds <= 9)
                        setUITime("00:0" + callSeconds);
                    else
                        setUITime("00:" + callSeconds);
                } else {
                    if (callMinutes <= 9) {
                        if (callSeconds == 0) {
                            setUITime("0" + callMinutes + ":00");
                        } else if (callSeconds <= 9)
                            setUITime("0" + callMinutes + ":0" + callSeconds);
                        else
                            setUITime("0" + callMinutes + ":" + callSeconds);
                    } else {
                        if (callSeconds == 0) {
                            setUITime(callMinutes + ":00");
                        } else if (callSeconds <= 9)
                            setUITime(callMinutes + ":0" + callSeconds);
                        else
                            setUITime(callMinutes + ":" + callSeconds);
                    }
                }

            }
        }, 1000, 1000);
    }

    /**
     * Posts the text to the UI thread, so the timer thread never touches tv_calling_time directly.
     */
    private void setUITime(String time) {
        BaseActivity.this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                tv_calling_time.setText(time);
            }
        });
    }

    /**
     * The note starts with the video or audio label, chosen by whether the media type name
     * contains "VIDEO", as onCallConnected does. mConversation must already be set by startCall or
     * by an invite. Without a session or media type, a toast is shown and nothing is sent.
     */
    private void sendMsg(final String msg) {
        if (session != null && session.getMediaType() != null) {
            final String callNote = session.getMediaType().toString().contains("VIDEO") ? "视频通话 " + msg : "语音通话 " + msg;
            // The inviter lookup result is only logged; the message is built and sent whatever the
            // status.
            session.getInviterUserInfo(new RequestCallback<UserInfo>() {
                @Override
                public void gotResult(int status, String desc, final UserInfo userInfo) {
                    Log.e("----------------", userInfo  + "--------1------");

                    final TextContent content = new TextContent(callNote);
                    Log.e("----------------", callNote + "--------------");

                    // The message is created in mConversation, the chat with the other party.
                    final Message message = mConversation.createSendMessage(content);
                    message.setOnSendCompleteCallback(new BasicCallback() {
                        @Override
                        public void gotResult(int i, String s) {
                            if (i == 0) {
                                Log.e("----------------", callNote + "--------1------");
                                // On a successful send the same Message object is posted on the
                                // default EventBus for subscribers; a failure is only logged.
                                EventBus.getDefault().post(message);
                            } else {
                                Log.e("----------------", callNote + msg + "--------2------");
                            }
                        }
                    });
                    JMessageClient.sendMessage(message);
                }
            });
        } else {
            ToastUtil.showShortToast(context, "您邀请通话的用户不在线");
        }
    }


    /**
     * A tap counts only if at least 1000 ms have passed since the previous tap, accepted or not,
     * because lastClickTime is updated every time. Taps at 5000, 5500, 6200 and 7300 ms give true,
     * false, false, true: 6200 is only 700 ms after 5500.
     */
    public boolean isFastClick() {
        long nowTime = System.currentTimeMillis();
        boolean isClick = (nowTime - lastClickTime) >= MIN_CLICK_DELAY_TIME;
        lastClickTime = nowTime;
        return isClick;
    }

    public void showProgressDialog(String message) {
        // A new dialog is made on each call, and the static field then points at it.
        myDialog = new ProgressDialog(this);
        myDialog.setMessage(message);//设置内容
        myDialog.setIcon(R.mipmap.icon);//设置图标
        myDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);//设置风格为圆形进度条
        myDialog.setIndeterminate(true);//设置进度条是否为不明确
        myDialog.setCancelable(true);//设置进度条是否可以按退回键取消
        myDialog.setCanceledOnTouchOutside(false);//设置是否点击外围解散
        // alpha 0.5 makes the whole dialog window half transparent, and dimAmount 0.5 sets how far
        // the screen behind it darkens.
        Window w = myDialog.getWindow();
        WindowManager.LayoutParams lp = w.getAttributes();
        lp.alpha = 0.5f;
        lp.dimAmount = 0.5f;//设置背景透明度
        w.setAttributes(lp);
        myDialog.show();
        // The key listener sees the back key before the dialog's own cancel handling. Returning
        // true consumes it, so back closes the dialog and finishes the activity instead of only
        // cancelling.
        myDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface arg0, int keyCode,
                                 KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    Log.i("aaa", "KEYCODE_BACK");
                    /*
                     * 按下返回键后关闭对话框并结束页面
                     */
                    myDialog.dismiss();

                    finish();
                    return true;
                }
                return false;
            }
        });

    }

    public void showAlertDialog(String message) {
        // Built the same way as the progress dialog, and back likewise dismisses it and finishes
        // the activity.
        alertDialog = new AlertDialog.Builder(this).create();
        alertDialog.setMessage(message);
        alertDialog.setIcon(R.mipmap.icon);//设置图标
        alertDialog.setCancelable(true);//设置是否可以按退回键取消
        alertDialog.setCanceledOnTouchOutside(false);//设置是否点击外围解散
        Window w = alertDialog.getWindow();
        WindowManager.LayoutParams lp = w.getAttributes();
        lp.alpha = 0.5f;
        lp.dimAmount = 0.5f;//设置背景透明度
        w.setAttributes(lp);
        alertDialog.show();
        alertDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface arg0, int keyCode,
                                 KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    Log.i("aaa", "KEYCODE_BACK");
                    /*
                     * 按下返回键后关闭对话框并结束页面
                     */
                    alertDialog.dismiss();

                    finish();
                    return true;
                }
                return false;
            }
        });

    }

    /**
     * Safe to call when nothing was shown; with the static field it dismisses the last dialog
     * shown by any instance.
     */
    public void dismissProgressDialog() {
        if (myDialog != null) {
            myDialog.dismiss();
        }
    }

    public void dismissAlertDialog() {
        if (alertDialog != null) {
            alertDialog.dismiss();
        }
    }

    /**
     * requestWindowFeature has to be called before setContentView, so this can only run in
     * onCreate before the layout is set.
     */
    private void setFullAndTransparentScreen() {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams
                .FLAG_FULLSCREEN);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }

    public boolean isMobileNO(String mobiles) {
        // The whole string must be 11 digits: a listed three-digit prefix followed by eight
        // digits. "13912345678" matches; "14612345678" fails because after "14" only 5, 7 or 9 are
        // allowed; and a 12-digit string fails because matches() needs the whole input.
        String telRegex = "^(13[0-9]|15[012356789]|17[1235678]|18[0-9]|14[579])[0-9]{8}$";

        Pattern p = Pattern.compile(telRegex);
        Matcher m = p.matcher(mobiles);
        return m.matches();
    }

    @Override

    public boolean dispatchTouchEvent(MotionEvent event) {
        //按下时判断是否需要隐藏输入法
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            //调用判官方法
            if (isShouldHideInput(v, event)) {
                //获取InputMethodManager对象
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                if (imm != null) {
                    //隐藏输入法
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
            }
            return super.dispatchTouchEvent(event);
        }
        //必不可少，否则所有的组件都不会有TouchEvent了
        if (getWindow().superDispatchTouchEvent(event)) {
            return true;
        }
        return onTouchEvent(event);
    }

    /**
     * 判定是否需要隐藏
     */
    public boolean isShouldHideInput(View view, MotionEvent event) {
        // Only a focused EditText counts. Window coordinates from getLocationInWindow match the
        // event's X and Y, which at this level are relative to the activity window.
        if (view != null && (view instanceof EditText)) {
            int[] location = {0, 0};
            //获取当前视图在窗口中的位置
            view.getLocationInWindow(location);
            // With an EditText at (40,200) sized 300x60, right is 340 and bottom is 260. A tap at
            // (100,230) is inside, so the result is false; a tap at (100,300) is outside, so the
            // keyboard hides. The bounds are strict, so a tap exactly on an edge counts as
            // outside.
            int left = location[0], top = location[1], bottom = top + view.getHeight(), right = left + view.getWidth();
            return !(event.getX() > left && event.getX() < right
                    && event.getY() > top && event.getY() < bottom);
        }
        return false;
    }

    /**
     * 基于class打开页面
     *
     * @param cls 要打开的class
     */
    protected void openActivity(Class<?> cls) {
        // Same as passing a null bundle: the intent carries no extras.
        openActivity(cls, null);
    }

    /**
     * 基于class，携带数据打开页面
     *
     * @param cls    要打开的class
     * @param bundle 数据
     */
    protected void openActivity(Class<?> cls, Bundle bundle) {
        // An explicit intent for the class; extras are copied in only when a bundle is given.
        Intent intent = new Intent(this, cls);
        if (bundle != null) intent.putExtras(bundle);
        startActivity(intent);
    }

    /**
     * 基于action打开页面
     *
     * @param action 页面Action
     */
    protected void openActivity(String action) {
        openActivity(action, null);
    }

    /**
     * 基于action，携带数据打开页面
     * @param action 页面Action
     * @param bundle 数据
     */
    protected void openActivity(String action, Bundle bundle) {
        // An implicit intent resolved by action. startActivity throws ActivityNotFoundException
        // when no activity handles the action.
        Intent intent = new Intent(action);
        if (bundle != null) intent.putExtras(bundle);
        startActivity(intent);
    }
}
