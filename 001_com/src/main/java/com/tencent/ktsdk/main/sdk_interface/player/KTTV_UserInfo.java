/*
 * Holds a logged-in user's identity for the player: account ids, a login cookie, open-API
 * credentials, login type and VIP flag. Strings default to "" and the login type to OTHERS.
 */
package com.tencent.ktsdk.main.sdk_interface.player;

/**
 * 用户信息
 */
public class KTTV_UserInfo {

    /**
     * Ordinal order is OTHERS, LOGIN_QQ, LOGIN_WX; any code relying on ordinal() depends on this
     * order.
     */
    public enum LOGINTYPE {
        OTHERS, LOGIN_QQ, LOGIN_WX
    }

    private String uin = "";
    private String loginCookie = "";
    private String openId = "";
    private String accessToken = "";
    private String oauthConsumeKey = "";
    private String pf = "";
    /**
     * Stays OTHERS unless setLogintype is called; a null passed there is stored as is.
     */
    private LOGINTYPE logintype = LOGINTYPE.OTHERS;
    private String vuserId = "";
    private String wx_openID = "";
    private boolean vip;

    /**
     * The only way to set these four fields; each call overwrites all four together, so passing
     * null for one sets it to null rather than keeping the old value.
     */
    public void setOpenApi(String openId, String accessToken, String oauthConsumeKey, String pf) {
        this.openId = openId;
        this.accessToken = accessToken;
        this.oauthConsumeKey = oauthConsumeKey;
        this.pf = pf;
    }

    public String getOpenId() {
        return openId;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public String getOauthConsumeKey() {
        return oauthConsumeKey;
    }

    public String getPf() {
        return pf;
    }

    public String getUin() {
        return uin;
    }

    public void setUin(String uin) {
        this.uin = uin;
    }

    public String getLoginCookie() {
        return loginCookie;
    }

    public void setLoginCookie(String loginCookie) {
        this.loginCookie = loginCookie;
    }

    public LOGINTYPE getLogintype() {
        return logintype;
    }

    public void setLogintype(LOGINTYPE logintype) {
        this.logintype = logintype;
    }

    public String getVuserId() {
        return vuserId;
    }

    public void setVuserId(String vuserId) {
        this.vuserId = vuserId;
    }

    public String getWx_openID() {
        return wx_openID;
    }

    public void setWx_openID(String wx_openID) {
        this.wx_openID = wx_openID;
    }

    public boolean isVip() {
        return vip;
    }

    public void setVip(boolean vip) {
        this.vip = vip;
    }
}
