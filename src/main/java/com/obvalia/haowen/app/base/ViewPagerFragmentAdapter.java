/*
 * Serves a fixed list of fragments to a ViewPager, page i being the fragment at index i, and the
 * page count being the list size.
 */
package com.obvalia.haowen.app.base;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.List;

public class ViewPagerFragmentAdapter extends FragmentPagerAdapter {
    private List<Fragment> fragmentLst;
    private List<String> titles;

    public ViewPagerFragmentAdapter(FragmentManager fm, List<Fragment> fragmentLst) {
        super(fm);
        // The list is stored without copying, so later changes to it by the caller change what the
        // pager serves.
        this.fragmentLst = fragmentLst;
    }

    public ViewPagerFragmentAdapter(FragmentManager fm, List<Fragment> fragmentLst, List<String> titles) {
        super(fm);
        this.fragmentLst = fragmentLst;
        this.titles = titles;
    }

    @Override
    public Fragment getItem(int position) {
        // Returns the same instance each time it is asked, so each page keeps one fragment object.
        return fragmentLst.get(position);
    }

    @Override
    public int getCount() {
        return fragmentLst.size();
    }
}
