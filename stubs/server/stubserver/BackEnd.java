package stubserver;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The app's own back end on http://localhost:
 * GET /api/preferences?application_id=ID&os_id=1&ver=V  preferences XML of the seed's prefs, with
 *     platform_id, base_url and site_url of the running platform's site (another id than the app's
 *     own is a hub website: same site, its name carries the id);
 * POST /api/push_update (form ids="ID[,ID]")  JSON {ID:{title,unix_time,permalink,post_id,org_link}}
 *     of the newest published post;
 * GET /api/shorten?url=U  a short URL http://localhost/s/N as plain text; GET /s/N redirects to U.
 */
public class BackEnd implements StubServer.Part {
    public void register() {
        StubServer.route("localhost/api/", this::handle);
        StubServer.route("localhost/s/", this::handle);
    }

    void handle(Req r) throws IOException {
        Store d = StubServer.data();
        if (r.path.startsWith("/s/")) {
            int n = number(r.path.substring(3));
            if (n < 1 || n > d.shortUrls.size())
                r.text(404, "No short URL " + r.path);
            else
                r.redirect(d.shortUrls.get(n - 1));
        } else if (r.path.equals("/api/preferences")) {
            preferences(r, d);
        } else if (r.path.equals("/api/push_update")) {
            pushUpdate(r, d);
        } else if (r.path.equals("/api/shorten") && r.param("url", null) != null) {
            r.text(200, "http://localhost/s/" + d.shorten(r.param("url")));
        } else {
            r.text(404, "No back end call " + r.path);
        }
    }

    private void preferences(Req r, Store d) throws IOException {
        String id = r.param("application_id", null);
        if (id == null) {
            r.xml(400, "<mysiteapp result=\"error\"><error>application_id missing</error></mysiteapp>");
            return;
        }
        Map<String, String> prefs;
        synchronized (d.prefs) {
            prefs = new LinkedHashMap<String, String>(d.prefs);
        }
        String ownId = prefs.remove("application_id");
        if (!id.equals(ownId))
            prefs.put("app_name", prefs.get("app_name") + " (site " + id + ")");
        Site site = StubServer.site();
        prefs.put("platform_id", site.platformId());
        prefs.put("base_url", site.baseUrl());
        prefs.put("site_url", site.siteUrl());
        StringBuilder x = new StringBuilder("<mysiteapp>\n<preferences>\n");
        for (Map.Entry<String, String> e : prefs.entrySet())
            x.append(' ').append(Req.el(e.getKey(), e.getValue())).append('\n');
        r.xml(200, x.append("</preferences>\n</mysiteapp>\n").toString());
    }

    private void pushUpdate(Req r, Store d) throws IOException {
        List<Store.Post> posts = d.publishedPosts();
        StringBuilder json = new StringBuilder("{");
        for (String id : Store.list(r.param("ids", "").replace("\"", ""))) {
            if (posts.isEmpty())
                break;
            Store.Post p = posts.get(0);
            String link = StubServer.site().permalink(p);
            json.append(json.length() > 1 ? "," : "").append(Req.quote(id)).append(":{")
                    .append("\"title\":").append(Req.quote(p.title))
                    .append(",\"unix_time\":").append(p.date)
                    .append(",\"permalink\":").append(Req.quote(link))
                    .append(",\"post_id\":").append(Req.quote(String.valueOf(p.id)))
                    .append(",\"org_link\":").append(Req.quote(link)).append('}');
        }
        r.json(200, json.append('}').toString());
    }

    private static int number(String s) {
        try {
            return Integer.parseInt(s);
        } catch (NumberFormatException e) {
            return -1;
        }
    }
}
