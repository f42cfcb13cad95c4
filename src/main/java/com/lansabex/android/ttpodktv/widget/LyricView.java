/*
 * Editable text view that shows lyrics for the current track and lets the user type their own.
 * loadLyric starts, keeps or replaces a static LyricSearchThread, depending on whether the track
 * equals the one being searched, and posts updateRunnable. setTextArray writes lines into the view
 * without blank or slogan lines, and getTextArray splits the edited text back into lines.
 * clearLyric cancels the search and empties the view.
 */
package com.lansabex.android.ttpodktv.widget;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.widget.EditText;

import com.lansabex.android.ttpodktv.app.proc.LyricSearchThread;
import com.lansabex.android.ttpodktv.component.media.MediaItem;

public class LyricView extends EditText {
    final String localSearchText = "本地搜索中...";

    final String onlineSearchText = "网络搜索中...";

    final String noLyricText = "没有找到歌词，点击手动输入";

    private final String slogan = "好音质,天天动听";

    /**
     * Matches only at the start of a line, so a line that begins with the slogan is dropped even
     * when more text follows it. The line must not be null.
     */
    private boolean isSlogan(final String line) {
        return line.startsWith(slogan);
    }

    /**
     * Static and shared across views, so a new search from any LyricView cancels the previous one.
     */
    public static LyricSearchThread lyricTask = null;

    Handler handler = new Handler();

    /**
     * Lines cached for the current track. loadLyric reuses them when the same item is loaded
     * again.
     */
    private String[] lines = null;

    LyricStatusListener loadListener = null;

    public void stopUpdates() {
        handler.removeCallbacks(updateRunnable);
    }

    public LyricView(final Context context, final AttributeSet attrs) {
        super(context, attrs);

    }

    public LyricView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);

    }

    public LyricView(final Context context) {
        super(context);
    }

    /**
     * There are three cases. With no search yet, it starts one. For the same item as the current
     * search, it shows the cached lines and reports 261 to the listener, or reposts updateRunnable
     * when nothing is cached. For a different item, it cancels the old search, blanks the view and
     * starts a new one. Only the last case clears the text shown; the first does not.
     */
    public void loadLyric(final MediaItem item) {
        if (item != null) {
            if (lyricTask == null) {
                lines = null;
                handler.removeCallbacks(updateRunnable);
                lyricTask = new LyricSearchThread(item);
                lyricTask.start();
                handler.post(updateRunnable);
            } else if (item.equals(lyricTask.getMediaItem())) {
                handler.removeCallbacks(updateRunnable);
                if (lines != null) {
                    setTextArray(lines);
                    if (loadListener != null) {
                        loadListener.onStatusChanged(261);
                    }
                } else {
                    handler.post(updateRunnable);
                }
            } else {
                lines = null;
                handler.removeCallbacks(updateRunnable);
                lyricTask.cancel();
                lyricTask = null;
                lyricTask = new LyricSearchThread(item);
                setText(null);
                lyricTask.start();
                handler.post(updateRunnable);
            }
        } else {
            clearLyric();
        }
    }

    public void clearLyric() {
        lines = null;
        if (lyricTask != null) {
            lyricTask.cancel();
            lyricTask = null;
        }
        setText(null);
    }

    /**
     * Blank or empty text leaves lines unchanged, so the last cached array is returned.
     */
    public String[] getTextArray() {
        final String text = getText().toString().trim();
        if ((text != null) && (text.length() != 0)) {
            lines = text.split("\n");
        }

        return lines;
    }

    public void setLyricLoadListener(final LyricStatusListener listener) {
        loadListener = listener;
    }

    /**
     * Keeps each line with a trailing "\n" and drops null, blank and slogan lines, so {"a", " ",
     * "b"} gives "a\nb\n". A null or empty array clears the view.
     */
    public void setTextArray(final String[] textArray) {
        final StringBuffer bf = new StringBuffer();

        if ((textArray != null) && (textArray.length > 0)) {
            for (int i = 0; i < textArray.length; i++) {
                if ((textArray[i] != null) && (textArray[i].trim().length() != 0)) {
                    if (!isSlogan(textArray[i])) {
                        bf.append(textArray[i] + "\n");
                    }
                }
            }

            setText(bf.toString());

        } else {
            setText(null);
        }
    }

    @Override
    public void setVisibility(final int visibility) {
        super.setVisibility(visibility);
    }

    Runnable updateRunnable = new LyricViewStatusTask(this);
}
