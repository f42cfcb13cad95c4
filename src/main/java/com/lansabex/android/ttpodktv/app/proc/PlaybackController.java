/*
 * MainActivity answers with -1 when no song is current.
 */
package com.lansabex.android.ttpodktv.app.proc;

/**
 * Tells SongCursorAdapter which song is playing, by its media store id.
 */
public interface PlaybackController {
	public int getCurrentSongId();
}
