/*
 * Shows one kind of the user's orders in a pull-to-refresh, load-more list, the kind being the
 * "number" argument (0, 1 or 2) that also sets the adapter variant, the request endpoint and the
 * extras sent on item click. list is shared with OrderListAdapter: each reload clears it, resets
 * page to 1 and calls initData, while load-more increments page and lets the response append.
 * initData dispatches to one of three request methods that differ only in URL; each sends the
 * stored token with page and per_page=10, stops both the refresh and load-more indicators, and on
 * result_code 200 appends the parsed items.
 */
package com.obvalia.haowen.app.ui.mine;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.google.gson.Gson;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.obvalia.haowen.app.R;
import com.obvalia.haowen.app.base.BaseFragment;
import com.obvalia.haowen.app.base.SV;
import com.obvalia.haowen.app.entitys.OrderListBean;
import com.obvalia.haowen.app.utils.SharedPreferencesUtil;
import com.obvalia.haowen.app.utils.StrCallback;
import com.obvalia.haowen.app.utils.ToastUtil;
import com.zhy.http.okhttp.OkHttpUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderListFragment extends BaseFragment {

    private String titler;
    private SmartRefreshLayout slidingLayout;
    private ListView listview;
    private List<OrderListBean.DataBean> list = new ArrayList<>();
    private OrderListAdapter adapter;
    /**
     * Order kind read from the arguments in onCreateView; 0, 1 and 2 have handlers, while any
     * other value loads nothing and ignores clicks.
     */
    private int number;
    /**
     * One-based page number sent with each request; a reload sets it back to 1 and load-more adds
     * 1 before requesting.
     */
    private int page = 1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.include_listview, container, false);
        // Needs an arguments bundle; Bundle.getInt returns 0 when "number" is absent, which
        // selects the first kind.
        number = getArguments().getInt("number");
        initView(view);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads from page 1 every time the fragment resumes, including on return from the detail
        // screen; clearing and notifying first keeps old rows from showing while the request runs.
        // The adapter already exists here because onCreateView runs before onResume.
        list.clear();
        adapter.notifyDataSetChanged();
        page = 1;
        initData();
    }

    private void initView(View view) {
        slidingLayout = view.findViewById(R.id.slidingLayout);
        listview = view.findViewById(R.id.listview);
        slidingLayout.setEnableLoadMore(true);
        slidingLayout.setEnableRefresh(true);

        // The adapter receives this same list instance, so the clear and addAll calls in this
        // class are what it displays.
        adapter = new OrderListAdapter(getActivity(), list, number);
        listview.setAdapter(adapter);
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Every kind opens OrderContentActivity with number and the order id; goods orders
                // (2) also pass goods_id under the key "goodid".
                if (number == 2) {
                    startActivity(new Intent(getActivity(), OrderContentActivity.class)
                            .putExtra("number", number)
                            .putExtra("goodid", list.get(position).getGoods_id())
                            .putExtra("id", list.get(position).getId())
                    );
                } else if (number == 1) {
                    startActivity(new Intent(getActivity(), OrderContentActivity.class)
                            .putExtra("number", number)
                            .putExtra("id", list.get(position).getId())
                    );
                } else if (number == 0) {
                    startActivity(new Intent(getActivity(), OrderContentActivity.class)
                            .putExtra("number", number)
                            .putExtra("id", list.get(position).getId())
                    );
                }

            }
        });

        slidingLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // Same reset as onResume: the list must be emptied before page 1 is requested, or
                // the response would be appended after the stale rows.
                list.clear();
                adapter.notifyDataSetChanged();
                page = 1;
                initData();
            }
        });

        slidingLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                // The page advances before the request, e.g. with page 1 shown this asks for page
                // 2, whose items are appended at the end.
                page++;
                initData();
            }
        });
    }

    /**
     * Picks the endpoint by number; every branch appends into the same list.
     */
    private void initData() {
        if (number == 0) {
            getData();
        } else if (number == 1) {
            getData2();
        } else if (number == 2) {
            getData3();
        }
    }


    //   user/getconsultorders
    private void getData() {
        OkHttpUtils.get().url("https://api.app.example/api/v1/user/getconsultorders")
                .addHeader("token", SharedPreferencesUtil.getSPString(getContext(), SV.TOKEN))
                .addParams("page", "" + page)
                .addParams("per_page", "10")
                .build()
                .execute(new StrCallback(slidingLayout) {
                    @Override
                    public void onResponse(String response, int id) {
                        // Both finish calls run whichever gesture started the request, so the
                        // active indicator stops even when the server returns an error code.
                        super.onResponse(response, id);
                        slidingLayout.finishRefresh();
                        slidingLayout.finishLoadMore();
                        try {
                            JSONObject object = new JSONObject(response);
                            // result_code is read with optInt, so a missing code yields 0 and
                            // falls through to the message toast.
                            if (object.optInt("result_code") == 200) {
                                OrderListBean bean = new Gson().fromJson(response, OrderListBean.class);
                                // A null or empty data array appends nothing and leaves the list
                                // as it was.
                                if (bean.getData() != null && bean.getData().size() >= 1) {
                                    list.addAll(bean.getData());
                                    adapter.notifyDataSetChanged();
                                }
                            } else {
                                ToastUtil.showShortToast(getContext(), object.optString("message"));
                            }
                        } catch (JSONException e) {
                            // A body that is not JSON only logs the exception; the indicators were
                            // already stopped above.
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * Same flow as getData against the getfamilyteachorders endpoint, used when number is 1.
     */
    private void getData2() {
        OkHttpUtils.get().url("https://api.app.example/api/v1/user/getfamilyteachorders")
                .addHeader("token", SharedPreferencesUtil.getSPString(getContext(), SV.TOKEN))
                .addParams("page", "" + page)
                .addParams("per_page", "10")
                .build()
                .execute(new StrCallback(slidingLayout) {
                    @Override
                    public void onResponse(String response, int id) {
                        super.onResponse(response, id);
                        slidingLayout.finishRefresh();
                        slidingLayout.finishLoadMore();
                        try {
                            JSONObject object = new JSONObject(response);
                            if (object.optInt("result_code") == 200) {
                                OrderListBean bean = new Gson().fromJson(response, OrderListBean.class);
                                if (bean.getData() != null && bean.getData().size() >= 1) {
                                    list.addAll(bean.getData());
                                    adapter.notifyDataSetChanged();
                                }
                            } else {
                                ToastUtil.showShortToast(getContext(), object.optString("message"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * Same flow again against getgoodsorders, used when number is 2; these items carry the goods
     * data that the adapter's variant 2 reads.
     */
    private void getData3() {
        OkHttpUtils.get().url("https://api.app.example/api/v1/user/getgoodsorders")
                .addHeader("token", SharedPreferencesUtil.getSPString(getContext(), SV.TOKEN))
                .addParams("page", "" + page)
                .addParams("per_page", "10")
                .build()
                .execute(new StrCallback(slidingLayout) {
                    @Override
                    public void onResponse(String response, int id) {
                        super.onResponse(response, id);
                        slidingLayout.finishRefresh();
                        slidingLayout.finishLoadMore();
                        try {
                            JSONObject object = new JSONObject(response);
                            if (object.optInt("result_code") == 200) {
                                OrderListBean bean = new Gson().fromJson(response, OrderListBean.class);
                                if (bean.getData() != null && bean.getData().size() >= 1) {
                                    list.addAll(bean.getData());
                                    adapter.notifyDataSetChanged();
                                }
                            } else {
                                ToastUtil.showShortToast(getContext(), object.optString("message"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }
}
