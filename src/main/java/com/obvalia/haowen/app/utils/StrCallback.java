package com.obvalia.haowen.app.utils;

import android.util.Log;

import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.zhy.http.okhttp.callback.StringCallback;

import okhttp3.Call;

/**
 * Subclasses that override these methods without calling super leave the loading dialog open.
 */
public abstract class StrCallback extends StringCallback {
    /** The layout whose refresh and load-more spinners a failed request stops, or null. */
    private final RefreshLayout refreshLayout;

    public StrCallback() {
        this(null);
    }

    /** For a page request of a refresh layout: a failure stops its spinners too, as a reply does. */
    public StrCallback(RefreshLayout refreshLayout) {
        this.refreshLayout = refreshLayout;
    }

    @Override
    public void onError(Call call, Exception e, int id) {
        ProgressDialogs.dismissDialog();
        if (refreshLayout != null) {
            refreshLayout.finishRefresh();
            refreshLayout.finishLoadMore();
        }
        Log.e("onError========", "call => " + call.toString()+ " & Exception => " + e.toString());
    }

    @Override
    public void onResponse(String response, int id) {
        ProgressDialogs.dismissDialog();
        Log.e("onResponse========", response);
    }
}
