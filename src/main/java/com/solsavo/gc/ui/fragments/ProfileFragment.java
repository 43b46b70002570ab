/*
 * Shows a member's stored profile in a personal tab and a contact tab and lets the member edit it.
 * onCreateView builds the tabs, the action bar and two address dialogs once per view, in view
 * mode; onResume refills the fields from the membership row unless editing. In edit mode, Save
 * runs profileSaveAction, callAsynctask sends the update through GenericAsyncTask, and
 * onTaskComplete writes the form to the database on success. Address search chains two SOAP calls
 * through QASSearchAsynTask, passing results through static lists, maps and ADDRESS_ fields that
 * Accept copies into the form. Static EDIT_MODE and CURRENT_TAB steer the handlers.
 */
package com.solsavo.gc.ui.fragments;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Patterns;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.solsavo.gc.R;
import com.solsavo.gc.db.DBHelper;
import com.solsavo.gc.network.AESAlgo;
import com.solsavo.gc.network.AsyncTaskCompleteListener;
import com.solsavo.gc.network.GenericAsyncTask;
import com.solsavo.gc.network.NetworkUtil;
import com.solsavo.gc.network.TokenGeneration;
import com.solsavo.gc.ui.adapters.XMLParserhelper;
import com.solsavo.gc.util.NBTYLog;
import com.solsavo.gc.util.Util;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Set;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Besides drawing the screen, the fragment listens for its own update request through
 * callAsynctask and onTaskComplete, and handles touch and focus for the phone and address fields,
 * so all of these callbacks work on the same instance fields.
 */
@SuppressLint("InflateParams")
public class ProfileFragment extends Fragment implements
		AsyncTaskCompleteListener, OnTouchListener, OnFocusChangeListener {

	LinearLayout changeableLayout;
	private Calendar calendar;
	/**
	 * Static because the static datePickerListener writes the chosen date into it, and a static
	 * member can reach only static fields of the outer class.
	 */
	private static EditText dob;
	private ListView addressListView;
	/**
	 * Static year, month and day hold the last picked date. onCreateView resets them to today and
	 * datePickerListener overwrites them. The picker reads month and day from here when it is
	 * first built.
	 */
	private static int year;
	private static int month;
	private static int day;
	private Switch contactMe;
	Button title, gender;
	private Button searchAddress;
	private DrawerLayout mDrawerLayout;
	private ImageView Edit_Save;
	private TextView Edit_Save_word;
	private ImageView editMode, menuButton;
	ViewStub personalInfo;
	ViewStub contactDetails;
	private RelativeLayout actionBarLayout;
	private ActionBar actionBar;
	private LayoutInflater inflator;
	private Button personalTab;
	private Button contactTab;
	/**
	 * Either MEMBERSHIP_TAB or CONTACTS_TAB, set by the tab buttons. The Edit icon and the
	 * change-address link both check it, and the link does nothing unless it equals CONTACTS_TAB.
	 */
	public static int CURRENT_TAB = 1;
	public static final int MEMBERSHIP_TAB = 1;
	public static final int CONTACTS_TAB = 2;
	private EditText firstName;
	private EditText middleName;
	private EditText lastName;
	private EditText memberSince;
	private EditText pointBalance;
	private ListView mDrawerList;
	private EditText mobilePhone;
	private EditText addressCountry;
	private EditText addressLine1;
	private EditText addressLine2;
	private EditText addressCounty;
	private EditText addressPost;
	private EditText addressCity;
	private EditText email;
	private PopupMenu popup;
	private TextView addLine1Count;
	private TextView addLine2Count;
	private TextView countyCount;
	private TextView cityCount;
	private TextView mobNoCount;
	private TextView textView_changeAddress;
	private TextView postCodeCount;
	protected Context mContext;
	private Dialog addressLookupDialog;
	private EditText postalLookup;
	private EditText editAddressLine1;
	/**
	 * Accept writes this fixed value into the country field. The ADDRESS_ fields below are filled
	 * by the address-details reply in QASSearchAsynTask.onPostExecute and are read only by
	 * acceptListener.
	 */
	private static String ADDRESS_COUNTRY = "United Kingdom";
	private static String ADDRESS_LINE1;
	private static String ADDRESS_LINE2;
	private static String ADDRESS_CITY;
	private static String ADDRESS_COUNTY;
	private static String ADDRESS_POST;
	private static String SELECTED_ADDRESS;
	/**
	 * Built by datePickerListener as month, day and year joined with slashes, then passed to
	 * Util.profileDateFormat for display.
	 */
	private static StringBuilder date;
	private DatePickerDialog datePick;
	/**
	 * The results list dialog. It is static so the static cancelListener can close it, and each
	 * new view replaces it.
	 */
	protected static Dialog dialog;
	private TextView addressSelected;
	private Button btnAccept;
	private Button btnCancel;
	private Button profile_save_btn, profile_cancel_btn;
	/**
	 * Static edit flag. flipEdit only returns its negation, so each EDIT_MODE = flipEdit() toggles
	 * it, and callers depend on its current value: saveChanges expects true and enableEditMode
	 * expects false.
	 */
	public static boolean EDIT_MODE;
	/**
	 * Cleared before every address search and read right after XMLParserhelper.fetchXML. Each
	 * entry is a display line, and its moniker is looked up in address_moniker_map under the same
	 * text.
	 */
	public static ArrayList<String> list_address = new ArrayList<String>();
	public static HashMap<String, String> address_moniker_map = new HashMap<String, String>();
	public static ArrayList<String> address_details_list = new ArrayList<String>();
	/**
	 * Read after fetchXML1 under the keys address, Town, Postcode and County.
	 */
	public static HashMap<String, String> address_details_map = new HashMap<String, String>();
	/**
	 * Row view last highlighted in the results list, so that the next tap can turn it back to
	 * white with black text.
	 */
	private View selectedAddressRow;
	/**
	 * Used only by QASSearchAsynTask. The member update uses the separate progressDialog field.
	 */
	ProgressDialog progressbar;
	boolean click = true;
	boolean infoClicked = false;

	String addresses[] = {
			"Sample Company One, 1 Example Road, Sampletown, AB12 3CD, Exampleshire.",
			"Sample Company Two, 1 Example Road, Sampletown,AB12 3CD, Exampleshire.",
			"Sample Company Three,1 Example Road, Sample town,AB12 3CD,Exampleshire.",
			"Sample Company Four, 1 Example Road, Sampletown, AB12 3CD, Exampleshire.",
			"Sample Company Five, 1 Example Road, Sampletown, AB12 3CD,Exampleshire." };

	public ProfileFragment() {
	}

	/**
	 * Whatever these constructors store is replaced in onCreateView, which reads mContext,
	 * actionBar and the drawer views from the host activity.
	 */
	public ProfileFragment(Context mContext) {
		this.mContext = mContext;
	}

	public ProfileFragment(DrawerLayout mDrawerLayout, ListView mDrawerList) {

		this.mDrawerLayout = mDrawerLayout;
		this.mDrawerList = mDrawerList;
	}

	public ProfileFragment(ActionBar actionbar, Context context) {

		this.actionBar = actionbar;
		this.mContext = context;

	}

	/**
	 * Refills the fields from the stored row only outside edit mode. Coming back to the screen
	 * mid-edit therefore keeps what the member typed instead of reloading the row.
	 */
	@Override
	public void onResume() {
		super.onResume();
		if (EDIT_MODE) {
			NBTYLog.i("profile fragment onresune Edit Mode@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@");
		} else {
			NBTYLog.i("profile fragment onresune non edit mode@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@");

			populateData(EDIT_MODE);

		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// Inflated with attachToRoot false, because the fragment manager adds the returned view to
		// the container.
		View rootView = inflater.inflate(R.layout.profile_fragment, container,
				false);
		// The host must be an ActionBarActivity, or this cast throws.
		actionBar = ((ActionBarActivity) getActivity()).getSupportActionBar();

		mContext = getActivity().getApplicationContext();
		// The drawer is the activity's; a fragment that the system builds again gets none from a constructor.
		mDrawerLayout = (DrawerLayout) getActivity().findViewById(R.id.drawer_layout);
		mDrawerList = (ListView) getActivity().findViewById(R.id.list_slidermenu);
		// The custom action bar layout is inflated without a parent and installed later by
		// setCustomView. Its menu, edit and Edit_Save views are looked up before that.
		inflator = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		actionBarLayout = (RelativeLayout) inflator.inflate(
				R.layout.actionbar_layout, null);
		personalInfo = (ViewStub) rootView.findViewById(R.id.stub1);
		contactDetails = (ViewStub) rootView.findViewById(R.id.stub2);

		menuButton = (ImageView) actionBarLayout.findViewById(R.id.menu);
		Edit_Save = (ImageView) actionBarLayout
				.findViewById(R.id.txt_edit_profile);
		Edit_Save_word = (TextView) actionBarLayout
				.findViewById(R.id.edit_profile_word);
		editMode = (ImageView) actionBarLayout.findViewById(R.id.icon_edit);
		// Each ViewStub can inflate only once. After inflating, setVisibility on the stub is
		// passed on to the inflated layout, which is how the tab buttons and the end of this
		// method switch between the two tabs.
		View inflatedView = contactDetails.inflate();
		progressbar = new ProgressDialog(getActivity());
		changeableLayout = (LinearLayout) inflatedView
				.findViewById(R.id.changeable_layout);
		profile_save_btn = (Button) rootView.findViewById(R.id.save_btn);
		profile_cancel_btn = (Button) rootView.findViewById(R.id.cancel_btn);

		View layout_personal_tab = personalInfo.inflate();

		title = (Button) layout_personal_tab.findViewById(R.id.edit_title);
		gender = (Button) layout_personal_tab.findViewById(R.id.edit_gender);
		// EDIT_MODE is static, so without this reset a rebuilt view would inherit edit mode from
		// the previous view while its fields start disabled.
		EDIT_MODE = false;
		// The retained instance outlives its activity; a picker of the one before cannot be shown.
		datePick = null;
		addressLine1 = (EditText) inflatedView.findViewById(R.id.edit_addr_line1);
		addressLine2 = (EditText) inflatedView.findViewById(R.id.edit_addr_line2);
		addressCounty = (EditText) inflatedView.findViewById(R.id.edit_county);
		addressPost = (EditText) inflatedView.findViewById(R.id.edit_postcode);
		addressCountry = (EditText) inflatedView.findViewById(R.id.edit_country);
		addressCity = (EditText) inflatedView.findViewById(R.id.edit_city);
		email = (EditText) inflatedView.findViewById(R.id.edit_email);
		textView_changeAddress = (TextView) inflatedView
				.findViewById(R.id.change_addr);
		mobilePhone = (EditText) inflatedView.findViewById(R.id.edit_resid_num);
		addLine1Count = (TextView) inflatedView
				.findViewById(R.id.txt_addr_line1_count);
		addLine2Count = (TextView) inflatedView
				.findViewById(R.id.txt_addr_line2_count);
		countyCount = (TextView) inflatedView
				.findViewById(R.id.txt_county_count);
		cityCount = (TextView) inflatedView.findViewById(R.id.txt_city_count);
		postCodeCount = (TextView) inflatedView
				.findViewById(R.id.txt_post_count);

		mobNoCount = (TextView) inflatedView
				.findViewById(R.id.txt_mob_num_count);
		// Each watcher is keyed by its counter view. In afterTextChanged, that view's id picks
		// which field's length to show.
		mobilePhone.addTextChangedListener(new TextWatchListener(mobNoCount));
		addressLine1.addTextChangedListener(new TextWatchListener(addLine1Count));
		addressLine2.addTextChangedListener(new TextWatchListener(addLine2Count));
		addressCity.addTextChangedListener(new TextWatchListener(cityCount));
		addressCounty.addTextChangedListener(new TextWatchListener(countyCount));
		addressPost.addTextChangedListener(new TextWatchListener(postCodeCount));

		// The touch and focus callbacks together show a field's character counter only while that
		// field has focus.
		mobilePhone.setOnTouchListener(this);
		addressLine1.setOnTouchListener(this);
		addressLine2.setOnTouchListener(this);
		addressCity.setOnTouchListener(this);
		addressCounty.setOnTouchListener(this);
		addressPost.setOnTouchListener(this);

		mobilePhone.setOnFocusChangeListener(this);
		addressLine1.setOnFocusChangeListener(this);
		addressLine2.setOnFocusChangeListener(this);
		addressCity.setOnFocusChangeListener(this);
		addressCounty.setOnFocusChangeListener(this);
		addressPost.setOnFocusChangeListener(this);

		contactMe = (Switch) inflatedView.findViewById(R.id.yes_no);

		// The email field stays disabled here. flipContactEditText enables it in edit mode only
		// while it is empty, so a stored email stays read-only.
		email.setEnabled(false);

		// The edit-icon popup offers Save and Cancel through MenuItemClickListener.
		popup = new PopupMenu(getActivity().getApplicationContext(), editMode);
		MenuInflater menuinflater = popup.getMenuInflater();
		menuinflater.inflate(R.menu.profile_edit, popup.getMenu());
		popup.setOnMenuItemClickListener(new MenuItemClickListener());
		// Contact fields start disabled. onResume fills them later through populateData.
		flipContactEditText(false);

		// Both dialogs are built once per view and reused. addressLookupDialog takes a postcode
		// and a first line and starts the search; dialog shows the results with Accept and Cancel.
		dialog = new Dialog(getActivity(), android.R.style.Theme_DeviceDefault_DialogWhenLarge_NoActionBar);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

		addressLookupDialog = new Dialog(getActivity(), android.R.style.Theme_DeviceDefault_Dialog_MinWidth);
		addressLookupDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		addressLookupDialog.setContentView(R.layout.address_lookup);
		addressLookupDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		postalLookup = (EditText) addressLookupDialog.findViewById(R.id.edit_addr_lookup);
		editAddressLine1 = (EditText) addressLookupDialog.findViewById(R.id.edit_addr_line11);
		searchAddress = (Button) addressLookupDialog.findViewById(R.id.search_addr);

		dialog.setContentView(R.layout.address_search);
		btnAccept = (Button) dialog.findViewById(R.id.btn_accept_addr);
		btnCancel = (Button) dialog.findViewById(R.id.btn_cancel_addr);
		addressSelected = (TextView) dialog.findViewById(R.id.selected_addr_text);
		btnAccept.setOnClickListener(acceptListener);
		btnCancel.setOnClickListener(cancelListener);
		addressListView = (ListView) dialog.findViewById(R.id.listView_addr);

		searchAddress.setOnClickListener(searchAddressListener);

		// Only swaps the switch's text style to match its state. The value itself is read in
		// getMemberDataToUpdate.
		contactMe.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

				if (isChecked) {
					contactMe.setSwitchTextAppearance(getActivity(),
							R.style.SwitchTextAppearanceOn);

				} else {

					contactMe.setSwitchTextAppearance(getActivity(),
							R.style.SwitchTextAppearance);

				}
			}

		});

		// Opens the postcode lookup prefilled with the stored postcode, but only while the contact
		// tab is current. The first-line box is cleared only when the dialog is not already open.
		textView_changeAddress.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				
					if (CURRENT_TAB == CONTACTS_TAB) {
						if (!addressLookupDialog.isShowing()) {
							editAddressLine1.setText("");
						}
						DBHelper dbHelper = DBHelper
								.getDBInstance(getActivity());
						Cursor cursor = dbHelper.getMemberShipDetails();
						cursor.moveToFirst();

						// A failed read or decrypt is printed and leaves the postcode box with its
						// previous text; the dialog still opens.
						try {

							postalLookup.setText(NetworkUtil
									.checkNullString(AESAlgo.decrypt(
											NetworkUtil.seed, cursor
													.getString(cursor
															.getColumnIndex("PostalCode")))));
						} catch (Exception e) {
							e.printStackTrace();
						}
						cursor.close();

						addressLookupDialog.show();
					}
				

			}
		});

		editMode.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				popup.show();

			}

		});

		// Acts only when the toggle lands on true, that is, from view mode, because the icon is
		// hidden while editing. populateData(true) reloads the stored row first, so leftovers from
		// an unsaved edit are replaced. These are the same steps as enableEditMode.
		Edit_Save.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				EDIT_MODE = flipEdit();
				if (EDIT_MODE) {
					Edit_Save.setVisibility(View.INVISIBLE);
					Edit_Save_word.setVisibility(View.INVISIBLE);
					isProfileBtnVisible(true);
					textView_changeAddress.setVisibility(View.VISIBLE);
					populateData(true);
					if (CURRENT_TAB == CONTACTS_TAB) {
						flipEditTexts(true);
						flipContactEditText(true);

					}
					if (CURRENT_TAB == MEMBERSHIP_TAB) {
						editableMembership();
						flipEditTexts(true);
						flipContactEditText(true);
					}

					// Focusing the phone field makes onFocusChange show its counter and put the
					// cursor at the end.
					mobilePhone.requestFocus();
				}

			}

		});
		profile_save_btn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {

				// true means validation stopped and a dialog is open, so Save and Cancel stay
				// visible; false means edit mode was left.
				boolean btnNotHidden = profileSaveAction();
				if (!btnNotHidden)
					isProfileBtnVisible(false);

			}
		});

		profile_cancel_btn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				showCancelDialog();

			}
		});

		menuButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Toggles the activity's drawer, using the list view to test whether it is open.
				boolean drawerOpen = mDrawerLayout.isDrawerOpen(mDrawerList);
				if (drawerOpen) {
					mDrawerLayout.closeDrawers();
				} else {
					mDrawerLayout.openDrawer(Gravity.LEFT);
				}

			}
		});

		// Get current date by calendar
		calendar = Calendar.getInstance();
		// Seeds the static date with today, replacing any date picked under an earlier view.
		year = calendar.get(Calendar.YEAR);
		month = calendar.get(Calendar.MONTH);
		day = calendar.get(Calendar.DAY_OF_MONTH);

		dob = (EditText) layout_personal_tab.findViewById(R.id.edit_dob);

		// A new popup is built on each click. Title and gender respond only after flipEditTexts or
		// flipContactEditText has enabled them.
		title.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				PopupMenu popup = new PopupMenu(getActivity()
						.getApplicationContext(), title);
				MenuInflater menuinflater = popup.getMenuInflater();
				menuinflater.inflate(R.menu.title_menu, popup.getMenu());
				popup.setOnMenuItemClickListener(new MenuTitleItemClickListener());
				popup.show();
			}
		});
		gender.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View gender) {
				PopupMenu popup = new PopupMenu(getActivity()
						.getApplicationContext(), gender);
				MenuInflater menuinflater = popup.getMenuInflater();
				menuinflater.inflate(R.menu.gender_menu, popup.getMenu());
				popup.setOnMenuItemClickListener(new MenuGItemClickListener());
				popup.show();
			}
		});

		firstName = (EditText) layout_personal_tab
				.findViewById(R.id.edit_first_name);

		middleName = (EditText) layout_personal_tab
				.findViewById(R.id.edit_mid_name);

		lastName = (EditText) layout_personal_tab
				.findViewById(R.id.edit_last_name);

		memberSince = (EditText) layout_personal_tab
				.findViewById(R.id.edit_membership_date);

		pointBalance = (EditText) layout_personal_tab
				.findViewById(R.id.edit_point_balance);

		// Starts in view mode: the date field has no picker, and these personal fields plus
		// country are disabled. Country is never enabled later; it changes only through Accept or
		// populateData.
		flipEditTexts(false);
		firstName.setEnabled(false);
		middleName.setEnabled(false);
		lastName.setEnabled(false);
		memberSince.setEnabled(false);
		pointBalance.setEnabled(false);
		addressCountry.setEnabled(false);
		personalTab = (Button) rootView.findViewById(R.id.btn_personal);
		contactTab = (Button) rootView.findViewById(R.id.btn_contacts);

		actionBar.setCustomView(actionBarLayout);

		personalTab.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// Only the personal tab reapplies the date, title and gender editability when
				// switching; the contact tab keeps whatever state its fields already have.
				CURRENT_TAB = MEMBERSHIP_TAB;
				personalInfo.setVisibility(View.VISIBLE);
				personalTab
						.setBackgroundResource(R.drawable.myprofile_segment_membership_active);
				contactTab
						.setBackgroundResource(R.drawable.myprofile_segment_contact_inactive);
				personalTab.setTextColor(getResources().getColor(R.color.black));
				contactTab.setTextColor(getResources()
						.getColor(R.color.clr_orange));
				contactDetails.setVisibility(View.GONE);
				if (EDIT_MODE) {

					flipEditTexts(true);
				} else {

					flipEditTexts(false);
				}

			}
		});

		contactTab.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				CURRENT_TAB = CONTACTS_TAB;
				contactTab
						.setBackgroundResource(R.drawable.myprofile_segment_contact_active);
				personalTab
						.setBackgroundResource(R.drawable.myprofile_segment_membership_inactive);
				contactTab.setTextColor(getActivity().getApplicationContext()
						.getResources().getColor(R.color.black));
				personalTab.setTextColor(getActivity()
						.getApplicationContext().getResources()
						.getColor(R.color.clr_orange));
				contactDetails.setVisibility(View.VISIBLE);
				if (EDIT_MODE) {

				}
				personalInfo.setVisibility(View.GONE);
			}
		});
		// Every new view opens on the personal tab.
		personalInfo.setVisibility(View.VISIBLE);
		contactDetails.setVisibility(View.GONE);

		return rootView;
	}

	/**
	 * Loads the first membership row into the form. Text goes through checkNullString; title and
	 * gender are upper-cased, with Select shown when empty; dates go through
	 * Util.profileDateFormat; and address lines, city and county go through
	 * Util.spclCharacterReverse, while getMemberDataToUpdate applies Util.spclCharacter on the way
	 * out. With no row, the fields keep their text.
	 */
	private void populateData(boolean edit) {

		// Call to DB
		DBHelper dbHelper = DBHelper.getDBInstance(getActivity());
		Cursor cursor = dbHelper.getMemberShipDetails();

		if (cursor.moveToFirst()) {

			String strTitle = NetworkUtil.checkNullString(
					cursor.getString(cursor
							.getColumnIndex("Title")))
					.toUpperCase();
			String strGender = NetworkUtil.checkNullString(
					cursor.getString(cursor
							.getColumnIndex("Gender")))
					.toUpperCase();
			// The switch shows the opposite of SuppressAllEmails as read by checkNullBoolean.
			// getMemberDataToUpdate sends the same pair back as contactMe and supressValue.
			contactMe.setChecked(!(NetworkUtil.checkNullBoolean(cursor
					.getString(cursor
							.getColumnIndex("SuppressAllEmails")))));

			// Select is a placeholder. getMemberDataToUpdate turns it back into an empty value,
			// ignoring case.
			if (strTitle.equals("")) {

				title.setText("Select");

			} else {
				title.setText(strTitle);
			}

			if (strGender.equals("")) {

				gender.setText("Select");
			} else {
				gender.setText(strGender);
			}

			memberSince
					.setText(Util
							.profileDateFormat(NetworkUtil.checkNullString(cursor
									.getString(cursor
											.getColumnIndex("MemberSince")))));

			mobilePhone
					.setText(NetworkUtil.checkNullString(cursor.getString(cursor
							.getColumnIndex("MobilePhone"))));

			firstName
					.setText(NetworkUtil.checkNullString(cursor.getString(cursor
							.getColumnIndex("FName"))));
			middleName
					.setText(NetworkUtil.checkNullString(cursor.getString(cursor
							.getColumnIndex("MName"))));
			lastName
					.setText(NetworkUtil.checkNullString(cursor.getString(cursor
							.getColumnIndex("LName"))));

			dob.setText(Util
					.profileDateFormat(NetworkUtil.checkNullString(cursor
							.getString(cursor
									.getColumnIndex("DOB")))));

			pointBalance
					.setText(NetworkUtil.checkNullString(cursor.getString(cursor
							.getColumnIndex("CurrentPointBalance"))));

			addressLine1
					.setText(Util.spclCharacterReverse(NetworkUtil
							.checkNullString(cursor.getString(cursor
									.getColumnIndex("AddressLine1")))));
			addressLine2
					.setText(Util.spclCharacterReverse(NetworkUtil
							.checkNullString(cursor.getString(cursor
									.getColumnIndex("AddressLine2")))));
			addressCity
					.setText(Util.spclCharacterReverse(NetworkUtil
							.checkNullString(cursor.getString(cursor
									.getColumnIndex("City")))));
			addressCountry
					.setText(NetworkUtil.checkNullString(cursor.getString(cursor
							.getColumnIndex("Country"))));
			addressCounty
					.setText(Util.spclCharacterReverse(NetworkUtil
							.checkNullString(cursor.getString(cursor
									.getColumnIndex("County")))));

			// Email and postcode are stored encrypted and are decrypted with NetworkUtil.seed. One
			// try covers all three calls, so if email decryption throws, neither postcode field is
			// set.
			try {
				email.setText(NetworkUtil.checkNullString(AESAlgo.decrypt(
						NetworkUtil.seed, cursor.getString(cursor
								.getColumnIndex("Email")))));
				addressPost.setText(NetworkUtil.checkNullString(AESAlgo
						.decrypt(
								NetworkUtil.seed,
								cursor.getString(cursor
										.getColumnIndex("PostalCode")))));
				// The lookup dialog's postcode box gets the same stored postcode.
				postalLookup.setText(NetworkUtil.checkNullString(AESAlgo
						.decrypt(
								NetworkUtil.seed,
								cursor.getString(cursor
										.getColumnIndex("PostalCode")))));
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
		cursor.close();
	}

	/**
	 * Turns contact editing on or off. The address fields, phone and title follow the flag through
	 * setEnabled, and the switch and gender follow it through setClickable. Colours are black
	 * while editing and editable_fields otherwise.
	 */
	private void flipContactEditText(boolean edit) {

		addressLine1.setEnabled((edit));
		addressLine2.setEnabled((edit));
		addressCounty.setEnabled((edit));
		addressPost.setEnabled((edit));
		addressCity.setEnabled((edit));

		mobilePhone.setEnabled((edit));
		contactMe.setClickable((edit));
		title.setEnabled((edit));
		gender.setClickable((edit));

		// Email follows the flag only while it is empty, so an email already on file stays
		// disabled. In edit mode, it turns black only in that case.
		if (email.getText().toString() == null
				|| email.getText().toString().isEmpty()
				|| email.getText().toString().equals("")) {
			email.setEnabled((edit));
			email.setTextColor(getResources().getColor(R.color.black));
		}

		if (edit) {

			mobilePhone.setTextColor(getResources().getColor(R.color.black));
			addressLine1.setTextColor(getResources().getColor(R.color.black));
			addressLine2.setTextColor(getResources().getColor(R.color.black));
			addressCounty.setTextColor(getResources().getColor(R.color.black));
			addressPost.setTextColor(getResources().getColor(R.color.black));
			addressCity.setTextColor(getResources().getColor(R.color.black));
			gender.setTextColor(getResources().getColor(R.color.black));
			gender.setBackground(getResources().getDrawable(
					R.drawable.dropsmall));
			title.setTextColor(getResources().getColor(R.color.black));
			title.setBackground(getResources().getDrawable(
					R.drawable.dropdown));

		} else {
			email.setTextColor(getResources().getColor(R.color.editable_fields));
			mobilePhone.setTextColor(getResources().getColor(
					R.color.editable_fields));
			addressLine1.setTextColor(getResources().getColor(
					R.color.editable_fields));
			addressLine2.setTextColor(getResources().getColor(
					R.color.editable_fields));
			addressCounty.setTextColor(getResources().getColor(
					R.color.editable_fields));
			addressPost.setTextColor(getResources().getColor(
					R.color.editable_fields));
			addressCity.setTextColor(getResources().getColor(
					R.color.editable_fields));
			gender.setTextColor(getResources().getColor(
					R.color.editable_fields));
			title.setTextColor(getResources().getColor(
					R.color.editable_fields));
		}

	}

	protected void editableMembership() {
	}

	/**
	 * Turns the date, title and gender controls on or off. In edit mode, the date field gets a
	 * calendar icon and a click that opens the picker; in view mode, both are removed.
	 */
	private void flipEditTexts(boolean editable) {
		dob.setFocusable((editable));
		dob.setClickable(editable);
		gender.setEnabled(editable);
		title.setEnabled(editable);
		if (editable) {
			dob.setTextColor(getResources().getColor(R.color.black));
			dob.setCompoundDrawablesWithIntrinsicBounds(
					null,
					null,
					getResources().getDrawable(R.drawable.ic_calendar),
					null);
			title.setEnabled(editable);
			dob.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					// The picker is created once per view and reused. Its first date comes
					// from the static year, month and day, and later openings keep whatever the
					// picker last held.
					if (datePick == null) {
						// The local year hides the static one, so the picker opens on the current
						// year with the static month and day.
						calendar = Calendar.getInstance();
						int year = calendar.get(Calendar.YEAR);
						datePick = new DatePickerDialog(getActivity(),
								datePickerListener, year, month, day);

						DatePicker datePicker = datePick.getDatePicker();
						// Dates after now cannot be picked.
						datePicker.setMaxDate(new Date().getTime());

					}

					datePick.show();

				}
			});

		} else {
			dob.setOnClickListener(null);
			dob.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
			dob.setTextColor(getResources().getColor(R.color.editable_fields));

		}
	}

	/**
	 * Returns the opposite of EDIT_MODE without changing it, and each caller assigns the result.
	 * From false it gives true; from true it gives false.
	 */
	protected boolean flipEdit() {

		return !EDIT_MODE;

	}

	/**
	 * The retained instance keeps its fields across a configuration change. onCreateView then
	 * builds new views, dialogs and listeners for the new activity.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRetainInstance(true);

	}

	

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

	}

    /**
     * Yes clears focus, which hides the counters; restores the view look of title and gender;
     * reverts through saveChanges, which reloads the stored row over any edits; and hides Save and
     * Cancel. No only closes the box.
     */
    void showCancelDialog()
    {
        AlertDialog.Builder builder =new AlertDialog.Builder(getActivity());
        builder.setMessage(R.string.cancel_mesg);
        builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
            	clearFocus();
				
            	gender.setTextColor(getResources().getColor(R.color.contact_txtview));
				gender.setBackground(getResources().getDrawable(R.drawable.shape_edit_txt));
				title.setTextColor(getResources().getColor(R.color.contact_txtview));
				title.setBackground(getResources().getDrawable(R.drawable.shape_edit_txt));
				saveChanges(false);
				isProfileBtnVisible(false);
				
            }
        });
        builder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialogInterface, int i) {


            }
        });
        AlertDialog dialogBox = builder.create();
        dialogBox.show();
    }

	/**
	 * Losing focus makes onFocusChange hide each field's character counter.
	 */
	protected void clearFocus() {
		mobilePhone.clearFocus();
		addressCity.clearFocus();
		addressCountry.clearFocus();
		addressPost.clearFocus();
		addressLine1.clearFocus();
		addressLine2.clearFocus();
		addressCity.clearFocus();
		addressCounty.clearFocus();

	}

	/**
	 * true only when all five address fields are empty. A single filled field, for example city,
	 * makes it false.
	 */
	public boolean ifUIFieldsEmpty() {

		return TextUtils.isEmpty(addressCity.getText().toString())
				&& TextUtils.isEmpty(addressLine2.getText().toString())
				&& TextUtils.isEmpty(addressCounty.getText())
				&& TextUtils.isEmpty(addressLine1.getText().toString())
				&& TextUtils.isEmpty(addressPost.getText().toString());

	}

	/**
	 * Joins the stored first and second lines, city, county and decrypted postcode, and reports
	 * whether the joined text is empty. With no row, it reports true. If reading or decrypting
	 * throws, it reports false, so the address counts as present.
	 */
	public boolean ifDBAddressFieldsEmpty() {
		DBHelper dbHelper = DBHelper.getDBInstance(getActivity());
		Cursor cursor = dbHelper.getMemberShipDetails();
		boolean isAddressFieldsEmpty = false;
		try {
			StringBuffer db_Address = new StringBuffer();
			if (cursor.moveToFirst()) {

				db_Address.append(NetworkUtil.checkNullString(cursor
						.getString(cursor
								.getColumnIndex("AddressLine1"))));
				db_Address.append(NetworkUtil.checkNullString(cursor.getString(cursor
								.getColumnIndex("AddressLine2"))));
				db_Address.append(NetworkUtil.checkNullString(cursor.getString(cursor
								.getColumnIndex("City"))));
				db_Address.append(NetworkUtil.checkNullString(cursor.getString(cursor
								.getColumnIndex("County"))));
				db_Address.append(NetworkUtil.checkNullString(AESAlgo.decrypt(
						NetworkUtil.seed,
						cursor.getString(cursor
								.getColumnIndex("PostalCode")))));
			}
			isAddressFieldsEmpty = TextUtils.isEmpty(db_Address);

		} catch (Exception e) {

			e.printStackTrace();

		}  finally {
			cursor.close();
		}
		return isAddressFieldsEmpty;

	}

	/**
	 * Only id 1 shows anything: an error alert whose OK just closes it. Any other id does nothing.
	 */
	protected void showDialogs(String msg, int id) {
		switch (id) {

		case 1:
			AlertDialog alertDialog = new AlertDialog.Builder(getActivity())
					.create();
			alertDialog.setTitle("Error!!");
			alertDialog.setMessage(msg);

			// Setting OK Button
			alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {

				}
			});
			alertDialog.show();
			break;

		}

	}

	/**
	 * Returns to view mode from the stored row. It expects EDIT_MODE to be true, since flipEdit
	 * toggles it, and once populateData runs the typed values are gone. Save and Cancel visibility
	 * is left to the caller.
	 */
	public void saveChanges(boolean toast) {
		EDIT_MODE = flipEdit();
		populateData(false);
		flipContactEditText(false);
		flipEditTexts(false);
		Edit_Save.setVisibility(View.VISIBLE);
		Edit_Save_word.setVisibility(View.VISIBLE);
		editMode.setVisibility(View.GONE);
		textView_changeAddress.setVisibility(View.GONE);
		
		

	}

	/**
	 * Validates the form and, if it passes, leaves edit mode and sends the update. Returns true
	 * when it stopped on a validation dialog, leaving the member in edit mode. Returns false once
	 * it has left edit mode, whether the request started or the offline Try Again dialog opened.
	 */
	@SuppressWarnings({ "deprecation", "unused" })
	public boolean profileSaveAction() {
		boolean retValue = true;
		clearFocus();
		String emailField = email.getText().toString();
		String postCodeValue = addressPost.getText().toString();

		String strAddline1 = addressLine1.getText().toString();
		String strAddline2 = addressLine2.getText().toString();
		String strCity = addressCity.getText().toString();
		String strCounty = addressCounty.getText().toString();

		// Email may be empty; otherwise it must match Patterns.EMAIL_ADDRESS in full, or the alert
		// at the end is shown and true is returned.
		if (TextUtils.isEmpty(emailField) || isValidEmail(emailField)) {
			if (!TextUtils.isEmpty(strAddline1)) {
			}
			if (!TextUtils.isEmpty(strAddline2)) {
			}
			if (!TextUtils.isEmpty(strCity)) {
			}
			if (!TextUtils.isEmpty(strCounty)) {
			}

			if (!TextUtils.isEmpty(postCodeValue)) {
				NBTYLog.i("profile update post code validation");

				// A non-empty postcode must match Util.postCodeRegex. An empty one is checked
				// below with the rest of the address.
				if (!(postCodeValue.matches(Util.postCodeRegex))) {

					showDialog(getResources().getString(R.string.post_code_vali_1),
									3);

					return true;

				}

			}

			boolean ifdbFieldsEmpty = ifDBAddressFieldsEmpty();
			boolean ifuiFieldsEmpty = ifUIFieldsEmpty();

			// An address needs first line, city and postcode together, unless both the stored and
			// the typed address are wholly empty. The first missing one, in that order, is
			// reported. Example: with nothing stored and only city typed, the first-line message
			// appears; with an address stored and every field cleared, it appears too.
			if (TextUtils.isEmpty(addressLine1.getText().toString())
					|| TextUtils
							.isEmpty(addressPost.getText().toString())
					|| TextUtils.isEmpty(addressCity.getText().toString())) {

				if (ifdbFieldsEmpty && !ifuiFieldsEmpty) {

					if (TextUtils.isEmpty(addressLine1.getText())) {
						showDialog(
								"Address Line1 cannot be empty. Please enter valid address",
								3);
						return true;
					} else if (TextUtils.isEmpty(addressCity.getText())) {

						showDialog(
								"City cannot be empty. Please enter valid City",
								3);
						return true;

					} else if (TextUtils.isEmpty(addressPost.getText())) {
						showDialog(
								"Post Code cannot be empty. Please enter valid Post Code",
								3);
						return true;

					}
				}
				if (!ifdbFieldsEmpty) {

					if (TextUtils.isEmpty(addressLine1.getText())) {
						showDialog(
								"Address Line1 cannot be empty. Please enter valid address",
								3);
						return true;
					} else if (TextUtils.isEmpty(addressCity.getText())) {

						showDialog(
								"City cannot be empty. Please enter valid City",
								3);
						return true;

					} else if (TextUtils.isEmpty(addressPost.getText())) {
						showDialog(
								"Post Code cannot be empty. Please enter valid Post Code",
								3);
						return true;

					}
				}
			}
			// Leaves edit mode before the result arrives. populateData is not called, so the
			// disabled fields keep the typed values, which getMemberDataToUpdate reads both for
			// the request and on success.
			EDIT_MODE = flipEdit();
			flipContactEditText(false);
			flipEditTexts(false);
			Edit_Save.setVisibility(View.VISIBLE);
			Edit_Save_word.setVisibility(View.VISIBLE);
			editMode.setVisibility(View.GONE);
			textView_changeAddress.setVisibility(View.GONE);
			// Offline, the id 1 dialog offers Try Again, which writes the form to the database and
			// sends the update.
			if (!Util.isConnectingToInternet(getActivity())) {

				String str = getResources()
						.getString(R.string.update_error_msg);
				showDialog(str, 1);
			} else

				callAsynctask(NetworkUtil.MEMBER_DETAILS_WEBSERVICE);

			// false tells the caller to hide Save and Cancel.
			retValue = false;
		} else {

			showDialog(
					getResources().getString(R.string.email_validation_alert),
					3);

		}
		return retValue;
	}

/**
 * Starts an address search from the lookup dialog. The postcode must match Util.postCodeRegex,
 * otherwise only a toast appears. The search text is the first line and the postcode joined by a
 * comma: for example, 10 High St with AB1 2CD gives 10 High St,AB1 2CD before encoding.
 */
private OnClickListener searchAddressListener = new OnClickListener() {

		@Override
		public void onClick(View v) {

			String strPinCode = postalLookup.getText().toString().trim();
			if (strPinCode.matches(Util.postCodeRegex)) {
				String postalCode = postalLookup.getText().toString().trim();
				String addressLineValue = editAddressLine1.getText().toString()
						.trim();
				// User input is escaped before it goes into the SOAP body
				String searchAddressParam = TextUtils.htmlEncode(addressLineValue
						+ "," + postalCode);

				String entity = "<?xml version=\"1.0\" encoding=\"utf-8\"?>"
						+ " <soap:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">"
						+ "<soap:Header>"
						+ "<QAQueryHeader xmlns=\"http://www.qas.com/OnDemand-2011-03\">"
						+ "<QAAuthentication>"
						+ "<Username>YOUR_QAS_USERNAME</Username>"
						+ "<Password>YOUR_QAS_PASSWORD</Password>"
						+ "<Security>xml</Security>"
						+ "</QAAuthentication>"
						+ "</QAQueryHeader>"
						+ "</soap:Header>"
						+ "<soap:Body>"
						+ "<QASearch Localisation=\"string\" RequestTag=\"string\" xmlns=\"http://www.qas.com/OnDemand-2011-03\">"
						+ "<Country>GBR</Country>"
						+ "<Engine Flatten=\"true\" PromptSet=\"Optimal\" Threshold=\"100\" Intensity=\"Exact\" Timeout=\"10000\">Singleline</Engine>"
						+ "<Layout>QADefault</Layout>" + "<Search>"
						+ searchAddressParam + "</Search>"
						+ "<FormattedAddressInPicklist>false</FormattedAddressInPicklist>"
						+ "</QASearch>"
						+ "</soap:Body> "
						+ "</soap:Envelope>";

				String SoapAction = "http://www.qas.com/OnDemand-2011-03/DoSearch";

				// A fresh task is made for each search, since an AsyncTask instance can run only
				// once.
				QASSearchAsynTask qasDoSearch = new QASSearchAsynTask(
						SoapAction, entity, NetworkUtil.DO_SEARCH);
				// Online, the lookup dialog closes and the results dialog opens empty, with the
				// list and selection cleared, before the request starts, so earlier results are
				// not shown in the meantime.
				if (Util.isConnectingToInternet(mContext)) {
					if (addressLookupDialog != null) {
						addressLookupDialog.dismiss();
					}
					list_address.clear();
					AddressArrayAdapter adapter = new AddressArrayAdapter(
							getActivity(), list_address);
					addressListView.setAdapter(adapter);
					addressSelected.setText("");
					dialog.show();
					qasDoSearch.execute();
				} else {
					Util.showDialog(getResources().getString(
							R.string.network_alert), "Alert", null, null,
							getActivity(), 1);
				}
			} else {
				Toast.makeText(getActivity(),
						getResources().getString(R.string.postcode_validation_alert),
						Toast.LENGTH_LONG).show();
			}

		}
	};

/**
 * Static, so it can reach only the static dialog. It closes the results without touching the form.
 */
private static OnClickListener cancelListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			dialog.cancel();

		}
	};

/**
 * Copies the static ADDRESS_ fields into the form. They hold the last address-details reply, so
 * pressing Accept without tapping a row reuses whatever an earlier lookup left there. Postcode and
 * country are set as they are; the other fields go through Util.spclCharacterReverse, as in
 * populateData.
 */
private OnClickListener acceptListener = new OnClickListener() {

		@Override
		public void onClick(View v) {

			dialog.cancel();

			addressCountry.setText(ProfileFragment.ADDRESS_COUNTRY);
			addressPost.setText(ProfileFragment.ADDRESS_POST);
			addressLine1.setText(Util
					.spclCharacterReverse(ProfileFragment.ADDRESS_LINE1));
			addressLine2.setText(Util
					.spclCharacterReverse(ProfileFragment.ADDRESS_LINE2));
			addressCity.setText(Util
					.spclCharacterReverse(ProfileFragment.ADDRESS_CITY));
			addressCounty.setText(Util
					.spclCharacterReverse(ProfileFragment.ADDRESS_COUNTY));

		}
	};


	/**
	 * Prompts only while the Cancel button is visible; otherwise nothing happens.
	 */
	public void onBackPressed() {
		if (profile_cancel_btn.getVisibility() == View.VISIBLE)
			showCancelDialog();
	}

	/**
	 * Shows the search results and handles a row tap. The tapped text is the key into
	 * address_moniker_map, and its moniker is sent in a second SOAP call that fetches the full
	 * address.
	 */
	public void showQASAddressList()

	{

		addressSelected.setText("");
		AddressArrayAdapter adapter = new AddressArrayAdapter(getActivity(),
				list_address);
		addressListView.setAdapter(adapter);

		addressListView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// Change the color of the previously selected row
				if (selectedAddressRow != null && selectedAddressRow != view) {

					selectedAddressRow.setBackgroundColor(Color.WHITE);
					TextView textView = (TextView) selectedAddressRow
							.findViewById(R.id.textView1);
					textView.setTextColor(getActivity()
							.getApplicationContext().getResources()
							.getColor(R.color.black));
				}
				// Because the row text is the map key, two results with identical text share one
				// moniker.
				String item = (String) parent.getItemAtPosition(position);
				String moniker_Key = address_moniker_map.get(item);

				String entity = "<?xml version=\"1.0\" encoding=\"utf-8\"?>"
						+ " <soap:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">"
						+ "   <soap:Header>"
						+ "     <QAQueryHeader xmlns=\"http://www.qas.com/OnDemand-2011-03\">"
						+ "<QAAuthentication>" + "<Username>"
						+ "YOUR_QAS_USERNAME" + "</Username>"
						+ "<Password>" + "YOUR_QAS_PASSWORD"
						+ "</Password>" + "</QAAuthentication>"
						+ "<Security>xml</Security>" + "</QAQueryHeader>"
						+ "</soap:Header>"
						+ "<soap:Body>"
						+ "<QAGetAddress Localisation=\"string\" RequestTag=\"string\" xmlns=\"http://www.qas.com/OnDemand-2011-03\">"
						+ "<Layout>QADefault</Layout>" + "<Moniker>"
						+ moniker_Key + "</Moniker>"
						+ "</QAGetAddress>"
						+ "</soap:Body> "
						+ "</soap:Envelope>";

				String SoapAction = "http://www.qas.com/OnDemand-2011-03/DoGetAddress";

				QASSearchAsynTask qasGetAddress = new QASSearchAsynTask(
						SoapAction, entity, NetworkUtil.GET_ADDRESS);
				if (Util.isConnectingToInternet(mContext)) {
					qasGetAddress.execute();
				} else {
					Util.showDialog(getResources().getString(
							R.string.network_alert), "Alert", null, null,
							getActivity(), 1);
				}
				// The row is highlighted whether or not the request went out.
				selectedAddressRow = view;
				selectedAddressRow.setBackgroundColor(getActivity()
						.getApplicationContext().getResources()
						.getColor(R.color.addresslist_color));
				TextView textView = (TextView) selectedAddressRow
						.findViewById(R.id.textView1);
				textView.setTextColor(getActivity().getApplicationContext()
						.getResources().getColor(R.color.white));

			}

		});

	}

	/**
	 * Collects the form into the map used both to build the update request and to update the
	 * stored row. Address lines, city and county go through Util.spclCharacter; email, phone and
	 * postcode go as typed. contactMe and supressValue are always opposite: with the switch on,
	 * they are Y and N.
	 */
	public HashMap<String, String> getMemberDataToUpdate() {
		HashMap<String, String> memberData = new HashMap<String, String>();
		String val_title = "";
		if (title.getText().toString().equalsIgnoreCase("Select")) {
			val_title = "";

		} else {
			val_title = title.getText().toString();
		}
		String val_gender = "";
		if (gender.getText().toString().equalsIgnoreCase("Select")) {
			val_gender = "";
		} else {
			val_gender = gender.getText().toString();
		}
		String val_dob = Util.dobFormat(dob.getText().toString());
		String contactMe = "";
		String supressValue = "";

		boolean val_contact_me_switch = this.contactMe.isChecked();
		if (val_contact_me_switch) {

			contactMe = "Y";
			supressValue = "N";
		} else {
			contactMe = "N";
			supressValue = "Y";
		}

		String val_mobilePhone = mobilePhone.getText().toString();
		String val_email = email.getText().toString();
		String val_addressLine1 = Util.spclCharacter(addressLine1.getText()
				.toString());
		String val_addressLine2 = Util.spclCharacter(addressLine2.getText()
				.toString());
		String val_city = Util.spclCharacter(addressCity.getText().toString());
		// Country depends on the stored row at call time: UNITED KINGDOM when an address is
		// stored, empty otherwise. On a first address save, both the request and the success write
		// carry an empty country, since the row is updated only after this map is built.
		String val_country = "";
		if (!ifDBAddressFieldsEmpty())
			val_country = "UNITED KINGDOM";
		String val_county = Util
				.spclCharacter(addressCounty.getText().toString());
		String val_postalcode = addressPost.getText().toString();
		// The card number comes from NetworkUtil, not from the form.
		String cardNumber = NetworkUtil.getRFLCardNumber(getActivity());

		memberData.put("Title", val_title);
		memberData.put("DOB", val_dob);
		memberData.put("Gender", val_gender);
		memberData.put("contactMe", contactMe);
		memberData.put("supressValue", supressValue);
		memberData.put("email", val_email);
		memberData.put("MobilePhone", val_mobilePhone);
		memberData.put("AddressLine1", val_addressLine1);
		memberData.put("AddressLine2", val_addressLine2);
		memberData.put("City", val_city);
		memberData.put("County", val_county);
		memberData.put("Country", val_country);
		memberData.put("PostalCode", val_postalcode);
		memberData.put("CardNumber", cardNumber);

		return memberData;
	}

	/**
	 * Handles the update result, and a null result does nothing. The four connection-failure
	 * strings and unparsable JSON show a dialog whose OK reopens edit mode. A successful reply
	 * updates the stored row and returns to view mode. Failure code 5 requests a token. Any other
	 * failure shows the server's message in the same reopen-on-OK dialog.
	 */
	@Override
	public void onTaskComplete(String result, int type) {

		if (result != null) {
			if (result.equals("UnknownHost") || result.equals("ConnectionTimeOut")
					|| result.equals("SocketTimeOut")
					|| result.equals("Server Unreachable")) {
				showDialog(getResources()
						.getString(R.string.generic_exception_alert), 2);
				dismissProgressBar();

			} else {
				try {
					JSONObject jsonObj = new JSONObject(result);
					String sucess = jsonObj.getString("success");
					// response is read before success is checked, so a reply without it takes the
					// JSONException path even when success is true.
					JSONObject jsonResponseObj = jsonObj
							.getJSONObject("response");

					if (sucess.equals("true")) {
						dismissProgressBar();
						Util.showDialog(getString(R.string.update_sucessfull),
								"Alert", null, null, getActivity(), 1);

						// The row is updated from the form, then saveChanges reloads the form from
						// that row.
						HashMap<String, String> memberShipData = getMemberDataToUpdate();
						DBHelper dbhelper = DBHelper
								.getDBInstance(getActivity());
						dbhelper.updatememberShipDetailsTable(memberShipData);
						saveChanges(true);

						// profileSaveAction already set EDIT_MODE to false; saveChanges flipped it
						// to true, and this flip brings it back to false.
						EDIT_MODE = flipEdit();

					} else {

						if (jsonResponseObj.getString("code").equals("5")) {
							// Starts TokenGeneration with this fragment as listener and
							// MEMBER_UPDATE_WEBSERVICE. The progress dialog is not dismissed on
							// this path.
							TokenGeneration generateToken = new TokenGeneration(
									getActivity(), this,
									NetworkUtil.MEMBER_UPDATE_WEBSERVICE);
							generateToken.execute();

						} else {
							String msg = jsonResponseObj.getString("message");
							showDialog(msg, 2);

							dismissProgressBar();
						}
					}

				} catch (JSONException e) {
					e.printStackTrace();
					showDialog(getResources().getString(
							R.string.generic_exception_alert), 2);
					dismissProgressBar();
				}

			}

		}

	}

	/**
	 * Nulling the field makes the next showProgressDialog build a new dialog.
	 */
	public void dismissProgressBar() {
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}

	private ProgressDialog progressDialog = null;

	/**
	 * Reuses any open dialog and makes it non-cancellable, so the member waits until
	 * onTaskComplete dismisses it.
	 */
	public void showProgressDialog(String str) {
		if (progressDialog == null) {
			progressDialog = new ProgressDialog(getActivity());
		}
		progressDialog.setCancelable(false);
		progressDialog.setMessage(str);
		progressDialog.show();
	}

	/**
	 * Builds the request body from getMemberDataToUpdate through NetworkUtil and starts
	 * GenericAsyncTask with the member update URL, which reports back to onTaskComplete. Offline,
	 * only an alert appears. A JSONException while building the body is printed and nothing is
	 * shown.
	 */
	@Override
	public void callAsynctask(int WEB_SERVICENAME) {

		try {
			HashMap<String, String> memberShipData = getMemberDataToUpdate();
			String memberUpdateParams = NetworkUtil
					.getMemberUpdateParamsFromMap(getActivity(), memberShipData)
					.toString();

			if (Util.isConnectingToInternet(getActivity())) {
				showProgressDialog(getResources().getString(
						R.string.progress_bar_msg));
				GenericAsyncTask myProfileService = new GenericAsyncTask(
						NetworkUtil.MEMBER_UPDATE_URL,
						NetworkUtil.PUT_METHOD, memberUpdateParams,
						NetworkUtil.MEMBER_UPDATE_WEBSERVICE, getActivity(),
						this);
				myProfileService.execute();
			} else {

				Util.showDialog(
						getResources().getString(R.string.network_alert), null,
						null, null, getActivity(), 2);
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	/**
	 * id 1 offers Try Again and Cancel, id 2 an OK that reopens edit mode, and id 3 a plain OK.
	 * Any other id builds a dialog that is never shown.
	 */
	public void showDialog(String message, int id) {

		AlertDialog.Builder builder1 = new AlertDialog.Builder(getActivity());
		builder1.setMessage(message);
		switch (id) {
		case 1:
			builder1.setPositiveButton("Try Again",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialogInterface,
								int i) {
							// Try Again writes the form into the stored row before sending. If
							// still offline, it opens this same dialog again.
							if (Util.isConnectingToInternet(getActivity())) {
								HashMap<String, String> memberShipData = getMemberDataToUpdate();
								DBHelper dbhelper = DBHelper
										.getDBInstance(getActivity());
								dbhelper.updatememberShipDetailsTable(memberShipData);
								callAsynctask(NetworkUtil.MEMBER_DETAILS_WEBSERVICE);

							} else {

								String str = getResources().getString(
										R.string.update_error_msg);
								showDialog(str, 1);

							}

						}
					});

			builder1.setNegativeButton("Cancel",
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialogInterface,
								int i) {

						}
					});
			builder1.show();
			break;

		case 2:
			builder1.setPositiveButton("OK",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							// Used after a failed update. profileSaveAction left EDIT_MODE false,
							// so enableEditMode flips it back to true and reloads the stored row
							// into editable fields.
							enableEditMode();
						}
					});

			builder1.show();
			break;
		case 3:
			builder1.setPositiveButton("OK",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
						}
					});

			builder1.show();
			break;

		}

	}

	/**
	 * Full match against the platform pattern. An empty string fails, which is why
	 * profileSaveAction tests for empty first.
	 */
	public static final boolean isValidEmail(String target) {
		return Patterns.EMAIL_ADDRESS.matcher(target).matches();
	}

	/**
	 * For the phone and the five address fields, gaining focus shows the field's counter and moves
	 * the cursor to the end, and losing focus hides the counter. Any other view id is ignored.
	 */
	@Override
	public void onFocusChange(View view, boolean hasFocus) {
		switch (view.getId()) {
		case R.id.edit_resid_num:
			if (hasFocus) {
				String str = mobilePhone.getText().toString();
				int len = str.length();
				mobNoCount.setVisibility(View.VISIBLE);
				// Setting the same text fires the watcher, so the counter is current when it
				// appears.
				mobilePhone.setText(str);
				mobilePhone.setSelection(len);

			} else {

				mobNoCount.setVisibility(View.GONE);

			}
			break;
		case R.id.edit_addr_line1:
			if (hasFocus) {
				addLine1Count.setVisibility(View.VISIBLE);

				addressLine1.setSelection(addressLine1.getText().length());

			} else {

				addLine1Count.setVisibility(View.GONE);

			}
			break;

		case R.id.edit_addr_line2:
			if (hasFocus) {
				addLine2Count.setVisibility(View.VISIBLE);
				addressLine2.setSelection(addressLine2.getText().length());

			} else {

				addLine2Count.setVisibility(View.GONE);

			}
			break;

		case R.id.edit_city:
			if (hasFocus) {
				cityCount.setVisibility(View.VISIBLE);
				addressCity.setSelection(addressCity.getText().length());

			} else {

				cityCount.setVisibility(View.GONE);

			}
			break;

		case R.id.edit_county:
			if (hasFocus) {
				countyCount.setVisibility(View.VISIBLE);
				addressCounty.setSelection(addressCounty.getText().length());

			} else {

				countyCount.setVisibility(View.GONE);

			}
			break;

		case R.id.edit_postcode:
			if (hasFocus) {
				postCodeCount.setVisibility(View.VISIBLE);
				addressPost.setSelection(addressPost.getText().length());

			} else {

				postCodeCount.setVisibility(View.GONE);

			}
			break;
		}

	}

	/**
	 * Reattaches this object as focus listener on any touched EditText and returns false, so the
	 * touch still reaches the field and focuses it.
	 */
	@Override
	public boolean onTouch(View view, MotionEvent event) {

		if (view instanceof EditText) {
			view.setOnFocusChangeListener(this);
		}
		return false;
	}

	/**
	 * Updates the counter for one field after each edit. It reads the field's length rather than
	 * the editable: for example, 12 characters in the first line show (12/200).
	 */
	public class TextWatchListener implements TextWatcher {

		private View view;

		private TextWatchListener(View view) {

			this.view = view;
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}

		@Override
		public void afterTextChanged(Editable editable) {

			String text = editable.toString();
			// The counter's id, not the field's, selects the branch, so a new counted field needs
			// a case here as well as a watcher.
			switch (view.getId()) {

			case R.id.txt_mob_num_count:

				int iMobCount = mobilePhone.length();
				mobNoCount.setText("(" + iMobCount + "/40)");

				break;

			case R.id.txt_addr_line1_count:
				int iaddLine1Count = addressLine1.length();
				addLine1Count.setText("(" + iaddLine1Count + "/200)");

				break;

			case R.id.txt_addr_line2_count:
				int iaddLine2Count = addressLine2.length();
				addLine2Count.setText("(" + iaddLine2Count + "/100)");
				break;

			case R.id.txt_city_count:
				int iaddCityCount = addressCity.length();
				cityCount.setText("(" + iaddCityCount + "/50)");
				break;

			case R.id.txt_county_count:
				int iaddCountyCount = addressCounty.length();
				countyCount.setText("(" + iaddCountyCount + "/50)");
				break;

			case R.id.txt_post_count:
				int iaddPostalCount = addressPost.length();
				postCodeCount.setText("(" + iaddPostalCount + "/30)");
				break;
			}
		}
	}

	/**
	 * true shows Save and Cancel; false hides them and gives title and gender their view look.
	 */
	public void isProfileBtnVisible(boolean flag) {
		if (flag) {

			profile_save_btn.setVisibility(View.VISIBLE);
			profile_cancel_btn.setVisibility(View.VISIBLE);

		} else {

			gender.setTextColor(getResources().getColor(R.color.contact_txtview));
			gender.setBackground(getResources().getDrawable(R.drawable.shape_edit_txt));
			title.setTextColor(getResources().getColor(R.color.contact_txtview));
			title.setBackground(getResources().getDrawable(R.drawable.shape_edit_txt));
			profile_save_btn.setVisibility(View.GONE);
			profile_cancel_btn.setVisibility(View.GONE);

		}

	}

	/**
	 * Enters edit mode only if the toggle lands on true, repeating the Edit icon's steps: hide the
	 * icon; show Save, Cancel and the change-address link; reload the stored row; and enable the
	 * fields.
	 */
	public void enableEditMode() {

		EDIT_MODE = flipEdit();
		if (EDIT_MODE) {
			Edit_Save.setVisibility(View.INVISIBLE);
			Edit_Save_word.setVisibility(View.INVISIBLE);
			isProfileBtnVisible(true);
			textView_changeAddress.setVisibility(View.VISIBLE);
			populateData(true);
			if (CURRENT_TAB == CONTACTS_TAB) {
				flipEditTexts(true);
				flipContactEditText(true);

			}
			if (CURRENT_TAB == MEMBERSHIP_TAB) {
				editableMembership();
				flipEditTexts(true);
				flipContactEditText(true);
			}

			mobilePhone.requestFocus();
		}
	}

	/**
	 * Posts one SOAP request to NetworkUtil.ADDRESS_LOOKUP_URL and handles the reply on the UI
	 * thread. webservicename picks the handling: DO_SEARCH fills the results list, and GET_ADDRESS
	 * fills the ADDRESS_ fields and the selected-address preview.
	 */
	class QASSearchAsynTask extends AsyncTask<String, Void, String> {
		private Set<String> keySet;
		String response = "";
		String SoapAction, entity;
		int webservicename;

		public QASSearchAsynTask(String SoapAction, String entity,
				int webservicename) {
			this.SoapAction = SoapAction;
			this.entity = entity;
			this.webservicename = webservicename;

		}

		@Override
		protected String doInBackground(String... params) {

			try {

				HttpParams httpParameters = new BasicHttpParams();
				// Allows 60000 ms, that is 60 s, to connect and 90000 ms, 90 s, of socket silence
				// before timing out.
				int timeoutConnection = 60000;
				HttpConnectionParams.setConnectionTimeout(httpParameters,
						timeoutConnection);
				int timeoutSocket = 90000;
				HttpConnectionParams.setSoTimeout(httpParameters,
						timeoutSocket);
				DefaultHttpClient httpClient = new DefaultHttpClient(
						httpParameters);

				String URL = NetworkUtil.ADDRESS_LOOKUP_URL;

				HttpPost httpPost = new HttpPost(URL);

				// The XML is sent as UTF-8 with content type text/xml and the SOAPAction header
				// chosen by the caller.
				StringEntity se = new StringEntity(entity, HTTP.UTF_8);

				se.setContentType("text/xml");
				httpPost.setHeader("SOAPAction", SoapAction);
				httpPost.setEntity(se);

				HttpResponse response = httpClient.execute(httpPost);

				// this. is needed because the local response, the HttpResponse, hides the field
				// here. In the catch blocks the local is out of scope, so response there is the
				// field.
				this.response = EntityUtils.toString(response.getEntity());

			} catch (UnsupportedEncodingException e) {
				// Every failure becomes ERROR, which onPostExecute treats like an empty reply.
				response = "ERROR";
				e.printStackTrace();
			} catch (ClientProtocolException e) {
				response = "ERROR";
				e.printStackTrace();
			} catch (IOException e) {
				response = "ERROR";
				e.printStackTrace();
			} catch (Exception e) {
				response = "ERROR";
				e.printStackTrace();
			}

			return response;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			// Non-cancellable, so the member waits for onPostExecute to dismiss it.
			progressbar.setCancelable(false);
			progressbar.setMessage("Please wait...");
			progressbar.show();

		}

		@Override
		protected void onPostExecute(String sb) {
			super.onPostExecute(sb);
			if (progressbar != null) {
				progressbar.dismiss();
			}

			// Empty or ERROR replies show the generic alert and close the results dialog if it is
			// open.
			if (!TextUtils.isEmpty(sb) && !sb.equals("ERROR")) {

				XMLParserhelper xmlparserHelper = new XMLParserhelper();

				if (webservicename == NetworkUtil.DO_SEARCH) {

					xmlparserHelper.fetchXML(sb);
					// With no results, the results dialog closes and the text stored under Error
					// in address_moniker_map is shown.
					if (list_address.isEmpty()) {

						dialog.dismiss();

						Util.showDialog(
								address_moniker_map.get("Error"), null, null,
								null, getActivity(), 1);

					} else {

						showQASAddressList();

					}

				} else if (webservicename == NetworkUtil.GET_ADDRESS) {
					xmlparserHelper.fetchXML1(sb);
					StringBuilder str = new StringBuilder();
					String delimeter = ",\n";

					// The address text is split at its last dollar sign, dropping the first
					// character. For example, $10 High St$Flat 2 has its last $ at index 11,
					// giving 10 High St and Flat 2.
					String strAddress = address_details_map.get("address")
							.trim();
					String strAddressline1 = "", strAddressline2 = "";

					if (strAddress.length() > 0) {

						int i = strAddress.lastIndexOf("$");
						if (i > 0) {
							strAddressline1 = strAddress
									.substring(1, i);
							strAddressline2 = strAddress.substring(i + 1,
									strAddress.length());
						} else {
							// With no "$" after position 0, the first character is dropped and
							// everything goes into line 1. For example, "$14 Park Row" becomes
							// "14 Park Row" with an empty line 2.
							strAddressline1 = strAddress.substring(1,
									strAddress.length());
						}

					}
					ADDRESS_LINE1 = strAddressline1;
					ADDRESS_LINE2 = strAddressline2;
					// A missing Town or Postcode key leaves null here; the preview below skips
					// such values through checkNullString.
					ADDRESS_CITY = address_details_map.get("Town");
					ADDRESS_POST = address_details_map.get("Postcode");

					if (address_details_map.get("County") != null) {
						ADDRESS_COUNTY = address_details_map
								.get("County");
					} else {
						ADDRESS_COUNTY = "";
					}
					// Builds the preview from the non-empty parts, each but the postcode followed
					// by a comma and newline. For example, 10 High St, Town and AB1 2CD give 10
					// High St,\nTown,\nAB1 2CD. When the postcode is empty, trim removes the
					// trailing newline but keeps the trailing comma.
					if (!NetworkUtil.checkNullString(ADDRESS_LINE1).equals(
							"")) {
						str.append(ADDRESS_LINE1 + delimeter);
					}
					if (!NetworkUtil.checkNullString(ADDRESS_LINE2).equals(
							"")) {
						str.append(ADDRESS_LINE2 + delimeter);
					}
					if (!NetworkUtil.checkNullString(ADDRESS_CITY).equals("")) {
						str.append(ADDRESS_CITY + delimeter);
					}
					if (!NetworkUtil.checkNullString(ADDRESS_COUNTY).equals(
							"")) {
						str.append(ADDRESS_COUNTY + delimeter);
					}
					if (!NetworkUtil.checkNullString(ADDRESS_POST).equals("")) {
						str.append(ADDRESS_POST);
					}

					SELECTED_ADDRESS = str.toString().trim();

					addressSelected.setText(SELECTED_ADDRESS);

				}

			} else {
				Util.showDialog(
						getResources().getString(
								R.string.generic_exception_alert), null, null,
						null, getActivity(), 1);
				if (dialog.isShowing()) {

					dialog.dismiss();
				}
			}
		}

	}

	/**
	 * Lists address strings in rows of addres_list_adapter. It keeps the list it is given, here
	 * the static list_address, rather than a copy, and inflates a new row on each getView.
	 */
	private class AddressArrayAdapter extends BaseAdapter {
		private Context context;
		private ArrayList<String> values;

		public AddressArrayAdapter(Context context, ArrayList<String> values) {
			this.context = context;
			this.values = values;
		}

		@Override
		public int getCount() {
			return values.size();
		}

		@Override
		public Object getItem(int position) {
			return values.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View rowView = inflater.inflate(R.layout.addres_list_adapter,
					parent, false);
			TextView textView = (TextView) rowView.findViewById(R.id.textView1);
			textView.setText(values.get(position));
			return rowView;
		}
	}

	/**
	 * Save runs profileSaveAction and returns its result; Save and Cancel visibility is not
	 * changed here. Cancel opens the confirmation.
	 */
	private class MenuItemClickListener implements
			PopupMenu.OnMenuItemClickListener {

		@Override
		public boolean onMenuItemClick(MenuItem item) {

			switch (item.getItemId()) {

			case R.id.action_save:

				boolean btnNotHidden = profileSaveAction();
				return btnNotHidden;

			case R.id.action_cancel:
				showCancelDialog();
				return true;

			default:
				return false;

			}
		}

	}

	/**
	 * Sets upper-case titles, matching the upper-casing of stored titles in populateData.
	 */
	class MenuTitleItemClickListener implements PopupMenu.OnMenuItemClickListener {

		@Override
		public boolean onMenuItemClick(MenuItem item) {

			switch (item.getItemId()) {

			case R.id.mr:

				title.setText("MR.");
				return true;

			case R.id.miss:
				title.setText("MISS");
				return true;

			case R.id.prof:
				title.setText("PROF.");
				return true;
			case R.id.ms:

				title.setText("MS.");
				return true;

			case R.id.mrs:
				title.setText("MRS.");
				return true;

			case R.id.dr:
				title.setText("DR.");
				return true;

			default:
				return false;

			}
		}
	}

	/**
	 * Sets M or F, matching the upper-casing of stored genders in populateData.
	 */
	class MenuGItemClickListener implements PopupMenu.OnMenuItemClickListener {

		@Override
		public boolean onMenuItemClick(MenuItem item) {

			switch (item.getItemId()) {

			case R.id.m:

				gender.setText("M");
				return true;

			case R.id.f:
				gender.setText("F");
				return true;

			default:
				return false;

			}
		}
	}

	/**
	 * Static, so it writes the static date fields and the static dob. DatePicker months start at
	 * 0, so month + 1 is written: March arrives as 2 and is written as 3. The month/day/year
	 * string then goes through Util.profileDateFormat for display, and getMemberDataToUpdate later
	 * converts it with Util.dobFormat.
	 */
	private static DatePickerDialog.OnDateSetListener datePickerListener = new DatePickerDialog.OnDateSetListener() {

		@Override
		public void onDateSet(DatePicker view, int selectedYear,
				int selectedMonth, int selectedDay) {

			year = selectedYear;
			month = selectedMonth;
			day = selectedDay;

			date = new StringBuilder().append(

					Util.appendDateWithZero(month + 1)).append("/")

					.append(Util.appendDateWithZero(day)).append("/")

					.append(year);

			if (date != null) {
				dob.setText(Util.profileDateFormat(date.toString()));

			}

		}

	};
}
