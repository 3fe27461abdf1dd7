package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the vendor services the SDK calls, which can't be reached here. Serves them on
 * 127.0.0.1 port 80; the hosts file beside it (stubs/hosts, passed as -Djdk.net.hosts.file) sends
 * the code's fixed host names here.
 * <ul>
 * <li>GET /d?dn=host&amp;ttl=1: the HTTP DNS service; answers "ip1;ip2,ttl" as the JVM's resolver
 * (so the hosts file) resolves the name, empty when it doesn't.</li>
 * <li>GET /httpdns/svr_list: the HTTP DNS server-list update, listing this server's address.</li>
 * <li>GET or POST /i-tvbin/cfg/get_cfg: the config service; answers the cfg_names ("a+b") found in
 * its settings file (cfg.json beside this class), the client's IP for need_client_ip=1 and this
 * clock's time for need_server_time=1.</li>
 * <li>GET /hvt: the IRS report endpoint; POST /i-tvbin/log/upload: the log upload.</li>
 * </ul>
 * Every request is kept, for {@link #received(String)}.
 */
public final class VendorServer {

    public static final String ADDRESS = "127.0.0.1";
    public static final String SERVER_LIST_URL = "http://" + ADDRESS + "/httpdns/svr_list";
    /** The TTL, in seconds, that the DNS service gives its answers. */
    public static final int DNS_TTL = 60;

    private static final Map<String, List<String>> RECEIVED = new ConcurrentHashMap<>();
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
        route(http, "/d", (exchange, body) -> resolve(exchange));
        route(http, "/httpdns/svr_list", (exchange, body) -> send(exchange, 200,
                "{\"result\":{\"ret\":0},\"data\":{\"httpdns_svr_ip\":\"{\\\"value\\\":\\\"" + ADDRESS + ",1\\\"}\"}}"));
        route(http, "/i-tvbin/cfg/get_cfg", VendorServer::config);
        route(http, "/hvt", (exchange, body) -> send(exchange, 200, ""));
        route(http, "/i-tvbin/log/upload", (exchange, body) -> send(exchange, 200, "{\"ret\":0}"));
        http.setExecutor(Executors.newCachedThreadPool());
        http.start();
        sHttp = http;
    }

    /**
     * What each path received, in order: the query, a line break, then the body as ISO-8859-1.
     */
    public static List<String> received(String path) {
        List<String> requests = RECEIVED.get(path);
        return requests == null ? new ArrayList<String>() : new ArrayList<>(requests);
    }

    private interface Handler {
        void handle(HttpExchange exchange, String body) throws IOException;
    }

    /** Serves a path, keeping each request with its query and its body as ISO-8859-1. */
    private static void route(HttpServer http, String path, Handler handler) {
        http.createContext(path, exchange -> {
            String body = new String(readAll(exchange.getRequestBody()), StandardCharsets.ISO_8859_1);
            RECEIVED.computeIfAbsent(path, p -> new CopyOnWriteArrayList<String>())
                    .add(exchange.getRequestURI().getRawQuery() + "\n" + body);
            handler.handle(exchange, body);
        });
    }

    private static void config(HttpExchange exchange, String body) throws IOException {
        Map<String, String> params = query(exchange);
        params.putAll(parseForm(body));
        JSONObject answer = new JSONObject();
        try (InputStream in = VendorServer.class.getResourceAsStream("cfg.json")) {
            JSONObject settings = new JSONObject(new String(readAll(in), StandardCharsets.UTF_8));
            JSONObject data = new JSONObject();
            String names = params.get("cfg_names");
            for (String name : names == null ? new String[0] : names.split("\\+")) {
                if (settings.has(name)) {
                    data.put(name, settings.get(name));
                }
            }
            if ("1".equals(params.get("need_client_ip"))) {
                data.put("need_client_ip", exchange.getRemoteAddress().getAddress().getHostAddress());
            }
            if ("1".equals(params.get("need_server_time"))) {
                data.put("server_time", System.currentTimeMillis() / 1000);
            }
            answer.put("result", new JSONObject().put("ret", 0).put("msg", "ok"));
            answer.put("data", data);
        } catch (JSONException e) {
            throw new IOException(e);
        }
        send(exchange, 200, answer.toString());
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

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int len; (len = in.read(buf)) != -1; ) {
            out.write(buf, 0, len);
        }
        return out.toByteArray();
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
