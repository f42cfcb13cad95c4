/*
 * Dialog button listener that does nothing, so pressing its button just lets the dialog close.
 */
package com.lansabex.android.ttpodktv;

import android.content.DialogInterface;

class NoOpDialogClickListener implements DialogInterface.OnClickListener {
	final MainActivity activity;

	NoOpDialogClickListener(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
	}
}
