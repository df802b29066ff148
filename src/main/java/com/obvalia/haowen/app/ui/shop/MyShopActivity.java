/*
 * Shows two paged lists in a ViewPager under a MagicIndicator tab strip: the user's own goods and
 * the goods they bought. Each page is a SmartRefreshLayout around a ListView backed by a
 * ShopListAdapter over its own list. Each list keeps its own page counter (page1, page2). A
 * refresh clears the list, resets the counter to 1 and fetches again. A load-more raises the
 * counter and fetches the next page, and each successful response is appended to the list. The
 * edit label toggles delete mode on the first adapter only. A delete request, on success, reloads
 * the first list from page 1.
 */
package com.obvalia.haowen.app.ui.shop;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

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
import com.obvalia.haowen.app.entitys.BaseListBean;
import com.obvalia.haowen.app.entitys.DataBean;
import com.obvalia.haowen.app.ui.login.LoginActivity;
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
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.SimplePagerTitleView;

import org.json.JSONException;
import org.json.JSONObject;

public class MyShopActivity extends BaseActivity {

    private MagicIndicator tablayout;
    private ViewPager viewpager;
    private TextView bianji;
    private SmartRefreshLayout slidingLayout;
    private ShopListAdapter adapter1;
    /**
     * Backs adapter1; only getMyShop appends to it, and only refresh and successful deletes clear
     * it.
     */
    private List<DataBean> myList = new ArrayList<>();
    /**
     * Backs adapter2; filled by getuserbuygoods and cleared on refresh of the second page.
     */
    private List<DataBean> gmList = new ArrayList<>();
    private ShopListAdapter adapter2;
    private SmartRefreshLayout slidingLayout2;
    private MyShopActivity context;
    private LinearLayout bottomll;
    private TextView xiugai, shanchu;
    /**
     * Any non-empty value opens on the first tab; a missing or empty extra opens on the second.
     */
    private String index;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_shop);
        context = this;
        index = getIntent().getStringExtra("index");
        // initView must run before the two fetches, because their callbacks use the refresh
        // layouts and adapters it creates.
        initView();
        getMyShop();
        getuserbuygoods();
    }

    private void initView() {
        findViewById(R.id.back).setOnClickListener(v -> {
            finish();
        });
        bottomll = findViewById(R.id.bottomll);
        xiugai = findViewById(R.id.xiugai);
        shanchu = findViewById(R.id.shanchu);
        bianji = findViewById(R.id.bianji);
        xiugai.setOnClickListener(v -> {
            startActivity(new Intent(context, PushShopActivity.class).putExtra("id", "id"));
        });
        shanchu.setOnClickListener(v -> {
        });
        bianji.setOnClickListener(v -> {
            // The label text itself is the edit-mode state: each tap flips the label and sets the
            // first adapter's delete mode to match, then redraws its rows.
            if (bianji.getText().equals("编辑")) {
                adapter1.setDelete(true);
                adapter1.notifyDataSetChanged();
                bianji.setText("完成");
            } else {
                adapter1.setDelete(false);
                adapter1.notifyDataSetChanged();
                bianji.setText("编辑");
            }
        });
        tablayout = findViewById(R.id.tablayout);
        viewpager = findViewById(R.id.viewpager);
        // Title order must match the order in which the pages are added below, since a title's
        // index is used as the pager position.
        final List<String> mDataList = new ArrayList<>();
        mDataList.add("我的橱窗");
        mDataList.add("购买商品");
        ArrayList<View> list = new ArrayList<>();
        View myPage = LayoutInflater.from(context).inflate(R.layout.include_listview, null);
        slidingLayout = myPage.findViewById(R.id.slidingLayout);
        ListView listview = myPage.findViewById(R.id.listview);
        slidingLayout.setEnableLoadMore(true);
        slidingLayout.setEnableRefresh(true);
        // Both pages reuse the same list layout and adapter class; the two adapters differ only in
        // their backing list and the int passed as the third argument.
        adapter1 = new ShopListAdapter(context, myList, 1);
        listview.setAdapter(adapter1);

        View boughtPage = LayoutInflater.from(context).inflate(R.layout.include_listview, null);
        slidingLayout2 = boughtPage.findViewById(R.id.slidingLayout);
        ListView listview2 = boughtPage.findViewById(R.id.listview);
        slidingLayout2.setEnableLoadMore(true);
        slidingLayout2.setEnableRefresh(true);
        adapter2 = new ShopListAdapter(context, gmList, 3);
        listview2.setAdapter(adapter2);

        list.add(myPage);
        list.add(boughtPage);
        ViewPagerViewAdapter adapter = new ViewPagerViewAdapter(list);
        viewpager.setAdapter(adapter);
        // A limit of 2 keeps both pages alive on either side, so neither list is torn down and
        // rebuilt when the user swipes.
        viewpager.setOffscreenPageLimit(list.size());
        tablayout.setBackgroundColor(Color.TRANSPARENT);

        CommonNavigator commonNavigator = new CommonNavigator(context);
        // Adjust mode divides the strip's width evenly between the two titles instead of letting
        // them scroll.
        commonNavigator.setAdjustMode(true);
        commonNavigator.setScrollPivotX(0.65f);
        commonNavigator.setAdapter(new CommonNavigatorAdapter() {
            @Override
            public int getCount() {
                return mDataList == null ? 0 : mDataList.size();
            }

            @Override
            public IPagerTitleView getTitleView(Context context, final int index) {
                SimplePagerTitleView titleView = new ColorFlipPagerTitleView(context);
                titleView.setText(mDataList.get(index));
                titleView.setNormalColor(Color.parseColor("#666666"));
                titleView.setSelectedColor(Color.parseColor("#000000"));
                titleView.setTextSize(17f);
                titleView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        viewpager.setCurrentItem(index);
                    }
                });
                return titleView;
            }

            @Override
            public IPagerIndicator getIndicator(Context context) {
                LinePagerIndicator indicator = new LinePagerIndicator(context);
                // MODE_EXACTLY draws the line at the fixed 15dp width set below, not at the
                // title's width.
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
        // Binding keeps the indicator in step with pager swipes as well as title taps.
        ViewPagerHelper.bind(tablayout, viewpager);
        viewpager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {
                // On the first page, the bottom bar follows the edit label and is shown only while
                // the label reads "取消". On the second page the bar is always hidden. The edit
                // label stays visible on both pages.
                if (i == 0) {
                    bianji.setVisibility(View.VISIBLE);
                    if (bianji.getText().equals("取消")) {
                        bottomll.setVisibility(View.VISIBLE);
                    } else {
                        bottomll.setVisibility(View.GONE);
                    }
                } else {
                    bianji.setVisibility(View.VISIBLE);
                    bottomll.setVisibility(View.GONE);
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
        // Only the first adapter gets a listener, and only its delete callback does anything: it
        // forwards the ids to delete().
        adapter1.setOnItemClickListener(new ShopListAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {

            }

            @Override
            public void onDeleteClick(String ids) {
                delete(ids);
            }

            @Override
            public void onGZClick(boolean isAdd, String id) {

            }
        });
        // Registered after initView has created both refresh layouts and adapters, which the
        // listeners use.
        initLitener();

        if (!TextUtils.isEmpty(index)) {
            viewpager.setCurrentItem(0);
        } else {
            viewpager.setCurrentItem(1);
        }


    }

    private void initLitener() {
        slidingLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // Clearing and redrawing before the request removes stale rows at once, and it
                // lets the response append onto an empty list starting from page 1.
                myList.clear();
                adapter1.notifyDataSetChanged();
                page1 = 1;
                getMyShop();
            }
        });
        slidingLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                // The counter is raised before the request. For example, after two load-mores
                // page1 is 3, so the request asks for items 21–30 at 10 per page. The counter is
                // not lowered if that page comes back empty.
                page1++;
                getMyShop();
            }
        });
        slidingLayout2.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                gmList.clear();
                adapter2.notifyDataSetChanged();
                page2 = 1;
                getuserbuygoods();
            }
        });
        slidingLayout2.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                page2++;
                getuserbuygoods();
            }
        });
    }

    /**
     * Page counters are 1-based and start at 1 to match the initial fetches in onCreate.
     */
    private int page1 = 1, page2 = 1;

    /**
     * Fetches one page of the user's own goods with the stored token as a header. The layout
     * passed to StrCallback is the same one finished below.
     */
    private void getMyShop() {
        OkHttpUtils
                .get()
                .url("https://api.shop.example/api/v1/goods/getusergoods")
                .addHeader("token", SharedPreferencesUtil.getSPString(context, SV.TOKEN))
                .addParams("page", "" + page1)
                .addParams("per_page", "10")
                .build()
                .execute(new StrCallback(slidingLayout) {
                    @Override
                    public void onResponse(String response, int id) {
                        super.onResponse(response, id);
                        // Both finish calls are made because this one callback ends either a
                        // refresh or a load-more.
                        slidingLayout.finishRefresh();
                        slidingLayout.finishLoadMore();
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            // Result code 10001 opens LoginActivity and closes this screen.
                            // Parsing still goes on below, so such a response also reaches the
                            // non-200 branch and shows its message.
                            if (jsonObject.optInt("result_code") == 10001) {
                                startActivity(new Intent(context, LoginActivity.class));
                                finish();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            if (jsonObject.optInt("result_code") == 200) {
                                BaseListBean baseBean = new Gson().fromJson(response, BaseListBean.class);
                                // A null or empty data list appends nothing, which leaves the list
                                // as it was.
                                if (baseBean.getData() != null && baseBean.getData().size() >= 1) {
                                    myList.addAll(baseBean.getData());
                                    adapter1.notifyDataSetChanged();
                                }
                            } else {
                                // Any code other than 200 only shows the server's message; the
                                // list is left unchanged.
                                ToastUtil.showShortToast(context, jsonObject.optString("message"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * Same paging request and handling as getMyShop, but for bought goods, against the second
     * page's list and layout, and without the 10001 login check.
     */
    private void getuserbuygoods() {
        OkHttpUtils
                .get()
                .url("https://api.shop.example/api/v1/goods/getuserbuygoods")
                .addHeader("token", SharedPreferencesUtil.getSPString(context, SV.TOKEN))
                .addParams("page", "" + page2)
                .addParams("per_page", "10")
                .build()
                .execute(new StrCallback(slidingLayout2) {
                    @Override
                    public void onResponse(String response, int id) {
                        super.onResponse(response, id);
                        // Ends whichever of refresh or load-more started this request.
                        slidingLayout2.finishRefresh();
                        slidingLayout2.finishLoadMore();

                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            if (jsonObject.optInt("result_code") == 200) {
                                BaseListBean baseBean = new Gson().fromJson(response, BaseListBean.class);
                                if (baseBean.getData() != null && baseBean.getData().size() >= 1) {
                                    // Appends after existing rows, so load-more pages accumulate
                                    // until the next refresh clears gmList.
                                    gmList.addAll(baseBean.getData());
                                    adapter2.notifyDataSetChanged();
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
     * The ids string is inserted into the path as-is; for example, "12" requests
     * .../goods/12/delete with the token header.
     */
    private void delete(String ids) {
        OkHttpUtils
                .delete()
                .url("https://api.shop.example/api/v1/goods/" + ids + "/delete")
                .addHeader("token", SharedPreferencesUtil.getSPString(context, SV.TOKEN))
                .build()
                .execute(new StrCallback() {
                    @Override
                    public void onResponse(String response, int id) {
                        super.onResponse(response, id);
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            if (jsonObject.optInt("result_code") == 200) {
                                // After a successful delete, the whole list is cleared and
                                // fetched again from page 1, as on refresh.
                                myList.clear();
                                adapter1.notifyDataSetChanged();
                                page1 = 1;
                                getMyShop();
                            } else {
                                // On failure the server message is shown and the list is left
                                // unchanged.
                                ToastUtil.showShortToast(context, jsonObject.optString("message"));
                            }
                        } catch (JSONException e) {
                            // A malformed response is only logged, so the user sees no feedback
                            // and the list stays as it was.
                            e.printStackTrace();
                        }
                    }
                });
    }
}
