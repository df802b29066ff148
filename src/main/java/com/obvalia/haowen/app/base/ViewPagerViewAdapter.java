/*
 * Shows a fixed list of ready-made views as ViewPager pages, using each view itself as its page
 * key.
 */
package com.obvalia.haowen.app.base;

import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import java.util.List;

public class ViewPagerViewAdapter extends PagerAdapter {
    private List<View> list;

    public ViewPagerViewAdapter(List<View> list) {
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Android allows a view only one parent, so each view in the list must be detached before
        // the pager adds it.
        container.addView(list.get(position));
        return list.get(position);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Works because instantiateItem returns the view itself as the page key.
        return view == object;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Removes by position, not by the given object, which is the same view for a given
        // position.
        container.removeView(list.get(position));
    }
}
