package com.jaldatix.storyboard3.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.speech.tts.TextToSpeech;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.webkit.WebViewProvider;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ee.jaldatix.core.activities.PreviewActivity;
import com.ee.jaldatix.core.activities.WebActivity;
import com.ee.jaldatix.core.constants.CoreApiConstants;
import com.ee.jaldatix.core.dto.magazine.MagazineDetailDto;
import com.ee.jaldatix.core.dto.store.StoreDto;
import com.ee.jaldatix.core.utility.FileUtility;
import com.ee.jaldatix.core.fragments.ArticleDetailFragment;
import com.jaldatix.storyboard3.R;
import com.jaldatix.storyboard3.start.Host;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Callable;

import stub.server.StoreServer;

/** J11-J14: the tools of the article detail, opened from the article feed as a reader does. */
@RunWith(RobolectricTestRunner.class)
public class ArticleToolsJobsTest {

	private StoreServer server;
	private FragmentActivity activity;

	@Before
	public void setUp() throws Exception {
		server = Host.startApp();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/** Opens the feed (J5) and taps its first article, "Rente blijft gelijk", until its body shows. */
	private void openFirstArticle() throws Exception {
		activity = Host.openFeed();
		((View) Host.viewWithText(activity.getWindow().getDecorView(), "RENTE BLIJFT GELIJK").getParent()).performClick();
		waitForTitle("RENTE BLIJFT GELIJK");
	}

	private void waitForTitle(final String title) throws Exception {
		Host.settleUntil(new Callable<Boolean>() {
			public Boolean call() {
				TextView titleTv = (TextView) activity.findViewById(R.id.title_tv);
				return titleTv != null && titleTv.getText().toString().equals(title)
						&& activity.findViewById(R.id.article_detail_content_ll).getVisibility() == View.VISIBLE;
			}
		});
	}

	/** J11: the sound icon reads title, subtitle and body in Dutch; without a ready engine it says so. */
	@Test
	public void listenReadsTheArticleAloud() throws Exception {
		openFirstArticle();
		activity.findViewById(R.id.sound_btn).performClick();
		assertEquals(activity.getString(R.string.tts_not_available), ShadowToast.getTextOfLatestToast());

		// The speech engine of a device reports that it is ready; Robolectric's does not.
		final TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
		shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
		activity.findViewById(R.id.sound_btn).performClick();
		Host.settleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return !shadowOf(tts).getSpokenTextList().isEmpty();
			}
		});
		String spoken = shadowOf(tts).getSpokenTextList().get(0);
		assertTrue(spoken, spoken.startsWith("Rente blijft gelijkCentrale bank wacht af"));
		assertTrue(spoken, spoken.contains("Economen hadden dat verwacht."));
		assertEquals("nl", shadowOf(tts).getCurrentLanguage().getLanguage());
	}

	/** J12: find in the text, the larger text size, the image preview and a link in the body. */
	@Test
	public void articleToolsFindResizePreviewAndLinks() throws Exception {
		openFirstArticle();
		final WebView body = (WebView) activity.findViewById(R.id.detail_wv);

		// find: the popup's search action runs the find of the article's web view
		final List<String> finds = new ArrayList<String>();
		final Object engine = ReflectionHelpers.getField(body, "mProvider");
		ReflectionHelpers.setField(body, "mProvider", Proxy.newProxyInstance(WebViewProvider.class.getClassLoader(),
				new Class<?>[] {WebViewProvider.class}, new InvocationHandler() {
					public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
						if (method.getName().equals("findAllAsync")) {
							finds.add((String) args[0]);
						}
						return method.invoke(engine, args);
					}
				}));
		activity.findViewById(R.id.search_btn).performClick();
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		TextView field = (TextView) popup.getContentView().findViewById(R.id.popup_et);
		field.setText("rente");
		field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		assertEquals(Arrays.asList("rente"), finds);

		// text size: zoom, then back to normal
		int normal = body.getSettings().getDefaultFontSize();
		activity.findViewById(R.id.resize_btn).performClick();
		assertEquals((int) activity.getResources().getDimension(R.dimen.article_web_zoom), body.getSettings().getDefaultFontSize());
		activity.findViewById(R.id.resize_btn).performClick();
		assertEquals(normal, body.getSettings().getDefaultFontSize());

		// preview: both images of the article
		activity.findViewById(R.id.preview_iv).performClick();
		Intent preview = shadowOf(activity).getNextStartedActivity();
		assertEquals(PreviewActivity.class.getName(), preview.getComponent().getClassName());
		assertEquals(Arrays.asList("http://content.publisher.example/Articles/1.jpg", "http://content.publisher.example/Articles/1b.jpg"),
				preview.getStringArrayListExtra(ArticleDetailFragment.ARTICLE_IMAGE_URLS));
		Robolectric.buildActivity(PreviewActivity.class, preview).setup();

		// a link in the body, tapped as the web view reports it, opens in WebActivity
		String link = "http://content.publisher.example/Pages/info.html";
		assertTrue(shadowOf(body).getLastLoadDataWithBaseURL().data.contains(link));
		assertTrue(shadowOf(body).getWebViewClient().shouldOverrideUrlLoading(body, link));
		Intent web = shadowOf(activity).getNextStartedActivity();
		WebActivity page = Robolectric.buildActivity(WebActivity.class, web).setup().get();
		assertEquals(link, web.getStringExtra("newsUrl"));
		WebView pageView = (WebView) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals(link, shadowOf(pageView).getLastLoadedUrl());
	}

	/**
	 * J13: next and previous step through the category's articles, skip the ad slot between them,
	 * and hide at either end.
	 */
	@Test
	public void previousAndNextArticle() throws Exception {
		openFirstArticle();
		View previous = activity.findViewById(R.id.previous_btn);
		View next = activity.findViewById(R.id.next_btn);
		assertEquals(View.INVISIBLE, previous.getVisibility());

		next.performClick();
		waitForTitle("HAVENS DRAAIEN RECORDJAAR");
		assertEquals(View.VISIBLE, previous.getVisibility());
		next.performClick();
		waitForTitle("START-UPS ZOEKEN KAPITAAL");
		assertEquals(View.INVISIBLE, next.getVisibility());
		// this article has no subtitle: the previous one's does not stay
		String body = shadowOf((WebView) activity.findViewById(R.id.detail_wv)).getLastLoadDataWithBaseURL().data;
		assertTrue(body, !body.contains("Meer containers dan ooit"));

		previous.performClick();
		waitForTitle("HAVENS DRAAIEN RECORDJAAR");
		assertEquals(View.VISIBLE, next.getVisibility());
	}

	/** J14: the latest and the special edition links open the newest edition of the setup's two stores. */
	@Test
	public void latestAndSpecialEditionFromAnArticle() throws Exception {
		openFirstArticle();
		activity.findViewById(R.id.latest_tv).performClick();
		String text = editionDialogText("Weekblad Actueel 3/2024");
		assertTrue(text, text.contains("Koop € 2.99"));
		activity.findViewById(R.id.special_tv).performClick();
		text = editionDialogText("Tuinmaand zomer");
		assertTrue(text, text.contains("Koop € 4.50"));
	}

	/** J14: with no stored store of that title, or an empty copy of its editions, the tap leaves the article open and free. */
	@Test
	public void latestEditionWithNoStoreOrNoEditionLeavesTheArticle() throws Exception {
		openFirstArticle();
		List<StoreDto> stores = FileUtility.getStores(activity);
		FileUtility.writeStores(activity, new ArrayList<StoreDto>());
		activity.findViewById(R.id.latest_tv).performClick();
		Host.settle(50);
		assertFalse(ShadowDialog.getLatestDialog().isShowing());

		FileUtility.writeStores(activity, stores);
		shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		HashMap<String, List<MagazineDetailDto>> copy = new HashMap<String, List<MagazineDetailDto>>();
		copy.put(CoreApiConstants.getMagazines("weekblad"), new ArrayList<MagazineDetailDto>());
		FileUtility.addMagazine(activity, copy);
		activity.findViewById(R.id.latest_tv).performClick();
		Host.settle(50);
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertNull(activity.getSupportFragmentManager().findFragmentByTag("detail_dialog"));
	}

	/** The text of the edition dialog once it shows the title. */
	private String editionDialogText(final String title) throws Exception {
		Host.settleUntil(new Callable<Boolean>() {
			public Boolean call() {
				DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("detail_dialog");
				return dialog != null && dialog.getDialog() != null
						&& Host.visibleText(dialog.getDialog().getWindow().getDecorView()).contains(title);
			}
		});
		DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("detail_dialog");
		return Host.visibleText(dialog.getDialog().getWindow().getDecorView());
	}
}
