/*
 * Passes every broadcast it receives, unfiltered, to the activity's static media broadcast
 * handler; which actions arrive depends on how it is registered.
 */
package com.lansabex.android.ttpodktv;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class MediaBroadcastReceiver extends BroadcastReceiver {
	final MainActivity activity;

	MediaBroadcastReceiver(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		MainActivity.handleMediaBroadcast(activity, intent);
	}
}
