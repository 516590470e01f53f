/*
 * Runs playlist load, expand and save requests one at a time on a background worker thread, and
 * reports each outcome to the app through local broadcasts. onHandleIntent dispatches on the
 * intent action: load reads a saved playlist and checks its age, expand builds a new playlist from
 * string-array resources using the current playlist's settings, and save writes the current
 * playlist to a file. The playlist in use sits in a static field shared with the rest of the app.
 * Each step's status goes both to a field and to private shared preferences, so other components
 * can query it through readStatus. A cancel request is caught in onStartCommand, ahead of the
 * queue, and flags the running tasks and the service.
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

public class Audio409661_PlaylistManager extends IntentService
{
	// *********************************************************************************************
	// CONFIGURATION
	// *********************************************************************************************

	private static String P_PREFIX = "com.mivorio.dev468896.app500418.Audio409661.PlaylistManager.";
	private static String P_PACKAGE = "com.mivorio.dev468896.app500418";

	// *********************************************************************************************

	// *************************
	// CONSTS
	// *************************
	
	public static final String ACTION_LOAD = P_PREFIX + "action.LOAD"; 
	public static final String ACTION_SAVE = P_PREFIX + "action.SAVE"; 
	public static final String ACTION_EXPAND = P_PREFIX + "action.EXPAND"; 
	public static final String ACTION_CANCEL = P_PREFIX + "action.CANCEL"; 
	public static final String EXTRA_FILENAME = P_PACKAGE + ".PlaylistManager.extra.FILENAME";
	public static final String EXTRA_MAX_AGE_MILLISECS = P_PACKAGE + ".PlaylistManager.extra.MAX_AGE_MILLISECS";
	public static final String EXTRA_FILES_RES_ID = P_PACKAGE + ".PlaylistManager.extra.FILES_RES_ID";
	public static final String EXTRA_TITLES_RES_ID = P_PACKAGE + ".PlaylistManager.extra.TITLES_RES_ID";
	public static final String EXTRA_DESCRIPTIONS_RES_ID = P_PACKAGE + ".PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	public static final String EXTRA_TRACK_TYPES_RES_ID = P_PACKAGE + ".PlaylistManager.extra.TRACK_TYPES_RES_ID";
	public static final String EXTRA_PLAYLIST_ID = P_PACKAGE + ".PlaylistManager.extra.PLAYLIST_ID";
	public static final String EXTRA_SAVE_AFTER_EXPANDING = P_PACKAGE + ".PlaylistManager.extra.SAVE_AFTER_EXPANDING";
	public static final String EXTRA_STATUS = P_PACKAGE + ".PlaylistManager.extra.STATUS";
	/**
	 * Key under which the status name is stored in the shared preferences file.
	 */
	private static final String STATUS = "STATUS"; 
	public static final String ERROR_ACTION = P_PREFIX + "broadcast.ERROR";
	public static final String ACTION_PLAYLIST_LOADED = P_PREFIX + "broadcast.PLAYLIST_LOADED";
	public static final String ACTION_PLAYLIST_NOT_LOADED = P_PREFIX + "broadcast.PLAYLIST_NOT_LOADED";
	public static final String ACTION_PLAYLIST_EXPANDED = P_PREFIX + "broadcast.PLAYLIST_EXPANDED";
	public static final String ACTION_PLAYLIST_SAVED = P_PREFIX + "broadcast.PLAYLIST_SAVED";

	/**
	 * Static, so it outlives a single service instance and is reachable through getCurrentPlaylist
	 * and setCurrentPlaylist; it is replaced only after a successful load or expand.
	 */
	private static Playlist currentPlaylist = null;
	/**
	 * These fields are volatile because onStartCommand and onDestroy run on the main thread while
	 * onHandleIntent may be using them on the worker thread.
	 */
	private volatile Playlist.PlaylistLoader loadTask = null;
	private volatile Playlist.PlaylistExpander expanderTask = null;
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	/**
	 * Set only by a cancel request and not reset within the instance.
	 */
	private volatile boolean cancelled = false;
	private LocalBroadcastManager broadcaster;

	/**
	 * A max age of 0 makes loadPlaylist accept the saved playlist whatever its age; without this
	 * extra, onHandleIntent defaults to one day (86400000 ms).
	 */
	static Intent createLoadIntent(Context ctx, String filename) {

		Intent i = new Intent(ACTION_LOAD, null, ctx, Audio409661_PlaylistManager.class);
		i.putExtra(EXTRA_FILENAME, filename);
		i.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
		return i;
	}

	/**
	 * Reads the persisted status rather than the instance field, so any context can query it;
	 * returns UNKNOWN when nothing was stored yet, and valueOf throws IllegalArgumentException if
	 * the stored name matches no enum constant.
	 */
	static PlaylistStatus readStatus(ContextWrapper context) {

		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		// The preferences file name is P_PREFIX minus its trailing dot and must match the name
		// used in writeStatus.
		SharedPreferences prefs = context.getSharedPreferences(P_PREFIX.substring(0, P_PREFIX.length() - 1), Context.MODE_PRIVATE);
		if (prefs != null) {

			if (prefs.contains(STATUS)) {

				String statusString = prefs.getString(STATUS, PlaylistStatus.UNKNOWN.name());
				status = PlaylistStatus.valueOf(statusString);
			}
		}
		return status;
	}

	public static String getActionPrefix() {
		
		return P_PREFIX;
	}

	static void setCurrentPlaylist(Playlist newCurrentPlaylist) {
	
		currentPlaylist = newCurrentPlaylist;
	}
	
	/**
	 * A null playlist, or a null or empty filename, skips saving and ends in ERROR_SAVING with an
	 * error broadcast, as does an IOException from the loader.
	 */
	private void savePlaylist(Playlist playlist, String filename) {
		
		boolean savedOk = false;
		if (playlist != null && filename != null && !"".equals(filename)) {

			setStatus(PlaylistStatus.SAVING);
			// The saving loader is kept in loadTask, and onDestroy leaves it alone while the
			// status is SAVING.
			loadTask = new Playlist.PlaylistLoader(playlist);
			if (loadTask != null) {
				try {

					loadTask.save(this, filename);
					savedOk = true;
					setStatus(PlaylistStatus.SAVED);
					broadcastPlaylistSaved(filename);
				} 
				catch (IOException e) {
					
					e.printStackTrace();
				}
			}
			else {

				return;
			}
		}
		if (!savedOk) {
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
		}
	}

	/**
	 * Set the status before broadcasting, because broadcastError copies the field's current value
	 * into the intent.
	 */
	private void setStatus(PlaylistStatus newStatus) {
		
		status = newStatus;
		writeStatus(STATUS, newStatus);
	}

	private void broadcastPlaylistSaved(String filename) {
		
        Intent localIntent = new Intent();
        localIntent.setAction(ACTION_PLAYLIST_SAVED);
        localIntent.addCategory(Intent.CATEGORY_DEFAULT);
        localIntent.putExtra(EXTRA_FILENAME, filename);
        broadcaster.sendBroadcast(localIntent);
	}

	private void writeStatus(String key, PlaylistStatus value) {

		SharedPreferences prefs = getSharedPreferences(P_PREFIX.substring(0, P_PREFIX.length() - 1), Context.MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
		    	editor.putString(key, value.name());
		    	// commit writes synchronously, so a readStatus call made right after sees the new
		    	// value.
		    	editor.commit();
			}
		}
	}

	/**
	 * The broadcast carries the current status name; filename and playlist id are added only when
	 * non-null.
	 */
	private void broadcastError(String filename, String playlistId) {
		
        Intent localIntent = new Intent();
        localIntent.setAction(ERROR_ACTION);
        localIntent.addCategory(Intent.CATEGORY_DEFAULT);
        localIntent.putExtra(EXTRA_STATUS, status.name());
        if (filename != null) {

        	localIntent.putExtra(EXTRA_FILENAME, filename);
		}
        if (playlistId != null) {

        	localIntent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		}
        broadcaster.sendBroadcast(localIntent);
	}

	/**
	 * Returns null when the load is cancelled or failed (status stays LOADING), stale, not found,
	 * or hits an IOException; the status records which. Age check example: with maxAge 86400000
	 * and a timestamp 2 hours old, now minus timestamp is 7200000, within the limit, so FRESH. A
	 * timestamp in the future gives a negative difference and counts as STALE.
	 */
	private Playlist loadPlaylist(String filename, long maxAgeMilliSecs) {

		Playlist playlist = null;
		loadTask = new Playlist.PlaylistLoader();

		if (loadTask != null) {
			
			try {
	
				// Taken before the load, so the time spent reading the file does not add to the
				// playlist's age.
				long now = System.currentTimeMillis();
				
				loadTask.load(this, filename);
				if (loadTask.isCancelled() || loadTask.isFailed()) {
					
					// loader was cancelled or failed - nothing is loaded
				}
				else if (maxAgeMilliSecs <= 0 || ((now - loadTask.timestamp) >= 0 && (now - loadTask.timestamp) <= maxAgeMilliSecs)) {
					
					playlist = loadTask.getPlaylist(this);
					setStatus(PlaylistStatus.FRESH);
					// AudioService is told about the playlist before onHandleIntent broadcasts it.
					AudioService.onPlaylistLoaded(playlist);
				}
				else {
					
					setStatus(PlaylistStatus.STALE);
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

	static Playlist getCurrentPlaylist() {
		
		return currentPlaylist;
	}

	/**
	 * These checks read the persisted status, which may still hold the last value written by an
	 * earlier run of the service.
	 */
	static boolean isExpanding(ContextWrapper context) {
		
		return (Audio409661_PlaylistManager.readStatus(context) == PlaylistStatus.EXPANDING);
	}

	static boolean isLoadingOrExpanding(ContextWrapper context) {

		PlaylistStatus currentStatus = Audio409661_PlaylistManager.readStatus(context);
		return (currentStatus == PlaylistStatus.LOADING || currentStatus == PlaylistStatus.EXPANDING);
	}

	static boolean isSavingOrExpanding(ContextWrapper context) {
		
		PlaylistStatus currentStatus = Audio409661_PlaylistManager.readStatus(context);
		return (currentStatus == PlaylistStatus.SAVING || currentStatus == PlaylistStatus.EXPANDING);
	}

	public Audio409661_PlaylistManager() {
		
		// The name is given to the IntentService worker thread.
		super("Audio409661_PlaylistManager");
	}

	@Override
	public void onCreate() {

		super.onCreate();
		// Every broadcast helper uses this, so no intent can be handled before onCreate has run.
		broadcaster = LocalBroadcastManager.getInstance(this);
	}

	@Override
    public void onDestroy() {
		
		// A save in progress is not interrupted; a pending or running loader is cancelled by
		// setting its state directly.
		if (status != PlaylistStatus.SAVING) {
			
			if (loadTask != null) {
				
				if (loadTask.isPending() || loadTask.isRunning()) {
					
					loadTask.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
				}
			}
		}
		if (expanderTask != null) {
			
			if (expanderTask.isPending() || expanderTask.isRunning()) {
				
				expanderTask.cancel();
			}
		}
		super.onDestroy();
    }

	/**
	 * Runs on the worker thread, one queued intent at a time.
	 */
	@Override
	protected void onHandleIntent(Intent intent) {
		
		if (intent != null) {

			final String action = intent.getAction();

			if (ACTION_LOAD.equals(action)) {

				setStatus(PlaylistStatus.LOADING);
				final String filename = intent.getStringExtra(EXTRA_FILENAME);
				final long maxAgeMilliSecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 86400000L);
				if (filename != null && !"".equals(filename)) {

					Playlist playlist = loadPlaylist(filename, maxAgeMilliSecs);

					// Cancellation is checked after the load returns, so even a loaded playlist is
					// dropped and never becomes current once a cancel arrived.
					if (cancelled || (loadTask != null && loadTask.isCancelled()) || (expanderTask != null && expanderTask.isCancelled())) {
						
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
					}
					else {

						if (playlist != null) {
							if (playlist != null) {

						        Intent localIntent = new Intent();
						        localIntent.setAction(ACTION_PLAYLIST_LOADED);
						        localIntent.addCategory(Intent.CATEGORY_DEFAULT);
						        // The loaded playlist becomes current before the success broadcast
						        // goes out, so receivers that call getCurrentPlaylist see it.
						        currentPlaylist = playlist;
						        localIntent.putExtra(EXTRA_FILENAME, filename);
						        localIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
						        broadcaster.sendBroadcast(localIntent);
							}
						}
						else {

					        Intent localIntent = new Intent();
					        localIntent.setAction(ACTION_PLAYLIST_NOT_LOADED);
					        localIntent.addCategory(Intent.CATEGORY_DEFAULT);
					        // Status here is STALE, NOT_FOUND, ERROR_LOADING, or still LOADING if
					        // the loader failed.
					        localIntent.putExtra(EXTRA_STATUS, status.name());
					        localIntent.putExtra(EXTRA_FILENAME, filename);
					        broadcaster.sendBroadcast(localIntent);
						}
					}
				}
				else {

					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				}
			} 
			else if (ACTION_EXPAND.equals(action)) {
				
				setStatus(PlaylistStatus.EXPANDING);
				Playlist playlist = currentPlaylist;
				String playlistId = null;
    			int filesResId = 0;
				int titlesResId = 0;
				int descriptionsResId = 0;
				int trackTypesResId = 0;
				String filename = null;
				boolean saveAfterExpanding = false;
				Playlist newPlaylist = null;

				if (playlist != null) {
					
					playlistId = playlist.id;
	    			filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
					titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
					descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
					trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
					filename = intent.getStringExtra(EXTRA_FILENAME);
					// An empty filename disables the save; a null filename still passes this
					// check, and savePlaylist then reports ERROR_SAVING.
					saveAfterExpanding =  !"".equals(filename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
				}
				else {

					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
					return;
				}

				// A cancel that arrived before expansion starts ends here without touching
				// resources.
				if (cancelled) {
					
					setStatus(PlaylistStatus.CANCELLED_EXPANDING);
					broadcastError(null, playlist.id);
					return;
				}
				else if (playlist != null) {

					Resources resources = getResources();
					if (resources != null) {
						
						expanderTask = new Playlist.PlaylistExpander(playlist.id, playlist.title);
						if (expanderTask != null) {

							String[] items = resources.getStringArray(filesResId);
							String[] titles = resources.getStringArray(titlesResId);
							String[] itemDescriptions = resources.getStringArray(descriptionsResId);
							// The four string arrays are handed to addTracks, which receives them
							// together as items, titles, descriptions and track types.
							String[] trackTypes = resources.getStringArray(trackTypesResId);

							// Shuffle and repeat mode and the owner screen are copied so the
							// expanded playlist keeps them.
							expanderTask.shuffleMode = playlist.shuffleMode;
							expanderTask.repeatMode = playlist.repeatMode;
							expanderTask.activityClassName = playlist.activityClassName;

							newPlaylist = expanderTask.addTracks(items, titles, itemDescriptions, trackTypes).build();
						}
					}
				}

				// A cancel raised during expansion outranks a built result, which is then
				// discarded.
				if (expanderTask != null && expanderTask.isCancelled()) {
					
					setStatus(PlaylistStatus.CANCELLED_EXPANDING);
					broadcastError(null, playlistId);
				}
				else if (newPlaylist != null) {

					setStatus(PlaylistStatus.EXPANDED);
					AudioService.onPlaylistExpanded(playlist);

					if (newPlaylist != null) {
						
				        Intent localIntent = new Intent();
				        localIntent.setAction(ACTION_PLAYLIST_EXPANDED);
				        localIntent.addCategory(Intent.CATEGORY_DEFAULT);
				        // The expanded playlist replaces the current one before the broadcast goes
				        // out.
				        currentPlaylist = newPlaylist;
				        localIntent.putExtra(EXTRA_PLAYLIST_ID, newPlaylist.id);
				        broadcaster.sendBroadcast(localIntent);
					}
					if (saveAfterExpanding) {
						
						// Saving runs inside the same intent, so the status moves from EXPANDED to
						// SAVING and then to SAVED or ERROR_SAVING.
						savePlaylist(newPlaylist, filename);
					}
				}
				else {

					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, playlistId);
				}
			}
			else if (ACTION_SAVE.equals(action)) {
				
				// Saves whatever playlist is current; a missing filename or playlist is reported
				// by savePlaylist as ERROR_SAVING.
				setStatus(PlaylistStatus.SAVING);
				final String filename = intent.getStringExtra(EXTRA_FILENAME);
				savePlaylist(currentPlaylist, filename);
			}
			else if (ACTION_CANCEL.equals(action)) {
				// cancelling is handled in onStartCommand
			}
		}
	}	

	/* (non-Javadoc)
	 * @see android.app.IntentService#onStartCommand(android.content.Intent, int, int)
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		
		// Runs on the main thread for each start request before super queues the intent, so a
		// cancel takes effect while another intent is still being handled; the cancel intent is
		// still queued and then does nothing in onHandleIntent.
		if (intent != null) {
			
			String action = intent.getAction();
			if (ACTION_CANCEL.equals(action)) {
				
				cancelled  = true;
				if (loadTask != null) {
					
					loadTask.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;     
				}
				if (expanderTask != null) {
					
					expanderTask.cancel();
				}
				// Asks the service to stop, which leads to onDestroy once the queue work finishes.
				stopSelf();
			}
		}
		return super.onStartCommand(intent, flags, startId);
	}
}
