/*
 * Hides the view it was built with and clears the activity's hidePending flag once it runs.
 */
package com.lansabex.android.ttpodktv;

import android.view.View;

class HideViewRunnable implements Runnable {
	final MainActivity activity;
	final View view;

	HideViewRunnable(MainActivity activity, View v) {
		this.activity = activity;
		view = v;
	}

	@Override
	public void run() {
		view.setVisibility(View.GONE);
		activity.hidePending = false;
	}
}
