/*
 * Tests the offline feedback queue: feedback submitted without a network is kept in the database,
 * and FeedbackService sends it once a connectivity broadcast arrives. networkChanged stands in for
 * Android by sending the broadcast and, only if the app started the service, running it; stored
 * counts the rows still waiting.
 */
package com.solsavo.gc.network;

import static com.solsavo.gc.ui.fragments.FeedbackFragmentTest.CLEARED;
import static com.solsavo.gc.ui.fragments.FeedbackFragmentTest.fill;
import static com.solsavo.gc.ui.fragments.FeedbackFragmentTest.form;
import static com.solsavo.gc.ui.fragments.FeedbackFragmentTest.memberFeedback;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v7.app.ActionBarActivity;

import com.solsavo.gc.AppTest;
import com.solsavo.gc.R;
import com.solsavo.gc.db.DBHelper;

import java.util.HashMap;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class FeedbackServiceTest extends AppTest {

	/** Sends the connectivity broadcast, then runs the service it started as Android would. */
	private static Intent networkChanged() throws InterruptedException {
		Application app = RuntimeEnvironment.getApplication();
		// The app's own receiver decides whether to start the service; setNetworks beforehand sets
		// what it finds.
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION)
				.putExtra(ConnectivityManager.EXTRA_NETWORK_TYPE, ConnectivityManager.TYPE_WIFI));
		settle();
		// A null result lets a test assert that the broadcast started no service.
		Intent started = shadowOf(app).getNextStartedService();
		if (started != null) {
			// One create and one start command stand for the system delivering the started intent
			// once.
			Robolectric.buildService(FeedbackService.class, started).create().startCommand(0, 1);
			settle();
		}
		return started;
	}

	private static int stored() {
		return DBHelper.getDBInstance(RuntimeEnvironment.getApplication()).getFeedbackDetails().getCount();
	}

	@Test
	public void feedbackStoredOfflineIsSentWhenTheNetworkReturns() throws Exception {
		ActionBarActivity screen = pick(signIn("2950001000012", "emily.carter@example.com"), "Feedback");
		setNetworks(NetworkInfo.State.DISCONNECTED);
		fill(screen, 3, 3, 2, "Vouchers & points");
		click(screen, R.id.submit_btn);
		assertEquals("You are offline. Your feedback has been saved and will be sent when you are back online.",
				dialogText());
		// The form is cleared even though nothing was sent.
		assertEquals(CLEARED, form(screen));
		assertEquals(1, stored());
		assertTrue(memberFeedback().isEmpty());

		setNetworks(NetworkInfo.State.CONNECTED);
		networkChanged();
		// fill's choices 3, 3 and 2 arrive as type Features, a subtype whose slash is sent as
		// &#47;, and rating 2; the comment's ampersand is sent as &amp;.
		JSONObject sent = memberFeedback().get(0);
		assertEquals("Features", sent.getString("FeedbackType"));
		assertEquals("View&#47;use points and coupons", sent.getString("FeedbackSubType"));
		assertEquals("2", sent.getString("FeedbackRating"));
		assertEquals("Vouchers &amp; points", sent.getString("Comments"));
		// Sending deleted the row.
		assertEquals(0, stored());
	}

	@Test
	public void serviceStartsOnlyWhenANetworkIsUpAndFeedbackIsStored() throws Exception {
		openLogin();
		// With no feedback stored no service starts, even with the network up.
		assertNull(networkChanged());
		HashMap<String, String> entry = new HashMap<String, String>();
		entry.put("Type", "Performance");
		DBHelper.getDBInstance(RuntimeEnvironment.getApplication()).insetDataIntoFeedback(entry);
		setNetworks(NetworkInfo.State.DISCONNECTED);
		// With a row stored but both networks down, still no service starts and the row is kept.
		assertNull(networkChanged());
		assertEquals(1, stored());
	}

	@Test
	public void eachStoredFeedbackIsDeletedOnlyWhenItIsSent() throws Exception {
		signIn("2950001000012", "emily.carter@example.com");
		for (String comment : new String[] { "First", "Second" }) {
			HashMap<String, String> entry = new HashMap<String, String>();
			entry.put("Type", "Performance");
			entry.put("SubType", "Speed");
			entry.put("Rating", "3");
			entry.put("Comments", comment);
			DBHelper.getDBInstance(RuntimeEnvironment.getApplication()).insetDataIntoFeedback(entry);
		}
		// Each broadcast sends one row: the first leaves one stored, the second none.
		networkChanged();
		assertEquals(1, stored());
		networkChanged();
		assertEquals(0, stored());
		// Index 1 is the second one sent, so rows go out in the order they were stored.
		assertEquals("Second", memberFeedback().get(1).getString("Comments"));
	}
}
