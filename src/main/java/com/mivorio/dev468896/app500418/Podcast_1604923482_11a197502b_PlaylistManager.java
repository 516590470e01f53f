/*
 * Runs playlist load, expand and save requests one at a time on the IntentService worker thread,
 * picking the work from the intent action, and reports each outcome to in-process listeners
 * through LocalBroadcastManager. A load reads a named file and becomes the static current playlist
 * only if it is no older than the requested age. Expand builds a new playlist from four
 * string-array resources on top of the current one and replaces it. Save writes the current
 * playlist to a file. Each step records its progress in a status that is kept in a field and also
 * committed to shared preferences, so other components can poll it through readStatus and the is…
 * helpers. A cancel request is caught in onStartCommand before it is queued; it flags the running
 * loader or expander and stops the service.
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

public class Podcast_1604923482_11a197502b_PlaylistManager extends IntentService {

    /**
     * Serves as the shared-preferences file name for the status, and (with the dot that
     * getActionPrefix appends) as the prefix of every action and broadcast string.
     */
    private static final String ACTION_PREFIX = "com.mivorio.dev468896.app500418.Podcast_1604923482_11a197502b.PlaylistManager";
    private static final String EXTRA_PREFIX = "com.mivorio.dev468896.app500418.PlaylistManager";
    
    private static final String ACTION_LOAD = ACTION_PREFIX + ".action.LOAD";  
    private static final String ACTION_EXPAND = ACTION_PREFIX + ".action.EXPAND";  
    private static final String ACTION_SAVE = ACTION_PREFIX + ".action.SAVE";  
    private static final String ACTION_CANCEL = ACTION_PREFIX + ".action.CANCEL";  
    private static final String BROADCAST_ERROR = ACTION_PREFIX + ".broadcast.ERROR";
    private static final String BROADCAST_PLAYLIST_LOADED = ACTION_PREFIX + ".broadcast.PLAYLIST_LOADED";
    private static final String BROADCAST_PLAYLIST_NOT_LOADED = ACTION_PREFIX + ".broadcast.PLAYLIST_NOT_LOADED";
    private static final String BROADCAST_PLAYLIST_EXPANDED = ACTION_PREFIX + ".broadcast.PLAYLIST_EXPANDED";
    private static final String BROADCAST_PLAYLIST_SAVED = ACTION_PREFIX + ".broadcast.PLAYLIST_SAVED";
    private static final String EXTRA_FILES_RES_ID = EXTRA_PREFIX + ".extra.FILES_RES_ID";
	private static final String EXTRA_TITLES_RES_ID = EXTRA_PREFIX + ".extra.TITLES_RES_ID";
	private static final String EXTRA_DESCRIPTIONS_RES_ID = EXTRA_PREFIX + ".extra.DESCRIPTIONS_RES_ID";
	private static final String EXTRA_TRACK_TYPES_RES_ID = EXTRA_PREFIX + ".extra.TRACK_TYPES_RES_ID";
	private static final String EXTRA_FILENAME = EXTRA_PREFIX + ".extra.FILENAME";
	private static final String EXTRA_MAX_AGE_MILLISECS = EXTRA_PREFIX + ".extra.MAX_AGE_MILLISECS";
	private static final String EXTRA_SAVE_AFTER_EXPANDING = EXTRA_PREFIX + ".extra.SAVE_AFTER_EXPANDING";
	private static final String EXTRA_STATUS = EXTRA_PREFIX + ".extra.STATUS";
	private static final String EXTRA_PLAYLIST_ID = EXTRA_PREFIX + ".extra.PLAYLIST_ID";
	
    private static final String STATUS_KEY = "STATUS";
    /**
     * Default maximum playlist age when a load intent has no max-age extra: 1000*60*60*24 =
     * 86,400,000 ms, one day.
     */
    private static final long MAX_AGE = 1000 * 60 * 60 * 24;
    
    /**
     * Static, so it outlives any one service instance. Load and expand replace it, and expand and
     * save read it as their input.
     */
    private static Playlist sCurrentPlaylist = null;
    
    /**
     * These fields are volatile because onStartCommand and onDestroy run on the main thread while
     * onHandleIntent runs on the worker thread.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    private volatile Playlist.PlaylistLoader loadTask;
    private volatile Playlist.PlaylistExpander playlistExpander;
    
	private volatile boolean cancelled;
    
    private android.support.v4.content.LocalBroadcastManager localBroadcastManager;

	/**
	 * Passes a max age of 0, which loadPlaylist treats as no age limit, so a file of any age is
	 * accepted.
	 */
	static Intent createLoadIntent(Context context, String filename) {
		Intent i = new Intent(ACTION_LOAD, null, context, Podcast_1604923482_11a197502b_PlaylistManager.class);
		i.putExtra(Podcast_1604923482_11a197502b_PlaylistManager.EXTRA_FILENAME, filename);
		i.putExtra(Podcast_1604923482_11a197502b_PlaylistManager.EXTRA_MAX_AGE_MILLISECS, 0l);
		return i;
	}
    
    public Podcast_1604923482_11a197502b_PlaylistManager() {
        super("Podcast_1604923482_11a197502b_PlaylistManager");
    }
    
    /**
     * Returns null when cancelled, failed, stale or not found. Only stale, not found and IO errors
     * change status here; on cancel or isFailed the status is left unchanged.
     */
    private Playlist loadPlaylist(String filename, long maxAge) {
		Playlist pl = null;
		loadTask = new Playlist.PlaylistLoader();
		if (loadTask != null) {
			try {
				// The time is taken before loading, so the age compares the file's stored
				// timestamp with the moment the load began.
				long currentTimeTicks = System.currentTimeMillis();
				loadTask.load(this, filename);
		        if (!loadTask.isCancelled() && !loadTask.isFailed()) {
		        	// A maxAge of 0 or less accepts any timestamp; otherwise the age must lie in
		        	// 0..maxAge. With the default 86,400,000 and a timestamp 90,000,000 ms old,
		        	// the status becomes STALE and null is returned. A future timestamp gives a
		        	// negative age and is also STALE.
		        	long age = currentTimeTicks - loadTask.timestamp;
					// Not cancelled and no errors
					if (maxAge <= 0 || age >= 0 && age <= maxAge) {
                        // Only a fresh playlist is built and handed to AudioService; the caller
                        // decides whether it becomes current.
                        pl = loadTask.getPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                        AudioService.onPlaylistLoaded(pl);
                    } else {
                        setStatus(PlaylistStatus.STALE);
                    }
				}
			} catch (FileNotFoundException fileNotFound) {
                setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException ioErr) {
				ioErr.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		return pl;
	}
    
    static PlaylistStatus readStatus(ContextWrapper context) {
    	PlaylistStatus stat = PlaylistStatus.UNKNOWN;
    	// Reads the value that saveStatus commits, and returns UNKNOWN when the preferences or the
    	// key are absent.
    	SharedPreferences prefs = context.getSharedPreferences(ACTION_PREFIX, Context.MODE_PRIVATE);
    	if (prefs != null) {
    		if (prefs.contains(STATUS_KEY)) {
    			stat = PlaylistStatus.valueOf(prefs.getString(STATUS_KEY, PlaylistStatus.UNKNOWN.name()));
    		}
    	}
    	return stat;
    }
    
    public static String getActionPrefix() {
    	return ACTION_PREFIX + ".";
    }
    
    static void setCurrentPlaylist(Playlist playlist) {
    	sCurrentPlaylist = playlist;
    }
    
    /**
     * Requires a non-null playlist and a non-empty filename. Otherwise, or when the write throws
     * IOException, it ends in ERROR_SAVING and an error broadcast. The return after success keeps
     * that error path from also running.
     */
    private void savePlaylist(Playlist pl, String filename) {
        if (pl != null && (filename != null && !"".equals(filename))) {
            setStatus(PlaylistStatus.SAVING);
            // A loader wrapping the playlist does the write. It is stored in loadTask so that
            // onStartCommand and onDestroy can reach it.
            loadTask = new Playlist.PlaylistLoader(pl);
            if (loadTask != null) {
                try {
                    loadTask.save(this, filename);
                    setStatus(PlaylistStatus.SAVED);
                    broadcastPlaylistSaved(filename);
                    return;
                } catch (IOException ioErr) {
                    ioErr.printStackTrace();
                }
            }
        }
        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(filename, null);
    }

	@Override
	public void onCreate() {
		super.onCreate();
		localBroadcastManager = android.support.v4.content.LocalBroadcastManager.getInstance(this);
	}
	
	@Override
	public void onDestroy() {
        // The loader is left alone while status is SAVING, so destroying the service does not mark
        // a save in progress as cancelled. A pending or running expander is cancelled in every
        // case.
        if (status != PlaylistStatus.SAVING && loadTask != null && (loadTask.isPending() || loadTask.isRunning())) {
            loadTask.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
        }
		if (playlistExpander != null && (playlistExpander.isPending() || playlistExpander.isRunning())) {
			playlistExpander.cancel();
		}
		super.onDestroy();
	}

    private void setStatus(PlaylistStatus stat) {
        status = stat;
        // commit() writes synchronously, so a readStatus call right after sees the new value.
        saveStatus(STATUS_KEY, stat);
    }

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
        // onStartCommand runs on the main thread before the intent is queued, so a cancel takes
        // effect at once instead of waiting behind the running request. The cancel intent is still
        // passed on to the queue, where onHandleIntent ignores it.
        boolean isCancel = intent != null && ACTION_CANCEL.equals(intent.getAction());
		if (isCancel) {
            cancelled = true;
            if (loadTask != null) {
                loadTask.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
            }
            if (playlistExpander != null) {
                playlistExpander.cancel();
            }
			stopSelf();
		}
		return super.onStartCommand(intent, flags, startId);
	}

	private void saveStatus(String key, PlaylistStatus status) {
    	SharedPreferences prefs = getSharedPreferences(ACTION_PREFIX, Context.MODE_PRIVATE);
    	if (prefs != null) {
    		SharedPreferences.Editor ed = prefs.edit();
    		if (ed != null) {
    			ed.putString(key, status.name());
    			ed.commit();
    		}
    	}
	}

	private void broadcastPlaylistSaved(String filename) {
		Intent i = new Intent();
		i.setAction(BROADCAST_PLAYLIST_SAVED);
		i.addCategory(Intent.CATEGORY_DEFAULT);
		i.putExtra(EXTRA_FILENAME, filename);
		localBroadcastManager.sendBroadcast(i);
	}
	
	/**
	 * oldplid is the id of the playlist an expand started from, and each extra is left out when it
	 * is null. The status sent is whatever setStatus stored last, so callers set the status before
	 * broadcasting.
	 */
	private void broadcastError(String filename, String oldplid) {
		Intent i = new Intent();
		i.setAction(BROADCAST_ERROR);
		i.addCategory(Intent.CATEGORY_DEFAULT);
		i.putExtra(EXTRA_STATUS, status.name());
		if (filename != null) {
			i.putExtra(EXTRA_FILENAME, filename);
		}
		if (oldplid != null) {
			i.putExtra(EXTRA_PLAYLIST_ID, oldplid);
		}
		localBroadcastManager.sendBroadcast(i);
	}
	
	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			final String action = intent.getAction();
			if (ACTION_LOAD.equals(action)) {
				// LOADING is stored first so that isLoadingOrExpanding reports true for the whole
				// load.
				setStatus(PlaylistStatus.LOADING);
				String filename = intent.getStringExtra(EXTRA_FILENAME);
				Playlist pl = null;
				// An intent without this extra uses the one-day default; createLoadIntent always
				// sets 0.
				long maxAgeMillisecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, MAX_AGE);
				if (filename == null || "".equals(filename)) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                } else {
					pl = loadPlaylist(filename, maxAgeMillisecs);
					// Cancellation is checked after loading, whichever object saw it, and it wins
					// over a loaded playlist. The result is then dropped and does not become
					// current.
					if (cancelled || (loadTask != null && loadTask.isCancelled()) || (playlistExpander != null && playlistExpander.isCancelled())) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    } else if (pl != null) {
                        if (pl != null) {
                            Intent i = new Intent();
                            i.setAction(BROADCAST_PLAYLIST_LOADED);
                            i.addCategory(Intent.CATEGORY_DEFAULT);
                            sCurrentPlaylist = pl;
                            i.putExtra(EXTRA_FILENAME, filename);
                            i.putExtra(EXTRA_PLAYLIST_ID, pl.id);
                            localBroadcastManager.sendBroadcast(i);
                        }
                    } else {
                        // Reached for stale, missing or unreadable files, and the STATUS extra
                        // tells which. If the loader failed without throwing, the status is still
                        // LOADING, and that is the value sent.
                        Intent i = new Intent();
						i.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
						i.addCategory(Intent.CATEGORY_DEFAULT);
						i.putExtra(EXTRA_STATUS, status.name());
						i.putExtra(EXTRA_FILENAME, filename);
						localBroadcastManager.sendBroadcast(i);
                    }
				}
			} else if (ACTION_EXPAND.equals(action)) {
				// Expand works on sCurrentPlaylist, so a load must have succeeded first. Otherwise
				// the outer else reports ERROR_EXPANDING with no ids.
				setStatus(PlaylistStatus.EXPANDING);
				Playlist pl = sCurrentPlaylist;
				if (pl != null) {
					Playlist plXpanded = null;
					String oldplid = pl.id;
					// A missing resource-id extra defaults to 0, and that value is passed to
					// getStringArray as it is.
					int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
					int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
					int descrResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
					int bTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
					String filename = intent.getStringExtra(EXTRA_FILENAME);
					// A null filename still passes this test, so with the save flag set,
					// savePlaylist runs and reports ERROR_SAVING. An empty filename turns the save
					// off.
					boolean doSave = !"".equals(filename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
					if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, pl.id);
                        return;
                    } else if (pl != null) {

						// Expand the playlist from the resource arrays
						Resources res = getResources();
						if (res != null) {
							// The expander starts from the current playlist's id and title and
							// copies its other metadata. It then adds tracks from the four
							// parallel arrays, and build() yields the new playlist.
							playlistExpander = new Playlist.PlaylistExpander(pl.id, pl.title);
							if (playlistExpander != null) {
								final String[] arrFiles = res.getStringArray(filesResId);
								final String[] arrTitles = res.getStringArray(titlesResId);
								final String[] arrDescr = res.getStringArray(descrResId);
								final String[] arrBTypes = res.getStringArray(bTypesResId);
								playlistExpander.description = pl.description;
								playlistExpander.author = pl.author;
								playlistExpander.imageUrl = pl.imageUrl;
								playlistExpander.link = pl.link;
								playlistExpander.activityClassName = pl.activityClassName;
								plXpanded = playlistExpander.addTracks(arrFiles, arrTitles, arrDescr, arrBTypes).build();
							}
						}
					}

					// Check status and save if complete
					if (playlistExpander != null && playlistExpander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, oldplid);
                    } else if (plXpanded != null) {
                        setStatus(PlaylistStatus.EXPANDED);
						AudioService.onPlaylistExpanded(pl);
                        if (plXpanded != null) {
							Intent i = new Intent();
							i.setAction(BROADCAST_PLAYLIST_EXPANDED);
							i.addCategory(Intent.CATEGORY_DEFAULT);
							sCurrentPlaylist = plXpanded;
							i.putExtra(EXTRA_PLAYLIST_ID, plXpanded.id);
							localBroadcastManager.sendBroadcast(i);
						}
						// The save runs after the expanded broadcast, so listeners see EXPANDED
						// first and then either SAVED or an error.
						if (doSave) {
							savePlaylist(plXpanded, filename);
						}
					} else {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, oldplid);
					}
                } else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
			} else if (ACTION_SAVE.equals(action)) {
                // savePlaylist sets SAVING again itself, and it ends in ERROR_SAVING when no
                // current playlist exists.
                setStatus(PlaylistStatus.SAVING);
				savePlaylist(sCurrentPlaylist, intent.getStringExtra(EXTRA_FILENAME));
			} else if (ACTION_CANCEL.equals(action)) {
				// Ignore. OnStartCommand will set cancel flag and stop service
			}
		}
	}

	static Playlist getCurrentPlaylist() {
		return sCurrentPlaylist;
	}

	/**
	 * These helpers read the persisted status rather than the field, so they need no reference to
	 * a service instance and return the last stored status even after the service has stopped.
	 */
	static boolean isExpanding(ContextWrapper ctx) {
		return readStatus(ctx) == PlaylistStatus.EXPANDING;
	}
	
	static boolean isLoadingOrExpanding(ContextWrapper ctx) {
		PlaylistStatus status = readStatus(ctx);
		return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
	}

    static boolean isSavingOrExpanding(ContextWrapper ctx) {
        PlaylistStatus status = readStatus(ctx);
        return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
    }
}
