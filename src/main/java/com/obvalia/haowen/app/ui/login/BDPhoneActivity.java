/*
 * Binds a phone number to the signed-in account; LoginActivity opens it when an OAuth login
 * returns no usable mobile. getVerifyCode asks the server to send an SMS code and starts a
 * 60-second countdown on a Timer that keeps the code button disabled. submit posts the number and
 * code with the stored token. On result_code 200, or on the skip button, the user goes to
 * MainActivity and this screen finishes.
 */
package com.obvalia.haowen.app.ui.login;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.obvalia.haowen.app.R;
import com.obvalia.haowen.app.base.BaseActivity;
import com.obvalia.haowen.app.base.MainActivity;
import com.obvalia.haowen.app.base.SV;
import com.obvalia.haowen.app.utils.ProgressDialogs;
import com.obvalia.haowen.app.utils.SharedPreferencesUtil;
import com.obvalia.haowen.app.utils.StrCallback;
import com.obvalia.haowen.app.utils.ToastUtil;
import com.zhy.http.okhttp.OkHttpUtils;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class BDPhoneActivity extends BaseActivity {
    private BDPhoneActivity context;
    private EditText phone, code;
    private TextView getcode, go;
    /**
     * Countdown seconds, decremented on the timer thread and reset to 60 when they reach 0, so the
     * next request counts a full minute.
     */
    private int secondsLeft = 60;
    /**
     * Created for each countdown and set back to null when it ends.
     */
    private Timer timer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bangding_phone);
        context = this;

        initView();
    }

    private void initView() {
        phone = findViewById(R.id.phone);
        code = findViewById(R.id.code);
        TextView tiaoguo = findViewById(R.id.tiaoguo);

        getcode = findViewById(R.id.getcode);
        go = findViewById(R.id.go);

        getcode.setOnClickListener(v -> getVerifyCode());

        go.setOnClickListener(v -> submit());

        // Skip leaves without binding a number and goes straight to MainActivity.
        tiaoguo.setOnClickListener(v -> {
            startActivity(new Intent(context, MainActivity.class));
            finish();
        });
    }

    private void submit() {
        String mobile = phone.getText().toString().trim();
        if (TextUtils.isEmpty(mobile)) {
            Toast.makeText(this, "请输入您的手机号", Toast.LENGTH_SHORT).show();
            return;
        }


        String mobileCode = code.getText().toString().trim();
        if (TextUtils.isEmpty(mobileCode)) {
            Toast.makeText(this, "请输入验证码", Toast.LENGTH_SHORT).show();
            return;
        }

        ProgressDialogs.showProgressDialog(context);

        // The saved token picks the account the number is bound to; mobile and mobile_code go as
        // form params.
        OkHttpUtils.post().url("https://api.app-server.example/api/v1/token/setmobile").addHeader("token", SharedPreferencesUtil.getSPString(context, SV.TOKEN))
                .addParams("mobile", mobile)
                .addParams("mobile_code", mobileCode).build()
                .execute(new StrCallback() {

                    @Override
                    public void onResponse(String response, int id) {
                        // The base callback's own handling runs before the reply is parsed.
                        super.onResponse(response, id);

                        try {

                            JSONObject jsonObject = new JSONObject(response);
                            int result_code = jsonObject.optInt("result_code");


                            // Only result_code 200 counts as success; optInt gives 0 when the key
                            // is missing, so such replies take the message branch.
                            if (result_code == 200) {
                                startActivity(new Intent(context, MainActivity.class));
                                finish();
                            } else {
                                ToastUtil.showShortToast(context, jsonObject.optString("message"));
                            }

                        } catch (JSONException e) {
                            // A reply that is not JSON is only logged, and the user stays on this
                            // screen.
                            e.printStackTrace();
                        }
                    }
                });
    }


    /**
     * 获取验证码
     */
    private void getVerifyCode() {

        String mobile = phone.getText().toString().trim();
        // Only an empty number is rejected here; its format is left to the server.
        if (mobile == null || mobile.equals("")) {
            ToastUtil.showShortToast(this, "请输入手机号");
            return;
        }
        // The countdown starts before the request returns, so the button stays locked even if
        // sending fails.
        setTime();
        // The number goes as a path segment of the URL, not as a parameter.
        OkHttpUtils.get().url("https://api.app-server.example/api/v1/token/sendcodebyreg/" + mobile)
                .build().execute(new StrCallback() {
            @Override
            public void onResponse(String response, int id) {
                super.onResponse(response, id);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // The server's message is shown whatever the result_code.
                    ToastUtil.showShortToast(context, jsonObject.optString("message"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

    }

    //设置倒计时
    private void setTime() {
        // The button is off from the tap on, not from the first tick, so a second tap in that
        // second starts no second timer on the same secondsLeft and timer.
        getcode.setClickable(false);
        timer = new Timer();
        // The first tick comes after 1000 ms, then one every 1000 ms. From 60 the text runs 59秒
        // down to 1秒, and the 60th tick shows 重新发送 and re-enables the button.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                secondsLeft--;
                if (secondsLeft <= 0) {
                    setUITime("重新发送", true);
                    // Cancelling inside run stops further ticks; clearing timer and resetting
                    // secondsLeft prepare the next setTime.
                    timer.cancel();
                    timer = null;

                    secondsLeft = 60;
                } else {
                    setUITime(secondsLeft + "秒", false);
                }
            }
        }, 1000, 1000);
    }

    //设置计时按钮的ui的操作
    private void setUITime(final String text, final boolean isClick) {
        // TimerTask runs on the Timer's own thread, so the view updates are posted to the UI
        // thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                getcode.setText(text);
                getcode.setClickable(isClick);
            }
        });
    }
}
