package com.jaldatix.storyboard3.start;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.IntentService;
import android.app.Service;
import android.content.Intent;
import android.provider.Settings;
import android.os.SystemClock;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.IOException;
import java.lang.reflect.Method;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.util.concurrent.Callable;

import com.ee.jaldatix.core.Core;
import com.ee.jaldatix.core.CoreChildActivity;
import com.ee.jaldatix.core.constants.CoreConstant;
import com.ee.jaldatix.core.dto.ad.AdManager;
import com.ee.jaldatix.core.dto.magazine.MagazineFilter;
import com.jaldatix.storyboard3.StoryBoard3Activity;
import com.jaldatix.storyboard3.StoryBoard3Application;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import stub.server.StoreServer;

/**
 * What a device does on its own and Robolectric leaves to the caller: runs the main looper and
 * the services that the app starts, while the app's background threads talk to the stub server.
 */
public class Host {

	/**
	 * A fresh process for each test: Robolectric keeps the app's static state (the Core singleton,
	 * the image loader, the cookie jar, the article categories, ads and filters, the action-bar flag that a screen
	 * left in front clears) between tests, so they are made anew, then a fresh stub server is
	 * started and the app's HTTP pointed at it through the JVM's proxy setting. The device gets an
	 * ANDROID_ID, which every device has and Robolectric leaves null.
	 */
	public static StoreServer startApp() throws IOException {
		ImageLoader.getInstance().destroy();
		CookieHandler.setDefault(new CookieManager());
		Core.newInstance();
		// Set false while a detail or store screen is in front, true again when it pauses.
		CoreChildActivity.loadActionbar = true;
		Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "5f3c1a2b9d8e7f60");
		CoreConstant.categories = new String[] {""};
		AdManager.setAds(null);
		MagazineFilter.getInstance().setFiltersProperty(null);
		// the reader has let the app use the storage, so no screen asks for it again
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
				Manifest.permission.READ_EXTERNAL_STORAGE);
		((StoryBoard3Application) RuntimeEnvironment.getApplication()).onCreate();
		StoreServer server = StoreServer.start(0);
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
		return server;
	}

	/** Opens the article feed, the app's first screen, once its first article, "RENTE BLIJFT GELIJK", shows. */
	public static StoryBoard3Activity openFeed() throws Exception {
		final StoryBoard3Activity feed = Robolectric.buildActivity(StoryBoard3Activity.class, new Intent()).setup().get();
		settleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return viewWithText(feed.getWindow().getDecorView(), "RENTE BLIJFT GELIJK") != null;
			}
		});
		return feed;
	}

	/** Runs the main looper and started services until the condition holds, at most thirty seconds. */
	public static void settleUntil(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 30000;
		while (!condition.call()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("the app did not get there in time");
			}
			settle(20);
		}
	}

	/** Runs the main looper and started services for the given time. */
	public static void settle(long millis) throws InterruptedException {
		long end = System.currentTimeMillis() + millis;
		do {
			ShadowLooper.idleMainLooper();
			runStartedServices();
			Thread.sleep(20);
		} while (System.currentTimeMillis() < end);
		ShadowLooper.idleMainLooper();
	}

	/** Runs each service of the app started since the last call, as the system would. */
	public static void runStartedServices() {
		Intent intent;
		while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
			// A service of another app (Google Play services' analytics) is not on this device.
			if (!intent.getComponent().getPackageName().equals(RuntimeEnvironment.getApplication().getPackageName())) {
				continue;
			}
			try {
				Class<? extends Service> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class);
				if (IntentService.class.isAssignableFrom(type)) {
					Robolectric.buildIntentService(type.asSubclass(IntentService.class), intent).create().handleIntent().destroy();
				} else {
					Robolectric.buildService(type, intent).create().startCommand(0, 1);
				}
			} catch (ClassNotFoundException e) {
				throw new IllegalStateException(e);
			}
		}
	}

	/**
	 * A finger pulling the layout down and letting go. The spinner's animation that follows tells
	 * its end from the view's drawing, which Robolectric does not do, so that end is reported here
	 * as a device's drawing would; then the layout calls its refresh listener.
	 */
	public static void pullToRefresh(SwipeRefreshLayout layout) throws Exception {
		long time = SystemClock.uptimeMillis();
		float x = layout.getWidth() / 2f;
		layout.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, 10, 0));
		for (int i = 1; i <= 10; i++) {
			layout.dispatchTouchEvent(MotionEvent.obtain(time, time + i * 10, MotionEvent.ACTION_MOVE, x, 10 + i * 50, 0));
		}
		layout.dispatchTouchEvent(MotionEvent.obtain(time, time + 120, MotionEvent.ACTION_UP, x, 510, 0));
		if (!layout.isRefreshing()) {
			throw new AssertionError("the pull did not start a refresh");
		}
		Method animationEnd = View.class.getDeclaredMethod("onAnimationEnd");
		animationEnd.setAccessible(true);
		for (int i = 0; i < layout.getChildCount(); i++) {
			if (layout.getChildAt(i).getClass().getSimpleName().equals("CircleImageView")) {
				animationEnd.invoke(layout.getChildAt(i));
			}
		}
	}

	/** The first TextView below the view that shows exactly the text, or null. */
	public static TextView viewWithText(View view, String text) {
		if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) {
			return (TextView) view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				TextView found = viewWithText(((ViewGroup) view).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** The text of the visible TextViews (buttons too) below the view, one per line. */
	public static String visibleText(View view) {
		StringBuilder text = new StringBuilder();
		collectText(view, text);
		return text.toString();
	}

	private static void collectText(View view, StringBuilder text) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			text.append(((TextView) view).getText()).append('\n');
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				collectText(group.getChildAt(i), text);
			}
		}
	}
}
