package com.lansabex.android.ttpodktv.widget;

import java.util.TimerTask;

class TyricViewTimerTask extends TimerTask {
	final TyricView tyricView;

	TyricViewTimerTask(TyricView tyricview) {
		tyricView = tyricview;
	}

	/**
	 * Runs on the Timer thread every 40 ms and does nothing while no listener is set.
	 */
	@Override
	public void run() {
		if (tyricView.mediaInfoListener != null) {
			tyricView.updateForPosition(tyricView.mediaInfoListener.getCurrentTime());
		}
	}
}
