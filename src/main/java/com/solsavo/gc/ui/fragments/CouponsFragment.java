/*
 * Shows the member's coupons in three tabs (available, used and expired) and lets the user pull
 * the list to refresh it from the member-details web service. Each tab click or sort choice clears
 * five shared parallel lists, refills them from a DBHelper cursor, and wraps them in a map for a
 * new CouponsListAdaptor. Tapping an available coupon hides the list and fills a detail pane with
 * its dates, price and a QR bitmap. A refresh runs GenericAsyncTask with this fragment as
 * listener; onTaskComplete parses the reply, updates preferences, then reloads the current tab and
 * the three count badges. Tab, detail coupon and loading state are static, so a rebuilt view or a
 * configuration change can restore them.
 */
package com.solsavo.gc.ui.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.markupartist.android.widget.PullToRefreshListView;
import com.solsavo.gc.R;
import com.solsavo.gc.core.CouponBean;
import com.solsavo.gc.db.DBHelper;
import com.solsavo.gc.network.AsyncTaskCompleteListener;
import com.solsavo.gc.network.GenericAsyncTask;
import com.solsavo.gc.network.JSONParser;
import com.solsavo.gc.network.NetworkUtil;
import com.solsavo.gc.network.TokenGeneration;
import com.solsavo.gc.ui.activities.QRCodeActivity;
import com.solsavo.gc.ui.adapters.CouponsListAdaptor;
import com.solsavo.gc.util.Util;

import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Static fields outlive any single instance, so a new instance starts from whatever tab, coupon
 * and loading state the previous one left behind.
 */
public class CouponsFragment extends Fragment implements
		AsyncTaskCompleteListener {
	
	private ImageView menuButton;
	private ImageView menuSort;
	TextView txtViewlastUpdated;
	private RelativeLayout actionBarLayout;
	private LayoutInflater inflator;
	PullToRefreshListView listView;
	PopupMenu popup;
	DBHelper db;
	private int backStackCount;
	protected Context mContext;
	FrameLayout frameLayout;
	boolean click = true;
	boolean infoClicked = false;
	Button availableCoupons, usedCoupons, expiredCoupons;
	TextView availCouponCount, usedCouponCount, expiredCouponCount,
			detailsCardNumber, detailsStartDate, detailsExpDate,
			detailsCouponPrice, detailsCouponTerms, couponTermConditionTextView;

	ImageView detailsBarCodeImageView;
	RelativeLayout rlCdetails;
	/**
	 * Parallel lists in which index i of each list describes the same coupon. They are filled by
	 * the populate methods and handed by reference to the adapter through listHolder.
	 */
	List<String> couponsId = new ArrayList<String>();
	List<String> expiredDate = new ArrayList<String>();
	List<String> price = new ArrayList<String>();
	List<String> startDate = new ArrayList<String>();
	/**
	 * Only the used-coupons query fills this list; the other tabs leave it cleared.
	 */
	List<String> usedDate = new ArrayList<String>();
	private ActionBar actionBar;
	private DrawerLayout mDrawerLayout;
	private ListView mDrawerList;
	/**
	 * Maps the keys sDate, eDate, cId, price and used to the shared lists. It is reused between
	 * tabs, so a key put once stays until it is overwritten.
	 */
	HashMap<String, List<String>> listHolder = new HashMap<String, List<String>>();
	private FragmentActivity myContext;
	/**
	 * Sort types passed to populateListTab. Each one picks one DBHelper query per tab; any other
	 * value selects no query.
	 */
	public static final int NO_SORT = 0;
	private static final int SORT_BY_PRICE = 1;
	private static final int SORT_BY_DATE = 2;
	/**
	 * Static, so the activity's back handling can read it. onConfigurationChanged relies on this
	 * to reopen the detail view; onCreateView clears it, because a new view shows the list.
	 */
	public static boolean isCouponDetailsViewAval = false;
	/**
	 * Tab whose rows were last loaded into the lists. Each populate method sets it, and
	 * onConfigurationChanged reads it to decide what to redraw.
	 */
	private static int CURRENT_COUPON = Util.AVAILABLE_COUPONS;
	/**
	 * Tab the user last chose. Tab clicks set it, and initView resets it to available.
	 */
	private static int CURRENT_SELECTED_TAB = Util.AVAILABLE_COUPONS;
	/**
	 * True from callAsynctask until the request ends. A view built while it is true shows the
	 * loading header at once.
	 */
	private static boolean is_running = false;
	/**
	 * Coupon last opened in the detail pane. It is static so onConfigurationChanged can draw the
	 * pane again.
	 */
	private static CouponBean obj;
	RelativeLayout listview_coupons_details;
	/**
	 * Non-null only while the help dialog is open; the swipe and cancel handlers clear it.
	 */
	Dialog help = null;
	View rootView;
	/**
	 * Stops a second pull-to-refresh from starting a request while one is in flight.
	 */
	boolean isListUpdating = false;

	/**
	 * Constructor with no arguments, which the framework needs to build the fragment again.
	 */
	public CouponsFragment() {

	}

	/**
	 * The values these constructors store are overwritten in onCreateView from the hosting
	 * activity.
	 */
	public CouponsFragment(Context mContext) {
		this.mContext = mContext;
	}

	public CouponsFragment(ActionBar actionBar, Context mCoontext) {
		this.actionBar = actionBar;
		this.mContext = mCoontext;
	}

	public CouponsFragment(ActionBar actionBar, Context qrCodeActivity,
			DrawerLayout mDrawerLayout, ListView mDrawerList) {
		this.actionBar = actionBar;
		this.mContext = qrCodeActivity;
		this.mDrawerLayout = mDrawerLayout;
		this.mDrawerList = mDrawerList;
	}

	@Override
	public void onAttach(Activity activity) {
		// The activity is kept as a FragmentActivity because the DB helper and list adapters are
		// created with it.
		myContext = (FragmentActivity) activity;
		super.onAttach(activity);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		// A fresh layout replaces the children of the current root, so the old views are dropped
		// and every view field is looked up again by initView.
		LayoutInflater inflater = (LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View newView = inflater.inflate(R.layout.activity_profile, null);
        rootView = (ViewGroup)getView();
        ((ViewGroup)rootView).removeAllViews();
        ((ViewGroup)rootView).addView(newView);
		// initView sets CURRENT_SELECTED_TAB back to available, so the branches below decide from
		// CURRENT_COUPON and the detail flag.
		initView(newView);
		if (CURRENT_COUPON == Util.AVAILABLE_COUPONS && !isCouponDetailsViewAval) {
			CURRENT_SELECTED_TAB = Util.AVAILABLE_COUPONS;
			availableTabClick(NO_SORT);

		} else if (CURRENT_COUPON == Util.AVAILABLE_COUPONS && isCouponDetailsViewAval) {
			// The tab was just reset to available by initView, so in practice this only checks
			// that a coupon was opened before.
			if (CURRENT_SELECTED_TAB == Util.AVAILABLE_COUPONS && obj != null) {
				String startDate;
				detailsCardNumber.setText(obj.couponsId);
				startDate = Util.formatDate(obj.startDate);
				detailsStartDate.setText("Start Date: " + startDate);
				String expireDated = Util.getExpireDateFormat(obj.expiredDate);

				detailsExpDate.setText(expireDated);
				detailsCouponPrice.setText(getResources().getString(
						R.string.coupon_symbol)
						+ Util.addPaddingToPrice(obj.price));
				String detailsTxt = getResources().getString(
						R.string.coupons_details)
						+ " " + obj.couponsId;
				SpannableString content = new SpannableString(detailsTxt);
				// Both spans cover the last 13 characters of the text, so the resource string, the
				// space and the id together need at least 13 characters or setSpan throws.
				content.setSpan(new UnderlineSpan(), content.length() - 13,
						content.length(), 0);
				content.setSpan(new StyleSpan(Typeface.BOLD),
						content.length() - 13, content.length(), 0);
				detailsCouponTerms.setText(content);
				Bitmap bitmap = Util.generateQR(obj.couponsId);
				rlCdetails.setVisibility(View.VISIBLE);
				listView.setVisibility(View.GONE);
				if (bitmap != null) {
					detailsBarCodeImageView.setImageBitmap(bitmap);
				}
				isCouponDetailsViewAval = true;
			}

		} else if (CURRENT_COUPON == Util.USED_COUPONS) {
			CURRENT_SELECTED_TAB = Util.USED_COUPONS;
			usedTabClick();

		} else if (CURRENT_COUPON == Util.EXPIRED_COUPONS) {
			CURRENT_SELECTED_TAB = Util.EXPIRED_COUPONS;
			expiredTabClick();

		}

		// A non-null popup means the sort menu was open when the configuration changed. It is
		// dismissed and built again anchored to the new sort icon, then shown.
		if (popup != null) {
			popup.dismiss();
			popup = null;
			popup = new PopupMenu(getActivity().getApplicationContext(),
					menuSort);
			MenuInflater menuinflater = popup.getMenuInflater();
			menuinflater.inflate(R.menu.sort_menu, popup.getMenu());
			popup.setOnMenuItemClickListener(new MenuItemClickListener());
			popup.setOnDismissListener(new MenuDismissListener());
			popup.show();
		}
		// Badge text views were replaced by the new layout, so the counts are written again.
		populateCouponCountView();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// The context, action bar and drawer are the activity's; a fragment that the system builds
		// again gets none from a constructor.
		mContext = getActivity();
		actionBar = ((ActionBarActivity) getActivity()).getSupportActionBar();
		mDrawerLayout = (DrawerLayout) getActivity().findViewById(R.id.drawer_layout);
		mDrawerList = (ListView) getActivity().findViewById(R.id.list_slidermenu);
		rootView = inflater.inflate(R.layout.activity_profile, container,
				false);
		initView(rootView);
		// A new view shows the list, whatever an earlier instance left open.
		isCouponDetailsViewAval = false;
		// The available list is loaded here, and populateListTab loads it again and builds
		// the adapter. The first call only fills the shared lists.
		populateAvailableCoupons(NO_SORT);
		populateListTab(Util.AVAILABLE_COUPONS, NO_SORT);
		populateCouponCountView();
		return rootView;
	}

	public void initView(final View rootView) {

		// Wires up the action bar and every view of the given root. It is called from onCreateView
		// and again from onConfigurationChanged on a newly inflated layout.
		CURRENT_SELECTED_TAB = Util.AVAILABLE_COUPONS;
		LayoutInflater layoutInflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		actionBarLayout = (RelativeLayout) layoutInflater.inflate(
				R.layout.actionbar_coupons, null);
		menuButton = (ImageView) actionBarLayout.findViewById(R.id.menu);
		menuSort = (ImageView) actionBarLayout.findViewById(R.id.wish_arrow);
		// Replaces the action bar's custom view with this fragment's bar, whose menu icon toggles
		// the drawer and whose arrow opens the sort menu.
		actionBar.setCustomView(actionBarLayout);
		menuButton.setOnClickListener(new View.OnClickListener() {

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
		menuSort.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Sorting applies only to the list, so the arrow does nothing while the detail
				// pane is shown.
				if (!isCouponDetailsViewAval) {
					if (popup == null) {

						popup = new PopupMenu(getActivity()
								.getApplicationContext(), menuSort);

						MenuInflater menuinflater = popup.getMenuInflater();
						menuinflater.inflate(R.menu.sort_menu,
								popup.getMenu());

					}
					popup.show();
					popup.setOnMenuItemClickListener(new MenuItemClickListener());
					popup.setOnDismissListener(new MenuDismissListener());
				}
			}
		});
		availCouponCount = (TextView) rootView
				.findViewById(R.id.txt_avail_coupon_count);
		usedCouponCount = (TextView) rootView
				.findViewById(R.id.txt_used_coupon_count);
		expiredCouponCount = (TextView) rootView
				.findViewById(R.id.txt_expired_coupon_count);

		listView = (PullToRefreshListView) rootView
				.findViewById(R.id.coupons_listview);
		rlCdetails = (RelativeLayout) rootView
				.findViewById(R.id.coupon_details);
		txtViewlastUpdated = (TextView) rootView.findViewById(R.id.divider);
		couponTermConditionTextView = (TextView) rootView
				.findViewById(R.id.coupon_term_condition_id);

		listview_coupons_details = (RelativeLayout) rootView
				.findViewById(R.id.listitem);
		availableCoupons = (Button) rootView.findViewById(R.id.availbtn);
		usedCoupons = (Button) rootView.findViewById(R.id.usedbtn);
		expiredCoupons = (Button) rootView.findViewById(R.id.expirebtn);
		detailsCardNumber = (TextView) rootView.findViewById(R.id.txt_cpn_id);
		detailsStartDate = (TextView) rootView.findViewById(R.id.txt_start_date);
		detailsExpDate = (TextView) rootView.findViewById(R.id.txt_expired);
		detailsCouponPrice = (TextView) rootView.findViewById(R.id.pricetxt);
		detailsCouponTerms = (TextView) rootView.findViewById(R.id.detailstxt);
		detailsBarCodeImageView = (ImageView) rootView.findViewById(R.id.barcodeimage);

		
		// Shows the time of the last sync, read from preferences through Util.
		txtViewlastUpdated.setText(getResources().getString(
				R.string.last_sync_date_new)
				+ Util.getRecentUpdatedTimePref(mContext));

		listView.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {

					@Override
					public void onRefresh() {
						// The flag is cleared in onTaskComplete, in the offline branch of
						// callAsynctask and in dismissProgressBar. A refresh that reaches none of
						// these blocks every later pull.
						if (!isListUpdating){
							isListUpdating=true;
						    callAsynctask(NetworkUtil.MEMBER_DETAILS_WEBSERVICE);
						}
					}

				});

		availableCoupons.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				CURRENT_SELECTED_TAB = Util.AVAILABLE_COUPONS;

				isCouponDetailsViewAval = false;
				availableTabClick(NO_SORT);

			}
		});

		usedCoupons.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				CURRENT_SELECTED_TAB = Util.USED_COUPONS;

				isCouponDetailsViewAval = false;
				usedTabClick();

			}
		});

		expiredCoupons.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				CURRENT_SELECTED_TAB = Util.EXPIRED_COUPONS;
				isCouponDetailsViewAval = false;
				expiredTabClick();

			}
		});

		couponTermConditionTextView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The expiry text is passed to the terms dialog through a static field on Util, so
				// it must be set before the dialog is shown.
				Util.expiredDate = detailsExpDate.getText().toString();
				CouponTermCondition couponTermCondition = new CouponTermCondition();
				couponTermCondition
						.show(getFragmentManager(), "dialog");
			}
		});

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (CURRENT_SELECTED_TAB == Util.AVAILABLE_COUPONS) {
					// An empty tab holds the single placeholder entry added by populateListTab.
					// Taps on it open no detail.
					if (couponsId.size() > 0
							&& !couponsId.get(0).equals(
									"No data available")) {
						// The adapter returns a CouponBean for each position, and it is kept in
						// the static obj for later redraws.
						obj = (CouponBean) parent
								.getItemAtPosition(position);
						String startDate;
						String expireDated = Util
								.getExpireDateFormat(obj.expiredDate);
						detailsCardNumber.setText(obj.couponsId);
						startDate = Util.formatDate(obj.startDate);
						detailsStartDate.setText("Start Date: " + startDate);
						if (expireDated != null) {
							detailsExpDate.setText(expireDated);
						}
						detailsCouponPrice.setText(getResources().getString(
								R.string.coupon_symbol)
								+ Util.addPaddingToPrice(obj.price));
						Log.d("utilprice", obj.price);
						String detailsTxt = getResources().getString(
								R.string.coupons_details)
								+ " "
								+ obj.couponsId;
						SpannableString content = new SpannableString(detailsTxt);
						content.setSpan(new UnderlineSpan(),
								content.length() - 13, content.length(), 0);
						content.setSpan(new StyleSpan(Typeface.BOLD),
								content.length() - 13, content.length(), 0);
						detailsCouponTerms.setText(content);
						Bitmap bitmap = Util.generateQR(obj.couponsId);
						rlCdetails.setVisibility(View.VISIBLE);
						listView.setVisibility(View.GONE);
						if (bitmap != null) {
							detailsBarCodeImageView.setImageBitmap(bitmap);
						}

						isCouponDetailsViewAval = true;

					}
				}
			}
		});
		// A request started by an earlier view may still be running, so the loading header is
		// shown again.
		if (is_running) {
			listView.showLoading();
		}
		listview_coupons_details.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				switch (CURRENT_SELECTED_TAB) {
				case Util.AVAILABLE_COUPONS:
					isCouponDetailsViewAval = false;
					availableTabClick(NO_SORT);
					break;

				case Util.USED_COUPONS:
					usedTabClick();
					break;

				case Util.EXPIRED_COUPONS:
					expiredTabClick();
					break;
				}

			}
		});

		rootView.setFocusableInTouchMode(true);
		rootView.requestFocus();
		
		// The help dialog was open before this view was rebuilt, so it is closed and opened again.
		if (help != null) {
			help.dismiss();
			showHelpDialog();
		}
		
		// The preference is missing on first use and defaults to true. It is written false before
		// the dialog shows, so the help appears only once.
		if (Util.getSharedPreferences(getActivity()).getBoolean("isFirstTime_coupon",true)) {
		    SharedPreferences.Editor edit = Util.getSharedPreferences(getActivity()).edit();
		    edit.putBoolean("isFirstTime_coupon", false);
		    edit.commit();
		    showHelpDialog();
		}
	}
	
	private void showHelpDialog(){
		
		// A full-screen dialog sized to the display. It is closed by a swipe left or right, or by
		// cancel.
		help = new Dialog(getActivity(), android.R.style.Theme_Light_WallpaperSettings);
		help.requestWindowFeature(Window.FEATURE_ACTION_BAR_OVERLAY);
		help.setContentView(R.layout.help_dialog);
				
    	Window w = help.getWindow();    	
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        // getWidth and getHeight give the display size in pixels at the moment the dialog opens.
        int width = display.getWidth();
        int height = display.getHeight();
    	w.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    	w.setLayout(width, height);

		ImageView image = (ImageView) help.findViewById(R.id.image_help);
		image.setBackgroundResource(R.drawable.help_02);

		// Both swipe directions dismiss the dialog and clear help, so initView will not reopen it.
		image.setOnTouchListener(new OnSwipeTouchListener(getActivity()){

			@Override
			public void onSwipeLeft() {
				help.dismiss();
				help = null;
			}			
			@Override
			public void onSwipeRight() {
				help.dismiss();
				help = null;
			}
			
		});
		
		// Back or an outside touch cancels the dialog without a swipe, so help is cleared here
		// too.
		help.setOnCancelListener(new DialogInterface.OnCancelListener(){

			@Override
			public void onCancel(DialogInterface dialog) {
				help = null;
				}
		});
		
		help.show();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean returnValue;

		int id = item.getItemId();
		switch (id) {
		// Unlike the popup menu, these menu items sort without flipping Util.isAscending.
		case R.id.action_coupon_sort:
			populateListTab(CURRENT_SELECTED_TAB, SORT_BY_PRICE);
			returnValue = true;
			break;

		case R.id.action_expirydate_sort:
			populateListTab(CURRENT_SELECTED_TAB, SORT_BY_DATE);
			returnValue = true;
			break;

		default:
			returnValue = super.onOptionsItemSelected(item);
			break;
		}

		return returnValue;
	}

	@Override
	public void onResume() {
		super.onResume();

	}

	/**
	 * Reloads the lists for one tab with the given sort. It adds the placeholder row when the tab
	 * is empty, stores the lists in listHolder, and gives the list view a new adapter. Any tab
	 * value other than the three known ones changes nothing.
	 */
	public void populateListTab(int currentTab, int sortType) {
		switch (currentTab) {
		case Util.AVAILABLE_COUPONS:
			populateAvailableCoupons(sortType);
			// A zero-row result becomes one placeholder row. The other lists stay empty, so only
			// couponsId has an entry at index 0.
			if (couponsId.size() <= 0) {
				couponsId.add("No data available");
			}
			listHolder.put("sDate", startDate);
			listHolder.put("eDate", expiredDate);
			listHolder.put("cId", couponsId);
			listHolder.put("price", price);

			CouponsListAdaptor clistAdaptor = new CouponsListAdaptor(
					myContext, listHolder, Util.AVAILABLE_COUPONS);
			listView.setAdapter(clistAdaptor);
			break;

		case Util.USED_COUPONS:
			populateUsedCoupons(sortType);
			if (couponsId.size() <= 0) {
				couponsId.add("No data available");
			}
			listHolder.put("sDate", startDate);
			listHolder.put("eDate", expiredDate);
			listHolder.put("cId", couponsId);
			listHolder.put("price", price);
			// Only this tab puts the used key. Once put, it stays in listHolder for the other
			// tabs, pointing at the cleared usedDate list.
			listHolder.put("used", usedDate);
			CouponsListAdaptor clistAdaptor2 = new CouponsListAdaptor(
					myContext, listHolder, Util.USED_COUPONS);
			listView.setAdapter(clistAdaptor2);
			break;

		case Util.EXPIRED_COUPONS:
			populateExpiredCoupons(sortType);
			if (couponsId.size() <= 0) {
				couponsId.add("No data available");
			}
			listHolder.put("sDate", startDate);
			listHolder.put("eDate", expiredDate);
			listHolder.put("cId", couponsId);
			listHolder.put("price", price);
			CouponsListAdaptor clistAdaptor3 = new CouponsListAdaptor(
					myContext, listHolder, Util.EXPIRED_COUPONS);
			listView.setAdapter(clistAdaptor3);
			break;
		}
	}

	/**
	 * Clears the lists, marks used as the loaded tab and copies each row. Column 0 is the id, 1
	 * the start date, 2 the expiry date and 3 the price, each trimmed.
	 */
	private void populateUsedCoupons(int sortType) {
		Cursor cursor = null;
		CURRENT_COUPON = Util.USED_COUPONS;
		clearLists();
		if (db == null) {
			db = DBHelper.getDBInstance(myContext);
		}
		if (sortType == NO_SORT) {
			cursor = db.getUsedCoupons();
		} else if (sortType == SORT_BY_DATE) {
			cursor = db.getSortedDate_UsedCoupons();
		} else if (sortType == SORT_BY_PRICE) {
			cursor = db.getSortedPrice_UsedCoupons();
		}
		// moveToFirst returns false on an empty cursor, so the lists stay empty and the cursor is
		// still closed.
		if (cursor.moveToFirst()) {
			do {
				couponsId.add(cursor.getString(0).trim());
				startDate.add(cursor.getString(1).trim());
				expiredDate.add(cursor.getString(2).trim());
				price.add(cursor.getString(3).trim());
				// The used date is read from column 5; column 4 is skipped.
				usedDate.add(cursor.getString(5).trim());
			} while (cursor.moveToNext());
		}
		cursor.close();
	}

	/**
	 * Same flow as for used coupons but with the expired queries and no used date.
	 */
	private void populateExpiredCoupons(int sortType) {
		Cursor cursor = null;
		CURRENT_COUPON = Util.EXPIRED_COUPONS;
		clearLists();
		if (db == null) {
			db = DBHelper.getDBInstance(myContext);
		}
		if (sortType == NO_SORT) {
			cursor = db.getExpiredCoupons();
		} else if (sortType == SORT_BY_DATE) {
			cursor = db.getSortedDate_ExpiredCoupons();
		} else if (sortType == SORT_BY_PRICE) {
			cursor = db.getSortedPrice_ExpiredCoupons();
		}

		if (cursor.moveToFirst()) {
			do {
				couponsId.add(cursor.getString(0).trim());
				startDate.add(cursor.getString(1).trim());
				expiredDate.add(cursor.getString(2).trim());
				price.add(cursor.getString(3).trim());

			} while (cursor.moveToNext());
		}
		cursor.close();

	}

	/**
	 * Loads the available rows with the chosen sort into the shared lists. onCreateView and
	 * onTaskComplete call it before populateListTab, which then loads the rows again.
	 */
	public void populateAvailableCoupons(int sortType) {
		Cursor cursor = null;
		clearLists();
		CURRENT_COUPON = Util.AVAILABLE_COUPONS;
		if (db == null) {
			db = DBHelper.getDBInstance(myContext);
		}
		if (sortType == NO_SORT) {
			cursor = db.getAvailableCoupons();
		} else if (sortType == SORT_BY_DATE) {
			cursor = db.getSortedDate_AvailableCoupons();
		} else if (sortType == SORT_BY_PRICE) {
			cursor = db.getSortedPrice_AvailableCoupons();
		}

		if (cursor.moveToFirst()) {
			do {
				couponsId.add(cursor.getString(0).trim());
				startDate.add(cursor.getString(1).trim());
				expiredDate.add(cursor.getString(2).trim());
				price.add(cursor.getString(3).trim());

			} while (cursor.moveToNext());
		}
		cursor.close();

	}

	/**
	 * Writes the three badge counts from DBHelper.getCouponCounts, whose entries 0, 1 and 2 are
	 * the available, used and expired counts. A value of one character or less gets a leading
	 * zero, so 7 becomes 07, 12 stays 12 and an empty string becomes 0.
	 */
	public void populateCouponCountView() {
		if (db == null) {
			db = DBHelper.getDBInstance(mContext);
		}
		String[] arr = db.getCouponCounts();

		String availCount = arr[0];
		String usedCount = arr[1];
		String expiredCount = arr[2];

		if (availCount.length() <= 1) {
			availCount = "0" + availCount;
		}
		if (usedCount.length() <= 1) {
			usedCount = "0" + usedCount;
		}
		if (expiredCount.length() <= 1) {
			expiredCount = "0" + expiredCount;
		}

		availCouponCount.setText(availCount);
		usedCouponCount.setText(usedCount);
		expiredCouponCount.setText(expiredCount);
	}

	/**
	 * Empties the five shared lists in place. Adapters hold these same list objects, so they see
	 * the change.
	 */
	private void clearLists() {
		if (couponsId != null) {
			couponsId.clear();
		}
		if (expiredDate != null) {
			expiredDate.clear();
		}
		if (startDate != null) {
			startDate.clear();
		}
		if (price != null) {
			price.clear();
		}
		if (usedDate != null) {
			usedDate.clear();
		}
	}

	/**
	 * Builds a short time stamp such as 03:05 PM for 15:05. The hour is formatted on a 12-hour
	 * clock and the AM or PM marker comes from a separate Calendar read.
	 */
	private static String getSysCurrentTime() {
		SimpleDateFormat sdfDateTime = new SimpleDateFormat("MMM dd/hh:mm");
		String currentDateandTime = sdfDateTime.format(new Date(System
				.currentTimeMillis()));
		if (Calendar.getInstance().get(Calendar.AM_PM) == Calendar.AM) {
			currentDateandTime = currentDateandTime + " AM";
		} else {
			currentDateandTime = currentDateandTime + " PM";
		}
		return currentDateandTime;
	}

	/**
	 * Hides the detail pane, loads the expired list and marks the expired segment and badge as
	 * selected while greying the other two.
	 */
	public void expiredTabClick() {
		rlCdetails.setVisibility(View.GONE);
		listView.setVisibility(View.VISIBLE);
		populateListTab(Util.EXPIRED_COUPONS, NO_SORT);
		availableCoupons
				.setBackgroundResource(R.drawable.coupon_segment_available_inactive);
		usedCoupons
				.setBackgroundResource(R.drawable.coupon_segment_used_inactive);
		expiredCoupons
				.setBackgroundResource(R.drawable.coupon_segment_expired_active);

		expiredCoupons.setTextColor(getResources().getColor(
				R.color.coupon_notification_selected));
		usedCoupons.setTextColor(getResources().getColor(
				R.color.coupon_notification_grey));
		availableCoupons.setTextColor(getResources().getColor(
				R.color.coupon_notification_grey));

		availCouponCount
				.setBackgroundResource(R.drawable.ic_notification_gray);
		usedCouponCount.setBackgroundResource(R.drawable.ic_notification_gray);
		expiredCouponCount.setBackgroundResource(R.drawable.ic_notification);

		availCouponCount.setTextColor(getResources().getColor(
				R.color.coupon_count_unselected));
		usedCouponCount.setTextColor(getResources().getColor(
				R.color.coupon_count_unselected));
		expiredCouponCount.setTextColor(getResources().getColor(R.color.white));

	}

	/**
	 * Same steps as the expired tab for used coupons, but the list is loaded after the styling is
	 * set.
	 */
	public void usedTabClick() {
		rlCdetails.setVisibility(View.GONE);
		listView.setVisibility(View.VISIBLE);

		usedCoupons.setBackgroundResource(R.drawable.coupon_segment_used_active);
		availableCoupons
				.setBackgroundResource(R.drawable.coupon_segment_available_inactive);
		expiredCoupons
				.setBackgroundResource(R.drawable.coupon_segment_expired_inactive);
		usedCoupons.setTextColor(getResources().getColor(
				R.color.coupon_notification_selected));
		expiredCoupons.setTextColor(getResources().getColor(
				R.color.coupon_notification_grey));
		availableCoupons.setTextColor(getResources().getColor(
				R.color.coupon_notification_grey));

		availCouponCount
				.setBackgroundResource(R.drawable.ic_notification_gray);
		usedCouponCount.setBackgroundResource(R.drawable.ic_notification);
		expiredCouponCount.setBackgroundResource(R.drawable.ic_notification_gray);

		availCouponCount.setTextColor(getResources().getColor(
				R.color.coupon_count_unselected));
		usedCouponCount.setTextColor(getResources().getColor(R.color.white));
		expiredCouponCount.setTextColor(getResources().getColor(
				R.color.coupon_count_unselected));
		populateListTab(Util.USED_COUPONS, NO_SORT);

	}

	/**
	 * Shows the available list with the given sort and styles the available segment and badge as
	 * selected.
	 */
	public void availableTabClick(int sortType) {
		rlCdetails.setVisibility(View.GONE);
		listView.setVisibility(View.VISIBLE);
		populateListTab(Util.AVAILABLE_COUPONS, sortType);
		availableCoupons
				.setBackgroundResource(R.drawable.coupon_segment_available_active);
		usedCoupons
				.setBackgroundResource(R.drawable.coupon_segment_used_inactive);
		expiredCoupons
				.setBackgroundResource(R.drawable.coupon_segment_expired_inactive);
		availableCoupons.setTextColor(getResources().getColor(
				R.color.coupon_notification_selected));
		usedCoupons.setTextColor(getResources().getColor(
				R.color.coupon_notification_grey));
		expiredCoupons.setTextColor(getResources().getColor(
				R.color.coupon_notification_grey));

		availCouponCount.setBackgroundResource(R.drawable.ic_notification);
		usedCouponCount.setBackgroundResource(R.drawable.ic_notification_gray);
		expiredCouponCount.setBackgroundResource(R.drawable.ic_notification_gray);

		availCouponCount.setTextColor(getResources().getColor(R.color.white));
		usedCouponCount.setTextColor(getResources().getColor(
				R.color.coupon_count_unselected));
		expiredCouponCount.setTextColor(getResources().getColor(
				R.color.coupon_count_unselected));

	}

	@Override
	public void onTaskComplete(String result, int mode) {
		String mesg;
		// The guards are cleared first so every path below, including the exceptions, leaves
		// refresh possible again.
		isListUpdating=false;
		is_running = false;
		String successCode;
		try {
			JSONObject jsonObj = new JSONObject(result);
			successCode = jsonObj.getString("success");
			JSONObject jsonResponseObj = jsonObj.getJSONObject("response");

			if (successCode.equals("true")) {
				String activationStatus = JSONParser
						.getCarActivationSatus(jsonObj.toString());
				// The status is compared without regard to case. Closed also sets isMemberClosed
				// in preferences before the sign-out dialog.
				if (activationStatus.equalsIgnoreCase("Closed")) {
					SharedPreferences.Editor editor = Util.getSharedPreferences(getActivity())
							.edit();
					editor.putBoolean("isMemberClosed", true);
					editor.commit();
					Util.signOutWithDialog(getActivity());
				} else {

					// The parse call receives the raw reply and the activity. The status is then
					// read again to set the activated flag.
					JSONParser.pasrseMemberDetailsJson(result, getActivity());
					String carActivationSatus = JSONParser
							.getCarActivationSatus(jsonObj.toString());
					try {
						if (carActivationSatus.equalsIgnoreCase("Active")) {
							SharedPreferences.Editor editor = Util.getSharedPreferences(
									getActivity()).edit();
							editor.putBoolean("activated", true);
							editor.commit();

						} else {
							SharedPreferences.Editor editor = Util.getSharedPreferences(
									getActivity()).edit();
							editor.putBoolean("activated", false);
							editor.commit();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					// The current tab is reloaded after the available rows, so the visible list
					// shows the current tab.
					populateAvailableCoupons(NO_SORT);
					populateListTab(CURRENT_SELECTED_TAB, NO_SORT);
					populateCouponCountView();
					listView.onRefreshComplete();
					String currentDateandTime = Util
							.getRecentlyUopdatedTime(mContext);
					txtViewlastUpdated.setText(getResources().getString(
							R.string.last_sync_date_new)
							+ currentDateandTime);
				}

			} else {
				// On code 5, TokenGeneration is given this fragment and the member-details service
				// id, so its result comes back to this listener.
				if (jsonResponseObj.getString("code").equals("5")) {
					new TokenGeneration(getActivity(), this,
							NetworkUtil.MEMBER_DETAILS_WEBSERVICE).execute();

				} else {
					mesg = jsonResponseObj.getString("message");
					((QRCodeActivity) getActivity()).showDialogs(mesg, 5);
				}
				// The refresh header is closed on every failure path, even while token generation
				// runs.
				listView.onRefreshComplete();
			}

		} catch (JSONException e) {
			// A missing success or response key or an unparsable reply lands here.
			e.printStackTrace();
			listView.onRefreshComplete();
			Util.showDialog(getResources().getString(R.string.generic_exception_alert),
					null, null, null, getActivity(), 2);
		}

	}

	@Override
	public void callAsynctask(int WEB_SERVICENAME) {

		String RFLCardNumber = NetworkUtil.getRFLCardNumber(getActivity());

		// Set before the connectivity check, so the offline branch must clear it again.
		is_running = true;
		String memberDetailsUrl = NetworkUtil.MEMBER_DETAIL_URL
				+ "?cardnumber=" + RFLCardNumber
				+ "&programname=" + NetworkUtil.programName
				+ "&source=Mobile%20App";

		if (Util.isConnectingToInternet(getActivity())) {
			// The service id given here is the mode passed back with the result, whatever value
			// the caller passed in.
			new GenericAsyncTask(memberDetailsUrl, NetworkUtil.GET_METHOD, null,
					NetworkUtil.MEMBER_DETAILS_WEBSERVICE, getActivity(), this).execute();
		} else {
			Util.showDialog(getResources().getString(R.string.network_alert),
					null, null, null, getActivity(), 2);
			// Nothing runs without a network, so the guards and the refresh header are reset here.
			isListUpdating=false;
			is_running = false;
			listView.onRefreshComplete();
		}

	}

	/** Ends a refresh whose request failed, so that the next pull starts one again. */
	public void dismissProgressBar() {
		isListUpdating = false;
		is_running = false;
		listView.onRefreshComplete();
	}

	/**
	 * Waits two seconds in the background, then ends the pull-to-refresh and shows the sync time
	 * from Util. Its result is always null.
	 */
	private class GetDataTask extends AsyncTask<Void, Void, String[]> {

		@Override
		protected String[] doInBackground(Void... params) {
			try {
				Thread.sleep(2000);
			} catch (InterruptedException e) {

			}
			return null;
		}

		@Override
		protected void onPostExecute(String[] result) {
			listView.onRefreshComplete();
			String currentDateandTime = Util.getRecentlyUopdatedTime(mContext);
			txtViewlastUpdated.setText(getResources().getString(
					R.string.last_sync_date_new)
					+ currentDateandTime);

			super.onPostExecute(result);
		}
	}

	/**
	 * Each sort choice flips the shared Util.isAscending flag before the current tab is reloaded
	 * with that sort type. Ids that are not sort items return false.
	 */
	class MenuItemClickListener implements PopupMenu.OnMenuItemClickListener {

		@Override
		public boolean onMenuItemClick(MenuItem item) {
			boolean returnValue;
			int id = item.getItemId();
			switch (id) {
			case R.id.action_coupon_sort:
				if (Util.isAscending) {
					Util.isAscending = false;
				} else {
					Util.isAscending = true;
				}

				populateListTab(CURRENT_SELECTED_TAB, SORT_BY_PRICE);
				returnValue = true;
				break;

			case R.id.action_expirydate_sort:
				if (Util.isAscending) {
					Util.isAscending = false;
				} else {
					Util.isAscending = true;
				}

				populateListTab(CURRENT_SELECTED_TAB, SORT_BY_DATE);
				returnValue = true;
				break;

			default:
				returnValue = false;
				break;
			}

			return returnValue;
		}

	}

	/**
	 * Clearing popup makes the next tap on the sort icon build a new menu. It also stops
	 * onConfigurationChanged from reopening a menu that is already closed.
	 */
	class MenuDismissListener implements PopupMenu.OnDismissListener {

		@Override
		public void onDismiss(PopupMenu menu) {
			popup = null;

		}

	}

	/**
	 * Back from the detail pane returns to the available list. On the used and expired tabs this
	 * does nothing.
	 */
	public void backpressed() {

		switch (CURRENT_SELECTED_TAB) {
		case Util.AVAILABLE_COUPONS:
			isCouponDetailsViewAval = false;
			availableTabClick(NO_SORT);
			break;

		case Util.USED_COUPONS:

			break;

		case Util.EXPIRED_COUPONS:

			break;
		}

	}

}
