/*
 * Static helpers for reporting: int and String values in the private mta_sdk_pref
 * SharedPreferences, a Q-UA string built from SDK and Build fields, and device facts read from
 * /proc, /sys, the package manager and ConnectivityManager. Methods that take a Context fall back
 * to the SDK's context when given null, except getEthMac, which ignores it, and getVersionName and
 * isNetworkConnect, which use it directly.
 */
package com.tencent.ktsdk.report;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.text.TextUtils;

import com.tencent.ktsdk.common.log.TVCommonLog;
import com.tencent.ktsdk.main.TvTencentSdk;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * 上报相关的设备信息、Q-UA 和存储 (mta_sdk_pref)
 */
public class MtaSdkUtils {
    private static final String TAG = "MtaSdkUtils";
    private static final String PREFS_NAME = "mta_sdk_pref";

    /**
     * Cache for getTotalMemory; -1 means not yet read, since a parsed value can never be negative.
     */
    private static int sTotalMemory = -1;

    private static Context context(Context context) {
        return context != null ? context : TvTencentSdk.getmInstance().getContext();
    }

    public static void setIntForKey(Context context, String key, int value) {
        // commit writes synchronously on the calling thread, blocking it until the file is
        // written.
        context(context).getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit().putInt(key, value).commit();
    }

    /**
     * @param context 为 null 时使用 SDK 的 context
     */
    public static int getIntForKey(Context context, String key, int defValue) {
        return context(context).getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getInt(key, defValue);
    }

    public static void setStringForKey(Context context, String key, String value) {
        context(context).getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit().putString(key, value).commit();
    }

    public static String getStringForKey(Context context, String key, String defValue) {
        return context(context).getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getString(key, defValue);
    }

    /**
     * Q-UA: 终端的版本、牌照与设备信息
     * @param encode 是否 URL 编码
     * @param pr 为空时用 SDK 的 pr
     */
    public static String genSelfMtaQUA(Context context, boolean encode, String pr) {
        TvTencentSdk sdk = TvTencentSdk.getmInstance();
        // A null or empty pr falls back to the SDK's PR; VN comes from the package versionName, ""
        // if unavailable.
        String qua = "QV=1&PR=" + (TextUtils.isEmpty(pr) ? sdk.getPR() : pr) + "&PT=" + sdk.getPT()
                + "&CHID=" + sdk.getChannel() + "&VN=" + getVersionName(context(context))
                + "&SV=" + Build.VERSION.RELEASE + "&DV=" + Build.MODEL;
        if (encode) {
            try {
                // Encodes the whole string, so the & and = separators become %26 and %3D and
                // spaces become +; if UTF-8 were unsupported the raw string is returned.
                qua = URLEncoder.encode(qua, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                TVCommonLog.e(TAG, "genSelfMtaQUA: " + e);
            }
        }
        return qua;
    }

    /**
     * @return 总内存, 单位 KB, 取自 /proc/meminfo
     */
    public static int getTotalMemory() {
        // Only a successful read is cached; on failure 0 is returned and sTotalMemory stays -1, so
        // the next call reads the file again.
        if (sTotalMemory < 0) {
            try (BufferedReader reader = new BufferedReader(new FileReader("/proc/meminfo"))) {
                String line = reader.readLine(); // MemTotal:  16384000 kB
                // Strips every non-digit run, so "MemTotal:  16384000 kB" becomes 16384000; a null
                // first line or a figure above Integer.MAX_VALUE throws a RuntimeException, which
                // is caught below.
                sTotalMemory = Integer.parseInt(line.replaceAll("\\D+", ""));
            } catch (IOException | RuntimeException e) {
                TVCommonLog.e(TAG, "getTotalMemory: " + e);
                return 0;
            }
        }
        return sTotalMemory;
    }

    public static int getCPUNumCores() {
        return Runtime.getRuntime().availableProcessors();
    }

    /**
     * @return 有线网卡 MAC, 没有时为空串
     */
    public static String getEthMac(Context context) {
        try (BufferedReader reader = new BufferedReader(new FileReader("/sys/class/net/eth0/address"))) {
            String mac = reader.readLine();
            // An existing but empty file gives null from readLine, reported as "" like a missing
            // interface.
            return mac == null ? "" : mac.trim();
        } catch (IOException e) {
            return "";
        }
    }

    public static String getVersionName(Context context) {
        try {
            String name = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            return name == null ? "" : name;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public static boolean isNetworkConnect(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // No ConnectivityManager and no active network both give false.
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
