/*
 * Repeats the reading, login, comment and posting flows against the "wordpressdotcom" setup of the
 * stub server. Besides the server's Store, it checks what the app keeps itself: the User object in
 * DataManager and the cookies of the shared HTTP client. openPost and shows wrap the post page's
 * list. The failed-publish check comes from WordPressAccountTest.
 */
package com.telterel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import com.telterel.wordpress.n2011CONFERENCE58037.R;

import data.DataManager;
import models.User;
import networking.NetworkingUtils;
import stubserver.StubServer;
import stubserver.Store;

@RunWith(RobolectricTestRunner.class)
public class WordPressDotComTest {

	@Before
	public void setUp() {
		// Each test starts from the "wordpressdotcom" setup rather than the "wordpress" one the
		// other test classes use.
		Device.reset("wordpressdotcom");
	}

	/** Splash opens the main list; a post without an excerpt gets one from its content and no thumbnail; load more and refresh. */
	@Test
	public void opensListLoadsMoreAndRefreshes() {
		Activity screen = Device.launch();
		assertEquals(MainPageActivity.class, screen.getClass());
		ListView list = (ListView) screen.findViewById(R.id.OtherPageList);
		// Row text joins title, author, date and excerpt with '|'. This post has no excerpt of its
		// own, so the last field is cut from its content.
		assertTrue(Device.rows(list).contains("Wi-Fi and power|Alice Admin|06/03/11 10:10|Free Wi-Fi covers the whole building. Power strips are under every second row."));

		// Selecting the last adapter position, the footer, asks for the next page.
		list.setSelection(list.getCount() - 1);
		assertTrue(Device.waitFor(() -> Device.rows(list).contains("Welcome to Conference 2011")));
		// Rows 11 and 2 are built straight from the adapter, whether or not they are on screen, so
		// their thumbnails can be checked.
		View venue = list.getAdapter().getView(11, null, list), wifi = list.getAdapter().getView(2, null, list);
		assertTrue(Device.text(venue).contains("The venue: Harbour Hall"));
		assertEquals(View.VISIBLE, venue.findViewById(R.id.post_thumbnail).getVisibility());
		assertEquals(View.GONE, wifi.findViewById(R.id.post_thumbnail).getVisibility());

		// The post is added on the server only, so the app can only learn of it through the
		// refresh.
		Device.addPost("Late news");
		screen.findViewById(R.id.refreshSwitcher).performClick();
		// startsWith requires the new post to come first in the refreshed list.
		assertTrue(Device.waitFor(() -> Device.rows(list).startsWith("Late news")));
	}

	/** The Pages menu item lists the site's pages from the sidebar request, and a page opens its post page. */
	@Test
	public void pagesListOpensAPage() {
		Activity screen = Device.launch();
		Activity sidebar = Device.open(screen, R.id.pages_menuitem);
		ListView list = (ListView) sidebar.findViewById(R.id.OtherPageList);
		// The sidebar request answers asynchronously, so the test waits for exactly three rows.
		assertTrue(Device.waitFor(() -> list.getCount() == 3));
		// Each page row renders as its title, a '|' and a newline, so the whole list reads as
		// three lines.
		assertEquals("About|\nContact|\nCode of conduct|\n", Device.rows(list));

		// Row 1 is the Contact page, and its title must show on the page that opens.
		list.getAdapter().getView(1, null, list).findViewById(R.id.sidebarItemMainLayout).performClick();
		Activity page = Device.start(Device.nextStarted(sidebar));
		assertEquals(PostPageActivity.class, page.getClass());
		assertTrue(Device.waitFor(() -> Device.text(page.getWindow().getDecorView()).contains("Contact")));
	}

	/** Opens the post page of the list's row (fetched with &refresh=1) and waits for its text. */
	private static Activity openPost(Activity screen, int row, String shown) {
		ListView list = (ListView) screen.findViewById(R.id.OtherPageList);
		// A row opens its post through its footer layout.
		list.getAdapter().getView(row, null, list).findViewById(R.id.postFooterLayout).performClick();
		Activity post = Device.start(Device.nextStarted(screen));
		// The list's rows are the failure message, so a timeout shows what was on screen.
		assertTrue(Device.rows((ListView) post.findViewById(R.id.OtherPageList)), Device.waitFor(() -> shows(post, shown)));
		return post;
	}

	/** Whether the post page's list (the post, then its comments) shows the text. */
	private static boolean shows(Activity post, String text) {
		return Device.rows((ListView) post.findViewById(R.id.OtherPageList)).contains(text);
	}

	/** A post's page shows the post and its comments. */
	@Test
	public void postPageShowsComments() {
		// Takes the first comment the store keeps for post 5. Row 8 of the list is expected to
		// open that post.
		Store.Comment comment = StubServer.data().comments(5).get(0);
		Activity post = openPost(Device.launch(), 8, "Keynote speaker announced");

		assertTrue(shows(post, comment.author));
		assertTrue(shows(post, comment.text));
	}

	/** Log in: both wp-login.php requests; the first's user is kept with its access token once the wpc_wpc cookie is set. */
	@Test
	public void logsInKeepingTheAccessToken() {
		Activity screen = Device.logIn(Device.launch(), "admin", "secret");

		// The logged-in user is kept in DataManager under the "User" identifier.
		User user = DataManager.GetObjByIdentifierWithCast("User", User.class, false);
		assertNotNull(user);
		assertEquals("Alice Admin", user.getName());
		// The user's access token is the server's session key, so looking it up returns admin.
		assertEquals("admin", StubServer.data().sessions.get(user.getAccess_token()).login);
		assertTrue(MSAActivity.isLoggedIn());
		assertEquals(MainPageActivity.class, screen.getClass());
	}

	/** A wrong password: no user, and the login screen tells so. */
	@Test
	public void wrongPasswordIsRefused() {
		Activity login = Device.logIn(Device.launch(), "admin", "wrong");

		assertNull(DataManager.GetObjByIdentifierWithCast("User", User.class, false));
		assertEquals(LoginActivity.class, login.getClass());
		// Any alert counts; its text is not checked here.
		assertTrue(Device.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null));
	}

	/** Log out: the shared client's cookies are cleared and the user removed. */
	@Test
	public void logsOut() {
		Activity screen = Device.logIn(Device.launch(), "admin", "secret");
		// Login must leave cookies in the shared client; otherwise the empty store checked after
		// logout would prove nothing.
		assertFalse(NetworkingUtils.getMSAHttpClient().getCookieStore().getCookies().isEmpty());

		screen.onOptionsItemSelected(new RoboMenuItem(R.id.logout_menuitem));
		// Logout runs asynchronously, so the test waits for the flag before checking storage and
		// cookies.
		assertTrue(Device.waitFor(() -> !MSAActivity.isLoggedIn()));
		assertNull(DataManager.GetObjByIdentifierWithCast("User", User.class, false));
		assertTrue(NetworkingUtils.getMSAHttpClient().getCookieStore().getCookies().isEmpty());
	}

	/** Logged out: the form's checks, then name, e-mail and comment go to wp-comments-post.php; the post page then shows it. */
	@Test
	public void guestCommentIsPostedAndShown() {
		Activity post = openPost(Device.launch(), 2, "Wi-Fi and power");
		post.findViewById(R.id.title_newpost).performClick();
		Activity form = Device.start(Device.nextStarted(post));
		assertEquals(LoggedOutUserWriteCommentActivity.class, form.getClass());
		((EditText) form.findViewById(R.id.name)).setText("Dana");
		((EditText) form.findViewById(R.id.email)).setText("not an address");
		((EditText) form.findViewById(R.id.commentContent)).setText("Is there Wi-Fi in the garden?");
		form.findViewById(R.id.title_newpost).performClick();
		// Only the e-mail is bad, so the toast holds the e-mail error alone.
		assertEquals(form.getString(R.string.commentEmailError), ShadowToast.getTextOfLatestToast());

		((EditText) form.findViewById(R.id.email)).setText("dana@example.org");
		form.findViewById(R.id.title_newpost).performClick();
		// The form finishes once the server has taken the comment.
		assertTrue(Device.waitFor(() -> form.isFinishing()));
		// The comment is stored under post 11, the post behind row 2, with the corrected address.
		assertEquals("dana@example.org", StubServer.data().comments(11).get(0).email);
		post.findViewById(R.id.refreshSwitcher).performClick();
		assertTrue(Device.waitFor(() -> shows(post, "Is there Wi-Fi in the garden?")));
	}

	/** Logged in: the comment carries the user's access token, and the server files it under that user. */
	@Test
	public void userCommentCarriesTheAccessToken() {
		Activity post = openPost(Device.logIn(Device.launch(), "admin", "secret"), 2, "Wi-Fi and power");
		post.findViewById(R.id.title_newpost).performClick();
		Activity form = Device.start(Device.nextStarted(post));
		assertEquals(LoggedInUserWriteCommentActivity.class, form.getClass());
		((EditText) form.findViewById(R.id.commentContent)).setText("Yes, in the whole building.");
		form.findViewById(R.id.title_newpost).performClick();

		// Nothing on screen marks the end, so the test polls the store until the comment arrives.
		assertTrue(Device.waitFor(() -> !StubServer.data().comments(11).isEmpty()));
		assertEquals("admin", StubServer.data().comments(11).get(0).user.login);
	}

	/** A writer's new post goes to post-new.php from the writing screen and shows in the list. */
	@Test
	public void newPostIsPublished() {
		Activity writer = Device.writePost(Device.logIn(Device.launch(), "admin", "secret"), "Closing party", "Everyone is welcome & free.");
		Device.choose(writer, R.id.posting_button, 1);

		Activity list = Device.follow(writer);
		// The content must keep its '&' through the request.
		assertEquals("Everyone is welcome & free.", StubServer.data().publishedPosts().get(0).content);
		assertTrue(Device.waitFor(() -> Device.rows((ListView) list.findViewById(R.id.OtherPageList)).startsWith("Closing party")));
	}

	/** The preview screen's publish button sends the post the same way. */
	@Test
	public void previewPublishes() {
		Activity writer = Device.writePost(Device.logIn(Device.launch(), "admin", "secret"), "Q&A with the organisers", "Everyone is welcome.");
		Device.choose(writer, R.id.posting_button, 0);
		Activity preview = Device.start(Device.nextStarted(writer));
		preview.findViewById(R.id.title_newpost).performClick();

		// The title is compared whole, '&' included.
		assertTrue(Device.waitFor(() -> StubServer.data().publishedPosts().get(0).title.equals("Q&A with the organisers")));
	}

	/** With the session gone on the server, the preview's publish says that it failed. */
	@Test
	public void failedPreviewPublishIsShown() {
		Activity writer = Device.writePost(Device.logIn(Device.launch(), "admin", "secret"), "Lost session", "Not sent.");
		Device.choose(writer, R.id.posting_button, 0);
		Activity preview = Device.start(Device.nextStarted(writer));
		// Sessions are cleared after the preview opened, so only its publish request meets the
		// lost session.
		StubServer.data().sessions.clear();
		preview.findViewById(R.id.title_newpost).performClick();
		WordPressAccountTest.assertPublishFailed(preview);
	}
}
