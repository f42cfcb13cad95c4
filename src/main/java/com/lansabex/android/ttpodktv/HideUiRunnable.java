/*
 * Runnable that hides the control panel and clears any animation left on the control animation
 * view.
 */
package com.lansabex.android.ttpodktv;

import android.view.View;

class HideUiRunnable implements Runnable {
	final MainActivity activity;

	HideUiRunnable(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		activity.controlPanel.setVisibility(View.GONE);
		activity.controlAnimView.clearAnimation();
	}
}
