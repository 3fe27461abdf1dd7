package com.alvilin.plugincenter.filter;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Checks play urls before they are played, off the caller's thread; the result goes to the
 * OnFilterListener. The extras describe the video the url is for.
 */
public abstract class AbstractUrlFilter {

    public interface OnFilterListener {
        void onCheckResult(String url, boolean valid);
    }

    private volatile OnFilterListener mListener;
    protected final Map<String, Object> mExtras = new HashMap<>();

    /**
     * @return the filter of that name ("ad_filter"), or null when there is none
     */
    public static AbstractUrlFilter createFilter(String name) {
        return "ad_filter".equals(name) ? new AdUrlFilter() : null;
    }

    public void setOnFilterListener(OnFilterListener listener) {
        mListener = listener;
    }

    public void setBooleanExtra(String key, boolean value) {
        mExtras.put(key, value);
    }

    public void setJsonExtra(String key, JSONObject value) {
        mExtras.put(key, value);
    }

    public abstract void checkUrl(String url);

    protected void onCheckResult(String url, boolean valid) {
        OnFilterListener listener = mListener;
        if (listener != null) {
            listener.onCheckResult(url, valid);
        }
    }
}
