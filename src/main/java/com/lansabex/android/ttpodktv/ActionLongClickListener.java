/*
 * Routes a long press on any attached view to the activity's play-button handler and consumes the
 * event.
 */
package com.lansabex.android.ttpodktv;

import android.view.View;

class ActionLongClickListener implements View.OnLongClickListener {
	final MainActivity activity;

	ActionLongClickListener(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean onLongClick(View v) {
		activity.onPlayButtonLongClick();
		return true;
	}

}
