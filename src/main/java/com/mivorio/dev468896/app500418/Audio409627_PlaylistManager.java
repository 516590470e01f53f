/*
 * Runs playlist load, expand and save requests one at a time on the IntentService worker thread,
 * and reports each outcome as a local broadcast carrying the status name plus a filename or
 * playlist id. The intent's action picks the job. LOAD reads a file and may reject it as stale,
 * EXPAND builds a fuller playlist from four string-array resources, and SAVE writes the current
 * playlist. A static current playlist is the input of EXPAND and SAVE, and it is replaced when a
 * load or expansion succeeds. Each status change is also written to shared preferences, so static
 * helpers can check progress without an instance. CANCEL is handled on the main thread in
 * onStartCommand and takes effect through fields the worker checks.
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
 * An {@link IntentService} subclass for loading, expanding and saving the playlist
 * in a separate worker thread. Note, you must declare it in your manifest too.
 */
public class Audio409627_PlaylistManager extends IntentService {
    /**
     * Shared by every instance and by other components through the static getter and setter;
     * EXPAND and SAVE read it, and successful load and expand broadcasts overwrite it.
     */
    private static Playlist currentPlaylist;
    private LocalBroadcastManager localBroadcastManager;

    /**
     * Written on the worker thread and read on the main thread in onDestroy, hence volatile;
     * UNKNOWN until the first job sets it.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * The loader or expander of the current job, kept in fields so onStartCommand and onDestroy on
     * the main thread can cancel it mid-run.
     */
    private volatile Playlist.PlaylistLoader playlistLoader;
    private volatile Playlist.PlaylistExpander playlistExpander;
    /**
     * Set by a CANCEL intent and never cleared in this instance, so every later LOAD or EXPAND
     * handled by it is reported as cancelled.
     */
    private volatile boolean cancelled;

    public Audio409627_PlaylistManager() {
        super("Audio409627_PlaylistManager");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        localBroadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // While status is SAVING the loader is doing a write, so it is not marked cancelled; a
        // pending or running load is.
        if (status != PlaylistStatus.SAVING && playlistLoader != null && (playlistLoader.isPending() || playlistLoader.isRunning())) {
            playlistLoader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
        }
        if (playlistExpander != null && (playlistExpander.isRunning() || playlistExpander.isPending())) {
            playlistExpander.cancel();
        }
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            final String action = intent.getAction();
            // Checked here rather than in onHandleIntent because onStartCommand runs on the main
            // thread at once, while onHandleIntent would only see CANCEL after the job now running
            // on the worker thread ends.
            if ("com.mivorio.dev468896.app500418.Audio409627.PlaylistManager.action.CANCEL".equals(action)) {
                cancelled = true;
                if (playlistLoader != null) {
                    playlistLoader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
                }
                if (playlistExpander != null) {
                    playlistExpander.cancel();
                }
                // The CANCEL intent is still passed to super below and queued, and onHandleIntent
                // then does nothing with it.
                stopSelf();
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if ("com.mivorio.dev468896.app500418.Audio409627.PlaylistManager.action.LOAD".equals(action)) {
                setStatus(PlaylistStatus.LOADING);
                final String filename = intent.getStringExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME");
                // The default is 86,400,000 ms (1000*60*60*24); createLoadIntent passes 0, which
                // turns the age check off.
                long maxAgeMillis = intent.getLongExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.MAX_AGE_MILLISECS", 1000 * 60 * 60 * 24 /*default 1 day*/);
                // A null or empty name skips loading and is reported as ERROR_LOADING.
                if (filename != null && !"".equals(filename)) {
                    Playlist playlist = loadPlaylist(filename, maxAgeMillis);
                    // the loadPlaylist() method also sets the status, but it doesn't do any broadcasts.
                    // If cancel has been selected, only an error is broadcast.
                    if (!cancelled && (playlistLoader == null || !playlistLoader.isCancelled()) && (playlistExpander == null || !playlistExpander.isCancelled())) {
                        // A null playlist here means loadPlaylist left status as STALE, NOT_FOUND,
                        // ERROR_LOADING, or still LOADING when the loader reported failure, and
                        // that status name goes out in the NOT_LOADED broadcast.
                        if (playlist != null) {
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
                return;
            }
            if ("com.mivorio.dev468896.app500418.Audio409627.PlaylistManager.action.EXPAND".equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);
                // the playlist to expand
                final Playlist genericPlaylist = currentPlaylist;
                Playlist playlist = null;
                // Taken before expansion so error broadcasts can still name the playlist.
                final String playlistId = genericPlaylist != null ? genericPlaylist.id : null;
                if (genericPlaylist != null) {
                    // The four extras are array resource ids, read as 0 when absent.
                    final int filesId = intent.getIntExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILES_RES_ID", 0); 
                    final int titlesId = intent.getIntExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.TITLES_RES_ID", 0); 
                    final int descriptionsId = intent.getIntExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
                    final int trackTypesId = intent.getIntExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
                    final String filename = intent.getStringExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME");
                    // Saving needs a filename; an empty one turns it off, while a null one passes
                    // this test and savePlaylist then reports ERROR_SAVING.
                    boolean saveAfterExpanding = !"".equals(filename) && intent.getBooleanExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);
                    
                    // A CANCEL received earlier ends the job before any resources are read.
                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, genericPlaylist.id);
                        return;
                    } else if (genericPlaylist != null) {
                        Resources resources = getResources();
                        if (resources != null) {
                            // Stored in the field before use so a CANCEL arriving on the main
                            // thread can reach this expander.
                            playlistExpander = new Playlist.PlaylistExpander(genericPlaylist.id, genericPlaylist.title);
                            if (playlistExpander != null) {
                                String[] files = resources.getStringArray(filesId);
                                String[] titles = resources.getStringArray(titlesId);
                                String[] descriptions = resources.getStringArray(descriptionsId);
                                String[] trackTypes = resources.getStringArray(trackTypesId);
                                Playlist.PlaylistExpander expander = playlistExpander;
                                // Carries the source playlist's link, author, description, image
                                // and activity class over to the expander before build.
                                expander.link = genericPlaylist.link;
                                expander.author = genericPlaylist.author;
                                expander.description = genericPlaylist.description;
                                expander.imageUrl = genericPlaylist.imageUrl;
                                expander.activityClassName = genericPlaylist.activityClassName;
                                playlist = expander.addTracks(files, titles, descriptions, trackTypes)
                                        .build();
                            }
                        }
                    }
                    // Checked after build because CANCEL can arrive from the main thread during
                    // addTracks or build. A cancelled expansion is reported as an error even if a
                    // playlist came back.
                    if (playlistExpander != null && playlistExpander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);
                    } else if (playlist != null) {
                        setStatus(PlaylistStatus.EXPANDED);
                        // AudioService is given genericPlaylist, the source of the expansion; the
                        // broadcast that follows makes the expanded playlist current.
                        AudioService.onPlaylistExpanded(genericPlaylist);
                        broadcastPlaylistExpanded(playlist);
                        if (saveAfterExpanding) {
                            // Runs on this worker thread after the EXPANDED broadcast, so
                            // listeners hear of the expansion before the save result; status then
                            // moves on to SAVED or ERROR_SAVING.
                            savePlaylist(playlist, filename);
                        }
                    } else {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, playlistId);
                    }
                } else {
                    // No current playlist was set, so there is nothing to expand and neither a
                    // filename nor an id is reported.
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            } else if ("com.mivorio.dev468896.app500418.Audio409627.PlaylistManager.action.SAVE".equals(action)) {
                setStatus(PlaylistStatus.SAVING);
                // SAVE writes the static current playlist; a null one or a missing filename ends
                // in ERROR_SAVING.
                final Playlist playlist = currentPlaylist;
                final String filename = intent.getStringExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME");
                savePlaylist(playlist, filename);
            } else if ("com.mivorio.dev468896.app500418.Audio409627.PlaylistManager.action.CANCEL".equals(action)) {
                // the code that does the actual cancellation work is in onStartCommand
            }
        }
    }
    
    private void savePlaylist(Playlist playlist, String filename) {
        // The playlist is wrapped in a new loader kept in the field, which onDestroy then leaves
        // alone while status is SAVING. Success sets SAVED and broadcasts the filename; invalid
        // input or an IOException falls through to ERROR_SAVING and an error broadcast.
        if (playlist != null && filename != null && !"".equals(filename)) {
            setStatus(PlaylistStatus.SAVING);
            playlistLoader = new Playlist.PlaylistLoader(playlist);
            if (playlistLoader == null) {
                return;
            }
            try {
                playlistLoader.save(this, filename);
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
     * Returns the playlist only when it loaded, was not cancelled and is fresh enough, otherwise
     * null; it sets status to match but sends no broadcast.
     */
    private Playlist loadPlaylist(String filename, long maxAgeMillis) {
        Playlist playlist = null;

        playlistLoader = new Playlist.PlaylistLoader();
        if (playlistLoader != null) {
            try {
                // The time is taken before load, so time spent reading the file does not count
                // toward the age.
                long now = System.currentTimeMillis();
                playlistLoader.load(this, filename); 
                if (playlistLoader.isFailed() || playlistLoader.isCancelled()) {
                    return playlist;
                }
                long age = now - playlistLoader.timestamp;
                // Example: maxAgeMillis 86,400,000 and a file written two days ago give age
                // 172,800,000, so STALE and null; a timestamp in the future gives a negative age
                // and is also STALE; maxAgeMillis 0 or less skips the test.
                if (maxAgeMillis > 0L && (age < 0L || age > maxAgeMillis)) {
                    setStatus(PlaylistStatus.STALE);
                    return playlist;
                }
                playlist = playlistLoader.getPlaylist(this);
                setStatus(PlaylistStatus.FRESH);
                // AudioService hears of the load here, before the LOADED broadcast makes the
                // playlist current.
                AudioService.onPlaylistLoaded(playlist);
            } catch (FileNotFoundException fnf) {
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            } 
        }

        return playlist;
    }
    
    /**
     * Kept both in the field, for this instance's broadcasts, and in preferences, so static
     * readStatus works without a service instance.
     */
    private void setStatus(PlaylistStatus status) {
        this.status = status;
        putStatusPreference("STATUS", status);
    }
    
    private void putStatusPreference(String pref, PlaylistStatus status) {
        SharedPreferences statePrefs = getSharedPreferences("com.mivorio.dev468896.app500418.Audio409627.PlaylistManager", Context.MODE_PRIVATE);
        if (statePrefs != null) {
            SharedPreferences.Editor editor = statePrefs.edit();
            if (editor != null) {
                editor.putString(pref, status.name());
                // commit writes synchronously, so readStatus in another component sees the new
                // value as soon as setStatus returns.
                editor.commit();
            }
        }
    }
    
    static PlaylistStatus readStatus(ContextWrapper context) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        SharedPreferences statePrefs = context.getSharedPreferences("com.mivorio.dev468896.app500418.Audio409627.PlaylistManager", Context.MODE_PRIVATE);
        // With no stored status, UNKNOWN is returned.
        if (statePrefs != null && statePrefs.contains("STATUS")) {
            String statusName = statePrefs.getString("STATUS", PlaylistStatus.UNKNOWN.name());
            return PlaylistStatus.valueOf(statusName);
        }
        return status;
    }
    
    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    /**
     * Sets the current playlist from another component.
     * @param currentPlaylist - the current playlist
     */
    static void setCurrentPlaylist(Playlist currentPlaylist) {
        Audio409627_PlaylistManager.currentPlaylist = currentPlaylist;
    }

    /**
     * These checks go by the last persisted status, not by any live instance.
     */
    static boolean isLoadingOrExpanding(ContextWrapper context) {
        final PlaylistStatus status = readStatus(context);
        return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
    }

    static boolean isSavingOrExpanding(ContextWrapper context) {
        final PlaylistStatus status = readStatus(context);
        return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
    }

    static boolean isExpanding(ContextWrapper context) {
        final PlaylistStatus status = readStatus(context);
        return status == PlaylistStatus.EXPANDING;
    }

    /**
     * Builds a LOAD intent aimed at this service; the caller still has to start it.
     */
    static Intent createLoadIntent(Context context, String filename) {
        Intent intent = new Intent("com.mivorio.dev468896.app500418.Audio409627.PlaylistManager.action.LOAD", null, context, Audio409627_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME", filename);
        intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.MAX_AGE_MILLISECS", 0L); // the zero disables the age check, so an outdated file is still loaded
        return intent;
    }
    
    private void broadcastPlaylistLoaded(String filename, Playlist playlist) {
        if (playlist != null) {
            Intent intent = new Intent();
            intent.setAction("com.mivorio.dev468896.app500418.Audio409627.PlaylistManager.broadcast.PLAYLIST_LOADED");
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            // Making the loaded playlist current happens only on this success path, just before
            // the broadcast.
            currentPlaylist = playlist;
            intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME", filename);
            intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.PLAYLIST_ID", playlist.id);
            localBroadcastManager.sendBroadcast(intent);
        }
    }
    
    private void broadcastPlaylistSaved(String filename) {
        Intent intent = new Intent();
        intent.setAction("com.mivorio.dev468896.app500418.Audio409627.PlaylistManager.broadcast.PLAYLIST_SAVED");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME", filename);
        localBroadcastManager.sendBroadcast(intent);
    }
    
    private void broadcastPlaylistNotLoaded(String filename) {
        Intent intent = new Intent();
        intent.setAction("com.mivorio.dev468896.app500418.Audio409627.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // The status name tells receivers why loading gave nothing.
        intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.STATUS", status.name()); 
        intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME", filename);
        localBroadcastManager.sendBroadcast(intent);
    }
    
    private void broadcastPlaylistExpanded(Playlist playlist) {
        if (playlist != null) {
          Intent intent = new Intent();
          intent.setAction("com.mivorio.dev468896.app500418.Audio409627.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
          intent.addCategory(Intent.CATEGORY_DEFAULT);
          currentPlaylist = playlist; // replace the current playlist with the expanded one
          intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.PLAYLIST_ID", playlist.id); 
          localBroadcastManager.sendBroadcast(intent);
        }
    }

    private void broadcastError(String filename, String playlistId) {
        Intent intent = new Intent();
        intent.setAction("com.mivorio.dev468896.app500418.Audio409627.PlaylistManager.broadcast.ERROR");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // Receivers get the status name to tell failure from cancellation; filename and id are
        // added only when known.
        intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.STATUS", status.name());
        if (filename != null) {
            intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME", filename);
        }
        if (playlistId != null) {
            intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.PLAYLIST_ID", playlistId);
        }
        localBroadcastManager.sendBroadcast(intent);
    }
    
    /**
     * Every action and broadcast name used here begins with this prefix; the extra keys use a
     * different one.
     */
    public static String getActionPrefix() {
        return "com.mivorio.dev468896.app500418.Audio409627.PlaylistManager.";
    }

}
