/*
 * Persists log-upload and log-level settings in a private shared preferences file. Each value is
 * mirrored in a static field, so preferences are read at most once per value until it is set or
 * cleared. setLogLevel stamps the current time, which isRevertLevel compares against a 24-hour
 * window to tell when the changed level has expired. getLevel converts a server grade into the
 * numeric levels TVCommonLog filters on.
 */
package com.tencent.ktsdk.common.log;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 本地缓存
 */
public class LogUploadSetting {

    public static final long LEVEL_CHANGE_TIMEOUT = 24 * 60 * 60 * 1000;
    /**
     * Marks a static field whose preference has not been read yet; NOT_FOUND_NUMBER marks a value
     * that is absent in storage.
     */
    private static final int INIT_NUMBER = -2;
    private static final int NOT_FOUND_NUMBER = -1;

    public static final int CRASH_LOG = 101;

    private static final String PREFS_NAME = "Cocos2dxPrefsFile";
    private static final String UPLOAD_TYPE_KEY = "upload_log_type_key";
    private static final String LOG_LEVEL_KEY = "log_level_key";
    private static final String LOG_LEVEL_TIME_KEY = "log_level_time_key";

    private static int sLogType = INIT_NUMBER;
    private static long sRevertTimestamp = INIT_NUMBER;
    private static int sLogLevel = INIT_NUMBER;

    /**
     * True when the stored upload type differs from -1, including when it is CRASH_LOG.
     */
    public static boolean isNeedUpload(Context context) {
        return getLogType(context) != NOT_FOUND_NUMBER;
    }

    public static int getLogType(Context context) {
        if (sLogType == INIT_NUMBER) {
            SharedPreferences preferences =
                    context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
            sLogType = preferences.getInt(UPLOAD_TYPE_KEY, NOT_FOUND_NUMBER);
        }
        TVCommonLog.i("LogUploadSetting", "getLogType.sLogType=" + sLogType);
        return sLogType;
    }

    public static int getLogLevel(Context context) {
        if (sLogLevel == INIT_NUMBER) {
            SharedPreferences preferences =
                    context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
            sLogLevel = preferences.getInt(LOG_LEVEL_KEY, NOT_FOUND_NUMBER);
        }
        return sLogLevel;
    }

    public static void clearUploadInfo(Context context) {
        SharedPreferences preferences =
                context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = preferences.edit();
        edit.remove(UPLOAD_TYPE_KEY);
        edit.commit();
        // Setting the cache to NOT_FOUND_NUMBER rather than INIT_NUMBER stops the next getLogType
        // from re-reading preferences.
        sLogType = NOT_FOUND_NUMBER;
    }

    public static void clearChangeLevelInfo(Context context) {
        SharedPreferences preferences =
                context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = preferences.edit();
        edit.remove(LOG_LEVEL_KEY);
        edit.remove(LOG_LEVEL_TIME_KEY);
        edit.commit();
        sRevertTimestamp = NOT_FOUND_NUMBER;
        sLogLevel = NOT_FOUND_NUMBER;
    }

    public static void setLogType(Context context, int type) {
        sLogType = type;
        SharedPreferences preferences =
                context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = preferences.edit();
        edit.putInt(UPLOAD_TYPE_KEY, type);
        edit.commit();
    }

    public static void setLogLevel(Context context, int level) {
        // The timestamp and level are committed together, so isRevertLevel can still measure the
        // 24-hour window after a restart.
        sRevertTimestamp = System.currentTimeMillis();
        sLogLevel = level;
        SharedPreferences preferences =
                context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = preferences.edit();
        edit.putInt(LOG_LEVEL_KEY, level);
        edit.putLong(LOG_LEVEL_TIME_KEY, sRevertTimestamp);
        edit.commit();
    }

    public static boolean isRevertLevel(Context context) {
        if (sRevertTimestamp == INIT_NUMBER) {
            SharedPreferences preferences =
                    context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
            sRevertTimestamp = preferences.getLong(LOG_LEVEL_TIME_KEY, NOT_FOUND_NUMBER);
        }
        // True only when a timestamp exists and more than 86,400,000 ms have passed since it; a
        // level set at time T reads false until T + 86,400,001.
        return sRevertTimestamp != NOT_FOUND_NUMBER
                && (sRevertTimestamp + LEVEL_CHANGE_TIMEOUT) < System.currentTimeMillis();
    }

    public static boolean isLevelSet(Context context) {
        return getLogLevel(context) != NOT_FOUND_NUMBER;
    }

    /**
     * Grade 1 maps to 40, 2 to 50 and 3 to 10, matching TVCommonLog's info, debug and error
     * levels; any other grade falls back to 40.
     */
    public static int getLevel(int grade) {
        int result = 40;
        switch (grade) {
            case 1:
                result = 40;
                break;
            case 2:
                result = 50;
                break;
            case 3:
                result = 10;
                break;
        }
        return result;
    }
}
