/*
 * Singleton whose host is read on each call from the license domain given to TvTencentSdk.init.
 */
package com.tencent.ktsdk.common.common;

import com.tencent.ktsdk.main.TvTencentSdk;

/**
 * 配置服务的域名, 即牌照方域名
 */
public class ConfigDataMng {
    private static final ConfigDataMng sInstance = new ConfigDataMng();

    public static ConfigDataMng getInstance() {
        return sInstance;
    }

    public String getHost() {
        return TvTencentSdk.getmInstance().getLicenseDomain();
    }
}
