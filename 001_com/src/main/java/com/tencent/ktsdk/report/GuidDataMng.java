/*
 * Resolves the device guid: the SDK's host guid if non-empty, else the value saved under box_guid,
 * else a fresh dashless random UUID (32 hex digits) that is saved before return.
 */
package com.tencent.ktsdk.report;

import android.text.TextUtils;

import com.tencent.ktsdk.main.TvTencentSdk;

import java.util.UUID;

/**
 * 终端 guid: 宿主传入的 guid, 没有时生成一个并保存
 */
public class GuidDataMng {
    private static final String KEY_GUID = "box_guid";

    /**
     * Synchronized so concurrent first calls cannot save two different guids.
     */
    public static synchronized String getBoxGuid() {
        String guid = TvTencentSdk.getmInstance().getGuid();
        if (TextUtils.isEmpty(guid)) {
            guid = MtaSdkUtils.getStringForKey(null, KEY_GUID, "");
            if (TextUtils.isEmpty(guid)) {
                guid = UUID.randomUUID().toString().replace("-", "");
                MtaSdkUtils.setStringForKey(null, KEY_GUID, guid);
            }
        }
        return guid;
    }
}
