/*
 * Callback told which radio button preference was checked, along with a mode value.
 */
package com.lansabex.android.ttpodktv.widget;

public interface PreferenceCheckListener {
	public void onPreferenceChecked(TTRadioButtonPreference preference, int mode);
}
