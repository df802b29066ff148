/*
 * Builds the home screen: a search entry and three swipeable pages with a tab strip above them.
 * The tab titles and page fragments are kept in two lists in the same order. A MagicIndicator
 * CommonNavigator draws the titles and an underline, and ViewPagerHelper keeps the tabs in step
 * with the ViewPager. The pager opens on the middle page rather than the first.
 */
package com.obvalia.haowen.app.ui.home;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.obvalia.haowen.app.R;
import com.obvalia.haowen.app.base.BaseFragment;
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

/**
 * All set-up happens once in onCreateView through initView; the fields keep the three views found
 * in the inflated layout.
 */
public class HomeFragment extends BaseFragment {

    private TextView edit;
    private MagicIndicator tablayout;
    private ViewPager viewpager;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_home, container, false);
        initView(view);
        return view;
    }

    private void initView(View view) {
        edit = view.findViewById(R.id.edit);
        tablayout = view.findViewById(R.id.tablayout);
        viewpager = view.findViewById(R.id.viewpager);

        //搜索显示
        edit.setOnClickListener(view1 -> startActivity(new Intent(getContext(), SearchActivity.class)));


        // Index-aligned with the fragment list below: title i labels page i, and getCount uses
        // this list's size, so both lists must change together.
        final List<String> mDataList = new ArrayList<>();
        mDataList.add("热榜");
        mDataList.add("推荐");
        mDataList.add("关注");
        List<Fragment> list = new ArrayList();
        list.add(new HomeFragment1());
        list.add(new HomeFragment2());
        list.add(new HomeFragment3());
        //初始化适配器, 传递fragment数据
        ViewPagerFragmentAdapter adapter = new ViewPagerFragmentAdapter(getChildFragmentManager(),list);
        viewpager.setAdapter(adapter);
        // A limit of 3 with only three pages keeps every page alive, so switching tabs does not
        // recreate the fragments.
        viewpager.setOffscreenPageLimit(3);//预加载
        //indicator
        tablayout.setBackgroundColor(Color.WHITE);
        CommonNavigator commonNavigator = new CommonNavigator(getContext());
        // Adjust mode spreads the three titles evenly across the full width instead of letting
        // them scroll.
        commonNavigator.setAdjustMode(true); //自动调整模式

        // The pivot only matters when the titles scroll, which adjust mode keeps from happening
        // with three short titles.
        commonNavigator.setScrollPivotX(0.65f); //设置标题的滚动位置
        commonNavigator.setAdapter(new CommonNavigatorAdapter() {
            @Override
            public int getCount() {
                return mDataList.size();
            }

            @Override
            public IPagerTitleView getTitleView(Context context, final int index) {
                ColorFlipPagerTitleView colorFlipPagerTitleView = new ColorFlipPagerTitleView(context);
                colorFlipPagerTitleView.setText(mDataList.get(index));
                colorFlipPagerTitleView.setNormalColor(Color.parseColor("#666666"));
                colorFlipPagerTitleView.setSelectedColor(Color.parseColor("#000000"));
                colorFlipPagerTitleView.setTextSize(17);
                colorFlipPagerTitleView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        viewpager.setCurrentItem(index);
                    }
                });
                return colorFlipPagerTitleView;
            }

            @Override
            public IPagerIndicator getIndicator(Context context) {
                LinePagerIndicator indicator = new LinePagerIndicator(context);
                // Exact mode is what makes the 15dp line width take effect.
                indicator.setMode(LinePagerIndicator.MODE_EXACTLY);
                // Sizes are given in dp and turned into pixels, so the underline looks the same on
                // screens of any density.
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
        // The tab strip follows pager scrolls and page changes, so the title colours and underline
        // move with swipes. It is bound before the pager is moved to the middle page.
        ViewPagerHelper.bind(tablayout, viewpager);

        //设置显示推荐
        viewpager.setCurrentItem(1);
    }

}
