/*
 * Runs playlist load, expand and save requests one at a time on the IntentService worker thread,
 * while cancel requests are caught in onStartCommand on the main thread so they can stop work
 * already in progress. Each request moves a status through setStatus, which keeps it in a volatile
 * field and in shared preferences so static helpers such as readStatus can query it from other
 * components. Outcomes go out as local broadcasts, and the loaded or expanded playlist is kept in
 * a static field that expand and save read, so an expand or save needs a playlist loaded, or set
 * with setCurrentPlaylist, beforehand.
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
 * An {@link IntentService} that loads, expands and saves the playlist on a
 * separate handler thread.
 */
public class Podcast_1604926567_221a05e830_PlaylistManager extends IntentService {

    // Some action values that can be sent to this service
    static final String PREFERENCES = "com.mivorio.dev468896.app500418.Podcast_1604926567_221a05e830.PlaylistManager";
    static final String ACTION_LOAD = "com.mivorio.dev468896.app500418.Podcast_1604926567_221a05e830.PlaylistManager.action.LOAD";
    static final String ACTION_EXPAND = "com.mivorio.dev468896.app500418.Podcast_1604926567_221a05e830.PlaylistManager.action.EXPAND";
    static final String ACTION_SAVE = "com.mivorio.dev468896.app500418.Podcast_1604926567_221a05e830.PlaylistManager.action.SAVE";
    static final String ACTION_CANCEL = "com.mivorio.dev468896.app500418.Podcast_1604926567_221a05e830.PlaylistManager.action.CANCEL";
    /**
     * Maximum allowed age of the loaded file; a value of 0 or less turns the freshness check off
     * in loadPlaylistFile.
     */
    static final String EXTRA_MAX_AGE_MILLISECS = "com.mivorio.dev468896.app500418.PlaylistManager.extra.MAX_AGE_MILLISECS";
    static final String EXTRA_FILENAME = "com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME";
    /**
     * Key in the PREFERENCES file under which setStatus stores the status enum's name.
     */
    static final String KEY_STATUS = "STATUS";
    static final String EXTRA_STATUS = "com.mivorio.dev468896.app500418.PlaylistManager.extra.STATUS";
    static final String EXTRA_PLAYLIST_ID = "com.mivorio.dev468896.app500418.PlaylistManager.extra.PLAYLIST_ID";
    static final String EXTRA_FILES_RES_ID = "com.mivorio.dev468896.app500418.PlaylistManager.extra.FILES_RES_ID";
    static final String EXTRA_TITLES_RES_ID = "com.mivorio.dev468896.app500418.PlaylistManager.extra.TITLES_RES_ID";
    static final String EXTRA_DESCRIPTIONS_RES_ID = "com.mivorio.dev468896.app500418.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    static final String EXTRA_TRACK_TYPES_RES_ID = "com.mivorio.dev468896.app500418.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    static final String EXTRA_SAVE_AFTER_EXPANDING = "com.mivorio.dev468896.app500418.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
    static final String ERROR = "com.mivorio.dev468896.app500418.Podcast_1604926567_221a05e830.PlaylistManager.broadcast.ERROR";
    static final String PLAYLIST_LOADED = "com.mivorio.dev468896.app500418.Podcast_1604926567_221a05e830.PlaylistManager.broadcast.PLAYLIST_LOADED";
    static final String PLAYLIST_NOT_LOADED = "com.mivorio.dev468896.app500418.Podcast_1604926567_221a05e830.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    static final String PLAYLIST_EXPANDED = "com.mivorio.dev468896.app500418.Podcast_1604926567_221a05e830.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    /**
     * Applied when a load intent carries no max-age extra: 86400000 ms is 24 hours.
     */
    static final long DEFAULT_MAX_AGE_MILLISECS = 86400000L;

	/**
	 * Volatile because the worker thread assigns it while onStartCommand and onDestroy, on the
	 * main thread, read it to cancel; savePlaylist replaces it with a loader wrapping the playlist
	 * being saved.
	 */
	private volatile Playlist.PlaylistLoader loadTask;
	/**
	 * The action and broadcast names start with this prefix; the extra keys and PREFERENCES do
	 * not.
	 */
	public static String getActionPrefix() { return "com.mivorio.dev468896.app500418.Podcast_1604926567_221a05e830.PlaylistManager."; }

    private volatile Playlist.PlaylistExpander expander;
    /**
     * Set only by a cancel request in onStartCommand; the load and expand branches check it.
     */
    private volatile boolean cancelled;

    /**
     * Mirrors the last value written to preferences; broadcastError reports it and onDestroy uses
     * it to spare a running save.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * A successful load or expand replaces this, and expand and save read from it.
     */
    private static Playlist sCurrentPlaylist;

    /**
     * Set in onCreate, so every broadcast helper relies on onCreate having run first.
     */
    private LocalBroadcastManager broadcaster;

    public Podcast_1604926567_221a05e830_PlaylistManager() {
        super("Podcast_1604926567_221a05e830_PlaylistManager");
    }

    /**
     * A max age of 0 disables the stale check, so a file of any age is accepted; without this
     * extra the handler would apply the 24-hour default.
     */
    static android.content.Intent createLoadIntent(android.content.Context caller, String filename) {
        final android.content.Intent intent = new android.content.Intent(ACTION_LOAD, null,
                caller, Podcast_1604926567_221a05e830_PlaylistManager.class);
        intent.putExtra(EXTRA_FILENAME, filename);
        intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
        return intent;
    }

    /**
     * Returns the playlist only when the file loaded and is fresh enough; otherwise returns null
     * and leaves the reason in status (STALE, NOT_FOUND, ERROR_LOADING, or unchanged if the loader
     * reports cancelled or failed without throwing).
     */
    private Playlist loadPlaylistFile(String filename, long maxAgeMillisecs) {
        Playlist playlist = null;

        PlaylistStatus newStatus = null;

		// Kept in the field rather than a local so a cancel arriving on the main thread can mark
		// this loader cancelled mid-load.
		loadTask = new Playlist.PlaylistLoader();
		if (loadTask != null) {
                // The FileNotFoundException catch must stay ahead of the IOException one because
                // it is a subclass; swapped, a missing file would be reported as ERROR_LOADING.
                try {
                    // Taken before loading so the time spent reading the file does not count
                    // toward its age.
                    final long now = System.currentTimeMillis();
                    loadTask.load(this, filename);
                    // Check the date
                    if (!loadTask.isCancelled() && !loadTask.isFailed()) { // Skip if cancelled or failed
                        final long ageMillisecs = now - loadTask.timestamp;
                        // Example: with a max age of 86400000 and a timestamp 90000000 ms before
                        // now, the age exceeds the limit and the file is STALE; a negative age,
                        // meaning a timestamp later than now, is also treated as stale.
                        if (maxAgeMillisecs > 0L && (ageMillisecs < 0L ||
                                ageMillisecs > maxAgeMillisecs)) {
                            // Loaded but stale.
                            newStatus = PlaylistStatus.STALE;

                        } else {
							// FRESH is set at once rather than through newStatus, and the audio
							// service hears of the playlist before the caller broadcasts it.
							playlist = loadTask.getPlaylist(this);
							setStatus(PlaylistStatus.FRESH);

                            AudioService.onPlaylistLoaded(playlist);
                        }
                    }

                } catch (FileNotFoundException e) {
                    // Doesn't exist
                    newStatus = PlaylistStatus.NOT_FOUND;

                } catch (IOException e) {

					e.printStackTrace();
					newStatus = PlaylistStatus.ERROR_LOADING;
                }
            }

        // Only failure outcomes reach here; on success status was already set to FRESH.
        if (newStatus != null) {
            setStatus(newStatus);
        }

        return playlist;
    }

    /**
     * Gets the state of the manager - expanding, saving, etc.
     * @return the last saved status, or UNKNOWN if none was saved
     */
    static PlaylistStatus readStatus(ContextWrapper caller) {
        // Read the state if, for some reason, this service is not running or even if it is
        final SharedPreferences prefs = caller.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
        PlaylistStatus state = PlaylistStatus.UNKNOWN;
		// A missing key yields UNKNOWN; a stored value is an enum name written by writeStatus,
		// which valueOf maps back to the constant.
		if (prefs != null && prefs.contains(KEY_STATUS)) {
			state = PlaylistStatus.valueOf(prefs.getString(KEY_STATUS, PlaylistStatus.UNKNOWN.name()));
		}

        return state;
    }

    /**
     * Lets other components supply the playlist that later expand and save requests work on.
     */
    static void setCurrentPlaylist(Playlist playlist) { sCurrentPlaylist = playlist; }

    @Override
    public void onCreate() {
        super.onCreate();

        // Broadcasts sent through this stay inside the app's process.
        broadcaster = LocalBroadcastManager.getInstance(this);
    }

	/**
	 * A null playlist or a null or empty filename goes straight to ERROR_SAVING with an error
	 * broadcast; success sets SAVED and broadcasts PLAYLIST_SAVED with the filename.
	 */
	private void savePlaylist(Playlist playlist, String filename) {
		boolean saved = false;
		if (playlist != null && filename != null && !"".equals(filename)) {
			setStatus(PlaylistStatus.SAVING);
			// Replacing loadTask makes a cancel target this save loader, though onDestroy leaves
			// it alone while status is SAVING.
			loadTask = new Playlist.PlaylistLoader(playlist);
			if (loadTask != null) {
					try {
						loadTask.save(this, filename);
						saved = true;
						setStatus(PlaylistStatus.SAVED);
						broadcastSaved(filename);
					} catch (IOException e) {
						// An IOException leaves saved false, so the block below reports the
						// failure.
						e.printStackTrace();
					}
				}
		}
		if (!saved) {
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
		}
	}

    /**
     * Sets the status and saves it to application preferences to preserve it through
     * system restarts/kills.
     * @param newStatus the new status
     */
    private void setStatus(PlaylistStatus newStatus) {
        status = newStatus;
        writeStatus(KEY_STATUS, newStatus);
    }
	
	static final String PLAYLIST_SAVED = "com.mivorio.dev468896.app500418.Podcast_1604926567_221a05e830.PlaylistManager.broadcast.PLAYLIST_SAVED";

	private void broadcastSaved(String filename) {
    	android.content.Intent localIntent = new android.content.Intent();
    	localIntent.setAction(PLAYLIST_SAVED);
    	localIntent.addCategory(android.content.Intent.CATEGORY_DEFAULT);
    	localIntent.putExtra(EXTRA_FILENAME, filename);
		broadcaster.sendBroadcast(localIntent);		
	}
	
	private void writeStatus(String key, PlaylistStatus status) {
		final SharedPreferences prefs = getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString(key, status.name());
				// commit finishes writing before it returns, so a readStatus elsewhere sees the
				// new value once setStatus returns; every setStatus call runs on the worker
				// thread.
				editor.commit();
			}
		}
	}


    private void broadcastError(String filename, String playlistId) {
        android.content.Intent localIntent = new android.content.Intent();
        localIntent.setAction(ERROR);
        localIntent.addCategory(android.content.Intent.CATEGORY_DEFAULT);
        // Reports the current status, so every caller sets the failure status before calling this.
        localIntent.putExtra(EXTRA_STATUS, status.name());
        if (filename != null) {
        	localIntent.putExtra(EXTRA_FILENAME, filename);
        }
        if (playlistId != null) {
        	localIntent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }
        broadcaster.sendBroadcast(localIntent);
    }

    /**
     * Gets the current (in-memory) playlist
     * @return the current playlist, or null if none
     */
    static Playlist getCurrentPlaylist() { return sCurrentPlaylist; }

    /**
     * Returns whether or not the playlist file is being expanded in this app.
     */
    static boolean isExpanding(ContextWrapper caller) {
        // Reads the persisted value, so it keeps returning whatever was last written even if the
        // process was killed mid-expansion.
        return readStatus(caller) == PlaylistStatus.EXPANDING;
    }

    static boolean isLoadingOrExpanding(ContextWrapper caller) {
        final PlaylistStatus state = readStatus(caller);
        return state == PlaylistStatus.LOADING || state == PlaylistStatus.EXPANDING;
    }

    static boolean isSavingOrExpanding(ContextWrapper caller) {
        final PlaylistStatus state = readStatus(caller);
        return state == PlaylistStatus.SAVING || state == PlaylistStatus.EXPANDING;
    }

    @Override
    public void onDestroy() {
        // A save in progress is allowed to finish; otherwise a pending or running load is marked
        // cancelled, and an active expander is cancelled either way.
        if (status != PlaylistStatus.SAVING) { // Leave a running save alone
            if (loadTask != null && (loadTask.isPending() || loadTask.isRunning())) {
                loadTask.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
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
                // Load the app's playlist (or copy the asset)
                setStatus(PlaylistStatus.LOADING);

                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                // createLoadIntent always passes 0 here, so the 24-hour default applies only to
                // intents built elsewhere.
                final long maxAgeMillisecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS,
                        DEFAULT_MAX_AGE_MILLISECS);

                // Do the load
                Playlist playlist = null;
                // A missing filename fails at once with ERROR_LOADING, without creating a loader.
                if (filename == null || "".equals(filename)) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                }
                else {
                    playlist = loadPlaylistFile(filename, maxAgeMillisecs);

                    // Any cancel outcome wins over the load result, so a playlist loaded just
                    // before a cancel is dropped and sCurrentPlaylist keeps its old value.
                    if (cancelled || ((loadTask != null && loadTask.isCancelled()) || (expander != null && expander.isCancelled()))) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename,null);

                    } else {
                        // Broadcast status (and playlist) depending on what happened in this method
                        if (playlist != null) {
                            if (playlist != null) {
                                android.content.Intent localIntent = new android.content.Intent();
                                localIntent.setAction(PLAYLIST_LOADED);
                                localIntent.addCategory(android.content.Intent.CATEGORY_DEFAULT);
                                // The playlist itself is not put in the intent; receivers get it
                                // through getCurrentPlaylist and can match it by the id.
                                sCurrentPlaylist = playlist;
                                localIntent.putExtra(EXTRA_FILENAME, filename);
                                localIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
                                broadcaster.sendBroadcast(localIntent);
                            }
                        } else {
                            android.content.Intent localIntent = new android.content.Intent();
                            localIntent.setAction(PLAYLIST_NOT_LOADED);
                            localIntent.addCategory(android.content.Intent.CATEGORY_DEFAULT);
                            // The status tells receivers why, for example STALE, NOT_FOUND or
                            // ERROR_LOADING.
                            localIntent.putExtra(EXTRA_STATUS, status.name());
                            localIntent.putExtra(EXTRA_FILENAME, filename);
                            broadcaster.sendBroadcast(localIntent);
                        }
                    }
                }

            } else if (ACTION_EXPAND.equals(action)) {
                // Expands the playlist
                setStatus(PlaylistStatus.EXPANDING);

                // Copied to a local so every step below works on one playlist even if
                // setCurrentPlaylist replaces the static field meanwhile.
                final Playlist currentPlaylist = sCurrentPlaylist;

                if (currentPlaylist != null) {
                    Playlist newPlaylist = null;
                    final String currentPlaylistId = currentPlaylist.id;
                    // All four array ids are needed: 0 is never a valid resource id, so
                    // getStringArray would throw Resources.NotFoundException for a missing extra.
                    final int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    final int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    final int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);

                    final String outputFile = intent.getStringExtra(EXTRA_FILENAME);
                    // A null filename still counts as non-empty here; savePlaylist then rejects it
                    // and reports ERROR_SAVING.
                    final boolean save = !"".equals(outputFile) &&
                            intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);

                    // Do the expansion
                    if (cancelled) {
                        // A cancel received before expansion started ends the request without
                        // building anything.
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, currentPlaylist.id);
                        return;

                    } else {
                        final Resources res = getResources();
                        if (res != null) {
							// The expander starts from the current playlist's id and title and
							// copies its other metadata, so the built playlist keeps them
							// alongside the added tracks.
							expander = new Playlist.PlaylistExpander(currentPlaylist.id,
                                    currentPlaylist.title);
                            if (expander != null) {
                                final String[] files = res.getStringArray(filesResId);
                                final String[] titles = res.getStringArray(titlesResId);
                                final String[] descriptions = res.getStringArray(descriptionsResId);
                                final String[] trackTypes = res.getStringArray(trackTypesResId);
                                expander.description = currentPlaylist.description;
                                expander.imageUrl = currentPlaylist.imageUrl;
                                expander.author = currentPlaylist.author;
                                expander.link = currentPlaylist.link;
                                expander.activityClassName = currentPlaylist.activityClassName;
                                newPlaylist = expander.addTracks(files, titles,
                                        descriptions, trackTypes).build();
                            }
                        }
                    }

                    // An expander cancelled by onStartCommand during addTracks or build reports
                    // CANCELLED_EXPANDING even if newPlaylist was built.
                    if (expander != null && expander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, currentPlaylistId);

                    } else {
                        // Broadcast status (and playlist) depending on what happened in this method
                        if (newPlaylist != null) {
                            setStatus(PlaylistStatus.EXPANDED);
                            // The audio service receives the playlist object from before
                            // expansion; sCurrentPlaylist switches to the new one just after.
                            AudioService.onPlaylistExpanded(currentPlaylist);

							if (newPlaylist != null) {
								android.content.Intent localIntent = new android.content.Intent();
								localIntent.setAction(PLAYLIST_EXPANDED);
								localIntent.addCategory(android.content.Intent.CATEGORY_DEFAULT);
								sCurrentPlaylist = newPlaylist;
								// Only the playlist ID is broadcast
								localIntent.putExtra(EXTRA_PLAYLIST_ID, newPlaylist.id);
								broadcaster.sendBroadcast(localIntent);
							}
							// Saving runs after the expanded broadcast, so receivers get
							// PLAYLIST_EXPANDED first and then PLAYLIST_SAVED or ERROR.
							if (save) {
								savePlaylist(newPlaylist, outputFile);
							}
                        } else {
                            setStatus(PlaylistStatus.ERROR_EXPANDING);
                            broadcastError(null, currentPlaylistId);
                        }
                    }
                } else {
                    // With no playlist in memory, the error broadcast carries only the status.
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }

            } else if (ACTION_SAVE.equals(action)) {
                // Just does the save from an in-memory playlist (i.e. static variable)
                setStatus(PlaylistStatus.SAVING);
                final String outputFile = intent.getStringExtra(EXTRA_FILENAME);
                // Saves whatever playlist is in memory; with none, savePlaylist reports
                // ERROR_SAVING.
                savePlaylist(sCurrentPlaylist, outputFile);

            } else if (ACTION_CANCEL.equals(action)) {
                // Do nothing, this is handled by onStartCommand and cancelled which is checked
                // during the above actions
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            final String action = intent.getAction();
            // This runs on the main thread as the intent arrives, before it is queued, so it can
            // stop a load or expansion that onHandleIntent is still running.
            if (ACTION_CANCEL.equals(action)) {
                // Set the flag for use in the operation methods
                cancelled = true;

                // Cancel the current actions
                if (loadTask != null) {
                    loadTask.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
                }
                if (expander != null) {
                    expander.cancel();
                }
                // Stopping the service leads to onDestroy, which repeats the cancellation checks.
                stopSelf();
            }
        }

        // The cancel intent is still handed to IntentService for queueing; its branch in
        // onHandleIntent does nothing.
        return super.onStartCommand(intent, flags, startId);
    }
}
