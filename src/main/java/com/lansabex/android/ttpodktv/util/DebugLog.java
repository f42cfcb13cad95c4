/*
 * Debug-only logging: each call returns at once unless GlobalFlags.debugEnabled is set, and
 * otherwise sends one line to logcat under the given tag and a tag-prefixed copy to LogWriter's
 * file.
 */
package com.lansabex.android.ttpodktv.util;

import android.util.Log;

import com.lansabex.android.ttpodktv.GlobalFlags;

public class DebugLog
{
	/**
	 * No-op unless GlobalFlags.debugEnabled is set. The file copy keeps tag and log but drops
	 * methodName.
	 */
	public static void logMethod(String tag, String methodName, String log)
	{
		if (!GlobalFlags.debugEnabled)
		{
			return;
		}
		
		// Method和Message之间要放2个空格
		Log.d(tag, "Method:" + methodName + "  " + log);
		LogWriter.writeLog(tag + ":" +  log);

	}
	
	/**
	 * Same as logParamsWithContext with no context part.
	 */
	public static void logParams(String tag, String methodName, String[] paramName, String[] paramValue)
	{
		logParamsWithContext(tag, methodName, paramName, paramValue, null);
	}
	
	/**
	 * paramValue must be at least as long as paramName. Example: method "play", names {"id"},
	 * values {"7"} and context "ui" give "Method:play   id:7   Context:ui".
	 */
	public static void logParamsWithContext(String tag, String methodName, String[] paramName, String[] paramValue, String context)
	{
		if (!GlobalFlags.debugEnabled)
		{
			return;
		}
		
		StringBuilder builder = new StringBuilder();

		// A null or empty method name leaves the Method part out.
		if (methodName != null && !"".equals(methodName))
		{
			// Method和Method List之间要放3个空格
			builder.append("Method:" + methodName + "   ");
		}

		if (paramName != null && paramName.length > 0)
		{
			// Param之间要放3个空格
			for (int i=0; i<paramName.length; i++)
			{
				builder.append(paramName[i] + ":" + paramValue[i] + "   ");
			}
		}
		
		if (context != null)
		{
			builder.append("Context:" + context);
		}
		
		Log.d(tag, builder.toString());
		LogWriter.writeLog(tag + ":" + builder.toString());
	}
}
