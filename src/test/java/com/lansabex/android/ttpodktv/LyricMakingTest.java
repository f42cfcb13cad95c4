/*
 * Drives the lyric-making flow under Robolectric. openLyricText plays a song and steps from the
 * guide screen to the text editor. The tests then check three paths: lyric text fetched online,
 * typed text timed tap by tap, and the made lyric written to a .trc file and read back through
 * read. The last two tests run TyricMaker and JsonStreamReader on their own, without the activity.
 * Each UI test calls Host.setUp before launching, then moves the main looper forward with
 * Host.waitFor or idleFor so that posted work runs between steps.
 */
package com.lansabex.android.ttpodktv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.lansabex.android.ttpodktv.component.lyric.TyricLine;
import com.lansabex.android.ttpodktv.component.lyric.TyricParser;
import com.lansabex.android.ttpodktv.component.media.MediaItem;
import com.lansabex.android.ttpodktv.component.tyricmaker.PlaybackSource;
import com.lansabex.android.ttpodktv.component.tyricmaker.TyricMaker;
import com.lansabex.android.ttpodktv.parser.error.ParserException;
import com.lansabex.android.ttpodktv.parser.xml.pull.JsonStreamReader;
import com.lansabex.android.ttpodktv.util.AppConstants;
import com.lansabex.android.ttpodktv.util.StringUtils;
import com.lansabex.android.ttpodktv.widget.TyricMakerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.time.Duration;

import stubs.Host;

@RunWith(RobolectricTestRunner.class)
public class LyricMakingTest {
    /**
     * Resets the host, launches the app, plays the song at the given list position and opens the
     * lyric maker. The two visibility checks fix the order, guide_view then edit_view, so a change
     * to that sequence fails here before it fails in the callers.
     */
    private MainActivity openLyricText(int song) throws Exception {
        Host.setUp();
        MainActivity activity = PlaybackTest.launch();
        PlaybackTest.tapSong(activity, song);
        PlaybackTest.click(activity, R.id.make_lryic_button);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.guide_view).getVisibility());
        PlaybackTest.click(activity, R.id.guide_next);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.edit_view).getVisibility());
        return activity;
    }

    /**
     * Builds a fresh parser on every call and swallows any failure to open or load the file, so a
     * caller can poll isLoaded on a new parser until the file exists and parses.
     */
    private static TyricParser read(File file) {
        TyricParser parser = new TyricParser();
        try {
            parser.load(new InputStreamReader(new FileInputStream(file), "UTF-8"));
        } catch (Exception e) {
            // not written yet
        }
        return parser;
    }

    @Test
    public void theLyricTextIsFoundOnline() throws Exception {
        // Song 0 has lyric text from the online search, so the editor fills with it; waitFor polls
        // until the fetched text arrives.
        MainActivity activity = openLyricText(0);
        Host.waitFor(() -> activity.lyricsEditView.getText().toString().equals("Under the apple tree\nSing with me\n"));
        // Each value of the search URL is encoded whole, so '&' or '=' in a title starts no other
        // parameter, and a cut value keeps its length.
        assertEquals("Salt+%26+Pepper%3d", StringUtils.truncate("Salt & Pepper=", 1024));
        // With a limit of 4 the result is "Salt", four characters, so the cut falls before the
        // space that would encode as '+'.
        assertEquals("Salt", StringUtils.truncate("Salt & Pepper", 4));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void typedTextIsTimedTapByTapSavedAndShown() throws Exception {
        MainActivity activity = openLyricText(1);
        // Song 1 has no lyric online, so the editor is left empty with only its hint. Pressing
        // next with empty text raises an alert and keeps the editor open.
        Host.waitFor(() -> "没有找到歌词，点击手动输入".equals(String.valueOf(activity.lyricsEditView.getHint())));
        PlaybackTest.click(activity, R.id.edit_next);
        assertEquals("歌词内容为空，请先编辑歌词", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.edit_view).getVisibility());

        activity.lyricsEditView.setText("Hello world");
        PlaybackTest.click(activity, R.id.edit_next);
        // With text present, next moves on to the maker view.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.maker_view).getVisibility());
        // The song starts again from 0 (50 ms before the loop); the taps come at 1000, 1500 and 2200 ms.
        for (int wait : new int[] { 950, 450, 650 }) {
            // Each click also idles 50 ms. So 950 reaches 1000, then 50 + 450 reaches 1500, and 50
            // + 650 reaches 2200.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(wait));
            PlaybackTest.click(activity, R.id.tm_ib_next);
        }
        // The timing view draws the sung text, the current word and the text still waiting.
        View maker = activity.findViewById(R.id.tyric_maker);
        Canvas canvas = new Canvas(Bitmap.createBitmap(maker.getWidth(), maker.getHeight(), Bitmap.Config.ARGB_8888));
        maker.draw(canvas);
        // A new canvas starts with a save count of 1, so draw must match every save with a
        // restore.
        assertEquals(1, canvas.getSaveCount());
        PlaybackTest.click(activity, R.id.tm_bt_complete);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.play_view).getVisibility());
        // Complete returns to the play view with the made lyric already in the panel, before the
        // saved file is read back.
        assertEquals(800, activity.lyricPanel.parser.getLine(0).getLineTime());

        // The file is named after the artist and title of song 1. waitFor re-reads it until the
        // save has landed.
        File saved = new File(AppConstants.APP_DIR + AppConstants.TRC_DIR, "Carol - Moon River.trc");
        Host.waitFor(() -> read(saved).isLoaded());
        TyricLine line = read(saved).getLine(0);
        // The line starts at 800, 200 ms before the first tap at 1000. The words last 1500 - 1000
        // = 500 and 2200 - 1500 = 700.
        assertEquals(800, line.getLineTime());
        assertEquals("Hello ", line.getWord(0));
        assertEquals(500, line.getWordDuration(0));
        assertEquals("world", line.getWord(1));
        assertEquals(700, line.getWordDuration(1));
    }

    @Test
    public void makerSplitsWordsAndRetimesAfterAStepBack() {
        // One-element arrays let the anonymous source and the seek lambda read and write these
        // values.
        int[] now = { 0 };
        int[] seek = { -1 };
        // Reports the time held in now, with a fixed play state and song name; seekTo and
        // onLyricStatus do nothing.
        PlaybackSource song = new PlaybackSource() {
            public void seekTo(int position) {
            }

            public int getCurrentTime() {
                return now[0];
            }

            public int getPlayState() {
                return 258;
            }

            public String getSongName() {
                return "A - T";
            }

            public void onLyricStatus(int status) {
            }
        };
        MediaItem item = new MediaItem();
        item.title = "T";
        item.artist = "A";
        item.duration = 9000;
        TyricMaker maker = new TyricMaker(new TyricMakerView(RuntimeEnvironment.getApplication()));
        maker.start(new String[] { "我的 love2you", "", "ok" }, song, position -> seek[0] = position, item);
        // next, next, pause, back, next, next, next, next
        int[][] steps = { { 258, 1000 }, { 258, 1300 }, { 259, 1500 }, { 257, 1600 }, { 258, 1400 },
                { 258, 1700 }, { 258, 2000 }, { 258, 2500 } };
        for (int[] step : steps) {
            now[0] = step[1];
            maker.postStep(step[0], false);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The step back asks for a seek, and the position recorded is 0.
        assertEquals(0, seek[0]);
        String[] lines = maker.buildLrcLines();
        // The Chinese characters are timed as separate words, while the Latin run love2you stays
        // one word. The line time 0.800 is 200 ms before the first tap at 1000.
        assertEquals("[0:0.800]<300>我<100><300>的 <300>love2you", lines[4]);
        // "ok" starts at 1.800, 200 ms before the tap at 2000, and lasts 2500 - 2000 = 500.
        assertEquals("[0:1.800]<500>ok", lines[5]);

        // Text of blank lines only gives nothing to time.
        TyricMaker blank = new TyricMaker(new TyricMakerView(RuntimeEnvironment.getApplication()));
        // A line holding only a full-width space counts as blank, so buildLrcLines returns null.
        blank.start(new String[] { "　" }, song, position -> seek[0] = position, item);
        blank.postStep(258, false);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(blank.buildLrcLines());
    }

    @Test
    public void jsonIsReadAsPullEventsAndMalformedJsonSaysWhere() throws Exception {
        JsonStreamReader reader = new JsonStreamReader();
        // Each JSON object becomes a tag named by its key, and its scalar members become
        // attributes. Array elements take the tag name of their array.
        reader.setInput(new StringReader(
                "{\"lrc_list\":{\"count\":2,\"lrc\":[{\"title\":\"A\",\"lrcID\":7},{\"title\":\"B\",\"ok\":true}]}}"));
        assertEquals(JsonStreamReader.START_DOCUMENT, reader.getEventType());
        assertEquals(JsonStreamReader.START_TAG, reader.next());
        // The root object has no key, so its tag name is empty.
        assertEquals("", reader.getTagName());
        reader.seekToTag(JsonStreamReader.START_TAG, null, "lrc_list");
        assertEquals("2", reader.getAttribute(null, "count"));
        assertEquals(JsonStreamReader.START_TAG, reader.next());
        assertEquals("lrc", reader.getTagName());
        assertEquals("A", reader.getAttribute(null, "title"));
        assertEquals("7", reader.getAttribute(null, "lrcID"));
        // An element with no nested objects gives END_TAG right after its START_TAG.
        assertEquals(JsonStreamReader.END_TAG, reader.next());
        assertEquals(JsonStreamReader.START_TAG, reader.next());
        // Booleans are returned as strings, like numbers.
        assertEquals("true", reader.getAttribute(null, "ok"));
        // Seeking a name that never occurs runs to the end of the document rather than throwing.
        reader.seekToTag(JsonStreamReader.START_TAG, null, "none");
        assertEquals(JsonStreamReader.END_DOCUMENT, reader.getEventType());

        reader.setInput(new StringReader("{\"a\":\n  }"));
        try {
            reader.next();
            fail();
        } catch (ParserException e) {
            assertTrue(e.getMessage().contains("(position:2:"));
        }
    }
}
