/*
 * Returns to view 4 when tapped, but only while an item is selected; otherwise the tap does
 * nothing.
 */
package com.lansabex.android.ttpodktv;

import android.view.View;

class PrevStepClickListener implements View.OnClickListener {
	final MainActivity activity;

	PrevStepClickListener(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		if (activity.currentItem != null) {
			activity.switchView(4);
		}
	}
}
