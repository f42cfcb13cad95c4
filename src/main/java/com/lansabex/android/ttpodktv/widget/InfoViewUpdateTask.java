/*
 * Advances the info view's scroll one step and reposts scrollRunnable every 100 ms, about ten
 * steps a second.
 */
package com.lansabex.android.ttpodktv.widget;

class InfoViewUpdateTask implements Runnable {
	final InfoView infoView;

	InfoViewUpdateTask(InfoView infoview) {
		infoView = infoview;
	}

	public void run() {
		infoView.stepScroll();
		infoView.handler.postDelayed(infoView.scrollRunnable, 100L);
	}
}
