/*
 * Resolves host names by sending an HTTP GET to one server from a stored list of server IPs, and
 * parses its "ip1;ip2;...,ttl" reply into cache entries held by IpCacheManager. The server list is
 * loaded from SharedPreferences at construction. It is refreshed on the shared pool from a
 * configurable URL at most once per interval and written back after each attempt. resolveHost is
 * the entry point: it checks the flag and suffix whitelist, may start a list refresh, answers from
 * cache when asked, and otherwise queries the server at nIndexOfBGPIP. Repeated request errors
 * move nIndexOfBGPIP forward, and hosts whose replies carry no IP are counted so filterRequest can
 * hold them back. nIndexOfBGPIP, mBGPIPListItem and mCurErrorRequest are shared between callers
 * and pool threads.
 */
package com.tencent.httpdns;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.util.Patterns;

import com.tencent.httpdns.model.BGPIPListItem;
import com.tencent.httpdns.model.IpCachedItem;
import com.tencent.httpdns.okhttp3.OkHttpClient;
import com.tencent.httpdns.okhttp3.Request;
import com.tencent.httpdns.okhttp3.Response;
import com.tencent.httpdns.utils.LoggerAdapter;
import com.tencent.httpdns.utils.ReportHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * HttpDNS 解析相关的内部实现
 */
class HttpDNSService {
    private static final String TAG = "HttpDNSService";
    /**
     * Name of the SharedPreferences file that holds the flag, time and server list under the three
     * keys below.
     */
    private static final String SP_NAME = "httpdnsinfo";

    // BGPIP
    private static final String KEY_FLAG = "BGPIP_flag";
    private static final String KEY_LASTTIME = "BGPIP_lastUpdateTime";
    private static final String KEY_IPLIST = "BGPIP_ipList";

    // request
    private static final ThreadLocal<OkHttpClient> HTTP_CLIENTS = new ThreadLocal<OkHttpClient>() {
        // Each thread gets its own client, built on that thread's first use with sConnectTimeout
        // as both connect and read timeout.
        @Override
        protected OkHttpClient initialValue() {
            OkHttpClient client = new OkHttpClient();
            OkHttpClient.Builder builder = client.newBuilder();
            builder.connectTimeout(sConnectTimeout, TimeUnit.MILLISECONDS);
            builder.readTimeout(sConnectTimeout, TimeUnit.MILLISECONDS);
            return builder.build();
        }
    };
    /**
     * Position in mBGPIPListItem.mIPlist of the server used for queries; switchBGPIP advances it,
     * and both a successful list refresh and filterRequest expiry reset it to 0.
     */
    private int nIndexOfBGPIP = 0;
    /**
     * Three fixed threads with an unbounded queue run host renewals and list refreshes, so extra
     * tasks wait rather than being rejected.
     */
    private static final ThreadPoolExecutor THREAD_POOL = new ThreadPoolExecutor(3, 3, 1, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());
    /**
     * Hosts with a renewal queued or running; the entry keeps renewCacheIp from queuing the same
     * host twice.
     */
    private static final Map<String, Boolean> RENEW_MAP = new ConcurrentHashMap<>();
    private SharedPreferences mSp;
    private BGPIPListItem mBGPIPListItem;
    private static int sConnectTimeout = 5000;
    private static long sUpdateBGPIPInterval = 60 * 60 * 1000;
    /**
     * An empty URL turns list refreshes off; set through setUpdateBGPIPUrl.
     */
    private static String sUpdateBGPIPUrl = "";
    /**
     * Set while a refresh task is queued or running, so at most one refresh is in flight.
     */
    private AtomicBoolean isUpdatingBGPIP = new AtomicBoolean();
    // 默认url
    private static final String DEFAULT_BGPIP = "119.29.29.29";

    /**
     * Host suffixes accepted by isInWhitelist; public and not final, so the array can be replaced
     * before resolving.
     */
    public static String[] sSupportHost = { ".qq.com" };

    /**
     * Per-host count of replies that parsed to no IP, with the time of the first one; read by
     * filterRequest and cleared when switchBGPIP moves to another server.
     */
    private ConcurrentHashMap<String, RequestFailStatus> requestFailStatusMap = new ConcurrentHashMap<>();
    // DNS 过滤条件 1小时
    private static final long MAX_FAIL_TIME_INTERVAL = 60 * 60 * 1000;


    // DNS 过滤条件
    private static final int MAX_FAIL_COUNT = 2;
    private static final int MAX_ERROR_REQUEST = 2;
    /**
     * Error counter for the current server, shared by all hosts; reset by a successful list
     * refresh and on each switch.
     */
    private int mCurErrorRequest = 0;

    /**
     * 构造函数， 解析需要的一些资源和初始化
     * @param context Context上下文
     * @param dbSuffix 未使用
     */
    public HttpDNSService(Context context, String dbSuffix) {
        // The server list must be in memory before resolveHost can build a query URL.
        loadBGPIP(context);
    }

    /**
     * 加载 BGPIP, 没有保存的列表时使用默认 IP 119.29.29.29
     * @param context Context上下文
     */
    private void loadBGPIP(Context context) {
        mSp = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        mBGPIPListItem = new BGPIPListItem();
        // The flag defaults to 1 and the last update time to 0, so with nothing stored the first
        // resolveHost finds a refresh due at once.
        mBGPIPListItem.mFlag = mSp.getInt(KEY_FLAG, 1);
        mBGPIPListItem.mLastUpdateTime = mSp.getLong(KEY_LASTTIME, 0);
        String ipList = mSp.getString(KEY_IPLIST, null);

        if (!TextUtils.isEmpty(ipList)) {
            // Stored entries are joined by ';' as saveBGPIP writes them. Invalid entries are
            // dropped, and if none survive the list is empty and isSupportedHost turns every host
            // down until a refresh.
            String[] ips = ipList.split(";");
            List<String> filterIps = new ArrayList<>();
            for (String ip : ips) {
                if (isValidIp(ip)) {
                    filterIps.add(ip);
                }
            }
            mBGPIPListItem.mIPlist = filterIps;
        } else {
            // Nothing stored: fall back to the single default server.
            List<String> filterIps = new ArrayList<>();
            filterIps.add(DEFAULT_BGPIP);
            mBGPIPListItem.mIPlist = filterIps;
        }
    }

    /**
     * 保存 BGPIP Item来持久化到 sp里
     */
    private void saveBGPIP() {
        if (mSp != null && mBGPIPListItem != null && mBGPIPListItem.mIPlist != null) {
            int size = mBGPIPListItem.mIPlist.size();
            // An empty list is never written, so the stored list keeps its last non-empty value.
            if (size != 0) {
                // Joins entries with ';', e.g. [a, b, c] becomes "a;b;c", the form loadBGPIP
                // splits.
                String ipsString = mBGPIPListItem.mIPlist.get(0);
                if (size > 1) {
                    for (int i = 1; i < size; i++) {
                        ipsString += ";";
                        ipsString += mBGPIPListItem.mIPlist.get(i);
                    }
                }

                // apply writes in the background; flag, time and list go in one edit.
                mSp.edit()
                        .putInt(KEY_FLAG, mBGPIPListItem.mFlag)
                        .putLong(KEY_LASTTIME, mBGPIPListItem.mLastUpdateTime)
                        .putString(KEY_IPLIST, ipsString)
                        .apply();
            }
        }
    }

    /**
     * 過濾掉無效的Ip
     * @param ips ip的列表
     * @return 返回過濾後的ip列表
     */
    private List<String> filterInvalidIP(String[] ips) {
        List<String> filterIps = new ArrayList<>();
        for (String ip : ips) {
            // Logs each rejected entry, unlike the silent check in isValidIp.
            if (Patterns.IP_ADDRESS.matcher(ip).matches()) {
                filterIps.add(ip);
            } else {
                LoggerAdapter.defaultLogger.log(Log.ERROR, TAG, "filterInvalidIP invalid ip: " + ip);
            }
        }

        return filterIps;
    }

    public boolean isValidIp(String ip) {
        if (TextUtils.isEmpty(ip)) {
            return false;
        }
        // Accepts what Patterns.IP_ADDRESS matches, i.e. dotted IPv4 addresses; empty or null
        // input is rejected first.
        return Patterns.IP_ADDRESS.matcher(ip).matches();
    }

    public void clearCache(boolean toRenew) {
        Map<String, List<IpCachedItem>> cachedMap = IpCacheManager.getCachedMap();
        // The host names are copied before clearing, because clear() empties the live key set.
        Set<String> cachedHost = new HashSet<>(cachedMap.keySet());
        cachedMap.clear();
        LoggerAdapter.defaultLogger.log(Log.INFO, TAG, "clear all cached, renew: " + toRenew + ", cachedHost: " + cachedHost);

        // With toRenew, each previously cached host is queued for a fresh lookup on the pool.
        if (toRenew && cachedHost != null && cachedHost.size() > 0) {
            for (String host : cachedHost) {
                renewCacheIp(host);
            }
        }
    }

    public void renewCacheIp(final String host) {
        if (TextUtils.isEmpty(host)) {
            return;
        }

        // put returns null only when no renewal for this host is pending, so concurrent callers
        // queue one task per host.
        if (RENEW_MAP.put(host, true) == null) {
            LoggerAdapter.defaultLogger.log(Log.INFO, TAG, "renew cached ip, host: " + host);
            THREAD_POOL.execute(new Runnable() {
                @Override
                public void run() {
                    // useCache false forces a network query instead of returning the cached entry
                    // that triggered the renewal.
                    resolveHost(host, false);
                    // Removed after the query so a later TTL check can queue a new renewal.
                    RENEW_MAP.remove(host);
                }
            });
        }
    }

    /**
     * UpdateBGPIPList的请求结果解析
     * @param result 请求结果的字符串
     * @return 返回新的解析结果
     */
    private BGPIPListItem parseUpdateBGPIPListResult(String result) {
        if (TextUtils.isEmpty(result)) {
            return null;
        }

        BGPIPListItem listItem = new BGPIPListItem();
        // Reply form is "ip1;ip2,flag"; the last comma splits off the flag. Example: "ip1;ip2,1"
        // gives flag 1 and those of the two entries that pass IP validation.
        int comma = result.lastIndexOf(",");
        if (comma != -1) {
            String flag = result.substring(comma + 1);
            String[] ipsStr = result.substring(0, comma).split(";");
            try {
                listItem.mFlag = Integer.parseInt(flag.trim());
            } catch (NumberFormatException e) {
                // A non-numeric flag rejects the whole reply.
                return null;
            }
            listItem.mIPlist = filterInvalidIP(ipsStr);
            return listItem;
        }
        // No comma at all: the reply is rejected.
        return null;
    }

    /**
     * 解析 HttpDNS 返回结果
     * @param result HTTP 请求返回的字符串
     * @return 返回 List<IpCacheItem> 列表
     */
    private List<IpCachedItem> parseResult(String result, String host) {
        if (TextUtils.isEmpty(result)) {
            return null;
        }

        // 格式: ip1;ip2;ip3,ttl
        try {
            // Same "ip1;ip2,ttl" form. Example: "ip1;ip2,300" yields two entries, each with mTTL
            // 300 and the current time, if both are valid IPs. Without a comma, substring(0, -1)
            // throws and the catch returns null.
            int comma = result.lastIndexOf(",");
            String ttlString = result.substring(comma + 1);
            String[] ipsStr = result.substring(0, comma).split(";");

            List<IpCachedItem> cachedItemList = new ArrayList<>();

            for (String ip : ipsStr) {
                if (isValidIp(ip)) {
                    IpCachedItem cachedItem = new IpCachedItem();
                    cachedItem.mIp = ip;
                    cachedItem.mHost = host;
                    // A bad TTL throws here and the catch returns null, but only when some IP is
                    // valid; with no valid IP an empty list comes back instead.
                    cachedItem.mTTL = Long.parseLong(ttlString.trim());
                    cachedItem.mLastUpdateTime = System.currentTimeMillis();
                    cachedItemList.add(cachedItem);
                }
            }

            return cachedItemList;
        } catch (Exception e) {
            LoggerAdapter.defaultLogger.log(Log.ERROR, TAG, "parse error!!" + "\n" + Log.getStackTraceString(e));
            return null;
        }
    }

    /**
     * http 请求的处理, 统计, 返回 execute(url).string()
     * @param strUrl URL地址
     * @return 返回 HttpDNSResult
     */
    private HttpDNSResult sendHttpGet(String strUrl) {
        // 获取http client
        // 根据URL生成要请求的值
        Request request = new Request.Builder().url(strUrl).build();
        HttpDNSResult result = new HttpDNSResult();
        // Records which server index was current when the request was built, so switchBGPIP can
        // ignore failures from a server that was already left.
        result.indexOfBGPIP = nIndexOfBGPIP;
        long sTime = SystemClock.elapsedRealtime();

        try {
            // 同步方式请求 HTTP
            Response response = HTTP_CLIENTS.get().newCall(request).execute();
            long elapse = SystemClock.elapsedRealtime() - sTime;
            boolean isSuccessful = response.isSuccessful();

            // isSuccessful is true for 2xx statuses; any other status becomes ERR_REQUEST, and the
            // body is still read.
            result.code = isSuccessful ? HttpDNSResult.ERR_OK : HttpDNSResult.ERR_REQUEST;
            result.responseCode = response.code();
            result.result = (response.body() == null) ? null : response.body().string();

            LoggerAdapter.defaultLogger.log(Log.INFO, TAG,
                    "http request, success: " + isSuccessful + ", elapse: " + elapse + "ms, result: " + result +
                            ", " + response);
        } catch (Throwable tr) {
            // Network failures, timeouts and body-reading errors all become ERR_EXCEPTION, which
            // resolveHost does not count toward switching servers.
            result.code = HttpDNSResult.ERR_EXCEPTION;
            result.throwable = tr;
            LoggerAdapter.defaultLogger.log(Log.WARN, TAG, "http request error!! " +
                    "elapse: " + (SystemClock.elapsedRealtime() - sTime) + "ms, Throwable: " + tr);
        }
        return result;
    }

    /**
     * 设置拉取公网 IP 库的 url
     */
    public static void setUpdateBGPIPUrl(String url) {
        sUpdateBGPIPUrl = url;
    }

    /**
     * 判定是否正在从服务器拉取 IP 列表
     * @return 返回是否在拉取结果
     */
    public boolean isUpdatingBGPIP() {
        return isUpdatingBGPIP.get();
    }

    private void updateBGPIPList() {
        // No refresh URL configured: keep the loaded list.
        if (TextUtils.isEmpty(sUpdateBGPIPUrl)) {
            return;
        }

        // 检测时间, 查看是否需要更新结果
        long interval = System.currentTimeMillis() - mBGPIPListItem.mLastUpdateTime;
        // Within one interval of the last attempt nothing happens; a negative interval, as after
        // the clock is set back, counts as due.
        if (interval >= 0 && interval <= sUpdateBGPIPInterval) {
            return;
        }
        // getAndSet lets only the first caller queue a task; the task clears the flag at its end.
        if (!isUpdatingBGPIP.getAndSet(true)) {
            THREAD_POOL.execute(new Runnable() {
                @Override
                public void run() {
                    long sTime = SystemClock.elapsedRealtime();
                    HttpDNSResult result = sendHttpGet(sUpdateBGPIPUrl);
                    if(!TextUtils.isEmpty(result.result)){
                        try{
                            // The body is JSON: result.ret must be 0, then data.httpdns_svr_ip
                            // holds a JSON string whose value field is the "ip1;ip2,flag" text
                            // that replaces result.result. When ret is not 0 the raw body stays
                            // and the parse below decides.
                            JSONObject jAllData = new JSONObject(result.result);
                            JSONObject jResult = jAllData.getJSONObject("result");
                            int retCode = jResult.getInt("ret");
                            if(retCode == 0){
                                JSONObject jsonData = jAllData.getJSONObject("data");
                                LoggerAdapter.defaultLogger.log(Log.INFO, "HttpDNS",
                                        "sendBGPIPHttpGet done, jsonData: " + jsonData);
                                String jsonString=jsonData.getString("httpdns_svr_ip");
                                JSONObject resultJsonString =new JSONObject(jsonString);
                                result.result = resultJsonString.getString("value");
                            }
                        }catch(JSONException e){
                            // A missing key or malformed JSON turns the attempt into an error
                            // report.
                            result.result = "";
                            result.code = HttpDNSResult.ERR_JSON_EXCEPTION;
                        }
                    }
                    long elapse = SystemClock.elapsedRealtime() - sTime;
                    LoggerAdapter.defaultLogger.log(Log.INFO, "HttpDNS",
                            "sendBGPIPHttpGet done, elapse: " + elapse + ", result: " + result);

                    if (result.code == HttpDNSResult.ERR_OK) {
                        BGPIPListItem bgpipListItem = parseUpdateBGPIPListResult(result.result);
                        if (bgpipListItem != null && bgpipListItem.mIPlist != null && bgpipListItem.mIPlist.size() > 0) {
                            // 上报 公网IP库 更新成功
                            ReportHelper.reportUpdateBGPIPSuccess(elapse, result.result, sUpdateBGPIPUrl);
                            // A usable reply replaces the whole list object and restarts at its
                            // first server with a clean error count.
                            mBGPIPListItem = bgpipListItem;
                            nIndexOfBGPIP = 0;
                            mCurErrorRequest = 0;
                        } else {
                            // 上报 公网IP库 返回空值
                            ReportHelper.reportUpdateBGPIPNULL(elapse, result.result, sUpdateBGPIPUrl);

                        }
                    } else {
                        // 上报 公网IP库 请求失败
                        ReportHelper.reportUpdateBGPIPError(elapse, result.code, result.responseCode, sUpdateBGPIPUrl);
                    }
                    // The time is stamped and saved whether or not the refresh worked, so a failed
                    // attempt also waits a full interval before the next one.
                    mBGPIPListItem.mLastUpdateTime = System.currentTimeMillis();
                    saveBGPIP();
                    // Cleared last, so no second refresh can start while this one is still saving.
                    isUpdatingBGPIP.getAndSet(false);
                }
            });
        }
    }

    /**
     * 创建解析的 url
     * @param host 解析的Host
     * @return 返回url
     */
    private String generateQueryUrl(String host) {
        // Returns null when the list is missing or nIndexOfBGPIP is past its end.
        if (mBGPIPListItem == null || mBGPIPListItem.mIPlist == null
                ||mBGPIPListItem.mIPlist.size() <= nIndexOfBGPIP) {
            return null;
        }

        return "http://" + mBGPIPListItem.mIPlist.get(nIndexOfBGPIP) + "/d?dn=" + host + "&ttl=1";
    }

    /**
     * 顯示當前的BGPIP
     * @return BGPIP
     */
    public String getBGPIP() {
        if (mBGPIPListItem == null || mBGPIPListItem.mIPlist == null
                ||mBGPIPListItem.mIPlist.size() <= nIndexOfBGPIP) {
            return null;
        }

        return mBGPIPListItem.mIPlist.get(nIndexOfBGPIP);
    }

    public boolean isInWhitelist(String host) {
        if (!TextUtils.isEmpty(host)) {
            for (String support : sSupportHost) {
                // Plain suffix test: with the entry ".x.com", "a.x.com" matches but "x.com" does
                // not.
                if (host.endsWith(support)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 判断RequestHost是否支持，是根据sSupportHost进行匹配
     * @param host request的Host
     * @return 返回是否支持
     */
    private boolean isSupportedHost(String host) {
        // A flag of 0 from the stored or refreshed list turns resolution off for every host.
        return mBGPIPListItem != null
                && mBGPIPListItem.mFlag != 0
                && mBGPIPListItem.mIPlist != null
                && mBGPIPListItem.mIPlist.size() > 0
                && isInWhitelist(host);
    }

    /**
     * 同步解析接口
     * @param host 解析域名
     * @param useCache 是否使用缓存的IP
     * @return 返回对应的结果
     */
    public String resolveHost(String host, boolean useCache) {
        // 判断是否支持HttpDNS解析
        boolean isSupport = isSupportedHost(host);
        // isSupport is computed before the refresh check, and the refresh runs on the pool, so
        // this call still uses the current list.
        LoggerAdapter.defaultLogger.log(Log.INFO, "HttpDNS", "resolveHost, isSupport: " + isSupport + ", host: " + host);
        // 检测公网IP库是否需要更新
        updateBGPIPList();

        // 不支持解析
        if (!isSupport) {
            // 上报解析结果
            ReportHelper.reportResolveHttpDnsNotSupport(host, mBGPIPListItem, Arrays.toString(sSupportHost));
            return null;
        }

        try {
            // 如果直接使用缓存做IP轮询, 那就尝试直接获取一次, 如果没获取到才走HttpDNS
            if (useCache) {
                // The cache picks among the host's IPs by measured speed and may itself queue a
                // renewal when most of the TTL has passed.
                String ip = IpCacheManager.getIp(host);
                if (!TextUtils.isEmpty(ip)) {
                    return ip;
                }
            }

            // 生成url
            String queryUrl = generateQueryUrl(host);
            if (TextUtils.isEmpty(queryUrl)) {
                LoggerAdapter.defaultLogger.log(Log.WARN, "HttpDNS", "queryUrl is null!! host: " + host);
                return null;
            }

            long sTime = SystemClock.elapsedRealtime();

            // 请求过程
            HttpDNSResult httpDNSResult = sendHttpGet(queryUrl);
            long elapse = SystemClock.elapsedRealtime() - sTime;
            LoggerAdapter.defaultLogger.log(Log.INFO, "HttpDNS", "resolveDns done, elapse: " + elapse + ", result: " + httpDNSResult);

            // 处理结果
            if (httpDNSResult.code == HttpDNSResult.ERR_OK) {
                // The entries replace the host's cache, and the answer is drawn from the cache so
                // the speed-weighted pick applies from the first lookup.
                List<IpCachedItem> cachedItems = parseResult(httpDNSResult.result, host);
                if (cachedItems != null && cachedItems.size() > 0) {
                    IpCacheManager.add(host, cachedItems);
                    ReportHelper.reportResolveHttpDnsUseHttpSuccess(elapse, host, queryUrl, httpDNSResult.result);
                    return IpCacheManager.getIp(host);
                } else {
                    // 解析结果为空，记录失败状态
                    ReportHelper.reportResolveHttpDnsNoIp(elapse, host, queryUrl, httpDNSResult.result);
                    // Only an empty or unparsable reply counts toward filterRequest; request
                    // errors do not.
                    cacheFailStatus(host);
                }
            } else if (httpDNSResult.code == HttpDNSResult.ERR_REQUEST) {
                // A non-2xx status counts toward switching servers, passing the index the request
                // used.
                ReportHelper.reportResolveHttpDnsError(elapse, host, queryUrl, httpDNSResult.code, httpDNSResult.responseCode);
                // http请求错误，切换BGPIP
                switchBGPIP(httpDNSResult.indexOfBGPIP);
            } else {
                // Other codes, such as ERR_EXCEPTION, are reported only and leave the server index
                // alone.
                ReportHelper.reportResolveHttpDnsError(elapse, host, queryUrl, httpDNSResult.code, httpDNSResult.responseCode);
            }
        } catch (Exception e) {
            // Unexpected exceptions are reported, and the call returns null like any other
            // failure.
            ReportHelper.reportResolveHttpDnsException(host, e);
        }
        return null;
    }

    /**
     * Returns the live map itself, so changes by the caller affect filterRequest.
     */
    public ConcurrentHashMap<String, RequestFailStatus> getRequestFailStatusMap() {
        return requestFailStatusMap;
    }

    /**
     * 判断该域名是否满足请求httpdns的条件
     * @param host 域名
     * @return true则可进行请求，则超过最大失败次数且未超过最大失败时间则不可请求
     */
    public boolean filterRequest(String host) {
        // A host is held back once it has 2 counted failures and the first came under an hour ago.
        // Example: failures at T and T+10 min block requests until T+60 min; the first check after
        // that drops the entry and returns true.
        boolean canRequest = true;
        if (requestFailStatusMap.containsKey(host)) {
            RequestFailStatus requestFailStatus = requestFailStatusMap.get(host);
            if (requestFailStatus.getFailCount() >= MAX_FAIL_COUNT) {
                // 检查是否超过最大失败时间间隔
                long currentTime = System.currentTimeMillis();
                long timeInterval = currentTime - requestFailStatus.getFirstFailTime();
                if (timeInterval > MAX_FAIL_TIME_INTERVAL) {
                    // Expiry also sends queries back to the first server in the list, for every
                    // host.
                    nIndexOfBGPIP = 0;
                    // 删除
                    requestFailStatusMap.remove(host);
                    LoggerAdapter.defaultLogger.log(Log.INFO, "HttpDNS", "over maxFailTimeInterval domain: " + host);
                } else {
                    // 过滤
                    LoggerAdapter.defaultLogger.log(Log.INFO, "HttpDNS", "filter domain: " + host);
                    canRequest = false;
                }
            }
        }
        return canRequest;
    }

    /**
     * 处理过失败缓存
     * @param domain 域名
     */
    private void cacheFailStatus(String domain) {
        // firstFailTime is set only on the first failure, so the hour is measured from it however
        // many failures follow.
        if (requestFailStatusMap.containsKey(domain)) {
            RequestFailStatus requestFailStatus = requestFailStatusMap.get(domain);
            requestFailStatus.setFailCount(requestFailStatus.getFailCount() + 1);
        } else {
            RequestFailStatus requestFailStatus = new RequestFailStatus();
            requestFailStatus.setDomain(domain);
            requestFailStatus.setFailCount(1);
            requestFailStatus.setFirstFailTime(System.currentTimeMillis());
            requestFailStatusMap.put(domain, requestFailStatus);
        }
    }

    /**
     * Synchronized so counter and index change together, and only failures from the current index
     * count. Trace from counter 0: the first three calls raise it to 1, 2, 3. The fourth sees 3 >
     * 2, moves to the next server if one exists and clears the per-host failures, then resets to 0
     * and counts itself, leaving 1. On the last server the index stays and only the counter
     * restarts.
     */
    private synchronized void switchBGPIP(int bgpipIndex) {

        if (bgpipIndex == nIndexOfBGPIP) {
            if (mCurErrorRequest > MAX_ERROR_REQUEST) {
                if (mBGPIPListItem != null && mBGPIPListItem.mIPlist != null
                        && mBGPIPListItem.mIPlist.size() > (nIndexOfBGPIP + 1)) {
                    nIndexOfBGPIP++;
                    requestFailStatusMap.clear();
                }
                mCurErrorRequest = 0;
            }
            mCurErrorRequest++;
        }

    }

    /**
     * HTTP 请求返回的结果的包装
     */
    private class HttpDNSResult {
        // 错误码
        public static final int ERR_OK = 0;
        /**
         * ERR_REQUEST marks a non-2xx status, ERR_JSON_EXCEPTION a bad refresh reply, and
         * ERR_EXCEPTION a thrown request.
         */
        public static final int ERR_REQUEST = 1;
        public static final int ERR_JSON_EXCEPTION = 2;
        public static final int ERR_EXCEPTION = 3;
        public static final int ERR_UNKNOWN = -1;

        public int code = ERR_UNKNOWN;
        public int responseCode = -1;
        public String result;
        public int indexOfBGPIP = 0;
        public Throwable throwable;

        @Override
        public String toString() {
            StringBuilder sb = new StringBuilder();
            sb.append("{");
            sb.append("code: ").append(code);
            sb.append(", responseCode: ").append(responseCode);
            sb.append(", result: ").append(result);
            sb.append(", throwable: ").append(throwable);
            sb.append("}");
            return sb.toString();
        }
    }

    /**
     * Failure record for one host: how many replies carried no IP and when the first of them came.
     */
    private class RequestFailStatus {
        private String domain;
        private int failCount;
        private long firstFailTime;

        public void setDomain(String domain) {
            this.domain = domain;
        }


        public int getFailCount() {
            return failCount;
        }

        public void setFailCount(int failCount) {
            this.failCount = failCount;
        }

        public long getFirstFailTime() {
            return firstFailTime;
        }

        public void setFirstFailTime(long firstFailTime) {
            this.firstFailTime = firstFailTime;
        }

        @Override
        public String toString() {
            StringBuilder sb = new StringBuilder();
            sb.append("{");
            sb.append("domain: ").append(domain);
            sb.append(", failCount: ").append(failCount);
            sb.append(", firstFailTime: ").append(firstFailTime);
            sb.append("}");
            return sb.toString();
        }

    }
}
