/*
 * Static helpers for the VIP charge module: a blocking HTTP GET that returns the body text, a GUID
 * stored in the private "vipcharge_pref" preferences, and a network check passed on to
 * MtaSdkUtils. Both GUID methods use the same file and key, so getLocalGuid returns whatever
 * saveGuidByPref last committed, or "" before any save.
 */
package com.tencent.ktsdk.vipcharge;

import android.content.Context;
import android.text.TextUtils;

import com.tencent.ktsdk.common.log.TVCommonLog;
import com.tencent.ktsdk.report.MtaSdkUtils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class VipChargeUtils {
    private static final String TAG = "VipChargeUtils";
    private static final String PREFS_NAME = "vipcharge_pref";
    private static final String KEY_GUID = "guid";

    /**
     * GET 请求
     * @param cookie 为空时不带 Cookie
     * @return 应答内容, 非 200 或失败时为空串
     */
    public static String connentUrl(String strUrl, String cookie) {
        try {
            HttpURLConnection http = (HttpURLConnection) new URL(strUrl).openConnection();
            http.setConnectTimeout(10000);
            http.setReadTimeout(10000);
            http.setRequestProperty("accept", "*/*");
            if (!TextUtils.isEmpty(cookie)) {
                http.setRequestProperty("Cookie", cookie);
            }
            // getResponseCode sends the request. Any status other than 200, even another 2xx,
            // yields "", so callers cannot tell an error from an empty body.
            int resCode = http.getResponseCode();
            if (resCode != 200) {
                TVCommonLog.e(TAG, "connentUrl statusCode: " + resCode);
                return "";
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try (InputStream in = http.getInputStream()) {
                byte[] buf = new byte[4096];
                // Reads in 4 KB chunks until read returns -1. The bytes are decoded as UTF-8 only
                // once the body is complete, so a character split across two chunks still decodes
                // correctly.
                for (int len; (len = in.read(buf)) != -1; ) {
                    out.write(buf, 0, len);
                }
            }
            http.disconnect();
            return out.toString("UTF-8");
        } catch (Exception e) {
            TVCommonLog.e(TAG, "connentUrl Exception: " + e.getMessage());
            return "";
        }
    }

    public static void saveGuidByPref(Context context, String guid) {
        // commit() writes synchronously, so the caller blocks until the preference file is
        // written.
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit().putString(KEY_GUID, guid).commit();
    }

    public static String getLocalGuid(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getString(KEY_GUID, "");
    }

    public static boolean isNetworkAvailable(Context context) {
        return MtaSdkUtils.isNetworkConnect(context);
    }
}
