/*
 * Builds the endpoint configuration for the player as a JSON string, chosen by a grant tag.
 * getHostConfig matches the tag, ignoring case, to one of five builder methods. Each builder makes
 * a fresh nested object of default endpoints under player_host_config and httpproxy_config, and
 * three of them also add ckey_config. addConfigHost then lays the non-empty values from the local
 * player_sdk_config entry over the matching sections and serializes the result. No state is kept
 * between calls: every call builds new objects and queries the local config again.
 */
package com.tencent.ktsdk.report;

import android.text.TextUtils;

import com.tencent.ktsdk.common.log.TVCommonLog;

import java.util.Iterator;

import org.json.JSONObject;

/**
 * Holds only static methods and a constant, so callers use it without creating an instance.
 */
public class HostHideConfig {
    private static final String TAG = "HostHideConfig";

    /**
     * Always returns a String, never null: either the serialized config or an empty string from
     * addConfigHost's null guard. Examples: "CNR" selects the GITV set, "cibn" selects the CIBNTV
     * set, and "xyz" falls to the SARFT set. A null grantTag fails every equalsIgnoreCase test and
     * also ends in the SARFT set.
     */
    public static String getHostConfig(final String grantTag) {
        TVCommonLog.i(TAG, "getHostConfig, grantTag: " + grantTag);
        String hostConfig;
        // Each branch accepts a pair of aliases, compared without regard to case. Adding a tag
        // means adding a branch here and a builder that returns the same section layout.
        if ("cibntv".equalsIgnoreCase(grantTag) || "cibn".equalsIgnoreCase(grantTag)) {
            hostConfig = addConfigHost(getCIBNTVHost());
        } else if("snm".equalsIgnoreCase(grantTag)) {
            hostConfig = addConfigHost(getSNMHost());
        } else if("ICNTV".equalsIgnoreCase(grantTag) || "CNTV".equalsIgnoreCase(grantTag)) {
            hostConfig = addConfigHost(getICNTVHost());
        } else if("GITV".equalsIgnoreCase(grantTag) || "CNR".equalsIgnoreCase(grantTag)) {
            hostConfig = addConfigHost(getGITVHost());
        } else if("SARFT".equalsIgnoreCase(grantTag)) {
            hostConfig = addConfigHost(getSarftHost());
        } else {
            hostConfig = addConfigHost(getSarftHost());
        }
        return hostConfig;
    }

    // Overrides the default hosts with non-empty values from the local "player_sdk_config"
    private static String addConfigHost(JSONObject jsonObject) {
        // None of the builders shown here return null, but this guard keeps the method's return
        // non-null by giving an empty string instead.
        if (null == jsonObject) {
            TVCommonLog.e(TAG, "addConfigHost, jsonObject is null.");
            return "";
        }

        // The local value is read on every call. Whatever it holds at call time decides the
        // overrides.
        String sdkCfg = AllLocalConfigMng.getCommonCfg("player_sdk_config");
        TVCommonLog.i(TAG, "addConfigHost, sdkCfg: " + sdkCfg);
        // With no local config, the defaults are returned untouched. This is the common path when
        // no overrides were ever stored.
        if (TextUtils.isEmpty(sdkCfg)) {
            return jsonObject.toString();
        }
        try {
            // If the local text is not valid JSON, the constructor throws. The catch below logs
            // it, and the defaults go out unchanged.
            JSONObject sdk = new JSONObject(sdkCfg);
            // This is a plain substring test on the raw text, so it also passes when the name
            // appears inside some value. What actually gets merged depends on the optJSONObject
            // lookup and the iteration that follow, all inside the try.
            if (sdkCfg.contains("player_host_config")) {
                JSONObject playerObject = sdk.optJSONObject("player_host_config");
                Iterator<String> playIterator = playerObject.keys();
                // Overrides go only into a section the defaults already contain. For example, the
                // ICNTV and GITV sets have no ckey_config, so a local ckey_config is skipped for
                // those tags.
                JSONObject pjsonObject = jsonObject.optJSONObject("player_host_config");
                if (null != pjsonObject) {
                    while (playIterator.hasNext()) {
                        String key = playIterator.next();
                        // Every override is read with getString and written back as a string. The
                        // stored type of a default value is therefore not kept when it is
                        // overridden.
                        String dataObject = playerObject.getString(key);
                        // An empty key or an empty value leaves the default in place. So a blank
                        // local entry cannot clear a default host; it just has no effect.
                        if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(dataObject)) {
                            // put replaces any existing value under the key. For example, a local
                            // port "9920" replaces the integer 9917 with the string "9920".
                            pjsonObject.put(key, dataObject);
                        }
                        // The log runs for each local key, including ones skipped for being empty,
                        // so the log can show keys that did not change anything.
                        TVCommonLog.i(TAG, "player_host_config, key: " + key + ", value: " + dataObject);
                    }
                }
            }
            // The same merge is repeated for the proxy section. It runs only after the player
            // section has finished, so an exception there stops this section from being merged.
            if (sdkCfg.contains("httpproxy_config")) {
                JSONObject playerObject = sdk.optJSONObject("httpproxy_config");
                Iterator<String> playIterator = playerObject.keys();
                JSONObject pjsonObject = jsonObject.optJSONObject("httpproxy_config");
                if (null != pjsonObject) {
                    while (playIterator.hasNext()) {
                        String key = playIterator.next();
                        String dataObject = playerObject.getString(key);
                        if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(dataObject)) {
                            pjsonObject.put(key, dataObject);
                        }
                        TVCommonLog.i(TAG, "httpproxy_config, key: " + key + ", value: " + dataObject);
                    }
                }
            }
            // The last section merged. Given the check at 82, it affects only the tags whose
            // builder adds ckey_config.
            if (sdkCfg.contains("ckey_config")) {
                JSONObject playerObject = sdk.optJSONObject("ckey_config");
                Iterator<String> playIterator = playerObject.keys();
                JSONObject pjsonObject = jsonObject.optJSONObject("ckey_config");
                if (null != pjsonObject) {
                    while (playIterator.hasNext()) {
                        String key = playIterator.next();
                        String dataObject = playerObject.getString(key);
                        if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(dataObject)) {
                            pjsonObject.put(key, dataObject);
                        }
                        TVCommonLog.i(TAG, "ckey_config, key: " + key + ", value: " + dataObject);
                    }
                }
            }
        } catch (Exception ex) {
            // Any exception stops merging at that point. Changes already written into jsonObject
            // stay, and the partly merged object is still returned below.
            TVCommonLog.e(TAG, "addConfigHost, setting config host ex: " + ex.toString());
        }

        // The object was changed in place, so this string carries the defaults plus every override
        // applied before any failure.
        return jsonObject.toString();

    }

    /**
     * Each section is filled in its own object and attached to the root only at the end. If a put
     * throws earlier, the root stays empty and serializes as "{}". The merge then finds no
     * sections, and that empty object is returned.
     */
    private static JSONObject getCIBNTVHost() {
        JSONObject jsonObject = new JSONObject();
        try {
            JSONObject playerObject = new JSONObject();
            // Most values here are full URLs with a path. A few further down, such as
            // mdevstat_address, update_host, ad_host and mta_host, are bare host names, and
            // update_host_path holds only a path and query. An override should keep the same form
            // as the default it replaces.
            playerObject.put("time_cgi_host", "http://vv.play.partner-one.example/checktime");
            playerObject.put("time_cgi_host_bk", "http://bkvv.play.partner-one.example/checktime");
            playerObject.put("vinfo_cgi_host", "http://vv.play.partner-one.example/getvinfo");
            playerObject.put("vinfo_cgi_host_bk", "http://bkvv.play.partner-one.example/getvinfo");
            playerObject.put("vkey_cgi_host", "http://vv.play.partner-one.example/getvkey");
            playerObject.put("vkey_cgi_host_bk", "http://bkvv.play.partner-one.example/getvkey");
            playerObject.put("ad_config_cgi_host", "http://mcgi.play.partner-one.example/commdatav2");
            playerObject.put("sdk_config_cgi_host", "http://sdkconfig.play.partner-one.example/getmfomat");
            playerObject.put("zb_cgi_host", "http://tv.partner-one.example/openqq/info.zb/");
            playerObject.put("zb_cgi_host_bk", "http://tv.partner-one.example/openqq/info.zb/");
            playerObject.put("mdevstat_address", "mdevstat.conn.partner-one.example");
            playerObject.put("mdevstat_address_bk", "bkmdevstat.conn.partner-one.example");
            playerObject.put("update_host", "mcgi.play.partner-one.example");
            playerObject.put("update_host_path", "/commdatav2?cmd=51");
            playerObject.put("ad_host", "partner-one.example");
            playerObject.put("mta_host", "omgmta.play.partner-one.example");
            playerObject.put("open_vinfo_cgi_host", "http://tv.partner-one.example/openqq/getvinfo");

            // The proxy section repeats several keys from the player section with its own values.
            // Changing a key in one section does not change the other, and the merge treats them
            // separately.
            JSONObject httpProxyObject = new JSONObject();
            // In this set, each key ending in _bk in this section has the same value as the key
            // without the suffix, while the player section above gives them different values.
            httpProxyObject.put("time_cgi_host", "http://vv.play.partner-one.example/checktime");
            httpProxyObject.put("time_cgi_host_bk", "http://vv.play.partner-one.example/checktime");
            httpProxyObject.put("vkey_cgi_host", "http://vv.play.partner-one.example/getvkey");
            httpProxyObject.put("vkey_cgi_host_bk", "http://vv.play.partner-one.example/getvkey");
            httpProxyObject.put("bkey_cgi_host", "http://vv.play.partner-one.example/getvbkey");
            httpProxyObject.put("bkey_cgi_host_bk", "http://vv.play.partner-one.example/getvbkey");
            httpProxyObject.put("vinfo_cgi_host", "http://vv.play.partner-one.example/getvinfo");
            httpProxyObject.put("vinfo_cgi_host_bk", "http://vv.play.partner-one.example/getvinfo");
            httpProxyObject.put("btrace_boss_cgi", "http://btrace.play.partner-one.example/kvcollect");
            httpProxyObject.put("tpt_server_address", "http://downloadtpt.play.partner-one.example");
            httpProxyObject.put("tpt_server_address_bk", "http://bk-downloadtpt.play.partner-one.example");
            httpProxyObject.put("redirect_server_address", "http://ps-p2p.play.partner-one.example");
            httpProxyObject.put("redirect_server_address_bk", "http://bk-ps.play.partner-one.example");
            httpProxyObject.put("stun_server_address", "http://stun.play.partner-one.example");
            httpProxyObject.put("stun_server_address_bk", "http://bk-stun.play.partner-one.example");
            httpProxyObject.put("punch_server_address", "http://punch-p2p.play.partner-one.example");
            httpProxyObject.put("punch_server_address_bk", "http://bk-punch.play.partner-one.example");
            httpProxyObject.put("uptest_server_address", "http://uptest.play.partner-one.example");
            httpProxyObject.put("video_dispatch", "http://video-dispatch.play.partner-one.example");
            httpProxyObject.put("mdevstat_address", "mdevstat.conn.partner-one.example");

            // Ports are stored as integers here. A local override would replace them with strings,
            // as noted at the merge.
            JSONObject ckeyObject = new JSONObject();
            ckeyObject.put("rlog", "rlog-video.conn.partner-one.example");
            ckeyObject.put("rlog_bk", "bkrlog-video.conn.partner-one.example");
            ckeyObject.put("port", 9917);
            ckeyObject.put("port_bk", 9918);

            // Attaching the sections last means the root gets all three or none of them. The
            // section names must match the names addConfigHost looks up, or overrides for that
            // section are ignored.
            jsonObject.put("player_host_config", playerObject);
            jsonObject.put("httpproxy_config", httpProxyObject);
            jsonObject.put("ckey_config", ckeyObject);
        } catch (Exception ex) {
            TVCommonLog.e(TAG, "getCIBNTVHost, ex: " + ex.toString());
        }

        return jsonObject;
    }

    /**
     * Same key layout and section set as the CIBNTV builder, with its own endpoint values. Keeping
     * the keys the same across builders lets one local override apply whatever the tag.
     */
    private static JSONObject getSNMHost() {
        JSONObject jsonObject = new JSONObject();
        try {
            JSONObject playerObject = new JSONObject();
            playerObject.put("time_cgi_host", "http://vv.play.partner-two.example/checktime");
            playerObject.put("time_cgi_host_bk", "http://bkvv.play.partner-two.example/checktime");
            playerObject.put("vinfo_cgi_host", "http://vv.play.partner-two.example/getvinfo");
            playerObject.put("vinfo_cgi_host_bk", "http://bkvv.play.partner-two.example/getvinfo");
            playerObject.put("vkey_cgi_host", "http://vv.play.partner-two.example/getvkey");
            playerObject.put("vkey_cgi_host_bk", "http://bkvv.play.partner-two.example/getvkey");
            playerObject.put("ad_config_cgi_host", "http://mcgi.play.partner-two.example/commdatav2");
            playerObject.put("sdk_config_cgi_host", "http://sdkconfig.play.partner-two.example/getmfomat");
            playerObject.put("zb_cgi_host", "http://tv.partner-two.example/openqq/info.zb/");
            playerObject.put("zb_cgi_host_bk", "http://tv.partner-two.example/openqq/info.zb/");
            // The player section's mdevstat_address here is not the same value as the one under
            // the same key in the proxy section below, so the two are not interchangeable.
            playerObject.put("mdevstat_address", "mdevstat.play.partner-two.example");
            playerObject.put("mdevstat_address_bk", "bkmdevstat.play.partner-two.example");
            playerObject.put("update_host", "mcgi.play.partner-two.example");
            playerObject.put("update_host_path", "/commdatav2?cmd=51");
            playerObject.put("ad_host", "partner-two.example");
            playerObject.put("mta_host", "omgmta.play.partner-two.example");
            playerObject.put("open_vinfo_cgi_host", "http://tv.partner-two.example/openqq/getvinfo");

            JSONObject httpProxyObject = new JSONObject();
            httpProxyObject.put("time_cgi_host", "http://vv.play.partner-two.example/checktime");
            httpProxyObject.put("time_cgi_host_bk", "http://vv.play.partner-two.example/checktime");
            httpProxyObject.put("vkey_cgi_host", "http://vv.play.partner-two.example/getvkey");
            httpProxyObject.put("vkey_cgi_host_bk", "http://vv.play.partner-two.example/getvkey");
            httpProxyObject.put("bkey_cgi_host", "http://vv.play.partner-two.example/getvbkey");
            httpProxyObject.put("bkey_cgi_host_bk", "http://vv.play.partner-two.example/getvbkey");
            httpProxyObject.put("vinfo_cgi_host", "http://vv.play.partner-two.example/getvinfo");
            httpProxyObject.put("vinfo_cgi_host_bk", "http://vv.play.partner-two.example/getvinfo");
            httpProxyObject.put("btrace_boss_cgi", "http://btrace.play.partner-two.example/kvcollect");
            httpProxyObject.put("tpt_server_address", "http://downloadtpt.play.partner-two.example");
            httpProxyObject.put("tpt_server_address_bk", "http://bk-downloadtpt.play.partner-two.example");
            httpProxyObject.put("redirect_server_address", "http://ps-p2p.play.partner-two.example");
            httpProxyObject.put("redirect_server_address_bk", "http://bk-ps.play.partner-two.example");
            httpProxyObject.put("stun_server_address", "http://stun.play.partner-two.example");
            httpProxyObject.put("stun_server_address_bk", "http://bk-stun.play.partner-two.example");
            httpProxyObject.put("punch_server_address", "http://punch-p2p.play.partner-two.example");
            httpProxyObject.put("punch_server_address_bk", "http://bk-punch.play.partner-two.example");
            httpProxyObject.put("uptest_server_address", "http://uptest.play.partner-two.example");
            httpProxyObject.put("video_dispatch", "http://video-dispatch.play.partner-two.example");
            httpProxyObject.put("mdevstat_address", "mdevstat.conn.partner-two.example");

            JSONObject ckeyObject = new JSONObject();
            ckeyObject.put("rlog", "rlog-video.conn.partner-two.example");
            ckeyObject.put("rlog_bk", "bkrlog-video.conn.partner-two.example");
            ckeyObject.put("port", 9917);
            ckeyObject.put("port_bk", 9918);

            jsonObject.put("player_host_config", playerObject);
            jsonObject.put("httpproxy_config", httpProxyObject);
            jsonObject.put("ckey_config", ckeyObject);
        } catch (Exception ex) {
            TVCommonLog.e(TAG, "getSNMHost, ex: " + ex.toString());
        }

        return jsonObject;
    }

    /**
     * Differs in layout from most sets. It adds two integer port keys to the player section,
     * leaves out stun_server_address_bk from the proxy section, and builds no ckey_config. Local
     * ckey_config overrides therefore never apply to the ICNTV and CNTV tags.
     */
    private static JSONObject getICNTVHost() {
        JSONObject jsonObject = new JSONObject();
        try {
            JSONObject playerObject = new JSONObject();
            playerObject.put("time_cgi_host", "http://vv.play.partner-three.example/checktime");
            playerObject.put("time_cgi_host_bk", "http://bkvv.play.partner-three.example/checktime");
            playerObject.put("vinfo_cgi_host", "http://vv.play.partner-three.example/getvinfo");
            playerObject.put("vinfo_cgi_host_bk", "http://bkvv.play.partner-three.example/getvinfo");
            playerObject.put("vkey_cgi_host", "http://vv.play.partner-three.example/getvkey");
            playerObject.put("vkey_cgi_host_bk", "http://bkvv.play.partner-three.example/getvkey");
            playerObject.put("ad_config_cgi_host", "http://mcgi.play.partner-three.example/commdatav2");
            playerObject.put("sdk_config_cgi_host", "http://sdkconfig.play.partner-three.example/getmfomat");
            playerObject.put("zb_cgi_host", "http://tv.partner-three.example/openqq/info.zb/");
            playerObject.put("zb_cgi_host_bk", "http://tv.partner-three.example/openqq/info.zb/");
            playerObject.put("mdevstat_address", "mdevstat.play.partner-three.example");
            playerObject.put("mdevstat_address_bk", "bkmdevstat.play.partner-three.example");
            // Only this builder defines these two port keys, and it stores them as integers.
            playerObject.put("mdevstat_address_port", 1863);
            playerObject.put("mdevstat_address_port_bk", 1864);
            playerObject.put("update_host", "mcgi.play.partner-three.example");
            playerObject.put("update_host_path", "/commdatav2?cmd=51");
            playerObject.put("ad_host", "partner-three.example");
            playerObject.put("mta_host", "omgmta.play.partner-three.example");
            playerObject.put("open_vinfo_cgi_host", "http://tv.partner-three.example/openqq/getvinfo");

            JSONObject httpProxyObject = new JSONObject();
            httpProxyObject.put("time_cgi_host", "http://vv.play.partner-three.example/checktime");
            httpProxyObject.put("time_cgi_host_bk", "http://bkvv.play.partner-three.example/checktime");
            httpProxyObject.put("vkey_cgi_host", "http://vv.play.partner-three.example/getvkey");
            httpProxyObject.put("vkey_cgi_host_bk", "http://bkvv.play.partner-three.example/getvkey");
            httpProxyObject.put("bkey_cgi_host", "http://vv.play.partner-three.example/getvbkey");
            httpProxyObject.put("bkey_cgi_host_bk", "http://bkvv.play.partner-three.example/getvbkey");
            httpProxyObject.put("vinfo_cgi_host", "http://vv.play.partner-three.example/getvinfo");
            httpProxyObject.put("vinfo_cgi_host_bk", "http://bkvv.play.partner-three.example/getvinfo");
            httpProxyObject.put("btrace_boss_cgi", "http://btrace.play.partner-three.example/kvcollect");
            httpProxyObject.put("tpt_server_address", "http://downloadtpt.play.partner-three.example");
            httpProxyObject.put("tpt_server_address_bk", "http://bk-downloadtpt.play.partner-three.example");
            httpProxyObject.put("redirect_server_address", "http://ps-p2p.play.partner-three.example");
            httpProxyObject.put("redirect_server_address_bk", "http://bk-ps.play.partner-three.example");
            httpProxyObject.put("stun_server_address", "http://stun.play.partner-three.example");
            httpProxyObject.put("punch_server_address", "http://punch-p2p.play.partner-three.example");
            httpProxyObject.put("punch_server_address_bk", "http://bk-punch.play.partner-three.example");
            httpProxyObject.put("uptest_server_address", "http://uptest.play.partner-three.example");
            httpProxyObject.put("video_dispatch", "http://video-dispatch.play.partner-three.example");
            // The proxy section's mdevstat_address uses a different domain from the other entries
            // in this set. This builder and the GITV one use the same value for this key.
            httpProxyObject.put("mdevstat_address", "mdevstat.conn.vendor.example");

            // Only two sections are attached. Any code reading ckey_config from this result must
            // handle its absence.
            jsonObject.put("player_host_config", playerObject);
            jsonObject.put("httpproxy_config", httpProxyObject);
        } catch (Exception ex) {
            TVCommonLog.e(TAG, "getICNTVHost, ex: " + ex.toString());
        }

        return jsonObject;
    }

    /**
     * This set is also returned for any tag not matched in getHostConfig, including null, so it is
     * in effect the default. It has all three sections. Like the ICNTV and GITV sets, its proxy
     * section has no stun_server_address_bk.
     */
    private static JSONObject getSarftHost() {
        JSONObject jsonObject = new JSONObject();
        try {
            JSONObject playerObject = new JSONObject();
            playerObject.put("time_cgi_host", "http://vv.play.vendor.example/checktime");
            playerObject.put("time_cgi_host_bk", "http://bkvv.play.vendor.example/checktime");
            playerObject.put("vinfo_cgi_host", "http://vv.play.vendor.example/getvinfo");
            playerObject.put("vinfo_cgi_host_bk", "http://bkvv.play.vendor.example/getvinfo");
            playerObject.put("vkey_cgi_host", "http://vv.play.vendor.example/getvkey");
            playerObject.put("vkey_cgi_host_bk", "http://bkvv.play.vendor.example/getvkey");
            playerObject.put("ad_config_cgi_host", "http://mcgi.play.vendor.example/commdatav2");
            playerObject.put("sdk_config_cgi_host", "http://sdkconfig.play.vendor.example/getmfomat");
            playerObject.put("zb_cgi_host", "http://tv.vendor.example/openqq/info.zb/");
            playerObject.put("zb_cgi_host_bk", "http://tv.vendor.example/openqq/info.zb/");
            playerObject.put("mdevstat_address", "mdevstat.play.vendor.example");
            playerObject.put("mdevstat_address_bk", "bkmdevstat-live.play.vendor.example");
            playerObject.put("update_host", "mcgi.play.vendor.example");
            playerObject.put("update_host_path", "/commdatav2?cmd=51");
            playerObject.put("ad_host", "vendor.example");
            playerObject.put("mta_host", "omgmta.play.vendor.example");
            playerObject.put("open_vinfo_cgi_host", "http://tv.vendor.example/openqq/getvinfo");

            JSONObject httpProxyObject = new JSONObject();
            httpProxyObject.put("time_cgi_host", "http://vv.play.vendor.example/checktime");
            httpProxyObject.put("time_cgi_host_bk", "http://bkvv.play.vendor.example/checktime");
            httpProxyObject.put("vkey_cgi_host", "http://vv.play.vendor.example/getvkey");
            httpProxyObject.put("vkey_cgi_host_bk", "http://bkvv.play.vendor.example/getvkey");
            httpProxyObject.put("bkey_cgi_host", "http://vv.play.vendor.example/getvbkey");
            httpProxyObject.put("bkey_cgi_host_bk", "http://bkvv.play.vendor.example/getvbkey");
            httpProxyObject.put("vinfo_cgi_host", "http://vv.play.vendor.example/getvinfo");
            httpProxyObject.put("vinfo_cgi_host_bk", "http://bkvv.play.vendor.example/getvinfo");
            httpProxyObject.put("btrace_boss_cgi", "http://btrace.play.vendor.example/kvcollect");
            httpProxyObject.put("tpt_server_address", "http://downloadtpt.play.vendor.example");
            httpProxyObject.put("tpt_server_address_bk", "http://bk-downloadtpt.play.vendor.example");
            httpProxyObject.put("redirect_server_address", "http://ps-p2p.play.vendor.example");
            httpProxyObject.put("redirect_server_address_bk", "http://bk-ps.play.vendor.example");
            httpProxyObject.put("stun_server_address", "http://stun.play.vendor.example");
            httpProxyObject.put("punch_server_address", "http://punch-p2p.play.vendor.example");
            httpProxyObject.put("punch_server_address_bk", "http://bk-punch.play.vendor.example");
            httpProxyObject.put("uptest_server_address", "http://uptest.play.vendor.example");
            httpProxyObject.put("video_dispatch", "http://video-dispatch.play.vendor.example");
            // Unlike the CIBNTV and SNM sets, the proxy section's mdevstat_address here has the
            // same value as the player section's.
            httpProxyObject.put("mdevstat_address", "mdevstat.play.vendor.example");

            JSONObject ckeyObject = new JSONObject();
            ckeyObject.put("rlog", "rlog-video.conn.vendor.example");
            ckeyObject.put("rlog_bk", "bkrlog-video.conn.vendor.example");
            ckeyObject.put("port", 9917);
            ckeyObject.put("port_bk", 9918);

            jsonObject.put("player_host_config", playerObject);
            jsonObject.put("httpproxy_config", httpProxyObject);
            jsonObject.put("ckey_config", ckeyObject);
        } catch (Exception ex) {
            TVCommonLog.e(TAG, "getSarftHost, ex: " + ex.toString());
        }

        return jsonObject;
    }

    /**
     * Has the same two-section layout as the ICNTV builder, without its extra port keys. There is
     * no ckey_config, so a local override for it is ignored for the GITV and CNR tags.
     */
    private static JSONObject getGITVHost() {
        JSONObject jsonObject = new JSONObject();
        try {
            JSONObject playerObject = new JSONObject();
            playerObject.put("time_cgi_host", "http://vv.play.partner-four.example/checktime");
            playerObject.put("time_cgi_host_bk", "http://bkvv.play.partner-four.example/checktime");
            playerObject.put("vinfo_cgi_host", "http://vv.play.partner-four.example/getvinfo");
            playerObject.put("vinfo_cgi_host_bk", "http://bkvv.play.partner-four.example/getvinfo");
            playerObject.put("vkey_cgi_host", "http://vv.play.partner-four.example/getvkey");
            playerObject.put("vkey_cgi_host_bk", "http://bkvv.play.partner-four.example/getvkey");
            playerObject.put("ad_config_cgi_host", "http://mcgi.play.partner-four.example/commdatav2");
            playerObject.put("sdk_config_cgi_host", "http://sdkconfig.play.partner-four.example/getmfomat");
            playerObject.put("zb_cgi_host", "http://tv.partner-four.example/openqq/info.zb/");
            playerObject.put("zb_cgi_host_bk", "http://tv.partner-four.example/openqq/info.zb/");
            playerObject.put("mdevstat_address", "mdevstat.play.partner-four.example");
            playerObject.put("mdevstat_address_bk", "bkmdevstat.play.partner-four.example");
            playerObject.put("update_host", "mcgi.play.partner-four.example");
            playerObject.put("update_host_path", "/commdatav2?cmd=51");
            playerObject.put("ad_host", "partner-four.example");
            playerObject.put("mta_host", "omgmta.play.partner-four.example");
            playerObject.put("open_vinfo_cgi_host", "http://tv.partner-four.example/openqq/getvinfo");

            JSONObject httpProxyObject = new JSONObject();
            httpProxyObject.put("time_cgi_host", "http://vv.play.partner-four.example/checktime");
            httpProxyObject.put("time_cgi_host_bk", "http://bkvv.play.partner-four.example/checktime");
            httpProxyObject.put("vkey_cgi_host", "http://vv.play.partner-four.example/getvkey");
            httpProxyObject.put("vkey_cgi_host_bk", "http://bkvv.play.partner-four.example/getvkey");
            httpProxyObject.put("bkey_cgi_host", "http://vv.play.partner-four.example/getvbkey");
            httpProxyObject.put("bkey_cgi_host_bk", "http://bkvv.play.partner-four.example/getvbkey");
            httpProxyObject.put("vinfo_cgi_host", "http://vv.play.partner-four.example/getvinfo");
            httpProxyObject.put("vinfo_cgi_host_bk", "http://bkvv.play.partner-four.example/getvinfo");
            httpProxyObject.put("btrace_boss_cgi", "http://btrace.play.partner-four.example/kvcollect");
            httpProxyObject.put("tpt_server_address", "http://downloadtpt.play.partner-four.example");
            httpProxyObject.put("tpt_server_address_bk", "http://bk-downloadtpt.play.partner-four.example");
            httpProxyObject.put("redirect_server_address", "http://ps-p2p.play.partner-four.example");
            httpProxyObject.put("redirect_server_address_bk", "http://bk-ps.play.partner-four.example");
            httpProxyObject.put("stun_server_address", "http://stun.play.partner-four.example");
            httpProxyObject.put("punch_server_address", "http://punch-p2p.play.partner-four.example");
            httpProxyObject.put("punch_server_address_bk", "http://bk-punch.play.partner-four.example");
            httpProxyObject.put("uptest_server_address", "http://uptest.play.partner-four.example");
            httpProxyObject.put("video_dispatch", "http://video-dispatch.play.partner-four.example");
            httpProxyObject.put("mdevstat_address", "mdevstat.conn.vendor.example");

            // The root is built the same way as in the other builders, so a failed put leaves an
            // empty object, and addConfigHost still serializes and returns it.
            jsonObject.put("player_host_config", playerObject);
            jsonObject.put("httpproxy_config", httpProxyObject);
        } catch (Exception ex) {
            TVCommonLog.e(TAG, "getGITVHost, ex: " + ex.toString());
        }

        return jsonObject;
    }
}
