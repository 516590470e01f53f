/*
 * Runs playlist load, expand and save requests one at a time on the IntentService worker thread
 * and reports each outcome through local broadcasts. onHandleIntent picks the branch by action. A
 * load reads a file through a PlaylistLoader and rejects it if it is too old. An expand builds a
 * new playlist from the static current playlist plus string-array resources. A save writes a
 * playlist back through a loader. Every status change goes through setStatus, which keeps the
 * volatile field and a shared-preferences copy in step so the static helpers can read it from
 * other components. Cancel intents are caught in onStartCommand and flag the loader or expander in
 * flight.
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

public class Audio409710_PlaylistManager extends IntentService {

        /**
         * ACTION_LOAD, ACTION_EXPAND and ACTION_SAVE select a branch in onHandleIntent;
         * ACTION_CANCEL is acted on only in onStartCommand.
         */
        static final String ACTION_EXPAND = "com.mivorio.dev468896.app500418.Audio409710.PlaylistManager.action.EXPAND";
        static final String ACTION_LOAD = "com.mivorio.dev468896.app500418.Audio409710.PlaylistManager.action.LOAD";
        static final String ACTION_SAVE = "com.mivorio.dev468896.app500418.Audio409710.PlaylistManager.action.SAVE";
        static final String ACTION_CANCEL = "com.mivorio.dev468896.app500418.Audio409710.PlaylistManager.action.CANCEL";
        static final String EXTRA_FILENAME = "com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME";
        static final String EXTRA_SAVE_AFTER_EXPANDING = "com.mivorio.dev468896.app500418.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
        static final String EXTRA_MAX_AGE_MILLISECS = "com.mivorio.dev468896.app500418.PlaylistManager.extra.MAX_AGE_MILLISECS";
        static final String EXTRA_FILES_RID = "com.mivorio.dev468896.app500418.PlaylistManager.extra.FILES_RES_ID";
        static final String EXTRA_TITLES_RID = "com.mivorio.dev468896.app500418.PlaylistManager.extra.TITLES_RES_ID";
        static final String EXTRA_DESCRIPTIONS_RID = "com.mivorio.dev468896.app500418.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
        static final String EXTRA_TRACK_TYPES_RID = "com.mivorio.dev468896.app500418.PlaylistManager.extra.TRACK_TYPES_RES_ID";
        static final String BROADCAST_PLAYLIST_LOADED = "com.mivorio.dev468896.app500418.Audio409710.PlaylistManager.broadcast.PLAYLIST_LOADED";
        static final String BROADCAST_PLAYLIST_NOT_LOADED = "com.mivorio.dev468896.app500418.Audio409710.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
        static final String BROADCAST_ERROR = "com.mivorio.dev468896.app500418.Audio409710.PlaylistManager.broadcast.ERROR";
        static final String BROADCAST_PLAYLIST_EXPANDED = "com.mivorio.dev468896.app500418.Audio409710.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
        static final String BROADCAST_PLAYLIST_SAVED = "com.mivorio.dev468896.app500418.Audio409710.PlaylistManager.broadcast.PLAYLIST_SAVED";
        /**
         * Carries PlaylistStatus.name(), so receivers can recover the enum with
         * PlaylistStatus.valueOf.
         */
        static final String EXTRA_STATUS = "com.mivorio.dev468896.app500418.PlaylistManager.extra.STATUS";
        static final String EXTRA_PLAYLIST_ID = "com.mivorio.dev468896.app500418.PlaylistManager.extra.PLAYLIST_ID";
        static final String PREFS_CALLER = "com.mivorio.dev468896.app500418.Audio409710.PlaylistManager";
        static final String PREFS_KEY_STATUS = "STATUS";

	/**
	 * Set only by a cancel intent and never cleared, so once it is set, every later load or expand
	 * handled by this service instance reports cancellation.
	 */
	private volatile boolean cancelled;
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    private volatile Playlist.PlaylistExpander expander;
    private volatile Playlist.PlaylistLoader loader;
	/**
	 * Static, so it outlives the service instance; loads, expansions and setCurrentPlaylist set
	 * it, and it is the input for expand and save requests.
	 */
	private static Playlist currentPlaylist;

	private LocalBroadcastManager broadcastManager;
	
	public Audio409710_PlaylistManager() {
		super("Audio409710_PlaylistManager");
	}
	
	/**
	 * A max age of 0 turns off the staleness check in loadPlaylist, so a load started with this
	 * intent accepts the saved file however old it is.
	 */
	static Intent createLoadIntent(Context context, String filename) {
		Intent intent = new Intent(ACTION_LOAD, null, context, Audio409710_PlaylistManager.class);
		intent.putExtra(EXTRA_FILENAME, filename);
		intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
		return intent;
	}
	
	/**
	 * Returns null when the loader is cancelled or fails, when the file is stale, missing or
	 * unreadable; only the fresh case sets FRESH and notifies AudioService, and the cancelled or
	 * failed cases leave the status unchanged.
	 */
	private Playlist loadPlaylist(String filename, long maxAgeMillis) {
		Playlist playlist = null;
		loader = new Playlist.PlaylistLoader();
		if (loader == null)
			return playlist;

		try {
			// The time is taken before load runs, so time spent reading does not count toward the
			// file's age.
			long now = System.currentTimeMillis();
			loader.load(this, filename);
			if (loader.isCancelled() || loader.isFailed())
				return playlist;

			// The value read from loader.timestamp is treated as the save time in milliseconds.
			long savedTime = loader.timestamp;
			long ageMillis = now - savedTime;
			// With maxAgeMillis 86,400,000, a file saved 2 hours ago has ageMillis 7,200,000 and
			// is FRESH, while one saved 25 hours ago is STALE. A negative age, from a timestamp in
			// the future, is also stale unless maxAgeMillis <= 0 turns the check off.
			if (maxAgeMillis <= 0 || (ageMillis >= 0 && ageMillis <= maxAgeMillis)) {
				playlist = loader.getPlaylist(this);
				setStatus(PlaylistStatus.FRESH);
                            	AudioService.onPlaylistLoaded(playlist);
			} else {
				setStatus(PlaylistStatus.STALE);
			}
		}
		catch (FileNotFoundException e) {
			setStatus(PlaylistStatus.NOT_FOUND);
		}
		catch (IOException e) {
			e.printStackTrace();
			setStatus(PlaylistStatus.ERROR_LOADING);
		}
		return playlist;
	}
    
    /**
     * Returns UNKNOWN when no status has been stored yet; valueOf throws IllegalArgumentException
     * if the stored string is not a PlaylistStatus name.
     */
    static PlaylistStatus readStatus(ContextWrapper context) {
		PlaylistStatus result = PlaylistStatus.UNKNOWN;
		SharedPreferences prefs = context.getSharedPreferences(PREFS_CALLER, Context.MODE_PRIVATE);
		if (prefs != null && prefs.contains(PREFS_KEY_STATUS))
			result = PlaylistStatus.valueOf(prefs.getString(PREFS_KEY_STATUS, 
				PlaylistStatus.UNKNOWN.name()));
		return result;
	}
	
	/**
	 * The ACTION_ and BROADCAST_ constants start with this prefix; the EXTRA_ keys do not.
	 */
	public static String getActionPrefix() {
		return "com.mivorio.dev468896.app500418.Audio409710.PlaylistManager.";
	}
	
	static void setCurrentPlaylist(Playlist playlist) {
		currentPlaylist = playlist;
	}
    
	/**
	 * Fails at once with ERROR_SAVING and an error broadcast for a null playlist or a null or
	 * empty filename. Otherwise the status goes to SAVING, then to SAVED with a saved broadcast,
	 * or to ERROR_SAVING with an error broadcast if the write throws IOException.
	 */
	private void savePlaylist(Playlist playlist, String filename) {
		if (playlist == null || filename == null || "".equals(filename)) {
            setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
			return;
		}

        setStatus(PlaylistStatus.SAVING);

		// Replaces the loader field, so onStartCommand and onDestroy now see this save's loader;
		// onDestroy leaves it alone while the status is SAVING.
		loader = new Playlist.PlaylistLoader(playlist);
		if (loader == null)
			return;

		try {
			loader.save(this, filename);
            setStatus(PlaylistStatus.SAVED);
            broadcastPlaylistSaved(filename);
			return;
		}
		catch (IOException e) {
			e.printStackTrace();
		}
		setStatus(PlaylistStatus.ERROR_SAVING);
		broadcastError(filename, null);
	}

    /**
     * The field feeds the status extras of the broadcasts; the persisted copy is what readStatus
     * and the static is… helpers see.
     */
    private void setStatus(PlaylistStatus value) {
        status = value;
        saveStatusPreference(PREFS_KEY_STATUS, value);
    }

	private void broadcastPlaylistSaved(String filename) {
		Intent intent = new Intent();
		intent.setAction(BROADCAST_PLAYLIST_SAVED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_FILENAME, filename);
		broadcastManager.sendBroadcast(intent);
	}

    private void saveStatusPreference(String key, PlaylistStatus value) {
        SharedPreferences prefs = getSharedPreferences(PREFS_CALLER, Context.MODE_PRIVATE);

        if(prefs == null)
            return;

        SharedPreferences.Editor editor = prefs.edit();

        if(editor == null)
            return;

        editor.putString(key, value.name());
        // commit writes synchronously, so readStatus in other components sees the new value once
        // setStatus returns.
        editor.commit();
    }

	/**
	 * The broadcast carries the current status name, so callers set the failing status first; the
	 * filename and playlist id are added only when they are non-null.
	 */
	private void broadcastError(String filename, String playlistId) {
		Intent intent = new Intent();
		intent.setAction(BROADCAST_ERROR);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_STATUS, status.name());
		if (filename != null)
			intent.putExtra(EXTRA_FILENAME, filename);
		if (playlistId != null)
			intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		broadcastManager.sendBroadcast(intent);
	}
	
	static Playlist getCurrentPlaylist() {
        return currentPlaylist;
	}

    /**
     * These helpers read the persisted status, not the field, so any component holding a
     * ContextWrapper can query the service's state.
     */
    static boolean isExpanding(ContextWrapper context) {
		PlaylistStatus status = readStatus(context);
        return status == PlaylistStatus.EXPANDING;
    }

	static boolean isLoadingOrExpanding(ContextWrapper context) {
		PlaylistStatus status = readStatus(context);
		return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
	}

	static boolean isSavingOrExpanding(ContextWrapper context) {
		PlaylistStatus status = readStatus(context);
		return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		
		broadcastManager = LocalBroadcastManager.getInstance(this);
	}
	
	@Override
	public void onDestroy() {
        // A pending or running load is marked cancelled unless a save is under way, so a save in
        // flight is left to finish; a pending or running expansion is always cancelled.
        if (status != PlaylistStatus.SAVING && loader != null && (loader.isPending() || loader.isRunning()))
            loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
        if (expander != null && (expander.isPending() || expander.isRunning()))
            expander.cancel();
		super.onDestroy();
	}
	
	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent == null)
			return;
		
		String action = intent.getAction();
		if (ACTION_LOAD.equals(action)) {
            setStatus(PlaylistStatus.LOADING);

			String filename = intent.getStringExtra(EXTRA_FILENAME);
			// Without the extra, the maximum age defaults to one day (60 * 60 * 24 * 1000 =
			// 86,400,000 ms); createLoadIntent passes 0 instead.
			long maxAgeMillis = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 60 * 60 * 24 * 1000);
			if (filename == null || "".equals(filename)) {
                setStatus(PlaylistStatus.ERROR_LOADING);
				broadcastError(filename, null);
				return;
			}
			
			Playlist playlist = loadPlaylist(filename, maxAgeMillis);
			// Checked after loading because a cancel intent can arrive through onStartCommand on
			// the main thread while loadPlaylist runs on the worker thread.
			if (cancelled || (loader != null && loader.isCancelled()) || (expander != null && expander.isCancelled())) {
				setStatus(PlaylistStatus.CANCELLED_LOADING);
				broadcastError(filename, null);
				return;
			}
			
			if (playlist != null) {
				broadcastPlaylistLoaded(filename, playlist);
			}
			else {
				// The not-loaded broadcast carries the status loadPlaylist left: STALE, NOT_FOUND
				// or ERROR_LOADING, or LOADING if the loader reported failure.
				Intent broadcast = new Intent();
				broadcast.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
				broadcast.addCategory(Intent.CATEGORY_DEFAULT);
				broadcast.putExtra(EXTRA_STATUS, status.name());
				broadcast.putExtra(EXTRA_FILENAME, filename);
				broadcastManager.sendBroadcast(broadcast);
			}
            return;
		}

        if (ACTION_EXPAND.equals(action)) {
            setStatus(PlaylistStatus.EXPANDING);

            Playlist playlist = currentPlaylist;
            if (playlist == null) {
                setStatus(PlaylistStatus.ERROR_EXPANDING);
                broadcastError(null, null);
                return;
            }

            String playlistId = playlist.id;
            // Missing resource ids default to 0, and getStringArray then throws
            // Resources.NotFoundException.
            int rawResId = intent.getIntExtra(EXTRA_FILES_RID, 0);
            int titleResId = intent.getIntExtra(EXTRA_TITLES_RID, 0);
            int descResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RID, 0);
            int typesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RID, 0);
            String filename = intent.getStringExtra(EXTRA_FILENAME);
            // Saving after the expansion needs the extra to be set and a filename that is not
            // empty; a null filename still passes this test, and savePlaylist rejects it later.
            boolean saveAfterExpanding = intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false) &&
                    !"".equals(filename);

            Playlist result = null;
            if (cancelled) {
                setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                broadcastError(null, playlist.id);
                return;
            } else if (playlist != null) {
                Resources rsrcs = getResources();
                if (rsrcs != null) {
                    expander = new Playlist.PlaylistExpander(playlist.id, playlist.title);
                    if (expander != null) {
                        String[] paths = rsrcs.getStringArray(rawResId);
                        String[] titles = rsrcs.getStringArray(titleResId);
                        String[] descriptions = rsrcs.getStringArray(descResId);
                        String[] typeKeys = rsrcs.getStringArray(typesResId);
                        // Metadata is copied from the current playlist, so the expanded playlist
                        // keeps its link, author, description, image and activity class; only the
                        // tracks come from the resources.
                        expander.link = playlist.link;
                        expander.author = playlist.author;
                        expander.description = playlist.description;
                        expander.imageUrl = playlist.imageUrl;
                        expander.activityClassName = playlist.activityClassName;
                        result = expander.addTracks(paths, titles, descriptions, typeKeys).build();
                    }
                }
            }

            if (expander != null && expander.isCancelled()) {
                setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                broadcastError(null, playlistId);
                return;
            }

            if (result != null) {
                setStatus(PlaylistStatus.EXPANDED);
            	// broadcastPlaylistExpanded also makes result the current playlist, so a later
            	// ACTION_SAVE writes the expanded version.
            	AudioService.onPlaylistExpanded(playlist);
                broadcastPlaylistExpanded(result);
                if (saveAfterExpanding) {
                    // The save runs after the expanded broadcast, so receivers see EXPANDED before
                    // SAVING and then SAVED or ERROR_SAVING.
                    savePlaylist(result, filename);
                }
            } else {
                setStatus(PlaylistStatus.ERROR_EXPANDING);
                broadcastError(null, playlistId);
            }
            return;
        }

        if (ACTION_SAVE.equals(action)) {
            // The status is set before the filename is checked, so isSavingOrExpanding reports
            // true even for a request that savePlaylist then rejects.
            setStatus(PlaylistStatus.SAVING);

            String filename = intent.getStringExtra(EXTRA_FILENAME);
            savePlaylist(currentPlaylist, filename);
            return;
        }

        if (ACTION_CANCEL.equals(action)) {
            // cancellation is handled in onStartCommand
        }
	}

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Runs on the main thread as each intent arrives, before super queues it, so a cancel
        // takes effect while a long load or expansion is still running in onHandleIntent.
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
        // The cancel intent is still passed on and queued, and onHandleIntent ignores it.
        return super.onStartCommand(intent, flags, startId);
    }

	private void broadcastPlaylistExpanded(Playlist playlist) {
		if (playlist == null)
			return;

		Intent intent = new Intent();
		intent.setAction(BROADCAST_PLAYLIST_EXPANDED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		// Stored before sending, so receivers that call getCurrentPlaylist get the expanded
		// playlist.
		currentPlaylist = playlist;
		intent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
		broadcastManager.sendBroadcast(intent);
	}

	private void broadcastPlaylistLoaded(String filename, Playlist playlist) {
		if (playlist == null)
			return;

		Intent intent = new Intent();
		intent.setAction(BROADCAST_PLAYLIST_LOADED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		// Stored before sending, so receivers that call getCurrentPlaylist get the loaded
		// playlist.
		currentPlaylist = playlist;
		intent.putExtra(EXTRA_FILENAME, filename);
		intent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
		broadcastManager.sendBroadcast(intent);
	}
}
