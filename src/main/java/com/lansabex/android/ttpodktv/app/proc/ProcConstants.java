/*
 * Holds an app-wide, mutable play mode setting, starting at 1.
 */
package com.lansabex.android.ttpodktv.app.proc;

/**
 * <p>Title:应用程序默认变量数据表 </p>
 */
public class ProcConstants {
	public static int playMode = 1;
}
