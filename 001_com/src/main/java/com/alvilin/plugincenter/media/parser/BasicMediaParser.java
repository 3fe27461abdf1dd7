package com.alvilin.plugincenter.media.parser;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Runs media tasks against the cloud play service that the task's "cloud_source" names (its base
 * url): "get_cloud_play_url" asks it for a play url of "play_url", "stop_cloud_task" stops it.
 */
public class BasicMediaParser {
    private static final String TAG = "BasicMediaParser";

    /**
     * @return the service's answer, or null for an unknown task or a failed request
     */
    public JSONObject executeTaskSync(String cmd, JSONObject param) {
        String source = param.optString("cloud_source");
        try {
            if ("get_cloud_play_url".equals(cmd)) {
                return get(source + "/play?url=" + URLEncoder.encode(param.optString("play_url"), "UTF-8"));
            } else if ("stop_cloud_task".equals(cmd)) {
                return get(source + "/stop");
            }
        } catch (IOException | JSONException e) {
            Log.e(TAG, "executeTaskSync " + cmd + ": " + e);
        }
        return null;
    }

    private static JSONObject get(String url) throws IOException, JSONException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(10000);
        connection.setReadTimeout(10000);
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        try (InputStream in = connection.getInputStream()) {
            byte[] buf = new byte[4096];
            for (int len; (len = in.read(buf)) != -1; ) {
                body.write(buf, 0, len);
            }
        }
        return new JSONObject(body.toString("UTF-8"));
    }
}
