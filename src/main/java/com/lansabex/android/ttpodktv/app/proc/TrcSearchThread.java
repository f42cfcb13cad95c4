/*
 * Looks for a saved trc lyric file for a MediaItem on its own thread and parses it into the public
 * trcModel. run() reads the local file named after the item's display title; if nothing is loaded
 * it only records a waiting state and makes no network request. Each step ends with a one-second
 * sleep, during which getSearchState() reports that step's state. cancel() sets the cancelled
 * state and closes whatever reader is open.
 */
package com.lansabex.android.ttpodktv.app.proc;

import com.lansabex.android.ttpodktv.component.lyric.TyricParser;
import com.lansabex.android.ttpodktv.component.media.MediaItem;
import com.lansabex.android.ttpodktv.util.AppConstants;
import com.lansabex.android.ttpodktv.util.DebugLog;
import com.lansabex.android.ttpodktv.util.StorageUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;

/**
 * @description 搜索歌词的线程
 */
public class TrcSearchThread extends Thread {
	public TyricParser trcModel = new TyricParser();
	// 状态码，由 getSearchState() 返回
	private volatile int state = 258;
	private volatile boolean cancelled = false;
	private MediaItem mediaItem = null;
	private File trcFile = null;
	private InputStream stream = null;
	private InputStreamReader reader = null;
	private BufferedReader bufferedReader = null;
	private String keyword;

	/**
	 * @param mediaItem mediaItem
	 */
	public TrcSearchThread(MediaItem mediaItem) {
		this.mediaItem = mediaItem;
		this.keyword = mediaItem.getDisplayTitle();
	}

	/**
	 * @description 搜索本地歌词
	 */
	private void searchLocalTrc() {
		DebugLog.logMethod("InitTrcModel", "searchTRCFromLocation", "搜索本地歌词");
		state = 259;
		try {
			// The name is the display title plus .trc, looked up with create set to false. A
			// missing file makes FileInputStream throw an IOException, which the empty catch
			// absorbs, leaving trcModel unloaded.
			trcFile = StorageUtils.getOrCreateFile(AppConstants.APP_DIR + AppConstants.TRC_DIR, keyword + ".trc", false);
			if (trcFile != null) {
				DebugLog.logMethod("InitTrcModel", "searchTRCFromLocation", "歌词文件路径:" + trcFile.getAbsolutePath());
				stream = new FileInputStream(trcFile);
				reader = new InputStreamReader(stream, "UTF-8");
				bufferedReader = new BufferedReader(reader);
				trcModel.load((Reader) bufferedReader);
			}
		} catch (IOException e) {
		} finally {
			// The readers live in fields so cancel() can close them from another thread; here they
			// are closed and nulled once loading ends.
			if (trcFile != null) {
				trcFile = null;
			}

			if (bufferedReader != null) {
				try { bufferedReader.close(); bufferedReader = null; } catch (Exception e2) {}
			}

			if (reader != null) {
				try { reader.close(); reader = null; } catch (Exception e2) {}
			}

			if (stream != null) {
				try { stream.close(); stream = null; } catch (Exception e2) {}
			}
		}
		// An interrupt from cancel() only cuts this sleep short; run() then sees cancelled and
		// records 273.
		try { Thread.sleep(1000); } catch (InterruptedException e) {}
	}

	/**
	 * @description 设置状态并等待一秒
	 */
	private void waitForNetwork() {
		state = 260;
		try { Thread.sleep(1000); } catch (InterruptedException e) {}
	}

	/**
	 * @description 停止线程 
	 */
	public void cancel() {
		cancelled = true;
		trcFile = null;

		try { bufferedReader.close(); bufferedReader = null; } catch (Exception e2) {}
		try { reader.close(); reader = null; } catch (Exception e2) {}
		try { stream.close(); stream = null; } catch (Exception e2) {}

		interrupt();
		// Set after the interrupt; run() also writes 273 on its cancelled path, so both agree.
		state = 273;
	}

	/**
	 * 返回当前线程的状态
	 * @return 整数
	 */
	public int getSearchState() {
		return state;
	}
	/**
	 * @return MediaItem
	 */
	public MediaItem getMediaItem() {
		return mediaItem;
	}

	@Override
	public void run() {
		if (!cancelled)
			searchLocalTrc();

		// Skipped when the local file loaded.
		if (!cancelled && !trcModel.isLoaded())
			waitForNetwork();

		if (!cancelled) {
			if (trcModel.isLoaded()) {
				state = 261;
			} else {
				state = 263;
			}
			try { Thread.sleep(1000); } catch (InterruptedException e) {}
		} else {
			state = 273;
		}
	}
}
