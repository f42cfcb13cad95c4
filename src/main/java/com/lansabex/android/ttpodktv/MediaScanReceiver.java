package com.lansabex.android.ttpodktv;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;

import com.lansabex.android.ttpodktv.app.proc.MediaQueryTask;
import com.lansabex.android.ttpodktv.component.media.MediaList;
import com.lansabex.android.ttpodktv.util.DebugLog;

class MediaScanReceiver extends BroadcastReceiver implements MediaScannerConnection.OnScanCompletedListener, Runnable {
	final MainActivity activity;

	MediaScanReceiver(MainActivity activity) {
		this.activity = activity;
	}

	/**
	 * A scan asked for through MediaScannerConnection ends here, on the scanner's thread, and is
	 * handled on the main thread as a scanner-finished broadcast.
	 */
	public void onScanCompleted(String path, Uri uri) {
		activity.handler.post(this);
	}

	public void run() {
		onReceive(activity, new Intent(Intent.ACTION_MEDIA_SCANNER_FINISHED));
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// Only a scanner-finished broadcast triggers a new query. Scanner-started is ignored.
		if (!Intent.ACTION_MEDIA_SCANNER_STARTED.equals(intent.getAction())
				&& Intent.ACTION_MEDIA_SCANNER_FINISHED.equals(intent.getAction())) {
			DebugLog.logMethod("MainActivity",
					"ScanSdReceiver onReceive", "开始扫描歌曲完成");
			MainActivity.scanCompleted = true; 
			// 取消上一次没完成的查询任务
			if (activity.mediaQueryTask != null) {
				// The older task keeps running but stops reporting, so only the newest result
				// reaches the activity.
				activity.mediaQueryTask.notifyListener = false;
			}
			// MediaList keeps its cursor until closed, so the new query sees the scanned songs.
			MediaList.close();
			activity.mediaQueryTask = new MediaQueryTask(activity, activity);
			activity.mediaQueryTask.execute();
		}
	}
}
