package com.lansabex.android.ttpodktv.widget;

import java.util.TimerTask;

class TyricViewTimerTask extends TimerTask {
	final TyricView tyricView;

	TyricViewTimerTask(TyricView tyricview) {
		tyricView = tyricview;
	}

	/**
	 * Runs on the Timer thread every 40 ms. The update itself is sent as message 1 to the view's
	 * handler, so it runs on the thread that draws the view.
	 */
	@Override
	public void run() {
		tyricView.handler.sendEmptyMessage(1);
	}
}
