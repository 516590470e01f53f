/*
 * Runs playlist load, expand and save requests one at a time on the IntentService worker thread,
 * choosing the branch from the intent's action string. Each step records a PlaylistStatus in a
 * volatile field and in private SharedPreferences, so the static readStatus helpers can report
 * progress without a service instance. Results go out as local broadcasts, and a loaded or
 * expanded playlist is stored in the static currentPlaylist before its broadcast so receivers can
 * fetch it with getCurrentPlaylist. Cancel intents are handled in onStartCommand on the main
 * thread, which flags the loader or expander that the worker thread is using. Expand and save both
 * work on currentPlaylist, so it must already be set by a successful load or by
 * setCurrentPlaylist.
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

public class Audio409706_PlaylistManager extends IntentService {
	/**
	 * An IntentService must always have a constructor that calls the super constructor. The
	 * string supplied to the super constructor is used to give a name to the IntentService's
	 * background thread.
	 */
	public Audio409706_PlaylistManager() {
		super("Audio409706_PlaylistManager");
	}

	/**
	 * onHandleIntent switches on these actions; ACTION_CANCEL is handled in onStartCommand
	 * instead.
	 */
	public static final String ACTION_LOAD = "com.mivorio.dev468896.app500418.Audio409706.PlaylistManager.action.LOAD";
	public static final String ACTION_SAVE = "com.mivorio.dev468896.app500418.Audio409706.PlaylistManager.action.SAVE";
	public static final String ACTION_EXPAND = "com.mivorio.dev468896.app500418.Audio409706.PlaylistManager.action.EXPAND";
	public static final String ACTION_CANCEL = "com.mivorio.dev468896.app500418.Audio409706.PlaylistManager.action.CANCEL";
	
	public static final String EXTRA_FILENAME = "com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME";
	/**
	 * The four resource-id extras hold string-array resource ids that the expand branch reads with
	 * getStringArray; each defaults to 0 when absent.
	 */
	public static final String EXTRA_FILES_RES_ID = "com.mivorio.dev468896.app500418.PlaylistManager.extra.FILES_RES_ID";
	public static final String EXTRA_TITLES_RES_ID = "com.mivorio.dev468896.app500418.PlaylistManager.extra.TITLES_RES_ID";
	public static final String EXTRA_DESCRIPTIONS_RES_ID = "com.mivorio.dev468896.app500418.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	public static final String EXTRA_TRACK_TYPES_RES_ID = "com.mivorio.dev468896.app500418.PlaylistManager.extra.TRACK_TYPES_RES_ID";
	public static final String EXTRA_SAVE_AFTER_EXPANDING = "com.mivorio.dev468896.app500418.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
	public static final String EXTRA_PLAYLIST_ID = "com.mivorio.dev468896.app500418.PlaylistManager.extra.PLAYLIST_ID";
	public static final String EXTRA_MAX_AGE_MILLISECS = "com.mivorio.dev468896.app500418.PlaylistManager.extra.MAX_AGE_MILLISECS";	
	public static final String EXTRA_STATUS = "com.mivorio.dev468896.app500418.PlaylistManager.extra.STATUS";
	
	/**
	 * These fields are volatile because onStartCommand and onDestroy run on the main thread while
	 * onHandleIntent runs on the worker thread.
	 */
	private volatile Playlist.PlaylistLoader loadTask;
	private volatile Playlist.PlaylistExpander expander;
	/**
	 * Once set, this stays true for the rest of this service instance.
	 */
	private volatile boolean cancelled;
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	private LocalBroadcastManager broadcaster;
	
	private static final String BROADCAST_PREFIX = "com.mivorio.dev468896.app500418.Audio409706.PlaylistManager.broadcast.";
	public static final String BROADCAST_PLAYLIST_LOADED = BROADCAST_PREFIX + "PLAYLIST_LOADED";
	public static final String BROADCAST_PLAYLIST_NOT_LOADED = BROADCAST_PREFIX + "PLAYLIST_NOT_LOADED";
	public static final String BROADCAST_PLAYLIST_EXPANDED = BROADCAST_PREFIX + "PLAYLIST_EXPANDED";
	public static final String BROADCAST_PLAYLIST_SAVED = BROADCAST_PREFIX + "PLAYLIST_SAVED";
	public static final String BROADCAST_ERROR = BROADCAST_PREFIX + "ERROR";
	
	/**
	 * The status is stored in this preferences file under PREFS_STATUS_FIELD as the enum
	 * constant's name.
	 */
	private static final String PREFS_ID = "com.mivorio.dev468896.app500418.Audio409706.PlaylistManager";
	private static final String PREFS_STATUS_FIELD = "STATUS";	
	/**
	 * Static so the playlist outlives this service instance, which stops when its queue drains; it
	 * is not persisted, so it is gone if the process ends.
	 */
	private static Playlist currentPlaylist;

	/**
	 * Builds an explicit intent for this service that the caller must pass to startService.
	 */
	static Intent createLoadIntent(Context context, String filename) {
		Intent intent = new Intent(ACTION_LOAD, null, context, Audio409706_PlaylistManager.class);
		intent.putExtra(EXTRA_FILENAME, filename);
		// A maximum age of zero turns off the staleness check
		intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
		return intent;
	}

	/**
	 * These helpers read the persisted status rather than the field, so they work from any
	 * component holding a context.
	 */
	static boolean isLoadingOrExpanding(ContextWrapper context) {
		PlaylistStatus plStatus = readStatus(context);
		return (plStatus == PlaylistStatus.LOADING || plStatus == PlaylistStatus.EXPANDING);
	}
	
	static boolean isSavingOrExpanding(ContextWrapper context) {
		PlaylistStatus plStatus = readStatus(context);
		return (plStatus == PlaylistStatus.SAVING || plStatus == PlaylistStatus.EXPANDING);
	}
	
	static boolean isExpanding(ContextWrapper context) {
		return (readStatus(context) == PlaylistStatus.EXPANDING);
	}
	
	static PlaylistStatus readStatus(ContextWrapper context) {
		// UNKNOWN is returned when the preference has never been written.
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		SharedPreferences prefs = context.getSharedPreferences(PREFS_ID, Context.MODE_PRIVATE);
		if(prefs == null) return status;
		if(prefs.contains(PREFS_STATUS_FIELD)) {
			String statusStr = prefs.getString(PREFS_STATUS_FIELD, PlaylistStatus.UNKNOWN.name());
			status = PlaylistStatus.valueOf(statusStr);
		}
		return status;
	}
	
	private void saveStatus(String key, PlaylistStatus status) {
		SharedPreferences prefs = getSharedPreferences(PREFS_ID, Context.MODE_PRIVATE);
		if(prefs == null) return;
		SharedPreferences.Editor editor = prefs.edit();
		if(editor == null) return;
		editor.putString(key, status.name());
		// commit writes synchronously, so a readStatus that runs after setStatus returns sees the
		// new value.
		editor.commit();
	}

	public static String getActionPrefix() {
		return PREFS_ID + ".";
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Every broadcast helper uses broadcaster, so it must be set here before any intent is
		// handled.
		broadcaster = LocalBroadcastManager.getInstance(this);
	}
	
	private void broadcastError(String filename, String playlistId) {
		Intent i = new Intent();
		i.setAction(BROADCAST_ERROR);
		i.addCategory(Intent.CATEGORY_DEFAULT);
		// The current status tells receivers which kind of failure or cancellation occurred; the
		// filename and playlist id are added only when known.
		i.putExtra(EXTRA_STATUS, status.name());
		if (filename != null) i.putExtra(EXTRA_FILENAME, filename);
		if (playlistId != null) i.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		broadcaster.sendBroadcast(i);
	}
	
	private void broadcastSaved(String filename) {
		Intent i = new Intent();
		i.setAction(BROADCAST_PLAYLIST_SAVED);
		i.addCategory(Intent.CATEGORY_DEFAULT);
		i.putExtra(EXTRA_FILENAME, filename);
		broadcaster.sendBroadcast(i);
	}
	
	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			final String action = intent.getAction();
			if (ACTION_LOAD.equals(action)) {
				setStatus(PlaylistStatus.LOADING);
				String filename = intent.getStringExtra(EXTRA_FILENAME);
				// Default maximum age is one day
				long maxAge = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 24L * 60L * 60L * 1000L);
				
				Playlist playlist = null;
				if ((filename != null) && (!"".equals(filename))) {
					playlist = loadPlaylist(filename, maxAge);
					// Report a cancelled load as an error
					if(cancelled || (loadTask != null && loadTask.isCancelled()) || (expander != null && expander.isCancelled())) {
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
						return;
					}
					if (playlist != null) {
						if (playlist != null) {
							Intent i = new Intent();
							i.setAction(BROADCAST_PLAYLIST_LOADED);
							i.addCategory(Intent.CATEGORY_DEFAULT);
							// Make it available to broadcast receivers
							currentPlaylist = playlist;
							i.putExtra(EXTRA_FILENAME, filename);
							i.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
							broadcaster.sendBroadcast(i);
						}
					} else {
						Intent i = new Intent();
						i.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
						i.addCategory(Intent.CATEGORY_DEFAULT);
						// The status is whatever loadPlaylist left, such as STALE, NOT_FOUND or
						// ERROR_LOADING, or still LOADING if the loader failed without throwing.
						i.putExtra(EXTRA_STATUS, status.name());
						i.putExtra(EXTRA_FILENAME, filename);
						broadcaster.sendBroadcast(i);
					}
				} else {
					// A null or empty filename never reaches the loader.
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				}
			} else if (ACTION_EXPAND.equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);
				// Expand the current playlist
				Playlist playlist = getCurrentPlaylist();
				Playlist newPlaylist = null;
				if (playlist != null) {
					String id = playlist.id;
					int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
					int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
					int desResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
					int typesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
					String filename = intent.getStringExtra(EXTRA_FILENAME);
					// A null filename passes this test, but savePlaylist then reports
					// ERROR_SAVING.
					boolean saveAfterExpanding = (!("".equals(filename)) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false));
					
					// A cancel that arrived before expansion starts skips building the expander.
					if(cancelled) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlist.id);
						return;
					} else {
						if (playlist != null) {
							Resources res = getResources();
							if (res != null) {
								expander = new Playlist.PlaylistExpander(playlist.id, playlist.title);
								if (expander != null) {
									String[] fileNames = res.getStringArray(filesResId);
									String[] titles = res.getStringArray(titlesResId);
									String[] descriptions = res.getStringArray(desResId);
									String[] types = res.getStringArray(typesResId);									
									
									// The expander constructor takes only the id and title, so the
									// remaining metadata is copied from the old playlist.
									expander.description = playlist.description;
									expander.imageUrl = playlist.imageUrl;
									expander.author = playlist.author;
									expander.link = playlist.link;
									expander.activityClassName = playlist.activityClassName;
									newPlaylist = expander.addTracks(fileNames, titles, descriptions, types).build();
								}
							}
						}
					}
					// A cancel that arrives during addTracks reaches the expander through
					// onStartCommand, so it is checked here after building.
					if (expander != null && expander.isCancelled()) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, id);
						return;
					}
					if (newPlaylist != null) {
						setStatus(PlaylistStatus.EXPANDED);
						// AudioService receives the playlist as it was before expansion;
						// newPlaylist becomes currentPlaylist just below.
						AudioService.onPlaylistExpanded(playlist);
						if (newPlaylist != null) {
							Intent i = new Intent();
							i.setAction(BROADCAST_PLAYLIST_EXPANDED);
							i.addCategory(Intent.CATEGORY_DEFAULT);
							// Make it available to broadcast receivers
							currentPlaylist = newPlaylist;							
							i.putExtra(EXTRA_PLAYLIST_ID, newPlaylist.id);
							broadcaster.sendBroadcast(i);
						}
						// Saving runs after the expanded broadcast, so receivers get
						// PLAYLIST_EXPANDED before PLAYLIST_SAVED or an error.
						if (saveAfterExpanding) {
							savePlaylist(newPlaylist, filename);
						}
					} else {
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, id);
					}
				} else {
					// No current playlist to expand
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				}
			} else if (ACTION_SAVE.equals(action)) {
				setStatus(PlaylistStatus.SAVING);
				// savePlaylist reports ERROR_SAVING if no playlist has been loaded or the filename
				// is missing.
				Playlist playlist = getCurrentPlaylist();
				String filename = intent.getStringExtra(EXTRA_FILENAME);
				savePlaylist(playlist, filename);
			} else if (ACTION_CANCEL.equals(action)) {
				// Cancellation is handled in onStartCommand
			}
		}
	}
	
	/**
	 * Updates the in-memory field and the persisted copy together so that both always agree.
	 */
	private void setStatus(PlaylistStatus status) {
		this.status = status;
		saveStatus(PREFS_STATUS_FIELD, status);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			final String action = intent.getAction();
			if (ACTION_CANCEL.equals(action)) {
				cancelled = true;
				if (loadTask != null) loadTask.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
				if (expander != null) expander.cancel();
				stopSelf();
			}
		}
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public void onDestroy() {
		// Cancel any unfinished load, but never a save in progress
		if(status != PlaylistStatus.SAVING && loadTask != null && (loadTask.isPending() || loadTask.isRunning())) {
			loadTask.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
		}
		if(expander != null && (expander.isPending() || expander.isRunning())) {
			expander.cancel();
		}
		super.onDestroy();
	}

	/**
	 * Returns the loaded playlist, or null with status STALE, NOT_FOUND or ERROR_LOADING, or null
	 * with status unchanged when the loader was cancelled or failed. For example, with maxAge
	 * 86400000 (one day) and a file timestamp two days before now, age is 172800000, which exceeds
	 * maxAge, so the status becomes STALE and null is returned.
	 */
	private Playlist loadPlaylist(String fileName, long maxAge) {
		Playlist playlist = null;
		loadTask = new Playlist.PlaylistLoader();
		if (loadTask != null) {
			try {
				// The time is taken before loading, so age is measured from when the request
				// started.
				long now = System.currentTimeMillis();
				loadTask.load(this, fileName);
				if(!loadTask.isCancelled() && !loadTask.isFailed()) {
					long lastModified = loadTask.timestamp;
					long age = now - lastModified;
					// A maxAge of zero or less turns the check off, so a file of any age is
					// accepted.
					if (maxAge > 0) {
						// A negative age means the clock was changed
						if(age < 0 || age > maxAge) {
							setStatus(PlaylistStatus.STALE);
							return null;
						}
					}
					playlist = loadTask.getPlaylist(this);
					setStatus(PlaylistStatus.FRESH);
					// AudioService is told about a successful load before the caller sends its
					// broadcast.
					AudioService.onPlaylistLoaded(playlist);
				}
			} catch (FileNotFoundException e) {
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch(IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		return playlist;
	}

	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}

	static void setCurrentPlaylist(Playlist playlist) {
		currentPlaylist = playlist;
	}
	
	/**
	 * Writes the playlist through a PlaylistLoader, then broadcasts PLAYLIST_SAVED, or
	 * ERROR_SAVING when the input is missing or the write throws.
	 */
	private void savePlaylist(Playlist playlist, String filename) {
		if ((playlist == null) || (filename == null) || ("".equals(filename))) {
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
		} else {
			setStatus(PlaylistStatus.SAVING);
			// Replacing loadTask with the saving loader lets onStartCommand reach it on cancel,
			// and makes onDestroy's SAVING check apply to it.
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
	}
	
}
