/*
 * Runs playlist load, expand and save requests one at a time on the background thread of an
 * IntentService, and reports each outcome through local broadcasts. A load fills the static
 * currentPlaylist, an expand builds a larger playlist from four string-array resources and
 * replaces it, and a save writes currentPlaylist to a file. Every state change goes through
 * setStatus, which also persists the status in shared preferences, so the static isExpanding-style
 * checks can read it from any context without a service instance. CANCEL is intercepted on the
 * main thread so it can stop work the worker thread is already running.
 */
package com.mivorio.dev468896.app500418;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Podcast_1604924763_2ca7a7accf_PlaylistManager extends IntentService {
	/**
	 * Each action and broadcast name begins with the string getActionPrefix returns; the extra
	 * keys use a different prefix.
	 */
	static final String ACTION_LOAD = "com.mivorio.dev468896.app500418.Podcast_1604924763_2ca7a7accf.PlaylistManager.action.LOAD";
	static final String ACTION_EXPAND = "com.mivorio.dev468896.app500418.Podcast_1604924763_2ca7a7accf.PlaylistManager.action.EXPAND";
    static final String ACTION_SAVE = "com.mivorio.dev468896.app500418.Podcast_1604924763_2ca7a7accf.PlaylistManager.action.SAVE";
    static final String ACTION_CANCEL = "com.mivorio.dev468896.app500418.Podcast_1604924763_2ca7a7accf.PlaylistManager.action.CANCEL";
	static final String BROADCAST_PLAYLIST_LOADED = "com.mivorio.dev468896.app500418.Podcast_1604924763_2ca7a7accf.PlaylistManager.broadcast.PLAYLIST_LOADED";
	static final String BROADCAST_PLAYLIST_NOT_LOADED = "com.mivorio.dev468896.app500418.Podcast_1604924763_2ca7a7accf.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
	static final String BROADCAST_PLAYLIST_EXPANDED = "com.mivorio.dev468896.app500418.Podcast_1604924763_2ca7a7accf.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
	static final String BROADCAST_PLAYLIST_SAVED = "com.mivorio.dev468896.app500418.Podcast_1604924763_2ca7a7accf.PlaylistManager.broadcast.PLAYLIST_SAVED";
	static final String BROADCAST_ERROR = "com.mivorio.dev468896.app500418.Podcast_1604924763_2ca7a7accf.PlaylistManager.broadcast.ERROR";
	static final String EXTRA_FILENAME = "com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME";
	/**
	 * createLoadIntent always sets this to 0; the LOAD handler falls back to 86400000 ms (one day)
	 * when it is absent.
	 */
	private static final String EXTRA_MAX_AGE_MILLISECS = "com.mivorio.dev468896.app500418.PlaylistManager.extra.MAX_AGE_MILLISECS";
	static final String EXTRA_PLAYLIST_ID = "com.mivorio.dev468896.app500418.PlaylistManager.extra.PLAYLIST_ID";
	private static final String EXTRA_FILES_RES_ID = "com.mivorio.dev468896.app500418.PlaylistManager.extra.FILES_RES_ID";
	private static final String EXTRA_TITLES_RES_ID = "com.mivorio.dev468896.app500418.PlaylistManager.extra.TITLES_RES_ID";
	private static final String EXTRA_DESCRIPTIONS_RES_ID = "com.mivorio.dev468896.app500418.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	private static final String EXTRA_TRACK_TYPES_RES_ID = "com.mivorio.dev468896.app500418.PlaylistManager.extra.TRACK_TYPES_RES_ID";
	/**
	 * Carries status.name() in the NOT_LOADED and ERROR broadcasts, so receivers can tell why the
	 * request ended.
	 */
	private static final String EXTRA_STATUS = "com.mivorio.dev468896.app500418.PlaylistManager.extra.STATUS";
    /**
     * Only honoured when the EXPAND filename is not the empty string.
     */
    private static final String EXTRA_SAVE_AFTER_EXPANDING = "com.mivorio.dev468896.app500418.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
    /**
     * Key for the persisted status in the preferences file shared by readStatus and putStatus.
     */
    private static final String STATUS = "STATUS";
	
	private android.support.v4.content.LocalBroadcastManager broadcaster;

    /**
     * Written only through setStatus on the worker thread; it is volatile so onDestroy on the main
     * thread sees the latest value.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	/**
	 * The worker thread creates these, and onStartCommand and onDestroy on the main thread cancel
	 * them, so they are volatile for visibility across the two threads.
	 */
	private volatile Playlist.PlaylistLoader loader;
    private volatile Playlist.PlaylistExpander expander;
    /**
     * Set by CANCEL on the main thread and checked by LOAD and EXPAND before they report success.
     */
    private volatile boolean cancelled;
    /**
     * Static so the playlist outlives the service, which an IntentService stops once its queue is
     * empty; successful LOAD and EXPAND replace it.
     */
    private static Playlist currentPlaylist;
	
	public Podcast_1604924763_2ca7a7accf_PlaylistManager() {
		super("Podcast_1604924763_2ca7a7accf_PlaylistManager");
	}
	
	/**
	 * A max age of 0 makes loadPlaylist accept a stored playlist of any age.
	 */
	static Intent createLoadIntent(Context context, String filename) {
		Intent intent = new Intent(ACTION_LOAD, null, context, Podcast_1604924763_2ca7a7accf_PlaylistManager.class);
        intent.putExtra(EXTRA_FILENAME, filename);
        intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
        return intent;
	}

	public static String getActionPrefix() {
        return "com.mivorio.dev468896.app500418.Podcast_1604924763_2ca7a7accf.PlaylistManager.";
    }

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }
	
	@Override
	public void onCreate() {
		super.onCreate();
		// Must be ready before onHandleIntent runs, because every outcome is reported through it.
		broadcaster = android.support.v4.content.LocalBroadcastManager.getInstance(this);
	}
	
	@Override
	public void onDestroy() {
        // While SAVING, the loader field holds the saver (see savePlaylist), so it is left to
        // finish; otherwise only work still running or pending is cancelled.
        if (status != PlaylistStatus.SAVING) {
            if (loader != null) {
                if (loader.isRunning() || loader.isPending()) {
                    loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
                }
            }
        }
        if (expander != null) {
            if (expander.isRunning() || expander.isPending()) {
                expander.cancel();
            }
        }
		super.onDestroy();
	}

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if(intent != null) {
            String action = intent.getAction();
            if(ACTION_CANCEL.equals(action)) {
                cancelled = true;
                if(loader != null)
                    loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
                if(expander != null)
                    expander.cancel();
                stopSelf();
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
	protected void onHandleIntent(Intent intent) {
        if(intent != null) {
			final String action = intent.getAction();
			if(ACTION_LOAD.equals(action)) {
				setStatus(PlaylistStatus.LOADING);
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
				long maxAgeMillisecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 86400000L);
                // A null or empty filename skips loading and reports ERROR_LOADING without
                // touching currentPlaylist.
                if(filename != null && !"".equals(filename)) {
					final Playlist playlist = loadPlaylist(filename, maxAgeMillisecs);
                    if(!cancelled) {
                        // Even after a completed load, a cancelled loader or a cancelled expander
                        // left from an earlier expand turns the result into CANCELLED_LOADING.
                        if((loader == null || !loader.isCancelled()) && (expander == null || !expander.isCancelled())) {
                            if(playlist != null) {
                                Intent broadcastIntent = new Intent();
                                broadcastIntent.setAction(BROADCAST_PLAYLIST_LOADED);
                                broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                                // Replaced before the broadcast goes out, so receivers calling
                                // getCurrentPlaylist get the new playlist.
                                currentPlaylist = playlist;
                                broadcastIntent.putExtra(EXTRA_FILENAME, filename);
                                broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
                                broadcaster.sendBroadcast(broadcastIntent);
                            } else {
                                Intent broadcastIntent = new Intent();
                                broadcastIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                                broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                                // The status here is whatever loadPlaylist left: STALE, NOT_FOUND,
                                // ERROR_LOADING, or still LOADING when the loader reported a
                                // failure.
                                broadcastIntent.putExtra(EXTRA_STATUS, status.name());
                                broadcastIntent.putExtra(EXTRA_FILENAME, filename);
                                broadcaster.sendBroadcast(broadcastIntent);
                            }
                        } else {
                            setStatus(PlaylistStatus.CANCELLED_LOADING);
                            broadcastError(filename, null);
                        }
                    }
                    else {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    }
				}
				else {
					setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                }
			}
			else if(ACTION_EXPAND.equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);
                // This snapshot of the static playlist is why EXPAND needs an earlier LOAD or
                // setCurrentPlaylist; without one the handler reports ERROR_EXPANDING.
                Playlist simplePlaylist = currentPlaylist;
                boolean saveAfterExpanding;
                String filename;
                Playlist modifiedPlaylist = null;
                String currentPlaylistId = null;
				if(simplePlaylist != null) {
                    currentPlaylistId = simplePlaylist.id;
					// Callers must supply all four array resource IDs; a missing one reads as 0,
					// which is not a valid resource ID for getStringArray.
					final int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
					final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
					final int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
					final int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                    filename = intent.getStringExtra(EXTRA_FILENAME);
                    saveAfterExpanding = false;
					// A null filename passes this test, so saveAfterExpanding can be true;
					// savePlaylist then rejects the null name and reports ERROR_SAVING.
					if(!"".equals(filename))
						saveAfterExpanding = intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
                    if(cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, simplePlaylist.id);
                        return;
                    } else if(simplePlaylist != null) {
                        final Resources res = getResources();
                        if(res != null) {
                            // Stored in the field before building, so CANCEL or onDestroy on the
                            // main thread can cancel it during addTracks.
                            expander = new Playlist.PlaylistExpander(simplePlaylist.id, simplePlaylist.title);
                            if(expander != null) {
                                final String[] files = res.getStringArray(filesResId);
                                final String[] titles = res.getStringArray(titlesResId);
                                final String[] descriptions = res.getStringArray(descriptionsResId);
                                final String[] trackTypes = res.getStringArray(trackTypesResId);
                                // Header fields are copied so the expanded playlist keeps the
                                // original metadata; addTracks takes the four arrays as parallel
                                // lists.
                                expander.description = simplePlaylist.description;

                                expander.author = simplePlaylist.author;
                                expander.link = simplePlaylist.link;
                                expander.imageUrl = simplePlaylist.imageUrl;
                                expander.activityClassName = simplePlaylist.activityClassName;
                                modifiedPlaylist = expander.addTracks(files, titles, descriptions, trackTypes).build();
                            }
                        }
                    }

					// Checked after the build because a cancel can arrive while addTracks runs.
					if(expander != null && expander.isCancelled()) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, currentPlaylistId);
                        return;
					}
					if(modifiedPlaylist != null) {
						setStatus(PlaylistStatus.EXPANDED);
                        // AudioService receives the playlist from before expansion, before
                        // currentPlaylist is replaced.
                        AudioService.onPlaylistExpanded(simplePlaylist);
                        if(modifiedPlaylist != null) {
							Intent broadcastIntent = new Intent();
							broadcastIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
							broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            currentPlaylist = modifiedPlaylist;
							broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, modifiedPlaylist.id);
							broadcaster.sendBroadcast(broadcastIntent);
						}
                        // The save runs on the same worker thread after the EXPANDED broadcast and
                        // sends its own SAVED or ERROR broadcast.
                        if(saveAfterExpanding) {
                            savePlaylist(modifiedPlaylist, filename);
                        }
                    } else {
						setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, currentPlaylistId);
					}
				}
				else {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, currentPlaylistId);
                }
			}
            else if(ACTION_SAVE.equals(action)) {
                setStatus(PlaylistStatus.SAVING);
                // Saves whatever currentPlaylist holds when the intent is handled; a null playlist
                // or filename gives ERROR_SAVING.
                savePlaylist(currentPlaylist, intent.getStringExtra(EXTRA_FILENAME));
            }
            else if(ACTION_CANCEL.equals(action)) {
                // handled in onStartCommand
            }
		}
	}
	
	/**
	 * These static checks read the persisted status, so they reflect the last status written even
	 * when no service instance is running.
	 */
	static boolean isExpanding(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
		return status == PlaylistStatus.EXPANDING;
	}
	
	static boolean isLoadingOrExpanding(ContextWrapper context) {
		PlaylistStatus status = readStatus(context);
		return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
	}

    static boolean isSavingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
    }
	
	/**
	 * Returns the playlist only when the load succeeded and it is young enough. Otherwise it
	 * returns null and sets STALE, NOT_FOUND or ERROR_LOADING, or leaves the status unchanged when
	 * the loader was cancelled or failed.
	 */
	private Playlist loadPlaylist(String filename, long maxAgeMillisecs) {
		Playlist result = null;
		loader = new Playlist.PlaylistLoader();
		if(loader != null) {
			try {
                // The time is taken before loading, so the load's own duration does not count
                // toward the playlist's age.
                long now = System.currentTimeMillis();
                loader.load(this, filename);
                if(!loader.isCancelled() && !loader.isFailed()) {
					// Example: with a max age of 86400000 and a timestamp 3600000 ms before now,
					// age is 3600000 and the result is FRESH; a timestamp after now gives a
					// negative age and STALE.
					final long age = now - loader.timestamp;
					// a max age of zero or less accepts a playlist of any age
					if(maxAgeMillisecs <= 0 || !(age < 0L || age > maxAgeMillisecs)) {
						result = loader.getPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
                        AudioService.onPlaylistLoaded(result);
					}
					else {
						setStatus(PlaylistStatus.STALE);
					}
				}
			}
			catch(final FileNotFoundException e) {
				setStatus(PlaylistStatus.NOT_FOUND);
			}
			catch(final IOException e) {
                e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		return result;
	}

    /**
     * Each call ends with exactly one broadcast: SAVED after a successful write, or ERROR_SAVING
     * for a null playlist, a null or empty filename, or an IOException.
     */
    private void savePlaylist(Playlist playlist, String filename) {
        if(playlist != null && filename != null && !"".equals(filename)) {
            setStatus(PlaylistStatus.SAVING);
            // Replacing the loader field here is why onDestroy skips cancelling the loader while
            // the status is SAVING.
            loader = new Playlist.PlaylistLoader(playlist);
            if(loader != null) {
                try {
                    loader.save(this, filename);
                    setStatus(PlaylistStatus.SAVED);
                    broadcastPlaylistSaved(filename);
                    return;
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(filename, null);
    }

    static PlaylistStatus readStatus(ContextWrapper context) {
        PlaylistStatus result = PlaylistStatus.UNKNOWN;

        // The file name must match the one in putStatus, or the static checks read a different
        // store.
        final SharedPreferences prefs = context.getSharedPreferences("com.mivorio.dev468896.app500418.Podcast_1604924763_2ca7a7accf.PlaylistManager", MODE_PRIVATE);
        // When no status has been stored yet, the result is UNKNOWN.
        if(prefs != null && prefs.contains(STATUS)) {
            String resultName = prefs.getString(STATUS, PlaylistStatus.UNKNOWN.name());
            result = PlaylistStatus.valueOf(resultName);
        }
        return result;
    }

    /**
     * Updates the in-memory field and the persisted copy together, so broadcasts and static
     * readers agree.
     */
    private void setStatus(PlaylistStatus status) {
        this.status = status;
        putStatus(STATUS, status);
    }

    private void broadcastError(String filename, String playlistId) {
		Intent broadcastIntent = new Intent();
		broadcastIntent.setAction(BROADCAST_ERROR);
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        // Filename and playlist id are added only when non-null, so receivers must allow for
        // either extra being missing.
        broadcastIntent.putExtra(EXTRA_STATUS, status.name());
        if(filename != null)
            broadcastIntent.putExtra(EXTRA_FILENAME, filename);
        if(playlistId != null)
            broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        broadcaster.sendBroadcast(broadcastIntent);
    }
	
	private void broadcastPlaylistSaved(String filename) {
		Intent broadcastIntent = new Intent();
		broadcastIntent.setAction(BROADCAST_PLAYLIST_SAVED);
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		broadcastIntent.putExtra(EXTRA_FILENAME, filename);
		broadcaster.sendBroadcast(broadcastIntent);
	}
	
	private void putStatus(String key, PlaylistStatus value) {
		SharedPreferences prefs = getSharedPreferences("com.mivorio.dev468896.app500418.Podcast_1604924763_2ca7a7accf.PlaylistManager", MODE_PRIVATE);
		if(prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
			if(editor != null) {
				editor.putString(key, value.name());
                // commit writes synchronously, so readStatus sees the new value as soon as
                // setStatus returns.
                editor.commit();
            }
		}
	}

}
