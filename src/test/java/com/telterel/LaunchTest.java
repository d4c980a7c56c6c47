package com.telterel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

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
		Device.reset("wordpress");
	}

	/** First launch: the preferences are downloaded and kept, and the main list shows the server's posts. */
	@Test
	public void launchDownloadsPreferencesAndListsPosts() {
		Activity screen = Device.launch();

		assertEquals(MainPageActivity.class, screen.getClass());
		assertTrue(PreferenceManager.IsPreferenceExist(screen, null));
		assertEquals("Conference 2011", DataManager.GetObjByIdentifierWithCast("Preference", Preferences.class, false).getApp_name());
		assertEquals(ePlatformTypes.WORDPRESS, PlatformManagerWrapper.getPlatformType());
		String shown = Device.text(screen.findViewById(R.id.OtherPageList));
		assertTrue(shown, shown.contains("See you tomorrow!"));
	}

	/** Kept preferences that name a platform without a manager start the app as WordPress, the default. */
	@Test
	public void unknownPlatformStartsAsWordPress() {
		Device.launch().getSharedPreferences("msa_preferences", 0).edit().putString("platform_id", "2").commit();

		Activity screen = Device.launch();
		assertEquals(MainPageActivity.class, screen.getClass());
		String shown = Device.text(screen.findViewById(R.id.OtherPageList));
		assertTrue(shown, shown.contains("See you tomorrow!"));
	}
}
