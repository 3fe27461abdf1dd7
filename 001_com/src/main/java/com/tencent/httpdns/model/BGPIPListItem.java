/*
 * Plain public-field holder; ReportHelper's not-support report reads its flag and IP list.
 */
package com.tencent.httpdns.model;

import java.util.List;

/**
 * HttpDNS 服务器列表
 */
public class BGPIPListItem {
    public int mFlag;
    public long mLastUpdateTime;
    public List<String> mIPlist;
}
