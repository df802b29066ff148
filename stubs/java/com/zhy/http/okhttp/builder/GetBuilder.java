// Stand-in for com.zhy:okhttputils 2.6.x GetBuilder: GET with params appended as a query string.
package com.zhy.http.okhttp.builder;

import android.net.Uri;

import com.zhy.http.okhttp.request.RequestCall;

import java.util.Map;

public class GetBuilder extends OkHttpRequestBuilder<GetBuilder> {

    public GetBuilder addParams(String key, String val) {
        putParam(key, val);
        return this;
    }

    @Override
    public RequestCall build() {
        String u = url;
        if (u != null && params != null && !params.isEmpty()) {
            Uri.Builder b = Uri.parse(u).buildUpon();
            for (Map.Entry<String, String> e : params.entrySet()) b.appendQueryParameter(e.getKey(), e.getValue());
            u = b.build().toString();
        }
        return new RequestCall(requestBuilder(u).get().build());
    }
}
