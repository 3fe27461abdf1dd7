package com.tencent.qqlive.mediaplayer.api;

import android.content.Context;

/**
 * Stand-in for the player SDK (outside code): the initialisation bridge.
 */
public interface TVK_ISDKInitBridge {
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
