/*
 * Shows a paged list of questions for one topic and lets the user follow or unfollow the user
 * behind a row. onCreate reads the intent extras, wires the views in initView, then loads page 1
 * through getJYList. That method appends each successful page to wdList, the list the adapter also
 * holds. Pull-to-refresh clears wdList and resets page1 before reloading, and load-more bumps
 * page1 before fetching the next page. A follow toggle calls guanzhu, which on success rebuilds
 * the list from page 1, so the shown follow state always comes back from the server.
 */
package com.obvalia.haowen.app.ui.home;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.obvalia.haowen.app.R;
import com.obvalia.haowen.app.base.BaseActivity;
import com.obvalia.haowen.app.base.SV;
import com.obvalia.haowen.app.entitys.DataBean;
import com.obvalia.haowen.app.entitys.HuaTiListBean;
import com.obvalia.haowen.app.utils.ProgressDialogs;
import com.obvalia.haowen.app.utils.SharedPreferencesUtil;
import com.obvalia.haowen.app.utils.StrCallback;
import com.obvalia.haowen.app.utils.ToastUtil;
import com.zhy.http.okhttp.OkHttpUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class HTClassListActivity extends BaseActivity {

    private HTClassListActivity context;
    private HuaTiListAdapter adapter1;
    private List<DataBean> wdList = new ArrayList<>();
    private TextView search;
    private ImageView back;
    private LinearLayout rootview;
    private SmartRefreshLayout slidingLayout;
    /**
     * 1-based page number sent as "page". Refresh and a successful follow reset it to 1, and each
     * load-more adds one, so after two load-mores from a fresh start the request asks for page 3
     * with per_page 10.
     */
    private int page1 = 1;
    /**
     * Topic id from the "id" intent extra, sent as topic_id on every list request.
     */
    private String id;
    private String name;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_huati_class_list);
        context = this;
        id = getIntent().getStringExtra("id");
        name = getIntent().getStringExtra("name");
        initView();
        // Runs after initView because its callback uses slidingLayout and adapter1, which initView
        // assigns.
        getJYList();
    }

    private void initView() {
        findViewById(R.id.back).setOnClickListener(v -> finish());
        findViewById(R.id.search).setOnClickListener(v -> {
            startActivity(new Intent(context, SearchActivity.class));
        });
        rootview = findViewById(R.id.rootview);
        slidingLayout = findViewById(R.id.slidingLayout);
        slidingLayout.setEnableLoadMore(true);
        slidingLayout.setEnableRefresh(true);
        ListView listView1 = findViewById(R.id.listview);
        // The adapter holds this same wdList instance, so rows reach the screen by appending to
        // wdList and calling notifyDataSetChanged.
        adapter1 = new HuaTiListAdapter(context, wdList, 2);
        listView1.setAdapter(adapter1);
        // The adapter passes a flag and a user id. True picks the doattention path and false the
        // closeattention path, with the id appended, e.g. true and "42" requests
        // .../doattention/42.
        adapter1.setOnGuanZhuLitener((isguan, userid) -> guanzhu((isguan ? "https://api.app.example/api/v1/user/doattention/"
                : "https://api.app.example/api/v1/user/closeattention/") + userid));
        slidingLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // The list is cleared and page1 reset before reloading; otherwise page 1 would be
                // appended after the rows already shown.
                wdList.clear();
                adapter1.notifyDataSetChanged();
                page1 = 1;
                getJYList();
            }
        });

        slidingLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                // The counter moves before the request is sent, and nothing in the callback moves
                // it back when a page comes back empty or with an error code.
                page1++;
                getJYList();
            }
        });

    }

    private void getJYList() {
        OkHttpUtils.get().
                url("https://api.app-backend.example/api/v1/home/questionsbyuser").
                addHeader("token", SharedPreferencesUtil.getSPString(context, SV.TOKEN)).
                addParams("page", page1 + "").
                addParams("per_page", "10").
                addParams("topic_id", id).
                build().execute(new StrCallback() {
            @Override
            public void onResponse(String response, int id) {
                super.onResponse(response, id);
                // Both spinners are stopped on every response, whichever gesture started the
                // request, before the body is checked. An error code or a parse failure therefore
                // still ends the refresh or load-more animation.
                slidingLayout.finishRefresh();
                slidingLayout.finishLoadMore();
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // optInt yields 0 when result_code is absent, so such a body takes the toast
                    // branch, not the success branch.
                    if (jsonObject.optInt("result_code") == 200) {
                        HuaTiListBean huaTiListBean = new Gson().fromJson(response, HuaTiListBean.class);
                        // A null or empty data array appends nothing and leaves the current rows
                        // unchanged.
                        if (huaTiListBean.getData() != null && huaTiListBean.getData().size() >= 1) {
                            wdList.addAll(huaTiListBean.getData());
                            adapter1.notifyDataSetChanged();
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
     * Follows or unfollows through the given URL, then reloads the list from page 1.
     */
    private void guanzhu(String url) {
        // The dialog opens before the request. The list itself only changes once the server
        // answers with code 200.
        ProgressDialogs.showProgressDialog(context);
        OkHttpUtils.get().url(url)
                .addHeader("token", SharedPreferencesUtil.getSPString(context, SV.TOKEN))
                .build().execute(new StrCallback() {
            @Override
            public void onResponse(String response, int id) {
                super.onResponse(response, id);
                try {
                    JSONObject json = new JSONObject(response);
                    // On success the list is rebuilt from page 1 rather than one row being
                    // patched, so follow states come from the reloaded data.
                    if (json.optInt("result_code") == 200) {
                        wdList.clear();
                        adapter1.notifyDataSetChanged();
                        page1 = 1;
                        getJYList();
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
