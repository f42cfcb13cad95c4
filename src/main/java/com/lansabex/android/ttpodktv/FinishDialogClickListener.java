/*
 * Closes the activity from a dialog button, whichever button was pressed, since the which argument
 * is ignored.
 */
package com.lansabex.android.ttpodktv;

import android.content.DialogInterface;

class FinishDialogClickListener implements DialogInterface.OnClickListener {
	final MainActivity activity;

	FinishDialogClickListener(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.finish();
	}
}
