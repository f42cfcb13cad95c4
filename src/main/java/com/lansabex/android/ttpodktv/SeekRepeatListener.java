package com.lansabex.android.ttpodktv;

import android.view.MotionEvent;
import android.view.View;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Holding next or prev repeats that step every 100 ms until the finger is lifted.
 */
class SeekRepeatListener implements View.OnLongClickListener, View.OnTouchListener {
	final MainActivity activity;

	SeekRepeatListener(MainActivity activity) {
		this.activity = activity;
	}

	public boolean onLongClick(View view) {
		TimerTask repeatTask = null;
		switch (view.getId()) {
		case R.id.tm_ib_next:
			repeatTask = new NextRepeatTask(this);
			break;
		case R.id.tm_ib_prev:
			repeatTask = new PrevRepeatTask(this);
			break;
		}

		// Only one timer runs at a time, so a long press during a repeat adds nothing.
		if (activity.repeatTimer == null) {
			activity.repeatTimer = new Timer(); 
			activity.repeatTimer.scheduleAtFixedRate(repeatTask, 0, 100); 
		}
		// Returning false leaves the long press unconsumed.
		return false;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Lifting the finger, or a cancelled touch, cancels the timer and clears it, so the next
		// long press can start a new one.
		if ((event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL)
				&& activity.repeatTimer != null) {
			activity.repeatTimer.cancel();
			activity.repeatTimer = null;
		}
		return false;
	}
}
