/*
 * Runs playlist load, expand and save requests one at a time on the IntentService worker thread
 * and reports each outcome as a local broadcast. The most recent successful load or expand sets
 * one static current playlist, which later expand and save requests read. Each step records a
 * status in a volatile field and also in private SharedPreferences under "STATUS", so other
 * components can check progress through the static read helpers without binding to the service. A
 * CANCEL intent takes effect in onStartCommand on the main thread, before it is queued: it raises
 * the cancelled flag, cancels the active loader or expander, and stops the service.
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

public class Audio409660_PlaylistManager extends IntentService {
	/**
	 * Last status set by this instance, also persisted by setStatus. Broadcasts send its name() as
	 * the STATUS extra.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	/**
	 * Volatile because the worker thread replaces loader and expander while onStartCommand and
	 * onDestroy cancel them on the main thread.
	 */
	private volatile Playlist.PlaylistLoader loader;
	private volatile Playlist.PlaylistExpander expander;
	/**
	 * Static, so it outlives each service instance. Load and expand replace it when they succeed.
	 */
	private static Playlist currentPlaylist;
	/**
	 * Set by a CANCEL request and never cleared in this instance.
	 */
	private volatile boolean cancelled;
	private LocalBroadcastManager broadcastManager;

	public Audio409660_PlaylistManager() {
		super("Audio409660_PlaylistManager");
	}

	/**
	 * Actions are this prefix plus "action.LOAD", "action.EXPAND", "action.SAVE" or
	 * "action.CANCEL". Broadcasts are this prefix plus "broadcast.".
	 */
	public static String getActionPrefix() {
		return "com.mivorio.dev468896.app500418.Audio409660.PlaylistManager.";
	}

	/**
	 * Receivers tell failures apart by the STATUS extra, e.g. ERROR_SAVING versus
	 * CANCELLED_EXPANDING. The filename and playlist id extras are added only when they are not
	 * null.
	 */
	private void broadcastError(String fileName, String expandedId) {
		Intent intent = new Intent();
		intent.setAction(getActionPrefix() + "broadcast.ERROR");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.STATUS", status.name());
		if (fileName != null)
			intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME", fileName);
		if (expandedId != null)
			intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.PLAYLIST_ID", expandedId);
		broadcastManager.sendBroadcast(intent);
	}

	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}

	static Intent createLoadIntent(Context context, String fileName) {
		Intent intent = new Intent(getActionPrefix() + "action.LOAD", null, context, Audio409660_PlaylistManager.class);
		intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME", fileName);
		// A maximum age of 0 turns off the staleness check in loadPlaylist, so a saved copy of any
		// age is accepted. Without this extra the default is 86400000 ms (one day).
		intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.MAX_AGE_MILLISECS", 0L);
		return intent;
	}

	static boolean isExpanding(ContextWrapper contextWrapper) {
		return readStatus(contextWrapper) == PlaylistStatus.EXPANDING;
	}

	static boolean isLoadingOrExpanding(ContextWrapper contextWrapper) {
		final PlaylistStatus status = readStatus(contextWrapper);
		return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
	}

	static boolean isSavingOrExpanding(ContextWrapper contextWrapper) {
		final PlaylistStatus status = readStatus(contextWrapper);
		return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
	}

	/**
	 * Returns UNKNOWN if no status has been saved yet. The stored string is always written by
	 * saveStatus using name(), so valueOf can read it back.
	 */
	static PlaylistStatus readStatus(ContextWrapper contextWrapper) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;

		SharedPreferences settings = contextWrapper.getSharedPreferences(
				"com.mivorio.dev468896.app500418.Audio409660.PlaylistManager", Context.MODE_PRIVATE);
		if (settings != null && settings.contains("STATUS"))
			status = PlaylistStatus.valueOf(
					settings.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
		return status;
	}

	static void setCurrentPlaylist(Playlist playlist) {
		currentPlaylist = playlist;
	}

	@Override
	public void onCreate() {
		super.onCreate();

		// Broadcasts stay inside this app's process.
		broadcastManager = LocalBroadcastManager.getInstance(Audio409660_PlaylistManager.this);
	}

	@Override
	public void onDestroy() {
		// During a save the loader is left alone. Otherwise a pending or running loader is marked
		// CANCELLED directly, and the expander is stopped through cancel().
		if (status != PlaylistStatus.SAVING && loader != null && (loader.isPending() || loader.isRunning()))
			loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
		if (expander != null && (expander.isPending() || expander.isRunning()))
			expander.cancel();

		super.onDestroy();
	}

	@Override
	protected void onHandleIntent(Intent workIntent) {
		if (workIntent != null) {
			final String action = workIntent.getAction();
			// The checks run in order: a missing name gives ERROR_LOADING, then cancellation gives
			// CANCELLED_LOADING, then a null result gives PLAYLIST_NOT_LOADED. A null result
			// carries the status loadPlaylist left, which is STALE, NOT_FOUND, ERROR_LOADING, or
			// still LOADING if the loader reported failure.
			if ((getActionPrefix() + "action.LOAD").equals(action)) {
				setStatus(PlaylistStatus.LOADING);
				final String fileName = workIntent.getStringExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME");
				long maxAgeMillisecs = workIntent.getLongExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L);
				Playlist playlist = fileName != null && !"".equals(fileName) ?
						loadPlaylist(fileName, maxAgeMillisecs) : null;

				if (fileName == null || "".equals(fileName)) {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(fileName, null);
				} else if (cancelled || (loader != null && loader.isCancelled()) || (expander != null && expander.isCancelled())) {
					setStatus(PlaylistStatus.CANCELLED_LOADING);
					broadcastError(fileName, null);
				} else if (playlist == null) {
					Intent intent = new Intent();
					intent.setAction(getActionPrefix() + "broadcast.PLAYLIST_NOT_LOADED");
					intent.addCategory(Intent.CATEGORY_DEFAULT);
					intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.STATUS", status.name());
					intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME", fileName);
					broadcastManager.sendBroadcast(intent);
				} else if (playlist != null) {
					Intent intent = new Intent();
					intent.setAction(getActionPrefix() + "broadcast.PLAYLIST_LOADED");
					intent.addCategory(Intent.CATEGORY_DEFAULT);
					// The field is set before sending, so a receiver that calls getCurrentPlaylist
					// gets the new playlist.
					currentPlaylist = playlist;
					intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME", fileName);
					intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.PLAYLIST_ID", playlist.id);
					broadcastManager.sendBroadcast(intent);
				}
			} else if ((getActionPrefix() + "action.EXPAND").equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);
				// Takes a local copy, so a concurrent setCurrentPlaylist cannot swap the source
				// during expansion.
				final Playlist ip = currentPlaylist;
				String id = ip != null ? ip.id : null;
				final int filesId = workIntent.getIntExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILES_RES_ID", 0);
				final int titlesId = workIntent.getIntExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.TITLES_RES_ID", 0);
				final int descrId = workIntent.getIntExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
				final int typesId = workIntent.getIntExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
				final String fileName = workIntent.getStringExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME");
				// An empty name turns off saving. A null name with the flag set still tries to
				// save, and savePlaylist then reports ERROR_SAVING.
				final boolean saveAfter = !"".equals(fileName) &&
						workIntent.getBooleanExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);
				Playlist expandedPlaylist;
				// Cancellation is checked before any work starts, but only when a source playlist
				// exists. With no source the next branch reports ERROR_EXPANDING.
				if (ip != null && cancelled) {
					setStatus(PlaylistStatus.CANCELLED_EXPANDING);
					broadcastError(null, id);
					expandedPlaylist = null;
					return;
				}
				else if (ip == null || ((expandedPlaylist = expandPlaylist(ip, filesId, titlesId, descrId, typesId)) == null
						&& (expander == null || !expander.isCancelled()))) {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, id);
					return;
				}

				// This also catches a cancel that arrives after a successful build, so that result
				// is thrown away.
				if (expander != null && expander.isCancelled()) {
					setStatus(PlaylistStatus.CANCELLED_EXPANDING);
					broadcastError(null, id);
					return;
				}

				if (expandedPlaylist != null) {
					setStatus(PlaylistStatus.EXPANDED);
					// The service is given the source playlist, before currentPlaylist is replaced
					// by the expanded one.
					AudioService.onPlaylistExpanded(ip);

					if (expandedPlaylist != null) {
						Intent intent = new Intent();
						intent.setAction(getActionPrefix() + "broadcast.PLAYLIST_EXPANDED");
						intent.addCategory(Intent.CATEGORY_DEFAULT);
						currentPlaylist = expandedPlaylist;
						intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.PLAYLIST_ID", expandedPlaylist.id);
						broadcastManager.sendBroadcast(intent);
					}

					// Saving runs after the EXPANDED broadcast and overwrites the status with
					// SAVING, then SAVED or ERROR_SAVING, and sends its own broadcast.
					if (saveAfter)
						savePlaylist(expandedPlaylist, fileName);
				}
				else {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, id);
				}
			} else if ((getActionPrefix() + "action.SAVE").equals(action)) {
				setStatus(PlaylistStatus.SAVING);
				// Saves whichever playlist was loaded or expanded most recently. A null value is
				// reported as ERROR_SAVING.
				final Playlist playlist = currentPlaylist;
				String fileName = workIntent.getStringExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME");
				savePlaylist(playlist, fileName);
			} else if ((getActionPrefix() + "action.CANCEL").equals(action)) {
			}
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Runs on the main thread when the intent arrives, so a CANCEL acts at once instead of
		// waiting behind queued work. The superclass still queues it, and onHandleIntent then
		// ignores it.
		if (intent != null) {
			final String action = intent.getAction();
			if ((getActionPrefix() + "action.CANCEL").equals(action)) {
				cancelled = true;
				// Copies the fields to locals so the worker cannot replace them between the null
				// check and the cancel.
				final Playlist.PlaylistLoader ld = loader;
				if (ld != null)
					ld.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
				final Playlist.PlaylistExpander exp = expander;
				if (exp != null)
					exp.cancel();
				stopSelf();
			}
		}
		return super.onStartCommand(intent, flags, startId);
	}

	/**
	 * Returns null when resources are unavailable. The new playlist takes author, link,
	 * description, image and owner screen from the source.
	 */
	private Playlist expandPlaylist(Playlist playlist, int filesId, int titlesId, int descrId, int typesId) {
		Playlist expanded = null;
		final Resources res = getResources();
		if (res != null) {
			// Kept in the field before the arrays are read, so CANCEL or onDestroy can reach it
			// while tracks are being added.
			expander = new Playlist.PlaylistExpander(playlist.id, playlist.title);
			if (expander != null) {
				String[] files = res.getStringArray(filesId);
				String[] titles = res.getStringArray(titlesId);
				String[] descriptions = res.getStringArray(descrId);
				String[] types = res.getStringArray(typesId);
				expander.author = playlist.author;
				expander.link = playlist.link;
				expander.description = playlist.description;
				expander.imageUrl = playlist.imageUrl;
				expander.activityClassName = playlist.activityClassName;
				expanded = expander.addTracks(files, titles, descriptions, types).build();
			}
		}
		return expanded;
	}

	private Playlist loadPlaylist(String fileName, long maxAgeMillisecs) {
		Playlist playlist = null;
		// Kept in the field so a CANCEL can mark this loader as cancelled during load().
		loader = new Playlist.PlaylistLoader();
		if (loader != null) {
			// FileNotFoundException is caught before IOException, its superclass, so a missing
			// file gives NOT_FOUND rather than ERROR_LOADING.
			try {
				// The time is taken before loading, so the age is measured from the request.
				final long now = System.currentTimeMillis();
				loader.load(Audio409660_PlaylistManager.this, fileName);

				if (!loader.isCancelled() && !loader.isFailed()) {
					// Example: maximum age 86400000 and a timestamp 90000000 ms before now give an
					// age over the limit, so the status is STALE and null is returned.
					final long age = now - loader.timestamp;
					// With a positive maximum age, an older (or future-dated) copy is not used
					if (maxAgeMillisecs > 0 && (age < 0 || age > maxAgeMillisecs))
						setStatus(PlaylistStatus.STALE);
					else {
						playlist = loader.getPlaylist(Audio409660_PlaylistManager.this);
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
		}

		return playlist;
	}

	private void savePlaylist(Playlist playlist, String fileName) {
		if (playlist == null || fileName == null || "".equals(fileName)) {
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(fileName, null);
		}
		else {
			setStatus(PlaylistStatus.SAVING);
			// A new loader that wraps the playlist takes over the field, so a cancel during saving
			// reaches this loader.
			loader = new Playlist.PlaylistLoader(playlist);
			if (loader != null) {
				try {
					loader.save(Audio409660_PlaylistManager.this, fileName);
					setStatus(PlaylistStatus.SAVED);
					broadcastPlaylistSaved(fileName);
				} catch (IOException e) {
					e.printStackTrace();
					setStatus(PlaylistStatus.ERROR_SAVING);
					broadcastError(fileName, null);
				}
			}
		}
	}

	private void broadcastPlaylistSaved(String fileName) {
		Intent intent = new Intent();
		intent.setAction(getActionPrefix() + "broadcast.PLAYLIST_SAVED");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME", fileName);
		broadcastManager.sendBroadcast(intent);
	}

	/**
	 * The field is updated before the status is persisted.
	 */
	private void setStatus(PlaylistStatus p) {
		status = p;
		saveStatus("STATUS", p);
	}

	private void saveStatus(String key, PlaylistStatus value) {
		SharedPreferences settings = getSharedPreferences(
				"com.mivorio.dev468896.app500418.Audio409660.PlaylistManager", Context.MODE_PRIVATE);
		if (settings != null) {
			SharedPreferences.Editor editor = settings.edit();
			if (editor != null) {
				editor.putString(key, value.name());
				// commit() writes before it returns, so readStatus in another component sees the
				// new status as soon as setStatus finishes.
				editor.commit();
			}
		}
	}
}
