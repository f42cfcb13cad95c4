/*
 * Declares the playback commands and queries that a client can send to the player service,
 * possibly from another process. PlayControlProxy turns each call into a Binder transaction and
 * PlayControlStub decodes it on the service side, so every method can throw RemoteException.
 */
package com.lansabex.android.ttpodktv.app.proc;

import android.os.IInterface;
import android.os.RemoteException;

import com.lansabex.android.ttpodktv.component.media.MediaItem;

public interface IPlayControlService extends IInterface {

    void pause() throws RemoteException;

    void setPlayModeRemote(int newMode) throws RemoteException;

    void stop() throws RemoteException;

    void playAtRemote(int position) throws RemoteException;

    void playPrevious() throws RemoteException;

    void togglePlaybackRemote(int position) throws RemoteException;

    MediaItem getCurrentItemRemote() throws RemoteException;

    void seekToRemote(int msec) throws RemoteException;

    int getPlayState() throws RemoteException;

    int getCurrentPosition() throws RemoteException;

    int getPlayMode() throws RemoteException;

}
