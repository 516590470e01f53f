/*
 * Runs playlist load, expand and save requests one at a time on a background worker thread, and
 * reports each outcome through local broadcasts. Each step records a PlaylistStatus in a volatile
 * field and also in private shared preferences, so readStatus and the is… helpers can be queried
 * from other components without binding to the service. A loaded or expanded playlist goes into
 * the static currentPlaylist, which the expand and save actions read, so a load or a
 * setCurrentPlaylist call must come first. Cancel requests arrive in onStartCommand on the main
 * thread, and the worker sees them through the cancelled flag and the loader and expander states.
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

public class Podcast_1604906024_3d4562de36_PlaylistManager extends IntentService {
	
	/**
	 * Last status given to setStatus. It is volatile because onDestroy reads it on the main thread
	 * while onHandleIntent writes it on the worker thread.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	
    private LocalBroadcastManager broadcaster;

    /**
     * Replaced at each load, save or expand. Volatile so that onStartCommand and onDestroy, on the
     * main thread, can mark the object the worker is using as cancelled.
     */
    private volatile Playlist.PlaylistLoader loader;
    private volatile Playlist.PlaylistExpander expander;
    
    /**
     * Set only by a cancel request and never reset, so every later load or expand handled by this
     * instance ends as cancelled.
     */
    private volatile boolean cancelled;
    
    /**
     * Static, so the playlist outlives a single service instance and is shared with package
     * callers through the getter and setter; it is the input to expand and save.
     */
    private static Playlist currentPlaylist;

    private static final String ACTION_PREFIX =
            "com.mivorio.dev468896.app500418.Podcast_1604906024_3d4562de36.PlaylistManager.";
    private static final String PREFS_NAME =
            "com.mivorio.dev468896.app500418.Podcast_1604906024_3d4562de36.PlaylistManager";

    private static final String ACTION_LOAD = ACTION_PREFIX + "action.LOAD";
    private static final String ACTION_SAVE = ACTION_PREFIX + "action.SAVE";
    private static final String ACTION_EXPAND = ACTION_PREFIX + "action.EXPAND";
    private static final String ACTION_CANCEL = ACTION_PREFIX + "action.CANCEL";
    
    private static final String BROADCAST_PREFIX = ACTION_PREFIX + "broadcast.";
    private static final String BROADCAST_PLAYLIST_LOADED = BROADCAST_PREFIX + "PLAYLIST_LOADED";
    private static final String BROADCAST_PLAYLIST_SAVED = BROADCAST_PREFIX + "PLAYLIST_SAVED";
    private static final String BROADCAST_PLAYLIST_EXPANDED = BROADCAST_PREFIX + "PLAYLIST_EXPANDED";
    private static final String BROADCAST_PLAYLIST_NOT_LOADED = BROADCAST_PREFIX + "PLAYLIST_NOT_LOADED";
    private static final String BROADCAST_ERROR = BROADCAST_PREFIX + "ERROR";
    
    /**
     * Extras use a shorter prefix than actions and broadcasts, so receivers must build extra keys
     * from this value, not from ACTION_PREFIX.
     */
    private static final String EXTRA_PREFIX = "com.mivorio.dev468896.app500418.PlaylistManager.";
    private static final String EXTRA_FILENAME = EXTRA_PREFIX + "extra.FILENAME";
    private static final String EXTRA_PLAYLIST_ID = EXTRA_PREFIX + "extra.PLAYLIST_ID";
    private static final String EXTRA_MAX_AGE_MILLISECS = EXTRA_PREFIX + "extra.MAX_AGE_MILLISECS";
    private static final String EXTRA_FILES_RES_ID = EXTRA_PREFIX + "extra.FILES_RES_ID";
    private static final String EXTRA_TITLES_RES_ID = EXTRA_PREFIX + "extra.TITLES_RES_ID";
    private static final String EXTRA_DESCRIPTIONS_RES_ID = EXTRA_PREFIX + "extra.DESCRIPTIONS_RES_ID";
    private static final String EXTRA_TRACK_TYPES_RES_ID = EXTRA_PREFIX + "extra.TRACK_TYPES_RES_ID";
    private static final String EXTRA_SAVE_AFTER_EXPANDING = EXTRA_PREFIX + "extra.SAVE_AFTER_EXPANDING";
    private static final String EXTRA_STATUS = EXTRA_PREFIX + "extra.STATUS";
    
    /**
     * Key under which saveStatus stores the status name and readStatus reads it back.
     */
    private static final String PROPERTY_STATUS = "STATUS";
    
	public Podcast_1604906024_3d4562de36_PlaylistManager() {
		super("Podcast_1604906024_3d4562de36_PlaylistManager");
	}
	
	/**
	 * Returns the same text as ACTION_PREFIX, so receivers can build the broadcast action names
	 * (this prefix, then "broadcast.", then the event name) for their intent filters.
	 */
	public static String getActionPrefix() {
		return "com.mivorio.dev468896.app500418.Podcast_1604906024_3d4562de36.PlaylistManager.";
	}
	
	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}
	
	static void setCurrentPlaylist(Playlist playlist) {
		currentPlaylist = playlist;
	}
	
	/**
	 * The max age of 0 turns off the staleness check in loadPlaylist. A load intent without this
	 * extra would get the one-day default read in onHandleIntent.
	 */
	static Intent createLoadIntent(Context context, String filename) {
	    Intent intent = new Intent(ACTION_LOAD, null, context, Podcast_1604906024_3d4562de36_PlaylistManager.class);
	    intent.putExtra(EXTRA_FILENAME, filename);
	    intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
	    return intent;
	}
	/**
	 * Falls back to UNKNOWN when the key is absent. valueOf throws IllegalArgumentException if the
	 * stored text names no PlaylistStatus constant.
	 */
	static PlaylistStatus readStatus(ContextWrapper context) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		if (prefs != null && prefs.contains(PROPERTY_STATUS)) {
			status = PlaylistStatus.valueOf(prefs.getString(PROPERTY_STATUS, 
					PlaylistStatus.UNKNOWN.name()));
		}
		return status;
	}

	static boolean isExpanding(ContextWrapper context) {
		PlaylistStatus status = readStatus(context);
		return (status == PlaylistStatus.EXPANDING);
	}
	
	/**
	 * Each helper reads the persisted status, so the answer reflects the last setStatus call from
	 * any instance, not a live check of the worker.
	 */
	static boolean isSavingOrExpanding(ContextWrapper context) {
		PlaylistStatus status = readStatus(context);
		return (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING);
	}
	
	static boolean isLoadingOrExpanding(ContextWrapper context) {
		PlaylistStatus status = readStatus(context);
		return (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING);
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		// Must be set here, before any onHandleIntent call sends a broadcast.
		broadcaster = LocalBroadcastManager.getInstance(this);
	}
	
	/**
	 * A load that is pending or running is marked cancelled unless the status is SAVING, so an
	 * in-progress file write is allowed to finish. A pending or running expander is cancelled
	 * whatever the status.
	 */
	@Override
	public void onDestroy() {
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
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_LOAD.equals(action)) {
            	setStatus(PlaylistStatus.LOADING);
            	final String filename = intent.getStringExtra(EXTRA_FILENAME);
            	// 86400000 ms is one day, used only when the extra is missing.
            	final long max_age = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 86400000L);
                if (filename == null || "".equals(filename)) {
                	setStatus(PlaylistStatus.ERROR_LOADING);
                	broadcastError(filename, null);
                    return;
                }
                Playlist playlist = loadPlaylist(filename, max_age);
                // Checked after loading because a cancel can arrive while loadPlaylist runs. Any
                // marker, including an expander cancelled earlier, gives CANCELLED_LOADING even if
                // a playlist was read, and currentPlaylist then stays unchanged.
                if (cancelled
                		|| (loader != null && loader.isCancelled())
                		|| (expander != null && expander.isCancelled())) {
                	setStatus(PlaylistStatus.CANCELLED_LOADING);
                	broadcastError(filename, null);
                    return;
                }
                // On success loadPlaylist has already set FRESH. currentPlaylist is replaced
                // before the broadcast so that receivers calling getCurrentPlaylist see the new
                // playlist.
                if (playlist != null) {
                	Intent broadcastIntent = null;
                	if (playlist != null) {
	                	broadcastIntent = new Intent();
	                	broadcastIntent.setAction(BROADCAST_PLAYLIST_LOADED);
	                    broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
	                    currentPlaylist = playlist;
	                    broadcastIntent.putExtra(EXTRA_FILENAME, filename);
	                	broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
	                    broadcaster.sendBroadcast(broadcastIntent);
                	}
                } else {
                	// A null result without cancellation means loadPlaylist set STALE, NOT_FOUND
                	// or ERROR_LOADING, or left LOADING when the loader reported failure. The
                	// status name is sent so receivers can tell these cases apart.
                	Intent broadcastIntent = new Intent();
                	broadcastIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                    broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    broadcastIntent.putExtra(EXTRA_STATUS, status.name());
                    broadcastIntent.putExtra(EXTRA_FILENAME, filename);
                    broadcaster.sendBroadcast(broadcastIntent);
                }
            } else if (ACTION_EXPAND.equals(action)) {
            	setStatus(PlaylistStatus.EXPANDING);
            	// Expanding works on whatever load or setCurrentPlaylist stored last; with nothing
            	// stored it ends as ERROR_EXPANDING.
            	Playlist originalPlaylist = currentPlaylist;
            	if (originalPlaylist == null) {
            		setStatus(PlaylistStatus.ERROR_EXPANDING);
            		broadcastError(null, null);
            		return;
            	}
            	Playlist expandedPlaylist = null;
            	String playlist_id = originalPlaylist.id;
            	// An absent extra yields 0, for which getStringArray throws
            	// Resources.NotFoundException.
            	final int files_id = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                final int titles_id = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                final int descriptions_id = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                final int types_id = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                // A missing (null) filename passes the empty-string test, so the save is still
                // attempted, and savePlaylist then reports ERROR_SAVING.
                final boolean save = (!"".equals(filename))
                        && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
            	if (cancelled) {
            		setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                	broadcastError(null, originalPlaylist.id);
                	return;
            	} else if (originalPlaylist != null) {
            		Resources resources = getResources();
            		if (resources != null) {
	            		// The expander copies the original playlist's id, title and metadata, then
	            		// receives four parallel arrays of files, titles, descriptions and track
	            		// types to build the expanded playlist.
	            		expander = new Playlist.PlaylistExpander(originalPlaylist.id, originalPlaylist.title);
	            		if (expander != null) {
		            		final String[] files = resources.getStringArray(files_id);
		                    final String[] titles = resources.getStringArray(titles_id);
		                    final String[] descriptions = resources.getStringArray(descriptions_id);
		                    final String[] types = resources.getStringArray(types_id);
		                    expander.description = originalPlaylist.description;
		                    expander.imageUrl = originalPlaylist.imageUrl;
		                    expander.author = originalPlaylist.author;
		                    expander.link = originalPlaylist.link;
		                    expander.activityClassName = originalPlaylist.activityClassName;
		                    expandedPlaylist = expander.addTracks(files, titles, descriptions, types).build();
	            		}
            		}
            	}
            	// Catches a cancel that arrived during addTracks or build.
            	if (expander != null && expander.isCancelled()) {
            		setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                	broadcastError(null, playlist_id);
                	return;
            	}
            	if (expandedPlaylist != null) {
            		setStatus(PlaylistStatus.EXPANDED);
            		// AudioService is told about the original playlist before currentPlaylist is
            		// replaced with the expanded one.
            		AudioService.onPlaylistExpanded(originalPlaylist);
                	Intent broadcastIntent = null;
                	if (expandedPlaylist != null) {
	                	broadcastIntent = new Intent();
	                	broadcastIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
	                    broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
	                    currentPlaylist = expandedPlaylist;
	                	broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, expandedPlaylist.id);
	                    broadcaster.sendBroadcast(broadcastIntent);
	            	}
                    // The save runs after the expanded broadcast and moves the status from
                    // EXPANDED through SAVING to SAVED or ERROR_SAVING.
                    if (save) {
                    	savePlaylist(expandedPlaylist, filename);
                    }
            	} else {
            		setStatus(PlaylistStatus.ERROR_EXPANDING);
                	broadcastError(null, playlist_id);
            	}
            } else if (ACTION_SAVE.equals(action)) {
            	// Saves whatever currentPlaylist holds; if it is null, savePlaylist reports
            	// ERROR_SAVING.
            	setStatus(PlaylistStatus.SAVING);
                String filename = intent.getStringExtra(EXTRA_FILENAME);
				savePlaylist(currentPlaylist, filename);
            } else if (ACTION_CANCEL.equals(action)) {
            	// Cancellation is handled in onStartCommand
            }
        }
    }
	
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
            	stopSelf();
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }
	
    /**
     * Stores the loader in the field so that a cancel or onDestroy can reach it during load. A
     * cancelled or failed load returns null without changing the status.
     */
    private Playlist loadPlaylist(String filename, long maxAgeMillis) {
    	Playlist playlist = null;
        loader = new Playlist.PlaylistLoader();
        if (loader != null) {
	        try {
	        	// The time is taken before loading, so age is measured from the request. Example:
	        	// with a max age of 86400000 and a timestamp two days old, age is 172800000, which
	        	// exceeds the limit, so the result is STALE and null. A timestamp in the future
	        	// gives a negative age, which is also STALE.
	        	long now = System.currentTimeMillis();
				loader.load(this, filename);
	        	if (loader.isCancelled() || loader.isFailed()) {
	        		return playlist;
	        	}
	        	long age = now - loader.timestamp;
	        	if (maxAgeMillis > 0
	        			&& (age < 0 || age > maxAgeMillis)) {
	        		setStatus(PlaylistStatus.STALE);
	        		return playlist;
	        	}
			    playlist = loader.getPlaylist(this);
            	setStatus(PlaylistStatus.FRESH);
			    AudioService.onPlaylistLoaded(playlist);
			} catch (FileNotFoundException e) {
            	setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException e) {
				e.printStackTrace();
            	setStatus(PlaylistStatus.ERROR_LOADING);
			}
        }
        return playlist;
    }

    /**
     * A null playlist or a null or empty filename fails before any file access.
     */
    private void savePlaylist(Playlist playlist, String filename) {
    	if (playlist == null
    			|| filename == null
    			|| "".equals(filename)) {
        	setStatus(PlaylistStatus.ERROR_SAVING);
        	broadcastError(filename, null);
            return;
        }
        setStatus(PlaylistStatus.SAVING);
        // Stored in the loader field, where onDestroy leaves it running while the status is
        // SAVING.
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

	private void broadcastPlaylistSaved(String filename) {
    	Intent broadcastIntent = new Intent();
    	broadcastIntent.setAction(BROADCAST_PLAYLIST_SAVED);
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        broadcastIntent.putExtra(EXTRA_FILENAME, filename);
        broadcaster.sendBroadcast(broadcastIntent);
	}

	/**
	 * Keeps the in-memory and persisted status in step. commit writes synchronously, so readStatus
	 * in another component sees the new value once this returns.
	 */
	private void setStatus(PlaylistStatus status) {
    	this.status = status;
    	saveStatus(PROPERTY_STATUS, status);
	}

	private void saveStatus(String key, PlaylistStatus status) {
		SharedPreferences prefs = this.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString(key, status.name());
				editor.commit();
			}
		}
	}
	
	/**
	 * Carries the current status name so receivers can tell which failure or cancellation
	 * happened. The filename and playlist id are added only when the caller has them.
	 */
	private void broadcastError(String filename, String playlist_id) {
    	Intent broadcastIntent = new Intent();
    	broadcastIntent.setAction(BROADCAST_ERROR);
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        broadcastIntent.putExtra(EXTRA_STATUS, status.name());
        if (filename != null) {
        	broadcastIntent.putExtra(EXTRA_FILENAME, filename);
        }
        if (playlist_id != null) {
        	broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlist_id);
        }
    	broadcaster.sendBroadcast(broadcastIntent);
	}
    
}
