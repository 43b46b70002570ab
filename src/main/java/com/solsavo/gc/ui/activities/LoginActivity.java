/*
 * Runs the login screen: it takes a card number plus either an email or a postcode, checks them
 * locally, then drives a chain of web calls whose results all come back through onTaskComplete. A
 * click fetches a token first when none is stored, otherwise it goes straight to login. A
 * successful login chains member details, and member details may chain member update; each result
 * either starts the next call through callAsynctask or moves on to ActivationActivity or
 * QRCodeActivity. Shared state is the is_email flag set on click and read when building login
 * params, the single progressDialog reused across chained calls, and several shared-preference
 * flags.
 */
package com.solsavo.gc.ui.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.solsavo.gc.R;
import com.solsavo.gc.db.DBHelper;
import com.solsavo.gc.network.AESAlgo;
import com.solsavo.gc.network.AsyncTaskCompleteListener;
import com.solsavo.gc.network.DeviceFeedbackService;
import com.solsavo.gc.network.GenericAsyncTask;
import com.solsavo.gc.network.JSONParser;
import com.solsavo.gc.network.NetworkUtil;
import com.solsavo.gc.network.TokenGeneration;
import com.solsavo.gc.util.NBTYLog;
import com.solsavo.gc.util.Util;

import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implementing AsyncTaskCompleteListener lets TokenGeneration and GenericAsyncTask be handed this
 * activity and a service type, so a result or a retry lands back in onTaskComplete or
 * callAsynctask for that same step.
 */
public class LoginActivity extends Activity implements
		AsyncTaskCompleteListener {

	/**
	 * Rebound by every initView call, because setContentView replaces the views, so after a
	 * rotation these fields point at the new layout's widgets.
	 */
	EditText membershipId, pinfield;
	Button ok_btn, clear_btn;
	private static final String EMAIL_PATTERN = "^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$";
	/**
	 * Set on each click that passes the length check and read later by callAsynctask, so a login
	 * retried after token generation still uses the choice made at click time.
	 */
	boolean is_email = false;
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		String cardNo = membershipId.getText().toString();
		String emailOrpass = pinfield.getText().toString();
		int orientation = newConfig.orientation;
		initView(orientation);
		membershipId.setText(cardNo);
		pinfield.setText(emailOrpass);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView(getscrOrientation());

	}

	/**
	 * Non-portrait and non-landscape values, such as the square result from getscrOrientation,
	 * fall back to the portrait layout. Each call rebinds the fields and listeners and reapplies
	 * the stored card-number prefill.
	 */
	private void initView(int orientation) {
		if (orientation == Configuration.ORIENTATION_PORTRAIT)
			setContentView(R.layout.login_screen);
		else if (orientation == Configuration.ORIENTATION_LANDSCAPE)
			setContentView(R.layout.login_screen_land);
		else {
			setContentView(R.layout.login_screen);
		}
		// Runs on every initView call, rotations included, for as long as Util.isVisited reports
		// false.
		if (!Util.isVisited(this))
			Util.alertVisit(LoginActivity.this);
		ok_btn = (Button) findViewById(R.id.okbtn);
		clear_btn = (Button) findViewById(R.id.cancelbtn);
		membershipId = (EditText) findViewById(R.id.loginId);
		pinfield = (EditText) findViewById(R.id.zipcode);
		ok_btn.setOnClickListener(loginClick);
		clear_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				membershipId.setText("");
				pinfield.setText("");

			}
		});

		String rflCardNo = NetworkUtil
				.getRFLCardNumber(LoginActivity.this);
		// Only a non-empty stored card number overwrites the field, so a fresh install leaves it
		// blank.
		if (!NetworkUtil.checkNullString(rflCardNo).equals("")) {
			membershipId.setText(rflCardNo);
		}
	}
	
	@Override
	public void onBackPressed() {

		// Id 2 is the only yes/no dialog; "yes" finishes this activity, and "no" just closes the
		// dialog.
		showDialogs(
				getResources().getString(R.string.exit_app_alert), 2);
	}

	/**
	 * Checks run in a fixed order: connectivity, card validity, non-empty second field, more than
	 * four non-space characters, then email format or postcode rules. Any failure shows a dialog
	 * and returns before any network call.
	 */
	private View.OnClickListener loginClick = new View.OnClickListener() {

		public void onClick(View arg0) {
			if (Util.isConnectingToInternet(LoginActivity.this)) {
				String strMemberShip = membershipId.getText().toString().trim();
				// These static fields are written before validation, so they hold the latest
				// attempt even when it is rejected.
				NetworkUtil.cardNumber = strMemberShip;
				NetworkUtil.emailAddress = pinfield.getText().toString().trim();
				String strPinCode = pinfield.getText().toString().trim();
				boolean valid_card = validateCard(strMemberShip);
				// validateCard already returns false for an empty string; the else branch uses the
				// length only to choose between the invalid-card and the empty-card message.
				if (valid_card && strMemberShip.length() > 0) {
					if (strPinCode.length() > 0) {
						// Inputs of four characters or fewer, spaces aside, are rejected before they
						// are treated as email or postcode. This also keeps addStriing from being
						// given a string too short to split.
						if(strPinCode.replaceAll("\\s+","").length()>4) {
						// Any '@' makes the input an email candidate, which must then match
						// EMAIL_PATTERN; anything else is treated as a postcode.
						is_email = strPinCode.contains("@");
						if(is_email) {
						Pattern pattern = Pattern.compile(EMAIL_PATTERN);
						Matcher matcher = pattern.matcher(strPinCode);
				     	if(!matcher.matches()){
				     		showDialogs(getResources().getString(R.string.postcode_email_local_validation_alert),5);
				     		return;
				     	}
						} else {
							// For example, "sw1a1aa" becomes "sw1a 1aa" before the postcode
							// checks. The reformatted value stays local; callAsynctask reformats
							// the field text again when it builds the params.
							strPinCode = addStriing(strPinCode);
							if(!Util.isValidPostCode(strPinCode)){
								showDialogs(getResources().getString(R.string.postcode_email_local_validation_alert),5);
								return;
							} else if(!Util.decimalValidation(strPinCode)){
								showDialogs(getResources().getString(R.string.postcode_email_local_validation_alert),5);
								return;
							}
						}
						} else {
				     		showDialogs(getResources().getString(R.string.postcode_email_local_validation_alert),5);
				     		return;
				     	}
					} else {
						showDialogs(
								getResources()
										.getString(
												R.string.email_postcode_length_check_alert),
								1);
						return;
					}
				} else {
					if (strMemberShip.length() > 0) {
						showDialogs(
								getResources().getString(
										R.string.card_validation_alert),
								1);
					} else if (strMemberShip.length() <= 0) {
						showDialogs(
								getResources().getString(
										R.string.card_number_length_check_alert),
								1);
					}
					return;
				}
				// With no stored token, the progress dialog is shown here and TokenGeneration is
				// told to resume the login step. With a token, callAsynctask shows its own
				// progress dialog.
				String token = Util
						.getSharedPreferences(getApplicationContext())
						.getString("Token", null);
				if (token == null) {
					showProgressDialog(getResources().getString(
							R.string.progress_bar_msg));
					new TokenGeneration(LoginActivity.this,
							LoginActivity.this,
							NetworkUtil.LOGIN_WEBSERVICE).execute();
				} else {
					callAsynctask(NetworkUtil.LOGIN_WEBSERVICE);
				}
			} else  {
				showDialogs(getResources().getString(R.string.network_alert),
						1);
			}
		}
	};

	/**
	 * Valid only when the input is exactly 13 digits, starts with "295" and passes checkSum. An
	 * empty string enters the outer branch but fails the digits regex, so it returns false.
	 */
	protected boolean validateCard(String strMemberShip) {
		boolean valid = false;
		String first_three = "";
		// For inputs of three characters or fewer first_three stays "", but such lengths never
		// reach the prefix test.
		if (strMemberShip.length() > 3)
			first_three = strMemberShip.substring(0, 3);
		if (strMemberShip.length() <= 0 || strMemberShip.length() == 13) {
			if (!strMemberShip.matches("[0-9]+")) {

			} else {
				if (!first_three.equals("295")) {

				} else {
					if (!checkSum(strMemberShip)) {

					} else {
						valid = true;
					}
				}
			}
		}
		return valid;
	}

	// Last digit is a check digit over the others, weighted alternately 1 and 3
	private boolean checkSum(String strMemberShip) {
		int val = 0;

		// Worked example: for "2950000000006" the first twelve digits give 2*1 + 9*3 + 5*1 = 34,
		// then 10 - 4 = 6, which matches the last digit, so the number is valid.
		for (int i = 0; i < strMemberShip.length() - 1; i++) {
			// Each character parses as one digit, because validateCard's regex has already limited
			// the input to digits before this runs.
			String numb = strMemberShip.charAt(i) + "";
			int value = Integer.parseInt(numb);

			int multiply = 1;
			if (i % 2 == 0) {
				multiply = 1;
			} else {
				multiply = 3;
			}
			val = val + (value * multiply);

		}
		// A sum that ends in 0 would give 10 here. The check below maps that to 0, so the result is
		// always one digit.
		int checksum_digit = 10 - (val % 10);
		if (checksum_digit == 10) {
			checksum_digit = 0;
		}
		int lastDigit = Integer.parseInt(strMemberShip.charAt(strMemberShip
				.length() - 1) + "");
		if (checksum_digit == lastDigit) {
			return true;
		} else
			return false;

	}

	@SuppressLint("ResourceAsColor")
	private void showDialogs(String msg, int id) {

		// Every id but 2, the exit prompt, shows the same dialog. The id only labels the reason for
		// the message.
		switch (id) {
		case 1:
			alertMessage(msg);
			break;
		case 2:
			new AlertDialog.Builder(this).setMessage(msg)
					.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							finish();
						}
					}).setNegativeButton(R.string.no, null).show();
			break;
		case 3:
			alertMessage(msg);
			break;
		case 4:
			alertMessage(msg);
			break;
		case 5:
			alertMessage(msg);
			break;

		}

	}

	/**
	 * A single dialog is shared by every call in the chain. Showing again while it is up only
	 * changes its message, and dismissing sets it to null so the next show builds a new one.
	 */
	private ProgressDialog progressDialog = null;

	@Override
	public void onTaskComplete(String result, int webserviceType) {
		Log.i("onTaskComplete for " + webserviceType, result);
		try {
			if (webserviceType == NetworkUtil.LOGIN_WEBSERVICE) {
				try {
					JSONObject jsonObj = new JSONObject(result);
					String sucess = jsonObj.getString("success");
					JSONObject jsonResponseObj = jsonObj.getJSONObject("response");

					if (sucess.equals("true")) {
						// Login success sets isLoggedIn, starts DeviceFeedbackService while
						// isDeviceFeedbackSent reads false, and chains member details. The
						// progress dialog is not dismissed, so callAsynctask reuses it.
						NetworkUtil.setRFLCardnumber(getApplicationContext());
						NetworkUtil.setCustEmailAdd(getApplicationContext());
						SharedPreferences.Editor edit = Util
								.getSharedPreferences(getApplicationContext())
								.edit();
						edit.putBoolean("isLoggedIn", true);
						edit.commit();
						try {
							boolean isDeviceFeedbackSent = Util
									.getSharedPreferences(this).getBoolean(
											"isDeviceFeedbackSent", false);
							NBTYLog.i("Device feedbac value@@@@@@@@@@@@@@"
									+ isDeviceFeedbackSent);
							if (!isDeviceFeedbackSent)
								new DeviceFeedbackService(LoginActivity.this)
										.execute();
							callAsynctask(NetworkUtil.MEMBER_DETAILS_WEBSERVICE);
						} catch (Exception e) {
							e.printStackTrace();
						}
					} else {
						String responseCode = jsonResponseObj.getString("code");
						// Code "5" fetches a new token and retries login; the progress dialog
						// stays up across the retry.
						if (responseCode.equals("5")) {
							new TokenGeneration(LoginActivity.this,
									LoginActivity.this,
									NetworkUtil.LOGIN_WEBSERVICE).execute();
						} else {
							String mesg;
							// Code "3" shows a fixed local message, while the other codes show the
							// server's message. Ids 3 and 4 both lead to the same alertMessage
							// dialog.
							if (responseCode.equals("3")) {
								mesg = getResources().getString(
										R.string.card_email_validation_alert);
								showDialogs(mesg, 4);
								dismissProgressBar();

							} else if (responseCode.equals("2")) {
								mesg = jsonResponseObj.getString("message");
								showDialogs(mesg, 4);
								dismissProgressBar();

							} else {
								mesg = jsonResponseObj.getString("message");
								showDialogs(mesg, 3);
								dismissProgressBar();

							}

						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
					dismissProgressBar();
				}

			} else if (webserviceType == NetworkUtil.MEMBER_DETAILS_WEBSERVICE) {
				try {
					JSONObject jsonObj = new JSONObject(result);
					String sucess = jsonObj.getString("success");
					Log.d("resultdetails", result);
					JSONObject jsonResponseObj = jsonObj.getJSONObject("response");
					if (sucess.equals("true")) {
						// On success the card status is stored, then the email from the response
						// and the decrypted postcode from the database decide whether a member
						// update is needed.
						JSONParser.pasrseMemberDetailsJson(result, this);
						String cardStatus = JSONParser.getCarActivationSatus(jsonObj
								.toString());
						NetworkUtil.setCardStatusPref(getApplicationContext(),
								cardStatus);
						String emailAdd = JSONParser.getCustEmailAdd(jsonObj
								.toString());

						DBHelper dbInstance = DBHelper.getDBInstance(LoginActivity.this);
						
						String postCode = dbInstance.getPostalCode();
						try {
							// If decryption throws, postCode keeps the stored value as read from
							// the database.
							postCode = AESAlgo.decrypt(NetworkUtil.seed, postCode);
						} catch (Exception e) {
							e.printStackTrace();
						}
						NBTYLog.i("PostCode Check****"+ postCode);
						NBTYLog.i("Email Add on respons@@@@@@@@@@@@@@@@@"
								+ emailAdd);
						// A member update is sent only when both the email and the postcode are
						// empty. Otherwise the status decides: "Not Activated" goes to activation,
						// "Closed" signs out, and any other status counts as active.
						if (NetworkUtil.checkNullString(emailAdd).equalsIgnoreCase("")
								&& postCode.equals("")) {
							// The progress dialog stays open; callAsynctask changes its message
							// for the update call.
							callAsynctask(NetworkUtil.MEMBER_UPDATE_WEBSERVICE);
						} else {
							dismissProgressBar();
							if (cardStatus.equalsIgnoreCase("Not Activated")) {
								Toast.makeText(this, "Login Successful", Toast.LENGTH_SHORT).show();
								Intent i1 = new Intent(LoginActivity.this,ActivationActivity.class);
								i1.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
								startActivity(i1);
								finish();
							} else if (cardStatus.equalsIgnoreCase("Closed")) {
								SharedPreferences.Editor editor = Util.getSharedPreferences(
										LoginActivity.this).edit();
								editor.putBoolean("isMemberClosed", true);
								editor.commit();
								// isMemberClosed is read and cleared again by onResume, which then
								// shows the membership-closed notice.
								Util.signOutWithDialog(LoginActivity.this);
							} else {
								Toast.makeText(this, "Login Successful", Toast.LENGTH_SHORT).show();
								SharedPreferences.Editor editor = Util.getSharedPreferences(
										getApplicationContext()).edit();
								editor.putBoolean("activated", true);
								editor.commit();
								// isFromLoginScreen is set only when isFirstTime_home already
								// holds false; its default of true leaves the flag untouched on a
								// first visit.
								if (!Util.getSharedPreferences(LoginActivity.this)
										.getBoolean("isFirstTime_home", true)) {
									SharedPreferences.Editor edit = Util
											.getSharedPreferences(LoginActivity.this).edit();
									edit.putBoolean("isFromLoginScreen", true);
									edit.commit();

								}

								Intent i1 = new Intent(LoginActivity.this,QRCodeActivity.class);
								i1.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
								startActivity(i1);
								finish();
							}
						}

						
					} else {
						String responseCode = jsonResponseObj.getString("code");
						if (responseCode.equals("5")) {
							new TokenGeneration(LoginActivity.this,
									LoginActivity.this,
									NetworkUtil.MEMBER_DETAILS_WEBSERVICE)
									.execute();
						} else {
							String mesg = jsonResponseObj.getString("message");
							showDialogs(mesg, 3);
							dismissProgressBar();
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
					dismissProgressBar();
				}

			} else if (webserviceType == NetworkUtil.MEMBER_UPDATE_WEBSERVICE) {
				NBTYLog.i("memberUpdate On task Complete Listener from login page%%%%%%%%%%%%%%%%%%%%%%%%"+result);
				try {
					JSONObject jsonObj = new JSONObject(result);
					String sucess = jsonObj.getString("success");
					JSONObject jsonResponseObj = jsonObj
							.getJSONObject("response");

					if (sucess.equals("true")) {
						dismissProgressBar();
						// The card number and email are read back through NetworkUtil and written
						// to the database before choosing the next screen.
						DBHelper dbHelper =DBHelper.getDBInstance(LoginActivity.this);
						HashMap<String, String> map = new HashMap<String, String>();
						map.put("CardNumber", NetworkUtil.getRFLCardNumber(this));
						map.put("email", NetworkUtil.getCustEmailAdd(this));
						dbHelper.updateEmailAddinDB(map);
						
						
						// Only a status of "Active", in any letter case, reaches QRCodeActivity;
						// every other stored status opens ActivationActivity.
						if (NetworkUtil.getCardStatusPref(getApplicationContext())
								.equalsIgnoreCase("Active")) {
							SharedPreferences.Editor editor = Util
									.getSharedPreferences(getApplicationContext())
									.edit();
							editor.putBoolean("activated", true);
							editor.commit();
							Intent i1 = new Intent(LoginActivity.this,
									QRCodeActivity.class);
							i1.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							startActivity(i1);
							finish();
						} else {
							Intent i1 = new Intent(LoginActivity.this,
									ActivationActivity.class);
							i1.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							startActivity(i1);
							finish();
						}
					} else {
						String responseCode = jsonResponseObj.getString("code");
						if (responseCode.equals("5")) {
							new TokenGeneration(LoginActivity.this,
									LoginActivity.this,
									NetworkUtil.MEMBER_UPDATE_WEBSERVICE)
									.execute();
						} else {
							// The server message must still be present, because a missing key
							// throws JSONException; the dialog itself shows the fixed text set on
							// the next line.
							String mesg = jsonResponseObj.getString("message");
							mesg = "Login Failed";
							Util.showDialog(mesg, "Alert", null, null, this, 1);
							dismissProgressBar();
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
					dismissProgressBar();
				}

			}
		} catch (Exception e) {
			e.printStackTrace();
			dismissProgressBar();
		}

	}

	/**
	 * Does nothing when no dialog is showing, so every failure path can call it without checking
	 * first.
	 */
	public void dismissProgressBar() {
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}

	/**
	 * Non-cancelable, so the user cannot dismiss it by tapping; only dismissProgressBar closes it.
	 */
	public void showProgressDialog(String message) {
		if (progressDialog == null)
			progressDialog = new ProgressDialog(this);
		progressDialog.setCancelable(false);
		progressDialog.setMessage(message);
		progressDialog.show();
	}

	@Override
	protected void onResume() {
		super.onResume();
		boolean memberClosedStatus = Util.getSharedPreferences(
				LoginActivity.this).getBoolean("isMemberClosed", false);
		if (memberClosedStatus) {
			SharedPreferences.Editor editor = Util.getSharedPreferences(
					LoginActivity.this).edit();
			editor.putBoolean("isMemberClosed", false);
			editor.commit();
			Util.showDialog(
					getResources()
							.getString(R.string.member_ship_closed), null, null, null, this,
					3);
		}
	}

	@Override
	public void callAsynctask
	(int WEB_SERVICE_NAME) {
		try {

			if (Util.isConnectingToInternet(this)) {

				String progressBarMsg = getResources().getString(R.string.progress_bar_msg);
				if (WEB_SERVICE_NAME == NetworkUtil.MEMBER_UPDATE_WEBSERVICE)
					progressBarMsg = "OOPS.. its taking more than required time.";

				showProgressDialog(progressBarMsg);



				// Email logins send the trimmed input as the email. Otherwise the input goes in the
				// postcode slot after addStriing.
				if (WEB_SERVICE_NAME == NetworkUtil.LOGIN_WEBSERVICE) {
					String params;
					if(is_email) {
						 params = NetworkUtil.getLoginParam(
								membershipId.getText().toString().trim(), pinfield.getText().toString().trim(), "").toString();
					} else {
						// The field text is not trimmed here, but addStriing strips all
						// whitespace, so the postcode sent is the same.
						params = NetworkUtil.getLoginParam(
								membershipId.getText().toString().trim(), "",addStriing(pinfield.getText().toString())).toString();
					}
					new GenericAsyncTask(
							NetworkUtil.NBTY_URL + NetworkUtil.LOGIN_URL,
							NetworkUtil.POST_METHOD, params,
							NetworkUtil.LOGIN_WEBSERVICE, LoginActivity.this,
							this).execute();

				} else if (WEB_SERVICE_NAME == NetworkUtil.MEMBER_DETAILS_WEBSERVICE) {
					String RFLCardNumber = NetworkUtil
							.getRFLCardNumber(getApplicationContext());
					String memberDetailsUrl = NetworkUtil.MEMBER_DETAIL_URL;
					// The card number comes from stored preferences rather than the field; the
					// source value is sent already URL-encoded.
					memberDetailsUrl += "?cardnumber=" + RFLCardNumber
							+ "&programname=" + NetworkUtil.programName
							+ "&source=Mobile%20App";
					new GenericAsyncTask(memberDetailsUrl, NetworkUtil.GET_METHOD,
							null, NetworkUtil.MEMBER_DETAILS_WEBSERVICE, this,
							this).execute();
				} else if (WEB_SERVICE_NAME == NetworkUtil.MEMBER_UPDATE_WEBSERVICE) {

					// The update sends an empty first value together with the stored customer
					// email, using PUT.
					String memberUpdateParams = NetworkUtil.getMemberUpdateParams(
							this, "",NetworkUtil.getCustEmailAdd(getApplicationContext()))
							.toString();
					new GenericAsyncTask(NetworkUtil.MEMBER_UPDATE_URL,
							NetworkUtil.PUT_METHOD, memberUpdateParams,
							NetworkUtil.MEMBER_UPDATE_WEBSERVICE, this, this)
							.execute();
				} 

			} else
				Util.showDialog(
						getResources().getString(
								R.string.network_alert), null, null, null, this, 2);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Retry only closes the dialog, and Call opens the dialer with the customer-care number;
	 * ACTION_DIAL fills in the number without placing the call. Listeners are attached after
	 * show() through views held from the inflated layout.
	 */
	private void alertMessage(String message) {
		 
		AlertDialog.Builder builderSingle = new AlertDialog.Builder(this);
		LayoutInflater alertInflater = getLayoutInflater();
		View dialogView = alertInflater.inflate(R.layout.alert_dialog, null);
		builderSingle.setView(dialogView);

	

		TextView alert_msg = (TextView) dialogView.findViewById(R.id.alert_msg);
		alert_msg.setText(message);
		Button alert_retry = (Button) dialogView.findViewById(R.id.alert_retry);
		Button alert_call = (Button) dialogView.findViewById(R.id.alert_call);
		
		final AlertDialog dialog = builderSingle.create();
		dialog.show();
		dialog.setCanceledOnTouchOutside(true);
		alert_retry.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				
			}
		});
		alert_call.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				 String uri = "tel:" + getResources().getString(R.string.custcare_no);
				  Intent intent = new Intent(Intent.ACTION_DIAL);
				  intent.setData(Uri.parse(uri));
				  startActivity(intent);
				  dialog.dismiss();
				
			}
		});
		

	}

	/**
	 * Falls back to the display size when the configuration reports undefined. For example, a
	 * 720x1280 display gives portrait, and equal sides give square, which initView then treats as
	 * portrait.
	 */
	public int getscrOrientation() {
		Display getOrient = getWindowManager().getDefaultDisplay();
		// Display.getOrientation() is the rotation (0-3), not a Configuration orientation.
		int orientation = getResources().getConfiguration().orientation;
		// Sometimes you may get undefined orientation Value is 0
		// simple logic solves the problem compare the screen
		// X,Y Co-ordinates and determine the Orientation in such cases
		if (orientation == Configuration.ORIENTATION_UNDEFINED) {
			Configuration config = getResources().getConfiguration();
			orientation = config.orientation;

			if (orientation == Configuration.ORIENTATION_UNDEFINED) {
				// if height and widht of screen are equal then
				// it is square orientation
				if (getOrient.getWidth() == getOrient.getHeight()) {
					orientation = Configuration.ORIENTATION_SQUARE;
				} else { // if widht is less than height than it is
							// portrait
					if (getOrient.getWidth() < getOrient.getHeight()) {
						orientation = Configuration.ORIENTATION_PORTRAIT;
					} else { // if it is not any of the above it will
								// defineitas landscape
						orientation = Configuration.ORIENTATION_LANDSCAPE;
					}
				}
			}
		}
		return orientation; // return value 1 is portrait and 2 isLandscape
							// Mode
	}
	/**
	 * Removes all whitespace and inserts one space before the last three characters, so "SW1A1AA"
	 * becomes "SW1A 1AA". Fewer than three characters after stripping gives a negative insert
	 * index and throws.
	 */
	public String addStriing(String pinCode) {
		String newString = pinCode.replaceAll("\\s+","");
			return new StringBuilder(newString).insert(newString.length()-3, " ").toString();
	}
	
}
