/*
 * Loads, expands and saves a Playlist on the IntentService worker thread, one queued intent at a
 * time, and reports each outcome by local broadcast. The static currentPlaylist is the shared
 * state: a successful LOAD sets it, EXPAND reads it and replaces it with the expanded copy, and
 * SAVE writes it out, so EXPAND and SAVE need an earlier LOAD or setCurrentPlaylist call. Every
 * status change goes through setStatus into shared preferences, which lets the static readStatus
 * and the is... helpers work without an instance. CANCEL is acted on in onStartCommand on the main
 * thread by flagging the loader, the expander and the cancelled field, which the worker checks.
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

/**
 * Runs LOAD, EXPAND and SAVE one at a time on the IntentService worker thread. The status is
 * written to shared preferences so readStatus works without a running instance.
 */
public class Audio409668_PlaylistManager extends IntentService {
	/**
	 * Static so getCurrentPlaylist and setCurrentPlaylist can reach it without a service instance.
	 */
	private static Playlist currentPlaylist = null;
	private LocalBroadcastManager broadcaster;
	/**
	 * The volatile fields are written on the main thread by onStartCommand and onDestroy and read
	 * on the worker thread in onHandleIntent.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	private volatile Playlist.PlaylistLoader loader = null;
	private volatile Playlist.PlaylistExpander expander;
	private volatile boolean cancelled;
	
	private static final String PACKAGE_NAME = "com.mivorio.dev468896.app500418.Audio409668";
	/**
	 * Every ACTION_ and BROADCAST_ constant starts with this prefix, for example prefix +
	 * "broadcast.ERROR", so a receiver can match them by prefix.
	 */
	public static String getActionPrefix() {
		return PACKAGE_NAME + ".PlaylistManager.";
	}
	/**
	 * The extra keys do not start with getActionPrefix, so receivers must use these exact strings.
	 */
	private static final String EXTRA_FILENAME = "com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME";
	private static final String EXTRA_PLAYLIST_ID = "com.mivorio.dev468896.app500418.PlaylistManager.extra.PLAYLIST_ID";
	private static final String EXTRA_FILES_RES_ID = "com.mivorio.dev468896.app500418.PlaylistManager.extra.FILES_RES_ID";
	private static final String EXTRA_TITLES_RES_ID = "com.mivorio.dev468896.app500418.PlaylistManager.extra.TITLES_RES_ID";
	private static final String EXTRA_TRACK_TYPES_RES_ID = "com.mivorio.dev468896.app500418.PlaylistManager.extra.TRACK_TYPES_RES_ID";
	private static final String EXTRA_DESCRIPTIONS_RES_ID = "com.mivorio.dev468896.app500418.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	private static final String EXTRA_SAVE_AFTER_EXPANDING = "com.mivorio.dev468896.app500418.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
	private static final String EXTRA_STATUS = "com.mivorio.dev468896.app500418.PlaylistManager.extra.STATUS";
	private static final String EXTRA_MAX_AGE_MILLISECS = "com.mivorio.dev468896.app500418.PlaylistManager.extra.MAX_AGE_MILLISECS";
	
	private static final String ACTION_LOAD = PACKAGE_NAME + ".PlaylistManager.action.LOAD";
	private static final String ACTION_EXPAND = PACKAGE_NAME + ".PlaylistManager.action.EXPAND";
	private static final String ACTION_SAVE = PACKAGE_NAME + ".PlaylistManager.action.SAVE";
	private static final String ACTION_CANCEL = PACKAGE_NAME + ".PlaylistManager.action.CANCEL";

	private static final String BROADCAST_PLAYLIST_LOADED = PACKAGE_NAME + ".PlaylistManager.broadcast.PLAYLIST_LOADED";
	private static final String BROADCAST_PLAYLIST_NOT_LOADED = PACKAGE_NAME + ".PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
	private static final String BROADCAST_PLAYLIST_EXPANDED = PACKAGE_NAME + ".PlaylistManager.broadcast.PLAYLIST_EXPANDED";
	private static final String BROADCAST_PLAYLIST_SAVED = PACKAGE_NAME + ".PlaylistManager.broadcast.PLAYLIST_SAVED";
	private static final String BROADCAST_ERROR = PACKAGE_NAME + ".PlaylistManager.broadcast.ERROR";
	
	public Audio409668_PlaylistManager() {
		super("Audio409668_PlaylistManager");
	}

	static Intent createLoadIntent(Context context, String filename) {
		Intent i = new Intent(ACTION_LOAD, null, context, Audio409668_PlaylistManager.class);
		i.putExtra(EXTRA_FILENAME, filename);
		// 0L turns off the age check in loadPlaylist; without this extra onHandleIntent would
		// default to one day.
		i.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
		return i;
	}
	
	/**
	 * Loads the Playlist from the given file and returns it, or returns null
	 * when something went wrong or the file is too old.
	 * 
	 * set maxAgeInMillis to 0L to skip the age check.
	 * 
	 * @param filename
	 * @param maxAgeInMillis
	 */
	private Playlist loadPlaylist(String filename, long maxAgeInMillis) {
		// Kept in a field so onStartCommand and onDestroy can mark it CANCELLED while load blocks.
		loader = new Playlist.PlaylistLoader();
		
		if (loader == null) {
			return null;
		}

        Playlist playlist = null;
        
		try {	
			// might take a long time
			long timeLoadStarted = System.currentTimeMillis();
			loader.load(this, filename);
			
			if (loader.isCancelled() || loader.isFailed()) {
				return null;
			}
			
			// Age is measured from the load start, not the end. Example: timestamp 10:00, start
			// 10:30, max 3600000 gives age 1800000, so FRESH. A negative age, from a timestamp
			// later than the start, also counts as STALE.
			long ageInMillis = timeLoadStarted - loader.timestamp;
			if (maxAgeInMillis > 0 && (ageInMillis < 0 || ageInMillis > maxAgeInMillis)) {
				// the loaded file is more than maxAgeInMillis old
				setStatus(PlaylistStatus.STALE);
				return null;
			}
			
			// the loaded file is no older than maxAgeInMillis
			playlist = loader.getPlaylist(this);
			setStatus(PlaylistStatus.FRESH);
			
			// AudioService hears of the playlist here, before onHandleIntent stores it in
			// currentPlaylist.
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
	 * Reads the last status stored in the shared preferences.
	 * 
	 * @param context
	 */
	static PlaylistStatus readStatus(ContextWrapper context) {
		// Returned when the preference key has never been written.
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		
		SharedPreferences prefs = context.getSharedPreferences(PACKAGE_NAME + ".PlaylistManager", Context.MODE_PRIVATE);
		if (prefs != null) {
			String statusString = "";
			if (prefs.contains("STATUS")) {
				statusString = prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name());
				// valueOf throws IllegalArgumentException if the stored string is not a
				// PlaylistStatus constant name.
				status = PlaylistStatus.valueOf(statusString);
			}
		}
		return status;
	}

	/**
	 * Keeps the field and the preference in step; broadcast extras read the field, readStatus
	 * reads the preference.
	 */
	private void setStatus(PlaylistStatus newStatus) {
		status = newStatus;
		saveStatusPref("STATUS", status);
	}
	
	private void saveStatusPref(String key, PlaylistStatus value) {
		// This preference name must match the one in readStatus, or status reads fall back to
		// UNKNOWN.
		SharedPreferences prefs = getSharedPreferences(PACKAGE_NAME + ".PlaylistManager", Context.MODE_PRIVATE);
		if (prefs == null) {
			return;
		}

		SharedPreferences.Editor editor = prefs.edit();
		if (editor == null) {
			return;
		}

		editor.putString(key, value.name());
		// commit writes synchronously, so a readStatus call straight after sees the new value.
		editor.commit();
	}
	
	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}

	/**
	 * Reflects the last status written, not whether a service instance is alive.
	 */
	static boolean isExpanding(ContextWrapper context) {
		return readStatus(context) == PlaylistStatus.EXPANDING;
	}

	static boolean isLoadingOrExpanding(ContextWrapper context) {
		PlaylistStatus status = readStatus(context);
		// EXPANDING counts as loading here and as saving in isSavingOrExpanding, because an expansion may end
		// in a save.
		return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
	}

	static boolean isSavingOrExpanding(ContextWrapper context) {
		PlaylistStatus status = readStatus(context);
		return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
	}
	
  /**
   * Sets the playlist but does not reload it.
   * 
   * @param playlist
   */
  static void setCurrentPlaylist(Playlist playlist) {
    // Sends no broadcast and does not change the stored status.
    currentPlaylist = playlist;
  }

  @Override
  public void onCreate() {
    super.onCreate();

		// Gets an instance of the support library local broadcast manager
		broadcaster = LocalBroadcastManager.getInstance(this);
  }
  
  @Override
  public int onStartCommand(Intent intent, int flags, int startId) {
    // A null intent is passed straight on to super.
    if (intent != null) {
			String action = intent.getAction();
			// Handled here because onHandleIntent runs intents in order, so a CANCEL queued behind
			// a long LOAD would only be seen after the LOAD finished.
			if (ACTION_CANCEL.equals(action)) {
			  // Cancel a running load or expansion
			  cancelled = true;
			  if (loader != null) loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
			  if (expander != null) expander.cancel();
			  // Stopping leads to onDestroy, which also cancels a loader or expander that is still
			  // pending or running.
			  stopSelf();
			}
    }
    // Super still queues every intent, CANCEL included; onHandleIntent ignores CANCEL.
    return super.onStartCommand(intent, flags, startId);
  }
  
  @Override
  public void onDestroy() {
    // The loader field is also used for saving, so it is left alone while SAVING to let a write
    // finish.
    if (status != PlaylistStatus.SAVING && loader != null && (loader.isPending() || loader.isRunning())) {
      loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
    }
    if (expander != null && (expander.isPending() || expander.isRunning())) {
      expander.cancel();
    }
    super.onDestroy();
  }

  @Override
	protected void onHandleIntent(Intent intent) {
		if (intent == null) {
			return;
		}

		final String action = intent.getAction();
		final String filename;
		final long maxAgeInMillis;
		final boolean saveAfterExpanding;
		final Resources res;
		final String[] expanderFiles;
		final String[] expanderTitles;
		final String[] expanderTrackTypes;
		final String[] expanderDescriptions;
		final int expanderFilesResId;
		final int expanderTitlesResId;
		final int expanderDescriptionsResId;
		final int expanderTrackTypesResId;
		
		if (ACTION_LOAD.equals(action)) {
			setStatus(PlaylistStatus.LOADING);
			filename = intent.getStringExtra(EXTRA_FILENAME);
			// Defaults to one day when the extra is absent; intents from createLoadIntent always
			// carry 0L.
			maxAgeInMillis = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 24 * 3600 * 1000L);
			
			if (filename != null && !"".equals(filename)) {
				Playlist playlist = loadPlaylist(filename, maxAgeInMillis);

				// Checked before the null test so a cancelled load is reported as
				// CANCELLED_LOADING on the ERROR broadcast, not as PLAYLIST_NOT_LOADED.
				if (cancelled || (loader != null && loader.isCancelled()) || (expander != null && expander.isCancelled())) {
				  setStatus(PlaylistStatus.CANCELLED_LOADING);
	        broadcastError(filename, null);
	        return;
				}
				
				if (playlist == null) {
					Intent broadcastIntent = new Intent();
					broadcastIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
					broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
					// Carries the status set in loadPlaylist, such as STALE or NOT_FOUND, so
					// receivers can tell why nothing loaded.
					broadcastIntent.putExtra(EXTRA_STATUS, status.name());
					broadcastIntent.putExtra(EXTRA_FILENAME, filename);
					broadcaster.sendBroadcast(broadcastIntent);
				} else {
					if (playlist != null) {
						Intent broadcastIntent = new Intent();
						broadcastIntent.setAction(BROADCAST_PLAYLIST_LOADED);
						broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
						// currentPlaylist changes only on success; a failed load keeps the
						// previous playlist.
						currentPlaylist = playlist;
						broadcastIntent.putExtra(EXTRA_FILENAME, filename);
						broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
						broadcaster.sendBroadcast(broadcastIntent);
					}
				}
			} else {
				// Reached for a missing or empty filename.
				setStatus(PlaylistStatus.ERROR_LOADING);
        broadcastError(filename, null);
        return;
			}
		} else if (ACTION_EXPAND.equals(action)) {
			setStatus(PlaylistStatus.EXPANDING);
			// Expands whatever currentPlaylist holds, so it depends on an earlier LOAD or
			// setCurrentPlaylist.
			Playlist playlist = currentPlaylist, expanded = null;
			if (playlist == null) {
				setStatus(PlaylistStatus.ERROR_EXPANDING);
				broadcastError(null, null);
				return;
			}
			// A missing extra gives 0, which getStringArray rejects with
			// Resources.NotFoundException.
			expanderFilesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
			expanderTitlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
			expanderDescriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
			expanderTrackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
			filename = intent.getStringExtra(EXTRA_FILENAME);
			// A null filename passes this test; savePlaylist then reports ERROR_SAVING. An empty
			// one skips the save.
			saveAfterExpanding = !"".equals(filename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
			
			if (cancelled) {
        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
        broadcastError(null, playlist.id);
        return;
      } else if ((res = getResources()) != null) {
				// Stored in the field so a CANCEL arriving during addTracks or build can reach it.
				expander = new Playlist.PlaylistExpander(playlist.id, playlist.title);
				if (expander != null) {
					expanderFiles = res.getStringArray(expanderFilesResId);
					expanderTitles = res.getStringArray(expanderTitlesResId);
					expanderTrackTypes = res.getStringArray(expanderTrackTypesResId);
					expanderDescriptions = res.getStringArray(expanderDescriptionsResId);
					expander.author = playlist.author;
					expander.imageUrl = playlist.imageUrl;
					expander.description = playlist.description;
					expander.link = playlist.link;
					expander.activityClassName = playlist.activityClassName;
					// The arrays are passed as files, titles, descriptions, track types, which
					// differs from the order they were read in.
					expanded = expander.addTracks(expanderFiles, expanderTitles, expanderDescriptions, expanderTrackTypes).build();
				}
			}
			
			// Cancellation wins over a built result, so a cancelled expansion never replaces
			// currentPlaylist.
			if (expander != null && expander.isCancelled()) {
        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
        broadcastError(null, playlist.id);
        return;
      } else if (expanded != null) {
				setStatus(PlaylistStatus.EXPANDED);
				
				AudioService.onPlaylistExpanded(playlist);
				
				if (expanded != null) {
					Intent broadcastIntent = new Intent();
					broadcastIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
					broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
					// The expanded copy replaces currentPlaylist, and its id, not the original's,
					// goes in the broadcast.
					currentPlaylist = expanded;
					broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, expanded.id);
					broadcaster.sendBroadcast(broadcastIntent);
				}
				
				if (saveAfterExpanding) {
					// Runs on the same worker thread before the next intent, so status goes
					// EXPANDED, SAVING, then SAVED or ERROR_SAVING.
					savePlaylist(expanded, filename);
				}
			} else {
				setStatus(PlaylistStatus.ERROR_EXPANDING);
        broadcastError(null, playlist.id);
			}
		} else if (ACTION_SAVE.equals(action)) {
			setStatus(PlaylistStatus.SAVING);
			filename = intent.getStringExtra(EXTRA_FILENAME);
			
			// Saves whatever currentPlaylist holds; null gives ERROR_SAVING.
			savePlaylist(currentPlaylist, filename);
		} else if (ACTION_CANCEL.equals(action)) {
			// Cancellation is handled in onStartCommand.
			
		}
	}
	
	private void savePlaylist(Playlist playlist, String filename) {
		// Each failure here sends the ERROR broadcast with status ERROR_SAVING.
		if (playlist == null || filename == null || "".equals(filename)) {
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
			return;
		}

		status = PlaylistStatus.SAVING;
		setStatus(status);

		// Replaces any earlier loader in the field; onDestroy skips cancelling it because status
		// is SAVING.
		loader = new Playlist.PlaylistLoader(playlist);
		
		if (loader == null) {
			return;
		}
		
		try {	
			// An IOException here leaves status ERROR_SAVING and skips the SAVED broadcast.
			loader.save(this, filename);
			setStatus(PlaylistStatus.SAVED);	
			broadcastSaved(filename);
		} catch (IOException e) {
			e.printStackTrace();
			
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
		}
	}
	
	/**
	 * When the playlist was saved OK.
	 * @param filename
	 */
	private void broadcastSaved(String filename) {
		Intent i = new Intent();
		i.setAction(BROADCAST_PLAYLIST_SAVED);
		i.addCategory(Intent.CATEGORY_DEFAULT);
		i.putExtra(EXTRA_FILENAME, filename);
		broadcaster.sendBroadcast(i);
	}

	/**
	 * In the event of an error whilst loading, saving, etc.
	 * @param filename
	 * @param playlistId
	 */
	private void broadcastError(String filename, String playlistId) {
		Intent i = new Intent();
		i.setAction(BROADCAST_ERROR);
		i.addCategory(Intent.CATEGORY_DEFAULT);
		// Reads the status field, so callers call setStatus before this to report the right cause.
		i.putExtra(EXTRA_STATUS, status.name());
		if (filename != null) {
			i.putExtra(EXTRA_FILENAME, filename);
		}
		if (playlistId != null) {
			i.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		}
		broadcaster.sendBroadcast(i);
	}
}
