/*
 * Shows the goods-circle screen as tabs: on view creation it fetches the category list from
 * gettopics/1, creates one ShopListFragment per category with that category's name and id, and
 * puts them in a ViewPager that a MagicIndicator tab strip follows. The header buttons open
 * search, the category list screen, the user's own shop list or the publish screen, and the last
 * two first send the user to login when no token is stored. The fragment listens on EventBus from
 * onCreateView until onDestroy, so other screens can switch the visible tab or report a purchase.
 */
package com.obvalia.haowen.app.ui.shop;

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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.Gson;
import com.obvalia.haowen.app.R;
import com.obvalia.haowen.app.base.BaseFragment;
import com.obvalia.haowen.app.base.SV;
import com.obvalia.haowen.app.base.ViewPagerFragmentAdapter;
import com.obvalia.haowen.app.entitys.MessageEvent;
import com.obvalia.haowen.app.entitys.XueLiBean;
import com.obvalia.haowen.app.ui.home.SearchActivity;
import com.obvalia.haowen.app.ui.jingyan.TieZiClassActivity;
import com.obvalia.haowen.app.ui.login.LoginActivity;
import com.obvalia.haowen.app.utils.SharedPreferencesUtil;
import com.obvalia.haowen.app.utils.StrCallback;
import com.obvalia.haowen.app.utils.ToastUtil;
import com.obvalia.haowen.app.views.ScaleTransitionPagerTitleView;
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

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

/*
 *
 * 好物圈
 * */
public class ShopFragment extends BaseFragment {

    private MagicIndicator magicIndicator;
    private ViewPager viewpager;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_shop, container, false);
        // Events are delivered to onMessageEvent on the main thread until onDestroy unregisters
        // this fragment.
        EventBus.getDefault().register(this);
        initView(view);
        initData();
        return view;
    }

    private void initView(View view) {
        view.findViewById(R.id.edit).setOnClickListener(v -> startActivity(new Intent(getContext(),SearchActivity.class).putExtra("type",2)));
        view.findViewById(R.id.genduo).setOnClickListener(v -> startActivity(new Intent(getContext(),TieZiClassActivity.class).putExtra("laiyuan","shop")));
        // The own-shop and publish buttons both check for a stored token first and open
        // LoginActivity instead when it is empty.
        view.findViewById(R.id.menu).setOnClickListener(v -> {
            if (TextUtils.isEmpty(SharedPreferencesUtil.getSPString(getContext(), SV.TOKEN))) {
                startActivity(new Intent(getContext(), LoginActivity.class));
                return;
            }
            startActivity(new Intent(getContext(), MyShopActivity.class).putExtra("index","dfas"));
        });
        view.findViewById(R.id.add).setOnClickListener(v -> {
            if (TextUtils.isEmpty(SharedPreferencesUtil.getSPString(getContext(), SV.TOKEN))) {
                startActivity(new Intent(getContext(), LoginActivity.class));
                return;
            }
            startActivity(new Intent(getContext(), PushShopActivity.class));
        });

        magicIndicator = view.findViewById(R.id.tablayout);
        viewpager = view.findViewById(R.id.viewpager);
    }
    /**
     * Builds one page per category in list order, so page index i and tab index i always name the
     * same category; the shop event's number in onMessageEvent uses this same index.
     */
    private void setUI( List<XueLiBean.DataBean> list){
        ArrayList<Fragment> fragments = new ArrayList<>();
        for (int i = 0; i < list.size(); i++) {
            ShopListFragment fragment = new ShopListFragment();
            Bundle bundle = new Bundle();
            bundle.putString("titler",list.get(i).getTopic_name());
            bundle.putString("id",list.get(i).getId());
            fragment.setArguments(bundle);
            fragments.add(fragment);

        }
        ViewPagerFragmentAdapter pagerAdapter = new ViewPagerFragmentAdapter(getChildFragmentManager(),fragments);
        viewpager.setAdapter(pagerAdapter);
        // Keeps every page alive off screen, so switching tabs never recreates a list page; with 6
        // categories the limit is 6.
        viewpager.setOffscreenPageLimit(fragments.size());

        magicIndicator.setBackgroundColor(Color.WHITE);
        CommonNavigator commonNavigator = new CommonNavigator(getActivity());
        commonNavigator.setScrollPivotX(0.8f);

        commonNavigator.setAdapter(new CommonNavigatorAdapter() {
            @Override
            public int getCount() {
                // setUI is called only from initData, after a null or empty list has already
                // returned early, so the null guard is a fallback.
                return list == null ? 0 : list.size();
            }
            @Override
            public IPagerTitleView getTitleView(Context context, final int index) {
                // Tapping a title moves the pager to the same index, and ViewPagerHelper.bind
                // below keeps the strip in step with swipes.
                SimplePagerTitleView simplePagerTitleView = new ScaleTransitionPagerTitleView(context);
                simplePagerTitleView.setText(list.get(index).getTopic_name());
                simplePagerTitleView.setTextSize(18);
                simplePagerTitleView.setNormalColor(getActivity().getResources().getColor(R.color.color_999999));
                simplePagerTitleView.setSelectedColor(getActivity().getResources().getColor(R.color.black));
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
                // Both sizes are given in dp and converted to pixels for the screen density: a 1dp
                // underline, offset 39dp.
                indicator.setYOffset(UIUtil.dip2px(context, 39));
                indicator.setLineHeight(UIUtil.dip2px(context, 1.0));
                indicator.setColors(getActivity().getResources().getColor(R.color.black));
                return indicator;
            }
        });
        magicIndicator.setNavigator(commonNavigator);
        ViewPagerHelper.bind(magicIndicator, viewpager);
    }

    /**
     * Fetches the categories once per view creation; a non-200 reply shows the server message, and
     * an empty list leaves the pager with no pages.
     */
    private void initData() {
        OkHttpUtils.get()
                .url("https://api.goodsapp.example/api/v1/home/gettopics/1")
                .addHeader("token", SharedPreferencesUtil.getSPString(getContext(), SV.TOKEN))
                .build()
                .execute(new StrCallback() {
                    @Override
                    public void onResponse(String s, int id) {
                        super.onResponse(s, id);
                        try {
                            JSONObject json = new JSONObject(s);
                            if (json.optInt("result_code") == 200) {
                                XueLiBean info = new Gson().fromJson(s, XueLiBean.class);
                                // A missing or empty list returns before setUI, so no adapter is
                                // set and no tabs appear.
                                if (info.getData() == null || info.getData().size() < 1) {
                                    return;
                                }
                                setUI(info.getData());
                            } else {
                                ToastUtil.showShortToast(getContext(), json.optString("message"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }


    /**
     * A laiyuan of "shop" selects the page at getNumber(), an index into the category list used by
     * setUI; "wx" opens the user's shop list and shows a purchase-success toast. Any other value
     * is ignored, and a null laiyuan throws at equals.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent msg) {
        if (msg.getLaiyuan().equals("shop")) {
            viewpager.setCurrentItem(msg.getNumber());
        }else if (msg.getLaiyuan().equals("wx")){
            startActivity(new Intent(getContext(),MyShopActivity.class));
            ToastUtil.showShortToast(getContext(),"购买成功");
        }
    }

    @Override
    public void onDestroy() {
        // Unregisters so EventBus stops delivering events once the fragment is destroyed;
        // registration happened in onCreateView.
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

}
