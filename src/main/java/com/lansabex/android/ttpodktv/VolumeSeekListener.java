/*
 * Applies the vertical volume bar to the music stream volume, using progress directly as the
 * volume index with no system volume UI shown.
 */
package com.lansabex.android.ttpodktv;

import android.media.AudioManager;

import com.lansabex.android.ttpodktv.widget.VerticalSeekBar;
import com.lansabex.android.ttpodktv.widget.VerticalSeekBarListener;

class VolumeSeekListener implements VerticalSeekBarListener {
	final MainActivity activity;
	final MainControlListener listener;

	VolumeSeekListener(MainActivity activity, MainControlListener listener) {
		this.activity = activity;
		this.listener = listener;
	}

	@Override
	public void onStartTrackingTouch(VerticalSeekBar seekBar) {
	}

	@Override
	public void onProgressChanged(VerticalSeekBar seekBar, int newProgress, boolean fromUser) {
		// When ignoreVolumeChange is set, exactly one progress change is skipped without touching
		// the volume and the flag clears, so the next change applies.
		if (!activity.ignoreVolumeChange) {
			activity.audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, newProgress, 0);
			if (fromUser) {
				listener.onClick(activity.volumeSeekBar);
			}
		} else {
			activity.ignoreVolumeChange = false;
		}
	}

	@Override
	public void onStopTrackingTouch(VerticalSeekBar seekBar) {
	}
}
