/*
 * Opens whatever address arrives in the "url" intent extra, in a WebView configured much like
 * WebActivity. It does not set mixed content or network image blocking. The address is loaded
 * exactly as given, without MyApplication.url. The title view is looked up, but nothing here sets
 * its text.
 */
package com.obvalia.haowen.app.ui.mine;

import android.net.http.SslError;
import android.os.Bundle;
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

/**
 * 打开传入的网址
 */
public class WebActivity2 extends BaseActivity {

    private WebActivity2 context;
    private TextView title;
    private WebView web;
    private String url;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);
        context = WebActivity2.this;

         // Read before initss, which loads this value directly.
         url = context.getIntent().getStringExtra("url");
        initView();
        initss();
    }

    private void initView() {
        findViewById(R.id.back).setOnClickListener(v -> finish());
        title = findViewById(R.id.title);
        web = findViewById(R.id.web);
    }


    /**
     * Settings, the bridge and both clients are attached before loadUrl, so the first page already
     * uses them.
     */
    private void initss() {
        WebSettings settings = web.getSettings();
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE); // 不用缓存
        settings.setJavaScriptEnabled(true); // 支持js
        settings.setDomStorageEnabled(true); // 开启 DOM storage API 功能
        settings.setSavePassword(false); // 不保存密码
        settings.setDefaultTextEncodingName("utf-8"); // 设置编码格式
        settings.setUseWideViewPort(true); // 支持viewport
        settings.setSaveFormData(false); // 不保存表单数据
        settings.setSupportZoom(true); // 支持缩放
        settings.setBuiltInZoomControls(true); // 启用内置缩放装置
        settings.setAllowFileAccess(false); // 不允许访问文件
        settings.setJavaScriptCanOpenWindowsAutomatically(true); // 允许JS自动打开窗口
        settings.setLoadsImagesAutomatically(true); // 自动加载图片
        settings.setAllowFileAccessFromFileURLs(false); // 禁止通过file url加载的JavaScript读取其他的本地文件
        settings.setAllowUniversalAccessFromFileURLs(false); // 禁止通过file url加载的JavaScript访问其他的源，包括其他的文件和http,https等其他的源
        // Exposed to page scripts as window.android, with the same methods as WebActivity's
        // bridge.
        web.addJavascriptInterface(new H5JavaScriptInterface(), "android"); // 添加JS监听
        web.setWebViewClient(new MyWebViewClient()); // 在WebView内打开链接
        web.setWebChromeClient(new MyWebChromeClient()); // 监听统计js执行结果(例如alert)
        web.loadUrl(url);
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
         * Every link opens inside this WebView because this returns true after loading it here.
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
            // The page is simply not shown when the certificate fails, and no message appears.
            handler.cancel(); // 证书无效时不加载
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
        }
    }
}
