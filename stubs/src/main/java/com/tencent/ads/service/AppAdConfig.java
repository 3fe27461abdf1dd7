package com.tencent.ads.service;

import com.tencent.tads.main.AdServiceHandler;

/**
 * Stand-in for the ad SDK's config (outside code, an ad service): keeps the host's handler;
 * {@link #simulateStatusUpdate} stands for the ad SDK reporting a status.
 */
public class AppAdConfig {

    private static final AppAdConfig sInstance = new AppAdConfig();
    private AdServiceHandler mAdServiceHandler;

    public static AppAdConfig getInstance() {
        return sInstance;
    }

    public void setAdServiceHandler(AdServiceHandler handler) {
        mAdServiceHandler = handler;
    }

    public void simulateStatusUpdate(String status) {
        if (mAdServiceHandler != null) {
            mAdServiceHandler.onTadStatusUpdate(status);
        }
    }
}
