/*
 * Holds only a static helper that packs a result into one JSON string.
 */
package com.tencent.ktsdk.common.activity;

import android.app.Activity;

import org.json.JSONException;
import org.json.JSONObject;

public class NetworkSpeedActivity extends Activity {

    /**
     * JS 接口的返回值: {"code":..,"msg":..,"data":..}
     */
    public static String getReturnValue(int code, String msg, JSONObject data) {
        JSONObject json = new JSONObject();
        try {
            json.put("code", code);
            json.put("msg", msg);
            // A null data becomes an empty object, so getReturnValue(0, "ok", null) gives
            // {"code":0,"msg":"ok","data":{}}; a null msg leaves the key out, as JSONObject.put
            // removes a name put with null.
            json.put("data", data == null ? new JSONObject() : data);
        } catch (JSONException e) {
            return "";
        }
        return json.toString();
    }
}
