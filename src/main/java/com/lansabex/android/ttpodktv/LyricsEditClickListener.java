/*
 * Moves on to view 5 only when the lyric editor holds at least one line; otherwise it shows a
 * message asking for lyrics first.
 */
package com.lansabex.android.ttpodktv;

import android.view.View;

class LyricsEditClickListener implements View.OnClickListener {
	final MainActivity activity;

	LyricsEditClickListener(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View view) {
        if (activity.lyricsEditView.getTextArray() != null && activity.lyricsEditView.getTextArray().length > 0) {
        	activity.switchView(5);
        } else {
        	MainActivity.showMessage(activity, "歌词内容为空，请先编辑歌词");
        }
	}

}
