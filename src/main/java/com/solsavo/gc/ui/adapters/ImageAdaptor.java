/*
 * Supplies an adapter view with four fixed entries, each pairing a QR drawable with the code
 * string at the same index. Every getView call builds a new RelativeLayout with the image and text
 * stacked inside it.
 */
package com.solsavo.gc.ui.adapters;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solsavo.gc.R;

public class ImageAdaptor extends BaseAdapter {

	/**
	 * Parallel to codeNo; getCount uses this array's length, so codeNo needs at least as many
	 * entries.
	 */
	private Integer[] mImageIds  = {R.drawable.qr1,
          R.drawable.qr1,
          R.drawable.qr1,
          R.drawable.qr1};

	private String[] codeNo = {"123424234","345345","36456456","78978567456"};
	private Context mContext;
	public ImageAdaptor(Context c)
	{
		mContext = c;
	}
	@Override
	public int getCount() {
		return mImageIds.length;
	}

	@Override
	public Object getItem(int i) {
		return i;
	}

	@Override
	public long getItemId(int i) {
		return i;
	}

	@Override
	public View getView(int i, View view, ViewGroup viewgroup) {
		// Builds fresh views each call without reusing the recycled view.
		RelativeLayout ll = new RelativeLayout(mContext);
		ImageView imageView = new ImageView(mContext);
		TextView tv = new TextView(mContext);
		// The text view is added after the image, so it is drawn on top of it in the layout.
		tv.setText(codeNo[i]);
		tv.setGravity(Gravity.CENTER_HORIZONTAL);
		ll.addView(imageView);
		ll.addView(tv);
		imageView.setImageResource(mImageIds[i]);
		imageView.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		return ll;
	}

}
