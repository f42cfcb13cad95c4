package stubs;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.provider.MediaStore;

import java.io.File;

/**
 * Stand-in for the device's media scanner: a MEDIA_MOUNTED broadcast for a file: path rescans it
 * into MediaStoreProvider, notifies the change and sends the scanner's started and finished
 * broadcasts for that path.
 */
public class MediaScanner extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_STARTED, intent.getData()));
        MediaStoreProvider.scan(new File(intent.getData().getPath()));
        context.getContentResolver().notifyChange(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null);
        context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_FINISHED, intent.getData()));
    }
}
