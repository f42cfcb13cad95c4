/*
 * Runnable that switches the activity to view 1.
 */
package com.lansabex.android.ttpodktv;

class ReturnToListRunnable implements Runnable {
	final MainActivity activity;

	ReturnToListRunnable(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		activity.switchView(1);
	}
}
