package stubserver;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for Facebook's Graph API on graph.facebook.com:
 * POST /me/feed (form message, link, access_token)  keeps the post in data().facebookPosts (the
 *     fields received, with its id) and answers {"id":"USER_N"}; without an access token it
 *     answers 400 with an OAuthException, as Graph does, and without message and link 400 too.
 */
public class FacebookGraph implements StubServer.Part {
    /** The id of the user that the Facebook stand-in signs in. */
    private static final String USER_ID = "100001";

    public void register() {
        StubServer.route("graph.facebook.com", this::handle);
    }

    void handle(Req r) throws IOException {
        if (!r.path.equals("/me/feed") || !r.method.equals("POST")) {
            r.json(404, error("Unknown path components: " + r.path, "OAuthException"));
        } else if (r.param("access_token", null) == null) {
            r.json(400, error("An active access token must be used to query information about the current user.", "OAuthException"));
        } else if (r.param("message", null) == null && r.param("link", null) == null) {
            r.json(400, error("(#100) Missing message or attachment", "OAuthException"));
        } else {
            Map<String, String> post = new LinkedHashMap<String, String>();
            for (Map.Entry<String, List<String>> e : r.params.entrySet())
                post.put(e.getKey(), e.getValue().get(0));
            List<Map<String, String>> posts = StubServer.data().facebookPosts;
            synchronized (posts) {
                post.put("id", USER_ID + "_" + (posts.size() + 1));
                posts.add(post);
            }
            r.json(200, "{\"id\":" + Req.quote(post.get("id")) + "}");
        }
    }

    private static String error(String message, String type) {
        return "{\"error\":{\"message\":" + Req.quote(message) + ",\"type\":" + Req.quote(type) + "}}";
    }
}
