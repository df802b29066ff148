/*
 * Login screen with phone and password sign-in, WeChat authorization, and links to registration
 * and password recovery. Password login posts the credentials and, on result_code 200, stores
 * token and uid in SharedPreferences before opening MainActivity. The WeChat button sends a
 * SendAuth request through the WeChat SDK. A MessageEvent numbered 39 on EventBus carries in
 * laiyuan the value for the oauthlogin call, which stores token and uid, then opens MainActivity
 * if the user has a mobile or BDPhoneActivity if not. The activity registers with EventBus in
 * onCreate and unregisters in onDestroy.
 */
package com.obvalia.haowen.app.ui.login;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.obvalia.haowen.app.R;
import com.obvalia.haowen.app.base.BaseActivity;
import com.obvalia.haowen.app.base.MainActivity;
import com.obvalia.haowen.app.base.SV;
import com.obvalia.haowen.app.entitys.MessageEvent;
import com.obvalia.haowen.app.utils.ProgressDialogs;
import com.obvalia.haowen.app.utils.SharedPreferencesUtil;
import com.obvalia.haowen.app.utils.StrCallback;
import com.obvalia.haowen.app.utils.ToastUtil;
import com.zhy.http.okhttp.OkHttpUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends BaseActivity implements View.OnClickListener {
    private LoginActivity context;
    /**
     * WeChat SDK handle, created and registered with the app id in onCreate; used to check for the
     * client and to send the auth request.
     */
    private IWXAPI api;

    private TextView tg, go, regist, wjmm;
    private ImageView wx;

    private EditText phone, password;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        context = this;

        // Registered before any WeChat request can be sent, so a number 39 event can reach
        // onMessageEvent; undone in onDestroy.
        EventBus.getDefault().register(this);

        //微信授权登录
        api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false);
        api.registerApp("YOUR_WECHAT_APP_ID");
        // When the WeChat client broadcasts ACTION_REFRESH_WXAPP, the app id is registered with
        // the SDK again.
        registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                api.registerApp("YOUR_WECHAT_APP_ID");
            }
        }, new IntentFilter("com.tencent.mm.plugin.openapi.Intent.ACTION_REFRESH_WXAPP"));

        initView();
    }

    private void initView() {

        tg = findViewById(R.id.tg);

        phone = findViewById(R.id.phone);
        password = findViewById(R.id.password);

        go = findViewById(R.id.go);
        regist = findViewById(R.id.regist);
        wjmm = findViewById(R.id.wjmm);
        wx = findViewById(R.id.wx);

        tg.setOnClickListener(this);
        go.setOnClickListener(this);
        regist.setOnClickListener(this);
        wjmm.setOnClickListener(this);

        wx.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            case R.id.tg:
                // Leaves the screen without signing in.
                finish();
                break;

            case R.id.go:
                submit();
                break;

            case R.id.regist:
                startActivity(new Intent(context, RegistActivity.class));
                break;
            case R.id.wjmm:
                startActivity(new Intent(context, WJMMActivity.class));
                break;
            case R.id.wx:
                // The request asks for the snsapi_userinfo scope with state "none"; sendReq hands
                // off to the WeChat client, and no result is handled in this method.
                if (api.isWXAppInstalled()) {
                    SendAuth.Req req = new SendAuth.Req();
                    req.scope = "snsapi_userinfo";
                    req.state = "none";
                    api.sendReq(req);
                } else {
                    Toast.makeText(context, "您的设备未安装微信客户端", Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    private void submit() {
        String account = phone.getText().toString().trim();
        if(TextUtils.isEmpty(account))
        {
            Toast.makeText(this,"请输入手机号",Toast.LENGTH_SHORT).show();
            return;
        }

        // The password is trimmed as well, so leading or trailing spaces are never sent.
        String pwd = password.getText().toString().trim();
        if(TextUtils.isEmpty(pwd))
        {
            Toast.makeText(this,"请输入密码",Toast.LENGTH_SHORT).show();
            return;
        }

        ProgressDialogs.showProgressDialog(context);

        OkHttpUtils.post().url("https://api.app-server.example/api/v1/token/login")
                .addParams("account", account)
                .addParams("password", pwd).build()
                .execute(new StrCallback() {

                    @Override
                    public void onResponse(String response, int id) {
                        super.onResponse(response, id);

                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            int result_code = jsonObject.optInt("result_code");

                            if(result_code == 200)
                            {
                                // On success, data, token and uid must all be present;
                                // getJSONObject and getString throw JSONException when one is
                                // missing, which lands in the catch and leaves the user here.
                                JSONObject data = jsonObject.getJSONObject("data");
                                String token = data.getString("token");
                                String uid = data.getString("uid");
                                // Saved before MainActivity starts, so later screens can read
                                // them.
                                SharedPreferencesUtil.putSP(context, SV.TOKEN, token);
                                SharedPreferencesUtil.putSP(context, SV.UID, uid);
                                startActivity(new Intent(context, MainActivity.class));
                                finish();
                            }else
                            {
                                ToastUtil.showShortToast(context,jsonObject.optString("message"));
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }




    /**
     * Runs on the main thread as declared; events with any number other than 39 are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent event) {

        switch (event.getNumber()) {
            case 39: {//登陆授权
                // A null or empty laiyuan sends no request.
                if (event.getLaiyuan() != null && event.getLaiyuan().length() >= 1) {
                    OkHttpUtils.get().url("https://api.app-server.example/api/v1/token/oauthlogin/" + event.getLaiyuan())
                            .build().execute(new StrCallback() {
                        @Override
                        public void onResponse(String response, int id) {
                            super.onResponse(response, id);

                            try {
                                JSONObject jsonObject = new JSONObject(response);
                                int result_code = jsonObject.optInt("result_code");
                                if (result_code == 200) {
                                    JSONObject data = jsonObject.getJSONObject("data");
                                    String token = data.getString("token");
                                    String uid = data.getString("uid");
                                    // user and its mobile are required: a missing one throws
                                    // JSONException before token and uid are saved, so nothing is
                                    // stored.
                                    JSONObject user = data.getJSONObject("user");
                                    String mobile = user.getString("mobile");
                                    SharedPreferencesUtil.putSP(context, SV.TOKEN, token);
                                    SharedPreferencesUtil.putSP(context, SV.UID, uid);
                                    // A mobile of at least 2 characters counts as bound and goes
                                    // to MainActivity; a shorter one, e.g. "", goes to
                                    // BDPhoneActivity, which sends the token saved just above.
                                    if (user != null && mobile != null && mobile.length() >= 2) {
                                        startActivity(new Intent(context, MainActivity.class));
                                        finish();
                                    } else {
                                        startActivity(new Intent(context, BDPhoneActivity.class));
                                        finish();
                                    }

                                } else {
                                    ToastUtil.showShortToast(context, jsonObject.optString("message"));
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });

                }
            }
            break;
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistered after super.onDestroy, so no later events reach this finished activity.
        EventBus.getDefault().unregister(this);
    }

}
