package com.alvilin.util.dnscache;

import android.text.TextUtils;

import com.tencent.httpdns.HttpDNS;

import java.net.URI;
import java.net.URISyntaxException;

import org.apache.http.client.methods.HttpPost;

/**
 * An HttpPost to the IP that HttpDNS gives for the url's host, with the Host header kept; the url
 * is used as it is when HttpDNS gives no IP.
 */
public class HttpDnsPost extends HttpPost {

    private String mIp;

    public HttpDnsPost(String url) {
        super(url);
        URI uri = getURI();
        String host = uri.getHost();
        String ip = TextUtils.isEmpty(host) ? null : HttpDNS.getAddrByName(host);
        if (!TextUtils.isEmpty(ip) && !ip.equals(host)) {
            try {
                setURI(new URI(uri.getScheme(), uri.getUserInfo(), ip, uri.getPort(), uri.getPath(), uri.getQuery(),
                        uri.getFragment()));
                setHeader("Host", uri.getPort() == -1 ? host : host + ":" + uri.getPort());
                mIp = ip;
            } catch (URISyntaxException e) {
                mIp = null;
            }
        }
    }

    /**
     * @return the IP the request goes to, or null when it goes to the host
     */
    public String getIp() {
        return mIp;
    }
}
