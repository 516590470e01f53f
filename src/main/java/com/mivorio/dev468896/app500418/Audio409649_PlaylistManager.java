/*
 * Runs as a background IntentService that loads, expands, saves and cancels one shared playlist,
 * handling queued intents one at a time on a worker thread and reporting each outcome through
 * local broadcasts. Progress is kept both in the volatile status field and in a private
 * SharedPreferences key, so other components can query it through readStatus and the is helpers
 * without binding. The working playlist lives in a static field: broadcastStatus sets it before
 * announcing LOADED or EXPANDED, and EXPAND and SAVE read it, so a LOAD or setCurrentPlaylist must
 * come first. CANCEL is handled in onStartCommand on the main thread, which flags the running
 * loader or expander at once instead of waiting in the queue.
 */
package com.mivorio.dev468896.app500418;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Audio409649_PlaylistManager extends IntentService {

	private static final String ACTION_PREFIX = "com.mivorio.dev468896.app500418.Audio409649.PlaylistManager.";
	
	/**
	 * Status is persisted here so it can still be read after this service instance is destroyed.
	 */
	private static final String STATUS_PREFS_NAME = "com.mivorio.dev468896.app500418.Audio409649.PlaylistManager";
	private static final String KEY_PLAYLIST_STATUS = "STATUS";
	
	private static final String EXTRA_PREFIX = "com.mivorio.dev468896.app500418.PlaylistManager.extra.";
	private static final String EXTRA_FILENAME = EXTRA_PREFIX + "FILENAME";
	private static final String EXTRA_MAX_AGE_MILLISECS = EXTRA_PREFIX + "MAX_AGE_MILLISECS";
	private static final String EXTRA_FILES_RES_ID = EXTRA_PREFIX + "FILES_RES_ID";
	private static final String EXTRA_TITLES_RES_ID = EXTRA_PREFIX + "TITLES_RES_ID";
	private static final String EXTRA_DESCRIPTIONS_RES_ID = EXTRA_PREFIX
			+ "DESCRIPTIONS_RES_ID";
	private static final String EXTRA_TRACK_TYPES_RES_ID = EXTRA_PREFIX
			+ "TRACK_TYPES_RES_ID";
	private static final String EXTRA_SAVE_AFTER_EXPANDING = EXTRA_PREFIX + "SAVE_AFTER_EXPANDING";
	private static final String EXTRA_STATUS = EXTRA_PREFIX + "STATUS";
	private static final String EXTRA_PLAYLIST_ID = EXTRA_PREFIX + "PLAYLIST_ID";
	
	public static final String ACTION_LOAD = ACTION_PREFIX + "action.LOAD";
	public static final String ACTION_EXPAND = ACTION_PREFIX + "action.EXPAND";	
	public static final String ACTION_SAVE = ACTION_PREFIX + "action.SAVE";
	public static final String ACTION_CANCEL = ACTION_PREFIX + "action.CANCEL";
	
	public static final String BROADCAST_PREFIX = ACTION_PREFIX + "broadcast.";	
    public static final String BROADCAST_PLAYLIST_LOADED = BROADCAST_PREFIX + "PLAYLIST_LOADED";
    public static final String BROADCAST_PLAYLIST_NOT_LOADED = BROADCAST_PREFIX + "PLAYLIST_NOT_LOADED";
    public static final String BROADCAST_PLAYLIST_EXPANDED = BROADCAST_PREFIX + "PLAYLIST_EXPANDED";
    public static final String BROADCAST_PLAYLIST_SAVED = BROADCAST_PREFIX + "PLAYLIST_SAVED";       
    public static final String BROADCAST_ERROR = BROADCAST_PREFIX + "ERROR";
    
    private android.support.v4.content.LocalBroadcastManager broadcastManager;
    
	/**
	 * These fields are written on the worker thread in onHandleIntent and read or changed on the
	 * main thread in onStartCommand and onDestroy, so they are volatile.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	private volatile boolean cancelled;
	private volatile Playlist.PlaylistLoader loader;
	private volatile Playlist.PlaylistExpander expander;

	/**
	 * Static, so the playlist outlives the service instance and is shared with callers of
	 * getCurrentPlaylist and setCurrentPlaylist.
	 */
	private static Playlist loadedPlaylist;

	public static String getActionPrefix() {
		return ACTION_PREFIX;
	}

	static Playlist getCurrentPlaylist() {
		return loadedPlaylist;
	}

	
	/**
	 * A max age of 0 turns off the staleness check in loadPlaylist; the 24-hour default applies
	 * only to LOAD intents built without this extra.
	 */
	static Intent createLoadIntent(Context packageContext, String fileName) {
		Intent intent = new Intent(ACTION_LOAD, null, packageContext,
				Audio409649_PlaylistManager.class);
		intent.putExtra(EXTRA_FILENAME, fileName);
		intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
		
		return intent;
	}

	static boolean isExpanding(ContextWrapper packageContext) {
		return readStatus(packageContext) == PlaylistStatus.EXPANDING;
	}

	static boolean isLoadingOrExpanding(ContextWrapper packageContext) {
		PlaylistStatus status = readStatus(packageContext);
		return (status == PlaylistStatus.LOADING) || (status == PlaylistStatus.EXPANDING);
	}

	static boolean isSavingOrExpanding(ContextWrapper packageContext) {
		PlaylistStatus status = readStatus(packageContext);
		return (status == PlaylistStatus.SAVING) || (status == PlaylistStatus.EXPANDING);
	}

	static void setCurrentPlaylist(Playlist loadedPlaylist) {
		Audio409649_PlaylistManager.loadedPlaylist = loadedPlaylist;
	}

	/**
	 * Returns UNKNOWN when the key was never written; valueOf relies on the stored string being an
	 * enum name, which is all that writeStatusPref stores.
	 */
	static PlaylistStatus readStatus(ContextWrapper packageContext) {
        PlaylistStatus result = PlaylistStatus.UNKNOWN;
        SharedPreferences settings = packageContext.getSharedPreferences(STATUS_PREFS_NAME, MODE_PRIVATE);
        if (settings != null && settings.contains(KEY_PLAYLIST_STATUS)) {
            result = PlaylistStatus.valueOf(
                    settings.getString(KEY_PLAYLIST_STATUS, PlaylistStatus.UNKNOWN.name()));
        }
        
        return result;
    }

	/**
	 * commit writes synchronously, so once this returns, readStatus from another component sees
	 * the new status.
	 */
	private void setStatus(PlaylistStatus status) {
        this.status = status;
        writeStatusPref(KEY_PLAYLIST_STATUS, status);
    }
    
    private void writeStatusPref(String key, PlaylistStatus val) {
        SharedPreferences settings = getSharedPreferences(STATUS_PREFS_NAME, MODE_PRIVATE);
        if (settings == null) {
            return;
        }
        
        SharedPreferences.Editor ed = settings.edit();
        if (ed != null) {
            ed.putString(key, val.name());
            ed.commit();
        }
    }

    public Audio409649_PlaylistManager() {
		super("Audio409649_PlaylistManager");
	}

	@Override
    public void onCreate() {
		super.onCreate();
		// Get the local broadcast manager instance
        broadcastManager = android.support.v4.content.LocalBroadcastManager.getInstance(this);
	}

	@Override
    public void onDestroy() {
		// A loader made by savePlaylist is left running while status is SAVING, so destroying the
		// service does not cut off a save, whereas a loading loader is marked CANCELLED.
		if (status != PlaylistStatus.SAVING && loader != null
				&& (loader.isPending() || loader.isRunning())) {
			loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
		}

		if (expander != null
				&& (expander.isPending() || expander.isRunning())) {
			expander.cancel();
		}        

		super.onDestroy();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
        // This runs on the main thread before the intent is queued, which lets a cancel reach a
        // load or expansion that is blocking the worker thread; the CANCEL intent still goes to
        // super and is later ignored by onHandleIntent.
        if (intent != null) {
            String action = intent.getAction();
            if (ACTION_CANCEL.equals(action)) {
            	// cancel right away instead of waiting for onHandleIntent
            	this.cancelled = true;
            	if (loader != null) {
            		loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
            	}
            	if (expander != null) {
            		expander.cancel();
            	}
            	
            	// stop the service
            	stopSelf();
            }
        }

        return super.onStartCommand(intent, flags, startId);
    }

	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent == null) {
			return;
		}
		final String action = intent.getAction();
		if (ACTION_LOAD.equals(action)) {
			// load
			setStatus(PlaylistStatus.LOADING);

			final String fileName = intent.getStringExtra(EXTRA_FILENAME);
			// 86400000 ms is 24 h × 3600 s × 1000 ms.
			final long maxAgeMillis = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS,
					86400000L); // defaults to 24 hours

			if (fileName == null || "".equals(fileName)) {
				// load error
				setStatus(PlaylistStatus.ERROR_LOADING);
				broadcastError(fileName, null);
			} else {
				final Playlist result = loadPlaylist(fileName, maxAgeMillis);
				// Cancellation is checked before the result, so a playlist that finished loading
				// while a cancel arrived is reported as CANCELLED_LOADING, overwriting the FRESH
				// status set in loadPlaylist.
				if (cancelled
						|| ((loader != null && loader.isCancelled()))
						|| ((expander != null && expander.isCancelled()))) {
					setStatus(PlaylistStatus.CANCELLED_LOADING);
					broadcastError(fileName, null);                	
				} else if (result != null) { // success
					if (result != null) {
						// broadcastStatus also stores result as the shared loadedPlaylist before
						// sending.
						broadcastStatus(BROADCAST_PLAYLIST_LOADED, fileName, result);
					}
				} else {
					// not loaded
					// wasn't cancelled and there is no cancelled error
		            Intent broadcastIntent = new Intent();
		            broadcastIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
		            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		            broadcastIntent.putExtra(EXTRA_STATUS, status.name());
		            broadcastIntent.putExtra(EXTRA_FILENAME, fileName);	         
		            broadcastManager.sendBroadcast(broadcastIntent);
				}
			}
		} else if (ACTION_EXPAND.equals(action)) {
			// expand
			
			setStatus(PlaylistStatus.EXPANDING);

			// Read once into a local so the whole expansion works on one playlist even if
			// setCurrentPlaylist replaces the field meanwhile.
			final Playlist sourcePlaylist = loadedPlaylist;
			if (sourcePlaylist == null) {
				setStatus(PlaylistStatus.ERROR_EXPANDING);
				broadcastError(null, null);
				return;
			}
            String playlistId = sourcePlaylist.id;
			Playlist expandedPlaylist = null;
			// Each id defaults to 0, so callers must supply all four array resource ids for
			// getStringArray below to find them.
			final int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
			final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
			final int descResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);            
			final int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
			final String fileName = intent.getStringExtra(EXTRA_FILENAME);
			// A missing filename gives null, and !"".equals(null) is true, so the flag alone can
			// enable saving; savePlaylist then reports ERROR_SAVING for the null name.
			final boolean saveAfterExpanding = !"".equals(fileName)
					&& intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);

			if (cancelled) {
				setStatus(PlaylistStatus.CANCELLED_EXPANDING);
				broadcastError(null, sourcePlaylist.id);
				return;
			} else if (sourcePlaylist != null) {
				final Resources res = getResources();         			
				if (res != null) {
					// The expander is kept in the field so onStartCommand or onDestroy can cancel
					// it while addTracks and build run.
					expander = new Playlist.PlaylistExpander(sourcePlaylist.id,
							sourcePlaylist.title);
					if (expander != null) {
						String[] files = res.getStringArray(filesResId);
						String[] titles = res.getStringArray(titlesResId);
						String[] desc = res.getStringArray(descResId);
						String[] trackTypes = res.getStringArray(trackTypesResId);
						// Metadata is copied from the source playlist, while the tracks come from
						// the four parallel resource arrays.
						expander.description = sourcePlaylist.description;
						expander.imageUrl = sourcePlaylist.imageUrl;
						expander.author = sourcePlaylist.author;
						expander.link = sourcePlaylist.link;
						expander.activityClassName = sourcePlaylist.activityClassName;
						expandedPlaylist = expander.addTracks(files, titles, desc, trackTypes).build();
					}
				}
			}
			// A cancel takes precedence even when build already returned a playlist.
			if (expander != null && expander.isCancelled()) {
				setStatus(PlaylistStatus.CANCELLED_EXPANDING);
				broadcastError(null, playlistId);
			} else if (expandedPlaylist != null) {
				setStatus(PlaylistStatus.EXPANDED);
				// AudioService is given the source playlist, and broadcastStatus then installs the
				// expanded one as loadedPlaylist before listeners are told.
				AudioService.onPlaylistExpanded(sourcePlaylist);
				
				if (expandedPlaylist != null) {
					broadcastStatus(BROADCAST_PLAYLIST_EXPANDED, null, expandedPlaylist);
				}

				// The save runs after the EXPANDED broadcast, so listeners get EXPANDED and then
				// SAVED or ERROR, and status passes EXPANDED, SAVING, SAVED.
				if (saveAfterExpanding) {
					savePlaylist(expandedPlaylist, fileName);
				}
			} else {
				setStatus(PlaylistStatus.ERROR_EXPANDING);
				broadcastError(null, playlistId);
			}              
		} else if (ACTION_SAVE.equals(action)) {
			// save          
			setStatus(PlaylistStatus.SAVING);

			// Saves whatever playlist is current at this moment; if none is loaded, savePlaylist
			// reports ERROR_SAVING.
			final Playlist sourcePlaylist = loadedPlaylist;
			final String fileName = intent.getStringExtra(EXTRA_FILENAME);
            
            savePlaylist(sourcePlaylist, fileName);
		} else if (ACTION_CANCEL.equals(action)) {
			// cancel (handled in onStartCommand)
		}
	}
	
	// end: IntentService callbacks

	private Playlist loadPlaylist(String fileName, long maxAgeMillis) {
		// Stays UNKNOWN unless an exception is caught, and only a changed value is written at the
		// end, so success and staleness keep the status set inside the try.
		PlaylistStatus currentStatus = PlaylistStatus.UNKNOWN;
		Playlist result = null;
		// Stored in the shared field before load starts so a cancel can reach it mid-load.
		loader = new Playlist.PlaylistLoader();
		if (loader != null) {
			try {
				// get current time for comparison
				final long now = System.currentTimeMillis();
	            loader.load(this, fileName);
                if (!loader.isCancelled() && !loader.isFailed()) {
                    // check the age of the playlist
                    long fileAgeMillis = now - loader.timestamp;
                    // Zero or negative max age skips the age check and accepts any timestamp.
                    if (maxAgeMillis > 0) {
                        if (fileAgeMillis < 0 || fileAgeMillis > maxAgeMillis) {
                            setStatus(PlaylistStatus.STALE);
                            return result;
                        }
                    }
                    result = loader.getPlaylist(this);
                    setStatus(PlaylistStatus.FRESH);
                    // AudioService is told only on a fresh load; the caller broadcasts afterwards
                    // unless a cancel was seen.
                    AudioService.onPlaylistLoaded(result);
                }
			} catch (FileNotFoundException e) {
				currentStatus = PlaylistStatus.NOT_FOUND;
			} catch (IOException e) {
				e.printStackTrace();
				currentStatus = PlaylistStatus.ERROR_LOADING;
			}
		}

		// record the error status
        if (currentStatus != PlaylistStatus.UNKNOWN) {
            setStatus(currentStatus);
        }

        return result;
	}
	
	/**
	 * Reports SAVED with a SAVED broadcast on success; a null playlist, null or empty name, or
	 * IOException gives ERROR_SAVING with an error broadcast.
	 */
	private void savePlaylist(Playlist sourcePlaylist, String fileName) {
        boolean doBroadcastError = false;
        if (sourcePlaylist != null && fileName != null
                && !"".equals(fileName)) {
            setStatus(PlaylistStatus.SAVING);
            // Replaces the shared loader field with one wrapping the playlist to save; onDestroy
            // leaves it alone because status is SAVING.
            loader = new Playlist.PlaylistLoader(
                    sourcePlaylist);
            if (loader != null) {
                try {
                	loader.save(this, fileName);
                	setStatus(PlaylistStatus.SAVED);
                	broadcastPlaylistSaved(fileName);
				} catch (IOException e) {
					doBroadcastError = true;
					e.printStackTrace();
				}
            }
        } else {
            doBroadcastError = true;
        }

        if (doBroadcastError) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(fileName, null);
        }		
	}
	
	private void broadcastPlaylistSaved(String fileName) {
		Intent broadcastIntent = new Intent();
        broadcastIntent.setAction(BROADCAST_PLAYLIST_SAVED);
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        broadcastIntent.putExtra(EXTRA_FILENAME, fileName);	         
        broadcastManager.sendBroadcast(broadcastIntent);		
	}

	private void broadcastStatus(String statusBroadcast, String fileName, Playlist playlist) {
		Intent broadcastIntent = new Intent();
        broadcastIntent.setAction(statusBroadcast);
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        if (playlist != null) {
        	// The playlist becomes the shared loadedPlaylist before listeners are notified, so
        	// receivers can fetch it through getCurrentPlaylist.
        	loadedPlaylist = playlist;
        }
        if (fileName != null) {
        	broadcastIntent.putExtra(EXTRA_FILENAME, fileName);
        }
        if (playlist != null) {
        	broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
        }
        broadcastManager.sendBroadcast(broadcastIntent);		
	}

	private void broadcastError(String fileName, String playlistId) {
		Intent broadcastIntent = new Intent();
        broadcastIntent.setAction(BROADCAST_ERROR);
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        // The current status tells receivers which stage failed or was cancelled, for example
        // CANCELLED_EXPANDING or ERROR_SAVING.
        broadcastIntent.putExtra(EXTRA_STATUS, status.name());
        if (fileName != null) {
        	broadcastIntent.putExtra(EXTRA_FILENAME, fileName);
        }
        if (playlistId != null) {
        	broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }
        broadcastManager.sendBroadcast(broadcastIntent);
	}
}
