package com.tencent.httpdns.okhttp3.internal.http;

import com.tencent.httpdns.okio.Sink;

import java.io.IOException;

/**
 * Cache Request Interface
 */
public interface CacheRequest {

    /**
     * Returns the stream the cache outputs bytes to
     */
    Sink body() throws IOException;

    /**
     * Signals that a body was not cached, so the cache should abort any state
     * it is maintaining to synchronize access to that entry
     */
    void abort();
}
