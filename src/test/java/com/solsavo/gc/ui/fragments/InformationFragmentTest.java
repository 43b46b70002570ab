/*
 * Covers the About screen: its version line, the dial intent from the helpline, the two mail links
 * inside one text view, and the terms page with its drawer toggle and back navigation. It also
 * checks that the menu button opens the drawer after About or terms is rebuilt. NATIVE graphics
 * mode makes Robolectric measure text for real, which assertMails needs in order to turn words
 * into tap coordinates.
 */
package com.solsavo.gc.ui.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.support.v7.app.ActionBarActivity;
import android.text.Layout;
import android.view.MotionEvent;
import android.webkit.WebView;
import android.widget.TextView;

import com.solsavo.gc.AppTest;
import com.solsavo.gc.R;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class InformationFragmentTest extends AppTest {

	@Test
	public void aboutShowsVersionDialsHelplineMailsEachAddressAndOpensTerms() throws Exception {
		ActionBarActivity about = pick(signIn("2950001000012", "emily.carter@example.com"), "About");
		// The expected text comes from the installed package's versionName, so it follows the
		// build.
		String version = about.getPackageManager().getPackageInfo(about.getPackageName(), 0).versionName;
		assertEquals("Version " + version, text(about, R.id.versionText));

		about.findViewById(R.id.helplinevalue).performClick();
		Intent dial = shadowOf(about).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		// The number dialled comes from the custcare_no string resource.
		assertEquals("tel:" + about.getString(R.string.custcare_no), dial.getDataString());

		TextView emails = (TextView) about.findViewById(R.id.emailvalue);
		// Both addresses sit in the same TextView and are told apart only by where the tap lands.
		assertMails(about, emails, "Customer service", "app@mailbox-one.example");
		assertMails(about, emails, "App support", "app@mailbox-two.example");

		about.findViewById(R.id.terms).performClick();
		settle();
		WebView page = (WebView) about.findViewById(R.id.webview);
		// The terms page is loaded from the app's bundled assets.
		assertEquals("file:///android_asset/gc_tc_txt.html", shadowOf(page).getLastLoadedUrl());
		// The terms page's menu button opens the drawer, and a second tap closes it.
		assertFalse(drawerOpen(about));
		tapMenu(about);
		assertTrue(drawerOpen(about));
		tapMenu(about);
		assertFalse(drawerOpen(about));
		// Back from terms returns to the About fragment, whose version line is shown again.
		about.onBackPressed();
		settle();
		assertTrue(about.getSupportFragmentManager().findFragmentById(R.id.frame_container) instanceof InformationFragment);
		assertEquals("Version " + version, text(about, R.id.versionText));
	}

	@Test
	public void menuButtonOpensTheDrawerAfterTheSystemBuildsTheScreenAgain() throws Exception {
		ActionBarActivity about = recreate(pick(signIn("2950001000012", "emily.carter@example.com"), "About"));
		tapMenu(about);
		assertTrue(drawerOpen(about));
	}

	@Test
	public void termsMenuButtonOpensTheDrawerAfterTheSystemBuildsTheScreenAgain() throws Exception {
		ActionBarActivity about = pick(signIn("2950001000012", "emily.carter@example.com"), "About");
		click(about, R.id.terms);
		// Rebuilding while terms is showing checks the terms page's own menu button, not just the
		// one on About.
		about = recreate(about);
		tapMenu(about);
		assertTrue(drawerOpen(about));
	}

	/** Taps the middle of the given words in the email text: the chooser opens a mail to the address. */
	private static void assertMails(ActionBarActivity activity, TextView emails, String words, String address)
			throws Exception {
		// indexOf takes the first match, so the words must occur only once in the text. "App
		// support" has 11 characters and gives an offset 5 characters past its start.
		int offset = emails.getText().toString().indexOf(words) + words.length() / 2;
		Layout layout = emails.getLayout();
		int line = layout.getLineForOffset(offset);
		// Layout positions are relative to the text area, so the total padding is added to turn
		// them into view coordinates. y is the middle of that word's line.
		float x = emails.getTotalPaddingLeft() + layout.getPrimaryHorizontal(offset);
		float y = emails.getTotalPaddingTop() + (layout.getLineTop(line) + layout.getLineBottom(line)) / 2f;
		long now = SystemClock.uptimeMillis();
		// A DOWN and then an UP 50 ms later at the same point form a single tap.
		emails.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		emails.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
		settle();
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The mail intent is carried inside the chooser as its EXTRA_INTENT.
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SENDTO, mail.getAction());
		assertEquals("mailto", mail.getScheme());
		// For a mailto URI the scheme-specific part is the bare address.
		assertEquals(address, mail.getData().getSchemeSpecificPart());
		assertEquals(activity.getString(R.string.email_subject), mail.getStringExtra(Intent.EXTRA_SUBJECT));
	}
}
