/*
 * Shows two paged lists for the topic id passed in the "id" intent extra, one of questions and one
 * of experiences, each a ListView inside its own SmartRefreshLayout. Each list has its own backing
 * list, adapter and page counter. Pull-to-refresh clears the list and resets its page to 1, and
 * load-more increments the page. Both gestures then call the same fetch method, which appends any
 * non-empty result page and notifies the adapter. The two pages are fixed views in a ViewPager
 * under a two-tab indicator. Follow and unfollow taps reported by the question adapter call
 * guanzhu or quguan with the reported id.
 */
package com.obvalia.haowen.app.ui.home;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.viewpager.widget.ViewPager;

import com.google.gson.Gson;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.obvalia.haowen.app.R;
import com.obvalia.haowen.app.base.BaseActivity;
import com.obvalia.haowen.app.base.SV;
import com.obvalia.haowen.app.base.ViewPagerViewAdapter;
import com.obvalia.haowen.app.entitys.DataBean;
import com.obvalia.haowen.app.entitys.HuaTiListBean;
import com.obvalia.haowen.app.utils.ProgressDialogs;
import com.obvalia.haowen.app.utils.SharedPreferencesUtil;
import com.obvalia.haowen.app.utils.StrCallback;
import com.obvalia.haowen.app.utils.ToastUtil;
import com.obvalia.haowen.app.views.ColorFlipPagerTitleView;
import com.zhy.http.okhttp.OkHttpUtils;

import java.util.ArrayList;
import java.util.List;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.ViewPagerHelper;
import net.lucode.hackware.magicindicator.buildins.UIUtil;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator;

import org.json.JSONException;
import org.json.JSONObject;

public class TJListActivity extends BaseActivity {

    /**
     * slidingLayout wraps the question list on page 0 and slidingLayout2 the experience list on
     * page 1. Each fetch method ends the refresh and load-more state of its own layout only.
     */
    private SmartRefreshLayout slidingLayout, slidingLayout2;
    private MagicIndicator tablayout;
    private ViewPager viewpager;
    private LinearLayout rootview;
    /**
     * The topic id from the intent, sent as topic_id on both list requests.
     */
    private String id;
    private List<DataBean> wdList = new ArrayList<>();
    private List<DataBean> jyList = new ArrayList<>();
    /**
     * page1 counts question pages and page2 experience pages. Each starts at 1 and is reset to 1
     * on refresh.
     */
    private int page1 = 1, page2 = 1;
    private HuaTiListAdapter adapter1, adapter2;
    private TJListActivity context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tj_list);
        context = this;
        id = getIntent().getStringExtra("id");
        initView();
        // Both lists are requested at once. Responses may return in either order, and each one
        // fills only its own list.
        getWDList();
        getJYList();
    }

    private void initView() {
        findViewById(R.id.back).setOnClickListener(v -> {
            finish();
        });
        findViewById(R.id.add).setVisibility(View.GONE);
        findViewById(R.id.search).setOnClickListener(v -> {
            startActivity(new Intent(context,SearchActivity.class));
        });
        tablayout = findViewById(R.id.tablayout);
        viewpager = findViewById(R.id.viewpager);
        rootview = findViewById(R.id.rootview);
        // The tab order must match the order views are added to xViews: index 0 is the question
        // list and index 1 the experience list.
        final List<String> mDataList = new ArrayList<>();
        mDataList.add("问答");
        mDataList.add("经验");
        ArrayList<View> xViews = new ArrayList<>();
        // Both pages inflate the same include_listview layout with no parent, so each page gets
        // its own SmartRefreshLayout and ListView, found by the same ids within its own view.
        View view = LayoutInflater.from(context).inflate(R.layout.include_listview, null);
        slidingLayout = view.findViewById(R.id.slidingLayout);
        ListView listview = view.findViewById(R.id.listview);
        slidingLayout.setEnableLoadMore(true);
        slidingLayout.setEnableRefresh(true);
        // adapter1 is given wdList. The refresh and fetch code below changes wdList and then calls
        // notifyDataSetChanged on adapter1, which is how rows appear or disappear.
        adapter1 = new HuaTiListAdapter(context, wdList, 2);
        listview.setAdapter(adapter1);
        View view2 = LayoutInflater.from(context).inflate(R.layout.include_listview, null);
        slidingLayout2 = view2.findViewById(R.id.slidingLayout);
        ListView listview2 = view2.findViewById(R.id.listview);
        slidingLayout2.setEnableLoadMore(true);
        slidingLayout2.setEnableRefresh(true);
        adapter2 = new HuaTiListAdapter(context, jyList, 1);
        listview2.setAdapter(adapter2);
        xViews.add(view);
        xViews.add(view2);
        ViewPagerViewAdapter viewpagerAdatper = new ViewPagerViewAdapter(xViews);
        viewpager.setAdapter(viewpagerAdatper);
        // With a limit of 2, both pages stay attached while the user switches tabs.
        viewpager.setOffscreenPageLimit(xViews.size());

        tablayout.setBackgroundColor(Color.WHITE);
        CommonNavigator commonNavigator = new CommonNavigator(context);
        // Adjust mode spreads the two tabs evenly across the strip's width instead of making them
        // scroll.
        commonNavigator.setAdjustMode(true);
        commonNavigator.setScrollPivotX(0.65f);

        commonNavigator.setAdapter(new CommonNavigatorAdapter() {
            @Override
            public int getCount() {
                return mDataList.size();
            }

            @Override
            public IPagerTitleView getTitleView(Context context, final int index) {
                ColorFlipPagerTitleView simplePagerTitleView = new ColorFlipPagerTitleView(context);
                simplePagerTitleView.setText(mDataList.get(index));
                simplePagerTitleView.setNormalColor(Color.parseColor("#666666"));
                simplePagerTitleView.setSelectedColor(Color.parseColor("#000000"));
                simplePagerTitleView.setTextSize(17f);
                simplePagerTitleView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        viewpager.setCurrentItem(index);
                    }
                });
                return simplePagerTitleView;
            }

            @Override
            public IPagerIndicator getIndicator(Context context) {
                LinePagerIndicator indicator = new LinePagerIndicator(context);
                // MODE_EXACTLY draws the underline at exactly the set width of 15dp whatever the
                // title's width, 4dp tall with 2dp rounded corners.
                indicator.setMode(LinePagerIndicator.MODE_EXACTLY);
                indicator.setLineHeight(UIUtil.dip2px(context, 4));
                indicator.setLineWidth(UIUtil.dip2px(context, 15));
                indicator.setRoundRadius(UIUtil.dip2px(context, 2));
                indicator.setStartInterpolator(new AccelerateInterpolator());
                indicator.setEndInterpolator(new DecelerateInterpolator(2.0f));
                indicator.setColors(Color.parseColor("#0073EE"));
                return indicator;
            }
        });
        tablayout.setNavigator(commonNavigator);
        ViewPagerHelper.bind(tablayout, viewpager);
        // Listeners are attached last because initLitener dereferences slidingLayout,
        // slidingLayout2 and adapter1, which are only assigned above.
        initLitener();
    }

    private void initLitener() {
        slidingLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // The list is emptied, and the adapter told so, before the request is sent. Rows
                // come back only when the response arrives and the adapter is notified.
                wdList.clear();
                adapter1.notifyDataSetChanged();
                // getWDList reads page1 when it builds the request, so the reset must come before
                // the call for it to ask for page 1.
                page1 = 1;
                getWDList();
            }
        });
        slidingLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                // Incrementing before the call makes the request ask for the next page. After the
                // first load page1 is 1, so the first load-more requests page 2 with 10 items per
                // page.
                page1++;
                getWDList();
            }
        });
        slidingLayout2.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // Mirrors the question refresh: clear jyList, notify adapter2, reset page2, then
                // fetch page 1 again.
                jyList.clear();
                adapter2.notifyDataSetChanged();
                page2 = 1;
                getJYList();
            }
        });
        slidingLayout2.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                page2++;
                getJYList();
            }
        });
        // Only the question adapter gets a follow listener. When isguan is true guanzhu is called,
        // otherwise quguan, each with the id the adapter reports.
        adapter1.setOnGuanZhuLitener(new HuaTiListAdapter.OnGuanZhuLitener() {
            @Override
            public void onGuanZhu(boolean isguan, String id) {
                if (isguan) {
                    guanzhu(id);
                } else {
                    quguan(id);
                }
            }
        });
    }

    private void getWDList() {
        // page1 is read as the request is built, so its value at call time decides the page asked
        // for. topic_id is the intent id, and per_page is fixed at 10.
        OkHttpUtils.get().url("https://api.qa-service.example/api/v1/home/questionsbyuser").addHeader("token", SharedPreferencesUtil.getSPString(context, SV.TOKEN)).addParams("page", "" + page1)
                .addParams("per_page", "10").addParams("topic_id", id).build().execute(new StrCallback() {
            @Override
            public void onResponse(String response, int id) {
                super.onResponse(response, id);
                // Both finish calls run on every response, whichever gesture started the request,
                // so the spinner stops before parsing. A body that fails to parse still ends the
                // spinner.
                slidingLayout.finishRefresh();
                slidingLayout.finishLoadMore();
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.optInt("result_code") == 200) {
                        HuaTiListBean bean = new Gson().fromJson(response, HuaTiListBean.class);
                        if (bean.getData() != null) {
                            // An empty page appends nothing and the list stays as it was, while
                            // page1 stays advanced. For example, if the load with page1 at 4
                            // returns no rows, the next load-more asks for page 5.
                            if (bean.getData().size() >= 1) {
                                // Rows are only ever appended here, because clearing happens only
                                // in the refresh listener. A refresh followed by its response
                                // therefore leaves page 1 alone in the list.
                                wdList.addAll(bean.getData());
                                adapter1.notifyDataSetChanged();
                            }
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

    private void getJYList() {
        // Works like getWDList, but uses page2, slidingLayout2, jyList and adapter2.
        OkHttpUtils.get().url("https://api.qa-service.example/api/v1/forum/gethotexperience").addHeader("token", SharedPreferencesUtil.getSPString(context, SV.TOKEN)).
                addParams("page", "" + page2).addParams("per_page", "10").addParams("topic_id", id).build().execute(new StrCallback() {
            @Override
            public void onResponse(String response, int id) {
                super.onResponse(response, id);
                slidingLayout2.finishRefresh();
                slidingLayout2.finishLoadMore();
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.optInt("result_code") == 200) {
                        HuaTiListBean bean = new Gson().fromJson(response, HuaTiListBean.class);
                        if (bean.getData() != null) {
                            if (bean.getData().size() >= 1) {
                                jyList.addAll(bean.getData());
                                adapter2.notifyDataSetChanged();
                            }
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


    private void guanzhu(String id) {
        ProgressDialogs.showProgressDialog(context);
        // The id is appended to the request path as given.
        OkHttpUtils.get().url("https://api.qa-service.example/api/v1/user/doattention/" + id).addHeader("token", SharedPreferencesUtil.getSPString(context, SV.TOKEN)).build().execute(new StrCallback() {
            @Override
            public void onResponse(String response, int id) {
                super.onResponse(response, id);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // Only a result code other than 200 is acted on, by showing the server's
                    // message as a toast. A success changes nothing on this screen.
                    if (jsonObject.optInt("result_code") != 200) {
                        ToastUtil.showShortToast(context, jsonObject.optString("message"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void quguan(String id) {
        ProgressDialogs.showProgressDialog(context);
        // Works like guanzhu, but sends the unfollow request for the same id.
        OkHttpUtils.get().url("https://api.qa-service.example/api/v1/user/closeattention/" + id).addHeader("token", SharedPreferencesUtil.getSPString(context, SV.TOKEN)).build().execute(new StrCallback() {
            @Override
            public void onResponse(String response, int id) {
                super.onResponse(response, id);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.optInt("result_code") != 200) {
                        ToastUtil.showShortToast(context, jsonObject.optString("message"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
