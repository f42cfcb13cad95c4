/*
 * Gathers pictures for a MediaItem into picItems on its own thread. It first reads image files
 * already in the app's picture folder, then, if there are fewer than AppConstants.downloadNum and
 * the network is up, queries the Google image search service. Each result page is parsed as JSON,
 * and results that are too small are dropped. The rest are downloaded into the picture folder
 * under a name built from searchKey and the result's imageId, and only items whose file was saved
 * and decodes as a bitmap are kept. cancel() may be called from another thread; it stops further
 * requests and empties the list, while callers poll getSearchState() and read getPicItems().
 */
package com.lansabex.android.ttpodktv.app.proc;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.lansabex.android.ttpodktv.MainActivity;
import com.lansabex.android.ttpodktv.component.media.MediaItem;
import com.lansabex.android.ttpodktv.component.picmodel.PicItem;
import com.lansabex.android.ttpodktv.util.AppConstants;
import com.lansabex.android.ttpodktv.util.ImageFilenameFilter;
import com.lansabex.android.ttpodktv.util.StorageUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * @category 搜索图片的线程
 */
public class PicSearchThread extends Thread {
	// 状态码，由 getSearchState() 返回
	private volatile int state = 257;
	/**
	 * Fixed query parameters for the image search; fileType is also the extension given to saved
	 * files.
	 */
	private String imageColor = "color";
	private String imageSize = "large";
	private String language = "zh-CN";
	private String searchKey = null;
	private String fileType = "jpg";
	/**
	 * Holds PicItem objects; it is filled on the worker thread and cleared by cancel().
	 */
	private ArrayList picItems = new ArrayList();
	/**
	 * Volatile because cancel() and isNetworkAvailable() set it while the worker's loops read it.
	 */
	private volatile boolean cancelled = false;
	private MediaItem mediaItem = null;

	/**
	 * @param mediaItem mediaItem
	 */
	public PicSearchThread(MediaItem mediaItem) {
		this.mediaItem = mediaItem;
		// Title and artist joined by a hyphen, with an empty artist for null, e.g. Song-Singer or
		// Song-; it selects cached files and prefixes saved file names.
		searchKey = new StringBuilder().append(mediaItem.title).append("-").append((mediaItem.artist == null ? "" : mediaItem.artist)).toString();
	}

	/**
	 * @param mediaItem mediaItem
	 * @return ArrayList
	 */
	public static ArrayList loadCachedPics(MediaItem mediaItem) {
		// Does the same scan as loadLocalPics but returns a new list instead of filling picItems.
		// It returns null when the item is null, the folder can't be obtained or listing fails,
		// and an empty list when no file matches.
		ArrayList cached = null;
		if (mediaItem == null)
			return cached;

		File outputDir = StorageUtils.getOrCreateDir(AppConstants.APP_DIR + AppConstants.PIC_DIR, false);
		if (outputDir == null)
			return cached;

		String searchKey = new StringBuilder().append(mediaItem.title).append("-").append((mediaItem.artist == null ? "" : mediaItem.artist)).toString();
		// Which names count as matching searchKey is decided by ImageFilenameFilter.
		File[] fileItems = outputDir.listFiles(new ImageFilenameFilter(searchKey));
		if (fileItems == null)
			return cached;

		cached = new ArrayList();
		Bitmap bitmap = null;
		PicItem picItem = null;
		String fileName = null;
		for (File file : fileItems) {
			try {
				fileName = file.getCanonicalPath();
				// Each file is fully decoded only to read its size; files that don't decode are
				// skipped, and the bitmap is recycled at once to free its pixels.
				bitmap = BitmapFactory.decodeFile(fileName);
				if (bitmap != null) {
					picItem = new PicItem();
					picItem.filePath = fileName;
					picItem.height = bitmap.getHeight();
					picItem.width = bitmap.getWidth();
					cached.add(picItem);
					bitmap.recycle();
					bitmap = null;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return cached;
	}

	/**
	 * @param start 起始序号
	 * @param count 本次数量
	 * @description 搜索google图片
	 * 
	 */
	private void searchPicsPage(int start, int count) {
		// Accepts 1 to 8 results per page; run() may pass a remainder of 0, which returns here
		// without a request.
		if (count < 1 || count > 8)
			return;

		StringBuffer picUrlBuffer = new StringBuffer();
		picUrlBuffer.append("https://ajax.googleapis.com/ajax/services/search/images?");
		picUrlBuffer.append("q=");

		// The query is the artist when non-blank, otherwise the title; searchKey is not used for
		// the query.
		if (mediaItem != null && mediaItem.artist != null && mediaItem.artist.trim().length() > 0)
			picUrlBuffer.append(URLEncoder.encode(mediaItem.artist));
		else if (mediaItem != null)
			picUrlBuffer.append(URLEncoder.encode(mediaItem.title));

		picUrlBuffer.append("&v=1.0");
		picUrlBuffer.append("&as_filetype=").append(fileType);
		picUrlBuffer.append("&imgc=").append(imageColor);
		picUrlBuffer.append("&imgsz=").append(imageSize);
		picUrlBuffer.append("&start=").append(start);
		picUrlBuffer.append("&rsz=").append(count);
		picUrlBuffer.append("&hl=").append(language);

		try {
			// The request starts only if not yet cancelled; the result loop checks again before
			// each item.
			if (cancelled == false) {
				URL picUrl = new URL(picUrlBuffer.toString());
				HttpURLConnection connection = (HttpURLConnection) picUrl.openConnection();
				connection.setConnectTimeout(30000);
				connection.setReadTimeout(30000);
				StringBuilder jsonBuffer = new StringBuilder();
				String line = "";
				InputStream inputStream = connection.getInputStream();
				InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
				BufferedReader reader = new BufferedReader(inputStreamReader);

				// The whole body is read into one string before JSON parsing, with the lines
				// joined without newlines.
				while ((line = reader.readLine()) != null) 	{
					jsonBuffer.append(line);
				}

				if (inputStream != null) {
					try { inputStream.close(); } catch (IOException e) { e.printStackTrace(); }
				}

				if (inputStreamReader != null) {
					try { inputStreamReader.close(); } catch (IOException e) { e.printStackTrace(); }
				}

				if (reader != null) {
					try { reader.close(); } catch (IOException e) { e.printStackTrace(); }
				}

				if (connection != null) {
					try { connection.disconnect(); } catch (Exception e) {}
				}

				// A body that is not JSON, or one missing responseData or results, throws here and
				// the catch below abandons the page.
				JSONObject jObject = new JSONObject(jsonBuffer.toString());
				JSONObject responseObject = jObject.getJSONObject("responseData");
				JSONArray results = responseObject.getJSONArray("results");
				JSONObject item = null;
				int index = start;
				PicItem picItem = null;
				// index counts absolute result positions from start, and index minus start is the
				// entry within this page; with start 12 and 5 results it runs 12 to 16 over
				// entries 0 to 4. A failure on one item, such as a non-numeric size, ends the rest
				// of the page through the outer catch, while items already added stay.
				for (; index < results.length() + start && !cancelled; index++) {
					item = results.getJSONObject(index - start);
					picItem = new PicItem();
					picItem.height = Integer.valueOf(item.getString("height"));
					picItem.width = Integer.valueOf(item.getString("width"));
					picItem.thumbWidth = Integer.valueOf(item.getString("tbWidth"));
					picItem.thumbHeight = Integer.valueOf(item.getString("tbHeight"));
					picItem.url = item.getString("url");
					picItem.thumbUrl = item.getString("tbUrl");
					picItem.title = item.getString("title");
					picItem.altText = item.getString("imageId");

					// Results under 300 pixels high or 200 wide are skipped before any download.
					if (picItem.height < 300 || picItem.width < 200)
						continue;

					downloadPic(picItem, index);
					// Only items whose file was saved get filePath, so only those are kept.
					if (picItem.filePath != null && picItem.filePath.trim().length() > 0)
						picItems.add(picItem);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * @param picItem picItem
	 * @param i 结果序号
	 */
	private void downloadPic(PicItem picItem, int i) {
		InputStream is = null;
		HttpURLConnection connection = null;
		try {
			if (cancelled == false) {
				// Connect and read timeouts here are 20 seconds, against 30 for the search
				// request.
				connection = (HttpURLConnection)((new URL(picItem.url)).openConnection());
				connection.setDoInput(true);
				connection.setReadTimeout(20000);
				connection.setConnectTimeout(20000);
				connection.connect();
				is = connection.getInputStream();
				if (is != null) {
					// The name is searchKey, the server-supplied imageId and the extension, e.g.
					// Song-Singer-abc.jpg; saveImageFile checks where such a name resolves before
					// writing.
					String fileName = searchKey + "-" + picItem.altText + "." + fileType;
					// filePath stays null unless saveImageFile returns true, and searchPicsPage
					// keeps the item only when it is set.
					if (saveImageFile(fileName, is, picItem))
						picItem.filePath = AppConstants.APP_DIR + AppConstants.PIC_DIR + fileName;
				}

			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (is != null)
				try { is.close(); } catch (Exception e) { }

			if (connection != null)
				try { connection.disconnect(); } catch (Exception e) {}
		}
	}

	/**
	 * @param fileName fileName
	 * @param is is
	 * @param picItem picItem
	 * @return Boolean
	 */
	private boolean saveImageFile(String fileName, InputStream is, PicItem picItem) {
		// Names that resolve anywhere other than directly inside the picture folder, such as ones
		// holding a path separator or .., are rejected and nothing is written.
		if (!isInPicDir(fileName))
			return false;

		// An existing file that decodes is left untouched and false is returned, so this result
		// gets no filePath; an existing file that does not decode is deleted and downloaded again.
		if (StorageUtils.fileExists(AppConstants.APP_DIR + AppConstants.PIC_DIR, fileName)) {
			Bitmap bitmap = BitmapFactory.decodeFile(AppConstants.APP_DIR + AppConstants.PIC_DIR + fileName);
			if (bitmap != null) {
				bitmap.recycle();
				bitmap = null;
				return false;
			} else {
				StorageUtils.deleteFile(AppConstants.APP_DIR + AppConstants.PIC_DIR, fileName);
			}
		}

		File picFile = StorageUtils.getOrCreateFile(AppConstants.APP_DIR + AppConstants.PIC_DIR, fileName, true);
		// Creates a .nomedia file in the folder, which makes Android's media scanner skip it.
		StorageUtils.ensureFile(AppConstants.APP_DIR + AppConstants.PIC_DIR + ".nomedia", true);
		FileOutputStream fos = null;
		boolean saved = true;
		try {
			fos = new FileOutputStream(picFile);
			// Copies in 10 KB chunks until read returns -1 at end of stream.
			byte[] bs = new byte[10240];
			int size = -1;
			while ((size = is.read(bs)) != -1) {
				fos.write(bs, 0, size);
			}

			if (fos != null) {
				// fos is nulled after a successful close so the finally block does not close it a
				// second time.
				try { fos.close(); fos = null; } catch (Exception ignore) {}
			}
		} catch (Exception e) {
			e.printStackTrace();
			saved = false;
		} finally {
			if (fos != null) {
				try { fos.close(); } catch (Exception ignore) {}
			}
			// Whatever happened above, the written file is kept only if it is non-empty and
			// decodes as a bitmap; otherwise it is deleted and false is returned, so truncated or
			// non-image downloads leave nothing behind.
			if (picFile != null && picFile.exists() && picFile.length() > 0) {
				Bitmap bitmap = BitmapFactory.decodeFile(AppConstants.APP_DIR + AppConstants.PIC_DIR + fileName);
				if (bitmap == null) {
					picFile.delete();
					picFile = null;
					saved = false;
				} else {
					bitmap.recycle();
					bitmap = null;
				}
			} else {
				picFile.delete();
				picFile = null;
				saved = false;
			}
		}
		return saved;
	}

	/**
	 * @param fileName fileName
	 * @return 文件直接位于图片目录下时返回true
	 */
	private static boolean isInPicDir(String fileName) {
		try {
			// Both paths are made canonical so that .. and symbolic links are resolved before the
			// parents are compared; for a plain name like a.jpg the parent is the folder itself
			// and the check passes. Any IOException counts as outside.
			File base = new File(AppConstants.APP_DIR + AppConstants.PIC_DIR).getCanonicalFile();
			File target = new File(AppConstants.APP_DIR + AppConstants.PIC_DIR + fileName).getCanonicalFile();
			return base.equals(target.getParentFile());
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * @description 载入本地图片
	 */
	private void loadLocalPics() {
		// Same scan as loadCachedPics, but it adds to picItems and first sets the state reported
		// while local files are read.
		state = 258;

		File outputDir = StorageUtils.getOrCreateDir(AppConstants.APP_DIR + AppConstants.PIC_DIR, false);
		if (outputDir == null)
			return;

		File[] fileItems = outputDir.listFiles(new ImageFilenameFilter(searchKey));
		if (fileItems == null)
			return;

		Bitmap bitmap = null;
		PicItem picItem = null;
		String fileName = null;
		for (File file : fileItems) {
			try {
				fileName = file.getCanonicalPath();
				bitmap = BitmapFactory.decodeFile(fileName);

				if (bitmap != null) {
					picItem = new PicItem();
					picItem.filePath = fileName;
					picItem.height = bitmap.getHeight();
					picItem.width = bitmap.getWidth();
					picItems.add(picItem);
					bitmap.recycle();
					bitmap = null;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * @description 网络是否可用
	 * @return 网络可用时返回true
	 */
	public boolean isNetworkAvailable() {
		// Side effect: sets cancelled when the network is down. An earlier cancel() stays in force.
		if (MainActivity.isNetworkConnected()) {
			return true;
		} else {
			cancelled = true;
			return false;
		}
	}

	/**
	 * @description 停止线程 
	 */
	public void cancel() {
		// The list is cleared at once, but a download already under way may still add one item
		// before the worker next checks cancelled.
		state = 262;
		cancelled = true;
		interrupt();
		picItems.clear();
	}

	/**
	 * @return PicItem
	 */
	public ArrayList getPicItems() {
		return picItems;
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
		loadLocalPics();

		// The result is ignored; only the effect on cancelled matters for the check below.
		isNetworkAvailable();
		int localCount = picItems.size();
		if (!cancelled && localCount < AppConstants.downloadNum) {
			state = 259;
			// localCount is below downloadNum here, so this is 1 only when localCount is 0.
			// With downloadNum 8 and 3 local pictures, there are no full pages and one page of
			// 5 starts at offset + 3. With 0 local pictures there is one page of 8, and the zero
			// remainder is skipped.
			int connections = (AppConstants.downloadNum - localCount) / AppConstants.downloadNum;
			int i = 0;
			// Math.random() times 50, truncated, gives a starting offset from 0 to 49, shifting
			// the window of results on each run.
			int offset = (int)(Math.random() * 50);
			for (; i < connections; i++) {
				if (cancelled == false)
					searchPicsPage(offset + localCount + (AppConstants.downloadNum * i), AppConstants.downloadNum);
			}

			if (cancelled == false)
				searchPicsPage(offset + localCount + (i * AppConstants.downloadNum), (AppConstants.downloadNum - localCount) % AppConstants.downloadNum);
		}

		// The final state depends only on whether any picture, local or downloaded, was collected;
		// cancelled is not consulted here.
		if (picItems.size() == 0) {
			state = 261;
		} else {
			state = 260;
		}
	}
}
