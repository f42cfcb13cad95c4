/*
 * Maps names to bitmaps stored in the app's assets, using a name-to-file index that
 * ResourceIndexLoader fills on a background thread. loadIndex starts that thread unless it is
 * already running or done, and until it finishes loadBitmap returns null for every name. Decoded
 * bitmaps stay in a static table keyed by trimmed name.
 */
package com.lansabex.android.ttpodktv.resource;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Hashtable;

public class AssetBitmapCache {

    static HashMap nameToFile = new HashMap();

    // Set by the index thread once the map is filled; volatile, so readers see the whole map.
    static volatile boolean indexLoaded = false;

    static String assetDir = "";

    static String indexFileName="SingerRes.txt";

    static boolean loadingIndex = false;

    private static Hashtable bitmapCache = new Hashtable();

    public static Bitmap loadBitmap(Context context, String name) {
        if (name == null || !AssetBitmapCache.indexLoaded)
            return null;
        name = name.trim();
        if (!AssetBitmapCache.indexLoaded)
            return null;
        // A cache hit returns the same Bitmap object each time; only successful decodes are
        // stored, so a name whose file failed to open or decode is retried on each call.
        if (AssetBitmapCache.bitmapCache.containsKey(name)) {
            return (Bitmap) AssetBitmapCache.bitmapCache.get(name);
        }
        if (AssetBitmapCache.nameToFile.containsKey(name)) {

            Bitmap ret = null;
            // assetDir already ends in a separator when the index set it, e.g. "singers/" +
            // "a.png"; otherwise it is empty and the file name is used alone.
            String assetPath = AssetBitmapCache.assetDir
                    + (String) AssetBitmapCache.nameToFile.get(name);

            InputStream inputStream = null;

            try {
                inputStream = context.getAssets().open(assetPath);
                ret = BitmapFactory.decodeStream(inputStream);
                if (ret != null) {
                    bitmapCache.put(name, ret);
                }
            } catch (IOException e) {
            } finally {
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (Exception e2) {

                    }
                }
            }
            return ret;
        }
        return null;
    }

    public static synchronized void loadIndex(Context context) {
        // synchronized so two callers cannot both see the flags clear and start two loaders.
        if (!AssetBitmapCache.indexLoaded && !AssetBitmapCache.loadingIndex) {
            AssetBitmapCache.loadingIndex = true;
            ResourceIndexLoader loader = new ResourceIndexLoader(context);
            loader.start();
        }
    }
}
