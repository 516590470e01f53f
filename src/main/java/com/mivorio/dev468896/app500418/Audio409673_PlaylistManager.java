/*
 * Runs playlist load, expand and save requests as an IntentService, one at a time on its worker
 * thread, and announces each outcome through local broadcasts. Progress is kept as a
 * PlaylistStatus in a volatile field and in SharedPreferences, so static helpers such as
 * readStatus and isLoadingOrExpanding can report it from any component. A static currentPlaylist
 * carries state between requests. A successful LOAD sets it, EXPAND builds a larger playlist from
 * it and string-array resources and replaces it, and SAVE writes it to a file. A CANCEL intent is
 * acted on in onStartCommand, which flags the service and cancels the active loader or expander.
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

public class Audio409673_PlaylistManager extends IntentService {

	private static final String PACKAGE_PREFIX =
			"com.mivorio.dev468896.app500418.PlaylistManager";

	/**
	 * Name of the SharedPreferences file that holds the persisted status under the key STATUS.
	 */
	private static final String PREFERENCES_NAME =
			"com.mivorio.dev468896.app500418.Audio409673.PlaylistManager";
	
	private static final String ACTION_PREFIX =
		    "com.mivorio.dev468896.app500418.Audio409673.PlaylistManager.action";

	private static final String BROADCAST_PREFIX =
		    "com.mivorio.dev468896.app500418.Audio409673.PlaylistManager.broadcast";

	private static final String ACTION_LOAD = ACTION_PREFIX + ".LOAD";
	private static final String ACTION_EXPAND = ACTION_PREFIX + ".EXPAND";
	private static final String ACTION_SAVE = ACTION_PREFIX + ".SAVE";
	private static final String ACTION_CANCEL = ACTION_PREFIX + ".CANCEL";
	
   /**
	* An extra parameter for passing the filename in the <code>ACTION_LOAD</code> intent.
	*/
	public static final String EXTRA_FILENAME =
		PACKAGE_PREFIX + ".extra.FILENAME";
		
	/**
	 * Long extra in milliseconds. Zero or a negative value turns the age check off. When the extra
	 * is absent, onHandleIntent uses 86,400,000 ms, which is 24 hours.
	 */
	public static final String EXTRA_MAX_AGE_MILLISECS =
		PACKAGE_PREFIX + ".extra.MAX_AGE_MILLISECS";
	
	/**
	 * The four *_RES_ID extras are string-array resource ids read by ACTION_EXPAND. Their arrays
	 * go to PlaylistExpander.addTracks in the order files, titles, descriptions, track types.
	 */
	public static final String EXTRA_FILES_RES_ID =
		PACKAGE_PREFIX + ".extra.FILES_RES_ID";
	
	public static final String EXTRA_TITLES_RES_ID =
		PACKAGE_PREFIX + ".extra.TITLES_RES_ID";
	
	public static final String EXTRA_DESCRIPTIONS_RES_ID =
		PACKAGE_PREFIX + ".extra.DESCRIPTIONS_RES_ID";
	
	public static final String EXTRA_TRACK_TYPES_RES_ID =
		PACKAGE_PREFIX + ".extra.TRACK_TYPES_RES_ID";
	
	public static final String EXTRA_PLAYLIST_ID =
		PACKAGE_PREFIX + ".extra.PLAYLIST_ID";
	
	public static final String EXTRA_STATUS =
		PACKAGE_PREFIX + ".extra.STATUS";
	
	public static final String EXTRA_SAVE_AFTER_EXPANDING =
		PACKAGE_PREFIX + ".extra.SAVE_AFTER_EXPANDING";
	
	private static final String BROADCAST_PLAYLIST_LOADED =
		BROADCAST_PREFIX + ".PLAYLIST_LOADED";
	
	private static final String BROADCAST_PLAYLIST_NOT_LOADED =
			BROADCAST_PREFIX + ".PLAYLIST_NOT_LOADED";
	
	private static final String BROADCAST_PLAYLIST_EXPANDED =
		BROADCAST_PREFIX + ".PLAYLIST_EXPANDED";
	
	private static final String BROADCAST_PLAYLIST_SAVED =
		BROADCAST_PREFIX + ".PLAYLIST_SAVED";
	
	private static final String BROADCAST_ERROR =
		BROADCAST_PREFIX + ".ERROR";
	
	private android.support.v4.content.LocalBroadcastManager broadcastManager;

	/**
	 * Volatile because onStartCommand and onDestroy run on the main thread and cancel the loader
	 * or expander that the worker thread is using.
	 */
	private volatile Playlist.PlaylistLoader loader;
	
	private volatile Playlist.PlaylistExpander expander;
				
	private volatile PlaylistStatus status =
		PlaylistStatus.UNKNOWN;
	
	/**
	 * Set by a CANCEL intent and never reset. Every later LOAD or EXPAND handled by this service
	 * instance therefore reports a cancelled status.
	 */
	private volatile boolean cancelled;
	
	// Store reference to current playlist
	private static Playlist currentPlaylist;
	
	public Audio409673_PlaylistManager() {
		super("Audio409673_PlaylistManager");
	}

	/**
	 * A max age of 0 disables the staleness check, so a playlist loaded through this intent is
	 * returned whatever its timestamp.
	 */
	static Intent createLoadIntent(Context context, String filename) {
		Intent intent = new Intent(ACTION_LOAD, null,
									context, Audio409673_PlaylistManager.class);
		intent.putExtra(EXTRA_FILENAME, filename);
		intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
		return intent;
	}
	
	/**
	 * Loads the playlist stored in the given file. When <code>maxAgeMillis</code> is
	 * positive, a playlist older than that is reported as <code>STALE</code> and not returned.
	 * @param filename, the file the playlist was saved to
	 * @param maxAgeMillis, the maximum accepted age of the saved playlist
	 * @return Playlist, or null if it could not be loaded
	 */
	private Playlist loadPlaylist(String filename, long maxAgeMillis) {
		loader = new Playlist.PlaylistLoader();
		if (loader != null) {
			try {
				// The time is taken before loading, so age counts from the request. Example: time
				// 10,000, timestamp 4,000 and max 5,000 give age 6,000, so the status is STALE. A
				// timestamp later than the time gives a negative age, which is also STALE.
				long time = System.currentTimeMillis();
				loader.load(this, filename);
				// A cancelled or failed load returns null without changing the status. The
				// NOT_LOADED broadcast then carries LOADING.
				if (loader.isCancelled() || loader.isFailed()) {
					return null;
				}
				if (maxAgeMillis > 0) {
					long age = time - loader.timestamp;
					if (age < 0 || age > maxAgeMillis) {
						setStatus(PlaylistStatus.STALE);
						return null;
					}
				}
				
				Playlist result = loader.getPlaylist(this);
				// FRESH is stored and AudioService is notified before the caller broadcasts
				// PLAYLIST_LOADED.
				setStatus(PlaylistStatus.FRESH);
				AudioService.onPlaylistLoaded(result);
				
				return result;
			}
			catch (FileNotFoundException e) {
				// This catch must come before the IOException catch because FileNotFoundException
				// is a subclass. A missing file becomes NOT_FOUND, and other I/O errors become
				// ERROR_LOADING.
				setStatus(PlaylistStatus.NOT_FOUND);
			}
			catch (IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		
		return null;
	}
		
	/**
	 * Static helper methods to parse values from <code>SharedPreferences</code>.
	 */
	
	/**
	 * Checks the preferences for a stored <code>PlaylistStatus</code> and
	 * returns the <code>PlaylistStatus</code> enum; if no preference exists,
	 * <code>UNKNOWN</code> is returned.
	 */
	static PlaylistStatus readStatus(ContextWrapper contextWrapper) {
		// Reads the value written by storeStatus, so callers need only a ContextWrapper and not a
		// bound service. valueOf throws IllegalArgumentException if the stored text is not a
		// PlaylistStatus name.
		PlaylistStatus result = PlaylistStatus.UNKNOWN;
		
		SharedPreferences preferences = contextWrapper.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        if (preferences != null) {
            if (preferences.contains("STATUS")) {
                String s = preferences.getString("STATUS", PlaylistStatus.UNKNOWN.name());
                result = PlaylistStatus.valueOf(s);
            }
        }
		
		return result;
	}

	/**
	 * Returns the prefix of this service's action and broadcast names.
	 */
	public static String getActionPrefix() {
		return PREFERENCES_NAME + ".";
	}

	static void setCurrentPlaylist(Playlist playlist) {
		currentPlaylist = playlist;
	}
	
	private void savePlaylist(Playlist playlist, String filename) {
		// Requires a playlist and a non-empty filename. Otherwise it falls through to ERROR_SAVING
		// without touching any file.
		if (playlist != null && filename != null && !"".equals(filename)) {
			setStatus(PlaylistStatus.SAVING);
			
			loader = new Playlist.PlaylistLoader(playlist);
			if (loader == null) {
				return;
			}
			try {
				loader.save(this, filename);
				setStatus(PlaylistStatus.SAVED);
				
				broadcastPlaylistSaved(filename);
									
				return;
			}
			catch (IOException e) {
				e.printStackTrace();
			}
		}
		
		// Reached both when the guard fails and after an IOException. The error broadcast leaves
		// out the filename extra when the filename is null.
		setStatus(PlaylistStatus.ERROR_SAVING);
		broadcastError(filename, null);
	}
	
	private void setStatus(PlaylistStatus status) {
		// The field and the preferences are updated together, so broadcasts, which read the field,
		// agree with readStatus.
		this.status = status;
		storeStatus("STATUS", status);
	}
	
	private void broadcastError(String filename, String playlistId) {
		Intent intent = new Intent();
		intent.setAction(BROADCAST_ERROR);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		// Reads the status field, so every caller sets the error status before calling this.
		intent.putExtra(EXTRA_STATUS, status.name());
		if (filename != null) {
			intent.putExtra(EXTRA_FILENAME, filename);
		}
		if (playlistId != null) {
			intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		}
		
		broadcastManager.sendBroadcast(intent);
	}

	private void broadcastPlaylistSaved(String filename) {
		Intent intent = new Intent();
		intent.setAction(BROADCAST_PLAYLIST_SAVED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_FILENAME, filename);
		
		broadcastManager.sendBroadcast(intent);
	}

	private void storeStatus(String name, PlaylistStatus value) {
		SharedPreferences preferences = getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
		if (preferences != null) {
			SharedPreferences.Editor editor = preferences.edit();
			if (editor != null) {
		        editor.putString(name, value.name());
		        // commit writes synchronously, so the status is stored before the next step of the
		        // request runs.
		        editor.commit();
			}
		}
	}
	
	// Accessors
	
	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}

	static boolean isExpanding(ContextWrapper contextWrapper) {
		return readStatus(contextWrapper) == PlaylistStatus.EXPANDING;
	}

	static boolean isLoadingOrExpanding(ContextWrapper contextWrapper) {
		PlaylistStatus status = readStatus(contextWrapper);
		// EXPANDING counts as loading here and as saving in isSavingOrExpanding, because an expand
		// can end with a save.
		return status == PlaylistStatus.LOADING ||
			   status == PlaylistStatus.EXPANDING;
	}
	
	static boolean isSavingOrExpanding(ContextWrapper contextWrapper) {
		PlaylistStatus status = readStatus(contextWrapper);
		
		return status == PlaylistStatus.SAVING ||
			   status == PlaylistStatus.EXPANDING;
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		
		// Created here because every broadcast in onHandleIntent uses it, and onCreate runs before
		// any intent is handled.
		broadcastManager = android.support.v4.content.LocalBroadcastManager.getInstance(this);
	}

	@Override
	public void onDestroy() {

		// A loader that is saving is left alone so the save can finish. Otherwise a pending or
		// running loader is marked CANCELLED.
		if (status != PlaylistStatus.SAVING && loader != null && (loader.isPending() || loader.isRunning())) {
			loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
		}
		
		if (expander != null && (expander.isPending() || expander.isRunning())) {
			expander.cancel();
		}
		
		super.onDestroy();
	}
	
	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			String action = intent.getAction();
			if (ACTION_LOAD.equals(action)) {
				setStatus(PlaylistStatus.LOADING);
				
				String filename = intent.getStringExtra(EXTRA_FILENAME);
				// The 24-hour default applies only when the extra is absent, because
				// createLoadIntent always sends 0.
				long maxAgeMillis = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 86400000L);
				if (filename != null && !"".equals(filename)) {
					Playlist playlist = loadPlaylist(filename, maxAgeMillis);
					
					// The cancel flags are checked after loading. A CANCEL that arrives mid-load
					// overrides even a successful result, and no PLAYLIST_LOADED broadcast is
					// sent.
					if (cancelled || 
							(loader != null && loader.isCancelled()) ||
							(expander != null && expander.isCancelled())) {
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
						
						return;
					}
					
					if (playlist != null) {
						if (playlist != null) {
							Intent result = new Intent();
							result.setAction(BROADCAST_PLAYLIST_LOADED);
							result.addCategory(Intent.CATEGORY_DEFAULT);
							
							// Set before the broadcast so receivers that call getCurrentPlaylist
							// see the new playlist.
							currentPlaylist = playlist;

							result.putExtra(EXTRA_FILENAME, filename);
							result.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
																	
							broadcastManager.sendBroadcast(result);							
						}
					}
					else {
						Intent result = new Intent();
						result.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
						result.addCategory(Intent.CATEGORY_DEFAULT);
						result.putExtra(EXTRA_STATUS, status.name());
						result.putExtra(EXTRA_FILENAME, filename);
						
						broadcastManager.sendBroadcast(result);
					}
				}
				else {
					// A null or empty filename fails at once with ERROR_LOADING.
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				}
			}
			else if (ACTION_EXPAND.equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);
				
				// Expanding needs a playlist already held from a load or from setCurrentPlaylist.
				// Without one, the request ends in ERROR_EXPANDING with neither id nor filename.
				Playlist playlist = currentPlaylist;
				if (playlist != null) {
					String playlistId = playlist.id;
					// A missing resource extra defaults to 0, which is not a valid resource id,
					// and getStringArray then throws Resources.NotFoundException. Callers must
					// supply all four ids.
					int filesResId =
						intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
					
					int titlesResId =
						intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);

					int descriptionsResId =
						intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
					
					int trackTypesResId =
						intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
					
					String filename = intent.getStringExtra(EXTRA_FILENAME);
					// A null filename passes the empty-string check. Saving is then attempted, and
					// savePlaylist reports ERROR_SAVING.
					boolean saveAfterExpanding =
						!"".equals(filename) &&
						intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
					
					Resources resources;
					Playlist newPlaylist = null;
					if (cancelled) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlist.id);
						return;
					}
					else if (playlist != null) {
						resources = getResources();
						if (resources != null) {
							expander = new Playlist.PlaylistExpander(playlist.id, playlist.title);
							if (expander != null) {
								String[] files = 
									resources.getStringArray(filesResId);
								
								String[] titles =
									resources.getStringArray(titlesResId);
								
								String[] descriptions =
									resources.getStringArray(descriptionsResId);
								
								String[] trackTypes =
									resources.getStringArray(trackTypesResId);
								
								// Copies the source playlist's metadata so the built playlist
								// keeps it alongside the added tracks.
								expander.author = playlist.author;
								expander.description = playlist.description;
								expander.imageUrl = playlist.imageUrl;
								expander.link = playlist.link;
								expander.activityClassName = playlist.activityClassName;
																					
								newPlaylist = expander.addTracks(files, titles, descriptions, trackTypes).build();
							}
						}
					}
					
					// Checked after build, so a cancel from onStartCommand during addTracks
					// discards the result.
					if (expander != null && expander.isCancelled()) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlistId);
						
						return;
					}
					
					if (newPlaylist != null) {
						setStatus(PlaylistStatus.EXPANDED);
						AudioService.onPlaylistExpanded(playlist);

						if (newPlaylist != null) {
							Intent result = new Intent();
							result.setAction(BROADCAST_PLAYLIST_EXPANDED);
							result.addCategory(Intent.CATEGORY_DEFAULT);
							
							currentPlaylist = newPlaylist;
																	
							result.putExtra(EXTRA_PLAYLIST_ID, newPlaylist.id);
							
							broadcastManager.sendBroadcast(result);							
						}
						
						// The save runs after the EXPANDED broadcast and moves the status through
						// SAVING to SAVED or ERROR_SAVING.
						if (saveAfterExpanding) {
							savePlaylist(newPlaylist, filename);
						}
					}
					else {
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, playlistId);
					}
				}
				else {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				}
			}
			else if (ACTION_SAVE.equals(action)) {
				setStatus(PlaylistStatus.SAVING);
								
				String filename = intent.getStringExtra(EXTRA_FILENAME);
				// If nothing has been loaded, currentPlaylist is null and savePlaylist reports
				// ERROR_SAVING.
				savePlaylist(currentPlaylist, filename);
			}
			else if (ACTION_CANCEL.equals(action)) {
				// Cancelling is handled in onStartCommand
			}
		}
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		
		if (intent != null) {
			String action = intent.getAction();
			if (ACTION_CANCEL.equals(action)) {
				// onStartCommand runs on the main thread as each intent arrives, before the intent
				// is queued. A cancel therefore reaches the work already running instead of
				// waiting behind it.
				cancelled = true;
				
				if (loader != null) {
					loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
				}
				
				if (expander != null) {
					expander.cancel();
				}
						
				stopSelf();
			}
		}
			
		return super.onStartCommand(intent, flags, startId);
	}

}
