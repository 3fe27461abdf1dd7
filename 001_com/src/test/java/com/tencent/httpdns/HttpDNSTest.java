/*
 * Robolectric tests for HttpDNS, with the VendorServer stub answering as the DNS service on
 * 127.0.0.1. HttpDNS state is static, so setUp clears the IP cache, disables the server-list
 * update with an empty URL, and routes reports into events. It then re-inits with a server list
 * stored in the "httpdnsinfo" preferences. Tests assert the order of the HttpDnsEvent reports, the
 * IpCacheManager cache and the stored preferences. They often compare cached list objects by
 * identity to detect a renewal. Background work runs on named looper threads, which the tests find
 * by name and drive, or wait for by polling.
 */
package com.tencent.httpdns;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;
import com.tencent.httpdns.model.BGPIPListItem;
import com.tencent.httpdns.model.IpCachedItem;
import com.tencent.httpdns.utils.HttpDnsEvent;
import com.tencent.httpdns.utils.NetworkHandler;

import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;

import stubserver.VendorServer;

@RunWith(RobolectricTestRunner.class)
public class HttpDNSTest {

    /**
     * Synchronized, since reports may come from background threads.
     */
    private final List<HttpDnsEvent> events = Collections.synchronizedList(new ArrayList<HttpDnsEvent>());
    private Context context;

    @Before
    public void setUp() throws Exception {
        VendorServer.start();
        context = RuntimeEnvironment.getApplication();
        IpCacheManager.getCachedMap().clear();
        HttpDNS.setUpdateBGPIPUrl("");
        HttpDNS.setReporter((event, info) -> events.add(event));
        startWithServers("127.0.0.1");
    }

    private void startWithServers(String ipList) {
        // init reads BGPIP_ipList from these preferences, so the list is written first. Events are
        // cleared afterwards so that init's own reports don't count.
        prefs().edit().putString("BGPIP_ipList", ipList).commit();
        HttpDNS.init(context, "");
        events.clear();
    }

    private SharedPreferences prefs() {
        return context.getSharedPreferences("httpdnsinfo", Context.MODE_PRIVATE);
    }

    @Test
    public void resolvesWhitelistedHostThroughTheServiceAndRenewsItPastThreeQuartersOfTtl() throws Exception {
        assertEquals("127.0.0.1", HttpDNS.getAddrByName("graph.qq.com"));
        assertTrue(events.contains(HttpDnsEvent.HttpDNS_RESOLVE_SUCCESS));
        assertFalse(events.contains(HttpDnsEvent.LocalDNS_RESOLVE_COST_TIME));
        List<IpCachedItem> cached = IpCacheManager.getCachedMap().get("graph.qq.com");
        assertEquals(VendorServer.DNS_TTL, cached.get(0).mTTL);

        events.clear();
        assertEquals("127.0.0.1", HttpDNS.getAddrByName("graph.qq.com"));
        // A second lookup is answered from the cache and reports only its cost time.
        assertEquals(Collections.singletonList(HttpDnsEvent.HttpDNS_RESOLVE_COST_TIME), events);

        // Moves the last update back by DNS_TTL*760 ms, which is 76% of the TTL in milliseconds.
        // For a TTL of 600 s that is 456000 ms out of 600000. The cached IP is still returned, and
        // a background renewal replaces the list object.
        cached.get(0).mLastUpdateTime -= VendorServer.DNS_TTL * 760;
        assertEquals("127.0.0.1", HttpDNS.getAddrByName("graph.qq.com"));
        waitFor(() -> IpCacheManager.getCachedMap().get("graph.qq.com") != cached);
    }

    @Test
    public void fallsBackToLocalDnsOffTheWhitelistOrWithoutAnAnswer() {
        assertEquals("127.0.0.1", HttpDNS.getAddrByName("localhost"));
        // localhost is off the whitelist, so it goes straight to local DNS.
        assertEquals(Arrays.asList(HttpDnsEvent.HttpDNS_HOST_NOT_SUPPORT, HttpDnsEvent.HttpDNS_RESOLVE_COST_TIME,
                HttpDnsEvent.LocalDNS_RESOLVE_COST_TIME), events);

        events.clear();
        assertNull(HttpDNS.getAddrByName("nowhere.qq.com"));
        // The whitelisted host gets no IP from the service and local DNS fails as well, so the
        // result is null.
        assertEquals(Arrays.asList(HttpDnsEvent.HttpDNS_RESOLVE_NO_IP, HttpDnsEvent.HttpDNS_RESOLVE_COST_TIME,
                HttpDnsEvent.HttpDNS_GAIEXCEPTION_NOT_FOUND, HttpDnsEvent.LocalDNS_RESOLVE_COST_TIME), events);

        events.clear();
        assertNull(HttpDNS.getAddrByName(""));
        HttpDNS.sService = null;
        assertNull(HttpDNS.getAddrByName("graph.qq.com"));
        // An empty host and a missing service are each rejected before any lookup.
        assertEquals(Arrays.asList(HttpDnsEvent.HttpDNS_HOST_NULL, HttpDnsEvent.HttpDNS_NOT_INIT), events);
    }

    @Test
    public void refreshesTheServerListAndSwitchesFromAFailingServer() throws Exception {
        // Answers every request with 503.
        HttpServer failing = HttpServer.create(new InetSocketAddress("127.0.0.2", 80), 0);
        failing.createContext("/", exchange -> {
            exchange.sendResponseHeaders(503, -1);
            exchange.close();
        });
        failing.start();
        try {
            startWithServers("127.0.0.2;127.0.0.1");
            for (int i = 0; i < 4; i++) {
                // Each of the four lookups fails on the first server and falls back to local DNS.
                // The fifth lookup succeeds, so the service has moved on to 127.0.0.1.
                assertEquals("127.0.0.1", HttpDNS.getAddrByName("graph.qq.com")); // from local DNS
            }
            assertEquals(4, Collections.frequency(events, HttpDnsEvent.HttpDNS_RESOLVE_ERROR));
            events.clear();
            assertEquals("127.0.0.1", HttpDNS.getAddrByName("graph.qq.com"));
            assertTrue(events.contains(HttpDnsEvent.HttpDNS_RESOLVE_SUCCESS));
        } finally {
            failing.stop(0);
        }

        HttpDNS.setUpdateBGPIPUrl(VendorServer.SERVER_LIST_URL);
        // With the update URL set, any lookup, even an unsupported host, starts an asynchronous
        // refresh of the server list.
        HttpDNS.getAddrByName("localhost");
        waitFor(() -> events.contains(HttpDnsEvent.HttpDNS_UPDATE_BGPIP_SUCCESS)
                && prefs().getLong("BGPIP_lastUpdateTime", 0) > 0);
        assertEquals(VendorServer.ADDRESS, prefs().getString("BGPIP_ipList", null));
        // The refreshed list and its flag are persisted.
        assertEquals(1, prefs().getInt("BGPIP_flag", 0));
        // the new one-server list is asked from its first server
        IpCacheManager.getCachedMap().clear();
        events.clear();
        assertEquals("127.0.0.1", HttpDNS.getAddrByName("graph.qq.com"));
        assertTrue(events.contains(HttpDnsEvent.HttpDNS_RESOLVE_SUCCESS));
    }

    @Test
    public void networkChangeClearsTheCacheAndRenewsCachedHosts() throws Exception {
        // Installs the default handler with a delay of 0.
        NetworkHandler.setNetworkHandler(NetworkHandler.DEFAULT_NETWORK_HANDLER, 0);
        HttpDNS.getAddrByName("graph.qq.com");
        List<IpCachedItem> cached = IpCacheManager.getCachedMap().get("graph.qq.com");

        changeNetwork(ConnectivityManager.TYPE_MOBILE);
        // A change to mobile keeps the same cached list object. The following change to wifi
        // replaces it with a renewed list.
        assertTrue(IpCacheManager.getCachedMap().get("graph.qq.com") == cached);
        changeNetwork(ConnectivityManager.TYPE_WIFI);
        waitFor(() -> {
            List<IpCachedItem> renewed = IpCacheManager.getCachedMap().get("graph.qq.com");
            return renewed != null && renewed != cached;
        });
        List<IpCachedItem> renewed = IpCacheManager.getCachedMap().get("graph.qq.com");
        changeNetwork(-1); // no active network: nothing is cleared while offline
        assertTrue(IpCacheManager.getCachedMap().get("graph.qq.com") == renewed);

        List<String> changes = new ArrayList<>();
        // A custom handler is installed to check it is called. The default is restored in finally
        // so that later tests are unaffected.
        NetworkHandler.setNetworkHandler(() -> changes.add("changed"), 0);
        try {
            changeNetwork(ConnectivityManager.TYPE_MOBILE);
        } finally {
            NetworkHandler.setNetworkHandler(NetworkHandler.DEFAULT_NETWORK_HANDLER, 0);
        }
        assertFalse(changes.isEmpty());
    }

    @Test
    public void eachSubmittedElapseIsAppliedToItsOwnIp() throws Exception {
        IpCachedItem first = new IpCachedItem();
        first.mIp = "127.0.0.5";
        IpCachedItem second = new IpCachedItem();
        second.mIp = "127.0.0.6";
        IpCacheManager.add("a.qq.com", new ArrayList<>(Collections.singletonList(first)));
        IpCacheManager.add("b.qq.com", new ArrayList<>(Collections.singletonList(second)));
        Looper update = looper("update_elapse_thread");
        // Pausing the update looper queues both updates before either runs, so each must still be
        // applied to its own IP's item.
        shadowOf(update).pause();
        try {
            HttpDNS.updateIpElapse("127.0.0.5", 40000);
            HttpDNS.updateIpElapse("127.0.0.6", 80000);
            shadowOf(update).idle();
        } finally {
            shadowOf(update).unPause();
        }
        // The submitted 40000 and 80000 end up as 40 and 80 on their own items.
        assertEquals(40, first.mAvgElapse);
        assertEquals(80, second.mAvgElapse);
    }

    /**
     * Sets the active network, or none when type is negative, and broadcasts the change. It then
     * drains the main looper (the receiver) and the httpdns_networkchanged looper.
     */
    private void changeNetwork(int type) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(type < 0 ? null : ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
        context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(looper("httpdns_networkchanged")).idle();
    }

    private static Looper looper(String threadName) {
        for (Looper looper : ShadowLooper.getAllLoopers()) {
            if (threadName.equals(looper.getThread().getName())) {
                return looper;
            }
        }
        // The named thread's looper must already exist.
        throw new AssertionError("no looper " + threadName);
    }

    @Test
    public void twoFailuresWithinAnHourBlockAHost() throws Exception {
        HttpDNS.getAddrByName("nowhere.qq.com");
        HttpDNS.getAddrByName("nowhere.qq.com");
        events.clear();
        HttpDNS.getAddrByName("nowhere.qq.com");
        // After two failures the third lookup is skipped, so no cost-time report appears.
        assertFalse(events.contains(HttpDnsEvent.HttpDNS_RESOLVE_COST_TIME));

        Object status = HttpDNS.sService.getRequestFailStatusMap().get("nowhere.qq.com");
        Method setFirstFailTime = status.getClass().getMethod("setFirstFailTime", long.class);
        setFirstFailTime.setAccessible(true);
        // Moving the first failure back by one hour plus 1 ms lifts the block.
        setFirstFailTime.invoke(status, System.currentTimeMillis() - 60 * 60 * 1000 - 1);
        HttpDNS.getAddrByName("nowhere.qq.com");
        assertTrue(events.contains(HttpDnsEvent.HttpDNS_RESOLVE_COST_TIME));
    }

    @Test
    public void choosesAnIpFromTheFastestSpeedSection() throws Exception {
        IpCacheManager.add("speed.qq.com", new ArrayList<>(Arrays.asList(item("127.0.0.8"), item("127.0.0.9"))));
        HttpDNS.updateIpElapse("127.0.0.8", 60000L * 1000);
        for (Looper looper : ShadowLooper.getAllLoopers()) {
            if ("update_elapse_thread".equals(looper.getThread().getName())) {
                shadowOf(looper).idle();
            }
        }
        for (int i = 0; i < 10; i++) {
            assertEquals("127.0.0.9", IpCacheManager.getIp("speed.qq.com"));
        }
        IpCacheManager.add("slow.qq.com", Arrays.asList(item("127.0.0.8", 400000), item("127.0.0.9", 300000)));
        // When both IPs are slow, the lower elapse still wins.
        assertEquals("127.0.0.9", IpCacheManager.getIp("slow.qq.com"));
    }

    /**
     * Builds a fresh item with a TTL of 600. The elapse is optional and defaults to 0.
     */
    private static IpCachedItem item(String ip, long... avgElapse) {
        IpCachedItem item = new IpCachedItem();
        item.mIp = ip;
        item.mTTL = 600;
        item.mLastUpdateTime = System.currentTimeMillis();
        item.mAvgElapse = avgElapse.length > 0 ? avgElapse[0] : 0;
        return item;
    }

    @Test
    @SuppressWarnings("unchecked")
    public void parsesDnsAnswersAndServerLists() throws Exception {
        Method parseResult = HttpDNSService.class.getDeclaredMethod("parseResult", String.class, String.class);
        Method parseList = HttpDNSService.class.getDeclaredMethod("parseUpdateBGPIPListResult", String.class);
        parseResult.setAccessible(true);
        parseList.setAccessible(true);
        HttpDNSService service = HttpDNS.sService;

        // The format is IPs separated by ";", then "," and a TTL. The invalid "bogus" entry is
        // dropped and the TTL applies to each item.
        List<IpCachedItem> items = (List<IpCachedItem>) parseResult.invoke(service, "127.0.0.9;bogus;127.0.0.8, 30", "a.qq.com");
        assertEquals(2, items.size());
        assertEquals("127.0.0.8", items.get(1).mIp);
        assertEquals(30, items.get(1).mTTL);
        // An answer without a comma part parses to null.
        assertNull(parseResult.invoke(service, "no-ttl", "a.qq.com"));

        BGPIPListItem list = (BGPIPListItem) parseList.invoke(service, "127.0.0.3;x;127.0.0.4,0");
        // The list format is IPs separated by ";" then "," and a flag. Here "x" is dropped and the
        // flag is 0.
        assertEquals(0, list.mFlag);
        assertEquals(Arrays.asList("127.0.0.3", "127.0.0.4"), list.mIPlist);
        assertNull(parseList.invoke(service, "127.0.0.3"));
        // A list without a flag, or a JSON error result, parses to null.
        assertNull(parseList.invoke(service, "{\"result\":{\"ret\":1,\"msg\":\"busy\"}}"));
    }

    /**
     * Polls every 20 ms up to 500 times, about 10 s, then asserts once more so that a timeout
     * fails the test.
     */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
        }
        assertTrue(condition.getAsBoolean());
    }
}
