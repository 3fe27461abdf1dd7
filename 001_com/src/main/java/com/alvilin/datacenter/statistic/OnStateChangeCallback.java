package com.alvilin.datacenter.statistic;

import java.util.HashMap;

/**
 * Receives the play statistics events, one key/value map each.
 */
public interface OnStateChangeCallback {
    void onStateChange(HashMap<String, Object> event);
}
