/*
 * Receives the result of a WeChat payment. onCreate and onNewIntent hand the delivering intent to
 * the WeChat API, which calls back onReq or onResp on this activity. A successful pay response is
 * posted on the default EventBus as a MessageEvent carrying "wx" and 0. Both callbacks end by
 * finishing the activity.
 */
package com.obvalia.haowen.app.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.obvalia.haowen.app.entitys.MessageEvent;

import org.greenrobot.eventbus.EventBus;

//微信支付结果回调
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

    private IWXAPI api;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false);
        try {
            api.handleIntent(getIntent(), this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent so a later getIntent returns this delivery rather than the
        // one that created the activity.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
        finish();
    }

    @Override
    public void onResp(BaseResp resp) {
        Log.e("----------", "pay result " + resp.errCode);
        // Only pay-type responses with ERR_OK post the event; cancelled or failed payments just
        // close the screen.
        if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX && resp.errCode == BaseResp.ErrCode.ERR_OK) {
            //支付成功，等待的页面继续
            EventBus.getDefault().post(new MessageEvent("wx", 0));
        }
        finish();
    }
}
