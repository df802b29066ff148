package com.obvalia.haowen.app.utils;

import android.util.Log;

import com.zhy.http.okhttp.callback.StringCallback;

import okhttp3.Call;

/**
 * Subclasses that override these methods without calling super leave the loading dialog open.
 */
public abstract class StrCallback extends StringCallback {
    @Override
    public void onError(Call call, Exception e, int id) {
        ProgressDialogs.dismissDialog();
        Log.e("onError========", "call => " + call.toString()+ " & Exception => " + e.toString());
    }

    @Override
    public void onResponse(String response, int id) {
        ProgressDialogs.dismissDialog();
        Log.e("onResponse========", response);
    }
}
