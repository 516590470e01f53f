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

/**
 * Runs load, expand and save requests one at a time on the IntentService worker thread. Each
 * step's status is also written to shared preferences, so other components can read it through
 * readStatus without binding to the service.
 */
public class Audio409656_PlaylistManager extends IntentService {
	
	/**
	 * Volatile because onDestroy and onStartCommand run on the main thread while onHandleIntent
	 * writes this on the worker thread.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	
	private volatile Playlist.PlaylistExpander expander;
	private volatile Playlist.PlaylistLoader loader;
	/**
	 * Never reset once set, so every later load or expand handled by this instance ends as
	 * cancelled.
	 */
	private volatile boolean cancelled;
	/**
	 * Static so the playlist outlives the service instance; getCurrentPlaylist and
	 * setCurrentPlaylist share it.
	 */
	private static Playlist currentPlaylist;
    private LocalBroadcastManager broadcastManager;

	/*
	 * Shared preferences
	 */
	private static final String PREFS_NAME = "com.mivorio.dev468896.app500418.Audio409656.PlaylistManager";
	private static final String PREF_STATUS = "STATUS";

	/*
	 * Actions
	 */
	private static final String ACTION_LOAD = "com.mivorio.dev468896.app500418.Audio409656.PlaylistManager.action.LOAD";
	private static final String ACTION_EXPAND = "com.mivorio.dev468896.app500418.Audio409656.PlaylistManager.action.EXPAND";
	private static final String ACTION_SAVE = "com.mivorio.dev468896.app500418.Audio409656.PlaylistManager.action.SAVE";
	private static final String ACTION_CANCEL = "com.mivorio.dev468896.app500418.Audio409656.PlaylistManager.action.CANCEL";


	/*
	 * Extras
	 */
	final private static String EXTRA_PREFIX = "com.mivorio.dev468896.app500418.PlaylistManager.extra.";
	private static final String EXTRA_FILENAME = EXTRA_PREFIX + "FILENAME";
	private static final String EXTRA_FILES_RES_ID = EXTRA_PREFIX
			+ "FILES_RES_ID";
	private static final String EXTRA_TITLES_RES_ID = EXTRA_PREFIX
			+ "TITLES_RES_ID";
	private static final String EXTRA_DESCRIPTIONS_RES_ID = EXTRA_PREFIX
			+ "DESCRIPTIONS_RES_ID";
	private static final String EXTRA_TRACK_TYPES_RES_ID = EXTRA_PREFIX
			+ "TRACK_TYPES_RES_ID";
	private static final String EXTRA_SAVE_AFTER_EXPANDING = EXTRA_PREFIX
			+ "SAVE_AFTER_EXPANDING";
	private static final String EXTRA_MAX_AGE_MILLISECS = EXTRA_PREFIX
			+ "MAX_AGE_MILLISECS";
	private static final String EXTRA_PLAYLIST_ID = EXTRA_PREFIX
			+ "PLAYLIST_ID";
	private static final String EXTRA_STATUS = EXTRA_PREFIX
			+ "STATUS";
	
	/*
	 * Broadcasts
	 */
	private final static String BROADCAST_PREFIX = "com.mivorio.dev468896.app500418.Audio409656.PlaylistManager.broadcast.";
	public static final String BROADCAST_PLAYLIST_SAVED = BROADCAST_PREFIX
			+ "PLAYLIST_SAVED";
	public static final String BROADCAST_PLAYLIST_EXPANDED = BROADCAST_PREFIX
			+ "PLAYLIST_EXPANDED";
	private static final String BROADCAST_PLAYLIST_LOADED = BROADCAST_PREFIX
			+ "PLAYLIST_LOADED";
	private static final String BROADCAST_PLAYLIST_NOT_LOADED = BROADCAST_PREFIX
			+ "PLAYLIST_NOT_LOADED";
	public static final String BROADCAST_ERROR = BROADCAST_PREFIX
			+ "ERROR";

	public Audio409656_PlaylistManager() {
		super("Audio409656_PlaylistManager");
	}

	/**
	 * This is the main method called with intents such as 'load', 'save' etc
	 */
	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent == null) {
			return;
		}
		
		String action = intent.getAction();
		if (ACTION_LOAD.equals(action)) {
			setStatus(PlaylistStatus.LOADING);

			// Get playlist filename
			String filename = intent.getStringExtra(EXTRA_FILENAME);

			// Only load a playlist if it is less that the specified number of
			// millisecs old (one day by default).
			long maxAge = 86400000L;
			// A maxAge of 0 or less turns the age check off (loadPlaylist tests maxage > 0).
			// createLoadIntent always sends 0. The default 86400000 is 24 * 60 * 60 * 1000 ms.
			maxAge = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, maxAge);

			Playlist p = null;
			
			// A null or empty filename ends as ERROR_LOADING with an error broadcast, never as a
			// not-loaded broadcast.
			if (filename != null && !"".equals(filename)) {
				p = loadPlaylist(filename, maxAge);
				// Checked after loading because onStartCommand can cancel while load() is running.
				if (cancelled
						|| (loader != null && loader.isCancelled())
						|| (expander != null && expander.isCancelled())) {
					setStatus(PlaylistStatus.CANCELLED_LOADING);
					broadcastError(filename, null);
					return;
				}
			} else {
				setStatus(PlaylistStatus.ERROR_LOADING);
				broadcastError(filename, null);
				return;
			}

			// A null p covers stale, not-found, failed and unfinished loads. The not-loaded
			// broadcast carries the status that was set.
			if (p != null) {
				// Broadcast loaded msg if we loaded a playlist
				broadcastPlaylistLoaded(filename, p);
			} else {
				// Broadcast failed to loaded msg if we didn't load a playlist
				broadcastPlaylistNotLoaded(filename);
			}
		} else if (ACTION_EXPAND.equals(action)) {
			setStatus(PlaylistStatus.EXPANDING);
			
			// Get a loaded playlist to expand
			Playlist p = currentPlaylist; 
			if (p != null) {
				// Kept so the error broadcasts can still name the playlist that was being
				// expanded.
				String oldplaylistid = p.id;

				// Get IDs of resources containing audio, titles, descriptions,
				// etc.
				int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
				int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
				int descriptionsResId = intent.getIntExtra(
						EXTRA_DESCRIPTIONS_RES_ID, 0);
				int trackTypesResId = intent
						.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);

				String filename = intent.getStringExtra(EXTRA_FILENAME);
				// A null filename also passes this test. savePlaylist then reports ERROR_SAVING.
				boolean saveAfterExpanding = !"".equals(filename) && intent
						.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);

				// Create the expanded playlist
				Playlist newplaylist = null;
				if (cancelled) {
					setStatus(PlaylistStatus.CANCELLED_EXPANDING);
					broadcastError(null, p.id);
					return;
				} else if (p != null) {
					Resources res = getResources();
					if (res != null) {
						expander = new Playlist.PlaylistExpander(p.id, p.title);
						if (expander != null) {
							// All four resource extras are required. getStringArray throws
							// Resources.NotFoundException for an id that does not exist, such as
							// the default 0.
							String audio[] = res.getStringArray(filesResId);

							String titles[] = res.getStringArray(titlesResId);

							String descriptions[] = res
									.getStringArray(descriptionsResId);

							String track_types[] = res
									.getStringArray(trackTypesResId);

							// Carries shuffle and repeat mode and the owner screen over so the
							// expanded playlist keeps them.
							expander.shuffleMode = p.shuffleMode;
							expander.repeatMode = p.repeatMode;
							expander.activityClassName = p.activityClassName;

							newplaylist = expander.addTracks(audio, titles,
									descriptions, track_types).build();
						}
					}
				}
				// Cancellation is checked before the result because cancel() can arrive from the
				// main thread during addTracks.
				if (expander != null && expander.isCancelled()) {
					setStatus(PlaylistStatus.CANCELLED_EXPANDING);
					broadcastError(null, oldplaylistid);
					return;
				} else if (newplaylist != null) {
					setStatus(PlaylistStatus.EXPANDED);
					// AudioService receives the old playlist. broadcastPlaylistExpanded then makes
					// newplaylist the current one.
					AudioService.onPlaylistExpanded(p);
					broadcastPlaylistExpanded(newplaylist);
				} else {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, oldplaylistid);
					return;
				}

				// If you're supposed to save the newly expanded playlist then
				// save it
				if (saveAfterExpanding) {
					// Runs only after a successful expansion, so newplaylist is never null here.
					savePlaylist(newplaylist, filename);
				}
			} else{
				setStatus(PlaylistStatus.ERROR_EXPANDING);
				broadcastError(null, null);
			}
		} else if (ACTION_SAVE.equals(action)) {
			setStatus(PlaylistStatus.SAVING);
			// extract parameters
			String filename = intent.getStringExtra(EXTRA_FILENAME);
			// grab the playlist we're going to save
			Playlist p = currentPlaylist;
			// Saves whatever is current. A null playlist ends as ERROR_SAVING.
			savePlaylist(p, filename);
		} else if (ACTION_CANCEL.equals(action)) {
			// Cancelling is handled in onStartCommand
		}
	}

	/**
	 * Saves the playlist to the given file.
	 * This can block so shouldn't be run in main thread
	 */
	private void savePlaylist(Playlist p, String filename) {
		try {
			// A null playlist, a null or empty filename, or an IOException all fall through to
			// ERROR_SAVING and an error broadcast.
			if (p != null && filename != null && !"".equals(filename)) {
				setStatus(PlaylistStatus.SAVING);
				// Stored in the loader field so onStartCommand can cancel it. onDestroy leaves it
				// alone while status is SAVING.
				loader = new Playlist.PlaylistLoader(p);
				if (loader == null) {
					return;
				}
				loader.save(this, filename);
				setStatus(PlaylistStatus.SAVED);
				broadcastPlaylistSaved(filename);
				return;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		setStatus(PlaylistStatus.ERROR_SAVING);
		broadcastError(filename, null);
	}

	/**
	 * Loads the playlist from the given file unless it is older than maxage
	 */
	private Playlist loadPlaylist(String filename, long maxage) {
		Playlist p = null;
		loader = new Playlist.PlaylistLoader();
		if (loader != null) {
			try {
				// Taken before load() so the time spent loading does not count toward the age.
				long now = System.currentTimeMillis();
				loader.load(this, filename);
				// A cancelled or failed load leaves status at LOADING and returns null.
				if (!loader.isCancelled() && !loader.isFailed()) {
					// We loaded it, now do the longer running bit
					// to create the Playlist object
					long age = now - loader.timestamp;
					// A negative age means the saved time is in the future, and it is treated as
					// stale. Example: maxage 86400000 and a save 25 h old gives age 90000000,
					// which is STALE.
					if (maxage > 0
							&& (age < 0 || age > maxage)) {
						// the saved playlist is too old, don't use it
						setStatus(PlaylistStatus.STALE);
					} else {
						p = loader.getPlaylist(this);
						setStatus(PlaylistStatus.FRESH);

						AudioService.onPlaylistLoaded(p);
					}
				}
			} catch (FileNotFoundException fnfe) {
				// Must stay before the IOException catch, since FileNotFoundException is a
				// subclass of it.
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException ioe) {
				// if we failed to properly load a saved session at
				// any point then set playlist null
				ioe.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		return p;
	}

	/**
	 * Updates status variable and saves in shared prefs
	 */
	private void setStatus(PlaylistStatus stat){
		status=stat;
		saveStatusPref(PREF_STATUS, stat);
	}

	/**
	 * Sends a playlistexpanded broadcast
	 */
	private void broadcastPlaylistExpanded(Playlist playlist){
		if (playlist != null) {
			Intent intent = new Intent();
			intent.setAction(BROADCAST_PLAYLIST_EXPANDED);
			intent.addCategory(Intent.CATEGORY_DEFAULT);
			// Set before broadcasting so receivers that call getCurrentPlaylist see the new
			// playlist.
			currentPlaylist = playlist;
			intent.putExtra(EXTRA_PLAYLIST_ID,
					playlist.id);
			broadcastManager.sendBroadcast(intent);  
		}
	}

	/**
	 * Saves a status value in the preferences
	 */
	private void saveStatusPref(String key, PlaylistStatus value){
		SharedPreferences pref = getSharedPreferences(
				PREFS_NAME, Context.MODE_PRIVATE);
		if (pref != null) {
			// Save status in preferences
			SharedPreferences.Editor edit = pref.edit();
			if (edit != null) {
				edit.putString(key, value.name());				
				// commit() writes synchronously, so readStatus callers see the new value at once.
				// This blocks, which is acceptable on the worker thread.
				edit.commit();
			}
		}
	}

	/**
	 * Sends an error braodcast
	 */
	private void broadcastError(String filename, String playlistid){
		Intent intent = new Intent();
		intent.setAction(BROADCAST_ERROR);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		// Reports the status field, so setStatus must be called before broadcastError.
		intent.putExtra(EXTRA_STATUS, status
				.name());
		if (filename != null) {
			intent.putExtra(EXTRA_FILENAME, filename);
		}
		if (playlistid != null) {
			intent.putExtra(EXTRA_PLAYLIST_ID, playlistid);
		}
		broadcastManager.sendBroadcast(intent);
	}

	/**
	 * Sends a playlist loaded broadcast
	 */
	private void broadcastPlaylistLoaded(String filename, Playlist playlist){
		Intent intent = new Intent();
		intent.setAction(BROADCAST_PLAYLIST_LOADED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		currentPlaylist = playlist;
		intent.putExtra(EXTRA_FILENAME, filename);
		intent.putExtra(EXTRA_PLAYLIST_ID,
				playlist.id);
		broadcastManager.sendBroadcast(intent);
	}

	/**
	 * Sends a playlist not loaded broadcast
	 */
	private void broadcastPlaylistNotLoaded(String filename){
		Intent intent = new Intent();
		intent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_STATUS, status
				.name());
		intent.putExtra(EXTRA_FILENAME, filename);
		broadcastManager.sendBroadcast(intent);
	}
	
	/**
	 * Sends a playlist saved broadcast
	 */
	private void broadcastPlaylistSaved(String filename){
		Intent intent = new Intent();
		intent.setAction(BROADCAST_PLAYLIST_SAVED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_FILENAME, filename);
		broadcastManager.sendBroadcast(intent);
	}

	/**
	 * Builds an intent to load a playlist
	 */
	static Intent createLoadIntent(Context c, String filename){
		Intent i=new Intent(ACTION_LOAD, null, c,
				Audio409656_PlaylistManager.class);
		i.putExtra(EXTRA_FILENAME, filename);
		// 0 disables the age check in loadPlaylist, so any saved playlist is accepted.
		i.putExtra(EXTRA_MAX_AGE_MILLISECS, 0l);
		return i;
	}

	/**
	 * Reads the stored status from preferences
	 */
	static PlaylistStatus readStatus(ContextWrapper cw){
		PlaylistStatus retval = PlaylistStatus.UNKNOWN;
		SharedPreferences pref = cw.getSharedPreferences(
				PREFS_NAME, Context.MODE_PRIVATE);
		if (pref != null && pref.contains(PREF_STATUS)) {
			// valueOf throws IllegalArgumentException if the stored name is no longer a
			// PlaylistStatus constant.
			retval = PlaylistStatus.valueOf(
					pref.getString(PREF_STATUS, PlaylistStatus.UNKNOWN.name()));
		}
		return retval;
	}

	/**
	 * Returns the prefix of this service's names
	 */
	static public String getActionPrefix(){
		return PREFS_NAME + ".";
	}

	/**
	 * Returns the current playlist
	 */
	static Playlist getCurrentPlaylist(){
		return currentPlaylist;
	}

	/*
	 * Setter for currentPlaylist
	 */
	static void setCurrentPlaylist(Playlist p){
		currentPlaylist = p;
	}

	/**
	 * Returns true if status is expanding
	 */
	static boolean isExpanding(ContextWrapper cw){
		return readStatus(cw) == PlaylistStatus.EXPANDING;
	}

	/**
	 * Returns true if status is loading or expanding
	 */
	static boolean isLoadingOrExpanding(ContextWrapper cw){
		PlaylistStatus status = readStatus(cw);
		// EXPANDING counts as both loading and saving.
		return status == PlaylistStatus.LOADING 
				|| status == PlaylistStatus.EXPANDING;
	}

	/**
	 * Returns true if status is saving or expanding
	 */
	static boolean isSavingOrExpanding(ContextWrapper cw){
		PlaylistStatus status = readStatus(cw);
		return status == PlaylistStatus.SAVING 
				|| status == PlaylistStatus.EXPANDING;
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
        broadcastManager = LocalBroadcastManager.getInstance(this);
	}
	
	@Override
	public void onDestroy() {
		// A running save is left to finish. Only a pending or running load is cancelled.
		if (status != PlaylistStatus.SAVING && loader != null && (loader.isPending() || loader.isRunning())){
			loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
		}
		if (expander != null && (expander.isPending() || expander.isRunning())){
			expander.cancel();
		}
		super.onDestroy();
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		String action = null;
		if (intent != null) {
			action = intent.getAction();
			// Handled here on the main thread because an IntentService queues intents, so
			// ACTION_CANCEL would reach onHandleIntent only after the current work is done.
			if (ACTION_CANCEL.equals(action)) {
				// Set the cancelled flag, any impending loading and / or
				// expanding should stop and exit unsuccessfully
				cancelled = true;
				if (loader != null) {
					loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
				}
				if (expander != null) {
					expander.cancel();
				}
				stopSelf();
			}
		}
		return super.onStartCommand(intent, flags, startId);
	}
}
