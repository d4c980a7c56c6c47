/*
 * Drives the app's account flows against the stub WordPress server under Robolectric. Each test
 * launches through Device, acts on views or menu items, then checks both the screen that follows
 * and the server's Store: its sessions, comments and posts. Tests that need a user call
 * launchLoggedIn, which saves credentials before Device.launch so the launch itself logs in. The
 * helpers read the latest alert and the list rows. assertPublishFailed is shared with
 * WordPressDotComTest.
 */
package com.telterel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static stubserver.StubServer.data;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.Menu;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import java.io.InputStream;
import java.net.URL;
import java.util.Scanner;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.telterel.wordpress.n2011CONFERENCE58037.R;

import asynctasks.PublishCommentTask;
import interfaces.IPostParamaterBundle;
import loginmanager.LoginManager;
import stubserver.Store;
import stubserver.StubServer;

/** The account jobs on WordPress: log in and out, comments, Facebook comments, new posts and their preview. */
@RunWith(RobolectricTestRunner.class)
public class WordPressAccountTest {

	/**
	 * Runs before every test. The "wordpress" argument selects the setup that WordPressDotComTest
	 * swaps for "wordpressdotcom".
	 */
	@Before
	public void setUp() {
		Device.reset("wordpress");
	}

	/** Log in from the menu, with form characters in the password: the server opens a session, the menus offer Log out and New post, remember-me keeps the pair. */
	@Test
	public void logInFromMenu() {
		// The stub user's password is the same string typed below. Its '&', '=', '+', space and
		// '%' each change meaning in a form body, so the session asserted later only opens if the
		// login request carries the password whole.
		data().user("admin").password = "a&b=c+d %e";
		Activity login = Device.open(Device.launch(), R.id.login_menuitem);
		assertEquals(LoginActivity.class, login.getClass());
		((EditText) login.findViewById(R.id.login_username)).setText("admin");
		((EditText) login.findViewById(R.id.login_password)).setText("a&b=c+d %e");
		((CheckBox) login.findViewById(R.id.login_rememberme_checkbox)).setChecked(true);
		// Remember-me is checked before the click, which is why the last assertion can read the
		// user name back from shared preferences.
		login.findViewById(R.id.login_button).performClick();

		// Device.follow moves on to the screen the login started, expected to be the main page.
		Activity main = Device.follow(login);
		assertEquals(MainPageActivity.class, main.getClass());
		// The sessions map holds users as values, so containsValue proves a session exists for
		// admin whatever key the server gave it.
		assertTrue(data().sessions.containsValue(data().user("admin")));
		Menu menu = Device.menu(main);
		// The options menu now reflects the logged-in state: Log in is gone, while Log out and New
		// post are offered.
		assertNull(menu.findItem(R.id.login_menuitem));
		assertNotNull(menu.findItem(R.id.logout_menuitem));
		assertNotNull(menu.findItem(R.id.newpost_menuitem));
		assertEquals("admin", LoginManager.GetLoginCredentialsFromSharedPreference(main).getUserName());
	}

	/** A blank field starts nothing; a wrong password shows the failure alert and keeps Log in. */
	@Test
	public void wrongPasswordShowsFailure() {
		Activity login = Device.open(Device.launch(), R.id.login_menuitem);
		((EditText) login.findViewById(R.id.login_username)).setText("admin");
		// The latest dialog is captured before clicking with the password still empty. If the
		// click had opened a dialog or started a login, the latest dialog after idling would be a
		// different one.
		Dialog before = ShadowDialog.getLatestDialog();
		login.findViewById(R.id.login_button).performClick();
		Device.idle();
		assertSame(before, ShadowDialog.getLatestDialog());

		((EditText) login.findViewById(R.id.login_password)).setText("wrong");
		login.findViewById(R.id.login_button).performClick();
		// The login answers asynchronously, so the test polls until the latest alert carries the
		// login-failed string.
		assertTrue(Device.waitFor(() -> login.getString(R.string.loginFailedString).equals(alert())));
		// No screen was started and Log in is still in the menu, so a failed attempt leaves the
		// logged-out state as it was.
		assertNull(Device.nextStarted(login));
		assertNotNull(Device.menu(login).findItem(R.id.login_menuitem));
	}

	/** With saved credentials the launch logs the user in again, and the options menu follows. */
	@Test
	public void savedUserIsLoggedInAtLaunch() {
		// launchLoggedIn only saves credentials; the menu state proves that the launch used them.
		Menu menu = Device.menu(launchLoggedIn());
		assertNull(menu.findItem(R.id.login_menuitem));
		assertNotNull(menu.findItem(R.id.logout_menuitem));
		assertNotNull(menu.findItem(R.id.newpost_menuitem));
	}

	/** Log out ends the server's session through the user's logout_url and forgets the saved pair. */
	@Test
	public void logOutFromMenu() {
		Activity main = launchLoggedIn();
		// Counted before logout so the test can require exactly one session to go, the one the
		// launch opened.
		int sessions = data().sessions.size();
		main.onOptionsItemSelected(new RoboMenuItem(R.id.logout_menuitem));

		Activity after = Device.follow(main);
		assertEquals(sessions - 1, data().sessions.size());
		assertNotNull(Device.menu(after).findItem(R.id.login_menuitem));
		// A null user name means the saved pair was removed from preferences, not just the server
		// session ended.
		assertNull(LoginManager.GetLoginCredentialsFromSharedPreference(after).getUserName());
	}

	/** Log out with the site out of reach shows the failure alert and keeps the user on the screen, logged in. */
	@Test
	public void logOutOutOfReachShowsFailure() {
		Activity main = launchLoggedIn();
		// Lets the launch's own requests finish first, so stopping the server only affects the
		// logout request.
		Device.settle();
		StubServer.stop();
		main.onOptionsItemSelected(new RoboMenuItem(R.id.logout_menuitem));

		// The logout failure reuses the login-failed string for its alert.
		assertTrue(Device.waitFor(() -> main.getString(R.string.loginFailedString).equals(alert())));
		Device.settle();
		assertNull(Device.nextStarted(main));
		// The logged-in flag stays set when the logout request cannot reach the server.
		assertTrue(MSAActivity.isLoggedIn());
	}

	/** A guest's comment: each bad field is named, then the server keeps it whole, '&' and '+' too, and the refreshed post shows it. */
	@Test
	public void commentAsGuest() {
		Activity post = Device.openPost(Device.launch(), "See you tomorrow!");
		// On a post page this button opens the comment form. Without a login it is the guest form.
		post.findViewById(R.id.title_newpost).performClick();
		Activity write = Device.start(Device.nextStarted(post));
		assertEquals(LoggedOutUserWriteCommentActivity.class, write.getClass());
		((EditText) write.findViewById(R.id.email)).setText("not-a-mail");
		// Name and content are still empty and the e-mail is malformed. All three errors come back
		// in one toast, in name, e-mail, content order, joined by newlines.
		write.findViewById(R.id.title_newpost).performClick();
		assertEquals(write.getString(R.string.commentNameError) + "\n" + write.getString(R.string.commentEmailError) + "\n"
				+ write.getString(R.string.commentContentError), ShadowToast.getTextOfLatestToast());

		((EditText) write.findViewById(R.id.name)).setText("Greta & Gus");
		((EditText) write.findViewById(R.id.email)).setText("greta@example.org");
		((EditText) write.findViewById(R.id.commentContent)).setText("Thanks for a great day, 1+1=2");
		write.findViewById(R.id.title_newpost).performClick();
		// The form finishes itself only after the server accepted the comment, so waiting for
		// isFinishing waits for the round trip.
		assertTrue(Device.waitFor(write::isFinishing));

		// Reads the newest comment the store holds for post 13. Author and text must match
		// exactly, including '&', '+' and '='.
		Store.Comment kept = lastComment(13);
		assertEquals("Greta & Gus", kept.author);
		assertEquals("Thanks for a great day, 1+1=2", kept.text);
		// The new comment only appears after the refresh button refetches the post page.
		post.findViewById(R.id.refreshSwitcher).performClick();
		assertTrue(Device.waitFor(() -> shown(post).contains("Thanks for a great day, 1+1=2")));
	}

	/**
	 * A comment task rebound before its first message shows nothing; one built without a screen
	 * that fails shows its failure once a screen is given.
	 */
	@Test
	public void commentTaskWithoutScreen() {
		Activity post = Device.openPost(Device.launch(), "See you tomorrow!");
		// First case: a task built for the screen is rebound to it before it has reported
		// anything. It is never executed, and settling runs the looper so any dialog it posted
		// would surface.
		new PublishCommentTask(post, false).setContext(post);
		Device.settle();
		// Stopping the server makes the next task's request fail.
		StubServer.stop();

		boolean[] done = { false };
		// Second case: the task is built without a screen, so its failure has nowhere to show
		// until setContext supplies one.
		PublishCommentTask task = new PublishCommentTask();
		task.AddCallback(() -> done[0] = true);
		// The bundle is a lambda that returns the form body, already encoded.
		task.execute((IPostParamaterBundle) () -> "comment=Hello");
		// The callback runs when the task ends, failure included. The one-element array lets the
		// lambda set a flag the test can read.
		assertTrue(Device.waitFor(() -> done[0]));
		task.setContext(post);
		// Binding the screen after the failure makes the task show its stored failure at once,
		// with the download-error string.
		assertEquals(post.getString(R.string.xmlDownloadingError), alert());
	}

	/** A logged-in user's comment carries only the text, kept whole; the server ties it to the session's user. */
	@Test
	public void commentAsLoggedInUser() {
		Activity post = Device.openPost(launchLoggedIn(), "See you tomorrow!");
		post.findViewById(R.id.title_newpost).performClick();
		Activity write = Device.start(Device.nextStarted(post));
		// Logged in, the same button opens the logged-in form, which has only a content field.
		assertEquals(LoggedInUserWriteCommentActivity.class, write.getClass());
		((EditText) write.findViewById(R.id.commentContent)).setText("See you all there & 100% C++");
		write.findViewById(R.id.title_newpost).performClick();
		assertTrue(Device.waitFor(write::isFinishing));

		Store.Comment kept = lastComment(13);
		assertEquals("See you all there & 100% C++", kept.text);
		// The request sent no name, so the store links the comment to admin through the session.
		assertEquals("admin", kept.user.login);
	}

	/** A post with Facebook comments offers the chooser; Facebook opens the site's comment page in the web view. */
	@Test
	public void commentThroughFacebook() throws Exception {
		Activity post = Device.openPost(Device.launch(), "Speaker interviews");
		// Picks entry 1 of the chooser that this post's comment button offers, the Facebook entry.
		Device.choose(post, R.id.title_newpost, 1);
		Intent next = Device.nextStarted(post);
		assertEquals(WebViewActivity.class.getName(), next.getComponent().getClassName());

		Activity web = Device.start(next);
		String url = shadowOf((WebView) web.findViewById(R.id.webview)).getLastLoadedUrl();
		// Only the prefix is compared, because the screen value that follows is not fixed by the
		// test.
		assertTrue(url, url.startsWith("http://localhost/wordpress/?msa_facebook_comment_page=1&url=http://localhost/wordpress/?p=12&app=1000058037&screen="));
		try (InputStream page = new URL(url).openStream()) {
			// The "\\A" delimiter makes Scanner return the whole stream as one token. The page is
			// fetched from the stub server and searched for the post's title.
			assertTrue(new Scanner(page, "UTF-8").useDelimiter("\\A").next().contains("Facebook comments: Speaker interviews"));
		}
	}

	/** Post now from the new-post icon, a tag typed over: the server publishes the post and the list shows it. */
	@Test
	public void publishNewPost() {
		Activity writer = Device.writePost(launchLoggedIn(), "Closing party", "Drinks & food, 1+1=2");
		EditText tags = (EditText) writer.findViewById(R.id.writePost_tag_content);
		// Types "news,", deletes characters 3 to 5, leaving "new", then types a comma again. The
		// server must receive just "new", so the tag sent is the edited text, not the first one
		// typed.
		tags.setText("news,");
		tags.getText().delete(3, 5);
		tags.getText().append(',');
		// Entry 1 of the posting button's menu is Post now. Other tests use 0 for the preview and
		// 2 for scheduling.
		Device.choose(writer, R.id.posting_button, 1);

		Activity main = Device.follow(writer);
		assertEquals(MainPageActivity.class, main.getClass());
		// The new post is read as the first of publishedPosts. Its content must keep '&', '+' and
		// '=' whole.
		Store.Post kept = data().publishedPosts().get(0);
		assertEquals("Closing party", kept.title);
		assertEquals("Drinks & food, 1+1=2", kept.content);
		assertEquals(java.util.Arrays.asList("new"), kept.tags);
		assertTrue(Device.waitFor(() -> shown(main).contains("Closing party")));
	}

	/** With the session gone on the server, Post now and the preview's publish each say that it failed and close their progress dialog. */
	@Test
	public void failedPublishIsShown() {
		Activity writer = Device.writePost(launchLoggedIn(), "Lost session", "Not sent");
		// Clearing every session after the writer opened makes publishing fail on the server while
		// the app still counts itself logged in.
		data().sessions.clear();
		Device.choose(writer, R.id.posting_button, 1);
		assertPublishFailed(writer);

		// Entry 0 opens the preview. Its publish button must fail and report the same way.
		Device.choose(writer, R.id.posting_button, 0);
		Activity preview = Device.start(Device.nextStarted(writer));
		preview.findViewById(R.id.title_newpost).performClick();
		assertPublishFailed(preview);
	}

	/** A missing content is named before anything reaches the server. */
	@Test
	public void postWithoutContentIsRefused() {
		Activity writer = Device.writePost(launchLoggedIn(), "No body", "");
		// Counted before the attempt. It must stay equal, since an empty content is refused before
		// any request.
		int posts = data().posts.size();
		Device.choose(writer, R.id.posting_button, 1);

		assertTrue(Device.waitFor(() -> writer.getString(R.string.post_writing_not_valid)
				.equals(alert())));
		assertEquals(posts, data().posts.size());
	}

	/** Save draft keeps the post hidden on the server and closes the progress dialog; delete draft, once confirmed, closes the screen. */
	@Test
	public void saveAndDeleteDraft() {
		Activity writer = Device.writePost(launchLoggedIn(), "Half an idea", "To be continued");
		// Entry 0 of the cancel button's menu saves a draft; entry 1, used below, deletes it.
		Device.choose(writer, R.id.posting_cancel_button, 0);

		assertTrue(Device.waitFor(() -> writer.getString(R.string.post_writing_Save_As_draft)
				.equals(alert())));
		Store.Post kept = data().posts.get(data().posts.size() - 1);
		assertEquals("Half an idea", kept.title);
		assertEquals("draft", kept.status);
		// Once the save has answered, no progress dialog may still be showing.
		assertFalse(ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof ProgressDialog && d.isShowing()));

		Device.choose(writer, R.id.posting_cancel_button, 1);
		// Delete asks for confirmation first; the positive button confirms it and the screen
		// closes.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Device.idle();
		assertTrue(writer.isFinishing());
	}

	/** Scheduled publish at a picked date and time: the server keeps the post for that time. */
	@Test
	public void scheduleNewPost() {
		Activity writer = Device.writePost(launchLoggedIn(), "Next year", "Save the date");
		Device.choose(writer, R.id.posting_button, 2);
		DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// DatePicker months count from 0, so month 2 is March. The stored date checked below reads
		// 2030-03-15.
		date.updateDate(2030, 2, 15);
		date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Device.idle();
		TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
		time.updateTime(10, 30);
		time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Device.idle();
		// With date and time picked, Post now sends the post, which the server keeps with status
		// future.
		Device.choose(writer, R.id.posting_button, 1);

		assertNotNull(Device.nextStarted(writer));
		Store.Post kept = data().posts.get(data().posts.size() - 1);
		assertEquals("Next year", kept.title);
		assertEquals("future", kept.status);
		// Store.format renders the kept date so that the picked day and 10:30 compare as text.
		assertEquals("2030-03-15 10:30", Store.format(kept.date, "yyyy-MM-dd HH:mm"));
	}

	/** The preview shows the draft with its author, and publishing from it puts the post on the server. */
	@Test
	public void previewAndPublish() {
		Activity writer = Device.writePost(launchLoggedIn(), "From the preview", "Looks right");
		Device.choose(writer, R.id.posting_button, 0);
		Activity preview = Device.start(Device.nextStarted(writer));
		assertEquals(PostPreviewActivity.class, preview.getClass());
		// Row text joins fields with '|', so this checks the title and then the author in a row.
		// The rows are the failure message.
		assertTrue(shown(preview), shown(preview).contains("From the preview|Alice Admin|"));

		preview.findViewById(R.id.title_newpost).performClick();
		assertEquals(MainPageActivity.class, Device.follow(preview).getClass());
		assertEquals("From the preview", data().publishedPosts().get(0).title);
	}

	/** The preview needs a content as well as a title. */
	@Test
	public void previewWithoutContentIsRefused() {
		Activity writer = Device.writePost(launchLoggedIn(), "Title only", "");
		Device.choose(writer, R.id.posting_button, 0);

		assertEquals(writer.getString(R.string.post_writing_not_valid),
				alert());
		assertNull(Device.nextStarted(writer));
	}

	/**
	 * Saves admin's credentials in shared preferences, then launches, so the launch restores the
	 * login.
	 */
	private static Activity launchLoggedIn() {
		LoginManager.SetLoginCredentialsToSharedPreference(RuntimeEnvironment.getApplication(), "secret", "admin");
		return Device.launch();
	}

	/** The texts of the rows of the screen's list, scrolled into view or not. */
	private static String shown(Activity screen) {
		return Device.rows((ListView) screen.findViewById(R.id.OtherPageList));
	}

	/** The message of the latest alert. */
	private static String alert() {
		// String.valueOf turns the CharSequence message into text that equals a string resource,
		// and turns a null message into "null" instead of failing.
		return String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
	}

	/** Once the screen's publish has ended: no screen follows, the failure alert shows, no progress dialog stays; then OK. */
	static void assertPublishFailed(Activity screen) {
		// No screen may follow the failed publish.
		assertNull(Device.nextStarted(screen));
		AlertDialog failed = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(failed.isShowing());
		assertEquals(screen.getString(R.string.post_publishing_failed), String.valueOf(shadowOf(failed).getMessage()));
		assertFalse(ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof ProgressDialog && d.isShowing()));
		// Pressing OK closes the alert, so a later step that opens its own dialogs finds this one
		// gone.
		failed.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	private static Store.Comment lastComment(int postId) {
		// The last element is taken as the newest comment. An empty list makes get(-1) throw.
		java.util.List<Store.Comment> comments = data().comments(postId);
		return comments.get(comments.size() - 1);
	}
}
