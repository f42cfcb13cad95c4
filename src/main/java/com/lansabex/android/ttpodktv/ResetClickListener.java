/*
 * Clears the lyric editor and goes back to view 3, so lyric making restarts from empty text.
 */
package com.lansabex.android.ttpodktv;

import android.view.View;

class ResetClickListener implements View.OnClickListener {
	final MainActivity activity;

	ResetClickListener(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {

		activity.lyricsEditView.clearLyric();
		activity.switchView(3);
	}

}
