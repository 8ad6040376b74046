// Stand-in for the organisation's backend: the HTTP server the app talks to.
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Serves api-web/..., PatientClient/Control.do (by servicecode), message-controller-web/... and
 * the yibao-h5/... pages on 127.0.0.1. Requests are POST form-encoded UTF-8 (GET query params are
 * read too) and carry userId and accessToken; every API call gets the envelope of Reply.
 */
public class StubServer {
    private final Store store = new Store();
    private final List<Handler> handlers = new ArrayList<>();
    private final HttpServer http;
    private final ExecutorService pool = Executors.newCachedThreadPool();

    private StubServer(int port) throws IOException {
        handlers.add(new HealthHandler());
        handlers.add(new CenterHandler());
        handlers.add(new PayHandler());
        handlers.add(new MessageHandler());
        handlers.add(new BookingHandler());
        handlers.add(new OrgHandler());
        handlers.add(new ConsultHandler());
        handlers.add(new OrgServiceHandler());
        handlers.add(new TabsHandler());
        handlers.add(new DoctorHandler());
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::serve);
        http.setExecutor(pool);
        http.start();
        store.baseUrl = baseUrl();
    }

    /** Starts a server on 127.0.0.1:port (0 = a free port) with a fresh store from the seed. */
    public static StubServer start(int port) {
        try {
            return new StubServer(port);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    public Store store() {
        return store;
    }

    public void stop() {
        http.stop(0);
        pool.shutdown();
    }

    public static void main(String[] args) {
        StubServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println(server.baseUrl());
    }

    private void serve(HttpExchange ex) throws IOException {
        Reply reply;
        try {
            reply = dispatch(ex);
        } catch (RuntimeException e) {
            reply = Reply.fail("500", "Server error: " + e);
        }
        byte[] body = reply.content != null ? reply.content : reply.body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", reply.contentType);
        ex.sendResponseHeaders(200, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    private Reply dispatch(HttpExchange ex) throws IOException {
        Map<String, String> params = new HashMap<>();
        readForm(ex.getRequestURI().getRawQuery(), params);
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (type == null || type.startsWith("application/x-www-form-urlencoded")) {
            readForm(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), params);
        }
        String path = ex.getRequestURI().getPath().substring(1);
        // One call at a time, as in a transaction: a call that reads the store and writes it back
        // (a balance, a count) loses no concurrent call's write.
        synchronized (store) {
            Call call = new Call(path, params, store);
            for (Handler h : handlers) {
                Reply reply = h.handle(call);
                if (reply != null) {
                    return reply;
                }
            }
            return Reply.fail("404", "Unknown call: " + path + (call.servicecode.isEmpty() ? "" : " " + call.servicecode));
        }
    }

    private static void readForm(String form, Map<String, String> params) {
        if (form == null || form.isEmpty()) {
            return;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            params.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
    }
}
