// Stand-in for com.zhy:okhttputils 2.6.x RequestCall: runs the request, answers on the main thread.
package com.zhy.http.okhttp.request;

import android.os.Handler;
import android.os.Looper;

import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.Callback;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

public class RequestCall {
    private final Request request;
    private final int id = 0; // the app sets no request id

    public RequestCall(Request request) {
        this.request = request;
    }

    /**
     * The library replaces a null callback with a do-nothing one and calls onBefore and onAfter on
     * the main thread around each request; this stub does neither, so a null callback throws.
     */
    public <T> void execute(final Callback<T> callback) {
        OkHttpUtils.getInstance().getOkHttpClient().newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                fail(call, e, callback);
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    if (call.isCanceled()) {
                        fail(call, new IOException("Canceled!"), callback);
                    } else if (!response.isSuccessful()) {
                        fail(call, new IOException("request failed , reponse's code is : " + response.code()), callback);
                    } else {
                        final T result = callback.parseNetworkResponse(response, id);
                        new Handler(Looper.getMainLooper()).post(() -> callback.onResponse(result, id));
                    }
                } catch (Exception e) {
                    fail(call, e, callback);
                } finally {
                    if (response.body() != null) response.body().close();
                }
            }
        });
    }

    private void fail(Call call, Exception e, Callback<?> callback) {
        new Handler(Looper.getMainLooper()).post(() -> callback.onError(call, e, id));
    }
}
