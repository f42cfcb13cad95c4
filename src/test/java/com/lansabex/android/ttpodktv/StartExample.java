/*
 * Launches MainActivity on a host that Host.setUp has just prepared, and waits until the song list
 * has laid out rows. It then prints the title and artist of every row by reading the list's
 * cursor. Last, it advances the main looper 100 ms more and draws the whole window into a PNG.
 */
package com.lansabex.android.ttpodktv;

import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.time.Duration;

import stubs.Host;

/**
 * The start: MainActivity launched with Robolectric as its host. Prints what the first screen
 * lists and saves it as target/start-screen.png. Run by the README's start command, not by the
 * normal test run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartExample {
    @Test
    public void start() throws Exception {
        Host.setUp();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.song_list);
        // Child views appear only once rows are laid out. Host.waitFor gives up with an
        // AssertionError after 300 steps of 100 ms.
        Host.waitFor(() -> list.getChildCount() > 0);
        System.out.println("Song list:");
        for (int i = 0; i < list.getCount(); i++) {
            Cursor song = (Cursor) list.getItemAtPosition(i);
            System.out.println("  " + song.getString(song.getColumnIndex(MediaStore.Audio.Media.TITLE)) + " - "
                    + song.getString(song.getColumnIndex(MediaStore.Audio.Media.ARTIST)));
        }
        // Lets posted work and frames run before drawing, since Host pauses the choreographer.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        File screenshot = new File("target/start-screen.png");
        Host.screenshot(activity.getWindow().getDecorView(), screenshot);
        System.out.println("Screenshot: " + screenshot.getAbsolutePath());
    }
}
