/*
 * Runs a web login page for the TV SDK and turns what the page reports into saved account data and
 * listener callbacks. makeUrl builds the page address from the domain, app id, device guid, TV
 * flag and screen size, and the intent extra "isNew" picks between a QQ scan page and a configured
 * login path. The page calls back through the H5JsAPIOpenTVLogin bridge, where onlogin and setInfo
 * save the account with AccountDBHelper, report success or failure to the static listener and
 * clear the play manager's charge video info. makeUrl reads isNew, which initData fills from the
 * intent, so initData has to run first. The listener is static, so every instance shares it, and
 * it must be set with setLoginStatusListener before the page reports a result.
 */
package com.tencent.ktsdk.vipcharge;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;

import com.tencent.httpproxy.apiinner.FactoryManager;
import com.tencent.ktsdk.common.activity.NetworkSpeedActivity;
import com.tencent.ktsdk.common.activity.ScreenCapUtils;
import com.tencent.ktsdk.common.common.AccountDBHelper;
import com.tencent.ktsdk.common.log.DailyLogUpload;
import com.tencent.ktsdk.common.log.TVCommonLog;
import com.tencent.ktsdk.main.TvTencentSdk;
import com.tencent.ktsdk.main.sdk_interface.VipchargeInterface;

import org.json.JSONObject;

public class LoginActivity extends WebBaseActivity {
    private final static String TAG = "LoginActivity";
    /**
     * True selects the QQ scan page in makeUrl and false selects the configured login URL; it
     * defaults to false when the extra is absent.
     */
    private boolean isNew;

    public static String LOGIN_QRCODE_PAGE_QQ = "kukai-login"; //qq扫码
    public static String LOGIN_QRCODE_PAGE_WX = "qrcode-login"; //微信扫码

    // 新接口的参数
    private String LOGIN_COMMON_PARAMS = "&appver=1&bid=31001&appid=YOUR_APP_ID";
    private String LOGIN_DOMAIN_QQ = "https://tv.portal.example/i-tvbin/tpl?proj=kukai&page=";  // qq登录接口域名
    private String LOGIN_DOMAIN_WX = "https://tv.portal.example/i-tvbin/tpl?proj=newpay&page=";  // 微信登录接口域名
    /**
     * makeUrl reassigns this field, both domain fields and the common params on every call, so
     * these starting values are always replaced before a URL is returned.
     */
    private String DEFAULT_CGI_WEBVIEW_LOGIN = LOGIN_QRCODE_PAGE_WX +
            LOGIN_DOMAIN_WX +
            LOGIN_COMMON_PARAMS;

    /**
     * Shared by all instances; while it is null, results are only logged or dropped.
     */
    private static VipchargeInterface.OnLoginStatusListener mLoginStatusListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void initData() {
        isNew = getIntent().getBooleanExtra("isNew", false);
    }

    @Override
    protected String makeUrl() {
        // The domains are rebuilt from UrlConstants on each call, so the current domain is used
        // rather than the one in the field initialisers.
        LOGIN_DOMAIN_WX = "https://" + UrlConstants.getDomain() + "/i-tvbin/tpl?proj=newpay&page=";
        LOGIN_DOMAIN_QQ = "https://" + UrlConstants.getDomain() + "/i-tvbin/tpl?proj=kukai&page=";

        String app_id = UrlConstants.getAppId();
        LOGIN_COMMON_PARAMS = "&appver=1&bid=31001&appid=" + app_id;
        //选择登录二维码
        //第三方 和 qq登录参数不一样
        if (isNew) {
            DEFAULT_CGI_WEBVIEW_LOGIN = LOGIN_DOMAIN_QQ + LOGIN_QRCODE_PAGE_QQ + LOGIN_COMMON_PARAMS;
        } else {
            // This branch does not use either domain field; it joins the domain with
            // VipChargeUrlConfig's login path, then "&from=100" and the common params.
            DEFAULT_CGI_WEBVIEW_LOGIN = "https://" + UrlConstants.getDomain() + VipChargeUrlConfig.getLoginUrl() + "&from=100" + LOGIN_COMMON_PARAMS;
        }

        String urlString = DEFAULT_CGI_WEBVIEW_LOGIN;
        String tvid = VipChargeUtils.getLocalGuid(mContext);
        // Guid, TV flag and screen size are appended as raw query values with no URL encoding.
        urlString += "&tvid=" + tvid;
        String flag = UrlConstants.getIsTxTV();
        urlString += "&not_tx_tv=" + flag;
        urlString += "&width=" + mScreenWidth;
        urlString += "&height=" + mScreenHeight;

        TVCommonLog.i(TAG, "makeUrl: " + urlString);
        return urlString;
    }

    @Override
    public void onBackPressed() {
        // Cancellation is reported only when the activity is not already finishing and a listener
        // is set; super.onBackPressed runs in every case.
        if (!isFinishing() && mLoginStatusListener != null) {
            mLoginStatusListener.OnLoginFail(VipchargeInstance.LOGIN_CANCLE);
        }
        super.onBackPressed();
    }

    @Override
    protected Object getJSInterfaceObj() {
        // Each call builds a new bridge bound to this activity.
        return new H5JsAPIOpenTVLogin(this);
    }

    private class H5JsAPIOpenTVLogin extends H5JsAPIOpenTVBase {

        private H5JsAPIOpenTVLogin(Activity activity) {
            super(activity);
        }

        @Override
        @JavascriptInterface
        public void onlogin(final String nick, final String face, final String openid, String accesstoken,
                            int loginMode, final String thdAccountId, final String thdAccountName) {
            TVCommonLog.d(TAG, "onlogin.face=" + face + ", nick = " + nick + ", openid = " + openid
                    + ", loginMode = " + loginMode
                    + ", thdAccountName = " + thdAccountName
                    + ", thdAccountId = " + thdAccountId);

            // The early return happens only when a listener is set; with no listener, an empty
            // nick goes on to be saved below.
            if (TextUtils.isEmpty(nick) && mLoginStatusListener != null) {
                TVCommonLog.e(TAG, "------------------onlogin, nick is EMPTY!!!");
                mLoginStatusListener.OnLoginFail(VipchargeInstance.LOGIN_FAIL_USERINFO_ERORR);
                return;
            }

            // The token is stored on the activity even when the finishing branch below saves
            // nothing.
            mAccessTokenString = accesstoken;
            if (!isFinishing()) {
                VipchargeInterface.AccountBaseInfo accountInfo = new VipchargeInterface.AccountBaseInfo();
                // A fresh login is marked not expired and stamped with the current time in
                // milliseconds.
                accountInfo.isExpired = "0";
                accountInfo.timestamp = System.currentTimeMillis();
                accountInfo.openId = openid;
                accountInfo.accessToken = accesstoken;
                accountInfo.nick = nick;
                accountInfo.face = face;
                accountInfo.thirdAccountId = thdAccountId;
                accountInfo.thirdAccountName = thdAccountName;
                // The SDK-wide context, not this activity, opens the account database.
                Context context = TvTencentSdk.getmInstance().getContext();
                AccountDBHelper.getInstance(context).saveAccountInfo(accountInfo);
                if (mLoginStatusListener != null) {
                    mLoginStatusListener.OnLoginSuccess(accountInfo);
                }
                LoginActivity.this.finish();
            } else {
                // When the activity is already finishing, the account is not saved and the failure
                // is reported instead.
                TVCommonLog.d(TAG, "login activity finished.onlogin.openid=" + openid);
                if (mLoginStatusListener != null) {
                    mLoginStatusListener.OnLoginFail(VipchargeInstance.LOGIN_FAIL_ACTIVITY_FINISH);
                }
            }
            //登录时需要清除会员信息
            try {
                FactoryManager.getPlayManager().clearChargeVideoInfo();
            } catch (Throwable e) {
                TVCommonLog.e(TAG, "### onlogin clearChargeVideoInfo err:" + e.toString());
            }

        }

        @Override
        @JavascriptInterface
        public void onRegist() {
            // The page closes after a registration request whether or not a listener is set.
            TVCommonLog.d(TAG, "onRegist called");
            if (mLoginStatusListener != null) {
                mLoginStatusListener.OnRegist();
            }
            LoginActivity.this.finish();
        }

        @Override
        @JavascriptInterface
        public void showLoading() {
            TVCommonLog.i(TAG, "showLoading");
            showProgressbarAndBackground();

        }

        @Override
        @JavascriptInterface
        public void hideLoading() {
            TVCommonLog.i(TAG, "hideLoading");
            hideProgressbarAndBackground();
        }

        @Override
        @JavascriptInterface
        public String uploadLog(String log, String fileName) {
            TVCommonLog.d(TAG, "JSAPI:uploadLog");
            // The log and fileName arguments are not used; a manual daily log report is started
            // and a result built with code 0 is returned at once.
            DailyLogUpload mReport = new DailyLogUpload(null);
            mReport.reportLogByManual();

            return NetworkSpeedActivity.getReturnValue(0, "", null);
        }

        @Override
        @JavascriptInterface
        public String screenCap() {
            TVCommonLog.d(TAG, "JSAPI:screenCap");
            // Starts a capture of this activity and returns the same code-0 result without waiting
            // for it.
            ScreenCapUtils.startScreenCap(LoginActivity.this);
            return NetworkSpeedActivity.getReturnValue(0, "", null);
        }

        @Override
        @JavascriptInterface
        public void setInfo(String actionId, String value, String extend) {
            TVCommonLog.i(TAG, "### jsapi setInfo actionId: " + actionId + ", extend:" + extend);
            // These three action ids carry account JSON in value; any other non-empty id is stored
            // as a plain string in the else branch.
            if ("pay".equals(actionId) ||
                    "login".equals(actionId) ||
                    "AccountInfo".equals(actionId)) {
                // extend is stored before value is parsed, so it is kept even when the JSON is
                // bad.
                CommonCookie.setKtExtend(extend);
                boolean ret = false;
                VipchargeInterface.AccountInfo accountInfo = new VipchargeInterface.AccountInfo();
                try {
                    // A missing key leaves that field at its default; invalid JSON jumps to the
                    // catch, leaving ret false and accountInfo only partly filled.
                    JSONObject jsonObj = new JSONObject(value);
                    if (jsonObj.has("nick")) {
                        accountInfo.nick = jsonObj.optString("nick");
                    }
                    if (jsonObj.has("face")) {
                        accountInfo.logo = jsonObj.optString("face");
                    }
                    if (jsonObj.has("kt_login")) {
                        accountInfo.kt_login = jsonObj.optString("kt_login");
                    }
                    if (jsonObj.has("main_login")) {
                        accountInfo.main_login = jsonObj.optString("main_login");
                    }
                    if (jsonObj.has("vuserid")) {
                        accountInfo.vuserid = jsonObj.optString("vuserid");
                    }
                    if (jsonObj.has("vusession")) {
                        accountInfo.vusession = jsonObj.optString("vusession");
                    }
                    if (jsonObj.has("openid")) {
                        accountInfo.open_id = jsonObj.optString("openid");
                    }
                    if (jsonObj.has("access_token")) {
                        accountInfo.access_token = jsonObj.optString("access_token");
                    }
                    if (jsonObj.has("kt_userid")) {
                        accountInfo.kt_userid = jsonObj.optString("kt_userid");
                    }
                    // Fixed flags mark every saved record as logged in and not expired.
                    accountInfo.is_login = "1";
                    accountInfo.is_expired = "0";

                    // ret is true only when the save reports success, and it decides between the
                    // success and failure callbacks below.
                    ret = AccountDBHelper.getInstance(mContext).saveAccountInfo(accountInfo);
                } catch (Exception e) {
                    TVCommonLog.e(TAG, "### Exception setInfo:" + e.getMessage());
                }

                final String nick = accountInfo.nick;
                final String ktLogin = accountInfo.kt_login;

                // 如果是第三方登陆发回来的nick是空的，通知第三方登陆失败
                if (mLoginStatusListener != null
                        && "qq".equalsIgnoreCase(ktLogin)) {
                    if (TextUtils.isEmpty(nick)) {
                        TVCommonLog.e(TAG, "------------------onlogin, nick is EMPTY!!!");
                        mLoginStatusListener.OnLoginFail(VipchargeInstance.LOGIN_FAIL_USERINFO_ERORR);
                    } else {
                        if (isFinishing()) {
                            mLoginStatusListener.OnLoginFail(VipchargeInstance.LOGIN_FAIL_ACTIVITY_FINISH);
                        } else {
                            if (ret) {
                                //通过数据库保存的有新的信息，重新拿一次
                                VipchargeInterface.AccountBaseInfo accountBaseInfo = AccountDBHelper.getInstance(mContext).getAccountInfoByDB();
                                mLoginStatusListener.OnLoginSuccess(accountBaseInfo);
                            } else {
                                TVCommonLog.e(TAG, "------------------onlogin, err!!!");
                                mLoginStatusListener.OnLoginFail(VipchargeInstance.LOGIN_FAIL_USERINFO_ERORR);
                            }
                        }
                    }
                }
                //登录时需要清除会员信息
                try {
                    FactoryManager.getPlayManager().clearChargeVideoInfo();
                } catch (Throwable e) {
                    TVCommonLog.e(TAG, "### onlogin clearChargeVideoInfo err:" + e.toString());
                }
            } else if (!TextUtils.isEmpty(actionId) && !TextUtils.isEmpty(value)) {
                Context context = TvTencentSdk.getmInstance().getContext();
                if (context != null) {
                    SharedPreferences preferences = context.getSharedPreferences("h5_info_record", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = preferences.edit();
                    editor.putString(actionId, value);
                    editor.commit();
                }
            }
        }
    }

    @Override
    protected void onPageLoadFinished(String url) {
    }

    /**
     * Replaces any earlier listener for all instances; passing null turns the callbacks off.
     */
    public static void setLoginStatusListener(VipchargeInterface.OnLoginStatusListener listener) {
        mLoginStatusListener = listener;
    }


}
