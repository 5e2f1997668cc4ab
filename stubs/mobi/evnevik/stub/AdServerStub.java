/*
 * Stand-in for the ad server. The real ad server cannot be had, so this small HTTP server answers
 * the SDK's requests from the files under stubs/data on this machine. The app reaches it through
 * the JVM's HTTP proxy setting (http.proxyHost / http.proxyPort, see useAsProxy), so every request
 * comes with its absolute URL, e.g. GET http://enadupdate3.host-d.example/adupdate31/home/adupdate/1?...
 *
 * Requests are told apart by what they carry:
 *   path .../adupdate31/home/adupdate/1   ad-update request   -> data/adupdate.json (PromUpdate)
 *   path .../notifycku31/home/notifycku/1 notification request -> data/notify.json (NotifyCkuConfig)
 *   a "daction" param                     config request (main and secondary alike, their URL and
 *                                         params do not differ) -> data/config.json (CkuConfig)
 *   last path segment names a file        icon or APK download -> data/files/<name>
 *   anything else                         stats hit: 200, printed
 * A test may hand other replies (reply, per kind) and other response codes (status).
 */
package mobi.evnevik.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class AdServerStub {

    /** One request as the stand-in got it. */
    public static final class Request {
        public final String method;
        public final URI uri;
        public final Map<String, String> params;

        Request(String method, URI uri, Map<String, String> params) {
            this.method = method;
            this.uri = uri;
            this.params = params;
        }

        public String host() {
            return uri.getHost();
        }

        public String path() {
            return uri.getPath() == null ? "" : uri.getPath();
        }

        @Override
        public String toString() {
            return method + " " + uri.getScheme() + "://" + uri.getRawAuthority() + path() + " " + params;
        }
    }

    private final File dir;
    private final Map<String, String> replies = new HashMap<>();
    private final Map<String, Integer> statuses = new LinkedHashMap<>();
    private final List<Request> requests = Collections.synchronizedList(new ArrayList<>());
    private HttpServer server;

    public AdServerStub() {
        this(new File("stubs/data"));
    }

    public AdServerStub(File dataDir) {
        this.dir = dataDir;
    }

    /** Starts on a free port of the loopback address and returns the port. */
    public int start() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.start();
        return server.getAddress().getPort();
    }

    /** Points this JVM's HTTP proxy setting at the stand-in. */
    public void useAsProxy() {
        System.setProperty("http.proxyHost", server.getAddress().getAddress().getHostAddress());
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
    }

    public void stop() {
        server.stop(0);
    }

    /** Every request so far, in order. */
    public List<Request> requests() {
        synchronized (requests) {
            return new ArrayList<>(requests);
        }
    }

    /** Replaces the reply of a kind ("config", "adupdate", "notify") from now on. */
    public synchronized void reply(String kind, String body) {
        replies.put(kind, body);
    }

    /** Answers every request whose URL contains urlPart with this response code. */
    public synchronized void status(String urlPart, int code) {
        statuses.put(urlPart, code);
    }

    private synchronized String replyOf(String kind) throws IOException {
        if (replies.containsKey(kind)) {
            return replies.get(kind);
        }
        return new String(Files.readAllBytes(new File(dir, kind + ".json").toPath()), StandardCharsets.UTF_8);
    }

    private byte[] fileOf(String name) throws IOException {
        File f = new File(dir, "files/" + name);
        return name.isEmpty() || !f.isFile() ? null : Files.readAllBytes(f.toPath());
    }

    private synchronized int statusOf(String url) {
        for (Map.Entry<String, Integer> e : statuses.entrySet()) {
            if (url.contains(e.getKey())) {
                return e.getValue();
            }
        }
        return 200;
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            URI uri = ex.getRequestURI();
            Request r = new Request(ex.getRequestMethod(), uri, parse(uri.getRawQuery()));
            requests.add(r);
            String path = r.path();
            String kind = path.endsWith("/adupdate31/home/adupdate/1") ? "adupdate"
                    : path.endsWith("/notifycku31/home/notifycku/1") ? "notify"
                    : r.params.containsKey("daction") ? "config" : null;
            byte[] body = null;
            String type = "application/json; charset=utf-8";
            if (kind != null) {
                System.out.println("[ad server stand-in] " + kind + " request: " + r);
                body = replyOf(kind).getBytes(StandardCharsets.UTF_8);
            } else {
                body = fileOf(path.substring(path.lastIndexOf('/') + 1));
                type = "application/octet-stream";
                if (body != null) {
                    System.out.println("[ad server stand-in] download: " + r);
                } else {
                    System.out.println("[ad server stand-in] stats hit: " + r);
                    body = "ok".getBytes(StandardCharsets.UTF_8);
                    type = "text/plain";
                }
            }
            int code = statusOf(uri.toString());
            if (code != 200) {
                body = "error".getBytes(StandardCharsets.UTF_8);
            }
            ex.getResponseHeaders().set("Content-Type", type);
            ex.sendResponseHeaders(code, body.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body);
            }
        } catch (IOException | RuntimeException e) {
            e.printStackTrace();
            ex.sendResponseHeaders(500, -1);
        } finally {
            ex.close();
        }
    }

    private static Map<String, String> parse(String query) {
        Map<String, String> params = new LinkedHashMap<>();
        if (query != null && !query.isEmpty()) {
            for (String pair : query.split("&")) {
                int eq = pair.indexOf('=');
                String key = eq < 0 ? pair : pair.substring(0, eq);
                String value = eq < 0 ? "" : pair.substring(eq + 1);
                params.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
            }
        }
        return params;
    }
}
