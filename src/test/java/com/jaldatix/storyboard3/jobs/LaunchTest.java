/*
 * Checks that the app's launch intent opens the magazine kiosk activity, and that the kiosk, once
 * built from that intent, shows the newest edition's title and its price. A stub store server is
 * started before each test and stopped after it.
 */
package com.jaldatix.storyboard3.jobs;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.jaldatix.storyboard3.StoryBoard3MagazineActivity;
import com.jaldatix.storyboard3.start.Host;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

import stub.server.StoreServer;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

	private StoreServer server;

	@Before
	public void setUp() throws Exception {
		server = Host.startApp();
	}

	@After
	public void tearDown() {
		// Runs after each test, including a failed one, so the server started in setUp does not
		// outlive the test.
		server.stop();
	}

	/** J1: the launcher opens the kiosk with the first store's newest edition and its price. */
	@Test
	public void launcherShowsTheKiosk() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		// Fails early if the launcher entry names another activity, before any screen is built.
		assertTrue(launch.getComponent().getClassName().equals(StoryBoard3MagazineActivity.class.getName()));
		// setup() takes the activity through create, start and resume, so its views exist.
		final Activity activity = Robolectric.buildActivity(StoryBoard3MagazineActivity.class, launch).setup().get();
		Host.settleUntil(new Callable<Boolean>() {
			public Boolean call() {
				// The visible text is read again on each check, because the content can arrive
				// after setup has returned.
				String text = Host.visibleText(activity.getWindow().getDecorView());
				// The check passes only when the edition title and the buy label are both shown.
				return text.contains("Weekblad Actueel 3/2024") && text.contains("Koop € 2.99");
			}
		});
	}
}
