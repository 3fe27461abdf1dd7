package com.tencent.httpdns.okhttp3.internal;

import com.tencent.httpdns.okhttp3.Request;
import com.tencent.httpdns.okhttp3.Response;
import com.tencent.httpdns.okhttp3.internal.http.CacheRequest;
import com.tencent.httpdns.okhttp3.internal.http.CacheStrategy;

import java.io.IOException;

/**
 * The internal Cache interface
 */
public interface InternalCache {

  /**
   * 获取一个HTTP请求对应的缓存响应
   */
  Response get(Request request) throws IOException;

  /**
   * 返回写响应的Cache Request对象，用于缓存响应
   */
  CacheRequest put(Response response) throws IOException;

  /**
   * 删除一个HTTP请求对应的缓存响应
   */
  void remove(Request request) throws IOException;

  /**
   * 用网络响应更新已缓存的响应
   */
  void update(Response cached, Response network) throws IOException;

  /**
   * 追踪一个有条件的请求将要命中一个缓存响应
   */
  void trackConditionalCacheHit();

  /**
   * 使用响应需求追踪缓存CacheStrategy
   */
  void trackResponse(CacheStrategy cacheStrategy);
}
