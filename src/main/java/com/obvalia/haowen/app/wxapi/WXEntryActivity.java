/*
 * Receives the results that WeChat sends back to the app after a login or share request made
 * through its SDK. onCreate builds the API object and passes it the launching intent, and
 * onNewIntent does the same for an intent delivered to a running instance, so the SDK calls onReq
 * or onResp on this activity. Requests from WeChat are only logged by type, while responses are
 * logged by error code, and a successful login's auth code is posted on the EventBus. Both
 * callbacks end by finishing the activity.
 */
package com.obvalia.haowen.app.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.obvalia.haowen.app.entitys.MessageEvent;

import java.lang.ref.WeakReference;

import org.greenrobot.eventbus.EventBus;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler{

    private static String TAG = "MicroMsg.WXEntryActivity";

    private IWXAPI api;
    private MyHandler handler;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // onNewIntent reuses this object, so it must exist before any intent is handled.
        api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false);

        handler = new MyHandler(this);
        Log.e("---------2-","----------");

        try {
            // A failure while parsing the launching intent is printed and not rethrown, so
            // onCreate still completes.
            api.handleIntent(getIntent(), this);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Log.e("---------1-","----------");
        // Replacing the stored intent makes later getIntent calls return this intent instead of
        // the one that first started the activity.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
        // Each request type only logs the request's transaction with its own marker.
        switch (req.getType()) {
            case ConstantsAPI.COMMAND_GETMESSAGE_FROM_WX:
                Log.e("----------",req.transaction+"-----9-----");
                break;
            case ConstantsAPI.COMMAND_SHOWMESSAGE_FROM_WX:
                Log.e("----------",req.transaction+"-----8-----");
                break;
            default:
                Log.e("----------",req.transaction+"-----7-----");
                break;
        }
        finish();
    }

    @Override
    public void onResp(BaseResp resp) {
        // The error code picks the branch. For example, ERR_AUTH_DENIED logs the transaction with
        // marker 3, and any code not listed falls to the default branch with marker 5.
        switch (resp.errCode) {
            case BaseResp.ErrCode.ERR_UNSUPPORT:
                //不支持
                Log.e("----------",resp.transaction+"------4----");
                break;
            case BaseResp.ErrCode.ERR_AUTH_DENIED:
                //用户拒绝授权
                Log.e("----------",resp.transaction+"-----3-----");
                break;

            case BaseResp.ErrCode.ERR_OK:
                //授权成功
                // Only a login result carries an auth code; a successful share (SendMessageToWX)
                // only closes the activity below.
                if (!(resp instanceof SendAuth.Resp)) break;
                // The cast cannot fail, because the instanceof check above leaves the switch for
                // any other response type.
                String code = ((SendAuth.Resp) resp).code;
                // The auth code is posted on the default EventBus with 39 before the activity
                // finishes.
                EventBus.getDefault().post(new MessageEvent(code,39));
                finish();

                Log.e("----------",resp.transaction+"-----1-----");
                break;
            case BaseResp.ErrCode.ERR_USER_CANCEL:
                //用户取消
                Log.e("----------",resp.transaction+"----2------");
                break;
            default:
                Log.e("----------",resp.transaction+"-----5-----");
                break;
        }
        // Every response closes the activity, whatever its result, as onReq does for requests.
        finish();

    }



    /**
     * Holds the activity only through a weak reference, so messages still queued on this handler
     * do not keep a finished activity reachable.
     */
    private static class MyHandler extends Handler {
        private final WeakReference<WXEntryActivity> wxEntryActivityWeakReference;

        public MyHandler(WXEntryActivity activity) {
            wxEntryActivityWeakReference = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {


            }


        }
    }


}
