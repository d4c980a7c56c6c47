/*
 * Static app credentials for Twitter, Tumblr and Facebook. TwitterShare compares the Twitter
 * consumer key with OAUTH's stored app key to decide whether to authorize again.
 */
package sharemanager;

public class Keys {
	public static String TWITTER_CONSUMER_KEY 		= "YOUR_TWITTER_CONSUMER_KEY";
	public static String TWITTER_CONSUMER_SECRET 	= "YOUR_TWITTER_CONSUMER_SECRET";
	
	public static String TUMBLR_CONSUMER_KEY 		= "YOUR_TUMBLR_CONSUMER_KEY";
	public static String TUMBLR_CONSUMER_SECRET 	= "YOUR_TUMBLR_CONSUMER_SECRET";
	
	public static String FACEBOOK_APP_ID 			= "YOUR_FACEBOOK_APP_ID";
}
