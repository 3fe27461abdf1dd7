/*
 * Builds the semicolon-separated cookie string for H5 pages from the stored account fields, the
 * SDK app id, an optional persisted kt_extend value and an optional extend_cookie config entry.
 * The kt_extend helpers read, set and clear the same shell key that getCommonCookie reads, so a
 * value set before the call appears in the next cookie.
 */
package com.tencent.ktsdk.vipcharge;

import android.content.Context;
import android.text.TextUtils;

import com.tencent.ktsdk.common.common.AccountDBHelper;
import com.tencent.ktsdk.common.common.CommonShellAPI;
import com.tencent.ktsdk.common.log.TVCommonLog;
import com.tencent.ktsdk.main.TvTencentSdk;
import com.tencent.ktsdk.report.AllLocalConfigMng;

import org.json.JSONObject;

public class CommonCookie {

	private static final String TAG = "CommonCookie";
	public static final String KT_EXTEND = "kt_extend";

	/**
	 * H5页面cookie字段填写
	 */
	public static String getCommonCookie() {
		StringBuilder cookie = new StringBuilder();
		Context context = TvTencentSdk.getmInstance().getContext();
		// Returns an empty string rather than null when the SDK has no context, so callers such as
		// the JS bridge can call length() on the result directly.
		if (context == null) {
			TVCommonLog.e(TAG, "getCommonCookie context null.");
			return "";
		}
		String kt_extend = "";

		// The first pair has no leading separator and every later pair starts with ";". Values are
		// appended as returned, so a null from the helper shows up as the text "null".
		cookie.append("kt_login=").append(AccountDBHelper.getInstance(context).getKtLogin());
		cookie.append(";vuserid=").append(AccountDBHelper.getInstance(context).getVuserId());
		cookie.append(";vusession=").append(AccountDBHelper.getInstance(context).getVuSession());
		cookie.append(";appid=").append(TvTencentSdk.getmInstance().getAppid()); // 应用id:appid
		// The same app id is sent under two names, appid and oauth_consumer_key.
		cookie.append(";oauth_consumer_key=").append(TvTencentSdk.getmInstance().getAppid()); // 应用id:oauth_consumer_key
		cookie.append(";openid=").append(AccountDBHelper.getInstance(context).getOpenId()); // 用户openid:openid
		cookie.append(";access_token=").append(AccountDBHelper.getInstance(context).getAccessToken());
		cookie.append(";kt_userid=").append(AccountDBHelper.getInstance(context).getKtUserId());
		cookie.append(";main_login=").append(AccountDBHelper.getInstance(context).getMainLogin());
		cookie.append(";kt_license_account=").append(AccountDBHelper.getInstance(context).getThdAccountId());
		kt_extend = getKtExtend();
		// An empty kt_extend is left out entirely instead of being sent as "kt_extend=".
		if (!TextUtils.isEmpty(kt_extend))
			cookie.append(";kt_extend=").append(kt_extend);
		
		//添加web扩展cookie, 配置格式: {"extend_cookie":"..."}
		String extendCookie = AllLocalConfigMng.getCommonCfg("extend_cookie");
		// The default ";kt_login_support=qq" is added only when no extend_cookie config exists;
		// once a config exists the default is dropped, even if parsing fails or the inner value is
		// empty.
		if (TextUtils.isEmpty(extendCookie)) {
			cookie.append(";kt_login_support=qq");
		} else {
			String eCookie = null;
			try {
				// The config must be a JSON object whose "extend_cookie" string is appended raw,
				// e.g. {"extend_cookie":"a=1;b=2"} adds ";a=1;b=2"; a parse error is logged and
				// leaves eCookie null, so nothing is added.
				JSONObject jsonObject = new JSONObject(extendCookie);
				eCookie = jsonObject.optString("extend_cookie");
			} catch (Exception e) {
				TVCommonLog.e(TAG, "JSONException:" + e.getMessage());
			}
			
			if (!TextUtils.isEmpty(eCookie)) {
				//extend_cookie
				cookie.append(";").append(eCookie);
			}
		}
		
		return cookie.toString();
	}

	public static String getKtExtend() {
		// Passes "" as the fallback for when no value is stored.
		return CommonShellAPI.getStringForKey(KT_EXTEND, "");
	}

	public static void setKtExtend(String kt_extend) {
		// Null or empty input is ignored, so this never wipes a stored value; clearKtExtend does
		// that.
		if (!TextUtils.isEmpty(kt_extend))
			CommonShellAPI.setStringForKey(KT_EXTEND, kt_extend);
	}

	public static void clearKtExtend() {
		// Stores "", which getCommonCookie treats as absent.
		CommonShellAPI.setStringForKey(KT_EXTEND, "");
	}
}
