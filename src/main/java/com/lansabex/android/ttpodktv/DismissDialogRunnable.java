/*
 * Dismisses the activity's message dialog if one is open and clears the field, so repeated runs do
 * nothing.
 */
package com.lansabex.android.ttpodktv;

class DismissDialogRunnable implements Runnable {
	final MainActivity activity;

	DismissDialogRunnable(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		if (activity.messageDialog != null) {
			activity.messageDialog.dismiss();
			activity.messageDialog = null;
		}
	}
}
