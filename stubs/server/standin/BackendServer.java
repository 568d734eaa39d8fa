// Replacement for the app's own backend (HttpHelper's fixed address, not reachable here): a local
// HTTP server for the actions the app posts and the article pages. It answers only from the
// articles it was given and keeps every report it receives, so a run can read them back.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Runs a local loopback HTTP server with one handler: article detail pages are looked up by id in
 * articles, and every other path is read as a posted params form. Each such request is recorded in
 * received, with the path as Action unless the form names one, and is answered with JSON built
 * from articles (in pages of ten, any page below 1 taken as 1), selfAds or updateInfo, or a fixed
 * reply. start must run before requests arrive, since it sets the two videodownloader.backend
 * properties to this server's address; close stops the server.
 */
public final class BackendServer implements AutoCloseable {
    public static final int PAGE_SIZE = 10;

    public final List<Map<String, String>> articles = new CopyOnWriteArrayList<>();
    /** Every action posted, in order: the action's parameters with "Action" among them. */
    public final List<Map<String, String>> received = new CopyOnWriteArrayList<>();
    /** The house ads "querySelfAdsInfo" lists (SelfAdsInfoModel's fields), as a test gives them. */
    public final List<Map<String, String>> selfAds = new CopyOnWriteArrayList<>();
    /** The data of "queryUpdateInfo" ({"build_code":..,"remark":..}) a test sets; unset means no update. */
    public volatile String updateInfo;
    private final HttpServer server;

    private BackendServer(HttpServer server) {
        this.server = server;
    }

    /** Starts on a free loopback port and points HttpHelper's settings (actions and admin pages) at it. */
    public static BackendServer start() throws IOException {
        HttpServer s = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        BackendServer backend = new BackendServer(s);
        s.createContext("/", backend::handle);
        s.start();
        System.setProperty("videodownloader.backend", backend.baseUrl());
        System.setProperty("videodownloader.backend.admin", backend.baseUrl());
        return backend;
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void addArticle(String id, String title, String content) {
        Map<String, String> a = new LinkedHashMap<>();
        a.put("article_id", id);
        a.put("title", title);
        a.put("content", content);
        a.put("publish_time", "2024-01-0" + (1 + articles.size() % 9) + " 00:00:00");
        a.put("url", baseUrl() + "article/pageArticleDetail?articleId=" + id);
        articles.add(a);
    }

    /** The parameters of each action received under that name. */
    public List<Map<String, String>> received(String action) {
        List<Map<String, String>> list = new ArrayList<>();
        for (Map<String, String> p : received) {
            if (action.equals(p.get("Action"))) {
                list.add(p);
            }
        }
        return list;
    }

    /** The form's "params" value, a JSON object of texts and numbers, as HttpHelper writes it. */
    static Map<String, String> parseParams(String body) throws Exception {
        String json = body.startsWith("params=") ? URLDecoder.decode(body.substring(7), "UTF-8") : body;
        Map<String, String> params = new LinkedHashMap<>();
        JSONObject object = new JSONObject(json);
        for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
            String key = keys.next();
            Object value = object.get(key);
            // org.json also reads other scripts' digits as a number; JSON has only 0-9
            if (value instanceof Number && !Pattern.compile("\"" + key + "\":-?[0-9]").matcher(json).find()) {
                throw new JSONException("not a JSON number: " + key);
            }
            params.put(key, String.valueOf(value).replace("{{#}}", "\n"));
        }
        return params;
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        if (path.equals("/article/pageArticleDetail")) {
            String query = ex.getRequestURI().getQuery();
            String id = query == null ? "" : URLDecoder.decode(query.replaceFirst("^articleId=", ""), "UTF-8");
            for (Map<String, String> a : articles) {
                if (a.get("article_id").equals(id)) {
                    reply(ex, 200, "text/html", "<html><head><title>" + a.get("title") + "</title></head><body><h1>"
                            + a.get("title") + "</h1><p>" + a.get("content") + "</p></body></html>");
                    return;
                }
            }
            reply(ex, 404, "text/html", "<html><body>No such article</body></html>");
            return;
        }
        String body = new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8);
        Map<String, String> params;
        try {
            params = parseParams(body);
        } catch (Exception e) {
            reply(ex, 200, "application/json", "{\"code\":1,\"msg\":\"bad params\"}");
            return;
        }
        String action = path.substring(1);
        params.put("Action", params.getOrDefault("Action", action));
        received.add(params);
        switch (action) {
            case "queryArticleList":
                // articles given without a language are taken as written in the asker's language
                int page = Math.max(1, Integer.parseInt(params.getOrDefault("pageNum", "1")));
                List<Map<String, String>> shown = new ArrayList<>();
                for (int i = (page - 1) * PAGE_SIZE; i < Math.min(articles.size(), page * PAGE_SIZE); i++) {
                    Map<String, String> a = new LinkedHashMap<>(articles.get(i));
                    a.putIfAbsent("lang_code", params.getOrDefault("langCode", ""));
                    shown.add(a);
                }
                reply(ex, 200, "application/json", "{\"code\":0,\"msg\":\"\",\"data\":" + toJson(shown) + "}");
                return;
            case "queryUpdateInfo":
                reply(ex, 200, "application/json", updateInfo == null ? "{\"code\":1,\"msg\":\"no update\"}"
                        : "{\"code\":0,\"msg\":\"\",\"data\":" + updateInfo + "}");
                return;
            case "querySelfAdsInfo":
                reply(ex, 200, "application/json", "{\"code\":0,\"msg\":\"\",\"data\":" + toJson(selfAds) + "}");
                return;
            case "resolveFailUrl":
            case "failedCookie":
            case "feedback":
                reply(ex, 200, "application/json", "{\"code\":0,\"msg\":\"\",\"data\":true}");
                return;
            default:
                reply(ex, 200, "application/json", "{\"code\":1,\"msg\":\"unknown action " + action + "\"}");
        }
    }

    private static String toJson(List<Map<String, String>> list) {
        StringBuilder sb = new StringBuilder("[");
        for (Map<String, String> map : list) {
            sb.append(sb.length() > 1 ? "," : "").append(toJson(map));
        }
        return sb.append(']').toString();
    }

    private static String toJson(Map<String, String> map) {
        StringBuilder sb = new StringBuilder("{");
        for (Map.Entry<String, String> e : map.entrySet()) {
            sb.append(sb.length() > 1 ? "," : "").append('"').append(e.getKey()).append("\":\"")
                    .append(e.getValue().replace("\\", "\\\\").replace("\"", "\\\"")).append('"');
        }
        return sb.append('}').toString();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private static void reply(HttpExchange ex, int status, String type, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(bytes);
        }
    }

    @Override
    public void close() {
        server.stop(0);
    }
}
