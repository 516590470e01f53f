/*
 * Runs playlist load, expand and save requests one at a time on an IntentService worker thread and
 * reports each outcome through local broadcasts. onHandleIntent dispatches on the intent action.
 * Each step records a PlaylistStatus both in a volatile field and in private SharedPreferences, so
 * static helpers such as readStatus and isExpanding can check progress from any Context. The
 * loaded or expanded playlist is kept in a static field, which later expand and save requests
 * read. A cancel request is caught in onStartCommand on the main thread, which flags the running
 * loader or expander; onDestroy does the same unless a save is in progress.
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

public class Audio409639_PlaylistManager extends IntentService {
    private static final String PREFERENCES_NAME = "com.mivorio.dev468896.app500418.Audio409639.PlaylistManager";
    private static final String STATUS = "STATUS";
    /**
     * Default maximum playlist age for load intents that lack the max-age extra: 86400000 ms is 24
     * hours.
     */
    private static final long PLAYLIST_STALE_PERIOD = 86400000L;

    private static final String ACTION_LOAD = "com.mivorio.dev468896.app500418.Audio409639.PlaylistManager.action.LOAD";
    private static final String ACTION_EXPAND = "com.mivorio.dev468896.app500418.Audio409639.PlaylistManager.action.EXPAND";
    private static final String ACTION_SAVE = "com.mivorio.dev468896.app500418.Audio409639.PlaylistManager.action.SAVE";
    private static final String ACTION_CANCEL = "com.mivorio.dev468896.app500418.Audio409639.PlaylistManager.action.CANCEL";

    private static final String BROADCAST_PLAYLIST_LOADED = "com.mivorio.dev468896.app500418.Audio409639.PlaylistManager.broadcast.PLAYLIST_LOADED";
    private static final String BROADCAST_PLAYLIST_NOT_LOADED = "com.mivorio.dev468896.app500418.Audio409639.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    private static final String BROADCAST_PLAYLIST_EXPANDED = "com.mivorio.dev468896.app500418.Audio409639.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    private static final String BROADCAST_PLAYLIST_SAVED = "com.mivorio.dev468896.app500418.Audio409639.PlaylistManager.broadcast.PLAYLIST_SAVED";
    private static final String BROADCAST_ERROR = "com.mivorio.dev468896.app500418.Audio409639.PlaylistManager.broadcast.ERROR";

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
     * Static so the playlist outlives each service instance; it is set by a successful load or
     * expansion and by setCurrentPlaylist, and read by expand and save requests.
     */
    private static Playlist sCurrentPlaylist;
    /**
     * This and the loader and expander fields are volatile because onStartCommand writes them on
     * the main thread while onHandleIntent reads them on the worker thread.
     */
    private volatile boolean cancelled = false;
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    private volatile Playlist.PlaylistLoader loader;
    private volatile Playlist.PlaylistExpander expander;
    private LocalBroadcastManager broadcastManager;

    public Audio409639_PlaylistManager() {
	super("Audio409639_PlaylistManager");
    }
    
    static Intent createLoadIntent(Context context, String filename) {
	Intent intent = new Intent(ACTION_LOAD, null, context, 
		    Audio409639_PlaylistManager.class);
	intent.putExtra(EXTRA_FILENAME, filename);
	// A max age of 0 makes loadPlaylist accept the file whatever its age, so intents built here
	// never end in STALE.
	intent.putExtra(EXTRA_MAX_AGE_MILLISECS, (long)0);
	return intent;
    }
    
    /**
     * Returns the loaded playlist, or null when loading was cancelled, failed, threw, or found the
     * file older than maxAgeMillis. The loader is kept in a field so that a cancel request can
     * reach it while load runs.
     */
    private Playlist loadPlaylist(String filename, long maxAgeMillis) {
	// Populate the playlist object.
	Playlist playlist = null;
	loader = new Playlist.PlaylistLoader();
	if (loader != null) {
	    try {
		// Get the playlist loader and start populating the playlist.
		long now = System.currentTimeMillis();
		// The clock is read before loading, so the age below is measured from when this request
		// started, not from when the file finished reading.
		loader.load(this, filename);
		if (!loader.isCancelled() && !loader.isFailed()) {
		    // The loader succeeded, so get the loaded playlist unless it is too old.
		    long age = now - loader.timestamp;
		    // Example: with a limit of 86400000 and loader.timestamp 3600000 ms before now, age is
		    // 3600000 and the playlist is accepted. A timestamp after now gives a negative age and
		    // counts as stale, like any age past the limit.
		    if (maxAgeMillis <= 0 || (age >= 0 && age <= maxAgeMillis)) {
			playlist = loader.getPlaylist(this);
			setStatus(PlaylistStatus.FRESH);
			// AudioService is told before onHandleIntent sends the PLAYLIST_LOADED broadcast.
			AudioService.onPlaylistLoaded(playlist);
		    } else {
			setStatus(PlaylistStatus.STALE);
		    }
		}
	    } catch (FileNotFoundException fnf) {
		// It's valid to try to load a non-existent playlist. If the file
		// is not found, just set status to NOT_FOUND and move on.
		setStatus(PlaylistStatus.NOT_FOUND);
	    } catch (IOException e) {
		e.printStackTrace();
		setStatus(PlaylistStatus.ERROR_LOADING);
	    }
	}
	return playlist;
    }
    
    /**
     * Reads the status last written by setStatus, so any component can check progress without
     * binding to the service; returns UNKNOWN when nothing has been stored yet.
     */
    static PlaylistStatus readStatus(ContextWrapper context) {
	PlaylistStatus status = PlaylistStatus.UNKNOWN;
	SharedPreferences preferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
	if (preferences != null) {
	    if (preferences.contains(STATUS)) {
		// The stored name must match a current PlaylistStatus constant, because valueOf throws
		// IllegalArgumentException otherwise.
		status = PlaylistStatus.valueOf(preferences.getString(STATUS, PlaylistStatus.UNKNOWN.name()));
	    }
	}
	return status;
    }

    public static String getActionPrefix() {
        // Matches the start of the ACTION_ and BROADCAST_ constants but not the EXTRA_ keys, which
        // lack the Audio409639 segment.
        return "com.mivorio.dev468896.app500418.Audio409639.PlaylistManager.";
    }
    
    static void setCurrentPlaylist(Playlist playlist) {
	sCurrentPlaylist = playlist;
    }    

    /**
     * Writes the playlist to filename through a loader that wraps it. Status becomes SAVED with a
     * PLAYLIST_SAVED broadcast, or ERROR_SAVING with an error broadcast when an input is missing
     * or writing throws.
     */
    private void savePlaylist(Playlist playlist, String filename) {
	if (playlist == null || filename == null || "".equals(filename)) {
	    // Can't save with no playlist or no filename.
	    setStatus(PlaylistStatus.ERROR_SAVING);
	    broadcastError(filename, null);
	} else {
	    setStatus(PlaylistStatus.SAVING);
	    // Replacing the loader field means onDestroy sees this save loader, and with status SAVING
	    // it leaves it running.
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
    }

    /**
     * Each change goes both to the field, which error broadcasts read, and to shared preferences,
     * which readStatus reads.
     */
    private void setStatus(PlaylistStatus status) {
	this.status = status;
	saveStatus(STATUS, status);
    }
    
    private void broadcastPlaylistSaved(String filename) {
	Intent intent = new Intent();
	intent.setAction(BROADCAST_PLAYLIST_SAVED);
	intent.addCategory(Intent.CATEGORY_DEFAULT);
	intent.putExtra(EXTRA_FILENAME, filename);
	broadcastManager.sendBroadcast(intent);
    }
    
    private void saveStatus(String key, PlaylistStatus value) {
	SharedPreferences preferences = getSharedPreferences(PREFERENCES_NAME, MODE_PRIVATE);
	if (preferences != null) {
	    SharedPreferences.Editor editor = preferences.edit();
	    if (editor != null) {
		editor.putString(key, value.name());
		// commit writes synchronously, so a readStatus call made right after setStatus returns
		// sees the new value.
		editor.commit();
	    }
	}
    }
    
    private void broadcastError(String filename, String playlistId) {
	Intent intent = new Intent();
	intent.setAction(BROADCAST_ERROR);
	intent.addCategory(Intent.CATEGORY_DEFAULT);
	// The current status lets receivers tell which operation failed, for example ERROR_SAVING
	// versus CANCELLED_LOADING.
	intent.putExtra(EXTRA_STATUS, status.name());
	if (filename != null) intent.putExtra(EXTRA_FILENAME, filename);
	if (playlistId != null) intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
	broadcastManager.sendBroadcast(intent);
    }
    
    static Playlist getCurrentPlaylist() {
	return sCurrentPlaylist;
    }
    
    static boolean isExpanding(ContextWrapper context) {
	return readStatus(context) == PlaylistStatus.EXPANDING;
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
	// Set here because every broadcast is sent from onHandleIntent or its helpers, which run only
	// after onCreate.
	broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
	// A loader is left alone while status is SAVING so that a save in progress can finish; a
	// running expander is cancelled in every case.
	if (status != PlaylistStatus.SAVING && 
		loader != null && (loader.isPending() || loader.isRunning())) {
	    // Cancel the loader if it is running but not saving.
	    loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
	}
	if (expander != null && (expander.isPending() || expander.isRunning())) {
	    expander.cancel();
	}
	super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
	if (intent != null) {
	    String action = intent.getAction();
	    if (ACTION_LOAD.equals(action)) {
		setStatus(PlaylistStatus.LOADING);
		String filename = intent.getStringExtra(EXTRA_FILENAME);
		// A missing max-age extra falls back to 24 hours; intents from createLoadIntent always
		// carry 0.
		long maxAgeMillisecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, PLAYLIST_STALE_PERIOD);
		// First, make sure we have a filename.
		if (filename == null || "".equals(filename)) {
		    // No filename, raise an error.
		    setStatus(PlaylistStatus.ERROR_LOADING);
		    broadcastError(filename, null);
		} else {
		    // Try to load the playlist.
		    Playlist playlist = loadPlaylist(filename, maxAgeMillisecs);
		    // Broadcast results.
		    if (cancelled || (loader != null && loader.isCancelled()) ||
			    (expander != null && expander.isCancelled())) {
			// The loader was cancelled.
			setStatus(PlaylistStatus.CANCELLED_LOADING);
			// Three flags are checked because a cancel request may have marked the service, the
			// loader, or an expander left over from an earlier expand request; any one of them
			// overrides the load result.
			broadcastError(filename, null);
		    } else {
			// A null playlist without cancellation means a missing, stale, failed or unreadable
			// file, and the NOT_LOADED broadcast carries the status left by loadPlaylist so that
			// receivers can tell which.
			if (playlist != null) {
			    // The playlist is not null, so it must be good.
			    if (playlist != null) {
				// Notify interested parties that the playlist is loaded.
				Intent gotIntent = new Intent();
				gotIntent.setAction(BROADCAST_PLAYLIST_LOADED);
				gotIntent.addCategory(Intent.CATEGORY_DEFAULT);
				// Stored before sending, so receivers that call getCurrentPlaylist see the new
				// playlist.
				sCurrentPlaylist = playlist;
				gotIntent.putExtra(EXTRA_FILENAME, filename);
				gotIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
				broadcastManager.sendBroadcast(gotIntent);
			    }
			} else {
			    // The playlist is null, which means there was a problem getting it.
			    // Notify interested parties that the playlist cannot be loaded.
			    Intent notIntent = new Intent();
			    notIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
			    notIntent.addCategory(Intent.CATEGORY_DEFAULT);
			    notIntent.putExtra(EXTRA_STATUS, status.name());
			    notIntent.putExtra(EXTRA_FILENAME, filename);
			    broadcastManager.sendBroadcast(notIntent);
			}
		    }
		}
	    } else if (ACTION_EXPAND.equals(action)) {
		setStatus(PlaylistStatus.EXPANDING);
		// Expansion builds a new playlist from the current one plus tracks named by four
		// string-array resource ids taken from the intent.
		Playlist current = sCurrentPlaylist;
		if (current != null) {
		    // Kept for the error broadcasts sent after the expander has run.
		    String playlistId = current.id;
		    Playlist expanded = null;
		    int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
		    int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
		    int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
		    int typesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
		    String filename = intent.getStringExtra(EXTRA_FILENAME);
		    // An empty filename disables saving; a null filename still reads the flag, and
		    // savePlaylist then reports ERROR_SAVING.
		    boolean saveAfterExpanding = 
			"".equals(filename) ? false :
			    intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
		    // A cancel that arrived before this point stops the request before any resources are
		    // read.
		    if (cancelled) {
			setStatus(PlaylistStatus.CANCELLED_EXPANDING);
			broadcastError(null, current.id);
			return;
		    } else {
			if (current != null) {
			    // Set up the expander.
			    Resources res = getResources();
			    if (res != null) {
				// Stored in the field before use, so a cancel arriving during addTracks can reach
				// it through onStartCommand.
				expander = new Playlist.PlaylistExpander(current.id, 
				    current.title);
				if (expander != null) {
				    // Get the files for expanding
				    String[] files = res.getStringArray(filesResId);
				    String[] titles = res.getStringArray(titlesResId);
				    String[] descriptions = res.getStringArray(descriptionsResId);
				    String[] types = res.getStringArray(typesResId);
				    // Playback modes and the owner screen carry over to the expanded playlist.
				    expander.shuffleMode = current.shuffleMode;
				    expander.repeatMode = current.repeatMode;
				    expander.activityClassName = current.activityClassName;
				    // Expand the playlist.
				    expanded = expander.addTracks(files,
					titles, descriptions, types).build();
				}
			    }
			}
		    }
		    // Checked after building because a cancel can land while addTracks or build runs; a
		    // cancelled expander wins even when a playlist was built.
		    if (expander != null && expander.isCancelled()) {
			// The expander was cancelled.
			setStatus(PlaylistStatus.CANCELLED_EXPANDING);
			broadcastError(null, playlistId);
		    } else {
			if (expanded != null) {
			    // The playlist was expanded successfully.
			    setStatus(PlaylistStatus.EXPANDED);
			    // AudioService receives the playlist as it was before expansion; sCurrentPlaylist
			    // is switched to the expanded one just below.
			    AudioService.onPlaylistExpanded(current);
			    // Notify listeners that the playlist has been expanded.
			    if (expanded != null) {
				Intent expandedIntent = new Intent();
				expandedIntent.setAction(
					BROADCAST_PLAYLIST_EXPANDED);
				expandedIntent.addCategory(
					Intent.CATEGORY_DEFAULT);
				sCurrentPlaylist = expanded;
				expandedIntent.putExtra(EXTRA_PLAYLIST_ID,
					expanded.id);
				broadcastManager.sendBroadcast(expandedIntent);
			    }
			    // Save the expanded playlist if necessary.
			    if (saveAfterExpanding) {
				// savePlaylist moves status from EXPANDED to SAVING, then to SAVED or
				// ERROR_SAVING; the PLAYLIST_EXPANDED broadcast has already been sent.
				savePlaylist(expanded, filename);
			    }
			} else {
			    // The expanded playlist was not created.
			    setStatus(PlaylistStatus.ERROR_EXPANDING);
			    broadcastError(null, playlistId);
			}
		    }
		} else {
		    // Nothing has been loaded into sCurrentPlaylist, so there is nothing to expand.
		    setStatus(PlaylistStatus.ERROR_EXPANDING);
		    broadcastError(null, null);
		}
	    } else if (ACTION_SAVE.equals(action)) {
		// savePlaylist sets SAVING again on valid input, or ERROR_SAVING when no playlist is
		// current or no filename was given.
		setStatus(PlaylistStatus.SAVING);
		savePlaylist(sCurrentPlaylist, intent.getStringExtra(EXTRA_FILENAME));
	    } else if (ACTION_CANCEL.equals(action)) {
		// Cancelling is handled in onStartCommand.
	    }
	}
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
	// IntentService queues intents for a single worker thread, so a cancel is acted on here on the
	// main thread, where it can interrupt the request being handled. It is still passed on and
	// reaches onHandleIntent, which ignores it.
	if (intent != null && ACTION_CANCEL.equals(intent.getAction())) {
	    // Only ever set here and never cleared, so it stays true for the rest of this service
	    // instance, and both the load and expand paths check it.
	    cancelled = true;
	    if (loader != null) {
		loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
	    }
	    if (expander != null) {
		expander.cancel();
	    }
	    stopSelf();
	}
	return super.onStartCommand(intent, flags, startId);
    }

}
