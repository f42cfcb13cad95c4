package stubs;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the device's media store, which Robolectric lacks. It answers
 * MediaStore.Audio.Media.EXTERNAL_CONTENT_URI with the WAV files found under a folder at the last
 * scan: "Artist - Title.wav" gives artist and title, the WAV header gives the duration.
 */
public class MediaStoreProvider extends ContentProvider {
    static final String[] COLUMNS = { MediaStore.Audio.Media._ID, MediaStore.Audio.Media.DISPLAY_NAME,
            MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.ARTIST, MediaStore.Audio.Media.ALBUM,
            MediaStore.Audio.Media.YEAR, MediaStore.Audio.Media.DURATION, MediaStore.Audio.Media.MIME_TYPE,
            MediaStore.Audio.Media.SIZE, MediaStore.Audio.Media.DATA };

    private static final List<Object[]> rows = new ArrayList<>();
    private static final Map<String, Integer> ids = new HashMap<>();

    /** Replaces the store with the audio files found under dir. */
    public static synchronized void scan(File dir) {
        rows.clear();
        scanDir(dir);
    }

    private static void scanDir(File dir) {
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isDirectory()) {
                scanDir(file);
            } else if (file.getName().toLowerCase().endsWith(".wav")) {
                String name = file.getName();
                String base = name.substring(0, name.length() - 4);
                int dash = base.indexOf(" - ");
                ids.putIfAbsent(file.getAbsolutePath(), ids.size() + 1);
                rows.add(new Object[] { ids.get(file.getAbsolutePath()), name,
                        dash > 0 ? base.substring(dash + 3) : base, dash > 0 ? base.substring(0, dash) : "<unknown>",
                        "<unknown>", 0, wavDuration(file), "audio/x-wav", file.length(), file.getAbsolutePath() });
            }
        }
    }

    /** Milliseconds of sound in a plain 44-byte-header WAV file, from its byte rate. */
    public static int wavDuration(File file) {
        byte[] header = new byte[44];
        try (InputStream in = new FileInputStream(file)) {
            if (in.read(header) < header.length) {
                return 0;
            }
        } catch (IOException e) {
            return 0;
        }
        int byteRate = (header[28] & 0xff) | (header[29] & 0xff) << 8 | (header[30] & 0xff) << 16 | (header[31] & 0xff) << 24;
        return byteRate <= 0 ? 0 : (int) ((file.length() - 44) * 1000 / byteRate);
    }

    /**
     * Unlike Android's media store, this ignores the URI, selection and selectionArgs, so every
     * query returns all scanned rows. sortOrder is read only as one column name and an optional
     * DESC.
     */
    @Override
    @SuppressWarnings({ "unchecked", "rawtypes" })
    public synchronized Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        List<String> all = Arrays.asList(COLUMNS);
        String[] columns = projection == null ? COLUMNS : projection;
        List<Object[]> sorted = new ArrayList<>(rows);
        if (sortOrder != null) {
            String[] order = sortOrder.trim().split("\\s+");
            int column = all.indexOf(order[0]);
            Comparator<Object[]> comparator = Comparator.comparing(row -> (Comparable) row[column]);
            sorted.sort(order.length > 1 && order[1].equalsIgnoreCase("DESC") ? comparator.reversed() : comparator);
        }
        MatrixCursor cursor = new MatrixCursor(columns);
        for (Object[] row : sorted) {
            Object[] values = new Object[columns.length];
            for (int i = 0; i < columns.length; i++) {
                values[i] = row[all.indexOf(columns[i])];
            }
            cursor.addRow(values);
        }
        return cursor;
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    /**
     * getType, insert, delete and update do nothing here, whereas Android's media store gives MIME
     * types and changes its rows.
     */
    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
