package com.mivorio.dev468896.app500418;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.support.v4.content.LocalBroadcastManager;
import android.text.format.DateUtils;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * An {@link IntentService} subclass for handling asynchronous task requests in
 * a service on a separate handler thread.
 */
public class Podcast_1604905449_e3a1aac9ac_PlaylistManager extends IntentService {
	private static final String PREFIX = "com.mivorio.dev468896.app500418.Podcast_1604905449_e3a1aac9ac" + '.';
	/**
	 * Process-wide current playlist. It is replaced only after a successful load or expand, and it
	 * is the source for expand and save.
	 */
	private static Playlist sCurrentPlaylist;

	/*
	 * Intent "action" values
	 */
	
	private static final String ACTION_LOAD = PREFIX + "PlaylistManager.action.LOAD";
	private static final String ACTION_SAVE = PREFIX + "PlaylistManager.action.SAVE";
	private static final String ACTION_EXPAND = PREFIX + "PlaylistManager.action.EXPAND";
	private static final String ACTION_CANCEL = PREFIX + "PlaylistManager.action.CANCEL";

	/*
	 * Broadcast and Intent "action" values
	 */
	
	// Playlist management
	private static final String BROADCAST_PLAYLIST_LOADED = PREFIX + "PlaylistManager.broadcast.PLAYLIST_LOADED";
	private static final String BROADCAST_PLAYLIST_NOT_LOADED = PREFIX + "PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
	private static final String BROADCAST_PLAYLIST_SAVED = PREFIX + "PlaylistManager.broadcast.PLAYLIST_SAVED";
	private static final String BROADCAST_PLAYLIST_EXPANDED = PREFIX + "PlaylistManager.broadcast.PLAYLIST_EXPANDED";
	private static final String BROADCAST_ERROR = PREFIX + "PlaylistManager.broadcast.ERROR";
	
	public static String getActionPrefix() {
		// Shared head of every action and broadcast name. For example, ACTION_LOAD equals
		// getActionPrefix() + "action.LOAD".
		return PREFIX + "PlaylistManager.";
	}
	
	/**
	 * The "filename" intent extra is the name of  file from which the playlist
	 * is to be loaded or to which the playlist is to be saved.
	 */
	public static final String EXTRA_FILENAME =
			"com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME";
	
	/**
	 * Ignored when the filename extra is empty. A missing filename still requests a save, which
	 * then fails in savePlaylist.
	 */
	public static final String EXTRA_SAVE_AFTER_EXPANDING =
			"com.mivorio.dev468896.app500418.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
	
	/**
	 * The "files" intent extra is the resource id of a String array specifying
	 * the names of the tracks to be played.
	 */
	public static final String EXTRA_FILES_RES_ID =
			"com.mivorio.dev468896.app500418.PlaylistManager.extra.FILES_RES_ID";

	/**
	 * The "titles" intent extra is the resource id of a String array specifying
	 * the titles of the tracks to be played.
	 */
	public static final String EXTRA_TITLES_RES_ID =
			"com.mivorio.dev468896.app500418.PlaylistManager.extra.TITLES_RES_ID";
	
	/**
	 * The "descriptions" intent extra is the resource id of a String array
	 * specifying the descriptions of the tracks to be played.
	 */
	public static final String EXTRA_DESCRIPTIONS_RES_ID =
			"com.mivorio.dev468896.app500418.PlaylistManager.extra.DESCRIPTIONS_RES_ID";

	/**
	 * The "trackTypes" intent extra is the resource id of a String array
	 * specifying the track types of the tracks to be played.
	 */
	public static final String EXTRA_TRACK_TYPES_RES_ID =
			"com.mivorio.dev468896.app500418.PlaylistManager.extra.TRACK_TYPES_RES_ID";

	/**
	 * The "maxAgeMillisecs" intent extra.
	 * 
	 * If the playlist file is older than this amount of time then it won't be
	 * loaded.  Note, however, that if this amount of time is zero then the
	 * playlist is always loaded.
	 */
	public static final String EXTRA_MAX_AGE_MILLISECS = 
			"com.mivorio.dev468896.app500418.PlaylistManager.extra.MAX_AGE_MILLISECS";

	/**
	 * The "status" intent extra, is a string representation of one of the enumerated
	 * PlaylistStatus values.
	 */
	public static final String EXTRA_STATUS =
			"com.mivorio.dev468896.app500418.PlaylistManager.extra.STATUS";
	
	/**
	 * The "playlistId" intent extra is the id of the playlist.
	 */
	public static final String EXTRA_PLAYLIST_ID =
			"com.mivorio.dev468896.app500418.PlaylistManager.extra.PLAYLIST_ID";
	
	private static final String PREF_STATUS = "STATUS";

	/**
	 * Set on the main thread in onStartCommand and read on the handler thread. Once true it is
	 * never reset for this service instance.
	 */
	private volatile boolean cancelled;
	/**
	 * Mirrored into SharedPreferences by setStatus, so readStatus can report it without a reference
	 * to the service.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	private volatile Playlist.PlaylistLoader loadTask;
	private volatile Playlist.PlaylistExpander expandTask;

	private LocalBroadcastManager broadcaster;

	public Podcast_1604905449_e3a1aac9ac_PlaylistManager() {
		super("Podcast_1604905449_e3a1aac9ac_PlaylistManager");
	}

	/**
	 * Creates an intent that starts this service to load the playlist from
	 * the given file, regardless of the file's age.
	 *
	 * @see IntentService
	 */
	static Intent createLoadIntent(Context context,
			String filename
			) {
		// Explicit component intent. A max age of 0 makes loadPlaylist skip the age check.
		Intent intent = new Intent(ACTION_LOAD, null, context,
				Podcast_1604905449_e3a1aac9ac_PlaylistManager.class);
		intent.putExtra(EXTRA_FILENAME, filename);
		intent.putExtra(EXTRA_MAX_AGE_MILLISECS, (long)0);
		
		return intent;
	}

	/**
	 * Loads the specified playlist.
	 * @param filename the name of the file containing the playlist.
	 * @param maxAgeMillisecs the maximum age of the playlist file, or zero to
	 * load it regardless of its age.
	 */
	private Playlist loadPlaylist(String filename, long maxAgeMillisecs) {
		Playlist playlist = null;

		loadTask = new Playlist.PlaylistLoader();
		if (loadTask != null) {
			try {
				// Taken before open, so the age is measured against the start of the load.
				long millisecs = System.currentTimeMillis();
				loadTask.load(this, filename);
				if (!(loadTask.isCancelled() || loadTask.isFailed())) {
					// Check the age of the cached playlist.
					long age = millisecs - loadTask.timestamp;
					// If the playlist is not older than max age, then load
					// it.  Otherwise, abort loading.
					if (maxAgeMillisecs <= 0L || (age >= 0L && age <= maxAgeMillisecs)) {
						playlist = loadTask.getPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
						
						// AudioService is told before onHandleIntent publishes the playlist in
						// sCurrentPlaylist.
						AudioService.onPlaylistLoaded(playlist);
					} else
						setStatus(PlaylistStatus.STALE);
				}
			} catch (FileNotFoundException e) {
				// This must stay ahead of the IOException catch, since FileNotFoundException is a
				// subclass of it.
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		// Null on stale, missing, unreadable, failed or cancelled loads. The status set here tells
		// them apart.
		return playlist;
	}
	
	static Playlist getCurrentPlaylist() {
		return sCurrentPlaylist;
	}
	
	static void setCurrentPlaylist(Playlist playlist) {
		sCurrentPlaylist = playlist;
	}

	/**
	 * valueOf throws IllegalArgumentException if the stored name is no longer a PlaylistStatus
	 * constant.
	 */
	static PlaylistStatus readStatus(ContextWrapper context) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		SharedPreferences prefs = context.getSharedPreferences(
				PREFIX + "PlaylistManager",
				MODE_PRIVATE
				);
		
		if (prefs != null && prefs.contains(PREF_STATUS)) {
			String name = prefs.getString(PREF_STATUS, PlaylistStatus.UNKNOWN.name());
			status = PlaylistStatus.valueOf(name);
		}
		
		return status;
	}

	/**
	 * EXPANDING counts as loading here, and also in isSavingOrExpanding.
	 */
	static boolean isLoadingOrExpanding(ContextWrapper context) {
		PlaylistStatus status = readStatus(context);
		return (status == PlaylistStatus.LOADING
				|| status == PlaylistStatus.EXPANDING);
	}

	static boolean isExpanding(ContextWrapper context) {
		return readStatus(context) == PlaylistStatus.EXPANDING;
	}

	static boolean isSavingOrExpanding(ContextWrapper context) {
		PlaylistStatus status = readStatus(context);
		return (status == PlaylistStatus.SAVING
				|| status == PlaylistStatus.EXPANDING);
	}

	@Override
	public void onCreate() {
		super.onCreate();
		
		broadcaster = LocalBroadcastManager.getInstance(this);
	}

	@Override
	public void onDestroy() {
		// While saving, loadTask holds the writer created in savePlaylist, so it is not marked
		// cancelled.
		if (this.status != PlaylistStatus.SAVING
				&& loadTask != null && (loadTask.isPending() || loadTask.isRunning()))
			loadTask.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
		if (expandTask != null && (expandTask.isPending() || expandTask.isRunning()))
			expandTask.cancel();
		super.onDestroy();
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			final String action = intent.getAction();
			if (ACTION_LOAD.equals(action)) {
				// Set before the filename is checked, so an empty filename still goes LOADING then
				// ERROR_LOADING.
				setStatus(PlaylistStatus.LOADING);

				final String filename = intent.getStringExtra(EXTRA_FILENAME);
				// Defaults to one day when absent. createLoadIntent always passes 0.
				final long maxAgeMillisecs = intent.getLongExtra(
						EXTRA_MAX_AGE_MILLISECS,
						DateUtils.DAY_IN_MILLIS
						);
				
				if (!(filename == null || "".equals(filename))) {
					Playlist playlist = loadPlaylist(filename, maxAgeMillisecs);
					// Cancellation wins over a result, so a playlist read just before cancel is
					// neither published nor broadcast.
					if (cancelled || (loadTask != null && loadTask.isCancelled())
							|| (expandTask != null && expandTask.isCancelled())) {
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
					} else if (playlist != null) {
						if (playlist != null) {
							final Intent localIntent = new Intent();
							localIntent.setAction(BROADCAST_PLAYLIST_LOADED);
							localIntent.addCategory(Intent.CATEGORY_DEFAULT);

							sCurrentPlaylist = playlist;
							localIntent.putExtra(EXTRA_FILENAME, filename);
							localIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);

							broadcaster.sendBroadcast(localIntent);
						}
					} else {
						final Intent localIntent = new Intent();
						localIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
						localIntent.addCategory(Intent.CATEGORY_DEFAULT);
						// Carries whatever status loadPlaylist left.
						localIntent.putExtra(EXTRA_STATUS, status.name());
						localIntent.putExtra(EXTRA_FILENAME, filename);

						broadcaster.sendBroadcast(localIntent);
					}
				} else {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				}
			} else if (ACTION_EXPAND.equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);

				Playlist source = sCurrentPlaylist;
				if (source != null) {
					// Kept for the error broadcasts below, which run even when nothing was built.
					String playlistId = source.id;
					// A missing extra gives 0, which getStringArray rejects with
					// Resources.NotFoundException.
					final int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
					final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
					final int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
					final int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
					final String filename = intent.getStringExtra(EXTRA_FILENAME);
					// A null filename passes this test. savePlaylist then reports ERROR_SAVING.
					final boolean saveAfterExpanding = !"".equals(filename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);

					Playlist playlist = null;
					if (cancelled) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, source.id);
						return;
					} else {
						final Resources resources = getResources();
						if (resources != null) {
							// Metadata is copied from the source, and only the tracks come from
							// the resource arrays.
							expandTask = new Playlist.PlaylistExpander(source.id, source.title);
							if (expandTask != null) {
								final String[] files = resources.getStringArray(filesResId);
								final String[] titles = resources.getStringArray(titlesResId);
								final String[] descriptions = resources.getStringArray(descriptionsResId);
								final String[] trackTypes = resources.getStringArray(trackTypesResId);
								expandTask.description = source.description;
								expandTask.author = source.author;
								expandTask.imageUrl = source.imageUrl;
								expandTask.link = source.link;
								expandTask.activityClassName = source.activityClassName;
								playlist = expandTask.addTracks(files, titles, descriptions, trackTypes).build();
							}
						}
					}
					if (expandTask != null && expandTask.isCancelled()) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlistId);
					} else if (playlist != null) {
						setStatus(PlaylistStatus.EXPANDED);
						
						// AudioService receives the source, before sCurrentPlaylist switches to
						// the expanded playlist.
						AudioService.onPlaylistExpanded(source);
						
						if (playlist != null) {
							Intent localIntent = new Intent();
							localIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
							localIntent.addCategory(Intent.CATEGORY_DEFAULT);

							sCurrentPlaylist = playlist;
							localIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);

							broadcaster.sendBroadcast(localIntent);
						}

						// Runs after the EXPANDED broadcast, so status then moves on to SAVED or
						// ERROR_SAVING.
						if (saveAfterExpanding)
							savePlaylist(playlist, filename);
					} else {
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, playlistId);
					}
				} else {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				}
			} else if (ACTION_SAVE.equals(action)) {
				setStatus(PlaylistStatus.SAVING);
				// Saves whatever is current. A null playlist or filename ends in ERROR_SAVING.
				savePlaylist(
						sCurrentPlaylist,
						intent.getStringExtra(EXTRA_FILENAME)
						);
			} else if (ACTION_CANCEL.equals(action)) {
				// Cancelling is handled in onStartCommand.
			}
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Runs on the main thread, so a cancel reaches the running task while onHandleIntent is
		// busy. The cancel intent is still passed to super, and onHandleIntent ignores it.
		if (intent != null) {
			final String action = intent.getAction();
			if (ACTION_CANCEL.equals(action)) {
				cancelled = true;
				if (loadTask != null)
					loadTask.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
				if (expandTask != null)
					expandTask.cancel();
				stopSelf();
			}
		}
		return super.onStartCommand(intent, flags, startId);
	}
	
	private void savePlaylist(Playlist playlist, String filename) {
		// Null or empty input skips the write and falls through to the error broadcast.
		if (playlist != null && filename != null && !"".equals(filename)) {
			setStatus(PlaylistStatus.SAVING);

			loadTask = new Playlist.PlaylistLoader(playlist);
			if (loadTask == null)
				return;
			try {
				loadTask.save(this, filename);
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

	private void putStatus(String preference, PlaylistStatus status) {
		SharedPreferences prefs = getSharedPreferences(
				PREFIX + "PlaylistManager",
				MODE_PRIVATE
				);
		
		if (prefs != null) {
			final SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString(preference, status.name());
				// commit writes synchronously, so readStatus sees the new status before the
				// broadcast that follows it.
				editor.commit();
			}
		}
	}

	private void setStatus(PlaylistStatus status) {
		this.status = status;
		putStatus(PREF_STATUS, status);
	}

	private void broadcastSaved(String filename) {
		final Intent savedIntent = new Intent();
		savedIntent.setAction(BROADCAST_PLAYLIST_SAVED);
		savedIntent.addCategory(Intent.CATEGORY_DEFAULT);
		savedIntent.putExtra(EXTRA_FILENAME, filename);
		broadcaster.sendBroadcast(savedIntent);
	}

	private void broadcastError(String filename, String playlistId) {
		Intent localIntent = new Intent();
		localIntent.setAction(BROADCAST_ERROR);
		localIntent.addCategory(Intent.CATEGORY_DEFAULT);
		// Reports the current status, so callers set the status before calling this.
		localIntent.putExtra(EXTRA_STATUS, status.name());
		if (filename != null)
			localIntent.putExtra(EXTRA_FILENAME, filename);
		if (playlistId != null)
			localIntent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		broadcaster.sendBroadcast(localIntent);
	}
}
