/*
 * Feeds a ViewPager one ImageView page per drawable in a fixed array. getCount gives the array's
 * length, and instantiateItem adds a new view to the pager and returns that view as its key.
 */
package com.solsavo.gc.ui.fragments;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.solsavo.gc.R;

class GalleryImageAdapter extends PagerAdapter {
	private Context mContext;

	public GalleryImageAdapter(Context context) {
		mContext = context;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		ImageView imageView = new ImageView(mContext);
		imageView.setImageResource(mImageIds[position]);
		((ViewPager) container).addView(imageView, 0);
		return imageView;
	}

	private Integer[] mImageIds = { R.drawable.help_01, R.drawable.help_02

	};

	@Override
	public int getCount() {
		return mImageIds.length;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// The key is the page view itself, so the match is by identity.
		return view == ((ImageView) object);
	}

}
