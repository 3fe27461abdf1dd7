/*
 * Holds a shared HttpDNS.Logger that defaults to Android Log.println; setDefaultLogger swaps it in
 * but ignores null, leaving the current logger in place.
 */
package com.tencent.httpdns.utils;

import android.util.Log;

import com.tencent.httpdns.HttpDNS;

public class LoggerAdapter {
    public static HttpDNS.Logger defaultLogger = new DefaultLogger();

    public static void setDefaultLogger(HttpDNS.Logger logger) {
        if (logger != null) {
            defaultLogger = logger;
        }
    }

    private static class DefaultLogger implements HttpDNS.Logger {
        @Override
        public void log(int priority, String tag, String log) {
            Log.println(priority, tag, log);
        }
    }
}
