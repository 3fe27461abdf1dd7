package com.tencent.qqlive.mediaplayer.api;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.tencent.qqlive.mediaplayer.view.IVideoViewBase;

import java.util.Properties;

/**
 * Stand-in for the player SDK (outside code): the player. StandInMediaPlayer is the one the stand-in factory makes.
 */
public interface TVK_IMediaPlayer {

    interface OnPreAdListener {
        void onPreAdPreparing(TVK_IMediaPlayer mediaPlayer);
        void onPreAdPrepared(TVK_IMediaPlayer mediaPlayer, long paramLong);
    }

    interface OnMidAdListener {
        void onMidAdStartCountdown(TVK_IMediaPlayer mediaPlayer, long paramLong1, long paramLong2);
        void onMidAdPlayCompleted(TVK_IMediaPlayer mediaPlayer);
        void onMidAdEndCountdown(TVK_IMediaPlayer mediaPlayer, long paramLong);
        void onMidAdCountdown(TVK_IMediaPlayer mediaPlayer, long paramLong);
    }

    interface OnPostrollAdListener {
        void onPostrollAdPreparing(TVK_IMediaPlayer mediaPlayer);
        void onPostrollAdPrepared(TVK_IMediaPlayer mediaPlayer, long paramLong);
    }

    interface OnAdClickedListener {
        void onLandingViewClosed(TVK_IMediaPlayer mediaPlayer);
        void onAdWarnerTipClick(TVK_IMediaPlayer mediaPlayer);
        void onAdSkipClick(TVK_IMediaPlayer mediaPlayer, boolean paramBoolean);
        void onAdReturnClick(TVK_IMediaPlayer mediaPlayer);
        void onAdFullScreenClick(TVK_IMediaPlayer mediaPlayer);
        void onAdExitFullScreenClick(TVK_IMediaPlayer mediaPlayer);
    }

    interface OnVideoPreparingListener {
        void onVideoPreparing(TVK_IMediaPlayer mediaPlayer);
    }

    interface OnVideoPreparedListener {
        void onVideoPrepared(TVK_IMediaPlayer mediaPlayer);
    }

    interface OnNetVideoInfoListener {
        void onNetVideoInfo(TVK_IMediaPlayer mediaPlayer, TVK_NetVideoInfo arg1);
    }

    interface OnCompletionListener {
        void onCompletion(TVK_IMediaPlayer mediaPlayer);
    }

    interface OnPermissionTimeoutListener {
        void onPermissionTimeout(TVK_IMediaPlayer mediaPlayer);
    }

    interface OnSeekCompleteListener {
        void onSeekComplete(TVK_IMediaPlayer mediaPlayer);
    }

    interface OnCaptureImageListener {
        void onCaptureImageSucceed(TVK_IMediaPlayer mediaPlayer, int paramInt1, int paramInt2, int paramInt3, Bitmap paramBitmap);
        void onCaptureImageFailed(TVK_IMediaPlayer mediaPlayer, int paramInt1, int paramInt2);
    }

    interface OnErrorListener {
        boolean onError(TVK_IMediaPlayer mediaPlayer, int model, int what, int extra, String info, Object obj);
    }

    interface OnInfoListener {
        boolean onInfo(TVK_IMediaPlayer mediaPlayer, int paramInt, Object paramObject);
    }

    interface OnGetUserInfoListener {
        TVK_UserInfo onGetUserInfo(TVK_IMediaPlayer mediaPlayer);
    }

    interface OnLogoPositonlistener {
        void onOriginalLogoPosition(TVK_IMediaPlayer mediaPlayer, int paramInt1, int paramInt2, int paramInt3, int paramInt4, boolean paramBoolean);
        void onLogoPosition(TVK_IMediaPlayer mediaPlayer, int paramInt1, int paramInt2, int paramInt3, int paramInt4, boolean paramBoolean);
    }

    interface OnVideoSizeChangedListener {
        void onVideoSizeChanged(TVK_IMediaPlayer mediaPlayer, int paramInt1, int paramInt2);
    }

    interface OnExternalSubtitleInfoListener {
        void onExernalSubtilteInfo(TVK_IMediaPlayer mediaPlayer, boolean paramBoolean, int paramInt);
    }

    interface OnDanmuStateCallBack {
        void OnGetDanmuState(Boolean paramBoolean, String paramString);
    }

    interface OnControllerClickListener {
        void onReopenClick(TVK_NetVideoInfo.RecommadInfo arg0);
        void onFullScreenClick(TVK_PlayerVideoInfo videiInfo);
        void onFeedbackClick(TVK_PlayerVideoInfo videiInfo);
        void onCacheClick(TVK_PlayerVideoInfo videiInfo);
        void onBackOnFullScreenClick(TVK_PlayerVideoInfo videiInfo);
        void onBackClick(TVK_PlayerVideoInfo videiInfo);
        void onAttationClick(TVK_PlayerVideoInfo videiInfo);
        void onScreenShotClick(TVK_PlayerVideoInfo videiInfo);
    }

    interface DanmuCallback {
        void onDanmaClick(TVK_PlayerVideoInfo videiInfo);
    }

    interface OnGetVideoPlayUrlListener {
        void onGetVideoPlayUrlFailed(TVK_IMediaPlayer mediaPlayer);
        void onGetVideoPlayUrl(TVK_IMediaPlayer mediaPlayer, String paramString);
    }

    void openMediaPlayer(Context context, TVK_UserInfo userInfo, TVK_PlayerVideoInfo videoInfo, String definition, long startPostionMilsec, long skipEndMilsec);
    void openMediaPlayerByUrl(Context context, String url, long startPostionMilsec, long skipEndMilsec);
    void openMediaPlayerByUrl(Context context, String url, long startPostionMilsec, long skipEndMilsec, TVK_UserInfo userInfo, TVK_PlayerVideoInfo videoInfo);
    void updatePlayerVideoView(IVideoViewBase videoView);
    void updateUserInfo(TVK_UserInfo userInfo);
    void setVideoScaleParam(int offetX, int offetY, float scale);
    void setXYaxis(int type);
    void onClickPause();
    void onClickPause(ViewGroup parentviewGroup);
    void start();
    void pause();
    void stop();
    void switchDefinition(String definition) throws IllegalStateException, IllegalArgumentException;
    void switchDefinition(TVK_UserInfo userInfo, TVK_PlayerVideoInfo videoInfo, String definition) throws IllegalStateException, IllegalArgumentException;
    void release();
    void skipAd();
    void seekTo(int postionMilsec);
    boolean setOutputMute(boolean isMute);
    boolean getOutputMute();
    void setLoopback(boolean isLoopback);
    void onSkipAdResult(boolean isSucceed);
    int captureImageInTime(int width, int height) throws IllegalStateException, IllegalArgumentException, IllegalAccessException;
    void pauseDownload();
    void resumeDownload();
    int getBufferPercent();
    long getDuration();
    int getDownloadSpeed(int type);
    long getCurrentPostion();
    long getAdCurrentPosition();
    String getCurrentSubText();
    boolean setExternalSubtitlePath(String path, String encodetype, int subtitleID);
    String[] getSubtitleList();
    boolean setCurrentSubtitle(int index);
    String[] getAudioTrackList();
    boolean setCurrentAudioTrack(int index);
    int getVideoWidth();
    int getVideoHeight();
    long getPlayedTime();
    boolean isADRunning();
    boolean isPlayingAD();
    boolean isPlaying();
    boolean isPauseing();
    boolean isContinuePlaying();
    boolean isAdMidPagePresent();
    boolean isNeedPlayPostrollAd();
    String getStreamDumpInfo();
    void removeAdMidPagePresent();
    boolean onTouchEvent(View v, MotionEvent even);
    boolean onKeyEvent(KeyEvent even);
    void setTcpTimeOut(int timeoutMilliSec, int retryTimes);
    void setAdServerHandler(Object adServiceHandler);
    void setOnPreAdListener(OnPreAdListener lis);
    void setOnMidAdListener(OnMidAdListener lis);
    void setOnPostrollAdListener(OnPostrollAdListener lis);
    void setOnAdClickedListener(OnAdClickedListener lis);
    void setOnVideoPreparingListener(OnVideoPreparingListener lis);
    void setOnVideoPreparedListener(OnVideoPreparedListener lis);
    void setOnNetVideoInfoListener(OnNetVideoInfoListener lis);
    void setOnCompletionListener(OnCompletionListener lis);
    void setOnPermissionTimeoutListener(OnPermissionTimeoutListener lis);
    void setOnSeekCompleteListener(OnSeekCompleteListener lis);
    void setOnCaptureImageListener(OnCaptureImageListener lis);
    void setOnErrorListener(OnErrorListener lis);
    void setOnInfoListener(OnInfoListener lis);
    void setOnGetUserInfoListener(OnGetUserInfoListener lis);
    void setOnLogoPositonlistener(OnLogoPositonlistener lis);
    void setOnVideoSizeChangedListener(OnVideoSizeChangedListener lis);
    void setOnExternalSubtitleInfoListener(OnExternalSubtitleInfoListener lis);
    void setOnDanmuStateCallBack(OnDanmuStateCallBack mCallBack);
    void setOnControllerClickListener(OnControllerClickListener lis);
    void startPlayDanmu();
    void stopPlayDanmu();
    void addDanmuContent(String mCookies, String mContent);
    void addDanmuContentForLocal(String mContent);
    void setOnDanmuCallback(DanmuCallback lis);
    void setAdMinWin();
    void setAdMaxWin();
    boolean getRecommandState();
    void informShowRecommend();
    void attachControllerView() throws IllegalStateException, IllegalAccessException;
    void attachDanmuView() throws IllegalStateException, IllegalAccessException;
    void attachControllerView(Properties mProperties) throws IllegalStateException, IllegalAccessException;
    void setNextLoopVideoInfo(TVK_PlayerVideoInfo videoInfo, String lastDefinition);
    void setOnGetVideoPlayUrlListener(OnGetVideoPlayUrlListener lis);
    TVK_PlayerVideoInfo getCurrentPlayerVideoInfo();
    void updatePlayerVideoInfo(TVK_PlayerVideoInfo videoInfo);
}
