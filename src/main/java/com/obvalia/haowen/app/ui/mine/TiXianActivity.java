/*
 * Lets the user request a withdrawal, called TiXian here, by sending a name, a bank card number
 * and an amount to the server. On creation it wires the back and go buttons, then fetches saved
 * account details with the stored token and prefills the name and card fields. Pressing go checks
 * the three fields in order and posts them with the same token. A result_code of 200 closes the
 * screen. Any other code shows the server's message, and a malformed reply only prints a stack
 * trace.
 */
package com.obvalia.haowen.app.ui.mine;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.obvalia.haowen.app.R;
import com.obvalia.haowen.app.base.BaseActivity;
import com.obvalia.haowen.app.base.SV;
import com.obvalia.haowen.app.utils.SharedPreferencesUtil;
import com.obvalia.haowen.app.utils.StrCallback;
import com.obvalia.haowen.app.utils.ToastUtil;
import com.zhy.http.okhttp.OkHttpUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class TiXianActivity extends BaseActivity {

    /**
     * Set in onCreate before initData runs, because the token lookup and every toast, including
     * those in the network callbacks, read it.
     */
    private TiXianActivity context;
    private LinearLayout rootview;
    private EditText name;
    private EditText number;
    /**
     * Its text is sent to the server as the "money" parameter.
     */
    private EditText edu;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tixian);
        // This must come before initData, which reads the token through context.
        context = TiXianActivity.this;
        initView();
        initData();
    }

    private void initView() {
        findViewById(R.id.back).setOnClickListener(v -> finish());
        name = findViewById(R.id.name);
        number = findViewById(R.id.number);
        edu = findViewById(R.id.edu);
        findViewById(R.id.go).setOnClickListener(v -> pushData());
        rootview = findViewById(R.id.rootview);
    }

    private void initData() {

        // The token header is read from shared preferences on each call, so a missing token is
        // sent as whatever SharedPreferencesUtil returns for an absent key.
        OkHttpUtils.get().url("https://api.service-host.example/api/v1/user/getembodyinfo").addHeader("token", SharedPreferencesUtil.getSPString(context, SV.TOKEN)).build().execute(new StrCallback() {
            @Override
            public void onResponse(String response, int id) {
                super.onResponse(response, id);
                try {
                    JSONObject object = new JSONObject(response);
                    // optInt gives 0 when result_code is absent, so such a reply takes the else
                    // branch and shows the message.
                    if (object.optInt("result_code") == 200) {
                        // getJSONObject and getString throw JSONException when a key is missing.
                        // For example, with no "name" key, parsing stops before the card field is
                        // filled, and the catch below only logs.
                        JSONObject jsonObject = object.getJSONObject("data");
                        if (jsonObject != null) {
                            String name = jsonObject.getString("name");
                            // The qualified field is needed because the local variable name
                            // shadows the EditText field. An empty value leaves whatever the user
                            // typed.
                            if (!TextUtils.isEmpty(name)) {
                                TiXianActivity.this.name.setText(name);
                            }
                            jsonObject.getString("open_bank");
                            String bankCard = jsonObject.getString("bank_card");
                            if (!TextUtils.isEmpty(bankCard)) {
                                TiXianActivity.this.number.setText(bankCard);
                            }
                        }
                    } else {
                        ToastUtil.showShortToast(context, object.optString("message"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        });
    }

    private void pushData() {
        // The first empty field shows its toast and stops the submit. There is no trimming, so
        // input that is only spaces counts as filled.
        if (TextUtils.isEmpty(name.getText().toString())) {
            ToastUtil.showShortToast(context, "请填写名字");
            return;
        }
        if (TextUtils.isEmpty(number.getText().toString())) {
            ToastUtil.showShortToast(context, "请填写银行卡号");
            return;
        }
        if (TextUtils.isEmpty(edu.getText().toString())) {
            ToastUtil.showShortToast(context, "请填写提现金额");
            return;
        }

        // Field values are read again at send time, so any edits made after the prefill are what
        // gets posted.
        OkHttpUtils.post().url("https://api.service-host.example/api/v1/user/applyembody")
                .addHeader("token", SharedPreferencesUtil.getSPString(context, SV.TOKEN))
                .addParams("name", name.getText().toString())
                .addParams("bank_card", number.getText().toString())
                .addParams("money", edu.getText().toString())
                .build()
                .execute(new StrCallback() {
                    @Override
                    public void onResponse(String response, int id) {
                        super.onResponse(response, id);
                        try {
                            JSONObject object = new JSONObject(response);
                            if (object.optInt("result_code") == 200) {
                                // The screen closes only on success. On any other code the inputs
                                // stay, so the user can retry.
                                finish();
                            } else {
                                ToastUtil.showShortToast(context, object.optString("message"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

}
