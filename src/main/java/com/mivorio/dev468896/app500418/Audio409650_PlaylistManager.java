/*
 * Runs playlist load, expand and save jobs one at a time on an IntentService worker thread and
 * reports each outcome to the app through local broadcasts. Each job records its progress in a
 * PlaylistStatus, kept both in a field and in private SharedPreferences, so other components can
 * poll it through the static is… helpers without holding the service. The static sCurrentPlaylist
 * is the hand-off between jobs: LOAD or setCurrentPlaylist fills it, EXPAND reads and replaces it,
 * and SAVE writes it out, so one of the first two must come before EXPAND or SAVE. CANCEL is acted
 * on at once in onStartCommand, on the main thread, by flagging the running loader or expander.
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

public class Audio409650_PlaylistManager extends IntentService {

	/**
	 * Preferences file holding only the last persisted status, under PREF_STATUS.
	 */
	private static final String PREFS_NAME = "com.mivorio.dev468896.app500418.Audio409650.PlaylistManager";
	private static final String PREF_STATUS = "STATUS";

	public static final String ACTION_PREFIX = "com.mivorio.dev468896.app500418.Audio409650.PlaylistManager.";
	private static final String ACTION_CANCEL = ACTION_PREFIX + "action.CANCEL";
	private static final String ACTION_LOAD = ACTION_PREFIX + "action.LOAD";
	private static final String ACTION_EXPAND = ACTION_PREFIX + "action.EXPAND";
	private static final String ACTION_SAVE = ACTION_PREFIX + "action.SAVE";

	public static final String EXTRA_FILENAME = "com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME";
	public static final String EXTRA_MAX_AGE_MILLISECS = "com.mivorio.dev468896.app500418.PlaylistManager.extra.MAX_AGE_MILLISECS";
	public static final String EXTRA_FILES_RES_ID = "com.mivorio.dev468896.app500418.PlaylistManager.extra.FILES_RES_ID";
	public static final String EXTRA_TITLES_RES_ID = "com.mivorio.dev468896.app500418.PlaylistManager.extra.TITLES_RES_ID";
	public static final String EXTRA_DESCRIPTIONS_RES_ID = "com.mivorio.dev468896.app500418.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	public static final String EXTRA_TRACK_TYPES_RES_ID = "com.mivorio.dev468896.app500418.PlaylistManager.extra.TRACK_TYPES_RES_ID";
	public static final String EXTRA_SAVE_AFTER_EXPANDING = "com.mivorio.dev468896.app500418.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
	public static final String EXTRA_PLAYLIST_ID = "com.mivorio.dev468896.app500418.PlaylistManager.extra.PLAYLIST_ID";

	public static final String EXTRA_STATUS = "com.mivorio.dev468896.app500418.PlaylistManager.extra.STATUS";

	public static final String ACTION_PLAYLIST_LOADED = ACTION_PREFIX + "broadcast.PLAYLIST_LOADED";
	public static final String ACTION_PLAYLIST_SAVED = ACTION_PREFIX + "broadcast.PLAYLIST_SAVED";
	public static final String ACTION_PLAYLIST_EXPANDED = ACTION_PREFIX + "broadcast.PLAYLIST_EXPANDED";
	public static final String ACTION_PLAYLIST_NOT_LOADED = ACTION_PREFIX + "broadcast.PLAYLIST_NOT_LOADED";
	public static final String ACTION_ERROR = ACTION_PREFIX + "broadcast.ERROR";
	/**
	 * 86,400,000 ms; the LOAD freshness limit when the intent carries no max-age extra.
	 */
	private static final long DAY_MILLISECS = 1000 * 60 * 60 * 24;
	/**
	 * Mirrors the persisted status; broadcastError reads it, so callers set the status before
	 * broadcasting an error.
	 */
	private volatile PlaylistStatus status;
	/**
	 * Volatile because onStartCommand writes it on the main thread while onHandleIntent reads it
	 * on the worker thread; nothing here sets it back to false.
	 */
	private volatile boolean cancelRequested;
	/**
	 * Static so the playlist outlives a single service instance and can be read by other classes
	 * through getCurrentPlaylist.
	 */
	private static Playlist sCurrentPlaylist;
	/**
	 * Holds the loader during a load and also the saver during a save, so CANCEL and onDestroy
	 * reach whichever job is current.
	 */
	private volatile Playlist.PlaylistLoader loadTask;
	private volatile Playlist.PlaylistExpander expander;
	private LocalBroadcastManager broadcaster;

	public Audio409650_PlaylistManager() {
		super("Audio409650_PlaylistManager");
		status = PlaylistStatus.UNKNOWN;
	}

	/**
	 * A max age of 0 makes loadPlaylistFile accept the file whatever its timestamp.
	 */
	static Intent createLoadIntent(Context context, String playlistFilename) {
		Intent i = new Intent(Audio409650_PlaylistManager.ACTION_LOAD, null, context,Audio409650_PlaylistManager.class);
		i.putExtra(Audio409650_PlaylistManager.EXTRA_FILENAME, playlistFilename);
		i.putExtra(Audio409650_PlaylistManager.EXTRA_MAX_AGE_MILLISECS, 0L);
		return i;
	}

	/**
	 * Returns UNKNOWN until some job has persisted a status; the value can be read from any
	 * context because it lives in SharedPreferences rather than in the service.
	 */
	static PlaylistStatus readStatus(ContextWrapper con) {
		PlaylistStatus result = PlaylistStatus.UNKNOWN;
		SharedPreferences prefs = con.getSharedPreferences(Audio409650_PlaylistManager.PREFS_NAME, Context.MODE_PRIVATE);
		if (prefs != null) {
			if (prefs.contains(PREF_STATUS)) {
				result = PlaylistStatus.valueOf(prefs.getString(PREF_STATUS, PlaylistStatus.UNKNOWN.name()));
			}
		}
		return result;
	}

	public static String getActionPrefix() {
		return Audio409650_PlaylistManager.ACTION_PREFIX;
	}

	static void setCurrentPlaylist(Playlist playlist) {
		sCurrentPlaylist = playlist;
	}

	/**
	 * A null playlist, or a null or empty filename, ends as ERROR_SAVING with an error broadcast
	 * and no file written; otherwise success gives SAVED plus a saved broadcast, and an
	 * IOException gives ERROR_SAVING.
	 */
	private void savePlaylist(Playlist playlist, String filename) {
		if ((playlist == null) || (filename == null) || ("".equals(filename))) { 
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
			return;
		}
		
		setStatus(PlaylistStatus.SAVING);
		
		// Stored in loadTask so a CANCEL arriving mid-save marks this saver cancelled.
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
	 * Updates the field and the preferences together, so the in-process value and the one seen
	 * through readStatus agree.
	 */
	private void setStatus(PlaylistStatus status) {
		this.status = status;
		persistStatus(PREF_STATUS, status);
	}

	private void broadcastSaved(String filename) {
		Intent intent = new Intent();
		intent.setAction(ACTION_PLAYLIST_SAVED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_FILENAME, filename);
		broadcaster.sendBroadcast(intent);
	}

	private void persistStatus(String key, PlaylistStatus value) {
		SharedPreferences prefs = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString(key, value.name());
				// commit writes synchronously, so the status is stored before the job moves on or
				// broadcasts.
				editor.commit();
			}
		}
	}

	/**
	 * The broadcast carries the current status name, which tells receivers which failure or
	 * cancellation occurred; filename and playlist id are added only when non-null.
	 */
	private void broadcastError(String filename, String playlistId) {
		Intent intent = new Intent();
		intent.setAction(ACTION_ERROR);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_STATUS, status.name());
		if (filename != null) {
			intent.putExtra(EXTRA_FILENAME, filename);
		}
		if (playlistId != null) {
			intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		}
		broadcaster.sendBroadcast(intent);
	}

	static Playlist getCurrentPlaylist() {
		return sCurrentPlaylist;
	}

	static boolean isExpanding(ContextWrapper con) { 
		return (readStatus(con) == PlaylistStatus.EXPANDING);
	}

	static boolean isLoadingOrExpanding(ContextWrapper con) {
		PlaylistStatus status = readStatus(con);
		return ((status == PlaylistStatus.LOADING) || (status == PlaylistStatus.EXPANDING));
	}

	static boolean isSavingOrExpanding(ContextWrapper con) {
		PlaylistStatus status = readStatus(con);
		return ((status == PlaylistStatus.SAVING) || (status == PlaylistStatus.EXPANDING));
	}

	@Override
	public void onCreate() {
		super.onCreate();

		broadcaster = LocalBroadcastManager.getInstance(this);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			String action = intent.getAction();
			if (ACTION_CANCEL.equals(action)) { 
				cancelRequested = true;
				if (loadTask != null) {
					loadTask.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
				}
				if (expander != null) { 
					expander.cancel();
				}
				stopSelf();
			}
		}
		// The CANCEL intent is still queued by the superclass, and onHandleIntent ignores it when
		// it comes up.
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent == null) {
			return;
		}

		final String action = intent.getAction();
		if (ACTION_LOAD.equals(action)) {
			setStatus(PlaylistStatus.LOADING);
			String filename = intent.getStringExtra(EXTRA_FILENAME);
			// Without the extra a loaded file older than one day counts as stale; createLoadIntent
			// passes 0 instead.
			long maxAge = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, DAY_MILLISECS);
			if ((filename == null) || ("".equals(filename))) {
				setStatus(PlaylistStatus.ERROR_LOADING);
				broadcastError(filename, null);
			} else { 
				Playlist playlist = loadPlaylistFile(filename, maxAge); 
				// A cancel anywhere during the load wins over the loader's own result: the status
				// becomes CANCELLED_LOADING even when a playlist was read.
				if (!cancelRequested
						&& ((loadTask == null) || (!loadTask.isCancelled()))
						&& ((expander == null) || (!expander.isCancelled()))) { 
					// The broadcast status is whatever loadPlaylistFile left, e.g. NOT_FOUND,
					// STALE or ERROR_LOADING, or still LOADING if the loader stopped without
					// throwing.
					if (playlist == null) { 
						Intent i = new Intent();
						i.setAction(ACTION_PLAYLIST_NOT_LOADED);
						i.addCategory(Intent.CATEGORY_DEFAULT);
						i.putExtra(EXTRA_STATUS, status.name());
						i.putExtra(EXTRA_FILENAME, filename);
						broadcaster.sendBroadcast(i);
					} else {
						if (playlist != null) {
							Intent i = new Intent();
							i.setAction(ACTION_PLAYLIST_LOADED);
							i.addCategory(Intent.CATEGORY_DEFAULT);
							sCurrentPlaylist = playlist;
							i.putExtra(EXTRA_FILENAME, filename);
							i.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
							broadcaster.sendBroadcast(i);
						}
					}
				} else {
					setStatus(PlaylistStatus.CANCELLED_LOADING);
					broadcastError(filename, null);
				}
			}
		} else if (ACTION_EXPAND.equals(action)) {
			setStatus(PlaylistStatus.EXPANDING);
			Playlist newPlaylist = null;
			// Read once into a local so a concurrent setCurrentPlaylist cannot change the source
			// halfway through the expansion.
			Playlist currentPlaylist = sCurrentPlaylist;
			
			if (currentPlaylist == null) { 
				setStatus(PlaylistStatus.ERROR_EXPANDING);
				broadcastError(null,null);
			} else { 
				String playlistId = currentPlaylist.id;
				int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
				int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
				int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
				int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
				String filename = intent.getStringExtra(EXTRA_FILENAME); 
				// An empty filename turns saving off; a missing filename still reads the flag, and
				// savePlaylist then ends as ERROR_SAVING.
				boolean saveAfterExpanding = (!"".equals(filename) ? intent.getBooleanExtra(
						EXTRA_SAVE_AFTER_EXPANDING, false)
						: false);
				if (!cancelRequested) {
					if (currentPlaylist != null) { 
						Resources res = getResources();
						if (res != null) { 
							// The expander starts from the current playlist's id and title and
							// copies its other metadata below, so the new playlist keeps the same
							// identity with the resource tracks added.
							expander = new Playlist.PlaylistExpander(currentPlaylist.id,currentPlaylist.title);
							if (expander != null) { 
								// Callers must supply all four array resource ids; the same
								// position in each array is taken as one track.
								String[] files = res.getStringArray(filesResId);
								String[] titles = res.getStringArray(titlesResId);
								String[] descriptions = res.getStringArray(descriptionsResId);
								String[] trackTypes = res.getStringArray(trackTypesResId);

								expander.description = currentPlaylist.description;
								expander.link = currentPlaylist.link;
								expander.author = currentPlaylist.author;
								expander.imageUrl = currentPlaylist.imageUrl;
								expander.activityClassName = currentPlaylist.activityClassName;

								// Stays null if resources were unavailable, which leads to
								// ERROR_EXPANDING below.
								newPlaylist = expander.addTracks(files, titles, descriptions, trackTypes).build();
							}
						}
					}
				} else {
					setStatus(PlaylistStatus.CANCELLED_EXPANDING);
					broadcastError(null, currentPlaylist.id);
					return;
				}

				if ((expander != null) && expander.isCancelled()) {
					setStatus(PlaylistStatus.CANCELLED_EXPANDING);
					broadcastError(null, playlistId);
				} else if (newPlaylist != null) { 
					setStatus(PlaylistStatus.EXPANDED);
					// AudioService is given the playlist as it was before expanding;
					// sCurrentPlaylist is switched to the new one just after.
					AudioService.onPlaylistExpanded(currentPlaylist);

					if (newPlaylist != null) { 
						Intent i = new Intent();
						i.setAction(ACTION_PLAYLIST_EXPANDED);
						i.addCategory(Intent.CATEGORY_DEFAULT);
						sCurrentPlaylist = newPlaylist;
						i.putExtra(EXTRA_PLAYLIST_ID, newPlaylist.id);
						broadcaster.sendBroadcast(i);
					}
					
					// Saving runs only after the expanded broadcast, so receivers see EXPANDED
					// first and then SAVING and SAVED or ERROR_SAVING.
					if (saveAfterExpanding) { 
						savePlaylist(newPlaylist, filename);
					}
				} else { 
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, playlistId);
				}
			}
		} else if (ACTION_SAVE.equals(action)) {
			setStatus(PlaylistStatus.SAVING);
			savePlaylist(sCurrentPlaylist, intent.getStringExtra(EXTRA_FILENAME));
		} else if (ACTION_CANCEL.equals(action)) {
			// cancelling is handled in onStartCommand
		}
	}

	/**
	 * Returns the playlist only when the file loads and is fresh enough; every other case returns
	 * null and leaves its reason in the status.
	 */
	private Playlist loadPlaylistFile(String filename, long maxAge) { 
		Playlist newPlaylist = null;
		loadTask = new Playlist.PlaylistLoader();
		if (loadTask != null) {
			try {
				// Taken before load(), so age is measured from when the load began.
				final long lastModified = System.currentTimeMillis(); 
				loadTask.load(this, filename);
				if (!loadTask.isCancelled() && !loadTask.isFailed()) {
					final long fileAge = lastModified - loadTask.timestamp; 
					// fileAge is the gap between the load start and the loader's timestamp, e.g.
					// maxAge 86,400,000 with a two-day-old timestamp gives 172,800,000, which is
					// STALE; a timestamp later than the start gives a negative age and is also
					// rejected unless maxAge is 0 or less.
					if ((maxAge <= 0) || ((fileAge >= 0) && (fileAge <= maxAge))) { 
						newPlaylist = loadTask.getPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
						AudioService.onPlaylistLoaded(newPlaylist);
					} else { 
						setStatus(PlaylistStatus.STALE);
					}
				}
			} catch (FileNotFoundException ex) {
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}

		return newPlaylist;
	}
	
	@Override
	public void onDestroy() {
		// A running save is left alone because loadTask then holds the saver, so only a pending or
		// running load is cancelled here.
		if ((status != PlaylistStatus.SAVING)
				&& (loadTask != null)
				&& (loadTask.isPending() || loadTask.isRunning())) {
			loadTask.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
		}
		if ((expander != null) && (expander.isPending() || expander.isRunning())) {
			expander.cancel();
		}
		super.onDestroy();
	}
}
