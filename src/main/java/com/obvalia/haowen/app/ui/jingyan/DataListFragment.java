/*
 * Shows a paged list of DataBean rows loaded from one of four forum endpoints, picked by the
 * "number" argument. onCreateView reads the arguments, initView binds the shared list to the
 * adapter and wires the refresh gestures, and initData sends the request for the current page.
 * Pull-to-refresh empties the list and resets page1 to 1, while load-more bumps page1. Each
 * response callback stops both indicators and appends the returned rows to the same list. Every
 * request sends the stored token header and asks for 10 rows per page.
 */
package com.obvalia.haowen.app.ui.jingyan;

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
import com.obvalia.haowen.app.utils.SharedPreferencesUtil;
import com.obvalia.haowen.app.utils.StrCallback;
import com.obvalia.haowen.app.utils.ToastUtil;
import com.zhy.http.okhttp.OkHttpUtils;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class DataListFragment extends BaseFragment {
    private String titler;
    private ListView listview1;
    private TieZiListAdapter adapter1;
    /**
     * The adapter holds this same ArrayList, so clearing or appending here followed by
     * notifyDataSetChanged is how the view is updated.
     */
    private ArrayList<DataBean> list = new ArrayList<>();
    private SmartRefreshLayout slidingLayout;
    /**
     * The page to request next starts at 1 and is read when each request is built, so it must be
     * set before initData runs.
     */
    private int page1 = 1;
    /**
     * Chooses the endpoint in initData.
     */
    private int number;
    /**
     * Topic id sent only by getData4.
     */
    private String id;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View inflate = inflater.inflate(R.layout.include_listview, container, false);
        // initView calls equals on titler, so a missing "titler" argument throws a
        // NullPointerException there.
        titler = getArguments().getString("titler");
        id=getArguments().getString("id");
        // Bundle.getInt returns 0 when the key is absent, so a missing "number" falls through to
        // getData.
        number = getArguments().getInt("number");
        // initView must run first, because every response callback uses slidingLayout and
        // adapter1.
        initView(inflate);
        initData();
        return inflate;
    }

    private void initView(View inflate) {
        slidingLayout = inflate.findViewById(R.id.slidingLayout);
        listview1 = inflate.findViewById(R.id.listview);

        // The only difference between the branches is the first mode value passed to the adapter:
        // 1 for this exact title, 2 for any other title.
        if (titler.equals("推荐")) {
            adapter1 = new TieZiListAdapter(getActivity(), list, 1, 0);
            listview1.setAdapter(adapter1);
        } else {
            adapter1 = new TieZiListAdapter(getActivity(), list, 2, 0);
            listview1.setAdapter(adapter1);
        }
        slidingLayout.setEnableLoadMore(true);
        slidingLayout.setEnableRefresh(true);
        //刷新
        slidingLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // The list is cleared before page 1 is re-requested so the reloaded rows do not
                // sit after the old ones. The notify call drops the old rows from the view at
                // once.
                list.clear();
                adapter1.notifyDataSetChanged();
                page1 = 1;
                initData();

            }
        });
        //加载
        slidingLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                // page1 advances before the request, so after the first load at page 1 the next
                // pull asks for page 2 and then page 3, and the rows are appended in that order.
                page1++;
                initData();
            }
        });
    }

    private void initData() {
        // 0 uses getnewexperience, 1 uses gethotexperience, 2 uses getcollectexperience, and any
        // other value uses getexperiencebytopic with the topic id.
        if (number == 0) {
            getData();

        } else if (number == 1) {
            getData2();
        } else if (number == 2) {
            getData3();
        } else {
            getData4();
        }
    }

    /**
     * Sends an empty keyword and the current page1. The other three loaders differ only in path
     * and query parameters.
     */
    private void getData() {
        OkHttpUtils
                .get()
                .url("https://api.forum-app.example/api/v1/forum/getnewexperience")
                .addHeader("token", SharedPreferencesUtil.getSPString(getContext(), SV.TOKEN))
                .addParams("keyword", "")
                .addParams("page", page1 + "")
                .addParams("per_page", "10")
                .build()
                .execute(new StrCallback() {
                    @Override
                    public void onResponse(String response, int id) {
                        super.onResponse(response, id);
                        // Both indicators are stopped on every response, whichever gesture started
                        // the request, so neither stays spinning.
                        slidingLayout.finishRefresh();   //结束刷新
                        slidingLayout.finishLoadMore();  //结束加载
                        try {
                            JSONObject js = new JSONObject(response);
                            // optInt gives 0 when result_code is absent, so such a response takes
                            // the message branch.
                            if (js.optInt("result_code") == 200) {
                                BaseListBean baseListBean = new Gson().fromJson(response, BaseListBean.class);
                                // A null or empty data page leaves the list as it was. A full page
                                // adds up to 10 rows, so two loads give 20.
                                if (baseListBean.getData() != null && baseListBean.getData().size() >= 1) {
                                    list.addAll(baseListBean.getData());
                                    adapter1.notifyDataSetChanged();
                                }
                            } else {
                                // A result_code other than 200 shows the server message and keeps
                                // the current rows (none after a refresh).
                                ToastUtil.showShortToast(getContext(), js.optString("message"));
                            }
                        } catch (JSONException e) {
                            // Malformed JSON is only printed. The indicators were already stopped
                            // above, so the UI does not hang.
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * Same flow as getData against the gethotexperience path.
     */
    private void getData2() {
        OkHttpUtils
                .get()
                .url("https://api.forum-app.example/api/v1/forum/gethotexperience")
                .addHeader("token", SharedPreferencesUtil.getSPString(getContext(), SV.TOKEN))
                .addParams("keyword", "")
                .addParams("page", page1 + "")
                .addParams("per_page", "10")
                .build()
                .execute(new StrCallback() {
                    @Override
                    public void onResponse(String response, int id) {
                        super.onResponse(response, id);
                        slidingLayout.finishRefresh();   //结束刷新
                        slidingLayout.finishLoadMore();  //结束加载
                        try {
                            JSONObject js = new JSONObject(response);
                            if (js.optInt("result_code") == 200) {
                                BaseListBean baseListBean = new Gson().fromJson(response, BaseListBean.class);
                                if (baseListBean.getData() != null && baseListBean.getData().size() >= 1) {
                                    list.addAll(baseListBean.getData());
                                    adapter1.notifyDataSetChanged();
                                }
                            } else {
                                ToastUtil.showShortToast(getContext(), js.optString("message"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * Same flow without a keyword parameter.
     */
    private void getData3() {
        OkHttpUtils
                .get()
                .url("https://api.forum-app.example/api/v1/forum/getcollectexperience")
                .addHeader("token", SharedPreferencesUtil.getSPString(getContext(), SV.TOKEN))
                .addParams("page", page1 + "")
                .addParams("per_page", "10")
                .build()
                .execute(new StrCallback() {
                    @Override
                    public void onResponse(String response, int id) {
                        super.onResponse(response, id);
                        slidingLayout.finishRefresh();   //结束刷新
                        slidingLayout.finishLoadMore();  //结束加载
                        try {
                            JSONObject js = new JSONObject(response);
                            if (js.optInt("result_code") == 200) {
                                BaseListBean baseListBean = new Gson().fromJson(response, BaseListBean.class);
                                if (baseListBean.getData() != null && baseListBean.getData().size() >= 1) {
                                    list.addAll(baseListBean.getData());
                                    adapter1.notifyDataSetChanged();
                                }
                            } else {
                                ToastUtil.showShortToast(getContext(), js.optString("message"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * The topic id field is read when the request is built. Inside the callback the parameter
     * named id shadows that field.
     */
    private void getData4() {
        OkHttpUtils
                .get()
                .url("https://api.forum-app.example/api/v1/forum/getexperiencebytopic")
                .addHeader("token", SharedPreferencesUtil.getSPString(getContext(), SV.TOKEN))
                .addParams("topic_id", id)
                .addParams("page", page1 + "")
                .addParams("per_page", "10")
                .build()
                .execute(new StrCallback() {
                    @Override
                    public void onResponse(String response, int id) {
                        super.onResponse(response, id);
                        slidingLayout.finishRefresh();   //结束刷新
                        slidingLayout.finishLoadMore();  //结束加载
                        try {
                            JSONObject js = new JSONObject(response);
                            if (js.optInt("result_code") == 200) {
                                BaseListBean baseListBean = new Gson().fromJson(response, BaseListBean.class);
                                if (baseListBean.getData() != null && baseListBean.getData().size() >= 1) {
                                    list.addAll(baseListBean.getData());
                                    adapter1.notifyDataSetChanged();
                                }
                            } else {
                                ToastUtil.showShortToast(getContext(), js.optString("message"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }


}
