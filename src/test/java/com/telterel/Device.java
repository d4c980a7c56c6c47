/*
 * Drives the app inside Robolectric as a device would, for the tests in this package. reset must
 * run first in each test: it waits out leftover tasks, closes every screen, restarts the
 * StubServer and puts the app's statics back as at process start. start, launch and follow build
 * activities through ActivityController and record each controller in SCREENS, which rotate,
 * restore and reset look up. nextStarted, waitFor and settle share one polling scheme: idle the
 * main looper, check, sleep 50 ms, at most 300 times, with busy telling whether any thread is
 * inside a doInBackground.
 */
package com.telterel;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.SearchManager;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import com.telterel.wordpress.n2011CONFERENCE58037.R;

import PlatformManager.PlatformManagerWrapper;
import data.DataManager;
import networking.NetworkingUtils;
import preferencesmanager.PreferenceManager;
import stubserver.Store;
import stubserver.StubServer;
import utils.GenericXmlParserClass;
import utils.SideMenuViewUtils;

/**
 * The host's part: starts the local server, launches the app as the launcher does, and opens
 * each activity the app asks for, idling the main looper while its AsyncTasks run.
 */
public final class Device {

	/** The screens opened since the last reset. */
	private static final List<ActivityController<? extends Activity>> SCREENS = new ArrayList<ActivityController<? extends Activity>>();

	/**
	 * Only static members; no instance is ever made.
	 */
	private Device() {
	}

	/**
	 * Waits until the test before has no task left, then closes its screens, starts the local server
	 * for the platform on fresh seed data and clears what the app keeps in statics.
	 */
	public static void reset(String platform) {
		// Done first so that no task still running can hand its result to a screen being destroyed
		// below, or fill the statics after they are cleared.
		settle();
		for (ActivityController<? extends Activity> screen : SCREENS)
			try {
				screen.pause().stop().destroy();
			} catch (RuntimeException e) {
				// already closed by the app
			}
		// Emptied so that controller never matches an activity of an earlier test.
		SCREENS.clear();
		// Stop comes before start so that one server runs at a time; StubServer.site() and data(),
		// used below and by the tests, read the server started here.
		StubServer.stop();
		StubServer.start(platform);
		// The data cached by an earlier test would otherwise be served to this one without any
		// download.
		DataManager.ClearApplicationDataResources();
		DataManager.AppData.clear();
		// a new process: the preference store and URL of the app itself, not of a hub website
		ReflectionHelpers.setStaticField(PreferenceManager.class, "SHARED_PREFERENCES", "msa_preferences");
		// PREFERENCES_URL is three string resources joined with no separator.
		android.content.Context app = RuntimeEnvironment.getApplication();
		ReflectionHelpers.setStaticField(PreferenceManager.class, "PREFERENCES_URL", app.getString(R.string.apiTelterel)
				+ app.getString(R.string.prefsFetchingSuffix) + app.getString(R.string.application_id));
		// Drops any session cookie left by an earlier sign-in, so each test begins signed out on
		// the HTTP client too.
		NetworkingUtils.getMSAHttpClient().getCookieStore().clear();
		GenericXmlParserClass.ClearCallbackObserversList();
		MSAActivity.setLoggedIn(false);
		MSAActivity.setCanWritePosts(false);
		MSAActivity.setQuitMessageSent(false);
		// a new process builds the menu after the splash has set the platform of the blog
		PlatformManagerWrapper.cleanup();
		// platformId is parsed as a decimal int, so a non-numeric id makes reset throw
		// NumberFormatException.
		PlatformManagerWrapper.setPlatformType(Integer.parseInt(StubServer.site().platformId()));
		SideMenuViewUtils.MENU_DATA = PlatformManagerWrapper.getSharedManager().compileSideMenuData();
		PlatformManagerWrapper.cleanup();
		SideMenuViewUtils.MENU_DATA_LOGGED_OUT = true;
		SideMenuViewUtils.MENU_DATA_WITH_HOME_PAGE = false;
	}

	/** Launches SplashActivity with the launcher intent and returns the screen it settles on. */
	public static Activity launch() {
		// setClass gives the intent a component, which start needs to find the class.
		Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		intent.setClass(RuntimeEnvironment.getApplication(), SplashActivity.class);
		return follow(start(intent));
	}

	/** Builds the activity an intent names, as the system would, and gives its window the focus. */
	public static Activity start(Intent intent) {
		try {
			// The class is loaded by the name in the intent's component, so an intent with no
			// component fails here with a NullPointerException, and asSubclass throws
			// ClassCastException for a class that is not an Activity.
			Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
			ActivityController<? extends Activity> screen = Robolectric.buildActivity(type, intent);
			// Recorded before setup, so that a screen whose setup throws is still closed by the
			// next reset.
			SCREENS.add(screen);
			// setup takes the activity through create, start, post-create, resume and visible; the
			// focus event comes after that.
			return screen.setup().windowFocusChanged(true).get();
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Turns the device: the system builds the screen again, handing over what it retained. */
	public static Activity rotate(Activity screen) {
		// recreate keeps the same controller and swaps in the new activity, so the SCREENS entry
		// stays valid and get() returns the new instance.
		return controller(screen).recreate().get();
	}

	/** The process behind the screen is killed and the screen is built again from its saved state. */
	public static Activity restore(Activity screen) {
		Bundle state = new Bundle();
		ActivityController<? extends Activity> killed = controller(screen);
		// The bundle is filled before destroy, the same order the system follows when it kills a
		// stopped screen.
		killed.pause().stop().saveInstanceState(state).destroy();
		SCREENS.remove(killed);
		// The new controller gets the same class and intent; setup(state) hands the bundle to the
		// new instance, while the old one stays destroyed.
		ActivityController<? extends Activity> again = Robolectric.buildActivity(screen.getClass(), screen.getIntent());
		SCREENS.add(again);
		return again.setup(state).get();
	}

	/**
	 * Matches by identity, so an activity built directly with Robolectric rather than through
	 * start is reported as not opened.
	 */
	private static ActivityController<? extends Activity> controller(Activity screen) {
		for (ActivityController<? extends Activity> opened : SCREENS)
			if (opened.get() == screen)
				return opened;
		throw new IllegalArgumentException("not opened: " + screen);
	}

	/** Waits for the activity to start another one, then opens that one, until none follows. */
	public static Activity follow(Activity current) {
		Intent next;
		// Stops at the first intent that has no component, such as an implicit ACTION_VIEW; that
		// intent has already been taken off the queue and is not returned to the caller.
		while ((next = nextStarted(current)) != null && next.getComponent() != null)
			current = start(next);
		return current;
	}

	/** The next intent the app starts, waiting while its tasks run; null when none comes. */
	public static Intent nextStarted(Activity activity) {
		// 300 rounds of 50 ms sleep give roughly 15 seconds, plus the time spent idling.
		for (int i = 0; i < 300; i++) {
			idle();
			// getNextStartedActivity removes the intent it returns, so each started intent is
			// handed out once.
			Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			if (next != null)
				return next;
			// Gives up early only after 21 rounds, about one second, with no doInBackground
			// running; when activity is null it always waits the full 300 rounds.
			if (i > 20 && activity != null && !busy())
				return null;
			sleep();
		}
		return null;
	}

	/**
	 * Idles the main looper until no AsyncTask has run on ten checks in a row, or 15 seconds pass,
	 * so that the results of the tasks reach the screens that started them.
	 */
	public static void settle() {
		// A one-element array, because the lambda cannot change a local int.
		int[] quiet = { 0 };
		// Any busy check sets the count back to 0, and the condition holds only on the tenth quiet
		// check in a row; for example busy, 9 quiet, busy, 10 quiet ends on the last of these,
		// about half a second after the last task was seen.
		waitFor(() -> (quiet[0] = busy() ? 0 : quiet[0] + 1) == 10);
	}

	/** Idles the main looper until the condition holds or 15 seconds pass. */
	public static boolean waitFor(java.util.concurrent.Callable<Boolean> condition) {
		for (int i = 0; i < 300; i++) {
			idle();
			try {
				// An exception counts as not yet, so a view that is still missing does not end the
				// wait; a timeout returns false and never throws, so callers that need the
				// condition must check the result.
				if (condition.call())
					return true;
			} catch (Exception e) {
				// not yet
			}
			sleep();
		}
		return false;
	}

	/** The texts a view shows, its children's included, one a line. */
	public static String text(View view) {
		StringBuilder shown = new StringBuilder();
		// Each TextView adds one line, even an empty one; buttons and EditTexts are TextViews and
		// are included.
		if (view instanceof TextView)
			shown.append(((TextView) view).getText()).append('\n');
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				shown.append(text(((ViewGroup) view).getChildAt(i)));
		return shown.toString();
	}

	/** The texts of the list's rows as its adapter shows them, one row a line, its texts parted by |. */
	public static String rows(ListView list) {
		// Unwrapping skips header and footer views, so only the data rows are read, indexed as the
		// wrapped adapter counts them.
		ListAdapter adapter = list.getAdapter() instanceof HeaderViewListAdapter
				? ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter() : list.getAdapter();
		StringBuilder shown = new StringBuilder();
		for (int i = 0; adapter != null && i < adapter.getCount(); i++)
			shown.append(text(adapter.getView(i, null, list)).replace('\n', '|')).append('\n');
		return shown.toString();
	}

	/** The first row of the list that shows the text, as its adapter builds it. */
	public static View row(ListView list, String text) {
		// Unlike rows, this uses the adapter unwrapped, so header views are counted, and the
		// returned view is not attached to the list: a click on it reaches only its own listeners.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			if (text(row).contains(text))
				return row;
		}
		throw new AssertionError("no row shows " + text + " in\n" + rows(list));
	}

	/** The options menu as the system builds it for the screen. */
	public static Menu menu(Activity screen) {
		// PopupMenu only supplies an empty Menu tied to the screen's context; the decor view is
		// just its anchor.
		Menu menu = new PopupMenu(screen, screen.getWindow().getDecorView()).getMenu();
		// Create is called before prepare, the order the system uses, so items hidden or swapped
		// in prepare are as a user would see them.
		screen.onCreateOptionsMenu(menu);
		screen.onPrepareOptionsMenu(menu);
		return menu;
	}

	/** Picks an item of the screen's options menu and opens the screen it starts. */
	public static Activity open(Activity screen, int item) {
		screen.onOptionsItemSelected(menu(screen).findItem(item));
		// If the item starts nothing, nextStarted returns null and start fails with a
		// NullPointerException.
		return start(nextStarted(screen));
	}

	/** Picks Log in from the screen's options menu and signs in; returns the screen the app settles on. */
	public static Activity logIn(Activity screen, String user, String password) {
		screen.onOptionsItemSelected(menu(screen).findItem(R.id.login_menuitem));
		return signIn(screen, user, password);
	}

	/** Signs in on the log in screen the activity opened; returns the screen the app settles on. */
	public static Activity signIn(Activity screen, String user, String password) {
		// The screen must have just started the log-in activity; its intent is taken from the
		// queue here.
		Activity login = start(nextStarted(screen));
		((EditText) login.findViewById(R.id.login_username)).setText(user);
		((EditText) login.findViewById(R.id.login_password)).setText(password);
		login.findViewById(R.id.login_button).performClick();
		// the task sleeps 300 ms after signing in, which nextStarted does not count as busy
		waitFor(() -> MSAActivity.isLoggedIn() || ShadowAlertDialog.getLatestAlertDialog().isShowing());
		return follow(login);
	}

	/** Taps the title of the list's post and opens its post page, once that shows the title. */
	public static Activity openPost(Activity screen, String title) {
		row((ListView) screen.findViewById(R.id.OtherPageList), title).findViewById(R.id.postTitle).performClick();
		Activity post = start(nextStarted(screen));
		// The post page fills its own list in a background task, so the title shows only after the
		// looper has delivered the result.
		if (!waitFor(() -> rows((ListView) post.findViewById(R.id.OtherPageList)).contains(title)))
			throw new AssertionError("no post page shows " + title);
		return post;
	}

	/** Opens the writer from the screen's new-post icon and types the title and text. */
	public static Activity writePost(Activity screen, String title, String text) {
		screen.findViewById(R.id.title_newpost).performClick();
		// Returns the writer with its fields filled in; nothing is sent to the server.
		Activity writer = start(nextStarted(screen));
		((EditText) writer.findViewById(R.id.writePost_title_content)).setText(title);
		((EditText) writer.findViewById(R.id.writePost_body_content)).setText(text);
		return writer;
	}

	/** Clicks a button and then the given item of the list dialog it opens. */
	public static void choose(Activity screen, int button, int item) {
		screen.findViewById(button).performClick();
		// Acts on the dialog shown last, which must be the one the click opened.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
	}

	/** Taps the search icon, then searches as the system does. */
	public static Activity search(Activity screen, String query) {
		screen.findViewById(R.id.searchButton).performClick();
		// The click's own started intent, if any, stays queued; the search intent is built
		// directly, with the query under SearchManager.QUERY.
		return start(new Intent(Intent.ACTION_SEARCH).setClass(screen, SearchableActivity.class).putExtra(SearchManager.QUERY, query));
	}

	/** Adds a post by admin in category 1, new on the server. */
	public static void addPost(String title) {
		Store.Post post = new Store.Post();
		// Ids come from the server's own counter, so posts added this way never share an id with
		// the seed data.
		post.id = StubServer.data().nextPostId();
		post.title = title;
		post.content = "<p>" + title + ".</p>";
		post.date = Store.now();
		post.author = StubServer.data().user("admin");
		post.categories.add(StubServer.data().category("1"));
		// Only the server's data changes; screens already open show the post only after they fetch
		// again.
		StubServer.data().posts.add(post);
	}

	public static void idle() {
		// Runs everything already queued on the main looper, including results posted by
		// background tasks.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** True while an AsyncTask is in its doInBackground, sleeping there included. */
	private static boolean busy() {
		// Any thread with a frame named doInBackground counts, whatever its class; the stack
		// snapshot can change as soon as it is taken.
		for (StackTraceElement[] stack : Thread.getAllStackTraces().values())
			for (StackTraceElement frame : stack)
				if (frame.getMethodName().equals("doInBackground"))
					return true;
		return false;
	}

	private static void sleep() {
		try {
			Thread.sleep(50);
		} catch (InterruptedException e) {
			// The interrupt flag is set again so that callers can still see it.
			Thread.currentThread().interrupt();
		}
	}
}
