/*
 * Covers reading the site: main list paging and refresh, the home page's pager and category
 * headers, the sidebar lists, post pages and their links, the gallery, search and About. Tests
 * change the stub Store's posts and prefs before or during a run, then use Device.waitFor until
 * the asynchronous loads show the change. The helpers open a post page from a stored LastPost,
 * pull the list with made-up touches, and take the home page down so its pager timer cannot run
 * into the next test.
 */
package com.telterel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static stubserver.StubServer.data;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import com.telterel.wordpress.n2011CONFERENCE58037.R;

import data.DataManager;
import pullToRefresh.PullToRefreshWrapper;
import stubserver.Store;

@RunWith(RobolectricTestRunner.class)
public class WordPressReadingTest {

	@Before
	public void setUp() {
		// Every test starts from the "wordpress" setup.
		Device.reset("wordpress");
	}

	/** The main list shows the thumbnail of a post that has an image. */
	@Test
	public void mainListShowsThumbnails() {
		ListView list = list(Device.launch());

		// Child 0 is the first visible row.
		ImageView thumb = (ImageView) list.getChildAt(0).findViewById(R.id.post_thumbnail);
		// The thumbnail loads in the background; the wait ends once its drawable holds a bitmap.
		assertTrue(Device.waitFor(() -> ((BitmapDrawable) thumb.getDrawable()).getBitmap() != null));
		assertEquals(View.VISIBLE, thumb.getVisibility());
	}

	/** Scrolling to the end of the main list appends the next page; on the last page the footer goes. */
	@Test
	public void mainListLoadsMoreAtTheEnd() {
		ListView list = list(Device.launch());
		assertFalse(Device.rows(list).contains("Welcome to Conference 2011"));
		// One footer means the list has more pages to fetch.
		assertEquals(1, list.getFooterViewsCount());

		// Selecting the last adapter position, the footer, asks for the next page.
		list.setSelection(list.getAdapter().getCount() - 1);

		assertTrue(Device.waitFor(() -> Device.rows(list).contains("Welcome to Conference 2011")));
		// After the last page there are 13 posts, counted without the footer. The second assertion
		// shows the footer is then removed.
		assertEquals(13, list.getAdapter().getCount() - list.getFooterViewsCount());
		assertEquals(0, list.getFooterViewsCount());
	}

	/** The refresh button, and the return from the background, show a post new on the server. */
	@Test
	public void refreshShowsNewPosts() {
		Activity main = Device.launch();
		Device.addPost("Doors open at nine");

		main.findViewById(R.id.refreshSwitcher).performClick();
		assertTrue(Device.waitFor(() -> Device.rows(list(main)).contains("Doors open at nine")));

		Device.addPost("Coffee in the foyer");
		// onRestart is not public, so reflection calls it the way a return from the background
		// would.
		ReflectionHelpers.callInstanceMethod(main, "onRestart");
		assertTrue(Device.waitFor(() -> Device.rows(list(main)).contains("Coffee in the foyer")));
	}

	/** The home page: the featured pager opens its post, a category header that category's posts. */
	@Test
	public void homePageShowsPagerAndCategories() {
		// has_homepage makes the launch open the home page instead of the main list.
		data().prefs.put("has_homepage", "true");
		Activity home = Device.launch();
		assertEquals(HomePageActivity.class, home.getClass());
		ListView list = list(home);
		String shown = Device.rows(list);
		assertTrue(shown, shown.contains("News") && shown.contains("Sessions"));

		// The first row holds the featured pager, and tapping its first page opens that post.
		ViewPager pager = (ViewPager) list.getChildAt(0).findViewById(R.id.viewpager);
		assertNotNull(pager);
		assertTrue(pager.getChildCount() > 0);
		pager.getChildAt(0).performClick();
		Activity post = Device.start(Device.nextStarted(home));
		assertEquals(PostPageActivity.class, post.getClass());
		assertTrue(Device.waitFor(() -> list(post).getAdapter() != null));

		Device.row(list, "Sessions").findViewById(R.id.headerMainLayout).performClick();
		Intent next = Device.nextStarted(home);
		assertEquals(PostListActivity.class.getName(), next.getComponent().getClassName());
		// The "Sessions" header starts a post list whose url ends with that category's id.
		assertTrue(next.getStringExtra("url").endsWith("?cat=2"));
		// close stops the pager timer so that it does not fire in a later test.
		close((HomePageActivity) home);
	}

	/** A home-page refresh keeps its own sum of the posts' times, so the next refresh sees the change. */
	@Test
	public void homePageRefreshKeepsItsOwnSum() {
		data().prefs.put("has_homepage", "true");
		Activity home = Device.launch();
		// The home page keeps its own refresh sum under this key, which must change after a
		// refresh that brought a new post.
		Object before = DataManager.GetSyncronizedObjByIdentifier("RefreshPostUnixTimeHomePage", false);
		Device.addPost("Doors open at nine");

		home.findViewById(R.id.refreshSwitcher).performClick();

		assertTrue(Device.waitFor(() -> Device.rows(list(home)).contains("Doors open at nine")));
		assertNotEquals(before, DataManager.GetSyncronizedObjByIdentifier("RefreshPostUnixTimeHomePage", false));
		close((HomePageActivity) home);
	}

	/** A pager tick that the timer queued before the home page is closed and cleaned up does nothing. */
	@Test
	public void homePagePagerTickAfterCloseIsIgnored() throws Exception {
		data().prefs.put("has_homepage", "true");
		// Rewrites rotate_interval in the homepage settings JSON from 5 to 1, so the timer queues
		// a tick soon.
		data().prefs.put("homepage_settings", data().prefs.get("homepage_settings").replace("\"rotate_interval\":\"5\"", "\"rotate_interval\":\"1\""));
		HomePageActivity home = (HomePageActivity) Device.launch();
		// Paused first, then the timer is started by hand, so a tick can be pending while the page
		// is going away.
		home.onPause();
		home.startPagerTimer();
		Device.settle();
		// Waits up to 200 × 50 ms, 10 seconds, for the timer thread to post a tick onto the main
		// looper.
		for (int i = 0; i < 200 && shadowOf(Looper.getMainLooper()).isIdle(); i++)
			Thread.sleep(50);
		// A tick is now queued on the main looper but has not run.
		assertFalse(shadowOf(Looper.getMainLooper()).isIdle());

		close(home);
		ReflectionHelpers.callInstanceMethod(home, "onDestroy");
		// Running the queued tick after close and onDestroy must not throw. The test passes if
		// idling returns.
		Device.idle();
	}

	/** A pager page without its image yet still clips its title to the round corners. */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void homePagePageHasRoundCorners() {
		// Native graphics mode lets draw() paint real pixels into the bitmap.
		View page = LayoutInflater.from(Device.launch()).inflate(R.layout.homepage_fragment, null);
		page.findViewById(R.id.fragment_text).setBackgroundColor(Color.BLUE);
		// Measures and lays out the page at exactly 200 × 200, so pixel positions are known.
		page.measure(View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
		page.layout(0, 0, 200, 200);
		Bitmap bitmap = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
		page.draw(new Canvas(bitmap));

		// (100,199) is the middle of the bottom edge and lies inside the blue title. (0,199) is
		// the bottom-left corner, which the rounded clip leaves fully transparent.
		assertEquals(Color.BLUE, bitmap.getPixel(100, 199));
		assertEquals(0, Color.alpha(bitmap.getPixel(0, 199)));
	}

	/** The categories list from the menu; a category row opens its posts, with load more. */
	@Test
	public void categoriesListOpensPostsOfACategory() {
		Activity main = Device.launch();
		Activity sidebar = Device.open(main, R.id.tags_menuitem);
		ListView tags = list(sidebar);
		// The categories load asynchronously.
		assertTrue(Device.waitFor(() -> Device.rows(tags).contains("schedule")));

		Device.row(tags, "schedule").findViewById(R.id.sidebarItemMainLayout).performClick();
		Activity posts = Device.start(Device.nextStarted(sidebar));
		ListView list = list(posts);
		assertTrue(Device.waitFor(() -> Device.rows(list).contains("Welcome to Conference 2011")));
		// Rows, not counting the footer, must equal the published posts tagged "schedule".
		assertEquals(countTagged("schedule"), list.getAdapter().getCount() - list.getFooterViewsCount());
	}

	/** The pages list: a page row opens the post page; a pull refreshes the list. */
	@Test
	public void pagesListOpensPageAndRefreshesOnPull() {
		Activity main = Device.launch();
		Activity sidebar = Device.open(main, R.id.pages_menuitem);
		ListView pages = list(sidebar);
		assertTrue(Device.waitFor(() -> Device.rows(pages).contains("Code of conduct")));

		// The page is renamed on the server only, so "House rules" can only appear after the pull
		// refreshes the list.
		data().post(22).title = "House rules";
		PullToRefreshWrapper wrapper = (PullToRefreshWrapper) pages.getParent();
		pull(wrapper);
		// The wrapper is refreshing as soon as the pull is released, and stops once the new rows
		// are in.
		assertTrue(wrapper.isRefreshing());
		assertTrue(Device.waitFor(() -> Device.rows(pages).contains("House rules")));
		assertFalse(wrapper.isRefreshing());

		Device.row(pages, "About").findViewById(R.id.sidebarItemMainLayout).performClick();
		Activity page = Device.start(Device.nextStarted(sidebar));
		assertEquals(PostPageActivity.class, page.getClass());
		assertTrue(Device.waitFor(() -> Device.rows(list(page)).contains("About")));
	}

	/** A post page shows the content and the comments; its links go to the post page, the browser or the gallery. */
	@Test
	public void postPageShowsContentCommentsAndFollowsLinks() {
		Activity main = Device.launch();
		Activity post = openPost(main, 5);
		ListView list = list(post);
		String shown = Device.rows(list);
		// The rows must hold the title, a "comments" label and the first stored comment.
		assertTrue(shown, shown.contains("Keynote speaker announced") && shown.contains("comments")
				&& shown.contains(data().comments(5).get(0).text));
		WebView content = (WebView) list.getChildAt(0).findViewById(R.id.postContent);
		// The content is loaded as HTML with a base URL, and it links to post 2.
		assertTrue(shadowOf(content).getLastLoadDataWithBaseURL().data.contains("?p=2"));

		list.getChildAt(0).findViewById(R.id.skipToCommentsLayout).performClick();
		Device.idle();
		// Skip to comments selects list position 2.
		assertEquals(2, list.getSelectedItemPosition());

		// Links are followed by calling the web view client directly. An outside address starts a
		// VIEW intent.
		shadowOf(content).getWebViewClient().shouldOverrideUrlLoading(content, "http://www.example.org/timetables");
		assertEquals(Intent.ACTION_VIEW, Device.nextStarted(post).getAction());
		// A permalink on the site opens another post page, which loads that post.
		shadowOf(content).getWebViewClient().shouldOverrideUrlLoading(content, "http://localhost/wordpress/?p=2");
		Activity linked = Device.start(Device.nextStarted(post));
		assertTrue(Device.waitFor(() -> Device.rows(list(linked)).contains("The venue: Harbour Hall")));
	}

	/** A post whose first image has an empty width still shows its content. */
	@Test
	public void postPageShowsImageWithEmptyWidth() {
		// Empties the width attribute of the post's image.
		data().post(2).content = data().post(2).content.replace("width=\"300\"", "width=\"\"");
		Activity post = openPost(Device.launch(), 2);

		WebView content = (WebView) list(post).getChildAt(0).findViewById(R.id.postContent);
		assertTrue(Device.waitFor(() -> shadowOf(content).getLastLoadDataWithBaseURL().data.contains("four smaller rooms")));
	}

	/** A permalink that answers no post opens in the plain web view. */
	@Test
	public void unknownPermalinkFallsBackToWebView() {
		Activity post = openPost(Device.launch(), 5);
		WebView content = (WebView) list(post).getChildAt(0).findViewById(R.id.postContent);

		// No post answers ?p=99, so the post page that starts passes the link on to the web view
		// screen.
		shadowOf(content).getWebViewClient().shouldOverrideUrlLoading(content, "http://localhost/wordpress/?p=99");
		Activity linked = Device.start(Device.nextStarted(post));
		Intent next = Device.nextStarted(linked);
		assertEquals(WebViewActivity.class.getName(), next.getComponent().getClassName());
	}

	/** A gallery link opens the gallery at the tapped photo, its caption without markup; it comes back after the process is killed. */
	@Test
	public void galleryOpensAtTappedPhoto() {
		// Italic markup is put into the caption; the gallery must show it as plain text.
		data().post(9).content = data().post(9).content.replace("Workshop room", "<i>Workshop</i> room");
		Activity post = openPost(Device.launch(), 9);
		WebView content = (WebView) list(post).getChildAt(0).findViewById(R.id.postContent);
		String html = shadowOf(content).getLastLoadDataWithBaseURL().data;
		int at = html.indexOf("open-app-gallery");
		assertTrue(html, at >= 0);

		// The last number is the zero-based photo index. 1 opens the second photo, shown as Photo
		// 2 of 3.
		shadowOf(content).getWebViewClient().shouldOverrideUrlLoading(content, "open-app-gallery~0~1");
		Activity gallery = Device.start(Device.nextStarted(post));

		assertEquals(1, ((ViewPager) gallery.findViewById(R.id.viewpager)).getCurrentItem());
		assertTrue(Device.text(gallery.getWindow().getDecorView()).contains("Photo 2 of 3"));
		assertEquals("Workshop room", ((TextView) gallery.findViewById(R.id.GalleryCatpion)).getText().toString());

		// Device.restore rebuilds the gallery as after a process kill, and its image must load
		// again.
		Activity again = Device.restore(gallery);
		ImageView image = (ImageView) again.findViewById(R.id.gallery_image);
		assertTrue(Device.waitFor(() -> image.getDrawable() != null));
	}

	/** Back on the main list before its first load has delivered, here while offline, leaves the app. */
	@Test
	public void backBeforeFirstLoadLeaves() {
		Activity main = Device.launch();
		// Removing the stored list and dropping the network leaves the new main page with nothing
		// to deliver.
		DataManager.RemoveSyncronizedObjByClass("PostList");
		shadowOf((ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		Activity again = Device.start(new Intent(main, MainPageActivity.class));

		// Back is sent through onKeyDown directly.
		again.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(again.isFinishing());
	}

	/** With the full first post style the main list keeps its first-row layout through a rotation. */
	@Test
	public void mainListKeepsFirstPostLayoutOnRotation() {
		// "ffull_rtitle" gives the first post a layout of its own, so the adapter reports 3 view
		// types, before and after rotating.
		data().prefs.put("posts_list_view", "ffull_rtitle");
		Activity main = Device.launch();
		assertEquals(3, list(main).getAdapter().getViewTypeCount());

		assertEquals(3, list(Device.rotate(main)).getAdapter().getViewTypeCount());
	}

	/** A post page opened with no post stored survives a rotation. */
	@Test
	public void postPageWithoutPostRotates() {
		Activity main = Device.launch();
		// No LastPost is set, so the page opens with no post to show.
		Activity post = Device.start(new Intent(main, PostPageActivity.class));

		assertFalse(Device.rotate(post).isFinishing());
	}

	/** The system search lists the matching posts; no match shows the "no results" dialog. */
	@Test
	public void searchListsMatchingPosts() {
		Activity main = Device.launch();

		Activity results = Device.search(main, "venue");
		// The results screen is a ListActivity.
		ListView list = ((android.app.ListActivity) results).getListView();
		assertTrue(Device.waitFor(() -> Device.rows(list).contains("The venue: Harbour Hall")));
		// Only posts that match appear.
		assertFalse(Device.rows(list).contains("Workshop schedule"));

		// Nothing matches "zeppelin", so an alert appears instead of results.
		Device.search(main, "zeppelin");
		assertTrue(Device.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null));
	}

	/** SearchActivity, from the search key, searches its own box and loads the next page. */
	@Test
	public void searchActivityLoadsMore() {
		Activity post = openPost(Device.launch(), 5);
		// The search key on a post page starts SearchActivity.
		post.onKeyDown(KeyEvent.KEYCODE_SEARCH, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_SEARCH));
		Activity search = Device.start(Device.nextStarted(post));
		((EditText) search.findViewById(R.id.searchBox)).setText("e");
		search.findViewById(R.id.search_image).performClick();
		ListView list = (ListView) search.findViewById(R.id.MainPageList);
		assertTrue(Device.waitFor(() -> list.getAdapter() != null && list.getFooterViewsCount() == 1));

		list.setSelection(list.getAdapter().getCount() - 1);

		assertTrue(Device.waitFor(() -> list.getFooterViewsCount() == 0));
		// Once the footer is gone, the adapter holds exactly the published posts.
		assertEquals(data().publishedPosts().size(), list.getAdapter().getCount());
	}

	/** SearchActivity opened with a search text keeps its results and loaded pages through a rotation, without searching again. */
	@Test
	public void searchActivityKeepsResultsOnRotation() {
		Activity main = Device.launch();
		Activity search = Device.start(new Intent(main, SearchActivity.class).putExtra("searchText", "e"));
		ListView list = (ListView) search.findViewById(R.id.MainPageList);
		assertTrue(Device.waitFor(() -> list.getAdapter() != null && list.getFooterViewsCount() == 1));
		list.setSelection(list.getAdapter().getCount() - 1);
		assertTrue(Device.waitFor(() -> list.getFooterViewsCount() == 0));

		String shown = Device.rows(list);
		// The post is added after the search loaded. Equal rows after rotating prove the screen
		// kept its results without searching again.
		Device.addPost("Doors open at nine");

		ListView after = (ListView) Device.rotate(search).findViewById(R.id.MainPageList);
		Device.settle();
		assertEquals(shown, Device.rows(after));
	}

	/** With use_google_search the Google results page opens in the web view. */
	@Test
	public void googleSearchOpensResultsPage() {
		data().prefs.put("use_google_search", "true");

		Activity results = Device.search(Device.launch(), "venue");

		WebView web = (WebView) results.findViewById(R.id.searchWebview);
		assertEquals(View.VISIBLE, web.getVisibility());
		// The query and a site restriction for the stub site go into the search URL.
		assertTrue(shadowOf(web).getLastLoadedUrl().startsWith("http://google.com/search?q=venue site:http://localhost/wordpress/"));
	}

	/** About opens from the menu with its texts. */
	@Test
	public void aboutOpensFromMenu() {
		Activity main = Device.launch();
		Activity about = Device.open(main, R.id.about_menuitem);

		assertEquals(AboutActivity.class, about.getClass());
		assertTrue(Device.text(about.getWindow().getDecorView()).contains("1.0"));
	}

	// ---- helpers ----

	/** Stops the home page's pager timer and takes its window down, so nothing of it runs in the next test. */
	private static void close(HomePageActivity home) {
		// onPause stops the pager timer. Removing the decor view detaches the window immediately.
		home.onPause();
		home.getWindowManager().removeViewImmediate(home.getWindow().getDecorView());
	}

	private static ListView list(Activity activity) {
		return (ListView) activity.findViewById(R.id.OtherPageList);
	}

	private static Activity openPost(Activity from, int id) {
		// The post page reads the post to show from the "LastPost" object, and only its permalink
		// is set.
		DataManager.SetObjByClass("LastPost", postOf(from, id));
		from.startActivity(new Intent(from, PostPageActivity.class));
		Activity post = Device.start(Device.nextStarted(from));
		// Waits for an adapter and at least one laid-out row, since the tests read child 0.
		assertTrue(Device.waitFor(() -> list(post).getAdapter() != null && list(post).getChildCount() > 0));
		return post;
	}

	private static models.Post postOf(Activity from, int id) {
		models.Post post = new models.Post();
		// The permalink is built by the stub site from the stored post, so the page loads that
		// post.
		post.setPermalink(stubserver.StubServer.site().permalink(data().post(id)));
		return post;
	}

	private static int countTagged(String tag) {
		// Counts the published posts tagged with the given tag.
		int n = 0;
		for (Store.Post p : data().publishedPosts())
			if (p.tags.contains(tag))
				n++;
		return n;
	}

	/** A finger pulls the list down well past the header's height and lets go. */
	private static void pull(PullToRefreshWrapper wrapper) {
		long t = SystemClock.uptimeMillis();
		// All events share one timestamp. The finger goes down at y 10, moves to 40 and then to
		// 600, far below the header, and lifts at 600.
		wrapper.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 10, 0));
		wrapper.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 50, 40, 0));
		wrapper.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 50, 600, 0));
		wrapper.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 50, 600, 0));
	}
}
