/*
 * Robolectric tests that start the SDK against the stub VendorServer and check both what init sets
 * up at once and the work it starts in the background. Before each init the server's address is
 * written into the httpdnsinfo preferences, and the first test expects HttpDNS to answer with it.
 * Background results are awaited with waitFor, which polls a condition until a stored value or a
 * received request appears. start() empties the static config map first, so each call behaves like
 * a start after a restart and the tests can see what survives in SharedPreferences.
 */
package com.tencent.ktsdk.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;

import com.sun.net.httpserver.HttpServer;
import com.tencent.httpdns.HttpDNS;
import com.tencent.ktsdk.common.common.AccountDBHelper;
import com.tencent.ktsdk.common.common.CommonShellAPI;
import com.tencent.ktsdk.common.log.AppFilePaths;
import com.tencent.ktsdk.common.log.DailyLogUpload;
import com.tencent.ktsdk.common.log.IpUtils;
import com.tencent.ktsdk.common.log.TVCommonLog;
import com.tencent.ktsdk.main.sdk_interface.VipchargeInterface;
import com.tencent.ktsdk.report.AllLocalConfigMng;
import com.tencent.ktsdk.report.GuidDataMng;
import com.tencent.ktsdk.report.HostHideConfig;
import com.tencent.ktsdk.report.IRSIVTDataReport;
import com.tencent.ktsdk.report.MtaSdkUtils;
import com.tencent.ktsdk.vipcharge.CommonCookie;
import com.tencent.qqlive.mediaplayer.api.StandInSDKInitBridge;
import com.tencent.qqlive.mediaplayer.api.TVK_SDKMgr;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CyclicBarrier;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import stubserver.VendorServer;

@RunWith(RobolectricTestRunner.class)
public class TvTencentSdkTest {

    /**
     * Licence domain given to init; tests that restart with another domain check which config
     * values are kept.
     */
    private static final String DOMAIN = "license.ktsdk.test";
    private Context context;

    @Before
    public void setUp() throws Exception {
        VendorServer.start();
        context = RuntimeEnvironment.getApplication();
        // Seeded before init, so the SDK's HttpDNS has the server's address to hand out.
        context.getSharedPreferences("httpdnsinfo", Context.MODE_PRIVATE).edit()
                .putString("BGPIP_ipList", VendorServer.ADDRESS).commit();
        start(DOMAIN);
    }

    /** Starts the stubs' vendor server, points HttpDNS at it and starts the SDK against it. */
    public static Application startSdk() throws Exception {
        // Used by other test classes; unlike start() it leaves the in-memory config map as it is.
        VendorServer.start();
        Application app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences("httpdnsinfo", Context.MODE_PRIVATE).edit()
                .putString("BGPIP_ipList", VendorServer.ADDRESS).commit();
        // Arguments in order: app id (it reappears as appid and oauth_consumer_key in the common
        // cookie), guid, the PT, PR and CHID values of the QUA, licence tag and licence domain.
        TvTencentSdk.getmInstance().init(app, "101161688", "guid-1", "APP", "TVSDK", "10009",
                CommonShellAPI.LICENSE_TAG_ICN, DOMAIN);
        return app;
    }

    /** Starts the SDK as after a restart: nothing of the config is held in memory. */
    private void start(String domain) throws Exception {
        // Private static map read through reflection; emptying it means config values can only
        // come back from what init reloads.
        staticField(AllLocalConfigMng.class, "mCommonCfgInfoMap", Map.class).clear();
        TvTencentSdk.getmInstance().init(context, "101161688", "guid-1", "APP", "TVSDK", "10009",
                CommonShellAPI.LICENSE_TAG_ICN, domain);
    }

    private SharedPreferences cfgPrefs() {
        return context.getSharedPreferences("commoncfgmanager", Context.MODE_PRIVATE);
    }

    @Test
    public void startStoresItsValuesAndStartsLoggingHttpDnsAndTheConfig() throws Exception {
        TvTencentSdk sdk = TvTencentSdk.getmInstance();
        assertEquals("guid-1", sdk.getGuid());
        assertEquals(DOMAIN, sdk.getLicenseDomain());
        // The QUA is URL-encoded: %3D is = and %26 is &, so this reads PR=TVSDK&PT=APP&CHID=10009.
        assertTrue(sdk.getEncodeQua("").contains("PR%3DTVSDK%26PT%3DAPP%26CHID%3D10009"));
        assertTrue(TVCommonLog.isInit());
        TVCommonLog.i("T", "after start");
        // init points TVCommonLog at the daily log directory, so a line logged now lands in its
        // file.
        assertTrue(new String(Files.readAllBytes(new File(AppFilePaths.getDailyLogDir(context), vspi.Log.FILE_NAME).toPath()),
                StandardCharsets.UTF_8).contains("after start"));
        assertEquals(VendorServer.ADDRESS, HttpDNS.getAddrByName("graph.qq.com"));
        // The common config loads in the background; its arrival shows once login_check_period is
        // stored in commoncfgmanager.
        waitFor(() -> cfgPrefs().contains("login_check_period"));
    }

    @Test
    public void loadsTheCommonConfigAppliesItAndKeepsItForARestartWithTheServiceDown() throws Exception {
        // Polled because the config values are applied only after the background load.
        waitFor(() -> MtaSdkUtils.getIntForKey(null, "msg_report_span_cfg", -1) == 10);
        assertEquals(60, MtaSdkUtils.getIntForKey(null, "login_check_period", -1));
        // The stored p2p_max_memory depends on the device: 60 when total memory is below 1048576,
        // 100 otherwise.
        assertEquals(MtaSdkUtils.getTotalMemory() < 1048576 ? 60 : 100, MtaSdkUtils.getIntForKey(null, "p2p_max_memory", -1));
        // getCommonCfg returns the raw JSON string kept for a key.
        assertEquals("{\"extend_cookie\":\"kt_boss_channel=stub\"}", AllLocalConfigMng.getCommonCfg("extend_cookie"));

        // Restart with another domain and an empty in-memory map: login_check_period still reads
        // back from preferences, while player_sdk_config is not among the stored keys.
        start("down.ktsdk.test");
        assertEquals("{\"check_period\":60}", AllLocalConfigMng.getCommonCfg("login_check_period"));
        assertFalse(cfgPrefs().contains("player_sdk_config"));
    }

    @Test
    public void hostConfigOfEachLicenceTagMergesThePlayerSdkConfig() throws Exception {
        // the player SDK is given the host config again once the config service's override is loaded
        StandInSDKInitBridge bridge = (StandInSDKInitBridge) TVK_SDKMgr.getProxyFactory().getSdkMgrInstance();
        // The override is read from player_host_config.vinfo_cgi_host in the JSON the bridge
        // holds.
        waitFor(() -> new JSONObject(bridge.getHostConfig()).getJSONObject("player_host_config")
                .getString("vinfo_cgi_host").equals("http://127.0.0.1/getvinfo"));
        // The cibn tag gets the same override and also carries an httpproxy_config section.
        JSONObject cibn = new JSONObject(HostHideConfig.getHostConfig("cibn"));
        assertEquals("http://127.0.0.1/getvinfo", cibn.getJSONObject("player_host_config").getString("vinfo_cgi_host"));
        assertTrue(cibn.has("httpproxy_config"));
        // A null tag gives the same config as SARFT.
        assertEquals(HostHideConfig.getHostConfig("SARFT"), HostHideConfig.getHostConfig(null));
        // snm and cibntv get configs that differ from each other.
        assertFalse(HostHideConfig.getHostConfig("snm").equals(HostHideConfig.getHostConfig("cibntv")));
    }

    @Test
    public void concurrentFirstCallersOfAFreshInstallGetOneBoxGuid() throws Exception {
        // Init again with an empty guid, as on a fresh install.
        TvTencentSdk.getmInstance().init(context, "101161688", "", "APP", "TVSDK", "10009",
                CommonShellAPI.LICENSE_TAG_ICN, DOMAIN);
        // Eight threads for eight barrier parties: with fewer threads the barrier would never trip
        // and invokeAll would hang. The CyclicBarrier resets itself after each round, so one
        // barrier serves all 50 rounds.
        ExecutorService pool = Executors.newFixedThreadPool(8);
        CyclicBarrier barrier = new CyclicBarrier(8);
        for (int round = 0; round < 50; round++) {
            // Clearing box_guid makes every round a first call on a fresh install.
            MtaSdkUtils.setStringForKey(null, "box_guid", "");
            Set<String> guids = ConcurrentHashMap.newKeySet();
            // All eight tasks wait at the barrier, then call getBoxGuid together.
            pool.invokeAll(Collections.nCopies(8, () -> {
                barrier.await();
                return guids.add(GuidDataMng.getBoxGuid());
            }));
            // Exactly one value may come back in a round, and it must be the one that was stored.
            assertEquals(Collections.singleton(MtaSdkUtils.getStringForKey(null, "box_guid", "")), guids);
        }
        pool.shutdown();
    }

    @Test
    public void irsStartAndStopReportsAreSentAndAKeptReportIsRetried() throws Exception {
        // Baseline count, so only requests caused by this test are looked at.
        int sent = VendorServer.received("/hvt").size();
        IRSIVTDataReport.getInstance().reportIRSStartPlayer("vid1", "cid1", 100, 5);
        IRSIVTDataReport.getInstance().reportIRSStopPlayer("vid1", "cid1", 100, 50);
        waitFor(() -> VendorServer.received("/hvt").size() >= sent + 2);
        List<String> reports = VendorServer.received("/hvt");
        assertTrue(reports.get(sent).contains("type=start&v_id=vid1&p_channel_id=cid1&spend=100&progress=5"));
        // The stop report arrives as a heart_beat request, right after the start report.
        assertTrue(reports.get(sent + 1).contains("type=heart_beat"));

        // a report kept in SharedPreferences, as a failed send leaves it, is sent on the next start
        Field reporting = IRSIVTDataReport.class.getDeclaredField("isReporting");
        reporting.setAccessible(true);
        // isReporting is a private static flag; the test waits for it to clear before seeding the
        // cache.
        waitFor(() -> !reporting.getBoolean(null));
        String kept = "http://irs01.com/hvt?type=start&v_id=kept";
        // The kept report is stored as JSON with its URL under irs_data, in the isr_cache_data key
        // of mta_sdk_pref.
        context.getSharedPreferences("mta_sdk_pref", Context.MODE_PRIVATE).edit()
                .putString("isr_cache_data", new JSONObject().put("irs_data", kept).toString()).commit();
        Field instance = IRSIVTDataReport.class.getDeclaredField("instance");
        instance.setAccessible(true);
        // Clearing the static singleton makes the next getInstance build a new instance, which is
        // expected to send the kept URL.
        instance.set(null, null);
        // getInstance is called inside the condition to trigger that creation; the equals(null)
        // term only turns the call into part of the boolean test.
        waitFor(() -> !IRSIVTDataReport.getInstance().equals(null)
                && VendorServer.received("/hvt").toString().contains("v_id=kept"));
    }

    @Test
    public void boxIpComesFromTheConfigServiceAndIsKept() throws Exception {
        // After the call with true the test waits until box_ip holds the server's address; the
        // call with false then returns that stored value.
        IpUtils.getIP(context, true);
        waitFor(() -> VendorServer.ADDRESS.equals(MtaSdkUtils.getStringForKey(context, "box_ip", "")));
        assertEquals(VendorServer.ADDRESS, IpUtils.getIP(context, false));
    }

    @Test
    public void filePathsHangOffTheCacheRoot() {
        // With external storage removed, the root is the app's internal cache directory plus
        // KTCPUnisdk.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        String root = context.getCacheDir().getAbsolutePath() + "/KTCPUnisdk";
        assertEquals(root, AppFilePaths.getCacheRootDir(context, false));
        assertEquals(root + "/log/dailylog", AppFilePaths.getDailyLogDir(context));
        assertEquals(root + "/log/crashlog", AppFilePaths.getCrashLogDir(context));
        assertEquals(root + "/log/screencap", AppFilePaths.getScreenCapDir(context));
        assertEquals(root + "/logcat", AppFilePaths.getLogcatDir(context));
        // The update directory is the only path here that ends with a slash.
        assertEquals(root + "/cache/update/", AppFilePaths.getUpdateDir(context));
    }

    @Test
    public void commonCookieComesFromTheStoredAccountKtExtendAndExtendCookie() throws Exception {
        VipchargeInterface.AccountInfo account = new VipchargeInterface.AccountInfo();
        account.open_id = "oid";
        account.access_token = "tok";
        account.kt_login = "qq";
        account.vuserid = "v1";
        AccountDBHelper.getInstance(context).saveAccountInfo(account);
        CommonCookie.setKtExtend("ext");
        // The saved account's fields come first in a fixed order; vusession is empty because the
        // account sets none, and appid and oauth_consumer_key both carry the app id given to init.
        assertTrue(CommonCookie.getCommonCookie(), CommonCookie.getCommonCookie().startsWith(
                "kt_login=qq;vuserid=v1;vusession=;appid=101161688;oauth_consumer_key=101161688;openid=oid;access_token=tok;"));
        // The tail needs the background config, whose extend_cookie adds kt_boss_channel=stub
        // after kt_extend.
        waitFor(() -> CommonCookie.getCommonCookie().endsWith(";kt_extend=ext;kt_boss_channel=stub"));
    }

    @Test
    public void manualLogReportZipsLogcatAndTheDailyLogAndPostsIt() throws Exception {
        // The file named by LOGCAT_BUFFER supplies the lines that end up in the zip's logcat
        // entry.
        Files.write(new File(System.getenv("LOGCAT_BUFFER")).toPath(), Arrays.asList("logcat line"), StandardCharsets.UTF_8);
        TVCommonLog.i("T", "daily line");
        int sent = VendorServer.received("/i-tvbin/log/upload").size();
        new DailyLogUpload(null).reportLogByManual();

        // No waitFor here: the upload is expected to have been received by the time
        // reportLogByManual returns.
        String request = VendorServer.received("/i-tvbin/log/upload").get(sent);
        // The part after the first line is taken as the posted body; ISO-8859-1 maps each char
        // back to one byte, so the binary zip survives the String.
        byte[] zip = request.substring(request.indexOf('\n') + 1).getBytes(StandardCharsets.ISO_8859_1);
        List<String> names = new ArrayList<>();
        try (ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(zip))) {
            for (ZipEntry entry; (entry = in.getNextEntry()) != null; ) {
                names.add(entry.getName());
            }
        }
        // Entries in order: the logcat capture at the zip root, then the daily log file under
        // dailylog.
        assertEquals(Arrays.asList("logcat", "dailylog/" + vspi.Log.FILE_NAME), names);
    }

    @Test
    public void configRulesRetErrorsBadJsonAndMemoryTiers() throws Exception {
        // The first load has to store its values so the failing starts below have something to
        // keep.
        waitFor(() -> cfgPrefs().contains("login_check_period"));
        // A one-element array, so the handler lambda sees each new answer the test assigns.
        String[] answer = {"{\"result\":{\"ret\":-1,\"msg\":\"denied\"}}"};
        HttpServer failing = HttpServer.create(new InetSocketAddress("127.0.0.4", 80), 0);
        // Every path gets status 200 with the current answer as body.
        failing.createContext("/", exchange -> {
            byte[] body = answer[0].getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        failing.start();
        try {
            // A response with ret -1 leaves login_check_period as the first load stored it.
            start("fail.ktsdk.test");
            waitFor(() -> !AllLocalConfigMng.getCommonCfg("login_check_period").isEmpty());
            assertEquals("{\"check_period\":60}", AllLocalConfigMng.getCommonCfg("login_check_period"));

            // A body that is not JSON must not leave the value empty either.
            answer[0] = "not json";
            start("fail.ktsdk.test");
            waitFor(() -> !AllLocalConfigMng.getCommonCfg("login_check_period").isEmpty());

            Field memory = MtaSdkUtils.class.getDeclaredField("sTotalMemory");
            memory.setAccessible(true);
            // Forcing total memory to 600000 makes the device_768M entry apply, so 2 is stored.
            memory.setInt(null, 600000);
            answer[0] = "{\"result\":{\"ret\":0},\"data\":{\"p2p_max_memory\":{\"device_512M\":1,\"device_768M\":2,"
                    + "\"device_1G\":3,\"device_above_1G\":4}}}";
            start("fail.ktsdk.test");
            waitFor(() -> MtaSdkUtils.getIntForKey(null, "p2p_max_memory", -1) == 2);
            memory.setInt(null, -1);
            // The response with only p2p_max_memory did not remove login_check_period.
            assertEquals(60, MtaSdkUtils.getIntForKey(null, "login_check_period", -1));
        } finally {
            // Stopping with no delay releases the port even when an assert above failed.
            failing.stop(0);
        }
    }

    @SuppressWarnings("unchecked")
    private static <T> T staticField(Class<?> owner, String name, Class<T> type) throws Exception {
        Field field = owner.getDeclaredField(name);
        field.setAccessible(true);
        return (T) field.get(null);
    }

    public static void waitFor(Callable<Boolean> condition) throws Exception {
        // At most 750 polls 20 ms apart, about 15 seconds; the condition is then checked once
        // more, so a timeout fails the test. An exception from the condition ends the wait at
        // once.
        for (int i = 0; i < 750 && !condition.call(); i++) {
            Thread.sleep(20);
        }
        assertTrue(condition.call());
    }
}
