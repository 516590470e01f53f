/*
 * Runs playlist loading, expansion from string-array resources and saving as an IntentService, so
 * onHandleIntent handles each intent in turn on one worker thread. Every step records a
 * PlaylistStatus both in a volatile field and in private shared preferences, which lets the static
 * is...() helpers answer from any context without a service instance. Results go out as local
 * broadcasts carrying the status name, the file name or the playlist id. The static
 * currentPlaylist links the actions: a load or an expand publishes into it, and a later expand or
 * save reads from it. A cancel intent is caught in onStartCommand before it is queued, and it sets
 * flags that the worker checks after each step.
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

public class Podcast_1604903647_ca9066e304_PlaylistManager extends IntentService {
    /**
     * onHandleIntent accepts these actions. Each one starts with the getActionPrefix() string, as
     * the broadcast actions below do.
     */
    public static final String ACTION_LOAD = "com.mivorio.dev468896.app500418.Podcast_1604903647_ca9066e304.PlaylistManager.action.LOAD";
    public static final String ACTION_EXPAND = "com.mivorio.dev468896.app500418.Podcast_1604903647_ca9066e304.PlaylistManager.action.EXPAND";
    public static final String ACTION_SAVE = "com.mivorio.dev468896.app500418.Podcast_1604903647_ca9066e304.PlaylistManager.action.SAVE";
    public static final String ACTION_CANCEL = "com.mivorio.dev468896.app500418.Podcast_1604903647_ca9066e304.PlaylistManager.action.CANCEL";

    /**
     * Name of the private preferences file that holds the STATUS entry. readStatus and
     * saveStatusToPrefs must use the same name, or readers will see UNKNOWN.
     */
    static final String PREFS_NAME = "com.mivorio.dev468896.app500418.Podcast_1604903647_ca9066e304.PlaylistManager";

    static final String STATUS_PREF_NAME = "STATUS";
    
    /**
     * Sent for failed and cancelled actions alike. Receivers tell them apart by EXTRA_STATUS,
     * which is set just before sending.
     */
    public static final String ERROR_BROADCAST_ACTION =
            "com.mivorio.dev468896.app500418.Podcast_1604903647_ca9066e304.PlaylistManager.broadcast.ERROR";

    public static final String PLAYLIST_LOADED_BROADCAST_ACTION =
            "com.mivorio.dev468896.app500418.Podcast_1604903647_ca9066e304.PlaylistManager.broadcast.PLAYLIST_LOADED";
    public static final String PLAYLIST_NOT_LOADED_BROADCAST_ACTION =
            "com.mivorio.dev468896.app500418.Podcast_1604903647_ca9066e304.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";

    public static final String PLAYLIST_EXPANDED_BROADCAST_ACTION =
            "com.mivorio.dev468896.app500418.Podcast_1604903647_ca9066e304.PlaylistManager.broadcast.PLAYLIST_EXPANDED";

    public static final String PLAYLIST_SAVED_BROADCAST_ACTION =
            "com.mivorio.dev468896.app500418.Podcast_1604903647_ca9066e304.PlaylistManager.broadcast.PLAYLIST_SAVED";

    /**
     * The extra keys use a shorter prefix than the actions and broadcasts, so getActionPrefix()
     * does not match them.
     */
    public static final String EXTRA_FILENAME = "com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME";
    public static final String EXTRA_MAX_AGE_MILLISECS = "com.mivorio.dev468896.app500418.PlaylistManager.extra.MAX_AGE_MILLISECS";
    public static final String EXTRA_PLAYLIST_ID = "com.mivorio.dev468896.app500418.PlaylistManager.extra.PLAYLIST_ID";
    public static final String EXTRA_FILES_RES_ID = "com.mivorio.dev468896.app500418.PlaylistManager.extra.FILES_RES_ID";
    public static final String EXTRA_TITLES_RES_ID = "com.mivorio.dev468896.app500418.PlaylistManager.extra.TITLES_RES_ID";
    public static final String EXTRA_DESCRIPTIONS_RES_ID = "com.mivorio.dev468896.app500418.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    public static final String EXTRA_TRACK_TYPES_RES_ID = "com.mivorio.dev468896.app500418.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    public static final String EXTRA_SAVE_AFTER_EXPANDING = "com.mivorio.dev468896.app500418.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
    public static final String EXTRA_STATUS = "com.mivorio.dev468896.app500418.PlaylistManager.extra.STATUS";

    /**
     * Staleness limit used when a load intent has no EXTRA_MAX_AGE_MILLISECS: 24 * 3600000 =
     * 86,400,000 ms.
     */
    private static final int DEFAULT_AGE_HOURS = 24;

    /**
     * Volatile because onHandleIntent writes it on the worker thread, while onDestroy reads it on
     * the main thread to avoid cancelling a save.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    
	/**
	 * The tasks of the current action are kept in fields so that onStartCommand and onDestroy can
	 * cancel them from the main thread. savePlaylist also stores its saver in loadTask, which is
	 * why onDestroy checks for SAVING first.
	 */
	private volatile Playlist.PlaylistLoader loadTask;
    private volatile Playlist.PlaylistExpander expandTask;
    
	/**
	 * Set by a cancel intent and not reset anywhere in this class. Once it is set, every later
	 * load or expand in this service instance is reported as cancelled.
	 */
	private volatile boolean cancelled;
	
	private    LocalBroadcastManager broadcaster;
	
    /**
     * Static, so it outlives each service instance, since an IntentService stops once its queue is
     * empty. Callers share it through getCurrentPlaylist and setCurrentPlaylist.
     */
    private static Playlist currentPlaylist;

    public Podcast_1604903647_ca9066e304_PlaylistManager() {
        super("Podcast_1604903647_ca9066e304_PlaylistManager");
    }

    /**
     * Returns an intent for an action to load the specified playlist file.
     *
     * @param context Context about which a playlist should be loaded
     * @param filename File name for the playlist to be loaded
     */
    static Intent createLoadIntent(Context context, String filename) {
        // The explicit component class sends this intent to this service, and ACTION_LOAD selects
        // the load branch in onHandleIntent.
        Intent intent = new Intent(ACTION_LOAD, null, context, Podcast_1604903647_ca9066e304_PlaylistManager.class);
        intent.putExtra(EXTRA_FILENAME, filename);
        intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);   // never stale
        return intent;
    }

    /**
     * Callers can test whether an action string starts with this value to pick out this service's
     * actions and broadcasts.
     */
    public static String getActionPrefix() {
        return "com.mivorio.dev468896.app500418.Podcast_1604903647_ca9066e304.PlaylistManager.";
    }
        
    /**
     * Load a playlist from a local file
     * @param filename File name of the playlist to load
     * @param maxAgeMilliSecs Age beyond which to assume the playlist is stale; 0 or less means never stale.
     * @return The loaded playlist, or null if it was not loaded
     */
    private Playlist loadPlaylist(String filename, long maxAgeMilliSecs)
    {
        Playlist result = null;

        PlaylistStatus newStatus = PlaylistStatus.UNKNOWN;
        // The loader is held in the field, not a local, so a cancel from onStartCommand or
        // onDestroy can mark it CANCELLED while load() runs.
        loadTask = new Playlist.PlaylistLoader();

        if (loadTask != null) {
            try {
                // Taken before load() so the age is measured from when the load began. For
                // example, a loader timestamp of 1,000 and a start time of 5,000 give an age of
                // 4,000 ms.
                long localVersion = System.currentTimeMillis();

                loadTask.load(this, filename);

                // A cancelled or failed load leaves result null and does not call setStatus, so
                // the status stays at LOADING as set by onHandleIntent.
                if (!loadTask.isCancelled()) {
                    if (!loadTask.isFailed()) {
                    	long age = localVersion - loadTask.timestamp;
                    	// A maxAge of 0 or less accepts any age. Otherwise the age must lie in
                    	// 0..maxAge, so a timestamp later than the start (negative age) counts as
                    	// stale. With the 86,400,000 ms default, an age of 90,000,000 gives STALE
                    	// and a null result.
                    	if (maxAgeMilliSecs <= 0 || (age >= 0 && age <= maxAgeMilliSecs)) {
                            result = loadTask.getPlaylist(this);
                            setStatus(PlaylistStatus.FRESH);

                            AudioService.onPlaylistLoaded(result);
                        } else {
                            setStatus(PlaylistStatus.STALE);
                        }
                    }
                }
                // Returning here means the setStatus(newStatus) below runs only on the two
                // exception paths, so UNKNOWN never overwrites FRESH or STALE.
                return result;
            } catch (FileNotFoundException e) {
                // A missing file gets its own status, NOT_FOUND, kept apart from other read
                // errors.
                newStatus = PlaylistStatus.NOT_FOUND;
            } catch (IOException e) {
                e.printStackTrace();
                newStatus = PlaylistStatus.ERROR_LOADING;
            }
            setStatus(newStatus);
        }

        return result;
    }

    /**
     * Writes list to filename, moving the status through SAVING to SAVED and then broadcasting
     * success. A null list, a null or empty name, or an IOException ends in ERROR_SAVING and an
     * error broadcast that carries the name.
     */
    private void savePlaylist(Playlist list, String filename) {
        if (list != null && filename != null && !"".equals(filename)) {
            setStatus(PlaylistStatus.SAVING);
            // A loader wrapped around the list does the writing. It is stored in loadTask, where a
            // cancel intent can also reach it.
            loadTask = new Playlist.PlaylistLoader(list);

            if (loadTask == null) {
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
     * Every status change goes through here so the field and the preference stay in step. Callers
     * set the status before broadcasting, because the broadcast methods read it.
     */
    private void setStatus(PlaylistStatus status) {
        this.status = status;
        saveStatusToPrefs(STATUS_PREF_NAME, status);
    }

    /**
     * Reads the persisted status, so it works from any ContextWrapper without a running service,
     * and an absent entry gives UNKNOWN. valueOf accepts the PlaylistStatus names that
     * saveStatusToPrefs writes and throws IllegalArgumentException for any other text.
     */
    static PlaylistStatus readStatus(ContextWrapper context) {
        PlaylistStatus result = PlaylistStatus.UNKNOWN;
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        if (prefs != null && prefs.contains(STATUS_PREF_NAME)) {
            result = PlaylistStatus.valueOf(prefs.getString(STATUS_PREF_NAME, PlaylistStatus.UNKNOWN.name()));
        }
        return result;
    }

    static boolean isExpanding(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        return status == PlaylistStatus.EXPANDING;
    }

    /**
     * These helpers report the last persisted value. It stays at LOADING, SAVING or EXPANDING if
     * the service ends before a later setStatus runs, since onDestroy and onStartCommand do not
     * write a status.
     */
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
        // Created before any intent is handled, because every broadcast method uses it.
        broadcaster = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
    	// Cancel any load or expansion still in progress, but never interrupt a save
    	if (status != PlaylistStatus.SAVING && loadTask != null) {
            if (loadTask.isPending() || loadTask.isRunning()) {
                // Only the loader's state is changed here; nothing waits for load() to return.
                loadTask.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
            }
        }
    	
    	// Unlike the loader, the expander is cancelled whatever the current status is.
    	if (expandTask != null) {
			if (expandTask.isPending() || expandTask.isRunning()) {
				expandTask.cancel();
			}
    	}
    	
    	super.onDestroy();
    }
    
    @Override
    protected void onHandleIntent(Intent intent) {
        // Runs on the worker thread, one intent at a time, so actions never overlap, but a long
        // load delays a queued save.
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_LOAD.equals(action)) {
                setStatus(PlaylistStatus.LOADING);
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                // A missing extra means the 24-hour default. createLoadIntent sends 0 instead,
                // which turns the staleness check off.
                final long maxAgeMillisecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, DEFAULT_AGE_HOURS * 3600000L);

                if (filename != null && !"".equals(filename)) {
                    Playlist newList = loadPlaylist(filename, maxAgeMillisecs);

                    // Cancellation is checked after loading, so a load that completed is still
                    // discarded if the flag was set in the meantime. A cancelled expandTask left
                    // over from an earlier expand also counts.
                    if (cancelled ||
                        (loadTask != null && loadTask.isCancelled()) ||
                        (expandTask != null && expandTask.isCancelled())) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    } else  if (newList != null) {
                        publishLoadedPlaylist(newList, filename);
                    } else {
                        publishLoadFailed(filename);
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                }
            } else if (ACTION_EXPAND.equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);
                // Expansion works on whichever list the last load or expand published. If there is
                // none, it ends in ERROR_EXPANDING with an error broadcast that has no playlist
                // id.
                Playlist listToExpand = currentPlaylist;

                String listId = null;

                if (listToExpand != null) {
            	    listId = listToExpand.id;

            	    // Missing extras give 0, and getStringArray then throws
            	    // Resources.NotFoundException, since 0 is not a valid resource id.
            	    final int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    final int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    final int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                    final String filename = intent.getStringExtra(EXTRA_FILENAME);

                    // The list is saved afterwards only when this is requested and the name is not
                    // empty. A null name passes this test, and savePlaylist then reports
                    // ERROR_SAVING.
                    final boolean saveAfterExpanding = !"".equals(filename) &&
                            intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);

                    Resources res = null;
                    Playlist expandedList = null;

                    // Checked before building, so a cancel that arrived earlier skips the
                    // expansion completely.
                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, listToExpand.id);
                        return;
                    } else {
                        res = listToExpand != null ? getResources() : null;

                        if (res != null) {
                            // The expander takes the original id and title, and the lines below
                            // copy the remaining metadata, so the built list describes the same
                            // playlist with the tracks from the four resource arrays.
                            expandTask = new Playlist.PlaylistExpander(listToExpand.id, listToExpand.title);

                            if (expandTask != null) {
                                final String[] files = res.getStringArray(filesResId);
                                final String[] titles = res.getStringArray(titlesResId);
                                final String[] descriptions = res.getStringArray(descriptionsResId);
                                final String[] trackTypeNames = res.getStringArray(trackTypesResId);

                                expandTask.author = listToExpand.author;
                                expandTask.description = listToExpand.description;
                                expandTask.imageUrl = listToExpand.imageUrl;
                                expandTask.link = listToExpand.link;
                                expandTask.activityClassName = listToExpand.activityClassName;

                                expandedList = expandTask.addTracks(files, titles, descriptions, trackTypeNames).build();
                            }
                        }
                    }

                    // A cancel that arrives during addTracks or build takes priority over a list
                    // that was built.
                    if (expandTask != null && expandTask.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, listToExpand.id);

                    } else if (expandedList != null) {
                        // Publishing replaces currentPlaylist with the expanded list before the
                        // optional save, and that save writes the same list.
                        setStatus(PlaylistStatus.EXPANDED);

                        AudioService.onPlaylistExpanded(listToExpand);
                        publishExpandedPlaylist(expandedList);

                        if (saveAfterExpanding) {
                            savePlaylist(expandedList, filename);
                        }
                    } else {
                            setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, listToExpand.id);
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                broadcastError(null, listId);
                }

            } else if (ACTION_SAVE.equals(action)) {
                // Saves the shared current list. A null list or a missing name ends in
                // ERROR_SAVING.
                setStatus(PlaylistStatus.SAVING);
                Playlist playlist = currentPlaylist;
                savePlaylist(playlist, intent.getStringExtra(EXTRA_FILENAME));
            } else if (ACTION_CANCEL.equals(action)) {
                // cancellation is handled in onStartCommand
            }
        }
    }

    /**
     * LocalBroadcastManager delivers only to receivers registered in this app's process.
     */
    private void broadcastPlaylistSaved(String filename) {
        Intent intent = new Intent();
        intent.setAction(PLAYLIST_SAVED_BROADCAST_ACTION);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_FILENAME, filename);
        broadcaster.sendBroadcast(intent);
    }

    private void saveStatusToPrefs(String prefName, PlaylistStatus status) {
        SharedPreferences prefs = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString(prefName, status.name());
                // commit() writes synchronously, so a readStatus call made after this returns sees
                // the new value.
                editor.commit();
            }
        }
    }

    private  void publishLoadFailed(String filename) {
        Intent intent = new Intent();
        intent.setAction(PLAYLIST_NOT_LOADED_BROADCAST_ACTION);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // Sends the status in force at this moment, so the caller must set it first.
        intent.putExtra(EXTRA_STATUS, status.name());
        intent.putExtra(EXTRA_FILENAME, filename);
        broadcaster.sendBroadcast(intent);
    }

    private  void publishLoadedPlaylist(Playlist list, String filename) {
        if (list != null) {
            Intent intent = new Intent();
            intent.setAction(PLAYLIST_LOADED_BROADCAST_ACTION);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            // Stored before broadcasting, so a receiver that calls getCurrentPlaylist gets the new
            // list.
            currentPlaylist = list;
            intent.putExtra(EXTRA_FILENAME, filename);
            intent.putExtra(EXTRA_PLAYLIST_ID, list.id);

            broadcaster.sendBroadcast(intent);
        }
    }

    private  void publishExpandedPlaylist(Playlist list) {
        if (list != null) {
            Intent intent = new Intent();
            intent.setAction(PLAYLIST_EXPANDED_BROADCAST_ACTION);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            // Replaces the shared list before announcing it, as the load path does.
            currentPlaylist = list;
            intent.putExtra(EXTRA_PLAYLIST_ID, list.id);
            broadcaster.sendBroadcast(intent);
        }
    }

    /**
     * A null name or id is left out of the intent. Load errors pass the name, and expand errors
     * pass the playlist id.
     */
    private void broadcastError(String fileName, String playlistId) {
        Intent intent = new Intent();
        intent.setAction(ERROR_BROADCAST_ACTION);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_STATUS, status.name());
        if (fileName != null) {
            intent.putExtra(EXTRA_FILENAME, fileName);
        }
        if (playlistId != null) {
            intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }
        broadcaster.sendBroadcast(intent);
    }

	/**
	 * Runs on the main thread when an intent arrives, before it is queued, so a cancel takes
	 * effect even while onHandleIntent is busy with an earlier intent.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
    	if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_CANCEL.equals(action)) {
	    	    cancelled = true;
	              	if (loadTask != null) {
	              		loadTask.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
	              	}
	              	if (expandTask != null) {
	              		expandTask.cancel();
	              	}
	              	// stopSelf ends the service, which leads to onDestroy. The cancel intent is
	              	// still handed to super, and onHandleIntent does nothing with it.
	              	stopSelf();
	    	    }
           	}

	    return super.onStartCommand(intent, flags, startId);
	}

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    /**
     * Lets other components supply the list that a later expand or save acts on.
     */
    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }
}
