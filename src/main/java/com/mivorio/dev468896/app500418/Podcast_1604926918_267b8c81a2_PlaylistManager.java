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
 * Runs load, expand and save requests one at a time on a worker thread. Each status change is
 * stored in SharedPreferences so other components can poll it with readStatus(). Each outcome is
 * sent to this app's receivers through LocalBroadcastManager.
 */
public class Podcast_1604926918_267b8c81a2_PlaylistManager extends IntentService {
	public static final String ACTION_LOAD =
		"com.mivorio.dev468896.app500418.Podcast_1604926918_267b8c81a2.PlaylistManager.action.LOAD";
	public static final String ACTION_SAVE =
		"com.mivorio.dev468896.app500418.Podcast_1604926918_267b8c81a2.PlaylistManager.action.SAVE";
	public static final String ACTION_EXPAND =
		"com.mivorio.dev468896.app500418.Podcast_1604926918_267b8c81a2.PlaylistManager.action.EXPAND";
	public static final String ACTION_CANCEL =
		"com.mivorio.dev468896.app500418.Podcast_1604926918_267b8c81a2.PlaylistManager.action.CANCEL";

	public static final String BROADCAST_PLAYLIST_SAVED =
		"com.mivorio.dev468896.app500418.Podcast_1604926918_267b8c81a2.PlaylistManager.broadcast.PLAYLIST_SAVED";
	public static final String BROADCAST_PLAYLIST_LOADED =
		"com.mivorio.dev468896.app500418.Podcast_1604926918_267b8c81a2.PlaylistManager.broadcast.PLAYLIST_LOADED";
	public static final String BROADCAST_PLAYLIST_NOT_LOADED =
		"com.mivorio.dev468896.app500418.Podcast_1604926918_267b8c81a2.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
	public static final String BROADCAST_PLAYLIST_EXPANDED =
		"com.mivorio.dev468896.app500418.Podcast_1604926918_267b8c81a2.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
	public static final String BROADCAST_ERROR =
		"com.mivorio.dev468896.app500418.Podcast_1604926918_267b8c81a2.PlaylistManager.broadcast.ERROR";

	public static final String EXTRA_FILENAME = "com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME";
	public static final String EXTRA_MAX_AGE_MILLISECS = "com.mivorio.dev468896.app500418.PlaylistManager.extra.MAX_AGE_MILLISECS";
	public static final String EXTRA_FILES_RES_ID = "com.mivorio.dev468896.app500418.PlaylistManager.extra.FILES_RES_ID";
	public static final String EXTRA_TITLES_RES_ID = "com.mivorio.dev468896.app500418.PlaylistManager.extra.TITLES_RES_ID";
	public static final String EXTRA_DESCRIPTIONS_RES_ID = "com.mivorio.dev468896.app500418.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	public static final String EXTRA_TRACK_TYPES_RES_ID = "com.mivorio.dev468896.app500418.PlaylistManager.extra.TRACK_TYPES_RES_ID";
	public static final String EXTRA_SAVE_AFTER_EXPANDING = "com.mivorio.dev468896.app500418.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
	public static final String EXTRA_STATUS = "com.mivorio.dev468896.app500418.PlaylistManager.extra.STATUS";
	public static final String EXTRA_PLAYLIST_ID = "com.mivorio.dev468896.app500418.PlaylistManager.extra.PLAYLIST_ID";

	public static final String EXTRAS_PACKAGE = "com.mivorio.dev468896.app500418.Podcast_1604926918_267b8c81a2.PlaylistManager";
	public static final String STATUS_KEY = "STATUS";
	
	/**
	 * 24 * 60 * 60 * 1000 = 86,400,000 ms. It is used only when a load intent carries no
	 * EXTRA_MAX_AGE_MILLISECS extra.
	 */
	private static final long DEFAULT_MAX_AGE_MILLISECS = 24 * 60 * 60 * 1000; // one day
	
	public static String getActionPrefix() { return EXTRAS_PACKAGE + "."; }
	
	private volatile Playlist.PlaylistLoader loader;
	private volatile Playlist.PlaylistExpander expander;
	private volatile PlaylistStatus status;
	private volatile boolean cancelled;
	/**
	 * Static, so it outlives each service instance. Load and expand replace it, and save and
	 * expand read it.
	 */
	private static Playlist currentPlaylist_;
	private LocalBroadcastManager broadcaster;
	
	static void setCurrentPlaylist(Playlist playlist) {
		Podcast_1604926918_267b8c81a2_PlaylistManager.currentPlaylist_ = playlist; 
	}
	
	static Playlist getCurrentPlaylist() { return Podcast_1604926918_267b8c81a2_PlaylistManager.currentPlaylist_; }

	public Podcast_1604926918_267b8c81a2_PlaylistManager() {
		super("Podcast_1604926918_267b8c81a2_PlaylistManager");
		this.status = PlaylistStatus.UNKNOWN;
	}
	
	static Intent createLoadIntent(Context context, String fileName) {
		Intent intent = new Intent(ACTION_LOAD, null, context, Podcast_1604926918_267b8c81a2_PlaylistManager.class);
		intent.putExtra(EXTRA_FILENAME, fileName);
		// Zero turns off the age check, so loads started through this intent accept a file of any
		// age.
		intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
		return intent;
	}
	
	/**
	 * EXPANDING also counts as loading here.
	 */
	static boolean isLoadingOrExpanding(ContextWrapper extras) {
		PlaylistStatus status = readStatus(extras);
		return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
	}
	
	static boolean isExpanding(ContextWrapper extras) {
		PlaylistStatus status = readStatus(extras);
		return status == PlaylistStatus.EXPANDING;
	}
	
	static boolean isSavingOrExpanding(ContextWrapper extras) {
		PlaylistStatus status = readStatus(extras);
		return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		broadcaster = LocalBroadcastManager.getInstance(this);
	}
	
	/**
	 * Returns null when the read is cancelled, fails, finds the file stale or missing, or throws.
	 * After a cancel or failed read the status stays as the caller set it.
	 */
	private Playlist loadPlaylist(String fileName, long maxAgeMillis) {
		Playlist playlist = null;
		loader = new Playlist.PlaylistLoader();
		if(loader != null) {
			try {
				long nowMillis = System.currentTimeMillis();
				loader.load(this, fileName);
				if(loader.isCancelled() || loader.isFailed()) {
					// leave out playlist, as it has been cancelled or failed
				} else {
					// Example: now 1,000,000 and file time 900,000 give an age of 100,000, which
					// is accepted under a one-day limit. A negative age (file time ahead of now)
					// is rejected unless the limit is zero or less.
					long fileAgeMillis = nowMillis - loader.timestamp;
					// a max age of zero or less accepts a file of any age
					if(maxAgeMillis <= 0L || fileAgeMillis >= 0L && fileAgeMillis <= maxAgeMillis) {
						playlist = loader.getPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
						AudioService.onPlaylistLoaded(playlist);
					} else {
						setStatus(PlaylistStatus.STALE);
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

	/**
	 * Gives UNKNOWN when nothing has been stored. valueOf() throws if the stored text is not a
	 * PlaylistStatus name, so only storeStatus() should write this key.
	 */
	static PlaylistStatus readStatus(ContextWrapper extras) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		SharedPreferences storedData = extras.getSharedPreferences(EXTRAS_PACKAGE, Context.MODE_PRIVATE);
		if(storedData != null && storedData.contains(STATUS_KEY))
			status = PlaylistStatus.valueOf(storedData.getString(STATUS_KEY, PlaylistStatus.UNKNOWN.name()));
		return status;
	}
	
	/**
	 * The field and the stored copy change together. commit() writes synchronously, so
	 * readStatus() sees the new value as soon as this returns.
	 */
	private void setStatus(PlaylistStatus status) {
		this.status = status;
		this.storeStatus(STATUS_KEY, this.status);
	}
	
	private void storeStatus(String key, PlaylistStatus value) {
		// Store the status in SharedPreferences
		SharedPreferences storedData = getSharedPreferences(EXTRAS_PACKAGE, Context.MODE_PRIVATE);
		if(storedData != null) {
			SharedPreferences.Editor storedDataEditor = storedData.edit();
			if(storedDataEditor != null) {
				storedDataEditor.putString(key, value.name());
				storedDataEditor.commit();
			}
		}
	}

	@Override
	public void onDestroy() {
		// A loader in use while SAVING is writing a file, so it is left running instead of being
		// marked cancelled.
		if(status != PlaylistStatus.SAVING) {
			if(loader != null && (loader.isPending() || loader.isRunning()))
				loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
		}
	
		if(expander != null && (expander.isPending() || expander.isRunning()))
			expander.cancel();
		
		super.onDestroy();
	}
	
	/**
	 * This runs on the main thread before the intent is queued. Otherwise a cancel would wait
	 * behind the request onHandleIntent is busy with. The cancel intent is still passed on to
	 * super, and onHandleIntent ignores it.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if(intent != null && ACTION_CANCEL.equals(intent.getAction())) {
			cancelled = true;
			
			if(loader != null) {
				loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
			}

			if(expander != null) {
				expander.cancel();
			}
			
			stopSelf();
			
		}

		return super.onStartCommand(intent, flags, startId);
	}
	/*
	 * When an intent service is started, an intent is created and passed to onHandleIntent() below.
	 * When onHandleIntent() exits, the service stops itself.
	 */
	@Override
	protected void onHandleIntent(Intent intent) {
		if(intent != null) {
			String action = intent.getAction();
			if(ACTION_LOAD.equals(action)) {
				// store status
				setStatus(PlaylistStatus.LOADING);
            	
				final String fileName = intent.getStringExtra(EXTRA_FILENAME);
				// The one-day default applies only when the extra is absent. An explicit 0 accepts
				// any age.
				final long maxAgeMillis = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, DEFAULT_MAX_AGE_MILLISECS);
				// A null or empty name ends the request with ERROR_LOADING. The error broadcast
				// then carries only the status.
				if(fileName == null || "".equals(fileName)) {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(fileName, null);
					return;
				}

				Playlist playlist = loadPlaylist(fileName, maxAgeMillis);
				// Cancellation is checked after the read and wins over any result. A playlist
				// loaded in the meantime is dropped.
				if(cancelled || loader != null && loader.isCancelled() || expander != null && expander.isCancelled()) {
					// loading cancelled
					setStatus(PlaylistStatus.CANCELLED_LOADING);
					broadcastError(fileName, null);
				} else if(playlist != null) {
					if(playlist != null) {
						// broadcast message
						// Create a new Intent object
						Intent localIntent = new Intent();
						// The Intent contains the custom broadcast action for this app
						localIntent.setAction(BROADCAST_PLAYLIST_LOADED);
						// Puts the category DEFAULT into the intent
						localIntent.addCategory(Intent.CATEGORY_DEFAULT);
						// The playlist is set as current before the broadcast, so receivers can
						// fetch it with getCurrentPlaylist().
						setCurrentPlaylist(playlist);
						// Add the playlist filename
						localIntent.putExtra(EXTRA_FILENAME, fileName);
						// Add the playlist ID
						localIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
						// Broadcasts the Intent to receivers in this app.
						broadcaster.sendBroadcast(localIntent);
					}
				} else {
					// Create a new Intent object
					Intent localIntent = new Intent();
					// The Intent contains the custom broadcast action for this app
					localIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
					// Puts the category DEFAULT into the intent
					localIntent.addCategory(Intent.CATEGORY_DEFAULT);
					// Add the status
					localIntent.putExtra(EXTRA_STATUS, status.name());
					// Add the playlist filename
					localIntent.putExtra(EXTRA_FILENAME, fileName);
					// Broadcasts the Intent to receivers in this app.
					broadcaster.sendBroadcast(localIntent);
				}
			} else if(ACTION_EXPAND.equals(action)) {
				// store status
				setStatus(PlaylistStatus.EXPANDING);
            	
				// Expanding works on the playlist already held as current. With none, the request
				// fails with ERROR_EXPANDING.
				final Playlist unexpandedPlaylist = getCurrentPlaylist();
				if(unexpandedPlaylist == null) {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
					return;
				}
				final String playlistId = unexpandedPlaylist.id;
				Playlist playlist = null;
				// Each of the four ids must name a string-array resource. 0 is not a valid
				// resource id, and getStringArray() throws for it.
				int fileNamesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
				int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
				int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
				int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
				final String fileName = intent.getStringExtra(EXTRA_FILENAME);
				// A save happens only when the flag is true and the name is not empty. A null name
				// passes this test, and savePlaylist() then reports ERROR_SAVING.
				boolean saveAfterExpanding = (!"".equals(fileName) &&
						intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false));

				// A cancel that arrived before expansion started skips the expander entirely.
				if(cancelled) {
					setStatus(PlaylistStatus.CANCELLED_EXPANDING);
					broadcastError(null, unexpandedPlaylist.id);
					return;
				} else if(unexpandedPlaylist != null) {
					Resources res = getResources();
					if(res != null) {
						expander = new Playlist.PlaylistExpander(unexpandedPlaylist.id,
								unexpandedPlaylist.title);
						if(expander != null) {
							String[] fileNames = res.getStringArray(fileNamesResId);
							String[] titles = res.getStringArray(titlesResId);
							String[] descriptions = res.getStringArray(descriptionsResId);
							String[] trackTypes = res.getStringArray(trackTypesResId);
							// The expanded playlist keeps the metadata and owner screen of the unexpanded one.
							expander.link = unexpandedPlaylist.link;
							expander.author = unexpandedPlaylist.author;
							expander.description = unexpandedPlaylist.description;
							expander.imageUrl = unexpandedPlaylist.imageUrl;
							expander.activityClassName = unexpandedPlaylist.activityClassName;
							playlist = expander.addTracks(fileNames, titles, descriptions, trackTypes).build();
						}
					}
				}
				if(expander != null && expander.isCancelled()) {
					// cancelled
					setStatus(PlaylistStatus.CANCELLED_EXPANDING);
					broadcastError(null, playlistId);
				} else if(playlist != null) {
					setStatus(PlaylistStatus.EXPANDED);
					// AudioService is given the unexpanded playlist; the expanded one becomes
					// current below.
					AudioService.onPlaylistExpanded(unexpandedPlaylist);
					if(playlist != null) {
						// broadcast message
						// Create a new Intent object
						Intent localIntent = new Intent();
						// The Intent contains the custom broadcast action for this app
						localIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
						// Puts the category DEFAULT into the intent
						localIntent.addCategory(Intent.CATEGORY_DEFAULT);
						// This is set before broadcasting, so receivers read the expanded
						// playlist.
						setCurrentPlaylist(playlist);
						// Add the playlist ID
						localIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
						// Broadcasts the Intent to receivers in this app.
						broadcaster.sendBroadcast(localIntent);
					}
					// if we got this far without errors and we have been asked to save,
					// go ahead and save the playlist
					if(saveAfterExpanding) {
						// Status moves from EXPANDED to SAVING, then to SAVED or ERROR_SAVING. A
						// separate saved or error broadcast follows the expanded one.
						savePlaylist(playlist, fileName);
					}
				} else {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, playlistId);
				}
			} else if(ACTION_SAVE.equals(action)) {
				// store status
				setStatus(PlaylistStatus.SAVING);
				// This saves whatever playlist is current. When there is none, the result is
				// ERROR_SAVING.
				Playlist playlist = getCurrentPlaylist();
				String fileName = intent.getStringExtra(EXTRA_FILENAME);
				savePlaylist(playlist, fileName);
			} else if(ACTION_CANCEL.equals(action)) {
				// nothing to do here, everything takes place in
				// the onStartCommand handler
			}
		}
	}
	
	/**
	 * A null playlist or a null or empty name gives ERROR_SAVING without writing anything.
	 */
	private void savePlaylist(Playlist playlist, String fileName) {
		if(playlist == null || fileName == null || "".equals(fileName)) {
			setStatus(PlaylistStatus.ERROR_SAVING);
  			broadcastError(fileName, null);
		} else {
    		setStatus(PlaylistStatus.SAVING);
    		// The write reuses the loader field. Because status is SAVING by now, onDestroy() will
    		// not mark it cancelled.
    		loader = new Playlist.PlaylistLoader(playlist);
    		if(loader == null) {
    			// nothing to save with
    		} else {
    			try {
    				loader.save(this, fileName);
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
		// Create a new Intent object
		Intent localIntent = new Intent();
		// The Intent contains the custom broadcast action for this app
		localIntent.setAction(BROADCAST_PLAYLIST_SAVED);
		// Puts the category DEFAULT into the intent
		localIntent.addCategory(Intent.CATEGORY_DEFAULT);
		// Add the playlist filename
		localIntent.putExtra(EXTRA_FILENAME, fileName);
		// Broadcasts the Intent to receivers in this app.
		broadcaster.sendBroadcast(localIntent);
	}
	
	/**
	 * The broadcast always carries the current status. The file name and playlist id are added
	 * only when not null.
	 */
	private void broadcastError(final String fileName, final String playlistId) {
		// Create a new Intent object
		Intent localIntent = new Intent();
		// The Intent contains the custom broadcast action for this app
		localIntent.setAction(BROADCAST_ERROR);
		// Puts the category DEFAULT into the intent
		localIntent.addCategory(Intent.CATEGORY_DEFAULT);
		// Add the status
		localIntent.putExtra(EXTRA_STATUS, status.name());
		// Add the playlist filename, if any
		if(fileName != null) {
  			localIntent.putExtra(EXTRA_FILENAME, fileName);
		}
		// Add the playlist ID, if any
		if(playlistId != null) {
  			localIntent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		}
		// Broadcasts the Intent to receivers in this app.
		broadcaster.sendBroadcast(localIntent);
	}
}
