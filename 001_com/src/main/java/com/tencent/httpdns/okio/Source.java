package com.tencent.httpdns.okio;

import java.io.Closeable;
import java.io.IOException;

/**
 * Supplies a stream of bytes, e.g. from storage or the network.
 */
public interface Source extends Closeable {
  /**
   * Removes at least 1 byte and up to {@code byteCount} bytes from this source and appends them to
   * {@code sink}. Returns the number of bytes read, or -1 if no bytes were read and no further
   * bytes are available.
   */
  long read(Buffer sink, long byteCount) throws IOException;

  /** Returns the timeout for this source. */
  Timeout timeout();

  /**
   * Closes this source and releases the resources held by this source.
   */
  @Override void close() throws IOException;
}
