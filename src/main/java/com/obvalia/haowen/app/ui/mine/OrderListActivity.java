/*
 * Builds a two-tab order list screen in which each tab title from mDataList is paired with an
 * OrderListFragment that receives its tab index as the "number" argument. The fragments are paged
 * by a ViewPager through ViewPagerFragmentAdapter, and a MagicIndicator with a CommonNavigator
 * draws the titles and an underline. ViewPagerHelper.bind keeps the indicator and the pager in
 * step in both directions, so a tap on a title pages and a swipe moves the highlight.
 */
package com.obvalia.haowen.app.ui.mine;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.obvalia.haowen.app.R;
import com.obvalia.haowen.app.base.BaseActivity;
import com.obvalia.haowen.app.base.ViewPagerFragmentAdapter;
import com.obvalia.haowen.app.views.ColorFlipPagerTitleView;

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

public class OrderListActivity extends BaseActivity {
    private OrderListActivity context;
    private LinearLayout rootview;
    private MagicIndicator tablayout;

    private ViewPager viewpager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_list);
        context = this;
        initView();
    }

    private void initView() {
        rootview = findViewById(R.id.rootview);
        findViewById(R.id.back).setOnClickListener(v -> {
            finish();
        });
        tablayout = findViewById(R.id.tablayout);
        viewpager = findViewById(R.id.viewpager);

        // The title list sets both the number of fragments and the navigator's count, so adding a
        // title adds a page with the next index.
        List<String> mDataList = new ArrayList<>();
        mDataList.add("话题咨询");
        mDataList.add("家教辅导");
        List<Fragment> list = new ArrayList<>();
        for (int i = 0; i < mDataList.size(); i++) {
            OrderListFragment orderListFragment = new OrderListFragment();
            Bundle bundle = new Bundle();
            // The loop index becomes the fragment's "number" argument: the first tab gets 0 and
            // the second gets 1.
            bundle.putInt("number", i);
            orderListFragment.setArguments(bundle);
            list.add(orderListFragment);
        }
        ViewPagerFragmentAdapter viewPagerFragmentAdapter = new ViewPagerFragmentAdapter(getSupportFragmentManager(), list);
        viewpager.setAdapter(viewPagerFragmentAdapter);
        // A limit of 2 with only two pages keeps both fragments alive, so switching tabs does not
        // recreate them.
        viewpager.setOffscreenPageLimit(2);
        tablayout.setBackgroundColor(Color.WHITE);
        CommonNavigator commonNavigator = new CommonNavigator(context);
        // Adjust mode spreads the titles evenly across the indicator width instead of laying them
        // out in a scrolling row.
        commonNavigator.setAdjustMode(true);
        commonNavigator.setScrollPivotX(0.65f);
        commonNavigator.setAdapter(new CommonNavigatorAdapter() {
            @Override
            public int getCount() {
                return mDataList.size();
            }

            @Override
            public IPagerTitleView getTitleView(Context context, final int index) {
                SimplePagerTitleView simplePagerTitleView = new ColorFlipPagerTitleView(context);
                simplePagerTitleView.setText(mDataList.get(index));
                simplePagerTitleView.setNormalColor(Color.parseColor("#666666"));
                simplePagerTitleView.setSelectedColor(Color.parseColor("#000000"));
                simplePagerTitleView.setTextSize(17);
                // A title tap moves the pager to that title's index; the highlight then follows
                // through the binding below.
                simplePagerTitleView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        viewpager.setCurrentItem(index);
                    }
                });
                return simplePagerTitleView;
            }

            @Override
            public IPagerIndicator getIndicator(Context context) {
                LinePagerIndicator indicator = new LinePagerIndicator(context);
                // MODE_EXACTLY draws a fixed 15dp line, 4dp high with 2dp rounded corners, instead
                // of matching the title width.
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
        // Bound after the navigator is set so that page scroll and selection events reach the
        // indicator.
        ViewPagerHelper.bind(tablayout, viewpager);
    }
}
