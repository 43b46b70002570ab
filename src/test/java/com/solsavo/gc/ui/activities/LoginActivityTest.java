package com.solsavo.gc.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.NetworkInfo;
import android.view.Surface;
import android.view.ViewGroup;

import com.solsavo.gc.AppTest;
import com.solsavo.gc.R;
import com.solsavo.gc.db.DBHelper;
import com.solsavo.gc.network.JSONParser;
import com.solsavo.gc.network.NetworkUtil;
import com.solsavo.gc.stubs.StandIns;
import com.solsavo.gc.util.Util;
import com.sun.net.httpserver.HttpServer;

import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDisplay;
import org.robolectric.shadows.ShadowPausedAsyncTask;

public class LoginActivityTest extends AppTest {

	private static final String ACTIVE_CARD = "2950001000012";

	private static String text(int id) {
		// Resolves the string through the Robolectric application, so assertions compare against
		// the text that the current qualifiers select.
		return RuntimeEnvironment.getApplication().getString(id);
	}

	/** Tries a login that the app turns down; returns the alert it shows. */
	private static String refused(LoginActivity login, String card, String emailOrPostcode) throws Exception {
		typeAndLogin(login, card, emailOrPostcode);
		// A refused login must leave the user on this screen; any started activity means the app
		// went on despite showing the alert.
		assertNull(shadowOf(login).getNextStartedActivity());
		return dialogText();
	}

	@Test
	public void signInWithEmailGetsATokenSavesTheMemberAndOpensHome() throws Exception {
		// Read before signing in, so the assertion below proves that exactly one new token was
		// issued for this login.
		int tokens = StandIns.loyalty().tokensIssued();
		Activity reached = signIn(ACTIVE_CARD, "emily.carter@example.com");
		assertEquals(QRCodeActivity.class, reached.getClass());
		assertEquals(tokens + 1, StandIns.loyalty().tokensIssued());
		assertTrue(Util.getSharedPreferences(reached).getBoolean("isLoggedIn", false));
		assertTrue(Util.getSharedPreferences(reached).getBoolean("activated", false));
		Cursor member = DBHelper.getDBInstance(reached).getMemberShipDetails();
		assertTrue(member.moveToFirst());
		assertEquals("Emily", member.getString(member.getColumnIndex("FName")));
		assertEquals(2, DBHelper.getDBInstance(reached).getCardDetails().getCount());
	}

	@Test
	public void cardNumberChecks() throws Exception {
		LoginActivity login = openLogin();
		// An empty card gets the length alert rather than the validation alert, so the emptiness
		// check comes before the format checks.
		assertEquals(text(R.string.card_number_length_check_alert), refused(login, "", "emily.carter@example.com"));
		// wrong check digit, wrong prefix, wrong length, not digits
		for (String card : new String[] { "2950001000013", "1950001000015", "295000100001", "29500010000a2" }) {
			// The card is passed as the assertion message, so a failure names the bad number that
			// got through.
			assertEquals(card, text(R.string.card_validation_alert), refused(login, card, "emily.carter@example.com"));
		}
		assertEquals(0, StandIns.loyalty().requests().size());
	}

	@Test
	public void emailAndPostcodeChecks() throws Exception {
		LoginActivity login = openLogin();
		// A lone space gets the length alert, not the format alert.
		assertEquals(text(R.string.email_postcode_length_check_alert), refused(login, ACTIVE_CARD, " "));
		String invalid = text(R.string.postcode_email_local_validation_alert);
		// None of these four inputs passes as an email or as a postcode, so each gets the same
		// local validation alert and sends nothing.
		assertEquals(invalid, refused(login, ACTIVE_CARD, "LS1A"));
		assertEquals(invalid, refused(login, ACTIVE_CARD, "emily@example"));
		assertEquals(invalid, refused(login, ACTIVE_CARD, "LS1234 4AP"));
		assertEquals(invalid, refused(login, ACTIVE_CARD, "ABC DEF"));
		assertEquals(0, StandIns.loyalty().requests().size());
	}

	@Test
	public void aPostcodeOfFewerThanThreeLettersBetweenSpacesIsRefused() throws Exception {
		assertEquals(text(R.string.postcode_email_local_validation_alert), refused(openLogin(), ACTIVE_CARD, "M   1"));
	}

	@Test
	@Config(qualifiers = "land")
	public void turnedAQuarterTheLoginScreenShowsTheLandscapeLayout() throws Exception {
		// The rotation is set before the activity is built, and together with the land qualifier
		// this makes the landscape resources load.
		shadowOf(ShadowDisplay.getDefaultDisplay()).setRotation(Surface.ROTATION_90);
		LoginActivity login = openLogin();
		// the landscape layout's form has 16dp of padding, the portrait one's 24dp
		ViewGroup form = (ViewGroup) ((ViewGroup) login.findViewById(android.R.id.content)).getChildAt(0);
		// The dp value is converted to pixels with the display density; at density 1.0 the
		// landscape form gives 16 px against 24 px for portrait, so the two layouts can be told
		// apart.
		assertEquals(Math.round(16 * login.getResources().getDisplayMetrics().density),
				form.getChildAt(0).getPaddingLeft());
	}

	@Test
	public void serverRefusalsShowTheirMessagesAndTheCallButtonDialsCustomerCare() throws Exception {
		LoginActivity login = openLogin();
		// The card is known but the email does not match it, so the server refuses the login and
		// the app shows the matching alert.
		assertEquals(text(R.string.card_email_validation_alert),
				refused(login, ACTIVE_CARD, "someone.else@example.com"));
		// The refusal dialog carries a call button, and tapping it must start the dialler.
		ShadowDialog.getLatestDialog().findViewById(R.id.alert_call).performClick();
		Intent dial = shadowOf(login).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		// The number goes into a tel: URI from the custcare_no string resource.
		assertEquals("tel:" + text(R.string.custcare_no), dial.getDataString());

		// The unknown-card message text comes from the server, so only its presence is checked.
		String unknownCard = refused(login, "2950009000090", "emily.carter@example.com");
		assertFalse(unknownCard.isEmpty());
		assertFalse(Util.getSharedPreferences(login).getBoolean("isLoggedIn", false));
	}

	@Test
	public void aStaleTokenIsReplacedAndTheLoginSentAgain() throws Exception {
		LoginActivity login = openLogin();
		Util.getSharedPreferences(login).edit().putString("Token", "stale").commit();
		int tokens = StandIns.loyalty().tokensIssued();
		typeAndLogin(login, ACTIVE_CARD, "emily.carter@example.com");
		assertEquals(QRCodeActivity.class, next(login).getClass());
		assertEquals(tokens + 1, StandIns.loyalty().tokensIssued());
	}

	@Test
	public void aClosedMemberIsSignedOutWithTheClosedMessage() throws Exception {
		// signIn returns the activity it ended on, which for this closed member is the login
		// screen again.
		Activity closed = signIn("2950003000041", "linda.hughes@example.com");
		assertEquals(LoginActivity.class, closed.getClass());
		assertEquals(text(R.string.member_ship_closed), dialogText());
		assertFalse(Util.getSharedPreferences(closed).getBoolean("isLoggedIn", false));
		// Signing the member out also removes the membership row that the login had stored.
		assertEquals(0, DBHelper.getDBInstance(closed).getMemberShipDetails().getCount());
	}

	@Test
	public void aMemberWithNoEmailOrPostcodeIsUpdatedFirst() throws Exception {
		// A lower-case postcode is accepted; this member has no email or postcode, so the app must
		// send a PUT update before going on to the home screen.
		Activity reached = signIn("2950004000057", "cf10 1ep");
		// The whole request log is the failure message, which shows what was sent instead.
		assertTrue(StandIns.loyalty().requests().toString(),
				StandIns.loyalty().requests().stream().anyMatch(r -> r.startsWith("PUT")));
		assertEquals(QRCodeActivity.class, reached.getClass());
		// The member's own fax preference is stored and sent back, not the email one.
		assertEquals("Y", StandIns.loyalty().member("2950004000057").getJSONObject("Contact").getString("SuppressAllFaxes"));
	}

	@Test
	public void offlineOrBackOnlyAsk() throws Exception {
		LoginActivity login = openLogin();
		// With every network disconnected, the network alert appears before any request.
		setNetworks(NetworkInfo.State.DISCONNECTED);
		assertEquals(text(R.string.network_alert), refused(login, ACTIVE_CARD, "emily.carter@example.com"));
		// Back still shows the exit question while offline, and the activity stays open because
		// the question is not answered.
		login.onBackPressed();
		assertEquals(text(R.string.exit_app_alert), dialogText());
		assertFalse(login.isFinishing());
	}

	@Test
	public void backAsksAndYesLeavesTheApp() throws Exception {
		LoginActivity login = openLogin();
		login.onBackPressed();
		answer(DialogInterface.BUTTON_POSITIVE);
		assertTrue(login.isFinishing());
	}

	@Test
	public void anErrorStatusFromTheServerShowsTheGenericAlert() throws Exception {
		// Binding to port 0 on the loopback address lets the system choose a free port, which is
		// read back below.
		HttpServer down = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		down.createContext("/", ex -> {
			byte[] page = "<html>Service Unavailable</html>".getBytes(StandardCharsets.UTF_8);
			// A 503 status with an HTML body is the server error that must map to the generic
			// alert.
			ex.sendResponseHeaders(503, page.length);
			ex.getResponseBody().write(page);
			ex.close();
		});
		down.start();
		try {
			LoginActivity login = openLogin();
			// The service URL is pointed at the failing server only after the login screen is
			// open, and only for this login.
			NetworkUtil.NBTY_URL = "http://127.0.0.1:" + down.getAddress().getPort();
			assertEquals(text(R.string.generic_exception_alert), refused(login, ACTIVE_CARD, "emily.carter@example.com"));
		} finally {
			// Stops at once without waiting for open exchanges, and runs in the finally so a
			// failed assertion still frees the port.
			down.stop(0);
		}
	}

	@Test
	public void aNetworkLostAsTheTokenRequestStartsShowsTheAlertAndClearsTheProgress() throws Exception {
		LoginActivity login = openLogin();
		// Each async task runs only after the networks are switched off, so connectivity is lost
		// between the button tap and the start of the token request.
		ShadowPausedAsyncTask.overrideExecutor(task -> {
			setNetworks(NetworkInfo.State.DISCONNECTED);
			task.run();
		});
		assertEquals(text(R.string.network_alert), refused(login, ACTIVE_CARD, "emily.carter@example.com"));
		// The failure path must dismiss the progress indicator as well as show the alert.
		assertFalse(progressShowing());
	}

	@Test
	public void aMemberWhoseContactsArriveAsAListIsSaved() throws Exception {
		Activity home = signIn(ACTIVE_CARD, "emily.carter@example.com");
		// Fetches a real member enquiry directly, using the token saved by the sign-in, to get a
		// reply of the exact shape the parser reads.
		HttpURLConnection enquiry = (HttpURLConnection) new URL(NetworkUtil.MEMBER_DETAIL_URL + "?cardnumber="
				+ ACTIVE_CARD).openConnection();
		enquiry.setRequestProperty("Authorization", "Bearer " + Util.getSharedPreferences(home).getString("Token", null));
		JSONObject reply = new JSONObject(new String(enquiry.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
		// Walks the SOAP envelope down to ListOfContact, where Contact normally arrives as a
		// single object.
		JSONObject contacts = reply.getJSONObject("response").getJSONObject("payload").getJSONObject("soapenv:Envelope")
				.getJSONObject("SOAP-ENV:Body").getJSONObject("v1:MemberEnquiryTransactionOutput")
				.getJSONObject("v1:ListOfRetLoyMemberEnquiryTransaction").getJSONObject("LoyMember")
				.getJSONObject("ListOfContact");
		// Replaces the single Contact object with a one-element array holding it, the other shape
		// the parser must accept.
		contacts.put("Contact", new JSONArray().put(contacts.getJSONObject("Contact")));
		// The tables are emptied first, so the count below reflects only this parse.
		DBHelper.getDBInstance(home).deleteAllTables();
		JSONParser.pasrseMemberDetailsJson(reply.toString(), home);
		assertEquals(1, DBHelper.getDBInstance(home).getMemberShipDetails().getCount());
		assertEquals("emily.carter@example.com", JSONParser.getCustEmailAdd(reply.toString()));
	}
}
