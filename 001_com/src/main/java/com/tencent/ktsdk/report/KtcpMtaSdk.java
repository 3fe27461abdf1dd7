/*
 * Static helpers for report data: the device guid from GuidDataMng, and a JSON string combining
 * guid, the SDK's encoded Q-UA and the caller's page, source, extra and loop values.
 */
package com.tencent.ktsdk.report;

import android.content.Context;

import com.tencent.ktsdk.common.log.TVCommonLog;
import com.tencent.ktsdk.main.TvTencentSdk;

import org.json.JSONException;
import org.json.JSONObject;

public class KtcpMtaSdk {
    private static final String TAG = "KtcpMtaSdk";

    /**
     * The context argument is ignored; the guid comes from GuidDataMng alone.
     */
    public static String getBoxGuid(Context context) {
        return GuidDataMng.getBoxGuid();
    }

    /**
     * 播放器上报的附加信息 (JSON)
     */
    public static String getPlayerReportString(String pageName, String from, String extra, String vodLoopFlag) {
        // A null argument leaves its key out, because org.json's put removes the mapping for a
        // null value; if put throws, the fields added so far are still returned.
        JSONObject json = new JSONObject();
        try {
            json.put("guid", GuidDataMng.getBoxGuid());
            json.put("qua", TvTencentSdk.getmInstance().getEncodeQua(TvTencentSdk.getmInstance().getPR()));
            json.put("page_name", pageName);
            json.put("from", from);
            json.put("extra", extra);
            json.put("vod_loop_flag", vodLoopFlag);
        } catch (JSONException e) {
            TVCommonLog.e(TAG, "getPlayerReportString: " + e);
        }
        return json.toString();
    }
}
