/*
 * Wraps another AbsMediaPlayer and decides which URL it is finally given: a cloud play URL fetched
 * on a background HandlerThread, a URL approved by an optional ad filter, or the address returned
 * by the local MediaCachingServer. setDataSource is the entry point, and each route ends in
 * setPlayUrl. setPlayUrl either hands the URL straight to the wrapped player or asks the caching
 * server and waits for onCachingPrepared. Asynchronous answers are checked against the volatile
 * mPath and mIsReleased, so results for an older path or a released player are dropped. Two
 * load-state events report timestamps through onLoadStateChanged, and start, pause and seekTo also
 * report play status to the caching server.
 */
package com.alvilin.plugincenter.media.player;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.Parcel;
import android.text.TextUtils;
import android.util.Log;
import android.view.SurfaceHolder;

import com.alvilin.mediacenter.player.AbsMediaPlayer;
import com.alvilin.mediacenter.server.MediaCachingServer;
import com.alvilin.plugincenter.filter.AbstractUrlFilter;
import com.alvilin.plugincenter.media.adapter.impl.RootMediaAdapterImpl;
import com.alvilin.plugincenter.media.parser.BasicMediaParser;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * this mediaplayer is the proxy for media player
 */
public class ProxyMediaPlayer extends AbsMediaPlayer implements MediaCachingServer.OnCachingListener {

    private static final String TAG = "ProxyMediaPlayer";

    /**
     * Event names and map keys for the HashMap passed to onLoadStateChanged by onUrlSourceParsed
     * and onUrlLocalParsed.
     */
    private static final String EVENT_URL_SOURCE_PARSED = "url_source_parsed";
    private static final String EVENT_URL_LOCAL_PARSED = "url_local_parsed";
    private static final String KEY_EVENT_TYPE = "event_type";
    private static final String KEY_TIME_STAMP = "time_stamp";
    private static final String KEY_SOURCE_PATH = "source_path";

    // message point to get cloud play url.
    private static final int MSG_GET_CLOUD_PLAY_URL = 1;

    /**
     * The wrapped player that every route eventually configures; most overrides below simply
     * forward to it.
     */
    private final AbsMediaPlayer mMediaPlayer;
    /**
     * Built from the "ad_filter" name and may be null; then setDataSource skips filtering and
     * calls setPlayUrl directly.
     */
    private AbstractUrlFilter mAdFilter;
    /**
     * Set only by setVideoInfo when caching applies; isUsingCache tests it for null, so it decides
     * every cache branch.
     */
    private MediaCachingServer mMediaCachingServer;
    /**
     * Volatile because setDataSource writes it while the ad filter callback and the cloud thread
     * read it to detect stale answers.
     */
    private volatile String mPath;
    /**
     * Offset and video delay are kept so that deferred setDataSource calls (filter, cloud or cache
     * callbacks) can pass the same values later.
     */
    private int mOffset;
    private int mVideoDelay;
    private boolean mIsLiveProgram;
    /**
     * The JSON given to setVideoInfo; its "qq_vid" and "yunbo_sources" drive the cloud decision.
     */
    private JSONObject mSources;
    private OnGetPlayUrlListener mListener;

    // the flag for the play url calling getCloudPlayUrl
    private boolean mIsUsingCloud = false;

    // the flag that the player is released.
    private volatile boolean mIsReleased = false;

    /**
     * Filled by supportCloudPlay; a non-empty value also makes release send "stop_cloud_task".
     */
    private String mCloudSource;

    // alvilin definition for play.
    private int mDefinition;

    // handler for get cloud play.
    private InnerHandler mTaskHandler;

    // the time start to parse the vid.
    private long mParseStartTime = 0l;

    // carousel's setting.
    private boolean mIsCarousel;

    public interface OnGetPlayUrlListener {
        /**
         * Set the listener. call when setDataSource
         */
        public void onGetPlayUrl(String url);
    }

    /**
     * Only the filter listener is wired here; caching and cloud state wait for setVideoInfo and
     * setDataSource.
     */
    public ProxyMediaPlayer(AbsMediaPlayer mediaPlayer) {
        Log.d(TAG, "Creating a new media player :::::::: " + mediaPlayer);
        mMediaPlayer = mediaPlayer;
        mAdFilter = AbstractUrlFilter.createFilter("ad_filter");
        if(mAdFilter != null) {
            mAdFilter.setOnFilterListener(new AbstractUrlFilter.OnFilterListener() {
                @Override
                public void onCheckResult(String url, boolean valid) {
                    try {
                        // Drops results for a path that setDataSource has since replaced, or that
                        // arrive after release; a null mPath throws and is caught below.
                        if(mPath.equals(url) && !mIsReleased) {
                            if(valid) {
                                setPlayUrl(url);
                                mMediaPlayer.prepareAsync();
                                Log.d(TAG, "play url: " + url);
                            } else {
                                // A rejected URL is passed on as a null source with the stored
                                // offset and delay, and nothing is prepared here.
                                mMediaPlayer.setDataSource(null, mOffset, mVideoDelay);
                                Log.d(TAG, "invalid path : " + ProxyMediaPlayer.this);
                            }
                        }
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    public void setOnGetPlayUrlListener(OnGetPlayUrlListener listener) {
        mListener = listener;
    }

    /**
     * Call before setDataSource, since supportCloudPlay reads mSources and mDefinition, and
     * caching is only switched on here.
     */
    public void setVideoInfo(JSONObject source) {
        // save the source for cloud play, if the source support.
        mDefinition = source.optInt("alvilin_definition", 3);
        // media_type defaults to "video", so both flags are false when the key is absent; the
        // definition defaults to 3.
        mIsLiveProgram = "live_program".equals(source.optString("media_type", "video"));
        mIsCarousel = "carousel".equals(source.optString("media_type", "video"));

        mSources = source;
        if(!mIsLiveProgram) {
            // Live programs never use the cache, and neither does a VLC player; getInstance may
            // still return null, leaving caching off.
            if(isSupportCache() && !mMediaPlayer.isVlcMediaPlayer()) {
                mMediaCachingServer = MediaCachingServer.getInstance();
                if(mMediaCachingServer != null) {
                    mMediaCachingServer.setOnCachingListener(this);
                }
            }
        }
    }

    public AbsMediaPlayer getRealMediaPlayer() {
        return mMediaPlayer;
    }

    private boolean isUsingCache() {
        return mMediaCachingServer != null;
    }

    /**
     * Decode type sent to the caching server: 0 for a VLC player, 1 otherwise.
     */
    private int getDecodeType() {
        return mMediaPlayer.isVlcMediaPlayer() ? 0 : 1;
    }

    @Override
    public int getCurrentPosition() {
        return mMediaPlayer.getCurrentPosition();
    }

    @Override
    public int getDuration() {
        return mMediaPlayer.getDuration();
    }

    @Override
    public int getVideoHeight() {
        return mMediaPlayer.getVideoHeight();
    }

    @Override
    public int getVideoWidth() {
        return mMediaPlayer.getVideoWidth();
    }

    @Override
    public boolean isPlaying() {
        return mMediaPlayer.isPlaying();
    }

    @Override
    public void start() {
        Log.d(TAG, "start");
        mMediaPlayer.start();
        if(isUsingCache()) {
            // Play status 0 goes with start, 1 with pause and 2 with seek; the position is integer
            // seconds, e.g. 12500 ms becomes 12.
            mMediaCachingServer.setPlayStatus(0, mMediaPlayer.getCurrentPosition() / 1000);
        }
    }

    /**
     * Only logs; unlike start and pause it does not forward to the wrapped player.
     */
    public void stop() {
        Log.d(TAG, "stop");
    }

    @Override
    public void pause() {
        Log.d(TAG, "pause");
        mMediaPlayer.pause();
        if(isUsingCache()) {
            mMediaCachingServer.setPlayStatus(1, mMediaPlayer.getCurrentPosition() / 1000);
        }
    }

    @Override
    public void prepare() {
        Log.d(TAG, "prepare");
        mMediaPlayer.prepare();
    }
    @Override
    public void prepareAsync() {
        Log.d(TAG, "prepareAsync");
        mMediaPlayer.prepareAsync();
    }

    @Override
    public void release() {
        try {
            Log.d(TAG, "release start");
            // Set first so pending filter and cloud answers see it and drop their results instead
            // of configuring the released player.
            mIsReleased = true;
            mMediaPlayer.release();
            if(isUsingCache()) {
                mMediaCachingServer.setOnCachingListener(null);
                // The listener is detached before stopSync, so a late onCachingPrepared no longer
                // reaches this proxy.
                mMediaCachingServer.stopSync();
            }

            stopCloudService();
            // Clears queued cloud requests and quits the background looper; stopCloudService runs
            // first, while mCloudSource is still set.
            releaseHandler();
            mListener = null;
            Log.d(TAG, "release finish");
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @Override
    public void reset() {
        mMediaPlayer.reset();
    }

    @Override
    public void seekTo(final int msec) {
        mMediaPlayer.seekTo(msec);
        if(isUsingCache()) {
            // Seek status carries the target, not the current position, converted to whole
            // seconds.
            mMediaCachingServer.setPlayStatus(2, msec / 1000);
        }
    }

    public void setDataSource(String path) {
        setDataSource(path, 0);
    }

    @Override
    public void setDataSource(String path, int offset) {
        setDataSource(path, offset, 0);
    }

    /**
     * The resulting URL arrives asynchronously through the cloud thread, the filter callback or
     * onCachingPrepared, except when neither cloud nor filter applies.
     */
    @Override
    public void setDataSource(String path, int offset, int videoDelay) {
        // ask for the low cost source.
        if(!TextUtils.isEmpty(path)) {
            path += "&cost=low";
        }

        Log.d(TAG, "setDataSource, path=" + path + ", offset=" + offset + ", videoDelay" + videoDelay);

        // The returned timestamp is reused by setPlayUrl as the local-parsed time when no cache
        // lookup happens.
        mParseStartTime = onUrlSourceParsed(path);

        mPath = path;
        mOffset = offset;
        mVideoDelay = videoDelay;

        // to get cloud play url.
        if(!openCloudPlayUrl(path)) {
            // if does not get the cloud play url, using the origin url to play.
            if(mAdFilter != null) {
                // The filter receives the media type flags and the whole source JSON before
                // checking; its verdict comes back in the constructor's listener.
                mAdFilter.setBooleanExtra("carousel", mIsCarousel);
                mAdFilter.setBooleanExtra("live_program", mIsLiveProgram);
                mAdFilter.setJsonExtra("source", mSources);
                mAdFilter.checkUrl(path);
            } else {
                // Without a filter only the data source is set here; prepareAsync is not called on
                // this path.
                setPlayUrl(path);
            }
        }

        // Reported right after the lookup has started, with the suffixed path rather than the
        // final cloud or cached URL.
        if(mListener != null) {
            mListener.onGetPlayUrl(path);
        }
    }

    /**
     * Shared end point of all routes; callers such as the filter callback and playCloudSource call
     * prepareAsync right after it.
     */
    private void setPlayUrl(String path) {
        if(isUsingCache() && !path.contains("127.0.0.1")) {
            int cachingId = mMediaCachingServer.mediaCachingPrepareAsync(path, getDecodeType(), "", 1, null);
            // A negative id means the caching server did not take the URL, so the listener is
            // detached and the original URL is played; otherwise onCachingPrepared supplies the
            // address.
            if(cachingId < 0) {
                onUrlLocalParsed(false, mParseStartTime);
                mMediaCachingServer.setOnCachingListener(null);
                mMediaPlayer.setDataSource(path, mOffset, mVideoDelay);
            }
        } else {
            onUrlLocalParsed(false, mParseStartTime);
            mMediaPlayer.setDataSource(path, mOffset, mVideoDelay);
        }
    }

    @Override
    public void setDisplay(SurfaceHolder surfaceHolder) {

        // Only non-VLC players get the two-argument form, with pixel format 4.
        if(mMediaPlayer.isVlcMediaPlayer()) {
            mMediaPlayer.setDisplay(surfaceHolder);
        } else {
            setDisplay(surfaceHolder, 4);
        }
    }

    @Override
    public void setDisplay(SurfaceHolder surfaceHolder, int pixformat) {
        mMediaPlayer.setDisplay(surfaceHolder, pixformat);
    }

    @Override
    public void setScreenOnWhilePlaying(boolean screenOn) {
        mMediaPlayer.setScreenOnWhilePlaying(screenOn);
    }

    @Override
    public int invoke(Parcel request, Parcel reply) {
        return mMediaPlayer.invoke(request, reply);
    }

    @Override
    public float getFrameRate() {
        return mMediaPlayer.getFrameRate();
    }

    @Override
    public void setOnBufferingUpdateListener(
            OnBufferingUpdateListener listener) {
        mMediaPlayer.setOnBufferingUpdateListener(listener);
    }

    @Override
    public void setOnCompletionListener(OnCompletionListener listener) {
        mMediaPlayer.setOnCompletionListener(listener);
    }

    @Override
    public void setOnErrorListener(OnErrorListener listener) {
        mMediaPlayer.setOnErrorListener(listener);
    }

    @Override
    public void setOnInfoListener(OnInfoListener listener) {
        mMediaPlayer.setOnInfoListener(listener);
    }

    @Override
    public void setOnPreparedListener(OnPreparedListener listener) {
        mMediaPlayer.setOnPreparedListener(listener);
    }

    @Override
    public void setOnProgressUpdateListener(OnProgressUpdateListener listener) {
        mMediaPlayer.setOnProgressUpdateListener(listener);
    }

    @Override
    public void setOnVideoSizeChangedListener(OnVideoSizeChangedListener listener) {
        mMediaPlayer.setOnVideoSizeChangedListener(listener);
    }

    @Override
    public void setOnSeekCompleteListener(
            OnSeekCompleteListener listener) {
        mMediaPlayer.setOnSeekCompleteListener(listener);
    }

    /**
     * Answer to mediaCachingPrepareAsync; it sets the data source itself and then prepares.
     */
    @Override
    public void onCachingPrepared(String url) {
        Log.d(TAG, "get playing url --> " + url);
        // The 0 is ignored because isUsingCache is true, so the current time becomes the event
        // timestamp.
        onUrlLocalParsed(true, 0l);
        if(!TextUtils.isEmpty(url)) {
            mMediaPlayer.setDataSource(url, mOffset, mVideoDelay);
        } else { // 如果获取地址失败,则直接playUrl
            if(isUsingCache()) {
                mMediaCachingServer.setOnCachingListener(null);
            }
            mMediaPlayer.setDataSource(mPath, mOffset, mVideoDelay);
        }
        // Runs for both branches, so the wrapped player is prepared whether the cached or the
        // original URL was chosen.
        mMediaPlayer.prepareAsync();
    }

    /**
     * The remaining caching callbacks have empty bodies.
     */
    @Override
    public void onCachingProgressUpdate(int progress) {
    }

    @Override
    public void onCachingRateUpdate(float rate) {
    }

    @Override
    public void onCachingDifferentData() {

    }

    @Override
    public void onCachingSpaceEmpty() {
    }

    @Override
    public void onCachingDownloadFinish() {
    }

    @Override
    public void onCachingStatus(int code, int what) {
    }

    /**
     * will be called when the source url obtain.
     * @param path
     */
    private long onUrlSourceParsed(String path) {
        Log.d(TAG, "onUrlSourceParsed is invoked. path is " + path);
        // Also returned so that a later local-parsed event without cache can report the same
        // instant.
        long currTime = getCurrentTimeMills();
        HashMap<String, Object> stateInfo = new HashMap<String, Object>();
        stateInfo.put(KEY_EVENT_TYPE, EVENT_URL_SOURCE_PARSED);
        stateInfo.put(KEY_TIME_STAMP, currTime);
        stateInfo.put(KEY_SOURCE_PATH, path);
        onLoadStateChanged(stateInfo);
        return currTime;
    }

    /**
     * will be called when the local cache is prepared or not.
     * @param isUsingCache
     * @param sourceParsedTime
     */
    private void onUrlLocalParsed(boolean isUsingCache, long sourceParsedTime) {
        Log.d(TAG, "onUrlLocalParsed is invoked.");
        HashMap<String, Object> stateInfo = new HashMap<String, Object>();
        stateInfo.put(KEY_EVENT_TYPE, EVENT_URL_LOCAL_PARSED);

        // Without cache the local time equals the source time, giving zero elapsed time; with
        // cache it is the moment the local address arrived.
        long localParsedTime = sourceParsedTime;
        if(isUsingCache) {
            localParsedTime = getCurrentTimeMills();
        }
        stateInfo.put(KEY_TIME_STAMP, localParsedTime);

        onLoadStateChanged(stateInfo);
    }




    /*********************************************************   cloud player  *********************************************************/

    public boolean isUsingCloudPlay() {
        // True only after getCloudPlayUrl accepted a URL and a cloud source was chosen.
        return !TextUtils.isEmpty(mCloudSource) && mIsUsingCloud;
    }

    public String getCloudUrl() {
        // Returns the chosen cloud source entry, not the resolved play URL.
        return mIsUsingCloud ? mCloudSource : "";
    }

    /**
     * open the cloud play url.
     * @param originPlayUrl
     * @return
     */
    private boolean openCloudPlayUrl(String originPlayUrl) {
        // get the cloud play url if the source is right.
        boolean isOpen = false;
        // supportCloudPlay also fills mCloudSource as a side effect, which getCloudPlayUrl and
        // stopCloudService later read.
        if(supportCloudPlay(originPlayUrl)) {
            // using handler to get the cloud play url to avoid block the main thread.
            createHandler();
            // The lookup runs on the background thread; returning true tells setDataSource to skip
            // the ad filter.
            sendMessage(MSG_GET_CLOUD_PLAY_URL, originPlayUrl, 0);
            isOpen = true;
        }

        return isOpen;
    }

    /**
     * Stop cloud service while play end.
     */
    private void stopCloudService() {
        // Errors are printed and swallowed so that release can continue.
        try {
            if(!TextUtils.isEmpty(mCloudSource)) {
                JSONObject param = new JSONObject();
                param.put("cloud_source", mCloudSource);
                executeVideoTask("stop_cloud_task", param);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    private boolean supportCloudPlay(String originPlayUrl) {
        boolean isSupport = false;

        // judge the cloud play is valid.
        if(!TextUtils.isEmpty(originPlayUrl) && mSources != null) {
            // For example qq_vid "abc" with a path containing "abc" qualifies, if a source matches
            // mDefinition.
            String vid = mSources.optString("qq_vid");
            // judge the cloud play url is equal to the vid url to get the play url.
            if(!TextUtils.isEmpty(vid) && originPlayUrl.contains(vid)) {
                // mCloudSource is only overwritten on this branch, so a path that fails the vid
                // test keeps the previous value.
                mCloudSource = getCloudSource();

                if(!TextUtils.isEmpty(mCloudSource)) {
                    isSupport = true;
                }
            }
        }

        return isSupport;
    }

    /**
     * get the cloud source, by the definition(TOGIE_DEFINITION).
     * @return
     */
    private String getCloudSource() {
        String cloudSource = "";
        try {
            // get the special quality source url.
            JSONArray cloudSources = mSources.optJSONArray("yunbo_sources");
            if(cloudSources != null) {
                // get the definition
                int def;
                // The first entry whose "definition" equals mDefinition wins; entries without one
                // read as -1 and match only if mDefinition is -1.
                for (int index = 0; index < cloudSources.length(); index++) {
                    JSONObject source = cloudSources.optJSONObject(index);
                    if (source != null) {
                        def = source.optInt("definition", -1);
                        if(def == mDefinition) {
                            cloudSource = source.optString("source");
                            break;
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return cloudSource;
    }

    /**
     * get the cloud play url.
     * @param playUrl
     * @return
     */
    private String getCloudPlayUrl(String playUrl) {
        // Defaults to mPath, which is read when the thread runs and may be newer than playUrl;
        // playCloudSource then drops the result.
        String showUrl = mPath;
        try {
            if (!TextUtils.isEmpty(playUrl) && !TextUtils.isEmpty(mCloudSource)) {
                // get the cloud play url.
                JSONObject param = new JSONObject();
                param.put("cloud_source", mCloudSource);
                param.put("play_url", playUrl);
                JSONObject result = executeVideoTask("get_cloud_play_url", param);
                Log.i(TAG, "getCloudPlayUrl : " + result);
                if (result == null) {
                    // No base parser or no result leaves the original path.
                    return showUrl;
                }

                // judge the url is return.
                showUrl = result.optString("cloud_play_url");
                Log.d(TAG, "cloud play url : " + showUrl);
                // judge the result url is valid.
                if(!TextUtils.isEmpty(showUrl) && showUrl.startsWith("http://")) {
                    mIsUsingCloud = true;
                } else {
                    // An empty or non-http answer falls back to the current mPath.
                    showUrl = mPath;
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }

        return showUrl;
    }

    private JSONObject executeVideoTask(String cmd, JSONObject param) {
        BasicMediaParser mediaParser = RootMediaAdapterImpl.getBaseParser();
        // Null when RootMediaAdapterImpl has no base parser; callers handle the null.
        return mediaParser != null ? mediaParser.executeTaskSync(cmd, param) : null;
    }

    private void playCloudSource(String playUrl) {
        // Runs on the cloud HandlerThread, so the blocking executeTaskSync call stays off the
        // caller's thread.
        String showUrl = getCloudPlayUrl(playUrl);

        // As with the ad filter's result, an answer for an earlier path, or one arriving after
        // release, is dropped.
        if(!playUrl.equals(mPath) || mIsReleased) {
            return;
        }
        // play the url.
        setPlayUrl(showUrl);
        // Follows setPlayUrl; with caching active, data-source setting may still be pending in
        // onCachingPrepared.
        mMediaPlayer.prepareAsync();
    }

    /**
     * Bound to the cloud thread's looper; each message carries the suffixed path in obj.
     */
    class InnerHandler extends Handler {
        InnerHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            switch(msg.what) {
                case MSG_GET_CLOUD_PLAY_URL:
                    playCloudSource((String)msg.obj);
                    break;
            }
        }
    }

    private void createHandler() {
        if(mTaskHandler == null) {
            // One thread per proxy, created lazily and reused by later setDataSource calls until
            // releaseHandler quits it.
            HandlerThread thread = new HandlerThread("cloud_get_thread");
            thread.start();
            mTaskHandler = new InnerHandler(thread.getLooper());
        }
    }

    private void releaseHandler() {
        try {
            Log.i(TAG, "release handler >>>>>>>>>> " + mTaskHandler);
            if (mTaskHandler != null) {
                // A null token removes every pending message and callback, so no queued lookup
                // runs after release.
                mTaskHandler.removeCallbacksAndMessages(null);
                Looper looper = mTaskHandler.getLooper();
                // Quitting the looper ends the HandlerThread; nulling the field lets createHandler
                // build a new one.
                looper.quit();
                mTaskHandler = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void sendMessage(int msgId, Object obj, int delayMills) {
        if(mTaskHandler != null) {
            // Removing earlier messages with the same id keeps only the newest path queued; the
            // delay used is 0.
            mTaskHandler.removeMessages(msgId);
            Message msg = mTaskHandler.obtainMessage(msgId, obj);
            mTaskHandler.sendMessageDelayed(msg, delayMills);
        }
    }
}
