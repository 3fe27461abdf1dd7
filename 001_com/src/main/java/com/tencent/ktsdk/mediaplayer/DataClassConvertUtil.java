/*
 * Converts player data objects in both directions between the KTTV types of the ktsdk player
 * interface and the TVK types of the qqlive media player. It covers user info, player video info,
 * net video info with its definition entries, recommendation info and DLNA devices. Each method
 * builds a new target object and copies fields one by one, through the target's setters or its
 * public fields. Nested definitions go through the private DefnInfo helpers, and the login type
 * goes through the private enum mappers. The class holds no fields, so the methods can be called
 * in any order.
 */
package com.tencent.ktsdk.mediaplayer;

import com.tencent.ktsdk.main.sdk_interface.player.KTTV_DlnaDevice;
import com.tencent.ktsdk.main.sdk_interface.player.KTTV_NetVideoInfo;
import com.tencent.ktsdk.main.sdk_interface.player.KTTV_PlayerVideoInfo;
import com.tencent.ktsdk.main.sdk_interface.player.KTTV_UserInfo;
import com.tencent.qqlive.mediaplayer.api.TVK_DlnaDevice;
import com.tencent.qqlive.mediaplayer.api.TVK_NetVideoInfo;
import com.tencent.qqlive.mediaplayer.api.TVK_PlayerVideoInfo;
import com.tencent.qqlive.mediaplayer.api.TVK_UserInfo;

import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

public class DataClassConvertUtil {

    //userinfo 
    public static KTTV_UserInfo UserInfo_tvk2kttv(TVK_UserInfo tvk_info)
    {
        // Builds a new KTTV_UserInfo from the TVK one. tvk_info must be non-null because its
        // getters are called directly.
        KTTV_UserInfo ret_info = new KTTV_UserInfo();

        ret_info.setUin(tvk_info.getUin());
        ret_info.setLoginCookie(tvk_info.getLoginCookie());
        // The four open-API values travel together through one setOpenApi call. They go in the
        // order openId, accessToken, oauthConsumeKey, pf on both sides.
        ret_info.setOpenApi(tvk_info.getOpenId(), tvk_info.getAccessToken(), tvk_info.getOauthConsumeKey(), tvk_info.getPf());
        // The login type enum is mapped by constant name through LOGINTYPE_TVK2KTTV. A null login
        // type makes that switch throw NullPointerException.
        ret_info.setLogintype(LOGINTYPE_TVK2KTTV(tvk_info.getLogintype()));
        ret_info.setVuserId(tvk_info.getVuserId());
        ret_info.setWx_openID(tvk_info.getWx_openID());
        ret_info.setVip(tvk_info.isVip());

        return ret_info;
    }

    /**
     * Builds a new TVK_UserInfo from the KTTV one. kttv_info must be non-null because its getters
     * are called directly.
     */
    public static TVK_UserInfo UserInfo_kttv2tvk(KTTV_UserInfo kttv_info)
    {
        // This mirrors UserInfo_tvk2kttv field for field. If a field is added to one method, add
        // it to the other.
        TVK_UserInfo ret_info = new TVK_UserInfo();       
        ret_info.setUin(kttv_info.getUin());
        ret_info.setLoginCookie(kttv_info.getLoginCookie());
        ret_info.setOpenApi(kttv_info.getOpenId(), kttv_info.getAccessToken(), kttv_info.getOauthConsumeKey(), kttv_info.getPf());
        // Uses LOGINTYPE_KTTV2TVK, so the same null rule as the other direction applies.
        ret_info.setLogintype(LOGINTYPE_KTTV2TVK(kttv_info.getLogintype()));      
        ret_info.setVuserId(kttv_info.getVuserId());
        ret_info.setWx_openID(kttv_info.getWx_openID());
        ret_info.setVip(kttv_info.isVip());
        return ret_info;
    }

    /**
     * Maps each constant by name: OTHERS to OTHERS, LOGIN_QQ to LOGIN_QQ and LOGIN_WX to LOGIN_WX.
     * A constant outside these three cases leaves ret at null. Switching on a null type throws
     * NullPointerException before any case is tried.
     */
    private static KTTV_UserInfo.LOGINTYPE LOGINTYPE_TVK2KTTV (TVK_UserInfo.LOGINTYPE type){
        KTTV_UserInfo.LOGINTYPE ret = null;
        switch(type)
        {
            case OTHERS:
                ret = KTTV_UserInfo.LOGINTYPE.OTHERS;
                break;
            case LOGIN_QQ:
                ret = KTTV_UserInfo.LOGINTYPE.LOGIN_QQ;
                break;
            case LOGIN_WX:
                ret = KTTV_UserInfo.LOGINTYPE.LOGIN_WX;
                break;
        }
        return ret;
    }

    /**
     * Inverse of LOGINTYPE_TVK2KTTV, with the same three name-to-name cases and the same null
     * result for an unlisted constant.
     */
    private static TVK_UserInfo.LOGINTYPE LOGINTYPE_KTTV2TVK (KTTV_UserInfo.LOGINTYPE type){
        TVK_UserInfo.LOGINTYPE ret = null;
        switch(type)
        {
            case OTHERS:
                ret = TVK_UserInfo.LOGINTYPE.OTHERS;
                break;
            case LOGIN_QQ:
                ret = TVK_UserInfo.LOGINTYPE.LOGIN_QQ;
                break;
            case LOGIN_WX:
                ret = TVK_UserInfo.LOGINTYPE.LOGIN_WX;
                break;
        }
        return ret;
    }

    //player videoInfo
    public static TVK_PlayerVideoInfo PlayerVideoInfo_kttv2tvk(KTTV_PlayerVideoInfo kttv_info)
    {
        // Scalar fields are copied first through setters. After that, the three string maps are
        // replayed into the target one entry at a time.
        TVK_PlayerVideoInfo ret_info = new TVK_PlayerVideoInfo();

        ret_info.setCid(kttv_info.getCid());
        ret_info.setDrm(kttv_info.isDrm());
        ret_info.setMiniWindow(kttv_info.isMiniWindow());
        ret_info.setNeedCharge(kttv_info.isNeedCharge());
        ret_info.setNextCid(kttv_info.getNextCid());
        ret_info.setNextVid(kttv_info.getNextVid());
        ret_info.setOnlyAudio(kttv_info.isOnlyAudio());
        ret_info.setPayType(kttv_info.getPayType());
        ret_info.setPlayerForceType(kttv_info.getPlayerForceType());
        ret_info.setPlayMode(kttv_info.getPlayMode());
        ret_info.setPlayType(kttv_info.getPlayType());
        ret_info.setPlayWindowType(kttv_info.getPlayWindowType());
        ret_info.setPreLoad(kttv_info.isPreLoad());
        ret_info.setReportExtraInfo(kttv_info.getReportExtraInfo());
        ret_info.setReportInfoMap(kttv_info.getReportInfoMap());
        ret_info.setReportInfoMap(kttv_info.getReportInfoMap());
        ret_info.setScreenShotPage(kttv_info.isScreenShotPage());
        ret_info.setTypeID(kttv_info.getTypeID());
        ret_info.setVid(kttv_info.getVid());
        ret_info.setVideoName(kttv_info.getVideoName());
        
        // The ad and extra maps are walked without a null check, so kttv_info must return non-null
        // maps for both. An empty map adds nothing. Each entry goes through addAdRequestParamMap
        // instead of handing over the map itself.
        Map<String, String> ad = kttv_info.getAdRequestParamMap();
        for (Iterator<Entry<String, String>> it = ad.entrySet().iterator(); it.hasNext(); ) {
            Map.Entry<String, String> entry = it.next();
            ret_info.addAdRequestParamMap(entry.getKey(), entry.getValue());
        }       
        Map<String, String> extra = kttv_info.getExtraRequestParamsMap();
        for (Iterator<Entry<String, String>> it = extra.entrySet().iterator(); it.hasNext(); ) {
            Map.Entry<String, String> entry = it.next();
            ret_info.addExtraRequestParamsMap(entry.getKey(), entry.getValue());
        }
        // Only the config map is null-checked, and a null config map is skipped. Entries go in one
        // key at a time through setConfigMap(key, value), so a map with two keys makes two
        // setConfigMap calls.
        Map<String, String> config = kttv_info.getConfigMap();
        if (config != null)
        {
            for (Iterator<Entry<String, String>> it = config.entrySet().iterator(); it.hasNext(); ) {
                Map.Entry<String, String> entry = it.next();
                ret_info.setConfigMap(entry.getKey(), entry.getValue());
            }
        }
        return ret_info;
    }

    /**
     * Mirrors PlayerVideoInfo_kttv2tvk in the TVK-to-KTTV direction. It keeps the same field
     * order, the same non-null requirement on the ad and extra maps, and the same skip for a null
     * config map.
     */
    public static KTTV_PlayerVideoInfo PlayerVideoInfo_tvk2kttv(TVK_PlayerVideoInfo tvk_info)
    {
        KTTV_PlayerVideoInfo ret_info = new KTTV_PlayerVideoInfo();

        ret_info.setCid(tvk_info.getCid());
        ret_info.setDrm(tvk_info.isDrm());
        ret_info.setMiniWindow(tvk_info.isMiniWindow());
        ret_info.setNeedCharge(tvk_info.isNeedCharge());
        ret_info.setNextCid(tvk_info.getNextCid());
        ret_info.setNextVid(tvk_info.getNextVid());
        ret_info.setOnlyAudio(tvk_info.isOnlyAudio());
        ret_info.setPayType(tvk_info.getPayType());
        ret_info.setPlayerForceType(tvk_info.getPlayerForceType());
        ret_info.setPlayMode(tvk_info.getPlayMode());
        ret_info.setPlayType(tvk_info.getPlayType());
        ret_info.setPlayWindowType(tvk_info.getPlayWindowType());
        ret_info.setPreLoad(tvk_info.isPreLoad());
        ret_info.setReportExtraInfo(tvk_info.getReportExtraInfo());
        ret_info.setReportInfoMap(tvk_info.getReportInfoMap());
        ret_info.setReportInfoMap(tvk_info.getReportInfoMap());
        ret_info.setScreenShotPage(tvk_info.isScreenShotPage());
        ret_info.setTypeID(tvk_info.getTypeID());
        ret_info.setVid(tvk_info.getVid());
        ret_info.setVideoName(tvk_info.getVideoName());

        Map<String, String> ad = tvk_info.getAdRequestParamMap();
        for (Iterator<Entry<String, String>> it = ad.entrySet().iterator(); it.hasNext(); ) {
            Map.Entry<String, String> entry = it.next();
            ret_info.addAdRequestParamMap(entry.getKey(), entry.getValue());
        }
        
        Map<String, String> extra = tvk_info.getExtraRequestParamsMap();
        for (Iterator<Entry<String, String>> it = extra.entrySet().iterator(); it.hasNext(); ) {
            Map.Entry<String, String> entry = it.next();
            ret_info.addExtraRequestParamsMap(entry.getKey(), entry.getValue());
        }
        
        Map<String, String> config = tvk_info.getConfigMap();
        if (config != null)
        {
            for (Iterator<Entry<String, String>> it = config.entrySet().iterator(); it.hasNext(); ) {
                Map.Entry<String, String> entry = it.next();
                ret_info.setConfigMap(entry.getKey(), entry.getValue());
            }
        }
        return ret_info;
    }

    //netvideoInfo 
    public static KTTV_NetVideoInfo NetVideoInfo_tvk2kttv( TVK_NetVideoInfo ninfo ){
        // Builds a new KTTV_NetVideoInfo. ninfo must be non-null.
        KTTV_NetVideoInfo ret_info = new KTTV_NetVideoInfo();

        ret_info.setChargeState(ninfo.getChargeState());
        // The current definition goes through DefnInfo_tvk2kttv, which calls the definition's
        // getters directly. A null current definition therefore throws NullPointerException here.
        ret_info.setCurDefinition(DefnInfo_tvk2kttv(ninfo.getCurDefinition()));
        ret_info.setDanmuState(ninfo.getDanmuState());
        ret_info.setDuration(ninfo.getDuration());
        ret_info.setErrInfo(ninfo.getErrInfo());
        ret_info.setErrtitle(ninfo.getErrtitle());
        ret_info.setFileSize(ninfo.getFileSize());
        ret_info.setIretdetailcode(ninfo.getIretdetailcode());
        ret_info.setmExem(ninfo.getmExem());
        ret_info.setmLnk(ninfo.getmLnk());
        ret_info.setmPLString(ninfo.getmPLString());
        ret_info.setmPLType(ninfo.getmPLType());
        ret_info.setmTitle(ninfo.getmTitle());
        ret_info.setNeedPay(ninfo.isNeedPay());
        ret_info.setPay(ninfo.isPay());
        ret_info.setPrePlayCountPerDay(ninfo.getPrePlayCountPerDay());
        ret_info.setPrePlayTime(ninfo.getPrePlayTime());
        ret_info.setQueue_rank(ninfo.getQueue_rank());
        ret_info.setQueue_session_key(ninfo.getQueue_session_key());
        ret_info.setQueue_status(ninfo.getQueue_status());
        ret_info.setQueue_vip_jump(ninfo.getQueue_vip_jump());
        ret_info.setRestPrePlayCount(ninfo.getRestPrePlayCount());
        ret_info.setRetCode(ninfo.getRetCode());
        ret_info.setState(ninfo.getState());
        ret_info.setSubErrType(ninfo.getSubErrType());
        // getDefinitionList must not return null, and an empty list adds no definitions. Each
        // entry is converted into a new KTTV DefnInfo in source order. That new object is handed
        // to removeDefinition and then to addDefinition, in that order. What removeDefinition
        // matches on is decided by KTTV_NetVideoInfo.
        List<TVK_NetVideoInfo.DefnInfo> def = ninfo.getDefinitionList();
        for (TVK_NetVideoInfo.DefnInfo f : def)
        {
            KTTV_NetVideoInfo.DefnInfo defninfo = DefnInfo_tvk2kttv(f);
            ret_info.removeDefinition(defninfo);
            ret_info.addDefinition(defninfo);
        }
        return ret_info;
    }

    public static TVK_NetVideoInfo NetVideoInfo_kttv2tvk(KTTV_NetVideoInfo ninfo)
    {
        // Copies the same fields and definition list as NetVideoInfo_tvk2kttv. The current
        // definition must be non-null for DefnInfo_kttv2tvk.
        TVK_NetVideoInfo ret_info = new TVK_NetVideoInfo();

        ret_info.setChargeState(ninfo.getChargeState());     
        ret_info.setCurDefinition(DefnInfo_kttv2tvk(ninfo.getCurDefinition()));
        ret_info.setDanmuState(ninfo.getDanmuState());
        ret_info.setDuration(ninfo.getDuration());
        ret_info.setErrInfo(ninfo.getErrInfo());
        ret_info.setErrtitle(ninfo.getErrtitle());
        ret_info.setFileSize(ninfo.getFileSize());
        ret_info.setIretdetailcode(ninfo.getIretdetailcode());
        ret_info.setmExem(ninfo.getmExem());
        ret_info.setmLnk(ninfo.getmLnk());
        ret_info.setmPLString(ninfo.getmPLString());
        ret_info.setmPLType(ninfo.getmPLType());
        ret_info.setmTitle(ninfo.getmTitle());
        ret_info.setNeedPay(ninfo.isNeedPay());
        ret_info.setPay(ninfo.isPay());
        ret_info.setPrePlayCountPerDay(ninfo.getPrePlayCountPerDay());
        ret_info.setPrePlayTime(ninfo.getPrePlayTime());
        ret_info.setQueue_rank(ninfo.getQueue_rank());
        ret_info.setQueue_session_key(ninfo.getQueue_session_key());
        ret_info.setQueue_status(ninfo.getQueue_status());
        ret_info.setQueue_vip_jump(ninfo.getQueue_vip_jump());
        ret_info.setRestPrePlayCount(ninfo.getRestPrePlayCount());
        ret_info.setRetCode(ninfo.getRetCode());
        ret_info.setState(ninfo.getState());
        ret_info.setSubErrType(ninfo.getSubErrType());
        // The definition list must be non-null. Each entry is converted and passed to
        // removeDefinition and then addDefinition, exactly as in the other direction.
        for (KTTV_NetVideoInfo.DefnInfo f : ninfo.getDefinitionList())
        {
            TVK_NetVideoInfo.DefnInfo defninfo = DefnInfo_kttv2tvk(f);
            ret_info.removeDefinition(defninfo);
            ret_info.addDefinition(defninfo);
        }
        return ret_info;
    }

    /**
     * Copies mDefn, mDefnId, mDefnName and the VIP flag into a new KTTV DefnInfo. dinfo must be
     * non-null. It is used both for the current definition and for each list entry in
     * NetVideoInfo_tvk2kttv.
     */
    private static KTTV_NetVideoInfo.DefnInfo DefnInfo_tvk2kttv(TVK_NetVideoInfo.DefnInfo dinfo){
        KTTV_NetVideoInfo.DefnInfo d = new  KTTV_NetVideoInfo.DefnInfo();
        d.setmDefn(dinfo.getmDefn());
        d.setmDefnId(dinfo.getmDefnId());
        d.setmDefnName(dinfo.getmDefnName());
        d.setVip(dinfo.isVip());
        return d;
    }

    /**
     * Copies the same four fields in the KTTV-to-TVK direction. It is used both for the current
     * definition and for each list entry in NetVideoInfo_kttv2tvk.
     */
    private static TVK_NetVideoInfo.DefnInfo DefnInfo_kttv2tvk(KTTV_NetVideoInfo.DefnInfo dinfo){
        TVK_NetVideoInfo.DefnInfo d = new  TVK_NetVideoInfo.DefnInfo();
        d.setmDefn(dinfo.getmDefn());
        d.setmDefnId(dinfo.getmDefnId());
        d.setmDefnName(dinfo.getmDefnName());
        d.setVip(dinfo.isVip());
        return d;
    }

    /**
     * Copies mCid, the danmu-open flag, mTargetId and mVid into a new TVK RecommadInfo. Neither
     * NetVideoInfo method calls this, so callers convert recommendation entries themselves.
     */
    public static TVK_NetVideoInfo.RecommadInfo RecommadInfo_kttv2tvk(KTTV_NetVideoInfo.RecommadInfo rinfo)
    {
        TVK_NetVideoInfo.RecommadInfo ret_info = new TVK_NetVideoInfo.RecommadInfo();

        ret_info.setmCid(rinfo.getmCid());
        ret_info.setmDanmuOpen(rinfo.ismDanmuOpen());
        ret_info.setmTargetId(rinfo.getmTargetId());
        ret_info.setmVid(rinfo.getmVid());        
        return ret_info;
    }

    /**
     * Reverse of RecommadInfo_kttv2tvk, copying the same four fields.
     */
    public static KTTV_NetVideoInfo.RecommadInfo RecommadInfo_tvk2kttv(TVK_NetVideoInfo.RecommadInfo rinfo)
    {
        KTTV_NetVideoInfo.RecommadInfo ret_info = new KTTV_NetVideoInfo.RecommadInfo();

        ret_info.setmCid(rinfo.getmCid());
        ret_info.setmDanmuOpen(rinfo.ismDanmuOpen());
        ret_info.setmTargetId(rinfo.getmTargetId());
        ret_info.setmVid(rinfo.getmVid());        
        return ret_info;
    }

    //dlnaDevice
    public static KTTV_DlnaDevice DlnaDevice_tvk2kttv(TVK_DlnaDevice rinfo)
    {
        // DLNA devices expose public fields, so they are assigned directly instead of through
        // setters. Any reference-typed field ends up shared between rinfo and the result. rinfo
        // must be non-null.
        KTTV_DlnaDevice ret_info = new KTTV_DlnaDevice();

        ret_info.mainName = rinfo.mainName;
        ret_info.isActived = rinfo.isActived;
        ret_info.subName = rinfo.subName;
        ret_info.udn = rinfo.udn;
        ret_info.usable = rinfo.usable;
        return ret_info;
    }

    public static TVK_DlnaDevice DlnaDevice_kttv2tvk(KTTV_DlnaDevice rinfo)
    {
        // Field-for-field inverse of DlnaDevice_tvk2kttv, using the same direct assignments and
        // the same non-null requirement.
        TVK_DlnaDevice ret_info = new TVK_DlnaDevice();

        ret_info.mainName = rinfo.mainName;
        ret_info.isActived = rinfo.isActived;
        ret_info.subName = rinfo.subName;
        ret_info.udn = rinfo.udn;
        ret_info.usable = rinfo.usable;
        return ret_info;
    }
}
