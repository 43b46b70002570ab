/*
 * Stand-in for the outside pull-to-refresh list widget, which no package registry serves.
 * It is a ListView that asks its OnRefreshListener to refresh when the list, scrolled to its top,
 * is pulled down past a threshold and let go, and shows a loading header until the refresh is
 * complete. It uses no resources (the widget's own R ids are not defined in this app).
 */
package com.markupartist.android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

public class PullToRefreshListView extends ListView {

	/** Called when the user has pulled the list down to ask for a refresh. */
	public interface OnRefreshListener {
		void onRefresh();
	}

	private static final int PULL_THRESHOLD_DP = 60;

	private OnRefreshListener onRefreshListener;
	private final TextView header;
	private float downY = -1;
	private boolean refreshing;

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		this(context, attrs, android.R.attr.listViewStyle);
	}

	public PullToRefreshListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		header = new TextView(context);
		header.setPadding(0, 20, 0, 20);
		header.setGravity(android.view.Gravity.CENTER);
		header.setText("Loading...");
		header.setVisibility(View.GONE);
		addHeaderView(header, null, false);
	}

	public void setOnRefreshListener(OnRefreshListener onRefreshListener) {
		this.onRefreshListener = onRefreshListener;
	}

	/** Shows the loading header, as while a refresh runs. */
	public void showLoading() {
		refreshing = true;
		header.setVisibility(View.VISIBLE);
	}

	/** Hides the loading header once the refresh has finished. */
	public void onRefreshComplete() {
		refreshing = false;
		header.setVisibility(View.GONE);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downY = getFirstVisiblePosition() == 0 ? event.getY() : -1;
			break;
		case MotionEvent.ACTION_UP:
			float pulled = downY < 0 ? 0 : event.getY() - downY;
			downY = -1;
			// The header stays hidden while dragging and shows only "Loading..." once a pull past
			// the threshold is released, unlike the library widget, whose header follows the pull
			// and shows pull and release prompts.
			if (pulled > PULL_THRESHOLD_DP * getResources().getDisplayMetrics().density) {
				if (!refreshing) {
					showLoading();
				}
				if (onRefreshListener != null) {
					onRefreshListener.onRefresh();
				}
			}
			break;
		}
		return super.onTouchEvent(event);
	}
}
