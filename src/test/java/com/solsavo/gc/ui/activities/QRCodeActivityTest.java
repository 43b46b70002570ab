package com.solsavo.gc.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.solsavo.gc.ui.fragments.HomeFragmentTest.back;
import static com.solsavo.gc.ui.fragments.HomeFragmentTest.shown;
import static com.solsavo.gc.ui.fragments.HomeFragmentTest.yes;

import android.app.Activity;
import android.content.SharedPreferences;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.widget.EditText;

import com.solsavo.gc.AppTest;
import com.solsavo.gc.R;
import com.solsavo.gc.db.DBHelper;
import com.solsavo.gc.ui.fragments.CouponsFragment;
import com.solsavo.gc.ui.fragments.FeedbackFragment;
import com.solsavo.gc.ui.fragments.HelpFragment;
import com.solsavo.gc.ui.fragments.HomeFragment;
import com.solsavo.gc.ui.fragments.InformationFragment;
import com.solsavo.gc.ui.fragments.ProfileFragment;
import com.solsavo.gc.util.Util;

import org.junit.Test;

public class QRCodeActivityTest extends AppTest {

	private static Activity signInHome() throws InterruptedException {
		return signIn("2950001000012", "emily.carter@example.com");
	}

	@Test
	public void eachScreensMenuButtonTogglesTheDrawerWhoseItemsOpenTheScreens() throws Exception {
		Activity home = signInHome();
		String[] items = { "Coupons", "Profile", "Feedback", "Help", "About", "Home" };
		Class<?>[] screens = { CouponsFragment.class, ProfileFragment.class, FeedbackFragment.class,
				HelpFragment.class, InformationFragment.class, HomeFragment.class };
		// Each pass proves that the menu button both opens and closes the drawer, then that
		// picking an item closes it and shows that screen; Home comes last, so back then reaches
		// the exit question.
		for (int i = 0; i < items.length; i++) {
			tapMenu(home);
			assertTrue(drawerOpen(home));
			tapMenu(home);
			assertFalse(drawerOpen(home));
			pick(home, items[i]);
			assertFalse(drawerOpen(home));
			assertEquals(screens[i], shown(home).getClass());
		}
		home.onBackPressed();
		assertEquals("Do you want to exit Application?", dialogText());
		yes();
		assertTrue(home.isFinishing());
	}

	@Test
	public void signOutAsksThenClearsTablesTokenAndFlagsAndOpensLogin() throws Exception {
		Activity home = signInHome();
		SharedPreferences prefs = Util.getSharedPreferences(home);
		pick(home, "Sign Out");
		assertEquals(home.getString(R.string.sign_out_alert), dialogText());
		// The flag is still set while the question is unanswered, so nothing is cleared before
		// yes.
		assertTrue(prefs.getBoolean("isLoggedIn", false));
		yes();
		assertTrue(home.isFinishing());
		assertEquals(LoginActivity.class, next(home).getClass());
		assertFalse(prefs.getBoolean("isLoggedIn", true));
		assertNull(prefs.getString("Token", null));
		// The defaults -1 and false make these assertions fail if sign-out never writes the keys.
		assertEquals(0, prefs.getInt("launchCount", -1));
		assertTrue(prefs.getBoolean("isSecondTime_App", false));
		SQLiteDatabase db = DBHelper.getDBInstance(home).getReadableDatabase();
		for (String table : new String[] { "MembershipDetails", "Coupons", "Card" }) {
			// The table name is the failure message.
			assertEquals(table, 0, DatabaseUtils.queryNumEntries(db, table));
		}
	}

	@Test
	public void backGoesThroughTheScreensOwnHandlingThenToThePreviousScreen() throws Exception {
		Activity home = signInHome();
		pick(home, "Help");
		// Help is opened before Feedback, so Help is the screen that back returns to.
		pick(home, "Feedback");
		((EditText) home.findViewById(R.id.feedback_coment_edittxt)).setText("Nice");
		// With a comment typed, back is handled first by the feedback screen's own question, and
		// the fragment stays until that question is answered.
		back(home);
		assertEquals("Are you sure you want to cancel?", dialogText());
		assertTrue(shown(home) instanceof FeedbackFragment);
		yes();
		assertTrue(shown(home) instanceof HelpFragment);
		// From Help, back returns to the home fragment without any question.
		back(home);
		assertTrue(shown(home) instanceof HomeFragment);
	}
}
