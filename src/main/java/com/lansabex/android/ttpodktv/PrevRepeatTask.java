package com.lansabex.android.ttpodktv;

import java.util.TimerTask;

class PrevRepeatTask extends TimerTask {
	final SeekRepeatListener outer;

	PrevRepeatTask(SeekRepeatListener outer) {
		this.outer = outer;
	}

	@Override
	public void run() {
		// Runs on the Timer thread and sends 257, the same action as a tap on prev.
		outer.activity.lyricMaker.postStep(257, false);
	}
}
