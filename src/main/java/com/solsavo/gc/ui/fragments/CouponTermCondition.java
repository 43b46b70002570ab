/*
 * Shows a terms-and-conditions dialog whose first line states until when the coupon is valid.
 * onCreateDialog reads the shared preferences file "pref" to mark the first showing. It builds
 * that line from a string resource and the shared Util.expiredDate value, and lets the OK button
 * cancel the dialog.
 */
package com.solsavo.gc.ui.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.solsavo.gc.R;
import com.solsavo.gc.util.Util;

public class CouponTermCondition extends DialogFragment {
	private TextView termsview, txtView, title1, terms_cond_txt;	
	SharedPreferences.Editor et;
	SharedPreferences sh;
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// Use the Builder class for convenient dialog construction
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		// Get the layout inflater
		LayoutInflater inflater = getActivity().getLayoutInflater();
		View rootView = inflater.inflate(R.layout.coupon_term_condition, null);

		txtView = (TextView) rootView.findViewById(R.id.termsview1);
		title1 = (TextView) rootView.findViewById(R.id.title1);
		

		terms_cond_txt = (TextView) rootView.findViewById(R.id.terms_cond_txt);
		termsview = (TextView) rootView.findViewById(R.id.termsview);
		sh = getActivity().getSharedPreferences("pref", Context.MODE_PRIVATE);
		et = sh.edit();		
		// The flag defaults to true, so on the first call it is written back as false with
		// commit() and the line is made visible. Later calls take the else branch, which only sets
		// the same text.
		if (sh.getBoolean("firstTimeNotification", true)) {
			et.putBoolean("firstTimeNotification", false);
			et.commit();
			txtView.setVisibility(View.VISIBLE);
			// The text is "1.", then the resource string, then " valid until ", then whatever
			// Util.expiredDate holds when the dialog is built, then a full stop.
			txtView.setText("1." + getString(R.string.coupon_text_small_case)+ " valid until " + Util.expiredDate + "." );
		} else {
			txtView.setText("1." + getString(R.string.coupon_text_small_case)+ " valid until " + Util.expiredDate + "." );
		}

		Button btn_ok = (Button) rootView.findViewById(R.id.my_btn);

		btn_ok.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// Cancelling through getDialog() closes the dialog this method returns.
				getDialog().cancel();
			}
		});

		builder.setView(rootView);
		// Create the AlertDialog object and return it
		return builder.create();
	}
	
}
