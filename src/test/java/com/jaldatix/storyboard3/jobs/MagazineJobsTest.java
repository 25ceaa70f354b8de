package com.jaldatix.storyboard3.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.artifex.mupdfdemo.MuPDFActivity;
import com.ee.jaldatix.core.activities.MyMagazineCoreActivity;
import com.ee.jaldatix.core.constants.CoreConstant;
import com.ee.jaldatix.core.dto.article.ArticleContentDTO;
import com.ee.jaldatix.core.dto.article.ArticleDTO;
import com.ee.jaldatix.core.dto.magazine.MagazineDetailDto;
import com.ee.jaldatix.core.dto.payment.utils.IabHelper;
import com.ee.jaldatix.core.dto.payment.utils.Purchase;
import com.ee.jaldatix.core.manager.navigation.NavMenuDao;
import com.ee.jaldatix.core.utility.FileUtility;
import com.ee.jaldatix.core.utility.SharedPreferenceManager;
import com.jaldatix.storyboard3.MagazineDetailActivity;
import com.jaldatix.storyboard3.R;
import com.jaldatix.storyboard3.StoreMagazineActivity;
import com.jaldatix.storyboard3.StoryBoard3MagazineActivity;
import com.jaldatix.storyboard3.start.Host;

import nl.jaldatix.reader.DialogVideoActivity;
import nl.jaldatix.reader.modules.PDFArticle;
import nl.jaldatix.reader.modules.PDFLink;
import nl.jaldatix.reader.modules.PDFVideoPlayer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Callable;

import stub.server.StoreServer;

/** J23 buy, J24 download or update, J25 read, J29 my magazines, J30 delete a downloaded magazine. */
@RunWith(RobolectricTestRunner.class)
public class MagazineJobsTest {

	private StoreServer server;
	private Context context;
	private ActivityController<StoryBoard3MagazineActivity> kioskScreen;
	private ActivityController<StoreMagazineActivity> storeScreen;
	private ActivityController<MyMagazineCoreActivity> myScreen;

	@Before
	public void setUp() throws Exception {
		server = Host.startApp();
		context = RuntimeEnvironment.getApplication();
	}

	@After
	public void tearDown() throws Exception {
		payNextPurchase(null);
		CoreConstant.loginRequiredForFreeMagazines = false;
		server.stop();
	}

	/** J23: buying a paid edition ends unpaid (the billing stand-in), the user is told and nothing downloads. */
	@Test
	public void buyingEndsUnpaidAndTellsTheUser() throws Exception {
		final TextView buy = openDetail("tuinmaand", "Tuinmaand zomer");
		buy.performClick();
		AlertDialog alert = waitForAlert(context.getString(R.string.purchase_error_title));
		assertEquals(context.getString(R.string.try_again_message), shadowOf(alert).getMessage());
		assertFalse(pending().containsKey("magazine_202"));
		assertFalse(new File(CoreConstant.getMagazineFolder(202)).exists());
		assertTrue(buy.getText().toString().contains("4.50"));
	}

	/** J23, the paid branch: a purchase that went through offers the download, whose OK downloads the edition. */
	@Test
	public void paidPurchaseDownloadsTheEdition() throws Exception {
		payNextPurchase("tuinmaand_zomer");
		final TextView buy = openDetail("tuinmaand", "Tuinmaand zomer");
		buy.performClick();
		AlertDialog alert = waitForAlert(context.getString(R.string.purchase_success_title));
		assertEquals(context.getString(R.string.purchase_success_message), shadowOf(alert).getMessage());
		alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitForLabel(buy, context.getString(R.string.read));
		assertTrue(new File(CoreConstant.getMagazineFolder(202), "202.pdf").isFile());
	}

	/**
	 * J24: "Download" on a row fetches the edition (index.xml, PDF, page thumbnails, module images,
	 * articles.txt, version.txt), records it as downloaded, turns the row to "read" and posts the
	 * download-complete notification that opens the reader.
	 */
	@Test
	public void downloadSavesTheEditionAndNotifies() throws Exception {
		downloadFromStore("weekblad", "Weekblad Actueel 1/2024");
		File folder = new File(CoreConstant.getMagazineFolder(101));
		for (String name : new String[] {"index.xml", "101.pdf", "101_p1_thumb.png", "101_p2_thumb.png",
				"modules/10112/page2.png", "modules/10114/poster.png", "articles.txt"}) {
			assertTrue(name, new File(folder, name).length() > 0);
		}
		assertEquals("1", FileUtility.readFromFile(new File(folder, "version.txt")).trim());
		assertTrue(FileUtility.getDownloadedMagazine(context).containsKey("101"));
		assertTrue(pending().isEmpty());

		List<Notification> notifications = shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
		assertEquals(1, notifications.size());
		Notification done = notifications.get(0);
		assertEquals(context.getString(R.string.download_complete), done.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		Intent reader = shadowOf(done.contentIntent).getSavedIntent();
		assertEquals(MuPDFActivity.class.getName(), reader.getComponent().getClassName());
		assertEquals(folder.getPath() + "/", reader.getStringExtra("OVERLAYLIBRARY"));
	}

	/** J24 checks: offline the download is refused with a message; a server lost mid-way fails and frees the row. */
	@Test
	public void downloadOfflineOrFailedLeavesTheRowAsItWas() throws Exception {
		StoreMagazineActivity store = openStore("tuinmaand");
		TextView download = rowButton(store, "Tuinmaand voorjaar", context.getString(R.string.download));
		ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		android.net.NetworkInfo network = connectivity.getActiveNetworkInfo();
		shadowOf(connectivity).setActiveNetworkInfo(null);
		download.performClick();
		assertEquals(context.getString(R.string.no_internet_title), ShadowToast.getTextOfLatestToast());
		assertTrue(pending().isEmpty());

		shadowOf(connectivity).setActiveNetworkInfo(network);
		download = rowButton(store, "Tuinmaand voorjaar", context.getString(R.string.download));
		download.performClick();
		server.stop();
		Host.settleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return context.getString(R.string.downloading_failed).equals(ShadowToast.getTextOfLatestToast());
			}
		});
		assertTrue(pending().isEmpty());
		assertFalse(FileUtility.getDownloadedMagazine(context) != null
				&& FileUtility.getDownloadedMagazine(context).containsKey("201"));
		rowButton(store, "Tuinmaand voorjaar", context.getString(R.string.download));
	}

	/** J24 with login required for free editions: a login in the edition's details lets its download go ahead. */
	@Test
	public void loginInTheDetailsLetsTheDownloadStart() throws Exception {
		CoreConstant.loginRequiredForFreeMagazines = true;
		final Activity detail = openFreeDetail();
		TextView download = (TextView) detail.findViewById(R.id.download_btn);
		waitForLabel(download, context.getString(R.string.download));
		logIn(detail);
		Host.settleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return SharedPreferenceManager.loggedIn(context) && !progressShowing(detail);
			}
		});
		download.performClick();
		waitForLabel(download, context.getString(R.string.read));
		assertTrue(new File(CoreConstant.getMagazineFolder(201), "201.pdf").isFile());
	}

	/** J24 in the details: a failed download frees the button for another try; a failed login closes its loader. */
	@Test
	public void detailsRecoverFromAServerLost() throws Exception {
		Activity detail = openFreeDetail();
		TextView download = (TextView) detail.findViewById(R.id.download_btn);
		waitForLabel(download, context.getString(R.string.download));
		download.performClick();
		server.stop();
		Host.settleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return context.getString(R.string.downloading_failed).equals(ShadowToast.getTextOfLatestToast());
			}
		});
		waitForLabel(download, context.getString(R.string.download));

		logIn(detail);
		Host.settle(500);
		assertFalse(progressShowing(detail));
	}

	/** J24, update: an edition downloaded at an older version offers "update", which downloads it anew. */
	@Test
	public void updateReplacesAnOlderDownload() throws Exception {
		StoreMagazineActivity store = downloadFromStore("tuinmaand", "Tuinmaand voorjaar");
		File version = new File(CoreConstant.getMagazineFolder(201), "version.txt");
		FileUtility.writeFile(version.getPath(), "0");
		File stale = new File(CoreConstant.getMagazineFolder(201), "stale.txt");
		FileUtility.writeFile(stale.getPath(), "old");
		storeScreen.pause().stop().destroy();

		store = openStore("tuinmaand");
		rowButton(store, "Tuinmaand voorjaar", context.getString(R.string.update)).performClick();
		rowButton(store, "Tuinmaand voorjaar", context.getString(R.string.read));
		assertEquals("1", FileUtility.readFromFile(version).trim());
		assertFalse(stale.exists());
	}

	/**
	 * J25: "read" opens the reader on the edition's folder; its page modules work: the page link
	 * turns the page, the web link shows the page in a dialog, the video shows its preview picture
	 * and opens the player, which loads the video page, and the article hotspot opens the article from articles.txt.
	 */
	@Test
	public void readerOpensTheEditionWithItsPageModules() throws Exception {
		StoreMagazineActivity store = downloadFromStore("weekblad", "Weekblad Actueel 1/2024");
		rowButton(store, "Weekblad Actueel 1/2024", context.getString(R.string.read)).performClick();
		Intent open = shadowOf(store).getNextStartedActivity();
		assertEquals(MuPDFActivity.class.getName(), open.getComponent().getClassName());
		assertTrue(open.getData().toString().endsWith("/magazines/101/101.pdf"));
		assertEquals("0", open.getStringExtra("PAGE"));

		final MuPDFActivity reader = Robolectric.buildActivity(MuPDFActivity.class, open).setup().get();
		View root = reader.getWindow().getDecorView();
		frames();
		ViewPager pager = find(root, ViewPager.class, 0);
		assertEquals(2, pager.getAdapter().getCount());

		final PDFVideoPlayer player = find(root, PDFVideoPlayer.class, 0);
		Host.settleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return player.getBackground() != null;
			}
		});
		doubleTap(player);
		Intent video = shadowOf(reader).getNextStartedActivity();
		assertEquals(DialogVideoActivity.class.getName(), video.getComponent().getClassName());
		assertEquals("http://www.youtube.com/watch?v=clip101", video.getStringExtra("URL"));
		DialogVideoActivity videoScreen = Robolectric.buildActivity(DialogVideoActivity.class, video).setup().get();
		WebView page = find(videoScreen.getWindow().getDecorView(), WebView.class, 0);
		assertEquals("http://www.youtube.com/watch?v=clip101", shadowOf(page).getLastLoadedUrl());

		doubleTap(find(root, PDFLink.class, 1));
		WebView web = find(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView(), WebView.class, 0);
		assertEquals("http://content.publisher.example/Pages/info.html", shadowOf(web).getLastLoadedUrl());
		ShadowAlertDialog.getLatestAlertDialog().dismiss();

		doubleTap(find(root, PDFLink.class, 0));
		assertEquals(1, pager.getCurrentItem());

		doubleTap(find(root, PDFArticle.class, 0));
		Host.settleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return Host.visibleText(reader.getWindow().getDecorView()).contains("NIEUW MUSEUM OPENT DE DEUREN");
			}
		});
	}

	/** J29: my magazines shows the favourite articles, the read history and the downloaded editions, which open in the reader. */
	@Test
	public void myMagazinesShowsFavouritesHistoryAndDownloads() throws Exception {
		Activity kiosk = launch();
		downloadFromStore("tuinmaand", "Tuinmaand voorjaar");
		FileUtility.addArticleToFav(context, article(1, "Rente blijft gelijk"));
		FileUtility.addArticleToHistory(context, article(2, "Havens draaien recordjaar"));

		MyMagazineCoreActivity mine = openMyMagazines(kiosk);
		View root = mine.getWindow().getDecorView();
		assertTrue(Host.visibleText(root).contains("RENTE BLIJFT GELIJK"));
		root.findViewById(R.id.favorite_sg).findViewById(R.id.history_btn).performClick();
		frames();
		assertTrue(Host.visibleText(root).contains("HAVENS DRAAIEN RECORDJAAR"));
		root.findViewById(R.id.favorite_sg).findViewById(R.id.magazine_btn).performClick();
		frames();
		View cell = cellOf(root, "Tuinmaand voorjaar");
		cell.performClick();
		Intent open = shadowOf(mine).getNextStartedActivity();
		assertEquals(MuPDFActivity.class.getName(), open.getComponent().getClassName());
		assertEquals(201L, open.getLongExtra("MAGAZINEID", 0));
		// the stored lists and the edition's version.txt that the screens read are closed again
		assertEquals("", openFilesUnder(context.getFilesDir(), new File(CoreConstant.getAppFolder())));

		// back on the screen, the grid shows the favourites again, and a tap opens the article
		myScreen.pause().stop().restart().start().resume();
		frames();
		cellOf(root, "RENTE BLIJFT GELIJK").performClick();
		frames();
		assertEquals(null, shadowOf(mine).getNextStartedActivity());
		assertEquals("RENTE BLIJFT GELIJK", ((TextView) mine.findViewById(R.id.title_tv)).getText().toString());
	}

	/** J29 (tablet): the pages follow the lists as they fill and empty, and those of a turned screen still open their article. */
	@Test
	@Config(qualifiers = "xlarge-land")
	public void tabletMyMagazinesFollowsTheListsAndATurn() throws Exception {
		launch();
		ActivityController<MyMagazineCoreActivity> mine = Robolectric.buildActivity(MyMagazineCoreActivity.class).setup();
		frames();
		assertEquals(View.VISIBLE, mine.get().findViewById(R.id.no_favorite_tv).getVisibility());
		FileUtility.addArticleToFav(context, article(1, "Rente blijft gelijk"));
		mine.pause().stop().restart().start().resume();
		frames();
		assertEquals(View.GONE, mine.get().findViewById(R.id.no_favorite_tv).getVisibility());

		mine.recreate();
		mine.get().onBackPressed();
		frames();
		GridView page = (GridView) mine.get().findViewById(R.id.favorite_article_gv);
		page.performItemClick(page.getChildAt(0), 0, 0);
		frames();
		assertEquals("RENTE BLIJFT GELIJK", ((TextView) mine.get().findViewById(R.id.title_tv)).getText().toString());

		mine.get().onBackPressed();
		FileUtility.removeFavArticles(context, article(1, "Rente blijft gelijk"));
		mine.pause().stop().restart().start().resume();
		frames();
		View root = mine.get().getWindow().getDecorView();
		assertEquals(View.VISIBLE, root.findViewById(R.id.no_favorite_tv).getVisibility());
		assertFalse(Host.visibleText(root).contains("Rente blijft gelijk"));
	}

	/** J30: the delete icon of a downloaded edition asks first, then removes its files, its record and its cell. */
	@Test
	public void deleteRemovesTheDownloadedEdition() throws Exception {
		Activity kiosk = launch();
		downloadFromStore("tuinmaand", "Tuinmaand voorjaar");
		MyMagazineCoreActivity mine = openMyMagazines(kiosk);
		View root = mine.getWindow().getDecorView();
		root.findViewById(R.id.favorite_sg).findViewById(R.id.magazine_btn).performClick();
		frames();
		cellOf(root, "Tuinmaand voorjaar").findViewById(R.id.delete_iv).performClick();
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(context.getString(R.string.deletemagazine_confirm, "Tuinmaand voorjaar"), shadowOf(confirm).getMessage());
		confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		frames();

		assertFalse(new File(CoreConstant.getMagazineFolder(201)).exists());
		assertFalse(FileUtility.getDownloadedMagazine(context).containsKey("201"));
		assertEquals(context.getString(R.string.deletemagazine_done, "Tuinmaand voorjaar"), ShadowToast.getTextOfLatestToast());
		assertFalse(Host.visibleText(root).contains("Tuinmaand voorjaar"));
	}

	// ------------------------------------------------------------------ helpers

	/** The files below the folders that this process holds open, one a line, from Linux's /proc/self/fd. */
	private static String openFilesUnder(File... folders) throws Exception {
		StringBuilder open = new StringBuilder();
		for (File fd : new File("/proc/self/fd").listFiles()) {
			String target;
			try {
				target = Files.readSymbolicLink(fd.toPath()).toString();
			} catch (IOException e) {
				continue; // closed while listed
			}
			for (File folder : folders) {
				if (target.startsWith(folder.getCanonicalPath() + File.separator)) {
					open.append(target).append('\n');
				}
			}
		}
		return open.toString();
	}

	/** The launcher (the kiosk), which sets the app up, once it has its stores. */
	private Activity launch() throws Exception {
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		kioskScreen = Robolectric.buildActivity(StoryBoard3MagazineActivity.class, launch).setup();
		Host.settleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return FileUtility.getStores(context) != null;
			}
		});
		return kioskScreen.get();
	}

	/** Opens the kiosk's side menu (again, until it lists "my magazines") and returns that item's position. */
	private static int myMagazinesItem(final Activity kiosk) throws Exception {
		final ListView menu = (ListView) kiosk.findViewById(R.id.left_drawer_list);
		final int[] item = {-1};
		Host.settleUntil(new Callable<Boolean>() {
			public Boolean call() {
				kiosk.findViewById(R.id.action_drawer_show).performClick();
				for (int i = 0; menu.getAdapter() != null && i < menu.getAdapter().getCount(); i++) {
					if (CoreConstant.TAG_MYFAVOURITES.equals(((NavMenuDao) menu.getAdapter().getItem(i)).getNavigationCallbackTag())) {
						item[0] = i;
					}
				}
				return item[0] >= 0;
			}
		});
		return item[0];
	}

	/** Back from the store to the kiosk, then the side menu's "my magazines" item, and the screen it starts. */
	private MyMagazineCoreActivity openMyMagazines(Activity kiosk) throws Exception {
		storeScreen.pause().stop().destroy();
		kioskScreen.restart().resume();
		int item = myMagazinesItem(kiosk);
		ListView menu = (ListView) kiosk.findViewById(R.id.left_drawer_list);
		menu.performItemClick(menu.getAdapter().getView(item, null, menu), item, item);
		Intent next;
		do {
			next = shadowOf(kiosk).getNextStartedActivity();
		} while (!MyMagazineCoreActivity.class.getName().equals(next.getComponent().getClassName()));
		myScreen = Robolectric.buildActivity(MyMagazineCoreActivity.class, next).setup();
		frames();
		return myScreen.get();
	}

	/** Runs the main looper over a second of frames, so that lists lay out their rows. */
	private static void frames() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	private StoreMagazineActivity openStore(String key) {
		if (kioskScreen != null) {
			kioskScreen.pause().stop();
		}
		Intent intent = new Intent(context, StoreMagazineActivity.class).putExtra("store_key", key).putExtra("store_title", key);
		storeScreen = Robolectric.buildActivity(StoreMagazineActivity.class, intent).setup();
		return storeScreen.get();
	}

	/** Downloads the edition from its row in the store's list and waits until the row offers to read it. */
	private StoreMagazineActivity downloadFromStore(String key, String edition) throws Exception {
		StoreMagazineActivity store = openStore(key);
		rowButton(store, edition, context.getString(R.string.download)).performClick();
		rowButton(store, edition, context.getString(R.string.read));
		return store;
	}

	/** The store row's main button for the edition once its label starts with label; scrolls the grid to the row. */
	private TextView rowButton(final Activity store, final String edition, final String label) throws Exception {
		final TextView[] found = new TextView[1];
		Host.settleUntil(new Callable<Boolean>() {
			public Boolean call() {
				GridView grid = (GridView) store.findViewById(R.id.magazine_gv);
				if (grid == null || grid.getAdapter() == null) {
					return false;
				}
				for (int i = 0; i < grid.getAdapter().getCount(); i++) {
					Object item = grid.getAdapter().getItem(i);
					if (item instanceof MagazineDetailDto && edition.equals(((MagazineDetailDto) item).title)
							&& (i < grid.getFirstVisiblePosition() || i > grid.getLastVisiblePosition())) {
						grid.setSelection(i);
						return false;
					}
				}
				for (int i = 0; i < grid.getChildCount(); i++) {
					View row = grid.getChildAt(i);
					TextView button = (TextView) row.findViewById(R.id.download_btn);
					if (button != null && Host.visibleText(row).contains(edition) && button.getText().toString().startsWith(label)) {
						found[0] = button;
						return true;
					}
				}
				return false;
			}
		});
		return found[0];
	}

	/** Taps "buy" on the edition's row and opens the details it leads to (a phone: MagazineDetailActivity); returns its buy button once priced. */
	private TextView openDetail(String key, String edition) throws Exception {
		StoreMagazineActivity store = openStore(key);
		rowButton(store, edition, context.getString(R.string.buy)).performClick();
		Intent next = shadowOf(store).getNextStartedActivity();
		assertEquals(MagazineDetailActivity.class.getName(), next.getComponent().getClassName());
		Activity detail = Robolectric.buildActivity(MagazineDetailActivity.class, next).setup().get();
		final TextView buy = (TextView) detail.findViewById(R.id.download_btn);
		waitForLabel(buy, context.getString(R.string.buy));
		return buy;
	}

	/** The details of Tuinmaand's free edition, opened from its row's details button. */
	private Activity openFreeDetail() throws Exception {
		StoreMagazineActivity store = openStore("tuinmaand");
		View row = rowButton(store, "Tuinmaand voorjaar", context.getString(R.string.download));
		while (!(row.getParent() instanceof GridView)) {
			row = (View) row.getParent();
		}
		row.findViewById(R.id.details_btn).performClick();
		Intent next = shadowOf(store).getNextStartedActivity();
		return Robolectric.buildActivity(MagazineDetailActivity.class, next).setup().get();
	}

	/** The demo account typed into the details' login form and sent. */
	private static void logIn(Activity detail) {
		((EditText) detail.findViewById(R.id.username_et)).setText("lezer@mail.example");
		((EditText) detail.findViewById(R.id.password_et)).setText("geheim");
		detail.findViewById(R.id.login_btn).performClick();
	}

	/** Whether a loader of the screen is showing. */
	private static boolean progressShowing(Activity screen) {
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			if (dialog instanceof ProgressDialog && dialog.isShowing()
					&& ((ContextWrapper) dialog.getContext()).getBaseContext() == screen) {
				return true;
			}
		}
		return false;
	}

	private static void waitForLabel(final TextView button, final String label) throws Exception {
		Host.settleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return button.getText().toString().startsWith(label) && button.isClickable();
			}
		});
	}

	private static AlertDialog waitForAlert(final String title) throws Exception {
		Host.settleUntil(new Callable<Boolean>() {
			public Boolean call() {
				AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
				return dialog != null && dialog.isShowing() && title.equals(String.valueOf(shadowOf(dialog).getTitle()));
			}
		});
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private HashMap<String, Integer> pending() {
		HashMap<String, Integer> pending = FileUtility.getDownloadMagazineHashmap(context);
		return pending != null ? pending : new HashMap<String, Integer>();
	}

	/** The test's own purchase for the billing stand-in (null clears it): the next flow for sku ends paid. */
	private static void payNextPurchase(String sku) throws Exception {
		Method set = IabHelper.class.getDeclaredMethod("setPurchaseForTest", Purchase.class);
		set.setAccessible(true);
		set.invoke(null, sku == null ? null : new Purchase(sku, "GPA.0000-0000-0001", ""));
	}

	private static ArticleDTO article(int id, String title) {
		ArticleDTO article = new ArticleDTO();
		article.articleId = id;
		article.articleTitle = title;
		ArticleContentDTO heading = new ArticleContentDTO();
		heading.isType = CoreConstant.ArticlesView_TypeNumber_Title;
		heading.content = title;
		article.contentList = new ArrayList<ArticleContentDTO>();
		article.contentList.add(heading);
		return article;
	}

	/** A magazine cell of the my-magazines grid (the view that takes its click), by its title. */
	private static View cellOf(View root, String title) {
		for (int i = 0; ; i++) {
			TextView text = find(root, TextView.class, i);
			if (title.equals(text.getText().toString()) && text.getId() == R.id.article_tv) {
				View cell = text;
				while (!cell.hasOnClickListeners()) {
					cell = (View) cell.getParent();
				}
				return cell;
			}
		}
	}

	/** The index-th view of the type below root, depth first. */
	private static <T extends View> T find(View root, Class<T> type, int index) {
		List<T> all = new ArrayList<T>();
		collect(root, type, all);
		assertTrue("no " + type.getSimpleName() + " #" + index + " in:\n" + Host.visibleText(root), all.size() > index);
		return all.get(index);
	}

	private static <T extends View> void collect(View view, Class<T> type, List<T> all) {
		if (type.isInstance(view)) {
			all.add(type.cast(view));
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), type, all);
			}
		}
	}

	/** Two quick taps, as the reader's modules take them. */
	private static void doubleTap(View view) throws Exception {
		for (int i = 0; i < 2; i++) {
			MotionEvent down = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0);
			view.dispatchTouchEvent(down);
			MotionEvent up = MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 5, 5, 0);
			view.dispatchTouchEvent(up);
		}
		Host.settle(50);
	}
}
