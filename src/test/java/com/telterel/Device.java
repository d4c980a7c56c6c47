package com.telterel;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import com.telterel.wordpress.n2011CONFERENCE58037.R;

import PlatformManager.PlatformManagerWrapper;
import data.DataManager;
import networking.NetworkingUtils;
import preferencesmanager.PreferenceManager;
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

	private Device() {
	}

	/**
	 * Closes the screens of the test before, starts the local server for the platform on fresh seed
	 * data and clears what the app keeps in statics.
	 */
	public static void reset(String platform) {
		for (ActivityController<? extends Activity> screen : SCREENS)
			try {
				screen.pause().stop().destroy();
			} catch (RuntimeException e) {
				// already closed by the app
			}
		SCREENS.clear();
		StubServer.stop();
		StubServer.start(platform);
		DataManager.ClearApplicationDataResources();
		DataManager.AppData.clear();
		// a new process: the preference store and URL of the app itself, not of a hub website
		ReflectionHelpers.setStaticField(PreferenceManager.class, "SHARED_PREFERENCES", "msa_preferences");
		android.content.Context app = RuntimeEnvironment.getApplication();
		ReflectionHelpers.setStaticField(PreferenceManager.class, "PREFERENCES_URL", app.getString(R.string.apiTelterel)
				+ app.getString(R.string.prefsFetchingSuffix) + app.getString(R.string.application_id));
		PlatformManagerWrapper.cleanup();
		NetworkingUtils.getMSAHttpClient().getCookieStore().clear();
		GenericXmlParserClass.ClearCallbackObserversList();
		MSAActivity.setLoggedIn(false);
		MSAActivity.setCanWritePosts(false);
		MSAActivity.setQuitMessageSent(false);
		SideMenuViewUtils.MENU_DATA = PlatformManagerWrapper.getSharedManager().compileSideMenuData();
		SideMenuViewUtils.MENU_DATA_LOGGED_OUT = true;
		SideMenuViewUtils.MENU_DATA_WITH_HOME_PAGE = false;
	}

	/** Launches SplashActivity with the launcher intent and returns the screen it settles on. */
	public static Activity launch() {
		Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		intent.setClass(RuntimeEnvironment.getApplication(), SplashActivity.class);
		return follow(start(intent));
	}

	/** Builds the activity an intent names, as the system would, and gives its window the focus. */
	public static Activity start(Intent intent) {
		try {
			Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
			ActivityController<? extends Activity> screen = Robolectric.buildActivity(type, intent);
			SCREENS.add(screen);
			return screen.setup().windowFocusChanged(true).get();
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Waits for the activity to start another one, then opens that one, until none follows. */
	public static Activity follow(Activity current) {
		Intent next;
		while ((next = nextStarted(current)) != null && next.getComponent() != null)
			current = start(next);
		return current;
	}

	/** The next intent the app starts, waiting while its tasks run; null when none comes. */
	public static Intent nextStarted(Activity activity) {
		for (int i = 0; i < 300; i++) {
			idle();
			Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			if (next != null)
				return next;
			if (i > 20 && activity != null && !busy())
				return null;
			sleep();
		}
		return null;
	}

	/** Idles the main looper until the condition holds or 15 seconds pass. */
	public static boolean waitFor(java.util.concurrent.Callable<Boolean> condition) {
		for (int i = 0; i < 300; i++) {
			idle();
			try {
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
		if (view instanceof TextView)
			shown.append(((TextView) view).getText()).append('\n');
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				shown.append(text(((ViewGroup) view).getChildAt(i)));
		return shown.toString();
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** True while an AsyncTask is in its doInBackground, sleeping there included. */
	private static boolean busy() {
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
			Thread.currentThread().interrupt();
		}
	}
}
