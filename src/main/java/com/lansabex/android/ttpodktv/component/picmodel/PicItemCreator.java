/*
 * Parcelable creator for PicItem: createFromParcel and newArray forward to typed helpers that
 * build a PicItem from the parcel or an empty PicItem array of the given size.
 */
package com.lansabex.android.ttpodktv.component.picmodel;

import android.os.Parcel;
import android.os.Parcelable;

final class PicItemCreator implements Parcelable.Creator {
        public PicItem createPicItem(Parcel source) {
            return new PicItem(source);
        }

        public PicItem[] newPicItemArray(int size) {
            return new PicItem[size];
        }

        @Override
        public Object createFromParcel(Parcel source) {
            return createPicItem(source);
        }

        @Override
        public Object[] newArray(int size) {
            return newPicItemArray(size);
        }
}
