/*
 * Handles taps on the lyric-making screen: the three step buttons send a step to the lyric maker,
 * play toggles playback of the current item, and prev-step goes back to view 4. Complete builds
 * the timed lyric lines, ends lyric making, switches to view 2 and loads the lines into the lyric
 * panel.
 */
package com.lansabex.android.ttpodktv;

import android.view.View;

import com.lansabex.android.ttpodktv.component.tyricmaker.TyricMaker;

/**
 * The pause, next and prev steps match those sent by the long-press repeat tasks.
 */
class ControlButtonClickListener implements
		View.OnClickListener {
	final MainActivity activity;

	ControlButtonClickListener(MainActivity activity) {
		this.activity = activity;
	}

	public void onClick(View view) {
		switch (view.getId()) {

		case R.id.tm_ib_pause:
			activity.lyricMaker.postStep(TyricMaker.PRESS_STATE_COMPLETE, false);
			break;
		case R.id.tm_ib_next:
			activity.lyricMaker.postStep(TyricMaker.PRESS_STATE_UP, false);
			break;
		case R.id.tm_ib_prev:
			activity.lyricMaker.postStep(TyricMaker.PRESS_STATE_DOWN, false);
			break;
		case R.id.tm_bt_play:
			MainActivity.togglePlayback(activity, activity.currentItem);
			break;
		case R.id.tm_bt_prevstep:
			activity.switchView(4);
			break;
		case R.id.tm_bt_complete:// 完成制作
			activity.lyricsEditView.clearLyric();
			// 取得制作后的歌词文本
			String[] lyricLines = activity.lyricMaker.buildLrcLines();
			// The lines are built before finishLyricMaking runs and loaded only after the view
			// switch; a null result loads nothing.
			activity.finishLyricMaking();
			activity.switchView(2);
			if (lyricLines != null) {
				activity.lyricPanel.loadTyric(lyricLines);
			}
			break;
		default:
			System.out.println("你点击了的TMF界面的按钮我怎么忘记处理了" + view.getId());
			break;
		}

	}

}
