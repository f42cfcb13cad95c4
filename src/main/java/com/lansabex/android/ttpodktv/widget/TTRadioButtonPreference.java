/*
 * Dialog preference offering a single-choice list of nine options: one text entry followed by 1 to
 * 8. It tracks selectedIndex as the user clicks and savedIndex as the last confirmed choice.
 * Closing the dialog reports the index to the change listener and then confirms or rolls back the
 * choice. A PreferenceCheckListener is notified with 0 on bind, 1 on confirm and 2 on cancel.
 */
package com.lansabex.android.ttpodktv.widget;

import android.content.Context;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.lansabex.android.ttpodktv.R;

public class TTRadioButtonPreference extends DialogPreference implements
        AdapterView.OnItemClickListener {
    private ListView listView;

    private Context context;

    private String[] options;

    /**
     * Index of the checked row, from 0 to 8. It is updated on each click, before the dialog
     * closes.
     */
    private int selectedIndex;

    /**
     * Value that selectedIndex is restored to when the dialog is cancelled.
     */
    private int savedIndex;

    private PreferenceCheckListener selectionListener = null;

    public TTRadioButtonPreference(final Context context,
            final AttributeSet attrs) {
        super(context, attrs);
        this.context = context;

        this.options = new String[] {
                "不下载", "1", "2", "3", "4", "5", "6", "7", "8"
        };

    }

    public int getSelectedIndex() {
        return this.selectedIndex;
    }

    public void setSelectedIndex(final int index) {
        this.selectedIndex = index;

    }

    /**
     * The given index becomes the value that a cancelled dialog restores.
     */
    public void setSelectionListener(
            final PreferenceCheckListener listener,
            final int savedIndex) {
        this.selectionListener = listener;
        this.savedIndex = savedIndex;
    }

    @Override
    protected void onBindDialogView(final View view) {
        super.onBindDialogView(view);
        // The dialog layout must contain a ListView with this id.
        listView = (ListView) view
                .findViewById(R.id.setting_imageNum_listView);
        final ArrayAdapter<String> adapter = new ArrayAdapter<String>(
                context,
                android.R.layout.simple_list_item_single_choice, options);

        listView.setAdapter(adapter);
        // 1 is ListView's CHOICE_MODE_SINGLE, so only one row at a time shows as checked.
        listView.setChoiceMode(1);
        listView.setItemChecked(selectedIndex, true);
        listView.setOnItemClickListener(this);

        if (selectionListener != null) {
            selectionListener.onPreferenceChecked(this, 0);
        }
    }

    @Override
    protected void onDialogClosed(final boolean positiveResult) {
        // Runs on both confirm and cancel, before savedIndex or selectedIndex is updated. It
        // passes the index as it stands when the dialog closes.
        getOnPreferenceChangeListener()
                .onPreferenceChange(this, getSelectedIndex());

        if (positiveResult) {
            savedIndex = selectedIndex;
            if (selectionListener != null) {
                selectionListener.onPreferenceChecked(this, 1);
            }
        } else {
            selectedIndex = savedIndex;
            if (selectionListener != null) {
                selectionListener.onPreferenceChecked(this, 2);
            }
        }

        super.onDialogClosed(positiveResult);
    }

    /**
     * Only records the clicked row; nothing is kept until the dialog closes with a positive
     * result.
     */
    public void onItemClick(final AdapterView parent, final View view,
            final int index, final long id) {
        selectedIndex = index;
    }
}
