/*
 * Shows the same topic-based, paged post list as HWTJListActivity, but inside a fragment that
 * takes its label from the "titler" argument. onCreateView resets paging, builds the list through
 * initView and loads page 1 with getData. Refresh and load-more change page1 and fetch again,
 * appending the results to the list shared with HWTJListAdapter. Follow taps from the adapter come
 * back through OnGuanZhuLitener and call guanzhu or quguan. A successful follow change reloads the
 * whole list from page 1, so the rows pick up the server's attention state.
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

public class HWTJListFragment extends BaseFragment {

    /**
     * Android recreates fragments through a public no-argument constructor, so all inputs come
     * from the arguments bundle instead.
     */
    public HWTJListFragment() {

    }

    private String titler;
    private int number;
    /**
     * One-based page number for getData; refresh and a successful follow change reset it to 1, and
     * load-more raises it by one.
     */
    private int page1 = 1;
    /**
     * This field lives as long as the fragment, not its view, and is shared by reference with each
     * adapter made in initView.
     */
    private List<DataBean> list = new ArrayList<>();
    private SmartRefreshLayout slidingLayout;
    private HWTJListAdapter adapter1;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.include_listview, container, false);
        // The fragment must be created with an arguments bundle, because getString is called on it
        // directly.
        Bundle bundle = getArguments();
        titler = bundle.getString("titler");
        number = bundle.getInt("number");

        // A view made again for the same fragment starts over from page 1, so the rows it kept
        // are not followed by the same page once more.
        list.clear();
        page1 = 1;
        initView(view);
        getData();
        return view;
    }


    private void initView(View view) {
        slidingLayout = view.findViewById(R.id.slidingLayout);
        ListView listView = view.findViewById(R.id.listview);
        slidingLayout.setEnableLoadMore(true);
        slidingLayout.setEnableRefresh(true);
        // A new adapter is made for every new view but wraps the same list, so rows survive only
        // until the clear in onCreateView.
        adapter1 = new HWTJListAdapter(getActivity(), list);
        listView.setAdapter(adapter1);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Opens the detail screen with the tapped row's id and laiyuan 3, the same extras
                // the activity version sends.
                startActivity(new Intent(getActivity(), HWTJContentActivity.class).putExtra("id", list.get(position).id).putExtra("laiyuan", 3));
            }
        });
        slidingLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                // Clearing and notifying first removes stale rows at once; page1 returns to 1 so
                // the reply fills an empty list.
                list.clear();
                adapter1.notifyDataSetChanged();
                page1 = 1;
                getData();
            }
        });
        slidingLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshlayout) {
                // page1 advances before the request, so after pages 1 and 2 the next load-more
                // asks for page 3.
                page1++;
                getData();
            }
        });
        adapter1.setOnGuanZhuLitener(new HWTJListAdapter.OnGuanZhuLitener() {
            @Override
            public void onGuanZhu(boolean isGuanZhu, String id) {
                // Repeats the token check, so with no stored token LoginActivity opens and no
                // follow request is sent.
                if (TextUtils.isEmpty(SharedPreferencesUtil.getSPString(getContext(), SV.TOKEN))) {
                    startActivity(new Intent(getContext(), LoginActivity.class));
                    return;
                }
                // True means follow and false means unfollow, matching the label the adapter is
                // about to switch to.
                if (isGuanZhu) {
                    guanzhu(id);
                } else {
                    quguan(id);
                }
            }
        });
    }

    private void getData() {
        OkHttpUtils.get()
                .url("https://api.sample.example/api/v1/goodthing/getlistsbytopic")
                .addHeader("token", SharedPreferencesUtil.getSPString(getContext(), SV.TOKEN))
                .addParams("topic_label", titler)
                .addParams("page", page1 + "")
                .addParams("per_page", 10 + "")
                .build()
                .execute(new StrCallback() {
                    @Override
                    public void onResponse(String response, int id) {
                        super.onResponse(response, id);
                        // Both indicators stop for every reply and before parsing, so whichever
                        // gesture started the load ends even on an error reply.
                        slidingLayout.finishRefresh();
                        slidingLayout.finishLoadMore();
                        try {
                            JSONObject object = new JSONObject(response);
                            if (object.optInt("result_code") == 200) {

                                BaseListBean baseListBean = new Gson().fromJson(response, BaseListBean.class);
                                // A null or empty data array adds no rows, and page1 keeps the
                                // value it was advanced to.
                                if (baseListBean.getData() != null && baseListBean.getData().size() >= 1) {
                                    list.addAll(baseListBean.getData());
                                    adapter1.notifyDataSetChanged();
                                }
                            } else {
                                // Any result_code other than 200 only shows the server's message;
                                // the list is left unchanged.
                                ToastUtil.showShortToast(getContext(), object.optString("message"));
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    private void guanzhu(String id) {
        // The progress dialog is shown before the request is sent.
        ProgressDialogs.showProgressDialog(getContext());
        OkHttpUtils.get()
                .url("https://api.sample.example/api/v1/user/doattention/" + id)
                .addHeader("token", SharedPreferencesUtil.getSPString(getContext(), SV.TOKEN))
                .build()
                .execute(new StrCallback() {
                    @Override
                    public void onResponse(String response, int id) {
                        super.onResponse(response, id);
                        try {
                            JSONObject object = new JSONObject(response);
                            if (object.optInt("result_code") == 200) {
                                // On success the whole list is cleared and fetched again from page
                                // 1 rather than patched in place, so the rows are rebuilt from the
                                // server's data, attention included.
                                list.clear();
                                adapter1.notifyDataSetChanged();
                                page1 = 1;
                                getData();
                            } else {
                                // On failure only the message is shown; the label the adapter
                                // already switched is left as it is.
                                ToastUtil.showShortToast(getContext(), object.optString("message"));
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    private void quguan(String id) {
        ProgressDialogs.showProgressDialog(getContext());
        OkHttpUtils.get()
                .url("https://api.sample.example/api/v1/user/closeattention/" + id)
                .addHeader("token", SharedPreferencesUtil.getSPString(getContext(), SV.TOKEN))
                .build()
                .execute(new StrCallback() {
                    @Override
                    public void onResponse(String response, int id) {
                        super.onResponse(response, id);
                        try {
                            JSONObject object = new JSONObject(response);
                            if (object.optInt("result_code") == 200) {
                                // Same reload as after following: clear, notify, reset page1 to 1
                                // and fetch page 1 again.
                                list.clear();
                                adapter1.notifyDataSetChanged();
                                page1 = 1;
                                getData();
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
