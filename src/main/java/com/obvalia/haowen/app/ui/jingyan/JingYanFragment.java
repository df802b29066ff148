/*
 * Shows a tabbed list of experience posts. When the view is created it fetches the topic list,
 * puts three fixed tabs in front of it, and builds one DataListFragment page per entry, with a
 * MagicIndicator title strip bound to the pager. The add button opens TieZiClassActivity with the
 * source "jingyan". A MessageEvent carrying that same source then moves the pager to the chosen
 * topic, skipping past the fixed tabs. The post button opens PushActivity as type 0, or
 * LoginActivity when no token is stored. The fragment takes EventBus events only while its view
 * exists.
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
import com.obvalia.haowen.app.ui.login.LoginActivity;
import com.obvalia.haowen.app.utils.SharedPreferencesUtil;
import com.obvalia.haowen.app.utils.StrCallback;
import com.obvalia.haowen.app.utils.ToastUtil;
import com.obvalia.haowen.app.views.ScaleTransitionPagerTitleView;
import com.zhy.http.okhttp.OkHttpUtils;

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

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 经验
 */
public class JingYanFragment extends BaseFragment {

    /**
     * Has no adapter until setUI runs after a successful topic request, so it has no pages before
     * that.
     */
    private ViewPager viewpager;
    private MagicIndicator magicIndicator;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_jingyan, container, false);
        // Registration here is paired with the unregister in onDestroyView, so a view built again
        // registers again. Events are only delivered between those two calls.
        EventBus.getDefault().register(this);
        initView(view);
        //获取标题
        getTitler();
        return view;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent event){
        // Only events whose laiyuan is "jingyan" move the pager. For example, number 2 selects
        // page 5, the third topic sent by the server.
        if(event.getLaiyuan().equals("jingyan")){
            //前三页为固定的最新、推荐、收藏
            viewpager.setCurrentItem(event.getNumber()+3);
        }
    }

    private void initView(View view) {
        // The source extra sent here is the same value that onMessageEvent filters on.
        view.findViewById(R.id.add).setOnClickListener(view1 -> {
            startActivity(new Intent(getContext(),TieZiClassActivity.class).putExtra("laiyuan","jingyan"));
        });
        view.findViewById(R.id.push).setOnClickListener(view1 -> {
            // A missing or empty token goes to login instead of the post form. Type 0 makes
            // PushActivity show the tag row and require a tag.
            String token = SharedPreferencesUtil.getSPString(getContext(), SV.TOKEN);
            if(TextUtils.isEmpty(token)){
                startActivity(new Intent(getContext(), LoginActivity.class));
            }else{
                startActivity(new Intent(getContext(),PushActivity.class).putExtra("type",0));
            }
        });
        magicIndicator = view.findViewById(R.id.magic_indicator);
        viewpager = view.findViewById(R.id.viewpager);
    }

    /**
     * 获取标题
     */
    private void getTitler() {
        // The token header is sent even when it is empty. A non-200 code shows the server message.
        // A JSON parse error is only logged, and the pager stays empty. A reply that comes after
        // the fragment has left its activity is dropped.
        OkHttpUtils.get().url("https://api.sample-host.example/api/v1/home/gettopics/1")
                .addHeader("token", SharedPreferencesUtil.getSPString(getContext(), SV.TOKEN))
                .build().execute(new StrCallback() {
            @Override
            public void onResponse(String response, int id) {
                super.onResponse(response, id);
                if (!isAdded()) return;
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // optInt reads a missing result_code as 0, so a reply without a code also goes
                    // to the message branch.
                    if (jsonObject.optInt("result_code") == 200) {
                        XueLiBean bean = new Gson().fromJson(response, XueLiBean.class);
                        if (bean.getData() != null) {
                            // A null or empty data list leaves the pager without pages and shows
                            // no message.
                            if (bean.getData().size() >= 1) {
                                ArrayList<XueLiBean.DataBean> titles = new ArrayList<>();
                                // The three fixed tabs are given only a topic name, no id. They
                                // always take positions 0 to 2, and the server topics follow in
                                // the order they came. For example, 4 topics from the server give
                                // 7 pages.
                                XueLiBean.DataBean dataBean1 = new XueLiBean.DataBean();
                                dataBean1.setTopic_name("最新");
                                XueLiBean.DataBean dataBean2 = new XueLiBean.DataBean();
                                dataBean2.setTopic_name("推荐");
                                XueLiBean.DataBean dataBean3 = new XueLiBean.DataBean();
                                dataBean3.setTopic_name("收藏");
                                titles.add(dataBean1);
                                titles.add(dataBean2);
                                titles.add(dataBean3);
                                titles.addAll(bean.getData());
                                setUI(titles);
                            }
                        }
                    } else {
                        ToastUtil.showShortToast(getContext(),jsonObject.optString("message"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 请求回来设置界面
     *
     * @param list
     */
    private void setUI(ArrayList<XueLiBean.DataBean> list) {
        ArrayList<Fragment> fragments = new ArrayList<>();
        // Each page gets its tab name, its topic id and its index. The index equals both its pager
        // position and its title index, because pages and titles come from the same list.
        for (int i = 0; i < list.size(); i++) {
            DataListFragment dataListFragment = new DataListFragment();
            Bundle bundle = new Bundle();
            bundle.putString("titler", list.get(i).getTopic_name());
            bundle.putString("id", list.get(i).getId());
            bundle.putInt("number",i);
            dataListFragment.setArguments(bundle);
            fragments.add(dataListFragment);
        }
        ViewPagerFragmentAdapter adapter = new ViewPagerFragmentAdapter(getChildFragmentManager(), fragments);
        viewpager.setAdapter(adapter);
        // A limit equal to the page count keeps every page fragment alive once it is created,
        // instead of letting the pager destroy the ones that are swiped away. With 7 pages, up to
        // 7 are kept on each side.
        viewpager.setOffscreenPageLimit(fragments.size());
        //设置自定义tab样式
        magicIndicator.setBackgroundColor(Color.WHITE);
        CommonNavigator commonNavigator = new CommonNavigator(getActivity());
        commonNavigator.setScrollPivotX(0.8f);
        commonNavigator.setAdapter(new CommonNavigatorAdapter() {
            @Override
            public int getCount() {
                return list == null ? 0 : list.size();
            }

            @Override
            public IPagerTitleView getTitleView(Context context, final int index) {
                // Titles are drawn at size 18, grey when not selected and black when selected.
                // Tapping a title selects the page with the same index.
                SimplePagerTitleView simplePagerTitleView = new ScaleTransitionPagerTitleView(context);
                simplePagerTitleView.setText(list.get(index).getTopic_name());
                simplePagerTitleView.setTextSize(18);
                //未选中颜色
                simplePagerTitleView.setNormalColor(getActivity().getResources().getColor(R.color.color_999999));
                //选中颜色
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
                // The tab line starts its slide accelerating and ends it decelerating. It sits
                // 39dp down inside the indicator and is 1dp thick and black.
                LinePagerIndicator indicator = new LinePagerIndicator(context);
                indicator.setStartInterpolator(new AccelerateInterpolator());
                indicator.setEndInterpolator(new DecelerateInterpolator(1.6f));
                indicator.setYOffset(UIUtil.dip2px(context, 39));
                indicator.setLineHeight(UIUtil.dip2px(context, 1));
                indicator.setColors(getActivity().getResources().getColor(R.color.black));
                return indicator;
            }
        });
        magicIndicator.setNavigator(commonNavigator);
        // Bound after the navigator is set, so the strip follows the pager's scrolling and page
        // changes.
        ViewPagerHelper.bind(magicIndicator, viewpager);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }
}
