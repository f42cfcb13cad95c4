package stubs;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.provider.MediaStore;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.File;

/**
 * Stand-in for the device's media scanner, installed as the shadow of MediaScannerConnection
 * (robolectric.properties): scanFile rescans each path into MediaStoreProvider, notifies the change
 * and then tells the caller's listener that the path is scanned.
 */
@Implements(MediaScannerConnection.class)
public class MediaScanner {
    @Implementation
    protected static void scanFile(Context context, String[] paths, String[] mimeTypes,
            MediaScannerConnection.OnScanCompletedListener callback) {
        for (String path : paths) {
            MediaStoreProvider.scan(new File(path));
            context.getContentResolver().notifyChange(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null);
            if (callback != null) {
                // Runs at once with the collection URI, whereas Android calls back later with each
                // scanned file's own URI.
                callback.onScanCompleted(path, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI);
            }
        }
    }
}
