/*
 * Callback through which MediaQueryTask hands over its finished Cursor.
 */
package com.lansabex.android.ttpodktv.app.proc;

import android.database.Cursor;

public interface CursorListener {
	public void onCursorLoaded(Cursor cursor);
}
