package com.lansabex.android.ttpodktv;

import com.lansabex.android.ttpodktv.util.LogWriter;

/**
 * 程序崩溃报告
 */
class CrashReportHandler implements Thread.UncaughtExceptionHandler {
	final MainActivity activity;

	CrashReportHandler(MainActivity activity) {
		this.activity = activity;
	}
	
	/**
	 * Only logs the stack trace and both messages. The exception is not passed on to any other
	 * handler.
	 */
	public void uncaughtException(Thread thread, Throwable ex) {
		ex.printStackTrace();
		LogWriter.writeLog("----getLocalizedMessage()--");
		LogWriter.writeLog(ex.getLocalizedMessage());
		LogWriter.writeLog("----Message-----");
		LogWriter.writeLog(ex.getMessage());
	}
	
}
