/*
 * Acts as the SDK's single entry point for login, account storage, VIP charging and VIP or video
 * queries, with all of its state held in static fields shared by every instance. initVipcharge
 * must run first: it takes the context from TvTencentSdk, caches pt, pr, domain and platform id,
 * pushes them into UrlConstants, stores the guid and starts a background expiry check. The account
 * methods read and write one stored account through AccountDBHelper, where isExpired "0"/"1" and a
 * millisecond timestamp bound an 85-day login window. The network queries check connectivity, then
 * run on a new thread and report through listener callbacks on that thread. The login, charge and
 * web methods pass their listener to a static setter on the target activity, then start that
 * activity in a new task.
 */
package com.tencent.ktsdk.vipcharge;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;

import com.tencent.ktsdk.common.common.AccountDBHelper;
import com.tencent.ktsdk.common.log.TVCommonLog;
import com.tencent.ktsdk.main.TvTencentSdk;
import com.tencent.ktsdk.main.sdk_interface.VipchargeInterface;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every instance shares the static context, cached values and listeners below, so a call through
 * one instance affects all others.
 */
public class VipchargeInstance implements VipchargeInterface {
    public static String VIPCHARGE_VER = "V2.0.4";// sdk版本号
    private static final String TAG = "VipchargeInstance";
    /**
     * Set only by initVipcharge; the account, token, query and login-view methods check it and
     * return early (null, false or no callback) while it is still null.
     */
    private static Context mContext = null;// SDK调用的上下文context
    /**
     * Becomes true only when initVipcharge reaches its end, and nothing in this class sets it back
     * to false.
     */
    private static boolean mIsInit = false; // 初始化是否成功

    /**
     * Exposes the context captured by initVipcharge to classes in this package; it returns null
     * before init.
     */
    protected static Context getContext() {
        return mContext;
    }

    /**
     * VIP充值_取消
     */
    public static final int CHARGE_FAIL_CANCLE = 114;
    /**
     * VIP充值_cid错误
     */
    public static final int CID_ERROR = 123;
    /**
     * VIP充值_网络错误
     */
    public static final int NETWORK_ERROR = 124;
    /**
     * VIP充值_未登录
     */
    public static final int ERROR_NOTLOGIN = 125;
    /**
     * 登录失败_用户信息错误
     */
    public static final int LOGIN_FAIL_USERINFO_ERORR = 131;
    /**
     * 登录失败_页面关闭
     */
    public static final int LOGIN_FAIL_ACTIVITY_FINISH = 132;
    /**
     * Login cancelled; together with 131 and 132 it forms the 131-133 range of login failure
     * codes.
     */
    public static final int LOGIN_CANCLE = 133;
    /**
     * VIP充值_未知错误
     */
    public static final int ERROR_UNKOWN = 126;
    /**
     * VIP充值_接口错误
     */
    public static final int ERROR_INTERFACE = 127;
    /**
     * VIP充值_无权限
     */
    public static final int ERROR_NOPRIVILEGE = 128;
    /**
     * VIP充值_token is NULL
     */
    public static final int ERROR_TOKEN_NULL = 129;
    /**
     * VIP充值_token is Expired
     */
    public static final int ERROR_TOKEN_EXPIRED = 130;
    /**
     * VIP充值_开通1个月
     */
    public static final int CHARGE_MONTH_ONE = 1;
    /**
     * VIP充值_开通3个月
     */
    public static final int CHARGE_MONTH_THREE = 3;
    /**
     * VIP充值_开通12个月
     */
    public static final int CHARGE_MONTH_TWELVE = 12;
    /**
     * Page_查看所有会员开通页面
     */
    public static final int CHARGE_FROM_CH = 200;
    /**
     * Page_打开VIP电影详情页
     */
    public static final int CHARGE_FROM_BTN = 201;
    /**
     * Filled by setLoginExpireListener; it is public and static, so there is one value for all
     * instances and code outside the class can read it.
     */
    public static OnLoginExpireListener mOnLoginExpireListener;

    private static String guid; // sdk获取到的guid
    /**
     * mPT and mPlatformId are the values getOttVipInfo and getOttIdByCid send as the source and
     * vendor_platform query parameters.
     */
    private static String mPT;
    private static String mPR;
    private static String mDomain;
    private static String mPlatformId;
    /**
     * Measured in seconds: 24 * 85 * 60 * 60 = 7,344,000 s, which is 85 days of 86,400 s each,
     * compared against a seconds difference in setExpired.
     */
    private static long LOGIN_EXPIRED_INTERVAL = 24 * 85 * 60 * 60;// 85day，单位秒

    public static String getVersion() {
        return VIPCHARGE_VER;
    }

    /**
     * Reports whether initVipcharge has completed at least once; a failed init leaves the previous
     * value in place.
     */
    public static boolean isVipchargeInit() {
        return mIsInit;
    }

    /**
     * 完成sdk 的初始化工作 主要设置 appid， platformId和notTxTV等
     *
     * @param appid      appid
     * @param platformId platformId
     * @param notTxTV    notTxTV
     * @return boolean
     */
    public static boolean initVipcharge(String appid, String platformId, String notTxTV) {
        // Returns false only when appid is empty or the host context is null; otherwise the result
        // comes from setGuid, which returns true once the context is non-null.
        boolean ret = false;
        if (TextUtils.isEmpty(appid)) {
            Log.e(TAG, "initVipcharge appid null.");
            return ret;
        }

        // The context must be set before setGuid and setExpired, because both depend on it;
        // without it the method stops before changing any UrlConstants value.
        mContext = TvTencentSdk.getmInstance().getContext();
        if (mContext == null) {
            Log.e(TAG, "initVipcharge mContext null.");
            return ret;
        }

        // 如果guid为空，也可以成功
        guid = TvTencentSdk.getmInstance().getGuid();
        // An empty guid still counts as success, so the guid is saved as it is, without
        // validation.
        mPlatformId = platformId;
        ret = setGuid(mContext, guid);

        // These UrlConstants values feed the URLs built later by makeOttVipDetailUrl and
        // makeOttVideoDetailUrl, so init must come before any query.
        UrlConstants.setAppId(appid);
        mPT = TvTencentSdk.getmInstance().getPT();
        UrlConstants.setPt(mPT);
        mPR = TvTencentSdk.getmInstance().getPR();
        UrlConstants.setPr(mPR);
        mDomain = TvTencentSdk.getmInstance().getLicenseDomain();
        UrlConstants.setVideoDomain(mDomain);
        UrlConstants.setIsTxTV(notTxTV);
        // Records the device API level and the host app's targetSdkVersion for the charge and
        // login screens to read from UrlConstants.
        UrlConstants.API_SDK_VERSION = Build.VERSION.SDK_INT;
        UrlConstants.TARGET_SDK_VERSION = mContext.getApplicationInfo().targetSdkVersion;
        Log.i(TAG, "### initVipcharge appid:" + appid + ", platformId:" + platformId + ", notTxTV:" + notTxTV);
        Log.i(TAG, "### initVipcharge pt:" + mPT + ", pr:" + mPR + ", domain:" + mDomain);
        Log.i(TAG, "### initVipcharge sdkapi:" + UrlConstants.API_SDK_VERSION + ", targetSdkVersion:" + UrlConstants.TARGET_SDK_VERSION);
        // Started last so the expiry scan runs after the context is set; it runs on its own
        // thread, so this method returns before the scan finishes.
        setExpired(mContext);
        mIsInit = true;
        return ret;
    }

    /**
     * Throws RuntimeException on a null context instead of returning false, so the method never
     * returns false.
     */
    public static boolean setGuid(Context context, String guid) {
        if (context == null) {
            throw new RuntimeException("context can not be null");
        }
        VipChargeUtils.saveGuidByPref(context, guid);
        return true;
    }

    /**
     * 设置视频域名
     *
     * @param context
     * @param domain
     */
    public static void setVideoDomain(Context context, String domain) {
        // The context argument is ignored; this overwrites the domain set by init in UrlConstants,
        // but mDomain keeps its old value.
        UrlConstants.setVideoDomain(domain);
    }

    /**
     * 设置pt
     *
     * @param context
     * @param videopt
     */
    public static void setPt(Context context, String videopt) {
        // Only UrlConstants changes, and mPT keeps the init value, so getOttVipInfo and
        // getOttIdByCid still send the init pt as their source parameter.
        UrlConstants.setPt(videopt);
    }


    /**
     * 设置isExpired 状态
     */
    private static void setExpired(Context context) {
        // Reads the stored account off the main thread; the stored flag changes only from "0" to
        // "1", and only when the saved login is older than the interval.
        new Thread(new Runnable() {
            @Override
            public void run() {
                AccountBaseInfo userinfo = AccountDBHelper.getInstance(mContext)
                        .getAccountInfoByDB();
                if (userinfo != null && userinfo.isExpired.equals("0")) {
                    long curTime = System.currentTimeMillis();
                    // Both times are divided into whole seconds before subtracting. Example: a
                    // login saved 86 days ago gives 86 * 86,400 = 7,430,400 s, which exceeds
                    // 7,344,000, so isExpired becomes "1" and is saved; at exactly 85 days the
                    // difference is not greater, so nothing changes.
                    if (((curTime / 1000) - (userinfo.timestamp / 1000)) > LOGIN_EXPIRED_INTERVAL) { // 超过85天，认为登录态失效
                        userinfo.isExpired = "1";
                        AccountDBHelper.getInstance(mContext).saveAccountInfo(userinfo);
                    }
                }
            }
        }).start();
    }


    /**
     * 保存账号信息 ，账号改变时候调用
     *
     * @param mAccountInfo
     * @return boolean
     */
    @Override
    public boolean setAccountInfo(AccountBaseInfo mAccountInfo) {
        // Returns false for a null context, a null account, or an account missing its accessToken
        // or openId, and otherwise returns what the DB save reports.
        boolean result = false;
        TVCommonLog.i(TAG, "### setAccountInfo for qq baseinfo.");
        if (mContext == null) {
            TVCommonLog.e(TAG, "setAccountInfo context null.");
            return result;
        } else if (mAccountInfo == null) {
            TVCommonLog.e(TAG, "setAccountInfo accountInfo null.");
            return result;
        }

        result = false;
        if (mAccountInfo != null &&
                !TextUtils.isEmpty(mAccountInfo.accessToken) && !TextUtils.isEmpty(mAccountInfo.openId)) {
            // Resetting the flag and stamping the current time restarts the 85-day window that
            // setExpired checks on the next init.
            mAccountInfo.isExpired = "0"; // 设置账号更换时，重置isExpired状态
            mAccountInfo.timestamp = System.currentTimeMillis(); //设置新的登录态保存时间
            result = AccountDBHelper.getInstance(mContext).saveAccountInfo(mAccountInfo);
        }
        TVCommonLog.i(TAG, "setAccountInfo result: " + result);
        return result;
    }


    /**
     * 跳转到登录界面进行登录
     *
     * @param context              调起activity
     * @param isNew                传递给登录界面的isNew标记
     * @param mLoginStatusListener 登录状态监听
     */
    @Override
    public void startLogin(Context context, boolean isNew, OnLoginStatusListener mLoginStatusListener) {
        // Uses the caller's context, not mContext, so login can start before initVipcharge has
        // run.
        if (context == null) {
            TVCommonLog.e(TAG, "startLogin context null.");
            return;
        }
        // The listener is handed over through a static setter before the activity starts, so
        // LoginActivity can find it when it comes up; a later call replaces it.
        LoginActivity.setLoginStatusListener(mLoginStatusListener);
        Intent intent = new Intent(context, LoginActivity.class);
        intent.putExtra("isNew", isNew);
        // FLAG_ACTIVITY_NEW_TASK lets a non-Activity context, such as an application context,
        // start the screen.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }


    /**
     * logout
     */
    @Override
    public void Logout() {
        // Removes the stored account, after which isLoginExpired reports true and getOttVipInfo
        // fails with ERROR_NOTLOGIN while the store is empty.
        if (mContext == null) {
            TVCommonLog.e(TAG, "Logout context null.");
            return;
        }
        AccountDBHelper.getInstance(mContext).deleteAccount();
        TVCommonLog.i(TAG, " logout success !");
    }

    /**
     * 开通VIP
     *
     * @param context      调起activity
     * @param chargeMonth  开通月份
     * @param chargeScenes 调起页面
     * @param vipBid       vip业务id
     */
    @Override
    public void startCharge(Context context, CHARGE_MONTH chargeMonth, CHARGE_SCENES chargeScenes, int vipBid, String cid, OnChargeStatusListener chargeStatusListener) {
        if (context == null) {
            TVCommonLog.e(TAG, "startCharge context null.");
            return;
        }
        // Registered before the launch so ChargeForMultiVIPActivity reports to this call's
        // listener; the previous listener is replaced even if the activity never starts.
        ChargeForMultiVIPActivity.setChargeStatusListener(chargeStatusListener);
        // Unlike startChargeActivity, this entry point returns quietly on a null context instead
        // of throwing.
        startChargeActivity(context, chargeMonth, chargeScenes, vipBid, cid);
    }

    /**
     * 获取登录用户基础信息
     */
    @Override
    public AccountBaseInfo getLoginUserBaseInfo() {
        AccountBaseInfo accountBaseInfo;//用户基础信息

        // Returns null both when init has not run and when no account is stored, so callers cannot
        // tell these two cases apart from the result.
        if (mContext == null) {
            accountBaseInfo = null;
            TVCommonLog.e(TAG, "getLoginUserBaseInfo context null.");
        } else {
            accountBaseInfo = AccountDBHelper.getInstance(mContext)
                    .getAccountInfoByDB();
            if (accountBaseInfo != null) {
                // Logs only whether the access token is empty, never the token itself.
                TVCommonLog.d(TAG, "getLoginUserBaseInfo: isExpired = " + accountBaseInfo.isExpired + ", openId = " + accountBaseInfo.openId
                        + ", accessToken empty = " + TextUtils.isEmpty(accountBaseInfo.accessToken) + ", nick = " + accountBaseInfo.nick + ", face = " + accountBaseInfo.face
                        + ", thirdAccountId = " + accountBaseInfo.thirdAccountId + ", thirdAccountName = " + accountBaseInfo.thirdAccountName
                        + ", timestamp = " + accountBaseInfo.timestamp);
            } else {
                TVCommonLog.d(TAG, "getLoginUserBaseInfo: userinfo = null ");
            }
        }
        return accountBaseInfo;
    }

    /**
     * 该接口提供HBO vip详细信息查询这些信息与用户信息相关
     */
    @Override
    public void getOttVipInfo(OnOttVipInfoListener HBOVipInfoListner) {
        // Checks run in order: context, stored login (ERROR_NOTLOGIN 125), then network
        // (NETWORK_ERROR 124); each failure calls back once and sends no request.
        if (mContext == null) {
            TVCommonLog.e(TAG, "getOttVipInfo context null.");
            return;
        }

        String pt = mPT;
        String platform = mPlatformId;
        AccountBaseInfo mAccountBaseInfo = AccountDBHelper.getInstance(mContext).getAccountInfoByDB();
        if (mAccountBaseInfo == null) {
            if (HBOVipInfoListner != null) {
                HBOVipInfoListner.OnOttVipInfoGetFail(VipchargeInstance.ERROR_NOTLOGIN);
            }
            return;
        }

        if (!VipChargeUtils.isNetworkAvailable(mContext)) {
            if (HBOVipInfoListner != null) {
                HBOVipInfoListner.OnOttVipInfoGetFail(VipchargeInstance.NETWORK_ERROR);
            }
            return;
        }
        // The listener goes into a static field, not into the request thread, so if calls overlap
        // the latest listener receives every result that parses after it was set.
        setOnOttVipInfoListener(HBOVipInfoListner); // 设置为最新的监听
        // The account read here is passed to the thread, so its token and openid are fixed at call
        // time.
        sendOttVipDetailRequset(pt, platform, mAccountBaseInfo);
    }

    /**
     * 该接口提供CID列表查询这些信息与用户信息无关
     */
    @Override
    public void getOttIdByCid(String cid, OnVideoOttIdListener lsn) {
        // Needs no stored login, because the cid query does not depend on the user; network is the
        // only precondition checked after context.
        if (mContext == null) {
            TVCommonLog.e(TAG, "getOttIdByCid context null.");
            return;
        }

        String pt = mPT;
        String platform = mPlatformId;
        if (!VipChargeUtils.isNetworkAvailable(mContext)) {
            if (lsn != null) {
                lsn.OnVideoOttIdGetFail(VipchargeInstance.NETWORK_ERROR);
            }
            TVCommonLog.i(TAG, "getVideoPayStatus fail: network error");
            return;
        }
        // The listener travels with the request, so overlapping cid queries each report to their
        // own listener.
        sendOttVideoDetailRequset(pt, platform, cid, lsn);
    }

    /**
     * 该接口提供刷新token功能
     */
    @Override
    public void authRefreshToken(final String openid, final String token, final OnAuthRefreshTokenListener listenner) {
        // Failure order is network (124) before missing values (ERROR_TOKEN_NULL 129); a null or
        // empty openid or token fails before any thread starts.
        if (mContext == null) {
            TVCommonLog.e(TAG, "authRefreshToken context null.");
            return;
        }

        if (!VipChargeUtils.isNetworkAvailable(mContext)) {
            if (listenner != null) {
                listenner.OnAuthRefreshTokenFail(VipchargeInstance.NETWORK_ERROR);
            }
            TVCommonLog.i(TAG, "isTokenExpired: TOKEN NULL");
            return;
        }

        if (token == null || openid == null || token.isEmpty() || openid.isEmpty()) {
            if (listenner != null) {
                listenner.OnAuthRefreshTokenFail(VipchargeInstance.ERROR_TOKEN_NULL);
            }
            TVCommonLog.i(TAG, "authRefreshToken: Fail NOTLOGIN");
            return;
        }

        // The HTTP exchange runs on a new thread, and both callbacks fire on that thread, not on
        // the caller's.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // An empty or null result is treated as failure and reported as ERROR_INTERFACE
                // (127), not as a network error.
                String newToken = TokenUtils.getTokenByHttpReqeust(mContext, openid, token);
                if (!TextUtils.isEmpty(newToken)) {
                    // The store is rewritten only when the server returns a different token, so an
                    // unchanged token keeps the old timestamp and isExpired value.
                    if (!token.equals(newToken)) {// token有变化时保存新的token
                        saveNewToken(mContext, newToken);
                    }
                    // The listener gets the new token whether or not it changed.
                    if (listenner != null) {
                        listenner.OnAuthRefreshTokenSuc(newToken);
                    }
                    TVCommonLog.i(TAG, "authRefreshToken: Suc");
                } else {
                    if (listenner != null) {
                        listenner.OnAuthRefreshTokenFail(VipchargeInstance.ERROR_INTERFACE);
                    }
                    TVCommonLog.i(TAG, "authRefreshToken: Fail NETWORK_ERROR");
                }
            }
        }).start();
    }

    /**
     * 判断登录是否过期，没有用户信息时视为过期
     *
     * @return
     */
    public static boolean isLoginExpired() {
        // Returns false when init has not run, but true when init has run and no account is
        // stored.
        if (mContext == null) {
            TVCommonLog.e(TAG, "isLoginExpired context null.");
            return false;
        }

        AccountBaseInfo userinfo = AccountDBHelper.getInstance(mContext)
                .getAccountInfoByDB();
        boolean isExpired = true;
        if (userinfo == null) {
            TVCommonLog.i(TAG, "isLoginExpired: userinfo = null ");
            return isExpired;
        } else {
            TVCommonLog.i(TAG, "isLoginExpired: " + userinfo.isExpired);
            // Only the exact string "1" counts as expired; "0" or any other value reads as not
            // expired.
            isExpired = userinfo.isExpired.equals("1") ? true : false;
            return isExpired;
        }
    }

    /**
     * 该接口提供判断登录态是否有效功能
     */
    @Override
    public void isTokenExpired(final String token, final OnTokenExpiredListener listenner) {
        // Checks run in order: network (124), then a null or empty token (129); only after both
        // pass does the check reach TokenUtils on a new thread.
        if (mContext == null) {
            TVCommonLog.e(TAG, "isTokenExpired context null.");
            return;
        }

        if (!VipChargeUtils.isNetworkAvailable(mContext)) {
            if (listenner != null) {
                listenner.OnTokenExpiredFail(VipchargeInstance.NETWORK_ERROR);
            }
            TVCommonLog.i(TAG, "isTokenExpired fail: network error");
            return;
        }

        if (token == null || token.isEmpty()) {
            if (listenner != null) {
                listenner.OnTokenExpiredFail(VipchargeInstance.ERROR_TOKEN_NULL);
            }
            TVCommonLog.i(TAG, "isTokenExpired: TOKEN NULL");
            return;
        }

        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean isExpired = TokenUtils.isTokenExpired(mContext, token);
                Log.i(TAG, "isTokenExpired: " + isExpired);
                // The boolean result comes back through OnTokenExpiredSuc on the worker thread;
                // this method never changes the stored account.
                if (listenner != null) {
                    listenner.OnTokenExpiredSuc(isExpired);
                }
            }
        }).start();
    }

    /**
     * 开通Vip
     *
     * @param context     调起activity
     * @param chargeMonth 开通月份
     * @param chargeSence 调起页面
     * @param vipBid      vip业务id
     */
    public static void startChargeActivity(Context context, CHARGE_MONTH chargeMonth, CHARGE_SCENES chargeSence, int vipBid, String cid) {
        // Public and static, so it can be called without an instance, but it throws on a null
        // context where the instance methods only log.
        if (context == null) {
            throw new RuntimeException("context can not be null");
        }
        Intent chargeIntent = new Intent(context, ChargeForMultiVIPActivity.class);
        chargeIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The enums become the numeric extras the activity reads: month becomes 1, 3 or 12, and
        // from becomes 200 or 201.
        chargeIntent.putExtra("month", getChargeMonth(chargeMonth));
        chargeIntent.putExtra("from", getChargeSence(chargeSence));
        chargeIntent.putExtra("vipbid", vipBid);
        chargeIntent.putExtra("cid", cid);
        context.startActivity(chargeIntent);
    }

    /**
     * 保存新的token，切换到当前用户信息
     *
     * @param context
     * @param token
     */
    private static void saveNewToken(Context context, String token) {
        // Leaves the store unchanged when no account is stored, so a refreshed token for a
        // logged-out user is not saved.
        TVCommonLog.i(TAG, "### save new token");
        AccountBaseInfo userInfo = AccountDBHelper.getInstance(mContext).getAccountInfoByDB();
        if (userInfo == null) {
            return;
        }
        // Keeps every other stored field, and, like setAccountInfo, resets isExpired and the
        // timestamp so the 85-day window starts again.
        userInfo.accessToken = token;
        userInfo.isExpired = "0"; // 设置账号更换时，重置isExpired状态
        userInfo.timestamp = System.currentTimeMillis(); //设置新的登录态保存时间
        AccountDBHelper.getInstance(mContext).saveAccountInfo(userInfo);
    }

    private static int getChargeMonth(CHARGE_MONTH types) {
        // Matching is by ordinal, and anything other than ONE or THREE falls through to 12.
        // Example: CHARGE_MONTH_THREE matches the second test and gives 3.
        return types.ordinal() == CHARGE_MONTH.CHARGE_MONTH_ONE.ordinal() ? CHARGE_MONTH_ONE :
                types.ordinal() == CHARGE_MONTH.CHARGE_MONTH_THREE.ordinal() ? CHARGE_MONTH_THREE :
                        CHARGE_MONTH_TWELVE;
    }

    /**
     * Only CHARGE_FROM_CH gives 200; every other scene gives 201.
     */
    private static int getChargeSence(CHARGE_SCENES types) {
        return types.ordinal() == CHARGE_SCENES.CHARGE_FROM_CH.ordinal() ? CHARGE_FROM_CH :
                CHARGE_FROM_BTN;
    }

    //判断当前环境是否为debug
    public static boolean isDebug() {
        // Returns true on every call and logs the value.
        Boolean isDebug = true;
        TVCommonLog.i(TAG, "isDebug: " + isDebug);
        return isDebug;
    }

    /**
     * 发送hbo vip详细信息请求
     */
    private static void sendOttVipDetailRequset(final String vendor, final String platformid, final AccountBaseInfo accountBaseInfo) {
        // Runs the request and parsing off the caller's thread; results reach the listener stored
        // by setOnOttVipInfoListener.
        new Thread(new Runnable() {
            @Override
            public void run() {
                String viptUrl = makeOttVipDetailUrl(vendor, platformid, accountBaseInfo);
                TVCommonLog.d(TAG, "viptUrl :" + UrlConstants.getOttVipInfoDetailURL());
                // The raw response goes straight to the parser, which turns malformed or missing
                // JSON into a failure callback or a log line.
                parseOttVipInfo(VipChargeUtils.connentUrl(viptUrl, null), mContext);
            }
        }).start();
    }


    /**
     * 发送视频详细信息请求
     */
    private static void sendOttVideoDetailRequset(final String vendor, final String platformid, final String cid, final OnVideoOttIdListener lsn) {
        // The listener is captured by the thread, so this query does not depend on any shared
        // listener field.
        new Thread(new Runnable() {
            @Override
            public void run() {
                String videotUrl = makeOttVideoDetailUrl(vendor, platformid, cid);
                TVCommonLog.d(TAG, "videotUrl :" + videotUrl);
                String response = VipChargeUtils.connentUrl(videotUrl, null);
                parseOttVideoInfo(response, mContext, lsn);
            }
        }).start();
    }

    /**
     * 这里用拼接得到完整的请求URL
     */

    private static String makeOttVideoDetailUrl(String vendor, String platformid, String cid) {
        // Appends parameters directly after the base URL from UrlConstants. Example: pt "p1",
        // platform "7", cid "abc" give base + "&source=p1&vendor_platform=7&cid=abc".
        StringBuilder url = new StringBuilder(UrlConstants.getOttVideoDetailURL());
        url.append("&source=" + vendor);
        url.append("&vendor_platform=" + platformid);
        url.append("&cid=" + cid);
        return url.toString();

    }

    /**
     * 这里用拼接得到完整的请求URL
     */
    private static String makeOttVipDetailUrl(String vendor, String platformid, AccountBaseInfo accountBaseInfo) {
        // The parameters are appended without URL encoding, so the token, openid and the other
        // values must already be safe to use in a query string.
        StringBuilder url = new StringBuilder(UrlConstants.getOttVipInfoDetailURL());
        url.append("tv_cgi_ver=" + "2.0");
        url.append("&access_token=" + accountBaseInfo.accessToken);
        url.append("&openid=" + accountBaseInfo.openId);
        url.append("&oauth_consumer_key=" + UrlConstants.getAppId());
        url.append("&pf=" + "qzone");
        url.append("&source=" + vendor);
        url.append("&vendor_platform=" + platformid);
        return url.toString();
    }

    /**
     * 解析HBO视频信息解析
     */
    private static boolean parseOttVideoInfo(String response, Context context, OnVideoOttIdListener lsn) {
        // Reports success only when ret is 0; a nonzero ret gives CID_ERROR (123), a JSON error
        // gives ERROR_INTERFACE (127), and any other exception is only logged, with no callback.
        try {
            TVCommonLog.i(TAG, "parseOttVideoInfo: " + response);
            JSONObject obj = new JSONObject(response);
            if (obj.getInt("ret") == 0) {
                JSONArray HBOIds = obj.getJSONArray("need_bids");
                int len = HBOIds.length();
                int[] mBidInt = new int[len];
                for (int i = 0; i < len; i++) {
                    // Each element is cast to Integer, so a non-integer entry throws
                    // ClassCastException, which reaches the generic catch and leaves the listener
                    // uncalled.
                    int id = (Integer) HBOIds.get(i);
                    mBidInt[i] = id;
                }

                // An empty need_bids array still counts as success and delivers a zero-length int
                // array.
                if (lsn != null) {
                    lsn.OnVideoOttIdGetSuccess(mBidInt);
                }
                return true;
            } else {
                TVCommonLog.i(TAG, "parseHBOVideoInfo url fail");
                if (lsn != null) {
                    lsn.OnVideoOttIdGetFail(CID_ERROR);
                }
            }
        } catch (JSONException e) {
            TVCommonLog.e(TAG, "JSONException: " + e.getMessage());
            if (lsn != null) {
                lsn.OnVideoOttIdGetFail(ERROR_INTERFACE);
            }
        } catch (Exception e) {
            TVCommonLog.e(TAG, "Exception: " + e.getMessage());
        }

        return false;
    }

    /**
     * 解析获取到的hbo vip详细信息
     */
    private static boolean parseOttVipInfo(String response, Context context) {
        // Maps each vipInfos entry to an OttVipInfo. A nonzero ret fails with ERROR_NOPRIVILEGE
        // (128) for the server code 100031 and with ERROR_INTERFACE (127) otherwise.
        try {
            TVCommonLog.i(TAG, "parseOttVipInfo: " + response);
            JSONObject obj = new JSONObject(response);
            if (obj.getInt("ret") == 0) {
                JSONArray HBOVipInfo = obj.getJSONArray("vipInfos");
                int len = HBOVipInfo.length();
                ArrayList<OttVipInfo> list = new ArrayList<OttVipInfo>(len);
                for (int i = 0; i < len; i++) {
                    JSONObject js = HBOVipInfo.getJSONObject(i);
                    OttVipInfo mHBOVipInfo = new OttVipInfo();
                    // A missing vip_bid, vip, start or end key throws JSONException and turns the
                    // whole response into an ERROR_INTERFACE failure, even when earlier entries
                    // parsed correctly.
                    mHBOVipInfo.vipBid = js.getInt("vip_bid");
                    mHBOVipInfo.isVip = js.getInt("vip");
                    mHBOVipInfo.startTime = js.getLong("start");
                    mHBOVipInfo.endTime = js.getLong("end");
                    list.add(mHBOVipInfo);
                }
                // The listener is read from the static field at callback time, not captured when
                // the request was sent.
                if (mOnHBOVipInfoListener != null) {
                    mOnHBOVipInfoListener.OnOttVipInfoGetSuccess(list);
                }

                return true;

            } else {
                if (100031 == obj.getInt("ret")) {
                    TVCommonLog.e(TAG, "parseHBOVipInfo url fail");
                    if (mOnHBOVipInfoListener != null) {
                        mOnHBOVipInfoListener.OnOttVipInfoGetFail(ERROR_NOPRIVILEGE);
                    }
                } else {
                    if (mOnHBOVipInfoListener != null) {
                        mOnHBOVipInfoListener.OnOttVipInfoGetFail(ERROR_INTERFACE);
                    }
                }
                return false;
            }
        } catch (JSONException e) {
            TVCommonLog.e(TAG, "JSONException: " + e.getMessage());
            if (mOnHBOVipInfoListener != null) {
                mOnHBOVipInfoListener.OnOttVipInfoGetFail(ERROR_INTERFACE);
            }
        } catch (Exception e) {
            TVCommonLog.e(TAG, "Exception: " + e.getMessage());
        }

        return false;
    }

    /**
     * Only getOttVipInfo calls this, after its login and network checks pass, so a call that fails
     * early leaves the previous listener in place.
     */
    private static void setOnOttVipInfoListener(OnOttVipInfoListener listner) {
        VipchargeInstance.mOnHBOVipInfoListener = listner;
    }

    private static OnOttVipInfoListener mOnHBOVipInfoListener;

    /**
     * 创建登陆二维码View
     *
     * @param listener 登陆监听器
     */
    @Override
    public View createLoginQrcodeView(OnLoginViewEventListener listener) {
        // Returns null when init has not run, so callers must check the result before adding the
        // view to a layout.
        WebView v = null;
        if (mContext == null) {
            TVCommonLog.e(TAG, "createLoginQrcodeView context null.");
            return v;
        }

        TVCommonLog.i(TAG, "### getLoginQrcodeView context is null[" + (mContext == null)
                + "], listener is null[" + (listener == null) + "]");

        // The view is built with the SDK context, not an Activity context, and the same
        // LoginViewUtils singleton is later asked to destroy it.
        v = LoginViewUtils.getInstance().getLoginQrcodeView(mContext, listener);
        return v;
    }


    /**
     * 销毁登陆二维码View
     */
    @Override
    public void destroyLoginQrcodeView() {
        TVCommonLog.i(TAG, "### destroyLoginQrcodeView ");
        // Does not check mContext, so it can be called safely before any view has been created.
        LoginViewUtils.getInstance().destroyLoginQrcodeView();
    }



    /**
     * vip充值
     * @param context 上下文
     * @param ridtype 电影id类型
     * @param rid 电影id
     * @param vid 视频vid
     * @param lsn 结果监听函数
     */
    @Override
    public void startPlayerVipCharge(Context context, int ridtype, String rid, String vid, OnChargeStatusListener lsn) {
        // A null context or an empty rid or vid returns without starting anything and without
        // calling the listener.
        if(context == null) {
            TVCommonLog.e(TAG, "### startPlayerVipCharge context null.");
            return;
        }
        if(TextUtils.isEmpty(rid) || TextUtils.isEmpty(vid)) {
            TVCommonLog.e(TAG, "### startPlayerVipCharge rid or vid null.");
            return;
        }
        // The listener is registered only after validation passes, so a rejected call keeps the
        // listener from an earlier call.
        ChargeForMultiVIPActivity.setChargeStatusListener(lsn);
        TVCommonLog.i(TAG, "### startPlayerVipCharge ridtype:" + ridtype + ",rid:" + rid + ",vid:" + vid);

        Intent chargeIntent = new Intent(context, ChargeForMultiVIPActivity.class);
        chargeIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // enterFlag 2 selects the player charge path, which needs ridtype, rid and vid instead of
        // the month and from extras.
        chargeIntent.putExtra("enterFlag", 2);
        chargeIntent.putExtra("ridtype", ridtype);
        chargeIntent.putExtra("rid", rid);
        chargeIntent.putExtra("vid", vid);
        context.startActivity(chargeIntent);
    }


    /**
     * 设置登录过期监听函数
     * @param lsn 结果监听函数
     */
    @Override
    public void setLoginExpireListener(OnLoginExpireListener lsn) {
        // Replaces any earlier listener; passing null clears it.
        mOnLoginExpireListener = lsn;
    }


    /**
     * 设置腾讯视频登录账号信息
     * @param mAccountInfo 账号信息
     * @return boolean
     */
    @Override
    public boolean setAccountInfo(AccountInfo mAccountInfo) {
        // Unlike the AccountBaseInfo overload, this saves the record without checking its fields
        // and without resetting isExpired or the timestamp.
        TVCommonLog.i(TAG, "### setAccountInfo for baseinfo.");
        boolean result = false;
        if (mContext == null) {
            TVCommonLog.e(TAG, "### setAccountInfo context null.");
            return result;
        }
        result = AccountDBHelper.getInstance(mContext).saveAccountInfo(mAccountInfo);
        if (result) {
            TVCommonLog.i(TAG, "### setAccountInfo AccountInfo success.");
        } else {
            TVCommonLog.e(TAG, "### setAccountInfo AccountInfo fail.");
        }
        return result;
    }

    /**
     * 获取腾讯视频登录账号信息
     * @return 账号信息
     */
    @Override
    public AccountInfo getAccountInfo() {
        // Returns null only when init has not run; otherwise it returns the record from
        // AccountDBHelper.getAccountInfo.
        AccountInfo accountinfo = null;
        if (mContext == null) {
            TVCommonLog.e(TAG, "### getAccountInfo context null.");
            return accountinfo;
        }

        accountinfo = AccountDBHelper.getInstance(mContext).getAccountInfo();
        // Clears kt_userid on the returned object before it is logged and given to the caller.
        accountinfo.kt_userid = "";//对外接口不返回这个字段

        AccountDBHelper.printAccountInfo(accountinfo);
        return accountinfo;
    }

    /**
     * Reuses the charge activity as a web container; enterFlag 100 tells it to load
     * activity_web_url instead of a charge page.
     */
    @Override
    public void startWebActivity(Context context, String url) {
        if (context == null) {
            TVCommonLog.e(TAG, "startWebActivity context null.");
            return;
        }

        if (TextUtils.isEmpty(url)) {
            TVCommonLog.e(TAG, "startWebActivity url empty.");
            return;
        }
        Intent intent = new Intent(context, ChargeForMultiVIPActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("enterFlag", 100);
        intent.putExtra("activity_web_url", url);
        context.startActivity(intent);
    }

    /**
     * Drives the generic charge path: enterFlag 3 with contractType in the from extra, reporting
     * through the separate OnVipChargeListener setter.
     */
    @Override
    public void startVipCharge(Context context, int contractType, int vipBid, String cid, String vid, String pid, String mid, Map<String, String> extraMap, OnVipChargeListener l){

        if (context == null) {
            TVCommonLog.e(TAG, "### startVipCharge context null.");
            return;
        }
        ChargeForMultiVIPActivity.setVipChargeListener(l);
        Intent chargeIntent = new Intent(context, ChargeForMultiVIPActivity.class);
        chargeIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        chargeIntent.putExtra("enterFlag", 3);
        // month is fixed at 1 on this path, and the charge length is not taken from the caller.
        chargeIntent.putExtra("month", 1);
        chargeIntent.putExtra("from", contractType);
        chargeIntent.putExtra("vipbid", vipBid);
        // Null ids become empty strings, so the activity always receives non-null string extras
        // for cid, vid, pid and mid.
        chargeIntent.putExtra("cid", cid == null ? "" : cid);
        chargeIntent.putExtra("vid", vid == null ? "" : vid);
        chargeIntent.putExtra("pid", pid == null ? "" : pid);
        chargeIntent.putExtra("mid", mid == null ? "" : mid);
        context.startActivity(chargeIntent);
    }

}
