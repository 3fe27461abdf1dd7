/*
 * Adapts the player SDK's proxy factory to the KTTV factory interface. Each create or get method
 * asks the wrapped factory for its object and returns it inside a fresh KTTV wrapper, so callers
 * only see KTTV types. Video views made here carry the underlying view that createMediaPlayer
 * later unwraps, so a player must be built from a view that came from this factory.
 */
package com.tencent.ktsdk.mediaplayer;

import android.content.Context;

import com.tencent.ktsdk.main.sdk_interface.player.KTTV_IDlnaMgr;
import com.tencent.ktsdk.main.sdk_interface.player.KTTV_IMediaPlayer;
import com.tencent.ktsdk.main.sdk_interface.player.KTTV_IProxyFactory;
import com.tencent.ktsdk.main.sdk_interface.player.KTTV_ISDKInitBridge;
import com.tencent.ktsdk.main.sdk_interface.player.KTTV_IVideoViewBase;
import com.tencent.qqlive.mediaplayer.api.TVK_IProxyFactory;
import com.tencent.qqlive.mediaplayer.api.TVK_ISDKInitBridge;

public class KTTV_IProxyFactoryInstance implements KTTV_IProxyFactory {

	/**
	 * Set once by the constructor and dereferenced by every method, so a null factory makes each
	 * call throw NullPointerException.
	 */
	private TVK_IProxyFactory mFactory = null;
	
	public KTTV_IProxyFactoryInstance(TVK_IProxyFactory fac) {
		mFactory = fac;
	}

	@Override
	public KTTV_IMediaPlayer createMediaPlayer(Context context,
			KTTV_IVideoViewBase videoView) {
		// The cast requires a view produced by this layer's createVideoView methods; any other
		// KTTV_IVideoViewBase implementation throws ClassCastException here, before any player is
		// created.
		KTTV_IVideoViewBaseInstance d = (KTTV_IVideoViewBaseInstance) videoView;
		return new KTTV_IMediaPlayerInstance(this.mFactory.createMediaPlayer(context, d.mIVideoViewBase));
	}

	@Override
	public KTTV_IVideoViewBase createVideoView(Context context) {
		return new KTTV_IVideoViewBaseInstance(this.mFactory.createVideoView(context));
	}

	@Override
	public KTTV_IVideoViewBase createVideoView(Context context, boolean isZOrderOnTop,
			boolean isZOrderMediaOverlay) {
		return new KTTV_IVideoViewBaseInstance(this.mFactory.createVideoView(context, isZOrderOnTop, isZOrderMediaOverlay));
	}

	@Override
	public KTTV_IVideoViewBase createVideoView_Scroll(Context context) {
		return new KTTV_IVideoViewBaseInstance(this.mFactory.createVideoView_Scroll(context));
	}

	@Override
	public KTTV_IDlnaMgr getDlnaInstance() {
		return new KTTV_IDlnaMgrInstance(this.mFactory.getDlnaInstance());
	}

	@Override
	public KTTV_ISDKInitBridge getSdkMgrInstance() {
		// Like the other methods, each call builds a new wrapper, so two calls return distinct
		// KTTV objects even if the wrapped factory hands back the same bridge.
		TVK_ISDKInitBridge tvk_bridge = this.mFactory.getSdkMgrInstance();
		KTTV_ISDKInitBridge kttv_bridge = new KTTV_ISDKInitBridgeInstance(tvk_bridge);
		return kttv_bridge;
	}

	@Override
	public KTTV_IVideoViewBase createVideoView_Vr_360(Context context) {
		return new KTTV_IVideoViewBaseInstance(this.mFactory.createVideoView_Vr_360(context));
	}

	@Override
	public KTTV_IVideoViewBase createVideoView_Scroll_Vr_360(Context context) {
		return new KTTV_IVideoViewBaseInstance(this.mFactory.createVideoView_Scroll_Vr_360(context));
	}

}
