/*
 * Tests the logcat capture path: LogcatProxy.getPreLogQueue fills a size-bounded LogQueue with the
 * newest lines of the file named by LOGCAT_BUFFER, and saveLogToFile writes the queue out oldest
 * first and empties it. The second test checks LogQueue's eviction on its own.
 */
package com.tencent.ktsdk.common.log;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LogcatProxyTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void keepsTheNewestLogcatLinesAndSavesThemOldestFirst() throws Exception {
        File buffer = new File(System.getenv("LOGCAT_BUFFER"));
        Files.write(buffer.toPath(), Arrays.asList("line-1", "line-2", "line-3"), StandardCharsets.UTF_8);

        // Capacity 12 with three six-character lines: all three would total 18, so line-1 is
        // evicted and line-2 plus line-3 fill exactly 12.
        LogQueue queue = LogcatProxy.getPreLogQueue(new LogQueue(12));
        assertEquals(2, queue.getCount());

        File out = new File(tmp.getRoot(), "logcat/out.log");
        // The logcat subfolder does not exist under the temporary root yet, so saving has to
        // create it.
        LogcatProxy.saveLogToFile(queue, out.getPath());
        assertEquals(Arrays.asList("line-2", "line-3"), Files.readAllLines(out.toPath()));
        assertTrue(queue.isEmpty());
    }

    @Test
    public void queueEvictsOldestLinesAndRejectsOneLongerThanItself() {
        LogQueue queue = new LogQueue(10);
        queue.enqueue("aaaa");
        queue.enqueue("bbbbb");
        // Size counts characters: 4 + 5 + 3 = 12 exceeds 10, so "aaaa" is evicted and 8 remain.
        queue.enqueue("ccc");
        assertEquals(8, queue.getSize());
        assertEquals("bbbbb", queue.dequeue());

        // An eleven-character line cannot fit a queue of 10, so enqueue returns null and "ccc"
        // stays as the only entry.
        assertNull(queue.enqueue("01234567890"));
        assertEquals(1, queue.getCount());
    }
}
