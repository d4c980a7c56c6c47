package stubserver;

/**
 * One blog platform on the stub server. The class goes in StubServer.PARTS; register() adds its
 * routes (StubServer.route). The back end's preferences answer takes platform_id, base_url and
 * site_url from the site of the platform the server started with.
 */
public interface Site extends StubServer.Part {
    /** The name StubServer starts with: wordpress, wordpressdotcom, blogger or tumblr. */
    String platform();

    /** platform_id in the preferences: 1 WordPress, 6 WordPress.com, 5 Blogger, 8 Tumblr. */
    String platformId();

    /** base_url in the preferences. */
    String baseUrl();

    /** site_url in the preferences. */
    String siteUrl();

    /** The URL the app opens for a post (the push answer's permalink). */
    String permalink(Store.Post post);
}
