/*
 * Runs the app's share paths against the local stub server: e-mail from the list's share menu, and
 * Facebook and Twitter from a post page. The network tests open the newest post with
 * openNewestPost and pick a share option with Device.choose on title_share. They then read what
 * the stub server recorded (facebookPosts, tweets, shortUrls) or check the latest alert dialog's
 * message through shown. A second share that starts no activity shows that the first share's token
 * was kept. The failure tests put tokens straight into preferences and stop the server before
 * sharing.
 */
package com.telterel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Map;

import com.telterel.wordpress.n2011CONFERENCE58037.R;

import share.twitter.OAUTH;
import sharemanager.Keys;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class ShareTest {

	/**
	 * The link of the post that openNewestPost opens; the Facebook link and the Twitter short URL
	 * both come from it.
	 */
	private static final String POST_LINK = "http://localhost/wordpress/?p=13";

	@Before
	public void setUp() {
		Device.reset("wordpress");
		StubServer.data().prefs.put("menu_type", "0"); // the server's data outlives a test: the regular menu unless a test asks
	}

	/** E-mail from the reveal share menu of the post list: a chooser for an ACTION_SEND with the app's name and link. */
	@Test
	public void emailSendsTheSiteLink() {
		StubServer.data().prefs.put("menu_type", "1");
		Activity list = Device.launch();
		((ListView) list.findViewById(R.id.shareList)).performItemClick(null, 1, 1);

		// The started intent is a chooser, and the ACTION_SEND it wraps sits in its EXTRA_INTENT.
		Intent mail = Device.nextStarted(list).getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertEquals("Conference 2011", mail.getStringExtra(Intent.EXTRA_SUBJECT));
		String body = mail.getCharSequenceExtra(Intent.EXTRA_TEXT).toString();
		assertTrue(body, body.contains("http://localhost/wordpress/"));
	}

	/** Facebook from a post: the first share signs in, the next one posts at once with the kept token. */
	@Test
	public void facebookSignsInOnceAndPostsThePostLink() {
		Activity post = openNewestPost();
		// Option 0 of the share choice is Facebook; the activity it starts carries out the
		// sign-in.
		Device.choose(post, R.id.title_share, 0);
		Device.start(Device.nextStarted(post));
		assertTrue(Device.waitFor(() -> shown("The post was shared on Facebook.")));
		// The map is held by reference, so the later identity check detects any newly recorded
		// post.
		Map<String, String> kept = last(StubServer.data().facebookPosts);
		assertEquals("See you tomorrow!", kept.get("message"));
		assertEquals(POST_LINK, kept.get("link"));

		AlertDialog published = ShadowAlertDialog.getLatestAlertDialog();
		// The first success dialog must be gone before the second share starts.
		assertTrue(Device.waitFor(() -> !published.isShowing()));
		Device.choose(post, R.id.title_share, 0);
		assertTrue(Device.waitFor(() -> last(StubServer.data().facebookPosts) != kept));
		// No activity started means no second sign-in took place.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	/**
	 * Twitter from a post: OAuth through the browser's sign-in page, then a signed tweet of the title
	 * and the shortened link; the next share tweets at once with the stored tokens.
	 */
	@Test
	public void twitterSignsInThroughTheBrowserAndTweetsTheShortLink() throws Exception {
		Activity post = openNewestPost();
		Device.choose(post, R.id.title_share, 1);
		Device.start(Device.nextStarted(post));
		// The authorize URL is the data of the browser intent, and the callback URI from the form
		// is wrapped in ACTION_VIEW as the browser would send it.
		Intent back = new Intent(Intent.ACTION_VIEW, signInOnTwitter(Device.nextStarted(post).getData()));
		// Checks that the manifest routes the callback to OAUTH before the test starts it
		// explicitly.
		assertEquals(OAUTH.class.getName(), post.getPackageManager().resolveActivity(back, 0).activityInfo.name);
		Device.start(back.setClassName(post, OAUTH.class.getName()));
		assertTrue(Device.waitFor(() -> shown("The post was shared on Twitter.")));
		Map<String, String> tweet = last(StubServer.data().tweets);
		assertEquals("See you tomorrow!  http://localhost/s/" + (StubServer.data().shortUrls.indexOf(POST_LINK) + 1), tweet.get("status"));
		assertEquals("admin", tweet.get("user"));
		// After the tweet, the app starts the post page again.
		assertEquals(PostPageActivity.class.getName(), Device.nextStarted(post).getComponent().getClassName());

		Device.choose(post, R.id.title_share, 1);
		assertTrue(Device.waitFor(() -> last(StubServer.data().tweets) != tweet));
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	/** With stored tokens but Twitter out of reach, the share reports a failure, not a tweet. */
	@Test
	public void twitterOutOfReachReportsFailure() {
		Activity post = openNewestPost();
		// Stores what a completed sign-in leaves behind (the app key, user token and user secret),
		// so the share skips OAuth.
		post.getSharedPreferences(OAUTH.PREFS, 0).edit().putString(OAUTH.TWITTER_APP_KEY, Keys.TWITTER_CONSUMER_KEY)
				.putString(OAUTH.USER_TOKEN, "token").putString(OAUTH.USER_SECRET, "secret").commit();
		Device.settle(); // the post page's own downloads end before Twitter goes out of reach
		StubServer.stop();
		Device.choose(post, R.id.title_share, 1);
		assertTrue(Device.waitFor(() -> shown("The post could not be shared on Twitter.")));
	}

	/** With a kept Facebook token but Facebook out of reach, the sending dialog turns into a failure message. */
	@Test
	public void facebookOutOfReachReportsFailure() {
		Activity post = openNewestPost();
		// A token under fbAccessToken in fbQuickShareRoot makes the share post straight away.
		post.getSharedPreferences("fbQuickShareRoot", 0).edit().putString("fbAccessToken", "token").commit();
		Device.settle();
		StubServer.stop();
		Device.choose(post, R.id.title_share, 0);
		assertTrue(Device.waitFor(() -> shown("The post could not be shared on Facebook.")));
	}

	/** Opens the newest post from the list, as a tap on its title does. */
	private static Activity openNewestPost() {
		Activity list = Device.launch();
		// findViewById returns the first postTitle in the tree, which is the newest post's row.
		list.findViewById(R.id.postTitle).performClick();
		return Device.start(Device.nextStarted(list));
	}

	private static boolean shown(String message) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// String.valueOf turns a null message into "null", which matches none of the expected
		// messages.
		return dialog != null && dialog.isShowing() && message.equals(String.valueOf(shadowOf(dialog).getMessage()));
	}

	private static Map<String, String> last(List<Map<String, String>> kept) {
		// Returns null for an empty list, so the identity comparisons in the tests still work
		// before anything is recorded.
		return kept.isEmpty() ? null : kept.get(kept.size() - 1);
	}

	/** The browser's part: the user signs in as admin on the authorize page, which sends back the callback. */
	private static Uri signInOnTwitter(Uri authorize) throws Exception {
		HttpURLConnection page = (HttpURLConnection) new URL(authorize.toString()).openConnection();
		// Redirects are not followed, so the 302 and its Location header, which holds the
		// callback, can be read.
		page.setInstanceFollowRedirects(false);
		page.setDoOutput(true);
		OutputStream form = page.getOutputStream();
		// The bracketed field names are percent-encoded: %5B and %5D stand for [ and ].
		form.write(("oauth_token=" + authorize.getQueryParameter("oauth_token")
				+ "&session%5Busername_or_email%5D=admin&session%5Bpassword%5D=secret").getBytes("UTF-8"));
		form.close();
		assertEquals(302, page.getResponseCode());
		return Uri.parse(page.getHeaderField("Location"));
	}
}
