package com.tencent.qqlive.mediaplayer.api;

import android.content.Context;
import com.tencent.qqlive.mediaplayer.view.IVideoViewBase;

/**
 * Stand-in for the player SDK (outside code): the factory of players, views and the DLNA manager.
 */
public interface TVK_IProxyFactory {
    TVK_IMediaPlayer createMediaPlayer(Context context, IVideoViewBase videoView);
    IVideoViewBase createVideoView(Context context);
    IVideoViewBase createVideoView(Context context, boolean isZOrderOnTop, boolean isZOrderMediaOverlay);
    IVideoViewBase createVideoView_Scroll(Context context);
    TVK_IDlnaMgr getDlnaInstance();
    TVK_ISDKInitBridge getSdkMgrInstance();
    IVideoViewBase createVideoView_Vr_360(Context context);
    IVideoViewBase createVideoView_Scroll_Vr_360(Context context);
}
