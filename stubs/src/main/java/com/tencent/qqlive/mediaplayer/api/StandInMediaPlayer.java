package com.tencent.qqlive.mediaplayer.api;

import android.content.Context;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.tencent.qqlive.mediaplayer.view.IVideoViewBase;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

/**
 * Stand-in for the player SDK's media player (outside code; a renderer and a device, not rebuilt).
 * It plays nothing but keeps state from its inputs: open fires preparing, the net video info and
 * prepared; start, pause, stop, seek and position follow the calls; playback that reaches the end
 * completes. The net video info comes from the video info (see {@link #netVideoInfo}). Calls that
 * need a renderer answer as an idle player does. {@link #playFor} and {@link #simulateEvent}
 * simulate the device.
 */
public class StandInMediaPlayer implements TVK_IMediaPlayer {

    public static final int STATE_IDLE = 0;
    public static final int STATE_PREPARING = 1;
    public static final int STATE_PREPARED = 2;
    public static final int STATE_PLAYING = 3;
    public static final int STATE_PAUSED = 4;
    public static final int STATE_COMPLETED = 5;
    public static final int STATE_STOPPED = 6;
    public static final int STATE_RELEASED = 7;
    /** TVK_NetVideoInfo state of a preview: the video needs a charge that billing hasn't had. */
    public static final int NET_STATE_PREVIEW = 8;
    public static final int NET_STATE_PLAYABLE = 2;

    private final Map<Class<?>, Object> mListeners = new HashMap<>();
    private TVK_UserInfo mUserInfo = new TVK_UserInfo();
    private TVK_PlayerVideoInfo mVideoInfo = new TVK_PlayerVideoInfo();
    private TVK_NetVideoInfo mNetVideoInfo;
    private String mUrl;
    private String mDefinition = "";
    private int mState = STATE_IDLE;
    private long mPosition;
    private boolean mAdShowing;
    private boolean mMute;

    /**
     * What the player SDK fetches for a video: its duration and, for a video that needs a charge
     * (billing always answers unpaid), a preview of "pre_play_time" seconds. Both come from the
     * video info's config map ("duration", "pre_play_time", in seconds).
     */
    public static TVK_NetVideoInfo netVideoInfo(TVK_UserInfo userInfo, TVK_PlayerVideoInfo videoInfo, String definition) {
        TVK_NetVideoInfo info = new TVK_NetVideoInfo();
        info.setDuration(seconds(videoInfo, "duration"));
        boolean preview = videoInfo.isNeedCharge() && (userInfo == null || !userInfo.isVip());
        info.setState(preview ? NET_STATE_PREVIEW : NET_STATE_PLAYABLE);
        info.setNeedPay(videoInfo.isNeedCharge());
        info.setPrePlayTime(preview ? seconds(videoInfo, "pre_play_time") : 0);
        TVK_NetVideoInfo.DefnInfo defn = new TVK_NetVideoInfo.DefnInfo();
        defn.setmDefn(definition == null ? "" : definition);
        info.setCurDefinition(defn);
        info.addDefinition(defn);
        info.setmTitle(videoInfo.getVideoName());
        return info;
    }

    private static int seconds(TVK_PlayerVideoInfo videoInfo, String key) {
        String value = videoInfo.getConfigMap().get(key);
        return value == null ? 0 : Integer.parseInt(value);
    }

    private void open(String definition, long startPostionMilsec) {
        mDefinition = definition;
        mPosition = startPostionMilsec;
        mState = STATE_PREPARING;
        fire("onVideoPreparing");
        mNetVideoInfo = netVideoInfo(mUserInfo, mVideoInfo, definition);
        fire("onNetVideoInfo", mNetVideoInfo);
        mState = STATE_PREPARED;
        fire("onVideoPrepared");
    }

    /** Where playback stops: the preview's end for a preview, else the video's end. */
    private long playableEnd() {
        if (mNetVideoInfo == null) {
            return 0;
        }
        return (mNetVideoInfo.getState() == NET_STATE_PREVIEW ? mNetVideoInfo.getPrePlayTime() : mNetVideoInfo.getDuration()) * 1000L;
    }

    /** Simulates the device playing for the given time; reaching the end completes playback. */
    public void playFor(long milliseconds) {
        if (mState != STATE_PLAYING) {
            return;
        }
        mPosition = Math.min(mPosition + milliseconds, playableEnd());
        if (mPosition >= playableEnd()) {
            mState = STATE_COMPLETED;
            fire("onCompletion");
        }
    }

    public int getState() {
        return mState;
    }

    public String getUrl() {
        return mUrl;
    }

    /**
     * Simulates the device raising an event: calls the listener method of that name, with this
     * player first where the method takes one, and returns what it returns.
     */
    public Object simulateEvent(String method, Object... args) {
        return fire(method, args);
    }

    private Object fire(String name, Object... args) {
        for (Map.Entry<Class<?>, Object> entry : mListeners.entrySet()) {
            for (Method method : entry.getKey().getMethods()) {
                if (method.getName().equals(name) && entry.getValue() != null) {
                    boolean withPlayer = method.getParameterTypes().length == args.length + 1;
                    Object[] all = args;
                    if (withPlayer) {
                        all = new Object[args.length + 1];
                        all[0] = this;
                        System.arraycopy(args, 0, all, 1, args.length);
                    }
                    try {
                        return method.invoke(entry.getValue(), all);
                    } catch (IllegalAccessException e) {
                        throw new IllegalStateException(e);
                    } catch (InvocationTargetException e) {
                        throw new IllegalStateException(e.getCause());
                    }
                }
            }
        }
        return null;
    }

    @Override
    public void openMediaPlayer(Context context, TVK_UserInfo userInfo, TVK_PlayerVideoInfo videoInfo, String definition, long startPostionMilsec, long skipEndMilsec) {
        mUserInfo = userInfo;
        mVideoInfo = videoInfo;
        open(definition, startPostionMilsec);
    }

    @Override
    public void openMediaPlayerByUrl(Context context, String url, long startPostionMilsec, long skipEndMilsec) {
        mUrl = url;
        mVideoInfo = new TVK_PlayerVideoInfo();
        open("", startPostionMilsec);
    }

    @Override
    public void openMediaPlayerByUrl(Context context, String url, long startPostionMilsec, long skipEndMilsec, TVK_UserInfo userInfo, TVK_PlayerVideoInfo videoInfo) {
        mUrl = url;
        mUserInfo = userInfo;
        mVideoInfo = videoInfo;
        open("", startPostionMilsec);
    }

    @Override
    public void updatePlayerVideoView(IVideoViewBase videoView) {
    }

    @Override
    public void updateUserInfo(TVK_UserInfo userInfo) {
        mUserInfo = userInfo;
    }

    @Override
    public void setVideoScaleParam(int offetX, int offetY, float scale) {
    }

    @Override
    public void setXYaxis(int type) {
    }

    @Override
    public void onClickPause() {
        pause();
    }

    @Override
    public void onClickPause(ViewGroup parentviewGroup) {
        pause();
    }

    @Override
    public void start() {
        if (mState == STATE_PREPARED || mState == STATE_PAUSED) {
            mState = STATE_PLAYING;
            mAdShowing = false;
        }
    }

    @Override
    public void pause() {
        if (mState == STATE_PLAYING) {
            mState = STATE_PAUSED;
            mAdShowing = !"DISABLED".equals(mVideoInfo.getPlayMode());
        }
    }

    @Override
    public void stop() {
        mState = STATE_STOPPED;
    }

    @Override
    public void switchDefinition(String definition) throws IllegalStateException, IllegalArgumentException {
        mDefinition = definition;
    }

    @Override
    public void switchDefinition(TVK_UserInfo userInfo, TVK_PlayerVideoInfo videoInfo, String definition) throws IllegalStateException, IllegalArgumentException {
        mUserInfo = userInfo;
        mVideoInfo = videoInfo;
        mDefinition = definition;
    }

    @Override
    public void release() {
        mState = STATE_RELEASED;
    }

    @Override
    public void skipAd() {
    }

    @Override
    public void seekTo(int postionMilsec) {
        mPosition = Math.min(postionMilsec, playableEnd());
        fire("onSeekComplete");
        playFor(0);
    }

    @Override
    public boolean setOutputMute(boolean isMute) {
        mMute = isMute;
        return true;
    }

    @Override
    public boolean getOutputMute() {
        return mMute;
    }

    @Override
    public void setLoopback(boolean isLoopback) {
    }

    @Override
    public void onSkipAdResult(boolean isSucceed) {
    }

    @Override
    public int captureImageInTime(int width, int height) throws IllegalStateException, IllegalArgumentException, IllegalAccessException {
        return 0;
    }

    @Override
    public void pauseDownload() {
    }

    @Override
    public void resumeDownload() {
    }

    @Override
    public int getBufferPercent() {
        return 0;
    }

    @Override
    public long getDuration() {
        return mNetVideoInfo == null ? 0 : mNetVideoInfo.getDuration() * 1000L;
    }

    @Override
    public int getDownloadSpeed(int type) {
        return 0;
    }

    @Override
    public long getCurrentPostion() {
        return mPosition;
    }

    @Override
    public long getAdCurrentPosition() {
        return 0;
    }

    @Override
    public String getCurrentSubText() {
        return "";
    }

    @Override
    public boolean setExternalSubtitlePath(String path, String encodetype, int subtitleID) {
        return false;
    }

    @Override
    public String[] getSubtitleList() {
        return new String[0];
    }

    @Override
    public boolean setCurrentSubtitle(int index) {
        return false;
    }

    @Override
    public String[] getAudioTrackList() {
        return new String[0];
    }

    @Override
    public boolean setCurrentAudioTrack(int index) {
        return false;
    }

    @Override
    public int getVideoWidth() {
        return 0;
    }

    @Override
    public int getVideoHeight() {
        return 0;
    }

    @Override
    public long getPlayedTime() {
        return 0;
    }

    @Override
    public boolean isADRunning() {
        return mAdShowing;
    }

    @Override
    public boolean isPlayingAD() {
        return mAdShowing;
    }

    @Override
    public boolean isPlaying() {
        return mState == STATE_PLAYING;
    }

    @Override
    public boolean isPauseing() {
        return mState == STATE_PAUSED;
    }

    @Override
    public boolean isContinuePlaying() {
        return false;
    }

    @Override
    public boolean isAdMidPagePresent() {
        return false;
    }

    @Override
    public boolean isNeedPlayPostrollAd() {
        return false;
    }

    @Override
    public String getStreamDumpInfo() {
        return "";
    }

    @Override
    public void removeAdMidPagePresent() {
    }

    @Override
    public boolean onTouchEvent(View v, MotionEvent even) {
        return false;
    }

    @Override
    public boolean onKeyEvent(KeyEvent even) {
        return false;
    }

    @Override
    public void setTcpTimeOut(int timeoutMilliSec, int retryTimes) {
    }

    @Override
    public void setAdServerHandler(Object adServiceHandler) {
    }

    @Override
    public void setOnPreAdListener(OnPreAdListener lis) {
        mListeners.put(OnPreAdListener.class, lis);
    }

    @Override
    public void setOnMidAdListener(OnMidAdListener lis) {
        mListeners.put(OnMidAdListener.class, lis);
    }

    @Override
    public void setOnPostrollAdListener(OnPostrollAdListener lis) {
        mListeners.put(OnPostrollAdListener.class, lis);
    }

    @Override
    public void setOnAdClickedListener(OnAdClickedListener lis) {
        mListeners.put(OnAdClickedListener.class, lis);
    }

    @Override
    public void setOnVideoPreparingListener(OnVideoPreparingListener lis) {
        mListeners.put(OnVideoPreparingListener.class, lis);
    }

    @Override
    public void setOnVideoPreparedListener(OnVideoPreparedListener lis) {
        mListeners.put(OnVideoPreparedListener.class, lis);
    }

    @Override
    public void setOnNetVideoInfoListener(OnNetVideoInfoListener lis) {
        mListeners.put(OnNetVideoInfoListener.class, lis);
    }

    @Override
    public void setOnCompletionListener(OnCompletionListener lis) {
        mListeners.put(OnCompletionListener.class, lis);
    }

    @Override
    public void setOnPermissionTimeoutListener(OnPermissionTimeoutListener lis) {
        mListeners.put(OnPermissionTimeoutListener.class, lis);
    }

    @Override
    public void setOnSeekCompleteListener(OnSeekCompleteListener lis) {
        mListeners.put(OnSeekCompleteListener.class, lis);
    }

    @Override
    public void setOnCaptureImageListener(OnCaptureImageListener lis) {
        mListeners.put(OnCaptureImageListener.class, lis);
    }

    @Override
    public void setOnErrorListener(OnErrorListener lis) {
        mListeners.put(OnErrorListener.class, lis);
    }

    @Override
    public void setOnInfoListener(OnInfoListener lis) {
        mListeners.put(OnInfoListener.class, lis);
    }

    @Override
    public void setOnGetUserInfoListener(OnGetUserInfoListener lis) {
        mListeners.put(OnGetUserInfoListener.class, lis);
    }

    @Override
    public void setOnLogoPositonlistener(OnLogoPositonlistener lis) {
        mListeners.put(OnLogoPositonlistener.class, lis);
    }

    @Override
    public void setOnVideoSizeChangedListener(OnVideoSizeChangedListener lis) {
        mListeners.put(OnVideoSizeChangedListener.class, lis);
    }

    @Override
    public void setOnExternalSubtitleInfoListener(OnExternalSubtitleInfoListener lis) {
        mListeners.put(OnExternalSubtitleInfoListener.class, lis);
    }

    @Override
    public void setOnDanmuStateCallBack(OnDanmuStateCallBack mCallBack) {
        mListeners.put(OnDanmuStateCallBack.class, mCallBack);
    }

    @Override
    public void setOnControllerClickListener(OnControllerClickListener lis) {
        mListeners.put(OnControllerClickListener.class, lis);
    }

    @Override
    public void startPlayDanmu() {
    }

    @Override
    public void stopPlayDanmu() {
    }

    @Override
    public void addDanmuContent(String mCookies, String mContent) {
    }

    @Override
    public void addDanmuContentForLocal(String mContent) {
    }

    @Override
    public void setOnDanmuCallback(DanmuCallback lis) {
        mListeners.put(DanmuCallback.class, lis);
    }

    @Override
    public void setAdMinWin() {
    }

    @Override
    public void setAdMaxWin() {
    }

    @Override
    public boolean getRecommandState() {
        return false;
    }

    @Override
    public void informShowRecommend() {
    }

    @Override
    public void attachControllerView() throws IllegalStateException, IllegalAccessException {
    }

    @Override
    public void attachDanmuView() throws IllegalStateException, IllegalAccessException {
    }

    @Override
    public void attachControllerView(Properties mProperties) throws IllegalStateException, IllegalAccessException {
    }

    @Override
    public void setNextLoopVideoInfo(TVK_PlayerVideoInfo videoInfo, String lastDefinition) {
    }

    @Override
    public void setOnGetVideoPlayUrlListener(OnGetVideoPlayUrlListener lis) {
        mListeners.put(OnGetVideoPlayUrlListener.class, lis);
    }

    @Override
    public TVK_PlayerVideoInfo getCurrentPlayerVideoInfo() {
        return mVideoInfo;
    }

    @Override
    public void updatePlayerVideoInfo(TVK_PlayerVideoInfo videoInfo) {
        mVideoInfo = videoInfo;
    }
}
