package com.jaldatix.storyboard3.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTabHost;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.ee.jaldatix.core.Core;
import com.ee.jaldatix.core.CoreChildActivity;
import com.ee.jaldatix.core.activities.ArticleCoreActivity;
import com.ee.jaldatix.core.activities.MyMagazineCoreActivity;
import com.ee.jaldatix.core.activities.SubscriptionCoreActivity;
import com.ee.jaldatix.core.constants.CoreApiConstants;
import com.ee.jaldatix.core.constants.CoreConstant;
import com.ee.jaldatix.core.dto.payment.LoginDto;
import com.ee.jaldatix.core.dto.payment.Subscription;
import com.ee.jaldatix.core.manager.navigation.NavMenuDao;
import com.ee.jaldatix.core.utility.FileUtility;
import com.ee.jaldatix.core.utility.PermissionsUtility;
import com.ee.jaldatix.core.utility.SharedPreferenceManager;
import com.jaldatix.storyboard3.LoginActivity;
import com.jaldatix.storyboard3.R;
import com.jaldatix.storyboard3.StoreMagazineActivity;
import com.jaldatix.storyboard3.StoryBoard3Activity;
import com.jaldatix.storyboard3.StoryBoard3LoginActivity;
import com.jaldatix.storyboard3.StoryBoard3LoginPromptActivity;
import com.jaldatix.storyboard3.StoryBoard3MagazineActivity;
import com.jaldatix.storyboard3.constants.SB3Constants;
import com.jaldatix.storyboard3.fragments.CategoryfilterSegmentFragment;
import com.jaldatix.storyboard3.fragments.SettingSegmentFragment;
import com.jaldatix.storyboard3.start.Host;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import stub.server.StoreServer;

/** The app's shell: entries, registration, the drawer, the top bar, the tabs and the overlay. */
@RunWith(RobolectricTestRunner.class)
public class ShellJobsTest {

	private StoreServer server;
	/** Every URL the app asked for: each HTTP request of the app consults the cookie jar. */
	private final List<String> requests = Collections.synchronizedList(new ArrayList<String>());

	@Before
	public void setUp() throws Exception {
		server = Host.startApp();
		CookieHandler.setDefault(new CookieManager() {
			@Override
			public Map<String, List<String>> get(URI uri, Map<String, List<String>> headers) throws IOException {
				requests.add(uri.toString());
				return super.get(uri, headers);
			}
		});
	}

	@After
	public void tearDown() {
		server.stop();
		CoreChildActivity.lastSelectedTab = 0;
	}

	private Context context() {
		return RuntimeEnvironment.getApplication();
	}

	private <T extends Activity> T launch(Class<T> type) throws Exception {
		final T activity = Robolectric.buildActivity(type, new Intent(context(), type)).setup().get();
		Host.settle(100);
		return activity;
	}

	private void settleUntilShown(final View root, final String text) throws Exception {
		Host.settleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return Host.visibleText(root).contains(text);
			}
		});
	}

	private boolean requested(String part) {
		synchronized (requests) {
			for (String url : requests) {
				if (url.contains(part)) {
					return true;
				}
			}
		}
		return false;
	}

	/** Whether the store server holds the app's session as logged in, asked as the app asks it. */
	private String serverLoginState() throws Exception {
		final LoginDto[] answer = new LoginDto[1];
		Subscription.isLoggedin(CoreApiConstants.getIsLoggedinUrl(Core.getInstance().getCoreSetup().getVariableStoreMainKey(),
				CoreApiConstants.getDeviceId(context())), new Subscription.OnLoggedInListener() {
			public void onLoggedIn(LoginDto result) {
				answer[0] = result;
			}
		});
		Host.settleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return answer[0] != null;
			}
		});
		return answer[0].output;
	}

	private Intent nextStarted(Activity activity) {
		return shadowOf(activity).getNextStartedActivity();
	}

	// ------------------------------------------------------------------ J2 registration, re-login

	/** J2: on launch the device registers at the store, then the stored account logs in again. */
	@Test
	public void launchRegistersTheDeviceAndLogsInAgain() throws Exception {
		// as the login screens store them: as typed
		SharedPreferenceManager.storeCredentials(context(), "lezer@mail.example", "geheim");
		launch(StoryBoard3MagazineActivity.class);
		Host.settleUntil(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return requested("Call=login") && "1".equals(serverLoginState());
			}
		});
		assertTrue(requested("Register.ashx?App=1&OS=2&Device="));
	}

	/** J2: without stored credentials the device only registers; the session stays logged out. */
	@Test
	public void launchWithoutCredentialsOnlyRegisters() throws Exception {
		launch(StoryBoard3MagazineActivity.class);
		Host.settleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return requested("Register.ashx");
			}
		});
		Host.settle(300);
		assertFalse(requested("Call=login"));
		assertEquals("0", serverLoginState());
	}

	// ------------------------------------------------------------------ J3 old magazine folder

	/** J3: StoryBoard3Activity moves each magazine of the old folder into the magazine folder. */
	@Test
	public void oldMagazinesMoveToTheMagazineFolder() throws Exception {
		File old = new File(SB3Constants.MAGAZINE_FOLDER, "101");
		assertTrue(old.mkdirs());
		FileWriter index = new FileWriter(new File(old, "index.xml"));
		index.write("<magazine/>");
		index.close();
		File target = new File(CoreConstant.getMagazineFolder());

		launch(StoryBoard3Activity.class);

		assertTrue(new File(target, "101/index.xml").isFile());
		assertFalse(old.exists());
	}

	// ------------------------------------------------------------------ J4 first-run overlay

	/** J4: the first launch on a tablet shows the publisher's overlay picture, a tap hides it, later launches don't. */
	@Test
	@Config(qualifiers = "xlarge-land")
	public void firstRunOverlayShowsOnce() throws Exception {
		Activity first = launch(StoryBoard3MagazineActivity.class);
		final ImageView overlay = (ImageView) first.findViewById(R.id.overlay_iv);
		assertEquals(View.VISIBLE, overlay.getVisibility());
		Host.settleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return overlay.getDrawable() != null;
			}
		});
		// the picture came from the publisher's content server
		assertTrue(new File(CoreConstant.getAppFolder(), "overlay.png").isFile());
		overlay.performClick();
		assertEquals(View.GONE, overlay.getVisibility());
		assertEquals(View.GONE, first.findViewById(R.id.overlay_iv_bg).getVisibility());

		Activity second = launch(StoryBoard3MagazineActivity.class);
		assertEquals(View.GONE, second.findViewById(R.id.overlay_iv).getVisibility());
	}

	/** J4: a phone gets no overlay unless the publisher asks for it on small devices. */
	@Test
	public void phoneHasNoOverlay() throws Exception {
		Activity activity = launch(StoryBoard3MagazineActivity.class);
		assertEquals(View.GONE, activity.findViewById(R.id.overlay_iv).getVisibility());
		assertFalse(SharedPreferenceManager.getIsFirstTime(context()));
	}

	// ------------------------------------------------------------------ J15 side-menu drawer

	private ListView openDrawer(final Activity activity) throws Exception {
		settleUntilShown(activity.getWindow().getDecorView(), "Weekblad Actueel 3/2024");
		Host.settleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return FileUtility.getStores(activity) != null && !Core.getInstance().getNavController().getNavigationOptions().isEmpty();
			}
		});
		activity.findViewById(R.id.action_drawer_show).performClick();
		assertTrue(drawerOpen(activity));
		return (ListView) activity.findViewById(R.id.left_drawer_list);
	}

	/** Robolectric draws nothing, so the drawer's slide is stepped here as drawing would step it. */
	private boolean drawerOpen(Activity activity) {
		DrawerLayout drawer = (DrawerLayout) activity.findViewById(R.id.drawer_layout);
		for (int i = 0; i < 10; i++) {
			ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
			drawer.computeScroll();
		}
		ShadowLooper.idleMainLooper();
		return drawer.isDrawerOpen(activity.findViewById(R.id.left_drawer));
	}

	private List<String> rows(ListView list) {
		List<String> rows = new ArrayList<String>();
		ListAdapter adapter = list.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			rows.add(((TextView) adapter.getView(i, null, list)).getText().toString());
		}
		return rows;
	}

	private void clickRow(ListView list, String title) {
		int position = rows(list).indexOf(title);
		assertTrue(title + " in " + rows(list), position >= 0);
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
	}

	/** J15: the toggle opens the drawer with the menu; a row opens its screen and closes the drawer. */
	@Test
	public void drawerMenuNavigates() throws Exception {
		Activity activity = launch(StoryBoard3MagazineActivity.class);
		ListView list = openDrawer(activity);
		List<String> rows = rows(list);
		assertEquals(rows.toString(), 0, rows.indexOf("Algemeen"));
		assertTrue(rows.toString(), rows.containsAll(Arrays.asList("Mijn favorieten", "Mijn account",
				"Instellingen", "Artikelen", "Economie", "Cultuur", "Magazines", "Weekblad Actueel", "Tuinmaand")));

		clickRow(list, "Magazines");
		assertNull(nextStarted(activity));

		clickRow(list, "Mijn favorieten");
		assertEquals(MyMagazineCoreActivity.class.getName(), nextStarted(activity).getComponent().getClassName());
		assertFalse(drawerOpen(activity));
	}

	/** J15: an article category row opens its feed page, a store row that store's magazines. */
	@Test
	public void drawerOpensCategoriesAndStores() throws Exception {
		Activity activity = launch(StoryBoard3MagazineActivity.class);
		ListView list = openDrawer(activity);
		clickRow(list, "Cultuur");
		Intent article = nextStarted(activity);
		assertEquals(ArticleCoreActivity.class.getName(), article.getComponent().getClassName());
		assertEquals("article#Cultuur_1", article.getStringExtra("CONTENT_TAG"));

		clickRow(list, "Tuinmaand");
		Intent store = nextStarted(activity);
		assertEquals(StoreMagazineActivity.class.getName(), store.getComponent().getClassName());
		assertEquals("tuinmaand", store.getStringExtra("store_key"));
	}

	// ------------------------------------------------------------------ J16 tablet top bar

	/**
	 * J16: on a tablet the top bar's four segments carry the setup's labels and open the screens
	 * they name; the icons open settings and, in the single-store mode, the category filter.
	 */
	@Test
	@Config(qualifiers = "xlarge-land")
	public void tabletTopBarSwitchesScreens() throws Exception {
		// as StoryBoard3Application sets them when setup.xml turns the single-store mode on
		CoreConstant.SingleStore = true;
		CoreConstant.ShowCategoryMenu = true;
		Activity activity = launch(StoryBoard3MagazineActivity.class);
		activity.findViewById(R.id.overlay_iv).performClick();
		RadioButton magazines = (RadioButton) activity.findViewById(R.id.magazine_btn);
		assertTrue(magazines.isShown());
		assertTrue(magazines.isChecked());
		assertEquals("Artikelen", ((RadioButton) activity.findViewById(R.id.article_btn)).getText().toString());
		assertEquals("Magazines", magazines.getText().toString());

		activity.findViewById(R.id.action_bar_settings).performClick();
		Host.settle(100);
		FragmentManager fragments = ((FragmentActivity) activity).getSupportFragmentManager();
		assertTrue(fragments.findFragmentByTag("settings_dialog") instanceof SettingSegmentFragment);
		activity.findViewById(R.id.action_bar_filter).performClick();
		Host.settle(100);
		assertTrue(fragments.findFragmentByTag("categoryfilter_dialog") instanceof CategoryfilterSegmentFragment);

		activity.findViewById(R.id.article_btn).performClick();
		Intent article = nextStarted(activity);
		assertEquals(ArticleCoreActivity.class.getName(), article.getComponent().getClassName());
		assertEquals("article_0", article.getStringExtra("CONTENT_TAG"));
		RadioButton mine = (RadioButton) activity.findViewById(R.id.my_magazine_btn);
		assertEquals("Mijn magazines", mine.getText().toString());
		mine.performClick();
		assertEquals(MyMagazineCoreActivity.class.getName(), nextStarted(activity).getComponent().getClassName());
		RadioButton account = (RadioButton) activity.findViewById(R.id.subscriber_btn);
		assertEquals("Mijn account", account.getText().toString());
		account.performClick();
		assertEquals(SubscriptionCoreActivity.class.getName(), nextStarted(activity).getComponent().getClassName());
	}

	/** J16: a tablet whose setup turns the top bar off keeps its segments hidden after a search too. */
	@Test
	@Config(qualifiers = "xlarge-land")
	public void tabletWithoutTopBarKeepsItHiddenAfterSearch() throws Exception {
		// as StoryBoard3Application sets it when setup.xml turns the top bar off
		CoreConstant.ShowTopMenu = false;
		Activity activity = launch(StoryBoard3MagazineActivity.class);
		View segments = activity.findViewById(R.id.segment_radio_text);
		assertEquals(View.GONE, segments.getVisibility());
		SearchView search = (SearchView) activity.findViewById(R.id.ab_search_view);
		search.findViewById(R.id.search_button).performClick();
		search.setQuery("Tuin", true);
		assertEquals(View.GONE, segments.getVisibility());
	}

	/** J16: on a phone the segments and the settings icon stay hidden. */
	@Test
	public void phoneHasNoTopBarSegments() throws Exception {
		Activity activity = launch(StoryBoard3MagazineActivity.class);
		assertFalse(activity.findViewById(R.id.segment_radio_text).isShown());
		assertFalse(activity.findViewById(R.id.action_bar_settings).isShown());
	}

	// ------------------------------------------------------------------ J17 bottom tabs

	/**
	 * J17: with the tabs turned on in the setup, the tab bar shows the tab arrays' titles and each
	 * tab opens its screen in the tab page; the first tab, current from the start, too.
	 */
	@Test
	public void bottomTabsLoadTheirScreens() throws Exception {
		// as StoryBoard3Application sets them when setup.xml turns the tabs on
		Core.getInstance().getCoreSetup().setNavigationOptionsTab(true);
		Core.getInstance().getCoreSetup().setTabLauncherFragmentClass(new Class<?>[6]);
		Activity activity = launch(StoryBoard3MagazineActivity.class);
		FragmentTabHost tabs = (FragmentTabHost) activity.findViewById(android.R.id.tabhost);
		assertTrue(tabs.isShown());
		assertEquals(6, tabs.getTabWidget().getTabCount());
		assertTrue(Host.visibleText(tabs.getTabWidget()).contains("Mijn magazines"));

		// the first tab, the articles, is handed on to the article screen
		Intent first = nextStarted(activity);
		Activity articles = Robolectric.buildActivity(ArticleCoreActivity.class, first).setup().get();
		settleUntilShown(((FragmentTabHost) articles.findViewById(android.R.id.tabhost)).getTabContentView(), "RENTE BLIJFT GELIJK");

		tabs.getTabWidget().getChildTabViewAt(1).performClick();
		settleUntilShown(tabs.getTabContentView(), "Weekblad Actueel 3/2024");

		tabs.getTabWidget().getChildTabViewAt(2).performClick();
		assertEquals(MyMagazineCoreActivity.class.getName(), nextStarted(activity).getComponent().getClassName());
	}

	// ------------------------------------------------------------------ J45 login-first entries

	/** J45: LoginActivity hands straight on to the magazine kiosk. */
	@Test
	public void loginActivityOpensTheKiosk() throws Exception {
		Activity activity = launch(LoginActivity.class);
		assertEquals(StoryBoard3MagazineActivity.class.getName(), nextStarted(activity).getComponent().getClassName());
	}

	/** J45: StoryBoard3LoginActivity opens on the login form, registers the device, and logs in. */
	@Test
	public void loginEntryShowsTheLoginForm() throws Exception {
		Activity activity = launch(StoryBoard3LoginActivity.class);
		View root = activity.getWindow().getDecorView();
		settleUntilShown(root, "Inloggen");
		((EditText) activity.findViewById(R.id.username_et)).setText("lezer@mail.example");
		((EditText) activity.findViewById(R.id.password_et)).setText("geheim");
		activity.findViewById(R.id.login_tv).performClick();
		Host.settleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return SharedPreferenceManager.loggedIn(context());
			}
		});
		assertTrue(requested("Register.ashx"));
		assertEquals("1", serverLoginState());
	}

	private StoryBoard3LoginPromptActivity loginWall(String name, String password) throws Exception {
		final StoryBoard3LoginPromptActivity wall = launch(StoryBoard3LoginPromptActivity.class);
		Host.settleUntil(new Callable<Boolean>() {
			public Boolean call() {
				ShadowWebView.LoadDataWithBaseURL page = shadowOf((WebView) wall.findViewById(R.id.loginWEB)).getLastLoadDataWithBaseURL();
				return page != null && page.data.contains("Log in met uw abonnementsgegevens");
			}
		});
		((EditText) wall.findViewById(R.id.loginNAME)).setText(name);
		((EditText) wall.findViewById(R.id.loginINPUT)).setText(password);
		((Button) wall.findViewById(R.id.loginBTN)).performClick();
		return wall;
	}

	/** J45: the login prompt shows the store's login text and lets the reader into the kiosk with a valid account. */
	@Test
	public void loginPromptLetsTheReaderIn() throws Exception {
		final StoryBoard3LoginPromptActivity wall = loginWall("lezer@mail.example", "geheim");
		Host.settleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return wall.isFinishing();
			}
		});
		assertEquals(StoryBoard3MagazineActivity.class.getName(), nextStarted(wall).getComponent().getClassName());
		assertTrue(SharedPreferenceManager.loggedIn(context()));
		assertEquals("1", serverLoginState());

		StoryBoard3LoginPromptActivity again = launch(StoryBoard3LoginPromptActivity.class);
		assertTrue(again.isFinishing());
	}

	/** J45: a wrong password keeps the wall up with an alert; empty fields are refused before any call. */
	@Test
	public void loginPromptRefusesAWrongPassword() throws Exception {
		final StoryBoard3LoginPromptActivity wall = loginWall("lezer@mail.example", "fout");
		Host.settleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return ShadowAlertDialog.getLatestAlertDialog() != null
						&& !(ShadowAlertDialog.getLatestAlertDialog() instanceof android.app.ProgressDialog);
			}
		});
		assertEquals("Inloggen mislukt", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
		assertFalse(wall.isFinishing());
		assertFalse(SharedPreferenceManager.loggedIn(context()));

		ShadowAlertDialog.reset();
		((EditText) wall.findViewById(R.id.loginINPUT)).setText("");
		requests.clear();
		wall.findViewById(R.id.loginBTN).performClick();
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(context().getString(R.string.invalid_data_title), shadowOf(alert).getTitle().toString());
		Host.settle(100);
		assertFalse(requested("Call=login"));
	}

	// ------------------------------------------------------------------ J47 storage permission

	/** J47: a core screen asks for the storage permissions, and asks no more once they are granted. */
	@Test
	public void coreScreensAskForStorageUntilGranted() throws Exception {
		shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
				Manifest.permission.READ_EXTERNAL_STORAGE);
		Activity first = launch(StoryBoard3MagazineActivity.class);
		assertEquals(PermissionsUtility.PERMISSION_REQUEST_CODE, shadowOf(first).getLastRequestedPermission().requestCode);
		assertTrue(Arrays.asList(shadowOf(first).getLastRequestedPermission().requestedPermissions)
				.contains(Manifest.permission.WRITE_EXTERNAL_STORAGE));

		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
				Manifest.permission.READ_EXTERNAL_STORAGE);
		assertNull(shadowOf(launch(StoryBoard3MagazineActivity.class)).getLastRequestedPermission());
	}
}
