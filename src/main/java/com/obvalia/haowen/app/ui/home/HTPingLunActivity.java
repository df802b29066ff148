/*
 * Hosts a tab pager with one HTPingLunFragment per entry of the "ids" extra, under a title strip
 * labelled from the "names" extra. initView builds each fragment with its id and tab index, puts
 * them in a ViewPager, and sets up a MagicIndicator CommonNavigator whose titles switch pages on
 * tap. ViewPagerHelper.bind keeps the strip and the pager in step. Titles and pages are matched by
 * index, so names and ids are read as parallel lists.
 */
package com.obvalia.haowen.app.ui.home;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.obvalia.haowen.app.R;
import com.obvalia.haowen.app.base.BaseActivity;
import com.obvalia.haowen.app.base.ViewPagerFragmentAdapter;
import com.obvalia.haowen.app.views.ScaleTransitionPagerTitleView;

import java.util.ArrayList;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.ViewPagerHelper;
import net.lucode.hackware.magicindicator.buildins.UIUtil;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.SimplePagerTitleView;

public class HTPingLunActivity extends BaseActivity {
    private HTPingLunActivity context;
    private String id;
    private MagicIndicator magicIndicator;
    private ViewPager viewpager;
    private ArrayList<String> ids;
    private ArrayList<String> names;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home_pinglun);
        context = this;
        id = getIntent().getStringExtra("id");
        // ids is iterated in initView with no null check, while names is null-checked in getCount.
        // The activity therefore needs an "ids" extra to start.
        ids = getIntent().getStringArrayListExtra("ids");
        names = getIntent().getStringArrayListExtra("names");
        initView();

    }

    private void initView() {
        findViewById(R.id.back).setOnClickListener(v -> {
            finish();
        });

        magicIndicator = findViewById(R.id.magic_indicator);
        viewpager = findViewById(R.id.viewpager);
        ArrayList<Fragment> mFragments = new ArrayList<>();
        for (int j = 0; j < ids.size(); j++) {
            HTPingLunFragment fragment = new HTPingLunFragment();
            Bundle bundle = new Bundle();
            bundle.putString("id", ids.get(j));
            // Tab index, 0 for the first tab, passed to the fragment alongside the id that
            // fragment loads.
            bundle.putInt("number", j);
            fragment.setArguments(bundle);
            mFragments.add(fragment);
        }

        ViewPagerFragmentAdapter fragmentAdapter = new ViewPagerFragmentAdapter(getSupportFragmentManager(), mFragments);
        viewpager.setAdapter(fragmentAdapter);
        // With the limit equal to the page count, every page stays within retention distance of
        // the current one. Switching tabs then does not tear down a page's view, and the
        // fragment's load in onCreateView does not run again.
        viewpager.setOffscreenPageLimit(mFragments.size());
        magicIndicator.setBackgroundColor(Color.WHITE);
        CommonNavigator commonNavigator = new CommonNavigator(context);
        // Places the selected title at 80% of the strip's width when the strip scrolls to follow
        // the selection.
        commonNavigator.setScrollPivotX(0.8f);
        commonNavigator.setAdapter(new CommonNavigatorAdapter() {
            @Override
            public int getCount() {
                // The strip counts names while the pager counts ids. A null names list gives an
                // empty strip, even with pages present.
                return names == null ? 0 : names.size();

            }

            @Override
            public IPagerTitleView getTitleView(Context context, int index) {
                SimplePagerTitleView simplePagerTitleView = new ScaleTransitionPagerTitleView(context);
                // index selects both this label and, on tap, the page. names.get(index) must
                // describe the fragment built from ids.get(index).
                simplePagerTitleView.setText(names.get(index));
                simplePagerTitleView.setTextSize(18);
                simplePagerTitleView.setNormalColor(context.getResources().getColor(R.color.color_999999));
                simplePagerTitleView.setSelectedColor(context.getResources().getColor(R.color.black));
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
                indicator.setStartInterpolator(new AccelerateInterpolator());
                indicator.setEndInterpolator(new DecelerateInterpolator(1.6f));
                // dip2px turns the dp values into pixels for the screen density. The line is
                // placed with a 39dp offset and drawn 1dp high.
                indicator.setYOffset(UIUtil.dip2px(context, 39));
                indicator.setLineHeight(UIUtil.dip2px(context, 1));
                indicator.setColors(context.getResources().getColor(R.color.black));
                return indicator;
            }
        });

        magicIndicator.setNavigator(commonNavigator);
        // Binding after setNavigator lets pager scrolls and page changes move the strip's
        // indicator and selected title.
        ViewPagerHelper.bind(magicIndicator, viewpager);

    }
}
