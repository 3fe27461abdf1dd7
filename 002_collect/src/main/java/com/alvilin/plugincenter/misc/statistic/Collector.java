package com.alvilin.plugincenter.misc.statistic;

import android.content.Context;

import java.util.List;
import java.util.Map;

/**
 * Collects statistics records and posts them to the collect server.
 */
public abstract class Collector {

    public Collector(Context context) {
    }

    /**
     * Posts one record; it needs a String "cid".
     */
    public abstract Map<String, Object> collectOriginalData(Map<String, Object> dataPool);

    /**
     * Posts the records as one batch.
     */
    public abstract void collectOriginalData(List<Map<String, Object>> events);

    /**
     * Runs a named task, such as "set_online_params".
     */
    public abstract Map<String, Object> executeTask(String key, Map<String, Object> params);

    /**
     * Sends what is cached and stops.
     */
    public abstract void exit();
}
