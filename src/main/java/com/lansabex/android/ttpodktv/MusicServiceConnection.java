/*
 * Keeps the activity's playService in step with the bound playback service: wrapped as a
 * PlayControlStub interface on connect and null after disconnect, so callers must check it for
 * null.
 */
package com.lansabex.android.ttpodktv;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.lansabex.android.ttpodktv.app.proc.PlayControlStub;

class MusicServiceConnection implements ServiceConnection {
	final MainActivity activity;

	MusicServiceConnection(MainActivity activity) {
		this.activity = activity;
	}

	public void onServiceConnected(ComponentName name, IBinder service) {
		activity.playService = PlayControlStub.asInterface(service);
	}

	public void onServiceDisconnected(ComponentName name) {
		activity.playService = null;
	}
}
