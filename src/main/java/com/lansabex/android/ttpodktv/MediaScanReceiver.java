package com.lansabex.android.ttpodktv;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.lansabex.android.ttpodktv.app.proc.MediaQueryTask;
import com.lansabex.android.ttpodktv.component.media.MediaList;
import com.lansabex.android.ttpodktv.util.DebugLog;

class MediaScanReceiver extends BroadcastReceiver {
	final MainActivity activity;

	MediaScanReceiver(MainActivity activity) {
		this.activity = activity;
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
