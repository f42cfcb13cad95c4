/*
 * Refreshes progress, lyric and status, then reposts itself through the activity's handler.
 */
package com.lansabex.android.ttpodktv;

/**
 * 定时刷新界面，间隔约200毫秒
 */
class RefreshRunnable implements Runnable {
	final MainActivity activity;

	RefreshRunnable(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		long startTime = System.currentTimeMillis();
		activity.updateProgress();
		activity.updateLyric();
		activity.updateStatus();
		// The wait subtracts the refresh time: 50 ms of work gives 150 ms, 230 ms gives -30,
		// clamped to 0.
		long delay = 200 - (System.currentTimeMillis() - startTime);
		delay = (delay <= 0) ? 0 : delay;
		activity.handler.postDelayed(activity.refreshRunnable, delay);
	}
}
