/*
 * Lists the posts of one topic, whose id and name arrive as intent extras, with pull-to-refresh
 * and load-more paging. onCreate reads the extras, builds the list through initView and loads page
 * 1. Refresh clears the list and resets page1, load-more increments it, and getData appends each
 * returned page. Tapping a row opens TieZiContentActivity for that post only when laiyuan is
 * "jingyan".
 */
package com.obvalia.haowen.app.ui.jingyan;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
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
import com.obvalia.haowen.app.entitys.BaseListBean;
import com.obvalia.haowen.app.entitys.DataBean;
import com.obvalia.haowen.app.utils.SharedPreferencesUtil;
import com.obvalia.haowen.app.utils.StrCallback;
import com.obvalia.haowen.app.utils.ToastUtil;
import com.zhy.http.okhttp.OkHttpUtils;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class TieZiListActivity extends BaseActivity {

    private TieZiListActivity context;
    private TextView titler;
    private TieZiListAdapter adapter1;
    private ListView listview;
    private String laiyuan = "jingyan";
    private ArrayList<DataBean> list = new ArrayList<>();
    private SmartRefreshLayout slidingLayout;
    private int page1 = 1;//话题列表page
    /**
     * Topic id from the intent, sent as topic_id on every page request.
     */
    private String id;
    private String name;
    private LinearLayout ll;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tiezi_list);
        context = this;
        // A missing "laiyuan" extra keeps the default "jingyan".
        if (getIntent().getStringExtra("laiyuan") != null) laiyuan = getIntent().getStringExtra("laiyuan");
        id = getIntent().getStringExtra("id");
        name = getIntent().getStringExtra("name");
        initView();
        getData();
    }

    private void initView() {
        titler = findViewById(R.id.titler);
        findViewById(R.id.back).setOnClickListener(view -> finish());
        // The title shows the topic name passed in the intent.
        titler.setText(name);
        slidingLayout = findViewById(R.id.slidingLayout);
        listview = findViewById(R.id.listview);
        slidingLayout.setEnableLoadMore(true);
        slidingLayout.setEnableRefresh(true);
        adapter1 = new TieZiListAdapter(context, list, 2, 0);
        listview.setAdapter(adapter1);
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Rows open only when laiyuan is "jingyan"; with any other tag a tap does nothing.
                // The tapped post's id is passed as an extra, along with laiyuan set to the int 0.
                if (laiyuan.equals("jingyan")) {
                    context.startActivity(new Intent(context, TieZiContentActivity.class)
                            .putExtra("id", list.get(i).id)
                            .putExtra("laiyuan", 0));
                }
            }
        });
        slidingLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // Clearing first drops the stale rows at once and keeps the reloaded first page
                // from being appended after them.
                list.clear();
                adapter1.notifyDataSetChanged();
                //重置请求页码为1
                page1 = 1;
                getData();
            }
        });

        slidingLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                // For example, after a refresh page1 is 1, so the next pull-up requests page 2
                // with per_page 10 and appends whatever comes back.
                page1++;
                getData();
            }
        });
    }


    private void getData() {
        // Requests one page of this topic's posts, sending the saved token as a header.
        OkHttpUtils.get()
                .url("https://api.forum-server.example/api/v1/forum/getexperiencebytopic")
                .addHeader("token", SharedPreferencesUtil.getSPString(context, SV.TOKEN))
                .addParams("topic_id", id)
                .addParams("page", page1 + "")
                .addParams("per_page", "10")
                .build().execute(new StrCallback() {
            @Override
            public void onResponse(String response, int id) {
                super.onResponse(response, id);
                // Both indicators are finished on every response because the callback cannot tell
                // whether a refresh or a load-more started it.
                slidingLayout.finishRefresh();
                slidingLayout.finishLoadMore();
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // Success requires result_code 200, and only a non-empty data list is
                    // appended. Other codes show the server message as a toast, and a non-JSON
                    // body is only logged.
                    if (jsonObject.optInt("result_code") == 200) {
                        BaseListBean listBean = new Gson().fromJson(response, BaseListBean.class);
                        if (listBean.getData() != null && listBean.getData().size() >= 1) {
                            list.addAll(listBean.getData());
                            adapter1.notifyDataSetChanged();
                        }
                    } else ToastUtil.showShortToast(context, jsonObject.optString("message"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
