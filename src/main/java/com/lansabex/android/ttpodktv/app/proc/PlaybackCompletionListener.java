/*
 * Moves the service on when MediaPlayer reports a track has finished: each completion calls
 * PlayControlService.playNext, which chooses the following track.
 */
package com.lansabex.android.ttpodktv.app.proc;

import android.media.MediaPlayer;

/**
 * A finished track moves on according to the play mode.
 */
class PlaybackCompletionListener implements MediaPlayer.OnCompletionListener {
    final PlayControlService service;

    PlaybackCompletionListener(PlayControlService service) {
        this.service = service;
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        service.playNext();
    }
}
