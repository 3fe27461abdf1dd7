/*
 * Fetches a fixed list of named config entries from a remote config endpoint on a background
 * thread. The results are cached in a static concurrent map and in the "commoncfgmanager"
 * SharedPreferences. loadingCommonCfg sends one GET through getCommonCfgFromNet. On success,
 * save2SharedPre replaces the whole store and map, then turns three entries into int and boolean
 * settings elsewhere. On failure, the map is filled from the stored copy only when it is still
 * empty. Either way the thread then starts the pending playback report queue, primes the memory
 * and CPU figures and asks for server time. getCommonCfg reads the map first and falls back to the
 * stored copy.
 */
package com.tencent.ktsdk.report;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.tencent.ktsdk.common.common.ConfigDataMng;
import com.tencent.ktsdk.common.log.TVCommonLog;
import com.tencent.ktsdk.main.TvTencentSdk;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URLEncoder;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;

public class AllLocalConfigMng {
    private static final String TAG = "AllLocalConfigMng";

    public static final String LOGIN_CHECK_PERIOD = "login_check_period";
    public static final String LOGIN_CHECK_PERIOD_VALUE = "check_period";
    public static final String VIP_PAY_URL_CONFIG_KEY = "vip_pay_config";
    public static final String LOGIN_CHECK_FLAG = "login_check_flag";
    public static final String PLAYER_SDK_CONFIG = "player_sdk_config";
    public static final String EXTEND_COOKIE = "extend_cookie";
    public static final String P2P_MAX_MEMORY = "p2p_max_memory";
    public static final String REPORT_SPAN_TIME = "msg_report_span_cfg";
    public  static final String PROJECTION_BIND_CONFIG = "multi_screen_config";

    /**
     * Latest fetched values keyed by config name. It is a ConcurrentHashMap because the loader
     * thread writes it while getCommonCfg may read it from other threads. An empty-string value
     * counts as absent in getCommonCfg.
     */
    private static Map<String, String> mCommonCfgInfoMap = new ConcurrentHashMap<String, String>();
    
    /**
     * These are the keys sent to the server, and the only keys that save2SharedPre stores or
     * applies. Adding a key here both requests it and lets it be cached.
     */
    private static String[] mCommonKeys = new String[] { LOGIN_CHECK_PERIOD, P2P_MAX_MEMORY, REPORT_SPAN_TIME, VIP_PAY_URL_CONFIG_KEY, LOGIN_CHECK_FLAG, EXTEND_COOKIE, PLAYER_SDK_CONFIG,PROJECTION_BIND_CONFIG };

    /**
     * Returns at once and all work runs on a new thread, so the cache may still be empty when this
     * returns. A null context is caught inside the thread, which then ends before any network call
     * or report.
     */
    public static void loadingCommonCfg(final Context context){
        new Thread(new Runnable() {
            public void run() {
                if (context == null){
                    TVCommonLog.e(TAG, "context is null.");
                    return;
                }
                JSONObject json = getCommonCfgFromNet(mCommonKeys, context);
                if (json != null) {
                    save2SharedPre(json, context);
                    // Player host settings are applied only after a successful fetch, once the
                    // fresh values are already in the map.
                    TvTencentSdk.getmInstance().setPlayerHostConfig();
                } else {
                    TVCommonLog.e(TAG, "loadingCommonCfg fail,close httpdns");
                    // The stored copy is loaded only when the map is still empty, so values from
                    // an earlier successful fetch win over storage. Keys missing from storage are
                    // put as "".
                    if (mCommonCfgInfoMap.size() == 0) {
                        SharedPreferences sharePrefernce = context.getSharedPreferences("commoncfgmanager", Context.MODE_PRIVATE);
                        mCommonCfgInfoMap.clear();
                        for (String key : mCommonKeys) {
                            mCommonCfgInfoMap.put(key, sharePrefernce.getString(key, ""));
                        }
                    }
                }

                // 先尝试发送一次
                IRSIVTDataReport.getInstance().triggerReport();

                // 先初始化下获取memory
                MtaSdkUtils.getTotalMemory();
                MtaSdkUtils.getCPUNumCores();

                // 获取服务器时间
                ServerTimeHelper.getInstance().getServerTimeInfo();
            }
        }).start();
    }

    /**
     * If ConfigDataMng cannot be loaded at run time (NoClassDefFoundError), the fixed default host
     * is kept. The path "i-tvbin/cfg/get_cfg?" is always appended, so the caller adds query
     * parameters directly.
     */
    private static String getHost(){
        String host = "http://cfg.example/";
        try {
            host = "http://" + ConfigDataMng.getInstance().getHost() + "/";
        }catch (NoClassDefFoundError ex){
            TVCommonLog.e(TAG, "init, ex: "+ ex.toString());
        }
        String url = host + "i-tvbin/cfg/get_cfg?";
        return url;
    }

    /**
     * Returns the response's "data" object, or null when the status is not 200, result.ret is not
     * 0, or any exception is thrown. Exceptions include network errors, timeouts, malformed JSON
     * and a missing "result" or "data".
     */
    private static JSONObject getCommonCfgFromNet(String[] cfg, Context context) {
        String cfgKey = "";
        // Joins names with "+": {"a","b","c"} gives "a+b+c". A null or empty array leaves cfgKey
        // empty, and the request is still sent with an empty cfg_names.
        if (cfg != null && cfg.length > 0) {
            for (int i = 0; i < cfg.length; i++) {
                if (i == cfg.length - 1) {
                    cfgKey += cfg[i];
                } else {
                    cfgKey += cfg[i] + "+";
                }
            }
        }
        JSONObject extraInfo = null;
        String urlPlatform = MtaSdkUtils.genSelfMtaQUA(context, true, "");
        String guid = GuidDataMng.getBoxGuid();
        try {
            // cfg_names is URL-encoded, so each "+" separator is sent as "%2B" rather than read as
            // a space. guid and Q-UA are appended as they are.
            String url = getHost() + "protocol_version=1&user_info=" + URLEncoder.encode("{}") + "&format=json&version=0&need_client_ip=1&need_server_time=1" + "&cfg_names=" + URLEncoder.encode(cfgKey) + "&guid=" + guid + "&Q-UA=" + urlPlatform;

            HttpClient httpclient = new DefaultHttpClient();

            HttpGet httpGet = new HttpGet(url);
            // Connect and read timeouts are both 5000 ms, which bounds how long the loader thread
            // can block on each phase.
            httpclient.getParams().setParameter("http.connection.timeout", 5000);
            httpclient.getParams().setParameter("http.socket.timeout", 5000);
            // 执行httpGet
            HttpResponse response = httpclient.execute(httpGet);
            int statusCode = response.getStatusLine().getStatusCode();// 服务器响应状态码
            if (statusCode == 200) {

                HttpEntity entity = response.getEntity();
                // 将entity写入到ByteArrayOutputStream，然后转换成字符串
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                byte buf[] = new byte[1024];
                int len;
                InputStream is = entity.getContent();

                // The whole body is read into memory in 1024-byte chunks before it is parsed as
                // JSON.
                while ((len = is.read(buf)) != -1) {
                    baos.write(buf, 0, len);
                }
                String jsonResult = baos.toString();// 转换为字符串
                baos.close();
                is.close();
                TVCommonLog.i(TAG, "jsonResult:" + jsonResult);
                JSONObject json = new JSONObject(jsonResult);
                JSONObject result = json.getJSONObject("result");
                int ret = result.getInt("ret");
                // ret 0 means success. Any other value is logged with the server's msg, and null
                // is returned.
                if (ret == 0) {
                    extraInfo = json.getJSONObject("data");
                } else {
                    String msg = result.getString("msg");
                    TVCommonLog.e(TAG, "ret != 0," + cfgKey + " msg:" + msg);
                }
            } else {
                TVCommonLog.e(TAG, "getCommonCfg " + cfgKey + " statusCode:" + statusCode);
            }
        } catch (Exception e2) {
            TVCommonLog.e(TAG, "getCommonCfg " + cfgKey + " Exception:" + e2.getMessage());
        }
        return extraInfo;
    }

    /**
     * 保存json到临时map和sharePrefernce中
     */
    private static void save2SharedPre(final JSONObject json, Context context) {
        // clear() wipes every entry in "commoncfgmanager", not only the listed keys. A key that is
        // missing or empty in the response therefore vanishes from both storage and the map.
        SharedPreferences sharePrefernce = context.getSharedPreferences("commoncfgmanager", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharePrefernce.edit();
        editor.clear();
        mCommonCfgInfoMap.clear();
        for (String key : mCommonKeys) {
            String value = json.optString(key);
            if (!TextUtils.isEmpty(value)) {
                // 保存结果
                TVCommonLog.i(TAG, "save " + key + " = " + value);
                // player_sdk_config goes into the map but is never persisted. After a restart,
                // getCommonCfg returns "" for it until a fetch succeeds.
                if(!PLAYER_SDK_CONFIG.equalsIgnoreCase(key)){
                    editor.putString(key, value);
                }
                mCommonCfgInfoMap.put(key, value);
            }
        }
        // commit() writes synchronously on the loader thread and finishes before any values are
        // applied below.
        editor.commit();
        for (String key : mCommonKeys) {
            // The try sits inside the loop, so a malformed value only skips applying that one key;
            // later keys are still applied.
            try{
                String value = json.optString(key);
                if (!TextUtils.isEmpty(value)) {
                    if (TextUtils.equals(key, P2P_MAX_MEMORY)) { //  Android版本的P2P_MAX_MEMORY配置项，是多种内存的配置
                        int totalmemory = MtaSdkUtils.getTotalMemory();
                        int maxmemory;
                        // Picks a tier from total memory. For example, 600000 is not below 512000
                        // but is below 716800, so "device_768M" is read. A missing tier field
                        // makes getInt throw, and then nothing is stored for p2p_max_memory.
                        if(totalmemory < 512000) { //512M
                            JSONObject innerobject = new JSONObject(value);
                            maxmemory = innerobject.getInt("device_512M");
                        } else if(totalmemory < 716800) { //768M
                            JSONObject innerobject = new JSONObject(value);
                            maxmemory = innerobject.getInt("device_768M");
                        } else if(totalmemory < 1048576) { //1G
                            JSONObject innerobject = new JSONObject(value);
                            maxmemory = innerobject.getInt("device_1G");
                        } else{
                            JSONObject innerobject = new JSONObject(value);
                            maxmemory = innerobject.getInt("device_above_1G");
                        }
                        MtaSdkUtils.setIntForKey(TvTencentSdk.getmInstance().getContext(), "p2p_max_memory", maxmemory);
                    } else if(TextUtils.equals(key, LOGIN_CHECK_PERIOD)) {
                        JSONObject innerobject = new JSONObject(value);
                        // optInt gives 0 when check_period is missing or not numeric, and that 0
                        // is stored.
                        int pay_period = innerobject.optInt(LOGIN_CHECK_PERIOD_VALUE);
                        MtaSdkUtils.setIntForKey(TvTencentSdk.getmInstance().getContext(), "login_check_period", pay_period);
                    } else if(TextUtils.equals(key, REPORT_SPAN_TIME)) {
                        JSONObject innerobject = new JSONObject(value);
                        // time_span_min defaults to 5 and is_can_report to true when they are
                        // absent. The span is stored under the msg_report_span_cfg name itself.
                        int spanTime = innerobject.optInt("time_span_min",5);
                        MtaSdkUtils.setIntForKey(TvTencentSdk.getmInstance().getContext(), REPORT_SPAN_TIME, spanTime);
                        boolean isCanReport = innerobject.optBoolean("is_can_report",true);
                        ServerTimeHelper.getInstance().setIsCanReport(isCanReport);
                        TVCommonLog.i(TAG, "spanTime "+ spanTime + ", isCanReport:" + isCanReport);
                    }
                }
            }catch (JSONException e){
                TVCommonLog.e(TAG, "save JSONException:"+e.toString());
            }
        }
    }

    /**
     * An empty key returns "" without any lookup. A null or empty cached value falls back to
     * storage, and a missing SDK context then returns "". Only keys written by save2SharedPre can
     * be found in storage.
     */
    public static String getCommonCfg(String key) {
        String ret = "";
        if (TextUtils.isEmpty(key)) {
            TVCommonLog.i(TAG, "### getCommonCfg key empty");
            return ret;
        }
        ret = mCommonCfgInfoMap.get(key);
        if (TextUtils.isEmpty(ret)) {
            TVCommonLog.i(TAG, "### getCommonCfg from sharePrefernce");
            Context context = TvTencentSdk.getmInstance().getContext();
            if (context == null) {
                TVCommonLog.i(TAG, "### getCommonCfg context null");
                return "";
            }
            SharedPreferences sharePrefernce = context.getSharedPreferences("commoncfgmanager", Context.MODE_PRIVATE);
            if (sharePrefernce != null) {
                ret = sharePrefernce.getString(key, "");
            }
        }
        TVCommonLog.i(TAG, "### getCommonCfg " + key + " = " + ret);
        return ret;
    }
}
