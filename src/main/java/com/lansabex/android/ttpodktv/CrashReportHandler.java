package com.lansabex.android.ttpodktv;

import com.lansabex.android.ttpodktv.util.LogWriter;

/**
 * 程序崩溃报告
 */
class CrashReportHandler implements Thread.UncaughtExceptionHandler {
	final MainActivity activity;
	// The handler that was the default before this one, such as the one that ends the process.
	final Thread.UncaughtExceptionHandler defaultHandler;

	CrashReportHandler(MainActivity activity) {
		this.activity = activity;
		Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
		defaultHandler = current instanceof CrashReportHandler ? ((CrashReportHandler) current).defaultHandler : current;
	}
	
	/**
	 * Logs the stack trace and both messages, then passes the exception on to the earlier default
	 * handler.
	 */
	public void uncaughtException(Thread thread, Throwable ex) {
		ex.printStackTrace();
		LogWriter.writeLog("----getLocalizedMessage()--");
		LogWriter.writeLog(ex.getLocalizedMessage());
		LogWriter.writeLog("----Message-----");
		LogWriter.writeLog(ex.getMessage());
		if (defaultHandler != null) {
			defaultHandler.uncaughtException(thread, ex);
		}
	}
	
}
