/*
 * Base activity for H5 pages whose views are built in code: a black full-screen WebView with a
 * black overlay and a centred spinner stacked above it in a FrameLayout. onCreate calls the
 * subclass hooks in a fixed order: initData, then getJSInterfaceObj while the WebView is
 * configured, then makeUrl just before loading. This lets the interface object and the URL depend
 * on state that initData set. When a page finishes, the overlay is hidden and onPageLoadFinished
 * receives the URL. Subclasses can show the overlay again with showProgressbarAndBackground.
 */
package com.tencent.ktsdk.vipcharge;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.tencent.ktsdk.common.log.TVCommonLog;

/**
 * H5 页面的基类: 代码构建的 WebView 与加载中提示, 页面经 "OpenTV" 调用 getJSInterfaceObj 的接口
 */
public abstract class WebBaseActivity extends Activity {
    private static final String TAG = "WebBaseActivity";

    protected Context mContext;
    /**
     * Both screen sizes are filled from display metrics before initData runs, so subclasses can
     * read them there.
     */
    protected int mScreenWidth;
    protected int mScreenHeight;
    protected String mAccessTokenString;

    protected WebView mWebView;
    private View mProgressBackground;

    protected abstract void initData();

    protected abstract String makeUrl();

    protected abstract Object getJSInterfaceObj();

    protected abstract void onPageLoadFinished(String url);

    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        mScreenWidth = metrics.widthPixels;
        mScreenHeight = metrics.heightPixels;
        // Runs before any view exists, so initData must not touch mWebView, which is still null at
        // this point.
        initData();

        FrameLayout root = new FrameLayout(this);
        mWebView = new WebView(this);
        mWebView.setBackgroundColor(Color.BLACK);
        WebSettings settings = mWebView.getSettings();
        settings.setJavaScriptEnabled(true);
        // LOAD_NO_CACHE makes every load go to the network instead of the HTTP cache.
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        // Registered before loadUrl so that the first page's script can already reach the
        // interface object.
        mWebView.addJavascriptInterface(getJSInterfaceObj(), "OpenTV");
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // The overlay is hidden before the subclass hook runs, so the hook may show it
                // again and the page will stay covered.
                hideProgressbarAndBackground();
                onPageLoadFinished(url);
            }
        });
        root.addView(mWebView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));

        FrameLayout background = new FrameLayout(this);
        background.setBackgroundColor(Color.BLACK);
        background.addView(new ProgressBar(this), new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        mProgressBackground = background;
        // Added after the WebView, so the overlay is drawn on top and covers the page until it is
        // hidden.
        root.addView(background, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));
        setContentView(root);

        String url = makeUrl();
        TVCommonLog.i(TAG, "load: " + url);
        mWebView.loadUrl(url);
    }

    protected void showProgressbarAndBackground() {
        // Posted with runOnUiThread so these methods can be called from JavaScript-interface
        // callbacks, which WebView runs off the UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mProgressBackground.setVisibility(View.VISIBLE);
            }
        });
    }

    protected void hideProgressbarAndBackground() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mProgressBackground.setVisibility(View.GONE);
            }
        });
    }

    @Override
    protected void onDestroy() {
        // The WebView is destroyed before super.onDestroy.
        mWebView.destroy();
        super.onDestroy();
    }
}
