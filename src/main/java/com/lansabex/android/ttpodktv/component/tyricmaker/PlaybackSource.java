package com.lansabex.android.ttpodktv.component.tyricmaker;

/**
 * 播放控制源
 */

public interface PlaybackSource {
    void seekTo(int position);

    /**
     * Every duration and time tag is a difference of these values.
     */
    int getCurrentTime();

    int getPlayState();

    String getSongName();

    /**
     * Lyric search statuses: 261 found, 263 none, 272 and 274 (no song).
     */
    void onLyricStatus(int status);
}
