/*
 * Declares the login, account and VIP charging API: data holders for account and VIP info, the
 * charge options, one listener interface per asynchronous result, and the methods an
 * implementation provides. Results come back through the listener passed to each call. Most
 * failure callbacks carry an int errorCode.
 */
package com.tencent.ktsdk.main.sdk_interface;

import android.content.Context;
import android.view.View;

import java.util.ArrayList;
import java.util.Map;

/**
 * VIP 登录与充值接口
 */
public interface VipchargeInterface {

    /**
     * 登录账号的基础信息
     */
    class AccountBaseInfo {
        /**
         * Fields start as empty strings, so AccountDBHelper gets no nulls from defaults. That
         * helper stores face in its logo column and fills timestamp from its own column.
         */
        public String openId = "";
        public String accessToken = "";
        public String nick = "";
        public String face = "";
        public String thirdAccountId = "";
        public String thirdAccountName = "";
        /** "1" 表示登录态已过期 */
        public String isExpired = "0";
        /** 登录态保存时间, 毫秒 */
        public long timestamp;
    }

    /**
     * 腾讯视频登录账号信息
     */
    class AccountInfo {
        /**
         * Fifteen text fields in the same order as AccountDBHelper.COLUMNS, which copies them by
         * index; all default to ''.
         */
        public String open_id = "";
        public String access_token = "";
        public String nick = "";
        public String nick_encode = "";
        public String logo = "";
        public String thd_account_id = "";
        public String thd_account_name = "";
        public String md5 = "";
        public String kt_login = "";
        public String main_login = "";
        public String vuserid = "";
        public String vusession = "";
        public String kt_userid = "";
        public String is_login = "";
        public String is_expired = "";
    }

    /**
     * Plain holder delivered as an ArrayList to OnOttVipInfoListener.OnOttVipInfoGetSuccess.
     */
    class OttVipInfo {
        public int vipBid;
        public int isVip;
        public long startTime;
        public long endTime;
    }

    /**
     * Period choice passed to startCharge.
     */
    enum CHARGE_MONTH {
        CHARGE_MONTH_ONE, CHARGE_MONTH_THREE, CHARGE_MONTH_TWELVE
    }

    /**
     * Scene choice, also passed to startCharge together with the period.
     */
    enum CHARGE_SCENES {
        CHARGE_FROM_CH, CHARGE_FROM_BTN
    }

    interface OnLoginStatusListener {
        void OnLoginSuccess(AccountBaseInfo accountInfo);

        void OnLoginFail(int errorCode);

        void OnRegist();
    }

    interface OnChargeStatusListener {
        void OnChargeSuccess();

        void OnChargeFail(int errorCode);
    }

    interface OnVipChargeListener {
        void OnVipChargeSuccess();

        void OnVipChargeFail(int errorCode);
    }

    interface OnOttVipInfoListener {
        void OnOttVipInfoGetSuccess(ArrayList<OttVipInfo> vipInfos);

        void OnOttVipInfoGetFail(int errorCode);
    }

    /**
     * Success delivers an int array for the cid given to getOttIdByCid.
     */
    interface OnVideoOttIdListener {
        void OnVideoOttIdGetSuccess(int[] vipBids);

        void OnVideoOttIdGetFail(int errorCode);
    }

    interface OnAuthRefreshTokenListener {
        void OnAuthRefreshTokenSuc(String newToken);

        void OnAuthRefreshTokenFail(int errorCode);
    }

    interface OnTokenExpiredListener {
        /**
         * A call to OnTokenExpiredSuc means the check itself succeeded; whether the token has
         * expired is carried in its boolean.
         */
        void OnTokenExpiredSuc(boolean isExpired);

        void OnTokenExpiredFail(int errorCode);
    }

    /**
     * The failure callbacks here carry no error code, unlike the other listeners.
     */
    interface OnLoginViewEventListener {
        void OnLoginViewGetQrcodeSuccess();

        void OnLoginViewGetQrcodeFail();

        void OnLoginViewLoginSuccess();

        void OnLoginViewLoginFail();
    }

    /**
     * Failure here carries both an int code and a message.
     */
    interface OnLoginExpireListener {
        void OnLoginExpire(int code, String errorMsg);
    }

    /**
     * The two overloads take the two account shapes, matching the two
     * AccountDBHelper.saveAccountInfo overloads.
     */
    boolean setAccountInfo(AccountBaseInfo accountInfo);

    boolean setAccountInfo(AccountInfo accountInfo);

    AccountInfo getAccountInfo();

    AccountBaseInfo getLoginUserBaseInfo();

    void startLogin(Context context, boolean isNew, OnLoginStatusListener listener);

    void Logout();

    void startCharge(Context context, CHARGE_MONTH chargeMonth, CHARGE_SCENES chargeScenes, int vipBid, String cid,
                     OnChargeStatusListener listener);

    void startPlayerVipCharge(Context context, int ridtype, String rid, String vid, OnChargeStatusListener listener);

    void startVipCharge(Context context, int contractType, int vipBid, String cid, String vid, String pid, String mid,
                        Map<String, String> extraMap, OnVipChargeListener listener);

    void startWebActivity(Context context, String url);

    void getOttVipInfo(OnOttVipInfoListener listener);

    void getOttIdByCid(String cid, OnVideoOttIdListener listener);

    void authRefreshToken(String openid, String token, OnAuthRefreshTokenListener listener);

    void isTokenExpired(String token, OnTokenExpiredListener listener);

    View createLoginQrcodeView(OnLoginViewEventListener listener);

    void destroyLoginQrcodeView();

    /**
     * Installs one standing listener instead of taking one per call, unlike the other asynchronous
     * methods here.
     */
    void setLoginExpireListener(OnLoginExpireListener listener);
}
