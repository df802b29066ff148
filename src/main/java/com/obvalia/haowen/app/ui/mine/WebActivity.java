/*
 * Shows a server page in a WebView, chosen by the intent extras type, id and titler. A non-empty
 * titler takes priority and loads a single problem page by id. Otherwise type picks one of the
 * fixed pages, and any type not from 0 to 4 falls back to the help page. initView must run first
 * because initss configures the web view found there. The URL goes through MyApplication.url
 * before loading.
 */
package com.obvalia.haowen.app.ui.mine;

import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.obvalia.haowen.app.R;
import com.obvalia.haowen.app.base.BaseActivity;
import com.obvalia.haowen.app.base.MyApplication;

/**
 * 帮助、关于、协议等网页
 */
public class WebActivity extends BaseActivity {

    private WebActivity context;
    private TextView title;
    private WebView web;
    private int type;
    private String id;
    private String titler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);
        context = WebActivity.this;

        // If the extra is missing, type is 0, which shows the help title and page.
        type = context.getIntent().getIntExtra("type", 0);
        id = context.getIntent().getStringExtra("id");
        titler = context.getIntent().getStringExtra("titler");
        initView();
        // The load path depends only on titler, not on type. WenTiListActivity sends type 5
        // together with titler and id.
        if (!TextUtils.isEmpty(titler)) {
            initData2();
        } else {
            initData();
        }

    }

    private void initView() {
        findViewById(R.id.back).setOnClickListener(v -> finish());
        title = findViewById(R.id.title);
        web = findViewById(R.id.web);
        // Types outside 0 to 5 leave the layout's own title text. With type 5 and an empty titler,
        // the title is set to that empty value while initData loads the help page.
        if (type == 0) {
            title.setText("帮助");
        } else if (type == 1) {
            title.setText("关于我们");
        } else if (type == 2) {
            title.setText("用户协议");
        } else if (type == 3) {
            title.setText("隐私协议");
        } else if (type == 4) {
            title.setText("联系我们");
        } else if (type == 5) {
            title.setText(titler);
        }
    }

    private void initData() {
        // This default covers type 5 and unknown values when titler is empty.
        String url = "https://api.service-host.example/api/v1/system/gethelp";
        if (type == 0) {
            url = "https://api.service-host.example/api/v1/system/gethelp";
        } else if (type == 1) {
            url = "https://api.service-host.example/api/v1/system/getabout";
        } else if (type == 2) {
            url = "https://api.service-host.example/api/v1/system/getuseragreement";
        } else if (type == 3) {
            url = "https://api.service-host.example/api/v1/system/getprivacyagreement";
        } else if (type == 4) {
            url = "https://api.service-host.example/api/v1/system/getcontactus";
        }
        initss(url);
    }

    private void initData2() {
        // id is appended as a path segment. If the extra is missing, string concatenation appends
        // the text "null".
        String url = "https://api.service-host.example/api/v1/system/getproblem/" + id;
        initss(url);
    }

    /**
     * Clients and the JavaScript bridge are attached before loadUrl, so the first navigation
     * already goes through MyWebViewClient.
     */
    private void initss(String url) {
        WebSettings settings = web.getSettings();
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE); // 不用缓存
        settings.setJavaScriptEnabled(true); // 支持js
        settings.setDomStorageEnabled(true); // 开启 DOM storage API 功能
        settings.setSavePassword(false); // 不保存密码
        settings.setDefaultTextEncodingName("utf-8"); // 设置编码格式
        settings.setUseWideViewPort(true); // 支持viewport
        settings.setBlockNetworkImage(false); // 不阻止加载网络图片
        // setMixedContentMode exists only from Lollipop on, so older devices skip it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) { // 允许混合内容
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }

        settings.setSaveFormData(false); // 不保存表单数据
        settings.setSupportZoom(true); // 支持缩放
        settings.setBuiltInZoomControls(true); // 启用内置缩放装置
        settings.setAllowFileAccess(false); // 不允许访问文件
        settings.setJavaScriptCanOpenWindowsAutomatically(true); // 允许JS自动打开窗口
        settings.setLoadsImagesAutomatically(true); // 自动加载图片
        settings.setAllowFileAccessFromFileURLs(false); // 禁止通过file url加载的JavaScript读取其他的本地文件
        settings.setAllowUniversalAccessFromFileURLs(false); // 禁止通过file url加载的JavaScript访问其他的源，包括其他的文件和http,https等其他的源
        // Page JavaScript can reach this object as window.android. Only methods marked
        // @JavascriptInterface are exposed.
        web.addJavascriptInterface(new H5JavaScriptInterface(), "android"); // 添加JS监听
        web.setWebViewClient(new MyWebViewClient()); // 在WebView内打开链接
        web.setWebChromeClient(new MyWebChromeClient()); // 监听统计js执行结果(例如alert)
        // The assembled URL passes through MyApplication.url, and what comes back is what gets
        // loaded.
        web.loadUrl(MyApplication.url(url));
    }

    // 交互类
    final class H5JavaScriptInterface {
        @JavascriptInterface
        public void showView(final String vid) {
        }

        @JavascriptInterface
        public void showToast(final String msg, final String vid) {
        }
    }

    // 统计js执行结果(例如alert)
    final class MyWebChromeClient extends WebChromeClient {
        /**
         * Each override here only delegates to WebChromeClient, so alerts, confirms and progress
         * keep the default handling.
         */
        @Override
        public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
            return super.onJsAlert(view, url, message, result);
        }

        @Override
        public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
            return super.onJsConfirm(view, url, message, result);
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
        }
    }

    // 在WebView内打开链接
    class MyWebViewClient extends WebViewClient {
        /**
         * Returning true after loading the link in this same view keeps all navigation inside the
         * activity, not in an outside browser.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            view.loadUrl(url);
            return true;
        }

        @Override
        public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
            super.onReceivedHttpError(view, request, errorResponse);
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // Since only cancel is called, the page stays unloaded and the user is shown no
            // message.
            handler.cancel(); // 证书无效时不加载
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
        }
    }
}
