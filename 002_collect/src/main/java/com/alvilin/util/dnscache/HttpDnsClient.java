package com.alvilin.util.dnscache;

import com.tencent.httpdns.HttpDNS;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * Runs requests on a DefaultHttpClient and tells HttpDNS how long each took on the IP it chose.
 */
public class HttpDnsClient {

    private final DefaultHttpClient mClient;

    public HttpDnsClient(DefaultHttpClient client) {
        mClient = client;
    }

    public HttpResponse execute(HttpUriRequest request) throws IOException {
        long start = System.nanoTime();
        HttpResponse response = mClient.execute(request);
        if (request instanceof HttpDnsPost && ((HttpDnsPost) request).getIp() != null) {
            HttpDNS.updateIpElapse(((HttpDnsPost) request).getIp(), System.nanoTime() - start);
        }
        return response;
    }
}
