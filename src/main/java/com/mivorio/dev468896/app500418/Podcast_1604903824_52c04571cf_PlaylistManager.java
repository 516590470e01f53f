/*
 * Loads a playlist from a named file, builds an expanded playlist from the current one plus track
 * lists read from string-array resources, and saves a playlist to a file, each as a queued intent
 * handled one at a time on the service's worker thread. Each step records a PlaylistStatus both in
 * a field and in a private SharedPreferences file, so static queries such as readStatus report
 * progress from any ContextWrapper. Results go out as local broadcasts carrying the filename,
 * playlist id or status name. The loaded or expanded playlist is kept in a static field; expand
 * and save read it, so they depend on an earlier load or setCurrentPlaylist. A cancel intent is
 * acted on in onStartCommand, on the main thread, by flagging the loader and expander.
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

public class Podcast_1604903824_52c04571cf_PlaylistManager extends IntentService {
	/**
	 * Every action and broadcast name starts with this prefix; getActionPrefix exposes it so a
	 * caller can match any of them by prefix.
	 */
	private static final String ACTION_PREFIX = "com.mivorio.dev468896.app500418.Podcast_1604903824_52c04571cf.PlaylistManager.";
	private static final String EXTRA_PREFIX = "com.mivorio.dev468896.app500418.PlaylistManager.extra.";
	private static final String ACTION_LOAD = ACTION_PREFIX + "action.LOAD";
	private static final String ACTION_EXPAND = ACTION_PREFIX + "action.EXPAND";
	private static final String ACTION_SAVE = ACTION_PREFIX + "action.SAVE";
	private static final String ACTION_CANCEL = ACTION_PREFIX + "action.CANCEL";
	private static final String EXTRA_FILENAME = EXTRA_PREFIX + "FILENAME";
	private static final String EXTRA_FILES_RES_ID = EXTRA_PREFIX + "FILES_RES_ID";
	private static final String EXTRA_TITLES_RES_ID = EXTRA_PREFIX + "TITLES_RES_ID";
	private static final String EXTRA_DESCRIPTIONS_RES_ID = EXTRA_PREFIX + "DESCRIPTIONS_RES_ID";
    private static final String EXTRA_TRACK_TYPES_RES_ID = EXTRA_PREFIX + "TRACK_TYPES_RES_ID";
    private static final String EXTRA_SAVE_AFTER_EXPANDING = EXTRA_PREFIX + "SAVE_AFTER_EXPANDING";
	/**
	 * A value of zero or less turns off the staleness check in loadPlaylist; when the extra is
	 * absent, onHandleIntent uses one day.
	 */
	private static final String EXTRA_MAX_AGE_MILLISECS = EXTRA_PREFIX + "MAX_AGE_MILLISECS";
	private static final String EXTRA_STATUS = EXTRA_PREFIX + "STATUS";
	private static final String EXTRA_PLAYLIST_ID = EXTRA_PREFIX + "PLAYLIST_ID";
	private static final String BROADCAST_PREFIX = ACTION_PREFIX + "broadcast.";
	private static final String BROADCAST_PLAYLIST_LOADED = BROADCAST_PREFIX + "PLAYLIST_LOADED";
	private static final String BROADCAST_PLAYLIST_NOT_LOADED = BROADCAST_PREFIX + "PLAYLIST_NOT_LOADED";
	private static final String BROADCAST_PLAYLIST_EXPANDED = BROADCAST_PREFIX + "PLAYLIST_EXPANDED";
    private static final String BROADCAST_PLAYLIST_SAVED = BROADCAST_PREFIX + "PLAYLIST_SAVED";
    private static final String BROADCAST_ERROR = BROADCAST_PREFIX + "ERROR";
	private static final String PREFS_FILENAME = "com.mivorio.dev468896.app500418.Podcast_1604903824_52c04571cf.PlaylistManager";
	private static final String PREF_STATUS = "STATUS";
	
	public static String getActionPrefix() {
		return ACTION_PREFIX;
	}
	
	/**
	 * Volatile because onStartCommand and onDestroy read and change these on the main thread while
	 * onHandleIntent uses them on the worker thread.
	 */
	private volatile Playlist.PlaylistLoader playlistLoader;
	private volatile Playlist.PlaylistExpander playlistExpander;
	private LocalBroadcastManager broadcastManager;
	/**
	 * Set only by a cancel intent and never cleared, so once set, every later load or expand
	 * handled by this instance ends as cancelled.
	 */
	private volatile boolean cancelled;

	/**
	 * Feeds the status extra of the not-loaded and error broadcasts.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	/**
	 * Static, so it outlives the service instance; the loaded and expanded broadcasts write it
	 * just before sending.
	 */
	private static Playlist currentPlaylist;
	
	public Podcast_1604903824_52c04571cf_PlaylistManager() {
		super("Podcast_1604903824_52c04571cf_PlaylistManager");
	}
	
	/**
	 * Sets the max age to 0, which disables the stale check, so any file that loads is accepted
	 * whatever its timestamp.
	 */
	static Intent createLoadIntent(Context context, String filename) {
		Intent intent = new Intent(Podcast_1604903824_52c04571cf_PlaylistManager.ACTION_LOAD,
				null, context, Podcast_1604903824_52c04571cf_PlaylistManager.class);
		intent.putExtra(Podcast_1604903824_52c04571cf_PlaylistManager.EXTRA_FILENAME, filename);
		intent.putExtra(Podcast_1604903824_52c04571cf_PlaylistManager.EXTRA_MAX_AGE_MILLISECS, 0L);
		return intent;
	}
	
	static Playlist getCurrentPlaylist() {
		return Podcast_1604903824_52c04571cf_PlaylistManager.currentPlaylist;
	}
	
	static void setCurrentPlaylist(Playlist playlist) {
		Podcast_1604903824_52c04571cf_PlaylistManager.currentPlaylist = playlist;
	}
	
	/**
	 * Returns a playlist only when the loader neither failed nor was cancelled and the data is
	 * fresh; otherwise it returns null with the status set to STALE, NOT_FOUND or ERROR_LOADING,
	 * or left at LOADING when the loader failed or was cancelled.
	 */
	private Playlist loadPlaylist(String fileName, long maxAgeMillis) {
		Playlist playlist = null;
		// Stored in the field so a cancel arriving mid-load can mark this loader cancelled.
		playlistLoader = new Playlist.PlaylistLoader();
		if (playlistLoader != null) {
			try {
				// The time is taken before load, so time spent loading is not added to the age.
				long now = System.currentTimeMillis();
				playlistLoader.load(this, fileName);
				if (!playlistLoader.isCancelled() && !playlistLoader.isFailed()) {
					long age = now - playlistLoader.timestamp;
					// Example: with a max age of 86,400,000 and a timestamp 90,000,000 ms before
					// now, age exceeds the limit and the result is STALE; a timestamp in the
					// future gives a negative age and is also stale.
					if (maxAgeMillis > 0
							&& (age < 0 || age > maxAgeMillis)) {
						setStatus(PlaylistStatus.STALE);
					} else {
						playlist = playlistLoader.getPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
						// AudioService hears of the playlist here, before onHandleIntent sends the
						// loaded broadcast.
						AudioService.onPlaylistLoaded(playlist);
					}
				}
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
	 * A null playlist or a null or empty filename skips the write and goes straight to
	 * ERROR_SAVING with an error broadcast; a thrown IOException ends the same way.
	 */
	private void savePlaylist(Playlist playlist, String fileName) {
		if (playlist != null && fileName != null && !"".equals(fileName)) {
            setStatus(PlaylistStatus.SAVING);
            // Replaces the field, and onDestroy leaves the loader alone while the status is
            // SAVING, so a save in progress is not marked cancelled.
            playlistLoader = new Playlist.PlaylistLoader(playlist);
            if (playlistLoader == null) {
                return;
            }
            try {
                playlistLoader.save(this, fileName);
                setStatus(PlaylistStatus.SAVED);
                broadcastPlaylistSaved(fileName);
                return;
            } catch (IOException e) {
                e.printStackTrace();
                // then fall through to below and set error status
            }
		}
        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(fileName, null);
	}
	
	/**
	 * Keeps the field and the preference in step. The field feeds broadcast extras; the preference
	 * feeds readStatus and the is* queries.
	 */
	private void setStatus(PlaylistStatus status) {
		this.status = status;
		saveStatus(PREF_STATUS, status);
	}
	
	/**
	 * Reads the persisted value, so it reports the last status written, even by a service instance
	 * that has since stopped.
	 */
	static boolean isLoadingOrExpanding(ContextWrapper context) {
		PlaylistStatus status = readStatus(context);
		return (status == PlaylistStatus.LOADING
				|| status == PlaylistStatus.EXPANDING);
	}

    /**
     * Gives UNKNOWN when the key was never written; Enum.valueOf throws IllegalArgumentException
     * if the stored string names no constant.
     */
    static PlaylistStatus readStatus(ContextWrapper context) {
		PlaylistStatus result = PlaylistStatus.UNKNOWN;
		SharedPreferences prefs = context.getSharedPreferences(PREFS_FILENAME, Context.MODE_PRIVATE);
		if (prefs != null && prefs.contains(PREF_STATUS)) {
			String statusStr = prefs.getString(PREF_STATUS, PlaylistStatus.UNKNOWN.name());
			result = PlaylistStatus.valueOf(statusStr);
		}
		return result;
	}
	
	/**
	 * The static playlist is set before sending, so a receiver calling getCurrentPlaylist sees the
	 * newly loaded one.
	 */
	private void broadcastPlaylistLoaded(String fileName, Playlist playlist) {
		Intent intent = new Intent();
		intent.setAction(BROADCAST_PLAYLIST_LOADED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		currentPlaylist = playlist;
		intent.putExtra(EXTRA_FILENAME, fileName);
		intent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
		broadcastManager.sendBroadcast(intent);
	}
	
	private void broadcastPlaylistExpanded(Playlist playlist) {
		Intent intent = new Intent();
		intent.setAction(BROADCAST_PLAYLIST_EXPANDED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		currentPlaylist = playlist;
		intent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
		broadcastManager.sendBroadcast(intent);
	}

    private void broadcastPlaylistSaved(String fileName) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_PLAYLIST_SAVED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_FILENAME, fileName);
        broadcastManager.sendBroadcast(intent);
    }

	/**
	 * The status extra lets receivers tell STALE, NOT_FOUND and ERROR_LOADING apart.
	 */
	private void broadcastPlaylistNotLoaded(String fileName) {
		Intent intent = new Intent();
		intent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_STATUS, status.name());
		intent.putExtra(EXTRA_FILENAME, fileName);
		broadcastManager.sendBroadcast(intent);
	}

    /**
     * Null filename or id leaves that extra out of the intent.
     */
    private void broadcastError(String fileName, String playlistId) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_ERROR);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_STATUS, status.name());
        if (fileName != null) {
            intent.putExtra(EXTRA_FILENAME, fileName);
        }
        if (playlistId != null) {
            intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }
        broadcastManager.sendBroadcast(intent);
    }


    static boolean isExpanding(ContextWrapper context) {
		return (readStatus(context) == PlaylistStatus.EXPANDING);
	}

    static boolean isSavingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        return (status == PlaylistStatus.SAVING
                || status == PlaylistStatus.EXPANDING);
    }

	/**
	 * Uses commit, which writes synchronously on the calling worker thread before the next step
	 * runs.
	 */
	private void saveStatus(String key, PlaylistStatus value) {
		SharedPreferences prefs = getSharedPreferences(PREFS_FILENAME, Context.MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
                editor.putString(key, value.name());
                editor.commit();
			}
		}
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Every broadcast method uses this manager, so none can run before onCreate.
		broadcastManager = LocalBroadcastManager.getInstance(this);
	}
	
	@Override
	public void onDestroy() {
        // A loader still pending or running is marked cancelled unless a save is under way; a
        // pending or running expander is always cancelled.
        if (status != PlaylistStatus.SAVING && playlistLoader != null
                && (playlistLoader.isPending() || playlistLoader.isRunning())) {
            playlistLoader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
        }
        if (playlistExpander != null && (playlistExpander.isPending() || playlistExpander.isRunning())) {
            playlistExpander.cancel();
        }
		super.onDestroy();
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			final String action = intent.getAction();
			if (ACTION_LOAD.equals(action)) {
				// LOADING is recorded before the filename is checked, so a missing name moves
				// LOADING to ERROR_LOADING.
				setStatus(PlaylistStatus.LOADING);
				String fileName = intent.getStringExtra(EXTRA_FILENAME);
				// defaults to one day
				long maxAgeMillis = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS,
						86400000L);
				if (fileName == null || "".equals(fileName)) {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(fileName, null);
				} else {
					Playlist playlist = loadPlaylist(fileName, maxAgeMillis);
					// Cancellation wins over a result: even if a playlist was returned and
					// AudioService notified, a cancel flag gives CANCELLED_LOADING and no loaded
					// broadcast.
					if (cancelled || (playlistLoader != null && playlistLoader.isCancelled())
							|| (playlistExpander != null && playlistExpander.isCancelled())) {
						setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(fileName, null);
					} else if (playlist != null) {
						if (playlist != null) {
							broadcastPlaylistLoaded(fileName, playlist);
						}
					} else {
						// Example: a stale file sends this broadcast with status STALE.
						broadcastPlaylistNotLoaded(fileName);
					}
				}
			} else if (ACTION_EXPAND.equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);
				// Expansion starts from the static playlist; with none, it ends at once with
				// ERROR_EXPANDING and an error broadcast without ids.
				Playlist originalPlaylist = Podcast_1604903824_52c04571cf_PlaylistManager.currentPlaylist;
				if (originalPlaylist == null) {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
					return;
				}
				Playlist playlist = null;
                String originalPlaylistId = originalPlaylist.id;
				// Missing resource extras default to 0, which getStringArray rejects with
				// Resources.NotFoundException.
				int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
				int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
				int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                String fileName = intent.getStringExtra(EXTRA_FILENAME);
                // Saving needs the flag and a filename other than the empty string; a null
                // filename passes this test, and savePlaylist then reports ERROR_SAVING.
                boolean saveAfterExpanding = (!"".equals(fileName) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false));
				if (cancelled) {
					setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, originalPlaylist.id);
                    return;
				} else if (originalPlaylist != null) {
					Resources resources = this.getResources();
					if (resources != null) {
						// Built with the original's id and title, and the loop below copies its
						// author, image, description, link and activity class.
						playlistExpander = new Playlist.PlaylistExpander(originalPlaylist.id,
                                originalPlaylist.title);
						if (playlistExpander != null) {
                            String[] files = resources.getStringArray(filesResId);
                            String[] titles = resources.getStringArray(titlesResId);
                            String[] descs = resources.getStringArray(descriptionsResId);
                            String[] trackTypes = resources.getStringArray(trackTypesResId);
                            playlistExpander.author = originalPlaylist.author;
                            playlistExpander.imageUrl = originalPlaylist.imageUrl;
                            playlistExpander.description = originalPlaylist.description;
                            playlistExpander.link = originalPlaylist.link;
                            playlistExpander.activityClassName = originalPlaylist.activityClassName;
                            playlist = playlistExpander.addTracks(files, titles, descs, trackTypes)
                                    .build();
						}
					}
				}
				// An expander cancelled during the build outranks a built playlist.
				if (playlistExpander != null && playlistExpander.isCancelled()) {
					setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, originalPlaylistId);
                } else if (playlist != null) {
					setStatus(PlaylistStatus.EXPANDED);

                    // AudioService is given the original playlist, while the broadcast below
                    // carries the expanded one.
                    AudioService.onPlaylistExpanded(originalPlaylist);

                    if (playlist != null) {
                        broadcastPlaylistExpanded(playlist);
                    }

                    // Runs within the same intent, so the status goes EXPANDED, then SAVING, then
                    // SAVED or ERROR_SAVING.
                    if (saveAfterExpanding) {
                        savePlaylist(playlist, fileName);
                    }
				} else {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, originalPlaylistId);
				}
            } else if (ACTION_SAVE.equals(action)) {
                setStatus(PlaylistStatus.SAVING);
                String fileName = intent.getStringExtra(EXTRA_FILENAME);
                // Saves whatever the static playlist holds, which may be null, giving
                // ERROR_SAVING.
                savePlaylist(currentPlaylist, fileName);
            } else if (ACTION_CANCEL.equals(action)) {
                // cancelling is handled in onStartCommand
            }
		}
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Runs on the main thread before the intent is queued, so a cancel reaches a load or
		// expand already running on the worker thread.
		if (intent != null && ACTION_CANCEL.equals(intent.getAction())) {
			cancelled = true;
			if (playlistLoader != null) {
				playlistLoader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
			}
			if (playlistExpander != null) {
				playlistExpander.cancel();
			}
			stopSelf();
		}
		// The cancel intent is still queued, and onHandleIntent ignores it.
		return super.onStartCommand(intent, flags, startId);
	}
	
}
