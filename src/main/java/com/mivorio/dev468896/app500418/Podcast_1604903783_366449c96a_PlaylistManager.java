/*
 * Runs an IntentService that loads, expands and saves a playlist on its single worker thread, one
 * queued intent at a time, and reports each outcome as a local broadcast. A CANCEL intent is
 * handled earlier, in onStartCommand on the main thread, where it marks the running loader or
 * expander as cancelled while the worker is still busy. The current playlist lives in a static
 * field, so it outlives each service instance: LOAD and EXPAND replace it, EXPAND builds from it
 * and SAVE writes it out. Every status change is also committed to shared preferences, so the
 * static status checks can read it from any component without a service instance.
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

public class Podcast_1604903783_366449c96a_PlaylistManager extends IntentService {
	/**
	 * Action and broadcast names share this prefix, but the extras use a different, shorter
	 * prefix.
	 */
	private static final String ACTION_PREFIX = "com.mivorio.dev468896.app500418.Podcast_1604903783_366449c96a.PlaylistManager.";
	private static final String ACTION_LOAD = ACTION_PREFIX + "action.LOAD";

	private static final String ACTION_EXPAND = ACTION_PREFIX + "action.EXPAND";

	private static final String ACTION_SAVE = ACTION_PREFIX + "action.SAVE";

	private static final String ACTION_CANCEL = ACTION_PREFIX + "action.CANCEL";

	public static final String PLAYLIST_LOADED_BROADCAST = ACTION_PREFIX + "broadcast.PLAYLIST_LOADED";
	public static final String PLAYLIST_NOT_LOADED_BROADCAST = ACTION_PREFIX + "broadcast.PLAYLIST_NOT_LOADED";
	public static final String PLAYLIST_EXPANDED_BROADCAST = ACTION_PREFIX + "broadcast.PLAYLIST_EXPANDED";
	public static final String PLAYLIST_SAVED_BROADCAST = ACTION_PREFIX + "broadcast.PLAYLIST_SAVED";
	public static final String ERROR_BROADCAST = ACTION_PREFIX + "broadcast.ERROR";	
	
	private static final String EXTRA_FILENAME = "com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME";
	private static final String EXTRA_MAX_AGE_MILLISECS = "com.mivorio.dev468896.app500418.PlaylistManager.extra.MAX_AGE_MILLISECS";
	private static final String EXTRA_STATUS = "com.mivorio.dev468896.app500418.PlaylistManager.extra.STATUS";
	private static final String EXTRA_PLAYLIST_ID = "com.mivorio.dev468896.app500418.PlaylistManager.extra.PLAYLIST_ID";
	
	private static final String EXTRA_FILES_RES_ID = "com.mivorio.dev468896.app500418.PlaylistManager.extra.FILES_RES_ID";
	private static final String EXTRA_TITLES_RES_ID = "com.mivorio.dev468896.app500418.PlaylistManager.extra.TITLES_RES_ID";
	private static final String EXTRA_DESCRIPTIONS_RES_ID = "com.mivorio.dev468896.app500418.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	private static final String EXTRA_TRACK_TYPES_RES_ID = "com.mivorio.dev468896.app500418.PlaylistManager.extra.TRACK_TYPES_RES_ID";

	private static final String EXTRA_SAVE_AFTER_EXPANDING = "com.mivorio.dev468896.app500418.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

	/**
	 * One day: 1000 * 60 * 60 * 24 = 86,400,000 ms, which fits in an int before widening. It is
	 * used only when a LOAD intent carries no max-age extra.
	 */
	private static final long DEFAULT_MAX_AGE_MILLISECS = 1000 * 60 * 60 * 24;
	
	/**
	 * Static so that a later LOAD, EXPAND or SAVE sees it even after the service instance that set
	 * it has been destroyed.
	 */
	private static Playlist loadedPlaylist;
	
	private static final String PREFS_KEY =
		"com.mivorio.dev468896.app500418.Podcast_1604903783_366449c96a.PlaylistManager";
	private static final String PREF_STATUS = "STATUS";
	
	/**
	 * Volatile because onStartCommand and onDestroy run on the main thread while onHandleIntent
	 * runs on the worker thread.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

	private volatile Playlist.PlaylistLoader playlistLoader;
	private volatile Playlist.PlaylistExpander playlistExpander;
	
	/**
	 * Set by CANCEL on the main thread. The worker checks it after a load and before an expansion.
	 */
	private volatile boolean cancelled;
	
	private LocalBroadcastManager broadcastManager;

	public Podcast_1604903783_366449c96a_PlaylistManager() {
		super("Podcast_1604903783_366449c96a_PlaylistManager");
	}

	/**
	 * Creates an intent that makes this service load the given playlist file.
	 */
	static Intent createLoadIntent(Context context, String filename) {
		Intent intent = new Intent(ACTION_LOAD, null, context,
				Podcast_1604903783_366449c96a_PlaylistManager.class);
		intent.putExtra(EXTRA_FILENAME, filename);
		// A max age of 0 turns off the staleness check in loadPlaylist, so intents from here
		// accept a file of any age.
		intent.putExtra(EXTRA_MAX_AGE_MILLISECS, (long) 0);
		return intent;
	}

	/**
	 * Returns the playlist only if the loader neither failed nor was cancelled and the file's
	 * timestamp is young enough, marking it FRESH. Otherwise it returns null with status STALE,
	 * NOT_FOUND or ERROR_LOADING, or with the caller's LOADING left unchanged on failure or
	 * cancel. Example: maxAge 86,400,000 and a file saved two hours ago give age 7,200,000, which
	 * is FRESH. A timestamp in the future gives a negative age, which is STALE.
	 */
	private Playlist loadPlaylist(String filename, long maxAgeMillis) {
		Playlist result = null;
		
		// Kept in a field so that CANCEL and onDestroy can mark this loader cancelled from the
		// main thread.
		playlistLoader = new Playlist.PlaylistLoader();
		
		if (playlistLoader != null) {
			try {
				// Now is taken before the load, so the time spent reading the file does not count
				// toward the playlist's age.
				long now = System.currentTimeMillis();
				playlistLoader.load(this, filename);
				if (playlistLoader.isCancelled() || playlistLoader.isFailed()) {
					result = null;
				} else {
					// a non-positive max age accepts a playlist of any age
					long age = now - playlistLoader.timestamp;
					if (maxAgeMillis <= 0
							|| (age >= 0 && age <= maxAgeMillis)) {
						result = playlistLoader.getPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
						
						// AudioService is told before onHandleIntent broadcasts PLAYLIST_LOADED.
						AudioService.onPlaylistLoaded(result);					
					} else {
						setStatus(PlaylistStatus.STALE);
					}
				}
			} catch (FileNotFoundException fnfe) {
				result = null;
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException ioe) {
				result = null;
				ioe.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		} 
		
		return result;
	}

	static PlaylistStatus readStatus(ContextWrapper cw) {
		PlaylistStatus result = PlaylistStatus.UNKNOWN;
		SharedPreferences prefs = cw.getSharedPreferences(PREFS_KEY, MODE_PRIVATE);
		if (prefs != null && prefs.contains(PREF_STATUS)) {
			String statusString = prefs.getString(PREF_STATUS, PlaylistStatus.UNKNOWN.name());
			// valueOf throws IllegalArgumentException if the stored string names no PlaylistStatus
			// constant.
			result = PlaylistStatus.valueOf(statusString);
		}
		return result;
	}
	
	public static String getActionPrefix() {
		return ACTION_PREFIX;
	}

	/**
	 * Sets the playlist that a later EXPAND or SAVE will use, without loading a file.
	 */
	static void setCurrentPlaylist(Playlist playlist) {
		loadedPlaylist = playlist;
	}

	/**
	 * A null playlist or a null or empty filename skips saving and goes straight to ERROR_SAVING.
	 * Any IOException ends the same way, with an error broadcast carrying the filename.
	 */
	private void savePlaylist(Playlist playlist, String filename) {
		boolean errorSaving = true;
		
		if (playlist != null && filename != null && !"".equals(filename)) {
			setStatus(PlaylistStatus.SAVING);
			// Stored in the field while status is SAVING, which is the case where onDestroy leaves
			// the loader alone.
			playlistLoader = new Playlist.PlaylistLoader(playlist);
			if (playlistLoader != null) {
				try {
					playlistLoader.save(this, filename);
					errorSaving = false;
					setStatus(PlaylistStatus.SAVED);
					
					broadcastPlaylistSaved(filename);
					
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		} 
		
		if (errorSaving) {
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);		
		}
	}

	/**
	 * Reads the persisted status, not the field, so the answer is the last status any instance
	 * committed.
	 */
	static boolean isExpanding(ContextWrapper cw) {
		return (readStatus(cw) == PlaylistStatus.EXPANDING);
	}

	static boolean isLoadingOrExpanding(ContextWrapper cw) {
		PlaylistStatus status = readStatus(cw);
		return (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING);
	}
	
	static boolean isSavingOrExpanding(ContextWrapper cw) {
		PlaylistStatus status = readStatus(cw);
		return (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING);
	}

	static Playlist getCurrentPlaylist(){
		return loadedPlaylist;
	}
	
	/**
	 * Updates both the in-memory field, which the broadcasts read, and the persisted copy, which
	 * the static checks read.
	 */
	private void setStatus(PlaylistStatus newStatus) {
		status = newStatus;
		writeStatus(PREF_STATUS, newStatus);
	}

	private void writeStatus(String key, PlaylistStatus status) {
		SharedPreferences prefs = this.getSharedPreferences(PREFS_KEY, MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString(key, status.name());
				// commit writes synchronously, so the status is on disk before the worker goes on
				// to its next step.
				editor.commit();				
			}
		}		
	}

	@Override
	public void onCreate() {
		super.onCreate();
		broadcastManager = LocalBroadcastManager.getInstance(this);
	}

	@Override
	public void onDestroy() {
		// A pending or running loader is marked cancelled unless a save is in progress. A running
		// expander is always cancelled.
		if (status != PlaylistStatus.SAVING && 
				playlistLoader != null && (playlistLoader.isPending() || playlistLoader.isRunning())) {
			playlistLoader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
		}
		if (playlistExpander != null && (playlistExpander.isPending() || playlistExpander.isRunning())) {
			playlistExpander.cancel();
		}
		super.onDestroy();
	}

	/**
	 * Runs on the main thread before the intent is queued, so CANCEL reaches a worker that is
	 * still busy with an earlier intent. The CANCEL intent is still queued, but onHandleIntent
	 * matches no branch for it.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			final String action = intent.getAction();
			if (ACTION_CANCEL.equals(action)) {
				cancelled = true;
				if (playlistLoader != null)
					playlistLoader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
				if (playlistExpander != null)
					playlistExpander.cancel();
				stopSelf();
			}
		}
				
		return super.onStartCommand(intent, flags, startId);
	}
	
	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			Playlist playlist = null;
			final String action = intent.getAction();
			if (ACTION_LOAD.equals(action)) {
				setStatus(PlaylistStatus.LOADING);

				final String filename = intent.getStringExtra(EXTRA_FILENAME);				
				// createLoadIntent always supplies 0, so the one-day default applies only to
				// intents built without this extra.
				Long maxAge = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, DEFAULT_MAX_AGE_MILLISECS);
				
				if (filename != null && !"".equals(filename))
					playlist = loadPlaylist(filename, maxAge);
				else {
					setStatus(PlaylistStatus.ERROR_LOADING);					
					broadcastError(filename, null);							
					return;
				}

				// Cancellation wins even when loadPlaylist returned a playlist: CANCELLED_LOADING
				// is reported and loadedPlaylist is left as it was.
				if (cancelled || (playlistLoader != null && playlistLoader.isCancelled()) || 
						(playlistExpander != null && playlistExpander.isCancelled())) {
					setStatus(PlaylistStatus.CANCELLED_LOADING);
					broadcastError(filename, null);					
				} else if (playlist != null) {
					if (playlist != null) {
						Intent broadcastIntent = new Intent();
						broadcastIntent.setAction(PLAYLIST_LOADED_BROADCAST);
						broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);

						// The loaded playlist becomes the current one for later EXPAND and SAVE
						// intents.
						loadedPlaylist = playlist;

						broadcastIntent.putExtra(EXTRA_FILENAME, filename);
						broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
						broadcastManager.sendBroadcast(broadcastIntent);
					}
				} else {
					Intent broadcastIntent = new Intent();
					broadcastIntent.setAction(PLAYLIST_NOT_LOADED_BROADCAST);
					broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
					// The status tells receivers why nothing loaded: STALE, NOT_FOUND,
					// ERROR_LOADING, or LOADING if the loader failed.
					broadcastIntent.putExtra(EXTRA_STATUS, status.name());
					broadcastIntent.putExtra(EXTRA_FILENAME, filename);
					broadcastManager.sendBroadcast(broadcastIntent);
				}
			} else if (ACTION_EXPAND.equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);

				// Works on the playlist left by an earlier LOAD, EXPAND or setCurrentPlaylist. If
				// there is none, the result is ERROR_EXPANDING with no playlist id.
				Playlist sourcePlaylist = loadedPlaylist;
				String playlistId = null;
				if (sourcePlaylist != null) {
					playlistId = sourcePlaylist.id;
					
					Resources resources;
					// Each of the four ids defaults to 0, so a caller must supply all of them for
					// getStringArray to find its array.
					int filesArrayResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
					int titlesArrayResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
					int descriptionsArrayResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
					int trackTypesArrayResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
					String filename = intent.getStringExtra(EXTRA_FILENAME);
					
					// A null filename passes this check, but savePlaylist then rejects it and
					// reports ERROR_SAVING.
					boolean saveAfterExpanding = !"".equals(filename) &&
							intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
					
					if (cancelled) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);					
						broadcastError(null, sourcePlaylist.id);
						playlist = null;
						return;
					} else if (sourcePlaylist != null && (resources = getResources()) != null) {
						// The new playlist keeps the source's id, title and metadata, and adds the
						// tracks read from the four string arrays.
						playlistExpander = new Playlist.PlaylistExpander(sourcePlaylist.id, sourcePlaylist.title);
						if (playlistExpander != null) {
							String[] files = resources.getStringArray(filesArrayResId);
							String[] titles = resources.getStringArray(titlesArrayResId);
							String[] descriptions = resources.getStringArray(descriptionsArrayResId);
							String[] trackTypes = resources.getStringArray(trackTypesArrayResId);

							playlistExpander.author = sourcePlaylist.author;
							playlistExpander.imageUrl = sourcePlaylist.imageUrl;
							playlistExpander.description = sourcePlaylist.description;
							playlistExpander.link = sourcePlaylist.link;
							playlistExpander.activityClassName = sourcePlaylist.activityClassName;
							playlist = playlistExpander.addTracks(files, titles, descriptions, trackTypes).build();
						}
					}
					
					if (playlistExpander != null && playlistExpander.isCancelled()) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);					
						broadcastError(null, playlistId);
					} else if (playlist != null) {
						setStatus(PlaylistStatus.EXPANDED);

						// AudioService receives the source playlist, not the expanded one built
						// above.
						AudioService.onPlaylistExpanded(sourcePlaylist);
						
						if (playlist != null) {
							Intent broadcastIntent = new Intent();
							broadcastIntent.setAction(PLAYLIST_EXPANDED_BROADCAST);
							broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);

							// The expanded playlist replaces the current one before the broadcast
							// is sent.
							loadedPlaylist = playlist;

							broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
							broadcastManager.sendBroadcast(broadcastIntent);
						}
						if (saveAfterExpanding) {
							// The save runs after the expanded broadcast, so receivers get
							// PLAYLIST_EXPANDED before PLAYLIST_SAVED or ERROR.
							savePlaylist(playlist, filename);
						}
					} else {
						setStatus(PlaylistStatus.ERROR_EXPANDING);					
						broadcastError(null, playlistId);
					}
				} else {
					setStatus(PlaylistStatus.ERROR_EXPANDING);					
					broadcastError(null, null);							
				}
			} else if (ACTION_SAVE.equals(action)) {
				setStatus(PlaylistStatus.SAVING);
				// Saves whatever playlist is current. If there is none, savePlaylist reports
				// ERROR_SAVING.
				playlist = loadedPlaylist;
				String filename = intent.getStringExtra(EXTRA_FILENAME);
				
				savePlaylist(playlist, filename);
			}
		}
	}

	private void broadcastPlaylistSaved(String filename) {
		Intent broadcastIntent = new Intent();
		broadcastIntent.setAction(PLAYLIST_SAVED_BROADCAST);
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		broadcastIntent.putExtra(EXTRA_FILENAME, filename);
		broadcastManager.sendBroadcast(broadcastIntent);
	}

	/**
	 * The status extra comes from the field, so it carries whatever status was set just before
	 * this call. Filename and playlist id are added only when they are non-null.
	 */
	private void broadcastError(String filename, String playlistId) {
		Intent broadcastIntent = new Intent();
		broadcastIntent.setAction(ERROR_BROADCAST);
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		broadcastIntent.putExtra(EXTRA_STATUS, status.name());
		if (filename != null)
			broadcastIntent.putExtra(EXTRA_FILENAME, filename);
		if (playlistId != null)
			broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		broadcastManager.sendBroadcast(broadcastIntent);		
	}
}
