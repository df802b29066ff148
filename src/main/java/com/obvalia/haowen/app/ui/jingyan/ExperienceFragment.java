/*
 * Hosts two child fragments in a ViewPager and keeps two tab labels in sync with it. A tab tap
 * sets the page, and the page-change listener restyles both tabs. The search button opens a
 * different search screen depending on the page shown.
 */
package com.obvalia.haowen.app.ui.jingyan;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.obvalia.haowen.app.R;
import com.obvalia.haowen.app.base.BaseFragment;
import com.obvalia.haowen.app.base.ViewPagerFragmentAdapter;
import com.obvalia.haowen.app.ui.home.SearchActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 经验
 */

public class ExperienceFragment extends BaseFragment implements View.OnClickListener {
    private TextView tabone;
    private TextView tabtwo;
    private ViewPager viewpager;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View inflate = inflater.inflate(R.layout.fragment_experience, container, false);
        initView(inflate);
        return inflate;
    }

    private void initView(View inflate) {
        tabone = inflate.findViewById(R.id.tabone);
        tabtwo = inflate.findViewById(R.id.tabtwo);
        inflate.findViewById(R.id.search).setOnClickListener(this);
        viewpager = inflate.findViewById(R.id.viewpager);
        tabone.setOnClickListener(this);
        tabtwo.setOnClickListener(this);


        // The list order fixes the page index: JingYanFragment is page 0 and ShuDongFragment is
        // page 1, which onPageSelected and onClick rely on.
        List<Fragment> fragments = new ArrayList<>();
        fragments.add(new JingYanFragment());
        fragments.add(new ShuDongFragment());
        ViewPagerFragmentAdapter adapter = new ViewPagerFragmentAdapter(getChildFragmentManager(), fragments);
        viewpager.setAdapter(adapter);
        // With only two pages, a limit of 2 keeps both fragments alive while switching.
        viewpager.setOffscreenPageLimit(2);
        viewpager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Only two positions exist. Page 0 gets the blue left shape with white text, and
                // any other page gets the blue right shape on tabtwo with black text on tabone.
                if (position == 0) {
                    tabone.setTextColor(getActivity().getResources().getColor(R.color.white));
                    tabtwo.setTextColor(getActivity().getResources().getColor(R.color.black));
                    tabone.setBackgroundResource(R.drawable.experience_tab_left_blue_shape);
                    tabtwo.setBackgroundResource(R.drawable.experience_tab_right_hui_shape);
                } else {
                    tabone.setTextColor(getActivity().getResources().getColor(R.color.black));
                    tabtwo.setTextColor(getActivity().getResources().getColor(R.color.white));
                    tabone.setBackgroundResource(R.drawable.experience_tab_left_hui_shape);
                    tabtwo.setBackgroundResource(R.drawable.experience_tab_right_blue_shape);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.search:
                // On page 1 the current index, which is 1 here, is passed as "type" to
                // JYSearchActivity. On page 0 SearchActivity receives a fixed type of 3.
                if (viewpager.getCurrentItem() == 1) {
                    startActivity(new Intent(getContext(), JYSearchActivity.class).putExtra("type", viewpager.getCurrentItem()));
                } else {
                    startActivity(new Intent(getContext(), SearchActivity.class).putExtra("type", 3));
                }

                break;
            case R.id.tabone:
                // setCurrentItem fires onPageSelected when the page changes, which restyles the
                // tabs. Tapping the tab already shown changes nothing.
                viewpager.setCurrentItem(0);
                break;
            case R.id.tabtwo:
                viewpager.setCurrentItem(1);
                break;
            default:
                break;
        }
    }
}
