/*
 * Fetches a list of topic titles from the server once at startup and builds one HWTJListFragment
 * page per title, with a scrolling MagicIndicator tab strip bound to the ViewPager. Header buttons
 * close the screen, open HWTJClassActivity, or open either the login screen or HWTJPushActivity
 * depending on whether a token is stored. The activity registers with EventBus in onCreate and
 * unregisters in onDestroy. In between, a MessageEvent whose laiyuan is "hwtj" moves the pager to
 * the event's page number. Tabs appear only after a successful response with at least one title;
 * until then the pager has no adapter.
 */
package com.obvalia.haowen.app.ui.home;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.Gson;
import com.obvalia.haowen.app.R;
import com.obvalia.haowen.app.base.BaseActivity;
import com.obvalia.haowen.app.base.SV;
import com.obvalia.haowen.app.base.ViewPagerFragmentAdapter;
import com.obvalia.haowen.app.entitys.DataBean;
import com.obvalia.haowen.app.entitys.MessageEvent;
import com.obvalia.haowen.app.entitys.TobBean;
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

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

public class TJList3Activity extends BaseActivity {

    private LinearLayout rootview;
    private MagicIndicator magicIndicator;
    private ViewPager viewpager;
    private List<DataBean> wdList = new ArrayList<>();
    private List<DataBean> jyList = new ArrayList<>();
    /**
     * Holds this activity itself, so lambdas and anonymous callbacks can pass it where a Context
     * is needed.
     */
    private TJList3Activity context;
    private ImageView back;
    private TextView search;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tj_list3);
        context = this;
        // Registration must happen before any event can reach onMessageEvent, and it is paired
        // with the unregister call in onDestroy.
        EventBus.getDefault().register(this);
        initView();
        initData();
    }

    private void initView() {
        findViewById(R.id.back).setOnClickListener(view -> {
            finish();
        });
        findViewById(R.id.add).setOnClickListener(view -> {

            startActivity(new Intent(context, HWTJClassActivity.class).putExtra("laiyuan","jingyan"));
        });
        findViewById(R.id.push).setOnClickListener(view -> {
            // TextUtils.isEmpty treats a null and an empty token alike, so in either case the user
            // goes to log in instead of the push screen.
            if (TextUtils.isEmpty(SharedPreferencesUtil.getSPString(context, SV.TOKEN))) {
                startActivity(new Intent(context, LoginActivity.class));
            } else {
                startActivity(new Intent(context, HWTJPushActivity.class));
            }
        });
        magicIndicator = findViewById(R.id.magic_indicator);
        viewpager = findViewById(R.id.viewpager);
        rootview = findViewById(R.id.rootview);
    }


    private void initData() {
        // The token header is read from shared preferences at request time and may be empty when
        // nobody is logged in; the request is sent either way.
        OkHttpUtils.get().url("https://api.qa-service.example/api/v1/home/gettopics/3").addHeader("token", SharedPreferencesUtil.getSPString(context, SV.TOKEN)).build().execute(new StrCallback() {
            @Override
            public void onResponse(String response, int id) {
                super.onResponse(response, id);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // Only result_code 200 leads to building pages. Any other code shows the
                    // server's message as a toast, and a body that is not JSON is only logged.
                    if (jsonObject.optInt("result_code") == 200) {
                        TobBean bean = new Gson().fromJson(response, TobBean.class);
                        if (bean.getData() != null) {
                            // A null or empty title list skips setUI, so the pager keeps no
                            // adapter and the screen shows no tabs.
                            if (bean.getData().size() >= 1) {
                                setUI(bean.getData());
                            }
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
     * Each title becomes one fragment whose arguments carry the title under "titler" and its index
     * under "number". For example, titles A, B, C give fragments numbered 0, 1, 2 in that order,
     * which matches both the pager positions and the tab indexes.
     */
    private void setUI(List<String> title) {
        ArrayList<Fragment> fragmentList = new ArrayList<>();
        for (int i = 0; i < title.size(); i++) {
            HWTJListFragment fragment = new HWTJListFragment();
            Bundle bundle = new Bundle();
            bundle.putString("titler", title.get(i));
            bundle.putInt("number", i);
            fragment.setArguments(bundle);
            fragmentList.add(fragment);
        }
        ViewPagerFragmentAdapter mAdapter = new ViewPagerFragmentAdapter(getSupportFragmentManager(), fragmentList);
        viewpager.setAdapter(mAdapter);
        // Allowing as many offscreen pages as there are fragments keeps every page alive once
        // created, so switching tabs does not rebuild them.
        viewpager.setOffscreenPageLimit(fragmentList.size());

        magicIndicator.setBackgroundColor(Color.WHITE);
        CommonNavigator commonNavigator = new CommonNavigator(context);
        // When the strip scrolls, the selected tab is moved toward 80% of the strip's width.
        commonNavigator.setScrollPivotX(0.8f);
        commonNavigator.setAdapter(new CommonNavigatorAdapter() {
            @Override
            public int getCount() {
                return title == null ? 0 : title.size();
            }

            @Override
            public IPagerTitleView getTitleView(Context context, final int index) {
                ScaleTransitionPagerTitleView simplePagerTitleView = new ScaleTransitionPagerTitleView(context);
                simplePagerTitleView.setText(title.get(index));
                simplePagerTitleView.setTextSize(18);
                simplePagerTitleView.setNormalColor(context.getResources().getColor(R.color.color_999999));
                simplePagerTitleView.setSelectedColor(context.getResources().getColor(R.color.black));
                simplePagerTitleView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Tapping a tab moves the pager. ViewPagerHelper.bind then carries the
                        // pager's scrolling back into the indicator.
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
                // The underline offset and height are given in dp and converted to pixels for the
                // device density.
                indicator.setYOffset(UIUtil.dip2px(context, 39));
                indicator.setLineHeight(UIUtil.dip2px(context, 1));
                indicator.setColors(context.getResources().getColor(R.color.black));
                return indicator;
            }
        });
        magicIndicator.setNavigator(commonNavigator);
        // Binding after setNavigator lets the pager's scrolls and selections drive the tab strip's
        // highlight and underline animation.
        ViewPagerHelper.bind(magicIndicator, viewpager);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)//在ui线程执行
    public void onMessageEvent(MessageEvent event) {
        // equals is called on getLaiyuan(), so the event must carry a non-null laiyuan. Events
        // with any other value are ignored.
        if (event.getLaiyuan().equals("hwtj")) {
            // Before setUI runs, the pager has no adapter and ignores this call. An index past the
            // last page is clamped by ViewPager to the last page.
            viewpager.setCurrentItem(event.getNumber());
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistering stops EventBus from delivering events to this finished activity.
        EventBus.getDefault().unregister(this);
    }
}
