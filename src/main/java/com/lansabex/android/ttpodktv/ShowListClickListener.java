/*
 * Switches the activity to view 2 on any tap of the attached view.
 */
package com.lansabex.android.ttpodktv;

import android.view.View;

class ShowListClickListener implements View.OnClickListener {
	final MainActivity activity;

	ShowListClickListener(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.switchView(2);
	}

}
