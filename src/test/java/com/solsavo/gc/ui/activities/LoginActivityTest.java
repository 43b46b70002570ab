package com.solsavo.gc.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.solsavo.gc.AppTest;
import com.solsavo.gc.db.DBHelper;
import com.solsavo.gc.stubs.StandIns;
import com.solsavo.gc.util.Util;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class LoginActivityTest extends AppTest {

	@Test
	public void signInWithEmailGetsATokenSavesTheMemberAndOpensHome() throws Exception {
		int tokens = StandIns.loyalty().tokensIssued();
		Activity reached = signIn("2950001000012", "emily.carter@example.com");
		assertEquals(QRCodeActivity.class, reached.getClass());
		assertEquals(tokens + 1, StandIns.loyalty().tokensIssued());
		assertTrue(Util.getSharedPreferences(RuntimeEnvironment.getApplication()).getBoolean("isLoggedIn", false));
		android.database.Cursor member = DBHelper.getDBInstance(reached).getMemberShipDetails();
		assertTrue(member.moveToFirst());
		assertEquals("Emily", member.getString(member.getColumnIndex("FName")));
	}
}
