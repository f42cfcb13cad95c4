/*
 * Settings screen with two options kept in the "setting" shared preferences: how many items to
 * download, picked from a radio-button preference, and a GPRS checkbox. onCreate loads both stored
 * values into the widgets and registers this class as the change and check listener. Change
 * callbacks refresh the download summary or save the checkbox, and check callbacks from the radio
 * preference save or redisplay the chosen index.
 */
package com.lansabex.android.ttpodktv;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;

import com.lansabex.android.ttpodktv.widget.PreferenceCheckListener;
import com.lansabex.android.ttpodktv.widget.TTRadioButtonPreference;

/**
 * 系统设置的Activity，继承自PreferenceActivity
 */
public class ConfigActivity extends PreferenceActivity implements
		Preference.OnPreferenceChangeListener, PreferenceCheckListener {

	private TTRadioButtonPreference downloadNumPreference;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.preference_setting);
		PreferenceManager preferenceManager = getPreferenceManager();
		preferenceManager.setSharedPreferencesName("setting");
		downloadNumPreference = (TTRadioButtonPreference)findPreference("menu_setmenu_downnum");
		SharedPreferences prefs = getSharedPreferences("setting", 0);
		// Defaults to 4 when nothing is stored yet; the stored number doubles as the radio index
		// passed to setSelectedIndex.
		int downloadNum = prefs.getInt("menu_setmenu_downnum", 4);
		downloadNumPreference.setOnPreferenceChangeListener(this);
		downloadNumPreference.setSelectedIndex(downloadNum);
		updateSummary(downloadNumPreference, downloadNum);
		downloadNumPreference.setSelectionListener(this, downloadNum);
		CheckBoxPreference cb = (CheckBoxPreference) findPreference("menu_setmenu_gprs");
		cb.setChecked(prefs.getBoolean("menu_setmenu_gprs", false));
		cb.setOnPreferenceChangeListener(this);
	}

	public boolean onPreferenceChange(Preference preference, Object newValue) {
		String key = preference.getKey();
		if (key.equals("menu_setmenu_downnum")) {
			// Throws NumberFormatException if the new value is not a decimal integer.
			int intValue = Integer.parseInt(String.valueOf(newValue));
			if(intValue == 0){
				preference.setSummary("不下载");
			}else{
				preference.setSummary(String.valueOf(newValue));	
			}
		} else if (key.equals("menu_setmenu_gprs")) {
			SharedPreferences.Editor editor = preference.getEditor();
			editor.putBoolean(key, (Boolean) newValue);
			editor.commit();
		}
		// Returning true lets the preference accept the new value.
		return true;
	}

	private void updateSummary(TTRadioButtonPreference pre, int num) {
		// A count of 0 means no download and shows "不下载"; any other count, for example 3, shows as
		// "3".
		if(num == 0){
			pre.setSummary("不下载");
		}else{
			pre.setSummary(String.valueOf(num));	
		}
	}

	@Override
	public void onPreferenceChecked(TTRadioButtonPreference pre, int checked) {
		// Code 1 writes the selected index to storage and code 2 only redisplays it in the
		// summary, so only a code-1 callback saves the choice.
		switch (checked) {
		case 1:
			SharedPreferences.Editor editor = pre.getEditor();
			editor.putInt("menu_setmenu_downnum", pre.getSelectedIndex());
			editor.commit();
			break;
		case 2:
			int selectedIndex = pre.getSelectedIndex();
			updateSummary(pre, selectedIndex);
			break;
		default:
			break;
		}
		
	}

}
