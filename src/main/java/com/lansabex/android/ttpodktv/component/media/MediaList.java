/*
 * Keeps one shared cursor over the device's external audio MediaStore table, sorted by title, and
 * turns its rows into MediaItem objects. getMediaListCursor opens the cursor lazily and records
 * its row count. getMediaItem reopens the cursor if needed and reads one row by position. close
 * releases the cursor so that the next call queries again. The cursor, the count and the lock are
 * all static, so every caller in the process shares them.
 */
package com.lansabex.android.ttpodktv.component.media;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import com.lansabex.android.ttpodktv.GlobalFlags;
import com.lansabex.android.ttpodktv.util.DebugLog;

public class MediaList {
    /**
     * volatile lets the unlocked null-or-closed check in getMediaListCursor see a cursor assigned
     * by another thread.
     */
    private static volatile Cursor cursor = null;

    private static Object cursorLock = new Object();

    /**
     * Row count from the last query that returned a cursor. It keeps its old value when a query
     * returns null, and close does not reset it.
     */
    private static int count = 0;

    public static int getCount() {
        return count;
    }

    /**
     * Uses a double check: the outer test skips locking when a live cursor exists, and the inner
     * test under cursorLock stops two threads from both running the query. Returns null if the
     * resolver query returns null.
     */
    public static Cursor getMediaListCursor(final Context context) {
        DebugLog.logMethod("MediaList", "getMediaListCursor",
                "查看所有歌曲信息");
        if ((cursor == null) || (cursor.isClosed())) {
            synchronized (cursorLock) {
                if ((cursor == null) || (cursor.isClosed())) {

                    final String[] projection = new String[] {
                            MediaStore.Audio.Media._ID,
                            MediaStore.Audio.Media.DISPLAY_NAME,
                            MediaStore.Audio.Media.TITLE,
                            MediaStore.Audio.Media.DURATION,
                            MediaStore.Audio.Media.ARTIST,
                            MediaStore.Audio.Media.ALBUM,
                            MediaStore.Audio.Media.YEAR,
                            MediaStore.Audio.Media.MIME_TYPE,
                            MediaStore.Audio.Media.SIZE,
                            MediaStore.Audio.Media.DATA
                    };

                    final String[] mediaFilter = new String[] {
                            "audio/*",
                            "audio/x-ms-wma"
                    };

                    // Every column and every row is fetched, so all the columns the MediaItem
                    // constructor looks up are present.
                    cursor = context.getContentResolver()
                            .query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                                    null,    // projection
                                    null,    // selection
                                    null,    // selectionArgs
                                    MediaStore.Audio.Media.TITLE // sortOrder
                            );

                    if (cursor != null) {
                        count = cursor.getCount();
                        DebugLog.logParamsWithContext("MediaList", "getMediaListCursor",
                                new String[]{"mCount"}, new String[]{count + ""}, "查到的歌手数");
                    }

                    // In debug mode this loop walks the whole cursor and leaves it past the last
                    // row. getMediaItem still works afterwards because it moves by absolute
                    // position.
                    if (GlobalFlags.debugEnabled && cursor != null) {
                        while (cursor.moveToNext()) {
                            StringBuffer bf = new StringBuffer();
                            for (int i = 0; i < cursor.getColumnCount(); i++) {
                                bf.append(cursor.getString(i) + "   ");
                            }
                            DebugLog.logMethod("MediaList", "bindView", bf.toString()
                                    + "  \n");
                        }
                    }

                }
            }
        }

        return cursor;
    }

    /**
     * Returns null when no cursor can be opened, or when position lies outside 0 to count-1,
     * because moveToPosition then returns false. Reading a row moves the shared cursor as a side
     * effect.
     */
    public static synchronized MediaItem getMediaItem(final Context context,
                                         final int position) {
        MediaItem item = null;
        if ((cursor == null) || (cursor.isClosed())) {
            getMediaListCursor(context);
        }

        if ((cursor != null) && (!cursor.isClosed())
                && (cursor.moveToPosition(position))) {
            item = new MediaItem(cursor);
        }

        return item;
    }

    /**
     * Clears the field even when the cursor is already closed, so the next getMediaListCursor or
     * getMediaItem runs a fresh query.
     */
    public static synchronized void close() {
        if ((cursor != null) && (!cursor.isClosed()))
            cursor.close();
        cursor = null;
    }
}
