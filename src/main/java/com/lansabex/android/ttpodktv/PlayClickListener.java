/*
 * Toggles playback of the activity's current item when the attached view is tapped.
 */
package com.lansabex.android.ttpodktv;

import android.view.View;

class PlayClickListener implements View.OnClickListener {

	final MainActivity activity;

	PlayClickListener(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		MainActivity.togglePlayback(activity, activity.currentItem);
	}

}
