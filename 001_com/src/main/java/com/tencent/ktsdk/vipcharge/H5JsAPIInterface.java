/*
 * Declares every call an H5 page's JavaScript can make into the app: logging, loading and toast
 * feedback, closing the page or activity, login and payment callbacks, playback and detail
 * navigation, account, device and cookie queries, and page-load reporting. H5JsAPIOpenTVBase
 * implements each method with a default, and subclasses replace the ones they handle.
 */
package com.tencent.ktsdk.vipcharge;

/**
 * 功能 H5页面JS接口定义
 */
public interface H5JsAPIInterface {
	public void log(String msg);

	public String getUserInfo();

	public void MsgBox(String txt, String button);

	public void showToast(String text);

	public void hideLoading();

	public void showLoading();

	public void finishPage();

	public void closePage();

	public void closeActivity();

	public void cancel();

	public String getQUA();

	public String getAppInfo();

	public void onScan();

	/**
	 * Carries the login result fields from the page, including an optional third-party account id
	 * and name.
	 */
	public void onlogin(String nick, String face, String openid, String token, int loginMode, String thdAccountId, String thdAccountName);

	public void onQuickLogin(String openId, int mLoginMode);

	public int getWebkeyFlag();

	/**
	 * accountsMax limits how many accounts the page asks for; the base implementation returns "".
	 */
	public String getActiveAccounts(int accountsMax);

	public void onPay(String vuSession, int payType);

	public void Try();

	public void Play();

	public void Play(String tips);

	public void intoVipChPage(int bid);

	public void startBgMusic();

	public void stopBgMusic();

	public void startPlayer(String cid, String vid);

	public void startDetail(String cid);

	public void startBind(int thirdparty);

	public void h5PageReport(String event, String data);

	public void startLiveDetail(String pid);

	public void startSportsMatchActivity(String competitionID, String matchID, String cateID, String vID);

	public void notifySyncFollowList();

	public void onBuy(String session, String cids);

	public void onBuyWithTicket(String session, String cids);

	/**
	 * Returns an int status to the page; the base implementation returns 1 for any input.
	 */
	public int writePayInfo(String openID, int lOldPayMonth, String sVipBids);

	public void jumpAppPage(int iType, String sParam);
	
	public void startPay(int bid);

	public void onRegist();

	/**
	 * cmd and code take the NOTIFY_* values in H5JsAPIOpenTVBase, e.g. cmd 3 with code 3001 for a
	 * successful purchase or 3002 for a failed one.
	 */
	public void notify(int cmd, int code, String msg, String msgEx);

	public String uploadLog(String log, String fileName);

	public String screenCap();

	public void setInfo(String tag, String infoName, String define);
	
	public void open(String url);

	public String getInfo(String infoName);
	
	public String getDeviceInfo(String key1, String key2);

	public String getTvskey(String openid);

	public void logout();

	/**
	 * Returns the same string CommonCookie.getCommonCookie builds.
	 */
	public String getCommonCookie();

	public String startProjectionConnect(boolean notify);
	
	public String getIotBinderList();
	
	public int DelAllIotBinder();

	/**
	 * Overload of onPay that also carries a VIP business id.
	 */
	public void onPay(String vuSession, int payType, int vipBid);
	
	public void onPageLoadError(String url, int errCode);

    public void onPageLoadSuccess(String target, int initTime, int contentTime);
}
