/*
 * Runs playlist load, expand and save requests one at a time on the IntentService worker thread,
 * and reports each outcome through local broadcasts. Every step records a PlaylistStatus in both
 * the instance field and private shared preferences, so readStatus and the is* helpers can report
 * progress to other components. The loaded or expanded playlist is held in a static field shared
 * across service instances and read back with getCurrentPlaylist. Cancel intents are acted on in
 * onStartCommand on the main thread, so they reach a loader or expander that is busy in
 * onHandleIntent on the worker thread.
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

public class Audio409626_PlaylistManager extends IntentService {
	public static final String ACTION_PREFIX = "com.mivorio.dev468896.app500418.Audio409626.PlaylistManager.";
	public static final String ACTION_LOAD = ACTION_PREFIX + "action.LOAD";
	public static final String ACTION_EXPAND = ACTION_PREFIX + "action.EXPAND";
	public static final String ACTION_CANCEL = ACTION_PREFIX + "action.CANCEL";
	public static final String ACTION_SAVE = ACTION_PREFIX + "action.SAVE";
    public static final String BROADCAST_ERROR = ACTION_PREFIX + "broadcast.ERROR";
    public static final String EXTRA_STATUS = "com.mivorio.dev468896.app500418.PlaylistManager.extra.STATUS";
    public static final String EXTRA_FILENAME = "com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME";
    public static final String EXTRA_PLAYLIST_ID = "com.mivorio.dev468896.app500418.PlaylistManager.extra.PLAYLIST_ID";
    public static final String EXTRA_TITLES_RES_ID = "com.mivorio.dev468896.app500418.PlaylistManager.extra.TITLES_RES_ID";
    public static final String EXTRA_FILES_RES_ID = "com.mivorio.dev468896.app500418.PlaylistManager.extra.FILES_RES_ID";
    public static final String EXTRA_DESCRIPTIONS_RES_ID = "com.mivorio.dev468896.app500418.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    public static final String EXTRA_TRACK_TYPES_RES_ID = "com.mivorio.dev468896.app500418.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    public static final String EXTRA_MAX_AGE_MILLISECS = "com.mivorio.dev468896.app500418.PlaylistManager.extra.MAX_AGE_MILLISECS";
    public static final String EXTRA_SAVE_AFTER_EXPANDING = "com.mivorio.dev468896.app500418.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
    public static final String BROADCAST_PLAYLIST_LOADED = ACTION_PREFIX + "broadcast.PLAYLIST_LOADED";
    public static final String BROADCAST_PLAYLIST_NOT_LOADED = ACTION_PREFIX + "broadcast.PLAYLIST_NOT_LOADED";
    public static final String BROADCAST_PLAYLIST_EXPANDED = ACTION_PREFIX + "broadcast.PLAYLIST_EXPANDED";
    public static final String BROADCAST_PLAYLIST_SAVED = ACTION_PREFIX + "broadcast.PLAYLIST_SAVED";
    private static final String PREF_STATUS = "STATUS";
	/**
	 * Static, so the playlist outlives this service instance. It is replaced only after a
	 * successful load or expand, or through setCurrentPlaylist.
	 */
	private static Playlist loadedPlaylist;
	/**
	 * Volatile because the worker thread writes it while onStartCommand and onDestroy read and
	 * cancel it on the main thread. savePlaylist also reuses this field for saving.
	 */
	private volatile Playlist.PlaylistLoader playlistLoader;
	private volatile Playlist.PlaylistExpander playlistExpander;
	private LocalBroadcastManager broadcastManager;
	/**
	 * Set only by a cancel intent and never cleared. Any load or expand this instance handles
	 * afterwards therefore ends as cancelled.
	 */
	private volatile boolean cancelled;
	/**
	 * Instance copy of the status, sent in error and not-loaded broadcasts. setStatus keeps it in
	 * step with the persisted copy.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

	public Audio409626_PlaylistManager() {
		super("Audio409626_PlaylistManager");
	}

	/**
	 * Max age 0 turns off the staleness check in loadPlaylist, so a stored playlist of any age is
	 * accepted.
	 */
	static Intent createLoadIntent(Context ctx, String filename) {
		Intent intent = new Intent(ACTION_LOAD, null, ctx, Audio409626_PlaylistManager.class);
		intent.putExtra(EXTRA_FILENAME, filename);
		intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
		return intent;
	}

    /**
     * The preference file name equals ACTION_PREFIX without its trailing dot, which is the file
     * saveStatus writes. Returns UNKNOWN when nothing is stored. valueOf throws
     * IllegalArgumentException if the stored string is not a constant name.
     */
    static PlaylistStatus readStatus(ContextWrapper ctx) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        SharedPreferences prefs = ctx.getSharedPreferences("com.mivorio.dev468896.app500418.Audio409626.PlaylistManager", Context.MODE_PRIVATE);
        if (prefs != null) {
            if (prefs.contains(PREF_STATUS)) {
                String name = prefs.getString(PREF_STATUS, PlaylistStatus.UNKNOWN.name());
                status = PlaylistStatus.valueOf(name);
            }
        }
        return status;
    }

    static Playlist getCurrentPlaylist() {
        return loadedPlaylist;
    }

    static boolean isExpanding(ContextWrapper ctx) {
        PlaylistStatus status = readStatus(ctx);
        return status == PlaylistStatus.EXPANDING;
    }

    static boolean isLoadingOrExpanding(ContextWrapper ctx) {
        PlaylistStatus status = readStatus(ctx);
        return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
    }

    /**
     * Reads preferences on every call, so it reflects the last status committed by any instance,
     * even after the service has stopped.
     */
    static boolean isSavingOrExpanding(ContextWrapper ctx) {
        PlaylistStatus status = readStatus(ctx);
        return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
    }

	public static String getActionPrefix() {
		return ACTION_PREFIX;
	}

    static void setCurrentPlaylist(Playlist playlist) {
        Audio409626_PlaylistManager.loadedPlaylist = playlist;
    }

	@Override
	public void onCreate() {
		super.onCreate();
		this.broadcastManager = LocalBroadcastManager.getInstance(this);
	}

	@Override
	public void onDestroy() {
        // The loader is skipped while SAVING because savePlaylist uses the same field for the save
        // in progress. The expander is cancelled whenever it is pending or running.
        if (status != PlaylistStatus.SAVING && playlistLoader != null && (playlistLoader.isPending() || playlistLoader.isRunning())) {
			playlistLoader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
		}
		if (playlistExpander != null && (playlistExpander.isPending() || playlistExpander.isRunning())) {
			playlistExpander.cancel();
		}
		super.onDestroy();
	}

    /**
     * Carries the status name so receivers can tell which stage ended the request. The filename
     * and playlist id extras are added only when non-null.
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
	private void broadcastPlaylistSaved(String filename) {
		Intent intent = new Intent();
		intent.setAction(BROADCAST_PLAYLIST_SAVED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_FILENAME, filename);
		broadcastManager.sendBroadcast(intent);
	}

	private void saveStatus(String pref, PlaylistStatus status) {
		// Dropping the last character removes the trailing dot from ACTION_PREFIX, matching the
		// file name used in readStatus. commit writes synchronously, so a readStatus call right
		// after setStatus sees the new value.
		SharedPreferences preferences = getSharedPreferences(ACTION_PREFIX.substring(0, ACTION_PREFIX.length() - 1), Context.MODE_PRIVATE);
		if (preferences != null) {
			SharedPreferences.Editor editor = preferences.edit();
			if (editor != null) {
				editor.putString(pref, status.name());
				editor.commit();
			}
		}
	}

	/**
	 * All status changes go through here so the field and the persisted copy never diverge.
	 */
	private void setStatus(PlaylistStatus status) {
		this.status = status;
		saveStatus(PREF_STATUS, status);
	}

    /**
     * Needs a non-null playlist and a non-empty filename. Otherwise, or when the save throws
     * IOException, it ends in ERROR_SAVING with an error broadcast carrying the filename.
     */
    private void savePlaylist(Playlist playlist, String filename) {
        if (playlist != null) {
			if (filename != null && !"".equals(filename)) {
				setStatus(PlaylistStatus.SAVING);
				playlistLoader = new Playlist.PlaylistLoader(playlist);
				if (playlistLoader != null) {
					try {
						playlistLoader.save(this, filename);
                        setStatus(PlaylistStatus.SAVED);
                        broadcastPlaylistSaved(filename);
						// Returning here skips the shared error tail below.
						return;
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(filename, null);
    }

	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			final String action = intent.getAction();
			if (ACTION_LOAD.equals(action)) {
				setStatus(PlaylistStatus.LOADING);
				final String filename = intent.getStringExtra(EXTRA_FILENAME);
				// A missing extra defaults to 24*60*60*1000 = 86,400,000 ms, one day.
				// createLoadIntent always passes 0.
				final long maxAge = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 24*60*60*1000);
                Playlist playlist = null;
                // A null or empty filename fails at once with ERROR_LOADING, without creating a
                // loader.
                if (filename != null && !"".equals(filename)) {
					playlist = loadPlaylist(filename, maxAge);
				} else {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
					return;
				}
				// Checked after loading so that a cancel arriving mid-load takes precedence over
				// any result. An expander cancelled earlier in this instance also counts.
				if (cancelled || ((playlistLoader != null && playlistLoader.isCancelled()) || (playlistExpander != null && playlistExpander.isCancelled()))) {
					setStatus(PlaylistStatus.CANCELLED_LOADING);
					broadcastError(filename, null);
                    return;
                }
				if (playlist != null) {
					if (playlist != null) {
						Intent bintent = new Intent();
						bintent.setAction(BROADCAST_PLAYLIST_LOADED);
						bintent.addCategory(Intent.CATEGORY_DEFAULT);
						// The static field is set before the broadcast, so receivers calling
						// getCurrentPlaylist see the new playlist.
						Audio409626_PlaylistManager.loadedPlaylist = playlist;
						bintent.putExtra(EXTRA_FILENAME, filename);
						bintent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
						broadcastManager.sendBroadcast(bintent);
					}
				} else {
					Intent bintent = new Intent();
					bintent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
					bintent.addCategory(Intent.CATEGORY_DEFAULT);
                    // The status tells receivers which case applies: STALE, NOT_FOUND,
                    // ERROR_LOADING, or still LOADING when the loader reported failure without
                    // throwing.
                    bintent.putExtra(EXTRA_STATUS, status.name());
                    bintent.putExtra(EXTRA_FILENAME, filename);
					broadcastManager.sendBroadcast(bintent);
				}
            } else if (ACTION_EXPAND.equals(action)) {
                // Rebuilds the loaded playlist from four string-array resources whose IDs arrive
                // as extras. The id, title, link, image, author, description and activity class
                // are copied from the old playlist. Without a loaded playlist, it ends in
                // ERROR_EXPANDING with no id.
                setStatus(PlaylistStatus.EXPANDING);
				Playlist playlist;
                final Playlist oldPlaylist = Audio409626_PlaylistManager.loadedPlaylist;
                if (oldPlaylist != null) {
					final String playlistId = oldPlaylist.id;
					playlist = null;
					final int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
					final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
					final int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
					final int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
					final String filename = intent.getStringExtra(EXTRA_FILENAME);
					// A save is requested only with the extra set and a filename other than the
					// empty string. A null filename passes this test, and savePlaylist then
					// reports ERROR_SAVING.
					final boolean saveAfterExpanding = !"".equals(filename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, oldPlaylist.id);
                        return;
                    } else if (oldPlaylist != null) {
                        final Resources r = getResources();
                        if (r != null) {
                            // Stored in the field before building, so a cancel from onStartCommand
                            // can reach it while addTracks and build run.
                            playlistExpander = new Playlist.PlaylistExpander(oldPlaylist.id, oldPlaylist.title);
                            if (playlistExpander != null) {
                                final String[] filesArray = r.getStringArray(filesResId);
                                final String[] titlesArray = r.getStringArray(titlesResId);
                                final String[] descriptionsArray = r.getStringArray(descriptionsResId);
                                final String[] trackTypesArray = r.getStringArray(trackTypesResId);
                                final Playlist.PlaylistExpander expander = playlistExpander;
                                expander.link = oldPlaylist.link;
                                expander.imageUrl = oldPlaylist.imageUrl;
                                expander.author = oldPlaylist.author;
                                expander.description = oldPlaylist.description;
                                expander.activityClassName = oldPlaylist.activityClassName;
                                playlist = expander
						                .addTracks(filesArray, titlesArray, descriptionsArray, trackTypesArray)
                                        .build();
						    }
					    }
				    }
					// A cancel during the build takes precedence even when build returned a
					// playlist.
					if (playlistExpander != null && playlistExpander.isCancelled()) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlistId);
						return;
					}
					if (playlist != null) {
                        setStatus(PlaylistStatus.EXPANDED);
                        // AudioService is told about the old playlist before the static field is
                        // replaced.
                        AudioService.onPlaylistExpanded(oldPlaylist);
                        if (playlist != null) {
                            Intent bintent = new Intent();
                            bintent.setAction(BROADCAST_PLAYLIST_EXPANDED);
                            bintent.addCategory(Intent.CATEGORY_DEFAULT);
                            Audio409626_PlaylistManager.loadedPlaylist = playlist;
                            bintent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
							broadcastManager.sendBroadcast(bintent);
                        }
                        // The save runs in the same worker call, so the status moves from EXPANDED
                        // to SAVING and then to SAVED or ERROR_SAVING.
                        if (saveAfterExpanding) {
							savePlaylist(playlist, filename);
                        }
                    } else {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, playlistId);
                    }
				} else {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				}
			} else if (ACTION_SAVE.equals(action)) {
                setStatus(PlaylistStatus.SAVING);
				// If nothing is loaded yet, savePlaylist receives null and reports ERROR_SAVING.
				savePlaylist(Audio409626_PlaylistManager.loadedPlaylist,
						intent.getStringExtra(EXTRA_FILENAME));
			} else if (ACTION_CANCEL.equals(action)) {
			}
		}
	}

	/**
	 * Returns the playlist only when the load was neither cancelled nor failed and the stored
	 * timestamp is within maxAge. Otherwise it returns null with the status set. A maxAge of 0 or
	 * less accepts any age.
	 */
	private Playlist loadPlaylist(final String filename, final long maxAge) {
		playlistLoader = new Playlist.PlaylistLoader();
		Playlist searchResult = null;
		if (playlistLoader != null) {
			try {
				// Time is taken before loading, so age is measured from when the request started.
				final long curTime = System.currentTimeMillis();
				playlistLoader.load(this, filename);
				if (!playlistLoader.isCancelled() && !playlistLoader.isFailed()) {
					final long age = curTime - playlistLoader.timestamp;
					// For example, with maxAge 86,400,000 and a timestamp 90,000,000 ms old, the
					// playlist is STALE and null is returned. A negative age, meaning a timestamp
					// in the future, is also treated as stale.
					if (maxAge > 0L && (age < 0 || age > maxAge)) {
						setStatus(PlaylistStatus.STALE);
					} else {
						searchResult = playlistLoader.getPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
                        AudioService.onPlaylistLoaded(searchResult);
					}
				}
			} catch (FileNotFoundException e) {
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		return searchResult;
	}

	@Override
	public int onStartCommand(final Intent intent, final int flags, final int startId) {
		if (intent != null) {
			final String action = intent.getAction();
			if (ACTION_CANCEL.equals(action)) {
				cancelled = true;
				if (playlistLoader != null) {
					playlistLoader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
				}
				if (playlistExpander != null) {
					playlistExpander.cancel();
				}
				stopSelf();
			}
		}
		return super.onStartCommand(intent, flags, startId);
	}
}
