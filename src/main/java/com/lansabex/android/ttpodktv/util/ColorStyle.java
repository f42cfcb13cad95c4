/*
 * Holder of public colour fields with no initial values, so every field is 0, fully transparent
 * black, until it is set.
 */
package com.lansabex.android.ttpodktv.util;

/**
 * Colours of the lyric and title views, as ARGB ints.
 */
public class ColorStyle
{
	// 已唱部分的渐变
	public int fillStartColor;
	public int fillEndColor;
	// 未唱部分的渐变
	public int shadowStartColor;
	public int shadowEndColor;
	// 描边
	public int activeStrokeColor;
	public int inactiveStrokeColor;
	// InfoView的文字和描边
	public int textColor;
	public int outlineColor;
}
