/*
 * Shows two paged lists side by side in a ViewPager, one filled from a topic endpoint and one from
 * a user endpoint, with the huati and renqi labels acting as tabs over them. Each list keeps its
 * own page counter and backing list; pull-to-refresh clears the list and resets its counter to 1,
 * while load-more raises the counter, and both then call the matching fetch method, which appends
 * whatever the server returns. Follow and unfollow taps on the second list send a request and, on
 * success, reload that list from page 1. Both fetches run once each time the view is created.
 */
package com.obvalia.haowen.app.ui.home;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.Gson;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.footer.ClassicsFooter;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.obvalia.haowen.app.R;
import com.obvalia.haowen.app.base.BaseFragment;
import com.obvalia.haowen.app.base.SV;
import com.obvalia.haowen.app.base.ViewPagerViewAdapter;
import com.obvalia.haowen.app.entitys.BaseListBean;
import com.obvalia.haowen.app.entitys.DataBean;
import com.obvalia.haowen.app.ui.login.LoginActivity;
import com.obvalia.haowen.app.utils.ProgressDialogs;
import com.obvalia.haowen.app.utils.SharedPreferencesUtil;
import com.obvalia.haowen.app.utils.StrCallback;
import com.obvalia.haowen.app.utils.ToastUtil;
import com.zhy.http.okhttp.OkHttpUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Both SmartRefreshLayouts, adapters and lists are built in initView, which onCreateView calls
 * before any request is sent, so the network callbacks can rely on these fields being set.
 */
public class HomeFragment1 extends BaseFragment implements View.OnClickListener{

    private TextView huati;
    private TextView renqi;
    private ViewPager viewpager;
    private HomeHTListAdapter adapter1;
    private HuaTiListAdapter adapter2;
    private SmartRefreshLayout slidingLayout;
    private ListView listview1;
    private SmartRefreshLayout slidingLayout2;
    private ListView listview2;
    /**
     * Backing lists for the two adapters; they are cleared or appended to in place and then the
     * adapter is notified, never replaced, so each adapter keeps showing the same list object.
     */
    private List<DataBean> htList = new ArrayList<>();
    private List<DataBean> rqList = new ArrayList<>();

    /**
     * Next page to request for each list, starting at 1; getList sends page1 and getList2 sends
     * page2 as the page parameter.
     */
    private int page1 = 1;
    private int page2 = 1;


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View inflate = inflater.inflate(R.layout.fragment_home1, container, false);
        // A view made again for the same fragment starts over from page 1, so the rows it kept
        // are not followed by the same page once more.
        htList.clear();
        rqList.clear();
        page1 = 1;
        page2 = 1;
        // initView must run before the two fetches because their callbacks touch slidingLayout,
        // slidingLayout2 and the adapters.
        initView(inflate);

        getList();
        getList2();
        return inflate;
    }

    private void initView(View v) {
        huati = v.findViewById(R.id.huati);
        renqi = v.findViewById(R.id.renqi);
        viewpager = v.findViewById(R.id.viewpager);
        ArrayList<View> views = new ArrayList<>();
        // Each page is a fresh copy of the same include_listview layout, so the ids slidingLayout
        // and listview are looked up on that copy rather than on the fragment view, where they
        // would not be found.
        View inflate = LayoutInflater.from(getActivity()).inflate(R.layout.include_listview, null);
        slidingLayout = inflate.findViewById(R.id.slidingLayout);
        ClassicsFooter classicsFooter = new ClassicsFooter(getActivity());
        slidingLayout.setRefreshFooter(classicsFooter);
        slidingLayout.setEnableLoadMore(true);
        slidingLayout.setEnableRefresh(true);
        listview1 = inflate.findViewById(R.id.listview);
        adapter1 = new HomeHTListAdapter(getActivity(), htList);
        listview1.setAdapter(adapter1);
        View inflate2 = LayoutInflater.from(getActivity()).inflate(R.layout.include_listview, null);
        slidingLayout2 = inflate2.findViewById(R.id.slidingLayout);
        ClassicsFooter classicsFooter2 = new ClassicsFooter(getActivity());
        slidingLayout2.setRefreshFooter(classicsFooter2);
        slidingLayout2.setEnableLoadMore(true);
        slidingLayout2.setEnableRefresh(true);
        listview2 = inflate2.findViewById(R.id.listview);
        adapter2 = new HuaTiListAdapter(getActivity(), rqList,2);
        listview2.setAdapter(adapter2);
        views.add(inflate);
        views.add(inflate2);
        ViewPagerViewAdapter viewPagerViewAdapter = new ViewPagerViewAdapter(views);
        viewpager.setAdapter(viewPagerViewAdapter);
        // With only two pages, a limit of 2 keeps both pages alive, so swiping between them never
        // destroys a list and loses its loaded rows or scroll position.
        viewpager.setOffscreenPageLimit(2);
        initLitener();
    }

    private void initLitener() {
        huati.setOnClickListener(this);
        renqi.setOnClickListener(this);
        slidingLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // Rows are only ever appended by getList, so the list must be emptied and the
                // counter reset before fetching; otherwise page 1 would be added below the rows
                // already shown.
                htList.clear();
                adapter1.notifyDataSetChanged();
                page1 = 1;
                getList();
            }
        });
        slidingLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                // The counter is raised before the request, so the value sent is the next page;
                // after page 1 has loaded, a pull sends page=2, then page=3 on the following pull.
                page1++;
                getList();
            }
        });

        slidingLayout2.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                rqList.clear();
                adapter2.notifyDataSetChanged();
                page2 = 1;
                getList2();
            }
        });
        slidingLayout2.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                page2++;
                getList2();
            }
        });

        viewpager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                if (position == 0){
                    huati.setTextColor(getResources().getColor(R.color.color_0073EE));
                    huati.setBackgroundResource(R.drawable.grzy_class_shape2);
                    renqi.setTextColor(getResources().getColor(R.color.color_666666));
                    renqi.setBackgroundResource(R.drawable.grzy_class_shape);
                } else {
                    huati.setTextColor(getResources().getColor(R.color.color_666666));
                    huati.setBackgroundResource(R.drawable.grzy_class_shape);
                    renqi.setTextColor(getResources().getColor(R.color.color_0073EE));
                    renqi.setBackgroundResource(R.drawable.grzy_class_shape2);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        adapter2.setOnGuanZhuLitener(new HuaTiListAdapter.OnGuanZhuLitener() {
            @Override
            public void onGuanZhu(boolean isguan, String id) {
                // An empty stored token sends the user to LoginActivity without making a request;
                // with a token, isguan picks guanzhu when true and quguan when false.
                if (TextUtils.isEmpty(SharedPreferencesUtil.getSPString(getContext(),
                        SV.TOKEN))) {//未登录
                    startActivity(new Intent(getContext(), LoginActivity.class));
                } else if (isguan){
                    guanzhu(id);
                } else {
                    quguan(id);
                }
            }
        });

        listview1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The tapped position indexes straight into htList, which works because the
                // adapter is built over that same list; the topic id and name go out as the "id"
                // and "name" extras.
                startActivity(new Intent(getActivity(), HTClassListActivity.class)
                        .putExtra("id", htList.get(position).topic_id)
                        .putExtra("name", htList.get(position).topic_name));
            }
        });

    }

    @Override
    public void onClick(View v) {
        // Only the two label views get this listener, so any other id falls through the switch and
        // does nothing.
        switch (v.getId()){
            case R.id.huati:
                viewpager.setCurrentItem(0);
                break;
            case R.id.renqi:
                viewpager.setCurrentItem(1);
                break;
        }
    }

    private void getList() {
        // Sends the stored token as a header and asks for 10 rows per page; page1 is read when the
        // request is built, so a later change to it does not affect a request already sent.
        OkHttpUtils.get().url("https://api.app.example/api/v1/home/popularbytopic")
                .addHeader("token", SharedPreferencesUtil.getSPString(getContext(), SV.TOKEN))
                .addParams("page", "" + page1)
                .addParams("per_page", "10")
                .build().execute(new StrCallback() {
            @Override
            public void onResponse(String response, int id) {
                super.onResponse(response, id);
                // Both indicators are closed whatever started the request, since the same method
                // serves refresh, load-more and the first load from onCreateView.
                slidingLayout.finishRefresh();
                slidingLayout.finishLoadMore();
                JSONObject json = null;
                try {
                    json = new JSONObject(response);
                    // Only a result_code of exactly 200 is treated as success; a missing field
                    // reads as 0 through optInt and takes the toast branch, which shows the
                    // server's message.
                    if (json.optInt("result_code") == 200) {
                        BaseListBean baseListBean = new Gson().fromJson(response, BaseListBean.class);
                        // An empty or missing data array leaves the list and adapter untouched, so
                        // reaching the last page adds nothing.
                        if (baseListBean.getData() != null && baseListBean.getData().size() >= 1) {
                            htList.addAll(baseListBean.getData());
                            adapter1.notifyDataSetChanged();
                        }
                    } else {
                        ToastUtil.showShortToast(getContext(), json.optString("message"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void getList2() {
        // Mirrors getList for the second list, using page2, rqList, adapter2 and slidingLayout2,
        // so a change to one fetch usually needs the same change here.
        OkHttpUtils.get().url("https://api.app.example/api/v1/home/popularbyuser")
                .addHeader("token", SharedPreferencesUtil.getSPString(getContext(), SV.TOKEN))
                .addParams("page", "" + page2)
                .addParams("per_page", "10")
                .build().execute(new StrCallback() {
            @Override
            public void onResponse(String response, int id) {
                super.onResponse(response, id);
                slidingLayout2.finishRefresh();
                slidingLayout2.finishLoadMore();
                JSONObject json = null;
                try {
                    json = new JSONObject(response);
                    if (json.optInt("result_code") == 200) {
                        BaseListBean baseListBean = new Gson().fromJson(response, BaseListBean.class);
                        // Results are appended after whatever rqList already holds, so callers
                        // that want a fresh list clear it and reset page2 first, as refresh,
                        // guanzhu and quguan do.
                        if (baseListBean.getData() != null && baseListBean.getData().size() >= 1){
                            rqList.addAll(baseListBean.getData());
                            adapter2.notifyDataSetChanged();
                        }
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
     * The user id is appended to the request path; the progress dialog is shown before sending so
     * the tap gives feedback while waiting.
     */
    private void guanzhu(String id) {
        ProgressDialogs.showProgressDialog(getContext());
        OkHttpUtils.get().url("https://api.app.example/api/v1/user/doattention/" + id)
                .addHeader("token", SharedPreferencesUtil.getSPString(getContext(), SV.TOKEN))
                .build().execute(new StrCallback() {
            @Override
            public void onResponse(String response, int id) {
                super.onResponse(response, id);
                JSONObject json = null;
                try {
                    json = new JSONObject(response);
                    if (json.optInt("result_code") == 200) {
                        // On success the whole second list is reloaded from page 1, so every row's
                        // follow state comes back from the server instead of being patched
                        // locally.
                        rqList.clear();
                        adapter2.notifyDataSetChanged();
                        page2 = 1;
                        getList2();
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
     * Same flow as guanzhu, but calls the unfollow path; after a successful response the second
     * list is likewise cleared and fetched again from page 1.
     */
    private void quguan(String id) {
        ProgressDialogs.showProgressDialog(getContext());
        OkHttpUtils.get().url("https://api.app.example/api/v1/user/closeattention/" + id)
                .addHeader("token", SharedPreferencesUtil.getSPString(getContext(), SV.TOKEN))
                .build().execute(new StrCallback() {
            @Override
            public void onResponse(String response, int id) {
                super.onResponse(response, id);
                JSONObject json = null;
                try {
                    json = new JSONObject(response);
                    if (json.optInt("result_code") == 200) {
                        rqList.clear();
                        adapter2.notifyDataSetChanged();
                        page2 = 1;
                        getList2();
                    } else {
                        ToastUtil.showShortToast(getContext(), json.optString("message"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
