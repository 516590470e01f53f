/*
 * Runs playlist load, expand and save requests one at a time on the IntentService worker thread,
 * choosing the work by the intent action in onHandleIntent. Each step records a PlaylistStatus
 * both in the volatile field and in private SharedPreferences, so other components can poll it
 * through the static readStatus helpers, and each outcome goes out as a local broadcast. The
 * static currentPlaylist links the actions: a successful load or expand replaces it, and expand
 * and save read it, so an expand needs a playlist already loaded or set. Cancel intents are caught
 * in onStartCommand on the main thread, which flags the loader or expander while the worker is
 * still busy.
 */
package com.mivorio.dev468896.app500418;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.support.v4.content.LocalBroadcastManager;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Audio409704_PlaylistManager extends IntentService {

	/**
	 * Written on the worker thread and read in onDestroy on the main thread, hence volatile;
	 * broadcastError and broadcastPlaylistNotLoaded send its name as the STATUS extra.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

	/**
	 * Static, so it outlives one service instance and is shared with callers of getCurrentPlaylist
	 * and setCurrentPlaylist.
	 */
	private static Playlist currentPlaylist;
	/**
	 * Replaced by every load and save; onDestroy and onStartCommand read it from the main thread
	 * to cancel it.
	 */
	private volatile Playlist.PlaylistLoader loader;
	private volatile Playlist.PlaylistExpander expander;

	private LocalBroadcastManager broadcastManager;

	/**
	 * Set only by a cancel intent and never reset in this class, so every later check on this
	 * instance sees it as true.
	 */
	private volatile boolean cancelled;

	/**
	 * Builds an explicit load intent for this service; a max age of 0 makes loadPlaylist skip the
	 * staleness check, so any successfully read playlist is returned.
	 */
	static Intent createLoadIntent(Context context, String playlistFilename) {
		Intent intent = new Intent(ACTION_LOAD_PLAYLIST, null, context, Audio409704_PlaylistManager.class);
		intent.putExtra(PLAYLIST_FILENAME, playlistFilename);
		intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
		return intent;
	}

	/**
	 * Matches the start of every action constant and of the broadcast actions built from
	 * CLASS_PREFIX, though not the extra keys.
	 */
	public static String getActionPrefix() {
		return "com.mivorio.dev468896.app500418.Audio409704.PlaylistManager.";
	}

	private Playlist loadPlaylist(String filename, long maxAgeMillSecs) {
		Playlist result = null;
		this.loader = new Playlist.PlaylistLoader();
		if (this.loader != null) {
			try {
				// The time is taken before load runs, so the age is measured from when the request
				// started.
				long time = System.currentTimeMillis();
				loader.load(this, filename);
				if (!loader.isCancelled() && !loader.isFailed()) {
					long playlistAge = time - loader.timestamp;
					// A non-positive max age accepts any age; otherwise the age must lie in [0,
					// max]. With the one-day default of 86,400,000 ms, a playlist stamped an hour
					// ago is FRESH, one stamped two days ago is STALE, and one stamped in the
					// future gives a negative age and is also STALE.
					if (maxAgeMillSecs <= 0 || (playlistAge >= 0 && playlistAge <= maxAgeMillSecs)) {
						result = loader.getPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
						AudioService.onPlaylistLoaded(result);
					} else {
						// Playlist is stale; don't return it
						setStatus(PlaylistStatus.STALE);
					}
				}
			} catch (FileNotFoundException e) {
				// Must come before the IOException catch, since FileNotFoundException is its
				// subclass and would otherwise be unreachable.
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		// Null when cancelled, failed, stale or unreadable; in the cancelled or failed case the
		// status stays at the LOADING set by onHandleIntent.
		return result;
	}

	/**
	 * Reads the persisted status, so the result reflects the last setStatus of any instance; it
	 * returns UNKNOWN when the key is absent, and valueOf throws IllegalArgumentException for a
	 * stored name that matches no constant.
	 */
	static PlaylistStatus readStatus(ContextWrapper context) {
		PlaylistStatus result = PlaylistStatus.UNKNOWN;
		SharedPreferences sharedPreferences = context.getSharedPreferences(CLASS_PREFIX, Context.MODE_PRIVATE);
		if (sharedPreferences != null) {
			if (sharedPreferences.contains(STATUS_PREF_KEY)) {
				String statusName = sharedPreferences.getString(STATUS_PREF_KEY, PlaylistStatus.UNKNOWN.name());
				result = PlaylistStatus.valueOf(statusName);
			}
		}
		return result;
	}

    static void setCurrentPlaylist(Playlist playlist) {currentPlaylist = playlist;}

	/**
	 * @return The most recently loaded or expanded playlist
	 */
	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}

	static boolean isExpanding(ContextWrapper context) {
		return readStatus(context) == PlaylistStatus.EXPANDING;
	}

	static boolean isLoadingOrExpanding(ContextWrapper context) {
		PlaylistStatus status = readStatus(context);
		return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
	}

	static boolean isSavingOrExpanding(ContextWrapper context) {
		PlaylistStatus status = readStatus(context);
		return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
	}

	/**
	 * The field feeds broadcasts and onDestroy, and the stored copy feeds readStatus; both are
	 * updated together so they agree.
	 */
	private void setStatus(PlaylistStatus status) {
		this.status = status;
		saveStatus(STATUS_PREF_KEY, status);
	}

	private void saveStatus(String statusKey, PlaylistStatus status) {
		SharedPreferences sharedPreferences = getSharedPreferences(CLASS_PREFIX, Context.MODE_PRIVATE);
		if (sharedPreferences != null) {
			SharedPreferences.Editor editor = sharedPreferences.edit();
			if (editor != null) {
				editor.putString(statusKey, status.name());
				// commit writes synchronously, so a readStatus call made after this returns sees
				// the new value.
				editor.commit();
			}
		}
	}

	private void savePlaylist(Playlist playlist, String filename) {
		// A null or empty filename, or no playlist, ends as ERROR_SAVING with an error broadcast;
		// the filename extra is added only if it is non-null.
		if (playlist == null || filename == null || "".equals(filename)) {
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
		} else {
			setStatus(PlaylistStatus.SAVING);
			// Stored in the loader field so onDestroy sees it; onDestroy leaves it alone while the
			// status is SAVING.
			loader = new Playlist.PlaylistLoader(playlist);
			if (loader != null) {
				try {
					loader.save(this, filename);
					setStatus(PlaylistStatus.SAVED);
					broadcastPlaylistSaved(filename);
				} catch (IOException e) {
					e.printStackTrace();
					setStatus(PlaylistStatus.ERROR_SAVING);
					broadcastError(filename, null);
				}
			}
		}
	}

	public Audio409704_PlaylistManager() {
		// IntentService uses this name for its worker thread.
		super("Audio409704_PlaylistManager");
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Broadcast updates to the status to registered recipients
		broadcastManager = LocalBroadcastManager.getInstance(this);

	}

	@Override
	public void onDestroy() {
		// Cancel any loading tasks that are running, unless a playlist is being saved
		if (status != PlaylistStatus.SAVING && loader != null && (loader.isPending() || loader.isRunning())) {
			// The loader is stopped by setting its state directly, whereas the expander has a
			// cancel method.
			loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
		}
		// Cancel any expansions that are running
		if (expander != null && (expander.isPending() || expander.isRunning())) {
			expander.cancel();
		}
		super.onDestroy();
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		// Intents arrive here one at a time on the worker thread, in the order they were started.
		if (intent != null) {
			final String action = intent.getAction();
			if (ACTION_LOAD_PLAYLIST.equals(action)) {
				setStatus(PlaylistStatus.LOADING);
				final String playlistFilename = intent.getStringExtra(PLAYLIST_FILENAME);
				// Without the extra, the maximum age is 1*60*60*24*1000 = 86,400,000 ms, one day.
				final long maxPlaylistAgeMilliSecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 1 * 60 * 60 * 24 * 1000);
				if (playlistFilename == null || "".equals(playlistFilename)) {
					// No filename
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(playlistFilename, null);
				} else {
					Playlist loadedPlaylist = loadPlaylist(playlistFilename, maxPlaylistAgeMilliSecs);
					// Cancellation is checked first, so a playlist that loaded before the cancel
					// landed is still reported as CANCELLED_LOADING; an expander left from an
					// earlier expand on this instance counts too.
					if (cancelled || (this.loader != null && this.loader.isCancelled()) || (this.expander != null && this.expander.isCancelled())) {
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(playlistFilename, null);
					} else if (loadedPlaylist != null) {
						currentPlaylist = loadedPlaylist;
						broadcastPlaylistLoaded(playlistFilename, loadedPlaylist.id);
					} else {
                        // Covers stale, missing, unreadable and failed loads; the receiver tells
                        // them apart by the STATUS extra.
                        broadcastPlaylistNotLoaded(playlistFilename);
                    }
				}
			} else if (ACTION_EXPAND_PLAYLIST.equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);
				Playlist basePlaylist = currentPlaylist;
				if (basePlaylist != null) {
					String basePlaylistId = basePlaylist.id;
					// Each resource id falls back to 0 when its extra is missing.
					final int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
					final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
					final int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
					final int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
					final String destinationFilename = intent.getStringExtra(PLAYLIST_FILENAME);
					// Only an empty string disables saving: a null filename with the flag set
					// still calls savePlaylist, which then ends in ERROR_SAVING.
					final boolean saveAfterExpanding = 
							!"".equals(destinationFilename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
					Playlist newPlaylist = null;
					if (cancelled) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, basePlaylistId);
						return;
					} else if (basePlaylist != null) {
						Resources resources = getResources();
						if (resources != null) {
							this.expander = new Playlist.PlaylistExpander(basePlaylist.id, basePlaylist.title);
							if (this.expander != null) {
								String[] files = resources.getStringArray(filesResId);
								String[] titles = resources.getStringArray(titlesResId);
								String[] descriptions = resources.getStringArray(descriptionsResId);
								String[] trackTypes = resources.getStringArray(trackTypesResId);
								// The base playlist's id, title and metadata are carried over, so
								// the expanded playlist keeps the base identity and gains only the
								// new tracks.
								Playlist.PlaylistExpander playlistExpander = this.expander;
								playlistExpander.imageUrl = basePlaylist.imageUrl;
								playlistExpander.link = basePlaylist.link;
								playlistExpander.author = basePlaylist.author;
								playlistExpander.description = basePlaylist.description;
								playlistExpander.activityClassName = basePlaylist.activityClassName;
								newPlaylist = playlistExpander.addTracks(files, titles, descriptions, trackTypes).build();
							}
						}
					}
					// An expander cancelled from the main thread during addTracks or build wins
					// over any playlist it returned.
					if (this.expander != null && this.expander.isCancelled()) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, basePlaylistId);
					} else if (newPlaylist != null) {
						setStatus(PlaylistStatus.EXPANDED);
						// AudioService is given the base playlist here, while currentPlaylist
						// becomes newPlaylist inside broadcastPlaylistExpanded.
						AudioService.onPlaylistExpanded(basePlaylist);
						broadcastPlaylistExpanded(newPlaylist);
						// Saving runs after the expanded broadcast, so receivers see EXPANDED
						// before the status moves to SAVING.
						if (saveAfterExpanding) {
							savePlaylist(newPlaylist, destinationFilename);
						}
					} else {
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, basePlaylistId);
					}
				} else {
					// Nothing to expand
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				}
			} else if (ACTION_SAVE_PLAYLIST.equals(action)) {
				setStatus(PlaylistStatus.SAVING);
				// Saves whatever currentPlaylist holds; savePlaylist resets the status to SAVING
				// or sets ERROR_SAVING.
				savePlaylist(currentPlaylist, intent.getStringExtra(PLAYLIST_FILENAME));
			} else if (ACTION_CANCEL.equals(action)) {
				// Do nothing
			}
		}
	}

	/**
	 * Runs on the main thread before the intent is queued, so a cancel reaches a load or expand
	 * already running on the worker; the cancel intent is still queued by super and does nothing
	 * there.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// For any cancel, set the cancel regardless
		if (intent != null && ACTION_CANCEL.equals(intent.getAction())) {
			cancelled = true;
			if (loader != null) {
				loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
			}
			if (expander != null) {
				expander.cancel();
			}
			stopSelf();
		}
		return super.onStartCommand(intent, flags, startId);
	}

	private static final String ACTION_LOAD_PLAYLIST = "com.mivorio.dev468896.app500418.Audio409704.PlaylistManager.action.LOAD";

	private static final String CLASS_PREFIX = "com.mivorio.dev468896.app500418.Audio409704.PlaylistManager";
	private static final String MANAGER_ERROR_ACTION = CLASS_PREFIX + ".broadcast.ERROR";
	private static final String PLAYLIST_EXPANDED_ACTION = CLASS_PREFIX + ".broadcast.PLAYLIST_EXPANDED";
	private static final String PLAYLIST_FILENAME = "com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME";
	private static final String EXTRA_MAX_AGE_MILLISECS = "com.mivorio.dev468896.app500418.PlaylistManager.extra.MAX_AGE_MILLISECS";
	private static final String EXTRA_FILES_RES_ID = "com.mivorio.dev468896.app500418.PlaylistManager.extra.FILES_RES_ID";
	private static final String EXTRA_TITLES_RES_ID = "com.mivorio.dev468896.app500418.PlaylistManager.extra.TITLES_RES_ID";
	private static final String EXTRA_DESCRIPTIONS_RES_ID = "com.mivorio.dev468896.app500418.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	private static final String EXTRA_TRACK_TYPES_RES_ID = "com.mivorio.dev468896.app500418.PlaylistManager.extra.TRACK_TYPES_RES_ID";
	private static final String PLAYLIST_LOADED_ACTION = CLASS_PREFIX + ".broadcast.PLAYLIST_LOADED";
	private static final String PLAYLIST_ID = "com.mivorio.dev468896.app500418.PlaylistManager.extra.PLAYLIST_ID";
	private static final String ACTION_EXPAND_PLAYLIST = "com.mivorio.dev468896.app500418.Audio409704.PlaylistManager.action.EXPAND";
	private static final String PLAYLIST_NOT_LOADED_ACTION = CLASS_PREFIX + ".broadcast.PLAYLIST_NOT_LOADED";
	private static final String ACTION_SAVE_PLAYLIST = "com.mivorio.dev468896.app500418.Audio409704.PlaylistManager.action.SAVE";
	private static final String EXTRA_SAVE_AFTER_EXPANDING = "com.mivorio.dev468896.app500418.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
	private static final String PLAYLIST_SAVED_ACTION = CLASS_PREFIX + ".broadcast.PLAYLIST_SAVED";
	private static final String ACTION_CANCEL = "com.mivorio.dev468896.app500418.Audio409704.PlaylistManager.action.CANCEL";
	private static final String STATUS = "com.mivorio.dev468896.app500418.PlaylistManager.extra.STATUS";
	/**
	 * Key inside the SharedPreferences file named CLASS_PREFIX.
	 */
	private static final String STATUS_PREF_KEY = "STATUS";

	/**
	 * Sends the current status name so receivers can tell which step failed; the filename and base
	 * id extras are added only when non-null.
	 */
	private void broadcastError(String playlistFilename, String baseId) {
		final Intent intent = new Intent();
		intent.setAction(MANAGER_ERROR_ACTION);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(STATUS, status.name());
		if (playlistFilename != null) {
			intent.putExtra(PLAYLIST_FILENAME, playlistFilename);
		}
		if (baseId != null) {
			intent.putExtra(PLAYLIST_ID, baseId);
		}
		// broadcastManager is set in onCreate; LocalBroadcastManager delivers only within this
		// process.
		broadcastManager.sendBroadcast(intent);
	}

	private void broadcastPlaylistLoaded(String playlistFilename, String playlistId) {
		final Intent intent = new Intent();
		intent.setAction(PLAYLIST_LOADED_ACTION);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(PLAYLIST_FILENAME, playlistFilename);
		intent.putExtra(PLAYLIST_ID, playlistId);
		broadcastManager.sendBroadcast(intent);
	}

	private void broadcastPlaylistNotLoaded(String filename) {
		final Intent intent = new Intent();
		intent.setAction(PLAYLIST_NOT_LOADED_ACTION);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(STATUS, status.name());
		intent.putExtra(PLAYLIST_FILENAME, filename);
		broadcastManager.sendBroadcast(intent);
	}

	private void broadcastPlaylistExpanded(Playlist playlist) {
		final Intent intent = new Intent();
		intent.setAction(PLAYLIST_EXPANDED_ACTION);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		// currentPlaylist is replaced before sending, so a receiver that calls getCurrentPlaylist
		// gets the expanded playlist.
		currentPlaylist = playlist;
		intent.putExtra(PLAYLIST_ID, playlist.id);
		broadcastManager.sendBroadcast(intent);
	}

	private void broadcastPlaylistSaved(String playlistFilename) {
		final Intent intent = new Intent();
		intent.setAction(PLAYLIST_SAVED_ACTION);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(PLAYLIST_FILENAME, playlistFilename);
		broadcastManager.sendBroadcast(intent);
	}
}
