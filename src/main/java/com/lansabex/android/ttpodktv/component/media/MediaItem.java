/*
 * Holds one audio track's MediaStore columns, built from the current row of a cursor, from a
 * Parcel, or field by field through the no-argument constructor and copy. The cursor constructor
 * trims the file extension from the display name and blanks the "<unknown>" artist. getArtist and
 * getDisplayTitle then derive display text from the title, artist and display name. The Parcel
 * methods write and read all eleven fields in one fixed order. Equality and hashing use only title
 * and data, so two rows with the same title and path count as the same track.
 */
package com.lansabex.android.ttpodktv.component.media;

import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;
import android.provider.MediaStore;

import com.lansabex.android.ttpodktv.util.DebugLog;

import java.util.Objects;

public class MediaItem implements Parcelable, Cloneable {
    public int id;

    public String displayName;

    public String title;

    public int duration;

    public String artist;

    public String album;

    public int year;

    public String mimeType;

    public int size;

    public String data;
    public int position;

    /**
     * Reads the row the cursor is already on, so the caller must have moved it there first. A null
     * cursor leaves every field at its default. Each column is looked up by name, so the cursor is
     * expected to contain all ten columns read here.
     */
    public MediaItem(Cursor cursor) {
        if (cursor == null)
            return;
        // Keeps the row index, the same kind of index that MediaList.getMediaItem moves the shared
        // cursor to.
        position = cursor.getPosition();
        id = cursor.getInt(cursor
                .getColumnIndex(MediaStore.Audio.Media._ID));
        displayName = cursor.getString(cursor
                .getColumnIndex(MediaStore.Audio.Media.DISPLAY_NAME));
        DebugLog.logParams("MediaItem", "MediaItem()",
                new String[] {"mDisplayName"}, new String[] {displayName});

        // Cuts at the last dot only, so "Song.live.mp3" becomes "Song.live". A name without a dot,
        // or a null name, is kept as it is. A name whose only dot is its first character becomes
        // empty.
        int dotIndex = displayName == null ? -1 : displayName.lastIndexOf('.');
        if (dotIndex >= 0) {
            displayName = displayName.substring(0, dotIndex);
            DebugLog.logParamsWithContext("MediaItem", "MediaItem()",
                    new String[]{"mDisplayName"}, new String[]{displayName},
                    "Change Value");
        }
        title = cursor.getString(cursor
                .getColumnIndex(MediaStore.Audio.Media.TITLE));
        duration = cursor.getInt(cursor
                .getColumnIndex(MediaStore.Audio.Media.DURATION));
        artist = cursor.getString(cursor
                .getColumnIndex(MediaStore.Audio.Media.ARTIST));
        // MediaStore stores "<unknown>" when a file has no artist tag. Turning it into "" lets
        // getArtist fall back to the display name.
        if (artist != null && artist.equals("<unknown>")) {
            artist = "";
        }
        album = cursor.getString(cursor
                .getColumnIndex(MediaStore.Audio.Media.ALBUM));
        year = cursor.getInt(cursor
                .getColumnIndex(MediaStore.Audio.Media.YEAR));
        mimeType = cursor.getString(cursor
                .getColumnIndex(MediaStore.Audio.Media.MIME_TYPE));
        size = cursor.getInt(cursor
                .getColumnIndex(MediaStore.Audio.Media.SIZE));
        data = cursor.getString(cursor
                .getColumnIndex(MediaStore.Audio.Media.DATA));
        DebugLog.logParamsWithContext("MediaItem", "MediaItem()",
                new String[]{"mTitle,mDuration,mArtist,mAlbum,mYear,mMimeType,mSize,mData"},
                new String[]{title, duration + "", artist, album, year + "",
                        mimeType, size + "", data}, "歌曲信息");
    }

    /**
     * The read order must match writeToParcel exactly, so a change to one needs the same change to
     * the other.
     */
    MediaItem(final Parcel in) {
        id = in.readInt();
        displayName = in.readString();
        title = in.readString();
        duration = in.readInt();
        artist = in.readString();
        album = in.readString();
        year = in.readInt();
        mimeType = in.readString();
        size = in.readInt();
        data = in.readString();
        position = in.readInt();
    }

    public MediaItem() {
    }

    /**
     * Returns the stored artist if it has non-blank text. Otherwise it takes the text before the
     * first hyphen of the display name, trimmed and cut at any "(". For example, "Singer (Live) -
     * Song" gives "Singer (Live)" and then "Singer". The result is stored back in artist, so later
     * calls return it directly. A display name with no hyphen, or with a hyphen at index 0, leaves
     * artist as it was, which may be null or blank.
     */
    public String getArtist() {

        if ((artist != null) && (artist.trim().length() > 0)) {
            return artist;
        }

        if ((displayName != null) && (displayName.indexOf("-") > 0)) {
            int pos = displayName.indexOf("-");
            artist = displayName.substring(0, pos).trim();
            pos = artist.indexOf("(");
            if (pos > 0) {
                artist = artist.substring(0, pos).trim();
            }
        }

        return artist;
    }

    /**
     * With a title, this returns artist + " - " + title, so artist "A" and title "T" give "A - T".
     * When the artist is empty, the display name is joined to the title with no separator. Without
     * a title, a non-empty display name that lacks " - " has each hyphen spaced, so "A-B" becomes
     * "A - B". This reads the artist field directly and does not call getArtist.
     */
    public String getDisplayTitle() {
        String str = displayName;
        if ((title != null) && (!"".equals(title))) {
            String artistPart = str;
            String separator = "";
            if ((artist != null) && (!"".equals(artist))) {
                artistPart = artist;
                separator = " - ";
            }
            str = artistPart + separator + title;
        } else if ((str != null) && (!("".equals(str))) && (str.indexOf(" - ") < 0)) {
            str = str.replace("-", " - ");
        }
        return str;
    }

    /**
     * String fields are shared, as strings do not change; a null field stays null.
     */
    public MediaItem copy() {
        MediaItem item = new MediaItem();
        item.id = this.id;
        item.displayName = this.displayName;
        item.title = this.title;
        item.duration = this.duration;
        item.artist = this.artist;
        item.album = this.album;
        item.year = this.year;
        item.mimeType = this.mimeType;
        item.size = this.size;
        item.data = this.data;
        item.position = this.position;
        return item;
    }

    /**
     * Delegates to copy, so the result is a new MediaItem built by its constructor and not by
     * Object.clone.
     */
    @Override
    public Object clone() {
        return this.copy();

    }

    public int describeContents() {
        return 0;
    }

    /**
     * Compares only title and data, and null matches null through Objects.equals. AnimImageView
     * and LyricView use this test to decide whether a new item needs a fresh search.
     */
    @Override
    public boolean equals(Object object) {
        if (!(object instanceof MediaItem)) {
            return false;
        }
        return (Objects.equals(title, ((MediaItem) object).title)) && (Objects.equals(data, ((MediaItem) object).data));
    }

    /**
     * Hashes the same two fields that equals compares, which keeps the two methods consistent.
     */
    @Override
    public int hashCode() {
        return Objects.hash(title, data);
    }

    @Override
    public String toString() {
        return "ID:" + id + "  DisplayName:" + displayName + "  Title:"
                + title + "  Duration:" + duration + "  Artist:" + artist
                + "  Size:" + size + "  Data:" + data;
    }

    /**
     * Writes in the order the Parcel constructor reads. The flags argument is not used.
     */
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(id);
        out.writeString(displayName);
        out.writeString(title);
        out.writeInt(duration);
        out.writeString(artist);
        out.writeString(album);
        out.writeInt(year);
        out.writeString(mimeType);
        out.writeInt(size);
        out.writeString(data);
        out.writeInt(position);
    }

    /**
     * Android's Parcelable contract requires a public static field named CREATOR.
     */
    public static final Parcelable.Creator CREATOR = new MediaItemCreator();
}
