/*
 * Plain holder with public mutable fields and no methods; callers fill and read it directly.
 */
package com.tencent.httpdns.model;

/**
 * HttpDNS 解析得到的一个 IP 及其统计
 */
public class IpCachedItem {
    public String mIp;
    public String mHost;
    public long mTTL;
    public long mLastUpdateTime;
    public long mAvgElapse;
    public int mHitTime;
}
