/*
 * Tests TVCommonLog's level filtering and its file sink: initLog creates the log directory and
 * starts writing to a file in it, and each log call returns 0 when the message passes the current
 * level and -1 when it is filtered. The release flag and level are static, so an @After hook
 * resets them between tests.
 */
package com.tencent.ktsdk.common.log;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.attribute.PosixFilePermission;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TVCommonLogTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @After
    public void restoreLevel() {
        // Without this reset, a level set by one test would keep filtering messages in the next.
        TVCommonLog.setRelease(true);
        TVCommonLog.setLevel(40);
    }

    @Test
    public void initLogHandsMessagesThatPassTheLevelToTheLogModule() throws Exception {
        File dir = new File(tmp.getRoot(), "daily/log");
        // With the third argument true, debug messages pass but verbose ones do not.
        TVCommonLog.initLog(dir.getPath(), "KtTest", true);
        assertTrue(dir.isDirectory());
        // Both missing parent folders are created, and the directory must not be writable by
        // others.
        assertFalse(Files.getPosixFilePermissions(dir.toPath()).contains(PosixFilePermission.OTHERS_WRITE));
        assertTrue(TVCommonLog.isInit());

        assertEquals(0, TVCommonLog.d("T", "debug line"));
        assertEquals(-1, TVCommonLog.v("T", "hidden verbose"));
        TVCommonLog.setRelease(true);
        assertEquals(-1, TVCommonLog.d("T", "hidden debug"));
        assertEquals(0, TVCommonLog.i("T", "info line"));
        TVCommonLog.setLevel(10);
        assertEquals(-1, TVCommonLog.w("T", "hidden warning"));
        assertEquals(0, TVCommonLog.e("T", "error line"));
        // A null Throwable is not written, even at error level.
        assertEquals(-1, TVCommonLog.e("T", (Throwable) null));

        String log = new String(Files.readAllBytes(new File(dir, vspi.Log.FILE_NAME).toPath()),
                StandardCharsets.UTF_8);
        // Each written line is level number, tag and message; debug is 50, info 40, error 10, so
        // setLevel(10) lets only error through.
        assertTrue(log, log.contains("50 T debug line\n40 T info line\n10 T error line\n"));
        assertFalse(log, log.contains("hidden"));
    }

    @Test
    public void aReleaseLogSwitchedToDebugKeepsItsFileSink() throws Exception {
        File dir = new File(tmp.getRoot(), "release/log");
        TVCommonLog.initLog(dir.getPath(), "KtTest", false);
        TVCommonLog.setRelease(false);
        assertEquals(0, TVCommonLog.i("T", "info after the switch"));

        String log = new String(Files.readAllBytes(new File(dir, vspi.Log.FILE_NAME).toPath()),
                StandardCharsets.UTF_8);
        // A log initialised in release mode still writes to the same file after switching to
        // debug.
        assertTrue(log, log.contains("40 T info after the switch\n"));
    }
}
