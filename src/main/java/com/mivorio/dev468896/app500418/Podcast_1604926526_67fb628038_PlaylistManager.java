/*
 * Runs playlist load, expand and save requests one at a time on the IntentService worker thread
 * and reports each outcome as a local broadcast. Each step records a PlaylistStatus both in the
 * volatile status field and in private shared preferences, which the static read helpers consult
 * without needing the service instance. The static currentPlaylist is the hand-off between
 * requests: load and expand results are stored there just before their broadcasts, and expand and
 * save take their input from it. Cancel requests are acted on in onStartCommand on the main thread
 * by setting cancelled and cancelling the active loader or expander; the worker checks for this
 * after its step returns.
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

public class Podcast_1604926526_67fb628038_PlaylistManager extends IntentService {
	private final static String ACTION_PREFIX = "com.mivorio.dev468896.app500418.Podcast_1604926526_67fb628038.PlaylistManager.";

	private final static String ACTION_LOAD = ACTION_PREFIX + "action.LOAD";
	private final static String ACTION_SAVE = ACTION_PREFIX + "action.SAVE";
	private final static String ACTION_EXPAND = ACTION_PREFIX + "action.EXPAND";

	/**
	 * Handled in onStartCommand rather than on the worker thread, so it takes effect while another
	 * request is still being processed.
	 */
	private final static String ACTION_CANCEL = ACTION_PREFIX + "action.CANCEL";
	
	/**
	 * Broadcast actions go out through LocalBroadcastManager, so only receivers registered inside
	 * this app's process get them.
	 */
	private final static String BROADCAST_PREFIX = ACTION_PREFIX + "broadcast.";
	private final static String BROADCAST_PLAYLIST_LOADED = BROADCAST_PREFIX + "PLAYLIST_LOADED";
	private final static String BROADCAST_PLAYLIST_NOT_LOADED = BROADCAST_PREFIX + "PLAYLIST_NOT_LOADED";
	private final static String BROADCAST_PLAYLIST_SAVED = BROADCAST_PREFIX + "PLAYLIST_SAVED";
	private final static String BROADCAST_PLAYLIST_EXPANDED = BROADCAST_PREFIX + "PLAYLIST_EXPANDED";
	private final static String BROADCAST_ERROR = BROADCAST_PREFIX + "ERROR";
	
	// Intent extras
	private final static String EXTRA_PREFIX = "com.mivorio.dev468896.app500418.PlaylistManager.";
	private final static String EXTRA_FILENAME = EXTRA_PREFIX + "extra.FILENAME";
	private final static String EXTRA_PLAYLIST_ID = EXTRA_PREFIX + "extra.PLAYLIST_ID";
	private final static String EXTRA_MAX_AGE_MILLISECS = EXTRA_PREFIX + "extra.MAX_AGE_MILLISECS";
	private final static String EXTRA_STATUS = EXTRA_PREFIX + "extra.STATUS";
	private final static String EXTRA_FILES_RES_ID = EXTRA_PREFIX + "extra.FILES_RES_ID";
	private final static String EXTRA_TITLES_RES_ID = EXTRA_PREFIX + "extra.TITLES_RES_ID";
	private final static String EXTRA_DESCRIPTIONS_RES_ID = EXTRA_PREFIX + "extra.DESCRIPTIONS_RES_ID";
	private final static String EXTRA_TRACK_TYPES_RES_ID = EXTRA_PREFIX + "extra.TRACK_TYPES_RES_ID";
	private final static String EXTRA_SAVE_AFTER_EXPANDING = EXTRA_PREFIX + "extra.SAVE_AFTER_EXPANDING";
	
	// Shared preferences 
	private final static String PREFS_NAME = "com.mivorio.dev468896.app500418.Podcast_1604926526_67fb628038.PlaylistManager";
	
	/**
	 * Key under which setStatus stores the enum name in the PREFS_NAME preferences.
	 */
	private final static String STATUS_KEY = "STATUS";

	/**
	 * Last status set by this instance; broadcastError and the not-loaded broadcast report it in
	 * EXTRA_STATUS.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	/**
	 * Set by a cancel request on the main thread and read by the worker; nothing in this class
	 * resets it, so it holds for the rest of this service instance.
	 */
	private volatile boolean cancelled;

	/**
	 * Loader and expander of the request in progress, kept in fields so onStartCommand and
	 * onDestroy can cancel them from another thread; volatile so those threads see the latest
	 * object.
	 */
	private volatile Playlist.PlaylistLoader loader;
	private volatile Playlist.PlaylistExpander expander;
	/**
	 * Shared across service instances and with callers of getCurrentPlaylist; the broadcast
	 * methods set it before sending so receivers can read the new playlist.
	 */
	private static Playlist currentPlaylist;

	private LocalBroadcastManager localBroadcastManager;

	public Podcast_1604926526_67fb628038_PlaylistManager() {
		super("Podcast_1604926526_67fb628038_PlaylistManager");
	}

	public static String getActionPrefix() {
		return ACTION_PREFIX;
	}
	
	static void setCurrentPlaylist(Playlist p) {
		currentPlaylist = p;
	}

	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}
	
	/**
	 * Returns the status setStatus last stored, or UNKNOWN when nothing has been stored yet; any
	 * app context can call it because the preferences are found by PREFS_NAME alone.
	 */
	static PlaylistStatus readStatus(ContextWrapper wrapper) {
		PlaylistStatus result = PlaylistStatus.UNKNOWN;
		SharedPreferences prefs = wrapper.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		if (prefs != null && prefs.contains(STATUS_KEY)) {				
			result = PlaylistStatus.valueOf(prefs.getString(STATUS_KEY, PlaylistStatus.UNKNOWN.name()));
		}
		return result;
	}
	
	static boolean isExpanding(ContextWrapper wrapper) {
		return (readStatus(wrapper) == PlaylistStatus.EXPANDING);
	}
	
	/**
	 * EXPANDING counts as true for both isLoadingOrExpanding and isSavingOrExpanding.
	 */
	static boolean isLoadingOrExpanding(ContextWrapper wrapper) {
		PlaylistStatus status = readStatus(wrapper);
		return (status == PlaylistStatus.LOADING) || (status == PlaylistStatus.EXPANDING); 
	}
	
	static boolean isSavingOrExpanding(ContextWrapper wrapper) {
		PlaylistStatus status = readStatus(wrapper);
		return (status == PlaylistStatus.SAVING) || (status == PlaylistStatus.EXPANDING);
	}
	
	/**
	 * Builds a LOAD request that the caller still has to start; an intent lacking the max-age
	 * extra would instead get the one-day default in onHandleIntent.
	 */
	static Intent createLoadIntent(Context context, String url) {
		Intent intent = new Intent(ACTION_LOAD, null, context, Podcast_1604926526_67fb628038_PlaylistManager.class);
		intent.putExtra(EXTRA_FILENAME, url);
		// 0 = don't check for a stale playlist
		intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0l);
		return intent;
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		// Obtained before any request is handled, since each broadcast helper sends through it.
		localBroadcastManager = LocalBroadcastManager.getInstance(this);
	}

	/**
	 * IntentService calls this on one worker thread, one intent at a time, so a LOAD, EXPAND or
	 * SAVE never overlaps another in the same instance.
	 */
	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent == null) {
			return;
		}
		final String action = intent.getAction();
		if (ACTION_LOAD.equals(action)) {
			setStatus(PlaylistStatus.LOADING);
			String url = intent.getStringExtra(EXTRA_FILENAME);
			// defaults to one day
			long maxAgeMillis = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 86400000L);
			// A null or empty url ends the request with ERROR_LOADING and an error broadcast with
			// no filename or playlist id.
			if (url == null || "".equals(url)) {
				setStatus(PlaylistStatus.ERROR_LOADING);
				broadcastError(url, null);
				return;
			}
			final Playlist playlist = loadPlaylist(url, maxAgeMillis);
			// Checked after the load returns because a cancel can arrive on the main thread
			// meanwhile; a cancelled load reports CANCELLED_LOADING through the error broadcast
			// instead of a loaded or not-loaded result.
			if (cancelled || (loader != null && loader.isCancelled()) || (expander != null && expander.isCancelled())) {
				setStatus(PlaylistStatus.CANCELLED_LOADING);
				broadcastError(url, null);
				return;
			}
			if (playlist != null) {
				broadcastPlaylistLoaded(playlist, url);
			} else {
				// Carries the status loadPlaylist left, such as STALE or NOT_FOUND, so receivers
				// can tell why nothing was loaded.
				broadcastPlaylistNotLoaded(status, url);
			}
		} else if (ACTION_EXPAND.equals(action)) {
			setStatus(PlaylistStatus.EXPANDING);
			// Read once into a local so every later step uses the same playlist even if
			// currentPlaylist is replaced.
			Playlist current = currentPlaylist;
			if (current == null) {
				setStatus(PlaylistStatus.ERROR_EXPANDING);
				broadcastError(null, null);
				return;
			}
			String currentPlaylistId = current.id;
			// Each id must name a string-array resource; a missing extra gives 0, which
			// getStringArray cannot resolve.
			int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
			int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
			int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
			int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
			String filename = intent.getStringExtra(EXTRA_FILENAME);
			// Needs the extra set to true and a filename other than the empty string; a null
			// filename still passes and is then rejected by savePlaylist with ERROR_SAVING.
			boolean saveAfterExpanding = !"".equals(filename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);

			Playlist playlist = null;
			if (cancelled) {
				setStatus(PlaylistStatus.CANCELLED_EXPANDING); 
				broadcastError(null, current.id);
				return;
			} else {
				Resources resources = getResources();
				if (resources != null) {
					// The expander starts from the current id and title, and the assignments below
					// copy the remaining metadata so the built playlist keeps it alongside the
					// tracks from the four arrays.
					expander = new Playlist.PlaylistExpander(current.id, current.title);
					if (expander != null) {
						String[] files = resources.getStringArray(filesResId);
						String[] titles = resources.getStringArray(titlesResId);
						String[] descriptions = resources.getStringArray(descriptionsResId);
						String[] trackTypes = resources.getStringArray(trackTypesResId);
						Playlist.PlaylistExpander playlistExpander = expander;
						playlistExpander.author = current.author;
						playlistExpander.imageUrl = current.imageUrl;
						playlistExpander.description = current.description;
						playlistExpander.link = current.link;
						playlistExpander.activityClassName = current.activityClassName;
						playlist = playlistExpander.addTracks(files, titles, descriptions, trackTypes).build();
					}
				}
			}
			// A cancel during addTracks or build wins over a built playlist and is reported as
			// CANCELLED_EXPANDING with the original id.
			if (expander != null && expander.isCancelled()) {
				setStatus(PlaylistStatus.CANCELLED_EXPANDING); 
				broadcastError(null, currentPlaylistId);
			} else if (playlist != null) {
				setStatus(PlaylistStatus.EXPANDED);
				AudioService.onPlaylistExpanded(current);
				if (playlist != null) {
					broadcastPlaylistExpanded(playlist);
				}
				// Saving runs on this same thread after the expanded broadcast, so receivers hear
				// EXPANDED before SAVED or a save error.
				if (saveAfterExpanding) {
					savePlaylist(playlist, filename);
				}
			} else {
				setStatus(PlaylistStatus.ERROR_EXPANDING); 
				broadcastError(null, currentPlaylistId);
			}
		} else if (ACTION_SAVE.equals(action)) {
			setStatus(PlaylistStatus.SAVING);
			// Saves whatever currentPlaylist holds; with none set, savePlaylist reports
			// ERROR_SAVING.
			Playlist playlist = currentPlaylist;
			String filename = intent.getStringExtra(EXTRA_FILENAME);
			savePlaylist(playlist, filename);
		} else if (ACTION_CANCEL.equals(action)) {
			// Cancelling is handled in onStartCommand()
		}
	}

	@Override
	public void onDestroy() {
		// A pending or running loader is marked CANCELLED unless status is SAVING, so a save in
		// progress is left to finish; a pending or running expander is cancelled regardless of
		// status.
		if (status != PlaylistStatus.SAVING && loader != null && (loader.isPending() || loader.isRunning())) {
			loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
		}
		if (expander != null && (expander.isPending() || expander.isRunning())) {
			expander.cancel();
		}
		super.onDestroy();
	}
	
	/**
	 * Saves through a PlaylistLoader wrapping p; putting it in the loader field lets a cancel
	 * request reach it. An IOException ends as ERROR_SAVING with an error broadcast carrying the
	 * filename.
	 */
	private void savePlaylist(Playlist p, String filename) {
		if (p == null || filename == null || "".equals(filename)) {
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
			return;
		}
		setStatus(PlaylistStatus.SAVING);
		loader = new Playlist.PlaylistLoader(p);
		if (loader == null) {
			return;
		}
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
	
	/**
	 * Returns the playlist only when it loaded and is fresh enough; null covers cancel, loader
	 * failure, staleness, a missing file and I/O errors, and only the last three set a status
	 * here.
	 */
	private Playlist loadPlaylist(String url, long maxAgeMillis) {
		Playlist playlist = null;
		loader = new Playlist.PlaylistLoader();
		if (loader == null) {
			return null;
		}
		try {
			// Taken before the load so the time spent loading does not count toward the age.
			long now = System.currentTimeMillis();
			loader.load(this, url);
			
			if (loader.isCancelled() || loader.isFailed()) {
				return null;
			}
			
			// loader.timestamp is treated as a millisecond timestamp. With maxAgeMillis 86400000 (one
			// day), a timestamp 90000000 ms before now is stale. A negative age, meaning a
			// timestamp after now, also counts as stale.
			long ageMillis = now - loader.timestamp;
			if (maxAgeMillis > 0 && (ageMillis < 0 || ageMillis > maxAgeMillis)) {
				setStatus(PlaylistStatus.STALE);
				return null;
			}
			
			// Only a fresh result is converted, marked FRESH and handed to AudioService.
			playlist = loader.getPlaylist(this);
			setStatus(PlaylistStatus.FRESH);
			AudioService.onPlaylistLoaded(playlist);
		} catch (FileNotFoundException e) {
			setStatus(PlaylistStatus.NOT_FOUND);
		} catch (IOException e) {
			e.printStackTrace();
			setStatus(PlaylistStatus.ERROR_LOADING);
		}
		return playlist;
	}

	/**
	 * commit writes synchronously, so the stored status is in place before the following broadcast
	 * and a receiver calling readStatus sees it.
	 */
	private void saveStatus(String key, PlaylistStatus value) {
		SharedPreferences prefs = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString(key, value.name());
				editor.commit();
			}
		}
	}
	
	/**
	 * Each status change goes through here so the field and the stored copy stay equal.
	 */
	private void setStatus(PlaylistStatus status) {
		this.status = status;
		saveStatus(STATUS_KEY, status);
	}
	
	/**
	 * Runs on the main thread before the intent is queued, so a cancel does not wait behind the
	 * running request; the cancel intent still goes to super and reaches onHandleIntent, which
	 * ignores it.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			final String action = intent.getAction();
			if (ACTION_CANCEL.equals(action)) {
				cancelled = true;
				if (loader != null) {
					loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
				}
				if (expander != null) {
					expander.cancel();
				}
				// Stopping the service leads to onDestroy, which cancels any loader or expander
				// still pending or running.
				stopSelf();
			}
		} 
		return super.onStartCommand(intent, flags, startId);
	}
	
	/**
	 * The playlist itself is passed through currentPlaylist; the intent carries only the filename
	 * and id.
	 */
	private void broadcastPlaylistLoaded(Playlist p, String filename) {
		Intent localIntent = new Intent();
		localIntent.setAction(BROADCAST_PLAYLIST_LOADED);
		localIntent.addCategory(Intent.CATEGORY_DEFAULT);
		setCurrentPlaylist(p);
		localIntent.putExtra(EXTRA_FILENAME, filename);
		localIntent.putExtra(EXTRA_PLAYLIST_ID, p.id);
		localBroadcastManager.sendBroadcast(localIntent);
	}

	private void broadcastPlaylistExpanded(Playlist p) {
		Intent localIntent = new Intent();
		localIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
		localIntent.addCategory(Intent.CATEGORY_DEFAULT);
		setCurrentPlaylist(p);
		localIntent.putExtra(EXTRA_PLAYLIST_ID, p.id);
		localBroadcastManager.sendBroadcast(localIntent);
	}

	private void broadcastPlaylistSaved(String filename) {
		Intent localIntent = new Intent();
		localIntent.setAction(BROADCAST_PLAYLIST_SAVED);
		localIntent.addCategory(Intent.CATEGORY_DEFAULT);
		localIntent.putExtra(EXTRA_FILENAME, filename);
		localBroadcastManager.sendBroadcast(localIntent);
	}

	/**
	 * Receivers tell failures apart by EXTRA_STATUS, the current status name; filename and id are
	 * added only when non-null.
	 */
	private void broadcastError(String filename, String playlistId) {
		Intent localIntent = new Intent();
		localIntent.setAction(BROADCAST_ERROR);
		localIntent.addCategory(Intent.CATEGORY_DEFAULT);
		localIntent.putExtra(EXTRA_STATUS, status.name());
		if (filename != null) {
			localIntent.putExtra(EXTRA_FILENAME, filename);
		}
		if (playlistId != null) {
			localIntent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		}
		localBroadcastManager.sendBroadcast(localIntent);
	}

	private void broadcastPlaylistNotLoaded(PlaylistStatus status,
			String filename) {
		Intent localIntent = new Intent();
		localIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
		localIntent.addCategory(Intent.CATEGORY_DEFAULT);
		localIntent.putExtra(EXTRA_STATUS, status.name());
		localIntent.putExtra(EXTRA_FILENAME, filename);
		localBroadcastManager.sendBroadcast(localIntent);
	}
}
