/*
 * Binds song rows from a Cursor into list rows inflated from one layout resource, pairing each
 * column name in the from array with the view id at the same position in to. newView and
 * newDropDownView look up each child view once and store the views as the row's tag, and bindView
 * reads that array back on every bind. For each child, an optional ViewBinder gets the first
 * chance; otherwise text goes to TextViews, singer images are loaded into the singer_icon view,
 * and the play_icon shows only on the row whose value equals the PlaybackController's current song
 * id. Column indices are resolved in the constructor and again on each changeCursor.
 */
package com.lansabex.android.ttpodktv.component.adapter;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ResourceCursorAdapter;
import android.widget.TextView;

import com.lansabex.android.ttpodktv.R;
import com.lansabex.android.ttpodktv.app.proc.PlaybackController;
import com.lansabex.android.ttpodktv.resource.AssetBitmapCache;

public class SongCursorAdapter extends ResourceCursorAdapter
{
    /**
     * Column read by convertToString when no CursorTextProvider is set; -1 means none.
     */
    private int convertColumn = -1;
    private CursorTextProvider textConverter;
    /**
     * When set, each child view is offered to it first, and a true result skips the default
     * binding.
     */
    private ViewBinder viewBinder;
    private PlaybackController playback;
    /**
     * Target view ids, parallel to columnNames and columnIndices.
     */
    protected int[] viewIds;
    /**
     * Index in the current cursor of each name in columnNames, or null while there is no cursor.
     */
    protected int[] columnIndices;
    private String[] columnNames;

    /**
     * from and to are parallel: to[i] is filled from column from[i], so to must not be longer than
     * from. A name missing from c makes getColumnIndexOrThrow throw IllegalArgumentException.
     */
    public SongCursorAdapter(Context context, int layout, Cursor c, String[] from, int[] to,
            PlaybackController playback)
    {
        super(context, layout, c);
        this.playback = playback;

        viewIds = to;
        columnNames = from;
        updateColumnIndices(from, c);
    }

    /**
     * findViewById gives null for an id not in the layout, and bindView skips such entries.
     */
    private View cacheViews(View view)
    {
        int[] ids = viewIds;
        int len = ids.length;
        View[] views = new View[len];
        for (int i = 0; i < len; i++)
        {
            views[i] = view.findViewById(ids[i]);
        }

        // The row keeps its child views, in viewIds order, as its tag.
        view.setTag(views);

        return view;
    }

    /**
     * The array is reused when the column count is unchanged, so a new cursor with the same names
     * allocates nothing.
     */
    private void updateColumnIndices(String[] columnNames, Cursor c)
    {
        if (c != null)
        {
            int columnCount = columnNames.length;
            if (columnIndices == null || columnIndices.length != columnCount)
            {
                columnIndices = new int[columnCount];
            }

            for (int i = 0; i < columnCount; i++)
            {
                columnIndices[i] = c.getColumnIndexOrThrow(columnNames[i]);
            }
        }
        else
        {
            columnIndices = null;
        }
    }

    /**
     * A non-null bitmap from AssetBitmapCache is shown, and null falls back to the default singer
     * drawable; a NumberFormatException from that lookup makes singerId be used as an image URI
     * instead.
     */
    public void loadSingerImage(ImageView singerIcon, String singerId, Context context)
    {
        try
        {
            Bitmap bitmap = AssetBitmapCache.loadBitmap(context, singerId);
            if (bitmap != null)
            {
                singerIcon.setImageBitmap(bitmap);
            }
            else
            {
                singerIcon.setImageResource(R.drawable.mlf_singer_default);
            }
        }
        catch (NumberFormatException ex)
        {
            Uri uri = Uri.parse(singerId);

            singerIcon.setImageURI(uri);
        }
    }

    /**
     * Used for every TextView column, not only artists: the literal "<unknown>" becomes one space,
     * and any other text, including empty, is shown as is.
     */
    public void setArtistText(TextView textView, String text)
    {
        if ("<unknown>".equals(text))
        {
            text = " ";
        }

        textView.setText(text);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor)
    {
        // Only rows made by newView or newDropDownView carry their child views as the tag.
        View[] viewCache = (View[]) view.getTag();
        ViewBinder binder = viewBinder;

        int count = viewIds.length;
        int[] columnIndices = this.columnIndices;

        for (int i = 0; i < count; i++)
        {
            View v = viewCache[i];
            if (v != null)
            {
                boolean bound = false;
                if (binder != null)
                {
                    bound = binder.bindViewValue(v, cursor, columnIndices[i]);
                }

                if (!bound)
                {
                    String text = cursor.getString(columnIndices[i]);
                    // A null column value is bound as the empty string.
                    if (text == null)
                    {
                        text = "";
                    }

                    if (v instanceof TextView)
                    {
                        setArtistText((TextView) v, text);
                    }
                    else if (v instanceof ImageView)
                    {
                        // ImageViews other than singer_icon and play_icon are left untouched.
                        if (v.getId() == R.id.singer_icon)
                        {
                            loadSingerImage((ImageView) v, text, context);
                        }
                        else if (v.getId() == R.id.play_icon)
                        {
                            if (playback != null)
                            {
                                // The id is compared as text, so a current id of 42 matches only
                                // the string "42"; INVISIBLE, unlike GONE, keeps the icon's space
                                // in the layout.
                                if (text.equals("" + playback.getCurrentSongId()))
                                {
                                    v.setVisibility(View.VISIBLE);
                                }
                                else
                                {
                                    v.setVisibility(View.INVISIBLE);
                                }
                            }
                            else
                            {
                                v.setVisibility(View.INVISIBLE);
                            }
                        }
                    }
                    else
                    {
                        // Any view that is neither a TextView nor an ImageView, and that the
                        // binder did not handle, fails the bind.
                        throw new IllegalStateException(v.getClass().getName()
                                + " is not a "
                                + " view that can be bounds by this SimpleCursorAdapter");
                    }
                }
            }
        }
    }

    @Override
    public void changeCursor(Cursor cursor)
    {
        // The super call installs the new cursor before its column indices are looked up; a null
        // cursor clears them.
        super.changeCursor(cursor);
        updateColumnIndices(columnNames, cursor);
    }

    @Override
    public CharSequence convertToString(Cursor cursor)
    {
        // Order of preference: the text provider, then the raw string of convertColumn, then the
        // superclass conversion.
        return textConverter != null ? textConverter.getDisplayText(cursor)
                : convertColumn > -1 ? cursor.getString(convertColumn) : super
                        .convertToString(cursor);
    }

    @Override
    public View newDropDownView(Context context, Cursor cursor, ViewGroup parent)
    {
        // Wrapping both row factories makes each row this adapter inflates carry the view array
        // that bindView reads from its tag.
        return cacheViews(super.newDropDownView(context, cursor, parent));
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent)
    {
        return cacheViews(super.newView(context, cursor, parent));
    }
}
