/*
 * Stand-in for the site's ajaxapp.php (https://cam-site.example/ajaxapp.php), which can't be had
 * here. It answers only what ReceiveData sends: the form action "getversion" with the app's
 * versionName in value1. The answer is "1" when the newest version it was started with is newer,
 * compared part by part as numbers (1.10 is newer than 1.9), else "0". Anything else gets status 400.
 *
 * Start: java stubs/ajaxapp/AjaxAppStub.java NEWEST_VERSION PORT
 */
package ajaxapp;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public class AjaxAppStub {

    public static void main(String[] args) throws IOException {
        start(args[0], Integer.parseInt(args[1]));
        System.out.println("ajaxapp.php stand-in on port " + args[1] + ", newest version " + args[0]);
    }

    public static HttpServer start(String newest, int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(port), 0);
        server.createContext("/ajaxapp.php", exchange -> {
            Map<String, String> form = new HashMap<>();
            for (String pair : new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
                String[] parts = pair.split("=", 2);
                form.put(URLDecoder.decode(parts[0], StandardCharsets.UTF_8),
                        parts.length > 1 ? URLDecoder.decode(parts[1], StandardCharsets.UTF_8) : "");
            }
            int status = 400;
            String answer = "unknown action";
            if ("getversion".equals(form.get("action"))) {
                try {
                    answer = isOlder(form.get("value1"), newest) ? "1" : "0";
                    status = 200;
                } catch (RuntimeException e) {
                    answer = "bad version";
                }
            }
            byte[] body = answer.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(status, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        return server;
    }

    static boolean isOlder(String version, String newest) {
        String[] have = version.split("\\."), want = newest.split("\\.");
        for (int i = 0; i < Math.max(have.length, want.length); i++) {
            int h = i < have.length ? Integer.parseInt(have[i]) : 0;
            int w = i < want.length ? Integer.parseInt(want[i]) : 0;
            if (h != w) {
                return h < w;
            }
        }
        return false;
    }
}
