/*
 * Builds the about screen. It sets a custom action bar with a drawer toggle, shows the app version
 * from the package manager, and makes the terms, phone and email entries respond to taps. Tapping
 * terms swaps a TermsAndCondiionFragment into the frame container and adds it to the back stack.
 * Tapping the phone number opens the dialer with that text, and each email span opens a mail
 * chooser through sendMail. All wiring happens in onCreateView, which looks up the drawer from the
 * activity before any listener can use it.
 */
package com.solsavo.gc.ui.fragments;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solsavo.gc.R;
import com.solsavo.gc.util.NonUnderlinedClickableSpan;

@SuppressLint("RtlHardcoded")
public class InformationFragment extends Fragment {

	protected Context mContext;
	private DrawerLayout mDrawerLayout;
	private ListView mDrawerList;
	private LayoutInflater inflator;
	private RelativeLayout actionBarLayout;
	private ActionBar actionBar;
	private ImageView menuButton;
	TextView telNumber, versionView, emailView;
	/**
	 * Read once from the helpline view's layout text in onCreateView; the dial listener uses this
	 * copy, not the view's current text.
	 */
	String telePhoneNumber;

	public InformationFragment(Context context) {
		super();
		mContext = context;
	}

	public InformationFragment() {
	}

	public InformationFragment(DrawerLayout mDrawerLayout, ListView mDrawerList) {
		super();
		this.mDrawerLayout = mDrawerLayout;
		this.mDrawerList = mDrawerList;
	}

	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

		super.onCreateOptionsMenu(menu, inflater);
	}

	/**
	 * Filled in onCreateView from the installed package's version name, or from the fallback below
	 * if the lookup fails.
	 */
	private String versionName;

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		mContext = getActivity().getApplicationContext();
		// The drawer is the activity's; a fragment that the system builds again gets none from a constructor.
		mDrawerLayout = (DrawerLayout) getActivity().findViewById(R.id.drawer_layout);
		mDrawerList = (ListView) getActivity().findViewById(R.id.list_slidermenu);
		View rootView = inflater.inflate(R.layout.fragment_info, container,
				false);
		inflator = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		try {
			// Flag 0 asks for the basic package info only, which already carries versionName.
			versionName = getActivity().getPackageManager().getPackageInfo(
					getActivity().getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e1) {
			e1.printStackTrace();
			versionName = "1.0.0";

		}
		actionBarLayout = (RelativeLayout) inflator.inflate(
				R.layout.actionbar_about_app, null);
		actionBar = ((ActionBarActivity) getActivity()).getSupportActionBar();
		actionBar.setCustomView(actionBarLayout);
		menuButton = (ImageView) actionBarLayout.findViewById(R.id.menu);

		TextView terms = (TextView) rootView.findViewById(R.id.terms);
		TextView webVisit = (TextView) rootView.findViewById(R.id.visitvalue);
		versionView = (TextView) rootView.findViewById(R.id.versionText);
		telNumber = (TextView) rootView.findViewById(R.id.helplinevalue);
		emailView = (TextView) rootView.findViewById(R.id.emailvalue);

		// Trimmed so that whitespace around the layout text does not end up in the tel: URI.
		telePhoneNumber = telNumber.getText().toString().trim();

		versionView.setText("Version " + versionName);
		webVisit.setMovementMethod(LinkMovementMethod.getInstance());
		terms.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// Hands this fragment's drawer and list along; the new fragment also looks them up
				// itself in its onCreateView.
				Fragment f = new TermsAndCondiionFragment(mDrawerLayout,
						mDrawerList);

				FragmentManager fragmentManager = getFragmentManager();
				// addToBackStack lets Back return to this screen instead of leaving the frame
				// empty.
				fragmentManager
						.beginTransaction()
						.replace(R.id.frame_container, f)
						.addToBackStack("frag")
						.commit();
			}
		});
		String emails = getResources().getString(R.string.email_address);
		// The span offsets below are fixed character positions. The first span covers characters 0
		// to 15 (the end is exclusive), and the second starts at 20 and runs to the end, so the
		// string resource must keep that layout.
		SpannableString spannableString = new SpannableString(emails);
		// The address text holds two addresses, each made a clickable span
		spannableString.setSpan(new NonUnderlinedClickableSpan(false) {

			@Override
			public void onClick(View widget) {

				sendMail("app@mailbox-one.example");
			}
		}, 0, 16, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

		spannableString.setSpan(new NonUnderlinedClickableSpan(false) {

			@Override
			public void onClick(View widget) {
				sendMail("app@mailbox-two.example");

			}
		}, 20, spannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

		telNumber.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// ACTION_DIAL only fills in the dialer, and the user still places the call, so no
				// call permission is needed.
				String number = "tel:" + telePhoneNumber;
				Intent callIntent = new Intent(Intent.ACTION_DIAL);
				callIntent.setData(Uri.parse(number));
				startActivity(callIntent);

			}
		});
		// LinkMovementMethod routes taps on the text to the clickable spans; without it the spans
		// would not respond.
		emailView.setText(spannableString);
		emailView.setMovementMethod(LinkMovementMethod.getInstance());
		menuButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				boolean drawerOpen = mDrawerLayout.isDrawerOpen(mDrawerList);

				if (drawerOpen) {
					mDrawerLayout.closeDrawers();
				} else {
					mDrawerLayout.openDrawer(Gravity.LEFT);
				}
			}
		});
		return rootView;
	}

	private void sendMail(String email_address) {
		// ACTION_SENDTO with a mailto URI limits the chooser to apps that handle mailto.
		Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
				"mailto", email_address, null));
		emailIntent.putExtra(Intent.EXTRA_SUBJECT,
				getResources().getString(R.string.email_subject));
		try {
			startActivity(Intent.createChooser(emailIntent, "Send email..."));
		} catch (android.content.ActivityNotFoundException e) {
			// If starting the chooser throws ActivityNotFoundException, an alert appears instead,
			// with an OK button that only closes it.
			AlertDialog alertDialog = new AlertDialog.Builder(getActivity())
					.create();
			alertDialog.setMessage(getResources().getString(
					R.string.email_client_error));
			alertDialog.setButton("OK", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
				}
			});
			alertDialog.show();
		}
	}
}
