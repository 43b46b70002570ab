package com.solsavo.gc.ui.activities;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.SQLException;
import android.os.Bundle;
import android.os.Handler;

import com.solsavo.gc.R;
import com.solsavo.gc.db.DBHelper;
import com.solsavo.gc.network.NetworkUtil;
import com.solsavo.gc.util.Util;

/**
 * Shows the splash layout, updates launch counters that decide when a feedback prompt is due, then
 * after a fixed delay routes to login or the QR screen depending on database state and login flag.
 */
public class SplashActivity extends Activity {

	// Splash screen timer
	private static int SPLASH_TIME_OUT = 3000;
	private final Handler handler = new Handler();

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash);
		SharedPreferences pref = Util.getSharedPreferences(this);
		boolean isFirstTimeCoupon = Util.getSharedPreferences(this).getBoolean("isFirstTime_coupon",true);
		boolean isFirstTimeHome = Util.getSharedPreferences(this).getBoolean("isFirstTime_home",true);
		SharedPreferences.Editor edit = pref.edit();

		//if isFirstTimeHome = true means this is the first screen when user opens app(fresh installed)
		if(!isFirstTimeHome){
			// The counter only grows once isFirstTime_home is false, so the very first launch
			// after install is never counted.
			edit.putInt("launchCount",pref.getInt("launchCount", 0)+1);
			edit.commit();
		}
		if(Util.getSharedPreferences(this).getBoolean("isSecondTime_App",true)){
			   // First cycle prompts on the second counted launch, then clears isSecondTime_App so
			   // later cycles need five launches; the counter is reset to 0 each time the prompt
			   // is flagged.
			   if(pref.getInt("launchCount",0)==2){
				   edit.putBoolean("showFeedbackDialog", true);
				   edit.putInt("launchCount",0);
				   edit.putBoolean("isSecondTime_App", false);
				   edit.commit();
			   }
		     }else{
		    	 if(pref.getInt("launchCount",0)==5){
				   edit.putBoolean("showFeedbackDialog", true);
				   edit.putInt("launchCount",0);
				   edit.commit();
		     }
			}
		// With no stored value the default is now, so diff is about 0 and the market prompt is not
		// flagged until a timestamp has been saved and the interval has passed.
		long dialog_shown = pref.getLong("last_dialog_shown",System.currentTimeMillis());
		long diff = System.currentTimeMillis()- dialog_shown;
		if(diff >= Util.rating_dialog_interval){
			edit.putBoolean("showMarketFeedback", true);
			   edit.commit();
		}
		
		// Routing waits SPLASH_TIME_OUT ms (3000) on the main thread's handler; finish() in every
		// branch keeps the splash off the back stack.
		handler.postDelayed(new Runnable() {

			/*
			 * Showing splash screen with a timer.
			 */

			@Override
			public void run() {
				
				DBHelper dbhelper = DBHelper.getDBInstance(getApplicationContext());
				
				if(dbhelper.checkDataBase()){ //Check if Database already exists then do the operations
					
					if(!Util.getSharedPreferences(getApplicationContext()).getBoolean("isLoggedIn", false)){
					//if user is logged out open LoginActivity
					Intent i = new Intent(SplashActivity.this, LoginActivity.class);
					startActivity(i);
					finish();
				}else{
					
					dbhelper.getMemberShipDetails();
					// An upgrade runs only when the membership query has set mInvalidDatabaseFile.
					if(!DBHelper.mInvalidDatabaseFile)
						System.out.println("Db not upgraded*******************");
					else{
						dbhelper.upradeDB();
						System.out.println("Db  upgraded*******************");
					}
					
					SharedPreferences.Editor edit = Util.getSharedPreferences(SplashActivity.this).edit();
					// The first logged-in launch starts the rating interval checked above; after that
					// only showing the prompt restarts it.
					if (!Util.getSharedPreferences(SplashActivity.this).contains("last_dialog_shown"))
						edit.putLong("last_dialog_shown", System.currentTimeMillis());
				    edit.commit();
					NetworkUtil.isHomeScreenlaunched = true;
					Intent i = new Intent(SplashActivity.this, QRCodeActivity.class);
					startActivity(i);
					finish();
					
				}
					
					
			   }else{
				//when database does not exist means it's a fresh installation Create database newly for user
				   dbhelper.intializeDataBase("/data/data/com.example.dbdemo/databases");
				   try {
				    dbhelper.openDataBase();
				   } catch (SQLException sqle){
				    throw sqle;
				   }
		   
				   Intent i = new Intent(SplashActivity.this, LoginActivity.class);
				   startActivity(i);
				   finish();
			   }
			   
				
			}

		}, SPLASH_TIME_OUT);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Leaving the splash before the wait is over opens no next screen.
		handler.removeCallbacksAndMessages(null);
	}

}
