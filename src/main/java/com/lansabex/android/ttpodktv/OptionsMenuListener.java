/*
 * Handles options-menu choices: exit, rescanning songs behind a progress dialog, opening settings,
 * starting lyric making in view 3, and showing the about dialog with its title and message taken
 * from resources.
 */
package com.lansabex.android.ttpodktv;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Resources;
import android.media.MediaScannerConnection;
import android.os.Environment;
import android.view.MenuItem;

class OptionsMenuListener implements MenuItem.OnMenuItemClickListener {
	final MainActivity activity;

	OptionsMenuListener(MainActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public boolean onMenuItemClick(MenuItem item) {
		int id = item.getItemId();
		switch (id) {
		case R.id.options_menu_item_exit:
			activity.finish();
			break;
		case R.id.options_menu_scan_song:
			activity.manualScan = true;
			if (activity.manualScan) {
				// The last two arguments make the dialog determinate and cancelable with the back
				// key while the scan runs.
				activity.scanDialog = ProgressDialog.show(activity,
						"请等待...", "正在扫描歌曲信息...", false, true);
			}
			// The media scanner rescans the external storage root (only the system may send
			// MEDIA_MOUNTED). MediaScanReceiver reacts when the scan finishes.
			MediaScannerConnection.scanFile(activity, new String[] {
					Environment.getExternalStorageDirectory().getAbsolutePath() }, null,
					activity.scanReceiver);

			break;
		case R.id.options_menu_item_setting:
			Intent i = new Intent(activity,
					ConfigActivity.class);
			activity.startActivity(i);
			break;
		case R.id.options_menu_item_recreation:
			activity.switchView(3);
			break;
		case R.id.options_menu_item_about:
			Resources resources = activity.getResources();

			// The casts to String hold only for unstyled resource text; styled text comes back as
			// a Spanned and the cast throws ClassCastException.
			String dialogTitle = (String) resources
					.getText(R.string.about_dialog_title);
			String dialogMessage = (String) resources
					.getText(R.string.about_dialog_message);
			
			MainActivity.showAboutDialog(activity, dialogTitle, dialogMessage);
			break;
		default:
			break;
		}
		// Returning false leaves the item unconsumed, so the activity's normal menu handling still
		// runs.
		return false;
	}

}
