/*
 * Holds one server answer about a video as a mutable data object: scalar fields for pay, preview,
 * queue and error state, the selected definition, and a list of available definitions. Every
 * String field starts as "" and every object field starts non-null, so an unfilled instance can be
 * read without null checks until a setter stores null. The definition list is exposed live, and
 * removeDefinition matches entries by their mDefn string alone.
 */
package com.tencent.ktsdk.main.sdk_interface.player;

import java.util.ArrayList;
import java.util.List;

/**
 * 服务器返回的视频信息
 */
public class KTTV_NetVideoInfo {

    /**
     * One definition entry; removeDefinition compares only mDefn, so two entries with different
     * mDefnId or mDefnName but the same mDefn count as the same.
     */
    public static class DefnInfo {
        private String mDefn = "";
        private int mDefnId;
        private String mDefnName = "";
        private boolean vip;

        public String getmDefn() {
            return mDefn;
        }

        public void setmDefn(String mDefn) {
            this.mDefn = mDefn;
        }

        public int getmDefnId() {
            return mDefnId;
        }

        public void setmDefnId(int mDefnId) {
            this.mDefnId = mDefnId;
        }

        public String getmDefnName() {
            return mDefnName;
        }

        public void setmDefnName(String mDefnName) {
            this.mDefnName = mDefnName;
        }

        public boolean isVip() {
            return vip;
        }

        public void setVip(boolean vip) {
            this.vip = vip;
        }
    }

    /**
     * Plain holder of a recommended item's ids and a danmu flag; all three strings default to ""
     * and mDanmuOpen to false.
     */
    public static class RecommadInfo {
        private String mCid = "";
        private boolean mDanmuOpen;
        private String mTargetId = "";
        private String mVid = "";

        public String getmCid() {
            return mCid;
        }

        public void setmCid(String mCid) {
            this.mCid = mCid;
        }

        public boolean ismDanmuOpen() {
            return mDanmuOpen;
        }

        public void setmDanmuOpen(boolean mDanmuOpen) {
            this.mDanmuOpen = mDanmuOpen;
        }

        public String getmTargetId() {
            return mTargetId;
        }

        public void setmTargetId(String mTargetId) {
            this.mTargetId = mTargetId;
        }

        public String getmVid() {
            return mVid;
        }

        public void setmVid(String mVid) {
            this.mVid = mVid;
        }
    }

    /**
     * Numeric fields default to 0 and booleans to false, so a 0 here cannot be told apart from a
     * field that was never set.
     */
    private int chargeState;
    /**
     * Starts as an empty DefnInfo, so getCurDefinition().getmDefn() yields "" before anything is
     * set.
     */
    private DefnInfo curDefinition = new DefnInfo();
    private int danmuState;
    private int duration;
    private String errInfo = "";
    private String errtitle = "";
    private long fileSize;
    private int iretdetailcode;
    private int mExem;
    private String mLnk = "";
    private String mPLString = "";
    private int mPLType;
    private String mTitle = "";
    private boolean needPay;
    private boolean pay;
    private int prePlayCountPerDay;
    private int prePlayTime;
    private int queue_rank;
    private String queue_session_key = "";
    private int queue_status;
    private int queue_vip_jump;
    private int restPrePlayCount;
    private int retCode;
    private int state;
    private int subErrType;
    /**
     * Keeps insertion order and allows duplicates, since addDefinition appends without checking
     * mDefn.
     */
    private List<DefnInfo> definitionList = new ArrayList<DefnInfo>();

    public int getChargeState() {
        return chargeState;
    }

    public void setChargeState(int chargeState) {
        this.chargeState = chargeState;
    }

    public DefnInfo getCurDefinition() {
        return curDefinition;
    }

    /**
     * Stores the reference as given, null included; it is neither added to nor checked against
     * definitionList.
     */
    public void setCurDefinition(DefnInfo curDefinition) {
        this.curDefinition = curDefinition;
    }

    public int getDanmuState() {
        return danmuState;
    }

    public void setDanmuState(int danmuState) {
        this.danmuState = danmuState;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public String getErrInfo() {
        return errInfo;
    }

    public void setErrInfo(String errInfo) {
        this.errInfo = errInfo;
    }

    public String getErrtitle() {
        return errtitle;
    }

    public void setErrtitle(String errtitle) {
        this.errtitle = errtitle;
    }

    public long getFileSize() {
        return fileSize;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    public int getIretdetailcode() {
        return iretdetailcode;
    }

    public void setIretdetailcode(int iretdetailcode) {
        this.iretdetailcode = iretdetailcode;
    }

    public int getmExem() {
        return mExem;
    }

    public void setmExem(int mExem) {
        this.mExem = mExem;
    }

    public String getmLnk() {
        return mLnk;
    }

    public void setmLnk(String mLnk) {
        this.mLnk = mLnk;
    }

    public String getmPLString() {
        return mPLString;
    }

    public void setmPLString(String mPLString) {
        this.mPLString = mPLString;
    }

    public int getmPLType() {
        return mPLType;
    }

    public void setmPLType(int mPLType) {
        this.mPLType = mPLType;
    }

    public String getmTitle() {
        return mTitle;
    }

    public void setmTitle(String mTitle) {
        this.mTitle = mTitle;
    }

    public boolean isNeedPay() {
        return needPay;
    }

    public void setNeedPay(boolean needPay) {
        this.needPay = needPay;
    }

    public boolean isPay() {
        return pay;
    }

    public void setPay(boolean pay) {
        this.pay = pay;
    }

    public int getPrePlayCountPerDay() {
        return prePlayCountPerDay;
    }

    public void setPrePlayCountPerDay(int prePlayCountPerDay) {
        this.prePlayCountPerDay = prePlayCountPerDay;
    }

    public int getPrePlayTime() {
        return prePlayTime;
    }

    public void setPrePlayTime(int prePlayTime) {
        this.prePlayTime = prePlayTime;
    }

    public int getQueue_rank() {
        return queue_rank;
    }

    public void setQueue_rank(int queue_rank) {
        this.queue_rank = queue_rank;
    }

    public String getQueue_session_key() {
        return queue_session_key;
    }

    public void setQueue_session_key(String queue_session_key) {
        this.queue_session_key = queue_session_key;
    }

    public int getQueue_status() {
        return queue_status;
    }

    public void setQueue_status(int queue_status) {
        this.queue_status = queue_status;
    }

    public int getQueue_vip_jump() {
        return queue_vip_jump;
    }

    public void setQueue_vip_jump(int queue_vip_jump) {
        this.queue_vip_jump = queue_vip_jump;
    }

    public int getRestPrePlayCount() {
        return restPrePlayCount;
    }

    public void setRestPrePlayCount(int restPrePlayCount) {
        this.restPrePlayCount = restPrePlayCount;
    }

    public int getRetCode() {
        return retCode;
    }

    public void setRetCode(int retCode) {
        this.retCode = retCode;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public int getSubErrType() {
        return subErrType;
    }

    public void setSubErrType(int subErrType) {
        this.subErrType = subErrType;
    }

    /**
     * Returns the live list, not a copy, so a caller that adds, clears or sorts it changes this
     * object's state.
     */
    public List<DefnInfo> getDefinitionList() {
        return definitionList;
    }

    /**
     * Appends even when an entry with the same mDefn is already present, so removeDefinition is
     * needed first to replace one.
     */
    public void addDefinition(DefnInfo defn) {
        definitionList.add(defn);
    }

    /**
     * Removes the definitions with the same mDefn.
     */
    public void removeDefinition(DefnInfo defn) {
        // Walks from the end so that removing index i shifts only entries already visited; with
        // [hd, sd, hd] and defn hd it removes index 2, then index 0, leaving [sd].
        for (int i = definitionList.size() - 1; i >= 0; i--) {
            // Precondition: stored entries need a non-null mDefn, since equals is called on it; a
            // null mDefn in defn just matches nothing, and a null defn throws
            // NullPointerException.
            if (definitionList.get(i).getmDefn().equals(defn.getmDefn())) {
                definitionList.remove(i);
            }
        }
    }
}
