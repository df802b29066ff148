// Stand-in for com.zhy:okhttputils 2.6.x OkHttpRequestBuilder: url and headers shared by all builders.
package com.zhy.http.okhttp.builder;

import com.zhy.http.okhttp.request.RequestCall;

import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.Request;

public abstract class OkHttpRequestBuilder<T extends OkHttpRequestBuilder<T>> {
    protected String url;
    protected Map<String, String> headers;
    protected Map<String, String> params;

    @SuppressWarnings("unchecked")
    public T url(String url) {
        this.url = url;
        return (T) this;
    }

    @SuppressWarnings("unchecked")
    public T addHeader(String key, String val) {
        if (headers == null) headers = new LinkedHashMap<>();
        headers.put(key, val);
        return (T) this;
    }

    protected void putParam(String key, String val) {
        if (params == null) params = new LinkedHashMap<>();
        params.put(key, val);
    }

    /** A request builder for url (as given) with the added headers. */
    protected Request.Builder requestBuilder(String url) {
        // A null url goes on to okhttp3 and fails there, unlike the library, which rejects it with
        // an IllegalArgumentException when the request is built.
        Request.Builder b = new Request.Builder().url(url);
        if (headers != null) {
            for (Map.Entry<String, String> e : headers.entrySet()) b.addHeader(e.getKey(), e.getValue());
        }
        return b;
    }

    public abstract RequestCall build();
}
