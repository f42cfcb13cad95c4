package com.lansabex.android.ttpodktv.widget;

import android.os.Handler;
import android.os.Message;

class TyricViewHandler extends Handler {
	final TyricView tyricView;

	TyricViewHandler(TyricView tyricview) {
		this.tyricView = tyricview;
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
			case 0x0:
				// Message 0 updates from the playback position and resends itself every 40 ms.
				// mediaInfoListener must be set before message 0 is sent.
				tyricView.updateForPosition(tyricView.mediaInfoListener.getCurrentTime());
				Message timerMsg = tyricView.handler.obtainMessage(0);
				tyricView.handler.sendMessageDelayed(timerMsg, 40);
				break;
			case 0x1:
				// Message 1 is one update, asked for by the timer; nothing while no listener is set.
				if (tyricView.mediaInfoListener != null) {
					tyricView.updateForPosition(tyricView.mediaInfoListener.getCurrentTime());
				}
				break;
			default:
				break;
		}
	}
}
