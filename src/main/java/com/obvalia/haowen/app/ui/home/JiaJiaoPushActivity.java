/*
 * Lets a user fill in a form and post it to the server in one of two modes, chosen by the intent's
 * "type" extra. With 0 the ll1 group is shown and submit sends education, phase, subject, method,
 * description and price; any other value shows the ll2 group and submit2 sends the same without
 * education. Each choice field opens a bottom PopupWindow from PopWindowManager: the xueli list is
 * fixed in code, and the others come from GET requests carrying the stored token. Row clicks
 * record the row's tag, the applying handler copies it into the TextViews and fields, and
 * dismissing nulls the popup field and restores the window alpha. A phase must be picked before
 * subjects can load, because its id goes into that request's path.
 */
package com.obvalia.haowen.app.ui.home;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.obvalia.haowen.app.R;
import com.obvalia.haowen.app.base.BaseActivity;
import com.obvalia.haowen.app.base.SV;
import com.obvalia.haowen.app.entitys.XueLiBean;
import com.obvalia.haowen.app.utils.PopWindowManager;
import com.obvalia.haowen.app.utils.ProgressDialogs;
import com.obvalia.haowen.app.utils.SharedPreferencesUtil;
import com.obvalia.haowen.app.utils.StrCallback;
import com.obvalia.haowen.app.utils.ToastUtil;
import com.zhy.http.okhttp.OkHttpUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Single-screen form whose state lives only in its TextViews and the String fields below, all
 * filled by popup handlers and read by submit or submit2.
 */
public class JiaJiaoPushActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Self reference used inside lambdas and anonymous callbacks, where a bare this would mean the
     * inner object.
     */
    private JiaJiaoPushActivity context;
    /**
     * Mode flag read once in onCreate; initView and the submit branch in onClick must both test it
     * the same way.
     */
    private int type;
    /**
     * Popup fields are non-null only while their window is in use; each dismiss listener sets its
     * field back to null, so the next click builds a new window around the newly loaded list.
     */
    private PopupWindow pricePop;
    private PopupWindow xuekePop;
    /**
     * Shared by getphases and getphases2, so the xueli list and the phase list both live in this
     * one field.
     */
    private PopupWindow xueliPop;
    private PopupWindow fangshiPop;
    private PopWindowManager manager;
    private ImageView back;
    private TextView titler;
    private TextView xueli;
    private TextView jieduan;
    private TextView xueke;
    private EditText miaoshu;
    private TextView fangshi;
    private TextView price;
    private TextView go;
    private LinearLayout rootview;
    /**
     * Raw price string picked in the price popup and sent as the "price" parameter; the price
     * TextView only decides whether validation passes.
     */
    private String prices;
    /**
     * The ll2 phase and subject views are filled by the same handlers that fill jieduan and xueke,
     * so both layouts show the current pick.
     */
    private TextView ll2jieduna;
    private TextView ll2xueke;
    private String xueliID;
    /**
     * Id of the picked phase, empty until a pick; onClick checks it before calling getXueKe, which
     * puts it into the URL path.
     */
    private String jieduanID;
    /**
     * Filled with the picked item's disciplines name rather than its id.
     */
    private String xuekeID;
    private String fangshiID;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_push_jiajiao);
        this.context = this;
        manager = new PopWindowManager();
        // Defaults to 0 when the extra is absent, so such an intent opens the ll1 layout and later
        // uses submit.
        type = getIntent().getIntExtra("type", 0);
        initView();
    }

    private void initView() {
        titler = findViewById(R.id.titler);
        back = findViewById(R.id.back);
        xueli = findViewById(R.id.xueli);
        jieduan = findViewById(R.id.jieduan);
        xueke = findViewById(R.id.xueke);
        miaoshu = findViewById(R.id.miaoshu);
        fangshi = findViewById(R.id.fangshi);
        price = findViewById(R.id.price);
        go = findViewById(R.id.go);
        rootview = findViewById(R.id.rootview);

        ll2jieduna = findViewById(R.id.ll2jieduna);
        ll2xueke = findViewById(R.id.ll2xueke);

        LinearLayout ll11 = findViewById(R.id.ll1);
        LinearLayout ll22 = findViewById(R.id.ll2);

        // Listeners are set on both groups' views; the hidden group cannot be clicked, so only the
        // visible set is reachable.
        back.setOnClickListener(this);
        xueli.setOnClickListener(this);
        jieduan.setOnClickListener(this);
        xueke.setOnClickListener(this);
        fangshi.setOnClickListener(this);
        price.setOnClickListener(this);
        go.setOnClickListener(this);
        ll2jieduna.setOnClickListener(this);
        ll2xueke.setOnClickListener(this);

        // type 0 shows ll1 and hides ll2, any other value the reverse; this must agree with the
        // type test before submit in onClick.
        if (type == 0) {
            titler.setText("老师");
            miaoshu.setHint("请描述自己的求学或执教经验，方便用户筛选");
            ll11.setVisibility(View.VISIBLE);
            ll22.setVisibility(View.GONE);
        } else {
            titler.setText("学生");
            miaoshu.setHint("请描述自己的学习状况");
            ll11.setVisibility(View.GONE);
            ll22.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            //返回
            case R.id.back:
                finish();
                break;
            //学历
            case R.id.xueli:
                getphases();
                break;
            //阶段
            case R.id.jieduan:
            // Both phase views run the same loader, since its handler writes the pick into both.
            case R.id.ll2jieduna:
                getphases2();
                break;
            //学科
            case R.id.xueke:
            case R.id.ll2xueke:
                // The subject list depends on the phase id, so without a pick the click only shows
                // a toast and no request is made.
                if (TextUtils.isEmpty(jieduanID)) {
                    ToastUtil.showShortToast(context, "请先选择阶段");
                    return;
                }
                getXueKe();
                break;
            //方式
            case R.id.fangshi:
                getFangShi();
                break;
            //价格
            case R.id.price:
                getprice();
                break;
            //提交
            case R.id.go:
                // Same type split as initView: mode 0 checks the xueli field, other modes use the
                // ll2 views.
                if (type == 0) {
                    submit();
                } else {
                    submit2();
                }
                break;
        }
    }

    private void submit() {
        // Trimmed first, so a description of only spaces counts as empty and stops the submit.
        String description = miaoshu.getText().toString().trim();
        if (TextUtils.isEmpty(description)) {
            Toast.makeText(this, "请描述自己的求学或执教经验，方便用户筛选", Toast.LENGTH_SHORT).show();
            return;
        }
        // A field counts as unpicked while its text still contains the 请选择 placeholder; once a
        // handler writes a server value in its place the check passes. Checks run in order, so
        // only the first missing field is reported.
        if (xueli.getText().toString().contains("请选择")) {
            Toast.makeText(this, "请选择学历", Toast.LENGTH_SHORT).show();
            return;
        }
        if (jieduan.getText().toString().contains("请选择")) {
            Toast.makeText(this, "请选择教学阶段", Toast.LENGTH_SHORT).show();
            return;
        }
        if (xueke.getText().toString().contains("请选择")) {
            Toast.makeText(this, "请选择教学学科", Toast.LENGTH_SHORT).show();
            return;
        }
        if (fangshi.getText().toString().contains("请选择")) {
            Toast.makeText(this, "请选择授课方式", Toast.LENGTH_SHORT).show();
            return;
        }
        if (price.getText().toString().contains("请选择")) {
            Toast.makeText(this, "请选择价格", Toast.LENGTH_SHORT).show();
            return;
        }

        // The request sends the visible texts of the pickers, not their ID fields, plus the prices
        // string set by the price popup.
        ProgressDialogs.showProgressDialog(context);
        OkHttpUtils
                .post()
                .url("https://api.tutor.example/api/v1/familyteach/applyteach")
                .addHeader("token", SharedPreferencesUtil.getSPString(context, SV.TOKEN))
                .addParams("education", xueli.getText().toString())
                .addParams("phases_name", jieduan.getText().toString())
                .addParams("disciplines_name", xueke.getText().toString())
                .addParams("method_type", fangshi.getText().toString())
                .addParams("describe", description)
                .addParams("price", prices)
                .build()
                .execute(new StrCallback() {
                    @Override
                    public void onResponse(String response, int id) {
                        super.onResponse(response, id);
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            // optInt returns 0 when result_code is absent, so such a body takes
                            // the toast branch; only 200 closes the screen.
                            if (jsonObject.optInt("result_code") == 200) {
                                finish();
                            } else {
                                ToastUtil.showShortToast(context, jsonObject.optString("message"));
                            }
                        } catch (JSONException e) {
                            // A body that is not JSON is only logged; the user gets no toast and
                            // stays on the form.
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * Mode-1 variant of submit: same description, method and price checks, but phase and subject
     * are read from the ll2 views and no education is sent.
     */
    private void submit2() {
        String description = miaoshu.getText().toString().trim();
        if (TextUtils.isEmpty(description)) {
            Toast.makeText(this, "请描述自己的求学或执教经验，方便用户筛选", Toast.LENGTH_SHORT).show();
            return;
        }
        // Reads ll2jieduna, which getphases2 fills together with jieduan, so this check passes
        // after any phase pick.
        if (ll2jieduna.getText().toString().contains("请选择")) {
            Toast.makeText(this, "请选择教学阶段", Toast.LENGTH_SHORT).show();
            return;
        }
        if (ll2xueke.getText().toString().contains("请选择")) {
            Toast.makeText(this, "请选择教学学科", Toast.LENGTH_SHORT).show();
            return;
        }
        if (fangshi.getText().toString().contains("请选择")) {
            Toast.makeText(this, "请选择授课方式", Toast.LENGTH_SHORT).show();
            return;
        }
        if (price.getText().toString().contains("请选择")) {
            Toast.makeText(this, "请选择价格", Toast.LENGTH_SHORT).show();
            return;
        }

        ProgressDialogs.showProgressDialog(context);
        // Same response handling as submit: result_code 200 finishes the activity, anything else
        // shows the server message.
        OkHttpUtils
                .post()
                .url("https://api.tutor.example/api/v1/familyteach/applystudent")
                .addHeader("token", SharedPreferencesUtil.getSPString(context, SV.TOKEN))
                .addParams("phases_name", ll2jieduna.getText().toString())
                .addParams("disciplines_name", ll2xueke.getText().toString())
                .addParams("method_type", fangshi.getText().toString())
                .addParams("describe", description)
                .addParams("price", prices)
                .build()
                .execute(new StrCallback() {
                    @Override
                    public void onResponse(String response, int id) {
                        super.onResponse(response, id);
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            if (jsonObject.optInt("result_code") == 200) {
                                finish();
                            } else {
                                ToastUtil.showShortToast(context, jsonObject.optString("message"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * Builds the xueli choices locally, so this popup opens without any network request.
     */
    private void getphases() {
        List<String> phase = new ArrayList<>();
        phase.add("初中及以下");
        phase.add("高中");
        phase.add("专科");
        phase.add("本科");
        phase.add("硕士");
        phase.add("博士");

        // One-element array used as a mutable holder, because the lambdas below may only capture
        // effectively final locals; the row handler writes it and the applying handler reads it.
        String[] picked = new String[1];

        if (xueliPop == null) {
            // Arguments after the list are, in order, a handler that only dismisses, one that
            // dismisses and applies picked[0], and a row handler that stores the clicked view's
            // String tag.
            xueliPop = manager.createPriceWindow(context, phase, 4, v -> xueliPop.dismiss(), v -> {
                xueliPop.dismiss();
                xueli.setText(picked[0]);
                xueliID = picked[0];
            }, v -> {
                String tag = (String) v.getTag();
                // Views without a tag are ignored, leaving the previous pick in place.
                if (tag != null) {
                    picked[0] = tag;
                }
            });
        }
        // Shown against the root layout at the bottom; backgroundAlpha 0.4f dims the activity
        // until the dismiss listener sets it back to 1f.
        xueliPop.showAtLocation(rootview, Gravity.BOTTOM, 0, 0);
        manager.backgroundAlpha(context, 0.4f);
        // The listener is set after each show, and on dismiss it nulls the field so the next click
        // rebuilds the window with a new picked holder.
        xueliPop.setOnDismissListener(new PopupWindow.OnDismissListener() {
            //在dismiss中恢复透明度
            public void onDismiss() {
                xueliPop = null;
                manager.backgroundAlpha(context, 1f);
            }
        });
    }

    /**
     * Loads the phase list from the server each time, then opens a popup whose applying handler
     * sets both phase views and jieduanID.
     */
    private void getphases2() {
        ProgressDialogs.showProgressDialog(context);
        String url = "https://api.tutor.example/api/v1/familyteach/getphases";
        OkHttpUtils
                .get()
                .url(url)
                .addHeader("token", SharedPreferencesUtil.getSPString(context, SV.TOKEN))
                .build()
                .execute(new StrCallback() {
                    @Override
                    public void onResponse(String response, int id) {
                        super.onResponse(response, id);
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            if (jsonObject.optInt("result_code") == 200) {
                                // The whole body is parsed by Gson into XueLiBean; only its data
                                // list is used, and each DataBean becomes one row.
                                XueLiBean xueLiBean = new Gson().fromJson(response, XueLiBean.class);
                                // When data is null nothing is shown and no toast appears; the
                                // click just has no visible result.
                                if (xueLiBean != null && xueLiBean.getData() != null) {
                                    List<XueLiBean.DataBean> data = xueLiBean.getData();
                                    XueLiBean.DataBean[] picked = new XueLiBean.DataBean[1];
                                    // Reuses xueliPop, so the phase popup cannot be built while
                                    // the xueli popup's field is still set.
                                    if (xueliPop == null) {
                                        xueliPop = manager.createSelectWindow(context, 2, data, v -> xueliPop.dismiss(), v -> {
                                            xueliPop.dismiss();
                                            jieduan.setText(picked[0].getPhases_name());
                                            ll2jieduna.setText(picked[0].getPhases_name());
                                            // This id is what unlocks getXueKe and forms the last
                                            // segment of its URL.
                                            jieduanID = picked[0].getId();
                                        }, v -> {
                                            XueLiBean.DataBean tag = (XueLiBean.DataBean) v.getTag();
                                            if (tag != null) {
                                                picked[0] = tag;
                                            }
                                        });
                                    }
                                    xueliPop.showAtLocation(rootview, Gravity.BOTTOM, 0, 0);
                                    manager.backgroundAlpha(context, 0.4f);
                                    xueliPop.setOnDismissListener(new PopupWindow.OnDismissListener() {
                                        //在dismiss中恢复透明度
                                        public void onDismiss() {
                                            xueliPop = null;
                                            manager.backgroundAlpha(context, 1f);
                                        }
                                    });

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

    private void getXueKe() {
        ProgressDialogs.showProgressDialog(context);
        // The phase id is appended as a path segment, for example id 3 gives a URL ending in
        // getdisciplines/3.
        String url = "https://api.tutor.example/api/v1/familyteach/getdisciplines/" + jieduanID;
        OkHttpUtils
                .get()
                .url(url)
                .addHeader("token", SharedPreferencesUtil.getSPString(context, SV.TOKEN))
                .build()
                .execute(new StrCallback() {
                    @Override
                    public void onResponse(String response, int id) {
                        super.onResponse(response, id);
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            if (jsonObject.optInt("result_code") == 200) {
                                XueLiBean xueLiBean = new Gson().fromJson(response, XueLiBean.class);
                                if (xueLiBean != null && xueLiBean.getData() != null) {
                                    List<XueLiBean.DataBean> data = xueLiBean.getData();
                                    XueLiBean.DataBean[] picked = new XueLiBean.DataBean[1];
                                    if (xuekePop == null) {
                                        // Writes the subject name into both subject views so
                                        // either layout passes its check in submit or submit2.
                                        xuekePop = manager.createSelectWindow(context, 3, data, v -> xuekePop.dismiss(), v -> {
                                            xuekePop.dismiss();
                                            ll2xueke.setText(picked[0].getDisciplines_name());
                                            xueke.setText(picked[0].getDisciplines_name());
                                            xuekeID = picked[0].getDisciplines_name();
                                        }, v -> {
                                            XueLiBean.DataBean tag = (XueLiBean.DataBean) v.getTag();
                                            if (tag != null) {
                                                picked[0] = tag;
                                            }
                                        });
                                    }
                                    xuekePop.showAtLocation(rootview, Gravity.BOTTOM, 0, 0);
                                    manager.backgroundAlpha(context, 0.4f);
                                    xuekePop.setOnDismissListener(new PopupWindow.OnDismissListener() {
                                        //在dismiss中恢复透明度
                                        public void onDismiss() {
                                            xuekePop = null;
                                            manager.backgroundAlpha(context, 1f);
                                        }
                                    });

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

    /**
     * Loads the method list; the applying handler shows getMethod_type in fangshi and keeps the
     * item's id in fangshiID.
     */
    private void getFangShi() {
        ProgressDialogs.showProgressDialog(context);
        String url = "https://api.tutor.example/api/v1/familyteach/getteachmethod";
        OkHttpUtils
                .get()
                .url(url)
                .addHeader("token", SharedPreferencesUtil.getSPString(context, SV.TOKEN))
                .build()
                .execute(new StrCallback() {
                    @Override
                    public void onResponse(String response, int id) {
                        super.onResponse(response, id);
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            if (jsonObject.optInt("result_code") == 200) {
                                XueLiBean xueLiBean = new Gson().fromJson(response, XueLiBean.class);
                                if (xueLiBean != null && xueLiBean.getData() != null) {
                                    List<XueLiBean.DataBean> data = xueLiBean.getData();
                                    XueLiBean.DataBean[] picked = new XueLiBean.DataBean[1];
                                    if (fangshiPop == null) {
                                        // The fangshi view is shared by both modes, so one pick
                                        // serves both submit and submit2.
                                        fangshiPop = manager.createSelectWindow(context, 4, data, v -> fangshiPop.dismiss(), v -> {
                                            fangshiPop.dismiss();
                                            fangshi.setText(picked[0].getMethod_type());
                                            fangshiID = picked[0].getId();
                                        }, v -> {
                                            XueLiBean.DataBean tag = (XueLiBean.DataBean) v.getTag();
                                            if (tag != null) {
                                                picked[0] = tag;
                                            }
                                        });
                                    }
                                    fangshiPop.showAtLocation(rootview, Gravity.BOTTOM, 0, 0);
                                    manager.backgroundAlpha(context, 0.4f);
                                    fangshiPop.setOnDismissListener(new PopupWindow.OnDismissListener() {
                                        //在dismiss中恢复透明度
                                        public void onDismiss() {
                                            fangshiPop = null;
                                            manager.backgroundAlpha(context, 1f);
                                        }
                                    });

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

    /**
     * Loads the price list, then opens a string popup like getphases whose pick is kept both on
     * screen and in the prices field.
     */
    private void getprice() {
        ProgressDialogs.showProgressDialog(context);
        String url = "https://api.tutor.example/api/v1/home/getprices";
        OkHttpUtils
                .get()
                .url(url)
                .addHeader("token", SharedPreferencesUtil.getSPString(context, SV.TOKEN))
                .build()
                .execute(new StrCallback() {
                    @Override
                    public void onResponse(String response, int id) {
                        super.onResponse(response, id);
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            if (jsonObject.optInt("result_code") == 200) {
                                // Reads data.price03 as an array of strings; a missing data or
                                // price03 key throws JSONException, handled by the catch below.
                                JSONArray jsonArray = jsonObject.getJSONObject("data").getJSONArray("price03");
                                List<String> prices = new ArrayList<>();
                                // Copies entries in order, so a price03 of ["a","b"] yields rows
                                // "a" then "b"; an empty array gives an empty popup.
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    prices.add(jsonArray.getString(i));
                                }
                                String[] picked = new String[1];
                                if (pricePop == null) {
                                    pricePop = manager.createPriceWindow(context, prices, 0, v -> pricePop.dismiss(), v -> {
                                        pricePop.dismiss();
                                        price.setText(picked[0]);
                                        // Qualified with the class name because the local list
                                        // named prices shadows the field here.
                                        JiaJiaoPushActivity.this.prices = picked[0];
                                    }, v -> {
                                        String tag = (String) v.getTag();
                                        if (tag != null) {
                                            picked[0] = tag;
                                        }
                                    });
                                }
                                pricePop.showAtLocation(rootview, Gravity.BOTTOM, 0, 0);
                                manager.backgroundAlpha(context, 0.4f);
                                pricePop.setOnDismissListener(new PopupWindow.OnDismissListener() {
                                    //在dismiss中恢复透明度
                                    public void onDismiss() {
                                        pricePop = null;
                                        manager.backgroundAlpha(context, 1f);
                                    }
                                });
                            } else {
                                ToastUtil.showShortToast(context, jsonObject.optString("message"));
                            }
                        } catch (JSONException e) {
                            // Parse failures, including missing keys, are only logged and no popup
                            // opens.
                            e.printStackTrace();
                        }

                    }
                });


    }
}
