/*
 * Runs one frame of the tyric maker view and reposts scrollTask so frames start about 24 ms apart.
 */
package com.lansabex.android.ttpodktv.widget;

class TyricMakerRefreshTask implements Runnable {
	final TyricMakerView tyricMakerView;

	TyricMakerRefreshTask(TyricMakerView tyricmakerview) {
		tyricMakerView = tyricmakerview;
	}

	public void run() {
		long start_ts = System.currentTimeMillis();
		tyricMakerView.measureCurrentText();
		tyricMakerView.advanceScroll();
		tyricMakerView.invalidate();
		// The time the work took is subtracted from the delay: 10 ms of work gives a 14 ms wait.
		start_ts = System.currentTimeMillis() - start_ts;
		tyricMakerView.handler.postDelayed(tyricMakerView.scrollTask, 24l - start_ts);
	}
}
