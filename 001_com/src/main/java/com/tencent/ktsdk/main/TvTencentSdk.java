/*
 * Holds the host app's launch parameters in one eagerly created singleton and starts logging,
 * HttpDNS, the player SDK host config and common config loading. init must run before the getters
 * are useful, because until then every field is null. CommonShellAPI and DailyLogUpload read the
 * stored context from here, and ConfigDataMng reads the license domain.
 */
package com.tencent.ktsdk.main;

import android.content.Context;
import android.webkit.WebView;

import com.tencent.httpdns.HttpDNS;
import com.tencent.ktsdk.common.log.AppFilePaths;
import com.tencent.ktsdk.common.log.TVCommonLog;
import com.tencent.ktsdk.common.log.TVK_SDKMgrOnLogImpl;
import com.tencent.ktsdk.main.sdk_interface.SDKWebSocketFactory;
import com.tencent.ktsdk.report.AllLocalConfigMng;
import com.tencent.ktsdk.report.HostHideConfig;
import com.tencent.ktsdk.report.MtaSdkUtils;
import com.tencent.qqlive.mediaplayer.api.TVK_SDKMgr;

/**
 * SDK 入口: init 保存宿主传入的参数, 并启动日志、HttpDNS 和公共配置的加载
 */
public class TvTencentSdk {
    private static final String TAG = "TvTencentSdk";
    private static final TvTencentSdk mInstance = new TvTencentSdk();

    private Context mContext;
    private String mAppid;
    private String mGuid;
    private String mPT;
    private String mPR;
    private String mChannel;
    private String mLicense;
    private String mLicenseDomain;

    public static TvTencentSdk getmInstance() {
        return mInstance;
    }

    /**
     * SDK 启动
     * @param license 牌照方标识, 如 CommonShellAPI.LICENSE_TAG_ICN
     * @param licenseDomain 牌照方的服务域名
     */
    public void init(Context context, String appid, String guid, String pt, String pr, String channel,
                     String license, String licenseDomain) {
        // Keeps the application context when one exists, so the singleton does not hold an
        // activity passed in by the caller.
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        mAppid = appid;
        mGuid = guid;
        mPT = pt;
        mPR = pr;
        mChannel = channel;
        mLicense = license;
        mLicenseDomain = licenseDomain;

        // Logging is set up first so the following log line and later steps can write into the
        // daily-log directory.
        TVCommonLog.initLog(AppFilePaths.getDailyLogDir(mContext), TVCommonLog.GLOABLE_TAG, false);
        TVCommonLog.i(TAG, "init, appid: " + appid + ", guid: " + guid + ", pt: " + pt + ", pr: " + pr
                + ", channel: " + channel + ", license: " + license + ", domain: " + licenseDomain);
        HttpDNS.init(mContext, "");

        // 播放器 SDK: 日志走 TVCommonLog, initSdk 之前给出牌照方的域名配置
        TVK_SDKMgr.setOnLogListener(new TVK_SDKMgrOnLogImpl());
        // Must follow the field assignments above, since setPlayerHostConfig reads mLicense.
        setPlayerHostConfig();
        AllLocalConfigMng.loadingCommonCfg(mContext);
    }

    /**
     * 给播放器 SDK 牌照方的域名配置; 公共配置加载后再给一次, 带上其 player_sdk_config
     */
    public void setPlayerHostConfig() {
        // The host config is picked from the stored license, so calling this before init passes
        // null.
        TVK_SDKMgr.getProxyFactory().getSdkMgrInstance().setHostConfigBeforeInitSDK(HostHideConfig.getHostConfig(mLicense));
    }

    /**
     * These getters return null until init has stored values.
     */
    public Context getContext() {
        return mContext;
    }

    public String getAppid() {
        return mAppid;
    }

    public String getGuid() {
        return mGuid;
    }

    public String getPT() {
        return mPT;
    }

    public String getPR() {
        return mPR;
    }

    public String getChannel() {
        return mChannel;
    }

    public String getLicense() {
        return mLicense;
    }

    public String getLicenseDomain() {
        return mLicenseDomain;
    }

    /**
     * URL 编码后的 Q-UA
     */
    public String getEncodeQua(String pr) {
        // Delegates to MtaSdkUtils with the stored context, passing pr through.
        return MtaSdkUtils.genSelfMtaQUA(mContext, true, pr);
    }

    /**
     * 旧版 WebView 的 WebSocket 桥
     */
    public SDKWebSocketFactory getWebSocketFactory(WebView webView) {
        // Each call returns a new bridge bound to the given WebView; nothing is cached.
        return new SDKWebSocketFactory(webView);
    }
}
