/*
 * Receives the playback position the maker wants playback moved to.
 */
package com.lansabex.android.ttpodktv.component.tyricmaker;

public interface SeekTarget {
    void onSeek(int pos);
}
