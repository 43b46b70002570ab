package com.solsavo.gc.ui.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.support.v7.app.ActionBarActivity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.solsavo.gc.AppTest;
import com.solsavo.gc.R;
import com.solsavo.gc.stubs.StandIns;

import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class FeedbackFragmentTest extends AppTest {

	/** Picks the type and sub-type, taps the rating's star and taps and types the comment. */
	public static void fill(ActionBarActivity screen, int type, int subType, int stars, String comment)
			throws InterruptedException {
		((Spinner) screen.findViewById(R.id.feedback_spinner)).setSelection(type);
		// Settling after the type is chosen lets the sub-type spinner get its items before one is
		// selected.
		settle();
		((Spinner) screen.findViewById(R.id.feedback_spinner1)).setSelection(subType);
		((RatingBar) screen.findViewById(R.id.feedback_rating_control)).setRating(stars);
		EditText text = (EditText) screen.findViewById(R.id.feedback_coment_edittxt);
		// A down and an up on the comment field come before the text is set, as a user's tap
		// would.
		text.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
		text.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, 5, 5, 0));
		text.setText(comment);
		settle();
	}
	/** The member feedback the stand-in received (the device feedback sent at login left out). */
	public static List<JSONObject> memberFeedback() {
		List<JSONObject> all = StandIns.loyalty().feedback();
		// Drops every entry whose Type is not "Member Feedback", which leaves out the device
		// feedback sent at login.
		all.removeIf(f -> !f.optString("Type").equals("Member Feedback"));
		return all;
	}

	/** Type, sub-type position, rating and comment as the form shows them. */
	public static String form(ActionBarActivity screen) {
		// The list's toString gives the bracketed, comma-separated form that CLEARED is written
		// in.
		return Arrays.asList(((Spinner) screen.findViewById(R.id.feedback_spinner)).getSelectedItem(),
				((Spinner) screen.findViewById(R.id.feedback_spinner1)).getSelectedItemPosition(),
				((RatingBar) screen.findViewById(R.id.feedback_rating_control)).getRating(),
				((EditText) screen.findViewById(R.id.feedback_coment_edittxt)).getText().toString()).toString();
	}

	/**
	 * The state of a cleared form: the prompt type, sub-type 0, rating 0.0 and an empty comment.
	 */
	public static final String CLEARED = "[Select Feedback Type, 0, 0.0, ]";
	@Test
	public void submitOnlineSendsTheFeedbackAndClearsTheForm() throws Exception {
		ActionBarActivity screen = pick(signIn("2950001000012", "emily.carter@example.com"), "Feedback");
		// The name field is filled from the signed-in member's stored details.
		assertEquals("Emily Rose Carter", ((EditText) screen.findViewById(R.id.name_edittxt)).getText().toString());
		fill(screen, 1, 2, 4, "Easy & quick <3");
		TextView counter = (TextView) screen.findViewById(R.id.feedback_coment_dynamiclbl);
		assertEquals(View.VISIBLE, counter.getVisibility());
		// "Easy & quick <3" has 15 characters, so the counter shows 15 of the 1000 allowed.
		assertEquals("(15/1000)", counter.getText().toString());
		click(screen, R.id.submit_btn);

		JSONObject sent = memberFeedback().get(0);
		// & and < reach the service escaped as &amp; and &lt;, including in the type and sub-type
		// names.
		assertEquals("Design &amp; Layout", sent.getString("FeedbackType"));
		assertEquals("Colours &amp; Theme", sent.getString("FeedbackSubType"));
		assertEquals("4", sent.getString("FeedbackRating"));
		assertEquals("Easy &amp; quick &lt;3", sent.getString("Comments"));
		assertEquals("2950001000012", sent.getString("MemberCardNumber"));
		assertEquals("Thank you! Your feedback has been sent.", ShadowToast.getTextOfLatestToast());
		assertEquals(CLEARED, form(screen));
	}

	@Test
	public void submitChecksTypeSubTypeRatingAndCommentLengthInThatOrder() throws Exception {
		ActionBarActivity screen = pick(signIn("2950001000012", "emily.carter@example.com"), "Feedback");
		// The sub-type button refuses before any type is chosen.
		click(screen, R.id.sub_feedback_btn);
		assertEquals("Please select a feedback type first.", dialogText());
		click(screen, R.id.submit_btn);
		assertEquals("Please select a feedback type.", dialogText());

		((Spinner) screen.findViewById(R.id.feedback_spinner)).setSelection(3);
		settle();
		Spinner subTypes = (Spinner) screen.findViewById(R.id.feedback_spinner1);
		assertEquals(View.VISIBLE, subTypes.getVisibility());
		assertEquals("View/use points and coupons", subTypes.getItemAtPosition(3));
		click(screen, R.id.submit_btn);
		assertEquals("Please select a feedback sub-type.", dialogText());

		subTypes.setSelection(1);
		click(screen, R.id.submit_btn);
		assertEquals("Please give a rating.", dialogText());

		// 1001 characters, one over the limit; each NUL in a new char array becomes an 'a'.
		fill(screen, 3, 1, 5, new String(new char[1001]).replace('\0', 'a'));
		click(screen, R.id.submit_btn);
		assertEquals("Comment cann't be more than 1000 char", dialogText());
		assertTrue(memberFeedback().isEmpty());
	}

	@Test
	public void clearAndBackAskOnlyWhenSomethingChanged() throws Exception {
		ActionBarActivity screen = pick(signIn("2950001000012", "emily.carter@example.com"), "Feedback");
		// The latest dialog is recorded first; if it is still the latest after clear, an untouched
		// form asked nothing.
		android.app.Dialog shown = ShadowDialog.getLatestDialog();
		click(screen, R.id.cancel_btn);
		assertSame(shown, ShadowDialog.getLatestDialog());

		fill(screen, 2, 1, 3, "Slow");
		click(screen, R.id.cancel_btn);
		assertEquals("Do you want to clear the feedback you have entered?", dialogText());
		answer(DialogInterface.BUTTON_POSITIVE);
		assertEquals(CLEARED, form(screen));

		((RatingBar) screen.findViewById(R.id.feedback_rating_control)).setRating(2);
		screen.onBackPressed();
		settle();
		assertEquals("Are you sure you want to cancel?", dialogText());
		answer(DialogInterface.BUTTON_POSITIVE);
		assertSame(HomeFragment.class,
				screen.getSupportFragmentManager().findFragmentById(R.id.frame_container).getClass());
	}

	@Test
	public void menuButtonOpensTheDrawerAfterTheSystemBuildsTheScreenAgain() throws Exception {
		ActionBarActivity screen = recreate(pick(signIn("2950001000012", "emily.carter@example.com"), "Feedback"));
		tapMenu(screen);
		assertTrue(drawerOpen(screen));
	}

	@Test
	public void expiredTokenGetsANewTokenAndSendsAgain() throws Exception {
		ActionBarActivity screen = pick(signIn("2950001000012", "emily.carter@example.com"), "Feedback");
		// An empty comment is allowed when the type, sub-type and rating are set.
		fill(screen, 2, 2, 5, "");
		// Tokens are made invalid before counting, so the single extra token proves that the
		// submit fetched a new one and sent again.
		StandIns.loyalty().expireTokens();
		int tokens = StandIns.loyalty().tokensIssued();
		click(screen, R.id.submit_btn);
		assertEquals(tokens + 1, StandIns.loyalty().tokensIssued());
		assertEquals("Speed of updating details", memberFeedback().get(0).getString("FeedbackSubType"));
		assertEquals(CLEARED, form(screen));
	}
}
