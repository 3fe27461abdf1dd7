/*
 * Adapts a TVK_IDlnaMgr to the KTTV_IDlnaMgr interface, so callers of the ktsdk API can find DLNA
 * devices, cast video and control playback. Calls that carry devices, user info or video info
 * convert their arguments or results through DataClassConvertUtil. The other calls are forwarded
 * unchanged. Each KTTV listener is wrapped in a TVK listener, and callbackList remembers that
 * wrapper so it can be registered again and later unregistered.
 */
package com.tencent.ktsdk.mediaplayer;

import com.tencent.ktsdk.main.sdk_interface.player.KTTV_DlnaDevice;
import com.tencent.ktsdk.main.sdk_interface.player.KTTV_IDlnaMgr;
import com.tencent.ktsdk.main.sdk_interface.player.KTTV_PlayerVideoInfo;
import com.tencent.ktsdk.main.sdk_interface.player.KTTV_UserInfo;
import com.tencent.qqlive.mediaplayer.api.TVK_DlnaDevice;
import com.tencent.qqlive.mediaplayer.api.TVK_IDlnaMgr;
import com.tencent.qqlive.mediaplayer.api.TVK_NetVideoInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;


public class KTTV_IDlnaMgrInstance implements KTTV_IDlnaMgr {

    /**
     * The wrapped manager. Every method dereferences it without a null check, so it must be
     * non-null before any call. It is public, so it can be replaced after construction.
     */
    public TVK_IDlnaMgr mDlnaMger = null;
    /**
     * Maps each KTTV listener to the TVK wrapper made for it, keyed by the listener's equals and
     * hashCode. register adds entries and unRegister removes them.
     */
    private Map<Object,Object> callbackList = new HashMap<Object,Object>();

    public KTTV_IDlnaMgrInstance(TVK_IDlnaMgr mgr)
    {
        mDlnaMger = mgr;
    }
    
    @Override
    public List<KTTV_DlnaDevice> getAvaiableDevice(){
        // The TVK list is converted one device at a time into a new list, keeping its order. The
        // manager must not return null here.
        List<TVK_DlnaDevice> d =  mDlnaMger.getAvaiableDevice();
        List<KTTV_DlnaDevice> ret = new ArrayList<KTTV_DlnaDevice>();
        for (int i = 0; i < d.size(); i++)
        {
            ret.add(DataClassConvertUtil.DlnaDevice_tvk2kttv(d.get(i)));
        }
        return ret;
    }
    
    @Override
    public void switchCastDevice(KTTV_DlnaDevice device){
        // The device is converted to a new TVK_DlnaDevice before forwarding, so device must be
        // non-null.
        mDlnaMger.switchCastDevice(DataClassConvertUtil.DlnaDevice_kttv2tvk(device));
    }
    
    @Override
    public void switchDefinition(String definition){
        mDlnaMger.switchDefinition(definition);
    }
    
    @Override
    public void cast(KTTV_DlnaDevice device, KTTV_UserInfo userInfo, KTTV_PlayerVideoInfo videoInfo, String definition, long startPostionMilsec, long skipEndMilsec){
        // Each argument is converted to its TVK form before the call. The converters read these
        // objects directly, so device, userInfo and videoInfo must all be non-null.
        mDlnaMger.cast(DataClassConvertUtil.DlnaDevice_kttv2tvk(device), 
                       DataClassConvertUtil.UserInfo_kttv2tvk(userInfo),
                       DataClassConvertUtil.PlayerVideoInfo_kttv2tvk(videoInfo),
                       definition, startPostionMilsec, skipEndMilsec);        
    }
    
    @Override
    public void castDefaultDevice(KTTV_UserInfo userInfo, KTTV_PlayerVideoInfo videoInfo, String definition, long startPostionMilsec, long skipEndMilsec){
        // Same conversions as cast, but without a device argument. userInfo and videoInfo must be
        // non-null.
        mDlnaMger.castDefaultDevice(DataClassConvertUtil.UserInfo_kttv2tvk(userInfo), 
                                    DataClassConvertUtil.PlayerVideoInfo_kttv2tvk(videoInfo), 
                                    definition, startPostionMilsec, skipEndMilsec); 
    }
    
    @Override
    public void search(boolean isClearBefore){
        mDlnaMger.search(isClearBefore);
    }
    
    @Override
    public void pause(){
        mDlnaMger.pause();
    }
    
    @Override
    public void start(){
        mDlnaMger.start();
    }
    
    @Override
    public void stop(){
        mDlnaMger.stop();
    }
    
    @Override
    public void seekTo(long postionMilsec){
        mDlnaMger.seekTo(postionMilsec);
    }
    
    @Override
    public long getDuration(){
        return mDlnaMger.getDuration();
    }
    
    @Override
    public long getCurrentPostion(){
        return mDlnaMger.getCurrentPostion();
    }
    
    @Override
    public int getStatusError(){
        return mDlnaMger.getStatusError();
    }
    
    @Override
    public int getVolume(){
        return mDlnaMger.getVolume();
    }
    
    @Override
    public void setVolume(int volume){
        mDlnaMger.setVolume(volume);
    }
    
    @Override
    public boolean isHasDevice(){
        return mDlnaMger.isHasDevice();
    }
    
    @Override
    public int getCurrentStatus(){
        return mDlnaMger.getCurrentStatus();
    }
    
    @Override
    public KTTV_DlnaDevice geCurrentCastDevice(){
        // DlnaDevice_tvk2kttv reads the returned device's fields. If the manager returns null,
        // this throws NullPointerException.
        return DataClassConvertUtil.DlnaDevice_tvk2kttv(mDlnaMger.geCurrentCastDevice());
    }

    @Override
    public void register(final KTTV_IDlnaMgr.DlnaListener dlnaListener) {
        final TVK_IDlnaMgr.DlnaListener tl;

        // A listener seen before reuses its stored wrapper. The manager then receives the same TVK
        // object again, and unRegister can still find that object.
        if(callbackList.containsKey(dlnaListener))
        {
            mDlnaMger.register((TVK_IDlnaMgr.DlnaListener)callbackList.get(dlnaListener));
        } else {
            // The wrapper forwards state-change and device-change callbacks unchanged. It converts
            // each net video info to the KTTV form before passing it on.
            tl = new TVK_IDlnaMgr.DlnaListener(){
                @Override
                public void onStateChanged(int arg0) {
                    dlnaListener.onStateChanged(arg0);
                }

                @Override
                public void onDlnaDeviceChange() {
                    dlnaListener.onDlnaDeviceChange();
                }

                @Override
                public void OnNetVideoInfo(TVK_NetVideoInfo arg0) {
                    dlnaListener.OnNetVideoInfo(DataClassConvertUtil.NetVideoInfo_tvk2kttv(arg0));
                }                
            };

            // The wrapper is stored in the map before it is registered. A later unRegister with
            // the same listener therefore finds it.
            callbackList.put(dlnaListener, tl);
            mDlnaMger.register(tl);
        } 
    }

    @Override
    public void unRegister(final KTTV_IDlnaMgr.DlnaListener dlnaListener) {
        // remove takes the wrapper out of the map and also returns it to pass to the manager. A
        // listener that was never registered is ignored.
        if(callbackList.containsKey(dlnaListener))
        {
            mDlnaMger.unRegister((TVK_IDlnaMgr.DlnaListener) callbackList.remove(dlnaListener));
        }
    }

}
