/*
 * Supplies the display text for a cursor's current row; when set,
 * SongCursorAdapter.convertToString uses it before any other source.
 */
package com.lansabex.android.ttpodktv.component.adapter;

import android.database.Cursor;

public interface CursorTextProvider
{
	public CharSequence getDisplayText(Cursor cursor);
}
