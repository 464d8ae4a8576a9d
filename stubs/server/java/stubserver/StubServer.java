package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;
import java.util.stream.Collectors;

/**
 * Stand-in for the app's server (which can't be had here): a small working
 * replacement on the JDK HttpServer. Its state (users, events, comments, stars, enrolments) is kept
 * in memory, seeded from data.json, and every answer is computed from that state.
 *
 * Requests: GET/POST {any path}?app=api&mod=..&act=..&oauth_token=..&params (POST may also send
 * the params form-encoded). The token names the caller (users[].token). Answers:
 * {"status":1,"data":..} (lists also "count"), or {"status":0,"msg":".."} with HTTP 4xx.
 * Picture and video paths in data.json (and img src in event content) are made absolute on this
 * server's address; nothing serves them.
 * Event times in data.json are days from today: start at 09:00, end at 18:00 (this JVM's zone),
 * so past, running and coming events stay so. Comment "ago" is minutes before the server started.
 *
 * Alone: main(port) (README). Tests: new StubServer().start(0) returns the port.
 */
public class StubServer {

    public static final String DEFAULT_DATA = "stubs/server/data.json";

    // ---- state, as in data.json ----

    static class User {
        int uid;
        String uname, avatar, intro = "", remark = "", token;
        int space_privacy;
        int score;
    }

    static class Video {
        String imgurl, url;
    }

    static class Event {
        int eid, uid;
        String name, cate = "", tips = "", content = "", image;
        int price;
        List<String> images = new ArrayList<>();
        Video video;
        String province_code, city_code, area, city, location, latitude, longitude;
        int start, end;      // days from today
        long stime, etime;   // unix seconds, from start/end
        int limit;           // 0 = no limit
        List<Integer> members = new ArrayList<>();
        List<Integer> stars = new ArrayList<>();
    }

    static class Comment {
        int comment_id, eid, uid, to_uid;
        String content;
        int ago;             // minutes before the start
        long ctime;
    }

    static class Data {
        List<User> users = new ArrayList<>();
        List<Event> events = new ArrayList<>();
        List<Comment> comments = new ArrayList<>();
    }

    /** An answer with an HTTP status */
    static class Fail extends RuntimeException {
        final int code;

        Fail(int code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private final Data data;
    private HttpServer server;

    public StubServer() throws IOException {
        this(Paths.get(System.getProperty("stubserver.data", DEFAULT_DATA)));
    }

    public StubServer(Path dataFile) throws IOException {
        try (Reader in = Files.newBufferedReader(dataFile, StandardCharsets.UTF_8)) {
            data = gson.fromJson(in, Data.class);
        }
        ZoneId zone = ZoneId.systemDefault();
        LocalDate today = LocalDate.now(zone);
        for (Event e : data.events) {
            e.stime = today.plusDays(e.start).atTime(9, 0).atZone(zone).toEpochSecond();
            e.etime = today.plusDays(e.end).atTime(18, 0).atZone(zone).toEpochSecond();
        }
        long now = System.currentTimeMillis() / 1000;
        for (Comment c : data.comments) {
            c.ctime = now - c.ago * 60L;
        }
    }

    /** Starts on 127.0.0.1:port (0 = any free port); returns the bound port. */
    public int start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
        return server.getAddress().getPort();
    }

    public void stop() {
        if (server != null) {
            server.stop(0);
        }
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        Path file = Paths.get(args.length > 1 ? args[1] : System.getProperty("stubserver.data", DEFAULT_DATA));
        int bound = new StubServer(file).start(port);
        System.out.println("server stand-in on http://127.0.0.1:" + bound + "/ (data " + file + ")");
    }

    // ---- HTTP ----

    private void handle(HttpExchange ex) throws IOException {
        int code = 200;
        Object answer;
        try {
            Map<String, String> p = params(ex);
            String base = "http://" + ex.getRequestHeaders().getFirst("Host") + "/";
            synchronized (data) {
                answer = dispatch(p.getOrDefault("mod", "") + "/" + p.getOrDefault("act", ""), p, base);
            }
        } catch (Fail f) {
            code = f.code;
            answer = fail(f.getMessage());
        } catch (RuntimeException e) {
            code = 500;
            answer = fail("服务器错误: " + e);
        }
        byte[] body = gson.toJson(answer).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(code, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    private static Map<String, String> params(HttpExchange ex) throws IOException {
        Map<String, String> p = new HashMap<>();
        decode(ex.getRequestURI().getRawQuery(), p);
        try (InputStream in = ex.getRequestBody()) {
            String form = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            if (type == null || type.startsWith("application/x-www-form-urlencoded")) {
                decode(form, p);
            }
        }
        return p;
    }

    private static void decode(String s, Map<String, String> p) {
        if (s == null || s.isEmpty()) {
            return;
        }
        for (String pair : s.split("&")) {
            int i = pair.indexOf('=');
            String k = i < 0 ? pair : pair.substring(0, i);
            String v = i < 0 ? "" : pair.substring(i + 1);
            p.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
    }

    // ---- API ----

    private Object dispatch(String route, Map<String, String> p, String base) {
        User me = caller(p);
        switch (route) {
            case "Event/search":
                return list(searchFilter(p), Comparator.comparingLong((Event e) -> -e.stime), Integer.MAX_VALUE, me, base);
            case "Event/list": {
                long now = System.currentTimeMillis() / 1000;
                return list(e -> e.etime >= now, Comparator.comparingLong((Event e) -> e.stime),
                        intParam(p, "count", 10), me, base);
            }
            case "Event/detail":
                return ok(eventJson(event(p), me, base));
            case "Event/comments":
                return comments(p, me, base);
            case "Event/star":
            case "Event/unstar": {
                Event e = event(p);
                int uid = signedIn(me).uid;
                e.stars.remove(Integer.valueOf(uid));
                if (route.endsWith("/star")) {
                    e.stars.add(uid);
                }
                return ok(e.stars.contains(uid));
            }
            case "Event/delete": {
                Event e = event(p);
                if (e.uid != signedIn(me).uid) {
                    throw new Fail(403, "只有发起人可以删除活动");
                }
                data.events.remove(e);
                data.comments.removeIf(c -> c.eid == e.eid);
                return ok(true);
            }
            case "Event/apply": {
                Event e = event(p);
                User u = signedIn(me);
                if (e.members.contains(u.uid)) {
                    throw new Fail(400, "您已报名");
                }
                if (e.limit > 0 && e.members.size() >= e.limit) {
                    throw new Fail(400, "名额已满");
                }
                if (u.score < e.price) {
                    throw new Fail(400, "积分不足");
                }
                u.score -= e.price;
                e.members.add(u.uid);
                return ok(true);
            }
            case "Event/myPosts":
            case "Event/myEnrollments":
            case "Event/myStars": {
                int uid = signedIn(me).uid;
                Predicate<Event> mine = route.endsWith("Posts") ? e -> e.uid == uid
                        : route.endsWith("Enrollments") ? e -> e.members.contains(uid) : e -> e.stars.contains(uid);
                int count = intParam(p, "count", 10);
                List<Event> all = data.events.stream().filter(mine)
                        .sorted(Comparator.comparingLong((Event e) -> -e.stime)).collect(Collectors.toList());
                Map<String, Object> answer = ok(all.stream().skip((long) (intParam(p, "page", 1) - 1) * count)
                        .limit(count).map(e -> eventJson(e, me, base)).collect(Collectors.toList()));
                answer.put("count", all.size());
                return answer;
            }
            case "Event/days":
                return ok(eventDays(p));
            case "User/show": {
                User u = user(intParam(p, "uid", 0));
                if (u == null) {
                    throw new Fail(404, "用户不存在");
                }
                Map<String, Object> json = userJson(u, base);
                json.put("user_credit", map("score_value", String.valueOf(u.score)));
                return ok(json);
            }
            default:
                throw new Fail(404, "未知接口 " + route);
        }
    }

    /** keyword in name; start_date..end_date (yyyy-MM-dd) overlap; province/city codes; empty = any */
    private Predicate<Event> searchFilter(Map<String, String> p) {
        String keyword = p.getOrDefault("keyword", "").toLowerCase();
        long from = day(p.get("start_date"), Long.MIN_VALUE);
        long to = day(p.get("end_date"), Long.MAX_VALUE - 86400) + 86400;   // end of that day
        String province = p.getOrDefault("province", "");
        String city = p.getOrDefault("city", "");
        return e -> e.name.toLowerCase().contains(keyword)
                && e.etime >= from && e.stime < to
                && (province.isEmpty() || province.equals(e.province_code))
                && (city.isEmpty() || city.equals(e.city_code));
    }

    /** days of the month holding time (unix seconds) that have events → how many */
    private Map<String, Object> eventDays(Map<String, String> p) {
        ZoneId zone = ZoneId.systemDefault();
        String time = p.get("time");
        LocalDate first = (time == null ? LocalDate.now(zone)
                : java.time.Instant.ofEpochSecond(Long.parseLong(time)).atZone(zone).toLocalDate()).withDayOfMonth(1);
        Map<String, Object> days = new LinkedHashMap<>();
        for (LocalDate d = first; d.getMonth() == first.getMonth(); d = d.plusDays(1)) {
            long from = d.atStartOfDay(zone).toEpochSecond();
            long to = d.plusDays(1).atStartOfDay(zone).toEpochSecond();
            long n = data.events.stream().filter(e -> e.stime < to && e.etime >= from).count();
            if (n > 0) {
                days.put(String.valueOf(d.getDayOfMonth()), n);
            }
        }
        return days;
    }

    private Map<String, Object> list(Predicate<Event> filter, Comparator<Event> order, int count, User me, String base) {
        List<Object> rows = data.events.stream().filter(filter).sorted(order).limit(count)
                .map(e -> eventJson(e, me, base)).collect(Collectors.toList());
        Map<String, Object> answer = ok(rows);
        answer.put("count", rows.size());
        return answer;
    }

    /** type=event: the comments of eid; type=mine: others' comments on my events or to me. Newest first, below max_id. */
    private Map<String, Object> comments(Map<String, String> p, User me, String base) {
        Predicate<Comment> of;
        if ("mine".equals(p.get("type"))) {
            int uid = signedIn(me).uid;
            of = c -> c.uid != uid && (c.to_uid == uid || owner(c.eid) == uid);
        } else {
            int eid = event(p).eid;
            of = c -> c.eid == eid;
        }
        int maxId = intParam(p, "max_id", 0);
        List<Comment> all = data.comments.stream().filter(of)
                .sorted(Comparator.comparingInt((Comment c) -> -c.comment_id)).collect(Collectors.toList());
        List<Object> page = all.stream().filter(c -> maxId <= 0 || c.comment_id < maxId)
                .limit(intParam(p, "count", 5)).map(c -> commentJson(c, base)).collect(Collectors.toList());
        Map<String, Object> answer = ok(page);
        answer.put("count", all.size());
        return answer;
    }

    // ---- JSON of the state ----

    private Map<String, Object> userJson(User u, String base) {
        return map("uid", u.uid, "uname", u.uname, "avatar", url(u.avatar, base), "intro", u.intro,
                "remark", u.remark, "space_privacy", u.space_privacy);
    }

    /** an event as the caller sees it: star and enrollment are the caller's own */
    private Map<String, Object> eventJson(Event e, User me, String base) {
        List<Object> videos = new ArrayList<>();
        if (e.video != null) {
            videos.add(map("imgurl", url(e.video.imgurl, base), "url", url(e.video.url, base)));
        }
        return map("eid", e.eid, "uid", e.uid, "name", e.name, "cate", e.cate, "price", e.price,
                "tips", e.tips, "content", e.content.replaceAll("src=\"(?![a-z]+://)", "src=\"" + base),
                "image", url(e.image, base),
                "image_list", e.images.stream().map(i -> url(i, base)).collect(Collectors.toList()),
                "video_list", videos,
                "province_code", e.province_code, "city_code", e.city_code, "area", e.area, "city", e.city,
                "location", e.location, "latitude", e.latitude, "longitude", e.longitude,
                "stime", e.stime, "etime", e.etime,
                "remainder", e.limit > 0 ? String.valueOf(Math.max(0, e.limit - e.members.size())) : "",
                "apply_user", userJson(user(e.uid), base),
                "join_users", e.members.stream().map(uid -> userJson(user(uid), base)).collect(Collectors.toList()),
                "star", me != null && e.stars.contains(me.uid),
                "enrollment", me != null && e.members.contains(me.uid));
    }

    private Map<String, Object> commentJson(Comment c, String base) {
        User u = user(c.uid);
        String title = data.events.stream().filter(e -> e.eid == c.eid).map(e -> e.name).findFirst().orElse("");
        return map("comment_id", c.comment_id, "eid", c.eid, "uid", u.uid, "uname", u.uname,
                "avatar", url(u.avatar, base), "remark", u.remark, "space_privacy", u.space_privacy,
                "to_uid", c.to_uid, "content", c.content, "ctime", String.valueOf(c.ctime), "title", title);
    }

    // ---- helpers ----

    /** an ordered JSON object of key, value, key, value... */
    private static Map<String, Object> map(Object... keyValues) {
        Map<String, Object> json = new LinkedHashMap<>();
        for (int i = 0; i < keyValues.length; i += 2) {
            json.put((String) keyValues[i], keyValues[i + 1]);
        }
        return json;
    }

    private static Map<String, Object> ok(Object payload) {
        return map("status", 1, "data", payload);
    }

    private static Map<String, Object> fail(String msg) {
        return map("status", 0, "msg", msg);
    }

    private static String url(String path, String base) {
        return path == null || path.isEmpty() || path.contains("://") ? (path == null ? "" : path) : base + path;
    }

    private User caller(Map<String, String> p) {
        String token = p.get("oauth_token");
        return token == null ? null : data.users.stream().filter(u -> token.equals(u.token)).findFirst().orElse(null);
    }

    private static User signedIn(User me) {
        if (me == null) {
            throw new Fail(401, "请先登录");
        }
        return me;
    }

    private User user(int uid) {
        return data.users.stream().filter(u -> u.uid == uid).findFirst().orElse(null);
    }

    private Event event(Map<String, String> p) {
        int eid = intParam(p, "eid", 0);
        return data.events.stream().filter(e -> e.eid == eid).findFirst()
                .orElseThrow(() -> new Fail(404, "活动不存在"));
    }

    private int owner(int eid) {
        return data.events.stream().filter(e -> e.eid == eid).map(e -> e.uid).findFirst().orElse(0);
    }

    private static int intParam(Map<String, String> p, String key, int def) {
        String v = p.get(key);
        try {
            return v == null || v.isEmpty() ? def : Integer.parseInt(v);
        } catch (NumberFormatException e) {
            throw new Fail(400, "参数错误: " + key);
        }
    }

    /** start of day yyyy-MM-dd in unix seconds; def when empty */
    private static long day(String s, long def) {
        if (s == null || s.isEmpty()) {
            return def;
        }
        try {
            return LocalDate.parse(s).atStartOfDay(ZoneId.systemDefault()).toEpochSecond();
        } catch (DateTimeParseException e) {
            throw new Fail(400, "日期格式错误: " + s);
        }
    }
}
