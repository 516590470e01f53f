/*
 * Runs playlist load, expand and save requests one at a time on the IntentService worker thread,
 * and reports each outcome through local broadcasts. onHandleIntent dispatches on the intent
 * action. A load reads a file through a Playlist.PlaylistLoader and checks its age. An expand
 * rebuilds the current playlist from four string-array resources with a Playlist.PlaylistExpander
 * and may then save it. A store writes the current playlist to a file. Each step records a
 * PlaylistStatus both in a field and in shared preferences, so the static helpers can read
 * progress from any Context. The loaded or expanded playlist lives in a static field shared across
 * instances, and cancel requests are acted on in onStartCommand on the main thread rather than
 * waiting in the queue.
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

public class Podcast_1604905852_721b8ab411_PlaylistManager extends IntentService {

	/**
	 * Name of the private preferences file that holds the persisted status under the STATUS key.
	 */
	public static final String PLAYLISTS_PREFS_NAME = "com.mivorio.dev468896.app500418.Podcast_1604905852_721b8ab411.PlaylistManager";
    /**
     * Common prefix of every action and broadcast name below, also returned by getActionPrefix.
     */
    public static final String ACTION_PREFIX = "com.mivorio.dev468896.app500418.Podcast_1604905852_721b8ab411.PlaylistManager.";
    
    public static final String ACTION_LOAD = ACTION_PREFIX + "action.LOAD";
    public static final String ACTION_STORE = ACTION_PREFIX + "action.SAVE";
    public static final String ACTION_EXPAND = ACTION_PREFIX + "action.EXPAND";
    public static final String ACTION_CANCEL = ACTION_PREFIX + "action.CANCEL";

    public static final String BROADCAST_PLAYLIST_LOADED = ACTION_PREFIX + "broadcast.PLAYLIST_LOADED";
    public static final String BROADCAST_PLAYLIST_NOT_LOADED = ACTION_PREFIX + "broadcast.PLAYLIST_NOT_LOADED";
    public static final String BROADCAST_PLAYLIST_EXPANDED = ACTION_PREFIX + "broadcast.PLAYLIST_EXPANDED";
    public static final String BROADCAST_PLAYLIST_SAVED = ACTION_PREFIX + "broadcast.PLAYLIST_SAVED";
    public static final String BROADCAST_ERROR = ACTION_PREFIX + "broadcast.ERROR";

    public static final String EXTRA_FILENAME = "com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME";
    /**
     * Read by the load action, which uses one day (86400000 ms) when the extra is absent; a value
     * of zero or less turns the age check off.
     */
    public static final String EXTRA_MAX_AGE_MILLISECS = "com.mivorio.dev468896.app500418.PlaylistManager.extra.MAX_AGE_MILLISECS";
    public static final String EXTRA_PLAYLIST_ID = "com.mivorio.dev468896.app500418.PlaylistManager.extra.PLAYLIST_ID";
    public static final String EXTRA_STATUS = "com.mivorio.dev468896.app500418.PlaylistManager.extra.STATUS";
    /**
     * The four resource ids are read with a default of 0 by the expand action.
     */
    public static final String EXTRA_FILES_RES_ID = "com.mivorio.dev468896.app500418.PlaylistManager.extra.FILES_RES_ID";
    public static final String EXTRA_TITLES_RES_ID = "com.mivorio.dev468896.app500418.PlaylistManager.extra.TITLES_RES_ID";
    public static final String EXTRA_DESCRIPTIONS_RES_ID = "com.mivorio.dev468896.app500418.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    public static final String EXTRA_TRACK_TYPES_RES_ID = "com.mivorio.dev468896.app500418.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    public static final String EXTRA_SAVE_AFTER_EXPANDING = "com.mivorio.dev468896.app500418.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
	
    private static final String PREFS_KEY_STATUS = "STATUS";
    
	/**
	 * Shared by every instance and by the static accessors. It is set after a successful load or
	 * expand, or through setCurrentPlaylist, and read by the expand and store actions.
	 */
	private static Playlist currentPlaylist;
	/**
	 * These fields are volatile because the worker thread writes them, while onStartCommand and
	 * onDestroy read them on the main thread to cancel work in progress.
	 */
	private volatile Playlist.PlaylistLoader loadTask;
	private volatile Playlist.PlaylistExpander expander;
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	/**
	 * Set only in onStartCommand and never cleared in this class, so once set, any later load or
	 * expand handled by this instance reports cancellation.
	 */
	private volatile boolean cancelled;
    private LocalBroadcastManager localBroadcastManager;

    public Podcast_1604905852_721b8ab411_PlaylistManager() {
        super("Podcast_1604905852_721b8ab411_PlaylistManager");
    }

    /**
     * Passes a max age of 0, so the loaded playlist is accepted whatever its saved timestamp.
     */
    static Intent createLoadIntent(Context context, String filename) {
    	Intent intent = new Intent(ACTION_LOAD, null, context, Podcast_1604905852_721b8ab411_PlaylistManager.class);
    	intent.putExtra(EXTRA_FILENAME, filename);
    	intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
    	return intent;
    }
    
    /**
     * Returns null when the file is missing, stale, unreadable, or the loader reports cancelled or
     * failed. In those last two cases no status is set here, so the status stays at the caller's
     * LOADING.
     */
    private Playlist loadPlaylist(String filename, long maxAge) {
        Playlist playlist = null;
        
        // Load the playlist. If this raises an exception then set the playlist state appropriately
        loadTask = new Playlist.PlaylistLoader();
        if (loadTask != null) {
            try {
                // Time is taken before the load, so age is measured from when the request started.
                // For example, with maxAge 86400000 and a timestamp 90000000 ms earlier, the age
                // exceeds the limit and the playlist is STALE. A timestamp 5000 ms in the future
                // gives an age of -5000, which is also STALE.
                long currentTime = System.currentTimeMillis();
                
                // Load the playlist from storage
                loadTask.load(this, filename);
                
                // Assuming that the load wasn't cancelled, build the playlist (otherwise there isn't one returned)
                if (!loadTask.isCancelled() && !loadTask.isFailed()) {
                    // Check that the time the playlist was saved isn't outside the 'allowable' time period
                    // Don't assume the device time is updated properly so, for example, if the time created is in the future then don't accept the playlist!
                    long creationAge = currentTime - loadTask.timestamp;
                    // A negative age (saved in the future) or one above the allowable age makes the playlist stale
                    if (maxAge > 0 && (creationAge < 0 || creationAge > maxAge)) {
                        setStatus(PlaylistStatus.STALE);
                    }
                    // Otherwise the playlist is good to go ...
                    else {
                        // Only this branch yields a playlist, and AudioService is told before the
                        // caller broadcasts.
                        playlist = loadTask.getPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                        AudioService.onPlaylistLoaded(playlist);
                    }
                }
            }
            catch (FileNotFoundException e) {
                // Playlist file doesn't exist
                setStatus(PlaylistStatus.NOT_FOUND);
            }
            catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        
        return playlist;
    }
    
    /**
     * Static so other components can poll progress without a service instance. A missing key gives
     * UNKNOWN; a stored name is turned back into the enum with valueOf.
     */
    static PlaylistStatus readStatus(ContextWrapper context) {
    	PlaylistStatus status = PlaylistStatus.UNKNOWN;
        SharedPreferences prefs = context.getSharedPreferences(PLAYLISTS_PREFS_NAME, Context.MODE_PRIVATE);
        if (prefs != null && prefs.contains(PREFS_KEY_STATUS)) {
        	status = PlaylistStatus.valueOf(prefs.getString(PREFS_KEY_STATUS, PlaylistStatus.UNKNOWN.name()));
        }
        return status;
    }
    
	public static String getActionPrefix() {
		return ACTION_PREFIX;
	}
	
	static void setCurrentPlaylist(Playlist playlist) {
		currentPlaylist = playlist;
	}
	
    /**
     * On success the status is set to SAVED and BROADCAST_PLAYLIST_SAVED is sent. A null playlist,
     * a null or empty filename, or an IOException falls through to ERROR_SAVING and
     * BROADCAST_ERROR, with the filename attached only if it is non-null.
     */
    private void savePlaylist(Playlist playlist, String filename) {
        if (playlist != null && filename != null && !"".equals(filename)) {
            setStatus(PlaylistStatus.SAVING);

            loadTask = new Playlist.PlaylistLoader(playlist);
            if (loadTask == null) {
                return;
            }
            try {
                loadTask.save(this, filename);
                setStatus(PlaylistStatus.SAVED);
                broadcastPlaylistSaved(filename);
                // Returning here skips the shared error path below.
                return;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(filename, null);
    }

    /**
     * The field feeds the EXTRA_STATUS of broadcasts, and the preference feeds readStatus.
     */
    private void setStatus(PlaylistStatus status) {
    	this.status = status;
    	saveStatus(PREFS_KEY_STATUS, status);
    }
    
	private void broadcastPlaylistSaved(String filename) {
        Intent reply = new Intent();
        reply.setAction(Podcast_1604905852_721b8ab411_PlaylistManager.BROADCAST_PLAYLIST_SAVED);
        reply.addCategory(Intent.CATEGORY_DEFAULT);
        reply.putExtra(EXTRA_FILENAME, filename);
        localBroadcastManager.sendBroadcast(reply);
	}

	/**
	 * commit writes synchronously, so a readStatus call made right after setStatus sees the new
	 * value.
	 */
	private void saveStatus(String key, PlaylistStatus status) {
    	SharedPreferences prefs = getSharedPreferences(PLAYLISTS_PREFS_NAME, Context.MODE_PRIVATE);
    	if (prefs != null) {
    		SharedPreferences.Editor editor = prefs.edit();
    		if (editor != null) {
    			editor.putString(key, status.name());
    			editor.commit();
    		}
    	}
	}
	
	/**
	 * Carries the current status name, so receivers can tell which failure or cancellation
	 * occurred; the filename and playlist id are added only when non-null.
	 */
	private void broadcastError(String filename, String playlistId) {
        Intent reply = new Intent();
        reply.setAction(Podcast_1604905852_721b8ab411_PlaylistManager.BROADCAST_ERROR);
        reply.addCategory(Intent.CATEGORY_DEFAULT);
        reply.putExtra(EXTRA_STATUS, status.name());
        if (filename != null) {
            reply.putExtra(EXTRA_FILENAME, filename);
        }
        if (playlistId != null) {
            reply.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }
        localBroadcastManager.sendBroadcast(reply);
	}

	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}

	/**
	 * This check and the two below read the persisted status rather than the instance field, so
	 * they work from any component that has a ContextWrapper.
	 */
	static boolean isExpanding(ContextWrapper context) {
    	PlaylistStatus status = readStatus(context);
    	return (status == PlaylistStatus.EXPANDING);
    }

	static boolean isLoadingOrExpanding(ContextWrapper context) {
    	PlaylistStatus status = readStatus(context);
    	return (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING);
    }

	static boolean isSavingOrExpanding(ContextWrapper context) {
    	PlaylistStatus status = readStatus(context);
    	return (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING);
    }

    @Override
	public void onCreate() {
		super.onCreate();
		// Must be set before onHandleIntent runs, since every reply goes through it.
		localBroadcastManager = LocalBroadcastManager.getInstance(this);
	}

	@Override
	public void onDestroy() {
        // A loader in progress is marked cancelled unless the status is SAVING, so a running save
        // is left to finish; a pending or running expander is always cancelled.
        if (status != PlaylistStatus.SAVING && loadTask != null && (loadTask.isPending() || loadTask.isRunning())) {
            loadTask.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
        }
        if (expander != null && (expander.isPending() || expander.isRunning())) {
            expander.cancel();
        }
		super.onDestroy();
	}
    
	@Override
	protected void onHandleIntent(Intent intent) {
        // Handles load, expand and save requests (cancelling is handled in onStartCommand)
        if (intent != null) {
            final String action = intent.getAction();
            
            if (ACTION_LOAD.equals(action)) {
                // LOADING is recorded first, so isLoadingOrExpanding reports true for the whole
                // load, including the filename check.
                setStatus(PlaylistStatus.LOADING);
                String filename = intent.getStringExtra(EXTRA_FILENAME);
                // Defaults to one day
                long maxAge = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 86400000L);
                
                // No filename so error
                if (filename == null || "".equals(filename)) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                    return;
                }
                
                // Load the playlist
                Playlist playlist = loadPlaylist(filename, maxAge);

                // If cancelled while loading or expanding then report the cancellation as an error
                if (cancelled || (loadTask != null && loadTask.isCancelled()) || (expander != null && expander.isCancelled())) {
                    setStatus(PlaylistStatus.CANCELLED_LOADING);
                    broadcastError(filename, null);
                    return;
                }
                
                // Broadcast that the playlist could not be loaded
                if (playlist == null) {
                    // The status sent here is NOT_FOUND, STALE or ERROR_LOADING, or still LOADING
                    // when the loader failed without an exception.
                    Intent reply = new Intent();
                    reply.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                    reply.addCategory(Intent.CATEGORY_DEFAULT);
                    reply.putExtra(EXTRA_STATUS, status.name());
                    reply.putExtra(EXTRA_FILENAME, filename);
                    localBroadcastManager.sendBroadcast(reply);
                    return;
                }

                // Broadcast that the playlist was loaded
                if (playlist != null) {
                    Intent reply = new Intent();
                    reply.setAction(Podcast_1604905852_721b8ab411_PlaylistManager.BROADCAST_PLAYLIST_LOADED);
                    reply.addCategory(Intent.CATEGORY_DEFAULT);
                    // The static field is updated before the broadcast, so receivers calling
                    // getCurrentPlaylist see the new playlist.
                    currentPlaylist = playlist;
                    reply.putExtra(EXTRA_FILENAME, filename);
                    reply.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
                    localBroadcastManager.sendBroadcast(reply);
                }
            } else if (ACTION_EXPAND.equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);
                // Expand the playlist and save it to file if needed
                Playlist playlist = null;
                String playlistId = null;

                // Obtain the current playlist
                Playlist currentPlaylist = Podcast_1604905852_721b8ab411_PlaylistManager.currentPlaylist;
                // Expanding needs a playlist from an earlier load, expand or setCurrentPlaylist.
                if (currentPlaylist == null) {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                    return;
                }
                playlistId = currentPlaylist.id;

                // Each id must name a string-array resource, because Resources.getStringArray
                // throws Resources.NotFoundException for an unknown id, including the default 0.
                int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);

                String filename = intent.getStringExtra(EXTRA_FILENAME);
                // Saving happens only when the save flag is set and the filename is not the empty
                // string.
                boolean doSave = !"".equals(filename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false) ? true : false;

                // If cancelled then don't do anything to expander but notify caller that it was cancelled
                if (cancelled) {
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, currentPlaylist.id);
                    return;
                }

                // Otherwise, check that can expand
                else if (currentPlaylist != null) {
                    Resources res = getResources();
                    if (res != null) {
                        // Reset the expander then use it to expand the playlist
                        expander = new Playlist.PlaylistExpander(currentPlaylist.id, currentPlaylist.title);
                        if (expander != null) {
                            String[] files = res.getStringArray(filesResId);
                            String[] titles = res.getStringArray(titlesResId);
                            String[] descriptions = res.getStringArray(descriptionsResId);
                            String[] trackTypes = res.getStringArray(trackTypesResId);

                            // Copy the playlist's properties to the expander
                            expander.author = currentPlaylist.author;
                            expander.imageUrl = currentPlaylist.imageUrl;
                            expander.description = currentPlaylist.description;
                            expander.link = currentPlaylist.link;
                            expander.activityClassName = currentPlaylist.activityClassName;

                            playlist = expander.addTracks(files, titles, descriptions, trackTypes).build();
                        }
                    }
                }

                // If cancelled do not continue
                if (expander != null && expander.isCancelled()) {
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, playlistId);
                    return;
                }

                // If successful then process the playlist as normal
                if (playlist != null) {
                    setStatus(PlaylistStatus.EXPANDED);

                    // The local currentPlaylist hides the static field, so AudioService receives
                    // the playlist as it was before expansion; the static field is replaced just
                    // below.
                    AudioService.onPlaylistExpanded(currentPlaylist);

                    // If the playlist is not null (it won't be from above) report status of newly expanded playlist
                    if (playlist != null) {
                        Intent reply = new Intent();
                        reply.setAction(Podcast_1604905852_721b8ab411_PlaylistManager.BROADCAST_PLAYLIST_EXPANDED);
                        reply.addCategory(Intent.CATEGORY_DEFAULT);
                        Podcast_1604905852_721b8ab411_PlaylistManager.currentPlaylist = playlist;
                        reply.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
                        localBroadcastManager.sendBroadcast(reply);
                    }

                    // Store the playlist if required
                    if (doSave) {
                        // savePlaylist moves the status on to SAVING, then SAVED or ERROR_SAVING,
                        // so the persisted status no longer reads EXPANDED once saving has run.
                        savePlaylist(playlist, filename);
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, playlistId);
                }
            } else if (ACTION_STORE.equals(action)) {
                setStatus(PlaylistStatus.SAVING);
                // Uses the static current playlist; if none exists, savePlaylist reports
                // ERROR_SAVING.
                savePlaylist(currentPlaylist, intent.getStringExtra(EXTRA_FILENAME));
            } else if (ACTION_CANCEL.equals(action)) {
                // Cancelling is handled in onStartCommand
            }
		}
	}

	@Override
	public int onStartCommand(Intent intent, final int flags, final int startId) {
        if (intent != null) {
            String action = intent.getAction();
            // Runs on the main thread as soon as the intent is delivered, while the worker may be
            // partway through a request. It raises the flag, marks the loader's state and cancels
            // the expander.
            if (ACTION_CANCEL.equals(action)) {
                // Mark as cancelled and ask the loader task and the expander, if any, to cancel
                cancelled = true;
                if (loadTask != null) {
                    loadTask.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
                }
                if (expander != null) {
                    expander.cancel();
                }
                // The cancel intent is still passed to super below, which queues it, and
                // onHandleIntent ignores it when its turn comes.
                this.stopSelf();
            }
        }
        return super.onStartCommand(intent, flags, startId);
	}

}
