/*
 * Stand-in for the licence server, which can't be had here. It serves /iptv/license_api.php on the
 * JDK's HTTP server, bound to 127.0.0.1: action=check_device records the device id with its model,
 * action=check answers {"status":"pending"} to every device, so it always refuses. It prints one line
 * per request it serves; the system property license.api.url points the app at url().
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class LicenseServer {

    /** The parameters of each request served, in order. */
    public final List<Map<String, String>> requests = new CopyOnWriteArrayList<>();

    private final HttpServer server;

    /** Starts the stand-in on a free port. */
    public LicenseServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/iptv/license_api.php", this::serve);
        server.start();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/iptv/license_api.php";
    }

    public void stop() {
        server.stop(0);
    }

    private void serve(HttpExchange exchange) throws IOException {
        Map<String, String> params = parse(exchange.getRequestURI().getRawQuery());
        String action = params.get("action");
        String body;
        int code = 200;
        if ("check_device".equals(action)) {
            body = "{\"status\":\"registered\"}";
        } else if ("check".equals(action)) {
            body = "{\"status\":\"pending\"}";
        } else {
            code = 400;
            body = "{\"error\":\"unknown action\"}";
        }
        if (code == 200) {
            requests.add(params);
        }
        System.out.println("LicenseServer: " + params + " -> " + code + " " + body);
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static Map<String, String> parse(String query) {
        Map<String, String> params = new LinkedHashMap<>();
        if (query == null) return params;
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            params.put(URLDecoder.decode(name, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return params;
    }
}
