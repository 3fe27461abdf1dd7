package com.tencent.qqlive.mediaplayer.api;

import android.content.Context;

/**
 * Stand-in for the player SDK's manager (outside code): keeps its state in statics (initialised,
 * plugin installed), installs its plugin with progress then success, hands out the stand-in
 * factory, and logs its own steps through the listener set with setOnLogListener.
 */
public class TVK_SDKMgr {

    public static final String SDK_VERSION = "stand-in 1.0";
    private static final String TAG = "TVK_SDKMgr";

    public interface OnLogListener {
        int w(String tag, String msg);

        int v(String tag, String msg);

        int i(String tag, String msg);

        int e(String tag, String msg);

        int d(String tag, String msg);
    }

    public interface InstallListener {
        void onInstalledSuccessed();

        void onInstalledFailed(int errorCode);

        void onInstallProgress(float progress);
    }

    private static OnLogListener sLogListener;
    private static boolean sInit;
    private static boolean sInstalled;
    private static boolean sDebug;
    private static String sAppKey = "";
    private static String sGuid = "";
    private static final StandInProxyFactory FACTORY = new StandInProxyFactory();

    public static void setOnLogListener(OnLogListener listener) {
        sLogListener = listener;
    }

    static void log(String msg) {
        OnLogListener listener = sLogListener;
        if (listener != null) {
            listener.i(TAG, msg);
        }
    }

    public static void initSdk(Context context, String appKey, String appID) {
        initSdkWithGuid(context, appKey, appID, "");
    }

    public static void initSdkWithGuid(Context context, String appKey, String appID, String guid) {
        sAppKey = appKey;
        sGuid = guid;
        sInit = true;
        log("initSdk appID: " + appID + ", guid: " + guid);
    }

    public static boolean isInit() {
        return sInit;
    }

    public static void installPlugin(Context context, InstallListener listener) {
        log("installPlugin");
        listener.onInstallProgress(0.5f);
        listener.onInstallProgress(1f);
        sInstalled = true;
        listener.onInstalledSuccessed();
    }

    public static boolean isInstalled(Context context) {
        return sInstalled;
    }

    public static boolean checkSdkPluginMode() {
        return false;
    }

    public static String getAdChid() {
        return sAppKey;
    }

    public static String getPlatform() {
        return "android_tv";
    }

    public static String getSdkVersion() {
        return SDK_VERSION;
    }

    public static void setDebugEnable(boolean debug) {
        sDebug = debug;
        log("setDebugEnable " + debug);
    }

    public static TVK_IProxyFactory getProxyFactory() {
        return FACTORY;
    }
}
