/*
 * Shows the terms page in a WebView loaded from NetworkUtil.term_condition_url, under a custom
 * action bar whose menu icon toggles the activity's navigation drawer. A WebViewClient keeps
 * followed links inside the view and shows a progress dialog while a page loads. The
 * progressDialog field links the two callbacks: onPageStarted creates a dialog only when none
 * exists, and onPageFinished dismisses and clears it, so one dialog covers each load.
 */
package com.solsavo.gc.ui.fragments;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solsavo.gc.R;
import com.solsavo.gc.network.NetworkUtil;

public class TermsAndCondiionFragment extends Fragment {

	protected Context mContext;
	private ImageView menuButton;
	private DrawerLayout mDrawerLayout;
	private ListView mDrawerList;
	private ImageView termsLogo;
	private LayoutInflater inflator;
	private RelativeLayout actionBarLayout;
	private ActionBar actionBar;
	private TextView title1;
	private Button btClose;
	/**
	 * Non-null only between a page start and its finish; null means no loading dialog is up.
	 */
	ProgressDialog progressDialog;

	public TermsAndCondiionFragment() {
	}

	@SuppressLint("ValidFragment")
	public TermsAndCondiionFragment(Context context) {
		super();
		mContext = context;
	}

	@SuppressLint("ValidFragment")
	public TermsAndCondiionFragment(DrawerLayout mDrawerLayout, ListView mDrawerList) {
		super();
		this.mDrawerLayout = mDrawerLayout;
		this.mDrawerList = mDrawerList;
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_terms, container, false);
		mContext = getActivity().getApplicationContext();
		// The drawer is the activity's; a fragment that the system builds again gets none from a constructor.
		mDrawerLayout = (DrawerLayout) getActivity().findViewById(R.id.drawer_layout);
		mDrawerList = (ListView) getActivity().findViewById(R.id.list_slidermenu);
		actionBar = ((ActionBarActivity) getActivity()).getSupportActionBar();
		inflator = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		actionBarLayout = (RelativeLayout) inflator.inflate(R.layout.actionbar_feedback, null);
		actionBar.setCustomView(actionBarLayout);
		TextView title = (TextView) actionBarLayout.findViewById(R.id.txt_feed);
		title.setText(getString(R.string.about_tems));
		WebView webview = (WebView) rootView.findViewById(R.id.webview);
		webview.getSettings().setJavaScriptEnabled(true);
		title1 = (TextView) rootView.findViewById(R.id.title1);
		webview.setScrollbarFadingEnabled(false);
		webview.setHorizontalScrollBarEnabled(false);
		webview.getSettings().setJavaScriptEnabled(true);
		webview.getSettings().setUserAgentString("AndroidWebView");
		// Passing true also clears the disk cache, so the page is fetched fresh.
		webview.clearCache(true);
		webview.getSettings().setJavaScriptEnabled(true);
		webview.setWebViewClient(new WebViewClient() {
			// Loading the URL here and returning true keeps navigation inside this WebView rather
			// than handing it to another app.
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				// If a new load starts before the last one finished, the existing dialog is reused
				// rather than stacked.
				if (progressDialog == null) {
					progressDialog = new ProgressDialog(getActivity());
					progressDialog.setMessage("Loading...");
					progressDialog.show();
					System.out.println("URL   " + url);
				}
			}

			@Override
			public void onPageFinished(WebView view, String url) {

				// Clearing the field after dismissal lets the next onPageStarted show a new
				// dialog.
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
					progressDialog = null;
				}
			}

		});
		// The client is set before this first load, so its start and finish callbacks fire for it.
		webview.loadUrl(NetworkUtil.term_condition_url);
		menuButton = (ImageView) actionBarLayout.findViewById(R.id.menu);
		menuButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// Uses the drawer views found from the activity above: it opens the left drawer
				// when the list is closed and closes all drawers otherwise.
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

}
