/*
 * Forwards every call of the play-control binder interface straight to PlayControlService, so the
 * binder itself holds no state or logic. Only pause adds a check, and getPlayMode reads the
 * service's static playMode field directly instead of going through a service method.
 */
package com.lansabex.android.ttpodktv.app.proc;

import com.lansabex.android.ttpodktv.component.media.MediaItem;

/**
 * The binder PlayControlService.onBind returns. Each call is handed to the service.
 */
class PlayControlBinder extends PlayControlStub {
    final PlayControlService service;

    PlayControlBinder(PlayControlService service) {
        this.service = service;
    }

    @Override
    public void pause() {
        // Only a playing track is paused; togglePlayback on the current index pauses it.
        if (service.getPlayState() == 258) {
            service.togglePlayback(PlayControlService.currentIndex);
        }
    }

    @Override
    public void setPlayModeRemote(int newMode) {
        service.setPlayMode(newMode);
    }

    @Override
    public void stop() {
        service.stopPlayback();
    }

    @Override
    public void playAtRemote(int position) {
        service.playAt(position);
    }

    @Override
    public void playPrevious() {
        service.playPrevious();
    }

    @Override
    public void togglePlaybackRemote(int position) {
        service.togglePlayback(position);
    }

    @Override
    public MediaItem getCurrentItemRemote() {
        return service.getCurrentItem();
    }

    @Override
    public void seekToRemote(int msec) {
        service.seekTo(msec);
    }

    @Override
    public int getPlayState() {
        return service.getPlayState();
    }

    @Override
    public int getCurrentPosition() {
        return service.getCurrentPosition();
    }

    @Override
    public int getPlayMode() {
        return PlayControlService.playMode;
    }
}
