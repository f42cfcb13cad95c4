package com.lansabex.android.ttpodktv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.AudioManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.SeekBar;

import com.lansabex.android.ttpodktv.util.StringUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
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
        Host.waitFor(() -> list.getCount() == 3 && activity.playService != null);
        return activity;
    }

    /** Taps a song of the list and waits until it plays. */
    static void tapSong(MainActivity activity, int position) throws Exception {
        ListView list = activity.findViewById(R.id.song_list);
        list.performItemClick(null, position, list.getItemIdAtPosition(position));
        Host.waitFor(() -> activity.currentItem != null && activity.currentItem.position == position
                && activity.getPlayState() == 258);
    }

    /** The play view's pictures animate for ever, so the looper is run for a short while, not idled. */
    static void click(MainActivity activity, int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    private String title() {
        return ReflectionHelpers.getField(activity.findViewById(R.id.song_info), "text");
    }

    @Test
    public void tappingASongPlaysItAndShowsItsTitleAndProgress() throws Exception {
        tapSong(activity, 1);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.play_view).getVisibility());
        assertEquals("Carol - Moon River", title());
        assertEquals("暂停", ((android.widget.Button) activity.findViewById(R.id.pause_start_button)).getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertTrue(activity.progressSeekBar.getProgress() >= 5000);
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
        Host.waitFor(() -> activity.progressSeekBar.getMax() == 60000);
        SeekBar.OnSeekBarChangeListener seek = shadowOf(activity.progressSeekBar).getOnSeekBarChangeListener();
        seek.onStartTrackingTouch(activity.progressSeekBar);
        activity.progressSeekBar.setProgress(30000);
        seek.onStopTrackingTouch(activity.progressSeekBar);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        assertTrue(activity.getCurrentTime() >= 30000);

        View bar = activity.volumeSeekBar;
        long now = SystemClock.uptimeMillis();
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 0, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 10, 0, 0));
        assertEquals(activity.audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC),
                activity.audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, bar.getHeight(), 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 10, bar.getHeight(), 0));
        assertEquals(0, activity.audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
    }

    @Test
    public void timeTextFoldsSixtySecondsIntoAMinute() {
        assertEquals("00:59", StringUtils.formatMinutesSeconds(59999));
        assertEquals("01:00", StringUtils.formatMinutesSeconds(60000));
        assertEquals("02:05", StringUtils.formatMinutesSeconds(125000));
    }
}
