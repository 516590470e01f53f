/*
 * Shows a podcast's episodes in a RecyclerView, drives playback through a bound AudioService and
 * tracks downloads through a bound AudioCacheService. The playlist is either built straight from
 * resource arrays in onCreate or loaded, expanded and saved by the playlist manager service, whose
 * local broadcasts replace the playlist field and rebuild the adapter. onStart binds both services
 * and registers four local receivers, and onStop saves, cancels, unbinds and unregisters them
 * again, so audioService and audioCacheService are usable only between those calls. Row and menu
 * selections become intents or direct calls to the two services, while a background CacheSyncTask
 * reconciles cache entries with files on storage and with the service's current track. Setting a
 * track as a ringtone, notification or alarm sound first passes through the write-settings and
 * storage-permission flows.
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
 * The activity is its own click listener for the player buttons and the adapter's context-menu and
 * item-click listener, so row events from PlaylistAdapter2 come back to the methods below.
 */
public class Podcast_1604905407_f228f3e13a
    extends MivorioActivity
    implements View.OnClickListener, PlaylistAdapter2.ContextMenuListener,
        PlaylistAdapter2.ItemClickListener {
	/**
	 * Ids for the managed dialogs: showDialog with DIALOG_GETTING_TRACK_INFO starts a metadata
	 * fetch in onPrepareDialog, and its result then opens DIALOG_TRACK_INFO.
	 */
	private static final int DIALOG_TRACK_INFO = 2;
	private static final int DIALOG_GETTING_TRACK_INFO = 3;
	/**
	 * Request code for the system write-settings screen; onActivityResult matches it to resume a
	 * pending ringtone request.
	 */
	private static final int REQUEST_CODE_WRITE_SETTINGS = 50;
	/**
	 * The ringtone, notification and alarm group ids double as permission request codes in
	 * setRingtoneWithPermission, so onRequestPermissionsResult can tell which sound type to set
	 * from the request code alone.
	 */
	private static final int MY_GROUP_RINGTONE = 1;
	private static final int MY_GROUP_NOTIFICATION = 2;
	private static final int MY_GROUP_ALARM = 3;
	private static final int MY_GROUP_SHARE = 4;
	private static final int MY_GROUP_TRACK_INFO = 6;
	/**
	 * Context-menu group ids; each item's own id is the row position, so onContextItemSelected
	 * reads the track index from getItemId and the action from getGroupId.
	 */
	private static final int MY_GROUP_DOWNLOAD_AND_STREAM = 11;
	private static final int MY_GROUP_DOWNLOAD = 12;
	private static final int MY_GROUP_CANCEL_DOWNLOAD = 13;
	private static final int MY_GROUP_STREAM = 14;
	private static final int MY_GROUP_PLAY = 15;
	private static final int MY_GROUP_PAUSE = 16;
	private static final int MY_GROUP_STOP = 17;
	private static final int MY_GROUP_REWIND = 18;
	private static final int MY_GROUP_DELETE = 19;

	/**
	 * Passed to ActivityUtils.getActivityTitle for the fallback share text; it starts at -1 and no
	 * method of this class assigns it.
	 */
	int currentIndex = -1;
	/**
	 * The pending type and position carry a ringtone request across the rationale dialog, the
	 * permission prompt and the settings screen; -1 means nothing is pending, and each outcome of
	 * those flows resets both.
	 */
	private int pendingRingtoneType = -1;
	private int pendingTrackPosition = -1;
	private PlayerType playerType = PlayerType.STREAM;
	/**
	 * Last non-negative index passed to applyColors.
	 */
	private int lastPlaybackIndex;
	private AudioService audioService;
	/**
	 * Binding is set when bindService is called and bound when the connection arrives; onStart
	 * checks both so it does not bind twice, and onStop clears them after unbinding.
	 */
	private boolean cacheServiceBinding;
	private boolean cacheServiceBound;
	/**
	 * Cleared in onCreate and after any auto-play; read by onServiceConnected and setupListAdapter
	 * to start track 0.
	 */
	private boolean autoPlayPending;
	/**
	 * True between onRetainCustomNonConfigurationInstance and the next onPause.
	 */
	private boolean retainingInstance;
	private LocalBroadcastManager localBroadcastManager;
	private AudioCacheService audioCacheService;
	private AudioServiceReceiver audioServiceReceiver;
	private AudioCacheServiceReceiver cacheReceiver;
	private SetRingtoneReceiver ringtoneReceiver;
	private PlaylistManagerReceiver playlistReceiver;
	private Playlist playlist;
	/**
	 * Set to null when the cache service disconnects.
	 */
	private CacheSnapshot cacheSnapshot;
	private SeekBar seekBar;
	private TextView currentTimeView;
	private TextView trackTitleView;
	protected RecyclerView recyclerView;
	protected LinearLayoutManager layoutManager;
	private View trackInfoView;
	private Toast toast = null;
	private int lastSeekMarker = -536870913;
	private int lastDurationMarker = -536870913;
	private boolean audioServiceBound = false;
	private boolean audioServiceBinding = false;
	/**
	 * These three flags survive recreation through onSaveInstanceState; needRefreshAction decides
	 * whether the refresh menu item is kept, and refreshInProgress asks onCreateOptionsMenu to
	 * start its progress view once the item exists.
	 */
	private boolean playlistExpandable;
	private boolean refreshInProgress;
	private boolean needRefreshAction;
	private boolean ringtoneAllowed = false;
	private boolean notificationAllowed = false;
	private boolean alarmAllowed = false;
	private boolean shareEnabled = true;
	private boolean shareActionEnabled = true;
	/**
	 * Content of the track-info dialog, kept in fields so onPrepareDialog can refill it after the
	 * activity is recreated; all of them are saved in onSaveInstanceState and restored in
	 * onCreate.
	 */
	boolean showingTrackInfo;
	int trackInfoScrollY;
	AudioItem pendingAudioItem;
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	/**
	 * The fetch whose result may still open the info dialog; listeners compare themselves against
	 * it by identity, so a cancelled or replaced task's callback is ignored.
	 */
	TrackInfoTask pendingInfoTask;
	/**
	 * Volatile because it is written in the Downloader error callback and read by isNewBadHtml; it
	 * is also carried through instance state.
	 */
	volatile String lastBadHtml;
	private boolean blinkVisible = false;
	private String trackTitle;
	/**
	 * Created when the activity is constructed; task callbacks post dialog changes through it
	 * instead of touching dialogs directly.
	 */
	private final Handler mainHandler = new Handler();
	private MenuItem refreshMenuItem;
	private int screenRotation = -1;
	private static boolean downloadOptionsEnabled = true;
	private static MivorioActivity.AdHelper adChecker = new MivorioActivity.AdHelper();
	/**
	 * Track index from the "AutoPlayTrack" extra on a fresh start, -1 for none; whichever of
	 * onServiceConnected or setupListAdapter first runs with both a playlist and the service
	 * consumes and clears it.
	 */
	private int autoPlayTrack = -1;
    /**
     * Each service connection and each cache LOADED broadcast creates a new task here, so onStop
     * cancels only the most recent one.
     */
    private CacheSyncTask cacheSyncTask;
	
	/**
	 * On connect, the activity adopts the service's own playlist object when it is the same
	 * playlist, so rows show the live index and state; when the service has none, it hands over
	 * its own. Then it resyncs the cache and handles pending auto-play.
	 */
	private ServiceConnection audioServiceConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
			// The binder holds the service through a weak reference, so get() can return null; the
			// check below covers that, while audioServiceBound is set either way.
			audioService = (AudioService)((WeakBinder)iBinder).reference.get();
			audioServiceBound = true;
			
			if (playlist != null && audioService != null) {
				Playlist p = audioService.getPlaylist();
				// Worked case: the service already plays another podcast's list, so p is non-empty
				// but not the same playlist, and neither branch touches the service; only a null
				// or empty service playlist is replaced.
				if (p != null && p.size() != 0) {
					if (playlist.isSamePlaylist(p)) {
						playlist = p;
						audioService.playerType = 2;
						audioService.setAutoPlay(true);
						
						PlaylistAdapter2 adapter = (PlaylistAdapter2)recyclerView.getAdapter();
						if (adapter != null) {
							adapter.setPlaylist(p);
						}
					}
				}
				else {
					audioService.setPlaylist(playlist);
					audioService.playerType = 2;
					audioService.setAutoPlay(true);
				}
				
				// Recomputes cache statuses now that the service's current item is known.
				cacheSyncTask = new CacheSyncTask();
				if (cacheSyncTask != null) {
					cacheSyncTask.execute();
				}
				
				// An explicit track from the launching intent wins over the generic pending flag,
				// and both are cleared so setupListAdapter does not start playback a second time.
				if (autoPlayTrack >= 0) {
					playTrack(autoPlayTrack);
					autoPlayTrack = -1;
					autoPlayPending = false;
				}
				else if (autoPlayPending) {
					playTrack(0);
					autoPlayPending = false;
				}
			}
			
			// Forces onPrepareOptionsMenu to run again, which shows or hides the
			// go-to-current-track item now that the service is known.
			supportInvalidateOptionsMenu();
		}
		
		@Override
		public void onServiceDisconnected(ComponentName componentName) {
			// Only the flag is cleared; the audioService reference stays until onDestroy.
			audioServiceBound = false;
		}
	};
	
	private ServiceConnection cacheServiceConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
			audioCacheService = (AudioCacheService)((WeakBinder)iBinder).reference.get();
			cacheServiceBound = true;
			
            // The shared cache file is merged first and then this activity's own cache file is
            // selected; onStart runs the same pair when the service is already bound.
            audioCacheService.mergeAndDelete("audio_cache.dat");
            audioCacheService.setCurrentFile("Podcast_1604905407_f228f3e13a_cache.dat");
			
			// Auto play is re-enabled only when the service is playing this activity's playlist.
			if (audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist())) {
				audioService.setAutoPlay(true);
			}
			
			// The adapter may not exist yet if the playlist is still loading; setupListAdapter
			// hands over the cache once it is created.
			PlaylistAdapter2 adapter = (PlaylistAdapter2)recyclerView.getAdapter();
			if (adapter != null) {
				adapter.setCache(audioCacheService);
			}
			
			cacheSyncTask = new CacheSyncTask();
			if (cacheSyncTask != null) {
				cacheSyncTask.execute();
			}
		}
		
		@Override
		public void onServiceDisconnected(ComponentName componentName) {
			// Clearing the adapter's cache stops rows from reading status from a service that is
			// gone.
			cacheServiceBound = false;
			cacheSnapshot = null;
			
			PlaylistAdapter2 adapter = (PlaylistAdapter2)recyclerView.getAdapter();
			if (adapter != null) {
				adapter.setCache((CacheSnapshot)null);
			}
		}
	};
	
	/**
	 * Each tick shows the current state and then flips it: blinkVisible starts false, so the first
	 * tick hides the time label, the second shows it, and so on.
	 */
	private BlinkTimer blinkTimer = new BlinkTimer(() -> {
		if (currentTimeView != null) {
			int visibility = blinkVisible ? View.VISIBLE : View.INVISIBLE;
			currentTimeView.setVisibility(visibility);
			blinkVisible = !blinkVisible;
		}
	});
	
	/**
	 * Copies the service position into the seek bar and time label, then reposts itself every 1000
	 * ms only while the service is playing, so a pause or stop ends the loop after one last
	 * update.
	 */
	private Runnable progressUpdater = new Runnable() {
		@Override
		public void run() {
			if (audioService != null && seekBar != null) {
				int msec = audioService.getPosition();
				// A position of -1 means the service has none; the bar still receives it, but the
				// label shows "0:00" instead of formatting a negative time.
				if (msec != -1) {
					seekBar.setProgress(msec);
					
					if (currentTimeView == null) {
						currentTimeView = (TextView)findViewById(R.id.time_current);
					}
					
					if (currentTimeView != null) {
						currentTimeView.setText(FormatUtils.formatMilliseconds(msec));
					}
				}
				else {
					seekBar.setProgress(msec);
					
					if (currentTimeView == null) {
						currentTimeView = (TextView)findViewById(R.id.time_current);
					}
					
					if (currentTimeView != null) {
						currentTimeView.setText("0:00");
					}
				}
				
				if (audioService.isPlaying()) {
					seekBar.postDelayed(progressUpdater, 1000L);
				}
			}
		}
	};
	
	@Override
	protected void applyColors(int newIndex, int oldIndex) {
		if (newIndex != -1) {
			lastPlaybackIndex = newIndex;
		}
	}
	
	/**
	 * Collapses the refresh item's action view and clears the flag, so a recreated menu does not
	 * restart the progress.
	 */
	private void hideRefreshProgress() {
		if (refreshMenuItem != null) {
			MenuItemCompat.collapseActionView(refreshMenuItem);
		}
		
		refreshInProgress = false;
	}
	
	/**
	 * If the menu already exists the progress view is expanded now; otherwise refreshInProgress
	 * stays true and onCreateOptionsMenu calls back here. Example: expandPlaylist in onCreate
	 * finds no menu item and sets true, then onCreateOptionsMenu finds the item, expands it and
	 * sets false.
	 */
	private void showRefreshAction() {
		boolean pending;
		if (refreshMenuItem != null) {
			MenuItemCompat.expandActionView(refreshMenuItem);
			pending = false;
		}
		else {
			// The menu item is not created yet; start the progress once it is.
			pending = true;
		}
		
		refreshInProgress = pending;
	}
	
	/**
	 * The playlist is published through the manager's static setter before the service starts, and
	 * the file name matches the one loadPlaylist and expandPlaylist use, so the next load reads
	 * what is saved here.
	 */
	private void savePlaylist() {
		Intent intent = new Intent("com.mivorio.dev468896.app500418.Podcast_1604905407_f228f3e13a.PlaylistManager.action.SAVE", null, this, Podcast_1604905407_f228f3e13a_PlaylistManager.class);
		intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME", "Podcast_1604905407_f228f3e13a_playlist.json");
		Podcast_1604905407_f228f3e13a_PlaylistManager.setCurrentPlaylist(playlist);
		startService(intent);
	}
	
	/**
	 * Callers pass a fresh request code from RequestCodes.next(); PendingIntents that differ only
	 * in extras would otherwise be treated as the same one and carry the first track's extras.
	 */
	static PendingIntent buildPendingPlayIntent(Context context, Playlist playlist, int trackIndex, String text, int requestCode) {
		Intent playIntent = buildPlayIntent(context, playlist, trackIndex, text);
		PendingIntent pendingIntent = PendingIntent.getService(context, requestCode, playIntent, 0);
		return pendingIntent;
	}
	
	/**
	 * Builds the AudioService PLAY intent with the track index, player type 2, the playlist id,
	 * the manager's action prefix and an optional title, plus a nested PendingIntent that starts
	 * the manager's load of the saved playlist file.
	 */
	private static Intent buildPlayIntent(Context context, Playlist playlist, int trackIndex, String text) {
		Intent intent = new Intent("com.mivorio.dev468896.app500418.audio.action.PLAY", null, context, AudioService.class);
		intent.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", trackIndex);
		intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2);
		if (playlist != null) {
			String id = playlist.id;
			intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYLIST_ID", id);
		}
		String prefix = Podcast_1604905407_f228f3e13a_PlaylistManager.getActionPrefix();
		intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYLIST_MANAGER_PREFIX", prefix);
		if (text != null && !text.isEmpty()) {
			intent.putExtra("com.mivorio.dev468896.app500418.extra.TITLE", text);
		}
		String filename = "Podcast_1604905407_f228f3e13a_playlist.json";
		Intent loadIntent = Podcast_1604905407_f228f3e13a_PlaylistManager.createLoadIntent(context, filename);
		// A separate request code keeps this load PendingIntent apart from those built for other
		// tracks.
		int requestCode = RequestCodes.next();
		PendingIntent pendingIntent = PendingIntent.getService(context, requestCode, loadIntent, 0);
		intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYLIST_LOAD_INTENT", pendingIntent);
		return intent;
	}
	
	/**
	 * Formats the item as "title (album, artist, date) uri" inside the listening_to string,
	 * leaving out empty parts. Example: title "T", artist "A", no album or year gives "T (A) "
	 * plus the uri. Without a title only the uri is used, and a null item yields the string with
	 * empty text.
	 */
	private String buildNowPlayingText(AudioItem audioItem) {
		String text = "";
		Date date;
		boolean hasAlbum;
		boolean hasArtist;
		boolean hasYear;
		if (audioItem != null) {
            String title = audioItem.title;
			if (title != null && title.length() > 0) {
				text = title;
				String album = audioItem.album;
				String artist = audioItem.artist;
				String year = audioItem.date;
				if (album != null && album.length() > 0) {
					hasAlbum = true;
				}
				else {
                    hasAlbum = false;
				}

				if (artist != null && artist.length() > 0) {
					hasArtist = true;
				}
				else {
					hasArtist = false;
				}

				if (year != null && year.length() > 0) {
					hasYear = true;
				}
				else {
					hasYear = false;
				}

				// The parenthesis appears only if at least one of album, artist or year is
				// present; parts are comma-separated in that order, and the date has no leading
				// comma only when it is the sole part.
				if (hasAlbum || hasArtist || hasYear) {
					text = text + " (";
					if (hasAlbum) {
						text = text + album;
						if (hasArtist) {
							text = text + ", " + artist;
						}

						if (hasYear) {
							// The year string goes through DateParser and is shown with an
							// abbreviated date format of the device's locale.
							date = DateParser.parse(year);
							text = text + ", " + DateUtils.formatDateTime(this, date.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
						}
					}
					else if (hasArtist) {
						text = text + artist;
						if (hasYear) {
							date = DateParser.parse(year);
							text = text + ", " + DateUtils.formatDateTime(this, date.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
						}
					}
					else if (hasYear) {
						date = DateParser.parse(year);
						text = text + DateUtils.formatDateTime(this, date.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
					}

					text = text + ")";
				}

				if (text.length() > 0) {
					text = text + " ";
				}
				text = text + audioItem.uri;
			}
			else {
                String uri = audioItem.uri;
				if (uri != null && uri.length() > 0) {
					text = audioItem.uri;
				}
			}
		}

		return getString(R.string.listening_to, text);
	}
	
	/**
	 * Asks the playlist manager to load the saved playlist file, passing the largest age in
	 * milliseconds the saved copy may have; the outcome arrives as a PLAYLIST_LOADED or
	 * PLAYLIST_NOT_LOADED broadcast handled by PlaylistManagerReceiver.
	 */
	private void loadPlaylist(long maxAgeMillis) {
		Intent loadIntent = new Intent("com.mivorio.dev468896.app500418.Podcast_1604905407_f228f3e13a.PlaylistManager.action.LOAD", null, Podcast_1604905407_f228f3e13a.this, Podcast_1604905407_f228f3e13a_PlaylistManager.class);
		loadIntent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME", "Podcast_1604905407_f228f3e13a_playlist.json");
		loadIntent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
		startService(loadIntent);
	}
	
	/**
	 * Opens the episode screen for a row after any interstitial ad: the playlist is published
	 * through the manager's static setter so that screen can read it, and CLEAR_TOP reuses an
	 * existing episode screen. Negative indexes, such as RecyclerView's -1 for no position, are
	 * ignored.
	 */
	@Override
	public void onItemClick(int index) {
		if (index < 0) {
            return;
        }

		Intent intent = new Intent(Podcast_1604905407_f228f3e13a.this, Podcast_1604905407_f228f3e13a_Episode.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("TRACK_INDEX", index);
		Podcast_1604905407_f228f3e13a_PlaylistManager.setCurrentPlaylist(playlist);
		AdLoader.showInterstitial(Podcast_1604905407_f228f3e13a.this, new IntentLauncher(Podcast_1604905407_f228f3e13a.this, intent));
	}
	
	/**
	 * Moves the playlist's current index first so the list highlights the row even if playback
	 * cannot start, then, given both an adapter item and the service, starts the PLAY action,
	 * resuming from the cached position when it is zero or more.
	 */
	private void playTrack(int index) {
		if (playlist != null) {
			playlist.setCurrentIndex(index);
		}
		
		PlaylistAdapter2 adapter = (PlaylistAdapter2)recyclerView.getAdapter();
		AudioItem item = null;
		if (adapter != null) {
			item = adapter.getItem(index);
		}
		
		if (item != null && audioService != null) {
			audioService.setPlaylist(playlist);
			audioService.playerType = 2;
			audioService.setAutoPlay(true);
			Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
			intent.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", index);
			
			if (audioCacheService != null) {
                int startTime = audioCacheService.getPosition(item.uri);
				// The cache service reports a negative position when it has none stored, in which
				// case no SEEK_TO extra is added and playback starts at the beginning.
				if (startTime >= 0) {
					intent.putExtra("com.mivorio.dev468896.app500418.extra.SEEK_TO", startTime);
				}
			}
			
			startService(intent);
			// Dropped so the next setTrackTitle looks the view up again.
			trackTitleView = null;
			
			// Binding with the same intent covers a play request made before the onStart binding
			// has completed.
			if (!audioServiceBound) {
				audioServiceBinding = true;
				bindService(intent, audioServiceConnection, BIND_AUTO_CREATE);
			}
		}
	}
	
	/**
	 * Clears the pending task and item first so later callbacks from the same task are ignored,
	 * then builds the dialog text on the main thread. A null or empty result shows only the title
	 * and description; otherwise a non-empty song title is appended after two line separators,
	 * followed by the listener and bitrate lines.
	 */
	private void showTrackInfo(AudioItem item, DownloadResult result) {
		pendingInfoTask = null;
		pendingAudioItem = null;
		
		if (mainHandler != null) {
            mainHandler.post(() -> {
                removeDialog(DIALOG_GETTING_TRACK_INFO);
                String text;
                if (result == null || result == DownloadResult.empty()) {
                    trackInfoTitle = item.title;
                    text = "";
                } else {
                    String lineEnd = System.getProperty("line.separator");
                    trackInfoTitle = result.getSongTitle().length() > 0 ? item.title + lineEnd + lineEnd + result.getSongTitle() : item.title;
                    boolean online = result.online != 0;
                    int statusID = online ? R.string.metadata_status_online : R.string.metadata_status_offline;
                    text = getString(statusID) + lineEnd + getString(R.string.metadata_current_listeners, result.currentListeners, result.uniqueListeners) + lineEnd + getString(R.string.metadata_peak_listeners, result.peakListeners) + lineEnd + getString(R.string.metadata_max_listeners, result.maxListeners) + lineEnd + getString(R.string.metadata_bitrate, result.bitrate);
                }

                trackInfoShoutcast = text;
                trackInfoArtist = "";
                trackInfoAlbum = "";
                trackInfoYear = "";
                trackInfoDescription = item.description;
                trackInfoScrollY = 0;
                showingTrackInfo = true;
                showDialog(DIALOG_TRACK_INFO);
                isNewBadHtml(item.uri);
            });
        }
	}
	
	/**
	 * The same listener handles both buttons and switches on which; dismissing with back goes to
	 * cancelListener instead.
	 */
	private void showConfirmDialog(String message, DialogInterface.OnClickListener listener, DialogInterface.OnCancelListener cancelListener) {
		(new AlertDialog.Builder(this)).setMessage(message).setPositiveButton(android.R.string.ok, listener).setNegativeButton(android.R.string.cancel, listener).setOnCancelListener(cancelListener).create().show();
	}
	
	/**
	 * True when the uri is non-null and differs from the last error text stored by the Downloader
	 * error callback; onPrepareDialog uses it to choose between fetching and showing an empty
	 * result.
	 */
	private boolean isNewBadHtml(String source) {
		return source != null && !source.equals(lastBadHtml);
	}
	
	/**
	 * Without storage permission, it either shows a rationale dialog or asks directly, using the
	 * sound type as request code so onRequestPermissionsResult can resume it; with permission it
	 * maps the group id to a RingtoneManager type, sets it and clears the pending pair.
	 */
	private void setRingtoneWithPermission(int ringtoneType, int position) {
		pendingRingtoneType = ringtoneType;
		pendingTrackPosition = position;
		if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
			if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
				String message = getString(R.string.file_save_permission_request);
				showConfirmDialog(message, (dialog, which) -> {
                    switch (which) {
                        case DialogInterface.BUTTON_NEGATIVE: {
                            pendingRingtoneType = -1;
                            pendingTrackPosition = -1;
                            break;
                        }
                        case DialogInterface.BUTTON_POSITIVE: {
                            // pendingRingtoneType still holds the ringtoneType stored above, so
                            // the request code is the same group id as in the direct request.
                            ActivityCompat.requestPermissions(Podcast_1604905407_f228f3e13a.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, pendingRingtoneType);
                            break;
                        }
                        default: {
                            pendingRingtoneType = -1;
                            pendingTrackPosition = -1;
                            break;
                        }
                    }
                }, dialog -> {
                    pendingRingtoneType = -1;
                    pendingTrackPosition = -1;
                });
			}
			else {
                ActivityCompat.requestPermissions(Podcast_1604905407_f228f3e13a.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, ringtoneType);
            }
		}
		else {
            switch (ringtoneType) {
                case MY_GROUP_RINGTONE:
                    setRingtone(position, RingtoneManager.TYPE_RINGTONE);
                    break;

                case MY_GROUP_NOTIFICATION:
                    setRingtone(position, RingtoneManager.TYPE_NOTIFICATION);
                    break;

                case MY_GROUP_ALARM:
                    setRingtone(position, RingtoneManager.TYPE_ALARM);
                    break;
            }
            pendingRingtoneType = -1;
            pendingTrackPosition = -1;
        }
	}
	
	/**
	 * Stores the text so onSaveInstanceState can keep it under "StatusText", and looks the view up
	 * lazily because onStop and playTrack null it.
	 */
	private void setTrackTitle(String title) {
		trackTitle = title;
		
		if (trackTitleView == null) {
			trackTitleView = (TextView)findViewById(R.id.track_title);
		}
		
		if (trackTitleView != null) {
			trackTitleView.setText(title);
		}
	}
	
	/**
	 * Before API 23 the write-settings permission is granted at install, so only newer releases
	 * need Settings.System.canWrite.
	 */
	private boolean canWriteSettings() {
		boolean hasAccess = true;
		int buildVersion = Build.VERSION.SDK_INT;
		if (buildVersion >= 23) {
			hasAccess = Settings.System.canWrite(this);
		}
		return hasAccess;
	}
	
	/**
	 * The positive button opens the system write-settings screen for this package; its result
	 * comes back to onActivityResult under REQUEST_CODE_WRITE_SETTINGS, which retries the pending
	 * request if access was granted.
	 */
	private void requestWriteSettingsPermission(int ringtoneType, int position) {
		pendingRingtoneType = ringtoneType;
		pendingTrackPosition = position;
		String message = getString(R.string.write_settings_permission_request);
		showConfirmDialog(message, (dialog, which) -> {
            switch (which) {
                case DialogInterface.BUTTON_NEGATIVE: {
                    pendingRingtoneType = -1;
                    pendingTrackPosition = -1;
                    break;
                }
                case DialogInterface.BUTTON_POSITIVE: {
                    Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                    intent.setData(Uri.parse("package:com.mivorio.dev468896.app500418"));
                    startActivityForResult(intent, REQUEST_CODE_WRITE_SETTINGS);
                    break;
                }
                default: {
                    pendingRingtoneType = -1;
                    pendingTrackPosition = -1;
                    break;
                }
            }
        }, dialog -> {
            pendingRingtoneType = -1;
            pendingTrackPosition = -1;
        });
	}
	
	/**
	 * Checks run in order: external storage mounted, playlist present, valid index, not a live
	 * stream, and, for the ringtone type only, a phone radio; each failure shows its own toast.
	 * Example: on a device without a phone radio a ringtone request is refused, while a
	 * notification sound proceeds to SetRingtoneService.
	 */
	private void setRingtone(int position, int ringtoneType) {
		if (isExternalStorageMounted()) {
			if (playlist != null) {
				AudioItem item = null;
				if (playlist.isValidIndex(position)) {
					item = playlist.getItem(position);
				}
				
				if (item != null) {
					if (!item.type.isLiveStream()) {
						if (hasPhoneService() || ringtoneType != RingtoneManager.TYPE_RINGTONE) {
							Intent intent = new Intent(this, SetRingtoneService.class);
							intent.putExtra("com.mivorio.dev468896.app500418.SetRingtoneService.AUDIO_ITEM", item);
							intent.putExtra("com.mivorio.dev468896.app500418.SetRingtoneService.AUDIO_FOLDER", playlist.folder);
							intent.putExtra("com.mivorio.dev468896.app500418.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
							startService(intent);
						}
						else {
							Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
						}
					}
					else {
						String message = getString(R.string.unable_to_set_live_stream, getRingtoneTypeName(ringtoneType));
						Toast.makeText(this, message, Toast.LENGTH_LONG).show();
					}
				}
				else {
					Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
				}
			}
			else
			{
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
		}
		else
		{
			String message = getString(R.string.unable_to_set_no_external_storage, getRingtoneTypeName(ringtoneType));
			Toast.makeText(this, message, Toast.LENGTH_LONG).show();
		}
	}
	
	/**
	 * A missing TelephonyManager counts as having phone service; only a reported PHONE_TYPE_NONE
	 * returns false.
	 */
	private boolean hasPhoneService() {
		boolean result = false;
		TelephonyManager telephonyManager = (TelephonyManager)getSystemService(TELEPHONY_SERVICE);
		if (telephonyManager != null) {
			if (telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE) {
				result = true;
			}
		}
		else {
			result = true;
		}
		
		return result;
	}
	
	private static boolean isExternalStorageMounted() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}
	
	/**
	 * Returns "podcast_event".
	 */
	private static String getEventName() {
		return "Podcast".toLowerCase() + "_event";
	}
	
	/**
	 * Only the three RingtoneManager types have names; any other value throws
	 * IllegalArgumentException, and setRingtone passes only those three.
	 */
	private String getRingtoneTypeName(int ringtoneType) {
		switch (ringtoneType) {
			case RingtoneManager.TYPE_RINGTONE: {
				return getString(R.string.ringtone);
			}
			
			case RingtoneManager.TYPE_NOTIFICATION: {
				return getString(R.string.notification_sound);
			}
			
			case RingtoneManager.TYPE_ALARM: {
				return getString(R.string.alarm_sound);
			}
			
			default: throw new IllegalArgumentException("Invalid type: " + ringtoneType);
		}
	}
	
	/**
	 * Publishes the playlist settings through the manager's static setter, then asks the manager
	 * to expand the tracks from the four resource arrays and save the result to the shared file;
	 * the outcome arrives as PLAYLIST_EXPANDED or ERROR, both of which hide the refresh progress
	 * started here.
	 */
	private void expandPlaylist() {
		Intent intent = new Intent("com.mivorio.dev468896.app500418.Podcast_1604905407_f228f3e13a.PlaylistManager.action.EXPAND", null, getApplicationContext(), Podcast_1604905407_f228f3e13a_PlaylistManager.class);
		Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(this);
		// Same id string as the resource-built playlist in onCreate.
		expander.id = "Podcast_1604905407_f228f3e13a/podcast_playlist_107";
		expander.source = Playlist.PlaylistSource.MANUAL;
		Playlist.ShuffleMode shuffleMode = getShuffleMode();
		expander.shuffleMode = shuffleMode;
		expander.repeatMode = Playlist.RepeatMode.OFF;
		expander.activityClassName = "com.mivorio.dev468896.app500418.Podcast_1604905407_f228f3e13a_Episode";
		Podcast_1604905407_f228f3e13a_PlaylistManager.setCurrentPlaylist(expander.build());
		intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILES_RES_ID", R.array.Podcast_1604905407_f228f3e13a_track_files);
		intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.TITLES_RES_ID", R.array.Podcast_1604905407_f228f3e13a_track_titles);
		intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Podcast_1604905407_f228f3e13a_track_descriptions);
		intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Podcast_1604905407_f228f3e13a_track_types);
		intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME", "Podcast_1604905407_f228f3e13a_playlist.json");
		intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
		startService(intent);
		showRefreshAction();
	}
	
	/**
	 * True whenever the service holds the same playlist, whether it is playing, paused or stopped;
	 * false when either side is missing.
	 */
	private boolean isCurrentPlaylistPlaying() {
		boolean result = false;
		if (audioService != null && playlist != null) {
			Playlist p = audioService.getPlaylist();
			if (playlist.isSamePlaylist(p)) {
				result = true;
			}
		}
		return result;
	}
	
	/**
	 * Creates the adapter on the first call, otherwise swaps in the new playlist and cache; then
	 * restores the scroll position and handles auto-play.
	 */
	private void setupListAdapter() {
		if (recyclerView == null) {
			return;
		}
		
		if (recyclerView.getAdapter() == null) {
            PlaylistAdapter2 adapter = new PlaylistAdapter2(this, this, this, playlist, audioCacheService, R.layout.podcast_list_row_podcast_1604905407_f228f3e13a);
			recyclerView.setAdapter(adapter);
		}
		else {
			PlaylistAdapter2 adapter = (PlaylistAdapter2)recyclerView.getAdapter();
			if (adapter != null) {
				adapter.setPlaylist(playlist);
				
				if (audioCacheService != null) {
					adapter.setCache(audioCacheService);
				}
			}
		}
		
		restoreListPosition();
		
		if (playlist != null && audioService != null) {
			if (autoPlayTrack >= 0) {
				boolean isMedia = playlist.isSamePlaylist(audioService.getPlaylist());
				// Auto-play never interrupts: it starts only when the service is stopped, or
				// paused on another playlist. Example: the service is paused on this same
				// playlist, so nothing plays, yet autoPlayTrack is still cleared.
				if (audioService.isStopped() || (audioService.isPaused() && !isMedia)) {
					playTrack(autoPlayTrack);
				}
				autoPlayTrack = -1;
			}
			else if (autoPlayPending) {
				boolean isMedia = playlist.isSamePlaylist(audioService.getPlaylist());
				if (audioService.isStopped() || (audioService.isPaused() && !isMedia)) {
					playTrack(0);
				}
			}
			
			autoPlayPending = false;
		}
	}
	
	/**
	 * As written this returns SEQUENTIAL, because the mode is set before the null test, so the
	 * playlist and service fallbacks are not reached.
	 */
	private Playlist.ShuffleMode getShuffleMode() {
        Playlist.ShuffleMode mode = Playlist.ShuffleMode.SEQUENTIAL;
		if (mode == null) {
			if (playlist != null) {
				mode = playlist.shuffleMode;
			}
			else if (audioService != null) {
				mode = audioService.getShuffleMode();
			}
			else {
				mode = Playlist.ShuffleMode.SEQUENTIAL;
			}
		}
		return mode;
	}
	
	/**
	 * Scrolls to the first fully visible row saved by savePlaybackState in the activity's
	 * preferences, or to row 0 when none was saved.
	 */
	private void restoreListPosition() {
		SharedPreferences prefs = getPreferences(MODE_PRIVATE);
		if (prefs != null) {
			int firstVisibleIndex = prefs.getInt("listIndex", 0);
			
			if (layoutManager != null) {
				layoutManager.scrollToPosition(firstVisibleIndex);
			}
		}
	}
	
	/**
	 * Stores the first fully visible row, or 0 when RecyclerView reports NO_POSITION, plus the
	 * playlist's state name and current index; commit writes synchronously, and nothing is saved
	 * before the layout manager exists.
	 */
	private void savePlaybackState() {
		if (layoutManager != null) {
			int firstVisibleIndex = layoutManager.findFirstCompletelyVisibleItemPosition();
			if (firstVisibleIndex == RecyclerView.NO_POSITION) {
				firstVisibleIndex = 0;
			}
			
			SharedPreferences prefs = getPreferences(MODE_PRIVATE);
			if (prefs != null) {
				SharedPreferences.Editor editor = prefs.edit();
				if (editor != null) {
					editor.putInt("listIndex", firstVisibleIndex);
					
					if (playlist != null) {
                        String s = playlist.state.name();
                        editor.putString("playerState", s);

                        int pos = playlist.getCurrentIndex();
                        editor.putInt("currentTrack", pos);
					}
					
					editor.commit();
				}
			}
		}
	}
	
	// Hands the playlist to the audio service, keeping the service's current track where it plays the same list.
	private void syncPlaylistWithService(Playlist newPlaylist) {
		if (audioService != null && newPlaylist != null) {
			Playlist curPlaylist = audioService.getPlaylist();
			if (curPlaylist != null) {
				Playlist.prepare();
				// When the service's list does not match, the new list must still be the same
				// playlist for the service's position to carry over; otherwise the method returns
				// without touching the service.
				if (!curPlaylist.matches(playlist)) {
					if (!curPlaylist.isSamePlaylist(newPlaylist)) {
						return;
					}
					// The service's index is kept only if the new list has the same item there;
					// otherwise the played item is searched by identity and then by uri. Example:
					// one new episode inserted at the top shifts the played item from 3 to 4, and
					// indexOf finds it at 4.
					int index = curPlaylist.getCurrentIndex();
					if (index == -1 || !AudioItem.areSame(newPlaylist.getItem(index), audioService.getCurrentItem())) {
						AudioItem audioItem = audioService.getCurrentItem();
						if (audioItem != null) {
							index = newPlaylist.indexOf(audioItem);
							if (index == -1) {
								index = newPlaylist.indexOfUri(audioItem.uri);
							}
						}
						else {
							index = -1;
						}
					}
					if (newPlaylist.isValidIndex(index)) {
						newPlaylist.setCurrentIndex(index);
					}
				}
				// Copying the service state lets rows and the context menu read the playback state
				// from the playlist.
				newPlaylist.state = audioService.getState();
			}
			audioService.setPlaylist(newPlaylist);
			audioService.playerType = 2;
		}
	}
	
	/**
	 * Builds the menu for a row: remote items not yet cached get download, cancel and stream
	 * entries by cache status, while local or cached items get play, pause, stop, rewind and
	 * delete by playback state. Each entry's id is the row position.
	 */
	@Override
	public void onCreateItemContextMenu(ContextMenu menu, int position) {
		if (playlist != null && playlist.isValidIndex(position)) {
			AudioItem audioItem = playlist.getItem(position);
			if (audioItem != null) {
				menu.setHeaderTitle(audioItem.title);
			}
			else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}
			
			if (audioCacheService != null) {

				// A row counts as current only if the service holds this playlist and the row is
				// the playlist's current index.
				boolean isCurrentFile = (audioService != null && playlist.isSamePlaylist(audioService.getPlaylist())) && playlist.isCurrentIndex(position);
				
				if (audioItem != null && audioItem.isRemote() && !audioItem.isLocalFile() && !audioCacheService.isCached(audioItem.uri)) {
					if (downloadOptionsEnabled) {
                        String fromUri = audioItem.uri;
						CacheItem.CacheStatus status = audioCacheService.getStatus(fromUri);
						// Download is offered unless the item is queued, downloading, downloaded
						// or playing, and download-and-play is further hidden while streaming.
						// Example: a STREAMING item shows only "Download".
						boolean canDownload = status != CacheItem.CacheStatus.QUEUED && status != CacheItem.CacheStatus.DOWNLOADING && status != CacheItem.CacheStatus.DOWNLOADED && status != CacheItem.CacheStatus.PLAYING;
						if (canDownload) {
							if (audioCacheService.getStatus(audioItem.uri) != CacheItem.CacheStatus.STREAMING) {
								menu.add(MY_GROUP_DOWNLOAD_AND_STREAM, position, 0, R.string.audio_context_menu_download_and_play);
							}
							menu.add(MY_GROUP_DOWNLOAD, position, 0, R.string.audio_context_menu_download);
						}
					}
					
					{
                        String fromUri = audioItem.uri;
						boolean downloading = audioCacheService.getStatus(fromUri) == CacheItem.CacheStatus.DOWNLOADING;
						if (downloading) {
							menu.add(MY_GROUP_CANCEL_DOWNLOAD, position, 0, R.string.audio_context_menu_cancel_download);
						}
					}
					
					{
                        String fromUri = audioItem.uri;
						CacheItem.CacheStatus status = audioCacheService.getStatus(fromUri);
						// Streaming is offered unless the item is already streaming, downloading,
						// downloaded or playing.
						boolean canStream = status != CacheItem.CacheStatus.STREAMING && status != CacheItem.CacheStatus.DOWNLOADING && status != CacheItem.CacheStatus.DOWNLOADED && status != CacheItem.CacheStatus.PLAYING;
						if (canStream) {
							menu.add(MY_GROUP_STREAM, position, 0, R.string.audio_context_menu_stream);
						}
					}
					
					if (isCurrentFile && audioService.isPlaying()) {
						menu.add(MY_GROUP_PAUSE, position, 0, R.string.audio_context_menu_pause);
					}
					
					if (isCurrentFile && (audioService.isPlaying() || audioService.isPaused())) {
						menu.add(MY_GROUP_STOP, position, 0, R.string.audio_context_menu_stop);
						
						// Rewind appears for the current row when the service position is past 0,
						// and for other rows when the cache holds a saved position past 0.
						if (audioService != null && audioService.getPosition() > 0) {
							menu.add(MY_GROUP_REWIND, position, 0, R.string.audio_context_menu_rewind);
						}
					}
					else if (audioCacheService.getPosition(audioItem.uri) > 0) {
						menu.add(MY_GROUP_REWIND, position, 0, R.string.audio_context_menu_rewind);
					}
				}
				else {
					// The state comes from the playlist, which syncPlaylistWithService filled from
					// the service, not from a fresh service query.
					AudioService.PlaybackState state = playlist.state;
					
					if (!isCurrentFile || state != AudioService.PlaybackState.Playing) {
						menu.add(MY_GROUP_PLAY, position, 0, R.string.audio_context_menu_play);
					}
					
					if (isCurrentFile) {
						if (state == AudioService.PlaybackState.Playing || state == AudioService.PlaybackState.Preparing) {
							menu.add(MY_GROUP_PAUSE, position, 0, R.string.audio_context_menu_pause);
						}
						
						if (state != AudioService.PlaybackState.Stopped) {
							menu.add(MY_GROUP_STOP, position, 0, R.string.audio_context_menu_stop);
						}
						
						if (audioService != null && audioService.getPosition() > 0) {
							menu.add(MY_GROUP_REWIND, position, 0, R.string.audio_context_menu_rewind);
						}
					}
					else if (audioCacheService.getPosition(audioItem.uri) > 0) {
						menu.add(MY_GROUP_REWIND, position, 0, R.string.audio_context_menu_rewind);
					}
					
					if (audioItem != null && audioCacheService.isCached(audioItem.uri)) {
						menu.add(MY_GROUP_DELETE, position, 0, R.string.audio_context_menu_delete);
					}
				}
			}
			
			if (shareEnabled) {
				menu.add(MY_GROUP_SHARE, position, 0, R.string.audio_context_menu_share);
			}
		}
	}
	
	@Override
	protected boolean isHomeActivity() {
		return false;
	}
	
	@Override
	protected String getActivityType() {
		return "Podcast";
	}
	
	@Override
	protected String getActivityTitle() {
		return getString(R.string.Podcast_1604905407_f228f3e13a_activity_title);
	}
	
	@Override
	protected boolean isAdEnabled() {
		return adChecker.isEnabled(this, "none");
	}
	
	@Override
	protected void onUserLeaveHint() {
		return;
	}
	
	@Override
	public void loadAds() {
		super.loadAds();
		LinearLayout adLayout = (LinearLayout)findViewById(R.id.contentAdLayout);
		AdLoader.loadBanner(this, adLayout);
	}
	
	@Override
	public String[] getActivityClasses() {
		return getResources().getStringArray(R.array.activity_000_classes);
	}
	
	@Override
	protected void setContentLayout() {
		setContentView(R.layout.audio_main);
	}
	
	/**
	 * The ringtone request resumes only if both pending values survived; losing the access clears
	 * them instead.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
			case REQUEST_CODE_WRITE_SETTINGS: {
				if (canWriteSettings()) {
					if (pendingRingtoneType != -1 && pendingTrackPosition != -1) {
						setRingtoneWithPermission(pendingRingtoneType, pendingTrackPosition);
					}
				}
				else {
					pendingRingtoneType = -1;
					pendingTrackPosition = -1;
				}
				break;
			}
		}
		
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}
	
	/**
	 * Request codes 1 to 3 are the sound-type group ids set in setRingtoneWithPermission; any
	 * denial just drops the request, and the pending pair is cleared after every result, including
	 * codes handed to the superclass.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		switch (requestCode) {
			case MY_GROUP_RINGTONE: {
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					setRingtone(pendingTrackPosition, RingtoneManager.TYPE_RINGTONE);
				}
				break;
			}
			
			case MY_GROUP_NOTIFICATION: {
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					setRingtone(pendingTrackPosition, RingtoneManager.TYPE_NOTIFICATION);
				}
				break;
			}
			
			case MY_GROUP_ALARM: {
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					setRingtone(pendingTrackPosition, RingtoneManager.TYPE_ALARM);
				}
				break;
			}
			
			default: {
				super.onRequestPermissionsResult(requestCode, permissions, grantResults);
				break;
			}
		}
		
		pendingRingtoneType = -1;
		pendingTrackPosition = -1;
	}
	
	/**
	 * Player buttons act only when the service is bound; they send PLAY, PAUSE, STOP, PREVIOUS or
	 * NEXT actions to the service.
	 */
	@Override
	public void onClick(View view) {
		if (view == null) {
            return;
        }
		
		switch (view.getId()) {
			case R.id.play: {
				if (audioService != null) {
					audioService.setPlaylist(playlist);
					audioService.playerType = 2;
					Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
					// Playback resumes at the playlist's current index, or 0 when there is no
					// playlist.
					int startTrack = (playlist != null) ? playlist.getCurrentIndex() : 0;
					intent.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", startTrack);
					intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2);
					startService(intent);
					getEventName();
					getString(R.string.Podcast_1604905407_f228f3e13a_activity_title);
				}
				
				break;
			}
			case R.id.pause: {
				if (audioService != null) {
					Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
					startService(intent);
				}

				break;
			}
			case R.id.stop: {
				if (audioService != null) {
					Intent intent2 = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
					startService(intent2);
				}

				break;
			}
			case R.id.prev: {
				// While the service holds this playlist it moves the track; otherwise only the
				// local current index moves and the list is redrawn so the highlight follows.
				if (isCurrentPlaylistPlaying()) {
					Intent intent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
					startService(intent);
				}
				else if (playlist != null) {
					playlist.previous();
					RecyclerView.Adapter adapter = recyclerView.getAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				}
				else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}

				break;
			}
			case R.id.next: {
				if (isCurrentPlaylistPlaying()) {
					Intent intent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
					startService(intent);
				}
				else if (playlist != null) {
					playlist.next(Playlist.AdvanceReason.MANUAL);
					RecyclerView.Adapter adapter = recyclerView.getAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				}
				else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}

				break;
			}
			case R.id.indicator_shuffle:
				if (getShuffleMode() == Playlist.ShuffleMode.SEQUENTIAL) {
					Playlist.ShuffleMode mode = Playlist.ShuffleMode.SHUFFLE;
					getString(R.string.audio_shuffle_is_on);
				}
				else {
					Playlist.ShuffleMode mode2 = Playlist.ShuffleMode.SEQUENTIAL;
					getString(R.string.audio_shuffle_is_off);
				}

				break;
			case R.id.indicator_repeat:
				switch (Playlist.RepeatMode.OFF) {
					case OFF: {
						Playlist.RepeatMode r = Playlist.RepeatMode.ONE_TRACK;
						String message = getString(R.string.repeating_current_song);
						setRepeatMode(r, message);
						break;
					}

					case ONE_TRACK: {
						Playlist.RepeatMode r2 = Playlist.RepeatMode.ALL_TRACKS;
						String message2 = getString(R.string.repeating_all_songs);
						setRepeatMode(r2, message2);
						break;
					}
					case ALL_TRACKS: {
						Playlist.RepeatMode r3 = Playlist.RepeatMode.OFF;
						String message3 = getString(R.string.repeat_is_off);
						setRepeatMode(r3, message3);
						break;
					}
				}

				break;
		}
	}
	
	/**
	 * The item id is the row position set in onCreateItemContextMenu; -1 and unknown groups go to
	 * the superclass, and each handled group returns true.
	 */
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		int index = item.getItemId();
		if (index == -1) {
            return super.onContextItemSelected(item);
        }
		
		Intent intent = null;
		AudioItem audioItem = null;
		int groupId = item.getGroupId();
		switch (groupId) {
			case MY_GROUP_SHARE: {
				if (shareEnabled) {
					int errorId = 0;
					String text = "";
					if (playlist != null) {
						audioItem = playlist.getItem(index);
						if (audioItem != null) {
							text = buildNowPlayingText(audioItem);
							if (text.length() == 0) {
								// Fallback share text built from the activity title when the
								// now-playing text is empty.
								String title = ActivityUtils.getActivityTitle(this, currentIndex);
								text = getString(R.string.listening_to, title);
							}
							intent = new Intent(Intent.ACTION_SEND);
							intent.setType("text/plain");
							intent.putExtra(Intent.EXTRA_TEXT, text);
						}
						else {
							errorId = R.string.error_could_not_get_selected_item;
							Toast.makeText(this, errorId, Toast.LENGTH_LONG).show();
						}
					}
					else
					{
						errorId = R.string.error_no_playlist;
						Toast.makeText(this, errorId, Toast.LENGTH_LONG).show();
					}
					
					if (intent != null) {
						startActivity(intent);
					}
				}
				break;
			}
			
			case MY_GROUP_RINGTONE: {
				// Runs only when ringtoneAllowed is true; then the write-settings check chooses
				// between proceeding and asking first. The notification and alarm cases below
				// follow the same pattern.
				if (ringtoneAllowed) {
					if (canWriteSettings()) {
						setRingtoneWithPermission(MY_GROUP_RINGTONE, index);
					}
					else {
						requestWriteSettingsPermission(MY_GROUP_RINGTONE, index);
					}
				}
				break;
			}
			
			case MY_GROUP_NOTIFICATION: {
				if (notificationAllowed) {
					if (canWriteSettings()) {
						setRingtoneWithPermission(MY_GROUP_NOTIFICATION, index);
					}
					else {
						requestWriteSettingsPermission(MY_GROUP_NOTIFICATION, index);
					}
				}
				break;
			}
			
			case MY_GROUP_ALARM: {
				if (alarmAllowed) {
					if (canWriteSettings()) {
						setRingtoneWithPermission(MY_GROUP_ALARM, index);
					}
					else {
						requestWriteSettingsPermission(MY_GROUP_ALARM, index);
					}
				}
				break;
			}
			
			case MY_GROUP_DOWNLOAD_AND_STREAM: {
				if (playlist != null) {
					audioItem = playlist.getItem(index);
					if (audioItem != null && audioItem.isRemote() && !audioItem.type.isLiveStream()) {
						// A fresh request code per download keeps each autoplay PendingIntent and
						// its track extras separate.
						int requestCode = RequestCodes.next();
						PendingIntent pendingPlayIntent = buildPendingPlayIntent(this, playlist, index, audioItem.title, requestCode);
						if (pendingPlayIntent != null) {
							// When bound, the cache service is called directly; otherwise the same
							// download is sent as an intent, which also starts the service.
							if (audioCacheService != null) {
								audioCacheService.download(audioItem.uri, false, true, pendingPlayIntent);
							}
							else {
								intent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
								intent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", audioItem.uri);
								intent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY", true);
								intent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY_INTENT", pendingPlayIntent);
								startService(intent);
							}
							getEventName();
							getString(R.string.Podcast_1604905407_f228f3e13a_activity_title);
						}
						else {
							Toast.makeText(this, R.string.error_unable_to_start_audio_service, Toast.LENGTH_LONG).show();
						}
					}
				}
				break;
			}
			
			case MY_GROUP_DOWNLOAD: {
				if (playlist != null) {
					audioItem = playlist.getItem(index);
					if (audioItem != null && audioItem.isRemote() && !audioItem.type.isLiveStream()) {
						if (audioCacheService != null) {
							audioCacheService.download(audioItem.uri, false);
						}
						else {
							intent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
							intent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", audioItem.uri);
							intent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY", false);
							startService(intent);
						}
					}
				}
				break;
			}
			
			case MY_GROUP_CANCEL_DOWNLOAD: {
				if (playlist != null && audioCacheService != null) {
					audioItem = playlist.getItem(index);
					if (audioItem != null) {
						audioCacheService.cancelDownload(audioItem.uri);
					}
				}
				break;
			}
			
			case MY_GROUP_STREAM:
			case MY_GROUP_PLAY: {
				playTrack(index);
				getEventName();
				getString(R.string.Podcast_1604905407_f228f3e13a_activity_title);
				break;
			}
			
			case MY_GROUP_PAUSE: {
				// Pause and stop apply only to the row that is the service's current track on this
				// playlist; other rows do nothing.
				if (audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(index)) {
					audioService.playerType = 2;
					audioService.setAutoPlay(true);
					intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
					startService(intent);
				}
				break;
			}
			
			case MY_GROUP_STOP: {
				if (audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(index)) {
					audioService.playerType = 2;
					audioService.setAutoPlay(true);
					intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
					startService(intent);
				}
				break;
			}
			
			case MY_GROUP_REWIND: {
				if (audioService != null && playlist != null) {
					boolean refreshImage = false;
					// For the current track the service seeks to 0 and the saved position is
					// reset; for any other row only the saved position is reset, which needs the
					// cache service. The redraw updates the row either way.
					if (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(index)) {
						audioService.playerType = 2;
						audioService.setAutoPlay(true);
						audioService.seekTo(0);
						
						if (audioCacheService != null) {
							audioCacheService.setPosition(playlist.getUri(index), 0);
						}
						
						refreshImage = true;
					}
					else if (audioCacheService != null) {
						audioCacheService.setPosition(playlist.getUri(index), 0);
						refreshImage = true;
					}
					
					if (refreshImage) {
						RecyclerView.Adapter adapter = recyclerView.getAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					}
				}
				break;
			}
			
			case MY_GROUP_TRACK_INFO: {
				if (playlist != null) {
					audioItem = playlist.getItem(index);
					if (audioItem != null) {
						// Only the item is stored here; onPrepareDialog for the progress dialog
						// starts the fetch.
						pendingAudioItem = audioItem;
						showDialog(DIALOG_GETTING_TRACK_INFO);
					}
				}
				break;
			}
			
			case MY_GROUP_DELETE: {
				if (playlist != null) {
					audioItem = playlist.getItem(index);
					if (audioItem != null) {
						intent = null;
						// Without a bound cache service the delete goes out as an intent;
						// otherwise the service is called directly.
						if (audioCacheService == null) {
							intent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
							intent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", audioItem.uri);
						}
						else {
							audioCacheService.delete(audioItem.uri);
						}
						
						if (intent != null) {
							startService(intent);
						}
					}
				}
				break;
			}
			
			default: {
				return super.onContextItemSelected(item);
			}
		}
		
		return true;
	}
	
	/**
	 * Sets up the list, restores dialog and title state, takes auto-play extras on a fresh start,
	 * then either loads, builds or waits for the playlist depending on whether the manager is
	 * busy, and finally loads the banner and records the screen rotation.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		localBroadcastManager = LocalBroadcastManager.getInstance(this);
		setActivityTitle(R.string.Podcast_1604905407_f228f3e13a_activity_title);
		recyclerView = (RecyclerView)findViewById(R.id.recycler);
		recyclerView.setHasFixedSize(true);
		layoutManager = new LinearLayoutManager(this);
		recyclerView.setLayoutManager(layoutManager);
		boolean previousItem = false;
		if (savedInstanceState != null) {
			// previousItem becomes true when an info dialog was showing or being fetched, which
			// later makes the playlist load accept no cached age.
			previousItem = savedInstanceState.getBoolean("ShowingTrackInfo");
			showingTrackInfo = previousItem;
			// The key must stay "LastBad7Html" to match the one written in onSaveInstanceState.
			lastBadHtml = savedInstanceState.getString("LastBad7Html");
			pendingAudioItem = (AudioItem)savedInstanceState.getParcelable("GettingTrackInfo");
			if (pendingAudioItem != null) {
				previousItem = true;
			}
			trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
			trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
			trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
			trackInfoYear = savedInstanceState.getString("TrackInfoYear");
			trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
			trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
			trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
			trackTitle = savedInstanceState.getString("StatusText");
			if (trackTitle != null) {
				setTrackTitle(trackTitle);
			}
			refreshInProgress = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
			playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		}
		Intent intent = getIntent();
		// Extras are read only on a fresh start, so a rotation does not trigger auto-play again.
		if ((intent != null) && (savedInstanceState == null)) {
			autoPlayTrack = intent.getIntExtra("AutoPlayTrack", -1);
			intent.getBooleanExtra("fromNotification", false);
		}
		autoPlayPending = false;
		// If the manager is idle, an expandable playlist is loaded from the saved file and a fixed
		// one is built from resources at once; if it is busy, the result will arrive by broadcast,
		// so only the flags and refresh progress are set here.
		if (!Podcast_1604905407_f228f3e13a_PlaylistManager.isLoadingOrExpanding(this)) {
			playlistExpandable = Playlist.isExpandable(this, R.array.Podcast_1604905407_f228f3e13a_track_types, R.array.Podcast_1604905407_f228f3e13a_track_files);
			if (playlistExpandable) {
				needRefreshAction = true;
				// 86,400,000 ms is 24 hours, so a fresh start accepts a saved playlist up to a day
				// old, while restoring an info dialog passes 0.
				long maxAgeMillis = (!showingTrackInfo && !previousItem) ? 86400000L : 0L;
				loadPlaylist(maxAgeMillis);
			}
			else {
				Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(this);
				expander.id = "Podcast_1604905407_f228f3e13a/podcast_playlist_107";
				Playlist.PlaylistExpander resourceExpander = expander.addTracks(this, R.array.Podcast_1604905407_f228f3e13a_track_files, R.array.Podcast_1604905407_f228f3e13a_track_titles, R.array.Podcast_1604905407_f228f3e13a_track_descriptions, R.array.Podcast_1604905407_f228f3e13a_track_types);
				resourceExpander.source = Playlist.PlaylistSource.MANUAL;
				Playlist.ShuffleMode shuffleMode = getShuffleMode();
				resourceExpander.shuffleMode = shuffleMode;
				resourceExpander.repeatMode = Playlist.RepeatMode.OFF;
				resourceExpander.activityClassName = "com.mivorio.dev468896.app500418.Podcast_1604905407_f228f3e13a_Episode";
				playlist = resourceExpander.build();
				setupListAdapter();
			}
		}
		else {
			if (savedInstanceState == null) {
				playlistExpandable = Playlist.isExpandable(this, R.array.Podcast_1604905407_f228f3e13a_track_types, R.array.Podcast_1604905407_f228f3e13a_track_files);
				needRefreshAction = playlistExpandable;
			}
			if (Podcast_1604905407_f228f3e13a_PlaylistManager.isExpanding(this)) {
				showRefreshAction();
			}
		}
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		LinearLayout adLayout = (LinearLayout)findViewById(R.id.contentAdLayout);
		AdLoader.loadBanner(this, adLayout);
		Display defaultDisplay = ((WindowManager)getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
		if (defaultDisplay != null) {
			screenRotation = defaultDisplay.getRotation();
		}
    }
	
	/**
	 * The info dialog's OK and cancel both clear showingTrackInfo so it is not reopened after
	 * recreation; cancelling the progress dialog cancels the running fetch and removes the dialog.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog d = null;
		switch (id) {
			case DIALOG_TRACK_INFO: {
				trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
				DialogInterface.OnClickListener dialogOnClickListener = (dialog, which) -> showingTrackInfo = false;
                d = new AlertDialog.Builder(this)
                        .setCancelable(true)
                        .setView(trackInfoView)
                        .setPositiveButton(android.R.string.ok, dialogOnClickListener)
                        .setOnCancelListener(dialog -> showingTrackInfo = false)
                        .create();
                break;
			}
			
			case DIALOG_GETTING_TRACK_INFO: {
                ProgressDialog progressDialog = new ProgressDialog(this);
				d = progressDialog;
				progressDialog.setMessage(getString(R.string.getting_track_info));
				progressDialog.setIndeterminate(true);
				// Only acts while a fetch is pending; without a task the cancel leaves the fields
				// as they are.
				progressDialog.setOnCancelListener(dialog -> {
                    if (pendingInfoTask != null) {
                        pendingInfoTask.cancel(true);
                        pendingInfoTask = null;
                        pendingAudioItem = null;
                        removeDialog(DIALOG_GETTING_TRACK_INFO);
                    }
                });
                break;
			}
			
			default: {
				d = super.onCreateDialog(id);
				break;
			}
		}
		
		return d;
	}
	
	/**
	 * The share item is shown as an icon when sharing is enabled, and the refresh item is kept
	 * only when the playlist can be refreshed; a refresh started before the menu existed gets its
	 * progress view here.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.podcast_list_options_menu, menu);
		
		if (shareActionEnabled) {
			MenuItem shareItem = menu.findItem(R.id.share);
			if (shareItem != null) {
				int flags = MenuItem.SHOW_AS_ACTION_ALWAYS;
				shareItem.setShowAsAction(flags);
				if (shareItem != null) {
					shareItem.setShowAsAction(flags);
					shareItem.setIcon(R.drawable.ic_share_black_24dp);
				}
			}
		}
		else {
			menu.removeItem(R.id.share);
		}
		
		if (needRefreshAction) {
			refreshMenuItem = menu.findItem(R.id.refresh);
			if (refreshInProgress) {
				showRefreshAction();
			}
		}
		else {
			refreshMenuItem = null;
			menu.removeItem(R.id.refresh);
		}
		
		return super.createOptionsMenu(inflater, menu);
	}
	
	/**
	 * Cancels any metadata fetch so its callback does not open a dialog for a destroyed activity;
	 * audioService is dropped here rather than on disconnect.
	 */
	@Override
	public void onDestroy() {
		if (pendingInfoTask != null) {
			pendingInfoTask.cancel(true);
			pendingInfoTask = null;
		}
		
		pendingAudioItem = null;
		audioService = null;
		super.onDestroy();
	}
	
	/**
	 * handled stays false for ids not handled here, such as the shuffle items and the repeat items
	 * without a playlist, so those reach the superclass.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = false;
		switch (item.getItemId()) {
			case R.id.stop: {
				handled = true;
				if (audioService != null) {
					Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
					startService(intent);
				}
				break;
			}
			
			case R.id.refresh: {
				handled = true;
				// The list position is saved first so the restoreListPosition after
				// PLAYLIST_EXPANDED scrolls back to it.
				savePlaybackState();
				expandPlaylist();
				getEventName();
				getString(R.string.Podcast_1604905407_f228f3e13a_activity_title);
				break;
			}
			
			case R.id.share: {
				handled = true;
				String message = "";
				
				// A prepared service supplies the now-playing text, skipped when it equals the
				// no_track placeholder, plus the current uri; without one, the playlist's current
				// item is formatted; with neither, the activity title is used.
				if (audioService != null && audioService.isPrepared()) {
					String nowPlaying = audioService.getNowPlayingText();
					
					if (nowPlaying != null && nowPlaying.length() > 0 && !nowPlaying.equals(getString(R.string.no_track))) {
						message = getString(R.string.listening_to, nowPlaying);
					}
					
					AudioItem currentItem = audioService.getCurrentItem();
					if (currentItem != null) {
						if (message.length() > 0) {
							message = message + " ";
						}
						message = message + currentItem.uri;
					}
				}
				else if (playlist != null && playlist.getCurrentIndex() != -1) {
                    AudioItem audioItem = playlist.getCurrentItem();
                    message = buildNowPlayingText(audioItem);
                }
				
				if (message.length() == 0) {
					String title = ActivityUtils.getActivityTitle(this, currentIndex);
					message = getString(R.string.listening_to, title);
				}
				
				Intent shareIntent = new Intent(Intent.ACTION_SEND);
				shareIntent.setType("text/plain");
				shareIntent.putExtra(Intent.EXTRA_TEXT, message);
				startActivity(shareIntent);
				break;
			}
			
			case R.id.shuffle_mode_on: {
				Playlist.ShuffleMode s = Playlist.ShuffleMode.SHUFFLE;
				break;
			}
			
			case R.id.shuffle_mode_off: {
				Playlist.ShuffleMode s2 = Playlist.ShuffleMode.SEQUENTIAL;
				break;
			}
			
			case R.id.repeat_mode_off: {
				if (playlist != null) {
					handled = true;
					Playlist.RepeatMode r = Playlist.RepeatMode.OFF;
					setRepeatMode(r, null);
				}
				break;
			}
			
			case R.id.repeat_mode_single: {
				if (playlist != null) {
					handled = true;
					Playlist.RepeatMode r2 = Playlist.RepeatMode.ONE_TRACK;
					setRepeatMode(r2, null);
				}
				break;
			}
			
			case R.id.repeat_mode_all: {
				if (playlist != null) {
					handled = true;
					Playlist.RepeatMode r3 = Playlist.RepeatMode.ALL_TRACKS;
					setRepeatMode(r3, null);
				}
				break;
			}
			
			case R.id.preferences: {
				handled = true;
				Intent intent2 = new Intent(this, PodcastPreferences.class);
				startActivity(intent2);
				break;
			}
			
			case R.id.goto_current_track: {
				boolean isCurrentPlaylist = false;
				int position = -1;
				
				if (playlist != null && audioService != null) {
					isCurrentPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
					position = playlist.getCurrentIndex();
				}
				
				// Same condition as the visibility test in onPrepareOptionsMenu; the toast covers
				// a stale menu.
				if (isCurrentPlaylist && position != -1) {
					handled = true;
					Intent intent3 = new Intent(this, Podcast_1604905407_f228f3e13a_Episode.class);
					intent3.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent3.putExtra("TRACK_INDEX", position);
					Podcast_1604905407_f228f3e13a_PlaylistManager.setCurrentPlaylist(playlist);
					startActivity(intent3);
				}
				else {
					handled = true;
					Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
				}
				
				break;
			}
		}
		
		return handled || super.onOptionsItemSelected(item);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		// Saving on every pause keeps the list position and current track even if the process is
		// killed later.
		savePlaybackState();
		retainingInstance = false;
	}
	
	/**
	 * The info dialog fills five sections, each shown only if its text is non-empty and hidden
	 * with GONE otherwise; the progress dialog starts the metadata fetch for pendingAudioItem, or
	 * closes itself when there is none.
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		switch (id) {
			case DIALOG_TRACK_INFO: {
				if (showingTrackInfo && trackInfoView != null) {
					TextView titleText = (TextView)trackInfoView.findViewById(R.id.title_text);
					if (titleText != null) {
						String title = (trackInfoTitle != null && trackInfoTitle.length() > 0) ? trackInfoTitle : getString(R.string.track_has_no_title);
						titleText.setText(title);
					}
					
					View artistDivider = trackInfoView.findViewById(R.id.artist_heading);
					View artistLine = trackInfoView.findViewById(R.id.artist_line);
					TextView artistText = (TextView)trackInfoView.findViewById(R.id.artist_text);
					
					if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
						if (artistDivider != null) {
							artistDivider.setVisibility(View.VISIBLE);
						}
						
						if (artistLine != null) {
							artistLine.setVisibility(View.VISIBLE);
						}
						
						if (artistText != null) {
							artistText.setText(trackInfoArtist);
							artistText.setVisibility(View.VISIBLE);
						}
					}
					else {
						if (artistDivider != null) {
							artistDivider.setVisibility(View.GONE);
						}
						
						if (artistLine != null) {
							artistLine.setVisibility(View.GONE);
						}
						
						if (artistText != null) {
							artistText.setVisibility(View.GONE);
						}
					}
					
					View albumDivider = trackInfoView.findViewById(R.id.album_heading);
					View albumLine = trackInfoView.findViewById(R.id.album_line);
					TextView albumText = (TextView)trackInfoView.findViewById(R.id.album_text);
					
					if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
						if (albumDivider != null) {
							albumDivider.setVisibility(View.VISIBLE);
						}
						
						if (albumLine != null) {
							albumLine.setVisibility(View.VISIBLE);
						}
						
						if (albumText != null) {
							albumText.setText(trackInfoAlbum);
							albumText.setVisibility(View.VISIBLE);
						}
					}
					else {
						if (albumDivider != null) {
							albumDivider.setVisibility(View.GONE);
						}
						
						if (albumLine != null) {
							albumLine.setVisibility(View.GONE);
						}
						
						if (albumText != null) {
							albumText.setVisibility(View.GONE);
						}
					}
					
					View yearDivider = trackInfoView.findViewById(R.id.year_heading);
					View yearLine = trackInfoView.findViewById(R.id.year_line);
					TextView yearText = (TextView)trackInfoView.findViewById(R.id.year_text);
					
					if (trackInfoYear != null && trackInfoYear.length() > 0) {
						if (yearDivider != null) {
							yearDivider.setVisibility(View.VISIBLE);
						}
						
						if (yearLine != null) {
							yearLine.setVisibility(View.VISIBLE);
						}
						
						if (yearText != null) {
							yearText.setText(trackInfoYear);
							yearText.setVisibility(View.VISIBLE);
						}
					}
					else {
						if (yearDivider != null) {
							yearDivider.setVisibility(View.GONE);
						}
						
						if (yearLine != null) {
							yearLine.setVisibility(View.GONE);
						}
						
						if (yearText != null) {
							yearText.setVisibility(View.GONE);
						}
					}
					
					View shoutcastDivider = trackInfoView.findViewById(R.id.shoutcast_heading);
					View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
					TextView shoutcastText = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
					
					if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
						if (shoutcastDivider != null) {
							shoutcastDivider.setVisibility(View.VISIBLE);
						}
						
						if (shoutcastLine != null) {
							shoutcastLine.setVisibility(View.VISIBLE);
						}
						
						if (shoutcastText != null) {
							shoutcastText.setText(trackInfoShoutcast);
							shoutcastText.setVisibility(View.VISIBLE);
						}
					}
					else {
						if (shoutcastDivider != null) {
							shoutcastDivider.setVisibility(View.GONE);
						}
						
						if (shoutcastLine != null) {
							shoutcastLine.setVisibility(View.GONE);
						}
						
						if (shoutcastText != null) {
							shoutcastText.setVisibility(View.GONE);
						}
					}
					
					View descriptionDivider = trackInfoView.findViewById(R.id.description_heading);
					View descriptionLine = trackInfoView.findViewById(R.id.description_line);
					TextView descriptionText = (TextView)trackInfoView.findViewById(R.id.description_text);
					
					if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
						if (descriptionDivider != null) {
							descriptionDivider.setVisibility(View.VISIBLE);
						}
						
						if (descriptionLine != null) {
							descriptionLine.setVisibility(View.VISIBLE);
						}
						
						if (descriptionText != null) {
							descriptionText.setText(trackInfoDescription);
							descriptionText.setVisibility(View.VISIBLE);
							ScrollView scrollView = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
							if (scrollView != null) {
                                // Posted so the saved scroll offset is applied after the new
                                // description text has been laid out.
                                Runnable r = () -> scrollView.scrollTo(0, trackInfoScrollY);
                                scrollView.post(r);
                            }
                        }
					}
					else {
						if (descriptionDivider != null) {
							descriptionDivider.setVisibility(View.GONE);
						}
						
						if (descriptionLine != null) {
							descriptionLine.setVisibility(View.GONE);
						}
						
						if (descriptionText != null) {
							descriptionText.setVisibility(View.GONE);
						}
					}
				}
				break;
			}
			
			case DIALOG_GETTING_TRACK_INFO: {
				AudioItem audioItem = pendingAudioItem;
				if (audioItem != null) {
					// Live streams are fetched with Downloader unless the uri equals the last
					// stored error text, in which case the dialog opens with an empty result right
					// away.
					if (audioItem.type.isLiveStream()) {
						if (isNewBadHtml(audioItem.uri)) {
							pendingAudioItem = audioItem;
							// The one-element array lets the listener, created before its task,
							// compare itself against that task; a newer request replaces
							// pendingInfoTask, so callbacks from older tasks fail the identity
							// test.
							final TrackInfoTask[] current = new TrackInfoTask[1];
							Downloader.DownloadListener2 listener = new Downloader.DownloadListener2() {
								@Override
								public void onDownloadComplete(DownloadResult result) {
									// Besides the identity check, the pending item must still have
									// the same uri; otherwise the state is cleared and the
									// progress dialog removed.
									if (pendingInfoTask == current[0] && pendingAudioItem != null && audioItem.uri != null && audioItem.uri.equals(pendingAudioItem.uri)) {
										showTrackInfo(audioItem, result);
									}
									else {
										pendingInfoTask = null;
										pendingAudioItem = null;
										
										if (mainHandler != null) {
											mainHandler.post(() -> removeDialog(DIALOG_GETTING_TRACK_INFO));
                                        }
									}
								}
								
								@Override
								public void onDownloadError(String errorHtml, int code) {
									if (pendingInfoTask == current[0]) {
										pendingAudioItem = null;
										pendingInfoTask = null;

										// A null error text leaves lastBadHtml unchanged.
										if (errorHtml != null) {
											lastBadHtml = errorHtml;
										}

                                        mainHandler.post(() -> removeDialog(DIALOG_GETTING_TRACK_INFO));
                                    }
								}
							};
							Downloader task = new Downloader(listener);
							pendingInfoTask = task;
							current[0] = task;
							task.execute(audioItem.uri);
						}
						else {
							showTrackInfo(audioItem, DownloadResult.empty());
						}
					}
					else {
						pendingAudioItem = audioItem;
						final TrackInfoTask[] current = new TrackInfoTask[1];
						MetadataListener listener = new MetadataListener() {
							@Override
							public void onMetadataLoaded(TrackInfo result) {
								// Only the task stored in pendingInfoTask may open the info
								// dialog. The tags are not shown: only the item's title and
								// description.
								if (pendingInfoTask == current[0]) {
									showTrackInfo(audioItem, DownloadResult.empty());
								}
							}
						};
						
						// Assets are opened with AssetManager.openFd under the playlist folder;
						// example: folder "audio" and uri "ep1.mp3" give "audio/ep1.mp3". A failed
						// open clears the pending state and removes the progress dialog.
						if (audioItem.isAsset()) {
							AssetInfoTask task = new AssetInfoTask(listener);
							pendingInfoTask = task;
							current[0] = task;
							
							try {
								String fileName = audioItem.uri;
								String containerFolder = playlist != null ? playlist.folder : null;
								if (containerFolder != null && !"".equals(containerFolder)) {
									fileName = containerFolder + '/' + fileName;
								}
								
								task.execute(getAssets().openFd(fileName));
							}
							catch (IOException e) {
								e.printStackTrace();
								pendingInfoTask = null;
								pendingAudioItem = null;
								
								if (mainHandler != null) {
									mainHandler.post(() -> removeDialog(DIALOG_GETTING_TRACK_INFO));
                                }
							}
						}
						else {
							MetadataLoadTask task = new MetadataLoadTask(listener);
							pendingInfoTask = task;
							current[0] = task;
							task.execute(audioItem.uri);
						}
					}
				}
				else if (mainHandler != null) {
					mainHandler.post(() -> removeDialog(DIALOG_GETTING_TRACK_INFO));
                }
				
				break;
			}
		}
	}
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// The go-to-current-track item is visible only when the service holds this playlist and it
		// has a current index.
		MenuItem gotoItem = menu.findItem(R.id.goto_current_track);
		
		if (gotoItem != null) {
			boolean isCurrentPlaylist = false;
			int position = -1;
			
			if (playlist != null && audioService != null) {
				isCurrentPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
				position = playlist.getCurrentIndex();
			}
			
			boolean isVisible = isCurrentPlaylist && position != -1;
			gotoItem.setVisible(isVisible);
		}
		
		boolean result = super.onPrepareOptionsMenu(menu);
		return result;
	}
	
	/**
	 * Only expandable playlists are refreshed on return: an EXPANDED status expands again, and a
	 * SAVED status reloads with a one-day maximum age.
	 */
	@Override
	protected void onRestart() {
		super.onRestart();
		if (playlistExpandable) {
			AdLoader.reset();
			PlaylistStatus status = Podcast_1604905407_f228f3e13a_PlaylistManager.readStatus(this);
			if (status == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			}
			else if (status == PlaylistStatus.SAVED) {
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
		retainingInstance = true;
		return super.onRetainCustomNonConfigurationInstance();
	}
	
	/**
	 * Stores the dialog, title and refresh state under the keys onCreate reads back; the scroll
	 * offset is saved only while the info dialog is showing and its view exists, and onCreate
	 * defaults it to 0.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		
		if (pendingAudioItem != null) {
			outState.putParcelable("GettingTrackInfo", pendingAudioItem);
		}
		
		outState.putString("LastBad7Html", lastBadHtml);
		outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		
		if (showingTrackInfo) {
			if (trackInfoView != null) {
				View scrollView = trackInfoView.findViewById(R.id.scrollview);
				if (scrollView != null) {
					trackInfoScrollY = scrollView.getScrollY();
					outState.putInt("TrackInfoScrollY", trackInfoScrollY);
				}
			}
		}
		
		outState.putString("TrackInfoTitle", trackInfoTitle);
		outState.putString("TrackInfoAlbum", trackInfoAlbum);
		outState.putString("TrackInfoArtist", trackInfoArtist);
		outState.putString("TrackInfoYear", trackInfoYear);
		outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
		outState.putString("TrackInfoDescription", trackInfoDescription);
		outState.putBoolean("StartProgressWhenActionReady", refreshInProgress);
		outState.putBoolean("NeedRefreshAction", needRefreshAction);
		outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
		outState.putString("StatusText", trackTitle);
	}
	
	/**
	 * Reads the player type preference, binds the audio service, starts and binds the cache
	 * service, then registers the four local receivers; each step is guarded, so a second onStart
	 * without onStop does nothing twice.
	 */
	@Override
	public void onStart() {
		super.onStart();
		
		playerType = PodcastPreferences.getPlayerType(this);
		
		// The audio service is only bound here; playTrack and the player buttons start it with
		// startService.
		if (!audioServiceBound && !audioServiceBinding) {
			audioServiceBinding = true;
			Intent intent = new Intent("com.mivorio.dev468896.app500418.audio.action.START", null, this, AudioService.class);
			intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2);
			bindService(intent, audioServiceConnection, BIND_AUTO_CREATE);
		}
		
		if (!cacheServiceBound && !cacheServiceBinding) {
			cacheServiceBinding = true;
			Intent cacheIntent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.START", null, getApplicationContext(), AudioCacheService.class);
			// Starting before binding keeps the cache service running after onStop unbinds it.
			startService(cacheIntent);
			bindService(cacheIntent, cacheServiceConnection, BIND_AUTO_CREATE | BIND_IMPORTANT);
		}
		else if (cacheServiceBound) {
			if (audioCacheService != null) {
                audioCacheService.mergeAndDelete("audio_cache.dat");
                audioCacheService.setCurrentFile("Podcast_1604905407_f228f3e13a_cache.dat");
			}
		}
		
		// Each receiver is created only when null, pairing with onStop, which unregisters it and
		// sets it back to null.
		if (cacheReceiver == null) {
			IntentFilter intentFilter = new IntentFilter("com.mivorio.dev468896.app500418.AudioCache.broadcast.DOWNLOADED");
			intentFilter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.STATUS_CHANGE");
			intentFilter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.ALREADY_IN_CACHE");
			intentFilter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.DELETED");
			intentFilter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.LOADED");
			intentFilter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.CANCELLED");
			intentFilter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			cacheReceiver = new AudioCacheServiceReceiver();
			if (cacheReceiver != null) {
				localBroadcastManager.registerReceiver(cacheReceiver, intentFilter);
			}
		}
		
		if (audioServiceReceiver == null) {
			IntentFilter intentFilter = new IntentFilter("com.mivorio.dev468896.app500418.broadcast.STATE_CHANGED");
			intentFilter.addAction("com.mivorio.dev468896.app500418.broadcast.NOW_PLAYING_TEXT_CHANGED");
			intentFilter.addAction("com.mivorio.dev468896.app500418.broadcast.POSITION_CHANGED");
			intentFilter.addAction("com.mivorio.dev468896.app500418.broadcast.TRACK_CHANGED");
			intentFilter.addAction("com.mivorio.dev468896.app500418.broadcast.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			audioServiceReceiver = new AudioServiceReceiver();
			if (audioServiceReceiver != null) {
				localBroadcastManager.registerReceiver(audioServiceReceiver, intentFilter);
			}
		}
		
		if (ringtoneReceiver == null) {
			IntentFilter intentFilter = new IntentFilter("com.mivorio.dev468896.app500418.SetRingtoneService.RINGTONE_SET");
			intentFilter.addAction("com.mivorio.dev468896.app500418.SetRingtoneService.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			ringtoneReceiver = new SetRingtoneReceiver();
			if (ringtoneReceiver != null) {
				localBroadcastManager.registerReceiver(ringtoneReceiver, intentFilter);
			}
		}
		
		if (playlistReceiver == null) {
			IntentFilter intentFilter = new IntentFilter("com.mivorio.dev468896.app500418.Podcast_1604905407_f228f3e13a.PlaylistManager.broadcast.PLAYLIST_LOADED");
			intentFilter.addAction("com.mivorio.dev468896.app500418.Podcast_1604905407_f228f3e13a.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			intentFilter.addAction("com.mivorio.dev468896.app500418.Podcast_1604905407_f228f3e13a.PlaylistManager.broadcast.PLAYLIST_SAVED");
			intentFilter.addAction("com.mivorio.dev468896.app500418.Podcast_1604905407_f228f3e13a.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			intentFilter.addAction("com.mivorio.dev468896.app500418.Podcast_1604905407_f228f3e13a.PlaylistManager.broadcast.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistReceiver = new PlaylistManagerReceiver();
			if (playlistReceiver != null) {
				localBroadcastManager.registerReceiver(playlistReceiver, intentFilter);
			}
		}
	}
	
	/**
	 * Saves an expandable playlist unless the manager is already saving or expanding, cancels the
	 * sync task, unbinds both services, unregisters all receivers and drops cached views so
	 * onStart can redo everything.
	 */
	@Override
	public void onStop() {
		super.onStop();
		
		if (playlistExpandable && !Podcast_1604905407_f228f3e13a_PlaylistManager.isSavingOrExpanding(this)) {
			savePlaylist();
		}

        if (cacheSyncTask != null) {
			cacheSyncTask.cancel(true);
			cacheSyncTask = null;
		}
		
		if (audioServiceBound) {
			unbindService(audioServiceConnection);
			audioServiceBound = false;
			audioServiceBinding = false;
		}
		
		PlaylistAdapter2 adapter = (PlaylistAdapter2)recyclerView.getAdapter();
		if (adapter != null) {
			adapter.setCache((CacheSnapshot)null);
		}
		
		// release runs while audioCacheService is still set. The reference is nulled only
		// after unbinding.
		AudioCacheService.release(this, audioCacheService);
		
		if (cacheServiceBound) {
			unbindService(cacheServiceConnection);
			cacheServiceBound = false;
			cacheServiceBinding = false;
			audioCacheService = null;
		}
		
		if (cacheReceiver != null) {
			localBroadcastManager.unregisterReceiver(cacheReceiver);
			cacheReceiver = null;
		}
		
		if (audioServiceReceiver != null) {
			localBroadcastManager.unregisterReceiver(audioServiceReceiver);
			audioServiceReceiver = null;
		}
		
		if (ringtoneReceiver != null) {
			localBroadcastManager.unregisterReceiver(ringtoneReceiver);
			ringtoneReceiver = null;
		}
		
		if (playlistReceiver != null) {
			localBroadcastManager.unregisterReceiver(playlistReceiver);
			playlistReceiver = null;
		}
		
		// Nulled so the lazy lookups in setTrackTitle and the progress updates find the views
		// again after restart.
		trackTitleView = null;
		seekBar = null;
		
		hideRefreshProgress();
	}
	
	/**
	 * Applies the mode to the service and the playlist, stores it as REPEAT_MODE in a fixed
	 * preferences file, and shows a message only when one is given.
	 */
	private void setRepeatMode(Playlist.RepeatMode mode, String message) {
		if (audioService != null) {
			audioService.setRepeatMode(mode);
		}
		
		if (playlist != null) {
			playlist.repeatMode = mode;
		}
		
		final String PREFS_NAME = "com.mivorio.dev468896.app500418.SoundBoardActivity";
		SharedPreferences prefs = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			
			if (editor != null) {
				editor.putString("REPEAT_MODE", mode.name());
				editor.commit();
			}
		}
		
		if (message != null && message.length() > 0) {
			if (message != null && message.length() > 0) {
				// One Toast is reused, so repeated taps replace its text instead of queuing
				// several toasts.
				if (toast == null) {
					toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
				}
				
				if (toast != null) {
					toast.setText(message);
					toast.show();
				}
			}
		}
	}
	
	/**
	 * Every broadcast is ignored unless the service holds this playlist, so another list's
	 * playback cannot move this seek bar or title.
	 */
	public class AudioServiceReceiver
			    extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			
			boolean inMyPlaylist = isCurrentPlaylistPlaying();
			if (!inMyPlaylist) {
                return;
            }
			
			if ("com.mivorio.dev468896.app500418.broadcast.STATE_CHANGED".equals(action)) {
				intent.getStringExtra("com.mivorio.dev468896.app500418.extra.STATE");
				intent.getIntExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 0);
				
				RecyclerView.Adapter adapter = recyclerView.getAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			}
			else if ("com.mivorio.dev468896.app500418.broadcast.POSITION_CHANGED".equals(action)) {
				if (seekBar != null) {
					// The position defaults to 0 when the extra is missing.
					int msec = intent.getIntExtra("com.mivorio.dev468896.app500418.extra.SEEK_POSITION", 0);
					seekBar.setProgress(msec);
					
					if (currentTimeView == null) {
						currentTimeView = (TextView)findViewById(R.id.time_current);
					}
					
					if (currentTimeView != null) {
						currentTimeView.setText(FormatUtils.formatMilliseconds(msec));
					}
				}
			}
			else if ("com.mivorio.dev468896.app500418.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {

            }
			else if ("com.mivorio.dev468896.app500418.broadcast.TRACK_CHANGED".equals(action)) {

            }
			else if ("com.mivorio.dev468896.app500418.broadcast.ERROR".equals(action)) {
				// Service errors are shown in place of the track title.
				String errorMessage = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.ERROR_MESSAGE");
				
				if (errorMessage != null) {
					setTrackTitle(errorMessage);
				}
			}
		}
	}
	
	/**
	 * Status changes redraw the list, a deletion shows a toast only if the uri belongs to this
	 * playlist, and loading either of the two cache files restarts the sync task and redraws.
	 */
	public class AudioCacheServiceReceiver
			    extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			
			if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.STATUS_CHANGE".equals(action)) {
				RecyclerView.Adapter adapter = recyclerView.getAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			}
			else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.DOWNLOADED".equals(action) || "com.mivorio.dev468896.app500418.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action)) {
				String fromUri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
				if (fromUri != null && fromUri.length() > 0) {
					if (playlist != null) {
						playlist.indexOfUri(fromUri);
					}
				}
			}
			else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.DELETED".equals(action)) {
				String fromUri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
				if (fromUri != null && fromUri.length() > 0) {
					if (playlist != null) {
						int position = playlist.indexOfUri(fromUri);
						if (position != -1) {
							Toast.makeText(Podcast_1604905407_f228f3e13a.this, R.string.downloaded_file_deleted, Toast.LENGTH_LONG).show();
						}
					}
				}
			}
			else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.LOADED".equals(action)) {
				String filename = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FILENAME");
				if (filename != null) {
					// Only the shared cache file and this activity's own file trigger a resync;
					// loads of other activities' files are ignored.
					if (filename.equals("audio_cache.dat") || filename.equals("Podcast_1604905407_f228f3e13a_cache.dat")) {
						cacheSyncTask = new CacheSyncTask();
						if (cacheSyncTask != null) {
							cacheSyncTask.execute();
						}
						
						RecyclerView.Adapter adapter = recyclerView.getAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					}
				}
			}
			else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.CANCELLED".equals(action)) {
			}
			else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.ERROR".equals(action)) {
				String message = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.ERROR_MESSAGE");
				if (message != null && message.length() > 0) {
					Toast.makeText(Podcast_1604905407_f228f3e13a.this, message, Toast.LENGTH_LONG).show();
				}
			}
		}
	}
	
	public class SetRingtoneReceiver
			    extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("com.mivorio.dev468896.app500418.SetRingtoneService.RINGTONE_SET".equals(action)) {
			}
			else if ("com.mivorio.dev468896.app500418.SetRingtoneService.ERROR".equals(action)) {
			}
		}
	}
	
	/**
	 * LOADED and EXPANDED both replace the playlist with the manager's current one, reset repeat
	 * to OFF, apply the shuffle mode, sync with the service and rebuild the adapter; LOADED also
	 * saves the list, and NOT_LOADED falls back to expanding.
	 */
	public class PlaylistManagerReceiver
			    extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("com.mivorio.dev468896.app500418.Podcast_1604905407_f228f3e13a.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
				boolean mediaChanged = false;
				
				// Tested against the old playlist before it is replaced: true when the service has
				// no playlist or the same one, and then the service receives the new object.
				if (audioService != null && (audioService.getPlaylist() == null || audioService.getPlaylist().isSamePlaylist(playlist))) {
					mediaChanged = true;
				}
				
				Playlist.ShuffleMode shuffleMode = getShuffleMode();
				Playlist.RepeatMode repeatMode = Playlist.RepeatMode.OFF;
				Playlist p = Podcast_1604905407_f228f3e13a_PlaylistManager.getCurrentPlaylist();
				if (p != null) {
					playlist = p;
					playlist.repeatMode = repeatMode;
					playlist.shuffleMode = shuffleMode;
					syncPlaylistWithService(playlist);
					
					setupListAdapter();
					savePlaylist();
					if (mediaChanged) {
						audioService.setPlaylist(playlist);
						audioService.playerType = 2;
					}
					supportInvalidateOptionsMenu();
				}
			}
			else if ("com.mivorio.dev468896.app500418.Podcast_1604905407_f228f3e13a.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
				expandPlaylist();
			}
			else if ("com.mivorio.dev468896.app500418.Podcast_1604905407_f228f3e13a.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
			}
			else if ("com.mivorio.dev468896.app500418.Podcast_1604905407_f228f3e13a.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
				
				boolean mediaChanged = false;
				if (audioService != null && (audioService.getPlaylist() == null || audioService.getPlaylist().isSamePlaylist(playlist))) {
					mediaChanged = true;
				}
				
				Playlist.ShuffleMode shuffleMode = getShuffleMode();
				Playlist.RepeatMode repeatMode = Playlist.RepeatMode.OFF;
				Playlist p = Podcast_1604905407_f228f3e13a_PlaylistManager.getCurrentPlaylist();
				if (p != null) {
					playlist = p;
					playlist.repeatMode = repeatMode;
					playlist.shuffleMode = shuffleMode;
					syncPlaylistWithService(playlist);
					setupListAdapter();
					if (mediaChanged) {
						audioService.setPlaylist(playlist);
						audioService.playerType = 2;
					}
					supportInvalidateOptionsMenu();
				}
				// The progress is hidden even when the manager returned no playlist.
				hideRefreshProgress();
			}
			else if ("com.mivorio.dev468896.app500418.Podcast_1604905407_f228f3e13a.PlaylistManager.broadcast.ERROR".equals(action)) {
				String s = intent.getStringExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.STATUS");
				if (s != null) {
					// An unknown status string makes valueOf throw IllegalArgumentException; only
					// ERROR_EXPANDING is acted on.
					PlaylistStatus status = PlaylistStatus.valueOf(s);
					switch (status) {
						case ERROR_EXPANDING: {
							hideRefreshProgress();
							// The feed could not be had: say so rather than leave the list empty.
							Toast.makeText(Podcast_1604905407_f228f3e13a.this, R.string.playback_error_no_playlist, Toast.LENGTH_LONG).show();
							break;
						}
						default:
							break;
					}
				}
			}
		}
	}

    /**
     * Runs off the main thread through AsyncTask and returns whether any cache entry changed;
     * onPostExecute redraws the list only for a true result from a task that was not cancelled.
     */
    final class CacheSyncTask
            extends AsyncTask {
        @Override
        protected final Object doInBackground(Object[] params) {
            // Both services are copied to locals once, so the loop works with one reference each
            // even if the fields change meanwhile.
            final AudioCacheService cache = audioCacheService;
            final AudioService audioService = Podcast_1604905407_f228f3e13a.this.audioService;
            boolean changed;
            if (playlist == null || cache == null) {
                if (playlist != null) {
                    AudioCacheService service = cache;
                }
                // Without a playlist or a cache service nothing is checked, and false means no
                // redraw.
                return false;
            }
            boolean mounted = StorageUtils.isStorageAvailable();
            boolean allowDownloadAndStream = StorageUtils.isStreamAllowed();
            if (audioService != null) {
                boolean isCurrentPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());

                // When the service plays another list, an empty item makes isMedia false for every
                // row, so no row is marked as playing.
                AudioItem audioItem = isCurrentPlaylist ? audioService.getCurrentItem() : AudioItem.empty();
                int count = playlist.size();
                changed = false;
                for (int i = 0; i < count && !isCancelled(); i++) {
                    AudioItem audioItem2 = playlist.getItem(i);
                    if (audioItem2 == null) {
                        continue;
                    }
                    String requestPath = audioItem2.uri;
                    boolean isMedia = audioItem2.isSameAs(audioItem);
                    if (cache.contains(requestPath)) {
                        CacheItem cacheItem = cache.getCacheItem(requestPath);
                        // A downloaded flag with an unmounted storage, an empty file name or a
                        // missing file is cleared. Example: a file removed outside the app turns
                        // the row back into a download candidate.
                        if (cacheItem.downloaded) {
                            boolean isDownloaded = false;
                            if (mounted && cache != null && cacheItem.fileName != null && cacheItem.fileName.length() > 0 && new File(cache.getFilePath(cacheItem.fileName)).exists()) {
                                isDownloaded = true;
                            }

                            if (!isDownloaded) {
                                cache.setDownloaded(requestPath, false);
                                changed = true;
                            }
                        } else if (cacheItem.status == CacheItem.CacheStatus.DOWNLOADED) {
                            boolean isDownloaded = false;
                            if (mounted && cache != null && cacheItem.fileName != null && cacheItem.fileName.length() > 0 && new File(cache.getFilePath(cacheItem.fileName)).exists()) {
                                isDownloaded = true;
                            }

                            if (isDownloaded) {
                                cache.setDownloaded(requestPath, true);
                            } else {
                                cache.setStatus(requestPath, CacheItem.CacheStatus.NONE);
                            }

                            changed = true;
                        }

                        CacheItem.CacheStatus cacheStatus = cacheItem.status;
                        // Queued entries are requested again when streaming is allowed, but only
                        // for remote items that are not live streams.
                        if (allowDownloadAndStream && cacheStatus == CacheItem.CacheStatus.QUEUED) {
                            if (audioItem2.isRemote() && !audioItem2.type.isLiveStream()) {
                                cache.download(audioItem2.uri, false);
                            }
                        } else if ((cacheStatus == CacheItem.CacheStatus.PLAYING || cacheStatus == CacheItem.CacheStatus.STREAMING) && (!isCurrentPlaylist || !isMedia)) {
                            cache.setStatus(requestPath, CacheItem.CacheStatus.STOPPED);
                            changed = true;
                        }
                    }
                    // The service's current item gets STREAMING, PLAYING or PAUSED; when it is
                    // neither playing nor paused, continue skips setting changed.
                    if (isCurrentPlaylist && isMedia) {
                        if (audioService.isPlaying()) {
                            if (audioService.isStreaming()) {
                                cache.setStatus(requestPath, CacheItem.CacheStatus.STREAMING);
                            } else {
                                cache.setStatus(requestPath, CacheItem.CacheStatus.PLAYING);
                            }
                        } else if (audioService.isPaused()) {
                            cache.setStatus(requestPath, CacheItem.CacheStatus.PAUSED);
                        } else {
                            continue;
                        }
                        changed = true;
                    }
                }
            } else {
                // Without the audio service only the file checks run; a downloaded file that still
                // exists is skipped without marking a change.
                int count = playlist.size();
                changed = false;
                for (int i = 0; i < count && !isCancelled(); i++) {
                    AudioItem audioItem2 = playlist.getItem(i);
                    if (audioItem2 == null) {
                        continue;
                    }
                    String requestPath = audioItem2.uri;
                    if (cache.contains(requestPath)) {
                        CacheItem cacheItem = cache.getCacheItem(requestPath);
                        if (cacheItem.downloaded) {
                            boolean isDownloaded = false;
                            if (mounted && cache != null && cacheItem.fileName != null && cacheItem.fileName.length() > 0 && new File(cache.getFilePath(cacheItem.fileName)).exists()) {
                                isDownloaded = true;
                            }

                            if (!isDownloaded) {
                                cache.setDownloaded(requestPath, false);
                            } else {
                                continue;
                            }
                            changed = true;
                        } else if (cacheItem.status == CacheItem.CacheStatus.DOWNLOADED) {
                            boolean isDownloaded = false;
                            if (mounted && cache != null && cacheItem.fileName != null && cacheItem.fileName.length() > 0 && new File(cache.getFilePath(cacheItem.fileName)).exists()) {
                                isDownloaded = true;
                            }

                            if (isDownloaded) {
                                cache.setDownloaded(requestPath, true);
                            } else {
                                cache.setStatus(requestPath, CacheItem.CacheStatus.NONE);
                            }
                            changed = true;
                        }
                    }
                }
            }
            return changed;
        }

        @Override
        protected final void onCancelled() {
        }

        @Override
        protected final void onPostExecute(Object result) {
            // The background result is always a Boolean; the redraw also needs the RecyclerView to
            // still exist.
            Boolean changed = (Boolean) result;
            if (!isCancelled() && changed && recyclerView != null) {
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }
}
