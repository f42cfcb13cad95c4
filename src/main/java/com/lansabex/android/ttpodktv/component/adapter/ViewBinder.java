/*
 * Hook for custom binding of one cursor column into a view; returning true makes
 * SongCursorAdapter.bindView skip its default handling.
 */
package com.lansabex.android.ttpodktv.component.adapter;

import android.database.Cursor;
import android.view.View;

public interface ViewBinder
{
	boolean bindViewValue(View view, Cursor cursor, int columnIndex);
}
