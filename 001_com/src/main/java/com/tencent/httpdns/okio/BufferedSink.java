package com.tencent.httpdns.okio;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.Charset;

/**
 * A sink that keeps a buffer internally.
 */
public interface BufferedSink extends Sink {

  /* Returns the internal buffer to which this sink writes data. */
  Buffer buffer();

  /* Writes a byte string to this sink. */
  BufferedSink write(ByteString byteString) throws IOException;

  /* Removes {@code byteCount} bytes from {@code source} and writes them to this sink. */
  BufferedSink write(Source source, long byteCount) throws IOException;

  /* Write bytes to this sink. */
  BufferedSink write(byte[] source) throws IOException;

  /* Writes {@code byteCount} bytes from {@code source}, starting at {@code offset}, to this sink. */
  BufferedSink write(byte[] source, int offset, int byteCount) throws IOException;

  /* Removes all bytes from {@code source} and writes them to this sink. Returns the number of
   * bytes read. */
  long writeAll(Source source) throws IOException;

  /* Write a UTF-8 encoded string to this sink. */
  BufferedSink writeUtf8(String string) throws IOException;

  /* Writes the UTF-8 encoding of the characters of {@code string} between {@code beginIndex}
   * and {@code endIndex} to this sink. */
  BufferedSink writeUtf8(String string, int beginIndex, int endIndex)
      throws IOException;

  /* Write the UTF-8 encoding of {@code codePoint} to this sink. */
  BufferedSink writeUtf8CodePoint(int codePoint) throws IOException;

  /* Writes {@code string} to this sink using {@code charset} for encoding. */
  BufferedSink writeString(String string, Charset charset) throws IOException;

  /* Writes the characters of {@code string} between {@code beginIndex} and {@code endIndex}
   * to this sink using {@code charset} for encoding. */
  BufferedSink writeString(String string, int beginIndex, int endIndex,
                           Charset charset) throws IOException;

  /* Write a byte to this sink. */
  BufferedSink writeByte(int b) throws IOException;

  /* Write a short to this sink. This uses big-endian order */
  BufferedSink writeShort(int s) throws IOException;

  /* Write a short to this sink. This uses little-endian order. */
  BufferedSink writeShortLe(int s) throws IOException;

  /* Write a int to this sink. This uses big-endian order. */
  BufferedSink writeInt(int i) throws IOException;

  /* Write a int to this sink. This uses little-endian order. */
  BufferedSink writeIntLe(int i) throws IOException;

  /* Writes a long to this sink in signed decimal form (i.e., as a string in base 10). */
  BufferedSink writeDecimalLong(long v) throws IOException;

  /* Writes a long to this sink in hexadecimal form (i.e., as a string in base 16). */
  BufferedSink writeHexadecimalUnsignedLong(long v) throws IOException;

  /* Write a long to this sink. This uses big-endian order. */
  BufferedSink writeLong(long v) throws IOException;

  /* Write a long to this sink. This uses little-endian order. */
  BufferedSink writeLongLe(long v) throws IOException;

  /* Writes complete segments of the buffer to the underlying sink. */
  BufferedSink emitCompleteSegments() throws IOException;

  /* Writes all buffered data to the underlying sink. */
  BufferedSink emit() throws IOException;

  /**
   * Returns an output stream that writes into this sink. Bytes written to the stream land in this
   * sink's buffer, so flush or close the stream to push them to the underlying sink.
   */
  OutputStream outputStream();
}
