package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.NoSuchAlgorithmException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.net.ssl.SSLContext;

/**
 * Stand-in for the app's own servers (the placeholder hosts *.example, port 52001), which can't be
 * had here. It listens on 127.0.0.1; stubs/hosts maps the host names to it, so the app's URLs stay
 * as they are. State is kept in memory. Each area of the app adds its endpoints with {@link #route}.
 * {@link #startTls} also serves the same endpoints over TLS on 127.0.0.1:443, for the outside providers
 * the code names by an https address, with the JVM's default key store (javax.net.ssl.keyStore).
 */
public class StubServer {
    public static final int PORT = 52001;
    public static final int TLS_PORT = 443;

    /** An endpoint: gets the request, returns the response body. */
    public interface Endpoint {
        String handle(Request request) throws Exception;
    }

    public static class Request {
        public final String method;
        public final String path;
        public final String body;
        public final Map<String, String> form;
        /** The body as it came, for binary uploads; and its Content-Type. */
        public final byte[] raw;
        public final String contentType;

        Request(String method, String path, String body, Map<String, String> form, byte[] raw, String contentType) {
            this.method = method;
            this.path = path;
            this.body = body;
            this.form = form;
            this.raw = raw;
            this.contentType = contentType;
        }
    }

    private final Map<String, Endpoint> routes = new ConcurrentHashMap<>();
    /** Files that the server hands out as they were published (the update's version file). */
    private final Map<String, String> files = new ConcurrentHashMap<>();
    /** Images that the server hands out. */
    private final Map<String, byte[]> images = new ConcurrentHashMap<>();
    private HttpServer server;
    private HttpsServer tlsServer;

    public StubServer() {
        Backend.register(this);
    }

    public void route(String path, Endpoint endpoint) {
        routes.put(path, endpoint);
    }

    public void publish(String path, String content) {
        files.put(path, content);
    }

    public void publish(String path, byte[] image) {
        images.put(path, image);
    }

    public StubServer start() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
        server.createContext("/", this::serve);
        server.start();
        return this;
    }

    /** Serves the endpoints over TLS on 127.0.0.1:443 too, until {@link #stop}. */
    public StubServer startTls() throws IOException {
        tlsServer = HttpsServer.create(new InetSocketAddress("127.0.0.1", TLS_PORT), 0);
        try {
            tlsServer.setHttpsConfigurator(new HttpsConfigurator(SSLContext.getDefault()));
        } catch (NoSuchAlgorithmException e) {
            throw new IOException(e);
        }
        tlsServer.createContext("/", this::serve);
        tlsServer.start();
        return this;
    }

    public void stop() {
        if (server != null) server.stop(0);
        if (tlsServer != null) tlsServer.stop(0);
    }

    private void serve(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String query = exchange.getRequestURI().getRawQuery();
        byte[] raw = readAll(exchange.getRequestBody());
        String body = new String(raw, StandardCharsets.UTF_8);
        Map<String, String> form = parseForm(query);
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        if (type == null || type.startsWith("application/x-www-form-urlencoded")) {
            form.putAll(parseForm(body));
        }
        if (images.containsKey(path)) {
            exchange.getResponseHeaders().set("Content-Type", "image/png");
            exchange.sendResponseHeaders(200, images.get(path).length);
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(images.get(path));
            }
            return;
        }
        int status = 200;
        String reply;
        try {
            Endpoint endpoint = routes.get(path);
            if (endpoint != null) {
                reply = endpoint.handle(new Request(exchange.getRequestMethod(), path, body, form, raw, type));
            } else if (files.containsKey(path)) {
                reply = files.get(path);
            } else {
                status = 404;
                reply = "not found: " + path;
            }
        } catch (Exception e) {
            status = e instanceof SecurityException ? 403 : 500;
            reply = String.valueOf(e);
        }
        byte[] out = reply.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
        exchange.sendResponseHeaders(status, out.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(out);
        }
    }

    static Map<String, String> parseForm(String s) {
        Map<String, String> map = new LinkedHashMap<>();
        if (s == null || s.isEmpty()) return map;
        for (String pair : s.split("&")) {
            int i = pair.indexOf('=');
            if (i <= 0) continue;
            map.put(decode(pair.substring(0, i)), decode(pair.substring(i + 1)));
        }
        return map;
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (Exception e) {
            return s;
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        byte[] b = new byte[8192];
        int n;
        while ((n = in.read(b)) > 0) buf.write(b, 0, n);
        return buf.toByteArray();
    }

    /** Runs the server until the process is stopped. */
    public static void main(String[] args) throws Exception {
        new StubServer().start();
        System.out.println("stub server on 127.0.0.1:" + PORT);
        Thread.currentThread().join();
    }
}
