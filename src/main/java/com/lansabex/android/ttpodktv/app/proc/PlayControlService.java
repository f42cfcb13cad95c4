/*
 * Runs the MediaPlayer behind the remote control interface, keeping the current track, play state
 * and play mode in static fields that the methods read and write through this. Clients bind
 * through onBind, which hands out a PlayControlBinder made for this service. Each track change
 * goes through playAt, which first tears down the old player with stopPlayback and then opens the
 * track's file from MediaList. Changes are announced as broadcasts carrying a numeric event.
 */
package com.lansabex.android.ttpodktv.app.proc;

import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;

import com.lansabex.android.ttpodktv.component.media.MediaItem;
import com.lansabex.android.ttpodktv.component.media.MediaList;

public class PlayControlService extends Service {

    // 258 playing, 259 stopped, 260 paused, 261 to 263 while starting a track
    static int playState = 259;

    static MediaPlayer mediaPlayer = null;

    /**
     * Index of the current track in MediaList, taken from the item's own position field; -1 before
     * any track is played and 0 after onDestroy.
     */
    static int currentIndex = -1;

    private static MediaItem currentItem = null;

    // 0 random, 1 in order, 2 and 3 wrap around at the list ends
    static int playMode = 1;

    static Handler handler = new Handler();

    // Tracks that failed to open one after another while skipping; see playAt.
    static int failedCount = 0;

    private final IBinder binder = new PlayControlBinder(this);

    @Override
    public IBinder onBind(Intent intent) {
        return this.binder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {

        // Closes the media list before releasing the player, then resets the shared static state
        // so a later instance starts stopped.
        MediaList.close();

        if (this.mediaPlayer != null) {
            if (this.mediaPlayer.isPlaying()) {
                this.mediaPlayer.stop();
            }
            this.mediaPlayer.release();
        }
        this.mediaPlayer = null;
        this.currentIndex = 0;
        this.currentItem = null;
        this.playState = 259;
        super.onDestroy();
    }

    @Override
    public void onStart(Intent intent, int startid) {
        super.onStart(intent, startid);
    }

    /**
     * Loads the track at position from MediaList and starts it, stepping playState through 261,
     * 262 and 263 to 258 and broadcasting event 1 once playing. If MediaList returns null, only
     * the stop of the old track happens.
     */
    final void playAt(int position) {

        stopPlayback();

        MediaItem newItem = MediaList.getMediaItem(this, position);

        if (newItem != null) {

            this.currentItem = newItem;
            this.currentIndex = this.currentItem.position;
            this.playState = 261;

            this.mediaPlayer = MediaPlayer.create(this, Uri
                    .parse("file://" + this.currentItem.data));

            this.playState = 262;

            // A track that cannot be opened is skipped through playNext, which moves on according
            // to the play mode. After as many failures in a row as there are tracks, it stops.
            if (this.mediaPlayer == null) {
                this.playState = 259;
                // playNext calls back into playAt, so failures recurse with failedCount growing:
                // with 3 unreadable tracks in random mode the count reaches 1, 2, then 3, which is
                // not below 3, so the chain ends.
                if (++this.failedCount < MediaList.getCount()) {
                    this.playNext();
                }
                // Runs as each recursive call unwinds, so the next separate failure counts from
                // zero.
                this.failedCount = 0;

            } else {
                this.mediaPlayer
                        .setOnCompletionListener(new PlaybackCompletionListener(this));
                this.mediaPlayer.setOnErrorListener(new PlaybackErrorListener(this));
                this.mediaPlayer.setLooping(false);
                this.playState = 263;
                try {
                    this.mediaPlayer.prepare();
                } catch (Exception e) {
                }
                this.mediaPlayer.start();
                this.playState = 258;
                this.broadcastState(1);
            }
        }
    }

    /**
     * With no player it starts the track, and with a different track requested it switches to it.
     * For the current track, stopped (259) does nothing, playing (258) pauses with event 3, and
     * any other state, such as paused (260), resumes with event 6.
     */
    final void togglePlayback(int position) {
        if (this.mediaPlayer == null) {
            this.playAt(position);
        } else if (position == this.currentIndex) {

            if (this.playState == 259)
                return;
            if (this.playState == 258) {
                this.mediaPlayer.pause();
                this.playState = 260;
                this.broadcastState(3);
            } else {
                this.mediaPlayer.start();
                this.playState = 258;
                this.broadcastState(6);
            }
        } else {
            this.playAt(position);
        }
    }

    final void seekTo(int msec) {
        if (this.mediaPlayer != null) {
            this.mediaPlayer.seekTo(msec);
        }
    }

    /**
     * Picks the next index by playMode: mode 0 truncates Math.random() * count to 0 through count
     * - 1; mode 1 stops after the last track; modes 2 and 3 wrap, so with 5 tracks index 4 is
     * followed by 0. Event 4 follows a move; the stop branch returns before it, and an unknown
     * mode does nothing.
     */
    final void playNext() {

        this.currentItem = null;
        int mediaCount = MediaList.getCount();
        int nextIndex;
        switch (this.playMode) {
            case 0: {
                nextIndex = (int) (Math.random() * mediaCount);
                this.playAt(nextIndex);
                break;
            }
            case 1: {
                nextIndex = this.currentIndex + 1;
                if (nextIndex < mediaCount) {
                    this.playAt(nextIndex);
                } else {
                    this.stopPlayback();
                    return;
                }
                break;
            }
            case 2:
            case 3: {
                nextIndex = this.currentIndex + 1;
                if (nextIndex < mediaCount) {
                    this.playAt(nextIndex);
                } else {
                    if (nextIndex >= mediaCount) {
                        this.playAt(0);
                    }
                }
                break;
            }
            default:
                return;
        }
        this.broadcastState(4);
    }

    final void setPlayMode(int newMode) {
        this.playMode = newMode;
    }

    /**
     * Mirrors playNext with event 5: mode 1 stops before index 0, and modes 2 and 3 wrap from
     * index 0 to count - 1, so with 5 tracks it goes to 4.
     */
    final void playPrevious() {
        int previousIndex;
        int mediaCount = MediaList.getCount();
        this.currentItem = null;
        switch (this.playMode) {
            case 0: {
                previousIndex = (int) (Math.random() * mediaCount);
                this.playAt(previousIndex);
                break;
            }
            case 1: {
                previousIndex = this.currentIndex - 1;
                if (previousIndex >= 0) {
                    this.playAt(previousIndex);
                } else {
                    this.stopPlayback();
                    return;
                }
                break;
            }
            case 2:
            case 3: {
                previousIndex = this.currentIndex - 1;
                if (previousIndex >= 0) {
                    this.playAt(previousIndex);
                } else {
                    if (previousIndex < 0) {
                        this.playAt(mediaCount - 1);
                    }
                }
                break;
            }
            default:
                return;
        }
        this.broadcastState(5);
    }

    // events: 1 started, 2 stopped, 3 paused, 4 next, 5 previous, 6 resumed
    final void broadcastState(int event) {
        Intent playStateChangedIntent = new Intent(
                "com.lansabex.android.ttopodktv.playstatechanged");
        playStateChangedIntent.putExtra("player_event", event);
        this.sendBroadcast(playStateChangedIntent);
        switch (event) {
            default:
                break;
        }
    }

    /**
     * Does nothing and sends no event when no player exists. The player is stopped and released
     * only if the state is not already 259; either way the reference, state and current item are
     * cleared and event 2 is sent.
     */
    final void stopPlayback() {
        if (this.mediaPlayer != null) {
            if (this.playState != 259) {
                this.mediaPlayer.stop();
                this.mediaPlayer.release();
            }

            this.playState = 259;
            this.mediaPlayer = null;
            this.currentItem = null;
            this.broadcastState(2);
        }
    }

    final MediaItem getCurrentItem() {
        return this.currentItem;
    }

    /**
     * Returns 0 unless a player exists and is playing (258) or paused (260), so callers get 0
     * while a track is starting or after a stop.
     */
    final int getCurrentPosition() {
        int retVal = 0;
        if (this.mediaPlayer != null) {
            if (this.playState == 258
                    || this.playState == 260) 
            {
                try {
                    retVal = this.mediaPlayer.getCurrentPosition();
                } catch (Exception ex) {

                }
            }
        }
        return retVal;
    }

    final int getPlayState() {
        return this.playState;
    }
}
