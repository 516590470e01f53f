/*
 * Runs playlist load, expand and save requests one at a time on the IntentService worker thread.
 * The current playlist is kept in a static field, and progress is kept both in a volatile field
 * and in SharedPreferences, so other components can poll it through readStatus and the is...
 * helpers. A load reads a file through PlaylistLoader, checks its age and makes the result
 * current; an expand builds a new playlist from four string-array resources with PlaylistExpander
 * and can chain into a save. Outcomes go out as local broadcasts, with a shared error action
 * carrying the status name, and a cancel intent is intercepted in onStartCommand so it acts while
 * an earlier request still runs.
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

/**
 * Helper class to abstract loading, expansion and saving of a playlist
 * in a background service thread.
 * <p>
 * Public access is provided directly (via Intents) for:
 * <br/>LOAD   - start a background load of an existing playlist
 * <br/>SAVE   - start a background saving of the current playlist
 * <br/>FILENAME is supplied to either of these actions via an intent extra key
 * <br>EXPAND - start a background expansion of the current playlist
 *
 * <p>
 * Each completed action will result in a corresponding broadcast for success,
 * with a common broadcast for error.
 * <p>
 * Package-private static methods get and set the current Playlist and query
 * the status of any action, which is kept in shared prefs.
 */
public class Audio409641_PlaylistManager extends IntentService {

	private static final String ACTION_LOAD = "com.mivorio.dev468896.app500418.Audio409641.PlaylistManager.action.LOAD";
	private static final String ACTION_EXPAND = "com.mivorio.dev468896.app500418.Audio409641.PlaylistManager.action.EXPAND";
	private static final String ACTION_SAVE = "com.mivorio.dev468896.app500418.Audio409641.PlaylistManager.action.SAVE";
	private static final String ACTION_CANCEL = "com.mivorio.dev468896.app500418.Audio409641.PlaylistManager.action.CANCEL";

	/**
	 * These broadcasts go through LocalBroadcastManager, so only receivers registered in this
	 * process see them.
	 */
	private static final String BCAST_PLAYLIST_LOADED = "com.mivorio.dev468896.app500418.Audio409641.PlaylistManager.broadcast.PLAYLIST_LOADED";
	private static final String BCAST_PLAYLIST_NOT_LOADED = "com.mivorio.dev468896.app500418.Audio409641.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
	private static final String BCAST_PLAYLIST_EXPANDED = "com.mivorio.dev468896.app500418.Audio409641.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
	private static final String BCAST_PLAYLIST_SAVED = "com.mivorio.dev468896.app500418.Audio409641.PlaylistManager.broadcast.PLAYLIST_SAVED";
	private static final String BCAST_ERROR = "com.mivorio.dev468896.app500418.Audio409641.PlaylistManager.broadcast.ERROR";

	/**
	 * The extra keys use a shorter prefix than the actions and broadcasts, so they do not start
	 * with getActionPrefix().
	 */
	private static final String EXTRA_FILENAME = "com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME";
	private static final String EXTRA_MAX_AGE_MILLISECS = "com.mivorio.dev468896.app500418.PlaylistManager.extra.MAX_AGE_MILLISECS";
	private static final String EXTRA_STATUS = "com.mivorio.dev468896.app500418.PlaylistManager.extra.STATUS";
	private static final String EXTRA_PLAYLIST_ID = "com.mivorio.dev468896.app500418.PlaylistManager.extra.PLAYLIST_ID";
	private static final String EXTRA_FILES_RES_ID = "com.mivorio.dev468896.app500418.PlaylistManager.extra.FILES_RES_ID";
	private static final String EXTRA_TITLES_RES_ID = "com.mivorio.dev468896.app500418.PlaylistManager.extra.TITLES_RES_ID";
	private static final String EXTRA_DESCRIPTIONS_RES_ID = "com.mivorio.dev468896.app500418.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	private static final String EXTRA_TRACK_TYPES_RES_ID = "com.mivorio.dev468896.app500418.PlaylistManager.extra.TRACK_TYPES_RES_ID";
	private static final String EXTRA_SAVE_AFTER_EXPANDING = "com.mivorio.dev468896.app500418.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

	/**
	 * The prefs file that writeStatus writes and readStatus reads, holding one key whose value is
	 * a PlaylistStatus name.
	 */
	private static final String PREFS_NAME = "com.mivorio.dev468896.app500418.Audio409641.PlaylistManager";
	private static final String PREF_STATUS = "STATUS";
	
	/**
	 * Static, so it outlives a single service instance; a successful load or expand replaces it,
	 * and expand and save read it.
	 */
	private static Playlist sCurrentPlaylist;
	/**
	 * Written on the worker thread and read by onDestroy on the main thread; broadcastError also
	 * copies its name into the error intent.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	/**
	 * Set on the main thread by onStartCommand and read by the worker thread between steps of a
	 * request.
	 */
	private volatile boolean cancelled;
	/**
	 * Loader and expander are volatile so a cancel on the main thread reaches the object the
	 * worker is currently using.
	 */
	private volatile Playlist.PlaylistLoader loader;
	private volatile Playlist.PlaylistExpander expander;
	private android.support.v4.content.LocalBroadcastManager broadcaster;
	
	public Audio409641_PlaylistManager() {
		super("Audio409641_PlaylistManager");
	}

	/**
	 * A max age of 0 turns off the staleness check in loadPlaylist; a load intent without this
	 * extra gets a one-day limit instead.
	 */
	static Intent createLoadIntent(Context context, String filename) {
		Intent i = new Intent(ACTION_LOAD, null, context, Audio409641_PlaylistManager.class);
		i.putExtra(EXTRA_FILENAME, filename);
		i.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
		return i;
	}
	
	/**
	 * Returns null when the file is stale, missing, unreadable or the load stops early; status
	 * then holds the reason. The age is taken from a time read before load(), so time spent
	 * opening does not count.
	 */
	private Playlist loadPlaylist(String filename, final long maxAgeMillisecs) {
		Playlist playlist = null;
		loader = new Playlist.PlaylistLoader();
		if (loader != null) try {
			final long now = System.currentTimeMillis();
			loader.load(this, filename);
			if (!loader.isCancelled() && !loader.isFailed()) {
				long ageMillisecs = now - loader.timestamp;
				// Example: with the one-day default of 86,400,000 ms, a file stamped 25 hours
				// before now has an age of 90,000,000 ms and is STALE; a timestamp later than now
				// gives a negative age and is also STALE.
				if (maxAgeMillisecs>0 && (ageMillisecs<0 || ageMillisecs>maxAgeMillisecs)) {
					setStatus(PlaylistStatus.STALE);
					return playlist;
				} else {
					// The playlist is built only once the age check passes, and AudioService is
					// told of it before onHandleIntent broadcasts it.
					playlist = loader.getPlaylist(this);
					setStatus(PlaylistStatus.FRESH);
					AudioService.onPlaylistLoaded(playlist);
				}
			}
		} catch (FileNotFoundException e) {
			setStatus(PlaylistStatus.NOT_FOUND);
		} catch (IOException e) {
			e.printStackTrace();
			setStatus(PlaylistStatus.ERROR_LOADING);
		}
		// If the loader reports cancelled or failed without throwing, no status is set here, so
		// the LOADING status set by the caller remains.
		return playlist;
	}

	/**
	 * The current status is persisted through a preference.
	 * 
	 * @param context a Context for getting the shared preferences.
	 * @return the status persisted via the shared preferences or
	 * PlaylistStatus.UNKNOWN if none is found.
	 */
	static PlaylistStatus readStatus(ContextWrapper context) {
		// Static and based on the prefs file rather than the service field, so any ContextWrapper
		// in the app can read the latest persisted status.
		PlaylistStatus readStatus = PlaylistStatus.UNKNOWN;
		final SharedPreferences prefs = context.getSharedPreferences(
				PREFS_NAME, Context.MODE_PRIVATE);
		if (prefs!=null && prefs.contains(PREF_STATUS))
			readStatus = PlaylistStatus.valueOf(prefs.getString(
					PREF_STATUS, PlaylistStatus.UNKNOWN.name()));
		return readStatus;
	}

	/**
	 * Shared by the action and broadcast names, so a receiver can match any of them by this
	 * prefix.
	 */
	public static String getActionPrefix() {
		return "com.mivorio.dev468896.app500418.Audio409641.PlaylistManager.";
	}
	
	static void setCurrentPlaylist(Playlist playlist) {
		sCurrentPlaylist = playlist;
	}
	
	/**
	 * A null playlist or a null or empty filename skips the write and goes straight to
	 * ERROR_SAVING plus an error broadcast.
	 */
	private void savePlaylist(Playlist playlist, String filename) {
		if (playlist!=null && filename!=null && !"".equals(filename)) {
			setStatus(PlaylistStatus.SAVING);
			// The loader is wrapped around the given playlist so it can write that playlist out;
			// an IOException falls through to the error path below.
			loader = new Playlist.PlaylistLoader(playlist);
			if (loader==null)
				return;
			try {
				loader.save(this, filename);
				setStatus(PlaylistStatus.SAVED);
				broadcastPlaylistSaved(filename);
				return;
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		// If errors occur, ensure no "active" status is left over
		setStatus(PlaylistStatus.ERROR_SAVING);
		broadcastError(filename, null);
	}

	/**
	 * The field is set before the prefs write, so broadcasts built after this call carry the new
	 * status.
	 */
	private void setStatus(PlaylistStatus status) {
		this.status = status;
		writeStatus(PREF_STATUS, status);
	}

	private void broadcastPlaylistSaved(String filename) {
		final Intent in = new Intent();
		in.setAction(BCAST_PLAYLIST_SAVED);
		in.addCategory(Intent.CATEGORY_DEFAULT);
		in.putExtra(EXTRA_FILENAME, filename);
		broadcaster.sendBroadcast(in);
	}
	
	private void writeStatus(String name, PlaylistStatus value) {
		SharedPreferences settings = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		if (settings!=null) {
			SharedPreferences.Editor editor = settings.edit();
			if (editor!=null) {
				editor.putString(name, value.name());
				// commit() writes synchronously, so the status is on disk before any broadcast
				// that follows and readStatus callers see it.
				editor.commit();
			}
		}
	}

	private void broadcastError(String filename, String playlistId) {
		final Intent in = new Intent();
		in.setAction(BCAST_ERROR);
		in.addCategory(Intent.CATEGORY_DEFAULT);
		// Uses the current field, so callers must call setStatus before this to report the right
		// cause; null filename or id extras are left out.
		in.putExtra(EXTRA_STATUS, status.name());
		if (filename!=null)
			in.putExtra(EXTRA_FILENAME, filename);
		if (playlistId!=null)
			in.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		broadcaster.sendBroadcast(in);
	}
	
	static Playlist getCurrentPlaylist() {
		return sCurrentPlaylist;
	}
	
	/**
	 * These checks read the persisted status, not the field, so they work from any component
	 * without a handle to the running service.
	 */
	static boolean isExpanding(ContextWrapper context) {
		PlaylistStatus status = readStatus(context);
		return status==PlaylistStatus.EXPANDING;
	}
	
	static boolean isLoadingOrExpanding(ContextWrapper context) {
		PlaylistStatus status = readStatus(context);
		return status==PlaylistStatus.LOADING
				|| status==PlaylistStatus.EXPANDING;
	}
	
	static boolean isSavingOrExpanding(ContextWrapper context) {
		PlaylistStatus status = readStatus(context);
		return status==PlaylistStatus.SAVING
				|| status==PlaylistStatus.EXPANDING;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Every broadcast sent from the worker thread relies on this instance being created here
		// first.
		broadcaster = android.support.v4.content.LocalBroadcastManager.getInstance(this);
	}
	
	@Override
	public void onDestroy() {
		// cancel loading
		if (status!=PlaylistStatus.SAVING && loader!=null && (loader.isPending() || loader.isRunning()))
			loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
		// or expanding
		if (expander!=null && (expander.isPending() || expander.isRunning()))
			expander.cancel();
		super.onDestroy();
	}

	/**
	 * The IntentService calls this method from the default worker thread with
	 * the intent that started the service. When this method returns, IntentService
	 * stops the service, as appropriate.
	 */
	@Override
	protected void onHandleIntent(Intent intent) {
		// Requests arrive here one at a time in the order they were queued.
		if (intent!=null) {
			final String action = intent.getAction();
			// IMPORTANT
			// IntentService queues sent Intents and runs them one by one. So any Intents
			// telling this to stop will not get received. 
			if (ACTION_LOAD.equals(action)) {
				setStatus(PlaylistStatus.LOADING);
				final String filename = intent.getStringExtra(EXTRA_FILENAME);
				// 24*60*60*1000 is 86,400,000 ms, one day, used when the intent lacks the extra.
				final long maxAgeMillisecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 24*60*60*1000);
				// An empty or missing filename fails at once with ERROR_LOADING and no load is
				// attempted.
				if (filename==null || "".equals(filename)) {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
					return;
				}
				final Playlist playlist = loadPlaylist(filename, maxAgeMillisecs);
				// Cancellation is checked after the load, including an expander left over from an
				// earlier expand on this same instance.
				if (cancelled
						|| (loader!=null && loader.isCancelled())
						|| (expander!=null && expander.isCancelled())) {
					setStatus(PlaylistStatus.CANCELLED_LOADING);
					broadcastError(filename, null);
				} else if (playlist!=null) {
					if (playlist!=null) {
						final Intent in = new Intent();
						in.setAction(BCAST_PLAYLIST_LOADED);
						in.addCategory(Intent.CATEGORY_DEFAULT);
						// The current playlist is replaced only on a successful, non-cancelled
						// load.
						sCurrentPlaylist = playlist;
						in.putExtra(EXTRA_FILENAME, filename);
						in.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
						broadcaster.sendBroadcast(in);
					}
				} else {
					// A load that yields no playlist reports the status it ended with, such as
					// STALE, NOT_FOUND, ERROR_LOADING or LOADING, in the broadcast.
					final Intent in = new Intent();
					in.setAction(BCAST_PLAYLIST_NOT_LOADED);
					in.addCategory(Intent.CATEGORY_DEFAULT);
					in.putExtra(EXTRA_STATUS, status.name());
					in.putExtra(EXTRA_FILENAME, filename);
					broadcaster.sendBroadcast(in);
				}
			} else if (ACTION_EXPAND.equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);
				// A snapshot of the static field, so a concurrent setCurrentPlaylist does not
				// change the playlist being expanded.
				final Playlist playlistToExpand = sCurrentPlaylist;
				if (playlistToExpand!=null) {
					Playlist expandedPlaylist = null;
					String currentPlaylistId = playlistToExpand.id;
					final int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
					final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
					final int descsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
					final int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
					final String filename = intent.getStringExtra(EXTRA_FILENAME);
					// An empty filename disables the save; a null filename falls back to the
					// extra, and savePlaylist then reports ERROR_SAVING.
					final boolean saveAfterExpand = "".equals(filename)
							? false
									: intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
					if (cancelled) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlistToExpand.id);
						return;
					} else if (playlistToExpand!=null) {
						final Resources resources = getResources();
						if (resources!=null) {
							// The expander starts from the current playlist's id, title and
							// metadata, then gets its tracks from the four string arrays given by
							// resource id.
							expander = new Playlist.PlaylistExpander(
									playlistToExpand.id, playlistToExpand.title);
							if (expander!=null) {
								final String[] filesArray = resources.getStringArray(filesResId);
								final String[] titlesArray = resources.getStringArray(titlesResId);
								final String[] descsArray = resources.getStringArray(descsResId);
								final String[] trackTypeArray = resources.getStringArray(trackTypesResId);
								expander.description = playlistToExpand.description;
								expander.imageUrl = playlistToExpand.imageUrl;
								expander.author = playlistToExpand.author;
								expander.link = playlistToExpand.link;
								expander.activityClassName = playlistToExpand.activityClassName;
								expandedPlaylist = expander.addTracks(
										filesArray, titlesArray, descsArray, trackTypeArray).build();
							}
						}
					}
					// A cancel from onStartCommand during addTracks or build is caught here, and
					// the result is dropped.
					if (expander!=null && expander.isCancelled()) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, currentPlaylistId);
						return;
					}
					if (expandedPlaylist!=null) {
						setStatus(PlaylistStatus.EXPANDED);
						AudioService.onPlaylistExpanded(playlistToExpand);
						if (expandedPlaylist!=null) {
							final Intent in = new Intent();
							in.setAction(BCAST_PLAYLIST_EXPANDED);
							in.addCategory(Intent.CATEGORY_DEFAULT);
							// The expanded playlist becomes current before the broadcast, so
							// receivers that call getCurrentPlaylist see it.
							sCurrentPlaylist = expandedPlaylist;
							in.putExtra(EXTRA_PLAYLIST_ID, expandedPlaylist.id);
							broadcaster.sendBroadcast(in);
						}
						// A chained save then overwrites EXPANDED with SAVING and then SAVED or
						// ERROR_SAVING.
						if (saveAfterExpand)
							savePlaylist(expandedPlaylist, filename);
					} else {
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, currentPlaylistId);
						return;
					}
				} else {
					// With no current playlist there is nothing to expand, so the error broadcast
					// has neither filename nor id.
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				}
			} else if (ACTION_SAVE.equals(action)) {
				// SAVING is set before the playlist is read; savePlaylist sets it again and then
				// replaces it with the result.
				setStatus(PlaylistStatus.SAVING);
				final Playlist playlistToSave = sCurrentPlaylist;
				final String filename = intent.getStringExtra(EXTRA_FILENAME);
				savePlaylist(playlistToSave, filename);
			} else if (ACTION_CANCEL.equals(action)) {
			}
		}
	}
	
	// No need to call this method, it's used by the system code
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Runs on the main thread as each intent arrives, before IntentService queues it, so a
		// cancel can flag the request that is running now.
		if (intent!=null) {
			final String action = intent.getAction();
			// A cancel request is handled here at once instead of being queued
			if (ACTION_CANCEL.equals(action)) {
				cancelled = true;
				if (loader!=null)
					loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
				if (expander!=null)
					expander.cancel();
				// stopSelf() asks the system to destroy the service, which also runs onDestroy's
				// cancellation.
				stopSelf();
			}
		}
		// The cancel intent is still passed on and queued, which is why onHandleIntent has an
		// empty branch for it.
		return super.onStartCommand(intent, flags, startId);
	}
	
}
