package com.solsavo.gc.util;

import android.util.Log;

/**
 * The app's log, under one tag.
 */
public class NBTYLog {

	private static final String TAG = "NBTY";

	public static void i(String msg) {
		// Every message goes at info level under the one tag.
		Log.i(TAG, msg);
	}
}
