/*
 * Serves the blog's XML, HTML and sign-in replies from StubServer's data, choosing the reply by
 * the query parameters and taking the signed-in user from a session cookie.
 */
package stubserver;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

import static stubserver.Req.el;

/**
 * WordPress (platform 1) at http://localhost/wordpress/, answering as the blog's site plug-in does:
 * XML that the app's parser reads, chosen by the query parameters (the path is ignored):
 *   wp-login.php (POST log, pwd)                 <user> and a session cookie; ID 0 when refused
 *   wp-login.php?action=logout                   <logout><success>1</success></logout>
 *   ?msa_comment=1 (POST comment, comment_post_ID, [author, email, website])  new comment
 *   ?msa_newpost=init | ?msa_newpost=publish (POST the form)  new post, <postedit>
 *   ?msa_facebook_comment_page=1&url=U&app=A&screen=W  HTML page
 *   ?p=ID | ?page_id=ID                          post page: <post> and top-level <comment>s
 *   ?homepage_post=N&posts_num=M&cats_ar[]=C...  home page: <homepage> and <category> blocks
 *   anything else: post list, 10 a page (&paged=N) with <navigation type="next">, filtered by
 *   s (search), cat, tag, m (yyyyMM), author; posts_hide=1 drops the posts, sidebar_hide=0 adds the
 *   sidebar (<category>, <tag>, <archive>, <page>).
 * Lists and post pages carry a <user> with login_url and logout_url, filled in for the user that
 * the session cookie names.
 */
public class WordPressSite implements Site {
    static final String BASE = "http://localhost/wordpress/";
    /**
     * One fixed cookie name holds a bare session token here, whereas WordPress adds a per-site
     * hash to its logged-in cookie's name and stores the user, an expiry and a signed hash in the
     * cookie.
     */
    static final String COOKIE = "wordpress_logged_in";
    static final int PAGE_SIZE = 10;

    public String platform() {
        return "wordpress";
    }

    public String platformId() {
        return "1";
    }

    public String baseUrl() {
        return BASE;
    }

    public String siteUrl() {
        return "http://localhost/wordpress";
    }

    public String permalink(Store.Post p) {
        return BASE + (p.type.equals("page") ? "?page_id=" : "?p=") + p.id;
    }

    public void register() {
        StubServer.route("localhost/wordpress", this::handle);
    }

    void handle(Req r) throws IOException {
        Store d = StubServer.data();
        String token = r.cookie(COOKIE);
        Store.User user = token == null ? null : d.sessions.get(token);
        if (r.path.endsWith("wp-login.php")) {
            // The bare action is enough to log out here, whereas WordPress's wp-login.php also
            // wants a _wpnonce for logout and otherwise asks the user to confirm.
            if ("logout".equals(r.param("action")))
                logout(r, d, token);
            else
                login(r, d, user);
        } else if (r.param("msa_comment") != null) {
            comment(r, d, user);
        } else if (r.param("msa_newpost") != null) {
            newPost(r, d, user, token);
        } else if (r.param("msa_facebook_comment_page") != null) {
            facebookPage(r, d);
        } else if (r.param("p") != null || r.param("page_id") != null) {
            postPage(r, d, user);
        } else if (r.param("homepage_post") != null) {
            homePage(r, d, user);
        } else {
            list(r, d, user);
        }
    }

    // ---- reading ----

    private void postPage(Req r, Store d, Store.User user) throws IOException {
        Store.Post p = d.post(number(r.param("p", r.param("page_id", "")), 0));
        if (p == null || !(p.isPublished() || (user != null && user.canWrite()))) {
            r.xml(404, error("No such post"));
            return;
        }
        StringBuilder x = open(user);
        post(x, d, p);
        for (Store.Comment c : d.comments(p.id))
            comment(x, c);
        r.xml(200, close(x));
    }

    private void list(Req r, Store d, Store.User user) throws IOException {
        StringBuilder x = open(user);
        if (!"1".equals(r.param("posts_hide"))) {
            List<Store.Post> posts = filter(r, d);
            int page = Math.max(1, number(r.param("paged"), 1)), from = (page - 1) * PAGE_SIZE;
            for (Store.Post p : posts.subList(Math.min(from, posts.size()), Math.min(from + PAGE_SIZE, posts.size())))
                post(x, d, p);
            boolean more = from + PAGE_SIZE < posts.size();
            x.append("<navigation type=\"next\" show=\"").append(more ? 1 : 0).append("\" url=\"")
                    .append(more ? Req.esc(r.urlWith("paged", String.valueOf(page + 1))) : "").append("\"/>\n");
        } else {
            x.append("<navigation type=\"next\" show=\"0\" url=\"\"/>\n");
        }
        if ("0".equals(r.param("sidebar_hide")))
            sidebar(x, d);
        r.xml(200, close(x));
    }

    /** Published posts that match the request's search, category, tag, archive and author. */
    private List<Store.Post> filter(Req r, Store d) {
        List<Store.Post> posts = d.publishedPosts();
        String s = r.param("s"), cat = r.param("cat"), tag = r.param("tag"), m = r.param("m"), author = r.param("author");
        for (Iterator<Store.Post> i = posts.iterator(); i.hasNext(); ) {
            Store.Post p = i.next();
            // The search string is matched here as one phrase, whereas WordPress splits it into
            // words and requires each word to match.
            boolean keep = (s == null || (p.title + " " + Store.plain(p.content)).toLowerCase().contains(s.toLowerCase()))
                    && (cat == null || p.categories.contains(d.category(cat)))
                    && (tag == null || containsIgnoreCase(p.tags, tag))
                    && (m == null || Store.format(p.date, "yyyyMM").startsWith(m))
                    && (author == null || (p.author != null && (String.valueOf(p.author.id).equals(author) || p.author.login.equals(author))));
            if (!keep)
                i.remove();
        }
        return posts;
    }

    private void sidebar(StringBuilder x, Store d) {
        for (Store.Category c : d.categories)
            x.append("<category>").append(el("title", c.name)).append(el("permalink", BASE + "?cat=" + c.id))
                    .append(el("term", c.slug)).append("</category>\n");
        TreeSet<String> tags = new TreeSet<String>(String.CASE_INSENSITIVE_ORDER);
        TreeSet<String> months = new TreeSet<String>();
        for (Store.Post p : d.publishedPosts()) {
            tags.addAll(p.tags);
            months.add(Store.format(p.date, "yyyyMM"));
        }
        for (String t : tags)
            x.append("<tag>").append(el("title", t)).append(el("permalink", BASE + "?tag=" + Req.encode(t))).append("</tag>\n");
        for (String month : months.descendingSet()) {
            long first = Store.parseDate(month.substring(0, 4) + "-" + month.substring(4) + "-01 00:00");
            x.append("<archive>").append(el("title", Store.format(first, "MMMM yyyy")))
                    .append(el("permalink", BASE + "?m=" + month)).append("</archive>\n");
        }
        for (Store.Post p : d.pages())
            x.append("<page>").append(el("title", p.title)).append(el("permalink", permalink(p))).append("</page>\n");
    }

    private void homePage(Req r, Store d, Store.User user) throws IOException {
        int top = number(r.param("homepage_post"), 3), perCategory = number(r.param("posts_num"), 3);
        List<String> cats = r.params("cats_ar[]");
        if (cats.isEmpty())
            for (Store.Category c : d.categories)
                cats.add(String.valueOf(c.id));
        List<Store.Post> posts = d.publishedPosts();
        StringBuilder x = open(user).append("<homepage>\n");
        for (Store.Post p : posts.subList(0, Math.min(Math.max(top, 1), posts.size())))
            post(x, d, p);
        x.append("</homepage>\n");
        for (String id : cats) {
            Store.Category c = d.category(id);
            if (c == null)
                continue;
            x.append("<category>").append(el("title", c.name)).append(el("permalink", BASE + "?cat=" + c.id))
                    .append(el("term", c.slug)).append('\n');
            int n = 0;
            for (Store.Post p : posts)
                if (p.categories.contains(c) && n++ < perCategory)
                    post(x, d, p);
            x.append("</category>\n");
        }
        r.xml(200, close(x));
    }

    private void facebookPage(Req r, Store d) throws IOException {
        String url = r.param("url", BASE);
        Store.Post p = null;
        if (url.contains("?")) {
            Map<String, List<String>> q = Req.parseForm(url.substring(url.indexOf('?') + 1));
            List<String> id = q.containsKey("p") ? q.get("p") : q.get("page_id");
            p = id == null ? null : d.post(number(id.get(0), 0));
        }
        StringBuilder h = new StringBuilder("<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\">")
                .append("<meta name=\"viewport\" content=\"width=device-width\"><title>Facebook comments</title></head>\n")
                .append("<body style=\"max-width:").append(number(r.param("screen"), 320)).append("px;font-family:sans-serif\">\n")
                .append("<h3>Facebook comments: ").append(Req.esc(p != null ? p.title : url)).append("</h3>\n")
                .append("<p>Application ").append(Req.esc(r.param("app", "-"))).append("</p>\n<ul>\n");
        if (p != null)
            for (Store.Comment c : d.comments(p.id))
                h.append("<li><b>").append(Req.esc(c.author)).append("</b>: ").append(Req.esc(c.text)).append("</li>\n");
        h.append("</ul>\n<p><a href=\"").append(Req.esc(url)).append("\">Back to the post</a></p>\n</body></html>\n");
        r.html(200, h.toString());
    }

    // ---- sign-in ----

    private void login(Req r, Store d, Store.User sessionUser) throws IOException {
        Store.User u = sessionUser;
        if (r.param("log") != null) {
            u = d.user(r.param("log"), r.param("pwd", ""));
            if (u != null)
                r.header("Set-Cookie", COOKIE + "=" + d.signIn(u) + "; Path=/");
        }
        r.xml(200, close(open(u)));
    }

    private void logout(Req r, Store d, String token) throws IOException {
        if (token != null)
            d.sessions.remove(token);
        r.header("Set-Cookie", COOKIE + "=; Path=/; Expires=Thu, 01 Jan 1970 00:00:00 GMT");
        r.xml(200, "<mysiteapp>\n<logout><success>1</success></logout>\n</mysiteapp>\n");
    }

    // ---- writing ----

    void comment(Req r, Store d, Store.User user) throws IOException {
        Store.Post p = d.post(number(r.param("comment_post_ID"), 0));
        String text = r.param("comment", "");
        if (p == null || !p.isPublished()) {
            r.xml(404, error("No such post"));
        } else if (!p.commentsOpen) {
            r.xml(403, error("Comments are closed"));
        } else if (text.trim().isEmpty()) {
            r.xml(400, error("The comment is empty"));
        } else {
            Store.Comment c = new Store.Comment();
            c.postId = p.id;
            c.user = user;
            // A guest without a name or email is still accepted here, whereas WordPress with its
            // default discussion settings rejects such a comment.
            c.author = user != null ? user.name : r.param("author", "Anonymous");
            c.email = user != null ? user.email : r.param("email", "");
            c.url = user != null ? "" : r.param("website", "");
            c.text = text;
            // Every comment is stored and shown at once here, duplicates included, whereas
            // WordPress rejects a duplicate comment and may hold a new one for moderation.
            d.addComment(c);
            StringBuilder x = new StringBuilder("<mysiteapp result=\"ok\">\n");
            comment(x, c);
            r.xml(200, x.append("</mysiteapp>\n").toString());
        }
    }

    private void newPost(Req r, Store d, Store.User user, String token) throws IOException {
        if (user == null || !user.canWrite()) {
            r.xml(403, error("You are not allowed to write posts"));
        } else if ("init".equals(r.param("msa_newpost"))) {
            StringBuilder cats = new StringBuilder();
            for (Store.Category c : d.categories)
                cats.append(cats.length() > 0 ? "," : "").append(c.name);
            r.xml(200, "<mysiteapp>\n<postedit>" + el("user_ID", user.id) + el("wpnonce", nonce(token, "post"))
                    + el("original_post_status", "auto-draft") + el("action", "editpost") + el("originalaction", "editpost")
                    + el("post_type", "post") + el("post_author", user.id) + el("referredby", BASE)
                    + el("hidden_post_status", "draft") + el("hidden_post_password", "") + el("hidden_post_sticky", "")
                    + el("autosavenonce", nonce(token, "autosave")) + el("closedpostboxesnonce", nonce(token, "boxes"))
                    + el("getpermalinknonce", nonce(token, "permalink")) + el("samplepermalinknonce", nonce(token, "sample"))
                    + el("meta_box_order_nonce", nonce(token, "order")) + el("categories", cats)
                    + "</postedit>\n</mysiteapp>\n");
        } else {
            publish(r, d, user);
        }
    }

    /**
     * Creates the post, or updates the one named by post_ID / temp_ID: post_status publish or draft;
     * publish=Schedule schedules it for the picked hidden_aa-mm-jj hh:mn (UTC), published at once if that time has passed.
     */
    void publish(Req r, Store d, Store.User user) throws IOException {
        String title = r.param("post_title", "");
        if (title.trim().isEmpty()) {
            r.xml(400, error("The post needs a title"));
            return;
        }
        Store.Post p = d.post(number(r.param("post_ID", r.param("temp_ID", "")), 0));
        boolean created = p == null;
        if (created) {
            p = new Store.Post();
            p.author = user;
        }
        p.title = title;
        p.content = r.param("content", "");
        p.excerpt = r.param("excerpt", null);
        p.tags = Store.list(r.param("tags_input", ""));
        p.categories = new ArrayList<Store.Category>();
        for (String c : Store.list(r.param("post_category", "")))
            if (d.category(c) != null)
                p.categories.add(d.category(c));
        long now = Store.now();
        if ("Schedule".equalsIgnoreCase(r.param("publish", ""))) {
            // The picked time is read as UTC here, whereas WordPress reads these date fields in
            // the site's time zone.
            p.date = formDate(r, now);
            p.status = p.date > now ? "future" : "publish";
        } else if ("publish".equals(r.param("post_status"))) {
            if (created || !p.isPublished())
                p.date = now;
            p.status = "publish";
        } else {
            p.status = "draft";
            p.date = now;
        }
        if (created)
            synchronized (d) {
                p.id = d.nextPostId();
                d.posts.add(p);
            }
        r.xml(200, "<mysiteapp>\n<postedit>" + el("post_ID", p.id) + el("permalink", permalink(p)) + el("user_ID", user.id)
                + el("original_post_status", p.status) + el("success", 1) + "</postedit>\n</mysiteapp>\n");
    }

    /** The picked time: the app sends it in the hidden_* and cur_* copies (its aa, mm... hold when the screen opened). */
    private static long formDate(Req r, long fallback) {
        try {
            return Store.utc("yyyy-M-d H:m").parse(picked(r, "aa") + "-" + picked(r, "mm") + "-" + picked(r, "jj") + " "
                    + picked(r, "hh") + ":" + picked(r, "mn")).getTime() / 1000;
        } catch (Exception e) {
            return fallback;
        }
    }

    private static String picked(Req r, String field) {
        return r.param("hidden_" + field, r.param(field));
    }

    // ---- XML pieces ----

    StringBuilder open(Store.User u) {
        StringBuilder x = new StringBuilder("<mysiteapp>\n<user>").append(el("ID", u == null ? 0 : u.id));
        if (u != null) {
            String role = u.role;
            boolean admin = role.equals("administrator"), editor = admin || role.equals("editor"),
                    author = editor || role.equals("author");
            x.append(el("name", u.name)).append(el("nickname", u.nickname)).append(el("email", u.email))
                    .append(el("avatar", avatar(u.login))).append(el("member_link", BASE + "?author=" + u.id))
                    .append(el("user_level", admin ? 10 : editor ? 7 : author ? 2 : role.equals("contributor") ? 1 : 0))
                    .append(el("is_administrator", admin)).append(el("is_editor", editor)).append(el("is_author", author))
                    .append(el("is_contributor", role.equals("contributor")));
        }
        return x.append(el("login_url", BASE + "wp-login.php?")).append(el("logout_url", BASE + "wp-login.php?action=logout"))
                .append("</user>\n");
    }

    static String close(StringBuilder x) {
        return x.append("</mysiteapp>\n").toString();
    }

    void post(StringBuilder x, Store d, Store.Post p) {
        String link = permalink(p), image = Store.firstImage(p.content);
        x.append("<post>").append(el("ID", p.id)).append(el("title", p.title)).append(el("permalink", link))
                .append(el("original_link", link)).append(el("time", Store.format(p.date, "MM/dd/yy HH:mm")))
                .append(el("unix_time", p.date)).append(el("excerpt", excerpt(p))).append(el("content", p.content))
                .append(el("thumb_url", image != null ? image : "http://localhost/img/post-" + p.id + ".png"))
                .append(el("comments_num", d.comments(p.id).size())).append(el("comments_open", p.commentsOpen))
                .append(el("facebook_comments", p.facebookComments)).append(el("comments_link", link + "#comments"));
        if (p.author != null)
            x.append(member(p.author.name, avatar(p.author.login), BASE + "?author=" + p.author.id));
        x.append("</post>\n");
    }

    private void comment(StringBuilder x, Store.Comment c) {
        x.append("<comment>").append(el("ID", c.id)).append(el("post_ID", c.postId)).append(el("isApproved", 1))
                .append(el("permalink", BASE + "?p=" + c.postId + "#comment-" + c.id))
                .append(el("time", Store.format(c.date, "MM/dd/yy HH:mm"))).append(el("unix_time", c.date))
                .append(el("text", c.text))
                .append(member(c.author, avatar(c.user != null ? c.user.login : c.author),
                        c.user != null ? BASE + "?author=" + c.user.id : c.url))
                .append("</comment>\n");
    }

    private static String member(String name, String avatar, String link) {
        return "<member>" + el("name", name) + el("avatar", avatar) + (link.isEmpty() ? "" : el("member_link", link)) + "</member>";
    }

    /**
     * Avatars here come from the login or author name, whereas WordPress takes them from Gravatar
     * by a hash of the email address.
     */
    private static String avatar(String name) {
        return "http://localhost/img/avatar-" + Req.encode(name.toLowerCase().replace(' ', '-')) + ".png";
    }

    /** The post's excerpt, or its first words as WordPress makes one. */
    static String excerpt(Store.Post p) {
        if (p.excerpt != null && !p.excerpt.isEmpty())
            return p.excerpt;
        String text = Store.plain(p.content);
        // The excerpt here is cut at 150 characters, at the last space, whereas WordPress's
        // default excerpt keeps 55 words.
        if (text.length() <= 150)
            return text;
        int cut = text.lastIndexOf(' ', 150);
        return text.substring(0, cut > 0 ? cut : 150) + " [...]";
    }

    static String error(String message) {
        return "<mysiteapp result=\"error\">" + el("error", message) + "</mysiteapp>\n";
    }

    private static String nonce(String token, String action) {
        // The nonce here is a plain hash of the session token and action and never expires,
        // whereas WordPress keys its nonces with a secret salt and a time tick so they change over
        // time.
        return Integer.toHexString((token + action).hashCode());
    }

    private static boolean containsIgnoreCase(List<String> list, String value) {
        for (String s : list)
            if (s.equalsIgnoreCase(value))
                return true;
        return false;
    }

    private static int number(String s, int fallback) {
        try {
            return Integer.parseInt(s.trim());
        } catch (Exception e) {
            return fallback;
        }
    }
}
