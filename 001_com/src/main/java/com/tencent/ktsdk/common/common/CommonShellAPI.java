/*
 * Singleton that reads the current openid through AccountDBHelper and stores strings in a private
 * SharedPreferences file, both using the context saved by TvTencentSdk.init. Before init that
 * context is null, so getOpenId returns '', getStringForKey returns defValue and setStringForKey
 * does nothing.
 */
package com.tencent.ktsdk.common.common;

import android.content.Context;

import com.tencent.ktsdk.main.TvTencentSdk;

/**
 * 牌照方标识, 当前账号, 以及 SDK 的键值存储
 */
public class CommonShellAPI {
    /**
     * License strings of the kind passed as the license argument of TvTencentSdk.init.
     */
    public static final String LICENSE_TAG_ICN = "ICNTV";
    public static final String LICENSE_TAG_CIBN = "CIBNTV";
    public static final String LICENSE_TAG_SNM = "SNM";
    public static final String LICENSE_TAG_CNR = "CNR";

    private static final String PREFS_NAME = "common_shell_pref";
    private static final CommonShellAPI sInstance = new CommonShellAPI();

    public static CommonShellAPI getmInstance() {
        return sInstance;
    }

    /**
     * 当前登录账号的 openid, 未登录为空串
     */
    public String getOpenId() {
        Context context = TvTencentSdk.getmInstance().getContext();
        return context == null ? "" : AccountDBHelper.getInstance(context).getOpenId();
    }

    public static String getStringForKey(String key, String defValue) {
        Context context = TvTencentSdk.getmInstance().getContext();
        if (context == null) {
            return defValue;
        }
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getString(key, defValue);
    }

    public static void setStringForKey(String key, String value) {
        Context context = TvTencentSdk.getmInstance().getContext();
        if (context != null) {
            // commit writes before returning, but its success flag is not passed back to the
            // caller.
            context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit().putString(key, value).commit();
        }
    }
}
