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
 * IntentService that runs LOAD, EXPAND and SAVE intents one at a time on its worker thread. Each
 * status change is mirrored to shared preferences so the static is* helpers can read it from other
 * components, and results go out as local broadcasts.
 */
public class Podcast_1604925334_9132738659_PlaylistManager extends IntentService {
/**
 * Name of the app-specific preferences and the associated preference used to
 * store the playlist saving/loading/expanding status.
 */
private static final String PREFS_NAME =
"com.mivorio.dev468896.app500418.Podcast_1604925334_9132738659.PlaylistManager";
/**
 * The status is stored as the enum constant's name and read back with valueOf, so renaming a
 * PlaylistStatus constant breaks reading values already stored.
 */
private static final String PREFS_KEY_STATUS = "STATUS";

/**
 * Intent actions.
 */
//  intent action for loading a single playlist
private static final String ACTION_LOAD =
"com.mivorio.dev468896.app500418.Podcast_1604925334_9132738659.PlaylistManager.action.LOAD";
// intent action for saving the current playlist
private static final String ACTION_SAVE =
"com.mivorio.dev468896.app500418.Podcast_1604925334_9132738659.PlaylistManager.action.SAVE";
// intent action for expanding the files for the playlist
private static final String ACTION_EXPAND =
"com.mivorio.dev468896.app500418.Podcast_1604925334_9132738659.PlaylistManager.action.EXPAND";
// intent action for canceling whatever's currently being done.
private static final String ACTION_CANCEL =
"com.mivorio.dev468896.app500418.Podcast_1604925334_9132738659.PlaylistManager.action.CANCEL";

/**
 * Broadcast explicit actions.
 */
 // broadcast action for playlist loaded
private static final String BROADCAST_PLAYLIST_LOADED =
"com.mivorio.dev468896.app500418.Podcast_1604925334_9132738659.PlaylistManager.broadcast.PLAYLIST_LOADED";

//broadcast action for playlist not loaded
private static final String BROADCAST_PLAYLIST_NOT_LOADED =
"com.mivorio.dev468896.app500418.Podcast_1604925334_9132738659.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";

//broadcast action for playlist saved
private static final String BROADCAST_PLAYLIST_SAVED =
"com.mivorio.dev468896.app500418.Podcast_1604925334_9132738659.PlaylistManager.broadcast.PLAYLIST_SAVED";

// broadcast action for playlist expanded
private static final String BROADCAST_PLAYLIST_EXPANDED =
"com.mivorio.dev468896.app500418.Podcast_1604925334_9132738659.PlaylistManager.broadcast.PLAYLIST_EXPANDED";

//broadcast action for error
private static final String BROADCAST_ERROR =
"com.mivorio.dev468896.app500418.Podcast_1604925334_9132738659.PlaylistManager.broadcast.ERROR";

// name of the playlist just loaded or saved
private static final String EXTRA_FILENAME =
"com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME";

// loading: max file age in millisecs before considering a loaded file 'stale'
private static final String EXTRA_MAX_AGE_MILLISECS =
"com.mivorio.dev468896.app500418.PlaylistManager.extra.MAX_AGE_MILLISECS";

// name of the current status when a playlist could not be loaded or on error
private static final String EXTRA_STATUS =
"com.mivorio.dev468896.app500418.PlaylistManager.extra.STATUS";

// save after expanding
private static final String EXTRA_SAVE_AFTER_EXPANDING =
"com.mivorio.dev468896.app500418.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

// loaded/expanded playlist id
private static final String EXTRA_PLAYLIST_ID =
"com.mivorio.dev468896.app500418.PlaylistManager.extra.PLAYLIST_ID";

/**
 * Resource file extras.
 */
//  expanding: resource id (int) of the string array resources that
// contain the track/file/description strings to use.
private static final String EXTRA_FILES_RES_ID =
"com.mivorio.dev468896.app500418.PlaylistManager.extra.FILES_RES_ID";
private static final String EXTRA_TITLES_RES_ID =
"com.mivorio.dev468896.app500418.PlaylistManager.extra.TITLES_RES_ID";
private static final String EXTRA_DESCRIPTIONS_RES_ID =
"com.mivorio.dev468896.app500418.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
// track types
private static final String EXTRA_TRACK_TYPES_RES_ID =
"com.mivorio.dev468896.app500418.PlaylistManager.extra.TRACK_TYPES_RES_ID";

   //The playlist currently loaded in memory.
   private static Playlist sCurrentPlaylist = null;

/**
 * Local broadcast manager.
 */
private LocalBroadcastManager broadcaster;

/**
 * current status. Is mirrored to a shared preferences entry.
 */
private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

// For loading and saving
private volatile Playlist.PlaylistLoader loadTask;

//For expanding titles --> episodes
private volatile Playlist.PlaylistExpander expander = null;

//  Set to true when ACTION_CANCEL is received and used as a cancel 'flag'.
private volatile boolean cancelRequested;

/**
 * Creates an IntentService with a named worker thread.
 */
public Podcast_1604925334_9132738659_PlaylistManager() {
 super("Podcast_1604925334_9132738659_PlaylistManager");
}

/**
 * Creates a new intent to be used as a load playlist intent. To be used in a call
 * to  Context.startService(intent). Once the intent is sent, the caller
 * should wait for the BROADCAST_PLAYLIST_LOADED to be sent.
 *
 * @param context The context for the intent.
 * @param fileName The file name of the playlist should be loaded.
 *
 * @return A new intent suitable for sending via a call to Context.startService(intent).
 */
static Intent createLoadIntent(final Context context, final String fileName)
{
 final Intent intent = new Intent(ACTION_LOAD, null, context,
 Podcast_1604925334_9132738659_PlaylistManager.class);
 intent.putExtra(EXTRA_FILENAME, fileName);
 // 0 means no age limit in loadPlaylist. Without this extra, onHandleIntent would default to one
 // day (86,400,000 ms).
 intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0l);
 return intent;
}

/**
 * Loads the playlist with the given file name.
 *
 * @param fileName File name to load
 * @param maxFileAgeMs Maximum allowed file age in milliseconds; 0 or less
 * means no limit.
 *
 * @return The loaded playlist, or null if there was a problem or if the file
 * is older than the given maximum age.
 */
private Playlist loadPlaylist(final String fileName, final long maxFileAgeMs)
{
 Playlist playlist = null;
 loadTask = new Playlist.PlaylistLoader();
 	if (loadTask != null)
 	{
 	 try
 	 {
 		// Taken before loading, so the file age is measured from when the load started.
 		final long loadStartMs = System.currentTimeMillis();

 		// Start the playlist loading
 		loadTask.load(this, fileName);

 		// A cancelled or failed load leaves the playlist null and the status unchanged, so the
 		// caller still sees LOADING.
 		if ((!loadTask.isCancelled()) &&
 			(!loadTask.isFailed()))
 		{
 		 // Example: start 100,000 and timestamp 40,000 give an age of 60,000 ms. With a limit
 		 // set, a negative age (file modified after the start) counts as STALE.
 		 final long fileAgeMs = loadStartMs -
 			loadTask.timestamp;

 		 // If max age info given and file is too old, return null playlist
 		 if ((maxFileAgeMs <= 0) ||
 			 ((fileAgeMs >= 0) &&
 			  (fileAgeMs <= maxFileAgeMs)))
 		 {
 			// get the loaded playlist
 			playlist = loadTask.getPlaylist(this);

 			// set status
 			setStatus(PlaylistStatus.FRESH);

 			// AudioService hears only about fresh playlists, not stale ones.
 			AudioService.onPlaylistLoaded(playlist);
 		 }
 		 else
 			setStatus(PlaylistStatus.STALE);
 		}
 	}
 	catch (FileNotFoundException fileNotFoundException) {
 		// A missing file gets its own status, separate from other I/O errors.
 		setStatus(PlaylistStatus.NOT_FOUND);
 	}
 	catch (IOException ioException) {
 		ioException.printStackTrace();
 		setStatus(PlaylistStatus.ERROR_LOADING);
 	}
 }
 return playlist;
}

/**
 * Retrieves the playlist status last stored in this application's preferences.
 *
 * @param context The context to use for retrieving the app's preferences.
 * @return The current playlist status.
 */
static PlaylistStatus readStatus(final ContextWrapper context)
{
  // UNKNOWN is returned when the key has never been written.
  PlaylistStatus returnStatus = PlaylistStatus.UNKNOWN;
  SharedPreferences preferences =
  context.getSharedPreferences(PREFS_NAME,Context.MODE_PRIVATE);
  if ((preferences != null) &&
  	(preferences.contains(PREFS_KEY_STATUS)))
  	returnStatus = PlaylistStatus.valueOf(
  		preferences.getString(PREFS_KEY_STATUS,
  			PlaylistStatus.UNKNOWN.name()));
  return returnStatus;
}

public static String getActionPrefix() { return PREFS_NAME + ".";}

  /**
 * Sets the current playlist in memory.
 *
 * @param playlist The current, just-loaded playlist.
 */
  static void setCurrentPlaylist(final Playlist playlist)
  {
  sCurrentPlaylist = playlist;
  }

/**
 * Saves the given playlist to a file.
 *
 * @param playlist The playlist to save.
 * @param fileName The file name to save to.
 */
private void savePlaylist(final Playlist playlist, final String fileName)
{
 boolean success = false;
 // A null playlist, or a null or empty file name, skips saving and takes the ERROR_SAVING path
 // below.
 if ((playlist != null) &&
  (fileName != null) &&
 	(!"".equals(fileName)))
 {
 setStatus(PlaylistStatus.SAVING);
 loadTask = new Playlist.PlaylistLoader(playlist);
 	if (loadTask != null)
 	{
 	 try {
 		loadTask.save(this, fileName);
 		success = true;
 		setStatus(PlaylistStatus.SAVED);
 	 }
 	 catch (IOException e) {
 		e.printStackTrace();
 	 }
 	}
 }
 if (success)
 	broadcastPlaylistSaved(fileName);
 else
 {
 	// This overwrites SAVING before broadcastError, which reads the current status.
 	setStatus(PlaylistStatus.ERROR_SAVING);
 	broadcastError(fileName,null);
 }
}

/**
 * commit() writes synchronously, so readStatus from another component sees the new value as soon
 * as this returns.
 */
private void setStatus(final PlaylistStatus plStatus) {
	status = plStatus;
	writeStatus(PREFS_KEY_STATUS, status);
}

private void broadcastPlaylistSaved(final String fileName) {
	Intent intent = new Intent();
	intent.setAction(BROADCAST_PLAYLIST_SAVED);
	intent.addCategory(Intent.CATEGORY_DEFAULT);
	intent.putExtra(EXTRA_FILENAME, fileName);
	broadcaster.sendBroadcast(intent);
}

private void writeStatus(final String prefName, final PlaylistStatus plStatus)
{
 SharedPreferences preferences = getSharedPreferences(
 PREFS_NAME,Context.MODE_PRIVATE);
 if (preferences != null)
 {
 android.content.SharedPreferences.Editor editor = preferences.edit ();
 if (editor != null) {
 	editor.putString(prefName,plStatus.name());
 	editor.commit();
 }
 }
}

/**
 * The broadcast carries the current status name, so setStatus must come before this call. The file
 * name and playlist id are added only when non-null.
 */
private void broadcastError(final String fileName,
final String playlistId) {
	Intent intent = new Intent();
	intent.setAction(BROADCAST_ERROR);
	intent.addCategory(Intent.CATEGORY_DEFAULT);
	intent.putExtra(EXTRA_STATUS, status.name());
	if (fileName != null)
		intent.putExtra(EXTRA_FILENAME, fileName);
	if (playlistId != null)
		intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
	broadcaster.sendBroadcast(intent);
}

  /**
   * Accessor for the current playlist, to be used by other app elements.
   *
   * @return The current playlist.
   */
  static Playlist getCurrentPlaylist()
  {
  return sCurrentPlaylist;
  }

  /**
 * Is the playlist manager expanding episodes now?
 *
 * @param context The application or activity context.
 * @return True if expanding episodes now.
 */
  static boolean isExpanding(final ContextWrapper context)
  {
  return (readStatus(context) == PlaylistStatus.EXPANDING);
  }

/**
 * Is the playlist manager loading or expanding episodes now?
 *
 * @param context The application or activity context.
 * @return True if loading or expanding episodes now.
 */
  static boolean isLoadingOrExpanding(final ContextWrapper context)
  {
  final PlaylistStatus currentStatus = readStatus(context);
  return ((currentStatus == PlaylistStatus.LOADING) ||
  (currentStatus == PlaylistStatus.EXPANDING));
  }

/**
 * Is the playlist manager saving or expanding episodes now?
 *
 * @param context The application or activity context.
 * @return True if saving or expanding episodes now.
 */
  static boolean isSavingOrExpanding(final ContextWrapper context)
  {
  final PlaylistStatus currentStatus = readStatus(context);
  return ((currentStatus == PlaylistStatus.SAVING) ||
  	(currentStatus == PlaylistStatus.EXPANDING));
  }

@Override
public void onCreate() {

	super.onCreate();
	// Every broadcast uses this, and onCreate always runs before onHandleIntent.
	broadcaster = LocalBroadcastManager.getInstance(this);
}

@Override
public void onDestroy()
{ 
 // a save in progress is left to finish
 if ((status != PlaylistStatus.SAVING) &&
 	(loadTask != null) &&
 	(loadTask.isPending() || loadTask.isRunning()))
 	loadTask.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
 // The expander is cancelled whatever the status, unlike the loader above.
 if ((expander != null) &&
 	(expander.isPending() || expander.isRunning()))
 	expander.cancel();
 super.onDestroy();
}

/**
 * Handles loading, expanding and saving playlists.
 *
 * @param intent An intent. May be null.
 */
@Override
protected void onHandleIntent(Intent intent)
{
 String fileName = "";
 if (intent != null)
 {
  final String action = intent.getAction();
  	if (ACTION_LOAD.equals(action))
 	 {
 	setStatus(PlaylistStatus.LOADING);
 	fileName = intent.getStringExtra(EXTRA_FILENAME);
 	// Defaults to one day (24 * 60 * 60 * 1000 = 86,400,000 ms) when the extra is absent;
 	// createLoadIntent always sends 0.
 	final long maxFileAgeMs = intent.getLongExtra(
 		EXTRA_MAX_AGE_MILLISECS, 24l * 60l * 60l * 1000l);

 		Playlist playlist = null;
 		if ((fileName != null) &&
 			(!"".equals(fileName)))
 		{
 		 // Cancellation is checked after the load returns because onStartCommand sets the flags
 		 // from the main thread while this worker is busy.
 		 playlist = loadPlaylist(fileName, maxFileAgeMs);
 		 // If not cancelled while loading and not cancelled while
 		 // expanding, pass through any playlist loaded or any loading
 		 // status.
 		 if (cancelRequested ||
 			 ((loadTask != null) &&
 			 	loadTask.isCancelled()) ||
 			 ((expander != null) &&
 			 	expander.isCancelled()))
 		 {
 			// Cancellation wins even if a playlist was loaded; that playlist is then discarded.
 			setStatus(PlaylistStatus.CANCELLED_LOADING);
 			broadcastError(fileName, null);
 		 }
 		 else if (playlist != null)
 				{
 				 if (playlist != null)
 				 {
 				Intent broadcastIntent = new Intent();
 				broadcastIntent.setAction(BROADCAST_PLAYLIST_LOADED);
 				broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
 				// Set before broadcasting, so receivers that call getCurrentPlaylist get this
 				// playlist.
 				sCurrentPlaylist = playlist;
 				broadcastIntent.putExtra(EXTRA_FILENAME, fileName);
 				broadcastIntent.putExtra(
 					EXTRA_PLAYLIST_ID, playlist.id);
 					broadcaster.sendBroadcast(broadcastIntent);
 				 }
 				}
 				else
 				{
 				// The status sent here may be STALE, NOT_FOUND, ERROR_LOADING, or still LOADING
 				// after a cancelled or failed load that threw nothing.
 				Intent broadcastIntent = new Intent();
 				broadcastIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
 				broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
 				broadcastIntent.putExtra(EXTRA_STATUS,
 					status.name());
 				broadcastIntent.putExtra(EXTRA_FILENAME, fileName);
 				broadcaster.sendBroadcast(broadcastIntent);

 				}
 		}
 		else
 		{
 		 // A null or empty file name never reaches the loader.
 		 setStatus(PlaylistStatus.ERROR_LOADING);
 		 broadcastError(fileName, null);
 		}
 	}
 	else if (ACTION_EXPAND.equals(action))
 	{
 	setStatus(PlaylistStatus.EXPANDING);
 	// Expanding works only on the playlist in memory; with none loaded, the error is broadcast
 	// with no file name or id.
 	Playlist playlist = sCurrentPlaylist;
 	if (playlist != null)
 	{
 	final String playlistId = playlist.id;
 	// The four resource ids default to 0 when absent, so callers must supply all of them.
 	final int filesResId = intent.getIntExtra(
 		EXTRA_FILES_RES_ID, 0);
 	final int titlesResId = intent.getIntExtra(
 		EXTRA_TITLES_RES_ID, 0);
 	final int descsResId = intent.getIntExtra(
 		EXTRA_DESCRIPTIONS_RES_ID, 0);
 	final int typesResId = intent.getIntExtra(
 		EXTRA_TRACK_TYPES_RES_ID, 0);
 	String fileOutputName = intent.getStringExtra(
 		EXTRA_FILENAME);
 	boolean wasSaveRequested = false;
 	// A null file name passes this test. The save then fails in savePlaylist and reports
 	// ERROR_SAVING.
 	if ((!"".equals(fileOutputName)) &&
 		intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false))
 		wasSaveRequested = true;

 		Playlist expandedPlaylist = null;
 		if (cancelRequested)
 		{
 		 setStatus(PlaylistStatus.CANCELLED_EXPANDING);
 		 broadcastError(null, playlist.id);
 		 return;
 		}
 		else {
 			if (playlist != null)
 			{
 				final Resources resources = getResources();
 				if (resources != null)
 				{
 				 	// Kept in a field so onStartCommand and onDestroy can cancel it mid-expand.
 				 	expander = new Playlist.PlaylistExpander(playlist.id, playlist.title);
 				 	if (expander != null)
 				 	{
 				 		final String[] fileNames = resources.getStringArray(
 				 			filesResId);
 				 		final String[] trackTitles = resources.getStringArray(
 				 			titlesResId);
 				 		final String[] trackDescriptions = resources.getStringArray(
 				 			descsResId);
 				 		final String[] trackInfoTypes = resources.getStringArray(
 				 			typesResId);
 				 		// Feed-level metadata is carried over from the source playlist.
 				 		expander.author = playlist.author;
 				 		expander.imageUrl = playlist.imageUrl;
 				 		expander.description = playlist.description;
 				 		expander.link = playlist.link;
 				 		expander.activityClassName = playlist.activityClassName;
 				 		expandedPlaylist = expander
 				 			.addTracks(fileNames,
 				 				trackTitles,
 				 				trackDescriptions,
 				 				trackInfoTypes)
 				 			.build();
 				 	}
 				}
 			}
 		}
 		if ((expander == null) ||
 			!expander.isCancelled())
 			if (expandedPlaylist != null)
 			{
 			 setStatus(PlaylistStatus.EXPANDED);
 			 
 			 AudioService.onPlaylistExpanded(playlist);
 			 if (expandedPlaylist != null)
 			 {
 			 Intent broadcastIntent = new Intent();
 			 broadcastIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
 			 broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
 			 // Set before broadcasting, so receivers see the expanded playlist.
 			 sCurrentPlaylist = expandedPlaylist;
 			 broadcastIntent.putExtra(EXTRA_PLAYLIST_ID,
 				expandedPlaylist.id);
 			 broadcaster.sendBroadcast(broadcastIntent);
 			 }

 			 // Saving runs after the EXPANDED broadcast, and its status replaces EXPANDED.
 			 if (wasSaveRequested)
 				savePlaylist(expandedPlaylist, fileOutputName);
 			}
 			else
 			{
 			 setStatus(PlaylistStatus.ERROR_EXPANDING);
 			 broadcastError(null, playlistId);
 			}
 		else
 		{
 		 setStatus(PlaylistStatus.CANCELLED_EXPANDING);
 		 broadcastError(null, playlistId);
 		}
 	}
 	else
 	{
 	 setStatus(PlaylistStatus.ERROR_EXPANDING);
 	 broadcastError(null, null);
 	}
 	}
 	else if (ACTION_SAVE.equals(action))
 	 {
 	// A null current playlist ends as ERROR_SAVING.
 	setStatus(PlaylistStatus.SAVING);
 	final Playlist playlist = sCurrentPlaylist;
 	fileName = intent.getStringExtra(EXTRA_FILENAME);
 	savePlaylist(playlist, fileName);
 	}
 	else if (ACTION_CANCEL.equals(action))
 	{
 	// cancelling is handled in onStartCommand
 	}
}
}


/**
 * Cancel is handled here on the main thread. onHandleIntent takes queued intents one at a time, so
 * a CANCEL there would wait behind the work it is meant to stop. The super call still queues the
 * intent; onHandleIntent ignores it.
 */
@Override
public int onStartCommand(Intent intent, final int flags, final int startId)
{
 if ((intent != null) &&
 	ACTION_CANCEL.equals(intent.getAction()))
 {
 	cancelRequested = true;
 	if (loadTask != null)
 		loadTask.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
 	if (expander != null)
 		expander.cancel();
 	stopSelf();
 }
 return super.onStartCommand(intent, flags, startId);
}

}
