/*
 * Declares the factory a host uses to get player objects: a media player bound to an existing
 * view, video views in plain, z-order, scroll and 360 variants, and the DLNA and SDK-init
 * singletons.
 */
package com.tencent.ktsdk.main.sdk_interface.player;

import android.content.Context;

/**
 * 播放器、视频 View 与 DLNA 的工厂
 */
public interface KTTV_IProxyFactory {
    KTTV_IMediaPlayer createMediaPlayer(Context context, KTTV_IVideoViewBase videoView);
    KTTV_IVideoViewBase createVideoView(Context context);
    KTTV_IVideoViewBase createVideoView(Context context, boolean isZOrderOnTop, boolean isZOrderMediaOverlay);
    KTTV_IVideoViewBase createVideoView_Scroll(Context context);
    KTTV_IDlnaMgr getDlnaInstance();
    KTTV_ISDKInitBridge getSdkMgrInstance();
    KTTV_IVideoViewBase createVideoView_Vr_360(Context context);
    KTTV_IVideoViewBase createVideoView_Scroll_Vr_360(Context context);
}
