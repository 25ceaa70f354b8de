package com.jaldatix.storyboard3.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.ee.jaldatix.core.activities.SubscriptionCoreActivity;
import com.ee.jaldatix.core.constants.CoreConstant;
import com.ee.jaldatix.core.dto.payment.utils.IabHelper;
import com.ee.jaldatix.core.dto.payment.utils.Purchase;
import com.ee.jaldatix.core.manager.navigation.NavMenuDao;
import com.ee.jaldatix.core.utility.SharedPreferenceManager;
import com.ee.jaldatix.core.views.sectionlist.SectionRowItem;
import com.jaldatix.storyboard3.R;
import com.jaldatix.storyboard3.RegisterActivity;
import com.jaldatix.storyboard3.StoryBoard3MagazineActivity;
import com.jaldatix.storyboard3.SubscriptionActivity;
import com.jaldatix.storyboard3.start.Host;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;
import java.util.concurrent.Callable;

import stub.server.StoreServer;

/** J31-J38: the account screen and what it leads to, against the stand-in store server. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

	private static final String EMAIL = "lezer@mail.example";
	private static final String PASSWORD = "geheim";

	private StoreServer server;
	private AlertDialog lastAlert;

	@Before
	public void setUp() throws Exception {
		server = Host.startApp();
	}

	@After
	public void tearDown() throws Exception {
		setPurchase(null);
		server.stop();
	}

	/** J31: the side menu's account item opens the account screen, logged out with its login form;
	 *  after a login the screen, opened again, asks the server and shows the account. */
	@Test
	public void accountScreenShowsTheLoginState() throws Exception {
		Activity account = openAccount();
		assertEquals(View.VISIBLE, account.findViewById(R.id.credential_ll).getVisibility());
		assertEquals(View.GONE, account.findViewById(R.id.ur_subscription_ll).getVisibility());

		logIn(account, EMAIL, PASSWORD);
		waitForLoggedIn(account);
		Activity again = openAccount();
		assertEquals(View.GONE, again.findViewById(R.id.main_scroll_view).getVisibility());
		String shown = Host.visibleText(again.findViewById(R.id.ur_subscription_ll));
		assertTrue(shown, shown.contains(EMAIL) && shown.contains("Weekblad Actueel jaarabonnement"));
	}

	/** J32: a wrong password is refused; the right one shows the account's email and subscription. */
	@Test
	public void logInRefusesAWrongPasswordAndTakesTheRightOne() throws Exception {
		Activity account = openAccount();
		logIn(account, EMAIL, "fout");
		waitForAlert(account.getString(R.string.login_fail_title));
		assertFalse(SharedPreferenceManager.loggedIn(account));
		assertEquals(View.VISIBLE, account.findViewById(R.id.credential_ll).getVisibility());

		logIn(account, EMAIL, PASSWORD);
		waitForLoggedIn(account);
		assertTrue(SharedPreferenceManager.loggedIn(account));
		assertEquals(View.GONE, account.findViewById(R.id.credential_ll).getVisibility());
		assertTrue(Host.visibleText(account.findViewById(R.id.subscription_title_ll)).contains("Weekblad Actueel jaarabonnement"));
	}

	/** J33: logging out empties the form and drops the session, so the screen opened again is logged out. */
	@Test
	public void logOutReturnsToTheLoginForm() throws Exception {
		Activity account = openAccount();
		logIn(account, EMAIL, PASSWORD);
		waitForLoggedIn(account);
		account.findViewById(R.id.logout_tv).performClick();
		assertEquals(View.VISIBLE, account.findViewById(R.id.credential_ll).getVisibility());
		assertEquals(View.GONE, account.findViewById(R.id.ur_subscription_ll).getVisibility());
		assertEquals("", ((TextView) account.findViewById(R.id.username_et)).getText().toString());
		assertFalse(SharedPreferenceManager.loggedIn(account));

		Activity again = openAccount();
		assertEquals(View.VISIBLE, again.findViewById(R.id.main_scroll_view).getVisibility());
		assertEquals(View.GONE, again.findViewById(R.id.ur_subscription_ll).getVisibility());
	}

	/** J34: "create account" opens the publisher's register page in RegisterActivity's web view. */
	@Test
	public void registerOpensTheRegisterPage() throws Exception {
		Activity account = openAccount();
		View register = account.findViewById(R.id.register_tv);
		assertTrue(register.isShown());
		register.performClick();
		Intent next = shadowOf(account).getNextStartedActivity();
		assertEquals(RegisterActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("register", next.getStringExtra("loadWebUrl"));
		Activity page = Robolectric.buildActivity(RegisterActivity.class, next).setup().get();
		WebView web = (WebView) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals(CoreConstant.ArticlesAPI_RegisterURL, shadowOf(web).getLastLoadedUrl());
	}

	/** J35: forgot password asks for an email when none is typed; for a known email the server
	 *  answers "1" and no alert follows, for an unknown one the "Forget Password" alert does. */
	@Test
	public void forgotPasswordSendsTheEmail() throws Exception {
		Activity account = openAccount();
		View forgot = account.findViewById(R.id.forgot_password_tv);
		forgot.performClick();
		assertEquals("Please enter email", shadowOf(waitForAlert("Forget Password")).getMessage().toString());
		type(account, R.id.username_et, EMAIL);
		forgot.performClick();
		type(account, R.id.username_et, "niemand@mail.example");
		forgot.performClick();
		// The requests run in order, so the unknown address's alert comes after the known one's answer.
		assertEquals("", shadowOf(waitForAlert("Forget Password")).getMessage().toString());
		int alerts = 0;
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			alerts += d instanceof AlertDialog && "Forget Password".equals(String.valueOf(shadowOf((AlertDialog) d).getTitle())) ? 1 : 0;
		}
		assertEquals(2, alerts);
	}

	/** J36: on the account screen of an earlier login, a repeat that differs is refused; otherwise the
	 *  server takes the new password (with a space and an ampersand), which the next login then needs.
	 *  A change that cannot reach the server says it failed. */
	@Test
	public void changePasswordTakesTheNewPassword() throws Exception {
		Activity first = openAccount();
		logIn(first, EMAIL, PASSWORD);
		waitForLoggedIn(first);
		Activity account = openAccount();
		waitForLoggedIn(account);
		type(account, R.id.current_password_et, PASSWORD);
		type(account, R.id.new_password_et, "nieuw & 123");
		type(account, R.id.repeat_new_password_et, "nieuw & 321");
		account.findViewById(R.id.change_tv).performClick();
		waitForAlert(account.getString(R.string.wrong_password_title));
		type(account, R.id.repeat_new_password_et, "nieuw & 123");
		account.findViewById(R.id.change_tv).performClick();

		account.findViewById(R.id.logout_tv).performClick();
		logIn(account, EMAIL, PASSWORD);
		waitForAlert(account.getString(R.string.login_fail_title));
		logIn(account, EMAIL, "nieuw & 123");
		waitForLoggedIn(account);

		server.stop();
		account.findViewById(R.id.change_tv).performClick();
		waitForAlert(account.getString(R.string.change_password_fail_title));
	}

	/** J37: a wrong member code is refused; the right one is accepted and gives this device the
	 *  Tuinmaand subscription, so Tuinmaand's paid edition is free in the kiosk and Weekblad's is not.
	 *  (A tall screen, so that the kiosk makes both stores' rows.) */
	@Test
	@Config(qualifiers = "h1000dp")
	public void memberCodeMakesTheStoreFree() throws Exception {
		Activity account = openAccount();
		assertTrue(account.findViewById(R.id.member_code_et).isShown());
		type(account, R.id.member_code_et, "FOUT");
		account.findViewById(R.id.continue_tv).performClick();
		Host.settleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return "Code is not accepted...".equals(ShadowToast.getTextOfLatestToast());
			}
		});
		type(account, R.id.member_code_et, "TUIN2024");
		account.findViewById(R.id.continue_tv).performClick();
		waitForText(account, R.id.member_code_tv, account.getString(R.string.code_accepted));
		assertEquals(View.GONE, account.findViewById(R.id.member_code_et).getVisibility());
		assertEquals(account.getString(R.string.enter_code), ((TextView) account.findViewById(R.id.continue_tv)).getText().toString());

		// The kiosk asks the server each edition's price: Tuinmaand's paid edition now reads free.
		final Activity kiosk = openKiosk();
		Host.settleUntil(new Callable<Boolean>() {
			public Boolean call() {
				String text = Host.visibleText(kiosk.getWindow().getDecorView());
				return text.contains("Tuinmaand zomer\nDownload\n");
			}
		});
		assertTrue(Host.visibleText(kiosk.getWindow().getDecorView()).contains("Weekblad Actueel 3/2024\nKoop € 2.99\n"));
	}

	/** J38: add subscription lists subscriptions and products; billing answers unpaid, so buying ends
	 *  in the try-again alert; a purchase that the test sets ends paid, its OK sends the server's
	 *  subscribe call, and the list opened again shows the subscription in use. */
	@Test
	public void buySubscriptionUnpaidThenPaid() throws Exception {
		Activity account = openAccount();
		logIn(account, EMAIL, PASSWORD);
		waitForLoggedIn(account);
		account.findViewById(R.id.add_subscription_tv).performClick();
		Intent next = shadowOf(account).getNextStartedActivity();
		assertEquals(SubscriptionActivity.class.getName(), next.getComponent().getClassName());

		Activity list = openSubscriptions(next);
		View row = row(list, "Tuinmaand jaarabonnement");
		assertEquals(View.GONE, row.findViewById(R.id.check_iv).getVisibility());
		assertEquals(View.VISIBLE, row(list, "Weekblad Actueel jaarabonnement").findViewById(R.id.check_iv).getVisibility());
		row.findViewById(R.id.subscribe_btn).performClick();
		waitForAlert(list.getString(R.string.purchase_error_title));

		setPurchase(new Purchase("tuinmaand_jaar", "GPA.0001", ""));
		row.findViewById(R.id.subscribe_btn).performClick();
		AlertDialog paid = waitForAlert(list.getString(R.string.purchase_success_title));
		paid.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The button's click arrives through the main looper; the subscribe call it sends then runs
		// before the requests of the list opened again (the app's requests run in order).
		ShadowLooper.idleMainLooper();
		Activity again = openSubscriptions(next);
		assertEquals(View.VISIBLE, row(again, "Tuinmaand jaarabonnement").findViewById(R.id.check_iv).getVisibility());
	}

	/** J38: the subscription list turned with the device shows one list, with its subscriptions. */
	@Test
	public void subscriptionListSurvivesRotation() throws Exception {
		Activity account = openAccount();
		account.findViewById(R.id.add_subscription_tv).performClick();
		Intent next = shadowOf(account).getNextStartedActivity();
		ActivityController<SubscriptionActivity> controller = Robolectric.buildActivity(SubscriptionActivity.class, next).setup();
		controller.recreate();
		SubscriptionActivity turned = controller.get();
		assertEquals(1, turned.getSupportFragmentManager().getFragments().size());
		final ListView list = (ListView) turned.findViewById(R.id.product_lv);
		Host.settleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return list.getAdapter() != null && list.getAdapter().getCount() == 5;
			}
		});
	}

	// ---------------------------------------------------------------- helpers

	/** The kiosk, once it shows the first store's newest edition. */
	private static Activity openKiosk() throws Exception {
		final Activity kiosk = Robolectric.buildActivity(StoryBoard3MagazineActivity.class).setup().get();
		Host.settleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return Host.visibleText(kiosk.getWindow().getDecorView()).contains("Weekblad Actueel 3/2024");
			}
		});
		return kiosk;
	}

	/** The account screen as a user opens it: the kiosk's side menu, item "subscriber" (which starts
	 *  SubscriptionCoreActivity and finishes the kiosk), once its login check has answered. */
	private static Activity openAccount() throws Exception {
		Activity kiosk = openKiosk();
		kiosk.findViewById(R.id.action_drawer_show).performClick();
		ListView menu = (ListView) kiosk.findViewById(R.id.left_drawer_list);
		int item = 0;
		while (!"subscriber".equals(((NavMenuDao) menu.getAdapter().getItem(item)).getNavigationCallbackTag())) {
			item++;
		}
		menu.performItemClick(null, item, item);
		Intent next = shadowOf(kiosk).getNextStartedActivity();
		assertEquals(SubscriptionCoreActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(kiosk.isFinishing());
		Activity account = Robolectric.buildActivity(SubscriptionCoreActivity.class, next).setup().get();
		waitForProgress();
		return account;
	}

	/** The subscription list, once subscriptions and products have both arrived. */
	private static Activity openSubscriptions(Intent intent) throws Exception {
		Activity activity = Robolectric.buildActivity(SubscriptionActivity.class, intent).setup().get();
		final ListView list = (ListView) activity.findViewById(R.id.product_lv);
		Host.settleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return list.getAdapter() != null && list.getAdapter().getCount() == 5;
			}
		});
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 4000);
		return activity;
	}

	/** The list row of the subscription or product with the given title. */
	private static View row(Activity activity, String title) {
		ListView list = (ListView) activity.findViewById(R.id.product_lv);
		for (int i = 0; i < list.getChildCount(); i++) {
			Object item = list.getAdapter().getItem(list.getFirstVisiblePosition() + i);
			if (item instanceof SectionRowItem && title.equals(((SectionRowItem) item).subscription.subscriptionTitle)) {
				return list.getChildAt(i);
			}
		}
		throw new AssertionError("no row " + title);
	}

	private static void logIn(Activity account, String email, String password) {
		type(account, R.id.username_et, email);
		type(account, R.id.password_et, password);
		account.findViewById(R.id.login_tv).performClick();
	}

	private static void type(Activity activity, int id, String text) {
		((TextView) activity.findViewById(id)).setText(text);
	}

	private static void waitForProgress() throws Exception {
		Host.settleUntil(new Callable<Boolean>() {
			public Boolean call() {
				Dialog d = ShadowDialog.getLatestDialog();
				return !(d instanceof ProgressDialog) || !d.isShowing();
			}
		});
	}

	/** Waits for the logged-in view with the account's email (the email field keeps it after a logout). */
	private static void waitForLoggedIn(final Activity account) throws Exception {
		Host.settleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return account.findViewById(R.id.ur_subscription_ll).getVisibility() == View.VISIBLE
						&& EMAIL.equals(((TextView) account.findViewById(R.id.loggedin_username_et)).getText().toString());
			}
		});
	}

	private static void waitForText(final Activity activity, final int id, final String text) throws Exception {
		Host.settleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return text.equals(((TextView) activity.findViewById(id)).getText().toString());
			}
		});
	}

	/** Waits for a new alert with the given title and returns it. */
	private AlertDialog waitForAlert(final String title) throws Exception {
		Host.settleUntil(new Callable<Boolean>() {
			public Boolean call() {
				AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
				return d != null && d != lastAlert && d.isShowing() && title.equals(String.valueOf(shadowOf(d).getTitle()));
			}
		});
		lastAlert = ShadowAlertDialog.getLatestAlertDialog();
		return lastAlert;
	}

	/** The billing stand-in's test hook: the next purchase flow for its sku ends paid. */
	private static void setPurchase(Purchase purchase) throws Exception {
		Method set = IabHelper.class.getDeclaredMethod("setPurchaseForTest", Purchase.class);
		set.setAccessible(true);
		set.invoke(null, purchase);
	}
}
