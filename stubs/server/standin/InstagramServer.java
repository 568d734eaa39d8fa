// Replacement for the part of Instagram the app reads (www.instagram.com, i.instagram.com and the
// media host scontent.cdninstagram.com), which this machine cannot reach: an HTTPS server on
// 127.0.0.1:443 (or -Dstandin.address); the run maps the names with -Djdk.net.hosts.file and
// trusts its certificate.
// Every answer is computed from the folder it is given:
//   users/<name>/user.properties    id=<digits>, private=true|false; users/<name>/profile.jpg
//   users/<name>/stories/<pk>.jpg|mp4   the user's current stories
//   posts/<code>/post.properties    owner=<name>, caption=..., size=<w>x<h>, duration=<seconds>
//   posts/<code>/<n>.jpg|mp4        the media, in name order (more than one is a carousel)
//   highlights/<id>/highlight.properties  owner=<name>; highlights/<id>/<pk>.jpg|mp4
//   (short link /s/<base64url of "highlight:<id>"> redirects to that highlight's page)
// The feed API answers only requests with a sessionid cookie, as Instagram does.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class InstagramServer {
    public static final String MEDIA = "https://scontent.cdninstagram.com/v/";
    private static InstagramServer instance;

    /** "host path" of every request served. */
    public final List<String> log = new CopyOnWriteArrayList<>();
    public volatile File root;

    private InstagramServer() {
    }

    /** Starts the server once per process; later calls point it at another folder. */
    public static synchronized InstagramServer start(File root) throws Exception {
        if (instance == null) {
            char[] pw = System.getProperty("standin.keystore.password").toCharArray();
            KeyStore ks = KeyStore.getInstance("PKCS12");
            try (InputStream in = new FileInputStream(System.getProperty("standin.keystore"))) {
                ks.load(in, pw);
            }
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(ks, pw);
            // provider #1 (Conscrypt under Robolectric): SunJSSE must not be first used beside it
            SSLContext ctx = SSLContext.getInstance("TLS");
            ctx.init(kmf.getKeyManagers(), null, null);
            HttpsServer s = HttpsServer.create(new InetSocketAddress(
                    InetAddress.getByName(System.getProperty("standin.address", "127.0.0.1")), 443), 0);
            s.setHttpsConfigurator(new HttpsConfigurator(ctx));
            s.setExecutor(Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "instagram-standin");
                t.setDaemon(true);
                return t;
            }));
            instance = new InstagramServer();
            s.createContext("/", instance::handle);
            s.start();
        }
        instance.root = root;
        instance.log.clear();
        return instance;
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String host = ex.getRequestHeaders().getFirst("Host").replaceFirst(":\\d+$", "");
            String path = ex.getRequestURI().getPath();
            String query = ex.getRequestURI().getRawQuery();
            log.add(host + " " + path + (query == null ? "" : "?" + query));
            String cookie = String.valueOf(ex.getRequestHeaders().getFirst("Cookie"));
            // Only the presence of the text sessionid= in the Cookie header is checked and its
            // value never is, whereas Instagram accepts only a valid session.
            boolean loggedIn = cookie.contains("sessionid=");
            if (host.startsWith("scontent")) {
                File file = new File(root, path.replaceFirst("^/v/", ""));
                if (!path.startsWith("/v/") || !file.isFile() || path.contains("..")) {
                    send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
                } else {
                    send(ex, 200, path.endsWith(".mp4") ? "video/mp4" : "image/jpeg", Files.readAllBytes(file.toPath()));
                }
            } else if (host.startsWith("i.instagram.com")) {
                if (!loggedIn) {
                    send(ex, 403, "application/json", "{\"message\":\"login_required\",\"status\":\"fail\"}");
                } else if (path.equals("/api/v1/feed/reels_media/")) {
                    StringBuilder reels = new StringBuilder();
                    for (String id : query.replaceFirst("^reel_ids=", "").replace("%3A", ":").split(",")) {
                        String reel = reel(id);
                        if (reel != null) {
                            reels.append(reels.length() > 0 ? "," : "").append(quote(id)).append(':').append(reel);
                        }
                    }
                    send(ex, 200, "application/json", "{\"reels\":{" + reels + "},\"status\":\"ok\"}");
                } else if (path.equals("/api/v1/feed/reels_tray/")) {
                    StringBuilder tray = new StringBuilder();
                    for (String name : list(new File(root, "users"))) {
                        if (list(new File(root, "users/" + name + "/stories")).length > 0) {
                            // Every user folder with at least one story file is listed, regardless
                            // of the asker, whereas Instagram's tray holds only accounts the
                            // logged-in user follows.
                            tray.append(tray.length() > 0 ? "," : "").append("{\"id\":").append(user(name).getProperty("id"))
                                    .append(",\"user\":").append(userJson(name)).append('}');
                        }
                    }
                    send(ex, 200, "application/json", "{\"tray\":[" + tray + "],\"status\":\"ok\"}");
                } else {
                    send(ex, 404, "application/json", "{\"message\":\"not found\",\"status\":\"fail\"}");
                }
            } else {
                www(ex, path, loggedIn);
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private void www(HttpExchange ex, String path, boolean loggedIn) throws IOException {
        String[] seg = Arrays.stream(path.split("/")).filter(s -> !s.isEmpty()).toArray(String[]::new);
        if (seg.length >= 2 && (seg[0].equals("p") || seg[0].equals("reel") || seg[0].equals("tv"))) {
            File dir = new File(root, "posts/" + seg[1]);
            if (!dir.isDirectory()) {
                page(ex, 404, "<h2>Sorry, this page isn't available.</h2>");
                return;
            }
            Properties post = props(new File(dir, "post.properties"));
            String owner = post.getProperty("owner");
            if (Boolean.parseBoolean(user(owner).getProperty("private")) && !loggedIn) {
                page(ex, 200, "<div class=\"EmbedIsPrivate\">This account is private</div>");
                return;
            }
            page(ex, 200, "<script>window.__additionalDataLoaded('extra',{\"shortcode_media\":"
                    + shortcodeMedia(seg[1], dir, post) + "});</script>");
        } else if (seg.length == 2 && seg[0].equals("s")) {
            String decoded = new String(Base64.getUrlDecoder().decode(seg[1]), StandardCharsets.UTF_8);
            if (decoded.startsWith("highlight:")) {
                ex.getResponseHeaders().set("Location", "https://www.instagram.com/stories/highlights/" + decoded.substring(10) + "/");
                send(ex, 302, "text/html", new byte[0]);
            } else {
                page(ex, 404, "<h2>Sorry, this page isn't available.</h2>");
            }
        } else if (seg.length >= 3 && seg[0].equals("stories") && seg[1].equals("highlights")) {
            // a short link's target; the app reads only the id in its address
            page(ex, new File(root, "highlights/" + seg[2]).isDirectory() ? 200 : 404, "");
        } else if (seg.length >= 2 && seg[0].equals("stories") && !loggedIn) {
            ex.getResponseHeaders().set("Location", "https://www.instagram.com/accounts/login/");
            send(ex, 302, "text/html", new byte[0]);
        } else if ((seg.length >= 2 && seg[0].equals("stories") || seg.length == 1) && new File(root, "users/" + seg[seg.length == 1 ? 0 : 1]).isDirectory()) {
            String name = seg[seg.length == 1 ? 0 : 1];
            page(ex, 200, "<script>{\"props\":{\"user\":{\"id\":\"" + user(name).getProperty("id")
                    + "\",\"username\":" + quote(name) + "}}}</script>");
        } else if (seg.length == 2 && seg[0].equals("accounts") && seg[1].equals("login")) {
            page(ex, 200, "<form><input name=\"username\"><input name=\"password\" type=\"password\"><button>Log in</button></form>");
        } else {
            page(ex, 404, "<h2>Sorry, this page isn't available.</h2>");
        }
    }

    private String shortcodeMedia(String code, File dir, Properties post) throws IOException {
        String[] files = media(dir);
        List<String> nodes = new ArrayList<>();
        for (String file : files) {
            boolean video = file.endsWith(".mp4");
            String base = MEDIA + "posts/" + code + "/";
            String size = post.getProperty("size", "1080x1080");
            nodes.add("{\"shortcode\":" + quote(code) + ",\"is_video\":" + video
                    + ",\"display_url\":" + quote(base + (video ? thumbOf(dir, file) : file))
                    + (video ? ",\"video_url\":" + quote(base + file) + ",\"video_duration\":" + post.getProperty("duration", "0") : "")
                    + ",\"dimensions\":{\"width\":" + size.split("x")[0] + ",\"height\":" + size.split("x")[1] + "}}");
        }
        String first = nodes.get(0);
        StringBuilder json = new StringBuilder(first.substring(0, first.length() - 1));
        json.append(",\"owner\":").append(userJson(post.getProperty("owner")));
        json.append(",\"edge_media_to_caption\":{\"edges\":[{\"node\":{\"text\":").append(quote(post.getProperty("caption", ""))).append("}}]}");
        if (nodes.size() > 1) {
            json.append(",\"edge_sidecar_to_children\":{\"edges\":[");
            for (int i = 0; i < nodes.size(); i++) {
                json.append(i > 0 ? "," : "").append("{\"node\":").append(nodes.get(i)).append('}');
            }
            json.append("]}");
        }
        return json.append('}').toString();
    }

    /** A video's thumbnail: the image of the same name if there is one, else the video itself. */
    private static String thumbOf(File dir, String video) {
        String jpg = video.replace(".mp4", ".jpg");
        return new File(dir, jpg).isFile() ? jpg : video;
    }

    private String reel(String id) throws IOException {
        File dir;
        String owner;
        if (id.startsWith("highlight:")) {
            dir = new File(root, "highlights/" + id.substring(10));
            owner = props(new File(dir, "highlight.properties")).getProperty("owner");
        } else {
            owner = null;
            for (String name : list(new File(root, "users"))) {
                if (id.equals(user(name).getProperty("id"))) {
                    owner = name;
                }
            }
            dir = new File(root, "users/" + owner + "/stories");
        }
        if (owner == null || !dir.isDirectory()) {
            return null;
        }
        String base = MEDIA + root.toPath().relativize(dir.toPath()).toString().replace(File.separatorChar, '/') + "/";
        String ownerId = user(owner).getProperty("id");
        String ownerJson = userJson(owner);
        StringBuilder items = new StringBuilder();
        for (String file : media(dir)) {
            boolean video = file.endsWith(".mp4");
            String pk = file.substring(0, file.lastIndexOf('.'));
            // Every story item gets a single candidate with a fixed 1080x1920 size, whereas
            // Instagram reports each item's own sizes.
            String candidate = "{\"url\":" + quote(base + (video ? thumbOf(dir, file) : file)) + ",\"width\":1080,\"height\":1920}";
            items.append(items.length() > 0 ? "," : "").append("{\"pk\":").append(quote(pk))
                    .append(",\"id\":").append(quote(pk + "_" + ownerId))
                    .append(",\"media_type\":").append(video ? 2 : 1)
                    .append(",\"taken_at\":").append(new File(dir, file).lastModified() / 1000)
                    .append(",\"image_versions2\":{\"candidates\":[").append(candidate).append("]}")
                    .append(video ? ",\"video_duration\":" + props(new File(dir, pk + ".properties")).getProperty("duration", "0")
                    + ",\"video_versions\":[{\"url\":" + quote(base + file) + ",\"width\":1080,\"height\":1920}]" : "")
                    .append(",\"user\":").append(ownerJson).append('}');
        }
        return "{\"id\":" + quote(id) + ",\"user\":" + ownerJson + ",\"items\":[" + items + "]}";
    }

    private String userJson(String name) throws IOException {
        String id = user(name).getProperty("id");
        return "{\"pk\":" + quote(id) + ",\"username\":" + quote(name)
                + ",\"profile_pic_id\":" + quote(id + "_pic")
                + ",\"profile_pic_url\":" + quote(MEDIA + "users/" + name + "/profile.jpg") + "}";
    }

    private Properties user(String name) throws IOException {
        return props(new File(root, "users/" + name + "/user.properties"));
    }

    /** The media files of a folder, videos' own thumbnails left out, in name order. */
    private static String[] media(File dir) {
        return Arrays.stream(list(dir))
                .filter(f -> f.endsWith(".mp4") || f.endsWith(".jpg") && !new File(dir, f.replace(".jpg", ".mp4")).isFile())
                .toArray(String[]::new);
    }

    private static String[] list(File dir) {
        String[] names = dir.list();
        if (names == null) {
            return new String[0];
        }
        Arrays.sort(names);
        return names;
    }

    private static Properties props(File file) throws IOException {
        Properties p = new Properties();
        if (file.isFile()) {
            try (InputStream in = new FileInputStream(file)) {
                p.load(new InputStreamReader(in, StandardCharsets.UTF_8));
            }
        }
        return p;
    }

    private static String quote(String s) {
        StringBuilder sb = new StringBuilder("\"");
        for (char c : String.valueOf(s).toCharArray()) {
            if (c == '"' || c == '\\') {
                sb.append('\\').append(c);
            } else if (c == '\n') {
                sb.append("\\n");
            } else if (c < 0x20 || c > 0x7e) {
                sb.append(String.format("\\u%04x", (int) c));
            } else {
                sb.append(c);
            }
        }
        return sb.append('"').toString();
    }

    private static void page(HttpExchange ex, int status, String body) throws IOException {
        send(ex, status, "text/html; charset=utf-8", "<!DOCTYPE html><html><body>" + body + "</body></html>");
    }

    private static void send(HttpExchange ex, int status, String type, String text) throws IOException {
        send(ex, status, type, text.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(body);
        }
    }
}
