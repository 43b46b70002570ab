/*
 * Shows the help screen: a ViewPager of help images, a row of dot indicators, and a custom action
 * bar whose menu icon toggles the activity's navigation drawer. onCreateView inflates the layout,
 * looks up the drawer from the activity, and passes the view to initView. initView wires the
 * pager, the dots and the menu button, and a page change relights the dots. onConfigurationChanged
 * inflates the layout again into the existing root and reruns initView, so the dots and listeners
 * are rebuilt.
 */
package com.solsavo.gc.ui.fragments;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solsavo.gc.R;

@SuppressLint("ValidFragment")
public class HelpFragment extends Fragment {
	LinearLayout mDotsLayout;
	/**
	 * Holds one indicator view per pager page, indexed by page position; onPageSelected indexes
	 * into it with the selected page.
	 */
	TextView mDotsText[];
	int mDotsCount = 0;
	protected Context mContext;
	private LayoutInflater inflator;
	private RelativeLayout actionBarLayout;
	private ActionBar actionBar;
	private ImageView menuButton;
	private DrawerLayout mDrawerLayout;
	private ListView mDrawerList;
	View rootView;

	public HelpFragment() {
	}

	@SuppressLint("ValidFragment")
	public HelpFragment(Context context) {
		super();
		mContext = context;
	}

	@SuppressLint("ValidFragment")
	public HelpFragment(DrawerLayout mDrawerLayout, ListView mDrawerList) {
		super();
		this.mDrawerLayout = mDrawerLayout;
		this.mDrawerList = mDrawerList;
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		rootView = inflater.inflate(R.layout.fragment_help, container, false);
		// The drawer is the activity's; a fragment that the system builds again gets none from a constructor.
		mDrawerLayout = (DrawerLayout) getActivity().findViewById(R.id.drawer_layout);
		mDrawerList = (ListView) getActivity().findViewById(R.id.list_slidermenu);
		initView(rootView);
		return rootView;
	}

	/**
	 * Runs from onCreateView and again after a configuration change. Each run replaces the action
	 * bar's custom view and builds a fresh dot array sized from the adapter.
	 */
	private void initView(View rootView) {
		ViewPager viewPager = (ViewPager) rootView.findViewById(R.id.pager1);
		GalleryImageAdapter adapter = new GalleryImageAdapter(getActivity());
		viewPager.setAdapter(adapter);
		mContext = getActivity().getApplicationContext();

		inflator = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		actionBarLayout = (RelativeLayout) inflator.inflate(
				R.layout.actionbar_feedback, null);
		actionBar = ((ActionBarActivity) getActivity()).getSupportActionBar();
		actionBar.setCustomView(actionBarLayout);

		TextView txt_feed = (TextView) actionBarLayout
				.findViewById(R.id.txt_feed);
		txt_feed.setText("Help");
		menuButton = (ImageView) actionBarLayout.findViewById(R.id.menu);

		mDotsLayout = (LinearLayout) rootView.findViewById(R.id.circle_dot);

		// The dot count follows the adapter: with two images there are two dots, at indices 0 and
		// 1.
		mDotsCount = viewPager.getAdapter().getCount();
		mDotsText = new TextView[mDotsCount];

		for (int i = 0; i < mDotsCount; i++) {
			mDotsText[i] = new TextView(getActivity()
					.getApplicationContext());
			// Each dot is a fixed 20 by 20 view with a margin of 15 above and below; these are raw
			// pixels, not density-scaled values.
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					20, 20);
			params.setMargins(0, 15, 0, 15);
			mDotsText[i].setLayoutParams(params);
			mDotsText[i].setPadding(20, 20, 20, 20);
			mDotsText[i].setTextSize(15);
			mDotsText[i].setTypeface(null, Typeface.BOLD);
			// A new pager shows page 0 first, so dot 0 starts active.
			if (i == 0) {
				mDotsText[i].setBackgroundDrawable(getResources()
						.getDrawable(R.drawable.ic_silder_active));
			} else {
				mDotsText[i].setBackgroundDrawable(getResources()
						.getDrawable(R.drawable.ic_silder_inactive));
			}
			mDotsLayout.addView(mDotsText[i]);
		}

		menuButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// Opens the drawer at the left edge if its list is closed, and closes all drawers
				// otherwise.
				boolean drawerOpen = mDrawerLayout.isDrawerOpen(mDrawerList);

				if (drawerOpen) {
					mDrawerLayout.closeDrawers();
				} else {
					mDrawerLayout.openDrawer(Gravity.LEFT);
				}
			}
		});

		viewPager.setOnPageChangeListener(new OnPageChangeListener() {

			@Override
			public void onPageSelected(int i) {

				// Resets every dot to inactive, then marks only the selected one. With two pages,
				// selecting page 1 leaves dot 0 inactive and dot 1 active.
				for (int j = 0; j < mDotsCount; j++) {
					mDotsText[j].setBackgroundDrawable(getResources()
							.getDrawable(R.drawable.ic_silder_inactive));
				}
				mDotsText[i].setBackgroundDrawable(getResources().getDrawable(
						R.drawable.ic_silder_active));
			}

			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {

			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		LayoutInflater inflater = (LayoutInflater) getActivity()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View newView = inflater.inflate(R.layout.fragment_help, null);
		rootView = (ViewGroup) getView();
		((ViewGroup) rootView).removeAllViews();
		((ViewGroup) rootView).addView(newView);
		initView(newView);

	}

}
