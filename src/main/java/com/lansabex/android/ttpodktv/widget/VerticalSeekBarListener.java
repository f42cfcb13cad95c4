/*
 * Callbacks for VerticalSeekBar touch tracking start and stop, and for progress changes with their
 * source.
 */
package com.lansabex.android.ttpodktv.widget;

public interface VerticalSeekBarListener {
	public void onStopTrackingTouch(VerticalSeekBar seekBar);

	public void onProgressChanged(VerticalSeekBar seekBar, int progress, boolean fromUser);

	public void onStartTrackingTouch(VerticalSeekBar seekBar);
}
