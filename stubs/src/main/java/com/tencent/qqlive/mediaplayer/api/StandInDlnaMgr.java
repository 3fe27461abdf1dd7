package com.tencent.qqlive.mediaplayer.api;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the player SDK's DLNA manager (outside code; the devices are not rebuilt). It
 * keeps the devices found, the cast device and its status, and calls its listeners.
 * {@link #simulateDeviceFound} simulates a device answering a search.
 */
public class StandInDlnaMgr implements TVK_IDlnaMgr {

    public static final int STATUS_IDLE = 0;
    public static final int STATUS_PLAYING = 1;
    public static final int STATUS_PAUSED = 2;
    public static final int STATUS_STOPPED = 3;
    public static final int ERROR_NO_DEVICE = 1;

    private final List<TVK_DlnaDevice> mDevices = new ArrayList<>();
    private final List<DlnaListener> mListeners = new ArrayList<>();
    private TVK_DlnaDevice mCastDevice;
    private int mStatus = STATUS_IDLE;
    private int mStatusError;
    private long mPosition;
    private long mDuration;
    private int mVolume = 50;
    private String mDefinition = "";

    /** Simulates a device on the network answering the search. */
    public synchronized void simulateDeviceFound(TVK_DlnaDevice device) {
        mDevices.add(device);
        devicesChanged();
    }

    @Override
    public synchronized List<TVK_DlnaDevice> getAvaiableDevice() {
        return new ArrayList<>(mDevices);
    }

    @Override
    public synchronized void switchCastDevice(TVK_DlnaDevice device) {
        mCastDevice = device;
    }

    @Override
    public synchronized void switchDefinition(String definition) {
        mDefinition = definition;
    }

    @Override
    public synchronized void cast(TVK_DlnaDevice device, TVK_UserInfo userInfo, TVK_PlayerVideoInfo videoInfo, String definition,
                                  long startPostionMilsec, long skipEndMilsec) {
        mCastDevice = device;
        mStatusError = 0;
        mDefinition = definition;
        mPosition = startPostionMilsec;
        TVK_NetVideoInfo netVideoInfo = StandInMediaPlayer.netVideoInfo(userInfo, videoInfo, definition);
        mDuration = netVideoInfo.getDuration() * 1000L;
        for (DlnaListener listener : new ArrayList<>(mListeners)) {
            listener.OnNetVideoInfo(netVideoInfo);
        }
        setStatus(STATUS_PLAYING);
    }

    @Override
    public synchronized void castDefaultDevice(TVK_UserInfo userInfo, TVK_PlayerVideoInfo videoInfo, String definition,
                                               long startPostionMilsec, long skipEndMilsec) {
        TVK_DlnaDevice device = mCastDevice != null ? mCastDevice : (mDevices.isEmpty() ? null : mDevices.get(0));
        if (device == null) {
            mStatusError = ERROR_NO_DEVICE;
            return;
        }
        cast(device, userInfo, videoInfo, definition, startPostionMilsec, skipEndMilsec);
    }

    @Override
    public synchronized void search(boolean isClearBefore) {
        if (isClearBefore && !mDevices.isEmpty()) {
            mDevices.clear();
            devicesChanged();
        }
    }

    private void devicesChanged() {
        for (DlnaListener listener : new ArrayList<>(mListeners)) {
            listener.onDlnaDeviceChange();
        }
    }

    private void setStatus(int status) {
        mStatus = status;
        for (DlnaListener listener : new ArrayList<>(mListeners)) {
            listener.onStateChanged(status);
        }
    }

    @Override
    public synchronized void pause() {
        setStatus(STATUS_PAUSED);
    }

    @Override
    public synchronized void start() {
        setStatus(STATUS_PLAYING);
    }

    @Override
    public synchronized void stop() {
        setStatus(STATUS_STOPPED);
    }

    @Override
    public synchronized void seekTo(long postionMilsec) {
        mPosition = postionMilsec;
    }

    @Override
    public synchronized long getDuration() {
        return mDuration;
    }

    @Override
    public synchronized long getCurrentPostion() {
        return mPosition;
    }

    @Override
    public synchronized int getStatusError() {
        return mStatusError;
    }

    @Override
    public synchronized int getVolume() {
        return mVolume;
    }

    @Override
    public synchronized void setVolume(int volume) {
        mVolume = volume;
    }

    @Override
    public synchronized boolean isHasDevice() {
        return !mDevices.isEmpty();
    }

    @Override
    public synchronized int getCurrentStatus() {
        return mStatus;
    }

    @Override
    public synchronized TVK_DlnaDevice geCurrentCastDevice() {
        return mCastDevice;
    }

    @Override
    public synchronized void register(DlnaListener dlnaListener) {
        if (!mListeners.contains(dlnaListener)) {
            mListeners.add(dlnaListener);
        }
    }

    @Override
    public synchronized void unRegister(DlnaListener dlnaListener) {
        mListeners.remove(dlnaListener);
    }
}
