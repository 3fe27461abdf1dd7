/*
 * Declares DLNA casting control: device discovery, casting to a chosen or default device,
 * transport and volume control, and status queries. DlnaListener objects are attached with
 * register and removed with unRegister, and devices are exchanged as KTTV_DlnaDevice records.
 */
package com.tencent.ktsdk.main.sdk_interface.player;

import java.util.List;

/**
 * DLNA 投屏
 */
public interface KTTV_IDlnaMgr {

    interface DlnaListener {
        void onStateChanged(int state);

        void onDlnaDeviceChange();

        void OnNetVideoInfo(KTTV_NetVideoInfo netVideoInfo);
    }

    List<KTTV_DlnaDevice> getAvaiableDevice();
    void switchCastDevice(KTTV_DlnaDevice device);
    void switchDefinition(String definition);
    /**
     * cast names the target device; castDefaultDevice takes the same arguments without the device.
     */
    void cast(KTTV_DlnaDevice device, KTTV_UserInfo userInfo, KTTV_PlayerVideoInfo videoInfo, String definition, long startPostionMilsec, long skipEndMilsec);
    void castDefaultDevice(KTTV_UserInfo userInfo, KTTV_PlayerVideoInfo videoInfo, String definition, long startPostionMilsec, long skipEndMilsec);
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
    KTTV_DlnaDevice geCurrentCastDevice();
    void register(DlnaListener dlnaListener);
    void unRegister(DlnaListener dlnaListener);
}
