package com.obvalia.haowen.app.base;

import android.app.Application;

import com.zhy.http.okhttp.OkHttpUtils;

import java.util.concurrent.TimeUnit;

import cn.jpush.im.android.api.JMessageClient;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;

//应用启动：即时通讯初始化、网络请求客户端
public class MyApplication extends Application {

    /**
     * With this system property set (e.g. "http://127.0.0.1:8080"), every request goes to that
     * server, its path and query kept; without it, to the hosts written in the code.
     */
    public static final String SERVER = "haowen.server";

    @Override
    public void onCreate() {
        super.onCreate();
        JMessageClient.init(this);

        OkHttpClient.Builder builder = new OkHttpClient.Builder()
                .connectTimeout(10, TimeUnit.SECONDS)
                .readTimeout(10, TimeUnit.SECONDS)
                .addInterceptor(chain -> chain.proceed(chain.request().newBuilder()
                        .url(url(chain.request().url().toString())).build()));
        OkHttpUtils.initClient(builder.build());
    }

    /** The address as requests reach it: on the server set by SERVER, if any (for what OkHttp does not load, e.g. a WebView). */
    public static String url(String url) {
        HttpUrl server = HttpUrl.parse(System.getProperty(SERVER, "")), u = HttpUrl.parse(url);
        return server == null || u == null ? url : u.newBuilder().scheme(server.scheme()).host(server.host()).port(server.port()).build().toString();
    }
}
