/*
 * Plain public-field record describing one DLNA device, with no behavior of its own.
 */
package com.tencent.ktsdk.main.sdk_interface.player;

/**
 * DLNA 设备
 */
public class KTTV_DlnaDevice {
    public String mainName;
    public String subName;
    public String udn;
    public boolean isActived;
    public boolean usable;
}
