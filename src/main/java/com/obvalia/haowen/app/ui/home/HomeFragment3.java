/*
 * Shows the user's attention list from the getattentions endpoint in a ListView, ten rows per
 * page, through a HuaTiListAdapter. gzList is shared with that adapter, so every load appends to
 * it and then notifies the adapter. Pull-to-refresh and a successful follow or unfollow clear the
 * list and reset pages to 1 before fetching again. Load-more increments pages and appends the next
 * page. The adapter's toggle callback picks the doattention or closeattention request for an id.
 */
package com.obvalia.haowen.app.ui.home;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.google.gson.Gson;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.obvalia.haowen.app.R;
import com.obvalia.haowen.app.base.BaseFragment;
import com.obvalia.haowen.app.base.SV;
import com.obvalia.haowen.app.entitys.BaseListBean;
import com.obvalia.haowen.app.entitys.DataBean;
import com.obvalia.haowen.app.utils.ProgressDialogs;
import com.obvalia.haowen.app.utils.SharedPreferencesUtil;
import com.obvalia.haowen.app.utils.StrCallback;
import com.obvalia.haowen.app.utils.ToastUtil;
import com.zhy.http.okhttp.OkHttpUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class HomeFragment3 extends BaseFragment {

    /**
     * Pull container whose refresh and load-more gestures drive getList; both of its indicators
     * are finished when a list response arrives.
     */
    private SmartRefreshLayout slidingLayout;
    private ListView listview;
    /**
     * The 1-based page number sent as the "page" parameter. It is reset to 1 whenever gzList is
     * cleared and raised by one on load-more.
     */
    private int pages = 1;
    private HuaTiListAdapter adapter1;
    /**
     * This same instance is handed to the adapter, so it has to be changed in place with clear and
     * addAll. A new list assigned here would not reach the adapter.
     */
    private List<DataBean> gzList = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.include_listview, container, false);
        // A view made again for the same fragment starts over from page 1, so the rows it kept
        // are not followed by the same page once more.
        gzList.clear();
        pages = 1;
        initView(view);
        // Loads the first page as soon as the view exists, using the pages value of 1.
        getList();
        return view;
    }

    private void initView(View view) {
        slidingLayout = view.findViewById(R.id.slidingLayout);
        listview = view.findViewById(R.id.listview);

        adapter1 = new HuaTiListAdapter(getActivity(), gzList, 2);
        listview.setAdapter(adapter1);
        slidingLayout.setEnableLoadMore(true);
        slidingLayout.setEnableRefresh(true);
        // Refresh empties the rows and redraws before the request, so page 1 lands in an empty
        // list instead of after the old rows.
        slidingLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                gzList.clear();
                adapter1.notifyDataSetChanged();
                pages = 1;
                getList();
            }
        });
        slidingLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                // The page is raised before the request. For example, after the first page pages
                // becomes 2, and rows 11 to 20 are appended after the existing ten.
                pages += 1;
                getList();
            }
        });
        adapter1.setOnGuanZhuLitener(new HuaTiListAdapter.OnGuanZhuLitener() {
            @Override
            public void onGuanZhu(boolean guanzhu, String id) {
                // true sends doattention and false sends closeattention. Both reload the list from
                // page 1 when they succeed.
                if (guanzhu) {
                    guanzhu(id);
                } else {
                    quguan(id);
                }
            }
        });
    }


    /**
     * Requests page `pages` with per_page 10 and the stored token as a header. On result_code 200
     * it appends the returned rows; any other code shows the server's message as a toast.
     */
    private void getList() {
        String url = "https://api.qa-app.example/api/v1/user/getattentions";
        OkHttpUtils.get()
                .url(url)
                .addHeader("token", SharedPreferencesUtil.getSPString(getContext(), SV.TOKEN))
                .addParams("page", "" + pages)
                .addParams("per_page", "10")
                .build()
                .execute(new StrCallback() {
                    @Override
                    public void onResponse(String response, int id) {
                        super.onResponse(response, id);
                        // The callback does not record whether refresh or load-more started the
                        // request, so both indicators are finished.
                        slidingLayout.finishRefresh();
                        slidingLayout.finishLoadMore();
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            // optInt gives 0 when result_code is absent or not numeric, so such a
                            // response takes the toast branch.
                            if (jsonObject.optInt("result_code") == 200) {
                                // The body is parsed twice: as a JSONObject for the code check,
                                // then by Gson into BaseListBean for the rows.
                                BaseListBean baseBean = new Gson().fromJson(response, BaseListBean.class);
                                // Null or empty data leaves gzList and the adapter untouched.
                                if (baseBean.getData() != null && baseBean.getData().size() >= 1) {
                                    gzList.addAll(baseBean.getData());
                                    adapter1.notifyDataSetChanged();
                                }
                            } else {
                                ToastUtil.showShortToast(getContext(), jsonObject.optString("message"));
                            }
                        } catch (JSONException e) {
                            // A body that is not JSON is only printed to the log, with no toast
                            // and no change to the list.
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * Sends doattention for this id. On success it refetches the whole list from page 1 instead of
     * editing the changed row locally.
     */
    private void guanzhu(String id) {
        ProgressDialogs.showProgressDialog(getContext());
        String url = "https://api.qa-app.example/api/v1/user/doattention/" + id;
        OkHttpUtils.get()
                .url(url)
                .addHeader("token", SharedPreferencesUtil.getSPString(getContext(), SV.TOKEN))
                .build()
                .execute(new StrCallback() {
                    @Override
                    public void onResponse(String response, int id) {
                        // The int id in this callback is the request id, and it shadows the item
                        // id parameter of the method.
                        super.onResponse(response, id);
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            if (jsonObject.optInt("result_code") == 200) {
                                gzList.clear();
                                adapter1.notifyDataSetChanged();
                                pages = 1;
                                getList();
                            } else {
                                ToastUtil.showShortToast(getContext(), jsonObject.optString("message"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * Mirrors guanzhu but sends closeattention for the id, with the same reload from page 1 on
     * success.
     */
    private void quguan(String id) {
        ProgressDialogs.showProgressDialog(getContext());
        String url = "https://api.qa-app.example/api/v1/user/closeattention/" + id;
        OkHttpUtils.get()
                .url(url)
                .addHeader("token", SharedPreferencesUtil.getSPString(getContext(), SV.TOKEN))
                .build()
                .execute(new StrCallback() {
                    @Override
                    public void onResponse(String response, int id) {
                        super.onResponse(response, id);
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            if (jsonObject.optInt("result_code") == 200) {
                                gzList.clear();
                                adapter1.notifyDataSetChanged();
                                pages = 1;
                                getList();
                            } else {
                                ToastUtil.showShortToast(getContext(), jsonObject.optString("message"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }
}
