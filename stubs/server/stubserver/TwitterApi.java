package stubserver;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stand-in for Twitter's API on api.twitter.com (HTTP and HTTPS), OAuth 1.0a with HMAC-SHA1. The
 * registered app is the consumer pair of the seed's prefs (twitter_app_key, twitter_app_secret).
 * POST /oauth/request_token            signed by the app: a request token, its secret and
 *                                      oauth_callback_confirmed=true;
 * GET  /oauth/authorize?oauth_token=T  the sign-in page; its form POSTs session[username_or_email]
 *                                      and session[password] (a seed user) and is redirected to the
 *                                      callback with oauth_token and oauth_verifier;
 * POST /oauth/access_token             signed with the request token and carrying its verifier: an
 *                                      access token of this server, its secret, user_id, screen_name;
 * GET  /1/account/verify_credentials.json  signed with an access token: the user as JSON (else 401);
 * POST /1/statuses/update.json (form status=S)  signed with an access token: keeps the tweet in
 *                                      data().tweets and answers it as JSON (401 unsigned, 403 empty).
 */
public class TwitterApi implements StubServer.Part {
    private static final SecureRandom RANDOM = new SecureRandom();

    /** A token this server handed out: its secret, and for request tokens the callback and verifier. */
    private static class Token {
        String secret, callback, verifier;
        Store.User user;
    }

    private final Map<String, Token> mRequestTokens = new ConcurrentHashMap<String, Token>();
    private final Map<String, Token> mAccessTokens = new ConcurrentHashMap<String, Token>();

    public void register() {
        StubServer.route("api.twitter.com", this::handle);
    }

    void handle(Req r) throws IOException {
        Map<String, String> oauth = oauthHeader(r);
        if (r.path.equals("/oauth/request_token")) {
            if (!signed(r, oauth, null)) {
                r.text(401, "Failed to validate oauth signature and token");
                return;
            }
            Token t = new Token();
            t.secret = random();
            t.callback = oauth.get("oauth_callback");
            String token = random();
            mRequestTokens.put(token, t);
            r.text(200, "oauth_token=" + token + "&oauth_token_secret=" + t.secret + "&oauth_callback_confirmed=true");
        } else if (r.path.equals("/oauth/authorize")) {
            authorize(r);
        } else if (r.path.equals("/oauth/access_token")) {
            String token = oauth.get("oauth_token");
            Token t = token == null ? null : mRequestTokens.get(token);
            if (t == null || t.verifier == null || !t.verifier.equals(oauth.get("oauth_verifier"))
                    || !signed(r, oauth, t.secret)) {
                r.text(401, "Invalid / expired Token");
                return;
            }
            mRequestTokens.remove(token);
            Token access = new Token();
            access.secret = random();
            access.user = t.user;
            String accessToken = t.user.id + "-" + random();
            mAccessTokens.put(accessToken, access);
            r.text(200, "oauth_token=" + accessToken + "&oauth_token_secret=" + access.secret + "&user_id=" + t.user.id
                    + "&screen_name=" + Req.encode(t.user.login));
        } else if (r.path.equals("/1/account/verify_credentials.json")) {
            Store.User u = signedUser(r, oauth);
            if (u == null)
                r.json(401, "{\"error\":\"Could not authenticate you.\"}");
            else
                r.json(200, userJson(u));
        } else if (r.path.equals("/1/statuses/update.json") && r.method.equals("POST")) {
            Store.User u = signedUser(r, oauth);
            String status = r.param("status", "");
            if (u == null) {
                r.json(401, "{\"error\":\"Could not authenticate you.\"}");
            } else if (status.trim().isEmpty()) {
                r.json(403, "{\"error\":\"Status is missing.\"}");
            } else {
                Map<String, String> tweet = new LinkedHashMap<String, String>();
                synchronized (this) {
                    // Ids count up from 1 with the number of stored tweets, unlike Twitter's large
                    // time-based ids; a repeated or over-long status is stored as well, where
                    // Twitter refuses a duplicate or too long tweet.
                    tweet.put("id", String.valueOf(StubServer.data().tweets.size() + 1));
                    tweet.put("status", status);
                    tweet.put("user", u.login);
                    StubServer.data().tweets.add(tweet);
                }
                // The answer holds only id, text and a user with id, screen_name and name, far
                // fewer fields than Twitter returns for a tweet or a user.
                r.json(200, "{\"id\":" + tweet.get("id") + ",\"text\":" + Req.quote(status) + ",\"user\":" + userJson(u) + "}");
            }
        } else {
            r.json(404, "{\"error\":\"Not found\"}");
        }
    }

    /** The sign-in page of a request token; its form signs a seed user in and goes back to the app. */
    private void authorize(Req r) throws IOException {
        String token = r.param("oauth_token", "");
        Token t = mRequestTokens.get(token);
        if (t == null) {
            r.html(404, "<html><body><p>This page is no longer valid.</p></body></html>");
            return;
        }
        Store.User u = r.method.equals("POST")
                ? StubServer.data().user(r.param("session[username_or_email]", ""), r.param("session[password]", "")) : null;
        if (u == null) {
            r.html(r.method.equals("POST") ? 401 : 200, "<html><body><h1>Authorize the app to use your account?</h1>"
                    + (r.method.equals("POST") ? "<p>Wrong user name or password.</p>" : "")
                    + "<form method=\"post\" action=\"/oauth/authorize\">"
                    + "<input type=\"hidden\" name=\"oauth_token\" value=\"" + Req.esc(token) + "\"/>"
                    + "<input name=\"session[username_or_email]\"/><input type=\"password\" name=\"session[password]\"/>"
                    + "<input type=\"submit\" value=\"Authorize app\"/></form></body></html>");
            return;
        }
        t.user = u;
        t.verifier = random();
        r.redirect(t.callback + (t.callback.contains("?") ? "&" : "?") + "oauth_token=" + token + "&oauth_verifier=" + t.verifier);
    }

    private Store.User signedUser(Req r, Map<String, String> oauth) {
        String token = oauth.get("oauth_token");
        Token t = token == null ? null : mAccessTokens.get(token);
        return t != null && signed(r, oauth, t.secret) ? t.user : null;
    }

    private static String userJson(Store.User u) {
        return "{\"id\":" + u.id + ",\"screen_name\":" + Req.quote(u.login) + ",\"name\":" + Req.quote(u.name) + "}";
    }

    /** The oauth_* parameters of the Authorization header, decoded. */
    private static Map<String, String> oauthHeader(Req r) {
        Map<String, String> oauth = new LinkedHashMap<String, String>();
        String header = r.exchange.getRequestHeaders().getFirst("Authorization");
        if (header != null && header.startsWith("OAuth "))
            for (String part : header.substring(6).split(",")) {
                String[] kv = part.trim().split("=", 2);
                if (kv.length == 2)
                    oauth.put(Req.decode(kv[0]), Req.decode(kv[1].replaceAll("^\"|\"$", "")));
            }
        return oauth;
    }

    /**
     * Whether the request carries the registered app's key and an HMAC-SHA1 signature made with
     * its secret and the token secret (RFC 5849 3.4: method, URL, sorted query, form and oauth
     * parameters).
     */
    private static boolean signed(Req r, Map<String, String> oauth, String tokenSecret) {
        Map<String, String> prefs = StubServer.data().prefs;
        String signature = oauth.get("oauth_signature");
        // Only the consumer key, the signature method and the signature itself are checked:
        // oauth_timestamp and oauth_nonce are ignored, so an old or repeated signed request still
        // passes, unlike Twitter, which rejects stale timestamps and reused nonces.
        if (signature == null || !"HMAC-SHA1".equals(oauth.get("oauth_signature_method"))
                || !String.valueOf(prefs.get("twitter_app_key")).equals(oauth.get("oauth_consumer_key")))
            return false;
        List<String> pairs = new ArrayList<String>();
        for (Map.Entry<String, String> e : oauth.entrySet())
            if (!e.getKey().equals("oauth_signature") && !e.getKey().equals("realm"))
                pairs.add(percent(e.getKey()) + "=" + percent(e.getValue()));
        List<Map<String, List<String>>> forms = new ArrayList<Map<String, List<String>>>();
        forms.add(Req.parseForm(r.query));
        String type = r.exchange.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.startsWith("application/x-www-form-urlencoded"))
            forms.add(Req.parseForm(r.body));
        for (Map<String, List<String>> form : forms)
            for (Map.Entry<String, List<String>> e : form.entrySet())
                for (String v : e.getValue())
                    pairs.add(percent(e.getKey()) + "=" + percent(v));
        java.util.Collections.sort(pairs);
        String base = r.method + "&" + percent(r.scheme() + "://" + r.host + r.path) + "&" + percent(String.join("&", pairs));
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            String key = percent(String.valueOf(prefs.get("twitter_app_secret"))) + "&" + (tokenSecret == null ? "" : percent(tokenSecret));
            mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
            return Base64.getEncoder().encodeToString(mac.doFinal(base.getBytes(StandardCharsets.UTF_8))).equals(signature);
        } catch (Exception e) {
            return false;
        }
    }

    /** RFC 3986 percent-encoding, as OAuth signs. */
    private static String percent(String s) {
        return Req.encode(s).replace("+", "%20").replace("*", "%2A").replace("%7E", "~");
    }

    private static String random() {
        byte[] b = new byte[16];
        RANDOM.nextBytes(b);
        StringBuilder s = new StringBuilder();
        for (byte x : b)
            s.append(String.format("%02x", x & 0xff));
        return s.toString();
    }
}
