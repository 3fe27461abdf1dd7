/*
 * Two token checks over HTTP that share the static open_id and access_token fields; each public
 * method overwrites these fields before it builds its URL. getTokenByHttpReqeust builds a refresh
 * request on the configured domain, fetches it with connentUrl and pulls the new access token out
 * of the JSON reply. isTokenExpired queries the fixed NEW_TOKEN_URL endpoint and judges expiry by
 * whether the reply mentions an openid. Network and parse failures never throw out of these
 * methods; they end as an empty token or an expired verdict.
 */
package com.tencent.ktsdk.vipcharge;

import android.content.Context;

import com.tencent.ktsdk.common.log.TVCommonLog;
import com.tencent.ktsdk.report.MtaSdkUtils;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Locale;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

public class TokenUtils {
    private static final String TAG = TokenUtils.class.getSimpleName();

    private static String open_id = "";
    private static String access_token = "";

    private static String NEW_TOKEN_URL = "https://graph.qq.com/oauth2.0/me?";

    public static String getTokenByHttpReqeust(Context context, String mOpenId, String mAccessTokenString) {
        open_id = mOpenId;
        access_token = mAccessTokenString;
        String url = makeTokenRequestUrl(context);
        TVCommonLog.i(TAG, "token_url: " + UrlConstants.getTokenURL());
        // Returns an empty string when the request fails or the reply does not carry ret 0.
        return getTokenInfo(connentUrl(url), context);
    }

    private static String makeTokenRequestUrl(Context context) {
        // getTokenURL already ends with '?', so the first parameter is appended without '&'.
        StringBuilder sbtmp = new StringBuilder(UrlConstants.getTokenURL());
        sbtmp.append("appid=" + UrlConstants.getAppId());
        sbtmp.append("&openid=" + open_id);
        sbtmp.append("&access_token=" + access_token);
        sbtmp.append("&guid=" + VipChargeUtils.getLocalGuid(context));
        sbtmp.append("&not_tx_tv=" + UrlConstants.getIsTxTV());
        sbtmp.append("&Q-UA=" + MtaSdkUtils.genSelfMtaQUA(context, true, ""));

        return sbtmp.toString();
    }

    public static String connentUrl(String strUrl) {
        StringBuffer sbResult = new StringBuffer();

        try {
            URL url = new URL(strUrl);
            HttpURLConnection http;
            // HTTPS URLs are cast to HttpsURLConnection; after that, both kinds are handled
            // through the HttpURLConnection type.
            if (url.getProtocol().toLowerCase(Locale.getDefault()).equals("https")) {
                HttpsURLConnection https = (HttpsURLConnection) url.openConnection();
                http = https;
            } else {
                http = (HttpURLConnection) url.openConnection();
            }

            http.setDoInput(true);
            http.setConnectTimeout(10000);
            http.setRequestMethod("GET");
            http.setRequestProperty("accept", "*/*");

            // getResponseCode opens the connection and sends the GET itself.
            int resCode = http.getResponseCode();
            http.connect();
            // Only a 200 reply is read, and any other status returns an empty string. Lines are
            // joined without separators, so line breaks in the body are lost.
            if (resCode == 200) {
                InputStream input = http.getInputStream();

                BufferedReader data = new BufferedReader(new InputStreamReader(input, "UTF-8"));
                String strLine = "";

                while ((strLine = data.readLine()) != null) {
                    sbResult.append(strLine);
                }

                input.close();
                http.disconnect();
            }

        } catch (Exception ex) {
            // The failure is logged, and whatever was read so far is returned, often an empty
            // string.
            TVCommonLog.e(TAG, "Exception: " + ex.getMessage());
        }
        TVCommonLog.i(TAG, "TokenExpired result length: " + sbResult.length());
        return sbResult.toString();
    }

    private static String getTokenInfo(String content, Context context) {
        String token = new String();
        try {
            TVCommonLog.i(TAG, "getTokenInfo");
            // Expected shape: {"result":{"ret":0},"data":{"access_token":"abc"}} yields abc. A
            // nonzero ret, a missing key or a non-JSON body leaves the token empty.
            JSONObject json = new JSONObject(content);
            JSONObject result = json.getJSONObject("result");
            if (0 == result.getInt("ret")) {
                TVCommonLog.i(TAG, "parse url success");
                JSONObject data = json.getJSONObject("data");
                token = data.getString("access_token");
            } else {
                TVCommonLog.i(TAG, "parse url fail: " + result.getInt("ret"));
            }
        } catch (JSONException e) {
            TVCommonLog.i(TAG, "JSONException: " + e.getMessage());
        } catch (Exception e) {
            TVCommonLog.i(TAG, "Exception: " + e.getMessage());
        }
        return token;
    }

    private static String makeNewTokenUrl(Context context) {
        StringBuilder sbtmp = new StringBuilder(NEW_TOKEN_URL);
        sbtmp.append("access_token=" + access_token);
        return sbtmp.toString();
    }

    /**
     * Returns true (expired) unless the text "openid" appears anywhere in the reply, so an empty
     * reply from a failed request counts as expired.
     */
    private static boolean parseNewTokenInfo(String content) {
        boolean result = true;
        int nPos = content.indexOf("openid");
        if (nPos >= 0) {
            result = false;
        }
        return result;
    }

    public static boolean isTokenExpired(Context context, String mAccessTokenString) {
        access_token = mAccessTokenString;
        return parseNewTokenInfo(connentUrl(makeNewTokenUrl(context)));
    }
}
