/*
 * Shows the user's balance and a list of bill entries. `onCreate` starts two independent requests:
 * one fills the balance text, the other appends the first page of entries to `list`. The same list
 * is handed to `ZhangDanAdapter`, so `addAll` followed by `notifyDataSetChanged` redraws the
 * `ListView`. The withdraw button opens `TiXianActivity`.
 */
package com.obvalia.haowen.app.ui.mine;

import android.content.Intent;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.obvalia.haowen.app.R;
import com.obvalia.haowen.app.base.BaseActivity;
import com.obvalia.haowen.app.base.SV;
import com.obvalia.haowen.app.entitys.YuEBean;
import com.obvalia.haowen.app.utils.SharedPreferencesUtil;
import com.obvalia.haowen.app.utils.StrCallback;
import com.obvalia.haowen.app.utils.ToastUtil;
import com.zhy.http.okhttp.OkHttpUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MyYuEActivity extends BaseActivity {

    private MyYuEActivity context;
    private LinearLayout rootview;
    private TextView number;
    private ListView listview;
    private ZhangDanAdapter adapter;
    /**
     * Created here as an `ArrayList` and never replaced. This lets `initView` cast it for the
     * adapter, and the adapter keeps seeing the same instance.
     */
    private List<YuEBean.DataBean> list = new ArrayList<>();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_yue);
        context = this;
        initView();
        initData();
        // The two requests run with no ordering between them, and each one only touches its own
        // view.
        initData2();
    }

    private void initView() {
        rootview = findViewById(R.id.rootview);
        //返回
        findViewById(R.id.back).setOnClickListener(view -> {
            finish();
        });
        //提现
        findViewById(R.id.tixian).setOnClickListener(view -> {
            startActivity(new Intent(context, TiXianActivity.class));
        });
        number = findViewById(R.id.number);
        listview = findViewById(R.id.listview);
        adapter = new ZhangDanAdapter(context, (ArrayList<YuEBean.DataBean>) list);
        listview.setAdapter(adapter);
    }

    private void initData() {
        OkHttpUtils.get().url("https://api.qa-service.example/api/v1/user/getbalance").addHeader("token", SharedPreferencesUtil.getSPString(context, SV.TOKEN)).build().execute(new StrCallback() {
            @Override
            public void onResponse(String response, int id) {
                super.onResponse(response, id);
                try {
                    JSONObject object = new JSONObject(response);
                    if (object.optInt("result_code") == 200) {
                        // A missing "data" or "balance" key throws `JSONException`. That is caught
                        // below and only logged, leaving the number text as the layout set it.
                        JSONObject jsonObject = object.getJSONObject("data");
                        if (jsonObject != null) {
                            String balance = jsonObject.getString("balance");
                            if(balance != null && balance.length() >= 1) {
                                // Prefixes the yuan sign, so a balance of "12.50" shows as
                                // "¥12.50". An empty string leaves the text unchanged.
                                number.setText("¥" + balance);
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

    private void initData2() {
        OkHttpUtils.get().url("https://api.qa-service.example/api/v1/user/getuserbilings").addHeader("token", SharedPreferencesUtil.getSPString(context, SV.TOKEN))
                .addParams("page", "1").addParams("per_page", "10").build().execute(new StrCallback() {
            @Override
            public void onResponse(String response, int id) {
                super.onResponse(response, id);
                try {
                    JSONObject object = new JSONObject(response);
                    if (object.optInt("result_code") == 200) {
                        YuEBean bean = new Gson().fromJson(response, YuEBean.class);
                        // A null or empty data array leaves the list and the view untouched.
                        if (bean.getData() != null && bean.getData().size() >= 1) {
                            // Appends rather than replaces. Since this runs once from `onCreate`,
                            // the list starts empty.
                            list.addAll(bean.getData());
                            adapter.notifyDataSetChanged();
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
}
