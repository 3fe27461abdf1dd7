/*
 * Builds cache, log and update directory paths as strings by joining a root with fixed sub-folder
 * names through File.separator, without creating any directory. Most roots come from
 * getCacheRootDir, which picks external storage when it is mounted and the app's internal cache
 * dir otherwise. Crash, daily and screenshot logs nest under DailyLogUtils.getLogZipPath instead.
 */
package com.tencent.ktsdk.common.log;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.util.ArrayList;

public final class AppFilePaths {

    public static final String CacheFolderName = "KTCPUnisdk";

    /** 清理cache的时候，只清理IMAGES、CGI文件。 */
    public static final ArrayList<APPCacheType> ClearCacheConfig = new ArrayList<APPCacheType>() {
        {// 初始化容器
            // The list is filled by an initializer block in an anonymous ArrayList subclass, which
            // runs when the class is loaded.
            add(APPCacheType.CGI);
            add(APPCacheType.IMAGES);
        }
    };

    /**
     * Maps each type to a sub-folder under rootDir, e.g. rootDir "/sdcard/KTCPUnisdk" with
     * PLAY_HISTORY gives "/sdcard/KTCPUnisdk/playhistory". Types without a case fall back to
     * "image", and a null type throws NullPointerException at the switch.
     */
    public static final String getCacheDirByType(String rootDir, APPCacheType type) {
        String cacheDir = "";
        switch (type) {
            case SPLASH:
                cacheDir = rootDir + File.separator + "splash";
                break;
            case IMAGES:
                cacheDir = rootDir + File.separator + "image";
                break;
            case SEARCH:
                cacheDir = rootDir + File.separator + "search";
                break;
            case PLAY_HISTORY:
                cacheDir = rootDir + File.separator + "playhistory";
                break;
            case CGI:
                cacheDir = rootDir + File.separator + "data";
                break;

            default:
                cacheDir = rootDir + File.separator + "image";
                break;
        }
        return cacheDir;
    }

    /**
     * Gives the same path as getCacheDirByType with SEARCH, just as getSplashCacheDir matches
     * SPLASH.
     */
    public static final String getSearchCacheDir(String root) {
        return root + File.separator + "search";
    }

    public static final String getSplashCacheDir(String root) {
        return root + File.separator + "splash";
    }

    /***
     * crash日志目录
     */
    public static final String getCrashLogDir(Context context) {
        return DailyLogUtils.getLogZipPath(context) + File.separator + "crashlog";
    }

    /**
     * app打印日志log存放路径
     */
    public static final String getDailyLogDir(Context context) {
        return DailyLogUtils.getLogZipPath(context) + File.separator + "dailylog";
    }

    /***
     * 截屏目录
     */
    public static final String getScreenCapDir(Context context) {
        return DailyLogUtils.getLogZipPath(context) + File.separator + "screencap";
    }

    public static final String getLogcatDir(Context context) {
        // Passes false, so the logcat and daily-log zip folders sit directly under KTCPUnisdk
        // rather than under its cache sub-folder.
        String rootPath = getCacheRootDir(context, false);
        return rootPath + File.separator + "logcat";
    }

    public static final String getDailyLogZipDir(Context context) {
        String rootPath = getCacheRootDir(context, false);
        return rootPath + File.separator + "dailylogZip";
    }

    public static final String getLogDir(Context context) {
        return "";
    }

    public static final String getUpdateDir(Context context) {
        // With the cache sub-folder added, this gives root/KTCPUnisdk/cache/update/, which is the
        // only path here that ends in a separator.
        String rootPath = getCacheRootDir(context, true);
        return rootPath + File.separator + "update" + File.separator;
    }

    public static final String getCacheRootDir(Context context, boolean isAddSubDir) {
        String rootPath = "";
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            rootPath = Environment.getExternalStorageDirectory() + File.separator + CacheFolderName;
        } else {
            rootPath = context.getCacheDir().getAbsolutePath() + File.separator + CacheFolderName;
        }
        // The root is logged before the optional cache suffix is added, and each getter that goes
        // through here logs once per call.
        TVCommonLog.i("AppFilePaths", "cachePath:" + rootPath);

        if (isAddSubDir) {
            rootPath += File.separator + "cache";
        }

        return rootPath;
    }
}
