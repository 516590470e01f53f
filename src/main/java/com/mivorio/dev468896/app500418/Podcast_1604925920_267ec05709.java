/*
 * Shows a podcast's episodes in a RecyclerView and drives playback, downloads and track info for
 * them by working with two bound services, AudioService for playing and AudioCacheService for
 * downloaded files. The playlist is either built at once from four resource arrays or, when those
 * need expanding, requested from the PlaylistManager service, whose result comes back as a local
 * broadcast and reaches the list through setupAdapter. Service connections, cache resyncs
 * (CacheSyncTask) and four local broadcast receivers are set up in onStart and torn down in
 * onStop, so each visible period has one set of each. Row context menus start, pause, rewind,
 * download, delete or share an episode. Scroll position, repeat mode and the track-info dialog
 * survive restarts through SharedPreferences and the instance Bundle.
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

public class Podcast_1604925920_267ec05709 extends MivorioActivity implements View.OnClickListener, PlaylistAdapter2.ContextMenuListener, PlaylistAdapter2.ItemClickListener
{
	/**
	 * Handed to the playlist manager for every load, save and expand request, and used by
	 * createPlayIntent for the nested load intent, so all of them refer to the same stored
	 * playlist.
	 */
	private static final String PLAYLIST_FILENAME = "Podcast_1604925920_267ec05709_playlist.json";
	/**
	 * Set as the cache service's current file on each connect and start; a LOADED broadcast naming
	 * this file or "audio_cache.dat" triggers a cache resync.
	 */
	private static final String CACHE_FILENAME = "Podcast_1604925920_267ec05709_cache.dat";

	/**
	 * Dialog ids for showDialog. Showing the "getting" dialog makes onPrepareDialog start the
	 * metadata fetch, and the fetch result replaces it with the track-info dialog.
	 */
	private static final int DIALOG_TRACK_INFO = 2;
	private static final int DIALOG_GETTING_TRACK_INFO = 3;

	/**
	 * Context menu group ids. Each menu entry uses the row position as its item id, which
	 * onContextItemSelected reads back as the playlist index. The ringtone, notification and alarm
	 * groups also match the 1, 2 and 3 used as permission request codes.
	 */
	private static final int CONTEXT_GROUP_SET_RINGTONE = 1;
	private static final int CONTEXT_GROUP_SET_NOTIFICATION = 2;
	private static final int CONTEXT_GROUP_SET_ALARM = 3;
	private static final int CONTEXT_GROUP_SHOW_SHARING = 4;
	private static final int CONTEXT_GROUP_SHOW_METADATA = 6;
	private static final int CONTEXT_GROUP_DOWNLOAD_AND_PLAY = 11;
	private static final int CONTEXT_GROUP_DOWNLOAD = 12;
	private static final int CONTEXT_GROUP_CANCEL_DOWNLOAD = 13;
	private static final int CONTEXT_GROUP_STREAM = 14;
	private static final int CONTEXT_GROUP_PLAY = 15;
	private static final int CONTEXT_GROUP_PAUSE = 16;
	private static final int CONTEXT_GROUP_STOP = 17;
	private static final int CONTEXT_GROUP_REWIND = 18;
	private static final int CONTEXT_GROUP_DELETE = 19;

	/**
	 * Static, so one value applies to every instance; when false, onCreateItemContextMenu offers
	 * no download entries.
	 */
	private static boolean allowCacheDownload = true;
	private static MivorioActivity.AdHelper adGate = new MivorioActivity.AdHelper();
	private int navigationIndex;
	private String statusText;
	private AudioService audioService;
	private AudioServiceReceiver audioReceiver;
	private boolean cacheBound;
	private boolean cacheStarted;
	private AudioCacheService audioCacheService;
	private AudioCacheServiceReceiver cacheReceiver;
	private SetRingtoneReceiver ringtoneReceiver;
	private PlaylistManagerReceiver playlistReceiver;
	private LocalBroadcastManager broadcastManager;
	private CacheSyncTask cacheRefreshTask;
	private View trackInfoView;
	/**
	 * Text and scroll offset shown by the track-info dialog; onPrepareDialog renders them and
	 * onSaveInstanceState/onCreate carry them across recreation.
	 */
	int trackInfoScrollY;
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	/**
	 * Item whose info is being fetched. It is set before showDialog of the "getting" dialog and
	 * saved as a Parcelable, so a recreated activity fetches again.
	 */
	AudioItem pendingItem;
	/**
	 * Running fetch task; cancelled when the progress dialog is cancelled and in onDestroy.
	 */
	TrackInfoTask infoTask;
	/**
	 * Compared by isNewBadHtml with a stream uri and saved under the "LastBad7Html" key.
	 */
	volatile String lastBadHtml;
	/**
	 * True when the track resources have to go through the playlist manager; it picks the load
	 * path in onCreate, and enables the reload in onRestart and the save in onStop.
	 */
	private boolean playlistExpandable;
	/**
	 * Requests a start at track 0 once both the playlist and the audio service exist; cleared when
	 * acted on.
	 */
	private boolean autoPlayPending;
	private boolean retainedInstance;
	protected RecyclerView recyclerView;
	protected LinearLayoutManager layoutManager;
	private MenuItem refreshMenuItem;
	/**
	 * Set when the refresh spinner is wanted before the refresh menu item exists;
	 * onCreateOptionsMenu starts it then.
	 */
	private boolean startProgressWhenReady;
	/**
	 * Keeps the refresh item in the options menu; it is set only for expandable playlists.
	 */
	private boolean needRefreshAction;
	boolean showingTrackInfo;
	private Playlist playlist;
	private CacheSnapshot cacheSnapshot;
	private SeekBar seekBar;
	private TextView currentTimeView;
	private TextView currentTitleView;
	/**
	 * Passed to ActivityUtils.getActivityTitle when building a fallback share text.
	 */
	int selectedIndex = -1;
	/**
	 * The ringtone-type group (1 to 3) and row position waiting on a permission dialog; -1 in both
	 * means nothing is pending.
	 */
	private int pendingPermissionGroup = -1;
	private int pendingPermissionItem = -1;
	private PlayerType playerType = PlayerType.STREAM;
	private Toast toast = null;
	private int primaryTextColor = -536870913;
	private int secondaryTextColor = -536870913;
	/**
	 * audioBound2 is true between onServiceConnected and unbinding; audioBinding marks a bind in
	 * flight, so onStart does not bind twice.
	 */
	private boolean audioBound2 = false;
	private boolean audioBinding = false;
	/**
	 * The set-ringtone, notification and alarm handlers in onContextItemSelected act only while
	 * their flag is true; shareEnabled adds the Share entry to each context menu.
	 */
	private boolean ringtoneEnabled = false;
	private boolean notificationEnabled = false;
	private boolean alarmEnabled = false;
	private boolean shareEnabled = true;
	private boolean showShare = true;
	private boolean blinkHelper = false;
	/**
	 * Main-thread handler used to post dialog changes from task callbacks.
	 */
	private final Handler handler = new Handler();
	private int displayRotation = -1;
	/**
	 * Track index from the launching intent's "AutoPlayTrack" extra, or -1 for none; it takes
	 * precedence over autoPlayPending.
	 */
	private int autoPlayTrack = -1;

	private ServiceConnection audioConnection = new ServiceConnection() {
		@Override
		public final void onServiceConnected(ComponentName cn, IBinder binder) {
			// The binder is a WeakBinder whose reference gives the service instance directly.
			audioService = (AudioService) ((WeakBinder)binder).reference.get();
			audioBound2 = true;
			if(playlist != null && audioService != null) {
				Playlist audioPlaylist = audioService.getPlaylist();
				// A service that already holds a non-empty list with this playlist's identity
				// keeps its own instance, and the adapter switches to it so rows show the
				// service's state. A service with no tracks is given this playlist; a service
				// playing another list is left alone.
				if(audioPlaylist != null && audioPlaylist.size() != 0) {
					if(playlist.isSamePlaylist(audioPlaylist) == true) {
						playlist = audioPlaylist;
						audioService.playerType = 2;
						audioService.setAutoPlay(true);
						PlaylistAdapter2 adapter = (PlaylistAdapter2) recyclerView.getAdapter();
						if(adapter != null) adapter.setPlaylist(audioPlaylist);
					}
				} else {
					audioService.setPlaylist(playlist);
					audioService.playerType = 2;
					audioService.setAutoPlay(true);
				}
				// The player state is now known, so cache statuses are resynced against it.
				cacheRefreshTask = new CacheSyncTask();
				if(cacheRefreshTask != null) cacheRefreshTask.execute();
				// The explicit track wins over the generic flag, and both are cleared so auto play
				// happens once per launch.
				if(autoPlayTrack >= 0) {
					playItem(autoPlayTrack);
					autoPlayTrack = -1;
					autoPlayPending = false;
				} else if(autoPlayPending == true) {
					playItem(0);
					autoPlayPending = false;
				}
			}
			// Rebuilds the options menu so goto_current_track visibility reflects the bound
			// service.
			supportInvalidateOptionsMenu();
		}
		@Override
		public final void onServiceDisconnected(ComponentName cn) {
			// Only the bound flag is cleared; the audioService reference stays until onDestroy.
			audioBound2 = false;
		}
	};
	/**
	 * Cache connection: points the service at this list's cache file, gives the adapter the cache
	 * so rows can show download status, and resyncs statuses.
	 */
	private ServiceConnection cacheConnection = new ServiceConnection() {
		@Override
		public final void onServiceConnected(ComponentName cn, IBinder binder) {
			audioCacheService = (AudioCacheService) ((WeakBinder)binder).reference.get();
			cacheBound = true;
			// onStart repeats these two calls when the service is already bound, so each start
			// points the service at this list's cache file.
			audioCacheService.mergeAndDelete("audio_cache.dat");
			audioCacheService.setCurrentFile(CACHE_FILENAME);
			if(audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist())) {
				audioService.setAutoPlay(true);
			}
			PlaylistAdapter2 adapter = (PlaylistAdapter2) recyclerView.getAdapter();
			if(adapter != null) adapter.setCache(audioCacheService);
			cacheRefreshTask = new CacheSyncTask();
			if(cacheRefreshTask != null) cacheRefreshTask.execute();
		}
		@Override
		public final void onServiceDisconnected(ComponentName cn) {
			// The snapshot and the adapter's cache are dropped so rows no longer read from the
			// disconnected service.
			cacheBound = false;
			cacheSnapshot = null;
			PlaylistAdapter2 adapter = (PlaylistAdapter2) recyclerView.getAdapter();
			if(adapter != null) adapter.setCache((CacheSnapshot) null);
		}
	};
	// toggles the visibility of the current time view
	private BlinkTimer blinkTimer = new BlinkTimer(new Runnable() {
		@Override
		public final void run() {
			if(currentTimeView != null) {
				// blinkHelper starts false, so the first tick hides the time view, the second
				// shows it, and so on.
				if(blinkHelper) {
					currentTimeView.setVisibility(View.VISIBLE);
				} else {
					currentTimeView.setVisibility(View.INVISIBLE);
				}
				blinkHelper = !blinkHelper;
			}
		}
	});
	/**
	 * Refreshes the seek bar and elapsed-time text from the player position.
	 */
	private Runnable progressUpdater = new Runnable() {
		@Override
		public final void run() {
			if(audioService != null && seekBar != null) {
				int position = audioService.getPosition();
				// A position of -1 means the player has none; the time text then reads "0:00".
				if(position != -1) {
					seekBar.setProgress(position);
					// The view is looked up lazily because it may not exist yet when the runnable
					// first runs.
					if(currentTimeView == null) currentTimeView = (TextView) findViewById(R.id.time_current);
					if(currentTimeView != null) {
						String trackTime = FormatUtils.formatMilliseconds(position);
						currentTimeView.setText(trackTime);
					}
				} else {
					seekBar.setProgress(position);
					if(currentTimeView == null) currentTimeView = (TextView) findViewById(R.id.time_current);
					if(currentTimeView != null) {
						String trackTime = "0:00";
						currentTimeView.setText(trackTime);
					}
				}
				// It posts itself again one second later only while playing, so the loop ends by
				// itself on pause or stop.
				if(audioService.isPlaying()) seekBar.postDelayed(progressUpdater, 1000L);
			}
		}
	};

	/**
	 * Collapses the refresh action view and clears the pending flag so onCreateOptionsMenu does
	 * not restart the spinner.
	 */
	private void stopRefreshSpinner() {
		if(refreshMenuItem != null) MenuItemCompat.collapseActionView(refreshMenuItem);
		startProgressWhenReady = false;
	}
	/**
	 * Publishes the playlist through the manager's static current playlist before starting the
	 * SAVE request, so the service finds it there when it runs.
	 */
	private void saveLocalPlaylist() {
		Intent intent = new Intent("com.mivorio.dev468896.app500418.Podcast_1604925920_267ec05709.PlaylistManager.action.SAVE", null, this, Podcast_1604925920_267ec05709_PlaylistManager.class);
		intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
		Podcast_1604925920_267ec05709_PlaylistManager.setCurrentPlaylist(playlist);
		this.startService(intent);
	}
	/**
	 * Wraps createPlayIntent so the cache service can start playback once a download ends;
	 * requestCode keeps separate PendingIntents from being merged.
	 */
	static PendingIntent createPlayPendingIntent(Context context, Playlist playlist, int trackIndex, String title, int requestCode) {
		return PendingIntent.getService(context, requestCode, createPlayIntent(context, playlist, trackIndex, title), 0);
	}
	/**
	 * Builds the PLAY request: track index, player type 2, the playlist id when there is one, the
	 * manager's action prefix and an optional non-empty title.
	 */
	private static Intent createPlayIntent(Context context, Playlist playlist, int trackIndex, String title) {
		Intent intent = new Intent("com.mivorio.dev468896.app500418.audio.action.PLAY", null, context, AudioService.class);
		intent.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", trackIndex);
		intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2);
		if(playlist != null) intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYLIST_ID", playlist.id);
		intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYLIST_MANAGER_PREFIX", Podcast_1604925920_267ec05709_PlaylistManager.getActionPrefix());
		if(title != null && !title.isEmpty())
			intent.putExtra("com.mivorio.dev468896.app500418.extra.TITLE", title);
		// The nested load request gets its own request code from RequestCodes.next(), so it does
		// not replace an earlier PendingIntent with the same intent.
		Intent loadIntent = Podcast_1604925920_267ec05709_PlaylistManager.createLoadIntent(context, PLAYLIST_FILENAME);
		intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYLIST_LOAD_INTENT", PendingIntent.getService(context, RequestCodes.next(), loadIntent, 0));
		return intent;
	}
	/**
	 * Builds share text as "title (artist, album, date) uri" inside the listening_to string.
	 * Example: title "Ep", album "Show", no artist or date gives "Ep (Show) " plus the uri. With
	 * no title only the uri is used, and with neither the format argument is empty.
	 */
	private String describeItem(AudioItem item) {
		String description = "";
		if(item != null) {
			String title = item.title;
			if(title != null && title.length() > 0) {
				String artist = item.artist;
				String album = item.album;
				String year = item.date;
				boolean hasArtist = (artist != null && artist.length() > 0);
				boolean hasAlbum = (album != null && album.length() > 0);
				boolean hasYear = (year != null && year.length() > 0);
				if(hasArtist || hasAlbum || hasYear) {
					String details = title + " (";
					Date parsedYear;
					if(hasArtist) {
						details += artist;
						if(hasAlbum) details += ", " + album;
						if(hasYear) {
							// Dates are parsed from the item's date string and formatted with
							// abbreviated month for the current locale.
							parsedYear = DateParser.parse(year);
							details += ", " + DateUtils.formatDateTime(this, parsedYear.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
						}
					} else if(hasAlbum) {
						details += album;
						if(hasYear) {
							parsedYear = DateParser.parse(year);
							details += ", " + DateUtils.formatDateTime(this, parsedYear.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
						}
					} else if(hasYear) {
						parsedYear = DateParser.parse(year);
						details += DateUtils.formatDateTime(this, parsedYear.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
					}
					title = details + ")";
				}
				// The title is non-empty at this point, so a space always separates it from the
				// uri.
				description = (title.length() > 0 ? title + " " : title) + item.uri;
			} else {
				String uri = item.uri;
				if(uri != null && uri.length() > 0) {
					description = item.uri;
				}
			}
		}
		String nowPlaying = getString(R.string.listening_to, description);
		return nowPlaying;
	}
	/**
	 * The manager answers with a PLAYLIST_LOADED or PLAYLIST_NOT_LOADED broadcast; maxAgeMillis is
	 * one day from onCreate and onRestart, or 0 while track info is shown or pending.
	 */
	private void loadPlaylist(long maxAgeMillis) {
		Intent intent = new Intent("com.mivorio.dev468896.app500418.Podcast_1604925920_267ec05709.PlaylistManager.action.LOAD", null, Podcast_1604925920_267ec05709.this, Podcast_1604925920_267ec05709_PlaylistManager.class);
		intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
		intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
		startService(intent);
	}
	/**
	 * Task callback for a metadata fetch. The task and pending item are cleared at once, and the
	 * dialog work is posted to the main thread.
	 */
	private void onMetadataResult(final AudioItem item, final DownloadResult result) {
		infoTask = null;
		pendingItem = null;
		if(handler != null) {
			handler.post(new Runnable() {
				@Override
				public final void run() {
					// The progress dialog is removed before the result dialog is shown, so the two
					// never overlap.
					Podcast_1604925920_267ec05709.this.removeDialog(DIALOG_GETTING_TRACK_INFO);
					// When the result is null or is DownloadResult.empty() (compared by
					// reference), only the item title and description are shown. Otherwise the
					// song title is appended after a blank line and the station block lists online
					// status, listeners, peak, maximum and bitrate.
					if(result != null && result != DownloadResult.empty()) {
						String nl = System.getProperty("line.separator");
						trackInfoTitle = result.getSongTitle().length() > 0 ? item.title + nl + nl + result.getSongTitle() : item.title;
						String info = getString(result.online != 0 ? R.string.metadata_status_online : R.string.metadata_status_offline) + nl;
						info += getString(R.string.metadata_current_listeners, result.currentListeners, result.uniqueListeners) + nl;
						info += getString(R.string.metadata_peak_listeners, result.peakListeners) + nl;
						info += getString(R.string.metadata_max_listeners, result.maxListeners) + nl;
						info += getString(R.string.metadata_bitrate, result.bitrate);
						trackInfoShoutcast = info;
					} else {
						trackInfoTitle = item.title;
						trackInfoShoutcast = "";
					}
					// Artist, album and year are cleared so onPrepareDialog hides those sections.
					trackInfoArtist = "";
					trackInfoAlbum = "";
					trackInfoYear = "";
					trackInfoDescription = item.description;
					// A new result opens with the description scrolled to the top.
					trackInfoScrollY = 0;
					showingTrackInfo = true;
					showDialog(DIALOG_TRACK_INFO);
					isNewBadHtml(item.uri);
				}
			});
		}
	}
	/**
	 * Applies the repeat mode to the service and the playlist and stores its name under
	 * REPEAT_MODE in the shared preferences file. A toast follows only when description is
	 * non-empty; the options menu passes null, so no toast.
	 */
	private void applyRepeatMode(Playlist.RepeatMode repeatMode, String description) {
		if(audioService != null) {
			audioService.setRepeatMode(repeatMode);
		}
		if(playlist != null) {
			playlist.repeatMode = repeatMode;
		}
		SharedPreferences sp = getSharedPreferences("com.mivorio.dev468896.app500418.SoundBoardActivity", Context.MODE_PRIVATE);
		if(sp != null) {
			SharedPreferences.Editor editor = sp.edit();
			if(editor != null) {
				editor.putString("REPEAT_MODE", repeatMode.name());
				editor.commit();
			}
		}
		if(description == null || description.length() <= 0) return;
		if(description != null && description.length() > 0) {
			// One Toast is kept and reused, so quick changes replace its text instead of stacking
			// toasts.
			if(toast == null) toast = Toast.makeText(Podcast_1604925920_267ec05709.this, "", Toast.LENGTH_SHORT);
			if(toast != null) {
				toast.setText(description);
				toast.show();
			}
		}
	}
	/**
	 * Both buttons share one listener, which tells them apart by the which argument; back or
	 * touching outside calls cancelListener instead.
	 */
	private void showConfirmDialog(String message, DialogInterface.OnClickListener listener, DialogInterface.OnCancelListener cancelListener) {
		new AlertDialog.Builder(this).setMessage(message).setPositiveButton(android.R.string.ok, listener).setNegativeButton(android.R.string.cancel, listener).setOnCancelListener(cancelListener).create().show();
	}
	/**
	 * False for a null cache or a null or empty file name; otherwise whether the file exists at
	 * the cache's path.
	 */
	private boolean isCachedFilePresent(AudioCacheService cache, String fileName) {
		return cache != null && fileName != null && fileName.length() > 0
				&& new File(cache.getFilePath(fileName)).exists();
	}
	/**
	 * True for a non-null uri that differs from lastBadHtml, so any non-null uri counts as new
	 * while lastBadHtml is null.
	 */
	private boolean isNewBadHtml(String html) {
		return html != null && !html.equals(lastBadHtml);
	}
	/**
	 * Last step before setting a sound: it records the request, then asks for storage permission
	 * with the group number as request code, which onRequestPermissionsResult maps back to a type.
	 * When permission is already held, the sound is set at once.
	 */
	private void requestStoragePermission(int permissionGroup, int position) {
		pendingPermissionGroup = permissionGroup;
		pendingPermissionItem = position;
		if(ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
			if(ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
				showConfirmDialog(getString(R.string.file_save_permission_request), new DialogInterface.OnClickListener() {
					@Override
					public final void onClick(DialogInterface dialog, int which) {
						switch(which) {
							case DialogInterface.BUTTON_POSITIVE:
								// The listener runs later, so it reads the group from the field,
								// not the parameter.
								ActivityCompat.requestPermissions(Podcast_1604925920_267ec05709.this, new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE}, pendingPermissionGroup);
								break;
							case DialogInterface.BUTTON_NEGATIVE:
							default:
								pendingPermissionGroup = -1;
								pendingPermissionItem = -1;
								break;
						}
					}
				}, new DialogInterface.OnCancelListener() {
					@Override
					public final void onCancel(DialogInterface dialog) {
						pendingPermissionGroup = -1;
						pendingPermissionItem = -1;
					}
				});
			} else {
				ActivityCompat.requestPermissions(this, new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE}, permissionGroup);
			}
		} else {
			// Groups 1, 2 and 3 map to ringtone, notification and alarm; any other value does
			// nothing, but the pending state is still cleared.
			switch(permissionGroup) {
				case 1:
					setRingtoneOrAlarm(position, RingtoneManager.TYPE_RINGTONE);
					break;
				case 2:
					setRingtoneOrAlarm(position, RingtoneManager.TYPE_NOTIFICATION);
					break;
				case 3:
					setRingtoneOrAlarm(position, RingtoneManager.TYPE_ALARM);
					break;
			}
			pendingPermissionGroup = -1;
			pendingPermissionItem = -1;
		}
	}
	// Points the service's playlist at the loaded one and carries over the playing position
	private void syncPlaylistWithService(Playlist loaded) {
		// Runs when the manager delivers a new playlist.
		if(audioService != null && loaded != null) {
			Playlist audioPlaylist = audioService.getPlaylist();
			if(audioPlaylist != null) {
				Playlist.prepare();
				// If the service's list matches the current one, index repair is skipped. If it is
				// a different playlist altogether, the method returns without touching the
				// service.
				if(!audioPlaylist.matches(playlist)) {
					if(!audioPlaylist.isSamePlaylist(loaded)) return;
					// Example: the service's index is 3 but it plays the item at index 5 of the
					// loaded list; getItem(3) differs, so indexOf (or indexOfUri by uri) finds 5
					// and the loaded list's current index becomes 5.
					int index = audioPlaylist.getCurrentIndex();
					if(index == -1 || !AudioItem.areSame(loaded.getItem(index), audioService.getCurrentItem())) {
						// the service's index does not point at the item it is actually playing
						AudioItem currentItem = audioService.getCurrentItem();
						if(currentItem != null) {
							index = loaded.indexOf(currentItem);
							if(index == -1) index = loaded.indexOfUri(currentItem.uri);
						} else {
							index = -1;
						}
					}
					// A -1 or out-of-range index leaves the loaded list's own current index
					// unchanged.
					if(loaded.isValidIndex(index)) {
						loaded.setCurrentIndex(index);
					}
				}
				// The context menu reads playlist.state, so copying the service's state makes
				// Play/Pause/Stop match the real player.
				loaded.state = audioService.getState();
			}
			// Reached when the service had no playlist or had this one, so either way the service
			// now holds the loaded instance.
			audioService.setPlaylist(loaded);
			audioService.playerType = 2;
		}
	}
	/**
	 * Stored so onSaveInstanceState can restore the text; onStop clears the cached view, so it is
	 * looked up again here.
	 */
	private void setStatusText(String s) {
		statusText = s;
		if(currentTitleView == null) currentTitleView = (TextView) findViewById(R.id.track_title);
		if(currentTitleView != null) currentTitleView.setText(s);
	}
	/**
	 * First step for setting a sound on devices where system settings need permission: it opens
	 * this package's write-settings screen with request code 50. onActivityResult then continues
	 * with requestStoragePermission using the stored group and item.
	 */
	private void requestWriteSettingsPermission(int permissionGroup, int position) {
		pendingPermissionGroup = permissionGroup;
		pendingPermissionItem = position;
		showConfirmDialog(getString(R.string.write_settings_permission_request), new DialogInterface.OnClickListener() {
			@Override
			public final void onClick(DialogInterface dialog, int which) {
				switch(which) {
					case DialogInterface.BUTTON_POSITIVE:
						{
							Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
							intent.setData(Uri.parse("package:com.mivorio.dev468896.app500418"));
							startActivityForResult(intent, 50);
						}
						break;
					case DialogInterface.BUTTON_NEGATIVE:
					default:
						pendingPermissionGroup = -1;
						pendingPermissionItem = -1;
						break;
				}
			}
		}, new DialogInterface.OnCancelListener() {
			@Override
			public final void onCancel(DialogInterface dialog) {
				pendingPermissionGroup = -1;
				pendingPermissionItem = -1;
			}
		});
	}
	/**
	 * Checks in order that external storage is mounted, that a playlist exists, that the position
	 * is valid, that the item is not a live stream and, for ringtones only, that the device has
	 * telephony. Then SetRingtoneService is started with the item, the playlist folder and the
	 * type.
	 */
	private void setRingtoneOrAlarm(int position, int ringtoneType) {
		if(isExternalStorageMounted() == false) {
			Toast.makeText(Podcast_1604925920_267ec05709.this,
					getString(R.string.unable_to_set_no_external_storage, getTypeName(ringtoneType)),
					Toast.LENGTH_LONG).show();
			return;
		}
		if(playlist != null) {
			AudioItem selectedItem = playlist.isValidIndex(position) ? playlist.getItem(position) : null;
			if(selectedItem != null) {
				if(selectedItem.type.isLiveStream()) {
					Toast.makeText(Podcast_1604925920_267ec05709.this,
							getString(R.string.unable_to_set_live_stream, getTypeName(ringtoneType)),
							Toast.LENGTH_LONG).show();
					return;
				}
				// hasTelephony is true when no TelephonyManager exists, so only devices reporting
				// PHONE_TYPE_NONE are refused a ringtone.
				boolean telephony = this.hasTelephony();
				if(telephony == false && ringtoneType == RingtoneManager.TYPE_RINGTONE) {
					Toast.makeText(Podcast_1604925920_267ec05709.this,
							R.string.unable_to_set_ringtone_on_wifi,
							Toast.LENGTH_LONG).show();
					return;
				} else {
					Intent intent = new Intent(Podcast_1604925920_267ec05709.this, SetRingtoneService.class);
					intent.putExtra("com.mivorio.dev468896.app500418.SetRingtoneService.AUDIO_ITEM", selectedItem);
					intent.putExtra("com.mivorio.dev468896.app500418.SetRingtoneService.AUDIO_FOLDER", playlist.folder);
					intent.putExtra("com.mivorio.dev468896.app500418.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
					startService(intent);
				}
			} else {
				Toast.makeText(Podcast_1604925920_267ec05709.this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
			}
		} else {
			Toast.makeText(Podcast_1604925920_267ec05709.this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
		}
	}
	/**
	 * The index is moved even when no service is bound, so the row still shows as current.
	 */
	private void playItem(int position) {
		if(playlist != null) {
			playlist.setCurrentIndex(position);
		}
		RecyclerView.Adapter adapterBase = recyclerView.getAdapter();
		PlaylistAdapter2 adapter = (PlaylistAdapter2) adapterBase;
		// The item comes from the adapter, so position must be valid there; a null item skips
		// playback.
		AudioItem item = adapter != null ? adapter.getItem(position) : null;
		if(item != null) {
			if(audioService != null) {
				audioService.setPlaylist(playlist);
				audioService.playerType = 2;
				audioService.setAutoPlay(true);
				Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
				intent.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", position);
				if(audioCacheService != null) {
					// Resumes at the cache's saved position when it is 0 or more; a stored 90000
					// ms starts the episode at 1:30.
					int seekPosition = audioCacheService.getPosition(item.uri);
					if(seekPosition >= 0) intent.putExtra("com.mivorio.dev468896.app500418.extra.SEEK_TO", seekPosition);
				}
				startService(intent);
				// Cleared so the next setStatusText looks the title view up again.
				currentTitleView = null;
				// If the connection was lost, the service is bound again with the same intent.
				if(!audioBound2) {
					audioBinding = true;
					this.bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
				}
			}
		}
	}
	/**
	 * Localized name of a RingtoneManager type for error toasts; any other type throws
	 * IllegalArgumentException.
	 */
	private String getTypeName(int type) {
		switch(type) {
			case RingtoneManager.TYPE_RINGTONE:
				return getString(R.string.ringtone);
			case RingtoneManager.TYPE_NOTIFICATION:
				return getString(R.string.notification_sound);
			case RingtoneManager.TYPE_ALARM:
				return getString(R.string.alarm_sound);
			default:
				throw new IllegalArgumentException("Invalid type: " + type);
		}
	}
	private static String buildEventName() {
		return "Podcast".toLowerCase() + "_event";
	}

	/*
	 * Asks the playlist manager to expand the track names and save the
	 * resulting playlist, showing the refresh spinner meanwhile.
	 */
	private void expandPlaylist() {
		Intent intent = new Intent("com.mivorio.dev468896.app500418.Podcast_1604925920_267ec05709.PlaylistManager.action.EXPAND", null, getApplicationContext(), Podcast_1604925920_267ec05709_PlaylistManager.class);
		// Only the playlist's identity and settings are built here (id, source, shuffle, repeat
		// and the episode activity class). The intent carries the four resource array ids that the
		// manager expands the tracks from.
		Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(this);
		expander.id = "Podcast_1604925920_267ec05709/podcast_playlist_186";
		expander.source = Playlist.PlaylistSource.MANUAL;
		expander.shuffleMode = getShuffleMode();
		expander.repeatMode = Playlist.RepeatMode.OFF;
		expander.activityClassName = "com.mivorio.dev468896.app500418.Podcast_1604925920_267ec05709_Episode";
		// Published before the service starts so the manager finds it when handling EXPAND.
		Podcast_1604925920_267ec05709_PlaylistManager.setCurrentPlaylist(expander.build());
		intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILES_RES_ID", R.array.Podcast_1604925920_267ec05709_track_files);
		intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.TITLES_RES_ID", R.array.Podcast_1604925920_267ec05709_track_titles);
		intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Podcast_1604925920_267ec05709_track_descriptions);
		intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Podcast_1604925920_267ec05709_track_types);
		intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
		intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
		startService(intent);
		// The spinner stops on PLAYLIST_EXPANDED or an ERROR_EXPANDING status in
		// PlaylistManagerReceiver.
		startRefreshSpinner();
	}
	/**
	 * Runs whenever a playlist arrives. The first call creates the adapter with this activity as
	 * context, context-menu listener and click listener; later calls only swap its playlist and
	 * cache.
	 */
	private void setupAdapter() {
		if(recyclerView == null) return;
		if(recyclerView.getAdapter() == null) {
			recyclerView.setAdapter(new PlaylistAdapter2(Podcast_1604925920_267ec05709.this,
					Podcast_1604925920_267ec05709.this,
					Podcast_1604925920_267ec05709.this,
					playlist,
					audioCacheService,
					R.layout.podcast_list_row_podcast_1604925920_267ec05709));
		} else {
			PlaylistAdapter2 adapter = (PlaylistAdapter2) recyclerView.getAdapter();
			if(adapter != null) {
				adapter.setPlaylist(playlist);
				if(audioCacheService != null) adapter.setCache(audioCacheService);
			}
		}
		restoreScrollPosition();
		// Auto play needs both the playlist and the service. Until then the flags stay set for
		// onServiceConnected. A start only fires when the service is stopped, or paused on another
		// list.
		if(playlist != null && audioService != null) {
			if(autoPlayTrack >= 0) {
				boolean isSameList = playlist.isSamePlaylist(audioService.getPlaylist());
				// Example: the service is paused on another list, so the track starts. If it is
				// paused on this list, the user's pause is kept. If it is playing anything,
				// nothing changes.
				if(audioService.isStopped() == true || (audioService.isPaused() == true && isSameList == false)) {
					playItem(autoPlayTrack);
				}
				// The explicit track is consumed even when it was not started, so a later call
				// cannot start it.
				autoPlayTrack = -1;
			} else {
				if(autoPlayPending == false) return;
				boolean isSameList = playlist.isSamePlaylist(audioService.getPlaylist());
				if(audioService.isStopped() == true || (audioService.isPaused() == true && isSameList == false)) {
					playItem(0);
				}
			}
			autoPlayPending = false;
		}
	}
	/**
	 * Returns SEQUENTIAL, which expandPlaylist, onCreate and PlaylistManagerReceiver apply to each
	 * new playlist.
	 */
	private Playlist.ShuffleMode getShuffleMode() {
		Playlist.ShuffleMode mode = Playlist.ShuffleMode.SEQUENTIAL;
		if(mode == null) {
			if(playlist != null) {
				mode = playlist.shuffleMode;
			} else if(audioService != null) {
				mode = audioService.getShuffleMode();
			} else {
				mode = Playlist.ShuffleMode.SEQUENTIAL;
			}
		}
		return mode;
	}
	/**
	 * Restores the first visible row saved by saveScrollState under "listIndex", 0 when none is
	 * stored.
	 */
	private void restoreScrollPosition() {
		SharedPreferences prefs = getPreferences(0);
		if(prefs != null) {
			int scrollIndex = prefs.getInt("listIndex", 0);
			if(layoutManager != null) {
				layoutManager.scrollToPosition(scrollIndex);
			}
		}
	}
	/**
	 * Stores the first fully visible row, with NO_POSITION turned into 0, plus the playlist's
	 * state and current track; commit writes at once. Runs in onPause and before a refresh.
	 */
	private void saveScrollState() {
		if(layoutManager != null) {
			int listIndex = layoutManager.findFirstCompletelyVisibleItemPosition();
			if(listIndex == RecyclerView.NO_POSITION) listIndex = 0;
			SharedPreferences prefs = getPreferences(0);
			if(prefs != null) {
				SharedPreferences.Editor editor = prefs.edit();
				if(editor != null) {
					editor.putInt("listIndex", listIndex);
					if(playlist != null) {
						editor.putString("playerState", playlist.state.name());
						editor.putInt("currentTrack", playlist.getCurrentIndex());
					}
					editor.commit();
				}
			}
		}
	}
	/**
	 * Gates prev/next routing and all AudioServiceReceiver handling: true only when the service
	 * holds a playlist with this one's identity.
	 */
	private boolean isPlayingThisPlaylist() {
		return audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist());
	}
	/**
	 * Before Android M no special permission is needed, so it is always true there.
	 */
	private boolean canWriteSettings() {
		return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) ? Settings.System.canWrite(this) : true;
	}
	/**
	 * A missing TelephonyManager counts as telephony present.
	 */
	private boolean hasTelephony() {
		TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		return (telephonyManager == null || telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE);
	}
	private static boolean isExternalStorageMounted() {
		String state = Environment.getExternalStorageState();
		boolean mounted = Environment.MEDIA_MOUNTED.equals(state);
		return mounted;
	}
	/**
	 * If the menu item does not exist yet, the request is kept in startProgressWhenReady for
	 * onCreateOptionsMenu.
	 */
	private void startRefreshSpinner() {
		boolean needPostpone = true;
		if(refreshMenuItem != null) {
			MenuItemCompat.expandActionView(refreshMenuItem);
			needPostpone = false;
		}
		startProgressWhenReady = needPostpone;
	}

	@Override
	protected final void applyColors(int index, int previousIndex) {
		if(index != -1) {
			navigationIndex = index;
		}
	}
	@Override
	public final void onCreateItemContextMenu(ContextMenu menu, int position) {
		if(playlist == null || !playlist.isValidIndex(position)) return;
		AudioItem audioItem = playlist.getItem(position);
		if(audioItem != null) menu.setHeaderTitle(audioItem.title);
		else menu.setHeaderTitle(R.string.audio_context_menu_title);
		if(audioCacheService != null) {
			// A row counts as current only when the service plays this list and the list's current
			// index is this row.
			boolean isSameList = (audioService != null && playlist.isSamePlaylist(audioService.getPlaylist()));
			boolean isCurrent = isSameList && playlist.isCurrentIndex(position);
			if(audioItem != null && audioItem.isDownloadable() && audioItem.isLiveStream() == false
			&& audioCacheService.isCached(audioItem.uri) == false) {
				if(allowCacheDownload) {
					CacheItem.CacheStatus status = audioCacheService.getStatus(audioItem.uri);
					// Download entries are hidden while the item is queued, downloading,
					// downloaded or playing, and "download and play" also while streaming.
					boolean canDownload = status != CacheItem.CacheStatus.QUEUED && status != CacheItem.CacheStatus.DOWNLOADING
							&& status != CacheItem.CacheStatus.DOWNLOADED && status != CacheItem.CacheStatus.PLAYING;
					if(canDownload) {
						if(audioCacheService.getStatus(audioItem.uri) != CacheItem.CacheStatus.STREAMING) {
							menu.add(CONTEXT_GROUP_DOWNLOAD_AND_PLAY, position, 0, R.string.audio_context_menu_download_and_play);
						}
						menu.add(CONTEXT_GROUP_DOWNLOAD, position, 0, R.string.audio_context_menu_download);
					}
				}
				if(audioCacheService.getStatus(audioItem.uri) == CacheItem.CacheStatus.DOWNLOADING) {
					menu.add(CONTEXT_GROUP_CANCEL_DOWNLOAD, position, 0, R.string.audio_context_menu_cancel_download);
				}
				CacheItem.CacheStatus streamStatus = audioCacheService.getStatus(audioItem.uri);
				boolean canStream = streamStatus != CacheItem.CacheStatus.STREAMING && streamStatus != CacheItem.CacheStatus.DOWNLOADING
						&& streamStatus != CacheItem.CacheStatus.DOWNLOADED && streamStatus != CacheItem.CacheStatus.PLAYING;
				if(canStream) {
					menu.add(CONTEXT_GROUP_STREAM, position, 0, R.string.audio_context_menu_stream);
				}
				// isCurrent implies audioService is non-null, so it can be used here directly.
				if(isCurrent && audioService.isPlaying()) menu.add(CONTEXT_GROUP_PAUSE, position, 0, R.string.audio_context_menu_pause);
				if(isCurrent && (audioService.isPlaying() || audioService.isPaused())) {
					menu.add(CONTEXT_GROUP_STOP, position, 0, R.string.audio_context_menu_stop);
					if(audioService != null && audioService.getPosition() > 0) {
						menu.add(CONTEXT_GROUP_REWIND, position, 0, R.string.audio_context_menu_rewind);
					}
				} else {
					int seekPosition = audioCacheService.getPosition(audioItem.uri);
					if(seekPosition > 0) menu.add(CONTEXT_GROUP_REWIND, position, 0, R.string.audio_context_menu_rewind);
				}
			} else {
				AudioService.PlaybackState state = playlist.state;
				// Play is shown unless this row is current and the list is Playing.
				if(!isCurrent || state != AudioService.PlaybackState.Playing) {
					menu.add(CONTEXT_GROUP_PLAY, position, 0, R.string.audio_context_menu_play);
				}
				if(isCurrent) {
					if(state == AudioService.PlaybackState.Playing
					|| state == AudioService.PlaybackState.Preparing) {
						menu.add(CONTEXT_GROUP_PAUSE, position, 0, R.string.audio_context_menu_pause);
					}
					if(state != AudioService.PlaybackState.Stopped) {
						menu.add(CONTEXT_GROUP_STOP, position, 0, R.string.audio_context_menu_stop);
					}
					if(audioService != null && audioService.getPosition() > 0) {
						menu.add(CONTEXT_GROUP_REWIND, position, 0, R.string.audio_context_menu_rewind);
					}
				} else {
					int seekPosition = audioCacheService.getPosition(audioItem.uri);
					if(seekPosition > 0) menu.add(CONTEXT_GROUP_REWIND, position, 0, R.string.audio_context_menu_rewind);
				}
				if(audioItem != null && audioCacheService.isCached(audioItem.uri)) {
					menu.add(CONTEXT_GROUP_DELETE, position, 0, R.string.audio_context_menu_delete);
				}
			}
		}
		if(shareEnabled) menu.add(CONTEXT_GROUP_SHOW_SHARING, position, 0, R.string.audio_context_menu_share);
	}
	@Override
	protected final boolean isHomeActivity() {
		return false;
	}
	@Override
	public final String[] getActivityClasses() {
		return getResources().getStringArray(R.array.activity_000_classes);
	}
	@Override
	protected final String getActivityType() {
		return "Podcast";
	}
	@Override
	public final void onItemClick(int position) {
		if(position < 0) return;
		Intent intent = new Intent(this, Podcast_1604925920_267ec05709_Episode.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("TRACK_INDEX", position);
		Podcast_1604925920_267ec05709_PlaylistManager.setCurrentPlaylist(playlist);
		AdLoader.showInterstitial(this, new IntentLauncher(this, intent));
	}
	@Override
	protected final String getActivityTitle() {
		return getString(R.string.Podcast_1604925920_267ec05709_activity_title);
	}
	@Override
	protected final boolean isAdEnabled() {
		return adGate.isEnabled(this, "none");
	}
	@Override
	protected final void setContentLayout() {
		setContentView(R.layout.audio_main);
	}
	@Override
	public final void loadAds() {
		super.loadAds();
		AdLoader.loadBanner(this, (LinearLayout) findViewById(R.id.contentAdLayout));
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch(requestCode) {
			case 50:
				if(canWriteSettings()) {
					if(pendingPermissionGroup != -1 && pendingPermissionItem != -1) {
						requestStoragePermission(pendingPermissionGroup, pendingPermissionItem);
					}
				} else {
					pendingPermissionGroup = -1;
					pendingPermissionItem = -1;
				}
				break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}
	/*
	 *	Responds to player controller clicks
	 */
	@Override
	public void onClick(View v) {
		if(v == null) return;
		switch(v.getId()) {
			case R.id.play:
				if(audioService != null) {
					// Play hands this list to the service and plays its current index, or 0 when
					// there is no playlist.
					audioService.setPlaylist(playlist);
					audioService.playerType = 2;
					Intent intent = new Intent(audioService.getPlayAction(), null, Podcast_1604925920_267ec05709.this, audioService.getClass());
					intent.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", (playlist != null) ? playlist.getCurrentIndex() : 0);
					intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2);
					startService(intent);
					buildEventName();
					getString(R.string.Podcast_1604925920_267ec05709_activity_title);
				}
				break;
			case R.id.pause:
				if(audioService != null) {
					Intent intent = new Intent(audioService.getPauseAction(), null, Podcast_1604925920_267ec05709.this, audioService.getClass());
					startService(intent);
				}
				break;
			case R.id.stop:
				if(audioService != null) {
					Intent intent = new Intent(audioService.getStopAction(), null, Podcast_1604925920_267ec05709.this, audioService.getClass());
					startService(intent);
				}
				break;
			case R.id.prev:
				// When the service plays another list, prev and next only move this list's cursor
				// and redraw, so the highlighted row changes without touching the player.
				if(isPlayingThisPlaylist()) {
					Intent intent = new Intent(audioService.getPreviousAction(), null, Podcast_1604925920_267ec05709.this, audioService.getClass());
					startService(intent);
				} else {
					if(playlist != null) {
						playlist.previous();
						RecyclerView.Adapter adapter = recyclerView.getAdapter();
						if(adapter != null) {
							adapter.notifyDataSetChanged();
						}
					} else {
						Toast.makeText(Podcast_1604925920_267ec05709.this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}
				}
				break;
			case R.id.next:
				if(isPlayingThisPlaylist()) {
					Intent intent = new Intent(audioService.getNextAction(), null, Podcast_1604925920_267ec05709.this, audioService.getClass());
					startService(intent);
				} else {
					if(playlist != null) {
						playlist.next(Playlist.AdvanceReason.MANUAL);
						RecyclerView.Adapter adapter = recyclerView.getAdapter();
						if(adapter != null) {
							adapter.notifyDataSetChanged();
						}
					} else {
						Toast.makeText(Podcast_1604925920_267ec05709.this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}
				}
				break;
			case R.id.indicator_shuffle:
				if(getShuffleMode() == Playlist.ShuffleMode.SEQUENTIAL) {
					Playlist.ShuffleMode newShuffleMode = Playlist.ShuffleMode.SHUFFLE;
					getString(R.string.audio_shuffle_is_on);
				} else {
					Playlist.ShuffleMode newShuffleMode = Playlist.ShuffleMode.SEQUENTIAL;
					getString(R.string.audio_shuffle_is_off);
				}
				break;
			case R.id.indicator_repeat:
				switch(Playlist.RepeatMode.OFF) {
					case OFF:
						applyRepeatMode(Playlist.RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
						break;
					case ONE_TRACK:
						applyRepeatMode(Playlist.RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
						break;
					case ALL_TRACKS:
						applyRepeatMode(Playlist.RepeatMode.OFF, getString(R.string.repeat_is_off));
						break;
					default:
						break;
				}
				break;
		}
	}
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		int index = item.getItemId();
		if(index != -1) {
			switch(item.getGroupId()) {
				case CONTEXT_GROUP_SET_RINGTONE:
					if(ringtoneEnabled) {
						// Sounds need write-settings permission first, then storage permission;
						// each step continues to the next once granted.
						if(canWriteSettings()) {
							requestStoragePermission(1, index);
						} else {
							requestWriteSettingsPermission(1, index);
						}
					}
					break;
				case CONTEXT_GROUP_SET_NOTIFICATION:
					if(notificationEnabled) {
						if(canWriteSettings()) {
							requestStoragePermission(2, index);
						} else {
							requestWriteSettingsPermission(2, index);
						}
					}
					break;
				case CONTEXT_GROUP_SET_ALARM:
					if(alarmEnabled) {
						if(canWriteSettings()) {
							requestStoragePermission(3, index);
						} else {
							requestWriteSettingsPermission(3, index);
						}
					}
					break;
				case CONTEXT_GROUP_SHOW_SHARING:
					if(shareEnabled) {
						Intent intent = null;
						if(playlist != null) {
							AudioItem audioItem = playlist.getItem(index);
							if(audioItem != null) {
								String text = describeItem(audioItem);
								// Fallback text when describeItem returns an empty string.
								if(text.length() == 0) {
									text = getString(R.string.listening_to, ActivityUtils.getActivityTitle(Podcast_1604925920_267ec05709.this, selectedIndex));
								}
								intent = new Intent(Intent.ACTION_SEND);
								intent.setType("text/plain");
								intent.putExtra(Intent.EXTRA_TEXT, text);
							} else {
								Toast.makeText(Podcast_1604925920_267ec05709.this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
							}
						} else {
							Toast.makeText(Podcast_1604925920_267ec05709.this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
						}
						if(intent != null) startActivity(intent);
					}
					break;
				case CONTEXT_GROUP_SHOW_METADATA:
					if(playlist != null) {
						AudioItem audioItem = playlist.getItem(index);
						if(audioItem != null) {
							// Showing the dialog starts the fetch in onPrepareDialog, which reads
							// pendingItem.
							pendingItem = audioItem;
							showDialog(DIALOG_GETTING_TRACK_INFO);
						}
					}
					break;
				case CONTEXT_GROUP_DOWNLOAD_AND_PLAY:
					if(playlist != null) {
						AudioItem audioItem = playlist.getItem(index);
						if(audioItem != null && audioItem.isDownloadable() && !audioItem.type.isLiveStream()) {
							// A fresh request code keeps this auto-play PendingIntent from
							// replacing another item's.
							int requestCode = RequestCodes.next();
							PendingIntent autoPlayIntent = createPlayPendingIntent(this, playlist, index, audioItem.title, requestCode);
							if(autoPlayIntent != null) {
								// With the cache service bound the download is asked for directly;
								// otherwise a DOWNLOAD intent starts the service with the same uri
								// and auto-play extras.
								if(audioCacheService != null) {
									audioCacheService.download(audioItem.uri, false, true, autoPlayIntent);
								} else {
									Intent intent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
									intent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", audioItem.uri);
									intent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY", true);
									intent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY_INTENT", autoPlayIntent);
									startService(intent);
								}
								buildEventName();
								getString(R.string.Podcast_1604925920_267ec05709_activity_title);
							} else {
								Toast.makeText(Podcast_1604925920_267ec05709.this, R.string.error_unable_to_start_audio_service, Toast.LENGTH_LONG).show();
							}
						}
					}
					break;
				case CONTEXT_GROUP_DOWNLOAD:
					if(playlist != null) {
						AudioItem audioItem = playlist.getItem(index);
						if(audioItem != null && audioItem.isDownloadable() && !audioItem.type.isLiveStream()) {
							// Same two paths as download-and-play, without auto play.
							if(audioCacheService == null) {
								Intent intent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
								intent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", audioItem.uri);
								intent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY", false);
								startService(intent);
							} else {
								audioCacheService.download(audioItem.uri, false);
							}
						}
					}
					break;
				case CONTEXT_GROUP_CANCEL_DOWNLOAD:
					if(playlist != null && audioCacheService != null) {
						AudioItem audioItem = playlist.getItem(index);
						if(audioItem != null) {
							audioCacheService.cancelDownload(audioItem.uri);
						}
					}
					break;
				case CONTEXT_GROUP_STREAM:
				case CONTEXT_GROUP_PLAY:
					// Stream and Play both go through playItem; which entry appears depends on the
					// cache state in onCreateItemContextMenu.
					playItem(index);
					buildEventName();
					getString(R.string.Podcast_1604925920_267ec05709_activity_title);
					break;
				case CONTEXT_GROUP_PAUSE:
					// Pause and Stop act only when the row is the current one of the list the
					// service plays.
					if(audioService != null && playlist != null
					&& playlist.isSamePlaylist(audioService.getPlaylist()) == true && playlist.isCurrentIndex(index) == true) {
						audioService.playerType = 2;
						audioService.setAutoPlay(true);
						Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
						startService(intent);
					}
					break;
				case CONTEXT_GROUP_STOP:
					if(audioService != null && playlist != null
					&& playlist.isSamePlaylist(audioService.getPlaylist()) == true && playlist.isCurrentIndex(index) == true) {
						audioService.playerType = 2;
						audioService.setAutoPlay(true);
						Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
						startService(intent);
					}
					break;
				case CONTEXT_GROUP_REWIND:
					// For the current row the player seeks to 0 and the saved position is cleared;
					// for other rows only the saved position is cleared. Rows redraw only when
					// something changed, which needs the cache service for rows that are not
					// current.
					if(audioService != null && playlist != null) {
						boolean changed = false;
						if(playlist.isSamePlaylist(audioService.getPlaylist()) == true && playlist.isCurrentIndex(index) == true) {
							audioService.playerType = 2;
							audioService.setAutoPlay(true);
							audioService.seekTo(0);
							if(audioCacheService != null) {
								audioCacheService.setPosition(playlist.getUri(index), 0);
							}
							changed = true;
						} else if(audioCacheService != null) {
							audioCacheService.setPosition(playlist.getUri(index), 0);
							changed = true;
						}
						if(changed) {
							RecyclerView.Adapter adapter = recyclerView.getAdapter();
							if(adapter != null) {
								adapter.notifyDataSetChanged();
							}
						}
					}
					break;
				case CONTEXT_GROUP_DELETE:
					if(playlist != null) {
						AudioItem audioItem = playlist.getItem(index);
						if(audioItem != null) {
							// Delete goes to the bound cache service, or as a DELETE intent when
							// it is not bound.
							if(audioCacheService == null) {
								Intent intent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
								intent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", audioItem.uri);
								startService(intent);
							} else {
								audioCacheService.delete(audioItem.uri);
							}
						}
					}
					break;
				default:
					return super.onContextItemSelected(item);
			}
			return true;
		}
		return super.onContextItemSelected(item);
	}

	@Override
	public void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		broadcastManager = LocalBroadcastManager.getInstance(this);
		setActivityTitle(R.string.Podcast_1604925920_267ec05709_activity_title);
		recyclerView = (RecyclerView) findViewById(R.id.recycler);
		recyclerView.setHasFixedSize(true);
		layoutManager = new LinearLayoutManager(this);
		recyclerView.setLayoutManager(layoutManager);
		boolean trackInfoPending;
		if(bundle != null) {
			trackInfoPending = bundle.getBoolean("ShowingTrackInfo");
			showingTrackInfo = trackInfoPending;
			lastBadHtml = bundle.getString("LastBad7Html");
			pendingItem = bundle.getParcelable("GettingTrackInfo");
			// A fetch that was in flight also counts as track info pending.
			if(pendingItem != null) trackInfoPending = true;
			trackInfoTitle = bundle.getString("TrackInfoTitle");
			trackInfoAlbum = bundle.getString("TrackInfoAlbum");
			trackInfoArtist = bundle.getString("TrackInfoArtist");
			trackInfoYear = bundle.getString("TrackInfoYear");
			trackInfoShoutcast = bundle.getString("TrackInfoShoutcast");
			trackInfoDescription = bundle.getString("TrackInfoDescription");
			trackInfoScrollY = bundle.getInt("TrackInfoScrollY", 0);
			statusText = bundle.getString("StatusText");
			if(statusText != null) setStatusText(statusText);
			startProgressWhenReady = bundle.getBoolean("StartProgressWhenActionReady");
			needRefreshAction = bundle.getBoolean("NeedRefreshAction");
			playlistExpandable = bundle.getBoolean("PlaylistIsExpandable");
		} else {
			trackInfoPending = false;
		}
		Intent intent = getIntent();
		// Auto play comes only from a fresh launch, so recreation after rotation does not restart
		// a track.
		if((intent != null) && (bundle == null)) {
			autoPlayTrack = intent.getIntExtra("AutoPlayTrack", -1);
			intent.getBooleanExtra("fromNotification", false);
		}
		autoPlayPending = false;

		// True while the manager is loading or expanding; then no new request is made and the
		// result arrives by broadcast.
		boolean finishedReconfigure = Podcast_1604925920_267ec05709_PlaylistManager.isLoadingOrExpanding(this);
		if(!finishedReconfigure) {
			playlistExpandable = Playlist.isExpandable(this, R.array.Podcast_1604925920_267ec05709_track_types, R.array.Podcast_1604925920_267ec05709_track_files);
			if(playlistExpandable) {
				needRefreshAction = true;
				long maxAge;
				// Example: no track info shown or pending gives 1000*60*60*24 = 86400000 ms, so a
				// saved playlist up to one day old is accepted; otherwise 0 is sent.
				if(!showingTrackInfo && !trackInfoPending) {
					maxAge = 1000L * 60L * 60L * 24L;
				} else {
					maxAge = 0L;
				}
				loadPlaylist(maxAge);
			} else {
				// Non-expandable lists are built straight from the four resource arrays and shown
				// at once.
				Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(this);
				expander.id = "Podcast_1604925920_267ec05709/podcast_playlist_186";
				expander = expander.addTracks(this,
											  R.array.Podcast_1604925920_267ec05709_track_files,
											  R.array.Podcast_1604925920_267ec05709_track_titles,
											  R.array.Podcast_1604925920_267ec05709_track_descriptions,
											  R.array.Podcast_1604925920_267ec05709_track_types);
				expander.source = Playlist.PlaylistSource.MANUAL;
				expander.shuffleMode = getShuffleMode();
				expander.repeatMode = Playlist.RepeatMode.OFF;
				expander.activityClassName = "com.mivorio.dev468896.app500418.Podcast_1604925920_267ec05709_Episode";
				playlist = expander.build();
				setupAdapter();
			}
		} else {
			// After recreation the flags come from the Bundle; they are recomputed only on a fresh
			// start.
			if(bundle == null) {
				playlistExpandable = Playlist.isExpandable(this, R.array.Podcast_1604925920_267ec05709_track_types, R.array.Podcast_1604925920_267ec05709_track_files);
				needRefreshAction = playlistExpandable;
			}
			if(Podcast_1604925920_267ec05709_PlaylistManager.isExpanding(this)) startRefreshSpinner();
		}

		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		{
			LinearLayout adLayout = (LinearLayout) findViewById(R.id.contentAdLayout);
			AdLoader.loadBanner(this, adLayout);
		}

		WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		Display display = windowManager.getDefaultDisplay();
		if(display != null) displayRotation = display.getRotation();
	}
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch(id) {
			case DIALOG_TRACK_INFO:
				{
					trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
					final AlertDialog.Builder builder = new AlertDialog.Builder(this).setCancelable(true);
					builder.setView(trackInfoView);
					builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) { showingTrackInfo = false; }
					});
					builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
						@Override
						public void onCancel(DialogInterface dialog) { showingTrackInfo = false; }
					});
					dialog = builder.create();
				}
				break;
			case DIALOG_GETTING_TRACK_INFO:
				{
					ProgressDialog progress = new ProgressDialog(this);
					dialog = progress;
					progress.setMessage(getString(R.string.getting_track_info));
					progress.setIndeterminate(true);
					progress.setOnCancelListener(new DialogInterface.OnCancelListener() {
						@Override
						public void onCancel(DialogInterface dialog) {
							// Cancelling aborts the fetch, clears the pending item and removes the
							// dialog; nothing happens if no task runs.
							if(infoTask != null) {
								infoTask.cancel(true);
								infoTask = null;
								pendingItem = null;
								removeDialog(DIALOG_GETTING_TRACK_INFO);
							}
						}
					});
				}
				break;
			default:
				dialog = super.onCreateDialog(id);
		}
		return dialog;
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater menuInflater = getMenuInflater();
		menuInflater.inflate(R.menu.podcast_list_options_menu, menu);
		if(showShare) {
			MenuItem item = menu.findItem(R.id.share);
			if(item != null) {
				item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
				if(item != null) {
					item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
					item.setIcon(R.drawable.ic_share_black_24dp);
				}
			}
		} else {
			menu.removeItem(R.id.share);
		}
		if(needRefreshAction) {
			refreshMenuItem = menu.findItem(R.id.refresh);
			if(startProgressWhenReady) startRefreshSpinner();
		} else {
			refreshMenuItem = null;
			menu.removeItem(R.id.refresh);
		}
		return super.createOptionsMenu(menuInflater, menu);
	}
	@Override
	public void onDestroy() {
		// The fetch is cancelled here; the pending item was already saved in onSaveInstanceState
		// if the activity is being recreated.
		if(infoTask != null) {
			infoTask.cancel(true);
			infoTask = null;
		}
		pendingItem = null;
		audioService = null;
		super.onDestroy();
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = false;
		switch(item.getItemId()) {
			case R.id.goto_current_track:
				if(playlist != null && audioService != null) {
					boolean isSamePlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
					int currentIndex = playlist.getCurrentIndex();
					// The break inside this branch skips the "no current track" toast.
					if(isSamePlaylist == true && currentIndex != -1) {
						Intent intent = new Intent(this, Podcast_1604925920_267ec05709_Episode.class);
						intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						intent.putExtra("TRACK_INDEX", currentIndex);
						Podcast_1604925920_267ec05709_PlaylistManager.setCurrentPlaylist(playlist);
						this.startActivity(intent);
						handled = true;
						break;
					}
				}
				Toast.makeText(Podcast_1604925920_267ec05709.this, R.string.no_current_track, Toast.LENGTH_LONG).show();
				handled = true;
				break;
			case R.id.preferences:
				{
					Intent settingsActivity = new Intent(this, PodcastPreferences.class);
					startActivity(settingsActivity);
				}
				handled = true;
				break;
			case R.id.refresh:
				// The scroll position is saved first so the rebuilt list can restore it.
				saveScrollState();
				expandPlaylist();
				buildEventName();
				getString(R.string.Podcast_1604925920_267ec05709_activity_title);
				handled = true;
				break;
			case R.id.repeat_mode_all:
				if(playlist != null) {
					// A null description means no toast for menu-driven repeat changes.
					applyRepeatMode(Playlist.RepeatMode.ALL_TRACKS, null);
					handled = true;
				}
				break;
			case R.id.repeat_mode_off:
				if(playlist != null) {
					applyRepeatMode(Playlist.RepeatMode.OFF, null);
					handled = true;
				}
				break;
			case R.id.repeat_mode_single:
				if(playlist != null) {
					applyRepeatMode(Playlist.RepeatMode.ONE_TRACK, null);
					handled = true;
				}
				break;
			case R.id.share:
				{
					String localPlayingInfo = "";
					// A prepared service gives the share text its now-playing title (unless it is
					// the no_track text) and the current uri. Without one, the list's current item
					// is described; otherwise a generic text with the activity title is used.
					if(audioService != null && audioService.isPrepared()) {
						String title = audioService.getNowPlayingText();
						if(title != null && title.length() > 0 && !title.equals(getString(R.string.no_track))) {
							localPlayingInfo = getString(R.string.listening_to, title);
						}
						AudioItem currentItem = audioService.getCurrentItem();
						if(currentItem != null) {
							if(localPlayingInfo.length() > 0) localPlayingInfo += " ";
							localPlayingInfo += currentItem.uri;
						}
					} else if(playlist != null && playlist.getCurrentIndex() != -1) {
						localPlayingInfo = describeItem(playlist.getCurrentItem());
					}
					if(localPlayingInfo.length() == 0) {
						localPlayingInfo = getString(R.string.listening_to, ActivityUtils.getActivityTitle(Podcast_1604925920_267ec05709.this, selectedIndex));
					}
					Intent intent = new Intent(Intent.ACTION_SEND);
					intent.setType("text/plain");
					intent.putExtra(Intent.EXTRA_TEXT, localPlayingInfo);
					startActivity(intent);
				}
				handled = true;
				break;
			case R.id.shuffle_mode_off:
				{
					Playlist.ShuffleMode newShuffleMode = Playlist.ShuffleMode.SEQUENTIAL;
				}
				break;
			case R.id.shuffle_mode_on:
				{
					Playlist.ShuffleMode newShuffleMode = Playlist.ShuffleMode.SHUFFLE;
				}
				break;
			case R.id.stop:
				if(audioService != null) {
					Intent intent = new Intent(audioService.getStopAction(), null, Podcast_1604925920_267ec05709.this, audioService.getClass());
					startService(intent);
				}
				handled = true;
				break;
		}
		return handled || super.onOptionsItemSelected(item);
	}
	@Override
	public void onPause() {
		super.onPause();
		saveScrollState();
		retainedInstance = false;
	}
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		switch(id) {
			case DIALOG_TRACK_INFO:
				// The title always shows, with a fallback text; artist, album, year, station and
				// description each show heading, rule and text only when non-empty, and are GONE
				// otherwise.
				if(showingTrackInfo && trackInfoView != null) {
					TextView tv = (TextView) trackInfoView.findViewById(R.id.title_text);
					if(tv != null) tv.setText((trackInfoTitle != null && trackInfoTitle.length() > 0) ? trackInfoTitle : getString(R.string.track_has_no_title));
					final View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
					final View artistLine = trackInfoView.findViewById(R.id.artist_line);
					tv = (TextView) trackInfoView.findViewById(R.id.artist_text);
					if(trackInfoArtist != null && trackInfoArtist.length() > 0) {
						if(artistHeading != null) artistHeading.setVisibility(View.VISIBLE);
						if(artistLine != null) artistLine.setVisibility(View.VISIBLE);
						if(tv != null) {
							tv.setText(trackInfoArtist);
							tv.setVisibility(View.VISIBLE);
						}
					} else {
						if(artistHeading != null) artistHeading.setVisibility(View.GONE);
						if(artistLine != null) artistLine.setVisibility(View.GONE);
						if(tv != null) tv.setVisibility(View.GONE);
					}
					final View albumHeading = trackInfoView.findViewById(R.id.album_heading);
					final View albumLine = trackInfoView.findViewById(R.id.album_line);
					tv = (TextView) trackInfoView.findViewById(R.id.album_text);
					if(trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
						if(albumHeading != null) albumHeading.setVisibility(View.VISIBLE);
						if(albumLine != null) albumLine.setVisibility(View.VISIBLE);
						if(tv != null) {
							tv.setText(trackInfoAlbum);
							tv.setVisibility(View.VISIBLE);
						}
					} else {
						if(albumHeading != null) albumHeading.setVisibility(View.GONE);
						if(albumLine != null) albumLine.setVisibility(View.GONE);
						if(tv != null) tv.setVisibility(View.GONE);
					}
					final View yearHeading = trackInfoView.findViewById(R.id.year_heading);
					final View yearLine = trackInfoView.findViewById(R.id.year_line);
					tv = (TextView) trackInfoView.findViewById(R.id.year_text);
					if(trackInfoYear != null && trackInfoYear.length() > 0) {
						if(yearHeading != null) yearHeading.setVisibility(View.VISIBLE);
						if(yearLine != null) yearLine.setVisibility(View.VISIBLE);
						if(tv != null) {
							tv.setText(trackInfoYear);
							tv.setVisibility(View.VISIBLE);
						}
					} else {
						if(yearHeading != null) yearHeading.setVisibility(View.GONE);
						if(yearLine != null) yearLine.setVisibility(View.GONE);
						if(tv != null) tv.setVisibility(View.GONE);
					}
					final View sctHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
					final View sctLine = trackInfoView.findViewById(R.id.shoutcast_line);
					tv = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
					if(trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
						if(sctHeading != null) sctHeading.setVisibility(View.VISIBLE);
						if(sctLine != null) sctLine.setVisibility(View.VISIBLE);
						if(tv != null) {
							tv.setText(trackInfoShoutcast);
							tv.setVisibility(View.VISIBLE);
						}
					} else {
						if(sctHeading != null) sctHeading.setVisibility(View.GONE);
						if(sctLine != null) sctLine.setVisibility(View.GONE);
						if(tv != null) tv.setVisibility(View.GONE);
					}
					final View descHeading = trackInfoView.findViewById(R.id.description_heading);
					final View descLine = trackInfoView.findViewById(R.id.description_line);
					final TextView descTextView = (TextView) trackInfoView.findViewById(R.id.description_text);
					if(trackInfoDescription != null && trackInfoDescription.length() > 0) {
						if(descHeading != null) descHeading.setVisibility(View.VISIBLE);
						if(descLine != null) descLine.setVisibility(View.VISIBLE);
						if(descTextView != null) {
							descTextView.setText(trackInfoDescription);
							descTextView.setVisibility(View.VISIBLE);
							final ScrollView scroller = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
							if(scroller != null) {
								// The scroll is posted so it runs after layout, once the text
								// height is known.
								scroller.post(new Runnable() {
									@Override
									public void run() {
										scroller.scrollTo(0, trackInfoScrollY);
									}
								});
							}
						}
					} else {
						if(descHeading != null) descHeading.setVisibility(View.GONE);
						if(descLine != null) descLine.setVisibility(View.GONE);
						if(descTextView != null) descTextView.setVisibility(View.GONE);
					}
				}
				break;
			case DIALOG_GETTING_TRACK_INFO:
				final AudioItem item = pendingItem;
				if(item != null) {
					// Live streams are fetched with Downloader only when isNewBadHtml is true;
					// otherwise an empty result is delivered at once.
					if(item.type.isLiveStream()) {
						if(isNewBadHtml(item.uri)) {
							pendingItem = item;
							Downloader.DownloadListener2 streamListener = new Downloader.DownloadListener2() {
								@Override
								public void onDownloadError(String streamUri, int code) {}
								@Override
								public void onDownloadComplete(DownloadResult result) {
									onMetadataResult(item, result);
								}
							};
							Downloader task = new Downloader(streamListener);
							infoTask = task;
							task.execute(new String[] { item.uri });
						} else {
							onMetadataResult(item, DownloadResult.empty());
						}
					} else {
						pendingItem = item;
						MetadataListener resultListener = new MetadataListener() {
							@Override
							public void onMetadataLoaded(TrackInfo result) {
								// A tag result is no DownloadResult, so only the title and
								// description are shown.
								onMetadataResult(item, null);
							}
						};
						if(item.isAsset()) {
							AssetInfoTask task = new AssetInfoTask(resultListener);
							infoTask = task;
							try {
								String uri = item.uri, folder = playlist != null ? playlist.folder : null;
								// Example: folder "audio" and uri "ep1.mp3" give "audio/ep1.mp3";
								// a null or empty folder uses the uri alone.
								String path = (folder != null && !"".equals(folder)) ? (folder + "/" + uri) : uri;
								task.execute(new AssetFileDescriptor[] { getAssets().openFd(path) });
							} catch(IOException e) {
								e.printStackTrace();
								// If the asset cannot be opened, the fetch state is cleared and
								// the dialog removal is posted, since this runs inside dialog
								// preparation.
								infoTask = null;
								pendingItem = null;
								if(handler != null) {
									handler.post(new Runnable() {
										@Override
										public void run() {
											removeDialog(DIALOG_GETTING_TRACK_INFO);
										}
									});
								}
							}
						} else {
							MetadataLoadTask task = new MetadataLoadTask(resultListener);
							infoTask = task;
							task.execute(new String[] { item.uri });
						}
					}
				} else if(handler != null) {
					// A null pending item has nothing to fetch, so the progress dialog is removed.
					handler.post(new Runnable() {
						@Override
						public void run() {
							removeDialog(DIALOG_GETTING_TRACK_INFO);
						}
					});
				}
				break;
		}
	}
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		MenuItem item = menu.findItem(R.id.goto_current_track);
		if(item != null) {
			boolean visible = false;
			if(playlist != null && audioService != null) {
				boolean isSamePlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
				int currentIndex = playlist.getCurrentIndex();
				if(isSamePlaylist == true && currentIndex != -1) {
					visible = true;
				}
			}
			item.setVisible(visible);
		}
		return super.onPrepareOptionsMenu(menu);
	}
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		switch(requestCode) {
			case 1:
				if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					setRingtoneOrAlarm(pendingPermissionItem, RingtoneManager.TYPE_RINGTONE);
				}
				break;
			case 2:
				if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					setRingtoneOrAlarm(pendingPermissionItem, RingtoneManager.TYPE_NOTIFICATION);
				}
				break;
			case 3:
				if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					setRingtoneOrAlarm(pendingPermissionItem, RingtoneManager.TYPE_ALARM);
				}
				break;
			default:
				super.onRequestPermissionsResult(requestCode, permissions, grantResults);
				break;
		}
		pendingPermissionGroup = -1;
		pendingPermissionItem = -1;
	}
	@Override
	protected void onRestart() {
		super.onRestart();
		if(playlistExpandable) {
			AdLoader.reset();
			PlaylistStatus status = Podcast_1604925920_267ec05709_PlaylistManager.readStatus(this);
			if(status == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			} else if(status == PlaylistStatus.SAVED) {
				loadPlaylist(86400000L);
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
	public Object onRetainCustomNonConfigurationInstance() {
		retainedInstance = true;
		return super.onRetainCustomNonConfigurationInstance();
	}
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if(pendingItem != null) outState.putParcelable("GettingTrackInfo", pendingItem);
		outState.putString("LastBad7Html", lastBadHtml);

		outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		// The scroll offset is read from the live view only while the info dialog shows.
		if(showingTrackInfo && trackInfoView != null) {
			View scrollView = trackInfoView.findViewById(R.id.scrollview);
			if(scrollView != null) {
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

		outState.putBoolean("StartProgressWhenActionReady", startProgressWhenReady);
		outState.putBoolean("NeedRefreshAction", needRefreshAction);
		outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
		outState.putString("StatusText", statusText);
	}
	@Override
	public void onStart() {
		super.onStart();
		playerType = PodcastPreferences.getPlayerType(this);

		if(audioBound2 == false && audioBinding == false) {
			audioBinding = true;
			Intent intent = new Intent("com.mivorio.dev468896.app500418.audio.action.START", null, this, AudioService.class);
			intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2);
			bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
		}

		// cacheStarted keeps one start-and-bind per visible period; BIND_IMPORTANT raises the
		// cache service's priority while bound. When already bound, the cache file is applied
		// again.
		if(cacheBound == false && cacheStarted == false) {
			cacheStarted = true;
			Intent intent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.START", null, getApplicationContext(), AudioCacheService.class);
			startService(intent);
			bindService(intent, cacheConnection, Context.BIND_AUTO_CREATE | Context.BIND_IMPORTANT);
		} else if(cacheBound == true && audioCacheService != null) {
			audioCacheService.mergeAndDelete("audio_cache.dat");
			audioCacheService.setCurrentFile(CACHE_FILENAME);
		}

		// Each receiver is registered only while its field is null; onStop unregisters them and
		// nulls the fields, so each start registers once.
		if(cacheReceiver == null) {
			IntentFilter intentFilter = new IntentFilter("com.mivorio.dev468896.app500418.AudioCache.broadcast.DOWNLOADED");
			intentFilter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.STATUS_CHANGE");
			intentFilter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.ALREADY_IN_CACHE");
			intentFilter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.DELETED");
			intentFilter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.LOADED");
			intentFilter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.CANCELLED");
			intentFilter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			cacheReceiver = new AudioCacheServiceReceiver();
			if(cacheReceiver != null) broadcastManager.registerReceiver(cacheReceiver, intentFilter);
		}
		if(audioReceiver == null) {
			IntentFilter intentFilter = new IntentFilter("com.mivorio.dev468896.app500418.broadcast.STATE_CHANGED");
			intentFilter.addAction("com.mivorio.dev468896.app500418.broadcast.NOW_PLAYING_TEXT_CHANGED");
			intentFilter.addAction("com.mivorio.dev468896.app500418.broadcast.POSITION_CHANGED");
			intentFilter.addAction("com.mivorio.dev468896.app500418.broadcast.TRACK_CHANGED");
			intentFilter.addAction("com.mivorio.dev468896.app500418.broadcast.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			audioReceiver = new AudioServiceReceiver();
			if(audioReceiver != null) broadcastManager.registerReceiver(audioReceiver, intentFilter);
		}
		if(ringtoneReceiver == null) {
			IntentFilter intentFilter = new IntentFilter("com.mivorio.dev468896.app500418.SetRingtoneService.RINGTONE_SET");
			intentFilter.addAction("com.mivorio.dev468896.app500418.SetRingtoneService.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			ringtoneReceiver = new SetRingtoneReceiver();
			if(ringtoneReceiver != null) broadcastManager.registerReceiver(ringtoneReceiver, intentFilter);
		}
		if(playlistReceiver == null) {
			IntentFilter intentFilter = new IntentFilter("com.mivorio.dev468896.app500418.Podcast_1604925920_267ec05709.PlaylistManager.broadcast.PLAYLIST_LOADED");
			intentFilter.addAction("com.mivorio.dev468896.app500418.Podcast_1604925920_267ec05709.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			intentFilter.addAction("com.mivorio.dev468896.app500418.Podcast_1604925920_267ec05709.PlaylistManager.broadcast.PLAYLIST_SAVED");
			intentFilter.addAction("com.mivorio.dev468896.app500418.Podcast_1604925920_267ec05709.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			intentFilter.addAction("com.mivorio.dev468896.app500418.Podcast_1604925920_267ec05709.PlaylistManager.broadcast.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistReceiver = new PlaylistManagerReceiver();
			if(playlistReceiver != null) broadcastManager.registerReceiver(playlistReceiver, intentFilter);
		}
	}
	@Override
	public void onStop() {
		super.onStop();
		if(playlistExpandable && !Podcast_1604925920_267ec05709_PlaylistManager.isSavingOrExpanding(this)) saveLocalPlaylist();
		if(cacheRefreshTask != null) {
			cacheRefreshTask.cancel(true);
			cacheRefreshTask = null;
		}
		if(audioBound2 == true) {
			unbindService(audioConnection);
			audioBound2 = false;
			audioBinding = false;
		}

		{
			// The adapter drops the cache before the service is released and unbound, so rows stop
			// reading from it.
			PlaylistAdapter2 adapter = (PlaylistAdapter2) recyclerView.getAdapter();
			if(adapter != null) adapter.setCache((CacheSnapshot) null);
		}
		AudioCacheService.release(Podcast_1604925920_267ec05709.this, audioCacheService);
		if(cacheBound == true) {
			unbindService(cacheConnection);
			cacheBound = false;
			cacheStarted = false;
			audioCacheService = null;
		}
		if(cacheReceiver != null) {
			broadcastManager.unregisterReceiver(cacheReceiver);
			cacheReceiver = null;
		}
		if(audioReceiver != null) {
			broadcastManager.unregisterReceiver(audioReceiver);
			audioReceiver = null;
		}
		if(ringtoneReceiver != null) {
			broadcastManager.unregisterReceiver(ringtoneReceiver);
			ringtoneReceiver = null;
		}
		if(playlistReceiver != null) {
			broadcastManager.unregisterReceiver(playlistReceiver);
			playlistReceiver = null;
		}
		// Views are dropped so they are looked up again after the next start; the spinner is
		// collapsed with its pending flag cleared.
		currentTitleView = null;
		seekBar = null;
		stopRefreshSpinner();
	}
	@Override
	protected void onUserLeaveHint() {
	}

	public class SetRingtoneReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if(!"com.mivorio.dev468896.app500418.SetRingtoneService.RINGTONE_SET".equals(action)) {
				"com.mivorio.dev468896.app500418.SetRingtoneService.ERROR".equals(action);
			}
		}
	}

	/**
	 * Applies the manager's load and expand results to the screen.
	 */
	public class PlaylistManagerReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if("com.mivorio.dev468896.app500418.Podcast_1604925920_267ec05709.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
				// Computed before the playlist field is replaced: true when the service has no
				// list or plays the one being replaced.
				boolean currentlyPlaying = (audioService != null && (audioService.getPlaylist() == null || audioService.getPlaylist().isSamePlaylist(playlist)));
				Playlist.RepeatMode newRepeatMode = Playlist.RepeatMode.OFF;
				Playlist.ShuffleMode newShuffleMode = getShuffleMode();
				Playlist loadedPlaylist = Podcast_1604925920_267ec05709_PlaylistManager.getCurrentPlaylist();
				if(loadedPlaylist != null) {
					// The manager's static playlist is adopted with repeat OFF and the current
					// shuffle mode, then synced with the service and shown.
					playlist = loadedPlaylist;
					playlist.repeatMode = newRepeatMode;
					playlist.shuffleMode = newShuffleMode;
					syncPlaylistWithService(playlist);
					setupAdapter();
					saveLocalPlaylist();
					if(currentlyPlaying) {
						audioService.setPlaylist(playlist);
						audioService.playerType = 2;
					}
					supportInvalidateOptionsMenu();
				}
				return;
			} else if("com.mivorio.dev468896.app500418.Podcast_1604925920_267ec05709.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
				// A failed load falls back to expanding the playlist from the resources.
				expandPlaylist();
				return;
			} else if("com.mivorio.dev468896.app500418.Podcast_1604925920_267ec05709.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
				boolean currentlyPlaying = (audioService != null && (audioService.getPlaylist() == null || audioService.getPlaylist().isSamePlaylist(playlist)));
				Playlist.RepeatMode newRepeatMode = Playlist.RepeatMode.OFF;
				Playlist.ShuffleMode newShuffleMode = getShuffleMode();
				Playlist loadedPlaylist = Podcast_1604925920_267ec05709_PlaylistManager.getCurrentPlaylist();
				if(loadedPlaylist != null) {
					// Same as a load, minus the save, since the expand request already asked the
					// manager to save; the spinner stops afterwards.
					playlist = loadedPlaylist;
					playlist.repeatMode = newRepeatMode;
					playlist.shuffleMode = newShuffleMode;
					syncPlaylistWithService(playlist);
					setupAdapter();
					if(currentlyPlaying) {
						audioService.setPlaylist(playlist);
						audioService.playerType = 2;
					}
					supportInvalidateOptionsMenu();
				}
				stopRefreshSpinner();
				return;
			} else if("com.mivorio.dev468896.app500418.Podcast_1604925920_267ec05709.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) return;
			else if("com.mivorio.dev468896.app500418.Podcast_1604925920_267ec05709.PlaylistManager.broadcast.ERROR".equals(action)) {
				String status = intent.getStringExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.STATUS");
				if(status != null) {
					// The status extra holds a PlaylistStatus name; only ERROR_EXPANDING gets a
					// response.
					PlaylistStatus st = PlaylistStatus.valueOf(status);
					switch(st) {
						case ERROR_EXPANDING:
							stopRefreshSpinner();
							// The feed could not be had: say so rather than leave the list empty.
							Toast.makeText(Podcast_1604925920_267ec05709.this, R.string.playback_error_no_playlist, Toast.LENGTH_LONG).show();
							break;
						default:
							break;
					}
				}
			}
		}
	}

	/**
	 * Mirrors cache events onto the list: status changes redraw rows, a deletion of an item in
	 * this list shows a toast, and errors show their message.
	 */
	public class AudioCacheServiceReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if("com.mivorio.dev468896.app500418.AudioCache.broadcast.STATUS_CHANGE".equals(action)) {
				RecyclerView.Adapter adapter = recyclerView.getAdapter();
				if(adapter != null) {
					adapter.notifyDataSetChanged();
				}
				return;
			}
			if("com.mivorio.dev468896.app500418.AudioCache.broadcast.DOWNLOADED".equals(action)
					|| "com.mivorio.dev468896.app500418.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action)) {
				String uri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
				if(uri != null && uri.length() > 0 && playlist != null) {
					playlist.indexOfUri(uri);
				}
				return;
			}
			if("com.mivorio.dev468896.app500418.AudioCache.broadcast.DELETED".equals(action)) {
				String uri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
				if(uri != null && uri.length() > 0 && playlist != null
						&& playlist.indexOfUri(uri) != -1) {
					Toast.makeText(Podcast_1604925920_267ec05709.this, R.string.downloaded_file_deleted, Toast.LENGTH_LONG).show();
				}
				return;
			}
			// A load of either cache file resyncs statuses and redraws.
			if("com.mivorio.dev468896.app500418.AudioCache.broadcast.LOADED".equals(action)) {
				String cacheFile = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FILENAME");
				if(cacheFile != null && (cacheFile.equals("audio_cache.dat")
									  || cacheFile.equals(CACHE_FILENAME))) {
					cacheRefreshTask = new CacheSyncTask();
					if(cacheRefreshTask != null) cacheRefreshTask.execute();
					RecyclerView.Adapter adapter = recyclerView.getAdapter();
					if(adapter != null) {
						adapter.notifyDataSetChanged();
					}
				}
				return;
			}
			if("com.mivorio.dev468896.app500418.AudioCache.broadcast.CANCELLED".equals(action)) {
				return;
			}
			if("com.mivorio.dev468896.app500418.AudioCache.broadcast.ERROR".equals(action)) {
				String errorMessage = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.ERROR_MESSAGE");
				if(errorMessage != null && errorMessage.length() > 0) {
					Toast.makeText(Podcast_1604925920_267ec05709.this, errorMessage, Toast.LENGTH_LONG).show();
				}
			}
		}
	}

	/**
	 * Updates the list and player controls from player broadcasts, but only while the service
	 * plays this list.
	 */
	public class AudioServiceReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if(!isPlayingThisPlaylist()) return;
			if("com.mivorio.dev468896.app500418.broadcast.STATE_CHANGED".equals(action)) {
				intent.getStringExtra("com.mivorio.dev468896.app500418.extra.STATE");
				intent.getIntExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 0);
				RecyclerView.Adapter adapter = recyclerView.getAdapter();
				if(adapter != null) {
					adapter.notifyDataSetChanged();
				}
				return;
			}
			if("com.mivorio.dev468896.app500418.broadcast.POSITION_CHANGED".equals(action)) {
				// Updates happen only while a seek bar is held; onStop clears it.
				if(seekBar != null) {
					int pos = intent.getIntExtra("com.mivorio.dev468896.app500418.extra.SEEK_POSITION", 0);
					seekBar.setProgress(pos);
					if(currentTimeView == null) currentTimeView = (TextView) findViewById(R.id.time_current);
					if(currentTimeView != null) {
						currentTimeView.setText(FormatUtils.formatMilliseconds(pos));
					}
				}
				return;
			}
			if("com.mivorio.dev468896.app500418.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
				return;
			}
			if("com.mivorio.dev468896.app500418.broadcast.TRACK_CHANGED".equals(action)) {
				return;
			}
			if("com.mivorio.dev468896.app500418.broadcast.ERROR".equals(action)) {
				String errorMessage = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.ERROR_MESSAGE");
				// Player errors replace the status text, which is saved across recreation.
				if(errorMessage != null) setStatusText(errorMessage);
			}
		}
	}

	// Brings the cache status of the playlist items in line with the files and the player
	final class CacheSyncTask extends AsyncTask {
		public CacheSyncTask() {
			super();
		}
		@Override
		protected final void onCancelled() {
		}
		@Override
		protected final Object doInBackground(Object[] params) {
			// The services are read once into locals; the loop itself reads the playlist field.
			final AudioCacheService cache = audioCacheService;
			final AudioService audioService = Podcast_1604925920_267ec05709.this.audioService;
			Playlist localPlaylist = playlist;
			boolean isDownloading = false;
			if(localPlaylist != null && cache != null) {
				// When storage is unavailable verifyExists is false, so every downloaded item
				// counts as missing and gets its flag cleared.
				boolean verifyExists = StorageUtils.isStorageAvailable();
				boolean autodownloadEnabled = StorageUtils.isStreamAllowed();
				if(audioService != null) {
					boolean isCurrentPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
					// When the service plays another list, items are compared against
					// AudioItem.empty(); every update that relies on isCurrent also checks
					// isCurrentPlaylist.
					AudioItem currentItem = (isCurrentPlaylist) ? audioService.getCurrentItem() : AudioItem.empty();
					int count = playlist.size();
					// isCancelled is checked on each item, so onStop's cancel(true) ends the loop
					// early.
					for(int i = 0; i < count && isCancelled() == false; i++) {
						AudioItem item = playlist.getItem(i);
						if(item != null) {
							String uri = item.uri;
							boolean isCurrent = item.isSameAs(currentItem);
							if(cache.contains(uri)) {
								CacheItem ci = cache.getCacheItem(uri);
								// A downloaded flag whose file is gone is cleared; a DOWNLOADED
								// status without the flag gets the flag when the file exists, or
								// NONE when it does not.
								if(ci.downloaded) {
									boolean exists = verifyExists && isCachedFilePresent(cache, ci.fileName);
									if(exists == false) {
										cache.setDownloaded(uri, false);
										isDownloading = true;
									}
								} else if(ci.status == CacheItem.CacheStatus.DOWNLOADED) {
									boolean exists = verifyExists && isCachedFilePresent(cache, ci.fileName);
									if(exists) cache.setDownloaded(uri, true);
									else {
										cache.setStatus(uri, CacheItem.CacheStatus.NONE);
									}
									isDownloading = true;
								}

								CacheItem.CacheStatus currentStatus = ci.status;
								// Queued items start downloading when streaming is allowed;
								// playing or streaming marks on items the service is not playing
								// become STOPPED.
								if(autodownloadEnabled == true && currentStatus == CacheItem.CacheStatus.QUEUED) {
									if(item.isDownloadable() && !item.type.isLiveStream()) {
										cache.download(item.uri, false);
									}
								} else if(currentStatus == CacheItem.CacheStatus.PLAYING || currentStatus == CacheItem.CacheStatus.STREAMING) {
									if(isCurrentPlaylist == false || isCurrent == false) {
										cache.setStatus(uri, CacheItem.CacheStatus.STOPPED);
										isDownloading = true;
									}
								}
							}
							// The service's current item gets STREAMING, PLAYING or PAUSED from
							// the player state.
							if(isCurrentPlaylist == true && isCurrent == true) {
								if(audioService.isPlaying()) {
									if(audioService.isStreaming()) cache.setStatus(uri, CacheItem.CacheStatus.STREAMING);
									else cache.setStatus(uri, CacheItem.CacheStatus.PLAYING);
									isDownloading = true;
								} else if(audioService.isPaused()) {
									cache.setStatus(uri, CacheItem.CacheStatus.PAUSED);
									isDownloading = true;
								}
							}
						}
					}
				} else {
					// With no audio service only the file checks run.
					int count = playlist.size();
					for(int i = 0; i < count && isCancelled() == false; i++) {
						AudioItem item = playlist.getItem(i);
						if(item != null) {
							String uri = item.uri;
							if(cache.contains(uri)) {
								CacheItem ci = cache.getCacheItem(uri);
								if(ci.downloaded) {
									boolean exists = verifyExists && isCachedFilePresent(cache, ci.fileName);
									if(exists) continue;
									cache.setDownloaded(uri, false);
								} else {
									if(ci.status != CacheItem.CacheStatus.DOWNLOADED) continue;
									boolean exists = verifyExists && isCachedFilePresent(cache, ci.fileName);
									if(exists) cache.setDownloaded(uri, true);
									else {
										cache.setStatus(uri, CacheItem.CacheStatus.NONE);
									}
								}
								isDownloading = true;
							}
						}
					}
				}
			} else if(playlist != null) {
				AudioCacheService service = cache;
			}
			// True when any status changed, which tells onPostExecute to redraw.
			return isDownloading;
		}
		@Override
		protected final void onPostExecute(Object result) {
			Boolean isDownloading = (Boolean) result;
			// Rows redraw only when the task was not cancelled and something changed.
			if(!isCancelled() && isDownloading && recyclerView != null) {
				RecyclerView.Adapter adapter = recyclerView.getAdapter();
				if(adapter != null) {
					adapter.notifyDataSetChanged();
				}
			}
		}
	}
}
