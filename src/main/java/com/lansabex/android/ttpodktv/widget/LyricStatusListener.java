/*
 * Callback given the lyric search state each time the lyric view polls it.
 */
package com.lansabex.android.ttpodktv.widget;

public interface LyricStatusListener {
	public void onStatusChanged(int status);
}
