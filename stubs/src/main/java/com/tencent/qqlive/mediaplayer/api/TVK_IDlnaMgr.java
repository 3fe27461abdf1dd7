package com.tencent.qqlive.mediaplayer.api;

import java.util.List;

/**
 * Stand-in for the player SDK (outside code): DLNA casting.
 */
public interface TVK_IDlnaMgr {

    interface DlnaListener {
        void onStateChanged(int state);

        void onDlnaDeviceChange();

        void OnNetVideoInfo(TVK_NetVideoInfo netVideoInfo);
    }

    List<TVK_DlnaDevice> getAvaiableDevice();
    void switchCastDevice(TVK_DlnaDevice device);
    void switchDefinition(String definition);
    void cast(TVK_DlnaDevice device, TVK_UserInfo userInfo, TVK_PlayerVideoInfo videoInfo, String definition, long startPostionMilsec, long skipEndMilsec);
    void castDefaultDevice(TVK_UserInfo userInfo, TVK_PlayerVideoInfo videoInfo, String definition, long startPostionMilsec, long skipEndMilsec);
    void search(boolean isClearBefore);
    void pause();
    void start();
    void stop();
    void seekTo(long postionMilsec);
    long getDuration();
    long getCurrentPostion();
    int getStatusError();
    int getVolume();
    void setVolume(int volume);
    boolean isHasDevice();
    int getCurrentStatus();
    TVK_DlnaDevice geCurrentCastDevice();
    void register(DlnaListener dlnaListener);
    void unRegister(DlnaListener dlnaListener);
}
