package com.tencent.qqlive.mediaplayer.api;

import android.content.Context;

import com.tencent.qqlive.mediaplayer.view.IVideoViewBase;
import com.tencent.qqlive.mediaplayer.view.StandInVideoView;

/**
 * Stand-in for the player SDK's factory (outside code): makes stand-in players and views, and
 * hands out the one DLNA manager and init bridge.
 */
public class StandInProxyFactory implements TVK_IProxyFactory {

    private final StandInDlnaMgr mDlnaMgr = new StandInDlnaMgr();
    private final StandInSDKInitBridge mBridge = new StandInSDKInitBridge();

    @Override
    public TVK_IMediaPlayer createMediaPlayer(Context context, IVideoViewBase videoView) {
        TVK_SDKMgr.log("createMediaPlayer");
        return new StandInMediaPlayer();
    }

    @Override
    public IVideoViewBase createVideoView(Context context) {
        return new StandInVideoView(context);
    }

    @Override
    public IVideoViewBase createVideoView(Context context, boolean isZOrderOnTop, boolean isZOrderMediaOverlay) {
        return new StandInVideoView(context);
    }

    @Override
    public IVideoViewBase createVideoView_Scroll(Context context) {
        return new StandInVideoView(context);
    }

    @Override
    public TVK_IDlnaMgr getDlnaInstance() {
        return mDlnaMgr;
    }

    @Override
    public TVK_ISDKInitBridge getSdkMgrInstance() {
        return mBridge;
    }

    @Override
    public IVideoViewBase createVideoView_Vr_360(Context context) {
        return new StandInVideoView(context);
    }

    @Override
    public IVideoViewBase createVideoView_Scroll_Vr_360(Context context) {
        return new StandInVideoView(context);
    }
}
