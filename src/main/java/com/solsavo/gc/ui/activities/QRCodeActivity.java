package com.solsavo.gc.ui.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.solsavo.gc.R;
import com.solsavo.gc.ui.fragments.CouponsFragment;
import com.solsavo.gc.ui.fragments.FeedbackFragment;
import com.solsavo.gc.ui.fragments.HelpFragment;
import com.solsavo.gc.ui.fragments.HomeFragment;
import com.solsavo.gc.ui.fragments.InformationFragment;
import com.solsavo.gc.ui.fragments.ProfileFragment;
import com.solsavo.gc.util.Util;

/**
 * The home screen's activity: a navigation drawer around the frame in which the screens are shown.
 * Home is the root screen; every other screen is put on the back stack, so back returns to the
 * previous one once the shown screen's own back handling has had its turn, and the drawer's Home
 * returns to it.
 */
public class QRCodeActivity extends ActionBarActivity {

	/**
	 * The switch in displayView depends on this order, so an item that is added or moved must be
	 * matched there.
	 */
	private static final String[] MENU_ITEMS = { "Home", "Coupons", "Profile", "Feedback", "Help", "About",
			"Sign Out" };

	private DrawerLayout mDrawerLayout;
	private ListView mDrawerList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_qrcode);
		mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		mDrawerList = (ListView) findViewById(R.id.list_slidermenu);
		mDrawerList.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, MENU_ITEMS));
		mDrawerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The drawer is closed before the screen is swapped, so it does not stay open over
				// the new one.
				mDrawerLayout.closeDrawers();
				displayView(position);
			}
		});

		// The screens put their own views into the action bar.
		ActionBar actionBar = getSupportActionBar();
		// Title and home icon are hidden, leaving the bar to the screens' custom views.
		actionBar.setDisplayShowCustomEnabled(true);
		actionBar.setDisplayShowTitleEnabled(false);
		actionBar.setDisplayShowHomeEnabled(false);

		// After a configuration change the fragment manager restores the shown screen, and a
		// second Home replaced here would lose it.
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction()
					.replace(R.id.frame_container, new HomeFragment(mDrawerLayout, mDrawerList)).commit();
		}
	}

	private void displayView(int position) {
		switch (position) {
		case 0:
			// Back to the home screen at the bottom of the back stack.
			getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
			break;
		case 1:
			displayCouponFragment(mDrawerLayout, mDrawerList);
			break;
		case 2:
			// Every screen but Home is added through showFragment and so goes on the back stack.
			showFragment(new ProfileFragment(mDrawerLayout, mDrawerList));
			break;
		case 3:
			showFragment(new FeedbackFragment(mDrawerLayout, mDrawerList));
			break;
		case 4:
			showFragment(new HelpFragment(mDrawerLayout, mDrawerList));
			break;
		case 5:
			showFragment(new InformationFragment(mDrawerLayout, mDrawerList));
			break;
		case 6:
			showYesNo(getString(R.string.sign_out_alert), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					// Sign-out runs only on yes; no leaves the screen as it is.
					Util.signOut(QRCodeActivity.this);
				}
			});
			break;
		}
	}

	private void showFragment(Fragment fragment) {
		// Replace and not add, so only one screen is in the frame; the back stack entry lets back
		// restore the one before.
		getSupportFragmentManager().beginTransaction().replace(R.id.frame_container, fragment)
				.addToBackStack(null).commit();
	}

	public void displayCouponFragment(DrawerLayout drawerLayout, ListView drawerList) {
		showFragment(new CouponsFragment(getSupportActionBar(), this, drawerLayout, drawerList));
	}

	/**
	 * 3 offers to give feedback and opens the Feedback screen, 4 offers to rate the app and opens its
	 * store page, 5 only shows the message.
	 */
	public void showDialogs(String msg, int id) {
		// Any other id shows nothing.
		switch (id) {
		case 3:
			showYesNo(msg, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					displayView(3);
				}
			});
			break;
		case 4:
			showYesNo(msg, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					Util.openUrlAsWebPage("https://play.google.com/store/apps/details?id=" + getPackageName(),
							QRCodeActivity.this);
				}
			});
			break;
		case 5:
			new AlertDialog.Builder(this).setMessage(msg).setPositiveButton("OK", null).show();
			break;
		}
	}

	private void showYesNo(String msg, DialogInterface.OnClickListener onYes) {
		new AlertDialog.Builder(this).setMessage(msg).setPositiveButton(R.string.yes, onYes)
				.setNegativeButton(R.string.no, null).show();
	}

	@Override
	public void onBackPressed() {
		Fragment shown = getSupportFragmentManager().findFragmentById(R.id.frame_container);
		// Home always takes back itself, so super is never called from Home; the other screens
		// take it only while in the state tested, and otherwise back pops the stack.
		if (shown instanceof HomeFragment) {
			((HomeFragment) shown).onBackPressed();
		} else if (shown instanceof CouponsFragment && CouponsFragment.isCouponDetailsViewAval) {
			((CouponsFragment) shown).backpressed();
		} else if (shown instanceof ProfileFragment && ProfileFragment.EDIT_MODE) {
			((ProfileFragment) shown).onBackPressed();
		} else if (shown instanceof FeedbackFragment && ((FeedbackFragment) shown).checkIfFeebBackChanged()) {
			((FeedbackFragment) shown).onBackPressed();
		} else {
			super.onBackPressed();
		}
	}
}
