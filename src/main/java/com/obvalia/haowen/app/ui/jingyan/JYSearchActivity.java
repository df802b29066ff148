/*
 * Keyword search screen. onCreate loads suggested keywords into a two-column grid. A grid tap or
 * the search button sends the box text to the search endpoint, and a non-empty result swaps the
 * grid for the result list. Clearing the box brings the grid back. Every search asks for page 1
 * with 10 rows and replaces earlier results.
 */
package com.obvalia.haowen.app.ui.jingyan;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.obvalia.haowen.app.R;
import com.obvalia.haowen.app.base.BaseActivity;
import com.obvalia.haowen.app.base.SV;
import com.obvalia.haowen.app.entitys.BaseListBean;
import com.obvalia.haowen.app.entitys.DataBean;
import com.obvalia.haowen.app.ui.home.HWTJClassAdapter;
import com.obvalia.haowen.app.utils.SharedPreferencesUtil;
import com.obvalia.haowen.app.utils.StrCallback;
import com.obvalia.haowen.app.utils.ToastUtil;
import com.zhy.http.okhttp.OkHttpUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JYSearchActivity extends BaseActivity {

    private EditText search;
    private TextView sousuo;
    private ListView listview;
    private LinearLayout rootview;
    private GridView gridview;
    private TieZiListAdapter adapter1;
    /**
     * Result rows shared with adapter1, which reads this same list.
     */
    private List<DataBean> zxList = new ArrayList<>();
    /**
     * Suggested keywords shared with the grid adapter.
     */
    private ArrayList<String> list = new ArrayList<>();
    private JYSearchActivity context;
    private HWTJClassAdapter tuiJianMenuAdapter;
    private int type;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search3);
        context = this;
        type = getIntent().getIntExtra("type", 0);
        initView();
        initData();
    }

    private void initView() {
        findViewById(R.id.back).setOnClickListener(v -> finish());
        search = findViewById(R.id.search);
        sousuo = findViewById(R.id.sousuo);
        listview = findViewById(R.id.listview);
        rootview = findViewById(R.id.rootview);
        gridview = findViewById(R.id.gridview);
        // Hides the resou view.
        findViewById(R.id.resou).setVisibility(View.GONE);
        gridview.setNumColumns(2);
        tuiJianMenuAdapter = new HWTJClassAdapter(context, list);
        gridview.setAdapter(tuiJianMenuAdapter);
        sousuo.setOnClickListener(v -> getData());

        // Mode values 2 and 1 are passed to the adapter, so the result rows are set up differently
        // from DataListFragment's.
        adapter1 = new TieZiListAdapter(context, zxList, 2, 1);
        listview.setAdapter(adapter1);

        gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // setText fires the TextWatcher, but the text is non-empty, so the view stays as
                // it is. getData then reads the word that was just set.
                search.setText(list.get(i));
                getData();
            }
        });

        search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Only an empty box restores the grid. Typing text alone never shows the list,
                // which appears only after a search returns rows.
                if (charSequence.length() <= 0) {
                    gridview.setVisibility(View.VISIBLE);
                    listview.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
    }

    /**
     * Runs once from onCreate without a token header, so appending without clearing does not
     * duplicate keywords.
     */
    private void initData() {

        OkHttpUtils
                .get()
                .url("https://api.forum-app.example/api/v1/forum/getkeywordbytreehole")
                .build()
                .execute(new StrCallback() {
                    @Override
                    public void onResponse(String response, int id) {
                        super.onResponse(response, id);
                        try {
                            JSONObject js = new JSONObject(response);
                            if (js.optInt("result_code") == 200) {
                                // getJSONArray throws when "data" is missing or not an array. The
                                // catch below only prints it, leaving the grid empty.
                                JSONArray data = js.getJSONArray("data");
                                for (int i = 0; i < data.length(); i++) {
                                    list.add(data.getString(i));
                                }
                                tuiJianMenuAdapter.notifyDataSetChanged();

                            } else {
                                ToastUtil.showShortToast(context, js.optString("message"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    private void getData() {
        // After trimming, input of only spaces counts as empty, so it shows the toast and sends no
        // request.
        String keyword = search.getText().toString().trim();
        if (TextUtils.isEmpty(keyword)) {
            ToastUtil.showShortToast(context, "请输入搜索内容");
            return;
        }
        OkHttpUtils
                .get()
                .url("https://api.forum-app.example/api/v1/forum/getnewtreehole")
                .addHeader("token", SharedPreferencesUtil.getSPString(context, SV.TOKEN))
                .addParams("keyword", keyword)
                .addParams("page", "1")
                .addParams("per_page", "10")
                .build()
                .execute(new StrCallback() {
                    @Override
                    public void onResponse(String response, int id) {
                        super.onResponse(response, id);
                        try {
                            JSONObject json = new JSONObject(response);
                            if (json.optInt("result_code") == 200) {
                                BaseListBean listBean = new Gson().fromJson(response, BaseListBean.class);
                                // Every result replaces the previous rows. An empty result
                                // leaves the list empty and keeps the current view.
                                zxList.clear();
                                if (listBean.getData() != null && listBean.getData().size() > 0) {
                                    zxList.addAll(listBean.getData());
                                    gridview.setVisibility(View.GONE);
                                    listview.setVisibility(View.VISIBLE);
                                }
                                // The keyword passed here was captured when the request was sent,
                                // so edits made while waiting do not change it.
                                adapter1.setSouSuo(keyword);
                                adapter1.notifyDataSetChanged();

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
