/*
 * Runs playlist requests on the IntentService worker thread, one at a time: it loads a playlist
 * from a file, expands the current playlist with tracks from resource arrays, and saves it to a
 * file. Results go out as local broadcasts. Each status change is written both to a field and to
 * SharedPreferences, so other components can query it through the static read helpers. The
 * playlist that was loaded or expanded is kept in a static field, and expand and save both read
 * it, so a load or setCurrentPlaylist must come first. Cancel requests are intercepted on the main
 * thread in onStartCommand, so they can flag a loader or expander that is still running.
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

public class Audio409623_PlaylistManager extends IntentService {
	/**
	 * Preferences file that holds the last status under PREFS_STATUS; setStatus writes it and
	 * readStatus reads it.
	 */
	private static final String PREFS_NAME = "com.mivorio.dev468896.app500418.Audio409623.PlaylistManager";
	private static final String PREFS_STATUS = "STATUS";

	/**
	 * onHandleIntent dispatches on these actions; onStartCommand also acts on CANCEL before the
	 * request is queued.
	 */
	private static final String ACTION_LOAD = "com.mivorio.dev468896.app500418.Audio409623.PlaylistManager.action.LOAD";
	private static final String ACTION_EXPAND = "com.mivorio.dev468896.app500418.Audio409623.PlaylistManager.action.EXPAND";
	private static final String ACTION_SAVE = "com.mivorio.dev468896.app500418.Audio409623.PlaylistManager.action.SAVE";
	private static final String ACTION_CANCEL = "com.mivorio.dev468896.app500418.Audio409623.PlaylistManager.action.CANCEL";

	/**
	 * Every broadcast carries CATEGORY_DEFAULT; the error and not-loaded broadcasts also carry the
	 * status name in EXTRA_STATUS.
	 */
	private static final String BROADCAST_PLAYLIST_LOADED = "com.mivorio.dev468896.app500418.Audio409623.PlaylistManager.broadcast.PLAYLIST_LOADED";
	private static final String BROADCAST_PLAYLIST_NOT_LOADED = "com.mivorio.dev468896.app500418.Audio409623.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
	private static final String BROADCAST_PLAYLIST_EXPANDED = "com.mivorio.dev468896.app500418.Audio409623.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
	private static final String BROADCAST_PLAYLIST_SAVED = "com.mivorio.dev468896.app500418.Audio409623.PlaylistManager.broadcast.PLAYLIST_SAVED";
	private static final String BROADCAST_ERROR = "com.mivorio.dev468896.app500418.Audio409623.PlaylistManager.broadcast.ERROR";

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
	 * One day in milliseconds (24 * 60 * 60 * 1000 = 86,400,000), used when a load intent has no
	 * max-age extra.
	 */
	private static final long DEFAULT_MAX_AGE_MILLISECS = 86400000L;
	
	/**
	 * Volatile because the worker thread writes it while onDestroy on the main thread reads it.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	/**
	 * Only a cancel request sets this; it then stays true for the life of this service instance.
	 */
	private volatile boolean cancelled = false;
	private LocalBroadcastManager broadcastManager = null;
	/**
	 * Static, so it outlives the service instance; it is the input for expand and save, and other
	 * components read it through getCurrentPlaylist.
	 */
	private static Playlist sharedPlaylist = null;  // This is a shared resource

	/**
	 * These hold the latest loader and expander so that cancel and onDestroy, on the main thread,
	 * can flag them; savePlaylist also reuses the loader field.
	 */
	private volatile Playlist.PlaylistLoader loader = null;
	private volatile Playlist.PlaylistExpander expander = null;

    public Audio409623_PlaylistManager() {
        super("Audio409623_PlaylistManager");
    }

    /**
     * Prefix shared by every action and broadcast name, so a receiver can match all of them.
     */
    public static String getActionPrefix() {
    	return "com.mivorio.dev468896.app500418.Audio409623.PlaylistManager.";
    }

    /**
     * Returns UNKNOWN when no status has been stored; valueOf throws IllegalArgumentException if
     * the stored name is not a PlaylistStatus constant.
     */
    static PlaylistStatus readStatus(ContextWrapper contextWrapper) {
    	PlaylistStatus status = PlaylistStatus.UNKNOWN;
        SharedPreferences prefs = contextWrapper.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        if (prefs != null && prefs.contains(PREFS_STATUS)) {
			String name = prefs.getString(PREFS_STATUS, PlaylistStatus.UNKNOWN.name());
			status = PlaylistStatus.valueOf(name);
        }
		return status;
    }
    
    static boolean isLoadingOrExpanding(ContextWrapper contextWrapper) {
    	PlaylistStatus status = readStatus(contextWrapper);
    	// EXPANDING counts as loading here and also as saving in isSavingOrExpanding, because an expand
    	// request may save right after expanding.
    	return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
    }
    
    static boolean isExpanding(ContextWrapper contextWrapper) {
    	PlaylistStatus status = readStatus(contextWrapper);
    	return status == PlaylistStatus.EXPANDING;
    }
    
    static boolean isSavingOrExpanding(ContextWrapper contextWrapper) {
    	PlaylistStatus status = readStatus(contextWrapper);
    	return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
    }
    
    static Playlist getCurrentPlaylist() {
    	return sharedPlaylist;
    }
    
    static void setCurrentPlaylist(Playlist playlist) {
    	sharedPlaylist = playlist;
    }
    
    /**
     * A max age of 0 makes loadPlaylist accept data of any age; intents built without this extra
     * get the one-day default instead.
     */
    static Intent createLoadIntent(Context context, String playlistFileName) {
        Intent serviceIntent = new Intent(ACTION_LOAD,
                null, context, Audio409623_PlaylistManager.class);
        serviceIntent.putExtra(EXTRA_FILENAME, playlistFileName);
        serviceIntent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L); // 0 disables the age check
        return serviceIntent;
    }
    
	@Override
	public void onCreate() {
		super.onCreate();
		// Broadcasts are sent through this manager, so no request can report anything before
		// onCreate has run.
		broadcastManager = LocalBroadcastManager.getInstance(this);
	}

	@Override
	public void onDestroy() {
		// While status is SAVING the loader belongs to savePlaylist, so it is left alone; the
		// expander is flagged in any state.
		if (status != PlaylistStatus.SAVING) {
			if (loader != null && (loader.isPending() || loader.isRunning())) {
				loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
			}
		}
		if (expander != null && (expander.isPending() || expander.isRunning())) {
			expander.cancel();
		}

		super.onDestroy();
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// This runs on the main thread before the intent is queued, so a cancel reaches the
		// running loader or expander at once. The intent still goes to super and ends in the empty
		// CANCEL branch of onHandleIntent.
		if (intent != null)  {
			final String action = intent.getAction();
			if (ACTION_CANCEL.equals(action)) {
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

	/**
	 * Creates a fresh loader, reads the file and accepts the data only if it passes the age check;
	 * on success it sets FRESH and notifies AudioService. A cancelled or failed load sets no
	 * status and returns null, so the status stays LOADING.
	 */
	private Playlist loadPlaylist(String playlistFileName, long maxAgeMilliSecs) {
		loader = new Playlist.PlaylistLoader();
		PlaylistStatus errStatus = null;
		Playlist playlist = null;
		if (loader != null) {
			try {
				// The time is taken before loading, so time spent reading the file does not count
				// toward the data's age.
				long now = System.currentTimeMillis();
				loader.load(this, playlistFileName);
				if (!loader.isCancelled() && !loader.isFailed()) {
					long dataAgeMilliSecs = now - loader.timestamp;
					// Example: with a max age of 86,400,000 and a timestamp 90,000,000 ms before
					// now, the age exceeds the limit and the result is STALE. A timestamp in the
					// future gives a negative age, which is STALE as well.
					if (maxAgeMilliSecs <= 0 || (dataAgeMilliSecs >= 0 && dataAgeMilliSecs <= maxAgeMilliSecs)) {
						playlist = loader.getPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
						AudioService.onPlaylistLoaded(playlist);
					} else {
						errStatus = PlaylistStatus.STALE;
					}
				}
			} catch (FileNotFoundException e) {
				errStatus = PlaylistStatus.NOT_FOUND;
			} catch (IOException e) {
				e.printStackTrace();
				errStatus = PlaylistStatus.ERROR_LOADING;
			}
		}
		if (errStatus != null) {
			setStatus(errStatus);
		}
		return playlist;
	}
	
	// Status stuff	
    private void broadcastError(String playlistFileName, String playListId) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_ERROR);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_STATUS, status.name());
        if (playlistFileName != null) {
        	intent.putExtra(EXTRA_FILENAME, playlistFileName);
        }
        if (playListId != null) {
        	intent.putExtra(EXTRA_PLAYLIST_ID,  playListId);
        }
        broadcastManager.sendBroadcast(intent);
	}
	
	private void saveStatus(String key, PlaylistStatus status) {
		SharedPreferences prefs = getSharedPreferences(PREFS_NAME, 
				Context.MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString(key, status.name());
				// commit writes synchronously, so readStatus in another component sees the new
				// value as soon as this returns.
				editor.commit();
			}
		}
	}

	/**
	 * Keeps the in-memory status and the persisted status in step.
	 */
	private void setStatus(PlaylistStatus status) {
		this.status = status;
		saveStatus(PREFS_STATUS, status);
	}
	
    private void broadcastPlaylistSaved(String playlistFileName) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_PLAYLIST_SAVED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_FILENAME, playlistFileName);
        broadcastManager.sendBroadcast(intent);
	}
	
	private void savePlaylist(Playlist playlist, String playlistFileName) {
		// A null playlist (for example, a save before any load) or a missing file name reports
		// ERROR_SAVING without creating a loader.
		if (playlist == null || playlistFileName == null || "".equals(playlistFileName)) {
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(playlistFileName, null);
			return;
		}
		setStatus(PlaylistStatus.SAVING);
		// Replaces the loader field, so a later cancel flags this save loader; onDestroy skips it
		// while the status is SAVING.
		loader = new Playlist.PlaylistLoader(playlist);
		if (loader == null) {
			return;
		}
		try {
			loader.save(this, playlistFileName);
			setStatus(PlaylistStatus.SAVED);
			broadcastPlaylistSaved(playlistFileName);
			// Returning here skips the error reporting below, which only a thrown IOException
			// reaches.
			return;
		} catch (IOException e) {
			e.printStackTrace();
		}
		setStatus(PlaylistStatus.ERROR_SAVING);
		broadcastError(playlistFileName, null);
	}
	
	// End of status stuff

	@Override
    protected void onHandleIntent(Intent intent) {
        // A null intent carries no action, so it is ignored.
        if (intent == null)  {
			return;
		}

        final String action = intent.getAction();

        if (ACTION_LOAD.equals(action)) {
        	setStatus(PlaylistStatus.LOADING);
        	final String playlistFileName = 
        		intent.getStringExtra(EXTRA_FILENAME);
        	// createLoadIntent passes 0 here, which turns the age check off.
        	final long maxAgeMilliSecs =
        		intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 
        				DEFAULT_MAX_AGE_MILLISECS);
    		// An empty or missing name fails before any loader exists, and the broadcast may then
    		// carry no file name.
    		if (playlistFileName == null || "".equals(playlistFileName)) {
    			setStatus(PlaylistStatus.ERROR_LOADING);
    			broadcastError(playlistFileName, null);
    			return;
    		}
    		Playlist playlist = loadPlaylist(playlistFileName, maxAgeMilliSecs);
    		// Cancellation is checked first, so it overrides a playlist that did load;
    		// sharedPlaylist is then left unchanged. An expander that an earlier cancel flagged
    		// also counts.
    		if (cancelled || (loader != null && loader.isCancelled()) || (expander != null && expander.isCancelled())) {
				setStatus(PlaylistStatus.CANCELLED_LOADING);
	    		broadcastError(playlistFileName, null);
    		} else if (playlist != null) {
        		Intent broadcastIntent = new Intent();
        		broadcastIntent.setAction(BROADCAST_PLAYLIST_LOADED);
        		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        		// The shared playlist is replaced only when a load succeeds and was not cancelled.
        		sharedPlaylist = playlist;
        		broadcastIntent.putExtra(EXTRA_FILENAME,
        				playlistFileName);
        		broadcastIntent.putExtra(EXTRA_PLAYLIST_ID,
        				playlist.id);
        		broadcastManager.sendBroadcast(broadcastIntent);
    		} else {
				// EXTRA_STATUS holds whatever loadPlaylist left: NOT_FOUND, STALE, ERROR_LOADING,
				// or still LOADING when the loader reported failure without an exception.
				Intent broadcastIntent = new Intent();
				broadcastIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
				broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
				broadcastIntent.putExtra(EXTRA_STATUS,
						status.name());
				broadcastIntent.putExtra(EXTRA_FILENAME,
						playlistFileName);
				broadcastManager.sendBroadcast(broadcastIntent);    			
    		}
        } else if (ACTION_EXPAND.equals(action)) {
			setStatus(PlaylistStatus.EXPANDING);
			Playlist playlistIn = sharedPlaylist;
			if (playlistIn == null) {
				setStatus(PlaylistStatus.ERROR_EXPANDING);
				broadcastError(null, null);
				return;
			}
			Playlist playlist = null;
			String playlistId = playlistIn.id;
			// Each resource id defaults to 0 when its extra is missing.
			int filesRid = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
			int titlesRid = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
			int descrsRid = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
			int trackTypesRid = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
			String fileName = intent.getStringExtra(EXTRA_FILENAME);
			// A null file name also gives true here, because "".equals(null) is false; with
			// save-after-expanding set, savePlaylist then reports ERROR_SAVING.
			boolean saveF = !("".equals(fileName));
			boolean saveAfterExpanding = intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
			saveF = saveF && saveAfterExpanding;
			
			if (cancelled) {
				setStatus(PlaylistStatus.CANCELLED_EXPANDING);
				broadcastError(null, playlistIn.id);
				return;
			} else {
				Resources resources = getResources();
				if (resources != null) {
					// The expander starts with the input playlist's id and title and copies its
					// other metadata below, so only the track list changes.
					expander = new Playlist.PlaylistExpander(playlistIn.id, playlistIn.title);
					if (expander != null) {
						String[] files = resources.getStringArray(filesRid),
							   titles = resources.getStringArray(titlesRid),
							   descrs = resources.getStringArray(descrsRid),
							   types = resources.getStringArray(trackTypesRid);
						expander.description = playlistIn.description;
						expander.author = playlistIn.author;
						expander.imageUrl = playlistIn.imageUrl;
						expander.activityClassName = playlistIn.activityClassName;
						// The four resource arrays are passed together as per-track files, titles,
						// descriptions and types.
						playlist = expander.addTracks(files, titles, descrs, types).build();
					}
				}
			}
			// A cancel flagged on the expander wins even when build returned a playlist.
			if (expander != null && expander.isCancelled()) {
				// Expanding failed & was cancelled
				setStatus(PlaylistStatus.CANCELLED_EXPANDING);
				broadcastError(null, playlistId);
			} else if (playlist != null) {
				setStatus(PlaylistStatus.EXPANDED);
				// AudioService receives the input playlist before the shared reference is replaced
				// by the expanded one.
				AudioService.onPlaylistExpanded(playlistIn);
				Intent broadcastIntent = new Intent();
				broadcastIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
				broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
				playlistIn = playlist;
				sharedPlaylist = playlistIn;
				broadcastIntent.putExtra(EXTRA_PLAYLIST_ID,
						playlistIn.id);
				broadcastManager.sendBroadcast(broadcastIntent);
				if (saveF) {
					// The save runs in the same request after the broadcast, so the status moves
					// from EXPANDED to SAVING and then to SAVED or ERROR_SAVING.
					savePlaylist(playlistIn, fileName);
				}
			} else {
				// Expanding failed
				setStatus(PlaylistStatus.ERROR_EXPANDING);
				broadcastError(null, playlistId);
			}
        } else if (ACTION_SAVE.equals(action)) {
			// savePlaylist sets SAVING again itself; a null shared playlist ends in ERROR_SAVING.
			setStatus(PlaylistStatus.SAVING);
			final String playlistFileName = intent.getStringExtra(EXTRA_FILENAME);
			savePlaylist(sharedPlaylist, playlistFileName);
        } else if (ACTION_CANCEL.equals(action)) {
        	// Cancelling is handled in onStartCommand
    	}
    }
}
