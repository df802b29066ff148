/*
 * Lets the user type feedback and sends it to the server. Each text change updates a character
 * counter. Tapping the send button trims the text, rejects an empty entry with a toast, and
 * otherwise posts it with the stored login token. A success code closes the screen, and any other
 * code shows the server's message.
 */
package com.obvalia.haowen.app.ui.mine;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.obvalia.haowen.app.R;
import com.obvalia.haowen.app.base.BaseActivity;
import com.obvalia.haowen.app.base.SV;
import com.obvalia.haowen.app.utils.SharedPreferencesUtil;
import com.obvalia.haowen.app.utils.StrCallback;
import com.obvalia.haowen.app.utils.ToastUtil;
import com.zhy.http.okhttp.OkHttpUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class FeedbackActivity extends BaseActivity implements View.OnClickListener{
    private ImageView title_back_img;
    private TextView title_center_text;

    /**
     * The text field with the feedback, the label with the running character count, and the send
     * button.
     */
    private EditText activity_feedback_feedback_edt;
    private TextView number, go;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        initView();
        initListener();
    }
    private void initView() {
          activity_feedback_feedback_edt = findViewById(R.id.activity_feedback_feedback_edt);
          number = findViewById(R.id.number);
          go = findViewById(R.id.go);




    }




    private void initListener() {
        // The activity itself handles the click and dispatches on view id in onClick.
        go.setOnClickListener(this);

        activity_feedback_feedback_edt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Counts every character, spaces included, so 37 typed characters show "37/200".
                // The 200 is only displayed here, and this listener does not shorten the text.
                number.setText(s.length()+"/200");

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

     }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.go:
                feedback();
                break;

        }
    }

    private void feedback() {
        // Trimming first means input made only of spaces or line breaks counts as empty and is
        // rejected below.
        String complaint = activity_feedback_feedback_edt.getText().toString().trim();
        if (complaint == null || complaint.equals("")) {
            ToastUtil.showShortToast(context, "请填写反馈信息");
            return;
        }
        // Sends the token saved in shared preferences as a header and the trimmed text as the form
        // parameter complaint.
        OkHttpUtils.post().url("https://api.service.example/api/v1/user/complaint")
                .addHeader("token", SharedPreferencesUtil.getSPString(context, SV.TOKEN))
                .addParams("complaint", complaint)
                .build()
                .execute(new StrCallback() {
                    @Override
                    public void onResponse(String response, int id) {
                        super.onResponse(response, id);
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            // Only a result_code of 200 counts as success. optInt gives 0 when the
                            // key is missing, so such a reply takes the else branch and shows its
                            // message.
                            if (jsonObject.optInt("result_code") == 200) {
                                finish();
                            } else {
                                ToastUtil.showShortToast(context, jsonObject.optString("message"));
                            }
                        } catch (JSONException e) {
                            // A reply that is not valid JSON is only logged, and the screen stays
                            // open with the typed text intact.
                            e.printStackTrace();
                        }
                    }
                });


    }


}
