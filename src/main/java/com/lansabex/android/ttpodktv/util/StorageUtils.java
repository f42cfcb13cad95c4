/*
 * Helpers for files on external storage; each returns null or false when the storage state is not
 * MEDIA_MOUNTED. Paths are joined by plain concatenation, so a directory argument must end with a
 * separator, as externalDirPath and the paths built on it do. externalDirPath is computed once,
 * when the class loads.
 */
package com.lansabex.android.ttpodktv.util;

import android.os.Environment;

import java.io.File;
import java.io.IOException;

public class StorageUtils
{
	public static String externalDirPath = null;
	static{
		externalDirPath = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator;
	}
	/**
	 * With create false, a missing directory or file gives null; with create true, missing
	 * directories and the file are created, and errors from createNewFile are only printed.
	 */
	public static File getOrCreateFile(String path, String fileName, boolean create)
	{
		String state = Environment.getExternalStorageState();
		File file = null;
		if (Environment.MEDIA_MOUNTED.equals(state))
		{
			File dir = new File(path);
			if (!dir.exists())
			{
				if (create)
				{
					dir.mkdirs();
				}
				else
				{
					return null;
				}
			}
			file = new File(path + fileName);
			if (!file.exists())
			{
				if (create)
				{
					try
					{
						file.createNewFile();
					}
					catch (IOException e)
					{
						e.printStackTrace();
					}
				}
				else
				{
					return null;
				}
			}
		}
		return file;
	}
	
	public static boolean fileExists(String path, String fileName)
	{
		String state = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(state))
		{
			File file = new File(path + fileName);
			if (file.exists())
			{
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Takes a full path, unlike getOrCreateFile, and creates only the file, not its parent
	 * directories; errors from createNewFile are printed, not returned.
	 */
	public static boolean ensureFile(String filePath, boolean create)
	{
		String state = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(state))
		{
			File file = new File(filePath);
			if (!file.exists())
			{
				if (create)
				{
					try
					{
						file.createNewFile();
					}
					catch (IOException e)
					{
						e.printStackTrace();
					}
				}
				else
				{
					return false;
				}
			}
		} 
		else
		{
			return false;
		}
		return true;
	}
	
	/**
	 * Returns null unless the path, after an optional mkdirs, exists and is a directory; a regular
	 * file at that path also gives null.
	 */
	public static File getOrCreateDir(String path, boolean create)
	{
		String state = Environment.getExternalStorageState();
		File file = null;
		if (Environment.MEDIA_MOUNTED.equals(state))
		{
			file = new File(path);
			if (!file.exists() && create)
			{
				file.mkdirs();
			}
			if (!file.exists() || !file.isDirectory())
			{
				return null;
			}
		}
		return file;
	}
	
	/**
	 * Returns File.delete's result for an existing file, and false when it is missing.
	 */
	public static boolean deleteFile(String path, String fileName)
	{
		String state = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(state))
		{
			File file = new File(path + fileName);
			if (file.exists())
			{
				return file.delete();
			}
		}
		return false;
	}
}
