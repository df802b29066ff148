/*
 * Robolectric tests of paying for a question to an expert. Each test builds an expert with a paid
 * consult and goes from the expert's page to TiWenActivity. There it sends the question and picks
 * WeChat or Alipay in the pay window's picker. For WeChat, the test hand-builds the Intent the SDK
 * delivers to WXPayEntryActivity. The test then checks whether the question screen starts
 * ChatActivity and finishes.
 */
package com.obvalia.haowen.app.wxapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.view.View;

import com.obvalia.haowen.app.AppTest;
import com.obvalia.haowen.app.R;
import com.obvalia.haowen.app.ui.home.TiWenActivity;
import com.obvalia.haowen.app.ui.message.ChatActivity;
import com.obvalia.haowen.app.ui.mine.GeRenZhuYeActivity;
import com.obvalia.haowen.server.Payments;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayResp;

import java.util.Map;

import org.junit.Test;

/** Payments through the SDKs, on the paid question (TiWenActivity): WeChat's answer comes back through WXPayEntryActivity. */
public class WXPayEntryActivityTest extends AppTest {

    @Test
    public void weChatPaidQuestionOpensTheChat() throws Exception {
        String[] expert = expert("20");
        String[] asker = signedIn();
        TiWenActivity ask = askFrom(expert);
        pay(ask, R.id.wx);
        Map<String, Object> order = newestRow("orders", asker[2]);
        // pay_type 2 goes with choosing R.id.wx; pay_status stays 0 before Payments.settle, and
        // nothing is started while WeChat has not answered.
        assertEquals(2, order.get("pay_type"));
        assertEquals(0, order.get("pay_status"));
        assertNull(nextStarted(ask));

        // The order is settled on the backend before WeChat's ERR_OK answer is delivered.
        Payments.settle(backend, (String) order.get("order_no"));
        WXPayEntryActivity entry = open(WXPayEntryActivity.class, fromWeChat(BaseResp.ErrCode.ERR_OK));
        assertTrue(entry.isFinishing());
        Intent chat = nextStarted(ask);
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        // The chat id is IHW followed by the expert's user id; the content is 【话题咨询】, the topic
        // name 编程, a colon and the question.
        assertEquals("IHW" + expert[2], chat.getStringExtra("id"));
        assertEquals("【话题咨询】编程：怎样入门安卓开发", chat.getStringExtra("content"));
        assertTrue(ask.isFinishing());
    }

    @Test
    public void alipayFailsAndCancelledWeChatOpensNoChat() throws Exception {
        String[] expert = expert("10");
        String[] asker = signedIn();
        TiWenActivity ask = askFrom(expert);
        pay(ask, R.id.zfb);
        // Alipay's failure is reported by a toast, so the test waits for it; the order stays at
        // pay_status 0.
        waitFor(() -> "支付失败".equals(toast()));
        assertEquals(0, newestRow("orders", asker[2]).get("pay_status"));

        // A cancelled WeChat answer finishes the entry screen but starts no chat and leaves the
        // question screen open.
        WXPayEntryActivity entry = open(WXPayEntryActivity.class, fromWeChat(BaseResp.ErrCode.ERR_USER_CANCEL));
        assertTrue(entry.isFinishing());
        assertNull(nextStarted(ask));
        assertFalse(ask.isFinishing());
    }

    /** A user offering paid consultation on 编程 (topic 14) at this price. */
    private String[] expert(String price) throws Exception {
        String[] expert = newUser("secret1");
        // is_auth is set to 1 on the backend before openpaidconsultation is called.
        backend.user(Integer.parseInt(expert[2])).put("is_auth", 1);
        callForData(expert[1], "POST", "user/openpaidconsultation",
                "consultats", "[{\"topic_id\":14,\"describe\":\"安卓入门答疑\",\"price\":\"" + price + "\"}]");
        return expert;
    }

    /** From the expert's page: tap the consult row, write the question and send it; the pay window opens. */
    private TiWenActivity askFrom(String[] expert) {
        GeRenZhuYeActivity page = open(GeRenZhuYeActivity.class, new Intent(context, GeRenZhuYeActivity.class).putExtra("id", expert[2]));
        ListView topics = page.findViewById(R.id.listview);
        // Row 0 is the single consult opened above; clicking it starts TiWenActivity.
        topics.performItemClick(topics.getChildAt(0), 0, 0);
        TiWenActivity ask = open(TiWenActivity.class, nextStarted(page));
        ((EditText) ask.findViewById(R.id.content)).setText("怎样入门安卓开发");
        // Sending the question opens the pay window as a popup.
        click(ask, R.id.go);
        return ask;
    }

    /** In the pay window: change the method in the picker, then confirm. */
    private void pay(TiWenActivity ask, int method) {
        // The pay window is read before the picker opens, because the picker then becomes the
        // latest popup.
        View window = shadowOf(ask.getApplication()).getLatestPopupWindow().getContentView();
        click(window.findViewById(R.id.name));
        PopupWindow picker = shadowOf(ask.getApplication()).getLatestPopupWindow();
        click(picker.getContentView().findViewById(method));
        // Confirm sits in the pay window, not in the picker.
        click(window.findViewById(R.id.go));
    }

    /** The Intent WeChat sends back to the app's WXPayEntryActivity after a payment, as its SDK channel builds it. */
    private Intent fromWeChat(int errCode) {
        PayResp resp = new PayResp();
        resp.errCode = errCode;
        Bundle extras = new Bundle();
        // The PayResp, with its errCode, is written into the extras that WXPayEntryActivity reads.
        resp.toBundle(extras);
        String content = "weixin://sendresp?appid=wx0000000000000000", wechat = "com.tencent.mm";
        int sdk = 638058496;
        return new Intent(context, WXPayEntryActivity.class).putExtras(extras)
                .putExtra("wx_token_key", "com.tencent.mm.openapi.token")
                .putExtra("_mmessage_content", content)
                .putExtra("_mmessage_sdkVersion", sdk)
                .putExtra("_mmessage_appPackage", wechat)
                .putExtra("_mmessage_checksum", com.tencent.mm.opensdk.channel.a.a.a(content, sdk, wechat));
    }
}
