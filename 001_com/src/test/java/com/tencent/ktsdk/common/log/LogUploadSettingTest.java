/*
 * Robolectric tests for LogUploadSetting's preference-backed state. They cover the upload flag,
 * which is set through the log type and cleared again, the mapping of grades to levels, and when a
 * changed level reverts.
 */
package com.tencent.ktsdk.common.log;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LogUploadSettingTest {

    @Test
    public void storesUploadTypeAndLevelAndMapsGrades() {
        Context context = RuntimeEnvironment.getApplication();
        LogUploadSetting.setLogType(context, LogUploadSetting.CRASH_LOG);
        assertTrue(LogUploadSetting.isNeedUpload(context));
        LogUploadSetting.clearUploadInfo(context);
        assertFalse(LogUploadSetting.isNeedUpload(context));

        LogUploadSetting.setLogLevel(context, LogUploadSetting.getLevel(2));
        // Grade 2 maps to level 50. Grade 1 and the out-of-range grade 7 both map to 40, and grade
        // 3 maps to 10.
        assertEquals(50, LogUploadSetting.getLogLevel(context));
        assertTrue(LogUploadSetting.isLevelSet(context));
        // A level set just now does not revert yet.
        assertFalse(LogUploadSetting.isRevertLevel(context));

        assertEquals(40, LogUploadSetting.getLevel(1));
        assertEquals(10, LogUploadSetting.getLevel(3));
        assertEquals(40, LogUploadSetting.getLevel(7));
    }

    @Test
    public void levelRevertsOnlyAfterTwentyFourHours() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // One minute inside LEVEL_CHANGE_TIMEOUT does not revert, while 1 ms past it does.
        assertFalse(storedLevelTimeReverts(context, System.currentTimeMillis() - LogUploadSetting.LEVEL_CHANGE_TIMEOUT + 60000));
        assertTrue(storedLevelTimeReverts(context, System.currentTimeMillis() - LogUploadSetting.LEVEL_CHANGE_TIMEOUT - 1));
        LogUploadSetting.clearChangeLevelInfo(context);
        // Clearing the change info stops any revert.
        assertFalse(LogUploadSetting.isRevertLevel(context));
    }

    /** Stores a level set at the given time and reads it as a restarted process does. */
    private static boolean storedLevelTimeReverts(Context context, long setAt) throws Exception {
        // The stored time goes straight into the preference file. Setting sRevertTimestamp to -2
        // makes isRevertLevel read that time rather than use a cached value.
        context.getSharedPreferences("Cocos2dxPrefsFile", Context.MODE_PRIVATE).edit()
                .putLong("log_level_time_key", setAt).commit();
        Field revert = LogUploadSetting.class.getDeclaredField("sRevertTimestamp");
        revert.setAccessible(true);
        revert.setLong(null, -2);
        return LogUploadSetting.isRevertLevel(context);
    }
}
