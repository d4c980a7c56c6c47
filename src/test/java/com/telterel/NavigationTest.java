/*
 * Tests navigation on the "wordpress" server: the options menu, the side menu, going back, signing
 * in and out, a hub website's launch, ads and analytics events. Each test starts from reset and an
 * empty ShadowLog, and changes the server's preferences before launching when it needs a home
 * page, the side menu or ads. titles turns a menu or an adapter into a space-joined string, opened
 * names the screen an activity has just started, openRow and click tap side-menu rows, and
 * flurryLog collects the messages logged under the FlurryAgent tag.
 */
package com.telterel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import java.io.OutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowLog;

import PlatformManager.PlatformManagerWrapper;
import com.adserver.adview.AdServerView;
import com.telterel.wordpress.n2011CONFERENCE58037.R;

import data.DataManager;
import globalmenu.sidemenu.SideMenuScrollView;
import models.Preferences;
import models.User;
import models.Website;
import preferencesmanager.PreferenceManager;
import stubserver.StubServer;
import utils.SideMenuViewUtils;

@RunWith(RobolectricTestRunner.class)
public class NavigationTest {

	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() {
		Device.reset("wordpress");
		// Cleared so that flurryLog reads only this test's log entries.
		ShadowLog.clear();
	}

	/** Options menu of WordPress without a home page: its items, the screens they open, and the logo back home. */
	@Test
	public void optionsMenuOpensEachScreen() {
		Activity screen = Device.launch();
		Menu menu = Device.menu(screen);

		assertEquals("Home Pages Categories Log in Tags More", titles(menu));
		assertEquals("Archive Settings About", titles(menu.findItem(R.id.menu_more).getSubMenu()));
		StringBuilder opened = new StringBuilder();
		// Each item is selected on the same screen and opened takes exactly the intent it started,
		// so the string lists the screens in item order; an item that starts nothing fails in
		// opened.
		for (int id : new int[] { R.id.home_menuitem, R.id.pages_menuitem, R.id.categories_menuitem, R.id.login_menuitem,
				R.id.tags_menuitem, R.id.archive_menuitem, R.id.pref_menuitem, R.id.about_menuitem }) {
			screen.onOptionsItemSelected(menu.findItem(id));
			opened.append(opened(screen)).append(' ');
		}
		assertEquals("MainPageActivity SidebarActivity:PageList SidebarActivity:CategoryList LoginActivity "
				+ "SidebarActivity:TagsList SidebarActivity:ArchiveList PreferencesActivity AboutActivity ", opened.toString());

		// The pages list is started directly, with its sidebarList extra, to test its logo rather
		// than the menu item.
		Activity pages = Device.start(new Intent(app, SidebarActivity.class).putExtra("sidebarList", "PageList"));
		pages.findViewById(R.id.appLogo).performClick();
		assertEquals("MainPageActivity", opened(pages));
	}

	/** A signed-in writer's options menu offers Log out and New post in place of Log in; Log out signs out. */
	@Test
	public void optionsMenuOfSignedInWriter() {
		Activity screen = Device.launch();
		// logIn returns the screen the app settles on after signing in, and the menu below is
		// built for that screen.
		screen = Device.logIn(screen, "admin", "secret");

		Menu menu = Device.menu(screen);
		assertEquals("Home Pages Categories Log out Tags More New post", titles(menu));
		screen.onOptionsItemSelected(menu.findItem(R.id.newpost_menuitem));
		assertEquals("PostWritingActivity", opened(screen));

		// Log out is picked from the menu built before New post was selected; follow then opens
		// what signing out starts.
		screen.onOptionsItemSelected(menu.findItem(R.id.logout_menuitem));
		screen = Device.follow(screen);
		assertEquals("Home Pages Categories Log in Tags More", titles(Device.menu(screen)));
		// The server keeps no session once Log out has run.
		assertTrue(StubServer.data().sessions.isEmpty());
	}

	/** With a home page, Home opens it and Posts the post list; Back on the home page closes the app. */
	@Test
	public void homePageMenuAndExit() {
		// Set before launch, because the splash reads the downloaded preferences to choose the
		// first screen.
		StubServer.data().prefs.put("has_homepage", "true");
		Activity home = Device.launch();
		assertEquals(HomePageActivity.class, home.getClass());

		Menu menu = Device.menu(home);
		assertEquals("Home Posts Pages Log in Categories More", titles(menu));
		home.onOptionsItemSelected(menu.findItem(R.id.posts_menuitem));
		// Posts starts the list screen, which is opened here so that its own Home item can be
		// tested.
		Activity posts = Device.start(Device.nextStarted(home));
		posts.onOptionsItemSelected(Device.menu(posts).findItem(R.id.home_menuitem));
		assertEquals("HomePageActivity", opened(posts));

		// Back is sent as a key event straight to onKeyDown, with no dispatch through the window.
		home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(home.isFinishing());
		assertEquals(SplashActivity.APPLICATION_EXIT, shadowOf(home).getResultCode());
	}

	/** Back on the main list (no home page) ends it with APPLICATION_EXIT, the result the splash started it for. */
	@Test
	public void backOnRootListExitsApplication() {
		// The splash is started directly rather than through launch, so the test keeps hold of it
		// and can read what it started for a result.
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClass(app, SplashActivity.class);
		Activity splash = Device.start(launcher);
		Activity list = Device.follow(splash);
		// The request code the splash used when it started the list.
		IntentForResult started = shadowOf(splash).getNextStartedActivityForResult();
		assertEquals(SplashActivity.APPLICATION_EXIT, started.requestCode);

		list.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));

		assertTrue(list.isFinishing());
		assertEquals(SplashActivity.APPLICATION_EXIT, shadowOf(list).getResultCode());
		// The splash finishes as well, so no screen of the app is left.
		assertTrue(splash.isFinishing());
	}

	/** The side menu: button and menu key slide it, its rows open the screens, and its search box searches. */
	@Test
	public void sideMenuSlidesOpensScreensAndSearches() {
		// Set before launch, as in the other side-menu tests.
		StubServer.data().prefs.put("menu_type", "1");
		Activity screen = Device.launch();
		SideMenuScrollView slider = (SideMenuScrollView) screen.findViewById(R.id.sideMenuScrollView);
		ListView rows = (ListView) screen.findViewById(R.id.myList);
		// Read from the adapter's items, so the names come from the menu data and not from built
		// row views.
		assertEquals("Home Pages Categories Tags Archive Log in Settings About", titles(rows.getAdapter()));

		screen.findViewById(R.id.menuButton).performClick();
		// The button click leaves the slider on page 0 and makes the hidden menu visible; the menu
		// key then moves it to page 1.
		assertEquals(0, slider.getActivePage());
		assertEquals(View.VISIBLE, screen.findViewById(R.id.hiddenMainMenu).getVisibility());
		screen.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
		assertEquals(1, slider.getActivePage());

		// Row 2 is Categories in the list asserted above, counting from Home at 0.
		openRow(screen, 2);
		assertEquals("SidebarActivity:CategoryList", opened(screen));
		assertEquals(1, slider.getActivePage());

		EditText search = (EditText) screen.findViewById(R.id.searcher);
		search.setText("harbour");
		// The editor action runs the search box's own listener, the same path as the keyboard's
		// search key.
		search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		Intent searching = Device.nextStarted(screen);
		assertEquals(SearchableActivity.class.getName(), searching.getComponent().getClassName());
		assertEquals("harbour", searching.getStringExtra(SearchManager.QUERY));
	}

	/** The share side menu offers the share targets, and on a post with open comments also Comment, which opens the comment form. */
	@Test
	public void shareSideMenuOffersCommentWhereOpen() {
		StubServer.data().prefs.put("menu_type", "1");
		Activity screen = Device.launch();
		assertEquals("Share E-mail Facebook Twitter",
				titles(((ListView) screen.findViewById(R.id.shareList)).getAdapter()));

		ListView list = (ListView) screen.findViewById(R.id.OtherPageList);
		// Row 0's title view is built from the adapter, and its click opens that post.
		final TextView title = (TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.postTitle);
		title.performClick();
		final Activity post = Device.start(Device.nextStarted(screen));
		// The post page fills its list in a background task, so the test waits until the list
		// shows the tapped title.
		assertTrue(Device.waitFor(() -> Device.text(post.findViewById(R.id.OtherPageList)).contains(title.getText())));
		ListView share = (ListView) post.findViewById(R.id.shareList);
		assertEquals("Comment Share E-mail Facebook Twitter", titles(share.getAdapter()));
		post.findViewById(R.id.title_share).performClick();
		// Row 0 of the share list is Comment, the first title asserted just above.
		click(share, 0);
		// The comment form for signed-out users opens, because no one has signed in during this
		// test.
		assertEquals("LoggedOutUserWriteCommentActivity", opened(post));
	}

	/** A reader signing in and out through the side menu: Log out stands where Log in stood, and Settings stays. */
	@Test
	public void sideMenuSwapsLoginRowByItsId() {
		StubServer.data().prefs.put("menu_type", "1");
		Activity screen = Device.launch();
		// Row 5 is Log in, counting from Home at 0; signIn then takes the log-in screen this tap
		// started.
		openRow(screen, 5);
		screen = Device.signIn(screen, "reader", "reader");
		assertEquals("Home Pages Categories Tags Archive Log out Settings About",
				titles(((ListView) screen.findViewById(R.id.myList)).getAdapter()));

		// After sign-in, row 5 holds Log out, so the same tap signs out, and follow opens what
		// that starts.
		openRow(screen, 5);
		screen = Device.follow(screen);
		assertEquals("Home Pages Categories Tags Archive Log in Settings About",
				titles(((ListView) screen.findViewById(R.id.myList)).getAdapter()));
	}

	/** The other platforms' options menus and side menus, with Log out and New post in place of Log in while a writer is signed in. */
	@Test
	public void otherPlatformsMenus() {
		StubServer.data().prefs.put("menu_type", "1");
		Activity screen = Device.launch();
		View sideMenu = screen.findViewById(R.id.hiddenMainMenu);
		ListAdapter rows = ((ListView) sideMenu.findViewById(R.id.myList)).getAdapter();
		User user = new User();
		// A writer is simulated by a User object placed in DataManager below, with no sign-in on
		// the server.
		user.setID("2");
		user.setIs_author("true");
		StringBuilder shown = new StringBuilder();
		// Each platform id is set in turn, and its manager supplies both the menu XML and the
		// side-menu data.
		for (int platform : new int[] { 6, 5, 8 }) {
			PlatformManagerWrapper.setPlatformType(platform);
			Menu menu = new PopupMenu(screen, sideMenu).getMenu();
			// The menu is only inflated and never passed through the screen's create or prepare,
			// so its titles are the XML's own.
			screen.getMenuInflater().inflate(PlatformManagerWrapper.getSharedManager().getMenuXML(), menu);
			SideMenuViewUtils.MENU_DATA.clear();
			// The list is refilled in place, not reassigned, so whoever holds this list object
			// sees the new rows.
			SideMenuViewUtils.MENU_DATA.addAll(PlatformManagerWrapper.getSharedManager().compileSideMenuData());
			// The side menu is read once with the User stored and once after it is removed, each
			// time after the notify call, giving the signed-in and signed-out rows.
			DataManager.SetSyncronizedObjByClass("User", user);
			SideMenuViewUtils.notifySideMenuDataChanged(sideMenu);
			String in = titles(rows);
			DataManager.RemoveSyncronizedObjByClass("User");
			SideMenuViewUtils.notifySideMenuDataChanged(sideMenu);
			// Each line reads: options menu / side menu while signed in / side menu after
			// sign-out.
			shown.append(titles(menu)).append(" / ").append(in).append(" / ").append(titles(rows)).append('\n');
		}
		assertEquals("Home Pages Log in Settings About / Home Pages Log out New post Settings About / Home Pages Log in Settings About\n"
				+ "Home Archive Categories Log in Settings About / Home Archive Categories Log out New post Settings About / Home Archive Categories Log in Settings About\n"
				+ "Home Log in About / Home Log out New post About / Home Log in About\n", shown.toString());
	}

	/** A hub website's launch keeps its own preferences and images, shows its splash image, and lists its posts. */
	@Test
	public void launchForHubWebsite() throws Exception {
		Website site = new Website();
		// The id names both the splash file below and the preferences store the launch is expected
		// to use.
		site.setID("77");
		Bitmap splashImage = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
		// The image is saved as "splash_77" in the app's files before the splash starts, so the
		// splash has a stored image to show; PNG is lossless and ignores the quality argument.
		OutputStream out = app.openFileOutput("splash_77", Context.MODE_PRIVATE);
		splashImage.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		// Started directly with the Website extra, the way a hub website opens the app, not
		// through the launcher intent.
		Activity splash = Device.start(new Intent(app, SplashActivity.class).putExtra("Website", site));
		assertNotNull(((ImageView) splash.findViewById(R.id.splashScreenView)).getDrawable());
		Activity screen = Device.follow(splash);

		assertEquals(MainPageActivity.class, screen.getClass());
		assertEquals("Conference 2011 (site 77)", DataManager.GetObjByIdentifierWithCast("Preference", Preferences.class, false).getApp_name());
		// The hub website's preferences go to a store named after its id, and the app's own
		// msa_preferences stays without last_update.
		assertNotNull(app.getSharedPreferences("77", Context.MODE_PRIVATE).getString("last_update", null));
		assertFalse(app.getSharedPreferences("msa_preferences", Context.MODE_PRIVATE).contains("last_update"));
		assertTrue(PreferenceManager.BACKGROUND_IMG.contains("77"));
		assertTrue(app.getFileStreamPath(PreferenceManager.BACKGROUND_IMG).exists());
		assertTrue(Device.text(screen.findViewById(R.id.OtherPageList)).contains("See you tomorrow!"));
	}

	/** ad_state 1 with ad server ids: the top ad area holds the ad server's banner, and the list shows below it. */
	@Test
	public void adServerFillsTopAdArea() {
		// The ad preferences are set before launch, because the screen lays out its ads from the
		// downloaded preferences.
		StubServer.data().prefs.put("ad_state", "1");
		StubServer.data().prefs.put("ads_matomy_siteid", "12");
		StubServer.data().prefs.put("ads_matomy_zoneid", "34");
		Activity screen = Device.launch();

		ViewGroup root = (ViewGroup) screen.findViewById(R.id.MainLayoutRoot);
		ViewGroup ads = (ViewGroup) screen.findViewById(R.id.ads_view);
		// The ads view is the root's second child, so it sits above the list.
		assertEquals(1, root.indexOfChild(ads));
		// The banner is checked as the last child added to the ads view.
		View ad = ads.getChildAt(ads.getChildCount() - 1);
		assertTrue(ad instanceof AdServerView);
		assertEquals("Ad site/zone 12/34", ad.getContentDescription());
		// A positive height shows that the list still got room after the banner.
		assertTrue(screen.findViewById(R.id.OtherPageList).getHeight() > 0);
	}

	/** ad_state 2 with HTML ads: they load at the bottom, and a click matching ads_click_match opens outside and is counted. */
	@Test
	public void htmlAdsAtBottomOpenAndCountClicks() {
		StubServer.data().prefs.put("ad_state", "2");
		StubServer.data().prefs.put("ad_display", "true");
		StubServer.data().prefs.put("ads", "<a href=\"http://ads.example.org/click?b=1\">Harbour Hall tickets</a>");
		StubServer.data().prefs.put("ads_click_match", "/click");
		Activity screen = Device.launch();

		ViewGroup root = (ViewGroup) screen.findViewById(R.id.MainLayoutRoot);
		// For ad_state 2 the ads view is the root's last child, at the bottom.
		assertEquals(root.getChildCount() - 1, root.indexOfChild(screen.findViewById(R.id.ads_view)));
		WebView ads = (WebView) screen.findViewById(R.id.ads_web_view);
		assertEquals(View.VISIBLE, ads.getVisibility());
		assertTrue(shadowOf(ads).getLastLoadDataWithBaseURL().data.contains("Harbour Hall tickets"));

		// A loaded resource whose URL does not contain ads_click_match starts nothing.
		shadowOf(ads).getWebViewClient().onLoadResource(ads, "http://localhost/img/banner.png");
		assertEquals(null, shadowOf(app).getNextStartedActivity());
		// A URL that contains "/click" is opened with ACTION_VIEW outside the app and logged as
		// ads_clicked.
		shadowOf(ads).getWebViewClient().onLoadResource(ads, "http://ads.example.org/click?b=1");
		Intent outside = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, outside.getAction());
		assertEquals("http://ads.example.org/click?b=1", outside.getDataString());
		assertTrue(flurryLog(), flurryLog().contains("logEvent ads_clicked {"));
		// Only the click event is expected; no comment event is logged.
		assertFalse(flurryLog().contains("new_comment"));
	}

	/** Sessions and events reach the Flurry stand-in under the preferences' analytics key. */
	@Test
	public void analyticsReachFlurryUnderPreferenceKey() {
		Activity screen = Device.launch();
		screen.onOptionsItemSelected(Device.menu(screen).findItem(R.id.about_menuitem));
		// Built directly rather than through Device.start, so it is not in SCREENS; pause and stop
		// end its session without destroying it.
		Robolectric.buildActivity(AboutActivity.class, Device.nextStarted(screen)).setup().pause().stop();

		String log = flurryLog();
		assertTrue(log, log.contains("onStartSession key=CONFERENCE2011KEY"));
		assertTrue(log, log.contains("logEvent changed_tab {tab_name=about}"));
		assertTrue(log, log.contains("onEndSession"));
	}

	// #region helpers

	private static String titles(Menu menu) {
		StringBuilder shown = new StringBuilder();
		for (int i = 0; i < menu.size(); i++) {
			MenuItem item = menu.getItem(i);
			shown.append(shown.length() == 0 ? "" : " ").append(item.getTitle());
		}
		return shown.toString();
	}

	/**
	 * Side-menu items give their mName; any other item is added by its toString, through
	 * append(Object).
	 */
	private static String titles(ListAdapter rows) {
		StringBuilder shown = new StringBuilder();
		for (int i = 0; i < rows.getCount(); i++) {
			Object row = rows.getItem(i);
			shown.append(shown.length() == 0 ? "" : " ")
					.append(row instanceof SideMenuViewUtils.SideMenuDataItem ? ((SideMenuViewUtils.SideMenuDataItem) row).mName : row);
		}
		return shown.toString();
	}

	/** The screen the activity asked for, with its sidebar list if any. */
	private String opened(Activity screen) {
		Intent next = Device.nextStarted(screen);
		String name = next.getComponent().getShortClassName();
		// Keeps what follows the last dot, so "com.telterel.SidebarActivity" with sidebarList
		// "PageList" reads "SidebarActivity:PageList"; a name with no dot is kept whole.
		name = name.substring(name.lastIndexOf('.') + 1);
		return next.hasExtra("sidebarList") ? name + ":" + next.getStringExtra("sidebarList") : name;
	}

	/** Opens the side menu and taps a row. */
	private static void openRow(Activity screen, int position) {
		// The menu button is clicked first so that the side menu is open before a row is tapped.
		screen.findViewById(R.id.menuButton).performClick();
		click((ListView) screen.findViewById(R.id.myList), position);
	}

	private static void click(ListView rows, int position) {
		// The row view is built fresh for the click and the position also serves as the id; idle
		// then runs what the listener posted.
		rows.performItemClick(rows.getAdapter().getView(position, null, rows), position, position);
		Device.idle();
	}

	/**
	 * Joins every message logged under the FlurryAgent tag since setUp cleared the log, one per
	 * line.
	 */
	private static String flurryLog() {
		StringBuilder log = new StringBuilder();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("FlurryAgent"))
			log.append(item.msg).append('\n');
		return log.toString();
	}

	// #endregion
}
