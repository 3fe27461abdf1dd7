package com.tencent.qqlive.mediaplayer.api;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the player SDK's init bridge (outside code). It initialises through TVK_SDKMgr and
 * keeps the host config and extra info it is given. isAuthorized stands for the SDK's licence
 * check and always answers false.
 */
public class StandInSDKInitBridge implements TVK_ISDKInitBridge {

    private String mHostConfig = "";
    private final Map<String, Object> mExtraMapInfo = new HashMap<>();

    @Override
    public void initSdk(Context context, String appKey, String appID) {
        TVK_SDKMgr.initSdk(context, appKey, appID);
    }

    @Override
    public void initSdkWithGuid(Context context, String appKey, String appID, String guid) {
        TVK_SDKMgr.initSdkWithGuid(context, appKey, appID, guid);
    }

    @Override
    public boolean isAuthorized() {
        return false;
    }

    @Override
    public String getSdkVersion() {
        return TVK_SDKMgr.getSdkVersion();
    }

    @Override
    public String getPlatform() {
        return TVK_SDKMgr.getPlatform();
    }

    @Override
    public String getAdChid() {
        return TVK_SDKMgr.getAdChid();
    }

    @Override
    public void setHostConfigBeforeInitSDK(String hostConfig) {
        mHostConfig = hostConfig;
        TVK_SDKMgr.log("setHostConfigBeforeInitSDK");
    }

    public String getHostConfig() {
        return mHostConfig;
    }

    @Override
    public void setDebugEnable(boolean isDebugFlag) {
        TVK_SDKMgr.setDebugEnable(isDebugFlag);
    }

    @Override
    public void setExtraMapInfo(String key, Object obj) {
        mExtraMapInfo.put(key, obj);
    }
}
