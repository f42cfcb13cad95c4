/*
 * Handles taps on the main player screen: toggling the background animation, opening lyric making
 * or the media list, previous, play/pause and next, and cycling the play mode. After each playback
 * or mode action it calls itself again with the control panel view, re-entering the same switch.
 * Long presses are handled only for the play/pause button, which delegates to the activity, and
 * every long press is consumed.
 */
package com.lansabex.android.ttpodktv;

import android.view.View;

import com.lansabex.android.ttpodktv.app.proc.ProcConstants;

class MainControlListener implements View.OnClickListener, View.OnLongClickListener {

	final MainActivity activity;

	MainControlListener(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.mtv_background_anim:
			// The animation starts in the direction opposite to the current backgroundShown state;
			// the flag itself changes only when AnimationEndListener sees the animation finish.
			if (activity.backgroundShown)
				MainActivity.setBackgroundAnimation(activity, false, false);
			else
				MainActivity.setBackgroundAnimation(activity, true, false);
			break;
		case R.id.make_lryic_button:
			// Lyric making opens only when an item is selected.
			if (activity.currentItem != null)
				activity.switchView(3);
			break;
		case R.id.return_medialist:
			activity.switchView(1);
			break;
		case R.id.prev_button:
			activity.playPrevious();
			onClick(activity.controlPanel);
			break;

		case R.id.pause_start_button:
			MainActivity.togglePlayback(activity, activity.currentItem);
			onClick(activity.controlPanel);
			break;

		case R.id.next_button:
			activity.playNext();
			onClick(activity.controlPanel);
			break;

		case R.id.playmode_button:// 播放模式
			// playMode is static and cycles 0, 1, 2, 3, 0. For example, 3 becomes 4, wraps to
			// 0, and shows "随机播放". playmodetext and playModeIcons are indexed by it and need four
			// entries.
			ProcConstants.playMode++;
			String[] playmodetext = new String[4];
			playmodetext[0] = "随机播放";
			playmodetext[1] = "顺序播放";
			playmodetext[2] = "列表循环";
			playmodetext[3] = "单曲循环";
			if (ProcConstants.playMode > 3) {
				ProcConstants.playMode = 0;
			}
			activity.setPlayMode(ProcConstants.playMode);
			MainActivity.showMessage(activity,
					playmodetext[ProcConstants.playMode]);
			activity.playModeButton
					.setImageResource(activity.playModeIcons[ProcConstants.playMode]);
			onClick(activity.controlPanel);
			break;

		default:
			break;
		}
	}

	@Override
	public boolean onLongClick(View view) {
		switch (view.getId()) {
		case R.id.pause_start_button:
			activity.onPlayButtonLongClick();
			break;
		default:
			break;
		}
		return true;
	}
}
