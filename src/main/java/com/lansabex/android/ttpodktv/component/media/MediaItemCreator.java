/*
 * Rebuilds MediaItem objects from a Parcel through MediaItem's Parcel constructor, so that
 * constructor's read order must match what MediaItem writes. The raw Creator type returns Object
 * to framework callers; the typed helpers give MediaItem directly.
 */
package com.lansabex.android.ttpodktv.component.media;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Creator behind MediaItem.CREATOR. The untyped methods delegate to the typed ones.
 */
final class MediaItemCreator implements Parcelable.Creator {
        public MediaItem createMediaItem(Parcel source) {
            return new MediaItem(source);
        }

        public MediaItem[] newMediaItemArray(int size) {
            return new MediaItem[size];
        }

        @Override
        public Object createFromParcel(Parcel source) {
            return createMediaItem(source);
        }

        @Override
        public Object[] newArray(int size) {
            return newMediaItemArray(size);
        }
}
