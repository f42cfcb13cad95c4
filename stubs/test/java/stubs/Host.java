package stubs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;

import com.lansabex.android.ttpodktv.app.proc.PlayControlService;
import com.lansabex.android.ttpodktv.app.proc.ProcConstants;
import com.lansabex.android.ttpodktv.component.media.MediaList;
import com.lansabex.android.ttpodktv.util.AppConstants;
import com.lansabex.android.ttpodktv.widget.AnimImageView;
import com.lansabex.android.ttpodktv.widget.LyricView;
import com.lansabex.android.ttpodktv.widget.TyricView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * The part a device plays for the app, done for Robolectric: external storage holding the sample
 * songs, the media store and scanner stand-ins, the play service's binding, the media player's
 * media info (durations from the WAV headers), wifi, and the stand-in server behind the JVM's
 * proxy settings. Each run starts as a fresh process would.
 */
public final class Host {
    public static final File SAMPLES = new File("stubs/samples");
    private static StandInServer server;
    private static ServiceController<PlayControlService> service;

    public static void setUp() throws Exception {
        if (service != null) {
            service.destroy();
        }
        MediaList.close();
        TyricView.processor = null;
        LyricView.lyricTask = null;
        AnimImageView.picSearchTask = null;
        ProcConstants.playMode = 1;
        AppConstants.downloadNum = 4;

        // The singer pictures animate for ever: frames come only as the test moves the clock.
        ShadowChoreographer.setPaused(true);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        deleteAll(new File(AppConstants.APP_DIR));
        File storage = Environment.getExternalStorageDirectory();
        for (File song : new File(SAMPLES, "songs").listFiles()) {
            Files.copy(song.toPath(), new File(storage, song.getName()).toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        MediaStoreProvider.scan(storage);
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
        Application app = RuntimeEnvironment.getApplication();

        // Durations are read from the WAV header through MediaStoreProvider.wavDuration, not from
        // preparing the file as Android's MediaPlayer does. The 0 sets no preparation delay.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(MediaStoreProvider.wavDuration(
                new File(((String) ReflectionHelpers.getField(source, "dataSource")).replace("file://", ""))), 0));
        service = Robolectric.buildService(PlayControlService.class).create();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, PlayControlService.class),
                service.get().onBind(null));
        setNetwork(true, false);

        if (server == null) {
            server = new StandInServer(SAMPLES);
        }
        server.install();
    }

    private static void deleteAll(File file) {
        File[] children = file.listFiles();
        for (int i = 0; children != null && i < children.length; i++) {
            deleteAll(children[i]);
        }
        file.delete();
    }

    /** Wifi and mobile network as connected or not. */
    public static void setNetwork(boolean wifi, boolean mobile) {
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(manager).setNetworkInfo(ConnectivityManager.TYPE_WIFI, network(ConnectivityManager.TYPE_WIFI, wifi));
        shadowOf(manager).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, network(ConnectivityManager.TYPE_MOBILE, mobile));
    }

    private static NetworkInfo network(int type, boolean connected) {
        return ShadowNetworkInfo.newInstance(connected ? NetworkInfo.DetailedState.CONNECTED
                : NetworkInfo.DetailedState.DISCONNECTED, type, 0, true,
                connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
    }

    /** Runs the main looper in steps of 100 ms of the app's clock until the condition holds. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        if (!condition.getAsBoolean()) {
            throw new AssertionError("the app did not get there");
        }
    }

    /** Draws the view (native graphics) into a PNG file. */
    public static void screenshot(View view, File file) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
