/*
 * Builds event maps for video playback and advertisement progress and hands each one to a single
 * registered OnStateChangeCallback. Until setOnStateChangeCallback supplies a non-null callback,
 * every report method does nothing. onGetVideoUrl records the current URL, and each ad report then
 * adds it under the "url" key. Playback events carry session type, event type and time stamp. Ad
 * events all use event type "advertise_status", with a status key naming the ad phase.
 */
package com.alvilin.plugincenter.media.player.videoimpl.utils;

import android.util.Log;

import com.alvilin.datacenter.statistic.OnStateChangeCallback;

import java.util.HashMap;

public class QQPlayStatistic {
    private static final String TAG = "QQVideoPlayer";

    public static final String SESSION_VIDEO_PLAY = "video_play";
    
    /**
     * Keys of the maps built by onStateChanged; KEY_EVENT_TYPE is also set on every ad event.
     */
    public static final String KEY_SESSION_TYPE ="session_type";
    public static final String KEY_EVENT_TYPE ="event_type";
    public static final String KEY_TIME_STAMP ="time_stamp";

    /**
     * Key under which mCurrentUrl is added to ad events when it is non-null.
     */
    public static final String EVENT_URL_STRING = "url";
    public static final String EVENT_URL_LOAD_ERROR = "url_error";
    public static final String EVENT_URL_PRE_AD_PREPARED = "url_pre_ad_prepared";
    public static final String EVENT_URL_PRE_AD_ERROR = "url_pre_ad_error";
    public static final String EVENT_URL_PRE_AD_COMPLETED = "url_pre_ad_completed";
    public static final String EVENT_URL_SET_TO_PLAYER = "url_set_to_player";
    public static final String EVENT_LAUNCH = "launch";
    
    public static final String EVENT_STUCK_START = "stuck_start";
    public static final String EVENT_PAUSE = "pause";
    public static final String EVENT_CONTINUE = "continue";

    /**
     * Private keys and status values, so only the ad methods below write them.
     */
    private static final String EVENT_ADVERTISE_TIME_KEY = "advertise_time";
    private static final String EVENT_ADVERTISE_TYPE = "advertise_type";
    /**
     * Value of KEY_EVENT_TYPE for every ad event. The specific phase goes under
     * EVENT_ADVERTISE_STATUS_KEY instead.
     */
    private static final String EVENT_ADVERTISE_STATUS = "advertise_status";
    private static final String EVENT_ADVERTISE_STATUS_KEY = "advertise_status_key";
    private static final String EVENT_ADVERTISE_STATUS_PREPARE = "advertise_prepare";
    private static final String EVENT_ADVERTISE_STATUS_START = "advertise_start";
    private static final String EVENT_ADVERTISE_STATUS_TIME_CHANGE = "advertise_update";
    private static final String EVENT_ADVERTISE_STATUS_STOP = "advertise_stop";
    private static final String EVENT_ADVERTISE_STATUS_ERROR = "advertise_error";
    private static final String EVENT_ADVERTISE_STATUS_FINISH = "advertise_finish";

    /**
     * 片头广告
     */
    public static final int ADVERTISE_TYPE_PREPOSE = 1;
    /**
     * 片尾广告
     */
    public static final int ADVERTISE_TYPE_POSTROLL = 2;
    /**
     * 幕间广告
     */
    public static final int ADVERTISE_TYPE_MIDDLE = 3;
    /**
     * 暂停广告
     */
    public static final int ADVERTISE_TYPE_PAUSE = 4;
    public static final int ADVERTISE_TYPE_IVB = 5;
    /**
     * 角标广告
     */
    public static final int ADVERTISE_TYPE_CONNER = 6;

    /**
     * A null value turns all reporting off. Each call to setOnStateChangeCallback replaces it,
     * with no chaining.
     */
    private OnStateChangeCallback mStateCallback;
    /**
     * Null until onGetVideoUrl is first called. It keeps the last URL given, so ad events carry it
     * until a new URL replaces it.
     */
    private String mCurrentUrl;

    public void setOnStateChangeCallback(OnStateChangeCallback cb) {
        mStateCallback = cb;
    }

    /**
     * Uses a fresh map on each call and adds no URL. Unlike the ad methods it catches nothing, so
     * an exception from the callback reaches the caller.
     */
    public void onStateChanged(String eventType, long time) {
        if (mStateCallback != null) {
            HashMap<String, Object> event = new HashMap<String, Object>();
            event.put(KEY_SESSION_TYPE, SESSION_VIDEO_PLAY);
            event.put(KEY_EVENT_TYPE, eventType);
            event.put(KEY_TIME_STAMP, time);
            mStateCallback.onStateChange(event);
        }
    }

    /**
     * Only stores the value. Passing null clears it, so later ad events leave out the url key.
     */
    public void onGetVideoUrl(String url) {
        mCurrentUrl = url;
    }

    /**
     * advertisementType is stored as given, with no range check against the ADVERTISE_TYPE_
     * constants.
     */
    public void onAdPrepare(int advertisementType) {
        Log.i(TAG, "onAdPrepare");
        try {
            if (mStateCallback != null) {
                HashMap<String, Object> event = new HashMap<String, Object>();
                event.put(EVENT_ADVERTISE_STATUS_KEY, EVENT_ADVERTISE_STATUS_PREPARE);
                event.put(EVENT_ADVERTISE_TYPE, advertisementType);
                event.put(KEY_EVENT_TYPE, EVENT_ADVERTISE_STATUS);
                if (mCurrentUrl != null) {
                    event.put(EVENT_URL_STRING, mCurrentUrl);
                }
                mStateCallback.onStateChange(event);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The map a caller passes is reused, not copied.
     */
    public void onAdStart(int advertisementType, HashMap<String, Object> object) {
        Log.i(TAG, "onAdStart");
        try {
            if (mStateCallback != null) {
                HashMap<String, Object> event;
                if (object == null) {
                    event = new HashMap<String, Object>();
                } else {
                    // The puts below change the caller's own map. They overwrite same-named
                    // entries: a caller map holding advertise_type 9, passed with
                    // advertisementType 1, ends up holding 1, and the caller sees that after
                    // return.
                    event = object;
                }
                event.put(EVENT_ADVERTISE_STATUS_KEY, EVENT_ADVERTISE_STATUS_START);
                event.put(EVENT_ADVERTISE_TYPE, advertisementType);
                event.put(KEY_EVENT_TYPE, EVENT_ADVERTISE_STATUS);
                if (mCurrentUrl != null) {
                    event.put(EVENT_URL_STRING, mCurrentUrl);
                }
                mStateCallback.onStateChange(event);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Unlike onAdStart this reports no ad type. Only the status, event type and URL are added to
     * the caller's map or a new one.
     */
    public void onAdError(HashMap<String, Object> object) {
        Log.i(TAG, "onAdError");
        try {
            if (mStateCallback != null) {
                HashMap<String, Object> event;
                if (object == null) {
                    event = new HashMap<String, Object>();
                } else {
                    event = object;
                }
                event.put(EVENT_ADVERTISE_STATUS_KEY, EVENT_ADVERTISE_STATUS_ERROR);
                event.put(KEY_EVENT_TYPE, EVENT_ADVERTISE_STATUS);
                if (mCurrentUrl != null) {
                    event.put(EVENT_URL_STRING, mCurrentUrl);
                }
                mStateCallback.onStateChange(event);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Unlike the other ad reports this logs nothing. It may be called often as ad playback
     * advances, and it puts the time as a Long under advertise_time.
     */
    public void onAdTimeChanged(long time) {
        try {
            if (mStateCallback != null) {
                HashMap<String, Object> event = new HashMap<String, Object>();
                event.put(EVENT_ADVERTISE_STATUS_KEY, EVENT_ADVERTISE_STATUS_TIME_CHANGE);
                event.put(EVENT_ADVERTISE_TIME_KEY, time);
                event.put(KEY_EVENT_TYPE, EVENT_ADVERTISE_STATUS);
                if (mCurrentUrl != null) {
                    event.put(EVENT_URL_STRING, mCurrentUrl);
                }
                mStateCallback.onStateChange(event);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void onAdStop(HashMap<String, Object> object) {
        // String concatenation prints "null" when no map is given, so this log line is safe with
        // null input.
        Log.i(TAG, "onAdStop："+object);
        try {
            if (mStateCallback != null) {
                HashMap<String, Object> event;
                // A null map means a fresh one is used, so the event still reaches the callback
                // with the status keys only.
                if (object == null) {
                    event = new HashMap<String, Object>();
                } else {
                    event = object;
                }
                event.put(EVENT_ADVERTISE_STATUS_KEY, EVENT_ADVERTISE_STATUS_STOP);
                event.put(KEY_EVENT_TYPE, EVENT_ADVERTISE_STATUS);
                if (mCurrentUrl != null) {
                    event.put(EVENT_URL_STRING, mCurrentUrl);
                }
                mStateCallback.onStateChange(event);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Always uses a fresh map with the finish status and no ad type or time.
     */
    public void onAdComplete() {
        try {
            if (mStateCallback != null) {
                HashMap<String, Object> event = new HashMap<String, Object>();
                event.put(EVENT_ADVERTISE_STATUS_KEY, EVENT_ADVERTISE_STATUS_FINISH);
                event.put(KEY_EVENT_TYPE, EVENT_ADVERTISE_STATUS);
                if (mCurrentUrl != null) {
                    event.put(EVENT_URL_STRING, mCurrentUrl);
                }
                mStateCallback.onStateChange(event);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
