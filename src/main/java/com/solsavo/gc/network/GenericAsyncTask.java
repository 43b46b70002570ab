/*
 * Runs one HTTP request (POST, GET or PUT) on a background thread and hands the outcome back on
 * the UI thread. The constructor captures the URL, method, body, service id, context and listener,
 * since doInBackground reads these fields rather than its arguments. doInBackground returns the
 * body of a 200 response, a fixed marker string for failures, or null. onPreExecute may show a
 * blocking progress dialog and onPostExecute always dismisses it. onPostExecute then either calls
 * the listener's onTaskComplete or shows a generic error alert, depending on the marker and the
 * listener's type.
 */
package com.solsavo.gc.network;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;

import com.solsavo.gc.R;
import com.solsavo.gc.ui.activities.ActivationActivity;
import com.solsavo.gc.ui.activities.LoginActivity;
import com.solsavo.gc.ui.fragments.CouponsFragment;
import com.solsavo.gc.ui.fragments.FeedbackFragment;
import com.solsavo.gc.ui.fragments.HomeFragment;
import com.solsavo.gc.ui.fragments.ProfileFragment;
import com.solsavo.gc.util.NBTYLog;
import com.solsavo.gc.util.Util;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

/**
 * The String arguments passed to execute are never read; the request comes entirely from the
 * constructor's fields.
 */
public class GenericAsyncTask extends AsyncTask<String, Void, String> {
	private ProgressDialog dialog;
	/**
	 * Set by doInBackground to the 200 body, to "Server Unreachable", or left null when a failure
	 * is caught without an early return.
	 */
	public String response;
	private AsyncTaskCompleteListener asyncTascListener;
	private Context context;
	/**
	 * Status code of the received response; it stays 0 when no response arrived.
	 */
	int resonseCode = 0;
	public String URL;
	String params;
	int webServiceName;
	private SharedPreferences.Editor et;
	private SharedPreferences sh;

	int METHOD_TYPE;

	public GenericAsyncTask(String url, int METHOD_TYPE, String params, int webserviceType,
			Context mContext, AsyncTaskCompleteListener cb) {
		context = mContext;
		URL = url;
		asyncTascListener = cb;
		this.METHOD_TYPE = METHOD_TYPE;
		this.params = params;
		this.webServiceName = webserviceType;

		// This "pref" file is only written in the error branch of onPostExecute, to set the
		// feedback_submit flag.
		sh = mContext.getSharedPreferences("pref", Context.MODE_PRIVATE);
		et = sh.edit();
	}

	@Override
	protected String doInBackground(String... url) {

		// If we have internet
		if(Util.isConnectingToInternet(context)) {
			DefaultHttpClient httpClient = null;
			NBTYLog.i(" &&&& @@@@@@@@"+URL);
			NBTYLog.i(" &&& @@@@@@@@"+METHOD_TYPE);
			NBTYLog.i(" ******** @@@@@@@@"+webServiceName);
			try {
				// Reset so that a failure caught below without a return, such as
				// ClientProtocolException, makes the task return null.
				response = null;

				// Setting time out for both socket and connection
				HttpParams httpParameters = new BasicHttpParams();
				// Both limits are in milliseconds, so a connect or read that stalls for 60 s
				// throws and is mapped to a marker string below.
				int timeoutConnection = 60000;// 1 mins
				HttpConnectionParams.setConnectionTimeout(httpParameters,
						timeoutConnection);// setting connection timeout
				int timeoutSocket = 60000;// 1 mins
				HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);// setting soTimeout
				HttpResponse httpResponse = null;
				httpClient = new DefaultHttpClient(httpParameters);
				// The token may be null; string concatenation then sends the header as "Bearer
				// null".
				String Token = Util.getSharedPreferences(context).getString(
						"Token", null);
				NBTYLog.i("Token is @@@@@@@@@@@@@@@@@@@@@@@@@" + (Token != null ? "present" : "null"));
				if (METHOD_TYPE == NetworkUtil.POST_METHOD) {
					HttpPost httppost = new HttpPost(URL);
Log.i("URL of app",URL);
					// Without params, a POST goes out with no body and no Authorization or
					// Content-type header.
					if (params != null) {

						NBTYLog.i("member type post @@@@@@@@@@@@@@@@@@@@@" + params);
						NBTYLog.i("Token is @@@@@@@@@@@@@@@@@@@@@@@@@" + (Token != null ? "present" : "null"));

						httppost.setHeader("Authorization", "Bearer " + Token);
						httppost.setHeader("Content-type", "application/json");
						httppost.setEntity(new StringEntity(params, "UTF-8"));
					}

					httpResponse = httpClient.execute(httppost);
					
				}
				else if (METHOD_TYPE == NetworkUtil.GET_METHOD) {
					
					NBTYLog.i("member query URL @@@@@@@@@@@@@@@@@@@@@" + URL);

					// Both branches build the same request; params only selects the branch and is
					// never sent with a GET.
					if (params != null) {

						HttpGet httpget = new HttpGet(URL);
						httpget.setHeader("Authorization", "Bearer " + Token);
						httpget.setHeader("Content-type", "application/json");
						httpResponse = httpClient.execute(httpget);
					
					}
					else{
						HttpGet httpget = new HttpGet(URL);
						httpget.setHeader("Authorization", "Bearer " + Token);
						httpget.setHeader("Content-type", "application/json");
						httpResponse = httpClient.execute(httpget);
						
					}
				}
				else if(METHOD_TYPE==NetworkUtil.PUT_METHOD){

					HttpPut httpput = new HttpPut(URL);
					
					NBTYLog.i("PUT_METHOD Activation Screen##################"+params);	
					
					httpput.setHeader("Authorization", "Bearer "+ Token); 
					
					httpput.setHeader("Content-type", "application/json");
					// Unlike POST, PUT always sets params as the body, with no null check.
					httpput.setEntity(new StringEntity(params, "UTF-8"));
					
					httpResponse = httpClient.execute(httpput);
				}
				// Any METHOD_TYPE other than the three handled above leaves httpResponse null, so
				// this line throws and the generic catch returns "ERROR".
				HttpEntity httpEntity = httpResponse.getEntity();
				resonseCode = httpResponse.getStatusLine().getStatusCode();
				// Any status other than 200, for example 404 or 500, becomes the "Server
				// Unreachable" marker, which onPostExecute treats as an error.
				if (resonseCode != 200) {
					response = "Server Unreachable";
				} else {
					response = EntityUtils.toString(httpEntity);
				}
			} catch (UnsupportedEncodingException e) {
				// There is no return here, so the method falls through to return response, which
				// is still null.
				e.printStackTrace();
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			// The error strings below are recognised in onPostExecute
			} catch (SocketTimeoutException e) {
				e.printStackTrace();
				return "SocketTimeOut";
			} catch (ConnectTimeoutException e) {
				e.printStackTrace();
				return "ConnectionTimeOut";
			} catch (UnknownHostException e) {
				e.printStackTrace();
				return "UnknownHost";
			} catch (IOException e) {
				e.printStackTrace();
				return "ERROR";
			} catch (Exception e) {
				e.printStackTrace();
				return "ERROR";
			} finally {
				// Shutting down the connection manager releases the client on every path,
				// including the early marker returns.
				if (httpClient != null) {
					httpClient.getConnectionManager().shutdown();
				}
			}
		}
		// With no connection no request is made, and the result is null.
		return response;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		String displayMessage = "Please wait...";
		if (asyncTascListener instanceof LoginActivity && webServiceName == NetworkUtil.MEMBER_UPDATE_WEBSERVICE) {
			NBTYLog.i("Calling member update webservice for new email from generic tastk@@@@@@@@@@@@@@@@@");
			displayMessage = "OOPS.. its taking more than required time.";
		}
		// The dialog appears only when the context is not FeedbackService and the listener is none
		// of the six listed screens; those screens manage their own progress indicators.
		if (!(context instanceof FeedbackService)
				&& !(asyncTascListener instanceof CouponsFragment)
				&& !(asyncTascListener instanceof LoginActivity)
				&& !(asyncTascListener instanceof HomeFragment)
				&& !(asyncTascListener instanceof ProfileFragment)
				&& !(asyncTascListener instanceof ActivationActivity)
				&&!(asyncTascListener instanceof FeedbackFragment)) {
			if (dialog == null) {
				dialog = new ProgressDialog(context);
			}
			dialog.setCancelable(false);
			dialog.setMessage(displayMessage);
			dialog.show();
		}
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		NBTYLog.i(result);
		// Cleared before any callback runs, so the dialog never outlives the task.
		if (dialog != null
				) {
			dialog.dismiss();
			dialog = null;
		}

		// ProfileFragment and HomeFragment receive every result, including error markers and null,
		// and must interpret these themselves.
		if (!(asyncTascListener instanceof ProfileFragment)&&
				!(asyncTascListener instanceof HomeFragment)) {
			// For the other listeners a null result, such as from no connection or an encoding
			// failure, ends here with no callback and no alert.
			if (result != null) {
				if (result.equals("ERROR")
						|| result.equals("UnknownHost")
						|| result.equals("ConnectionTimeOut")
						|| result.equals("SocketTimeOut")
						|| result.equals("Server Unreachable")) {
					// A service has no window for a dialog.
					if (!(context instanceof FeedbackService)) {
						Util.showDialog(
								context.getResources().getString(R.string.generic_exception_alert),
								null, null, null, context,1);
					}
					// The screens that show their own progress have it hidden here, because
					// onTaskComplete is not called on errors.
					if (asyncTascListener instanceof LoginActivity) {
						((LoginActivity) asyncTascListener).dismissProgressBar();
					} else if (asyncTascListener instanceof FeedbackFragment) {
						((FeedbackFragment) asyncTascListener).dismissProgressBar();
					} else if (asyncTascListener instanceof ActivationActivity) {
						((ActivationActivity) asyncTascListener).dismissProgressBar();
					} else if (asyncTascListener instanceof CouponsFragment) {
						((CouponsFragment) asyncTascListener).dismissProgressBar();
					}

					// commit writes synchronously on the UI thread, and the flag is set for every
					// listener that reaches this error branch, not only feedback screens.
					et.putString("feedback_submit", "no_internet" );
					et.commit();

				} else {
					// Only a 200 body reaches these listeners, so they never see the marker
					// strings.
					asyncTascListener.onTaskComplete(result, webServiceName);
				}

			}
		}else {
			asyncTascListener.onTaskComplete(result, webServiceName);
		}

	}
}
