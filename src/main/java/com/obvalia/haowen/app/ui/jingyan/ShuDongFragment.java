/*
 * Shows two paged lists of posts from the forum server, one per tab, under a tab strip, plus a
 * button that opens posting or, with no saved token, login. onCreateView builds everything through
 * initView, which also wires the pull listeners via initLitener, and then starts the first request
 * for each list. Each list has its own page counter, backing list and adapter. Refresh clears the
 * list and resets its page to 1, load-more raises the page, and getData or getData2 appends the
 * returned rows.
 */
package com.obvalia.haowen.app.ui.jingyan;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.ListView;

import androidx.viewpager.widget.ViewPager;

import com.google.gson.Gson;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.obvalia.haowen.app.R;
import com.obvalia.haowen.app.base.BaseFragment;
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

/**
 * Both lists live inside one ViewPager, and the MagicIndicator above it is bound to the pager so
 * tab taps and swipes stay in step.
 */
public class ShuDongFragment extends BaseFragment {

    private ViewPager viewpager;
    private MagicIndicator magicIndicator;

    /**
     * Backing rows for the first tab. The same list object is handed to adapter1, so getData only
     * appends here and calls notifyDataSetChanged to show new rows.
     */
    private List<DataBean> zxList = new ArrayList<>();
    private ListView listview1;
    private TieZiListAdapter adapter1;
    private SmartRefreshLayout slidingLayout;
    /**
     * One-based page sent as the page parameter: refresh sets it to 1 and each load-more raises it
     * before the request, so a refresh followed by two load-mores requests page 3 with 10 per
     * page.
     */
    private int page1 = 1;//最新列表page
    private SmartRefreshLayout slidingLayout2;
    private ListView listview2;
    private TieZiListAdapter adapter2;
    /**
     * Backing rows for the second tab, shared with adapter2 the way zxList is shared with
     * adapter1.
     */
    private List<DataBean> zrList = new ArrayList<>();
    private int page2 = 1;//热榜列表page

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_jingyan, container, false);
        // initView must run before the first requests, because their callbacks write into
        // slidingLayout, slidingLayout2 and the adapters that initView assigns.
        initView(root);
        getData();
        getData2();
        return root;
    }


    private void initView(View root) {
        // The add control from the fragment_jingyan layout is hidden here, and only the push
        // control is wired.
        root.findViewById(R.id.add).setVisibility(View.GONE);
        root.findViewById(R.id.push).setOnClickListener(view -> {
            if (TextUtils.isEmpty(SharedPreferencesUtil.getSPString(getContext(), SV.TOKEN)))
                startActivity(new Intent(getContext(), LoginActivity.class));
            else startActivity(new Intent(getContext(), PushActivity.class).putExtra("type", 1));
        });
        magicIndicator = root.findViewById(R.id.magic_indicator);
        viewpager = root.findViewById(R.id.viewpager);
        List<String> stringList = new ArrayList<>();
        stringList.add("最新");
        stringList.add("热榜");
        List<View> views = new ArrayList<>();
        // Each page inflates its own copy of include_listview with no parent, so the two pages get
        // separate refresh layouts and list views even though their view ids match.
        View root1 = LayoutInflater.from(getActivity()).inflate(R.layout.include_listview, null);
        slidingLayout = root1.findViewById(R.id.slidingLayout);
        listview1 = root1.findViewById(R.id.listview);
        adapter1 = new TieZiListAdapter(getActivity(), zxList, 2, 1);
        listview1.setAdapter(adapter1);
        View root2 = LayoutInflater.from(getActivity()).inflate(R.layout.include_listview, null);
        slidingLayout2 = root2.findViewById(R.id.slidingLayout);
        listview2 = root2.findViewById(R.id.listview);
        adapter2 = new TieZiListAdapter(getActivity(), zrList, 1, 1);
        listview2.setAdapter(adapter2);

        views.add(root1);
        views.add(root2);

        ViewPagerViewAdapter pagerViewAdapter = new ViewPagerViewAdapter(views);
        viewpager.setAdapter(pagerViewAdapter);
        // A limit equal to the page count, here 2, keeps both list pages held by the pager while
        // swiping.
        viewpager.setOffscreenPageLimit(views.size());
        magicIndicator.setBackgroundColor(Color.WHITE);

        CommonNavigator commonNavigator = new CommonNavigator(getContext());
        // Adjust mode spreads the two titles evenly across the strip instead of letting it scroll.
        commonNavigator.setAdjustMode(true);
        commonNavigator.setScrollPivotX(0.65f);
        commonNavigator.setAdapter(new CommonNavigatorAdapter() {
            @Override
            public int getCount() {
                // stringList must keep the same order as views, since a title's index is the page
                // it selects.
                return stringList.size();
            }

            @Override
            public IPagerTitleView getTitleView(Context context, final int index) {
                // ColorFlipPagerTitleView is assigned to a SimplePagerTitleView, so the normal and
                // selected colors below apply to it.
                SimplePagerTitleView simplePagerTitleView = new ColorFlipPagerTitleView(context);
                simplePagerTitleView.setText(stringList.get(index));
                simplePagerTitleView.setNormalColor(Color.parseColor("#666666"));
                simplePagerTitleView.setSelectedColor(Color.parseColor("#000000"));
                simplePagerTitleView.setTextSize(17f);
                simplePagerTitleView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // index is captured per title, so tapping a title switches the pager to
                        // that page and the bound indicator follows.
                        viewpager.setCurrentItem(index);
                    }
                });
                return simplePagerTitleView;
            }

            @Override
            public IPagerIndicator getIndicator(Context context) {
                LinePagerIndicator indicator = new LinePagerIndicator(context);
                // MODE_EXACTLY draws the underline at the fixed 15 dp width set below rather than
                // at the title's width, and dip2px converts each dp value to pixels for the screen
                // density.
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
        magicIndicator.setNavigator(commonNavigator);
        // Binding forwards pager scroll and selection events to the indicator, so swipes move the
        // underline and switch the title colors.
        ViewPagerHelper.bind(magicIndicator, viewpager);

        initLitener();
    }


    private void initLitener() {
        slidingLayout.setEnableLoadMore(true);
        slidingLayout.setEnableRefresh(true);


        slidingLayout2.setEnableLoadMore(true);
        slidingLayout2.setEnableRefresh(true);


        slidingLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // Clearing before the request removes old rows at once, so the page that getData
                // appends does not duplicate them.
                zxList.clear();
                adapter1.notifyDataSetChanged();
                //重置请求页码为1
                page1 = 1;
                getData();
            }
        });

        slidingLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                // An empty page from the server adds nothing, because getData appends only
                // non-empty data.
                page1++;
                getData();
            }
        });


        slidingLayout2.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // Same reset as the first tab, applied to zrList, adapter2 and page2.
                zrList.clear();
                adapter2.notifyDataSetChanged();
                //重置请求页码为1
                page2 = 1;
                getData2();
            }
        });

        slidingLayout2.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                page2++;
                getData2();
            }
        });

    }

    private void getData() {
        // Fetches page page1 of the first feed at 10 rows per page, with the saved token as a
        // header. The callback appends, so the same method serves the first load and load-more.
        OkHttpUtils.get()
                .url("https://api.forum-server.example/api/v1/forum/getnewtreehole")
                .addHeader("token", SharedPreferencesUtil.getSPString(getContext(), SV.TOKEN))
                .addParams("page", page1 + "")
                .addParams("per_page", "10")
                .build().execute(new StrCallback() {
            @Override
            public void onResponse(String response, int id) {
                super.onResponse(response, id);
                // Both finish calls run on every response because the callback does not record
                // whether a refresh or a load-more started it. Calling both stops whichever
                // indicator is active.
                slidingLayout.finishRefresh();
                slidingLayout.finishLoadMore();
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // Only result_code 200 counts as success. The body is then parsed again with
                    // Gson into BaseListBean for its data rows.
                    if (jsonObject.optInt("result_code") == 200) {
                        BaseListBean listBean = new Gson().fromJson(response, BaseListBean.class);
                        if (listBean.getData() != null && listBean.getData().size() >= 1) {
                            zxList.addAll(listBean.getData());
                            adapter1.notifyDataSetChanged();
                        }
                    } else {
                        // Any other code shows the server's message field as a short toast and
                        // adds nothing.
                        ToastUtil.showShortToast(getContext(), jsonObject.optString("message"));
                    }
                } catch (JSONException e) {
                    // A body that is not a JSON object ends up here. It is only logged, and the
                    // list stays as it was.
                    e.printStackTrace();
                }
            }
        });
    }


    private void getData2() {
        // Same flow as getData, but for the second feed, driven by page2 and filling zrList
        // through adapter2.
        OkHttpUtils.get()
                .url("https://api.forum-server.example/api/v1/forum/gethottreehole")
                .addHeader("token", SharedPreferencesUtil.getSPString(getContext(), SV.TOKEN))
                .addParams("page", page2 + "")
                .addParams("per_page", "10")
                .build().execute(new StrCallback() {
            @Override
            public void onResponse(String response, int id) {
                super.onResponse(response, id);
                slidingLayout2.finishRefresh();
                slidingLayout2.finishLoadMore();
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.optInt("result_code") == 200) {
                        BaseListBean listBean = new Gson().fromJson(response, BaseListBean.class);
                        if (listBean.getData() != null && listBean.getData().size() >= 1) {
                            zrList.addAll(listBean.getData());
                            adapter2.notifyDataSetChanged();
                        }
                    } else {
                        ToastUtil.showShortToast(getContext(), jsonObject.optString("message"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
