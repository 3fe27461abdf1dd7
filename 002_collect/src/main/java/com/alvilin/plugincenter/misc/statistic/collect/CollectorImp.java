/*
 * Queues analytics records and uploads them as JSON arrays by HTTP POST, with retries and a
 * longer-lived fallback cache. Public calls only post messages to a private event_thread Handler,
 * which turns records into UploadTask objects and runs them on a two-thread pool; once more than
 * two tasks are pending, single records are pooled and later sent together. A failed UploadTask is
 * retried through the Handler with growing delays, and after MAX_TRY_TIME failures its JSON moves
 * into TimeLimitedEvent batches that a TimeLimitedTask re-posts periodically until each succeeds
 * or expires. mLock guards mTasks and mEventCachePool, mTimeLimitLock guards the time-limited
 * state, and whenever both are held mLock is taken first.
 */
package com.alvilin.plugincenter.misc.statistic.collect;

import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.alvilin.common.setting.DefaultURL;
import com.alvilin.plugincenter.misc.statistic.Collector;
import com.alvilin.util.dnscache.HttpDnsClient;
import com.alvilin.util.dnscache.HttpDnsPost;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.scheme.SocketFactory;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONArray;
import org.json.JSONObject;

public class CollectorImp extends Collector {
    private static final String TAG = "CollectorImp";
    /**
     * Pool size, and also the threshold: while more than this many UploadTasks are pending, single
     * records go to the cache pool instead of getting their own task.
     */
    private static final int THREAD_SIZE = 2;
    /**每个任务最多事件数*/
    private static int EVENT_SIZE_PER_TASK = 10;
    /**任务数据最大内容长度*/
    private static int MAX_CONTENT_LENGTH_PER_TASK = 5000;
    /**缓存最大时长*/
    private static int MAX_CACHE_DURATION = 1 * 60 * 60 * 1000;
    /**缓存提交间隔时长，用来控制轮询频率*/
    private static int CACHE_TASK_DELAY = 5 * 60 * 1000;
    /**缓存池最大数量*/
    private static int MAX_CACHE_TASK_SIZE = 20;
    /**数据提交地址*/
    private static String COLLECT_URL = DefaultURL.getCollectUrl();
    
    private static final String KEY_CID = "cid";
    private static final String KEY_DATA = "data";
    /**
     * UploadTasks queued or running on the pool, guarded by mLock; each run removes its own task
     * and a retry adds it back, so tasks waiting out a retry delay are not counted.
     */
    private LinkedList<Runnable> mTasks;
    private ExecutorService mThreadPool;
    /**
     * Bound to event_thread; set to null by exit, which turns postMessage and removeMessage into
     * no-ops.
     */
    private Handler mHandler;
    /**
     * Guards mTasks and mEventCachePool; when mTimeLimitLock is also needed it is taken after this
     * one.
     */
    private final Object mLock = new Object();
    //最多重试提交次数
    private static int MAX_TRY_TIME = 3;
    //重试间隔时间基数
    private static int TRY_DELAY = 3 * 1000;
    // 上传超时时间
    private static int UPLOAD_TIMEOUT = 15 * 1000;
    //退出标志
    private boolean mIsExit = false;
    public Context mContext;
    
    //消息
    private static final int MSG_RETRY_TASK = 1;
    private static final int MSG_COLLECT_ORIGINAL_DATA = 2;// 单条提交数据
    private static final int MSG_COLLECT_EVENTS = 3;//提交系统事件
    private static final int MSG_UPLOAD_TIME_LIMIT_TASK = 4;

    /**
     * Pool size that forces an upload: the tenth single record pooled while more than two tasks
     * are pending sends the whole pool as one task.
     */
    private static final int CACHE_POOL_SIZE = 10;
    // 数据缓存池，如果待提交的任务超出THREAD_SIZE个，先把数据缓存到缓存池
    private ArrayList<Map<String, Object>> mEventCachePool;
    /**
     * Full batches waiting for TimeLimitedTask, newest first, trimmed from the tail by
     * addTimeLimitTask.
     */
    private LinkedList<TimeLimitedEvent> mTimeLimitedTasks;
    /**
     * Guards mTimeLimitedTasks and mTempTimeLimitedEvent.
     */
    private final Object mTimeLimitLock = new Object();
    
    /**
     * Evaluated once when the class loads, so creating the Debug file later has no effect until
     * the process restarts.
     */
    private static boolean sDebug = isDebug();
    /**
     * Partly filled batch that later failed events are appended to until it is full;
     * TimeLimitedTask also tries to send it on each run.
     */
    private TimeLimitedEvent mTempTimeLimitedEvent;
    
    
    /**
     * True when an entry named Debug exists at the external storage root; any exception while
     * checking leaves it false.
     */
    private static boolean isDebug(){
        boolean debug = false;
        try {
            File debugFile = new File(Environment.getExternalStorageDirectory(), "Debug");
            debug =  debugFile.exists();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return debug;
    }

    /**
     * Keeps the application context, creates the pool and queues, and starts event_thread; the
     * Handler routes each message type and catches every exception so one bad message does not end
     * the looper thread.
     */
    public CollectorImp(Context context) {
        super(context);
        mContext = context.getApplicationContext();
        mThreadPool = Executors.newFixedThreadPool(THREAD_SIZE);
        mTasks = new LinkedList<Runnable>();
        mEventCachePool = new ArrayList<Map<String, Object>>();
        mTimeLimitedTasks = new LinkedList<TimeLimitedEvent>();
        HandlerThread thread = new HandlerThread("event_thread");
        thread.start();
        mHandler = new Handler(thread.getLooper()) {
            public void handleMessage(Message msg) {
                try{
                    switch (msg.what) {
                        case MSG_RETRY_TASK:
                            retryUpload(msg);
                            break;
                        case MSG_COLLECT_ORIGINAL_DATA:
                            collectOriginalData(msg);
                            break;
                        case MSG_UPLOAD_TIME_LIMIT_TASK:
                            // Clears any other pending message of this type so only one
                            // time-limited run is scheduled; the task itself runs on the pool, not
                            // on event_thread.
                            removeMessages(MSG_UPLOAD_TIME_LIMIT_TASK);
                            if(msg.obj instanceof TimeLimitedTask){
                                mThreadPool.execute((TimeLimitedTask)msg.obj);
                            }
                            break;
                        case MSG_COLLECT_EVENTS:
                            collectEvents(msg);
                            break;
                    }
                }catch(Exception e){
                    e.printStackTrace();
                }
            }
        };
    }


    /**
     * Runs on event_thread after the retry delay: the same UploadTask, with its failure count, is
     * re-added and resubmitted, and is dropped once exit has been called.
     */
    private void retryUpload(Message msg) {
        if (msg.obj instanceof UploadTask && !mIsExit) {
            synchronized (mLock) {
                mTasks.add((UploadTask) msg.obj);
                mThreadPool.execute((UploadTask) msg.obj);
            }
        }
    }



    /**
     * The delay is in milliseconds; nothing is posted after exit.
     */
    private void postMessage(int what, Object obj, int delay) {
        if (mHandler != null) {
            Message msg = mHandler.obtainMessage(what, obj);
            mHandler.sendMessageDelayed(msg, delay);
            Log.d(TAG, "post message : " + what + "  delay  " + delay);
        }
    }

    private void removeMessage(int what) {
        if (mHandler != null) {
            mHandler.removeMessages(what);
        }
    }

    /**
     * Returns the given map at once; conversion happens later on event_thread, where the cid entry
     * is removed from this same map.
     */
    public Map<String, Object> collectOriginalData(Map<String, Object> dataPool) {
        postMessage(MSG_COLLECT_ORIGINAL_DATA, dataPool, 0);
        return dataPool;
    }
    
    private void collectOriginalData(Message msg) {
        if (msg.obj instanceof Map) {
            Map<String, Object> currentOriginalData = (Map<String, Object>) msg.obj;
            Log.d(TAG, "collectOriginalData : " + currentOriginalData);
            /**如果待执行的任务超出THREAD_SIZE个则缓存数据*/
            synchronized (mLock) {
                // With two threads, more than THREAD_SIZE pending means at least three tasks, so
                // the record is pooled; otherwise it gets its own task, and a record without a
                // non-empty String cid makes an invalid task and is dropped.
                if (mTasks.size() > THREAD_SIZE) {
                    putDataToCachePool(currentOriginalData);
                } else {
                    UploadTask uploadTask = new UploadTask(currentOriginalData);
                    if (uploadTask.isValid()) {
                        mTasks.add(uploadTask);
                        mThreadPool.execute(uploadTask);
                    }
                }
            }
            Log.d(TAG, "task size : " + mTasks.size());
        }
    }
    
    /**
     * A null or empty list posts nothing; otherwise the whole list becomes one task.
     */
    public void collectOriginalData(List<Map<String, Object>> events) {
        if(events != null && !events.isEmpty()){
            postMessage(MSG_COLLECT_EVENTS, events, 0);
        }
    }
    
    /**
     * Unlike single records, a list always gets its own task however many tasks are pending.
     */
    private void collectEvents(Message msg){
        if (msg.obj instanceof List) {
            List<Map<String, Object>> events = (List<Map<String, Object>>) msg.obj;
            synchronized (mLock) {
                UploadTask uploadTask = new UploadTask(events);
                if (uploadTask.isValid()) {
                    //常规任务
                    mTasks.add(uploadTask);
                    mThreadPool.execute(uploadTask);
                }
            }
        }
    }
    

    /**
     * Callers hold mLock.
     */
    private void putDataToCachePool(Map<String, Object> dataPool) {
        mEventCachePool.add(dataPool);
        if (mEventCachePool.size() >= CACHE_POOL_SIZE) {
                uploadCachePool();
        }
    }


    /**
     * Pooled records are submitted before the pool is shut down, since shutdown still runs tasks
     * already submitted; then all pending messages, including retries and the time-limited task,
     * are discarded and the looper stopped. Uploads failing after this are not retried because
     * mIsExit is set.
     */
    public void exit() {
        mIsExit = true;
        try{
            // 数据缓存池中的数据
            synchronized (mLock) {
                uploadCachePool();
            }
            // 线程池
            mThreadPool.shutdown();
            // handler
            if (mHandler != null) {
                mHandler.removeCallbacksAndMessages(null);
                mHandler.getLooper().quit();
                mHandler = null;
            }
        }catch(Throwable e){
            e.printStackTrace();
        }
        Log.v(TAG, "exit collector :" + this);
    }

    /**
     * Only the set_online_params key has an effect; params must be non-null and its online_params
     * value a String or null, and the same map is returned.
     */
    public Map<String, Object> executeTask(String key, Map<String, Object> params) {
        if ("set_online_params".equals(key)) {
            updateParams((String) params.get("online_params"));
        }
        return params;
    }
    
    /**
     * Each key present with a positive value overrides the matching static setting, so the change
     * reaches every instance and every later upload, retry and size check; zero, negative or
     * missing values keep the current setting. collect_domain replaces the whole upload URL. JSON
     * that fails to parse is logged and no setting changes.
     */
    private void updateParams(String params) {
        try{
            if(!TextUtils.isEmpty(params)){
                JSONObject params_json = new JSONObject(params);
                int int_value = -1;
                String domain;
                int_value = params_json.optInt("try_time", -1);
                if(int_value > 0){
                    MAX_TRY_TIME= int_value;
                }
                int_value = params_json.optInt("try_delay", -1);
                if(int_value > 0){
                    TRY_DELAY = int_value;
                }
                int_value = params_json.optInt("upload_timeout", -1);
                if(int_value > 0){
                    UPLOAD_TIMEOUT = int_value;
                }
                domain = params_json.optString("collect_domain", "");
                if(!TextUtils.isEmpty(domain)){
                    COLLECT_URL = domain;
                    Log.d(TAG, "change collect domain to : " + COLLECT_URL);
                }
                int_value = params_json.optInt("max_event_size_per_task", -1);
                if(int_value > 0){
                    EVENT_SIZE_PER_TASK = int_value;
                }
                int_value = params_json.optInt("max_content_length_per_task", -1);
                if(int_value > 0){
                    MAX_CONTENT_LENGTH_PER_TASK = int_value;
                }
                int_value = params_json.optInt("max_cache_task_size", -1);
                if(int_value > 0){
                    MAX_CACHE_TASK_SIZE = int_value;
                }
                int_value = params_json.optInt("cache_duration", -1);
                if(int_value > 0){
                    MAX_CACHE_DURATION = int_value;
                }
                int_value = params_json.optInt("cache_task_delay", -1);
                if(int_value > 0){
                    CACHE_TASK_DELAY = int_value;
                }
              Log.d(TAG, "online config try_time:" + MAX_TRY_TIME + "  try_delay:  " + TRY_DELAY);
            }
        }catch(Exception e){
            e.printStackTrace();
        }
    }
    
    
    /**
     * The array starts at the first record with a usable cid and later records without one are
     * skipped; e.g. [{no cid}, {cid:"a"}, {cid:""}] gives a one-element array, while an empty list
     * or no usable cid gives null.
     */
    private JSONArray dataPool2JSONArray(List<Map<String, Object>> dataPool) {
        JSONArray content = null;
        for (Map<String, Object> map : dataPool) {
            if (content == null) {
                content = data2JSONArray(map);
            } else {
                JSONObject json = data2JSONObject(map);
                if (json != null) {
                    content.put(json);
                }
            }
        }

        return content;
    }
    
    
    /**
     * Wraps one converted record in a new array, or returns null when the record has no usable
     * cid, which makes the UploadTask invalid.
     */
    private JSONArray data2JSONArray(Map<String, Object> data) {
        JSONArray dataArray = null;
        JSONObject dataJson = data2JSONObject(data);
        if (dataJson != null) {
            dataArray = new JSONArray();
            dataArray.put(dataJson);
        }
        return dataArray;
    }
    
    /**
     * Builds {"cid": cid, "data": {...}} from the remaining entries, e.g. {cid:"a", n:1} gives
     * {"cid":"a","data":{"n":1}}; the cid entry leaves the caller's map even when it is not a
     * String, and a missing or empty cid gives null.
     */
    private JSONObject data2JSONObject(Map<String, Object> data){
        String cid = removeStringFromMap(KEY_CID, data);
        try {
            if (!TextUtils.isEmpty(cid)) {
                JSONObject output = new JSONObject();
                output.put(KEY_CID, cid);
                JSONObject mapJSON = new JSONObject();
              // Nested Maps and Lists are converted recursively and other values go in as they
              // are; any exception returns null for the whole record.
              for (String key : data.keySet()) {
                  if(data.get(key) instanceof Map){
                      mapJSON.put(key, map2JSONObject((Map<String, Object>)data.get(key)));
                  }else if(data.get(key) instanceof List){
                      mapJSON.put(key, list2JSONArray((List<Object>) data.get(key)));
                  }else{
                      mapJSON.put(key, data.get(key));
                  }
              }
              output.put(KEY_DATA, mapJSON);
              return output;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
    
    
    /**
     * Null gives an empty array; if an exception occurs part way, the items converted so far are
     * returned.
     */
    private JSONArray list2JSONArray(List<Object> list){
        JSONArray result = new JSONArray();
        try{
            if(list != null){
                for(Object item:list){
                    if(item instanceof Map){
                        result.put(map2JSONObject((Map<String, Object>) item));
                    }else if(item instanceof List){
                        result.put(list2JSONArray((List<Object>) item));
                    }else{
                        result.put(item);
                    }
                }
            }
        }catch(Exception e){
            e.printStackTrace();
        }
        return result;
    }
    
    /**
     * Null gives an empty object; if an exception occurs part way, the entries converted so far
     * are returned.
     */
    private JSONObject map2JSONObject(Map<String, Object> map){
        JSONObject result = new JSONObject();
        try{
            if(map != null){
                for(String key:map.keySet()){
                    if(map.get(key) instanceof Map){
                        result.put(key, map2JSONObject((Map<String, Object>) map.get(key)));
                    }else if(map.get(key) instanceof List){
                        result.put(key, list2JSONArray((List<Object>) map.get(key)));
                    }else{
                        result.put(key, map.get(key));
                    }
                }
            }
        }catch(Exception e){
            e.printStackTrace();
        }
        return result;
    }
    

    /**
     * The key is removed whatever its value type; only a String value is returned, anything else
     * gives null.
     */
    private String removeStringFromMap(String key, Map<String, Object> params) {
        Object object = params.remove(key);
        String result = null;
        if (object instanceof String) {
            result = (String) object;
        }
        return result;
    }
    
    /**
     * Callers hold mLock. The whole pool becomes one task, and a new empty list replaces it even
     * when that task is invalid, so pooled records without a usable cid are discarded rather than
     * kept.
     */
    private void uploadCachePool() {
        if(!mEventCachePool.isEmpty()){
            UploadTask uploadTask = new UploadTask(mEventCachePool);
            if(uploadTask.isValid()){
                mTasks.add(uploadTask);
                mThreadPool.execute(uploadTask);
            }
            mEventCachePool = new ArrayList<Map<String, Object>>();
        }
    }
    
    /**
     * One batch of failed events in the time-limited cache, with the time it was created or last
     * extended.
     */
    class TimeLimitedEvent{
        long createTime;
        JSONArray data;
        TimeLimitedEvent(JSONArray content){
            data = content;
            createTime = System.currentTimeMillis();
        }
        
        TimeLimitedEvent(){
            data = new JSONArray();
            createTime = System.currentTimeMillis();
        }
        
        void addEvent(JSONObject event){
            data.put(event);
            // Adding an event restarts the expiry clock for the whole batch.
            createTime = System.currentTimeMillis();
        }
        
        /**
         * Expired when older than MAX_CACHE_DURATION (one hour by default) or when no time has
         * passed or the clock went back, e.g. a delta of 0 ms counts as expired.
         */
        boolean isTimeOut(){
            boolean isTimeOut = false;
            long deltaTime = System.currentTimeMillis() - createTime;
            if(deltaTime <= 0 || deltaTime > MAX_CACHE_DURATION){
                isTimeOut = true;
            }
            return isTimeOut;
        }
        
        boolean isContentFull(){
            // Full at EVENT_SIZE_PER_TASK events (10 by default) or at a serialized length of
            // MAX_CONTENT_LENGTH_PER_TASK characters (5000 by default), whichever comes first.
            return data.length() >= EVENT_SIZE_PER_TASK || data.toString().length() >= MAX_CONTENT_LENGTH_PER_TASK;
        }
    }
    
    
    /**
     * Called from UploadTask.run while mLock is held. With no pending batch, the whole failed
     * array becomes one batch, however large, queued if already full and otherwise kept as the
     * pending batch.
     */
    private void uploadDataAsTimeLimitedTask(JSONArray timeLimitedData){
        synchronized (mTimeLimitLock) {
            try {
                if (mTempTimeLimitedEvent == null) {
                    TimeLimitedEvent event = new TimeLimitedEvent(timeLimitedData);
                    if (event.isContentFull()) {
                        addTimeLimitTask(event);
                    } else {
                        mTempTimeLimitedEvent = event;
                    }
                } else {
                    // With a pending batch, events are appended one at a time and each full batch
                    // is queued; e.g. 8 pending events and 5 incoming fill the batch at the
                    // second, which is queued, and the last three start a new pending batch.
                    int length = timeLimitedData.length();
                    for (int i = 0; i < length; i++) {
                        JSONObject singleEvent = timeLimitedData.optJSONObject(i);
                        mTempTimeLimitedEvent.addEvent(singleEvent);
                        if (mTempTimeLimitedEvent.isContentFull()) {
                            addTimeLimitTask(mTempTimeLimitedEvent);
                            // A fresh container is opened only when more events of this batch
                            // remain to be added; otherwise no container is pending.
                            mTempTimeLimitedEvent = i != length - 1 ? new TimeLimitedEvent() : null;
                        }
                    }
                }

                // Only one time-limited run is scheduled at a time, first after CACHE_TASK_DELAY
                // (five minutes by default); if one is already pending, or the Handler is gone
                // after exit, nothing is posted.
                if (mHandler != null && !mHandler.hasMessages(MSG_UPLOAD_TIME_LIMIT_TASK)) {
                    postMessage(MSG_UPLOAD_TIME_LIMIT_TASK, new TimeLimitedTask(), CACHE_TASK_DELAY);
                } else {
                    Log.d(TAG, "uploadDataAsTimeLimitedTask: has time_limit_task do nothing.");
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    
    /**
     * The size is read before the insert, so trimming starts only once the list already holds more
     * than MAX_CACHE_TASK_SIZE: with the default 20 it grows to 21 and then stays there, each new
     * batch pushing out the oldest.
     */
    private void addTimeLimitTask(TimeLimitedEvent task){
        int currentTaskSize = mTimeLimitedTasks.size();
        Log.d(TAG, "addTimeLimitTask: max_cache_size : " + MAX_CACHE_TASK_SIZE + " current_task_size: " + currentTaskSize);
        mTimeLimitedTasks.addFirst(task);
        if(currentTaskSize > MAX_CACHE_TASK_SIZE){
            // 新事件已加到最前面，超过最大值时移除最早的事件
            mTimeLimitedTasks.removeLast();
        }
    }
    
    // 定时任务
    class TimeLimitedTask implements Runnable{
        /**
         * Starts at 1 so the first reschedule computes 2; the same instance is reposted, so the
         * count carries across runs.
         */
        int mFailedTime = 1;
        @Override
        public void run() {
            // The lock is held through every network post below, so uploadDataAsTimeLimitedTask,
            // and with it an UploadTask holding mLock, waits until this run ends.
            synchronized (mTimeLimitLock) {
                if (!mTimeLimitedTasks.isEmpty()) {
                    Iterator<TimeLimitedEvent> iterator = mTimeLimitedTasks.iterator();
                    while (iterator.hasNext()) {
                        TimeLimitedEvent event = iterator.next();
                        // Expired batches are dropped without being sent; batches whose post fails
                        // stay for the next run.
                        if (event.isTimeOut()) {
                            logcat("run: event is time out just remove it : " + event);
                            iterator.remove();
                            continue;
                        } else {
                            boolean success = postDataToServer(event.data);
                            if (success) {
                                logcat("post event :" + event + " success remove it. ");
                                iterator.remove();
                            }
                        }

                    }
                }

                if (mTempTimeLimitedEvent != null) {
                    // 每次回调清理一下临时事件
                    if (mTempTimeLimitedEvent.isTimeOut() || postDataToServer(mTempTimeLimitedEvent.data)) {
                        mTempTimeLimitedEvent = null;
                    }

                }

                if (!mTimeLimitedTasks.isEmpty() || mTempTimeLimitedEvent != null) {
                    // 清理一下待发送的定时消息
                    removeMessage(MSG_UPLOAD_TIME_LIMIT_TASK);
                    mFailedTime++;
                    int interval = 0;
                    // The delay grows and then cycles: with MAX_TRY_TIME 3 and a five-minute base,
                    // counts 2 and 3 wait 10 and 15 minutes, then counts 4, 5 and 6 wait 5, 10 and
                    // 15 minutes through the remainder, and so on.
                    if (mFailedTime <= MAX_TRY_TIME) {
                        interval = mFailedTime * CACHE_TASK_DELAY;
                    } else {
                        int quotient = mFailedTime % MAX_TRY_TIME;
                        interval = quotient == 0 ? MAX_TRY_TIME * CACHE_TASK_DELAY : quotient * CACHE_TASK_DELAY;
                    }
                    // Reposts this same instance so its failure count keeps growing across runs.
                    postMessage(MSG_UPLOAD_TIME_LIMIT_TASK, this, interval);
                } else {
                    Log.d(TAG, "run: time_limit_tasks upload success.");
                }
            }

        }
        
    }
    

    // 上传任务
    private class UploadTask implements Runnable {
        /**
         * Records converted to JSON when the task is built; null when none had a usable cid.
         */
        JSONArray mDataPool;
        /**
         * Failed posts so far; kept across retries because the same instance is resubmitted.
         */
        int mFailedTime = 0;

        UploadTask(List<Map<String, Object>> dataPool) {
            mDataPool = dataPool2JSONArray(dataPool);
        }

        UploadTask(Map<String, Object> data) {
            mDataPool = data2JSONArray(data);
        }

        @Override
        public void run() {
            try {
                // The post runs outside mLock so both pool threads can upload at once; the lock is
                // taken only to update shared state.
                boolean success = postDataToServer(mDataPool);
                synchronized (mLock) {
                    // Removed before any retry is scheduled, so a task waiting out its delay frees
                    // a slot; retryUpload adds it back.
                    mTasks.remove(this);
                    if (!success) {
                        if (!mIsExit) {
                            mFailedTime++;
                            // With the defaults, failures 1 and 2 retry after 3 s and 6 s, and the
                            // third hands the data to the time-limited cache.
                            if (!isFailed()) {
                                postMessage(MSG_RETRY_TASK, this, getLoopDuration());
                                Log.d(TAG, "upload : " + this + "  failed  ");
                            } else {
                                uploadDataAsTimeLimitedTask(mDataPool);
                            }
                        }
                    }
                    
                    // 待执行的任务不超过THREAD_SIZE个时，提交缓存池中的数据
                    if (mTasks.size() <= THREAD_SIZE) {
                        // Each finishing task drains the cache pool while at most THREAD_SIZE
                        // tasks remain pending, so pooled records do not wait for the pool to
                        // reach CACHE_POOL_SIZE.
                        uploadCachePool();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        
        /**
         * TRY_DELAY times the failure count, read at call time so online changes apply.
         */
        int getLoopDuration() {
            return TRY_DELAY * mFailedTime;
        }
        
        /**
         * Valid only when conversion produced an array.
         */
        boolean isValid(){
            return mDataPool != null;
        }
        
        /**
         * Failed for good once the count reaches MAX_TRY_TIME.
         */
        boolean isFailed(){
            return mFailedTime >= MAX_TRY_TIME;
        }
        
    }
    
    /**
     * Logs only when sDebug is set.
     */
    private void logcat(String content){
        if(sDebug){
            Log.d(TAG, "logcat: " + content);
        }
    }
    

    /**
     * Builds a new client on every call, so the current UPLOAD_TIMEOUT applies, and sends the
     * array as a UTF-8 JSON body to the current COLLECT_URL. Only status 200 counts as success;
     * other responses have their body consumed, and any Throwable, including from a null array,
     * gives false.
     */
    private boolean postDataToServer(JSONArray contentJSON) {
        if (sDebug) {
            Log.v(TAG, "run task " + contentJSON);
        }
        HttpDnsClient httpclient = createHttpClient();
        boolean isSuccess = false;
        try {
            HttpPost httpPost = new HttpDnsPost(COLLECT_URL);
            StringEntity entity = new StringEntity(contentJSON.toString(), "UTF-8");
            entity.setContentType("application/json");
            httpPost.setEntity(entity);

            HttpResponse response = httpclient.execute(httpPost);
            if (response.getStatusLine().getStatusCode() == 200) {
                isSuccess = true;
            }else{
                response.getEntity().consumeContent();
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }

        if (!isSuccess) {
            Log.v(TAG, "post string to server failed");
        }
        return isSuccess;
    }
    

    /**
     * Stale checking is off, connect and read timeouts both use UPLOAD_TIMEOUT (15 s by default),
     * and the socket buffer is 8192 bytes.
     */
    private HttpParams createHttpParams() {
        HttpParams params = new BasicHttpParams();
        HttpConnectionParams.setStaleCheckingEnabled(params, false);
        HttpConnectionParams.setConnectionTimeout(params, UPLOAD_TIMEOUT);
        HttpConnectionParams.setSoTimeout(params, UPLOAD_TIMEOUT);
        HttpConnectionParams.setSocketBufferSize(params, 8192);
        return params;
    }

    /**
     * Registers only the http scheme on port 80 and turns on redirects; a thread-safe connection
     * manager backs the client, which is then wrapped in HttpDnsClient.
     */
    private HttpDnsClient createHttpClient() {
        SchemeRegistry supportedSchemes = new SchemeRegistry();
        SocketFactory sf = PlainSocketFactory.getSocketFactory();
        supportedSchemes.register(new Scheme("http", sf, 80));

        HttpParams params = createHttpParams();
        HttpClientParams.setRedirecting(params, true);
        ClientConnectionManager ccm = new ThreadSafeClientConnManager(params, supportedSchemes);
        return new HttpDnsClient(new DefaultHttpClient(ccm, params));
    }
    

}
