/*
 * Decides when a connectivity change should clear the HttpDNS cache. Callers signal changes
 * through the INetworkHandler in sNetworkHandler. The default implementation debounces these
 * signals onto its own HandlerThread. It then compares the current network type and Wi-Fi SSID
 * with the last connected ones and calls HttpDNS.clearCache(true) on a real switch. init must
 * store a Context before any check runs.
 */
package com.tencent.httpdns.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;
import android.util.Log;

import com.tencent.httpdns.HttpDNS;

public class NetworkHandler {
    private static final String TAG = "NetworkHandler";

    public final static INetworkHandler DEFAULT_NETWORK_HANDLER = DefaultNetworkHandler.sInstance;
    /**
     * Debounce window in milliseconds, read each time a check is posted.
     */
    private static long sDelay = 5000L;
    private static INetworkHandler sNetworkHandler = DEFAULT_NETWORK_HANDLER;

    private static Context sContext;

    public static void init(Context context) {
        sContext = context;
    }

    /**
     * A null handler keeps the current one, but delay is stored even when negative; both cases
     * only log a warning.
     */
    public static void setNetworkHandler(INetworkHandler networkHandler, long delay) {
        if (networkHandler == null || delay < 0) {
            LoggerAdapter.defaultLogger.log(Log.WARN, TAG, "Illegal Argument, " +
                    "handler is null or delay less than 0");
        }

        if (networkHandler != null) {
            sNetworkHandler = networkHandler;
        }
        sDelay = delay;
    }

    public static INetworkHandler getNetworkHandler() {
        return sNetworkHandler;
    }

    private static final class DefaultNetworkHandler implements INetworkHandler {

        /**
         * Built when DEFAULT_NETWORK_HANDLER is initialised, so this thread starts even if a
         * custom handler later replaces it.
         */
        static DefaultNetworkHandler sInstance = new DefaultNetworkHandler();

        Handler mHandler;
        HandlerThread mThread;
        /**
         * Only logged; decisions use mLastValidNetworkType, which skips DISCONNECTED, and
         * mLastSSID, which updates only on Wi-Fi.
         */
        NetworkType mLastNetworkType;
        NetworkType mLastValidNetworkType;
        String mLastSSID;

        final Runnable NetworkChangedTask = new Runnable() {
            @Override
            public void run() {
                NetworkType curType = getActiveNetworkType();
                WifiManager wifiManager = (WifiManager) sContext.getSystemService(Context.WIFI_SERVICE);
                WifiInfo wifiInfo = wifiManager.getConnectionInfo();
                String curSSID = wifiInfo.getSSID();
                LoggerAdapter.defaultLogger.log(Log.INFO, TAG, "Network Changed in HttpDns, " +
                        "curNetwork: " + curType + ", lastNetwork: " + mLastNetworkType + ", " +
                        "lastValidNetwork: " + mLastValidNetworkType + ", curSSID: " + curSSID + ", " +
                        "lastSSID: " + mLastSSID);
                // The first run sees mLastValidNetworkType null, so it never clears. Example:
                // WIFI, then DISCONNECTED, then MOBILE clears on MOBILE, because the disconnect
                // left WIFI as the last valid type.
                boolean isConnect = (curType != NetworkType.DISCONNECTED);
                boolean isNetTypeChanged = (mLastValidNetworkType != null && curType != mLastValidNetworkType);
                // Between two Wi-Fi states, an unknown or empty SSID on either side counts as a
                // change, so the cache is cleared when identity cannot be confirmed.
                boolean isSsidChanged = (((curType == mLastValidNetworkType) && (curType == NetworkType.WIFI))
                        && (!isValidSSID(curSSID) || !isValidSSID(mLastSSID) ||
                        !curSSID.equals(mLastSSID)));
                if (isConnect && (isNetTypeChanged || isSsidChanged)) {
                    LoggerAdapter.defaultLogger.log(Log.DEBUG, TAG, "trigger clear cache");
                    HttpDNS.clearCache(true);
                }
                mLastNetworkType = curType;
                if (isConnect) {
                    mLastValidNetworkType = curType;
                }
                if (curType == NetworkType.WIFI) {
                    mLastSSID = curSSID;
                }
            }
        };

        DefaultNetworkHandler() {
            mThread = new HandlerThread("httpdns_networkchanged");
            mThread.start();
            mHandler = new Handler(mThread.getLooper());
        }

        @Override
        public void onNetworkChanged() {
            // Removing the pending task first collapses bursts: events at 0 ms and 3000 ms with a
            // 5000 ms delay give one check at 8000 ms.
            mHandler.removeCallbacks(NetworkChangedTask);
            mHandler.postDelayed(NetworkChangedTask, sDelay);
        }

        boolean isValidSSID(String SSID) {
            // TextUtils.isEmpty treats null as empty, so a null SSID is invalid too.
            return !TextUtils.isEmpty(SSID) && !"<unknown ssid>".equals(SSID);
        }

        NetworkType getActiveNetworkType() {
            try {
                ConnectivityManager connectivityManager =
                        (ConnectivityManager) sContext.getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
                int type;
                if (networkInfo != null) {
                    // A network that exists but is not connected goes through the catch as
                    // DISCONNECTED, as does any failure such as a null Context.
                    if (networkInfo.isConnected()) {
                        type = networkInfo.getType();
                    } else {
                        throw new RuntimeException(); // reported as DISCONNECTED below
                    }
                } else {
                    return NetworkType.DISCONNECTED; // networkInfo is null
                }
                // Only Wi-Fi and mobile are told apart; every other connected type maps to OTHER.
                return type == ConnectivityManager.TYPE_WIFI ? NetworkType.WIFI :
                        (type == ConnectivityManager.TYPE_MOBILE ? NetworkType.MOBILE : NetworkType.OTHER);
            } catch (Exception e) {
                return NetworkType.DISCONNECTED;
            }
        }

        enum NetworkType {
            DISCONNECTED, MOBILE, WIFI, OTHER,
        }
    }

    /**
     * Single callback; the default implementation only schedules a delayed check and returns at
     * once.
     */
    public interface INetworkHandler {
        void onNetworkChanged();
    }
}
