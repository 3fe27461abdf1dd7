/*
 * Looks up the device's public IP by posting a config request to the license domain, and caches
 * the answer both in a static field and in preferences under "box_ip". getIP serves the cached
 * value. When the cache is empty or a refresh is asked for, it starts a background thread that
 * calls getIpInfo, parses the JSON reply and updates both caches. The fresh address is seen only
 * on a later call, because the current call returns before the thread finishes.
 */
package com.tencent.ktsdk.common.log;

import android.content.Context;
import android.text.TextUtils;

import com.tencent.ktsdk.main.TvTencentSdk;
import com.tencent.ktsdk.report.KtcpMtaSdk;
import com.tencent.ktsdk.report.MtaSdkUtils;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class IpUtils {
	
	/**
	 * In-memory copy of the last address parsed from the server; empty until the first successful
	 * lookup.
	 */
	private static String ipaddress = "";
	private static final String TAG = "IpUtils";
	/**
	 * Built once when the class is first loaded, so the SDK instance and its license domain must
	 * already be available at that point.
	 */
	private static final String URL_GET_CFG = "http://" + TvTencentSdk.getmInstance().getLicenseDomain() + "/i-tvbin/cfg/get_cfg?";

	public static String getIP(final Context context, boolean fromServer) {
		if(TextUtils.isEmpty(ipaddress) || fromServer) {
			new Thread(){
				public void run() { 
					String strResult = getIpInfo(context);
					if(!TextUtils.isEmpty(strResult)) {
						try {
							JSONObject result = new JSONObject(strResult);
							// The reply is expected to hold data.need_client_ip; a missing key
							// throws JSONException, which is logged and leaves both caches
							// unchanged.
							JSONObject data = result.getJSONObject("data");
							String ip = data.getString("need_client_ip");
							if(!TextUtils.isEmpty(ip)) {
								TVCommonLog.d(TAG, "get ip " + ip);
								ipaddress = ip;
								MtaSdkUtils.setStringForKey(context,"box_ip", ip);
							}
						} catch (JSONException e) {
							TVCommonLog.e(TAG, "JSONException:" + e.getMessage());
						}
					}
				} 
			}.start();
			// Returns the previously persisted address, or an empty string before any lookup has
			// succeeded, without waiting for the thread started above.
			return MtaSdkUtils.getStringForKey(context,"box_ip", "");
		}
		return ipaddress;
	}

	/**
	 * Sends the form-encoded UTF-8 POST and returns the raw body on HTTP 200; any other status or
	 * any caught exception is logged and yields an empty string.
	 */
	private static String getIpInfo(Context context) {
		String ipInfo = "";
		HttpPost httpRequest = new HttpPost(URL_GET_CFG);
		List<NameValuePair> paramsVec = new ArrayList<>();
        paramsVec.add(new BasicNameValuePair("guid", KtcpMtaSdk.getBoxGuid(context)));
        paramsVec.add(new BasicNameValuePair("user_info", "{}"));
        paramsVec.add(new BasicNameValuePair("cfg_names", "not_cfg_service"));
        paramsVec.add(new BasicNameValuePair("format", "json"));
        paramsVec.add(new BasicNameValuePair("protocol_version", "1"));
        paramsVec.add(new BasicNameValuePair("version", "0"));
        paramsVec.add(new BasicNameValuePair("Q-UA", MtaSdkUtils.genSelfMtaQUA(context, true, "")));
        paramsVec.add(new BasicNameValuePair("need_client_ip", "1"));
		try {
			httpRequest.setEntity(new UrlEncodedFormEntity(paramsVec, HTTP.UTF_8));

			HttpClient httpclient = new DefaultHttpClient();
			HttpResponse httpResponse = httpclient.execute(httpRequest);
			if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				ipInfo = EntityUtils.toString(httpResponse.getEntity());
			} else {
				TVCommonLog.d(TAG, "error returnCode: " + httpResponse.getStatusLine().getStatusCode());
			}
		} catch (ClientProtocolException e) {
			TVCommonLog.e(TAG, "ClientProtocolException:" + e.getMessage());
		} catch (UnsupportedEncodingException e) {
			TVCommonLog.e(TAG, "UnsupportedEncodingException:" + e.getMessage());
		} catch (IOException e) {
			TVCommonLog.e(TAG, "UnsupportedEncodingException:" + e.getMessage());
		} catch (Exception e) {
			TVCommonLog.e(TAG, "Exception:" + e.getMessage());
		}
		return ipInfo;
	}
}
