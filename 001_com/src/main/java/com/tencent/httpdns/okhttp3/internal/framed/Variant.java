package com.tencent.httpdns.okhttp3.internal.framed;

import com.tencent.httpdns.okhttp3.Protocol;
import com.tencent.httpdns.okio.BufferedSink;
import com.tencent.httpdns.okio.BufferedSource;

/**
 * Creates readers and writers for a specific HTTP version
 */
public interface Variant {

    /**
     * The client flag tells the reader or writer which end of the connection it acts for.
     */
    FrameReader newReader(BufferedSource source, boolean client);

    FrameWriter newWriter(BufferedSink sink, boolean client);

    Protocol getProtocol();
}
