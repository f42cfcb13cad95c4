package com.lansabex.android.ttpodktv;

import com.lansabex.android.ttpodktv.component.tyricmaker.TyricMaker;

import java.util.TimerTask;

class PrevRepeatTask extends TimerTask {
	final SeekRepeatListener outer;

	PrevRepeatTask(SeekRepeatListener outer) {
		this.outer = outer;
	}

	@Override
	public void run() {
		// Runs on the Timer thread and sends PRESS_STATE_DOWN, the same step as a tap on prev.
		outer.activity.lyricMaker.postStep(TyricMaker.PRESS_STATE_DOWN, false);
	}
}
