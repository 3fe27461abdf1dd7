/*
 * Declares the SDK manager a host drives: initialise with app key and id, optionally a guid; check
 * for and install the player plugin, with progress and result reported through InstallListener;
 * and obtain the proxy factory and version data.
 */
package com.tencent.ktsdk.main.sdk_interface.player;

import android.content.Context;

/**
 * 播放器 SDK 的管理: 初始化、插件安装与版本
 */
public interface KTTV_SDKMgr {

    interface InstallListener {
        void onInstalledSuccessed();

        void onInstalledFailed(int errorCode);

        void onInstallProgress(float progress);
    }

    boolean checkSdkPluginMode();
    String getAdChid();
    String getPlatform();
    KTTV_IProxyFactory getProxyFactory();
    String getSdkVersion();
    void initSdk(Context context, String appKey, String appID);
    void initSdkWithGuid(Context context, String appKey, String appID, String guid);
    void installPlugin(Context context, InstallListener installListener);
    boolean isInstalled(Context context);
    void setDebugEnable(boolean isDebugFlag);
}
