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
 * Handles one intent at a time on the IntentService worker thread. Status is kept in a field and
 * also committed to shared preferences, so readStatus can report it from other components without
 * binding. Cancel requests arrive through onStartCommand instead, so they can interrupt the
 * worker.
 */
public class Podcast_1604905692_0308f97cf2_PlaylistManager extends IntentService {
	/**
	 * readStatus and writeStatus must both use this name, or status reads come back UNKNOWN.
	 */
	private static final String PREFS_NAME = "com.mivorio.dev468896.app500418.Podcast_1604905692_0308f97cf2.PlaylistManager";
	private static final String STATUS_PREF_KEY = "STATUS";
	/**
	 * Every action and broadcast name starts with this prefix; getActionPrefix exposes it to
	 * receivers.
	 */
	private static final String ACTION_PREFIX = "com.mivorio.dev468896.app500418.Podcast_1604905692_0308f97cf2.PlaylistManager.";

	public static String getActionPrefix() {
		return ACTION_PREFIX;
	}

	/** Action: Load a playlist from a file. */
	private static final String ACTION_LOAD = ACTION_PREFIX + "action.LOAD";

	/** Action: Expand the currently loaded playlist from a playlist definition. */
	private static final String ACTION_EXPAND = ACTION_PREFIX + "action.EXPAND";

	/** Action: Save the currently loaded playlist to a file. */
	private static final String ACTION_SAVE = ACTION_PREFIX + "action.SAVE";

	/** Action: Cancel the current activity of the service. */
	private static final String ACTION_CANCEL = ACTION_PREFIX + "action.CANCEL";

	// Possible top-level broadcasts.

	/** Playlist has been successfully loaded from a file. */
	private static final String ACTION_PLAYLIST_LOADED = ACTION_PREFIX + "broadcast.PLAYLIST_LOADED";

	/** Playlist has been expanded successfully. */
	private static final String ACTION_PLAYLIST_EXPANDED = ACTION_PREFIX + "broadcast.PLAYLIST_EXPANDED";

	/** Playlist has been saved successfully. */
	private static final String ACTION_PLAYLIST_SAVED = ACTION_PREFIX + "broadcast.PLAYLIST_SAVED";

	/** Playlist could not be loaded (but no error condition). */
	private static final String ACTION_PLAYLIST_NOT_LOADED = ACTION_PREFIX + "broadcast.PLAYLIST_NOT_LOADED";

	/** An error has occurred. */
	private static final String ACTION_ERROR = ACTION_PREFIX + "broadcast.ERROR";

	// Extras for the above broadcasts.

	/** The current status of the playlist. */
	public static final String EXTRA_STATUS = "com.mivorio.dev468896.app500418.PlaylistManager.extra.STATUS";

	/** The ID of the current playlist (which may have just been loaded or saved). */
	public static final String EXTRA_PLAYLIST_ID = "com.mivorio.dev468896.app500418.PlaylistManager.extra.PLAYLIST_ID";

	/** The name of a file if we've just loaded/saved it. */
	public static final String EXTRA_FILENAME = "com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME";

	// Keys for Intent extras of service Intents sent by other classes.

	/** The name of a file to load or save. */
	static final String EXTRA_FILENAME_KEY = "com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME";

	/** The maximum age in milliseconds of a playlist file that may be loaded, or 0 for no limit. */
	static final String EXTRA_MAX_AGE_MILLISECS_KEY = "com.mivorio.dev468896.app500418.PlaylistManager.extra.MAX_AGE_MILLISECS";

	/** The ID of the string array resource holding the track files. */
	static final String EXTRA_FILES_RES_ID_KEY = "com.mivorio.dev468896.app500418.PlaylistManager.extra.FILES_RES_ID";

	/** The ID of the string array resource holding the track titles. */
	static final String EXTRA_TITLES_RES_ID_KEY = "com.mivorio.dev468896.app500418.PlaylistManager.extra.TITLES_RES_ID";

	/** The ID of the string array resource holding the track types. */
	static final String EXTRA_TRACK_TYPES_RES_ID_KEY = "com.mivorio.dev468896.app500418.PlaylistManager.extra.TRACK_TYPES_RES_ID";

	/** The ID of the string array resource holding the track descriptions. */
	static final String EXTRA_DESCRIPTIONS_RES_ID_KEY = "com.mivorio.dev468896.app500418.PlaylistManager.extra.DESCRIPTIONS_RES_ID";

	/** True if the playlist should be saved right after it has been expanded. */
	static final String EXTRA_SAVE_AFTER_EXPANDING = "com.mivorio.dev468896.app500418.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

	/**
	 * Created in onCreate, which runs before any onHandleIntent. These broadcasts reach only
	 * receivers in this process.
	 */
	private LocalBroadcastManager broadcaster;

	/** The currently loaded playlist or null if no playlist loaded. */
	private static Playlist currentPlaylist;

	/** The current status of the service. */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

	/** If the service is in the process of loading or saving a playlist, this object does the work. */ 
	private volatile Playlist.PlaylistLoader playlistLoader;

	/** If the service is in the process of expanding a playlist, this object does the work of expanding it. */ 
	private volatile Playlist.PlaylistExpander playlistExpander;

	/** True if the service should cease any activity. */
	private volatile boolean cancelled;

	public Podcast_1604905692_0308f97cf2_PlaylistManager() {
		super("Podcast_1604905692_0308f97cf2_PlaylistManager");
	}

	/**
	 * Creates an Intent to load a playlist from a file.
	 * 
	 * @param filename of the file holding the playlist
	 */
	static Intent createLoadIntent(Context context, String filename) {
		Intent i = new Intent(ACTION_LOAD, null, context, Podcast_1604905692_0308f97cf2_PlaylistManager.class);
		i.putExtra(EXTRA_FILENAME_KEY, filename);
		// Passes 0 so the one-day default in onHandleIntent does not apply; 0 means no age limit.
		i.putExtra(EXTRA_MAX_AGE_MILLISECS_KEY, 0L);
		return i;
	}

	/**
	 * Loads the playlist from the specified filename.
	 * 
	 * @param filename
	 * @param maxAgeMillisecs can be 0 for no limit on age of file
	 * @return the loaded playlist or null if not loaded
	 */
	private Playlist loadPlaylist(String filename, long maxAgeMillisecs) {
		// Returns null on stale, not found, failed, cancelled or IO error; the status set here
		// says which. Failed or cancelled loads leave the status as the caller set it.
		Playlist result = null;

		playlistLoader = new Playlist.PlaylistLoader();
		if (playlistLoader != null) {
			try {
				// The time is taken before loading, so load time does not count toward the age.
				// Example: limit 86400000 and timestamp 90000000 ms before now gives STALE. A
				// future timestamp (negative age) is also STALE when a limit is set.
				long now = System.currentTimeMillis();

				playlistLoader.load(this, filename);
				if (!(playlistLoader.isCancelled() || playlistLoader.isFailed())) {
					long ageMillisecs = now - playlistLoader.timestamp;
					if (maxAgeMillisecs > 0L && (ageMillisecs < 0L || ageMillisecs > maxAgeMillisecs)) {
						setStatus(PlaylistStatus.STALE);
					} else {
						result = playlistLoader.getPlaylist(this);
						
						setStatus(PlaylistStatus.FRESH);

						// AudioService is told only about fresh loads, never stale ones.
						AudioService.onPlaylistLoaded(result);
					}
				}
			} catch (FileNotFoundException e) {
				// Report that the file was not found rather than an error.
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException e) {
				// Must stay after the FileNotFoundException catch, which is a subclass of
				// IOException.
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}

		return result;
	}

	/**
	 * Returns UNKNOWN when no status was ever written. valueOf throws IllegalArgumentException if
	 * the stored text is not a PlaylistStatus name.
	 */
	static PlaylistStatus readStatus(ContextWrapper context) {
		PlaylistStatus result = PlaylistStatus.UNKNOWN;

		SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		if (settings != null) {
			if (settings.contains(STATUS_PREF_KEY)) {
				result = PlaylistStatus.valueOf(settings.getString(STATUS_PREF_KEY, PlaylistStatus.UNKNOWN.name()));
			}
		}

		return result;
	}

	/**
	 * Sets the currently loaded or expanded playlist.
	 */
	static void setCurrentPlaylist(Playlist playlist) {
		// Static, so the playlist is shared by all callers and outlives any one service instance.
		currentPlaylist = playlist;
	}

	/**
	 * Saves the playlist.
	 * 
	 * @param playlist
	 * @param filename
	 */
	private void savePlaylist(Playlist playlist, String filename) {
		// A null playlist, a null or empty filename, or an IOException all end in ERROR_SAVING
		// plus an error broadcast.
		boolean saved = false;

		if (playlist != null && filename != null && !"".equals(filename)) {
			// While the status is SAVING, onDestroy does not cancel the loader.
			setStatus(PlaylistStatus.SAVING);

			// Save the playlist.
			playlistLoader = new Playlist.PlaylistLoader(playlist);
			if (playlistLoader != null) {
				try {
					playlistLoader.save(this, filename);

					saved = true;
					setStatus(PlaylistStatus.SAVED);
					broadcastSaved(filename);
				} catch (IOException e) {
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
	 * The field and the preference are set together. broadcastError reads the field, so call this
	 * before broadcasting.
	 */
	private void setStatus(PlaylistStatus status) {
		this.status = status;
		writeStatus(STATUS_PREF_KEY, status);
	}

	private void writeStatus(String key, PlaylistStatus status) {
		// Write the status to shared preferences.
		SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
		if (settings != null) {
			SharedPreferences.Editor editor = settings.edit();
			if (editor != null) {
				editor.putString(key, status.name());
				// commit writes synchronously on the worker thread, so readStatus sees the value
				// as soon as this returns.
				editor.commit();
			}
		}
	}

	private void broadcastSaved(String filename) {
		Intent i = new Intent();
		i.setAction(ACTION_PLAYLIST_SAVED);
		i.addCategory(Intent.CATEGORY_DEFAULT);
		i.putExtra(EXTRA_FILENAME, filename);
		broadcaster.sendBroadcast(i);
	}

	/**
	 * The status extra is the current field value, so callers set the status first.
	 */
	private void broadcastError(String filename, String playlistId) {
		Intent i = new Intent();
		i.setAction(ACTION_ERROR);
		i.addCategory(Intent.CATEGORY_DEFAULT);
		i.putExtra(EXTRA_STATUS, status.name());
		if (filename != null) {
			i.putExtra(EXTRA_FILENAME, filename);
		}
		if (playlistId != null) {
			i.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		}
		broadcaster.sendBroadcast(i);
	}

	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}

	/**
	 * Returns true if the playlist is currently being expanded.
	 */
	static boolean isExpanding(ContextWrapper context) {
		// Reads the persisted status, so this reflects the last status written even when no
		// service instance is running.
		return readStatus(context) == PlaylistStatus.EXPANDING;
	}

	/**
	 * Returns true if the playlist is currently being loaded or expanded.
	 */
	static boolean isLoadingOrExpanding(ContextWrapper context) {
		PlaylistStatus status = readStatus(context);

		return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
	}

	/**
	 * Returns true if the playlist is currently being either expanded or saved.
	 */
	static boolean isSavingOrExpanding(ContextWrapper context) {
		PlaylistStatus status = readStatus(context);

		return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
	}

	@Override
	public void onCreate() {
		super.onCreate();

		broadcaster = LocalBroadcastManager.getInstance(this);
	}

	/**
	 * onStartCommand cancels the same way. Repeating it here covers a destroy that does not come
	 * from a cancel.
	 */
	@Override
	public void onDestroy() {
		// On destroy of the service, we cancel any long-running operations.
		if (status != PlaylistStatus.SAVING && playlistLoader != null && (playlistLoader.isPending() || playlistLoader.isRunning())) {
			// Cancel the load if it's in progress and we're not trying to save the playlist.
			playlistLoader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
		}
		if (playlistExpander != null && (playlistExpander.isPending() || playlistExpander.isRunning())) {
			// Cancel the expand if it's in progress.
			playlistExpander.cancel();
		}

		super.onDestroy();
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			final String action = intent.getAction();
			if (ACTION_LOAD.equals(action)) {
				setStatus(PlaylistStatus.LOADING);

				// A missing max-age extra falls back to 86400000 ms (24 × 60 × 60 × 1000).
				String filename = intent.getStringExtra(EXTRA_FILENAME_KEY);
				// Defaults to one day.
				long maxAgeMillisecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS_KEY, 86400000L);

				if (filename != null && !"".equals(filename)) {
					Playlist playlist = loadPlaylist(filename, maxAgeMillisecs);

					// Cancellation is checked only after the load returns. cancelled is never
					// cleared, so later loads on this instance also report it.
					if (cancelled || (playlistLoader != null && playlistLoader.isCancelled())
							|| (playlistExpander != null && playlistExpander.isCancelled())) {
						// We've been cancelled. Abort the load.
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
					} else if (playlist != null) {
						// We've loaded the playlist.
						if (playlist != null) {
							Intent i = new Intent();

							i.setAction(ACTION_PLAYLIST_LOADED);
							i.addCategory(Intent.CATEGORY_DEFAULT);
							
							// Set before broadcasting, so receivers calling getCurrentPlaylist get
							// the new playlist.
							currentPlaylist = playlist;
							
							i.putExtra(EXTRA_FILENAME, filename);
							i.putExtra(EXTRA_PLAYLIST_ID, playlist.id);

							broadcaster.sendBroadcast(i);
						}
					} else {
						Intent i = new Intent();

						i.setAction(ACTION_PLAYLIST_NOT_LOADED);
						i.addCategory(Intent.CATEGORY_DEFAULT);
						// Carries the status (STALE, NOT_FOUND or still LOADING) so receivers can
						// tell why nothing loaded.
						i.putExtra(EXTRA_STATUS, status.name());
						i.putExtra(EXTRA_FILENAME, filename);
						broadcaster.sendBroadcast(i);
					}
				} else {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				}
			} else if (ACTION_EXPAND.equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);

				Playlist playlist = null;

				// Expanding needs a playlist already loaded or set through setCurrentPlaylist. The
				// local copy keeps the definition after currentPlaylist is replaced below.
				Playlist playlistDef = currentPlaylist;
				if (playlistDef != null) {
					String playlistId = playlistDef.id;
					// All four IDs must be supplied. getStringArray throws
					// Resources.NotFoundException for the default 0.
					int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID_KEY, 0);
					int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID_KEY, 0);
					int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID_KEY, 0);
					int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID_KEY, 0);
					String filename = intent.getStringExtra(EXTRA_FILENAME_KEY);
					// An empty filename disables the save. A null one passes here, but
					// savePlaylist then reports ERROR_SAVING.
					boolean saveAfterExpanding = !"".equals(filename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);

					if (cancelled) {
						// We were cancelled.
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlistDef.id);
						return;
					} else if (playlistDef != null) {
						Resources res = getResources();
						if (res != null) {
							playlistExpander = new Playlist.PlaylistExpander(playlistDef.id, playlistDef.title);
							if (playlistExpander != null) {
								String files[] = res.getStringArray(filesResId);
								String titles[] = res.getStringArray(titlesResId);
								String descriptions[] = res.getStringArray(descriptionsResId);
								String trackTypes[] = res.getStringArray(trackTypesResId);

								playlistExpander.description = playlistDef.description;
								playlistExpander.author = playlistDef.author;
								playlistExpander.imageUrl = playlistDef.imageUrl;
								playlistExpander.link = playlistDef.link;
								playlistExpander.activityClassName = playlistDef.activityClassName;

								// Set the new playlist as the currently loaded one.
								playlist = playlistExpander.addTracks(files, titles, descriptions, trackTypes).build();
							}
						}
					}

					// A cancel during expansion takes precedence over any result.
					if (playlistExpander != null && playlistExpander.isCancelled()) {
						// We were cancelled.
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlistId);
					} else if (playlist != null) {
						// All done.
						setStatus(PlaylistStatus.EXPANDED);

						// Pass the playlist definition on to the audio service.
						AudioService.onPlaylistExpanded(playlistDef);

						// Broadcast that the playlist has been expanded.
						if (playlist != null) {
							Intent i = new Intent();

							i.setAction(ACTION_PLAYLIST_EXPANDED);
							i.addCategory(Intent.CATEGORY_DEFAULT);

							// The expanded playlist replaces the definition, so a second EXPAND
							// starts from the expanded one.
							currentPlaylist = playlist;

							i.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
							broadcaster.sendBroadcast(i);
						}

						// Saving runs after the EXPANDED broadcast, so the status moves on to
						// SAVING, then SAVED or ERROR_SAVING.
						if (saveAfterExpanding) {
							savePlaylist(playlist, filename);
						}
					} else {
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, playlistId);
					}
				} else {
					// The current playlist wasn't found!
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				}
			} else if (ACTION_SAVE.equals(action)) {
				setStatus(PlaylistStatus.SAVING);

				savePlaylist(currentPlaylist, intent.getStringExtra(EXTRA_FILENAME_KEY));
			} else if (ACTION_CANCEL.equals(action)) {
			}
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// This runs on the main thread before the intent is queued, so a cancel takes effect while
		// the worker is busy. The CANCEL intent is still queued and does nothing in
		// onHandleIntent.
		if (intent != null) {
			final String action = intent.getAction();
			if (ACTION_CANCEL.equals(action)) {
				cancelled = true;

				if (playlistLoader != null) {
					// The state is set directly; loadPlaylist sees it through isCancelled.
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
