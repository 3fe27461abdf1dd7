/*
 * Singleton holding the gap between server time and the local clock. getServerTimeInfo fetches
 * server_time, in seconds, for this device's guid and stores the offset in milliseconds only when
 * result.ret is 0. Fields are volatile so other threads see the latest value.
 */
package com.tencent.ktsdk.report;

import com.tencent.ktsdk.common.common.ConfigDataMng;
import com.tencent.ktsdk.common.log.TVCommonLog;
import com.tencent.ktsdk.vipcharge.VipChargeUtils;

import org.json.JSONObject;

/**
 * 服务器时间: 取自配置服务 need_server_time 的应答, 保存与本地时钟的差
 */
public class ServerTimeHelper {
    private static final String TAG = "ServerTimeHelper";
    private static final ServerTimeHelper sInstance = new ServerTimeHelper();

    private volatile long mServerTimeOffset;
    private volatile boolean mIsCanReport = true;

    public static ServerTimeHelper getInstance() {
        return sInstance;
    }

    public void setIsCanReport(boolean isCanReport) {
        mIsCanReport = isCanReport;
    }

    /**
     * 同步请求配置服务, 成功时更新与服务器时间的差值
     */
    public void getServerTimeInfo() {
        String url = "http://" + ConfigDataMng.getInstance().getHost()
                + "/i-tvbin/cfg/get_cfg?format=json&protocol_version=1&version=0&cfg_names=server_time&need_server_time=1"
                + "&guid=" + GuidDataMng.getBoxGuid();
        try {
            JSONObject json = new JSONObject(VipChargeUtils.connentUrl(url, null));
            if (json.getJSONObject("result").getInt("ret") == 0) {
                long serverTime = json.getJSONObject("data").getLong("server_time");
                // Seconds become milliseconds before subtracting; e.g. server_time 100 against a
                // local 99500 ms gives +500, meaning the server is half a second ahead.
                mServerTimeOffset = serverTime * 1000 - System.currentTimeMillis();
                TVCommonLog.i(TAG, "server time: " + serverTime + ", offset: " + mServerTimeOffset);
            }
        } catch (Exception e) {
            // Any network or parse failure, like a nonzero ret, leaves the previous offset, 0 at
            // start, in place.
            TVCommonLog.e(TAG, "getServerTimeInfo: " + e);
        }
    }
}
