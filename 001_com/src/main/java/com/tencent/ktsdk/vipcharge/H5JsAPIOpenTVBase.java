/*
 * Gives an H5 page a default JavaScript bridge: each method carries @JavascriptInterface so a
 * WebView can call it, and most only log their arguments and return "", 0 or 1. The methods that
 * do work read account rows from AccountDBHelper and SDK values from TvTencentSdk, return JSON
 * strings, read the h5_info_record preferences, delete the stored account, or finish the Activity
 * given to the constructor. The notify constants pair a cmd with codes of the form cmd*1000+n,
 * e.g. login cmd 2 with 2001 and 2002.
 */
package com.tencent.ktsdk.vipcharge;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;

import com.tencent.ktsdk.common.common.AccountDBHelper;
import com.tencent.ktsdk.common.log.TVCommonLog;
import com.tencent.ktsdk.main.TvTencentSdk;
import com.tencent.ktsdk.main.sdk_interface.VipchargeInterface;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Abstract, so it is used only through a subclass, which overrides the bridge calls it needs.
 */
public abstract class H5JsAPIOpenTVBase implements H5JsAPIInterface {
	private static final String TAG = "H5JsAPIOpenTVBase";
	
	//会员状态变化通知
	public static final int NOTIFY_CMD_TYPE_MESSAGE = 4;
	//购买
	public static final int NOTIFY_CMD_TYPE_BUY = 3;
	//登录
	public static final int NOTIFY_CMD_TYPE_LOGIN = 2;
	//扫描
	public static final int NOTIFY_CMD_TYPE_SCAN = 1;
	
    //会员状态变化通知成功
    public static final int NOTIFY_CODE_TYPE_MESSAGE_VIP_STATE = 4001;
	//购买成功
	public static final int NOTIFY_CODE_TYPE_BUY_SUCCESS = 3001;
	//购买失败
	public static final int NOTIFY_CODE_TYPE_BUY_FAILED = 3002;
	//登录成功
	public static final int NOTIFY_CODE_TYPE_LOGIN_SUCCESS = 2001;
	//登录失败
	public static final int NOTIFY_CODE_TYPE_LOGIN_FAILED = 2002;
	//加载二维码成功
	public static final int NOTIFY_CODE_TYPE_QRCODE_LOAD_SUCCESS = 1001;
	//加载二维码失败
	public static final int NOTIFY_CODE_TYPE_QRCODE_LOAD_FAILED = 1002;
	//扫描二维码成功
	public static final int NOTIFY_CODE_TYPE_QRCODE_SCAN_SUCCESS = 1003;
	//扫描二维码失败
	public static final int NOTIFY_CODE_TYPE_QRCODE_SCAN_FAILED = 1004;

	/**
	 * The Activity that closePage and closeActivity finish; it may be null, and then those calls
	 * only log.
	 */
	private Activity mActivity;

	public H5JsAPIOpenTVBase(Activity activity) {
		mActivity = activity;
	}

	@JavascriptInterface
	public void log(String msg) {
		// Null or empty messages are dropped rather than logged.
		if (!TextUtils.isEmpty(msg)) {
			TVCommonLog.i(TAG, msg);
		}
	}

	@JavascriptInterface
	public String getUserInfo() {
		TVCommonLog.i(TAG, "getUserInfo");
		JSONObject json = new JSONObject();
		// When the login is not expired, returns nick, face, openid and access_token with state 0;
		// otherwise returns {"msg":"未登录","state":1}, so the page checks state before reading
		// account fields.
		if (!VipchargeInstance.isLoginExpired()) {
			Context context = TvTencentSdk.getmInstance().getContext();
			VipchargeInterface.AccountBaseInfo accountInfo = AccountDBHelper.getInstance(context).getAccountInfoByDB();
			try {
				json.put("nick", accountInfo.nick);
				json.put("face", accountInfo.face);
				json.put("openid", accountInfo.openId);
				json.put("access_token", accountInfo.accessToken);
				json.put("state", 0);
			} catch (JSONException e) {
				TVCommonLog.e(TAG, "json exception: " + e.toString());
			}
		} else {
			try {
				json.put("msg", "未登录");
				json.put("state", 1);
			} catch (JSONException e) {
				TVCommonLog.e(TAG, "json exception: " + e.toString());
			}
		}
		String reString = json.toString();
		// Logs only the state, keeping the token out of the log.
		TVCommonLog.d(TAG, "getUserInfo state: " + json.optInt("state"));

		return reString;
	}

	@JavascriptInterface
	public void MsgBox(String txt, String button) {
		TVCommonLog.i(TAG, "MsgBox txt:" + txt + ", button:" + button);
	}

	@JavascriptInterface
	public void showToast(String text) {
		TVCommonLog.i(TAG, "showToast text:" + text);
	}

	@JavascriptInterface
	public void hideLoading() {
		TVCommonLog.i(TAG, "hideLoading");
	}

	@JavascriptInterface
	public void showLoading() {
		TVCommonLog.i(TAG, "showLoading");
	}

	@JavascriptInterface
	public void finishPage() {
		TVCommonLog.i(TAG, "finishPage");
	}

	@JavascriptInterface
	public void closePage() {
		TVCommonLog.i(TAG, "### closePage");
		if (mActivity != null) {
			mActivity.finish();
		}
	}

	@JavascriptInterface
    public void closeActivity() {
        TVCommonLog.i(TAG, "### closeActivity");
        // Does the same as closePage: finishes the held Activity if there is one.
        if (mActivity != null) {
            mActivity.finish();
        }
    }


	@JavascriptInterface
	public String startProjectionConnect(boolean notify) {
		TVCommonLog.i(TAG, "### startProjectionConnect isNotify:" + notify);
		// The base bridge returns an empty string without connecting.
		return "";
	}


	@JavascriptInterface
	public void cancel() {
		TVCommonLog.i(TAG, "cancel");
	}

	@JavascriptInterface
	public String getQUA() {
		// The QUA string is encoded with the SDK's PR value; getAppInfo uses the same expression
		// for its "qua" field.
		String qua = TvTencentSdk.getmInstance().getEncodeQua(TvTencentSdk.getmInstance().getPR());
		TVCommonLog.i(TAG, "### getQUA:" + qua);
		return qua;
	}

	@JavascriptInterface
	public String getAppInfo() {
		TVCommonLog.i(TAG, "### getAppInfo");
		JSONObject json = new JSONObject();
		try {
			// appversion and macaddress are always empty, and androidid and guid both carry the
			// same getGuid() value.
			json.put("appversion", "");
			json.put("macaddress", "");
			json.put("channelid", TvTencentSdk.getmInstance().getChannel());
			json.put("androidid", TvTencentSdk.getmInstance().getGuid());
			json.put("guid", TvTencentSdk.getmInstance().getGuid());
			json.put("qua", TvTencentSdk.getmInstance().getEncodeQua(TvTencentSdk.getmInstance().getPR()));
		} catch (JSONException e) {
			TVCommonLog.e(TAG, "jsapi getAppInfo json exception: " + e.toString());
		}
		String reString = json.toString();
		TVCommonLog.i(TAG, "### jsapi getAppInfo: " + reString);

		return reString;
	}

	@JavascriptInterface
	public void onScan() {
		TVCommonLog.i(TAG, "onScan");
	}

	@JavascriptInterface
	public void onlogin(String nick, String face, String openid, String token, int loginMode, String thdAccountId, String thdAccountName) {
		TVCommonLog.i(TAG, "onlogin nick:" + nick + ", face:" + face);
		TVCommonLog.i(TAG, "onlogin openid:" + openid + ", token empty:" + TextUtils.isEmpty(token));
		TVCommonLog.i(TAG, "onlogin loginMode:" + loginMode + ", thdAccountId:" + thdAccountId + ", thdAccountName" + thdAccountName);
	}

	@JavascriptInterface
	public void onQuickLogin(String openId, int loginMode) {
		TVCommonLog.i(TAG, "onQuickLogin openId:" + openId + ", loginMode:" + loginMode);
	}

	@JavascriptInterface
	public int getWebkeyFlag() {
		// Returns 2 when UrlConstants.API_SDK_VERSION is 17 or lower and 0 otherwise, e.g. 17
		// gives 2 and 18 gives 0.
		int webVerKey = (UrlConstants.API_SDK_VERSION <= 17) ? 2 : 0;
		TVCommonLog.i(TAG, "getWebkeyFlag:" + webVerKey);
		return webVerKey;
	}

	@JavascriptInterface
	public String getActiveAccounts(int count) {
		TVCommonLog.i(TAG, "getActiveAccounts count:" + count);
		// Returns an empty string for any count.
		return "";
	}

	@JavascriptInterface
	public void onPay(String vuSession, int payType) {
		TVCommonLog.i(TAG, "onPay openId:" + vuSession + ", month:" + payType);
	}

	@JavascriptInterface
	public void onPay(String vuSession, int payType, int vipBid) {
		TVCommonLog.i(TAG, "onPay openId:" + vuSession + ", month:" + payType + ", vipBid:" + vipBid);
	}

	@JavascriptInterface
	public void Try() {
		TVCommonLog.i(TAG, "Try");
	}

	@JavascriptInterface
	public void Play() {
		TVCommonLog.i(TAG, "Play");
	}

	@JavascriptInterface
	public void Play(String tips) {
		TVCommonLog.i(TAG, "Play tips:" + tips);
	}

	@JavascriptInterface
	public void intoVipChPage(int vipbid) {
		TVCommonLog.i(TAG, "intoVipChPage vipbid:" + vipbid);
	}

	@JavascriptInterface
	public void startBgMusic() {
		TVCommonLog.i(TAG, "startBgMusic");
	}

	@JavascriptInterface
	public void stopBgMusic() {
		TVCommonLog.i(TAG, "stopBgMusic");
	}

	@JavascriptInterface
	public void startPlayer(String videoId, String videoTitle) {
		TVCommonLog.i(TAG, "startPlayer videoId:" + videoId + ", videoTitle:" + videoTitle);
	}

	@JavascriptInterface
	public void startDetail(String cid) {
		TVCommonLog.i(TAG, "startDetail coverId:" + cid);
	}

	@JavascriptInterface
	public void startBind(int thirdparty) {
		TVCommonLog.i(TAG, "startBind type:" + thirdparty);
	}

	@JavascriptInterface
	public void h5PageReport(String event, String data) {
		TVCommonLog.i(TAG, "h5PageReport event:" + event + ", reportJson:" + data);
	}

	@JavascriptInterface
	public void startLiveDetail(String pid) {
		TVCommonLog.i(TAG, "startLiveDetail pid:" + pid);
	}

	@JavascriptInterface
	public void notifySyncFollowList() {
		TVCommonLog.i(TAG, "notifySyncFollowList");
	}

	@JavascriptInterface
	public void startSportsMatchActivity(String competitionID, String matchID, String cateID, String vID) {
		TVCommonLog.i(TAG, "startSportsMatchActivity competitionID:" + competitionID + ", matchID:" + matchID);
		TVCommonLog.i(TAG, "startSportsMatchActivity cateID:" + cateID + ", vID:" + vID);
	}

	@JavascriptInterface
	public void onBuy(String session, String cids) {
		TVCommonLog.i(TAG, "onBuy openID:" + session + ", cid:" + cids);
	}

	@JavascriptInterface
	public void onBuyWithTicket(String session, String cids) {
		TVCommonLog.i(TAG, "onBuyWithTicket openID:" + session + ", cid:" + cids);
	}

	@JavascriptInterface
	public int writePayInfo(String openID, int lOldPayMonth, String sVipBids) {
		TVCommonLog.i(TAG, "writePayInfo openId:" + openID + ", month:" + lOldPayMonth + ", vipBids" + sVipBids);
        // Returns 1 whatever the arguments are.
        return 1;
	}

	@JavascriptInterface
	public void jumpAppPage(int iType, String sParam) {
		TVCommonLog.i(TAG, "jumpAppPage iType:" + iType + ", sParam:" + sParam);
	}

	@JavascriptInterface
	public void startPay(int bid) {
		TVCommonLog.i(TAG, "startPay bidtype:" + bid);
	}

	@JavascriptInterface
	public void onRegist() {
		TVCommonLog.i(TAG, "onRegist");
	}

	@JavascriptInterface
	public void notify(int cmd, int code, String msg, String msgEx) {
		TVCommonLog.i(TAG, "notify cmd:" + cmd + ", code:" + code);
		TVCommonLog.i(TAG, "notify msg:" + msg);
		TVCommonLog.i(TAG, "notify msgEx:" + msgEx);
	}

	@JavascriptInterface
	public void setInfo(String tag, String infoName, String define) {
		TVCommonLog.i(TAG, "### setInfo actionId:" + tag + ", json:" + infoName + ", extend:" + define);
	}

	@JavascriptInterface
	public void open(String url) {
		TVCommonLog.i(TAG, "### open uri:" + url);
	}

	@JavascriptInterface
	public String getInfo(String infoName) {
		String ret = "";
		// "pay", "login" and "AccountInfo" all return the same account JSON; any other name is
		// looked up as a key in the h5_info_record preferences.
		if ("pay".equals(infoName) || "login".equals(infoName) || "AccountInfo".equals(infoName)) {
			Context context = TvTencentSdk.getmInstance().getContext();
			VipchargeInterface.AccountInfo accountInfo = AccountDBHelper.getInstance(context).getAccountInfo();
			// With no account row, ret stays "" and the method returns an empty string.
			if (accountInfo != null) {
				try {
					JSONObject json = new JSONObject();
					json.put("open_id", accountInfo.open_id);
					// nick_encode, is_login and is_expired are stored as strings; only "1",
					// compared ignoring case, maps to JSON true, and null, empty or any other
					// value maps to false.
					if (!TextUtils.isEmpty(accountInfo.nick_encode) && "1".equalsIgnoreCase(accountInfo.nick_encode)) {
						json.put("nick_encode", true);
					} else {
						json.put("nick_encode", false);
					}
					json.put("nick", accountInfo.nick);
					json.put("access_token", accountInfo.access_token);
					json.put("logo", accountInfo.logo);
					json.put("thd_account_name", accountInfo.thd_account_name);
					json.put("thd_account_id", accountInfo.thd_account_id);
					// 添加md5
					json.put("md5", accountInfo.md5);
					// 添加ktlogin相关的登录信息
					json.put("kt_login", accountInfo.kt_login);
					// These ktlogin fields are the ones CommonCookie sends as kt_login, vuserid,
					// vusession, kt_userid and main_login.
					json.put("vuserid", accountInfo.vuserid);
					json.put("vusession", accountInfo.vusession);
					json.put("kt_userid", accountInfo.kt_userid);
					json.put("main_login", accountInfo.main_login);

					if (!TextUtils.isEmpty(accountInfo.is_login) && "1".equalsIgnoreCase(accountInfo.is_login)) {
						json.put("is_login", true);
					} else
						json.put("is_login", false);
                    if (!TextUtils.isEmpty(accountInfo.is_expired) && "1".equalsIgnoreCase(accountInfo.is_expired))
                        json.put("is_expired", true);
                    else
                        json.put("is_expired", false);
					ret = json.toString();
				} catch (Exception e) {
					TVCommonLog.e(TAG, "### getInfo Exception:" + e.toString());
					ret = "";
				}
			}
			// Logs only the length, since the JSON holds the access token.
			TVCommonLog.i(TAG, "###getInfo length:" + ret.length());
		} else {
			SharedPreferences infoPrefs;
			Context context = TvTencentSdk.getmInstance().getContext();
			// Without a context, or when the key is missing, the result is an empty string.
			if (context != null) {
				infoPrefs = context.getSharedPreferences("h5_info_record", Context.MODE_PRIVATE);
				if (infoPrefs.contains(infoName))
					ret = infoPrefs.getString(infoName, "");
			}
			// Unlike the account branch, this branch logs the stored value itself.
			TVCommonLog.i(TAG, "###getInfo h5_info_record:" + ret);
		}
		return ret;
	}

	@JavascriptInterface
	public String uploadLog(String log, String fileName) {
		TVCommonLog.i(TAG, "### uploadLog key1:" + log + ", key2:" + fileName);
		// Returns an empty string and uploads nothing.
		return "";
	}

	@JavascriptInterface
	public String screenCap() {
		TVCommonLog.i(TAG, "### screenCap");
		// Returns an empty string and captures nothing.
		return "";
	}

	@JavascriptInterface
	public String getDeviceInfo(String key1, String key2) {
		TVCommonLog.i(TAG, "### getDeviceInfo key1:" + key1 + ", key2:" + key2);
		// Returns an empty string for any pair of keys.
		return "";
	}
	@JavascriptInterface
	public String getTvskey(String openid) {
		TVCommonLog.i(TAG, "### getTvskey json:" + openid);
		// Returns an empty string for any openid.
		return "";
	}

	@JavascriptInterface
	public void logout() {	
		TVCommonLog.i(TAG, "### H5 logout");
		Context context = TvTencentSdk.getmInstance().getContext();
		// Deletes the stored account through AccountDBHelper, the same helper that getUserInfo,
		// getInfo and CommonCookie read from.
		AccountDBHelper.getInstance(context).deleteAccount();
	}

	/**
	 * 获取H5页面使用的cookie字符串
	 */
	@JavascriptInterface
	public String getCommonCookie() {
		// Delegates to CommonCookie and logs only the length, so cookie values stay out of the
		// log.
		String cookie = CommonCookie.getCommonCookie();
		TVCommonLog.i(TAG, "### getCommonCookie cookie length:" + cookie.length());
		return cookie;
	}
	
	@JavascriptInterface
	public String getIotBinderList() {
		// Returns an empty list string.
		return "";
	}
	
	@JavascriptInterface
	public int DelAllIotBinder() {
		// Returns 0 without deleting anything.
		return 0;
	}

    @JavascriptInterface
    public void onPageLoadError(String url, int errCode) {
        // Only logs the failing url and error code; nothing is retried or shown.
        TVCommonLog.i(TAG, "### onPageLoadError url:" + url);
        TVCommonLog.i(TAG, "### onPageLoadError errCode:" + errCode);
    }

    @JavascriptInterface
    public void onPageLoadSuccess(String url, int initTime, int loadTime) {
        // Only logs the reported url and the two timing values.
        TVCommonLog.i(TAG, "### onPageLoadSuccess url:" + url);
        TVCommonLog.i(TAG, "### onPageLoadSuccess initTime:" + initTime);
        TVCommonLog.i(TAG, "### onPageLoadSuccess loadTime:" + loadTime);
    }
}
