/*
 * Starts FeedbackService when a connectivity broadcast carrying extras arrives, the active network
 * is connected or connecting, and the database holds stored feedback rows.
 */
package com.solsavo.gc.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.solsavo.gc.db.DBHelper;

public class NetworkStateReceiver extends BroadcastReceiver {

	private SharedPreferences sharedPreferences;
	private String fedbck_yes_no_internet;
	private SharedPreferences.Editor editor;
	
	

	@Override
    public void onReceive(final Context context, final Intent intent) {

		sharedPreferences = context.getSharedPreferences("pref", Context.MODE_PRIVATE);
		editor = sharedPreferences.edit();
		
		if(intent.getExtras()!=null) {
			
			final ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			// getActiveNetworkInfo returns null when no network is active, and the next check
			// treats that the same as disconnected.
			final NetworkInfo ni=connectivityManager.getActiveNetworkInfo();

			// isConnectedOrConnecting lets a connection that is still being set up trigger the
			// send as well.
			if(ni!=null && ni.isConnectedOrConnecting()){
               
               DBHelper dbhelper=DBHelper.getDBInstance(context);
               Cursor cursor=dbhelper.getFeedbackDetails();
               
               // Pending feedback is sent once a connection is available
               if(cursor.getCount()!=0 && cursor.getCount()>0 )
               {
		            Intent calledIntent = new Intent(context,FeedbackService.class);
		            context.startService(calledIntent);
               }
               // The cursor is closed whether or not the service was started.
               cursor.close();

			} else if(intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, Boolean.FALSE)) {
			}
		}
    }
}
