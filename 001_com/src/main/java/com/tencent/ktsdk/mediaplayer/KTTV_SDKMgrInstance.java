/*
 * Implements the KTTV SDK manager by delegating each call to the static methods of the player
 * SDK's TVK_SDKMgr, so an instance holds no state of its own. Objects that cross the boundary are
 * adapted: getProxyFactory wraps the SDK factory, and installPlugin wraps the caller's install
 * listener.
 */
package com.tencent.ktsdk.mediaplayer;

import android.content.Context;

import com.tencent.ktsdk.main.sdk_interface.player.KTTV_IProxyFactory;
import com.tencent.ktsdk.main.sdk_interface.player.KTTV_SDKMgr;
import com.tencent.qqlive.mediaplayer.api.TVK_IProxyFactory;
import com.tencent.qqlive.mediaplayer.api.TVK_SDKMgr;

public class KTTV_SDKMgrInstance implements KTTV_SDKMgr {
	
	/**
	 * Version string of this adapter layer, returned by getVersion; it is separate from
	 * getSdkVersion, which asks the underlying SDK.
	 */
	public static String MEDIAPLAYER_VER = "V3.0.0";
	
	public static String getVersion() {
		return MEDIAPLAYER_VER;
	}
	
	@Override
	public boolean checkSdkPluginMode() {
		return TVK_SDKMgr.checkSdkPluginMode();
	}

	@Override
	public String getAdChid() {
		return TVK_SDKMgr.getAdChid();
	}

	@Override
	public String getPlatform() {
		return TVK_SDKMgr.getPlatform();
	}

	@Override
	public KTTV_IProxyFactory getProxyFactory() {
		TVK_IProxyFactory tvk_fac = TVK_SDKMgr.getProxyFactory();
		// A new factory wrapper is built on every call.
		return new KTTV_IProxyFactoryInstance(tvk_fac);
	}

	@Override
	public String getSdkVersion() {
		return TVK_SDKMgr.getSdkVersion();
	}

	@Override
	public void initSdk(Context context, String appKey, String appID) {
		TVK_SDKMgr.initSdk(context, appKey, appID);
	}

	@Override
	public void initSdkWithGuid(Context context, String appKey, String appID,
			String guid) {
		TVK_SDKMgr.initSdkWithGuid(context, appKey, appID, guid);
	}

	@Override
	public void installPlugin(Context context,
			final InstallListener installListener) {
		// Each SDK install event is relayed to the caller's listener with its argument unchanged.
		// A null listener only fails, with NullPointerException, when the first event arrives, not
		// when installPlugin is called.
		TVK_SDKMgr.InstallListener listener = new TVK_SDKMgr.InstallListener() {

			@Override
			public void onInstalledSuccessed() {
				installListener.onInstalledSuccessed();
			}

			@Override
			public void onInstalledFailed(int arg0) {
				installListener.onInstalledFailed(arg0);
			}

			@Override
			public void onInstallProgress(float arg0) {
				installListener.onInstallProgress(arg0);
			}
			
		};
		TVK_SDKMgr.installPlugin(context, listener);
	}

	@Override
	public boolean isInstalled(Context context) {
		return TVK_SDKMgr.isInstalled(context);
	}

	@Override
	public void setDebugEnable(boolean isDebugFlag) {
		TVK_SDKMgr.setDebugEnable(isDebugFlag);
	}

}
