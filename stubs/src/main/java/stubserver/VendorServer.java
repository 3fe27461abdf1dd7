package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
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
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.json.JSONArray;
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
 * <li>Sign-in (plain stand-in): /i-tvbin/login/loginstate (the cookie's session), /i-tvbin/login/authrefresh
 * (a new token), /oauth2.0/me (graph.qq.com's token check), for the sessions of {@link #signIn}.</li>
 * <li>Billing (plain stand-in, always unpaid): /v3/video/get_ott_payvip, /fcgi-bin/ott_get_cid_bids,
 * from billing.json beside this class.</li>
 * <li>POST /statistic/collect: the statistics collect server, keeping the JSON batches it gets.</li>
 * <li>The video CDN (plain stand-in): /media/name serves the clips given to {@link #publishClip}.</li>
 * <li>The cloud play service (plain stand-in): /cloud/play?url= answers a cloud play url on the
 * host it was asked on, /cloud/stream/n, which redirects to the url it was given; /cloud/stop
 * ends every task started, whose stream then answers 404.</li>
 * </ul>
 * The same paths are served with TLS on port 443 when javax.net.ssl.trustStore names the keystore
 * (the stubs build makes target/stub-server.jks), whose key this server uses.
 * Every request is kept, for {@link #received(String)}.
 */
public final class VendorServer {

    public static final String ADDRESS = "127.0.0.1";
    public static final String SERVER_LIST_URL = "http://" + ADDRESS + "/httpdns/svr_list";
    /** The TTL, in seconds, that the DNS service gives its answers. */
    public static final int DNS_TTL = 60;

    private static final Map<String, byte[]> CLIPS = new ConcurrentHashMap<>();
    private static final List<String> CLOUD_TASKS = new CopyOnWriteArrayList<>();
    private static final Map<String, String> SESSIONS = new ConcurrentHashMap<>();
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
        serve(http);
        String keyStore = System.getProperty("javax.net.ssl.trustStore");
        if (keyStore != null) {
            HttpsServer https = HttpsServer.create(new InetSocketAddress(ADDRESS, 443), 0);
            https.setHttpsConfigurator(new HttpsConfigurator(sslContext(keyStore,
                    System.getProperty("javax.net.ssl.trustStorePassword", "changeit").toCharArray())));
            serve(https);
        }
        sHttp = http;
    }

    private static void serve(HttpServer server) {
        route(server, "/d", (exchange, body) -> resolve(exchange));
        route(server, "/httpdns/svr_list", (exchange, body) -> send(exchange, 200,
                "{\"result\":{\"ret\":0},\"data\":{\"httpdns_svr_ip\":\"{\\\"value\\\":\\\"" + ADDRESS + ",1\\\"}\"}}"));
        route(server, "/i-tvbin/cfg/get_cfg", VendorServer::config);
        route(server, "/hvt", (exchange, body) -> send(exchange, 200, ""));
        route(server, "/i-tvbin/log/upload", (exchange, body) -> send(exchange, 200, "{\"ret\":0}"));
        route(server, "/i-tvbin/login/loginstate", (exchange, body) -> {
            Map<String, String> cookie = cookie(exchange);
            boolean valid = isSignedIn(cookie.get("openid"), cookie.get("access_token"));
            send(exchange, 200, valid ? "{\"result\":{\"ret\":0,\"code\":0,\"msg\":\"ok\"}}"
                    : "{\"result\":{\"ret\":-1,\"code\":1001,\"msg\":\"login expired\"}}");
        });
        route(server, "/i-tvbin/login/authrefresh", (exchange, body) -> {
            Map<String, String> params = query(exchange);
            String openid = params.get("openid");
            if (!isSignedIn(openid, params.get("access_token"))) {
                send(exchange, 200, "{\"result\":{\"ret\":-1,\"msg\":\"invalid token\"}}");
                return;
            }
            String token = UUID.randomUUID().toString().replace("-", "");
            SESSIONS.remove(params.get("access_token"));
            SESSIONS.put(token, openid);
            send(exchange, 200, "{\"result\":{\"ret\":0,\"msg\":\"ok\"},\"data\":{\"access_token\":\"" + token + "\"}}");
        });
        route(server, "/oauth2.0/me", (exchange, body) -> {
            String openid = SESSIONS.get(String.valueOf(query(exchange).get("access_token")));
            send(exchange, 200, openid != null ? "callback( {\"client_id\":\"stub\",\"openid\":\"" + openid + "\"} );"
                    : "callback( {\"error\":100016,\"error_description\":\"access token check failed\"} );");
        });
        route(server, "/v3/video/get_ott_payvip", VendorServer::vipInfo);
        route(server, "/fcgi-bin/ott_get_cid_bids", VendorServer::cidBids);
        route(server, "/media/", (exchange, body) -> {
            byte[] clip = CLIPS.get(exchange.getRequestURI().getPath().substring("/media/".length()));
            exchange.sendResponseHeaders(clip == null ? 404 : 200, clip == null ? -1 : clip.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(clip == null ? new byte[0] : clip);
            }
        });
        route(server, "/cloud/play", (exchange, body) -> {
            String url = query(exchange).get("url");
            int task = CLOUD_TASKS.size();
            CLOUD_TASKS.add(url);
            send(exchange, 200, url == null || url.isEmpty() ? "{\"ret\":-1,\"msg\":\"no play url\"}"
                    : "{\"ret\":0,\"cloud_play_url\":\"http://" + exchange.getRequestHeaders().getFirst("Host") + "/cloud/stream/" + task + "\"}");
        });
        route(server, "/cloud/stream/", (exchange, body) -> {
            String url = CLOUD_TASKS.get(Integer.parseInt(exchange.getRequestURI().getPath().substring("/cloud/stream/".length())));
            if (url == null) { // a stopped task
                send(exchange, 404, "");
                return;
            }
            exchange.getResponseHeaders().set("Location", url);
            exchange.sendResponseHeaders(302, -1);
            exchange.close();
        });
        route(server, "/statistic/collect", (exchange, body) -> send(exchange, 200, "{\"ret\":0}"));
        route(server, "/cloud/stop", (exchange, body) -> {
            CLOUD_TASKS.replaceAll(url -> null); // the caller names no task: every task started ends
            send(exchange, 200, "{\"ret\":0}");
        });
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
    }

    private static SSLContext sslContext(String keyStore, char[] password) throws IOException {
        try (InputStream in = new FileInputStream(keyStore)) {
            KeyStore store = KeyStore.getInstance("JKS");
            store.load(in, password);
            KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            keys.init(store, password);
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(keys.getKeyManagers(), null, null);
            return context;
        } catch (GeneralSecurityException e) {
            throw new IOException(e);
        }
    }

    /**
     * The sign-in service's sessions: a user who signs in (on the login page, which isn't served
     * here) gets this token; tokens are refreshed and checked against this list.
     */
    public static void signIn(String openid, String accessToken) {
        SESSIONS.put(accessToken, openid);
    }

    /** The video CDN: serves this clip under /media/name. */
    public static void publishClip(String name, byte[] content) {
        CLIPS.put(name, content);
    }

    private static boolean isSignedIn(String openid, String accessToken) {
        return openid != null && openid.equals(SESSIONS.get(String.valueOf(accessToken)));
    }

    /** Billing: every VIP of billing.json for a signed-in user, unpaid. */
    private static void vipInfo(HttpExchange exchange, String body) throws IOException {
        Map<String, String> params = query(exchange);
        if (!isSignedIn(params.get("openid"), params.get("access_token"))) {
            send(exchange, 200, "{\"ret\":-1,\"msg\":\"invalid token\"}");
            return;
        }
        try {
            JSONArray bids = settings("billing.json").getJSONArray("vip_bids");
            JSONArray infos = new JSONArray();
            for (int i = 0; i < bids.length(); i++) {
                infos.put(new JSONObject().put("vip_bid", bids.getInt(i)).put("vip", 0).put("start", 0).put("end", 0));
            }
            send(exchange, 200, new JSONObject().put("ret", 0).put("vipInfos", infos).toString());
        } catch (JSONException e) {
            throw new IOException(e);
        }
    }

    /** Billing: the VIP bids a cid needs, from billing.json. */
    private static void cidBids(HttpExchange exchange, String body) throws IOException {
        try {
            JSONArray bids = settings("billing.json").getJSONObject("cid_bids").optJSONArray(String.valueOf(query(exchange).get("cid")));
            send(exchange, 200, bids == null ? "{\"ret\":1,\"msg\":\"unknown cid\"}"
                    : new JSONObject().put("ret", 0).put("need_bids", bids).toString());
        } catch (JSONException e) {
            throw new IOException(e);
        }
    }

    private static JSONObject settings(String name) throws IOException, JSONException {
        try (InputStream in = VendorServer.class.getResourceAsStream(name)) {
            return new JSONObject(new String(readAll(in), StandardCharsets.UTF_8));
        }
    }

    private static Map<String, String> cookie(HttpExchange exchange) {
        Map<String, String> cookie = new HashMap<>();
        String header = exchange.getRequestHeaders().getFirst("Cookie");
        for (String pair : header == null ? new String[0] : header.split(";")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                cookie.put(pair.substring(0, eq).trim(), pair.substring(eq + 1).trim());
            }
        }
        return cookie;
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
        try {
            JSONObject settings = settings("cfg.json");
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
