/*
 * Service-side half of the player's Binder protocol: a subclass supplies the eleven commands and
 * this class decodes incoming transactions into calls on them. asInterface gives a client either
 * the stub itself, when it lives in the same process, or a PlayControlProxy around a remote
 * binder. The transaction codes, argument order and reply layout here must stay in step with
 * PlayControlProxy.
 */
package com.lansabex.android.ttpodktv.app.proc;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.lansabex.android.ttpodktv.component.media.MediaItem;

public abstract class PlayControlStub extends Binder implements
        IPlayControlService {

    public PlayControlStub() {
        // Registering under the descriptor makes queryLocalInterface return this object for
        // callers in the same process.
        this.attachInterface(this,
                "com.lansabex.android.ttpodktv.app.proc.IPlayControlService");
    }

    public static IPlayControlService asInterface(IBinder obj) {
        // A null binder yields null rather than a proxy.
        if (obj == null) {
            return null;
        }
        IInterface iin = obj
                .queryLocalInterface("com.lansabex.android.ttpodktv.app.proc.IPlayControlService");
        // A local match is used directly, so same-process calls skip parcels altogether; anything
        // else is wrapped in a proxy that marshals every call.
        if (((iin != null) && (iin instanceof IPlayControlService))) {
            return ((IPlayControlService) iin);
        }
        return new PlayControlProxy(obj);
    }

    @Override
    public IBinder asBinder() {
        return this;
    }

    @Override
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
            throws RemoteException {
        switch (code) {
            // Answers the system's descriptor query with the interface name.
            case INTERFACE_TRANSACTION: {
                reply.writeString("com.lansabex.android.ttpodktv.app.proc.IPlayControlService");
                return true;
            }
            case 1: {
                // Rejects a parcel that does not start with this interface's token, which each
                // proxy method writes first.
                data.enforceInterface("com.lansabex.android.ttpodktv.app.proc.IPlayControlService");
                this.pause();
                // Written before any result so the proxy's readException sees success and then
                // reads the values that follow.
                reply.writeNoException();
                return true;
            }
            case 2: {
                data.enforceInterface("com.lansabex.android.ttpodktv.app.proc.IPlayControlService");
                this.stop();
                reply.writeNoException();
                return true;
            }
            case 3: {
                data.enforceInterface("com.lansabex.android.ttpodktv.app.proc.IPlayControlService");
                // Arguments are read in the order the proxy wrote them: one int after the token.
                this.setPlayModeRemote(data.readInt());
                reply.writeNoException();
                return true;
            }
            case 4: {
                data.enforceInterface("com.lansabex.android.ttpodktv.app.proc.IPlayControlService");
                this.playPrevious();
                reply.writeNoException();
                return true;
            }
            case 5: {
                data.enforceInterface("com.lansabex.android.ttpodktv.app.proc.IPlayControlService");
                this.playAtRemote(data.readInt());
                reply.writeNoException();
                return true;
            }
            case 6: {
                data.enforceInterface("com.lansabex.android.ttpodktv.app.proc.IPlayControlService");
                this.togglePlaybackRemote(data.readInt());
                reply.writeNoException();
                return true;
            }
            case 7: {
                data.enforceInterface("com.lansabex.android.ttpodktv.app.proc.IPlayControlService");
                this.seekToRemote(data.readInt());
                reply.writeNoException();
                return true;
            }
            case 8: {
                data.enforceInterface("com.lansabex.android.ttpodktv.app.proc.IPlayControlService");
                MediaItem mediaItem = this.getCurrentItemRemote();
                reply.writeNoException();
                // The 1 or 0 marker ahead of the item is how null crosses the boundary; the proxy
                // checks it before creating a MediaItem, and flag 1 is
                // Parcelable.PARCELABLE_WRITE_RETURN_VALUE.
                if (mediaItem != null) {
                    reply.writeInt(1);
                    mediaItem.writeToParcel(reply, 1);
                } else {
                    reply.writeInt(0);
                }
                return true;
            }
            case 9: {
                data.enforceInterface("com.lansabex.android.ttpodktv.app.proc.IPlayControlService");
                int _result = this.getPlayState();
                reply.writeNoException();
                reply.writeInt(_result);
                return true;
            }
            case 10: {
                data.enforceInterface("com.lansabex.android.ttpodktv.app.proc.IPlayControlService");
                int _result = this.getCurrentPosition();
                reply.writeNoException();
                reply.writeInt(_result);
                return true;
            }
            case 11: {
                data.enforceInterface("com.lansabex.android.ttpodktv.app.proc.IPlayControlService");
                int _result = this.getPlayMode();
                reply.writeNoException();
                reply.writeInt(_result);
                return true;
            }
        }
        // Unknown codes fall through to Binder's default handling.
        return super.onTransact(code, data, reply, flags);
    }
}
