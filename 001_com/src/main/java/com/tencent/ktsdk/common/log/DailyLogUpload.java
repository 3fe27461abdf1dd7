/*
 * Gathers logs into a zip and POSTs it to the configuration host. reportLogByManual runs the whole
 * chain on the calling thread: it saves the logcat queue to logcat.txt, zips that file and the
 * daily-log directory with addToZip, sends the zip with upload, and deletes it afterwards. I/O
 * failures are logged, not thrown.
 */
package com.tencent.ktsdk.common.log;

import android.content.Context;

import com.tencent.ktsdk.common.common.ConfigDataMng;
import com.tencent.ktsdk.main.TvTencentSdk;
import com.tencent.ktsdk.report.GuidDataMng;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * 日志上报: logcat 与每日日志打包成 zip, 上传到配置服务
 */
public class DailyLogUpload {
    private static final String TAG = "DailyLogUpload";
    private static final String UPLOAD_PATH = "/i-tvbin/log/upload";

    private final Context mContext;

    /**
     * @param context 为 null 时使用 SDK 的 context
     */
    public DailyLogUpload(Context context) {
        // Falls back to the SDK context, which stays null until TvTencentSdk.init has run.
        mContext = context != null ? context : TvTencentSdk.getmInstance().getContext();
    }

    /**
     * 手动上报, 同步执行
     */
    public void reportLogByManual() {
        String logcatFile = AppFilePaths.getLogcatDir(mContext) + File.separator + "logcat.txt";
        // The logcat snapshot is written before zipping because addToZip reads logcat.txt from
        // disk; a missing file is simply skipped.
        LogcatProxy.saveLogToFile(LogcatProxy.getPreLogQueue(new LogQueue()), logcatFile);

        File zip = new File(AppFilePaths.getDailyLogZipDir(mContext), "log_" + System.currentTimeMillis() + ".zip");
        try {
            zip.getParentFile().mkdirs();
            try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
                addToZip(out, new File(logcatFile), "logcat");
                addToZip(out, new File(AppFilePaths.getDailyLogDir(mContext)), "dailylog");
            }
            upload(zip);
        } catch (IOException e) {
            TVCommonLog.e(TAG, "reportLogByManual: " + e);
        } finally {
            // Deletes the temporary zip whether the upload succeeded, failed or was never reached.
            zip.delete();
        }
    }

    /**
     * Directories recurse with each child's name appended to the entry prefix, so a dailylog
     * directory holding a.txt becomes entry dailylog/a.txt. Empty directories add no entry, and
     * paths that do not exist are skipped.
     */
    private static void addToZip(ZipOutputStream out, File file, String name) throws IOException {
        if (file.isDirectory()) {
            File[] children = file.listFiles();
            // listFiles returns null on an I/O error, which is treated as an empty directory.
            for (File child : children == null ? new File[0] : children) {
                addToZip(out, child, name + "/" + child.getName());
            }
        } else if (file.isFile()) {
            out.putNextEntry(new ZipEntry(name));
            try (InputStream in = new FileInputStream(file)) {
                copy(in, out);
            }
            out.closeEntry();
        }
    }

    private void upload(File zip) throws IOException {
        // The host is the license domain from TvTencentSdk.init, and guid and Q-UA travel as query
        // parameters.
        URL url = new URL("http://" + ConfigDataMng.getInstance().getHost() + UPLOAD_PATH + "?guid="
                + GuidDataMng.getBoxGuid() + "&Q-UA=" + TvTencentSdk.getmInstance().getEncodeQua(""));
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        connection.setConnectTimeout(10000);
        connection.setDoOutput(true);
        connection.setRequestMethod("POST");
        connection.setRequestProperty("Content-Type", "application/zip");
        try (OutputStream out = connection.getOutputStream(); InputStream in = new FileInputStream(zip)) {
            copy(in, out);
        }
        // getResponseCode completes the request; the status is only logged, not checked.
        TVCommonLog.i(TAG, "upload " + zip.getName() + ", statusCode: " + connection.getResponseCode());
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buf = new byte[8192];
        // Streams 8192-byte chunks until read returns -1.
        for (int len; (len = in.read(buf)) != -1; ) {
            out.write(buf, 0, len);
        }
    }
}
