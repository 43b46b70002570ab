/*
 * Builds a sort-choice dialog from the dialog_coupon_sort layout with two tappable text rows, and
 * places it at the top centre of the screen. onCreateDialog inflates the layout and keeps both
 * rows in fields. It wires each row to show a short toast and dismiss the dialog, then sets the
 * window gravity before returning the dialog. Touching outside the dialog also closes it.
 */
package com.solsavo.gc.ui.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.solsavo.gc.R;

public class CouponListDialogFragment extends DialogFragment{ 

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		// Get the layout inflater
		LayoutInflater inflater = getActivity().getLayoutInflater();
		// Inflate and set the layout for the dialog
		// Pass null as the parent view because its going in the dialog layout
		View rootview = inflater.inflate(R.layout.dialog_coupon_sort, null);
		builder.setView(rootview);
		txtViewCouponvalue = (TextView) rootview.findViewById(R.id.menu1);
		txtViewExpiryDate = (TextView) rootview.findViewById(R.id.menu2);

		Dialog d = builder.create();	

		d.setCanceledOnTouchOutside(true);
		// The gravity written to this attributes object at the end of the method is what moves the
		// dialog to the top centre.
		WindowManager.LayoutParams wmlp = d.getWindow().getAttributes();	    

		txtViewCouponvalue.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Toast.makeText(getActivity(), "Coupon", Toast.LENGTH_SHORT).show();
				// getDialog() returns the dialog this method built once the fragment is showing
				// it, so each row closes the dialog after its toast.
				getDialog().dismiss();
			}
		});
		txtViewExpiryDate.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Toast.makeText(getActivity(), "Expiry", Toast.LENGTH_SHORT).show();
				getDialog().dismiss();
			}
		});
		wmlp.gravity = Gravity.TOP|Gravity.CENTER_HORIZONTAL;
		return d;
	}

	TextView txtViewCouponvalue, txtViewExpiryDate;

}
