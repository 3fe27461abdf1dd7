/*
 * Defines the playback contract that a concrete player fills in: controls, data source and display
 * setup, and one setter per listener type, with each listener receiving the AbsMediaPlayer wrapper
 * rather than any engine object. Besides the abstract members it holds state for subclasses and
 * callers: a cache-support flag that is read and written only through its getter and setter, and a
 * state callback that subclasses fire through onLoadStateChanged.
 */
package com.alvilin.mediacenter.player;

import android.os.Parcel;
import android.view.SurfaceHolder;

import com.alvilin.datacenter.statistic.OnStateChangeCallback;

import java.util.HashMap;

/**
 * The player the media center plays through. Load states go to the OnStateChangeCallback set on
 * it.
 */
public abstract class AbsMediaPlayer {

    public interface OnBufferingUpdateListener {
        void onBufferingUpdate(AbsMediaPlayer mp, int percent);
    }

    public interface OnCompletionListener {
        void onCompletion(AbsMediaPlayer mp);
    }

    public interface OnErrorListener {
        /**
         * Returns whether the error was handled; SystemMediaPlayer hands this value back to the
         * platform player, and returns false when no listener is set.
         */
        boolean onError(AbsMediaPlayer mp, int what, int extra);
    }

    public interface OnInfoListener {
        boolean onInfo(AbsMediaPlayer mp, int what, int extra);
    }

    public interface OnPreparedListener {
        void onPrepared(AbsMediaPlayer mp);
    }

    public interface OnProgressUpdateListener {
        void onProgressUpdate(AbsMediaPlayer mp, int position);
    }

    public interface OnVideoSizeChangedListener {
        void onVideoSizeChanged(AbsMediaPlayer mp, int width, int height);
    }

    public interface OnSeekCompleteListener {
        void onSeekComplete(AbsMediaPlayer mp);
    }

    /**
     * Set by setOnStateChangeCallback and read only in onLoadStateChanged; while it is null, load
     * states are dropped.
     */
    private OnStateChangeCallback mStateChangeCallback;
    private boolean mSupportCache;

    public abstract int getCurrentPosition();

    public abstract int getDuration();

    public abstract int getVideoHeight();

    public abstract int getVideoWidth();

    public abstract boolean isPlaying();

    public abstract void start();

    public abstract void pause();

    public abstract void prepare();

    public abstract void prepareAsync();

    public abstract void release();

    public abstract void reset();

    public abstract void seekTo(int msec);

    public abstract void setDataSource(String path, int offset);

    /**
     * @param offset the start position, in ms
     * @param videoDelay the video's delay against the audio, in ms
     */
    public abstract void setDataSource(String path, int offset, int videoDelay);

    public abstract void setDisplay(SurfaceHolder surfaceHolder);

    public abstract void setDisplay(SurfaceHolder surfaceHolder, int pixformat);

    public abstract void setScreenOnWhilePlaying(boolean screenOn);

    public abstract int invoke(Parcel request, Parcel reply);

    public abstract float getFrameRate();

    public abstract void setOnBufferingUpdateListener(OnBufferingUpdateListener listener);

    public abstract void setOnCompletionListener(OnCompletionListener listener);

    public abstract void setOnErrorListener(OnErrorListener listener);

    public abstract void setOnInfoListener(OnInfoListener listener);

    public abstract void setOnPreparedListener(OnPreparedListener listener);

    public abstract void setOnProgressUpdateListener(OnProgressUpdateListener listener);

    public abstract void setOnVideoSizeChangedListener(OnVideoSizeChangedListener listener);

    public abstract void setOnSeekCompleteListener(OnSeekCompleteListener listener);

    /**
     * Returns false here, and SystemMediaPlayer does not override it.
     */
    public boolean isVlcMediaPlayer() {
        return false;
    }

    /**
     * Whether the media goes through the local caching server; off unless set.
     */
    public boolean isSupportCache() {
        return mSupportCache;
    }

    public void setSupportCache(boolean supportCache) {
        mSupportCache = supportCache;
    }

    public void setOnStateChangeCallback(OnStateChangeCallback callback) {
        mStateChangeCallback = callback;
    }

    protected void onLoadStateChanged(HashMap<String, Object> stateInfo) {
        // Copied to a local first so that a concurrent setOnStateChangeCallback(null) between the
        // null check and the call cannot cause a NullPointerException; the map itself is passed on
        // as is, not copied.
        OnStateChangeCallback callback = mStateChangeCallback;
        if (callback != null) {
            callback.onStateChange(stateInfo);
        }
    }

    /**
     * Wall-clock milliseconds from System.currentTimeMillis, so the value can jump when the device
     * clock changes; it suits timestamps, not measuring durations.
     */
    protected long getCurrentTimeMills() {
        return System.currentTimeMillis();
    }
}
