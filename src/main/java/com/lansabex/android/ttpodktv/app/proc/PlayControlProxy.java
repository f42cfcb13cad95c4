/*
 * Client-side half of the player's Binder protocol: each method packs the interface token and any
 * int argument into a pooled Parcel, sends it over the held IBinder with a numbered code, and
 * unpacks the reply. The codes and the order of writes and reads must match the cases in
 * PlayControlStub.onTransact exactly, or the service will run the wrong command or misread
 * arguments. Calls are synchronous, so each one blocks until the service has answered.
 */
package com.lansabex.android.ttpodktv.app.proc;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import com.lansabex.android.ttpodktv.component.media.MediaItem;

/**
 * PlayControlStub.asInterface creates one when the binder it is given has no local interface
 * registered under the descriptor.
 */
class PlayControlProxy implements IPlayControlService {
    /**
     * The service's binder; every transaction goes through it, and asBinder returns it unchanged.
     */
    private IBinder remote;

    PlayControlProxy(IBinder remote) {
        this.remote = remote;
    }

    @Override
    public void pause() throws RemoteException {
        // Both parcels come from the system pool and are returned in the finally block even when
        // transact or readException throws.
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
            // The stub checks this token with enforceInterface before running the command, so it
            // must be written first.
            _data.writeInterfaceToken("com.lansabex.android.ttpodktv.app.proc.IPlayControlService");
            // Code 1 maps to pause in the stub; flags 0 make the call wait for the reply instead
            // of being one-way.
            this.remote.transact(1, _data, _reply, 0);
            // Rethrows any exception the service recorded in the reply; on success it just
            // consumes the no-exception header.
            _reply.readException();
        } finally {
            _reply.recycle();
            _data.recycle();
        }
    }

    @Override
    public void setPlayModeRemote(int newMode) throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
            _data.writeInterfaceToken("com.lansabex.android.ttpodktv.app.proc.IPlayControlService");
            // The stub reads this int back with readInt right after the token, so argument order
            // is part of the protocol.
            _data.writeInt(newMode);
            // Code 3 is setPlayModeRemote; the codes do not follow the method order in this class,
            // so check the stub's switch when adding one.
            this.remote.transact(3, _data, _reply, 0);
            _reply.readException();
        } finally {
            _reply.recycle();
            _data.recycle();
        }
    }

    @Override
    public IBinder asBinder() {
        return this.remote;
    }

    @Override
    public void stop() throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
            _data.writeInterfaceToken("com.lansabex.android.ttpodktv.app.proc.IPlayControlService");
            // Code 2 is stop.
            this.remote.transact(2, _data, _reply, 0);
            _reply.readException();
        } finally {
            _reply.recycle();
            _data.recycle();
        }
    }

    @Override
    public void playAtRemote(int position) throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
            _data.writeInterfaceToken("com.lansabex.android.ttpodktv.app.proc.IPlayControlService");
            _data.writeInt(position);
            // Code 5 is playAtRemote.
            this.remote.transact(5, _data, _reply, 0);
            _reply.readException();
        } finally {
            _reply.recycle();
            _data.recycle();
        }
    }

    @Override
    public void playPrevious() throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
            _data.writeInterfaceToken("com.lansabex.android.ttpodktv.app.proc.IPlayControlService");
            // Code 4 is playPrevious.
            this.remote.transact(4, _data, _reply, 0);
            _reply.readException();
        } finally {
            _reply.recycle();
            _data.recycle();
        }
    }

    @Override
    public void togglePlaybackRemote(int position) throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
            _data.writeInterfaceToken("com.lansabex.android.ttpodktv.app.proc.IPlayControlService");
            _data.writeInt(position);
            // Code 6 is togglePlaybackRemote.
            this.remote.transact(6, _data, _reply, 0);
            _reply.readException();
        } finally {
            _reply.recycle();
            _data.recycle();
        }
    }

    @Override
    public MediaItem getCurrentItemRemote() throws RemoteException {
        MediaItem _result;
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
            _data.writeInterfaceToken("com.lansabex.android.ttpodktv.app.proc.IPlayControlService");
            // Code 8 is getCurrentItemRemote.
            this.remote.transact(8, _data, _reply, 0);
            _reply.readException();
            // The stub writes 1 followed by the item when there is one and 0 for none, so a 0 here
            // yields null without reading further.
            if (_reply.readInt() != 0) {
                _result = (MediaItem) MediaItem.CREATOR.createFromParcel(_reply);
            } else
                _result = null;
        } finally {
            _reply.recycle();
            _data.recycle();
        }
        // Returned after the finally block; the item was read out of the reply before the parcels
        // were recycled.
        return _result;
    }

    @Override
    public void seekToRemote(int msec) throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
            _data.writeInterfaceToken("com.lansabex.android.ttpodktv.app.proc.IPlayControlService");
            _data.writeInt(msec);
            this.remote.transact(7, _data, _reply, 0);
            _reply.readException();
        } finally {
            _reply.recycle();
            _data.recycle();
        }
    }

    @Override
    public int getPlayState() throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
            _data.writeInterfaceToken("com.lansabex.android.ttpodktv.app.proc.IPlayControlService");
            // Code 9 is getPlayState; the reply carries one int after the exception header, read
            // before finally recycles the parcel.
            this.remote.transact(9, _data, _reply, 0);
            _reply.readException();
            return _reply.readInt();
        } finally {
            _reply.recycle();
            _data.recycle();
        }
    }

    @Override
    public int getCurrentPosition() throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
            _data.writeInterfaceToken("com.lansabex.android.ttpodktv.app.proc.IPlayControlService");
            // Code 10 is getCurrentPosition.
            this.remote.transact(10, _data, _reply, 0);
            _reply.readException();
            return _reply.readInt();
        } finally {
            _reply.recycle();
            _data.recycle();
        }
    }

    @Override
    public int getPlayMode() throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
            _data.writeInterfaceToken("com.lansabex.android.ttpodktv.app.proc.IPlayControlService");
            // Code 11 is getPlayMode.
            this.remote.transact(11, _data, _reply, 0);
            _reply.readException();
            return _reply.readInt();
        } finally {
            _reply.recycle();
            _data.recycle();
        }
    }
}
