/*
 * Describes one picture by remote url and thumbnail url, by local file path, or by a bundled
 * drawable resource id, along with its size and thumbnail size. It can be passed through a Parcel,
 * using the field order shared by writeToParcel and the Parcel constructor, or through Java
 * serialization as a Serializable.
 */
package com.lansabex.android.ttpodktv.component.picmodel;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class PicItem implements Parcelable, Serializable {

    public int height;

    public int width;

    public String title;

    public String url;

    public String thumbUrl;

    public String filePath;

    public int thumbHeight;

    public int thumbWidth;

    public String altText;

    /**
     * Resource id of a bundled image. The default pictures in AnimImageView set only this field.
     */
    public int drawableId;

    public PicItem() {
    }

    /**
     * Reads in the same order writeToParcel writes: four ints, then four strings, then drawableId.
     */
    PicItem(final Parcel in) {
        height = in.readInt();
        width = in.readInt();
        thumbHeight = in.readInt();
        thumbWidth = in.readInt();
        filePath = in.readString();
        thumbUrl = in.readString();
        title = in.readString();
        url = in.readString();
        drawableId = in.readInt();
    }


    public int describeContents() {
        return 0;
    }

    @Override
    public String toString() {
        return "Height" + height + "\nWidth:" + width + "\nURL:" + url
                + "\nTitle:" + title + "\nTbHeight:" + thumbHeight
                + "\nTbWidth:" + thumbWidth + "\nTbURL:" + thumbUrl;
    }

    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(height);
        out.writeInt(width);
        out.writeInt(thumbHeight);
        out.writeInt(thumbWidth);
        out.writeString(filePath);
        out.writeString(thumbUrl);
        out.writeString(title);
        out.writeString(url);
        out.writeInt(drawableId);
    }

    public static final Parcelable.Creator CREATOR = new PicItemCreator();
}
