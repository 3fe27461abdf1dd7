/*
 * Chooses the paths of the pay page, the login page and the embedded login view. Each getter reads
 * the common config entry vip_pay_config on every call, parses it as a JSON object and takes one
 * key. If the entry is missing or empty, is not valid JSON, lacks the key, or holds an empty
 * value, a built-in default path is used. The results are paths with a query string, not full
 * URLs; callers such as LoginViewUtils.makeUrl add the scheme and domain in front.
 */
package com.tencent.ktsdk.vipcharge;

import android.text.TextUtils;

import com.tencent.ktsdk.common.log.TVCommonLog;
import com.tencent.ktsdk.report.AllLocalConfigMng;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * VIP购买页控制类.
 */
public class VipChargeUrlConfig {

    private static final String TAG = "VipChargeUrlConfig";

    public static String getChargeUrl() {
        String chargeUrl = null;
        String vip_config = AllLocalConfigMng.getCommonCfg("vip_pay_config");
        if (!TextUtils.isEmpty(vip_config)) {
            try {
                JSONObject json = new JSONObject(vip_config);
                // A key that is present but has an empty value still falls back to the default
                // below.
                if (json.has("vip_pay_url")) {
                    chargeUrl = json.getString("vip_pay_url");
                }
            } catch (JSONException e) {
                TVCommonLog.e(TAG, "JSONException:" + e.getMessage());
            }
        }
        TVCommonLog.i(TAG, "### get chargeUrl: " + chargeUrl);
        if (TextUtils.isEmpty(chargeUrl)) {
            chargeUrl =
                    "/i-tvbin/pay/tpl?proj=pay_v2&page=pay";
        }
        TVCommonLog.i(TAG, "### get chargeUrl return:" + chargeUrl);
        return chargeUrl;
    }

    public static String getLoginUrl() {
        String loginUrl = null;
        String vip_config = AllLocalConfigMng.getCommonCfg("vip_pay_config");
        if (!TextUtils.isEmpty(vip_config)) {
            try {
                JSONObject json = new JSONObject(vip_config);
                if (json.has("login_url")) {
                    loginUrl = json.getString("login_url");
                }
            } catch (JSONException e) {
                TVCommonLog.e(TAG, "JSONException:" + e.getMessage());
            }
        }
        TVCommonLog.i(TAG, "### get loginUrl: " + loginUrl);
        if (TextUtils.isEmpty(loginUrl)) {
            loginUrl =
                    "/i-tvbin/pay/tpl?proj=pay&page=tvlogin";
        }
        TVCommonLog.i(TAG, "### get loginUrl return:" + loginUrl);
        return loginUrl;
    }

    public static String getLoginViewUrl() {
        String loginUrl = null;
        String vip_config = AllLocalConfigMng.getCommonCfg("vip_pay_config");
        if (!TextUtils.isEmpty(vip_config)) {
            try {
                JSONObject json = new JSONObject(vip_config);
                // Example: {"loginview_url":"/a?x=1"} returns /a?x=1, while {"login_url":"/b"}
                // alone gives the default here, because each getter checks only its own key.
                if (json.has("loginview_url")) {
                    loginUrl = json.getString("loginview_url");
                }
            } catch (JSONException e) {
                TVCommonLog.e(TAG, "JSONException:" + e.getMessage());
            }
        }
        TVCommonLog.i(TAG, "### get loginviewUrl: " + loginUrl);
        if (TextUtils.isEmpty(loginUrl)) {
            loginUrl =
                    "/i-tvbin/pay/tpl?proj=pay&page=skyworth_tvlogin";
        }
        TVCommonLog.i(TAG, "### get loginviewUrl return:" + loginUrl);
        return loginUrl;
    }
}
