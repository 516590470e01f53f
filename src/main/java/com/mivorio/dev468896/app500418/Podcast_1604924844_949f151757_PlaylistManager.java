/*
 * Runs playlist load, save and expand requests one at a time on the IntentService worker thread,
 * and reports each outcome through local broadcasts. onHandleIntent picks a branch by intent
 * action: loadPlaylist, savePlaylist, or the inline expand branch. Each step goes through
 * setStatus, which updates the volatile status field and also commits it to shared preferences, so
 * the static readStatus-based helpers can check progress from any ContextWrapper. Save and expand
 * read the playlist held in the static sCurrentPlaylist, so a load or setCurrentPlaylist must come
 * first. Cancel requests are caught in onStartCommand, before they are queued, so they can reach a
 * job that is already running.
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

public class Podcast_1604924844_949f151757_PlaylistManager extends IntentService {
	/**
	 * Set in onCreate; every broadcast helper uses it, so nothing can be broadcast before onCreate
	 * has run.
	 */
	private LocalBroadcastManager broadcastManager;
	
	/**
	 * Prefixes actions and broadcasts, and getActionPrefix returns it; extras use EXTRA_PREFIX
	 * instead, so a filter on this prefix never matches an extra key.
	 */
	private static final String PACKAGE = "com.mivorio.dev468896.app500418.Podcast_1604924844_949f151757.PlaylistManager.";
	// Extras use a prefix without the podcast part
	private static final String EXTRA_PREFIX = "com.mivorio.dev468896.app500418.PlaylistManager.";
	/**
	 * Preference file holding the single STATUS_KEY entry that setStatus writes and readStatus
	 * reads.
	 */
	private static final String PREFS_NAME = "com.mivorio.dev468896.app500418.Podcast_1604924844_949f151757.PlaylistManager";
	// Loading
	public static final String ACTION_LOAD = PACKAGE + "action.LOAD";
	public static final String EXTRA_FILENAME = EXTRA_PREFIX + "extra.FILENAME";
	/**
	 * Private, so only createLoadIntent sets it, and always to 0; an intent without it gets the
	 * 86400000 ms (24 hour) default in onHandleIntent.
	 */
	private static final String EXTRA_MAX_AGE_MILLISECS = EXTRA_PREFIX + "extra.MAX_AGE_MILLISECS";
	public static final String BROADCAST_PLAYLIST_LOADED = PACKAGE + "broadcast.PLAYLIST_LOADED";
	public static final String BROADCAST_PLAYLIST_NOT_LOADED = PACKAGE + "broadcast.PLAYLIST_NOT_LOADED";
	// Saving
	public static final String ACTION_SAVE = PACKAGE + "action.SAVE";
	public static final String BROADCAST_PLAYLIST_SAVED = PACKAGE + "broadcast.PLAYLIST_SAVED";
	// Expanding
	static final String ACTION_EXPAND = PACKAGE + "action.EXPAND";
	static final String BROADCAST_PLAYLIST_EXPANDED = PACKAGE + "broadcast.PLAYLIST_EXPANDED";
	static final String EXTRA_FILES_RES_ID = EXTRA_PREFIX + "extra.FILES_RES_ID";
	static final String EXTRA_TITLES_RES_ID = EXTRA_PREFIX + "extra.TITLES_RES_ID";
	static final String EXTRA_DESCRIPTIONS_RES_ID = EXTRA_PREFIX + "extra.DESCRIPTIONS_RES_ID";
	static final String EXTRA_TRACK_TYPES_RES_ID = EXTRA_PREFIX + "extra.TRACK_TYPES_RES_ID";
	static final String EXTRA_SAVE_AFTER_EXPANDING = EXTRA_PREFIX + "extra.SAVE_AFTER_EXPANDING";
	// Error messages
	public static final String BROADCAST_ERROR = PACKAGE + "broadcast.ERROR";
	public static final String EXTRA_STATUS = EXTRA_PREFIX + "extra.STATUS";
	// Cancelling
	public static final String ACTION_CANCEL = PACKAGE + "action.CANCEL";
	
	/**
	 * Put on loaded and expanded broadcasts, and on error broadcasts when an id is known.
	 */
	public static final String EXTRA_PLAYLIST_ID = EXTRA_PREFIX + "extra.PLAYLIST_ID";
	private static final String STATUS_KEY = "STATUS";
	
	/**
	 * Written by onStartCommand on the main thread and read by onHandleIntent on the worker
	 * thread, hence volatile; nothing in this class sets it back to false.
	 */
	private volatile boolean cancelled;
	/**
	 * Mirrors the last value given to setStatus; error and not-loaded broadcasts report its name
	 * in EXTRA_STATUS.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	/**
	 * Replaced by each load or save, and kept so onStartCommand and onDestroy can cancel the one
	 * in progress.
	 */
	private volatile Playlist.PlaylistLoader loader;
	private volatile Playlist.PlaylistExpander expander;
	
	/**
	 * Static, so the playlist outlives the service instance that loaded it, which stops once its
	 * queue is empty.
	 */
	private static Playlist sCurrentPlaylist;

	private void broadcastSaved(String filename) {
		Intent intent = new Intent();
        intent.setAction(BROADCAST_PLAYLIST_SAVED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_FILENAME, filename);
        broadcastManager.sendBroadcast(intent);
	}

	/**
	 * Filename and playlist id extras are added only when non-null, so receivers must allow for
	 * either being absent.
	 */
	private void broadcastError(String filename, String playlistId) {
		Intent intent = new Intent();
        intent.setAction(BROADCAST_ERROR);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_STATUS, status.name());
        if (filename != null) {
            intent.putExtra(EXTRA_FILENAME, filename);
        }
        if (playlistId != null) {
            intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }
        broadcastManager.sendBroadcast(intent);
	}

	public Podcast_1604924844_949f151757_PlaylistManager() {
		super("Podcast_1604924844_949f151757_PlaylistManager");
	}

	/**
	 * Max age 0 makes loadPlaylist accept any saved timestamp, so a load started from this intent
	 * never ends STALE.
	 */
	static Intent createLoadIntent(Context context, String filename) {
		Intent intent = new Intent(ACTION_LOAD, null, context, Podcast_1604924844_949f151757_PlaylistManager.class);
		intent.putExtra(EXTRA_FILENAME, filename);
		intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
		return intent;
	}

	/**
	 * Returns UNKNOWN when no status was ever stored; a stored string that is not a PlaylistStatus
	 * name makes valueOf throw IllegalArgumentException.
	 */
	static PlaylistStatus readStatus(ContextWrapper contextWrapper) {
		PlaylistStatus result = PlaylistStatus.UNKNOWN;
		SharedPreferences sp = contextWrapper.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		if (sp != null && sp.contains(STATUS_KEY)) {
			result = PlaylistStatus.valueOf(sp.getString(STATUS_KEY, PlaylistStatus.UNKNOWN.name()));
		}
		return result;
	}
	/**
	 * commit writes synchronously, so a readStatus call made right after sees the new value.
	 */
	private void saveStatus(String key, PlaylistStatus status) {
		SharedPreferences sp = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		if (sp != null) {
			SharedPreferences.Editor editor = sp.edit();
			if (editor != null) {
				editor.putString(key, status.name());
				editor.commit();
			}
		}
	}

	public static String getActionPrefix() {
		return PACKAGE;
	}

	static void setCurrentPlaylist(Playlist playlist) {
		sCurrentPlaylist = playlist;
	}

	/**
	 * Reads the persisted status rather than the field, so callers need no reference to the
	 * running service.
	 */
	static boolean isExpanding(ContextWrapper contextWrapper) {
		return (readStatus(contextWrapper) == PlaylistStatus.EXPANDING);
	}

	static Playlist getCurrentPlaylist() {
		return sCurrentPlaylist;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		broadcastManager = LocalBroadcastManager.getInstance(this);
	}
	
	@Override
	public void onDestroy() {
		// A loader working on a save is left to finish; only load work is marked CANCELLED, while
		// the expander is cancelled in every case.
		if (status != PlaylistStatus.SAVING) {
			if (loader != null && (loader.isPending() || loader.isRunning())) {
				loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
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
				setStatus(PlaylistStatus.LOADING);
				String filename = intent.getStringExtra(EXTRA_FILENAME);
				// Default when the extra is missing is 86400000 ms, i.e. one day.
				long maxAge = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 86400000);
				// A null or empty filename goes straight to ERROR_LOADING without creating a
				// loader.
				if (filename != null && !"".equals(filename)) {
					Playlist playlist = loadPlaylist(filename, maxAge);
					// Checked after loading returns, so a cancel that arrived mid-load reports
					// CANCELLED_LOADING even if a playlist was read; an expander left cancelled by
					// an earlier expand in this instance also counts.
					if (cancelled || (loader != null && loader.isCancelled()) || (expander != null && expander.isCancelled())) {
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
					} else {
						if (playlist != null) {
							if (playlist != null) {
								Intent loadedIntent = new Intent();
						        loadedIntent.setAction(BROADCAST_PLAYLIST_LOADED);
						        loadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
						        // The static playlist is replaced before the broadcast, so
						        // receivers calling getCurrentPlaylist see the new one.
						        setCurrentPlaylist(playlist);
						        loadedIntent.putExtra(EXTRA_FILENAME, filename);
                                loadedIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
						        broadcastManager.sendBroadcast(loadedIntent);
							}
						} else {
							// The status sent here is whatever loadPlaylist left: STALE, NOT_FOUND
							// or ERROR_LOADING, or still LOADING if the loader reported failure
							// without throwing.
							Intent notLoadedIntent = new Intent();
							notLoadedIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
							notLoadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
							notLoadedIntent.putExtra(EXTRA_STATUS, status.name());
							notLoadedIntent.putExtra(EXTRA_FILENAME, filename);
							broadcastManager.sendBroadcast(notLoadedIntent);
						}
					}
				} else {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				}
			} else if (ACTION_SAVE.equals(action)) {
				setStatus(PlaylistStatus.SAVING);
				// Saves whatever sCurrentPlaylist holds; when it is null, savePlaylist reports
				// ERROR_SAVING.
				savePlaylist(sCurrentPlaylist, intent.getStringExtra(EXTRA_FILENAME));
			} else if (ACTION_EXPAND.equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);
				Playlist playlist = sCurrentPlaylist;
				if (playlist == null) {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				} else {
					String playlistId = playlist.id;
					Playlist expandedPlaylist = null;
					// Missing resource ids default to 0.
					int filesResID = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
					int titlesResID = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
					int descriptionsResID = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
					int trackTypesResID = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
					String filename = intent.getStringExtra(EXTRA_FILENAME);
					// With a null filename, !"".equals(null) is true, so this check passes;
					// savePlaylist then rejects the null name and broadcasts ERROR_SAVING.
					boolean saveAfterExpanding = (!"".equals(filename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false));
					// The cancel flag is checked before any resources are read.
					if (cancelled) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlist.id);
						return;
					} else if (playlist != null) {
						final Resources resources = getResources();
						if (resources != null) {
							// The expander takes the source playlist's id, title, description,
							// image, author, link and activity class, so the built playlist keeps
							// them and only gains the tracks from the four resource arrays.
							expander = new Playlist.PlaylistExpander(playlist.id, playlist.title);
							if (expander != null) {
								String[] files = resources.getStringArray(filesResID);
								String[] titles = resources.getStringArray(titlesResID);
								String[] descriptions = resources.getStringArray(descriptionsResID);
								String[] trackTypes = resources.getStringArray(trackTypesResID);
								Playlist.PlaylistExpander ex = expander;
								ex.description = playlist.description;
								ex.imageUrl = playlist.imageUrl;
								ex.author = playlist.author;
								ex.link = playlist.link;
								ex.activityClassName = playlist.activityClassName;
								expandedPlaylist = ex.addTracks(files, titles, descriptions, trackTypes).build();
							}
						}
					}

					// A cancel that arrived while building wins over a built result.
					if (expander != null && expander.isCancelled()) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlistId);
					} else {
						if (expandedPlaylist != null) {
						
							setStatus(PlaylistStatus.EXPANDED);
							// Passes the playlist as it was before expansion, not
							// expandedPlaylist.
							AudioService.onPlaylistExpanded(playlist);
							if (expandedPlaylist != null) {
								Intent loadedIntent = new Intent();
						        loadedIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
						        loadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
						        setCurrentPlaylist(expandedPlaylist);
						        loadedIntent.putExtra(EXTRA_PLAYLIST_ID, expandedPlaylist.id);
						        broadcastManager.sendBroadcast(loadedIntent);
							}

							// Saving runs after the expanded broadcast, so receivers see
							// BROADCAST_PLAYLIST_EXPANDED before the saved or error broadcast.
							if (saveAfterExpanding) {
								savePlaylist(expandedPlaylist, filename);
							}
						} else {
							setStatus(PlaylistStatus.ERROR_EXPANDING);
							broadcastError(null, playlistId);
						}
					}
				}
			} else if (ACTION_CANCEL.equals(action)) {
				
			}
		}
	}

	/**
	 * Age is measured from the time taken before load starts: age = now - loader.timestamp. For
	 * example, with maxAge 86400000 and a timestamp 90000000 ms older, the age exceeds maxAge, so
	 * the result is STALE and null. A future timestamp gives a negative age and is also STALE
	 * unless maxAge is 0 or less.
	 */
	private Playlist loadPlaylist(String filename, long maxAge) {
		Playlist result = null;
		loader = new Playlist.PlaylistLoader();
		if (loader != null) {
			try {
				long now = System.currentTimeMillis();
				loader.load(this, filename);
				// A cancelled or failed loader returns null and leaves the status at LOADING.
				if (!loader.isCancelled() && !loader.isFailed()) {
					long age = now - loader.timestamp;
					if (maxAge <= 0 || (age >= 0 && age <= maxAge)) {
						result = loader.getPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
						AudioService.onPlaylistLoaded(result);
					} else {
						setStatus(PlaylistStatus.STALE);
					}
				}
			} catch (FileNotFoundException e) {
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		return result;
	}
	 
	/**
	 * Replaces the loader field with one wrapping the playlist; because status is SAVING,
	 * onDestroy will not cancel it. A null playlist, a null or empty filename, and an IOException
	 * all fall through to the ERROR_SAVING broadcast.
	 */
	private void savePlaylist(Playlist playlist, String filename) {
		if (playlist != null && filename != null && !"".equals(filename)) {
			setStatus(PlaylistStatus.SAVING);
			loader = new Playlist.PlaylistLoader(playlist);
			if (loader == null) {
				return;
			}
			try {
				loader.save(this, filename);
				setStatus(PlaylistStatus.SAVED);
				broadcastSaved(filename);
				return;
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		setStatus(PlaylistStatus.ERROR_SAVING);
		broadcastError(filename, null);
	}

	/**
	 * The field is set before the status is persisted, so this instance sees the change first.
	 */
	private void setStatus(PlaylistStatus status) {
		this.status = status;
		saveStatus(STATUS_KEY, status);
	}

	/**
	 * EXPANDING counts as loading here and as saving in isSavingOrExpanding.
	 */
	static boolean isLoadingOrExpanding(ContextWrapper context) {
		PlaylistStatus result = readStatus(context);
		return result == PlaylistStatus.LOADING || result == PlaylistStatus.EXPANDING;
	}

	static boolean isSavingOrExpanding(ContextWrapper context) {
		PlaylistStatus result = readStatus(context);
		return result == PlaylistStatus.SAVING || result == PlaylistStatus.EXPANDING;
	}

	/**
	 * Runs on the main thread before the intent is queued, which is what lets a cancel reach a job
	 * onHandleIntent is still running; super still queues the cancel intent, and the empty
	 * ACTION_CANCEL branch ignores it.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			final String action = intent.getAction();
			if (ACTION_CANCEL.equals(action)) {
				cancelled = true;
				if (loader != null) {
					loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
				}
				if (expander != null) {
					expander.cancel();
				}
				stopSelf();
			}
		}
		return super.onStartCommand(intent, flags, startId);
	}
}
