/*
 * Shows a podcast episode list held in one shared Playlist and links it to two bound services: a
 * playback service and a download cache service. The list is either built at once from resource
 * arrays or loaded and expanded by a separate playlist manager service, which writes a JSON file
 * and answers with local broadcasts that PlaylistManagerReceiver turns into a new playlist,
 * adapter refresh and save. The same playlist object is handed to the playback service, the
 * RecyclerView adapter and, through a static setter, to the manager before a save or before an
 * episode screen opens. onStart binds both services and registers four broadcast receivers, and
 * onStop saves, cancels background work, unbinds and unregisters in turn. CacheSyncTask reconciles
 * cache entries with files on disk and with what the service is playing. Context menu group ids
 * pick the action and item ids carry the track index, while dialog ids 2 and 3 drive the track
 * info flow.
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
 * The adapter calls back into this activity for row clicks and for row context menus, so the
 * activity is both the click listener and the menu builder passed to PlaylistAdapter2 in
 * refreshAdapter.
 */
public class Podcast_1604923692_929d30aa7b extends MivorioActivity
		implements View.OnClickListener,
		PlaylistAdapter2.ContextMenuListener,
		PlaylistAdapter2.ItemClickListener {

	/**
	 * Reacts to the playlist manager's results. LOADED and EXPANDED both adopt the manager's
	 * current playlist. Only LOADED saves it again, because the expand request already asks the
	 * manager to save after expanding. NOT_LOADED falls back to expanding from the resource
	 * arrays, and ERROR with ERROR_EXPANDING stops the spinner and warns the user.
	 */
	public class PlaylistManagerReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("com.mivorio.dev468896.app500418.Podcast_1604923692_929d30aa7b.PlaylistManager.broadcast.PLAYLIST_LOADED"
					.equals(action)) {
				// This is worked out before the playlist field is replaced, because it compares
				// the service's playlist with the old one; a service with no playlist at all also
				// counts as usable.
				boolean usingServicePlaylist = (audioService != null &&
							(audioService.getPlaylist() == null ||
									audioService.getPlaylist().isSamePlaylist(playlist)));

				// The loaded file's repeat and shuffle settings are overridden: repeat is forced
				// OFF and shuffle comes from getShuffleMode.
				Playlist.RepeatMode repeatMode = Playlist.RepeatMode.OFF;
				Playlist.ShuffleMode shuffleMode = getShuffleMode();
				Playlist loadedPlaylist = Podcast_1604923692_929d30aa7b_PlaylistManager.getCurrentPlaylist();
				if (loadedPlaylist != null) {
					playlist = loadedPlaylist;
					playlist.repeatMode = repeatMode;
					playlist.shuffleMode = shuffleMode;
					setPlaylistFromService(playlist);
					refreshAdapter();
					// Writes the adopted playlist back through the manager after applying the
					// overridden modes.
					savePlaylist();
					// The playlist is set on the service a second time only when the service was
					// empty or already on this playlist. setPlaylistFromService just above returns
					// early if the service holds an unrelated playlist.
					if (usingServicePlaylist) {
						audioService.setPlaylist(playlist);
						audioService.playerType = 2;
					}
					supportInvalidateOptionsMenu();
				}
			} else if ("com.mivorio.dev468896.app500418.Podcast_1604923692_929d30aa7b.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED"
					.equals(action)) {
				// No usable saved playlist, so it is rebuilt from the track resource arrays; the
				// reply comes back as PLAYLIST_EXPANDED or ERROR.
				expandPlaylist();
			} else if ("com.mivorio.dev468896.app500418.Podcast_1604923692_929d30aa7b.PlaylistManager.broadcast.PLAYLIST_EXPANDED"
					.equals(action)) {
				boolean usingServicePlaylist = (audioService != null &&
						(audioService.getPlaylist() == null ||
								audioService.getPlaylist().isSamePlaylist(playlist)));

				Playlist.RepeatMode repeatMode = Playlist.RepeatMode.OFF;
				Playlist.ShuffleMode shuffleMode = getShuffleMode();
				Playlist loadedPlaylist = Podcast_1604923692_929d30aa7b_PlaylistManager.getCurrentPlaylist();
				if (loadedPlaylist != null) {
					playlist = loadedPlaylist;
					playlist.repeatMode = repeatMode;
					playlist.shuffleMode = shuffleMode;
					setPlaylistFromService(playlist);
					refreshAdapter();
					if (usingServicePlaylist) {
						audioService.setPlaylist(playlist);
						audioService.playerType = 2;
					}
					supportInvalidateOptionsMenu();
				}
				// Ends the refresh spinner that expandPlaylist started, whether or not a playlist
				// came back.
				stopProgressAnimation();
			} else if (!"com.mivorio.dev468896.app500418.Podcast_1604923692_929d30aa7b.PlaylistManager.broadcast.PLAYLIST_SAVED"
					.equals(action)
					&& "com.mivorio.dev468896.app500418.Podcast_1604923692_929d30aa7b.PlaylistManager.broadcast.ERROR"
					.equals(action)) {
				String status = intent.getStringExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.STATUS");
				if (status != null) {
					// valueOf throws IllegalArgumentException if the extra is not the exact name
					// of a PlaylistStatus constant.
					PlaylistStatus errorStatus = PlaylistStatus.valueOf(status);
					switch (errorStatus) {
						case ERROR_EXPANDING: {
							stopProgressAnimation();
							// The feed could not be had: say so rather than leave the list empty.
							Toast.makeText(Podcast_1604923692_929d30aa7b.this, R.string.playback_error_no_playlist, Toast.LENGTH_LONG).show();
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
	 * Keeps the list in step with the cache service. Status changes and cache file loads redraw
	 * rows, a deletion of an item in this playlist shows a toast, and an error message from the
	 * service is shown as it arrives.
	 */
	public class AudioCacheServiceReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.STATUS_CHANGE".equals(action)) {
				RecyclerView.Adapter adapter = recyclerView.getAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}

			} else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.DOWNLOADED".equals(action) ||
						"com.mivorio.dev468896.app500418.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action)) {
				String fromUri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
				if (fromUri != null && fromUri.length() > 0 && playlist != null) {
					playlist.indexOfUri(fromUri);
				}

			} else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.DELETED".equals(action)) {
				String fromUri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
				if (fromUri != null && fromUri.length() > 0 && playlist != null
						&& playlist.indexOfUri(fromUri) != -1) {
					Toast.makeText(Podcast_1604923692_929d30aa7b.this, R.string.downloaded_file_deleted,
							Toast.LENGTH_LONG).show();
				}

			} else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.LOADED".equals(action)) {
				String filename = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FILENAME");
				// Only the two cache files this activity uses count: the shared file merged on
				// connect and this screen's own file. Loads of any other file are ignored.
				if (filename != null && (
						filename.equals("audio_cache.dat") ||
						filename.equals("Podcast_1604923692_929d30aa7b_cache.dat"))) {
					// A freshly loaded cache file may disagree with disk or playback state, so a
					// new sync pass runs before the redraw.
					startCacheSync();
					RecyclerView.Adapter adapter = recyclerView.getAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				}

			} else if (!"com.mivorio.dev468896.app500418.AudioCache.broadcast.CANCELLED".equals(action)
					&& "com.mivorio.dev468896.app500418.AudioCache.broadcast.ERROR".equals(action)) {
				String message = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.ERROR_MESSAGE");
				if (message != null && message.length() > 0) {
					Toast.makeText(Podcast_1604923692_929d30aa7b.this, message,
							Toast.LENGTH_LONG).show();
				}
			}
		}

	}


	/**
	 * Follows the playback service. Every broadcast is dropped unless the service holds this
	 * activity's playlist, so events from another screen's playlist never touch this list.
	 */
	public class AudioServiceReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (!isPlaylistPlaying()) return;

			if ("com.mivorio.dev468896.app500418.broadcast.STATE_CHANGED".equals(action)) {
				intent.getStringExtra("com.mivorio.dev468896.app500418.extra.STATE");
				intent.getIntExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 0);
				RecyclerView.Adapter adapter = recyclerView.getAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}

			} else if ("com.mivorio.dev468896.app500418.broadcast.POSITION_CHANGED".equals(action)) {
				if (seekBar != null) {
					int position = intent.getIntExtra("com.mivorio.dev468896.app500418.extra.SEEK_POSITION", 0);
					// The position extra is in milliseconds, and the same value drives both the
					// seek bar and the formatted time text.
					seekBar.setProgress(position);
					setCurrentTimeText(FormatUtils.formatMilliseconds(position));
				}

			} else if (!"com.mivorio.dev468896.app500418.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)
					&& !"com.mivorio.dev468896.app500418.broadcast.TRACK_CHANGED".equals(action)
					&& "com.mivorio.dev468896.app500418.broadcast.ERROR".equals(action)) {
				String errorMessage = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.ERROR_MESSAGE");
				if (errorMessage != null) {
					// The error text replaces the track title and is also kept in statusText, so
					// it is saved and shown again after a restart.
					setTrackTitle(errorMessage);
				}
			}
		}

	}

	/**
	 * Runs off the main thread over every playlist item and corrects the cache service's records.
	 * onPostExecute redraws the list only when at least one record changed and the task was not
	 * cancelled.
	 */
	final class CacheSyncTask extends AsyncTask<Void, Void, Boolean> {

		public CacheSyncTask() {
		}

		@Override
		protected final Boolean doInBackground(Void... params) {
			// The service fields are read once into locals, so a disconnect on the main thread
			// during the loop does not swap the objects being used.
			final AudioCacheService cache = cacheService;
			final AudioService audioService = Podcast_1604923692_929d30aa7b.this.audioService;
			Playlist currentPlaylist = playlist;
			boolean changed = false;
			// Don't do anything if we don't have both a cache service and playlist
			if (currentPlaylist != null && cache != null) {
				// keepDownloaded says whether stored files can be trusted at all; autoDownload
				// decides whether queued items may be fetched now.
				boolean keepDownloaded = StorageUtils.isStorageAvailable();
				boolean autoDownload = StorageUtils.isStreamAllowed();

				if (audioService != null) {
					boolean playing = playlist.isSamePlaylist(audioService.getPlaylist());
					// The playing item is taken from the service only when the service is on this
					// playlist; otherwise AudioItem.empty() is used as the comparison value.
					AudioItem playingAudioItem = playing ? audioService.getCurrentItem() : AudioItem.empty();
					int size = playlist.size();
					for (int i = 0; i < size && !isCancelled(); i++) {
						AudioItem audioItem = playlist.getItem(i);
						if (audioItem == null) continue;
						String uri = audioItem.uri;
						boolean isPlaying = audioItem.isSameAs(playingAudioItem);
						if (cache.contains(uri)) {
							CacheItem item = cache.getCacheItem(uri);
							// Download flag rules: a flagged item whose file is missing, or whose
							// storage is unavailable, loses the flag. An unflagged item whose
							// status is DOWNLOADED gets the flag if the file exists, or falls back
							// to status NONE. For example, a DOWNLOADED status with no file on
							// disk ends as NONE and marks the pass as changed.
							if (item.downloaded) {
								if (!(keepDownloaded && cachedFileExists(cache, item.fileName))) {
									cache.setDownloaded(uri, false);
									changed = true;
								}
							} else if (item.status == CacheItem.CacheStatus.DOWNLOADED) {
								if (keepDownloaded && cachedFileExists(cache, item.fileName)) {
									cache.setDownloaded(uri, true);
								} else {
									cache.setStatus(uri, CacheItem.CacheStatus.NONE);
								}
								changed = true;
							}
							CacheItem.CacheStatus status = item.status;
							// Queued items are downloaded only when streaming is allowed, and
							// never for live streams or items that cannot be downloaded.
							if (autoDownload && status == CacheItem.CacheStatus.QUEUED) {
								if (audioItem.isDownloadable() && !audioItem.type.isLiveStream()) {
									cache.download(audioItem.uri, false);
								}
							} else if ((status == CacheItem.CacheStatus.PLAYING
									|| status == CacheItem.CacheStatus.STREAMING) &&
									(!playing || !isPlaying)) {
								cache.setStatus(uri, CacheItem.CacheStatus.STOPPED);
								changed = true;
							}
						}
						// For the item being played, the status copies the service: STREAMING or
						// PLAYING while sound is playing, PAUSED when paused. In any other service
						// state, continue leaves the status as set above and does not mark a
						// change.
						if (playing && isPlaying) {
							CacheItem.CacheStatus newStatus;
							if (audioService.isPlaying()) {
								if (audioService.isStreaming()) {
									newStatus = CacheItem.CacheStatus.STREAMING;
								} else {
									newStatus = CacheItem.CacheStatus.PLAYING;
								}
							} else {
								if (!audioService.isPaused()) {
									continue;
								}
								newStatus = CacheItem.CacheStatus.PAUSED;
							}
							cache.setStatus(uri, newStatus);
							changed = true;
						}
					}
				} else {
					int size = playlist.size();
					for (int i = 0; i < size && !isCancelled(); i++) {
						AudioItem audioItem = playlist.getItem(i);
						if (audioItem == null) continue;
						String uri = audioItem.uri;
						if (cache.contains(uri)) {
							CacheItem item = cache.getCacheItem(uri);
							if (item.downloaded) {
								if (keepDownloaded && cachedFileExists(cache, item.fileName)) {
									continue;
								}
								cache.setDownloaded(uri, false);
							} else {
								if (item.status != CacheItem.CacheStatus.DOWNLOADED) {
									continue;
								}
								if (keepDownloaded && cachedFileExists(cache, item.fileName)) {
									cache.setDownloaded(uri, true);
								} else {
									cache.setStatus(uri, CacheItem.CacheStatus.NONE);
								}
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
		protected final void onPostExecute(Boolean changed) {
			// Cancellation in onStop can race with completion, so isCancelled is checked again
			// here before touching the view.
			if (!isCancelled() && changed && recyclerView != null) {
				RecyclerView.Adapter adapter = recyclerView.getAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			}
		}

	}

	/**
	 * Static, so every instance shares it; when false the context menu offers no download entries.
	 */
	private static boolean downloadEnabled = true;
	private static MivorioActivity.AdHelper adHelper = new MivorioActivity.AdHelper();
	/**
	 * Holds the previous colour index passed to applyColors, ignoring the -1 value.
	 */
	private int savedIndex;
	private String statusText;
	private AudioService audioService;
	private AudioServiceReceiver audioServiceReceiver;
	/**
	 * cacheBound is true between the cache connection's connect and disconnect; cacheStarted marks
	 * that a start and bind was already requested, so onStart does not ask twice. onStop clears
	 * both.
	 */
	private boolean cacheBound;
	private boolean cacheStarted;
	private AudioCacheService cacheService;
	private AudioCacheServiceReceiver cacheReceiver;
	private SetRingtoneReceiver ringtoneReceiver;
	private PlaylistManagerReceiver playlistReceiver;
	private LocalBroadcastManager localBroadcastManager;
	private CacheSyncTask cacheSyncTask;
	private View trackInfoView;
	/**
	 * The trackInfo fields hold the text for the track info dialog (id 2). setTrackInfo fills
	 * them, onPrepareDialog shows them, and they pass through the saved instance state so a
	 * rotated dialog can be rebuilt.
	 */
	int trackInfoScrollY;
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	/**
	 * The track whose info is being fetched for the progress dialog (id 3). It is saved as a
	 * parcelable, and a restored value forces a fresh playlist load in onCreate.
	 */
	AudioItem pendingTrack;
	TrackInfoTask trackInfoTask;
	/**
	 * Compared with a track uri in hasChangedHtml. A live stream whose uri equals this value skips
	 * the metadata download; volatile so reads on other threads see the latest value.
	 */
	volatile String lastBadHtml;
	/**
	 * True when the playlist goes through the manager service and its JSON file rather than being
	 * built in memory. It decides saving in onStop and reloading in onRestart.
	 */
	private boolean playlistExpandable;
	private boolean autoPlayOnRefresh;
	private boolean retainingInstance;
	protected RecyclerView recyclerView;
	protected LinearLayoutManager layoutManager;
	private MenuItem refreshMenuItem;
	/**
	 * A request to spin the refresh item. It stays true until the menu item exists and
	 * startProgressAnimation can expand it.
	 */
	private boolean refreshSpinning;
	/**
	 * Keeps the refresh item in the options menu; set only when the playlist is expandable.
	 */
	private boolean needRefreshAction;
	boolean showingTrackInfo;
	private Playlist playlist;
	private CacheSnapshot cacheItemSource;
	private SeekBar seekBar;
	private TextView currentTimeView;
	private TextView trackTitleView;
	/**
	 * Passed to ActivityUtils.getActivityTitle to build fallback share text when a track gives no
	 * description.
	 */
	int lastTrackIndex = -1;
	/**
	 * Request code of a ringtone, notification or alarm action waiting on a permission (1, 2 or
	 * 3), with the track it applies to in pendingPermissionTrack. -1 means nothing is waiting.
	 * They survive the confirm dialog, the system permission prompt and the settings screen round
	 * trip.
	 */
	private int pendingPermissionRequest = -1;
	private int pendingPermissionTrack = -1;
	private PlayerType playerType = PlayerType.STREAM;
	private Toast toast = null;
	private int lastPosition = -536870913;
	private int lastDuration = -536870913;
	/**
	 * serviceBound follows the audio connection; serviceBindRequested stops onStart and
	 * playTrackAt from issuing a second bind while one is pending.
	 */
	private boolean serviceBound = false;
	private boolean serviceBindRequested = false;
	/**
	 * All start false, and the context menu handlers for groups 1 to 3 do nothing unless the
	 * matching flag is true.
	 */
	private boolean canSetRingtone = false;
	private boolean canSetNotificationSound = false;
	private boolean canSetAlarmSound = false;
	private boolean shareEnabled = true;
	private boolean shareMenuEnabled = true;
	private boolean textVisible = false;
	private final Handler handler = new Handler();
	private int displayRotation = -1;
	/**
	 * Track to play once both the playlist and service are ready, taken from the launching
	 * intent's "AutoPlayTrack" extra. Whichever comes first, the service connection or
	 * refreshAdapter, consumes it and resets it to -1.
	 */
	private int autoPlayTrack = -1;

	private ServiceConnection audioConnection = new ServiceConnection() {

		@Override
		public final void onServiceConnected(ComponentName className, IBinder service) {
			// The binder is a WeakBinder, and its reference may already be cleared, so
			// audioService can be null; the block below checks for that.
			audioService = (AudioService) ((WeakBinder) service).reference.get();
			serviceBound = true;
			if (playlist != null && audioService != null) {
				Playlist servicePlaylist = audioService.getPlaylist();
				// If the service already holds a non-empty playlist with the same identity, its
				// instance replaces ours so both share one current index and state. If it holds
				// nothing or an empty list, ours is handed over. A different, non-empty playlist
				// on the service is left alone.
				if (servicePlaylist != null && servicePlaylist.size() != 0) {
					if (playlist.isSamePlaylist(servicePlaylist)) {
						playlist = servicePlaylist;
						audioService.playerType = 2;
						audioService.setAutoPlay(true);
						PlaylistAdapter2 adapter = (PlaylistAdapter2) recyclerView.getAdapter();
						if (adapter != null) {
							adapter.setPlaylist(servicePlaylist);
						}
					}
				} else {
					audioService.setPlaylist(playlist);
					audioService.playerType = 2;
					audioService.setAutoPlay(true);
				}

				startCacheSync();

				// An explicit track from the launching intent wins over autoPlayOnRefresh, which
				// starts at track 0; both flags are spent once used.
				if (autoPlayTrack >= 0) {
					playTrackAt(autoPlayTrack);
					autoPlayTrack = -1;
					autoPlayOnRefresh = false;
				} else if (autoPlayOnRefresh) {
					playTrackAt(0);
					autoPlayOnRefresh = false;
				}

			}
			// The goto-current-track item's visibility depends on audioService, which has just
			// become available.
			supportInvalidateOptionsMenu();
		}

		@Override
		public final void onServiceDisconnected(ComponentName className) {
			serviceBound = false;
		}
	};

	private ServiceConnection cacheConnection = new ServiceConnection() {

		@Override
		public final void onServiceConnected(ComponentName className, IBinder service) {
			// The shared cache file is merged into the service and deleted before this activity's
			// own file is made current, so entries written under the old name are kept.
			cacheService = (AudioCacheService) ((WeakBinder) service).reference.get();
			cacheBound = true;
			cacheService.mergeAndDelete("audio_cache.dat");
			cacheService.setCurrentFile("Podcast_1604923692_929d30aa7b_cache.dat");
			if (audioService != null && playlist != null
					&& playlist.isSamePlaylist(audioService.getPlaylist())) {
				audioService.setAutoPlay(true);
			}

			PlaylistAdapter2 adapter = (PlaylistAdapter2) recyclerView.getAdapter();
			if (adapter != null) {
				adapter.setCache(cacheService);
			}

			startCacheSync();
		}

		@Override
		public final void onServiceDisconnected(ComponentName className) {
			cacheBound = false;
			// Dropping the cache from the adapter stops rows from reading a service that has gone
			// away.
			cacheItemSource = null;

			PlaylistAdapter2 adapter = (PlaylistAdapter2) recyclerView.getAdapter();
			if (adapter != null) {
				adapter.setCache((CacheSnapshot) null);
			}
		}
	};

	/**
	 * Each run flips the time label between visible and invisible; textVisible holds the state to
	 * apply next time.
	 */
	private BlinkTimer blinkTask = new BlinkTimer(new Runnable() {
		@Override
		public final void run() {
			if (currentTimeView != null) {
				currentTimeView.setVisibility(textVisible ? View.VISIBLE : View.INVISIBLE);
				textVisible = !textVisible;
			}
		}
	});

	/**
	 * Polls the service position and reposts itself on the seek bar every 1000 ms while playing.
	 * Once playback stops, the chain ends until something posts it again. A position of -1 shows
	 * "0:00".
	 */
	private Runnable progressUpdater = new Runnable() {
		@Override
		public final void run() {
			if (audioService != null && seekBar != null) {
				int position = audioService.getPosition();
				if (position != -1) {
					seekBar.setProgress(position);
					setCurrentTimeText(FormatUtils.formatMilliseconds(position));
				} else {
					seekBar.setProgress(position);
					setCurrentTimeText("0:00");
				}
				// Keep updating the position while audio is playing
				if (audioService.isPlaying()) {
					seekBar.postDelayed(Podcast_1604923692_929d30aa7b.this.progressUpdater, 1000L);
				}
			}
		}
	};

	/**
	 * Clearing refreshSpinning as well stops onCreateOptionsMenu from restarting the spinner on
	 * the next menu rebuild.
	 */
	private void stopProgressAnimation() {
		if (refreshMenuItem != null) {
			MenuItemCompat.collapseActionView(refreshMenuItem);
		}
		refreshSpinning = false;
	}

	/**
	 * The intent carries only the file name. The playlist itself is passed through the manager's
	 * static setCurrentPlaylist before the service starts.
	 */
	private void savePlaylist() {
		Intent saveIntent = new Intent("com.mivorio.dev468896.app500418.Podcast_1604923692_929d30aa7b.PlaylistManager.action.SAVE",
				null, this, Podcast_1604923692_929d30aa7b_PlaylistManager.class);
		saveIntent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME",
				"Podcast_1604923692_929d30aa7b_playlist.json");
		Podcast_1604923692_929d30aa7b_PlaylistManager.setCurrentPlaylist(playlist);
		startService(saveIntent);
	}

	/**
	 * Wraps a play intent for AudioService. Pending intents with equal intents and the same
	 * request code are the same object, so callers pass a fresh code from RequestCodes.next().
	 */
	static PendingIntent buildPlayPendingIntent(Context context,
												Playlist playlist,
												int currentTrack,
												String title,
												int requestCode) {
		return PendingIntent.getService(
				context,
				requestCode,
				buildPlayIntent(context, playlist, currentTrack, title),
				0);
	}

	/**
	 * Besides the track and player type, the intent carries a PendingIntent that asks the manager
	 * to load the playlist JSON, so the service can rebuild the playlist from file. Each call
	 * takes a new request code so those load intents stay distinct.
	 */
	private static Intent buildPlayIntent(Context context,
										  Playlist playlist,
										  int currentTrack,
										  String title) {
		Intent playIntent = new Intent("com.mivorio.dev468896.app500418.audio.action.PLAY", null,
				context, AudioService.class);
		playIntent.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", currentTrack);
		playIntent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2);
		if (playlist != null) {
			playIntent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYLIST_ID", playlist.id);
		}
		playIntent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYLIST_MANAGER_PREFIX",
				Podcast_1604923692_929d30aa7b_PlaylistManager.getActionPrefix());
		if (title != null && !title.isEmpty()) {
			playIntent.putExtra("com.mivorio.dev468896.app500418.extra.TITLE", title);
		}
		Intent loadIntent = Podcast_1604923692_929d30aa7b_PlaylistManager.createLoadIntent(
				context,
				"Podcast_1604923692_929d30aa7b_playlist.json");
		playIntent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYLIST_LOAD_INTENT", PendingIntent.getService(
				context,
				RequestCodes.next(),
				loadIntent,
				0));
		return playIntent;
	}

	/**
	 * Builds share text as "title (artist, album, date) uri", listing only the parts present. For
	 * example, title "Ep", artist "A", album "B" and no date give "Ep (A, B) " followed by the
	 * uri. With no title the uri alone is used, and the result is always passed through the
	 * listening_to format string.
	 */
	private String describeTrack(AudioItem audioItem) {
		String description = "";
		if (audioItem != null) {
			if (audioItem.title != null && audioItem.title.length() > 0) {
				String artist = audioItem.artist;
				String album = audioItem.album;
				String pubDate = audioItem.date;
				boolean hasArtist = artist != null && artist.length() > 0;
				boolean hasAlbum = album != null && album.length() > 0;
				boolean hasPubDate = pubDate != null && pubDate.length() > 0;

				String details = audioItem.title;
				if (hasArtist || hasAlbum || hasPubDate) {
					details += " (";
					if (hasArtist) {
						details += artist;
						if (hasAlbum) {
							details += ", " + album;
						}
						if (hasPubDate) {
							Date date = DateParser.parse(pubDate);
							details += ", " + DateUtils.formatDateTime(this, date.getTime(),
									DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_SHOW_DATE);
						}

					} else if (hasAlbum) {
						details += album;
						if (hasPubDate) {
							Date date = DateParser.parse(pubDate);
							details += ", " + DateUtils.formatDateTime(this, date.getTime(),
									DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_SHOW_DATE);
						}
					} else if (hasPubDate) {
						Date date = DateParser.parse(pubDate);
						details += DateUtils.formatDateTime(this, date.getTime(),
								DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_SHOW_DATE);
					}
					details += ")";
				}

				description = (details.length() > 0 ? details + " " : details) + audioItem.uri;
			} else if (audioItem.uri != null && audioItem.uri.length() > 0) {
				description = audioItem.uri;
			}
		}

		return getString(R.string.listening_to, description);
	}

	/**
	 * The age limit goes to the manager with the file name. onCreate and onRestart pass 86400000
	 * ms, which is 24 hours, and onCreate passes 0 when a track info dialog is being restored.
	 */
	private void loadPlaylist(long maxAgeMillis) {
		Intent loadIntent = new Intent("com.mivorio.dev468896.app500418.Podcast_1604923692_929d30aa7b.PlaylistManager.action.LOAD",
				null, this, Podcast_1604923692_929d30aa7b_PlaylistManager.class);
		loadIntent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME",
				"Podcast_1604923692_929d30aa7b_playlist.json");
		loadIntent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
		startService(loadIntent);
	}

	/**
	 * Download listeners may complete off the main thread, so the dialog work is posted to the
	 * handler. The progress dialog (3) is removed before the info dialog (2) is shown, and scroll
	 * is reset so a new track starts at the top.
	 */
	private void showTrackInfo(final AudioItem audioItem, final DownloadResult result) {
		trackInfoTask = null;
		pendingTrack = null;
		if (handler != null) {
			handler.post(new Runnable() {
				@Override
				public final void run() {
					removeDialog(3);
					setTrackInfo(audioItem, result);
					trackInfoScrollY = 0;
					showingTrackInfo = true;
					showDialog(2);
					hasChangedHtml(audioItem.uri);
				}
			});
		}
	}

	/**
	 * Applies the mode to the service and the playlist, then stores it under REPEAT_MODE with
	 * commit, which writes synchronously. A single Toast is reused, so quick repeated taps replace
	 * the message instead of queuing new ones.
	 */
	private void setRepeatMode(Playlist.RepeatMode repeatMode, String message) {
		if (audioService != null) {
			audioService.setRepeatMode(repeatMode);
		}
		if (playlist != null) {
			playlist.repeatMode = repeatMode;
		}
		SharedPreferences sharedPreferences = getSharedPreferences("com.mivorio.dev468896.app500418.SoundBoardActivity",
				Context.MODE_PRIVATE);
		if (sharedPreferences != null) {
			SharedPreferences.Editor editor = sharedPreferences.edit();
			if (editor != null) {
				editor.putString("REPEAT_MODE", repeatMode.name());
				editor.commit();
			}
		}
		if (message != null && message.length() > 0) {
			if (toast == null) {
				toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			}
			if (toast != null) {
				toast.setText(message);
				toast.show();
			}
		}
	}

	/**
	 * With a non-empty stream result, the title gains the current song after a blank line, and a
	 * summary of online state, current and unique listeners, peak, max and bitrate is built.
	 * Otherwise only the title is used. Artist, album and year are always cleared, so
	 * onPrepareDialog hides those rows.
	 */
	private void setTrackInfo(AudioItem audioItem, DownloadResult result) {
		String shoutcastInfo;
		if (result != null && result != DownloadResult.empty()) {
			String br = System.getProperty("line.separator");
			trackInfoTitle = result.getSongTitle().length() > 0
					? audioItem.title + br + br + result.getSongTitle()
					: audioItem.title;
			shoutcastInfo = getString(
					result.online != 0
							? R.string.metadata_status_online
							: R.string.metadata_status_offline)
					+ br
					+ getString(R.string.metadata_current_listeners,
					Integer.valueOf(result.currentListeners), Integer.valueOf(result.uniqueListeners))
					+ br
					+ getString(R.string.metadata_peak_listeners,
					Integer.valueOf(result.peakListeners))
					+ br
					+ getString(R.string.metadata_max_listeners,
					Integer.valueOf(result.maxListeners))
					+ br
					+ getString(R.string.metadata_bitrate,
					Integer.valueOf(result.bitrate));
		} else {
			trackInfoTitle = audioItem.title;
			shoutcastInfo = "";
		}
		trackInfoShoutcast = shoutcastInfo;
		trackInfoArtist = "";
		trackInfoAlbum = "";
		trackInfoYear = "";
		trackInfoDescription = audioItem.description;
	}

	private void showConfirmDialog(String message,
								   DialogInterface.OnClickListener listener,
								   DialogInterface.OnCancelListener cancelListener) {
		// Both buttons share one listener, which tells them apart by the which value; back or an
		// outside tap goes to the cancel listener instead.
		new AlertDialog.Builder(this).setMessage(message).setPositiveButton(android.R.string.ok, listener).setNegativeButton(android.R.string.cancel, listener).setOnCancelListener(cancelListener).create().show();
	}

	/**
	 * True only for a non-empty name whose path, as resolved by the cache service, exists on disk.
	 */
	private boolean cachedFileExists(AudioCacheService cache, String path) {
		return cache != null && path != null && path.length() > 0
				&& new File(cache.getFilePath(path)).exists();
	}

	/**
	 * True for any non-null value other than lastBadHtml; called with a track uri to decide
	 * whether to fetch stream metadata.
	 */
	private boolean hasChangedHtml(String html) {
		return html != null && !html.equals(lastBadHtml);
	}

	/**
	 * Records the code and track first, because the system prompt answers later in
	 * onRequestPermissionsResult. Without the permission it shows a rationale dialog if Android
	 * asks for one, or requests at once. With the permission it acts now and clears the pending
	 * values.
	 */
	private void handleStoragePermission(int requestCode, int track) {
		pendingPermissionRequest = requestCode;
		pendingPermissionTrack = track;
		if (ContextCompat.checkSelfPermission(this,
				Manifest.permission.WRITE_EXTERNAL_STORAGE)
				!= PackageManager.PERMISSION_GRANTED) {
			// Check if we should show a dialog explaining why we need this permission
			if (ActivityCompat.shouldShowRequestPermissionRationale(this,
					Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
				showConfirmDialog(
						getString(R.string.file_save_permission_request),
						new DialogInterface.OnClickListener() {
							@Override
							public final void onClick(DialogInterface dialog, int which) {
								switch (which) {
									case DialogInterface.BUTTON_POSITIVE: {
										// Request the permission again
										ActivityCompat.requestPermissions(
												Podcast_1604923692_929d30aa7b.this,
												new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
												pendingPermissionRequest);
										break;
									}
									default: {
										// Anything else is treated as a cancel
										pendingPermissionRequest = -1;
										pendingPermissionTrack = -1;
										break;
									}
								}
							}
						},
						new DialogInterface.OnCancelListener() {
							@Override
							public final void onCancel(DialogInterface dialogInterface) {
								pendingPermissionRequest = -1;
								pendingPermissionTrack = -1;
							}
						}
				);
				return;
			}
			// Request the permission right away
			ActivityCompat.requestPermissions(
					this,
					new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
					requestCode);
			return;
		}
		// Codes 1, 2 and 3 match the context menu groups and map to ringtone, notification and
		// alarm sound types.
		switch (requestCode) {
			case 1: {
				setTrackAsSound(track, RingtoneManager.TYPE_RINGTONE);
				break;
			}
			case 2: {
				setTrackAsSound(track, RingtoneManager.TYPE_NOTIFICATION);
				break;
			}
			case 3: {
				setTrackAsSound(track, RingtoneManager.TYPE_ALARM);
				break;
			}
			default:
				break;
		}
		pendingPermissionRequest = -1;
		pendingPermissionTrack = -1;
	}

	/**
	 * Lines up the new playlist's current index and playback state with the service, then hands it
	 * to the service. If the service's playlist neither matches the old one nor is the same
	 * playlist as the new one, it returns and leaves the service alone.
	 */
	private void setPlaylistFromService(Playlist newPlaylist) {
		if (audioService != null && newPlaylist != null) {
			Playlist servicePlaylist = audioService.getPlaylist();
			if (servicePlaylist != null) {
				Playlist.prepare();
				if (!servicePlaylist.matches((Object) playlist)) {
					if (!servicePlaylist.isSamePlaylist(newPlaylist)) {
						return;
					}
					// Keeps the service's index if the new list has the same item there. Otherwise
					// it searches for the service's current item, first by equality and then by
					// uri. An index of -1, or one out of range, leaves the new list's index
					// unchanged.
					int current = servicePlaylist.getCurrentIndex();
					if (current == -1 || !AudioItem.areSame(newPlaylist.getItem(current),
							audioService.getCurrentItem())) {
						AudioItem currentItem = audioService.getCurrentItem();
						if (currentItem != null) {
							current = newPlaylist.indexOf(currentItem);
							if (current == -1) {
								current = newPlaylist.indexOfUri(currentItem.uri);
							}
						} else {
							current = -1;
						}
					}
					if (newPlaylist.isValidIndex(current)) {
						newPlaylist.setCurrentIndex(current);
					}
				}
				newPlaylist.state = audioService.getState();
			}
			audioService.setPlaylist(newPlaylist);
			audioService.playerType = 2;
		}
	}

	/**
	 * The view lookup is cached; onStop and playTrackAt clear the cache so the next call finds the
	 * view again.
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

	/**
	 * Explains the need and, on OK, opens the system screen for changing system settings for this
	 * package with request code 50. onActivityResult then resumes with the stored code and track,
	 * and any other answer clears them.
	 */
	private void requestWriteSettingsPermission(int requestCode, int track) {
		pendingPermissionRequest = requestCode;
		pendingPermissionTrack = track;
		showConfirmDialog(
				getString(R.string.write_settings_permission_request),
				new DialogInterface.OnClickListener() {
					@Override
					public final void onClick(DialogInterface dialog, int which) {
						switch (which) {
							case DialogInterface.BUTTON_POSITIVE: {
								Intent intent =
										new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
								intent.setData(Uri.parse("package:com.mivorio.dev468896.app500418"));
								startActivityForResult(intent, 50);
								break;
							}
							default: {
								// Anything else is treated as a cancel
								pendingPermissionRequest = -1;
								pendingPermissionTrack = -1;
								break;
							}
						}
					}
				},
				new DialogInterface.OnCancelListener() {
					@Override
					public final void onCancel(DialogInterface dialog) {
						pendingPermissionRequest = -1;
						pendingPermissionTrack = -1;
					}
				}
		);
	}

	/**
	 * Checks run in order: external storage mounted, a playlist, a valid index, not a live stream,
	 * and a phone radio for ringtones. Only then does SetRingtoneService get the item, the
	 * playlist folder and the sound type. Each failed check shows its own toast.
	 */
	private void setTrackAsSound(int trackIndex, int soundType) {
		if (isExternalStorageMounted()) {
			if (playlist != null) {
				AudioItem audioItem = null;
				if (playlist.isValidIndex(trackIndex)) {
					audioItem = playlist.getItem(trackIndex);
				}
				if (audioItem != null) {
					if (audioItem.type.isLiveStream()) {
						Toast.makeText(this,
								getString(R.string.unable_to_set_live_stream,
										getSoundTypeName(soundType)),
								Toast.LENGTH_LONG)
								.show();
					} else if (!hasPhone() && soundType == RingtoneManager.TYPE_RINGTONE) {
						Toast.makeText(this,
								R.string.unable_to_set_ringtone_on_wifi,
								Toast.LENGTH_LONG)
								.show();
					} else {
						Intent intent = new Intent(this, SetRingtoneService.class);
						intent.putExtra("com.mivorio.dev468896.app500418.SetRingtoneService.AUDIO_ITEM", audioItem);
						intent.putExtra("com.mivorio.dev468896.app500418.SetRingtoneService.AUDIO_FOLDER",
								playlist.folder);
						intent.putExtra("com.mivorio.dev468896.app500418.SetRingtoneService.RINGTONE_TYPE",
								soundType);
						startService(intent);
					}
				} else {
					Toast.makeText(this,
							R.string.error_could_not_get_selected_item,
							Toast.LENGTH_LONG)
							.show();
				}
			} else {
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG)
						.show();
			}
		} else {
			Toast.makeText(this,
					getString(R.string.unable_to_set_no_external_storage, getSoundTypeName(soundType)),
					Toast.LENGTH_LONG)
					.show();
		}
	}

	/**
	 * Moves the playlist to the track and, if the adapter has that item and the service is
	 * connected, starts playback with an explicit track index. A cached position of 0 or more is
	 * sent as SEEK_TO, so an episode resumes where it stopped. Without a service the index still
	 * moves, but nothing plays.
	 */
	private void playTrackAt(int trackIndex) {
		if (playlist != null) {
			playlist.setCurrentIndex(trackIndex);
		}
		PlaylistAdapter2 adapter = (PlaylistAdapter2) recyclerView.getAdapter();
		AudioItem audioItem = null;
		if (adapter != null) {
			audioItem = adapter.getItem(trackIndex);
		}
		if (audioItem != null && audioService != null) {
			audioService.setPlaylist(playlist);
			audioService.playerType = 2;
			audioService.setAutoPlay(true);
			Intent intent = new Intent(audioService.getPlayAction(), null,
					this, audioService.getClass());
			intent.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", trackIndex);
			if (cacheService != null) {
				int position = cacheService.getPosition(audioItem.uri);
				if (position >= 0) {
					intent.putExtra("com.mivorio.dev468896.app500418.extra.SEEK_TO", position);
				}
			}
			startService(intent);
			trackTitleView = null;
			// startService alone does not set audioService, so a bind is also requested when not
			// bound.
			if (!serviceBound) {
				serviceBindRequested = true;
				bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
			}
		}
	}

	/**
	 * Callers pass only the three RingtoneManager types handled here; any other value throws.
	 */
	private String getSoundTypeName(int type) {
		int nameResourceId;
		switch (type) {
			case RingtoneManager.TYPE_RINGTONE: { nameResourceId = R.string.ringtone; break; }
			case RingtoneManager.TYPE_ALARM: { nameResourceId = R.string.alarm_sound; break; }
			case RingtoneManager.TYPE_NOTIFICATION: { nameResourceId = R.string.notification_sound; break; }
			default: throw new IllegalArgumentException("Invalid type: " + type);
		}
		return getString(nameResourceId);
	}

	private void setCurrentTimeText(String text) {
		if (currentTimeView == null) {
			currentTimeView = (TextView) findViewById(R.id.time_current);
		}
		if (currentTimeView != null) {
			currentTimeView.setText(text);
		}
	}

	/**
	 * Each call starts a new task and replaces the field; onStop cancels the task held in it.
	 */
	private void startCacheSync() {
		cacheSyncTask = new CacheSyncTask();
		if (cacheSyncTask != null) {
			cacheSyncTask.execute();
		}
	}

	private static String getEventName() {
		return "Podcast".toLowerCase() + "_event";
	}

	/**
	 * Hands the manager a template playlist with id, source, modes and episode screen class
	 * through the static setter. The intent then names the four resource arrays and the file to
	 * save to after expanding. The spinner started here is stopped by the EXPANDED or
	 * ERROR_EXPANDING broadcast.
	 */
	private void expandPlaylist() {
		Intent expandIntent = new Intent("com.mivorio.dev468896.app500418.Podcast_1604923692_929d30aa7b.PlaylistManager.action.EXPAND",
				null, getApplicationContext(), Podcast_1604923692_929d30aa7b_PlaylistManager.class);
		Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(this);
		expander.id = "Podcast_1604923692_929d30aa7b/podcast_playlist_150";
		expander.source = Playlist.PlaylistSource.MANUAL;
		expander.shuffleMode = getShuffleMode();
		expander.repeatMode = Playlist.RepeatMode.OFF;
		expander.activityClassName = "com.mivorio.dev468896.app500418.Podcast_1604923692_929d30aa7b_Episode";
		Podcast_1604923692_929d30aa7b_PlaylistManager.setCurrentPlaylist(expander.build());
		expandIntent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILES_RES_ID",
				R.array.Podcast_1604923692_929d30aa7b_track_files);
		expandIntent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.TITLES_RES_ID",
				R.array.Podcast_1604923692_929d30aa7b_track_titles);
		expandIntent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
				R.array.Podcast_1604923692_929d30aa7b_track_descriptions);
		expandIntent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.TRACK_TYPES_RES_ID",
				R.array.Podcast_1604923692_929d30aa7b_track_types);
		expandIntent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME",
				"Podcast_1604923692_929d30aa7b_playlist.json");
		expandIntent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
		startService(expandIntent);
		startProgressAnimation();
	}

	/**
	 * Creates the adapter on first use and otherwise swaps in the current playlist and cache, then
	 * restores the saved scroll position. Autoplay then runs only when the service is stopped, or
	 * is paused on another playlist: the && binds tighter than ||, so a service paused on this
	 * playlist is not restarted.
	 */
	private void refreshAdapter() {
		if (recyclerView == null) {
			return;
		}
		if (recyclerView.getAdapter() == null) {
			recyclerView.setAdapter(new PlaylistAdapter2(this, this, this, playlist, cacheService,
					R.layout.podcast_list_row_podcast_1604923692_929d30aa7b));
		} else {
			PlaylistAdapter2 adapter = (PlaylistAdapter2) recyclerView.getAdapter();
			if (adapter != null) {
				adapter.setPlaylist(playlist);
				if (cacheService != null) {
					adapter.setCache(cacheService);
				}
			}
		}
		restoreListPosition();
		if (playlist != null && audioService != null) {
			if (autoPlayTrack >= 0) {
				boolean currentPlaylistActive = playlist.isSamePlaylist(audioService.getPlaylist());
				if (audioService.isStopped() || audioService.isPaused() && !currentPlaylistActive) {
					playTrackAt(autoPlayTrack);
				}
				// The requested track is spent even if the service was busy and nothing started.
				autoPlayTrack = -1;
			} else {
				if (!autoPlayOnRefresh) {
					return;
				}
				boolean currentPlaylistActive = playlist.isSamePlaylist(audioService.getPlaylist());
				if (audioService.isStopped() || audioService.isPaused() && !currentPlaylistActive) {
					playTrackAt(0);
				}
			}
			autoPlayOnRefresh = false;
		}
	}

	/**
	 * Callers use the result as the shuffle mode of every playlist this activity builds or adopts.
	 */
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
	 * Reads the index written by saveListPosition from this activity's own preferences; 0 when
	 * none was saved.
	 */
	private void restoreListPosition() {
		SharedPreferences preferences = getPreferences(0);
		if (preferences != null) {
			int listIndex = preferences.getInt("listIndex", 0);
			if (layoutManager != null) {
				layoutManager.scrollToPosition(listIndex);
			}
		}
	}

	/**
	 * Stores the first fully visible row, or 0 if none is fully visible, along with the playlist's
	 * state and current track. commit writes synchronously, so the values are on disk before
	 * onPause returns.
	 */
	private void saveListPosition() {
		if (layoutManager != null) {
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
						editor.putString("playerState", playlist.state.name());
						editor.putInt("currentTrack", playlist.getCurrentIndex());
					}
					editor.commit();
				}
			}
		}
	}

	/**
	 * True when the service holds this playlist, whether or not sound is playing at the moment.
	 */
	private boolean isPlaylistPlaying() {
		return audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist());
	}

	/**
	 * Before Android M no special grant exists, so writing settings counts as allowed.
	 */
	private boolean canWriteSettings() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? Settings.System.canWrite(this) : true;
	}

	/**
	 * A missing telephony service counts as having a phone, so only a device reporting
	 * PHONE_TYPE_NONE blocks ringtones.
	 */
	private boolean hasPhone() {
		TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		return telephonyManager == null || telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
	}

	private static boolean isExternalStorageMounted() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/**
	 * If the menu item exists the spinner starts now and nothing stays pending. Otherwise
	 * refreshSpinning stays true, and onCreateOptionsMenu starts it.
	 */
	private void startProgressAnimation() {
		boolean spinning;
		if (refreshMenuItem != null) {
			MenuItemCompat.expandActionView(refreshMenuItem);
			spinning = false;
		} else {
			// Remember to start the animation once the menu item exists
			spinning = true;
		}
		refreshSpinning = spinning;
	}

	@Override
	protected final void applyColors(int oldIndex, int newIndex) {
		if (oldIndex != -1) {
			savedIndex = oldIndex;
		}
	}

	/**
	 * Each entry's group id names the action and its item id is the track index, which
	 * onContextItemSelected reads back. One branch serves remote items that can be downloaded and
	 * are not cached yet. The other serves cached, local or non-downloadable items.
	 */
	@Override
	public final void onCreateItemContextMenu(ContextMenu contextMenu, int menuItemIndex) {
		if (playlist != null && playlist.isValidIndex(menuItemIndex)) {
			AudioItem audioItem = playlist.getItem(menuItemIndex);
			if (audioItem != null) {
				contextMenu.setHeaderTitle(audioItem.title);
			} else {
				contextMenu.setHeaderTitle(R.string.audio_context_menu_title);
			}

			if (cacheService != null) {
				if (audioItem != null && audioItem.isDownloadable() && !audioItem.isLocalFile()
						&& !cacheService.isCached(audioItem.uri)) {
					if (downloadEnabled) {
						CacheItem.CacheStatus status = cacheService.getStatus(audioItem.uri);
						// Download entries appear only while the item is not queued, downloading,
						// downloaded or playing. "Download and play" is also hidden while the item
						// streams.
						boolean notInCache = status != CacheItem.CacheStatus.QUEUED &&
								status != CacheItem.CacheStatus.DOWNLOADING &&
								status != CacheItem.CacheStatus.DOWNLOADED &&
								status != CacheItem.CacheStatus.PLAYING;
						if (notInCache) {
							if (cacheService.getStatus(audioItem.uri) != CacheItem.CacheStatus.STREAMING) {
								contextMenu.add(11, menuItemIndex, 0, R.string.audio_context_menu_download_and_play);
							}
							contextMenu.add(12, menuItemIndex, 0, R.string.audio_context_menu_download);
						}
					}

					if (cacheService.getStatus(audioItem.uri) == CacheItem.CacheStatus.DOWNLOADING) {
						contextMenu.add(13, menuItemIndex, 0, R.string.audio_context_menu_cancel_download);
					}
					CacheItem.CacheStatus status = cacheService.getStatus(audioItem.uri);
					// Streaming is offered unless the item is already streaming, downloading,
					// downloaded or playing.
					boolean canStream = status != CacheItem.CacheStatus.STREAMING &&
							status != CacheItem.CacheStatus.DOWNLOADING &&
							status != CacheItem.CacheStatus.DOWNLOADED &&
							status != CacheItem.CacheStatus.PLAYING;
					if (canStream) {
						contextMenu.add(14, menuItemIndex, 0, R.string.audio_context_menu_stream);
					}
					// Pause, stop and the service-based rewind apply only to the item the service
					// holds on this playlist. Any other item can still be rewound when the cache
					// keeps a saved position above 0.
					boolean currentItemActive = audioService != null
							&& playlist.isSamePlaylist(audioService.getPlaylist())
							&& playlist.isCurrentIndex(menuItemIndex);
					if (currentItemActive && audioService.isPlaying()) {
						contextMenu.add(16, menuItemIndex, 0, R.string.audio_context_menu_pause);
					}
					if (currentItemActive && (audioService.isPlaying() || audioService.isPaused())) {
						contextMenu.add(17, menuItemIndex, 0, R.string.audio_context_menu_stop);
						if (audioService != null && audioService.getPosition() > 0) {
							contextMenu.add(18, menuItemIndex, 0, R.string.audio_context_menu_rewind);
						}
					} else if (cacheService.getPosition(audioItem.uri) > 0) {
						contextMenu.add(18, menuItemIndex, 0, R.string.audio_context_menu_rewind);
					}
				} else {
					boolean currentItemActive = audioService != null
							&& playlist.isSamePlaylist(audioService.getPlaylist())
							&& playlist.isCurrentIndex(menuItemIndex);
					// Play state here comes from the playlist's own state field rather than from
					// the service, so it reflects what setPlaylistFromService last copied.
					AudioService.PlaybackState playbackState = playlist.state;
					if (!currentItemActive || playbackState != AudioService.PlaybackState.Playing) {
						contextMenu.add(15, menuItemIndex, 0, R.string.audio_context_menu_play);
					}
					if (currentItemActive) {
						if (playbackState == AudioService.PlaybackState.Playing ||
								playbackState == AudioService.PlaybackState.Preparing) {
							contextMenu.add(16, menuItemIndex, 0, R.string.audio_context_menu_pause);
						}
						if (playbackState != AudioService.PlaybackState.Stopped) {
							contextMenu.add(17, menuItemIndex, 0, R.string.audio_context_menu_stop);
						}
						if (audioService != null && audioService.getPosition() > 0) {
							contextMenu.add(18, menuItemIndex, 0, R.string.audio_context_menu_rewind);
						}
					} else if (cacheService.getPosition(audioItem.uri) > 0) {
						contextMenu.add(18, menuItemIndex, 0, R.string.audio_context_menu_rewind);
					}
					if (audioItem != null && cacheService.isCached(audioItem.uri)) {
						contextMenu.add(19, menuItemIndex, 0, R.string.audio_context_menu_delete);
					}
				}
			}
			// Share is added for every valid index when enabled, even when the cache service is
			// not connected.
			if (shareEnabled) {
				contextMenu.add(4, menuItemIndex, 0, R.string.audio_context_menu_share);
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
		return "Podcast";
	}

	/**
	 * The playlist reaches the episode screen through the manager's static setCurrentPlaylist, not
	 * the intent. CLEAR_TOP reuses an existing episode screen. Negative indexes are ignored.
	 */
	@Override
	public final void onItemClick(int i) {
		if (i < 0) {
			return;
		}
		Intent intent = new Intent(this, Podcast_1604923692_929d30aa7b_Episode.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("TRACK_INDEX", i);
		Podcast_1604923692_929d30aa7b_PlaylistManager.setCurrentPlaylist(playlist);
		AdLoader.showInterstitial(this, new IntentLauncher(this, intent));
	}

	@Override
	protected final String getActivityTitle() {
		return getString(R.string.Podcast_1604923692_929d30aa7b_activity_title);
	}

	@Override
	protected final boolean isAdEnabled() {
		return adHelper.isEnabled(this, "none");
	}

	@Override
	protected final void setContentLayout() {
		setContentView(R.layout.audio_main);
	}

	@Override
	public final void loadAds() {
		super.loadAds();
		AdLoader.loadBanner(this,
				(LinearLayout) findViewById(R.id.contentAdLayout));
	}

	/**
	 * Code 50 comes back from the settings screen opened by requestWriteSettingsPermission. If
	 * writing is now allowed, the storage step runs with the stored code and track; otherwise the
	 * pending request is dropped.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 50) {
			if (canWriteSettings()) {
				if (pendingPermissionRequest != -1 && pendingPermissionTrack != -1) {
					handleStoragePermission(pendingPermissionRequest, pendingPermissionTrack);
				}
			} else {
				pendingPermissionRequest = -1;
				pendingPermissionTrack = -1;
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
		// Play sends the playlist's current index, or 0 with no playlist. Previous and next go
		// through the service when it holds this playlist. Otherwise they only move the playlist's
		// own index and redraw the list so the highlighted row follows.
		if (v == null) return;
		int id = v.getId();
		if (id == R.id.play) {
			if (audioService != null) {
				audioService.setPlaylist(playlist);
				audioService.playerType = 2;
				Intent intent = new Intent(audioService.getPlayAction(),
						null, this, audioService.getClass());
				intent.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX",
						playlist != null ? playlist.getCurrentIndex() : 0);
				intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2);
				startService(intent);
				getEventName();
				getString(R.string.Podcast_1604923692_929d30aa7b_activity_title);
			}
		} else if (id == R.id.pause) {
			if (audioService != null) {
				startService(new Intent(audioService.getPauseAction(),
						null, this, audioService.getClass()));
			}
		} else if (id == R.id.stop) {
			if (audioService != null) {
				startService(new Intent(audioService.getStopAction(),
						null, this, audioService.getClass()));
			}
		} else if (id == R.id.prev) {
			if (isPlaylistPlaying()) {
				startService(new Intent(audioService.getPreviousAction(),
						null, this, audioService.getClass()));
			} else if (playlist != null) {
				playlist.previous();

				// Make sure colors are shifted.
				RecyclerView.Adapter adapter = recyclerView.getAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			} else {
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
		} else if (id == R.id.next) {
			if (isPlaylistPlaying()) {
				startService(new Intent(audioService.getNextAction(), null,
						this, audioService.getClass()));
			} else if (playlist != null) {
				playlist.next(Playlist.AdvanceReason.MANUAL);

				// Make sure colors are shifted.
				RecyclerView.Adapter adapter = recyclerView.getAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			} else {
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
		} else if (id == R.id.indicator_shuffle) {
			if (getShuffleMode() == Playlist.ShuffleMode.SEQUENTIAL) {
				getString(R.string.audio_shuffle_is_on);
			} else {
				getString(R.string.audio_shuffle_is_off);
			}
		} else if (id == R.id.indicator_repeat) {
			Playlist.RepeatMode currentMode = Playlist.RepeatMode.OFF;
			switch (currentMode) {
				case OFF: {
					setRepeatMode(Playlist.RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
					break;
				}
				case ONE_TRACK: {
					setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
					break;
				}
				case ALL_TRACKS: {
					setRepeatMode(Playlist.RepeatMode.OFF, getString(R.string.repeat_is_off));
					break;
				}
				default:
					break;
			}
		}
	}

	/**
	 * Item id -1 marks entries that are not track actions, and the super class handles those.
	 * Group 6 starts the track info flow by showing dialog 3, whose onPrepareDialog starts the
	 * metadata loader for pendingTrack.
	 */
	@Override
	public boolean onContextItemSelected(MenuItem menuItem) {
		int playlistIndex = menuItem.getItemId();
		if (playlistIndex == -1) {
			return super.onContextItemSelected(menuItem);
		}
		int groupId = menuItem.getGroupId();

		// Track info
		if (groupId == 6) {
			if (playlist != null) {
				AudioItem audioItem = playlist.getItem(playlistIndex);
				if (audioItem != null) {
					pendingTrack = audioItem;
					showDialog(3);
				}
			}
			return true;
		}

		switch (groupId) {
			case 1: {
				// Groups 1 to 3 need two grants in turn: first the right to change system
				// settings, then storage. Each step records the code and track so the next can
				// resume.
				if (canSetRingtone) {
					if (canWriteSettings()) {
						handleStoragePermission(1, playlistIndex);
					} else {
						requestWriteSettingsPermission(1, playlistIndex);
					}
				}
				break;
			}

			case 2: {
				if (canSetNotificationSound) {
					if (canWriteSettings()) {
						handleStoragePermission(2, playlistIndex);
					} else {
						requestWriteSettingsPermission(2, playlistIndex);
					}
				}
				break;
			}

			case 3: {
				if (canSetAlarmSound) {
					if (canWriteSettings()) {
						handleStoragePermission(3, playlistIndex);
					} else {
						requestWriteSettingsPermission(3, playlistIndex);
					}
				}
				break;
			}

			// Share
			case 4: {
				if (shareEnabled) {
					Intent shareIntent = null;
					if (playlist != null) {
						AudioItem audioItem = playlist.getItem(playlistIndex);
						if (audioItem != null) {
							String description = describeTrack(audioItem);
							// Falls back to a title built from lastTrackIndex if the description
							// comes back empty.
							if (description.length() == 0) {
								description = getString(R.string.listening_to,
										ActivityUtils.getActivityTitle(this, lastTrackIndex));
							}
							shareIntent = new Intent(Intent.ACTION_SEND);
							shareIntent.setType("text/plain");
							shareIntent.putExtra(Intent.EXTRA_TEXT, description);
						} else {
							Toast.makeText(this,
									R.string.error_could_not_get_selected_item,
									Toast.LENGTH_LONG)
									.show();
						}
					} else {
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG)
								.show();
					}
					if (shareIntent != null) {
						startActivity(shareIntent);
					}
				}
				break;
			}

			// Download and play
			case 11: {
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(playlistIndex);
					if (audioItem != null && audioItem.isDownloadable()
							&& !audioItem.type.isLiveStream()) {
						int requestCode = RequestCodes.next();
						PendingIntent pendingIntent = buildPlayPendingIntent(
								this,
								playlist,
								playlistIndex,
								audioItem.title,
								requestCode);

						// With the cache service bound the download is asked for directly;
						// otherwise a DOWNLOAD intent starts the service with the same autoplay
						// pending intent.
						if (pendingIntent != null) {
							if (cacheService != null) {
								cacheService.download(audioItem.uri, false, true, pendingIntent);
							} else {
								Intent intent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DOWNLOAD",
										null, getApplicationContext(), AudioCacheService.class);
								intent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", audioItem.uri);
								intent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY",
										true);
								intent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY_INTENT",
										pendingIntent);
								startService(intent);
							}
							getEventName();
							getString(R.string.Podcast_1604923692_929d30aa7b_activity_title);
						} else {
							Toast.makeText(this,
									R.string.error_unable_to_start_audio_service,
									Toast.LENGTH_LONG).show();
						}
					}
				}
				break;
			}

			// Download
			case 12: {
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(playlistIndex);
					if (audioItem != null && audioItem.isDownloadable()
							&& !audioItem.type.isLiveStream()) {
						if (cacheService == null) {
							Intent intent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DOWNLOAD",
									null, getApplicationContext(), AudioCacheService.class);
							intent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", audioItem.uri);
							intent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY",
									false);
							startService(intent);
						} else {
							cacheService.download(audioItem.uri, false);
						}
					}
				}
				break;
			}

			case 13: {
				if (playlist != null && cacheService != null) {
					AudioItem audioItem = playlist.getItem(playlistIndex);
					if (audioItem != null) {
						cacheService.cancelDownload(audioItem.uri);
					}
				}
				break;
			}

			// Stream and play both go through playTrackAt and send the same play intent.
			case 14:
			case 15: {
				playTrackAt(playlistIndex);
				getEventName();
				getString(R.string.Podcast_1604923692_929d30aa7b_activity_title);
				break;
			}

			case 16: {
				if (audioService != null && playlist != null
						&& playlist.isSamePlaylist(audioService.getPlaylist())
						&& playlist.isCurrentIndex(playlistIndex)) {
					audioService.playerType = 2;
					audioService.setAutoPlay(true);
					startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
				}
				break;
			}

			case 17: {
				if (audioService != null && playlist != null
						&& playlist.isSamePlaylist(audioService.getPlaylist())
						&& playlist.isCurrentIndex(playlistIndex)) {
					audioService.playerType = 2;
					audioService.setAutoPlay(true);
					startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
				}
				break;
			}

			// Rewind
			case 18: {
				// For the item the service holds, playback seeks to 0 and the cached position is
				// reset too. For any other item only the cached position is reset. The list is
				// redrawn only when something was rewound.
				if (audioService != null && playlist != null) {
					boolean rewound = false;
					if (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(playlistIndex)) {
						audioService.playerType = 2;
						audioService.setAutoPlay(true);
						audioService.seekTo(0);
						if (cacheService != null) {
							cacheService.setPosition(playlist.getUri(playlistIndex), 0);
						}
						rewound = true;
					} else if (cacheService != null) {
						cacheService.setPosition(playlist.getUri(playlistIndex), 0);
						rewound = true;
					}
					if (rewound) {
						RecyclerView.Adapter adapter = recyclerView.getAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					}
				}
				break;
			}

			// Delete
			case 19: {
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(playlistIndex);
					if (audioItem != null) {
						if (cacheService == null) {
							Intent intent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DELETE", null,
									getApplicationContext(), AudioCacheService.class);
							intent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", audioItem.uri);
							startService(intent);
						} else {
							cacheService.delete(audioItem.uri);
						}
					}
				}
				break;
			}

			default:
				return super.onContextItemSelected(menuItem);
		}

		return true;
	}

	/**
	 * Restores the track info and menu state from the bundle, then gets a playlist. If the manager
	 * is idle, an expandable list is loaded from file and any other list is built in memory from
	 * the resource arrays. If the manager is busy, its broadcasts will deliver the playlist later.
	 */
	@Override
	public void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		localBroadcastManager = LocalBroadcastManager.getInstance(this);
		setActivityTitle(R.string.Podcast_1604923692_929d30aa7b_activity_title);
		this.recyclerView = (RecyclerView) this.findViewById(R.id.recycler);
		// Having a list of fixed size will improve RecyclerView's performance
		recyclerView.setHasFixedSize(true);
		this.layoutManager = new LinearLayoutManager(this);
		recyclerView.setLayoutManager(layoutManager);

		boolean forceRefresh = false;
		if (bundle != null) {
			showingTrackInfo = bundle.getBoolean("ShowingTrackInfo");
			// A restored info dialog or pending track forces a load with age limit 0 instead of 24
			// hours.
			forceRefresh = showingTrackInfo;
			lastBadHtml = bundle.getString("LastBad7Html");
			pendingTrack = (AudioItem) bundle.getParcelable("GettingTrackInfo");
			if (pendingTrack != null) {
				forceRefresh = true;
			}
			trackInfoTitle = bundle.getString("TrackInfoTitle");
			trackInfoAlbum = bundle.getString("TrackInfoAlbum");
			trackInfoArtist = bundle.getString("TrackInfoArtist");
			trackInfoYear = bundle.getString("TrackInfoYear");
			trackInfoShoutcast = bundle.getString("TrackInfoShoutcast");
			trackInfoDescription = bundle.getString("TrackInfoDescription");
			trackInfoScrollY = bundle.getInt("TrackInfoScrollY", 0);
			statusText = bundle.getString("StatusText");
			if (statusText != null) {
				setTrackTitle(statusText);
			}
			refreshSpinning = bundle.getBoolean("StartProgressWhenActionReady");
			needRefreshAction = bundle.getBoolean("NeedRefreshAction");
			playlistExpandable = bundle.getBoolean("PlaylistIsExpandable");
		}

		Intent intent = this.getIntent();
		// Autoplay is read only on a fresh launch, so a recreated activity does not start the
		// track again.
		if (null != intent && null == bundle) {
			autoPlayTrack = intent.getIntExtra("AutoPlayTrack", -1);
			intent.getBooleanExtra("fromNotification", false);
		}
		autoPlayOnRefresh = false;

		if (!Podcast_1604923692_929d30aa7b_PlaylistManager.isLoadingOrExpanding(this)) {
			playlistExpandable = Playlist.isExpandable(this,
							R.array.Podcast_1604923692_929d30aa7b_track_types,
							R.array.Podcast_1604923692_929d30aa7b_track_files);
			if (playlistExpandable) {
				needRefreshAction = true;
				loadPlaylist(!showingTrackInfo && !forceRefresh ? 86400000L : 0L);
			} else {
				Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(this);
				expander.id = "Podcast_1604923692_929d30aa7b/podcast_playlist_150";
				Playlist.PlaylistExpander arrayExpander = expander.addTracks(this,
						R.array.Podcast_1604923692_929d30aa7b_track_files,
						R.array.Podcast_1604923692_929d30aa7b_track_titles,
						R.array.Podcast_1604923692_929d30aa7b_track_descriptions,
						R.array.Podcast_1604923692_929d30aa7b_track_types);
				arrayExpander.source = Playlist.PlaylistSource.MANUAL;
				arrayExpander.shuffleMode = getShuffleMode();
				arrayExpander.repeatMode = Playlist.RepeatMode.OFF;
				arrayExpander.activityClassName = "com.mivorio.dev468896.app500418.Podcast_1604923692_929d30aa7b_Episode";
				playlist = arrayExpander.build();
				refreshAdapter();
			}

		} else {
			// While the manager is busy, a fresh start still works out whether the list is
			// expandable, because no saved state carries the flag.
			if (bundle == null) {
				needRefreshAction = playlistExpandable = Playlist.isExpandable(this,
						R.array.Podcast_1604923692_929d30aa7b_track_types,
						R.array.Podcast_1604923692_929d30aa7b_track_files);
			}
			if (Podcast_1604923692_929d30aa7b_PlaylistManager.isExpanding(this)) {
				startProgressAnimation();
			}
		}

		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		// Load ads
		AdLoader.loadBanner(this,
				(LinearLayout) findViewById(R.id.contentAdLayout));

		// The rotation at creation time is kept in displayRotation.
		Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		if (display != null) {
			displayRotation = display.getRotation();
		}
	}

	/**
	 * Dialog 2 is the track info view; its OK and cancel both clear showingTrackInfo so it is not
	 * rebuilt after rotation. Dialog 3 is an indeterminate progress dialog whose cancel stops the
	 * running info task and removes itself.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch (id) {
			case 2:
				trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
				dialog = new AlertDialog.Builder(this).setCancelable(true).setView(trackInfoView).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public final void onClick(DialogInterface dialogInterface, int which) {
						showingTrackInfo = false;
					}
				}).setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public final void onCancel(DialogInterface dialogInterface) {
						showingTrackInfo = false;
					}
				}).create();
				break;
			case 3: {
				ProgressDialog progressDialog = new ProgressDialog(this);
				dialog = progressDialog;
				progressDialog.setMessage(getString(R.string.getting_track_info));
				progressDialog.setIndeterminate(true);
				progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public final void onCancel(DialogInterface dialogInterface) {
						if (trackInfoTask != null) {
							trackInfoTask.cancel(true);
							trackInfoTask = null;
							pendingTrack = null;
							removeDialog(3);
						}
					}
				});
				break;
			}
			default:
				dialog = super.onCreateDialog(id);
				break;
		}
		return dialog;
	}

	/**
	 * Share is pinned to the action bar when enabled and removed otherwise. The refresh item is
	 * kept only when needRefreshAction is set, and a spinner requested earlier starts once the
	 * item is found.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater menuInflater = getMenuInflater();
		menuInflater.inflate(R.menu.podcast_list_options_menu, menu);
		if (shareMenuEnabled) {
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

		if (needRefreshAction) {
			refreshMenuItem = menu.findItem(R.id.refresh);
			if (refreshSpinning) {
				startProgressAnimation();
			}
		} else {
			refreshMenuItem = null;
			menu.removeItem(R.id.refresh);
		}

		return super.createOptionsMenu(menuInflater, menu);
	}

	/**
	 * Cancelling the info task stops it from posting a dialog to a destroyed activity.
	 */
	@Override
	public void onDestroy() {
		if (trackInfoTask != null) {
			trackInfoTask.cancel(true);
			trackInfoTask = null;
		}
		pendingTrack = null;
		audioService = null;
		super.onDestroy();
	}

	/**
	 * Goto-current-track opens the episode screen only when the service holds this playlist and it
	 * has a current index; otherwise a toast explains there is none. Refresh saves the scroll
	 * position before expanding, so restoreListPosition brings it back afterwards.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		boolean handled = false;
		if (id == R.id.goto_current_track) {
			handled = true;
			Intent intent = null;
			if (playlist != null && audioService != null) {
				boolean currentPlaylistActive = playlist.isSamePlaylist(audioService.getPlaylist());
				int currentTrack = playlist.getCurrentIndex();
				if (currentPlaylistActive && currentTrack != -1) {
					intent = new Intent(this, Podcast_1604923692_929d30aa7b_Episode.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent.putExtra("TRACK_INDEX", currentTrack);
					Podcast_1604923692_929d30aa7b_PlaylistManager.setCurrentPlaylist(playlist);
				}
			}
			if (intent != null) {
				startActivity(intent);
			} else {
				Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
			}
		} else if (id == R.id.preferences) {
			handled = true;
			startActivity(new Intent(this, PodcastPreferences.class));
		} else if (id == R.id.refresh) {
			handled = true;
			saveListPosition();
			expandPlaylist();
			getEventName();
			getString(R.string.Podcast_1604923692_929d30aa7b_activity_title);
		} else if (id == R.id.repeat_mode_all) {
			if (playlist != null) {
				handled = true;
				setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, null);
			}
		} else if (id == R.id.repeat_mode_off) {
			if (playlist != null) {
				handled = true;
				setRepeatMode(Playlist.RepeatMode.OFF, null);
			}
		} else if (id == R.id.repeat_mode_single) {
			if (playlist != null) {
				handled = true;
				setRepeatMode(Playlist.RepeatMode.ONE_TRACK, null);
			}
		} else if (id == R.id.share) {
			handled = true;
			String description = "";
			// When the service is prepared, the text is the now-playing line plus the item uri.
			// For example, "X" with uri u gives listening_to("X") followed by " u", and the
			// no_track placeholder is skipped. Otherwise the playlist's current item is described,
			// and an empty result falls back to the activity title.
			if (audioService != null && audioService.isPrepared()) {
				String title = audioService.getNowPlayingText();
				if (title != null && title.length() > 0
						&& !title.equals(getString(R.string.no_track))) {
					description = getString(R.string.listening_to, title);
				}
				AudioItem audioItem = audioService.getCurrentItem();
				if (audioItem != null) {
					if (description.length() > 0) {
						description += " ";
					}
					description += audioItem.uri;
				}
			} else if (playlist != null && playlist.getCurrentIndex() != -1) {
				description = describeTrack(playlist.getCurrentItem());
			}
			if (description.length() == 0) {
				description = getString(R.string.listening_to,
						ActivityUtils.getActivityTitle(this, lastTrackIndex));
			}
			Intent shareIntent = new Intent(Intent.ACTION_SEND);
			shareIntent.setType("text/plain");
			shareIntent.putExtra(Intent.EXTRA_TEXT, description);
			startActivity(shareIntent);
		} else if (id == R.id.stop) {
			handled = true;
			if (audioService != null) {
				startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
			}
		}

		return handled || super.onOptionsItemSelected(item);
	}

	@Override
	public void onPause() {
		super.onPause();
		saveListPosition();
		retainingInstance = false;
	}

	/**
	 * For dialog 2 each row (artist, album, year, stream summary and description) shows its
	 * heading, divider and text only when the text is non-empty. For dialog 3 it picks a loader
	 * for pendingTrack. Every loader finishes in showTrackInfo.
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		if (id == 2) {
			if (showingTrackInfo && trackInfoView != null) {
				TextView titleView = (TextView) trackInfoView.findViewById(R.id.title_text);
				if (titleView != null) {
					titleView.setText(trackInfoTitle != null && trackInfoTitle.length() > 0
							? trackInfoTitle
							: getString(R.string.track_has_no_title));
				}

				View heading = trackInfoView.findViewById(R.id.artist_heading);
				View line = trackInfoView.findViewById(R.id.artist_line);
				TextView textView = (TextView) trackInfoView.findViewById(R.id.artist_text);
				if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
					if (heading != null) {
						heading.setVisibility(View.VISIBLE);
					}
					if (line != null) {
						line.setVisibility(View.VISIBLE);
					}
					if (textView != null) {
						textView.setText(trackInfoArtist);
						textView.setVisibility(View.VISIBLE);
					}
				} else {
					if (heading != null) {
						heading.setVisibility(View.GONE);
					}
					if (line != null) {
						line.setVisibility(View.GONE);
					}
					if (textView != null) {
						textView.setVisibility(View.GONE);
					}
				}

				heading = trackInfoView.findViewById(R.id.album_heading);
				line = trackInfoView.findViewById(R.id.album_line);
				textView = (TextView) trackInfoView.findViewById(R.id.album_text);
				if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
					if (heading != null) {
						heading.setVisibility(View.VISIBLE);
					}
					if (line != null) {
						line.setVisibility(View.VISIBLE);
					}
					if (textView != null) {
						textView.setText(trackInfoAlbum);
						textView.setVisibility(View.VISIBLE);
					}
				} else {
					if (heading != null) {
						heading.setVisibility(View.GONE);
					}
					if (line != null) {
						line.setVisibility(View.GONE);
					}
					if (textView != null) {
						textView.setVisibility(View.GONE);
					}
				}

				heading = trackInfoView.findViewById(R.id.year_heading);
				line = trackInfoView.findViewById(R.id.year_line);
				textView = (TextView) trackInfoView.findViewById(R.id.year_text);
				if (trackInfoYear != null && trackInfoYear.length() > 0) {
					if (heading != null) {
						heading.setVisibility(View.VISIBLE);
					}
					if (line != null) {
						line.setVisibility(View.VISIBLE);
					}
					if (textView != null) {
						textView.setText(trackInfoYear);
						textView.setVisibility(View.VISIBLE);
					}
				} else {
					if (heading != null) {
						heading.setVisibility(View.GONE);
					}
					if (line != null) {
						line.setVisibility(View.GONE);
					}
					if (textView != null) {
						textView.setVisibility(View.GONE);
					}
				}

				heading = trackInfoView.findViewById(R.id.shoutcast_heading);
				line = trackInfoView.findViewById(R.id.shoutcast_line);
				textView = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
				if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
					if (heading != null) {
						heading.setVisibility(View.VISIBLE);
					}
					if (line != null) {
						line.setVisibility(View.VISIBLE);
					}
					if (textView != null) {
						textView.setText(trackInfoShoutcast);
						textView.setVisibility(View.VISIBLE);
					}
				} else {
					if (heading != null) {
						heading.setVisibility(View.GONE);
					}
					if (line != null) {
						line.setVisibility(View.GONE);
					}
					if (textView != null) {
						textView.setVisibility(View.GONE);
					}
				}

				heading = trackInfoView.findViewById(R.id.description_heading);
				line = trackInfoView.findViewById(R.id.description_line);
				textView = (TextView) trackInfoView.findViewById(R.id.description_text);
				if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
					if (heading != null) {
						heading.setVisibility(View.VISIBLE);
					}
					if (line != null) {
						line.setVisibility(View.VISIBLE);
					}
					if (textView != null) {
						textView.setText(trackInfoDescription);
						textView.setVisibility(View.VISIBLE);
						// Scrolling is posted because the view has no layout yet while the dialog
						// is prepared, so a direct scrollTo would be lost.
						final ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
						if (scrollView != null) {
							scrollView.post(new Runnable() {
								@Override
								public final void run() {
									scrollView.scrollTo(0, trackInfoScrollY);
								}
							});
						}
					}
				} else {
					if (heading != null) {
						heading.setVisibility(View.GONE);
					}
					if (line != null) {
						line.setVisibility(View.GONE);
					}
					if (textView != null) {
						textView.setVisibility(View.GONE);
					}
				}
			}

		} else if (id == 3) {
			final AudioItem track = this.pendingTrack;
			if (track != null) {
				// Stream items are anything where the associated URL takes us directly to a stream
				if (track.type.isLiveStream()) {
					// A live stream fetches its stream metadata unless its uri equals lastBadHtml;
					// in that case the dialog opens at once with an empty result.
					if (hasChangedHtml(track.uri)) {
						pendingTrack = track;
						Downloader.DownloadListener2 listener = new Downloader.DownloadListener2() {
							@Override
							public void onDownloadComplete(DownloadResult result) {
								showTrackInfo(track, result);
							}
						};
						Downloader downloader = new Downloader(listener);
						trackInfoTask = downloader;
						downloader.execute(new String[]{track.uri});
						return;
					}
					showTrackInfo(track, DownloadResult.empty());
					return;
				}
				pendingTrack = track;
				MetadataListener listener = new MetadataListener() {
					@Override
					public void onMetadataLoaded(TrackInfo result) {
						showTrackInfo(track, null);
					}
				};
				// Asset tracks are read through an asset file descriptor; all other tracks load
				// their metadata by uri.
				if (track.isAsset()) {
					AssetInfoTask infoTask = new AssetInfoTask(listener);
					trackInfoTask = infoTask;
					try {
						String filename = track.uri;
						String audioFolder = playlist != null ? playlist.folder : null;
						// The asset path joins the playlist folder and the uri: folder "audio" and
						// uri "ep1.mp3" give "audio/ep1.mp3", and an empty or missing folder gives
						// "ep1.mp3".
						String path = audioFolder != null && !"".equals(audioFolder)
								? audioFolder + "/" + filename
								: filename;
						infoTask.execute(new AssetFileDescriptor[]{getAssets().openFd(path)});
					} catch (IOException e) {
						e.printStackTrace();
						trackInfoTask = null;
						pendingTrack = null;
						if (handler != null) {
							handler.post(new Runnable() {
								@Override
								public final void run() {
									Toast.makeText(Podcast_1604923692_929d30aa7b.this,
											R.string.error_retrieving_track_info,
											Toast.LENGTH_LONG)
											.show();
								}
							});
						}
					}
					return;
				}
				MetadataLoadTask infoTask = new MetadataLoadTask(listener);
				trackInfoTask = infoTask;
				infoTask.execute(new String[]{track.uri});
				return;
			}
			// Reached when dialog 3 is prepared with no pending track, for example after the task
			// was cancelled.
			if (handler != null) {
				handler.post(new Runnable() {
					@Override
					public final void run() {
						Toast.makeText(Podcast_1604923692_929d30aa7b.this, R.string.error_retrieving_track_info,
								Toast.LENGTH_LONG)
								.show();
					}
				});
			}
		}
	}

	/**
	 * Goto-current-track is visible only under the same condition onOptionsItemSelected checks
	 * before opening the episode screen.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		MenuItem item = menu.findItem(R.id.goto_current_track);
		if (item != null) {
			boolean visible = false;
			if (playlist != null && audioService != null) {
				boolean currentPlaylistActive = playlist.isSamePlaylist(audioService.getPlaylist());
				int currentTrack = playlist.getCurrentIndex();
				visible = currentPlaylistActive && currentTrack != -1;
			}
			item.setVisible(visible);
		}
		return super.onPrepareOptionsMenu(menu);
	}

	/**
	 * Codes 1 to 3 come from handleStoragePermission; a grant runs setTrackAsSound on the stored
	 * track. The pending values are cleared on every path, including a denial.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode,
										   String[] permissions,
										   int[] grantResults) {
		switch (requestCode) {
			case 1: {
				if (grantResults.length > 0
						&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					setTrackAsSound(pendingPermissionTrack, RingtoneManager.TYPE_RINGTONE);
				}
				break;
			}
			case 2: {
				if (grantResults.length > 0
						&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					setTrackAsSound(pendingPermissionTrack, RingtoneManager.TYPE_NOTIFICATION);
				}
				break;
			}
			case 3: {
				if (grantResults.length > 0
						&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					setTrackAsSound(pendingPermissionTrack, RingtoneManager.TYPE_ALARM);
				}
				break;
			}
			default: {
				super.onRequestPermissionsResult(requestCode, permissions, grantResults);
				break;
			}
		}
		pendingPermissionRequest = -1;
		pendingPermissionTrack = -1;
	}

	/**
	 * For an expandable list the manager's last status decides what happens. EXPANDED expands
	 * again, SAVED reloads with the 24 hour limit, and any other status does nothing.
	 */
	@Override
	protected void onRestart() {
		super.onRestart();
		if (playlistExpandable) {
			AdLoader.reset();
			PlaylistStatus status = Podcast_1604923692_929d30aa7b_PlaylistManager.readStatus(this);
			if (status == PlaylistStatus.EXPANDED) {
				expandPlaylist();
				return;
			}
			if (status == PlaylistStatus.SAVED) {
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
		// Set here and cleared in onPause.
		retainingInstance = true;
		return super.onRetainCustomNonConfigurationInstance();
	}

	/**
	 * Keys match the reads in onCreate. The dialog's scroll offset is captured only while it is
	 * showing, so a closed dialog keeps its last stored value.
	 */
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
		outState.putBoolean("StartProgressWhenActionReady", refreshSpinning);
		outState.putBoolean("NeedRefreshAction", needRefreshAction);
		outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
		outState.putString("StatusText", statusText);
	}

	/**
	 * The audio service is only bound, with the START action, while the cache service is both
	 * started and bound with BIND_IMPORTANT. If the cache is still bound from before, its current
	 * file is set again. Each receiver is registered only when its field is null, and onStop nulls
	 * them so each start registers once.
	 */
	@Override
	public void onStart() {
		super.onStart();
		playerType = PodcastPreferences.getPlayerType(this);
		if (!serviceBound && !serviceBindRequested) {
			serviceBindRequested = true;
			Intent intent = new Intent("com.mivorio.dev468896.app500418.audio.action.START",
					null, this, AudioService.class);
			intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2);
			bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
		}
		if (!cacheBound && !cacheStarted) {
			cacheStarted = true;
			Intent intent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.START",
					null, getApplicationContext(), AudioCacheService.class);
			startService(intent);
			bindService(intent, cacheConnection, Context.BIND_AUTO_CREATE |
					Context.BIND_IMPORTANT);
		} else if (cacheBound && cacheService != null) {
			cacheService.mergeAndDelete("audio_cache.dat");
			cacheService.setCurrentFile("Podcast_1604923692_929d30aa7b_cache.dat");
		}

		if (cacheReceiver == null) {
			IntentFilter cacheFilter = new IntentFilter("com.mivorio.dev468896.app500418.AudioCache.broadcast.DOWNLOADED");
			cacheFilter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.STATUS_CHANGE");
			cacheFilter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.ALREADY_IN_CACHE");
			cacheFilter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.DELETED");
			cacheFilter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.LOADED");
			cacheFilter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.CANCELLED");
			cacheFilter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.ERROR");
			cacheFilter.addCategory(Intent.CATEGORY_DEFAULT);

			cacheReceiver = new AudioCacheServiceReceiver();
			if (cacheReceiver != null) {
				localBroadcastManager.registerReceiver(cacheReceiver, cacheFilter);
			}
		}

		if (audioServiceReceiver == null) {
			IntentFilter audioFilter = new IntentFilter("com.mivorio.dev468896.app500418.broadcast.STATE_CHANGED");
			audioFilter.addAction("com.mivorio.dev468896.app500418.broadcast.NOW_PLAYING_TEXT_CHANGED");
			audioFilter.addAction("com.mivorio.dev468896.app500418.broadcast.POSITION_CHANGED");
			audioFilter.addAction("com.mivorio.dev468896.app500418.broadcast.TRACK_CHANGED");
			audioFilter.addAction("com.mivorio.dev468896.app500418.broadcast.ERROR");
			audioFilter.addCategory(Intent.CATEGORY_DEFAULT);

			audioServiceReceiver = new AudioServiceReceiver();
			if (audioServiceReceiver != null) {
				localBroadcastManager.registerReceiver(audioServiceReceiver, audioFilter);
			}
		}

		if (ringtoneReceiver == null) {
			IntentFilter ringtoneFilter =
					new IntentFilter("com.mivorio.dev468896.app500418.SetRingtoneService.RINGTONE_SET");
			ringtoneFilter.addAction("com.mivorio.dev468896.app500418.SetRingtoneService.ERROR");
			ringtoneFilter.addCategory(Intent.CATEGORY_DEFAULT);

			ringtoneReceiver = new SetRingtoneReceiver();
			if (ringtoneReceiver != null) {
				localBroadcastManager.registerReceiver(ringtoneReceiver, ringtoneFilter);
			}
		}

		if (playlistReceiver == null) {
			IntentFilter playlistFilter = new IntentFilter("com.mivorio.dev468896.app500418.Podcast_1604923692_929d30aa7b.PlaylistManager.broadcast.PLAYLIST_LOADED");
			playlistFilter.addAction("com.mivorio.dev468896.app500418.Podcast_1604923692_929d30aa7b.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			playlistFilter.addAction("com.mivorio.dev468896.app500418.Podcast_1604923692_929d30aa7b.PlaylistManager.broadcast.PLAYLIST_SAVED");
			playlistFilter.addAction("com.mivorio.dev468896.app500418.Podcast_1604923692_929d30aa7b.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			playlistFilter.addAction("com.mivorio.dev468896.app500418.Podcast_1604923692_929d30aa7b.PlaylistManager.broadcast.ERROR");
			playlistFilter.addCategory(Intent.CATEGORY_DEFAULT);

			playlistReceiver = new PlaylistManagerReceiver();
			if (playlistReceiver != null) {
				localBroadcastManager.registerReceiver(playlistReceiver, playlistFilter);
			}
		}
	}

	/**
	 * Order matters: the playlist is saved while it is still valid, then sync is cancelled and the
	 * audio service unbound. The adapter drops the cache before the cache service is released and
	 * unbound, so no row reads a service that is going away. Receivers, cached views and the
	 * spinner go last.
	 */
	@Override
	public void onStop() {
		super.onStop();

		// Skips the save when the manager is already saving or expanding, so two writes of the
		// same file do not overlap.
		if (playlistExpandable
				&& !Podcast_1604923692_929d30aa7b_PlaylistManager.isSavingOrExpanding(this)) {
			savePlaylist();
		}

		if (cacheSyncTask != null) {
			cacheSyncTask.cancel(true);
			cacheSyncTask = null;
		}

		if (serviceBound) {
			unbindService(audioConnection);
			serviceBound = false;
			serviceBindRequested = false;
		}
		PlaylistAdapter2 adapter = (PlaylistAdapter2) recyclerView.getAdapter();
		if (adapter != null) {
			adapter.setCache((CacheSnapshot) null);
		}

		AudioCacheService.release(this, cacheService);
		if (cacheBound) {
			unbindService(cacheConnection);
			cacheBound = false;
			cacheStarted = false;
			cacheService = null;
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

		trackTitleView = null;
		seekBar = null;

		stopProgressAnimation();
	}

	@Override
	protected void onUserLeaveHint() {
	}

	/**
	 * Registered in onStart for the ringtone service's RINGTONE_SET and ERROR broadcasts.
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
}
