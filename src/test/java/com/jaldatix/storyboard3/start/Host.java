package com.jaldatix.storyboard3.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.IntentService;
import android.app.Service;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.IOException;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.util.concurrent.Callable;

import com.ee.jaldatix.core.Core;
import com.ee.jaldatix.core.CoreChildActivity;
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
	 * the image loader, the cookie jar, the action-bar flag that a still resumed screen cleared)
	 * between tests, so they are made anew, then a fresh stub
	 * server is started and the app's HTTP pointed at it through the JVM's proxy setting.
	 */
	public static StoreServer startApp() throws IOException {
		ImageLoader.getInstance().destroy();
		CookieHandler.setDefault(new CookieManager());
		Core.newInstance();
		CoreChildActivity.loadActionbar = true;
		((StoryBoard3Application) RuntimeEnvironment.getApplication()).onCreate();
		StoreServer server = StoreServer.start(0);
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
		return server;
	}

	/** Runs the main looper and started services until the condition holds, at most ten seconds. */
	public static void settleUntil(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 10000;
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

	/** Runs each service started since the last call, as the system would. */
	public static void runStartedServices() {
		Intent intent;
		while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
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
