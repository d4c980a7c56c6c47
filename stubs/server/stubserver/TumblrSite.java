package stubserver;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Tumblr (platform 8): a stand-in for the API v2 of the blog conference2011.tumblr.com and for its
 * OAuth 1.0a sign-in, computed from the seed data:
 *   GET  api.tumblr.com/v2/blog/BLOG/posts?api_key=K[&offset=N][&limit=N][&tag=T][&id=ID][&notes_info=true]
 *        {"meta":..,"response":{"blog":..,"posts":[..],"total_posts":N}}, newest first, offset from 0.
 *        A post with a gallery is a photo post, one that links outside the blog a link post, the
 *        others text posts. notes_info adds "notes": the seed comments as replies and the likes.
 *   POST api.tumblr.com/v2/user/like (id, reblog_key), OAuth header with an access token handed out
 *        here: the like is kept in data().likes and shows among the post's notes.
 *   www.tumblr.com/oauth/request_token, /oauth/authorize?oauth_token=T (approves for the seed's
 *        first user and redirects to the callback with oauth_verifier), /oauth/access_token.
 * Signatures are not checked; tokens must be ones this stand-in handed out.
 */
public class TumblrSite implements Site {
    static final String BLOG = "conference2011.tumblr.com";
    static final String BASE = "http://api.tumblr.com/v2/blog/" + BLOG + "/";
    static final int DEFAULT_LIMIT = 20;
    private static final Pattern GALLERY = Pattern.compile("\\*\\*\\*GALLERY:(\\[.*?\\])\\*\\*\\*", Pattern.DOTALL);
    private static final Pattern SRC = Pattern.compile("\"src\":\"([^\"]+)\"");
    private static final Pattern HREF = Pattern.compile("href=\"(https?://[^\"]+)\"");

    /** request token -> {secret, callback, verifier} */
    private final Map<String, String[]> mRequestTokens = new ConcurrentHashMap<String, String[]>();

    public String platform() {
        return "tumblr";
    }

    public String platformId() {
        return "8";
    }

    public String baseUrl() {
        return BASE;
    }

    public String siteUrl() {
        return "http://" + BLOG;
    }

    public String permalink(Store.Post p) {
        return BASE + "posts?notes_info=true&id=" + p.id;
    }

    public void register() {
        StubServer.route("api.tumblr.com", this::api);
        StubServer.route("www.tumblr.com/oauth", this::oauth);
    }

    // ---- API v2 ----

    void api(Req r) throws IOException {
        Store d = StubServer.data();
        if (r.path.equals("/v2/user/like")) {
            like(r, d);
        } else if (r.path.equals("/v2/blog/" + BLOG + "/posts")) {
            posts(r, d);
        } else {
            r.json(404, meta(404, "Not Found") + "[]}");
        }
    }

    private void posts(Req r, Store d) throws IOException {
        List<Store.Post> posts = new ArrayList<Store.Post>();
        String tag = r.param("tag"), id = r.param("id");
        for (Store.Post p : d.publishedPosts())
            if ((tag == null || containsIgnoreCase(p.tags, tag)) && (id == null || id.equals(String.valueOf(p.id))))
                posts.add(p);
        // No upper bound is put on limit, so a limit above 20 returns that many posts, unlike
        // Tumblr, which serves at most 20 per call; the api_key parameter is not checked either,
        // while Tumblr refuses a posts request without a valid key.
        int offset = Math.max(0, number(r.param("offset"), 0)), limit = Math.max(1, number(r.param("limit"), DEFAULT_LIMIT));
        boolean notes = "true".equals(r.param("notes_info"));
        StringBuilder json = new StringBuilder(meta(200, "OK"))
                .append("{\"blog\":{\"name\":\"conference2011\",\"title\":").append(Req.quote(d.prefs.get("app_name")))
                .append(",\"url\":").append(Req.quote(siteUrl() + "/")).append("},\"posts\":[");
        for (int i = offset; i < Math.min(offset + limit, posts.size()); i++)
            post(json.append(i > offset ? "," : ""), d, posts.get(i), notes);
        r.json(200, json.append("],\"total_posts\":").append(posts.size()).append("}}").toString());
    }

    private void post(StringBuilder json, Store d, Store.Post p, boolean withNotes) {
        List<String> notes = notes(d, p);
        Matcher gallery = GALLERY.matcher(p.content), link = HREF.matcher(p.content);
        String type = gallery.find() ? "photo" : outsideLink(link) ? "link" : "text";
        json.append("{\"blog_name\":\"conference2011\",\"id\":").append(p.id)
                .append(",\"post_url\":").append(Req.quote(siteUrl() + "/post/" + p.id))
                .append(",\"type\":").append(Req.quote(type))
                .append(",\"date\":").append(Req.quote(Store.format(p.date, "yyyy-MM-dd HH:mm:ss") + " GMT"))
                .append(",\"timestamp\":").append(p.date)
                .append(",\"reblog_key\":").append(Req.quote(reblogKey(p)))
                .append(",\"tags\":[");
        for (int i = 0; i < p.tags.size(); i++)
            json.append(i > 0 ? "," : "").append(Req.quote(p.tags.get(i)));
        json.append("],\"note_count\":").append(notes.size());
        if (type.equals("photo")) {
            json.append(",\"caption\":").append(Req.quote(p.title)).append(",\"photos\":[");
            Matcher src = SRC.matcher(gallery.group(1));
            for (int i = 0; src.find(); i++) {
                // Every photo gets one fixed 240 by 180 size, used as both its only alt size and
                // its original size, unlike Tumblr, which reports each photo's real dimensions and
                // several scaled sizes.
                String size = "{\"url\":" + Req.quote(src.group(1)) + ",\"width\":240,\"height\":180}";
                json.append(i > 0 ? "," : "").append("{\"caption\":\"\",\"alt_sizes\":[").append(size)
                        .append("],\"original_size\":").append(size).append('}');
            }
            json.append(']');
        } else if (type.equals("link")) {
            json.append(",\"title\":").append(Req.quote(p.title)).append(",\"url\":").append(Req.quote(link.group(1)))
                    .append(",\"description\":").append(Req.quote(p.content));
        } else {
            json.append(",\"title\":").append(Req.quote(p.title)).append(",\"body\":").append(Req.quote(p.content));
        }
        if (withNotes) {
            json.append(",\"notes\":[");
            for (int i = 0; i < notes.size(); i++)
                json.append(i > 0 ? "," : "").append(notes.get(i));
            json.append(']');
        }
        json.append('}');
    }

    /** The post's notes, newest first: the seed comments as replies, then the likes. */
    private List<String> notes(Store d, Store.Post p) {
        List<String> notes = new ArrayList<String>();
        for (Map<String, String> like : d.likes)
            if (String.valueOf(p.id).equals(like.get("id")))
                notes.add(0, note("like", like.get("timestamp"), like.get("blog_name"), null));
        for (Store.Comment c : d.comments(p.id))
            notes.add(note("reply", String.valueOf(c.date), c.author.toLowerCase().replaceAll("[^a-z0-9]", ""), c.text));
        return notes;
    }

    private static String note(String type, String timestamp, String blogName, String text) {
        return "{\"type\":" + Req.quote(type) + ",\"timestamp\":" + timestamp + ",\"blog_name\":" + Req.quote(blogName)
                + ",\"blog_url\":" + Req.quote("http://" + blogName + ".tumblr.com/")
                + (text == null ? "" : ",\"reply_text\":" + Req.quote(text)) + "}";
    }

    private void like(Req r, Store d) throws IOException {
        Store.User user = d.sessions.get(oauthParam(r, "oauth_token", ""));
        if (!r.method.equals("POST") || user == null) {
            r.json(401, meta(401, "Not Authorized") + "[]}");
            return;
        }
        Store.Post p = d.post(number(r.param("id"), 0));
        if (p == null || !p.isPublished() || !reblogKey(p).equals(r.param("reblog_key"))) {
            r.json(404, meta(404, "Not Found") + "[]}");
            return;
        }
        Map<String, String> like = new ConcurrentHashMap<String, String>();
        like.put("id", String.valueOf(p.id));
        like.put("reblog_key", reblogKey(p));
        like.put("blog_name", user.nickname);
        like.put("user", user.login);
        like.put("timestamp", String.valueOf(Store.now()));
        d.likes.add(like);
        r.json(200, meta(200, "OK") + "[]}");
    }

    // ---- OAuth 1.0a ----

    void oauth(Req r) throws IOException {
        Store d = StubServer.data();
        if (r.path.equals("/oauth/request_token")) {
            // Any non-empty consumer key is accepted and no signature is checked, unlike Tumblr,
            // which rejects the keys of apps it does not know and unsigned requests.
            if (oauthParam(r, "oauth_consumer_key", "").isEmpty()) {
                r.text(401, "oauth_problem=consumer_key_rejected");
                return;
            }
            String token = random(), secret = random();
            mRequestTokens.put(token, new String[] {secret, oauthParam(r, "oauth_callback", "oob"), null});
            r.reply(200, "application/x-www-form-urlencoded", "oauth_token=" + token + "&oauth_token_secret=" + secret
                    + "&oauth_callback_confirmed=true");
        } else if (r.path.equals("/oauth/authorize")) {
            String token = r.param("oauth_token", "");
            String[] request = mRequestTokens.get(token);
            if (request == null) {
                r.html(401, "<html><body>Unknown request token</body></html>");
                return;
            }
            // The seed's first user approves the app at once.
            request[2] = random();
            String callback = request[1];
            r.redirect(callback + (callback.contains("?") ? "&" : "?") + "oauth_token=" + token + "&oauth_verifier=" + request[2]);
        } else if (r.path.equals("/oauth/access_token")) {
            String token = oauthParam(r, "oauth_token", "");
            String[] request = mRequestTokens.get(token);
            if (request == null || request[2] == null || !request[2].equals(oauthParam(r, "oauth_verifier", ""))) {
                r.text(401, "oauth_problem=token_rejected");
                return;
            }
            mRequestTokens.remove(token);
            // The access token always belongs to the seed's first user, and the token secret
            // handed back is not kept, so later requests are never checked against it as Tumblr
            // would check them.
            String access = d.signIn(d.users.get(0));
            r.reply(200, "application/x-www-form-urlencoded", "oauth_token=" + access + "&oauth_token_secret=" + random());
        } else {
            r.text(404, "No such OAuth step");
        }
    }

    /** A parameter of the OAuth Authorization header, else of the query or form. */
    private static String oauthParam(Req r, String name, String fallback) {
        String header = r.exchange.getRequestHeaders().getFirst("Authorization");
        if (header != null) {
            Matcher m = Pattern.compile(name + "=\"([^\"]*)\"").matcher(header);
            if (m.find())
                return Req.decode(m.group(1));
        }
        return r.param(name, fallback);
    }

    // ---- helpers ----

    private static String meta(int status, String msg) {
        return "{\"meta\":{\"status\":" + status + ",\"msg\":" + Req.quote(msg) + "},\"response\":";
    }

    private static String reblogKey(Store.Post p) {
        return String.format("%08x", ("reblog-" + p.id + "-" + p.date).hashCode());
    }

    private static boolean outsideLink(Matcher link) {
        while (link.find())
            if (!link.group(1).startsWith("http://localhost/"))
                return true;
        return false;
    }

    private static String random() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    private static boolean containsIgnoreCase(List<String> list, String value) {
        for (String s : list)
            if (s.equalsIgnoreCase(value))
                return true;
        return false;
    }

    private static int number(String s, int fallback) {
        try {
            return Integer.parseInt(s);
        } catch (Exception e) {
            return fallback;
        }
    }
}
