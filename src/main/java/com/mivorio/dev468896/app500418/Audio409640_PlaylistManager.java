/*
 * Loads, expands and saves a playlist on the IntentService worker thread, one intent at a time in
 * arrival order, and reports each outcome as a local broadcast. Each step writes its status to
 * shared preferences, so other components can query it through readStatus and the is… helpers
 * without talking to the service. The loaded or expanded playlist lives in a static field that the
 * expand and save actions read, so they need a prior successful load or setCurrentPlaylist. Cancel
 * intents are caught in onStartCommand on the main thread, which marks the running loader or
 * expander cancelled while onHandleIntent re-checks those flags after its long work.
 */
package com.mivorio.dev468896.app500418;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.support.v4.content.LocalBroadcastManager;

import com.mivorio.dev468896.app500418.Playlist.PlaylistExpander;
import com.mivorio.dev468896.app500418.Playlist.PlaylistLoader;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Audio409640_PlaylistManager extends IntentService {
	public static final String ACTION_LOAD = "com.mivorio.dev468896.app500418.Audio409640.PlaylistManager.action.LOAD";
	public static final String ACTION_EXPAND = "com.mivorio.dev468896.app500418.Audio409640.PlaylistManager.action.EXPAND";
	public static final String ACTION_SAVE = "com.mivorio.dev468896.app500418.Audio409640.PlaylistManager.action.SAVE";
	public static final String ACTION_CANCEL = "com.mivorio.dev468896.app500418.Audio409640.PlaylistManager.action.CANCEL";
	public static final String BROADCAST_PLAYLIST_LOADED = "com.mivorio.dev468896.app500418.Audio409640.PlaylistManager.broadcast.PLAYLIST_LOADED";
	public static final String BROADCAST_PLAYLIST_NOT_LOADED = "com.mivorio.dev468896.app500418.Audio409640.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
	public static final String BROADCAST_PLAYLIST_EXPANDED = "com.mivorio.dev468896.app500418.Audio409640.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
	public static final String BROADCAST_PLAYLIST_SAVED = "com.mivorio.dev468896.app500418.Audio409640.PlaylistManager.broadcast.PLAYLIST_SAVED";
	public static final String BROADCAST_PLAYLIST_ERROR = "com.mivorio.dev468896.app500418.Audio409640.PlaylistManager.broadcast.ERROR";
	public static final String EXTRA_FILENAME = "com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME";
	public static final String EXTRA_MAX_AGE_MILLISECS = "com.mivorio.dev468896.app500418.PlaylistManager.extra.MAX_AGE_MILLISECS";
	public static final String EXTRA_FILES_RES_ID = "com.mivorio.dev468896.app500418.PlaylistManager.extra.FILES_RES_ID";
	public static final String EXTRA_TITLES_RES_ID = "com.mivorio.dev468896.app500418.PlaylistManager.extra.TITLES_RES_ID";
	public static final String EXTRA_DESCRIPTIONS_RES_ID = "com.mivorio.dev468896.app500418.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	public static final String EXTRA_TRACK_TYPES_RES_ID = "com.mivorio.dev468896.app500418.PlaylistManager.extra.TRACK_TYPES_RES_ID";
	public static final String EXTRA_SAVE_AFTER_EXPANDING = "com.mivorio.dev468896.app500418.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
	public static final String EXTRA_PLAYLIST_ID = "com.mivorio.dev468896.app500418.PlaylistManager.extra.PLAYLIST_ID";
	public static final String EXTRA_STATUS = "com.mivorio.dev468896.app500418.PlaylistManager.extra.STATUS";
	public static final String INTENT_SERVICE_NAME = "Audio409640_PlaylistManager";
	/**
	 * One day: 1*24*60*60*1000 = 86,400,000 ms, which fits in int before widening to long; it is
	 * the default max age when a load intent lacks EXTRA_MAX_AGE_MILLISECS.
	 */
	public static final long MAX_PLAYLIST_AGE_MILLISECS = 1 * 24 * 60 * 60 * 1000;
	public static final String PREFS_NAME = "com.mivorio.dev468896.app500418.Audio409640.PlaylistManager";
	public static final String STATUS_KEY = "STATUS";
	
	/**
	 * Static so the playlist outlives this service instance, which IntentService destroys once its
	 * queue is empty; written by a successful load or expand and by setCurrentPlaylist.
	 */
	private static Playlist currentPlaylist;
	/**
	 * Volatile because onStartCommand and onDestroy read and cancel these on the main thread while
	 * onHandleIntent assigns them on the worker thread.
	 */
	private volatile PlaylistLoader loader;
	private volatile PlaylistExpander expander;
	/**
	 * Set by a cancel intent and not cleared anywhere in this class, so any later load or expand
	 * handled by the same instance is reported as cancelled.
	 */
	private volatile boolean cancelled;
	/**
	 * In-memory copy of the persisted status; error and not-loaded broadcasts send its name as
	 * EXTRA_STATUS.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	private LocalBroadcastManager broadcastManager;

	public Audio409640_PlaylistManager() {
		super(INTENT_SERVICE_NAME);
	}

	static Intent createLoadIntent(Context context, String filename) {
		Intent intent = new Intent(ACTION_LOAD, null, context, Audio409640_PlaylistManager.class);
		intent.putExtra(EXTRA_FILENAME, filename);
		// A max age of 0 turns off the staleness check in loadPlaylist, so the file is accepted
		// whatever its timestamp.
		intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
		return intent;
	}
	
	/**
	 * Returns null unless the file loads and is fresh enough. Example: maxAge 86,400,000 and a
	 * file saved two days ago gives age 172,800,000 > maxAge, so status becomes STALE and null is
	 * returned. If the loader ends cancelled or failed without throwing, no status is set here and
	 * the caller's LOADING remains.
	 */
	private Playlist loadPlaylist(String filename, long maxAgeMillis) {
		loader = new PlaylistLoader();
		PlaylistStatus error = null;
		Playlist playlist = null;
		if(loader != null) {
			try {
				// Taken before loading so the time spent reading the file does not count toward
				// its age.
				long now = System.currentTimeMillis();
				loader.load(this, filename);
				if(!loader.isCancelled() && !loader.isFailed()) {
					long lastModified = loader.timestamp;
					long age = now - lastModified;
					// A negative age, from a timestamp later than now, is also treated as stale.
					if(maxAgeMillis > 0 && (age < 0 || age > maxAgeMillis)) {
						setStatus(PlaylistStatus.STALE);
					} else {
						playlist = loader.getPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
						AudioService.onPlaylistLoaded(playlist);
					}
				}
			} catch(FileNotFoundException e) {
				error = PlaylistStatus.NOT_FOUND;
			} catch(IOException e) {
				e.printStackTrace();
				error = PlaylistStatus.ERROR_LOADING;
			}
		}
		if(error != null) {
			setStatus(error);
		}
		return playlist;
	}
	
	/**
	 * Gives UNKNOWN when nothing has been persisted yet; otherwise the last value written by
	 * setStatus, even after the service has stopped.
	 */
	static PlaylistStatus readStatus(ContextWrapper context) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		if(prefs != null && prefs.contains(STATUS_KEY)) {
			status = PlaylistStatus.valueOf(prefs.getString(STATUS_KEY, PlaylistStatus.UNKNOWN.name()));
		}
		return status;
	}

	/**
	 * Matches the start of every ACTION_ and BROADCAST_ constant, but not the EXTRA_ keys, which
	 * lack the "Audio409640." segment.
	 */
	public static String getActionPrefix() {
		return "com.mivorio.dev468896.app500418.Audio409640.PlaylistManager.";
	}
	
	static void setCurrentPlaylist(Playlist playlist) {
		currentPlaylist = playlist;
	}
	
	/**
	 * A null playlist or a null or empty filename skips writing and goes straight to ERROR_SAVING
	 * plus an error broadcast; an IOException during the write ends the same way.
	 */
	private void savePlaylist(Playlist playlist, String filename) {
		boolean success = true;
		if(playlist == null || filename == null || "".equals(filename)) {
			success = false;
		} else  {
			// Set before writing so isSavingOrExpanding reports true during the write and
			// onDestroy leaves this loader running.
			setStatus(PlaylistStatus.SAVING); 
			loader = new PlaylistLoader(playlist);
			if(loader == null) {
				return;
			}
			try {
				loader.save(this, filename);
			} catch(IOException e) {
				e.printStackTrace();
				success = false;
			}
		}
		if(success) {
			setStatus(PlaylistStatus.SAVED); 
			sendSavedBroadcast(filename);
		} else {
			setStatus(PlaylistStatus.ERROR_SAVING);
			sendErrorBroadcast(filename, null);
		}
	}
	
	/**
	 * Sets the playlist status and persists it to shared preferences.
	 */
	private void setStatus(PlaylistStatus status) {
		this.status = status;
		// commit writes synchronously, so readStatus sees the new value as soon as setStatus
		// returns.
		persistStatus(STATUS_KEY, status);
	}
	
	/**
	 * Sends a broadcast intent indicating that a playlist has been saved successfully.
	 */
	private void sendSavedBroadcast(String filename) {
		Intent broadcast = new Intent();
		broadcast.setAction(BROADCAST_PLAYLIST_SAVED);
		broadcast.addCategory(Intent.CATEGORY_DEFAULT);
		broadcast.putExtra(EXTRA_FILENAME, filename);
		// broadcastManager is assigned in onCreate, which runs before any intent is handled.
		broadcastManager.sendBroadcast(broadcast);
	}
	
	/**
	 * Persists the supplied status under the supplied key to shared preferences.
	 */
	private void persistStatus(String key, PlaylistStatus status) {
		SharedPreferences prefs = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		if(prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if(editor != null) {
				editor.putString(key, status.name());
				editor.commit();
			}
		}
	}
	
	/**
	 * Sends an error broadcast with the supplied filename and playlist ID.
	 * Either filename or playlist ID can be null.
	 */
	private void sendErrorBroadcast(String filename, String playlistId) {
		Intent broadcast = new Intent();
		broadcast.setAction(BROADCAST_PLAYLIST_ERROR);
		broadcast.addCategory(Intent.CATEGORY_DEFAULT);
		// Sends whatever status was set last, so callers set the error status before calling this.
		broadcast.putExtra(EXTRA_STATUS, status.name());
		if(filename != null) {
			broadcast.putExtra(EXTRA_FILENAME, filename);
		}
		if(playlistId != null) {
			broadcast.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		}
		broadcastManager.sendBroadcast(broadcast);
	}
	
	/**
	 * Returns the current playlist managed by the playlist manager.
	 * 
	 * @return The current playlist
	 */
	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}
	
	/**
	 * These helpers read the persisted status, not the field, so they work from any ContextWrapper
	 * without a service instance.
	 */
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
		broadcastManager = LocalBroadcastManager.getInstance(this);
	}

	@Override
	public void onDestroy() {
		// The loader is left alone while SAVING so an in-progress save can finish; a pending or
		// running load is cancelled by setting its state directly.
		if(status != PlaylistStatus.SAVING && loader != null) {
			if(loader.isPending() || loader.isRunning()) {
				loader.state = PlaylistLoader.LoaderState.CANCELLED;
			}
		} 
		if(expander != null) {
			if(expander.isPending() || expander.isRunning()) {
				expander.cancel();
			}
		}
		super.onDestroy();
	}
	
	@Override
	protected void onHandleIntent(Intent intent) {
		if(intent != null) {
			String action = intent.getAction();
			if(ACTION_LOAD.equals(action)) {
				setStatus(PlaylistStatus.LOADING);
				String filename = intent.getStringExtra(EXTRA_FILENAME);
				// Falls back to one day when the extra is missing; createLoadIntent always sends
				// 0.
				long maxAge = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, MAX_PLAYLIST_AGE_MILLISECS);
				if(filename == null || "".equals(filename)) {
					setStatus(PlaylistStatus.ERROR_LOADING);
					sendErrorBroadcast(filename, null);
				} else {
					Playlist playlist = loadPlaylist(filename, maxAge);
					// Checked after the load returns because a cancel on the main thread can
					// arrive mid-load; an expander cancelled during an earlier expand also counts.
					if(cancelled || (loader != null && loader.isCancelled()) || (expander != null && expander.isCancelled())) {
						// Loading or expanding has been cancelled.
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						sendErrorBroadcast(filename, null);
					} else {
						// Status here tells receivers why: STALE, NOT_FOUND, ERROR_LOADING, or
						// still LOADING.
						if(playlist == null) {
							Intent broadcast = new Intent();
							broadcast.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
							broadcast.addCategory(Intent.CATEGORY_DEFAULT);
							broadcast.putExtra(EXTRA_STATUS, status.name());
							broadcast.putExtra(EXTRA_FILENAME, filename);
							broadcastManager.sendBroadcast(broadcast);
						} else {
							if(playlist != null) {
								Intent broadcast = new Intent();
								broadcast.setAction(BROADCAST_PLAYLIST_LOADED);
								broadcast.addCategory(Intent.CATEGORY_DEFAULT);
								// Stored before broadcasting so receivers calling
								// getCurrentPlaylist get this playlist.
								currentPlaylist = playlist;
								broadcast.putExtra(EXTRA_FILENAME, filename);
								broadcast.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
								broadcastManager.sendBroadcast(broadcast);
							}
						}
					}
				}
			} else if(ACTION_EXPAND.equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);
				Playlist newPlaylist = null;
				Playlist playlist = currentPlaylist;
				String playlistId = null;
				if(playlist == null) {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					sendErrorBroadcast(null, null);
				} else {
					playlistId = playlist.id;
					// The four arrays are fetched by these IDs, so an expand intent must carry all
					// four; each array index lines up across files, titles, descriptions and
					// types.
					int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
					int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
					int descriptionResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
					int typeResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
					String filename = intent.getStringExtra(EXTRA_FILENAME);
					// A null filename passes this check; savePlaylist then rejects it with
					// ERROR_SAVING.
					boolean save = !"".equals(filename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
					if(cancelled) {
						// Expansion has been cancelled.
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						sendErrorBroadcast(null, playlist.id);
						return;
					} else if(playlist != null) {
						Resources resources = getResources();
						if(resources != null) {
							// Stored in the field before the work starts so onStartCommand and
							// onDestroy can cancel it while tracks are being added.
							expander = new PlaylistExpander(playlist.id, playlist.title);
							if(expander != null) {
								String[] files = resources.getStringArray(filesResId);
								String[] titles = resources.getStringArray(titlesResId);
								String[] descriptions = resources.getStringArray(descriptionResId);
								String[] types = resources.getStringArray(typeResId);
								PlaylistExpander exp = expander;
								// The expanded playlist keeps the owner screen of the current one.
								exp.activityClassName = playlist.activityClassName;
								newPlaylist = exp.addTracks(files, titles, descriptions, types).build();
							}
						}
					}
					// Re-checked after building because cancel can arrive from the main thread
					// during addTracks.
					if(expander != null && expander.isCancelled()) {
						// Expansion has been cancelled.
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						sendErrorBroadcast(null, playlistId);
						return;
					}
					if(newPlaylist != null) {
						setStatus(PlaylistStatus.EXPANDED);
						// AudioService receives the playlist as it was before expansion;
						// currentPlaylist is replaced only after this call.
						AudioService.onPlaylistExpanded(playlist);
						if(newPlaylist != null) {
							Intent broadcast = new Intent();
							broadcast.setAction(BROADCAST_PLAYLIST_EXPANDED);
							broadcast.addCategory(Intent.CATEGORY_DEFAULT);
							currentPlaylist = newPlaylist;
							broadcast.putExtra(EXTRA_PLAYLIST_ID, newPlaylist.id);
							broadcastManager.sendBroadcast(broadcast);
						}
						// Saving happens after the EXPANDED broadcast, so receivers see that first
						// and then SAVED or an error.
						if(save) {
							savePlaylist(newPlaylist, filename);
						}
					} else {
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						sendErrorBroadcast(null, playlistId);
					}
				}
			} else if(ACTION_SAVE.equals(action)) {
				setStatus(PlaylistStatus.SAVING);
				// A null currentPlaylist, with no prior load or expand, ends in ERROR_SAVING.
				savePlaylist(currentPlaylist, intent.getStringExtra(EXTRA_FILENAME));
			} else if(ACTION_CANCEL.equals(action)) {
				// Nothing to do here. Cancellation is handled in onStartCommand.
				
			}
		}
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Runs on the main thread, so cancellation takes effect while the worker is still inside
		// onHandleIntent. The cancel intent is still passed to super and queued, reaching the
		// empty branch above; stopSelf then triggers onDestroy, which cancels again.
		if(intent != null && ACTION_CANCEL.equals(intent.getAction())) {
			cancelled = true;
			if(loader != null) {
				loader.state = PlaylistLoader.LoaderState.CANCELLED;
			}
			if(expander != null) {
				expander.cancel();
			}
			stopSelf();
		}
		return super.onStartCommand(intent, flags, startId);
	}
	
}
