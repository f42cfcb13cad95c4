/*
 * Lets the user drag the playback progress bar: while dragging, seeking is set and the time label
 * follows the thumb, and the actual seek happens only once the touch is released.
 */
package com.lansabex.android.ttpodktv;

import android.widget.SeekBar;

import com.lansabex.android.ttpodktv.util.StringUtils;

class ProgressSeekListener implements SeekBar.OnSeekBarChangeListener {
	final MainActivity activity;
	final MainControlListener listener;

	ProgressSeekListener(MainActivity mainActivity, MainControlListener listener) {
		activity = mainActivity;
		this.listener = listener;
	}

	@Override
	public void onProgressChanged(SeekBar bar, int progress, boolean fromuser) {
		if (fromuser) {
			// Progress is shown as minutes and seconds; changes not made by the user skip this
			// block.
			activity.currentTimeText.setText(StringUtils.formatMinutesSeconds(progress));
			listener.onClick(activity.progressSeekBar);
		}
	}

	@Override
	public void onStartTrackingTouch(SeekBar bar) {
		activity.seeking = true;
	}

	@Override
	public void onStopTrackingTouch(SeekBar bar) {
		activity.seekTo(bar.getProgress());
		activity.seeking = false;
	}

}
