/*
 * Runs a screen that plays a fixed list of audio tracks, with play, pause, previous, next, seek,
 * shuffle and repeat controls, and per-track context actions for caching, sharing, track info and
 * setting a track as a ringtone, notification or alarm sound. Playback is delegated to a bound
 * AudioService and downloads to a bound and started AudioCacheService. The playlist is built
 * directly from resource arrays, or loaded and expanded by the Audio409642_PlaylistManager
 * service, which hands back its result through the static getCurrentPlaylist and signals through
 * local broadcasts. onStart binds both services and registers the broadcast receivers, and onStop
 * unbinds and unregisters them. The receivers, the service connections and a one-second position
 * poller keep the seek bar, time labels, title and play/pause buttons in step with the player.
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
import android.graphics.PorterDuff;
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
import android.view.ContextMenu;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.view.ViewStub;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;

/**
 * The activity is its own click listener for the control buttons, and it handles list row clicks
 * and context menu creation for PlaylistAdapter2.
 */
public class Audio409642
	extends MivorioActivity
	implements View.OnClickListener
	, PlaylistAdapter2.ItemClickListener, PlaylistAdapter2.ContextMenuListener
{
	// Files
	private static final String PLAYLIST_FILE = "Audio409642_playlist.json";
	/**
	 * Becomes the cache service's current file once the service connects, right after the older
	 * shared cache file is merged in.
	 */
	private static final String CACHE_FILE = "Audio409642_cache.dat";

	// Context menu groups
	private static final int MENU_RINGTONE = 1;
	/**
	 * Context menu group ids: onContextItemSelected picks the action by a menu item's group, while
	 * the item's id carries the playlist index of the track it was opened on.
	 */
	private static final int MENU_NOTIFICATION_SOUND = 2;
	private static final int MENU_ALARM_SOUND = 3;
	private static final int MENU_SHARE = 4;
	private static final int MENU_TRACK_INFO = 6;
	/**
	 * These four groups are passed to AudioCacheService.addCacheActions, which adds the cache
	 * entries to a remote track's context menu.
	 */
	private static final int MENU_PLAY_AND_CACHE = 11;
	private static final int MENU_CACHE = 12;
	private static final int MENU_REMOVE_FROM_CACHE = 13;
	private static final int MENU_PLAY = 14;
	private static final int MENU_PRELOAD = 15;
	private static final int MENU_PAUSE = 16;
	private static final int MENU_STOP = 17;
	private static final int MENU_RESTART = 18;
	private static final int MENU_DELETE_CACHED = 19;

	private static boolean enabled = true;
	/**
	 * Static, so every instance of this screen asks the same helper whether ads are on.
	 */
	private static MivorioActivity.AdHelper adGate = new MivorioActivity.AdHelper();

	// Playlist
	private Playlist playlist;

	/**
	 * Passed to ActivityUtils.getActivityTitle to build fallback share text; starts at -1.
	 */
	int trackIndex = -1;

	// View elements
	private SeekBar progressBar;
	private TextView currentTimeView;
	private TextView trackTitleView;
	/**
	 * Stored only when applyColors receives a background other than -1.
	 */
	private int backgroundColor;

	/**
	 * Ids for showDialog, handled in onCreateDialog and onPrepareDialog; GET_TRACK_INFO_DIALOG is
	 * the progress dialog shown while metadata is fetched.
	 */
	private static final int TRACK_INFO_DIALOG = 2;
	private static final int GET_TRACK_INFO_DIALOG = 3;
	/**
	 * Inflated in onCreateDialog, filled in onPrepareDialog, and read in onSaveInstanceState for
	 * its scroll position.
	 */
	private View trackInfoView;
	/**
	 * These three values serve both as the permission request codes and as pendingType, so
	 * onRequestPermissionsResult can map the code straight back to a sound type.
	 */
	private static final int SET_RINGTONE_PERMISSION = 1;
	private static final int SET_NOTIFICATION_SOUND_PERMISSION = 2;
	private static final int SET_ALARM_SOUND_PERMISSION = 3;
	/**
	 * Request code for the system write-settings screen, matched in onActivityResult.
	 */
	private static final int ANDROID_O_SETTINGS_PERMISSION = 50;
	/**
	 * pendingType and pendingIndex carry the chosen sound type and track index across permission
	 * dialogs and the settings screen; -1 in either means no request is pending.
	 */
	private int pendingType = -1;
	private int pendingIndex = -1;

	/**
	 * Starting tint, replaced by applyThemeColor when a parent color or a toolbar theme supplies
	 * one.
	 */
	private int primaryColor = -536870913;
	private int secondaryColor = -536870913;

	// Toast
	private Toast toast = null;

	// To save and restore the player screen
	private String statusText;

	private TextView totalTimeView;
	/**
	 * Set up in onCreate with a LinearLayoutManager; the layout manager is also used to save and
	 * restore the scroll position.
	 */
	protected RecyclerView trackList;
	protected LinearLayoutManager layoutManager;

	// Buttons
	private ImageButton playButton;
	private ImageButton pauseButton;

	// Context menu
	private boolean ringtoneMenuEnabled = true;
	/**
	 * All four context menu flags start true; each one gates both adding its menu entry and acting
	 * on it.
	 */
	private boolean notificationMenuEnabled = true;
	private boolean alarmMenuEnabled = true;
	private boolean shareMenuEnabled = true;

	// Action bar items
	private boolean shareActionEnabled = true;
	/**
	 * Options menu item used as a spinner by expanding and collapsing its action view; null until
	 * the menu is built, or when the refresh item was removed.
	 */
	private MenuItem refreshItem;
	/**
	 * True when the track arrays must be expanded by the playlist manager rather than built
	 * directly; kept across recreation.
	 */
	private boolean playlistExpandable;
	/**
	 * Remembers a spinner request made before refreshItem exists, so onCreateOptionsMenu can start
	 * the spinner once the item is there.
	 */
	private boolean startProgressWhenReady;
	/**
	 * Decides whether onCreateOptionsMenu keeps the refresh item.
	 */
	private boolean needRefreshAction;

	// Services
	private boolean serviceBound = false;
	/**
	 * Stops onStart from binding a second time while a bind is already pending; onStop clears it
	 * together with serviceBound.
	 */
	private boolean bindRequested = false;
	/**
	 * Taken from a WeakBinder in onServiceConnected; it can be null, so most uses check it first.
	 */
	private AudioService audioService;
	private CacheSnapshot serviceSession;
	private AudioServiceReceiver audioReceiver;
	private SetRingtoneReceiver ringtoneReceiver;
	private PlaylistManagerReceiver playlistReceiver;
	private LocalBroadcastManager localBroadcastManager;
	/**
	 * Set true in onRetainCustomNonConfigurationInstance and false again in onPause.
	 */
	private boolean retainedConfig;

	// Cache member variables
	private AudioCacheService cacheService;
	private boolean cacheBound;
	/**
	 * Reconciles cache records in the background; started on cache connect and cancelled in
	 * onStop.
	 */
	private CacheSyncTask cacheTask;

	// For the blinker
	private boolean blinkVisible = false;
	/**
	 * Each tick flips the current-time label between visible and invisible so a paused position
	 * flashes; stopBlinking stops it and leaves the label visible.
	 */
	private BlinkTimer blinker = new BlinkTimer(new Runnable() {
		@Override
		public final void run() {
			if (currentTimeView != null) {
				// Shows the label when the flag is true and then flips the flag, so successive
				// ticks alternate visible, invisible, visible.
				currentTimeView.setVisibility((blinkVisible) ? View.VISIBLE : View.INVISIBLE);
				blinkVisible = !blinkVisible;
			}
		}
	});

	// Mode switch
	private PlayerType playerType = PlayerType.STREAM;

	/**
	 * Created with the activity, so posted runnables run on the thread that built it, which lets
	 * background callbacks do dialog work there.
	 */
	private final Handler handler = new Handler();

	/**
	 * Display rotation recorded once in onCreate.
	 */
	private int rotation = -1;

	// Auto play
	private boolean resumeAutoPlay;
	/**
	 * Track index from the launch intent's "AutoPlayTrack" extra; the first of onServiceConnected
	 * or refreshPlaylistView that can act on it plays it and resets it to -1.
	 */
	private int autoPlayTrack = -1;

	/**
	 * The trackInfo fields hold the text of the track info dialog and are saved in
	 * onSaveInstanceState and read back in onCreate, so the dialog can be rebuilt after
	 * recreation.
	 */
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	int trackInfoScrollY;
	boolean showingTrackInfo;
	/**
	 * Track whose info is being fetched; it is parcelled into the saved state, and onCreate treats
	 * a non-null value as a pending info request.
	 */
	AudioItem pendingTrack;
	TrackInfoTask infoTask;
	/**
	 * Uri of the last live stream whose status page failed to download; isNewBadHtml compares
	 * against it so that stream is not fetched again.
	 */
	volatile String lastBadHtml;

	// Inner classes
	public class AudioCacheServiceReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
		}
	}

	/**
	 * Applies playback broadcasts from AudioService to the controls and the list.
	 */
	public class AudioServiceReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// Broadcasts are ignored unless the service is playing this screen's playlist, so
			// another playlist's playback never moves these controls.
			if (!isCurrentPlaylist()) {
				return;
			}
			if ("com.mivorio.dev468896.app500418.broadcast.STATE_CHANGED".equals(action)) {
				String playbackState = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.STATE");
				intent.getIntExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 0);
				// Enum.valueOf throws on a missing or unknown state name, so the service must
				// always send a PlaybackState name.
				AudioService.PlaybackState state = AudioService.PlaybackState.valueOf(playbackState);

				switch (state) {
					// A new track is starting: the pause button is shown and the bar and current
					// time go back to 0:00.
					case Preparing:
						if (audioService != null) {
							setTrackTitle(audioService.getNowPlayingText());
						}
						setPlayButtonsVisible(true);
						stopBlinking();
						if (progressBar != null) {
							progressBar.setProgress(0);
						}
						setCurrentTimeText("0:00");
						break;

					// updateControls reads duration and position from the service and starts the
					// one-second position poller.
					case Playing:
						updateControls();
						setPlayButtonsVisible(true);
						stopBlinking();
						break;

					// Shows the play button and flashes the current time while paused.
					case Paused:
						setPlayButtonsVisible(false);
						if (blinker != null) {
							blinker.start();
						}
						break;

					// onStop nulls progressBar, so it is looked up again here; the title is
					// cleared unless it already shows the no-track text.
					case Stopped:
						if (progressBar == null) {
							progressBar = (SeekBar)findViewById(R.id.seekbar);
						}
						if (progressBar != null) {
							progressBar.setProgress(0);
						}
						setCurrentTimeText("0:00");
						setPlayButtonsVisible(false);
						stopBlinking();
						if (statusText != null && !statusText.equals(getString(R.string.no_track))) {
							setTrackTitle("");
						}
						break;

					default:
						break;
				}
				// Rows depend on playback state, so every state change redraws the list.
				RecyclerView.Adapter adapter = trackList.getAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			}
			else if ("com.mivorio.dev468896.app500418.broadcast.POSITION_CHANGED".equals(action)) {
				if (progressBar != null) {
					int seekPosition = intent.getIntExtra("com.mivorio.dev468896.app500418.extra.SEEK_POSITION", 0);
					progressBar.setProgress(seekPosition);
					setCurrentTimeText(FormatUtils.formatMilliseconds(seekPosition));
				}
			}
			else if ("com.mivorio.dev468896.app500418.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
				String nowPlayingText = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.NOW_PLAYING_TEXT");
				if (nowPlayingText == null || nowPlayingText.length() == 0) {
					nowPlayingText = getString(R.string.no_track);
				}
				else if (audioService != null
						&& audioService.getState() == AudioService.PlaybackState.Stopped
						&& statusText != null && !statusText.equals(getString(R.string.no_track))) {
					nowPlayingText = "";
				}
				setTrackTitle(nowPlayingText);
			}
			else if ("com.mivorio.dev468896.app500418.broadcast.ERROR".equals(action)) {
				String message = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.ERROR_MESSAGE");
				if (message != null) {
					setTrackTitle(message);
				}
			}
		}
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
	 * Reacts to playlist manager broadcasts; the loaded or expanded playlist itself comes from
	 * Audio409642_PlaylistManager.getCurrentPlaylist, not from the intent.
	 */
	public class PlaylistManagerReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();

			if ("com.mivorio.dev468896.app500418.Audio409642.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
				// Does audioService playlist match playlist we have now?
				boolean playIfNotPlaying = (audioService != null && (audioService.getPlaylist() == null || audioService.getPlaylist().isSamePlaylist(playlist)));
				// Get our repeat/shuffle mode
				Playlist.RepeatMode repeatMode = getRepeatMode();
				Playlist.ShuffleMode shuffleMode = getShuffleMode();
				// Get the loaded playlist
				Playlist newPlaylist = Audio409642_PlaylistManager.getCurrentPlaylist();
				if (newPlaylist != null) {
					// Set loaded playlist's repeat and shuffle mode
					playlist = newPlaylist;
					playlist.repeatMode = repeatMode;
					playlist.shuffleMode = shuffleMode;

					// playlist already holds newPlaylist here, which syncServicePlaylist relies on
					// when it compares against the field.
					syncServicePlaylist(playlist);

					refreshPlaylistView();
					updateShuffleIcon(getShuffleMode());	// Update icons for shuffle and repeat
					updateRepeatIcon(getRepeatMode());

					// The loaded playlist, now carrying the current modes, is written back through
					// the manager.
					savePlaylist();

					// Hands the new playlist to the service only when it had none or was playing
					// this one; a service busy with another playlist is left alone.
					if (playIfNotPlaying) {
						audioService.setPlaylist(playlist);
						audioService.playerType = 0;
					}

					updateControls();

					// When playback is paused on this playlist, the time label starts flashing
					// again.
					if (audioService != null && isCurrentPlaylist()) {
						if (audioService.getState() == AudioService.PlaybackState.Paused) {
							if (blinker != null) {
								blinker.start();
							}
						}
					}
				}
			}
			else if ("com.mivorio.dev468896.app500418.Audio409642.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
				// No saved playlist could be loaded, so the track arrays are expanded instead.
				startPlaylistExpand();	// Default to expand if playlist was not loaded
			}
			else if ("com.mivorio.dev468896.app500418.Audio409642.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
				// Does audioService playlist match playlist we have now?
				boolean playIfNotPlaying = (audioService != null && (audioService.getPlaylist() == null || audioService.getPlaylist().isSamePlaylist(playlist)));
				// Get our repeat/shuffle mode
				Playlist.RepeatMode repeatMode = getRepeatMode();
				Playlist.ShuffleMode shuffleMode = getShuffleMode();
				// Get pending expanded playlist
				Playlist newPlaylist = Audio409642_PlaylistManager.getCurrentPlaylist();
				if (newPlaylist != null) {
					// Set loaded playlist's repeat and shuffle mode
					playlist = newPlaylist;
					playlist.repeatMode = repeatMode;
					playlist.shuffleMode = shuffleMode;

					syncServicePlaylist(playlist);

					refreshPlaylistView();
					updateShuffleIcon(getShuffleMode());	// Update icons for shuffle and repeat
					updateRepeatIcon(getRepeatMode());

					if (playIfNotPlaying) {
						audioService.setPlaylist(playlist);
						audioService.playerType = 0;
					}
				}

				// Runs even when no playlist came back, so the spinner never keeps turning after
				// an expand.
				stopRefreshSpinner();
			}
			else if (!"com.mivorio.dev468896.app500418.Audio409642.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)
					&& "com.mivorio.dev468896.app500418.Audio409642.PlaylistManager.broadcast.ERROR".equals(action)) {
				// Only ERROR_EXPANDING acts here, by stopping the spinner; an unknown status name
				// makes valueOf throw.
				String statusString = intent.getStringExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.STATUS");
				if (statusString != null) {
					PlaylistStatus status = PlaylistStatus.valueOf(statusString);
					switch (status) {
						case ERROR_EXPANDING:
							stopRefreshSpinner();
							break;

						default:
							break;
					}
				}
			}
		}
	}

	// Cache Service Tasks
	final class CacheSyncTask extends AsyncTask {
		/**
		 * Every step of the task reads through owner.
		 */
		Audio409642 owner = Audio409642.this;

		// Brings the cache state of every playlist track in line with the files and the player
		@Override
		protected final Object doInBackground(Object[] params) {
			boolean changed = false;
			AudioCacheService cache = owner.cacheService;
			if (owner.playlist != null && cache != null) {
				// Each existence check below also needs autoDownload, so with caching disallowed
				// every downloaded flag is cleared and every DOWNLOADED status falls back to NONE.
				boolean autoDownload = StorageUtils.isCacheAllowed();
				boolean autoQueue = StorageUtils.isStreamAllowed();
				final AudioService audioService = owner.audioService;
				if (audioService != null) {
					// When the service plays another playlist, no track here counts as current,
					// and every status change further down also requires serviceIsCurrentPlaylist.
					boolean serviceIsCurrentPlaylist = owner.playlist.isSamePlaylist(audioService.getPlaylist());
					AudioItem currentPlayingItem = (serviceIsCurrentPlaylist) ?
							audioService.getCurrentItem() : AudioItem.empty();
					int count = owner.playlist.size();
					for (int trackIndex = 0; trackIndex < count; trackIndex++) {
						// onStop cancels the task, so the loop checks once per track and stops
						// early.
						if (isCancelled()) {
							break;
						}
						AudioItem item = owner.playlist.getItem(trackIndex);
						if (item != null) {
							String uri = item.uri;
							boolean isCurrentTrack = item.isSameAs(currentPlayingItem);
							if (cache.contains(uri)) {
								CacheItem cacheItem = cache.getCacheItem(uri);
								// A record marked downloaded whose file is gone has the flag
								// cleared; for example, with fileName "x" missing from the cache
								// folder, setDownloaded(uri, false) runs.
								if (cacheItem.downloaded) {
									boolean exists = (autoDownload && cache != null && cacheItem.fileName != null &&
											cacheItem.fileName.length() > 0 && (new File(cache.getFilePath(cacheItem.fileName))).exists());
									if (!exists) {
										cache.setDownloaded(uri, false);
										changed = true;
									}
								}
								else if (cacheItem.status == CacheItem.CacheStatus.DOWNLOADED) {
									boolean exists = (autoDownload && cache != null && cacheItem.fileName != null
											&& cacheItem.fileName.length() > 0 &&
											(new File(cache.getFilePath(cacheItem.fileName))).exists());
									if (exists) {
										cache.setDownloaded(uri, true);
									}
									else {
										cache.setStatus(uri, CacheItem.CacheStatus.NONE);
									}
									changed = true;
								}
								// The status is read from the record fetched at the top of this
								// iteration.
								CacheItem.CacheStatus status = cacheItem.status;
								// Queued downloads of remote, non-live tracks are started when
								// streaming is allowed.
								if (autoQueue && status == CacheItem.CacheStatus.QUEUED) {
									if (item.isRemote() && !item.type.isLiveStream()) {
										cache.download(item.uri, false);
									}
								}
								else if ((status == CacheItem.CacheStatus.PLAYING ||
										status == CacheItem.CacheStatus.STREAMING)) {
									if (!serviceIsCurrentPlaylist || !isCurrentTrack) {
										cache.setStatus(uri, CacheItem.CacheStatus.STOPPED);
										changed = true;
									}
								}
							}
							// The player's current track gets STREAMING, PLAYING or PAUSED from
							// the service; a stopped player leaves it unchanged.
							if (serviceIsCurrentPlaylist && isCurrentTrack) {
								if (audioService.isPlaying()) {
									if (audioService.isStreaming()) {
										cache.setStatus(uri, CacheItem.CacheStatus.STREAMING);
									}
									else {
										cache.setStatus(uri, CacheItem.CacheStatus.PLAYING);
									}
									changed = true;
								} else if (audioService.isPaused()) {
									cache.setStatus(uri, CacheItem.CacheStatus.PAUSED);
									changed = true;
								}
							}
						}
					}
				}
				else {
					int count = owner.playlist.size();
					for (int trackIndex = 0; trackIndex < count; trackIndex++) {
						if (isCancelled()) {
							break;
						}
						AudioItem item = owner.playlist.getItem(trackIndex);
						if (item != null) {
							String uri = item.uri;
							if (cache.contains(uri)) {
								CacheItem cacheItem = cache.getCacheItem(uri);
								if (cacheItem.downloaded) {
									boolean exists = (autoDownload && cache != null && cacheItem.fileName != null &&
											cacheItem.fileName.length() > 0 && (new File(cache.getFilePath(cacheItem.fileName))).exists());
									if (!exists) {
										cache.setDownloaded(uri, false);
										changed = true;
									}
								} else if (cacheItem.status == CacheItem.CacheStatus.DOWNLOADED) {
									boolean exists = (autoDownload && cache != null && cacheItem.fileName != null
											&& cacheItem.fileName.length() > 0 &&
											(new File(cache.getFilePath(cacheItem.fileName))).exists());
									if (exists) {
										cache.setDownloaded(uri, true);
									}
									else {
										cache.setStatus(uri, CacheItem.CacheStatus.NONE);
									}
									changed = true;
								}
							}
						}
					}
				}
			}

			return Boolean.valueOf(changed);
		}

		@Override
		protected final void onCancelled() {
		}

		// Refreshes the list when any cache state was changed
		@Override
		protected final void onPostExecute(Object result) {
			// A cancelled task never touches the list; otherwise every row is redrawn when any
			// record changed.
			if (!isCancelled()) {
				boolean needRefresh = ((Boolean)result).booleanValue();
				if (needRefresh) {
					if (owner.trackList != null) {
						RecyclerView.Adapter adapter = owner.trackList.getAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					}
				}
			}
		}
	}

	/**
	 * Picks up the audio service and brings its playlist and the controls in line with this
	 * screen.
	 */
	private ServiceConnection serviceConnection = new ServiceConnection() {
		@Override
		public final void onServiceConnected(ComponentName className, IBinder binder) {
			audioService = (AudioService)((WeakBinder)binder).reference.get();
			serviceBound = true;

			updateControls();

			if (audioService != null && isCurrentPlaylist()) {
				AudioService.PlaybackState state = audioService.getState();
				if (state == AudioService.PlaybackState.Paused) {
					if (blinker != null) {
						blinker.start();
					}
				}
			}

			// A service with an empty playlist receives ours without auto play; a service on the
			// same playlist has its instance adopted here, so current index and state match
			// playback; a service on another playlist is left as it is.
			if (playlist != null && audioService != null) {
				Playlist servicePlaylist = audioService.getPlaylist();
				if (servicePlaylist == null || servicePlaylist.size() == 0) {
					audioService.setPlaylist(playlist);
					audioService.playerType = 0;
					audioService.setAutoPlay(false);
				}
				else if (playlist.isSamePlaylist(servicePlaylist)) {
					playlist = servicePlaylist;
					audioService.playerType = 0;
					audioService.setAutoPlay(false);
					// Update playlist
					PlaylistAdapter2 adapter = (PlaylistAdapter2)trackList.getAdapter();
					if (adapter != null) {
						adapter.setPlaylist(servicePlaylist);
					}
				}
				// A track from the launch intent wins over a resume request, and both requests are
				// consumed.
				if (autoPlayTrack >= 0) {
					playTrack(autoPlayTrack);
					autoPlayTrack = -1;
					resumeAutoPlay = false;		// Override a resume request
				}
				else if (resumeAutoPlay) {
					playTrack(0);
					resumeAutoPlay = false;
				}
			}
			updateShuffleIcon(getShuffleMode());
			updateRepeatIcon(getRepeatMode());
		}

		@Override
		public final void onServiceDisconnected(ComponentName name) {
			// Only the flag is cleared; audioService keeps its last reference.
			serviceBound = false;
		}
	};

	/**
	 * On connect, merges the older shared cache file, sets this screen's file, and only then
	 * starts the sync task, so the task reads the merged records.
	 */
	private ServiceConnection cacheConnection = new ServiceConnection() {
		@Override
		public final void onServiceConnected(ComponentName className, IBinder binder) {
			cacheService = (AudioCacheService)((WeakBinder)binder).reference.get();
			cacheBound = true;
			cacheService.mergeAndDelete("audio_cache.dat");
			cacheService.setCurrentFile(CACHE_FILE);
			cacheTask = new CacheSyncTask();
			cacheTask.execute();
		}

		@Override
		public final void onServiceDisconnected(ComponentName name) {
			cacheBound = false;
			serviceSession = null;
		}
	};

	/**
	 * Polls the player every 1000 ms and reposts itself only while playing, so pausing or stopping
	 * ends the loop until updateControls starts it again.
	 */
	private Runnable progressUpdater = new Runnable() {
		@Override
		public final void run() {
			if (audioService != null) {
				if (progressBar != null) {
					int currentSeconds = audioService.getPosition();
					// A position of -1 puts the bar at the bottom of its range and the label at
					// 0:00.
					if (currentSeconds != -1) {
						progressBar.setProgress(currentSeconds);
						setCurrentTimeText(FormatUtils.formatMilliseconds(currentSeconds));
					}
					else {
						progressBar.setProgress(currentSeconds);
						setCurrentTimeText("0:00");
					}
					if (audioService.isPlaying()) {
						progressBar.postDelayed(progressUpdater, 1000L);
					}
				}
			}
		}
	};

	// Start refresh spinner
	private void startRefreshSpinner() {
		if (refreshItem != null) {
			MenuItemCompat.expandActionView(refreshItem);
			startProgressWhenReady = false;
		}
		else {
			startProgressWhenReady = true;
		}
	}

	// Stop refresh spinner
	private void stopRefreshSpinner() {
		if (refreshItem != null) {
			MenuItemCompat.collapseActionView(refreshItem);
		}
		startProgressWhenReady = false;
	}

	// Update playback controls
	private void updateControls() {
		// Looked up every time because onStop nulls the cached reference.
		progressBar = (SeekBar)findViewById(R.id.seekbar);
		if (progressBar != null) {
			// The bar only works when the service is playing this playlist; otherwise the else
			// branch resets every control to the idle state.
			if (audioService != null && isCurrentPlaylist()) {
				progressBar.setEnabled(true);
				if (audioService.isPrepared()) {
					progressBar.setMax(audioService.getDuration());
					// The service text replaces the title only when none is shown yet or the title
					// shows no-track, so an error message stays visible.
					if (trackTitleView == null || statusText == null || statusText.equals(getString(R.string.no_track))) {
						setTrackTitle(audioService.getNowPlayingText());
					}
					int currentSeconds = audioService.getPosition();
					if (currentSeconds != -1) {
						progressBar.setProgress(currentSeconds);
						setCurrentTimeText(FormatUtils.formatMilliseconds(currentSeconds));
					}
					else {
						progressBar.setProgress(0);
						setCurrentTimeText("0:00");
					}
					int totalSeconds = audioService.getDuration();
					// A duration of -1 shows 0:00 as the total.
					setTotalTimeText((totalSeconds != -1) ? FormatUtils.formatMilliseconds(totalSeconds) : "0:00");

					if (audioService.isPlaying()) {
						progressBar.postDelayed(progressUpdater, 1000L);
					}
				}
				else {
					progressBar.setProgress(0);
				}
				// fromUser skips the poller's own setProgress calls, so only a drag seeks; a drag
				// while another playlist plays moves the label but not the player.
				progressBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
					@Override
					public final void onProgressChanged(SeekBar seekBar, int seconds, boolean fromUser) {
						if (fromUser && audioService != null) {
							if (isCurrentPlaylist()) {
								audioService.seekTo(seconds);
							}
							setCurrentTimeText(FormatUtils.formatMilliseconds(seconds));
						}
					}

					@Override
					public final void onStartTrackingTouch(SeekBar seekBar) {
						// Do nothing
					}

					@Override
					public final void onStopTrackingTouch(SeekBar seekBar) {
						// Do nothing
					}
				});
				// isPlaying picks the pause button while playing and the play button otherwise.
				setPlayButtonsVisible(audioService.isPlaying());
			}
			else {
				progressBar.setEnabled(false);
				progressBar.setProgress(0);
				setPlayButtonsVisible(false);

				setCurrentTimeText("0:00");
				setTotalTimeText("0:00");

				setTrackTitle(getString(R.string.no_track));
				stopBlinking();

				RecyclerView.Adapter adapter = trackList.getAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			}
		}
	}

	// Save playlist file
	private void savePlaylist() {
		// The intent carries only the file name, so the playlist has to go to the static holder
		// before the service starts.
		Intent updateIntent = new Intent("com.mivorio.dev468896.app500418.Audio409642.PlaylistManager.action.SAVE", null, this, Audio409642_PlaylistManager.class);
		updateIntent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME", PLAYLIST_FILE);
		Audio409642_PlaylistManager.setCurrentPlaylist(playlist);
		startService(updateIntent);
	}

	/**
	 * Does nothing when the label has never been looked up.
	 */
	private void stopBlinking() {
		if (blinker != null && currentTimeView != null) {
			blinker.stop();
			currentTimeView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Builds share text as "title (artist, album, year)" with missing parts left out; for title
	 * "Song", artist "A" and year "1999" it gives "Song (A, 1999)". A live stream appends its uri,
	 * a track with no title uses the uri alone, and the result goes into the listening_to string.
	 */
	private String describeTrack(AudioItem item) {
		String whatToPlay = "";
		if (item != null) {
			String titleToPlay = item.title;
			if (titleToPlay != null && titleToPlay.length() > 0) {
				String artist = item.artist;
				String album = item.album;
				String year = item.year;
				boolean hasArtist = (artist != null && artist.length() > 0);
				boolean hasAlbum = (album != null && album.length() > 0);
				boolean hasYear = (year != null && year.length() > 0);
				// The parenthesis is added only when at least one of artist, album or year is
				// present, so a bare title stays as it is.
				if (hasArtist || hasAlbum || hasYear) {
					String combined = titleToPlay + " (";
					if (hasArtist) {
						combined += artist;
						if (hasAlbum) {
							combined += ", " + album;
						}
						if (hasYear) {
							combined += ", " + year;
						}
					}
					else if (hasAlbum) {
						combined += album;
						if (hasYear) {
							combined += ", " + year;
						}
					}
					else if (hasYear) {
						combined += year;
					}
					combined += ")";
					titleToPlay = combined;
				}
				if (item.isLiveStream()) {
					if (titleToPlay.length() > 0) {
						titleToPlay += " ";
					}
					titleToPlay += item.uri;
				}
				whatToPlay = titleToPlay;
			}
			else {
				String uri = item.uri;
				if (uri != null && uri.length() > 0){
					whatToPlay = item.uri; // If you don't have a title, use the URI
				}
			}
		}
		return getString(R.string.listening_to, whatToPlay);
	}

	/**
	 * maxAge travels in milliseconds under the MAX_AGE_MILLISECS key; onCreate and onRestart pass
	 * 86400000, one day, while onCreate passes 0 when track info was pending.
	 */
	private void startPlaylistLoad(long maxAge) {
		Intent updateIntent = new Intent("com.mivorio.dev468896.app500418.Audio409642.PlaylistManager.action.LOAD", null, this, Audio409642_PlaylistManager.class);
		updateIntent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME", PLAYLIST_FILE);
		updateIntent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
		startService(updateIntent);
	}

	/**
	 * Called from metadata and download callbacks; it clears the task and pending track at once,
	 * then posts the dialog work to the handler.
	 */
	private void showTrackInfo(final AudioItem item1, final DownloadResult info) {
		infoTask = null;
		pendingTrack = null;
		if (handler != null) {
			handler.post(new Runnable() {
				@Override
				public final void run() {
					removeDialog(GET_TRACK_INFO_DIALOG);

					String shoutCast = "";
					// With stream info, the title becomes the track title, two line breaks and the
					// stream's song title when there is one, and the status block lists online
					// state, current and unique listeners, peak, maximum and bitrate, one per
					// line.
					if (info != null && info != DownloadResult.empty()) {
						String eol = System.getProperty("line.separator");
						if (info.getSongTitle().length() > 0) {
							trackInfoTitle = item1.title + eol + eol + info.getSongTitle();
						}
						else {
							trackInfoTitle = item1.title;
						}
						shoutCast = getString((info.online != 0) ?
								R.string.metadata_status_online : R.string.metadata_status_offline);
						shoutCast += eol +
								getString(R.string.metadata_current_listeners, info.currentListeners, info.uniqueListeners) + eol +
								getString(R.string.metadata_peak_listeners, info.peakListeners) + eol +
								getString(R.string.metadata_max_listeners, info.maxListeners) + eol +
								getString(R.string.metadata_bitrate, info.bitrate);
					}
					else {
						trackInfoTitle = item1.title;
					}
					// Album, artist and year are always blank here, so onPrepareDialog hides those
					// sections.
					trackInfoShoutcast = shoutCast;
					trackInfoAlbum = "";
					trackInfoArtist = "";
					trackInfoYear = "";
					trackInfoDescription = item1.description;
					trackInfoScrollY = 0;
					showingTrackInfo = true;
					showDialog(TRACK_INFO_DIALOG);

					isNewBadHtml(item1.uri);
				}
			});
		}
	}

	// Bring the service's playlist in line with the given playlist
	private void syncServicePlaylist(Playlist newPlaylist) {
		if (audioService != null && newPlaylist != null) {
			Playlist servicePlaylist = audioService.getPlaylist();
			if (servicePlaylist != null) {
				Playlist.prepare();
				// Both callers set playlist to newPlaylist before calling, so this compares the
				// service's playlist with the new one.
				if (!servicePlaylist.matches(playlist)) {
					if (!servicePlaylist.isSamePlaylist(newPlaylist)) {
						return;
					}
					// The service's index is kept when it names the same item in the new list;
					// otherwise the current item is looked up by item, then by uri, so a track at
					// index 3 that moved to index 5 ends up at 5.
					int index = servicePlaylist.getCurrentIndex();
					if (index == -1 || !AudioItem.areSame(newPlaylist.getItem(index), audioService.getCurrentItem())) {
						AudioItem currentTrack = audioService.getCurrentItem();
						if (currentTrack != null) {
							index = newPlaylist.indexOf(currentTrack);
							if (index == -1) {
								index = newPlaylist.indexOfUri(currentTrack.uri);
							}
						}
						else {
							index = -1;
						}
					}
					// Only set the index if it is valid
					if (newPlaylist.isValidIndex(index)) {
						newPlaylist.setCurrentIndex(index);
					}
				}
				newPlaylist.state = audioService.getState();
			}
			// Also reached when the service had no playlist, which just hands it the new one.
			audioService.setPlaylist(newPlaylist);
			audioService.playerType = 0;
		}
	}

	/**
	 * True means playing: pause is shown and play hidden, but only when the service plays this
	 * playlist; in every other case play is shown.
	 */
	private void setPlayButtonsVisible(boolean visibility) {
		boolean canSeeThese = (visibility && isCurrentPlaylist());

		if (playButton == null) {
			playButton = (ImageButton)findViewById(R.id.play);
		}
		if (playButton != null) {
			if (canSeeThese) {
				playButton.setVisibility(View.GONE);
			}
			else {
				playButton.setVisibility(View.VISIBLE);
			}
		}
		if (pauseButton == null) {
			pauseButton = (ImageButton)findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			if (canSeeThese) {
				pauseButton.setVisibility(View.VISIBLE);
			}
			else {
				pauseButton.setVisibility(View.GONE);
			}
		}
	}

	// Is the service playing the playlist shown here?
	private boolean isCurrentPlaylist() {
		if (audioService != null && playlist != null
				&& playlist.isSamePlaylist(audioService.getPlaylist())) {
			return true;
		}
		return false;
	}

	/**
	 * statusText keeps the title so it survives recreation and can be compared with the no-track
	 * text.
	 */
	private void setTrackTitle(String title) {
		statusText = title;
		if (trackTitleView == null) {
			trackTitleView = (TextView) findViewById(R.id.track_title);
		}
		if (trackTitleView != null) {
			trackTitleView.setText(title);
		}
	}

	private void setCurrentTimeText(String time) {
		if (currentTimeView == null) {
			currentTimeView = (TextView)findViewById(R.id.time_current);
		}
		if (currentTimeView != null) {
			currentTimeView.setText(time);
		}
	}

	private void setTotalTimeText(String time) {
		if (totalTimeView == null) {
			totalTimeView = (TextView)findViewById(R.id.time_total);
		}
		if (totalTimeView != null) {
			totalTimeView.setText(time);
		}
	}

	/**
	 * SHUFFLE keeps the current drawable with the primary tint; SEQUENTIAL and any other mode get
	 * the shuffle icon with the secondary tint.
	 */
	private void updateShuffleIcon(Playlist.ShuffleMode mode) {
		ImageButton shuffleIndicator = (ImageButton)findViewById(R.id.indicator_shuffle);
		if (shuffleIndicator != null) {
			int color;
			switch (mode) {
				case SEQUENTIAL:
					shuffleIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
					color = secondaryColor;
					break;

				case SHUFFLE:
					color = primaryColor;
					break;

				default:
					shuffleIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
					shuffleIndicator.setColorFilter(secondaryColor, PorterDuff.Mode.SRC_IN);
					return;
			}
			shuffleIndicator.setColorFilter(color, PorterDuff.Mode.SRC_IN);
		}
	}

	/**
	 * Sets the mode on both the shown and the service playlist; the service list is shuffled only
	 * when its order differs from the shown one, so one shared instance is shuffled only once.
	 */
	private void setShuffleMode(Playlist.ShuffleMode mode, String toastMessage) {
		Playlist showingPlaylist = playlist;
		if (showingPlaylist != null) {
			showingPlaylist.shuffleMode = mode;
			if (mode == Playlist.ShuffleMode.SHUFFLE) {
				showingPlaylist.shuffle();
			}
		}

		Playlist servicePlaylist = (audioService != null) ? audioService.getPlaylist() : null;
		if (servicePlaylist != null) {
			servicePlaylist.shuffleMode = mode;
			if (mode == Playlist.ShuffleMode.SHUFFLE) {
				boolean needsShuffle = ((showingPlaylist != null) ? !servicePlaylist.hasSameOrder(showingPlaylist) : true);
				if (needsShuffle) {
					servicePlaylist.shuffle();
				}
			}
		}

		updateShuffleIcon(mode);

		SharedPreferences prefs = getPrefs();
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				// Saved under PLAYLIST_MODE, the key loadShuffleMode reads; commit writes
				// synchronously.
				editor.putString("PLAYLIST_MODE", mode.name());
				editor.commit();
			}
		}
		if (toastMessage != null && toastMessage.length() > 0) {
			showToast(toastMessage);
		}
	}

	/**
	 * ONE_TRACK shows the repeat-one icon; ONE_TRACK and ALL_TRACKS use the primary tint and OFF
	 * the secondary.
	 */
	private void updateRepeatIcon(Playlist.RepeatMode mode) {
		ImageView repeatMode = (ImageView)findViewById(R.id.indicator_repeat);
		if (repeatMode != null) {
			int color;
			switch (mode) {
				case OFF:
					repeatMode.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
					color = secondaryColor;
					break;

				case ONE_TRACK:
					repeatMode.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_one_black_24dp));
					color = primaryColor;
					break;

				case ALL_TRACKS:
					repeatMode.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
					repeatMode.setColorFilter(ThemeUtils.resolveColor(this, R.attr.colorPrimary));
					color = primaryColor;
					break;

				default:
					repeatMode.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
					repeatMode.setColorFilter(secondaryColor, PorterDuff.Mode.SRC_IN);
					return;
			}
			repeatMode.setColorFilter(color, PorterDuff.Mode.SRC_IN);
		}
	}

	/**
	 * The service and the shown playlist get the mode, and it is saved under REPEAT_MODE for
	 * loadRepeatMode.
	 */
	private void setRepeatMode(Playlist.RepeatMode mode, String toastMessage) {
		if (audioService != null) {
			audioService.setRepeatMode(mode);
		}
		if (playlist != null) {
			playlist.repeatMode = mode;
		}

		updateRepeatIcon(mode);

		SharedPreferences prefs = getPrefs();
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString("REPEAT_MODE", mode.name());
				editor.commit();
			}
		}
		if (toastMessage != null && toastMessage.length() > 0) {
			showToast(toastMessage);
		}
	}

	/**
	 * Both buttons share one handler, which tells them apart by its which argument; back or
	 * outside touch goes to cancelHandler.
	 */
	private void showConfirmDialog(String message, DialogInterface.OnClickListener buttonHandler, DialogInterface.OnCancelListener cancelHandler) {
		new AlertDialog.Builder(this).setMessage(message)
				.setPositiveButton(android.R.string.ok, buttonHandler)
				.setNegativeButton(android.R.string.cancel, buttonHandler)
				.setOnCancelListener(cancelHandler)
				.create()
				.show();
	}

	/**
	 * Only PHONE_TYPE_NONE returns false; a missing TelephonyManager counts as having telephony.
	 */
	private boolean hasTelephony() {
		TelephonyManager telephonyManager = (TelephonyManager)getSystemService(TELEPHONY_SERVICE);
		if (telephonyManager != null) {
			if (telephonyManager.getPhoneType() == TelephonyManager.PHONE_TYPE_NONE) {
				return false;
			}
		}
		return true;
	}

	private static boolean isExternalStorageMounted() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/**
	 * False for a null uri or the last failed uri; any other uri is worth fetching.
	 */
	private boolean isNewBadHtml(String uri) {
		boolean trueRC = false;
		if (uri != null
			&& !uri.equals(lastBadHtml)) {
			trueRC = true;
		}
		return trueRC;
	}

	/**
	 * Before Android M (API 23) no write-settings grant exists, so this is always true there.
	 */
	private boolean canWriteSettings() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			return Settings.System.canWrite(this);
		}
		return true;
	}

	/**
	 * Second step of setting a sound: asks for storage write permission, showing a rationale first
	 * when the system says to; when already granted it sets the sound right away and clears the
	 * pending request.
	 */
	private void requestRingtonePermission(int type, int item) {
		pendingType = type;
		pendingIndex = item;
		int permissionLevel = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
		if (permissionLevel != PackageManager.PERMISSION_GRANTED) {
			if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
				showConfirmDialog(getString(R.string.file_save_permission_request),
						new DialogInterface.OnClickListener() {
							@Override
							public final void onClick(DialogInterface dialog, int which) {
								switch (which) {
									case DialogInterface.BUTTON_POSITIVE:
										// pendingType equals the type argument, so the request
										// code maps back to the sound type in
										// onRequestPermissionsResult.
										ActivityCompat.requestPermissions(Audio409642.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, pendingType);
										break;

									default:
										pendingType = -1;
										pendingIndex = -1;
										break;
								}
							}
						},
						new DialogInterface.OnCancelListener() {
							@Override
							public final void onCancel(DialogInterface dialog) {
								pendingType = -1;
								pendingIndex = -1;
							}
						});
			}
			else {
				ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, type);
			}
		}
		else {
			// Permission already granted
			switch (type) {
				case SET_RINGTONE_PERMISSION:
					setAsSound(item, RingtoneManager.TYPE_RINGTONE);
					break;

				case SET_NOTIFICATION_SOUND_PERMISSION:
					setAsSound(item, RingtoneManager.TYPE_NOTIFICATION);
					break;

				case SET_ALARM_SOUND_PERMISSION:
					setAsSound(item, RingtoneManager.TYPE_ALARM);
					break;

				default:
					break;
			}
			pendingType = -1;
			pendingIndex = -1;
		}
	}

	/**
	 * First step on API 23 and up: after the user agrees, opens the write-settings page for this
	 * package, and onActivityResult resumes with the stored type and index.
	 */
	private void requestWriteSettingsPermission(int type, int item) {
		pendingType = type;
		pendingIndex = item;
		showConfirmDialog(getString(R.string.write_settings_permission_request),
				new DialogInterface.OnClickListener() {
					@Override
					public final void onClick(DialogInterface dialog, int which) {
						switch (which) {
							case DialogInterface.BUTTON_POSITIVE: {
								Intent goToSettings = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
								goToSettings.setData(Uri.parse("package:com.mivorio.dev468896.app500418"));
								startActivityForResult(goToSettings, ANDROID_O_SETTINGS_PERMISSION);
							}
							break;

							default:
								pendingType = -1;
								pendingIndex = -1;
								break;
						}
					}
				},
				new DialogInterface.OnCancelListener() {
					@Override
					public final void onCancel(DialogInterface dialog) {
						pendingType = -1;
						pendingIndex = -1;
					}
				});
	}

	// Set media file as sound
	private void setAsSound(int index, int ringtoneType) {
		if (isExternalStorageMounted()) {
			if (playlist != null) {
				AudioItem item = (playlist.isValidIndex(index)) ?
						playlist.getItem(index) : null;
				if (item != null) {
					if (!item.type.isLiveStream()) {
						if (hasTelephony() || ringtoneType != RingtoneManager.TYPE_RINGTONE) {
							Intent toRingtone = new Intent(this, SetRingtoneService.class);
							toRingtone.putExtra("com.mivorio.dev468896.app500418.SetRingtoneService.AUDIO_ITEM", item);
							toRingtone.putExtra("com.mivorio.dev468896.app500418.SetRingtoneService.AUDIO_FOLDER", playlist.folder);
							toRingtone.putExtra("com.mivorio.dev468896.app500418.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
							startService(toRingtone);
						}
						else {
							Toast.makeText(Audio409642.this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
						}
					}
					else {
						Toast.makeText(Audio409642.this, getString(R.string.unable_to_set_live_stream,
								getSoundTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
					}
				}
				else {
					Toast.makeText(Audio409642.this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
				}
			}
			else {
				Toast.makeText(Audio409642.this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
		}
		else {
			Toast.makeText(Audio409642.this, getString(R.string.unable_to_set_no_external_storage,
					getSoundTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
		}
	}

	// Show a toast with the given text
	private void showToast(String text) {
		if (text != null && text.length() > 0) {
			if (toast == null) {
				toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			}
			if (toast != null) {
				toast.setText(text);
				toast.show();
			}
		}
	}

	/**
	 * A parentColor of -1 takes the toolbar theme's text color; when no toolbar theme exists,
	 * primaryColor keeps its earlier value. The secondary color is derived from the theme and the
	 * primary, or equals the primary without a theme.
	 */
	private void applyThemeColor(int parentColor) {
		int themedColor = 0;
		if (parentColor == -1) {
			int toolbarTheme = ThemeUtils.getAttributeResourceId(this, R.attr.toolbar_theme);
			if (toolbarTheme != 0) {
				themedColor = ThemeUtils.getTextColor(ThemeUtils.getThemedContext(this, toolbarTheme));
				primaryColor = themedColor;
			}
		}
		else {
			primaryColor = parentColor;
		}
		secondaryColor = primaryColor;	// The default
		int toolbarTheme = ThemeUtils.getAttributeResourceId(this, R.attr.toolbar_theme);
		if (toolbarTheme != 0) {
			int newColor = ThemeUtils.getSecondaryColor(ThemeUtils.getThemedContext(this, toolbarTheme), primaryColor);
			secondaryColor = newColor;
		}

		// Change the button colors
		ImageView imageView = (ImageView)findViewById(R.id.play);
		if (imageView != null) {
			imageView.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
		}

		imageView = (ImageView)findViewById(R.id.pause);
		if (imageView != null) {
			imageView.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
		}

		TextView textView = (TextView)findViewById(R.id.track_title);
		if (textView != null) {
			textView.setTextColor(primaryColor);
		}

		textView = (TextView)findViewById(R.id.time_current);
		if (textView != null) {
			textView.setTextColor(primaryColor);
		}

		imageView = (ImageView)findViewById(R.id.prev);
		if (imageView != null) {
			imageView.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
		}

		imageView = (ImageView)findViewById(R.id.next);
		if (imageView != null) {
			imageView.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
		}

		imageView = (ImageView)findViewById(R.id.indicator_shuffle);
		if (imageView != null) {
			imageView.setColorFilter(secondaryColor, PorterDuff.Mode.SRC_IN);
		}

		imageView = (ImageView)findViewById(R.id.indicator_repeat);
		if (imageView != null) {
			imageView.setColorFilter(
					secondaryColor,
					PorterDuff.Mode.SRC_IN);
		}

		// Change the text colors
		textView = (TextView)findViewById(R.id.time_total);
		if (textView != null) {
			textView.setTextColor(primaryColor);
		}
	}

	// Play a track from the list
	private void playTrack(int index) {
		if (playlist != null) {
			playlist.setCurrentIndex(index);
		}

		PlaylistAdapter2 playlistAdapter = (PlaylistAdapter2)trackList.getAdapter();
		AudioItem item = (playlistAdapter != null) ? playlistAdapter.getItem(index) : null;
		if (item != null && audioService != null) {
			audioService.setPlaylist(playlist);
			audioService.playerType = 0;
			audioService.setAutoPlay(false);
			Intent intent = new Intent(audioService.getPlayAction(), null, Audio409642.this, audioService.getClass());
			intent.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", index);
			startService(intent);
			// Nulled so the next setTrackTitle looks the view up again.
			trackTitleView = null;
			if (!serviceBound) {
				bindRequested = true;
				bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
				return;
			}
			updateControls();
		}
	}

	private static String getEventName() {
		return "Audio".toLowerCase() + "_event";
	}

	/**
	 * Throws for any type other than the three RingtoneManager types, which are the only ones
	 * setAsSound receives.
	 */
	private String getSoundTypeName(int type) {
		int stringId = 0;
		switch (type) {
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
				throw new IllegalArgumentException("Invalid type: " + type);
		}
		return getString(stringId);
	}

	// Start playlist expand service
	private void startPlaylistExpand() {
		Intent updateIntent = new Intent("com.mivorio.dev468896.app500418.Audio409642.PlaylistManager.action.EXPAND", null, getApplicationContext(),
				Audio409642_PlaylistManager.class);
		Playlist.PlaylistExpander builder = new Playlist.PlaylistExpander(this);
		builder.id = "Audio409642/playlist_40";
		builder.source = Playlist.PlaylistSource.AUTOMATIC;
		builder.shuffleMode = getShuffleMode();
		builder.repeatMode = getRepeatMode();
		builder.activityClassName = getClass().getName();
		Audio409642_PlaylistManager.setCurrentPlaylist(builder.build());

		updateIntent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILES_RES_ID", R.array.Audio409642_track_files);
		updateIntent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.TITLES_RES_ID", R.array.Audio409642_track_titles);
		updateIntent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audio409642_track_descriptions);
		updateIntent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audio409642_track_types);
		updateIntent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME", PLAYLIST_FILE);

		updateIntent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);

		startService(updateIntent);
		startRefreshSpinner();
	}

	// Fill list
	private void refreshPlaylistView() {
		if (trackList == null) {
			return;
		}
		if (trackList.getAdapter() == null) {
			trackList.setAdapter(new PlaylistAdapter2(this, this, this, playlist, R.layout.audio_list_row_audio409642));
		}
		else {
			PlaylistAdapter2 adapter = (PlaylistAdapter2)trackList.getAdapter();
			if (adapter != null) {
				adapter.setPlaylist(playlist);
			}
		}
		restoreListPosition();
		if (playlist != null && audioService != null) {
			if (autoPlayTrack >= 0) {
				boolean playlistsSame = playlist.isSamePlaylist(audioService.getPlaylist());
				if (audioService.isStopped() || (audioService.isPaused() && !playlistsSame)) {
					playTrack(autoPlayTrack);
				}
				autoPlayTrack = -1;
				resumeAutoPlay = false;
			} else if (resumeAutoPlay) {
				boolean playlistsSame = playlist.isSamePlaylist(audioService.getPlaylist());
				if (audioService.isStopped() || (audioService.isPaused() && !playlistsSame)) {
					playTrack(0);
				}
				resumeAutoPlay = false;
			}
		}
	}

	/**
	 * Named preferences file for the modes, separate from the getPreferences(0) file that holds
	 * list position.
	 */
	private SharedPreferences getPrefs() {
		return getSharedPreferences("com.mivorio.dev468896.app500418.AudioActivity", Context.MODE_PRIVATE);
	}

	/**
	 * The stored preference wins; since loadRepeatMode defaults to OFF, the playlist and service
	 * fallbacks only apply when the preferences are unavailable.
	 */
	private Playlist.RepeatMode getRepeatMode() {
		Playlist.RepeatMode result = loadRepeatMode();
		if (result == null) {
			if (playlist != null) {
				result = playlist.repeatMode;
			}
			else if (audioService != null) {
				result = audioService.getRepeatMode();
			}
			else {
				result = Playlist.RepeatMode.OFF;
			}
		}
		return result;
	}

	/**
	 * Same order as getRepeatMode, with SEQUENTIAL as the stored default.
	 */
	private Playlist.ShuffleMode getShuffleMode() {
		Playlist.ShuffleMode result = loadShuffleMode();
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

	private Playlist.RepeatMode loadRepeatMode() {
		Playlist.RepeatMode result = null;
		SharedPreferences prefs = getPrefs();
		if (prefs != null) {
			String repeatModeName = prefs.getString("REPEAT_MODE",
					Playlist.RepeatMode.OFF.name());
			// valueOf throws if the stored name is not a RepeatMode constant.
			result = Playlist.RepeatMode.valueOf(repeatModeName);
		}
		return result;
	}

	private Playlist.ShuffleMode loadShuffleMode() {
		Playlist.ShuffleMode result = null;
		SharedPreferences prefs = getPrefs();
		if (prefs != null) {
			String shuffleModeName = prefs.getString("PLAYLIST_MODE",
					Playlist.ShuffleMode.SEQUENTIAL.name());
			result = Playlist.ShuffleMode.valueOf(shuffleModeName);
		}
		return result;
	}

	/**
	 * Scrolls to the saved first row, or to row 0 when none was saved.
	 */
	private void restoreListPosition() {
		SharedPreferences prefs = getPreferences(0);
		if (prefs != null) {
			int listIndex = prefs.getInt("listIndex", 0);
			if (layoutManager != null) {
				layoutManager.scrollToPosition(listIndex);
			}
		}
	}

	// Save last view settings
	private void saveListPosition() {
		if (layoutManager != null) {
			int listIndex = layoutManager.findFirstCompletelyVisibleItemPosition();
			if (listIndex == RecyclerView.NO_POSITION) {
				listIndex = 0;
			}
			SharedPreferences prefs = getPreferences(0);
			if (prefs != null) {
				SharedPreferences.Editor editor = prefs.edit();
				if (editor != null) {
					editor.putInt("listIndex", listIndex);
					if (playlist != null) {
						editor.putString("playerState", playlist.state.name());
						editor.putInt("currentTrack", playlist.getCurrentIndex());
					}
					editor.commit();
				}
			}
		}
	}

	@Override
	protected final void applyColors(int background, int foreground) {
		if (background != -1) {
			backgroundColor = background;
			LinearLayout controls = (LinearLayout)findViewById(R.id.music_controls);
			if (controls != null) {
				controls.setBackgroundColor(backgroundColor);
			}
		}
		applyThemeColor(foreground);
	}

	@Override
	public final void onCreateItemContextMenu(ContextMenu menu, int index) {
		if (playlist != null && playlist.isValidIndex(index)) {
			AudioItem item = playlist.getItem(index);
			if (item != null) {
				menu.setHeaderTitle(item.title);
				menu.add(MENU_TRACK_INFO, index, 0, R.string.audio_context_menu_track_info);
			} else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}
			if (ringtoneMenuEnabled && hasTelephony()) {
				menu.add(MENU_RINGTONE, index, 0, R.string.audio_context_menu_ringtone);
			}
			if (notificationMenuEnabled) {
				menu.add(MENU_NOTIFICATION_SOUND, index, 0, R.string.audio_context_menu_notification_sound);
			}
			if (alarmMenuEnabled) {
				menu.add(MENU_ALARM_SOUND, index, 0, R.string.audio_context_menu_alarm_sound);
			}
			// Cache actions (the groups onContextItemSelected handles) for remote tracks that are
			// not live streams.
			if (item != null && item.isRemote() && !item.type.isLiveStream()) {
				AudioCacheService.addCacheActions(menu, index, item, cacheService, MENU_PLAY_AND_CACHE, MENU_CACHE, MENU_REMOVE_FROM_CACHE, MENU_DELETE_CACHED);
			}
			if (shareMenuEnabled) {
				menu.add(MENU_SHARE, index, 0, R.string.audio_context_menu_share);
			}
		}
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
		return "Audio";
	}

	// What happens when a list item is clicked?
	@Override
	public final void onItemClick(int index) {
		if (index < 0) {
			return;
		}
		playTrack(index);
		getEventName();
		getString(R.string.Audio409642_activity_title);
	}

	@Override
	protected final String getActivityTitle() {
		return getString(R.string.Audio409642_activity_title);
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
		AdLoader.loadBanner(this, (LinearLayout)findViewById(R.id.contentAdLayout));
	}

	// Called on create of activity
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		localBroadcastManager = LocalBroadcastManager.getInstance(this);

		setActivityTitle(R.string.Audio409642_activity_title);

		// Play buttons
		ViewStub musicStub = (ViewStub)findViewById(R.id.music_controls);
		if (musicStub != null) {
			musicStub.setLayoutResource(R.layout.music_controls);
			// -1 is View.NO_ID, so the inflated controls keep the ids from their own layout.
			musicStub.setInflatedId(-1);
			View musicView = musicStub.inflate();
			if (musicView == null) {
				musicStub.setVisibility(View.GONE);
			}
		}

		if (playButton == null) {
			playButton = (ImageButton)findViewById(R.id.play);
		}
		if (playButton != null) {
			playButton.setOnClickListener(this);
		}

		if (pauseButton == null) {
			pauseButton = (ImageButton)findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			pauseButton.setOnClickListener(this);
		}

		ImageButton prevButton = (ImageButton)findViewById(R.id.prev);
		if (prevButton != null) {
			prevButton.setOnClickListener(this);
		}
		ImageButton nextButton = (ImageButton)findViewById(R.id.next);
		if (nextButton != null) {
			nextButton.setOnClickListener(this);
		}

		ImageButton shuffleButton = (ImageButton)findViewById(R.id.indicator_shuffle);
		if (shuffleButton != null) {
			shuffleButton.setOnClickListener(this);
		}

		ImageButton repeatButton = (ImageButton)findViewById(R.id.indicator_repeat);
		if (repeatButton != null) {
			repeatButton.setOnClickListener(this);
		}

		// List of tracks
		trackList = (RecyclerView)findViewById(R.id.recycler);
		trackList.setHasFixedSize(true);
		layoutManager = new LinearLayoutManager(this);
		trackList.setLayoutManager(layoutManager);

		boolean trackInfoPending;
		if (savedInstanceState != null) {
			trackInfoPending = savedInstanceState.getBoolean("ShowingTrackInfo");
			showingTrackInfo = trackInfoPending;
			// The keys here must match those written in onSaveInstanceState.
			lastBadHtml = savedInstanceState.getString("LastBad7Html");
			pendingTrack = (AudioItem)savedInstanceState.getParcelable("GettingTrackInfo");
			// A saved pending track counts as track info in progress, which makes the playlist
			// load below use a max age of 0.
			if (pendingTrack != null) {
				trackInfoPending = true;
			}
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
			startProgressWhenReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
			playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		}
		else {
			trackInfoPending = false;
		}

		Intent startIntent = getIntent();
		// Launch extras are read only on a fresh start, so recreation does not replay auto play.
		if ((startIntent != null) && (savedInstanceState == null)) {
			autoPlayTrack = startIntent.getIntExtra("AutoPlayTrack", -1);
			startIntent.getBooleanExtra("fromNotification", false);
		}
		resumeAutoPlay = false;
		// When the manager is not busy, an expandable list is loaded from file (86400000 ms max
		// age, or 0 while track info is involved) and any other list is built right away from the
		// four track arrays.
		if (!Audio409642_PlaylistManager.isLoadingOrExpanding(this)) {
			playlistExpandable = Playlist.isExpandable(this,
					R.array.Audio409642_track_types, R.array.Audio409642_track_files);
			if (playlistExpandable) {
				needRefreshAction = true;
				startPlaylistLoad((!showingTrackInfo && !trackInfoPending) ? 86400000L : 0L);
			} else {
				Playlist.PlaylistExpander builder = new Playlist.PlaylistExpander(this);
				builder.id = "Audio409642/playlist_40";
				Playlist.PlaylistExpander tracks = builder.addTracks(this, R.array.Audio409642_track_files,
						R.array.Audio409642_track_titles, R.array.Audio409642_track_descriptions,
						R.array.Audio409642_track_types);
				tracks.source = Playlist.PlaylistSource.AUTOMATIC;
				tracks.shuffleMode = getShuffleMode();
				tracks.repeatMode = getRepeatMode();
				tracks.activityClassName = getClass().getName();
				playlist = tracks.build();
				refreshPlaylistView();
			}
		} else {
			// The manager is busy: its broadcasts will deliver the playlist, expandability is
			// worked out again only without saved state, and a running expand shows the spinner.
			if (savedInstanceState == null) {
				playlistExpandable = Playlist.isExpandable(this,
						R.array.Audio409642_track_types, R.array.Audio409642_track_files);
				needRefreshAction = playlistExpandable;
			}
			if (Audio409642_PlaylistManager.isExpanding(this)) {
				startRefreshSpinner();
			}
		}

		// Volume keys on this screen adjust the music stream.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		// Add the banner ad
		AdLoader.loadBanner(this, (LinearLayout) findViewById(R.id.contentAdLayout));

		Display display = ((WindowManager)getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
		if (display != null) {
			rotation = display.getRotation();
		}
		// -1 takes the tint from the toolbar theme.
		applyThemeColor(-1);
	}

	@Override
	public void onPause() {
		super.onPause();
		saveListPosition();
		retainedConfig = false;
	}

	@Override
	public Object onRetainCustomNonConfigurationInstance() {
		retainedConfig = true;
		return super.onRetainCustomNonConfigurationInstance();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	/**
	 * Share is forced into the action bar when enabled; refresh stays only when needRefreshAction
	 * is set, and a spinner requested before the menu existed is started now.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.audio_list_options_menu, menu);
		if (shareActionEnabled) {
			MenuItem shareItem = menu.findItem(R.id.share);
			if (shareItem != null) {
				shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
				if (shareItem != null) {
					shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
					shareItem.setIcon(R.drawable.ic_share_black_24dp);
				}
			}
		}
		else {
			menu.removeItem(R.id.share);
		}
		if (needRefreshAction) {
			refreshItem = menu.findItem(R.id.refresh);
			if (startProgressWhenReady) {
				startRefreshSpinner();
			}
		}
		else {
			refreshItem = null;
			menu.removeItem(R.id.refresh);
		}
		return super.createOptionsMenu(inflater, menu);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	/**
	 * Options are handled here; the shuffle cases leave handled false, so
	 * super.onOptionsItemSelected also sees them.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = false;
		switch (item.getItemId()) {
			case R.id.goto_current_track:
				Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
				handled = true;
				break;

			case R.id.refresh:
				// The list position is saved before the expand replaces the playlist.
				saveListPosition(); // Save any changed values in playlist before reset
				startPlaylistExpand();
				getEventName();
				getString(R.string.Audio409642_activity_title);
				handled = true;
				break;

			case R.id.repeat_mode_all:
				if (playlist != null) {
					Playlist.RepeatMode mode = Playlist.RepeatMode.ALL_TRACKS;
					setRepeatMode(mode, null);
					handled = true;
				}
				break;

			case R.id.repeat_mode_off:
				if (playlist != null) {
					Playlist.RepeatMode mode = Playlist.RepeatMode.OFF;
					setRepeatMode(mode, null);
					handled = true;
				}
				break;

			case R.id.repeat_mode_single:
				if (playlist != null) {
					Playlist.RepeatMode mode = Playlist.RepeatMode.ONE_TRACK;
					setRepeatMode(mode, null);
					handled = true;
				}
				break;

			case R.id.share: {
				String whatToPlay = "";
				// A prepared player supplies the text as listening_to with its now-playing text,
				// plus the stream uri for a live stream; otherwise the playlist's current item is
				// described.
				if (audioService != null && audioService.isPrepared()) {
					String title = audioService.getNowPlayingText();
					if (title != null && title.length() > 0 && !title.equals(getString(R.string.no_track))) {
						whatToPlay = getString(R.string.listening_to, title);
					}
					AudioItem serviceItem = audioService.getCurrentItem();
					if (serviceItem != null && serviceItem.isLiveStream()) {
						if (whatToPlay.length() > 0) {
							whatToPlay += " ";
						}
						whatToPlay += serviceItem.uri;
					}
				}
				else if (playlist != null && playlist.getCurrentIndex() != -1) {
					whatToPlay = describeTrack(playlist.getCurrentItem());
				}
				if (whatToPlay.length() == 0) {
					whatToPlay = getString(R.string.listening_to, ActivityUtils.getActivityTitle(this, trackIndex));
				}
				Intent sharingIntent = new Intent(Intent.ACTION_SEND);
				sharingIntent.setType("text/plain");
				sharingIntent.putExtra(Intent.EXTRA_TEXT, whatToPlay);
				startActivity(sharingIntent);
			}
			handled = true;
			break;

			case R.id.shuffle_mode_off: {
				Playlist.ShuffleMode mode = Playlist.ShuffleMode.SEQUENTIAL;
				setShuffleMode(mode, null);
			}
			break;

			case R.id.shuffle_mode_on: {
				Playlist.ShuffleMode mode = Playlist.ShuffleMode.SHUFFLE;
				setShuffleMode(mode, null);
			}
			break;

			case R.id.stop: {
				if (audioService != null) {
					Intent intent = new Intent(audioService.getStopAction(), null, Audio409642.this, audioService.getClass());
					startService(intent);
				}
			}
			handled = true;
			break;

			default:
				break;
		}
		return handled || super.onOptionsItemSelected(item);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (pendingTrack != null) {
			outState.putParcelable("GettingTrackInfo", pendingTrack);
		}
		outState.putString("LastBad7Html", lastBadHtml);
		outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		if (showingTrackInfo && trackInfoView != null) {
			View view = trackInfoView.findViewById(R.id.scrollview);
			if (view != null) {
				trackInfoScrollY = view.getScrollY();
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

		// The player type is read from PodcastPreferences on every start.
		playerType = PodcastPreferences.getPlayerType(this);

		if (!serviceBound && !bindRequested) {
			bindRequested = true;
			Intent intent = new Intent("com.mivorio.dev468896.app500418.audio.action.START", null, this, AudioService.class);
			intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 0);
			bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
		}

		if (!cacheBound) {
			Intent cacheIntent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.START", null, getApplicationContext(), AudioCacheService.class);
			// Started as well as bound, so downloads go on after onStop unbinds it.
			startService(cacheIntent);
			bindService(cacheIntent, cacheConnection, Context.BIND_AUTO_CREATE);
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
				localBroadcastManager.registerReceiver(audioReceiver, filter);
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
			IntentFilter filter = new IntentFilter("com.mivorio.dev468896.app500418.Audio409642.PlaylistManager.broadcast.PLAYLIST_LOADED");
			filter.addAction("com.mivorio.dev468896.app500418.Audio409642.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction("com.mivorio.dev468896.app500418.Audio409642.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction("com.mivorio.dev468896.app500418.Audio409642.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction("com.mivorio.dev468896.app500418.Audio409642.PlaylistManager.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistReceiver = new PlaylistManagerReceiver();
			if (playlistReceiver != null) {
				localBroadcastManager.registerReceiver(playlistReceiver, filter);
			}
		}

		// The service may not be bound yet, in which case this shows the idle state until
		// onServiceConnected runs updateControls again.
		updateControls();
	}

	/**
	 * Saves an expandable playlist unless the manager is already saving or expanding, cancels the
	 * sync task, unbinds both services and unregisters the receivers.
	 */
	@Override
	public void onStop() {
		super.onStop();
		if (playlistExpandable && !Audio409642_PlaylistManager.isSavingOrExpanding(this)) {
			savePlaylist();
		}
		if (cacheTask != null) {
			cacheTask.cancel(true);
			cacheTask = null;
		}
		if (serviceBound) {
			unbindService(serviceConnection);
			serviceBound = false;
			bindRequested = false;
		}
		if (cacheBound) {
			AudioCacheService.release(this, cacheService);
			unbindService(cacheConnection);
			cacheBound = false;
			cacheService = null;
		}

		if (audioReceiver != null) {
			localBroadcastManager.unregisterReceiver(audioReceiver);
			audioReceiver = null;
		}
		if (ringtoneReceiver != null) {
			localBroadcastManager.unregisterReceiver(ringtoneReceiver);
			ringtoneReceiver = null;
		}
		if (playlistReceiver != null) {
			localBroadcastManager.unregisterReceiver(playlistReceiver);
			playlistReceiver = null;
		}
		// Nulled so that setTrackTitle and updateControls look the views up again after a restart.
		trackTitleView = null;
		progressBar = null;
		stopRefreshSpinner();
	}

	@Override
	public void onDestroy() {
		if (infoTask != null) {
			infoTask.cancel(true);
			infoTask = null;
		}
		pendingTrack = null;
		audioService = null;
		if (blinker != null) {
			blinker.stop();
		}
		super.onDestroy();
	}

	@Override
	protected void onUserLeaveHint() {
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		switch (requestCode) {
			case SET_RINGTONE_PERMISSION:
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					setAsSound(pendingIndex, RingtoneManager.TYPE_RINGTONE);
				}
				break;

			case SET_NOTIFICATION_SOUND_PERMISSION:
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					setAsSound(pendingIndex, RingtoneManager.TYPE_NOTIFICATION);
				}
				break;

			case SET_ALARM_SOUND_PERMISSION:
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					setAsSound(pendingIndex, RingtoneManager.TYPE_ALARM);
				}
				break;

			default:
				super.onRequestPermissionsResult(requestCode, permissions, grantResults);
				break;
		}
		pendingType = -1;
		pendingIndex = -1;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == ANDROID_O_SETTINGS_PERMISSION) {
			if (canWriteSettings()) {
				if (pendingType != -1 && pendingIndex != -1) {
					requestRingtonePermission(pendingType, pendingIndex);
				}
			}
			else {
				pendingType = -1;
				pendingIndex = -1;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onClick(View view) {
		if (view != null) {
			int id = view.getId();
			if (id == R.id.play) {
				if (audioService != null) {
					audioService.setPlaylist(playlist);
					audioService.playerType = 0;
					Intent intent = new Intent(audioService.getPlayAction(), null, Audio409642.this, audioService.getClass());
					intent.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", (playlist != null) ? playlist.getCurrentIndex() : 0);
					intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 0);
					startService(intent);
					getEventName();
					getString(R.string.Audio409642_activity_title);
				}
			}
			else if (id == R.id.pause) {
				if (audioService != null) {
					Intent intent = new Intent(audioService.getPauseAction(), null, Audio409642.this, audioService.getClass());
					startService(intent);
				}
			}
			else if (id == R.id.stop) {
				if (audioService != null) {
					Intent intent = new Intent(audioService.getStopAction(), null, Audio409642.this, audioService.getClass());
					startService(intent);
				}
			}
			else if (id == R.id.prev) {
				if (isCurrentPlaylist()) {
					Intent intent = new Intent(audioService.getPreviousAction(), null, Audio409642.this, audioService.getClass());
					startService(intent);
				}
				else if (playlist != null) {
					playlist.previous();
					RecyclerView.Adapter adapter = trackList.getAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				}
				else {
					Toast.makeText(Audio409642.this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			}
			else if (id == R.id.next) {
				if (isCurrentPlaylist()) {
					Intent intent = new Intent(audioService.getNextAction(), null, Audio409642.this, audioService.getClass());
					startService(intent);
				}
				else if (playlist != null) {
					playlist.next(Playlist.AdvanceReason.MANUAL);
					RecyclerView.Adapter adapter = trackList.getAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				}
				else {
					Toast.makeText(Audio409642.this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			}
			else if (id == R.id.indicator_shuffle) {
				Playlist.ShuffleMode mode = getShuffleMode();
				if (mode == Playlist.ShuffleMode.SEQUENTIAL) {
					setShuffleMode(Playlist.ShuffleMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
				}
				else {
					setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
				}
			}
			else if (id == R.id.indicator_repeat) {
				// Each click moves repeat one step: OFF, ONE_TRACK, ALL_TRACKS, then OFF again.
				Playlist.RepeatMode mode = getRepeatMode();
				switch (mode) {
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
	public boolean onContextItemSelected(MenuItem menuItem) {
		int itemId = menuItem.getItemId();
		if (itemId != -1) {
			int contextType = menuItem.getGroupId();
			switch (contextType) {
				case MENU_TRACK_INFO:
					if (playlist != null) {
						AudioItem item1 = playlist.getItem(itemId);
						if (item1 != null) {
							pendingTrack = item1;
							showDialog(GET_TRACK_INFO_DIALOG);
						}
					}
					break;

				// Write-settings permission is checked first, then storage permission, for each of
				// the three sound types.
				case MENU_RINGTONE:
					if (ringtoneMenuEnabled) {
						if (!canWriteSettings()) {
							requestWriteSettingsPermission(SET_RINGTONE_PERMISSION, itemId);
						}
						else {
							requestRingtonePermission(SET_RINGTONE_PERMISSION, itemId);
						}
					}
					break;

				case MENU_NOTIFICATION_SOUND:
					if (notificationMenuEnabled) {
						if (!canWriteSettings()) {
							requestWriteSettingsPermission(SET_NOTIFICATION_SOUND_PERMISSION, itemId);
						}
						else {
							requestRingtonePermission(SET_NOTIFICATION_SOUND_PERMISSION, itemId);
						}
					}
					break;

				case MENU_ALARM_SOUND:
					if (alarmMenuEnabled) {
						if (!canWriteSettings()) {
							requestWriteSettingsPermission(SET_ALARM_SOUND_PERMISSION, itemId);
						}
						else {
							requestRingtonePermission(SET_ALARM_SOUND_PERMISSION, itemId);
						}
					}
					break;

				case MENU_SHARE:
					if (shareMenuEnabled) {
						Intent sharingIntent = null;
						if (playlist != null) {
							AudioItem selectedItem = playlist.getItem(itemId);
							if (selectedItem != null) {
								String whatToPlay = describeTrack(selectedItem);
								if (whatToPlay.length() == 0) {
									whatToPlay = getString(R.string.listening_to, ActivityUtils.getActivityTitle(this, trackIndex));
								}
								sharingIntent = new Intent(Intent.ACTION_SEND);
								sharingIntent.setType("text/plain");
								sharingIntent.putExtra(Intent.EXTRA_TEXT, whatToPlay);
							}
							else {
								Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
							}
						}
						else {
							Toast.makeText(Audio409642.this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
						}
						if (sharingIntent != null) {
							startActivity(sharingIntent);
						}
					}
					break;

				// Wraps a play request for this track in a PendingIntent with a fresh request
				// code, carrying the playlist id, the manager prefix, the title and a
				// PendingIntent that reloads the playlist file, then downloads with auto play
				// through the bound service or a DOWNLOAD intent.
				case MENU_PLAY_AND_CACHE:
					// Play the track once it has been cached
					if (playlist != null) {
						AudioItem track = playlist.getItem(itemId);
						if (track != null && track.isRemote() && !track.type.isLiveStream()) {
							int requestCode = RequestCodes.next();
							String title = track.title;
							Intent playIntent = new Intent("com.mivorio.dev468896.app500418.audio.action.PLAY", null, this, AudioService.class);
							playIntent.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", itemId);
							playIntent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 0);
							if (playlist != null) {
								playIntent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYLIST_ID", playlist.id);
							}
							playIntent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYLIST_MANAGER_PREFIX",
									Audio409642_PlaylistManager.getActionPrefix());
							if (title != null && !title.isEmpty()) {
								playIntent.putExtra("com.mivorio.dev468896.app500418.extra.TITLE", title);
							}
							Intent loadIntent = Audio409642_PlaylistManager.createLoadIntent(this, PLAYLIST_FILE);
							playIntent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYLIST_LOAD_INTENT",
									PendingIntent.getService(this, RequestCodes.next(), loadIntent, 0));
							PendingIntent pendingPlay = PendingIntent.getService(this, requestCode, playIntent, 0);
							if (pendingPlay != null) {
								if (cacheService != null) {
									cacheService.download(track.uri, false, true, pendingPlay);
								}
								else {
									Intent intent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DOWNLOAD", null,
											getApplicationContext(), AudioCacheService.class);
									intent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", track.uri);
									intent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY", true);
									intent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY_INTENT", pendingPlay);
									startService(intent);
								}
								getEventName();
								getString(R.string.Audio409642_activity_title);
							}
							else {
								Toast.makeText(this, R.string.error_unable_to_start_audio_service, Toast.LENGTH_LONG).show();
							}
						}
					}
					break;

				// Downloads without auto play, through the bound service or, when it is not bound,
				// a DOWNLOAD intent.
				case MENU_CACHE:
					if (playlist != null) {
						AudioItem item1 = playlist.getItem(itemId);
						if (item1 != null && item1.isRemote() && !item1.type.isLiveStream()) {
							if (cacheService == null) {
								Intent intent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DOWNLOAD", null,
										getApplicationContext(), AudioCacheService.class);
								intent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", item1.uri);
								intent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY", false);
								startService(intent);
							}
							else {
								cacheService.download(item1.uri, false);
							}
						}
					}
					break;

				// Needs the bound service; nothing happens otherwise.
				case MENU_REMOVE_FROM_CACHE:
					if (playlist != null && cacheService != null) {
						AudioItem item1 = playlist.getItem(itemId);
						if (item1 != null) {
							cacheService.cancelDownload(item1.uri);
						}
					}
					break;

				case MENU_PLAY:
				case MENU_PRELOAD:
					playTrack(itemId);
					getEventName();
					getString(R.string.Audio409642_activity_title);
					break;

				case MENU_PAUSE:
					if (audioService != null && playlist != null
							&& playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(itemId)) {
						audioService.playerType = 0;
						audioService.setAutoPlay(false);
						Intent intent = new Intent(audioService.getPauseAction(), null, Audio409642.this, audioService.getClass());
						startService(intent);
					}
					break;

				case MENU_STOP:
					if (audioService != null && playlist != null
							&& playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(itemId)) {
						audioService.playerType = 0;
						audioService.setAutoPlay(false);
						Intent intent = new Intent(audioService.getStopAction(), null, Audio409642.this, audioService.getClass());
						startService(intent);
					}
					break;

				// The track now playing is sought to 0 and its saved position reset; any other
				// track only has its saved position reset, which needs the cache service.
				case MENU_RESTART:
					if (audioService != null && playlist != null) {
						boolean changed = false;
						if (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(itemId)) {
							audioService.playerType = 0;
							audioService.setAutoPlay(false);
							audioService.seekTo(0);
							if (cacheService != null) {
								cacheService.setPosition(playlist.getUri(itemId), 0);
							}
							changed = true;
						}
						else if (cacheService != null) {
							cacheService.setPosition(playlist.getUri(itemId), 0);
							changed = true;
						}
						if (changed) {
							RecyclerView.Adapter adapter = trackList.getAdapter();
							if (adapter != null) {
								adapter.notifyDataSetChanged();
							}
						}
					}
					break;

				// Deletes the cached file through the bound service or, when it is not bound, a
				// DELETE intent.
				case MENU_DELETE_CACHED:
					if (playlist != null) {
						AudioItem item1 = playlist.getItem(itemId);
						if (item1 != null) {
							if (cacheService == null) {
								Intent intent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DELETE", null,
										getApplicationContext(), AudioCacheService.class);
								intent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", item1.uri);
								startService(intent);
							}
							else {
								cacheService.delete(item1.uri);
							}
						}
					}
					break;

				default:
					return super.onContextItemSelected(menuItem);
			}
			return true;
		}
		return super.onContextItemSelected(menuItem);
	}

	/**
	 * TRACK_INFO_DIALOG clears showingTrackInfo on OK or cancel so it is not shown again after
	 * recreation; cancelling the progress dialog stops a running fetch.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {

			case TRACK_INFO_DIALOG:
				LayoutInflater factory = LayoutInflater.from(this);
				trackInfoView = factory.inflate(R.layout.audio_track_info, null);
				dialog = new AlertDialog.Builder(this)
						.setCancelable(true)
						.setView(trackInfoView)
						.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
							@Override
							public final void onClick(DialogInterface dialogInterface, int which) {
								showingTrackInfo = false;
							}
						})
						.setOnCancelListener(new DialogInterface.OnCancelListener() {
							@Override
							public final void onCancel(DialogInterface dialogInterface) {
								showingTrackInfo = false;
							}
						}).create();
				break;

			case GET_TRACK_INFO_DIALOG:
				ProgressDialog progress = new ProgressDialog(this);
				dialog = progress;
				progress.setMessage(getString(R.string.getting_track_info));
				progress.setIndeterminate(true);
				progress.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public final void onCancel(DialogInterface dialogInterface) {
						if (infoTask != null) {
							infoTask.cancel(true);
							infoTask = null;
							pendingTrack = null;
							removeDialog(GET_TRACK_INFO_DIALOG);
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
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		switch (id) {

			case TRACK_INFO_DIALOG:
				if (showingTrackInfo && trackInfoView != null) {
					TextView titleText = (TextView)trackInfoView.findViewById(R.id.title_text);
					if (titleText != null) {
						titleText.setText(
								(trackInfoTitle != null && trackInfoTitle.length() > 0)
										? trackInfoTitle : getString(R.string.track_has_no_title));
					}

					View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
					View artistLine = trackInfoView.findViewById(R.id.artist_line);
					TextView artistText = (TextView)trackInfoView.findViewById(R.id.artist_text);
					if (trackInfoArtist == null || trackInfoArtist.length() <= 0) {
						if (artistHeading != null) {
							artistHeading.setVisibility(View.GONE);
						}
						if (artistLine != null) {
							artistLine.setVisibility(View.GONE);
						}
						if (artistText != null) {
							artistText.setVisibility(View.GONE);
						}
					} else {
						if (artistHeading != null) {
							artistHeading.setVisibility(View.VISIBLE);
						}
						if (artistLine != null) {
							artistLine.setVisibility(View.VISIBLE);
						}
						if (artistText != null) {
							artistText.setText(trackInfoArtist);
							artistText.setVisibility(View.VISIBLE);
						}
					}

					View albumHeading = trackInfoView.findViewById(R.id.album_heading);
					View albumLine = trackInfoView.findViewById(R.id.album_line);
					TextView albumText = (TextView)trackInfoView.findViewById(R.id.album_text);
					if (trackInfoAlbum == null || trackInfoAlbum.length() <= 0) {
						if (albumHeading != null) {
							albumHeading.setVisibility(View.GONE);
						}
						if (albumLine != null) {
							albumLine.setVisibility(View.GONE);
						}
						if (albumText != null) {
							albumText.setVisibility(View.GONE);
						}
					} else {
						if (albumHeading != null) {
							albumHeading.setVisibility(View.VISIBLE);
						}
						if (albumLine != null) {
							albumLine.setVisibility(View.VISIBLE);
						}
						if (albumText != null) {
							albumText.setText(trackInfoAlbum);
							albumText.setVisibility(View.VISIBLE);
						}
					}

					View yearHeading = trackInfoView.findViewById(R.id.year_heading);
					View yearLine = trackInfoView.findViewById(R.id.year_line);
					TextView yearText = (TextView)trackInfoView.findViewById(R.id.year_text);
					if (trackInfoYear == null || trackInfoYear.length() <= 0) {
						if (yearHeading != null) {
							yearHeading.setVisibility(View.GONE);
						}
						if (yearLine != null) {
							yearLine.setVisibility(View.GONE);
						}
						if (yearText != null) {
							yearText.setVisibility(View.GONE);
						}
					} else {
						if (yearHeading != null) {
							yearHeading.setVisibility(View.VISIBLE);
						}
						if (yearLine != null) {
							yearLine.setVisibility(View.VISIBLE);
						}
						if (yearText != null) {
							yearText.setText(trackInfoYear);
							yearText.setVisibility(View.VISIBLE);
						}
					}

					View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
					View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
					TextView shoutcastText = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
					if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
						if (shoutcastHeading != null) {
							shoutcastHeading.setVisibility(View.VISIBLE);
						}
						if (shoutcastLine != null) {
							shoutcastLine.setVisibility(View.VISIBLE);
						}
						if (shoutcastText != null) {
							shoutcastText.setText(trackInfoShoutcast);
							shoutcastText.setVisibility(View.VISIBLE);
						}
					} else {
						if (shoutcastHeading != null) {
							shoutcastHeading.setVisibility(View.GONE);
						}
						if (shoutcastLine != null) {
							shoutcastLine.setVisibility(View.GONE);
						}
						if (shoutcastText != null) {
							shoutcastText.setVisibility(View.GONE);
						}
					}

					View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
					View descriptionLine = trackInfoView.findViewById(R.id.description_line);
					TextView descriptionText = (TextView)trackInfoView.findViewById(R.id.description_text);
					if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
						if (descriptionHeading != null) {
							descriptionHeading.setVisibility(View.VISIBLE);
						}
						if (descriptionLine != null) {
							descriptionLine.setVisibility(View.VISIBLE);
						}
						if (descriptionText != null) {
							descriptionText.setText(trackInfoDescription);
							descriptionText.setVisibility(View.VISIBLE);

							final ScrollView scroll = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
							if (scroll != null) {
								// Posted so the scroll runs after the new text has been laid out.
								scroll.post(new Runnable() {
									@Override
									public final void run() {
										scroll.scrollTo(0, trackInfoScrollY);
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
						if (descriptionText != null) {
							descriptionText.setVisibility(View.GONE);
						}
					}
				}
				break;

			// A live stream has its status page fetched unless it failed before; any other track
			// goes to AssetInfoTask for an asset or MetadataLoadTask for a file, and both
			// listeners call showTrackInfo with null, so the dialog shows the item's own title and
			// description.
			case GET_TRACK_INFO_DIALOG:
				final AudioItem trackToCheck = pendingTrack;
				if (trackToCheck != null) {
					if (trackToCheck.type.isLiveStream()) {
						if (isNewBadHtml(trackToCheck.uri)) {
							pendingTrack = trackToCheck;
							Downloader.DownloadListener2 trackInfoListener = new Downloader.DownloadListener2() {
								@Override
								public void onDownloadComplete(DownloadResult info) {
									showTrackInfo(trackToCheck, info);
								}

								@Override
								public void onDownloadError(String streamUri, int code) {
									// A stream whose status page can't be had is not asked again;
									// onDownloadComplete follows with the empty result.
									lastBadHtml = trackToCheck.uri;
								}
							};
							Downloader metadataTask = new Downloader(trackInfoListener);
							infoTask = metadataTask;
							metadataTask.execute(new String[]{trackToCheck.uri});
						} else {
							showTrackInfo(trackToCheck, DownloadResult.empty());
						}
					} else {
						pendingTrack = trackToCheck;
						MetadataListener track = new MetadataListener() {
							@Override
							public void onMetadataLoaded(TrackInfo info) {
								showTrackInfo(trackToCheck, null);
							}
						};
						if (trackToCheck.isAsset()) {
							AssetInfoTask assetTask = new AssetInfoTask(track);
							infoTask = assetTask;
							try {
								String selector = trackToCheck.uri;
								String folder = playlist != null ? playlist.folder : null;
								// A non-empty playlist folder is prepended, so folder "music" and
								// uri "a.mp3" open "music/a.mp3".
								if (folder != null && !"".equals(folder)) {
									selector = folder + "/" + selector;
								}
								AssetFileDescriptor descriptor = getAssets().openFd(selector);
								assetTask.execute(new AssetFileDescriptor[]{descriptor});
							} catch (IOException e) {
								e.printStackTrace();
								infoTask = null;
								pendingTrack = null;
								if (handler != null) {
									handler.post(new Runnable() {
										@Override
										public final void run() {
											removeDialog(GET_TRACK_INFO_DIALOG);
											showTrackInfo(trackToCheck, null);
										}
									});
								}
							}
						} else {
							MetadataLoadTask fileTask = new MetadataLoadTask(track);
							infoTask = fileTask;
							fileTask.execute(new String[]{trackToCheck.uri});
						}
					}
				} else {
					if (handler != null) {
						handler.post(new Runnable() {
							@Override
							public final void run() {
								removeDialog(GET_TRACK_INFO_DIALOG);
							}
						});
					}
				}
				break;

			default:
				break;
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		MenuItem shuffleItem = menu.findItem(R.id.shuffle_mode);
		if (shuffleItem != null) {
			SubMenu shuffleMenu = shuffleItem.getSubMenu();
			if (shuffleMenu != null) {
				Playlist.ShuffleMode mode = getShuffleMode();
				int itemId = (mode == Playlist.ShuffleMode.SEQUENTIAL) ? R.id.shuffle_mode_off : R.id.shuffle_mode_on;
				MenuItem item = shuffleMenu.findItem(itemId);
				if (item != null) {
					item.setChecked(true);
				}
			}
		}
		MenuItem repeatItem = menu.findItem(R.id.repeat_mode);
		if (repeatItem != null) {
			SubMenu repeatMenu = repeatItem.getSubMenu();
			if (repeatMenu != null) {
				Playlist.RepeatMode mode = getRepeatMode();
				int itemId = R.id.repeat_mode_off;
				switch (mode) {
					case ONE_TRACK:
						itemId = R.id.repeat_mode_single;
						break;

					case ALL_TRACKS:
						itemId = R.id.repeat_mode_all;
						break;

					default:
						break;
				}
				MenuItem item = repeatMenu.findItem(itemId);
				if (item != null) {
					item.setChecked(true);
				}
			}
		}
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		if (playlistExpandable) {
			AdLoader.reset();
			PlaylistStatus status = Audio409642_PlaylistManager.readStatus(this);
			if (status == PlaylistStatus.EXPANDED) {
				startPlaylistExpand();
			}
			else if (status == PlaylistStatus.SAVED) {
				startPlaylistLoad(86400000L);
			}
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}
}
