/*
 * Holds process-wide, mutable URL settings for the charge module: the domain, the app id, the PT
 * and PR values, the not-TX-TV flag and a server environment, each in a static field with a
 * setter. The URL builders read these fields at call time and return bases that end in '?', so
 * callers append key=value pairs directly. A value set later reaches only URLs built afterwards.
 */
package com.tencent.ktsdk.vipcharge;

import com.tencent.ktsdk.common.common.CommonShellAPI;
import com.tencent.ktsdk.common.log.TVCommonLog;
import com.tencent.ktsdk.main.TvTencentSdk;

public class UrlConstants {
    /**
     * SDK接口当前版本
     **/
    public static int API_SDK_VERSION = 0;

    /**
     * 目标SDK版本号
     **/
    public static int TARGET_SDK_VERSION = 0;
    public static String OPEN_APP_ID = "101161688";
    public static String NOT_TX_TV = "0";
    private static final String TAG = "UrlConstants";
    private static String PT = "APP";
    private static String PR = "";

    /**
     * 购买入口页，未登陆状态拉二维码页面标识
     **/
    public static String LOGIN_QRCODE_PAGE = "qrcode-login";

    /**
     * 购买入口页，直接购买页面标识
     **/
    public static String PAY_WITH_TICKET_PAGE = "page=ticket";

    /**
     * 购买出错跳转页标识
     **/
    public static final String PAY_ERROR_PAGE = "page=error";

    /**
     * 服务器环境定义
     **/
    public enum SERVER_ENV {
        SERVER_ENV_TEST,    // 测试环境
        SERVER_ENV_PRERELEASE,  // 预发布环境
        SERVER_ENV_RELEASE,  // 正式环境
    }

    /**
     * The environment is stored as the enum's ordinal, so in the declared order test is 0,
     * prerelease is 1 and release is 2.
     */
    public static int mSverEnv = SERVER_ENV.SERVER_ENV_RELEASE.ordinal();    // 默认正式环境

    public static void setServerEnv(SERVER_ENV serverEnv) {
        // A null argument throws NullPointerException here.
        mSverEnv = serverEnv.ordinal();
    }

    /**
     * 用户购买的域名
     **/
    private static String videoDomain = "tv.ptyg.gitv.tv";

    public static void setVideoDomain(String strVideoDomain) {
        videoDomain = strVideoDomain;
        TVCommonLog.i(TAG, "setVideoDomain: videoDomain is " + videoDomain);
    }

    public static String getDomain() {
        return videoDomain;
    }

    private static String getPlayDomain() {
        String playDomain = "ott.video.qq.com";     // 默认地址
        // The license is compared, ignoring case, against four tags in order. The first match
        // picks the domain, and any other license keeps the default.
        if (CommonShellAPI.LICENSE_TAG_ICN.equalsIgnoreCase(TvTencentSdk.getmInstance().getLicense())) {
            playDomain = "t002.ottcn.com";
        } else if (CommonShellAPI.LICENSE_TAG_CIBN.equalsIgnoreCase(TvTencentSdk.getmInstance().getLicense())) {
            playDomain = "cp81.ott.cibntv.net";
        } else if (CommonShellAPI.LICENSE_TAG_SNM.equalsIgnoreCase(TvTencentSdk.getmInstance().getLicense())) {
            playDomain = "aiseet.atianqi.com";
        } else if (CommonShellAPI.LICENSE_TAG_CNR.equalsIgnoreCase(TvTencentSdk.getmInstance().getLicense())) {
            playDomain = "ptyg.gitv.tv";
        }

        return playDomain;
    }

    public static String getOttVideoDetailURL() {
        StringBuilder sbtmp = new StringBuilder();
        // Unlike the other builders, this one uses the play domain chosen by license rather than
        // the configured video domain, and it uses http.
        sbtmp.append("http://pay-video.play.").append(UrlConstants.getPlayDomain());
        sbtmp.append("/fcgi-bin/ott_get_cid_bids?");
        return sbtmp.toString();
    }

    public static String getOttVipInfoDetailURL() {
        StringBuilder sbtmp = new StringBuilder();
        sbtmp.append("https://").append(UrlConstants.getDomain());
        sbtmp.append("/v3/video/get_ott_payvip?");
        return sbtmp.toString();
    }

    public static String getNewTokenURL() {
        StringBuilder sbURL = new StringBuilder();
        sbURL.append("https://").append(UrlConstants.getDomain());
        sbURL.append("/oauth2.0/me?");
        return sbURL.toString();
    }

    public static String getTokenURL() {
        StringBuilder sbURL = new StringBuilder();
        sbURL.append("https://").append(UrlConstants.getDomain());
        sbURL.append("/i-tvbin/login/authrefresh?");
        return sbURL.toString();
    }

    public static void setAppId(String appid) {
        OPEN_APP_ID = appid;
    }

    public static String getAppId() {
        return OPEN_APP_ID;
    }

    public static void setPt(String pt) {
        PT = pt;
    }

    public static String getPt() {
        return PT;
    }

    public static void setPr(String pr) {
        PR = pr;
    }

    public static String getPr() {
        return PR;
    }

    /**
     * The value is sent as the not_tx_tv parameter in the login-view and token-refresh URLs; it
     * defaults to "0".
     */
    public static void setIsTxTV(String notTxtv) {
        NOT_TX_TV = notTxtv;
    }

    public static String getIsTxTV() {
        return NOT_TX_TV;
    }
}
