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
 * Handles one queued intent at a time on a worker thread, while cancel intents are acted on at
 * once in onStartCommand on the main thread. The current status is also written to shared
 * preferences so static callers can read it without a service instance.
 */
public class Audio409702_PlaylistManager extends IntentService {

	// Possible intent actions
	private static final String ACTION_LOAD = "com.mivorio.dev468896.app500418.Audio409702.PlaylistManager.action.LOAD";
	private static final String ACTION_EXPAND = "com.mivorio.dev468896.app500418.Audio409702.PlaylistManager.action.EXPAND";
	private static final String ACTION_SAVE = "com.mivorio.dev468896.app500418.Audio409702.PlaylistManager.action.SAVE";
	private static final String ACTION_CANCEL = "com.mivorio.dev468896.app500418.Audio409702.PlaylistManager.action.CANCEL";

	// Name of the shared preferences file and prefix of the actions and broadcasts.
	private static final String ACTIVITY_NAME = "com.mivorio.dev468896.app500418.Audio409702.PlaylistManager";

	// Broadcast actions
	private static final String BROADCAST_PLAYLIST_LOADED = ACTIVITY_NAME + ".broadcast.PLAYLIST_LOADED";
	private static final String BROADCAST_PLAYLIST_NOT_LOADED = ACTIVITY_NAME + ".broadcast.PLAYLIST_NOT_LOADED";
	private static final String BROADCAST_PLAYLIST_EXPANDED = ACTIVITY_NAME + ".broadcast.PLAYLIST_EXPANDED";
	private static final String BROADCAST_PLAYLIST_SAVED = ACTIVITY_NAME + ".broadcast.PLAYLIST_SAVED";
	private static final String BROADCAST_ERROR = ACTIVITY_NAME + ".broadcast.ERROR";

	// Intent extras
	private static final String EXTRA_PREFIX = "com.mivorio.dev468896.app500418.PlaylistManager.extra.";
	private static final String EXTRA_FILENAME = EXTRA_PREFIX + "FILENAME";
	private static final String EXTRA_MAX_AGE_MILLISECS = EXTRA_PREFIX + "MAX_AGE_MILLISECS";
	private static final String EXTRA_FILES_RES_ID = EXTRA_PREFIX + "FILES_RES_ID";
	private static final String EXTRA_TITLES_RES_ID = EXTRA_PREFIX + "TITLES_RES_ID";
	private static final String EXTRA_DESCRIPTIONS_RES_ID = EXTRA_PREFIX + "DESCRIPTIONS_RES_ID";
	private static final String EXTRA_TRACK_TYPES_RES_ID = EXTRA_PREFIX + "TRACK_TYPES_RES_ID";
	private static final String EXTRA_STATUS = EXTRA_PREFIX + "STATUS";
	private static final String EXTRA_SAVE_AFTER_EXPANDING = EXTRA_PREFIX + "SAVE_AFTER_EXPANDING";
	protected static final String EXTRA_PLAYLIST_ID = EXTRA_PREFIX + "PLAYLIST_ID";

	// Shared preferences key of the playlist status.
	private static final String PREF_PLAYLIST_STATUS = "STATUS";

	// Status of the current process
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

	// Broadcaster to send status and result messages to receiving broadcast receivers.
	private LocalBroadcastManager broadcaster;
	
	// If true we've been cancelled
	private volatile boolean cancelled;

	// The loader must be accessible so we can cancel / check status.
	private volatile Playlist.PlaylistLoader loader;
	
	// The expander must be accessible so we can cancel / check status.
	private volatile Playlist.PlaylistExpander expander;

	// The last loaded Playlist
	private static Playlist sharedPlaylist;
	
	/** Creates an Intent that starts this service to load the given playlist file
	 * without an age limit.
	 *
	 * @see IntentService
	 */
	static Intent createLoadIntent(Context context, String filename) {
		// Build the Intent
        Intent intent = new Intent(ACTION_LOAD, null, context, Audio409702_PlaylistManager.class);
		intent.putExtra(EXTRA_FILENAME, filename);
		// Zero disables the age check. Without this extra, onHandleIntent falls back to a one-day
		// limit.
		intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0l);
		return intent;
	}

	public Audio409702_PlaylistManager() {
		super("Audio409702_PlaylistManager");
	}

	/** Loads a playlist from storage.
	 * 
	 * @param filename
	 * @param maxAgeMilliseconds - pass 0 for no limit
	 * @return The Playlist or null if not found or there was a problem.
	 */
	private Playlist loadPlaylist(String filename, long maxAgeMilliseconds) {
		Playlist playlist = null;
		this.loader = new Playlist.PlaylistLoader();
		if (this.loader != null) {
			try {
				// Calc the age of the file
				long nowMilliseconds = System.currentTimeMillis();
				this.loader.load(this, filename);
				
				// If we've been cancelled don't return anything.
				if (!this.loader.isCancelled() && !this.loader.isFailed()) {
					// The age is measured from just before the load, so a file dated in the future
					// gives a negative age and counts as stale unless there is no limit. Example:
					// a limit of 86400000 with a file modified 90000000 ms earlier gives STALE.
					long ageInMilliseconds = nowMilliseconds - this.loader.timestamp;

					// Make sure the file is not too old
					// Zero as the maxAgeMilliseconds means no limit
					if (maxAgeMilliseconds <= 0 || ((ageInMilliseconds >= 0) && (ageInMilliseconds <= maxAgeMilliseconds))) {
						playlist = this.loader.getPlaylist(this);
						
						// We managed to load it.
						this.updateStatus(PlaylistStatus.FRESH);

						// Let the AudioService know the active playlist
						AudioService.onPlaylistLoaded(playlist);
					}
					else {
						// Let the client know the playlist is too old.
						this.updateStatus(PlaylistStatus.STALE);
					}
				}
			}
			catch (FileNotFoundException e) {
				// This must stay ahead of the IOException catch because FileNotFoundException is a
				// subclass of it.
				this.updateStatus(PlaylistStatus.NOT_FOUND);
			}
			catch (IOException e) {
				e.printStackTrace();
				this.updateStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		return(playlist);
	}

	/** Gets the current status of the PlaylistManager process.
	 * @param contextWrapper */
	static PlaylistStatus readStatus(ContextWrapper contextWrapper) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		SharedPreferences sharedPrefs = contextWrapper.getSharedPreferences(ACTIVITY_NAME, Context.MODE_PRIVATE);
		if (sharedPrefs != null) {
			if (sharedPrefs.contains(PREF_PLAYLIST_STATUS)) {
				String statusName = sharedPrefs.getString(PREF_PLAYLIST_STATUS, PlaylistStatus.UNKNOWN.name());
				// Status is stored by enum constant name, so renaming a PlaylistStatus constant
				// makes valueOf throw on a value saved earlier.
				status = PlaylistStatus.valueOf(statusName);
			}
		}
		return(status);
	}

	
	/**
	 * The action strings share this prefix, but the extras use EXTRA_PREFIX, which is different.
	 */
	public static String getActionPrefix() {
		return(ACTIVITY_NAME + ".");
	}

	/** Sets the Playlist to be shared between activities using same APK and classloader. */
	static void setCurrentPlaylist(Playlist playlist) {
		// A static field, so it is visible only inside this process and class loader.
		sharedPlaylist = playlist;
	}
	
	//
	// Save playlist
	//
	private void savePlaylist(Playlist playlist, String filename) {
		// A null playlist or an empty or null filename skips straight to ERROR_SAVING and an error
		// broadcast.
		if ((playlist != null) && (filename != null) && !"".equals(filename)) {
			this.updateStatus(PlaylistStatus.SAVING);
			this.loader = new Playlist.PlaylistLoader(playlist);
			if (this.loader == null) {
				return;
			}
			try {
				this.loader.save(this, filename);
				this.updateStatus(PlaylistStatus.SAVED);
				this.sendPlaylistSaved(filename);
				return;
			}
			catch (IOException e) {
				e.printStackTrace();
			}
		}
		// If we get here it has all gone wrong.
		this.updateStatus(PlaylistStatus.ERROR_SAVING);
		this.sendError(filename, null);
	}

	/** Checks whether the PlaylistManager is expanding.
	 * @return expanding is in progress
	 */
	static boolean isExpanding(ContextWrapper contextWrapper) {
		PlaylistStatus status = readStatus(contextWrapper);
		return(status == PlaylistStatus.EXPANDING);
	}

	/** Checks whether the PlaylistManager is busy loading or expanding.
	 * 
	 * @return loading or expanding is in progress
	 */
	static boolean isLoadingOrExpanding(ContextWrapper contextWrapper) {
		PlaylistStatus status = readStatus(contextWrapper);
		return(status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING);
	}

	/** Checks whether the PlaylistManager is busy saving or expanding.
	 * 
	 * @return saving or expanding is in progress
	 */
	static boolean isSavingOrExpanding(ContextWrapper contextWrapper) {
		PlaylistStatus status = readStatus(contextWrapper);
		return(status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING);
	}


	@Override
	public void onCreate() {
		super.onCreate();
		this.broadcaster = LocalBroadcastManager.getInstance(this);
	}

	
	@Override
	public void onDestroy() {
		// Don't cancel the loader while it is saving.
		if (this.status != PlaylistStatus.SAVING) {
			if (this.loader != null) {
				if (this.loader.isRunning() || this.loader.isPending()) {
					this.loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
				}
			}
		}
		// The expander is cancelled whatever the status is. Only the loader is spared while
		// saving.
		if (this.expander != null && (this.expander.isRunning() || this.expander.isPending())) {
			this.expander.cancel();
		}
		super.onDestroy();
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			final String action = intent.getAction();
			if (ACTION_LOAD.equals(action)) {
				// Loading playlist
				this.updateStatus(PlaylistStatus.LOADING);
				final String filename = intent.getStringExtra(EXTRA_FILENAME);
				// Get max age of playlist file, one day by default
				long maxAgeMilliseconds = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 86400000L);
				if ((filename != null) && !"".equals(filename)) {
					// Playlist object to hold loaded playlist
					Playlist playlist = this.loadPlaylist(filename, maxAgeMilliseconds);
					// A cancel can land on any of the three flags, since onStartCommand sets
					// cancelled and then cancels whichever worker exists at that moment.
					if (!this.cancelled && (this.loader == null || !this.loader.isCancelled()) && (this.expander == null || !this.expander.isCancelled())) {
						if (playlist != null) {
							if (playlist != null) {
								Intent resultIntent = new Intent();
								resultIntent.setAction(BROADCAST_PLAYLIST_LOADED);
								resultIntent.addCategory(Intent.CATEGORY_DEFAULT);
								// The shared playlist is set before the broadcast so receivers
								// that call getCurrentPlaylist get this playlist.
								setCurrentPlaylist(playlist);
								resultIntent.putExtra(EXTRA_FILENAME, filename);
								resultIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
							    // Send the broadcast.
								this.broadcaster.sendBroadcast(resultIntent);
							}
						}
						else {
							Intent resultIntent = new Intent();
							resultIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
							resultIntent.addCategory(Intent.CATEGORY_DEFAULT);
							// The status name tells receivers why nothing loaded, for example
							// STALE or NOT_FOUND.
							resultIntent.putExtra(EXTRA_STATUS, this.status.name());
							resultIntent.putExtra(EXTRA_FILENAME, filename);
						    // Send the broadcast.
							this.broadcaster.sendBroadcast(resultIntent);
						}
					}
					else {
						this.updateStatus(PlaylistStatus.CANCELLED_LOADING);
						this.sendError(filename, null);
					}
				}
				else {
					this.updateStatus(PlaylistStatus.ERROR_LOADING);
					this.sendError(filename, null);
				}
			}
			else if (ACTION_EXPAND.equals(action)) {
				// Expand a playlist
				this.updateStatus(PlaylistStatus.EXPANDING);
				String playlistId = null;
				// Get the current playlist
				Playlist playlist = sharedPlaylist;
				if (playlist != null) {
					playlistId = playlist.id;
					// Zero is the default when an id is missing, so all four resource ids have to
					// be supplied for the arrays to resolve.
					final int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
					final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
					final int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
					final int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
					boolean defaultPlaylist = false;
					final String filename = intent.getStringExtra(EXTRA_FILENAME);
					// A null filename passes this check. savePlaylist then rejects it and reports
					// ERROR_SAVING.
					if (!"".equals(filename)) {
						defaultPlaylist = intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
					}
					Playlist newPlaylist = null;
					if (this.cancelled) {
						this.updateStatus(PlaylistStatus.CANCELLED_EXPANDING);
						this.sendError(null, playlist.id);
						return;
					}
					else if (playlist != null) {
						// Get the resources from the activity.
						Resources res = this.getResources();
						if (res != null) {
							// Build the expanded playlist from the resource arrays.
							this.expander = new Playlist.PlaylistExpander(playlist.id, playlist.title);
							if (this.expander != null) {
								// Get the data for the expansion
								// Get the track files list.
								String[] trackFiles = res.getStringArray(filesResId);
								String[] trackTitles = res.getStringArray(titlesResId);
								String[] trackDescriptions = res.getStringArray(descriptionsResId);
								String[] trackTypes = res.getStringArray(trackTypesResId);

								// Copy the playlist settings to the expander.
								Playlist.PlaylistExpander expander = this.expander;
								expander.imageUrl = playlist.imageUrl;
								expander.link = playlist.link;
								expander.author = playlist.author;
								expander.description = playlist.description;
								expander.activityClassName = playlist.activityClassName;
								newPlaylist = expander.addTracks(trackFiles, trackTitles, trackDescriptions, trackTypes).build();
							}
						}
					}
					// Now check whether it was cancelled.
					if (this.expander != null && this.expander.isCancelled()) {
						this.updateStatus(PlaylistStatus.CANCELLED_EXPANDING);
						this.sendError(null, playlistId);
						return;
					}
					// Either completed successfully or something failed.
					if (newPlaylist != null) {
						// The expansion was a success so let any other components know the playlist has changed
						// by broadcast.
						this.updateStatus(PlaylistStatus.EXPANDED);

						// Let the AudioService know the playlist was expanded.
						AudioService.onPlaylistExpanded(playlist);

						if (newPlaylist != null) {
							Intent resultIntent = new Intent();
							resultIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
							resultIntent.addCategory(Intent.CATEGORY_DEFAULT);
							// The shared playlist is replaced before broadcasting so receivers
							// read the expanded playlist.
							setCurrentPlaylist(newPlaylist);
							resultIntent.putExtra(EXTRA_PLAYLIST_ID, newPlaylist.id);
						    // Send the broadcast.
							this.broadcaster.sendBroadcast(resultIntent);
						}

						// Now save it.
						if (defaultPlaylist) {
							// Save the expanded playlist to the given file.
							this.savePlaylist(newPlaylist, filename);
							// savePlaylist sends its own SAVED or ERROR broadcast, so nothing more
							// is sent here.
							return;
						}
					}
					else {
						this.updateStatus(PlaylistStatus.ERROR_EXPANDING);
						this.sendError(null, playlistId);
					}
				}
				else {
					this.updateStatus(PlaylistStatus.ERROR_EXPANDING);
					this.sendError(null, null);
				}
			}
			else if (ACTION_SAVE.equals(action)) {
				// Save playlist
				this.updateStatus(PlaylistStatus.SAVING);
				// If no playlist has been loaded or expanded yet, sharedPlaylist is null and the
				// save reports ERROR_SAVING.
				this.savePlaylist(sharedPlaylist, intent.getStringExtra(EXTRA_FILENAME));
			}
			else if (ACTION_CANCEL.equals(action)) {
				// Cancelling is handled in onStartCommand.
			}
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			final String action = intent.getAction();
			if (ACTION_CANCEL.equals(action)) {
				// Cancel the loader, if its waiting, sleeping or running that is.
				this.cancelled = true;
				if (this.loader != null) {
					this.loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
				}
				if (this.expander != null) {
					this.expander.cancel();
				}
				// Stopping the service leads to onDestroy, which cancels any loader or expander
				// still running or waiting.
				this.stopSelf();
			}
		}
		// The cancel intent is still passed on and queued, so onHandleIntent must keep treating
		// ACTION_CANCEL as a no-op.
		return super.onStartCommand(intent, flags, startId);
	}	

	/** Save the current status to the shared preferences.
	 * @param status
	 */
	private void updateStatus(PlaylistStatus status) {
		this.status = status;
		this.saveStatus(PREF_PLAYLIST_STATUS, status);
	}
	
	//
	// Status methods
	//

	/** Sends a playlist saved broadcast.
	 * @param filename
	 */
	private void sendPlaylistSaved(String filename) {
		Intent resultIntent = new Intent();
		resultIntent.setAction(BROADCAST_PLAYLIST_SAVED);
		resultIntent.addCategory(Intent.CATEGORY_DEFAULT);
		resultIntent.putExtra(EXTRA_FILENAME, filename);
	    // Send the broadcast.
		this.broadcaster.sendBroadcast(resultIntent);
	}

	/** Save the name and value to the shared preferences.
	 * 
	 * @param name
	 * @param value
	 */
	private void saveStatus(String name, PlaylistStatus value) {
		SharedPreferences sharedPrefs = this.getSharedPreferences(ACTIVITY_NAME, Context.MODE_PRIVATE);
		if (sharedPrefs != null) {
			SharedPreferences.Editor editor = sharedPrefs.edit();
			if (editor != null) {
				editor.putString(name, value.name());
				// commit writes synchronously, so a readStatus call made after updateStatus returns
				// sees the new value.
				editor.commit();
			}
		}
	}

	private void sendError(String filename, String playlistId) {
		Intent resultIntent = new Intent();
		resultIntent.setAction(BROADCAST_ERROR);
		resultIntent.addCategory(Intent.CATEGORY_DEFAULT);
		// The status is read at send time, so callers set it with updateStatus before calling
		// this.
		resultIntent.putExtra(EXTRA_STATUS, this.status.name());
		if (filename != null) {
			resultIntent.putExtra(EXTRA_FILENAME, filename);
		}
		if (playlistId != null) {
			resultIntent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		}
	    // Send the broadcast.
		this.broadcaster.sendBroadcast(resultIntent);
	}

	static Playlist getCurrentPlaylist() {
		return(sharedPlaylist);
	}
}
