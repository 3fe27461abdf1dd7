/*
 * WebView page for VIP purchase: it reads enterFlag, builds the page URL from intent extras, and
 * exposes a JS bridge whose buy notifications become success or failure callbacks. The two
 * listeners are static, so one registration serves every instance and must be in place before the
 * page reports. Which one is called depends on enterFlag, and flag 100 calls neither.
 */
package com.tencent.ktsdk.vipcharge;

import android.app.Activity;
import android.content.Intent;
import android.webkit.JavascriptInterface;

import com.tencent.ktsdk.common.log.TVCommonLog;
import com.tencent.ktsdk.main.sdk_interface.VipchargeInterface;

/**
 * VIP 充值页面. enterFlag: 无为 startCharge, 2 为播放器充值, 3 为 startVipCharge, 100 为任意页面
 */
public class ChargeForMultiVIPActivity extends WebBaseActivity {
    private static final String TAG = "ChargeForMultiVIPActivity";

    /**
     * Static and never cleared in this class, so a listener set here outlives the Activity and
     * also receives results of later pages.
     */
    private static VipchargeInterface.OnChargeStatusListener mChargeStatusListener;
    private static VipchargeInterface.OnVipChargeListener mVipChargeListener;

    private int mEnterFlag;

    public static void setChargeStatusListener(VipchargeInterface.OnChargeStatusListener listener) {
        mChargeStatusListener = listener;
    }

    public static void setVipChargeListener(VipchargeInterface.OnVipChargeListener listener) {
        mVipChargeListener = listener;
    }

    @Override
    protected void initData() {
        // Defaults to 0 when absent, which takes the plain path in makeUrl and reports to
        // mChargeStatusListener.
        mEnterFlag = getIntent().getIntExtra("enterFlag", 0);
    }

    /**
     * Reads mEnterFlag, so initData must already have run.
     */
    @Override
    protected String makeUrl() {
        Intent intent = getIntent();
        if (mEnterFlag == 100) {
            // Returns the extra as given, null if the intent lacks it, with none of the parameters
            // below.
            return intent.getStringExtra("activity_web_url");
        }
        StringBuilder url = new StringBuilder("http://" + UrlConstants.getDomain() + VipChargeUrlConfig.getChargeUrl());
        url.append("&month=").append(intent.getIntExtra("month", VipchargeInstance.CHARGE_MONTH_ONE));
        url.append("&from=").append(intent.getIntExtra("from", VipchargeInstance.CHARGE_FROM_CH));
        url.append("&vipbid=").append(intent.getIntExtra("vipbid", 0));
        url.append("&cid=").append(text(intent.getStringExtra("cid")));
        url.append("&enter_flag=").append(mEnterFlag);
        // Example: flag 2 adds ridtype, rid and vid after enter_flag; flag 3 adds vid, pid and
        // mid; any other flag adds neither set.
        if (mEnterFlag == 2) {
            url.append("&ridtype=").append(intent.getIntExtra("ridtype", 0));
            url.append("&rid=").append(text(intent.getStringExtra("rid")));
            url.append("&vid=").append(text(intent.getStringExtra("vid")));
        } else if (mEnterFlag == 3) {
            url.append("&vid=").append(text(intent.getStringExtra("vid")));
            url.append("&pid=").append(text(intent.getStringExtra("pid")));
            url.append("&mid=").append(text(intent.getStringExtra("mid")));
        }
        url.append("&appid=").append(UrlConstants.getAppId());
        url.append("&tvid=").append(VipChargeUtils.getLocalGuid(mContext));
        url.append("&not_tx_tv=").append(UrlConstants.getIsTxTV());
        url.append("&width=").append(mScreenWidth).append("&height=").append(mScreenHeight);
        TVCommonLog.i(TAG, "makeUrl: " + url);
        return url.toString();
    }

    private static String text(String value) {
        // Missing extras become "", so the URL reads cid= instead of cid=null.
        return value == null ? "" : value;
    }

    @Override
    protected Object getJSInterfaceObj() {
        return new H5JsAPIOpenTVCharge(this);
    }

    @Override
    protected void onPageLoadFinished(String url) {
    }

    @Override
    public void onBackPressed() {
        // Skipped once finish() has been called, e.g. after a buy success, so a success is not
        // followed by a cancel failure.
        if (!isFinishing()) {
            reportFail(VipchargeInstance.CHARGE_FAIL_CANCLE);
        }
        super.onBackPressed();
    }

    /**
     * Flag 3 goes to mVipChargeListener, 100 to no one, every other flag to mChargeStatusListener,
     * and a null listener is skipped; reportFail routes the same way.
     */
    private void reportSuccess() {
        if (mEnterFlag == 3) {
            if (mVipChargeListener != null) {
                mVipChargeListener.OnVipChargeSuccess();
            }
        } else if (mEnterFlag != 100 && mChargeStatusListener != null) {
            mChargeStatusListener.OnChargeSuccess();
        }
    }

    private void reportFail(int code) {
        if (mEnterFlag == 3) {
            if (mVipChargeListener != null) {
                mVipChargeListener.OnVipChargeFail(code);
            }
        } else if (mEnterFlag != 100 && mChargeStatusListener != null) {
            mChargeStatusListener.OnChargeFail(code);
        }
    }

    private class H5JsAPIOpenTVCharge extends H5JsAPIOpenTVBase {

        private H5JsAPIOpenTVCharge(Activity activity) {
            super(activity);
        }

        @Override
        @JavascriptInterface
        public void notify(int cmd, int code, String msg, String msgEx) {
            // Base handling runs first; only buy notifications are acted on here, and the failure
            // path passes NOTIFY_CODE_TYPE_BUY_FAILED itself as the error code and leaves the page
            // open.
            super.notify(cmd, code, msg, msgEx);
            if (cmd == NOTIFY_CMD_TYPE_BUY && code == NOTIFY_CODE_TYPE_BUY_SUCCESS) {
                reportSuccess();
                finish();
            } else if (cmd == NOTIFY_CMD_TYPE_BUY && code == NOTIFY_CODE_TYPE_BUY_FAILED) {
                reportFail(code);
            }
        }

        @Override
        @JavascriptInterface
        public void showLoading() {
            showProgressbarAndBackground();
        }

        @Override
        @JavascriptInterface
        public void hideLoading() {
            hideProgressbarAndBackground();
        }
    }
}
