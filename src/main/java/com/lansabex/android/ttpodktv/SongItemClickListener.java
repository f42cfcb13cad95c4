/*
 * A tapped song always switches to view 2; playback starts only if it differs from the current
 * item.
 */
package com.lansabex.android.ttpodktv;

import android.view.View;
import android.widget.AdapterView;

class SongItemClickListener implements AdapterView.OnItemClickListener {
	final MainActivity activity;

	SongItemClickListener(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onItemClick(AdapterView<?> list, View view, int pos, long id) {
		activity.switchView(2);

		if (activity.currentItem == null || activity.currentItem.position != pos) {
			activity.selectedPosition = pos;
			// selectedPosition is set at once, while playback of the new position starts 300 ms
			// later.
			activity.handler.postDelayed(new PlaySongRunnable(this, pos), 300);
		}
	}
}
