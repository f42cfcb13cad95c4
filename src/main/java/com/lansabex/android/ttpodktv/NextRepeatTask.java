package com.lansabex.android.ttpodktv;

import java.util.TimerTask;

class NextRepeatTask extends TimerTask {
	final SeekRepeatListener outer;

	NextRepeatTask(SeekRepeatListener outer) {
		this.outer = outer;
	}

	@Override
	public void run() {
		// Runs on the Timer thread and sends 258, the same action as a tap on next.
		outer.activity.lyricMaker.postStep(258, false);
	}
}
