/*
 * Drives the home screen: member details, one QR page per card with its page dots, the refresh
 * button, the voucher expiry dialog, the activation panel of an inactive account, the feedback and
 * rate prompts, sign-out of a closed member, and the drawer after recreation. The static helpers
 * do several jobs. They read the fragment in the frame container, relaunch through SplashActivity,
 * run raw SQL on the app database and poll the paused main looper for timed prompts. Other tests
 * can reuse them. Most tests change the database or shared preferences first, then relaunch or
 * refresh so that the screen is rebuilt before they read it.
 */
package com.solsavo.gc.ui.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solsavo.gc.AppTest;
import com.solsavo.gc.R;
import com.solsavo.gc.db.DBHelper;
import com.solsavo.gc.network.NetworkUtil;
import com.solsavo.gc.stubs.StandIns;
import com.solsavo.gc.ui.activities.ActivationActivity;
import com.solsavo.gc.ui.activities.LoginActivity;
import com.solsavo.gc.ui.activities.QRCodeActivity;
import com.solsavo.gc.ui.activities.SplashActivity;
import com.solsavo.gc.util.Util;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

public class HomeFragmentTest extends AppTest {

	/**
	 * Card numbers of the two members used here. The second member signs in with a postcode-style
	 * value as its second argument.
	 */
	static final String EMILY = "2950001000012", TOM = "2950004000057";
	/**
	 * Expected expiry dialog text when one voucher expires tomorrow and one expired yesterday. The
	 * newline and the leading space before the second sentence are part of the comparison.
	 */
	static final String BOTH = "1 cash voucher is getting expired tomorrow.\n 1 cash voucher got expired yesterday.";
	/**
	 * Casts to QRCodeActivity, so any other activity throws ClassCastException. Returns null while
	 * the frame container is empty.
	 */
	public static Fragment shown(Activity a) {
		return ((QRCodeActivity) a).getSupportFragmentManager().findFragmentById(R.id.frame_container);
	}
	/**
	 * Calls settle() after the press, so callers can assert on the result of going back straight
	 * away.
	 */
	public static void back(Activity a) throws InterruptedException {
		a.onBackPressed();
		settle();
	}

	public static void yes() throws InterruptedException {
		answer(AlertDialog.BUTTON_POSITIVE);
	}

	/**
	 * The refresh control is looked up in the action bar's custom view under the id wish_list, not
	 * in the activity's own layout.
	 */
	static void tapRefresh(Activity a) throws InterruptedException {
		((ActionBarActivity) a).getSupportActionBar().getCustomView().findViewById(R.id.wish_list).performClick();
		settle();
	}

	/** The app launched again in the same process: the splash, then (if asked) the screen it opens. */
	static Activity launch(boolean openNext) throws InterruptedException {
		// setup() takes the splash through create, start and resume. Idling the paused main looper
		// for 3 s of clock then runs any work the splash posted with a delay of up to that long.
		Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		settle();
		// With openNext false, no activity is built from the splash's next intent and null is
		// returned. The feedback test uses this to add launches without building home.
		Activity reached = openNext ? next(splash) : null;
		settle();
		return reached;
	}

	static Activity relaunch() throws InterruptedException {
		return launch(true);
	}

	/** The text of the coupon expiry dialog showing on the home screen, or null. */
	static String expiryText(Activity home) {
		// The latest dialog can be of any kind, so one that is dismissed, or that has no
		// coupon_details view, also yields null.
		assertTrue(shown(home) instanceof HomeFragment);
		Dialog d = ShadowDialog.getLatestDialog();
		TextView text = d == null || !d.isShowing() ? null : (TextView) d.findViewById(R.id.coupon_details);
		return text == null ? null : text.getText().toString();
	}

	static void sql(String statement) {
		// Writes straight to the app database and bypasses every screen. Callers relaunch or
		// refresh afterwards so the change shows up.
		DBHelper.getDBInstance(RuntimeEnvironment.getApplication()).getWritableDatabase().execSQL(statement);
	}

	/**
	 * The prompts come from a java.util.Timer 3 s (real time) after the home screen's refresh; its
	 * post reaches the paused main looper only when the test idles it. Waits up to 4.5 s.
	 */
	static String awaitPrompt(Activity home) throws InterruptedException {
		assertTrue(shown(home) instanceof HomeFragment);
		// The reset means that a dialog shown before this call can never be returned.
		ShadowDialog.reset();
		// Each round sleeps in real time so the timer thread can post its work. It then idles the
		// main looper so that work runs on this thread. 45 rounds of 100 ms make up the budget.
		for (int i = 0; i < 45; i++) {
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idle();
			Dialog d = ShadowDialog.getLatestDialog();
			// Dismissed dialogs and dialogs that are not AlertDialogs are skipped, so the loop
			// keeps waiting for the prompt.
			if (d instanceof AlertDialog && d.isShowing()) {
				return dialogText();
			}
		}
		return null;
	}

	/**
	 * Compares constant states rather than drawable objects. Each getDrawable call returns a new
	 * object, but drawables loaded from the same resource share a ConstantState.
	 */
	static boolean activeDot(ViewGroup dots, int i) {
		return dots.getChildAt(i).getBackground().getConstantState() == RuntimeEnvironment.getApplication()
				.getResources().getDrawable(R.drawable.ic_silder_active).getConstantState();
	}

	@Test
	public void homeShowsTheMemberAndAQrPagePerCardAndRefreshRedrawsIt() throws Exception {
		Activity home = signIn(EMILY, "emily.carter@example.com");
		assertEquals("Emily Rose Carter", text(home, R.id.chris));
		assertEquals("Flat 3,12 Park Row", text(home, R.id.cust_addr));
		assertEquals("LS1 4AP", text(home, R.id.post_code));
		assertEquals("emily.carter@example.com", text(home, R.id.email_id));
		assertEquals("1250", text(home, R.id.reward_points));
		// The count and its label are two separate views, joined with a space to form the text a
		// user reads.
		assertEquals("3 Available Coupons", text(home, R.id.TextView01) + " " + text(home, R.id.TextView02));
		assertEquals(View.GONE, home.findViewById(R.id.activation_panel).getVisibility());
		// textCount reads "02", in step with the two pages the adapter reports below.
		assertEquals("02", text(home, R.id.textCount));
		ViewPager pager = home.findViewById(R.id.pager);
		ViewGroup dots = home.findViewById(R.id.image_count);
		assertEquals(2, pager.getAdapter().getCount());
		String pages = "";
		// The pager's children are the pages it has created. With only two pages, both exist at
		// once, so both card numbers must appear in the joined text.
		for (int i = 0; i < pager.getChildCount(); i++) {
			pages += ((TextView) pager.getChildAt(i).findViewById(R.id.qr_code_coupon_no)).getText() + " ";
		}
		assertTrue(pages, pages.contains("2950001000012") && pages.contains("2950001000029"));
		assertTrue(dots.getChildCount() == 2 && activeDot(dots, 0) && !activeDot(dots, 1));
		pager.setCurrentItem(1);
		settle();
		assertTrue(activeDot(dots, 1) && !activeDot(dots, 0));

		// Stale data synced long ago: the coupons button, and back, redraw home from it.
		sql("UPDATE MembershipDetails SET FName='Old'");
		Util.getSharedPreferences(home).edit().putString("LastUpdatedDate", "Jan 01/09:00 AM").commit();
		click(home, R.id.btn_coupon);
		assertTrue(shown(home) instanceof CouponsFragment);
		back(home);
		assertEquals("Old Rose Carter", text(home, R.id.chris));
		assertEquals("Last updated: Jan 01/09:00 AM", text(home, R.id.chris1));
		// A refresh must fetch again: the name goes back to the service's value, the stored row is
		// overwritten, and the timestamp moves on.
		tapRefresh(home);
		assertEquals("Emily Rose Carter", text(home, R.id.chris));
		Cursor member = DBHelper.getDBInstance(home).getMemberShipDetails();
		assertTrue(member.moveToFirst());
		assertEquals("Emily", member.getString(member.getColumnIndex("FName")));
		// The pattern asks for a three-letter month, two digits, a slash, hh:mm, a space and AM or
		// PM. The lookahead rejects the old stored value.
		assertTrue(text(home, R.id.chris1).matches("Last updated: (?!Jan 01/09:00)\\w{3} \\d\\d/\\d\\d:\\d\\d [AP]M"));
	}

	@Test
	public void expiryDialogCountsVouchersExpiringTomorrowAndExpiredYesterday() throws Exception {
		Activity home = signIn(EMILY, "emily.carter@example.com");
		// After a refresh, this member's vouchers give one voucher expiring tomorrow and one
		// expired yesterday, which is the BOTH text.
		tapRefresh(home);
		assertEquals(BOTH, expiryText(home));
		// The dialog's viewbtn leads to the coupons list.
		ShadowDialog.getLatestDialog().findViewById(R.id.viewbtn).performClick();
		settle();
		assertTrue(shown(home) instanceof CouponsFragment);

		// Offline, a relaunch reads the database, where the vouchers are moved to each case.
		setNetworks(NetworkInfo.State.DISCONNECTED);
		home = relaunch();
		assertEquals("Emily Rose Carter", text(home, R.id.chris));
		assertEquals(BOTH, expiryText(home));
		// Marking this voucher Used removes the expiring-tomorrow case and leaves only the expired
		// one.
		sql("UPDATE Coupons SET CouponStatus='Used' WHERE CouponNumber='7100000003'");
		assertEquals("1 cash voucher got expired yesterday.", expiryText(relaunch()));
		// Copies the expired voucher's date onto a second voucher and marks it Expired. Two
		// expired yesterday gives the plural wording.
		sql("UPDATE Coupons SET CouponStatus='Expired', ExpireDate=(SELECT ExpireDate FROM Coupons"
				+ " WHERE CouponNumber='7100000006') WHERE CouponNumber='7100000005'");
		assertEquals("2 cash vouchers got expired yesterday.", expiryText(relaunch()));
		// Every row becomes Available and due tomorrow. Six rows give "6 cash vouchers".
		sql("UPDATE Coupons SET CouponStatus='Available', ExpireDate='" + Util.getSystemNextDayTime() + "'");
		assertEquals("6 cash vouchers are getting expired tomorrow.", expiryText(relaunch()));
		// okbtn dismisses the dialog, so the next relaunch starts with no expiry dialog showing.
		ShadowDialog.getLatestDialog().findViewById(R.id.okbtn).performClick();
		// A far-future date puts every voucher outside both windows, so no dialog shows and
		// expiryText returns null.
		sql("UPDATE Coupons SET ExpireDate='2999/01/01 00:00:00'");
		assertNull(expiryText(relaunch()));
	}

	@Test
	public void inactiveAccountShowsNoCouponsAndAnActivationPanelLeadingToActivation() throws Exception {
		// This member's sign-in lands on the activation screen. Choosing activate later and
		// confirming with yes leads on to home.
		Activity activation = signIn("2950002000035", "david.patel@example.com");
		click(activation, R.id.btn_activate_later);
		yes();
		Activity home = next(activation);
		settle();
		assertEquals("0", text(home, R.id.TextView01));
		assertEquals(View.VISIBLE, home.findViewById(R.id.activation_panel).getVisibility());
		assertEquals(View.GONE, home.findViewById(R.id.activatedText).getVisibility());

		click(home, R.id.checkbox);
		// The checkbox finishes home and starts ActivationActivity. The second read below shows
		// that no second start was queued.
		assertTrue(home.isFinishing());
		assertEquals(ActivationActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
		assertNull("one tap, one start", shadowOf(home).getNextStartedActivity());

		// Back on a freshly built home for the still-inactive account finishes it and starts
		// activation, instead of just closing.
		home = Robolectric.buildActivity(QRCodeActivity.class).setup().get();
		back(home);
		assertTrue(home.isFinishing());
		assertEquals(ActivationActivity.class, next(home).getClass());
	}

	@Test
	public void feedbackPromptIsDueOnTheSecondCountedLaunchThenEveryFifthAndShowsOnce() throws Exception {
		// The prompt comes on the relaunch that follows sign-in and one bare launch. After that it
		// skips the relaunch that follows three more bare launches and comes on the next one.
		signIn(TOM, "CF10 1EP");
		launch(false);
		Activity home = relaunch();
		assertEquals(home.getString(R.string.app_feedback_msg), awaitPrompt(home));
		yes();
		// Answering yes opens the feedback form in the frame container.
		assertTrue(shown(home) instanceof FeedbackFragment);
		back(home);
		assertTrue(shown(home) instanceof HomeFragment);
		// Coming back home must not show the prompt again.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());

		// The loop variable only numbers the launches. Each call runs the splash without building
		// home.
		for (int launch = 3; launch <= 5; launch++) {
			launch(false);
		}
		assertNull(awaitPrompt(relaunch()));
		assertEquals(home.getString(R.string.app_feedback_msg), awaitPrompt(relaunch()));
	}

	/**
	 * Backdates last_dialog_shown by whole days in milliseconds. For example, 30 days is
	 * 2,592,000,000 ms before now.
	 */
	static void lastLaunchDaysAgo(int days) {
		Util.getSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putLong("last_dialog_shown", System.currentTimeMillis() - Duration.ofDays(days).toMillis()).commit();
	}

	@Test
	public void ratePromptIsDueThirtyDaysAfterTheLastLaunchAndOpensTheStorePage() throws Exception {
		signIn(TOM, "CF10 1EP");
		lastLaunchDaysAgo(30);
		Activity home = relaunch();
		assertEquals(home.getString(R.string.market_feedback_msg), awaitPrompt(home));
		// Registers an activity that resolves https VIEW intents, so the store link the rate
		// prompt opens has a handler in the package manager.
		ComponentName browser = new ComponentName("com.example.browser", "com.example.browser.Browser");
		IntentFilter web = new IntentFilter(Intent.ACTION_VIEW);
		web.addCategory(Intent.CATEGORY_DEFAULT);
		web.addDataScheme("https");
		shadowOf(home.getPackageManager()).addActivityIfNotPresent(browser);
		shadowOf(home.getPackageManager()).addIntentFilterForActivity(browser, web);
		yes();
		// Yes on the rate prompt starts a VIEW intent for the app's store page.
		Intent store = shadowOf(home).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals("https://play.google.com/store/apps/details?id=com.solsavo.gc", store.getDataString());

		// The second launch brings the feedback prompt alone: the rate prompt was shown.
		assertEquals(home.getString(R.string.app_feedback_msg), awaitPrompt(relaunch()));
		// 29 days is under the 30-day mark, and the feedback prompt is not due on this launch
		// either, so nothing shows.
		lastLaunchDaysAgo(29);
		assertNull(awaitPrompt(relaunch()));
	}

	/**
	 * Counts the recorded loyalty requests whose path ends in /member. A save such as memberUpdate
	 * does not match.
	 */
	static int enquiries() {
		return (int) StandIns.loyalty().requests().stream().filter(r -> r.endsWith("/member")).count();
	}

	@Test
	public void relaunchRefreshesOncePerLaunchAndSendsDeviceFeedbackOnce() throws Exception {
		signIn(EMILY, "emily.carter@example.com");
		assertEquals(1, StandIns.loyalty().feedback().size());
		int enquiries = enquiries();
		Activity home = relaunch();
		// A relaunch adds exactly one member fetch. The device feedback entry recorded at sign-in
		// stays the only one.
		assertEquals(enquiries + 1, enquiries());
		assertEquals(1, StandIns.loyalty().feedback().size());
		click(home, R.id.btn_coupon);
		back(home);
		// Returning from the coupons screen must not fetch again.
		assertEquals(enquiries + 1, enquiries());
	}

	@Test
	public void closedStatusSeenOnRefreshSignsOutWithTheMemberClosedDialog() throws Exception {
		Activity home = signIn(EMILY, "emily.carter@example.com");
		// The stand-in offers no way to close a member: the stored card becomes a closed member's.
		Util.getSharedPreferences(home).edit().putString("RFLCardNumber", "2950003000041").commit();
		// The refresh fetches the member by the stored card number, which is now a closed
		// member's.
		tapRefresh(home);
		assertTrue(home.isFinishing());
		assertEquals(LoginActivity.class, next(home).getClass());
		assertEquals(home.getString(R.string.member_ship_closed), dialogText());
		// getBoolean defaults to true here, so the check passes only if isLoggedIn is stored as
		// false, not merely removed.
		assertFalse(Util.getSharedPreferences(home).getBoolean("isLoggedIn", true));
		assertFalse(DBHelper.getDBInstance(home).getMemberShipDetails().moveToFirst());
	}

	@Test
	public void refreshThatFindsTheAccountActiveShowsTheActivePanels() throws Exception {
		Activity home = signIn(EMILY, "emily.carter@example.com");
		// Shown as inactive since the last sync; the service now answers "Active".
		Util.getSharedPreferences(home).edit().putBoolean("activated", false).commit();
		// A new QRCodeActivity reads the false flag and shows the activation panel until the
		// refresh corrects it.
		home = Robolectric.buildActivity(QRCodeActivity.class).setup().get();
		assertEquals(View.VISIBLE, home.findViewById(R.id.activation_panel).getVisibility());
		tapRefresh(home);
		assertEquals(View.GONE, home.findViewById(R.id.activation_panel).getVisibility());
		assertEquals(View.VISIBLE, home.findViewById(R.id.activatedText).getVisibility());
	}

	@Test
	public void exitingWithinThreeSecondsOfARefreshLeavesNoPromptToCrashOnTheClosedScreen() throws Exception {
		signIn(TOM, "CF10 1EP");
		// A launch opens home with a refresh, as the splash screen asks.
		NetworkUtil.isHomeScreenlaunched = true;
		ActivityController<QRCodeActivity> launched = Robolectric.buildActivity(QRCodeActivity.class).setup();
		settle();
		// Back followed by yes leaves the app. The activity is then destroyed inside the 3 s
		// window before the prompt timer fires.
		back(launched.get());
		yes();
		List<Throwable> crashes = Collections.synchronizedList(new ArrayList<Throwable>());
		Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
		// Collects exceptions that nothing else handles on any thread, including the timer thread.
		// The previous handler is restored in finally so later tests keep it.
		Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
		try {
			launched.pause().stop().destroy();
			// 3.5 s covers the timer's 3 s delay with some margin.
			Thread.sleep(3500);
		} finally {
			Thread.setDefaultUncaughtExceptionHandler(before);
		}
		// Comparing the list's text means a failure message shows every exception that was caught.
		assertEquals("[]", crashes.toString());
	}

	@Test
	public void menuButtonOpensTheDrawerAfterTheSystemBuildsTheScreenAgain() throws Exception {
		Activity home = recreate(signIn(EMILY, "emily.carter@example.com"));
		tapMenu(home);
		assertTrue(drawerOpen(home));
	}
}
