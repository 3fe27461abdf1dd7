package com.tencent.ktsdk.vipcharge;

import static com.tencent.ktsdk.main.TvTencentSdkTest.startSdk;
import static com.tencent.ktsdk.main.TvTencentSdkTest.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.webkit.WebView;

import com.tencent.httpproxy.apiinner.FactoryManager;
import com.tencent.ktsdk.common.common.AccountDBHelper;
import com.tencent.ktsdk.common.log.AppFilePaths;
import com.tencent.ktsdk.main.sdk_interface.VipchargeInterface;
import com.tencent.ktsdk.main.sdk_interface.VipchargeInterface.AccountBaseInfo;
import com.tencent.ktsdk.main.sdk_interface.VipchargeInterface.AccountInfo;
import com.tencent.ktsdk.main.sdk_interface.VipchargeInterface.OttVipInfo;

import java.io.File;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import stubserver.VendorServer;

@RunWith(RobolectricTestRunner.class)
public class VipchargeTest {

    private final Recorder events = new Recorder();
    private final VipchargeInstance vip = new VipchargeInstance();
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = startSdk();
        assertTrue(VipchargeInstance.initVipcharge("101161688", "platform1", "0"));
    }

    private AccountBaseInfo signedIn(String openid, String token) {
        VendorServer.signIn(openid, token);
        AccountBaseInfo info = new AccountBaseInfo();
        info.openId = openid;
        info.accessToken = token;
        info.nick = "nick";
        assertTrue(vip.setAccountInfo(info));
        return info;
    }

    private <T extends Activity> T open(Class<T> type) {
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static WebView webView(Activity activity) {
        return ((WebBaseActivity) activity).mWebView;
    }

    private static H5JsAPIInterface js(WebView webView) {
        return (H5JsAPIInterface) shadowOf(webView).getJavascriptInterface("OpenTV");
    }

    @Test
    public void storesReadsExpiresAndLogsOutTheAccount() throws Exception {
        AccountBaseInfo noToken = new AccountBaseInfo();
        noToken.openId = "oid";
        assertFalse(vip.setAccountInfo(noToken));
        assertTrue(VipchargeInstance.isLoginExpired());

        signedIn("oid", "tok");
        assertEquals("tok", vip.getLoginUserBaseInfo().accessToken);
        assertFalse(VipchargeInstance.isLoginExpired());

        AccountInfo info = new AccountInfo();
        info.open_id = "oid";
        info.kt_login = "qq";
        info.kt_userid = "secret";
        assertTrue(vip.setAccountInfo(info));
        assertEquals("qq", vip.getAccountInfo().kt_login);
        assertEquals("", vip.getAccountInfo().kt_userid);

        AccountBaseInfo old = vip.getLoginUserBaseInfo();
        old.isExpired = "0";
        old.timestamp = System.currentTimeMillis() - 86L * 24 * 3600 * 1000;
        AccountDBHelper.getInstance(app).saveAccountInfo(old);
        VipchargeInstance.initVipcharge("101161688", "platform1", "0");
        waitFor(VipchargeInstance::isLoginExpired);

        vip.Logout();
        assertNull(vip.getLoginUserBaseInfo());
    }

    @Test
    public void aWholeAccountIsSavedAsAFreshLoginAndAnotherUserKeepsNothingOfIt() throws Exception {
        AccountInfo a = new AccountInfo();
        a.open_id = "oidA";
        a.access_token = "tokA";
        a.kt_login = "qq";
        a.vuserid = "vA";
        a.vusession = "sA";
        a.kt_userid = "kA";
        a.main_login = "qq";
        a.is_expired = "0";
        assertTrue(vip.setAccountInfo(a));
        assertTrue(System.currentTimeMillis() - vip.getLoginUserBaseInfo().timestamp < 60000);

        signedIn("oidB", "tokB");
        assertTrue(CommonCookie.getCommonCookie().startsWith("kt_login=;vuserid=;vusession=;appid=101161688;"
                + "oauth_consumer_key=101161688;openid=oidB;access_token=tokB;kt_userid=;main_login=;"));
    }

    @Test
    public void loginScreenSavesTheAccountFromThePageAndReportsToTheListener() throws Exception {
        vip.startLogin(app, false, events);
        LoginActivity login = open(LoginActivity.class);
        assertTrue(shadowOf(webView(login)).getLastLoadedUrl().startsWith("https://license.ktsdk.test/i-tvbin/pay/tpl"
                + "?proj=pay&page=tvlogin&from=100&appver=1&bid=31001&appid=101161688&tvid=guid-1&not_tx_tv=0"));
        FactoryManager.getPlayManager().setChargeVideoInfo("charge");
        js(webView(login)).onlogin("nick", "face", "oid", "tok", 1, "tid", "tname");
        assertEquals("login oid", events.take());
        assertTrue(login.isFinishing());
        assertEquals("tid", vip.getLoginUserBaseInfo().thirdAccountId);
        assertNull(FactoryManager.getPlayManager().getChargeVideoInfo());

        vip.startLogin(app, true, events);
        login = open(LoginActivity.class);
        assertTrue(shadowOf(webView(login)).getLastLoadedUrl().startsWith("https://license.ktsdk.test/i-tvbin/tpl?proj=kukai&page=kukai-login"));
        js(webView(login)).onlogin("", "face", "oid3", "tok3", 1, "", "");
        assertEquals("login fail 131", events.take());
        assertEquals("oid", vip.getLoginUserBaseInfo().openId);
        js(webView(login)).setInfo("login", "{\"nick\":\"n2\",\"kt_login\":\"qq\",\"openid\":\"oid2\",\"access_token\":\"t2\"}", "ext");
        assertEquals("login oid2", events.take());
        assertEquals("ext", CommonCookie.getKtExtend());
        login.onBackPressed();
        assertEquals("login fail 133", events.take());
    }

    @Test
    public void loginQrcodeViewReportsPageEventsAndSavesTheLogin() throws Exception {
        WebView view = (WebView) vip.createLoginQrcodeView(events);
        assertTrue(shadowOf(view).getLastLoadedUrl().startsWith("https://license.ktsdk.test/i-tvbin/pay/tpl?proj=pay&page=skyworth_tvlogin"));
        H5JsAPIInterface page = js(view);
        page.notify(1, 1001, "", "");
        page.notify(2, 2002, "", "");
        page.onlogin("nick", "face", "", "tok", 1, "", "");
        page.onlogin("nick", "face", "oid", "tok", 1, "", "");
        assertEquals("qrcode ok", events.take());
        assertEquals("view login fail", events.take());
        assertEquals("view login fail", events.take());
        assertEquals("view login ok", events.take());
        assertEquals("oid", vip.getLoginUserBaseInfo().openId);
        vip.destroyLoginQrcodeView();
        assertTrue(shadowOf(view).wasDestroyCalled());
    }

    @Test
    public void chargeScreensCarryTheirExtrasAndReportThePageResult() throws Exception {
        vip.startCharge(app, VipchargeInterface.CHARGE_MONTH.CHARGE_MONTH_THREE, VipchargeInterface.CHARGE_SCENES.CHARGE_FROM_BTN,
                3, "cid1", events);
        ChargeForMultiVIPActivity charge = open(ChargeForMultiVIPActivity.class);
        assertTrue(shadowOf(webView(charge)).getLastLoadedUrl().startsWith("http://license.ktsdk.test/i-tvbin/pay/tpl?proj=pay_v2"
                + "&page=pay&month=3&from=201&vipbid=3&cid=cid1&enter_flag=0&appid=101161688&tvid=guid-1"));
        js(webView(charge)).notify(3, 3001, "", "");
        assertEquals("charge ok", events.take());
        assertTrue(charge.isFinishing());

        vip.startPlayerVipCharge(app, 1, "rid1", "vid1", events);
        charge = open(ChargeForMultiVIPActivity.class);
        assertTrue(shadowOf(webView(charge)).getLastLoadedUrl().contains("&enter_flag=2&ridtype=1&rid=rid1&vid=vid1&"));
        js(webView(charge)).notify(3, 3002, "", "");
        assertEquals("charge fail 3002", events.take());

        vip.startVipCharge(app, 5, 3, null, "vid2", "pid2", "mid2", null, events);
        charge = open(ChargeForMultiVIPActivity.class);
        assertTrue(shadowOf(webView(charge)).getLastLoadedUrl().contains("&month=1&from=5&vipbid=3&cid=&enter_flag=3&vid=vid2&pid=pid2&mid=mid2&"));
        charge.onBackPressed();
        assertEquals("vip charge fail 114", events.take());

        vip.startWebActivity(app, "http://license.ktsdk.test/page");
        charge = open(ChargeForMultiVIPActivity.class);
        assertEquals("http://license.ktsdk.test/page", shadowOf(webView(charge)).getLastLoadedUrl());
        charge.onBackPressed(); // reaches no charge listener
        assertTrue(events.isEmpty());
    }

    @Test
    public void vipInfoAndCidBidsComeFromBilling() throws Exception {
        vip.getOttVipInfo(events);
        assertEquals("vip info fail 125", events.take());

        signedIn("oid", "tok");
        vip.getOttVipInfo(events);
        assertEquals("vip info [1:0, 3:0]", events.take());
        vip.getOttIdByCid("hbo_cid", events);
        assertEquals("bids [3]", events.take());
        vip.getOttIdByCid("unknown", events);
        assertEquals("bids fail 123", events.take());

        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        vip.getOttVipInfo(events);
        vip.getOttIdByCid("hbo_cid", events);
        assertEquals("vip info fail 124", events.take());
        assertEquals("bids fail 124", events.take());
    }

    @Test
    public void refreshesAndChecksTokensWithTheSignInService() throws Exception {
        signedIn("oid", "tok");
        vip.authRefreshToken("oid", "tok", events);
        String refreshed = events.take().substring("refresh ".length());
        assertEquals(refreshed, vip.getLoginUserBaseInfo().accessToken);
        vip.authRefreshToken("oid", "tok", events);
        assertEquals("refresh fail 127", events.take());
        vip.authRefreshToken("oid", "", events);
        assertEquals("refresh fail 129", events.take());

        vip.isTokenExpired(refreshed, events);
        assertEquals("expired false", events.take());
        vip.isTokenExpired("tok", events);
        assertEquals("expired true", events.take());
    }

    @Test
    public void expiredLoginIsDeletedAndReported() throws Exception {
        AccountInfo info = new AccountInfo();
        info.open_id = "oid";
        info.access_token = "never-signed-in";
        info.kt_login = "qq";
        vip.setAccountInfo(info);
        vip.setLoginExpireListener(events);
        LoginExpireCheck.StopLoginExpireCheck();
        LoginExpireCheck.StartLoginExpireCheck();
        for (Looper looper : ShadowLooper.getAllLoopers()) {
            if ("CheckLoginExpireThread".equals(looper.getThread().getName())) {
                shadowOf(looper).idleFor(Duration.ofSeconds(11));
            }
        }
        assertEquals("expire 1001 login expired", events.take());
        assertNull(vip.getLoginUserBaseInfo());
    }

    @Test
    public void pageJsApiAnswersFromTheSdkAndTheAccount() throws Exception {
        vip.startLogin(app, false, events);
        LoginActivity login = open(LoginActivity.class);
        H5JsAPIInterface page = js(webView(login));
        assertEquals(1, new JSONObject(page.getUserInfo()).getInt("state"));
        signedIn("oid", "tok");
        JSONObject user = new JSONObject(page.getUserInfo());
        assertEquals("oid", user.getString("openid"));
        assertEquals(0, user.getInt("state"));
        JSONObject appInfo = new JSONObject(page.getAppInfo());
        assertEquals("guid-1", appInfo.getString("guid"));
        assertEquals("10009", appInfo.getString("channelid"));
        assertEquals(page.getQUA(), appInfo.getString("qua"));
        page.setInfo("custom", "value", "");
        assertEquals("value", page.getInfo("custom"));
        assertEquals("oid", new JSONObject(page.getInfo("AccountInfo")).getString("open_id"));
        assertTrue(page.getCommonCookie().contains(";openid=oid;access_token=tok;"));

        int uploads = VendorServer.received("/i-tvbin/log/upload").size();
        assertEquals(0, new JSONObject(page.uploadLog("", "")).getInt("code"));
        assertEquals(uploads + 1, VendorServer.received("/i-tvbin/log/upload").size());
        assertEquals(0, new JSONObject(page.screenCap()).getInt("code"));
        File[] caps = new File(AppFilePaths.getScreenCapDir(app)).listFiles();
        assertTrue(caps[caps.length - 1].getName().endsWith(".png"));

        page.logout();
        assertNull(vip.getLoginUserBaseInfo());
    }

    @Test
    public void monthsScenesAndRetCodesMapToTheirCodes() throws Exception {
        VipchargeInstance.startChargeActivity(app, VipchargeInterface.CHARGE_MONTH.CHARGE_MONTH_ONE,
                VipchargeInterface.CHARGE_SCENES.CHARGE_FROM_CH, 1, "c");
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(1, intent.getIntExtra("month", 0));
        assertEquals(200, intent.getIntExtra("from", 0));
        VipchargeInstance.startChargeActivity(app, VipchargeInterface.CHARGE_MONTH.CHARGE_MONTH_TWELVE,
                VipchargeInterface.CHARGE_SCENES.CHARGE_FROM_BTN, 1, "c");
        assertEquals(12, shadowOf(app).getNextStartedActivity().getIntExtra("month", 0));

        Method vipInfo = VipchargeInstance.class.getDeclaredMethod("parseOttVipInfo", String.class, Context.class);
        Method cidBids = VipchargeInstance.class.getDeclaredMethod("parseOttVideoInfo", String.class, Context.class,
                VipchargeInterface.OnVideoOttIdListener.class);
        vipInfo.setAccessible(true);
        cidBids.setAccessible(true);
        vip.getOttVipInfo(null); // not logged in: sets nothing
        signedIn("oid", "tok");
        vip.getOttVipInfo(events);
        events.take();
        vipInfo.invoke(null, "{\"ret\":100031}", app);
        vipInfo.invoke(null, "{\"ret\":5}", app);
        vipInfo.invoke(null, "{\"ret\":0,\"vipInfos\":[{\"vip_bid\":1}]}", app);
        cidBids.invoke(null, "not json", app, events);
        assertEquals("vip info fail 128", events.take());
        assertEquals("vip info fail 127", events.take());
        assertEquals("vip info fail 127", events.take());
        assertEquals("bids fail 127", events.take());
    }

    /** Every listener of the interface, each event as a line. */
    private static class Recorder extends LinkedBlockingQueue<String> implements VipchargeInterface.OnLoginStatusListener,
            VipchargeInterface.OnChargeStatusListener, VipchargeInterface.OnVipChargeListener,
            VipchargeInterface.OnOttVipInfoListener, VipchargeInterface.OnVideoOttIdListener,
            VipchargeInterface.OnAuthRefreshTokenListener, VipchargeInterface.OnTokenExpiredListener,
            VipchargeInterface.OnLoginViewEventListener, VipchargeInterface.OnLoginExpireListener {

        @Override
        public String take() throws InterruptedException {
            String event = poll(15, TimeUnit.SECONDS);
            assertTrue("no event", event != null);
            return event;
        }

        public void OnLoginSuccess(AccountBaseInfo info) { add("login " + info.openId); }
        public void OnLoginFail(int code) { add("login fail " + code); }
        public void OnRegist() { add("regist"); }
        public void OnChargeSuccess() { add("charge ok"); }
        public void OnChargeFail(int code) { add("charge fail " + code); }
        public void OnVipChargeSuccess() { add("vip charge ok"); }
        public void OnVipChargeFail(int code) { add("vip charge fail " + code); }
        public void OnOttVipInfoGetSuccess(ArrayList<OttVipInfo> infos) {
            StringBuilder text = new StringBuilder();
            for (OttVipInfo info : infos) {
                text.append(text.length() == 0 ? "" : ", ").append(info.vipBid).append(':').append(info.isVip);
            }
            add("vip info [" + text + "]");
        }
        public void OnOttVipInfoGetFail(int code) { add("vip info fail " + code); }
        public void OnVideoOttIdGetSuccess(int[] bids) { add("bids " + java.util.Arrays.toString(bids)); }
        public void OnVideoOttIdGetFail(int code) { add("bids fail " + code); }
        public void OnAuthRefreshTokenSuc(String token) { add("refresh " + token); }
        public void OnAuthRefreshTokenFail(int code) { add("refresh fail " + code); }
        public void OnTokenExpiredSuc(boolean expired) { add("expired " + expired); }
        public void OnTokenExpiredFail(int code) { add("expired fail " + code); }
        public void OnLoginViewGetQrcodeSuccess() { add("qrcode ok"); }
        public void OnLoginViewGetQrcodeFail() { add("qrcode fail"); }
        public void OnLoginViewLoginSuccess() { add("view login ok"); }
        public void OnLoginViewLoginFail() { add("view login fail"); }
        public void OnLoginExpire(int code, String msg) { add("expire " + code + " " + msg); }
    }
}
