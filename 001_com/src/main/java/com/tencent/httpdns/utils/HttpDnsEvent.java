/*
 * Lists event kinds for DNS resolution, such as uninitialised use, missing hosts, address-update
 * and resolve results, and cost-time reports, as plain constants.
 */
package com.tencent.httpdns.utils;

public enum HttpDnsEvent {
  HttpDNS_NOT_INIT,           // 无预期情况，HTTPDNS未初始化
  HttpDNS_HOST_NULL,          // 无预期情况，请求域名为空
  HttpDNS_UPDATE_BGPIP_SUCCESS,
  HttpDNS_UPDATE_BGPIP_NULL,
  HttpDNS_UPDATE_BGPIP_ERROR,
  HttpDNS_HOST_NOT_SUPPORT,
  HttpDNS_RESOLVE_SUCCESS,
  HttpDNS_RESOLVE_NO_IP,
  HttpDNS_RESOLVE_ERROR,
  HttpDNS_RESOLVE_EXCEPTION,
  HttpDNS_IMPL_EXCEPTION,
  HttpDNS_RESOLVE_COST_TIME,
  LocalDNS_RESOLVE_COST_TIME,
  HttpDNS_GAIEXCEPTION_NOT_FOUND,
}
