package example;

import android.app.Application;
import android.content.Context;

import com.tencent.ktsdk.common.common.CommonShellAPI;
import com.tencent.ktsdk.main.TvTencentSdk;
import com.tencent.ktsdk.report.AllLocalConfigMng;
import com.tencent.ktsdk.report.GuidDataMng;
import com.tencent.ktsdk.report.MtaSdkUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.VendorServer;

/**
 * Example host app, run under Robolectric (see README): starts the stubs' vendor server, starts
 * the SDK with the application context as a host app does, and prints what the SDK then holds.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleHostApp {

    @Test
    public void start() throws Exception {
        VendorServer.start();
        Application app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences("httpdnsinfo", Context.MODE_PRIVATE).edit()
                .putString("BGPIP_ipList", VendorServer.ADDRESS).commit();

        TvTencentSdk.getmInstance().init(app, "101161688", "", "APP", "TVSDK", "10009",
                CommonShellAPI.LICENSE_TAG_ICN, "license.ktsdk.test");

        for (int i = 0; i < 100 && AllLocalConfigMng.getCommonCfg("login_check_period").isEmpty(); i++) {
            Thread.sleep(100);
        }
        System.out.println("config login_check_period: " + AllLocalConfigMng.getCommonCfg("login_check_period"));
        System.out.println("config p2p_max_memory applied: " + MtaSdkUtils.getIntForKey(null, "p2p_max_memory", -1));
        System.out.println("guid: " + GuidDataMng.getBoxGuid());
        System.out.println("Q-UA: " + MtaSdkUtils.genSelfMtaQUA(app, false, ""));
    }
}
