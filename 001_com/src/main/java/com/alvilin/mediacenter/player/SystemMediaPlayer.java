/*
 * Wraps one platform MediaPlayer so that every callback reaches listeners with this wrapper as the
 * player. The prepared and error callbacks are installed once in the constructor and read listener
 * fields, which lets the offset seek run before the prepared listener and lets reportError reach
 * the same error listener. The other setters install a new forwarding wrapper on each call. start,
 * pause, reset and release also drive a self-reposting progress task on a main-looper Handler.
 */
package com.alvilin.mediacenter.player;

import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcel;
import android.util.Log;
import android.view.SurfaceHolder;

import java.io.IOException;

/**
 * An AbsMediaPlayer over android.media.MediaPlayer. A null source is reported to the error
 * listener as MEDIA_ERROR_UNKNOWN / MEDIA_ERROR_IO; the offset is where playback starts once
 * prepared. While it plays, the progress listener gets the position each second on the main thread.
 */
public class SystemMediaPlayer extends AbsMediaPlayer {
    private static final String TAG = "SystemMediaPlayer";
    /**
     * Delay in milliseconds between progress callbacks, used as the postDelayed delay.
     */
    private static final int PROGRESS_INTERVAL = 1000;

    private final MediaPlayer mPlayer = new MediaPlayer();
    private OnErrorListener mErrorListener;
    private OnPreparedListener mPreparedListener;
    /**
     * Start position in ms from the latest setDataSource, applied in onPrepared; 0 or a negative
     * value skips the seek.
     */
    private int mOffset;
    private OnProgressUpdateListener mProgressListener;
    /**
     * Bound to the main looper, so progress callbacks run on the main thread whichever thread
     * calls start.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Runnable mProgressTask = new Runnable() {
        @Override
        public void run() {
            // The task reposts itself only while a listener is set and the player is playing, so a
            // pause, the end of playback or a cleared listener ends the chain until start posts it
            // again; e.g. while playing at 5000 ms it reports 5000 now and runs again 1000 ms
            // later.
            if (mProgressListener != null && mPlayer.isPlaying()) {
                mProgressListener.onProgressUpdate(SystemMediaPlayer.this, mPlayer.getCurrentPosition());
                mHandler.postDelayed(this, PROGRESS_INTERVAL);
            }
        }
    };

    public SystemMediaPlayer() {
        mPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // With an offset of 30000 the seek to 30 s is issued before the prepared listener
                // runs, so a listener that calls start begins near that point; the seek itself
                // completes asynchronously.
                if (mOffset > 0) {
                    mPlayer.seekTo(mOffset);
                }
                if (mPreparedListener != null) {
                    mPreparedListener.onPrepared(SystemMediaPlayer.this);
                }
            }
        });
        mPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                // With no listener this returns false, and the platform player then goes on to
                // call its completion listener.
                return mErrorListener != null && mErrorListener.onError(SystemMediaPlayer.this, what, extra);
            }
        });
    }

    @Override
    public int getCurrentPosition() {
        return mPlayer.getCurrentPosition();
    }

    @Override
    public int getDuration() {
        return mPlayer.getDuration();
    }

    @Override
    public int getVideoHeight() {
        return mPlayer.getVideoHeight();
    }

    @Override
    public int getVideoWidth() {
        return mPlayer.getVideoWidth();
    }

    @Override
    public boolean isPlaying() {
        return mPlayer.isPlaying();
    }

    @Override
    public void start() {
        mPlayer.start();
        // Removing before posting keeps at most one pending task, so calling start twice does not
        // double the progress callbacks.
        mHandler.removeCallbacks(mProgressTask);
        mHandler.postDelayed(mProgressTask, PROGRESS_INTERVAL);
    }

    @Override
    public void pause() {
        mHandler.removeCallbacks(mProgressTask);
        mPlayer.pause();
    }

    @Override
    public void prepare() {
        try {
            // Only an IOException is turned into an error report; an IllegalStateException from
            // calling this in the wrong state reaches the caller.
            mPlayer.prepare();
        } catch (IOException e) {
            Log.e(TAG, "prepare: " + e);
            reportError();
        }
    }

    @Override
    public void prepareAsync() {
        try {
            // A wrong-state IllegalStateException is only logged here and the error listener is
            // not told; preparation results arrive through the prepared and error callbacks.
            mPlayer.prepareAsync();
        } catch (IllegalStateException e) {
            Log.e(TAG, "prepareAsync: " + e);
        }
    }

    @Override
    public void release() {
        // The task is stopped first because it calls isPlaying on the platform player, which must
        // not be used once released.
        mHandler.removeCallbacks(mProgressTask);
        mPlayer.release();
    }

    @Override
    public void reset() {
        mHandler.removeCallbacks(mProgressTask);
        mPlayer.reset();
    }

    @Override
    public void seekTo(int msec) {
        mPlayer.seekTo(msec);
    }

    @Override
    public void setDataSource(String path, int offset) {
        // Passes a video delay of 0; the three-argument form does not use videoDelay.
        setDataSource(path, offset, 0);
    }

    @Override
    public void setDataSource(String path, int offset, int videoDelay) {
        // The offset is stored before the null check, so it is updated even when the path is
        // rejected.
        mOffset = offset;
        if (path == null) {
            reportError();
            return;
        }
        try {
            // Resetting returns the platform player to its idle state, where setDataSource is
            // allowed, so a player that already had a source can take a new one.
            mPlayer.reset();
            mPlayer.setDataSource(path);
        } catch (IOException | RuntimeException e) {
            Log.e(TAG, "setDataSource: " + e);
            reportError();
        }
    }

    private void reportError() {
        if (mErrorListener != null) {
            // Called directly rather than through the platform player, so the listener's return
            // value is ignored and no completion callback follows.
            mErrorListener.onError(this, MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_IO);
        }
    }

    @Override
    public void setDisplay(SurfaceHolder surfaceHolder) {
        mPlayer.setDisplay(surfaceHolder);
    }

    @Override
    public void setDisplay(SurfaceHolder surfaceHolder, int pixformat) {
        // A null holder skips setFormat and is still passed on, which detaches the display.
        if (surfaceHolder != null) {
            surfaceHolder.setFormat(pixformat);
        }
        mPlayer.setDisplay(surfaceHolder);
    }

    @Override
    public void setScreenOnWhilePlaying(boolean screenOn) {
        mPlayer.setScreenOnWhilePlaying(screenOn);
    }

    /**
     * The platform player takes no invoke requests here.
     */
    @Override
    public int invoke(Parcel request, Parcel reply) {
        return -1;
    }

    /**
     * The platform player does not tell its frame rate.
     */
    @Override
    public float getFrameRate() {
        return 0f;
    }

    @Override
    public void setOnBufferingUpdateListener(final OnBufferingUpdateListener listener) {
        // A null listener clears the platform listener; otherwise a wrapper forwards each call
        // with this object in place of the platform player. The setters below follow the same
        // pattern.
        mPlayer.setOnBufferingUpdateListener(listener == null ? null : new MediaPlayer.OnBufferingUpdateListener() {
            @Override
            public void onBufferingUpdate(MediaPlayer mp, int percent) {
                listener.onBufferingUpdate(SystemMediaPlayer.this, percent);
            }
        });
    }

    @Override
    public void setOnCompletionListener(final OnCompletionListener listener) {
        mPlayer.setOnCompletionListener(listener == null ? null : new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                listener.onCompletion(SystemMediaPlayer.this);
            }
        });
    }

    @Override
    public void setOnErrorListener(OnErrorListener listener) {
        mErrorListener = listener;
    }

    @Override
    public void setOnInfoListener(final OnInfoListener listener) {
        mPlayer.setOnInfoListener(listener == null ? null : new MediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(MediaPlayer mp, int what, int extra) {
                return listener.onInfo(SystemMediaPlayer.this, what, extra);
            }
        });
    }

    @Override
    public void setOnPreparedListener(OnPreparedListener listener) {
        mPreparedListener = listener;
    }

    @Override
    public void setOnProgressUpdateListener(OnProgressUpdateListener listener) {
        mProgressListener = listener;
    }

    @Override
    public void setOnVideoSizeChangedListener(final OnVideoSizeChangedListener listener) {
        mPlayer.setOnVideoSizeChangedListener(listener == null ? null : new MediaPlayer.OnVideoSizeChangedListener() {
            @Override
            public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
                listener.onVideoSizeChanged(SystemMediaPlayer.this, width, height);
            }
        });
    }

    @Override
    public void setOnSeekCompleteListener(final OnSeekCompleteListener listener) {
        mPlayer.setOnSeekCompleteListener(listener == null ? null : new MediaPlayer.OnSeekCompleteListener() {
            @Override
            public void onSeekComplete(MediaPlayer mp) {
                listener.onSeekComplete(SystemMediaPlayer.this);
            }
        });
    }
}
