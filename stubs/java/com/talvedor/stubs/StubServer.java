// Stands in for the two servers the app talks to: the config panel (encrypted config at /api/config) and the provider's
// Xtream-Codes-style server (player_api.php, xmltv.php, stream URLs, VPN files, match page). Every answer is computed
// from the request and the JSON files of the data folder (stubs/data); "$BASE" in them becomes this server's base URL.
// Run: java -cp target/classes com.talvedor.stubs.StubServer [port] [dataDir]
package com.talvedor.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.*;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyPairGenerator;
import java.time.*;
import java.time.format.DateTimeFormatter;
import java.util.*;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.*;
import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public final class StubServer {
    static final String PANEL_KEY = "uPJ9kmHlJQCEvthm", CODE_KEY = "319427ac3e6ab36389a792052c47e7d7";
    static final int SEG = 6;
    private final HttpServer http;
    private final ExecutorService pool = Executors.newCachedThreadPool();
    private volatile File dir;
    private final List<String> log = Collections.synchronizedList(new ArrayList<>());
    private final ThreadLocal<String> base = new ThreadLocal<>();

    private record Reply(int status, String type, byte[] body) {}

    private record Prog(String title, String desc, long start, long stop) {}

    private StubServer(HttpServer http, File dir) {
        this.http = http;
        this.dir = dir;
    }

    public static StubServer start(int port, File dataDir) throws IOException {
        // It listens on the loopback address only, so unlike the real servers it answers just
        // clients on the same machine.
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        StubServer s = new StubServer(http, dataDir);
        http.createContext("/", s::handle);
        http.setExecutor(s.pool);
        http.start();
        return s;
    }

    public String baseUrl() { return "http://127.0.0.1:" + http.getAddress().getPort(); }

    /** One line per request: method, path+query, status. */
    public List<String> requests() { synchronized (log) { return new ArrayList<>(log); } }

    /** Answers from another data folder from now on (a test can serve a changed panel.json, then switch back). */
    public void setDataDir(File dataDir) { dir = dataDir; }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    public static void main(String[] args) throws IOException {
        StubServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080, new File(args.length > 1 ? args[1] : "stubs/data"));
        System.out.println("Stub panel + IPTV server at " + s.baseUrl() + " (panel: " + s.baseUrl() + "/api/config), data: " + s.dir);
    }

    private void handle(HttpExchange ex) throws IOException {
        String host = ex.getRequestHeaders().getFirst("Host");
        base.set(host != null ? "http://" + host : baseUrl());
        Reply r;
        try {
            r = route(ex.getRequestMethod(), ex.getRequestURI().getPath().substring(1).split("/", -1), query(ex.getRequestURI().getRawQuery()));
        } catch (Exception e) {
            r = text(500, "text/plain", e.toString());
        }
        int status = r.status;
        byte[] body = r.body;
        String range = ex.getRequestHeaders().getFirst("Range");
        // Only one range, of the form bytes=from-to or bytes=from-, is honoured; suffix and
        // multi-range requests get the full body with 200, which HTTP permits. For a 1000-byte
        // body, bytes=900- gives 206 with bytes 900-999/1000, while bytes=1000- gives 416 with an
        // empty body.
        if (status == 200 && range != null && range.matches("bytes=\\d+-\\d*")) {
            String[] se = range.substring(6).split("-", -1);
            int from = Integer.parseInt(se[0]), to = se[1].isEmpty() ? body.length - 1 : Math.min(body.length - 1, Integer.parseInt(se[1]));
            status = from < body.length ? 206 : 416;
            ex.getResponseHeaders().set("Content-Range", status == 206 ? "bytes " + from + "-" + to + "/" + body.length : "bytes */" + body.length);
            body = status == 206 ? Arrays.copyOfRange(body, from, to + 1) : new byte[0];
        }
        String line = ex.getRequestMethod() + " " + ex.getRequestURI() + " " + status;
        log.add(line);
        System.out.println(line);
        ex.getResponseHeaders().set("Content-Type", r.type);
        ex.getResponseHeaders().set("Accept-Ranges", "bytes");
        boolean head = ex.getRequestMethod().equals("HEAD");
        ex.sendResponseHeaders(status, head || body.length == 0 ? -1 : body.length);
        if (!head) try (OutputStream o = ex.getResponseBody()) { o.write(body); }
        ex.close();
    }

    private Reply route(String method, String[] p, Map<String, String> q) throws Exception {
        String last = p[p.length - 1];
        switch (p[0]) {
            case "": return text(200, "text/plain", "Stub panel + IPTV server");
            case "api": return last.equals("config") ? text(200, "text/plain", crypt(sub(Json.write(load("panel"))), PANEL_KEY)) : notFound();
            case "player_api.php": return api(method, q);
            case "xmltv.php": return user(q.get("username"), q.get("password")) == null ? text(403, "text/plain", "Forbidden") : text(200, "application/xml", xmltv("xmltv.php"));
            case "images": return last.endsWith(".png") ? new Reply(200, "image/png", Media.png(last)) : notFound();
            case "media": return last.endsWith(".mp4") ? new Reply(200, "video/mp4", Media.mp4(last.hashCode(), SEG)) : notFound();
            case "vpn": return vpn(last);
            case "matches.html": return matches();
            case "live": case "movie": case "series": case "timeshift": case "hls": return stream(p);
            case "epg":
                if (last.endsWith(".xml")) return text(200, "application/xml", xmltv(last));
                if (!last.endsWith(".xml.gz")) return notFound();
                ByteArrayOutputStream gz = new ByteArrayOutputStream();
                try (GZIPOutputStream z = new GZIPOutputStream(gz)) { z.write(xmltv(last).getBytes(StandardCharsets.UTF_8)); }
                return new Reply(200, "application/gzip", gz.toByteArray());
            default: return p.length == 3 ? stream(new String[]{"live", p[0], p[1], p[2]}) : notFound();
        }
    }

    // ---- player_api.php ----

    private Reply api(String method, Map<String, String> q) {
        String action = q.getOrDefault("action", "");
        Map<String, Object> users = load("users");
        if (action.equals("getactivecodepass")) return json(obj("unique_password", crypt(str(users.get("activation_password")), CODE_KEY)));
        Map<String, Object> u = find(list(users.get("users")), "username", q.get("username"));
        if (u == null || !str(u.get("password")).equals(q.get("password"))) return json(obj("user_info", obj("auth", 0)));
        if (action.isEmpty() || !status(u).equals("Active")) return json(userInfo(u, map(users.get("server"))));
        switch (action) {
            case "get_live_categories": return json(categories(load("live"), "streams"));
            case "get_vod_categories": return json(categories(load("movies"), "movies"));
            case "get_series_categories": return json(categories(load("series"), "series"));
            case "get_live_streams": return json(items(load("live"), "streams", "live", q.get("category_id")));
            case "get_vod_streams": return json(items(load("movies"), "movies", "movie", q.get("category_id")));
            case "get_series": return json(items(load("series"), "series", "series", q.get("category_id")));
            case "get_series_info": return json(seriesInfo(q.get("series_id")));
            case "get_simple_data_table": return json(epgTable(q.get("stream_id")));
            case "feedback": return json(feedback(method, q));
            default: return json(List.of());
        }
    }

    private String status(Map<String, Object> u) {
        String s = str(u.get("status")), exp = str(u.get("exp_date"));
        return s.equals("Active") && exp.matches("\\d+") && Long.parseLong(exp) < now() ? "Expired" : s;
    }

    /** The user with these credentials if the account may watch, else null. */
    private Map<String, Object> user(String name, String password) {
        Map<String, Object> u = find(list(load("users").get("users")), "username", name);
        return u != null && str(u.get("password")).equals(password) && status(u).equals("Active") ? u : null;
    }

    private Map<String, Object> userInfo(Map<String, Object> u, Map<String, Object> server) {
        String host = base.get().substring("http://".length());
        int c = host.lastIndexOf(':');
        long now = now();
        return obj("user_info", obj("username", str(u.get("username")), "password", str(u.get("password")), "message", str(server.get("message")),
                        "auth", 1, "status", status(u), "exp_date", u.get("exp_date"), "is_trial", str(u.getOrDefault("is_trial", "0")),
                        "active_cons", str(u.getOrDefault("active_cons", "0")), "created_at", str(u.get("created_at")),
                        "max_connections", str(u.getOrDefault("max_connections", "1")), "allowed_output_formats", List.of("m3u8", "ts")),
                "server_info", obj("url", c < 0 ? host : host.substring(0, c), "port", c < 0 ? "80" : host.substring(c + 1), "https_port", "",
                        "server_protocol", "http", "rtmp_port", "", "timezone", str(server.get("timezone")), "timestamp_now", now,
                        "time_now", fmt("yyyy-MM-dd HH:mm:ss", now)));
    }

    private List<Object> categories(Map<String, Object> data, String items) {
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> c : list(data.get("categories"))) {
            String id = str(c.get("category_id"));
            long count = list(data.get(items)).stream().filter(s -> str(s.get("category_id")).equals(id)).count();
            out.add(obj("category_id", id, "category_name", str(c.get("category_name")), "parent_id", c.getOrDefault("parent_id", 0), "count", String.valueOf(count)));
        }
        return out;
    }

    private List<Object> items(Map<String, Object> data, String key, String type, String category) {
        List<Object> out = new ArrayList<>();
        int num = 0;
        for (Map<String, Object> s : list(data.get(key))) {
            num++;
            if (category != null && !category.isEmpty() && !category.equals(str(s.get("category_id")))) continue;
            Map<String, Object> m = obj("num", num);
            m.putAll(type.equals("series") ? obj() : obj("stream_type", type, "custom_sid", "", "direct_source", ""));
            m.putAll(type.equals("live") ? obj("epg_channel_id", "", "tv_archive", 0, "tv_archive_duration", 0) : obj("rating_5based", rating5(s.get("rating"))));
            if (type.equals("series")) m.putAll(obj("backdrop_path", List.of(), "youtube_trailer", "", "last_modified", str(s.get("added"))));
            m.putAll(s);
            m.remove("seasons");
            m.put("category_id", str(s.get("category_id")));
            m.put(type.equals("series") ? "cover" : "stream_icon", icon(s, type));
            out.add(m);
        }
        return out;
    }

    private static String icon(Map<String, Object> s, String type) {
        Object own = s.get(type.equals("series") ? "cover" : "stream_icon");
        return own != null ? str(own) : "$BASE/images/" + type + str(s.get(type.equals("series") ? "series_id" : "stream_id")) + ".png";
    }

    private static String rating5(Object rating) {
        try {
            return String.valueOf(Math.round(Double.parseDouble(str(rating)) * 5) / 10.0);
        } catch (NumberFormatException e) {
            return "0";
        }
    }

    private Map<String, Object> seriesInfo(String id) {
        Map<String, Object> s = find(list(load("series").get("series")), "series_id", id), episodes = obj();
        if (s == null) return obj("seasons", List.of(), "info", List.of(), "episodes", List.of());
        Map<String, Object> info = obj("backdrop_path", List.of());
        info.putAll(s);
        info.remove("seasons");
        info.putAll(obj("cover", icon(s, "series"), "category_id", str(s.get("category_id")), "rating_5based", rating5(s.get("rating"))));
        List<Object> seasons = new ArrayList<>();
        long secs = num(s.get("episode_run_time")) * 60;
        for (Map.Entry<String, Object> e : map(s.get("seasons")).entrySet()) {
            int season = Integer.parseInt(e.getKey()), n = 0;
            List<Object> eps = new ArrayList<>();
            for (Map<String, Object> ep : list(e.getValue())) {
                String epId = str(ep.get("id")), image = "$BASE/images/episode" + epId + ".png";
                eps.add(obj("id", epId, "episode_num", ++n, "title", String.format("%s - S%02dE%02d - %s", str(s.get("name")), season, n, str(ep.get("title"))),
                        "container_extension", str(ep.getOrDefault("container_extension", "mp4")), "custom_sid", "", "direct_source", "",
                        "added", str(ep.getOrDefault("added", s.get("added"))), "season", season,
                        "info", obj("name", str(ep.get("title")), "plot", str(ep.getOrDefault("plot", "")), "releasedate", str(s.get("releaseDate")),
                                "movie_image", image, "cover_big", image, "duration_secs", secs,
                                "duration", String.format("%02d:%02d:00", secs / 3600, secs / 60 % 60), "rating", str(s.get("rating")), "season", season)));
            }
            episodes.put(e.getKey(), eps);
            seasons.add(obj("season_number", season, "name", "Season " + season, "episode_count", n, "cover", icon(s, "series")));
        }
        return obj("seasons", seasons, "info", info, "episodes", episodes);
    }

    private Map<String, Object> epgTable(String streamId) {
        Map<String, Object> ch = find(list(load("live").get("streams")), "stream_id", streamId);
        List<Object> out = new ArrayList<>();
        if (ch == null) return obj("epg_listings", out);
        long now = now(), days = num(ch.get("tv_archive_duration"));
        boolean archive = num(ch.get("tv_archive")) == 1;
        for (Prog p : programmes(str(ch.get("epg_channel_id")), now - Math.max(days, 1) * 86400, now + 2 * 86400)) {
            out.add(obj("id", String.valueOf(out.size() + 1), "epg_id", streamId, "title", b64(p.title), "lang", "en",
                    "start", fmt("yyyy-MM-dd HH:mm:ss", p.start), "end", fmt("yyyy-MM-dd HH:mm:ss", p.stop), "description", b64(p.desc),
                    "channel_id", str(ch.get("epg_channel_id")), "start_timestamp", String.valueOf(p.start), "stop_timestamp", String.valueOf(p.stop),
                    "now_playing", p.start <= now && now < p.stop ? 1 : 0,
                    "has_archive", archive && p.stop <= now && p.start >= now - days * 86400 ? 1 : 0));
        }
        return obj("epg_listings", out);
    }

    private Map<String, Object> feedback(String method, Map<String, String> q) {
        if (!method.equals("POST")) return obj("status", "error", "msg", "feedback must be sent with POST");
        String id = q.get("stream_id");
        Map<String, Object> item = "movies".equals(q.get("type")) ? find(list(load("movies").get("movies")), "stream_id", id)
                : "series".equals(q.get("type")) ? episode(id) : null;
        if (item == null) return obj("status", "error", "msg", "Unknown " + q.get("type") + " stream " + id);
        return obj("status", "success", "msg", "Thank you! Your report (" + q.get("reason") + ") about \"" + str(item.getOrDefault("name", item.get("title"))) + "\" was recorded.");
    }

    private Map<String, Object> episode(String id) {
        for (Map<String, Object> s : list(load("series").get("series"))) {
            for (Object season : map(s.get("seasons")).values()) {
                Map<String, Object> ep = find(list(season), "id", id);
                if (ep != null) return ep;
            }
        }
        return null;
    }

    // ---- EPG ----

    /** The channel's daily schedule (epg.json), laid out from midnight of each day, for the programmes overlapping [from, to). */
    private List<Prog> programmes(String epgId, long from, long to) {
        List<Prog> out = new ArrayList<>();
        List<Map<String, Object>> day = list(load("epg").get(epgId));
        if (day == null || day.isEmpty()) return out;
        ZoneId z = zone();
        // The guide is made up rather than stored: each day restarts the epg.json list at local
        // midnight, cycles through it, and cuts the last programme at the next midnight. For
        // example, entries of 90 and 60 minutes give 00:00-01:30, 01:30-02:30, 02:30-04:00 and so
        // on; a missing or non-positive length counts as one minute.
        for (LocalDate d = Instant.ofEpochSecond(from).atZone(z).toLocalDate(); d.atStartOfDay(z).toEpochSecond() < to; d = d.plusDays(1)) {
            long t = d.atStartOfDay(z).toEpochSecond(), end = d.plusDays(1).atStartOfDay(z).toEpochSecond();
            for (int k = 0; t < end; k++) {
                Map<String, Object> p = day.get(k % day.size());
                long st = t;
                t = Math.min(end, t + Math.max(1, num(p.get("minutes"))) * 60);
                if (t > from && st < to) out.add(new Prog(str(p.get("title")), str(p.get("desc")), st, t));
            }
        }
        return out;
    }

    private String xmltv(String generator) {
        StringBuilder b = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<tv generator-info-name=\"" + esc(generator) + "\">\n");
        Map<String, Map<String, Object>> channels = new LinkedHashMap<>();
        for (Map<String, Object> c : list(load("live").get("streams"))) {
            if (!str(c.get("epg_channel_id")).isEmpty()) channels.putIfAbsent(str(c.get("epg_channel_id")), c);
        }
        channels.forEach((id, c) -> b.append("  <channel id=\"").append(esc(id)).append("\"><display-name>").append(esc(str(c.get("name"))))
                .append("</display-name><icon src=\"").append(esc(icon(c, "live"))).append("\"/></channel>\n"));
        long now = now();
        for (String id : channels.keySet()) {
            for (Prog p : programmes(id, now - 86400, now + 2 * 86400)) {
                b.append("  <programme start=\"").append(fmt("yyyyMMddHHmmss Z", p.start)).append("\" stop=\"").append(fmt("yyyyMMddHHmmss Z", p.stop))
                        .append("\" channel=\"").append(esc(id)).append("\"><title>").append(esc(p.title)).append("</title><desc>")
                        .append(esc(p.desc)).append("</desc></programme>\n");
            }
        }
        return sub(b.append("</tv>\n").toString());
    }

    // ---- streams: /live/U/P/id[.ts|.m3u8], /U/P/id, /hls/U/P/id/seq.ts, /movie|series/U/P/id.ext, /timeshift/U/P/min/start/id.ext ----

    private Reply stream(String[] p) {
        if (p.length < 4) return notFound();
        if (user(p[1], p[2]) == null) return text(403, "text/plain", "Forbidden");
        String last = p[p.length - 1], ext = last.contains(".") ? last.substring(last.indexOf('.') + 1) : "";
        String name = last.contains(".") ? last.substring(0, last.indexOf('.')) : last;
        List<Map<String, Object>> channels = list(load("live").get("streams"));
        long now = now();
        try {
            switch (p[0]) {
                case "live":
                    if (find(channels, "stream_id", name) == null) return notFound();
                    // Live media is generated, not broadcast. The playlist names three SEG-second
                    // segments, the current one and the two before it, and each segment's
                    // timestamps follow from its number. At epoch second 600, segments 98, 99 and
                    // 100 are listed, and segment 100 starts at PTS 600×90000 on the 90 kHz clock.
                    return ext.equals("m3u8") ? playlist(p, name, now / SEG - 2, 3, false) : ts(name, now * 90000);
                case "hls":
                    return p.length == 5 && find(channels, "stream_id", p[3]) != null ? ts(p[3], Long.parseLong(name) * SEG * 90000) : notFound();
                case "movie":
                    return find(list(load("movies").get("movies")), "stream_id", name) == null ? notFound() : clip(name, ext);
                case "series":
                    return episode(name) == null ? notFound() : clip(name, ext);
                default:
                    Map<String, Object> ch = find(channels, "stream_id", name);
                    if (p.length != 6 || ch == null || num(ch.get("tv_archive")) != 1) return notFound();
                    long start = LocalDateTime.parse(p[4], DateTimeFormatter.ofPattern("yyyy-MM-dd:HH-mm")).atZone(zone()).toEpochSecond();
                    if (start > now || start < now - num(ch.get("tv_archive_duration")) * 86400) return notFound();
                    // Catch-up is a VOD playlist of duration×60/SEG segments from the requested
                    // start, which is read in the server time zone; a 30-minute request lists 300
                    // segments. A start in the future or older than tv_archive_duration days gives
                    // 404.
                    return ext.equals("m3u8") ? playlist(p, name, start / SEG, Math.max(1, Long.parseLong(p[3]) * 60 / SEG), true) : ts(name, start * 90000);
            }
        } catch (RuntimeException e) {
            return notFound();
        }
    }

    private Reply playlist(String[] p, String id, long first, long count, boolean vod) {
        StringBuilder b = new StringBuilder("#EXTM3U\n#EXT-X-VERSION:3\n#EXT-X-TARGETDURATION:" + SEG + "\n#EXT-X-MEDIA-SEQUENCE:" + first + "\n");
        if (vod) b.append("#EXT-X-PLAYLIST-TYPE:VOD\n");
        for (long n = first; n < first + count; n++) {
            b.append("#EXTINF:").append(SEG).append(".0,\n").append(base.get()).append("/hls/").append(p[1]).append('/').append(p[2])
                    .append('/').append(id).append('/').append(n).append(".ts\n");
        }
        return text(200, "application/vnd.apple.mpegurl", b.append(vod ? "#EXT-X-ENDLIST\n" : "").toString());
    }

    private static Reply ts(String id, long pts0) { return new Reply(200, "video/mp2t", Media.ts(Integer.parseInt(id), SEG, pts0)); }

    private static Reply clip(String id, String ext) {
        // Movies and episodes are clips generated from their numeric id instead of stored files:
        // MP4 for .mp4, and MPEG-TS from PTS 0 for any other extension.
        return ext.equals("mp4") ? new Reply(200, "video/mp4", Media.mp4(Integer.parseInt(id), SEG)) : ts(id, 0);
    }

    // ---- VPN files (/vpn/<name>.conf, /vpn/<any>.zip) and the match page ----

    private Reply vpn(String file) throws Exception {
        Map<String, Object> extras = load("extras");
        if (file.endsWith(".zip")) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
                // Each openvpn entry becomes a generated .ovpn with the same fixed client options
                // plus its own proto and remote, with the colon turned into the space OpenVPN's
                // remote line takes.
                for (Map<String, Object> s : list(extras.get("openvpn"))) {
                    zip.putNextEntry(new ZipEntry(str(s.get("name")) + ".ovpn"));
                    zip.write(("client\ndev tun\nproto " + str(s.get("proto")) + "\nremote " + str(s.get("remote")).replace(':', ' ')
                            + "\nresolv-retry infinite\nnobind\npersist-key\npersist-tun\nauth-user-pass\ncipher AES-256-GCM\nverb 3\n").getBytes(StandardCharsets.UTF_8));
                }
            }
            return new Reply(200, "application/zip", bytes.toByteArray());
        }
        Map<String, Object> wg = file.endsWith(".conf") ? find(list(extras.get("wireguard")), "name", file.substring(0, file.length() - 5)) : null;
        if (wg == null) return notFound();
        // Unlike a real provider's file, the peer PublicKey comes from a second, freshly generated
        // pair, so it matches no server and both keys change with every download. rawKey keeps the
        // last 32 bytes of the encoded key, which for X25519 is the raw key a WireGuard config
        // expects.
        KeyPairGenerator g = KeyPairGenerator.getInstance("X25519");
        return text(200, "text/plain", "[Interface]\nPrivateKey = " + rawKey(g.generateKeyPair().getPrivate().getEncoded()) + "\nAddress = " + str(wg.get("address"))
                + "\nDNS = " + str(wg.get("dns")) + "\n\n[Peer]\nPublicKey = " + rawKey(g.generateKeyPair().getPublic().getEncoded())
                + "\nAllowedIPs = 0.0.0.0/0, ::/0\nEndpoint = " + str(wg.get("endpoint")) + "\nPersistentKeepalive = 25\n");
    }

    private static String rawKey(byte[] encoded) { return Base64.getEncoder().encodeToString(Arrays.copyOfRange(encoded, encoded.length - 32, encoded.length)); }

    private Reply matches() {
        // Kick-off times are not fixed but counted from the start of the current hour, and a match
        // reads LIVE for two hours after kick-off. With the server zone on whole hours, at 14:20
        // an entry with hours_from_now 1 kicks off at 15:00.
        long now = now(), hour = now - now % 3600;
        StringBuilder b = new StringBuilder("<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\"><title>Match schedule</title></head><body>\n"
                + "<h1>Match schedule</h1>\n<table border=\"1\"><tr><th>Kick-off</th><th>Match</th><th>Channel</th><th>Status</th></tr>\n");
        for (Map<String, Object> m : list(load("extras").get("matches"))) {
            long kick = hour + num(m.get("hours_from_now")) * 3600;
            b.append("<tr><td>").append(fmt("EEE dd MMM HH:mm", kick)).append("</td><td>").append(esc(str(m.get("home")))).append(" vs ")
                    .append(esc(str(m.get("away")))).append("</td><td>").append(esc(str(m.get("channel")))).append("</td><td>")
                    .append(now < kick ? "Upcoming" : now < kick + 7200 ? "LIVE" : "Finished").append("</td></tr>\n");
        }
        return text(200, "text/html", b.append("</table>\n</body></html>\n").toString());
    }

    // ---- helpers ----

    /** AES/GCM/NoPadding, key = UTF-8 bytes of key, IV = its first 16 bytes, 128-bit tag, Base64. */
    static String crypt(String plain, String key) {
        try {
            byte[] k = key.getBytes(StandardCharsets.UTF_8);
            Cipher c = Cipher.getInstance("AES/GCM/NoPadding");
            c.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(k, "AES"), new GCMParameterSpec(128, k, 0, 16));
            return Base64.getEncoder().encodeToString(c.doFinal(plain.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private Map<String, Object> load(String name) {
        try {
            // The data files are read and parsed on every call, so edits to them, and setDataDir,
            // take effect with the next request.
            return map(Json.parse(Files.readString(new File(dir, name + ".json").toPath())));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private ZoneId zone() { return ZoneId.of(str(map(load("users").get("server")).get("timezone"))); }

    private String fmt(String pattern, long epochSecond) { return DateTimeFormatter.ofPattern(pattern, Locale.US).withZone(zone()).format(Instant.ofEpochSecond(epochSecond)); }

    private static long now() { return System.currentTimeMillis() / 1000; }

    private String sub(String s) { return s.replace("$BASE", base.get()); }

    private Reply json(Object o) { return text(200, "application/json", sub(Json.write(o))); }

    private static Reply text(int status, String type, String body) { return new Reply(status, type, body.getBytes(StandardCharsets.UTF_8)); }

    private static Reply notFound() { return text(404, "text/plain", "Not found"); }

    private static String b64(String s) { return Base64.getEncoder().encodeToString(s.getBytes(StandardCharsets.UTF_8)); }

    private static String esc(String s) { return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;"); }

    private static String str(Object o) { return o == null ? "" : String.valueOf(o); }

    private static long num(Object o) { return str(o).matches("-?\\d+") ? Long.parseLong(str(o)) : 0; }

    private static Map<String, Object> obj(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    private static Map<String, Object> find(List<Map<String, Object>> items, String key, String value) {
        if (items == null || value == null) return null;
        return items.stream().filter(m -> str(m.get(key)).equals(value)).findFirst().orElse(null);
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> map(Object o) { return (Map<String, Object>) o; }

    @SuppressWarnings("unchecked")
    private static List<Map<String, Object>> list(Object o) { return (List<Map<String, Object>>) o; }

    private static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<>();
        for (String kv : raw == null ? new String[0] : raw.split("&")) {
            int e = kv.indexOf('=');
            if (e > 0) q.put(URLDecoder.decode(kv.substring(0, e), StandardCharsets.UTF_8), URLDecoder.decode(kv.substring(e + 1), StandardCharsets.UTF_8));
        }
        return q;
    }
}
