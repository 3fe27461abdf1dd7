/*
 * Tests the KTTV wrapper layer over the TVK player API, with the SDK started through
 * TvTencentSdkTest.startSdk and players, views and the DLNA manager taken from the KTTV factory.
 * Listener calls are caught by dynamic proxies from recorder() and added as text to the shared
 * events list, where "=kttv" marks that the wrapper passed its own player rather than the TVK one.
 * The wrapped StandInMediaPlayer is reached through mMediaplayer to drive playback and fire
 * events. The last test round-trips the data classes through DataClassConvertUtil, with filled()
 * giving each property a distinct value and assertSameFields() comparing them.
 */
package com.tencent.ktsdk.mediaplayer;

import static com.tencent.ktsdk.main.TvTencentSdkTest.startSdk;
import static com.tencent.ktsdk.main.TvTencentSdkTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.widget.FrameLayout;

import com.tencent.ads.service.AppAdConfig;
import com.tencent.ktsdk.common.common.AccountDBHelper;
import com.tencent.ktsdk.common.common.CommonShellAPI;
import com.tencent.ktsdk.common.log.AppFilePaths;
import com.tencent.ktsdk.main.sdk_interface.VipchargeInterface;
import com.tencent.ktsdk.main.sdk_interface.player.KTTV_DlnaDevice;
import com.tencent.ktsdk.main.sdk_interface.player.KTTV_IDlnaMgr;
import com.tencent.ktsdk.main.sdk_interface.player.KTTV_IMediaPlayer;
import com.tencent.ktsdk.main.sdk_interface.player.KTTV_IProxyFactory;
import com.tencent.ktsdk.main.sdk_interface.player.KTTV_IVideoViewBase;
import com.tencent.ktsdk.main.sdk_interface.player.KTTV_NetVideoInfo;
import com.tencent.ktsdk.main.sdk_interface.player.KTTV_PlayerVideoInfo;
import com.tencent.ktsdk.main.sdk_interface.player.KTTV_SDKMgr;
import com.tencent.ktsdk.main.sdk_interface.player.KTTV_UserInfo;
import com.tencent.ktsdk.report.HostHideConfig;
import com.tencent.ktsdk.vipcharge.LoginExpireCheck;
import com.tencent.qqlive.mediaplayer.api.StandInDlnaMgr;
import com.tencent.qqlive.mediaplayer.api.StandInMediaPlayer;
import com.tencent.qqlive.mediaplayer.api.StandInSDKInitBridge;
import com.tencent.qqlive.mediaplayer.api.TVK_DlnaDevice;
import com.tencent.qqlive.mediaplayer.api.TVK_IMediaPlayer;
import com.tencent.qqlive.mediaplayer.api.TVK_NetVideoInfo;
import com.tencent.qqlive.mediaplayer.api.TVK_PlayerVideoInfo;
import com.tencent.qqlive.mediaplayer.api.TVK_SDKMgr;
import com.tencent.qqlive.mediaplayer.api.TVK_UserInfo;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubserver.VendorServer;

@RunWith(RobolectricTestRunner.class)
public class KTTVPlayerTest {

    /**
     * Shared by every recorder in a test and wrapped so all appends go through one lock; tests
     * that check a second case clear it first.
     */
    private final List<String> events = Collections.synchronizedList(new ArrayList<String>());
    private Context app;
    private KTTV_IProxyFactory factory;

    @Before
    public void setUp() throws Exception {
        app = startSdk();
        // A fresh KTTV_SDKMgrInstance per test supplies the factory that player() and the other
        // tests use.
        factory = new KTTV_SDKMgrInstance().getProxyFactory();
    }

    /** Records every call on any listener interface as "method" and, for players, "=kttv" when it is the KTTV one. */
    @SuppressWarnings("unchecked")
    private <T> T recorder(Class<T> type, final Object player) {
        // Object methods are answered without recording: equals and hashCode by identity and
        // toString with the interface's simple name, so the wrapper can store, compare and remove
        // proxies.
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, (proxy, method, args) -> {
            if (method.getDeclaringClass() == Object.class) {
                return method.getName().equals("equals") ? proxy == args[0]
                        : method.getName().equals("hashCode") ? System.identityHashCode(proxy) : type.getSimpleName();
            }
            StringBuilder event = new StringBuilder(method.getName());
            for (Object arg : args == null ? new Object[0] : args) {
                // Each argument adds " =kttv" when it is the given player, " null" when null, or
                // its class's simple name, so an open gives "onNetVideoInfo =kttv
                // KTTV_NetVideoInfo".
                event.append(player != null && arg == player ? " =kttv" : " " + (arg == null ? null : arg.getClass().getSimpleName()));
            }
            events.add(event.toString());
            Class<?> ret = method.getReturnType();
            // Boolean returns get true and KTTV_UserInfo returns a fresh instance; every other
            // return is null.
            return ret == boolean.class ? Boolean.TRUE : ret == KTTV_UserInfo.class ? new KTTV_UserInfo() : null;
        });
    }

    private KTTV_IMediaPlayer player() {
        // Each player gets a video view of its own from the same factory.
        return factory.createMediaPlayer(app, factory.createVideoView(app));
    }

    private static StandInMediaPlayer device(KTTV_IMediaPlayer player) {
        // Tests use the wrapped player read from mMediaplayer to check its state and fire events
        // directly.
        return (StandInMediaPlayer) ((KTTV_IMediaPlayerInstance) player).mMediaplayer;
    }

    private static KTTV_PlayerVideoInfo video(String vid, boolean needCharge, int preview) {
        KTTV_PlayerVideoInfo video = new KTTV_PlayerVideoInfo();
        video.setVid(vid);
        video.setCid("cid-" + vid);
        video.setPlayMode("normal");
        video.setNeedCharge(needCharge);
        // With a duration of 100, the DLNA test expects getDuration to report 100000.
        video.setConfigMap("duration", "100");
        // pre_play_time is the free preview: 30 lets 30000 ms play before the charge prompt, and 0
        // prompts at once when a charge is needed.
        video.setConfigMap("pre_play_time", String.valueOf(preview));
        // Expected back inside the report extra info as JSON, which playsAVideo checks.
        video.setOtherParams("vod_loop_flag", "1");
        return video;
    }

    @Test
    public void sdkManagerInitsInstallsAndLogsThroughTVCommonLog() throws Exception {
        KTTV_SDKMgr mgr = new KTTV_SDKMgrInstance();
        mgr.initSdkWithGuid(app, "key", "app-1", "guid-1");
        mgr.installPlugin(app, recorder(KTTV_SDKMgr.InstallListener.class, null));
        // Install reports progress twice, then success, all before installPlugin returns.
        assertEquals(Arrays.asList("onInstallProgress Float", "onInstallProgress Float", "onInstalledSuccessed"), events);
        assertTrue(mgr.isInstalled(app));
        assertEquals(TVK_SDKMgr.SDK_VERSION, mgr.getSdkVersion());
        assertEquals("V3.0.0", KTTV_SDKMgrInstance.getVersion());
        // Initialising with a guid leaves the SDK manager not authorized.
        assertFalse(mgr.getProxyFactory().getSdkMgrInstance().isAuthorized());
        // The host config for the ICN licence tag reaches the player bridge in the background,
        // hence the poll.
        waitFor(() -> HostHideConfig.getHostConfig(CommonShellAPI.LICENSE_TAG_ICN).equals(
                ((StandInSDKInitBridge) TVK_SDKMgr.getProxyFactory().getSdkMgrInstance()).getHostConfig()));
        String log = new String(Files.readAllBytes(new File(AppFilePaths.getDailyLogDir(app), vspi.Log.FILE_NAME).toPath()),
                StandardCharsets.UTF_8);
        // initSdk is logged through TVCommonLog into the daily log file with the app id and guid
        // passed above.
        assertTrue(log.contains("TVK_SDKMgr initSdk appID: app-1, guid: guid-1"));
    }

    @Test
    public void playsAVideoAndSendsItsIrsReports() throws Exception {
        KTTV_IMediaPlayer player = player();
        player.setOnVideoPreparingListener(recorder(KTTV_IMediaPlayer.OnVideoPreparingListener.class, player));
        player.setOnNetVideoInfoListener(recorder(KTTV_IMediaPlayer.OnNetVideoInfoListener.class, player));
        player.setOnVideoPreparedListener(recorder(KTTV_IMediaPlayer.OnVideoPreparedListener.class, player));
        player.setOnSeekCompleteListener(recorder(KTTV_IMediaPlayer.OnSeekCompleteListener.class, player));
        // Baseline of IRS requests, so only this test's reports are counted.
        int reports = VendorServer.received("/hvt").size();

        KTTV_UserInfo user = new KTTV_UserInfo();
        user.setLogintype(KTTV_UserInfo.LOGINTYPE.LOGIN_QQ);
        // Start position 5000 ms; the three prepare events fire in the listed order before
        // openMediaPlayer returns.
        player.openMediaPlayer(app, user, video("v1", false, 0), "shd", 5000, 0);
        assertEquals(Arrays.asList("onVideoPreparing =kttv", "onNetVideoInfo =kttv KTTV_NetVideoInfo", "onVideoPrepared =kttv"), events);
        StandInMediaPlayer device = device(player);
        assertTrue(device.getCurrentPlayerVideoInfo().getReportExtraInfo().contains("\"vod_loop_flag\":\"1\""));
        // The start report carries the open position as progress=5000 with spend=0.
        waitFor(() -> VendorServer.received("/hvt").toString().contains("type=start&v_id=v1&p_channel_id=cid-v1&spend=0&progress=5000"));

        player.start();
        player.pause();
        // A plain pause leaves the AD running, unlike pauseWithoutAD below.
        assertTrue(player.isPauseing() && player.isADRunning());
        player.start();
        player.pauseWithoutAD();
        assertTrue(player.isPauseing() && !player.isADRunning());
        // Pausing leaves the play mode set in video() unchanged.
        assertEquals("normal", device.getCurrentPlayerVideoInfo().getPlayMode());
        player.start();
        player.seekTo(20000);
        assertEquals(20000, player.getCurrentPostion());
        // Index 3 follows the three open events, so seekTo reports completion before returning.
        assertEquals("onSeekComplete =kttv", events.get(3));
        player.stop();
        assertEquals(StandInMediaPlayer.STATE_STOPPED, device.getState());
        // The stop report is a heart_beat with the seek position 20000 as progress and spend
        // 100000.
        waitFor(() -> VendorServer.received("/hvt").size() >= reports + 2
                && VendorServer.received("/hvt").toString().contains("type=heart_beat&v_id=v1&p_channel_id=cid-v1&spend=100000&progress=20000"));
    }

    @Test
    public void previewPromptsTheVipChargeListenerAtOnceOrAtItsEnd() {
        KTTV_IMediaPlayer noFreeTime = player();
        noFreeTime.setOnNetVideoInfoListener(recorder(KTTV_IMediaPlayer.OnNetVideoInfoListener.class, noFreeTime));
        noFreeTime.setPlayerVipChargeListener(recorder(KTTV_IMediaPlayer.OnPlayerVipChargeListener.class, noFreeTime));
        // needCharge with a preview of 0: the charge listener fires during open, right after the
        // net video info.
        noFreeTime.openMediaPlayer(app, new KTTV_UserInfo(), video("v2", true, 0), "shd", 0, 0);
        assertEquals(Arrays.asList("onNetVideoInfo =kttv KTTV_NetVideoInfo", "onPlayerVipCharge =kttv"), events);

        events.clear();
        KTTV_IMediaPlayer freeTime = player();
        freeTime.setOnNetVideoInfoListener(recorder(KTTV_IMediaPlayer.OnNetVideoInfoListener.class, freeTime));
        freeTime.setOnCompletionListener(recorder(KTTV_IMediaPlayer.OnCompletionListener.class, freeTime));
        freeTime.setPlayerVipChargeListener(recorder(KTTV_IMediaPlayer.OnPlayerVipChargeListener.class, freeTime));
        freeTime.openMediaPlayer(app, new KTTV_UserInfo(), video("v3", true, 30), "shd", 0, 0);
        freeTime.start();
        // 29000 ms of play stays inside the 30 s preview, so only the net video info has been
        // recorded.
        device(freeTime).playFor(29000);
        assertEquals(1, events.size());
        // The next 1000 ms reach 30000: playback completes first, then the charge prompt follows.
        device(freeTime).playFor(1000);
        assertEquals(Arrays.asList("onNetVideoInfo =kttv KTTV_NetVideoInfo", "onCompletion =kttv", "onPlayerVipCharge =kttv"), events);
    }

    @Test
    public void everyListenerHearsItsEventWithTheKttvPlayerAndError105RestartsTheLoginCheck() throws Exception {
        KTTV_IMediaPlayer player = player();
        for (Method setter : KTTV_IMediaPlayer.class.getMethods()) {
            // Every setOn setter whose parameter is an interface gets a recorder, so all listeners
            // are covered without naming them.
            if (setter.getName().startsWith("setOn") && setter.getParameterTypes()[0].isInterface()) {
                setter.invoke(player, recorder(setter.getParameterTypes()[0], player));
            }
        }
        VipchargeInterface.AccountInfo account = new VipchargeInterface.AccountInfo();
        account.open_id = "oid";
        // The stored account with an open id goes with the error 105 check read at the end through
        // mIsChecking.
        AccountDBHelper.getInstance(app).saveAccountInfo(account);

        int fired = 0;
        // Each nested type of TVK_IMediaPlayer is treated as a listener interface, and each of its
        // methods is fired once on the wrapped player.
        for (Class<?> type : TVK_IMediaPlayer.class.getClasses()) {
            for (Method method : type.getMethods()) {
                List<Object> args = new ArrayList<>();
                for (Class<?> param : method.getParameterTypes()) {
                    // Placeholder arguments: onError gets 105 for its int parameters, other ints
                    // 1, longs 1, booleans true, the known TVK data classes fresh instances and
                    // everything else null.
                    args.add(param == int.class ? (Object) (method.getName().equals("onError") ? 105 : 1)
                            : param == long.class ? (Object) 1L : param == boolean.class || param == Boolean.class ? (Object) true
                            : param == TVK_NetVideoInfo.class ? new TVK_NetVideoInfo()
                            : param == TVK_NetVideoInfo.RecommadInfo.class ? new TVK_NetVideoInfo.RecommadInfo()
                            : param == TVK_PlayerVideoInfo.class ? new TVK_PlayerVideoInfo() : null);
                }
                // A leading TVK_IMediaPlayer parameter, still null here, is dropped so only the
                // event's own data goes to simulateEvent.
                if (!args.isEmpty() && args.get(0) == null && method.getParameterTypes()[0] == TVK_IMediaPlayer.class) {
                    args.remove(0);
                }
                device(player).simulateEvent(method.getName(), args.toArray());
                fired++;
            }
        }
        assertEquals(fired - 1, events.size()); // the landing page's return click is not passed on
        for (String event : events) {
            // No TVK_ type may reach a listener; every argument must arrive as its KTTV type.
            assertFalse(event, event.contains("TVK_"));
            // Only danmu state and click callbacks may come without the player.
            assertTrue(event, event.contains("=kttv") || event.matches("OnGetDanmuState.*|on\\w+Click .*|onDanmaClick.*"));
        }
        Field checking = LoginExpireCheck.class.getDeclaredField("mIsChecking");
        checking.setAccessible(true);
        // mIsChecking is a private static flag set after onError with 105; the check is stopped so
        // it does not run on into other tests.
        assertTrue(checking.getBoolean(null));
        LoginExpireCheck.StopLoginExpireCheck();
    }

    @Test
    public void viewCallbacksAddedThroughTheWrapperReachTheCaller() {
        KTTV_IVideoViewBase view = factory.createVideoView(app);
        KTTV_IVideoViewBase.IVideoViewCallBack callBack = recorder(KTTV_IVideoViewBase.IVideoViewCallBack.class, null);
        // The callback is added through the wrapper before the view is attached.
        view.addViewCallBack(callBack);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout root = new FrameLayout(activity);
        activity.setContentView(root);
        root.addView(view.translateView());
        // Idling the main looper lets the view attach and its surface be created.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(view.isSurfaceReady());
        // Removing the callback before detaching means onSurfaceDestory must not reach it;
        // identity equality in recorder lets the removal find it.
        view.removeViewCallBack(callBack);
        root.removeView(view.translateView());
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(view.isSurfaceReady());
        // onSurfaceCreated is heard with a null argument.
        assertTrue(events.toString(), events.contains("onSurfaceCreated null"));
        assertFalse(events.toString(), events.contains("onSurfaceDestory null"));
    }

    @Test
    public void dlnaFindsDevicesCastsAndConvertsItsEvents() {
        KTTV_IDlnaMgr dlna = factory.getDlnaInstance();
        KTTV_IDlnaMgr.DlnaListener listener = recorder(KTTV_IDlnaMgr.DlnaListener.class, null);
        dlna.register(listener);
        dlna.search(true);
        // Drops whatever registering or searching produced, so the list below starts with the
        // found device.
        events.clear();
        TVK_DlnaDevice tv = new TVK_DlnaDevice();
        tv.mainName = "Living room";
        tv.udn = "uuid:1";
        tv.usable = true;
        ((StandInDlnaMgr) TVK_SDKMgr.getProxyFactory().getDlnaInstance()).simulateDeviceFound(tv);
        // The TVK device comes back as a KTTV device with mainName and usable carried over.
        KTTV_DlnaDevice found = dlna.getAvaiableDevice().get(0);
        assertEquals("Living room", found.mainName);
        assertTrue(found.usable);

        // Casting a video with duration 100 makes getDuration report 100000.
        dlna.cast(found, new KTTV_UserInfo(), video("v4", false, 0), "hd", 1000, 0);
        assertEquals("uuid:1", dlna.geCurrentCastDevice().udn);
        assertEquals(StandInDlnaMgr.STATUS_PLAYING, dlna.getCurrentStatus());
        assertEquals(100000, dlna.getDuration());
        dlna.pause();
        dlna.castDefaultDevice(new KTTV_UserInfo(), video("v5", false, 0), "hd", 0, 0);
        // unRegister comes before stop, so stop adds nothing to the six events below: the device
        // change, net info and a state change for the cast, a state change for pause, then net
        // info and a state change for the default cast.
        dlna.unRegister(listener);
        dlna.stop();
        assertEquals(Arrays.asList("onDlnaDeviceChange", "OnNetVideoInfo KTTV_NetVideoInfo", "onStateChanged Integer",
                "onStateChanged Integer", "OnNetVideoInfo KTTV_NetVideoInfo", "onStateChanged Integer"), events);
    }

    @Test
    public void adServiceStatusReachesTheKttvHandler() {
        KTTV_IMediaPlayer player = player();
        player.setKttvAdServiceHandler(recorder(KTTV_IMediaPlayer.KttvAdServiceHandler.class, null));
        // The status update reaches the KTTV ad handler as one call with a String.
        AppAdConfig.getInstance().simulateStatusUpdate("loaded");
        assertEquals(Collections.singletonList("onTadStatusUpdate String"), events);
    }

    @Test
    public void conversionRoundTripsKeepEveryField() throws Exception {
        for (KTTV_UserInfo.LOGINTYPE type : KTTV_UserInfo.LOGINTYPE.values()) {
            // Each login type goes through both conversions; the enum is compared by name because
            // the KTTV and TVK enums are different types.
            KTTV_UserInfo user = filled(new KTTV_UserInfo());
            user.setOpenApi("oid", "tok", "key", "pf");
            user.setLogintype(type);
            TVK_UserInfo tvk = DataClassConvertUtil.UserInfo_kttv2tvk(user);
            assertEquals(type.name(), tvk.getLogintype().name());
            assertSameFields(user, DataClassConvertUtil.UserInfo_tvk2kttv(tvk));
        }
        KTTV_PlayerVideoInfo video = filled(new KTTV_PlayerVideoInfo());
        video.addAdRequestParamMap("ad", "1");
        video.addExtraRequestParamsMap("extra", "2");
        video.setConfigMap("config", "3");
        // The map parameters set above take two arguments, which filled() skips, so they are added
        // by hand.
        assertSameFields(video, DataClassConvertUtil.PlayerVideoInfo_tvk2kttv(DataClassConvertUtil.PlayerVideoInfo_kttv2tvk(video)));

        TVK_NetVideoInfo net = filled(new TVK_NetVideoInfo());
        TVK_NetVideoInfo.DefnInfo defn = filled(new TVK_NetVideoInfo.DefnInfo());
        net.setCurDefinition(defn);
        net.addDefinition(defn);
        // The same definition is added twice, yet the KTTV list is expected to hold one.
        net.addDefinition(defn);
        KTTV_NetVideoInfo kttvNet = DataClassConvertUtil.NetVideoInfo_tvk2kttv(net);
        assertEquals(1, kttvNet.getDefinitionList().size());
        assertSameFields(defn, kttvNet.getDefinitionList().get(0));
        TVK_NetVideoInfo back = DataClassConvertUtil.NetVideoInfo_kttv2tvk(kttvNet);
        // assertSameFields skips getDefinitionList, so each side's list is checked separately.
        assertSameFields(net, back);
        assertEquals(1, back.getDefinitionList().size());
        assertSameFields(defn, back.getDefinitionList().get(0));
        TVK_NetVideoInfo.RecommadInfo recommend = filled(new TVK_NetVideoInfo.RecommadInfo());
        assertSameFields(recommend, DataClassConvertUtil.RecommadInfo_kttv2tvk(DataClassConvertUtil.RecommadInfo_tvk2kttv(recommend)));
        KTTV_DlnaDevice device = new KTTV_DlnaDevice();
        device.mainName = "m";
        device.subName = "s";
        device.udn = "u";
        device.isActived = true;
        device.usable = true;
        // The device's public fields are set by hand and compared by assertSameFields' field loop.
        assertSameFields(device, DataClassConvertUtil.DlnaDevice_tvk2kttv(DataClassConvertUtil.DlnaDevice_kttv2tvk(device)));
    }

    /** Sets every String, number and boolean property to a value of its own. */
    private static <T> T filled(T bean) throws Exception {
        // One counter serves all int and long setters, so every number differs and a value copied
        // into the wrong property fails the comparison.
        int value = 1;
        for (Method setter : bean.getClass().getMethods()) {
            Class<?>[] params = setter.getParameterTypes();
            if (setter.getName().startsWith("set") && params.length == 1) {
                // Strings get the setter's own name, so setVid receives "setVid"; types other than
                // String, int, long and boolean are left unset.
                Object arg = params[0] == String.class ? setter.getName() : params[0] == int.class ? (Object) value++
                        : params[0] == long.class ? (Object) (long) value++ : params[0] == boolean.class ? (Object) true : null;
                if (arg != null) {
                    setter.invoke(bean, arg);
                }
            }
        }
        return bean;
    }

    /** Compares every getter and public field, by value; nested beans by their own fields. */
    private static void assertSameFields(Object expected, Object actual) throws Exception {
        for (Method getter : expected.getClass().getMethods()) {
            String name = getter.getName();
            // getClass is excluded because the two sides are different classes.
            if (getter.getParameterTypes().length == 0 && (name.startsWith("get") || name.startsWith("is"))
                    && !name.equals("getClass") && !name.equals("getDefinitionList")) {
                Object want = getter.invoke(expected);
                // The getter is looked up by name on the other class, so both classes need the
                // same getter names or getMethod throws.
                Object got = actual.getClass().getMethod(name).invoke(actual);
                // Enums and DefnInfo values are of different classes on each side, so equals
                // cannot compare them; enums go by name and DefnInfo recursively, matched by its
                // nested-class name containing $DefnInfo.
                if (want instanceof Enum || want != null && want.getClass().getName().contains("$DefnInfo")) {
                    assertNotNull(name, got);
                    if (want instanceof Enum) {
                        assertEquals(name, ((Enum<?>) want).name(), ((Enum<?>) got).name());
                    } else {
                        assertSameFields(want, got);
                    }
                } else {
                    assertEquals(name, want, got);
                }
            }
        }
        // Public fields, as on the DLNA device, are matched by name on the other class.
        for (Field field : expected.getClass().getFields()) {
            assertEquals(field.getName(), field.get(expected), actual.getClass().getField(field.getName()).get(actual));
        }
    }
}
