/*
 * Builds the log root path by appending a log folder to AppFilePaths.getCacheRootDir(context,
 * false).
 */
package com.tencent.ktsdk.common.log;

import android.content.Context;

import java.io.File;

public class DailyLogUtils {

    /**
     * 日志根目录: 每日日志、crash 日志和截屏都在其下
     */
    public static String getLogZipPath(Context context) {
        return AppFilePaths.getCacheRootDir(context, false) + File.separator + "log";
    }
}
