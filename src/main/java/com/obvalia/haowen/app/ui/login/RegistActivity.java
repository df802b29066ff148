/*
 * Runs the sign-up screen: the user enters a phone number, requests a verification code, types a
 * password twice, ticks the agreement icon and submits. getVerifyCode starts the 60-second
 * countdown in setTime and then sends a GET with the number in the path, showing the server's
 * message. submit checks the fields in order and stops at the first empty one, a password mismatch
 * or a missing agreement, then posts mobile, code and password. On result_code 200 it saves the
 * returned token and uid, opens MainActivity and closes itself. The countdown state (secondsLeft,
 * timer) is changed on the Timer thread, and all view updates go through setUITime.
 */
package com.obvalia.haowen.app.ui.login;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.obvalia.haowen.app.R;
import com.obvalia.haowen.app.base.BaseActivity;
import com.obvalia.haowen.app.base.MainActivity;
import com.obvalia.haowen.app.base.SV;
import com.obvalia.haowen.app.ui.mine.WebActivity;
import com.obvalia.haowen.app.utils.ProgressDialogs;
import com.obvalia.haowen.app.utils.SharedPreferencesUtil;
import com.obvalia.haowen.app.utils.StrCallback;
import com.obvalia.haowen.app.utils.ToastUtil;
import com.zhy.http.okhttp.OkHttpUtils;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class RegistActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Starts false, so submit refuses until xieyiimg has been tapped an odd number of times; only
     * onClick changes it.
     */
    private boolean agreed = false;
    private RegistActivity context;
    private ImageView back;
    private EditText phone;
    private TextView getcode;
    private EditText code;
    private EditText password;
    private EditText passwords;
    private ImageView xieyiimg;
    private TextView xieyi;
    private TextView go;
    /**
     * Seconds left in the resend countdown; decremented once a second on the Timer thread and set
     * back to 60 when it reaches 0.
     */
    private int secondsLeft = 60;
    /**
     * The running countdown timer, or null before the first request and after a countdown has
     * finished.
     */
    private Timer timer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_regist);
        // Kept so the anonymous callbacks below can pass this activity as a Context and start
        // activities from it.
        context = this;
        initView();
        initListener();
    }

    /**
     * Binds the views of activity_regist and makes this activity the click handler for back,
     * getcode, xieyiimg, xieyi and go.
     */
    private void initView() {
        back = findViewById(R.id.back);
        phone = findViewById(R.id.phone);
        code = findViewById(R.id.code);
        getcode = findViewById(R.id.getcode);
        password = findViewById(R.id.password);
        passwords = findViewById(R.id.passwords);
        xieyiimg = findViewById(R.id.xieyiimg);
        xieyi = findViewById(R.id.xieyi);
        go = findViewById(R.id.go);
        back.setOnClickListener(this);
        getcode.setOnClickListener(this);
        xieyiimg.setOnClickListener(this);
        xieyi.setOnClickListener(this);
        go.setOnClickListener(this);
    }

    private void initListener() {
        back.setOnClickListener(this);
        getcode.setOnClickListener(this);
        xieyiimg.setOnClickListener(this);
        xieyi.setOnClickListener(this);
        go.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Dispatches on the clicked view's id; an id with no case does nothing.
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.getcode:
                getVerifyCode();
                break;
            case R.id.xieyiimg:
                // Each tap flips agreed and swaps the icon: ic_regist_select1 while agreed,
                // ic_regist_select2 while not.
                if (agreed) {
                    agreed = false;
                    xieyiimg.setImageResource(R.mipmap.ic_regist_select2);
                } else {
                    agreed = true;
                    xieyiimg.setImageResource(R.mipmap.ic_regist_select1);
                }
                break;
            case R.id.xieyi:
                // Opens WebActivity with the int extra "type" set to 2.
                startActivity(new Intent(context, WebActivity.class).putExtra("type",2));
                break;
            case R.id.go:
                submit();
                break;
        }
    }

    /**
     * Each check trims its field and stops at the first failure without sending anything. For
     * example, password "abc" and confirmation "abd" pass both empty checks and stop at the
     * mismatch toast, while "abc " and "abc" are equal once trimmed and pass.
     */
    private void submit() {
        String phoneT = phone.getText().toString().trim();
        if (TextUtils.isEmpty(phoneT)) {
            Toast.makeText(context, "请输入您的手机号", Toast.LENGTH_SHORT).show();
            return;
        }
        String codeT = code.getText().toString().trim();
        if (TextUtils.isEmpty(codeT)) {
            Toast.makeText(context, "请输入验证码", Toast.LENGTH_SHORT).show();
            return;
        }
        String password1 = password.getText().toString().trim();
        if (TextUtils.isEmpty(password1)) {
            Toast.makeText(context, "请填写密码", Toast.LENGTH_SHORT).show();
            return;
        }
        String password2 = passwords.getText().toString().trim();
        if (TextUtils.isEmpty(password2)) {
            Toast.makeText(context, "请确认密码", Toast.LENGTH_SHORT).show();
            return;
        }

        if (password2.equals(password1)&& password1.equals(password2)){

        }else {
            Toast.makeText(context, "两次输入的密码不一致，请重新输入", Toast.LENGTH_SHORT).show();
            return;
        }
        if (!agreed){
            ToastUtil.showShortToast(context,"请阅读并同意服务协定");
            return;
        }

        // Shown just before the request goes out, after all local checks have passed.
        ProgressDialogs.showProgressDialog(context);

        // Form-encoded POST; the confirmation value is sent as the password, which equals
        // password1 once the mismatch check has passed.
        OkHttpUtils.post().url("https://api.app-backend.example/api/v1/token/register")
                .addParams("mobile", phoneT)
                .addParams("mobile_code", codeT)
                .addParams("password", password2)
                .build()
                .execute(new StrCallback() {
                    @Override
                    public void onResponse(String response, int id) {
                        super.onResponse(response, id);
                        try {
                            JSONObject object = new JSONObject(response);
                            // optInt yields 0 when result_code is missing or not numeric, so such
                            // replies take the else branch and show the message, or an empty
                            // string if there is none.
                            int result_code = object.optInt("result_code");
                            if (result_code == 200) {
                                // getJSONObject and getString throw JSONException if data, token
                                // or uid is absent; that is caught below, so nothing is saved and
                                // the screen stays open.
                                JSONObject data = object.getJSONObject("data");
                                String token = data.getString("token");
                                String uid = data.getString("uid");
                                // Hands token and uid to SharedPreferencesUtil.putSP under the
                                // keys SV.TOKEN and SV.UID before MainActivity is started.
                                SharedPreferencesUtil.putSP(context, SV.TOKEN, token);
                                SharedPreferencesUtil.putSP(context, SV.UID, uid);
                                startActivity(new Intent(context,MainActivity.class));
                                // Finishing after the start takes this screen off the back stack,
                                // so Back from MainActivity does not return here.
                                finish();
                            }else {
                                ToastUtil.showShortToast(context,object.optString("message"));
                            }
                        } catch (JSONException e) {
                            // A reply that is not JSON only prints a stack trace; the user sees no
                            // message.
                            e.printStackTrace();
                        }
                    }
                });


    }

    /**
     * With a non-empty number the countdown starts before the request is made, so the button stays
     * locked for 60 seconds whatever the server answers.
     */
    private void getVerifyCode() {
        //获取验证码
        String mobile = phone.getText().toString().trim();
        if (mobile == null || mobile.equals("")) {
            ToastUtil.showShortToast(this, "请输入手机号");
        } else {
            setTime();
            // The trimmed number is appended to the path as it is, with no encoding.
            OkHttpUtils.get().url("https://api.app-backend.example/api/v1/token/sendcodebyreg/" + mobile)
                    .build()
                    .execute(new StrCallback() {
                        @Override
                        public void onResponse(String response, int id) {
                            super.onResponse(response, id);
                            try {
                                JSONObject object = new JSONObject(response);
                                // The server's message is shown for success and failure alike; the
                                // reply's code is not checked here.
                                ToastUtil.showShortToast(context, object.optString("message"));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });
        }
    }

    /**
     * The task first runs after one second and then once a second, on the Timer's own thread. For
     * example, the first tick shows "59秒", and the 60th tick brings secondsLeft to 0, re-enables
     * getcode and stops.
     */
    private void setTime() {
        //计时器
        // The button is off from the tap on, not from the first tick, so a second tap in that
        // second starts no second timer on the same secondsLeft and timer.
        getcode.setClickable(false);
        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Runs on the Timer thread, so the views are only touched through setUITime.
                secondsLeft--;
                if (secondsLeft <= 0) {
                    setUITime("重新发送", true);
                    // Cancelling from inside the task stops further runs. secondsLeft is reset so the
                    // next request counts from 60 again.
                    timer.cancel();
                    timer = null;
                    secondsLeft = 60;
                } else {
                    setUITime(secondsLeft + "秒", false);
                }
            }
        }, 1000, 1000);
    }

    /**
     * run() in setTime executes on the Timer thread, and Android views may only be changed on the
     * main thread, so both the text and the clickable state are posted there together.
     */
    private void setUITime(final String text, final boolean isClick) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                getcode.setText(text);
                getcode.setClickable(isClick);
            }
        });
    }
}
