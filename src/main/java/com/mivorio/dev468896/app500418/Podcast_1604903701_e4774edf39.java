/*
 * Shows one podcast's episode list in a RecyclerView and drives playback, download and sharing for
 * it through two bound services: AudioService plays tracks and AudioCacheService tracks download
 * and cache status. onCreate either builds the playlist straight from resource arrays or asks the
 * PlaylistManager service to load or expand it, and the result comes back as a local broadcast
 * that PlaylistManagerReceiver adopts. onStart binds both services and registers four
 * LocalBroadcastManager receivers, and onStop saves the playlist, unbinds and unregisters them
 * again. The service connections hand the playlist to AudioService, consume any pending auto-play
 * request and start a CacheRefreshTask that reconciles cache records with files on disk. The
 * playlist, audioService and cacheService fields are shared by all of these paths, and permission
 * requests and track-info dialogs keep their progress in
 * pendingPermissionGroup/pendingPermissionItem and pendingItem/infoTask between asynchronous
 * callbacks.
 */
package com.mivorio.dev468896.app500418;

import android.Manifest;
import android.app.Dialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.telephony.TelephonyManager;
import android.text.format.DateUtils;
import android.view.ContextMenu;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;
import java.util.Date;

/**
 * The adapter calls back into this activity through the two PlaylistAdapter2 listener interfaces:
 * onCreateItemContextMenu builds a row's long-press menu and onItemClick opens a row. The buttons
 * wired to onClick dispatch by view id.
 */
public class Podcast_1604903701_e4774edf39 extends MivorioActivity

		implements View.OnClickListener, PlaylistAdapter2.ContextMenuListener, PlaylistAdapter2.ItemClickListener {
	/**
	 * Static, so one gate is shared by every instance of this activity; isAdEnabled asks it with
	 * the key "none".
	 */
	private static MivorioActivity.AdHelper adGate = new MivorioActivity.AdHelper();
	/**
	 * Static and initialised to true; it decides whether onCreateItemContextMenu offers the
	 * "download" and "download and play" entries for remote items.
	 */
	private static boolean allowCacheDownload = true;
	/**
	 * Inflated once by onCreateDialog(2) and filled by onPrepareDialog(2); onSaveInstanceState
	 * reads its scroll view to keep the description position across recreation.
	 */
	private View trackInfoView;
	/**
	 * Vertical scroll offset of the track-info description. It is saved under TrackInfoScrollY,
	 * restored in onCreate, applied by a posted scrollTo in onPrepareDialog, and reset to 0 by
	 * showTrackInfo for each new item.
	 */
	int trackInfoScrollY;
	/**
	 * The six trackInfo strings are written by showTrackInfo and read by onPrepareDialog(2). A
	 * null or empty value hides that field's heading, divider and text, except the title, which
	 * falls back to a placeholder string.
	 */
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	/**
	 * Item whose info is being fetched for dialog 3. It is set before showDialog(3), cleared by
	 * showTrackInfo or by cancelling the progress dialog, and saved as a parcelable under
	 * GettingTrackInfo. After recreation a non-null value makes onCreate ask for the playlist with
	 * a max age of 0.
	 */
	AudioItem pendingItem;
	/**
	 * The running fetch behind dialog 3 (Downloader, AssetInfoTask or MetadataLoadTask). It is
	 * cancelled with interruption in onDestroy and when the progress dialog is cancelled.
	 */
	TrackInfoTask infoTask;
	/**
	 * URI of the last live stream whose statistics download failed. isNewBadHtml compares against
	 * it so the same failing URL is not fetched again and the dialog opens without statistics. It
	 * is written from the download error callback and saved under the key LastBad7Html.
	 */
	volatile String lastBadHtml;
	/**
	 * Computed by Playlist.isExpandable from the track type and file arrays. When true the
	 * playlist comes from the PlaylistManager (load or expand), onStop saves it and onRestart may
	 * reload it; when false onCreate builds it in place.
	 */
	private boolean playlistExpandable;
	/**
	 * Reset to false in onCreate. When true, the service connection and updatePlaylistView start
	 * track 0 once and clear it again.
	 */
	private boolean autoPlayPending;
	/**
	 * Set true when the activity hands over a non-configuration instance and false in each
	 * onPause.
	 */
	private boolean retainedInstance;
	protected RecyclerView recyclerView;
	protected LinearLayoutManager layoutManager;
	/**
	 * The refresh action from the options menu, or null when the menu has not been created yet or
	 * downloadItem removed the entry; startRefreshProgress and stopRefreshProgress act on it.
	 */
	private MenuItem refreshMenuItem;
	/**
	 * Set by startRefreshProgress when refreshMenuItem did not exist yet, so onCreateOptionsMenu
	 * can start the progress once the item is there. It is saved as StartProgressWhenActionReady.
	 */
	private boolean gotoCurrentItem;
	/**
	 * Decides whether onCreateOptionsMenu keeps the refresh entry. It is true for expandable
	 * playlists and saved as NeedRefreshAction.
	 */
	private boolean downloadItem;
	/**
	 * True while the track-info dialog is meant to be on screen. Its OK and cancel handlers clear
	 * it, and onSaveInstanceState stores it so a recreated activity knows the dialog was showing.
	 */
	boolean showingTrackInfo;

	private AudioService audioService;
	private boolean audioBound = false;
	/**
	 * Set before bindService returns and reset in onStop, so a second onStart before the
	 * connection arrives does not bind twice.
	 */
	private boolean audioBindRequested = false;
	private ServiceConnection audioConnection = new ServiceConnection() {

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			// The binder holds only a weak reference, so get() can return null; the checks below
			// tolerate that, but audioBound is set regardless.
			audioService = (AudioService)((WeakBinder)service).reference.get();
			audioBound = true;
			if (playlist != null && audioService != null) {
				Playlist musicPlaylist = audioService.getPlaylist();
				// A service with no playlist, or an empty one, is given this screen's playlist.
				// Every playerType assignment in this class uses 2.
				if (musicPlaylist == null || musicPlaylist.size() == 0) {
					audioService.setPlaylist(playlist);
					audioService.playerType = 2;
					audioService.setAutoPlay(true);
				} else if (playlist.isSamePlaylist(musicPlaylist)) {
					playlist = musicPlaylist;
					audioService.playerType = 2;
					audioService.setAutoPlay(true);
					PlaylistAdapter2 adapter = (PlaylistAdapter2)recyclerView.getAdapter();
					if (adapter != null) {
						adapter.setPlaylist(musicPlaylist);
					}
				}
				// Statuses are reconciled again now that the audio service can report its current
				// item and playing state.
				cacheRefreshTask = new CacheRefreshTask();
				if (cacheRefreshTask != null) {
					cacheRefreshTask.execute();
				}
				// autoPlayTrack comes from the launching intent and is consumed here once (reset
				// to -1), so a later reconnect does not start the track again. If no index was
				// requested, a pending generic auto-play starts track 0.
				if (autoPlayTrack >= 0) {
					playTrackAt(autoPlayTrack);
					autoPlayTrack = -1;
					autoPlayPending = false;
				} else if (autoPlayPending) {
					playTrackAt(0);
					autoPlayPending = false;
				}
			}
			// Rebuilds the menu so onPrepareOptionsMenu recomputes whether "go to current track"
			// is visible now that the service is known.
			supportInvalidateOptionsMenu();
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			// Only the bound flag is cleared here; the audioService reference stays as it was.
			audioBound = false;
		}

	};
	/**
	 * The playlist shown in the list. It is replaced by PlaylistManagerReceiver and may be swapped
	 * for the service's own instance in onServiceConnected.
	 */
	private Playlist playlist;
	private CacheSnapshot cacheListener;
	private boolean cacheBound;
	private boolean cacheBindRequested;
	private AudioCacheService cacheService;
	private SeekBar seekBar;
	private TextView currentTimeView;
	private TextView trackTitleView;
	/**
	 * Last text given to setTrackTitle. It is saved as StatusText and re-applied in onCreate so an
	 * error message survives rotation.
	 */
	private String statusText;
	private ServiceConnection cacheConnection = new ServiceConnection() {

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			// Same weak-binder unwrapping as the audio connection, but the result is used below
			// without a null check.
			cacheService = (AudioCacheService)((WeakBinder)service).reference.get();
			cacheBound = true;
			// mergeAndDelete runs on the shared cache file before setCurrentFile selects this
			// activity's own file. onStart repeats the same pair when the service is already
			// bound, so each return to this screen selects this file again.
			cacheService.mergeAndDelete("audio_cache.dat");
			cacheService.setCurrentFile("Podcast_1604903701_e4774edf39_cache.dat");
			// If the audio service is already playing this playlist, auto play is switched back on
			// for it.
			if (audioService != null && playlist != null) {
				if (playlist.isSamePlaylist(audioService.getPlaylist())) {
					audioService.setAutoPlay(true);
				}
			}
			// The adapter needs the cache service to draw each row's download or cache status.
			PlaylistAdapter2 adapter = (PlaylistAdapter2)recyclerView.getAdapter();
			if (adapter != null) {
				adapter.setCache(cacheService);
			}
			cacheRefreshTask = new CacheRefreshTask();
			if (cacheRefreshTask != null) {
				cacheRefreshTask.execute();
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			// When the cache process goes away the adapter is detached from it, so rows stop
			// querying a dead service.
			cacheBound = false;
			cacheListener = null;
			PlaylistAdapter2 adapter = (PlaylistAdapter2)recyclerView.getAdapter();
			if (adapter != null) {
				adapter.setCache((CacheSnapshot)null);
			}
		}

	};
	/**
	 * Latest refresh task; each new start overwrites this field, and onStop cancels the one stored
	 * here.
	 */
	private CacheRefreshTask cacheRefreshTask;
	/**
	 * Read from PodcastPreferences in each onStart. The service intents in this class pass the
	 * literal player type 2.
	 */
	private PlayerType playerType = PlayerType.STREAM;
	/**
	 * One Toast reused by setRepeatMode, so rapid repeat-mode changes replace the shown text
	 * instead of queueing several toasts.
	 */
	private Toast toast = null;
	private int defaultSeekValue = -536870913;
	private int buttonsView = -536870913;
	/**
	 * Remembered from applyColors; an id of -1 leaves it unchanged.
	 */
	private int selectedDrawerItem;
	/**
	 * These three flags gate context-menu groups 1, 2 and 3 (ringtone, notification sound, alarm)
	 * in onContextItemSelected. All start false, and with a flag false its group returns true
	 * without acting.
	 */
	private boolean localBroadcastManager = false;
	private boolean dialogHelper = false;
	private boolean alarmEnabled = false;
	/**
	 * shareEnabled adds the per-row share entry and handles it; showShareMenu pins the toolbar
	 * share action or removes it from the menu.
	 */
	private boolean shareEnabled = true;
	private boolean showShareMenu = true;
	/**
	 * Phase of the blink: each run shows the time when this is true, hides it when false, then
	 * flips it.
	 */
	private boolean blinkHelper = false;
	/**
	 * Created on the thread that builds the activity, which is the main thread, so runnables
	 * posted from background callbacks run on the UI thread.
	 */
	private final Handler handler = new Handler();
	private int displayRotation = -1;
	/**
	 * Track index to start automatically, read from the AutoPlayTrack extra on a fresh launch; -1
	 * means none.
	 */
	private int autoPlayTrack = -1;
	// Toggles the visibility of the current time text.
	private BlinkTimer blinkTask = new BlinkTimer(new Runnable() {
		@Override
		public void run() {
			if (currentTimeView != null) {
				if (blinkHelper) {
					currentTimeView.setVisibility(View.VISIBLE);
				} else {
					currentTimeView.setVisibility(View.INVISIBLE);
				}
				blinkHelper = !blinkHelper;
			}
		}
	});
	/**
	 * Polls the service once a second. It reposts itself only while isPlaying() is true, so a
	 * pause or stop ends the loop until something posts it again.
	 */
	private Runnable seekUpdater = new Runnable() {
		@Override
		public void run() {
			if (audioService != null) {
				if (seekBar != null) {
					int position = audioService.getPosition();
					// A position of -1 is still written to the bar, but the time text shows 0:00.
					if (position != -1) {
						seekBar.setProgress(position);
						setCurrentTime(FormatUtils.formatMilliseconds(position));
					} else {
						seekBar.setProgress(position);
						setCurrentTime("0:00");
					}
					if (audioService.isPlaying()) {
						seekBar.postDelayed(this, 1000L);
					}
				}
			}
		}
	};
	private AudioCacheServiceReceiver cacheReceiver;
	private AudioServiceReceiver audioReceiver;
	private SetRingtoneReceiver ringtoneReceiver;
	private PlaylistManagerReceiver playlistReceiver;
	int selectedIndex = -1;
	private int pendingPermissionGroup = -1;
	private int pendingPermissionItem = -1;

	private LocalBroadcastManager broadcastManager;


	@Override
	protected final String getActivityType() {
		// Type string the base MivorioActivity reads for this screen.
		return "Podcast";
	}

	@Override
	protected final String getActivityTitle() {
		return getString(R.string.Podcast_1604903701_e4774edf39_activity_title);
	}

	@Override
	protected final boolean isAdEnabled() {
		// Ads depend on the shared static gate, asked with the key "none".
		return adGate.isEnabled(this, "none");
	}

	@Override
	protected final boolean isHomeActivity() {
		return false;
	}

	@Override
	public final String[] getActivityClasses() {
		// Activity class names come from a resource array rather than being fixed in code.
		return getResources().getStringArray(R.array.activity_000_classes);
	}

	@Override
	public final void loadAds() {
		super.loadAds();
		// Banner goes into contentAdLayout; onCreate loads a banner into the same container.
		AdLoader.loadBanner(this, (LinearLayout)findViewById(R.id.contentAdLayout));
	}

	@Override
	protected final void setContentLayout() {
		// Sets the layout that findViewById in onCreate relies on: recycler, track_title,
		// time_current and contentAdLayout.
		setContentView(R.layout.audio_main);
	}

	/**
	 * Maps the RingtoneManager type constants TYPE_ALARM (4), TYPE_NOTIFICATION (2) and
	 * TYPE_RINGTONE (1) to their labels; any other value throws IllegalArgumentException. Callers
	 * translate menu group 3 to 4 before calling.
	 */
	private String getRingtoneTypeName(int ringtoneType) {
		switch (ringtoneType) {
			case RingtoneManager.TYPE_ALARM:
				return getString(R.string.alarm_sound);
			case RingtoneManager.TYPE_NOTIFICATION:
				return getString(R.string.notification_sound);
			case RingtoneManager.TYPE_RINGTONE:
				return getString(R.string.ringtone);
		}
		throw new IllegalArgumentException("Invalid type: " + String.valueOf(ringtoneType));
	}

	/**
	 * True only for MEDIA_MOUNTED, so a read-only mount counts as not mounted.
	 */
	private static boolean isExternalStorageMounted() {
		final String state = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			return true;
		}
		return false;
	}

	/**
	 * Checks run in a fixed order (storage mounted, playlist present, valid index, not a live
	 * stream, phone present or not a ringtone) and the first failure shows its own toast. On
	 * success SetRingtoneService does the work and reports back through broadcasts that
	 * SetRingtoneReceiver is registered for.
	 */
	private void setRingtone(int itemIndex,  int ringtoneType) {
		if (isExternalStorageMounted()) {
			if (playlist != null) {
				AudioItem item = null;
				if (playlist.isValidIndex(itemIndex)) {
					item = playlist.getItem(itemIndex);
				}
				if (item != null) {
					if (item.type.isLiveStream()) {
						Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getRingtoneTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
					} else {
						// Only the ringtone type needs telephony; notification and alarm sounds
						// are set on devices without a phone radio as well.
						if (hasPhoneService() || ringtoneType != RingtoneManager.TYPE_RINGTONE) {
							Intent setRingtoneService = new Intent(this, SetRingtoneService.class);
							setRingtoneService.putExtra("com.mivorio.dev468896.app500418.SetRingtoneService.AUDIO_ITEM", item);
							setRingtoneService.putExtra("com.mivorio.dev468896.app500418.SetRingtoneService.AUDIO_FOLDER", playlist.folder);
							setRingtoneService.putExtra("com.mivorio.dev468896.app500418.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
							startService(setRingtoneService);
						} else {
							Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
						}
					}
				} else {
					Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
		} else {
			Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getRingtoneTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Returns false only when a TelephonyManager exists and reports PHONE_TYPE_NONE; a missing
	 * manager counts as having a phone.
	 */
	private boolean hasPhoneService() {
		final TelephonyManager manager = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
		if (manager != null && manager.getPhoneType() == TelephonyManager.PHONE_TYPE_NONE) {
			return false;
		} else {
			return true;
		}
	}

	/**
	 * The permission answer arrives later in onRequestPermissionsResult with only a request code,
	 * so the type and index are stored in fields first, and the request code is the menu group
	 * number (1, 2 or 3), which that callback maps back.
	 */
	private void requestRingtonePermission(int ringtoneType, final int itemIndex) {
		pendingPermissionGroup = ringtoneType;
		pendingPermissionItem = itemIndex;
		if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
			// When the system asks for a rationale, the request is made only after OK in
			// showConfirmDialog; Cancel and dismissal clear the pending pair so a later activity
			// result does not act on it.
			if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
				showConfirmDialog(getString(R.string.file_save_permission_request), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						switch (which) {
							case DialogInterface.BUTTON_POSITIVE:
								ActivityCompat.requestPermissions(Podcast_1604903701_e4774edf39.this, new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE}, pendingPermissionGroup);
								break;
							case DialogInterface.BUTTON_NEGATIVE:
								pendingPermissionGroup = -1;
								pendingPermissionItem = -1;
								break;
							default:
								pendingPermissionGroup = -1;
								pendingPermissionItem = -1;
								break;
						}
					}
				}, new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						pendingPermissionGroup = -1;
						pendingPermissionItem = -1;
					}
				});
			} else {
				// No rationale needed: request directly, again using the group number as request
				// code.
				ActivityCompat.requestPermissions(this, new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE}, ringtoneType);
			}
		} else {
			// Permission already held, so act at once. Group 3 becomes type 4 (TYPE_ALARM); a
			// group outside 1 to 3 does nothing but still clears the pending pair.
			switch (ringtoneType) {
				case 1:
					setRingtone(itemIndex, 1);
					break;
				case 2:
					setRingtone(itemIndex, 2);
					break;
				case 3:
					setRingtone(itemIndex, 4);
					break;
			}
			pendingPermissionGroup = -1;
			pendingPermissionItem = -1;
		}
	}

	/**
	 * Before API 23 (M) there is no runtime check for writing system settings, so it counts as
	 * granted.
	 */
	private boolean canWriteSettings() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			return Settings.System.canWrite(this);
		} else {
			return true;
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
		switch (requestCode) {
			case 1:
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					setRingtone(pendingPermissionItem, 1);
				}
				break;
			case 2:
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					setRingtone(pendingPermissionItem, 2);
				}
				break;
			case 3:
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					setRingtone(pendingPermissionItem, 4);
				}
				break;
			default:
				super.onRequestPermissionsResult(requestCode, permissions, grantResults);
				break;
		}
		pendingPermissionGroup = -1;
		pendingPermissionItem = -1;
	}

	/**
	 * Writing system settings cannot be asked for with a runtime dialog, so OK opens the system
	 * settings screen for this package with request code 50. onActivityResult then checks again
	 * and continues into requestRingtonePermission, so the storage permission is asked second. The
	 * parameter selectedIndex hides the field of the same name.
	 */
	private void requestWriteSettingsPermission(int ringtoneType, final int selectedIndex) {
		pendingPermissionGroup = ringtoneType;
		pendingPermissionItem = selectedIndex;
		showConfirmDialog(getString(R.string.write_settings_permission_request), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
					case DialogInterface.BUTTON_POSITIVE:
						Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
						// The package URI is a fixed string and has to match the installed package
						// name for the settings screen to open the right app.
						intent.setData(Uri.parse("package:com.mivorio.dev468896.app500418"));
						startActivityForResult(intent, 50);
						break;
					case DialogInterface.BUTTON_NEGATIVE:
						pendingPermissionGroup = -1;
						pendingPermissionItem = -1;
						break;
					default:
						pendingPermissionGroup = -1;
						pendingPermissionItem = -1;
						break;
				}
			}
		}, new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				pendingPermissionGroup = -1;
				pendingPermissionItem = -1;
			}
		});
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The result code is not read; the decision rests on canWriteSettings() queried again
		// after returning from the settings screen.
		if (requestCode == 50) {
			if (canWriteSettings()) {
				// Both pending values must still be set; if the dialog was cancelled they are
				// already -1 and nothing continues.
				if (pendingPermissionGroup != -1 && pendingPermissionItem != -1) {
					requestRingtonePermission(pendingPermissionGroup, pendingPermissionItem);
				}
			} else {
				pendingPermissionGroup = -1;
				pendingPermissionItem = -1;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public final void onCreateItemContextMenu(ContextMenu menu, int menuInfo) {
		if (playlist != null && playlist.isValidIndex(menuInfo)) {
			AudioItem item = playlist.getItem(menuInfo);
			if (item != null) {
				menu.setHeaderTitle(item.title);
			} else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}
			// Without a bound cache service no playback or download entries are built; only share
			// can appear.
			if (cacheService != null) {
				// This branch covers remote items that are neither stored locally nor downloaded,
				// and it works from the cache service status. The else branch covers local or
				// downloaded items and works from playlist.state.
				if (item != null && item.isRemote() && !item.isLocalFile() && !cacheService.isCached(item.uri)) {
					if (allowCacheDownload) {
						String url = item.uri;
						CacheItem.CacheStatus status;
						// Download is offered unless the status is QUEUED, DOWNLOADING, DOWNLOADED
						// or PLAYING. A STREAMING item passes this check but gets only plain
						// "download", because "download and play" is suppressed while it streams.
						boolean canDownload = cacheService != null
								&& (status = cacheService.getStatus(url)) != CacheItem.CacheStatus.QUEUED
								&& status != CacheItem.CacheStatus.DOWNLOADING
								&& status != CacheItem.CacheStatus.DOWNLOADED
								&& status != CacheItem.CacheStatus.PLAYING;
						if (canDownload) {
							if (cacheService.getStatus(item.uri) != CacheItem.CacheStatus.STREAMING) {
								menu.add(11, menuInfo, 0, R.string.audio_context_menu_download_and_play);
							}
							menu.add(12, menuInfo, 0, R.string.audio_context_menu_download);
						}
					}
					String url = item.uri;
					// Cancel appears only while the status is DOWNLOADING.
					boolean downloadCanBeCancelled = cacheService != null && cacheService.getStatus(url) == CacheItem.CacheStatus.DOWNLOADING;
					if (downloadCanBeCancelled) {
						menu.add(13, menuInfo, 0, R.string.audio_context_menu_cancel_download);
					}
					url = item.uri;
					CacheItem.CacheStatus streamStatus;
					// Stream is offered unless the item is already STREAMING, DOWNLOADING,
					// DOWNLOADED or PLAYING.
					boolean playOnlineTrack = cacheService != null
							&& (streamStatus = cacheService.getStatus(url)) != CacheItem.CacheStatus.STREAMING
							&& streamStatus != CacheItem.CacheStatus.DOWNLOADING
							&& streamStatus != CacheItem.CacheStatus.DOWNLOADED
							&& streamStatus != CacheItem.CacheStatus.PLAYING;
					if (playOnlineTrack) {
						menu.add(14, menuInfo, 0, R.string.audio_context_menu_stream);
					}
					// True when the service holds this playlist and this row is its current index,
					// whether playing, paused or stopped.
					boolean isPlayingOrQueued = audioService != null && playlist.isSamePlaylist(audioService.getPlaylist())
							&& playlist.isCurrentIndex(menuInfo);
					if (isPlayingOrQueued && audioService.isPlaying()) {
						menu.add(16, menuInfo, 0, R.string.audio_context_menu_pause);
					}
					// Stop appears for a playing or paused current item, and rewind only once its
					// position is past 0.
					if (isPlayingOrQueued && (audioService.isPlaying() || audioService.isPaused())) {
						menu.add(17, menuInfo, 0, R.string.audio_context_menu_stop);
						if (audioService != null && audioService.getPosition() > 0) {
							menu.add(18, menuInfo, 0, R.string.audio_context_menu_rewind);
						}
					} else if (cacheService.getPosition(item.uri) > 0) {
						menu.add(18, menuInfo, 0, R.string.audio_context_menu_rewind);
					}
				} else {
					// Local or already-cached items: entries follow the playlist state instead of
					// the cache status.
					boolean isPlayingOrQueued = audioService != null && playlist.isSamePlaylist(audioService.getPlaylist())
							&& playlist.isCurrentIndex(menuInfo);
					// This reads the playlist's own state, which syncServicePlaylist copies
					// from the service. A playlist that was never synced keeps whatever state it
					// had.
					AudioService.PlaybackState state = playlist.state;
					// Play is offered unless this row is current and its state is Playing.
					if (!isPlayingOrQueued || state != AudioService.PlaybackState.Playing) {
						menu.add(15, menuInfo, 0, R.string.audio_context_menu_play);
					}
					if (isPlayingOrQueued) {
						// Pause is offered while Playing or Preparing, and stop in any state
						// except Stopped.
						if (state == AudioService.PlaybackState.Playing || state == AudioService.PlaybackState.Preparing) {
							menu.add(16, menuInfo, 0, R.string.audio_context_menu_pause);
						}
						if (state != AudioService.PlaybackState.Stopped) {
							menu.add(17, menuInfo, 0, R.string.audio_context_menu_stop);
						}
						if (audioService != null && audioService.getPosition() > 0) {
							menu.add(18, menuInfo, 0, R.string.audio_context_menu_rewind);
						}
					} else {
						if (cacheService.getPosition(item.uri) > 0) {
							menu.add(18, menuInfo, 0, R.string.audio_context_menu_rewind);
						}
					}
					// Delete appears only for items the cache service reports as cached.
					if (item != null && cacheService.isCached(item.uri)) {
						menu.add(19, menuInfo, 0, R.string.audio_context_menu_delete);
					}
				}
			}
			// Share does not depend on the cache service.
			if (shareEnabled) {
				menu.add(4, menuInfo, 0, R.string.audio_context_menu_share);
			}
		}
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// Item ids built by onCreateItemContextMenu are row indices, which are never -1, so -1
		// goes to super.
		final int id = item.getItemId();
		if (id != -1) {
			int groupId = item.getGroupId();
			// Group 6 stores the item in pendingItem and opens progress dialog 3, whose
			// onPrepareDialog starts the info fetch.
			if (groupId != 6) {
				switch (groupId) {
					case 1:
						// Groups 1 to 3 first need the write-settings permission, then the storage
						// permission; both steps keep the group and row in the pending fields.
						if (localBroadcastManager) {
							if (canWriteSettings()) {
								requestRingtonePermission(1, id);
							} else {
								requestWriteSettingsPermission(1, id);
							}
						}
						break;
					case 2:
						if (dialogHelper) {
							if (canWriteSettings()) {
								requestRingtonePermission(2, id);
							} else {
								requestWriteSettingsPermission(2, id);
							}
						}
						break;
					case 3:
						if (alarmEnabled) {
							if (canWriteSettings()) {
								requestRingtonePermission(3, id);
							} else {
								requestWriteSettingsPermission(3, id);
							}
						}
						break;
					case 4:
						if (shareEnabled) {
							Intent shareIntent = null;
							if (playlist != null) {
								AudioItem selectedItem = playlist.getItem(id);
								if (selectedItem != null) {
									// If the built text is empty, it falls back to "listening to"
									// the activity title at selectedIndex.
									String text = buildListeningText(selectedItem);
									if (text.length() == 0) {
										text = getString(R.string.listening_to, ActivityUtils.getActivityTitle(this, selectedIndex));
									}
									shareIntent = new Intent(Intent.ACTION_SEND);
									shareIntent.setType("text/plain");
									shareIntent.putExtra(Intent.EXTRA_TEXT, text);
								} else {
									Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
								}
							} else {
								Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
							}
							if (shareIntent != null) {
								startActivity(shareIntent);
							}
						}
						break;
					case 11: {
						if (playlist != null) {
							AudioItem itemToPlay = playlist.getItem(id);
							// Only remote, non-live items can be downloaded, so other item kinds
							// do nothing here.
							if (itemToPlay != null && itemToPlay.isRemote() && !itemToPlay.type.isLiveStream()) {
								// A fresh request code per request, because with flags 0
								// PendingIntent.getService returns an existing intent of the same
								// request code and target, keeping its old extras; reusing a code
								// would play the wrong item.
								int requestCode = RequestCodes.next();
								final PendingIntent intent = createPlayPendingIntent(this, playlist, id, itemToPlay.title, requestCode);
								if (intent != null) {
									// When bound, the service is called directly; otherwise an
									// explicit DOWNLOAD intent carrying the same URI, autoplay
									// flag and pending intent starts the service.
									if (cacheService != null) {
										cacheService.download(itemToPlay.uri, false, true, intent);
									} else {
										final Intent downloadService = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
										downloadService.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", itemToPlay.uri);
										downloadService.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY", true);
										downloadService.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY_INTENT", intent);
										startService(downloadService);
									}
									getEventPrefix();
									getString(R.string.Podcast_1604903701_e4774edf39_activity_title);
								} else {
									Toast.makeText(this, R.string.error_unable_to_start_audio_service, Toast.LENGTH_LONG).show();
								}
							}
						}
						break;
					}
					case 12: {
						if (playlist != null) {
							AudioItem itemToDownload = playlist.getItem(id);
							if (itemToDownload != null && itemToDownload.isRemote() && !itemToDownload.type.isLiveStream()) {
								// Same two routes as above, with AUTOPLAY false and no pending
								// intent.
								if (cacheService == null) {
									final Intent downloadService = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
									downloadService.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", itemToDownload.uri);
									downloadService.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY", false);
									startService(downloadService);
								} else {
									cacheService.download(itemToDownload.uri, false);
								}
							}
						}
						break;
					}
					case 13: {
						// Cancelling needs a bound service; there is no intent fallback.
						if (playlist != null && cacheService != null) {
							AudioItem itemToCancel = playlist.getItem(id);
							if (itemToCancel != null) {
								cacheService.cancelDownload(itemToCancel.uri);
							}
						}
						break;
					}
					// Stream and play both go through playTrackAt, which also passes the saved
					// resume position.
					case 14:
					case 15:
						playTrackAt(id);
						getEventPrefix();
						getString(R.string.Podcast_1604903701_e4774edf39_activity_title);
						break;
					case 16:
					// Pause or stop is sent as a service intent using the service's own action
					// strings, and only when this row is the service's current item.
					case 17: {
						AudioService audio = audioService;
						if (audio != null && playlist != null) {
							boolean isCurrentPlaylist = playlist.isSamePlaylist(audio.getPlaylist());
							boolean isPlayingOrQueued = isCurrentPlaylist && playlist.isCurrentIndex(id);
							if (isPlayingOrQueued) {
								audio.playerType = 2;
								audio.setAutoPlay(true);
								Intent pauseService = new Intent(groupId == 16 ? audio.getPauseAction() : audio.getStopAction(), null, this, audio.getClass());
								startService(pauseService);
							}
						}
						break;
					}
					// Rewind on the current item seeks the player to 0 and zeroes the stored
					// position. On any other row it only zeroes the stored position, which needs
					// the cache service. The list is redrawn so the position indicator updates.
					case 18: {
						AudioService audio = audioService;
						if (audio != null && playlist != null) {
							boolean posChanged = false;
							boolean isCurrentPlaylist = playlist.isSamePlaylist(audio.getPlaylist());
							boolean isPlayingOrQueued = isCurrentPlaylist && playlist.isCurrentIndex(id);
							if (isPlayingOrQueued) {
								audio.playerType = 2;
								audio.setAutoPlay(true);
								audio.seekTo(0);
								if (cacheService != null) {
									cacheService.setPosition(playlist.getUri(id), 0);
								}
								posChanged = true;
							} else {
								if (cacheService != null) {
									cacheService.setPosition(playlist.getUri(id), 0);
									posChanged = true;
								}
							}
							if (posChanged) {
								RecyclerView.Adapter adapter = recyclerView.getAdapter();
								if (adapter != null) {
									adapter.notifyDataSetChanged();
								}
							}
						}
						break;
					}
					// Delete goes straight to the bound service or through a DELETE intent; the
					// resulting DELETED broadcast shows the toast in AudioCacheServiceReceiver.
					case 19: {
						if (playlist != null) {
							AudioItem itemToDelete = playlist.getItem(id);
							if (itemToDelete != null) {
								if (cacheService == null) {
									final Intent deleteService = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
									deleteService.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", itemToDelete.uri);
									startService(deleteService);
								} else {
									cacheService.delete(itemToDelete.uri);
								}
							}
						}
						break;
					}
					default:
						// Unknown groups go to super and its result is returned.
						return super.onContextItemSelected(item);
				}
			} else if (playlist != null) {
				AudioItem titleItem = playlist.getItem(id);
				if (titleItem != null) {
					pendingItem = titleItem;
					showDialog(3);
				}
			}
			// Every group handled above reports true, even when a flag or a null check stopped it
			// from acting.
			return true;
		} else {
			return super.onContextItemSelected(item);
		}
	}

	@Override
	public final void onItemClick(int trackIndex) {
		// Negative indices, such as RecyclerView.NO_POSITION (-1), are ignored.
		if (trackIndex < 0) {
			return;
		}

		Intent intent = new Intent(this, Podcast_1604903701_e4774edf39_Episode.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("TRACK_INDEX", trackIndex);
		Podcast_1604903701_e4774edf39_PlaylistManager.setCurrentPlaylist(playlist);
		AdLoader.showInterstitial(this, new IntentLauncher(this, intent));
	}

	/**
	 * statusText is stored even when the view cannot be found, so onSaveInstanceState still keeps
	 * it. onStop clears trackTitleView, so the next call looks it up again.
	 */
	private void setTrackTitle(String text) {
		statusText = text;
		if (trackTitleView == null) {
			trackTitleView = (TextView)findViewById(R.id.track_title);
		}
		if (trackTitleView != null) {
			trackTitleView.setText(text);
		}
	}

	/**
	 * Looks the view up once and keeps it; a missing view makes the call a no-op.
	 */
	private void setCurrentTime(String text) {
		if (currentTimeView == null) {
			currentTimeView = (TextView)findViewById(R.id.time_current);
		}
		if (currentTimeView != null) {
			currentTimeView.setText(text);
		}
	}

	/**
	 * The mode is pushed to the service, to the playlist and to SharedPreferences under
	 * REPEAT_MODE; commit() writes synchronously. The toast appears only for non-empty text, so
	 * the options-menu calls that pass null change the mode silently.
	 */
	private void setRepeatMode(Playlist.RepeatMode repeatMode, String toastText) {
		if (audioService != null) {
			audioService.setRepeatMode(repeatMode);
		}
		if (playlist != null) {
			playlist.repeatMode = repeatMode;
		}
		final SharedPreferences settings = getSharedPreferences("com.mivorio.dev468896.app500418.SoundBoardActivity", Context.MODE_PRIVATE);
		if (settings != null) {
			final SharedPreferences.Editor editor = settings.edit();
			if (editor != null) {
				editor.putString("REPEAT_MODE", repeatMode.name());
				editor.commit();
			}
		}
		if (toastText != null && toastText.length() > 0) {
			if (toastText != null && toastText.length() > 0) {
				if (toast == null) {
					toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
				}
				if (toast != null) {
					toast.setText(toastText);
					toast.show();
				}
			}
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Share is pinned to the toolbar or removed, and refresh is kept only when downloadItem is
		// set. If progress was requested before the menu existed, it starts here; otherwise
		// refreshMenuItem is nulled so start and stop do nothing.
		final MenuInflater menuInflater = getMenuInflater();
		menuInflater.inflate(R.menu.podcast_list_options_menu, menu);
		if (showShareMenu) {
			MenuItem shareMenuItem = menu.findItem(R.id.share);
			if (shareMenuItem != null) {
				shareMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
				if (shareMenuItem != null) {
					shareMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
					shareMenuItem.setIcon(R.drawable.ic_share_black_24dp);
				}
			}
		} else {
			menu.removeItem(R.id.share);
		}
		if (downloadItem) {
			refreshMenuItem = menu.findItem(R.id.refresh);
			if (gotoCurrentItem) {
				startRefreshProgress();
			}
		} else {
			refreshMenuItem = null;
			menu.removeItem(R.id.refresh);
		}
		return super.createOptionsMenu(menuInflater, menu);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// "Go to current track" is visible only when the service holds this playlist and the
		// playlist has a current index other than -1.
		final MenuItem gotoCurrentTrackItem = menu.findItem(R.id.goto_current_track);
		if (gotoCurrentTrackItem != null) {
			boolean visible = false;
			if (playlist != null && audioService != null) {
				boolean isCurrentPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
				int index = playlist.getCurrentIndex();
				visible = isCurrentPlaylist && index != -1;
			}
			gotoCurrentTrackItem.setVisible(visible);
		}
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = false;
		switch (item.getItemId()) {
			// Same condition as in onPrepareOptionsMenu; the playlist is passed through the static
			// manager because the intent holds only the index. Otherwise a "no current track"
			// toast is shown.
			case R.id.goto_current_track: {
				Intent intent = null;
				if (playlist != null && audioService != null) {
					boolean isCurrentPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
					int index = playlist.getCurrentIndex();
					if (isCurrentPlaylist && index != -1) {
						intent = new Intent(this, Podcast_1604903701_e4774edf39_Episode.class);
						intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						intent.putExtra("TRACK_INDEX", index);
						Podcast_1604903701_e4774edf39_PlaylistManager.setCurrentPlaylist(playlist);
					}
				}
				if (intent != null) {
					startActivity(intent);
				} else {
					Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
				}
				handled = true;
				break;
			}
			case R.id.refresh:
				// The scroll position is saved before expanding, so the rebuilt list comes back at
				// the same row; expandPlaylist starts the progress indicator.
				saveScrollPosition();
				expandPlaylist();
				getEventPrefix();
				getString(R.string.Podcast_1604903701_e4774edf39_activity_title);
				handled = true;
				break;
			case R.id.share: {
				// With a prepared service the text is "listening to" the now-playing text (skipped
				// when it equals the no_track string) plus a space and the current URI; e.g.
				// now-playing T and URI U give listening_to(T) + " " + U. Otherwise the playlist's
				// current item is used, and the activity title is the last fallback.
				String shareText = "";
				if (audioService != null && audioService.isPrepared()) {
					String albumTitle = audioService.getNowPlayingText();
					if (albumTitle != null && albumTitle.length() > 0 && !albumTitle.equals(getString(R.string.no_track))) {
						shareText = getString(R.string.listening_to, albumTitle);
					}
					AudioItem currentItem = audioService.getCurrentItem();
					if (currentItem != null) {
						if (shareText.length() > 0) {
							shareText += " ";
						}
						shareText += currentItem.uri;
					}
				} else {
					if (playlist != null && playlist.getCurrentIndex() != -1) {
						shareText = buildListeningText(playlist.getCurrentItem());
					}
				}
				if (shareText.length() == 0) {
					shareText = getString(R.string.listening_to, ActivityUtils.getActivityTitle(this, selectedIndex));
				}
				Intent shareIntent = new Intent(Intent.ACTION_SEND);
				shareIntent.setType("text/plain");
				shareIntent.putExtra(Intent.EXTRA_TEXT, shareText);
				startActivity(shareIntent);
				handled = true;
				break;
			}
			case R.id.stop:
				if (audioService != null) {
					Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
					startService(intent);
				}
				handled = true;
				break;
			case R.id.preferences: {
				Intent intent = new Intent(this, PodcastPreferences.class);
				startActivity(intent);
				handled = true;
				break;
			}
			// Repeat choices need a playlist; without one handled stays false and super receives
			// the item.
			case R.id.repeat_mode_all:
				if (playlist != null) {
					setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, null);
					handled = true;
				}
				break;
			case R.id.repeat_mode_single:
				if (playlist != null) {
					setRepeatMode(Playlist.RepeatMode.ONE_TRACK, null);
					handled = true;
				}
				break;
			case R.id.repeat_mode_off:
				if (playlist != null) {
					setRepeatMode(Playlist.RepeatMode.OFF, null);
					handled = true;
				}
				break;
			// The two shuffle entries leave handled false, so super.onOptionsItemSelected receives
			// them.
			case R.id.shuffle_mode_on: {
				Playlist.ShuffleMode shuffleMode = Playlist.ShuffleMode.SHUFFLE;
				break;
			}
			case R.id.shuffle_mode_off: {
				Playlist.ShuffleMode shuffleMode = Playlist.ShuffleMode.SEQUENTIAL;
				break;
			}
		}
		if (!handled) {
			handled = super.onOptionsItemSelected(item);
		}
		return handled;
	}

	@Override
	public void onClick(View view) {
		if (view == null) {
			return;
		}
		int id = view.getId();
		if (id == R.id.play) {
			// Play hands this playlist to the service and sends the playlist's current index, or 0
			// when there is no playlist.
			final AudioService audio = audioService;
			if (audio != null) {
				audio.setPlaylist(playlist);
				audio.playerType = 2;
				Intent intent = new Intent(audio.getPlayAction(), null, this, audio.getClass());
				intent.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
				intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2);
				startService(intent);
				getEventPrefix();
				getString(R.string.Podcast_1604903701_e4774edf39_activity_title);
			}
		} else if (id == R.id.pause) {
			final AudioService audio = audioService;
			if (audio != null) {
				Intent intent = new Intent(audio.getPauseAction(), null, this, audio.getClass());
				startService(intent);
			}
		} else if (id == R.id.stop) {
			final AudioService audio = audioService;
			if (audio != null) {
				Intent intent = new Intent(audio.getStopAction(), null, this, audio.getClass());
				startService(intent);
			}
		} else if (id == R.id.prev) {
			// When the service is playing this playlist it moves the track itself; otherwise only
			// the local current index moves and the list is redrawn, so the next Play starts from
			// the new row.
			if (isPlayingThisPlaylist()) {
				AudioService audio = audioService;
				Intent intent = new Intent(audio.getPreviousAction(), null, this, audio.getClass());
				startService(intent);
			} else {
				if (playlist != null) {
					playlist.previous();
					RecyclerView.Adapter adapter = recyclerView.getAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				} else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			}
		} else if (id == R.id.next) {
			if (isPlayingThisPlaylist()) {
				AudioService audio = audioService;
				Intent intent = new Intent(audio.getNextAction(), null, this, audio.getClass());
				startService(intent);
			} else {
				if (playlist != null) {
					// Stepping is marked MANUAL as the advance reason for Playlist.next.
					playlist.next(Playlist.AdvanceReason.MANUAL);
					RecyclerView.Adapter adapter = recyclerView.getAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				} else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			}
		} else if (id == R.id.indicator_shuffle) {
			if (getShuffleMode() == Playlist.ShuffleMode.SEQUENTIAL) {
				Playlist.ShuffleMode shuffleMode = Playlist.ShuffleMode.SHUFFLE;
				getString(R.string.audio_shuffle_is_on);
			} else {
				Playlist.ShuffleMode shuffleMode = Playlist.ShuffleMode.SEQUENTIAL;
				getString(R.string.audio_shuffle_is_off);
			}
		} else if (id == R.id.indicator_repeat) {
			Playlist.RepeatMode currentRepeatMode = Playlist.RepeatMode.OFF;
			switch (currentRepeatMode) {
				case OFF:
					setRepeatMode(Playlist.RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
					break;
				case ONE_TRACK:
					setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
					break;
				case ALL_TRACKS:
					setRepeatMode(Playlist.RepeatMode.OFF, getString(R.string.repeat_is_off));
					break;
				default:
					break;
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		broadcastManager = LocalBroadcastManager.getInstance(this);
		setActivityTitle(R.string.Podcast_1604903701_e4774edf39_activity_title);
		recyclerView = (RecyclerView)findViewById(R.id.recycler);
		// Adapter changes do not change the RecyclerView's own size, so it can skip measuring
		// itself again on each update.
		recyclerView.setHasFixedSize(true);
		layoutManager = new LinearLayoutManager(this);
		recyclerView.setLayoutManager(layoutManager);
		boolean gettingInfo = false;
		// Restores what onSaveInstanceState wrote; the key strings, including LastBad7Html, must
		// match those used there.
		if (savedInstanceState != null) {
			showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			lastBadHtml = savedInstanceState.getString("LastBad7Html");
			pendingItem = (AudioItem)savedInstanceState.getParcelable("GettingTrackInfo");
			gettingInfo = pendingItem != null;
			trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
			trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
			trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
			trackInfoYear = savedInstanceState.getString("TrackInfoYear");
			trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
			trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
			trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
			statusText = savedInstanceState.getString("StatusText");
			if (statusText != null) {
				setTrackTitle(statusText);
			}
			gotoCurrentItem = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			downloadItem = savedInstanceState.getBoolean("NeedRefreshAction");
			playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		}
		Intent intent = getIntent();
		// The auto-play extra is read only on a fresh launch, so rotating the screen does not
		// start the track again.
		if ((intent != null) && (savedInstanceState == null)) {
			autoPlayTrack = intent.getIntExtra("AutoPlayTrack", -1);
			intent.getBooleanExtra("fromNotification", false);
		}
		autoPlayPending = false;
		// When the manager is not already busy, an expandable playlist is requested from the saved
		// file, and a fixed one is built at once from the four resource arrays. When the manager
		// is busy, the result arrives later through PlaylistManagerReceiver once onStart registers
		// it.
		if (!Podcast_1604903701_e4774edf39_PlaylistManager.isLoadingOrExpanding(this)) {
			playlistExpandable = Playlist.isExpandable(this, R.array.Podcast_1604903701_e4774edf39_track_types, R.array.Podcast_1604903701_e4774edf39_track_files);
			if (playlistExpandable) {
				downloadItem = true;
				// Max age is 86400000 ms (24 hours) normally, and 0 when the track-info dialog was
				// showing or loading before recreation.
				requestPlaylistLoad(!showingTrackInfo && !gettingInfo ? 86400000L : 0L);
			} else {
				Playlist.PlaylistExpander builder = new Playlist.PlaylistExpander(this);
				// This id is the same one expandPlaylist gives its builder, so both paths build
				// playlists with the same id.
				builder.id = "Podcast_1604903701_e4774edf39/podcast_playlist_96";
				Playlist.PlaylistExpander expander = builder.addTracks(this, R.array.Podcast_1604903701_e4774edf39_track_files, R.array.Podcast_1604903701_e4774edf39_track_titles, R.array.Podcast_1604903701_e4774edf39_track_descriptions, R.array.Podcast_1604903701_e4774edf39_track_types);
				expander.source = Playlist.PlaylistSource.MANUAL;
				expander.shuffleMode = getShuffleMode();
				expander.repeatMode = Playlist.RepeatMode.OFF;
				expander.activityClassName = "com.mivorio.dev468896.app500418.Podcast_1604903701_e4774edf39_Episode";
				playlist = expander.build();
				updatePlaylistView();
			}
		} else {
			// The flags are recomputed only on a fresh start; after recreation the restored values
			// stand. The progress indicator is resumed if an expansion is still running.
			if (savedInstanceState == null) {
				playlistExpandable = Playlist.isExpandable(this, R.array.Podcast_1604903701_e4774edf39_track_types, R.array.Podcast_1604903701_e4774edf39_track_files);
				downloadItem = playlistExpandable;
			}
			if (Podcast_1604903701_e4774edf39_PlaylistManager.isExpanding(this)) {
				startRefreshProgress();
			}
		}

		// The hardware volume keys control the music stream while this screen is in front.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		// Load banner ad
		LinearLayout adContainer = (LinearLayout)findViewById(R.id.contentAdLayout);
		AdLoader.loadBanner(this, adContainer);

		// Rotation is recorded once at creation.
		Display display = ((WindowManager)getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
		if (display != null) {
			displayRotation = display.getRotation();
		}
	}

	@Override
	public void onDestroy() {
		// The info task is cancelled so its callback does not post dialog work to a destroyed
		// activity. Unbinding has already happened in onStop.
		if (infoTask != null) {
			infoTask.cancel(true);
			infoTask = null;
		}
		pendingItem = null;
		audioService = null;
		super.onDestroy();
	}

	@Override
	public void onPause() {
		super.onPause();
		// Keeps the first visible row, player state and current track each time the screen leaves
		// the foreground.
		saveScrollPosition();
		retainedInstance = false;
	}

	@Override
	protected final void applyColors(int itemId, int listIndex) {
		if (itemId != -1) {
			selectedDrawerItem = itemId;
		}
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		switch (id) {
			case 2: {
				// Nothing is filled when the dialog is not meant to show or its view was never
				// inflated.
				if (!showingTrackInfo || trackInfoView == null) {
					break;
				}
				TextView titleTextView = (TextView)trackInfoView.findViewById(R.id.title_text);
				if (titleTextView != null) {
					// An empty or null title is replaced with the "track has no title" string, so
					// the title row is never blank.
					titleTextView.setText(trackInfoTitle != null && trackInfoTitle.length() > 0 ? trackInfoTitle : getString(R.string.track_has_no_title));
				}

				View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
				View artistLine = trackInfoView.findViewById(R.id.artist_line);
				TextView artistTextView = (TextView)trackInfoView.findViewById(R.id.artist_text);
				// Artist, album, year, stream statistics and description follow the same rule: a
				// non-empty value shows heading, divider and text; an empty value hides all three
				// with GONE so no space is left.
				if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
					if (artistHeading != null) {
						artistHeading.setVisibility(View.VISIBLE);
					}
					if (artistLine != null) {
						artistLine.setVisibility(View.VISIBLE);
					}
					if (artistTextView != null) {
						artistTextView.setText(trackInfoArtist);
						artistTextView.setVisibility(View.VISIBLE);
					}
				} else {
					if (artistHeading != null) {
						artistHeading.setVisibility(View.GONE);
					}
					if (artistLine != null) {
						artistLine.setVisibility(View.GONE);
					}
					if (artistTextView != null) {
						artistTextView.setVisibility(View.GONE);
					}
				}

				View albumHeading = trackInfoView.findViewById(R.id.album_heading);
				View albumLine = trackInfoView.findViewById(R.id.album_line);
				TextView albumTextView = (TextView)trackInfoView.findViewById(R.id.album_text);
				if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
					if (albumHeading != null) {
						albumHeading.setVisibility(View.VISIBLE);
					}
					if (albumLine != null) {
						albumLine.setVisibility(View.VISIBLE);
					}
					if (albumTextView != null) {
						albumTextView.setText(trackInfoAlbum);
						albumTextView.setVisibility(View.VISIBLE);
					}
				} else {
					if (albumHeading != null) {
						albumHeading.setVisibility(View.GONE);
					}
					if (albumLine != null) {
						albumLine.setVisibility(View.GONE);
					}
					if (albumTextView != null) {
						albumTextView.setVisibility(View.GONE);
					}
				}

				View yearHeading = trackInfoView.findViewById(R.id.year_heading);
				View yearLine = trackInfoView.findViewById(R.id.year_line);
				TextView yearTextView = (TextView)trackInfoView.findViewById(R.id.year_text);
				if (trackInfoYear != null && trackInfoYear.length() > 0) {
					if (yearHeading != null) {
						yearHeading.setVisibility(View.VISIBLE);
					}
					if (yearLine != null) {
						yearLine.setVisibility(View.VISIBLE);
					}
					if (yearTextView != null) {
						yearTextView.setText(trackInfoYear);
						yearTextView.setVisibility(View.VISIBLE);
					}
				} else {
					if (yearHeading != null) {
						yearHeading.setVisibility(View.GONE);
					}
					if (yearLine != null) {
						yearLine.setVisibility(View.GONE);
					}
					if (yearTextView != null) {
						yearTextView.setVisibility(View.GONE);
					}
				}

				View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
				View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
				TextView shoutcastTextView = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
				if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
					if (shoutcastHeading != null) {
						shoutcastHeading.setVisibility(View.VISIBLE);
					}
					if (shoutcastLine != null) {
						shoutcastLine.setVisibility(View.VISIBLE);
					}
					if (shoutcastTextView != null) {
						shoutcastTextView.setText(trackInfoShoutcast);
						shoutcastTextView.setVisibility(View.VISIBLE);
					}
				} else {
					if (shoutcastHeading != null) {
						shoutcastHeading.setVisibility(View.GONE);
					}
					if (shoutcastLine != null) {
						shoutcastLine.setVisibility(View.GONE);
					}
					if (shoutcastTextView != null) {
						shoutcastTextView.setVisibility(View.GONE);
					}
				}

				View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
				View descriptionLine = trackInfoView.findViewById(R.id.description_line);
				TextView descriptionTextView = (TextView)trackInfoView.findViewById(R.id.description_text);
				if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
					if (descriptionHeading != null) {
						descriptionHeading.setVisibility(View.VISIBLE);
					}
					if (descriptionLine != null) {
						descriptionLine.setVisibility(View.VISIBLE);
					}
					if (descriptionTextView != null) {
						descriptionTextView.setText(trackInfoDescription);
						descriptionTextView.setVisibility(View.VISIBLE);
						// The scroll is posted so it runs after the new description text is laid
						// out; scrolling now would be clamped to the old content height.
						final ScrollView scrollView = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
						if (scrollView != null) {
							scrollView.post(new Runnable() {
								@Override
								public void run() {
									scrollView.scrollTo(0, trackInfoScrollY);
								}
							});
						}
					}
				} else {
					if (descriptionHeading != null) {
						descriptionHeading.setVisibility(View.GONE);
					}
					if (descriptionLine != null) {
						descriptionLine.setVisibility(View.GONE);
					}
					if (descriptionTextView != null) {
						descriptionTextView.setVisibility(View.GONE);
					}
				}
				break;
			}
			case 3: {
				// Live streams fetch statistics through Downloader unless this URI failed last
				// time. Other items load metadata from an asset or from the URI, and all routes
				// end in showTrackInfo.
				final AudioItem item = pendingItem;
				if (item != null) {
					if (item.type.isLiveStream()) {
						// A URI equal to lastBadHtml opens the dialog straight away with an empty
						// result instead of retrying.
						if (isNewBadHtml(item.uri)) {
							pendingItem = item;
							final Downloader.DownloadListener2 listener = new Downloader.DownloadListener2() {
								@Override
								public void onDownloadComplete(DownloadResult result) {
									showTrackInfo(item, result);
								}

								@Override
								public void onDownloadError(String streamUri, int code) {
									// Remembers the failing URI so the next request for it skips
									// the download.
									lastBadHtml = item.uri;
									showTrackInfo(item, DownloadResult.empty());
								}
							};
							Downloader task = new Downloader(listener);
							infoTask = task;
							task.execute(new String[] {item.uri});
						} else {
							showTrackInfo(item, DownloadResult.empty());
						}
					} else {
						pendingItem = item;
						// The loaded TrackInfo is passed over; showTrackInfo receives an empty
						// result.
						final MetadataListener listener = new MetadataListener() {
							@Override
							public void onMetadataLoaded(TrackInfo result) {
								// The tags are not shown: only the item's own title and
								// description are.
								showTrackInfo(item, DownloadResult.empty());
							}
						};
						if (item.isAsset()) {
							AssetInfoTask assetTask = new AssetInfoTask(listener);
							infoTask = assetTask;
							try {
								final String filename = item.uri;
								final String folder = playlist != null ? playlist.folder : null;
								// The asset path prefixes the playlist folder when there is one:
								// folder "a" and URI "b.mp3" give "a/b.mp3", while a null or empty
								// folder gives "b.mp3".
								final String assetPath = folder != null && !"".equals(folder) ? folder + "/" + filename : filename;
								assetTask.execute(new AssetFileDescriptor[] {getAssets().openFd(assetPath)});
							} catch (IOException e) {
								// If the asset cannot be opened, the task is dropped and the
								// dialog shows without metadata. This is posted so it runs after
								// onPrepareDialog has returned.
								e.printStackTrace();
								infoTask = null;
								pendingItem = null;
								if (handler != null) {
									handler.post(new Runnable() {
										@Override
										public void run() {
											showTrackInfo(item, DownloadResult.empty());
										}
									});
								}
							}
						} else {
							MetadataLoadTask downloader = new MetadataLoadTask(listener);
							infoTask = downloader;
							downloader.execute(new String[] {item.uri});
						}
					}
				} else {
					// With no item pending there is nothing to fetch, so the progress dialog is
					// removed in a posted runnable rather than from inside its own prepare call.
					if (handler != null) {
						handler.post(new Runnable() {
							@Override
							public void run() {
								removeDialog(3);
							}
						});
					}
				}
				break;
			}
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch (id) {
			case 2:
				LayoutInflater inflater = LayoutInflater.from(this);
				trackInfoView = inflater.inflate(R.layout.audio_track_info, null);
				dialog = new AlertDialog.Builder(this)
					.setCancelable(true)
					.setView(trackInfoView)
					.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							showingTrackInfo = false;
						}
					})
					.setOnCancelListener(new DialogInterface.OnCancelListener() {
						@Override
						public void onCancel(DialogInterface dialog) {
							showingTrackInfo = false;
						}
					})
					.create();
				break;
			case 3:
				ProgressDialog progressDialog = new ProgressDialog(this);
				dialog = progressDialog;
				progressDialog.setMessage(getString(R.string.getting_track_info));
				progressDialog.setIndeterminate(true);
				progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						// When no task is running the cancel does nothing extra, and pendingItem
						// keeps its value.
						if (infoTask != null) {
							infoTask.cancel(true);
							infoTask = null;
							pendingItem = null;
							removeDialog(3);
						}
					}
				});
				break;
			default:
				dialog = super.onCreateDialog(id);
				break;
		}
		return dialog;
	}

	@Override
	protected void onRestart() {
		// For an expandable playlist, the PlaylistManager status decides: EXPANDED starts a new
		// expansion, SAVED asks for a load with a 24-hour max age, and any other status does
		// nothing.
		super.onRestart();
		if (playlistExpandable) {
			AdLoader.reset();
			PlaylistStatus status = Podcast_1604903701_e4774edf39_PlaylistManager.readStatus(this);
			if (status == PlaylistStatus.EXPANDED) {
				expandPlaylist();
				return;
			}
			if (status == PlaylistStatus.SAVED) {
				requestPlaylistLoad(86400000L);
			}
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	protected void onUserLeaveHint() {
	}

	@Override
	public Object onRetainCustomNonConfigurationInstance() {
		// Marks that this instance is being carried across a configuration change; onPause sets it
		// back to false.
		retainedInstance = true;
		return super.onRetainCustomNonConfigurationInstance();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (pendingItem != null) {
			outState.putParcelable("GettingTrackInfo", pendingItem);
		}
		outState.putString("LastBad7Html", lastBadHtml);
		outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		if (showingTrackInfo && trackInfoView != null) {
			View scrollView = trackInfoView.findViewById(R.id.scrollview);
			if (scrollView != null) {
				trackInfoScrollY = scrollView.getScrollY();
				outState.putInt("TrackInfoScrollY", trackInfoScrollY);
			}
		}
		outState.putString("TrackInfoTitle", trackInfoTitle);
		outState.putString("TrackInfoAlbum", trackInfoAlbum);
		outState.putString("TrackInfoArtist", trackInfoArtist);
		outState.putString("TrackInfoYear", trackInfoYear);
		outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
		outState.putString("TrackInfoDescription", trackInfoDescription);
		outState.putBoolean("StartProgressWhenActionReady", gotoCurrentItem);
		outState.putBoolean("NeedRefreshAction", downloadItem);
		outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
		outState.putString("StatusText", statusText);
	}

	/**
	 * False for a null URL or for the URL that failed last; true otherwise.
	 */
	private boolean isNewBadHtml(String url) {
		if (url != null && !url.equals(lastBadHtml)) {
			return true;
		}
		return false;
	}

	/**
	 * One click listener serves both buttons and tells them apart by the which argument; back or
	 * outside-touch dismissal goes to the separate cancel listener.
	 */
	private void showConfirmDialog(String message, DialogInterface.OnClickListener clickListener, DialogInterface.OnCancelListener cancelListener) {
		new AlertDialog.Builder(this)
				.setMessage(message)
				.setPositiveButton(android.R.string.ok, clickListener)
				.setNegativeButton(android.R.string.cancel, clickListener)
				.setOnCancelListener(cancelListener)
				.create()
				.show();
	}


	@Override
	public void onStart() {
		super.onStart();
		// The preference is read on each start, so changes made in PodcastPreferences apply when
		// returning here.
		playerType = PodcastPreferences.getPlayerType(this);
		// Binding only when neither bound nor already requested prevents a double bind while the
		// first connection is pending.
		if (!audioBound && !audioBindRequested) {
			audioBindRequested = true;
			final Intent intent = new Intent("com.mivorio.dev468896.app500418.audio.action.START", null, this, AudioService.class);
			intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2);
			bindService(intent, audioConnection, BIND_AUTO_CREATE);
		}
		if (!cacheBound && !cacheBindRequested) {
			cacheBindRequested = true;
			final Intent serviceIntent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.START", null, getApplicationContext(), AudioCacheService.class);
			// Starting as well as binding means unbinding in onStop alone does not end the cache
			// service. BIND_IMPORTANT raises its priority while this screen is bound.
			startService(serviceIntent);
			bindService(serviceIntent, cacheConnection, BIND_AUTO_CREATE | BIND_IMPORTANT);
		} else if (cacheBound && cacheService != null) {
			cacheService.mergeAndDelete("audio_cache.dat");
			cacheService.setCurrentFile("Podcast_1604903701_e4774edf39_cache.dat");
		}
		// Receivers go through LocalBroadcastManager and exist only between onStart and onStop;
		// the null checks stop a second registration of the same receiver.
		if (cacheReceiver == null) {
			IntentFilter filter = new IntentFilter("com.mivorio.dev468896.app500418.AudioCache.broadcast.DOWNLOADED");
			filter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.STATUS_CHANGE");
			filter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.ALREADY_IN_CACHE");
			filter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.DELETED");
			filter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.LOADED");
			filter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.CANCELLED");
			filter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			cacheReceiver = new AudioCacheServiceReceiver();
			if (cacheReceiver != null) {
				broadcastManager.registerReceiver(cacheReceiver, filter);
			}
		}
		if (audioReceiver == null) {
			IntentFilter filter = new IntentFilter("com.mivorio.dev468896.app500418.broadcast.STATE_CHANGED");
			filter.addAction("com.mivorio.dev468896.app500418.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.mivorio.dev468896.app500418.broadcast.POSITION_CHANGED");
			filter.addAction("com.mivorio.dev468896.app500418.broadcast.TRACK_CHANGED");
			filter.addAction("com.mivorio.dev468896.app500418.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			audioReceiver = new AudioServiceReceiver();
			if (audioReceiver != null) {
				broadcastManager.registerReceiver(audioReceiver, filter);
			}
		}
		if (ringtoneReceiver == null) {
			IntentFilter filter = new IntentFilter("com.mivorio.dev468896.app500418.SetRingtoneService.RINGTONE_SET");
			filter.addAction("com.mivorio.dev468896.app500418.SetRingtoneService.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			ringtoneReceiver = new SetRingtoneReceiver();
			if (ringtoneReceiver != null) {
				broadcastManager.registerReceiver(ringtoneReceiver, filter);
			}
		}
		if (playlistReceiver == null) {
			IntentFilter filter = new IntentFilter("com.mivorio.dev468896.app500418.Podcast_1604903701_e4774edf39.PlaylistManager.broadcast.PLAYLIST_LOADED");
			filter.addAction("com.mivorio.dev468896.app500418.Podcast_1604903701_e4774edf39.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction("com.mivorio.dev468896.app500418.Podcast_1604903701_e4774edf39.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction("com.mivorio.dev468896.app500418.Podcast_1604903701_e4774edf39.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction("com.mivorio.dev468896.app500418.Podcast_1604903701_e4774edf39.PlaylistManager.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistReceiver = new PlaylistManagerReceiver();
			if (playlistReceiver != null) {
				broadcastManager.registerReceiver(playlistReceiver, filter);
			}
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		if (playlistExpandable) {
			// Saves only expandable playlists and only when the manager is not already saving or
			// expanding, so its running work is not overlapped.
			if (!Podcast_1604903701_e4774edf39_PlaylistManager.isSavingOrExpanding(this)) {
				saveCurrentPlaylist();
			}
		}
		if (cacheRefreshTask != null) {
			cacheRefreshTask.cancel(true);
			cacheRefreshTask = null;
		}
		if (audioBound) {
			unbindService(audioConnection);
			audioBound = false;
			audioBindRequested = false;
		}
		// The adapter drops the cache before the service is released and unbound, so no row reads
		// from a service that is going away.
		PlaylistAdapter2 adapter = (PlaylistAdapter2)recyclerView.getAdapter();
		if (adapter != null) {
			adapter.setCache((CacheSnapshot)null);
		}
		// release is called even when cacheService is null.
		AudioCacheService.release(this, cacheService);
		if (cacheBound) {
			unbindService(cacheConnection);
			cacheBound = false;
			cacheBindRequested = false;
			cacheService = null;
		}
		if (cacheReceiver != null) {
			broadcastManager.unregisterReceiver(cacheReceiver);
			cacheReceiver = null;
		}
		if (audioReceiver != null) {
			broadcastManager.unregisterReceiver(audioReceiver);
			audioReceiver = null;
		}
		if (ringtoneReceiver != null) {
			broadcastManager.unregisterReceiver(ringtoneReceiver);
			ringtoneReceiver = null;
		}
		if (playlistReceiver != null) {
			broadcastManager.unregisterReceiver(playlistReceiver);
			playlistReceiver = null;
		}
		// View references are dropped so the next onStart finds fresh views; setTrackTitle looks
		// its view up again.
		trackTitleView = null;
		seekBar = null;
		stopRefreshProgress();
	}

	/**
	 * The current index is set first, so the list highlights the row even without a service. With
	 * a service, the PLAY intent carries the index and, when the cache service has one, the saved
	 * resume position; a position below 0 is not sent. Without a service nothing is sent.
	 */
	private void playTrackAt(int position) {
		if (playlist != null) {
			playlist.setCurrentIndex(position);
		}
		AudioItem item = null;
		PlaylistAdapter2 adapter = (PlaylistAdapter2)recyclerView.getAdapter();
		if (adapter != null) {
			item = adapter.getItem(position);
		}
		if (item != null && audioService != null) {
			audioService.setPlaylist(playlist);
			audioService.playerType = 2;
			audioService.setAutoPlay(true);
			Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
			intent.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", position);
			if (cacheService != null) {
				int seekTime = cacheService.getPosition(item.uri);
				if (seekTime >= 0) {
					intent.putExtra("com.mivorio.dev468896.app500418.extra.SEEK_TO", seekTime);
				}
			}
			startService(intent);
			trackTitleView = null;
			if (!audioBound) {
				audioBindRequested = true;
				// Binds with the play intent if the connection was lost, so onServiceConnected
				// wires the service back up.
				bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
			}
		}
	}

	/**
	 * False for a null cache, a null or empty name, or a path that does not exist on disk.
	 */
	private boolean cachedFileExists(AudioCacheService cache, String fileName) {
		return cache != null && fileName != null && fileName.length() > 0
				&& new File(cache.getFilePath(fileName)).exists();
	}

	/**
	 * Carries the service's position into a newly loaded playlist. When the service holds a
	 * playlist other than the current object but with the same identity, its current item is found
	 * by index, then by equality, then by URI. For example, a new episode at the top moves item X
	 * from index 3 to 4, so indexOf(X) gives 4.
	 */
	private void syncServicePlaylist(Playlist newPlaylist) {
		if (audioService != null && newPlaylist != null) {
			Playlist servicePlaylist = audioService.getPlaylist();
			if (servicePlaylist != null) {
				Playlist.prepare();
				if (!servicePlaylist.matches((Object)playlist)) {
					// A service playing a different playlist keeps it; this early return also
					// skips setPlaylist below.
					if (!servicePlaylist.isSamePlaylist(newPlaylist)) {
						return;
					}
					int index = servicePlaylist.getCurrentIndex();
					if (index == -1 || !AudioItem.areSame(newPlaylist.getItem(index), audioService.getCurrentItem())) {
						AudioItem serviceItem = audioService.getCurrentItem();
						if (serviceItem != null) {
							index = newPlaylist.indexOf(serviceItem);
							if (index == -1) {
								index = newPlaylist.indexOfUri(serviceItem.uri);
							}
						} else {
							index = -1;
						}
					}
					// The index is applied only if it is valid in the new list; -1 leaves the new
					// list's own index.
					if (newPlaylist.isValidIndex(index)) {
						newPlaylist.setCurrentIndex(index);
					}
				}
				// The service state is copied into the playlist, which onCreateItemContextMenu
				// later reads for its play, pause and stop entries.
				newPlaylist.state = audioService.getState();
			}
			audioService.setPlaylist(newPlaylist);
			audioService.playerType = 2;
		}
	}

	/**
	 * Status changes redraw the list. DELETED shows a toast only when the URI belongs to this
	 * playlist. LOADED for either cache file runs a new refresh. Errors with a non-empty message
	 * are shown as a toast.
	 */
	public class AudioCacheServiceReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.STATUS_CHANGE".equals(action)) {
				final RecyclerView.Adapter adapter = recyclerView.getAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			} else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.DOWNLOADED".equals(action) || "com.mivorio.dev468896.app500418.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action)) {
				String fromUri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
				if (fromUri != null && fromUri.length() > 0 && playlist != null) {
					playlist.indexOfUri(fromUri);
				}
			} else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.DELETED".equals(action)) {
				String fromUri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
				if (fromUri != null && fromUri.length() > 0 && playlist != null && playlist.indexOfUri(fromUri) != -1) {
					Toast.makeText(Podcast_1604903701_e4774edf39.this, R.string.downloaded_file_deleted, Toast.LENGTH_LONG).show();
				}
			} else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.LOADED".equals(action)) {
				String filename = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FILENAME");
				if (filename != null && (filename.equals("audio_cache.dat") || filename.equals("Podcast_1604903701_e4774edf39_cache.dat"))) {
					cacheRefreshTask = new CacheRefreshTask();
					if (cacheRefreshTask != null) {
						cacheRefreshTask.execute();
					}
					RecyclerView.Adapter adapter = recyclerView.getAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				}
			} else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.CANCELLED".equals(action)) {
			} else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.ERROR".equals(action)) {
				String message = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.ERROR_MESSAGE");
				if (message != null && message.length() > 0) {
					Toast.makeText(Podcast_1604903701_e4774edf39.this, message, Toast.LENGTH_LONG).show();
				}
			}
		}
	}

	/**
	 * Broadcasts about another playlist are ignored. A state change redraws the rows, a position
	 * update moves the seek bar and time text, and an error message replaces the track title.
	 */
	public class AudioServiceReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (!isPlayingThisPlaylist()) {
				return;
			}
			if ("com.mivorio.dev468896.app500418.broadcast.STATE_CHANGED".equals(action)) {
				intent.getStringExtra("com.mivorio.dev468896.app500418.extra.STATE");
				intent.getIntExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 0);
				final RecyclerView.Adapter adapter = recyclerView.getAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			} else if ("com.mivorio.dev468896.app500418.broadcast.POSITION_CHANGED".equals(action)) {
				if (seekBar != null) {
					// A missing SEEK_POSITION extra reads as 0.
					int position = intent.getIntExtra("com.mivorio.dev468896.app500418.extra.SEEK_POSITION", 0);
					seekBar.setProgress(position);
					setCurrentTime(FormatUtils.formatMilliseconds(position));
				}
			} else if ("com.mivorio.dev468896.app500418.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
			} else if ("com.mivorio.dev468896.app500418.broadcast.TRACK_CHANGED".equals(action)) {
			} else if ("com.mivorio.dev468896.app500418.broadcast.ERROR".equals(action)) {
				String errorMessage = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.ERROR_MESSAGE");
				if (errorMessage != null) {
					setTrackTitle(errorMessage);
				}
			}
		}
	}

	/**
	 * Registered in onStart for the two SetRingtoneService result actions.
	 */
	public class SetRingtoneReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (!"com.mivorio.dev468896.app500418.SetRingtoneService.RINGTONE_SET".equals(action)) {
				"com.mivorio.dev468896.app500418.SetRingtoneService.ERROR".equals(action);
			}
		}
	}

	/**
	 * LOADED and EXPANDED both adopt the manager's playlist with repeat OFF and the fixed shuffle
	 * mode, sync it with the service and show it. LOADED also saves, EXPANDED stops the progress
	 * indicator, NOT_LOADED falls back to expanding, and ERROR_EXPANDING stops the progress
	 * indicator and shows a toast.
	 */
	public class PlaylistManagerReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("com.mivorio.dev468896.app500418.Podcast_1604903701_e4774edf39.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
				// Computed before the playlist field is replaced, so it compares the service
				// against the old playlist; a service with no playlist also counts as current.
				boolean isCurrentPlaylist = audioService != null
						&& (audioService.getPlaylist() == null || audioService.getPlaylist().isSamePlaylist(playlist));
				Playlist.RepeatMode repeatMode = Playlist.RepeatMode.OFF;
				Playlist.ShuffleMode shuffleMode = getShuffleMode();
				Playlist loadedPlaylist = Podcast_1604903701_e4774edf39_PlaylistManager.getCurrentPlaylist();
				if (loadedPlaylist != null) {
					playlist = loadedPlaylist;
					playlist.repeatMode = repeatMode;
					playlist.shuffleMode = shuffleMode;
					syncServicePlaylist(playlist);
					updatePlaylistView();
					// Saving right after loading writes the merged playlist back to the same JSON
					// file.
					saveCurrentPlaylist();
					if (isCurrentPlaylist) {
						audioService.setPlaylist(playlist);
						audioService.playerType = 2;
					}
					supportInvalidateOptionsMenu();
				}
			} else if ("com.mivorio.dev468896.app500418.Podcast_1604903701_e4774edf39.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
				expandPlaylist();
			} else if ("com.mivorio.dev468896.app500418.Podcast_1604903701_e4774edf39.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
				boolean isCurrentPlaylist = audioService != null
						&& (audioService.getPlaylist() == null || audioService.getPlaylist().isSamePlaylist(playlist));
				Playlist.RepeatMode repeatMode = Playlist.RepeatMode.OFF;
				Playlist.ShuffleMode shuffleMode = getShuffleMode();
				Playlist loadedPlaylist = Podcast_1604903701_e4774edf39_PlaylistManager.getCurrentPlaylist();
				if (loadedPlaylist != null) {
					playlist = loadedPlaylist;
					playlist.repeatMode = repeatMode;
					playlist.shuffleMode = shuffleMode;
					// No save here: expandPlaylist already asked the manager to save after
					// expanding.
					syncServicePlaylist(playlist);
					updatePlaylistView();
					if (isCurrentPlaylist) {
						audioService.setPlaylist(playlist);
						audioService.playerType = 2;
					}
					supportInvalidateOptionsMenu();
				}
				stopRefreshProgress();
			} else if ("com.mivorio.dev468896.app500418.Podcast_1604903701_e4774edf39.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
			} else if ("com.mivorio.dev468896.app500418.Podcast_1604903701_e4774edf39.PlaylistManager.broadcast.ERROR".equals(action)) {
				String statusName = intent.getStringExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.STATUS");
				if (statusName != null) {
					// valueOf throws IllegalArgumentException for a name outside PlaylistStatus.
					PlaylistStatus status = PlaylistStatus.valueOf(statusName);
					switch (status) {
						case ERROR_EXPANDING:
							stopRefreshProgress();
							// The feed could not be had: say so rather than leave the list empty.
							Toast.makeText(Podcast_1604903701_e4774edf39.this, R.string.playback_error_no_playlist, Toast.LENGTH_LONG).show();
							break;
						default:
							break;
					}
				}
			}
		}
	}

	/**
	 * The first call creates the adapter with this activity as all three listeners; later calls
	 * swap the playlist and, when bound, the cache. Auto play then starts only if the service is
	 * stopped, or paused on another playlist, so current playback is not interrupted.
	 * autoPlayTrack is consumed either way.
	 */
	private void updatePlaylistView() {
		if (recyclerView == null) {
			return;
		}
		if (recyclerView.getAdapter() == null) {
			recyclerView.setAdapter(new PlaylistAdapter2(this, this, this, playlist,
					cacheService, R.layout.podcast_list_row_podcast_1604903701_e4774edf39));
		} else {
			final PlaylistAdapter2 adapter = (PlaylistAdapter2)recyclerView.getAdapter();
			if (adapter != null) {
				adapter.setPlaylist(playlist);
				if (cacheService != null) {
					adapter.setCache(cacheService);
				}
			}
		}
		restoreScrollPosition();
		if (playlist != null && audioService != null) {
			if (autoPlayTrack >= 0) {
				boolean isCurrentPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
				if (audioService.isStopped() || (audioService.isPaused() && !isCurrentPlaylist)) {
					playTrackAt(autoPlayTrack);
				}
				autoPlayTrack = -1;
			} else if (autoPlayPending) {
				boolean isCurrentPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
				if (audioService.isStopped() || (audioService.isPaused() && !isCurrentPlaylist)) {
					playTrackAt(0);
				}
			} else {
				// Nothing is pending, so the reset of autoPlayPending below is skipped.
				return;
			}
			autoPlayPending = false;
		}
	}

	private void restoreScrollPosition() {
		// getPreferences(0) is this activity's private file; with no saved index the list goes to
		// row 0.
		SharedPreferences preferences = getPreferences(0);
		if (preferences != null) {
			int listIndex = preferences.getInt("listIndex", 0);
			if (layoutManager != null) {
				layoutManager.scrollToPosition(listIndex);
			}
		}
	}

	private void saveScrollPosition() {
		if (layoutManager != null) {
			// Returns -1 when no row is fully visible, for example on an empty list or when one
			// row is taller than the screen, and that is stored as 0.
			int firstVisible = layoutManager.findFirstCompletelyVisibleItemPosition();
			if (firstVisible == -1) {
				firstVisible = 0;
			}
			SharedPreferences preferences = getPreferences(0);
			if (preferences != null) {
				SharedPreferences.Editor editor = preferences.edit();
				if (editor != null) {
					editor.putInt("listIndex", firstVisible);
					if (playlist != null) {
						// The player state and current track are saved next to the scroll position
						// under playerState and currentTrack.
						editor.putString("playerState", playlist.state.name());
						editor.putInt("currentTrack", playlist.getCurrentIndex());
					}
					editor.commit();
				}
			}
		}
	}

	/**
	 * When the menu is not created yet, the request is remembered in gotoCurrentItem and
	 * onCreateOptionsMenu starts it.
	 */
	private void startRefreshProgress() {
		if (refreshMenuItem != null) {
			MenuItemCompat.expandActionView(refreshMenuItem);
			gotoCurrentItem = false;
		} else {
			gotoCurrentItem = true;
		}
	}

	/**
	 * The deferred request is cleared too, so a menu created later does not start a stale progress
	 * indicator.
	 */
	private void stopRefreshProgress() {
		if (refreshMenuItem != null) {
			MenuItemCompat.collapseActionView(refreshMenuItem);
		}
		gotoCurrentItem = false;
	}

	/**
	 * False when either the service or the playlist is missing.
	 */
	private boolean isPlayingThisPlaylist() {
		return audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist());
	}

	// Shuffle mode is fixed to sequential for this playlist.
	private Playlist.ShuffleMode getShuffleMode() {
		Playlist.ShuffleMode shuffleMode = Playlist.ShuffleMode.SEQUENTIAL;
		if (shuffleMode == null) {
			if (playlist != null) {
				shuffleMode = playlist.shuffleMode;
			} else if (audioService != null) {
				shuffleMode = audioService.getShuffleMode();
			} else {
				shuffleMode = Playlist.ShuffleMode.SEQUENTIAL;
			}
		}
		return shuffleMode;
	}

	/**
	 * Builds "podcast_event" from the activity type.
	 */
	private static String getEventPrefix() {
		return "Podcast".toLowerCase() + "_event";
	}

	/**
	 * Flags 0 means that an existing PendingIntent with the same request code and intent is reused
	 * with its old extras, which is why callers pass RequestCodes.next().
	 */
	static PendingIntent createPlayPendingIntent(Context context, Playlist playlist, int selectedIndex, String title, int requestCode) {
		return PendingIntent.getService(context, requestCode, createPlayIntent(context, playlist, selectedIndex, title), 0);
	}

	/**
	 * The PLAY intent carries the track index, player type 2, the playlist id, the manager's
	 * action prefix, the title when not empty, and a nested PendingIntent that loads the saved
	 * playlist JSON.
	 */
	private static Intent createPlayIntent(Context context, Playlist playlist, int selectedIndex, String title) {
		final Intent songIntent = new Intent("com.mivorio.dev468896.app500418.audio.action.PLAY", null, context, AudioService.class);
		songIntent.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", selectedIndex);
		songIntent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2);
		if (playlist != null) {
			songIntent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYLIST_ID", playlist.id);
		}
		songIntent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYLIST_MANAGER_PREFIX", Podcast_1604903701_e4774edf39_PlaylistManager.getActionPrefix());
		if (title != null && !title.isEmpty()) {
			songIntent.putExtra("com.mivorio.dev468896.app500418.extra.TITLE", title);
		}
		Intent playlistIntent = Podcast_1604903701_e4774edf39_PlaylistManager.createLoadIntent(context, "Podcast_1604903701_e4774edf39_playlist.json");
		songIntent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYLIST_LOAD_INTENT", PendingIntent.getService(context, RequestCodes.next(), playlistIntent, 0));
		return songIntent;
	}

	/**
	 * Runs off the main thread and reconciles each row's cache record with the file on disk and
	 * with the audio service's playing state. It returns whether any record changed, so the main
	 * thread redraws only then.
	 */
	final class CacheRefreshTask extends AsyncTask<Void, Void, Boolean> {

		@Override
		protected Boolean doInBackground(Void... params) {
			// Locals keep the two services fixed for the whole loop, even if onStop nulls the
			// fields meanwhile.
			final AudioCacheService cacheSnap = cacheService;
			final AudioService audioService = Podcast_1604903701_e4774edf39.this.audioService;
			boolean anyItemChanged = false;
			if (playlist != null && cacheSnap != null) {
				boolean externalStorage = StorageUtils.isStorageAvailable();
				boolean canDownload = StorageUtils.isStreamAllowed();

				if (audioService != null) {
					boolean isCurrentPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
					// When the service plays another playlist, rows are compared against
					// AudioItem.empty() instead of the service's current item.
					AudioItem currentItem = isCurrentPlaylist ? audioService.getCurrentItem() : AudioItem.empty();
					int size = playlist.size();
					// The loop checks isCancelled before each row, so onStop's cancel ends it
					// between items.
					for (int i = 0; i < size && !isCancelled(); i++) {
						final AudioItem item = playlist.getItem(i);
						if (item != null) {
							String uri = item.uri;
							boolean isCurrentTrack = item.isSameAs(currentItem);
							if (cacheSnap.contains(uri)) {
								final CacheItem cacheItem = cacheSnap.getCacheItem(uri);
								// A record marked downloaded whose file is missing, or whose
								// storage is unavailable, loses the flag.
								if (cacheItem.downloaded) {
									if (!(externalStorage && cachedFileExists(cacheSnap, cacheItem.fileName))) {
										cacheSnap.setDownloaded(uri, false);
										anyItemChanged = true;
									}
								} else if (cacheItem.status == CacheItem.CacheStatus.DOWNLOADED) {
									if (externalStorage && cachedFileExists(cacheSnap, cacheItem.fileName)) {
										cacheSnap.setDownloaded(uri, true);
									} else {
										cacheSnap.setStatus(uri, CacheItem.CacheStatus.NONE);
									}
									anyItemChanged = true;
								}
								CacheItem.CacheStatus status = cacheItem.status;
								// Queued remote, non-live items resume downloading when
								// StorageUtils allows it.
								if (canDownload && status == CacheItem.CacheStatus.QUEUED) {
									if (item.isRemote() && !item.type.isLiveStream()) {
										cacheSnap.download(item.uri, false);
									}
								} else if ((status == CacheItem.CacheStatus.PLAYING || status == CacheItem.CacheStatus.STREAMING)
										&& (!isCurrentPlaylist || !isCurrentTrack)) {
									cacheSnap.setStatus(uri, CacheItem.CacheStatus.STOPPED);
									anyItemChanged = true;
								}
							}
							// The current row takes STREAMING, PLAYING or PAUSED from the service;
							// a stopped current row keeps its record as it is.
							if (isCurrentPlaylist && isCurrentTrack) {
								if (audioService.isPlaying()) {
									if (audioService.isStreaming()) {
										cacheSnap.setStatus(uri, CacheItem.CacheStatus.STREAMING);
									} else {
										cacheSnap.setStatus(uri, CacheItem.CacheStatus.PLAYING);
									}
									anyItemChanged = true;
								} else if (audioService.isPaused()) {
									cacheSnap.setStatus(uri, CacheItem.CacheStatus.PAUSED);
									anyItemChanged = true;
								}
							}
						}
					}
				} else {
					// Without an audio service only the file-on-disk reconciliation runs.
					int size = playlist.size();
					for (int i = 0; i < size && !isCancelled(); i++) {
						final AudioItem item = playlist.getItem(i);
						if (item != null) {
							String uri = item.uri;
							if (cacheSnap.contains(uri)) {
								final CacheItem cacheItem = cacheSnap.getCacheItem(uri);
								if (cacheItem.downloaded) {
									if (!(externalStorage && cachedFileExists(cacheSnap, cacheItem.fileName))) {
										cacheSnap.setDownloaded(uri, false);
										anyItemChanged = true;
									}
								} else if (cacheItem.status == CacheItem.CacheStatus.DOWNLOADED) {
									if (externalStorage && cachedFileExists(cacheSnap, cacheItem.fileName)) {
										cacheSnap.setDownloaded(uri, true);
									} else {
										cacheSnap.setStatus(uri, CacheItem.CacheStatus.NONE);
									}
									anyItemChanged = true;
								}
							}
						}
					}
				}
			} else if (playlist != null) {
				final AudioCacheService cache = cacheSnap;
			}
			return anyItemChanged;
		}

		@Override
		protected void onCancelled() {
		}

		@Override
		protected void onPostExecute(Boolean result) {
			// The redraw is skipped when cancelled, when nothing changed, or when the list is
			// gone.
			if (!isCancelled() && result && recyclerView != null) {
				final RecyclerView.Adapter adapter = recyclerView.getAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			}
		}

	}

	private void saveCurrentPlaylist() {
		// The playlist object reaches the manager through its static setter before SAVE starts;
		// the file name matches the one that load and expand use.
		final Intent service = new Intent("com.mivorio.dev468896.app500418.Podcast_1604903701_e4774edf39.PlaylistManager.action.SAVE", null, this, Podcast_1604903701_e4774edf39_PlaylistManager.class);
		service.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME", "Podcast_1604903701_e4774edf39_playlist.json");
		Podcast_1604903701_e4774edf39_PlaylistManager.setCurrentPlaylist(playlist);
		startService(service);
	}

	private void requestPlaylistLoad(long maxAgeMilliseconds) {
		// The manager answers with PLAYLIST_LOADED, or with PLAYLIST_NOT_LOADED, which makes
		// PlaylistManagerReceiver expand instead.
		final Intent service = new Intent("com.mivorio.dev468896.app500418.Podcast_1604903701_e4774edf39.PlaylistManager.action.LOAD", null, this, Podcast_1604903701_e4774edf39_PlaylistManager.class);
		service.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME", "Podcast_1604903701_e4774edf39_playlist.json");
		service.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMilliseconds);
		startService(service);
	}

	private void expandPlaylist() {
		// The manager is given an empty shell playlist carrying id, modes and episode activity,
		// plus the resource ids of the four track arrays, and asked to save after expanding. The
		// application context is used for the service intent.
		final Intent service = new Intent("com.mivorio.dev468896.app500418.Podcast_1604903701_e4774edf39.PlaylistManager.action.EXPAND", null, getApplicationContext(), Podcast_1604903701_e4774edf39_PlaylistManager.class);
		Playlist.PlaylistExpander builder = new Playlist.PlaylistExpander(this);
		builder.id = "Podcast_1604903701_e4774edf39/podcast_playlist_96";
		builder.source = Playlist.PlaylistSource.MANUAL;
		builder.shuffleMode = getShuffleMode();
		builder.repeatMode = Playlist.RepeatMode.OFF;
		builder.activityClassName = "com.mivorio.dev468896.app500418.Podcast_1604903701_e4774edf39_Episode";
		Podcast_1604903701_e4774edf39_PlaylistManager.setCurrentPlaylist(builder.build());
		service.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILES_RES_ID", R.array.Podcast_1604903701_e4774edf39_track_files);
		service.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.TITLES_RES_ID", R.array.Podcast_1604903701_e4774edf39_track_titles);
		service.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Podcast_1604903701_e4774edf39_track_descriptions);
		service.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Podcast_1604903701_e4774edf39_track_types);
		service.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME", "Podcast_1604903701_e4774edf39_playlist.json");
		service.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
		startService(service);
		startRefreshProgress();
	}

	/**
	 * Can be called from background callbacks, so the task fields are cleared at once and all
	 * dialog work is posted to the main-thread handler.
	 */
	private void showTrackInfo(final AudioItem item, final DownloadResult result) {
		infoTask = null;
		pendingItem = null;
		if (handler != null) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					// The progress dialog 3 is removed before dialog 2 is shown.
					removeDialog(3);

					// Checked by reference against DownloadResult.empty(); anything else counts as
					// statistics to show.
					if (result != null && result != DownloadResult.empty()) {
						final String separator = System.getProperty("line.separator");
						// With a song title the dialog title is the item title, two platform line
						// separators, then the song title; e.g. "Ep 1" and "Live" give "Ep 1", a
						// blank line, "Live".
						trackInfoTitle = result.getSongTitle().length() > 0 ? item.title + separator + separator + result.getSongTitle() : item.title;
						StringBuilder sb = new StringBuilder();
						// The statistics block is five lines: online or offline status, current
						// and unique listeners, peak, maximum and bitrate, each formatted by a
						// string resource.
						sb.append(getString(result.online != 0 ? R.string.metadata_status_online : R.string.metadata_status_offline));
						sb.append(separator);
						sb.append(getString(R.string.metadata_current_listeners, result.currentListeners, result.uniqueListeners));
						sb.append(separator);
						sb.append(getString(R.string.metadata_peak_listeners, result.peakListeners));
						sb.append(separator);
						sb.append(getString(R.string.metadata_max_listeners, result.maxListeners));
						sb.append(separator);
						sb.append(getString(R.string.metadata_bitrate, result.bitrate));
						trackInfoShoutcast = sb.toString();
					} else {
						trackInfoTitle = item.title;
						trackInfoShoutcast = "";
					}
					// Artist, album and year are set to empty, so onPrepareDialog hides those
					// rows.
					trackInfoArtist = "";
					trackInfoAlbum = "";
					trackInfoYear = "";
					trackInfoDescription = item.description;
					trackInfoScrollY = 0;
					showingTrackInfo = true;
					showDialog(2);

					isNewBadHtml(item.uri);
				}
			});
		}
	}

	/**
	 * With title T, album A, artist R and a date it builds "T (A, R, <date>) <uri>"; only the
	 * present parts go inside the brackets, and the brackets are dropped when none are present.
	 * Without a title only the URI is used, and a null item gives empty text. The result is
	 * wrapped by the listening_to string.
	 */
	private String buildListeningText(AudioItem item) {
		String songIdentification = "";
		if (item != null) {
			if (item.title != null && item.title.length() > 0) {
				String album = item.album;
				String artist = item.artist;
				String date = item.date;
				boolean hasAlbum = album != null && album.length() > 0;
				boolean hasArtist = artist != null && artist.length() > 0;
				boolean hasDate = date != null && date.length() > 0;
				songIdentification = item.title;
				if (hasAlbum || hasArtist || hasDate) {
					songIdentification += " (";
					if (hasAlbum) {
						songIdentification += album;
						if (hasArtist) {
							songIdentification += ", " + artist;
						}
						if (hasDate) {
							Date parsedDate = DateParser.parse(date);
							// The date string is parsed by DateParser and formatted as an
							// abbreviated date for the current locale.
							songIdentification += ", " + DateUtils.formatDateTime(this, parsedDate.getTime(), DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_SHOW_DATE);
						}
					} else if (hasArtist) {
						songIdentification += artist;
						if (hasDate) {
							Date parsedDate = DateParser.parse(date);
							songIdentification += ", " + DateUtils.formatDateTime(this, parsedDate.getTime(), DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_SHOW_DATE);
						}
					} else if (hasDate) {
						Date parsedDate = DateParser.parse(date);
						songIdentification += DateUtils.formatDateTime(this, parsedDate.getTime(), DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_SHOW_DATE);
					}
					songIdentification += ")";
				}
				songIdentification = (songIdentification.length() > 0 ? songIdentification + " " : songIdentification) + item.uri;
			} else {
				if (item.uri != null && item.uri.length() > 0) {
					songIdentification = item.uri;
				}
			}
		}
		String result = getString(R.string.listening_to, songIdentification);
		return result;
	}

}
