package com.solsavo.gc.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.net.NetworkInfo;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.TextView;

import com.solsavo.gc.AppTest;
import com.solsavo.gc.R;
import com.solsavo.gc.db.DBHelper;
import com.solsavo.gc.network.AESAlgo;
import com.solsavo.gc.network.NetworkUtil;
import com.solsavo.gc.stubs.StandIns;
import com.solsavo.gc.util.Util;

import java.util.Collections;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class ActivationActivityTest extends AppTest {

	private static final String CARD = "2950002000035";
	private static final String UPDATE = "PUT /mobile/loyalty/memberUpdate";

	private static ActivationActivity signInNotActivated() throws InterruptedException {
		return (ActivationActivity) signIn(CARD, "david.patel@example.com");
	}

	private static int buttonDrawable(Activity a) {
		// The tick state is read from which drawable resource the checkbox button was created
		// from.
		return shadowOf(((CheckBox) a.findViewById(R.id.chkbox)).getButtonDrawable()).getCreatedFromResId();
	}

	private static int updates() {
		return Collections.frequency(StandIns.loyalty().requests(), UPDATE);
	}

	@Test
	public void tickAndActivateActivatesTheMemberAndOpensHome() throws Exception {
		ActivationActivity activation = signInNotActivated();
		assertEquals("David Patel", text(activation, R.id.chris));
		assertEquals("8 Oxford Road", text(activation, R.id.addr).trim());
		assertEquals("M1 1AE", text(activation, R.id.postal));
		assertEquals("david.patel@example.com", text(activation, R.id.email_txt));

		click(activation, R.id.chkbox);
		assertEquals(R.drawable.welcome_check_active, buttonDrawable(activation));
		click(activation, R.id.btn_contacts);
		// Home opens only after the success dialog's OK.
		assertEquals(activation.getString(R.string.activation_success), dialogText());
		answer(DialogInterface.BUTTON_POSITIVE);

		Activity home = next(activation);
		assertEquals(QRCodeActivity.class, home.getClass());
		assertEquals("Active", StandIns.loyalty().member(CARD).getString("Status"));
		assertEquals("Y", StandIns.loyalty().member(CARD).getString("RETTermsCondAcceptFlag"));
		// Home then shows the activated text and hides the activation panel.
		assertEquals(View.VISIBLE, home.findViewById(R.id.activatedText).getVisibility());
		assertEquals(View.GONE, home.findViewById(R.id.activation_panel).getVisibility());
	}

	@Test
	public void activateWithoutTheTickAsksForTheTermsAndSendsNothing() throws Exception {
		ActivationActivity activation = signInNotActivated();
		click(activation, R.id.chkbox);
		click(activation, R.id.chkbox);
		// Two taps leave the box unticked.
		assertEquals(R.drawable.welcome_check_inactive, buttonDrawable(activation));
		click(activation, R.id.btn_contacts);
		assertEquals(activation.getString(R.string.term_condition_msg), dialogText());
		// Without the tick no update request is sent at all.
		assertEquals(0, updates());
	}

	@Test
	public void expiredTokenIsRenewedAndARefusalShowsTheServersMessage() throws Exception {
		ActivationActivity activation = signInNotActivated();
		// the stored card is one the service does not know, so the resent update is refused
		DBHelper.getDBInstance(activation).getWritableDatabase().execSQL(
				"UPDATE MembershipDetails SET CardNumber = ?",
				new Object[] { AESAlgo.encrypt(NetworkUtil.seed, "2950009999999") });
		// With tokens expired the first update is refused, so the app fetches one new token and
		// resends: one more token issued and two updates.
		StandIns.loyalty().expireTokens();
		int tokens = StandIns.loyalty().tokensIssued();

		click(activation, R.id.chkbox);
		click(activation, R.id.btn_contacts);
		assertEquals(tokens + 1, StandIns.loyalty().tokensIssued());
		assertEquals(2, updates());
		// The resend is refused for the unknown card, and the server's own message is shown while
		// the screen stays open.
		assertEquals("No member holds the card number 2950009999999.", dialogText());
		assertNull(next(activation));
		assertFalse(activation.isFinishing());
	}

	@Test
	public void activateOfflineLeavesTheAccountNotActivated() throws Exception {
		ActivationActivity activation = signInNotActivated();
		setNetworks(NetworkInfo.State.DISCONNECTED);
		click(activation, R.id.chkbox);
		click(activation, R.id.btn_contacts);
		// Offline, activated is not set to true.
		assertFalse(Util.getSharedPreferences(activation).getBoolean("activated", false));
	}

	@Test
	public void activateThatCannotReachTheServerShowsTheAlertAndClearsTheProgress() throws Exception {
		ActivationActivity activation = signInNotActivated();
		// Points the update at a local port where nothing listens; the generic alert shows and the
		// progress dialog is gone.
		NetworkUtil.MEMBER_UPDATE_URL = nothingListens();
		click(activation, R.id.chkbox);
		click(activation, R.id.btn_contacts);
		assertEquals(activation.getString(R.string.generic_exception_alert), dialogText());
		assertFalse(progressShowing());
	}

	@Test
	public void activateLaterGoesHomeWhoseActivatePromptComesBackAndBackReturnsHome() throws Exception {
		ActivationActivity activation = signInNotActivated();
		click(activation, R.id.btn_activate_later);
		assertEquals(activation.getString(R.string.activation_later), dialogText());
		answer(DialogInterface.BUTTON_POSITIVE);
		// Reading with a default of true yields false only if activated was written as false, so
		// activating later stores it explicitly.
		assertFalse(Util.getSharedPreferences(activation).getBoolean("activated", true));
		// Activating later sends no update; the server still has the member as Not Activated.
		assertEquals("Not Activated", StandIns.loyalty().member(CARD).getString("Status"));

		Activity home = next(activation);
		// Home keeps offering activation; tapping coupons asks to activate first, and yes opens a
		// screen marked as started from home.
		assertEquals(View.VISIBLE, home.findViewById(R.id.activation_panel).getVisibility());
		click(home, R.id.btn_coupon);
		answer(DialogInterface.BUTTON_POSITIVE);
		Activity fromHome = next(home);
		assertTrue(fromHome.getIntent().getBooleanExtra("isFromHomeScreen", false));

		// Back from that screen returns to home and finishes it.
		fromHome.onBackPressed();
		settle();
		assertEquals(QRCodeActivity.class, next(fromHome).getClass());
		assertTrue(fromHome.isFinishing());
	}

	@Test
	public void backAndSignOutAskAndYesOpensLogin() throws Exception {
		ActivationActivity activation = signInNotActivated();
		activation.onBackPressed();
		settle();
		assertEquals(activation.getString(R.string.sign_out_alert), dialogText());
		// No keeps the screen and starts nothing.
		answer(DialogInterface.BUTTON_NEGATIVE);
		assertNull(next(activation));

		click(activation, R.id.sign_out_btn);
		assertEquals(activation.getString(R.string.sign_out_alert), dialogText());
		answer(DialogInterface.BUTTON_POSITIVE);
		assertEquals(LoginActivity.class, next(activation).getClass());
	}

	@Test
	public void termsLinkOpensTheBundledPageInADialogThatCloseDismisses() throws Exception {
		ActivationActivity activation = signInNotActivated();
		TextView sentence = activation.findViewById(R.id.term_condn_text);
		Spanned spanned = (Spanned) sentence.getText();
		// The first clickable span covers exactly the words terms & conditions.
		ClickableSpan link = spanned.getSpans(0, spanned.length(), ClickableSpan.class)[0];
		assertEquals("terms & conditions",
				spanned.subSequence(spanned.getSpanStart(link), spanned.getSpanEnd(link)).toString());
		link.onClick(sentence);
		settle();

		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		WebView page = dialog.findViewById(R.id.webview);
		// The dialog shows the terms page bundled in the app's assets.
		assertEquals("file:///android_asset/gc_tc_txt.html", shadowOf(page).getLastLoadedUrl());
		dialog.findViewById(R.id.My_btn).performClick();
		settle();
		assertFalse(dialog.isShowing());
	}

	@Test
	public void emptyAddressAndPostcodeAreHidden() throws Exception {
		ActivationActivity signedIn = signInNotActivated();
		// The postcode column holds encrypted text, so its empty value is written encrypted too.
		DBHelper.getDBInstance(signedIn).getWritableDatabase().execSQL(
				"UPDATE MembershipDetails SET AddressLine1 = '', AddressLine2 = '', PostalCode = ?",
				new Object[] { AESAlgo.encrypt(NetworkUtil.seed, "") });
		// A new activity reads the changed row; only the email stays visible.
		Activity activation = Robolectric.buildActivity(ActivationActivity.class).setup().get();
		assertEquals(View.GONE, activation.findViewById(R.id.addr).getVisibility());
		assertEquals(View.GONE, activation.findViewById(R.id.postal).getVisibility());
		assertEquals("david.patel@example.com", text(activation, R.id.email_txt));
	}
}
