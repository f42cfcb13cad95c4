/*
 * Runs the media list query off the UI thread and hands the resulting Cursor to a CursorListener
 * on the UI thread. doInBackground runs the query, and onPostExecute passes the cursor on unless
 * notifyListener has been cleared.
 */
package com.lansabex.android.ttpodktv.app.proc;

import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;

import com.lansabex.android.ttpodktv.component.media.MediaList;

public class MediaQueryTask extends AsyncTask<Void, Void, Cursor> {
	private CursorListener listener = null;
	private Context context = null;
	/**
	 * Set to false before the task finishes to drop the result without calling the listener.
	 */
	public boolean notifyListener = true;

	public MediaQueryTask(CursorListener listener, Context context) {
		this.listener = listener;
		this.context = context;
	}

	protected Cursor queryMedia(Void... params) {
		return MediaList.getMediaListCursor(context);
	}

	protected void onQueryFinished(Cursor cursor) {
		if (notifyListener)
			listener.onCursorLoaded(cursor);

		super.onPostExecute(cursor);
	}

	@Override
	protected Cursor doInBackground(Void... params) {
		return queryMedia(params);
	}

	@Override
	protected void onPostExecute(Cursor cursor) {
		onQueryFinished(cursor);
	}

}
