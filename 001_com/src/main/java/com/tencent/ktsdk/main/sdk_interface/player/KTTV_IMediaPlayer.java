/*
 * Declares the player contract: opening content by video info or by URL, playback and download
 * control, ads, subtitles, audio tracks, danmu, controller views and image capture, plus one
 * listener interface per kind of event. Each listener is installed through its own setter. Most
 * callbacks receive the player that raised them, so one listener object can serve several players.
 * The interface itself enforces no state or call order.
 */
package com.tencent.ktsdk.main.sdk_interface.player;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import java.util.Properties;

/**
 * 播放器
 */
public interface KTTV_IMediaPlayer {

    /**
     * Ad listeners are split into pre-roll, mid-roll and post-roll, each with its own setter
     * below.
     */
    interface OnPreAdListener {
        void onPreAdPreparing(KTTV_IMediaPlayer mediaPlayer);
        void onPreAdPrepared(KTTV_IMediaPlayer mediaPlayer, long paramLong);
    }

    /**
     * Four callbacks, all receiving the player; onMidAdStartCountdown takes two long values, and
     * the others take at most one.
     */
    interface OnMidAdListener {
        void onMidAdStartCountdown(KTTV_IMediaPlayer mediaPlayer, long paramLong1, long paramLong2);
        void onMidAdPlayCompleted(KTTV_IMediaPlayer mediaPlayer);
        void onMidAdEndCountdown(KTTV_IMediaPlayer mediaPlayer, long paramLong);
        void onMidAdCountdown(KTTV_IMediaPlayer mediaPlayer, long paramLong);
    }

    interface OnPostrollAdListener {
        void onPostrollAdPreparing(KTTV_IMediaPlayer mediaPlayer);
        void onPostrollAdPrepared(KTTV_IMediaPlayer mediaPlayer, long paramLong);
    }

    /**
     * Click events from the ad UI, where onAdSkipClick adds a boolean.
     */
    interface OnAdClickedListener {
        void onLandingViewClosed(KTTV_IMediaPlayer mediaPlayer);
        void onAdWarnerTipClick(KTTV_IMediaPlayer mediaPlayer);
        void onAdSkipClick(KTTV_IMediaPlayer mediaPlayer, boolean paramBoolean);
        void onAdFullScreenClick(KTTV_IMediaPlayer mediaPlayer);
        void onAdExitFullScreenClick(KTTV_IMediaPlayer mediaPlayer);
    }

    /**
     * Single-method listeners such as this one are functional interfaces, so a lambda can
     * implement them.
     */
    interface OnVideoPreparingListener {
        void onVideoPreparing(KTTV_IMediaPlayer mediaPlayer);
    }

    interface OnVideoPreparedListener {
        void onVideoPrepared(KTTV_IMediaPlayer mediaPlayer);
    }

    interface OnNetVideoInfoListener {
        void onNetVideoInfo(KTTV_IMediaPlayer mediaPlayer, KTTV_NetVideoInfo arg1);
    }

    interface OnCompletionListener {
        void onCompletion(KTTV_IMediaPlayer mediaPlayer);
    }

    interface OnPermissionTimeoutListener {
        void onPermissionTimeout(KTTV_IMediaPlayer mediaPlayer);
    }

    interface OnSeekCompleteListener {
        void onSeekComplete(KTTV_IMediaPlayer mediaPlayer);
    }

    /**
     * Success hands over a Bitmap with three ints; failure gives two ints.
     */
    interface OnCaptureImageListener {
        void onCaptureImageSucceed(KTTV_IMediaPlayer mediaPlayer, int paramInt1, int paramInt2, int paramInt3, Bitmap paramBitmap);
        void onCaptureImageFailed(KTTV_IMediaPlayer mediaPlayer, int paramInt1, int paramInt2);
    }

    /**
     * Returns boolean, unlike most callbacks, so the listener answers back to the player. The
     * error is described by model, what, extra, info and an untyped obj.
     */
    interface OnErrorListener {
        boolean onError(KTTV_IMediaPlayer mediaPlayer, int model, int what, int extra, String info, Object obj);
    }

    /**
     * Also returns boolean, and its payload is an int plus an untyped Object that the listener
     * must cast.
     */
    interface OnInfoListener {
        boolean onInfo(KTTV_IMediaPlayer mediaPlayer, int paramInt, Object paramObject);
    }

    /**
     * Works in the opposite direction: the player asks the listener for a KTTV_UserInfo instead of
     * reporting an event.
     */
    interface OnGetUserInfoListener {
        KTTV_UserInfo onGetUserInfo(KTTV_IMediaPlayer mediaPlayer);
    }

    interface OnLogoPositonlistener {
        void onOriginalLogoPosition(KTTV_IMediaPlayer mediaPlayer, int paramInt1, int paramInt2, int paramInt3, int paramInt4, boolean paramBoolean);
        void onLogoPosition(KTTV_IMediaPlayer mediaPlayer, int paramInt1, int paramInt2, int paramInt3, int paramInt4, boolean paramBoolean);
    }

    interface OnVideoSizeChangedListener {
        void onVideoSizeChanged(KTTV_IMediaPlayer mediaPlayer, int width, int height);
    }

    interface OnExternalSubtitleInfoListener {
        void onExernalSubtilteInfo(KTTV_IMediaPlayer mediaPlayer, boolean paramBoolean, int paramInt);
    }

    /**
     * Does not receive the player, and takes a boxed Boolean, which can be null.
     */
    interface OnDanmuStateCallBack {
        void OnGetDanmuState(Boolean paramBoolean, String paramString);
    }

    /**
     * Controller clicks receive video info rather than the player; onReopenClick takes a
     * RecommadInfo from KTTV_NetVideoInfo instead.
     */
    interface OnControllerClickListener {
        void onReopenClick(KTTV_NetVideoInfo.RecommadInfo arg0);
        void onFullScreenClick(KTTV_PlayerVideoInfo videiInfo);
        void onFeedbackClick(KTTV_PlayerVideoInfo videiInfo);
        void onCacheClick(KTTV_PlayerVideoInfo videiInfo);
        void onBackOnFullScreenClick(KTTV_PlayerVideoInfo videiInfo);
        void onBackClick(KTTV_PlayerVideoInfo videiInfo);
        void onAttationClick(KTTV_PlayerVideoInfo videiInfo);
        void onScreenShotClick(KTTV_PlayerVideoInfo videiInfo);
    }

    /**
     * Also receives only video info.
     */
    interface DanmuCallback {
        void onDanmaClick(KTTV_PlayerVideoInfo videiInfo);
    }

    interface OnGetVideoPlayUrlListener {
        void onGetVideoPlayUrlFailed(KTTV_IMediaPlayer mediaPlayer);
        void onGetVideoPlayUrl(KTTV_IMediaPlayer mediaPlayer, String url);
    }

    interface OnPlayerVipChargeListener {
        void onPlayerVipCharge(KTTV_IMediaPlayer mediaPlayer);
    }

    /**
     * Receives status as a String. It is installed by setKttvAdServiceHandler, separately from
     * setAdServerHandler, which takes an untyped Object.
     */
    interface KttvAdServiceHandler {
        void onTadStatusUpdate(String status);
    }

    /**
     * Content opens in three ways: video info with a definition, or a URL with or without user and
     * video info. All three take a start position and a skip-end value.
     */
    void openMediaPlayer(Context context, KTTV_UserInfo userInfo, KTTV_PlayerVideoInfo videoInfo, String definition, long startPostionMilsec, long skipEndMilsec);
    void openMediaPlayerByUrl(Context context, String url, long startPostionMilsec, long skipEndMilsec);
    void openMediaPlayerByUrl(Context context, String url, long startPostionMilsec, long skipEndMilsec, KTTV_UserInfo userInfo, KTTV_PlayerVideoInfo videoInfo);
    void updatePlayerVideoView(KTTV_IVideoViewBase videoView);
    void updateUserInfo(KTTV_UserInfo userInfo);
    void setVideoScaleParam(int offetX, int offetY, float scale);
    void setXYaxis(int type);
    void onClickPause();
    void onClickPause(ViewGroup parentviewGroup);
    void start();
    void pause();
    void pauseWithoutAD();
    void stop();
    /**
     * The declared exceptions are unchecked, so callers are not forced to catch them; the second
     * overload also passes new user and video info.
     */
    void switchDefinition(String definition) throws IllegalStateException, IllegalArgumentException;
    void switchDefinition(KTTV_UserInfo userInfo, KTTV_PlayerVideoInfo videoInfo, String definition) throws IllegalStateException, IllegalArgumentException;
    void release();
    void skipAd();
    void seekTo(int postionMilsec);
    boolean setOutputMute(boolean isMute);
    boolean getOutputMute();
    void setLoopback(boolean isLoopback);
    void onSkipAdResult(boolean isSucceed);
    /**
     * Declares the checked IllegalAccessException, so callers must handle it.
     */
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
    /**
     * Subtitle and audio track lists come back as String arrays, and the matching setters take an
     * int index and return boolean.
     */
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
    /**
     * Each listener interface above has its own setter here, each taking one listener.
     */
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
    void subtitleOpen();
    void subtitleClose();
    void addDanmuContent(String mCookies, String mContent);
    void addDanmuContentForLocal(String mContent);
    void setOnDanmuCallback(DanmuCallback lis);
    void setAdMinWin();
    void setAdMaxWin();
    boolean getRecommandState();
    void informShowRecommend();
    /**
     * Both attach methods and the Properties overload declare the checked IllegalAccessException,
     * so callers must handle it.
     */
    void attachControllerView() throws IllegalStateException, IllegalAccessException;
    void attachDanmuView() throws IllegalStateException, IllegalAccessException;
    void attachControllerView(Properties mProperties) throws IllegalStateException, IllegalAccessException;
    /**
     * Takes the next video info together with a definition string.
     */
    void setNextLoopVideoInfo(KTTV_PlayerVideoInfo videoInfo, String lastDefinition);
    void setOnGetVideoPlayUrlListener(OnGetVideoPlayUrlListener lis);
    void setPlayerVipChargeListener(OnPlayerVipChargeListener lsn);
    void setKttvAdServiceHandler(KttvAdServiceHandler adServiceHandler);
}
