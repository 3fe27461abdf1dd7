/*
 * Adapts the player SDK's init bridge to the KTTV bridge interface by passing each call, with its
 * arguments unchanged, to the wrapped bridge and returning that bridge's result.
 */
package com.tencent.ktsdk.mediaplayer;

import android.content.Context;

import com.tencent.ktsdk.main.sdk_interface.player.KTTV_ISDKInitBridge;
import com.tencent.qqlive.mediaplayer.api.TVK_ISDKInitBridge;

public class KTTV_ISDKInitBridgeInstance implements KTTV_ISDKInitBridge {

	/**
	 * Public so other adapter code can reach the underlying bridge. It is set by the constructor
	 * and every method goes through it, so a null bridge fails on first use with
	 * NullPointerException.
	 */
	public TVK_ISDKInitBridge mBridge = null;
	
	public KTTV_ISDKInitBridgeInstance(TVK_ISDKInitBridge bridge) {
		mBridge = bridge;
	}

	@Override
	public void initSdk(Context context, String appKey, String appID) {
		mBridge.initSdk(context, appKey, appID);
	}

	@Override
	public void initSdkWithGuid(Context context, String appKey, String appID,
			String guid) {
		mBridge.initSdkWithGuid(context, appKey, appID, guid);
	}

	@Override
	public boolean isAuthorized() {
		return mBridge.isAuthorized();
	}

	@Override
	public String getSdkVersion() {
		return mBridge.getSdkVersion();
	}

	@Override
	public String getPlatform() {
		return mBridge.getPlatform();
	}

	@Override
	public String getAdChid() {
		return mBridge.getAdChid();
	}

	@Override
	public void setHostConfigBeforeInitSDK(String hostConfig) {
		mBridge.setHostConfigBeforeInitSDK(hostConfig);
	}

	@Override
	public void setDebugEnable(boolean isDebugFlag) {
		mBridge.setDebugEnable(isDebugFlag);
	}

	@Override
	public void setExtraMapInfo(String key, Object obj) {
		mBridge.setExtraMapInfo(key, obj);
	}

}
