package com.lansabex.android.ttpodktv;

import com.lansabex.android.ttpodktv.component.tyricmaker.TyricMaker;

import java.util.TimerTask;

class NextRepeatTask extends TimerTask {
	final SeekRepeatListener outer;

	NextRepeatTask(SeekRepeatListener outer) {
		this.outer = outer;
	}

	@Override
	public void run() {
		// Runs on the Timer thread and sends PRESS_STATE_UP, the same step as a tap on next.
		outer.activity.lyricMaker.postStep(TyricMaker.PRESS_STATE_UP, false);
	}
}
