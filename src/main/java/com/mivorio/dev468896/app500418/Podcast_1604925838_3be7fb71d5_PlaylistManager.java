/*
 * Loads, expands and saves playlists on the IntentService worker thread, reporting each outcome
 * through local broadcasts. Every status change is also written to SharedPreferences, so other
 * components can poll it through readStatus and the is… helpers. onHandleIntent dispatches LOAD,
 * EXPAND and SAVE. CANCEL is acted on in onStartCommand on the main thread, which sets the
 * cancelled flag and marks the live loader and expander. The loaded or expanded playlist is held
 * in the static currentPlaylist, which EXPAND and SAVE read. A LOAD or setCurrentPlaylist must
 * therefore come before them.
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

public class Podcast_1604925838_3be7fb71d5_PlaylistManager extends IntentService {
	private static final String ACTION_ROOT_PREFIX = "com.mivorio.dev468896.app500418.Podcast_1604925838_3be7fb71d5.PlaylistManager";

	private static final String ACTION_PREFIX = ACTION_ROOT_PREFIX + ".";

	/**
	 * Extra keys use this prefix, while actions, broadcasts and the preferences file use
	 * ACTION_ROOT_PREFIX.
	 */
	private static final String INT_PREFIX = "com.mivorio.dev468896.app500418.PlaylistManager";

	private static final String INT_PREFIX2 = INT_PREFIX + ".";

	public static final String ACTION_LOAD = ACTION_PREFIX + "action.LOAD";
	public static final String ACTION_CANCEL = ACTION_PREFIX + "action.CANCEL";

	public static final String ACTION_EXPAND = ACTION_PREFIX + "action.EXPAND";
	public static final String ACTION_SAVE = ACTION_PREFIX + "action.SAVE";

	private static final String BROADCAST_PREFIX = ACTION_PREFIX + "broadcast.";

	public static final String ACTION_PLAYLIST_LOADED = BROADCAST_PREFIX + "PLAYLIST_LOADED";

	public static final String ACTION_PLAYLIST_SAVED = BROADCAST_PREFIX + "PLAYLIST_SAVED";

	public static final String ACTION_PLAYLIST_EXPANDED = BROADCAST_PREFIX + "PLAYLIST_EXPANDED";

	public static final String ACTION_PLAYLIST_NOT_LOADED = BROADCAST_PREFIX + "PLAYLIST_NOT_LOADED";

	public static final String ACTION_ERROR = BROADCAST_PREFIX + "ERROR";

	public static final String EXTRA_FILENAME = INT_PREFIX2 + "extra.FILENAME";

	public static final String EXTRA_PLAYLIST_ID = INT_PREFIX2 + "extra.PLAYLIST_ID";

	public static final String EXTRA_MAX_AGE_MILLISECS = INT_PREFIX2 + "extra.MAX_AGE_MILLISECS";

	public static final String EXTRA_SAVE_AFTER_EXPANDING = INT_PREFIX2 + "extra.SAVE_AFTER_EXPANDING";

	public static final String EXTRA_FILES_RES_ID = INT_PREFIX2 + "extra.FILES_RES_ID";

	public static final String EXTRA_TITLES_RES_ID = INT_PREFIX2 + "extra.TITLES_RES_ID";

	public static final String EXTRA_DESCRIPTIONS_RES_ID = INT_PREFIX2 + "extra.DESCRIPTIONS_RES_ID";

	/**
	 * Private, so code outside this class cannot name this key. EXPAND reads it with a default of
	 * 0.
	 */
	private static final String EXTRA_TRACK_TYPES_RES_ID = INT_PREFIX2 + "extra.TRACK_TYPES_RES_ID";

	public static final String EXTRA_STATUS = INT_PREFIX2 + "extra.STATUS";

	private static final String PREFERENCES_FILE = ACTION_ROOT_PREFIX;

	private static final String KEY_STATUS = "STATUS";

	private android.support.v4.content.LocalBroadcastManager broadcastManager;

	/**
	 * Volatile because onStartCommand and onDestroy run on the main thread while onHandleIntent
	 * uses these on the worker thread.
	 */
	private volatile Playlist.PlaylistLoader playlistLoader;

	private volatile Playlist.PlaylistExpander playlistExpander;

	/**
	 * Set by CANCEL in onStartCommand and read by the LOAD and EXPAND branches.
	 */
	private volatile boolean cancelled;

	/**
	 * Static, so it outlives the service instance, which IntentService stops once its queue
	 * drains.
	 */
	private static Playlist currentPlaylist;

	/**
	 * In-memory copy of the persisted status; broadcastError sends its name.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

	public Podcast_1604925838_3be7fb71d5_PlaylistManager() {
		super("Podcast_1604925838_3be7fb71d5_PlaylistManager");
	}

	/**
	 * Without the max-age extra, onHandleIntent would default to one day.
	 */
	static Intent createLoadIntent(Context context, String filename) {
		Intent result = new Intent(ACTION_LOAD, null, context, Podcast_1604925838_3be7fb71d5_PlaylistManager.class);
		result.putExtra(EXTRA_FILENAME, filename);

		// A max age of 0 means the file is used whatever its age.
		result.putExtra(EXTRA_MAX_AGE_MILLISECS, 0l);

		return result;
	}

	/**
	 * Returns a playlist only when the file is fresh enough. Stale, missing and unreadable files
	 * set their status and return null. A cancelled or failed load leaves the status at LOADING.
	 */
	private Playlist loadPlaylist(String filename, long maxAgeInMilliSecs) {
		Playlist result = null;

		// Stored in the field so that CANCEL and onDestroy can mark this load as cancelled while
		// it runs.
		playlistLoader = new Playlist.PlaylistLoader();

		if (playlistLoader != null) {
			try {
				// Taken before the load, so the time the load takes does not add to the file's
				// age.
				long now = System.currentTimeMillis();

				playlistLoader.load(this, filename);

				// Cancelled or failed: the status is left as it is.
				if (playlistLoader.isCancelled() || playlistLoader.isFailed()) {
					// no-op
				}
				else {

					// The file is only used if it is recent enough for the supplied max age, or if the max age is
					// zero or less (any age will do).
					long fileAgeInMilliSecs = now - playlistLoader.timestamp;

					// Example: a max age of 86400000 (one day) and a file modified two hours ago
					// gives an age of 7200000, so the file is FRESH. A negative age, with
					// timestamp after now, counts as STALE.
					if (maxAgeInMilliSecs <= 0l
							|| (fileAgeInMilliSecs >= 0l && fileAgeInMilliSecs <= maxAgeInMilliSecs)) {
						result = playlistLoader.getPlaylist(this);
						setStatus(PlaylistStatus.FRESH);

						// AudioService is told before onHandleIntent sends the PLAYLIST_LOADED
						// broadcast.
						AudioService.onPlaylistLoaded(result);
					}
					else {
						setStatus(PlaylistStatus.STALE);
					}
				}
			}
			catch (FileNotFoundException e) {
				setStatus(PlaylistStatus.NOT_FOUND);
			}
			catch (IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		return result;
	}

	/**
	 * Returns UNKNOWN when nothing has been saved yet. Enum valueOf throws
	 * IllegalArgumentException if the stored string is not a constant name.
	 */
	static PlaylistStatus readStatus(ContextWrapper cw) {
		PlaylistStatus result = PlaylistStatus.UNKNOWN;

		SharedPreferences prefs = cw.getSharedPreferences(PREFERENCES_FILE, Context.MODE_PRIVATE);
		if (prefs != null && prefs.contains(KEY_STATUS)) {
			String status = prefs.getString(KEY_STATUS, PlaylistStatus.UNKNOWN.name());
			result = PlaylistStatus.valueOf(status);
		}
		return result;
	}

	public static String getActionPrefix() {
		return ACTION_PREFIX;
	}

	static void setCurrentPlaylist(Playlist rhs) {
		currentPlaylist = rhs;
	}

	/**
	 * A null playlist or a null or empty filename gives ERROR_SAVING plus an error broadcast.
	 * Otherwise the status moves SAVING to SAVED with a saved broadcast, or to ERROR_SAVING on
	 * IOException.
	 */
	private void savePlaylist(Playlist playlist, String filename) {
		if (playlist == null || filename == null || "".equals(filename)) {
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
		}
		else {

			setStatus(PlaylistStatus.SAVING);

			// Replaces the loader field. onDestroy leaves this loader alone while the status is
			// SAVING.
			playlistLoader = new Playlist.PlaylistLoader(playlist);

			if (playlistLoader != null) {
				try {
					playlistLoader.save(this, filename);

					setStatus(PlaylistStatus.SAVED);

					broadcastPlaylistSaved(filename);
				}
				catch (IOException e) {
					e.printStackTrace();
					setStatus(PlaylistStatus.ERROR_SAVING);
					broadcastError(filename, null);
				}
			}
		}
	}

	/**
	 * Keeps the in-memory and persisted status in step; each call writes preferences on the
	 * calling thread.
	 */
	private void setStatus(PlaylistStatus rhs) {
		status = rhs;
		putStatus(KEY_STATUS, rhs);
	}

	private void broadcastPlaylistSaved(String filename) {
		Intent intent = new Intent();
		intent.setAction(ACTION_PLAYLIST_SAVED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_FILENAME, filename);
		broadcastManager.sendBroadcast(intent);
	}

	private void putStatus(String key, PlaylistStatus rhs) {
		SharedPreferences prefs = getSharedPreferences(PREFERENCES_FILE, Context.MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString(key, rhs.name());
				// commit writes synchronously, so readStatus sees the new value once setStatus
				// returns.
				editor.commit();
			}
		}
	}

	/**
	 * Reports the current status, so callers set the status first. A null filename or id is simply
	 * left out of the intent.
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
		broadcastManager.sendBroadcast(intent);
	}

	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}

	static boolean isExpanding(ContextWrapper cw) {
		return readStatus(cw) == PlaylistStatus.EXPANDING;
	}

	/**
	 * These helpers read the persisted value, so they work from any component without binding to
	 * the service.
	 */
	static boolean isLoadingOrExpanding(ContextWrapper cw) {
		PlaylistStatus status = readStatus(cw);
		return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
	}

	static boolean isSavingOrExpanding(ContextWrapper cw) {
		PlaylistStatus status = readStatus(cw);
		return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Broadcasts reach only receivers registered with LocalBroadcastManager in this process.
		broadcastManager = android.support.v4.content.LocalBroadcastManager.getInstance(this);
	}

	@Override
	public void onDestroy() {
		// A save in progress is left to finish.
		if (status != PlaylistStatus.SAVING && playlistLoader != null
				&& (playlistLoader.isPending() || playlistLoader.isRunning())) {
			playlistLoader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
		}
		if (playlistExpander != null && (playlistExpander.isPending() || playlistExpander.isRunning())) {
			playlistExpander.cancel();
		}
		super.onDestroy();
	}

	@Override
	protected void onHandleIntent(Intent rhs) {
		if (rhs != null) {

			String action = rhs.getAction();

			if (ACTION_LOAD.equals(action)) {
				setStatus(PlaylistStatus.LOADING);

				String filename = rhs.getStringExtra(EXTRA_FILENAME);

				// The one-day default applies only to LOAD intents built without the extra;
				// createLoadIntent always sends 0.
				long maxAgeMilliSecs = rhs.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 86400000l);

				if (filename == null || "".equals(filename)) {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				}
				else {
					Playlist playlist = loadPlaylist(filename, maxAgeMilliSecs);

					// Checked after the load returns, so a cancel that arrives mid-load wins even
					// if a playlist was produced. A cancelled expander also counts.
					boolean wasCancelled = cancelled
							|| (playlistLoader != null && playlistLoader.isCancelled())
							|| (playlistExpander != null && playlistExpander.isCancelled());

					if (wasCancelled) {
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
					}
					// Receivers obtain the loaded playlist via getCurrentPlaylist().
					else if (playlist != null) {

						Intent intent = new Intent();
						intent.setAction(ACTION_PLAYLIST_LOADED);
						intent.addCategory(Intent.CATEGORY_DEFAULT);

						// Set before the broadcast, so receivers calling getCurrentPlaylist see
						// the new playlist.
						currentPlaylist = playlist;

						intent.putExtra(EXTRA_FILENAME, filename);
						intent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);

						broadcastManager.sendBroadcast(intent);
					}
					else {
						Intent intent = new Intent();
						intent.setAction(ACTION_PLAYLIST_NOT_LOADED);
						intent.addCategory(Intent.CATEGORY_DEFAULT);
						// The status tells receivers why no playlist came back: STALE, NOT_FOUND,
						// ERROR_LOADING, or LOADING when the loader failed without an exception.
						intent.putExtra(EXTRA_STATUS, status.name());
						intent.putExtra(EXTRA_FILENAME, filename);
						broadcastManager.sendBroadcast(intent);
					}
				}
			}
			else if (ACTION_EXPAND.equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);

				Playlist playlist;

				String oldPlaylistId = null;

				// Read once, so the same playlist is used throughout.
				Playlist oldPlaylist = currentPlaylist;

				if (oldPlaylist == null) {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
					playlist = null;
				}
				else {
					oldPlaylistId = oldPlaylist.id;

					// A missing extra leaves 0, and Resources.getStringArray(0) throws
					// Resources.NotFoundException, so callers must supply all four ids.
					int filesResId = rhs.getIntExtra(EXTRA_FILES_RES_ID, 0);

					int titlesResId = rhs.getIntExtra(EXTRA_TITLES_RES_ID, 0);

					int descriptionsResId = rhs.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);

					int trackTypesResId = rhs.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);

					String filename = rhs.getStringExtra(EXTRA_FILENAME);
					boolean saveAfterExpanding = false;
					// A null filename also passes this check; savePlaylist then reports
					// ERROR_SAVING.
					boolean havePlaylistFileForSaving = !"".equals(filename);
					if (havePlaylistFileForSaving) {
						saveAfterExpanding = rhs.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
					}

					// Cancelled by a CANCEL intent.
					if (cancelled) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, oldPlaylistId);
						playlist = null;
						// Returns straight away, skipping the result handling below.
						return;
					}
					else if (oldPlaylist != null) {

						Resources resources = getResources();
						if (resources == null) {
							playlist = null;
						}
						else {
							// Stored in the field so that CANCEL and onDestroy can reach it during
							// the build.
							playlistExpander = new Playlist.PlaylistExpander(oldPlaylist.id,
								oldPlaylist.title);
							if (playlistExpander == null) {
								playlist = null;
							}
							else {
								String[] preInstalledAffiliatedPlaylists = resources.getStringArray(filesResId);
								String[] affiliateTitles = resources.getStringArray(titlesResId);
								String[] affiliateDescriptions = resources.getStringArray(descriptionsResId);
								String[] affiliateTrackTypes = resources.getStringArray(trackTypesResId);

								// The expander takes over the settings of the playlist being expanded.
								playlistExpander.author = oldPlaylist.author;
								playlistExpander.imageUrl = oldPlaylist.imageUrl;
								playlistExpander.description = oldPlaylist.description;
								playlistExpander.link = oldPlaylist.link;
								playlistExpander.activityClassName = oldPlaylist.activityClassName;

								// The four arrays are passed together as parallel lists of files,
								// titles, descriptions and track types.
								playlist = playlistExpander.addTracks(preInstalledAffiliatedPlaylists, affiliateTitles,
										affiliateDescriptions, affiliateTrackTypes).build();
							}
						}
					}
					else {
						playlist = null;
					}
					// A cancel during the build takes priority over a playlist that was built
					// anyway.
					if (playlistExpander != null && playlistExpander.isCancelled()) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, oldPlaylistId);
					}
					else if (playlist != null) {

						setStatus(PlaylistStatus.EXPANDED);

						// Receives the old playlist, before currentPlaylist is replaced.
						AudioService.onPlaylistExpanded(oldPlaylist);

						Intent intent = new Intent();
						intent.setAction(ACTION_PLAYLIST_EXPANDED);
						intent.addCategory(Intent.CATEGORY_DEFAULT);
						currentPlaylist = playlist;

						intent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);

						broadcastManager.sendBroadcast(intent);

						if (saveAfterExpanding) {
							// Runs on the same thread after the EXPANDED broadcast, so the status
							// goes EXPANDED, then SAVING, then SAVED or ERROR_SAVING.
							savePlaylist(playlist, filename);
						}

					}
					else {
						setStatus(PlaylistStatus.ERROR_EXPANDING);

						broadcastError(null, oldPlaylistId);
					}
				}
			}
			else if (ACTION_SAVE.equals(action)) {

				setStatus(PlaylistStatus.SAVING);

				// Saves whatever currentPlaylist holds; when none is set, savePlaylist reports
				// ERROR_SAVING.
				savePlaylist(currentPlaylist, rhs.getStringExtra(EXTRA_FILENAME));
			}
			else if (ACTION_CANCEL.equals(action)) {
				// Handled in onStartCommand().
			}
		}
	}

	@Override
	public int onStartCommand(Intent rhs, int flags, int startId) {
		if (rhs != null) {

			String action = rhs.getAction();

			if (ACTION_CANCEL.equals(action)) {
				cancelled = true;
				if (playlistLoader != null) {
					playlistLoader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
				}
				if (playlistExpander != null) {
					playlistExpander.cancel();
				}
				// Asks the service to stop, which leads to onDestroy and its own cancellation
				// checks.
				stopSelf();
			}
		}
		return super.onStartCommand(rhs, flags, startId);
	}
}
