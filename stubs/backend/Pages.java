// Stand-in for the web pages the app loads (tab pages, article, topic, live, vote and app-store pages), each with the meta tags and JavaScript calls the app reads.
package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static backend.Store.str;

final class Pages {

    private Pages() {
    }

    static String page(Store s, String path, Map<String, String> q, String base, String url) {
        String db = "&db=" + s.db;
        switch (path) {
            case "/m/wz": {
                JsonObject p = s.data.getAsJsonObject("pages").getAsJsonObject("wz");
                StringBuilder b = new StringBuilder("<ul>");
                for (JsonObject t : s.tipoffs) {
                    JsonObject o = s.tipoff(t, base);
                    b.append(link(str(o, "url"), str(o, "cart") + " " + str(o, "dat")));
                }
                return doc(str(p, "title"), str(p, "des"), str(p, "pic"), url, b.append("</ul>").toString());
            }
            case "/m/wlmq": {
                JsonObject p = s.data.getAsJsonObject("pages").getAsJsonObject("wlmq");
                StringBuilder b = new StringBuilder();
                for (JsonElement e : s.data.getAsJsonArray("epaper")) {
                    b.append("<p>").append(esc(str(e.getAsJsonObject(), "title"))).append("<br><img width=\"100%\" src=\"")
                            .append(esc(str(e.getAsJsonObject(), "picurl"))).append("\"></p>");
                }
                return doc(str(p, "title"), str(p, "des"), str(p, "pic"), url, b.toString());
            }
            case "/m/sv": {
                JsonObject p = s.data.getAsJsonObject("pages").getAsJsonObject("sv");
                return doc(str(p, "title"), str(p, "des"), str(p, "pic"), url, list(s, s.serviceItems, base));
            }
            case "/api/detail.aspx":
            case "/m/detail.aspx": {
                String id = q.getOrDefault("id", "").trim();
                JsonObject item = s.items.get(id);
                for (JsonObject t : s.tipoffs) {
                    if (item == null && id.equals(str(t, "id"))) {
                        return doc(str(t, "cart"), str(t, "con"), str(t, "pic"), base + "m/detail.aspx?id=" + id + db,
                                "<h2>" + esc(str(t, "cart")) + "</h2><p>" + esc(str(t, "dat")) + "</p><div id=\"c\">" + esc(str(t, "con")) + "</div>");
                    }
                }
                if (item == null) {
                    return null;
                }
                JsonObject o = s.item(item, base);
                String pic = str(o, "share_pic");
                return doc(str(o, "title"), str(o, "des"), pic, str(o, "share_url"),
                        "<h2>" + esc(str(o, "title")) + "</h2><p>" + esc(str(o, "laiyuan") + " " + str(o, "dat")) + "</p>"
                        + (pic.isEmpty() ? "" : "<img width=\"100%\" src=\"" + esc(pic) + "\">")
                        + "<div id=\"c\">" + esc(str(o, "des")) + "</div>"
                        + "<p><a href=\"javascript:font(0)\">A-</a> <a href=\"javascript:font(1)\">A</a> <a href=\"javascript:font(2)\">A+</a>"
                        + " <button onclick=\"java_obj.share('" + esc(pic) + "')\">&#8599;</button>"
                        + " <button onclick=\"login()\">&#9786;</button> <span id=\"u\"></span></p>"
                        + "<script>function font(n){document.getElementById('c').style.fontSize=(14+3*n)+'px';if(window.java_obj)java_obj.setFront(''+n);}"
                        + "function appGetLoginData(u){document.getElementById('u').textContent=u?u.display_name:'';}"
                        + "function login(){var u=java_obj.appMemberLogin();if(u&&u!='null')appGetLoginData(JSON.parse(u));}"
                        + "if(window.java_obj)font(parseInt(java_obj.getFront()));</script>");
            }
            case "/m/detail_zt.aspx": {
                String id = q.getOrDefault("id", "");
                JsonObject topic = s.data.getAsJsonObject("topics").getAsJsonObject(id);
                if (topic == null) {
                    return null;
                }
                List<JsonObject> items = new ArrayList<>();
                for (JsonElement g : topic.getAsJsonArray("groups")) {
                    g.getAsJsonObject().getAsJsonArray("list").forEach(i -> items.add(i.getAsJsonObject()));
                }
                return doc(str(topic, "title"), str(topic, "des"), str(topic, "pic"), base + "m/detail_zt.aspx?id=" + id + db,
                        "<h2>" + esc(str(topic, "title")) + "</h2>" + list(s, items, base));
            }
            case "/m/zhibo.aspx": {
                JsonObject live = s.liveEntry(q.getOrDefault("category", ""));
                if (live == null) {
                    return null;
                }
                return doc(str(live, "post_title"), str(live, "post_content"), str(live, "pic"), url,
                        "<h2>" + esc(str(live, "post_title")) + "</h2><p>" + esc(str(live, "post_date")) + "</p><img width=\"100%\" src=\""
                        + esc(str(live, "pic")) + "\"><p>" + esc(str(live, "post_content")) + "</p>");
            }
            case "/cms/news/vote/v.aspx": {
                String id = q.getOrDefault("i", "");
                JsonObject vote = s.data.getAsJsonObject("votes").getAsJsonObject(id);
                if (vote == null) {
                    return null;
                }
                StringBuilder b = new StringBuilder("<h2>" + esc(str(vote, "title")) + "</h2><ul>");
                for (JsonElement option : vote.getAsJsonArray("options")) {
                    b.append("<li>").append(esc(option.getAsString())).append("</li>");
                }
                return doc(str(vote, "title"), str(vote, "title"), "", base + "cms/news/vote/v.aspx?i=" + id + db, b.append("</ul>").toString());
            }
            default:
                return null;
        }
    }

    // The app-store page: the version check reads the 3 characters 3 after the start of the version label
    static String store(JsonObject p) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + esc(str(p, "name")) + "</title></head><body><h1>"
                + esc(str(p, "name")) + "</h1><p>" + esc(str(p, "version_label") + str(p, "version")) + "</p></body></html>";
    }

    private static String list(Store s, List<JsonObject> items, String base) {
        StringBuilder b = new StringBuilder("<ul>");
        for (JsonObject it : items) {
            JsonObject o = s.item(it, base);
            b.append(link(str(o, "link").isEmpty() ? base + "api/detail.aspx?id=" + str(o, "id") + "&db=" + s.db : str(o, "link"), str(o, "title")));
        }
        return b.append("</ul>").toString();
    }

    private static String link(String href, String text) {
        return "<li><a href=\"" + esc(href) + "\">" + esc(text) + "</a></li>";
    }

    private static String doc(String title, String des, String pic, String shareUrl, String body) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\">"
                + "<meta name=\"title\" content=\"" + esc(title) + "\"><meta name=\"description\" content=\"" + esc(des) + "\">"
                + "<meta name=\"pic\" content=\"" + esc(pic) + "\"><meta name=\"shareurl\" content=\"" + esc(shareUrl) + "\">"
                + "<title>" + esc(title) + "</title></head><body>" + body + "</body></html>";
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;").replace("'", "&#39;");
    }
}
