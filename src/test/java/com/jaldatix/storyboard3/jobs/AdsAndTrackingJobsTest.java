package com.jaldatix.storyboard3.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.ee.jaldatix.core.activities.WebActivity;
import com.ee.jaldatix.core.constants.CoreApiConstants;
import com.ee.jaldatix.core.utility.InternetUtility;
import com.jaldatix.storyboard3.R;
import com.jaldatix.storyboard3.start.Host;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.concurrent.Callable;

import stub.server.StoreServer;

/** J43 ads and J46 usage tracking, seen from the article feed. */
@RunWith(RobolectricTestRunner.class)
public class AdsAndTrackingJobsTest {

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

	/**
	 * J43: the server's ads for the article screen fill the grid's header and the bottom bar; a tap
	 * on the header ad counts a click at the server and opens its link, with the user id filled in,
	 * in WebActivity; a mail link in the bottom ad's page goes to the mail app; the X closes the
	 * bottom ad.
	 */
	@Test
	public void adsArePlacedClickedAndClosed() throws Exception {
		activity = Host.openFeed();
		View headerAd = ((ViewGroup) activity.findViewById(R.id.article_gv)).getChildAt(0).findViewById(R.id.ad_image);
		assertEquals(View.VISIBLE, headerAd.getVisibility());
		headerAd.performClick();
		Intent web = shadowOf(activity).getNextStartedActivity();
		assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
		assertEquals("http://content.publisher.example/Pages/ad.html?ad=3&user=0", web.getStringExtra("newsUrl"));
		// the server counted the app's click: the next one is its second
		String clicks = InternetUtility.getServerResponse(CoreApiConstants.getViewAdsURL("DEMOKEY", 3, 2));
		assertTrue(clicks, clicks.contains("\"Clicks\":2"));

		View bottomAd = ((ViewGroup) activity.findViewById(R.id.articles_ad_bottom)).getChildAt(0);
		WebView adPage = (WebView) bottomAd.findViewById(R.id.ad_webview);
		assertEquals(View.VISIBLE, adPage.getVisibility());
		assertTrue(shadowOf(adPage).getWebViewClient().shouldOverrideUrlLoading(adPage, "mailto:abonnement@publisher.example"));
		Intent mail = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, mail.getAction());
		assertEquals("mailto:abonnement@publisher.example", mail.getDataString());
		bottomAd.findViewById(R.id.ad_close).performClick();
		assertEquals(View.GONE, bottomAd.getVisibility());
	}

	/**
	 * J46: the screens push their usage to Google Analytics: the feed's screen view and the tap on
	 * an article reach the analytics library as hits (GA logs each hit it is handed; without the
	 * network permission granted on this host it sends none).
	 */
	@Test
	public void screensAndButtonsAreTracked() throws Exception {
		ShadowLog.setLoggable("GAv4", Log.VERBOSE);
		activity = Host.openFeed();
		((View) Host.viewWithText(activity.getWindow().getDecorView(), "RENTE BLIJFT GELIJK").getParent()).performClick();
		Host.settleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return hit("cd=articleDetailScreen") && hit("ea=openarticleButton, ec=button, el=Rente blijft gelijk")
						&& hit("cd=articlesScreen") && hit("ea=storyBoard3, ec=storyboard");
			}
		});
	}

	private static boolean hit(String part) {
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("GAv4")) {
			if (item.msg.startsWith("Hit delivery requested") && item.msg.contains(part)) {
				return true;
			}
		}
		return false;
	}
}
