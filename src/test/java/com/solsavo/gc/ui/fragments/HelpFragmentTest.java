/*
 * Checks that the help screen shows one pager page for each help image, with a matching row of
 * page dots that follows the shown page. It also checks that the action bar menu button still
 * opens the drawer after the activity is rebuilt. The dots helper turns the dot row into a short
 * comma-joined string, so each dot state is checked with one equality.
 */
package com.solsavo.gc.ui.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBarActivity;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.solsavo.gc.AppTest;
import com.solsavo.gc.R;

import java.util.Arrays;
import java.util.TreeSet;

import org.junit.Test;

public class HelpFragmentTest extends AppTest {

	@Test
	public void helpShowsAPagePerImageWithADotPerPageAndMarksTheShownPage() throws Exception {
		ActionBarActivity help = pick(signIn("2950001000012", "emily.carter@example.com"), "Help");
		ViewPager pager = (ViewPager) help.findViewById(R.id.pager1);
		// A TreeSet removes duplicates and sorts the ids, so the comparison holds whatever order
		// the pager adds its children in.
		TreeSet<Integer> images = new TreeSet<>();
		for (int i = 0; i < pager.getChildCount(); i++) {
			images.add(shadowOf(((ImageView) pager.getChildAt(i)).getDrawable()).getCreatedFromResId());
		}
		assertEquals(new TreeSet<>(Arrays.asList(R.drawable.help_01, R.drawable.help_02)), images);
		// If a page repeated an image, the set would be smaller than the adapter count and this
		// would fail.
		assertEquals(images.size(), pager.getAdapter().getCount());
		ViewGroup dots = (ViewGroup) help.findViewById(R.id.circle_dot);
		assertEquals("active,inactive", dots(dots));
		pager.setCurrentItem(1);
		assertEquals("inactive,active", dots(dots));
	}

	@Test
	public void menuButtonOpensTheDrawerAfterTheSystemBuildsTheScreenAgain() throws Exception {
		ActionBarActivity help = recreate(pick(signIn("2950001000012", "emily.carter@example.com"), "Help"));
		tapMenu(help);
		assertTrue(drawerOpen(help));
	}

	/**
	 * Maps each dot to active, inactive or ? by the drawable resource its background was created
	 * from. With two dots and the first page shown, the result is "active,inactive". A ? stands
	 * for any other background.
	 */
	private static String dots(ViewGroup dots) {
		StringBuilder states = new StringBuilder();
		for (int i = 0; i < dots.getChildCount(); i++) {
			int image = shadowOf(dots.getChildAt(i).getBackground()).getCreatedFromResId();
			states.append(i == 0 ? "" : ",").append(image == R.drawable.ic_silder_active ? "active"
					: image == R.drawable.ic_silder_inactive ? "inactive" : "?");
		}
		return states.toString();
	}
}
