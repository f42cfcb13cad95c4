/*
 * Runs one lyric lookup for a MediaItem on its own thread and leaves the result in the public
 * lyricModel. run() calls beginLocalSearch, which only records a state. Unless cancelled or
 * already loaded, it then calls searchLyricOnline, which queries a search endpoint, takes the
 * first lrc entry of the reply and passes its id, title and artist to downloadLyric to fetch and
 * parse the lyric. The open URL, connection and stream are held in fields so that cancel(), called
 * from another thread, can close them during a request. Callers poll getSearchState() for progress
 * and for the final code: 273 after cancellation, 261 for a loaded lyric, otherwise 263.
 */
package com.lansabex.android.ttpodktv.app.proc;

import com.lansabex.android.ttpodktv.component.lyric.LrcParser;
import com.lansabex.android.ttpodktv.component.lyric.StringTable;
import com.lansabex.android.ttpodktv.component.media.MediaItem;
import com.lansabex.android.ttpodktv.parser.xml.pull.JsonStreamReader;
import com.lansabex.android.ttpodktv.util.DebugLog;
import com.lansabex.android.ttpodktv.util.StringUtils;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * @category 用于搜索歌词的线程
 */
public class LyricSearchThread extends Thread {
	// 状态码，由 getSearchState() 返回
	private int state = 258;
	private MediaItem mediaItem = null;
	/**
	 * On a failed download this field is replaced by a fresh LrcParser, so a reference taken
	 * earlier may no longer be the one run() checks.
	 */
	public LrcParser lyricModel = new LrcParser();
	private URL url = null;
	private HttpURLConnection connection = null;
	private InputStream stream = null;
	/**
	 * Volatile because cancel() sets it from another thread while run() and the parse loop read
	 * it.
	 */
	private volatile boolean cancelled = false;

	/**
	 * @description 搜索线程
	 * @param mediaItem mediaItem
	 */
	public LyricSearchThread(MediaItem mediaItem) {
		this.mediaItem = mediaItem;
	}

	/**
	 * @description 本地搜索（仅设置状态）
	 * @param title 搜索歌曲名称
	 * @param artist 歌手
	 * @param fileName 文件名
	 */
	private void beginLocalSearch(String title, String artist, String fileName) {
		// Only records the state; no file is read, so lyricModel is left as constructed.
		state = 259;
	}

	/**
	 * @description 网上搜索歌词
	 * @param title 搜索歌曲名称
	 * @param artist 歌手
	 * @param fileName 文件名
	 * @param mimeType 文件类型
	 * @param duration 歌曲时长
	 */
	private void searchLyricOnline(String title, String artist, String fileName, String mimeType, int duration) {
		DebugLog.logParamsWithContext("InitLyricModel", "searchLrcFNet", new String[] { "title,artist,filename,mediaType,duration"}, new String[] { title, artist, fileName, mimeType, String.valueOf(duration)}, "歌曲信息");
		state = 260;

		StringBuffer urlBuffer = new StringBuffer();
		// The host is rebuilt from an int table at call time and URL-encoded; downloadLyric builds
		// it the same way, and it is joined to the query only when the URL is created below.
		String serverUrl = StringUtils.urlEncode(StringUtils.intsToString(StringTable.tableFive));
		urlBuffer.append("search?");

		// A null or blank title is sent as an empty title= value, and a blank artist or filename,
		// a null mime type or a duration of 0 or less likewise leave their keys empty, so every
		// key is always present in the query.
		if (title == null || title.trim().length() == 0)
			title = "";

		urlBuffer.append("title=");
		// Free-text values are URL-encoded and then cut to 1024 characters, the mime type to 16.
		urlBuffer.append(StringUtils.truncate(title, 1024));

		urlBuffer.append("&artist=");
		if (artist != null && artist.trim().length() > 0)
			urlBuffer.append(StringUtils.truncate(artist, 1024));

		urlBuffer.append("&filename=");
		if (fileName != null && fileName.trim().length() > 0)
			urlBuffer.append(StringUtils.truncate(fileName, 1024));

		urlBuffer.append("&raw=2");

		urlBuffer.append("&mediatype=");
		if (mimeType != null)
			urlBuffer.append(StringUtils.truncate(mimeType, 16));

		urlBuffer.append("&duration=");
		if (duration > 0)
			urlBuffer.append(duration);

		urlBuffer.append("&uid=").append("YOUR_USER_ID");

		try {
			// The request goes out when getInputStream() is called; an HTTP error or network
			// failure throws into the catch below and leaves lyricModel unloaded.
			url = new URL("http://" + serverUrl + "/" + urlBuffer.toString());
			DebugLog.logParamsWithContext("InitLyricModel", "searchLrcFNet", new String[] { "mURL" }, new String[] { url.toString() }, "请求图片的url");
			connection = (HttpURLConnection)url.openConnection();
			stream = connection.getInputStream();
			InputStreamReader reader = new InputStreamReader(stream, "UTF-8");
			JsonStreamReader jReader = new JsonStreamReader();
			jReader.setInput(reader);
			// next() moves to the first event and seekToTag skips ahead to the lrc_list start tag,
			// so the loop begins scanning from inside that list.
			jReader.next();
			// 事件类型: 1 为文档结束, 2 为开始标签
			jReader.seekToTag(2, null, "lrc_list");
			int event = jReader.getEventType();
			// Holds title, artist and lrcID of the first lrc tag; they stay null if the document
			// ends or cancel arrives before one is seen.
			String[] info = new String[3];
			String name = null;
			// Stops at the first lrc start tag, at end of document or once cancelled; only the
			// first match is used.
			while (!cancelled && event != 1) {
				if (event == 2) {
					name = jReader.getTagName();
					if ("lrc".equals(name)) {
						info[0] = jReader.getAttribute(null, "title");
						info[1] = jReader.getAttribute(null, "artist");
						info[2] = jReader.getAttribute(null, "lrcID");
						DebugLog.logParamsWithContext("InitLyricModel", "searchLrcFNet", new String[] { "title", "artist", "lrcID" }, new String[] { info[0], info[1], info[2] }, "歌词信息");
						break;
					}
				}
				event = jReader.next();
			}

			// Stream and connection are released before downloadLyric opens new ones in the same
			// fields, so the finally block finds them null.
			reader.close();
			if (stream != null) {
				try { stream.close(); } catch (Exception e2) {}
				stream = null;
			}

			if (connection != null) {
				try { connection.disconnect(); } catch (Exception e1) {}
				connection = null;
			}

			// If no lrc entry was found, info[2] is null, Integer.parseInt throws inside
			// downloadLyric and its catch leaves lyricModel unloaded.
			downloadLyric(info[2], info[0], info[1]);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (stream != null) {
				try { stream.close(); } catch (Exception e2) {}
				stream = null;
			}

			if (connection != null) {
				try { connection.disconnect(); } catch (Exception e1) {}
				connection = null;
			}
		}
	}

	/**
	 * @param id 歌词id
	 * @param title 歌曲名称
	 * @param artist 艺术家
	 * @description 下载歌词
	 */
	private void downloadLyric(String id, String title, String artist) {
		try {
			int lrcId = 0;
			DebugLog.logParamsWithContext("InitLyricModel", "searchLrcFNet", new String[] {"id,title,artist"}, new String[] { id, title, artist }, "搜索歌词");
			// The id must be a decimal int; anything else throws NumberFormatException and the
			// outer catch ends the download before any request.
			lrcId = Integer.parseInt(id);

			StringBuffer urlBuffer = new StringBuffer();
			String serverUrl = StringUtils.urlEncode(StringUtils.intsToString(StringTable.tableFive));

			urlBuffer.append("down?").append("lrcid=").append(lrcId);
			urlBuffer.append("&code=");
			long[] factors = new long[4];
			// factors is filled in place by computeKeyState from title, artist and id, then handed
			// to encryptBlock with the id as the first word and 0 as the second. A null title or
			// artist makes the length call below throw, and the outer catch ends the download.
			StringUtils.computeKeyState(title, artist, lrcId, factors);

			int[] plainTexts = new int[2];
			plainTexts[0] = lrcId;
			int[] crytedTexts = new int[2];
			StringUtils.encryptBlock(crytedTexts, plainTexts, factors, title.length() + artist.length());
			// Integer.toHexString drops leading zeros, so each half goes through padLeft with '0'
			// and width 8 before the two are joined; 26 gives 1a, and -1 gives ffffffff.
			urlBuffer.append(StringUtils.padLeft(Integer.toHexString(crytedTexts[0]), '0', 8) + StringUtils.padLeft(Integer.toHexString(crytedTexts[1]), '0', 8));
			urlBuffer.append("&uid=").append("YOUR_USER_ID");

			url = new URL("http://" + serverUrl + "/" + urlBuffer.toString());

			try {
				DebugLog.logParamsWithContext("InitLyricModel", "searchLrcFNet", new String[] { "mURL" }, new String[] { url.toString() }, "搜索歌词的url");
				// Checked again because cancel() may have arrived during the search request.
				if (!cancelled) {
					connection = (HttpURLConnection)url.openConnection();
					stream = connection.getInputStream();
					// isLoaded() in run() decides from this parse whether the final state is 261
					// or 263.
					lyricModel.load(new InputStreamReader(stream, "UTF-8"));
				}
			} catch (Exception e1) {
				e1.printStackTrace();
				// Any failure while fetching or parsing swaps in a new empty parser, so no partly
				// filled model is kept.
				lyricModel = null;
				lyricModel = new LrcParser();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (stream != null) {
				try { stream.close(); } catch (Exception e2) {}
				stream = null;
			}

			if (connection != null) {
				try { connection.disconnect(); } catch (Exception e1) {}
				connection = null;
			}
		}
	}

	/**
	 * @return MediaItem
	 */
	public MediaItem getMediaItem() {
		return mediaItem;
	}

	/**
	 * 停止线程 
	 */
	public void cancel() {
		// Set first so the worker's checks see it even if the closing below fails. When no request
		// is open, stream or connection is null and the resulting exception is ignored.
		cancelled = true;
		// Closing ends a request in flight; the worker's finally blocks release them again.
		try { stream.close(); } catch (Exception e) {}
		try { connection.disconnect(); } catch (Exception e) {}
		// Wakes the thread if it is blocked in an interruptible call.
		interrupt();
	}

	/**
	 * 返回当前线程的状态
	 * @return 整数
	 */
	public int getSearchState() {
		return state;
	}

	@Override
	public void run() {
		// Each step is skipped once cancel() has been called.
		if (!cancelled)
			beginLocalSearch(mediaItem.title, mediaItem.artist, mediaItem.displayName);

		if (!cancelled && !lyricModel.isLoaded())
			searchLyricOnline(mediaItem.title, mediaItem.artist, mediaItem.displayName, mediaItem.mimeType, mediaItem.duration);

		// Cancellation takes priority over a loaded lyric when the final state is chosen.
		if (cancelled) {
			state = 273;
		} else if (lyricModel.isLoaded()) {
			state = 261;
		} else {
			state = 263;
		}
	}
}
