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
		// The listener hears every polled status, including the ones that end polling.
		if (lyricView.loadListener != null) {
			lyricView.loadListener.onStatusChanged(status);
		}

		// Statuses 261 and 263 end polling. All others, with or without a hint, poll again after
		// 500 ms.
		switch (status) {
			case 261:
				if (LyricView.lyricTask.lyricModel.isLoaded()) {
					String[] contents = LyricView.lyricTask.lyricModel.getLines();
					lyricView.setTextArray(contents);
				}
				return;
			case 263:
				lyricView.setHint("\u6ca1\u6709\u627e\u5230\u6b4c\u8bcd\uff0c\u70b9\u51fb\u624b\u52a8\u8f93\u5165");
				return;
			case 259:
				lyricView.setHint("\u672c\u5730\u641c\u7d22\u4e2d...");
				break;
			case 260:
				lyricView.setHint("\u7f51\u7edc\u641c\u7d22\u4e2d...");
				break;
			default:
				break;
		}

		lyricView.handler.postDelayed(lyricView.updateRunnable, 500L);
	}
}
