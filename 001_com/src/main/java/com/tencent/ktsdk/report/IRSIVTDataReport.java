/*
 * Queues playback measurement URLs ("start" and "heart_beat"), persists the queue and sends the
 * URLs one at a time as HTTP GETs from background threads. A single instance holds the queue, and
 * its constructor restores the queue from "mta_sdk_pref" and starts sending. triggerReport allows
 * one request in flight through the isReporting flag and dequeues the head. On failure the URL is
 * requeued at the back and the next try waits 10 s. On success the cache is rewritten and the next
 * send waits 2 s. While offline it polls every 30 s. Each worker thread calls triggerReport again
 * when it ends, so the queue drains until it is empty.
 */
package com.tencent.ktsdk.report;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.text.TextUtils;

import com.tencent.ktsdk.common.log.TVCommonLog;
import com.tencent.ktsdk.main.TvTencentSdk;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONObject;

public class IRSIVTDataReport {
    private static final String TAG = "IRSIVTDataReport";

    private static IRSIVTDataReport instance ;
    /**
     * Query prefix shared by all requests. It is built on the first getRequestUrl call and reused
     * for the life of the process, so device fields captured then are never refreshed.
     */
    private static String commonUrl = "";
    // 必须上报的数据
    private ArrayList<String> needReportEvent;
    private final String ISR_CACHE_DATA = "isr_cache_data";
    /**
     * Static flag that limits sending to one request in flight. triggerReport sets it under the
     * lock, and the worker thread clears it when it finishes.
     */
    private static boolean isReporting = false;

    /**
     * Because the cache is restored here, the first getInstance call may already start sending
     * stored reports.
     */
    private IRSIVTDataReport(){
        initCacheData();
    }

    public static IRSIVTDataReport getInstance(){
        if (instance == null) {
            synchronized (IRSIVTDataReport.class) {
                if (instance == null) {
                    instance = new IRSIVTDataReport();
                }
            }
        }
        return instance;
    }

    /***
     * 上报开始播放的观测点
     * @param vid 视频VID
     * @param channelId 视频频道ID
     * @param duration 播放持续的时长
     * @param position 播放的当前位置
     */
    public synchronized void reportIRSStartPlayer(String vid, String channelId,
                                     long duration, long position){
        // The event is queued and persisted before any send is tried, so it stays in storage if
        // the process ends before it goes out.
        String requestUrl = getRequestUrl("start", vid, channelId, duration, position);
        if (needReportEvent == null){
            needReportEvent = new ArrayList<>();
        }
        needReportEvent.add(requestUrl);
        saveCacheData();
        triggerReport();
    }

    /***
     * 上报心跳的观测点
     * @param vid 视频VID
     * @param channelId 视频频道ID
     * @param duration 播放持续的时长
     * @param position 播放的当前位置
     */
    public synchronized void reportIRSStopPlayer(String vid, String channelId,
                                    long duration, long position){
        // Same flow as reportIRSStartPlayer, except the type sent is heart_beat.
        String requestUrl = getRequestUrl("heart_beat", vid, channelId, duration, position);
        if (needReportEvent == null){
            needReportEvent = new ArrayList<>();
        }
        needReportEvent.add(requestUrl);
        saveCacheData();
        triggerReport();
    }

    /***
     * 生成上报请求的URL
     */
    private String getRequestUrl(String type, String vid, String chnlId,
                                 long duration, long position){
        // sysver stays "android" if encoding throws; otherwise it holds the URL-encoded release
        // string.
        if (TextUtils.isEmpty(commonUrl)){
            String sysver = "android";
            try {
                sysver = URLEncoder.encode(Build.VERSION.RELEASE,"UTF-8");
            } catch (Exception e) {}
            StringBuffer url = new StringBuffer();
            url.append("http://irs01.com/hvt?");
            url.append("_ua=UA-PLACEHOLDER");
            url.append("&_t=i&_z=m&os=0&app_name=tencent");
            url.append("&mac=").append(formatMacAddr());
            url.append("&os_version=").append(sysver);
            url.append("&device_name=").append(TvTencentSdk.getmInstance().getPT()+
                    TvTencentSdk.getmInstance().getChannel());
            url.append("&app_version=").append(MtaSdkUtils.getVersionName(TvTencentSdk.getmInstance().
                    getContext()));

            commonUrl = url.toString();
        }
        // ts is the local clock in milliseconds at queue time, not send time, so a retry resends
        // the original timestamp. vid and chnlId are appended as given.
        StringBuffer requestUrl = new StringBuffer();
        requestUrl.append(commonUrl);
        requestUrl.append("&type=").append(type);
        requestUrl.append("&v_id=").append(vid);
        requestUrl.append("&p_channel_id=").append(chnlId);
        requestUrl.append("&spend=").append(duration);
        requestUrl.append("&progress=").append(position);
        requestUrl.append("&ts=").append(System.currentTimeMillis());
        requestUrl.append("&p_client_id=").append(TvTencentSdk.getmInstance().getGuid());

        return requestUrl.toString();
    }

    /***
     * 格式化Mac的数据
     */
    private String formatMacAddr(){
        // Strips colons and upper-cases the address, so "aa:bb:cc:dd:ee:ff" becomes
        // "AABBCCDDEEFF". An empty or null MAC is returned unchanged.
        String mac = MtaSdkUtils.getEthMac(TvTencentSdk.getmInstance().getContext());
        // 把:去掉
        if (!TextUtils.isEmpty(mac)){
            mac = mac.replaceAll(":","").toUpperCase();
        }
        return mac;
    }


    /**
     * Returns at once if a request is in flight or the queue is empty. Otherwise it either starts
     * a send or schedules a later retry.
     */
    public synchronized void triggerReport(){
        if (isReporting){
            TVCommonLog.i(TAG, "isReporting: " + isReporting);
            return;
        }
        if (needReportEvent == null || needReportEvent.size() < 1){
            isReporting = false;
            TVCommonLog.i(TAG, "needReportEvent is empty, isReporting: " + isReporting);
            return;
        }
        // 检测网络是否连接，未连接时稍后重试
        if (!MtaSdkUtils.isNetworkConnect(TvTencentSdk.getmInstance().getContext())){
            // While offline nothing is dequeued. This thread waits 30 s and calls again, and each
            // such call made while offline starts its own waiting thread.
            new Thread(new Runnable() {
                public void run() {
                    try {
                        //等待(等待时间自己按情况设定)
                        Thread.sleep(30000);
                    } catch (InterruptedException e) {
                        TVCommonLog.e(TAG, "InterruptedException: " + e.toString());
                    }
                    triggerReport();
                }
            }).start();
        } else {
            if (isReporting){
                TVCommonLog.i(TAG, "2 isReporting: " + isReporting);
                return;
            }
            isReporting = true;
            // The head is removed before sending, but the cache is not rewritten yet. The stored
            // copy keeps the URL until a successful send calls saveCacheData.
            final String requestUrl = needReportEvent.remove(0);
            new Thread(new Runnable() {
                public void run() {
                    boolean isOk = connentUrl(requestUrl);
                    // A failed URL goes to the back of the queue under the lock, and the next
                    // attempt waits 10 s. With queue [A,B] and A failing, the order becomes [B,A].
                    if (!isOk){
                        synchronized (IRSIVTDataReport.this) {
                            if (needReportEvent == null) {
                                needReportEvent = new ArrayList<String>();
                            }
                            needReportEvent.add(requestUrl);
                        }
                        //等待(等待时间自己按情况设定)
                        try {
                            Thread.sleep(10000);
                        } catch (InterruptedException e) {
                            TVCommonLog.e(TAG, "InterruptedException: " + e.toString());
                        }
                    } else {
                        // Persists the shortened queue, then waits 2 s before the next request.
                        saveCacheData();
                        //等待(等待时间自己按情况设定)
                        try {
                            Thread.sleep(2000);
                        } catch (InterruptedException e) {
                            TVCommonLog.e(TAG, "InterruptedException: " + e.toString());
                        }
                    }
                    // 设置不上报标志位
                    isReporting = false;
                    triggerReport();
                }
            }).start();
        }
    }

    /***
     * 连接URL
     */
    private boolean connentUrl(String url_Name){
        // Only status 200 counts as delivered, and the response body is not read. Other codes and
        // any exception (bad URL, the 10 s connect timeout, I/O errors) return false, so the
        // caller requeues the URL.
        try {
            // 创建url资源
            URL url = new URL(url_Name);
            // 建立http连接
            HttpURLConnection http = (HttpURLConnection) url.openConnection();
            // 设置允许输入
            http.setDoInput(true);

            //设置超时时间
            http.setConnectTimeout(10000);
            http.setRequestMethod("GET");
            http.setRequestProperty("accept", "*/*");
            int resCode = http.getResponseCode();
            TVCommonLog.i(TAG, "connentUrl: " + url_Name +", statusCode: " + resCode);
            if (resCode == 200) {
                return true;
            }
        }catch (Exception ex){
            TVCommonLog.e(TAG, "Exception: " + ex.getMessage());
        }
        return false;
    }

    /**
     * Restores the queue from the JSON string under "isr_cache_data" by splitting "irs_data" on
     * the comma that saveCacheData joins with. Nothing is restored when the context is null or the
     * stored value is empty.
     */
    private void initCacheData(){
        String data = "";
        Context context = TvTencentSdk.getmInstance().getContext();
        if (context != null) {
            SharedPreferences settings = context.getSharedPreferences("mta_sdk_pref", Context.MODE_PRIVATE);
            data = settings.getString(ISR_CACHE_DATA, "");
            if (TextUtils.isEmpty(data)) {
                return;
            }
            if (needReportEvent == null){
                needReportEvent = new ArrayList<>();
            }
            try{
                JSONObject json = new JSONObject(data);
                String irs_data = json.optString("irs_data", "");
                if (!TextUtils.isEmpty(irs_data)) {
                    // triggerReport runs here, inside the constructor, so sending can begin before
                    // getInstance returns.
                    String[] irsList = irs_data.split(",");
                    if (irsList != null && irsList.length > 0) {
                        for (String key : irsList) {
                            needReportEvent.add(key);
                            TVCommonLog.i(TAG, "initCacheData, key: " + key);
                        }
                        // 尝试上报数据
                        triggerReport();
                    }
                }
            }catch (Exception ex){
                TVCommonLog.e(TAG, "initCacheData, ex: "+ ex.toString());
            }
        }
    }

    private synchronized void saveCacheData(){
        Context context = TvTencentSdk.getmInstance().getContext();
        if (context != null) {
            try {
                SharedPreferences settings = context.getSharedPreferences("mta_sdk_pref", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = settings.edit();

                JSONObject cacheData = new JSONObject();
                // An empty or null queue is written as irs_data "", which initCacheData treats as
                // nothing to restore.
                if (needReportEvent != null && needReportEvent.size() >= 1) {
                    StringBuffer str = new StringBuffer();
                    for(int i = 0; i < needReportEvent.size(); i++) {
                        str.append(needReportEvent.get(i));
                        if (i != needReportEvent.size() - 1) {
                            str.append(",");
                        }
                    }
                    cacheData.put("irs_data", str.toString());
                } else {
                    cacheData.put("irs_data", "");
                }
                editor.putString(ISR_CACHE_DATA, cacheData.toString());
                editor.commit();
            } catch (Exception e) {
                TVCommonLog.e(TAG, "saveCacheData, ex: " + e.toString());
            }
        }
    }
}
