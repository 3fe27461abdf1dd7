/*
 * Declares the player SDK's init calls, with or without a host guid, getters for its
 * authorisation, version, platform and ad channel, and setters for host config, debug mode and
 * extra values.
 */
package com.tencent.ktsdk.main.sdk_interface.player;

import android.content.Context;

/**
 * 播放器 SDK 的初始化桥
 */
public interface KTTV_ISDKInitBridge {
    void initSdk(Context context, String appKey, String appID);
    void initSdkWithGuid(Context context, String appKey, String appID, String guid);
    boolean isAuthorized();
    String getSdkVersion();
    String getPlatform();
    String getAdChid();
    void setHostConfigBeforeInitSDK(String hostConfig);
    void setDebugEnable(boolean isDebugFlag);
    void setExtraMapInfo(String key, Object obj);
}
