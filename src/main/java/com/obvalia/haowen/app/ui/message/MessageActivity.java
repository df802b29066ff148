/*
 * Shows one category of messages, chosen by the launching intent, in a pull-to-refresh list,
 * fetching pages of ten from one of three server endpoints. onCreate reads the category, builds
 * the views and sends the first request. The refresh and load-more listeners reset or advance the
 * shared page1 counter and call the same fetch method again. Each fetch callback stops both
 * indicators, parses the JSON reply and appends the page to list, the same instance handed to the
 * adapter, so notifyDataSetChanged is enough to redraw.
 */
package com.obvalia.haowen.app.ui.message;

import android.os.Bundle;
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
import com.obvalia.haowen.app.entitys.MessageBean;
import com.obvalia.haowen.app.utils.SharedPreferencesUtil;
import com.obvalia.haowen.app.utils.StrCallback;
import com.obvalia.haowen.app.utils.ToastUtil;
import com.zhy.http.okhttp.OkHttpUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MessageActivity extends BaseActivity {

    private LinearLayout rootLayout;

    private MessageActivity context;

    private TextView titler;
    private ListView listview;
    private MessageListAdapter adapter1;
    private SmartRefreshLayout slidingLayout;
    /**
     * Collects every page fetched since the last refresh: refresh clears it and each successful
     * response appends to it.
     */
    private List<MessageBean.DataBean> list = new ArrayList<>();
    /**
     * One-based page number sent with each request; refresh resets it to 1 and each load-more
     * increments it first, so after two load-mores it is 3 and goes out as "3" with per_page "10".
     */
    private int page1 = 1;
    /**
     * Category read in onCreate, 0 when the intent has no "id" extra; any value other than 0, 1 or
     * 2 sets no title and fetches nothing, here or on refresh and load-more.
     */
    private int id = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tiezi_list);
        context = this;
        // id selects the message category: 0 system, 1 bar, 2 consult
        id = getIntent().getIntExtra("id", 0);
        // initView must run before any fetch because the response callbacks use slidingLayout and
        // adapter1, and after id is read so the adapter receives the category.
        initView();
        if (id == 0) {
            titler.setText("系统通知");
            getData();
        } else if (id == 1) {
            titler.setText("消息提醒");
            getData2();
        } else if (id == 2) {
            titler.setText("消息提醒");
            getData3();
        }
    }

    private void initView() {
        titler = findViewById(R.id.titler);
        findViewById(R.id.back).setOnClickListener(v -> finish());

        listview = findViewById(R.id.listview);

        slidingLayout = findViewById(R.id.slidingLayout);
        slidingLayout.setEnableLoadMore(true);
        slidingLayout.setEnableRefresh(true);

        adapter1 = new MessageListAdapter(context, list, id);
        listview.setAdapter(adapter1);

        slidingLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // The list is emptied (and the adapter told) and the page reset before the request
                // goes out. The page 1 results are then appended in the callback.
                list.clear();
                adapter1.notifyDataSetChanged();
                page1 = 1;
                if (id == 0) {
                    getData();
                } else if (id == 1) {
                    getData2();
                } else if (id == 2) {
                    getData3();
                }
            }
        });
        // Load-more keeps the current rows and relies on the callback appending the next page
        // after them.
        slidingLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                // Advanced before the request so the fetch asks for the following page rather than
                // repeating the current one.
                page1++;
                if (id == 0) {
                    getData();
                } else if (id == 1) {
                    getData2();
                } else if (id == 2) {
                    getData3();
                }
            }
        });
    }

    /**
     * Fetches page1 of system messages, sending the stored token as a header; getData2 and
     * getData3 repeat the same request and callback, changing only the endpoint.
     */
    private void getData() {
        OkHttpUtils
                .get()
                .url("https://api.app-backend.example/api/v1/message/bysystem")
                .addHeader("token", SharedPreferencesUtil.getSPString(context, SV.TOKEN))
                .addParams("page", page1 + "")
                .addParams("per_page", "10")
                .build()
                .execute(new StrCallback() {
                    // Inside this callback id is the request id passed in by the callback, which
                    // hides the activity's category field.
                    @Override
                    public void onResponse(String response, int id) {
                        super.onResponse(response, id);
                        // Both indicators are finished before parsing, whichever gesture started
                        // the request, so they stop even when the body is not valid JSON and the
                        // catch below runs.
                        slidingLayout.finishRefresh();
                        slidingLayout.finishLoadMore();
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            // optInt yields 0 when result_code is absent, so such a reply takes
                            // the toast branch instead of being parsed.
                            int code = jsonObject.optInt("result_code");
                            if (code == 200) {
                                MessageBean data = new Gson().fromJson(response, MessageBean.class);
                                // A null or empty data array appends nothing, so a load-more past
                                // the last page leaves the list and page display unchanged.
                                if (data.getData() != null && data.getData().size() >= 1) {
                                    list.addAll(data.getData());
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
     * Same request and reply handling as getData, against the bar message endpoint.
     */
    private void getData2() {
        OkHttpUtils
                .get()
                .url("https://api.app-backend.example/api/v1/message/bybar")
                .addHeader("token", SharedPreferencesUtil.getSPString(context, SV.TOKEN))
                .addParams("page", page1 + "")
                .addParams("per_page", "10")
                .build()
                .execute(new StrCallback() {
                    @Override
                    public void onResponse(String response, int id) {
                        super.onResponse(response, id);
                        slidingLayout.finishRefresh();
                        slidingLayout.finishLoadMore();
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            int code = jsonObject.optInt("result_code");
                            if (code == 200) {
                                MessageBean data = new Gson().fromJson(response, MessageBean.class);
                                if (data.getData() != null && data.getData().size() >= 1) {
                                    list.addAll(data.getData());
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
     * Same request and reply handling as getData, against the consult message endpoint.
     */
    private void getData3() {
        OkHttpUtils
                .get()
                .url("https://api.app-backend.example/api/v1/message/byconsult")
                .addHeader("token", SharedPreferencesUtil.getSPString(context, SV.TOKEN))
                .addParams("page", page1 + "")
                .addParams("per_page", "10")
                .build()
                .execute(new StrCallback() {
                    @Override
                    public void onResponse(String response, int id) {
                        super.onResponse(response, id);
                        slidingLayout.finishRefresh();
                        slidingLayout.finishLoadMore();
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            int code = jsonObject.optInt("result_code");
                            if (code == 200) {
                                MessageBean data = new Gson().fromJson(response, MessageBean.class);
                                if (data.getData() != null && data.getData().size() >= 1) {
                                    list.addAll(data.getData());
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

}
