/*
 * Stand-in for the loyalty platform's HTTPS API, the server that the loyalty SDK
 * (com.evrara.apmservices, net/ApmRequests + net/RequestTask) talks to; the real one can't be had.
 * Written from the SDK's callers and parsers only: form-encoded POSTs to <base>2.0/<path>, a JSON
 * object answer with "errorCode"/"errorMsg", every model number sent as a JSON string, plain GET for
 * images. State is real and kept in memory, seeded from stubs/data/loyalty/loyalty.txt: partner id and
 * secret checked, users created and logged in with tokens, balances, earns, gifts burnt with a code,
 * generosities, pages, statistics. HTTPS with a self-signed localhost certificate that keytool makes
 * into the build folder (loyalty.p12) when missing.
 * Alone: java stubs/servers/host/LoyaltyServer.java [port]  (from the project root; default port 8443)
 */
package host;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.security.cert.Certificate;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

public class LoyaltyServer {
    private static final char[] STORE_PASSWORD = "loyalty-stand-in".toCharArray();
    private static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("dd/MM/yyyy");
    private static final List<Map<String, String>> DATA = readData();
    public static final String PARTNER_ID = first("partner").get("partnerID");
    public static final String PARTNER_SECRET = first("partner").get("partnerSecret");

    /** A business refusal, answered with HTTP 200 and this errorCode (2 = invalid token). */
    private static class Fail extends RuntimeException {
        final int code;
        Fail(int code, String message) { super(message); this.code = code; }
    }

    private final HttpsServer server;
    private final ExecutorService executor;
    private final List<String> received = new ArrayList<>();
    private final Map<String, Map<String, String>> users = new LinkedHashMap<>();
    private final Map<String, Map<String, String>> tokens = new LinkedHashMap<>();
    private final Map<String, String> devices = new LinkedHashMap<>();
    private final List<Map<String, String>> earns = new ArrayList<>();
    private final List<Map<String, String>> burns = new ArrayList<>();
    private final List<Map<String, String>> gifts = rows("gift");
    private final List<Map<String, String>> generosities = rows("generosity");
    private final SecureRandom random = new SecureRandom();
    private int nextId = 100;

    private LoyaltyServer(int port) throws Exception {
        for (Map<String, String> u : rows("user")) {
            u.put("_pwd", u.remove("pwd"));
            u.put("userBalance", "0");
            u.put("_id", "" + nextId++);
            users.put(u.get("email").toLowerCase(), u);
        }
        for (Map<String, String> e : rows("earn")) {
            Map<String, String> u = users.get(e.remove("email"));
            e.put("earnID", "" + nextId++);
            e.put("partnerLabel", first("partner").get("partnerLabel"));
            e.put("_user", u.get("_id"));
            e.put("_day", "" + LocalDate.parse(e.get("earnDate"), DAY).toEpochDay());
            earns.add(e);
            addBalance(u, num(e.get("earnValue")));
        }
        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(sslContext(true)));
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "loyalty-stand-in");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(executor);
        server.createContext("/", this::handle);
        server.start();
        String base = baseUrl();
        for (Map<String, String> g : gifts) g.replaceAll((k, v) -> v.replace("${base}", base));
    }

    /** Starts on a free port of 127.0.0.1 and makes this JVM trust the stand-in's certificate. */
    public static LoyaltyServer start() throws Exception {
        LoyaltyServer s = new LoyaltyServer(0);
        synchronized (LoyaltyServer.class) {
            if (!trusted) {
                HttpsURLConnection.setDefaultSSLSocketFactory(sslContext(false).getSocketFactory());
                final HostnameVerifier before = HttpsURLConnection.getDefaultHostnameVerifier();
                HttpsURLConnection.setDefaultHostnameVerifier((host, session) ->
                        "localhost".equals(host) || "127.0.0.1".equals(host) || before.verify(host, session));
                trusted = true;
            }
        }
        return s;
    }

    public String baseUrl() {
        return "https://localhost:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    /** What the stand-in received, one "METHOD path body" line each (and the mails it "sent"). */
    public synchronized List<String> received() {
        return new ArrayList<>(received);
    }

    public static void main(String[] args) throws Exception {
        LoyaltyServer s = new LoyaltyServer(args.length > 0 ? Integer.parseInt(args[0]) : 8443);
        System.out.println("Loyalty server stand-in at " + s.baseUrl() + " (partner " + PARTNER_ID + ")");
        Thread.currentThread().join();
    }

    // ---------------------------------------------------------------- transport

    private void handle(HttpExchange ex) throws java.io.IOException {
        try {
            String path = ex.getRequestURI().getPath();
            if ("GET".equals(ex.getRequestMethod()) && path.startsWith("/media/") && path.endsWith(".png")) {
                synchronized (this) { received.add("GET " + path); }
                send(ex, 200, "image/png", png(path));
                return;
            }
            if (!"POST".equals(ex.getRequestMethod()) || !path.startsWith("/2.0/")) {
                send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
                return;
            }
            String body = new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8);
            Map<String, String> form = new LinkedHashMap<>();
            for (String pair : body.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
                        URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
            Map<String, Object> out = new LinkedHashMap<>();
            out.put("errorCode", 0);
            synchronized (this) {
                received.add("POST " + path + " " + body);
                try {
                    Map<String, Object> answer = answer(path.substring(5), form, ex);
                    if (answer == null) {
                        send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
                        return;
                    }
                    out.putAll(answer);
                } catch (Fail f) {
                    out.put("errorCode", f.code);
                    out.put("errorMsg", f.getMessage());
                }
            }
            StringBuilder json = new StringBuilder();
            json(json, out);
            send(ex, 200, "application/json; charset=utf-8", json.toString().getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void send(HttpExchange ex, int status, String type, byte[] bytes) throws java.io.IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(bytes);
        }
    }

    // ---------------------------------------------------------------- endpoints (notes §2.5)

    private Map<String, Object> answer(String path, Map<String, String> f, HttpExchange ex) {
        Map<String, Object> out = new LinkedHashMap<>();
        String udid = ex.getRequestHeaders().getFirst("device_udid");
        String device = udid == null ? "unknown" : udid;
        if (path.startsWith("page/")) {
            List<Object> pages = new ArrayList<>();
            for (Map<String, String> p : rows("page")) {
                if (p.remove("name").equals(path.substring(5))) pages.add(p);
            }
            if (pages.isEmpty()) return null;
            out.put("pages", pages);
            return out;
        }
        Map<String, String> u;
        switch (path) {
            case "partner/getprog":
                checkPartner(f, true);
                out.putAll(first("prog"));
                out.put("device", deviceJson(device));
                return out;
            case "partner/initialcheckstore": {
                checkPartner(f, true);
                u = user(ex, f);
                Map<String, String> earn = earn(u, f.get("classID"), f.get("tagID"));
                out.put("prog", first("prog"));
                out.put("device", deviceJson(device));
                out.put("user", userJson(u, ex, f));
                if (earn != null) out.put("earn", earn);
                for (Map<String, String> g : generosities) {
                    if ("global".equals(g.get("classID")) && num(g.get("generosityValue")) > 0 && canEarn(u, g)) {
                        out.put("generosityNext", g);
                        break;
                    }
                }
                putGift(out, u);
                return out;
            }
            case "generosity/store":
            case "generosity/autostore": {
                checkPartner(f, false);
                u = user(ex, f);
                Map<String, String> earn = earn(u, path.endsWith("autostore") ? f.get("classID") : null, f.get("tagID"));
                out.put("userBalance", u.get("userBalance"));
                if (earn != null) out.put("earn", earn);
                putGift(out, u);
                return out;
            }
            case "user/checkcredentials": {
                u = users.get(lower(f.get("login")));
                if (u == null || !u.get("_pwd").equals(f.get("pwd"))) throw new Fail(1, "Wrong e-mail or password.");
                devices.put(device, "0");
                return login(u);
            }
            case "user/create": {
                String email = lower(f.get("email"));
                if (email == null || !email.contains("@") || empty(f.get("pwd"))) {
                    throw new Fail(4, "An e-mail and a password are needed.");
                }
                if (users.containsKey(email)) throw new Fail(4, "This e-mail already has an account.");
                u = new LinkedHashMap<>();
                u.put("email", email);
                u.put("_pwd", f.get("pwd"));
                copy(f, u, "firstName", "lastName", "fbID", "partnerClientID");
                u.put("isAdmin", "0");
                u.put("userBalance", "0");
                u.put("_id", "" + nextId++);
                users.put(email, u);
                devices.put(device, "0");
                return login(u);
            }
            case "user/clientcheckcredentials": {
                u = null;
                for (Map<String, String> c : users.values()) {
                    if (!empty(f.get("partnerClientID")) && f.get("partnerClientID").equals(c.get("partnerClientID"))) u = c;
                }
                if (u == null) u = users.get(lower(f.get("login")));
                if (u == null) {
                    String email = lower(f.get("login"));
                    if (email == null || !email.contains("@")) throw new Fail(4, "An e-mail is needed.");
                    u = new LinkedHashMap<>();
                    u.put("email", email);
                    u.put("_pwd", f.get("pwd") == null ? "" : f.get("pwd"));
                    u.put("isAdmin", "0");
                    u.put("userBalance", "0");
                    u.put("_id", "" + nextId++);
                    users.put(email, u);
                } else if (!empty(f.get("pwd")) && !empty(u.get("_pwd")) && !u.get("_pwd").equals(f.get("pwd"))) {
                    throw new Fail(1, "Wrong e-mail or password.");
                }
                copy(f, u, "firstName", "lastName", "fbID", "partnerClientID");
                devices.put(device, "0");
                return login(u);
            }
            case "user/setadhesion":
            case "user/edit":
                return userJson(user(ex, f), ex, f);
            case "user/save":
            case "user/clientsave": {
                u = user(ex, f);
                String email = lower(f.get("email"));
                if (email != null && !email.equals(u.get("email"))) {
                    if (!email.contains("@") || users.containsKey(email)) throw new Fail(4, "This e-mail can't be used.");
                    users.remove(u.get("email"));
                    u.put("email", email);
                    users.put(email, u);
                }
                copy(f, u, "firstName", "lastName", "mobileNumber", "gender", "birthdate", "town", "fbID", "partnerClientID");
                return userJson(u, ex, f);
            }
            case "user/savepwd":
                u = user(ex, f);
                if (!u.get("_pwd").equals(f.get("oldPwd"))) throw new Fail(4, "The current password is wrong.");
                if (empty(f.get("newPwd")) || !f.get("newPwd").equals(f.get("confirmPwd"))) {
                    throw new Fail(4, "The new password and its confirmation differ.");
                }
                u.put("_pwd", f.get("newPwd"));
                return userJson(u, ex, f);
            case "user/renewpwd": {
                u = users.get(lower(f.get("login")));
                if (u == null) throw new Fail(4, "No account for this e-mail.");
                String pwd = Long.toString(Math.abs(random.nextLong()), 36).substring(0, 8);
                u.put("_pwd", pwd);
                received.add("MAIL " + u.get("email") + " new password: " + pwd);
                out.put("status", "A new password has been sent to " + u.get("email") + ".");
                return out;
            }
            case "user/unsubscribe":
                u = user(ex, f);
                final Map<String, String> leaving = u;
                tokens.values().removeIf(v -> v == leaving);
                devices.put(device, "2");
                out.put("device", deviceJson(device));
                return out;
            case "user/historyearns":
                out.put("earns", ofUser(earns, user(ex, f)));
                return out;
            case "user/historyburns":
                out.put("burns", ofUser(burns, user(ex, f)));
                return out;
            case "generosity/listparam": {
                user(ex, f);
                Map<String, Object> frequencies = new LinkedHashMap<>();
                for (Map<String, String> fr : rows("frequency")) frequencies.put(fr.get("position"), fr);
                out.put("frequencies", frequencies);
                out.put("values", Arrays.asList(first("values").get("list").split(",")));
                return out;
            }
            case "generosity/list": {
                user(ex, f);
                List<Object> list = new ArrayList<>();
                for (Map<String, String> g : generosities) if (g.get("classID").equals(f.get("classID"))) list.add(g);
                out.put("generosities", list);
                return out;
            }
            case "generosity/save": {
                user(ex, f);
                if (empty(f.get("tagID")) || empty(f.get("classID"))) throw new Fail(4, "tagID and classID are needed.");
                Map<String, String> g = generosity(f.get("classID"), f.get("tagID"));
                if (g == null) {
                    g = new LinkedHashMap<>();
                    g.put("generosityID", "" + nextId++);
                    g.put("classID", f.get("classID"));
                    g.put("tagID", f.get("tagID"));
                    generosities.add(g);
                }
                copy(f, g, "tagLabel", "generosityValue", "generosityFrequence", "generosityPlafond");
                g.put("generosityMsg", g.get("generosityValue") + " points: " + (g.get("tagLabel") == null ? g.get("tagID") : g.get("tagLabel")));
                return out;
            }
            case "generosity/remove": {
                user(ex, f);
                Map<String, String> g = generosity(f.get("classID"), f.get("tagID"));
                if (g == null) throw new Fail(4, "No such generosity.");
                generosities.remove(g);
                return out;
            }
            case "gift/list": {
                u = user(ex, f);
                List<Object> list = new ArrayList<>();
                for (Map<String, String> g : gifts) {
                    if (empty(f.get("categID")) || f.get("categID").equals(g.get("categID"))) list.add(giftJson(g, u));
                }
                out.put("gifts", list);
                return out;
            }
            case "gift/checkavailability": {
                u = user(ex, f);
                Map<String, String> g = null;
                for (Map<String, String> c : gifts) if (c.get("giftID").equals(f.get("giftID"))) g = c;
                if (g == null) throw new Fail(4, "Unknown gift.");
                if (num(g.get("quantity")) <= 0) throw new Fail(4, "This gift is out of stock.");
                if (num(u.get("userBalance")) < num(g.get("value"))) throw new Fail(4, "Not enough points for this gift.");
                addBalance(u, -num(g.get("value")));
                g.put("quantity", "" + (num(g.get("quantity")) - 1));
                Map<String, String> burn = new LinkedHashMap<>();
                burn.put("burnID", "" + nextId++);
                burn.put("burnDate", LocalDate.now().format(DAY));
                burn.put("partnerLabel", first("partner").get("partnerLabel"));
                copy(g, burn, "label", "value", "type", "media", "conditions");
                burn.put("code", code());
                burn.put("_user", u.get("_id"));
                burns.add(0, burn);
                out.putAll(burn);
                return out;
            }
            case "statistic/generositydisplay":
            case "statistic/giftdisplay":
                received.add("STAT " + path.substring(10) + " " + f + " by " + user(ex, f).get("email"));
                return out;
            default:
                return null;
        }
    }

    // ---------------------------------------------------------------- state rules

    private void checkPartner(Map<String, String> f, boolean withSecret) {
        if (!PARTNER_ID.equals(f.get("partnerID")) || (withSecret && !PARTNER_SECRET.equals(f.get("partnerSecret")))) {
            throw new Fail(3, "Unknown partner.");
        }
    }

    /** The user of the Bearer token (or of the form's userToken); errorCode 2 when none. */
    private Map<String, String> user(HttpExchange ex, Map<String, String> f) {
        String token = token(ex, f);
        Map<String, String> u = token == null ? null : tokens.get(token);
        if (u == null) throw new Fail(2, "invalid token");
        return u;
    }

    private static String token(HttpExchange ex, Map<String, String> f) {
        String auth = ex.getRequestHeaders().getFirst("Authorization");
        if (auth != null && auth.startsWith("Bearer ")) return auth.substring(7);
        return f.get("userToken");
    }

    private Map<String, Object> login(Map<String, String> u) {
        String token = UUID.randomUUID().toString();
        tokens.put(token, u);
        Map<String, Object> out = new LinkedHashMap<>(u);
        out.put("userToken", token);
        out.put("userObsoleteBalance", "0");
        return out;
    }

    private Map<String, Object> userJson(Map<String, String> u, HttpExchange ex, Map<String, String> f) {
        Map<String, Object> out = new LinkedHashMap<>(u);
        out.put("userToken", token(ex, f));
        out.put("userObsoleteBalance", "0");
        return out;
    }

    private Map<String, Object> deviceJson(String device) {
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("deviceStatus", devices.containsKey(device) ? devices.get(device) : "0");
        return out;
    }

    private Map<String, String> generosity(String classID, String tagID) {
        Map<String, String> found = null;
        for (Map<String, String> g : generosities) {
            if (g.get("tagID").equals(tagID) && (classID == null ? found == null || "global".equals(g.get("classID"))
                    : classID.equals(g.get("classID")))) found = g;
        }
        return found;
    }

    /** Earns the generosity of the tag (store: any class, global first) unless its ceiling is reached. */
    private Map<String, String> earn(Map<String, String> u, String classID, String tagID) {
        Map<String, String> g = generosity(classID, tagID);
        if ("1".equals(u.get("isAdmin")) || g == null || num(g.get("generosityValue")) <= 0 || !canEarn(u, g)) return null;
        Map<String, String> e = new LinkedHashMap<>();
        e.put("earnID", "" + nextId++);
        e.put("earnDate", LocalDate.now().format(DAY));
        e.put("partnerLabel", first("partner").get("partnerLabel"));
        e.put("earnLabel", g.get("tagLabel"));
        e.put("earnValue", g.get("generosityValue"));
        e.put("_user", u.get("_id"));
        e.put("_tag", g.get("classID") + "/" + g.get("tagID"));
        e.put("_day", "" + LocalDate.now().toEpochDay());
        earns.add(0, e);
        addBalance(u, num(e.get("earnValue")));
        return e;
    }

    /** generosityPlafond = most earns of the tag within the frequency's window of days (0 = ever). */
    private boolean canEarn(Map<String, String> u, Map<String, String> g) {
        int ceiling = num(g.get("generosityPlafond"));
        if (ceiling <= 0) return true;
        int days = 0;
        for (Map<String, String> fr : rows("frequency")) {
            if (fr.get("position").equals(g.get("generosityFrequence"))) days = num(fr.get("days"));
        }
        long today = LocalDate.now().toEpochDay();
        int count = 0;
        for (Map<String, String> e : earns) {
            if (u.get("_id").equals(e.get("_user")) && (g.get("classID") + "/" + g.get("tagID")).equals(e.get("_tag"))
                    && (days == 0 || Long.parseLong(e.get("_day")) > today - days)) count++;
        }
        return count < ceiling;
    }

    /** "gift": the cheapest gift still out of reach, else the dearest one the user can have. */
    private void putGift(Map<String, Object> out, Map<String, String> u) {
        Map<String, String> best = null;
        for (Map<String, String> g : gifts) {
            boolean reach = num(g.get("value")) <= num(u.get("userBalance"));
            if (best == null) best = g;
            else {
                boolean bestReach = num(best.get("value")) <= num(u.get("userBalance"));
                if (bestReach && !reach || (bestReach == reach && (reach ? num(g.get("value")) > num(best.get("value"))
                        : num(g.get("value")) < num(best.get("value"))))) best = g;
            }
        }
        if (best != null) out.put("gift", giftJson(best, u));
    }

    private static Map<String, String> giftJson(Map<String, String> g, Map<String, String> u) {
        Map<String, String> out = new LinkedHashMap<>(g);
        out.put("partnerLabel", first("partner").get("partnerLabel"));
        out.put("isEnough", num(u.get("userBalance")) >= num(g.get("value")) ? "1" : "0");
        return out;
    }

    private static List<Object> ofUser(List<Map<String, String>> list, Map<String, String> u) {
        List<Object> out = new ArrayList<>();
        for (Map<String, String> m : list) if (u.get("_id").equals(m.get("_user"))) out.add(m);
        return out;
    }

    /** A burn code of 12 letters and digits, as the Code 128 barcode writer takes it. */
    private String code() {
        String chars = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789";
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < 12; i++) b.append(chars.charAt(random.nextInt(chars.length())));
        return b.toString();
    }

    private static void addBalance(Map<String, String> u, int points) {
        u.put("userBalance", "" + (num(u.get("userBalance")) + points));
    }

    private static void copy(Map<String, String> from, Map<String, String> to, String... keys) {
        for (String k : keys) if (from.get(k) != null) to.put(k, from.get(k));
    }

    private static int num(String s) {
        try { return Integer.parseInt(s.trim()); } catch (Exception e) { return 0; }
    }

    private static boolean empty(String s) { return s == null || s.isEmpty(); }

    private static String lower(String s) { return s == null ? null : s.trim().toLowerCase(); }

    // ---------------------------------------------------------------- data, JSON, PNG, certificate

    private static List<Map<String, String>> readData() {
        File file = new File("stubs/data/loyalty/loyalty.txt");
        if (!file.exists()) file = new File(buildDir().getParentFile(), "stubs/data/loyalty/loyalty.txt");
        List<Map<String, String>> rows = new ArrayList<>();
        try {
            for (String line : Files.readAllLines(file.toPath(), StandardCharsets.UTF_8)) {
                if (line.trim().isEmpty() || line.startsWith("#")) continue;
                String[] parts = line.split("\\|");
                Map<String, String> row = new LinkedHashMap<>();
                row.put("_kind", parts[0].trim());
                for (int i = 1; i < parts.length; i++) {
                    int eq = parts[i].indexOf('=');
                    row.put(parts[i].substring(0, eq).trim(), parts[i].substring(eq + 1).trim());
                }
                rows.add(row);
            }
        } catch (java.io.IOException e) {
            throw new IllegalStateException("loyalty stand-in: cannot read " + file.getAbsolutePath(), e);
        }
        return rows;
    }

    /** Fresh copies of the data rows of one kind. */
    private static List<Map<String, String>> rows(String kind) {
        List<Map<String, String>> out = new ArrayList<>();
        for (Map<String, String> r : DATA) if (kind.equals(r.get("_kind"))) out.add(new LinkedHashMap<>(r));
        return out;
    }

    private static Map<String, String> first(String kind) {
        return rows(kind).get(0);
    }

    /** Writes maps (keys starting with "_" are internal), lists, numbers and strings. */
    private static void json(StringBuilder b, Object v) {
        if (v instanceof Map) {
            b.append('{');
            String sep = "";
            for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) {
                if (e.getKey().toString().startsWith("_") || e.getValue() == null) continue;
                b.append(sep);
                json(b, e.getKey().toString());
                b.append(':');
                json(b, e.getValue());
                sep = ",";
            }
            b.append('}');
        } else if (v instanceof List) {
            b.append('[');
            String sep = "";
            for (Object o : (List<?>) v) {
                b.append(sep);
                json(b, o);
                sep = ",";
            }
            b.append(']');
        } else if (v instanceof Number) {
            b.append(v);
        } else {
            b.append('"');
            for (char c : v.toString().toCharArray()) {
                if (c == '"' || c == '\\') b.append('\\').append(c);
                else if (c < 0x20) b.append(String.format("\\u%04x", (int) c));
                else b.append(c);
            }
            b.append('"');
        }
    }

    /** A 48x48 PNG of one solid colour taken from the image's name. */
    private static byte[] png(String name) throws java.io.IOException {
        int size = 48;
        int rgb = java.awt.Color.HSBtoRGB((name.hashCode() & 0xff) / 255f, 0.55f, 0.8f);
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        try (DeflaterOutputStream z = new DeflaterOutputStream(raw)) {
            for (int y = 0; y < size; y++) {
                z.write(0);
                for (int x = 0; x < size; x++) z.write(new byte[] {(byte) (rgb >> 16), (byte) (rgb >> 8), (byte) rgb});
            }
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        png.write(new byte[] {(byte) 137, 'P', 'N', 'G', 13, 10, 26, 10});
        chunk(png, "IHDR", new byte[] {0, 0, 0, (byte) size, 0, 0, 0, (byte) size, 8, 2, 0, 0, 0});
        chunk(png, "IDAT", raw.toByteArray());
        chunk(png, "IEND", new byte[0]);
        return png.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws java.io.IOException {
        out.write(new byte[] {(byte) (data.length >>> 24), (byte) (data.length >>> 16), (byte) (data.length >>> 8), (byte) data.length});
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        out.write(t);
        out.write(data);
        long c = crc.getValue();
        out.write(new byte[] {(byte) (c >>> 24), (byte) (c >>> 16), (byte) (c >>> 8), (byte) c});
    }

    private static byte[] readAll(InputStream in) throws java.io.IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) != -1; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    /** The build folder: the parent of test-classes when run from the build, else ./target. */
    private static File buildDir() {
        try {
            File classes = new File(LoyaltyServer.class.getProtectionDomain().getCodeSource().getLocation().toURI());
            if (classes.isDirectory() && classes.getName().equals("test-classes")) return classes.getParentFile();
        } catch (Exception e) {
            // run from source: no code source directory
        }
        return new File("target");
    }

    private static KeyStore keys;
    private static boolean trusted;

    /** The stand-in's key and certificate, made by keytool into the build folder when missing. */
    private static synchronized KeyStore keys() throws Exception {
        if (keys != null) return keys;
        File p12 = new File(buildDir(), "loyalty.p12");
        if (!p12.exists()) {
            p12.getParentFile().mkdirs();
            File tmp = new File(p12.getParentFile(), "loyalty-" + UUID.randomUUID() + ".p12");
            Process p = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/keytool").getPath(),
                    "-genkeypair", "-alias", "localhost", "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650",
                    "-dname", "CN=localhost", "-ext", "SAN=dns:localhost,ip:127.0.0.1", "-storetype", "PKCS12",
                    "-keystore", tmp.getPath(), "-storepass", new String(STORE_PASSWORD),
                    "-keypass", new String(STORE_PASSWORD)).redirectErrorStream(true).start();
            String log = new String(readAll(p.getInputStream()), StandardCharsets.UTF_8);
            if (p.waitFor() != 0) throw new IllegalStateException("keytool failed: " + log);
            Files.move(tmp.toPath(), p12.toPath(), StandardCopyOption.ATOMIC_MOVE);
        }
        keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(p12)) {
            keys.load(in, STORE_PASSWORD);
        }
        return keys;
    }

    /** The server's side, or for clients the JDK's CAs plus the stand-in's certificate. */
    private static SSLContext sslContext(boolean server) throws Exception {
        KeyStore keys = keys();
        SSLContext context = SSLContext.getInstance("TLS");
        if (server) {
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(keys, STORE_PASSWORD);
            context.init(kmf.getKeyManagers(), null, null);
        } else {
            Certificate cert = keys.getCertificate("localhost");
            KeyStore trust = KeyStore.getInstance(KeyStore.getDefaultType());
            File cacerts = new File(System.getProperty("java.home"), "lib/security/cacerts");
            try (InputStream in = cacerts.exists() ? new FileInputStream(cacerts) : null) {
                trust.load(in, null);
            }
            trust.setCertificateEntry("loyalty-stand-in", cert);
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            tmf.init(trust);
            context.init(null, tmf.getTrustManagers(), null);
        }
        return context;
    }
}
