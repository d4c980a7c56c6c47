/*
 * Drives the app's settings screen, its boot receiver and WPService under Robolectric, and checks
 * what is written to the "PushServicePreference" shared preferences, which services start and
 * stop, and which notifications appear. Every test starts from setUp; tests that run the service
 * build it through startService, so the After method can destroy it. The service tests set a
 * one-second poll interval and then wait on the clock with Thread.sleep and Device.waitFor rather
 * than only idling. The top task reported by the ActivityManager shadow and the active network of
 * the ConnectivityManager shadow are the two levers that decide whether the service may notify.
 */
package com.telterel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.TimePickerDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceActivity;
import android.widget.ListAdapter;

import java.util.Calendar;
import java.util.Collections;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import com.telterel.wordpress.n2011CONFERENCE58037.R;
import com.telterel.wordpress.n2011CONFERENCE58037.services.WPService;

import models.Website;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class SettingsServiceTest {

	private Application mApp;
	/**
	 * The preferences that the settings screen writes and the service reads, under the keys
	 * PushServiceToggled, PushTimeInterval, quietTimeCheckBox, quietTimeStartTime and
	 * quietTimeEndBox.
	 */
	private SharedPreferences mPush;
	private NotificationManager mNotifications;
	/**
	 * JUnit makes a new instance for each test, so this stays null in tests that never call
	 * startService, and stopService then skips the destroy.
	 */
	private ServiceController<WPService> mService;

	@Before
	public void setUp() {
		Device.reset("wordpress");
		mApp = RuntimeEnvironment.getApplication();
		// Mode 0 is Context.MODE_PRIVATE.
		mPush = mApp.getSharedPreferences("PushServicePreference", 0);
		mNotifications = (NotificationManager) mApp.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	@After
	public void stopService() {
		if (mService != null)
			mService.destroy();
	}

	/** Settings from the menu: push off stops the service, on starts it; interval and quiet time are stored for the service. */
	@Test
	public void settingsStoreChoicesAndStopOrStartTheService() {
		Activity main = Device.launch();
		PreferencesActivity settings = (PreferencesActivity) Device.open(main, R.id.pref_menuitem);
		// Drains every queued service start from the launch, so the later getNextStartedService
		// checks see only the starts caused by the clicks; without this, the check after the
		// second click would read the launch's start.
		while (shadowOf(mApp).getNextStartedService() != null)
			; // the app's own start of the service

		// Push is on before the click, so the default of true in the next assert makes it fail
		// unless false was actually stored. The stopped intent's action is the package name, the
		// action by which the app addresses the service.
		click(settings, "checkbox_preference");
		assertFalse(mPush.getBoolean("PushServiceToggled", true));
		assertEquals(mApp.getPackageName(), shadowOf(mApp).getNextStoppedService().getAction());
		// This time the default is false, so only a stored true passes.
		click(settings, "checkbox_preference");
		assertTrue(mPush.getBoolean("PushServiceToggled", false));
		assertEquals(mApp.getPackageName(), shadowOf(mApp).getNextStartedService().getAction());

		click(settings, "notification_cycle_preference");
		AlertDialog intervals = (AlertDialog) ShadowDialog.getLatestDialog();
		// Item 0 of the interval list stores 300, which the summary shows as 5 minutes, so the
		// interval is kept in seconds.
		intervals.getListView().performItemClick(null, 0, 0);
		// Lets the dialog's click handler run before the preference is read.
		Device.idle();
		assertEquals(300, mPush.getInt("PushTimeInterval", 0));
		assertEquals("Checks for new posts every 5 minutes", settings.findPreference("notification_cycle_preference").getSummary());
		// A new interval makes the app both stop and start the service.
		assertEquals(mApp.getPackageName(), shadowOf(mApp).getNextStoppedService().getAction());
		assertEquals(mApp.getPackageName(), shadowOf(mApp).getNextStartedService().getAction());

		click(settings, "quietTimeCheckBox");
		assertTrue(mPush.getBoolean("quietTimeCheckBox", false));
		// Times are stored as minutes since midnight: 23:15 gives 23 * 60 + 15 = 1395, and 6:45
		// gives 405.
		setTime(settings, "quietTimeStartTime", 23, 15);
		setTime(settings, "quietTimeEndTime", 6, 45);
		assertEquals(23 * 60 + 15, mPush.getInt("quietTimeStartTime", -1));
		// The end time is read under the key quietTimeEndBox, while the row that was clicked has
		// the key quietTimeEndTime.
		assertEquals(6 * 60 + 45, mPush.getInt("quietTimeEndBox", -1));
	}

	/** For a hub website the settings keep only the push toggle, set as the website says. */
	@Test
	public void hubSettingsKeepOnlyThePushToggle() {
		Website site = new Website();
		site.setID("777");
		site.setIsPushEnabled(false);
		// The Website is handed to SplashActivity as the "Website" extra, and the settings are
		// opened from the activity that the splash leads to.
		Activity main = Device.follow(Device.start(new Intent(mApp, SplashActivity.class).putExtra("Website", site)));
		PreferencesActivity settings = (PreferencesActivity) Device.open(main, R.id.pref_menuitem);
		// A null from findPreference means the row was removed from the screen, not just disabled.
		assertNull(settings.findPreference("notification_cycle_preference"));
		assertNull(settings.findPreference("quietTimeCheckBox"));
		// The unchecked box mirrors setIsPushEnabled(false).
		assertFalse(((CheckBoxPreference) settings.findPreference("checkbox_preference")).isChecked());
	}

	/** After boot the receiver starts the service, unless push updates are off. */
	@Test
	public void bootStartsTheServiceUnlessPushIsOff() {
		mApp.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		// Lets the receiver run. With nothing stored yet, push counts as on, so a start is queued.
		Device.idle();
		Intent start = shadowOf(mApp).getNextStartedService();
		// The started intent names the service only by its action, so it is resolved through the
		// package manager to check that it reaches WPService.
		assertEquals(WPService.class.getName(), mApp.getPackageManager().resolveService(start, 0).serviceInfo.name);
		// commit writes synchronously, so the second broadcast already sees push turned off.
		mPush.edit().putBoolean("PushServiceToggled", false).commit();
		mApp.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		Device.idle();
		assertNull(shadowOf(mApp).getNextStartedService());
	}

	/** The service SplashActivity starts polls the back end and tells of the newest post once, then of a post added on the server. */
	@Test
	public void serviceTellsOfNewPostsOnce() throws Exception {
		// The launcher is on top, so the app counts as in the background and the service may
		// notify.
		startService(HOME);
		assertEquals(StubServer.data().publishedPosts().get(0).title, waitForNotification());
		mNotifications.cancelAll();
		// 2.5 seconds covers two one-second polls, so a repeated notice of the same post would
		// have appeared by now.
		Thread.sleep(2500);
		assertEquals(0, shadowOf(mNotifications).size());
		// The post is added on the server, and the next poll reports it.
		Device.addPost("Doors open at nine");
		assertEquals("Doors open at nine", waitForNotification());
	}

	/** Nothing is told while the app is on top, offline or in quiet time; the same post comes once that ends. */
	@Test
	public void serviceKeepsQuietOnTopOfflineAndInQuietTime() throws Exception {
		Calendar now = Calendar.getInstance();
		// The current time in minutes since midnight, the same unit the quiet-time keys use.
		int minute = now.get(Calendar.HOUR_OF_DAY) * 60 + now.get(Calendar.MINUTE);
		// Adding 1410 is minus 30 modulo 1440, so the quiet window runs from 30 minutes ago to 30
		// minutes ahead. For example, at 00:10, minute is 10, the start is 1420 (23:40) and the
		// end is 40 (00:40), so the window wraps past midnight.
		mPush.edit().putBoolean("quietTimeCheckBox", true).putInt("quietTimeStartTime", (minute + 1410) % 1440)
				.putInt("quietTimeEndBox", (minute + 30) % 1440).commit();
		// The first phase has the app itself on top.
		startService(mApp.getPackageName());
		Thread.sleep(2500);
		setTop(HOME);
		// No active network means offline.
		shadowOf(connectivity()).setActiveNetworkInfo(null);
		Thread.sleep(2500);
		// Wi-Fi is back, but quiet time still holds the notice back.
		shadowOf(connectivity()).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		Thread.sleep(2500);
		assertEquals(0, shadowOf(mNotifications).size());
		// Once quiet time is off, the next poll delivers the same post that was held back.
		mPush.edit().putBoolean("quietTimeCheckBox", false).commit();
		assertEquals(StubServer.data().publishedPosts().get(0).title, waitForNotification());
	}

	/** A tap on the notification opens the splash, the list, then the post page on the notified post. */
	@Test
	public void notificationOpensThePostOverTheList() throws Exception {
		// Added first, so it is the newest post and the one the notification names.
		Device.addPost("Doors open at nine");
		startService(HOME);
		waitForNotification();
		// Firing the PendingIntent lets the application shadow record the activity it starts.
		shadowOf(mNotifications).getAllNotifications().get(0).contentIntent.send();
		// Each Device.start runs the activity started by the previous one: the splash, then the
		// list, then the post page.
		Activity splash = Device.start(shadowOf(mApp).getNextStartedActivity());
		Activity list = Device.start(Device.nextStarted(splash));
		assertEquals(MainPageActivity.class, list.getClass());
		Activity post = Device.start(Device.nextStarted(list));
		assertEquals(PostPageActivity.class, post.getClass());
		// The post text arrives later than the activity, so the test polls the decor view's text.
		assertTrue(Device.waitFor(() -> Device.text(post.getWindow().getDecorView()).contains("Doors open at nine")));
	}

	/**
	 * A package outside the app, used as the foreground task whenever the app should count as in
	 * the background.
	 */
	private static final String HOME = "com.android.launcher";

	/** Launches the app, then runs the service it starts, polling every second with the given package on top. */
	private void startService(String top) {
		Device.launch();
		// Reuses the exact intent the app sent at launch, so the service is created with that
		// intent.
		Intent start = shadowOf(mApp).getNextStartedService();
		assertEquals(WPService.class.getName(), mApp.getPackageManager().resolveService(start, 0).serviceInfo.name);
		// Written before create, so the service finds a one-second interval from its first poll.
		mPush.edit().putInt("PushTimeInterval", 1).commit();
		setTop(top);
		// Only onCreate is driven here; stopService in the After method destroys the service.
		mService = Robolectric.buildService(WPService.class, start).create();
	}

	private void setTop(String packageName) {
		// Replaces the shadow's task list with a single task whose top activity belongs to the
		// given package.
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		task.topActivity = new ComponentName(packageName, packageName + ".Main");
		shadowOf((ActivityManager) mApp.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
	}

	private ConnectivityManager connectivity() {
		return (ConnectivityManager) mApp.getSystemService(Context.CONNECTIVITY_SERVICE);
	}

	private String waitForNotification() {
		// Requires exactly one notification, so a duplicate notice of a post fails the wait as
		// well.
		assertTrue(Device.waitFor(() -> shadowOf(mNotifications).size() == 1));
		return shadowOf(mNotifications).getAllNotifications().get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString();
	}

	private static void setTime(PreferenceActivity settings, String key, int hour, int minute) {
		click(settings, key);
		TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
		// The new time reaches the preference only through the positive button's listener.
		picker.updateTime(hour, minute);
		picker.getButton(TimePickerDialog.BUTTON_POSITIVE).performClick();
		Device.idle();
	}

	/** A tap on the settings row that shows the preference of this key. */
	private static void click(PreferenceActivity settings, String key) {
		// Idles first, so the adapter reflects the preference changes made so far.
		Device.idle();
		ListAdapter rows = settings.getListView().getAdapter();
		for (int i = 0; i < rows.getCount(); i++)
			if (rows.getItem(i) == settings.findPreference(key)) {
				settings.getListView().performItemClick(null, i, i);
				Device.idle();
				return;
			}
		// Reached when the key has no row, for example after the hub screen removes it.
		throw new AssertionError("no row " + key);
	}
}
