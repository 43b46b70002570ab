package com.solsavo.gc.ui.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.solsavo.gc.AppTest;
import com.solsavo.gc.R;
import com.solsavo.gc.db.DBHelper;
import com.solsavo.gc.network.NetworkUtil;
import com.solsavo.gc.stubs.StandIns;
import com.solsavo.gc.ui.activities.QRCodeActivity;
import com.solsavo.gc.util.Util;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;

public class CouponsFragmentTest extends AppTest {

	private static final String EMILY = "2950001000012";
	/**
	 * Set by each test's sign-in and read by every view helper, so those helpers work only after
	 * signIn has run.
	 */
	private QRCodeActivity home;

	/** The app's static screen state starts as in a new process. */
	@Before
	public void freshProcess() {
		// These static fields outlive a test in the same JVM, so each test resets them to the
		// values a new process starts with.
		Util.isAscending = false;
		CouponsFragment.isCouponDetailsViewAval = false;
	}

	@Test
	public void signedInMemberOpensCouponsFromTheDrawerAndAVouchersDetails() throws Exception {
		home = (QRCodeActivity) signIn(EMILY, "emily.carter@example.com");
		pick(home, "Coupons");

		// Counts are shown zero-padded to two digits: 3 available, 1 used and 2 expired.
		assertEquals("03 01 02", text(R.id.txt_avail_coupon_count) + " " + text(R.id.txt_used_coupon_count) + " "
				+ text(R.id.txt_expired_coupon_count));
		assertEquals("[7100000001 \u20ac5.00, 7100000002 \u20ac15.00, 7100000003 \u20ac10.00]", rows());
		tap(R.id.usedbtn);
		// The used date is ten days before today, computed from the clock so the test passes on
		// any day.
		assertEquals("[7100000004 \u20ac5.00 Used on " + day(-10) + "]", rows());
		tap(R.id.expirebtn);
		assertEquals("[7100000005 \u20ac2.50, 7100000006 \u20ac7.50]", rows());

		tap(R.id.availbtn);
		// Index 2 is the third available voucher, which lies at list position 3 because of the
		// header.
		tapRow(2);
		assertEquals(View.VISIBLE, view(R.id.coupon_details).getVisibility());
		// This voucher started 29 days ago and expires tomorrow.
		assertEquals("7100000003 Start Date: " + day(-29), text(R.id.txt_cpn_id) + " " + text(R.id.txt_start_date));
		assertEquals("€10.00 " + day(1), text(R.id.pricetxt) + " " + text(R.id.txt_expired));
		// The detail image must decode as a QR code that carries the coupon number.
		assertEquals("7100000003", qrContent((ImageView) view(R.id.barcodeimage)));
		// Tapping the list item in the detail view returns to the list and hides the details.
		tap(R.id.listitem);
		assertEquals(View.VISIBLE, list().getVisibility());
		assertEquals(View.GONE, view(R.id.coupon_details).getVisibility());
	}

	@Test
	public void homeCouponsButtonMovesVouchersPastTheirExpiryToExpired() throws Exception {
		home = (QRCodeActivity) signIn(EMILY, "emily.carter@example.com");
		// Two days later than the stored data: 7100000001 ran out the day before yesterday.
		DBHelper.getDBInstance(home).getWritableDatabase().execSQL(
				"UPDATE Coupons SET ExpireDate = ? WHERE CouponNumber = '7100000001'", new Object[] { dbTime(-2) });
		// The home screen's coupon button, rather than the drawer, opens the screen, and the
		// past-expiry voucher moves to expired: 3 1 2 becomes 2 1 3.
		home.findViewById(R.id.btn_coupon).performClick();
		settle();
		assertEquals("02 01 03", text(R.id.txt_avail_coupon_count) + " " + text(R.id.txt_used_coupon_count) + " "
				+ text(R.id.txt_expired_coupon_count));
		assertEquals("[7100000002 \u20ac15.00, 7100000003 \u20ac10.00]", rows());
		tap(R.id.expirebtn);
		assertEquals("[7100000001 \u20ac5.00, 7100000005 \u20ac2.50, 7100000006 \u20ac7.50]", rows());
	}

	@Test
	public void tabColoursAndHighlightsOfTomorrowsExpiryAndYesterdaysExpired() throws Exception {
		openCoupons();
		// Colours are read from each row's ColorDrawable background.
		int[] colours = rowColours();
		// In the available tab, only the third row, the voucher expiring tomorrow, carries the
		// used_coupon_selected colour.
		assertEquals(color(R.color.used_coupon_selected), colours[2]);
		assertTrue(colours[0] != colours[2] && colours[1] != colours[2]);
		tap(R.id.expirebtn);
		colours = rowColours();
		// In the expired tab, the second row carries the expired highlight and the first does not.
		assertEquals(color(R.color.expired_coupon_selected), colours[1]);
		assertTrue(colours[0] != colours[1]);
		// The shown tab's label uses the selected colour, and the other tabs' labels are grey.
		assertEquals(color(R.color.coupon_notification_selected), ((TextView) view(R.id.expirebtn)).getCurrentTextColor());
		assertEquals(color(R.color.coupon_notification_grey), ((TextView) view(R.id.availbtn)).getCurrentTextColor());
	}

	@Test
	public void eachSortPickFlipsTheOrderOfTheShownTab() throws Exception {
		openCoupons();
		// The first coupon-sort pick orders by value from low to high (5, 10, 15); the second pick
		// flips it to 15, 10, 5.
		sortBy(R.id.action_coupon_sort);
		assertEquals("[7100000001 \u20ac5.00, 7100000003 \u20ac10.00, 7100000002 \u20ac15.00]", rows());
		sortBy(R.id.action_coupon_sort);
		assertEquals("[7100000002 \u20ac15.00, 7100000003 \u20ac10.00, 7100000001 \u20ac5.00]", rows());
		// The expiry pick puts 7100000003, which expires tomorrow, first.
		sortBy(R.id.action_expirydate_sort);
		assertEquals("[7100000003 \u20ac10.00, 7100000001 \u20ac5.00, 7100000002 \u20ac15.00]", rows());
		tap(R.id.expirebtn);
		// On the expired tab, the expiry pick lists 7.50 before 2.50.
		sortBy(R.id.action_expirydate_sort);
		assertEquals("[7100000006 \u20ac7.50, 7100000005 \u20ac2.50]", rows());
	}

	@Test
	public void anEmptyTabShowsOneNoDataRowThatOpensNothing() throws Exception {
		// This member has no vouchers, and the postcode is given in capitals here.
		openCoupons("2950004000057", "CF10 1EP");
		assertEquals("00", text(R.id.txt_avail_coupon_count));
		// An empty tab still yields one row, which holds the no-data text.
		assertEquals("[No data available]", rows());
		// Tapping the no-data row must not open the details.
		tapRow(0);
		assertEquals(View.GONE, view(R.id.coupon_details).getVisibility());
		tap(R.id.usedbtn);
		assertEquals("[No data available]", rows());
	}

	@Test
	public void pullingDownFetchesTheMemberAgainOnceAtATime() throws Exception {
		// The local data lacks one voucher and carries an old last-updated time, so a refresh
		// shows in both the count and the divider.
		openCouponsWithout("7100000002");
		assertEquals("02 Last updated: Jan 01/09:00 AM", text(R.id.txt_avail_coupon_count) + " " + text(R.id.divider));
		int before = memberRequests();
		// Two pulls before settling cost only one GET, so a pull made while a fetch is running is
		// ignored.
		pull();
		pull();
		settle();
		assertEquals(before + 1, memberRequests());
		assertEquals("[7100000001 \u20ac5.00, 7100000002 \u20ac15.00, 7100000003 \u20ac10.00]", rows());
		// The divider shows the time that the refresh stored in preferences.
		assertEquals("03 Last updated: " + Util.getRecentUpdatedTimePref(home),
				text(R.id.txt_avail_coupon_count) + " " + text(R.id.divider));
		assertFalse(text(R.id.divider).contains("Jan 01"));
		assertEquals(View.GONE, loadingHeader().getVisibility());
	}

	@Test
	public void pullingWithAnExpiredTokenGetsANewOneAndStillUpdates() throws Exception {
		openCouponsWithout("7100000002");
		int tokens = StandIns.loyalty().tokensIssued();
		// Every token is made invalid, so the first GET is refused and the app must fetch a new
		// token and repeat the request.
		StandIns.loyalty().expireTokens();
		pull();
		settle();
		assertEquals(tokens + 1, StandIns.loyalty().tokensIssued());
		assertEquals("03", text(R.id.txt_avail_coupon_count));
		assertEquals(View.GONE, loadingHeader().getVisibility());
	}

	@Test
	public void pullingOfflineShowsTheNetworkAlertEndsTheHeaderAndAllowsTheNextPull() throws Exception {
		openCoupons();
		int before = memberRequests();
		// With the networks disconnected, the pull shows the alert and sends no GET.
		setNetworks(NetworkInfo.State.DISCONNECTED);
		pull();
		settle();
		assertEquals(home.getString(R.string.network_alert), dialogText());
		assertEquals(View.GONE, loadingHeader().getVisibility());
		assertEquals(before, memberRequests());
		// A second pull after reconnecting does send a GET, so the failed pull released its
		// running state.
		setNetworks(NetworkInfo.State.CONNECTED);
		pull();
		settle();
		assertEquals(before + 1, memberRequests());
	}

	@Test
	public void aPullThatCannotReachTheServerShowsTheAlertEndsTheHeaderAndAllowsTheNextPull() throws Exception {
		openCoupons();
		String service = NetworkUtil.MEMBER_DETAIL_URL;
		// Points the member fetch at an address where nothing listens, so the connection fails.
		NetworkUtil.MEMBER_DETAIL_URL = nothingListens();
		pull();
		settle();
		assertEquals(home.getString(R.string.generic_exception_alert), dialogText());
		assertEquals(View.GONE, loadingHeader().getVisibility());
		// The real address is restored before the next pull, so only the first pull fails.
		NetworkUtil.MEMBER_DETAIL_URL = service;
		int before = memberRequests();
		pull();
		settle();
		assertEquals(before + 1, memberRequests());
	}

	@Test
	public void helpOverlayShowsOnTheFirstVisitOnlyAndASwipeClosesIt() throws Exception {
		openCoupons();
		// The help overlay is the dialog shown on the first visit to the screen.
		Dialog help = ShadowDialog.getLatestDialog();
		View image = help.findViewById(R.id.image_help);
		long t = SystemClock.uptimeMillis();
		// A leftward swipe of 250 pixels across the help image, from x 300 to x 50 at the same
		// height.
		image.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 300, 200, 0));
		image.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 200, 200, 0));
		image.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 50, 200, 0));
		settle();
		assertFalse(help.isShowing());
		// The number of shown dialogs is recorded before leaving and returning; an unchanged count
		// means the overlay did not appear again.
		int shown = ShadowDialog.getShownDialogs().size();
		pick(home, "Home");
		pick(home, "Coupons");
		assertEquals(shown, ShadowDialog.getShownDialogs().size());
	}

	@Test
	public void couponTermsShowTheVouchersExpiryDateAndBackReturnsToTheList() throws Exception {
		openCoupons();
		tapRow(0);
		tap(R.id.coupon_term_condition_id);
		Dialog terms = ShadowDialog.getLatestDialog();
		// The first terms line names the voucher's expiry, 30 days from today.
		assertEquals("1. This coupon is valid until " + day(30) + ".",
				((TextView) terms.findViewById(R.id.termsview1)).getText().toString());
		terms.findViewById(R.id.my_btn).performClick();
		settle();
		assertFalse(terms.isShowing());
		// Back in the detail view returns to the list instead of leaving the screen.
		home.onBackPressed();
		settle();
		assertEquals(View.VISIBLE, list().getVisibility());
		assertEquals(View.GONE, view(R.id.coupon_details).getVisibility());
	}

	@Test
	public void couponsComeBackAndTheMenuButtonOpensTheDrawerAfterTheSystemBuildsTheScreenAgain() throws Exception {
		openCoupons();
		// Replaces the field, because the old activity instance is destroyed when the activity is
		// rebuilt.
		home = recreate(home);
		// After the rebuild the rows are the same, and the menu button still works.
		assertEquals("[7100000001 \u20ac5.00, 7100000002 \u20ac15.00, 7100000003 \u20ac10.00]", rows());
		tapMenu(home);
		assertTrue(drawerOpen(home));
	}

	// ---- helpers ----

	private void openCoupons() throws Exception {
		openCoupons(EMILY, "emily.carter@example.com");
	}

	private void openCoupons(String card, String emailOrPostcode) throws Exception {
		home = (QRCodeActivity) signIn(card, emailOrPostcode);
		pick(home, "Coupons");
	}

	/** Opens Coupons after the voucher has gone from the local data, with an old "last updated" time. */
	private void openCouponsWithout(String voucher) throws Exception {
		home = (QRCodeActivity) signIn(EMILY, "emily.carter@example.com");
		DBHelper.getDBInstance(home).getWritableDatabase().execSQL(
				"DELETE FROM Coupons WHERE CouponNumber = ?", new Object[] { voucher });
		// The old time is written before the screen opens, so the screen reads it on first
		// display.
		Util.getSharedPreferences(home).edit().putString("LastUpdatedDate", "Jan 01/09:00 AM").commit();
		pick(home, "Coupons");
	}

	private View view(int id) {
		return home.findViewById(id);
	}

	private String text(int id) {
		return ((TextView) view(id)).getText().toString();
	}

	private void tap(int id) throws InterruptedException {
		// settle follows every tap, so background work and posted updates finish before anything
		// is read.
		view(id).performClick();
		settle();
	}

	private ListView list() {
		return (ListView) view(R.id.coupons_listview);
	}

	/** Taps the coupon row at the given index (the list's header is position 0). */
	private void tapRow(int index) throws InterruptedException {
		ListView list = list();
		// List position is index + 1 because the header takes position 0; the index is passed as
		// the row id.
		list.performItemClick(row(index), index + 1, index);
		settle();
	}

	private View row(int index) {
		// Building the view with a null convertView gives a new row filled from the adapter's
		// data.
		return list().getAdapter().getView(index + 1, null, list());
	}

	/** Each row as "id value", with "Used on date" for used rows, or the no-data text. */
	private String rows() {
		List<String> out = new ArrayList<String>();
		// The adapter count includes the header, so coupon rows are at positions 1 to count - 1.
		for (int i = 0; i < list().getAdapter().getCount() - 1; i++) {
			View row = row(i);
			TextView noData = (TextView) row.findViewById(R.id.no_data_txt);
			// A no-data row is added by its text alone and skips the other fields.
			if (noData.getVisibility() == View.VISIBLE) {
				out.add(noData.getText().toString());
				continue;
			}
			String line = ((TextView) row.findViewById(R.id.textview1)).getText() + " "
					+ ((TextView) row.findViewById(R.id.textview5)).getText();
			String label = ((TextView) row.findViewById(R.id.textview3)).getText().toString();
			// Only used rows carry the "Used on" label, so only they get the date appended.
			out.add(label.equals("Used on")
					? line + " " + label + " " + ((TextView) row.findViewById(R.id.textview4)).getText() : line);
		}
		return out.toString();
	}

	private int[] rowColours() {
		// One colour per row, not counting the header.
		int[] colours = new int[list().getAdapter().getCount() - 1];
		for (int i = 0; i < colours.length; i++) {
			colours[i] = ((ColorDrawable) row(i).getBackground()).getColor();
		}
		return colours;
	}

	private int color(int id) {
		return home.getResources().getColor(id);
	}

	/** Taps the sort icon and picks the menu item. */
	private void sortBy(int item) throws InterruptedException {
		// The sort icon sits in the action bar's custom view.
		home.getSupportActionBar().getCustomView().findViewById(R.id.wish_arrow).performClick();
		PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
		// Calls the popup's item listener directly with the chosen menu item.
		shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(item));
		popup.dismiss();
		settle();
	}

	/** Drags the list down by 200 pixels from its top and lets go. */
	private void pull() {
		ListView list = list();
		long t = SystemClock.uptimeMillis();
		// Down at y 5, moves every 20 pixels from y 25 to y 205, then up at 205; the drag is 200
		// pixels, and each event time grows with y so the moves stay in order.
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 5, 0));
		for (int y = 25; y <= 205; y += 20) {
			list.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 100, y, 0));
		}
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 220, MotionEvent.ACTION_UP, 100, 205, 0));
	}

	private View loadingHeader() {
		// Position 0 of the adapter is the pull-to-refresh loading header.
		return list().getAdapter().getView(0, null, list());
	}

	private static int memberRequests() {
		int n = 0;
		for (String request : StandIns.loyalty().requests()) {
			// Only GET requests are counted, because member fetches use GET while updates use PUT.
			n += request.startsWith("GET ") ? 1 : 0;
		}
		return n;
	}

	private static String qrContent(ImageView image) throws Exception {
		Bitmap bitmap = ((BitmapDrawable) image.getDrawable()).getBitmap();
		int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
		bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
		// Turns the ARGB pixels into a luminance image and decodes it with the ZXing QR reader.
		return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
				new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels)))).getText();
	}

	/** The day so many days from today, as the screen shows it (dd-MMM-yyyy). */
	private static String day(int days) {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DATE, days);
		// Formatted in the JVM's default locale, as the screen formats its dates.
		return new SimpleDateFormat("dd-MMM-yyyy").format(c.getTime());
	}

	/** The end of the day so many days from today, as the database keeps expiry dates. */
	private static String dbTime(int days) {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DATE, days);
		// Only the date changes with the offset; the time is always 23:59:59, the last second of
		// that day.
		return new SimpleDateFormat("yyyy/MM/dd").format(c.getTime()) + " 23:59:59";
	}
}
