/*
 * Checks how the play view's background pictures are chosen for Bob's "Apple Tree". They come from
 * the bundled defaults, from an online search that saves files under the app's picture directory,
 * or from a picture already saved there. Which source is used depends on the download count and
 * GPRS settings that play writes before launching. play waits for the picture search to finish and
 * returns the list the animated view shows, while saved counts the files in the directory that
 * match the song. The last tests run PicSearchThread directly and use the settings screen that
 * stores those two preferences.
 */
package com.lansabex.android.ttpodktv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.widget.ListView;

import com.lansabex.android.ttpodktv.app.proc.PicSearchThread;
import com.lansabex.android.ttpodktv.component.media.MediaList;
import com.lansabex.android.ttpodktv.component.picmodel.PicItem;
import com.lansabex.android.ttpodktv.util.AppConstants;
import com.lansabex.android.ttpodktv.util.ImageFilenameFilter;
import com.lansabex.android.ttpodktv.widget.AnimImageView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;

import stubs.Host;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PicturesTest {
    /**
     * The directory the search saves into and the one that saved lists.
     */
    private final File pictures = new File(AppConstants.APP_DIR + AppConstants.PIC_DIR);
    private MainActivity activity;

    @Before
    public void start() throws Exception {
        Host.setUp();
    }

    /** Starts the app with the given settings and plays Bob's "Apple Tree" until its picture search ends. */
    private List<PicItem> play(int downloads, boolean gprs) throws Exception {
        // commit stores the settings before the activity launches and reads them.
        RuntimeEnvironment.getApplication().getSharedPreferences("setting", 0).edit()
                .putInt("menu_setmenu_downnum", downloads).putBoolean("menu_setmenu_gprs", gprs).commit();
        activity = PlaybackTest.launch();
        PlaybackTest.tapSong(activity, 0);
        // Waits until the search reaches state 260 or beyond; the extra second lets the view take
        // up the result before its private pics list is read.
        Host.waitFor(() -> AnimImageView.picSearchTask != null && AnimImageView.picSearchTask.getSearchState() >= 260);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return ReflectionHelpers.getField(activity.findViewById(R.id.mtv_background_anim), "pics");
    }

    private File[] saved() {
        // listFiles returns null when the directory doesn't exist yet, so an empty array is
        // returned instead.
        File[] files = pictures.listFiles(new ImageFilenameFilter("Apple Tree-Bob"));
        return files == null ? new File[0] : files;
    }

    @Test
    public void withoutDownloadsTheBundledPicturesShow() throws Exception {
        // A download count of 0 fetches nothing, so all five bundled drawables show, in order.
        List<PicItem> shown = play(0, false);
        assertEquals(5, shown.size());
        assertEquals(R.drawable.mtvplay_defualt1, shown.get(0).drawableId);
        assertEquals(R.drawable.mtvplay_defualt5, shown.get(4).drawableId);
        assertEquals(0, saved().length);
    }

    @Test
    public void picturesFoundOnlineAreSavedAndShown() throws Exception {
        // With two downloads allowed, exactly two files are saved and each shown picture points at
        // a file that exists.
        List<PicItem> shown = play(2, false);
        assertEquals(2, saved().length);
        assertEquals(2, shown.size());
        for (PicItem picture : shown) {
            assertTrue(new File(picture.filePath).exists());
        }
    }

    @Test
    public void onlyMobileNetworkWithoutGprsFetchesNone() throws Exception {
        // Leaves only a mobile connection; with GPRS off nothing is fetched, the five defaults
        // show and isNetworkConnected reports false.
        Host.setNetwork(false, true);
        assertEquals(5, play(2, false).size());
        assertEquals(0, saved().length);
        assertFalse(MainActivity.isNetworkConnected());
    }

    @Test
    public void aSavedPictureShowsWithoutASearch() throws Exception {
        pictures.mkdirs();
        // A file already matching the song's name pattern is shown as it is, and no second file is
        // saved even with a count of 1.
        File mine = new File(pictures, "Apple Tree-Bob-mine.png");
        Files.copy(new File(Host.SAMPLES, "pictures/Bob 1.png").toPath(), mine.toPath());
        List<PicItem> shown = play(1, false);
        assertEquals(1, shown.size());
        assertEquals(mine.getCanonicalPath(), shown.get(0).filePath);
        assertEquals(1, saved().length);
    }

    @Test
    public void aSearchCancelledBeforeItsOnlineStepFetchesNothing() throws Exception {
        activity = PlaybackTest.launch();
        PicSearchThread search = new PicSearchThread(MediaList.getMediaItem(activity, 0));
        // Cancelling before run makes the thread stop before its online step, leaving state 261
        // and nothing saved.
        search.cancel();
        search.run();
        assertEquals(0, saved().length);
        assertEquals(261, search.getSearchState());
    }

    @Test
    public void theSettingsScreenKeepsTheChoices() {
        ConfigActivity config = Robolectric.buildActivity(ConfigActivity.class).setup().get();
        ListView settings = config.getListView();
        // Item 0 opens the download-count dialog, where row 3 is picked and confirmed; item 1
        // toggles the GPRS box.
        settings.performItemClick(null, 0, 0);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((ListView) dialog.findViewById(R.id.setting_imageNum_listView)).performItemClick(null, 3, 3);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        settings.performItemClick(null, 1, 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));

        // A fresh ConfigActivity must show the stored values, which proves they reached the
        // setting preferences.
        ConfigActivity again = Robolectric.buildActivity(ConfigActivity.class).setup().get();
        assertEquals("3", again.findPreference("menu_setmenu_downnum").getSummary().toString());
        assertTrue(((CheckBoxPreference) again.findPreference("menu_setmenu_gprs")).isChecked());
        assertEquals(3, config.getSharedPreferences("setting", 0).getInt("menu_setmenu_downnum", 0));
    }
}
