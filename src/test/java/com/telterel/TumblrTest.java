/*
 * Runs the app in its tumblr configuration against the stub server and checks browsing, paging, a
 * photo post with its notes, tag search, OAuth login and logout, likes, and the handling of
 * request tokens and stale tokens. Lists are read as text through Device.rows and single rows
 * through Device.row, and asynchronous results are awaited with Device.waitFor. The logIn helper
 * plays the browser: it reads the authorize URL's redirect with HttpURLConnection and hands the
 * callback URL to whichever activity resolves it. The stub server's likes and sessions collections
 * show what reached the server.
 */
package com.telterel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import com.telterel.wordpress.n2011CONFERENCE58037.R;

import loginmanager.LoginManager;
import loginmanager.OAuthThumblerLogin;
import preferencesmanager.PreferenceManager;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class TumblrTest {

	@Before
	public void setUp() {
		Device.reset("tumblr");
	}

	/** The side menu has Tumblr's rows; the main list shows the API's text and photo posts with their dates, skips the link post, and a photo post shows its picture. */
	@Test
	public void browse() {
		// menu_type 1 gives the layout with the hidden side menu that is read below.
		StubServer.data().prefs.put("menu_type", "1");
		Activity screen = Device.launch();
		// The expected text follows Device.rows' format, with one line per row.
		assertEquals("Home|\nLog in|\nAbout|\n", Device.rows((ListView) screen.findViewById(R.id.hiddenMainMenu).findViewById(R.id.myList)));
		ListView list = (ListView) screen.findViewById(R.id.OtherPageList);

		String shown = Device.rows(list);
		assertTrue(shown, shown.contains("See you tomorrow!|conference2011|06/05/11 20:00"));
		assertFalse(shown, shown.contains("Getting there"));
		View photo = Device.row(list, "Photos from the venue visit");
		// The photo post's row shows its thumbnail view.
		assertEquals(View.VISIBLE, photo.findViewById(R.id.post_thumbnail).getVisibility());
	}

	/** Scrolling to the end loads the next page from offset 10, so the eleventh post is shown too. */
	@Test
	public void loadMore() {
		ListView list = (ListView) Device.launch().findViewById(R.id.OtherPageList);

		// Selecting the last row is what triggers loading the next page.
		list.setSelection(list.getCount() - 1);
		// "Welcome to Conference 2011" comes only with the page from offset 10, so its arrival
		// shows the second page was loaded.
		assertTrue(Device.waitFor(() -> Device.rows(list).contains("Welcome to Conference 2011")));
		// The first page's posts stay in the list after the second page is added.
		assertTrue(Device.rows(list).contains("Call for speakers is open"));
	}

	/** With a base URL kept without its last slash, a refreshed list still loads the next page. */
	@Test
	public void loadMoreWithoutTrailingSlash() {
		Activity screen = Device.launch();
		// Removes one final slash, if there is one, from the stored base URL before the refresh
		// rebuilds the list.
		PreferenceManager.DATA.setBaseUrl(PreferenceManager.DATA.getBaseUrl().replaceAll("/$", ""));
		screen.findViewById(R.id.refreshSwitcher).performClick();
		Device.settle();

		ListView list = (ListView) screen.findViewById(R.id.OtherPageList);
		list.setSelection(list.getCount() - 1);
		assertTrue(Device.waitFor(() -> Device.rows(list).contains("Welcome to Conference 2011")));
	}

	/** A photo post opens with its pictures and its notes: likes as note rows under the "notes" header, other notes left out. */
	@Test
	public void readPost() {
		Map<String, String> like = new HashMap<String, String>();
		like.put("id", "9");
		like.put("blog_name", "harbourfan");
		like.put("timestamp", "1306800000");
		// The like names post id 9, which the test expects to be the photo post opened below.
		StubServer.data().likes.add(like);

		Activity page = Device.openPost(Device.launch(), "Photos from the venue visit");

		String shown = Device.rows((ListView) page.findViewById(R.id.OtherPageList));
		assertTrue(shown, shown.contains("notes (1)") && shown.contains("harbourfan"));
		assertFalse(shown, shown.contains("robreader"));
		WebView content = firstWebView(page.findViewById(R.id.OtherPageList));
		// The shadow records the last loadDataWithBaseURL call, so the post's HTML can be checked
		// for the picture's URL.
		assertTrue(shadowOf(content).getLastLoadDataWithBaseURL().data.contains("http://localhost/img/terrace.png"));
	}

	/** The search lists the posts with the tag; a tag no post has shows "no results". */
	@Test
	public void searchByTag() {
		Activity screen = Device.launch();

		// Device.search returns the results activity, whose android.R.id.list holds the found
		// posts.
		ListView results = (ListView) Device.search(screen, "keynote").findViewById(android.R.id.list);
		assertTrue(Device.waitFor(() -> Device.rows(results).contains("Day one programme")));
		String shown = Device.rows(results);
		assertTrue(shown, shown.contains("Keynote speaker announced"));
		assertFalse(shown, shown.contains("See you tomorrow!"));

		Device.search(screen, "nosuchtag");
		// With no match, the message appears in a dialog and comes from the
		// searchAsyncFeedbackNoResultError string.
		assertTrue(Device.waitFor(() -> Device.text(ShadowDialog.getLatestDialog().getWindow().getDecorView())
				.contains(screen.getString(R.string.searchAsyncFeedbackNoResultError))));
	}

	/** Log in through OAuth: the access token the server handed out is kept, the user is logged in, and the app returns to the list. */
	@Test
	public void logIn() {
		Intent back = logIn(Device.launch());

		assertEquals(MainPageActivity.class.getName(), back.getComponent().getClassName());
		SharedPreferences prefs = android.preference.PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
		// The kept token must be one that the server actually issued, which means it is a key in
		// sessions.
		assertTrue(StubServer.data().sessions.containsKey(prefs.getString("TUMBLR_OAUTH_TOKEN", "")));
		assertNotNull(prefs.getString("TUMBLR_OAUTH_TOKEN_SECRET", null));
		assertTrue(LoginManager.IsUserLoggedIn());
		// Both LoginManager and MSAActivity must report the login.
		assertTrue(MSAActivity.isLoggedIn());
	}

	/** A logged-in Like is signed with the stored token; the server keeps it and the post's notes show it. */
	@Test
	public void like() {
		// The intent from logIn is started to return to the list, and the post is opened from
		// there.
		Activity page = Device.openPost(Device.start(logIn(Device.launch())), "See you tomorrow!");

		// The footer of the "Like!" row is the part that sends the like.
		Device.row((ListView) page.findViewById(R.id.OtherPageList), "Like!").findViewById(R.id.postFooterLayout).performClick();

		// The stub server keeps the like with the id of "See you tomorrow!", which is 13.
		assertEquals("13", StubServer.data().likes.get(0).get("id"));
		// Refreshing reloads the post's notes, which should now include the stored like.
		page.findViewById(R.id.refreshSwitcher).performClick();
		assertTrue(Device.waitFor(() -> Device.rows((ListView) page.findViewById(R.id.OtherPageList)).contains("alice")));
	}

	/** Without tokens the Like fails with its message and nothing reaches the server. */
	@Test
	public void likeWithoutLogIn() {
		Activity page = Device.openPost(Device.launch(), "See you tomorrow!");

		Device.row((ListView) page.findViewById(R.id.OtherPageList), "Like!").findViewById(R.id.postFooterLayout).performClick();

		// The failure message is checked without waiting, so it must already show when the click
		// returns.
		assertTrue(Device.text(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("Your like had failed posting"));
		assertTrue(StubServer.data().likes.isEmpty());
	}

	/** Log out from the menu removes the tokens and the user. */
	@Test
	public void logOut() {
		Activity screen = Device.start(logIn(Device.launch()));

		// Drives the menu choice directly with a RoboMenuItem carrying the logout id.
		screen.onOptionsItemSelected(new RoboMenuItem(R.id.logout_menuitem));

		SharedPreferences prefs = android.preference.PreferenceManager.getDefaultSharedPreferences(screen);
		// The token can disappear later than the click, so the test waits on it before checking
		// the secret.
		assertTrue(Device.waitFor(() -> !prefs.contains("TUMBLR_OAUTH_TOKEN")));
		assertFalse(prefs.contains("TUMBLR_OAUTH_TOKEN_SECRET"));
		assertFalse(LoginManager.IsUserLoggedIn());
	}

	/** The older login screen, called back for another request token than the kept one, closes without a token. */
	@Test
	public void olderLoginRefusesAnotherRequestToken() {
		SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences(OAuthThumblerLogin.PREFS, 0);
		// Stores a request token pair, as the start of a login would.
		prefs.edit().putString(OAuthThumblerLogin.REQUEST_TOKEN, "kept").putString(OAuthThumblerLogin.REQUEST_SECRET, "secret").commit();

		// The callback names the token "other", not the kept one.
		Activity login = Device.start(new Intent(Intent.ACTION_VIEW, Uri.parse(OAuthThumblerLogin.OAUTH_CALLBACK_URL
				+ "?oauth_token=other&oauth_verifier=v")).setClass(RuntimeEnvironment.getApplication(), OAuthThumblerLogin.class));
		assertTrue(login.isFinishing());
		assertNull(prefs.getString(OAuthThumblerLogin.USER_TOKEN, null));
	}

	/** The first launch clears a token pair left from an earlier install. */
	@Test
	public void firstLaunchClearsStaleTokens() {
		SharedPreferences prefs = android.preference.PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
		// Plants a token pair, of which only the token key is checked after the launch.
		prefs.edit().putString("TUMBLR_OAUTH_TOKEN", "old").putString("TUMBLR_OAUTH_TOKEN_SECRET", "old").commit();

		Device.launch();

		assertNull(prefs.getString("TUMBLR_OAUTH_TOKEN", null));
	}

	// ---- helpers ----

	/** Log in from the menu, acting as the browser on the authorize page; returns the intent back to the app. */
	private static Intent logIn(Activity screen) {
		Activity login = Device.open(screen, R.id.login_menuitem);
		// The login activity starts the browser intent from another thread, so started() waits for
		// it.
		Intent browser = started();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		Intent callback = new Intent(Intent.ACTION_VIEW, Uri.parse(follow(browser.getDataString())));
		// The callback intent is implicit, so it is resolved to a component before Device.start
		// runs it.
		callback.setComponent(RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(callback, 0).activityInfo.getComponentName());
		// The login activity must already be finishing once it has handed off to the browser.
		assertTrue(login.isFinishing());
		Device.start(callback);
		return started();
	}

	/** The next activity the app starts from another thread. */
	private static Intent started() {
		// A one-element array lets the lambda store the intent, since a lambda may only capture
		// effectively final locals.
		Intent[] next = new Intent[1];
		// Each poll takes one intent off the queue, and the assignment keeps the first non-null
		// one.
		assertTrue(Device.waitFor(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null));
		return next[0];
	}

	/** Where the page at the URL redirects to. */
	private static String follow(String url) {
		try {
			HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
			// Redirects are not followed, so the 302 and its Location header can be read.
			c.setInstanceFollowRedirects(false);
			assertEquals(302, c.getResponseCode());
			return c.getHeaderField("Location");
		} catch (java.io.IOException e) {
			// Wrapping the IOException in an AssertionError means callers need no throws clause.
			throw new AssertionError(e);
		}
	}

	/**
	 * Searches depth-first, parent before children, and returns the first WebView found, or null
	 * when the tree has none.
	 */
	private static WebView firstWebView(View view) {
		if (view instanceof WebView)
			return (WebView) view;
		if (view instanceof android.view.ViewGroup)
			for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
				WebView found = firstWebView(((android.view.ViewGroup) view).getChildAt(i));
				if (found != null)
					return found;
			}
		return null;
	}
}
