/*
 * Runs the whole interface in one activity. It has five sibling views: song list, playback,
 * lyric-making guide, lyric text editor and word-by-word maker, and switchView keeps exactly one
 * of them visible. Playback lives in PlayControlService and is reached through the
 * IPlayControlService binder after bindService connects, so every control call does nothing until
 * playService is set. The service's state broadcasts arrive in handleMediaBroadcast, which pulls
 * the current item and refreshes the title, the pause button and the list. The song cursor arrives
 * from MediaQueryTask through onCursorLoaded, and everything registered in onCreate is released in
 * onDestroy.
 */
package com.lansabex.android.ttpodktv;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Paint;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.RemoteException;
import android.provider.MediaStore;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.Menu;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.lansabex.android.ttpodktv.app.proc.CursorListener;
import com.lansabex.android.ttpodktv.app.proc.IPlayControlService;
import com.lansabex.android.ttpodktv.app.proc.MediaQueryTask;
import com.lansabex.android.ttpodktv.app.proc.PlayControlService;
import com.lansabex.android.ttpodktv.app.proc.PlaybackController;
import com.lansabex.android.ttpodktv.component.adapter.SongCursorAdapter;
import com.lansabex.android.ttpodktv.component.media.MediaItem;
import com.lansabex.android.ttpodktv.component.media.MediaList;
import com.lansabex.android.ttpodktv.component.tyricmaker.PlaybackSource;
import com.lansabex.android.ttpodktv.component.tyricmaker.SeekTarget;
import com.lansabex.android.ttpodktv.component.tyricmaker.TyricListener;
import com.lansabex.android.ttpodktv.component.tyricmaker.TyricMaker;
import com.lansabex.android.ttpodktv.resource.AssetBitmapCache;
import com.lansabex.android.ttpodktv.util.AnalyticsHelper;
import com.lansabex.android.ttpodktv.util.AppConstants;
import com.lansabex.android.ttpodktv.util.DebugLog;
import com.lansabex.android.ttpodktv.util.StringUtils;
import com.lansabex.android.ttpodktv.widget.AnimImageView;
import com.lansabex.android.ttpodktv.widget.InfoView;
import com.lansabex.android.ttpodktv.widget.LyricStatusListener;
import com.lansabex.android.ttpodktv.widget.LyricView;
import com.lansabex.android.ttpodktv.widget.TyricMakerView;
import com.lansabex.android.ttpodktv.widget.TyricView;
import com.lansabex.android.ttpodktv.widget.VerticalSeekBar;

import java.util.Timer;

/**
 * 主界面。视图：1 歌曲列表，2 播放，3 制作歌词的说明，4 歌词文本，5 逐字制作。
 */
public class MainActivity extends Activity implements CursorListener, PlaybackController,
		PlaybackSource, SeekTarget, TyricListener, LyricStatusListener {

	/**
	 * Read together with manualScan in onCursorLoaded: the scan dialog closes only when both are
	 * true, and both are then cleared. Being static, it is shared by every instance of the
	 * activity.
	 */
	static boolean scanCompleted = false;
	// 下载图片是否可用手机网络，来自设置 menu_setmenu_gprs
	private static boolean downloadOverMobile = false;

	/**
	 * Null until MusicServiceConnection delivers the binder. Every caller checks it, and
	 * getCurrentTime and getPlayState return 0 and 259 while it is null.
	 */
	IPlayControlService playService = null;
	/**
	 * Replaced from the service on each state broadcast. While it is null the title is empty,
	 * getCurrentSongId returns -1 and playNext starts from position 0.
	 */
	MediaItem currentItem = null;
	// 播放视图正在显示的歌曲
	private MediaItem shownItem = null;
	/**
	 * Position that togglePlayback uses when it is given no item.
	 */
	int selectedPosition = 0;
	final Handler handler = new Handler();
	final Runnable refreshRunnable = new RefreshRunnable(this);
	MediaQueryTask mediaQueryTask = null;
	boolean manualScan = false;
	ProgressDialog scanDialog = null;
	Dialog messageDialog = null;
	Timer repeatTimer = null;

	/**
	 * Slot 0 stays null so that view numbers 1 to 5 index the array directly; switchView loops
	 * from 1.
	 */
	private View[] views;
	/**
	 * Starts at 1, the song list, which is what onCreate's layout shows first; onBackPressed and
	 * onPlayButtonLongClick branch on it.
	 */
	private int currentView = 1;
	private ListView songList;
	private SongCursorAdapter songAdapter = null;
	private InfoView songInfo;
	private AnimImageView backgroundView;
	private TyricMakerView tyricMakerView;
	private Button pauseButton;
	TyricView lyricPanel;
	LyricView lyricsEditView;
	TyricMaker lyricMaker;
	ImageButton playModeButton;
	final int[] playModeIcons = new int[] { R.drawable.play_mode_random, R.drawable.play_mode_order,
			R.drawable.play_mode_loop, R.drawable.play_mode_single };
	TextView currentTimeText;
	SeekBar progressSeekBar;
	/**
	 * While true, updateProgress returns early, so a drag on the progress bar is not overwritten
	 * by the playing position.
	 */
	boolean seeking = false;
	VerticalSeekBar volumeSeekBar;
	AudioManager audioManager;
	boolean ignoreVolumeChange = false;

	// 控制面板和背景图片的切换
	View controlPanel;
	/**
	 * Set to the same view as controlPanel in onCreate; setBackgroundAnimation always animates
	 * through this reference.
	 */
	View controlAnimView;
	View switchOverlay;
	View dropPanel;
	Animation showAnimation;
	Animation hideAnimation;
	Animation switchAnimation;
	Animation dropAnimation;
	/**
	 * When true, switching back to the list restores the controls at once with a zero-length
	 * animation.
	 */
	boolean backgroundShown = false;
	/**
	 * Keeps onBackgroundHidden from queuing a second delayed hide of dropPanel while one is
	 * pending.
	 */
	boolean hidePending = false;

	/**
	 * These four are registered in onCreate and undone in onDestroy; adding one means adding its
	 * release there too.
	 */
	private final ServiceConnection connection = new MusicServiceConnection(this);
	private final BroadcastReceiver mediaReceiver = new MediaBroadcastReceiver(this);
	final MediaScanReceiver scanReceiver = new MediaScanReceiver(this);
	private PhoneStateListener phoneListener;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Replaces the default uncaught-exception handler for every thread in the process, not
		// only this activity's.
		Thread.setDefaultUncaughtExceptionHandler(new CrashReportHandler(this));
		setContentView(R.layout.main);
		// The array order fixes the view numbers that switchView, onBackPressed and
		// onPlayButtonLongClick use.
		views = new View[] { null, findViewById(R.id.song_list), findViewById(R.id.play_view),
				findViewById(R.id.guide_view), findViewById(R.id.edit_view), findViewById(R.id.maker_view) };

		songList = (ListView) views[1];
		songList.setOnItemClickListener(new SongItemClickListener(this));

		MainControlListener control = new MainControlListener(this);
		// One MainControlListener serves all of these buttons, and the same instance is also
		// handed to both seek bar listeners.
		for (int id : new int[] { R.id.mtv_background_anim, R.id.prev_button, R.id.pause_start_button,
				R.id.next_button, R.id.playmode_button, R.id.return_medialist, R.id.make_lryic_button }) {
			findViewById(id).setOnClickListener(control);
		}
		findViewById(R.id.pause_start_button).setOnLongClickListener(control);
		songInfo = (InfoView) findViewById(R.id.song_info);
		songInfo.setFontSize(20);
		songInfo.setAlign(Paint.Align.CENTER);
		songInfo.setColorStyle(null);
		lyricPanel = (TyricView) findViewById(R.id.lyric_panel);
		lyricPanel.setMediaInfoGetInterface(this);
		backgroundView = (AnimImageView) findViewById(R.id.mtv_background_anim);
		backgroundView.initAnimation(this);
		pauseButton = (Button) findViewById(R.id.pause_start_button);
		playModeButton = (ImageButton) findViewById(R.id.playmode_button);
		currentTimeText = (TextView) findViewById(R.id.current_time);
		progressSeekBar = (SeekBar) findViewById(R.id.progress_bar);
		progressSeekBar.setOnSeekBarChangeListener(new ProgressSeekListener(this, control));
		audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
		volumeSeekBar = (VerticalSeekBar) findViewById(R.id.volume_bar);
		// The bar's range is the music stream's own maximum, so a progress value is a volume step
		// with no scaling.
		volumeSeekBar.setMax(audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
		volumeSeekBar.setOnSeekBarChangeListener(new VolumeSeekListener(this, control));

		controlPanel = findViewById(R.id.control_panel);
		controlAnimView = controlPanel;
		switchOverlay = findViewById(R.id.switch_overlay);
		dropPanel = findViewById(R.id.drop_panel);
		AnimationEndListener animationEnd = new AnimationEndListener(this);
		// Showing the background plays fade_out on the controls, and hiding it plays fade_in. All
		// four animations share one AnimationEndListener.
		showAnimation = loadAnimation(android.R.anim.fade_out, animationEnd);
		hideAnimation = loadAnimation(android.R.anim.fade_in, animationEnd);
		switchAnimation = loadAnimation(android.R.anim.fade_out, animationEnd);
		dropAnimation = loadAnimation(android.R.anim.slide_out_right, animationEnd);

		findViewById(R.id.guide_next).setOnClickListener(new PrevStepClickListener(this));
		findViewById(R.id.guide_back).setOnClickListener(new ShowListClickListener(this));
		lyricsEditView = (LyricView) findViewById(R.id.lyric_edit);
		lyricsEditView.setLyricLoadListener(this);
		findViewById(R.id.edit_next).setOnClickListener(new LyricsEditClickListener(this));
		findViewById(R.id.edit_back).setOnClickListener(new ResetClickListener(this));
		findViewById(R.id.edit_play).setOnClickListener(new PlayClickListener(this));

		tyricMakerView = (TyricMakerView) findViewById(R.id.tyric_maker);
		lyricMaker = new TyricMaker(tyricMakerView);
		lyricMaker.setListener(this);
		ControlButtonClickListener makerControl = new ControlButtonClickListener(this);
		// A single ControlButtonClickListener serves every button of the word-by-word maker.
		for (int id : new int[] { R.id.tm_ib_prev, R.id.tm_ib_pause, R.id.tm_ib_next, R.id.tm_bt_play,
				R.id.tm_bt_prevstep, R.id.tm_bt_complete }) {
			findViewById(id).setOnClickListener(makerControl);
		}
		SeekRepeatListener repeat = new SeekRepeatListener(this);
		for (int id : new int[] { R.id.tm_ib_prev, R.id.tm_ib_next }) {
			findViewById(id).setOnLongClickListener(repeat);
			findViewById(id).setOnTouchListener(repeat);
		}
		findViewById(R.id.tm_bt_play).setOnLongClickListener(new ActionLongClickListener(this));

		// Scanner broadcasts carry a file: URI, and an intent with data matches only a filter that
		// names its scheme, so addDataScheme is required. Without it the scan receiver would never
		// fire.
		IntentFilter scanFilter = new IntentFilter(Intent.ACTION_MEDIA_SCANNER_STARTED);
		scanFilter.addAction(Intent.ACTION_MEDIA_SCANNER_FINISHED);
		scanFilter.addDataScheme("file");
		registerReceiver(scanReceiver, scanFilter, RECEIVER_EXPORTED);
		// The action is the one PlayControlService.broadcastState sends.
		registerReceiver(mediaReceiver, new IntentFilter("com.lansabex.android.ttopodktv.playstatechanged"),
				RECEIVER_NOT_EXPORTED);
		phoneListener = new PhoneCallStateListener(this);
		((TelephonyManager) getSystemService(TELEPHONY_SERVICE)).listen(phoneListener,
				PhoneStateListener.LISTEN_CALL_STATE);
		// BIND_AUTO_CREATE creates the service if it is not running. The binder arrives later
		// through the connection callback, so nothing in onCreate may use playService.
		bindService(new Intent(this, PlayControlService.class), connection, BIND_AUTO_CREATE);

		AssetBitmapCache.loadIndex(this);
		mediaQueryTask = new MediaQueryTask(this, this);
		// This activity is passed as both arguments; the loaded cursor comes back through
		// onCursorLoaded, which creates the adapter on its first call.
		mediaQueryTask.execute();
	}

	/**
	 * Each call loads a separate Animation instance. So showAnimation and switchAnimation,
	 * although both are fade_out, can carry their own durations; setBackgroundAnimation changes
	 * only showAnimation or hideAnimation.
	 */
	private Animation loadAnimation(int id, Animation.AnimationListener listener) {
		Animation animation = AnimationUtils.loadAnimation(this, id);
		animation.setAnimationListener(listener);
		return animation;
	}

	@Override
	protected void onResume() {
		super.onResume();
		AnalyticsHelper.onResume(this);
		// Settings are reread on every resume so that changes made while away apply. A missing
		// download count keeps the current AppConstants value, and mobile-data use defaults to
		// off.
		SharedPreferences prefs = getSharedPreferences("setting", 0);
		AppConstants.downloadNum = prefs.getInt("menu_setmenu_downnum", AppConstants.downloadNum);
		downloadOverMobile = prefs.getBoolean("menu_setmenu_gprs", false);
		updateNetworkState();
		// The volume may have changed through hardware keys while the activity was hidden.
		volumeSeekBar.setProgress(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
		backgroundView.resume();
		// Posted here and removed in onPause, so refreshRunnable is pending only while the
		// activity is in the foreground.
		handler.post(refreshRunnable);
	}

	@Override
	protected void onPause() {
		AnalyticsHelper.onPause(this);
		backgroundView.pause();
		handler.removeCallbacks(refreshRunnable);
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// Teardown mirrors onCreate: it stops the lyric panel, then unregisters both receivers,
		// then stops the call-state listener and unbinds the service.
		lyricPanel.stopTyric();
		unregisterReceiver(scanReceiver);
		unregisterReceiver(mediaReceiver);
		((TelephonyManager) getSystemService(TELEPHONY_SERVICE)).listen(phoneListener,
				PhoneStateListener.LISTEN_NONE);
		unbindService(connection);
		super.onDestroy();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.options, menu);
		OptionsMenuListener listener = new OptionsMenuListener(this);
		for (int i = 0; i < menu.size(); i++) {
			menu.getItem(i).setOnMenuItemClickListener(listener);
		}
		return true;
	}

	@Override
	public void onBackPressed() {
		// From the list, back asks before exiting. From playback it returns to the list, and from
		// any lyric-making view (3 to 5) it jumps straight to playback rather than one step back.
		if (currentView == 1) {
			new AlertDialog.Builder(this).setMessage("退出？")
					.setPositiveButton("退出", new FinishDialogClickListener(this))
					.setNegativeButton("取消", new NoOpDialogClickListener(this)).show();
		} else {
			switchView(currentView == 2 ? 1 : 2);
		}
	}

	public void onCursorLoaded(Cursor cursor) {
		if (songAdapter == null) {
			// ARTIST is bound twice, to the artist text and to the singer icon, and _ID is bound
			// to the play icon. This activity is passed as the PlaybackController, so the adapter
			// can compare each row against getCurrentSongId.
			songAdapter = new SongCursorAdapter(this, R.layout.song_item, cursor,
					new String[] { MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.ARTIST,
							MediaStore.Audio.Media.ARTIST, MediaStore.Audio.Media._ID },
					new int[] { R.id.song_title, R.id.song_artist, R.id.singer_icon, R.id.play_icon }, this);
			songList.setAdapter(songAdapter);
		} else {
			songAdapter.changeCursor(cursor);
		}
		// A cursor from a reload that the user did not start leaves the dialog open. Only a manual
		// scan that has finished dismisses it and clears both flags.
		if (manualScan && scanCompleted) {
			manualScan = false;
			scanCompleted = false;
			scanDialog.dismiss();
		}
	}

	public int getCurrentSongId() {
		return currentItem == null ? -1 : currentItem.id;
	}

	/**
	 * Hides every other view first, then runs the action for the view being shown.
	 */
	void switchView(int view) {
		for (int i = 1; i < views.length; i++) {
			views[i].setVisibility(i == view ? View.VISIBLE : View.GONE);
		}
		currentView = view;
		switch (view) {
		case 1:
			if (backgroundShown) {
				setBackgroundAnimation(this, false, true);
			}
			break;
		case 2:
			// The overlay is made visible and then faded out over the playback view.
			switchOverlay.setVisibility(View.VISIBLE);
			switchOverlay.startAnimation(switchAnimation);
			break;
		case 4:
			lyricsEditView.loadLyric(currentItem);
			break;
		case 5:
			// The maker is reset before it starts, so no words or marks from an earlier session
			// carry over. It is then started with the editor's lines, and the song is replayed
			// from its beginning.
			finishLyricMaking();
			lyricMaker.start(lyricsEditView.getTextArray(), this, this, currentItem);
			// 从头播放歌曲
			if (currentItem != null) {
				playItemAt(currentItem.position);
			}
			break;
		default:
			break;
		}
	}

	void finishLyricMaking() {
		lyricMaker.reset();
		tyricMakerView.reset();
	}

	/**
	 * Keeps at most one message dialog: any earlier one is dismissed before the new one is shown,
	 * and a DismissDialogRunnable runs 1500 ms later.
	 */
	static void showMessage(MainActivity activity, String message) {
		if (activity.messageDialog != null) {
			activity.messageDialog.dismiss();
		}
		activity.messageDialog = new AlertDialog.Builder(activity).setMessage(message).show();
		activity.handler.postDelayed(new DismissDialogRunnable(activity), 1500);
	}

	static void showAboutDialog(MainActivity activity, String title, String message) {
		new AlertDialog.Builder(activity).setTitle(title).setMessage(message)
				.setPositiveButton("确定", new NoOpDialogClickListener(activity)).show();
	}

	/**
	 * show: the controls fade away and the singer pictures run alone; otherwise the controls come
	 * back over them. instant skips the animation time.
	 */
	static void setBackgroundAnimation(MainActivity activity, boolean show, boolean instant) {
		// The shared Animation's duration is changed on each call. With instant set, the duration
		// is 0 and HideUiRunnable is posted with no delay; otherwise both happen after 500 ms.
		Animation animation = show ? activity.showAnimation : activity.hideAnimation;
		animation.setDuration(instant ? 0 : 500);
		if (show) {
			activity.backgroundView.resume();
			activity.dropPanel.startAnimation(activity.dropAnimation);
			activity.handler.postDelayed(new HideUiRunnable(activity), animation.getDuration());
		} else {
			// The controls must be visible before fade_in starts, or the animation would play on a
			// hidden view.
			activity.controlPanel.setVisibility(View.VISIBLE);
			activity.dropPanel.setVisibility(View.VISIBLE);
		}
		activity.controlAnimView.startAnimation(animation);
	}

	/**
	 * The controls are back; the volume bar goes away by itself after a while.
	 */
	void onBackgroundHidden() {
		// The first call posts a hide of dropPanel 5000 ms later; further calls add nothing while
		// hidePending stays true.
		if (!hidePending) {
			hidePending = true;
			handler.postDelayed(new HideViewRunnable(this, dropPanel), 5000);
		}
	}

	static void handleMediaBroadcast(MainActivity activity, Intent intent) {
		// The event extra is logged only, and reads 0 when it is absent. The method does nothing
		// before the service is bound.
		DebugLog.logMethod("MainActivity", "handleMediaBroadcast", "event " + intent.getIntExtra("player_event", 0));
		if (activity.playService == null) {
			return;
		}
		try {
			// If the remote call fails, currentItem keeps its previous value and the views below
			// are refreshed from it anyway.
			activity.currentItem = activity.playService.getCurrentItemRemote();
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		activity.songInfo.setText(activity.currentItem == null ? "" : activity.currentItem.getDisplayTitle());
		activity.songInfo.setRun(true);
		activity.songInfo.invalidate();
		activity.updateStatus();
		if (activity.songAdapter != null) {
			// Redraws the rows so the play icon moves to the new current song.
			activity.songAdapter.notifyDataSetChanged();
		}
	}

	static void togglePlayback(MainActivity activity, MediaItem item) {
		if (activity.playService != null) {
			try {
				// A null item means the selected row: for example, with no item and
				// selectedPosition 4, position 4 is toggled.
				activity.playService.togglePlaybackRemote(item == null ? activity.selectedPosition : item.position);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}

	void playItemAt(int position) {
		if (playService != null) {
			try {
				playService.playAtRemote(position);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}

	void playNext() {
		// Wraps around the list: with 10 songs and the current song at position 9, it plays
		// position 0.
		playItemAt(currentItem == null ? 0 : (currentItem.position + 1) % MediaList.getCount());
	}

	void playPrevious() {
		if (playService != null) {
			try {
				playService.playPrevious();
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}

	void setPlayMode(int mode) {
		if (playService != null) {
			try {
				playService.setPlayModeRemote(mode);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 长按播放键停止播放，在播放视图时回到歌曲列表
	 */
	void onPlayButtonLongClick() {
		if (playService != null) {
			try {
				playService.stop();
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		if (currentView == 2) {
			// Playback stops at once, but the playback view returns to the list only after 300 ms,
			// and only if the playback view was the one shown.
			handler.postDelayed(new ReturnToListRunnable(this), 300);
		}
	}

	public void seekTo(int position) {
		if (playService != null) {
			try {
				playService.seekToRemote(position);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * The maker's SeekTarget callback takes the same route to the service as any other seek.
	 */
	public void onSeek(int position) {
		seekTo(position);
	}

	public int getCurrentTime() {
		try {
			// Returns 0 both when unbound and when the remote call fails, so callers cannot tell
			// either case from the start of a song.
			return playService == null ? 0 : playService.getCurrentPosition();
		} catch (RemoteException e) {
			return 0;
		}
	}

	public int getPlayState() {
		try {
			// 259 is the fallback both when unbound and on a remote failure.
			return playService == null ? 259 : playService.getPlayState();
		} catch (RemoteException e) {
			return 259;
		}
	}

	public String getSongName() {
		return currentItem == null ? "" : currentItem.getDisplayTitle();
	}

	public void onLyricStatus(int status) {
		// Status 263 is answered with the no_lryic message; every other status is ignored.
		if (status == 263) {
			showMessage(this, getString(R.string.no_lryic));
		}
	}

	public void onStatusChanged(int status) {
		// 没有找到歌词时由用户输入
		if (status == 263) {
			// On status 263, focus moves to the lyric editor so that text can be typed in.
			lyricsEditView.requestFocus();
		}
	}

	public void onNextRequested() {
		showMessage(this, "最后一个字了");
	}

	public void onCompleted(boolean complete) {
		if (complete) {
			showMessage(this, "歌词已做完，请点“完成”保存");
		}
	}

	void updateProgress() {
		// The maximum is set again on every call, so the bar rescales when a song with a different
		// duration becomes current.
		if (seeking || currentItem == null) {
			return;
		}
		int position = getCurrentTime();
		progressSeekBar.setMax(currentItem.duration);
		progressSeekBar.setProgress(position);
		currentTimeText.setText(StringUtils.formatMinutesSeconds(position));
	}

	void updateStatus() {
		// The button shows "暂停" only for state 258; every other state, including the unbound
		// fallback 259, shows "播放".
		pauseButton.setText(getPlayState() == 258 ? "暂停" : "播放");
	}

	/**
	 * 歌曲变化时交给歌词和背景图片
	 */
	void updateLyric() {
		MediaItem item = currentItem;
		// An item that is the same object as shownItem or equals it, including null after null,
		// changes nothing, so the lyric panel and background are reloaded only when the song
		// actually changes.
		if (item == shownItem || (item != null && item.equals(shownItem))) {
			return;
		}
		shownItem = item;
		lyricPanel.loadMediaItem(item);
		// The network state is refreshed just before backgroundView receives the new item.
		updateNetworkState();
		backgroundView.setMediaItem(item);
	}

	private void updateNetworkState() {
		ConnectivityManager manager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
		NetworkInfo wifi = manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		NetworkInfo mobile = manager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		// getNetworkInfo can return null for a network type the device lacks; that type then
		// counts as DISCONNECTED.
		AppConstants.wifiState = wifi == null ? NetworkInfo.State.DISCONNECTED : wifi.getState();
		AppConstants.mobileState = mobile == null ? NetworkInfo.State.DISCONNECTED : mobile.getState();
	}

	public static boolean isNetworkConnected() {
		// Wi-Fi alone is enough, while mobile data counts only if the setting allows it. For
		// example, with Wi-Fi down, mobile connected and the setting off, the result is false.
		return AppConstants.wifiState == NetworkInfo.State.CONNECTED
				|| (AppConstants.mobileState == NetworkInfo.State.CONNECTED && downloadOverMobile);
	}
}
