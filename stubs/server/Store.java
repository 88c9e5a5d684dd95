// Small replacement for the app's content server, for this project's runs and tests: seed data and what clients post.
package server;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

/**
 * The server's data: seed files (site.json, infos.json) with "${files}" replaced by the server's own file URL, and
 * in memory what clients post (users, SMS codes, comments, feedback, praise, visits, subscriptions, searches).
 * Callers hold the Store's lock.
 */
final class Store {
    static final ZoneId ZONE = ZoneId.of("Asia/Shanghai");
    private static final Pattern DIGITS = Pattern.compile("\\d{9,}");
    private static final DateTimeFormatter DATE_TIME = DateTimeFormatter.ofPattern("yyyy-M-d H:mm");
    private static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("yyyy-M-d");
    /** Keys of an info item in list answers, in the order the parsers read them; "commentcount" etc. are ints. */
    static final List<String> ITEM_KEYS = Arrays.asList("titleid", "titletext", "titlesubtext", "time", "source",
            "orderid", "imageurl", "url", "topid", "poilocation", "poitype", "address", "infotype", "listtype", "ztid",
            "zname", "commentcount", "iscomment", "audiotime", "audiourl", "tagname", "tagcolor", "fwdw", "fwsj", "wh");
    static final Set<String> INT_KEYS = new HashSet<>(Arrays.asList("orderid", "topid", "commentcount",
            "iscomment", "issearch", "channeltype"));

    final String files;
    final Map<String, Object> site;
    final Map<String, Map<String, Object>> resources = new LinkedHashMap<>();
    final List<Map<String, Object>> columns;

    final Map<String, Map<String, Object>> users = new LinkedHashMap<>();
    final Map<String, String> smsCodes = new HashMap<>();
    final List<Map<String, Object>> comments = new ArrayList<>();
    final List<Map<String, Object>> feedback = new ArrayList<>();
    final Map<String, Integer> praise = new HashMap<>();
    final Set<String> praisedBy = new HashSet<>();
    final Map<String, Integer> visits = new HashMap<>();
    final Map<String, Map<String, Long>> subscriptions = new HashMap<>();
    final Map<String, Integer> hotWords = new LinkedHashMap<>();
    final Map<String, byte[]> uploads = new LinkedHashMap<>();
    private int nextId = 1;

    @SuppressWarnings("unchecked")
    Store(File dataDir, String files) throws IOException {
        this.files = files;
        site = (Map<String, Object>) load(new File(dataDir, "site.json"));
        columns = maps(site.get("columns"));
        Map<String, Object> infos = (Map<String, Object>) load(new File(dataDir, "infos.json"));
        for (Map.Entry<String, Object> e : infos.entrySet()) {
            Map<String, Object> res = (Map<String, Object>) e.getValue();
            res.put("resourceid", e.getKey());
            List<Map<String, Object>> items = maps(res.get("items"));
            for (int k = 0; k < items.size(); k++) {
                normalize(items.get(k), res, k + 1);
            }
            resources.put(e.getKey(), res);
        }
        for (Map<String, Object> u : maps(site.get("users"))) {
            u.put("password", md5(str(u, "password")));
            users.put(str(u, "loginid"), u);
        }
        for (Map<String, Object> c : maps(site.get("comments"))) {
            addComment(c);
        }
        for (Map<String, Object> f : maps(site.get("feedback"))) {
            f.put("createtime", String.valueOf(ms(str(f, "createtime"))));
            addFeedback(f);
        }
        for (Map.Entry<String, Object> e : ((Map<String, Object>) site.get("hotwords")).entrySet()) {
            hotWords.put(e.getKey(), ((Number) e.getValue()).intValue());
        }
    }

    private Object load(File f) throws IOException {
        String text = new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
        return Json.parse(text.replace("${files}", files));
    }

    /** Fills an item's defaults: ids, epoch-ms time, order, image url variants. */
    private void normalize(Map<String, Object> item, Map<String, Object> res, int index) {
        String rid = str(res, "resourceid");
        item.putIfAbsent("titleid", rid + String.format("%02d", index));
        item.put("resourceid", rid);
        item.put("resname", str(res, "name"));
        item.putIfAbsent("listtype", "2");
        item.putIfAbsent("infotype", "1");
        item.putIfAbsent("source", "本站");
        item.putIfAbsent("orderid", (long) index);
        item.putIfAbsent("topid", 0L);
        item.put("time", String.valueOf(item.containsKey("time") ? ms(str(item, "time"))
                : ms("2024-05-01 08:00") - index * 3600_000L));
        List<String> urls = new ArrayList<>();
        for (Object name : list(item.get("img"))) {
            urls.add(files + "/img/" + name + "_source.png");
        }
        item.put("imageurl", String.join(",", urls));
    }

    // ---- info items ----

    Map<String, Object> resource(String id) {
        return resources.get(id);
    }

    /** Items of a resource in the client's order: topid descending, then orderid ascending. */
    List<Map<String, Object>> items(Map<String, Object> res) {
        List<Map<String, Object>> l = new ArrayList<>(maps(res.get("items")));
        l.sort(Comparator.comparingLong((Map<String, Object> m) -> -num(m, "topid", 0))
                .thenComparingLong(m -> num(m, "orderid", 0)));
        return l;
    }

    Map<String, Object> findItem(String titleId) {
        for (Map<String, Object> res : resources.values()) {
            for (Map<String, Object> item : maps(res.get("items"))) {
                if (str(item, "titleid").equals(titleId)) {
                    return item;
                }
            }
        }
        return null;
    }

    /** An item as the list parsers read it (commentcount counts stored comments too). */
    Map<String, Object> itemOut(Map<String, Object> item) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (String k : ITEM_KEYS) {
            m.put(k, INT_KEYS.contains(k) ? (Object) num(item, k, "iscomment".equals(k) ? 1 : 0) : str(item, k));
        }
        m.put("commentcount", num(item, "commentcount", 0) + commentCount(str(item, "titleid")));
        return m;
    }

    String content(Map<String, Object> item) {
        String html = item.containsKey("content") ? str(item, "content")
                : "<p>" + (str(item, "titlesubtext").isEmpty() ? str(item, "titletext") : str(item, "titlesubtext")) + "</p>";
        for (Map<String, Object> a : maps(item.get("attachments"))) {
            html += "<p>附件：<a href=\"" + files + "/att/" + str(a, "file") + "\">" + str(a, "name") + "</a></p>";
        }
        return html;
    }

    /** Adds an article at the top of a resource's unpinned items; returns its titleid. */
    String publish(String resourceId, String title, String content) {
        Map<String, Object> res = resources.get(resourceId);
        long minOrder = 0;
        for (Map<String, Object> m : maps(res.get("items"))) {
            minOrder = Math.min(minOrder, num(m, "orderid", 0));
        }
        Map<String, Object> item = new LinkedHashMap<>();
        item.put("titleid", "9" + String.format("%04d", nextId++));
        item.put("titletext", title);
        item.put("content", content);
        item.put("orderid", minOrder - 1);
        normalize(item, res, 1);
        item.put("time", String.valueOf(System.currentTimeMillis()));
        maps(res.computeIfAbsent("items", k -> new ArrayList<>())).add(item);
        return str(item, "titleid");
    }

    /** Items matching every given condition (keywords in title, summary or text; condition fields contain). */
    List<Map<String, Object>> search(String resourceId, List<String> keywords, Map<String, String> fields,
            String start, String end) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> res : resources.values()) {
            if (!resourceId.isEmpty() && !resourceId.equals(str(res, "resourceid"))) {
                continue;
            }
            next:
            for (Map<String, Object> item : items(res)) {
                String text = str(item, "titletext") + " " + str(item, "titlesubtext") + " "
                        + content(item).replaceAll("<[^>]*>", "");
                for (String k : keywords) {
                    if (!k.isEmpty() && !text.contains(k)) {
                        continue next;
                    }
                }
                for (Map.Entry<String, String> f : fields.entrySet()) {
                    String have = "title".equals(f.getKey()) ? str(item, "titletext") : str(item, f.getKey());
                    if (!f.getValue().isEmpty() && !have.contains(f.getValue())) {
                        continue next;
                    }
                }
                long day = str(item, "fwsj").isEmpty() ? num(item, "time", 0) : ms(str(item, "fwsj"));
                if (!start.isEmpty() && day < ms(start) || !end.isEmpty() && day >= ms(end) + 86400_000L) {
                    continue;
                }
                out.add(item);
            }
        }
        return out;
    }

    void countSearch(String word) {
        if (!word.isEmpty()) {
            hotWords.merge(word, 1, Integer::sum);
        }
    }

    // ---- columns ----

    Map<String, Object> column(String id) {
        return find(columns, "resourceid", id);
    }

    List<Map<String, Object>> children(String parId) {
        return where(columns, "parid", parId);
    }

    List<Map<String, Object>> channelColumns(String channelId) {
        return where(columns, "channelid", channelId);
    }

    /** A column's orderid; without one, its place in site.json (from 1). */
    long order(Map<String, Object> c) {
        return num(c, "orderid", columns.indexOf(c) + 1);
    }

    Map<String, Object> columnOut(Map<String, Object> c) {
        Map<String, Object> m = new LinkedHashMap<>();
        String id = str(c, "resourceid");
        for (String k : new String[] {"resourceid", "resourcename", "resourcetype", "commontype", "hudongtype",
                "inventtype", "parid", "lightappurl", "cateimgurl", "islogin", "bannerid", "orderid", "weibotype",
                "iscomment", "issearch", "time", "isshowtopview"}) {
            m.put(k, INT_KEYS.contains(k) ? (Object) num(c, k, "iscomment".equals(k) ? 1 : 0) : str(c, k));
        }
        m.put("orderid", order(c));
        if (str(c, "cateimgurl").isEmpty()) {
            m.put("cateimgurl", files + "/img/col" + id + "_source.png");
        }
        m.put("time", String.valueOf(ms(c.containsKey("time") ? str(c, "time") : "2024-05-01 08:00")));
        m.put("isshowtopview", c.containsKey("isshowtopview") ? str(c, "isshowtopview") : "0");
        return m;
    }

    // ---- posted data ----

    int commentCount(String titleId) {
        int n = 0;
        for (Map<String, Object> c : comments) {
            if (str(c, "titleid").equals(titleId)) {
                n++;
            }
        }
        return n;
    }

    Map<String, Object> comment(String commentId) {
        return find(comments, "commentid", commentId);
    }

    void addComment(Map<String, Object> c) {
        c.put("commentid", String.valueOf(comments.size() + 1));
        c.put("infotime", String.valueOf(c.containsKey("infotime") ? ms(str(c, "infotime")) : System.currentTimeMillis()));
        c.putIfAbsent("goodnum", "0");
        c.putIfAbsent("isgood", "0");
        comments.add(c);
    }

    void addFeedback(Map<String, Object> f) {
        f.put("iid", String.valueOf(feedback.size() + 1));
        f.putIfAbsent("createtime", String.valueOf(System.currentTimeMillis()));
        feedback.add(f);
    }

    // ---- helpers ----

    /** A flag that stays the same while the data stays the same. */
    static String flag(Object data) {
        return "f" + Integer.toHexString(Json.write(data).hashCode());
    }

    /** Epoch ms of "yyyy-MM-dd HH:mm", "yyyy-M-d" or digits (China time). */
    static long ms(String text) {
        text = text.trim();
        if (DIGITS.matcher(text).matches()) {
            return Long.parseLong(text);
        }
        if (text.contains(":")) {
            return LocalDateTime.parse(text, DATE_TIME).atZone(ZONE).toInstant().toEpochMilli();
        }
        return LocalDate.parse(text, DATE).atStartOfDay(ZONE).toInstant().toEpochMilli();
    }

    static String md5(String s) {
        try {
            byte[] d = java.security.MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
            StringBuilder b = new StringBuilder();
            for (byte x : d) {
                b.append(String.format("%02x", x & 0xff));
            }
            return b.toString();
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The maps whose value of key reads as value, in list order. */
    static List<Map<String, Object>> where(List<Map<String, Object>> list, String key, String value) {
        List<Map<String, Object>> l = new ArrayList<>();
        for (Map<String, Object> m : list) {
            if (str(m, key).equals(value)) {
                l.add(m);
            }
        }
        return l;
    }

    /** The first map whose value of key reads as value, or null. */
    static Map<String, Object> find(List<Map<String, Object>> list, String key, String value) {
        for (Map<String, Object> m : list) {
            if (str(m, key).equals(value)) {
                return m;
            }
        }
        return null;
    }

    static String str(Map<String, Object> m, String k) {
        Object v = m == null ? null : m.get(k);
        return v == null ? "" : v.toString();
    }

    static long num(Map<String, Object> m, String k, long def) {
        Object v = m.get(k);
        if (v instanceof Number) {
            return ((Number) v).longValue();
        }
        try {
            return v == null || v.toString().isEmpty() ? def : Long.parseLong(v.toString());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    @SuppressWarnings("unchecked")
    static List<Object> list(Object o) {
        return o instanceof List ? (List<Object>) o : Collections.emptyList();
    }

    @SuppressWarnings("unchecked")
    static List<Map<String, Object>> maps(Object o) {
        return o instanceof List ? (List<Map<String, Object>>) o : new ArrayList<>();
    }
}
