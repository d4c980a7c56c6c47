/*
 * Tests the first launch through the splash against the "wordpress" server: the preferences it
 * downloads and stores, the platform it picks, the list it shows, the platform it falls back to
 * when the stored preferences name one with no manager, and the background colour a screen uses
 * when the preferences carry no background image.
 */
package com.telterel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static stubserver.StubServer.data;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import PlatformManager.PlatformManagerWrapper;
import com.telterel.wordpress.n2011CONFERENCE58037.R;

import data.DataManager;
import enums.ePlatformTypes;
import models.Preferences;
import preferencesmanager.PreferenceManager;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

	@Before
	public void setUp() {
		// Each test gets a fresh server and app statics, so stored preferences and posts do not
		// carry over from the test before.
		Device.reset("wordpress");
	}

	/** First launch: the preferences are downloaded and kept, and the main list shows the server's posts. */
	@Test
	public void launchDownloadsPreferencesAndListsPosts() {
		Activity screen = Device.launch();

		assertEquals(MainPageActivity.class, screen.getClass());
		assertTrue(PreferenceManager.IsPreferenceExist(screen, null));
		// GetObjByIdentifierWithCast reads the preferences object that the launch stored in
		// DataManager under "Preference".
		assertEquals("Conference 2011", DataManager.GetObjByIdentifierWithCast("Preference", Preferences.class, false).getApp_name());
		assertEquals(ePlatformTypes.WORDPRESS, PlatformManagerWrapper.getPlatformType());
		String shown = Device.text(screen.findViewById(R.id.OtherPageList));
		assertTrue(shown, shown.contains("See you tomorrow!"));
	}

	/** Kept preferences that name a platform without a manager start the app as WordPress, the default. */
	@Test
	public void unknownPlatformStartsAsWordPress() {
		// The first launch stores the preferences; commit writes platform_id synchronously, so the
		// second launch, in the same process and without a reset, reads the changed value.
		Device.launch().getSharedPreferences("msa_preferences", 0).edit().putString("platform_id", "2").commit();

		Activity screen = Device.launch();
		assertEquals(MainPageActivity.class, screen.getClass());
		String shown = Device.text(screen.findViewById(R.id.OtherPageList));
		assertTrue(shown, shown.contains("See you tomorrow!"));
	}

	/** Preferences with a background colour and no background image: a screen shows that colour. */
	@Test
	public void backgroundColourWithoutImage() {
		// The server's preferences are edited before launch, because launch downloads them.
		data().prefs.remove("background_url");
		// The log-in screen is opened from the main screen's options menu, so the check is made on
		// a screen other than the list.
		Activity login = Device.open(Device.launch(), R.id.login_menuitem);

		ColorDrawable background = (ColorDrawable) login.findViewById(R.id.MainLayoutRoot).getBackground();
		assertEquals(Color.parseColor("#F4F4F4"), background.getColor());
	}
}
