/*
 * Runs playlist loading, expansion, saving and cancelling on the IntentService worker thread, one
 * intent at a time. Each step records a PlaylistStatus twice: in the volatile status field, which
 * the broadcasts read, and in SharedPreferences, which the static readStatus helpers read from any
 * ContextWrapper. Outcomes are announced through LocalBroadcastManager with the filename, playlist
 * id or status name as extras. A successful load or expansion replaces the static currentPlaylist,
 * which ACTION_SAVE and later expansions then use. Cancel requests are caught in onStartCommand on
 * the main thread, so they can flag the loader and expander while onHandleIntent is still busy.
 */
package com.mivorio.dev468896.app500418;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.support.v4.content.LocalBroadcastManager;
import android.text.format.DateUtils;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Podcast_1604927369_f6825365e6_PlaylistManager extends IntentService {
	
	/**
	 * With its trailing dot removed, PREFIX is also the SharedPreferences file name, and
	 * readStatus and saveStatusToPrefs must both derive it this way to meet.
	 */
	static final String PREFIX = "com.mivorio.dev468896.app500418.Podcast_1604927369_f6825365e6.PlaylistManager.";
	static final String ACTION_LOAD = PREFIX + "action.LOAD";
	static final String ACTION_EXPAND = PREFIX + "action.EXPAND";
	
	static final String BROADCAST_PLAYLIST_LOADED_ACTION = PREFIX + "broadcast.PLAYLIST_LOADED";
	static final String BROADCAST_PLAYLIST_NOT_LOADED_ACTION = PREFIX + "broadcast.PLAYLIST_NOT_LOADED";
	static final String BROADCAST_PLAYLIST_EXPANDED_ACTION = PREFIX + "broadcast.PLAYLIST_EXPANDED";
	static final String BROADCAST_ERROR_ACTION = PREFIX + "broadcast.ERROR";
	
	/**
	 * Set only by onStartCommand and never cleared here, so once a cancel arrives it stays true
	 * for the rest of this service instance's life.
	 */
	private volatile boolean cancelled;
	/**
	 * Volatile because the worker thread replaces these objects while onStartCommand and
	 * onDestroy, on the main thread, read and cancel them.
	 */
	private volatile Playlist.PlaylistLoader playlistLoader;
	private volatile Playlist.PlaylistExpander playlistExpander;
	/**
	 * Static, so it outlives each service instance; it is written by broadcastPlaylistLoaded,
	 * broadcastPlaylistExpanded and setCurrentPlaylist, and read by the expand and save actions.
	 */
	private static Playlist currentPlaylist;
	/**
	 * In-memory copy of the last status passed to setStatus; the broadcasts put its name in
	 * EXTRA_STATUS.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

	private LocalBroadcastManager broadcastManager;

	public Podcast_1604927369_f6825365e6_PlaylistManager() {
		super("Podcast_1604927369_f6825365e6_PlaylistManager");
	}
	
	public static String getActionPrefix() {
		return PREFIX;
	}
	
	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}
	
	static void setCurrentPlaylist(Playlist playlist) {
		currentPlaylist = playlist;
	}
	
	/**
	 * EXPANDING counts as loading here, and isSavingOrExpanding counts it as saving too, because an expansion
	 * may end with a save.
	 */
	static boolean isLoadingOrExpanding(ContextWrapper context) {
		PlaylistStatus status = readStatus(context);
		return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
	}
	
	static boolean isExpanding(ContextWrapper context) {
		PlaylistStatus status = readStatus(context);
		return status == PlaylistStatus.EXPANDING;
	}
	
	static boolean isSavingOrExpanding(ContextWrapper context) {
		PlaylistStatus status = readStatus(context);
		return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
	}
	
	/**
	 * Returns UNKNOWN when no status has ever been stored; a stored string that is not a
	 * PlaylistStatus constant name makes valueOf throw IllegalArgumentException.
	 */
	static PlaylistStatus readStatus(ContextWrapper context) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		SharedPreferences prefs = context.getSharedPreferences(PREFIX.substring(0,PREFIX.length()-1), Context.MODE_PRIVATE);
		if (prefs != null) {
			if (prefs.contains(STATUS)) {
				status = PlaylistStatus.valueOf(prefs.getString(STATUS, PlaylistStatus.UNKNOWN.name()));
			}
		}
		return status;
	}
	
	/**
	 * Updates the field and persists the value, so the broadcasts and readStatus callers see the
	 * same state.
	 */
	private void setStatus(PlaylistStatus status) {
		this.status = status;
		saveStatusToPrefs(STATUS, status);
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		// Cache local broadcast manager
		broadcastManager = LocalBroadcastManager.getInstance(this);
	}

	/**
	 * The loader is left alone while status is SAVING, so a save that savePlaylist has started is
	 * not marked cancelled when the service is torn down.
	 */
	@Override
	public void onDestroy() {
		// If the loader is still working, flag it as cancelled
		if (status != PlaylistStatus.SAVING && playlistLoader != null && (playlistLoader.isPending() || playlistLoader.isRunning())) {
			playlistLoader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
		}
		if (playlistExpander != null) {
			if (playlistExpander.isPending() || playlistExpander.isRunning()) {
				playlistExpander.cancel();
			}
		}
		super.onDestroy();
	}

	/**
	 * A max age of 0 makes loadPlaylist accept the file whatever its timestamp; without this extra
	 * the default would be one day.
	 */
	static Intent createLoadIntent(Context context, String filename) {
		Intent i = new Intent(ACTION_LOAD, null, context, Podcast_1604927369_f6825365e6_PlaylistManager.class);
		i.putExtra(EXTRA_FILENAME, filename);
		i.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
		return i;
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			final String action = intent.getAction();
			if (ACTION_LOAD.equals(action)) {
				setStatus(PlaylistStatus.LOADING);
				// Get file to load
				final String filename = intent.getStringExtra(EXTRA_FILENAME);
				// Get maximum age beyond which we consider the file stale
				final long maxAge = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, DateUtils.DAY_IN_MILLIS);
				// A null or empty filename ends in ERROR_LOADING without a loader ever being
				// created.
				if (filename != null && !"".equals(filename)) {
					// Load from playlist file
					Playlist playlist = loadPlaylist(filename, maxAge);
					// Handle broadcast, unless we were cancelled or we had some other problem
					if (!cancelled && (playlistLoader == null || !playlistLoader.isCancelled()) && (playlistExpander == null || !playlistExpander.isCancelled())) {
						if (playlist != null) {
							// Notify subscribers, if any, that we've loaded
							broadcastPlaylistLoaded(playlist, filename);
						} else {
							// Notify subscribers, if any, that we didn't load
							broadcastPlaylistNotLoaded(filename);
						}
					} else {
						// This overrides whatever loadPlaylist set, even FRESH, so subscribers see
						// CANCELLED_LOADING instead.
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
					}
				} else {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				}
			} else if (ACTION_EXPAND.equals(action)) {
				final boolean expanded;
				setStatus(PlaylistStatus.EXPANDING);
				Playlist playlist = null;
				String playlistId = null;
				// Reads the static playlist once, so the rest of the expansion works from one
				// snapshot even if it is replaced meanwhile.
				Playlist tmp = currentPlaylist;
				if (tmp != null) {
					playlistId = tmp.id;
					// Each resource id defaults to 0 when the extra is missing.
					final int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
					final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
					final int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
					final int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
					// Get filename
					String filename = intent.getStringExtra(EXTRA_FILENAME);
					// Optionally save playlist if filename provided
					final boolean saveAfterExpanding = !"".equals(filename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
					// A cancel that came before the expander was created is caught here, so no
					// resources are read.
					if (cancelled) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, tmp.id);
						return;
					} else if (tmp != null) {
						Resources resources = getResources();
						if (resources != null) {
							// The expander takes only the id and title; the remaining metadata is
							// copied from the snapshot below.
							playlistExpander = new Playlist.PlaylistExpander(tmp.id, tmp.title);
							// Make sure we've got a playlist expander!
							if (playlistExpander != null) {
								// Read the track data arrays from resources
								String[] files = resources.getStringArray(filesResId);
								String[] titles = resources.getStringArray(titlesResId);
								String[] descriptions = resources.getStringArray(descriptionsResId);
								String[] trackTypes = resources.getStringArray(trackTypesResId);
								// And apply them to the new playlist
								playlistExpander.author = tmp.author;
								playlistExpander.imageUrl = tmp.imageUrl;
								playlistExpander.description = tmp.description;
								playlistExpander.link = tmp.link;
								playlistExpander.activityClassName = tmp.activityClassName;
								// The four arrays are passed in parallel, in this order, and
								// build() yields the new, expanded playlist.
								playlist = playlistExpander.addTracks(files, titles, descriptions, trackTypes).build();
							}
						}
					}
					// If cancelled, broadcast and return without saving
					if (playlistExpander != null && playlistExpander.isCancelled()) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlistId);
						return;
					}
					expanded = playlist != null;
					if (expanded) {
						setStatus(PlaylistStatus.EXPANDED);
						// AudioService gets the snapshot, while broadcastPlaylistExpanded below
						// makes the new playlist the current one.
						AudioService.onPlaylistExpanded(tmp);
						// Notify subscribers, if any, that we've expanded
						broadcastPlaylistExpanded(playlist);
						// Optionally save the expanded playlist
						if (saveAfterExpanding) {
							// Saving comes after the broadcast, so status moves EXPANDED, then
							// SAVING, then SAVED or ERROR_SAVING.
							savePlaylist(playlist, filename);
						}
					} else {
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, playlistId);
					}					
				} else {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, playlistId);
				}
			} else if (ACTION_SAVE.equals(action)) {
				// Saves whatever currentPlaylist holds now; if it is null, savePlaylist reports
				// ERROR_SAVING.
				setStatus(PlaylistStatus.SAVING);
				final String filename = intent.getStringExtra(EXTRA_FILENAME);
				savePlaylist(currentPlaylist, filename);
			} else if (ACTION_CANCEL.equals(action)) {
				// Cancellation is handled in onStartCommand
			}			
		}
	}
	
	/**
	 * Runs on the main thread before the intent is queued, so a cancel can reach the running job
	 * without waiting behind it. The cancel intent still goes to super and later reaches the empty
	 * branch in onHandleIntent.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Check if cancel requested
		if (intent != null && ACTION_CANCEL.equals(intent.getAction())) {
			cancelled = true;
			// Stop loading and/or expanding parser
			if (playlistLoader != null) {
				playlistLoader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
			}
			if (playlistExpander != null) {
				playlistExpander.cancel();
			}
			// Stop service
			this.stopSelf();
		}
		return super.onStartCommand(intent, flags, startId);
	}

	/**
	 * Load playlist from file
	 */
	private Playlist loadPlaylist(String filename, long maxAge) {
		Playlist playlist = null;
		playlistLoader = new Playlist.PlaylistLoader();
		if (playlistLoader != null) {
			try {
				long now = System.currentTimeMillis();
				playlistLoader.load(this, filename);
				// If the loader was cancelled or failed, status stays LOADING and null is
				// returned; onHandleIntent then reports a cancel, or sends not-loaded with status
				// LOADING.
				if (!playlistLoader.isCancelled() && !playlistLoader.isFailed()) {
					// If max age specified, abort if older
					long age = now - playlistLoader.timestamp;
					if (maxAge <= 0 || (age >= 0 && age <= maxAge)) {
						// Parse file into playlist
						playlist = playlistLoader.getPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
						AudioService.onPlaylistLoaded(playlist);
					} else {
						setStatus(PlaylistStatus.STALE);
					}				
				}			
			} catch (FileNotFoundException e) {
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		return playlist;
	}

	/**
	 * Besides broadcasting, this is where a loaded playlist becomes current, so a cancelled load
	 * never replaces currentPlaylist.
	 */
	private void broadcastPlaylistLoaded(Playlist playlist, String filename) {
		Intent broadcast = new Intent();
		broadcast.setAction(BROADCAST_PLAYLIST_LOADED_ACTION);
		broadcast.addCategory(Intent.CATEGORY_DEFAULT);
		currentPlaylist = playlist;
		broadcast.putExtra(EXTRA_FILENAME, filename);
		broadcast.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
		broadcastManager.sendBroadcast(broadcast);
	}
	
	private void broadcastPlaylistNotLoaded(String filename) {
		Intent broadcast = new Intent();
		broadcast.setAction(BROADCAST_PLAYLIST_NOT_LOADED_ACTION);
		broadcast.addCategory(Intent.CATEGORY_DEFAULT);
		// The status name lets receivers tell NOT_FOUND, STALE, ERROR_LOADING and LOADING apart.
		broadcast.putExtra(EXTRA_STATUS, status.name());
		broadcast.putExtra(EXTRA_FILENAME, filename);
		broadcastManager.sendBroadcast(broadcast);
	}

	private void broadcastPlaylistExpanded(Playlist playlist) {
		Intent broadcast = new Intent();
		broadcast.setAction(BROADCAST_PLAYLIST_EXPANDED_ACTION);
		broadcast.addCategory(Intent.CATEGORY_DEFAULT);
		currentPlaylist = playlist;
		broadcast.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
		broadcastManager.sendBroadcast(broadcast);
	}

	/**
	 * Load and save errors carry the filename and expansion errors carry the playlist id; each
	 * extra is added only when it is not null.
	 */
	private void broadcastError(String filename, String playlistId) {
		Intent broadcast = new Intent();
		broadcast.setAction(BROADCAST_ERROR_ACTION);
		broadcast.addCategory(Intent.CATEGORY_DEFAULT);
		broadcast.putExtra(EXTRA_STATUS, status.name());
		if (filename != null) {
			broadcast.putExtra(EXTRA_FILENAME, filename);
		}
		if (playlistId != null) {
			broadcast.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		}
		broadcastManager.sendBroadcast(broadcast);
	}

	/**
	 * Save playlist to file
	 */
	private void savePlaylist(Playlist playlist, String filename) {
		Playlist result = null;
		// If outputting to a file
		if (playlist != null && filename != null && !"".equals(filename)) {			
			setStatus(PlaylistStatus.SAVING);
			playlistLoader = new Playlist.PlaylistLoader(playlist);
			if (playlistLoader != null) {
				try {
					playlistLoader.save(this, filename);
					setStatus(PlaylistStatus.SAVED);
					// Notify subscribers
					broadcastPlaylistSaved(filename);
					result = playlist;
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		// A single failure path covers a null playlist, a null or empty filename, and both caught
		// exceptions.
		if (result == null) {
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
		}
	}

	private void broadcastPlaylistSaved(String filename) {
		Intent broadcast = new Intent();
		broadcast.setAction(BROADCAST_PLAYLIST_SAVED_ACTION);
		broadcast.addCategory(Intent.CATEGORY_DEFAULT);
		broadcast.putExtra(EXTRA_FILENAME, filename);
		broadcastManager.sendBroadcast(broadcast);
	}

	static final String ACTION_SAVE = PREFIX + "action.SAVE";
	/**
	 * commit() writes synchronously, so the status is stored by the time setStatus returns.
	 */
	private void saveStatusToPrefs(final String key, final PlaylistStatus status) {
		SharedPreferences prefs = getSharedPreferences(PREFIX.substring(0,PREFIX.length()-1), Context.MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString(key, status.name());
				editor.commit();
			}
		}
	}

	static final String ACTION_CANCEL = PREFIX + "action.CANCEL";

	/**
	 * Extras use their own prefix, separate from PREFIX, so senders and receivers must build keys
	 * from these constants.
	 */
	static final String EXTRA_PREFIX = "com.mivorio.dev468896.app500418.PlaylistManager.extra.";
	static final String EXTRA_FILENAME = EXTRA_PREFIX + "FILENAME";
	static final String EXTRA_MAX_AGE_MILLISECS = EXTRA_PREFIX + "MAX_AGE_MILLISECS";
	static final String EXTRA_FILES_RES_ID = EXTRA_PREFIX + "FILES_RES_ID";
	static final String EXTRA_TITLES_RES_ID = EXTRA_PREFIX + "TITLES_RES_ID";
	static final String EXTRA_DESCRIPTIONS_RES_ID = EXTRA_PREFIX + "DESCRIPTIONS_RES_ID";
	static final String EXTRA_TRACK_TYPES_RES_ID = EXTRA_PREFIX + "TRACK_TYPES_RES_ID";
	static final String EXTRA_SAVE_AFTER_EXPANDING = EXTRA_PREFIX + "SAVE_AFTER_EXPANDING";
	static final String EXTRA_STATUS = EXTRA_PREFIX + "STATUS";
	/**
	 * Key of the status entry inside the PREFIX-named preferences file.
	 */
	private static final String STATUS = "STATUS";
	private static final String BROADCAST_PLAYLIST_SAVED_ACTION = PREFIX + "broadcast.PLAYLIST_SAVED";

	static final String EXTRA_PLAYLIST_ID = EXTRA_PREFIX + "PLAYLIST_ID";
}
