package com.tencent.qqlive.mediaplayer.api;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the player SDK (outside code): the video to play. The stand-in player reads the video's facts from
 * its config map: "duration" and "pre_play_time" (seconds).
 */
public class TVK_PlayerVideoInfo {

    private String cid = "";
    private boolean drm;
    private boolean miniWindow;
    private boolean needCharge;
    private String nextCid = "";
    private String nextVid = "";
    private boolean onlyAudio;
    private int payType;
    private int playerForceType;
    private String playMode = "";
    private int playType;
    private int playWindowType;
    private boolean preLoad;
    private String reportExtraInfo = "";
    private Map<String, String> reportInfoMap = new HashMap<String, String>();
    private boolean screenShotPage;
    private int typeID;
    private String vid = "";
    private String videoName = "";
    private Map<String, String> adRequestParamMap = new HashMap<String, String>();
    private Map<String, String> extraRequestParamsMap = new HashMap<String, String>();
    private Map<String, String> configMap = new HashMap<String, String>();

    public String getCid() {
        return cid;
    }

    public void setCid(String cid) {
        this.cid = cid;
    }

    public boolean isDrm() {
        return drm;
    }

    public void setDrm(boolean drm) {
        this.drm = drm;
    }

    public boolean isMiniWindow() {
        return miniWindow;
    }

    public void setMiniWindow(boolean miniWindow) {
        this.miniWindow = miniWindow;
    }

    public boolean isNeedCharge() {
        return needCharge;
    }

    public void setNeedCharge(boolean needCharge) {
        this.needCharge = needCharge;
    }

    public String getNextCid() {
        return nextCid;
    }

    public void setNextCid(String nextCid) {
        this.nextCid = nextCid;
    }

    public String getNextVid() {
        return nextVid;
    }

    public void setNextVid(String nextVid) {
        this.nextVid = nextVid;
    }

    public boolean isOnlyAudio() {
        return onlyAudio;
    }

    public void setOnlyAudio(boolean onlyAudio) {
        this.onlyAudio = onlyAudio;
    }

    public int getPayType() {
        return payType;
    }

    public void setPayType(int payType) {
        this.payType = payType;
    }

    public int getPlayerForceType() {
        return playerForceType;
    }

    public void setPlayerForceType(int playerForceType) {
        this.playerForceType = playerForceType;
    }

    public String getPlayMode() {
        return playMode;
    }

    public void setPlayMode(String playMode) {
        this.playMode = playMode;
    }

    public int getPlayType() {
        return playType;
    }

    public void setPlayType(int playType) {
        this.playType = playType;
    }

    public int getPlayWindowType() {
        return playWindowType;
    }

    public void setPlayWindowType(int playWindowType) {
        this.playWindowType = playWindowType;
    }

    public boolean isPreLoad() {
        return preLoad;
    }

    public void setPreLoad(boolean preLoad) {
        this.preLoad = preLoad;
    }

    public String getReportExtraInfo() {
        return reportExtraInfo;
    }

    public void setReportExtraInfo(String reportExtraInfo) {
        this.reportExtraInfo = reportExtraInfo;
    }

    public Map<String, String> getReportInfoMap() {
        return reportInfoMap;
    }

    public void setReportInfoMap(Map<String, String> reportInfoMap) {
        this.reportInfoMap = reportInfoMap;
    }

    public boolean isScreenShotPage() {
        return screenShotPage;
    }

    public void setScreenShotPage(boolean screenShotPage) {
        this.screenShotPage = screenShotPage;
    }

    public int getTypeID() {
        return typeID;
    }

    public void setTypeID(int typeID) {
        this.typeID = typeID;
    }

    public String getVid() {
        return vid;
    }

    public void setVid(String vid) {
        this.vid = vid;
    }

    public String getVideoName() {
        return videoName;
    }

    public void setVideoName(String videoName) {
        this.videoName = videoName;
    }

    public Map<String, String> getAdRequestParamMap() {
        return adRequestParamMap;
    }

    public void addAdRequestParamMap(String key, String value) {
        adRequestParamMap.put(key, value);
    }

    public Map<String, String> getExtraRequestParamsMap() {
        return extraRequestParamsMap;
    }

    public void addExtraRequestParamsMap(String key, String value) {
        extraRequestParamsMap.put(key, value);
    }

    public Map<String, String> getConfigMap() {
        return configMap;
    }

    public void setConfigMap(String key, String value) {
        configMap.put(key, value);
    }
}
