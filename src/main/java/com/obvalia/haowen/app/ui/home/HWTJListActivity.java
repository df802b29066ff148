/*
 * Shows a paged list of posts for one topic label, which arrives in the launching intent as "name"
 * and also becomes the screen title. onCreate reads the label, wires the views through initView
 * and then calls getData for the first page. The refresh and load-more listeners change page and
 * call getData again. Each successful reply is appended to list, the same ArrayList that
 * HWTJListAdapter reads, so notifyDataSetChanged is enough to redraw it. Tapping a row opens
 * HWTJContentActivity for that row's id.
 */
package com.obvalia.haowen.app.ui.home;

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

public class HWTJListActivity extends BaseActivity {
    /**
     * Holds this activity so the anonymous listeners and callbacks can pass it where a Context or
     * activity is needed.
     */
    private HWTJListActivity context;
    private TextView titler;
    private String name;
    private ListView listview;
    /**
     * One-based page number sent with each request; refresh resets it to 1 and load-more raises it
     * by one.
     */
    private int page = 1;
    private SmartRefreshLayout slidingLayout;
    /**
     * Shared by reference with adapter1, so rows added or cleared here are what the list view
     * shows after a notify.
     */
    private ArrayList<DataBean> list = new ArrayList<DataBean>();
    private HWTJListAdapter adapter1;
    private LinearLayout ll;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tiezi_list);
        context = this;
        Intent intent = getIntent();
        // The label is read before initView and getData because initView shows it as the title and
        // getData sends it as topic_label.
        name = intent.getStringExtra("name");
        initView();
        getData();
    }

    private void initView() {
        titler = findViewById(R.id.titler);
        findViewById(R.id.back).setOnClickListener(v -> {
            finish();
        });
        titler.setText(name);
        listview = findViewById(R.id.listview);
        slidingLayout = findViewById(R.id.slidingLayout);
        slidingLayout.setEnableLoadMore(true);
        slidingLayout.setEnableRefresh(true);
        // No follow listener is registered on this adapter, so in this screen its follow button
        // only flips its own label.
        adapter1 = new HWTJListAdapter(context, list);
        listview.setAdapter(adapter1);
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes list directly, and list holds rows in the order the pages
                // arrived.
                startActivity(new Intent(context, HWTJContentActivity.class).putExtra("id", list.get(position).id).putExtra("laiyuan", 3));

            }
        });
        slidingLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                // Rows are cleared and redrawn before the request so stale rows disappear at once,
                // and page goes back to 1 so the reply fills an empty list.
                list.clear();
                adapter1.notifyDataSetChanged();
                page = 1;
                getData();
            }
        });
        slidingLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshlayout) {
                // The page advances before the request, so after pages 1 and 2 have loaded, the
                // next load-more asks for page 3.
                page++;
                getData();
            }
        });
    }

    /**
     * The first call asks for page 1, as refresh does; load-more moves it on from there.
     */
    private void getData() {
        OkHttpUtils.get()
                .url("https://api.sample.example/api/v1/goodthing/getlistsbytopic")
                .addHeader("token", SharedPreferencesUtil.getSPString(context, SV.TOKEN))
                .addParams("topic_label", name)
                .addParams("page", page + "")
                .addParams("per_page", 10 + "")
                .build()
                .execute(new StrCallback() {
                    @Override
                    public void onResponse(String response, int id) {
                        super.onResponse(response, id);
                        // Both indicators are finished for every reply, whichever gesture started
                        // it, and before parsing, so error replies and parse failures still stop
                        // the spinner.
                        slidingLayout.finishRefresh();
                        slidingLayout.finishLoadMore();
                        try {
                            JSONObject object = new JSONObject(response);
                            if (object.optInt("result_code") == 200) {

                                BaseListBean baseListBean = new Gson().fromJson(response, BaseListBean.class);
                                // A null or empty data array adds nothing, and page keeps the
                                // value it was advanced to.
                                if (baseListBean.getData() != null && baseListBean.getData().size() >= 1) {
                                    list.addAll(baseListBean.getData());
                                    adapter1.notifyDataSetChanged();
                                }
                            } else {
                                // Any result_code other than 200 shows the server's message and
                                // leaves the list as it was.
                                ToastUtil.showShortToast(context, object.optString("message"));
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }
}
