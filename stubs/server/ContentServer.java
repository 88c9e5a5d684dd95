// Small replacement for the app's content server, for this project's runs and tests.
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static server.Store.list;
import static server.Store.maps;
import static server.Store.num;
import static server.Store.str;

/**
 * The content server the app talks to, answering from the seed data in {@code stubs/server/data/} (site.json:
 * splash, version, channels, columns, weather, hot words, subscriptions, offline categories, e-books, blog, users,
 * comments, feedback, push messages; infos.json: info items per resource) and from what clients post.
 *
 * <p>API: {@code ContentServer.start(port)} (0 = a free port; data dir from system property {@code server.data},
 * default {@code stubs/server/data}) or {@code start(port, dataDir)}; {@code port()}; {@code filesUrl()} (the
 * {@code http://127.0.0.1:PORT/files} prefix of every image/file URL it hands out); {@code useAsProxy()} (sets
 * {@code http.proxyHost/http.proxyPort} so the app's fixed hosts reach it); {@code smsCode(phoneOrLoginId)} (the
 * last SMS code issued, as a phone would receive it); {@code publish(resourceId, title, html)} (adds an article,
 * which changes that list's flag and infonum); {@code failOfflineDownload(resourceId, fail)}; {@code stop()}. {@code main(port)} runs it alone and logs requests.
 *
 * <p>Requests arrive through the proxy setting, so the host is ignored and interfaces are told apart by the last
 * path segment (first.do, weather_new.do, feedback/list.do, ...). Query and form values are UTF-8. JSON answers keep
 * the app's conventions: errors carry {@code modecode} + {@code message}, times are epoch-ms digits, list answers
 * carry a {@code flag} that changes only when the data changes. {@code version.do} answers
 * {@code {"version","versioncode","url","content"}}. The JS-SDK upload (any multipart POST, e.g.
 * {@code http://www.customer.example/jmportal/interfaces/upload.do?}) answers
 * {@code {"result","picjsonArray","videojson","voicejson"}} with URLs of the stored files.
 */
public final class ContentServer {
    private static final int CARD_PAGE = 2;
    private static final Pattern INFO_PAGE = Pattern.compile("info(\\w+)\\.html");

    private interface Route {
        Object answer(Req r) throws Exception;
    }

    /** A binary answer. */
    private static final class Bytes {
        final String type;
        final byte[] data;

        Bytes(String type, byte[] data) {
            this.type = type;
            this.data = data;
        }
    }

    private final HttpServer http;
    private final Map<String, Route> routes = new HashMap<>();
    private final SecureRandom random = new SecureRandom();
    private Store store;
    private final List<String> failingDownloads = new ArrayList<>();
    private boolean log;

    private ContentServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "content-server");
            t.setDaemon(true);
            return t;
        }));
        http.createContext("/", this::exchange);
        routes();
    }

    public static ContentServer start(int port) throws IOException {
        return start(port, new File(System.getProperty("server.data", "stubs/server/data")));
    }

    public static ContentServer start(int port, File dataDir) throws IOException {
        ContentServer s = new ContentServer(port);
        s.store = new Store(dataDir, s.filesUrl());
        s.http.start();
        return s;
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public String filesUrl() {
        return "http://127.0.0.1:" + port() + "/files";
    }

    public ContentServer useAsProxy() {
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(port()));
        return this;
    }

    public String smsCode(String phoneOrLoginId) {
        synchronized (store) {
            return store.smsCodes.get(phoneOrLoginId);
        }
    }

    public String publish(String resourceId, String title, String html) {
        synchronized (store) {
            return store.publish(resourceId, title, html);
        }
    }

    /** A new edition of an e-book: its version in ebookcates.do goes up by one. */
    public void republishBook(String resourceId) {
        synchronized (store) {
            Map<String, Object> b = ebook(resourceId);
            b.put("version", String.valueOf(Integer.parseInt(b.containsKey("version") ? str(b, "version") : "1") + 1));
        }
    }

    /** Makes offlinedownload.do answer 404 for a category (fail = true) or serve it again. */
    public void failOfflineDownload(String resourceId, boolean fail) {
        synchronized (store) {
            if (fail) {
                failingDownloads.add(resourceId);
            } else {
                failingDownloads.remove(resourceId);
            }
        }
    }

    public void stop() {
        http.stop(0);
    }

    public static void main(String[] args) throws IOException {
        ContentServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        s.log = true;
        System.out.println("content server on http://127.0.0.1:" + s.port() + "/ (use it as HTTP proxy)");
    }

    // ---------------------------------------------------------------- HTTP plumbing

    private static final class Req {
        String path;
        String name;
        final Map<String, List<String>> params = new LinkedHashMap<>();
        final List<Media.Part> files = new ArrayList<>();

        String p(String k) {
            List<String> v = params.get(k);
            return v == null || v.isEmpty() ? "" : v.get(0).trim();
        }

        int i(String k, int def) {
            try {
                return Integer.parseInt(p(k));
            } catch (NumberFormatException e) {
                return def;
            }
        }
    }

    private void exchange(HttpExchange ex) throws IOException {
        try {
            Req r = new Req();
            r.path = ex.getRequestURI().getPath();
            r.name = r.path.substring(r.path.lastIndexOf('/') + 1);
            form(ex.getRequestURI().getRawQuery(), r.params);
            byte[] body = ex.getRequestBody().readAllBytes();
            String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
            if (type.startsWith("multipart/")) {
                for (Media.Part p : Media.multipart(body, type)) {
                    if (p.filename != null) {
                        r.files.add(p);
                    } else {
                        r.params.computeIfAbsent(p.name, k -> new ArrayList<>())
                                .add(new String(p.data, StandardCharsets.UTF_8));
                    }
                }
            } else {
                form(new String(body, StandardCharsets.ISO_8859_1), r.params);
            }
            Object answer;
            if (r.path.startsWith("/files/")) {
                answer = file(r.path.substring(7));
            } else {
                Route route = routes.get(r.name);
                if (route == null && !r.files.isEmpty()) {
                    route = routes.get("upload.do");
                }
                synchronized (store) {
                    answer = route == null ? null : route.answer(r);
                }
            }
            if (log) {
                System.out.println(ex.getRequestMethod() + " " + ex.getRequestURI() + " " + r.params);
            }
            if (answer == null) {
                send(ex, 404, "application/json;charset=utf-8", error("404", "接口不存在"));
            } else if (answer instanceof Bytes) {
                send(ex, 200, ((Bytes) answer).type, ((Bytes) answer).data);
            } else {
                send(ex, 200, "application/json;charset=utf-8", Json.write(answer).getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "application/json;charset=utf-8", error("500", String.valueOf(e)));
        }
    }

    private static byte[] error(String code, String message) {
        return Json.write(err(code, message)).getBytes(StandardCharsets.UTF_8);
    }

    private static void send(HttpExchange ex, int status, String type, byte[] data) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, data.length == 0 ? -1 : data.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(data);
        }
    }

    /** Decodes a query string or urlencoded form as UTF-8, also when the client left non-ASCII bytes raw. */
    private static void form(String raw, Map<String, List<String>> into) {
        if (raw == null) {
            return;
        }
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            into.computeIfAbsent(decode(eq < 0 ? pair : pair.substring(0, eq)), k -> new ArrayList<>())
                    .add(eq < 0 ? "" : decode(pair.substring(eq + 1)));
        }
    }

    private static String decode(String s) {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '+') {
                b.write(' ');
            } else if (c == '%' && i + 2 < s.length() && s.substring(i + 1, i + 3).matches("[0-9a-fA-F]{2}")) {
                b.write(Integer.parseInt(s.substring(i + 1, i + 3), 16));
                i += 2;
            } else if (c < 0x100) {
                b.write(c);
            } else {
                b.writeBytes(String.valueOf(c).getBytes(StandardCharsets.UTF_8));
            }
        }
        return new String(b.toByteArray(), StandardCharsets.UTF_8);
    }

    private static Map<String, Object> obj(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            m.put((String) kv[i], kv[i + 1]);
        }
        return m;
    }

    private static Map<String, Object> err(String code, String message) {
        return obj("modecode", code, "message", message);
    }

    /** Keeps the first n. */
    private static <T> List<T> first(List<T> l, int n) {
        return new ArrayList<>(l.subList(0, Math.max(0, Math.min(n, l.size()))));
    }

    // ---------------------------------------------------------------- files

    private Object file(String rest) {
        String name = rest.substring(rest.indexOf('/') + 1);
        if (rest.startsWith("img/")) {
            // Every img/ path, whatever its name, gets the same fixed PNG bytes rather than a
            // picture of its own.
            return new Bytes("image/png", Media.PNG);
        }
        if (rest.startsWith("web/")) {
            Matcher m = INFO_PAGE.matcher(name);
            String html;
            synchronized (store) {
                Map<String, Object> item = m.matches() ? store.findItem(m.group(1)) : null;
                String title = item == null ? name : str(item, "titletext");
                html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h3>"
                        + title + "</h3>" + (item == null ? "" : store.content(item)) + "</body></html>";
            }
            return new Bytes("text/html;charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
        }
        if (rest.startsWith("upload/")) {
            synchronized (store) {
                byte[] data = store.uploads.get(name);
                return data == null ? null : new Bytes("application/octet-stream", data);
            }
        }
        if (name.endsWith(".pdf")) {
            return new Bytes("application/pdf", Media.pdf(name));
        }
        String type = name.endsWith(".mp4") ? "video/mp4" : name.endsWith(".mp3") ? "audio/mpeg"
                : "application/octet-stream";
        // Other files, mp4 and mp3 included, are a single line of placeholder text sent under a
        // media type, not playable data.
        return new Bytes(type, ("placeholder " + rest + "\n").getBytes(StandardCharsets.UTF_8));
    }

    // ---------------------------------------------------------------- interfaces

    private void routes() {
        routes.put("splash.do", r -> {
            Map<String, Object> s = map(store.site.get("splash"));
            return obj("logintype", str(s, "logintype"), "flag", Store.flag(s), "pics", s.get("pics"));
        });
        routes.put("first.do", r -> {
            List<Object> out = new ArrayList<>();
            List<Map<String, Object>> channels = maps(store.site.get("channels"));
            for (Map<String, Object> c : channels) {
                Map<String, Object> m = new LinkedHashMap<>();
                for (String k : new String[] {"id", "name", "type", "inventtype", "channeltype", "coltype", "commontype",
                        "hudongtype", "hudongurl", "firstpic", "bannerid", "islogin", "orderid", "havenew", "weibotype",
                        "lightappurl", "issearch"}) {
                    long def = "channeltype".equals(k) ? 2 : "orderid".equals(k) ? channels.indexOf(c) + 1 : 0;
                    m.put(k, Store.INT_KEYS.contains(k) ? (Object) num(c, k, def) : str(c, k));
                }
                if (str(c, "firstpic").isEmpty()) {
                    m.put("firstpic", store.files + "/img/tab" + str(c, "id") + "_source.png");
                }
                out.add(m);
            }
            return obj("flag", Store.flag(out), "channels", out);
        });
        routes.put("chancates.do", r -> columns(store.channelColumns(r.p("channelid")), true));
        routes.put("cates.do", r -> {
            List<Map<String, Object>> children = store.children(r.p("cateid"));
            if (!r.params.containsKey("type")) {
                List<Map<String, Object>> all = new ArrayList<>(children);
                for (Map<String, Object> c : children) {
                    all.addAll(store.children(str(c, "resourceid")));
                }
                return columns(all, true);
            }
            long after = "2".equals(r.p("type")) && !r.p("orderid").isEmpty() ? r.i("orderid", 0) : Long.MIN_VALUE;
            List<Map<String, Object>> page = new ArrayList<>();
            for (Map<String, Object> c : children) {
                if (store.order(c) > after) {
                    page.add(c);
                }
            }
            return columns(first(page, CARD_PAGE), "1".equals(r.p("type")));
        });
        routes.put("infolist.do", this::infoList);
        routes.put("infodetail.do", r -> {
            Map<String, Object> item = r.p("titleid").isEmpty() ? firstItem(r.p("resourceid")) : store.findItem(r.p("titleid"));
            if (item == null) {
                return err("404", "信息不存在");
            }
            Map<String, Object> m = obj("resourceid", str(item, "resourceid"), "resname", str(item, "resname"));
            m.putAll(store.itemOut(item));
            m.put("subtitle", str(item, "subtitle"));
            return m;
        });
        routes.put("infocontent.do", r -> {
            Map<String, Object> item = store.findItem(r.p("titleid"));
            if (item == null) {
                return err("404", "信息不存在");
            }
            String id = str(item, "titleid");
            int read = store.visits.merge(id, 1, Integer::sum);
            Map<String, Object> m = article(item, store.content(item));
            m.putAll(obj("commentnum", String.valueOf(store.commentCount(id)), "readnum", String.valueOf(read),
                    "poitype", str(item, "poitype"), "poilocation", str(item, "poilocation"),
                    "address", str(item, "address")));
            return m;
        });
        routes.put("pic.do", r -> {
            Map<String, Object> item = store.findItem(r.p("titleid"));
            if (item == null) {
                return err("404", "图集不存在");
            }
            String id = str(item, "titleid");
            store.visits.merge(id, 1, Integer::sum);
            List<Object> pics = new ArrayList<>();
            List<Map<String, Object>> seed = maps(item.get("pics"));
            if (seed.isEmpty()) {
                for (Object img : list(item.get("img"))) {
                    seed.add(obj("img", img, "text", str(item, "titlesubtext")));
                }
            }
            for (Map<String, Object> p : seed) {
                pics.add(obj("picurl", store.files + "/img/" + str(p, "img") + "_big.png", "source", str(item, "source"),
                        "time", str(item, "time"), "titleid", id, "titlesubtext", str(p, "text"),
                        "titletext", str(item, "titletext")));
            }
            return obj("titletext", str(item, "titletext"), "time", str(item, "time"), "source", str(item, "source"),
                    "url", str(item, "url"), "downurl", webUrl(id), "pics", pics);
        });
        routes.put("version.do", r -> store.site.get("version"));
        routes.put("goodadd.do", r -> {
            String id = r.p("titleid");
            if ("2".equals(r.p("type"))) { // 给评论点赞：titleid 是评论的 commentid
                Map<String, Object> c = store.comment(id);
                if (c == null || !store.praisedBy.add("c" + id + "|" + r.p("uuid"))) {
                    return obj("result", "false", "message", c == null ? "评论不存在" : "您已经赞过了");
                }
                c.put("goodnum", String.valueOf(Integer.parseInt(str(c, "goodnum")) + 1));
                return obj("result", "true", "message", "");
            }
            if (store.findItem(id) == null) {
                return obj("result", "false", "message", "信息不存在");
            }
            if (!store.praisedBy.add(id + "|" + r.p("uuid"))) {
                return obj("result", "false", "message", "您已经赞过了");
            }
            store.praise.merge(id, 1, Integer::sum);
            return obj("result", "true", "message", "");
        });
        routes.put("infocount.do", r -> {
            String id = r.p("titleid");
            return obj("visitnum", String.valueOf(store.visits.getOrDefault(id, 0)),
                    "commentnum", String.valueOf(store.commentCount(id)),
                    "goodnum", String.valueOf(store.praise.getOrDefault(id, 0)),
                    "isgood", store.praisedBy.contains(id + "|" + r.p("uuid")) ? "1" : "0");
        });
        routes.put("commentadd.do", r -> {
            if (r.p("context").isEmpty() || store.findItem(r.p("titleid")) == null) {
                return obj("result", "false", "message", r.p("context").isEmpty() ? "评论内容为空" : "信息不存在");
            }
            store.addComment(obj("titleid", r.p("titleid"), "resourceid", r.p("resourceid"), "context", r.p("context"),
                    "address", r.p("address"), "name", r.p("lgname").isEmpty() ? "游客" : r.p("lgname"),
                    "nameimage", "", "clienttype", r.p("clienttype"), "ctype", r.p("ctype")));
            return obj("result", "true", "autoaudit", "true", "message", "");
        });
        routes.put("commentlist.do", r -> {
            List<Object> out = new ArrayList<>();
            int after = "2".equals(r.p("type")) ? r.i("commentid", Integer.MAX_VALUE) : Integer.MAX_VALUE;
            for (int i = store.comments.size() - 1; i >= 0 && out.size() < r.i("page", 10); i--) {
                Map<String, Object> c = store.comments.get(i);
                if (str(c, "titleid").equals(r.p("titleid")) && Integer.parseInt(str(c, "commentid")) < after) {
                    String[] keys = {"commentid", "clienttype", "context", "infotime", "address", "nameimage", "name",
                        "goodnum", "isgood"};
                    Map<String, Object> m = new LinkedHashMap<>();
                    for (String k : keys) {
                        m.put(k, str(c, k));
                    }
                    m.put("isgood", store.praisedBy.contains("c" + str(c, "commentid") + "|" + r.p("uuid")) ? "1" : "0");
                    out.add(m);
                }
            }
            return obj("infolist", out);
        });
        routes.put("blog_c.do", r -> obj("resource", store.site.get("blogs")));
        routes.put("weather_new.do", r -> {
            Map<String, Object> c = Store.find(maps(store.site.get("cities")), "cityid", r.p("citycode"));
            if (c != null) {
                return obj("resultcode", "200", "reason", "查询成功", "result", obj(
                        "airindex", obj("PM2.5", str(c, "pm25"), "advice", str(c, "advice")),
                        "future", Arrays.asList(obj("nightpicurl", str(c, "pic"), "weather", str(c, "weather"),
                                "temperature", str(c, "temperature"), "wind", str(c, "wind")))));
            }
            return err("404", "暂无该城市天气");
        });
        routes.put("area_new.do", r -> {
            List<Object> out = new ArrayList<>();
            for (Map<String, Object> c : maps(store.site.get("cities"))) {
                out.add(obj("cityname", str(c, "cityname"), "cityid", str(c, "cityid")));
            }
            return obj("citys", out);
        });
        routes.put("pushinfolist.do", r -> {
            List<Map<String, Object>> pushes = new ArrayList<>(maps(store.site.get("push")));
            pushes.sort((a, b) -> Long.compare(Store.ms(str(b, "sendtime")), Store.ms(str(a, "sendtime"))));
            List<Object> out = new ArrayList<>();
            for (Map<String, Object> p : pushes) {
                Map<String, Object> item = store.findItem(str(p, "titleid"));
                String send = String.valueOf(Store.ms(str(p, "sendtime")));
                if (item == null || "2".equals(r.p("type")) && !r.p("sendtime").isEmpty()
                        && Long.parseLong(send) >= Long.parseLong(r.p("sendtime"))) {
                    continue;
                }
                Map<String, Object> m = obj("resourceid", str(item, "resourceid"), "resname", str(item, "resname"));
                m.putAll(store.itemOut(item));
                m.put("sendtime", send);
                out.add(m);
            }
            return obj("resource", Arrays.asList(obj("flag", Store.flag(out), "resourcetitle", first(out, r.i("page", 10)))));
        });
        routes.put("searchinfolist.do", r -> {
            List<String> keywords = r.params.getOrDefault("keyword", new ArrayList<>());
            Map<String, String> fields = new LinkedHashMap<>();
            for (String k : new String[] {"wh", "fwdw", "title"}) {
                fields.put(k, r.p(k));
            }
            if (r.params.containsKey("title")) {
                keywords = keywords.size() > 1 ? keywords.subList(1, keywords.size()) : new ArrayList<>();
            } else {
                for (String k : keywords) {
                    store.countSearch(k.trim());
                }
            }
            List<Map<String, Object>> found = store.search(r.p("resourceid"), keywords, fields, r.p("starttime"),
                    r.p("endtime"));
            int num = r.i("num", 10);
            int page = Math.max(1, r.i("page", 1));
            found = found.subList(Math.min(found.size(), (page - 1) * num), Math.min(found.size(), page * num));
            Map<String, Map<String, Object>> groups = new LinkedHashMap<>();
            for (Map<String, Object> item : found) {
                maps(groups.computeIfAbsent(str(item, "resourceid"), k -> obj("resourceid", k,
                        "resname", str(item, "resname"), "resourcetitle", new ArrayList<>())).get("resourcetitle"))
                        .add(store.itemOut(item));
            }
            return obj("resource", new ArrayList<>(groups.values()));
        });
        routes.put("wordranklist.do", r -> {
            List<Map.Entry<String, Integer>> words = new ArrayList<>(store.hotWords.entrySet());
            words.sort((a, b) -> b.getValue() - a.getValue());
            List<Object> out = new ArrayList<>();
            for (Map.Entry<String, Integer> w : first(words, r.i("size", 10))) {
                out.add(w.getKey());
            }
            return out;
        });
        routes.put("login.do", r -> {
            Map<String, Object> u = store.users.get(r.p("loginid"));
            if (u == null || !str(u, "password").equalsIgnoreCase(r.p("password"))) {
                return obj("result", "false", "message", "用户名或密码错误");
            }
            return user(u, "登录成功");
        });
        routes.put("regist.do", r -> {
            String id = r.p("loginid");
            Map<String, Object> u = store.users.get(id);
            boolean social = Arrays.asList("2", "3", "4", "5").contains(r.p("type"));
            if (id.isEmpty()) {
                return obj("result", "false", "message", "账号不能为空");
            }
            if (u != null && !social) {
                return obj("result", "false", "message", "该账号已注册");
            }
            if ("1".equals(r.p("type")) && !r.p("phonecode").equals(store.smsCodes.get(id))) {
                return obj("result", "false", "message", "验证码错误");
            }
            u = u == null ? new LinkedHashMap<>() : u;
            for (String k : new String[] {"loginid", "type", "name", "headurl", "phone", "email"}) {
                u.put(k, r.p(k));
            }
            if (!r.p("password").isEmpty()) {
                u.put("password", Store.md5(r.p("password")));
            }
            if (str(u, "name").isEmpty()) {
                u.put("name", id); // phone registration sends no name: the account shows its number
            }
            store.users.put(id, u);
            store.smsCodes.remove(id);
            return obj("result", "true", "message", social ? "" : "注册成功");
        });
        routes.put("updatepass.do", r -> {
            Map<String, Object> u = store.users.get(r.p("loginid"));
            if (u == null) {
                return obj("result", "false", "message", "账号不存在");
            }
            if (r.p("phonecode").isEmpty() || !r.p("phonecode").equals(store.smsCodes.get(r.p("loginid")))) {
                return obj("result", "false", "message", "验证码错误");
            }
            u.put("password", Store.md5(r.p("password")));
            store.smsCodes.remove(r.p("loginid"));
            return obj("result", "true", "message", "修改成功");
        });
        routes.put("sendcode.do", r -> {
            String to = r.p("phone").isEmpty() ? r.p("loginid") : r.p("phone");
            if (to.isEmpty() || r.p("phone").isEmpty() && !store.users.containsKey(to)) {
                return obj("result", "false", "message", to.isEmpty() ? "号码为空" : "账号不存在");
            }
            String code = String.format("%06d", random.nextInt(1_000_000));
            store.smsCodes.put(to, code);
            if (log) {
                System.out.println("[sms] " + to + ": " + code);
            }
            return obj("result", "true", "code", code);
        });
        routes.put("bookcatesdimension.do", r -> {
            Object classes = map(store.site.get("subscribe")).get("classes");
            return obj("flag", Store.flag(classes), "classes", classes);
        });
        routes.put("bookcateslist.do", r -> {
            List<Object> out = new ArrayList<>();
            for (Map<String, Object> s : maps(map(store.site.get("subscribe")).get("resources"))) {
                Map<String, Object> c = store.columnOut(store.column(str(s, "resourceid")));
                c.put("hudongurl", c.remove("lightappurl"));
                c.put("classid", str(s, "classid"));
                out.add(c);
            }
            return obj("flag", Store.flag(out), "resource", out);
        });
        routes.put("mybookcateslist.do", r -> {
            List<Object> out = new ArrayList<>();
            for (Map.Entry<String, Long> e : store.subscriptions.getOrDefault(r.p("loginid"), new LinkedHashMap<>()).entrySet()) {
                out.add(obj("resourceid", e.getKey(), "oprtime", String.valueOf(e.getValue())));
            }
            return obj("result", "success", "resource", out);
        });
        routes.put("mybookcates.do", r -> {
            if (r.p("loginid").isEmpty() || !store.users.containsKey(r.p("loginid"))) {
                return obj("result", "false", "message", "请先登录");
            }
            if (store.column(r.p("resourceid")) == null) {
                return obj("result", "false", "message", "栏目不存在");
            }
            Map<String, Long> mine = store.subscriptions.computeIfAbsent(r.p("loginid"), k -> new LinkedHashMap<>());
            if ("1".equals(r.p("type"))) {
                mine.put(r.p("resourceid"), System.currentTimeMillis());
                return obj("result", "success", "message", "订阅成功");
            }
            mine.remove(r.p("resourceid"));
            return obj("result", "success", "message", "取消订阅成功");
        });
        routes.put("cardinfolist.do", r -> {
            List<Object> out = new ArrayList<>();
            for (Map<String, Object> c : store.children(r.p("cateid"))) {
                Map<String, Object> m = store.columnOut(c);
                m.put("resourcetitle", items(store.resource(str(c, "resourceid")), 4));
                out.add(m);
            }
            return obj("flag", Store.flag(out), "resource", out);
        });
        routes.put("offlinelist.do", r -> {
            List<Object> out = new ArrayList<>();
            for (Object id : list(store.site.get("offline"))) {
                out.add(obj("resourceid", id, "resname", str(store.resource((String) id), "name"),
                        "ziptime", zipTime((String) id)));
            }
            return obj("resource", out);
        });
        routes.put("offlineupdate.do", r -> {
            String[] ids = r.p("resid").split(",");
            String[] times = r.p("ziptime").split(",", -1);
            List<Object> out = new ArrayList<>();
            for (int i = 0; i < ids.length; i++) {
                if (ids[i].isEmpty()) {
                    continue;
                }
                String now = list(store.site.get("offline")).contains(ids[i]) ? zipTime(ids[i]) : "";
                String had = i < times.length ? times[i] : "";
                out.add(obj("resourceid", ids[i], "ziptime", now, "updateflag", !now.isEmpty() && !now.equals(had) ? "1" : "0"));
            }
            return obj("resource", out);
        });
        routes.put("offlinedownload.do", r -> {
            String id = r.p("resourceid");
            return list(store.site.get("offline")).contains(id) && !failingDownloads.contains(id) ? new Bytes("application/zip", offlineZip(id)) : null;
        });
        routes.put("ebookcates.do", r -> {
            List<Object> out = new ArrayList<>();
            List<String> under = new ArrayList<>(Arrays.asList(r.p("parid").isEmpty() ? "0" : r.p("parid")));
            for (Map<String, Object> b : maps(store.site.get("ebooks"))) {
                if (under.contains(str(b, "parid"))) {
                    under.add(str(b, "resourceid"));
                    Map<String, Object> parent = ebook(str(b, "parid"));
                    out.add(obj("resourceid", str(b, "resourceid"), "parid", str(b, "parid"), "name", str(b, "name"),
                            "type", str(b, "type"), "catename", str(parent, "name"), "version",
                            b.containsKey("version") ? str(b, "version") : "1",
                            "imageurl", store.files + "/img/book" + str(b, "resourceid") + "_source.png"));
                }
            }
            return obj("resource", out);
        });
        routes.put("ebookdetail.do", r -> {
            Map<String, Object> b = ebook(r.p("resourceid"));
            if (b == null || !"1".equals(str(b, "type"))) {
                return err("404", "图书不存在");
            }
            String id = str(b, "resourceid");
            int size = Media.pdf("book" + id + ".pdf").length;
            return obj("resource", Arrays.asList(obj("resourceid", id, "name", str(b, "name"), "author", str(b, "author"),
                    "size", String.format("%.1fK", size / 1024.0), "time", String.valueOf(Store.ms(str(b, "time"))),
                    "profile", str(b, "profile"), "imageurl", store.files + "/img/book" + id + "_source.png",
                    "bigimageurl", store.files + "/img/book" + id + "_big.png",
                    "downloadurl", store.files + "/book/book" + id + ".pdf")));
        });
        routes.put("uploadfeed.do", r -> {
            if (r.p("content").isEmpty()) {
                return obj("result", "false", "errormsg", "反馈内容不能为空");
            }
            store.addFeedback(obj("siteid", r.p("siteid"), "content", r.p("content"), "contact", r.p("contact"),
                    "loginname", r.p("loginname")));
            return obj("result", "true", "errormsg", "");
        });
        routes.put("list.do", r -> {
            List<Object> out = new ArrayList<>();
            long before = "2".equals(r.p("type")) && !r.p("sendtime").isEmpty() ? Long.parseLong(r.p("sendtime")) : Long.MAX_VALUE;
            for (int i = store.feedback.size() - 1; i >= 0 && out.size() < r.i("page", 10); i--) {
                Map<String, Object> f = store.feedback.get(i);
                if (Long.parseLong(str(f, "createtime")) < before) {
                    out.add(obj("iid", str(f, "iid"), "siteid", str(f, "siteid"), "content", str(f, "content"),
                            "contact", str(f, "contact"), "createtime", str(f, "createtime"),
                            "loginname", str(f, "loginname")));
                }
            }
            return obj("infolist", out);
        });
        routes.put("upload.do", r -> {
            List<Object> pics = new ArrayList<>();
            List<Object> videos = new ArrayList<>();
            List<Object> voices = new ArrayList<>();
            for (Media.Part p : r.files) {
                String name = store.uploads.size() + 1 + "-" + p.filename.replaceAll("[^\\w.-]", "_");
                store.uploads.put(name, p.data);
                String url = store.files + "/upload/" + name;
                String lower = name.toLowerCase();
                (lower.matches(".*\\.(mp4|3gp|mov|avi)") ? videos : lower.matches(".*\\.(mp3|amr|aac|wav)") ? voices
                        : pics).add(url);
            }
            return obj("result", r.files.isEmpty() ? "false" : "true", "picjsonArray", pics, "videojson", videos,
                    "voicejson", voices);
        });
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> map(Object o) {
        return o instanceof Map ? (Map<String, Object>) o : new LinkedHashMap<>();
    }

    private Map<String, Object> columns(List<Map<String, Object>> cols, boolean withFlag) {
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> c : cols) {
            out.add(store.columnOut(c));
        }
        return withFlag ? obj("flag", Store.flag(out), "resource", out) : obj("resource", out);
    }

    private List<Object> items(Map<String, Object> res, int n) {
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> item : first(store.items(res), n)) {
            out.add(store.itemOut(item));
        }
        return out;
    }

    private Map<String, Object> firstItem(String resourceId) {
        Map<String, Object> res = store.resource(resourceId);
        return res == null || store.items(res).isEmpty() ? null : store.items(res).get(0);
    }

    /**
     * infolist.do: resourceid (one id, or a comma list for column lists), page = how many items, type 1 = first
     * page, type 2 = the items after the row topid/orderid (the client's order is topid desc, orderid asc).
     */
    private Object infoList(Req r) {
        boolean cursor = r.params.containsKey("topid");
        List<Object> resources = new ArrayList<>();
        List<Object> whole = new ArrayList<>();
        for (String id : r.p("resourceid").split(",")) {
            Map<String, Object> res = store.resource(id.trim());
            if (res == null) {
                continue;
            }
            List<Map<String, Object>> all = store.items(res);
            List<Map<String, Object>> page = all;
            if (cursor && "2".equals(r.p("type")) && !r.p("orderid").isEmpty()) {
                long top = r.i("topid", 0);
                long order = r.i("orderid", 0);
                page = new ArrayList<>();
                for (Map<String, Object> item : all) {
                    long t = num(item, "topid", 0);
                    if (t < top || t == top && num(item, "orderid", 0) > order) {
                        page.add(item);
                    }
                }
            }
            List<Object> out = new ArrayList<>();
            for (Map<String, Object> item : first(page, r.i("page", 10))) {
                out.add(store.itemOut(item));
            }
            for (Map<String, Object> item : all) {
                whole.add(store.itemOut(item));
            }
            resources.add(obj("resourceid", id.trim(), "resname", str(res, "name"), "infonum", String.valueOf(all.size()),
                    "resourcetitle", out));
        }
        if (resources.isEmpty()) {
            return err("404", "栏目不存在");
        }
        return obj("flag", Store.flag(whole), "resource", resources);
    }

    private Map<String, Object> ebook(String id) {
        return Store.find(maps(store.site.get("ebooks")), "resourceid", id);
    }

    /** An article as infocontent.do and the offline zip's json.txt give it, with the given text as titlecontent. */
    private Map<String, Object> article(Map<String, Object> item, String html) {
        String id = str(item, "titleid");
        return obj("titleid", id, "titletext", str(item, "titletext"), "subtitle", str(item, "subtitle"),
                "time", str(item, "time"), "source", str(item, "source"), "titlecontent", html,
                "titlesubtext", str(item, "titlesubtext"), "url", str(item, "url"), "downurl", webUrl(id));
    }

    /** The article's web page (served by file()). */
    private String webUrl(String titleId) {
        return store.files + "/web/info" + titleId + ".html";
    }

    private Map<String, Object> user(Map<String, Object> u, String message) {
        return obj("result", "true", "message", message, "type", str(u, "type"), "loginid", str(u, "loginid"),
                "name", str(u, "name"), "headurl", str(u, "headurl"), "phone", str(u, "phone"), "email", str(u, "email"));
    }

    private String zipTime(String resourceId) {
        long max = 0;
        for (Map<String, Object> item : store.items(store.resource(resourceId))) {
            max = Math.max(max, num(item, "time", 0));
        }
        return String.valueOf(max);
    }

    /**
     * offlinedownload.do: {id}/json.txt (the list), {id}/info{titleid}/json.txt (each article, links made relative)
     * and beside it the article's images and attachments.
     */
    private byte[] offlineZip(String id) {
        Map<String, Object> res = store.resource(id);
        Map<String, byte[]> entries = new LinkedHashMap<>();
        List<Object> list = new ArrayList<>();
        Pattern link = Pattern.compile(Pattern.quote(store.files) + "/(img|att)/([^\"'\\s<>]+)");
        for (Map<String, Object> item : store.items(res)) {
            String dir = id + "/info" + str(item, "titleid") + "/";
            String html = store.content(item);
            Matcher m = link.matcher(html + " " + str(item, "imageurl").replace(",", " "));
            while (m.find()) {
                String name = m.group(2);
                entries.put(dir + name, "img".equals(m.group(1)) ? Media.PNG
                        : name.endsWith(".pdf") ? Media.pdf(name) : ("placeholder " + name + "\n").getBytes(StandardCharsets.UTF_8));
            }
            Map<String, Object> row = store.itemOut(item);
            String first = str(item, "imageurl").split(",")[0];
            row.put("imageurl", first.isEmpty() ? "" : "info" + str(item, "titleid") + "/"
                    + first.substring(first.lastIndexOf('/') + 1));
            list.add(row);
            entries.put(dir + "json.txt", Json.write(article(item, link.matcher(html).replaceAll("$2")))
                    .getBytes(StandardCharsets.UTF_8));
        }
        entries.put(id + "/json.txt", Json.write(obj("resourceid", id, "resname", str(res, "name"),
                "resourcetitle", list)).getBytes(StandardCharsets.UTF_8));
        return Media.zip(entries);
    }
}
