/*
 * Static helpers used across the app: post-code and digit checks, price padding, conversion of
 * date strings between fixed patterns, QR bitmap generation, dialogs and opening links. Persistent
 * state lives in the private preference file returned by getSharedPreferences and in an
 * app-private file that records whether the disclaimer was shown. The time-stamp, sign-out and
 * reset methods all read and write that preference file. Both sign-out methods clear preferences
 * and call DBHelper.deleteAllTables before launching LoginActivity and finishing the calling
 * Activity. Several date helpers produce "yyyy/MM/dd HH:mm:ss" strings, which DateToMiliSecond and
 * getExpireDateFormat parse back.
 */
package com.solsavo.gc.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.provider.Browser;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.solsavo.gc.R;
import com.solsavo.gc.db.DBHelper;
import com.solsavo.gc.network.NetworkUtil;
import com.solsavo.gc.ui.activities.LoginActivity;

import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.sql.Date;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.EnumMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Util {
	public static final int AVAILABLE_COUPONS = 1;
	public static final int USED_COUPONS = 2;
	public static final int EXPIRED_COUPONS = 3;
	/**
	 * Thirty days in milliseconds: 30 × 86,400,000 = 2,592,000,000.
	 */
	public static final long rating_dialog_interval = TimeUnit.MILLISECONDS.convert(30L, TimeUnit.DAYS);

	private int LAUNCH_COUNT = 0;
	/**
	 * Two to five letters or digits, exactly one whitespace character, then exactly three letters
	 * or digits. For example, "SW1A 1AA" matches (four, space, three), while "SW1A1AA" fails for
	 * lack of the whitespace.
	 */
	public static String postCodeRegex = "^[a-zA-Z0-9]{1,2}[a-zA-Z0-9]{1,3}?\\s[a-zA-Z0-9][a-zA-Z0-9][a-zA-Z0-9]$";

	public static String siebelTextRegex = "^[a-zA-Z0-9\\s.,@]+$";

	/**
	 * Used with find(), so a single digit anywhere is enough: "ab3" passes and "abc" fails.
	 */
	public static String decimalCheck = "([0-9])";

	/**
	 * Every preference read or write in this class goes through this file named "pref", so keys
	 * such as "isLoggedIn" and "Token" are shared with every other caller of this method.
	 */
	public static SharedPreferences getSharedPreferences(final Context context) {
		final SharedPreferences pref = context.getSharedPreferences("pref", Context.MODE_PRIVATE);
		return pref;
	}

	private static SimpleDateFormat finalDateFormat;
	private static SimpleDateFormat dbDateFormat;
	public static String expiredDate = "";
	public static boolean isAscending = false;

	/**
	 * The pattern is anchored and matches() must cover the whole string, so a leading or trailing
	 * space makes it fail, and a null argument throws.
	 */
	public static boolean isValidPostCode(String postCode) {
		Pattern pattern = Pattern.compile(postCodeRegex);
		Matcher matcher = pattern.matcher(postCode);
		return matcher.matches();
	}

	public static boolean decimalValidation(String postCode) {
		Pattern pattern = Pattern.compile(decimalCheck);
		Matcher matcher = pattern.matcher(postCode);
		return matcher.find();
	}

	/**
	 * Check the network connection
	 */
	public static boolean isConnectingToInternet(Context context) {
		// Returns true as soon as any network from getAllNetworkInfo reports CONNECTED; a missing
		// service or a null array gives false.
		ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connectivity != null) {
			NetworkInfo[] info = connectivity.getAllNetworkInfo();
			if (info != null)
				for (int i = 0; i < info.length; i++)
					if (info[i].getState() == NetworkInfo.State.CONNECTED) {
						return true;
					}

		}
		return false;
	}

	/**
	 * Pads by appending. "5" becomes "5.00", "5.5" becomes "5.50", "5." becomes "5.0" and "5.55"
	 * is unchanged. ".5" has the dot at index 0, matches neither branch and is returned as is.
	 */
	public static String addPaddingToPrice(String price) {
		int index = price.indexOf(".");
		if (index > 0) {
			String substrAfterDecimal = price.substring(index + 1);
			if (substrAfterDecimal.length() < 2) {
				price = price + "0";
			}
		} else if (index == -1) {
			price = price + ".00";
		}
		return price;
	}

	/**
	 * Last updated time format
	 */
	public static String getRecentlyUopdatedTime(Context mContext) {
		String currentDateandTime;
		// hh is the 12-hour clock, so the AM or PM suffix, read from a separate Calendar, is what
		// tells morning from evening. The result is the month abbreviation, the day, a slash,
		// hh:mm, then " AM" or " PM".
		SimpleDateFormat sdfDateTime = new SimpleDateFormat("MMM dd/hh:mm");
		currentDateandTime = sdfDateTime.format(new java.sql.Date(System.currentTimeMillis()));
		Calendar c = Calendar.getInstance();
		if (c.get(Calendar.AM_PM) == Calendar.AM) {
			currentDateandTime = currentDateandTime + " AM";
		} else {
			currentDateandTime = currentDateandTime + " PM";
		}

		// Put the last updated time in preference.
		final SharedPreferences.Editor edit = getSharedPreferences(mContext).edit();
		edit.putString("LastUpdatedDate", currentDateandTime);
		// commit() writes synchronously, so a later getRecentUpdatedTimePref call sees this value.
		edit.commit();
		return currentDateandTime;
	}

	/**
	 * Last Updated time in fetched from preference
	 */
	public static String getRecentUpdatedTimePref(Context mContext) {
		String currentDateandTime;
		SimpleDateFormat sdfDateTime = new SimpleDateFormat("MMM dd/hh:mm");
		// The current time is formatted only as the fallback for when "LastUpdatedDate" was never
		// stored; it is returned but not saved.
		currentDateandTime = sdfDateTime.format(new java.sql.Date(System.currentTimeMillis()));
		Calendar c = Calendar.getInstance();
		if (c.get(Calendar.AM_PM) == Calendar.AM) {
			currentDateandTime = currentDateandTime + " AM";
		} else {
			currentDateandTime = currentDateandTime + " PM";
		}

		final SharedPreferences preferences = getSharedPreferences(mContext);
		String lastUpdated = preferences.getString("LastUpdatedDate", currentDateandTime);
		NBTYLog.i("Last updated time is@@@@@@@@@@@@@@@@@@@" + lastUpdated);
		return lastUpdated;
	}

	/**
	 * Expiration date format
	 * 
	 * @param date
	 */
	public static String getExpireDateFormat(String date) {
		// Converts "yyyy/MM/dd HH:mm:ss" text, the form expireDateForDB produces, to
		// "dd-MMM-yyyy". It returns null when the checked string is empty or does not parse, and
		// the month abbreviation follows the device's default locale.
		String s = NetworkUtil.checkNullString(date);
		SimpleDateFormat d = new SimpleDateFormat("dd-MMM-yyyy");
		SimpleDateFormat dbDateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
		if (!s.equals("")) {
			java.util.Date d1;
			try {
				d1 = dbDateFormat.parse(s);
				String ss = d.format(d1);
				return ss;
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	private static final int QR_SIZE = 480;

	/* generate QR code bitmap for the given content */
	public static Bitmap generateQR(String content)
	{
		Bitmap returnBitmap = null;
		try
		{
			Map<EncodeHintType, Object> hints = new EnumMap<EncodeHintType, Object>(EncodeHintType.class);
			hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
			// A quiet zone two modules wide surrounds the code, and UTF-8 lets non-ASCII content
			// be encoded.
			hints.put(EncodeHintType.MARGIN, 2);
			QRCodeWriter qrCodeWriter = new QRCodeWriter();
			BitMatrix matrix = qrCodeWriter.encode(content, BarcodeFormat.QR_CODE, QR_SIZE, QR_SIZE, hints);
			int width = matrix.getHeight();
			int height = matrix.getHeight();
			int[] pixels = new int[width * height];
			for (int y = 0; y < height; y++) {
				for (int x = 0; x < width; x++) {
					// A set module gives 0, so the pixel is 0xff000000, opaque black; an unset
					// module gives 1 × 0xffffff, so the pixel is 0xffffffff, opaque white.
					pixels[y * width + x] = 0xff000000 | ((matrix.get(x, y) ? 0 : 1) * 0xffffff);
				}
			}
			returnBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			returnBitmap.setPixels(pixels, 0, width, 0, 0, width, height);
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		// Stays null when anything in the try block throws an Exception, so callers must handle a
		// null bitmap.
		return returnBitmap;
	}

	/**
	 * Clears the login flags, the closed-member flag and the launch count, empties the tables and
	 * removes the token, then starts LoginActivity. The Activity cast comes after startActivity,
	 * so a non-Activity context still launches the login screen before the ClassCastException is
	 * thrown.
	 */
	public static void signOut(Context context) {
		SharedPreferences pref = getSharedPreferences(context);
		SharedPreferences.Editor edit = pref.edit();
		edit.putBoolean("isLoggedIn", false);
		edit.putBoolean("isFromLoginScreen", false);
		edit.commit();

		/* Sign out part for closed member */
		SharedPreferences.Editor editorMember = Util.getSharedPreferences(context).edit();
		editorMember.putBoolean("isMemberClosed", false);
		editorMember.commit();

		SharedPreferences pref1 = getSharedPreferences(context);
		SharedPreferences.Editor editLaunhCount = pref1.edit();
		editLaunhCount.putInt("launchCount", 0); // Resetting launch count
		editLaunhCount.putBoolean("isSecondTime_App", true);
		editLaunhCount.commit();
		DBHelper db = DBHelper.getDBInstance(context);
		db.deleteAllTables();
		SharedPreferences.Editor editortoken = Util.getSharedPreferences(context).edit();
		// Putting null removes the key, so later getString("Token", default) calls return their
		// default.
		editortoken.putString("Token", null);
		editortoken.commit();
		Intent i = new Intent(context, LoginActivity.class);
		// setFlags replaces any earlier flags; CLEAR_TASK only takes effect together with
		// NEW_TASK, and the pair empties the back stack so Back cannot return to signed-in
		// screens.
		i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(i);
		((Activity) context).finish();
	}

	/**
	 * Same teardown as signOut, except that isMemberClosed, launchCount and isSecondTime_App keep
	 * their values.
	 */
	public static void signOutWithDialog(Context context) {
		SharedPreferences pref = getSharedPreferences(context);
		SharedPreferences.Editor edit = pref.edit();
		edit.putBoolean("isLoggedIn", false);
		edit.putBoolean("isFromLoginScreen", false);
		edit.commit();

		DBHelper db = DBHelper.getDBInstance(context);
		db.deleteAllTables();
		SharedPreferences.Editor editortoken = Util.getSharedPreferences(context).edit();
		editortoken.putString("Token", null);
		editortoken.commit();
		Intent i = new Intent(context, LoginActivity.class);
		i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(i);
		((Activity) context).finish();

	}

	/* RESET DATABASE AND PREF VALUE */
	public static void resetDbAndPref(Context context) {
		SharedPreferences pref = getSharedPreferences(context);
		SharedPreferences.Editor edit = pref.edit();
		edit.putBoolean("isLoggedIn", false);
		edit.commit();

		DBHelper db = DBHelper.getDBInstance(context);
		db.deleteAllTables();
		SharedPreferences.Editor editortoken = Util.getSharedPreferences(context).edit();
		editortoken.putString("Token", null);
		editortoken.commit();

	}

	static String TAG = "Barcode";

	/**
	 * Writes "true" to the app-private file; MODE_PRIVATE replaces any earlier content, and
	 * failures are only printed.
	 */
	private static void createVisitAlert(Context context) {

		String filename = "Metrix_gnc";
		String string = "true";

		FileOutputStream outputStream;
		try {
			outputStream = context.openFileOutput(filename, Context.MODE_PRIVATE);
			outputStream.write(string.getBytes());
			outputStream.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Lines are joined without separators and compared to "true" ignoring case. Before the first
	 * write, openFileInput throws, that exception is caught, and the method returns false.
	 */
	public static boolean isVisited(Context context) {

		try {
			String filename = "Metrix_gnc";
			StringBuffer stringBuffer = new StringBuffer();
			BufferedReader inputReader = new BufferedReader(new InputStreamReader(context.openFileInput(filename)));
			String inputString;
			while ((inputString = inputReader.readLine()) != null) {
				stringBuffer.append(inputString);
			}
			inputReader.close();
			if (String.valueOf(stringBuffer).equalsIgnoreCase("true")) {
				return true;
			} else {
				return false;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Shows the disclaimer alert box and marks it as visited
	 */
	public static void alertVisit(final Context context) {
		// The file is written before the dialog is built, so isVisited returns true from now on
		// even if the dialog never appears.
		createVisitAlert(context);
		AlertDialog.Builder builderSingle = new AlertDialog.Builder(context);
		View dialogView = ((Activity) context).getLayoutInflater().inflate(R.layout.alert_scroll, null);
		builderSingle.setView(dialogView);
		final LinearLayout alert = (LinearLayout) dialogView.findViewById(R.id.alert_linear);
		final TextView dismiss = (TextView) dialogView.findViewById(R.id.alert_dismiss);
		SpannableString text1 = new SpannableString(context.getResources().getString(R.string.alert_disclaimer_one));
		SpannableString text2 = new SpannableString(context.getResources().getString(R.string.alert_disclaimer_two));
		// Span ranges are fixed character offsets into the string resources (0–11 and 16–25 here,
		// 6–21 below). Rewording or translating those strings moves the links, and an end past the
		// text length makes setSpan throw.
		text1.setSpan(new NonUnderlinedClickableSpan(true) {
			public void onClick(final View widget) {
				openUrlAsWebPage("http://www.brand-site.example", context);

			}

		}, 0, 11, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		text1.setSpan(new NonUnderlinedClickableSpan(true) {
			public void onClick(final View widget) {
				openUrlAsWebPage("http://www.store-site.example", context);

			}

		}, 16, 25, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		text2.setSpan(new NonUnderlinedClickableSpan(true) {
			public void onClick(final View widget) {
				openUrlAsWebPage("http://www.brand-site.example", context);

			}

		}, 6, 21, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View mLinearView = inflater.inflate(R.layout.row, null);
		TextView textOne = (TextView) mLinearView.findViewById(R.id.alertOne);
		TextView textTwo = (TextView) mLinearView.findViewById(R.id.alertTwo);
		textOne.setText(text1);
		// LinkMovementMethod routes taps on the text to the spans' onClick; without it the links
		// would not respond.
		textOne.setMovementMethod(LinkMovementMethod.getInstance());
		textTwo.setText(text2);
		textTwo.setMovementMethod(LinkMovementMethod.getInstance());
		alert.addView(mLinearView);
		final AlertDialog alertDialog = builderSingle.create();
		alertDialog.show();
		// Only touches outside the dialog are blocked; Back can still cancel it, and the dismiss
		// view closes it explicitly.
		alertDialog.setCanceledOnTouchOutside(false);
		dismiss.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				alertDialog.dismiss();

			}

		});
	}

	/**
	 * Format the date from MM/dd/yyyy to dd-MMM-yyyy
	 * 
	 * @param date
	 */

	public static String formatDate(String date) {
		// Converts "MM/dd/yyyy" to "dd-MMM-yyyy", returning "" for empty or unparseable input.
		// SimpleDateFormat is lenient by default, so a month of 13 rolls into January of the next
		// year instead of failing.
		String sCurrentDate = "";
		String s = NetworkUtil.checkNullString(date);
		if (!s.equals("")) {
			SimpleDateFormat d = new SimpleDateFormat("MM/dd/yyyy");
			SimpleDateFormat dbDateFormat = new SimpleDateFormat("dd-MMM-yyyy");
			java.util.Date d1;
			try {
				d1 = d.parse(s);
				sCurrentDate = dbDateFormat.format(d1);
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		return sCurrentDate;
	}

	/**
	 * Format the date from MM/dd/yyyy to dd/MM/yyyy
	 */
	public static String profileDateFormat(String date) {
		// Converts "MM/dd/yyyy" to "dd/MM/yyyy". dobFormat does the reverse, so applying both to a
		// valid zero-padded date gives the input back.
		String sCurrentDate = "";
		String s = NetworkUtil.checkNullString(date);
		if (!s.equals("")) {
			SimpleDateFormat d = new SimpleDateFormat("MM/dd/yyyy");
			SimpleDateFormat dbDateFormat = new SimpleDateFormat("dd/MM/yyyy");
			java.util.Date d1;
			try {
				d1 = d.parse(s);
				sCurrentDate = dbDateFormat.format(d1);
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		return sCurrentDate;
	}

	public static String dobFormat(String date) {
		String sCurrentDate = "";
		String s = NetworkUtil.checkNullString(date);
		if (!s.equals("")) {
			SimpleDateFormat d = new SimpleDateFormat("dd/MM/yyyy");
			SimpleDateFormat dbDateFormat = new SimpleDateFormat("MM/dd/yyyy");
			java.util.Date d1;
			try {
				d1 = d.parse(s);
				sCurrentDate = dbDateFormat.format(d1);
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		return sCurrentDate;
	}

	/**
	 * Show a centered message dialog of the given kind
	 * 
	 * @param message
	 * @param title
	 * @param leftBtnText
	 * @param rightBtnText
	 * @param id
	 */
	public static void showDialog(final String message, final String title, final String leftBtnText, final String rightBtnText, final Context context, final int id) {
		// Only message and id shape the dialog. Ids 1 and 2 give a centred message with an OK
		// button, 3 adds a Call button that opens the dialer, and any other id shows nothing.
		final AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setMessage(message);
		final AlertDialog alertDialog;

		switch (id) {
		case 1:
			builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
				public void onClick(final DialogInterface dialog, final int which) {
				}
			});
			final AlertDialog dialog = builder.show();
			// The lookup runs after builder.show(), once the dialog's content view is installed;
			// before that it could return null and setGravity would throw.
			TextView messageText = (TextView) dialog.findViewById(android.R.id.message);
			messageText.setGravity(Gravity.CENTER);
			dialog.show();
			break;
		case 2:
			builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
				public void onClick(final DialogInterface dialog, final int which) {
				}
			});
			alertDialog = builder.show();
			TextView msgtext = (TextView) alertDialog.findViewById(android.R.id.message);
			msgtext.setGravity(Gravity.CENTER);
			alertDialog.show();
			break;
		case 3:
			final AlertDialog.Builder builder1 = new AlertDialog.Builder(context);
			final Context tempContext = context;
			builder1.setMessage(message);
			// ACTION_DIAL only opens the dialer with the number filled in, and the user still
			// places the call.
			builder1.setPositiveButton("Call", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialogInterface, int i) {
					String phone = "tel:+44 20 7946 0018";
					Intent intent = new Intent(Intent.ACTION_DIAL);
					Uri data = Uri.parse(phone);
					intent.setData(data);
					tempContext.startActivity(intent);
				}
			});
			builder1.setNegativeButton("OK", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialogInterface, int i) {
				}
			});
			final AlertDialog alert = builder1.show();
			TextView messageText1 = (TextView) alert.findViewById(android.R.id.message);
			messageText1.setGravity(Gravity.CENTER);
			break;

		default:
			break;
		}

	}

	/**
	 * Reformats "MM/dd/yyyy HH:mm:ss" into the "yyyy/MM/dd HH:mm:ss" form that getExpireDateFormat
	 * and DateToMiliSecond parse; returns null on empty or unparseable input.
	 */
	public static String expireDateForDB(String date) {
		String s = NetworkUtil.checkNullString(date);
		SimpleDateFormat d = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
		final SimpleDateFormat sdfDateTime = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");
		if (!s.equals("")) {
			java.util.Date d1;
			try {
				d1 = sdfDateTime.parse(s);
				String ss = d.format(d1);
				return ss;
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	/* Get the start time of the next day */
	public static String getSystemNextDayStartTime() {
		// Returns tomorrow at 00:00:00 local time. The year-first, zero-padded 24-hour pattern
		// makes these strings sort in time order when compared as text.
		SimpleDateFormat sdfDateTime = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
		String currentDateandTime = sdfDateTime.format(new java.sql.Date(System.currentTimeMillis()));
		Calendar cal = Calendar.getInstance();
		// Calendar is lenient, so adding one to the last day of a month rolls over: day 31 + 1 in
		// a 31-day month becomes day 1 of the next month.
		cal.set(Calendar.DATE, cal.get(Calendar.DATE) + 1);
		cal.set(Calendar.HOUR_OF_DAY, 0);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);
		long startDate = cal.getTimeInMillis();
		currentDateandTime = sdfDateTime.format(new Date(startDate));
		return currentDateandTime;
	}

	/*
	 * get system next day last min time
	 */
	public static String getSystemNextDayTime() {
		SimpleDateFormat sdfDateTime = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
		String currentDateandTime = sdfDateTime.format(new java.sql.Date(System.currentTimeMillis()));
		Calendar cal = Calendar.getInstance();
		cal.set(Calendar.DATE, cal.get(Calendar.DATE) + 1);
		cal.set(Calendar.HOUR_OF_DAY, 23);
		cal.set(Calendar.MINUTE, 59);
		cal.set(Calendar.SECOND, 59);
		long startDate = cal.getTimeInMillis();
		currentDateandTime = sdfDateTime.format(new Date(startDate));
		return currentDateandTime;
	}

	/* Get yesturday start date */
	public static String getYestSysStartTime() {
		// Returns yesterday at 00:00:00. On the 1st, DATE - 1 gives 0, which the lenient Calendar
		// turns into the last day of the previous month.
		SimpleDateFormat sdfDateTime = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
		String currentDateandTime = sdfDateTime.format(new java.sql.Date(System.currentTimeMillis()));
		Calendar cal = Calendar.getInstance();
		cal.set(Calendar.DATE, cal.get(Calendar.DATE) - 1);
		cal.set(Calendar.HOUR_OF_DAY, 0);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);
		long startDate = cal.getTimeInMillis();
		currentDateandTime = sdfDateTime.format(new Date(startDate));
		return currentDateandTime;
	}

	/* Get yesturday thresold date */
	public static String getYestSysThresoldTime() {
		SimpleDateFormat sdfDateTime = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
		String currentDateandTime = sdfDateTime.format(new java.sql.Date(System.currentTimeMillis()));
		Calendar cal = Calendar.getInstance();
		cal.set(Calendar.DATE, cal.get(Calendar.DATE) - 1);
		cal.set(Calendar.HOUR_OF_DAY, 23);
		cal.set(Calendar.MINUTE, 59);
		cal.set(Calendar.SECOND, 59);
		long startDate = cal.getTimeInMillis();
		currentDateandTime = sdfDateTime.format(new Date(startDate));
		return currentDateandTime;
	}

	/**
	 * method to convert date to millisecond
	 * 
	 * @return time in milli second
	 */
	public static long DateToMiliSecond(String date) {
		// Parses "yyyy/MM/dd HH:mm:ss" in the default time zone into epoch milliseconds. Empty or
		// unparseable input returns 0, which callers cannot tell apart from the epoch itself.
		String s = NetworkUtil.checkNullString(date);
		long d = 0;
		SimpleDateFormat d1 = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
		java.util.Date d2;
		if (!s.equals("")) {
			try {
				d2 = d1.parse(s);
				d = d2.getTime();
				return d;
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		return d;
	}

	/**
	 * method to segregate database from the activity
	 */
	public static void SegregateDataBase(Context context) {
		DBHelper dbHelper = DBHelper.getDBInstance(context);
		dbHelper.segregateDB();
	}

	public static String appendDateWithZero(int data) {
		// Pads by text length, not value: 5 gives "05", 0 gives "00", 12 stays "12", and -5 stays
		// "-5" because its text is already two characters.
		if (Integer.toString(data).length() <= 1) {
			return "0" + Integer.toString(data);
		}
		return Integer.toString(data);
	}

	/**
	 * The array parse is tried only after the object parse throws, so text that parses as either
	 * kind passes.
	 */
	public static boolean isJSONValid(String test) {
		try {
			new JSONObject(test);
		} catch (JSONException ex) {
			try {
				new JSONArray(test);
			} catch (JSONException ex1) {
				return false;
			}
		}
		return true;
	}

	/* html special character for & < > converted to string */
	public static String spclCharacter(String string) {
		// Example: "a<b & c" becomes "a&lt;b &amp; c"; a null argument throws at contains.
		if (string.contains("&")) {
			// & must be replaced first, or the & inside the new &lt; and &gt; would be escaped
			// again.
			string = string.replace("&", "&amp;");
		}
		if (string.contains("<")) {
			string = string.replace("<", "&lt;");
		}
		if (string.contains(">")) {
			string = string.replace(">", "&gt;");
		}
		return string;
	}

	/* html entities &amp; &lt; &gt; changed back to & < > */
	public static String spclCharacterReverse(String string) {

		// Each replace is a single pass, so one level of escaping is undone per call: "&lt;p&gt;
		// &amp;amp;" becomes "<p> &amp;".
		if (string.contains("&lt;")) {
			string = string.replace("&lt;", "<");
		}
		if (string.contains("&gt;")) {
			string = string.replace("&gt;", ">");
		}
		if (string.contains("&amp;")) {
			// &amp; is decoded last, so "&amp;lt;" turns back into "&lt;" as spclCharacter had it.
			string = string.replace("&amp;", "&");
		}
		return string;
	}

	/**
	 * Opens the defaul browser with the URL specified
	 * 
	 * @param url
	 */
	public static void openUrlAsWebPage(String url, Context context) {
		/*
		 * Check that an app can handle the intent before opening the webpage, so that it avoids crashes
		 */
		Intent i = new Intent(Intent.ACTION_VIEW);
		i.putExtra(Browser.EXTRA_APPLICATION_ID, context.getPackageName());
		PackageManager pm = context.getPackageManager();

		// A null or empty url does nothing at all, not even the toast.
		if (url != null && url.length() > 0) {
			i.setData(Uri.parse(url));
			/* check if any default browser is set on the device */
			if (pm != null && i.resolveActivity(pm) != null) {
				// NEW_TASK lets this start from a non-Activity context, where startActivity would
				// otherwise throw.
				i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(i);
			} else {
				/* no default app */
				Toast.makeText(context, context.getString(R.string.denied_access_to_browser), Toast.LENGTH_SHORT).show();
			}
		}
	}
}
