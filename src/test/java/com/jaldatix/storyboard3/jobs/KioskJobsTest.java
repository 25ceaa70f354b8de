package com.jaldatix.storyboard3.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ee.jaldatix.core.activities.WebActivity;
import com.ee.jaldatix.core.constants.CoreApiConstants;
import com.ee.jaldatix.core.constants.CoreConstant;
import com.ee.jaldatix.core.dto.magazine.MagazineDetailDto;
import com.ee.jaldatix.core.dto.magazine.MagazineFilter;
import com.ee.jaldatix.core.utility.InternetUtility;
import com.ee.jaldatix.core.views.coverflow.CoverFlow;
import com.jaldatix.storyboard3.CategoryFilterActivity;
import com.jaldatix.storyboard3.MagazineDetailActivity;
import com.jaldatix.storyboard3.R;
import com.jaldatix.storyboard3.StoreMagazineActivity;
import com.jaldatix.storyboard3.StoryBoard3MagazineActivity;
import com.jaldatix.storyboard3.adapters.MagazineAdapter;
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
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import stub.server.StoreServer;

/** J18-J22, J26-J28: the magazine kiosk, one store, prices, preview, details, promo, filter, search. */
@RunWith(RobolectricTestRunner.class)
public class KioskJobsTest {

	private final Context app = RuntimeEnvironment.getApplication();
	private StoreServer server;
	private Activity kiosk;

	@Before
	public void setUp() throws Exception {
		server = Host.startApp();
	}

	@After
	public void tearDown() {
		server.stop();
		MagazineAdapter.currentCoverFlowPos = -1;
	}

	/** J18: one row per store with its newest edition; a store's "Alle edities" header opens that store. */
	@Test
	public void kioskStoreHeaderOpensThatStore() throws Exception {
		GridView grid = openKiosk(2);
		waitFor(row(grid, 0), "Weekblad Actueel\nAlle edities\nWeekblad Actueel 3/2024");
		View tuin = row(grid, 1);
		waitFor(tuin, "Tuinmaand\nAlle edities\nTuinmaand zomer");

		tuin.findViewById(R.id.magazine_header_ll).performClick();
		Intent started = shadowOf(kiosk).getNextStartedActivity();
		assertEquals(StoreMagazineActivity.class.getName(), started.getComponent().getClassName());
		assertEquals("Tuinmaand", started.getStringExtra("store_title"));
		assertEquals("tuinmaand", started.getStringExtra("store_key"));
	}

	/** J19: the store screen lists all of that store's editions, newest first, each with its button. */
	@Test
	public void storeScreenListsAllItsEditions() throws Exception {
		Activity store = openStore("Tuinmaand", "tuinmaand");
		final GridView grid = waitForGrid(store, 2);

		assertEquals("Tuinmaand", ((TextView) store.findViewById(R.id.magazine_title_tv)).getText().toString());
		waitForButton(row(grid, 0), "Koop € 4.50");
		assertTrue(Host.visibleText(row(grid, 0)).contains("Tuinmaand zomer"));
		waitForButton(row(grid, 1), "Download");
		assertTrue(Host.visibleText(row(grid, 1)).contains("Tuinmaand voorjaar"));
	}

	/** J19 with the store server down: the store screen stops loading and shows no editions. */
	@Test
	public void storeScreenStopsLoadingWhenTheServerFails() throws Exception {
		server.stop();
		final Activity store = openStore("Tuinmaand", "tuinmaand");
		Host.settleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return store.findViewById(R.id.loading_pb).getVisibility() == View.GONE;
			}
		});
		assertEquals(null, ((GridView) store.findViewById(R.id.magazine_gv)).getAdapter());
	}

	/** J20: the price is asked per device; a member code's store becomes free, the other stays paid. */
	@Test
	public void entitledDeviceGetsThatStoreFree() throws Exception {
		assertEquals("1", InternetUtility.getServerResponse(CoreApiConstants.getMemberCodeUrl(app, "TUIN2024", "DEMOKEY")).trim());

		GridView grid = openKiosk(2);
		waitForButton(row(grid, 1), "Download");
		waitForButton(row(grid, 0), "Koop € 2.99");
	}

	/** J21: preview flips a row to a cover flow of the edition's page thumbnails. */
	@Test
	public void previewShowsThePageThumbnails() throws Exception {
		GridView grid = openKiosk(2);
		View row = row(grid, 1);
		final CoverFlow pages = (CoverFlow) row.findViewById(R.id.coverflow);

		row.findViewById(R.id.preview_btn).performClick();
		Host.settleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return pages.getAdapter() != null && pages.getVisibility() == View.VISIBLE;
			}
		});
		assertEquals(2, pages.getAdapter().getCount());
		row = row(grid, 1);
		assertEquals(View.VISIBLE, row.findViewById(R.id.coverflow_ll).getVisibility());
		assertEquals(View.GONE, row.findViewById(R.id.magazine_content_ll).getVisibility());
	}

	/** J21 offline: no preview, a toast instead. */
	@Test
	public void previewNeedsInternet() throws Exception {
		GridView grid = openKiosk(2);
		View row = row(grid, 0);
		goOffline();
		row.findViewById(R.id.preview_btn).performClick();
		assertEquals("Geen internet", ShadowToast.getTextOfLatestToast());
		assertEquals(-1, MagazineAdapter.currentCoverFlowPos);
	}

	/** J22 (phone): details open the edition's screen with title, description and price button. */
	@Test
	public void detailsShowTheEdition() throws Exception {
		GridView grid = openKiosk(2);
		row(grid, 0).findViewById(R.id.details_btn).performClick();
		Intent started = shadowOf(kiosk).getNextStartedActivity();
		assertEquals(MagazineDetailActivity.class.getName(), started.getComponent().getClassName());

		// a rotation makes the screen anew: one detail, with its edition
		ActivityController<MagazineDetailActivity> screen = Robolectric.buildActivity(MagazineDetailActivity.class, started).setup();
		screen.recreate();
		Activity detail = screen.get();
		assertEquals(1, ((ViewGroup) detail.findViewById(R.id.magazine_detail_fl)).getChildCount());
		waitFor(detail.getWindow().getDecorView(), "Weekblad Actueel 3/2024", "Koop € 2.99");
		WebView description = (WebView) detail.findViewById(R.id.description_tv);
		assertTrue(shadowOf(description).getLastLoadData().data.contains("De rente blijft gelijk"));

		detail.findViewById(R.id.close_iv).performClick();
		assertTrue(detail.isFinishing());
	}

	/** J22 for an edition without a cover picture: its details still open, with the default picture. */
	@Test
	public void detailsOfAnEditionWithoutCover() throws Exception {
		GridView grid = openKiosk(2);
		row(grid, 0).findViewById(R.id.details_btn).performClick();
		Intent started = shadowOf(kiosk).getNextStartedActivity();
		MagazineDetailDto edition = (MagazineDetailDto) started.getSerializableExtra("magazine_content");
		edition.thumbnail = null;
		started.putExtra("magazine_content", edition);

		Activity detail = Robolectric.buildActivity(MagazineDetailActivity.class, started).setup().get();
		waitFor(detail.getWindow().getDecorView(), "Weekblad Actueel 3/2024", "Koop € 2.99");
	}

	/** J22 (tablet): the row's buy label shows the details as a dialog over the kiosk; close dismisses it. */
	@Test
	@Config(qualifiers = "xlarge-land")
	public void tabletBuyLabelOpensDetailDialog() throws Exception {
		GridView grid = openKiosk(2);
		View row = row(grid, 1);
		waitForButton(row, "Koop € 4.50");
		row.findViewById(R.id.download_btn).performClick();
		Host.settle(50);
		FragmentManager fragments = ((FragmentActivity) kiosk).getSupportFragmentManager();
		DialogFragment detail = (DialogFragment) fragments.findFragmentByTag("detail_dialog");
		waitFor(detail.getView(), "Tuinmaand zomer", "Koop € 4.50");

		detail.getView().findViewById(R.id.close_iv).performClick();
		Host.settle(50);
		assertEquals(null, fragments.findFragmentByTag("detail_dialog"));
	}

	/**
	 * J26: only an edition with a promo url has the "abbo" action, in the kiosk's store rows as in
	 * a store's list, where it opens that page in the app.
	 */
	@Test
	public void abboOpensThePromoPage() throws Exception {
		assertEquals(View.GONE, row(openKiosk(2), 0).findViewById(R.id.abbo_button_group).getVisibility());
		Activity store = openStore("Weekblad Actueel", "weekblad");
		View promo = row(waitForGrid(store, 3), 1);
		waitFor(promo, "Weekblad Actueel 2/2024");
		promo.findViewById(R.id.abbo_btn).performClick();
		assertPromoPage(shadowOf(store).getNextStartedActivity());
	}

	/** J26 in the single-store kiosk: the edition with a promo url has the "abbo" action and it opens that page. */
	@Test
	public void singleStoreAbboOpensThePromoPage() throws Exception {
		// as StoryBoard3Application sets them when setup.xml turns the single-store mode on
		CoreConstant.SingleStore = true;
		CoreConstant.ShowCategoryMenu = true;
		GridView grid = openKiosk(3);
		assertEquals(View.GONE, row(grid, 0).findViewById(R.id.abbo_button_group).getVisibility());
		View promo = row(grid, 1);
		waitFor(promo, "Weekblad Actueel 2/2024");
		assertEquals(View.VISIBLE, promo.findViewById(R.id.abbo_button_group).getVisibility());

		promo.findViewById(R.id.abbo_btn).performClick();
		assertPromoPage(shadowOf(kiosk).getNextStartedActivity());
	}

	private void assertPromoPage(Intent started) {
		assertEquals(WebActivity.class.getName(), started.getComponent().getClassName());
		Activity web = Robolectric.buildActivity(WebActivity.class, started).setup().get();
		WebView page = (WebView) ((ViewGroup) web.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals("http://content.publisher.example/Pages/promo.html", shadowOf(page).getLastLoadedUrl());
	}

	/** J27 (phone): the filter screen's choice is saved and the kiosk reloads with the matching editions only. */
	@Test
	@Config(qualifiers = "xhdpi")
	public void categoryFilterNarrowsTheKiosk() throws Exception {
		// as StoryBoard3Application sets them when setup.xml turns the single-store mode on
		CoreConstant.SingleStore = true;
		CoreConstant.ShowCategoryMenu = true;
		final GridView grid = openKiosk(3);
		Host.settleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return MagazineFilter.getFilters(app, MagazineFilter.CategoryType.EDITION) != null;
			}
		});

		kiosk.findViewById(R.id.action_bar_filter).performClick();
		ShadowActivity.IntentForResult pick = shadowOf(kiosk).getNextStartedActivityForResult();
		assertEquals(CategoryFilterActivity.class.getName(), pick.intent.getComponent().getClassName());
		// a rotation makes the screen anew, with one filter list
		ActivityController<CategoryFilterActivity> screen = Robolectric.buildActivity(CategoryFilterActivity.class, pick.intent).setup();
		screen.recreate();
		Activity filter = screen.get();
		assertEquals(1, ((ViewGroup) filter.findViewById(R.id.setting_fl)).getChildCount());
		ViewGroup rows = (ViewGroup) filter.findViewById(R.id.categoryfilterLL);
		assertEquals(2, rows.getChildCount());
		// the labels take the size the resources give, in pixels on this high-density screen
		TextView label = (TextView) ((ViewGroup) rows.getChildAt(0)).getChildAt(0);
		assertEquals(filter.getResources().getDimension(R.dimen.categoryfilter_textsize), label.getTextSize(), 0.5f);
		for (int i = 0; i < rows.getChildCount(); i++) {
			if (Host.visibleText(rows.getChildAt(i)).contains("Hobby")) {
				rows.getChildAt(i).performClick();
			}
		}
		filter.findViewById(R.id.okbutton).performClick();
		assertTrue(filter.isFinishing());
		assertEquals("[2]", MagazineFilter.getSelectedFilters(app).toString());

		shadowOf(kiosk).receiveResult(pick.intent, shadowOf(filter).getResultCode(), shadowOf(filter).getResultIntent());
		Host.settleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return grid.getAdapter().getCount() == 1;
			}
		});
		waitFor(row(grid, 0), "Weekblad Actueel 3/2024");
	}

	/** J27 with all stores: the filter's reload shows each store once again. */
	@Test
	public void categoryFilterReloadKeepsOneRowPerStore() throws Exception {
		CoreConstant.ShowCategoryMenu = true;
		final GridView grid = openKiosk(2);
		final Object before = grid.getAdapter();
		kiosk.findViewById(R.id.action_bar_filter).performClick();
		ShadowActivity.IntentForResult pick = shadowOf(kiosk).getNextStartedActivityForResult();
		shadowOf(kiosk).receiveResult(pick.intent, CategoryFilterActivity.OKstatus, new Intent());
		Host.settleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return grid.getAdapter() != before;
			}
		});
		assertEquals(2, grid.getAdapter().getCount());
		waitFor(row(grid, 1), "Tuinmaand\nAlle edities\nTuinmaand zomer");
	}

	/** J28: a toolbar search lists the hits from the kiosk host; a hit's details open that edition. */
	@Test
	public void searchListsHitsAndOpensOne() throws Exception {
		openKiosk(2);
		final ListView hits = search("zomer");
		Host.settleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return hits.getChildCount() == 2;
			}
		});
		assertTrue(Host.visibleText(hits.getChildAt(0)).startsWith("Tuinmaand zomer\nTuinmaand\n"));
		assertFalse(Host.visibleText(hits.getChildAt(0)).contains("Pagina"));
		assertTrue(Host.visibleText(hits.getChildAt(1)).contains("Pagina 1"));

		hits.getChildAt(1).findViewById(R.id.tv_details).performClick();
		Host.settleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return shadowOf(kiosk).peekNextStartedActivity() != null;
			}
		});
		Intent started = shadowOf(kiosk).getNextStartedActivity();
		assertEquals(MagazineDetailActivity.class.getName(), started.getComponent().getClassName());
		MagazineDetailDto edition = (MagazineDetailDto) started.getSerializableExtra("magazine_content");
		assertEquals(202, edition.id);
		assertEquals("Tuinmaand zomer", edition.title);
	}

	/** J28 without hits (a word of the term alone would have some): a "nothing found" alert and no list. */
	@Test
	public void searchWithoutHitsSaysSo() throws Exception {
		openKiosk(2);
		SearchView search = (SearchView) kiosk.findViewById(R.id.ab_search_view);
		search.setQuery("zomer & xyzzy", true);
		Host.settleUntil(new Callable<Boolean>() {
			public Boolean call() {
				AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
				return alert != null && "Er is niets gevonden.".equals(String.valueOf(shadowOf(alert).getMessage()));
			}
		});
		assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow());
	}

	/** J18 offline: the kiosk shows the stores and lists saved by the last online visit. */
	@Test
	public void offlineKioskShowsTheSavedLists() throws Exception {
		openKiosk(2);
		kiosk.finish();
		goOffline();
		GridView grid = openKiosk(2);
		waitFor(row(grid, 1), "Tuinmaand zomer");
	}

	/** J18 and J19 offline at the first start: nothing saved to show, and no loader left turning. */
	@Test
	public void offlineWithoutSavedListsStopsLoading() throws Exception {
		goOffline();
		kiosk = Robolectric.buildActivity(StoryBoard3MagazineActivity.class).setup().get();
		Host.settle(200);
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			assertFalse(dialog instanceof ProgressDialog && dialog.isShowing());
		}
		Activity store = openStore("Tuinmaand", "tuinmaand");
		Host.settle(200);
		assertEquals(View.GONE, store.findViewById(R.id.loading_pb).getVisibility());
	}

	// ---------------------------------------------------------------- helpers

	/** The store screen of one store, opened as the kiosk opens it. */
	private Activity openStore(String title, String key) {
		Intent open = new Intent(app, StoreMagazineActivity.class)
				.putExtra("store_title", title).putExtra("store_key", key);
		return Robolectric.buildActivity(StoreMagazineActivity.class, open).setup().get();
	}

	private GridView openKiosk(int rows) throws Exception {
		kiosk = Robolectric.buildActivity(StoryBoard3MagazineActivity.class).setup().get();
		return waitForGrid(kiosk, rows);
	}

	private static GridView waitForGrid(final Activity activity, final int rows) throws Exception {
		Host.settleUntil(new Callable<Boolean>() {
			public Boolean call() {
				GridView grid = (GridView) activity.findViewById(R.id.magazine_gv);
				return grid != null && grid.getAdapter() != null && grid.getAdapter().getCount() == rows && grid.getChildCount() > 0;
			}
		});
		return (GridView) activity.findViewById(R.id.magazine_gv);
	}

	/** The grid's row at a position, scrolled into view: the grid only makes the rows that fit. */
	private static View row(final GridView grid, final int position) throws Exception {
		grid.setSelection(position);
		Host.settleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return position >= grid.getFirstVisiblePosition() && position <= grid.getLastVisiblePosition();
			}
		});
		return grid.getChildAt(position - grid.getFirstVisiblePosition());
	}

	private static void waitFor(final View view, final String... texts) throws Exception {
		Host.settleUntil(new Callable<Boolean>() {
			public Boolean call() {
				String shown = Host.visibleText(view);
				for (String text : texts) {
					if (!shown.contains(text)) {
						return false;
					}
				}
				return true;
			}
		});
	}

	private static void waitForButton(View row, final String label) throws Exception {
		final TextView button = (TextView) row.findViewById(R.id.download_btn);
		Host.settleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return button.getText().toString().equals(label);
			}
		});
	}

	private ListView search(String query) throws Exception {
		SearchView search = (SearchView) kiosk.findViewById(R.id.ab_search_view);
		search.findViewById(R.id.search_button).performClick();
		search.setQuery(query, true);
		Host.settleUntil(new Callable<Boolean>() {
			public Boolean call() {
				PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
				return popup != null && popup.isShowing();
			}
		});
		return (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.list_info);
	}

	private void goOffline() {
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
	}
}
