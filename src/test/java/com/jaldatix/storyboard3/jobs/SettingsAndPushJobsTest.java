package com.jaldatix.storyboard3.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentTabHost;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TabWidget;
import android.widget.TextView;

import com.ee.jaldatix.core.constants.CoreApiConstants;
import com.ee.jaldatix.core.Core;
import com.ee.jaldatix.core.activities.ArticleCoreActivity;
import com.ee.jaldatix.core.manager.navigation.NavMenuDao;
import com.ee.jaldatix.core.pushnotification.PushController;
import com.ee.jaldatix.core.utility.SharedPreferenceManager;
import com.google.android.gcm.GCMRegistrar;
import com.jaldatix.storyboard3.R;
import com.jaldatix.storyboard3.SettingActivity;
import com.jaldatix.storyboard3.StoryBoard3Activity;
import com.jaldatix.storyboard3.StoryBoard3MagazineActivity;
import com.jaldatix.storyboard3.start.Host;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import stub.server.StoreServer;

/** J39 settings, J40 help, J41 contact, J42 RSS news, J44 push. */
@RunWith(RobolectricTestRunner.class)
public class SettingsAndPushJobsTest {

	private StoreServer server;
	private Application app;

	@Before
	public void setUp() throws Exception {
		server = Host.startApp();
		app = RuntimeEnvironment.getApplication();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/** The article feed, the app's first screen, once its pager shows the categories. */
	private StoryBoard3Activity openFeed() throws Exception {
		final StoryBoard3Activity feed = Robolectric.buildActivity(StoryBoard3Activity.class).setup().get();
		Host.settleUntil(new Callable<Boolean>() {
			public Boolean call() {
				ViewPager pager = (ViewPager) feed.findViewById(R.id.article_vp);
				return pager.getAdapter() != null && pager.getAdapter().getCount() == 2;
			}
		});
		return feed;
	}

	/** Taps the side menu entry with the given title. */
	private static void tapDrawer(final Activity activity, final String title) throws Exception {
		Host.settleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return drawerPosition(activity, title) >= 0;
			}
		});
		ListView drawer = (ListView) activity.findViewById(R.id.left_drawer_list);
		int position = drawerPosition(activity, title);
		drawer.performItemClick(null, position, position);
		Host.settle(50);
	}

	private static int drawerPosition(Activity activity, String title) {
		ListView drawer = (ListView) activity.findViewById(R.id.left_drawer_list);
		for (int i = 0; drawer.getAdapter() != null && i < drawer.getAdapter().getCount(); i++) {
			if (title.equals(((NavMenuDao) drawer.getAdapter().getItem(i)).getTitle())) {
				return i;
			}
		}
		return -1;
	}

	/** Opens the settings from the feed's side menu; on a phone that is SettingActivity. */
	private SettingActivity openSettings(Activity feed) throws Exception {
		tapDrawer(feed, "Instellingen");
		Intent started = shadowOf(feed).getNextStartedActivity();
		assertEquals(SettingActivity.class.getName(), started.getComponent().getClassName());
		return Robolectric.buildActivity(SettingActivity.class, started).setup().get();
	}

	/** The HTML that the settings page's WebView shows once its text is loaded. */
	private static String webText(final View page) throws Exception {
		Host.settleUntil(new Callable<Boolean>() {
			public Boolean call() {
				WebView web = (WebView) page.findViewById(R.id.contact_tv);
				return web != null && shadowOf(web).getLastLoadDataWithBaseURL() != null;
			}
		});
		return shadowOf((WebView) page.findViewById(R.id.contact_tv)).getLastLoadDataWithBaseURL().data;
	}

	/**
	 * J39: a section switched off in the settings disappears from the article feed when the
	 * settings close, and a notification category switched off is kept; both show so again.
	 */
	@Test
	public void settingsHideASectionFromTheFeed() throws Exception {
		StoryBoard3Activity feed = openFeed();
		SettingActivity settings = openSettings(feed);
		View page = settings.getWindow().getDecorView();
		assertTrue(Host.visibleText(page).contains("Versie 1.0"));

		page.findViewWithTag("section_Cultuur").performClick();
		page.findViewWithTag("notification_Economie").performClick();
		page.findViewById(R.id.close_btn).performClick();
		Host.settle(50);

		assertTrue(settings.isFinishing());
		ViewPager pager = (ViewPager) feed.findViewById(R.id.article_vp);
		assertEquals(1, pager.getAdapter().getCount());
		assertEquals("Economie", ((TextView) feed.findViewById(R.id.article_category_title_tv)).getText().toString());
		assertEquals(Arrays.asList("Economie"), SharedPreferenceManager.getNotificationPref(app));

		// opened again and rotated, the page is made anew once
		ActivityController<SettingActivity> reopened = Robolectric.buildActivity(SettingActivity.class).setup();
		reopened.recreate();
		assertEquals(1, ((ViewGroup) reopened.get().findViewById(R.id.setting_fl)).getChildCount());
		View again = reopened.get().getWindow().getDecorView();
		assertFalse(((Switch) again.findViewWithTag("section_Cultuur")).isChecked());
		assertTrue(((Switch) again.findViewWithTag("section_Economie")).isChecked());
		assertFalse(((Switch) again.findViewWithTag("notification_Economie")).isChecked());
	}

	/** J39 on a tablet: the settings are a dialog over the feed, which its close button dismisses. */
	@Test
	@Config(qualifiers = "xlarge-land")
	public void tabletSettingsAreADialog() throws Exception {
		StoryBoard3Activity feed = openFeed();
		tapDrawer(feed, "Instellingen");
		assertNull(shadowOf(feed).getNextStartedActivity());
		DialogFragment dialog = (DialogFragment) feed.getSupportFragmentManager().findFragmentByTag("settings_dialog");
		assertTrue(dialog.getDialog().isShowing());
		assertTrue(Host.visibleText(dialog.getView()).contains("Cultuur"));

		dialog.getView().findViewById(R.id.close_btn).performClick();
		Host.settle(50);
		assertFalse(dialog.getDialog() != null && dialog.getDialog().isShowing());
		assertFalse(feed.isFinishing());
	}

	/** J40: the Help segment shows the store's FAQ. */
	@Test
	public void helpShowsTheStoreFaq() throws Exception {
		View page = openSettings(openFeed()).getWindow().getDecorView();
		page.findViewById(R.id.help_btn).performClick();
		assertTrue(webText(page).contains("Veelgestelde vragen"));
	}

	/** J41: the Contact segment shows the store's contact text. */
	@Test
	public void contactShowsTheStoreContact() throws Exception {
		View page = openSettings(openFeed()).getWindow().getDecorView();
		page.findViewById(R.id.contact_btn).performClick();
		String html = webText(page);
		assertTrue(html.contains("lezersservice@mail.example"));
		assertFalse(html.contains("Veelgestelde vragen"));
	}

	/** J40, J41 offline: each page says there is no internet, and its progress bar stays. */
	@Test
	public void helpAndContactOffline() throws Exception {
		View page = openSettings(openFeed()).getWindow().getDecorView();
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		for (int button : new int[] {R.id.help_btn, R.id.contact_btn}) {
			ShadowAlertDialog.reset();
			page.findViewById(button).performClick();
			Host.settle(50);
			AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
			assertEquals("Geen internet", shadowOf(alert).getTitle().toString());
			assertEquals(View.VISIBLE, page.findViewById(R.id.contact_progress_bar).getVisibility());
			assertNull(shadowOf((WebView) page.findViewById(R.id.contact_tv)).getLastLoadDataWithBaseURL());
		}
	}

	/**
	 * J42: the news tab of the bottom tabs shows the news (2.0/Store/News.ashx) grouped by
	 * category; a category title lists that category, an item shows its text.
	 */
	@Test
	public void rssNewsByCategoryAndItem() throws Exception {
		// as StoryBoard3Application sets them when setup.xml turns the tabs on
		Core.getInstance().getCoreSetup().setNavigationOptionsTab(true);
		Core.getInstance().getCoreSetup().setTabLauncherFragmentClass(new Class<?>[6]);
		Activity kiosk = Robolectric.buildActivity(StoryBoard3MagazineActivity.class).setup().get();
		// the first tab is current: the kiosk hands on to the article screen
		final Activity activity = Robolectric.buildActivity(ArticleCoreActivity.class, shadowOf(kiosk).getNextStartedActivity()).setup().get();
		TabWidget tabs = ((FragmentTabHost) activity.findViewById(android.R.id.tabhost)).getTabWidget();
		assertEquals("Nieuws", Host.visibleText(tabs.getChildTabViewAt(5)).trim());
		tabs.getChildTabViewAt(5).performClick();
		Host.settleUntil(new Callable<Boolean>() {
			public Boolean call() {
				View news = activity.findViewById(R.id.rssnews_layout);
				return news != null && Host.visibleText(news).contains("Tuinmaand wint prijs");
			}
		});
		View news = activity.findViewById(R.id.rssnews_layout);
		String overview = Host.visibleText(news);
		assertTrue(overview, overview.contains("Algemeen") && overview.contains("Evenementen"));
		assertTrue(overview.contains("Lezersavond in april") && overview.contains("Tuinmaand wint prijs"));
		assertTrue(overview.indexOf("Algemeen") < overview.indexOf("Evenementen"));

		clickText(news, "Evenementen");
		String category = Host.visibleText(news);
		assertTrue(category.contains("Workshop tuinontwerp"));
		assertFalse(category.contains("Tuinmaand wint prijs"));

		clickText(news, "Workshop tuinontwerp");
		String item = Host.visibleText(news);
		assertTrue(item.contains("Leer een tuin ontwerpen van onze experts."));
		assertFalse(item.contains("Lezersavond in april"));
	}

	/** Clicks the view (or its clickable parent) that shows exactly the text. */
	private static void clickText(View root, String text) throws Exception {
		ArrayList<View> found = new ArrayList<View>();
		root.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
		View view = found.get(0);
		while (!view.hasOnClickListeners()) {
			view = (View) view.getParent();
		}
		view.performClick();
		Host.settle(50);
	}

	/**
	 * J44: the launch registers with the push service and the store server learns the device's
	 * push id; a push message reaches the app, which broadcasts it for its screens, with the text
	 * of a plain payload or the alert and title of a "custom" one.
	 */
	@Test
	public void pushRegistrationAndMessage() throws Exception {
		Robolectric.buildActivity(StoryBoard3MagazineActivity.class).setup();
		final String device = CoreApiConstants.getDeviceId(app);
		Host.settleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return GCMRegistrar.isRegisteredOnServer(app);
			}
		});
		String regId = GCMRegistrar.getRegistrationId(app);
		assertTrue(regId.startsWith("standin-"));
		assertEquals(regId, server.pushId(device));

		Intent received = push(new Intent().putExtra("message", "Nieuw nummer verschenen"));
		assertEquals("Nieuw nummer verschenen", received.getStringExtra(PushController.EXTRA_MESSAGE));
		assertEquals("", received.getStringExtra(PushController.EXTRA_TITLE));
		assertEquals("1", received.getStringExtra(PushController.EXTRA_APPID));

		Notification shown = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().get(0);
		assertEquals("Nieuw nummer verschenen", shadowOf(shown).getContentText().toString());
		assertEquals("StoryBoard3", shadowOf(shown).getContentTitle().toString());
		Intent opens = shadowOf(shown.contentIntent).getSavedIntent();
		assertEquals(StoryBoard3MagazineActivity.class.getName(), opens.getComponent().getClassName());

		received = push(new Intent().putExtra("custom", "{}").putExtra("alert", "Lezersavond")
				.putExtra("title", "Weekblad").putExtra("message", "niet deze"));
		assertEquals("Lezersavond", received.getStringExtra(PushController.EXTRA_MESSAGE));
		assertEquals("Weekblad", received.getStringExtra(PushController.EXTRA_TITLE));
	}

	/** J44: with notifications off in the publisher's setup a push message posts no notification. */
	@Test
	public void pushWithNotificationsOffPostsNone() throws Exception {
		// as StoryBoard3Application sets it when setup.xml turns notifications off
		Core.getInstance().getCoreSetup().setNotification(false);
		push(new Intent().putExtra("message", "Nieuw nummer verschenen"));
		assertEquals(0, shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).size());
	}

	/**
	 * J44 when the store is down at launch: the device keeps its push id without counting as
	 * registered there, and the next launch (a new process) tells the store that same id.
	 */
	@Test
	public void pushIdReachesTheStoreAtTheNextLaunch() throws Exception {
		String regId = launchWithTheStoreDown();

		server = Host.startApp();
		Robolectric.buildActivity(StoryBoard3Activity.class).setup();
		Host.settleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return GCMRegistrar.isRegisteredOnServer(app);
			}
		});
		assertEquals(regId, GCMRegistrar.getRegistrationId(app));
		assertEquals(regId, server.pushId(CoreApiConstants.getDeviceId(app)));
	}

	/**
	 * J44 when the store is down at the first try: the app tries again a second later and the
	 * store, back by then, learns the device's push id without a new launch.
	 */
	@Test
	public void pushRegistrationIsTriedAgain() throws Exception {
		launchWithTheStoreDown();

		server = StoreServer.start(0);
		System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		Host.settleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return GCMRegistrar.isRegisteredOnServer(app);
			}
		});
		assertEquals(GCMRegistrar.getRegistrationId(app), server.pushId(CoreApiConstants.getDeviceId(app)));
	}

	/**
	 * Launches with the store down and waits for the push id, which the store then hasn't taken;
	 * returns that id.
	 */
	private String launchWithTheStoreDown() throws Exception {
		server.stop();
		Robolectric.buildActivity(StoryBoard3Activity.class).setup();
		Host.settleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return !GCMRegistrar.getRegistrationId(app).isEmpty();
			}
		});
		assertFalse(GCMRegistrar.isRegisteredOnServer(app));
		return GCMRegistrar.getRegistrationId(app);
	}

	/** Sends a push message as the push service does and returns what the app broadcasts for it. */
	private Intent push(Intent message) throws Exception {
		int before = shadowOf(app).getBroadcastIntents().size();
		app.sendBroadcast(message.setAction("com.google.android.c2dm.intent.RECEIVE")
				.addCategory(app.getPackageName()).setPackage(app.getPackageName()));
		Host.settle(50);
		List<Intent> sent = shadowOf(app).getBroadcastIntents();
		for (int i = before; i < sent.size(); i++) {
			if (PushController.INTENT_ACTION.equals(sent.get(i).getAction())) {
				return sent.get(i);
			}
		}
		throw new AssertionError("the app broadcast no push message");
	}
}
