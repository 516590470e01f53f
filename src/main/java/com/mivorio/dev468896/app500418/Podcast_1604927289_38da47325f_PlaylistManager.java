/*
 * Runs playlist load, save and expand requests one at a time on the IntentService worker thread
 * and reports each outcome as a local broadcast. Every step records a PlaylistStatus both in the
 * volatile field and in private SharedPreferences, so the static helpers such as
 * isLoadingOrExpanding can read progress from any ContextWrapper. A loaded or expanded playlist is
 * kept in the static sCurrentPlaylist, which save and expand then read, so an expand needs a prior
 * load or setCurrentPlaylist. A cancel intent is acted on in onStartCommand on the main thread,
 * which flags the running loader or expander; onDestroy also cancels pending or running tasks,
 * except a loader while saving.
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
 * An {@link IntentService} subclass for handling asynchronous task requests in
 * a service on a separate handler thread.
 */
public class Podcast_1604927289_38da47325f_PlaylistManager extends IntentService {
	/**
	 * Set in onCreate; every result goes out through it, so only receivers registered with
	 * LocalBroadcastManager in this process see them.
	 */
	private LocalBroadcastManager broadcaster;	
	/**
	 * Replaced on the worker thread by both loadPlaylist and savePlaylist, and flagged from
	 * onStartCommand and onDestroy on the main thread, hence volatile.
	 */
	private volatile Playlist.PlaylistLoader loadTask;
	private volatile Playlist.PlaylistExpander expandTask;
	/**
	 * Nothing resets this once a cancel arrives, so every later load or expand handled by this
	 * instance reports cancellation.
	 */
	private volatile boolean cancelled;
	
	/**
	 * Static, so the playlist outlives any one service instance. It is replaced only by
	 * setCurrentPlaylist, broadcastLoaded and broadcastExpanded, and is read by ACTION_SAVE and
	 * ACTION_EXPAND.
	 */
	private static Playlist sCurrentPlaylist;
	
	/**
	 * Mirrors the persisted status; broadcastError and the not-loaded broadcast send its name as
	 * EXTRA_STATUS.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

	/**
	 * Actions and broadcasts share PACKAGE_PREFIX, which getActionPrefix exposes so receivers can
	 * match them; extras use the shorter EXTRA_PREFIX.
	 */
	private static final String PACKAGE_PREFIX = "com.mivorio.dev468896.app500418.Podcast_1604927289_38da47325f.PlaylistManager.";
	private static final String PREFERENCES_NAME = "com.mivorio.dev468896.app500418.Podcast_1604927289_38da47325f.PlaylistManager";
	private static final String EXTRA_PREFIX = "com.mivorio.dev468896.app500418.PlaylistManager.";

	private static final String ACTION_LOAD = PACKAGE_PREFIX + "action.LOAD";
	private static final String ACTION_SAVE = PACKAGE_PREFIX + "action.SAVE";
	private static final String ACTION_EXPAND = PACKAGE_PREFIX + "action.EXPAND";
	private static final String ACTION_CANCEL = PACKAGE_PREFIX + "action.CANCEL";
	
	private static final String ACTION_PLAYLIST_LOADED = PACKAGE_PREFIX + "broadcast.PLAYLIST_LOADED";
	private static final String ACTION_PLAYLIST_NOT_LOADED = PACKAGE_PREFIX + "broadcast.PLAYLIST_NOT_LOADED";
	private static final String ACTION_PLAYLIST_SAVED = PACKAGE_PREFIX + "broadcast.PLAYLIST_SAVED";
	private static final String ACTION_PLAYLIST_EXPANDED = PACKAGE_PREFIX + "broadcast.PLAYLIST_EXPANDED";
	private static final String ACTION_ERROR = PACKAGE_PREFIX + "broadcast.ERROR";
	
	private static final String EXTRA_FILENAME = EXTRA_PREFIX + "extra.FILENAME";
	private static final String EXTRA_FILES_RES_ID = EXTRA_PREFIX + "extra.FILES_RES_ID";
	private static final String EXTRA_TITLES_RES_ID = EXTRA_PREFIX + "extra.TITLES_RES_ID";
	private static final String EXTRA_DESCRIPTIONS_RES_ID = EXTRA_PREFIX + "extra.DESCRIPTIONS_RES_ID";
	private static final String EXTRA_TRACK_TYPES_RES_ID = EXTRA_PREFIX + "extra.TRACK_TYPES_RES_ID";
	private static final String EXTRA_SAVE_AFTER_EXPANDING = EXTRA_PREFIX + "extra.SAVE_AFTER_EXPANDING";
	/**
	 * A value of 0 or less accepts a saved playlist of any age.
	 */
	private static final String EXTRA_MAX_AGE_MILLISECS = EXTRA_PREFIX + "extra.MAX_AGE_MILLISECS";
	private static final String EXTRA_STATUS = EXTRA_PREFIX + "extra.STATUS";
	private static final String EXTRA_PLAYLIST_ID = EXTRA_PREFIX + "extra.PLAYLIST_ID";
	
	private static final String STATUS_PREFERENCE_KEY = "STATUS";
	
	public static String getActionPrefix() {
		return PACKAGE_PREFIX;
	}
	
	/**
	 * Returns UNKNOWN when no status was ever stored; a stored string that names no PlaylistStatus
	 * constant makes valueOf throw IllegalArgumentException.
	 */
	static PlaylistStatus readStatus(ContextWrapper contextWrapper) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		SharedPreferences prefs = contextWrapper.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
		if(prefs!= null) {
			if(prefs.contains(STATUS_PREFERENCE_KEY)) {
				status = PlaylistStatus.valueOf(prefs.getString(STATUS_PREFERENCE_KEY, PlaylistStatus.UNKNOWN.name()));
			}
		}
		return status;
	}
	
	static Playlist getCurrentPlaylist() {
		return sCurrentPlaylist;
	}
	
	static void setCurrentPlaylist(Playlist playlist) {
		sCurrentPlaylist = playlist;
	}
	
	/**
	 * Max age 0 turns off the staleness check; without this extra the load handler would fall back
	 * to one day (24 × 60 × 60 × 1000 = 86400000 ms).
	 */
	static Intent createLoadIntent(Context context, String filename) {
		Intent intent = new Intent(
				ACTION_LOAD, null, context, Podcast_1604927289_38da47325f_PlaylistManager.class);
		intent.putExtra(EXTRA_FILENAME, filename);
		intent.putExtra(EXTRA_MAX_AGE_MILLISECS,
				0L);
		return intent;
	}
	
	/**
	 * Reads the persisted value, so it reports the last committed step, not whether a request is
	 * queued.
	 */
	static boolean isLoadingOrExpanding(ContextWrapper contextWrapper) {
		PlaylistStatus status = readStatus(contextWrapper);
		return (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING);
	}
	
	static boolean isSavingOrExpanding(ContextWrapper contextWrapper) {
		PlaylistStatus status = readStatus(contextWrapper);
		return (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING);
	}
	
	static boolean isExpanding(ContextWrapper contextWrapper) {
		PlaylistStatus status = readStatus(contextWrapper);
		return status == PlaylistStatus.EXPANDING;
	}

	public Podcast_1604927289_38da47325f_PlaylistManager() {
		super(Podcast_1604927289_38da47325f_PlaylistManager.class.getSimpleName());
	}

	@Override
	public void onCreate() {
		super.onCreate();		
		broadcaster = LocalBroadcastManager.getInstance(this);
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if(intent != null) {
			// Cancel is handled here because the worker thread may still be busy with the current
			// request; the flags let that request see isCancelled when it checks, instead of the
			// cancel waiting its turn in the queue.
			if(ACTION_CANCEL.equals(intent.getAction())) {
				cancelled = true;
				if(loadTask != null) loadTask.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
				if(expandTask != null) expandTask.cancel();
				stopSelf();
			}
		}		
		// The cancel intent is still queued by the superclass, and onHandleIntent ignores it.
		return super.onStartCommand(intent, flags, startId);
	}
	
	@Override
	public void onDestroy() {
		// A loader is left alone while saving, because savePlaylist reuses loadTask to write the
		// file.
		if(status != PlaylistStatus.SAVING) {
			
			if(loadTask != null) {
				if(loadTask.isPending() || loadTask.isRunning()){
					loadTask.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
				}
			}
		}
		
		if(expandTask != null) {			
			if(expandTask.isPending() || expandTask.isRunning()) {
				expandTask.cancel();
			}
		}
		super.onDestroy();
	}
	
	/**
	 * commit writes synchronously, so readStatus from another context sees the new value once this
	 * returns.
	 */
	private void setStatus(PlaylistStatus status ) {
		this.status = status;
		saveStatus(STATUS_PREFERENCE_KEY, status);
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			final String action = intent.getAction();
			// loadPlaylist sets FRESH, STALE, NOT_FOUND or ERROR_LOADING; this branch then sends
			// an error on cancel, PLAYLIST_LOADED with a playlist, or PLAYLIST_NOT_LOADED
			// otherwise.
			if (ACTION_LOAD.equals(action)) {
				setStatus(PlaylistStatus.LOADING);
				final String filename = intent.getStringExtra(EXTRA_FILENAME);
				final long max_age_millisecs = intent
						.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 86400000L);

				Playlist playlist = null;

				// A null or empty filename ends the request at once with ERROR_LOADING.
				if(filename != null && !"".equals(filename)) {
					playlist = loadPlaylist(filename, max_age_millisecs);
				} else {
					// Empty or invalid filename - nothing to do
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
					return;
				}

				// Checked after loading finishes, so a cancel overrides whatever status
				// loadPlaylist set, and sCurrentPlaylist is not replaced even if a playlist was
				// read.
				if (cancelled || (loadTask != null
						&& loadTask.isCancelled()) || (expandTask != null && expandTask.isCancelled())) {
					setStatus(PlaylistStatus.CANCELLED_LOADING);
					broadcastError(filename, null);
				} else if (playlist != null) {
					broadcastLoaded(filename, playlist);
				} else {
					// Carries the status loadPlaylist left, e.g. a file two days old under the
					// one-day default ends here with "STALE".
					Intent broadcastIntent = new Intent();
					broadcastIntent.setAction(ACTION_PLAYLIST_NOT_LOADED);
					broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
					broadcastIntent.putExtra(EXTRA_STATUS, status.name());
					broadcastIntent.putExtra(EXTRA_FILENAME, filename);
					broadcaster.sendBroadcast(broadcastIntent);
				}

			} else if (ACTION_SAVE.equals(action)) {
				// Writes whatever sCurrentPlaylist holds; savePlaylist reports SAVED or
				// ERROR_SAVING.
				setStatus(PlaylistStatus.SAVING);
				final String filename = intent.getStringExtra(EXTRA_FILENAME);
				
				savePlaylist(sCurrentPlaylist, filename);
				
			} else if (ACTION_EXPAND.equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);
				Playlist playlist = getCurrentPlaylist();
				String playlistId = null;
				Playlist expandedPlaylist = null;
				if(playlist != null) {
					playlistId = playlist.id;
					
					// The four ids must name string-array resources; an absent extra gives 0,
					// which names none.
					final int filesResId = intent
							.getIntExtra(EXTRA_FILES_RES_ID, 0);
					
					final int titlesResId = intent.getIntExtra(
							EXTRA_TITLES_RES_ID, 0);
					final int descsResId = intent.getIntExtra(
							EXTRA_DESCRIPTIONS_RES_ID, 0);
					final int tracktypesResId = intent.getIntExtra(
							EXTRA_TRACK_TYPES_RES_ID, 0);
					final String filename = intent.getStringExtra(EXTRA_FILENAME);
					// Saving happens only when the filename is not empty and
					// EXTRA_SAVE_AFTER_EXPANDING is true; savePlaylist still rejects a null
					// filename.
					boolean saveAfterExpanding = !("".equals(filename));
					saveAfterExpanding = saveAfterExpanding && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);					
					
					// A cancel that arrived before this point ends the request before any
					// resources are read.
					if(cancelled) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlist.id);
						return;
					} else if(playlist != null) {
						Resources res = getResources();
						if(res != null) {
							// The expander starts from the current playlist's id and title, and
							// the lines below copy author, description, image and activity class
							// so the expanded playlist keeps them.
							expandTask = new Playlist.PlaylistExpander(playlist.id, playlist.title);
							if(expandTask != null) {
								String[] files = res.getStringArray(filesResId);
								String[] titles = res.getStringArray(titlesResId);
								String[] descriptions = res.getStringArray(descsResId);
								String[] tracktypes = res.getStringArray(tracktypesResId);
								
								expandTask.author = playlist.author;
								expandTask.description = playlist.description;
								expandTask.imageUrl = playlist.imageUrl;
								expandTask.activityClassName = playlist.activityClassName;
								
								expandedPlaylist = expandTask.addTracks(files, titles, descriptions, tracktypes).build();
							}
						}
					}
					
					// A cancel flagged on the expander while tracks were added discards the built
					// playlist.
					if(expandTask != null && expandTask.isCancelled()) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlistId);
						return;
					} else if(expandedPlaylist != null) {
						// Order matters: status becomes EXPANDED, AudioService is told,
						// broadcastExpanded replaces sCurrentPlaylist, and only then the optional
						// save moves status on to SAVING and SAVED.
						setStatus(PlaylistStatus.EXPANDED);
						AudioService.onPlaylistExpanded(playlist);
						broadcastExpanded(expandedPlaylist);
						
						if(saveAfterExpanding) {
							savePlaylist(expandedPlaylist, filename);
						}
					} else {
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, playlistId);
					}
				} else {
					// With no current playlist there is nothing to expand, so the error carries
					// neither filename nor id.
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				}

			} else if (ACTION_CANCEL.equals(action)) {
				// cancelling is handled in onStartCommand
			}
		}
	}
	
	/**
	 * sCurrentPlaylist is set before the intent goes out, so getCurrentPlaylist already returns the
	 * expanded playlist to anyone reacting to it.
	 */
	private void broadcastExpanded(Playlist expandedPlaylist) {
		if(expandedPlaylist != null) {
			Intent broadcastIntent = new Intent();
			broadcastIntent.setAction(ACTION_PLAYLIST_EXPANDED);
			broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
			sCurrentPlaylist = expandedPlaylist;
			broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, expandedPlaylist.id);
			broadcaster.sendBroadcast(broadcastIntent);
		}		
	}
	
	/**
	 * sCurrentPlaylist is replaced before sending, so receivers calling getCurrentPlaylist get
	 * this playlist; a null playlist sends nothing.
	 */
	private void broadcastLoaded(String filename, Playlist loadedPlaylist) {
		if(loadedPlaylist != null) {
			Intent broadcastIntent = new Intent();
			broadcastIntent.setAction(ACTION_PLAYLIST_LOADED);
			broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
			sCurrentPlaylist = loadedPlaylist;
			broadcastIntent.putExtra(EXTRA_FILENAME, filename);
			broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, loadedPlaylist.id);
			broadcaster.sendBroadcast(broadcastIntent);
		}		
	}
	
	private void broadcastSaved(String filename) {
		Intent broadcastIntent = new Intent();
		broadcastIntent.setAction(ACTION_PLAYLIST_SAVED);
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		broadcastIntent.putExtra(EXTRA_FILENAME, filename);
		
		broadcaster.sendBroadcast(broadcastIntent);
	}

	/**
	 * The status extra lets receivers tell a cancel from a failure; filename and id are added only
	 * when non-null.
	 */
	private void broadcastError(String filename, String playlistId) {
		Intent broadcastIntent = new Intent();
		broadcastIntent.setAction(ACTION_ERROR);
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		broadcastIntent.putExtra(EXTRA_STATUS, status.name());
		if(filename != null) {
			broadcastIntent.putExtra(EXTRA_FILENAME, filename);
		}
		if(playlistId != null) {
			broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		}
		broadcaster.sendBroadcast(broadcastIntent);
	}	

	/**
	 * Returns the playlist only when the file loads and is fresh enough, and sets the status to
	 * match.
	 */
	private Playlist loadPlaylist(String filename, long max_age_millisecs) {
		Playlist playlist = null;
		
		// loads the playlist file
		loadTask = new Playlist.PlaylistLoader();
		if (loadTask != null) {
			try {
				// Taken before load so the time spent loading does not count toward the age.
				final long loadTime = System.currentTimeMillis();
				loadTask.load(this, filename);
				// A cancelled or failed loader sets no status here, so it stays LOADING and null
				// is returned.
				if(!loadTask.isCancelled() && !loadTask.isFailed()) {
					// Example: max age 86400000 and a timestamp 90000000 ms before loadTime give
					// age 90000000, which exceeds the limit, so the result is STALE and null; a
					// timestamp after loadTime gives a negative age, also STALE unless max age is
					// 0 or less.
					long age = loadTime - loadTask.timestamp;
					// a max age of 0 or less accepts a playlist of any age
					if (max_age_millisecs <= 0 || (age >= 0 && age <= max_age_millisecs)) {
						playlist = loadTask.getPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
						AudioService.onPlaylistLoaded(playlist);
					} else {
						setStatus(PlaylistStatus.STALE);
					}
				} 
			} catch(FileNotFoundException e) {
				// Caught before IOException, its superclass, so a missing file is reported as
				// NOT_FOUND rather than ERROR_LOADING.
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch(IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		return playlist;
	}

	/**
	 * Wraps the playlist in a new loader stored in loadTask, so onStartCommand and onDestroy see
	 * the loader doing the write.
	 */
	private void savePlaylist(Playlist playlist, String filename) {
		if(playlist == null || filename == null || "".equals(filename)) {
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);		
			return;
		}
		
		setStatus(PlaylistStatus.SAVING);
		loadTask = new Playlist.PlaylistLoader(playlist);
		if (loadTask != null) {
			try {
				loadTask.save(this, filename);
				setStatus(PlaylistStatus.SAVED);
				broadcastSaved(filename);
			} catch (IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_SAVING);
				broadcastError(filename, null);
			}
		}
	}
	
	/**
	 * Stores the enum's name, which readStatus converts back with valueOf.
	 */
	private void saveStatus(String prefKey, PlaylistStatus status) {
		SharedPreferences sp = getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
		if(sp!= null) {
			SharedPreferences.Editor ed = sp.edit();
			if(ed != null) {
				ed.putString(prefKey, status.name());
				ed.commit();
			}
		}
	}
}
