// Stand-in for one database (db=wlmq or db=wwwlmq) of the app's web back end: content from data.json, posts kept in memory.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class Store {

    // The keys of the app's News bean, written for every item
    private static final String[] NEWS_KEYS = {"id", "title", "label", "link", "keys", "pic", "pics", "des", "laiyuan", "dat",
            "share_url", "share_title", "share_pic", "share_des", "audio_url", "ali_url", "picurl", "desc", "m3u8_fd", "mp4_fd",
            "duration", "hits", "link_url"};

    final String db;
    final JsonObject data;
    final Map<String, JsonObject> items = new LinkedHashMap<>();
    final List<JsonObject> serviceItems = new ArrayList<>();
    private final List<JsonObject> users = new ArrayList<>();
    private final List<JsonObject> comments = new ArrayList<>();
    private final List<String[]> collections = new ArrayList<>();
    private final Map<String, Integer> hits = new HashMap<>();
    private final List<JsonObject> feedback = new ArrayList<>();
    private final List<JsonObject> invites = new ArrayList<>();
    final List<JsonObject> tipoffs = new ArrayList<>();
    private int nextUser = 1;
    private int nextComment = 1;
    private int nextTipoff = 1;

    Store(String db, JsonObject data) {
        this.db = db;
        this.data = data;
        for (JsonElement c : data.getAsJsonArray("channels")) {
            index(c.getAsJsonObject().getAsJsonArray("groups"));
        }
        for (Map.Entry<String, JsonElement> t : data.getAsJsonObject("topics").entrySet()) {
            index(t.getValue().getAsJsonObject().getAsJsonArray("groups"));
        }
        for (JsonElement u : data.getAsJsonArray("users")) {
            users.add(u.getAsJsonObject().deepCopy());
            nextUser = Math.max(nextUser, Integer.parseInt(str(u.getAsJsonObject(), "user_id")) + 1);
        }
        for (JsonElement t : data.getAsJsonArray("tipoffs")) {
            tipoffs.add(0, t.getAsJsonObject().deepCopy());
        }
        for (JsonElement c : data.getAsJsonArray("comments")) {
            JsonObject o = c.getAsJsonObject();
            addComment(str(o, "post_id"), user(str(o, "user_id")), str(o, "content"), str(o, "dat"));
        }
    }

    private void index(JsonArray groups) {
        for (JsonElement g : groups) {
            for (JsonElement i : g.getAsJsonObject().getAsJsonArray("list")) {
                JsonObject item = i.getAsJsonObject();
                items.putIfAbsent(str(item, "id"), item);
                if ("sv".equals(str(g.getAsJsonObject(), "type"))) {
                    serviceItems.add(item);
                }
            }
        }
    }

    // api/d/start.ashx
    JsonObject start() {
        JsonObject o = data.getAsJsonObject("start").deepCopy();
        JsonArray cart = new JsonArray();
        for (JsonElement c : data.getAsJsonArray("channels")) {
            JsonObject ch = new JsonObject();
            for (String k : new String[]{"id", "cart", "isshow"}) {
                ch.addProperty(k, str(c.getAsJsonObject(), k));
            }
            cart.add(ch);
        }
        o.add("cart", cart);
        return o;
    }

    // api/d/posts2024.ashx: a channel's groups, or a topic's (category=0&topicid=..); channel 797 filtered by district
    JsonObject posts(Map<String, String> q, String base) {
        List<JsonObject> groups = new ArrayList<>();
        String topic = q.getOrDefault("topicid", "");
        String category = q.getOrDefault("category", "");
        JsonObject source = null;
        if (!topic.isEmpty() && "0".equals(category)) {
            source = data.getAsJsonObject("topics").getAsJsonObject(topic);
        } else {
            for (JsonElement c : data.getAsJsonArray("channels")) {
                if (category.equals(str(c.getAsJsonObject(), "id"))) {
                    source = c.getAsJsonObject();
                }
            }
        }
        String district = q.getOrDefault("cartname", "");
        boolean filter = "797".equals(category) && !district.isEmpty() && !district.equals(str(data, "all_districts"));
        if (source != null) {
            for (JsonElement g : source.getAsJsonArray("groups")) {
                JsonObject group = g.getAsJsonObject().deepCopy();
                if (filter) {
                    JsonArray kept = new JsonArray();
                    for (JsonElement i : group.getAsJsonArray("list")) {
                        if (district.equals(str(i.getAsJsonObject(), "area"))) {
                            kept.add(i);
                        }
                    }
                    group.add("list", kept);
                }
                if (group.getAsJsonArray("list").size() > 0) {
                    groups.add(group);
                }
            }
        }
        return newsSet(page(groups, q), base);
    }

    // api/d/search.ashx: items whose title, summary, source or district holds the words
    JsonObject search(Map<String, String> q, String base) {
        String words = q.getOrDefault("title", "").trim();
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject item : items.values()) {
            if (!words.isEmpty() && (str(item, "title").contains(words) || str(item, "des").contains(words)
                    || str(item, "laiyuan").contains(words) || str(item, "area").equals(words))) {
                found.add(item);
            }
        }
        return newsSet(rows(page(found, q)), base);
    }

    // api/d/posts_tuji.ashx
    JsonObject atlas(Map<String, String> q) {
        JsonArray pics = data.getAsJsonObject("atlases").getAsJsonArray(q.getOrDefault("category", ""));
        JsonObject o = new JsonObject();
        o.addProperty("error", pics == null ? "1" : "0");
        o.add("data", pics == null ? new JsonArray() : pics);
        return o;
    }

    // api/d/comments.ashx
    JsonObject comments(Map<String, String> q, String base) {
        String action = q.getOrDefault("action", "");
        String postId = q.getOrDefault("post_id", "");
        String userId = q.getOrDefault("user_id", "");
        if ("add".equals(action)) {
            JsonObject user = user(userId);
            String content = q.getOrDefault("comment_content", "").trim();
            if (user == null) {
                return reply(1, msg("no_user"));
            }
            if (content.isEmpty() || postId.isEmpty()) {
                return reply(1, msg("missing"));
            }
            JsonArray one = new JsonArray();
            one.add(addComment(postId, user, content, now()));
            return reply(0, one);
        }
        if ("mylist".equals(action) || postId.isEmpty() && !userId.isEmpty()) {
            List<JsonObject> posts = new ArrayList<>();
            for (JsonObject c : comments) {
                JsonObject item = items.get(str(c, "comment_post_ID"));
                if (userId.equals(str(c, "user_id")) && item != null && !posts.contains(item)) {
                    posts.add(item);
                }
            }
            return newsSet(rows(page(posts, q)), base);
        }
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject c : comments) {
            if (postId.equals(str(c, "comment_post_ID"))) {
                list.add(c);
            }
        }
        return reply(0, array(page(list, q)));
    }

    private JsonObject addComment(String postId, JsonObject user, String content, String date) {
        JsonObject c = new JsonObject();
        c.addProperty("comment_ID", String.valueOf(nextComment++));
        c.addProperty("comment_post_ID", postId);
        c.addProperty("comment_author", str(user, "display_name"));
        c.addProperty("comment_date", date);
        c.addProperty("comment_content", content);
        c.addProperty("user_id", str(user, "user_id"));
        c.addProperty("comment_approved", "1");
        c.addProperty("comment_author_email", str(user, "user_email"));
        c.addProperty("comment_parent", "0");
        c.addProperty("user_head", str(user, "user_head"));
        comments.add(0, c);
        return c;
    }

    // api/d/user_collection.ashx: add toggles (data 0 = removed, 1 = collected); list pages the user's items
    JsonObject collection(Map<String, String> q, String base) {
        String userId = q.getOrDefault("user_id", "");
        if ("add".equals(q.get("action"))) {
            if (user(userId) == null) {
                return reply(1, msg("no_user"));
            }
            String infId = q.getOrDefault("inf_id", "");
            for (String[] c : collections) {
                if (c[0].equals(userId) && c[1].equals(infId)) {
                    collections.remove(c);
                    return reply(0, 0);
                }
            }
            collections.add(0, new String[]{userId, infId});
            return reply(0, 1);
        }
        List<JsonObject> list = new ArrayList<>();
        for (String[] c : collections) {
            if (c[0].equals(userId) && items.containsKey(c[1])) {
                list.add(items.get(c[1]));
            }
        }
        return newsSet(rows(page(list, q)), base);
    }

    // api/d/hits.ashx
    JsonObject hit(Map<String, String> q) {
        String id = q.getOrDefault("id", "");
        if (id.isEmpty()) {
            return reply(1, msg("missing"));
        }
        return reply(0, hits.merge(id, 1, Integer::sum));
    }

    // api/d/login.ashx
    JsonObject login(Map<String, String> q) {
        String action = q.getOrDefault("action", "");
        String email = q.getOrDefault("user_email", "");
        String pass = q.getOrDefault("user_pass", "");
        switch (action) {
            case "login": {
                JsonObject user = null;
                for (JsonObject u : users) {
                    if (!email.isEmpty() && email.equals(str(u, "user_email"))) {
                        user = u;
                    }
                }
                if (user == null) {
                    return reply(1, msg("no_user"));
                }
                return pass.equals(str(user, "user_pass")) ? reply(0, publicUser(user)) : reply(1, msg("bad_pass"));
            }
            case "wxlogin":
            case "qqlogin":
            case "wblogin": {
                String openid = q.getOrDefault("openid", "");
                if (openid.isEmpty()) {
                    return reply(1, msg("missing"));
                }
                for (JsonObject u : users) {
                    if ((action + ":" + openid).equals(str(u, "openid"))) {
                        return reply(0, publicUser(u));
                    }
                }
                JsonObject u = newUser(q.getOrDefault("nickname", ""), "", "", q.getOrDefault("user_head", ""));
                u.addProperty("openid", action + ":" + openid);
                return reply(0, publicUser(u));
            }
            case "register": {
                String nickname = q.getOrDefault("nickname", "");
                if (nickname.isEmpty() || email.isEmpty() || pass.isEmpty()) {
                    return reply(1, msg("missing"));
                }
                for (JsonObject u : users) {
                    if (email.equals(str(u, "user_email"))) {
                        return reply(1, msg("dup_user"));
                    }
                }
                newUser(nickname, email, pass, "");
                return reply(0, msg("registered"));
            }
            case "zhuxiao": {
                JsonObject user = user(q.getOrDefault("user_id", ""));
                if (user == null) {
                    return reply(1, msg("no_user"));
                }
                users.remove(user);
                collections.removeIf(c -> c[0].equals(str(user, "user_id")));
                return reply(0, msg("ok"));
            }
            default:
                return reply(1, msg("missing"));
        }
    }

    private JsonObject newUser(String name, String email, String pass, String head) {
        JsonObject u = new JsonObject();
        u.addProperty("user_id", String.valueOf(nextUser++));
        u.addProperty("user_email", email);
        u.addProperty("user_pass", pass);
        u.addProperty("display_name", name);
        u.addProperty("user_head", head.isEmpty() || "null".equals(head) ? str(data, "default_head") : head);
        users.add(u);
        return u;
    }

    private static JsonObject publicUser(JsonObject u) {
        JsonObject o = new JsonObject();
        for (String k : new String[]{"user_id", "display_name", "user_head", "user_email"}) {
            o.addProperty(k, str(u, k));
        }
        return o;
    }

    JsonObject user(String id) {
        for (JsonObject u : users) {
            if (!id.isEmpty() && id.equals(str(u, "user_id"))) {
                return u;
            }
        }
        return null;
    }

    // api/d/user.ashx
    JsonObject userInfo(Map<String, String> q) {
        JsonObject user = user(q.getOrDefault("user_id", ""));
        return user == null ? reply(1, msg("no_user")) : reply(0, publicUser(user));
    }

    // api/d/feedback.ashx: add stores
    JsonObject feedback(Map<String, String> q) {
        String con = q.getOrDefault("con", "").trim();
        if (con.isEmpty()) {
            return reply(1, msg("missing"));
        }
        JsonObject f = new JsonObject();
        f.addProperty("tel", q.getOrDefault("tel", ""));
        f.addProperty("con", con);
        f.addProperty("dat", now());
        feedback.add(0, f);
        return reply(0, msg("ok"));
    }

    // api/d/area.ashx
    JsonObject areas() {
        return reply("0", data.getAsJsonArray("districts"));
    }

    // api/d/yaoqing.ashx: the invite code is the inviter's user id (the QR carries &uid=<id>)
    JsonObject invite(Map<String, String> q) {
        String uid = q.getOrDefault("uid", "");
        if ("list".equals(q.get("action"))) {
            List<JsonObject> list = new ArrayList<>();
            for (JsonObject i : invites) {
                if (uid.equals(str(i, "inviter"))) {
                    JsonObject invitee = user(str(i, "user_id"));
                    JsonObject r = new JsonObject();
                    r.addProperty("user_id", str(i, "user_id"));
                    r.addProperty("display_name", invitee == null ? "" : str(invitee, "display_name"));
                    r.addProperty("user_head", invitee == null ? "" : str(invitee, "user_head"));
                    r.addProperty("dat", str(i, "dat"));
                    list.add(r);
                }
            }
            return reply("0", array(list));
        }
        String code = q.getOrDefault("yqm", "").trim();
        if (user(uid) == null) {
            return reply("1", msg("no_user"));
        }
        if (user(code) == null || code.equals(uid)) {
            return reply("1", msg("bad_code"));
        }
        for (JsonObject i : invites) {
            if (uid.equals(str(i, "user_id"))) {
                return reply("1", msg("invited"));
            }
        }
        JsonObject i = new JsonObject();
        i.addProperty("inviter", code);
        i.addProperty("user_id", uid);
        i.addProperty("dat", now());
        invites.add(0, i);
        return reply("0", msg("ok"));
    }

    // api/d/shipin.ashx and api/d/yinpin.ashx: one entry per {"list":[..]} group
    JsonObject media(String key, Map<String, String> q) {
        List<JsonObject> all = new ArrayList<>();
        for (JsonElement e : data.getAsJsonArray(key)) {
            all.add(e.getAsJsonObject());
        }
        JsonArray groups = new JsonArray();
        for (JsonObject e : page(all, q)) {
            JsonObject entry = e.deepCopy();
            if (entry.has("hits")) {
                entry.addProperty("hits", String.valueOf(hits(entry)));
            }
            JsonArray one = new JsonArray();
            one.add(entry);
            JsonObject g = new JsonObject();
            g.add("list", one);
            groups.add(g);
        }
        return reply("0", groups);
    }

    // baoliao.ashx
    JsonObject tipoffList(Map<String, String> q, String base) {
        String userId = q.getOrDefault("user_id", "");
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject t : tipoffs) {
            if (userId.isEmpty() || userId.equals(str(t, "user_id"))) {
                list.add(tipoff(t, base));
            }
        }
        return reply(0, array(page(list, q)));
    }

    JsonObject tipoff(JsonObject t, String base) {
        JsonObject o = t.deepCopy();
        JsonObject user = user(str(t, "user_id"));
        o.addProperty("display_name", user == null ? "" : str(user, "display_name"));
        o.addProperty("user_head", user == null ? "" : str(user, "user_head"));
        o.addProperty("url", base + "m/detail.aspx?id=" + str(t, "id") + "&db=" + db);
        String live = str(t, "zhibo_id");
        o.addProperty("ali_url", "0".equals(live) ? "" : base + "m/zhibo.aspx?category=" + live + "&db=" + db);
        return o;
    }

    // baoliao.ashx?action=add
    JsonObject addTipoff(Map<String, String> q) {
        JsonObject t = new JsonObject();
        t.addProperty("id", "p" + nextTipoff++);
        for (String k : new String[]{"user_id", "cart", "con", "tel", "state"}) {
            t.addProperty(k, q.getOrDefault(k, ""));
        }
        t.addProperty("dat", now());
        t.addProperty("zhibo_id", "0");
        tipoffs.add(0, t);
        return reply(0, t);
    }

    // zhibo/zhibolist.ashx
    JsonObject live(Map<String, String> q, String base) {
        String category = q.getOrDefault("category", "");
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : data.getAsJsonArray("live")) {
            JsonObject entry = e.getAsJsonObject();
            if (category.isEmpty() || category.equals(str(entry, "category"))) {
                JsonObject o = entry.deepCopy();
                String url = base + "m/zhibo.aspx?category=" + str(entry, "ID") + "&db=" + db;
                o.addProperty("ali_url", url);
                o.addProperty("share_url", url);
                list.add(o);
            }
        }
        return reply("0", array(page(list, q)));
    }

    JsonObject liveEntry(String id) {
        for (JsonElement e : data.getAsJsonArray("live")) {
            if (id.equals(str(e.getAsJsonObject(), "ID"))) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    // An item as the app's News bean reads it; links, share card and hits are filled in here
    JsonObject item(JsonObject it, String base) {
        JsonObject o = new JsonObject();
        for (String k : NEWS_KEYS) {
            o.addProperty(k, str(it, k));
        }
        String id = str(it, "id");
        String detail = base + "api/detail.aspx?id=" + id + "&db=" + db;
        if ("0".equals(str(it, "label")) && str(it, "link").isEmpty()) {
            o.addProperty("link", detail);
        }
        if ("3".equals(str(it, "label")) && str(it, "ali_url").isEmpty()) {
            o.addProperty("ali_url", base + "m/zhibo.aspx?category=" + str(it, "keys") + "&db=" + db);
        }
        fill(o, "share_url", base + "m/detail.aspx?id=" + id + "&db=" + db);
        fill(o, "share_title", str(it, "title"));
        fill(o, "share_pic", str(it, "pic").split("#")[0]);
        fill(o, "share_des", str(it, "des"));
        o.addProperty("hits", String.valueOf(hits(it)));
        o.addProperty("iscomment", it.has("iscomment") && it.get("iscomment").getAsBoolean());
        return o;
    }

    int hits(JsonObject it) {
        String base = str(it, "hits");
        return (base.isEmpty() ? 0 : Integer.parseInt(base)) + hits.getOrDefault(str(it, "id"), 0);
    }

    private static void fill(JsonObject o, String key, String value) {
        if (str(o, key).isEmpty()) {
            o.addProperty(key, value);
        }
    }

    private JsonObject newsSet(List<JsonObject> groups, String base) {
        JsonArray out = new JsonArray();
        for (JsonObject g : groups) {
            JsonObject group = new JsonObject();
            for (String k : new String[]{"type", "tname", "timg", "more", "turl"}) {
                group.addProperty(k, str(g, k));
            }
            JsonArray list = new JsonArray();
            for (JsonElement i : g.getAsJsonArray("list")) {
                list.add(item(i.getAsJsonObject(), base));
            }
            group.add("list", list);
            out.add(group);
        }
        return reply("0", out);
    }

    // one "news" row per item
    private static List<JsonObject> rows(List<JsonObject> found) {
        List<JsonObject> groups = new ArrayList<>();
        for (JsonObject item : found) {
            JsonArray one = new JsonArray();
            one.add(item);
            JsonObject g = new JsonObject();
            g.addProperty("type", "news");
            g.add("list", one);
            groups.add(g);
        }
        return groups;
    }

    private static <T> List<T> page(List<T> all, Map<String, String> q) {
        int per = number(q.get("per"), 20);
        int from = (number(q.get("page"), 1) - 1) * per;
        return from < 0 || per <= 0 || from >= all.size() ? new ArrayList<>() : all.subList(from, Math.min(all.size(), from + per));
    }

    private static int number(String s, int otherwise) {
        try {
            return Integer.parseInt(s.trim());
        } catch (Exception e) {
            return otherwise;
        }
    }

    private static JsonArray array(List<JsonObject> list) {
        JsonArray a = new JsonArray();
        list.forEach(a::add);
        return a;
    }

    private String msg(String key) {
        return str(data.getAsJsonObject("msg"), key);
    }

    static JsonObject reply(Object error, Object data) {
        JsonObject o = new JsonObject();
        if (error instanceof Number) {
            o.addProperty("error", (Number) error);
        } else {
            o.addProperty("error", (String) error);
        }
        if (data instanceof JsonElement) {
            o.add("data", (JsonElement) data);
        } else if (data instanceof Number) {
            o.addProperty("data", (Number) data);
        } else {
            o.addProperty("data", (String) data);
        }
        return o;
    }

    static String str(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }
}
