/*
 * The server stand-in for the app's four server groups (Domain-Name default, wallpaper, search,
 * vip). The README's start command and the tests start it on 127.0.0.1; each group is served
 * under its own path prefix (/default/, /wallpaper/, /search/, /vip/), and a path without a prefix
 * (IApiService's leading-slash paths drop the base URL's path) goes to the group that owns it.
 * It answers from server-data.json (on the class path as /server-data.json, or
 * stubs/server/data/server-data.json) and keeps users, favourites and downloads in memory while it
 * runs. It also serves the images it hands out (/img/..., plain placeholders drawn with java.awt)
 * and the policy pages (/web_html/<name>.html). Captcha and SMS codes are made per request and
 * printed to the log. A pay sign never turns into a payment and nothing here grants VIP; only a
 * test may call setVip.
 */
package server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import javax.imageio.ImageIO;

/**
 * Every request goes through serve, which decodes the path segments, strips a leading group name,
 * answers /img and /web_html paths directly, and then merges the query string and the form body
 * into one parameter map. The first route whose method and segment count match, and whose group
 * matches the prefix when one is given, runs its handler under the lock on this, the same lock the
 * test hooks take. A result comes back with HTTP 200, code 0, "ok" and the payload under both res
 * and data. A Fail also comes back with HTTP 200 but carries its own code and message; an
 * unmatched path gets a JSON 404, and a runtime error gets a JSON 500. The constructor builds the
 * catalogue from the data file and a Random seeded from it, so item times and recommend groups
 * repeat between runs, while uids, captchas and codes come from SecureRandom.
 */
public final class StandInServer {

    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private static final List<String> GROUPS = List.of("default", "wallpaper", "search", "vip");
    private static final List<String> TYPES = List.of("avatar", "wallpaper");
    /** 3x5 dot glyphs of the digits 0-9, drawn into the picture captcha (no font needed). */
    private static final String[] DIGITS = {"111101101101111", "010110010010111", "111001111100111",
            "111001111001111", "101101111001001", "111100111001111", "111100111101111",
            "111001010010010", "111101111101111", "111101111001111"};

    private final HttpServer http;
    private final ExecutorService pool;
    private final String base;
    private final JsonObject data;
    private final SecureRandom random = new SecureRandom();
    private final byte[] signKey = new byte[32];
    private final List<Route> routes = new ArrayList<>();
    private final Map<String, int[]> imageSpecs = new HashMap<>();
    private final Map<String, byte[]> images = new HashMap<>();

    private final List<Item> avatars = new ArrayList<>();
    private final List<Item> wallpapers = new ArrayList<>();
    private final Map<String, Item> byId = new HashMap<>();
    private final JsonArray avatarCategories = new JsonArray();
    private final JsonArray wallpaperCategories = new JsonArray();
    private final JsonArray textures = new JsonArray();
    private final JsonArray prices = new JsonArray();
    private final List<JsonObject> recommendGroups = new ArrayList<>();

    private final Map<String, User> usersByOpenId = new HashMap<>();
    private final Map<String, User> usersByUid = new HashMap<>();
    /** Picture captcha id to code; each is checked once. The oldest go beyond 200. */
    private final Map<String, String> captchas = new LinkedHashMap<String, String>() {
        @Override
        protected boolean removeEldestEntry(Map.Entry<String, String> eldest) {
            return size() > 200;
        }
    };
    private final Map<String, String> smsCodes = new HashMap<>();
    private String lastCaptcha;

    /** An avatar or a wallpaper of the catalogue. */
    private static final class Item {
        String id, cid, name, search, kind;
        long time;
        int hot, hotRank;
        JsonObject json;
    }

    private static final class User {
        String openId, uid, tel = "", vipEnd;
        boolean vip;
        final Map<String, Set<String>> favorites = new HashMap<>(), downloads = new HashMap<>();

        boolean isVip() {
            return vip && (vipEnd == null || !LocalDate.parse(vipEnd).isBefore(LocalDate.now()));
        }
    }

    /** A non-zero code and a message for the envelope. */
    private static final class Fail extends Exception {
        private static final long serialVersionUID = 1L;
        final int code;

        Fail(int code, String msg) {
            super(msg, null, false, false);
            this.code = code;
        }
    }

    private interface Handler {
        Object handle(List<String> vars, Map<String, List<String>> params) throws Fail;
    }

    private static final class Route {
        final String group, method;
        final String[] parts;
        final Handler handler;

        Route(String group, String method, String pattern, Handler handler) {
            this.group = group;
            this.method = method;
            this.parts = pattern.split("/");
            this.handler = handler;
        }
    }

    private StandInServer(int port) throws IOException {
        System.setProperty("java.awt.headless", "true");
        ImageIO.setUseCache(false);
        data = loadData();
        random.nextBytes(signKey);
        http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        base = "http://127.0.0.1:" + http.getAddress().getPort();
        buildCatalogue();
        defineRoutes();
        pool = Executors.newFixedThreadPool(4, r -> {
            Thread t = new Thread(r, "stand-in-server");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(pool);
        http.createContext("/", this::serve);
        http.start();
    }

    // ---- public API ----

    /** Starts the server on 127.0.0.1; port 0 takes any free port. */
    public static StandInServer start(int port) {
        try {
            return new StandInServer(port);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    /** For tests only: sets or clears VIP of a user (a year from today when set). */
    public synchronized void setVip(String uid, boolean vip) {
        User user = usersByUid.get(uid);
        if (user == null) throw new IllegalArgumentException("no such uid: " + uid);
        user.vip = vip;
        user.vipEnd = vip ? aYearFromToday() : null;
    }

    private static String aYearFromToday() {
        return LocalDate.now().plusDays(365).toString();
    }

    /** For tests: the SMS code last sent to tel, or null. */
    public synchronized String lastSmsCode(String tel) {
        return smsCodes.get(tel);
    }

    /** For tests: the code of the picture captcha made last, or null. */
    public synchronized String lastCaptcha() {
        return lastCaptcha;
    }

    public static void main(String[] args) {
        StandInServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8765);
        System.out.println("StandInServer listening on http://127.0.0.1:" + server.port()
                + "/ (groups under /default/ /wallpaper/ /search/ /vip/)");
        System.out.println("port " + server.port());
    }

    // ---- data ----

    private static JsonObject loadData() throws IOException {
        InputStream in = StandInServer.class.getResourceAsStream("/server-data.json");
        if (in == null) in = new FileInputStream("stubs/server/data/server-data.json");
        try (InputStreamReader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(reader).getAsJsonObject();
        }
    }

    private void buildCatalogue() {
        long baseTime = data.get("baseTime").getAsLong();
        Random seeded = new Random(data.get("seed").getAsLong());
        int day = 86400;

        List<JsonObject> uploaders = new ArrayList<>();
        for (JsonElement e : data.getAsJsonArray("uploaders")) {
            JsonObject u = e.getAsJsonObject();
            String id = u.get("id").getAsString();
            uploaders.add(obj("id", id, "name", u.get("name"), "avatar", image("user/" + id + ".png", 64, 64),
                    "auth", u.get("auth"), "follower", u.get("follower"), "isvip", false, "viptime", 0));
        }

        for (JsonElement e : data.getAsJsonArray("avatarCategories")) {
            JsonObject c = e.getAsJsonObject();
            String cid = c.get("id").getAsString(), cname = c.get("name").getAsString();
            avatarCategories.add(obj("_id", cid, "name", cname, "img", image("category/" + cid + ".png", 120, 120)));
            for (JsonElement a : c.getAsJsonArray("avatars")) {
                Item item = item("avatar", String.format("a%02d", avatars.size() + 1), cid, a, cname,
                        baseTime - seeded.nextInt(60 * day));
                String thumb = image("avatar/" + item.id + ".png", 160, 160);
                item.json = obj("id", item.id, "cid", cid, "name", item.name, "desc", cname,
                        "thumb", thumb, "img", thumb, "time", item.time,
                        "view", item.hot, "user", uploaders.get(avatars.size() % uploaders.size()));
                avatars.add(item);
            }
        }
        rankByHot(avatars);

        List<Item> shuffled = new ArrayList<>(avatars);
        java.util.Collections.shuffle(shuffled, seeded);
        int size = data.get("recommendSize").getAsInt(), n = 0;
        for (JsonElement t : data.getAsJsonArray("recommendTitles")) {
            List<String> ids = new ArrayList<>();
            for (int k = 0; k < size; k++) ids.add(shuffled.get((n * size + k) % shuffled.size()).id);
            long stime = (baseTime - (long) n * day) * 1000;
            recommendGroups.add(obj("_id", String.format("r%02d", n + 1), "name", "recommend", "title", t,
                    "ids", GSON.toJsonTree(ids), "stime", stime, "atime", stime, "type", 0));
            n++;
        }

        int sn = 1;
        for (JsonElement e : data.getAsJsonArray("wallpaperCategories")) {
            JsonObject c = e.getAsJsonObject();
            String cid = c.get("id").getAsString(), cname = c.get("name").getAsString();
            JsonArray list = c.getAsJsonArray("wallpapers");
            wallpaperCategories.add(obj("id", cid, "ename", c.get("ename"), "name", cname, "desc", c.get("desc"),
                    "cover", image("wcategory/" + cid + ".png", 160, 100), "sn", sn++, "nimgs", list.size(), "type", 0));
            for (JsonElement w : list) {
                Item item = item("wallpaper", String.format("wp%02d", wallpapers.size() + 1), cid, w, cname,
                        baseTime - seeded.nextInt(60 * day));
                String img = image("wallpaper/" + item.id + ".png", 180, 320);
                item.json = obj("id", item.id, "wp", img, "img", img, "preview", "", "atime", item.time,
                        "thumb", image("wallpaper/" + item.id + "-thumb.png", 90, 160));
                wallpapers.add(item);
            }
        }
        rankByHot(wallpapers);

        int cat = 1;
        for (JsonElement e : data.getAsJsonArray("textures")) {
            JsonObject c = e.getAsJsonObject();
            boolean frame = "相框".equals(c.get("category").getAsString());
            JsonArray items = new JsonArray();
            int k = 1;
            for (JsonElement t : c.getAsJsonArray("items")) {
                JsonArray pair = t.getAsJsonArray();
                String id = String.format("t%d%02d", cat, k++);
                items.add(obj("id", id, "name", pair.get(0), "vip", pair.get(1),
                        "src", image("texture/" + id + ".png", 128, 128, frame ? 1 : 2)));
            }
            textures.add(obj("category", c.get("category"), "data", items));
            cat++;
        }

        for (JsonElement e : data.getAsJsonArray("prices")) prices.add(e.deepCopy());

        for (JsonElement e : data.getAsJsonArray("users")) {
            JsonObject u = e.getAsJsonObject();
            User user = newUser(u.get("open_id").getAsString());
            user.vip = u.has("vip") && u.get("vip").getAsBoolean();
            user.vipEnd = u.has("vip_end") ? u.get("vip_end").getAsString() : user.vip ? aYearFromToday() : null;
            user.tel = u.has("tel") ? u.get("tel").getAsString() : "";
        }
    }

    private Item item(String kind, String id, String cid, JsonElement nameAndHot, String cname, long time) {
        JsonArray pair = nameAndHot.getAsJsonArray();
        Item item = new Item();
        item.kind = kind;
        item.id = id;
        item.cid = cid;
        item.name = pair.get(0).getAsString();
        item.hot = pair.get(1).getAsInt();
        item.search = (item.name + " " + cname).toLowerCase(Locale.ROOT);
        item.time = time;
        byId.put(id, item);
        return item;
    }

    private static void rankByHot(List<Item> items) {
        List<Item> hot = new ArrayList<>(items);
        hot.sort(HOT);
        for (int i = 0; i < hot.size(); i++) hot.get(i).hotRank = i + 1;
    }

    private static final Comparator<Item> NEW =
            Comparator.comparingLong((Item i) -> -i.time).thenComparing(i -> i.id);
    private static final Comparator<Item> HOT =
            Comparator.comparingInt((Item i) -> -i.hot).thenComparing(i -> i.id);

    // ---- images and pages ----

    private static Color colour(String key) {
        return Color.getHSBColor((key.hashCode() & 0xffff) / 65536f, 0.45f, 0.9f);
    }

    /** Registers a placeholder (w x h; shape 0 solid, 1 frame, 2 disc) and returns its URL. */
    private String image(String path, int w, int h) {
        return image(path, w, h, 0);
    }

    private String image(String path, int w, int h, int shape) {
        imageSpecs.put(path, new int[]{w, h, shape});
        return base + "/img/" + path;
    }

    /**
     * The PNG of a registered placeholder, drawn the first time it is asked for and kept (drawing
     * all of them at start took about a second). A frame is a coloured border with a clear middle;
     * a sticker is a coloured disc; the rest are solid.
     */
    private byte[] picture(String path) {
        int[] spec = imageSpecs.get(path);
        if (spec == null) return null;
        synchronized (images) {
            byte[] png = images.get(path);
            if (png != null) return png;
            int w = spec[0], h = spec[1];
            BufferedImage img = new BufferedImage(w, h, spec[2] == 0 ? BufferedImage.TYPE_INT_RGB : BufferedImage.TYPE_INT_ARGB);
            Graphics2D g = img.createGraphics();
            g.setColor(colour(path));
            if (spec[2] == 2) {
                g.fillOval(w / 16, h / 16, w - w / 8, h - h / 8);
            } else {
                g.fillRect(0, 0, w, h);
            }
            if (spec[2] == 1) {
                g.setComposite(AlphaComposite.Clear);
                g.fillRect(w / 10, h / 10, w - w / 5, h - h / 5);
            }
            g.dispose();
            images.put(path, png = png(img));
            return png;
        }
    }

    private static byte[] png(BufferedImage img) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(img, "png", out);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return out.toByteArray();
    }

    private byte[] captchaImage(String code) {
        int dot = 6;
        BufferedImage img = new BufferedImage(120, 44, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(new Color(0xF2F2F2));
        g.fillRect(0, 0, 120, 44);
        for (int i = 0; i < 6; i++) {
            g.setColor(new Color(160 + random.nextInt(80), 160 + random.nextInt(80), 160 + random.nextInt(80)));
            g.drawLine(random.nextInt(120), random.nextInt(44), random.nextInt(120), random.nextInt(44));
        }
        for (int d = 0; d < code.length(); d++) {
            String glyph = DIGITS[code.charAt(d) - '0'];
            int x0 = 10 + d * 27, y0 = 4 + random.nextInt(8);
            g.setColor(new Color(random.nextInt(120), random.nextInt(120), random.nextInt(120)));
            for (int i = 0; i < 15; i++) {
                if (glyph.charAt(i) == '1') g.fillRect(x0 + (i % 3) * dot, y0 + (i / 3) * dot, dot, dot);
            }
        }
        g.dispose();
        return png(img);
    }

    private byte[] policyPage(String name) {
        JsonArray lines = data.getAsJsonObject("pages").getAsJsonArray(name);
        if (lines == null) return null;
        String title = escape(lines.get(0).getAsString());
        StringBuilder html = new StringBuilder("<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\">"
                + "<meta name=\"viewport\" content=\"width=device-width\"><title>" + title
                + "</title></head>\n<body><h1>" + title + "</h1>\n");
        for (int i = 1; i < lines.size(); i++) html.append("<p>").append(escape(lines.get(i).getAsString())).append("</p>\n");
        return html.append("</body></html>\n").toString().getBytes(StandardCharsets.UTF_8);
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    // ---- HTTP ----

    private void serve(HttpExchange ex) throws IOException {
        try {
            List<String> seg = new ArrayList<>();
            for (String s : ex.getRequestURI().getRawPath().split("/")) {
                if (!s.isEmpty()) seg.add(URLDecoder.decode(s.replace("+", "%2B"), StandardCharsets.UTF_8));
            }
            String group = !seg.isEmpty() && GROUPS.contains(seg.get(0)) ? seg.remove(0) : null;
            String method = ex.getRequestMethod();
            if (group == null && seg.size() >= 2 && seg.get(0).equals("img")) {
                byte[] png = picture(String.join("/", seg.subList(1, seg.size())));
                if (png != null) send(ex, 200, "image/png", png);
                else send(ex, 404, "text/plain", "no such image".getBytes(StandardCharsets.UTF_8));
                return;
            }
            if (group == null && seg.size() == 2 && seg.get(0).equals("web_html") && seg.get(1).endsWith(".html")) {
                byte[] html = policyPage(seg.get(1).substring(0, seg.get(1).length() - 5));
                if (html != null) send(ex, 200, "text/html; charset=utf-8", html);
                else send(ex, 404, "text/plain", "no such page".getBytes(StandardCharsets.UTF_8));
                return;
            }
            Map<String, List<String>> params = new HashMap<>();
            parseForm(ex.getRequestURI().getRawQuery(), params);
            parseForm(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), params);
            for (Route r : routes) {
                List<String> vars = match(r, group, method, seg);
                if (vars == null) continue;
                JsonObject env;
                try {
                    Object payload;
                    synchronized (this) {
                        payload = r.handler.handle(vars, params);
                    }
                    JsonElement p = GSON.toJsonTree(payload);
                    env = obj("code", 0, "msg", "ok", "res", p, "data", p);
                } catch (Fail f) {
                    env = obj("code", f.code, "msg", f.getMessage());
                    System.out.println("[server] " + method + " " + ex.getRequestURI() + " -> " + f.code + " " + f.getMessage());
                }
                send(ex, 200, "application/json; charset=utf-8", GSON.toJson(env).getBytes(StandardCharsets.UTF_8));
                return;
            }
            String msg = GSON.toJson(obj("code", 404, "msg", "no such endpoint: " + method + " " + ex.getRequestURI()));
            send(ex, 404, "application/json; charset=utf-8", msg.getBytes(StandardCharsets.UTF_8));
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, "application/json; charset=utf-8",
                    GSON.toJson(obj("code", 500, "msg", String.valueOf(e))).getBytes(StandardCharsets.UTF_8));
        }
    }

    private static List<String> match(Route r, String group, String method, List<String> seg) {
        if (!r.method.equals(method) || (group != null && !group.equals(r.group)) || r.parts.length != seg.size()) {
            return null;
        }
        List<String> vars = new ArrayList<>();
        for (int i = 0; i < r.parts.length; i++) {
            if (r.parts[i].equals("*")) vars.add(seg.get(i));
            else if (!r.parts[i].equals(seg.get(i))) return null;
        }
        return vars;
    }

    private static void parseForm(String raw, Map<String, List<String>> into) {
        if (raw == null || raw.isEmpty()) return;
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            String v = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
            into.computeIfAbsent(k, x -> new ArrayList<>()).add(v);
        }
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length);
        ex.getResponseBody().write(body);
        ex.close();
    }

    // ---- endpoints ----

    private void on(String group, String method, String pattern, Handler handler) {
        routes.add(new Route(group, method, pattern, handler));
    }

    private void defineRoutes() {
        on("default", "GET", "v1/avatar/category", (v, p) -> obj("category", avatarCategories));
        on("default", "GET", "v1/avatar/avatar", (v, p) ->
                obj("avatar", page(order(filter(avatars, p.containsKey("cid") && !opt(p, "cid").isBlank() ? opt(p, "cid") : null, null), p), p)));
        on("default", "GET", "v1/avatar/search", (v, p) -> {
            List<String> keys = new ArrayList<>();
            for (String k : p.getOrDefault("key", List.of())) if (!k.isBlank()) keys.add(k);
            return obj("avatar", keys.isEmpty() ? List.of() : page(order(filter(avatars, null, keys), p), p));
        });
        on("default", "GET", "v1/avatar/recommend", (v, p) -> {
            JsonArray out = new JsonArray();
            for (Object g : page(recommendGroups, p)) {
                JsonObject group = ((JsonObject) g).deepCopy();
                JsonArray items = new JsonArray();
                for (JsonElement id : group.remove("ids").getAsJsonArray()) items.add(avatarJson(byId.get(id.getAsString())));
                group.add("items", items);
                out.add(group);
            }
            return obj("recommend", out);
        });
        on("default", "GET", "v1/avatar/diy/texture", (v, p) -> textures);

        on("wallpaper", "GET", "v1/lightwp/category", (v, p) -> obj("category", wallpaperCategories));
        on("wallpaper", "GET", "v1/lightwp/vertical", (v, p) -> obj("vertical", page(order(wallpapers, p), p)));
        on("wallpaper", "GET", "v1/vertical/category/*/vertical", (v, p) ->
                obj("vertical", page(order(filter(wallpapers, v.get(0), null), p), p)));
        on("wallpaper", "GET", "v1/push/keyword", (v, p) -> obj("keyword", List.of(
                obj("_id", "hot", "items", data.get("hotKeywords"), "atime", data.get("baseTime")))));
        on("search", "GET", "v1/search/vertical/resource/*", (v, p) ->
                obj("vertical", v.get(0).isBlank() ? List.of() : page(order(filter(wallpapers, null, List.of(v.get(0))), p), p)));

        on("default", "POST", "v1/avatar/user/login", (v, p) -> {
            String openId = req(p, "open_id");
            User user = usersByOpenId.get(openId);
            if (user == null) {
                user = newUser(openId);
                System.out.println("[server] new user open_id=" + openId + " uid=" + user.uid);
            }
            return vipJson(user);
        });
        on("default", "POST", "v1/avatar/user/remove", (v, p) -> {
            User user = userByOpenId(p);
            usersByOpenId.remove(user.openId);
            usersByUid.remove(user.uid);
            System.out.println("[server] removed user uid=" + user.uid);
            return null;
        });
        on("default", "POST", "v1/avatar/user/tel/info", (v, p) -> {
            User user = userByOpenId(p);
            boolean bound = !user.tel.isEmpty();
            return obj("need", !bound, "bind", bound, "tel", bound ? user.tel.substring(user.tel.length() - 4) : "");
        });
        on("default", "GET", "v1/avatar/user/tel/sendcode_captcha", (v, p) -> {
            String id = hex(8), code = digits(4);
            captchas.put(id, code);
            lastCaptcha = code;
            System.out.println("[server] picture captcha " + id + ": " + code);
            return obj("id", id, "img", Base64.getEncoder().encodeToString(captchaImage(code)));
        });
        on("default", "POST", "v1/avatar/user/tel/sendcode", (v, p) -> {
            String tel = tel(p), id = req(p, "id"), code = req(p, "code");
            String expected = captchas.remove(id);
            if (expected == null || !expected.equals(code.trim())) throw new Fail(3, "图片验证码错误");
            String sms = digits(6);
            smsCodes.put(tel, sms);
            System.out.println("[server] SMS code for " + tel + ": " + sms);
            return null;
        });
        on("default", "POST", "v1/avatar/user/tel/bind", (v, p) -> {
            User user = userByOpenId(p);
            String tel = tel(p);
            checkSms(tel, req(p, "code"));
            user.tel = tel;
            return null;
        });
        on("default", "POST", "v1/avatar/user/tel/unbind", (v, p) -> {
            User user = userByOpenId(p);
            String tel = tel(p);
            if (!tel.equals(user.tel)) throw new Fail(5, "该手机号未绑定");
            checkSms(tel, req(p, "code"));
            user.tel = "";
            return null;
        });
        for (String list : List.of("favorite", "download")) {
            String path = "v1/avatar/user/" + list;
            on("default", "GET", path, (v, p) -> {
                Map<String, Set<String>> lists = lists(userByUid(p), list);
                JsonObject out = new JsonObject();
                for (String type : TYPES) {
                    JsonArray items = new JsonArray();
                    for (String id : lists.getOrDefault(type, Set.of())) items.add(json(byId.get(id)));
                    out.add(type, items);
                }
                return out;
            });
            on("default", "POST", path, (v, p) -> {
                Map<String, Set<String>> lists = lists(userByUid(p), list);
                String type = type(p);
                List<String> ids = ids(p, type);
                Set<String> old = lists.getOrDefault(type, Set.of());
                Set<String> now = new LinkedHashSet<>(ids);
                now.addAll(old);
                lists.put(type, now);
                return null;
            });
            on("default", "DELETE", path, (v, p) -> {
                Map<String, Set<String>> lists = lists(userByUid(p), list);
                String type = type(p);
                Set<String> set = lists.getOrDefault(type, new LinkedHashSet<>());
                boolean removed = false;
                for (String id : req(p, "sid").split(",")) removed |= set.remove(id.trim());
                if (!removed) throw new Fail(5, "not in the list");
                return null;
            });
        }

        on("vip", "GET", "v1/price/list", (v, p) -> prices);
        on("vip", "GET", "v1/alipay/sign", (v, p) -> {
            JsonObject price = price(p);
            User user = userByOpenIdParam(p, "openid");
            JsonObject pay = data.getAsJsonObject("pay");
            String bizContent = GSON.toJson(obj("out_trade_no", tradeNo(), "total_amount", price.get("price"),
                    "subject", p.containsKey("subject") ? opt(p, "subject") : price.get("type").getAsString(),
                    "product_code", "QUICK_MSECURITY_PAY", "passback_params", user.uid));
            Map<String, String> fields = new TreeMap<>();
            fields.put("app_id", pay.get("aliAppId").getAsString());
            fields.put("biz_content", bizContent);
            fields.put("charset", "utf-8");
            fields.put("method", "alipay.trade.app.pay");
            fields.put("sign_type", "HMAC-SHA256");
            fields.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
            fields.put("version", "1.0");
            StringBuilder plain = new StringBuilder(), order = new StringBuilder();
            for (Map.Entry<String, String> f : fields.entrySet()) {
                plain.append(plain.length() > 0 ? "&" : "").append(f.getKey()).append('=').append(f.getValue());
                order.append(f.getKey()).append('=').append(URLEncoder.encode(f.getValue(), StandardCharsets.UTF_8)).append('&');
            }
            String sign = Base64.getEncoder().encodeToString(hmac(plain.toString()));
            System.out.println("[server] alipay order signed for uid=" + user.uid + " (a sign is not a payment)");
            return order.append("sign=").append(URLEncoder.encode(sign, StandardCharsets.UTF_8)).toString();
        });
        on("vip", "GET", "v1/wechat/sign", (v, p) -> {
            price(p);
            User user = userByOpenIdParam(p, "openid");
            JsonObject pay = data.getAsJsonObject("pay");
            Map<String, String> fields = new TreeMap<>();
            fields.put("appid", pay.get("wxAppId").getAsString());
            fields.put("noncestr", hex(16));
            fields.put("package", "Sign=WXPay");
            fields.put("partnerid", pay.get("wxPartnerId").getAsString());
            fields.put("prepayid", "wx" + tradeNo());
            fields.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
            StringBuilder plain = new StringBuilder();
            for (Map.Entry<String, String> f : fields.entrySet()) plain.append(f.getKey()).append('=').append(f.getValue()).append('&');
            plain.append("key=").append(Base64.getEncoder().encodeToString(signKey));
            JsonObject out = new JsonObject();
            fields.forEach(out::addProperty);
            out.addProperty("sign", md5Upper(plain.toString()));
            System.out.println("[server] wechat prepay " + fields.get("prepayid") + " for uid=" + user.uid + " (a sign is not a payment)");
            return out;
        });
    }

    // ---- lists ----

    private static List<Item> filter(List<Item> items, String cid, List<String> keys) {
        List<Item> out = new ArrayList<>();
        for (Item i : items) {
            if (cid != null && !cid.equals(i.cid)) continue;
            if (keys != null && keys.stream().noneMatch(k -> i.search.contains(k.trim().toLowerCase(Locale.ROOT)))) continue;
            out.add(i);
        }
        return out;
    }

    /** order new (default), hot, or mixin: new and hot taken in turn, each item once. */
    private static List<Item> order(List<Item> items, Map<String, List<String>> p) throws Fail {
        String order = p.containsKey("order") ? opt(p, "order") : "new";
        List<Item> byNew = new ArrayList<>(items), byHot = new ArrayList<>(items);
        byNew.sort(NEW);
        byHot.sort(HOT);
        switch (order) {
            case "new": return byNew;
            case "hot": return byHot;
            case "mixin":
                LinkedHashSet<Item> mixed = new LinkedHashSet<>();
                for (int i = 0; i < items.size(); i++) {
                    mixed.add(byNew.get(i));
                    mixed.add(byHot.get(i));
                }
                return new ArrayList<>(mixed);
            default: throw new Fail(1, "unknown order: " + order);
        }
    }

    /** The slice skip..skip+limit; limit defaults to 20 and is at most 100. */
    private <T> List<Object> page(List<T> items, Map<String, List<String>> p) throws Fail {
        int limit = number(p, "limit", 20), skip = number(p, "skip", 0);
        if (limit < 0 || skip < 0) throw new Fail(1, "limit and skip must not be negative");
        List<Object> out = new ArrayList<>();
        for (int i = skip; i < Math.min(items.size(), skip + Math.min(limit, 100)); i++) {
            T t = items.get(i);
            out.add(t instanceof Item ? json((Item) t) : t);
        }
        return out;
    }

    private JsonObject json(Item item) {
        return item.kind.equals("avatar") ? avatarJson(item) : item.json;
    }

    /** An avatar with its hot rank and the live favourite (favs) and download (ncos) counts. */
    private JsonObject avatarJson(Item item) {
        JsonObject o = item.json.deepCopy();
        int favs = 0, downloads = 0;
        for (User u : usersByUid.values()) {
            if (u.favorites.getOrDefault("avatar", Set.of()).contains(item.id)) favs++;
            if (u.downloads.getOrDefault("avatar", Set.of()).contains(item.id)) downloads++;
        }
        o.addProperty("rank", item.hotRank);
        o.addProperty("favs", favs);
        o.addProperty("ncos", downloads);
        return o;
    }

    // ---- users ----

    private User newUser(String openId) {
        User user = new User();
        user.openId = openId;
        user.uid = hex(8);
        usersByOpenId.put(openId, user);
        usersByUid.put(user.uid, user);
        return user;
    }

    private static JsonObject vipJson(User user) {
        return obj("uid", user.uid, "vip", user.isVip(), "vip_end", user.isVip() ? user.vipEnd : null);
    }

    private User userByOpenId(Map<String, List<String>> p) throws Fail {
        return userByOpenIdParam(p, "open_id");
    }

    private User userByOpenIdParam(Map<String, List<String>> p, String name) throws Fail {
        User user = usersByOpenId.get(req(p, name));
        if (user == null) throw new Fail(2, "no such user");
        return user;
    }

    private User userByUid(Map<String, List<String>> p) throws Fail {
        User user = usersByUid.get(req(p, "uid"));
        if (user == null) throw new Fail(2, "no such user");
        return user;
    }

    private static Map<String, Set<String>> lists(User user, String list) {
        return list.equals("favorite") ? user.favorites : user.downloads;
    }

    private static String type(Map<String, List<String>> p) throws Fail {
        String type = req(p, "type");
        if (!TYPES.contains(type)) throw new Fail(1, "type must be avatar or wallpaper");
        return type;
    }

    /** The known ids of sid (comma-separated) for the type; none known is an error. */
    private List<String> ids(Map<String, List<String>> p, String type) throws Fail {
        List<String> ids = new ArrayList<>();
        for (String id : req(p, "sid").split(",")) {
            Item item = byId.get(id.trim());
            if (item != null && item.kind.equals(type) && !ids.contains(item.id)) ids.add(item.id);
        }
        if (ids.isEmpty()) throw new Fail(5, "no such " + type);
        return ids;
    }

    private static String tel(Map<String, List<String>> p) throws Fail {
        String tel = req(p, "tel").trim();
        if (!tel.matches("1\\d{10}")) throw new Fail(1, "手机号格式错误");
        return tel;
    }

    /** A right code is used up; a wrong one leaves the sent code in force. */
    private void checkSms(String tel, String code) throws Fail {
        String expected = smsCodes.get(tel);
        if (expected == null || !expected.equals(code.trim())) throw new Fail(4, "短信验证码错误");
        smsCodes.remove(tel);
    }

    private JsonObject price(Map<String, List<String>> p) throws Fail {
        String id = req(p, "price_id");
        for (JsonElement e : prices) if (e.getAsJsonObject().get("id").getAsString().equals(id)) return e.getAsJsonObject();
        throw new Fail(5, "no such price");
    }

    // ---- small helpers ----

    private static String req(Map<String, List<String>> p, String name) throws Fail {
        List<String> v = p.get(name);
        if (v == null || v.get(0).isBlank()) throw new Fail(1, "missing " + name);
        return v.get(0);
    }

    private static String opt(Map<String, List<String>> p, String name) {
        return p.get(name).get(0);
    }

    private static int number(Map<String, List<String>> p, String name, int def) throws Fail {
        if (!p.containsKey(name)) return def;
        try {
            return Integer.parseInt(opt(p, name).trim());
        } catch (NumberFormatException e) {
            throw new Fail(1, name + " is not a number");
        }
    }

    private String hex(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        StringBuilder s = new StringBuilder();
        for (byte x : b) s.append(String.format("%02x", x));
        return s.toString();
    }

    private String digits(int n) {
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < n; i++) s.append(random.nextInt(10));
        return s.toString();
    }

    private String tradeNo() {
        return System.currentTimeMillis() + hex(4);
    }

    private byte[] hmac(String text) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(signKey, "HmacSHA256"));
            return mac.doFinal(text.getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String md5Upper(String text) {
        try {
            StringBuilder s = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
                s.append(String.format("%02X", b));
            }
            return s.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** A JSON object from name/value pairs; values go through Gson. */
    private static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) o.add((String) kv[i], GSON.toJsonTree(kv[i + 1]));
        return o;
    }
}
