/*
 * Resets a forgotten password: the user enters a phone number, requests a code from the
 * forgot-password endpoint, types the new password twice and submits. getVerifyCode starts the
 * 60-second countdown in setTime before sending the code request and shows the server's message.
 * submit makes the same ordered checks as the sign-up screen, but has no agreement check, and then
 * sends mobile, code and password as a form body in a PUT. On result_code 200 the screen closes;
 * any other code shows the server's message. The countdown fields are changed on the Timer thread
 * and the view updates pass through setUITime.
 */
package com.obvalia.haowen.app.ui.login;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.obvalia.haowen.app.R;
import com.obvalia.haowen.app.base.BaseActivity;
import com.obvalia.haowen.app.utils.ProgressDialogs;
import com.obvalia.haowen.app.utils.StrCallback;
import com.obvalia.haowen.app.utils.ToastUtil;
import com.zhy.http.okhttp.OkHttpUtils;

import java.util.Timer;
import java.util.TimerTask;

import okhttp3.FormBody;

import org.json.JSONException;
import org.json.JSONObject;

public class WJMMActivity extends BaseActivity implements View.OnClickListener {
    private WJMMActivity context;
    private ImageView back;
    private EditText phone;
    private TextView getcode;
    private EditText code;
    private EditText password;
    private EditText passwords;
    private TextView go;
    /**
     * Seconds left in the resend countdown; counts down on the Timer thread and is set back to 60
     * at the end of each countdown.
     */
    private int secondsLeft = 60;
    /**
     * Current countdown timer, or null when no countdown is running.
     */
    private Timer timer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wangji_mima);
        context = this;
        initView();
        initListener();
    }

    /**
     * Binds the views of activity_wangji_mima and registers this activity as click handler for
     * back, getcode and go.
     */
    private void initView() {
        back = findViewById(R.id.back);
        phone = findViewById(R.id.phone);
        code = findViewById(R.id.code);
        getcode = findViewById(R.id.getcode);
        password = findViewById(R.id.password);
        passwords = findViewById(R.id.passwords);
        go = findViewById(R.id.go);
        back.setOnClickListener(this);
        getcode.setOnClickListener(this);
        go.setOnClickListener(this);
    }

    private void initListener() {
        back.setOnClickListener(this);
        getcode.setOnClickListener(this);
        go.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Dispatches on the clicked view's id; any other id is ignored.
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.getcode:
                getVerifyCode();
                break;
            case R.id.go:
                submit();
                break;
        }
    }

    /**
     * The checks trim each field and stop at the first failure with a toast, so no request is sent
     * unless all four fields are non-empty and both passwords match after trimming.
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

        // Shown only after every local check has passed, just before the request.
        ProgressDialogs.showProgressDialog(context);
        // The form body is built by hand because this PUT is given a request body rather than a
        // list of parameters; the confirmation value goes in as the password.
        FormBody body = new FormBody.Builder()
                .add("mobile", phoneT)
                .add("mobile_code", codeT)
                .add("password", password2)
                .build();
        OkHttpUtils.put().url("https://api.app-backend.example/api/v1/token/setpassword")
                .requestBody(body)
                .build()
                .execute(new StrCallback() {
                    @Override
                    public void onResponse(String response, int id) {
                        super.onResponse(response, id);
                        try {
                            JSONObject object = new JSONObject(response);
                            // optInt returns 0 if result_code is missing or not a number, which
                            // sends the reply to the else branch.
                            int result_code = object.optInt("result_code");
                            if (result_code == 200) {
                                // On success the screen just closes; nothing is stored and no
                                // success message is shown.
                                finish();
                            }else {
                                ToastUtil.showShortToast(context,object.optString("message"));
                            }
                        } catch (JSONException e) {
                            // A reply that is not valid JSON only prints a stack trace and the
                            // screen stays as it is.
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * An empty trimmed number only shows a toast. Otherwise the countdown starts first and then
     * the request is sent, so the button is locked even if the request fails.
     */
    private void getVerifyCode() {
        //获取验证码
        String mobile = phone.getText().toString().trim();
        if (mobile == null || mobile.equals("")) {
            ToastUtil.showShortToast(this, "请输入手机号");
        } else {
            setTime();
            // Uses the forgot-password code endpoint, with the trimmed number appended to the path
            // unencoded.
            OkHttpUtils.get().url("https://api.app-backend.example/api/v1/token/sendcodebyfgpwd/" + mobile)
                    .build()
                    .execute(new StrCallback() {
                        @Override
                        public void onResponse(String response, int id) {
                            super.onResponse(response, id);
                            try {
                                JSONObject object = new JSONObject(response);
                                // Shows the server's message whatever the result; the reply's code
                                // is not read.
                                ToastUtil.showShortToast(context, object.optString("message"));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });
        }
    }

    /**
     * First tick after one second, then one a second on the Timer thread. For example, tick 1
     * shows "59秒", and tick 60 brings secondsLeft to 0, makes getcode clickable again, cancels the
     * timer and resets the count to 60. Clickability is turned off at once, so a second tap in the
     * first second cannot start a second timer.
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
                // Runs off the main thread, so views are only changed through setUITime.
                secondsLeft--;
                if (secondsLeft <= 0) {
                    setUITime("重新发送", true);
                    // Cancelling from inside the task stops further runs; secondsLeft is reset so the
                    // next countdown starts at 60.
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
     * Posts the text and the clickable state to the main thread together, because the timer calls
     * this from its own thread.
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
