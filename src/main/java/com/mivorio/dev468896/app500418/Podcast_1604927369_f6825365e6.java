/*
 * Lists a podcast's episodes in a RecyclerView through PlaylistAdapter2 and controls playback
 * through two bound services: AudioService plays tracks and AudioCacheService downloads and tracks
 * cache status. onCreate either builds the playlist straight from resource arrays or, when the
 * list is expandable, asks the playlist manager service to load it. Results come back as local
 * broadcasts, and PlaylistManagerReceiver then swaps in the new playlist, syncs it into the audio
 * service and refreshes the adapter. onStart binds both services and registers four receivers, and
 * onStop undoes all of it and saves the playlist, so the bind flags must stay paired with the
 * connection callbacks. Context-menu and options-menu actions go to play, download, rewind, share
 * and ringtone handlers, while a CacheSyncTask reconciles cache status with the files on storage
 * and the player state.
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

// Activity class to display audio items as a list.
public class Podcast_1604927369_f6825365e6 extends MivorioActivity implements View.OnClickListener, PlaylistAdapter2.ContextMenuListener, PlaylistAdapter2.ItemClickListener {
	// Constants for saved and restored state.
	private static final String SHOWING_TRACK_INFO = "ShowingTrackInfo";
	private static final String TRACK_INFO_ITEM = "GettingTrackInfo";
	private static final String LAST_BAD_7_HTML = "LastBad7Html";
	private static final String TRACK_INFO_TITLE = "TrackInfoTitle";
	private static final String TRACK_INFO_ALBUM = "TrackInfoAlbum";
	private static final String TRACK_INFO_ARTIST = "TrackInfoArtist";
	private static final String TRACK_INFO_YEAR = "TrackInfoYear";
	private static final String TRACK_INFO_SHOUTCAST = "TrackInfoShoutcast";
	private static final String TRACK_INFO_DESCRIPTION = "TrackInfoDescription";
	private static final String TRACK_INFO_SCROLL_Y = "TrackInfoScrollY";
	private static final String START_PROGRESS_WHEN_ACTION_READY = "StartProgressWhenActionReady";
	private static final String NEED_REFRESH_ACTION = "NeedRefreshAction";
	private static final String PLAYLIST_IS_EXPANDABLE = "PlaylistIsExpandable";
	private static final String STATUS_TEXT = "StatusText";

	/**
	 * Older cache file name; the cache connection and onStart merge it into the current file with
	 * mergeAndDelete. A LOADED broadcast naming either this or CACHE_DATABASE_FILENAME triggers a
	 * cache resync.
	 */
	private static final String AUDIO_CACHE_FILENAME = "audio_cache.dat";
	private static final String CACHE_DATABASE_FILENAME = "Podcast_1604927369_f6825365e6_cache.dat";
	/**
	 * One file name serves save, load, expand and the load intent embedded in every play intent,
	 * so the service can rebuild this same list when it needs to.
	 */
	private static final String PLAYLIST_FILE = "Podcast_1604927369_f6825365e6_playlist.json";

	/**
	 * Dialog ids for showDialog: TRACK_INFO_DIALOG is the spinner shown while metadata loads, and
	 * TRACK_INFO_DISPLAY shows the result. TrackInfoCallback calls showDialog(2) directly, so that
	 * literal must stay equal to TRACK_INFO_DISPLAY.
	 */
	private static final int TRACK_INFO_DIALOG = 3;
	private static final int TRACK_INFO_DISPLAY = 2;

	/**
	 * Static, so one value is shared by every instance; onCreateItemContextMenu offers the
	 * download entries only while it is true.
	 */
	private static boolean downloadOptionsEnabled = true;
	/**
	 * Shared by every instance of the activity; isAdEnabled asks it with the key "none".
	 */
	private static MivorioActivity.AdHelper adManager = new MivorioActivity.AdHelper();

	/**
	 * Holds the last index passed to applyColors other than -1; a -1 call leaves the previous
	 * value in place.
	 */
	private int lastReportedValue;

	// Keep track of the current status text
	private String statusText;

	// The AudioService will continue to run when the app is not active, so we use a
	// ServiceConnection object to communicate with the service.
	private AudioService audioService;
	/**
	 * A non-null receiver means it is registered with the local broadcast manager. onStart
	 * registers only when the field is null, and onStop unregisters it and nulls it again.
	 */
	protected AudioServiceReceiver audioServiceReceiver;

	/**
	 * Set by cacheConnection when the binder arrives and cleared by its disconnect callback or by
	 * onStop.
	 */
	private boolean cacheServiceBound;
	/**
	 * Set as soon as bindService is called, so a second onStart before the connection arrives does
	 * not bind twice; onStop clears it together with cacheServiceBound.
	 */
	private boolean cacheBindRequested;
	/**
	 * Null until cacheConnection delivers the service and again after onStop. Every caller checks
	 * for null and falls back to starting the cache service with an intent.
	 */
	private AudioCacheService audioCacheService;
	protected AudioCacheServiceReceiver cacheReceiver;
	protected SetRingtoneReceiver ringtoneReceiver;
	protected PlaylistManagerReceiver playlistReceiver;
	private LocalBroadcastManager localBroadcastManager;
	/**
	 * startCacheSync replaces this reference on each call, so onStop cancels only the task started
	 * last.
	 */
	private CacheSyncTask cacheSyncTask;
	/**
	 * Inflated by onCreateDialog for TRACK_INFO_DISPLAY; onPrepareDialog fills its views and
	 * onSaveInstanceState reads its scroll offset.
	 */
	private View trackInfoView;

	// Get Track Info variables
	int trackInfoScrollY;
	/**
	 * Track-info fields are filled by setTrackInfo or TrackInfoCallback, written to the saved
	 * state and read back in onCreate, so the display dialog can be rebuilt after a restart.
	 */
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	/**
	 * Item whose info is being fetched. onSaveInstanceState stores it only while it is non-null,
	 * and a restored non-null value marks a fetch as in progress.
	 */
	AudioItem trackInfoItem;
	/**
	 * The running loader (Downloader, AssetInfoTask or MetadataLoadTask). Cancelling the spinner
	 * dialog or destroying the activity cancels it with interruption.
	 */
	TrackInfoTask trackInfoTask;
	/**
	 * Volatile because the download listener writes it and the UI thread reads it. It holds the
	 * stream URI of the last failed metadata fetch, and isNewBadHtml uses it so that stream is not
	 * fetched again.
	 */
	volatile String lastBadHtml;

	/**
	 * True when the resource arrays need expanding by the playlist manager. It selects the load
	 * path in onCreate, the reload in onRestart and the save in onStop.
	 */
	private boolean playlistExpandable;
	/**
	 * onCreate resets this to false. When set, refreshAdapter or onServiceConnected plays track 0,
	 * and each clears the flag after use.
	 */
	private boolean resumePending;
	/**
	 * Set when the framework asks for a non-configuration instance and cleared again in onPause.
	 */
	private boolean retainingConfig;

	/**
	 * recyclerView is assigned in onCreate before any adapter work; many methods dereference it
	 * without a null check.
	 */
	protected RecyclerView recyclerView;
	protected LinearLayoutManager layoutManager;

	// Expanding variables
	private MenuItem refreshMenuItem;
	/**
	 * Set when showRefreshProgress runs before the options menu exists; onCreateOptionsMenu then
	 * calls showRefreshProgress again to expand the refresh item.
	 */
	private boolean startProgressWhenReady;
	/**
	 * Decides whether onCreateOptionsMenu keeps the refresh item; it is saved and restored with
	 * the instance state.
	 */
	private boolean needRefreshAction;
	/**
	 * True while the track-info display dialog is up; its OK and cancel handlers clear it.
	 */
	boolean showingTrackInfo;

	// The Playlist defines the order in which tracks will be played, if there is one.
	private Playlist playlist;
	/**
	 * Cleared when the cache service disconnects, together with the adapter's cache.
	 */
	private CacheSnapshot cacheSource;

	/**
	 * The views are looked up on first use; onStop nulls trackTitleView and seekBar so later calls
	 * look them up again.
	 */
	private SeekBar seekBar;
	private TextView currentTimeView;
	private TextView trackTitleView;

	// Keep track of the last position the user clicked in the list and show it when
	// the share menu item is selected
	int lastClickedIndex = -1;

	// Values for permissionRequestCode: 1 - ringtone, 2 - notification sound, 3 - alarm sound
	private int permissionRequestCode = -1;
	/**
	 * Together with permissionRequestCode, holds a ringtone request that is waiting for a
	 * permission answer. Both are set to -1 once the request runs, is refused or is cancelled.
	 */
	private int pendingTrackIndex = -1;
	/**
	 * Read from PodcastPreferences on every onStart.
	 */
	private PlayerType playerType = PlayerType.STREAM;

	// Save the Toast so that we can cancel it if a new one replaces it.
	private Toast toast = null;

	private int tintColor = -536870913;
	private int highlightColor = -536870913;

	/**
	 * serviceConnected follows the audio connection callbacks. serviceBindRequested stops onStart
	 * from binding again while a bind is pending; onStop clears both after unbinding.
	 */
	protected boolean serviceConnected = false;
	protected boolean serviceBindRequested = false;

	// Variables used for save sound options
	private boolean ringtoneEnabled = false;
	/**
	 * These flags gate context-menu groups 1 to 3 in onContextItemSelected; while they are false
	 * those groups do nothing.
	 */
	private boolean notificationSoundEnabled = false;
	private boolean alarmSoundEnabled = false;

	// Variables used for share options
	private boolean shareEnabled = true;
	/**
	 * shareEnabled gates the context-menu share entry and its handler. shareMenuEnabled decides
	 * whether the options menu keeps the share action.
	 */
	private boolean shareMenuEnabled = true;

	/**
	 * Flipped on each BlinkTimer tick; the value before the flip decides whether the time view
	 * becomes visible or invisible.
	 */
	private boolean timeBlinkState = false;
	/**
	 * Created when the activity is constructed, on the main thread, so runnables posted to it
	 * touch views safely from background callbacks.
	 */
	private final Handler handler = new Handler();
	/**
	 * Rotation of the default display, recorded once in onCreate.
	 */
	private int displayRotation = -1;
	/**
	 * Track index from the "AutoPlayTrack" launch extra, or -1 for none. It is used once both the
	 * playlist and the audio service are present, then reset to -1.
	 */
	private int autoPlayTrack = -1;

	private ServiceConnection audioConnection = new ServiceConnection() {
		// The service instance comes out of the binder's reference, and the null check below
		// covers the case where that reference yields nothing.
		@Override
		public final void onServiceConnected(ComponentName name, IBinder service) {
			audioService = (AudioService) ((WeakBinder) service).reference.get();
			serviceConnected = true;
			hasPlayerControls();
			// If the service already holds a non-empty playlist that is this one, the activity
			// adopts the service's copy so both share the current index and state. If the service
			// has no playlist it gets ours, and if it plays a different non-empty list nothing is
			// changed.
			if (playlist != null && audioService != null) {
				Playlist currentPlaylist = audioService.getPlaylist();
				if (currentPlaylist != null && currentPlaylist.size() != 0) {
					// If the service already plays this playlist, use the service's copy.
					if (playlist.isSamePlaylist(currentPlaylist)) {
						playlist = currentPlaylist;
						// Player type 2 is the same value that the PLAYER_TYPE extra carries in
						// every intent this activity sends.
						audioService.playerType = 2;
						// Update the notification in case we started the service after we started the activity.
						audioService.setAutoPlay(isCacheEnabled());
						isCacheEnabled();

						// Update the adapter's playlist
						PlaylistAdapter2 adapter = (PlaylistAdapter2) recyclerView.getAdapter();
						if (adapter != null) {
							adapter.setPlaylist(currentPlaylist);
						}
					}
				}
				else {
					// If there is no playlist set for the service, set it.
					audioService.setPlaylist(playlist);
					audioService.playerType = 2;
					audioService.setAutoPlay(isCacheEnabled());
				}
				isCacheEnabled();
				// Resynchronizing here lets the cache status reflect the item the service is
				// playing, which is only known once the service is bound.
				startCacheSync();
				// Check for needing to auto-play a track.
				if (autoPlayTrack >= 0) {
					// A pending autoPlayTrack wins over resumePending, and both are cleared so
					// exactly one track starts.
					playTrack(autoPlayTrack);
					autoPlayTrack = -1;
					resumePending = false;
				} else if (resumePending) {
					playTrack(0);
					resumePending = false;
				}
			}
			// The options menu depends on the service, for example the visibility of
			// go-to-current-track, so it is rebuilt now.
			supportInvalidateOptionsMenu();
		}

		@Override
		public final void onServiceDisconnected(ComponentName name) {
			serviceConnected = false;
		}
	};

	// The AudioCacheService will continue to run when the app is not active, so we use a
	// ServiceConnection object to communicate with the service.
	private ServiceConnection cacheConnection = new ServiceConnection() {
		@Override
		public final void onServiceConnected(ComponentName name, IBinder service) {
			// On connect the old cache file is merged into the current one before it is selected,
			// the same steps onStart repeats when the service is already bound.
			audioCacheService = (AudioCacheService) ((WeakBinder) service).reference.get();
			cacheServiceBound = true;
			audioCacheService.mergeAndDelete(AUDIO_CACHE_FILENAME);
			audioCacheService.setCurrentFile(CACHE_DATABASE_FILENAME);
			isCacheEnabled();
			// When the service plays this list, auto-play is turned on so playback continues with
			// cached items.
			if (audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist())) {
				audioService.setAutoPlay(true);
			}
			// The adapter gets the cache service so its rows can show download and play status;
			// startCacheSync then corrects stale entries.
			PlaylistAdapter2 adapter = (PlaylistAdapter2) recyclerView.getAdapter();
			if (adapter != null) {
				adapter.setCache(audioCacheService);
			}
			startCacheSync();
		}

		@Override
		public final void onServiceDisconnected(ComponentName name) {
			// On disconnect the adapter's cache is cleared so rows stop reading a dead service.
			cacheServiceBound = false;
			cacheSource = null;
			isCacheEnabled();
			PlaylistAdapter2 adapter = (PlaylistAdapter2) recyclerView.getAdapter();
			if (adapter != null) {
				adapter.setCache((CacheSnapshot) null);
			}
		}
	};

	// Blinks the current time view.
	private BlinkTimer blinkTimer = new BlinkTimer(new Runnable() {
		@Override
		public final void run() {
			// Each tick toggles the time view between visible and invisible; the view is skipped
			// until it has been looked up.
			if (currentTimeView != null) {
				if (timeBlinkState) {
					currentTimeView.setVisibility(View.VISIBLE);
				}
				else {
					currentTimeView.setVisibility(View.INVISIBLE);
				}
				timeBlinkState = !timeBlinkState;
			}
		}
	});

	// Updates the seek bar once a second while the audio is playing.
	private Runnable seekBarUpdater = new Runnable() {
		@Override
		public final void run() {
			// Reposts itself after 1000 ms only while the service is playing, so the updates stop
			// on pause or stop without being cancelled. When the seek bar is null it returns
			// without reposting.
			if (audioService != null) {
				if (seekBar != null) {
					int position = audioService.getPosition();
					// A position of -1 means the service has none; the bar is still set to -1 and
					// the time text shows "0:00".
					if (position != -1) {
						seekBar.setProgress(position);
						setCurrentTime(formatTime(position));
					}
					else {
						seekBar.setProgress(position);
						setCurrentTime("0:00");
					}
					if (audioService.isPlaying()) {
						seekBar.postDelayed(Podcast_1604927369_f6825365e6.this.seekBarUpdater, 1000L);
					}
					return;
				}
				hasPlayerControls();
			}
		}
	};

	/**
	 * Clearing startProgressWhenReady keeps a later onCreateOptionsMenu from expanding the refresh
	 * item again.
	 */
	private void stopRefreshAnimation() {
		if (refreshMenuItem != null)
			MenuItemCompat.collapseActionView(refreshMenuItem);
		startProgressWhenReady = false;
	}

	private void savePlaylist() {
		Intent intent = new Intent("com.mivorio.dev468896.app500418.Podcast_1604927369_f6825365e6.PlaylistManager.action.SAVE", null, this, Podcast_1604927369_f6825365e6_PlaylistManager.class);
		intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME", PLAYLIST_FILE);
		// The playlist is not put in the intent; it is handed over through the static
		// setCurrentPlaylist before the service starts.
		Podcast_1604927369_f6825365e6_PlaylistManager.setCurrentPlaylist(playlist);
		startService(intent);
	}

	/**
	 * Creates a pending intent that makes the AudioService play a track of a playlist.
	 *
	 * @param context - must not be <code>null</code>.
	 * @param playlist - may be <code>null</code>
	 * @param index - the index in the playlist to play
	 * @param requestCode a private request code for the sender
	 *
	 * @return the pending Intent object or <code>null</code>
	 */
	static PendingIntent getPlayPendingIntent(Context context, Playlist playlist, int index, String title, int requestCode) {
		// Callers pass a distinct request code because PendingIntents whose intents differ only in
		// extras would otherwise be matched and reused. onContextItemSelected takes one from
		// RequestCodes.next().
		return PendingIntent.getService(context, requestCode, createPlayIntent(context, playlist, index, title), 0);
	}

	/**
	 * Creates an intent that makes the AudioService play a track of a playlist.
	 *
	 * @param context - must not be <code>null</code>.
	 * @param playlist - may be <code>null</code>
	 * @param index - the index in the playlist to play
	 *
	 * @return the Intent object
	 */
	private static Intent createPlayIntent(Context context, Playlist playlist, int index, String title) {
		// The play intent carries the track index, player type 2, the playlist id when there is a
		// playlist, the manager's action prefix and an optional title.
		Intent serviceIntent = new Intent("com.mivorio.dev468896.app500418.audio.action.PLAY", null, context, AudioService.class);
		serviceIntent.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", index);
		serviceIntent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2);
		if (playlist != null) {
			serviceIntent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYLIST_ID", playlist.id);
		}
		// Set the values needed to reload the playlist in the service when necessary.
		serviceIntent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYLIST_MANAGER_PREFIX", Podcast_1604927369_f6825365e6_PlaylistManager.getActionPrefix());
		// Add the "now playing" title if one is provided
		if (title != null && !title.isEmpty()) {
			serviceIntent.putExtra("com.mivorio.dev468896.app500418.extra.TITLE", title);
		}
		// The embedded load intent points at PLAYLIST_FILE, so the service can rebuild the list by
		// loading the saved file; it gets its own request code from RequestCodes.next().
		Intent intent = Podcast_1604927369_f6825365e6_PlaylistManager.createLoadIntent(context, PLAYLIST_FILE);
		serviceIntent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYLIST_LOAD_INTENT", PendingIntent.getService(context, RequestCodes.next(), intent, 0));
		return serviceIntent;
	}

	/**
	 * Builds "title (artist, album, date) uri" and leaves out absent parts. With title "Ep 4",
	 * artist "Ann" and no album or date the text is "Ep 4 (Ann) uri"; with only an album "Show" it
	 * is "Ep 4 (Show) uri". Without a title only the URI is used, and a null item gives an empty
	 * inner text. The result is always wrapped in the listening_to format string.
	 */
	private String buildNowPlayingText(AudioItem item) {
		StringBuilder nowPlaying = new StringBuilder();
		if (item != null) {
			if (item.title != null && item.title.length() > 0) {
				// Build the now playing string.
				nowPlaying.append(item.title);
				String artist = item.artist;
				String album = item.album;
				String date = item.date;
				boolean hasArtist = (artist != null && artist.length() > 0);
				boolean hasAlbum = (album != null && album.length() > 0);
				boolean hasDate = (date != null && date.length() > 0);
				// The opening parenthesis is added only when at least one of artist, album or date
				// exists, and the closing one below uses the same test, so they always pair.
				if (hasArtist || hasAlbum || hasDate)
					nowPlaying.append(" (");

				if (hasArtist) {
					nowPlaying.append(artist);
					if (hasAlbum) {
						nowPlaying.append(", ");
						nowPlaying.append(album);
					}
					if (hasDate) {
						Date d = DateParser.parse(date);
						nowPlaying.append(", ");
						// Abbreviated date.
						nowPlaying.append(DateUtils.formatDateTime(this, d.getTime(), DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_SHOW_DATE));
					}
				}
				else if (hasAlbum) {
					nowPlaying.append(album);
					if (hasDate) {
						Date d = DateParser.parse(date);
						nowPlaying.append(", ");
						// Abbreviated date.
						nowPlaying.append(DateUtils.formatDateTime(this, d.getTime(), DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_SHOW_DATE));
					}
				}
				else if (hasDate) {
					Date d = DateParser.parse(date);
					// Abbreviated date.
					nowPlaying.append(DateUtils.formatDateTime(this, d.getTime(), DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_SHOW_DATE));
				}

				if (hasArtist || hasAlbum || hasDate)
					nowPlaying.append(")");
				if (nowPlaying.length() > 0)
					nowPlaying.append(" ");
				nowPlaying.append(item.uri);
			}
			else if (item.uri != null && item.uri.length() > 0) {
				nowPlaying.append(item.uri);
			}
		}
		// Because the text is wrapped in the format string, the result is not empty even when the
		// inner text is.
		return getString(R.string.listening_to, nowPlaying.toString());
	}

	/**
	 * The manager service answers with a PLAYLIST_LOADED or PLAYLIST_NOT_LOADED broadcast; the
	 * maximum age is in milliseconds, and onCreate and onRestart pass 86400000, which is one day.
	 */
	private void loadPlaylist(long maxAgeInMilliseconds) {
		// Use the service to restore the playlist. This will cause a broadcast when the playlist is
		// loaded.
		Intent intent = new Intent("com.mivorio.dev468896.app500418.Podcast_1604927369_f6825365e6.PlaylistManager.action.LOAD", null, this, Podcast_1604927369_f6825365e6_PlaylistManager.class);
		intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME", PLAYLIST_FILE);
		intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeInMilliseconds);
		startService(intent);
	}

	private void showTrackInfo(final AudioItem item, final DownloadResult result) {
		// Clearing the task and item first means onSaveInstanceState no longer records a fetch in
		// progress once a result has arrived.
		trackInfoTask = null;
		trackInfoItem = null;
		// Loader listeners may call this from a worker thread, so the dialog swap is posted to the
		// main-thread handler.
		if (handler != null) {
			handler.post(new Runnable() {
				@Override
				public final void run() {
					// The spinner dialog is removed, the fields are filled and the scroll offset
					// is reset before the display dialog opens, because onPrepareDialog reads
					// those fields when it shows.
					removeDialog(TRACK_INFO_DIALOG);
					setTrackInfo(item, result);
					trackInfoScrollY = 0;
					showingTrackInfo = true;
					showDialog(TRACK_INFO_DISPLAY);
					isNewBadHtml(item.uri);
				}
			});
		}
	}

	/**
	 * Applies the mode to the service and to the local playlist, persists its name under
	 * REPEAT_MODE in a private preferences file, and shows a toast only for a non-empty message.
	 * The options-menu paths pass null and show no toast.
	 */
	private void setRepeatMode(Playlist.RepeatMode mode, String toastMsg) {
		if (audioService != null) {
			audioService.setRepeatMode(mode);
		}
		if (playlist != null) {
			playlist.repeatMode = mode;
		}
		SharedPreferences sp = getSharedPreferences("com.mivorio.dev468896.app500418.SoundBoardActivity", MODE_PRIVATE);
		if (sp != null) {
			SharedPreferences.Editor editor = sp.edit();
			if (editor != null) {
				editor.putString("REPEAT_MODE", mode.name());
				editor.commit();
			}
		}
		if (toastMsg != null && toastMsg.length() > 0) {
			if (toastMsg != null && toastMsg.length() > 0) {
				// A single Toast is kept and re-texted, so a quick second change replaces the
				// first message instead of queuing behind it.
				if (toast == null) {
					toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
				}
				if (toast != null) {
					toast.setText(toastMsg);
					toast.show();
				}
			}
		}
	}

	// Fills the track info values from the item and the downloaded stream metadata.
	private void setTrackInfo(AudioItem item, DownloadResult result) {
		String shoutcast;
		// DownloadResult.empty() is compared by reference; a null result or that exact object
		// gives the plain branch with just the item title and no stream block.
		if (result != null && result != DownloadResult.empty()) {
			String NL = System.getProperty("line.separator");
			// With a song title the display title is the item title, a blank line, then the song,
			// for example "My Station", blank line, "Song A"; with an empty song title only the
			// item title is used.
			trackInfoTitle = result.getSongTitle().length() > 0 ? item.title + NL + NL + result.getSongTitle() : item.title;
			StringBuilder temp = new StringBuilder();
			// The stream block has one line each for online status, current and unique listeners,
			// peak, max and bitrate, joined with the platform line separator.
			temp.append(getString(result.online != 0 ? R.string.metadata_status_online : R.string.metadata_status_offline));
			temp.append(NL);
			temp.append(getString(R.string.metadata_current_listeners, Integer.valueOf(result.currentListeners), Integer.valueOf(result.uniqueListeners)));
			temp.append(NL);
			temp.append(getString(R.string.metadata_peak_listeners, Integer.valueOf(result.peakListeners)));
			temp.append(NL);
			temp.append(getString(R.string.metadata_max_listeners, Integer.valueOf(result.maxListeners)));
			temp.append(NL);
			temp.append(getString(R.string.metadata_bitrate, Integer.valueOf(result.bitrate)));
			shoutcast = temp.toString();
		}
		else {
			trackInfoTitle = item.title;
			shoutcast = "";
		}
		trackInfoShoutcast = shoutcast;
		// Artist, album and year are blanked so onPrepareDialog hides those sections for stream
		// info.
		trackInfoArtist = "";
		trackInfoAlbum = "";
		trackInfoYear = "";
		trackInfoDescription = item.description;
	}

	private void showConfirmDialog(String message, DialogInterface.OnClickListener clickListener, DialogInterface.OnCancelListener cancelListener) {
		// Both buttons share one click listener, which tells them apart by the which argument;
		// dismissing the dialog goes to the cancel listener.
		new AlertDialog.Builder(this).setMessage(message).setPositiveButton(android.R.string.ok, clickListener).setNegativeButton(android.R.string.cancel, clickListener).setOnCancelListener(cancelListener).create().show();
	}

	// Checks that a cached file exists on the storage.
	private boolean isCachedFileAvailable(AudioCacheService cache, String fileName) {
		// Needs a non-null cache and a non-empty name, then checks that the path the cache service
		// reports for that file exists on storage.
		return cache != null && fileName != null && fileName.length() > 0
				&& new File(cache.getFilePath(fileName)).exists();
	}

	private boolean isNewBadHtml(String url) {
		// True for a non-null URL that differs from the last failed stream; a null URL gives
		// false. onPrepareDialog uses it to skip a fresh download of a stream that just failed.
		return (url != null && !url.equals(lastBadHtml));
	}

	/**
	 * Stores the request first so onRequestPermissionsResult or the rationale dialog can finish it
	 * later. If the permission is already granted the ringtone action runs at once and the stored
	 * request is cleared.
	 */
	private void checkStoragePermission(int requestCode, int index) {
		permissionRequestCode = requestCode;
		pendingTrackIndex = index;
		// Without the grant there are two paths: a rationale dialog whose OK requests the
		// permission, or a direct request. Either way the result arrives in
		// onRequestPermissionsResult with the same request code.
		if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
			// Should we show an explanation?
			if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
				// Show an explanation to the user; the permission is requested when the user agrees.
				showConfirmDialog(getString(R.string.file_save_permission_request), new DialogInterface.OnClickListener() {
					@Override
					public final void onClick(DialogInterface dialog, int which) {
						switch (which) {
						case DialogInterface.BUTTON_NEGATIVE:
							// Terminate the task.
							permissionRequestCode = -1;
							pendingTrackIndex = -1;
							return;
						case DialogInterface.BUTTON_POSITIVE:
							// Request the permission. The result will be received in onRequestPermissionsResult().
							ActivityCompat.requestPermissions(Podcast_1604927369_f6825365e6.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, permissionRequestCode);
							return;
						default:
							// Terminate the task.
							permissionRequestCode = -1;
							pendingTrackIndex = -1;
							return;
						}
					}}, new DialogInterface.OnCancelListener() {
						@Override
						public final void onCancel(DialogInterface dialog) {
							// Terminate the task.
							permissionRequestCode = -1;
							pendingTrackIndex = -1;
						}});
				return;
			}
			// No explanation needed, we can request the permission. The result will be received in onRequestPermissionsResult().
			ActivityCompat.requestPermissions(this,
					new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
					requestCode);
			return;
		}
		// Request codes 1, 2 and 3 map to ringtone, notification and alarm; any other code does
		// nothing but still clears the stored request.
		switch (requestCode) {
		case 1:
			setAsRingtone(index, RingtoneManager.TYPE_RINGTONE);
			break;
		case 2:
			setAsRingtone(index, RingtoneManager.TYPE_NOTIFICATION);
			break;
		case 3:
			setAsRingtone(index, RingtoneManager.TYPE_ALARM);
			break;
		default:
			break;
		}
		// Clear the trigger for this action.
		permissionRequestCode = -1;
		pendingTrackIndex = -1;
	}

	private void setTrackTitle(String status) {
		statusText = status;
		// statusText is stored first so onSaveInstanceState keeps the text even when the view is
		// not found yet.
		if (trackTitleView == null)
			trackTitleView = (TextView) findViewById(R.id.track_title);
		if (trackTitleView != null) {
			trackTitleView.setText(status);
		}
	}

	/**
	 * Used when the app may not change system settings. Request code 50 on the Settings screen
	 * links the answer to onActivityResult, which then goes on to the storage permission check.
	 */
	private void requestWriteSettingsPermission(int requestCode, int index) {
		permissionRequestCode = requestCode;
		pendingTrackIndex = index;

		// Show dialog to ask the user for the permission.
		showConfirmDialog(getString(R.string.write_settings_permission_request), new DialogInterface.OnClickListener() {
			@Override
			public final void onClick(DialogInterface dialog, int which) {
				switch (which) {
				case DialogInterface.BUTTON_NEGATIVE:
					// Terminate the task.
					permissionRequestCode = -1;
					pendingTrackIndex = -1;
					return;
				case DialogInterface.BUTTON_POSITIVE:
					// Open the Settings panel for this application so that the user can allow writing settings.
					Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
					// The settings screen needs a "package:" URI that names this app.
					intent.setData(Uri.parse("package:com.mivorio.dev468896.app500418"));
					startActivityForResult(intent, 50);
					return;
				default:
					// Terminate the task.
					permissionRequestCode = -1;
					pendingTrackIndex = -1;
					return;
				}
			}}, new DialogInterface.OnCancelListener() {
				@Override
				public final void onCancel(DialogInterface dialog) {
					// Terminate the task.
					permissionRequestCode = -1;
					pendingTrackIndex = -1;
				}});
	}

	private static String formatTime(int milliseconds) {
		return FormatUtils.formatMilliseconds(milliseconds);
	}

	/**
	 * The checks run in order: storage mounted, playlist present, valid item, not a live stream;
	 * each failure shows its own toast and stops. The service reports back through
	 * SetRingtoneReceiver, whose branches do nothing.
	 */
	private void setAsRingtone(int index, int ringtoneType) {
		if (!isExternalStorageMounted()) {
			Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getRingtoneTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
			return;
		}

		if (playlist == null) {
			Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			return;
		}

		AudioItem item = null;
		if (playlist.isValidIndex(index)) {
			item = playlist.getItem(index);
		}
		if (item == null) {
			Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
			return;
		}

		if (item.type.isLiveStream()) {
			Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getRingtoneTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
			return;
		}
		// Ringtones can't be set on devices without a phone.
		boolean noCellularRadio = !hasCellularRadio();
		// Only the ringtone type is refused on devices without a phone radio; notification and
		// alarm sounds go ahead either way.
		if (!noCellularRadio || ringtoneType != RingtoneManager.TYPE_RINGTONE) {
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

	/**
	 * The item comes from the adapter, so nothing plays before refreshAdapter has installed one.
	 * The local playlist's current index is set even when the service is absent.
	 */
	private void playTrack(int index) {
		// Set the playlist's current track.
		if (playlist != null) {
			playlist.setCurrentIndex(index);
		}
		PlaylistAdapter2 adapter = (PlaylistAdapter2) recyclerView.getAdapter();
		AudioItem item = null;
		if (adapter != null) {
			item = adapter.getItem(index);
		}
		if (item != null && audioService != null) {
			// The service gets this playlist and auto-play before the PLAY intent arrives, so the
			// index in the intent refers to this list.
			audioService.setPlaylist(playlist);
			audioService.playerType = 2;
			audioService.setAutoPlay(true);
			// Set the index in the service's intent to change to.
			Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
			intent.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", index);
			if (audioCacheService != null) {
				// A stored cache position of 0 or more is sent as SEEK_TO, so playback resumes
				// where it stopped; after a rewind this is 0.
				int seekTo = audioCacheService.getPosition(item.uri);
				if (seekTo >= 0) {
					intent.putExtra("com.mivorio.dev468896.app500418.extra.SEEK_TO", seekTo);
				}
			}
			startService(intent);
			// trackTitleView is cleared so the next setTrackTitle looks the view up again.
			trackTitleView = null;
			// When not yet bound, the same PLAY intent is used to bind, so the connection callback
			// can finish the setup.
			if (!serviceConnected) {
				serviceBindRequested = true;
				bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
			}
		}
	}

	private String getRingtoneTypeName(int ringtoneType) {
		// Convert ringtone type to a string.
		int stringId;
		// Only the three RingtoneManager types used by the ringtone path are accepted; any other
		// value throws IllegalArgumentException.
		switch (ringtoneType) {
		case RingtoneManager.TYPE_RINGTONE:
			stringId = R.string.ringtone;
			break;
		case RingtoneManager.TYPE_NOTIFICATION:
			stringId = R.string.notification_sound;
			break;
		case RingtoneManager.TYPE_ALARM:
			stringId = R.string.alarm_sound;
			break;
		default:
			throw new IllegalArgumentException("Invalid type: " + String.valueOf(ringtoneType));
		}
		return getString(stringId);
	}

	/**
	 * Looks the time view up on first use and skips silently when the layout has none.
	 */
	private void setCurrentTime(String time) {
		if (currentTimeView == null)
			currentTimeView = (TextView) findViewById(R.id.time_current);
		if (currentTimeView != null) {
			currentTimeView.setText(time);
		}
	}

	// The player controls are not shown in this list.
	private static boolean hasPlayerControls() {
		return false;
	}

	private static boolean showsNowPlayingText() {
		return false;
	}

	private static boolean isCacheEnabled() {
		return true;
	}

	private static Playlist.RepeatMode getDefaultRepeatMode() {
		return Playlist.RepeatMode.OFF;
	}

	/**
	 * Each call creates and starts a new task and replaces the field.
	 */
	private void startCacheSync() {
		cacheSyncTask = new CacheSyncTask();
		if (cacheSyncTask != null)
			cacheSyncTask.execute();
	}

	private static boolean autoPlaysOnLoad() {
		return false;
	}

	// Sets the new playlist on the audio service, keeping the track being played current.
	private void syncServicePlaylist(Playlist newPlaylist) {
		// Does nothing unless the service and the new playlist both exist. If the service has no
		// playlist yet, the new one is set directly.
		if (audioService != null && newPlaylist != null) {
			Playlist svcPlaylist = audioService.getPlaylist();
			if (svcPlaylist != null) {
				Playlist.prepare();
				// When the service's list does not match ours, the new list must be the same
				// playlist identity, otherwise the method returns without switching the service.
				if (!svcPlaylist.matches(playlist)) {
					// Check to see if the playlists are the same.
					if (!svcPlaylist.isSamePlaylist(newPlaylist)) {
						return;
					}
					// Make sure we still have the same item playing
					int index = svcPlaylist.getCurrentIndex();
					// The service's index is kept only when the new list holds the playing item at
					// that index. Otherwise the item is looked up by identity, then by URI.
					// Example: the item at index 3 moved to 4 after an episode was inserted, so
					// indexOf gives 4 and that becomes current.
					if (index == -1 || !AudioItem.areSame(newPlaylist.getItem(index), audioService.getCurrentItem())) {
						AudioItem currItem = audioService.getCurrentItem();
						if (currItem != null) {
							index = newPlaylist.indexOf(currItem);
							if (index == -1) {
								index = newPlaylist.indexOfUri(currItem.uri);
							}
						}
						else {
							index = -1;
						}
					}
					// Restore the current track to the track being played, if there is one.
					if (newPlaylist.isValidIndex(index)) {
						newPlaylist.setCurrentIndex(index);
					}
				}
				// The new list takes over the service's playback state, so rows show the right
				// play or pause status after the swap.
				newPlaylist.state = audioService.getState();
			}
			// Switch service to new playlist
			audioService.setPlaylist(newPlaylist);
			audioService.playerType = 2;
		}
	}

	/**
	 * Produces "podcast_event".
	 */
	private static String getEventName() {
		return "Podcast".toLowerCase() + "_event";
	}

	/**
	 * Hands a template playlist, with the same id as the list built in onCreate, through the
	 * static setter. The intent adds the resource ids of the four track arrays, and the manager
	 * answers with PLAYLIST_EXPANDED or ERROR.
	 */
	private void expandPlaylist() {
		Intent intent = new Intent("com.mivorio.dev468896.app500418.Podcast_1604927369_f6825365e6.PlaylistManager.action.EXPAND", null, getApplicationContext(), Podcast_1604927369_f6825365e6_PlaylistManager.class);
		Playlist.PlaylistExpander builder = new Playlist.PlaylistExpander(this);
		builder.id = "Podcast_1604927369_f6825365e6/podcast_playlist_215";
		builder.source = Playlist.PlaylistSource.MANUAL;
		builder.shuffleMode = getShuffleMode();
		builder.repeatMode = Playlist.RepeatMode.OFF;
		builder.activityClassName = "com.mivorio.dev468896.app500418.Podcast_1604927369_f6825365e6_Episode";
		Podcast_1604927369_f6825365e6_PlaylistManager.setCurrentPlaylist(builder.build());
		intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILES_RES_ID", R.array.Podcast_1604927369_f6825365e6_track_files);
		intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.TITLES_RES_ID", R.array.Podcast_1604927369_f6825365e6_track_titles);
		intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Podcast_1604927369_f6825365e6_track_descriptions);
		intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Podcast_1604927369_f6825365e6_track_types);
		intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME", PLAYLIST_FILE);
		// SAVE_AFTER_EXPANDING asks the manager to write the expanded list itself, which is why
		// the EXPANDED receiver branch does not call savePlaylist.
		intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
		startService(intent);
		// The refresh item shows progress until stopRefreshAnimation runs on the EXPANDED or
		// ERROR_EXPANDING broadcast.
		showRefreshProgress();
	}

	private void refreshAdapter() {
		if (recyclerView == null) {
			return;
		}
		// The first call creates the adapter with this activity as all three listeners; later
		// calls only swap its playlist and, when bound, its cache.
		if (recyclerView.getAdapter() == null) {
			recyclerView.setAdapter(new PlaylistAdapter2(this, this, this, playlist, audioCacheService, R.layout.podcast_list_row_podcast_1604927369_f6825365e6));
		}
		else {
			// Update the adapter's playlist
			PlaylistAdapter2 adapter = (PlaylistAdapter2) recyclerView.getAdapter();
			if (adapter != null) {
				adapter.setPlaylist(playlist);
				if (audioCacheService != null) {
					adapter.setCache(audioCacheService);
				}
			}
		}
		// Scrolls back to the row saved by saveScrollPosition, or to the top when none was saved.
		restoreScrollPosition();
		if (playlist != null && audioService != null) {
			// Plays only when the service is stopped, or is paused on a different list. Java
			// evaluates && before ||, so a pause on this same list is left as the user left it.
			if (autoPlayTrack >= 0) {
				boolean fromPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
				if (audioService.isStopped() || audioService.isPaused() && !fromPlaylist) {
					playTrack(autoPlayTrack);
				}
				autoPlayTrack = -1;
			}
			else {
				// With neither a pending track nor a pending resume the method returns here and
				// leaves resumePending as it is.
				if (!resumePending) {
					return;
				}
				boolean fromPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
				if (audioService.isStopped() || audioService.isPaused() && !fromPlaylist) {
					playTrack(0);
				}
			}
			resumePending = false;
		}
	}

	private Playlist.ShuffleMode getShuffleMode() {
		Playlist.ShuffleMode result = Playlist.ShuffleMode.SEQUENTIAL;
		if (result == null) {
			if (playlist != null) {
				result = playlist.shuffleMode;
			}
			else if (audioService != null) {
				result = audioService.getShuffleMode();
			}
			else {
				result = Playlist.ShuffleMode.SEQUENTIAL;
			}
		}
		return result;
	}

	private void restoreScrollPosition() {
		SharedPreferences preferences = getPreferences(MODE_PRIVATE);
		if (preferences != null) {
			// Reads the row saved under listIndex in this activity's preferences; the default 0
			// means the top of the list.
			int index = preferences.getInt("listIndex", 0);
			if (layoutManager != null) {
				layoutManager.scrollToPosition(index);
			}
		}
	}

	private void saveScrollPosition() {
		if (layoutManager != null) {
			// Saves the first row that is completely visible; -1, meaning no row is fully visible,
			// is stored as 0. The player state and current track index are saved as well when a
			// playlist exists.
			int index = layoutManager.findFirstCompletelyVisibleItemPosition();
			if (index == -1) {
				index = 0;
			}
			SharedPreferences preferences = getPreferences(MODE_PRIVATE);
			if (preferences != null) {
				SharedPreferences.Editor editor = preferences.edit();
				if (editor != null) {
					editor.putInt("listIndex", index);
					if (playlist != null) {
						editor.putString("playerState", playlist.state.name());
						editor.putInt("currentTrack", playlist.getCurrentIndex());
					}
					editor.commit();
				}
			}
		}
	}

	private boolean isPlayingCurrentPlaylist() {
		// AudioServiceReceiver also uses this test to drop broadcasts about other playlists.
		return audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist());
	}

	private boolean canWriteSettings() {
		// Before Android M there is no runtime grant for writing settings, so the answer is true.
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? Settings.System.canWrite(this) : true;
	}

	private boolean hasCellularRadio() {
		final TelephonyManager telMan = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
		// A missing TelephonyManager is treated as having a radio; only PHONE_TYPE_NONE counts as
		// no phone.
		if (telMan != null) {
			if (telMan.getPhoneType() == TelephonyManager.PHONE_TYPE_NONE)
				return false;
		}
		return true;
	}

	private static boolean isExternalStorageMounted() {
		String state = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			return true;
		}
		return false;
	}

	private void showRefreshProgress() {
		boolean startLater;
		// If the menu is not built yet, the request is remembered and onCreateOptionsMenu expands
		// the refresh item later.
		if (refreshMenuItem != null) {
			MenuItemCompat.expandActionView(refreshMenuItem);
			startLater = false;
		}
		else {
			startLater = true;
		}
		startProgressWhenReady = startLater;
	}

	@Override
	protected final void applyColors(int index, int count) {
		if (index != -1)
			lastReportedValue = index;
	}

	/**
	 * Group ids: 4 share, 11 download and play, 12 download, 13 cancel download, 14 stream, 15
	 * play, 16 pause, 17 stop, 18 rewind, 19 delete. The item id carries the list index, which
	 * onContextItemSelected reads back.
	 */
	@Override
	public final void onCreateItemContextMenu(ContextMenu menu, int index) {
		if (playlist != null && playlist.isValidIndex(index)) {
			AudioItem item = playlist.getItem(index);
			if (item != null) {
				menu.setHeaderTitle(item.title);
			}
			else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}
			// Without a bound cache service only the header and the share entry are added.
			if (audioCacheService != null) {
				boolean playingCurrentTrack;
				// If this item is not cached then show menu items to download, stream, etc.
				if (item != null && item.isRemote() && !item.isLocalFile() && !audioCacheService.isCached(item.uri)) {
					// The first branch covers remote items that are not local files and are not in
					// the cache; all other items get the playback branch.
					if (downloadOptionsEnabled) {
						// Show download options only if not already queued or downloaded.
						CacheItem.CacheStatus status;
						// Downloading is offered unless the item is queued, downloading,
						// downloaded or playing. Example: an item that is streaming gets
						// "download" but not "download and play".
						boolean canQueueDownload = audioCacheService != null
								&& (status = audioCacheService.getStatus(item.uri)) != CacheItem.CacheStatus.QUEUED
								&& status != CacheItem.CacheStatus.DOWNLOADING
								&& status != CacheItem.CacheStatus.DOWNLOADED
								&& status != CacheItem.CacheStatus.PLAYING;
						if (canQueueDownload) {
							if (audioCacheService.getStatus(item.uri) != CacheItem.CacheStatus.STREAMING) {
								menu.add(11, index, 0, R.string.audio_context_menu_download_and_play);
							}
							menu.add(12, index, 0, R.string.audio_context_menu_download);
						}
					}
					// Cancel is offered only while the download is running.
					if (audioCacheService != null && audioCacheService.getStatus(item.uri) == CacheItem.CacheStatus.DOWNLOADING) {
						menu.add(13, index, 0, R.string.audio_context_menu_cancel_download);
					}
					CacheItem.CacheStatus streamStatus;
					// Streaming is offered unless the item is already streaming, downloading,
					// downloaded or playing.
					boolean canStream = audioCacheService != null
							&& (streamStatus = audioCacheService.getStatus(item.uri)) != CacheItem.CacheStatus.STREAMING
							&& streamStatus != CacheItem.CacheStatus.DOWNLOADING
							&& streamStatus != CacheItem.CacheStatus.DOWNLOADED
							&& streamStatus != CacheItem.CacheStatus.PLAYING;
					if (canStream) {
						menu.add(14, index, 0, R.string.audio_context_menu_stream);
					}
					// This counts as the current track only when the service plays this same list
					// and the index is its current one.
					playingCurrentTrack = audioService != null && playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(index);
					if (playingCurrentTrack && audioService.isPlaying()) {
						menu.add(16, index, 0, R.string.audio_context_menu_pause);
					}
					// Rewind for the current track depends on the player position; for other
					// tracks it depends on the position stored in the cache.
					if (playingCurrentTrack && (audioService.isPlaying() || audioService.isPaused())) {
						menu.add(17, index, 0, R.string.audio_context_menu_stop);
						if (audioService != null && audioService.getPosition() > 0)
							menu.add(18, index, 0, R.string.audio_context_menu_rewind);
					}
					else if (audioCacheService.getPosition(item.uri) > 0) {
						menu.add(18, index, 0, R.string.audio_context_menu_rewind);
					}
				}
				// Otherwise, show menu items to play, stop, etc.
				else {
					playingCurrentTrack = audioService != null && playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(index);
					// The local playlist's state decides the entries: Play unless this track is
					// playing, Pause while it is playing or preparing, Stop unless it is stopped.
					AudioService.PlaybackState playbackState = playlist.state;
					if (!playingCurrentTrack || playbackState != AudioService.PlaybackState.Playing) {
						menu.add(15, index, 0, R.string.audio_context_menu_play);
					}
					if (playingCurrentTrack) {
						if (playbackState == AudioService.PlaybackState.Playing || playbackState == AudioService.PlaybackState.Preparing)
							menu.add(16, index, 0, R.string.audio_context_menu_pause);
						if (playbackState != AudioService.PlaybackState.Stopped)
							menu.add(17, index, 0, R.string.audio_context_menu_stop);
						if (audioService != null && audioService.getPosition() > 0)
							menu.add(18, index, 0, R.string.audio_context_menu_rewind);
					}
					else if (audioCacheService.getPosition(item.uri) > 0) {
						menu.add(18, index, 0, R.string.audio_context_menu_rewind);
					}

					if (item != null && audioCacheService.isCached(item.uri)) {
						menu.add(19, index, 0, R.string.audio_context_menu_delete);
					}
				}
			}

			// Share is added whenever sharing is enabled, whether or not the cache service is
			// bound.
			if (shareEnabled)
				menu.add(4, index, 0, R.string.audio_context_menu_share);
		}
	}

	@Override
	protected final boolean isHomeActivity() {
		return false;
	}

	@Override
	public final String[] getActivityClasses() {
		// Reads the activity class names from the activity_000_classes resource array.
		return getResources().getStringArray(R.array.activity_000_classes);
	}

	@Override
	protected final String getActivityType() {
		return "Podcast";
	}

	@Override
	public final void onItemClick(int index) {
		// If event is not for a valid index in the list then ignore it.
		if (index < 0)
			return;

		// CLEAR_TOP brings an existing episode screen to the front instead of stacking another
		// one.
		Intent intent = new Intent(this, Podcast_1604927369_f6825365e6_Episode.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

		// Add the index of the selected item to the intent that will be fired.
		intent.putExtra("TRACK_INDEX", index);
		// The episode screen gets this playlist through the static setter, not through the intent.
		Podcast_1604927369_f6825365e6_PlaylistManager.setCurrentPlaylist(playlist);
		// The episode screen is started through IntentLauncher, passed to
		// AdLoader.showInterstitial.
		AdLoader.showInterstitial(this, new IntentLauncher(this, intent));
	}

	@Override
	protected final String getActivityTitle() {
		return getString(R.string.Podcast_1604927369_f6825365e6_activity_title);
	}

	@Override
	protected final boolean isAdEnabled() {
		// Asks the shared ad helper whether ads are on for the key "none".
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

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 50 marks the return from the write-settings screen. If the permission is
		// now granted and a request is pending, it moves on to the storage check; otherwise the
		// pending request is dropped. super always sees the result too.
		if (requestCode == 50) {
			if (canWriteSettings()) {
				if (permissionRequestCode != -1 && pendingTrackIndex != -1) {
					checkStoragePermission(permissionRequestCode, pendingTrackIndex);
				}
			}
			else {
				permissionRequestCode = -1;
				pendingTrackIndex = -1;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	public void onClick(View v) {
		if (v != null) {
			int id = v.getId();
			// Play hands this playlist to the service and starts the playlist's current index, or
			// index 0 without a playlist.
			if (id == R.id.play) {
				if (audioService != null) {
					audioService.setPlaylist(playlist);
					audioService.playerType = 2;
					Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
					int index = 0;
					if (playlist != null) {
						index = playlist.getCurrentIndex();
					}
					intent.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", index);
					intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2);
					startService(intent);

					getEventName();
					getString(R.string.Podcast_1604927369_f6825365e6_activity_title);
				}
			} else if (id == R.id.pause) {
				if (audioService != null) {
					startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
				}
			} else if (id == R.id.stop) {
				if (audioService != null) {
					startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
				}
			} else if (id == R.id.prev) {
				// Previous and Next use the service's actions when it plays this list. Otherwise
				// only the local cursor moves and the rows are redrawn, and without a playlist a
				// toast is shown.
				boolean service = isPlayingCurrentPlaylist();

				// If the service plays this playlist use its previous action.
				if (service) {
					startService(new Intent(audioService.getPreviousAction(), null, this, audioService.getClass()));
				}
				else if (playlist != null) {
					playlist.previous();
					RecyclerView.Adapter adapter = recyclerView.getAdapter();
					if (adapter != null)
						adapter.notifyDataSetChanged();
				}
				else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}

			} else if (id == R.id.next) {
				boolean service = isPlayingCurrentPlaylist();

				// If the service plays this playlist use its next action.
				if (service) {
					startService(new Intent(audioService.getNextAction(), null, this, audioService.getClass()));
				}
				else if (playlist != null) {
					playlist.next(Playlist.AdvanceReason.MANUAL);
					RecyclerView.Adapter adapter = recyclerView.getAdapter();
					if (adapter != null)
						adapter.notifyDataSetChanged();
				}
				else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			} else if (id == R.id.indicator_shuffle) {
				if (getShuffleMode() == Playlist.ShuffleMode.SEQUENTIAL) {
					Playlist.ShuffleMode mode = Playlist.ShuffleMode.SHUFFLE;
					getString(R.string.audio_shuffle_is_on);
				}
				else {
					Playlist.ShuffleMode mode = Playlist.ShuffleMode.SEQUENTIAL;
					getString(R.string.audio_shuffle_is_off);
				}
			} else if (id == R.id.indicator_repeat) {
				// Toggle repeat mode using this sequence: off, repeat current track, repeat all tracks
				Playlist.RepeatMode currMode = Playlist.RepeatMode.OFF;
				switch (currMode) {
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
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// The item id carries the list index set by onCreateItemContextMenu; -1 is not one of
		// these items and goes to super.
		int index = item.getItemId();
		if (-1 == index)
			return super.onContextItemSelected(item);

		int group = item.getGroupId();
		// Group 6 only records the item and shows the spinner dialog; onPrepareDialog starts the
		// actual fetch.
		if (6 == group) {
			if (playlist != null) {
				AudioItem selectedItem = playlist.getItem(index);
				if (selectedItem != null) {
					trackInfoItem = selectedItem;
					showDialog(TRACK_INFO_DIALOG);
				}
			}
			return true;
		}

		Intent callIntent;
		switch (group) {
		// Ringtone groups first make sure settings may be written, then check storage permission;
		// each step can stop to ask the user and resumes from a callback.
		case 1:
			if (ringtoneEnabled) {
				if (canWriteSettings()) {
					checkStoragePermission(1, index);
				}
				else {
					requestWriteSettingsPermission(1, index);
				}
			}
			break;
		case 2:
			if (notificationSoundEnabled) {
				if (canWriteSettings()) {
					checkStoragePermission(2, index);
				}
				else {
					requestWriteSettingsPermission(2, index);
				}
			}
			break;
		case 3:
			if (alarmSoundEnabled) {
				if (canWriteSettings()) {
					checkStoragePermission(3, index);
				}
				else {
					requestWriteSettingsPermission(3, index);
				}
			}
			break;
		case 4:
			if (shareEnabled) {
				callIntent = null;
				if (playlist != null) {
					AudioItem playerItem = playlist.getItem(index);
					if (playerItem != null) {
						String nowPlaying = buildNowPlayingText(playerItem);
						// buildNowPlayingText always wraps its result in the listening_to text, so
						// the fallback to the activity title applies only if that resource yields
						// an empty string.
						if (nowPlaying.length() == 0) {
							nowPlaying = getString(R.string.listening_to, ActivityUtils.getActivityTitle(this, lastClickedIndex));
						}
						callIntent = new Intent(Intent.ACTION_SEND);
						callIntent.setType("text/plain");
						callIntent.putExtra(Intent.EXTRA_TEXT, nowPlaying);
					}
					else {
						Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
					}
				}
				else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
				if (callIntent != null) {
					startActivity(callIntent);
				}
			}
			break;
		case 11: {
			if (playlist != null) {
				AudioItem selectedItem = playlist.getItem(index);
				// Only remote items that are not live streams can be downloaded; other items fall
				// through without any action.
				if (selectedItem != null && selectedItem.isRemote() && !selectedItem.type.isLiveStream()) {
					// The fresh request code keeps this pending intent apart from others, so once
					// the download finishes the cache service can start playback of this index.
					int requestCode = RequestCodes.next();
					PendingIntent intent = getPlayPendingIntent(this, playlist, index, selectedItem.title, requestCode);
					if (intent != null) {
						// When bound, the cache service is called directly. Otherwise it is
						// started with a DOWNLOAD intent carrying the same URI, auto-play flag and
						// pending intent.
						if (audioCacheService != null) {
							audioCacheService.download(selectedItem.uri, false, true, intent);
						}
						else {
							Intent serviceIntent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
							serviceIntent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", selectedItem.uri);
							serviceIntent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY", true);	// Download and play the item.
							serviceIntent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY_INTENT", intent);
							startService(serviceIntent);
						}
						getEventName();
						getString(R.string.Podcast_1604927369_f6825365e6_activity_title);
					}
					else {
						Toast.makeText(this, R.string.error_unable_to_start_audio_service, Toast.LENGTH_LONG).show();
					}
				}
			}
			break;
		}
		case 12: {
			if (playlist != null) {
				AudioItem selectedItem = playlist.getItem(index);
				if (selectedItem != null && selectedItem.isRemote() && !selectedItem.type.isLiveStream()) {
					// Same as download and play, but AUTOPLAY is false and no play intent is
					// attached.
					if (audioCacheService == null) {
						Intent serviceIntent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
						serviceIntent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", selectedItem.uri);
						serviceIntent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY", false);	// Download the item but don't start playback.
						startService(serviceIntent);
					}
					else {
						audioCacheService.download(selectedItem.uri, false);
					}
				}
			}
			break;
		}
		// Cancelling needs the bound cache service; without it the selection does nothing.
		case 13: {
			if (playlist != null && audioCacheService != null) {
				AudioItem selectedItem = playlist.getItem(index);
				if (selectedItem != null) {
					audioCacheService.cancelDownload(selectedItem.uri);
				}
			}
			break;
		}
		// Stream and play share one path; playTrack decides between streaming and cached playback
		// through the service.
		case 14:
		case 15:
			// Play the selected track.
			playTrack(index);
			getEventName();
			getString(R.string.Podcast_1604927369_f6825365e6_activity_title);
			break;
		case 16: {
			// Pause and stop act only on the current track of the list the service plays; on any
			// other row they do nothing but still report the item as handled.
			if (audioService != null && playlist != null && (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(index))) {
				audioService.playerType = 2;
				audioService.setAutoPlay(true);
				callIntent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
				startService(callIntent);
			}
			break;
		}
		case 17: {
			if (audioService != null && playlist != null && (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(index))) {
				audioService.playerType = 2;
				audioService.setAutoPlay(true);
				callIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
				startService(callIntent);
			}
			break;
		}
		case 18: {
			if (audioService != null && playlist != null) {
				boolean rewound = false;
				// For the current track the player seeks to 0 and the cache position is reset too,
				// so a later play does not resume from the old spot.
				if (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(index)) {
					audioService.playerType = 2;
					audioService.setAutoPlay(true);
					audioService.seekTo(0);
					if (audioCacheService != null)
						audioCacheService.setPosition(playlist.getUri(index), 0);
					rewound = true;
				}
				else if (audioCacheService != null) {
					// For any other track only the stored position is reset; the next playTrack
					// then sends SEEK_TO 0.
					audioCacheService.setPosition(playlist.getUri(index), 0);
					rewound = true;
				}
				// Rows are redrawn only when a rewind actually happened, so the rewind entry
				// disappears.
				if (rewound) {
					RecyclerView.Adapter adapter = recyclerView.getAdapter();
					if (adapter != null)
						adapter.notifyDataSetChanged();
				}
			}
			break;
		}
		// Delete uses the bound cache service when there is one, otherwise it starts the service
		// with a DELETE intent for the URI.
		case 19: {
			if (playlist != null) {
				AudioItem selectedItem = playlist.getItem(index);
				if (selectedItem != null) {
					if (audioCacheService == null) {
						Intent serviceIntent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
						serviceIntent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", selectedItem.uri);
						startService(serviceIntent);
					}
					else {
						audioCacheService.delete(selectedItem.uri);
					}
				}
			}
			break;
		}
		default:
			return super.onContextItemSelected(item);
		}

		return true;
	}

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		localBroadcastManager = LocalBroadcastManager.getInstance(this);
		setActivityTitle(R.string.Podcast_1604927369_f6825365e6_activity_title);

		// The list and its layout manager must exist before refreshAdapter or
		// restoreScrollPosition run further down.
		recyclerView = (RecyclerView) findViewById(R.id.recycler);
		// Performance: true value indicates to the system any layout changes
		// will not affect the size of this view
		recyclerView.setHasFixedSize(true);

		layoutManager = new LinearLayoutManager(this);
		recyclerView.setLayoutManager(layoutManager);

		boolean startDownloadImmediately;
		// Restore saved data for track info.
		if (savedInstanceState != null) {
			// A restored fetch in progress, or an open info dialog, sets startDownloadImmediately,
			// which makes the playlist load below pass a maximum age of 0.
			startDownloadImmediately = savedInstanceState.getBoolean(SHOWING_TRACK_INFO);
			showingTrackInfo = startDownloadImmediately;
			lastBadHtml = savedInstanceState.getString(LAST_BAD_7_HTML);
			trackInfoItem = (AudioItem) savedInstanceState.getParcelable(TRACK_INFO_ITEM);
			if (trackInfoItem != null) {
				startDownloadImmediately = true;
			}
			trackInfoTitle = savedInstanceState.getString(TRACK_INFO_TITLE);
			trackInfoAlbum = savedInstanceState.getString(TRACK_INFO_ALBUM);
			trackInfoArtist = savedInstanceState.getString(TRACK_INFO_ARTIST);
			trackInfoYear = savedInstanceState.getString(TRACK_INFO_YEAR);
			trackInfoShoutcast = savedInstanceState.getString(TRACK_INFO_SHOUTCAST);
			trackInfoDescription = savedInstanceState.getString(TRACK_INFO_DESCRIPTION);
			trackInfoScrollY = savedInstanceState.getInt(TRACK_INFO_SCROLL_Y, 0);
			statusText = savedInstanceState.getString(STATUS_TEXT);
			// A restored status text, such as a service error message, is shown again in the title
			// view.
			if (statusText != null)
				setTrackTitle(statusText);
			// Action bar state attributes.
			startProgressWhenReady = savedInstanceState.getBoolean(START_PROGRESS_WHEN_ACTION_READY);
			needRefreshAction = savedInstanceState.getBoolean(NEED_REFRESH_ACTION);
			playlistExpandable = savedInstanceState.getBoolean(PLAYLIST_IS_EXPANDABLE);
		}
		else {
			startDownloadImmediately = false;
		}

		Intent intent = getIntent();
		// The launch extra is read only on a fresh start, so a rotation does not auto-play the
		// track again.
		if (intent != null && savedInstanceState == null) {
			autoPlayTrack = intent.getIntExtra("AutoPlayTrack", -1);
			intent.getBooleanExtra("fromNotification", false);
		}
		resumePending = false;

		// When the manager is not already busy, an expandable list is loaded from the saved file
		// and other lists are built at once from the four resource arrays.
		if (!Podcast_1604927369_f6825365e6_PlaylistManager.isLoadingOrExpanding(this)) {
			playlistExpandable = Playlist.isExpandable(this, R.array.Podcast_1604927369_f6825365e6_track_types, R.array.Podcast_1604927369_f6825365e6_track_files);
			if (playlistExpandable) {
				needRefreshAction = true;
				// The maximum age is one day normally and 0 while track info is shown or being
				// fetched.
				loadPlaylist(!showingTrackInfo && !startDownloadImmediately ? 86400000L : 0L);
			}
			else {
				Playlist.PlaylistExpander builder = new Playlist.PlaylistExpander(this);
				builder.id = "Podcast_1604927369_f6825365e6/podcast_playlist_215";
				Playlist.PlaylistExpander tracksBuilder = builder.addTracks(this, R.array.Podcast_1604927369_f6825365e6_track_files, R.array.Podcast_1604927369_f6825365e6_track_titles, R.array.Podcast_1604927369_f6825365e6_track_descriptions, R.array.Podcast_1604927369_f6825365e6_track_types);
				tracksBuilder.source = Playlist.PlaylistSource.MANUAL;
				tracksBuilder.shuffleMode = getShuffleMode();
				tracksBuilder.repeatMode = Playlist.RepeatMode.OFF;
				tracksBuilder.activityClassName = "com.mivorio.dev468896.app500418.Podcast_1604927369_f6825365e6_Episode";
				// The built list goes straight to the adapter because no broadcast will come for
				// it.
				playlist = tracksBuilder.build();
				refreshAdapter();
			}
		}
		else {
			// While the manager is busy, the expandability is computed only on a fresh start;
			// after a restart the restored flags are kept and the pending broadcast will deliver
			// the list.
			if (savedInstanceState == null) {
				needRefreshAction = playlistExpandable = Playlist.isExpandable(
						this,
						R.array.Podcast_1604927369_f6825365e6_track_types,
						R.array.Podcast_1604927369_f6825365e6_track_files);
			}
			// If the activity was restarted while an expansion operation was in progress then start showing the progress bar.
			if (Podcast_1604927369_f6825365e6_PlaylistManager.isExpanding(this)) {
				// The progress indicator resumes when the activity was recreated during an
				// expansion.
				showRefreshProgress();
			}
		}

		// Use the music volume for the volume keys.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		AdLoader.loadBanner(this, (LinearLayout) findViewById(R.id.contentAdLayout));
		// The display rotation is read only when the default display is available.
		Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		if (display != null) {
			displayRotation = display.getRotation();
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch (id) {
		case TRACK_INFO_DISPLAY:
			// The inflated view is kept in a field because onPrepareDialog fills it and
			// onSaveInstanceState reads its scroll offset.
			trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
			dialog = new AlertDialog.Builder(this)
				.setCancelable(true)
				.setView(trackInfoView)
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public final void onClick(DialogInterface dialog, int which) {
						showingTrackInfo = false;
					}})
				.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public final void onCancel(DialogInterface dialog) {
						showingTrackInfo = false;
					}})
				.create();
			break;
		// The spinner is indeterminate because none of the loaders reports progress.
		case TRACK_INFO_DIALOG:
			ProgressDialog progress = new ProgressDialog(this);
			dialog = progress;
			progress.setMessage(getString(R.string.getting_track_info));
			progress.setIndeterminate(true);
			progress.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public final void onCancel(DialogInterface dialog) {
					// Terminate the task when the user presses Back or touches outside the dialog.
					if (trackInfoTask != null) {
						trackInfoTask.cancel(true);
						trackInfoTask = null;
						trackInfoItem = null;
						removeDialog(TRACK_INFO_DIALOG);
					}
				}});
			break;
		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.podcast_list_options_menu, menu);
		// With sharing on, the share action is always shown with its icon; otherwise the item is
		// removed from the menu.
		if (shareMenuEnabled) {
			MenuItem shareMenuItem = menu.findItem(R.id.share);
			if (shareMenuItem != null) {
				shareMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
				if (shareMenuItem != null) {
					shareMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
					shareMenuItem.setIcon(R.drawable.ic_share_black_24dp);
				}
			}
		}
		else {
			menu.removeItem(R.id.share);
		}
		// The refresh item is kept only for lists that can be refreshed, and a progress request
		// made before the menu existed is applied now.
		if (needRefreshAction) {
			refreshMenuItem = menu.findItem(R.id.refresh);
			if (startProgressWhenReady) {
				showRefreshProgress();
			}
		} else {
			// The field is cleared with the item so showRefreshProgress takes its deferred path.
			refreshMenuItem = null;
			menu.removeItem(R.id.refresh);
		}
		return super.createOptionsMenu(inflater, menu);
	}

	@Override
	public void onDestroy() {
		// A running loader is cancelled and the service reference dropped so callbacks arriving
		// later find no work to do.
		if (trackInfoTask != null) {
			trackInfoTask.cancel(true);
			trackInfoTask = null;
		}
		trackInfoItem = null;
		audioService = null;
		super.onDestroy();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result;
		switch (item.getItemId()) {
			case R.id.goto_current_track:
				// If a track is playing and it is from this playlist display it
				result = true;
				// The episode screen opens only when the service plays this list and the list has
				// a current track; in every other case a no-current-track toast is shown.
				if (playlist != null && audioService != null) {
					boolean fromPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
					int idx = playlist.getCurrentIndex();
					if (fromPlaylist && idx != -1) {
						Intent callIntent = new Intent(this, Podcast_1604927369_f6825365e6_Episode.class);
						callIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

						// Add the index of the selected item to the intent that will be fired.
						callIntent.putExtra("TRACK_INDEX", idx);
						Podcast_1604927369_f6825365e6_PlaylistManager.setCurrentPlaylist(playlist);
						startActivity(callIntent);
						break;
					}
				}
				Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
				break;
			case R.id.preferences:
				// Set up an intent to launch preferences
				Intent settingsIntent = new Intent(this, PodcastPreferences.class);
				startActivity(settingsIntent);
				result = true;
				break;
			case R.id.refresh:
				// The scroll position is saved before expanding so refreshAdapter can return to
				// the same row when the new list arrives.
				saveScrollPosition();
				expandPlaylist();
				getEventName();
				getString(R.string.Podcast_1604927369_f6825365e6_activity_title);
				result = true;
				break;
			// Repeat options report false without a playlist, which passes the item on to super.
			case R.id.repeat_mode_all:
				if (playlist != null) {
					setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, null);
					result = true;
				}
				else {
					result = false;
				}
				break;
			case R.id.repeat_mode_off:
				if (playlist != null) {
					setRepeatMode(Playlist.RepeatMode.OFF, null);
					result = true;
				}
				else {
					result = false;
				}
				break;
			case R.id.repeat_mode_single:
				if (playlist != null) {
					setRepeatMode(Playlist.RepeatMode.ONE_TRACK, null);
					result = true;
				}
				else {
					result = false;
				}
				break;
			case R.id.share: {
				String nowPlaying = "";
				// A prepared service's now-playing text is used unless it equals the no_track
				// placeholder, and the current item's URI is appended. Without a prepared service
				// the text comes from this list's current item, and the activity title is the last
				// fallback.
				if (audioService != null && audioService.isPrepared()) {
					String temp = audioService.getNowPlayingText();
					if (temp != null && temp.length() > 0 && !temp.equals(getString(R.string.no_track))) {
						nowPlaying = getString(R.string.listening_to, temp);
					}
					AudioItem currentItem = audioService.getCurrentItem();
					if (currentItem != null) {
						if (nowPlaying.length() > 0)
							nowPlaying += " ";
						nowPlaying += currentItem.uri;
					}
				} else if (playlist != null && playlist.getCurrentIndex() != -1) {
					nowPlaying = buildNowPlayingText(playlist.getCurrentItem());
				}
				if (nowPlaying.length() == 0) {
					nowPlaying = getString(R.string.listening_to, ActivityUtils.getActivityTitle(this, lastClickedIndex));
				}
				Intent intent = new Intent(Intent.ACTION_SEND);
				intent.setType("text/plain");
				intent.putExtra(Intent.EXTRA_TEXT, nowPlaying);
				startActivity(intent);
				result = true;
				break;
			}
			case R.id.shuffle_mode_off: {
				Playlist.ShuffleMode mode = Playlist.ShuffleMode.SEQUENTIAL;
				result = false;
				break;
			}
			case R.id.shuffle_mode_on: {
				Playlist.ShuffleMode mode = Playlist.ShuffleMode.SHUFFLE;
				result = false;
				break;
			}
			// Stop is sent only when the service is bound, but the item counts as handled either
			// way.
			case R.id.stop:
				if (audioService != null)
					startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
				result = true;
				break;
			default:
				result = false;
				break;
		}
		// super sees the item only when no branch above handled it.
		return result || super.onOptionsItemSelected(item);
	}

	@Override
	public void onPause() {
		super.onPause();
		// The scroll position and player state are saved whenever the activity leaves the
		// foreground.
		saveScrollPosition();
		retainingConfig = false;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		// Each of the artist, album, year, stream and description sections is shown with its
		// heading and divider only when its text is non-empty, and hidden with GONE otherwise.
		if (id == TRACK_INFO_DISPLAY) {
			if (showingTrackInfo && trackInfoView != null) {
				TextView titleText = (TextView) trackInfoView.findViewById(R.id.title_text);
				if (titleText != null) {
					// An empty or null title falls back to the track_has_no_title text.
					titleText.setText(trackInfoTitle != null && trackInfoTitle.length() > 0 ? trackInfoTitle : getString(R.string.track_has_no_title));
				}

				View artistHeader = trackInfoView.findViewById(R.id.artist_heading);
				View artistLine = trackInfoView.findViewById(R.id.artist_line);
				TextView artistText = (TextView) trackInfoView.findViewById(R.id.artist_text);
				if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
					if (artistHeader != null)
						artistHeader.setVisibility(View.VISIBLE);
					if (artistLine != null)
						artistLine.setVisibility(View.VISIBLE);
					if (artistText != null) {
						artistText.setText(trackInfoArtist);
						artistText.setVisibility(View.VISIBLE);
					}
				}
				else {
					if (artistHeader != null)
						artistHeader.setVisibility(View.GONE);
					if (artistLine != null)
						artistLine.setVisibility(View.GONE);
					if (artistText != null)
						artistText.setVisibility(View.GONE);
				}

				View albumHeader = trackInfoView.findViewById(R.id.album_heading);
				View albumLine = trackInfoView.findViewById(R.id.album_line);
				TextView albumText = (TextView) trackInfoView.findViewById(R.id.album_text);
				if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
					if (albumHeader != null)
						albumHeader.setVisibility(View.VISIBLE);
					if (albumLine != null)
						albumLine.setVisibility(View.VISIBLE);
					if (albumText != null) {
						albumText.setText(trackInfoAlbum);
						albumText.setVisibility(View.VISIBLE);
					}
				}
				else {
					if (albumHeader != null)
						albumHeader.setVisibility(View.GONE);
					if (albumLine != null)
						albumLine.setVisibility(View.GONE);
					if (albumText != null)
						albumText.setVisibility(View.GONE);
				}

				View yearHeader = trackInfoView.findViewById(R.id.year_heading);
				View yearLine = trackInfoView.findViewById(R.id.year_line);
				TextView yearText = (TextView) trackInfoView.findViewById(R.id.year_text);
				if (trackInfoYear != null && trackInfoYear.length() > 0) {
					if (yearHeader != null)
						yearHeader.setVisibility(View.VISIBLE);
					if (yearLine != null)
						yearLine.setVisibility(View.VISIBLE);
					if (yearText != null) {
						yearText.setText(trackInfoYear);
						yearText.setVisibility(View.VISIBLE);
					}
				}
				else {
					if (yearHeader != null)
						yearHeader.setVisibility(View.GONE);
					if (yearLine != null)
						yearLine.setVisibility(View.GONE);
					if (yearText != null)
						yearText.setVisibility(View.GONE);
				}

				View shoutcastHeader = trackInfoView.findViewById(R.id.shoutcast_heading);
				View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
				TextView shoutcastText = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
				if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
					if (shoutcastHeader != null)
						shoutcastHeader.setVisibility(View.VISIBLE);
					if (shoutcastLine != null)
						shoutcastLine.setVisibility(View.VISIBLE);
					if (shoutcastText != null) {
						shoutcastText.setText(trackInfoShoutcast);
						shoutcastText.setVisibility(View.VISIBLE);
					}
				}
				else {
					if (shoutcastHeader != null)
						shoutcastHeader.setVisibility(View.GONE);
					if (shoutcastLine != null)
						shoutcastLine.setVisibility(View.GONE);
					if (shoutcastText != null)
						shoutcastText.setVisibility(View.GONE);
				}

				View descriptionHeader = trackInfoView.findViewById(R.id.description_heading);
				View descriptionLine = trackInfoView.findViewById(R.id.description_line);
				TextView descriptionText = (TextView) trackInfoView.findViewById(R.id.description_text);
				if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
					if (descriptionHeader != null)
						descriptionHeader.setVisibility(View.VISIBLE);
					if (descriptionLine != null)
						descriptionLine.setVisibility(View.VISIBLE);
					if (descriptionText != null) {
						descriptionText.setText(trackInfoDescription);
						descriptionText.setVisibility(View.VISIBLE);
						// Restore the scroll position of the description.
						final ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
						if (scrollView != null) {
							// The scroll is posted so it runs after the description has been laid
							// out; scrolling before layout would have no height to scroll into.
							scrollView.post(new Runnable() {
								@Override
								public final void run() {
									scrollView.scrollTo(0, trackInfoScrollY);
								}
							});
						}
					}
				}
				else {
					if (descriptionHeader != null)
						descriptionHeader.setVisibility(View.GONE);
					if (descriptionLine != null)
						descriptionLine.setVisibility(View.GONE);
					if (descriptionText != null)
						descriptionText.setVisibility(View.GONE);
				}
			}
		}
		else if (id == TRACK_INFO_DIALOG) {
			// Showing the spinner starts the fetch that matches the item's kind: stream metadata,
			// asset metadata or file metadata.
			AudioItem item = trackInfoItem;
			if (item != null) {
				if (item.type.isLiveStream()) {
					// Live streams are downloaded through Downloader unless this URI is the last
					// one that failed, in which case the dialog opens at once with an empty
					// result.
					if (isNewBadHtml(item.uri)) {
						trackInfoItem = item;
						Downloader downloader = new Downloader(new TrackLoadListener(this, item));
						trackInfoTask = downloader;
						downloader.execute(new String[]{item.uri});
					}
					else {
						showTrackInfo(item, DownloadResult.empty());
					}
				}
				else {
					trackInfoItem = item;
					TrackInfoCallback callback = new TrackInfoCallback(this, item);
					// Assets are read through a file descriptor opened from the app's assets.
					if (item.isAsset()) {
						AssetInfoTask task = new AssetInfoTask(callback);
						trackInfoTask = task;
						try {
							// The assets sub-directory set for the playlist is used.
							String fromUri = item.uri;
							String playlistSubDirectory = playlist != null ? playlist.folder : null;
							// Asset paths are relative to the playlist folder: folder "audio" and
							// URI "ep1.mp3" give "audio/ep1.mp3", and a null or empty folder
							// leaves the URI as it is.
							String fileName = playlistSubDirectory != null && !"".equals(playlistSubDirectory)
									? playlistSubDirectory + "/" + fromUri
									: fromUri;
							task.execute(new AssetFileDescriptor[]{getAssets().openFd(fileName)});
						} catch (IOException e) {
							// If the asset cannot be opened, the task and item are dropped and
							// TrackInfoUpdater shows whatever the item itself holds.
							e.printStackTrace();
							trackInfoTask = null;
							trackInfoItem = null;
							if (handler != null) {
								handler.post(new TrackInfoUpdater(this, item));
							}
						}
					}
					else {
						// Other items are read by MetadataLoadTask from their URI, and
						// TrackInfoCallback fills the fields.
						MetadataLoadTask metadataLoadTask = new MetadataLoadTask(callback);
						trackInfoTask = metadataLoadTask;
						metadataLoadTask.execute(new String[]{item.uri});
					}
				}
			}
			else {
				if (handler != null) {
					// Without an item there is nothing to fetch, so only a failure toast is
					// posted.
					handler.post(new TrackInfoFailureToast(this));
				}
			}
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		MenuItem gotoTrack = menu.findItem(R.id.goto_current_track);
		if (gotoTrack != null) {
			boolean visible = false;
			if (playlist != null && audioService != null) {
				// Visibility follows the same rule as the goto_current_track handler: the service
				// plays this list and the list has a current index.
				boolean fromPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
				int index = playlist.getCurrentIndex();
				if (fromPlaylist && index != -1) {
					visible = true;
				}
			}
			gotoTrack.setVisible(visible);
		}
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		switch (requestCode) {
		case 1:
			// The request codes match the ones passed by checkStoragePermission. An empty result
			// array, as when the request is interrupted, counts as not granted.
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				setAsRingtone(pendingTrackIndex, RingtoneManager.TYPE_RINGTONE);
			}
			break;
		case 2:
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				setAsRingtone(pendingTrackIndex, RingtoneManager.TYPE_NOTIFICATION);
			}
			break;
		case 3:
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				setAsRingtone(pendingTrackIndex, RingtoneManager.TYPE_ALARM);
			}
			break;
		default:
			super.onRequestPermissionsResult(requestCode, permissions, grantResults);
			break;
		}
		// The pending request is always cleared, whether or not the permission was granted.
		permissionRequestCode = -1;
		pendingTrackIndex = -1;
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// For expandable lists the manager's stored status decides: EXPANDED expands again and
		// returns, SAVED reloads the file with a one-day maximum age, and other statuses do
		// nothing.
		if (playlistExpandable) {
			AdLoader.reset();

			PlaylistStatus playlistStatus = Podcast_1604927369_f6825365e6_PlaylistManager.readStatus(this);
			if (playlistStatus == PlaylistStatus.EXPANDED) {
				expandPlaylist();
				return;
			}
			if (playlistStatus == PlaylistStatus.SAVED) {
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
		// The flag is set here and cleared in onPause.
		retainingConfig = true;
		return super.onRetainCustomNonConfigurationInstance();
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		// Save these current data values of variables, in case the Activity is killed
		super.onSaveInstanceState(savedInstanceState);

		// Save states for track info.
		if (trackInfoItem != null) {
			// The item is stored only while a fetch is in progress, and onCreate reads its
			// presence as a fetch in progress.
			savedInstanceState.putParcelable(TRACK_INFO_ITEM, trackInfoItem);
		}
		savedInstanceState.putString(LAST_BAD_7_HTML, lastBadHtml);
		savedInstanceState.putBoolean(SHOWING_TRACK_INFO, showingTrackInfo);
		// The scroll offset is read from the dialog only while it is shown; otherwise the key is
		// left out and onCreate's default of 0 applies.
		if (showingTrackInfo && trackInfoView != null) {
			View scrollView = trackInfoView.findViewById(R.id.scrollview);
			if (scrollView != null) {
				trackInfoScrollY = scrollView.getScrollY();
				savedInstanceState.putInt(TRACK_INFO_SCROLL_Y, trackInfoScrollY);
			}
		}
		savedInstanceState.putString(TRACK_INFO_TITLE, trackInfoTitle);
		savedInstanceState.putString(TRACK_INFO_ALBUM, trackInfoAlbum);
		savedInstanceState.putString(TRACK_INFO_ARTIST, trackInfoArtist);
		savedInstanceState.putString(TRACK_INFO_YEAR, trackInfoYear);
		savedInstanceState.putString(TRACK_INFO_SHOUTCAST, trackInfoShoutcast);
		savedInstanceState.putString(TRACK_INFO_DESCRIPTION, trackInfoDescription);
		// Save all action bar configuration states so the indeterminate progress indicator can be properly restored
		savedInstanceState.putBoolean(START_PROGRESS_WHEN_ACTION_READY, startProgressWhenReady);
		// The refresh flags are saved so a rebuilt menu can resume the progress indicator.
		savedInstanceState.putBoolean(NEED_REFRESH_ACTION, needRefreshAction);
		savedInstanceState.putBoolean(PLAYLIST_IS_EXPANDABLE, playlistExpandable);
		savedInstanceState.putString(STATUS_TEXT, statusText);
	}

	@Override
	public void onStart() {
		super.onStart();
		// The player type is read from preferences on each start.
		playerType = PodcastPreferences.getPlayerType(this);
		// If not bound to the service, bind to it
		if (!serviceConnected && !serviceBindRequested) {
			// The audio service is bound with BIND_AUTO_CREATE and not started, so the bind alone
			// creates it.
			serviceBindRequested = true;
			Intent intent = new Intent("com.mivorio.dev468896.app500418.audio.action.START", null, this, AudioService.class);
			intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2);
			bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
		}

		// Prepare to communicate with the audio cache service.
		if (!cacheServiceBound && !cacheBindRequested) {
			// The cache service is both started and bound, so it keeps running after onStop
			// unbinds.
			cacheBindRequested = true;
			Intent intent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.START", null, getApplicationContext(), AudioCacheService.class);
			startService(intent);
			bindService(intent, cacheConnection, Context.BIND_AUTO_CREATE | Context.BIND_IMPORTANT);
		}
		else if (cacheServiceBound && audioCacheService != null) {
			// When the cache service is still bound from before, its file setup is repeated
			// exactly as cacheConnection does on connect.
			audioCacheService.mergeAndDelete(AUDIO_CACHE_FILENAME);
			audioCacheService.setCurrentFile(CACHE_DATABASE_FILENAME);
		}

		// Each receiver is registered only while its field is null, which pairs with onStop
		// unregistering it and nulling the field.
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
				localBroadcastManager.registerReceiver(cacheReceiver, filter);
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
			if (audioServiceReceiver != null) {
				localBroadcastManager.registerReceiver(audioServiceReceiver, filter);
			}
		}

		if (ringtoneReceiver == null) {
			IntentFilter filter = new IntentFilter("com.mivorio.dev468896.app500418.SetRingtoneService.RINGTONE_SET");
			filter.addAction("com.mivorio.dev468896.app500418.SetRingtoneService.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			ringtoneReceiver = new SetRingtoneReceiver();
			if (ringtoneReceiver != null) {
				localBroadcastManager.registerReceiver(ringtoneReceiver, filter);
			}
		}

		if (playlistReceiver == null) {
			IntentFilter filter = new IntentFilter("com.mivorio.dev468896.app500418.Podcast_1604927369_f6825365e6.PlaylistManager.broadcast.PLAYLIST_LOADED");
			filter.addAction("com.mivorio.dev468896.app500418.Podcast_1604927369_f6825365e6.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction("com.mivorio.dev468896.app500418.Podcast_1604927369_f6825365e6.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction("com.mivorio.dev468896.app500418.Podcast_1604927369_f6825365e6.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction("com.mivorio.dev468896.app500418.Podcast_1604927369_f6825365e6.PlaylistManager.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistReceiver = new PlaylistManagerReceiver();
			if (playlistReceiver != null) {
				localBroadcastManager.registerReceiver(playlistReceiver, filter);
			}
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		// An expandable list is saved on stop unless the manager is already saving or expanding.
		if (playlistExpandable && !Podcast_1604927369_f6825365e6_PlaylistManager.isSavingOrExpanding(this)) {
			savePlaylist();
		}
		// Stop the task that synchronizes the cache states
		if (cacheSyncTask != null) {
			// The sync task is cancelled with interruption; its loop checks isCancelled on every
			// item and onPostExecute skips the redraw.
			cacheSyncTask.cancel(true);
			cacheSyncTask = null;
		}
		// The audio service is unbound only when connected, and both flags are reset so the next
		// onStart binds again.
		if (serviceConnected) {
			unbindService(audioConnection);
			serviceConnected = false;
			serviceBindRequested = false;
		}
		// The adapter drops its cache before the cache service is released and unbound, so no row
		// reads it afterwards.
		PlaylistAdapter2 adapter = (PlaylistAdapter2) recyclerView.getAdapter();
		if (adapter != null) {
			adapter.setCache((CacheSnapshot) null);
		}
		AudioCacheService.release(this, audioCacheService);
		// The cache flags and reference are cleared only if the service was bound.
		if (cacheServiceBound) {
			unbindService(cacheConnection);
			cacheServiceBound = false;
			cacheBindRequested = false;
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
		// Views are dropped and the refresh progress is stopped; onStart looks the views up again
		// as needed.
		trackTitleView = null;
		seekBar = null;
		stopRefreshAnimation();
	}

	@Override
	protected void onUserLeaveHint() {
	}

	/**
	 * Listener for live-stream metadata downloads; it calls back into the given activity, not into
	 * the enclosing one.
	 */
	final class TrackLoadListener implements Downloader.DownloadListener2 {
		Podcast_1604927369_f6825365e6 activity;
		AudioItem item;

		TrackLoadListener(Podcast_1604927369_f6825365e6 activity, AudioItem item) {
			this.activity = activity;
			this.item = item;
		}
		
		/**
		 * A finished download goes to showTrackInfo, which posts the dialog swap to the main
		 * thread.
		 */
		@Override
		public final void onDownloadComplete(DownloadResult result) {
			activity.showTrackInfo(item, result);
		}
		
		/**
		 * Only ERROR_BAD_HTML and ERROR_NOT_FETCHED record the URI in lastBadHtml, so the next
		 * request for that stream skips the download; other errors leave the previous value.
		 */
		@Override
		public final void onDownloadError(String streamUri, int errorCode) {
			// only these error codes keep the stream's URI
			if (errorCode == Downloader.ERROR_BAD_HTML ||
					errorCode == Downloader.ERROR_NOT_FETCHED) {
				activity.lastBadHtml = streamUri;
			}
		}
	}

	final class TrackInfoCallback implements MetadataListener {
		Podcast_1604927369_f6825365e6 activity;
		AudioItem item;

		TrackInfoCallback(Podcast_1604927369_f6825365e6 activity, AudioItem item) {
			this.activity = activity;
			this.item = item;
		}
		
		/**
		 * Fills the fields in the same order as showTrackInfo and then shows the display dialog
		 * through the literal id 2.
		 */
		@Override
		public final void onMetadataLoaded(TrackInfo trackInfo) {
			activity.removeDialog(TRACK_INFO_DIALOG);
			activity.trackInfoItem = null;
			activity.trackInfoTitle = item.title;
			// Missing metadata leaves artist, album and year empty, and onPrepareDialog then hides
			// those sections.
			if (trackInfo != null) {
				activity.trackInfoArtist = trackInfo.artist;
				activity.trackInfoAlbum = trackInfo.album;
				activity.trackInfoYear = trackInfo.year;
			}
			else {
				activity.trackInfoArtist = "";
				activity.trackInfoAlbum = "";
				activity.trackInfoYear = "";
			}
			activity.trackInfoShoutcast = "";
			activity.trackInfoDescription = item.description;
			// Fields are set before the scroll offset is reset and dialog 2 is shown for this item.
			activity.trackInfoScrollY = 0;
			activity.showingTrackInfo = true;
			activity.trackInfoTask = null;
			activity.showDialog(2);
		}
	}

	/**
	 * Posted to the handler when a track-info request has no item.
	 */
	class TrackInfoFailureToast implements Runnable {
		Podcast_1604927369_f6825365e6 activity;
		public TrackInfoFailureToast(Podcast_1604927369_f6825365e6 activity) {
			this.activity = activity;
		}
		@Override
		public void run() {
			Toast.makeText(activity, R.string.unable_to_retrieve_track_info, Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Shows info built from the item alone after an asset could not be opened.
	 */
	class TrackInfoUpdater implements Runnable {
		Podcast_1604927369_f6825365e6 activity;
		AudioItem item;
		public TrackInfoUpdater(Podcast_1604927369_f6825365e6 activity, AudioItem item) {
			this.activity = activity;
			this.item = item;
		}
		@Override
		public void run() {
			Podcast_1604927369_f6825365e6.this.removeDialog(TRACK_INFO_DIALOG);
			if (item != null) {
				// setTrackInfo treats a null result and DownloadResult.empty() the same, so both
				// end up with the item title and no stream block.
				if (item.isAsset())
					Podcast_1604927369_f6825365e6.this.showTrackInfo(item, null);
				else
					Podcast_1604927369_f6825365e6.this.showTrackInfo(item, DownloadResult.empty());
			}
			else {
				Toast.makeText(activity, R.string.unable_to_retrieve_track_info, Toast.LENGTH_LONG).show();
			}
		}
	}

	/**
	 * Receives the results of SetRingtoneService; both the success and error actions are received
	 * and ignored.
	 */
	public class SetRingtoneReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("com.mivorio.dev468896.app500418.SetRingtoneService.RINGTONE_SET".equals(action)) {
				// Silently ignore.
			}
			else if ("com.mivorio.dev468896.app500418.SetRingtoneService.ERROR".equals(action)) {
				// Silently ignore.
			}
		}
	}

	public class PlaylistManagerReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// PLAYLIST_LOADED swaps in the loaded list, NOT_LOADED starts an expansion, EXPANDED
			// swaps in the expanded list, SAVED is ignored and ERROR stops the progress.
			if ("com.mivorio.dev468896.app500418.Podcast_1604927369_f6825365e6.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
				// Check if the service has no playlist or plays our playlist.
				boolean hasOurPlaylist = true;
				// This is decided before the swap and against the old list: true when the service
				// is bound and has no playlist or plays the old one.
				if (audioService == null || audioService.getPlaylist() != null && !audioService.getPlaylist().isSamePlaylist(playlist)) {
					hasOurPlaylist = false;
				}
				// The loaded list always gets repeat off and the shuffle mode from getShuffleMode.
				Playlist.RepeatMode repeatMode = getDefaultRepeatMode();
				Playlist.ShuffleMode shuffleMode = getShuffleMode();

				Playlist newPlaylist = Podcast_1604927369_f6825365e6_PlaylistManager.getCurrentPlaylist();
				if (newPlaylist != null) {
					// Use the new loaded playlist
					playlist = newPlaylist;
					playlist.repeatMode = repeatMode;
					playlist.shuffleMode = shuffleMode;
					// The service is synced before the adapter refresh so that refreshAdapter's
					// auto-play check sees the service already holding the new list.
					syncServicePlaylist(playlist);

					// Update the adapter's playlist
					refreshAdapter();
					// The loaded list is saved again at once, unlike the expanded list, which the
					// manager saves itself.
					savePlaylist();
					if (hasOurPlaylist) {
						// Switch service to new playlist
						audioService.setPlaylist(playlist);
						audioService.playerType = 2;
					}
					autoPlaysOnLoad();
					hasPlayerControls();
					isCacheEnabled();
					supportInvalidateOptionsMenu();
				}
			}
			else if ("com.mivorio.dev468896.app500418.Podcast_1604927369_f6825365e6.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
				// Start the expansion process.
				expandPlaylist();
			}
			else if ("com.mivorio.dev468896.app500418.Podcast_1604927369_f6825365e6.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
				// Check if the service has no playlist or plays our playlist.
				boolean hasOurPlaylist = true;
				if (audioService == null || audioService.getPlaylist() != null && !audioService.getPlaylist().isSamePlaylist(playlist)) {
					hasOurPlaylist = false;
				}
				// Handles PLAYLIST_EXPANDED the same way as a load, then stops the refresh
				// progress even when the manager supplied no playlist.
				Playlist.RepeatMode repeatMode = getDefaultRepeatMode();
				Playlist.ShuffleMode shuffleMode = getShuffleMode();

				Playlist newPlaylist = Podcast_1604927369_f6825365e6_PlaylistManager.getCurrentPlaylist();
				if (newPlaylist != null) {
					// Use the new expanded playlist
					playlist = newPlaylist;
					playlist.repeatMode = repeatMode;
					playlist.shuffleMode = shuffleMode;
					syncServicePlaylist(playlist);

					// Update the adapter's playlist
					refreshAdapter();

					if (hasOurPlaylist) {
						// Switch service to new playlist
						audioService.setPlaylist(playlist);
						audioService.playerType = 2;
					}
					isCacheEnabled();
					supportInvalidateOptionsMenu();
				}
				stopRefreshAnimation();
			}
			else if ("com.mivorio.dev468896.app500418.Podcast_1604927369_f6825365e6.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
				// Silently ignore.
			}
			else if ("com.mivorio.dev468896.app500418.Podcast_1604927369_f6825365e6.PlaylistManager.broadcast.ERROR".equals(action)) {
				// The status extra must hold an exact PlaylistStatus name, since Enum.valueOf
				// throws for any other string; only ERROR_EXPANDING has an effect.
				String statusStr = intent.getStringExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.STATUS");
				if (statusStr != null) {
					PlaylistStatus status = PlaylistStatus.valueOf(statusStr);
					switch (status) {
					case ERROR_EXPANDING:
						stopRefreshAnimation();
						// The feed could not be had: say so rather than leave the list empty.
						Toast.makeText(Podcast_1604927369_f6825365e6.this, R.string.playback_error_no_playlist, Toast.LENGTH_LONG).show();
						break;
					default:
						break;
					}
				}
			}
		}
	}

	/**
	 * Reacts to cache service broadcasts: status changes redraw the rows, deletions of this list's
	 * items show a toast, reloads of either cache file start a resync, and errors show their
	 * message.
	 */
	public class AudioCacheServiceReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			isCacheEnabled();
			String action = intent.getAction();
			if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.STATUS_CHANGE".equals(action)) {
				// Update the adapter since the status changed.
				RecyclerView.Adapter adapter = recyclerView.getAdapter();
				if (adapter != null)
					adapter.notifyDataSetChanged();
			}
			else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.DOWNLOADED".equals(action) || "com.mivorio.dev468896.app500418.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action)) {
				String fromUri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
				if (fromUri != null && fromUri.length() > 0 && playlist != null) {
					playlist.indexOfUri(fromUri);
				}
			}
			else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.DELETED".equals(action)) {
				// The toast appears only when the deleted URI belongs to this list.
				String fromUri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
				if (fromUri != null && fromUri.length() > 0 && playlist != null) {
					if (playlist.indexOfUri(fromUri) != -1) {
						Toast.makeText(Podcast_1604927369_f6825365e6.this, R.string.downloaded_file_deleted, Toast.LENGTH_LONG).show();
					}
				}
			}
			else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.LOADED".equals(action)) {
				// Synchronize the adapter's view of the cache with the service's view of the cache.
				String file = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FILENAME");
				// Only this activity's two cache files trigger a resync and redraw.
				if (file != null && (file.equals(AUDIO_CACHE_FILENAME) || file.equals(CACHE_DATABASE_FILENAME))) {
					startCacheSync();
					RecyclerView.Adapter adapter = recyclerView.getAdapter();
					if (adapter != null)
						adapter.notifyDataSetChanged();
				}
			}
			else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.CANCELLED".equals(action)) {
				// Silently ignore.
			}
			else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.ERROR".equals(action)) {
				// An error is shown only when the message is non-empty.
				String message = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.ERROR_MESSAGE");
				if (message != null && message.length() > 0) {
					Toast.makeText(Podcast_1604927369_f6825365e6.this, message, Toast.LENGTH_LONG).show();
				}
			}
		}
	}

	/**
	 * Reacts to audio service broadcasts for this list only: state changes redraw the rows,
	 * position changes move the seek bar and errors appear in the title view.
	 */
	public class AudioServiceReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();
			if (!isPlayingCurrentPlaylist()) {
				// Ignore messages about other playlists.
				return;
			}
			if ("com.mivorio.dev468896.app500418.broadcast.STATE_CHANGED".equals(action)) {
				intent.getStringExtra("com.mivorio.dev468896.app500418.extra.STATE");
				intent.getIntExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 0);
				// Update the adapter since the state changed.
				RecyclerView.Adapter adapter = recyclerView.getAdapter();
				if (adapter != null)
					adapter.notifyDataSetChanged();
			}
			else if ("com.mivorio.dev468896.app500418.broadcast.POSITION_CHANGED".equals(action)) {
				// The position goes to the seek bar and time text only when the seek bar exists.
				if (seekBar != null) {
					int seekPos = intent.getIntExtra("com.mivorio.dev468896.app500418.extra.SEEK_POSITION", 0);
					seekBar.setProgress(seekPos);
					setCurrentTime(formatTime(seekPos));
				}
				else {
					hasPlayerControls();
				}
			}
			else if ("com.mivorio.dev468896.app500418.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
				showsNowPlayingText();
			}
			else if ("com.mivorio.dev468896.app500418.broadcast.TRACK_CHANGED".equals(action)) {
				// Nothing to do.
			}
			else if ("com.mivorio.dev468896.app500418.broadcast.ERROR".equals(action)) {
				// The error message replaces the title text, and setTrackTitle also stores it for
				// the saved state.
				String message = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.ERROR_MESSAGE");
				if (message != null)
					setTrackTitle(message);
			}
		}
	}

	// Synchronizes the cache states of the playlist's items with the files and the player.
	final class CacheSyncTask extends AsyncTask {
		/**
		 * Background pass that reconciles each playlist item's cache entry with storage and with
		 * the player, and asks for a redraw only when something changed.
		 */
		public CacheSyncTask() {
		}

		@Override
		protected final Object doInBackground(Object[] params) {
			// The services are copied into locals at the start, so onStop clearing the fields
			// mid-run does not change what this pass uses.
			final AudioCacheService cache = audioCacheService;
			final AudioService audioService = Podcast_1604927369_f6825365e6.this.audioService;
			boolean adapterNeedsUpdating = false;

			if (playlist != null && cache != null) {
				// mounted guards every file check; writable gates the restart of queued downloads.
				boolean mounted = StorageUtils.isStorageAvailable();
				boolean writable = StorageUtils.isStreamAllowed();
				if (audioService != null) {
					// fromPlaylist and the playing item decide which single row may show playing,
					// streaming or paused.
					boolean fromPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
					// AudioItem.empty() stands in when another playlist is playing, so isSameAs
					// matches no item of this list.
					AudioItem playingItem = fromPlaylist ? audioService.getCurrentItem() : AudioItem.empty();
					int count = playlist.size();
					// The loop checks isCancelled before each item, so cancelling from onStop ends
					// it early.
					for (int i = 0; i < count && !isCancelled(); i++) {
						AudioItem item = playlist.getItem(i);
						if (item != null) {
							String fromUri = item.uri;
							boolean isPlayingItem = item.isSameAs(playingItem);
							if (cache.contains(fromUri)) {
								CacheItem cacheItem = cache.getCacheItem(fromUri);
								// Check that a downloaded file still exists.
								if (cacheItem.downloaded) {
									// If we can't use the file then clear all indication that it is cached.
									if (!(mounted && isCachedFileAvailable(cache, cacheItem.fileName))) {
										// An entry marked downloaded whose file is gone, or whose
										// storage is not mounted, loses the downloaded flag.
										cache.setDownloaded(fromUri, false);
										adapterNeedsUpdating = true;
									}
								}
								else if (cacheItem.status == CacheItem.CacheStatus.DOWNLOADED) {
									// Status DOWNLOADED without the flag gets the flag if the file
									// exists, or goes back to NONE if it does not.
									if (mounted && isCachedFileAvailable(cache, cacheItem.fileName)) {
										cache.setDownloaded(fromUri, true);
									}
									else {
										cache.setStatus(fromUri, CacheItem.CacheStatus.NONE);
									}
									adapterNeedsUpdating = true;
								}
								CacheItem.CacheStatus status = cacheItem.status;
								// Queued remote items that are not live streams are handed back to
								// the downloader when streaming is allowed.
								if (writable && status == CacheItem.CacheStatus.QUEUED) {
									if (item.isRemote() && !item.type.isLiveStream()) {
										cache.download(item.uri, false);
									}
								}
								else if ((status == CacheItem.CacheStatus.PLAYING || status == CacheItem.CacheStatus.STREAMING) && (!fromPlaylist || !isPlayingItem)) {
									// A playing or streaming status on any item other than the one
									// the service plays from this list falls back to STOPPED.
									cache.setStatus(fromUri, CacheItem.CacheStatus.STOPPED);
									adapterNeedsUpdating = true;
								}
							}
							// Current item?
							if (fromPlaylist && isPlayingItem) {
								// The playing item gets STREAMING or PLAYING while playing and
								// PAUSED while paused; in any other player state it keeps its
								// status.
								CacheItem.CacheStatus playingStatus;
								if (audioService.isPlaying()) {
									if (audioService.isStreaming())
										playingStatus = CacheItem.CacheStatus.STREAMING;
									else
										playingStatus = CacheItem.CacheStatus.PLAYING;
								}
								else {
									if (!audioService.isPaused()) {
										continue;
									}
									playingStatus = CacheItem.CacheStatus.PAUSED;
								}
								cache.setStatus(fromUri, playingStatus);
								adapterNeedsUpdating = true;
							}
						}
					}
				}
				else {
					// Without the audio service only the file reconciliation runs, with the same
					// downloaded and DOWNLOADED rules as above.
					int count = playlist.size();
					for (int i = 0; i < count && !isCancelled(); i++) {
						AudioItem item = playlist.getItem(i);
						if (item != null) {
							String fromUri = item.uri;
							if (cache.contains(fromUri)) {
								CacheItem cacheItem = cache.getCacheItem(fromUri);
								// Check that a downloaded file still exists.
								if (cacheItem.downloaded) {
									if (mounted && isCachedFileAvailable(cache, cacheItem.fileName)) {
										continue;
									}
									// If we can't use the file then clear all indication that it is cached.
									cache.setDownloaded(fromUri, false);
								}
								else {
									if (cacheItem.status != CacheItem.CacheStatus.DOWNLOADED) {
										continue;
									}
									if (mounted && isCachedFileAvailable(cache, cacheItem.fileName)) {
										cache.setDownloaded(fromUri, true);
									}
									else {
										cache.setStatus(fromUri, CacheItem.CacheStatus.NONE);
									}
								}
								adapterNeedsUpdating = true;
							}
						}
					}
				}
			}
			else if (playlist != null) {
				AudioCacheService service = cache;
			}
			// The result is always a Boolean, which onPostExecute unboxes.
			return Boolean.valueOf(adapterNeedsUpdating);
		}

		@Override
		protected final void onCancelled() {
		}

		@Override
		protected final void onPostExecute(Object result) {
			Boolean needsUpdating = (Boolean) result;
			// Runs on the main thread and redraws only when the pass was not cancelled and changed
			// at least one entry.
			if (!isCancelled() && needsUpdating.booleanValue() && recyclerView != null) {
				RecyclerView.Adapter adapter = recyclerView.getAdapter();
				if (adapter != null)
					adapter.notifyDataSetChanged();
			}
		}
	}
}
