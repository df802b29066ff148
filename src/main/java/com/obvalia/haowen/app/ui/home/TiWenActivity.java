/*
 * Lets the user write a question for a consultation, optionally attach one picture, pay for the
 * resulting order, and then open a chat. onCreate reads the consult id, target user id, title and
 * price from the Intent. Picking an image uploads it and keeps the returned URL in img1s, which
 * submit sends along with the description to create an order. The order number is stored in
 * order_no, and the pay window's confirm button calls buygoods with payType: type 3 goes straight
 * to creatChat, type 1 runs Alipay on a worker thread and reports back through mHandler, and type
 * 2 sends a WeChat request whose success arrives as an EventBus MessageEvent. Every successful
 * path ends in creatChat, which reads the shared order_no field, opens ChatActivity and finishes
 * this screen.
 */
package com.obvalia.haowen.app.ui.home;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.alipay.sdk.app.PayTask;
import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.entity.LocalMedia;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.obvalia.haowen.app.R;
import com.obvalia.haowen.app.base.BaseActivity;
import com.obvalia.haowen.app.base.SV;
import com.obvalia.haowen.app.entitys.ALPayBean;
import com.obvalia.haowen.app.entitys.MessageEvent;
import com.obvalia.haowen.app.entitys.PayResult;
import com.obvalia.haowen.app.entitys.WXPayBean;
import com.obvalia.haowen.app.ui.message.ChatActivity;
import com.obvalia.haowen.app.utils.GlideEngine;
import com.obvalia.haowen.app.utils.PermissionUtil;
import com.obvalia.haowen.app.utils.PermissionsDialog;
import com.obvalia.haowen.app.utils.PopWindowManager;
import com.obvalia.haowen.app.utils.ProgressDialogs;
import com.obvalia.haowen.app.utils.SharedPreferencesUtil;
import com.obvalia.haowen.app.utils.StrCallback;
import com.obvalia.haowen.app.utils.ToastUtil;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.builder.PostFormBuilder;

import java.io.File;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

//提问
public class TiWenActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Holds this activity so the network and EventBus callbacks can use it wherever a Context is
     * needed.
     */
    private TiWenActivity context;
    private EditText content;
    private TextView number;
    private TextView titlers;
    private ImageView img1;
    private TextView go;
    /**
     * URL returned by upImg after a successful upload; while it is null or empty, submit sends no
     * cover_img parameter.
     */
    private String img1s;
    /**
     * Local path of the compressed picked image, handed to ChatActivity as "img"; it stays "" when
     * no picture was chosen.
     */
    private String compressPath = "";
    private LinearLayout rootview;
    /**
     * Consult id from the Intent, sent by submit as consult_id.
     */
    private String id;
    private PopWindowManager manager;
    /**
     * Non-null only while the pay window is showing; its dismiss listener sets it back to null so
     * the next initPay builds a fresh one.
     */
    private PopupWindow payWindow;
    /**
     * Same lifecycle as payWindow: null once dismissed, so getPay rebuilds it on the next call.
     */
    private PopupWindow paySelectWindow;
    /**
     * Selected payment kind read by buygoods: 1 takes the Alipay branch, 2 the WeChat branch, 3
     * the coin branch; it starts at 3 and only the selection window changes it.
     */
    private int payType = 3;
    /**
     * Set from the submit response and read later by creatChat, so a chat can only be created
     * after submit has succeeded.
     */
    private String order_no;
    private String userid;
    /**
     * Kept as a string and parsed with Double.parseDouble when the pay window's second button is
     * tapped, so it must hold a number.
     */
    private String price;
    private String title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tiwen);
        context = this;
        // Registered here and unregistered in onDestroy; without it the WeChat success event never
        // reaches onMessageEvent.
        EventBus.getDefault().register(this);
        manager = new PopWindowManager();
        id = getIntent().getStringExtra("id");
        userid = getIntent().getStringExtra("userid");
        title = getIntent().getStringExtra("title");
        price = getIntent().getStringExtra("price");
        // Runs after the extras are read because it puts title into titlers.
        initView();
    }

    private void initView() {
        findViewById(R.id.back).setOnClickListener(this);
        content = findViewById(R.id.content);
        number = findViewById(R.id.number);
        titlers = findViewById(R.id.titlers);
        img1 = findViewById(R.id.img1);
        go = findViewById(R.id.go);
        rootview = findViewById(R.id.rootview);

        go.setOnClickListener(this);
        img1.setOnClickListener(this);

        titlers.setText(title);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.go:
                submit();
                break;
            case R.id.img1:
                // 29 is the request code that onActivityResult matches and
                // onRequestPermissionsResult reuses; all three must agree.
                toPhotoPicker(29);
                break;
            default:
                break;
        }
    }

    // 跳转到相册
    private void toPhotoPicker(int code) {
        // The picker opens only when PermissionUtil.ApplyPermissionAlbum returns true; if the
        // first permission result later comes back granted, onRequestPermissionsResult calls this
        // again with the same code.
        if (PermissionUtil.ApplyPermissionAlbum(this)) {
            // Single selection with direct return and compression enabled, so onActivityResult can
            // read the compress path of the first and only selected item.
            PictureSelector.create(this)
                    .openGallery(PictureConfig.TYPE_IMAGE)
                    .imageEngine(GlideEngine.createGlideEngine())
                    .imageSpanCount(4)//单选
                    .maxSelectNum(1)
                    .selectionMode(PictureConfig.SINGLE)
                    .isSingleDirectReturn(true)
                    .previewImage(true)
                    .isCamera(true)
                    .imageFormat(".JPEG")
                    .isZoomAnim(true)
                    .enableCrop(false)
                    .compress(true)
                    .freeStyleCropEnabled(false)
                    .showCropGrid(false)
                    .forResult(code);
        }
    }

    private void submit() {
        // The text is trimmed first, so input made only of spaces counts as empty and is rejected.
        String description = content.getText().toString().trim();
        if (TextUtils.isEmpty(description)) {
            Toast.makeText(this, "请输入描述内容", Toast.LENGTH_SHORT).show();
            return;
        }

        ProgressDialogs.showProgressDialog(context);
        PostFormBuilder postFormBuilder = OkHttpUtils.post()
                .url("https://api.qa-service.example/api/v1/consult/putquestplaceorder")
                .addHeader("token", SharedPreferencesUtil.getSPString(context, SV.TOKEN))
                .addParams("description", description)
                .addParams("consult_id", id);
        // cover_img is added only after upImg has stored a URL; a question without a picture is
        // sent without it.
        if (!TextUtils.isEmpty(img1s)) {
            postFormBuilder.addParams("cover_img", img1s);
        }
        // On result_code 200 the order number from data is saved and the pay window opens; any
        // other code shows the server's message; a response that is not valid JSON is only
        // printed.
        postFormBuilder.build().execute(new StrCallback() {
            @Override
            public void onResponse(String response, int id) {
                super.onResponse(response, id);
                try {
                    JSONObject json = new JSONObject(response);
                    int result_code = json.optInt("result_code");
                    if (result_code == 200) {
                        JSONObject data = json.getJSONObject("data");
                        order_no = data.getString("order_no");
                        // initPay builds its window from the payType field, which is 3 until the
                        // user picks another method.
                        initPay(3, order_no);
                    } else {
                        ToastUtil.showShortToast(context, json.optString("message"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 购物
     */
    private void initPay(int position, String no) {
        // On the first call the window is created for the current payType and price, shown at the
        // bottom, and the background is dimmed to 0.4; while it is already showing, only its
        // selected type is updated through manager.setData.
        if (payWindow == null) {
            payWindow = manager.createPayWindow(context, payType, price,
                    view -> {
                        // The confirm button reads payType when it is clicked, so a later choice
                        // from the selection window is used; the order number is the one captured
                        // when the window was created.
                        payWindow.dismiss();
                        buygoods(payType, no);
                    },
                    view -> {
                        // When the price parses to 0, the method selection window does not open
                        // and payType keeps its current value.
                        if (Double.parseDouble(price) == 0) {
                            return;
                        }
                        getPay(payType, no);
                    }
            );

            payWindow.showAtLocation(rootview, Gravity.BOTTOM, 0, 0);
            PopWindowManager.backgroundAlpha(context, 0.4f);
        } else {
            manager.setData(payType);
        }

        // The listener is set on every call; clearing the field lets the next initPay rebuild the
        // window, and the background alpha is restored to 1.
        payWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                payWindow = null;
                PopWindowManager.backgroundAlpha(context, 1f);
            }
        });
    }

    /***
     * 微信等第三方支付
     */
    private void getPay(int pay_type, String no) {
        if (paySelectWindow == null) {
            // Each of the three buttons closes only the selection window, sets payType, and calls
            // initPay; the pay window is still showing, so initPay takes its setData branch and
            // the chosen type is reflected there.
            paySelectWindow = manager.createPaySelectWindow(context, pay_type,
                    view -> {
                        paySelectWindow.dismiss();
                        payType = 1;
                        initPay(payType, no);
                    },
                    view -> {
                        paySelectWindow.dismiss();
                        payType = 2;
                        initPay(payType, no);
                    },
                    view -> {
                        paySelectWindow.dismiss();
                        payType = 3;
                        initPay(payType, no);
                    }
            );
        }

        // Shown on every call, including when an existing window is reused; its dismiss listener
        // does not restore the alpha, which the pay window's own listener does when it closes.
        paySelectWindow.showAtLocation(rootview, Gravity.CENTER, 0, 0);
        PopWindowManager.backgroundAlpha(context, 0.4f);
        paySelectWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                paySelectWindow = null;
            }
        });
    }


    /**
     * Posts pay_type for the order, then branches on the same pay_type: 1 and 2 re-parse the whole
     * response with Gson to get the pay_sign for the matching SDK, 3 creates the chat directly,
     * and any other value does nothing.
     */
    private void buygoods(int pay_type, String order_no) {
        OkHttpUtils.post().url("https://api.qa-service.example/api/v1/consult/paid/" + order_no)
                .addHeader("token", SharedPreferencesUtil.getSPString(context, SV.TOKEN))
                .addParams("pay_type", pay_type + "")
                .build().execute(new StrCallback() {
            @Override
            public void onResponse(String response, int id) {
                super.onResponse(response, id);
                try {
                    JSONObject json = new JSONObject(response);
                    int result_code = json.optInt("result_code");
                    if (result_code == 200) {
                        if (pay_type == 1) {//支付宝
                            ALPayBean aLiPayBean = new Gson().fromJson(response, ALPayBean.class);
                            payAlipay(aLiPayBean.getData().getPay_sign());
                        } else if (pay_type == 2) {//微信
                            WXPayBean wxPayBean = new Gson().fromJson(response, WXPayBean.class);
                            WeChatPay(wxPayBean.getData().getPay_sign());
                        } else if (pay_type == 3) {//金币
                            creatChat();
                        }
                    } else {
                        ToastUtil.showShortToast(context, json.optString("message"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Uses the order_no field, not a parameter, so it relies on submit having stored the current
     * order; on success it reads data.message.text and passes it to ChatActivity together with the
     * local image path and "IHW" followed by the target user id.
     */
    private void creatChat() {
        OkHttpUtils.post().url("https://api.qa-service.example/api/v1/chat/newchat/" + order_no)
                .addHeader("token", SharedPreferencesUtil.getSPString(context, SV.TOKEN))
                .build().execute(new StrCallback() {
            @Override
            public void onResponse(String response, int id) {
                super.onResponse(response, id);
                try {
                    JSONObject json = new JSONObject(response);
                    int result_code = json.optInt("result_code");
                    if (result_code == 200) {

                        JSONObject data = json.getJSONObject("data");
                        JSONObject message = data.getJSONObject("message");
                        String text = message.getString("text");
                        startActivity(new Intent(context, ChatActivity.class)
                                .putExtra("content", text)
                                .putExtra("img", compressPath)
                                .putExtra("id", "IHW" + userid)
                        );
                        // Removes this screen so pressing back from the chat does not return to
                        // the paid question form.
                        finish();
                    } else {
                        ToastUtil.showShortToast(context, json.optString("message"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }


    /**
     * PayTask.payV2 blocks until the Alipay flow finishes, so it runs on a new thread, and its
     * result map is sent to mHandler as message 1.
     */
    public void payAlipay(final String orderInfo) {
        // 在子线程中发起支付，结果交给 mHandler
        Runnable payRunnable = new Runnable() {
            @Override
            public void run() {
                PayTask alipay = new PayTask(context);
                Map<String, String> result = alipay.payV2(orderInfo, true);
                Message msg = new Message();
                msg.what = 1;
                msg.obj = result;
                mHandler.sendMessage(msg);
            }
        };
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            if (msg.what == 1) {
                // PayResult wraps the map returned by payV2; only its resultStatus is checked.
                PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                String resultInfo = payResult.getResultStatus();
                // 判断resultStatus 为9000则代表支付成功
                if (TextUtils.equals(resultInfo, "9000")) {
                    Toast.makeText(context, "支付成功", Toast.LENGTH_SHORT).show();
                    creatChat();
                } else {
                    Toast.makeText(context, "支付失败", Toast.LENGTH_SHORT).show();
                }
            }
        }
    };

    private void WeChatPay(WXPayBean.PaySignBean data) {

        // A response without pay_sign data returns here without sending anything.
        if (data == null) return;
        IWXAPI msgApi = WXAPIFactory.createWXAPI(context, data.getAppid());
        PayReq payRequest = new PayReq();
        payRequest.appId = data.getAppid();
        payRequest.partnerId = data.getPartnerid();
        payRequest.prepayId = data.getPrepayid();
        payRequest.packageValue = data.getPackageX();
        payRequest.nonceStr = data.getNoncestr();
        payRequest.timeStamp = data.getTimestamp();
        payRequest.sign = data.getSign();

        // The app is registered with the appid before the request is sent; the outcome is not
        // returned here but comes back through onMessageEvent.
        msgApi.registerApp(data.getAppid());
        msgApi.sendReq(payRequest);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent event) {
        // Only events whose source is "wx" lead to creatChat; other sources are ignored here.
        if (event.getLaiyuan().equals("wx")) {
            //微信支付成功回调回来的页面
            creatChat();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker returns a different result code and is ignored.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 29:
                    List<LocalMedia> selectList = PictureSelector.obtainMultipleResult(data);
                    // The local path is kept before the upload starts, so ChatActivity still gets
                    // it even if the upload fails.
                    compressPath = selectList.get(0).getCompressPath();
                    upImg(new File(selectList.get(0).getCompressPath()), 1);
                    break;
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first grant result is checked: granted reopens the picker, anything else shows
        // the permission explanation dialog.
        if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            toPhotoPicker(29);//拍照或者相册单选
        } else {
            PermissionsDialog.dialog(this, "需要访问内存卡和拍照权限");
        }
    }

    /**
     * Uploads the file as multipart field "file"; on result_code 200 the returned img_url replaces
     * img1s and is shown in img1, and on any other code the previous img1s stays in place.
     */
    private void upImg(File file, int type) {
        ProgressDialogs.showProgressDialog(this);
        OkHttpUtils.post().url("https://upload.qa-service.example/api/v1/upload/uploadfile")
                .addHeader("token", SharedPreferencesUtil.getSPString(context, SV.TOKEN))
                .addFile("file", file.getName(), file)
                .build().execute(new StrCallback() {
            @Override
            public void onResponse(String response, int id) {
                super.onResponse(response, id);
                try {
                    JSONObject json = new JSONObject(response);
                    int result_code = json.optInt("result_code");
                    if (result_code == 200) {
                        JSONObject data = json.getJSONObject("data");
                        img1s = data.getString("img_url");
                        Glide.with(context).load(img1s).into(img1);
                    } else {
                        ToastUtil.showShortToast(context, json.optString("message"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
