/*
 * Turns each report into a string map, logs it at INFO through LoggerAdapter.defaultLogger, then
 * passes it to the Reporter set by setReporter, if any. The typed helpers only fix the event and
 * key names passed to report.
 */
package com.tencent.httpdns.utils;

import android.util.Log;

import com.tencent.httpdns.HttpDNS;
import com.tencent.httpdns.model.BGPIPListItem;

import java.util.HashMap;
import java.util.Map;

/**
 * HttpDNS 上报: 每个结果作为 HttpDnsEvent 发给 Reporter, 并打日志
 */
public class ReportHelper {
    private static final String TAG = "HttpDNSReport";
    /**
     * Volatile so that HttpDNS.setReporter on one thread reaches reports made on others; while it
     * is null, events are only logged.
     */
    private static volatile HttpDNS.Reporter sReporter;

    public static void setReporter(HttpDNS.Reporter reporter) {
        sReporter = reporter;
    }

    /**
     * @param keyValues 依次为 key, value
     */
    public static void report(HttpDnsEvent event, Object... keyValues) {
        Map<String, String> info = new HashMap<>();
        // Pairs are read two at a time and a trailing unpaired key is dropped: ("host", "a", "ip")
        // gives {host=a}. String.valueOf turns null into "null", and a repeated key keeps its last
        // value.
        for (int i = 0; i + 1 < keyValues.length; i += 2) {
            info.put(String.valueOf(keyValues[i]), String.valueOf(keyValues[i + 1]));
        }
        // Logging happens before and independently of the reporter, so each event is logged even
        // with no reporter set.
        LoggerAdapter.defaultLogger.log(Log.INFO, TAG, event + " " + info);
        HttpDNS.Reporter reporter = sReporter;
        if (reporter != null) {
            reporter.report(event, info);
        }
    }

    public static void reportUpdateBGPIPSuccess(long elapse, String result, String url) {
        report(HttpDnsEvent.HttpDNS_UPDATE_BGPIP_SUCCESS, "elapse", elapse, "result", result, "url", url);
    }

    public static void reportUpdateBGPIPNULL(long elapse, String result, String url) {
        report(HttpDnsEvent.HttpDNS_UPDATE_BGPIP_NULL, "elapse", elapse, "result", result, "url", url);
    }

    public static void reportUpdateBGPIPError(long elapse, int code, int responseCode, String url) {
        report(HttpDnsEvent.HttpDNS_UPDATE_BGPIP_ERROR, "elapse", elapse, "code", code,
                "responseCode", responseCode, "url", url);
    }

    public static void reportResolveHttpDnsNotSupport(String host, BGPIPListItem item, String supportHosts) {
        // A null item yields "null" for both flag and ipList; the list is rendered by its
        // toString.
        report(HttpDnsEvent.HttpDNS_HOST_NOT_SUPPORT, "host", host,
                "flag", item == null ? null : item.mFlag,
                "ipList", item == null ? null : item.mIPlist, "supportHost", supportHosts);
    }

    public static void reportResolveHttpDnsUseHttpSuccess(long elapse, String host, String url, String result) {
        report(HttpDnsEvent.HttpDNS_RESOLVE_SUCCESS, "elapse", elapse, "host", host, "url", url, "result", result);
    }

    public static void reportResolveHttpDnsNoIp(long elapse, String host, String url, String result) {
        report(HttpDnsEvent.HttpDNS_RESOLVE_NO_IP, "elapse", elapse, "host", host, "url", url, "result", result);
    }

    public static void reportResolveHttpDnsError(long elapse, String host, String url, int code, int responseCode) {
        report(HttpDnsEvent.HttpDNS_RESOLVE_ERROR, "elapse", elapse, "host", host, "url", url,
                "code", code, "responseCode", responseCode);
    }

    public static void reportResolveHttpDnsException(String host, Exception e) {
        // The exception is sent as its full stack trace string, unlike HttpDNS.getAddrByName,
        // which passes the exception itself and so reports its toString.
        report(HttpDnsEvent.HttpDNS_RESOLVE_EXCEPTION, "host", host, "exception", Log.getStackTraceString(e));
    }
}
