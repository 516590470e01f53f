/*
 * Shows the podcast's episodes in a list and lets the user play, stream, download, rewind, delete
 * or share them, or set one as a ringtone. On start it binds AudioService for playback and
 * AudioCacheService for downloads, and registers four local broadcast receivers; on stop it saves
 * the playlist, unbinds both services and unregisters the receivers. The playlist is either built
 * at once from resource arrays or, when expandable, loaded or expanded by the companion
 * PlaylistManager service, whose broadcasts PlaylistManagerReceiver turns into syncServicePlaylist
 * and updateRecyclerAdapter calls. CacheSyncTask reconciles cache records with files on disk in
 * the background, and track-info dialogs are filled through onPrepareDialog and asynchronous
 * tasks.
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
 * Acts as the adapter's click and context-menu listener, so a row tap reaches onItemClick and a
 * long press reaches onCreateItemContextMenu, whose choices come back through
 * onContextItemSelected.
 */
public class Podcast_1604905731_7ea7b0e963 extends MivorioActivity implements View.OnClickListener,
		PlaylistAdapter2.ContextMenuListener, PlaylistAdapter2.ItemClickListener {

	/**
	 * Context-menu group ids. onCreateItemContextMenu adds each entry with one of these as its
	 * group and the row index as its item id, and onContextItemSelected switches on the group to
	 * choose the action.
	 */
	public static final int DOWNLOAD_OPTION_GROUP_ID = 11;
	public static final int DOWNLOAD_GROUP_ID = 12;
	public static final int CANCEL_DOWNLOAD_GROUP_ID = 13;
	public static final int STREAM_GROUP_ID = 14;
	public static final int PLAY_GROUP_ID = 15;
	public static final int PAUSE_GROUP_ID = 16;
	public static final int STOP_GROUP_ID = 17;
	public static final int REWIND_GROUP_ID = 18;
	public static final int DELETE_GROUP_ID = 19;
	public static final int DESCRIPTION_GROUP_ID = 6;
	public static final int SHARE_GROUP_ID = 4;
	public static final int RINGTONE_GROUP_ID = 1;
	public static final int NOTIFICATION_GROUP_ID = 2;
	public static final int ALARMS_GROUP_ID = 3;

	/**
	 * Ids for the legacy showDialog/removeDialog API: the progress dialog shown while track
	 * details are fetched, and the dialog that displays them.
	 */
	private static final int GETTING_TRACK_INFO_DIALOG_ID = 3;
	private static final int TRACK_INFO_DIALOG_ID = 2;

	// Player type handed to the audio service for podcast playback
	private static final int AUDIO_PLAYER_TYPE = 2;

	/**
	 * Request code for the system write-settings screen; onActivityResult matches it to resume a
	 * pending ringtone request.
	 */
	private static final int REQUEST_CODE_WRITE_SETTINGS = 50;
	/**
	 * 24 h × 60 min × 60 s × 1000 ms, sent as the max-age extra of a playlist load request.
	 */
	private static final long ONE_DAY_MILLIS = 86400000L;

	private final static String TRACK_INDEX_INTENT_KEY = "TRACK_INDEX";
	private final static String EXTRA_TRACK_INDEX = "com.mivorio.dev468896.app500418.extra.TRACK_INDEX";
	private final static String EXTRA_PLAYER_TYPE = "com.mivorio.dev468896.app500418.extra.PLAYER_TYPE";
	private final static String EXTRA_FROM_URI = "com.mivorio.dev468896.app500418.extra.FROM_URI";
	/**
	 * Storage file name the PlaylistManager service saves to and loads from; createPlayIntent also
	 * puts it into the reload intent handed to the audio service.
	 */
	private final static String PLAYLIST_STORAGE_FILE = "Podcast_1604905731_7ea7b0e963_playlist.json";
	private final static String PLAYLIST_MANAGER_EXTRA_FILENAME = "com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME";

	/**
	 * Keys under which onSaveInstanceState stores dialog, refresh and status state, read back in
	 * onCreate.
	 */
	private final static String SHOWING_TRACK_INFO_BUNDLE_KEY = "ShowingTrackInfo";
	private final static String BAD_HTML_LAST_BUNDLE_KEY = "LastBad7Html";
	private final static String GETTING_TRACK_INFO_ITEM_BUNDLE_KEY = "GettingTrackInfo";
	private final static String TRACK_INFO_TITLE_BUNDLE_KEY = "TrackInfoTitle";
	private final static String TRACK_INFO_ARTIST_BUNDLE_KEY = "TrackInfoArtist";
	private final static String TRACK_INFO_ALBUM_BUNDLE_KEY = "TrackInfoAlbum";
	private final static String TRACK_INFO_YEAR_BUNDLE_KEY = "TrackInfoYear";
	private final static String TRACK_INFO_SHOUTCAST_BUNDLE_KEY = "TrackInfoShoutcast";
	private final static String TRACK_INFO_DESCRIPTION_BUNDLE_KEY = "TrackInfoDescription";
	private final static String TRACK_INFO_SCROLL_Y_BUNDLE_KEY = "TrackInfoScrollY";
	private final static String START_PROGRESS_WHEN_ACTION_READY_BUNDLE_KEY = "StartProgressWhenActionReady";
	private final static String NEED_REFRESH_ACTION_BUNDLE_KEY = "NeedRefreshAction";
	private final static String PLAYLIST_IS_EXPANDABLE_BUNDLE_KEY = "PlaylistIsExpandable";
	private final static String STATUS_TEXT_BUNDLE_KEY = "StatusText";

	/**
	 * Preference key for the first fully visible list row, written by saveScrollPosition and read
	 * by restoreScrollPosition.
	 */
	private final static String KEY_LIST_INDEX = "listIndex";

	/**
	 * Request types also serve as permission request codes (1, 2, 3), so
	 * onRequestPermissionsResult can switch on them; -1 marks that nothing is pending.
	 */
	private final static int REQUEST_TYPE_INVALID = -1;
	private final static int REQUEST_TYPE_RINGTONE = 1;
	private final static int REQUEST_TYPE_NOTIFICATION = 2;
	private final static int REQUEST_TYPE_ALARM = 3;

	static private boolean downloadOptionsEnabled = true;

	private static MivorioActivity.AdHelper adManager = new MivorioActivity.AdHelper();

	/**
	 * Last non-negative index passed to applyColors.
	 */
	private int pendingIndex;
	private String statusText;
	/**
	 * Bound playback service; null until onServiceConnected and again after onDestroy, so every
	 * use is null-checked.
	 */
	private AudioService audioService;
	private AudioServiceReceiver audioServiceReceiver;
	/**
	 * Bound and binding flags together keep onStart from binding the cache service twice while a
	 * connection is still in progress.
	 */
	private boolean audioCacheBound;
	private boolean audioCacheBinding;
	private AudioCacheService audioCacheService;
	private AudioCacheServiceReceiver audioCacheReceiver;
	private SetRingtoneReceiver setRingtoneReceiver;
	private PlaylistManagerReceiver playlistManagerReceiver;
	private LocalBroadcastManager localBroadcastManager;
	/**
	 * Most recent cache reconciliation task; onStop cancels it so it stops walking the playlist
	 * once the screen is hidden.
	 */
	private CacheSyncTask cacheSyncTask;
	private View trackInfoView;
	/**
	 * Track-info dialog contents, filled by fetchTrackInfo, the metadata listener or the asset
	 * fallback, read by onPrepareDialog and kept across recreation through the saved bundle.
	 */
	int trackInfoScrollY;
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	/**
	 * Item whose details are being fetched; when non-null after recreation, onCreate treats the
	 * track-info flow as still running.
	 */
	AudioItem gettingTrackInfoItem;
	TrackInfoTask trackInfoTask;
	/**
	 * URI of the last live stream whose info download failed; isNewBadHtml compares against it so
	 * the same stream is not fetched again.
	 */
	volatile String lastBadHtml;
	/**
	 * True when the track list comes from PlaylistManager loading or expansion instead of a direct
	 * build; it gates saving in onStop and reloading in onRestart.
	 */
	private boolean playlistExpandable;
	/**
	 * When set, the first track is played once both the playlist and the service are ready.
	 */
	private boolean autoPlayPending;
	private boolean retainingInstance;
	protected RecyclerView recyclerView;
	protected LinearLayoutManager layoutManager;
	private MenuItem refreshMenuItem;
	/**
	 * Records that the refresh spinner was requested before the menu item existed;
	 * onCreateOptionsMenu starts it later.
	 */
	private boolean progressWhenReady;
	/**
	 * Keeps the refresh menu item; set only when the playlist is expandable.
	 */
	private boolean needRefreshAction;
	/**
	 * True while the track-info dialog is meant to be visible; cleared by its OK button and by
	 * cancel.
	 */
	boolean showingTrackInfo;
	private Playlist playlist;
	private CacheSnapshot cacheService;
	private SeekBar seekBar;
	private TextView timeCurrentView;
	private TextView trackTitleView;
	/**
	 * Index passed to ActivityUtils.getActivityTitle for fallback share text.
	 */
	int trackIndex = -1;
	/**
	 * Pending ringtone request, stored so it survives the detour through permission prompts or the
	 * settings screen; both are reset to -1 whenever a flow ends.
	 */
	private int permissionRequestType = REQUEST_TYPE_INVALID;
	private int permissionRequestItem = -1;
	private PlayerType playerType = PlayerType.STREAM;
	private Toast toast = null;
	private int defaultFlags = -536870913;
	private int secondaryFlags = -536870913;
	/**
	 * Playback-service bind flags; binding stays set from bindService until onStop clears it, so
	 * onStart does not issue a second bind.
	 */
	private boolean serviceBound = false;
	private boolean serviceBinding = false;
	private boolean ringtoneEnabled = false;
	private boolean notificationEnabled = false;
	private boolean alarmEnabled = false;
	private boolean shareEnabled = true;
	private boolean shareMenuVisible = true;
	private boolean timeVisible = false;
	/**
	 * Created with the activity on the main thread, so runnables posted here touch views and
	 * dialogs on that thread.
	 */
	private final Handler mainHandler = new Handler();
	private int displayRotation = -1;
	/**
	 * Track number from the launching intent's AutoPlayTrack extra; -1 means none, and it is reset
	 * to -1 once used.
	 */
	private int autoPlayTrack = -1;

	/**
	 * Reconciles this screen's playlist with the one the service already holds once the binding
	 * completes, then starts a cache sync and any pending autoplay.
	 */
	private ServiceConnection audioServiceConnection = new ServiceConnection() {

		@Override
		public final void onServiceConnected(ComponentName name, IBinder service) {
			// The binder wraps the service in a reference read with get(); the result is
			// null-checked below before any use.
			audioService = (AudioService) ((WeakBinder) service).reference.get();
			serviceBound = true;

			if (playlist != null && audioService != null) {
				// If the service already has a non-empty playlist that is the same one, the screen
				// adopts the service's instance so the current index and state shown match
				// playback; if the service's playlist is empty or absent, the screen's playlist is
				// handed over; a different non-empty playlist is left alone.
				Playlist p = audioService.getPlaylist();
				if (p != null && p.size() != 0) {
					if (playlist.isSamePlaylist(p)) {
						playlist = p;
						audioService.playerType = AUDIO_PLAYER_TYPE;
						audioService.setAutoPlay(true);
						PlaylistAdapter2 adapter = (PlaylistAdapter2) recyclerView.getAdapter();
						if (adapter != null) {
							adapter.setPlaylist(p);
						}
					}
				} else {
					audioService.setPlaylist(playlist);
					audioService.playerType = AUDIO_PLAYER_TYPE;
					audioService.setAutoPlay(true);
				}

				// Syncs cache statuses now that the now-playing item can be read from the service.
				cacheSyncTask = new CacheSyncTask();
				if (cacheSyncTask != null) cacheSyncTask.execute();

				// An explicit track from the launch intent takes precedence over the pending play
				// of track 0; both are cleared so a later rebind does not replay.
				if (autoPlayTrack >= 0) {
					playTrack(autoPlayTrack);
					autoPlayTrack = -1;
					autoPlayPending = false;
				} else if (autoPlayPending) {
					playTrack(0);
					autoPlayPending = false;
				}
			}

			// Rebuilds the options menu because goto_current_track visibility depends on the
			// service being present.
			supportInvalidateOptionsMenu();
		}

		@Override
		public final void onServiceDisconnected(ComponentName name) {
			serviceBound = false;
		}

	};

	private ServiceConnection audioCacheConnection = new ServiceConnection() {
		@Override
		public final void onServiceConnected(ComponentName className, IBinder service) {
			// The service is taken from the binder's reference in the same way as the playback
			// service.
			audioCacheService = (AudioCacheService) ((WeakBinder) service).reference.get();
			audioCacheBound = true;

			// The shared audio_cache.dat is passed to mergeAndDelete before this screen's own
			// cache file is made current; onStart repeats the same pair when the service is
			// already bound.
			audioCacheService.mergeAndDelete("audio_cache.dat");
			audioCacheService.setCurrentFile("Podcast_1604905731_7ea7b0e963_cache.dat");

			if (audioService != null && playlist != null
					&& playlist.isSamePlaylist(audioService.getPlaylist())) {
				audioService.setAutoPlay(true);
			}

			// Gives the adapter the cache so rows can show download and playback status.
			PlaylistAdapter2 adapter = (PlaylistAdapter2) recyclerView.getAdapter();
			if (adapter != null) adapter.setCache(audioCacheService);

			cacheSyncTask = new CacheSyncTask();
			if (cacheSyncTask != null) cacheSyncTask.execute();
		}

		@Override
		public final void onServiceDisconnected(ComponentName className) {
			// Clears the bound flag and detaches the cache from the adapter so rows stop reading
			// from a disconnected service.
			audioCacheBound = false;
			cacheService = null;
			PlaylistAdapter2 adapter = (PlaylistAdapter2) recyclerView.getAdapter();
			if (adapter != null) adapter.setCache((CacheSnapshot) null);
		}
	};

	/**
	 * Each run flips the current-time label between visible and invisible, producing a blink when
	 * run repeatedly.
	 */
	private BlinkTimer blinkRunnable = new BlinkTimer(new Runnable() {
		@Override
		public final void run() {
			if (timeCurrentView != null) {
				timeCurrentView.setVisibility(timeVisible ? View.VISIBLE : View.INVISIBLE);
				timeVisible = !timeVisible;
			}
		}
	});

	/**
	 * Updates the seek bar and elapsed-time label from the service's position and reposts itself
	 * every 1000 ms while the service reports playing, so the loop ends by itself on pause or
	 * stop.
	 */
	private Runnable progressRunnable = new Runnable() {
		@Override
		public final void run() {
			if (audioService != null) {
				if (seekBar != null) {
					int ms = audioService.getPosition();
					// A position of -1 means the service has none, and the label shows 0:00
					// instead of a formatted time.
					if (ms != -1) {
						seekBar.setProgress(ms);
						String txt = formatTrackTime(ms);
						if (timeCurrentView == null) {
							timeCurrentView = (TextView) findViewById(R.id.time_current);
						}
						if (timeCurrentView != null) {
							timeCurrentView.setText(txt);
						}
					} else {
						seekBar.setProgress(ms);
						if (timeCurrentView == null) {
							timeCurrentView = (TextView) findViewById(R.id.time_current);
						}
						if (timeCurrentView != null) {
							timeCurrentView.setText("0:00");
						}
					}

					if (audioService.isPlaying()) {
						seekBar.postDelayed(progressRunnable, 1000L);
					}
				}
			}
		}

	};

	/**
	 * Delegates to FormatUtils so the seek label and the position broadcasts share one time
	 * format.
	 */
	static String formatTrackTime(int position) {
		String result = FormatUtils.formatMilliseconds(position);
		return result;
	}

	/**
	 * Collapses the refresh action view and drops any deferred request to start it.
	 */
	private void stopRefreshAnimation() {
		if (refreshMenuItem != null) {
			MenuItemCompat.collapseActionView(refreshMenuItem);
		}
		progressWhenReady = false;
	}

	/**
	 * If the menu has not been created yet, the request is remembered in progressWhenReady and
	 * honoured by onCreateOptionsMenu.
	 */
	private void startRefreshAnimation() {
		progressWhenReady = refreshMenuItem == null;
		if (refreshMenuItem != null) {
			MenuItemCompat.expandActionView(refreshMenuItem);
		}
	}

	/**
	 * The playlist is not put in the intent; it is handed to the manager through the static
	 * setCurrentPlaylist before the SAVE action starts, so the order of these two calls matters.
	 */
	private void savePlaylist() {
		Intent service = new Intent("com.mivorio.dev468896.app500418.Podcast_1604905731_7ea7b0e963.PlaylistManager.action.SAVE",
				null, Podcast_1604905731_7ea7b0e963.this, Podcast_1604905731_7ea7b0e963_PlaylistManager.class);
		service.putExtra(PLAYLIST_MANAGER_EXTRA_FILENAME, PLAYLIST_STORAGE_FILE);
		Podcast_1604905731_7ea7b0e963_PlaylistManager.setCurrentPlaylist(playlist);
		startService(service);
	}

	/**
	 * Wraps the play intent for the cache service's autoplay-after-download; callers pass a fresh
	 * request code because Android matches PendingIntents by intent and request code, not extras,
	 * and with flags 0 an existing one would be reused with its old extras.
	 */
	static PendingIntent createPlayPendingIntent(Context context, Playlist playlist, int index, String title, int requestCode) {
		Intent intent = createPlayIntent(context, playlist, index, title);
		PendingIntent resultPendingIntent = PendingIntent.getService(context, requestCode, intent, 0);
		return resultPendingIntent;
	}

	/**
	 * Builds the PLAY request for AudioService: track index, player type, playlist id when
	 * present, the manager's action prefix and a title if non-empty.
	 */
	private static Intent createPlayIntent(Context context, Playlist playlist, int index, String title) {
		Intent intent = new Intent("com.mivorio.dev468896.app500418.audio.action.PLAY", null,
				context, AudioService.class);
		intent.putExtra(EXTRA_TRACK_INDEX, index);
		intent.putExtra(EXTRA_PLAYER_TYPE, AUDIO_PLAYER_TYPE);
		if (playlist != null) {
			intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYLIST_ID", playlist.id);
		}
		intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYLIST_MANAGER_PREFIX",
				Podcast_1604905731_7ea7b0e963_PlaylistManager.getActionPrefix());
		if (title != null && !title.isEmpty()) {
			intent.putExtra("com.mivorio.dev468896.app500418.extra.TITLE", title);
		}

		// Also embeds a PendingIntent for the manager's LOAD of the saved playlist file, giving
		// the service a way to ask for the playlist without this screen; its own fresh request
		// code keeps it distinct from earlier ones.
		Intent playlistLoadIntent = Podcast_1604905731_7ea7b0e963_PlaylistManager.createLoadIntent(
				context, PLAYLIST_STORAGE_FILE);
		PendingIntent pendingLoadIntent = PendingIntent.getService(context,
				RequestCodes.next(), playlistLoadIntent, 0);
		intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYLIST_LOAD_INTENT", pendingLoadIntent);

		return intent;
	}

	/**
	 * Builds share text as "title (artist, album, date) uri" inside the listening_to string.
	 * Example: title "Ep 1", artist "Ann", no album, year parsed by DateParser gives "Ep 1 (Ann,
	 * <short date>) <uri>"; with no artist, album or year it is "Ep 1 <uri>"; with no title only
	 * the URI is used, and a null item yields an empty description inside the template.
	 */
	private String describeTrack(AudioItem item) {
		String musicDescription = "";
		if (item != null) {
			String title = item.title;
			if (title != null && title.length() > 0) {
				String artist = item.artist;
				String album = item.album;
				String year = item.year;
				boolean showingArtist = artist != null && artist.length() > 0;
				boolean showingAlbum = album != null && album.length() > 0;
				boolean showingYear = year != null && year.length() > 0;
				if (showingArtist || showingAlbum || showingYear) {
					StringBuilder sb = new StringBuilder();
					sb.append(title);
					sb.append(" (");
					if (showingArtist) {
						sb.append(artist);
						if (showingAlbum) {
							sb.append(", ").append(album);
						}
						if (showingYear) {
							// The year is parsed into a date and formatted with an abbreviated
							// date style for the current locale.
							Date date = DateParser.parse(year);
							sb.append(", ").append(DateUtils.formatDateTime(this,
									date.getTime(), DateUtils.FORMAT_SHOW_DATE |
											DateUtils.FORMAT_ABBREV_ALL));

						}
					} else if (showingAlbum) {
						sb.append(album);
						if (showingYear) {
							Date date = DateParser.parse(year);
							sb.append(", ").append(DateUtils.formatDateTime(this,
									date.getTime(), DateUtils.FORMAT_SHOW_DATE |
											DateUtils.FORMAT_ABBREV_ALL));
						}
					} else if (showingYear) {
						Date date = DateParser.parse(year);
						sb.append(DateUtils.formatDateTime(this,
								date.getTime(), DateUtils.FORMAT_SHOW_DATE |
										DateUtils.FORMAT_ABBREV_ALL));
					}
					sb.append(")");
					title = sb.toString();
				}
				if (title.length() > 0) {
					title += " ";
				}
				title += item.uri;
				musicDescription = title;
			} else {
				if (item.uri != null && item.uri.length() > 0) {
					musicDescription = item.uri;
				}
			}
		}

		String result = getString(R.string.listening_to, musicDescription);
		return result;
	}

	/**
	 * Asks the manager to load the saved playlist with the given max age; the answer arrives as
	 * PLAYLIST_LOADED or PLAYLIST_NOT_LOADED, and the latter makes PlaylistManagerReceiver expand
	 * from resources instead.
	 */
	private void loadPlaylist(long maxAge) {
		Intent playlistLoadService = new Intent("com.mivorio.dev468896.app500418.Podcast_1604905731_7ea7b0e963.PlaylistManager.action.LOAD",
				null, Podcast_1604905731_7ea7b0e963.this, Podcast_1604905731_7ea7b0e963_PlaylistManager.class);
		playlistLoadService.putExtra(PLAYLIST_MANAGER_EXTRA_FILENAME, PLAYLIST_STORAGE_FILE);
		playlistLoadService.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
		startService(playlistLoadService);
	}

	/**
	 * Completes the live-stream info flow: the task fields are cleared at once, and all dialog and
	 * field work is posted to mainHandler so it runs on the main thread whichever thread delivered
	 * the result.
	 */
	private void fetchTrackInfo(final AudioItem item, final DownloadResult result) {
		trackInfoTask = null;
		gettingTrackInfoItem = null;

		if (mainHandler != null) {
			mainHandler.post(new Runnable() {
				@Override
				public final void run() {
					removeDialog(GETTING_TRACK_INFO_DIALOG_ID);
					// A null result, or the empty marker that onPrepareDialog passes for a stream
					// that failed before, shows only the item title with no stream statistics.
					if (result == null || result == DownloadResult.empty()) {
						Podcast_1604905731_7ea7b0e963.this.trackInfoTitle = item.title;
						Podcast_1604905731_7ea7b0e963.this.trackInfoShoutcast = "";
					} else {
						// Otherwise the song title goes two lines below the item title, and the
						// statistics are joined by line separators: online or offline, current and
						// unique listeners, peak, maximum and bitrate.
						String sep = System.getProperty("line.separator");
						if (result.getSongTitle().length() > 0) {
							trackInfoTitle = item.title + sep + sep + result.getSongTitle();
						} else {
							trackInfoTitle = item.title;
						}
						StringBuilder sb = new StringBuilder();
						String txtOnline = getString(result.online != 0 ?
								R.string.metadata_status_online :
								R.string.metadata_status_offline);
						sb.append(txtOnline).append(sep);
						String txtListeners = getString(R.string.metadata_current_listeners,
								result.currentListeners, result.uniqueListeners);
						sb.append(txtListeners).append(sep);
						String txtPeak = getString(R.string.metadata_peak_listeners, result.peakListeners);
						sb.append(txtPeak).append(sep);
						String txtMax = getString(R.string.metadata_max_listeners, result.maxListeners);
						sb.append(txtMax).append(sep);
						String txtBitrate = getString(R.string.metadata_bitrate, result.bitrate);
						sb.append(txtBitrate);

						trackInfoShoutcast = sb.toString();
					}
					// Artist, album and year are blanked so onPrepareDialog hides those sections;
					// the description comes from the item and the scroll starts at the top.
					trackInfoArtist = "";
					trackInfoAlbum = "";
					trackInfoYear = "";
					trackInfoDescription = item.description;
					trackInfoScrollY = 0;
					Podcast_1604905731_7ea7b0e963.this.showingTrackInfo = true;
					showDialog(TRACK_INFO_DIALOG_ID);

					isNewBadHtml(item.uri);
				}
			});
		}
	}

	/**
	 * Applies the mode to the service and the playlist, persists its enum name under REPEAT_MODE
	 * in a private preferences file, and reuses one Toast so quick repeated changes replace the
	 * text instead of stacking messages.
	 */
	private void setRepeatMode(Playlist.RepeatMode repeatMode, String uiMessage) {
		if (audioService != null) {
			audioService.setRepeatMode(repeatMode);
		}
		if (playlist != null) {
			playlist.repeatMode = repeatMode;
		}

		SharedPreferences prefs = getSharedPreferences("com.mivorio.dev468896.app500418.SoundBoardActivity", Context.MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString("REPEAT_MODE", repeatMode.name());
				editor.commit();
			}
		}

		if (uiMessage != null && uiMessage.length() > 0) {
			if (toast == null) {
				toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			}
			if (toast != null) {
				toast.setText(uiMessage);
				toast.show();
			}
		}
	}

	/**
	 * Both buttons share one listener that tells them apart by the which argument; dismissing with
	 * back or outside goes to the cancel listener.
	 */
	private void showConfirmDialog(String message,
								   DialogInterface.OnClickListener onClickListener, DialogInterface.OnCancelListener onCancelListener) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(message).setPositiveButton(android.R.string.ok, onClickListener).setNegativeButton(android.R.string.cancel, onClickListener).
				setOnCancelListener(onCancelListener).create().show();
	}

	/**
	 * True only for a non-null URL that differs from the last failed one, so a null URI counts as
	 * already failed.
	 */
	private boolean isNewBadHtml(String url) {
		boolean result = url != null && !url.equals(lastBadHtml);
		return result;
	}

	/**
	 * Stores type and item first because onRequestPermissionsResult receives only the request
	 * code, which is the type itself. Without write access, a rationale dialog comes first when
	 * Android asks for it; with access already granted, the ringtone is set at once and the
	 * pending request cleared.
	 */
	private void requestStoragePermissionAndSet(int type, int item) {
		permissionRequestType = type;
		permissionRequestItem = item;

		int perm = ContextCompat.checkSelfPermission(this,
				Manifest.permission.WRITE_EXTERNAL_STORAGE);
		if (perm != PackageManager.PERMISSION_GRANTED) {
			if (ActivityCompat.shouldShowRequestPermissionRationale(this,
					Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
				showConfirmDialog(
						getString(R.string.file_save_permission_request),
						new DialogInterface.OnClickListener() {
							@Override
							public final void onClick(DialogInterface dialog, int which) {
								switch (which) {
									case DialogInterface.BUTTON_POSITIVE:
										ActivityCompat.requestPermissions(Podcast_1604905731_7ea7b0e963.this,
												new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
												permissionRequestType
										);
										break;
									case DialogInterface.BUTTON_NEGATIVE:
									default:
										// Declining or cancelling drops the pending request so a
										// later activity result cannot resume it.
										permissionRequestType = REQUEST_TYPE_INVALID;
										permissionRequestItem = -1;
										break;
								}
							}
						},
						new DialogInterface.OnCancelListener() {
							@Override
							public final void onCancel(DialogInterface dialog) {
								permissionRequestType = REQUEST_TYPE_INVALID;
								permissionRequestItem = -1;
							}
						});
			} else {
				ActivityCompat.requestPermissions(Podcast_1604905731_7ea7b0e963.this,
						new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
						permissionRequestType
				);
			}
		} else {
			switch (type) {
				case REQUEST_TYPE_RINGTONE:
					setAsRingtone(item, RingtoneManager.TYPE_RINGTONE);
					break;
				case REQUEST_TYPE_NOTIFICATION:
					setAsRingtone(item, RingtoneManager.TYPE_NOTIFICATION);
					break;
				case REQUEST_TYPE_ALARM:
					setAsRingtone(item, RingtoneManager.TYPE_ALARM);
					break;
			}
			permissionRequestType = REQUEST_TYPE_INVALID;
			permissionRequestItem = -1;
		}
	}

	// Keeps the service's current track when the reloaded playlist replaces the one it is playing
	private void syncServicePlaylist(Playlist loadedPlaylist) {
		// Only acts when the service exists and the reload produced a playlist; the loaded list
		// always replaces the service's playlist at the end unless the service holds a different
		// playlist.
		if (audioService != null && loadedPlaylist != null) {
			Playlist oldPlaylist = audioService.getPlaylist();
			if (oldPlaylist != null) {
				Playlist.prepare();
				// When the service's list is not this screen's instance but is the same playlist
				// as the loaded one, the current track is carried over: the old index is kept if
				// the loaded list has the same item there, otherwise the service's current item is
				// looked up by item and then by URI. Example: the service plays index 4, the
				// reload prepends a new episode, so loaded[4] differs, indexOf finds it at 5 and 5
				// becomes current.
				if (!oldPlaylist.matches((Object) playlist)) {
					// A different playlist in the service is left untouched and not replaced.
					if (!oldPlaylist.isSamePlaylist(loadedPlaylist)) {
						return;
					}
					int currentIndex = oldPlaylist.getCurrentIndex();
					if (currentIndex == -1 || !AudioItem.areSame(loadedPlaylist.getItem(currentIndex),
							audioService.getCurrentItem())) {
						AudioItem audioServiceCurrent = audioService.getCurrentItem();
						if (audioServiceCurrent != null) {
							currentIndex = loadedPlaylist.indexOf(audioServiceCurrent);
							if (currentIndex == -1) {
								currentIndex = loadedPlaylist.indexOfUri(audioServiceCurrent.uri);
							}
						} else {
							currentIndex = -1;
						}
					}
					if (loadedPlaylist.isValidIndex(currentIndex)) {
						loadedPlaylist.setCurrentIndex(currentIndex);
					}
				}
				// Copies the service's playback state so rows draw playing or paused correctly.
				loadedPlaylist.state = audioService.getState();
			}
			audioService.setPlaylist(loadedPlaylist);
			audioService.playerType = AUDIO_PLAYER_TYPE;
		}
	}

	/**
	 * Remembers the text for the saved bundle and looks the view up lazily; playTrack and onStop
	 * reset the cached view so the next call finds it again.
	 */
	private void setStatusText(String s) {
		statusText = s;
		if (trackTitleView == null) {
			trackTitleView = (TextView) findViewById(R.id.track_title);
		}
		if (trackTitleView != null) {
			trackTitleView.setText(s);
		}
	}

	/**
	 * Sends the user to the system write-settings screen for this package; on return,
	 * onActivityResult with REQUEST_CODE_WRITE_SETTINGS continues to the storage-permission step
	 * using the stored type and item.
	 */
	private void requestWriteSettingsPermission(int type, int item) {
		permissionRequestType = type;
		permissionRequestItem = item;

		showConfirmDialog(getString(R.string.write_settings_permission_request),
				new DialogInterface.OnClickListener() {
					@Override
					public final void onClick(DialogInterface dialog, int which) {
						switch (which) {
							case DialogInterface.BUTTON_POSITIVE:
								Intent writeSettingsIntent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
								writeSettingsIntent.setData(Uri.parse("package:com.mivorio.dev468896.app500418"));
								startActivityForResult(
										writeSettingsIntent, REQUEST_CODE_WRITE_SETTINGS);
								break;
							case DialogInterface.BUTTON_NEGATIVE:
							default:
								permissionRequestType = REQUEST_TYPE_INVALID;
								permissionRequestItem = -1;
								break;
						}
					}
				},
				new DialogInterface.OnCancelListener() {
					@Override
					public final void onCancel(DialogInterface dialog) {
						permissionRequestType = REQUEST_TYPE_INVALID;
						permissionRequestItem = -1;
					}
				}
		);
	}

	/**
	 * Checks in order: external storage mounted, playlist present, valid index, item not a live
	 * stream, and for the ringtone type a phone radio; then passes item, folder and type to
	 * SetRingtoneService. Each failed check shows a long toast naming the problem.
	 */
	private void setAsRingtone(int index, int ringtoneType) {
		boolean isMounted = isExternalStorageMounted();
		if (isMounted) {
			Playlist playlist = this.playlist;
			if (playlist != null) {
				AudioItem item = null;
				if (playlist.isValidIndex(index)) {
					item = playlist.getItem(index);
				}
				if (item != null) {
					boolean isLive = item.type.isLiveStream();
					if (!isLive) {
						// Devices without telephony can still set notification and alarm sounds;
						// only the ringtone type is refused.
						if (!hasTelephony() && ringtoneType == RingtoneManager.TYPE_RINGTONE) {
							Toast.makeText(this,
									R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
						} else {
							Intent setRingtoneIntent = new Intent(this, SetRingtoneService.class);
							setRingtoneIntent.putExtra(
									"com.mivorio.dev468896.app500418.SetRingtoneService.AUDIO_ITEM", item);
							setRingtoneIntent.putExtra(
									"com.mivorio.dev468896.app500418.SetRingtoneService.AUDIO_FOLDER", playlist.folder);
							setRingtoneIntent.putExtra(
									"com.mivorio.dev468896.app500418.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
							startService(setRingtoneIntent);
						}
					} else {
						String msg = getString(R.string.unable_to_set_live_stream,
								getRingtoneTypeName(ringtoneType));
						Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
					}
				} else {
					Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
		} else {
			Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage,
					getRingtoneTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Marks the index current, takes the item from the adapter, hands the playlist to the service
	 * and sends its play action with the index. When the cache has a stored position of zero or
	 * more it is added as SEEK_TO so a partly heard episode resumes there.
	 */
	private void playTrack(int index) {
		if (playlist != null) {
			playlist.setCurrentIndex(index);
		}
		AudioItem item = null;
		PlaylistAdapter2 adapter = (PlaylistAdapter2) recyclerView.getAdapter();
		if (adapter != null) {
			item = adapter.getItem(index);
		}
		if (item != null && audioService != null) {
			audioService.setPlaylist(playlist);
			audioService.playerType = AUDIO_PLAYER_TYPE;
			audioService.setAutoPlay(true);
			Intent intent = new Intent(audioService.getPlayAction(), null,
					Podcast_1604905731_7ea7b0e963.this, audioService.getClass());
			intent.putExtra(EXTRA_TRACK_INDEX, index);
			if (audioCacheService != null) {
				int position = audioCacheService.getPosition(item.uri);
				if (position >= 0) {
					intent.putExtra("com.mivorio.dev468896.app500418.extra.SEEK_TO", position);
				}
			}
			startService(intent);
			// Forces setStatusText to look the title view up again.
			trackTitleView = null;
			// The same play intent is used to bind when no binding exists yet, so the service
			// connection then syncs the playlist.
			if (!serviceBound) {
				serviceBinding = true;
				bindService(intent, audioServiceConnection, Context.BIND_AUTO_CREATE);
			}
		}
	}

	/**
	 * Maps a RingtoneManager type to its display name; any other value throws
	 * IllegalArgumentException.
	 */
	private String getRingtoneTypeName(int type) {
		int resId = -1;
		switch (type) {
			case RingtoneManager.TYPE_RINGTONE:
				resId = R.string.ringtone;
				break;
			case RingtoneManager.TYPE_NOTIFICATION:
				resId = R.string.notification_sound;
				break;
			case RingtoneManager.TYPE_ALARM:
				resId = R.string.alarm_sound;
				break;
			default:
				throw new IllegalArgumentException("Invalid type: " + String.valueOf(type));
		}

		String result = getString(resId);
		return result;
	}

	/**
	 * Yields "podcast_event".
	 */
	private static String getAnalyticsEventName() {
		String result = "Podcast".toLowerCase() + "_event";
		return result;
	}

	/**
	 * Builds a playlist shell with this screen's id, manual source, play order, repeat OFF and the
	 * episode activity, hands it to the manager and asks it to EXPAND from the four resource
	 * arrays and save afterwards. The result arrives as PLAYLIST_EXPANDED or ERROR, and both stop
	 * the spinner started here.
	 */
	private void expandPlaylist() {
		Intent expandPlaylistService = new Intent("com.mivorio.dev468896.app500418.Podcast_1604905731_7ea7b0e963.PlaylistManager.action.EXPAND",
				null, getApplicationContext(), Podcast_1604905731_7ea7b0e963_PlaylistManager.class);
		Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(this);
		expander.id = "Podcast_1604905731_7ea7b0e963/podcast_playlist_115";
		expander.source = Playlist.PlaylistSource.MANUAL;
		expander.shuffleMode = getPlayOrder();
		expander.repeatMode = Playlist.RepeatMode.OFF;
		expander.activityClassName = "com.mivorio.dev468896.app500418.Podcast_1604905731_7ea7b0e963_Episode";
		Playlist expandedPlaylist = expander.build();
		Podcast_1604905731_7ea7b0e963_PlaylistManager.setCurrentPlaylist(expandedPlaylist);
		expandPlaylistService.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILES_RES_ID", R.array.Podcast_1604905731_7ea7b0e963_track_files);
		expandPlaylistService.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.TITLES_RES_ID", R.array.Podcast_1604905731_7ea7b0e963_track_titles);
		expandPlaylistService.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Podcast_1604905731_7ea7b0e963_track_descriptions);
		expandPlaylistService.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Podcast_1604905731_7ea7b0e963_track_types);
		expandPlaylistService.putExtra(PLAYLIST_MANAGER_EXTRA_FILENAME, PLAYLIST_STORAGE_FILE);
		expandPlaylistService.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
		startService(expandPlaylistService);
		startRefreshAnimation();
	}

	/**
	 * Creates the adapter on first call, with this activity as both listeners, and afterwards only
	 * swaps in the playlist and cache; the saved scroll position is then restored.
	 */
	private void updateRecyclerAdapter() {
		if (recyclerView == null) return;

		if (recyclerView.getAdapter() == null) {
			recyclerView.setAdapter(new PlaylistAdapter2(this, this, this,
					playlist, audioCacheService,
					R.layout.podcast_list_row_podcast_1604905731_7ea7b0e963));
		} else {
			PlaylistAdapter2 adapter = (PlaylistAdapter2) recyclerView.getAdapter();
			if (adapter != null) {
				adapter.setPlaylist(playlist);
				if (audioCacheService != null) {
					adapter.setCache(audioCacheService);
				}
			}
		}

		restoreScrollPosition();

		// Autoplay runs only if the service is stopped, or paused on a different playlist, so it
		// never interrupts playback of this list; an explicit track is consumed whether or not it
		// played.
		if (playlist != null && audioService != null) {
			if (autoPlayTrack >= 0) {
				Playlist p = audioService.getPlaylist();
				boolean isAudioServicePlaylist = playlist.isSamePlaylist(p);
				if (audioService.isStopped() ||
						(audioService.isPaused() && !isAudioServicePlaylist)) {
					playTrack(autoPlayTrack);
				}
				autoPlayTrack = -1;
			} else {
				if (!autoPlayPending) {
					return;
				}
				Playlist p = audioService.getPlaylist();
				boolean isAudioServicePlaylist = playlist.isSamePlaylist(p);
				if (audioService.isStopped() ||
						(audioService.isPaused() && !isAudioServicePlaylist)) {
					playTrack(0);
				}
			}
			autoPlayPending = false;
		}
	}

	private Playlist.ShuffleMode getPlayOrder() {
		Playlist.ShuffleMode playOrder = Playlist.ShuffleMode.SEQUENTIAL;

		if (playOrder == null) {
			if (playlist != null) {
				playOrder = playlist.shuffleMode;
			} else if (audioService != null) {
				playOrder = audioService.getShuffleMode();
			} else {
				playOrder = Playlist.ShuffleMode.SEQUENTIAL;
			}
		}

		return playOrder;
	}

	/**
	 * Reads from the activity's own preferences; with no saved value the list starts at row 0.
	 */
	private void restoreScrollPosition() {
		int pos = 0;

		SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
		if (prefs != null) {
			pos = prefs.getInt(KEY_LIST_INDEX, 0);
			if (layoutManager != null) {
				layoutManager.scrollToPosition(pos);
			}
		}
	}

	/**
	 * findFirstCompletelyVisibleItemPosition returns -1 when no row is fully visible, such as an
	 * empty list or one taller row, so 0 is stored instead. The player state and current index are
	 * saved under their own keys alongside.
	 */
	private void saveScrollPosition() {
		int index = 0;

		LinearLayoutManager layoutManager = this.layoutManager;
		if (layoutManager != null) {
			index = layoutManager.findFirstCompletelyVisibleItemPosition();
			if (index == -1) {
				index = 0;
			}
			SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
			if (prefs != null) {
				SharedPreferences.Editor editor = prefs.edit();
				if (editor != null) {
					editor.putInt(KEY_LIST_INDEX, index);
					if (playlist != null) {
						editor.putString("playerState", playlist.state.name());
						editor.putInt("currentTrack", playlist.getCurrentIndex());
					}
					editor.commit();
				}
			}
		}
	}

	/**
	 * True when the service holds this same playlist, whether or not audio is currently playing.
	 */
	private boolean isPlaylistPlaying() {
		return audioService != null && playlist != null &&
				playlist.isSamePlaylist(audioService.getPlaylist());
	}

	/**
	 * Before API 23 write-settings access is granted at install, so only newer versions need
	 * Settings.System.canWrite.
	 */
	private boolean canWriteSettings() {
		boolean result = true;

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			result = android.provider.Settings.System.canWrite(this);
		}

		return result;
	}

	/**
	 * Treats the device as a phone unless a TelephonyManager reports PHONE_TYPE_NONE; a missing
	 * manager counts as having telephony.
	 */
	private boolean hasTelephony() {
		boolean result = true;

		TelephonyManager tman = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		if (tman != null) {
			if (tman.getPhoneType() == TelephonyManager.PHONE_TYPE_NONE) {
				result = false;
			}
		}

		return result;
	}

	private static boolean isExternalStorageMounted() {
		boolean result = Environment.MEDIA_MOUNTED.equals(
				Environment.getExternalStorageState());
		return result;
	}

	/**
	 * Ignores the position and remembers only a real index.
	 */
	@Override
	protected final void applyColors(int index, int position) {
		if (index != -1) {
			pendingIndex = index;
		}
	}

	/**
	 * Builds the long-press menu for a row. A remote downloadable item not yet cached gets
	 * download, stream and transport entries derived from its cache status; a local or cached item
	 * gets play, pause, stop, rewind and delete from the playlist state. Without a bound cache
	 * service only share can appear.
	 */
	@Override
	public final void onCreateItemContextMenu(ContextMenu menu, int index) {
		Playlist playlist = this.playlist;

		if (playlist == null || !playlist.isValidIndex(index)) return;

		AudioItem item = playlist.getItem(index);
		if (item != null) {
			menu.setHeaderTitle(item.title);
		} else {
			menu.setHeaderTitle(R.string.audio_context_menu_title);
		}

		AudioCacheService cacheService = audioCacheService;
		if (cacheService != null) {
			// Example: status STREAMING still allows "download" but not "download and play";
			// QUEUED, DOWNLOADING, DOWNLOADED or PLAYING hide both.
			if (item != null && item.isDownloadable() && !item.isLocalFile() &&
					!cacheService.isCached(item.uri)) {
				if (downloadOptionsEnabled) {
					CacheItem.CacheStatus status = cacheService.getStatus(item.uri);
					boolean enabled = status != CacheItem.CacheStatus.QUEUED &&
							status != CacheItem.CacheStatus.DOWNLOADING &&
							status != CacheItem.CacheStatus.DOWNLOADED &&
							status != CacheItem.CacheStatus.PLAYING;
					if (enabled) {
						if (cacheService.getStatus(item.uri) != CacheItem.CacheStatus.STREAMING) {
							menu.add(DOWNLOAD_OPTION_GROUP_ID,
									index, 0, R.string.audio_context_menu_download_and_play);
						}
						menu.add(DOWNLOAD_GROUP_ID,
								index, 0, R.string.audio_context_menu_download);
					}
				}

				String urlString = item.uri;
				if (cacheService.getStatus(urlString) == CacheItem.CacheStatus.DOWNLOADING) {
					menu.add(CANCEL_DOWNLOAD_GROUP_ID,
							index, 0, R.string.audio_context_menu_cancel_download);
				}
				CacheItem.CacheStatus streamStatus = cacheService.getStatus(urlString);
				// Stream is offered unless the item is already streaming, downloading, downloaded
				// or playing.
				boolean enabled2 = streamStatus != CacheItem.CacheStatus.STREAMING &&
						streamStatus != CacheItem.CacheStatus.DOWNLOADING &&
						streamStatus != CacheItem.CacheStatus.DOWNLOADED &&
						streamStatus != CacheItem.CacheStatus.PLAYING;
				if (enabled2) {
					menu.add(STREAM_GROUP_ID, index, 0, R.string.audio_context_menu_stream);
				}

				// Pause is offered only for this row while the service plays it; stop, plus rewind
				// past position 0, while playing or paused; other rows get rewind if the cache
				// holds a position above 0.
				boolean isCurrent = isPlaylistPlaying() && playlist.isCurrentIndex(index);
				if (isCurrent && audioService.isPlaying()) {
					menu.add(PAUSE_GROUP_ID, index, 0, R.string.audio_context_menu_pause);
				}
				if (isCurrent && (audioService.isPlaying() || audioService.isPaused())) {
					menu.add(STOP_GROUP_ID, index, 0, R.string.audio_context_menu_stop);
					if (audioService != null && audioService.getPosition() > 0) {
						menu.add(REWIND_GROUP_ID, index, 0, R.string.audio_context_menu_rewind);
					}
				} else if (cacheService.getPosition(item.uri) > 0) {
					menu.add(REWIND_GROUP_ID, index, 0, R.string.audio_context_menu_rewind);
				}
			} else {
				// Here the playlist's own state decides; play is hidden only when this row is
				// current and Playing, and pause also shows while Preparing.
				boolean isCurrent = isPlaylistPlaying() && playlist.isCurrentIndex(index);
				AudioService.PlaybackState state = playlist.state;
				if (!isCurrent || state != AudioService.PlaybackState.Playing) {
					menu.add(PLAY_GROUP_ID, index, 0, R.string.audio_context_menu_play);
				}
				if (isCurrent) {
					if (state == AudioService.PlaybackState.Playing ||
							state == AudioService.PlaybackState.Preparing) {
						menu.add(PAUSE_GROUP_ID, index, 0, R.string.audio_context_menu_pause);
					}
					if (state != AudioService.PlaybackState.Stopped) {
						menu.add(STOP_GROUP_ID, index, 0, R.string.audio_context_menu_stop);
					}
					if (audioService != null && audioService.getPosition() > 0) {
						menu.add(REWIND_GROUP_ID, index, 0, R.string.audio_context_menu_rewind);
					}
				} else if (cacheService.getPosition(item.uri) > 0) {
					menu.add(REWIND_GROUP_ID, index, 0, R.string.audio_context_menu_rewind);
				}

				// Delete is offered only when the file is in the cache.
				if (item != null && cacheService.isCached(item.uri)) {
					menu.add(DELETE_GROUP_ID, index, 0, R.string.audio_context_menu_delete);
				}
			}
		}

		if (shareEnabled) {
			menu.add(SHARE_GROUP_ID, index, 0, R.string.audio_context_menu_share);
		}
	}

	@Override
	protected final boolean isHomeActivity() {
		return false;
	}

	@Override
	public final String[] getActivityClasses() {
		// Class names come from a string-array resource.
		return getResources().getStringArray(R.array.activity_000_classes);
	}

	@Override
	protected final String getActivityType() {
		return "Podcast";
	}

	/**
	 * Opens the episode screen for the tapped row; FLAG_ACTIVITY_CLEAR_TOP brings an existing
	 * episode screen forward and closes any activities above it instead of stacking another. The
	 * playlist is passed through the manager's static slot, and the launch itself goes through
	 * AdLoader.showInterstitial wrapped in an IntentLauncher.
	 */
	@Override
	public final void onItemClick(int pos) {
		// Negative positions, such as RecyclerView's -1 for no position, are ignored.
		if (pos < 0) return;

		Intent intent = new Intent(Podcast_1604905731_7ea7b0e963.this,
				Podcast_1604905731_7ea7b0e963_Episode.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra(TRACK_INDEX_INTENT_KEY, pos);
		Podcast_1604905731_7ea7b0e963_PlaylistManager.setCurrentPlaylist(playlist);
		AdLoader.showInterstitial(this, new IntentLauncher(this, intent));
	}

	@Override
	protected final String getActivityTitle() {
		return getString(R.string.Podcast_1604905731_7ea7b0e963_activity_title);
	}

	@Override
	protected final boolean isAdEnabled() {
		return adManager.isEnabled(this, "none");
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

	/**
	 * On return from the settings screen, continues the pending ringtone request if write access
	 * was granted and a request is stored, otherwise clears it; super always runs.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case REQUEST_CODE_WRITE_SETTINGS:
			if (canWriteSettings()) {
				if (permissionRequestType != REQUEST_TYPE_INVALID &&
						permissionRequestItem != -1) {
					requestStoragePermissionAndSet(permissionRequestType, permissionRequestItem);
				}
			} else {
				permissionRequestType = REQUEST_TYPE_INVALID;
				permissionRequestItem = -1;
			}
			break;
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	/**
	 * Transport buttons. Play hands over the playlist and starts its current index, or 0 without a
	 * playlist; pause and stop just send the service action.
	 */
	@Override
	public void onClick(View view) {
		if (view != null) {
			int id = view.getId();
			if (id == R.id.play) {
				if (audioService != null) {
					audioService.setPlaylist(playlist);
					audioService.playerType = AUDIO_PLAYER_TYPE;
					Intent intent = new Intent(audioService.getPlayAction(), null,
							Podcast_1604905731_7ea7b0e963.this, audioService.getClass());
					int index = playlist != null ? playlist.getCurrentIndex() : 0;
					intent.putExtra(EXTRA_TRACK_INDEX, index);
					intent.putExtra(EXTRA_PLAYER_TYPE, AUDIO_PLAYER_TYPE);
					startService(intent);

					getAnalyticsEventName();
					getString(R.string.Podcast_1604905731_7ea7b0e963_activity_title);
				}
			} else if (id == R.id.pause) {
				if (audioService != null) {
					Intent intent = new Intent(audioService.getPauseAction(), null,
							Podcast_1604905731_7ea7b0e963.this, audioService.getClass());
					startService(intent);
				}
			} else if (id == R.id.stop) {
				if (audioService != null) {
					Intent intent = new Intent(audioService.getStopAction(), null,
							Podcast_1604905731_7ea7b0e963.this, audioService.getClass());
					startService(intent);
				}
			} else if (id == R.id.prev) {
				// If the service holds this playlist, previous and next are sent to it; otherwise
				// only the playlist's current index moves and the list is redrawn, without
				// starting audio.
				if (isPlaylistPlaying()) {
					Intent intent = new Intent(audioService.getPreviousAction(), null,
							Podcast_1604905731_7ea7b0e963.this, audioService.getClass());
					startService(intent);
				} else if (playlist != null) {
					playlist.previous();
					RecyclerView.Adapter adapter = recyclerView.getAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				} else {
					Toast.makeText(Podcast_1604905731_7ea7b0e963.this,
							R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}

			} else if (id == R.id.next) {
				if (isPlaylistPlaying()) {
					Intent intent = new Intent(audioService.getNextAction(), null,
							Podcast_1604905731_7ea7b0e963.this, audioService.getClass());
					startService(intent);
				} else if (playlist != null) {
					playlist.next(Playlist.AdvanceReason.MANUAL);
					RecyclerView.Adapter adapter = recyclerView.getAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				} else {
					Toast.makeText(Podcast_1604905731_7ea7b0e963.this,
							R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			} else if (id == R.id.indicator_shuffle) {
				Playlist.ShuffleMode shuffle = getPlayOrder();
				if (shuffle == Playlist.ShuffleMode.SEQUENTIAL) {
					shuffle = Playlist.ShuffleMode.SHUFFLE;
					getString(R.string.audio_shuffle_is_on);
				} else {
					shuffle = Playlist.ShuffleMode.SEQUENTIAL;
					getString(R.string.audio_shuffle_is_off);
				}
			} else if (id == R.id.indicator_repeat) {
				Playlist.RepeatMode repeat = Playlist.RepeatMode.OFF;
				switch (repeat) {
					case OFF:
						String msg = getString(R.string.repeating_current_song);
						setRepeatMode(Playlist.RepeatMode.ONE_TRACK, msg);
						break;
					case ONE_TRACK:
						msg = getString(R.string.repeating_all_songs);
						setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, msg);
						break;
					case ALL_TRACKS:
						msg = getString(R.string.repeat_is_off);
						setRepeatMode(Playlist.RepeatMode.OFF, msg);
						break;
				}
			}
		}
	}

	/**
	 * The menu item id is the row index set in onCreateItemContextMenu; -1 means the item is not
	 * from that menu and goes to super. Handled groups return true.
	 */
	@Override
	public boolean onContextItemSelected(MenuItem mi) {
		Playlist playlist = this.playlist;
		AudioService service = audioService;

		int index = mi.getItemId();
		boolean handled = index != -1;
		if (!handled) {
			return super.onContextItemSelected(mi);
		}

		switch (mi.getGroupId()) {
		// Download and play: a play PendingIntent for this track goes to the cache service, bound
		// or, if not, started with DOWNLOAD plus AUTOPLAY extras, so playback can begin when the
		// download finishes. Live streams and non-downloadable items are skipped.
		case DOWNLOAD_OPTION_GROUP_ID:
		{
			if (playlist != null) {
				AudioItem item = playlist.getItem(index);
				if (item != null) {
					if (item.isDownloadable()) {
						boolean isLive = item.type.isLiveStream();
						if (!isLive) {
							int requestCode = RequestCodes.next();
							PendingIntent contentIntent = Podcast_1604905731_7ea7b0e963.createPlayPendingIntent(this, playlist, index, item.title, requestCode);
							if (contentIntent != null) {
								AudioCacheService cacheService = audioCacheService;
								if (cacheService != null) {
									cacheService.download(item.uri, false, true, contentIntent);
								} else {
									Intent service2 = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DOWNLOAD", null,
											getApplicationContext(), AudioCacheService.class);
									service2.putExtra(EXTRA_FROM_URI, item.uri);
									service2.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY", true);
									service2.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY_INTENT", contentIntent);
									startService(service2);
								}
								getAnalyticsEventName();
								getString(R.string.Podcast_1604905731_7ea7b0e963_activity_title);
							} else {
								Toast.makeText(this, R.string.error_unable_to_start_audio_service, Toast.LENGTH_LONG).show();
							}
						}
					}
				}
			}
			break;
		}
		// Plain download with the same bound or started fallback but without autoplay.
		case DOWNLOAD_GROUP_ID:
		{
			if (playlist != null) {
				AudioItem item = playlist.getItem(index);
				if (item != null) {
					if (item.isDownloadable()) {
						boolean isLive = item.type.isLiveStream();
						if (!isLive) {
							Intent service2 = null;
							AudioCacheService cacheService = audioCacheService;
							if (cacheService != null) {
								cacheService.download(item.uri, false);
							} else {
								service2 = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DOWNLOAD", null,
										getApplicationContext(), AudioCacheService.class);
								service2.putExtra(EXTRA_FROM_URI, item.uri);
								service2.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY", false);
								startService(service2);
							}
						}
					}
				}
			}
			break;
		}
		// Cancelling needs the bound cache service; without it nothing happens.
		case CANCEL_DOWNLOAD_GROUP_ID:
		{
			if (playlist != null) {
				AudioCacheService cacheService = audioCacheService;
				if (cacheService != null) {
					AudioItem item = playlist.getItem(index);
					if (item != null) {
						cacheService.cancelDownload(item.uri);
					}
				}
			}
			break;
		}
		// Play and stream both go through playTrack; they differ only in which label the menu
		// offered.
		case PLAY_GROUP_ID:
		case STREAM_GROUP_ID:
		{
			playTrack(index);
			getAnalyticsEventName();
			getString(R.string.Podcast_1604905731_7ea7b0e963_activity_title);
			break;
		}
		case PAUSE_GROUP_ID:
		{
			// Pause and stop act only if the row is the service's current track of this playlist,
			// so a stale menu on another row has no effect.
			if (service != null && playlist != null) {
				boolean isCurrent = playlist.isSamePlaylist(service.getPlaylist()) &&
						playlist.isCurrentIndex(index);
				if (isCurrent) {
					service.playerType = AUDIO_PLAYER_TYPE;
					service.setAutoPlay(true);
					Intent serviceIntent = new Intent(service.getPauseAction(), null,
							Podcast_1604905731_7ea7b0e963.this, service.getClass());
					startService(serviceIntent);
				}
			}
			break;
		}
		case STOP_GROUP_ID:
		{
			if (service != null && playlist != null) {
				boolean isCurrent = playlist.isSamePlaylist(service.getPlaylist()) &&
						playlist.isCurrentIndex(index);
				if (isCurrent) {
					service.playerType = AUDIO_PLAYER_TYPE;
					service.setAutoPlay(true);
					Intent serviceIntent = new Intent(service.getStopAction(), null,
							Podcast_1604905731_7ea7b0e963.this, service.getClass());
					startService(serviceIntent);
				}
			}
			break;
		}
		case REWIND_GROUP_ID:
		{
			// For the current track, the service seeks to 0 and the stored position is cleared;
			// for other rows only the cache's stored position is reset, which needs the bound
			// cache service. The list is redrawn only if something changed.
			boolean isModified = false;
			if (service != null && playlist != null) {
				boolean isCurrent = playlist.isSamePlaylist(service.getPlaylist()) &&
						playlist.isCurrentIndex(index);
				if (isCurrent) {
					service.playerType = AUDIO_PLAYER_TYPE;
					service.setAutoPlay(true);
					service.seekTo(0);
					AudioCacheService cacheService = audioCacheService;
					if (cacheService != null) {
						cacheService.setPosition(playlist.getUri(index), 0);
					}
					isModified = true;
				} else {
					AudioCacheService cacheService = audioCacheService;
					if (cacheService != null) {
						cacheService.setPosition(playlist.getUri(index), 0);
						isModified = true;
					}
				}
				if (isModified) {
					RecyclerView.Adapter adapter = recyclerView.getAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				}
			}
			break;
		}
		// Deletes through the bound cache service or, if unbound, by starting its DELETE action;
		// the DELETED broadcast then shows the toast.
		case DELETE_GROUP_ID:
		{
			if (playlist != null) {
				AudioItem item = playlist.getItem(index);
				AudioCacheService cacheService = audioCacheService;
				if (item != null) {
					if (cacheService != null) {
						cacheService.delete(item.uri);
					} else {
						Intent serviceIntent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DELETE", null,
								getApplicationContext(), AudioCacheService.class);
						serviceIntent.putExtra(EXTRA_FROM_URI, item.uri);
						startService(serviceIntent);
					}
				}
			}
			break;
		}
		// Shares describeTrack's text as plain text, falling back to the activity title when that
		// text is empty.
		case SHARE_GROUP_ID:
		{
			String msg = null;
			if (shareEnabled) {
				if (playlist != null) {
					AudioItem item = playlist.getItem(index);
					if (item != null) {
						msg = describeTrack(item);
						if (msg.length() == 0) {
							String appTitle = ActivityUtils.getActivityTitle(this, trackIndex);
							msg = getString(R.string.listening_to, appTitle);
						}
						Intent sharingIntent = new Intent(Intent.ACTION_SEND);
						sharingIntent.setType("text/plain");
						sharingIntent.putExtra(Intent.EXTRA_TEXT, msg);
						startActivity(sharingIntent);
					} else {
						Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
					}
				} else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			}
			break;
		}
		// Ringtone, notification and alarm share one chain: with write access it goes to
		// requestStoragePermissionAndSet and then setAsRingtone, without it through
		// requestWriteSettingsPermission, the settings screen and onActivityResult first.
		case RINGTONE_GROUP_ID:
		{
			if (ringtoneEnabled) {
				if (canWriteSettings()) {
					requestStoragePermissionAndSet(REQUEST_TYPE_RINGTONE, index);
				} else {
					requestWriteSettingsPermission(REQUEST_TYPE_RINGTONE, index);
				}
			}
			break;
		}
		case NOTIFICATION_GROUP_ID:
		{
			if (notificationEnabled) {
				if (canWriteSettings()) {
					requestStoragePermissionAndSet(REQUEST_TYPE_NOTIFICATION, index);
				} else {
					requestWriteSettingsPermission(REQUEST_TYPE_NOTIFICATION, index);
				}
			}
			break;
		}
		case ALARMS_GROUP_ID:
		{
			if (alarmEnabled) {
				if (canWriteSettings()) {
					requestStoragePermissionAndSet(REQUEST_TYPE_ALARM, index);
				} else {
					requestWriteSettingsPermission(REQUEST_TYPE_ALARM, index);
				}
			}
			break;
		}
		// Only records the item and shows the progress dialog; the fetch itself starts in
		// onPrepareDialog.
		case DESCRIPTION_GROUP_ID:
		{
			if (playlist != null) {
				AudioItem item = playlist.getItem(index);
				if (item != null) {
					gettingTrackInfoItem = item;
					showDialog(GETTING_TRACK_INFO_DIALOG_ID);
				}
			}
			break;
		}
		default:
			return super.onContextItemSelected(mi);
		}

		return true;
	}

	/**
	 * Sets up the list, restores dialog and status state, reads autoplay from the launch intent,
	 * then obtains the playlist either by direct build or through the manager.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		localBroadcastManager = LocalBroadcastManager.getInstance(this);
		setActivityTitle(R.string.Podcast_1604905731_7ea7b0e963_activity_title);
		recyclerView = (RecyclerView) findViewById(R.id.recycler);
		recyclerView.setHasFixedSize(true);
		layoutManager = new LinearLayoutManager(this);
		recyclerView.setLayoutManager(layoutManager);

		boolean restoringTrackInfo;
		if (savedInstanceState != null) {
			restoringTrackInfo = savedInstanceState.getBoolean(SHOWING_TRACK_INFO_BUNDLE_KEY);
			showingTrackInfo = restoringTrackInfo;
			lastBadHtml = savedInstanceState.getString(BAD_HTML_LAST_BUNDLE_KEY);
			// A saved in-flight item counts as restoring track info even if the dialog itself was
			// not showing.
			gettingTrackInfoItem = (AudioItem) savedInstanceState.getParcelable(GETTING_TRACK_INFO_ITEM_BUNDLE_KEY);
			if (gettingTrackInfoItem != null) {
				restoringTrackInfo = true;
			}
			trackInfoTitle = savedInstanceState.getString(TRACK_INFO_TITLE_BUNDLE_KEY);
			trackInfoAlbum = savedInstanceState.getString(TRACK_INFO_ALBUM_BUNDLE_KEY);
			trackInfoArtist = savedInstanceState.getString(TRACK_INFO_ARTIST_BUNDLE_KEY);
			trackInfoYear = savedInstanceState.getString(TRACK_INFO_YEAR_BUNDLE_KEY);
			trackInfoShoutcast = savedInstanceState.getString(TRACK_INFO_SHOUTCAST_BUNDLE_KEY);
			trackInfoDescription = savedInstanceState.getString(TRACK_INFO_DESCRIPTION_BUNDLE_KEY);
			trackInfoScrollY = savedInstanceState.getInt(TRACK_INFO_SCROLL_Y_BUNDLE_KEY, 0);
			statusText = savedInstanceState.getString(STATUS_TEXT_BUNDLE_KEY);
			if (statusText != null) {
				setStatusText(statusText);
			}
			progressWhenReady = savedInstanceState.getBoolean(START_PROGRESS_WHEN_ACTION_READY_BUNDLE_KEY);
			needRefreshAction = savedInstanceState.getBoolean(NEED_REFRESH_ACTION_BUNDLE_KEY);
			playlistExpandable = savedInstanceState.getBoolean(PLAYLIST_IS_EXPANDABLE_BUNDLE_KEY);
		} else {
			restoringTrackInfo = false;
		}

		Intent intent = getIntent();
		// Autoplay is read only on a fresh start, so recreation after rotation does not replay.
		if ((intent != null) && (savedInstanceState == null)) {
			autoPlayTrack = intent.getIntExtra("AutoPlayTrack", -1);
			intent.getBooleanExtra("fromNotification", false);
		}
		autoPlayPending = false;

		// When the manager is idle, an expandable playlist is requested by load, and a fixed one
		// is built at once from the four arrays and shown; when the manager is busy, its pending
		// broadcast will deliver the playlist, and the spinner restarts if it is expanding.
		if (!Podcast_1604905731_7ea7b0e963_PlaylistManager.isLoadingOrExpanding(this)) {
			playlistExpandable = Playlist.isExpandable(this, R.array.Podcast_1604905731_7ea7b0e963_track_types,
					R.array.Podcast_1604905731_7ea7b0e963_track_files);
			if (playlistExpandable) {
				needRefreshAction = true;
				// Max age is one day normally and 0 while track info is being shown or restored.
				loadPlaylist(!showingTrackInfo && !restoringTrackInfo ? ONE_DAY_MILLIS : 0L);
			} else {
				Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(this);
				expander.id = "Podcast_1604905731_7ea7b0e963/podcast_playlist_115";
				Playlist.PlaylistExpander tracksExpander = expander.addTracks(this,
						R.array.Podcast_1604905731_7ea7b0e963_track_files,
						R.array.Podcast_1604905731_7ea7b0e963_track_titles,
						R.array.Podcast_1604905731_7ea7b0e963_track_descriptions,
						R.array.Podcast_1604905731_7ea7b0e963_track_types);
				tracksExpander.source = Playlist.PlaylistSource.MANUAL;
				tracksExpander.shuffleMode = getPlayOrder();
				tracksExpander.repeatMode = Playlist.RepeatMode.OFF;
				tracksExpander.activityClassName = "com.mivorio.dev468896.app500418.Podcast_1604905731_7ea7b0e963_Episode";
				playlist = tracksExpander.build();
				updateRecyclerAdapter();
			}
		} else {
			if (savedInstanceState == null) {
				// Both flags get the same value; on recreation the bundle already supplied them.
				needRefreshAction = playlistExpandable = Playlist.isExpandable(this,
						R.array.Podcast_1604905731_7ea7b0e963_track_types,
						R.array.Podcast_1604905731_7ea7b0e963_track_files);
			}
			if (Podcast_1604905731_7ea7b0e963_PlaylistManager.isExpanding(this)) {
				startRefreshAnimation();
			}
		}

		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		AdLoader.loadBanner(this, (LinearLayout) findViewById(R.id.contentAdLayout));
		Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		if (display != null) {
			displayRotation = display.getRotation();
		}
	}

	/**
	 * The info dialog is created once and its inflated view kept in trackInfoView, so
	 * onPrepareDialog and onSaveInstanceState can reach its fields and scroll.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch (id) {
			case TRACK_INFO_DIALOG_ID: {
				trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);

				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setCancelable(true);
				builder.setView(trackInfoView);
				builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public final void onClick(DialogInterface dialog, int which) {
						Podcast_1604905731_7ea7b0e963.this.showingTrackInfo = false;
					}
				});
				builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public final void onCancel(DialogInterface dialog) {
						Podcast_1604905731_7ea7b0e963.this.showingTrackInfo = false;
					}
				});
				dialog = builder.create();
				break;
			}
			case GETTING_TRACK_INFO_DIALOG_ID: {
				ProgressDialog dlg = new ProgressDialog(this);
				String msg = getString(R.string.getting_track_info);
				dlg.setMessage(msg);
				dlg.setIndeterminate(true);
				dlg.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public final void onCancel(DialogInterface d) {
						// Cancelling the progress dialog cancels the running task and forgets the
						// item so no result reopens the info dialog.
						if (Podcast_1604905731_7ea7b0e963.this.trackInfoTask != null) {
							Podcast_1604905731_7ea7b0e963.this.trackInfoTask.cancel(true);
							Podcast_1604905731_7ea7b0e963.this.trackInfoTask = null;
							Podcast_1604905731_7ea7b0e963.this.gettingTrackInfoItem = null;
							removeDialog(GETTING_TRACK_INFO_DIALOG_ID);
						}
					}
				});
				dialog = dlg;
				break;
			}
			default:
				dialog = super.onCreateDialog(id);
				break;
		}
		return dialog;
	}

	/**
	 * Pins share as an action with an icon from API 14, and keeps refresh only for expandable
	 * playlists, starting its spinner here if a refresh was requested before the menu existed.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.podcast_list_options_menu, menu);
		if (shareMenuVisible) {
			MenuItem shareItem = menu.findItem(R.id.share);
			if (shareItem != null) {
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
					shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
				}
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
					shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
					shareItem.setIcon(R.drawable.ic_share_black_24dp);
				}
			}
		} else {
			menu.removeItem(R.id.share);
		}
		if (needRefreshAction) {
			refreshMenuItem = menu.findItem(R.id.refresh);
			if (progressWhenReady) {
				startRefreshAnimation();
			}
		} else {
			refreshMenuItem = null;
			menu.removeItem(R.id.refresh);
		}
		boolean result = super.createOptionsMenu(inflater, menu);
		return result;
	}

	/**
	 * Cancels any info fetch so its callbacks do not reach a destroyed activity.
	 */
	@Override
	public void onDestroy() {
		if (trackInfoTask != null) {
			trackInfoTask.cancel(true);
			trackInfoTask = null;
		}
		gettingTrackInfoItem = null;
		audioService = null;

		super.onDestroy();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem mi) {
		Playlist playlist = this.playlist;

		boolean handled = true;

		switch (mi.getItemId()) {
			// The break inside the if leaves the switch, so the no-current-track toast appears
			// only when no track of this playlist is current in the service.
			case R.id.goto_current_track: {
				if (playlist != null && audioService != null) {
					boolean isSamePlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
					int currentTrackIndex = playlist.getCurrentIndex();
					if (isSamePlaylist && currentTrackIndex != -1) {
						Intent intent = new Intent(Podcast_1604905731_7ea7b0e963.this,
								Podcast_1604905731_7ea7b0e963_Episode.class);
						intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						intent.putExtra(TRACK_INDEX_INTENT_KEY, currentTrackIndex);
						Podcast_1604905731_7ea7b0e963_PlaylistManager.setCurrentPlaylist(playlist);
						startActivity(intent);
						break;
					}
				}
				Toast msg = Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG);
				msg.show();
				break;
			}
			case R.id.preferences: {
				Intent intent = new Intent(this, PodcastPreferences.class);
				startActivity(intent);
				break;
			}
			// Saves scroll before expanding so the restored list returns to the same row.
			case R.id.refresh: {
				saveScrollPosition();
				expandPlaylist();
				getAnalyticsEventName();
				getString(R.string.Podcast_1604905731_7ea7b0e963_activity_title);
				break;
			}
			case R.id.repeat_mode_all: {
				if (playlist != null) {
					Playlist.RepeatMode repeatMode = Playlist.RepeatMode.ALL_TRACKS;
					setRepeatMode(repeatMode, null);
				} else {
					handled = false;
				}
				break;
			}
			case R.id.repeat_mode_off: {
				if (playlist != null) {
					Playlist.RepeatMode repeatMode = Playlist.RepeatMode.OFF;
					setRepeatMode(repeatMode, null);
				} else {
					handled = false;
				}
				break;
			}
			case R.id.repeat_mode_single: {
				if (playlist != null) {
					Playlist.RepeatMode repeatMode = Playlist.RepeatMode.ONE_TRACK;
					setRepeatMode(repeatMode, null);
				} else {
					handled = false;
				}
				break;
			}
			// Share text priority: the service's now-playing text plus URI when prepared, ignoring
			// the no_track placeholder; then describeTrack of the playlist's current item; then
			// the activity title. Example: now playing "Ep 3" gives listening_to("Ep 3") followed
			// by a space and the URI.
			case R.id.share: {
				String msg = "";
				if (audioService != null && audioService.isPrepared()) {
					String appTitle = audioService.getNowPlayingText();
					if (appTitle != null && appTitle.length() > 0 &&
							!appTitle.equals(getString(R.string.no_track))) {
						msg = getString(R.string.listening_to, appTitle);
					}
					AudioItem item = audioService.getCurrentItem();
					if (item != null) {
						String plus = msg.length() > 0 ? " " : "";
						msg += plus + item.uri;
					}
				} else if (playlist != null &&
						playlist.getCurrentIndex() != -1) {
					AudioItem item = playlist.getCurrentItem();
					msg = describeTrack(item);
				}
				if (msg.length() == 0) {
					String appTitle = ActivityUtils.getActivityTitle(this, trackIndex);
					msg = getString(R.string.listening_to, appTitle);
				}

				Intent sharingIntent = new Intent(Intent.ACTION_SEND);
				sharingIntent.setType("text/plain");
				sharingIntent.putExtra(Intent.EXTRA_TEXT, msg);

				startActivity(sharingIntent);
				break;
			}
			case R.id.shuffle_mode_off: {
				Playlist.ShuffleMode playOrder = Playlist.ShuffleMode.SEQUENTIAL;
				handled = false;
				break;
			}
			case R.id.shuffle_mode_on: {
				Playlist.ShuffleMode playOrder = Playlist.ShuffleMode.SHUFFLE;
				handled = false;
				break;
			}
			case R.id.stop: {
				if (audioService != null) {
					Intent intent = new Intent(audioService.getStopAction(), null,
							Podcast_1604905731_7ea7b0e963.this, audioService.getClass());
					startService(intent);
				}
				break;
			}
			default: {
				handled = false;
				break;
			}
		}

		// Unhandled items fall through to super.
		return handled || super.onOptionsItemSelected(mi);
	}

	@Override
	public void onPause() {
		super.onPause();

		// Scroll position is saved whenever the screen leaves the foreground.
		saveScrollPosition();

		retainingInstance = false;
	}

	/**
	 * For the info dialog, each section's heading, divider and text are shown only when the value
	 * is non-empty and hidden with GONE otherwise. For the progress dialog, the fetch is started
	 * here according to the item type.
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);

		if (id == TRACK_INFO_DIALOG_ID) {
			if (showingTrackInfo && trackInfoView != null) {
				TextView titleView = (TextView) trackInfoView.findViewById(R.id.title_text);
				if (titleView != null) {
					String title = (trackInfoTitle != null && trackInfoTitle.length() > 0)
							? trackInfoTitle
							: getString(R.string.track_has_no_title);
					titleView.setText(title);
				}

				View heading;
				View line;
				TextView txt;

				heading = trackInfoView.findViewById(R.id.artist_heading);
				line = trackInfoView.findViewById(R.id.artist_line);
				txt = (TextView) trackInfoView.findViewById(R.id.artist_text);
				if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
					if (heading != null) heading.setVisibility(View.VISIBLE);
					if (line != null) line.setVisibility(View.VISIBLE);
					if (txt != null) {
						txt.setText(trackInfoArtist);
						txt.setVisibility(View.VISIBLE);
					}
				} else {
					if (heading != null) heading.setVisibility(View.GONE);
					if (line != null) line.setVisibility(View.GONE);
					if (txt != null) txt.setVisibility(View.GONE);
				}

				heading = trackInfoView.findViewById(R.id.album_heading);
				line = trackInfoView.findViewById(R.id.album_line);
				txt = (TextView) trackInfoView.findViewById(R.id.album_text);
				if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
					if (heading != null) heading.setVisibility(View.VISIBLE);
					if (line != null) line.setVisibility(View.VISIBLE);
					if (txt != null) {
						txt.setText(trackInfoAlbum);
						txt.setVisibility(View.VISIBLE);
					}
				} else {
					if (heading != null) heading.setVisibility(View.GONE);
					if (line != null) line.setVisibility(View.GONE);
					if (txt != null) txt.setVisibility(View.GONE);
				}

				heading = trackInfoView.findViewById(R.id.year_heading);
				line = trackInfoView.findViewById(R.id.year_line);
				txt = (TextView) trackInfoView.findViewById(R.id.year_text);
				if (trackInfoYear != null && trackInfoYear.length() > 0) {
					if (heading != null) heading.setVisibility(View.VISIBLE);
					if (line != null) line.setVisibility(View.VISIBLE);
					if (txt != null) {
						txt.setText(trackInfoYear);
						txt.setVisibility(View.VISIBLE);
					}
				} else {
					if (heading != null) heading.setVisibility(View.GONE);
					if (line != null) line.setVisibility(View.GONE);
					if (txt != null) txt.setVisibility(View.GONE);
				}

				heading = trackInfoView.findViewById(R.id.shoutcast_heading);
				line = trackInfoView.findViewById(R.id.shoutcast_line);
				txt = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
				if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
					if (heading != null) heading.setVisibility(View.VISIBLE);
					if (line != null) line.setVisibility(View.VISIBLE);
					if (txt != null) {
						txt.setText(trackInfoShoutcast);
						txt.setVisibility(View.VISIBLE);
					}
				} else {
					if (heading != null) heading.setVisibility(View.GONE);
					if (line != null) line.setVisibility(View.GONE);
					if (txt != null) txt.setVisibility(View.GONE);
				}

				heading = trackInfoView.findViewById(R.id.description_heading);
				line = trackInfoView.findViewById(R.id.description_line);
				txt = (TextView) trackInfoView.findViewById(R.id.description_text);
				if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
					if (heading != null) heading.setVisibility(View.VISIBLE);
					if (line != null) line.setVisibility(View.VISIBLE);
					if (txt != null) {
						txt.setText(trackInfoDescription);
						txt.setVisibility(View.VISIBLE);
						final ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
						if (scrollView != null) {
							// Posted so the scroll is applied after layout; a ScrollView cannot
							// scroll before its child has been measured.
							scrollView.post(new Runnable() {
								@Override
								public final void run() {
									scrollView.scrollTo(0, trackInfoScrollY);
								}
							});
						}
					}
				} else {
					if (heading != null) heading.setVisibility(View.GONE);
					if (line != null) line.setVisibility(View.GONE);
					if (txt != null) txt.setVisibility(View.GONE);
				}
			}
		} else if (id == GETTING_TRACK_INFO_DIALOG_ID) {
			final AudioItem trackInfoItem = gettingTrackInfoItem;
			if (trackInfoItem != null) {
				// Live streams use a Downloader for stream statistics, unless the same URI failed
				// last time, in which case the empty result is shown at once.
				boolean isLiveStream = trackInfoItem.type.isLiveStream();
				if (isLiveStream) {
					boolean isNewBad = isNewBadHtml(trackInfoItem.uri);
					if (isNewBad) {
						gettingTrackInfoItem = trackInfoItem;
						Downloader.DownloadListener2 listener = new Downloader.DownloadListener2() {
							@Override
							public void onDownloadComplete(DownloadResult result) {
								fetchTrackInfo(trackInfoItem, result);
							}

							@Override
							public void onDownloadError(String streamUri, int code) {
								trackInfoTask = null;
								gettingTrackInfoItem = null;
								// Remembering the failed URI lets the next request for the same
								// stream skip the network.
								lastBadHtml = trackInfoItem.uri;
								removeDialog(GETTING_TRACK_INFO_DIALOG_ID);
							}
						};
						Downloader downloader = new Downloader(listener);
						trackInfoTask = downloader;
						downloader.execute(trackInfoItem.uri);
						// The Downloader's callbacks end the flow. fetchTrackInfo and onDownloadError
						// both drop the progress dialog.
						return;
					}
					DownloadResult errorResult = DownloadResult.empty();
					fetchTrackInfo(trackInfoItem, errorResult);
					return;
				}

				gettingTrackInfoItem = trackInfoItem;
				// Shared by the asset and URI metadata tasks: it closes the progress dialog and
				// shows title, album, artist and year with the item's description.
				MetadataListener receiver = new MetadataListener() {
					@Override
					public void onMetadataLoaded(TrackInfo info) {
						trackInfoTask = null;
						gettingTrackInfoItem = null;
						removeDialog(GETTING_TRACK_INFO_DIALOG_ID);
						trackInfoTitle = info.title;
						trackInfoAlbum = info.album;
						trackInfoArtist = info.artist;
						trackInfoYear = info.year;
						trackInfoShoutcast = "";
						trackInfoDescription = trackInfoItem.description;
						trackInfoScrollY = 0;
						showingTrackInfo = true;
						showDialog(TRACK_INFO_DIALOG_ID);
					}
				};
				if (trackInfoItem.isAsset()) {
					AssetInfoTask assetInfoTask = new AssetInfoTask(receiver);
					trackInfoTask = assetInfoTask;
					try {
						String fileName = trackInfoItem.uri;
						String folder = playlist != null ? playlist.folder : null;
						// Example: folder "podcast" and URI "ep1.mp3" give "podcast/ep1.mp3"; a
						// null or empty folder gives "ep1.mp3".
						String path = folder != null && !"".equals(folder) ? folder + "/" + fileName : fileName;
						assetInfoTask.execute(new AssetFileDescriptor[]{getAssets().openFd(path)});
						return;
					} catch (IOException e) {
						e.printStackTrace();
						trackInfoTask = null;
						gettingTrackInfoItem = null;
						if (mainHandler != null) {
							mainHandler.post(new Runnable() {
								@Override
								public final void run() {
									removeDialog(GETTING_TRACK_INFO_DIALOG_ID);
									Podcast_1604905731_7ea7b0e963.this.trackInfoTitle = trackInfoItem.title;
									Podcast_1604905731_7ea7b0e963.this.trackInfoAlbum = "";
									Podcast_1604905731_7ea7b0e963.this.trackInfoArtist = "";
									Podcast_1604905731_7ea7b0e963.this.trackInfoYear = "";
									Podcast_1604905731_7ea7b0e963.this.trackInfoShoutcast = "";
									Podcast_1604905731_7ea7b0e963.this.trackInfoDescription = trackInfoItem.description;
									Podcast_1604905731_7ea7b0e963.this.trackInfoScrollY = 0;
									showingTrackInfo = true;
									showDialog(TRACK_INFO_DIALOG_ID);
								}
							});
						}
						return;
					}
				}
				MetadataLoadTask metadataLoadTask = new MetadataLoadTask(receiver);
				trackInfoTask = metadataLoadTask;
				metadataLoadTask.execute(trackInfoItem.uri);
				return;
			}
			// No item to fetch: the progress dialog is removed in a posted runnable rather than
			// within its own prepare call.
			if (mainHandler != null) {
				mainHandler.post(new Runnable() {
					@Override
					public final void run() {
						removeDialog(GETTING_TRACK_INFO_DIALOG_ID);
					}
				});
			}
		}
	}

	/**
	 * goto_current_track is visible under the same condition its handler checks: the service holds
	 * this playlist and it has a current index.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		MenuItem item = menu.findItem(R.id.goto_current_track);
		if (item != null) {
			boolean enabled = false;
			if (playlist != null && audioService != null) {
				boolean isCurrent = playlist.isSamePlaylist(audioService.getPlaylist());
				int currentTrack = playlist.getCurrentIndex();
				if (isCurrent && currentTrack != -1) {
					enabled = true;
				}
			}
			item.setVisible(enabled);
		}

		boolean result = super.onPrepareOptionsMenu(menu);
		return result;
	}

	/**
	 * The request code equals the request type; on a grant the stored item is set, and the pending
	 * request is cleared afterwards whether or not it was granted.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
		switch (requestCode) {
			case REQUEST_TYPE_RINGTONE:
				if (grantResults.length > 0
						&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					setAsRingtone(permissionRequestItem, RingtoneManager.TYPE_RINGTONE);
				}
				break;
			case REQUEST_TYPE_NOTIFICATION:
				if (grantResults.length > 0
						&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					setAsRingtone(permissionRequestItem, RingtoneManager.TYPE_NOTIFICATION);
				}
				break;
			case REQUEST_TYPE_ALARM:
				if (grantResults.length > 0
						&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					setAsRingtone(permissionRequestItem, RingtoneManager.TYPE_ALARM);
				}
				break;
			default:
				super.onRequestPermissionsResult(requestCode, permissions, grantResults);
				break;
		}
		permissionRequestType = REQUEST_TYPE_INVALID;
		permissionRequestItem = -1;
	}

	/**
	 * For expandable playlists, reads the manager's last status: an expanded list is expanded
	 * again and a saved one reloaded with a one-day max age.
	 */
	@Override
	protected void onRestart() {
		super.onRestart();
		if (playlistExpandable) {
			AdLoader.reset();
			PlaylistStatus status = Podcast_1604905731_7ea7b0e963_PlaylistManager.readStatus(this);
			if (status == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			} else if (status == PlaylistStatus.SAVED) {
				loadPlaylist(ONE_DAY_MILLIS);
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
		// Records that a configuration change is retaining the instance; onPause clears the flag.
		retainingInstance = true;
		return super.onRetainCustomNonConfigurationInstance();
	}

	/**
	 * The scroll offset is read from the live view only while the info dialog is showing;
	 * otherwise the key is not written and onCreate defaults it to 0.
	 */
	@Override
	public void onSaveInstanceState(Bundle out) {
		super.onSaveInstanceState(out);

		AudioItem item = gettingTrackInfoItem;
		if (item != null) {
			out.putParcelable(GETTING_TRACK_INFO_ITEM_BUNDLE_KEY, item);
		}
		out.putString(BAD_HTML_LAST_BUNDLE_KEY, lastBadHtml);
		out.putBoolean(SHOWING_TRACK_INFO_BUNDLE_KEY, showingTrackInfo);
		if (showingTrackInfo) {
			if (trackInfoView != null) {
				View sv = trackInfoView.findViewById(R.id.scrollview);
				if (sv != null) {
					trackInfoScrollY = sv.getScrollY();
					out.putInt(TRACK_INFO_SCROLL_Y_BUNDLE_KEY, trackInfoScrollY);
				}
			}
		}
		out.putString(TRACK_INFO_TITLE_BUNDLE_KEY, trackInfoTitle);
		out.putString(TRACK_INFO_ALBUM_BUNDLE_KEY, trackInfoAlbum);
		out.putString(TRACK_INFO_ARTIST_BUNDLE_KEY, trackInfoArtist);
		out.putString(TRACK_INFO_YEAR_BUNDLE_KEY, trackInfoYear);
		out.putString(TRACK_INFO_SHOUTCAST_BUNDLE_KEY, trackInfoShoutcast);
		out.putString(TRACK_INFO_DESCRIPTION_BUNDLE_KEY, trackInfoDescription);

		out.putBoolean(START_PROGRESS_WHEN_ACTION_READY_BUNDLE_KEY, progressWhenReady);
		out.putBoolean(NEED_REFRESH_ACTION_BUNDLE_KEY, needRefreshAction);
		out.putBoolean(PLAYLIST_IS_EXPANDABLE_BUNDLE_KEY, playlistExpandable);
		out.putString(STATUS_TEXT_BUNDLE_KEY, statusText);
	}

	/**
	 * Binds the playback service with its START action, while the cache service is both started
	 * and bound with BIND_IMPORTANT; a started service keeps running after unbind until it stops
	 * itself. Each receiver is registered only if its field is null, matching the unregister in
	 * onStop.
	 */
	@Override
	public void onStart() {
		super.onStart();
		playerType = PodcastPreferences.getPlayerType(this);

		// onServiceConnected arrives asynchronously, so the binding flag keeps a quick restart
		// from binding twice.
		if (!serviceBound && !serviceBinding) {
			serviceBinding = true;
			Intent intent = new Intent("com.mivorio.dev468896.app500418.audio.action.START", null,
					Podcast_1604905731_7ea7b0e963.this, AudioService.class);
			intent.putExtra(EXTRA_PLAYER_TYPE, AUDIO_PLAYER_TYPE);
			bindService(intent, audioServiceConnection, Context.BIND_AUTO_CREATE);
		}
		if (!audioCacheBound && !audioCacheBinding) {
			audioCacheBinding = true;
			Intent intent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.START", null,
					getApplicationContext(), AudioCacheService.class);
			startService(intent);
			int flags = Context.BIND_AUTO_CREATE | Context.BIND_IMPORTANT;
			bindService(intent, audioCacheConnection, flags);
		} else if (audioCacheBound && audioCacheService != null) {
			audioCacheService.mergeAndDelete("audio_cache.dat");
			audioCacheService.setCurrentFile("Podcast_1604905731_7ea7b0e963_cache.dat");
		}

		if (audioCacheReceiver == null) {
			IntentFilter filter = new IntentFilter("com.mivorio.dev468896.app500418.AudioCache.broadcast.DOWNLOADED");
			filter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.STATUS_CHANGE");
			filter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.ALREADY_IN_CACHE");
			filter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.DELETED");
			filter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.LOADED");
			filter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.CANCELLED");
			filter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			audioCacheReceiver = new AudioCacheServiceReceiver();
			if (audioCacheReceiver != null) {
				localBroadcastManager.registerReceiver(audioCacheReceiver, filter);
			}
		}

		if (audioServiceReceiver == null) {
			IntentFilter filter = new IntentFilter("com.mivorio.dev468896.app500418.broadcast.STATE_CHANGED");
			filter.addAction("com.mivorio.dev468896.app500418.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.mivorio.dev468896.app500418.broadcast.POSITION_CHANGED");
			filter.addAction("com.mivorio.dev468896.app500418.broadcast.TRACK_CHANGED");
			filter.addAction("com.mivorio.dev468896.app500418.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			audioServiceReceiver = new AudioServiceReceiver();
			if (audioServiceReceiver != null)
				localBroadcastManager.registerReceiver(audioServiceReceiver, filter);
		}

		if (setRingtoneReceiver == null) {
			IntentFilter filter = new IntentFilter("com.mivorio.dev468896.app500418.SetRingtoneService.RINGTONE_SET");
			filter.addAction("com.mivorio.dev468896.app500418.SetRingtoneService.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			setRingtoneReceiver = new SetRingtoneReceiver();
			if (setRingtoneReceiver != null) {
				localBroadcastManager.registerReceiver(setRingtoneReceiver, filter);
			}
		}

		if (playlistManagerReceiver == null) {
			IntentFilter filter = new IntentFilter("com.mivorio.dev468896.app500418.Podcast_1604905731_7ea7b0e963.PlaylistManager.broadcast.PLAYLIST_LOADED");
			filter.addAction("com.mivorio.dev468896.app500418.Podcast_1604905731_7ea7b0e963.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction("com.mivorio.dev468896.app500418.Podcast_1604905731_7ea7b0e963.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction("com.mivorio.dev468896.app500418.Podcast_1604905731_7ea7b0e963.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction("com.mivorio.dev468896.app500418.Podcast_1604905731_7ea7b0e963.PlaylistManager.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistManagerReceiver = new PlaylistManagerReceiver();
			if (playlistManagerReceiver != null) {
				localBroadcastManager.registerReceiver(playlistManagerReceiver, filter);
			}
		}
	}

	/**
	 * Saves an expandable playlist unless the manager is already saving or expanding, cancels
	 * sync, unbinds both services, detaches the cache from the adapter, unregisters every
	 * receiver, drops cached views and stops the spinner.
	 */
	@Override
	public void onStop() {
		super.onStop();

		if (playlistExpandable) {
			if (!Podcast_1604905731_7ea7b0e963_PlaylistManager.isSavingOrExpanding(this)) {
				savePlaylist();
			}
		}

		if (cacheSyncTask != null) {
			cacheSyncTask.cancel(true);
			cacheSyncTask = null;
		}
		if (serviceBound) {
			unbindService(audioServiceConnection);
			serviceBound = false;
			serviceBinding = false;
		}
		PlaylistAdapter2 adapter = (PlaylistAdapter2) recyclerView.getAdapter();
		if (adapter != null) adapter.setCache((CacheSnapshot) null);
		AudioCacheService.release(this, audioCacheService);
		if (audioCacheBound) {
			unbindService(audioCacheConnection);
			audioCacheBound = false;
			audioCacheBinding = false;
			audioCacheService = null;
		}
		if (audioCacheReceiver != null) {
			localBroadcastManager.unregisterReceiver(audioCacheReceiver);
			audioCacheReceiver = null;
		}
		if (audioServiceReceiver != null) {
			localBroadcastManager.unregisterReceiver(audioServiceReceiver);
			audioServiceReceiver = null;
		}
		if (setRingtoneReceiver != null) {
			localBroadcastManager.unregisterReceiver(setRingtoneReceiver);
			setRingtoneReceiver = null;
		}
		if (playlistManagerReceiver != null) {
			localBroadcastManager.unregisterReceiver(playlistManagerReceiver);
			playlistManagerReceiver = null;
		}

		trackTitleView = null;
		seekBar = null;

		stopRefreshAnimation();
	}

	@Override
	protected void onUserLeaveHint() {
	}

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
	 * Receives the manager's load, expand and error results and installs the new playlist on
	 * screen and in the service.
	 */
	public class PlaylistManagerReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("com.mivorio.dev468896.app500418.Podcast_1604905731_7ea7b0e963.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
				// Computed before the field is replaced; the service counts as current when it has
				// no playlist or the same one.
				boolean playlistIsCurrent = audioService != null &&
						(audioService.getPlaylist() == null ||
						audioService.getPlaylist().isSamePlaylist(playlist));
				Playlist.RepeatMode repeatMode = Playlist.RepeatMode.OFF;
				Playlist.ShuffleMode shuffleMode = getPlayOrder();
				// Repeat resets to OFF and play order is reapplied, the service is synced, the
				// list redrawn, and the loaded list saved back.
				Playlist loadedPlaylist = Podcast_1604905731_7ea7b0e963_PlaylistManager.getCurrentPlaylist();
				if (loadedPlaylist != null) {
					playlist = loadedPlaylist;
					playlist.repeatMode = repeatMode;
					playlist.shuffleMode = shuffleMode;
					syncServicePlaylist(playlist);

					updateRecyclerAdapter();

					savePlaylist();
					if (playlistIsCurrent) {
						audioService.setPlaylist(playlist);
						audioService.playerType = AUDIO_PLAYER_TYPE;
					}

					supportInvalidateOptionsMenu();
				}
			} else if ("com.mivorio.dev468896.app500418.Podcast_1604905731_7ea7b0e963.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
				// No saved playlist was available, so it is built from the resource arrays
				// instead.
				expandPlaylist();
			} else if ("com.mivorio.dev468896.app500418.Podcast_1604905731_7ea7b0e963.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
				// Same handling as a load, except no save here, since expandPlaylist already asked
				// for one after expanding.
				boolean playlistIsCurrent = audioService != null &&
						(audioService.getPlaylist() == null ||
						audioService.getPlaylist().isSamePlaylist(playlist));
				Playlist.RepeatMode repeatMode = Playlist.RepeatMode.OFF;
				Playlist.ShuffleMode shuffleMode = getPlayOrder();
				Playlist loadedPlaylist = Podcast_1604905731_7ea7b0e963_PlaylistManager.getCurrentPlaylist();
				if (loadedPlaylist != null) {
					playlist = loadedPlaylist;
					playlist.repeatMode = repeatMode;
					playlist.shuffleMode = shuffleMode;
					syncServicePlaylist(playlist);

					updateRecyclerAdapter();

					if (playlistIsCurrent) {
						audioService.setPlaylist(playlist);
						audioService.playerType = AUDIO_PLAYER_TYPE;
					}

					supportInvalidateOptionsMenu();
				}
				stopRefreshAnimation();
			} else if ("com.mivorio.dev468896.app500418.Podcast_1604905731_7ea7b0e963.PlaylistManager.broadcast.ERROR".equals(action)) {
				String statusName = intent.getStringExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.STATUS");
				if (statusName != null) {
					// valueOf throws IllegalArgumentException for a name outside PlaylistStatus.
					PlaylistStatus status = PlaylistStatus.valueOf(statusName);
					switch (status) {
						case ERROR_EXPANDING:
							stopRefreshAnimation();
							// The feed could not be had: say so rather than leave the list empty.
							Toast.makeText(Podcast_1604905731_7ea7b0e963.this, R.string.playback_error_no_playlist, Toast.LENGTH_LONG).show();
							break;
						default:
							break;
					}
				}
			}
		}
	}

	/**
	 * Keeps rows in step with the cache service: redraws on status changes, toasts deletions of
	 * this playlist's files, re-syncs when one of this screen's two cache files has loaded, and
	 * shows error messages.
	 */
	public class AudioCacheServiceReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context c, Intent i) {
			String action = i.getAction();
			if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.STATUS_CHANGE".equals(action)) {
				RecyclerView.Adapter adapter = recyclerView.getAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			} else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.DOWNLOADED".equals(action) ||
					"com.mivorio.dev468896.app500418.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action)) {
				String uri = i.getStringExtra(EXTRA_FROM_URI);
				if (uri != null && uri.length() > 0 && playlist != null) {
					playlist.indexOfUri(uri);
				}
			} else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.DELETED".equals(action)) {
				String uri = i.getStringExtra(EXTRA_FROM_URI);
				if (uri != null && uri.length() > 0 && playlist != null) {
					int index = playlist.indexOfUri(uri);
					// Deletions of URIs not in this playlist produce no toast.
					if (index != -1) {
						Toast.makeText(Podcast_1604905731_7ea7b0e963.this, R.string.downloaded_file_deleted, Toast.LENGTH_LONG).show();
					}
				}
			} else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.LOADED".equals(action)) {
				String fileName = i.getStringExtra("com.mivorio.dev468896.app500418.extra.FILENAME");
				// Only audio_cache.dat and this screen's own cache file trigger a re-sync.
				if (fileName != null && (fileName.equals("audio_cache.dat") || fileName.equals("Podcast_1604905731_7ea7b0e963_cache.dat"))) {
					cacheSyncTask = new CacheSyncTask();
					if (cacheSyncTask != null) cacheSyncTask.execute();
					RecyclerView.Adapter adapter = recyclerView.getAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				}
			} else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.ERROR".equals(action)) {
				String msg = i.getStringExtra("com.mivorio.dev468896.app500418.extra.ERROR_MESSAGE");
				if (msg != null && msg.length() > 0) {
					Toast.makeText(Podcast_1604905731_7ea7b0e963.this, msg, Toast.LENGTH_LONG).show();
				}
			}
		}
	}

	/**
	 * Ignores every broadcast unless the service holds this playlist, so another screen's playback
	 * does not update this list.
	 */
	public class AudioServiceReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context c, Intent i) {
			String action = i.getAction();
			if (!isPlaylistPlaying()) return;

			if ("com.mivorio.dev468896.app500418.broadcast.STATE_CHANGED".equals(action)) {
				i.getStringExtra("com.mivorio.dev468896.app500418.extra.STATE");
				i.getIntExtra(EXTRA_PLAYER_TYPE, 0);
				RecyclerView.Adapter adapter = recyclerView.getAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			} else if ("com.mivorio.dev468896.app500418.broadcast.POSITION_CHANGED".equals(action)) {
				// Position broadcasts update the seek bar and elapsed time in the same way as
				// progressRunnable.
				if (seekBar != null) {
					int ms = i.getIntExtra("com.mivorio.dev468896.app500418.extra.SEEK_POSITION", 0);
					seekBar.setProgress(ms);
					String msg = formatTrackTime(ms);

					if (timeCurrentView == null) {
						timeCurrentView = (TextView) findViewById(R.id.time_current);
					}
					if (timeCurrentView != null) {
						timeCurrentView.setText(msg);
					}
				}
			} else if ("com.mivorio.dev468896.app500418.broadcast.ERROR".equals(action)) {
				String msg = i.getStringExtra("com.mivorio.dev468896.app500418.extra.ERROR_MESSAGE");
				if (msg != null) {
					setStatusText(msg);
				}
			}
		}

	}

	/**
	 * Runs doDataQueries off the main thread and redraws on the main thread only if something
	 * changed and the task was not cancelled.
	 */
	final class CacheSyncTask extends AsyncTask<Void, Void, Boolean> {
		public CacheSyncTask() {
			super();
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			return doDataQueries();
		}

		@Override
		protected void onPostExecute(Boolean changed) {
			if (!isCancelled()) {
				if (changed && recyclerView != null) {
					RecyclerView.Adapter adapter = recyclerView.getAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				}
			}
		}

		@Override
		protected void onCancelled() {

		}

		/**
		 * For each playlist item with a cache record, fixes the downloaded flag against the file
		 * on disk, reissues queued downloads, and marks stale PLAYING or STREAMING entries
		 * STOPPED; when the service holds this playlist, the now-playing item is then set to
		 * STREAMING, PLAYING or PAUSED. Returns true when any record changed.
		 */
		private Boolean doDataQueries() {
			boolean changed = false;

			AudioCacheService cacheService = audioCacheService;
			if (playlist != null && cacheService != null) {
				boolean extStorageMounted = StorageUtils.isStorageAvailable();
				boolean extStorageWriteable = StorageUtils.isStreamAllowed();
				if (audioService != null) {
					boolean playlistIsCurrent = playlist.isSamePlaylist(audioService.getPlaylist());
					// With another playlist in the service, an empty item is used so no row
					// matches as now playing.
					AudioItem nowPlayingItem = playlistIsCurrent ? audioService.getCurrentItem() : AudioItem.empty();
					int n = playlist.size();
					for (int i = 0; i < n; ++i) {
						// Checked per item so onStop's cancel ends the walk early.
						if (isCancelled()) break;

						AudioItem playlistItem = playlist.getItem(i);
						if (playlistItem != null) {
							String uri = playlistItem.uri;
							boolean isNowPlayingAudioItem = playlistItem.isSameAs(nowPlayingItem);
							if (cacheService.contains(uri)) {
								CacheItem ci = cacheService.getCacheItem(uri);
								// Example: a record marked downloaded as "x.mp3" whose file was
								// deleted, or storage unmounted, gets its flag cleared.
								if (ci.downloaded) {
									boolean fileExists = extStorageMounted
											&& cacheService != null
											&& ci.fileName != null
											&& ci.fileName.length() > 0
											&& new File(cacheService.getFilePath(ci.fileName)).exists();
									if (!fileExists) {
										cacheService.setDownloaded(uri, false);
										changed = true;
									}
								} else if (ci.status == CacheItem.CacheStatus.DOWNLOADED) {
									boolean fileExists = extStorageMounted
											&& cacheService != null
											&& ci.fileName != null
											&& ci.fileName.length() > 0
											&& new File(cacheService.getFilePath(ci.fileName)).exists();
									if (fileExists) {
										cacheService.setDownloaded(uri, true);
									} else {
										cacheService.setStatus(uri, CacheItem.CacheStatus.NONE);
									}
									changed = true;
								}
								CacheItem.CacheStatus status = ci.status;
								// Queued items are downloaded again only when StorageUtils allows
								// it, and never for live streams.
								if (extStorageWriteable &&
										status == CacheItem.CacheStatus.QUEUED) {
									if (playlistItem.isDownloadable()) {
										boolean isLive = playlistItem.type.isLiveStream();
										if (!isLive) {
											cacheService.download(playlistItem.uri, false);
										}
									}
								} else if ((status == CacheItem.CacheStatus.PLAYING ||
										status == CacheItem.CacheStatus.STREAMING) &&
										(!playlistIsCurrent || !isNowPlayingAudioItem)) {
									cacheService.setStatus(uri, CacheItem.CacheStatus.STOPPED);
									changed = true;
								}
							}
							// The now-playing status is set even when the URI has no cache record
							// yet.
							if (playlistIsCurrent && isNowPlayingAudioItem) {
								if (audioService.isPlaying()) {
									if (audioService.isStreaming()) {
										cacheService.setStatus(uri, CacheItem.CacheStatus.STREAMING);
									} else {
										cacheService.setStatus(uri, CacheItem.CacheStatus.PLAYING);
									}
									changed = true;
								} else if (audioService.isPaused()) {
									cacheService.setStatus(uri, CacheItem.CacheStatus.PAUSED);
									changed = true;
								}
							}
						}
					}
				} else {
					// Without the playback service only the on-disk checks run; queued and
					// playback statuses are left as they are.
					int n = playlist.size();
					for (int i = 0; i < n; ++i) {
						if (isCancelled()) break;

						AudioItem playlistItem = playlist.getItem(i);
						if (playlistItem != null) {
							String uri = playlistItem.uri;
							if (cacheService.contains(uri)) {
								CacheItem ci = cacheService.getCacheItem(uri);
								if (ci.downloaded) {
									boolean fileExists = extStorageMounted
											&& cacheService != null
											&& ci.fileName != null
											&& ci.fileName.length() > 0
											&& new File(cacheService.getFilePath(ci.fileName)).exists();
									if (!fileExists) {
										cacheService.setDownloaded(uri, false);
										changed = true;
									}
								} else if (ci.status == CacheItem.CacheStatus.DOWNLOADED) {
									boolean fileExists = extStorageMounted
											&& cacheService != null
											&& ci.fileName != null
											&& ci.fileName.length() > 0
											&& new File(cacheService.getFilePath(ci.fileName)).exists();
									if (fileExists) {
										cacheService.setDownloaded(uri, true);
									} else {
										cacheService.setStatus(uri, CacheItem.CacheStatus.NONE);
									}
									changed = true;
								}
							}
						}
					}
				}
			} else if (playlist != null) {
				AudioCacheService service = audioCacheService;
			}

			return changed;
		}
	}

}
