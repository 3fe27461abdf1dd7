package com.alvilin.common.setting;

public class DefaultURL {

    private static final String COLLECT_URL = "http://collect.ktsdk.test/statistic/collect";

    /**
     * The collect server; "set_online_params" can point the collector elsewhere.
     */
    public static String getCollectUrl() {
        return COLLECT_URL;
    }
}
