/*
 * Launches the splash activity, runs its delayed work on the paused main looper, and checks that
 * it finishes and which activity it opens: login on a first launch, which also creates the
 * database file, and home once the logged-in flag is set.
 */
package com.solsavo.gc.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.solsavo.gc.AppTest;
import com.solsavo.gc.util.Util;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class SplashActivityTest extends AppTest {

	private Activity launch() throws InterruptedException {
		Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		// Advances the main looper by three seconds so delayed posts run without real waiting,
		// then settle lets the remaining work finish.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		settle();
		assertTrue(splash.isFinishing());
		return next(splash);
	}

	@Test
	public void firstLaunchCopiesTheDatabaseAndOpensLogin() throws Exception {
		assertFalse(databaseFileExists());
		Activity reached = launch();
		assertTrue(databaseFileExists());
		assertEquals(LoginActivity.class, reached.getClass());
	}

	@Test
	public void launchWhenSignedInOpensHome() throws Exception {
		// The first launch creates the database and preferences; only then is the flag set, and
		// commit writes it before the second launch reads it.
		launch();
		Util.getSharedPreferences(RuntimeEnvironment.getApplication()).edit().putBoolean("isLoggedIn", true).commit();
		Activity reached = launch();
		assertEquals(QRCodeActivity.class, reached.getClass());
	}
}
