/*
 * Mutable state of one lyric line, whose package-private fields TyricView writes and reads
 * directly while drawing.
 */
package com.lansabex.android.ttpodktv.widget;

import com.lansabex.android.ttpodktv.component.lyric.TyricLine;

/**
 * Display state of one lyric line in a TyricView. Widths are in pixels, times in milliseconds.
 */
class LyricDisplayInfo {
	final TyricView tyricView;

	TyricLine line;
	String text;
	int startTime;
	int duration;
	/**
	 * The filled width, charsWidth plus charOffset, stays between 0 and textWidth, as
	 * LyricDisplayTest checks.
	 */
	int textWidth;
	int availableWidth;
	// 超过此宽度开始滚动
	int wrapWidth;
	int scrollOffset;
	// 已唱字的总宽度，以及当前字已唱的宽度
	int charsWidth;
	int charOffset;
	// 当前字
	int charIndex;
	String charText;
	int charWidth;
	int charStart;
	int charDuration;
	int charGap;

	LyricDisplayInfo(TyricView tyricView) {
		this.tyricView = tyricView;
	}
}
