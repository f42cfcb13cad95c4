/*
 * Pauses playback when the phone starts ringing, provided the play service is bound and an item is
 * selected; an off-hook call changes nothing here.
 */
package com.lansabex.android.ttpodktv;

import android.os.RemoteException;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

/**
 * 专门用来监听电话状态改变
 * @ClassName: PhoneCallStateListener
 *
 */
class PhoneCallStateListener extends PhoneStateListener {

	final MainActivity activity;

	PhoneCallStateListener(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onCallStateChanged(int state, String incomingNumber) {
		// With no binder or no current item there is nothing to pause, so the event is dropped
		// before the superclass call.
		if (activity.playService == null) {
			return;
		}
		if (activity.currentItem == null) {
			return;
		}
		switch (state) {
		case TelephonyManager.CALL_STATE_RINGING:
			try {
				// The state is read over the service binder, which can throw RemoteException.
				int playState = activity.playService.getPlayState();
				// A playing song (state 258) is paused while the phone rings.
				if (playState == 258) {
					activity.playService.pause();
				}
				break;
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		case TelephonyManager.CALL_STATE_OFFHOOK:
			break;
		}
		super.onCallStateChanged(state, incomingNumber);
	}
}
