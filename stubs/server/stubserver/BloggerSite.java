package stubserver;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static stubserver.Req.el;
import static stubserver.Req.esc;

/**
 * Blogger (platform 5): blog BLOG on www.blogger.com, its HTML pages at http://localhost/blogger/,
 * and Google ClientLogin, as stand-ins computed from the seed data:
 *   www.google.com/accounts/ClientLogin (POST Email, Passwd)  "Auth=token" lines; 403 Error=BadAuthentication
 *   www.blogger.com/feeds/default/blogs (Authorization: GoogleLogin auth=token)  the user's blogs (writers have this one)
 *   www.blogger.com/feeds/BLOG/posts/default[?max-results=N&start-index=N&published-min=T&published-max=T]  posts feed
 *   www.blogger.com/feeds/BLOG/posts/default/-/LABEL  the label's posts; .../posts/default/ID  one entry
 *   POST www.blogger.com/feeds/BLOG/posts/default (Atom entry, signed in as a writer)  GData insert, 201 with the entry
 *   www.blogger.com/feeds/BLOG/ID/comments/default  comments feed; gd:image is blank.gif for guests
 *   www.blogger.com/comment-iframe.g?blogID=BLOG&postID=ID  comment form; POST commentBody, anonName, anonURL keeps it
 *   localhost/blogger/  home page with the yearly archive links; localhost/blogger/yyyy/MM/ID.html a post
 * Feeds the app parses date as 2011-06-05T10:00:00.000+0000; what GData parses (blogs feed, insert) as RFC 3339.
 */
public class BloggerSite implements Site {
    static final String BLOG = "58037";
    static final String FEEDS = "http://www.blogger.com/feeds/";
    static final String BASE = FEEDS + BLOG + "/posts/default";
    static final String SITE = "http://localhost/blogger/";
    static final String APP_DATE = "yyyy-MM-dd'T'HH:mm:ss.SSSZ", GDATA_DATE = "yyyy-MM-dd'T'HH:mm:ss.SSSXXX";
    static final String BLANK = "http://img1.blogblog.com/img/blank.gif";

    public String platform() {
        return "blogger";
    }

    public String platformId() {
        return "5";
    }

    public String baseUrl() {
        return BASE;
    }

    public String siteUrl() {
        return SITE;
    }

    public String permalink(Store.Post p) {
        return BASE + "/" + p.id;
    }

    public void register() {
        StubServer.route("www.blogger.com", this::handle);
        StubServer.route("www.google.com/accounts/ClientLogin", this::clientLogin);
        StubServer.route("localhost/blogger", this::page);
    }

    void handle(Req r) throws IOException {
        Store d = StubServer.data();
        String path = r.path.replaceAll("/+", "/").replaceAll("/$", "");
        String posts = "/feeds/" + BLOG + "/posts/default";
        Matcher comments = Pattern.compile("/feeds/" + BLOG + "/(\\d+)/comments/default").matcher(path);
        if (path.equals("/feeds/default/blogs")) {
            blogs(r, d);
        } else if (path.equals("/comment-iframe.g")) {
            commentForm(r, d);
        } else if (path.equals(posts) && r.method.equals("POST")) {
            insert(r, d);
        } else if (path.equals(posts) || path.startsWith(posts + "/-/")) {
            feed(r, d, path.startsWith(posts + "/-/") ? path.substring(posts.length() + 3) : null);
        } else if (path.matches(posts + "/\\d+")) {
            Store.Post p = d.post(Integer.parseInt(path.substring(posts.length() + 1)));
            if (p == null || !p.isPublished() || !p.type.equals("post"))
                r.text(404, "Post not found");
            else
                atom(r, 200, entry(new StringBuilder(), d, p, APP_DATE, true));
        } else if (comments.matches()) {
            Store.Post p = d.post(Integer.parseInt(comments.group(1)));
            if (p == null || !p.isPublished())
                r.text(404, "Post not found");
            else
                commentsFeed(r, d, p);
        } else {
            r.text(404, "No such blog or feed: " + path);
        }
    }

    // ---- feeds ----

    /** The posts feed, or a label's posts: newest first, published-min/max, start-index, max-results (default 25). */
    private void feed(Req r, Store d, String label) throws IOException {
        List<Store.Post> posts = d.publishedPosts();
        long min = time(r.param("published-min"), Long.MIN_VALUE), max = time(r.param("published-max"), Long.MAX_VALUE);
        for (Iterator<Store.Post> i = posts.iterator(); i.hasNext(); ) {
            Store.Post p = i.next();
            if (p.date < min || p.date >= max || (label != null && !labels(p).contains(label)))
                i.remove();
        }
        int start = Math.max(1, number(r.param("start-index"), 1)), count = Math.max(0, number(r.param("max-results"), 25));
        StringBuilder x = feedHead(d, "tag:blogger.com,1999:blog-" + BLOG, d.prefs.get("app_name"));
        for (Store.Category c : d.categories)
            x.append("<category term='").append(esc(c.name)).append("'/>\n");
        x.append("<link rel='alternate' type='text/html' href='").append(SITE).append("'/>\n")
                .append("<link rel='self' type='application/atom+xml' href='").append(esc(r.url())).append("'/>\n");
        if (start - 1 + count < posts.size())
            x.append("<link rel='next' type='application/atom+xml' href='")
                    .append(esc(r.urlWith("start-index", String.valueOf(start + count)))).append("'/>\n");
        x.append("<openSearch:totalResults>").append(posts.size()).append("</openSearch:totalResults>")
                .append("<openSearch:startIndex>").append(start).append("</openSearch:startIndex>")
                .append("<openSearch:itemsPerPage>").append(count).append("</openSearch:itemsPerPage>\n");
        for (Store.Post p : posts.subList(Math.min(start - 1, posts.size()), Math.min(start - 1 + count, posts.size())))
            entry(x, d, p, APP_DATE, false);
        atom(r, 200, x.append("</feed>\n").toString());
    }

    private void commentsFeed(Req r, Store d, Store.Post p) throws IOException {
        StringBuilder x = feedHead(d, "tag:blogger.com,1999:blog-" + BLOG + ".post" + p.id + "..comments",
                "Comments on " + p.title);
        // Every comment comes in one answer: start-index and max-results are not read here, while
        // Blogger pages a comments feed the way it pages the posts feed.
        for (Store.Comment c : d.comments(p.id))
            x.append("<entry>").append(el("id", "tag:blogger.com,1999:blog-" + BLOG + ".post-" + c.id))
                    .append(el("published", Store.format(c.date, APP_DATE)))
                    .append(el("updated", Store.format(c.date, APP_DATE)))
                    .append("<title type='text'>").append(esc(Store.plain(c.text))).append("</title>")
                    .append("<content type='html'>").append(esc(c.text)).append("</content>")
                    .append(author(c.author, c.user != null ? avatar(c.user) : BLANK)).append("</entry>\n");
        atom(r, 200, x.append("</feed>\n").toString());
    }

    /** The signed-in user's blogs: this one for a writer. */
    private void blogs(Req r, Store d) throws IOException {
        Store.User u = user(r, d);
        if (u == null) {
            r.text(401, "Authorization required");
            return;
        }
        StringBuilder x = new StringBuilder("<feed xmlns='http://www.w3.org/2005/Atom' xmlns:gd='http://schemas.google.com/g/2005'>")
                .append(el("id", "tag:blogger.com,1999:user-" + u.id + ".blogs"))
                .append(el("updated", Store.format(Store.now(), GDATA_DATE)))
                .append("<title type='text'>").append(esc(u.name)).append("'s Blogs</title>\n")
                .append(author(u.name, avatar(u)));
        if (u.canWrite())
            x.append("<entry>").append(el("id", "tag:blogger.com,1999:user-" + u.id + ".blog-" + BLOG))
                    .append(el("updated", Store.format(Store.now(), GDATA_DATE)))
                    .append("<title type='text'>").append(esc(d.prefs.get("app_name"))).append("</title>")
                    .append("<link rel='alternate' type='text/html' href='").append(SITE).append("'/>")
                    .append("<link rel='http://schemas.google.com/g/2005#post' type='application/atom+xml' href='")
                    .append(BASE).append("'/>").append(author(u.name, avatar(u))).append("</entry>\n");
        atom(r, 200, x.append("</feed>\n").toString());
    }

    // ---- writing ----

    /** GData insert: an Atom entry with title and content, by a signed-in writer. */
    private void insert(Req r, Store d) throws IOException {
        Store.User u = user(r, d);
        // Only title and content are read from the entry: its category elements are dropped, while
        // Blogger keeps them as the post's labels, and an app:control draft flag is not read
        // either.
        String title = unescape(text(r.body, "title")), content = unescape(text(r.body, "content"));
        if (u == null || !u.canWrite()) {
            r.text(u == null ? 401 : 403, "Not allowed to post to this blog");
        } else if (title.trim().isEmpty()) {
            r.text(400, "The post needs a title");
        } else {
            Store.Post p = new Store.Post();
            p.author = u;
            p.title = title;
            p.content = content;
            p.date = Store.now();
            synchronized (d) {
                p.id = d.nextPostId();
                d.posts.add(p);
            }
            r.header("Location", permalink(p));
            atom(r, 201, entry(new StringBuilder(), d, p, GDATA_DATE, true));
        }
    }

    private void commentForm(Req r, Store d) throws IOException {
        Store.Post p = BLOG.equals(r.param("blogID")) ? d.post(number(r.param("postID"), 0)) : null;
        if (p == null || !p.isPublished() || !p.commentsOpen) {
            r.html(404, "<html><body><p>This post does not take comments.</p></body></html>");
            return;
        }
        String status = "", error = "";
        if (r.method.equals("POST")) {
            String text = r.param("commentBody", "");
            if (text.trim().isEmpty()) {
                error = "Please write a comment.";
            } else {
                Store.Comment c = new Store.Comment();
                c.postId = p.id;
                c.author = r.param("anonName", "Anonymous");
                c.url = r.param("anonURL", "");
                c.text = text;
                d.addComment(c);
                status = "Your comment has been published.";
            }
        }
        String action = "comment-iframe.g?blogID=" + BLOG + "&postID=" + p.id;
        r.html(200, "<!DOCTYPE html>\n<html><head><meta charset='utf-8'><title>Post a comment</title>\n"
                + "<link href='http://www.blogger.com/css/comment.css' rel='stylesheet' type='text/css'>\n"
                + "</head><body>\n<h3>Post a comment on " + esc(p.title) + "</h3>\n"
                + "<div id='main-status'>" + esc(status) + "</div><div id='main-error'>" + esc(error) + "</div>\n"
                + "<form method='post' action='" + esc(action) + "'>\n"
                + "<textarea name='commentBody' rows='5'></textarea>\n"
                + "<p>Name <input name='anonName'> URL <input name='anonURL'></p>\n"
                + "<input type='submit' value='Publish'>\n</form>\n</body></html>\n");
    }

    /** ClientLogin: Email (login or e-mail) and Passwd of a seed user give an Auth token. */
    void clientLogin(Req r) throws IOException {
        Store d = StubServer.data();
        String email = r.param("Email", "");
        Store.User u = d.user(email, r.param("Passwd", ""));
        for (Store.User o : d.users)
            if (u == null && o.email.equalsIgnoreCase(email) && o.password.equals(r.param("Passwd", "")))
                u = o;
        if (u == null) {
            r.text(403, "Error=BadAuthentication\n");
        } else {
            String token = d.signIn(u);
            r.text(200, "SID=" + token + "\nLSID=" + token + "\nAuth=" + token + "\n");
        }
    }

    // ---- HTML pages ----

    /** The blog's home page (posts and the yearly archive) or one post's page. */
    void page(Req r) throws IOException {
        Store d = StubServer.data();
        Matcher post = Pattern.compile("/blogger/\\d{4}/\\d{2}/(\\d+)\\.html").matcher(r.path);
        StringBuilder h = new StringBuilder("<!DOCTYPE html>\n<html><head><meta charset='utf-8'><title>")
                .append(esc(d.prefs.get("app_name"))).append("</title></head><body>\n");
        if (post.matches()) {
            Store.Post p = d.post(Integer.parseInt(post.group(1)));
            if (p == null || !p.isPublished()) {
                r.html(404, "<html><body><p>Not found</p></body></html>");
                return;
            }
            h.append("<h2>").append(esc(p.title)).append("</h2>\n").append(p.content).append('\n');
        } else {
            TreeMap<String, Integer> years = new TreeMap<String, Integer>();
            for (Store.Post p : d.publishedPosts()) {
                h.append("<h3><a href='").append(htmlLink(p)).append("'>").append(esc(p.title)).append("</a></h3>\n");
                String year = Store.format(p.date, "yyyy");
                years.put(year, years.containsKey(year) ? years.get(year) + 1 : 1);
            }
            h.append("<div class='widget BlogArchive'><h2>Blog Archive</h2><ul>\n");
            // These search links come back to page, where the path never matches a post, so they
            // show the home page with every post; Blogger lists only that year's posts there.
            for (String year : years.descendingKeySet())
                h.append("<li><a class='post-count-link' href='").append(SITE).append("search?updated-min=").append(year)
                        .append("-01-01T00:00:00Z&updated-max=").append(Integer.parseInt(year) + 1)
                        .append("-01-01T00:00:00Z&max-results=").append(years.get(year)).append("'>").append(year)
                        .append("</a> <span class='post-count'>(").append(years.get(year)).append(")</span></li>\n");
            h.append("</ul></div>\n");
        }
        r.html(200, h.append("</body></html>\n").toString());
    }

    // ---- Atom pieces ----

    private StringBuilder feedHead(Store d, String id, String title) {
        return new StringBuilder("<feed xmlns='http://www.w3.org/2005/Atom' xmlns:openSearch='http://a9.com/-/spec/opensearchrss/1.0/'"
                + " xmlns:gd='http://schemas.google.com/g/2005' xmlns:thr='http://purl.org/syndication/thread/1.0'>\n")
                .append(el("id", id)).append(el("updated", Store.format(Store.now(), APP_DATE)))
                .append("<title type='text'>").append(esc(title)).append("</title>\n");
    }

    /** A post entry; standalone adds the namespaces of a document of its own. */
    private String entry(StringBuilder x, Store d, Store.Post p, String dates, boolean standalone) {
        x.append(standalone ? "<entry xmlns='http://www.w3.org/2005/Atom' xmlns:gd='http://schemas.google.com/g/2005'"
                + " xmlns:thr='http://purl.org/syndication/thread/1.0'>" : "<entry>")
                .append(el("id", "tag:blogger.com,1999:blog-" + BLOG + ".post-" + p.id))
                .append(el("published", Store.format(p.date, dates))).append(el("updated", Store.format(p.date, dates)));
        for (String label : labels(p))
            x.append("<category scheme='http://www.blogger.com/atom/ns#' term='").append(esc(label)).append("'/>");
        int comments = d.comments(p.id).size();
        x.append("<title type='text'>").append(esc(p.title)).append("</title>")
                .append("<content type='html'>").append(esc(p.content)).append("</content>")
                .append("<link rel='replies' type='application/atom+xml' href='").append(FEEDS).append(BLOG).append('/')
                .append(p.id).append("/comments/default' title='").append(comments).append(" Comments'/>")
                .append("<link rel='alternate' type='text/html' href='").append(htmlLink(p)).append("' title='")
                .append(esc(p.title)).append("'/>")
                .append("<link rel='self' type='application/atom+xml' href='").append(permalink(p)).append("'/>");
        if (p.author != null)
            x.append(author(p.author.name, avatar(p.author)));
        return x.append("<thr:total>").append(comments).append("</thr:total></entry>\n").toString();
    }

    private static String author(String name, String image) {
        return "<author>" + el("name", name) + el("email", "noreply@blogger.com")
                + "<gd:image rel='http://schemas.google.com/g/2005#thumbnail' width='16' height='16' src='"
                + esc(image) + "'/></author>";
    }

    private static String avatar(Store.User u) {
        return "http://localhost/img/avatar-" + Req.encode(u.login) + ".png";
    }

    private static String htmlLink(Store.Post p) {
        return SITE + Store.format(p.date, "yyyy/MM/") + p.id + ".html";
    }

    /** A post's labels: its categories' names. */
    private static List<String> labels(Store.Post p) {
        List<String> labels = new ArrayList<String>();
        for (Store.Category c : p.categories)
            if (c != null)
                labels.add(c.name);
        return labels;
    }

    private static void atom(Req r, int status, String xml) throws IOException {
        r.reply(status, "application/atom+xml", "<?xml version='1.0' encoding='UTF-8'?>\n" + xml);
    }

    /** The user of the request's "Authorization: GoogleLogin auth=token", or null. */
    private static Store.User user(Req r, Store d) {
        String auth = r.exchange.getRequestHeaders().getFirst("Authorization");
        return auth == null ? null : d.sessions.get(auth.replaceFirst("(?i)^GoogleLogin\\s+auth=", "").trim());
    }

    /** The text of the first element of that name (any prefix) in XML, or "". */
    private static String text(String xml, String tag) {
        Matcher m = Pattern.compile("<(?:\\w+:)?" + tag + "(?:\\s[^>]*)?>(.*?)</(?:\\w+:)?" + tag + ">", Pattern.DOTALL).matcher(xml);
        return m.find() ? m.group(1) : "";
    }

    private static String unescape(String s) {
        return s.replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"").replace("&apos;", "'")
                .replace("&#39;", "'").replace("&amp;", "&");
    }

    /** Unix seconds of an RFC 3339 time's first 19 characters (UTC); the fallback when missing. */
    private static long time(String s, long fallback) {
        try {
            // Only the first 19 characters are read, as UTC, so an offset such as +02:00 is
            // dropped; GData applies the offset given in published-min and published-max.
            return Store.utc("yyyy-MM-dd'T'HH:mm:ss").parse(s.substring(0, 19)).getTime() / 1000;
        } catch (Exception e) {
            return fallback;
        }
    }

    private static int number(String s, int fallback) {
        try {
            return Integer.parseInt(s.trim());
        } catch (Exception e) {
            return fallback;
        }
    }
}
