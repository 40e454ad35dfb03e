/*
 * STAND-IN SERVER, not the real services. It stands in for the app's own servers (the hosts under
 * ".example": update check, splash ads, dictionary list, donation orders, usage-log upload with
 * its login challenge, Quran audio, tracking, Ramadan timetable and city list, verse-audio and
 * verse-notes sync, weather) and for the outside reverse-geocoding service (maps.google.cn).
 * The hosts file stubs/server/hosts points those names at 127.0.0.1; this program listens there on
 * HTTP (80) and HTTPS (443, certificate data/stand-in.p12, trusted by the app as
 * assets/certs/ch103.cer). Every answer is computed from the request and the files in data/.
 * The donation side is a billing stand-in: it makes orders but never completes a payment.
 *
 * Start: mvn -q -o compile, then java --add-opens jdk.httpserver/com.sun.net.httpserver=ALL-UNNAMED
 * -cp "target/classes:$(cat target/cp.txt)" server.StandInServer
 * (target/cp.txt from mvn -q -o dependency:build-classpath -Dmdep.outputFile=target/cp.txt).
 * Tests call StandIn.ensureRunning() (src/test/java/server).
 */
package server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.security.KeyFactory;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.TimeZone;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.IntStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import prayertimes.newmoon.com.ch103_ver3_android_client.Modules.PrayTime;

public final class StandInServer {

    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("yyyy-MM-dd");
    private static final Pattern PAGE_ZIP = Pattern.compile("/audio/pages/reciter_(\\d{3})/page_(\\d{3})\\.zip");
    private static final Pattern WORD = Pattern.compile("/audio/words/(\\d{3})_(\\d{3})_(\\d{3})\\.mp3");
    private static final Pattern SYNC_AUDIO = Pattern.compile("/sync/audio/(\\d+)-(\\d+)\\.mp3");
    private static final Pattern NOTE = Pattern.compile("/sync/note/note_(\\d+)_cn\\.txt");
    private static final Pattern TRACK = Pattern.compile("/track/([^/]+)/(?:([^/]+)/)?");

    private static StandInServer running;
    private static HttpServer[] listening;

    final Path data;
    final Path store;
    private final Properties conf = new Properties();
    private final Properties users = new Properties();
    private final List<String[]> cities = new ArrayList<>();
    private final int[] verseCounts = new int[114];
    private final Map<Integer, int[]> pages = new HashMap<>();
    private final Map<String, Session> sessions = new ConcurrentHashMap<>();
    private final AtomicInteger orderCounter = new AtomicInteger();
    private final SecureRandom random = new SecureRandom();
    private String syncIndex;

    private static final class Session {
        final String user;
        String challenge;
        boolean loggedIn;

        Session(String user) {
            this.user = user;
        }
    }

    /** An answer: status, content type and body. */
    static final class Reply {
        final int status;
        final String type;
        final byte[] body;
        String cookie;

        Reply(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }
    }

    StandInServer(Path data, Path store) throws IOException {
        this.data = data;
        this.store = store;
        Files.createDirectories(store);
        load("server.properties", conf);
        load("users.properties", users);
        for (String line : lines("cities.csv")) {
            cities.add(line.split(","));
        }
        int i = 0;
        for (String line : lines("chapters.txt")) {
            for (String n : line.trim().split("\\s+")) {
                verseCounts[i++] = Integer.parseInt(n);
            }
        }
        for (String line : lines("pages.txt")) {
            String[] p = line.trim().split("\\s+");
            pages.put(Integer.valueOf(p[0]), new int[]{Integer.parseInt(p[1]), Integer.parseInt(p[2])});
        }
    }

    /** Starts the server once per class loader, on ports 80 and 443 (or standin.http/standin.https). */
    public static synchronized void start() throws Exception {
        if (running != null) {
            return;
        }
        Path data = Paths.get(System.getProperty("standin.data", "stubs/server/data")).toAbsolutePath();
        Path store = Paths.get(System.getProperty("standin.store",
                Paths.get(System.getProperty("java.io.tmpdir"), "stand-in-server").toString()));
        StandInServer server = new StandInServer(data, store);
        InetAddress loopback = InetAddress.getByName("127.0.0.1");
        HttpServer http = serve(server, HttpServer.create(new InetSocketAddress(loopback, Integer.getInteger("standin.http", 80)), 50));
        try {
            HttpsServer https = HttpsServer.create(new InetSocketAddress(loopback, Integer.getInteger("standin.https", 443)), 50);
            https.setHttpsConfigurator(new HttpsConfigurator(server.sslContext()));
            listening = new HttpServer[]{http, serve(server, https)};
        } catch (Exception e) {
            http.stop(0);
            throw e;
        }
        running = server;
    }

    private static HttpServer serve(StandInServer server, HttpServer s) {
        s.createContext("/", server::handle);
        s.setExecutor(Executors.newFixedThreadPool(4, r -> {
            Thread t = new Thread(r, "stand-in-server");
            t.setDaemon(true);
            return t;
        }));
        s.start();
        return s;
    }

    /** Stops the server started by start() in this class loader (for tests of the app with its servers down). */
    public static synchronized void stop() {
        if (running != null) {
            for (HttpServer s : listening) {
                s.stop(0);
                ((java.util.concurrent.ExecutorService) s.getExecutor()).shutdownNow();
            }
            running = null;
        }
    }

    public static void main(String[] args) throws Exception {
        start();
        System.out.println("Stand-in server on 127.0.0.1:80 and :443, data " + running.data + ", records in " + running.store);
    }

    private SSLContext sslContext() throws Exception {
        char[] password = conf.getProperty("keystore.password").toCharArray();
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(data.resolve(conf.getProperty("keystore")))) {
            keyStore.load(in, password);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keyStore, password);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(kmf.getKeyManagers(), null, null);
        return context;
    }

    private void handle(HttpExchange ex) throws IOException {
        Reply reply;
        try {
            String host = String.valueOf(ex.getRequestHeaders().getFirst("Host")).replaceFirst(":\\d+$", "");
            String origin = (ex instanceof HttpsExchange ? "https://" : "http://") + host;
            reply = route(ex.getRequestMethod(), origin, ex.getRequestURI().getPath(), query(ex.getRequestURI().getRawQuery()),
                    readAll(ex.getRequestBody()), cookie(ex.getRequestHeaders().getFirst("Cookie")));
        } catch (Exception e) {
            reply = json(500, error(500, String.valueOf(e)));
        }
        ex.getResponseHeaders().set("Content-Type", reply.type);
        if (reply.cookie != null) {
            setCookie(ex.getResponseHeaders(), "sid=" + reply.cookie);
        }
        ex.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(reply.body);
        }
    }

    /**
     * Sends "Set-Cookie" spelled as servers do: the app looks for that exact header name, and
     * Headers would send it as "Set-cookie". Needs --add-opens jdk.httpserver/com.sun.net.httpserver=ALL-UNNAMED
     * (surefire's argLine); without it the header goes out as Headers spells it.
     */
    @SuppressWarnings("unchecked")
    private static void setCookie(Headers headers, String value) {
        try {
            Field map = Headers.class.getDeclaredField("map");
            map.setAccessible(true);
            ((Map<String, List<String>>) map.get(headers)).put("Set-Cookie", List.of(value));
        } catch (ReflectiveOperationException | RuntimeException e) {
            headers.set("Set-Cookie", value);
        }
    }

    /** Answers one request. origin is "scheme://host" as the client asked for it. */
    Reply route(String method, String origin, String path, Map<String, String> q, byte[] body, String sid) throws Exception {
        Matcher m;
        switch (path) {
            case "/app/":
                return update(origin);
            case "/tuwen/ads":
                return ad(q.get("name"));
            case "/maps/api/geocode/json":
                return geocode(q.get("latlng"), q.get("language"));
            case "/dictionary/apps":
                return json(200, Map.of("data", JsonParser.parseString(text("dictionaries.json"))));
            case "/juan/alipay/alipay_create_order":
                return order("alipay", body);
            case "/juan/wechat/wechat_create_order":
                return order("wechat", body);
            case "/get_login_string":
                return loginChallenge(q.get("username"));
            case "/login":
                return login(sid, body);
            case "/eslog/ch103/logs2":
                return uploadLogs(sid, body);
            case "/quran_qudio_download_folder_mp3/":
                return text(200, origin + "/audio/pages/");
            case "/quran_word_audio_download_folder_mp3/":
                return text(200, origin + "/audio/words/");
            case "/qzs/get_ramadan":
                return ramadan(q.get("city"));
            case "/qzs/return_city":
                return cityList();
            case "/sync/index.txt":
                return text(200, syncIndex(origin));
            case "/sync/index_ver.txt":
                return text(200, md5(syncIndex(origin).getBytes(StandardCharsets.UTF_8)));
            case "/sync/note/md5_cn.txt":
                return text(200, notesMd5List());
            case "/forecast":
                return weather(q.get("city"));
            default:
                break;
        }
        if (path.startsWith("/tuwen/images/")) {
            return image(path.substring("/tuwen/images/".length()));
        }
        if ((m = PAGE_ZIP.matcher(path)).matches()) {
            return pageZip(Integer.parseInt(m.group(1)), Integer.parseInt(m.group(2)));
        }
        if ((m = WORD.matcher(path)).matches()) {
            int c = Integer.parseInt(m.group(1)), s = Integer.parseInt(m.group(2));
            if (!isVerse(c, s) || Integer.parseInt(m.group(3)) < 1) {
                return json(404, error(404, "no such word"));
            }
            return new Reply(200, "audio/mpeg", tagged(bytes("audio/word.mp3"), c + ":" + s + " word " + Integer.parseInt(m.group(3))));
        }
        if ((m = SYNC_AUDIO.matcher(path)).matches()) {
            int c = Integer.parseInt(m.group(1)), s = Integer.parseInt(m.group(2));
            if (!inSync(c) || !(isVerse(c, s) || s == 0 && c != 1 && c != 9)) {
                return json(404, error(404, "no such verse audio"));
            }
            return new Reply(200, "audio/mpeg", syncVerse(c, s));
        }
        if ((m = NOTE.matcher(path)).matches()) {
            int c = Integer.parseInt(m.group(1));
            if (c < 1 || c > 114) {
                return json(404, error(404, "no such chapter"));
            }
            return text(200, notes(c));
        }
        if ((m = TRACK.matcher(path)).matches()) {
            return track(m.group(1), m.group(2), q);
        }
        return json(404, error(404, "not found: " + path));
    }

    // ---- update check, ads, dictionary ----

    /** "version url" of the highest release published by today (data/releases.txt). */
    private Reply update(String origin) throws IOException {
        String best = null, file = null;
        for (String line : lines("releases.txt")) {
            String[] r = line.trim().split("\\s+");
            if (!LocalDate.parse(r[2]).isAfter(LocalDate.now()) && (best == null || compareVersions(r[0], best) > 0)) {
                best = r[0];
                file = r[1];
            }
        }
        return best == null ? text(404, "") : text(200, best + " " + origin + "/app/" + file);
    }

    static int compareVersions(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int d = Integer.compare(i < x.length ? Integer.parseInt(x[i]) : 0, i < y.length ? Integer.parseInt(y[i]) : 0);
            if (d != 0) {
                return d;
            }
        }
        return 0;
    }

    /** The ad running today for that app name (data/ads.txt), or {} when there is none. */
    private Reply ad(String name) throws IOException {
        Map<String, Object> ad = new LinkedHashMap<>();
        LocalDate today = LocalDate.now();
        for (String line : lines("ads.txt")) {
            String[] a = line.split("\\|");
            if (a[0].equals(name) && !today.isBefore(LocalDate.parse(a[1])) && !today.isAfter(LocalDate.parse(a[2]))) {
                ad.put("update_time", a[3]);
                ad.put("image_url", "https://ads.example/tuwen/images/" + a[4]);
                ad.put("go_to_url_android", a[5]);
                break;
            }
        }
        return json(200, ad);
    }

    private Reply image(String name) throws IOException {
        Path p = data.resolve("ads").resolve(name);
        if (!name.matches("[\\w-]+\\.png") || !Files.isRegularFile(p)) {
            return json(404, error(404, "no such image"));
        }
        return new Reply(200, "image/png", Files.readAllBytes(p));
    }

    // ---- reverse geocoding, cities, Ramadan, weather ----

    /** The nearest known city in the shape of the geocoding service, names in zh or en. */
    private Reply geocode(String latlng, String language) {
        Map<String, Object> out = new LinkedHashMap<>();
        double lat, lng;
        try {
            String[] p = latlng.split(",");
            lat = Double.parseDouble(p[0].trim());
            lng = Double.parseDouble(p[1].trim());
        } catch (RuntimeException e) {
            out.put("results", List.of());
            out.put("status", "INVALID_REQUEST");
            return json(200, out);
        }
        // Google's reverse geocoding can return several results, from street level up to country,
        // with fields such as place_id and a viewport. Here there is at most one result, at
        // locality level: the nearest row of data/cities.csv. A ZERO_RESULTS answer comes when
        // that row is farther than geocode.max_km.
        String[] best = null;
        double bestKm = Double.MAX_VALUE;
        for (String[] c : cities) {
            double km = distanceKm(lat, lng, Double.parseDouble(c[7]), Double.parseDouble(c[8]));
            if (km < bestKm) {
                bestKm = km;
                best = c;
            }
        }
        if (best == null || bestKm > Double.parseDouble(conf.getProperty("geocode.max_km"))) {
            out.put("results", List.of());
            out.put("status", "ZERO_RESULTS");
            return json(200, out);
        }
        // Google localizes names into any language it supports. Here a language tag starting with
        // zh (in any case) picks the Chinese columns, and every other tag, or none, picks the
        // English ones.
        int zh = language != null && language.toLowerCase(Locale.ROOT).startsWith("zh") ? 1 : 0;
        List<Object> parts = List.of(
                component(best[zh], best[zh], "locality"),
                component(best[2 + zh], best[2 + zh], "administrative_area_level_1"),
                component(best[5 + zh], best[4], "country"));
        Map<String, Object> result = new LinkedHashMap<>();
        result.put("address_components", parts);
        result.put("formatted_address", best[zh] + ", " + best[2 + zh] + ", " + best[5 + zh]);
        result.put("geometry", Map.of("location", Map.of("lat", Double.parseDouble(best[7]), "lng", Double.parseDouble(best[8]))));
        result.put("types", List.of("locality", "political"));
        out.put("results", List.of(result));
        out.put("status", "OK");
        return json(200, out);
    }

    private static Map<String, Object> component(String longName, String shortName, String type) {
        Map<String, Object> c = new LinkedHashMap<>();
        c.put("long_name", longName);
        c.put("short_name", shortName);
        c.put("types", List.of(type, "political"));
        return c;
    }

    static double distanceKm(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double a = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
        return 6371.0 * 2 * Math.asin(Math.min(1, Math.sqrt(a)));
    }

    /** The city row named name (English or Chinese), or null. */
    private String[] city(String name) {
        for (String[] c : cities) {
            if (c[0].equalsIgnoreCase(String.valueOf(name).trim()) || c[1].equals(String.valueOf(name).trim())) {
                return c;
            }
        }
        return null;
    }

    /**
     * The 30 days of Ramadan (this Hijri year's, or next year's once it has ended) for the city:
     * fasting starts at Fajr and ends at Maghrib, computed by the app's PrayTime for the city's
     * coordinates and shown in the city's time zone. Unknown city: 404 with an error object.
     */
    private Reply ramadan(String name) {
        String[] c = city(name);
        if (c == null) {
            return json(404, error(404, "unknown city: " + name));
        }
        boolean zh = c[1].equals(name.trim());
        double lat = Double.parseDouble(c[7]), lng = Double.parseDouble(c[8]);
        ZoneId zone = ZoneId.of(c[9]);
        int method = Integer.parseInt(conf.getProperty("ramadan.method"));
        int juristic = Integer.parseInt(conf.getProperty("ramadan.juristic"));
        PrayTime prayTime = new PrayTime();
        // The Ramadan days come from PrayTime's own calendar rule; their times are computed per day.
        List<HashMap<String, Object>> days = prayTime.getSuhurAndIftarTimes(new Date(), lat, lng, 0, 0, method, juristic);
        DateTimeFormatter hm = DateTimeFormatter.ofPattern("HH:mm");
        List<String> fast = new ArrayList<>(), eid = new ArrayList<>();
        for (HashMap<String, Object> day : days) {
            Calendar noon = Calendar.getInstance();
            noon.setTime((Date) day.get("date"));
            noon.set(Calendar.HOUR_OF_DAY, 12);
            LocalDate d = LocalDate.parse((String) day.get("date_string"));
            double offset = zone.getRules().getOffset(d.atStartOfDay(zone).toInstant()).getTotalSeconds() / 3600.0;
            Map<String, Date> times = prayTime.getPrayerTimes(noon.getTime(), lat, lng, 0, offset, method, juristic);
            fast.add(times.get("fajr").toInstant().atZone(zone).format(hm));
            eid.add(times.get("maghrib").toInstant().atZone(zone).format(hm));
        }
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("province", zh ? c[3] : c[2]);
        out.put("city", zh ? c[1] : c[0]);
        out.put("beginTime", days.get(0).get("date_string"));
        out.put("endTime", days.get(days.size() - 1).get("date_string"));
        out.put("fast", fast);
        out.put("eid", eid);
        return json(200, Map.of("data", Map.of("data", out)));
    }

    /** Provinces with their cities (Chinese names), from data/cities.csv. */
    private Reply cityList() {
        Map<String, List<String>> provinces = new LinkedHashMap<>();
        for (String[] c : cities) {
            provinces.computeIfAbsent(c[3], k -> new ArrayList<>()).add(c[1]);
        }
        return json(200, Map.of("data", provinces));
    }

    /** The forecast from today on for a known city with a file in data/weather/. */
    private Reply weather(String name) throws IOException {
        String[] c = city(name);
        Path file = c == null ? null : data.resolve("weather").resolve(c[0].replaceAll("[^A-Za-z]", "").toLowerCase(Locale.ROOT) + ".txt");
        if (file == null || !Files.isRegularFile(file)) {
            return json(404, error(404, "no forecast for " + name));
        }
        List<Object> days = new ArrayList<>();
        LocalDate day = LocalDate.now(ZoneId.of(c[9]));
        for (String line : lines("weather/" + file.getFileName())) {
            String[] w = line.trim().split("\\s+");
            Map<String, String> d = new LinkedHashMap<>();
            d.put("date", day.format(DAY));
            d.put("min", w[0]);
            d.put("max", w[1]);
            d.put("code", w[2]);
            days.add(d);
            day = day.plusDays(1);
        }
        return json(200, Map.of("city", name, "days", days));
    }

    // ---- donation orders (billing stand-in: orders are made, nothing is ever paid) ----

    private Reply order(String kind, byte[] body) throws Exception {
        JsonObject req;
        try {
            req = JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (RuntimeException e) {
            return json(200, error(40000, "请求格式错误"));
        }
        // The signature covers the values of all other fields, in key order.
        TreeMap<String, String> sorted = new TreeMap<>();
        for (Map.Entry<String, JsonElement> e : req.entrySet()) {
            if (!e.getKey().equals("sign")) {
                sorted.put(e.getKey(), e.getValue().isJsonNull() ? "" : e.getValue().getAsString());
            }
        }
        String expected = Base64.getEncoder().encodeToString(
                mac("HmacSHA1", conf.getProperty("order.hmac.key"), String.join("", sorted.values())));
        String sign = req.has("sign") ? req.get("sign").getAsString() : "";
        if (!MessageDigest.isEqual(expected.getBytes(StandardCharsets.UTF_8), sign.getBytes(StandardCharsets.UTF_8))) {
            return json(200, error(40001, "签名错误"));
        }
        int money;
        try {
            money = Integer.parseInt(sorted.get("money"));
        } catch (NumberFormatException e) {
            money = 0;
        }
        if (money <= 0) {
            return json(200, error(40002, "金额错误"));
        }
        String tradeNo = "CH103" + LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyyMMddHHmmss"))
                + String.format(Locale.US, "%04d", orderCounter.incrementAndGet());
        Map<String, Object> record = new LinkedHashMap<>();
        record.put("out_trade_no", tradeNo);
        record.put("channel", kind);
        record.put("order_type", sorted.get("order_type"));
        record.put("money_fen", money);
        record.put("ip", sorted.get("ip"));
        record.put("status", "WAIT_BUYER_PAY");
        append("orders.jsonl", GSON.toJson(record));
        Map<String, Object> out = new LinkedHashMap<>();
        if (kind.equals("alipay")) {
            String biz = GSON.toJson(Map.of("out_trade_no", tradeNo, "subject", "捐助",
                    "total_amount", String.format(Locale.US, "%d.%02d", money / 100, money % 100), "product_code", "QUICK_MSECURITY_PAY"));
            // Alipay's app-pay order strings also carry sign and sign_type, signed with the
            // merchant's key. This string has neither and holds only the order's fields.
            out.put("order_info", "app_id=" + conf.getProperty("alipay.app_id") + "&biz_content=" + URLEncoder.encode(biz, "UTF-8")
                    + "&charset=utf-8&method=alipay.trade.app.pay&timestamp="
                    + URLEncoder.encode(LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")), "UTF-8")
                    + "&version=1.0");
        } else {
            TreeMap<String, String> pay = new TreeMap<>();
            pay.put("appid", conf.getProperty("wechat.appid"));
            pay.put("partnerid", conf.getProperty("wechat.partnerid"));
            // A real prepayid comes from WeChat Pay's unified-order call. Here it is made locally
            // from the trade number, so no WeChat order stands behind it.
            pay.put("prepayid", "wx" + tradeNo);
            pay.put("noncestr", hex(randomBytes(16)));
            pay.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
            pay.put("package", "Sign=WXPay");
            StringBuilder s = new StringBuilder();
            pay.forEach((k, v) -> s.append(k).append('=').append(v).append('&'));
            s.append("key=").append(conf.getProperty("wechat.key"));
            out.putAll(pay);
            out.put("sign", md5(s.toString().getBytes(StandardCharsets.UTF_8)).toUpperCase(Locale.ROOT));
        }
        return json(200, Map.of("data", out));
    }

    // ---- usage-log upload and its login challenge ----

    /** challenge_1: c and r = Base64(HmacMD5(password, c)); the app answers challenge_2 the same way. */
    private Reply loginChallenge(String user) {
        String password = user == null ? null : users.getProperty(user);
        if (password == null) {
            return json(200, error(40100, "用户不存在"));
        }
        Session session = new Session(user);
        String c = hex(randomBytes(16));
        session.challenge = hex(randomBytes(16));
        String sid = hex(randomBytes(16));
        sessions.put(sid, session);
        Map<String, Object> d = new LinkedHashMap<>();
        d.put("challenge_1", Map.of("c", c, "r", Base64.getEncoder().encodeToString(mac("HmacMD5", password, c))));
        d.put("challenge_2", session.challenge);
        d.put("r_2", hex(randomBytes(16)));
        Reply reply = json(200, Map.of("data", d));
        reply.cookie = sid;
        return reply;
    }

    private Reply login(String sid, byte[] body) {
        Session session = sid == null ? null : sessions.get(sid);
        boolean ok = false;
        if (session != null && session.challenge != null) {
            String hmm = "";
            try {
                hmm = JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonObject().get("hmm").getAsString().trim();
            } catch (RuntimeException e) {
                // no answer: the login fails
            }
            String expected = Base64.getEncoder().encodeToString(mac("HmacMD5", users.getProperty(session.user), session.challenge));
            ok = MessageDigest.isEqual(expected.getBytes(StandardCharsets.UTF_8), hmm.getBytes(StandardCharsets.UTF_8));
            session.challenge = null;
            session.loggedIn = ok;
        }
        Reply reply = json(200, Map.of("data", Map.of("result", ok)));
        reply.cookie = ok ? sid : null;
        return reply;
    }

    /** Stores the records of a logged-in session (store/usecase_logs.jsonl); 401 without one. */
    private Reply uploadLogs(String sid, byte[] body) throws IOException {
        Session session = sid == null ? null : sessions.get(sid);
        if (session == null || !session.loggedIn) {
            return json(401, error(401, "请先登录"));
        }
        JsonArray records;
        try {
            JsonElement r = JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonObject().get("records");
            records = r.isJsonArray() ? r.getAsJsonArray() : JsonParser.parseString(r.getAsString()).getAsJsonArray();
        } catch (RuntimeException e) {
            return json(400, error(400, "records missing"));
        }
        StringBuilder lines = new StringBuilder();
        for (JsonElement record : records) {
            JsonObject line = new JsonObject();
            line.addProperty("user", session.user);
            line.add("record", record);
            lines.append(GSON.toJson(line)).append('\n');
        }
        append("usecase_logs.jsonl", lines.toString().trim());
        return json(200, Map.of("data", Map.of("result", true, "stored", records.size())));
    }

    // ---- tracking ----

    private Reply track(String event, String sub, Map<String, String> params) throws IOException {
        Map<String, Object> record = new LinkedHashMap<>();
        record.put("event", event);
        if (sub != null) {
            record.put("sub", sub);
        }
        record.put("params", new TreeMap<>(params));
        record.put("received", LocalDateTime.now().toString());
        append("track.jsonl", GSON.toJson(record));
        return json(200, Map.of("data", Map.of("result", true)));
    }

    // ---- Quran audio ----

    private boolean isVerse(int chapter, int verse) {
        return chapter >= 1 && chapter <= 114 && verse >= 1 && verse <= verseCounts[chapter - 1];
    }

    /** {chapter, verse} of a global verse number (1 = 1:1). */
    int[] verseOf(int globalId) {
        int c = 0;
        while (c < 113 && globalId > verseCounts[c]) {
            globalId -= verseCounts[c++];
        }
        return new int[]{c + 1, globalId};
    }

    /**
     * The page's verses as flat CCCSSS.mp3 entries (placeholder tones of the reciter), with
     * audhubillah.mp3 before 1:1 and 001001.mp3 (the bismillah) before verse 1 of other chapters
     * but 9.
     */
    private Reply pageZip(int reciter, int page) throws IOException {
        Path tone = data.resolve("audio").resolve(String.format(Locale.US, "reciter_%03d.mp3", reciter));
        int[] range = pages.get(page);
        if (range == null || !Files.isRegularFile(tone)) {
            return json(404, error(404, "no audio for reciter " + reciter + " page " + page));
        }
        byte[] audio = Files.readAllBytes(tone);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        Set<String> names = new LinkedHashSet<>();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            for (int id = range[0]; id <= range[1]; id++) {
                int[] v = verseOf(id);
                if (v[0] == 1 && v[1] == 1) {
                    entry(zip, names, "audhubillah.mp3", tagged(audio, "audhubillah"));
                } else if (v[1] == 1 && v[0] != 9) {
                    entry(zip, names, "001001.mp3", tagged(audio, "1:1"));
                }
                entry(zip, names, String.format(Locale.US, "%03d%03d.mp3", v[0], v[1]), tagged(audio, v[0] + ":" + v[1]));
            }
        }
        return new Reply(200, "application/zip", bytes.toByteArray());
    }

    private static void entry(ZipOutputStream zip, Set<String> names, String name, byte[] content) throws IOException {
        if (!names.add(name)) {
            return;
        }
        zip.putNextEntry(new ZipEntry(name));
        zip.write(content);
        zip.closeEntry();
    }

    /** The MP3 with an ID3v1 tag naming the verse, so that each verse file is its own. */
    static byte[] tagged(byte[] mp3, String title) {
        byte[] out = new byte[mp3.length + 128];
        System.arraycopy(mp3, 0, out, 0, mp3.length);
        byte[] tag = ("TAG" + title).getBytes(StandardCharsets.ISO_8859_1);
        System.arraycopy(tag, 0, out, mp3.length, Math.min(tag.length, 33));
        out[out.length - 1] = (byte) 255;
        return out;
    }

    private boolean inSync(int chapter) {
        for (String range : conf.getProperty("sync.chapters").split(",")) {
            String[] r = range.trim().split("-");
            if (chapter >= Integer.parseInt(r[0]) && chapter <= Integer.parseInt(r[r.length - 1])) {
                return true;
            }
        }
        return false;
    }

    private byte[] syncVerse(int chapter, int verse) throws IOException {
        return tagged(bytes("audio/verse.mp3"), verse == 0 ? chapter + ":bismillah" : chapter + ":" + verse);
    }

    /**
     * {"c-s": {audioUrl, sign}} for every verse of the sync chapters, section 0 being the bismillah
     * of chapters other than 1 and 9; sign = Base64 SHA256withRSA over the file, with the
     * stand-in's private key (data/private_pkcs8.b64).
     */
    private synchronized String syncIndex(String origin) throws Exception {
        if (syncIndex == null) {
            PrivateKey key = KeyFactory.getInstance("RSA").generatePrivate(
                    new PKCS8EncodedKeySpec(Base64.getDecoder().decode(text(conf.getProperty("sync.key")).trim())));
            List<int[]> verses = new ArrayList<>();
            for (int c = 1; c <= 114; c++) {
                if (!inSync(c)) {
                    continue;
                }
                for (int s = (c == 1 || c == 9) ? 1 : 0; s <= verseCounts[c - 1]; s++) {
                    verses.add(new int[]{c, s});
                }
            }
            // some 6000 signatures for the whole book: made on all cores, then listed in order
            byte[][] signs = new byte[verses.size()][];
            IntStream.range(0, signs.length).parallel().forEach(i -> signs[i] = sign(key, verses.get(i)[0], verses.get(i)[1]));
            Map<String, Object> index = new LinkedHashMap<>();
            for (int i = 0; i < signs.length; i++) {
                int c = verses.get(i)[0], s = verses.get(i)[1];
                index.put(c + "-" + s, Map.of("audioUrl", origin + "/sync/audio/" + c + "-" + s + ".mp3",
                        "sign", Base64.getEncoder().encodeToString(signs[i])));
            }
            syncIndex = GSON.toJson(index);
        }
        return syncIndex;
    }

    private byte[] sign(PrivateKey key, int chapter, int verse) {
        try {
            Signature signature = Signature.getInstance("SHA256withRSA");
            signature.initSign(key);
            signature.update(syncVerse(chapter, verse));
            return signature.sign();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    // ---- verse notes ----

    /** The notes of a chapter (data/notes_cn.txt) as the sync JSON array; [] for a chapter without notes. */
    String notes(int chapter) throws IOException {
        List<Object> out = new ArrayList<>();
        int n = 0;
        for (String line : lines("notes_cn.txt")) {
            String[] f = line.split("\\|", -1);
            if (Integer.parseInt(f[0]) != chapter) {
                continue;
            }
            int verse = Integer.parseInt(f[1]);
            int globalId = verse;
            for (int c = 1; c < chapter; c++) {
                globalId += verseCounts[c - 1];
            }
            Map<String, Object> note = new LinkedHashMap<>();
            note.put("_id", md5((chapter + ":" + verse + ":" + n++).getBytes(StandardCharsets.UTF_8)).substring(0, 24));
            note.put("section_number", verse);
            note.put("section_id", globalId);
            note.put("chapter_id", chapter);
            note.put("author", f[2]);
            note.put("lan", "cn");
            note.put("summary", f[4].isEmpty() ? null : f[4]);
            note.put("honorific", f[5].isEmpty() ? null : f[5]);
            note.put("title", f[3]);
            note.put("content", List.of(new TreeMap<>(Map.of("t", f[6], "c", f[7]))));
            out.add(note);
        }
        return new GsonBuilder().disableHtmlEscaping().serializeNulls().create().toJson(out);
    }

    /** "1_<md5>|2_<md5>|…|114_<md5>" over the note files as served. */
    private String notesMd5List() throws IOException {
        List<String> parts = new ArrayList<>();
        for (int c = 1; c <= 114; c++) {
            parts.add(c + "_" + md5(notes(c).getBytes(StandardCharsets.UTF_8)));
        }
        return String.join("|", parts);
    }

    // ---- helpers ----

    private void load(String name, Properties p) throws IOException {
        try (InputStream in = Files.newInputStream(data.resolve(name))) {
            p.load(new java.io.InputStreamReader(in, StandardCharsets.UTF_8));
        }
    }

    /** The data file's lines, without blank lines and # comments. */
    private List<String> lines(String name) throws IOException {
        List<String> out = new ArrayList<>();
        for (String line : Files.readAllLines(data.resolve(name), StandardCharsets.UTF_8)) {
            if (!line.isBlank() && !line.startsWith("#")) {
                out.add(line);
            }
        }
        return out;
    }

    private String text(String name) throws IOException {
        return new String(bytes(name), StandardCharsets.UTF_8);
    }

    private byte[] bytes(String name) throws IOException {
        return Files.readAllBytes(data.resolve(name));
    }

    private synchronized void append(String name, String line) throws IOException {
        Files.write(store.resolve(name), (line + "\n").getBytes(StandardCharsets.UTF_8),
                StandardOpenOption.CREATE, StandardOpenOption.APPEND);
    }

    static Map<String, String> query(String raw) {
        Map<String, String> q = new LinkedHashMap<>();
        if (raw == null) {
            return q;
        }
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            q.put(decode(eq < 0 ? pair : pair.substring(0, eq)), eq < 0 ? "" : decode(pair.substring(eq + 1)));
        }
        return q;
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (Exception e) {
            return s;
        }
    }

    /** The sid value of a Cookie header, or null. */
    static String cookie(String header) {
        if (header != null) {
            for (String part : header.split(";")) {
                String p = part.trim();
                if (p.startsWith("sid=")) {
                    return p.substring(4);
                }
            }
        }
        return null;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        return in.readAllBytes();
    }

    private static byte[] mac(String algorithm, String key, String value) {
        try {
            Mac mac = Mac.getInstance(algorithm);
            mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), algorithm));
            return mac.doFinal(value.getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static String md5(byte[] bytes) {
        try {
            return hex(MessageDigest.getInstance("MD5").digest(bytes));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String hex(byte[] bytes) {
        StringBuilder s = new StringBuilder();
        for (byte b : bytes) {
            s.append(String.format(Locale.US, "%02x", b));
        }
        return s.toString();
    }

    private byte[] randomBytes(int n) {
        byte[] b = new byte[n];
        random.nextBytes(b);
        return b;
    }

    private static Map<String, Object> error(int code, String msg) {
        return Map.of("error", Map.of("code", code, "msg", msg));
    }

    private static Reply json(int status, Object body) {
        return new Reply(status, "application/json; charset=utf-8", GSON.toJson(body).getBytes(StandardCharsets.UTF_8));
    }

    private static Reply text(int status, String body) {
        return new Reply(status, "text/plain; charset=utf-8", body.getBytes(StandardCharsets.UTF_8));
    }
}
