package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;

/**
 * Stand-in for the vendor services the SDK calls, which can't be reached here. Serves them on
 * 127.0.0.1 port 80; the hosts file beside it (stubs/hosts, passed as -Djdk.net.hosts.file) sends
 * the code's fixed host names here.
 * <ul>
 * <li>GET /d?dn=host&amp;ttl=1: the HTTP DNS service; answers "ip1;ip2,ttl" as the JVM's resolver
 * (so the hosts file) resolves the name, empty when it doesn't.</li>
 * <li>GET /httpdns/svr_list: the HTTP DNS server-list update, listing this server's address.</li>
 * </ul>
 */
public final class VendorServer {

    public static final String ADDRESS = "127.0.0.1";
    public static final String SERVER_LIST_URL = "http://" + ADDRESS + "/httpdns/svr_list";
    /** The TTL, in seconds, that the DNS service gives its answers. */
    public static final int DNS_TTL = 60;

    private static HttpServer sHttp;

    private VendorServer() {
    }

    public static synchronized void start() throws IOException {
        if (sHttp != null) {
            return;
        }
        HttpServer http;
        try {
            http = HttpServer.create(new InetSocketAddress(ADDRESS, 80), 0);
        } catch (BindException e) {
            return; // already serving in this process, started through another class loader
        }
        http.createContext("/d", VendorServer::resolve);
        http.createContext("/httpdns/svr_list", exchange -> send(exchange, 200,
                "{\"result\":{\"ret\":0},\"data\":{\"httpdns_svr_ip\":\"{\\\"value\\\":\\\"" + ADDRESS + ",1\\\"}\"}}"));
        http.setExecutor(Executors.newCachedThreadPool());
        http.start();
        sHttp = http;
    }

    private static void resolve(HttpExchange exchange) throws IOException {
        String host = query(exchange).get("dn");
        StringBuilder answer = new StringBuilder();
        try {
            for (InetAddress address : InetAddress.getAllByName(host)) {
                answer.append(answer.length() == 0 ? "" : ";").append(address.getHostAddress());
            }
            answer.append(',').append(DNS_TTL);
        } catch (UnknownHostException e) {
            answer.setLength(0);
        }
        send(exchange, 200, answer.toString());
    }

    static Map<String, String> query(HttpExchange exchange) throws UnsupportedEncodingException {
        return parseForm(exchange.getRequestURI().getRawQuery());
    }

    static Map<String, String> parseForm(String form) throws UnsupportedEncodingException {
        Map<String, String> params = new HashMap<>();
        if (form != null) {
            for (String pair : form.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    params.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
                            URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
        }
        return params;
    }

    static void send(HttpExchange exchange, int code, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
