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
 * IntentService that runs LOAD, EXPAND and SAVE one at a time on its worker thread. Every status
 * change is written to shared preferences, so the static helpers below can read it without a
 * service instance.
 */
public class Audio409662_PlaylistManager extends IntentService {

/**
 * Generates an Intent which will cause this IntentService to attempt to load
 * the specified filename
 * 
 * @param context	Used to address this service
 * @param relativeFilename	The playlist file to load
 * @return	A LOAD intent for this service
 */
static Intent createLoadIntent(Context context, String relativeFilename) {
	Intent intent = new Intent("com.mivorio.dev468896.app500418.Audio409662.PlaylistManager.action.LOAD", null, context, Audio409662_PlaylistManager.class);
	intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME", relativeFilename);
	// One day is 1000 * 60 * 60 * 24 = 86,400,000 ms, which fits in int before widening.
	// Multiplying by 0 still gives a long, so getLongExtra reads 0 and not its one-day default.
	long playlistMaxAgeMillis = 1000 * 60 * 60 * 24;
	// A max age of 0 turns off the age check
	intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.MAX_AGE_MILLISECS", 0 * playlistMaxAgeMillis);
	return intent;
}

/**
 * Load the specified playlist file
 * 
 * @param relativePlaylistFilename	The playlist file to load
 * @param playlistMaxAge The maximum age of the playlist. If <= 0 no age check
 * will be performed
 * @return	The loaded playlist, or null if it wasn't loaded
 */
private Playlist loadPlaylist(String relativePlaylistFilename, long playlistMaxAge) {
	// The loader is kept in the field, not a local, so CANCEL in onStartCommand and onDestroy can
	// mark it cancelled while load runs.
	loader = new Playlist.PlaylistLoader();
	Playlist playlist = null;
	if (loader != null) {
		try {
			long loadStartAt = System.currentTimeMillis();
			loader.load(this, relativePlaylistFilename);
			/**
			 * check whether the load was cancelled or failed, and don't continue if so.
			 */
			if (loader.isCancelled() || loader.isFailed()) {
				return playlist;
			}
			// Age is measured from when the load started. For example, start 100,000,000 and
			// timestamp 10,000,000 give age 90,000,000, which is over 86,400,000, so the playlist
			// is STALE.
			long age = loadStartAt - loader.timestamp;
			if (
				// age check only if max > 0
				playlistMaxAge > 0
				&& (
					// age under 0 indicates clock adjusted, so reload
					age < 0
					// or age greater than max age
					|| age > playlistMaxAge
				)
			) {
				// A stale playlist returns null, and onHandleIntent then broadcasts
				// PLAYLIST_NOT_LOADED with status STALE.
				setStatus(PlaylistStatus.STALE);
				return playlist;
			}
			playlist = loader.getPlaylist(this);
			setStatus(PlaylistStatus.FRESH);
			AudioService.onPlaylistLoaded(playlist);
		} catch (FileNotFoundException e) {
			// This catch must stay ahead of the IOException one because FileNotFoundException is
			// its subclass.
			setStatus(PlaylistStatus.NOT_FOUND);
		} catch (IOException e) {
			e.printStackTrace();
			setStatus(PlaylistStatus.ERROR_LOADING);
		}
	}
	return playlist;
}

/**
 * Convenience method to get the persisted status
 */
static PlaylistStatus readStatus(ContextWrapper context) {
	PlaylistStatus status = PlaylistStatus.UNKNOWN;
	// This file name and key must match persistStatus, or readers only ever see UNKNOWN.
	SharedPreferences preferences = context.getSharedPreferences("com.mivorio.dev468896.app500418.Audio409662.PlaylistManager", Context.MODE_PRIVATE);
	if (preferences != null) {
		if (preferences.contains("STATUS")) {
			// A stored name that is not a PlaylistStatus constant makes valueOf throw
			// IllegalArgumentException, so renaming constants affects persisted values.
			status = PlaylistStatus.valueOf(
				preferences.getString("STATUS", PlaylistStatus.UNKNOWN.name())
			);
		}
	}
	return status;
}

/**
 * Common prefix of this service's action and broadcast names
 */
public static String getActionPrefix() {
	// Action and broadcast names start with this string. Extra keys use a different prefix without
	// Audio409662.
	return "com.mivorio.dev468896.app500418.Audio409662.PlaylistManager.";
}

/**
 * Holds the last playlist that was loaded or expanded
 */
private static Playlist currentPlaylist;

/**
 * This is static, so it is shared with every caller. EXPAND and SAVE read it.
 */
static void setCurrentPlaylist(Playlist playlist) {
	currentPlaylist = playlist;
}

/**
 * Persist the playlist and report on its saving status
 * 
 * @param	playlist
 * @param	relativeSaveFilename
 */
private void savePlaylist(Playlist playlist, String relativeSaveFilename) {
	// A missing or empty filename ends with ERROR_SAVING. A null filename is left out of the error
	// broadcast.
	if (
		playlist == null
		|| relativeSaveFilename == null
		|| "".equals(relativeSaveFilename)
	) {
		setStatus(PlaylistStatus.ERROR_SAVING);
		sendErrorBroadcast(relativeSaveFilename, null);
		return;
	}

	setStatus(PlaylistStatus.SAVING);
	/**
	 * turning it into a loader
	 */
	loader = new Playlist.PlaylistLoader(playlist);
	if (loader == null) {
		return;
	}

	// The saving loader replaces any earlier loader in the field, so CANCEL sets this one's state.
	// onDestroy leaves it alone while status is SAVING.
	try {
		loader.save(this, relativeSaveFilename);
		setStatus(PlaylistStatus.SAVED);
		sendSavedBroadcast(relativeSaveFilename);
	} catch (IOException e) {
		e.printStackTrace();
		setStatus(PlaylistStatus.ERROR_SAVING);
		sendErrorBroadcast(relativeSaveFilename, null);
	}
}

private void sendSavedBroadcast(String relativeSaveFilename) {
	Intent intent = new Intent();
	intent.setAction("com.mivorio.dev468896.app500418.Audio409662.PlaylistManager.broadcast.PLAYLIST_SAVED");
	intent.addCategory(Intent.CATEGORY_DEFAULT);
	intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME", relativeSaveFilename);
	broadcastManager.sendBroadcast(intent);
}

private void sendErrorBroadcast(String relativeSaveFilename, String playlistId) {
	Intent intent = new Intent();
	intent.setAction("com.mivorio.dev468896.app500418.Audio409662.PlaylistManager.broadcast.ERROR");
	intent.addCategory(Intent.CATEGORY_DEFAULT);
	// STATUS carries whatever setStatus stored last, so every caller sets the status before
	// sending.
	intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.STATUS", status.name());
	if (relativeSaveFilename != null) {
		intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME", relativeSaveFilename);
	}
	if (playlistId != null) {
		intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.PLAYLIST_ID", playlistId);
	}
	broadcastManager.sendBroadcast(intent);
}

/**
 * Returns the last playlist that was loaded or expanded
 */
static Playlist getCurrentPlaylist() {
	return currentPlaylist;
}

static boolean isExpanding(ContextWrapper context) {
	// These read the persisted value. A status left by a stopped service stays until the next
	// setStatus.
	return (readStatus(context) == PlaylistStatus.EXPANDING);
}

/**
 * Convenience method to retrieve whether the playlist is loading or expanding
 */
static boolean isLoadingOrExpanding(ContextWrapper context) {
	PlaylistStatus status = readStatus(context);
	return (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING);
}

/**
 * Convenience method to retrieve whether the playlist is saving or expanding
 */
static boolean isSavingOrExpanding(ContextWrapper context) {
	PlaylistStatus status = readStatus(context);
	return (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING);
}

/**
 * The current status of this IntentService. Every change is also persisted
 * to the shared preferences.
 */
private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
private volatile Playlist.PlaylistExpander expander;
/**
 * Used to provide feedback on the loading status
 */
private volatile Playlist.PlaylistLoader loader;
/**
 * Use this boolean to cancel everything.
 */
private volatile boolean cancelled;
private android.support.v4.content.LocalBroadcastManager broadcastManager;

/**
 * Constructor. Allow Android system to instantiate
 */
public Audio409662_PlaylistManager() {
	super("Audio409662_PlaylistManager");
	/**
	 * We don't yet have context. So there's nothing to grab at this point.
	 */
}

@Override
public void onCreate() {
	super.onCreate();
	// The constructor has no context, so this is set here. onHandleIntent always runs after
	// onCreate.
	broadcastManager = android.support.v4.content.LocalBroadcastManager.getInstance(this);
}

@Override
public void onDestroy() {
	// A save in progress is not cancelled on destroy. Loads and expansions are cancelled.
	if (status != PlaylistStatus.SAVING) {
		/**
		 * working with the loader
		 */
		if (loader != null && (loader.isRunning() || loader.isPending())) {
			// The state is set directly. loadPlaylist checks isCancelled once load returns.
			loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
		}
	}

	if (expander != null && (expander.isRunning() || expander.isPending())) {
		expander.cancel();
	}

	super.onDestroy();
}

@Override
protected void onHandleIntent(Intent intent) {
	if (intent != null) {
		final String action = intent.getAction();
		if ("com.mivorio.dev468896.app500418.Audio409662.PlaylistManager.action.LOAD".equals(action)) {
			setStatus(PlaylistStatus.LOADING);
			String relativePlaylistFilename = intent.getStringExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME");
			// The one-day default applies only when the extra is absent. createLoadIntent always
			// sends 0.
			long playlistMaxAgeMillis = intent.getLongExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.MAX_AGE_MILLISECS", 1000 * 60 * 60 * 24);
			
			// This fails before a new loader is created, so the loader field may still hold an
			// earlier one.
			if (relativePlaylistFilename == null || "".equals(relativePlaylistFilename)) {
				setStatus(PlaylistStatus.ERROR_LOADING);
				sendErrorBroadcast(relativePlaylistFilename, null);
				return;
			}

			// After loading, the service flag, the loader state or the expander state can each
			// turn the result into CANCELLED_LOADING.
			Playlist playlist = loadPlaylist(relativePlaylistFilename, playlistMaxAgeMillis);

			/**
			 * we only broadcast the result if we weren't cancelled.
			 */
			if (
				!cancelled
				&& (
					loader == null
					|| !loader.isCancelled()
				)
				&& (
					expander == null
					|| !expander.isCancelled()
				)
			) {
				if (playlist != null) {
					/**
					 * keep the playlist reference for later requests
					 */
					if (playlist != null) {
						Intent releaseIntent = new Intent();
						releaseIntent.setAction("com.mivorio.dev468896.app500418.Audio409662.PlaylistManager.broadcast.PLAYLIST_LOADED");
						releaseIntent.addCategory(Intent.CATEGORY_DEFAULT);
						// currentPlaylist changes only on a successful, uncancelled load.
						currentPlaylist = playlist;
						releaseIntent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME", relativePlaylistFilename);
						releaseIntent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.PLAYLIST_ID", playlist.id);
						broadcastManager.sendBroadcast(releaseIntent);
					}
				} else {
					// STATUS gives the cause: STALE, NOT_FOUND, ERROR_LOADING, or LOADING when the
					// loader failed without an exception.
					Intent notFoundIntent = new Intent();
					notFoundIntent.setAction("com.mivorio.dev468896.app500418.Audio409662.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
					notFoundIntent.addCategory(Intent.CATEGORY_DEFAULT);
					notFoundIntent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.STATUS", status.name());
					notFoundIntent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME", relativePlaylistFilename);
					broadcastManager.sendBroadcast(notFoundIntent);
				}
			} else {
				/**
				 * cancelled during load
				 */
				setStatus(PlaylistStatus.CANCELLED_LOADING);
				sendErrorBroadcast(relativePlaylistFilename, null);
			}
		} else if ("com.mivorio.dev468896.app500418.Audio409662.PlaylistManager.action.EXPAND".equals(action)) {
			setStatus(PlaylistStatus.EXPANDING);
			// This is read once into a local, so later changes to currentPlaylist do not affect
			// this run.
			Playlist sourcePlaylist = currentPlaylist;
			if (sourcePlaylist == null) {
				setStatus(PlaylistStatus.ERROR_EXPANDING);
				sendErrorBroadcast(null, null);
				return;
			}
			String playlistId = sourcePlaylist.id;
			// A missing id extra leaves 0, and getStringArray then throws
			// Resources.NotFoundException.
			int filesResId = intent.getIntExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILES_RES_ID", 0);
			int titlesResId = intent.getIntExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.TITLES_RES_ID", 0);
			int descriptionsResId = intent.getIntExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
			int trackTypesResId = intent.getIntExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
			String saveFilename = intent.getStringExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME");
			// A null filename passes this test, since !"".equals(null) is true. savePlaylist then
			// rejects it with ERROR_SAVING.
			boolean saveAfterExpanding = !"".equals(saveFilename)
				&& intent.getBooleanExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);

			Playlist playlist = null;
			if (cancelled) {
				setStatus(PlaylistStatus.CANCELLED_EXPANDING);
				sendErrorBroadcast(null, sourcePlaylist.id);
				return;
			} else {
				Resources resources = getResources();
				if (resources != null) {
					// the expanded playlist keeps the id and name of the current playlist
					expander = new Playlist.PlaylistExpander(
						sourcePlaylist.id, sourcePlaylist.title
					);
					if (expander != null) {
						// get the resources.
						String[] trackFiles = resources.getStringArray(filesResId);
						String[] trackTitles = resources.getStringArray(titlesResId);
						String[] trackDescriptions = resources.getStringArray(descriptionsResId);
						String[] trackTypes = resources.getStringArray(trackTypesResId);
						Playlist.PlaylistExpander playlistExpander = expander;
						// copy the current playlist's attributes
						playlistExpander.description = sourcePlaylist.description;
						playlistExpander.author = sourcePlaylist.author;
						playlistExpander.imageUrl = sourcePlaylist.imageUrl;
						playlistExpander.link = sourcePlaylist.link;
						playlistExpander.activityClassName = sourcePlaylist.activityClassName;
						// do the expansion
						playlist = playlistExpander.addTracks(trackFiles, trackTitles, trackDescriptions, trackTypes).build();
					}
				}
			}

			/**
			 * report cancellation, success or failure.
			 */
			if (expander != null && expander.isCancelled()) {
				// Cancellation wins even if a playlist was built.
				setStatus(PlaylistStatus.CANCELLED_EXPANDING);
				sendErrorBroadcast(null, playlistId);
			} else if (playlist != null) {
				setStatus(PlaylistStatus.EXPANDED);
				// AudioService gets the source playlist. The expanded one is stored in
				// currentPlaylist and sent only by id.
				AudioService.onPlaylistExpanded(sourcePlaylist);
				if (playlist != null) {
					Intent notFoundIntent = new Intent();
					notFoundIntent.setAction("com.mivorio.dev468896.app500418.Audio409662.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
					notFoundIntent.addCategory(Intent.CATEGORY_DEFAULT);
					// A later SAVE without expanding writes this expanded playlist.
					currentPlaylist = playlist;
					notFoundIntent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.PLAYLIST_ID", playlist.id);
					broadcastManager.sendBroadcast(notFoundIntent);
				}
				
				if (saveAfterExpanding) {
					// This runs in the same worker call, so status moves from EXPANDED to SAVING,
					// then to SAVED or ERROR_SAVING.
					savePlaylist(playlist, saveFilename);
				}
			} else {
				setStatus(PlaylistStatus.ERROR_EXPANDING);
				sendErrorBroadcast(null, playlistId);
			}
		} else if ("com.mivorio.dev468896.app500418.Audio409662.PlaylistManager.action.SAVE".equals(action)) {
			// A null currentPlaylist ends in ERROR_SAVING.
			setStatus(PlaylistStatus.SAVING);
			savePlaylist(
				currentPlaylist, intent.getStringExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME")
			);
		} else if ("com.mivorio.dev468896.app500418.Audio409662.PlaylistManager.action.CANCEL".equals(action)) {
			// cancelling is handled in onStartCommand
		}
	}
}

@Override
public int onStartCommand(Intent intent, int flags, int startId) {
	if (intent != null) {
		final String action = intent.getAction();
		// This runs on the main thread as soon as the intent arrives. In onHandleIntent it would
		// wait behind the running job.
		if ("com.mivorio.dev468896.app500418.Audio409662.PlaylistManager.action.CANCEL".equals(action)) {
			/**
			 * flag cancellation
			 */
			cancelled = true;
			if (loader != null) {
				loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
			}
			if (expander != null) {
				expander.cancel();
			}
			// The intent still goes to super below and is queued, but the CANCEL branch in
			// onHandleIntent does nothing.
			stopSelf();
		}
	}

	return super.onStartCommand(intent, flags, startId);
}

private void setStatus(PlaylistStatus status) {
	this.status = status;
	persistStatus("STATUS", status);
}

private void persistStatus(String key, PlaylistStatus status) {
	// commit writes synchronously, so readStatus sees the new value as soon as this returns.
	SharedPreferences preferences = getSharedPreferences("com.mivorio.dev468896.app500418.Audio409662.PlaylistManager", Context.MODE_PRIVATE);
	if (preferences != null) {
		SharedPreferences.Editor editor = preferences.edit();
		if (editor != null) {
			editor.putString(key, status.name());
			editor.commit();
		}
	}
}

}
