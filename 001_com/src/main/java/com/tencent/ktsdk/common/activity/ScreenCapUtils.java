/*
 * Renders an activity's decor view into an ARGB_8888 bitmap and writes it as a PNG, named by the
 * current time, into the screen-capture directory from AppFilePaths. Write errors are logged
 * rather than thrown.
 */
package com.tencent.ktsdk.common.activity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.tencent.ktsdk.common.log.AppFilePaths;
import com.tencent.ktsdk.common.log.TVCommonLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ScreenCapUtils {
    private static final String TAG = "ScreenCapUtils";

    /**
     * 截取 Activity 的窗口, 保存为 AppFilePaths.getScreenCapDir 下的 PNG
     */
    public static void startScreenCap(Activity activity) {
        View view = activity.getWindow().getDecorView();
        // A view that is not laid out yet reports 0 width or height, which Bitmap.createBitmap
        // rejects. Each side is therefore clamped to at least 1, giving a 1x1 bitmap in that case.
        int width = Math.max(view.getWidth(), 1);
        int height = Math.max(view.getHeight(), 1);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        File dir = new File(AppFilePaths.getScreenCapDir(activity));
        // The mkdirs result is ignored. If the directory is missing, the FileOutputStream below
        // throws a FileNotFoundException, which is caught and logged as an IOException.
        dir.mkdirs();
        File file = new File(dir, "screencap_" + System.currentTimeMillis() + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            TVCommonLog.i(TAG, "screen cap: " + file);
        } catch (IOException e) {
            TVCommonLog.e(TAG, "startScreenCap: " + e);
        } finally {
            // Recycling in finally frees the pixel memory whether or not the PNG was written.
            bitmap.recycle();
        }
    }
}
