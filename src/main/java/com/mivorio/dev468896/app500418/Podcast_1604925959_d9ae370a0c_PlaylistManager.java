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
 * Runs as an IntentService, so queued intents are handled one at a time on a worker thread. Cancel
 * is read in onStartCommand, which can reach a job already running, and so the cancel flags and
 * status are volatile.
 */
public class Podcast_1604925959_d9ae370a0c_PlaylistManager extends IntentService {
	/**
	 * This is also the SharedPreferences file name that status is stored in, so renaming it loses
	 * any saved status.
	 */
	protected static final String ACTION_PREFIX = "com.mivorio.dev468896.app500418.Podcast_1604925959_d9ae370a0c.PlaylistManager";
	// extras use a shorter prefix than the actions
	private static final String EXTRA_PREFIX = "com.mivorio.dev468896.app500418.PlaylistManager";
	// startService() local intent actions
	private static final String ACTION_LOAD   = ACTION_PREFIX + ".action.LOAD";   // load a playlist
	private static final String ACTION_EXPAND = ACTION_PREFIX + ".action.EXPAND"; // expand the current playlist
	private static final String ACTION_SAVE   = ACTION_PREFIX + ".action.SAVE";   // save the current playlist
	private static final String ACTION_CANCEL = ACTION_PREFIX + ".action.CANCEL"; // cancel the requested action
	// startService() extras
	protected static final String EXTRA_MAX_AGE_MILLISECS = EXTRA_PREFIX + ".extra.MAX_AGE_MILLISECS"; // load: max file age allowed
	protected static final String EXTRA_FILES_RES_ID = EXTRA_PREFIX + ".extra.FILES_RES_ID";       // expand: files array resource id
	protected static final String EXTRA_TITLES_RES_ID = EXTRA_PREFIX + ".extra.TITLES_RES_ID";      // expand: titles array resource id
	protected static final String EXTRA_DESCRIPTIONS_RES_ID = EXTRA_PREFIX + ".extra.DESCRIPTIONS_RES_ID"; // expand: descriptions array resource id
	protected static final String EXTRA_TRACK_TYPES_RES_ID = EXTRA_PREFIX + ".extra.TRACK_TYPES_RES_ID";  // expand: track types array resource id
	protected static final String EXTRA_SAVE_AFTER_EXPANDING = EXTRA_PREFIX + ".extra.SAVE_AFTER_EXPANDING"; // expand: save the playlist to a file afterwards?
	protected static final String EXTRA_FILENAME = EXTRA_PREFIX + ".extra.FILENAME"; // load, save, expand(optional): load from or save to file name
	// broadcast action and extras
	private static final String ACTION_PLAYLIST_LOADED   = ACTION_PREFIX + ".broadcast.PLAYLIST_LOADED";
	private static final String ACTION_PLAYLIST_NOT_LOADED = ACTION_PREFIX + ".broadcast.PLAYLIST_NOT_LOADED";
	private static final String ACTION_PLAYLIST_EXPANDED = ACTION_PREFIX + ".broadcast.PLAYLIST_EXPANDED";
	private static final String ACTION_PLAYLIST_SAVED = ACTION_PREFIX + ".broadcast.PLAYLIST_SAVED";
	private static final String ACTION_ERROR = ACTION_PREFIX + ".broadcast.ERROR";
	protected static final String EXTRA_STATUS = EXTRA_PREFIX + ".extra.STATUS";
	protected static final String EXTRA_PLAYLIST_ID = EXTRA_PREFIX + ".extra.PLAYLIST_ID";
	// playlist currently in memory
	private static Playlist currentPlaylist;
	// keep track of busy loader/expander
	private volatile Playlist.PlaylistLoader loader;
	private volatile Playlist.PlaylistExpander expander;
	// set when a cancel request arrives
	private volatile boolean cancelled;
	/**
	 * This mirrors the "STATUS" preference. Other components read the preference through
	 * readStatus, not this field.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	// for sending local broadcasts, to this app only
	private LocalBroadcastManager broadcastManager;
	/**
	 * Creates the service that manages playlists.
	 */
	public Podcast_1604925959_d9ae370a0c_PlaylistManager() {
		super("Podcast_1604925959_d9ae370a0c_PlaylistManager");
	}

	/**
	 * Static method to create and return an intent that loads the playlist specified in a filename.
	 * @param context The context in which to create the intent.
	 * @param filename The filename of a saved playlist file.
	 */
	static Intent createLoadIntent(Context context, String filename) {
		Intent intent = new Intent(ACTION_LOAD, null, context, Podcast_1604925959_d9ae370a0c_PlaylistManager.class);
		intent.putExtra(EXTRA_FILENAME, filename);
		// A max age of 0 turns off the age check. An intent without this extra gets 24*60*60*1000
		// = 86,400,000 ms instead.
		intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
		return intent;
	}

	/**
	 * Loads a playlist from the specified local file.
	 * @param filename The filename from which to load the playlist.
	 * @param maxAgeMillisecs If >0, returns no playlist if local file is older than this age in milliseconds.
	 */
	private Playlist loadPlaylist(String filename, long maxAgeMillisecs) {
		// Returns null when the load is cancelled, fails, the file is stale, or an exception is
		// caught. Status is left as is on cancel or failure.
		Playlist playlist = null;
		// set up the loader object
		loader = new Playlist.PlaylistLoader();
		if (loader != null) {
			try {
				long loadRequestTime = System.currentTimeMillis();
				// load the local file
				loader.load(this, filename);
				if (!loader.isCancelled() && !loader.isFailed()) {
					// if not cancelled and no error
					long ageMillisecs = loadRequestTime - loader.timestamp;
					// A negative age means the file's timestamp is later than the request, and it
					// counts as stale. For example, with a max of 86,400,000 ms, a file written 25
					// h earlier has an age of 90,000,000 ms and is rejected.
					if (maxAgeMillisecs > 0 && (ageMillisecs < 0 || ageMillisecs > maxAgeMillisecs)) {
						// local file is too old
						setStatus(PlaylistStatus.STALE);
					}
					else {
						// create the playlist from the data returned
						playlist = loader.getPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
						AudioService.onPlaylistLoaded(playlist);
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
		return playlist;
	}

	/**
	 * Gets the current playlist status from shared preferences.
	 * @param context The context from which to get shared preferences.
	 */
	static PlaylistStatus readStatus(ContextWrapper context) {
		PlaylistStatus result = PlaylistStatus.UNKNOWN;
		SharedPreferences sharedPrefs = context.getSharedPreferences(ACTION_PREFIX, Context.MODE_PRIVATE);
		if (sharedPrefs != null && sharedPrefs.contains("STATUS")) {
			// valueOf throws IllegalArgumentException if the stored name is no longer a
			// PlaylistStatus constant.
			result = PlaylistStatus.valueOf(sharedPrefs.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
		}
		return result;
	}

	public static String getActionPrefix() {
		return ACTION_PREFIX + ".";
	}

	/**
	 * Sets the current playlist live in memory.
	 * @param playlist The new playlist to use.
	 */
	static void setCurrentPlaylist(Playlist playlist) {
		currentPlaylist = playlist;
	}

	/**
	 * Saves a playlist to a local file.
	 * @param playlist The playlist to save.
	 * @param filename The filename to which to save the playlist.
	 */
	private void savePlaylist(Playlist playlist, String filename) {
		// A null playlist, a null filename or an empty filename falls through to ERROR_SAVING and
		// an error broadcast, as an IOException does. Only a successful save returns early.
		if (playlist == null || filename == null || "".equals(filename)) {
			// don't have enough information to save
		}
		else {
			// update status with saving
			setStatus(PlaylistStatus.SAVING);
			// set up the saver object
			loader = new Playlist.PlaylistLoader(playlist);
			if (loader == null) {
				return;
			}
			try {
				// now finally save the local file
				loader.save(this, filename);
				setStatus(PlaylistStatus.SAVED);
				broadcastPlaylistSaved(filename);
				return;
			}
			catch (IOException e) {
				e.printStackTrace();
			}
		}
		setStatus(PlaylistStatus.ERROR_SAVING);
		broadcastError(filename, null);
	}

	/**
	 * Helper method for updating status.
	 * @param status The new status.
	 */
	private void setStatus(PlaylistStatus status) {
		// Both the field and the preference are updated, so in-process readers and readStatus
		// agree.
		this.status = status;
		saveStatus("STATUS", status);
	}

	private void broadcastPlaylistSaved(String filename) {
		Intent intent = new Intent();
		intent.setAction(ACTION_PLAYLIST_SAVED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_FILENAME, filename);
		broadcastManager.sendBroadcast(intent);
	}

	/**
	 * Helper method for saving status.
	 * @param prefKey The preference key under which to save the status.
	 * @param status The status to save.
	 */
	private void saveStatus(String prefKey, PlaylistStatus status) {
		SharedPreferences sharedPrefs = getSharedPreferences(ACTION_PREFIX, Context.MODE_PRIVATE);
		if (sharedPrefs != null) {
			SharedPreferences.Editor editor = sharedPrefs.edit();
			if (editor != null) {
				editor.putString(prefKey, status.name());
				// commit() writes synchronously, so the status is stored before the next step
				// runs.
				editor.commit();
			}
		}
	}

	private void broadcastError(String filename, String playlistId) {
		Intent intent = new Intent();
		intent.setAction(ACTION_ERROR);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_STATUS, status.name());
		if (filename != null)
			intent.putExtra(EXTRA_FILENAME, filename);
		if (playlistId != null)
			intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		broadcastManager.sendBroadcast(intent);
	}

	/**
	 * Returns the current playlist in memory or null if no current playlist exists.
	 */
	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}

	/**
	 * Returns whether the playlist is being expanded.
	 */
	static boolean isExpanding(ContextWrapper context) {
		return (readStatus(context) == PlaylistStatus.EXPANDING) ? true : false;
	}

	static boolean isLoadingOrExpanding(ContextWrapper context) {
		PlaylistStatus status = readStatus(context);
		return ((status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING)) ? true : false;
	}

	static boolean isSavingOrExpanding(ContextWrapper context) {
		PlaylistStatus status = readStatus(context);
		return ((status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING)) ? true : false;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		broadcastManager = LocalBroadcastManager.getInstance(this);
	}

	/**
	 * The loader field also holds the saver, so it is not cancelled while SAVING and a file write
	 * is not interrupted.
	 */
	@Override
	public void onDestroy () {
		// cancel any busy loader or expander
		if (status != PlaylistStatus.SAVING && loader != null && (loader.isPending() || loader.isRunning())) {
			loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
		}
		if (expander != null && (expander.isPending() || expander.isRunning())) {
			expander.cancel();
		}
		super.onDestroy();
	}

	/* (non-Javadoc)
	 * @see android.app.IntentService#onHandleIntent(android.content.Intent)
	 */
	@Override
	protected void onHandleIntent(Intent intent) {
		// Every action sets its busy status before it validates its input, so a bad request still
		// moves the status to an error value.
		if (intent == null) {
			return;
		}
		final String action = intent.getAction();
		if (ACTION_LOAD.equals(action)) {
			// load a saved playlist from a specified filename
			setStatus(PlaylistStatus.LOADING);
			String filename = intent.getStringExtra(EXTRA_FILENAME);
			// A missing max-age extra means files older than one day are treated as stale.
			long maxAgeMillisecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 24*60*60*1000);
			if (filename == null || "".equals(filename)) {
				// don't have enough information to load local file
				setStatus(PlaylistStatus.ERROR_LOADING);
				broadcastError(filename, null);
				return;
			}
			// The cancel check runs after the load returns, so a load cancelled part-way reports
			// CANCELLED_LOADING and not NOT_LOADED. Nothing in this class clears cancelled, so
			// each later load or expand handled by this instance also ends as cancelled.
			Playlist playlist = loadPlaylist(filename, maxAgeMillisecs);
			// verify we weren't cancelled
			if (cancelled || (loader != null && loader.isCancelled()) || (expander != null && expander.isCancelled())) {
				setStatus(PlaylistStatus.CANCELLED_LOADING);
				broadcastError(filename, null);
				return;
			}
			if (playlist != null) {
				// yes, the loading succeeded
				if (playlist != null) {
					// yes, the app finished loading a playlist
					Intent activityIntent = new Intent();
					activityIntent.setAction(ACTION_PLAYLIST_LOADED);
					activityIntent.addCategory(Intent.CATEGORY_DEFAULT);
					// keep track of playlist in memory
					currentPlaylist = playlist;
					// tell the broadcast receiver where the playlist came from
					activityIntent.putExtra(EXTRA_FILENAME, filename);
					activityIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
					broadcastManager.sendBroadcast(activityIntent);
				}
			}
			else {
				// let other parts of the app know a new playlist has not been loaded
				Intent activityIntent = new Intent();
				activityIntent.setAction(ACTION_PLAYLIST_NOT_LOADED);
				activityIntent.addCategory(Intent.CATEGORY_DEFAULT);
				activityIntent.putExtra(EXTRA_STATUS, status.name());
				activityIntent.putExtra(EXTRA_FILENAME, filename);
				broadcastManager.sendBroadcast(activityIntent);
			}
		}
		else if (ACTION_EXPAND.equals(action)) {
			// expand the current playlist
			setStatus(PlaylistStatus.EXPANDING);
			// begin expanding the playlist
			Playlist playlist = null;
			// verify the current playlist exists before we start
			Playlist existingPlaylist = currentPlaylist;
			if (existingPlaylist != null) {
				// keep track of the playlist ID for the error condition later if needed
				String playlistId = existingPlaylist.id;
				// get the resource IDs to know where to get the tracks
				int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
				// A missing resource extra gives id 0, and getStringArray then throws
				// Resources.NotFoundException.
				int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
				int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
				int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
				String playlistFilename = intent.getStringExtra(EXTRA_FILENAME);
				// A null filename passes this test, so a requested save then fails inside
				// savePlaylist with ERROR_SAVING.
				boolean saveNewPlaylist = (!"".equals(playlistFilename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false));
				// okay to expand, now verify we weren't cancelled
				if (cancelled) {
					setStatus(PlaylistStatus.CANCELLED_EXPANDING);
					broadcastError(null, playlistId);
					return;
				}
				else if (existingPlaylist != null) {
					Resources res = getResources();
					if (res != null) {
						// set up the expander object
						expander = new Playlist.PlaylistExpander(playlistId, existingPlaylist.title);
						if (expander != null) {
							// read the track arrays from the application resources
							String[] filenames = res.getStringArray(filesResId);
							String[] titles = res.getStringArray(titlesResId);
							String[] descriptions = res.getStringArray(descriptionsResId);
							String[] trackTypes = res.getStringArray(trackTypesResId);
							// transfer data from current playlist to the new expander
							expander.description = existingPlaylist.description;
							expander.author = existingPlaylist.author;
							expander.imageUrl = existingPlaylist.imageUrl;
							expander.link = existingPlaylist.link;
							expander.activityClassName = existingPlaylist.activityClassName;
							// expand the playlist
							playlist = expander.addTracks(filenames, titles, descriptions, trackTypes).build();
						}
					}
				}
				if (expander != null && expander.isCancelled()) {
					setStatus(PlaylistStatus.CANCELLED_EXPANDING);
					broadcastError(null, playlistId);
					return;
				}
				// finish the expansion and notify the app + activity
				if (playlist != null) {
					setStatus(PlaylistStatus.EXPANDED);
					// This receives the playlist from before expansion, before currentPlaylist is
					// replaced below.
					AudioService.onPlaylistExpanded(existingPlaylist);
					// yes, the app finished expanding a playlist
					Intent activityIntent = new Intent();
					activityIntent.setAction(ACTION_PLAYLIST_EXPANDED);
					activityIntent.addCategory(Intent.CATEGORY_DEFAULT);
					// keep track of playlist in memory
					currentPlaylist = playlist;
					// tell the receiver which playlist was expanded
					activityIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
					broadcastManager.sendBroadcast(activityIntent);
				}
				else {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, playlistId);
					return;
				}
				// save the expanded playlist if requested
				if (saveNewPlaylist) {
					// Saving runs only after EXPANDED has been broadcast, so a save failure comes
					// later as an ERROR_SAVING broadcast.
					savePlaylist(playlist, playlistFilename);
				}
			}
			else {
				// There was no playlist in memory to expand, so the error carries neither a
				// filename nor a playlist id.
				setStatus(PlaylistStatus.ERROR_EXPANDING);
				broadcastError(null, null);
				return;
			}
		}
		else if (ACTION_SAVE.equals(action)) {
			// save the current playlist into a specified file
			setStatus(PlaylistStatus.SAVING);
			String filename = intent.getStringExtra(EXTRA_FILENAME);
			// now try to save the current playlist
			savePlaylist(currentPlaylist, filename);
		}
		else if (ACTION_CANCEL.equals(action)) {
			// the cancel action is intercepted by onStartCommand
		}
	}

	/* (non-Javadoc)
	 * @see android.app.IntentService#onStartCommand(android.content.Intent, int, int)
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// stop onHandleIntent from continuing its actions
		if (intent != null && ACTION_CANCEL.equals(intent.getAction())) {
			// This is set on the main thread while onHandleIntent may still be running, so it acts
			// as a stop signal for the current job.
			cancelled = true;
			if (loader != null) {
				loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
			}
			if (expander != null) {
				expander.cancel();
			}
			// Stopping the service runs onDestroy, which also cancels any pending loader or
			// expander.
			stopSelf();
		}
		// The cancel intent is still queued, and onHandleIntent ignores it.
		return super.onStartCommand(intent, flags, startId);
	}
}
