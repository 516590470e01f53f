/*
 * Runs playlist load, expand and save jobs one at a time on a worker thread and reports each
 * outcome as a local broadcast carrying a filename, a playlist id or a status. A load reads a file
 * through Playlist.PlaylistLoader and, if it is fresh enough, stores it as the shared static
 * current playlist. An expand rebuilds that current playlist with tracks from four resource string
 * arrays through Playlist.PlaylistExpander and may then save it, while a save writes the current
 * playlist to a file. Each status change is kept both in the field and in shared preferences, so
 * static helpers can check progress from any context. CANCEL is handled on the main thread as soon
 * as it arrives, by flagging and cancelling the running tasks.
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
 * An {@link IntentService} subclass for handling asynchronous task requests in
 * a service on a separate handler thread.
 * <p/>
 */
public class Audio409614_PlaylistManager extends IntentService {
	/**
	 * Written on the worker thread through setStatus and read on the main thread in onDestroy, so
	 * volatile keeps those reads current. It starts as UNKNOWN, which is also what readStatus
	 * returns when nothing has been stored.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

	/**
	 * Static, so it outlives each service instance and is shared with getCurrentPlaylist and
	 * setCurrentPlaylist. It is set when a load or an expand succeeds and is the input that EXPAND
	 * and SAVE work on.
	 */
	private static Playlist currentPlaylist;
	
	/**
	 * Volatile because the worker thread creates these tasks while onStartCommand and onDestroy
	 * cancel them on the main thread. savePlaylist also reuses loadTask for saving.
	 */
	private volatile Playlist.PlaylistLoader loadTask;  
	private volatile Playlist.PlaylistExpander expandTask;
	
	/**
	 * Set by a CANCEL intent on the main thread and checked by the worker after a load and before
	 * an expand.
	 */
	private volatile boolean cancelled;
	
	private LocalBroadcastManager localBroadcastManager;

	/**
	 * These three helpers read the persisted status rather than the field, so callers need no
	 * reference to a running service instance.
	 */
	static boolean isExpanding(ContextWrapper context) {
		return (readStatus(context) == PlaylistStatus.EXPANDING);
	}
	
	static boolean isSavingOrExpanding(ContextWrapper context) {
		PlaylistStatus status = readStatus(context);
		return status == PlaylistStatus.SAVING ||
			   status == PlaylistStatus.EXPANDING;
	}
	
	static boolean isLoadingOrExpanding(ContextWrapper context) {
		PlaylistStatus status = readStatus(context);
		return status == PlaylistStatus.LOADING ||
			   status == PlaylistStatus.EXPANDING;
	}

	public Audio409614_PlaylistManager() {
		super("Audio409614_PlaylistManager");
	}

	@Override
	public void onCreate() {
		super.onCreate();
		
		localBroadcastManager = LocalBroadcastManager.getInstance(this);
	}
	
	@Override
	public void onDestroy() {
		// While a save is in progress, loadTask holds the saving loader, so it is not cancelled.
		// Only a load that is pending or running is marked cancelled.
		if(status != PlaylistStatus.SAVING) {
			if (loadTask != null && (loadTask.isPending() || loadTask.isRunning())) {
				loadTask.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
			}
		}
		
		if (expandTask != null && (expandTask.isPending() || expandTask.isRunning())) {
			expandTask.cancel();
		}

		super.onDestroy();
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			final String action = intent.getAction();
			// CANCEL is acted on here, on the main thread, because onHandleIntent takes intents
			// one after another and would reach this one only after the current job had finished.
			if (ACTION_CANCEL.equals(action)) {
	   			this.cancelled = true;
	   			
	   			if(loadTask != null) {
	   				loadTask.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
	   			}
	   			
	  			if(expandTask != null) {
	  				expandTask.cancel();
	  			}
	  			
	  			stopSelf();
			}
		}
		
		// Every intent, CANCEL included, is still passed on and queued; the CANCEL branch in
		// onHandleIntent does nothing.
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			final String action = intent.getAction();
			if (ACTION_LOAD.equals(action)) {
				// LOADING is stored first, so isLoadingOrExpanding is true for the whole load.
				// loadPlaylist then replaces it with FRESH, STALE, NOT_FOUND or ERROR_LOADING.
				setStatus(PlaylistStatus.LOADING);
				final String filename = intent.getStringExtra(EXTRA_FILENAME);
				// Without this extra, a file older than ONE_DAY_MILLISECS counts as stale.
				final long maxAgeMillisecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, ONE_DAY_MILLISECS);
				
				if(filename != null && !"".equals(filename)) {
					final Playlist playlist = loadPlaylist(filename, maxAgeMillisecs);
					// A cancel from any source (the flag, the loader or the expander) overrides
					// the load result and ends in CANCELLED_LOADING plus an error broadcast.
					// Otherwise a null playlist, for example from a stale, missing or unreadable
					// file, produces the not-loaded broadcast with that status.
					if(!cancelled && (loadTask == null || !loadTask.isCancelled()) && (expandTask == null || !expandTask.isCancelled())) {
						if(playlist != null) {
							broadcastPlaylistLoaded(filename, playlist);
						} else {
							broadcastPlaylistNotLoaded(filename);
						}
					} else {
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
					}
				} else {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				}
			} else if (ACTION_EXPAND.equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);
				// EXPAND works on the playlist left current by an earlier load, expand or
				// setCurrentPlaylist. If there is none, it ends in ERROR_EXPANDING and an error
				// broadcast with neither a filename nor an id.
				final Playlist curPlaylist = currentPlaylist;
				
				if(curPlaylist != null) {
					final String playlistId = curPlaylist.id;
					// Each resource id is 0 when its extra is absent.
					final int filesArrayResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
					final int titlesArrayResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
					final int descriptionsArrayResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
					final int trackTypesArrayResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
					final String filename = intent.getStringExtra(EXTRA_FILENAME);
					
					// A save after expanding needs the flag to be true and the filename not to be
					// the empty string; the flag defaults to false.
					final boolean saveAfterExpanding = (! "".equals(filename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false));
					
					Playlist expandedPlaylist = null;
					
					// A cancel that arrived before this point stops the expand before any
					// resources are read.
					if(cancelled) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, curPlaylist.id);
						return;
					}
					else if(curPlaylist != null) {
						Resources r = this.getResources();
						if(r != null) {
							// must create a new PlaylistExpander and provide the playlist to expand:
							expandTask = new Playlist.PlaylistExpander(curPlaylist.id, curPlaylist.title);
							if(expandTask != null) {
								final String[] files = r.getStringArray(filesArrayResId);
								final String[] titles = r.getStringArray(titlesArrayResId);
								final String[] descriptions = r.getStringArray(descriptionsArrayResId);
								final String[] trackTypes = r.getStringArray(trackTypesArrayResId);
								// The new tracks come from the arrays, but the description,
								// activity class, author and image URL are copied from the current
								// playlist, so the rebuilt playlist keeps them.
								expandTask.description = curPlaylist.description;
								expandTask.activityClassName = curPlaylist.activityClassName;
								expandTask.author = curPlaylist.author;
								expandTask.imageUrl = curPlaylist.imageUrl;
								
								expandedPlaylist = expandTask
									.addTracks(files, titles, descriptions, trackTypes)
									.build();
							}
	
						}
					}
	
					// Cancellation is checked before the result, so a cancelled expand reports
					// CANCELLED_EXPANDING even if build returned a playlist.
					if(expandTask != null && expandTask.isCancelled()) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlistId);
					} else if(expandedPlaylist == null) {
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, playlistId);
					} else {
						// EXPANDED is stored before the broadcast, so receivers that check the
						// status see it. broadcastPlaylistExpanded also makes the expanded
						// playlist current.
						setStatus(PlaylistStatus.EXPANDED);
						
						AudioService.onPlaylistExpanded(curPlaylist);
	
						if(expandedPlaylist != null) {
							broadcastPlaylistExpanded(expandedPlaylist);
						}
	
						// A follow-on save moves the status on to SAVING and then to SAVED or
						// ERROR_SAVING.
						if(saveAfterExpanding) {
							savePlaylist(expandedPlaylist, filename);
						}
					}
	
				} else {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);					
				}
			} else if (ACTION_SAVE.equals(action)) {
				setStatus(PlaylistStatus.SAVING);
				// SAVE writes whichever playlist is current at this moment; if there is none,
				// savePlaylist reports ERROR_SAVING.
				final Playlist playlist = currentPlaylist;
				final String filename = intent.getStringExtra(EXTRA_FILENAME);

				savePlaylist(playlist, filename);
			} else if (ACTION_CANCEL.equals(action)) {
	   			// task has been cancelled from onStartCommand -- nothing further to do here
			}
		}
	}

	/**
	 * Needs a non-null playlist and a filename that is neither null nor empty. Success stores
	 * SAVED and broadcasts the filename; a bad argument or an IOException falls through to
	 * ERROR_SAVING and an error broadcast.
	 */
	private void savePlaylist(Playlist playlist, String filename) {
		if (playlist != null && filename != null && ! "".equals(filename)) {
			setStatus(PlaylistStatus.SAVING);
			// Kept in loadTask, which is why onDestroy leaves loadTask alone while the status is
			// SAVING.
			loadTask = new Playlist.PlaylistLoader(playlist);
			if(loadTask == null) {
				return;
			}
			try {
				loadTask.save(this, filename);
				setStatus(PlaylistStatus.SAVED);
				broadcastPlaylistSaved(filename);
				return;
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		setStatus(PlaylistStatus.ERROR_SAVING);
		broadcastError(filename, null);				
	}

	/**
	 * All later changes to status pass through here. The field is updated for this instance, and
	 * the name is committed to shared preferences for readStatus; commit writes synchronously, so
	 * the stored value is current once this returns.
	 */
	private void setStatus(PlaylistStatus status) {
		this.status = status;
		writeStatusPref(STATUS_PREF, status);
	}
	
	private void broadcastPlaylistLoaded(String filename, Playlist playlist) {
		/*
		PLAYLIST_LOADED	Event sent after a playlist has been loaded (before it has been expanded)
		PLAYLIST_NOT_LOADED	Event sent if a playlist could not be loaded
		PLAYLIST_SAVED	Event sent after a playlist has been successfully saved
		 */
		if(playlist != null) {
			Intent intent = new Intent();
			intent.setAction(BROADCAST_PLAYLIST_LOADED);
			intent.addCategory(Intent.CATEGORY_DEFAULT);
			// The loaded playlist becomes current before the broadcast, so a receiver that calls
			// getCurrentPlaylist gets it.
			currentPlaylist = playlist;
			intent.putExtra(EXTRA_FILENAME, filename);
			intent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
			localBroadcastManager.sendBroadcast(intent);
		}
	}

	private void broadcastPlaylistExpanded(Playlist playlist) {
		/*
		PLAYLIST_EXPANDED	Event sent after a playlist has been expanded, but before it has been saved
		 */

		if(playlist != null) {
			Intent intent = new Intent();
			intent.setAction(BROADCAST_PLAYLIST_EXPANDED);
			intent.addCategory(Intent.CATEGORY_DEFAULT);
			currentPlaylist = playlist;
			intent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
			localBroadcastManager.sendBroadcast(intent);
		}
	}

	private void broadcastPlaylistSaved(String filename) {
		/*
		PLAYLIST_SAVED	Event sent after a playlist has been successfully saved
		 */

		Intent intent = new Intent();
		intent.setAction(BROADCAST_PLAYLIST_SAVED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_FILENAME, filename);
		localBroadcastManager.sendBroadcast(intent);
	}

	private void broadcastPlaylistNotLoaded(String filename) {
		/*
		PLAYLIST_NOT_LOADED	Event sent if a playlist could not be loaded
		 */

		Intent intent = new Intent();
		intent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		// status holds whatever loadPlaylist last stored, such as STALE or NOT_FOUND, which tells
		// receivers why nothing was loaded.
		intent.putExtra(EXTRA_STATUS, status.name());
		intent.putExtra(EXTRA_FILENAME, filename);
		localBroadcastManager.sendBroadcast(intent);
	}
	
	private void broadcastError(String filename, String playlistId) {
		/*
		ERROR	Event sent in response to an error
		 */
		Intent intent = new Intent();
		intent.setAction(BROADCAST_ERROR);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		// The filename and the playlist id are added only when they are given, so receivers must
		// treat both as optional; the status tells which step failed.
		intent.putExtra(EXTRA_STATUS, status.name());
		if(filename != null) {
			intent.putExtra(EXTRA_FILENAME, filename);
		}
		if(playlistId != null) {
			intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		}
		localBroadcastManager.sendBroadcast(intent);
	}
	
	/**
	 * Returns the playlist only when the loader neither failed nor was cancelled and its timestamp
	 * falls within maxAgeMillisecs. In every other case it returns null, with the reason stored as
	 * the status.
	 */
	private Playlist loadPlaylist(String filename, long maxAgeMillisecs) {
		Playlist playlist = null;

		loadTask = new Playlist.PlaylistLoader();
		if(loadTask == null) {
			return playlist;
		}
		try {
			// The time is taken before loading, so the time spent reading the file does not count
			// toward the age.
			long nowMillisecs = System.currentTimeMillis();
			loadTask.load(this, filename);
			
			if(!loadTask.isCancelled() && !loadTask.isFailed()) {
				long t = loadTask.timestamp;
				// With the default one-day limit of 86,400,000 ms, a file stamped two hours ago
				// has an age of 7,200,000 and is FRESH. A timestamp in the future gives a negative
				// age and is STALE unless the limit is zero or less.
				long ageMillisecs = nowMillisecs - t;
				
				// a max age of zero or less accepts a playlist of any age
				if(maxAgeMillisecs <= 0L || (ageMillisecs >= 0L && ageMillisecs <= maxAgeMillisecs)) {
					playlist = loadTask.getPlaylist(this);
					setStatus(PlaylistStatus.FRESH);
					AudioService.onPlaylistLoaded(playlist);
				} else {
					setStatus(PlaylistStatus.STALE);
				}
			}
		} catch (FileNotFoundException e) {
			// A missing file is reported as NOT_FOUND, separately from other read errors.
			setStatus(PlaylistStatus.NOT_FOUND);
		} catch (IOException e) {
			e.printStackTrace();
			setStatus(PlaylistStatus.ERROR_LOADING);
		}
		return playlist;
	}

	private void writeStatusPref(String key, PlaylistStatus status) {
		SharedPreferences prefs = this.getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
		if(prefs != null) {
	    	SharedPreferences.Editor editor = prefs.edit();
	    	if(editor != null) {
	    		editor.putString(key, status.name());
	    		editor.commit();
	    	}
		}
	}
	
	static PlaylistStatus readStatus(ContextWrapper context) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
		if(prefs != null && prefs.contains(STATUS_PREF)) {
	    	// A key that was never written yields UNKNOWN without calling valueOf.
	    	status = PlaylistStatus.valueOf(prefs.getString(STATUS_PREF, PlaylistStatus.UNKNOWN.name()));
		}
		return status;
	}
	
	/**
	 * Every ACTION_ and BROADCAST_ constant begins with this prefix; the EXTRA_ names do not,
	 * because they leave out Audio409614.
	 */
	public static String getActionPrefix() {
		return "com.mivorio.dev468896.app500418." + "Audio409614" + ".PlaylistManager.";
	}
	
	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}
	
	static void setCurrentPlaylist(Playlist playlist) {
		currentPlaylist = playlist;
	}
	
	/**
     * Builds an intent that asks this service to load the playlist from the
     * given file, whatever the age of that file.
     *
     * @see IntentService
     */
	static Intent createLoadIntent(Context context, String filename) {
		Intent intent = new Intent(ACTION_LOAD, null, context, Audio409614_PlaylistManager.class);
		intent.putExtra(EXTRA_FILENAME, filename);
		intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
		return intent;
	}

	private static final String ACTION_LOAD = "com.mivorio.dev468896.app500418.Audio409614.PlaylistManager.action.LOAD";
	private static final String ACTION_CANCEL = "com.mivorio.dev468896.app500418.Audio409614.PlaylistManager.action.CANCEL";
	private static final String ACTION_SAVE = "com.mivorio.dev468896.app500418.Audio409614.PlaylistManager.action.SAVE";
	private static final String ACTION_EXPAND = "com.mivorio.dev468896.app500418.Audio409614.PlaylistManager.action.EXPAND";


	private static final String EXTRA_FILENAME = "com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME";
	private static final String EXTRA_MAX_AGE_MILLISECS = "com.mivorio.dev468896.app500418.PlaylistManager.extra.MAX_AGE_MILLISECS";
	private static final String EXTRA_PLAYLIST_ID = "com.mivorio.dev468896.app500418.PlaylistManager.extra.PLAYLIST_ID";

	private static final String EXTRA_FILES_RES_ID = "com.mivorio.dev468896.app500418.PlaylistManager.extra.FILES_RES_ID";
	private static final String EXTRA_TITLES_RES_ID = "com.mivorio.dev468896.app500418.PlaylistManager.extra.TITLES_RES_ID";
	private static final String EXTRA_DESCRIPTIONS_RES_ID = "com.mivorio.dev468896.app500418.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	private static final String EXTRA_TRACK_TYPES_RES_ID = "com.mivorio.dev468896.app500418.PlaylistManager.extra.TRACK_TYPES_RES_ID";
	private static final String EXTRA_SAVE_AFTER_EXPANDING = "com.mivorio.dev468896.app500418.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

	private static final String EXTRA_STATUS = "com.mivorio.dev468896.app500418.PlaylistManager.extra.STATUS";

	private static final String BROADCAST_PLAYLIST_LOADED = "com.mivorio.dev468896.app500418.Audio409614.PlaylistManager.broadcast.PLAYLIST_LOADED";
	private static final String BROADCAST_PLAYLIST_SAVED = "com.mivorio.dev468896.app500418.Audio409614.PlaylistManager.broadcast.PLAYLIST_SAVED";
	private static final String BROADCAST_PLAYLIST_NOT_LOADED = "com.mivorio.dev468896.app500418.Audio409614.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
	private static final String BROADCAST_ERROR = "com.mivorio.dev468896.app500418.Audio409614.PlaylistManager.broadcast.ERROR";
	private static final String BROADCAST_PLAYLIST_EXPANDED = "com.mivorio.dev468896.app500418.Audio409614.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
	
	/**
	 * One preferences file, shared by every service instance and by the static status helpers.
	 */
	private static final String PREFS_NAME = "com.mivorio.dev468896.app500418.Audio409614.PlaylistManager";
	private static final String STATUS_PREF = "STATUS";
	/**
	 * 1000 × 60 × 60 × 24 = 86,400,000 ms, the default max age for LOAD.
	 */
	private static final long ONE_DAY_MILLISECS = 1000L * 60L * 60L * 24L;
}
