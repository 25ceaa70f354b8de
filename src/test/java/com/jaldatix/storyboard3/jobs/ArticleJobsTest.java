package com.jaldatix.storyboard3.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ee.jaldatix.core.activities.SubscriptionCoreActivity;
import com.ee.jaldatix.core.constants.CoreApiConstants;
import com.ee.jaldatix.core.dto.article.ArticleContentDTO;
import com.ee.jaldatix.core.dto.article.ArticleDTO;
import com.ee.jaldatix.core.manager.navigation.NavMenuDao;
import com.ee.jaldatix.core.utility.FileUtility;
import com.ee.jaldatix.core.utility.InternetUtility;
import com.jaldatix.storyboard3.R;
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
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.concurrent.Callable;

import stub.server.StoreServer;

/** J5-J10: the article feed of StoryBoard3Activity, its search, reading, favourites and sharing. */
@RunWith(RobolectricTestRunner.class)
public class ArticleJobsTest {

	private StoreServer server;
	private Context context;
	private Activity activity;

	@Before
	public void setUp() throws Exception {
		server = Host.startApp();
		context = RuntimeEnvironment.getApplication();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/** J5: the first screen pages through the server's article categories; the drawer picks one. */
	@Test
	public void feedShowsEachCategoryAndTheDrawerOpensOne() throws Exception {
		launchFeed();
		final ViewPager pager = (ViewPager) activity.findViewById(R.id.article_vp);
		assertEquals(2, pager.getAdapter().getCount());
		assertEquals("Economie", text(R.id.article_category_title_tv));
		// each page shows its category's newest article first
		waitForText("ZOMERFESTIVALS MAKEN PROGRAMMA BEKEND");

		ListView drawer = (ListView) activity.findViewById(R.id.left_drawer_list);
		int row = -1;
		for (int i = 0; i < drawer.getAdapter().getCount(); i++) {
			if ("Cultuur".equals(((NavMenuDao) drawer.getAdapter().getItem(i)).getTitle())) {
				row = i;
			}
		}
		drawer.performItemClick(drawer.getAdapter().getView(row, null, drawer), row, row);
		Host.settleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return pager.getCurrentItem() == 1 && "Cultuur".equals(text(R.id.article_category_title_tv));
			}
		});
	}

	/** J5: when the screen turns, each page keeps its category and shows its articles again. */
	@Test
	public void feedKeepsItsPagesWhenTheScreenTurns() throws Exception {
		ActivityController<StoryBoard3Activity> feed = Robolectric.buildActivity(StoryBoard3Activity.class).setup();
		activity = feed.get();
		waitForText("ZOMERFESTIVALS MAKEN PROGRAMMA BEKEND");
		feed.recreate();
		activity = feed.get();
		waitForText("RENTE BLIJFT GELIJK");
		waitForText("ZOMERFESTIVALS MAKEN PROGRAMMA BEKEND");
	}

	/** Puts one article into the app's cache of the Economie feed, as an earlier session left it. */
	private void cacheEconomie(int id, String titleText) {
		ArticleDTO cached = new ArticleDTO();
		cached.articleId = id;
		cached.articleTitle = titleText;
		ArticleContentDTO title = new ArticleContentDTO();
		title.isType = 1;
		title.content = cached.articleTitle;
		cached.contentList = new ArrayList<ArticleContentDTO>(Collections.singletonList(title));
		FileUtility.writeArticleByCategoryResponse(context, "Economie",
				new ArrayList<ArticleDTO>(Collections.singletonList(cached)));
	}

	/** J6: when the server has an article newer than the cached ones, a pull brings the whole feed. */
	@Test
	public void pullBringsTheFeedWhenANewerArticleExists() throws Exception {
		cacheEconomie(2, "Havens draaien recordjaar");
		launchFeed("HAVENS DRAAIEN RECORDJAAR");
		assertTrue(!screen().contains("RENTE BLIJFT GELIJK"));

		Host.pullToRefresh(swipeLayoutOf("HAVENS DRAAIEN RECORDJAAR"));
		waitForText("RENTE BLIJFT GELIJK");
		// the feed, as the grid shows it below the newest: the older articles stay
		assertEquals(3, FileUtility.getArticleByCategoryResponse(context, "Economie").size());
	}

	/** J6: a pull with nothing newer keeps the cached feed; a second pull soon after reloads it all. */
	@Test
	public void pullWithNothingNewerKeepsTheFeedAndAQuickSecondPullReloadsAll() throws Exception {
		cacheEconomie(3, "Oude kop");
		launchFeed("OUDE KOP");
		final SwipeRefreshLayout layout = swipeLayoutOf("OUDE KOP");
		Host.pullToRefresh(layout);
		Host.settleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return !layout.isRefreshing();
			}
		});
		assertTrue(screen().contains("OUDE KOP\n") && !screen().contains("RENTE BLIJFT GELIJK"));

		Host.pullToRefresh(swipeLayoutOf("OUDE KOP"));
		waitForText("RENTE BLIJFT GELIJK");
		assertTrue(!screen().contains("OUDE KOP"));
	}

	/** J7: a toolbar search of two words shows the matching articles under the search term; X brings the feed back. */
	@Test
	public void searchShowsMatchesAndCloseRestoresTheFeed() throws Exception {
		launchFeed();
		SearchView search = (SearchView) activity.findViewById(R.id.ab_search_view);
		search.setQuery("nieuw museum", true);
		Host.settleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return "nieuw museum".equals(text(R.id.article_category_title_tv))
						&& screen().contains("NIEUW MUSEUM OPENT DE DEUREN\n")
						&& !screen().contains("RENTE BLIJFT GELIJK");
			}
		});
		activity.findViewById(R.id.tv_close).performClick();
		waitForText("RENTE BLIJFT GELIJK");
		assertEquals("Economie", text(R.id.article_category_title_tv));

		// a term that nothing matches tells so, though a word of it would
		search = (SearchView) activity.findViewById(R.id.ab_search_view);
		search.setQuery("museum & olifant", true);
		Host.settleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return ShadowAlertDialog.getLatestAlertDialog() != null;
			}
		});
		assertEquals(context.getString(R.string.search_not_found),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	/** J8: opening an article uses one read of the quota, shows the body and marks it read. */
	@Test
	public void readingAnArticleUsesTheQuotaAndMarksItRead() throws Exception {
		launchFeed();
		openHeaderArticle();
		waitForContent(R.id.article_detail_content_ll);
		assertEquals(context.getString(R.string.reminingTimeValues2, 3) + " 3", text(R.id.remainingTimeValues_tv));
		WebView body = (WebView) activity.findViewById(R.id.detail_wv);
		assertTrue(shadowOf(body).getLastLoadDataWithBaseURL().data.contains("De centrale bank houdt de rente gelijk"));

		activity.findViewById(R.id.article_detail_close_iv).performClick();
		Host.settleUntil(new Callable<Boolean>() {
			public Boolean call() {
				View cell = cellOf("RENTE BLIJFT GELIJK");
				return cell != null && cell.findViewById(R.id.isHistory_iv).getVisibility() == View.VISIBLE;
			}
		});
		// the server counts the read: the next article starts from two
		assertEquals("{\"availableMonth\":2,\"totalMonth\":3,\"availablePermanent\":0}",
				InternetUtility.getServerResponse(CoreApiConstants.getArticleRemainingTimeURL("DEMOKEY", device())));
	}

	/** J8: with the quota used up a new article shows the purchase block; one read before still opens. */
	@Test
	public void usedUpQuotaBlocksNewArticlesButNotOnesReadBefore() throws Exception {
		launchFeed();
		openHeaderArticle();
		waitForContent(R.id.article_detail_content_ll);
		activity.findViewById(R.id.article_detail_close_iv).performClick();
		Host.settle(200);
		// two more reads elsewhere use up the quota of three
		readOnServer(4);
		readOnServer(6);

		openHeaderArticle();
		waitForContent(R.id.article_detail_content_ll);
		activity.findViewById(R.id.article_detail_close_iv).performClick();
		waitForText("ZOMERFESTIVALS MAKEN PROGRAMMA BEKEND");
		((ViewPager) activity.findViewById(R.id.article_vp)).setCurrentItem(1);
		cellOf("ZOMERFESTIVALS MAKEN PROGRAMMA BEKEND").performClick();
		waitForContent(R.id.article_detail_purchase_ll);
		assertEquals(View.GONE, activity.findViewById(R.id.article_detail_content_ll).getVisibility());
		assertEquals(context.getString(R.string.reminingTimeValues, 0) + " 3", text(R.id.remainingTimeValues_tv));

		activity.findViewById(R.id.buy_btn).performClick();
		Host.settle(100);
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(SubscriptionCoreActivity.class.getName(), next.getComponent().getClassName());
	}

	/** J9: the star adds the open article to the favourites and takes it off again. */
	@Test
	public void favouriteIsAddedAndRemoved() throws Exception {
		launchFeed();
		openHeaderArticle();
		waitForContent(R.id.article_detail_content_ll);
		ImageView star = (ImageView) activity.findViewById(R.id.favourite_btn);
		star.performClick();
		assertEquals(R.drawable.ic_fav_yes, shadowOf(star.getDrawable()).getCreatedFromResId());
		assertEquals("Rente blijft gelijk", FileUtility.getFavArticle(context, 1).articleTitle);
		star.performClick();
		assertEquals(R.drawable.ic_fav_no, shadowOf(star.getDrawable()).getCreatedFromResId());
		assertNull(FileUtility.getFavArticle(context, 1));
	}

	/** J10: sharing the open article hands its title, text and picture to the share sheet. */
	@Test
	public void shareSendsTheArticle() throws Exception {
		launchFeed();
		openHeaderArticle();
		waitForContent(R.id.article_detail_content_ll);
		activity.findViewById(R.id.share_btn).performClick();
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = (Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("Rente blijft gelijk", send.getStringExtra(Intent.EXTRA_SUBJECT));
		String text = send.getStringExtra(Intent.EXTRA_TEXT);
		assertTrue(text, text.startsWith("Rente blijft gelijk\n\nDe centrale bank houdt de rente gelijk"));
		assertTrue(text, text.contains("http://content.publisher.example/"));
	}

	/** J10: a magazine row's share button hands the edition to the share sheet. */
	@Test
	public void shareSendsAMagazine() throws Exception {
		activity = Robolectric.buildActivity(StoryBoard3MagazineActivity.class).setup().get();
		waitForText("Weekblad Actueel 3/2024");
		activity.findViewById(R.id.share_btn).performClick();
		Intent send = (Intent) shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("Weekblad Actueel 3/2024", send.getStringExtra(Intent.EXTRA_SUBJECT));
	}

	/** J5, J8 offline: the feed comes from the last session's copy, and an unread article stays shut. */
	@Test
	public void offlineFeedShowsTheCopyAndKeepsUnreadArticlesShut() throws Exception {
		launchFeed();
		shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		activity = Robolectric.buildActivity(StoryBoard3Activity.class).setup().get();
		waitForText("RENTE BLIJFT GELIJK");
		assertEquals(context.getString(R.string.no_internet_message),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		cellOf("RENTE BLIJFT GELIJK").performClick();
		Host.settle(50);
		assertEquals(context.getString(R.string.offline_error_message),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertEquals(null, activity.findViewById(R.id.detail_wv));
	}

	private void launchFeed() throws Exception {
		launchFeed("RENTE BLIJFT GELIJK");
	}

	private void launchFeed(String shown) throws Exception {
		activity = Robolectric.buildActivity(StoryBoard3Activity.class).setup().get();
		waitForText(shown);
	}

	/** Opens the newest article of the first category: the header ad leaves it the first cell. */
	private void openHeaderArticle() throws Exception {
		waitForText("RENTE BLIJFT GELIJK");
		cellOf("RENTE BLIJFT GELIJK").performClick();
		Host.settle(50);
	}

	private void readOnServer(int article) throws Exception {
		assertTrue(InternetUtility.getServerResponse(
				CoreApiConstants.getMarkArticleReadURL("DEMOKEY", article, device())).contains("\"grantedBy\":\"month\""));
	}

	private String device() {
		return CoreApiConstants.getDeviceId(context);
	}

	private String screen() {
		return Host.visibleText(activity.getWindow().getDecorView());
	}

	private String text(int id) {
		View view = activity.findViewById(id);
		return view == null ? null : ((TextView) view).getText().toString();
	}

	private void waitForText(final String text) throws Exception {
		Host.settleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return screen().contains(text + "\n");
			}
		});
	}

	private void waitForContent(final int id) throws Exception {
		Host.settleUntil(new Callable<Boolean>() {
			public Boolean call() {
				View view = activity.findViewById(id);
				return view != null && view.getVisibility() == View.VISIBLE;
			}
		});
	}

	private SwipeRefreshLayout swipeLayoutOf(String text) {
		View view = Host.viewWithText(activity.getWindow().getDecorView(), text);
		while (!(view instanceof SwipeRefreshLayout)) {
			view = (View) view.getParent();
		}
		return (SwipeRefreshLayout) view;
	}

	/** The clickable view that holds the text, or null when it is not on the screen. */
	private View cellOf(String text) {
		View view = Host.viewWithText(activity.getWindow().getDecorView(), text);
		while (view != null && !view.isClickable()) {
			view = view.getParent() instanceof View ? (View) view.getParent() : null;
		}
		return view;
	}
}
