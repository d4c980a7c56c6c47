/*
 * Robolectric tests that drive the Blogger build through its screens against StubServer: the main
 * list, labels, archive, post pages with comments, the comment form, logging in and out, and
 * publishing. Tests change StubServer routes or read the data it recorded. The private helpers
 * find a list row by its exact text, climb to the clickable or row-level view, and return the
 * intent a click started, so each test starts the next screen itself.
 */
package com.telterel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

import com.telterel.wordpress.n2011CONFERENCE58037.R;

import PlatformManager.PlatformManagerWrapper;
import data.DataManager;
import enums.ePlatformTypes;
import models.User;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class BloggerTest {

	@Before
	public void setUp() {
		// Runs before every test, so each one starts from the same reset state instead of what the
		// previous test left.
		Device.reset("blogger");
	}

	/** Job 1: the main list comes from the posts feed (10 entries); scrolling to its end loads the next ten. */
	@Test
	public void mainListShowsFeedAndLoadsMore() {
		Activity screen = Device.launch();

		// The launch lands on the main page, with the platform set to Blogger.
		assertEquals(MainPageActivity.class, screen.getClass());
		assertEquals(ePlatformTypes.BLOGGER, PlatformManagerWrapper.getPlatformType());
		final ListView list = (ListView) screen.findViewById(R.id.OtherPageList);
		String shown = Device.text(list);
		assertTrue(shown, shown.contains("See you tomorrow!"));
		// The older post is absent at first, so the later check proves it came from the second
		// page.
		assertFalse(shown, shown.contains("Welcome to Conference 2011"));

		final int rows = list.getAdapter().getCount();
		((MainPageActivity) screen).mOnScrollListener.onScroll(list, 0, rows, rows);
		Device.waitFor(() -> list.getAdapter().getCount() > rows);
		// Device.text reads views, and only rows near the selection have views, so selecting the
		// last row makes the new rows readable.
		list.setSelection(list.getAdapter().getCount() - 1);
		Device.idle();
		shown = Device.text(list);
		assertTrue(shown, shown.contains("Welcome to Conference 2011"));
	}

	/** Job 2: Categories lists the feed's labels; a label opens its posts (base url/-/term). */
	@Test
	public void labelOpensItsPosts() {
		Activity main = Device.launch();
		Activity labels = Device.open(main, R.id.categories_menuitem);
		Device.waitFor(() -> Device.text(labels.findViewById(R.id.OtherPageList)).contains("Speakers"));

		Activity posts = Device.start(click(labels, "Speakers"));
		String shown = waitForText(posts, "Keynote speaker announced");
		assertTrue(shown, shown.contains("Speaker interviews"));
		// A post without the label must not appear, so the list shows the label's feed, not the
		// full one.
		assertFalse(shown, shown.contains("See you tomorrow!"));
	}

	/** Job 3: Archive lists the years scraped from the blog's home page; a year opens its posts. */
	@Test
	public void archiveOpensItsPosts() {
		Activity main = Device.launch();
		Activity archive = Device.open(main, R.id.archive_menuitem);
		Device.waitFor(() -> Device.text(archive.findViewById(R.id.OtherPageList)).contains("2011"));

		Activity posts = Device.start(click(archive, "2011"));
		waitForText(posts, "See you tomorrow!");
	}

	/** Job 3: without archive links on the home page, each of the last twelve months runs from its first midnight to its last minute. */
	@Test
	public void fallbackArchiveSpansWholeDays() {
		// A home page with an empty body offers no archive links, which forces the generated
		// months.
		StubServer.route("localhost/blogger", r -> r.html(200, "<html><body></body></html>"));
		Activity archive = Device.open(Device.launch(), R.id.archive_menuitem);
		Calendar month = Calendar.getInstance();
		month.set(Calendar.DAY_OF_MONTH, 1);
		// Day 1 first, then back one month: the result is the title of the month before the
		// current one, e.g. February of the same year when run in March.
		month.add(Calendar.MONTH, -1);
		String title = new SimpleDateFormat("MMMM yyyy", Locale.US).format(month.getTime());
		Device.waitFor(() -> Device.text(archive.findViewById(R.id.OtherPageList)).contains(title));

		// The clicked month's intent carries the feed URL that the archive opens.
		String url = click(archive, title).getStringExtra("url");
		// The minimum must be the first day at 00:00 and the maximum some day at 23:59, with the
		// seconds left free, so both ends cover whole days.
		assertTrue(url, url.matches(".*published-min=[-0-9]+-01T00:00:[0-9]{2}&published-max=[-0-9]+T23:59:[0-9]{2}"));
	}

	/** Job 4: comments that can't be read leave the feeds read as posts afterwards. */
	@Test
	public void failedCommentsLeaveFeedsReadAsPosts() {
		// Every request for the comments feed answers 500 in this test.
		StubServer.route("www.blogger.com/feeds/58037/1/comments", r -> r.text(500, "Comments are down"));
		openPost("Welcome to Conference 2011");
		Device.settle();

		// A fresh launch reads the posts feed again; seeing its last entry shows that the feed
		// still parses as posts.
		String shown = Device.text(Device.launch().findViewById(R.id.OtherPageList));
		assertTrue(shown, shown.contains("See you tomorrow!"));
	}

	/** Job 4: a post page from its feed entry, with its comments and each author's avatar (blank.gif: none). */
	@Test
	public void postPageShowsCommentsWithAvatars() {
		Activity post = openPost("Welcome to Conference 2011");
		final ListView list = (ListView) post.findViewById(R.id.OtherPageList);
		// Waits for more than three rows, then selects the last one so that the comment rows
		// further down get views.
		Device.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 3);
		list.setSelection(list.getAdapter().getCount() - 1);
		Device.idle();
		String shown = waitForText(post, "Will the talks be recorded?");
		assertTrue(shown, shown.contains("Rob Reader"));
		// The avatar arrives after its row appears, so it is polled rather than read once.
		assertTrue(Device.waitFor(() -> avatar(list, "Rob Reader") != null));
		assertEquals(null, avatar(list, "Dana"));
	}

	/**
	 * Job 5: the comment icon opens comment-iframe.g in WebViewActivity; the form is posted (the test
	 * plays the browser), the page's status sends the view away and it closes; a refresh shows it.
	 */
	@Test
	public void commentFormPostsAndCloses() throws Exception {
		Activity post = openPost("Welcome to Conference 2011");
		waitForText(post, "Welcome to Conference 2011");
		post.findViewById(R.id.title_newpost).performClick();
		Intent form = Device.nextStarted(post);
		// The icon's intent names the comment form for blog 58037 and post 1, the same ids as the
		// comments feed route.
		assertEquals("http://www.blogger.com/comment-iframe.g?blogID=58037&postID=1", form.getStringExtra("url"));
		Activity web = Device.start(form);
		WebView view = (WebView) web.findViewById(R.id.webview);
		// The activity hands the form to the WebView as data with a base URL; once that is
		// recorded, the page has been fetched.
		assertTrue(Device.waitFor(() -> shadowOf(view).getLastLoadDataWithBaseURL() != null));
		ShadowWebView.LoadDataWithBaseURL page = shadowOf(view).getLastLoadDataWithBaseURL();
		// Pulls the form's action out of the loaded HTML, single-quoted as the page writes it.
		Matcher action = Pattern.compile("<form method='post' action='([^']*)'").matcher(page.data);
		assertTrue(page.data, action.find());
		// The form must close right before the body ends, with only a newline between them.
		assertTrue(page.data, page.data.contains("</form>\n</body>"));

		// The action is resolved against the page's base URL, with its HTML-escaped ampersands
		// restored, as a browser would.
		HttpURLConnection submit = (HttpURLConnection) new URL(new URL(page.baseUrl), action.group(1).replace("&amp;", "&")).openConnection();
		submit.setDoOutput(true);
		// Writing to the output stream makes the request a POST carrying this form-encoded body;
		// anonURL is left blank.
		submit.getOutputStream().write("commentBody=Count+me+in&anonName=Zoe&anonURL=".getBytes("UTF-8"));
		// The \A delimiter makes next() return the whole response as one token.
		String answer = new Scanner(submit.getInputStream(), "UTF-8").useDelimiter("\\A").next();
		assertTrue(answer, answer.contains("<div id='main-status'>Your comment has been published.</div>"));
		// Acts as the page sending the view elsewhere; the activity must then finish with result
		// code 1.
		shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, "http://google.com");
		assertTrue(web.isFinishing());
		assertEquals(1, shadowOf(web).getResultCode());

		// The refresh reloads the post page, so the new comment shows once there are more than
		// five rows and the list is scrolled to the end.
		post.findViewById(R.id.refreshSwitcher).performClick();
		final ListView list = (ListView) post.findViewById(R.id.OtherPageList);
		Device.waitFor(() -> list.getAdapter().getCount() > 5);
		list.setSelection(list.getAdapter().getCount() - 1);
		Device.idle();
		waitForText(post, "Count me in");
	}

	/** Job 6: Log in signs in through ClientLogin and the user's blogs feed and greets the user; the menus then offer Log out and New post. */
	@Test
	public void logInWithThisBlog() {
		// Device.logIn returns the screen reached after signing in, which is the main page on
		// success.
		Activity next = Device.logIn(Device.launch(), "admin", "secret");

		assertEquals(MainPageActivity.class, next.getClass());
		assertTrue(MSAActivity.isLoggedIn());
		assertTrue(Device.text(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("Welcome, admin"));
		Menu menu = Device.menu(next);
		assertNotNull(menu.findItem(R.id.logout_menuitem));
		assertNotNull(menu.findItem(R.id.newpost_menuitem));
	}

	/** Job 6: a wrong password (ClientLogin refuses) and a user without this blog both fail with the alert. */
	@Test
	public void logInFailsWithoutThisBlogOrPassword() {
		Activity main = Device.launch();
		// Each pair runs the same checks: a wrong password for admin, then a user without this
		// blog.
		for (String[] who : new String[][] {{"admin", "wrong"}, {"reader", "reader"}}) {
			assertEquals(LoginActivity.class, Device.logIn(main, who[0], who[1]).getClass());
			AlertDialog alert = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
			assertEquals(main.getString(R.string.loginFailedString), shadowOf(alert).getMessage().toString());
			// Dismissed before the next pair, so the second round doesn't start with the first
			// alert open.
			alert.dismiss();
			assertFalse(MSAActivity.isLoggedIn());
		}
	}

	/** Job 7: Log out removes the User, and the menus offer Log in again. */
	@Test
	public void logOut() {
		Activity main = Device.logIn(Device.launch(), "admin", "secret");
		Activity after = Device.open(main, R.id.logout_menuitem);

		assertFalse(MSAActivity.isLoggedIn());
		// The stored User object must be gone, not only the logged-in flag.
		assertNull(DataManager.GetObjByIdentifierWithCast("User", User.class, false));
		Menu menu = Device.menu(after);
		assertNotNull(menu.findItem(R.id.login_menuitem));
		assertNull(menu.findItem(R.id.logout_menuitem));
	}

	/** Job 8: New post, Post now: the entry is inserted into the posts feed and heads the list. */
	@Test
	public void newPostPublishes() {
		Activity writer = writePost("Doors open at eight", "Coffee is ready.");
		// Choice 1 of the posting button is Post now; choice 0, used in the other tests, is
		// Preview.
		Device.choose(writer, R.id.posting_button, 1);

		Activity main = Device.start(Device.nextStarted(writer));
		// The first of the server's published posts must be this one.
		assertEquals("Doors open at eight", StubServer.data().publishedPosts().get(0).title);
		waitForText(main, "Doors open at eight");
	}

	/** Job 8: Preview, then publish from the preview screen. */
	@Test
	public void previewPublishes() {
		Activity writer = writePost("Lost and found", "Ask at the desk.");
		Device.choose(writer, R.id.posting_button, 0);
		Activity preview = Device.start(Device.nextStarted(writer));
		preview.findViewById(R.id.title_newpost).performClick();

		Activity main = Device.start(Device.nextStarted(preview));
		assertEquals("Ask at the desk.", StubServer.data().publishedPosts().get(0).content);
		waitForText(main, "Lost and found");
	}

	/** Job 8: with the session gone on the server, Post now and the preview's publish each say that it failed. */
	@Test
	public void failedPublishIsShown() {
		Activity writer = writePost("Lost session", "Not sent.");
		// Clearing the server's sessions keeps the app logged in locally, but with a session the
		// server no longer accepts.
		StubServer.data().sessions.clear();
		Device.choose(writer, R.id.posting_button, 1);
		WordPressAccountTest.assertPublishFailed(writer);

		Device.choose(writer, R.id.posting_button, 0);
		Activity preview = Device.start(Device.nextStarted(writer));
		preview.findViewById(R.id.title_newpost).performClick();
		WordPressAccountTest.assertPublishFailed(preview);
	}

	/** Signs in, opens New post from the menu and types the title and text. */
	private static Activity writePost(String title, String text) {
		// Every writing test signs in as admin first, since the New post item comes with the
		// logged-in menu.
		Activity main = Device.logIn(Device.launch(), "admin", "secret");
		Activity writer = Device.open(main, R.id.newpost_menuitem);
		((EditText) writer.findViewById(R.id.writePost_title_content)).setText(title);
		((EditText) writer.findViewById(R.id.writePost_body_content)).setText(text);
		return writer;
	}

	/** From the main list, the label News, then the post's row: its post page. */
	private static Activity openPost(String title) {
		Activity main = Device.launch();
		Activity labels = Device.open(main, R.id.categories_menuitem);
		Device.waitFor(() -> Device.text(labels.findViewById(R.id.OtherPageList)).contains("News"));
		Activity posts = Device.start(click(labels, "News"));
		waitForText(posts, "See you tomorrow!");
		ListView list = (ListView) posts.findViewById(R.id.OtherPageList);
		// Scrolling to the end gives every row a view, so click can find the post by its title.
		list.setSelection(list.getAdapter().getCount() - 1);
		Device.idle();
		return Device.start(click(posts, title));
	}

	/** The avatar picture shown in the author's comment row, or null. */
	private static Bitmap avatar(ListView list, String author) {
		View row = find(list, author);
		// Climbs from the text to the list's direct child, the row, whose avatar view is then
		// read.
		while (row.getParent() != list)
			row = (View) row.getParent();
		return ((BitmapDrawable) ((ImageView) row.findViewById(R.id.publisher_avatar)).getDrawable()).getBitmap();
	}

	/** Clicks the list row showing the text, as the user taps it, and returns the intent it starts. */
	private static Intent click(Activity screen, String text) {
		View row = find(screen.findViewById(R.id.OtherPageList), text);
		// The TextView that was matched usually has no listener, so the click goes to its nearest
		// ancestor that has one.
		while (!row.hasOnClickListeners())
			row = (View) row.getParent();
		row.performClick();
		return Device.nextStarted(screen);
	}

	/**
	 * Searches the tree depth-first and returns the first TextView whose whole text equals the
	 * given text, or null; partial matches don't count.
	 */
	private static View find(View view, String text) {
		if (view instanceof TextView && text.equals(((TextView) view).getText().toString()))
			return view;
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = find(((ViewGroup) view).getChildAt(i), text);
				if (found != null)
					return found;
			}
		return null;
	}

	/** Waits for the screen's list to show the text and returns what it shows. */
	private static String waitForText(Activity screen, String text) {
		// waitFor may give up; the assertion below then fails with the list's text as its message.
		Device.waitFor(() -> Device.text(screen.findViewById(R.id.OtherPageList)).contains(text));
		String shown = Device.text(screen.findViewById(R.id.OtherPageList));
		assertTrue(shown, shown.contains(text));
		return shown;
	}
}
