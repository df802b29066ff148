/*
 * Builds a search screen whose tabs come from a server topic list. onCreate reads the "type"
 * extra, wires the views, then fetches tab names through getTitler when type is 1 or initData
 * otherwise. Both responses pass a list to setUI, which adds a fixed first entry, builds one
 * fragment per entry and binds a MagicIndicator tab strip to the ViewPager. The typed keyword
 * lives in suoyin and is pushed into the fragments on typing, on page change or on tapping sousuo.
 * The arrayList and fragment fields are assigned only in setUI, after a response.
 */
package com.obvalia.haowen.app.ui.home;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.Gson;
import com.obvalia.haowen.app.R;
import com.obvalia.haowen.app.base.BaseActivity;
import com.obvalia.haowen.app.base.SV;
import com.obvalia.haowen.app.base.ViewPagerFragmentAdapter;
import com.obvalia.haowen.app.entitys.TobBean;
import com.obvalia.haowen.app.entitys.XueLiBean;
import com.obvalia.haowen.app.utils.SharedPreferencesUtil;
import com.obvalia.haowen.app.utils.StrCallback;
import com.obvalia.haowen.app.utils.ToastUtil;
import com.zhy.http.okhttp.OkHttpUtils;

import java.util.ArrayList;
import java.util.List;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.ViewPagerHelper;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.ColorTransitionPagerTitleView;

import org.json.JSONException;
import org.json.JSONObject;

public class SearchActivity extends BaseActivity {
    /**
     * Holds this activity so the network callbacks can pass it to the toast and preference
     * helpers.
     */
    private SearchActivity context;
    private EditText search;
    private TextView sousuo;
    private MagicIndicator magicIndicator;
    private ViewPager viewpager;
    private LinearLayout rootview;
    private ArrayList<Fragment> arrayList;
    /**
     * Current keyword, shared by the text watcher, the sousuo button, the page listener and
     * getSuoyin/setSuoyin.
     */
    public String suoyin = "";
    /**
     * Chooses which request loads the tabs and is passed on to every page fragment in its
     * arguments.
     */
    private int type;
    /**
     * Page 0 is kept apart from arrayList so it can be given the keyword whichever page is
     * showing.
     */
    private SearchFragment0 fragment;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search2);
        context = this;
        // The default of 3 applies when the extra is absent, which sends the activity down the
        // initData path.
        type = getIntent().getIntExtra("type", 3);
        initView();
        if (type == 1) {
            getTitler();
        } else {
            initData();
        }
    }

    private void initView() {

        findViewById(R.id.back).setOnClickListener(v -> finish());
        search = findViewById(R.id.search);
        sousuo = findViewById(R.id.sousuo);
        magicIndicator = findViewById(R.id.tablayout);
        viewpager = findViewById(R.id.viewpager);
        rootview = findViewById(R.id.rootview);

        search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Each keystroke updates suoyin and pushes it to the visible page if it is at
                // index 1 or above. The cast holds because setUI puts a SearchFragment at every
                // index from 1.
                suoyin = s.toString();
                if (viewpager.getCurrentItem() >= 1) {
                    ((SearchFragment) arrayList.get(viewpager.getCurrentItem())).setSuoYin(suoyin);
                }
                // The page 0 fragment gets the keyword even while another page is showing.
                if (fragment != null) {
                    fragment.setSuoYin(suoyin);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        viewpager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int index) {
                // A newly selected page is given the latest keyword, so a page that was not
                // visible during typing catches up.
                if (index >= 1) {
                    ((SearchFragment) arrayList.get(index)).setSuoYin(suoyin);
                } else {
                    if (fragment != null) {
                        fragment.setSuoYin(suoyin);
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
        sousuo.setOnClickListener(v -> {
            // The button reads the field text directly instead of relying on the value the watcher
            // stored.
            suoyin = search.getText().toString();
            if (viewpager.getCurrentItem() >= 1) {
                ((SearchFragment) arrayList.get(viewpager.getCurrentItem())).setSuoYin(suoyin);
            }
            if (fragment != null) {
                fragment.setSuoYin(suoyin);
            }
        });
    }


    /**
     * The caller's list is changed in place by inserting the fixed entry at index 0. Three topics
     * therefore give four pages, indices 0 to 3. Page i gets number i + 1, so page 0 has number 1
     * and the last topic has number 4.
     */
    private void setUI(List<XueLiBean.DataBean> list) {
        XueLiBean.DataBean dataBean = new XueLiBean.DataBean();
        dataBean.setTopic_name("热搜");
        list.add(0, dataBean);

        arrayList = new ArrayList<>();
        for (int i = 0; i < list.size(); i++) {
            if (i == 0) {
                // Page 0 gets only number and type, with no titler or id, since the fixed entry
                // has neither.
                fragment = new SearchFragment0();
                Bundle bundle1 = new Bundle();
                bundle1.putInt("number", i + 1);
                bundle1.putInt("type", type);
                fragment.setArguments(bundle1);
                arrayList.add(fragment);
                continue;
            }
            // This local variable hides the fragment field, so the field keeps pointing at page 0.
            SearchFragment fragment = new SearchFragment();
            Bundle bundle = new Bundle();

            bundle.putString("titler", list.get(i).getTopic_name());
            bundle.putString("id", list.get(i).getId());
            bundle.putInt("number", i + 1);
            bundle.putInt("type", type);
            fragment.setArguments(bundle);
            arrayList.add(fragment);
        }

        ViewPagerFragmentAdapter adapter = new ViewPagerFragmentAdapter(getSupportFragmentManager(), arrayList);
        viewpager.setAdapter(adapter);
        // Setting the limit to the page count keeps every page's fragment alive instead of letting
        // far pages be destroyed when scrolled away.
        viewpager.setOffscreenPageLimit(arrayList.size());

        magicIndicator.setBackgroundColor(Color.WHITE);
        CommonNavigator commonNavigator = new CommonNavigator(this);
        commonNavigator.setAdapter(new CommonNavigatorAdapter() {
            @Override
            public int getCount() {
                // Uses the same list that now includes the fixed entry, so the tab count equals
                // the page count.
                return list.size();
            }

            @Override
            public IPagerTitleView getTitleView(Context context, int index) {
                ColorTransitionPagerTitleView colorTransitionPagerTitleView = new ColorTransitionPagerTitleView(context);
                colorTransitionPagerTitleView.setNormalColor(Color.GRAY);
                colorTransitionPagerTitleView.setSelectedColor(Color.BLACK);
                colorTransitionPagerTitleView.setText(list.get(index).getTopic_name());
                colorTransitionPagerTitleView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Tapping a tab moves the pager, and the binding below moves the indicator
                        // to match.
                        viewpager.setCurrentItem(index);
                    }
                });
                return colorTransitionPagerTitleView;
            }

            @Override
            public IPagerIndicator getIndicator(Context context) {
                LinePagerIndicator indicator = new LinePagerIndicator(context);
                indicator.setMode(LinePagerIndicator.MODE_WRAP_CONTENT);
                indicator.setColors(Color.BLACK);
                return indicator;
            }
        });
        magicIndicator.setNavigator(commonNavigator);
        // Forwards the pager's scroll and selection events to the indicator so the line follows
        // swipes.
        ViewPagerHelper.bind(magicIndicator, viewpager);


    }

    // loads the topic tabs
    private void initData() {
        OkHttpUtils.get().url("https://api.search-app.example/api/v1/home/gettopics/1").addHeader("token", SharedPreferencesUtil.getSPString(context, SV.TOKEN))
                .build().execute(new StrCallback() {
            @Override
            public void onResponse(String response, int id) {
                super.onResponse(response, id);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // Only result_code 200 builds the tabs. A null or empty data list leaves the
                    // pager without an adapter and shows no message.
                    if (jsonObject.optInt("result_code") == 200) {
                        XueLiBean xueLiBean = new Gson().fromJson(response, XueLiBean.class);
                        if (xueLiBean.getData() != null && xueLiBean.getData().size() >= 1) {
                            List<XueLiBean.DataBean> list = xueLiBean.getData();
                            setUI(list);
                        }


                    } else {
                        // Any other code shows the server's message as a toast.
                        ToastUtil.showShortToast(context, jsonObject.optString("message"));
                    }

                } catch (JSONException e) {
                    // A body that is not valid JSON is only logged, so the screen stays without
                    // tabs.
                    e.printStackTrace();
                }
            }
        });
    }

    // loads the tabs for type 1; each name is also used as the tab id
    private void getTitler() {
        OkHttpUtils.get().url("https://api.search-app.example/api/v1/home/gettopics/3").addHeader("token", SharedPreferencesUtil.getSPString(context, SV.TOKEN))
                .build().execute(new StrCallback() {
            @Override
            public void onResponse(String response, int id) {
                super.onResponse(response, id);
                try {
                    JSONObject jsonObjects = new JSONObject(response);
                    if (jsonObjects.optInt("result_code") == 200) {
                        TobBean tobBean = new Gson().fromJson(response, TobBean.class);
                        if (tobBean.getData() != null && tobBean.getData().size() >= 1) {
                            List<XueLiBean.DataBean> list = new ArrayList<>();
                            for (int i = 0; i < tobBean.getData().size(); i++) {
                                XueLiBean.DataBean dataBean = new XueLiBean.DataBean();
                                dataBean.setTopic_name(tobBean.getData().get(i));
                                dataBean.setId(tobBean.getData().get(i));
                                // Inserting at index 0 reverses the server order. Data a, b, c
                                // becomes c, b, a, and setUI then adds the fixed entry in front,
                                // giving tabs fixed, c, b, a.
                                list.add(0, dataBean);
                            }
                            setUI(list);
                        }

                    } else {
                        ToastUtil.showShortToast(context, jsonObjects.optString("message"));
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        });
    }

    /**
     * Returns the keyword last stored by typing, the button or setSuoyin.
     */
    public String getSuoyin() {

        return suoyin;
    }

    public void setSuoyin(String keyword) {
        // setText fires the TextWatcher, which already stores the keyword and pushes it to the
        // fragments. The assignment below stores the same value again.
        search.setText(keyword);
        suoyin = keyword;
    }
}
