/*
 * Keeps the resolved IP entries per host and picks one for each lookup, favouring IPs whose
 * average elapse is lower. getIp reads the host's list, asks for a refresh once 0.75 of the TTL
 * has passed, and calls getRandomIp. getRandomIp buckets entries by mAvgElapse and picks at random
 * within the fastest non-empty bucket. update posts an UpdateTask to a background HandlerThread,
 * which folds a new elapse into the matching entry's running average. getIp and UpdateTask both
 * lock the host's list while touching its entries.
 */
package com.tencent.httpdns;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Process;
import android.util.Log;

import com.tencent.httpdns.model.IpCachedItem;
import com.tencent.httpdns.utils.LoggerAdapter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;

/**
 * RequestHost的缓存和本地解析管理
 */
class IpCacheManager {
    private static final ConcurrentHashMap<String, List<IpCachedItem>> CACHED_MAP = new ConcurrentHashMap<>();
    /**
     * Upper bounds of two speed buckets for mAvgElapse, [0, 50000) and [50000, 150000); entries at
     * 150000 or above fall in no bucket.
     */
    private static final int[] SPEED_SECTION = new int[] {
            50000, 150000
    };
    // 用于轮询的List
    private static final ConcurrentHashMap<String, List<List<IpCachedItem>>> SECTION_LIST_MAP = new ConcurrentHashMap<>();
    // 用于更新的异步线程
    private static final HandlerThread UPDATE_THREAD = new HandlerThread("update_elapse_thread", Process.THREAD_PRIORITY_BACKGROUND);
    /**
     * Handler on the background thread, so elapse updates run one at a time in order.
     */
    private static Handler sHandler;

    static {
        // Started in the static initializer so update can post from its first call.
        UPDATE_THREAD.start();
        sHandler = new Handler(UPDATE_THREAD.getLooper());
    }

    /**
     * 获取缓存的 Map
     * @return 缓存的 Map
     */
    public static ConcurrentHashMap<String, List<IpCachedItem>> getCachedMap() {
        return CACHED_MAP;
    }

    /**
     * 添加HttpDNS解析后获得的IP结果
     * @param host 解析的Host
     * @param itemList 解析后得到的IP列表
     */
    public static void add(String host, List<IpCachedItem> itemList) {
        // Replaces the host's earlier list, so speed figures gathered for the old entries are
        // dropped.
        CACHED_MAP.put(host, itemList);
    }

    /**
     * 向缓存提交访问结果
     * @param ip 需要处理的IP
     * @param elapse 对应的请求耗时
     */
    public static void update(int type, String ip, long elapse) {
        // Returns at once; the average changes later on the background thread.
        sHandler.post(UpdateTask.acquire(type, ip, elapse));
    }

    /**
     * 查询缓存的IP列表, 如果超过TTL的0.75就请求一次新的结果, 并更新缓存
     * @param host 需要查询的 Host
     */
    public static String getIp(String host) {
        List<IpCachedItem> itemList = CACHED_MAP.get(host);
        String ip = null;
        if (itemList != null && itemList.size() != 0) {
            // TTL and age come from the first entry only, since parseResult sets them on every
            // entry of a reply in one pass. Example: mTTL 600 gives ttl 600000 ms, so a renewal is
            // requested once 450000 ms have passed, while the cached IP is still returned.
            IpCachedItem testItem = itemList.get(0);
            long interval = System.currentTimeMillis() - testItem.mLastUpdateTime;
            long ttl = testItem.mTTL * 1000;
            // TTL*0.75之后重新发起一个请求
            if (interval >= ttl * 0.75) {
                LoggerAdapter.defaultLogger.log(Log.INFO, "HttpDNS", "over TTL's 0.75, request new ip, interval: " + interval + "ms, ttl: " + (ttl) + "ms");
                HttpDNS.renewCachedIp(host);
            }

            // Locks the list against UpdateTask changing averages while entries are bucketed.
            synchronized (itemList) {
                ip = getRandomIp(host, itemList);
            }
        }
        return ip;
    }

    /**
     * 轮询的实现
     * 按照响应时间进行分组, 在不同组内进行轮询, 理念是: 响应时间好的, 请求的概率高
     */
    private static synchronized String getRandomIp(String host, List<IpCachedItem> itemList) {
        // 按照 Section进行分组, 用于 range轮询
        List<List<IpCachedItem>> sectionList = SECTION_LIST_MAP.get(host);
        // Bucket lists are created once per host and kept, but emptied at the end of each call, so
        // they hold nothing between calls.
        if (sectionList == null) {
            sectionList = new ArrayList<>();
            for (int i = 0; i < SPEED_SECTION.length; i++) {
                sectionList.add(new ArrayList<IpCachedItem>());
            }
            SECTION_LIST_MAP.put(host, sectionList);
        }

        // 最小时间
        long minElapse = Integer.MAX_VALUE;
        // 没有任何 section 命中的时候, 返回最快的结果
        IpCachedItem minElapseItem = null;

        // Each entry is also checked as the fastest so far, which is the answer when no bucket
        // gets an entry.
        for (IpCachedItem item : itemList) {
            // 用于标记最小
            if (item.mAvgElapse < minElapse) {
                minElapse = item.mAvgElapse;
                minElapseItem = item;
            }

            // 判定所在的 Section
            int addSection = 0;
            for (int i = 0; i < SPEED_SECTION.length; i++) {
                int section = SPEED_SECTION[i];
                // addSection is the running lower bound: 0 for the first bucket and 50000 for the
                // second. Example: 30000 goes to bucket 0, 120000 to bucket 1, and 180000 to none.
                if (item.mAvgElapse >= addSection &&
                        item.mAvgElapse < section) {
                    // 直接选中, 跳出循环
                    sectionList.get(i).add(item);
                    break;
                }
                addSection += section;
            }
        }

        // 如果找到某个合适的 section, 就对这个 list 随机查找一个
        for (List<IpCachedItem> cachedItems : sectionList) {
            // Buckets are tried fastest first, so any entry in bucket 0 rules out slower ones;
            // inside a bucket each entry is equally likely.
            int length = cachedItems.size();
            if (length > 0) {
                // 范围在 [0, length)
                Random random = new Random();
                int rand = random.nextInt(length);
                minElapseItem = cachedItems.get(rand);
                break;
            }
        }

        String ip = null;
        if (minElapseItem != null) {
            // Counts the pick; UpdateTask uses this count as the sample size of the average.
            minElapseItem.mHitTime++;
            ip = minElapseItem.mIp;
        }

        // 将所有section清空, 解决无效占用的问题
        for (List<IpCachedItem> cachedItems : sectionList) {
            cachedItems.clear();
        }

        return ip;
    }

    /**
     * 用于异步更新请求耗时的 Task, 每次提交一个.
     */
    private static class UpdateTask implements Runnable {
        String mIp;
        long mElapse;

        static UpdateTask acquire(int type, String ip, long elapse) {
            UpdateTask task = new UpdateTask();
            task.mIp = ip;
            task.mElapse = elapse;
            return task;
        }

        @Override
        public void run() {
            // 查看哪个HostMap包含这个 IP
            Collection<List<IpCachedItem>> values = CACHED_MAP.values();
            // Scans every host's list and updates the first entry whose IP matches, then stops, so
            // an IP shared by two hosts is updated under one only.
            for (List<IpCachedItem> value : values) {
                boolean isBreak = false;
                for (IpCachedItem item : value) {
                    if (item.mIp.equals(mIp)) {
                        synchronized (value) {
                            // 如果hitTime为0, 加为1
                            if (item.mHitTime == 0) {
                                item.mHitTime++;
                            }
                            // Running mean with mHitTime as the count and mElapse / 1000 as the
                            // new sample. Example: mHitTime 3, mAvgElapse 40, mElapse 70000 gives
                            // ((2 * 40) + 70) / 3 = 50. The bump from 0 to 1 above avoids dividing
                            // by zero when the IP was never picked.
                            item.mAvgElapse = ((item.mHitTime - 1) * item.mAvgElapse + mElapse / 1000) / item.mHitTime;
                        }
                        isBreak = true;
                        break;
                    }
                }
                if (isBreak) {
                    break;
                }
            }
        }
    }
}
