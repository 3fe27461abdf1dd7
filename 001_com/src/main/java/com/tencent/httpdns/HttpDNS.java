/*
 * Static front end that resolves a host name to an IP. getAddrByName first tries the
 * HttpDNSService set up by init when its filterRequest accepts the host, falls back to the system
 * resolver when that yields nothing, and reports the cost of each path through ReportHelper. init
 * must run first; it also feeds connectivity changes to NetworkHandler. The remaining methods
 * forward cache and list control to HttpDNSService and IpCacheManager.
 */
package com.tencent.httpdns;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.text.TextUtils;

import com.tencent.httpdns.utils.HttpDnsEvent;
import com.tencent.httpdns.utils.NetworkHandler;
import com.tencent.httpdns.utils.ReportHelper;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Map;

/**
 * HttpDNS 对外接口: 白名单内的域名经 HttpDNS 解析, 其余或失败时走本地 DNS
 */
public final class HttpDNS {

    public interface Logger {
        void log(int priority, String tag, String log);
    }

    public interface Reporter {
        void report(HttpDnsEvent event, Map<String, String> info);
    }

    /**
     * Null until init; volatile so that a service set on one thread is seen by resolvers on
     * others.
     */
    static volatile HttpDNSService sService;

    private HttpDNS() {
    }

    public static void setReporter(Reporter reporter) {
        ReportHelper.setReporter(reporter);
    }

    public static void init(Context context, String dbSuffix) {
        // The application context is preferred so that the receiver registered below does not hold
        // on to a shorter-lived context.
        Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        sService = new HttpDNSService(appContext, dbSuffix);
        // NetworkHandler is initialised before the receiver is registered, because the receiver
        // may run as soon as it is registered and it calls getNetworkHandler.
        NetworkHandler.init(appContext);
        appContext.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                NetworkHandler.getNetworkHandler().onNetworkChanged();
            }
        }, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    /**
     * 同步解析域名
     * @return IP, 解析不到时为 null
     */
    public static String getAddrByName(String host) {
        HttpDNSService service = sService;
        if (service == null) {
            ReportHelper.report(HttpDnsEvent.HttpDNS_NOT_INIT, "host", host);
            return null;
        }
        if (TextUtils.isEmpty(host)) {
            ReportHelper.report(HttpDnsEvent.HttpDNS_HOST_NULL, "host", host);
            return null;
        }

        String ip = null;
        if (service.filterRequest(host)) {
            long sTime = SystemClock.elapsedRealtime();
            try {
                // Any exception from the service is reported and leaves ip null, so the local
                // lookup below still runs; the cost report is sent either way.
                ip = service.resolveHost(host, true);
            } catch (Exception e) {
                ReportHelper.report(HttpDnsEvent.HttpDNS_IMPL_EXCEPTION, "host", host, "exception", e);
            }
            ReportHelper.report(HttpDnsEvent.HttpDNS_RESOLVE_COST_TIME, "host", host, "ip", ip,
                    "elapse", SystemClock.elapsedRealtime() - sTime);
        }
        // Reached when filterRequest rejected the host or the service gave null or an empty
        // string; a rejected host goes straight to the system resolver.
        if (TextUtils.isEmpty(ip)) {
            long sTime = SystemClock.elapsedRealtime();
            try {
                // InetAddress.getByName blocks until the system resolver answers, so this method
                // belongs off the main thread.
                ip = InetAddress.getByName(host).getHostAddress();
            } catch (UnknownHostException e) {
                ReportHelper.report(HttpDnsEvent.HttpDNS_GAIEXCEPTION_NOT_FOUND, "host", host, "exception", e);
                ip = null;
            }
            ReportHelper.report(HttpDnsEvent.LocalDNS_RESOLVE_COST_TIME, "host", host, "ip", ip,
                    "elapse", SystemClock.elapsedRealtime() - sTime);
        }
        return ip;
    }

    public static void renewCachedIp(String host) {
        HttpDNSService service = sService;
        if (service != null) {
            service.renewCacheIp(host);
        }
    }

    public static void clearCache(boolean toRenew) {
        HttpDNSService service = sService;
        if (service != null) {
            service.clearCache(toRenew);
        }
    }

    public static void setUpdateBGPIPUrl(String url) {
        HttpDNSService.setUpdateBGPIPUrl(url);
    }

    /**
     * 提交一次访问该 IP 的耗时, 用于 IP 的选择
     */
    public static void updateIpElapse(String ip, long elapse) {
        IpCacheManager.update(0, ip, elapse);
    }
}
