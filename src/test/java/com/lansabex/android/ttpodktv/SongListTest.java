/*
 * Checks the song list screen. start sets up the host, launches MainActivity and waits for the
 * three sample songs. The tests read rows through the list's cursor adapter and drive the options
 * menu and the back key. column reads one MediaStore column of a row, and chooseMenuItem fires an
 * options-menu item as if it were chosen from the panel.
 */
package com.lansabex.android.ttpodktv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.Window;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import stubs.Host;

@RunWith(RobolectricTestRunner.class)
public class SongListTest {
    private MainActivity activity;
    private ListView list;

    @Before
    public void start() throws Exception {
        Host.setUp();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        list = activity.findViewById(R.id.song_list);
        Host.waitFor(() -> list.getCount() == 3);
    }

    private String column(int position, String name) {
        // The adapter's item is a cursor already on that row, so the column is looked up by name
        // on each call.
        Cursor song = (Cursor) list.getItemAtPosition(position);
        return song.getString(song.getColumnIndex(name));
    }

    private void chooseMenuItem(int id) {
        activity.getWindow().performPanelIdentifierAction(Window.FEATURE_OPTIONS_PANEL, id, 0);
    }

    @Test
    public void listsTheSongsSortedByTitleWithArtistAndSingerPicture() throws Exception {
        assertEquals("Apple Tree", column(0, MediaStore.Audio.Media.TITLE));
        assertEquals("Moon River", column(1, MediaStore.Audio.Media.TITLE));
        assertEquals("Zebra Dance", column(2, MediaStore.Audio.Media.TITLE));
        // getView builds a fresh row, which shows what the adapter binds for position 0.
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Apple Tree", ((TextView) row.findViewById(R.id.song_title)).getText().toString());
        assertEquals("Bob", ((TextView) row.findViewById(R.id.song_artist)).getText().toString());
        // Bob has a picture in SingerRes.txt, so the default one is not used.
        Host.waitFor(() -> shadowOf(((android.widget.ImageView) list.getAdapter().getView(0, null, list)
                .findViewById(R.id.singer_icon)).getDrawable()).getCreatedFromResId() != R.drawable.mlf_singer_default);
        // waitFor rebuilds Bob's row until its icon leaves the default. Carol has no picture, so
        // her row keeps the default, and since she isn't playing her play icon is hidden.
        View carol = list.getAdapter().getView(1, null, list);
        assertEquals(R.drawable.mlf_singer_default,
                shadowOf(((android.widget.ImageView) carol.findViewById(R.id.singer_icon)).getDrawable()).getCreatedFromResId());
        assertEquals(View.INVISIBLE, carol.findViewById(R.id.play_icon).getVisibility());
    }

    @Test
    public void rescanShowsAnAddedSongAndTakesTheDialogDown() throws Exception {
        File storage = Environment.getExternalStorageDirectory();
        // Copying a sample under a new artist-title name adds a fourth song, which sorts first.
        // The scan dialog shows at once and is gone once the list has four rows.
        Files.copy(new File(storage, "Bob - Apple Tree.wav").toPath(), new File(storage, "Dave - Above All.wav").toPath());
        chooseMenuItem(R.id.options_menu_scan_song);
        assertTrue(activity.scanDialog.isShowing());
        Host.waitFor(() -> list.getCount() == 4);
        assertEquals("Above All", column(0, MediaStore.Audio.Media.TITLE));
        assertEquals("Dave", column(0, MediaStore.Audio.Media.ARTIST));
        assertFalse(activity.scanDialog.isShowing());
    }

    @Test
    public void aboutShowsItsTitleAndMessage() {
        chooseMenuItem(R.id.options_menu_item_about);
        ShadowAlertDialog about = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(activity.getString(R.string.about_dialog_title), about.getTitle().toString());
        assertEquals(activity.getString(R.string.about_dialog_message), about.getMessage().toString());
    }

    @Test
    public void exitFinishes() {
        chooseMenuItem(R.id.options_menu_item_exit);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void backOnTheListAsksBeforeLeaving() {
        // Back asks before leaving. The negative button keeps the activity and the positive one
        // finishes it, and each click idles 50 ms so the dialog's handler runs.
        activity.onBackPressed();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        assertTrue(activity.isFinishing());
    }
}
