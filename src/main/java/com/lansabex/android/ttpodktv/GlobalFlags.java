/*
 * Holds a process-wide mutable debug switch, on by default.
 */
package com.lansabex.android.ttpodktv;

public final class GlobalFlags {

	public static boolean debugEnabled = true;

}
