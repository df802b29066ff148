// Stand-in for com.zhy:okhttputils 2.6.x OtherRequestBuilder: PUT and DELETE with an optional RequestBody.
package com.zhy.http.okhttp.builder;

import com.zhy.http.okhttp.request.RequestCall;

import okhttp3.RequestBody;

public class OtherRequestBuilder extends OkHttpRequestBuilder<OtherRequestBuilder> {
    private final String method;
    private RequestBody requestBody;

    public OtherRequestBuilder(String method) {
        this.method = method;
    }

    public OtherRequestBuilder requestBody(RequestBody requestBody) {
        this.requestBody = requestBody;
        return this;
    }

    @Override
    public RequestCall build() {
        // PUT without a body fails in okhttp3, as in the library; DELETE may go without one.
        return new RequestCall(requestBuilder(url).method(method, requestBody).build());
    }
}
