// Stands in for the Workbox API server that the app's ApiClient talks to (every endpoint of
// WorkboxApi), serving on 127.0.0.1 only. Its first state comes from seed.txt beside this file.
// It also stands in for the SMS gateway: each code it makes is printed to stdout.
// Run alone: java stubs/server/stubserver/WorkboxServer.java 8080
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;

public class WorkboxServer {

    private static final Map<String, String> EXTENSIONS = Map.of("image", ".png", "video", ".mp4", "bundle", ".zip");
    private static final List<String> FLAGS = List.of("featureComment", "showAnimatedFeed", "forceUpdate");

    private static class User {
        String id, number, name, token, profilePicture, apiKey;
        List<String> companies = new ArrayList<>();
        List<String> analytics = new ArrayList<>();
        List<String> deviceTokens = new ArrayList<>();
    }

    private static class Post {
        String id, uniqueId, companyId, userId, type, date, overlayText, events;
        long timestamp;
        Set<String> seenBy = new HashSet<>();
        List<String[]> comments = new ArrayList<>();                // {userId, text}
        Map<String, Integer> commentsSeen = new HashMap<>();        // userId -> comments looked at
    }

    private static class Reply {
        final int code;
        final byte[] bytes;
        final String type;

        Reply(int code, byte[] bytes, String type) {
            this.code = code;
            this.bytes = bytes;
            this.type = type;
        }
    }

    private static class Refused extends RuntimeException {
        final int code;

        Refused(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    private final HttpServer server;
    private final ExecutorService executor = Executors.newCachedThreadPool();
    private final String base;
    private final Random random = new SecureRandom();
    private final Map<String, User> users = new LinkedHashMap<>();
    private final Map<String, String> companyNames = new LinkedHashMap<>();
    private final Map<String, Map<String, String>> settings = new HashMap<>();
    private final Map<String, List<Map<String, Object>>> events = new HashMap<>();
    private final Map<String, List<String>> stickers = new HashMap<>();
    private final List<Post> posts = new ArrayList<>();
    private final Map<String, String> codes = new HashMap<>();            // number -> last SMS code
    private final Map<String, User> sessions = new HashMap<>();           // secretKey -> user
    private final Map<String, byte[]> files = new HashMap<>();            // upload id -> bytes
    private final Map<String, String> fileTypes = new HashMap<>();
    private final Map<String, User> profileSlots = new HashMap<>();       // profile upload id -> user

    /** Seed from the workbox.seed property, else stubs/server/stubserver/seed.txt under the cwd. */
    public static WorkboxServer start(int port) throws IOException {
        return new WorkboxServer(port, Paths.get(System.getProperty("workbox.seed",
                "stubs/server/stubserver/seed.txt")));
    }

    /** Port 0 takes any free port; url() tells which. */
    public WorkboxServer(int port, Path seed) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        load(seed);
        server.createContext("/", this::handle);
        server.setExecutor(executor);
        server.start();
    }

    public static void main(String[] args) throws IOException {
        WorkboxServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Workbox stand-in server at " + s.url());
        for (User u : s.users.values()) {
            System.out.println("user " + u.id + " " + u.number + " \"" + u.name + "\" companies "
                    + u.companies + " login token " + u.token
                    + " (deep link: wbaction=login-with-token wbuser=" + u.id + " wbtoken=" + u.token + ")");
        }
    }

    public String url() {
        return base;
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    /** The code most recently sent to this number, or null. */
    public synchronized String lastCode(String number) {
        return codes.get(number);
    }

    public synchronized String loginToken(String userId) {
        return users.get(userId).token;
    }

    public synchronized String name(String userId) {
        return users.get(userId).name;
    }

    public synchronized String profilePicture(String userId) {
        return users.get(userId).profilePicture;
    }

    /** Analytics types the user sent, oldest first. */
    public synchronized List<String> analytics(String userId) {
        return new ArrayList<>(users.get(userId).analytics);
    }

    public synchronized List<String> deviceTokens(String userId) {
        return new ArrayList<>(users.get(userId).deviceTokens);
    }

    /** Bytes PUT to an upload id (a post's _id or a profilePicture id), or null. */
    public synchronized byte[] upload(String id) {
        return files.get(id);
    }

    /** The fields of the upload request that made this post: type, date, overlayText, events. */
    public synchronized Map<String, String> uploadRequest(String id) {
        Post p = find(id);
        Map<String, String> m = new HashMap<>();
        m.put("type", p.type);
        m.put("date", p.date);
        m.put("overlayText", p.overlayText);
        m.put("events", p.events);
        return m;
    }

    /** Signs the user in as a verified login does; returns the secretKey the app sends as apikey. */
    public synchronized String signIn(String userId) {
        return (String) session(users.get(userId)).get("secretKey");
    }

    /** Changes a company setting (a seed.txt "setting" line) while the server runs. */
    public synchronized void setting(String companyId, String key, String value) {
        settings.get(companyId).put(key, value);
    }

    private void load(Path seed) throws IOException {
        for (String line : Files.readAllLines(seed, StandardCharsets.UTF_8)) {
            if (line.isBlank() || line.startsWith("#")) continue;
            String[] f = line.split("\\|", -1);
            switch (f[0]) {
                case "company":
                    companyNames.put(f[1], f[2]);
                    settings.put(f[1], new LinkedHashMap<>());
                    events.put(f[1], new ArrayList<>());
                    stickers.put(f[1], new ArrayList<>());
                    break;
                case "setting":
                    settings.get(f[1]).put(f[2], here(f[3]));
                    break;
                case "user":
                    User u = new User();
                    u.id = f[1];
                    u.number = f[2];
                    u.name = f[3];
                    u.token = f[4];
                    u.profilePicture = f[5];
                    u.companies.addAll(Arrays.asList(f[6].split(",")));
                    if (!u.profilePicture.isEmpty()) store(u.profilePicture, image(u.profilePicture), "image/png");
                    users.put(u.id, u);
                    break;
                case "event":
                    Map<String, Object> e = new LinkedHashMap<>();
                    e.put("id", f[2]);
                    e.put("name", f[3]);
                    e.put("type", f[4]);
                    e.put("imageType", f[5]);
                    e.put("imageUrl", here(f[6]));
                    events.get(f[1]).add(e);
                    break;
                case "sticker":
                    stickers.get(f[1]).add(here(f[2]));
                    break;
                case "post":
                    Post p = newPost(f[2], users.get(f[3]), f[4], "", f[6], "");
                    p.id = f[1];
                    p.timestamp -= Long.parseLong(f[5]);
                    store(p.id, image(p.id), "image/png");
                    break;
                case "comment":
                    find(f[1]).comments.add(new String[] {f[2], f[3]});
                    break;
            }
        }
    }

    private void handle(HttpExchange ex) throws IOException {
        byte[] body = ex.getRequestBody().readAllBytes();
        Reply reply;
        try {
            synchronized (this) {
                reply = route(ex, body);
            }
        } catch (Refused r) {
            reply = json(r.code, Map.of("error", r.getMessage()));
        }
        ex.getResponseHeaders().set("Content-Type", reply.type);
        ex.sendResponseHeaders(reply.code, reply.bytes.length == 0 ? -1 : reply.bytes.length);
        ex.getResponseBody().write(reply.bytes);
        ex.close();
    }

    private Reply route(HttpExchange ex, byte[] body) throws IOException {
        String path = ex.getRequestURI().getPath();
        String[] p = path.substring(1).split("/");
        if (p[0].equals("img") && p.length == 2) {
            return new Reply(200, image(p[1]), "image/png");
        }
        if (p[0].equals("upload") && p.length == 2) {
            return ex.getRequestMethod().equals("PUT") ? put(p[1], body, ex.getRequestHeaders().getFirst("Content-Type"))
                    : download(p[1]);
        }
        Map<String, String> form = form(new String(body, StandardCharsets.UTF_8));

        switch (path) {
            case "/workbox/login/sms": {
                User u = byNumber(form.get("number"));
                String code = String.format("%05d", random.nextInt(100000));
                codes.put(u.number, code);
                System.out.println("SMS code for " + u.number + ": " + code);
                return json(200, Map.of("number", u.number));
            }
            case "/workbox/login/sms/verify": {
                User u = byNumber(form.get("number"));
                if (!form.getOrDefault("code", "").equals(codes.get(u.number))) throw new Refused(400, "Wrong code");
                return json(200, session(u));
            }
            case "/workbox/login/code/verify": {
                User u = users.get(form.get("user"));
                if (u == null || !u.token.equals(form.get("token"))) throw new Refused(400, "Invalid login link");
                return json(200, session(u));
            }
        }

        User user = sessions.get(ex.getRequestHeaders().getFirst("apikey"));
        if (user == null) throw new Refused(401, "Unknown apikey");
        Map<String, Object> m = new LinkedHashMap<>();

        switch (path) {
            case "/workbox/upload/profile": {
                String id = newId();
                profileSlots.put(id, user);
                m.put("url", base + "upload/" + id);
                m.put("profilePicture", id);
                return json(200, m);
            }
            case "/workbox/account/name":
                user.name = form.get("name");
                return json(200, m);
            case "/workbox/company": {
                List<Object> data = new ArrayList<>();
                for (String c : user.companies) {
                    Map<String, Object> company = new LinkedHashMap<>();
                    company.put("_id", c);
                    company.put("name", companyNames.get(c));
                    company.put("logo", settings.get(c).get("logo"));
                    company.put("androidCardImage", settings.get(c).get("androidCardImage"));
                    data.add(company);
                }
                return json(200, Map.of("data", data));
            }
            case "/workbox/upload/media": {
                if (!EXTENSIONS.containsKey(form.get("type"))) throw new Refused(400, "Unknown media type");
                Post post = newPost(company(ex, user), user, form.get("type"), form.get("date"),
                        form.get("overlayText"), form.get("events"));
                m.put("_id", post.id);
                m.put("uniqueId", post.uniqueId);
                m.put("data", base + "upload/" + post.id);
                return json(200, m);
            }
            case "/workbox/config": {
                String c = company(ex, user);
                m.put("companyName", companyNames.get(c));
                for (Map.Entry<String, String> s : settings.get(c).entrySet()) {
                    m.put(s.getKey(), FLAGS.contains(s.getKey()) ? (Object) Boolean.valueOf(s.getValue()) : s.getValue());
                }
                m.put("companyCount", user.companies.size());
                m.put("events", events.get(c));
                m.put("profilePicture", user.profilePicture);
                return json(200, m);
            }
            case "/workbox/config/stickers":
                return json(200, Map.of("data", stickers.get(company(ex, user))));
            case "/workbox/feed":
                return json(200, Map.of("data", feed(company(ex, user), user)));
            case "/workbox/analytics":
                user.analytics.add(form.get("type"));
                return json(200, m);
            case "/user/register-device":
                user.deviceTokens.add(form.get("token"));
                return json(200, m);
        }

        if (p.length == 4 && p[1].equals("company") && p[3].equals("user")) {
            if (!user.companies.contains(p[2])) throw new Refused(403, "Not a member of this company");
            List<Object> data = new ArrayList<>();
            for (User u : users.values()) {
                if (!u.companies.contains(p[2])) continue;
                Map<String, Object> row = new LinkedHashMap<>();
                row.put("_id", u.id);
                row.put("name", u.name);
                row.put("number", u.number);
                row.put("profilePicture", u.profilePicture);
                data.add(row);
            }
            return json(200, Map.of("data", data));
        }
        if (p.length == 4 && p[1].equals("media")) {
            Post post = find(p[2]);
            if (post == null || !user.companies.contains(post.companyId)) throw new Refused(404, "No such post");
            switch (p[3]) {
                case "seen":
                    post.seenBy.add(user.id);
                    return json(200, m);
                case "delete":
                    if (!post.userId.equals(user.id)) throw new Refused(403, "Only the poster can delete this post");
                    posts.remove(post);
                    files.remove(post.id);
                    return json(200, m);
                case "comments-seen": {
                    int notSeen = 0;
                    for (int i = post.commentsSeen.getOrDefault(user.id, 0); i < post.comments.size(); i++) {
                        if (!post.comments.get(i)[0].equals(user.id)) notSeen++;
                    }
                    post.commentsSeen.put(user.id, post.comments.size());
                    m.put("total", post.comments.size());
                    m.put("notSeen", notSeen);
                    return json(200, m);
                }
            }
        }
        throw new Refused(404, "No such endpoint");
    }

    /** The company named by the Workbox-Company header (else the user's first), if the user is in it. */
    private String company(HttpExchange ex, User user) {
        String id = ex.getRequestHeaders().getFirst("Workbox-Company");
        if (id == null || id.isEmpty()) id = user.companies.get(0);
        if (!user.companies.contains(id)) throw new Refused(403, "Not a member of this company");
        return id;
    }

    private Map<String, Object> session(User u) {
        String secretKey = newId();
        sessions.put(secretKey, u);
        boolean firstLogin = u.apiKey == null;
        if (firstLogin) u.apiKey = newId();
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("userId", u.id);
        m.put("apiKey", u.apiKey);
        m.put("secretKey", secretKey);
        m.put("name", u.name);
        m.put("profilePicture", u.profilePicture);
        m.put("firstLogin", firstLogin);
        Map<String, Object> company = new LinkedHashMap<>();
        company.put("_id", u.companies.get(0));
        company.put("name", companyNames.get(u.companies.get(0)));
        m.put("defaultCompany", company);
        return m;
    }

    /** Posts of the company whose file has arrived, newest first, as this user sees them. */
    private List<Object> feed(String companyId, User user) {
        List<Post> list = new ArrayList<>();
        for (int i = posts.size() - 1; i >= 0; i--) {
            Post p = posts.get(i);
            if (p.companyId.equals(companyId) && files.containsKey(p.id)) list.add(p);
        }
        list.sort((a, b) -> Long.compare(b.timestamp, a.timestamp));
        List<Object> data = new ArrayList<>();
        for (Post p : list) {
            String url = base + "upload/" + p.id + EXTENSIONS.get(p.type);
            boolean seen = p.seenBy.contains(user.id);
            User poster = users.get(p.userId);
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("_id", p.id);
            m.put("timestamp", String.valueOf(p.timestamp));
            m.put("thumbUrl", p.type.equals("image") ? url : base + "img/thumb-" + p.id + ".png");
            m.put("postState", seen ? "seen" : "unseen");
            m.put("hasSeen", String.valueOf(seen));
            m.put("signedUrl", url);
            m.put("uniqueId", p.uniqueId);
            m.put("name", poster.name);
            m.put("pic", poster.profilePicture);
            data.add(m);
        }
        return data;
    }

    private Post newPost(String companyId, User user, String type, String date, String overlayText, String events) {
        Post p = new Post();
        p.id = newId();
        p.uniqueId = newId();
        p.companyId = companyId;
        p.userId = user.id;
        p.type = type;
        p.date = date;
        p.overlayText = overlayText;
        p.events = events;
        p.timestamp = System.currentTimeMillis() / 1000;
        p.seenBy.add(user.id);
        posts.add(p);
        return p;
    }

    private Post find(String id) {
        for (Post p : posts) {
            if (p.id.equals(id)) return p;
        }
        return null;
    }

    private User byNumber(String number) {
        for (User u : users.values()) {
            if (u.number.equals(number)) return u;
        }
        throw new Refused(404, "Unknown number");
    }

    /** Takes the file of a post or of a profile picture slot. */
    private Reply put(String id, byte[] body, String type) {
        User owner = profileSlots.get(id);
        if (owner == null && find(id) == null) throw new Refused(404, "No upload slot " + id);
        store(id, body, type == null ? "application/octet-stream" : type);
        if (owner != null) owner.profilePicture = id;
        return new Reply(200, new byte[0], "text/plain");
    }

    /** Serves a stored file; anything after the id ("<id>.png", "<id>_100.png") is ignored. */
    private Reply download(String name) {
        String id = name.split("[._]")[0];
        if (!files.containsKey(id)) throw new Refused(404, "No such file");
        return new Reply(200, files.get(id), fileTypes.get(id));
    }

    private void store(String id, byte[] bytes, String type) {
        files.put(id, bytes);
        fileTypes.put(id, type);
    }

    private String here(String value) {
        return value.startsWith("/") ? base + value.substring(1) : value;
    }

    private String newId() {
        return String.format("%016x%08x", random.nextLong(), random.nextInt());
    }

    /** A small PNG in a colour taken from the name. */
    private static byte[] image(String name) throws IOException {
        BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < 64; y++) {
            for (int x = 0; x < 64; x++) {
                img.setRGB(x, y, (x + y) < 64 ? name.hashCode() : ~name.hashCode());
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    private static Map<String, String> form(String body) {
        Map<String, String> m = new HashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                m.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return m;
    }

    private static Reply json(int code, Object value) {
        StringBuilder sb = new StringBuilder();
        write(sb, value);
        return new Reply(code, sb.toString().getBytes(StandardCharsets.UTF_8), "application/json; charset=utf-8");
    }

    private static void write(StringBuilder sb, Object v) {
        if (v instanceof Map) {
            String sep = "{";
            for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) {
                sb.append(sep);
                write(sb, e.getKey());
                sb.append(':');
                write(sb, e.getValue());
                sep = ",";
            }
            sb.append(sep.equals("{") ? "{}" : "}");
        } else if (v instanceof List) {
            String sep = "[";
            for (Object o : (List<?>) v) {
                sb.append(sep);
                write(sb, o);
                sep = ",";
            }
            sb.append(sep.equals("[") ? "[]" : "]");
        } else if (v instanceof String) {
            sb.append('"');
            for (char c : ((String) v).toCharArray()) {
                if (c == '"' || c == '\\') sb.append('\\').append(c);
                else if (c < 0x20) sb.append(String.format("\\u%04x", (int) c));
                else sb.append(c);
            }
            sb.append('"');
        } else {
            sb.append(v);
        }
    }
}
