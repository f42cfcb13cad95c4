/*
 * Robolectric tests of lyric display and parsing. The first three launch MainActivity through the
 * Host and PlaybackTest helpers, write a .trc file into the app's lyric folder, tap a song, and
 * read TyricView's private fields by reflection. The rest run TyricParser and LrcParser directly
 * on strings and check line times, word times, pauses and ordering.
 */
package com.lansabex.android.ttpodktv;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Looper;

import com.lansabex.android.ttpodktv.component.lyric.LrcParser;
import com.lansabex.android.ttpodktv.component.lyric.TyricLine;
import com.lansabex.android.ttpodktv.component.lyric.TyricParser;
import com.lansabex.android.ttpodktv.util.AppConstants;
import com.lansabex.android.ttpodktv.widget.TyricView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;

import stubs.Host;

@RunWith(RobolectricTestRunner.class)
public class LyricDisplayTest {
    /**
     * Host.setUp runs before the launch so that the activity starts against the prepared host.
     */
    private MainActivity start() throws Exception {
        Host.setUp();
        return PlaybackTest.launch();
    }

    /** The line the view shows at the song's position, once its timer has run and asked for updates. */
    private static Object lineAt(MainActivity activity, int position) throws Exception {
        // Seeks 100 ms early, then advances the main looper's clock by 100 ms so queued work runs
        // at the target time. The real 300 ms sleep gives the view's timer time to post, and the
        // final idle runs what it posted.
        activity.seekTo(position - 100);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        return ReflectionHelpers.getField(activity.lyricPanel, "currentLine");
    }

    @Test
    public void showsTheSongsTimedLyricWordByWord() throws Exception {
        MainActivity activity = start();
        File folder = new File(AppConstants.APP_DIR + AppConstants.TRC_DIR);
        folder.mkdirs();
        // Gives two timed lines: one at 1000 ms with "Hel" for 500 ms, "lo " for 500 ms and a
        // trailing 300, and one at 3000 ms with "wor" and "ld" for 400 ms each. The [ar:] and
        // [ti:] tags are not lyric lines.
        Files.write(new File(folder, "Bob - Apple Tree.trc").toPath(),
                "[ar:Bob]\n[ti:Apple Tree]\n[0:1.0]<500>Hel<500>lo <300>\n[0:3.0]<400>wor<400>ld\n"
                        .getBytes(StandardCharsets.UTF_8));
        PlaybackTest.tapSong(activity, 0);
        TyricView view = activity.lyricPanel;
        Host.waitFor(() -> view.parser != null && view.parser.isLoaded());

        // At 1200 ms the first line is 200 ms into "Hel", so the filled width must be more than
        // zero but less than the whole line.
        Object line = lineAt(activity, 1200);
        assertEquals(1000, ((TyricLine) ReflectionHelpers.getField(line, "line")).getLineTime());
        int filled = (Integer) ReflectionHelpers.getField(line, "charsWidth")
                + (Integer) ReflectionHelpers.getField(line, "charOffset");
        assertTrue(filled > 0 && filled < (Integer) ReflectionHelpers.getField(line, "textWidth"));

        // The first line is sung to its end; the next, entered in its second word, fills its first word and part
        // of the second.
        lineAt(activity, 2900);
        // At 3500 ms the second line is 500 ms in: "wor" (400 ms) is done and "ld" is 100 ms
        // along, so the fill is at least the width of "wor" and less than the whole line.
        line = lineAt(activity, 3500);
        assertEquals("world", ReflectionHelpers.getField(line, "text"));
        filled = (Integer) ReflectionHelpers.getField(line, "charsWidth")
                + (Integer) ReflectionHelpers.getField(line, "charOffset");
        assertTrue(filled < (Integer) ReflectionHelpers.getField(line, "textWidth"));
        assertTrue(filled >= (int) ((Paint) ReflectionHelpers.getField(view, "paint")).measureText("wor"));
    }

    @Test
    public void aSongWithoutLyricSaysSo() throws Exception {
        MainActivity activity = start();
        // The second song has no lyric file, so the highlighted line should become the no_lryic
        // text.
        PlaybackTest.tapSong(activity, 1);
        Host.waitFor(() -> {
            Object info = ReflectionHelpers.getField(activity.lyricPanel, "highlightLine");
            return info != null && activity.getString(R.string.no_lryic).equals(ReflectionHelpers.getField(info, "text"));
        });
        // drawHighlight draws the message only when it fits the line's width
        Object info = ReflectionHelpers.getField(activity.lyricPanel, "highlightLine");
        int textWidth = (Integer) ReflectionHelpers.getField(info, "textWidth");
        assertTrue(textWidth > 0 && textWidth <= (Integer) ReflectionHelpers.getField(info, "availableWidth"));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void thePanelDrawsALinesLeadInBarsAndThenTheEmptyPanel() throws Exception {
        MainActivity activity = start();
        File folder = new File(AppConstants.APP_DIR + AppConstants.TRC_DIR);
        folder.mkdirs();
        // The single line starts at 4000 ms. Seen from 1000 ms, 3000 ms before it starts, the view
        // is expected to count 3 left bars.
        Files.write(new File(folder, "Bob - Apple Tree.trc").toPath(),
                "[0:4.0]<500>Hel<500>lo\n".getBytes(StandardCharsets.UTF_8));
        PlaybackTest.tapSong(activity, 0);
        TyricView view = activity.lyricPanel;
        Host.waitFor(() -> view.parser != null && view.parser.isLoaded());
        lineAt(activity, 1000);
        assertEquals(3, (int) ReflectionHelpers.getField(view, "leftBarCount"));
        Canvas canvas = new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888));
        view.draw(canvas);
        view.reset();
        view.draw(canvas);
        // A new Canvas starts at save count 1, so getting 1 back after both draws means every save
        // made while drawing, with a line and after reset, was restored.
        assertEquals(1, canvas.getSaveCount());
    }

    @Test
    public void timeTagFractionsAreDecimalSeconds() throws Exception {
        TyricParser parser = new TyricParser();
        parser.parseLines(new String[] { "[0:1.5]<100>x" });
        // The fraction is read as a decimal part of a second: [0:1.5] gives 1500 ms and [0:2.25]
        // gives 2250 ms, both through parseLines and through load.
        assertEquals(1500, parser.getLine(0).getLineTime());
        parser.load(new StringReader("[0:2.25]<100>y\n"));
        assertEquals(2250, parser.getLine(0).getLineTime());
        LrcParser lrc = new LrcParser();
        lrc.load(new StringReader("[00:01.50]half\n[00:01.100]tenth\n"));
        // In LRC, .100 is 100 ms, so "tenth" at 1100 ms sorts before "half" at 1500 ms.
        assertArrayEquals(new String[] { "tenth", "half" }, lrc.getLines());
    }

    @Test
    public void tyricLinesAreInTimeOrderWithWordTimesAndPauses() {
        TyricParser parser = new TyricParser();
        // The lines are given out of time order, and the [ti:] tag is not counted as a line.
        parser.parseLines(new String[] { "[ti:Song]", "[0:3.0]<400>wor<400>ld", "[0:1.0]<500>Hel<200><300>lo <300>" });
        assertEquals(2, parser.size());
        TyricLine first = parser.getLine(0);
        assertEquals(1000, first.getLineTime());
        assertEquals(3000, parser.getLine(1).getLineTime());
        assertEquals(2, first.wordCount());
        assertEquals("Hel", first.getWord(0));
        assertEquals("lo ", first.getWord(1));
        assertEquals(500, first.getWordDuration(0));
        // Back-to-back tags make the first a pause after the word.
        assertEquals(200, first.getCharTime(0));
        assertEquals(300, first.getWordDuration(1));
        assertEquals(1000, first.getDuration());
        assertEquals(300, first.endTime);
        assertEquals(0, first.indexAt(1499));
        assertEquals(1, first.indexAt(1500));
        assertEquals(1, first.indexAt(9000));
        // findLine gives -1 before the first line, and a line stays current up to the next line's
        // start.
        assertEquals(-1, parser.findLine(999));
        assertEquals(0, parser.findLine(2999));
        assertEquals(1, parser.findLine(3000));
    }

    @Test
    public void lrcTagsAreNotLyricAndEachTimeTagGivesARow() throws Exception {
        LrcParser parser = new LrcParser();
        // Metadata tags, the untimed line and the unreadable [xx:01] tag give no rows. The line
        // with two time tags appears at 1000 and at 9000 ms, and the rows are sorted by time.
        parser.load(new StringReader("[ar:Bob]\n[ti:Apple Tree]\n[offset:100]\nno time tag\n"
                + "[00:05.00]second\n[00:01.00][00:09.00]first and last\n[xx:01]bad tag\n"));
        assertTrue(parser.isLoaded());
        assertArrayEquals(new String[] { "first and last", "second", "first and last" }, parser.getLines());
    }
}
