/*
 * Runs playlist work in the background, one request at a time: it loads a playlist file, expands
 * the current playlist with tracks from string-array resources, or saves it to a file. Each step
 * records a PlaylistStatus in the object and in shared preferences, and then sends a local
 * broadcast with that status, the file name or the playlist id. The static currentPlaylist is
 * shared between requests and callers: a load or an expand replaces it, and a save writes it out.
 * A cancel request is handled in onStartCommand on the main thread, so it can flag the running
 * loader or expander while onHandleIntent is still busy with it.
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

public class Podcast_1604924197_c6f3c279d1_PlaylistManager extends IntentService {
	public static final String PREFS_NAME = "com.mivorio.dev468896.app500418.Podcast_1604924197_c6f3c279d1.PlaylistManager";
	private static final String PREF_STATUS = "STATUS";
	private static final String ACTION_PREFIX = "com.mivorio.dev468896.app500418.Podcast_1604924197_c6f3c279d1.PlaylistManager.action.";
	static final String ACTION_LOAD = ACTION_PREFIX + "LOAD";
	static final String ACTION_EXPAND = ACTION_PREFIX + "EXPAND";
	static final String ACTION_SAVE = ACTION_PREFIX + "SAVE";
	private static final String ACTION_CANCEL = ACTION_PREFIX + "CANCEL";
	private static final String EXTRA_PREFIX = "com.mivorio.dev468896.app500418.PlaylistManager.extra.";
	public static final String EXTRA_FILENAME = EXTRA_PREFIX + "FILENAME";
	private static final String EXTRA_MAX_AGE_MILLISECS = EXTRA_PREFIX + "MAX_AGE_MILLISECS";
	static final String EXTRA_FILES_RES_ID = EXTRA_PREFIX + "FILES_RES_ID";
	static final String EXTRA_TITLES_RES_ID = EXTRA_PREFIX + "TITLES_RES_ID";
	static final String EXTRA_DESCRIPTIONS_RES_ID = EXTRA_PREFIX + "DESCRIPTIONS_RES_ID";
	static final String EXTRA_TRACK_TYPES_RES_ID = EXTRA_PREFIX + "TRACK_TYPES_RES_ID";
	static final String EXTRA_SAVE_AFTER_EXPANDING = EXTRA_PREFIX + "SAVE_AFTER_EXPANDING";
	private static final String BROADCAST_PREFIX = "com.mivorio.dev468896.app500418.Podcast_1604924197_c6f3c279d1.PlaylistManager.broadcast.";
	public static final String BROADCAST_PLAYLIST_LOADED = BROADCAST_PREFIX + "PLAYLIST_LOADED";
	private static final String BROADCAST_PLAYLIST_NOT_LOADED = BROADCAST_PREFIX + "PLAYLIST_NOT_LOADED";
	static final String BROADCAST_PLAYLIST_EXPANDED = BROADCAST_PREFIX + "PLAYLIST_EXPANDED";
	public static final String BROADCAST_PLAYLIST_SAVED = BROADCAST_PREFIX + "PLAYLIST_SAVED";
	static final String BROADCAST_ERROR = BROADCAST_PREFIX + "ERROR";
	public static final String EXTRA_STATUS = EXTRA_PREFIX + "STATUS";
	public static final String EXTRA_PLAYLIST_ID = EXTRA_PREFIX + "PLAYLIST_ID";

	/**
	 * Written on the worker thread and read on the main thread in onDestroy, hence volatile.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

	/**
	 * Kept in fields so that onStartCommand and onDestroy can cancel whatever task is running.
	 */
	private volatile Playlist.PlaylistLoader loadTask;
	private volatile Playlist.PlaylistExpander expander;

	private volatile boolean cancelled;

	/**
	 * Static, so it outlives each service instance and is visible to getCurrentPlaylist callers.
	 */
	private static Playlist currentPlaylist;
	
	private LocalBroadcastManager broadcaster;

	/**
	 * Constructor
	 */
	public Podcast_1604924197_c6f3c279d1_PlaylistManager() {
		super("Podcast_1604924197_c6f3c279d1_PlaylistManager");
	}

	/**
	 * A max age of 0 makes loadPlaylist accept a cached file of any age, so this intent never ends
	 * as STALE.
	 */
	static Intent createLoadIntent(Context c, String filename) {
		Intent intent = new Intent(ACTION_LOAD, null, c, Podcast_1604924197_c6f3c279d1_PlaylistManager.class);
		intent.putExtra(EXTRA_FILENAME, filename);
		intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
		return intent;
	}

	/**
	 * Attempt to load an existing playlist from local storage.
	 * @param filename the local file to load.
	 * @param maxage the maximum age, in milliseconds, of a cached file before which it still would be considered valid. Max age of 0 or less will result in the cached file always being used if it exists.
	 * @return the loaded playlist, or null if it couldn't be found or was considered to be stale according to maxage.
	 */
	private Playlist loadPlaylist(String filename, long maxage) {
		Playlist result = null;
		// Stored in the field before load starts, so a cancel arriving meanwhile reaches this
		// loader.
		loadTask = new Playlist.PlaylistLoader();
		if(null != loadTask) {
			try {
				long time = System.currentTimeMillis();
				loadTask.load(this, filename);
				if(!loadTask.isCancelled() && !loadTask.isFailed()) {
					// With a positive maximum age, the file is stale if it is older than that or its timestamp lies in the future.
					long fileAge = time - loadTask.timestamp;
					boolean interesting = maxage > 0 && (fileAge < 0 || fileAge > maxage);
					if(interesting) {
						setStatus(PlaylistStatus.STALE);
					} else {
						// AudioService is told about the playlist before the LOADED broadcast goes
						// out in onHandleIntent.
						result = loadTask.getPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
						AudioService.onPlaylistLoaded(result);
					}
				}
			} catch (FileNotFoundException e) {
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		return result;
	}

	/**
	 * Reads the last persisted status of the playlist manager.
	 * @param c the context whose preferences hold the status.
	 * @return the persisted status, or UNKNOWN if none was stored.
	 */
	static PlaylistStatus readStatus(ContextWrapper c) {
		PlaylistStatus result = PlaylistStatus.UNKNOWN;
		SharedPreferences prefs = c.getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
		if(null != prefs && prefs.contains(PREF_STATUS)) {
			String status = prefs.getString(PREF_STATUS, PlaylistStatus.UNKNOWN.name());
			// valueOf throws if the stored text matches no PlaylistStatus constant.
			result = PlaylistStatus.valueOf(status);
		}
		return result;
	}

	public static String getActionPrefix() {
		return PREFS_NAME + ".";
	}

	static void setCurrentPlaylist(Playlist playlist) {
		currentPlaylist = playlist;
	}

	/**
	 * Attempt to save the playlist to local storage.
	 * @param playlist the playlist to save.
	 * @param filename the path to save to.
	 */
	private void savePlaylist(Playlist playlist, String filename) {
		// A null playlist, a null or empty filename and an IOException all end in ERROR_SAVING
		// plus an error broadcast that carries the filename.
		boolean success = false;
		if(null != playlist && null != filename && !"".equals(filename)) {
			setStatus(PlaylistStatus.SAVING);
			// This replaces loadTask, so onDestroy sees the saving loader, and the SAVING status
			// keeps it from cancelling that loader.
			loadTask = new Playlist.PlaylistLoader(playlist);
			if(null != loadTask) {
				try {
					loadTask.save(this, filename);
					success = true;
					setStatus(PlaylistStatus.SAVED);
					broadcastSaved(filename);
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		if(!success) {
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
		}
	}

	/**
	 * Use this method to change the current status of the playlist manager so that it can be queried by other components.
	 * @param status the new status.
	 */
	private void setStatus(PlaylistStatus status) {
		this.status = status;
		// commit() writes synchronously, so the new status is readable through readStatus before
		// any broadcast that follows.
		persistStatus(PREF_STATUS, status);
	}

	/**
	 * Signals that the playlist has just been saved.
	 * @param filename
	 */
	private void broadcastSaved(String filename) {
		Intent intent = new Intent();
		intent.setAction(BROADCAST_PLAYLIST_SAVED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_FILENAME, filename);
		broadcaster.sendBroadcast(intent);
	}

	/**
	 * Persist a single status setting.
	 * 
	 */
	private void persistStatus(String key, PlaylistStatus status) {
		SharedPreferences prefs = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
		if(null != prefs) {
			SharedPreferences.Editor editor = prefs.edit();
			if(null != editor) {
				editor.putString(key, status.name());
				editor.commit();
			}
		}
	}

	/**
	 * The status name is included so receivers can tell a cancellation from a failure, for example
	 * CANCELLED_LOADING versus ERROR_LOADING.
	 */
	private void broadcastError(String filename, String id) {
		Intent intent = new Intent();
		intent.setAction(BROADCAST_ERROR);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_STATUS, status.name());
		if(null != filename) intent.putExtra(EXTRA_FILENAME, filename);
		if(null != id) intent.putExtra(EXTRA_PLAYLIST_ID, id);
		broadcaster.sendBroadcast(intent);
	}

	/**
	 * Getter for currentPlaylist.
	 * 
	 * @return the currentPlaylist.
	 */
	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}

	/**
	 * These helpers read the persisted status, so they work from other components without a handle
	 * to the service.
	 */
	static boolean isExpanding(ContextWrapper c) {
		PlaylistStatus status = readStatus(c);
		return status == PlaylistStatus.EXPANDING;
	}

	static boolean isLoadingOrExpanding(ContextWrapper c) {
		PlaylistStatus status = readStatus(c);
		return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
	}

	static boolean isSavingOrExpanding(ContextWrapper c) {
		PlaylistStatus status = readStatus(c);
		return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
	}

	/* (non-Javadoc)
	 * @see android.app.IntentService#onCreate()
	 */
	@Override
	public void onCreate() {
		super.onCreate();
		broadcaster = LocalBroadcastManager.getInstance(this);
	}

	/* (non-Javadoc)
	 * @see android.app.Service#onDestroy()
	 */
	@Override
	public void onDestroy() {
		// A save in progress is left to finish. Only a pending or running load is marked
		// CANCELLED, along with any active expansion.
		if(status != PlaylistStatus.SAVING) {
			if(null != loadTask) {
				if(loadTask.isPending() || loadTask.isRunning()) loadTask.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
			}
		}
		if(expander != null) {
			if(expander.isPending() || expander.isRunning()){
				expander.cancel();
			}
		}
		super.onDestroy();
	}

	/**
	 * Handles actions to load, expand or save the playlist.
	 * @see android.app.IntentService#onHandleIntent(android.content.Intent)
	 */
	@Override
	protected void onHandleIntent(Intent intent) {
		if(null != intent) {
			final String action = intent.getAction();
			if(ACTION_LOAD.equals(action)) {
				setStatus(PlaylistStatus.LOADING);
				final String filename = intent.getStringExtra(EXTRA_FILENAME);
				// Default cache max age is 24 hours
				final long maxage = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 1000L * 60L * 60L * 24L);
				if(null != filename && ! "".equals(filename)) {
					Playlist loaded = loadPlaylist(filename, maxage);
					// True when the loader or expander was cancelled. Together with the cancelled
					// field, it turns the result into CANCELLED_LOADING instead of a broadcast.
					boolean loading = (loadTask != null && loadTask.isCancelled()) || (expander != null && expander.isCancelled());
					if(!cancelled && !loading) {
						if(null != loaded) {
							if(null != loaded) {
								Intent loadedIntent = new Intent();
								loadedIntent.setAction(BROADCAST_PLAYLIST_LOADED);
								loadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
								// currentPlaylist is replaced before the broadcast, so receivers
								// calling getCurrentPlaylist see the loaded list.
								currentPlaylist = loaded;
								loadedIntent.putExtra(EXTRA_FILENAME, filename);
								loadedIntent.putExtra(EXTRA_PLAYLIST_ID, loaded.id);
								broadcaster.sendBroadcast(loadedIntent);
							}
						} else {
							Intent notLoadedIntent = new Intent();
							notLoadedIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
							notLoadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
							// The status tells why there is no playlist: STALE, NOT_FOUND or
							// ERROR_LOADING. It stays LOADING if the loader failed without
							// throwing.
							notLoadedIntent.putExtra(EXTRA_STATUS, status.name());
							notLoadedIntent.putExtra(EXTRA_FILENAME, filename);
							broadcaster.sendBroadcast(notLoadedIntent);
						}
					} else {
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
					}
				} else {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				}
			} else if(ACTION_EXPAND.equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);
				boolean save = false;
				Playlist playlist = null;
				// Work on a snapshot, the shared playlist may be replaced meanwhile.
				final Playlist source = currentPlaylist;
				if(source != null) {
					String playlistId = source.id;
					String filename = "";
					// This local shadows the field; the check below reads this.cancelled
					// explicitly.
					boolean cancelled = false;
					int files = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
					int titles = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
					int descriptions = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
					int kinds = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
					filename = intent.getStringExtra(EXTRA_FILENAME);
					// A null filename passes the empty test, so save can be true; savePlaylist
					// then rejects it and reports ERROR_SAVING.
					save = !"".equals(filename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
					if(this.cancelled) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, source.id);
						return;
					} else if(null != source) {
						Resources r = getResources();
						if(null != r) {
							expander = new Playlist.PlaylistExpander(source.id, source.title);
							if(null != expander) {
								// The four arrays come from the resource ids passed in the intent
								// extras and are handed together to addTracks.
								String[] filenames = r.getStringArray(files);
								String[] titleStrings = r.getStringArray(titles);
								String[] descriptionStrings = r.getStringArray(descriptions);
								String[] kindStrings = r.getStringArray(kinds);
								expander.link = source.link;
								expander.description = source.description;
								expander.imageUrl = source.imageUrl;
								expander.activityClassName = source.activityClassName;
								playlist = expander.addTracks(filenames, titleStrings, descriptionStrings, kindStrings).build();
							}
						}
					}
					cancelled = expander != null && expander.isCancelled();
					if(cancelled){
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlistId);
					} else {
						if(null != playlist) {
							setStatus(PlaylistStatus.EXPANDED);
							// AudioService receives the source snapshot, while currentPlaylist
							// becomes the newly built list.
							AudioService.onPlaylistExpanded(source);
							if(null != playlist) {
								Intent expandedIntent = new Intent();
								expandedIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
								expandedIntent.addCategory(Intent.CATEGORY_DEFAULT);
								currentPlaylist = playlist;
								expandedIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
								broadcaster.sendBroadcast(expandedIntent);
							}
							if(save) {
								// Saving runs only after the EXPANDED broadcast, so listeners see
								// EXPANDED and then SAVING and SAVED or ERROR_SAVING.
								savePlaylist(playlist, filename);
							}
						} else {
							setStatus(PlaylistStatus.ERROR_EXPANDING);
							broadcastError(null, playlistId);
						}
					}
				} else {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				}
			} else if(ACTION_SAVE.equals(action)) {
				// savePlaylist sets SAVING again for valid input, or switches to ERROR_SAVING when
				// the playlist or filename is missing.
				setStatus(PlaylistStatus.SAVING);
				savePlaylist(currentPlaylist, intent.getStringExtra(EXTRA_FILENAME));
			} else if(ACTION_CANCEL.equals(action)) {
				// Cancellation is handled in onStartCommand.
			}
		}
	}

	/* (non-Javadoc)
	 * @see android.app.Service#onStartCommand(android.content.Intent, int, int)
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if(null != intent) {
			final String action = intent.getAction();
			if(ACTION_CANCEL.equals(action)) {
				// The flag is never reset in this class, so later requests handled by this
				// instance are treated as cancelled. stopSelf leads to onDestroy, which cancels
				// the tasks again.
				cancelled = true;
				if(loadTask != null) loadTask.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
				if(expander != null) expander.cancel();
				stopSelf();
			}
		}
		// The cancel intent is still queued by the superclass, where onHandleIntent ignores it.
		return super.onStartCommand(intent, flags, startId);
	}
}
