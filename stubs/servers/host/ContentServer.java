package host;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.Normalizer;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

/**
 * Stands in for the app's content server, which can't be had here: the menu, section lists,
 * one article, search, tags, comments (list, post, abuse report), the TV prime-time grid, the
 * Android TV feed, and images (a small solid PNG for any image path). Every answer is computed
 * from the sections, articles, comments, programmes and feeds in stubs/data/content/*.json;
 * posted comments are kept in memory. Plain HTTP on 127.0.0.1:80; stubs/data/hosts points the
 * app's host names here. Paths follow redshift.closer.Constant and the fixed URLs of the code.
 */
public class ContentServer {

    public static final int SECTION_PAGE = 50;
    public static final int SEARCH_PAGE = 20;

    private final HttpServer server;
    private final ExecutorService executor;
    private final List<String> received = Collections.synchronizedList(new ArrayList<>());
    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();

    private final JsonArray sections;
    private final List<JsonObject> articles = new ArrayList<>();
    private final JsonArray tags;
    private final List<JsonObject> comments = new ArrayList<>();
    private final JsonArray programs;
    private final JsonObject feeds;

    public static ContentServer start() throws Exception {
        return start(80);
    }

    public static ContentServer start(int port) throws Exception {
        return new ContentServer(port, dataDir());
    }

    private static File dataDir() {
        String dir = System.getProperty("content.data");
        if (dir != null) {
            return new File(dir);
        }
        File here = new File("stubs/data/content");
        if (here.isDirectory()) {
            return here;
        }
        // When started from a module other than the project root (e.g. an IDE run).
        return new File(System.getProperty("user.dir"), "../stubs/data/content");
    }

    private ContentServer(int port, File data) throws IOException {
        sections = read(data, "sections.json").getAsJsonArray();
        for (JsonElement e : read(data, "articles.json").getAsJsonArray()) {
            articles.add(e.getAsJsonObject());
        }
        articles.sort((a, b) -> Long.compare(b.get("published").getAsLong(), a.get("published").getAsLong()));
        tags = read(data, "tags.json").getAsJsonArray();
        for (JsonElement e : read(data, "comments.json").getAsJsonArray()) {
            comments.add(e.getAsJsonObject());
        }
        programs = read(data, "programs.json").getAsJsonArray();
        feeds = read(data, "feeds.json").getAsJsonObject();

        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        executor = Executors.newFixedThreadPool(4, r -> {
            Thread t = new Thread(r, "content-server");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(executor);
        server.createContext("/", this::handle);
        server.start();
    }

    private static JsonElement read(File dir, String name) throws IOException {
        return JsonParser.parseString(new String(Files.readAllBytes(new File(dir, name).toPath()), StandardCharsets.UTF_8));
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /** What was received so far, one "METHOD path?query body" line per request. */
    public List<String> received() {
        synchronized (received) {
            return new ArrayList<>(received);
        }
    }

    // ---------------------------------------------------------------------------------------

    private void handle(HttpExchange ex) throws IOException {
        try {
            String method = ex.getRequestMethod();
            String path = ex.getRequestURI().getPath();
            String query = ex.getRequestURI().getRawQuery();
            String body = readBody(ex.getRequestBody());
            received.add(method + " " + ex.getRequestURI().getRawPath() + (query != null ? "?" + query : "") + (body.isEmpty() ? "" : " " + body));
            Map<String, String> params = parseForm(query);
            String host = ex.getRequestHeaders().getFirst("Host");
            String[] seg = path.substring(1).split("/");

            if ("POST".equals(method)) {
                // /comments/<object_id>/post
                if (seg.length == 3 && seg[0].equals("comments") && seg[2].equals("post")) {
                    postComment(ex, seg[1], parseForm(body));
                } else {
                    send(ex, 404, "text/plain", "no such endpoint");
                }
                return;
            }
            if (!"GET".equals(method)) {
                send(ex, 405, "text/plain", "method not allowed");
                return;
            }
            if (path.equals("/menu.json")) {
                json(ex, menu(host));
            } else if (seg[0].equals("list") && (seg.length == 2 || (seg.length == 4 && seg[2].equals("(offset)")))) {
                int offset = seg.length == 4 ? parseInt(seg[3], -1) : 0;
                if (offset < 0) {
                    send(ex, 400, "text/plain", "bad offset");
                    return;
                }
                JsonObject section = section(seg[1]);
                if (section == null) {
                    send(ex, 404, "text/plain", "no such section");
                    return;
                }
                json(ex, list(page(sectionArticles(section), offset, SECTION_PAGE)));
            } else if (seg[0].equals("article") && seg.length == 2) {
                List<JsonObject> found = new ArrayList<>();
                JsonObject a = article(seg[1]);
                if (a != null) {
                    found.add(a);
                }
                json(ex, list(found));
            } else if (path.equals("/search")) {
                int offset = parseInt(params.getOrDefault("offset", "0"), -1);
                if (offset < 0) {
                    send(ex, 400, "text/plain", "bad offset");
                    return;
                }
                json(ex, list(page(search(params.getOrDefault("q", "")), offset, SEARCH_PAGE)));
            } else if (path.equals("/tags.json")) {
                json(ex, tags);
            } else if (seg[0].equals("comments") && seg.length == 3 && seg[1].equals("abuse")) {
                json(ex, abuse(seg[2]));
            } else if (seg[0].equals("comments") && seg.length == 2) {
                JsonObject o = new JsonObject();
                o.add("comments", commentsOf(seg[1]));
                json(ex, o);
            } else if (path.equals("/grid/primetime.json")) {
                JsonArray grid = grid(params);
                if (grid == null) {
                    send(ex, 400, "text/plain", "bad day");
                    return;
                }
                json(ex, grid);
            } else if (path.equals("/rss/generate.json")) {
                JsonArray feed = feed(params.get("rssId"));
                if (feed == null) {
                    send(ex, 404, "text/plain", "no such feed");
                    return;
                }
                json(ex, feed);
            } else if (path.matches("(?i).*\\.(png|jpe?g|gif|webp)$")) {
                send(ex, 200, "image/png", png(path));
            } else {
                send(ex, 404, "text/plain", "no such endpoint");
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e));
        }
    }

    // ---- menu and lists --------------------------------------------------------------------

    private JsonObject menu(String host) {
        JsonArray list = new JsonArray();
        for (JsonElement e : sections) {
            JsonObject s = e.getAsJsonObject();
            JsonObject entry = new JsonObject();
            entry.addProperty("id", s.get("id").getAsString());
            entry.addProperty("name", s.get("name").getAsString());
            boolean external = s.has("external_url");
            entry.addProperty("url", external ? s.get("external_url").getAsString()
                    : "http://" + (host != null ? host : "localhost") + "/list/" + s.get("id").getAsString());
            entry.addProperty("icon", "http://img.magazine.example/menu/" + s.get("id").getAsString() + ".png");
            entry.addProperty("digiteka_zone", "");
            entry.addProperty("position", list.size());
            entry.addProperty("created_at", "");
            entry.addProperty("updated_at", "");
            entry.addProperty("external", external);
            list.add(entry);
        }
        JsonObject o = new JsonObject();
        o.add("list", list);
        return o;
    }

    private JsonObject section(String id) {
        for (JsonElement e : sections) {
            JsonObject s = e.getAsJsonObject();
            if (s.get("id").getAsString().equals(id) && !s.has("external_url")) {
                return s;
            }
        }
        return null;
    }

    /** A section with a "rubric" holds the articles of that rubric; one without holds them all. */
    private List<JsonObject> sectionArticles(JsonObject section) {
        if (!section.has("rubric")) {
            return articles;
        }
        String rubric = section.get("rubric").getAsString();
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject a : articles) {
            if (rubric.equalsIgnoreCase(str(a, "rubric"))) {
                out.add(a);
            }
        }
        return out;
    }

    private static <T> List<T> page(List<T> all, int offset, int size) {
        if (offset >= all.size()) {
            return Collections.emptyList();
        }
        return all.subList(offset, Math.min(all.size(), offset + size));
    }

    private static JsonObject list(List<JsonObject> items) {
        JsonArray arr = new JsonArray();
        for (JsonObject a : items) {
            arr.add(a);
        }
        JsonObject o = new JsonObject();
        o.add("list", arr);
        return o;
    }

    private JsonObject article(String id) {
        for (JsonObject a : articles) {
            if (id.equals(str(a, "id"))) {
                return a;
            }
        }
        return null;
    }

    /** Every word of the query must appear in the title, abstract, body or tags (case and accents ignored). */
    private List<JsonObject> search(String q) {
        List<String> words = new ArrayList<>();
        for (String w : fold(q).split("[^\\p{L}\\p{N}]+")) {
            if (!w.isEmpty()) {
                words.add(w);
            }
        }
        List<JsonObject> out = new ArrayList<>();
        if (words.isEmpty()) {
            return out;
        }
        for (JsonObject a : articles) {
            String text = fold(str(a, "title") + " " + str(a, "abstract") + " "
                    + str(a, "body").replaceAll("<[^>]*>", " ") + " " + str(a, "tags"));
            boolean all = true;
            for (String w : words) {
                if (!text.contains(w)) {
                    all = false;
                    break;
                }
            }
            if (all) {
                out.add(a);
            }
        }
        return out;
    }

    private static String fold(String s) {
        return Normalizer.normalize(s, Normalizer.Form.NFD).replaceAll("\\p{M}", "").toLowerCase(Locale.ROOT);
    }

    // ---- comments --------------------------------------------------------------------------

    private JsonArray commentsOf(String objectId) {
        JsonArray arr = new JsonArray();
        synchronized (comments) {
            for (JsonObject c : comments) {
                if (objectId.equals(str(c, "ContentObjectID"))) {
                    arr.add(c);
                }
            }
        }
        return arr;
    }

    private void postComment(HttpExchange ex, String objectId, Map<String, String> form) throws IOException {
        boolean known = false;
        for (JsonObject a : articles) {
            if (objectId.equals(str(a, "object_id"))) {
                known = true;
            }
        }
        if (!known) {
            send(ex, 404, "text/plain", "no such article");
            return;
        }
        String text = form.getOrDefault("CommentContent", "").trim();
        if (text.isEmpty()) {
            send(ex, 400, "text/plain", "empty comment");
            return;
        }
        JsonObject c = new JsonObject();
        synchronized (comments) {
            long max = 0;
            for (JsonObject o : comments) {
                max = Math.max(max, parseInt(str(o, "ID"), 0));
            }
            String now = String.valueOf(System.currentTimeMillis() / 1000);
            c.addProperty("PersistentDataDirty", false);
            c.addProperty("ID", String.valueOf(max + 1));
            c.addProperty("Created", now);
            c.addProperty("Modified", now);
            c.addProperty("UserID", "0");
            c.addProperty("SessionKey", "");
            c.addProperty("IPAddress", ex.getRemoteAddress().getAddress().getHostAddress());
            c.addProperty("ContentObjectID", objectId);
            c.addProperty("Name", form.getOrDefault("CommentName", "").trim());
            c.addProperty("Title", "");
            c.addProperty("EMail", form.getOrDefault("CommentEmail", "").trim());
            c.addProperty("Text", text);
            c.addProperty("Status", "1");
            c.addProperty("Moderation", "0");
            c.addProperty("AbuseReports", "0");
            comments.add(c);
        }
        json(ex, c);
    }

    private JsonObject abuse(String commentId) {
        JsonObject o = new JsonObject();
        synchronized (comments) {
            for (JsonObject c : comments) {
                if (commentId.equals(str(c, "ID"))) {
                    c.addProperty("AbuseReports", String.valueOf(parseInt(str(c, "AbuseReports"), 0) + 1));
                    o.addProperty("res", true);
                    return o;
                }
            }
        }
        o.addProperty("res", false);
        o.addProperty("error", "Commentaire introuvable");
        return o;
    }

    // ---- TV ----------------------------------------------------------------------------------

    /**
     * Programmes of the package and part asked, on the weekday of the day asked ("days" lists ISO
     * weekdays, 1 = Monday; absent = every day), with start_at set on that day in this machine's
     * time zone. Null for a missing or bad day.
     */
    private JsonArray grid(Map<String, String> params) {
        LocalDate day;
        try {
            day = LocalDate.parse(params.getOrDefault("day", ""));
        } catch (DateTimeParseException e) {
            return null;
        }
        String pkg = params.getOrDefault("package_id", "");
        String part = params.getOrDefault("part", "1");
        int weekday = day.getDayOfWeek().getValue();
        SimpleDateFormat out = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ", Locale.ROOT);
        JsonArray arr = new JsonArray();
        for (JsonElement e : programs) {
            JsonObject p = e.getAsJsonObject();
            if (!pkg.equals(str(p, "package_id")) || !part.equals(str(p, "part"))) {
                continue;
            }
            if (p.has("days")) {
                boolean on = false;
                for (JsonElement d : p.getAsJsonArray("days")) {
                    on |= d.getAsInt() == weekday;
                }
                if (!on) {
                    continue;
                }
            }
            String[] hm = str(p, "time").split(":");
            Date start = Date.from(day.atTime(Integer.parseInt(hm[0]), Integer.parseInt(hm[1])).atZone(ZoneId.systemDefault()).toInstant());
            JsonObject prog = p.deepCopy();
            prog.remove("days");
            prog.remove("time");
            prog.remove("part");
            prog.addProperty("start_at", out.format(start));
            arr.add(prog);
        }
        return arr;
    }

    /** [{"items":[Article…]}] with the articles the feed lists, in its order; null for an unknown feed. */
    private JsonArray feed(String rssId) {
        if (rssId == null || !feeds.has(rssId)) {
            return null;
        }
        JsonObject f = feeds.getAsJsonObject(rssId);
        JsonArray items = new JsonArray();
        for (JsonElement id : f.getAsJsonArray("articles")) {
            JsonObject a = article(id.getAsString());
            if (a != null) {
                items.add(a);
            }
        }
        JsonObject channel = new JsonObject();
        channel.addProperty("title", str(f, "title"));
        channel.add("items", items);
        JsonArray arr = new JsonArray();
        arr.add(channel);
        return arr;
    }

    // ---- images ------------------------------------------------------------------------------

    private static final int[] COLOURS = {0x5b8db8, 0xb85b6e, 0x6eb85b, 0xb8975b, 0x8a5bb8, 0x5bb8a9, 0xb8b05b, 0x7a7a7a};

    /** A 120x80 PNG of one colour taken from the path, so that different images look different. */
    static byte[] png(String path) throws IOException {
        int w = 120, h = 80;
        int rgb = COLOURS[(path.hashCode() & 0x7fffffff) % COLOURS.length];
        byte[] raw = new byte[h * (1 + w * 3)];
        int i = 0;
        for (int y = 0; y < h; y++) {
            raw[i++] = 0;
            for (int x = 0; x < w; x++) {
                raw[i++] = (byte) (rgb >> 16);
                raw[i++] = (byte) (rgb >> 8);
                raw[i++] = (byte) rgb;
            }
        }
        Deflater d = new Deflater();
        d.setInput(raw);
        d.finish();
        ByteArrayOutputStream z = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        while (!d.finished()) {
            z.write(buf, 0, d.deflate(buf));
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        byte[] ihdr = {0, 0, 0, (byte) w, 0, 0, 0, (byte) h, 8, 2, 0, 0, 0};
        chunk(out, "IHDR", ihdr);
        chunk(out, "IDAT", z.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        int n = data.length;
        out.write(new byte[]{(byte) (n >>> 24), (byte) (n >>> 16), (byte) (n >>> 8), (byte) n});
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        out.write(t);
        out.write(data);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        long c = crc.getValue();
        out.write(new byte[]{(byte) (c >>> 24), (byte) (c >>> 16), (byte) (c >>> 8), (byte) c});
    }

    // ---- plumbing ----------------------------------------------------------------------------

    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    private static int parseInt(String s, int dflt) {
        try {
            return Integer.parseInt(s);
        } catch (NumberFormatException e) {
            return dflt;
        }
    }

    private static Map<String, String> parseForm(String s) {
        Map<String, String> m = new LinkedHashMap<>();
        if (s == null || s.isEmpty()) {
            return m;
        }
        for (String pair : s.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            try {
                m.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
            } catch (IllegalArgumentException | java.io.UnsupportedEncodingException e) {
                m.put(k, v);
            }
        }
        return m;
    }

    private static String readBody(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    private void json(HttpExchange ex, JsonElement e) throws IOException {
        send(ex, 200, "application/json; charset=utf-8", gson.toJson(e));
    }

    private static void send(HttpExchange ex, int code, String type, String text) throws IOException {
        send(ex, code, type, text.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int code, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, bytes.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(bytes);
        }
    }

    /** Runs the server alone: optional args[0] = port (default 80). Stops on Ctrl-C. */
    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 80;
        ContentServer s = start(port);
        System.out.println("Content server stand-in on http://127.0.0.1:" + s.port() + "/ (data " + dataDir() + ")");
        Thread.currentThread().join();
    }
}
