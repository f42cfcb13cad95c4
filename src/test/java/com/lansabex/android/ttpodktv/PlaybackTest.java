/*
 * Covers playback on the main screen. launch, tapSong and click are shared helpers that the lyric
 * and picture tests also call. The tests check the play controls, seeking, the volume bar, time
 * formatting, phone calls, songs that fail to open, player release, crash logging and the
 * scrolling title. start gives each test Host.setUp and a fresh launch. The player's static field
 * and LogWriter's static fields are read or reset by reflection.
 */
package com.lansabex.android.ttpodktv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.telephony.TelephonyManager;
import android.widget.SeekBar;

import com.lansabex.android.ttpodktv.app.proc.PlayControlService;
import com.lansabex.android.ttpodktv.util.ColorStyle;
import com.lansabex.android.ttpodktv.util.LogWriter;
import com.lansabex.android.ttpodktv.util.StringUtils;
import com.lansabex.android.ttpodktv.widget.InfoView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

import stubs.Host;

@RunWith(RobolectricTestRunner.class)
public class PlaybackTest {
    private MainActivity activity;

    @Before
    public void start() throws Exception {
        Host.setUp();
        activity = launch();
    }

    /** Starts the app and waits until it lists the three sample songs and is bound to the play service. */
    static MainActivity launch() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.song_list);
        // playService is set only once the service is bound, so the song count and the binding are
        // polled together.
        Host.waitFor(() -> list.getCount() == 3 && activity.playService != null);
        return activity;
    }

    /** Taps a song of the list and waits until it plays. */
    static void tapSong(MainActivity activity, int position) throws Exception {
        ListView list = activity.findViewById(R.id.song_list);
        list.performItemClick(null, position, list.getItemIdAtPosition(position));
        // The check covers the item's position as well as the play state, so a song still playing
        // from before isn't taken for the tapped one.
        Host.waitFor(() -> activity.currentItem != null && activity.currentItem.position == position
                && activity.getPlayState() == 258);
    }

    /** The play view's pictures animate for ever, so the looper is run for a short while, not idled. */
    static void click(MainActivity activity, int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    private String title() {
        // Reads InfoView's private text field by reflection.
        return ReflectionHelpers.getField(activity.findViewById(R.id.song_info), "text");
    }

    @Test
    public void tappingASongPlaysItAndShowsItsTitleAndProgress() throws Exception {
        tapSong(activity, 1);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.play_view).getVisibility());
        // Position 1 of the sorted list is Carol's Moon River.
        assertEquals("Carol - Moon River", title());
        assertEquals("暂停", ((android.widget.Button) activity.findViewById(R.id.pause_start_button)).getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertTrue(activity.progressSeekBar.getProgress() >= 5000);
        // The sample lasts 60000 ms, which becomes the bar's max; five seconds of looper time put
        // the progress at 5000 or more.
        assertEquals(60000, activity.progressSeekBar.getMax());
        assertEquals("00:0", activity.currentTimeText.getText().toString().substring(0, 4));
        assertTrue(activity.currentTimeText.getText().toString().compareTo("00:05") >= 0);
    }

    @Test
    public void controlsPauseResumeSkipAndCycleThePlayMode() throws Exception {
        tapSong(activity, 1);
        click(activity, R.id.pause_start_button);
        assertEquals(260, activity.getPlayState());
        click(activity, R.id.pause_start_button);
        assertEquals(258, activity.getPlayState());
        click(activity, R.id.next_button);
        Host.waitFor(() -> "Alice - Zebra Dance".equals(title()));
        click(activity, R.id.prev_button);
        Host.waitFor(() -> "Carol - Moon River".equals(title()));

        // Each press shows the new mode's message and steps the mode from 1. Press i gives (i + 2)
        // % 4, so the modes run 2, 3, 0, 1.
        String[] messages = { "列表循环", "单曲循环", "随机播放", "顺序播放" };
        for (int i = 0; i < 4; i++) {
            click(activity, R.id.playmode_button);
            assertEquals(messages[i], shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
            assertEquals((i + 2) % 4, activity.playService.getPlayMode());
            assertEquals(activity.playModeIcons[(i + 2) % 4],
                    shadowOf(((android.widget.ImageButton) activity.findViewById(R.id.playmode_button)).getDrawable()).getCreatedFromResId());
        }
        // In list-loop mode, previous from the first song wraps to the last one.
        click(activity, R.id.playmode_button);
        click(activity, R.id.prev_button);
        click(activity, R.id.prev_button);
        Host.waitFor(() -> "Alice - Zebra Dance".equals(title()) && activity.getPlayState() == 258);

        // A long press stops the song and goes back to the list.
        activity.findViewById(R.id.pause_start_button).performLongClick();
        Host.waitFor(() -> activity.findViewById(R.id.song_list).getVisibility() == View.VISIBLE);
        assertEquals(259, activity.getPlayState());
    }

    @Test
    public void seekingAndTheVolumeBarDoWhatTheySay() throws Exception {
        tapSong(activity, 0);
        // Polls until the bar's max reaches the sample's 60000 ms, so the seek below is in range.
        Host.waitFor(() -> activity.progressSeekBar.getMax() == 60000);
        SeekBar.OnSeekBarChangeListener seek = shadowOf(activity.progressSeekBar).getOnSeekBarChangeListener();
        // Wrapping setProgress in start and stop tracking makes the listener treat it as a drag,
        // so it seeks the player on release.
        seek.onStartTrackingTouch(activity.progressSeekBar);
        activity.progressSeekBar.setProgress(30000);
        seek.onStopTrackingTouch(activity.progressSeekBar);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        assertTrue(activity.getCurrentTime() >= 30000);

        View bar = activity.volumeSeekBar;
        long now = SystemClock.uptimeMillis();
        // A touch at y 0 sets full volume and one at the bar's full height sets 0.
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 0, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 10, 0, 0));
        assertEquals(activity.audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC),
                activity.audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
        // The thumb is left at the top of the bar, the far end of the rotated track.
        assertTrue(activity.volumeSeekBar.getThumb().getBounds().left > bar.getHeight() / 2);
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, bar.getHeight(), 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 10, bar.getHeight(), 0));
        assertEquals(0, activity.audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
    }

    @Test
    public void timeTextFoldsSixtySecondsIntoAMinute() {
        // 59999 ms truncates to 59 s, 60000 folds to 01:00 and 125000 ms is 2 min 5 s.
        assertEquals("00:59", StringUtils.formatMinutesSeconds(59999));
        assertEquals("01:00", StringUtils.formatMinutesSeconds(60000));
        assertEquals("02:05", StringUtils.formatMinutesSeconds(125000));
        // The time tags of a made lyric: milliseconds as three digits after the dot.
        assertEquals("[1:0.050]", StringUtils.formatLrcTime(60050));
    }

    @Test
    public void aRingingPhonePausesThePlayingSong() throws Exception {
        tapSong(activity, 1);
        // The assertion follows with no looper idle, so the pause must take place during
        // setCallState.
        shadowOf((TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE))
                .setCallState(TelephonyManager.CALL_STATE_RINGING);
        assertEquals(260, activity.getPlayState());
    }

    @Test
    public void aListWhoseSongsAllFailToOpenEndsStopped() throws Exception {
        activity.setPlayMode(2);
        // A provider that returns null makes every source fail to open; playItemAt in mode 2 must
        // still return with the player stopped.
        ShadowMediaPlayer.setMediaInfoProvider(source -> null);
        activity.playItemAt(0);
        assertEquals(259, activity.getPlayState());
    }

    @Test
    public void stoppingTheServiceReleasesAPausedPlayer() throws Exception {
        tapSong(activity, 1);
        click(activity, R.id.pause_start_button);
        // The player lives in a static field, so it is taken before a new service instance is
        // destroyed and then checked for release.
        MediaPlayer player = ReflectionHelpers.getStaticField(PlayControlService.class, "mediaPlayer");
        Robolectric.buildService(PlayControlService.class).create().destroy();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
    }

    @Test
    public void anUncaughtExceptionIsLoggedAndPassedOnEvenWithoutStorage() throws Exception {
        Throwable[] passedOn = { null };
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        // Creating the activity installs a handler that wraps this one; the earlier default is
        // restored in finally so later tests keep it.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> passedOn[0] = e);
        try {
            Robolectric.buildActivity(MainActivity.class).create();
            // With storage unmounted and LogWriter's statics reset, the handler must try to open a
            // new log file with nowhere to write. It must still pass the same exception on.
            ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
            ReflectionHelpers.setStaticField(LogWriter.class, "firstWrite", true);
            ReflectionHelpers.setStaticField(LogWriter.class, "logFile", null);
            ReflectionHelpers.setStaticField(LogWriter.class, "logStream", null);
            RuntimeException crash = new RuntimeException("crash");
            Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), crash);
            assertSame(crash, passedOn[0]);
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
    }

    /** The title: a long one scrolls and is redrawn as it does, and a short one is centred again. */
    @Test
    @Config(qualifiers = "xhdpi")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void theTitleScrollsWhenTooLongAndKeepsItsLookOtherwise() throws Exception {
        tapSong(activity, 1);
        InfoView info = activity.findViewById(R.id.song_info);
        Canvas canvas = new Canvas(Bitmap.createBitmap(info.getWidth(), info.getHeight(), Bitmap.Config.ARGB_8888));
        // The text (20 dp, 40 px here) sits in the middle of the view's height.
        int baseline = ReflectionHelpers.getField(info, "baselineY");
        assertEquals(info.getHeight() / 2 + 20, baseline, 1);

        info.setText("A very long title that cannot fit on one line of this narrow screen at all");
        // The first draw lays out the long text. Clearing the invalidation flag means the later
        // check sees only redraws made during the 500 ms of scrolling.
        info.setRun(true);
        info.draw(canvas);
        shadowOf(info).clearWasInvalidated();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertTrue((Integer) ReflectionHelpers.getField(info, "scrollOffset") > 0);
        assertTrue(shadowOf(info).wasInvalidated());

        info.setText("Short");
        // A short text is drawn centred again after a long one.
        info.draw(canvas);
        assertEquals(Paint.Align.CENTER, ((Paint) ReflectionHelpers.getField(info, "paint")).getTextAlign());

        ColorStyle style = new ColorStyle();
        style.textColor = 0xff00ff00;
        // setColorStyle must leave the style it is given unchanged.
        info.setColorStyle(style);
        info.stop();
        info.draw(canvas);
        assertEquals(0xff00ff00, style.textColor);
    }
}
