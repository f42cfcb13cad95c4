/*
 * Appends debug lines to log.txt in the app's log directory through one lazily opened stream
 * shared by all callers, with writeLog synchronized so entries do not interleave. The first call
 * after the class loads deletes the old file and recreates it, so a log covers one run of the
 * process.
 */
package com.lansabex.android.ttpodktv.util;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class LogWriter
{
	private static final String logDir = AppConstants.APP_DIR + AppConstants.LOG_DIR;
	private static File logFile = null;
	private static DataOutputStream logStream = null;
	private static boolean firstWrite = true;
	
	public static synchronized void writeLog(String log)
	{
		if (firstWrite)
		{
			StorageUtils.deleteFile(logDir, "log.txt");
			logFile = StorageUtils.getOrCreateFile(logDir, "log.txt", true);
			firstWrite = false;
		}
		
		// If the file could not be made earlier, each later call tries again, so logging starts
		// once storage is available.
		if (logFile == null)
		{
			logFile = StorageUtils.getOrCreateFile(logDir, "log.txt", true);
		}
		
		// With no storage there is no file, and nothing is written.
		if (logStream == null && logFile != null)
		{
			try
			{
				// Opened without append, which truncates any existing content.
				FileOutputStream fileOutputStream = new FileOutputStream(logFile);
				logStream = new DataOutputStream(fileOutputStream);
			}
			catch (FileNotFoundException e)
			{
				e.printStackTrace();
			}
		}
		
		if (logStream != null)
		{
			try
			{
				// writeUTF puts a two-byte length before each entry's modified UTF-8 bytes, so the
				// file is not plain text; an entry over 65535 encoded bytes throws
				// UTFDataFormatException, caught below.
				logStream.writeUTF(log + "\n");
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
		}
	}
}
