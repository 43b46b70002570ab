/*
 * Posts device feedback as JSON to the feedback endpoint on a background thread, then records in
 * shared preferences whether the server accepted it. doInBackground builds the request with the
 * stored bearer token and turns either the response or a failure into a single string. Fixed
 * marker strings stand in for errors. onPostExecute runs on the main thread, parses that string
 * and sets the "isDeviceFeedbackSent" flag.
 */
package com.solsavo.gc.network;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;

import com.solsavo.gc.util.Util;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class DeviceFeedbackService extends AsyncTask<Void, Void, String> {

	Context context;

	public DeviceFeedbackService(Context context) {
		this.context = context;
	}

	@Override
	protected String doInBackground(Void... voids) {
		// Stays null when there is no connection or on encoding or protocol errors; onPostExecute
		// then leaves the flag untouched.
		String resultValue = null;

		String Token = Util.getSharedPreferences(context).getString(
				"Token", null);

		String URL = NetworkUtil.NBTY_URL + NetworkUtil.FEEDBACK_URL;

		String methodParams = null;
		try {
			methodParams = NetworkUtil.getDeviceFeedbackParam(context)
					.toString();
		} catch (JSONException e1) {
			e1.printStackTrace();
		}

		if (Util.isConnectingToInternet(context)) {
			DefaultHttpClient client = null;

			try {

				HttpParams httpParameters = new BasicHttpParams();

				// Waits 90 s to connect and 120 s for data on the socket, both given in
				// milliseconds.
				int timeoutConnection = 90000;
				HttpConnectionParams.setConnectionTimeout(httpParameters,
						timeoutConnection);

				int timeoutSocket = 120000;
				HttpConnectionParams.setSoTimeout(httpParameters,
						timeoutSocket);

				client = new DefaultHttpClient(httpParameters);

				HttpPost httpPost = new HttpPost(URL);
				Log.d("methodParams", methodParams);

				// execute() with no arguments passes an empty varargs array rather than null, so
				// the headers and body are set on every normal call.
				if (voids != null) {
					httpPost.setHeader("Authorization", "Bearer " + Token);
					httpPost.setHeader("Content-type", "application/json");

					StringEntity se = new StringEntity(methodParams, "UTF-8");
					httpPost.setEntity(se);
				}

				HttpResponse response = client.execute(httpPost);

				HttpEntity entity = response.getEntity();

				int resonseCode = response.getStatusLine().getStatusCode();

				// Any status other than 200 becomes "Server Unreachable" and the response body is
				// not read.
				if (resonseCode != 200) {

					resultValue = "Server Unreachable";
				} else {

					resultValue = EntityUtils.toString(entity);
				}

			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (SocketTimeoutException e) {
				e.printStackTrace();
				resultValue = "SocketTimeOut";
			} catch (ConnectTimeoutException e) {
				e.printStackTrace();
				resultValue = "ConnectionTimeOut";
			} catch (UnknownHostException e) {
				e.printStackTrace();
				resultValue = "UnknownHost";
			} catch (IOException e) {
				e.printStackTrace();
				resultValue = "ERROR";
			} finally {
				// Runs on success and on every caught exception, releasing the client's
				// connections.
				if (client != null)
					client.getConnectionManager().shutdown();
			}
		}
		return resultValue;
	}

	@Override
	protected void onPostExecute(String result) {

		super.onPostExecute(result);
		Log.i("result device--", String.valueOf(result));

		if (result != null) {
			// "UnknownHost" and "ERROR" pass this check but are not JSON, so parsing throws, the
			// exception is caught and the flag keeps its old value.
			if (!result.equals("ConnectionTimeOut")
					&& !result.equals("SocketTimeOut")
					&& !result.equals("Server Unreachable")) {

				try {
					JSONObject jsonObj = new JSONObject(result);

					String successCode = jsonObj.getString("success");
					// The value is unused, but a reply without a "response" object throws here,
					// before the flag is written.
					jsonObj.getJSONObject("response");

					// Only the exact string "true" stores true; any other "success" value stores
					// false.
					if (successCode.equals("true")) {

						SharedPreferences pref = Util
								.getSharedPreferences(context);
						SharedPreferences.Editor editor = pref.edit();

						editor.putBoolean("isDeviceFeedbackSent",
								true);
						editor.commit();

					} else {

						SharedPreferences pref = Util
								.getSharedPreferences(context);
						SharedPreferences.Editor editor = pref.edit();

						editor.putBoolean("isDeviceFeedbackSent",
								false);
						editor.commit();

					}

				} catch (JSONException e) {
					e.printStackTrace();
				}

			}

		}

	}

}
