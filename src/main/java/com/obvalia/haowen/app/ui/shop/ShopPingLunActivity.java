/*
 * Shows the comments on one item under a header with its name and a one-to-five star score, ten
 * comments per page, and lets a logged-in user praise or unpraise a comment. The intent extras id,
 * score, name and laiyuan are read once in onCreate; laiyuan "jiajiao" switches every request to
 * the familyteach endpoints, and anything else uses the goods endpoints. Refresh clears plList and
 * refetches page 1, and load-more appends the next page. Every successful praise change clears the
 * list and reloads from page 1 so the shown state is current.
 */
package com.obvalia.haowen.app.ui.shop;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ImageView;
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
import com.obvalia.haowen.app.ui.jingyan.PingLunAdapter;
import com.obvalia.haowen.app.ui.login.LoginActivity;
import com.obvalia.haowen.app.utils.ProgressDialogs;
import com.obvalia.haowen.app.utils.SharedPreferencesUtil;
import com.obvalia.haowen.app.utils.StrCallback;
import com.obvalia.haowen.app.utils.ToastUtil;
import com.zhy.http.okhttp.OkHttpUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ShopPingLunActivity extends BaseActivity {
    /**
     * This activity itself, kept so anonymous listeners and callbacks can pass it where a Context
     * is needed.
     */
    private ShopPingLunActivity context;
    private String id;
    /**
     * Score extra as a string, read without a null check, so the extra must be present; only "1"
     * to "5" change the stars.
     */
    private String score;
    private String names;
    /**
     * Source tag choosing between the familyteach and goods endpoints; equals is called on it
     * directly, so the extra must be present.
     */
    private String laiyuan;
    private ImageView back;
    private TextView titler;
    private TextView name;
    private ImageView img1;
    private ImageView img2;
    private ImageView img3;
    private ImageView img4;
    private ImageView img5;

    private ListView listview;
    private SmartRefreshLayout slidingLayout;

    /**
     * Shared with adapter; filled page by page and cleared only together with resetting page to 1.
     */
    private List<DataBean> plList = new ArrayList<>();
    /**
     * Next comment page to request; reset to 1 on refresh and after praise changes, and raised by
     * one before each load-more.
     */
    private int page = 1;
    private PingLunAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shop_pinglun);
        context = this;
        // This id goes into every list URL path; the praise URLs use each comment's own id
        // instead.
        id = getIntent().getStringExtra("id");
        score = getIntent().getStringExtra("score");
        names = getIntent().getStringExtra("name");
        laiyuan = getIntent().getStringExtra("laiyuan");
        // initView must run first, because initData appends into plList and notifies the adapter
        // that initView creates.
        initView();
        initData();
    }

    private void initView() {
        findViewById(R.id.back).setOnClickListener(v -> finish());
        titler = findViewById(R.id.titler);
        name = findViewById(R.id.name);
        img1 = findViewById(R.id.img1);
        img2 = findViewById(R.id.img2);
        img3 = findViewById(R.id.img3);
        img4 = findViewById(R.id.img4);
        img5 = findViewById(R.id.img5);
        listview = findViewById(R.id.listview);

        slidingLayout = findViewById(R.id.slidingLayout);
        slidingLayout.setEnableLoadMore(true);
        slidingLayout.setEnableRefresh(true);
        // The adapter gets plList itself, so in-place clear and addAll followed by
        // notifyDataSetChanged keep it current.
        adapter = new PingLunAdapter(context, plList);
        listview.setAdapter(adapter);
        slidingLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(final RefreshLayout refreshlayout) {
                // Cleared before the fetch so page 1 is not appended after the old rows.
                plList.clear();
                adapter.notifyDataSetChanged();
                page = 1;
                initData();
            }
        });
        slidingLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(final RefreshLayout refreshlayout) {
                // Raised before the request, so after pages 1 and 2 the next call asks for page 3,
                // comments 21 to 30 at ten per page.
                page++;
                initData();
            }
        });

        name.setText(names);
        // A score string "n" from "1" to "5" sets img1 to img n to ic_shoucang2 and the rest to
        // ic_shoucang1. For "3", img1 to img3 get ic_shoucang2 and img4 and img5 get ic_shoucang1.
        // Any other string, such as "0" or "4.5", leaves all five on ic_shoucang1.
        if (score.equals("1")) {
            img1.setImageResource(R.mipmap.ic_shoucang2);
            img2.setImageResource(R.mipmap.ic_shoucang1);
            img3.setImageResource(R.mipmap.ic_shoucang1);
            img4.setImageResource(R.mipmap.ic_shoucang1);
            img5.setImageResource(R.mipmap.ic_shoucang1);
        } else if (score.equals("2")) {
            img1.setImageResource(R.mipmap.ic_shoucang2);
            img2.setImageResource(R.mipmap.ic_shoucang2);
            img3.setImageResource(R.mipmap.ic_shoucang1);
            img4.setImageResource(R.mipmap.ic_shoucang1);
            img5.setImageResource(R.mipmap.ic_shoucang1);
        } else if (score.equals("3")) {
            img1.setImageResource(R.mipmap.ic_shoucang2);
            img2.setImageResource(R.mipmap.ic_shoucang2);
            img3.setImageResource(R.mipmap.ic_shoucang2);
            img4.setImageResource(R.mipmap.ic_shoucang1);
            img5.setImageResource(R.mipmap.ic_shoucang1);
        } else if (score.equals("4")) {
            img1.setImageResource(R.mipmap.ic_shoucang2);
            img2.setImageResource(R.mipmap.ic_shoucang2);
            img3.setImageResource(R.mipmap.ic_shoucang2);
            img4.setImageResource(R.mipmap.ic_shoucang2);
            img5.setImageResource(R.mipmap.ic_shoucang1);
        } else if (score.equals("5")) {
            img1.setImageResource(R.mipmap.ic_shoucang2);
            img2.setImageResource(R.mipmap.ic_shoucang2);
            img3.setImageResource(R.mipmap.ic_shoucang2);
            img4.setImageResource(R.mipmap.ic_shoucang2);
            img5.setImageResource(R.mipmap.ic_shoucang2);
        } else {
            img1.setImageResource(R.mipmap.ic_shoucang1);
            img2.setImageResource(R.mipmap.ic_shoucang1);
            img3.setImageResource(R.mipmap.ic_shoucang1);
            img4.setImageResource(R.mipmap.ic_shoucang1);
            img5.setImageResource(R.mipmap.ic_shoucang1);
        }

        adapter.setOnDianZanClickLitener(new PingLunAdapter.OnDianZanClickLitener() {
            @Override
            public void onDianZanClick(boolean praised, int position) {
                // An empty stored token counts as logged out and opens login without sending a
                // request.
                if (TextUtils.isEmpty(SharedPreferencesUtil.getSPString(context, SV.TOKEN))) {
                    startActivity(new Intent(context, LoginActivity.class));
                } else {
                    // praised true calls the praiseclose endpoint through DELETE; false calls praiseok
                    // through POST. position indexes plList, the same list the adapter shows.
                    if (laiyuan.equals("jiajiao")) {
                        if (praised) {
                            setPLDZ2("https://api.shop-service.example/api/v1/comment/praiseclosebyfamilyteach/" + plList.get(position).id);
                        } else {
                            setPLDZ("https://api.shop-service.example/api/v1/comment/praiseokbyfamilyteach/" + plList.get(position).id);
                        }
                    } else {
                        if (praised) {
                            setPLDZ2("https://api.shop-service.example/api/v1/comment/praiseclosebygoods/" + plList.get(position).id);
                        } else {
                            setPLDZ("https://api.shop-service.example/api/v1/comment/praiseokbygoods/" + plList.get(position).id);
                        }
                    }
                }
            }

        });


    }

    /**
     * Fetches one page of comments for the current page value and appends it; the progress dialog
     * is shown on each call, including refresh and load-more.
     */
    private void initData() {
        ProgressDialogs.showProgressDialog(context);
        String url = "https://api.shop-service.example/api/v1/comment/getbygoods/" + id;
        // Only the exact value "jiajiao" selects the familyteach list; any other laiyuan falls to
        // the goods list.
        if (laiyuan.equals("jiajiao")) {
            url = "https://api.shop-service.example/api/v1/comment/getbyfamilyteach/" + id;
        } else {
            url = "https://api.shop-service.example/api/v1/comment/getbygoods/" + id;
        }
        // No login check is made before listing; the stored token is sent as it is.
        OkHttpUtils.get().url(url)
                .addHeader("token", SharedPreferencesUtil.getSPString(context, SV.TOKEN))
                .addParams("page", page + "")
                .addParams("per_page", "10")
                .build()
                .execute(new StrCallback(slidingLayout) {

                    @Override
                    public void onResponse(String response, int id) {
                        super.onResponse(response, id);
                        // Both are finished because this callback serves the first load, refresh
                        // and load-more alike.
                        slidingLayout.finishRefresh();
                        slidingLayout.finishLoadMore();
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            // A missing result_code reads as 0 and, like any code other than 200,
                            // shows the server message without touching the list.
                            switch (jsonObject.optInt("result_code")) {
                                case 200:
                                    BaseListBean bean = new Gson().fromJson(response, BaseListBean.class);
                                    // An empty or absent data array leaves plList unchanged.
                                    if (bean.getData() != null && bean.getData().size() >= 1) {
                                        plList.addAll(bean.getData());
                                        adapter.notifyDataSetChanged();
                                    }
                                    break;
                                default: {
                                    ToastUtil.showShortToast(context, jsonObject.optString("message"));
                                    break;
                                }
                            }
                        } catch (JSONException jsonException) {
                            // Replies that are not JSON are only logged.
                            jsonException.printStackTrace();
                        }
                    }
                });
    }

    /**
     * Sends the praise request by POST; on success it clears the list and reloads page 1, so the
     * praised comment shows its new state after the reload.
     */
    private void setPLDZ(String url) {
        ProgressDialogs.showProgressDialog(context);
        OkHttpUtils.post().url(url)
                .addHeader("token", SharedPreferencesUtil.getSPString(context, SV.TOKEN))
                .build()
                .execute(new StrCallback() {

                    @Override
                    public void onResponse(String response, int id) {
                        super.onResponse(response, id);
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            switch (jsonObject.optInt("result_code")) {
                                case 200:
                                    // The list is emptied before initData so the reload does not
                                    // append page 1 to the old rows.
                                    plList.clear();
                                    adapter.notifyDataSetChanged();
                                    page = 1;
                                    initData();
                                    break;
                                default: {
                                    ToastUtil.showShortToast(context, jsonObject.optString("message"));
                                    break;
                                }
                            }
                        } catch (JSONException jsonException) {
                            jsonException.printStackTrace();
                        }
                    }
                });
    }

    /**
     * Same flow as setPLDZ but sends DELETE, used to withdraw a praise.
     */
    private void setPLDZ2(String url) {
        ProgressDialogs.showProgressDialog(context);
        OkHttpUtils.delete().url(url)
                .addHeader("token", SharedPreferencesUtil.getSPString(context, SV.TOKEN))
                .build()
                .execute(new StrCallback() {

                    @Override
                    public void onResponse(String response, int id) {
                        super.onResponse(response, id);
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            switch (jsonObject.optInt("result_code")) {
                                case 200:
                                    // Clearing and resetting page here match setPLDZ, so either
                                    // praise direction ends with a fresh page 1.
                                    plList.clear();
                                    adapter.notifyDataSetChanged();
                                    page = 1;
                                    initData();
                                    break;
                                default: {
                                    ToastUtil.showShortToast(context, jsonObject.optString("message"));
                                    break;
                                }
                            }
                        } catch (JSONException jsonException) {
                            jsonException.printStackTrace();
                        }
                    }
                });
    }
}
