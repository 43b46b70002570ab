/*
 * Shows the signed-in member's stored name, address, postal code and email, and lets them accept
 * the terms and activate the account. onCreate fills the fields from the database, and onResume
 * builds the clickable terms sentence that opens the terms page in a WebView dialog. With the box
 * ticked, activate sends a member update over the network; onTaskComplete reads the JSON reply,
 * stores the "activated" preference and moves on to QRCodeActivity through showDialogs. Page
 * loading and the network request each use their own ProgressDialog field, so one never dismisses
 * the other.
 */
package com.solsavo.gc.ui.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences.Editor;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.solsavo.gc.R;
import com.solsavo.gc.db.DBHelper;
import com.solsavo.gc.network.AESAlgo;
import com.solsavo.gc.network.AsyncTaskCompleteListener;
import com.solsavo.gc.network.GenericAsyncTask;
import com.solsavo.gc.network.NetworkUtil;
import com.solsavo.gc.network.TokenGeneration;
import com.solsavo.gc.util.NBTYLog;
import com.solsavo.gc.util.Util;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivationActivity extends Activity implements AsyncTaskCompleteListener {

	CheckBox checkBox;
	Button activationButton;
	ImageView iv_logout;
	ProgressDialog progressDialog;
	private TextView term_condn_text;
	private SpannableString text;
	/**
	 * onResume makes the last 18 characters of this sentence the link, so the sentence must keep
	 * ending with the link phrase or the span offsets must change with it.
	 */
	private static final CharSequence ACCEPT_STRING = "By activating your account you accept the Train to Gain terms & conditions";
	TextView txtAddress, txtCustName, txtPostalCode, txtEmailAddress;
	/**
	 * Stays false when the intent has no extras or no such key, because Bundle.getBoolean defaults
	 * to false; it decides where the back button leads.
	 */
	boolean isFromHomeScreen = false;

	/**
	 * Holds the spinner for the network request; progressDialog is kept apart for the terms page.
	 */
	private ProgressDialog progressDialog1 = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_activation);
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			isFromHomeScreen = extras.getBoolean("isFromHomeScreen");
		}
		NBTYLog.i("is+++++++++++++++++++++++++++++++++++++++++++++++++++++++++++" + isFromHomeScreen);
		checkBox = (CheckBox) findViewById(R.id.chkbox);
		activationButton = (Button) findViewById(R.id.btn_contacts);
		iv_logout = (ImageView) findViewById(R.id.sign_out_btn);
		txtCustName = (TextView) findViewById(R.id.chris);
		txtAddress = (TextView) findViewById(R.id.addr);
		txtPostalCode = (TextView) findViewById(R.id.postal);
		txtEmailAddress = (TextView) findViewById(R.id.email_txt);
		setValueToTextField();
		term_condn_text = (TextView) findViewById(R.id.term_condn_text);

		iv_logout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				showDialogs(getString(R.string.sign_out_alert), 2);

			}
		});

		checkBox.setOnClickListener(new OnClickListener() {
			public void onClick(View view) {
				if (!checkBox.isChecked()) {
					checkBox.setButtonDrawable(R.drawable.welcome_check_inactive);

				} else {
					checkBox.setButtonDrawable(R.drawable.welcome_check_active);

				}
			}
		});
	}

	protected void onResume() {
		super.onResume();
		// The spannable is rebuilt on each resume and replaces the view's text, so spans never
		// pile up.
		text = new SpannableString(ACCEPT_STRING);
		final int iLenght = text.length();

		// The trailing "terms & conditions" (18 characters) opens the terms page
		ClickableSpan dialog = new ClickableSpan() {
			@Override
			public void onClick(View widget) {
				showWebView();
			}
		};
		// The sentence is 74 characters long, so the span covers offsets 56 to 74, exactly "terms
		// & conditions".
		text.setSpan(dialog, iLenght - 18, iLenght, 0);

		text.setSpan(new ForegroundColorSpan(Color.parseColor("#000000")), iLenght - 18, iLenght, 0);
		// Without LinkMovementMethod the TextView would not pass taps to the ClickableSpan.
		term_condn_text.setMovementMethod(LinkMovementMethod.getInstance());
		term_condn_text.setText(text, TextView.BufferType.SPANNABLE);

	}

	protected void showWebView() {
		final Dialog webViewDialog = new Dialog(this);
		webViewDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		webViewDialog.setContentView(R.layout.web_terms_conditions);
		webViewDialog.setCancelable(true);
		Window w = webViewDialog.getWindow();
		Display display = getWindowManager().getDefaultDisplay();
		int width = display.getWidth();
		// With a 1080 x 1920 display the dialog is laid out at 1070 x 1910, leaving a 10-pixel
		// margin in each dimension.
		int dialog_width = width - 10;
		int height = display.getHeight();
		int dialog_height = height - 10;
		w.setLayout(dialog_width, dialog_height);

		Button btClose = (Button) webViewDialog.findViewById(R.id.My_btn);
		btClose.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				webViewDialog.dismiss();
			}
		});
		WebView webView = (WebView) webViewDialog.findViewById(R.id.webview);
		webView.setScrollbarFadingEnabled(false);
		webView.setHorizontalScrollBarEnabled(false);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setUserAgentString("AndroidWebView");
		webView.clearCache(true);

		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Loading the URL here and returning true keeps followed links inside this dialog
				// instead of handing them to another app.
				view.loadUrl(url);
				return true;
			}

			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				// The null check keeps one spinner across redirects; onPageFinished nulls the
				// field, so the next page start shows a fresh one.
				if (progressDialog == null) {
					progressDialog = new ProgressDialog(ActivationActivity.this);
					progressDialog.setMessage("Loading...");
					progressDialog.show();
				}
			}

			public void onPageFinished(WebView view, String url) {
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
					progressDialog = null;
				}
			}
		});
		webView.loadUrl(NetworkUtil.term_condition_url);
		webViewDialog.show();

	}

	public void activate(View v) {
		if (checkBox.isChecked()) {
			// The "activated" flag is stored only once the server confirms, in onTaskComplete.
			// Go for servie call to set flag to 'Y' in member details table
			callAsynctask(NetworkUtil.MEMBER_DETAILS_WEBSERVICE);
		} else {
			// With the box unticked no request is made; the user only sees the terms message.
			AlertDialog alertDialog;
			alertDialog = new AlertDialog.Builder(this).create();
			alertDialog.setMessage(getResources().getString(R.string.term_condition_msg));
			alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {

				}
			});
			alertDialog.show();

		}
	}

	@Override
	public void onBackPressed() {
		// Coming from the home screen, back returns to QRCodeActivity and finishes this screen;
		// otherwise back asks whether to sign out.
		if (isFromHomeScreen) {
			Intent intent = new Intent(getApplicationContext(), QRCodeActivity.class);
			startActivity(intent);
			finish();
		} else {

			showDialogs(getResources().getString(R.string.sign_out_alert), 2);
		}
	}

	public void activateLater(View v) {
		Editor editor = Util.getSharedPreferences(getApplicationContext()).edit();
		// commit writes the preference synchronously before the dialog appears, so the "not
		// activated" state is saved even if the user leaves there.
		editor.putBoolean("activated", false);
		editor.commit();
		showDialogs(getResources().getString(R.string.activation_later), 1);
	}

	@SuppressLint("ResourceAsColor")
	private void showDialogs(String msg, int id) {
		AlertDialog dialogBox;
		AlertDialog.Builder builder;
		switch (id) {
		case 1:
			builder = new AlertDialog.Builder(this);
			builder.setMessage(msg);
			builder.setPositiveButton(R.string.cntinue, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialogInterface, int i) {
					Intent intent = new Intent(getApplicationContext(), QRCodeActivity.class);
					startActivity(intent);
					finish();

				}
			});
			dialogBox = builder.show();
			// The message view exists only after show() has built the dialog, which is why
			// centering comes after it.
			TextView messageText = (TextView) dialogBox.findViewById(android.R.id.message);
			messageText.setGravity(Gravity.CENTER);
			break;

		case 2:
			builder = new AlertDialog.Builder(this);
			builder.setMessage(msg);
			builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialogInterface, int i) {
					Util.signOut(ActivationActivity.this);

				}
			});
			builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialogInterface, int i) {

				}
			});
			dialogBox = builder.show();
			TextView messageText1 = (TextView) dialogBox.findViewById(android.R.id.message);
			messageText1.setGravity(Gravity.CENTER);

			break;
		case 3:
			AlertDialog alertDialog;
			alertDialog = new AlertDialog.Builder(this).create();
			alertDialog.setMessage(msg);
			alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {

				}
			});
			alertDialog.show();
			break;

		default:
			break;

		}
	}

	/**
	 * Every row of the membership cursor is written into the same views, so with several rows the
	 * last one is what remains on screen.
	 */
	public void setValueToTextField() {
		String custAddress = "";
		String txtAddress1;
		String txtAddress2;

		DBHelper dbHelper = DBHelper.getDBInstance(this);

		Cursor cursor = dbHelper.getMemberShipDetails();
		if (cursor.moveToFirst()) {
			do {

				String custName = NetworkUtil.checkNullString(cursor.getString(cursor.getColumnIndex("FName"))) + " "
						+ NetworkUtil.checkNullString((cursor.getString(cursor.getColumnIndex("MName")))) + " "
						+ NetworkUtil.checkNullString(cursor.getString(cursor.getColumnIndex("LName")));
				// A missing middle name leaves two spaces, e.g. "Ann" + " " + "" + " " + "Lee"
				// gives "Ann  Lee", which this turns into "Ann Lee".
				custName = custName.replaceAll("  ", " ");
				txtAddress1 = NetworkUtil.checkNullString(cursor.getString(cursor.getColumnIndex("AddressLine1")));
				txtAddress2 = NetworkUtil.checkNullString(cursor.getString(cursor.getColumnIndex("AddressLine2")));
				// check for address line 1 and address line 2
				if (txtAddress1.equals("") && txtAddress2.equals("")) {
					custAddress = "";
					txtAddress.setText(custAddress);
					txtAddress.setVisibility(View.GONE);
				} else {
					if (!txtAddress1.equals("") && txtAddress2.equals("")) {
						// With only one line present the joined text keeps a stray space, e.g. "12
						// High St" becomes "12 High St ".
						custAddress = txtAddress1 + " " + txtAddress2;

						txtAddress.setText(custAddress);
						txtAddress.setVisibility(View.VISIBLE);
					} else if (txtAddress1.equals("") && !txtAddress2.equals("")) {
						custAddress = txtAddress1 + " " + txtAddress2;

						txtAddress.setText(custAddress);
						txtAddress.setVisibility(View.VISIBLE);
					} else if (!txtAddress1.equals("") && !txtAddress2.equals("")) {
						// Both lines are joined with a comma and no space, e.g. "12 High St,Flat
						// 3".
						custAddress = txtAddress1 + "," + txtAddress2;
						txtAddress.setText(custAddress);
						txtAddress.setVisibility(View.VISIBLE);
					}

				}
				txtCustName.setText(custName);

				try {
					// Postal code and email are stored encrypted and decrypted with
					// NetworkUtil.seed; if decrypting the postal code throws, the email is not set
					// either.
					String txtPostalCodeVal = NetworkUtil.checkNullString(AESAlgo.decrypt(NetworkUtil.seed,
							cursor.getString(cursor.getColumnIndex("PostalCode"))));
					txtEmailAddress.setText(NetworkUtil.checkNullString(AESAlgo.decrypt(NetworkUtil.seed,
							cursor.getString(cursor.getColumnIndex("Email")))));
					if (txtPostalCodeVal.equals("")) {
						txtPostalCode.setText("");
						txtPostalCode.setVisibility(View.GONE);
					} else {

						txtPostalCode.setText(txtPostalCodeVal);
						txtPostalCode.setVisibility(View.VISIBLE);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

			} while (cursor.moveToNext());

		}
		// Closed after the loop, so an empty cursor is released too.
		cursor.close();

	}

	@Override
	public void onTaskComplete(String result, int type) {
		// The "response" object is read before success is checked, so a reply without it lands in
		// the catch block even when it reports success.
		try {
			JSONObject jsonObj = new JSONObject(result);
			String sucess = jsonObj.getString("success");
			JSONObject jsonResponseObj = jsonObj.getJSONObject("response");
			if (sucess.equals("true")) {
				// The spinner is dismissed here and on the plain-error path, but not on the code
				// "5" path, so it stays up while the token is refreshed.
				dismissProgressBar();

				Editor editor = Util.getSharedPreferences(getApplicationContext()).edit();
				editor.putBoolean("activated", true);
				editor.commit();

				// Success leads through dialog 1 to QRCodeActivity, with "activated" already
				// stored as true.
				showDialogs(getResources().getString(R.string.activation_success), 1);

			} else {
				// response false and error code is 5, refresh the token and
				// hit the member update again
				if (jsonResponseObj.getString("code").equals("5")) {
					// This activity is passed to TokenGeneration both as context and as listener,
					// together with MEMBER_UPDATE_WEBSERVICE.
					TokenGeneration tokenGeneration = new TokenGeneration(this, this, NetworkUtil.MEMBER_UPDATE_WEBSERVICE);
					tokenGeneration.execute();

				} else {

					// Alert to be displayed
					String msg = jsonResponseObj.getString("message");
					Util.showDialog(msg, "Alert", null, null, ActivationActivity.this, 1);
					dismissProgressBar();
				}

			}

		} catch (JSONException e) {
			e.printStackTrace();
			dismissProgressBar();
		}

	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	public void dismissProgressBar() {
		if (progressDialog1 != null) {
			progressDialog1.dismiss();
			progressDialog1 = null;
		}
	}

	public void showProgressDialog(String str) {
		// The dialog instance is reused while it exists, and it is not cancelable, so the user
		// cannot dismiss it while the request runs.
		if (progressDialog1 == null) {
			progressDialog1 = new ProgressDialog(ActivationActivity.this);
		}
		progressDialog1.setCancelable(false);
		progressDialog1.setMessage(str);
		progressDialog1.show();

	}

	@Override
	public void callAsynctask(int WEB_SERVICENAME) {
		try {
			// The parameters are built before the connectivity check, so a JSONException here
			// skips both the request and the offline alert, and only a stack trace is printed.
			String memberUpdateParams = NetworkUtil.getMemberUpdateParams(this, "Y", "").toString();
			if (Util.isConnectingToInternet(ActivationActivity.this)) {
				showProgressDialog(getResources().getString(R.string.progress_bar_msg));
				GenericAsyncTask requestTask = new GenericAsyncTask(
						NetworkUtil.MEMBER_UPDATE_URL,
						NetworkUtil.PUT_METHOD, memberUpdateParams,
						NetworkUtil.MEMBER_UPDATE_WEBSERVICE,
						ActivationActivity.this, ActivationActivity.this);
				requestTask.execute();

			} else {
				// When offline no spinner is shown and no task runs; the user only gets the
				// network alert.
				Util.showDialog(
						getResources().getString(R.string.network_alert), null,
						null, null, this, 2);

			}
		} catch (JSONException ex) {

			ex.printStackTrace();
		}

	}

}
