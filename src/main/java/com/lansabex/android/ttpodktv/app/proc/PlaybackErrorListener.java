/*
 * Recovers from a player error: it releases the failed player, sets the service's static playState
 * to 259, then calls playNext.
 */
package com.lansabex.android.ttpodktv.app.proc;

import android.media.MediaPlayer;

/**
 * A track that fails while playing is skipped the way playAt skips one that cannot be opened.
 */
class PlaybackErrorListener implements MediaPlayer.OnErrorListener {
    final PlayControlService service;

    PlaybackErrorListener(PlayControlService service) {
        this.service = service;
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        mp.release();
        PlayControlService.playState = 259;
        service.playNext();
        // Returning true marks the error as handled, so MediaPlayer does not also call the
        // completion listener, which would advance a second time.
        return true;
    }
}
