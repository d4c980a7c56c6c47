package stubserver;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The blog's data for the server's life: read from stubs/seed.txt at start, then changed by what the
 * app sends (comments, posts, likes, tweets, Facebook posts). Every platform serves the same data in
 * its own format. Tests read it through StubServer.data().
 */
public class Store {

    public static class User {
        public int id;
        public String login, password, name, nickname, email, role = "subscriber";

        /** administrator, editor and author may write posts. */
        public boolean canWrite() {
            return role.equals("administrator") || role.equals("editor") || role.equals("author");
        }
    }

    public static class Category {
        public int id;
        public String slug, name;
    }

    public static class Post {
        public int id;
        /** "post" or "page" */
        public String type = "post";
        /** publish, draft or future (published once its date has passed) */
        public String status = "publish";
        public String title = "", content = "", excerpt;
        /** unix seconds */
        public long date;
        public User author;
        public List<Category> categories = new ArrayList<Category>();
        public List<String> tags = new ArrayList<String>();
        public boolean commentsOpen = true, facebookComments;

        public boolean isPublished() {
            return status.equals("publish") || (status.equals("future") && date <= now());
        }
    }

    public static class Comment {
        public int id, postId;
        /** the signed-in user who wrote it, or null for a guest */
        public User user;
        public String author = "", email = "", url = "", text = "";
        public long date;
    }

    /** Preference values of the seed's prefs record (tests may change them). */
    public final Map<String, String> prefs = Collections.synchronizedMap(new LinkedHashMap<String, String>());
    public final List<User> users = new CopyOnWriteArrayList<User>();
    public final List<Category> categories = new CopyOnWriteArrayList<Category>();
    /** posts and pages, in seed order, then as created */
    public final List<Post> posts = new CopyOnWriteArrayList<Post>();
    public final List<Comment> comments = new CopyOnWriteArrayList<Comment>();
    /** records the app sent to outside services: each a map of the fields the service received */
    public final List<Map<String, String>> likes = new CopyOnWriteArrayList<Map<String, String>>();
    public final List<Map<String, String>> tweets = new CopyOnWriteArrayList<Map<String, String>>();
    public final List<Map<String, String>> facebookPosts = new CopyOnWriteArrayList<Map<String, String>>();
    /** long URLs of /s/<n>, n = index + 1 */
    public final List<String> shortUrls = new CopyOnWriteArrayList<String>();
    /** signed-in sessions and tokens handed out: token -> user */
    public final Map<String, User> sessions = new ConcurrentHashMap<String, User>();
    private static final SecureRandom RANDOM = new SecureRandom();

    public static long now() {
        return System.currentTimeMillis() / 1000;
    }

    public static Store load(File seed) throws IOException {
        Store s = new Store();
        List<Map<String, String>> records = readRecords(seed);
        for (Map<String, String> r : records) {
            String kind = r.get("kind");
            if (kind.equals("prefs")) {
                s.prefs.putAll(r);
                s.prefs.remove("kind");
                s.prefs.remove("id");
            } else if (kind.equals("user")) {
                User u = new User();
                u.id = Integer.parseInt(r.get("id"));
                u.login = r.get("login");
                u.password = r.get("password");
                u.name = or(r.get("name"), u.login);
                u.nickname = or(r.get("nickname"), u.login);
                u.email = or(r.get("email"), "");
                u.role = or(r.get("role"), u.role);
                s.users.add(u);
            } else if (kind.equals("category")) {
                Category c = new Category();
                c.id = Integer.parseInt(r.get("id"));
                c.slug = r.get("slug");
                c.name = r.get("name");
                s.categories.add(c);
            }
        }
        for (Map<String, String> r : records) {
            String kind = r.get("kind");
            if (kind.equals("post") || kind.equals("page")) {
                Post p = new Post();
                p.id = Integer.parseInt(r.get("id"));
                p.type = kind;
                p.status = or(r.get("status"), p.status);
                p.title = or(r.get("title"), "");
                p.content = or(r.get("content"), "");
                p.excerpt = r.get("excerpt");
                p.date = parseDate(r.get("date"));
                p.author = s.user(r.get("author"));
                for (String slug : list(r.get("categories")))
                    p.categories.add(s.category(slug));
                p.tags.addAll(list(r.get("tags")));
                p.commentsOpen = !"false".equals(r.get("comments_open")) && kind.equals("post");
                p.facebookComments = "true".equals(r.get("facebook_comments"));
                s.posts.add(p);
            } else if (kind.equals("comment")) {
                Comment c = new Comment();
                c.id = Integer.parseInt(r.get("id"));
                c.postId = Integer.parseInt(r.get("post"));
                c.user = s.user(r.get("user"));
                c.author = or(r.get("author"), c.user != null ? c.user.name : "");
                c.email = or(r.get("email"), c.user != null ? c.user.email : "");
                c.url = or(r.get("url"), "");
                c.text = or(r.get("text"), "");
                c.date = parseDate(r.get("date"));
                s.comments.add(c);
            }
        }
        return s;
    }

    /** Records of the seed file: each a map with "kind", "id" and its keys. */
    static List<Map<String, String>> readRecords(File file) throws IOException {
        List<Map<String, String>> records = new ArrayList<Map<String, String>>();
        BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8));
        try {
            Map<String, String> record = null;
            String line;
            while ((line = in.readLine()) != null) {
                String t = line.trim();
                if (t.isEmpty() || t.startsWith("#"))
                    continue;
                int colon = t.indexOf(':');
                if (colon < 0) {
                    String[] head = t.split("\\s+");
                    record = new LinkedHashMap<String, String>();
                    record.put("kind", head[0]);
                    record.put("id", head.length > 1 ? head[1] : "0");
                    records.add(record);
                } else if (record != null) {
                    String key = t.substring(0, colon).trim(), value = t.substring(colon + 1).trim();
                    if (value.equals("|")) {
                        StringBuilder block = new StringBuilder();
                        while ((line = in.readLine()) != null && !line.trim().equals("."))
                            block.append(block.length() > 0 ? "\n" : "").append(line);
                        value = block.toString();
                    }
                    record.put(key, value);
                }
            }
        } finally {
            in.close();
        }
        return records;
    }

    // ---- reads ----

    /** Published posts (not pages), newest first. */
    public List<Post> publishedPosts() {
        List<Post> list = new ArrayList<Post>();
        for (Post p : posts)
            if (p.type.equals("post") && p.isPublished())
                list.add(p);
        Collections.sort(list, (a, b) -> a.date != b.date ? Long.compare(b.date, a.date) : b.id - a.id);
        return list;
    }

    public List<Post> pages() {
        List<Post> list = new ArrayList<Post>();
        for (Post p : posts)
            if (p.type.equals("page") && p.isPublished())
                list.add(p);
        return list;
    }

    public Post post(int id) {
        for (Post p : posts)
            if (p.id == id)
                return p;
        return null;
    }

    /** Comments of a post, oldest first. */
    public List<Comment> comments(int postId) {
        List<Comment> list = new ArrayList<Comment>();
        for (Comment c : comments)
            if (c.postId == postId)
                list.add(c);
        return list;
    }

    public User user(String login) {
        for (User u : users)
            if (u.login.equals(login))
                return u;
        return null;
    }

    /** The user with this login and password, or null. */
    public User user(String login, String password) {
        User u = user(login);
        return u != null && u.password.equals(password) ? u : null;
    }

    /** A category by slug, name or id. */
    public Category category(String key) {
        for (Category c : categories)
            if (c.slug.equalsIgnoreCase(key) || c.name.equalsIgnoreCase(key) || String.valueOf(c.id).equals(key))
                return c;
        return null;
    }

    // ---- changes ----

    public synchronized int nextPostId() {
        int max = 0;
        for (Post p : posts)
            max = Math.max(max, p.id);
        return max + 1;
    }

    public synchronized Comment addComment(Comment c) {
        int max = 0;
        for (Comment o : comments)
            max = Math.max(max, o.id);
        c.id = max + 1;
        if (c.date == 0)
            c.date = now();
        comments.add(c);
        return c;
    }

    /** Opens a session for the user and returns its token. */
    public String signIn(User u) {
        byte[] b = new byte[12];
        RANDOM.nextBytes(b);
        StringBuilder token = new StringBuilder();
        for (byte x : b)
            token.append(String.format("%02x", x & 0xff));
        sessions.put(token.toString(), u);
        return token.toString();
    }

    /** Short URL number n for a long URL (the same n for the same URL). */
    public synchronized int shorten(String url) {
        int i = shortUrls.indexOf(url);
        if (i < 0) {
            shortUrls.add(url);
            i = shortUrls.size() - 1;
        }
        return i + 1;
    }

    // ---- helpers ----

    static String or(String value, String fallback) {
        return value != null && !value.isEmpty() ? value : fallback;
    }

    static List<String> list(String commaList) {
        List<String> out = new ArrayList<String>();
        if (commaList != null)
            for (String s : commaList.split(","))
                if (!s.trim().isEmpty())
                    out.add(s.trim());
        return out;
    }

    static SimpleDateFormat utc(String pattern) {
        SimpleDateFormat f = new SimpleDateFormat(pattern, Locale.ENGLISH);
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f;
    }

    /** "yyyy-MM-dd HH:mm" (UTC) to unix seconds; now when missing. */
    static long parseDate(String date) {
        if (date == null)
            return now();
        try {
            return utc("yyyy-MM-dd HH:mm").parse(date).getTime() / 1000;
        } catch (ParseException e) {
            throw new IllegalArgumentException("bad date in seed: " + date);
        }
    }

    /** Unix seconds in a UTC pattern, e.g. format(t, "MM/dd/yy HH:mm"). */
    public static String format(long unixTime, String pattern) {
        return utc(pattern).format(new java.util.Date(unixTime * 1000));
    }

    /** Plain text of HTML: tags dropped, white space folded. */
    public static String plain(String html) {
        return html.replaceAll("\\*\\*\\*GALLERY:.*?\\*\\*\\*", " ").replaceAll("<[^>]*>", " ")
                .replaceAll("\\s+", " ").trim();
    }

    /** src of the first <img> in HTML, or null. */
    public static String firstImage(String html) {
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("<img[^>]*\\ssrc=\"([^\"]+)\"").matcher(html);
        return m.find() ? m.group(1) : null;
    }
}
