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
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

/**
 * Stand-in for the app's server (which can't be had here): a small working
 * replacement on the JDK HttpServer. Its state (users, events, comments, stars, enrolments,
 * companies with their verification records, categories, sizes, areas, uploads, chat permissions,
 * posts, follows, articles, ads, forum boards, experts, voice categories) is kept
 * in memory, seeded from data.json, and every answer is computed from that state.
 *
 * Requests: GET/POST {any path}?app=api&mod=..&act=..&oauth_token=..&params (POST may also send
 * the params form-encoded, or multipart: a file part's bytes are then the param's value as an
 * ISO-8859-1 string, its file name under name + "_name"). The token names the caller (users[].token). Answers:
 * {"status":1,"data":..} (lists also "count"), or {"status":0,"msg":".."} with HTTP 4xx.
 * Picture and video paths in data.json (and img src in event content) are made absolute on this
 * server's address; nothing serves them. Uploaded pictures are kept and served at GET /upload/{attach_id}.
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
        String company = "", job = "";
        int space_privacy;
        int comment_privacy;   // who may comment on one's posts: 0 anyone, 1 only those one follows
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
        int feed_id, article_id, to_comment_id;   // a post's or an article's comment
        String content;
        int ago;             // minutes before the start
        long ctime;
    }

    /** a company classify or size */
    static class Titled {
        int id;
        String title;
    }

    /** a post (分享): text, images or files, a video, a voice; a repost names its source */
    static class Post {
        int feed_id, uid, source;
        String type = "post", content = "", from = "来自手机", attach_type = "", address, latitude, longitude;
        List<String> attach = new ArrayList<>();
        Video video;
        Voice voice;
        List<Integer> diggs = new ArrayList<>(), stars = new ArrayList<>();
        int ago;             // minutes before the start
        long ctime;
    }

    /** a voice clip: type 1 = free; else it costs points, once per listener (buyers) */
    static class Voice {
        String name, url, classify = "";
        int second, cost, type, listen, top, recommend;
        List<Integer> buyers = new ArrayList<>();
    }

    static class Article {
        int id;
        String subject, content, image;
    }

    /** an ad: place banner (home and find) or strip (the ads strip); type and data say what it opens */
    static class Ad {
        int id;
        String place, title, type, data, image;
    }

    /** a forum board (吧) */
    static class Weiba {
        int weiba_id, threads;
        String weiba_name, logo, intro;
    }

    /** a recommended expert: a user with a field */
    static class Expert {
        int id, uid;
        String classify, domain;
    }

    /** province (pid 0), city or district */
    static class Area {
        int id, pid;
        String name;
    }

    static class Upload {
        int attach_id;
        String name, path;
        transient byte[] bytes;   // uploaded ones; seeded ones are only a path
    }

    /** a company with its owner's verification record; state 1 submitted, 2 refused, 3 verified */
    static class Company {
        int id, uid, classify, size, state, recommend, logo, province, city, area;
        String name, street, intro, business, tel, email, legal_deputy, license_number;
    }

    /** from may message to */
    static class ChatPermission {
        int from, to;
    }

    static class Data {
        List<User> users = new ArrayList<>();
        List<Event> events = new ArrayList<>();
        List<Comment> comments = new ArrayList<>();
        List<Titled> company_classifies = new ArrayList<>();
        List<Titled> company_sizes = new ArrayList<>();
        List<Area> areas = new ArrayList<>();
        List<Upload> uploads = new ArrayList<>();
        List<Company> companies = new ArrayList<>();
        List<ChatPermission> chat_permissions = new ArrayList<>();
        List<Post> posts = new ArrayList<>();
        List<Comment> post_comments = new ArrayList<>();
        List<Article> articles = new ArrayList<>();
        List<Comment> article_comments = new ArrayList<>();
        List<int[]> follows = new ArrayList<>();   // [uid, followed uid]
        List<Ad> ads = new ArrayList<>();
        List<Weiba> weibas = new ArrayList<>();
        List<Expert> experts = new ArrayList<>();
        List<Titled> voice_classifies = new ArrayList<>();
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
    /** find pages answered: their banner list starts one further each time (rotation) */
    private int findViews;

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
        for (List<Comment> list : List.of(data.comments, data.post_comments, data.article_comments)) {
            for (Comment c : list) {
                c.ctime = now - c.ago * 60L;
            }
        }
        for (Post post : data.posts) {
            post.ctime = now - post.ago * 60L;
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
        if (ex.getRequestURI().getPath().startsWith("/upload/")) {
            serveUpload(ex);
            return;
        }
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
        boolean page = answer instanceof String;   // an html page
        byte[] body = (page ? (String) answer : gson.toJson(answer)).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", (page ? "text/html" : "application/json") + "; charset=utf-8");
        ex.sendResponseHeaders(code, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    private static Map<String, String> params(HttpExchange ex) throws IOException {
        Map<String, String> p = new HashMap<>();
        decode(ex.getRequestURI().getRawQuery(), p);
        try (InputStream in = ex.getRequestBody()) {
            byte[] body = in.readAllBytes();
            String form = new String(body, StandardCharsets.UTF_8);
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            if (type == null || type.startsWith("application/x-www-form-urlencoded")) {
                decode(form, p);
            } else if (type.startsWith("multipart/form-data")) {
                multipart(new String(body, StandardCharsets.ISO_8859_1), type.substring(type.indexOf("boundary=") + 9), p);
            }
        }
        return p;
    }

    private static final Pattern PART_NAME = Pattern.compile("[; ]name=\"([^\"]*)\"");
    private static final Pattern PART_FILE = Pattern.compile("filename=\"([^\"]*)\"");

    /** the parts of a multipart body (read as ISO-8859-1, so a file's bytes survive) */
    private static void multipart(String body, String boundary, Map<String, String> p) {
        for (String part : body.split("--" + Pattern.quote(boundary))) {
            int head = part.indexOf("\r\n\r\n");
            Matcher name = PART_NAME.matcher(head < 0 ? "" : part.substring(0, head));
            if (!name.find() || !part.endsWith("\r\n")) {
                continue;
            }
            String value = part.substring(head + 4, part.length() - 2);
            Matcher file = PART_FILE.matcher(part.substring(0, head));
            if (file.find()) {
                p.put(name.group(1), value);
                p.put(name.group(1) + "_name", file.group(1));
            } else {
                p.put(name.group(1), new String(value.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
            }
        }
    }

    /** GET /upload/{attach_id}: the uploaded bytes */
    private void serveUpload(HttpExchange ex) throws IOException {
        String id = ex.getRequestURI().getPath().substring("/upload/".length());
        byte[] bytes;
        synchronized (data) {
            Upload u = data.uploads.stream().filter(x -> String.valueOf(x.attach_id).equals(id) && x.bytes != null)
                    .findFirst().orElse(null);
            bytes = u == null ? null : u.bytes;
        }
        ex.sendResponseHeaders(bytes == null ? 404 : 200, bytes == null ? -1 : bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            if (bytes != null) {
                out.write(bytes);
            }
        }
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
                return page(data.events.stream().filter(mine), e -> e.eid, Comparator.comparingLong((Event e) -> -e.stime),
                        p, e -> eventJson(e, me, base));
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
            case "Company/list": {
                String keyword = p.getOrDefault("keyword", "");
                int cid = intParam(p, "cid", 0);
                return page(data.companies.stream().filter(c -> c.name.contains(keyword) && (cid == 0 || c.classify == cid)),
                        c -> c.id, Comparator.comparingInt((Company c) -> -c.recommend).thenComparingInt(c -> c.id),
                        p, c -> companyJson(c, base));
            }
            case "Company/classifies":
                return ok(data.company_classifies.stream().map(t -> map("company_classify_id", t.id, "title", t.title))
                        .collect(Collectors.toList()));
            case "Company/sizes":
                return ok(data.company_sizes.stream().map(t -> map("company_size_id", String.valueOf(t.id), "title", t.title))
                        .collect(Collectors.toList()));
            case "Company/detail": {
                int id = intParam(p, "id", 0);
                return ok(companyJson(data.companies.stream().filter(c -> c.id == id).findFirst()
                        .orElseThrow(() -> new Fail(404, "企业不存在")), base));
            }
            case "Company/verifyInfo": {
                int uid = signedIn(me).uid;
                return ok(data.companies.stream().filter(c -> c.uid == uid).findFirst()
                        .map(c -> verifyJson(c, base)).orElse(null));
            }
            case "Company/create":
                return createCompany(p, signedIn(me));
            case "Company/uploadImage": {
                signedIn(me);
                if (p.getOrDefault("pic", "").isEmpty()) {
                    throw new Fail(400, "没有收到图片");
                }
                Upload u = new Upload();
                u.attach_id = data.uploads.stream().mapToInt(x -> x.attach_id).max().orElse(0) + 1;
                u.name = p.get("pic_name");
                u.path = "upload/" + u.attach_id;
                u.bytes = p.get("pic").getBytes(StandardCharsets.ISO_8859_1);
                data.uploads.add(u);
                return ok(List.of(map("attach_id", u.attach_id, "url", url(u.path, base))));
            }
            case "Area/list": {
                int pid = intParam(p, "pid", 0);
                return ok(data.areas.stream().filter(a -> a.pid == pid)
                        .map(a -> map("area_id", a.id, "name", a.name, "pid", a.pid)).collect(Collectors.toList()));
            }
            case "Message/permission": {
                int from = signedIn(me).uid;
                int to = intParam(p, "uid", 0);
                // answered either way (HTTP 200): status 1 = may message
                return data.chat_permissions.stream().anyMatch(c -> c.from == from && c.to == to)
                        ? map("status", 1, "msg", "") : fail("您没有权限给TA发私信");
            }
            case "Weibo/show":
                return ok(postJson(post(p), me, base));
            case "Weibo/following": {
                int uid = signedIn(me).uid;
                return posts(x -> follows(uid, x.uid), p, me, base);
            }
            case "Weibo/search": {
                String key = p.getOrDefault("key", "").toLowerCase();
                return posts(x -> x.content.toLowerCase().contains(key)
                        || user(x.uid).uname.toLowerCase().contains(key), p, me, base);
            }
            case "Weibo/digg":
            case "Weibo/undigg":
                return ok(toggle(post(p).diggs, signedIn(me).uid, route.endsWith("/digg")));
            case "Weibo/favorite":
            case "Weibo/unfavorite":
                return ok(toggle(post(p).stars, signedIn(me).uid, route.endsWith("/favorite")));
            case "Weibo/comments": {
                int feedId = post(p).feed_id;
                return page(data.post_comments.stream().filter(c -> c.feed_id == feedId), c -> c.comment_id, p,
                        c -> postCommentJson(c, base));
            }
            case "Weibo/comment": {
                Post post = post(p);
                Comment c = newComment(data.post_comments, signedIn(me), p);
                c.feed_id = post.feed_id;
                c.to_comment_id = intParam(p, "to_comment_id", 0);
                c.to_uid = data.post_comments.stream().filter(x -> x.comment_id == c.to_comment_id && x.feed_id == post.feed_id)
                        .map(x -> x.uid).findFirst().orElse(0);
                data.post_comments.add(c);
                return ok(postCommentJson(c, base));
            }
            case "Weibo/delete_comment":
                return ok(deleteComment(data.post_comments, signedIn(me), p));
            case "Weibo/repost": {
                Post source = post(p);
                Post post = new Post();
                post.feed_id = data.posts.stream().mapToInt(x -> x.feed_id).max().orElse(0) + 1;
                post.uid = signedIn(me).uid;
                post.type = "repost";
                post.source = source.feed_id;
                post.content = p.getOrDefault("content", "");
                post.ctime = System.currentTimeMillis() / 1000;
                data.posts.add(post);
                return ok(postJson(post, me, base));
            }
            case "Weibo/delete": {
                Post post = post(p);
                if (post.uid != signedIn(me).uid) {
                    throw new Fail(403, "只能删除自己的分享");
                }
                data.posts.remove(post);
                data.post_comments.removeIf(c -> c.feed_id == post.feed_id);
                return ok(true);
            }
            case "Weibo/listen_voice": {
                // free, one's own or bought: plays; else bought with the listener's points, if enough
                Post post = post(p);
                Voice v = post.voice;
                User u = signedIn(me);
                if (v == null) {
                    throw new Fail(404, "不是语音分享");
                }
                if (v.type != 1 && v.cost > 0 && post.uid != u.uid && !v.buyers.contains(u.uid)) {
                    if (u.score < v.cost) {
                        return map("status", 0, "msg", "积分不足");
                    }
                    u.score -= v.cost;
                    user(post.uid).score += v.cost;
                    v.buyers.add(u.uid);
                }
                v.listen++;
                return ok(map("voice_url", url(v.url, base)));
            }
            case "User/follow":
            case "User/unfollow": {
                int uid = signedIn(me).uid;
                int other = intParam(p, "uid", 0);
                if (user(other) == null || other == uid) {
                    throw new Fail(400, "不能关注这个用户");
                }
                data.follows.removeIf(f -> f[0] == uid && f[1] == other);
                if (route.endsWith("/follow")) {
                    data.follows.add(new int[]{uid, other});
                }
                return ok(follows(uid, other));
            }
            case "Information/reader": {
                Article a = article(p);
                return "<html><head><title>" + a.subject + "</title></head><body><h1>" + a.subject + "</h1>"
                        + a.content + "</body></html>";
            }
            case "Information/comments": {
                Article a = article(p);
                Map<String, Object> comments = page(data.article_comments.stream().filter(c -> c.article_id == a.id),
                        c -> c.comment_id, p, c -> articleCommentJson(c, base));
                return ok(map("url", base + "?app=api&mod=Information&act=reader&id=" + a.id, "subject", a.subject,
                        "comment_info", comments.get("data")));
            }
            case "Information/comment": {
                Article a = article(p);
                Comment c = newComment(data.article_comments, signedIn(me), p);
                c.article_id = a.id;
                c.to_comment_id = intParam(p, "to_comment_id", 0);
                c.to_uid = intParam(p, "to_uid", 0);
                data.article_comments.add(c);
                return ok(articleCommentJson(c, base));
            }
            case "Information/delete_comment":
                return ok(deleteComment(data.article_comments, signedIn(me), p));
            case "Home/index":
                return ok(map("banner", ads("banner", 0, base),
                        "voice_list", voicePosts(Comparator.comparingInt((Post x) -> -x.feed_id), 3, me, base),
                        "celebrity_list", experts(base),
                        "company_list", data.companies.stream().filter(c -> c.state == 3)
                                .sorted(Comparator.comparingInt((Company c) -> -c.recommend).thenComparingInt(c -> c.id))
                                .limit(3).map(c -> companyJson(c, base)).collect(Collectors.toList()),
                        "news_list", data.articles.stream().sorted(Comparator.comparingInt((Article a) -> -a.id))
                                .map(a -> map("id", a.id, "title", a.subject, "image", url(a.image, base),
                                        "url", base + "?app=api&mod=Information&act=reader&id=" + a.id))
                                .collect(Collectors.toList())));
            case "Home/find":
                return ok(map("banner", ads("banner", findViews++, base),
                        "weiba_list", data.weibas.stream().map(w -> map("weiba_id", w.weiba_id, "weiba_name", w.weiba_name,
                                "logo", url(w.logo, base), "intro", w.intro, "thread_count", w.threads))
                                .collect(Collectors.toList()),
                        "voice_list", voicePosts(Comparator.comparingInt((Post x) -> -x.voice.listen), 3, me, base),
                        "celebrity_list", experts(base),
                        "weibo_list", data.posts.stream().filter(x -> x.voice == null)
                                .sorted(Comparator.comparingInt((Post x) -> -x.feed_id)).limit(8)
                                .map(x -> postJson(x, me, base)).collect(Collectors.toList())));
            case "Home/ads":
                return ok(ads("strip", 0, base));
            case "Weibo/voice_classifies":
                return ok(data.voice_classifies.stream().map(t -> map("feed_voice_classify_id", t.id, "title", t.title))
                        .collect(Collectors.toList()));
            case "Weibo/voices": {
                String key = p.getOrDefault("key", "").toLowerCase();
                String cid = p.getOrDefault("cid", "");
                return posts(x -> x.voice != null && (cid.isEmpty() || cid.equals(x.voice.classify))
                        && (x.content.toLowerCase().contains(key) || user(x.uid).uname.toLowerCase().contains(key)), p, me, base);
            }
            default:
                throw new Fail(404, "未知接口 " + route);
        }
    }

    private static final String[] COMPANY_FORM = {"cy_name", "cy_classify", "cy_introduce", "cy_logo_attach",
            "cy_license_number", "cy_legal_deputy", "cy_size", "cy_business", "cy_province", "cy_city", "cy_area",
            "cy_street", "cy_contact_tel", "cy_contact_email"};

    /**
     * Stores the caller's verification record (new, or the one saved before), state 1 (submitted).
     * A refusal answers status 0 with its msg, HTTP 200: the form shows it.
     */
    private Object createCompany(Map<String, String> p, User me) {
        for (String key : COMPANY_FORM) {
            if (p.getOrDefault(key, "").trim().isEmpty()) {
                return fail("缺少 " + key);
            }
        }
        String name = p.get("cy_name").trim();
        int classify = intParam(p, "cy_classify", 0), size = intParam(p, "cy_size", 0), logo = intParam(p, "cy_logo_attach", 0);
        int province = intParam(p, "cy_province", 0), city = intParam(p, "cy_city", 0), area = intParam(p, "cy_area", 0);
        if (data.companies.stream().anyMatch(c -> c.uid != me.uid && c.name.equals(name))) {
            return fail("企业名称已被使用");
        }
        if (title(data.company_classifies, classify) == null || title(data.company_sizes, size) == null) {
            return fail("企业类型或规模不存在");
        }
        if (data.uploads.stream().noneMatch(u -> u.attach_id == logo)) {
            return fail("企业标志不存在");
        }
        if (!isArea(province, 0) || !isArea(city, province) || !isArea(area, city)) {
            return fail("地区不存在");
        }
        Company c = data.companies.stream().filter(x -> x.uid == me.uid).findFirst().orElse(null);
        if (c == null) {
            c = new Company();
            c.id = data.companies.stream().mapToInt(x -> x.id).max().orElse(0) + 1;
            c.uid = me.uid;
            data.companies.add(c);
        }
        c.name = name;
        c.classify = classify;
        c.size = size;
        c.logo = logo;
        c.province = province;
        c.city = city;
        c.area = area;
        c.intro = p.get("cy_introduce");
        c.license_number = p.get("cy_license_number");
        c.legal_deputy = p.get("cy_legal_deputy");
        c.business = p.get("cy_business");
        c.street = p.get("cy_street");
        c.tel = p.get("cy_contact_tel");
        c.email = p.get("cy_contact_email");
        c.state = 1;
        return map("status", 1, "msg", "提交成功，请等待审核", "data", c.id);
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

    /** a company as lists and details show it: logo a url, classify and size their titles */
    private Map<String, Object> companyJson(Company c, String base) {
        return map("id", c.id, "cy_uid", c.uid, "uname", user(c.uid).uname, "cy_name", c.name,
                "cy_logo_attach", url(upload(c.logo).path, base), "cy_state", c.state, "cy_recommend", c.recommend,
                "cy_province", c.province, "cy_city", c.city, "cy_area", c.area,
                "cy_location", areaName(c.province) + areaName(c.city) + areaName(c.area) + c.street,
                "cy_street", c.street, "cy_introduce", c.intro,
                "cy_classify", title(data.company_classifies, c.classify), "cy_size", title(data.company_sizes, c.size),
                "cy_business", c.business, "cy_contact_tel", c.tel, "cy_contact_email", c.email,
                "cy_legal_deputy", c.legal_deputy, "cy_license_number", c.license_number);
    }

    /** the owner's saved verification record: logo, classify and size as objects with their ids */
    private Map<String, Object> verifyJson(Company c, String base) {
        Map<String, Object> json = companyJson(c, base);
        json.put("cy_logo_attach", map("attach_id", c.logo, "url", json.get("cy_logo_attach")));
        json.put("cy_classify", map("company_classify_id", c.classify, "title", json.get("cy_classify")));
        json.put("cy_size", map("company_size_id", String.valueOf(c.size), "title", json.get("cy_size")));
        return json;
    }

    private Map<String, Object> commentJson(Comment c, String base) {
        User u = user(c.uid);
        String title = data.events.stream().filter(e -> e.eid == c.eid).map(e -> e.name).findFirst().orElse("");
        return map("comment_id", c.comment_id, "eid", c.eid, "uid", u.uid, "uname", u.uname,
                "avatar", url(u.avatar, base), "remark", u.remark, "space_privacy", u.space_privacy,
                "to_uid", c.to_uid, "content", c.content, "ctime", String.valueOf(c.ctime), "title", title);
    }

    // ---- posts and articles ----

    /** newest first; older than max_id, or page (from 1) when max_id is 0; count (10) a page */
    private <T> Map<String, Object> page(java.util.stream.Stream<T> items, java.util.function.ToIntFunction<T> id,
                                         Map<String, String> p, java.util.function.Function<T, Object> json) {
        return page(items, id, Comparator.comparingInt(id).reversed(), p, json);
    }

    /** the same, in the given order */
    private <T> Map<String, Object> page(java.util.stream.Stream<T> items, java.util.function.ToIntFunction<T> id,
                                         Comparator<T> order, Map<String, String> p,
                                         java.util.function.Function<T, Object> json) {
        int maxId = intParam(p, "max_id", 0);
        int count = intParam(p, "count", 10);
        List<T> all = items.sorted(order).collect(Collectors.toList());
        List<Object> rows = all.stream().filter(x -> maxId <= 0 || id.applyAsInt(x) < maxId)
                .skip(maxId > 0 ? 0 : (long) Math.max(0, intParam(p, "page", 1) - 1) * count)
                .limit(count).map(json).collect(Collectors.toList());
        Map<String, Object> answer = ok(rows);
        answer.put("count", all.size());
        return answer;
    }

    private Map<String, Object> posts(Predicate<Post> filter, Map<String, String> p, User me, String base) {
        return page(data.posts.stream().filter(filter), x -> x.feed_id, p, x -> postJson(x, me, base));
    }

    /** a post as the caller sees it: following, like, favourite and bought are the caller's own */
    private Map<String, Object> postJson(Post x, User me, String base) {
        User u = user(x.uid);
        int uid = me == null ? 0 : me.uid;
        Map<String, Object> json = map("feed_id", x.feed_id, "uid", u.uid, "uname", u.uname, "remark", u.remark,
                "avatar", url(u.avatar, base), "space_privacy", u.space_privacy, "following", follows(uid, u.uid) ? 1 : 0,
                "ua_company_name", u.company, "job", u.job,
                "publish_time", String.valueOf(x.ctime), "ctime", java.time.Instant.ofEpochSecond(x.ctime)
                        .atZone(ZoneId.systemDefault()).toLocalDateTime().toString().replace('T', ' ').substring(0, 16),
                "from", x.from, "type", x.type, "content", x.content, "attach_type", x.attach_type,
                "attach", x.attach.stream().map(a -> url(a, base)).collect(Collectors.toList()),
                "is_repost", x.source > 0 ? 1 : 0,
                "is_favorite", x.stars.contains(uid) ? 1 : 0,
                "can_comment", u.comment_privacy == 0 || u.uid == uid || follows(u.uid, uid) ? 1 : 0,
                "comment_count", data.post_comments.stream().filter(c -> c.feed_id == x.feed_id).count(),
                "digg_count", x.diggs.size(), "is_digg", x.diggs.contains(uid) ? 1 : 0,
                "digg_users", x.diggs.stream().map(d -> userJson(user(d), base)).collect(Collectors.toList()));
        if (x.video != null) {
            json.put("video", map("imgurl", url(x.video.imgurl, base), "url", url(x.video.url, base)));
        }
        Voice v = x.voice;
        if (v != null) {
            json.put("voice", map("attach_id", x.feed_id, "attach_name", v.name, "attach_extension", "mp3",
                    "voice_type", v.type, "voice_classify", v.classify, "voice_second", v.second, "voice_cost", v.cost,
                    "voice_listen_num", v.listen, "voice_record", v.buyers.contains(uid), "top", v.top,
                    "recommend", v.recommend));
        }
        Post source = data.posts.stream().filter(o -> o.feed_id == x.source && x.source > 0).findFirst().orElse(null);
        if (source != null) {
            json.put("source_feed", postJson(source, me, base));
        }
        if (x.address != null) {
            json.putAll(map("address", x.address, "latitude", x.latitude, "longitude", x.longitude));
        }
        return json;
    }

    /** the ads of a place, by id, the list turned to start at the start-th (mod their number) */
    private List<Object> ads(String place, int start, String base) {
        List<Object> list = data.ads.stream().filter(a -> a.place.equals(place))
                .map(a -> (Object) map("id", a.id, "title", a.title, "type", a.type, "data", a.data, "image", url(a.image, base)))
                .collect(Collectors.toList());
        if (!list.isEmpty()) {
            java.util.Collections.rotate(list, -(start % list.size()));
        }
        return list;
    }

    private List<Object> voicePosts(Comparator<Post> order, int count, User me, String base) {
        return data.posts.stream().filter(x -> x.voice != null).sorted(order).limit(count)
                .map(x -> postJson(x, me, base)).collect(Collectors.toList());
    }

    private List<Object> experts(String base) {
        return data.experts.stream().map(e -> {
            User u = user(e.uid);
            return (Object) map("id", e.id, "uid", u.uid, "uname", u.uname, "avator", url(u.avatar, base), "ua_type", 1,
                    "ua_classify", e.classify, "ua_company_name", u.company, "job", u.job, "domain", e.domain,
                    "remark", u.remark);
        }).collect(Collectors.toList());
    }

    private Map<String, Object> postCommentJson(Comment c, String base) {
        User u = user(c.uid);
        User to = user(c.to_uid);
        return map("comment_id", c.comment_id, "feed_id", c.feed_id, "uid", u.uid, "uname", u.uname,
                "remark", u.remark, "avatar", url(u.avatar, base), "content", c.content,
                "ctime", String.valueOf(c.ctime), "to_comment_id", c.to_comment_id, "to_uid", c.to_uid,
                "to_uname", to == null ? "" : to.uname);
    }

    private Map<String, Object> articleCommentJson(Comment c, String base) {
        User u = user(c.uid);
        return map("comment_id", c.comment_id, "content", c.content, "ctime", String.valueOf(c.ctime),
                "user_info", map("uid", u.uid, "uname", u.uname, "avatar", url(u.avatar, base)));
    }

    /** a new comment of the caller with the param content (not blank) */
    private static Comment newComment(List<Comment> list, User me, Map<String, String> p) {
        String content = p.getOrDefault("content", "").trim();
        if (content.isEmpty()) {
            throw new Fail(400, "评论不能为空");
        }
        Comment c = new Comment();
        c.comment_id = list.stream().mapToInt(x -> x.comment_id).max().orElse(0) + 1;
        c.uid = me.uid;
        c.content = content;
        c.ctime = System.currentTimeMillis() / 1000;
        return c;
    }

    /** deletes the caller's own comment comment_id */
    private static boolean deleteComment(List<Comment> list, User me, Map<String, String> p) {
        int id = intParam(p, "comment_id", 0);
        if (!list.removeIf(c -> c.comment_id == id && c.uid == me.uid)) {
            throw new Fail(403, "只能删除自己的评论");
        }
        return true;
    }

    /** adds or removes uid; whether it is in the list now */
    private static boolean toggle(List<Integer> list, int uid, boolean add) {
        list.remove(Integer.valueOf(uid));
        if (add) {
            list.add(uid);
        }
        return add;
    }

    private boolean follows(int uid, int other) {
        return data.follows.stream().anyMatch(f -> f[0] == uid && f[1] == other);
    }

    private Post post(Map<String, String> p) {
        int id = intParam(p, "feed_id", 0);
        return data.posts.stream().filter(x -> x.feed_id == id).findFirst()
                .orElseThrow(() -> new Fail(404, "分享不存在"));
    }

    private Article article(Map<String, String> p) {
        int id = intParam(p, "id", 0);
        return data.articles.stream().filter(a -> a.id == id).findFirst()
                .orElseThrow(() -> new Fail(404, "资讯不存在"));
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

    private static String title(List<Titled> list, int id) {
        return list.stream().filter(t -> t.id == id).map(t -> t.title).findFirst().orElse(null);
    }

    private boolean isArea(int id, int pid) {
        return data.areas.stream().anyMatch(a -> a.id == id && a.pid == pid);
    }

    private String areaName(int id) {
        return data.areas.stream().filter(a -> a.id == id).map(a -> a.name).findFirst().orElse("");
    }

    private Upload upload(int attachId) {
        return data.uploads.stream().filter(u -> u.attach_id == attachId).findFirst().orElse(new Upload());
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
