/*
 * Runs playlist load, expand and save requests that arrive as intents, one at a time on the worker
 * thread. Each outcome is reported twice: as a PlaylistStatus persisted in SharedPreferences, and
 * as a local broadcast carrying the filename, the playlist id or the status name. A load reads a
 * file through Playlist.PlaylistLoader and rejects it as STALE when its timestamp is out of range.
 * An expand builds a larger playlist from four string-array resources, and a save writes the
 * playlist to a named file. Expand and save both work on the static current playlist, so they need
 * a prior load or setCurrentPlaylist call. Cancel intents are caught on the main thread in
 * onStartCommand, which sets flags that the worker checks after each long step.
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
 * IntentService that loads, expands and saves the shared playlist one intent at a time on a worker
 * thread. Each step's status is also written to SharedPreferences, so other components can read it
 * through readStatus without binding to the service.
 */
public class Podcast_1604925415_febd3a70e6_PlaylistManager extends IntentService {

	/**
	 * Serves both as the SharedPreferences file name and, through getActionPrefix, as the prefix
	 * of every broadcast action.
	 */
	private static final String PREFS_NAME = "com.mivorio.dev468896.app500418.Podcast_1604925415_febd3a70e6.PlaylistManager";

	private static final String PREF_STATUS = "STATUS";
		
	/**
	 * Holds the loader for a load and also for a save, so the main thread can mark it CANCELLED
	 * while the worker is inside load or save; volatile makes that write visible across threads.
	 */
	private volatile Playlist.PlaylistLoader loadTask;
	private volatile Playlist.PlaylistExpander expander;
	private LocalBroadcastManager broadcaster;
	/**
	 * Static, so the playlist survives between intents and can be read by other classes through
	 * getCurrentPlaylist; load and expand replace it on success.
	 */
	private static Playlist sCurrentPlaylist;
	/**
	 * In-memory copy of the last status passed to setStatus, used for the EXTRA_STATUS broadcast
	 * extra and by onDestroy.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	/**
	 * Only ever set to true, so once a cancel arrives, later queued expands fail at once and later
	 * loads report CANCELLED_LOADING for the rest of this service instance.
	 */
	private volatile boolean cancelled;
	
	public Podcast_1604925415_febd3a70e6_PlaylistManager() {
		super("Podcast_1604925415_febd3a70e6_PlaylistManager");
	}
	
	private static final String ACTION_LOAD = "com.mivorio.dev468896.app500418.Podcast_1604925415_febd3a70e6.PlaylistManager.action.LOAD";
	private static final String ACTION_EXPAND = "com.mivorio.dev468896.app500418.Podcast_1604925415_febd3a70e6.PlaylistManager.action.EXPAND";
	private static final String ACTION_SAVE = "com.mivorio.dev468896.app500418.Podcast_1604925415_febd3a70e6.PlaylistManager.action.SAVE";
	private static final String ACTION_CANCEL = "com.mivorio.dev468896.app500418.Podcast_1604925415_febd3a70e6.PlaylistManager.action.CANCEL";
	
	// Broadcast messages
	private static final String BROADCAST_ERROR = getActionPrefix() + "broadcast.ERROR";
	private static final String BROADCAST_PLAYLIST_NOT_LOADED = getActionPrefix() + "broadcast.PLAYLIST_NOT_LOADED";
	private static final String BROADCAST_PLAYLIST_LOADED = getActionPrefix() + "broadcast.PLAYLIST_LOADED";
	private static final String BROADCAST_PLAYLIST_EXPANDED = getActionPrefix() + "broadcast.PLAYLIST_EXPANDED";
	private static final String BROADCAST_PLAYLIST_SAVED = getActionPrefix() + "broadcast.PLAYLIST_SAVED";
	
	// Intent Parameters
	private static final String EXTRA_FILENAME = "com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME";
	private static final String EXTRA_MAX_AGE_MILLISECS = "com.mivorio.dev468896.app500418.PlaylistManager.extra.MAX_AGE_MILLISECS";
	private static final String EXTRA_STATUS = "com.mivorio.dev468896.app500418.PlaylistManager.extra.STATUS";
	private static final String EXTRA_FILES_RES_ID = "com.mivorio.dev468896.app500418.PlaylistManager.extra.FILES_RES_ID";
	private static final String EXTRA_TITLES_RES_ID = "com.mivorio.dev468896.app500418.PlaylistManager.extra.TITLES_RES_ID";
	private static final String EXTRA_DESCRIPTIONS_RES_ID = "com.mivorio.dev468896.app500418.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	private static final String EXTRA_TRACK_TYPES_RES_ID = "com.mivorio.dev468896.app500418.PlaylistManager.extra.TRACK_TYPES_RES_ID";
	private static final String EXTRA_SAVE_AFTER_EXPANDING = "com.mivorio.dev468896.app500418.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
	private static final String EXTRA_PLAYLIST_ID = "com.mivorio.dev468896.app500418.PlaylistManager.extra.PLAYLIST_ID";
	
	/**
	 * The BROADCAST_ constants can call this during static initialisation because PREFS_NAME is a
	 * compile-time constant, so it is already set; the result is, for example, PREFS_NAME +
	 * ".broadcast.ERROR".
	 */
	public static String getActionPrefix() {
		return PREFS_NAME+".";
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		broadcaster = LocalBroadcastManager
				.getInstance(this);
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			String action = intent.getAction();
			if (ACTION_CANCEL.equals(action)) {
				cancelled = true;
				if (loadTask!=null) {
					loadTask.state=Playlist.PlaylistLoader.LoaderState.CANCELLED;
				}
				if (expander!=null)
					expander.cancel();
				stopSelf();
			}
		}
		
		return super.onStartCommand(intent, flags, startId);
	}
	
	@Override
	public void onDestroy() {
		// A save in progress is left running so the file is not cut short; the expander is
		// cancelled whatever the status.
		if (status!=PlaylistStatus.SAVING) {
			if (loadTask!=null) {
				if (loadTask.isPending() || loadTask.isRunning())
					loadTask.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
			}
		}
		if (expander!=null) {
			if (expander.isPending() || expander.isRunning())
				expander.cancel();
		}
		super.onDestroy();
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			final String action = intent.getAction();
			if (ACTION_LOAD.equals(action)) {
				setStatus(PlaylistStatus.LOADING);
				final String filename = intent.getStringExtra(EXTRA_FILENAME);
				// With the extra absent, the maximum age is one day (86400000 ms);
				// createLoadIntent passes 0 instead, which turns the age check off.
				final long maxAgeInMs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 86400000L);
				// A missing or empty filename fails before any file access; broadcastError then
				// sends only the status, because a null filename adds no extra.
				if (filename==null || "".equals(filename)) {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				} else {
					// Load the playlist into a variable!
					Playlist list = loadPlaylist(filename, maxAgeInMs);
					// Cancellation may happen during loading, so check again here
					if (cancelled || (loadTask!=null && loadTask.isCancelled()) || (expander!=null && expander.isCancelled())) {
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
					} else if (list!=null) {
						if (list!=null) {
							// Set the static current playlist before broadcasting!
							Intent broadcastIntent = new Intent();
							broadcastIntent.setAction(BROADCAST_PLAYLIST_LOADED);
							broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
							// Receivers that handle the broadcast read the new list through
							// getCurrentPlaylist, so it must be in place before sendBroadcast.
							sCurrentPlaylist=list;
							broadcastIntent.putExtra(EXTRA_FILENAME, filename);
							broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, list.id);
							broadcaster.sendBroadcast(broadcastIntent);
						}
					} else {
						// A null list that was not cancelled means loadPlaylist left a status such
						// as STALE, NOT_FOUND or ERROR_LOADING, and that name travels in
						// EXTRA_STATUS.
						Intent broadcastIntent = new Intent();
						broadcastIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
						broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
						// ensure this is set!
						broadcastIntent.putExtra(EXTRA_STATUS, status.name());
						broadcastIntent.putExtra(EXTRA_FILENAME, filename);
						broadcaster.sendBroadcast(broadcastIntent);
					}
				}
			} else if (ACTION_EXPAND.equals(action)) {
				// Need to load from the intent - 
				// EXTRA_FILES_RES_ID
				// EXTRA_TITLES_RES_ID
				// EXTRA_DESCRIPTIONS_RES_ID
				setStatus(PlaylistStatus.EXPANDING);
				// Takes a local snapshot of the static playlist, so a concurrent
				// setCurrentPlaylist cannot change the source midway through expanding.
				Playlist original = sCurrentPlaylist;
				if (original!=null) {
					Playlist list=null;
					// Captured up front so the error broadcasts after expansion can still name the
					// playlist.
					String playlistId = original.id;
					int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
					int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
					int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
					int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
					String filename = intent.getStringExtra(EXTRA_FILENAME);
					// Saving needs the flag and a filename other than ""; a null filename passes
					// this test, and savePlaylist then reports ERROR_SAVING.
					boolean saveAfterExpanding = !"".equals(filename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
					if (cancelled) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, original.id);
						return;
					} else {
						if (original!=null) {
							Resources res = getResources();
							if (res!=null) {
								// Kept in the field so onStartCommand or onDestroy can cancel it
								// while addTracks runs. The metadata copied below carries author,
								// link, description, image and activity over to the expanded list.
								expander = new Playlist.PlaylistExpander(original.id, original.title);
								if (expander!=null) {
									String[] files = res.getStringArray(filesResId);
									String[] titles = res.getStringArray(titlesResId);
									String[] descriptions = res.getStringArray(descriptionsResId);
									String[] trackTypes = res.getStringArray(trackTypesResId);
									expander.author = original.author;
									expander.link = original.link;
									expander.description = original.description;
									expander.imageUrl = original.imageUrl;
									expander.activityClassName = original.activityClassName;
									list = expander.addTracks(files, titles, descriptions, trackTypes).build();
								}
							}
						}
					}
					// Cancellation may happen during expanding, so check again here
					if ((expander!=null && expander.isCancelled())) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlistId);
					} else if (list!=null) {
						setStatus(PlaylistStatus.EXPANDED);
						AudioService.onPlaylistExpanded(original);
						if (list!=null) {
							Intent broadcastIntent = new Intent();
							broadcastIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
							broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
							// Replaces the shared playlist with the expanded one before receivers
							// are told.
							sCurrentPlaylist=list;
							broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, list.id);
							broadcaster.sendBroadcast(broadcastIntent);
						}

						// The save runs on the same worker thread right after the EXPANDED
						// broadcast, so the status moves on to SAVING and then SAVED or
						// ERROR_SAVING, with a second broadcast.
						if (saveAfterExpanding) {
							savePlaylist(list, filename);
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
				// Saves whatever the static playlist holds at this moment; if it is null,
				// savePlaylist reports ERROR_SAVING.
				setStatus(PlaylistStatus.SAVING);
				final String filename = intent.getStringExtra(EXTRA_FILENAME);
				savePlaylist(sCurrentPlaylist, filename);
			} else if (ACTION_CANCEL.equals(action)) {
			}
		}
	}

	/**
	 * Updates both the field and the stored copy. commit() writes synchronously, so readStatus sees
	 * the new value once this returns.
	 */
	private void setStatus(PlaylistStatus st) {
		status = st;
		saveStatus(PREF_STATUS, st);
	}

	/**
	 * Every error broadcast carries EXTRA_STATUS, so receivers tell failures apart by status name;
	 * the filename and playlist id are added only when non-null.
	 */
	private void broadcastError(String fileName, String playlistId) {
		Intent broadcastIntent = new Intent();
		broadcastIntent.setAction(BROADCAST_ERROR);
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
			// ensure this is set!
			broadcastIntent.putExtra(EXTRA_STATUS, status.name());
		if (fileName!=null)
			broadcastIntent.putExtra(EXTRA_FILENAME, fileName);
		if (playlistId!=null)
			broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		broadcaster.sendBroadcast(broadcastIntent);
	}

	private void broadcastSaved(String fileName) {
		Intent broadcastIntent = new Intent();
		broadcastIntent.setAction(BROADCAST_PLAYLIST_SAVED);
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		broadcastIntent.putExtra(EXTRA_FILENAME, fileName);
		broadcaster.sendBroadcast(broadcastIntent);
	}

	/**
	 * Reuses the loadTask field, and status is SAVING while save runs, which is why onDestroy
	 * leaves this loader alone. Only an IOException is caught; on success SAVED is set before the
	 * saved broadcast.
	 */
	private void savePlaylist(Playlist list, final String filename) {
		if (list==null || filename==null || "".equals(filename)) {
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);	
		} else {
			setStatus(PlaylistStatus.SAVING);
			loadTask = new Playlist.PlaylistLoader(list);
			if (loadTask!=null) {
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
	}

	/**
	 * Returns a playlist only when the file loads and passes the age check. In every other case it
	 * returns null and leaves the reason in status.
	 */
	private Playlist loadPlaylist(String fileName, long maxAgeInMs) {
		Playlist list=null;
		loadTask = new Playlist.PlaylistLoader();
		if (loadTask!=null) {
			try {
				// Read before load, so the time taken by load does not count toward the file's
				// age.
				final long now = System.currentTimeMillis();
				loadTask.load(this, fileName);
				// Cancellation may happen during loading, so check here
				if (!loadTask.isCancelled() && !loadTask.isFailed()) {
					// loadTask.timestamp is a time in ms. With maxAgeInMs 86400000, a
					// timestamp 90000000 ms old is STALE. A timestamp in the future gives a
					// negative age and is also STALE. A maxAgeInMs of 0 or less skips the check.
					final long ageInMs = now - loadTask.timestamp;
					if (maxAgeInMs>0 && (ageInMs<0 || ageInMs>maxAgeInMs)) {
						setStatus(PlaylistStatus.STALE);
					} else {
						// The playlist is built only after the age check passes, and AudioService
						// is told only about fresh lists.
						list = loadTask.getPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
						AudioService.onPlaylistLoaded(list);
					}
				}
			} catch (FileNotFoundException e) {
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		return list;
	}

	/**
	 * Returns null until a load, an expand or setCurrentPlaylist has stored a playlist.
	 */
	static Playlist getCurrentPlaylist() {
		return sCurrentPlaylist;
	}

	/**
	 * Lets callers seed the playlist that a later expand or save will use.
	 */
	static void setCurrentPlaylist(Playlist sCurrentPlaylist) {
		Podcast_1604925415_febd3a70e6_PlaylistManager.sCurrentPlaylist = sCurrentPlaylist;
	}
	

	/**
	 * Setting the maximum age to 0 skips the STALE check, so any readable file is accepted
	 * whatever its timestamp.
	 */
	static Intent createLoadIntent(Context context, String fullFileName) {
		Intent intent = new Intent(ACTION_LOAD, null,
				context, Podcast_1604925415_febd3a70e6_PlaylistManager.class);
		intent.putExtra(EXTRA_FILENAME, fullFileName);
		intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
		return intent;
	}

	/**
	 * Reads the persisted status instead of a service field, so callers need no service instance.
	 * The stored value stays at its last write, for example LOADING, until another step replaces
	 * it.
	 */
	static boolean isLoadingOrExpanding(ContextWrapper context) {
		PlaylistStatus status = readStatus(context);
		return (status==PlaylistStatus.LOADING || status==PlaylistStatus.EXPANDING);
	}
	
	static boolean isExpanding(ContextWrapper context) {
		PlaylistStatus status = readStatus(context);
		return (status==PlaylistStatus.EXPANDING);
	}
	
	static boolean isSavingOrExpanding(ContextWrapper context) {
		PlaylistStatus status = readStatus(context);
		return (status==PlaylistStatus.SAVING || status==PlaylistStatus.EXPANDING);
	}
		
	/**
	 * Gives UNKNOWN when nothing has been stored yet. valueOf reads back a name that saveStatus
	 * wrote with name().
	 */
	static PlaylistStatus readStatus(ContextWrapper context) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		if (prefs!=null && prefs.contains(PREF_STATUS)) {
			status = PlaylistStatus.valueOf(prefs.getString(PREF_STATUS, PlaylistStatus.UNKNOWN.name()));
		}
		return status;
	}

	/**
	 * Writes under the given key in the private PREFS_NAME file; readStatus reads the same file
	 * and key.
	 */
	private void saveStatus(String key, PlaylistStatus status) {
		SharedPreferences prefs = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		if (prefs!=null) {
			SharedPreferences.Editor ed = prefs.edit();
			if (ed!=null) {
				ed.putString(key, status.name());
				ed.commit();
			}
		}
	}

}
