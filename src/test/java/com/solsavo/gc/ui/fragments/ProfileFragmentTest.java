/*
 * Exercises the profile screen in several ways. It reads the stored member details, enters edit
 * mode, uses the title and gender menus and the date picker, and runs the address lookup dialog.
 * It also covers save-time validation, the contact-me switch, cancel and back while editing,
 * offline retry, token renewal and server error messages. The view helpers search the screen, its
 * action bar or the dialogs shown. The checks read back both the local MembershipDetails row and
 * the member as the StandIns loyalty service now holds it. The home field holds the current
 * activity and must be set before any view helper runs.
 */
package com.solsavo.gc.ui.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Configuration;
import android.database.Cursor;
import android.net.NetworkInfo;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.Switch;
import android.widget.TextView;

import com.solsavo.gc.AppTest;
import com.solsavo.gc.R;
import com.solsavo.gc.db.DBHelper;
import com.solsavo.gc.network.AESAlgo;
import com.solsavo.gc.network.NetworkUtil;
import com.solsavo.gc.stubs.StandIns;
import com.solsavo.gc.ui.activities.QRCodeActivity;
import com.solsavo.gc.ui.adapters.XMLParserhelper;

import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

public class ProfileFragmentTest extends AppTest {

	private static final String CARD = "2950001000012";
	/**
	 * The request the loyalty service records for a profile save. Tests check it is absent when a
	 * save must not reach the service.
	 */
	private static final String UPDATE = "PUT /mobile/loyalty/memberUpdate";
	/**
	 * Each test sets this, directly or through editProfile, before screen, tap, type or text are
	 * used; while it is null they throw.
	 */
	private ActionBarActivity home;

	/** Signs Emily in, opens Profile from the drawer, taps Edit and the contact tab. */
	private void editProfile() throws InterruptedException {
		home = pick(signIn(CARD, "emily.carter@example.com"), "Profile");
		tap(R.id.txt_edit_profile);
		tap(R.id.btn_contacts);
	}

	/** A view of the screen or of its action bar. */
	private View screen(int id) {
		View v = home.findViewById(id);
		// Falls back to the action bar's custom view, which holds some of the profile controls.
		return v != null ? v : home.getSupportActionBar().getCustomView().findViewById(id);
	}

	/** The view with this id in the dialogs shown, the latest first. */
	private static View inDialog(int id) {
		List<Dialog> shown = ShadowDialog.getShownDialogs();
		// Walks from the newest dialog back to the oldest, so an id found in stacked dialogs
		// resolves to the top one.
		for (int i = shown.size() - 1; i >= 0; i--) {
			View v = shown.get(i).findViewById(id);
			if (v != null) {
				return v;
			}
		}
		return null;
	}

	private void tap(int id) throws InterruptedException {
		screen(id).performClick();
		settle();
	}

	private void type(int id, String text) {
		((EditText) screen(id)).setText(text);
	}

	private String text(int id) {
		return ((TextView) screen(id)).getText().toString();
	}
	/** "Change address": types the postcode (if given) and line 1, searches, taps a row. */
	private static void search(String postcode, String line1, int row) throws InterruptedException {
		// Passing null keeps whatever the lookup field already holds, such as the postcode it
		// opens prefilled with.
		if (postcode != null) {
			((EditText) inDialog(R.id.edit_addr_lookup)).setText(postcode);
		}
		((EditText) inDialog(R.id.edit_addr_line11)).setText(line1);
		inDialog(R.id.search_addr).performClick();
		settle();
		ListView list = (ListView) inDialog(R.id.listView_addr);
		// performItemClick needs a row view, so getView builds a fresh one from the adapter.
		// Position and id are both set to row.
		list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
		settle();
	}

	private void lookUp(String postcode, String line1) throws InterruptedException {
		tap(R.id.change_addr);
		search(postcode, line1, 0);
		// Accepting copies the chosen address into the form fields.
		inDialog(R.id.btn_accept_addr).performClick();
		settle();
	}

	/**
	 * Fails the test when the table is empty, instead of handing back a cursor that points at no
	 * row.
	 */
	private Cursor row() {
		Cursor row = DBHelper.getDBInstance(home).getMemberShipDetails();
		assertTrue(row.moveToFirst());
		return row;
	}

	private static String column(Cursor row, String name) {
		return row.getString(row.getColumnIndex(name));
	}

	private void setStored(String column, String value) throws Exception {
		ContentValues values = new ContentValues();
		// Stored values are encrypted with the app's seed before they are written. The null where
		// clause updates every row of MembershipDetails.
		values.put(column, AESAlgo.encrypt(NetworkUtil.seed, value));
		DBHelper.getDBInstance(home).getWritableDatabase().update("MembershipDetails", values, null, null);
	}

	private static JSONObject contact() throws Exception {
		// Reads the member from the loyalty service, so assertions see exactly what a save sent.
		return StandIns.loyalty().member(CARD).getJSONObject("Contact");
	}

	private static JSONObject address() throws Exception {
		return StandIns.loyalty().member(CARD).getJSONArray("Addresses").getJSONObject(0);
	}

	@Test
	public void editMobileAndAddressThroughTheLookupThenSave() throws Exception {
		home = pick(signIn(CARD, "emily.carter@example.com"), "Profile");
		assertEquals("Emily", text(R.id.edit_first_name));
		assertEquals("14/03/1985", text(R.id.edit_dob));
		assertEquals("1250", text(R.id.edit_point_balance));
		tap(R.id.txt_edit_profile);
		tap(R.id.btn_contacts);
		assertEquals("Flat 3", text(R.id.edit_addr_line1));
		type(R.id.edit_resid_num, "07700900999");
		tap(R.id.change_addr);
		// The lookup dialog opens prefilled with the member's current postcode.
		assertEquals("LS1 4AP", ((TextView) inDialog(R.id.edit_addr_lookup)).getText().toString());
		search(null, "Flat 4", 0);
		// The picked address is shown one part per line, with a comma ending every line but the
		// last.
		assertEquals("Flat 4,\n12 Park Row,\nLeeds,\nWest Yorkshire,\nLS1 4AP",
				((TextView) inDialog(R.id.selected_addr_text)).getText().toString());
		inDialog(R.id.btn_accept_addr).performClick();
		tap(R.id.save_btn);

		assertEquals(home.getString(R.string.update_sucessfull), dialogText());
		Cursor row = row();
		// These columns compare as plain text, while PostalCode has to be decrypted first.
		assertEquals("07700900999", column(row, "MobilePhone"));
		assertEquals("Flat 4", column(row, "AddressLine1"));
		assertEquals("12 Park Row", column(row, "AddressLine2"));
		assertEquals("LS1 4AP", AESAlgo.decrypt(NetworkUtil.seed, column(row, "PostalCode")));
		assertEquals("07700900999", contact().getString("CellularPhone"));
		assertEquals("Flat 4", address().getString("PersonalStreetAddress"));
		assertEquals("12 Park Row", address().getString("PersonalStreetAddress2"));
		// After a save the form leaves edit mode: save is hidden, fields are locked and the new
		// values stay shown.
		assertEquals(View.GONE, screen(R.id.save_btn).getVisibility());
		assertFalse(screen(R.id.edit_resid_num).isEnabled());
		assertEquals("Flat 4", text(R.id.edit_addr_line1));
	}

	@Test
	public void editModeUnlocksFieldsTheMenusAndTheDatePickerWhoseValuesAreSent() throws Exception {
		home = pick(signIn(CARD, "emily.carter@example.com"), "Profile");
		assertFalse(screen(R.id.edit_title).isEnabled());
		assertFalse(screen(R.id.edit_resid_num).isEnabled());
		tap(R.id.txt_edit_profile);
		assertTrue(screen(R.id.edit_resid_num).isEnabled());
		assertFalse(screen(R.id.edit_email).isEnabled());
		assertEquals(View.VISIBLE, screen(R.id.txt_mob_num_count).getVisibility());
		// (11/40) counts the 11 characters of the stored mobile against a 40-character limit.
		assertEquals("(11/40)", text(R.id.txt_mob_num_count));
		tap(R.id.edit_title);
		PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
		// An item is chosen by calling the popup's click listener with it directly.
		shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.id.dr));
		tap(R.id.edit_gender);
		menu = ShadowPopupMenu.getLatestPopupMenu();
		shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.id.m));
		tap(R.id.edit_dob);
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// The picker's maximum date is now, within a minute, so no future birth date can be
		// picked.
		assertTrue(Math.abs(picker.getDatePicker().getMaxDate() - System.currentTimeMillis()) < 60000);
		// The month is zero-based, so 2 means March. The field shows day before month, and the
		// service receives month before day, as the assertions further down show.
		picker.updateDate(1990, 2, 5);
		answer(DatePickerDialog.BUTTON_POSITIVE);
		assertEquals("05/03/1990", text(R.id.edit_dob));
		tap(R.id.save_btn);

		// Choosing Dr is sent as "DR." and male as "M".
		assertEquals("DR.", contact().getString("MM"));
		assertEquals("M", contact().getString("MF"));
		assertEquals("03/05/1990", contact().getString("BirthDate"));
	}

	@Test
	public void menuButtonOpensTheDrawerAfterTheSystemBuildsTheScreenAgain() throws Exception {
		home = recreate(pick(signIn(CARD, "emily.carter@example.com"), "Profile"));
		tapMenu(home);
		assertTrue(drawerOpen(home));
	}

	@Test
	public void datePickerOpensOnTheScreenBuiltAfterAConfigurationChange() throws Exception {
		signIn(CARD, "emily.carter@example.com");
		// The controller is kept so that the configuration change rebuilds this same activity.
		ActivityController<QRCodeActivity> controller = Robolectric.buildActivity(QRCodeActivity.class).setup();
		home = pick(controller.get(), "Profile");
		tap(R.id.txt_edit_profile);
		tap(R.id.edit_dob);
		// The first picker is cancelled so that only the later one is left to inspect.
		answer(DatePickerDialog.BUTTON_NEGATIVE);
		Configuration night = new Configuration(home.getResources().getConfiguration());
		// Night mode is a configuration change. configurationChange returns the rebuilt activity.
		night.uiMode = Configuration.UI_MODE_TYPE_NORMAL | Configuration.UI_MODE_NIGHT_YES;
		home = controller.configurationChange(night).get();
		settle();
		tap(R.id.txt_edit_profile);
		tap(R.id.edit_dob);
		Context owner = ShadowDialog.getLatestDialog().getContext();
		// A dialog's context can be wrapped, for example in a ContextThemeWrapper, so it is
		// unwrapped until an Activity is reached. That activity must be the rebuilt one, not the
		// destroyed original.
		while (!(owner instanceof Activity)) {
			owner = ((ContextWrapper) owner).getBaseContext();
		}
		assertSame(home, owner);
	}

	@Test
	public void aSearchEntryWithoutAnAddressLeavesThePreviousAddressItsMoniker() throws Exception {
		// The second entry has an empty PartialAddress. The first entry's moniker must stay mapped
		// under its address in the static address_moniker_map.
		new XMLParserhelper().fetchXML("<QAPicklist><PicklistEntry><PartialAddress>14 Park Row, Leeds</PartialAddress>"
				+ "<Moniker>GBR|1</Moniker></PicklistEntry><PicklistEntry><PartialAddress/><Moniker>GBR|2</Moniker>"
				+ "</PicklistEntry><Total>2</Total></QAPicklist>");
		assertEquals("GBR|1", ProfileFragment.address_moniker_map.get("14 Park Row, Leeds"));
	}

	@Test
	public void lookupSplitsTheStreetLinesAndTakesEachPicksCounty() throws Exception {
		editProfile();
		lookUp("CF10 1EP", "5");
		assertEquals("5 Queen Street", text(R.id.edit_addr_line1));
		assertEquals("", text(R.id.edit_addr_line2));
		assertEquals("Cardiff", text(R.id.edit_city));
		assertEquals("South Glamorgan", text(R.id.edit_county));
		assertEquals("CF10 1EP", text(R.id.edit_postcode));
		lookUp("CF10 1EP", "7");
		assertEquals("Flat 1", text(R.id.edit_addr_line1));
		assertEquals("7 Queen Street", text(R.id.edit_addr_line2));
		assertEquals("", text(R.id.edit_county));
		assertEquals(Arrays.asList("5,CF10 1EP", "7,CF10 1EP"), StandIns.address().searches());
	}

	@Test
	public void lookupToastsABadPostcodeAndShowsTheServicesMessageForNoMatch() throws Exception {
		editProfile();
		tap(R.id.change_addr);
		((EditText) inDialog(R.id.edit_addr_lookup)).setText("LS14");
		inDialog(R.id.search_addr).performClick();
		settle();
		assertEquals(home.getString(R.string.postcode_validation_alert), ShadowToast.getTextOfLatestToast());
		assertTrue(StandIns.address().searches().isEmpty());
		((EditText) inDialog(R.id.edit_addr_lookup)).setText("ZZ1 1ZZ");
		inDialog(R.id.search_addr).performClick();
		settle();
		// When nothing matches, the dialog shows the address service's message.
		assertEquals("No matches found for ZZ1 1ZZ. Please check the postcode.", dialogText());
		tap(R.id.change_addr);
		// Reopening the lookup still shows the stored postcode, not the rejected entries.
		assertEquals("LS1 4AP", ((TextView) inDialog(R.id.edit_addr_lookup)).getText().toString());
	}

	@Test
	public void saveChecksEmailThenPostcodeThenLine1CityAndPostcodeBeforeSending() throws Exception {
		home = pick(signIn(CARD, "emily.carter@example.com"), "Profile");
		// With the stored email empty, the email field becomes editable in edit mode.
		setStored("Email", "");
		tap(R.id.txt_edit_profile);
		tap(R.id.btn_contacts);
		assertTrue(screen(R.id.edit_email).isEnabled());
		type(R.id.edit_email, "emily@");
		type(R.id.edit_postcode, "LS14");
		type(R.id.edit_addr_line1, "");
		tap(R.id.save_btn);
		assertEquals(home.getString(R.string.email_validation_alert), dialogText());
		type(R.id.edit_email, "emily@example.org");
		tap(R.id.save_btn);
		assertEquals(home.getString(R.string.post_code_vali_1), dialogText());
		type(R.id.edit_postcode, "LS1 4AP");
		tap(R.id.save_btn);
		assertEquals("Address Line1 cannot be empty. Please enter valid address", dialogText());
		type(R.id.edit_addr_line1, "1 Park Row");
		type(R.id.edit_city, "");
		tap(R.id.save_btn);
		assertEquals("City cannot be empty. Please enter valid City", dialogText());
		type(R.id.edit_city, "Leeds");
		type(R.id.edit_postcode, "");
		tap(R.id.save_btn);
		assertEquals("Post Code cannot be empty. Please enter valid Post Code", dialogText());
		// None of the failed saves reached the service, and the form stays in edit mode.
		assertFalse(StandIns.loyalty().requests().contains(UPDATE));
		assertEquals(View.VISIBLE, screen(R.id.save_btn).getVisibility());

		type(R.id.edit_postcode, "LS1 4AP");
		tap(R.id.save_btn);
		assertEquals("emily@example.org", contact().getString("EmailAddress"));
		assertEquals("emily@example.org", AESAlgo.decrypt(NetworkUtil.seed, column(row(), "Email")));
	}

	@Test
	public void contactMeSwitchedOffSendsEverySuppressFlagAsY() throws Exception {
		editProfile();
		assertTrue(((Switch) screen(R.id.yes_no)).isChecked());
		tap(R.id.yes_no);
		tap(R.id.save_btn);

		for (String flag : new String[] { "Emails", "Calls", "Faxes", "Mailings", "SMS" }) {
			// The flag name is the failure message, so a failing assertion names the flag that was
			// not Y.
			assertEquals(flag, "Y", contact().getString("SuppressAll" + flag));
		}
		assertEquals("Y", contact().getString("RETCommFromHandB"));
		// The switch's choice is stored locally as well, in the SuppressAllEmails column.
		assertEquals("Y", column(row(), "SuppressAllEmails"));
		assertFalse(((Switch) screen(R.id.yes_no)).isChecked());
	}

	@Test
	public void cancelAndBackWhileEditingAskThenYesRestoresTheStoredValues() throws Exception {
		editProfile();
		type(R.id.edit_resid_num, "000");
		tap(R.id.cancel_btn);
		assertEquals(home.getString(R.string.cancel_mesg), dialogText());
		// No keeps editing with the typed value. Yes, asked below, restores the stored mobile and
		// leaves edit mode.
		answer(AlertDialog.BUTTON_NEGATIVE);
		assertEquals("000", text(R.id.edit_resid_num));
		tap(R.id.cancel_btn);
		answer(AlertDialog.BUTTON_POSITIVE);
		assertEquals("07700900123", text(R.id.edit_resid_num));
		assertFalse(screen(R.id.edit_resid_num).isEnabled());
		assertEquals(View.GONE, screen(R.id.save_btn).getVisibility());

		tap(R.id.txt_edit_profile);
		type(R.id.edit_resid_num, "000");
		// Back while editing asks the same cancel question.
		home.onBackPressed();
		settle();
		assertEquals(home.getString(R.string.cancel_mesg), dialogText());
		answer(AlertDialog.BUTTON_POSITIVE);
		assertEquals("07700900123", text(R.id.edit_resid_num));
		// A second back, now outside edit mode, goes from profile to home without asking.
		home.onBackPressed();
		settle();
		assertTrue(home.getSupportFragmentManager().findFragmentById(R.id.frame_container) instanceof HomeFragment);
		// None of the cancelled edits reached the service.
		assertFalse(StandIns.loyalty().requests().contains(UPDATE));
	}

	@Test
	public void offlineSaveOffersTryAgainUntilOnlineThenSends() throws Exception {
		editProfile();
		type(R.id.edit_resid_num, "07700900999");
		setNetworks(NetworkInfo.State.DISCONNECTED);
		tap(R.id.save_btn);
		// Offline, save shows an error dialog whose positive button tries again. A retry that is
		// still offline shows a new dialog rather than the first one.
		assertEquals(home.getString(R.string.update_error_msg), dialogText());
		Dialog first = ShadowDialog.getLatestDialog();
		answer(AlertDialog.BUTTON_POSITIVE);
		assertTrue(ShadowDialog.getLatestDialog() != first);
		assertEquals(home.getString(R.string.update_error_msg), dialogText());
		assertFalse(StandIns.loyalty().requests().contains(UPDATE));
		// Back online, the retry from the error dialog goes through.
		setNetworks(NetworkInfo.State.CONNECTED);
		answer(AlertDialog.BUTTON_POSITIVE);

		assertEquals(home.getString(R.string.update_sucessfull), dialogText());
		assertEquals("07700900999", column(row(), "MobilePhone"));
		assertEquals("07700900999", contact().getString("CellularPhone"));
	}

	@Test
	public void expiredTokenIsRenewedAndResentAndAServerMessageReturnsToEditing() throws Exception {
		editProfile();
		type(R.id.edit_resid_num, "07700900999");
		// After expireTokens, the save issues exactly one more token and still succeeds, so
		// renewing the token and resending both happen within one tap.
		StandIns.loyalty().expireTokens();
		int tokens = StandIns.loyalty().tokensIssued();
		tap(R.id.save_btn);
		assertEquals(tokens + 1, StandIns.loyalty().tokensIssued());
		assertEquals(home.getString(R.string.update_sucessfull), dialogText());
		assertEquals("07700900999", contact().getString("CellularPhone"));

		// A stored card number that no member holds makes the service answer with a message. The
		// app shows it and, once it is dismissed, goes back to editing.
		setStored("CardNumber", "2950009000008");
		tap(R.id.txt_edit_profile);
		tap(R.id.save_btn);
		assertEquals("No member holds the card number 2950009000008.", dialogText());
		answer(AlertDialog.BUTTON_POSITIVE);
		assertEquals(View.VISIBLE, screen(R.id.save_btn).getVisibility());
		assertTrue(screen(R.id.edit_resid_num).isEnabled());
	}
}
