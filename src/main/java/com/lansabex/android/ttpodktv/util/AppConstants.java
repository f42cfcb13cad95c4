/*
 * Holds shared storage paths plus mutable connection, download and network-state values. APP_DIR
 * is built from StorageUtils.externalDirPath, which that class fills when it loads, and the
 * relative PIC, TRC and LOG directories end with a separator so they can be appended to it, as
 * LogWriter does with LOG_DIR.
 */
package com.lansabex.android.ttpodktv.util;

import android.net.NetworkInfo;

import java.io.File;

/**
 * Application constants
 */
public class AppConstants
{

	public AppConstants()
	{
		
	}

	public static final String FILE_SEPARATOR = File.separator;
	public static final String PIC_DIR = "pic" + FILE_SEPARATOR;
	public static final String APP_DIR = StorageUtils.externalDirPath + "TTPodKTV" + FILE_SEPARATOR;
	public static final String TRC_DIR = "trc" + FILE_SEPARATOR;
	public static final String LOG_DIR = "log" + FILE_SEPARATOR;
	
	// 连接数
	public static int maxConnections = 8;
	public static int downloadNum = 4;
	// Wifi网络状态
	public static NetworkInfo.State wifiState = NetworkInfo.State.DISCONNECTED;
	// Mobile网络状态
	public static NetworkInfo.State mobileState = NetworkInfo.State.DISCONNECTED;
}
