/*
 * Polls the shared lyric task, reports its state to loadListener and updates the lyric view. 261
 * shows the loaded lines and 263 the no-lyric hint, and both end polling. 259 and 260 show search
 * hints and, like any other state, repost updateRunnable after 500 ms.
 */
package com.lansabex.android.ttpodktv.widget;

class LyricViewStatusTask implements Runnable {
	final LyricView lyricView;

	LyricViewStatusTask(LyricView lyricview) {
		lyricView = lyricview;
	}

	public void run() {
		if (LyricView.lyricTask == null) {
			return;
		}

		int status = LyricView.lyricTask.getSearchState();
		if (lyricView.loadListener != null) {
			lyricView.loadListener.onStatusChanged(status);
		}

		switch (status) {
			case 261:
				if (LyricView.lyricTask.lyricModel.isLoaded()) {
					String[] contents = LyricView.lyricTask.lyricModel.getLines();
					lyricView.setTextArray(contents);
				}
				return;
			case 263:
				lyricView.setHint(lyricView.noLyricText);
				return;
			case 259:
				lyricView.setHint(lyricView.localSearchText);
				break;
			case 260:
				lyricView.setHint(lyricView.onlineSearchText);
				break;
			default:
				break;
		}

		lyricView.handler.postDelayed(lyricView.updateRunnable, 500L);
	}
}
