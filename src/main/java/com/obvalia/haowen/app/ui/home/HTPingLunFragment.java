/*
 * Lists the comments for one id, taken from the fragment arguments, page by page, with
 * pull-to-refresh, load-more, open on tap and like or unlike. onCreateView reads the arguments,
 * resets plList and page1, builds the views, then calls initData, which appends each successful
 * page to plList. Refresh clears and restarts at page 1, and load-more bumps the page first. A
 * like toggle sends POST through setPLDZ or DELETE through setPLDZ2, and on success both reload
 * from page 1. With no stored token, a toggle opens LoginActivity and sends nothing.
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
import com.obvalia.haowen.app.ui.jingyan.PingLunAdapter;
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

public class HTPingLunFragment extends BaseFragment {

    /**
     * A field that outlives the fragment's view, shared by the adapter and by every network
     * callback.
     */
    private List<DataBean> plList = new ArrayList<>();
    private PingLunAdapter adapter1;
    private SmartRefreshLayout slidingLayout;
    /**
     * 1-based page number sent as "page". Reset to 1 by onCreateView, refresh and successful like
     * changes, and bumped by load-more.
     */
    private int page1 = 1;
    private String id;
    private int number;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.include_listview, container, false);
        // getArguments() returns null if the fragment was made without arguments, and this line
        // would then throw. HTPingLunActivity always sets them.
        id = getArguments().getString("id");
        number = getArguments().getInt("number");
        // A view made again for the same fragment starts over from page 1, so the rows it kept
        // are not followed by the same page once more.
        plList.clear();
        page1 = 1;
        initView(view);
        initData();
        return view;
    }

    private void initView(View view) {
        slidingLayout = view.findViewById(R.id.slidingLayout);
        ListView listView1 = view.findViewById(R.id.listview);
        slidingLayout.setEnableLoadMore(true);
        slidingLayout.setEnableRefresh(true);
        // A fresh adapter per view, bound to the same plList, so rows kept in the field would show
        // in it directly.
        adapter1 = new PingLunAdapter(getActivity(), plList);
        listView1.setAdapter(adapter1);
        listView1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes plList directly because no header rows are added to this
                // ListView. The clicked row's id is forwarded along with laiyuan 3.
                startActivity(new Intent(getActivity(), HWTJContentActivity.class)
                        .putExtra("id", plList.get(position).id)
                        .putExtra("laiyuan", 3));
            }
        });
        slidingLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // Clearing before resetting page1 keeps page 1 from being appended after old rows.
                plList.clear();
                adapter1.notifyDataSetChanged();
                page1 = 1;
                initData();
            }
        });

        slidingLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                // Incremented before the request, and not rolled back when the reply is empty or
                // carries an error code.
                page1++;
                initData();
            }
        });

        adapter1.setOnDianZanClickLitener(new PingLunAdapter.OnDianZanClickLitener() {
            @Override
            public void onDianZanClick(boolean praised, int position) {
                // A missing or empty token goes to login, and no request is sent.
                if (TextUtils.isEmpty(SharedPreferencesUtil.getSPString(getContext(), SV.TOKEN))) {
                    startActivity(new Intent(getContext(), LoginActivity.class));
                } else {
                    // true sends the praiseclose URL through setPLDZ2 (DELETE), and false sends
                    // the praiseok URL through setPLDZ (POST), each with the row's id appended.
                    if (praised) {
                        setPLDZ2("https://api.app-backend.example/api/v1/comment/praiseclosebyconsult/" + plList.get(position).id);
                    } else {
                        setPLDZ("https://api.app-backend.example/api/v1/comment/praiseokbyconsult/" + plList.get(position).id);
                    }
                }
            }
        });

    }

    private void initData() {
        // The comment target id goes in the URL path, and the page and page size go in the query.
        OkHttpUtils.get().
                url("https://api.app-backend.example/api/v1/comment/getbyconsult/" + id).
                addHeader("token", SharedPreferencesUtil.getSPString(getContext(), SV.TOKEN)).
                addParams("page", page1 + "").
                addParams("per_page", "10").build().execute(new StrCallback() {
            // Inside the callback the parameter id hides the field id. Here it is the request id
            // passed by the HTTP library.
            @Override
            public void onResponse(String response, int id) {
                super.onResponse(response, id);
                // Both spinners stop on every response before the body is checked, so an error
                // reply still ends the animation.
                slidingLayout.finishRefresh();
                slidingLayout.finishLoadMore();
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.optInt("result_code") == 200) {
                        BaseListBean baseListBean = new Gson().fromJson(response, BaseListBean.class);
                        // A null or empty page appends nothing, so the rows already loaded stay as
                        // they are.
                        if (baseListBean.getData() != null && baseListBean.getData().size() >= 1) {
                            plList.addAll(baseListBean.getData());
                            adapter1.notifyDataSetChanged();
                        }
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
     * Sends a POST with only the token header. On code 200 it reloads from page 1, which leaves
     * only the first page on screen, even if more pages had been loaded.
     */
    private void setPLDZ(String url) {
        ProgressDialogs.showProgressDialog(getContext());
        OkHttpUtils.post().
                url(url).
                addHeader("token", SharedPreferencesUtil.getSPString(getContext(), SV.TOKEN)).
                build().execute(new StrCallback() {
            @Override
            public void onResponse(String response, int id) {
                super.onResponse(response, id);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.optInt("result_code") == 200) {
                        // Clear, notify, reset and reload run in this order so the old rows vanish
                        // before page 1 arrives and is appended.
                        plList.clear();
                        adapter1.notifyDataSetChanged();
                        page1 = 1;
                        initData();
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
     * Same flow as setPLDZ but sent as DELETE. A non-200 code shows the server message and leaves
     * the list untouched.
     */
    private void setPLDZ2(String url) {
        ProgressDialogs.showProgressDialog(getContext());
        OkHttpUtils.delete().
                url(url).
                addHeader("token", SharedPreferencesUtil.getSPString(getContext(), SV.TOKEN)).
                build().execute(new StrCallback() {
            @Override
            public void onResponse(String response, int id) {
                super.onResponse(response, id);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.optInt("result_code") == 200) {
                        plList.clear();
                        adapter1.notifyDataSetChanged();
                        page1 = 1;
                        initData();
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
