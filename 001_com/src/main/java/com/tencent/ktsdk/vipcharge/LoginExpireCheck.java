/*
 * Checks with the server from time to time whether the current login is still valid, and when the
 * reply's ret is non-zero it deletes the stored account and notifies VipchargeInstance's expire
 * listener. StartLoginExpireCheck reads a config flag for the current login type, creates a
 * background HandlerThread and Handler if needed, and posts CheckRunnable to run after 10 seconds.
 * Each run calls checkLoginExpire, which builds the request URL, fetches it with the common cookie
 * and parses the JSON, and then posts itself again after mLoginCheckPeriod minutes while
 * mCheckHandler is non-null. StopLoginExpireCheck clears the handler and quits the thread, which
 * ends that loop. Start and stop are synchronized on the class, and mIsChecking stops a second
 * start from posting the runnable twice.
 */
package com.tencent.ktsdk.vipcharge;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;

import com.tencent.ktsdk.common.common.AccountDBHelper;
import com.tencent.ktsdk.common.log.TVCommonLog;
import com.tencent.ktsdk.main.TvTencentSdk;
import com.tencent.ktsdk.report.AllLocalConfigMng;
import com.tencent.ktsdk.report.MtaSdkUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginExpireCheck {
    private static final String TAG = LoginExpireCheck.class.getSimpleName();

    /**
     * True from a start that posts the runnable until the next stop.
     */
    private static boolean mIsChecking = false;
    private static HandlerThread mCheckHandlerThread;
    private static Handler mCheckHandler;
    private static Runnable mLoginExpireCheckRunnable;

    private static String URL_PATH_CHECK_LOGIN_EXPIRE = "/i-tvbin/login/loginstate?";
    /**
     * Built once when the class is initialised, so later changes to the domain in UrlConstants are
     * not seen here.
     */
    private static String URL_CHECK_LOGIN_EXPIRE =
            "http://" + UrlConstants.getDomain() + URL_PATH_CHECK_LOGIN_EXPIRE;

    //每1天去检测一次
    private static int PERIOD_CHECK_LOGIN_DEFAULT = 24 * 60;
    private static int mLoginCheckPeriod;


    public synchronized static void StartLoginExpireCheck() {
        // Checking is on by default; only an explicit 0 for the current login type turns it off,
        // and any error while reading the config keeps the default.
        boolean checkFlag = true;
        //判断配置是否支持
        try {
            String loginCheckCfg = AllLocalConfigMng.getCommonCfg("login_check_flag");
            if (loginCheckCfg != null) {
                Context context = TvTencentSdk.getmInstance().getContext();
                String ktLogin = AccountDBHelper.getInstance(context).getKtLogin();
                TVCommonLog.i(TAG, "### StartLoginExpireCheck cfg:" + loginCheckCfg);
                TVCommonLog.i(TAG, "### StartLoginExpireCheck ktLogin:" + ktLogin);
                JSONObject cfgObj = new JSONObject(loginCheckCfg);
                // Example: config {"qq":0} with ktLogin "qq" turns the check off; {"qq":1} or a
                // config without a "qq" key keeps it on.
                if (cfgObj.has(ktLogin)) {
                    if (cfgObj.getInt(ktLogin) == 0) {
                        checkFlag = false;
                    }
                }
            }
        } catch (Exception e) {
            TVCommonLog.e(TAG, "### StartLoginExpireCheck get cfg err:" + e.toString());
        }
        TVCommonLog.i(TAG, "### StartLoginExpireCheck cfg needchek:" + checkFlag);

        if (checkFlag) {
            if (mIsChecking) {
                TVCommonLog.i(TAG, "### StartLoginExpireCheck is checking return.");
                return;
            }

            // After a stop the thread field is null, so a later start creates and starts a new
            // thread.
            if (mCheckHandlerThread == null) {
                mCheckHandlerThread = new HandlerThread("CheckLoginExpireThread");
            }
            if (!mCheckHandlerThread.isAlive()) {
                mCheckHandlerThread.start();
            }
            if (mCheckHandler == null) {
                // The Handler is bound to the background thread's looper, so the network request
                // in CheckRunnable runs off the caller's thread.
                mCheckHandler = new Handler(mCheckHandlerThread.getLooper());
            }

            if (mLoginExpireCheckRunnable == null) {
                mLoginExpireCheckRunnable = new CheckRunnable();
            }

            // The first check comes 10 seconds after start, and later ones come every
            // mLoginCheckPeriod minutes.
            mCheckHandler.postDelayed(mLoginExpireCheckRunnable, 10000);
            // The period is read before the first run and used for every reschedule until the next
            // start.
            mLoginCheckPeriod = MtaSdkUtils.getIntForKey(null, "login_check_period", PERIOD_CHECK_LOGIN_DEFAULT);
            mIsChecking = true;

            TVCommonLog.i(TAG, "### StartLoginExpireCheck period:" + mLoginCheckPeriod);
        }
    }

    public synchronized static void  StopLoginExpireCheck() {
        if (!mIsChecking) {
            TVCommonLog.i(TAG, "### StopLoginExpireCheck is stop return.");
            return;
        }
        // Clearing the handler is what stops CheckRunnable from posting itself again, and quit()
        // ends the looper and drops pending messages.
        if (mCheckHandler != null) {
            mCheckHandler = null;
        }
        if (mCheckHandlerThread != null) {
            mCheckHandlerThread.quit();
            mCheckHandlerThread = null;
        }
        if (mLoginExpireCheckRunnable != null) {
            mLoginExpireCheckRunnable = null;
        }
        mIsChecking = false;

        TVCommonLog.i(TAG, "### StopLoginExpireCheck");
    }

    private static String makeCheckRequestUrl() {
        // The base URL already ends in "?", so the first parameter is appended without "&"; the
        // guid and Q-UA values are appended as given.
        StringBuilder urlBuilder = new StringBuilder(URL_CHECK_LOGIN_EXPIRE);
        urlBuilder.append("format=json");
        urlBuilder.append("&guid=" + TvTencentSdk.getmInstance().getGuid());
        urlBuilder.append("&Q-UA=" + TvTencentSdk.getmInstance().getEncodeQua(
                TvTencentSdk.getmInstance().getPR()));
        return urlBuilder.toString();
    }

    private static void checkLoginExpire() {
        String url = makeCheckRequestUrl();
        TVCommonLog.i(TAG, "### checkLoginExpire url: " + url);

        String cookie = CommonCookie.getCommonCookie();

        CheckLoginExpireInfo checkInfo = new CheckLoginExpireInfo();
        // When the fetch fails or returns something other than JSON, parsing fails and the login
        // counts as not expired.
        boolean isExpired = checkIsLoginExpired(VipChargeUtils.connentUrl(url, cookie), checkInfo);
        if (isExpired) {
            // Stopping first clears mCheckHandler, so the run that found the expiry does not
            // reschedule; the account is deleted before the listener is told.
            StopLoginExpireCheck();
            Context context = TvTencentSdk.getmInstance().getContext();
            AccountDBHelper.getInstance(context).deleteAccount();
            notifyLoginExpired(checkInfo.retCode, checkInfo.msgInfo);
        }
    }

    /**
     * Returns true only when result.ret is non-zero. isExpired is set before code and msg are
     * read, so a reply with a non-zero ret but without those keys still returns true, with retCode
     * left at 0 and msgInfo null.
     */
    private static boolean checkIsLoginExpired(String jsonInfo, CheckLoginExpireInfo checkInfo) {
        boolean isExpired = false;
        try {
            TVCommonLog.i(TAG, "getCheckInfo: " + jsonInfo);
            JSONObject jsonObj = new JSONObject(jsonInfo);
            JSONObject resultObj = jsonObj.getJSONObject("result");

            int ret = resultObj.getInt("ret");
            if (ret == 0) {
                isExpired = false;
            } else {
                isExpired = true;
                if (checkInfo != null) {
                    checkInfo.retCode = resultObj.getInt("code");
                    checkInfo.msgInfo = resultObj.getString("msg");
                }
            }
        } catch (JSONException e) {
            TVCommonLog.i(TAG, "JSONException: " + e.getMessage());
        } catch (Exception e) {
            TVCommonLog.i(TAG, "Exception: " + e.getMessage());
        }
        return isExpired;
    }

    /**
     * A mutable holder that checkIsLoginExpired fills only when the reply reports expiry.
     */
    private static class CheckLoginExpireInfo {
        public int retCode;
        public String msgInfo;
    }

    private static class CheckRunnable implements Runnable {

        @Override
        public void run() {
            // Catching Throwable keeps one failed check from ending the periodic loop.
            try {
                checkLoginExpire();
            } catch (Throwable e) {
                TVCommonLog.e(TAG, "### CheckRunnable exception:" + e.toString());
            }

            if (mCheckHandler != null) {
                // The delay is int milliseconds: 1440 minutes gives 86,400,000, and periods up to
                // 35,791 minutes fit in an int.
                mCheckHandler.postDelayed(this,
                        60 * 1000 * mLoginCheckPeriod);
            }
        }
    }

    /**
     * Does nothing when no expire listener is set; from the check loop it is called on the
     * background check thread.
     */
    public static void notifyLoginExpired(int code, String errorMsg) {
        if (VipchargeInstance.mOnLoginExpireListener != null) {
            VipchargeInstance.mOnLoginExpireListener.OnLoginExpire(code, errorMsg);
        }
    }

}
