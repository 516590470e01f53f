/*
 * Runs playlist load, expand and save requests one at a time on the IntentService worker thread,
 * picking the work from the intent action. Each step records a PlaylistStatus in the status field
 * and in private shared preferences under the key STATUS, and other components read it back
 * through readStatus and the isX helpers. Results go out as local broadcasts carrying the
 * filename, playlist id or status name. The static currentPlaylist links the steps: a successful
 * load or expand stores its result there, expand and save read it, and setCurrentPlaylist lets
 * callers set it directly. Cancel intents are caught in onStartCommand, so they take effect while
 * earlier work is still running.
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

public class Audio409703_PlaylistManager extends IntentService {
    private static final String INTENT_ACTION_LOAD = "com.mivorio.dev468896.app500418.Audio409703.PlaylistManager.action.LOAD";
    private static final String INTENT_ACTION_EXPAND = "com.mivorio.dev468896.app500418.Audio409703.PlaylistManager.action.EXPAND";
    private static final String INTENT_ACTION_SAVE = "com.mivorio.dev468896.app500418.Audio409703.PlaylistManager.action.SAVE";
    private static final String INTENT_ACTION_CANCEL = "com.mivorio.dev468896.app500418.Audio409703.PlaylistManager.action.CANCEL";

    private static final String BROADCAST_ERROR = "com.mivorio.dev468896.app500418.Audio409703.PlaylistManager.broadcast.ERROR";
    private static final String BROADCAST_PLAYLIST_LOADED = "com.mivorio.dev468896.app500418.Audio409703.PlaylistManager.broadcast.PLAYLIST_LOADED";
    private static final String BROADCAST_PLAYLIST_NOT_LOADED = "com.mivorio.dev468896.app500418.Audio409703.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    private static final String BROADCAST_PLAYLIST_EXPANDED = "com.mivorio.dev468896.app500418.Audio409703.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    private static final String BROADCAST_PLAYLIST_SAVED = "com.mivorio.dev468896.app500418.Audio409703.PlaylistManager.broadcast.PLAYLIST_SAVED";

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
     * Used when a load intent has no max-age extra: 86400000 ms is 24 hours (24 × 60 × 60 × 1000).
     */
    private static final long DEFAULT_MAX_AGE_MILLISECS = 86400000L;

    private static final String SHARED_PREFS_NAME = "com.mivorio.dev468896.app500418.Audio409703.PlaylistManager";

    /**
     * Max age is set to 0, which loadPlaylist treats as no age limit, so a load started from this
     * intent is never reported as STALE.
     */
    static Intent createLoadIntent(Context context, String filename) {
        Intent result = new Intent(INTENT_ACTION_LOAD, null, context, Audio409703_PlaylistManager.class);

        result.putExtra(EXTRA_FILENAME, filename);
        result.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
        return result;
    }

    /**
     * Returns the text that the action and broadcast names above start with; the extra names use a
     * different prefix.
     */
    public static String getActionPrefix() {
        return "com.mivorio.dev468896.app500418.Audio409703.PlaylistManager.";
    }

    /*
    ** Initialize the service
    */
    public Audio409703_PlaylistManager() {
        // IntentService uses this name for its worker thread.
        super("Audio409703_PlaylistManager");
    }


    /*
    ** Initialize the service
    */
    @Override
    public void onCreate() {
        super.onCreate();

        // Every broadcast helper uses this manager, so it must be set before onHandleIntent runs.
        broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    /*
    ** Clean up the service when it's shut down
    */
    @Override
    public void onDestroy() {
        // While a save is in progress, playlistLoader holds the saving loader, so it is left
        // alone; a pending or running load is marked CANCELLED through its state field.
        if (status != PlaylistStatus.SAVING) {
            if (playlistLoader != null) {
                if (playlistLoader.isPending() || playlistLoader.isRunning()) {
                    playlistLoader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
                }
            }
        }

        if (playlistExpander != null) {
	        if (playlistExpander.isPending() || playlistExpander.isRunning()) {
	            playlistExpander.cancel();
	        }
        }

	    super.onDestroy();
    }

	/*
	** Handle intents for the service
	*/
	@Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            String action = intent.getAction();

            // LOADING is written first, so anyone polling readStatus sees it before the load
            // starts.
            if (INTENT_ACTION_LOAD.equals(action)) {
                setStatus(PlaylistStatus.LOADING);
                String filename = intent.getStringExtra(EXTRA_FILENAME);
                // A missing extra falls back to the 24-hour default; intents built by
                // createLoadIntent always carry 0.
                long maxAge = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, DEFAULT_MAX_AGE_MILLISECS);
                Playlist loadedPlaylist = null;

                // A null or empty filename skips the load and reports ERROR_LOADING.
                if ((filename != null) && !"".equals(filename)) {
                    loadedPlaylist = loadPlaylist(filename, maxAge);

                    // Cancellation is checked after the load returns. The flag set in
                    // onStartCommand, or a loader or expander left cancelled, turns the outcome
                    // into CANCELLED_LOADING, even if a playlist was loaded.
                    if (cancelled || ((playlistLoader != null) && playlistLoader.isCancelled()) ||
                                     ((playlistExpander != null) && playlistExpander.isCancelled())) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    } else if (loadedPlaylist != null) {
                        broadcastPlaylistLoaded(filename, loadedPlaylist);
                    } else {
                        // The status here is whatever loadPlaylist left: STALE, NOT_FOUND,
                        // ERROR_LOADING, or still LOADING if the loader failed or was cancelled.
                        // That name travels in the broadcast.
                        broadcastPlaylistNotLoaded(filename);
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                }
            } else if (INTENT_ACTION_EXPAND.equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);
                // Expanding works on the static currentPlaylist, which is set by a load, an
                // earlier expand or setCurrentPlaylist.
                Playlist oldPlaylist = currentPlaylist;
                String playlistId = null;
                Playlist expandedPlaylist = null;

                if (oldPlaylist != null) {
                    playlistId = oldPlaylist.id;
                    // Each resource id defaults to 0 when its extra is missing.
                    int fileListId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    int titleListId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    int descListId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    int trackTypeListId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                    String filename = intent.getStringExtra(EXTRA_FILENAME);
                    // Saving after expanding needs the flag and a filename that is not empty. A
                    // null filename passes this test, but savePlaylist then rejects it with
                    // ERROR_SAVING.
                    boolean savePlaylist = !"".equals(filename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);

                    // A cancel that arrived before building stops here without creating an
                    // expander.
                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, oldPlaylist.id);
                        return;
                    } else if (oldPlaylist != null) {
                        Resources res = getResources();

        				if (res != null) {
                            // The new expander starts from the old playlist's id and title, then
                            // copies its metadata fields before the four resource string arrays
                            // are added as tracks.
                            playlistExpander = new Playlist.PlaylistExpander(oldPlaylist.id, oldPlaylist.title);

                            if (playlistExpander != null) {
    	        				String[] urls = res.getStringArray(fileListId);
    	        				String[] titles = res.getStringArray(titleListId);
    	        				String[] descriptions = res.getStringArray(descListId);
    	        				String[] trackTypes = res.getStringArray(trackTypeListId);
    	                        playlistExpander.description = oldPlaylist.description;
    	                        playlistExpander.author = oldPlaylist.author;
    	                        playlistExpander.link = oldPlaylist.link;
                                playlistExpander.imageUrl = oldPlaylist.imageUrl;
                                playlistExpander.activityClassName = oldPlaylist.activityClassName;
                                // addTracks returns the expander whose build produces the expanded
                                // playlist.
                                Playlist.PlaylistExpander completedExpander = playlistExpander.addTracks(urls, titles, descriptions, trackTypes);
                                expandedPlaylist = completedExpander.build();
                            }
        				}
                    }

                    // A cancel during building wins over a built playlist.
                    if ((playlistExpander != null) && playlistExpander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);
                    } else if (expandedPlaylist != null) {
                        setStatus(PlaylistStatus.EXPANDED);

                        // AudioService is told about the old playlist, and then
                        // broadcastPlaylistExpanded stores the expanded one as currentPlaylist.
                        AudioService.onPlaylistExpanded(oldPlaylist);
                        broadcastPlaylistExpanded(playlistId, expandedPlaylist);

                        // savePlaylist then overwrites EXPANDED with SAVING and then SAVED or
                        // ERROR_SAVING.
                        if (savePlaylist) {
                            savePlaylist(expandedPlaylist, filename);
                        }
                    } else {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, playlistId);
                    }
                } else {
                    // With no current playlist, the error broadcast carries neither a filename nor
                    // an id.
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            } else if (INTENT_ACTION_SAVE.equals(action)) {
                // savePlaylist sets SAVING again. A null currentPlaylist or an empty filename ends
                // in ERROR_SAVING.
                setStatus(PlaylistStatus.SAVING);
                savePlaylist(currentPlaylist, intent.getStringExtra(EXTRA_FILENAME));
            } else if (INTENT_ACTION_CANCEL.equals(action)) {
                // cancellation is handled in onStartCommand
            }
        }
    }

    /*
     * Flags cancellation as soon as a cancel intent arrives, before it is queued
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            // onStartCommand runs on the main thread when the intent is delivered, before it is
            // queued. The worker thread can therefore see the flag while it is still in the middle
            // of earlier work.
            if (INTENT_ACTION_CANCEL.equals(intent.getAction())) {
                // Nothing resets this flag, so it stays set for the rest of this service
                // instance's life.
                cancelled = true;

                if (playlistLoader != null) {
	                playlistLoader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
                }

                if (playlistExpander != null) {
                    playlistExpander.cancel();
                }

	            // The cancel intent is still handed to super below; onHandleIntent ignores its
	            // action.
	            stopSelf();
            }
        }

        // The superclass queues the intent for onHandleIntent on the worker thread.
        return super.onStartCommand(intent, flags, startId);
    }


    /**
     * Returns the last status saved to the shared preferences
     */
    static PlaylistStatus readStatus(ContextWrapper wrapper) {
        // Falls back to UNKNOWN when the preferences are unavailable or no status has been written
        // yet.
        PlaylistStatus savedStatus = PlaylistStatus.UNKNOWN;
        SharedPreferences sp = wrapper.getSharedPreferences(SHARED_PREFS_NAME, Context.MODE_PRIVATE);

        if (sp != null) {
            if (sp.contains("STATUS")) {
                // writeStatus stores the enum name, and valueOf turns it back into the constant.
                savedStatus = PlaylistStatus.valueOf(sp.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
            }
        }

        return savedStatus;
    }

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    /**
     * Reads the stored status rather than the service field, so it still answers after the service
     * has stopped.
     */
    static boolean isExpanding(ContextWrapper wrapper) {
        return readStatus(wrapper) == PlaylistStatus.EXPANDING;
    }

    static boolean isLoadingOrExpanding(ContextWrapper wrapper) {
        PlaylistStatus status = readStatus(wrapper);
        return (status == PlaylistStatus.LOADING) || (status == PlaylistStatus.EXPANDING);
    }

    static boolean isSavingOrExpanding(ContextWrapper wrapper) {
        PlaylistStatus status = readStatus(wrapper);
        return (status == PlaylistStatus.SAVING) || (status == PlaylistStatus.EXPANDING);
    }

    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }

    /**
     * Returns a playlist only when the load is neither cancelled nor failed and passes the age
     * check; otherwise it returns null with a status set.
     */
    private Playlist loadPlaylist(String filename, long maxAge) {
        Playlist playlist;
        playlist = null;
        playlistLoader = new Playlist.PlaylistLoader();

        if (playlistLoader != null) {
            try {
                // Age is measured from when this request started, not from when the load finished.
                long startTime = System.currentTimeMillis();
                playlistLoader.load(this, filename);

                if (!playlistLoader.isCancelled() &&
                    !playlistLoader.isFailed()) {
                    // Example: with maxAge 86400000 and a playlist timestamp 90000000 ms before
                    // startTime, the age is 90000000, which is more than maxAge, so the result is
                    // STALE and null. A negative age, meaning a timestamp after the start, also
                    // counts as too old. A maxAge of 0 skips the check.
                    long ageOfLoadedPlaylist = startTime - playlistLoader.timestamp;
                    boolean playlistIsTooOld = maxAge > 0 && (ageOfLoadedPlaylist < 0 || ageOfLoadedPlaylist > maxAge);

                    if (playlistIsTooOld) {
                        setStatus(PlaylistStatus.STALE);
                    } else {
                        // currentPlaylist is not set here; it is set later in
                        // broadcastPlaylistLoaded.
                        playlist = playlistLoader.getPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);

                        AudioService.onPlaylistLoaded(playlist);
                    }
                }
            }
            catch (FileNotFoundException e) {
                // This catch must stay before IOException, because FileNotFoundException is a
                // subclass of it.
                setStatus(PlaylistStatus.NOT_FOUND);
                playlist = null;
            } catch (IOException e) {
                e.printStackTrace();
                playlist = null;
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }

        return playlist;
    }

    private void savePlaylist(Playlist playlistToSave, String filename) {
        // Starts as true and is cleared only after save returns without throwing, so any rejected
        // input or exception falls through to the error branch.
        boolean error = true;

        if ((playlistToSave != null) && (filename != null) && !"".equals(filename)) {
            setStatus(PlaylistStatus.SAVING);
            // The saving loader replaces playlistLoader, which is why onDestroy leaves it alone
            // while the status is SAVING.
            playlistLoader = new Playlist.PlaylistLoader(playlistToSave);

            if (playlistLoader == null) {
                return;
            }

            try {
                playlistLoader.save(this, filename);
                setStatus(PlaylistStatus.SAVED);
                error = false;
                broadcastPlaylistSaved(filename);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        if (error) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
        }
    }

    /**
     * The field feeds the status extra in broadcasts, and the stored copy feeds readStatus.
     */
    private void setStatus(PlaylistStatus newStatus) {
        status = newStatus;
        writeStatus("STATUS", newStatus);
    }

    private void writeStatus(String key, PlaylistStatus newValue) {
        SharedPreferences sp = getSharedPreferences(SHARED_PREFS_NAME, Context.MODE_PRIVATE);

        if (sp != null) {
            SharedPreferences.Editor spEditor = sp.edit();

            if (spEditor != null) {
                spEditor.putString(key, newValue.name());
                // commit writes synchronously, so the status is stored before the worker moves on
                // to its next step.
                spEditor.commit();
            }
        }
    }

    /**
     * The filename and id extras are added only when not null; the status extra is always the
     * current field value.
     */
    private void broadcastError(String filename, String playlistId) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_ERROR);
        intent.addCategory(Intent.CATEGORY_DEFAULT);

        intent.putExtra(EXTRA_STATUS, status.name());

        if (filename != null) {
            intent.putExtra(EXTRA_FILENAME, filename);
        }

        if (playlistId != null) {
            intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }

        broadcastManager.sendBroadcast(intent);
    }

    private void broadcastPlaylistLoaded(String filename, Playlist playlist) {
        if (playlist != null) {
            Intent intent = new Intent();
            intent.setAction(BROADCAST_PLAYLIST_LOADED);
            intent.addCategory(Intent.CATEGORY_DEFAULT);

            // A loaded playlist becomes currentPlaylist only here, and only when it is not null.
            currentPlaylist = playlist;
            intent.putExtra(EXTRA_FILENAME, filename);
            intent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);

            broadcastManager.sendBroadcast(intent);
        }
    }

    private void broadcastPlaylistNotLoaded(String filename) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);

        intent.putExtra(EXTRA_STATUS, status.name());
        intent.putExtra(EXTRA_FILENAME, filename);

        broadcastManager.sendBroadcast(intent);
    }


    private void broadcastPlaylistExpanded(String playlistId, Playlist playlist) {
        if (playlist != null) {
            Intent intent = new Intent();
            intent.setAction(BROADCAST_PLAYLIST_EXPANDED);
            intent.addCategory(Intent.CATEGORY_DEFAULT);

            currentPlaylist = playlist;
            // The extra holds the id of the expanded playlist.
            intent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);

            broadcastManager.sendBroadcast(intent);
        }
    }

    private void broadcastPlaylistSaved(String filename) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_PLAYLIST_SAVED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);

        intent.putExtra(EXTRA_FILENAME, filename);

        broadcastManager.sendBroadcast(intent);
    }

    /**
     * These four fields are volatile because the main thread reads or writes them in
     * onStartCommand and onDestroy while the worker thread changes them.
     */
    private volatile Playlist.PlaylistLoader playlistLoader;
    private volatile Playlist.PlaylistExpander playlistExpander;
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    private volatile boolean cancelled;
    private LocalBroadcastManager broadcastManager;
    /**
     * Static, so it outlives service instances and is shared with the static accessors.
     */
    private static Playlist currentPlaylist;
}
