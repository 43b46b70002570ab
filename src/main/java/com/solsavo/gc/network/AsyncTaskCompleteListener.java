package com.solsavo.gc.network;

/**
 * Callback for web service tasks: receives the raw result of a finished call
 * and can start a call again for a given web service code.
 */

public interface AsyncTaskCompleteListener {

	/**
	 * The result may be null or one of the marker strings such as "SocketTimeOut", so
	 * implementations check for those before parsing it as JSON.
	 */
	void onTaskComplete(final String result, int webServiceCode);
	void callAsynctask(int webServiceName);

}
