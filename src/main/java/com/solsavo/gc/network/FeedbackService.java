package com.solsavo.gc.network;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.IBinder;
import android.widget.Toast;

import com.solsavo.gc.R;
import com.solsavo.gc.db.DBHelper;
import com.solsavo.gc.util.Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Loads stored feedback from the database and submits only the first entry, then stops itself
 * after one reply.
 */
public class FeedbackService extends Service implements
		AsyncTaskCompleteListener {
	public List<HashMap<String, String>> FeedbackData = new ArrayList<HashMap<String, String>>();
	SharedPreferences sh;
	SharedPreferences.Editor et;

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

		// Calling DBHelper class
		DBHelper dbhelper = DBHelper.getDBInstance(this);

		sh = getSharedPreferences("pref", MODE_PRIVATE);
		et = sh.edit();

		// Fetching stored Feedback details from the local database
		Cursor c = dbhelper.getFeedbackDetails();
		// FeedbackData is a field and is never cleared, so a repeated start appends rows again;
		// index 0 still refers to the first loaded row.
		if (c.moveToFirst()) {
			do {

				HashMap<String, String> map = new HashMap<String, String>();
				map.put("rating_type",
						c.getString(c.getColumnIndex("Type")));
				map.put("rating_subtype",
						c.getString(c.getColumnIndex("SubType")));
				map.put("rating_value",
						c.getString(c.getColumnIndex("Rating")));
				map.put("comments",
						c.getString(c.getColumnIndex("Comments")));
				FeedbackData.add(map);

			} while (c.moveToNext());
		}
		c.close();
		// Submitting the first stored feedback
		callAsynctask(NetworkUtil.FEEDBACK_WEBSERVICE);
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public void onTaskComplete(String result, int webServiceCode) {

		try {
			// Response Validation For Feedback submit
			JSONObject jsonObj = new JSONObject(result);
			String sucess = jsonObj
					.getString("success");
			JSONObject jsonResponseObj = jsonObj
					.getJSONObject("response");
			if (sucess.equals("true")) {
				et.putString("feedback_submit", "");

				et.commit();
				Toast.makeText(this, "Feedback submitted successfully",
						Toast.LENGTH_SHORT).show();
				DBHelper dbHelper = DBHelper.getDBInstance(getApplicationContext());
				// Only the sent feedback is deleted; the rest stay stored for the next start.
				dbHelper.deleteFirstFeedback();
			} else {

				// Code "5" asks for a new token; TokenGeneration then calls callAsynctask on this
				// listener to resend.
				if (jsonResponseObj.getString("code")
						.equals("5")) {

					new TokenGeneration(this, this,
							NetworkUtil.FEEDBACK_WEBSERVICE).execute();
				} else {

					String msg = jsonResponseObj
							.getString("message");
					// A service has no window for a dialog, so the message is shown as a toast.
					Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
				}
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
		// The service stops here on every outcome, including a parse failure or a token refresh
		// still in progress.
		stopService(new Intent(this, FeedbackService.class));

	}

	/**
	 * Calling Async Task for Feedback Webservice Call using generic Async task
	 * 
	 * @param webServiceName
	 */
	@Override
	public void callAsynctask(int webServiceName) {

		try {
			// Throws IndexOutOfBoundsException when the database held no feedback, and only
			// JSONException is caught.
			HashMap<String, String> map = FeedbackData.get(0);
			String ratingType = map.get("rating_type");
			String ratingSubtype = map.get("rating_subtype");
			String ratingValue = map.get("rating_value");
			String comments = map.get("comments");

			String url = NetworkUtil.NBTY_URL + NetworkUtil.FEEDBACK_URL;

			String params = NetworkUtil.getFeedbackParam(ratingType,
					ratingSubtype, ratingValue, comments,
					getApplicationContext()).toString();

			if (Util.isConnectingToInternet(this)) {
				new GenericAsyncTask(url, NetworkUtil.POST_METHOD, params,
						NetworkUtil.FEEDBACK_WEBSERVICE, this, this).execute();

			} else
				// The network is still connecting; a service has no window for a dialog.
				Toast.makeText(this, getResources().getString(R.string.network_alert),
						Toast.LENGTH_SHORT).show();
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

}
