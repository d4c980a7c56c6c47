package stubserver;

import java.io.IOException;
import java.util.Collections;

import static stubserver.Req.el;

/**
 * WordPress.com (platform 6): the blog "conference2011" at http://localhost/dotcom/?blog=conference2011
 * (site http://localhost/dotcom). Lists, post pages and the sidebar are WordPressSite's answers on
 * this base (posts carry no made-up excerpt: the app makes one). Besides them, what the app sends:
 *   wp-login.php?blog=B (POST log, pwd)   <user> with an access_token; ID 0 when refused
 *   wp-login.php (POST log, pwd)          the site's own login form: sets the wpc_wpc session cookie
 *                                         and redirects to wp-admin/, or shows the form again
 *   wp-comments-post.php (POST comment, comment_post_ID, and author, email, website, or
 *                         hc_post_as=wordpress with wp_access_token)  new comment
 *   post-new.php?blog=B (POST post_title, content, tags_input; wpc_wpc cookie)  publishes the post
 */
public class DotComSite extends WordPressSite {
    static final String SITE = "http://localhost/dotcom";
    static final String BLOG = SITE + "/?blog=conference2011";
    static final String SESSION = "wpc_wpc";

    public String platform() {
        return "wordpressdotcom";
    }

    public String platformId() {
        return "6";
    }

    public String baseUrl() {
        return BLOG;
    }

    public String siteUrl() {
        return SITE;
    }

    public String permalink(Store.Post p) {
        return BLOG + (p.type.equals("page") ? "&page_id=" : "&p=") + p.id;
    }

    public void register() {
        StubServer.route("localhost/dotcom", this::handle);
    }

    void handle(Req r) throws IOException {
        Store d = StubServer.data();
        if (r.path.endsWith("/wp-login.php") && r.param("blog") != null) {
            Store.User u = d.user(r.param("log", ""), r.param("pwd", ""));
            StringBuilder x = open(u);
            if (u != null)
                x.insert(x.lastIndexOf("</user>"), el("access_token", d.signIn(u)));
            r.xml(200, close(x));
        } else if (r.path.endsWith("/wp-login.php")) {
            Store.User u = d.user(r.param("log", ""), r.param("pwd", ""));
            if (u == null) {
                r.html(200, "<html><body><p>ERROR: wrong user name or password.<br><form method=post action=wp-login.php>"
                        + "<input name=log><input name=pwd type=password></form></body></html>");
            } else {
                r.header("Set-Cookie", SESSION + "=" + d.signIn(u) + "; Path=/");
                r.redirect(SITE + "/wp-admin/");
            }
        } else if (r.path.endsWith("/wp-comments-post.php")) {
            Store.User u = null;
            if ("wordpress".equals(r.param("hc_post_as"))) {
                u = d.sessions.get(r.param("wp_access_token", ""));
                if (u == null) {
                    r.xml(403, error("Invalid access token"));
                    return;
                }
            }
            comment(r, d, u);
        } else if (r.path.endsWith("/post-new.php")) {
            String token = r.cookie(SESSION);
            Store.User u = token == null ? null : d.sessions.get(token);
            if (u == null || !u.canWrite()) {
                r.xml(403, error("You are not allowed to write posts"));
                return;
            }
            r.params.put("post_status", Collections.singletonList("publish")); // this form publishes at once
            publish(r, d, u);
        } else {
            super.handle(r);
        }
    }

    /** A post as WordPressSite writes it, without the excerpt it makes up for posts that have none. */
    void post(StringBuilder x, Store d, Store.Post p) {
        int start = x.length();
        super.post(x, d, p);
        if (p.excerpt == null || p.excerpt.isEmpty()) {
            int from = x.indexOf("<excerpt>", start);
            x.delete(from, x.indexOf("</excerpt>", from) + "</excerpt>".length());
        }
    }
}
