/*
 * Builds and manages a single embedded web page that shows a QR code for signing in, and relays
 * what that page reports to one listener. getLoginQrcodeView creates the WebView, exposes a
 * JavaScript bridge named OpenTV, and loads a URL that makeUrl builds once and caches. Page
 * callbacks and load errors become listener calls such as QR-code success or failure and login
 * success or failure. A successful login is saved through AccountDBHelper before success is
 * reported. The view, the cached URL and the socket bridge live in static fields, so only one
 * login view exists at a time, and destroyLoginQrcodeView must run when the caller is done with
 * it.
 */
package com.tencent.ktsdk.vipcharge;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.tencent.ktsdk.common.common.AccountDBHelper;
import com.tencent.ktsdk.common.log.TVCommonLog;
import com.tencent.ktsdk.main.TvTencentSdk;
import com.tencent.ktsdk.main.sdk_interface.SDKWebSocketFactory;
import com.tencent.ktsdk.main.sdk_interface.VipchargeInterface;

/**
 * 扫码登录工具类.
 */
public class LoginViewUtils {

    private static final String TAG = "LoginViewUtils";

    private static LoginViewUtils mInstance = null;

    /**
     * Creates the single instance lazily on first call; the constructor is private, so this is the
     * only way to get one.
     */
    public static LoginViewUtils getInstance() {
        if (mInstance == null) {
            mInstance = new LoginViewUtils();
        }
        return mInstance;
    }

    /**
     * Bridge object exposed to the page as WebSocketFactory; it is assigned only when
     * TARGET_SDK_VERSION is below 19, and destroyLoginQrcodeView closes it.
     */
    private static SDKWebSocketFactory mSocketFactory = null;

    /**
     * The one live login view; getLoginQrcodeView destroys any previous view before it stores a
     * new one here.
     */
    private static WebView mloginWebView = null;

    /**
     * Cached page URL, built once by makeUrl and reused for the rest of the process, so domain,
     * app id or Q-UA changes made after the first build do not reach it.
     */
    private static String mLoginQrcodeURL = null;

    /**
     * Receives the page's QR-code and login events; destroyLoginQrcodeView clears it, so events
     * that arrive after destruction are dropped.
     */
    private VipchargeInterface.OnLoginViewEventListener mOnLoginViewEventListener = null;

    private LoginViewUtils() {
    }

    /**
     * Returns the cached URL when there is one; otherwise joins https, the configured domain and
     * the login-view path, then appends device and app parameters. The default path from
     * getLoginViewUrl already holds a query string with '?', so every parameter here starts with
     * '&'.
     */
    private String makeUrl() {
        if (mLoginQrcodeURL != null && mLoginQrcodeURL.length() > 0) {
            TVCommonLog.i(TAG, "### makeUrl: " + mLoginQrcodeURL);
            return mLoginQrcodeURL;
        }
        StringBuffer sbURL =
                new StringBuffer("https://" + UrlConstants.getDomain() + VipChargeUrlConfig.getLoginViewUrl());
        sbURL.append("&tvid=").append(VipChargeUtils.getLocalGuid(VipchargeInstance.getContext()));
        sbURL.append("&not_tx_tv=").append(UrlConstants.getIsTxTV());
        sbURL.append("&appver=1.4.1&bid=31001");
        sbURL.append("&from=100");
        sbURL.append("&appid=").append(UrlConstants.getAppId());
        // Q-UA is the SDK's encoded value for its current PR, and it is computed only on the first
        // build.
        sbURL.append("&Q-UA=").append(TvTencentSdk.getmInstance().getEncodeQua(TvTencentSdk.getmInstance().getPR()));

        mLoginQrcodeURL = sbURL.toString();
        TVCommonLog.i(TAG, "### makeUrl1: " + mLoginQrcodeURL);
        return mLoginQrcodeURL;
    }

    private Object getJSInterfaceObj() {
        // The bridge gets a null activity; its callbacks use only this class's listener and
        // account storage.
        return new H5JsAPIOpenTVLoginView(null);
    }

    /**
     * Page JavaScript calls these methods through the object named OpenTV. The platform runs such
     * calls on a WebView background thread rather than the UI thread, so the listener is invoked
     * on that thread too.
     */
    private class H5JsAPIOpenTVLoginView extends H5JsAPIOpenTVBase {
        private H5JsAPIOpenTVLoginView(Activity act) {
            super(act);
        }

        @Override
        @JavascriptInterface
        public void notify(int cmd, int code, String msg, String msgEx) {
            TVCommonLog.i(TAG, "notify cmd:" + cmd + ", code:" + code);
            TVCommonLog.i(TAG, "notify msg:" + msg + ", msgEx:" + msgEx);

            // For scan commands, only the load-success and load-failed codes are forwarded. For
            // login commands, only failure is forwarded, because success arrives through onlogin.
            // Any other command or code is logged and dropped.
            switch (cmd) {
                case NOTIFY_CMD_TYPE_SCAN:
                    if (NOTIFY_CODE_TYPE_QRCODE_LOAD_SUCCESS == code) {
                        if (mOnLoginViewEventListener != null) {
                            mOnLoginViewEventListener.OnLoginViewGetQrcodeSuccess();
                        }
                    } else if (NOTIFY_CODE_TYPE_QRCODE_LOAD_FAILED == code) {
                        if (mOnLoginViewEventListener != null) {
                            mOnLoginViewEventListener.OnLoginViewGetQrcodeFail();
                        }
                    }
                    break;
                case NOTIFY_CMD_TYPE_LOGIN:
                    if (NOTIFY_CODE_TYPE_LOGIN_FAILED == code) {
                        if (mOnLoginViewEventListener != null) {
                            mOnLoginViewEventListener.OnLoginViewLoginFail();
                        }
                    }
                    break;
                default:
                    break;
            }
        }

        @Override
        @JavascriptInterface
        public void onlogin(String nickname, String facetype, String openid, String accesstoken, int loginmode,
                String thirdAccountId, String thirdAccountName) {
            Log.i(TAG, "### onlogin");
            TVCommonLog.d(TAG, "onlogin." + "face=" + facetype + ", nick = " + nickname
                    + ", openid = " + openid + ", loginMode = " + loginmode
                    + ", thdAccountName = " + thirdAccountName + ", thdAccountId = " + thirdAccountId);

            // Without an openid nothing is stored, and the listener is told the login failed.
            if (TextUtils.isEmpty(openid)) {
                Log.e(TAG, "### openid empty");
                if (mOnLoginViewEventListener != null) {
                    mOnLoginViewEventListener.OnLoginViewLoginFail();
                }
                return;
            }
            // The record is marked not expired ("0") and stamped with the current time in
            // milliseconds before it is saved. The listener hears of success only after the save
            // call returns.
            VipchargeInterface.AccountBaseInfo info = new VipchargeInterface.AccountBaseInfo();
            info.isExpired = "0";
            info.timestamp = System.currentTimeMillis();
            info.openId = openid;
            info.accessToken = accesstoken;
            info.nick = nickname;
            info.face = facetype;
            info.thirdAccountId = thirdAccountId;
            info.thirdAccountName = thirdAccountName;
            AccountDBHelper.getInstance(VipchargeInstance.getContext()).saveAccountInfo(info);

            if (mOnLoginViewEventListener != null) {
                mOnLoginViewEventListener.OnLoginViewLoginSuccess();
            }
        }

        @Override
        @JavascriptInterface
        public void log(String info) {
            webPageLog(info);
        }

        @Override
        @JavascriptInterface
        public void showLoading() {
            TVCommonLog.i(TAG, "showLoading");
        }

        @Override
        @JavascriptInterface
        public void hideLoading() {
            TVCommonLog.i(TAG, "hideLoading");
        }
    }

    /**
     * Null or empty text from the page is ignored.
     */
    private void webPageLog(String strLog) {
        if (!TextUtils.isEmpty(strLog)) {
            TVCommonLog.i(TAG, strLog);
        }
    }

    private void onPageLoadFinished(WebView view, String url) {
        TVCommonLog.i(TAG, "### onPageLoadFinished");
    }

    private void onPageLoadStarted(WebView view, String url, Bitmap favicon) {
        TVCommonLog.i(TAG, "### onPageLoadStarted");
    }

    /**
     * Any load error is reported as a QR-code failure, because the loaded page is what shows the
     * code.
     */
    private void onPageLoadReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        TVCommonLog.e(TAG, "### onPageLoadReceivedError errorCode = " + errorCode + ", description = " + description
                + ", failingUrl = " + failingUrl);
        if (mOnLoginViewEventListener != null) {
            mOnLoginViewEventListener.OnLoginViewGetQrcodeFail();
        }
    }

    private void onPageLoadReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        TVCommonLog.e(TAG, "### onPageLoadReceivedSslError error = " + error);
        if (handler != null) {
            // Cancelling rejects the certificate, so the load stops instead of continuing.
            handler.cancel();
        }
        if (mOnLoginViewEventListener != null) {
            mOnLoginViewEventListener.OnLoginViewGetQrcodeFail();
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    public WebView getLoginQrcodeView(Context context, VipchargeInterface.OnLoginViewEventListener listener) {
        TVCommonLog.d(TAG, "### getLoginQrcodeView.");
        // If either argument is null, the method returns null and leaves any existing view and
        // listener unchanged.
        if (context == null || listener == null) {
            Log.e(TAG, "### getLoginQrcodeView context or listener null.");
            return null;
        }

        if (mloginWebView != null) {
            // Destroying clears the listener field, so the new listener must be set after this
            // call, not before it.
            destroyLoginQrcodeView();
        }
        setOnLoginViewEventListener(listener);

        WebView loginWebView = new WebView(context);
        // Colour 0 is fully transparent, so the host layout shows behind the page.
        loginWebView.setBackgroundColor(0);
        WebSettings webSettings = loginWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE); // 不使用缓存

        // H5 Js接口
        loginWebView.addJavascriptInterface(getJSInterfaceObj(), "OpenTV");

        TVCommonLog.i(TAG, "### getLoginQrcodeView sdkapi " + UrlConstants.API_SDK_VERSION);
        TVCommonLog.i(TAG, "### getLoginQrcodeView targetSdkVersion " + UrlConstants.TARGET_SDK_VERSION);
        // With the default TARGET_SDK_VERSION of 0 this branch is taken, so the socket bridge is
        // added unless the host sets a version of 19 or higher.
        if (UrlConstants.TARGET_SDK_VERSION < 19) {
            TVCommonLog.i(TAG, "### use websocket ");
            mSocketFactory = TvTencentSdk.getmInstance().getWebSocketFactory(loginWebView);
            loginWebView.addJavascriptInterface(mSocketFactory, "WebSocketFactory");
        }

        loginWebView.setWebViewClient(new WebViewClient() {
            // Every navigation loads in this same view; returning true keeps the platform from
            // handing the URL to another app.
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }

            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                onPageLoadStarted(view, url, favicon);
            }

            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                onPageLoadFinished(view, url);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                onPageLoadReceivedError(view, errorCode, description, failingUrl);
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // super is not called here; onPageLoadReceivedSslError decides what happens to the
                // handler.
                onPageLoadReceivedSslError(view, handler, error);
            }
        });

        loginWebView.setWebChromeClient(new WebChromeClient() {
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                // Focus is requested on every progress update, so the view takes focus while the
                // page loads.
                view.requestFocus();
            }
        });

        // The view is stored only after it is fully set up and loading. Callers add the returned
        // view to their layout and must later call destroyLoginQrcodeView.
        String url = makeUrl();
        loginWebView.loadUrl(url);
        mloginWebView = loginWebView;
        return mloginWebView;
    }

    /**
     * When no view exists, nothing is done to a view, but the socket bridge is still closed if one
     * was ever created, because that field is not cleared here.
     */
    public void destroyLoginQrcodeView() {
        if (mloginWebView != null) {
            TVCommonLog.d(TAG, "### destroyLoginQrcodeView.");
            mloginWebView.removeAllViews();
            mloginWebView.destroy();
            mloginWebView = null;
            mOnLoginViewEventListener = null;
        }
        if (mSocketFactory != null) {
            mSocketFactory.closeSocket();
        }
    }

    private void setOnLoginViewEventListener(VipchargeInterface.OnLoginViewEventListener onLoginViewEventListener) {
        mOnLoginViewEventListener = onLoginViewEventListener;
    }
}
