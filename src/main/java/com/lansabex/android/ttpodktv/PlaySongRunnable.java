/*
 * Plays the list item at the stored position; SongItemClickListener posts it with a delay.
 */
package com.lansabex.android.ttpodktv;

class PlaySongRunnable implements Runnable {
	final SongItemClickListener outer;
	final int position;

	PlaySongRunnable(SongItemClickListener st, int pos) {
		outer = st;
		position = pos;
	}

	@Override
	public void run() {
		outer.activity.playItemAt(position);
	}
}
