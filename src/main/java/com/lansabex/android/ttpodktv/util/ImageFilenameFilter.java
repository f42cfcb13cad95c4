/*
 * Accepts file names that start with the prefix and end in "png" or "jpg", ignoring the directory.
 * The suffix test is case-sensitive and needs no dot, so with prefix "cover" the name "cover.PNG"
 * is rejected while "coverjpg" is accepted.
 */
package com.lansabex.android.ttpodktv.util;

import java.io.File;
import java.io.FilenameFilter;

public class ImageFilenameFilter implements FilenameFilter
{
	private String prefix;
	
	/**
	 * prefix must not be null, since accept calls startsWith with it.
	 */
	public ImageFilenameFilter(String prefix)
	{
		this.prefix = prefix;
	}

	@Override
	public boolean accept(File dir, String filename)
	{
		return ((isPngName(filename) || isJpgName(filename)));
	}
	
	private boolean isPngName(String filename)
	{
		return filename.startsWith(prefix) && filename.endsWith("png");
	}
	
	private boolean isJpgName(String filename)
	{
		return filename.startsWith(prefix) && filename.endsWith("jpg");
	}

}
