/*
 * Runs playlist load, expand and save requests one at a time on the IntentService worker thread,
 * and reports each outcome through local broadcasts. Each step records a PlaylistStatus in a
 * volatile field and also in private shared preferences, so the static status helpers can check
 * progress from any component that has a context. The current playlist is kept in a static field.
 * A successful load sets it, expand builds a larger copy from resource arrays and puts that copy
 * in its place, and save writes it to a file. Cancel requests are caught in onStartCommand on the
 * main thread, which flags the running loader or expander and stops the service.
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

public class Podcast_1604904745_5cd9cc92bd_PlaylistManager extends IntentService {
	
	/**
	 * Every action and broadcast name is built from this prefix. Extras use a separate, shorter
	 * prefix.
	 */
	public static final String ACTION_PREFIX = "com.mivorio.dev468896.app500418.Podcast_1604904745_5cd9cc92bd.PlaylistManager.";
	
	//Actions
	public static final String ACTION_LOAD = ACTION_PREFIX + "action.LOAD";
	public static final String ACTION_SAVE = ACTION_PREFIX + "action.SAVE";
	public static final String ACTION_EXPAND = ACTION_PREFIX + "action.EXPAND";
	public static final String ACTION_CANCEL = ACTION_PREFIX + "action.CANCEL";
	
	// Broadcasts
	public static final String BROADCAST_PLAYLIST_LOADED = ACTION_PREFIX + "broadcast.PLAYLIST_LOADED";
	public static final String BROADCAST_PLAYLIST_NOT_LOADED = ACTION_PREFIX + "broadcast.PLAYLIST_NOT_LOADED";
	public static final String BROADCAST_PLAYLIST_EXPANDED = ACTION_PREFIX + "broadcast.PLAYLIST_EXPANDED";
	public static final String BROADCAST_PLAYLIST_SAVED = ACTION_PREFIX + "broadcast.PLAYLIST_SAVED";
	public static final String BROADCAST_ERROR = ACTION_PREFIX + "broadcast.ERROR";
	
	// Extras
	public static final String EXTRA_FILENAME = "com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME";
	public static final String EXTRA_STATUS = "com.mivorio.dev468896.app500418.PlaylistManager.extra.STATUS";
	public static final String EXTRA_PLAYLIST_ID = "com.mivorio.dev468896.app500418.PlaylistManager.extra.PLAYLIST_ID";
	public static final String EXTRA_FILES_RES_ID = "com.mivorio.dev468896.app500418.PlaylistManager.extra.FILES_RES_ID";
	public static final String EXTRA_TITLES_RES_ID = "com.mivorio.dev468896.app500418.PlaylistManager.extra.TITLES_RES_ID";
	public static final String EXTRA_DESCRIPTIONS_RES_ID = "com.mivorio.dev468896.app500418.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	public static final String EXTRA_TRACK_TYPES_RES_ID = "com.mivorio.dev468896.app500418.PlaylistManager.extra.TRACK_TYPES_RES_ID";
	public static final String EXTRA_MAX_AGE_MILLISECS = "com.mivorio.dev468896.app500418.PlaylistManager.extra.MAX_AGE_MILLISECS";
	public static final String EXTRA_SAVE_AFTER_EXPANDING = "com.mivorio.dev468896.app500418.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
	
	// Shared preferences
	private static final String SHARED_PREFERENCES_NAME = "com.mivorio.dev468896.app500418.Podcast_1604904745_5cd9cc92bd.PlaylistManager";
	private static final String STATUS_SHARED_PREFERENCE_KEY = "STATUS";
	
	/**
	 * Written on the worker thread and read in onDestroy on the main thread. broadcastError and
	 * the NOT_LOADED broadcast report its current name.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	/**
	 * Set by a cancel request in onStartCommand and checked by the load and expand branches. Once
	 * set, it stays set for the life of this service instance.
	 */
	private volatile boolean cancelled;
	private LocalBroadcastManager localBroadcastManager;
	
	/**
	 * Each load or save replaces this loader. onStartCommand and onDestroy reach it from the main
	 * thread to mark it cancelled.
	 */
	private volatile Playlist.PlaylistLoader playlistLoader;
	private volatile Playlist.PlaylistExpander playlistExpander;
	
	/**
	 * Static, so it outlives a single service instance and is shared with callers of
	 * getCurrentPlaylist and setCurrentPlaylist.
	 */
	private static Playlist currentPlaylist;

	public Podcast_1604904745_5cd9cc92bd_PlaylistManager() {
		// IntentService uses this name for its worker thread.
		super("Podcast_1604904745_5cd9cc92bd_PlaylistManager");
	}

	/**
	 * Returns UNKNOWN when no status has been saved yet. Otherwise it maps the enum name written
	 * by saveStatus back to a PlaylistStatus.
	 */
	static PlaylistStatus readStatus(final ContextWrapper context){
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		final SharedPreferences prefs = context.getSharedPreferences(SHARED_PREFERENCES_NAME, MODE_PRIVATE);
		if (prefs != null){
			if (prefs.contains(STATUS_SHARED_PREFERENCE_KEY)) {
				String statusValue = prefs.getString(STATUS_SHARED_PREFERENCE_KEY, PlaylistStatus.UNKNOWN.name());
				status = PlaylistStatus.valueOf(statusValue);
			}
		}
		return status;
	}
	
	public static String getActionPrefix(){
		return ACTION_PREFIX;
	}
	
	/**
	 * A max age of 0 turns off the staleness check, so a load started this way accepts a file of
	 * any age.
	 */
	static Intent createLoadIntent(final Context context, final String playlistFileName){
		Intent intent = new Intent(ACTION_LOAD,
								   null,
								   context,
								   Podcast_1604904745_5cd9cc92bd_PlaylistManager.class);
		intent.putExtra(EXTRA_FILENAME, playlistFileName);
		intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
		return intent;
	}
	
	/**
	 * Loads a playlist from disk, populating and returning a Playlist object.
	 * 
	 * If the file modification date is older than the specified age, a null reference is returned and
	 * status is set to PlaylistStatus.STALE.
	 * 
	 * @param filename
	 * 		The name of the file from which to load the playlist
	 * @param maxAge
	 * 		How old the playlist file is allowed to be before being considered stale.
	 * 		Specify 0 to allow any age.  (Milliseconds)
	 * @return
	 * 		A new Playlist object or null if none was loaded.
	 */
	private Playlist loadPlaylist(final String filename, final long maxAge){
		Playlist playlist = null;
		// Try to load the playlist file.
		playlistLoader = new Playlist.PlaylistLoader();
		if (playlistLoader != null){
			PlaylistStatus s;
			try {
				// The time is sampled before loading, so the age is measured from when this
				// request started.
				final long curTime = System.currentTimeMillis();
				
				// Load the playlist file and populate playlistLoader properties.
				playlistLoader.load(this, filename);
				
				// If the loader was cancelled or failed without throwing, null is returned and the
				// status stays as the caller set it, normally LOADING.
				if (!playlistLoader.isCancelled() && !playlistLoader.isFailed()){
					final long lastModMillis = playlistLoader.timestamp;
					final long age = curTime - lastModMillis;
					// Example: with maxAge 86400000 and a file timestamp 90000000 ms before
					// curTime, the age exceeds maxAge, so STALE is set and null is returned. A
					// timestamp later than curTime gives a negative age and is also treated as
					// stale.
					if (maxAge > 0L && (age < 0L || age > maxAge)){
						setStatus(PlaylistStatus.STALE);
						return playlist;
					}
					// Populate a Playlist object from playlistLoader.
					playlist = playlistLoader.getPlaylist(this);
					setStatus(PlaylistStatus.FRESH);
					
					AudioService.onPlaylistLoaded(playlist);
				}
				return playlist;
			} catch (FileNotFoundException e) {
				s = PlaylistStatus.NOT_FOUND;
			} catch (IOException e) {
				e.printStackTrace();
				s = PlaylistStatus.ERROR_LOADING;
			}
			setStatus(s);
		}
		return playlist;
	}
	
	/**
	 * A null playlist or a null or empty filename gives ERROR_SAVING before any loader is created.
	 * On success the status becomes SAVED and a saved broadcast carries the filename.
	 */
	private void savePlaylist(final Playlist plsToSave, final String filename){
		if (plsToSave == null || filename == null || "".equals(filename)){
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
			return;
		}
		// SAVING is set before the loader is created, so onDestroy sees it and does not mark this
		// loader cancelled.
		setStatus(PlaylistStatus.SAVING);
		playlistLoader = new Playlist.PlaylistLoader(plsToSave);
		if (playlistLoader == null){
			return;
		}
		try {
			playlistLoader.save(this, filename);
			setStatus(PlaylistStatus.SAVED);
			broadcastPlaylistSaved(filename);
		} catch (IOException e) {
			e.printStackTrace();
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
		}
	}

	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}

	static void setCurrentPlaylist(final Playlist plsToCopy) {
		currentPlaylist = plsToCopy;
	}
	
	/**
	 * These helpers read the persisted status rather than the field, so they reflect the last
	 * status any instance recorded.
	 */
	static boolean isLoadingOrExpanding(final ContextWrapper context){
		final PlaylistStatus status = readStatus(context);
		return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
	}
	
	static boolean isSavingOrExpanding(final ContextWrapper context){
		final PlaylistStatus status = readStatus(context);
		return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
	}
	
	static boolean isExpanding(final ContextWrapper context){
		final PlaylistStatus status = readStatus(context);
		return status == PlaylistStatus.EXPANDING;
	}
	
	/**
	 * broadcastError reads the field, so callers must set the status before broadcasting an error.
	 */
	private void setStatus(final PlaylistStatus newStatus){
		status = newStatus;
		saveStatus(STATUS_SHARED_PREFERENCE_KEY, newStatus);
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		
		localBroadcastManager = LocalBroadcastManager.getInstance(this);
		
		//The parent implementation performs the following:
		// -create a worker thread for handling incoming intents.
		// -calls onHandleIntent when a start request is received)
	}
	
	@Override
	public void onDestroy() {
		// The loader is marked cancelled only when the status is not SAVING, which lets a save in
		// progress finish. An expander that is pending or running is cancelled regardless of
		// status.
		if (status != PlaylistStatus.SAVING && playlistLoader != null && (playlistLoader.isPending() || playlistLoader.isRunning())){
			playlistLoader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
		}
		if (playlistExpander != null && (playlistExpander.isPending() || playlistExpander.isRunning())){
			playlistExpander.cancel();
		}
		
		super.onDestroy();
	}

	@Override
	protected void onHandleIntent(final Intent intent) {
		if (intent != null) {
			final String action = intent.getAction();
			
			// Load a playlist file and broadcast the result.
			if (ACTION_LOAD.equals(action)) {
				setStatus(PlaylistStatus.LOADING);
				
				// Extract the intent parameters
				final String filename = intent.getStringExtra(EXTRA_FILENAME);
				// Without this extra the max age defaults to 86400000 ms, one day.
				final long maxAge = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 86400000L);
				
				if (filename == null || "".equals(filename)){
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
					return;
				}
				
				final Playlist pls = loadPlaylist(filename, maxAge);
				// onStartCommand can flag cancellation from the main thread while loadPlaylist
				// runs, so the flags are checked after it returns. Any cancel flag takes priority
				// over a loaded playlist.
				if (cancelled || (playlistLoader != null && playlistLoader.isCancelled()) || (playlistExpander != null && playlistExpander.isCancelled())){
					setStatus(PlaylistStatus.CANCELLED_LOADING);
					broadcastError(filename, null);
					return;
				}
				if (pls != null){
					if (pls != null){
						final Intent broadcast = new Intent();
						broadcast.setAction(BROADCAST_PLAYLIST_LOADED);
						broadcast.addCategory(Intent.CATEGORY_DEFAULT);
						// The playlist becomes the static current playlist before the broadcast is
						// sent, so receivers can fetch it through getCurrentPlaylist.
						currentPlaylist = pls;
						broadcast.putExtra(EXTRA_FILENAME, filename);
						broadcast.putExtra(EXTRA_PLAYLIST_ID, pls.id);
						localBroadcastManager.sendBroadcast(broadcast);
					}
				}
				else{
					final Intent broadcast = new Intent();
					broadcast.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
					broadcast.addCategory(Intent.CATEGORY_DEFAULT);
					// The status name tells receivers why nothing loaded, for example STALE,
					// NOT_FOUND or ERROR_LOADING.
					broadcast.putExtra(EXTRA_STATUS, status.name());
					broadcast.putExtra(EXTRA_FILENAME, filename);
					localBroadcastManager.sendBroadcast(broadcast);
				}
			}
			
			else if (ACTION_EXPAND.equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);
				
				// Create a copy of the current Playlist and expand it in the background.
				// Add a reference to the new copy as an Extra in an Expanded broadcast.
				final Playlist currentPls = currentPlaylist;
				if (currentPls != null){
					final String playlistId = currentPls.id;
					final int filesResourceId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
					final int titlesResourceId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
					final int descriptionsResourceId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
					final int trackTypesResourceId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
					final String saveFilename = intent.getStringExtra(EXTRA_FILENAME);
					
					// A missing filename extra passes this test, because null is not equal to the
					// empty string. savePlaylist then rejects it with ERROR_SAVING.
					final boolean saveAfterExpanding = !"".equals(saveFilename) && 
													   intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
					
					Playlist expandedPlaylist = null;
					if (cancelled){
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlistId);
						return;
					}
					else if (currentPls != null){
						final Resources resources = getResources();
						
						if (resources != null){
							playlistExpander = new Playlist.PlaylistExpander(currentPls.id, currentPls.title);
							if (playlistExpander != null){
								final String[] files = resources.getStringArray(filesResourceId);
								final String[] titles = resources.getStringArray(titlesResourceId);
								final String[] descriptions = resources.getStringArray(descriptionsResourceId);
								final String[] trackTypes = resources.getStringArray(trackTypesResourceId);
								
								// The expanded copy keeps the current playlist's id, title and
								// descriptive fields. Only the tracks come from the four resource
								// arrays.
								playlistExpander.description = currentPls.description;
								playlistExpander.author = currentPls.author;
								playlistExpander.imageUrl = currentPls.imageUrl;
								playlistExpander.link = currentPls.link;
								playlistExpander.activityClassName = currentPls.activityClassName;
								
								expandedPlaylist = playlistExpander.addTracks(files, titles, descriptions, trackTypes)
																   .build();
							}
						}
					}
					
					// onStartCommand can cancel the expander while it builds, so its state is
					// checked before the result is used.
					if (playlistExpander != null && playlistExpander.isCancelled()){
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlistId);
						return;
					}
					
					if (expandedPlaylist != null){
						setStatus(PlaylistStatus.EXPANDED);
						// The audio service receives the playlist as it was before expansion. The
						// expanded playlist takes its place in currentPlaylist just below.
						AudioService.onPlaylistExpanded(currentPls);
						
						if (expandedPlaylist != null){
							final Intent broadcast = new Intent();
							broadcast.setAction(BROADCAST_PLAYLIST_EXPANDED);
							broadcast.addCategory(Intent.CATEGORY_DEFAULT);
							currentPlaylist = expandedPlaylist;
							broadcast.putExtra(EXTRA_PLAYLIST_ID, expandedPlaylist.id);
							localBroadcastManager.sendBroadcast(broadcast);
						}

						// Saving runs only after the expanded broadcast, so receivers hear of the
						// expansion before any save status.
						if (saveAfterExpanding)
							savePlaylist(expandedPlaylist, saveFilename);
					}
					else {
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, playlistId);
					}
				}
				else {
					// With no current playlist there is nothing to expand, so the error broadcast
					// carries neither a filename nor an id.
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				}
			}
			
			else if (ACTION_SAVE.equals(action)) {
				setStatus(PlaylistStatus.SAVING);
				
				// Saves whatever playlist is current when this intent is dequeued. An earlier load
				// or expand in the queue may have replaced it.
				final Playlist playlistToSave = currentPlaylist;
				
				// Extract the intent parameters
				final String filename = intent.getStringExtra(EXTRA_FILENAME);
				
				savePlaylist(playlistToSave, filename);
			}
			
			else if (ACTION_CANCEL.equals(action)){
				// Cancellation is handled in onStartCommand.
			}
		}

	}
	
	/**
	 * Runs on the main thread as each intent arrives, before IntentService queues it. This lets a
	 * cancel take effect while the worker is still busy with an earlier request. The superclass
	 * still queues the cancel intent, but onHandleIntent does nothing with it.
	 */
	@Override
	public int onStartCommand(final Intent intent, final int flags, final int startId) {
		if (intent != null){
			final String action = intent.getAction();
			
			if (ACTION_CANCEL.equals(action)){
				cancelled = true;
				if (playlistLoader != null){
					playlistLoader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
				}
				if (playlistExpander != null){
					playlistExpander.cancel();
				}
				this.stopSelf();
			}
		}
		
	    return super.onStartCommand(intent, flags, startId);
	}
	
	/**
	 * commit writes synchronously, so readStatus sees the new status as soon as this returns.
	 */
	private void saveStatus(final String key, final PlaylistStatus status){
		final SharedPreferences prefs = getSharedPreferences(SHARED_PREFERENCES_NAME, MODE_PRIVATE);
		if (prefs != null){
			final SharedPreferences.Editor edit = prefs.edit();
			if (edit != null){
				edit.putString(key, status.name());
				edit.commit();
			}
		}
	}
	
	private void broadcastPlaylistSaved(final String filename){
		final Intent broadcast = new Intent();
		broadcast.setAction(BROADCAST_PLAYLIST_SAVED);
		broadcast.addCategory(Intent.CATEGORY_DEFAULT);
		broadcast.putExtra(EXTRA_FILENAME, filename);
		localBroadcastManager.sendBroadcast(broadcast);
	}
	
	/**
	 * The status extra is always added. The filename and playlist id are added only when they are
	 * non-null.
	 */
	private void broadcastError(final String filename, final String playlistId){
		final Intent broadcast = new Intent();
		broadcast.setAction(BROADCAST_ERROR);
		broadcast.addCategory(Intent.CATEGORY_DEFAULT);
		broadcast.putExtra(EXTRA_STATUS, status.name());
		if (filename != null){
			broadcast.putExtra(EXTRA_FILENAME, filename);
		}
		if (playlistId != null){
			broadcast.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		}
		localBroadcastManager.sendBroadcast(broadcast);
	}
}
