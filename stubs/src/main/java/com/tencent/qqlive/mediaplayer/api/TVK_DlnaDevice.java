package com.tencent.qqlive.mediaplayer.api;

/**
 * Stand-in for the player SDK (outside code): a DLNA device.
 */
public class TVK_DlnaDevice {
    public String mainName;
    public String subName;
    public String udn;
    public boolean isActived;
    public boolean usable;
}
