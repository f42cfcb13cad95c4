/*
 * Background thread that reads the asset index file, decoded as GBK, into AssetBitmapCache: an
 * optional first line naming the asset directory, then one name#file entry per line. When it ends
 * it marks the index loaded even if reading failed, so lookups proceed with whatever entries were
 * read.
 */
package com.lansabex.android.ttpodktv.resource;

import android.content.Context;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;

final class ResourceIndexLoader extends Thread {
    final Context context;

    ResourceIndexLoader(Context context) {
        this.context = context;
    }

    @Override
    public void run() {
        InputStream is = null;
        InputStreamReader isr = null;
        BufferedReader br = null;
        try {
            is = this.context.getAssets().open(
                    AssetBitmapCache.indexFileName);
            isr = new InputStreamReader(is, "GBK");
            br = new BufferedReader(isr);
            String line = br.readLine();
            // Only the first line may set the directory: "path=singers" gives assetDir "singers/",
            // text after a second '=' is dropped, and a blank value leaves assetDir unchanged.
            if (line != null && line.startsWith("path")) {
                String[] splits = line.trim().split("=");
                if (splits.length > 1 && splits[1] != null
                        && splits[1].trim().length() > 0)
                {
                    AssetBitmapCache.assetDir = splits[1]
                            + File.separator;
                }
            } else if (line != null) {
                // A first line without the path prefix is an ordinary entry, though here only the
                // file part is checked for blank.
                String[] splits = line.trim().split("#");
                if (splits.length > 1 && splits[1] != null
                        && splits[1].trim().length() > 0) 
                {
                    AssetBitmapCache.nameToFile.put(splits[0], splits[1]);
                }
            }

            while ((line = br.readLine()) != null) {
                String trimedLine = line.trim();
                // Blank lines are skipped; "Name#a.png" maps Name to a.png, and parts after a
                // second '#' are ignored.
                if (trimedLine.length() == 0)
                    continue;
                String[] splits = trimedLine.split("#");
                if (splits.length > 1 && splits[1] != null
                        && splits[1].trim().length() > 0 && splits[0] != null
                        && splits[0].trim().length() > 0) 
                {
                    AssetBitmapCache.nameToFile.put(splits[0], splits[1]);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {

            if (br != null) {
                try {
                    br.close();
                } catch (Exception e2) {
                }
            }
            if (isr != null) {
                try {
                    isr.close();
                } catch (Exception e2) {
                }
            }
            if (is != null) {
                try {
                    is.close();
                } catch (Exception e2) {
                }
            }
        }
        AssetBitmapCache.loadingIndex = false;
        // loadingIndex is cleared first, and indexLoaded then stays true, so loadIndex will not
        // start another read.
        AssetBitmapCache.indexLoaded = true;
    }
}
