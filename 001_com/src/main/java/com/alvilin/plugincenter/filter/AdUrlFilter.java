/*
 * Checks each url on its own new thread: it opens a connection, reads the response status and
 * passes the outcome to onCheckResult from that thread.
 */
package com.alvilin.plugincenter.filter;

import android.util.Log;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * The "ad_filter": a url is valid when its server answers it with 2xx.
 */
class AdUrlFilter extends AbstractUrlFilter {
    private static final String TAG = "AdUrlFilter";

    @Override
    public void checkUrl(final String url) {
        new Thread("ad_filter") {
            @Override
            public void run() {
                boolean valid = false;
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                    connection.setConnectTimeout(10000);
                    connection.setReadTimeout(10000);
                    // Integer division keeps the status class: 204 / 100 = 2 is valid and 404 /
                    // 100 = 4 is not; an exception leaves valid false.
                    valid = connection.getResponseCode() / 100 == 2;
                    connection.disconnect();
                } catch (IOException | RuntimeException e) {
                    Log.w(TAG, "checkUrl " + url + ": " + e);
                }
                onCheckResult(url, valid);
            }
        }.start();
    }
}
