/*
 * Robolectric tests for ProxyMediaPlayer wrapping a SystemMediaPlayer, run against the
 * VendorServer stub. Each test sets video-info JSON and a data source, then checks which URL
 * reaches the shadowed Android MediaPlayer inside the wrapped player. That URL is either the
 * ad-filtered URL ending in "&cost=low", a local caching-server URL, or a cloud-play stream. The
 * tests also check the recorded state events and errors. Source resolution runs on background
 * threads, so the tests poll with waitFor. Playback ticks and status changes run on the main
 * looper, which the tests advance with Robolectric's shadow looper.
 */
package com.alvilin.plugincenter.media.player;

import static com.tencent.ktsdk.main.TvTencentSdkTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.os.Looper;

import com.alvilin.mediacenter.player.SystemMediaPlayer;
import com.alvilin.mediacenter.server.MediaCachingServer;
import com.alvilin.plugincenter.filter.AbstractUrlFilter;
import com.alvilin.plugincenter.media.player.videoimpl.utils.QQPlayStatistic;
import com.sun.net.httpserver.HttpServer;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import stubserver.VendorServer;

@RunWith(RobolectricTestRunner.class)
public class ProxyMediaPlayerTest {

    /**
     * vid9 is the same value the cloud tests give as qq_vid.
     */
    private static final String CLIP = "http://media.ktsdk.test/media/clip.mp4?vid=vid9";
    /**
     * 64 KB, filled in setUp with (byte) i, so each byte holds its index modulo 256. For example,
     * index 1000 holds 1000 - 3*256 = 232, stored as -24. A cached copy can then be compared at
     * any position.
     */
    private static final byte[] CLIP_BYTES = new byte[64 * 1024];

    /**
     * Synchronized lists, because callbacks may arrive on background threads while the test thread
     * polls.
     */
    private final List<Map<String, Object>> events = Collections.synchronizedList(new ArrayList<Map<String, Object>>());
    private final List<String> errors = Collections.synchronizedList(new ArrayList<String>());
    private SystemMediaPlayer real;
    private ProxyMediaPlayer proxy;

    @Before
    public void setUp() throws Exception {
        VendorServer.start();
        for (int i = 0; i < CLIP_BYTES.length; i++) {
            CLIP_BYTES[i] = (byte) i;
        }
        VendorServer.publishClip("clip.mp4", CLIP_BYTES);
        // Every data source reports a duration of 60000 ms and a preparation delay of 0.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        real = new SystemMediaPlayer();
        proxy = new ProxyMediaPlayer(real);
        proxy.setOnStateChangeCallback(events::add);
        proxy.setOnErrorListener((mp, what, extra) -> errors.add(what + "/" + extra));
    }

    /**
     * Reads the private mPlayer of SystemMediaPlayer and the private dataSource of its shadow's
     * DataSource. Returns the URL the inner player was last given, or null if none was set.
     */
    private String playing() throws Exception {
        Field player = SystemMediaPlayer.class.getDeclaredField("mPlayer");
        player.setAccessible(true);
        DataSource source = shadowOf((MediaPlayer) player.get(real)).getDataSource();
        Field url = DataSource.class.getDeclaredField("dataSource");
        url.setAccessible(true);
        return source == null ? null : (String) url.get(source);
    }

    private void video(String json) throws Exception {
        proxy.setVideoInfo(new JSONObject(json));
    }

    @Test
    public void playsAUrlTheAdFilterPassesAndReportsItsLoadStates() throws Exception {
        video("{\"media_type\":\"video\"}");
        proxy.setDataSource(CLIP);
        // The URL reaches the player asynchronously after the filter passes it with "&cost=low"
        // appended, so the test polls.
        waitFor(() -> (CLIP + "&cost=low").equals(playing()));
        assertEquals("url_source_parsed", events.get(0).get("event_type"));
        assertEquals(CLIP + "&cost=low", events.get(0).get("source_path"));
        assertEquals("url_local_parsed", events.get(1).get("event_type"));
        // With caching off, both stage events carry the same time_stamp. The caching test only
        // requires the second to be no earlier than the first.
        assertEquals(events.get(0).get("time_stamp"), events.get(1).get("time_stamp"));

        proxy.setDataSource("http://media.ktsdk.test/media/missing.mp4?vid=1");
        // A missing file ends in exactly one error, reported as
        // MEDIA_ERROR_UNKNOWN/MEDIA_ERROR_IO.
        waitFor(() -> errors.size() == 1);
        assertEquals(MediaPlayer.MEDIA_ERROR_UNKNOWN + "/" + MediaPlayer.MEDIA_ERROR_IO, errors.get(0));
    }

    @Test
    public void reportsThePositionEachSecondWhilePlaying() throws Exception {
        List<Integer> positions = new ArrayList<>();
        proxy.setOnProgressUpdateListener((mp, position) -> positions.add(position));
        video("{}");
        proxy.setDataSource(CLIP);
        waitFor(() -> (CLIP + "&cost=low").equals(playing()));
        proxy.prepareAsync();
        // Runs the prepare completion that was posted to the main looper.
        shadowOf(Looper.getMainLooper()).idle();
        proxy.start();
        // 2500 ms of looper time gives ticks at 1000 and 2000 only. A third tick would need 3000.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
        assertEquals(Arrays.asList(1000, 2000), positions);
        proxy.pause();
        // After pause, three more seconds add no ticks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(2, positions.size());
    }

    @Test
    public void cachesTheSourceAndReportsThePlayStatusToTheCachingServer() throws Exception {
        proxy.setSupportCache(true);
        video("{}");
        proxy.setDataSource(CLIP);
        waitFor(() -> playing() != null && playing().startsWith("http://127.0.0.1:"));
        String local = playing();
        try (InputStream in = new URL(local).openStream()) {
            byte[] cached = new byte[CLIP_BYTES.length];
            int read = 0;
            // read may return fewer bytes than asked, so the loop continues until the buffer is
            // full or the stream ends.
            for (int len; read < cached.length && (len = in.read(cached, read, cached.length - read)) != -1; ) {
                read += len;
            }
            assertEquals(CLIP_BYTES.length, read);
            assertEquals(CLIP_BYTES[1000], cached[1000]);
        }
        // Caching reports the same two events, and the local-stage event may come later than the
        // source-stage one.
        assertTrue(events.size() == 2 && (Long) events.get(1).get("time_stamp") >= (Long) events.get(0).get("time_stamp"));

        proxy.prepareAsync();
        shadowOf(Looper.getMainLooper()).idle();
        MediaCachingServer server = MediaCachingServer.getInstance();
        proxy.start();
        // Play status as the test expects it: start gives 0, seekTo gives 2, and pause gives 1.
        assertEquals(0, server.getPlayStatus());
        proxy.seekTo(30500);
        assertEquals(2, server.getPlayStatus());
        // 30500 ms is reported as position 30, the whole seconds with the remainder dropped.
        assertEquals(30, server.getPlayPosition());
        proxy.pause();
        assertEquals(1, server.getPlayStatus());

        // An empty local URL from the caching server sends the player back to the filtered remote
        // URL.
        proxy.onCachingPrepared("");
        assertEquals(CLIP + "&cost=low", playing());
        proxy.release();
        // release stops the caching server, so opening the old local URL must throw IOException.
        try {
            new URL(local).openStream().close();
            throw new AssertionError("the caching server still serves " + local);
        } catch (java.io.IOException expected) {
            // stopped
        }
    }

    @Test
    public void playsThroughCloudPlayWhenTheVidAndDefinitionMatch() throws Exception {
        // alvilin_definition 3 selects the yunbo_sources entry whose definition is 3, not the
        // first entry.
        video("{\"qq_vid\":\"vid9\",\"alvilin_definition\":3,\"yunbo_sources\":[{\"definition\":2,\"source\":\"http://127.0.0.1/none\"},"
                + "{\"definition\":3,\"source\":\"http://127.0.0.1/cloud\"}]}");
        proxy.setDataSource(CLIP);
        waitFor(() -> playing() != null && playing().startsWith("http://127.0.0.1/cloud/stream/"));
        assertTrue(proxy.isUsingCloudPlay());
        assertEquals("http://127.0.0.1/cloud", proxy.getCloudUrl());
        // VendorServer keeps requests across tests, so stop requests are counted relative to the
        // count before release.
        int stops = VendorServer.received("/cloud/stop").size();
        proxy.release();
        assertEquals(stops + 1, VendorServer.received("/cloud/stop").size());
    }

    @Test
    public void theCachingServerFetchesTheCloudPlayUrl() throws Exception {
        proxy.setSupportCache(true);
        video("{\"qq_vid\":\"vid9\",\"yunbo_sources\":[{\"definition\":3,\"source\":\"http://media.ktsdk.test/cloud\"}]}");
        // Stream requests are counted before and after, so that exactly one fetch is checked.
        int streams = VendorServer.received("/cloud/stream/").size();
        proxy.setDataSource(CLIP);
        waitFor(() -> playing() != null && playing().startsWith("http://127.0.0.1:"));
        assertEquals(streams + 1, VendorServer.received("/cloud/stream/").size());
        proxy.release();
    }

    @Test
    public void aCloudAnswerArrivingAfterReleaseIsDropped() throws Exception {
        CountDownLatch asked = new CountDownLatch(1);
        CountDownLatch released = new CountDownLatch(1);
        // Answers the cloud paths. A request ending in /play blocks until the test has released
        // the proxy, so the answer arrives only after release.
        HttpServer cloud = HttpServer.create(new InetSocketAddress("127.0.0.4", 80), 0);
        cloud.createContext("/cloud/", exchange -> {
            if (exchange.getRequestURI().getPath().endsWith("/play")) {
                asked.countDown();
                try {
                    released.await(10, TimeUnit.SECONDS);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }
            byte[] body = "{\"ret\":0,\"cloud_play_url\":\"http://127.0.0.1/cloud/stream/0\"}".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        // A thread pool keeps the blocked /play handler from holding up other requests.
        cloud.setExecutor(Executors.newCachedThreadPool());
        cloud.start();
        try {
            video("{\"qq_vid\":\"vid9\",\"yunbo_sources\":[{\"definition\":3,\"source\":\"http://fail.ktsdk.test/cloud\"}]}");
            proxy.setDataSource(CLIP);
            assertTrue(asked.await(10, TimeUnit.SECONDS));
            // Finds the thread running the cloud query so the test can wait for it to finish after
            // the answer is delivered.
            Thread query = null;
            for (Thread thread : Thread.getAllStackTraces().keySet()) {
                if ("cloud_get_thread".equals(thread.getName())) {
                    query = thread;
                }
            }
            proxy.release();
            released.countDown();
            query.join(10000);
            // The late answer must not reach the player, which still has no data source.
            assertNull(playing());
        } finally {
            cloud.stop(0);
        }
    }

    @Test
    public void cloudSourceByDefinitionAndStaleFilterResultsAreIgnored() throws Exception {
        video("{\"qq_vid\":\"vid9\",\"alvilin_definition\":1,\"yunbo_sources\":[{\"definition\":3,\"source\":\"http://127.0.0.1/cloud\"}]}");
        proxy.setDataSource(CLIP); // no source of definition 1: the ad filter decides
        waitFor(() -> (CLIP + "&cost=low").equals(playing()));
        assertFalse(proxy.isUsingCloudPlay());

        // Calls the filter's private onCheckResult directly. The first call reports a failed check
        // for a URL that is not the current one, and no error may result.
        Field filterField = ProxyMediaPlayer.class.getDeclaredField("mAdFilter");
        filterField.setAccessible(true);
        AbstractUrlFilter filter = (AbstractUrlFilter) filterField.get(proxy);
        Method result = AbstractUrlFilter.class.getDeclaredMethod("onCheckResult", String.class, boolean.class);
        result.setAccessible(true);
        result.invoke(filter, "http://127.0.0.1/media/old.mp4&cost=low", false);
        assertTrue(errors.isEmpty());
        proxy.release();
        // Once the proxy is released, even a failed result for the current URL must produce no
        // error.
        result.invoke(filter, CLIP + "&cost=low", false);
        assertTrue(errors.isEmpty());
    }

    @Test
    public void playStatisticsPassStateAndAdEventsWithTheCurrentUrl() {
        // The statistic object is tested on its own and reports into the same events list.
        QQPlayStatistic statistic = new QQPlayStatistic();
        statistic.setOnStateChangeCallback(events::add);
        statistic.onAdPrepare(QQPlayStatistic.ADVERTISE_TYPE_PREPOSE);
        // Before onGetVideoUrl is called, events carry a null url.
        assertNull(events.get(0).get("url"));
        statistic.onStateChanged(QQPlayStatistic.EVENT_LAUNCH, 5L);
        assertEquals("video_play", events.get(1).get("session_type"));
        assertEquals(5L, events.get(1).get("time_stamp"));

        statistic.onGetVideoUrl("http://v/1");
        HashMap<String, Object> caller = new HashMap<>();
        statistic.onAdStart(QQPlayStatistic.ADVERTISE_TYPE_MIDDLE, caller);
        statistic.onAdTimeChanged(7L);
        statistic.onAdError(null);
        statistic.onAdStop(null);
        statistic.onAdComplete();
        // The map passed to onAdStart also receives the status key.
        assertEquals("advertise_start", caller.get("advertise_status_key"));
        String[] keys = {"advertise_start", "advertise_update", "advertise_error", "advertise_stop", "advertise_finish"};
        // After the two earlier events, the five ad events arrive in call order, each tagged with
        // the URL from onGetVideoUrl.
        for (int i = 0; i < keys.length; i++) {
            Map<String, Object> event = events.get(i + 2);
            assertEquals(keys[i], event.get("advertise_status_key"));
            assertEquals("advertise_status", event.get("event_type"));
            assertEquals("http://v/1", event.get("url"));
        }
        // The middle ad type is reported as advertise_type 3.
        assertEquals(3, events.get(2).get("advertise_type"));
        assertEquals(7L, events.get(3).get("advertise_time"));
    }

}
