// Stand-in for the app's server (ApiInterface's three form POSTs), which cannot be reached from here:
// a small HTTP server on this machine. Download counts and sessions live in memory; app records
// come from a JSON data file (apps.json, a list in AppVersion's "data" shape).
package server;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class AppServer {
    private final HttpServer http;
    private final File apps;
    private final Map<String, Integer> counts = new HashMap<>();
    private final Map<String, String> sessions = new HashMap<>();
    private final Map<String, String> keys = new HashMap<>();
    private final Gson gson = new Gson();

    /** Starts on 127.0.0.1:port (0 picks a free port) with the app records of {@code apps}. */
    public static AppServer start(int port, File apps) throws IOException {
        return new AppServer(port, apps);
    }

    private AppServer(int port, File apps) throws IOException {
        this.apps = apps;
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/process/download-count/add", ex -> answer(ex, downloadCount(form(ex))));
        http.createContext("/process/session/setSession", ex -> answer(ex, setSession(form(ex))));
        http.createContext("/process/app/selectLine", ex -> answer(ex, selectLine(form(ex))));
        http.start();
    }

    /** The base URL ApiClient takes, ending in "/". */
    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    public synchronized int count(String appId, String device) {
        return counts.getOrDefault(appId + "\n" + device, 0);
    }

    /** The acc-key of the last counted download, or null. */
    public synchronized String key(String appId, String device) {
        return keys.get(appId + "\n" + device);
    }

    /** Whether setSession issued this key. */
    public synchronized boolean issued(String key) {
        return sessions.containsKey(key);
    }

    public void stop() {
        http.stop(0);
    }

    private synchronized Map<String, Object> downloadCount(Map<String, String> form) {
        String appId = form.get("app_id"), device = form.get("unique_device_no");
        if (appId == null || appId.isEmpty() || device == null || device.isEmpty()) {
            return status("false", "app_id and unique_device_no are required");
        }
        int n = count(appId, device) + 1;
        counts.put(appId + "\n" + device, n);
        keys.put(appId + "\n" + device, form.get("acc-key"));
        return status("true", "Download counted (" + n + ")");
    }

    private synchronized Map<String, Object> setSession(Map<String, String> form) {
        String session = UUID.randomUUID().toString();
        sessions.put(session, form.get("app_id"));
        return status("true", session);
    }

    private Map<String, Object> selectLine(Map<String, String> form) throws IOException {
        List<Map<String, Object>> records = gson.fromJson(new String(Files.readAllBytes(apps.toPath()), StandardCharsets.UTF_8),
                new TypeToken<List<Map<String, Object>>>() {}.getType());
        for (Map<String, Object> record : records) {
            if (String.valueOf(record.get("app_id")).equals(form.get("app_id"))) {
                Map<String, Object> answer = status("true", "App found");
                answer.put("data", record);
                return answer;
            }
        }
        return status("false", "No app with app_id " + form.get("app_id"));
    }

    private static Map<String, Object> status(String status, String msg) {
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("status", status);
        answer.put("msg", msg);
        return answer;
    }

    private static Map<String, String> form(HttpExchange ex) throws IOException {
        Map<String, String> form = new HashMap<>();
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for (String pair : body.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            form.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        return form;
    }

    private void answer(HttpExchange ex, Map<String, Object> body) throws IOException {
        byte[] bytes = gson.toJson(body).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }
}
