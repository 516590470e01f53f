/*
 * Loads a saved playlist from a file, extends the current playlist with tracks listed in
 * string-array resources, and saves a playlist to a file, each as a queued request named by an
 * ACTION_ string. onHandleIntent picks the branch by action. loadPlaylist and savePlaylist do the
 * file work through a PlaylistLoader, and a PlaylistExpander builds the larger playlist. Every
 * step records a PlaylistStatus through setStatus, and each outcome goes out as a local broadcast
 * whose extras carry the status, file name or playlist id. The static currentPlaylist is the
 * shared result: load and expand replace it, while expand and save read it, so an expand or save
 * needs an earlier load or setCurrentPlaylist.
 */
package com.mivorio.dev468896.app500418;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.support.v4.content.LocalBroadcastManager;

import com.mivorio.dev468896.app500418.Playlist.PlaylistExpander;
import com.mivorio.dev468896.app500418.Playlist.PlaylistLoader;
import com.mivorio.dev468896.app500418.Playlist.PlaylistLoader.LoaderState;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * IntentService runs queued intents one at a time on a worker thread, while onStartCommand and
 * onDestroy run on the main thread. Each status change is also written to shared preferences so
 * other components can read it through readStatus.
 */
public class Podcast_1604906387_6911bf5c61_PlaylistManager extends IntentService {

	public static final String ACTION_LOAD = 
		"com.mivorio.dev468896.app500418.Podcast_1604906387_6911bf5c61.PlaylistManager.action.LOAD";
	public static final String ACTION_CANCEL = 
        "com.mivorio.dev468896.app500418.Podcast_1604906387_6911bf5c61.PlaylistManager.action.CANCEL";
    public static final String ACTION_SAVE = 
        "com.mivorio.dev468896.app500418.Podcast_1604906387_6911bf5c61.PlaylistManager.action.SAVE";
	public static final String ACTION_EXPAND = 
		"com.mivorio.dev468896.app500418.Podcast_1604906387_6911bf5c61.PlaylistManager.action.EXPAND";

	public static final String EXTRA_FILENAME  = 
		"com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME";
	public static final String EXTRA_PLAYLIST_ID = 
		"com.mivorio.dev468896.app500418.PlaylistManager.extra.PLAYLIST_ID";
	public static final String EXTRA_MAX_AGE_MILLISECS = 
		"com.mivorio.dev468896.app500418.PlaylistManager.extra.MAX_AGE_MILLISECS";
	public static final String EXTRA_FILES_RES_ID = 
		"com.mivorio.dev468896.app500418.PlaylistManager.extra.FILES_RES_ID";
	public static final String EXTRA_TITLES_RES_ID = 
		"com.mivorio.dev468896.app500418.PlaylistManager.extra.TITLES_RES_ID";
	public static final String EXTRA_DESCRIPTIONS_RES_ID = 
		"com.mivorio.dev468896.app500418.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	public static final String EXTRA_TRACK_TYPES_RES_ID = 
		"com.mivorio.dev468896.app500418.PlaylistManager.extra.TRACK_TYPES_RES_ID";
	public static final String EXTRA_SAVE_AFTER_EXPANDING = 
		"com.mivorio.dev468896.app500418.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

	/**
	 * Builds a LOAD request with a max age of 0, which turns off the staleness test in
	 * loadPlaylist, so a saved playlist of any age is accepted.
	 */
	static Intent createLoadIntent(Context context, String filename) {
        Intent intent = new Intent(ACTION_LOAD, null, 
        		context, Podcast_1604906387_6911bf5c61_PlaylistManager.class);
        intent.putExtra(EXTRA_FILENAME, filename);
        intent.putExtra(EXTRA_MAX_AGE_MILLISECS, (long) 0);
        return intent;
	}
	
	public static final String STATUS =
		"com.mivorio.dev468896.app500418.PlaylistManager.extra.STATUS";

	public static final String BROADCAST_PLAYLIST_LOADED =
		"com.mivorio.dev468896.app500418.Podcast_1604906387_6911bf5c61.PlaylistManager.broadcast.PLAYLIST_LOADED";
	public static final String BROADCAST_PLAYLIST_NOT_LOADED =
		"com.mivorio.dev468896.app500418.Podcast_1604906387_6911bf5c61.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
	public static final String BROADCAST_PLAYLIST_EXPANDED =
		"com.mivorio.dev468896.app500418.Podcast_1604906387_6911bf5c61.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
	public static final String BROADCAST_PLAYLIST_SAVED =
		"com.mivorio.dev468896.app500418.Podcast_1604906387_6911bf5c61.PlaylistManager.broadcast.PLAYLIST_SAVED";
	public static final String BROADCAST_ERROR =
		"com.mivorio.dev468896.app500418.Podcast_1604906387_6911bf5c61.PlaylistManager.broadcast.ERROR";

	/**
	 * Volatile because the worker thread writes it while onDestroy reads it on the main thread; it
	 * mirrors the value last written to shared preferences.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
		
	/**
	 * Set on the main thread by onStartCommand when a CANCEL arrives and read by the worker;
	 * nothing here resets it, so it stays true for the rest of this service instance.
	 */
	private volatile boolean cancelled;
	/**
	 * Kept in fields so onStartCommand and onDestroy can cancel the current load or expansion from
	 * the main thread; savePlaylist also stores its save loader in playlistLoader.
	 */
	private volatile PlaylistLoader playlistLoader;
	private volatile PlaylistExpander playlistExpander;
	/**
	 * Static, so it outlives each service instance and is shared with other code through
	 * getCurrentPlaylist and setCurrentPlaylist.
	 */
	private static Playlist currentPlaylist;

	private LocalBroadcastManager broadcastManager;
	
	public Podcast_1604906387_6911bf5c61_PlaylistManager() {
		super("Podcast_1604906387_6911bf5c61_PlaylistManager");
	}

	/**
	 * Shared prefix of the ACTION_ and BROADCAST_ strings; with its trailing dot removed it also
	 * names the shared-preferences file used by readStatus and putStatus.
	 */
	public static String getActionPrefix() {
		return "com.mivorio.dev468896.app500418.Podcast_1604906387_6911bf5c61.PlaylistManager.";
	}
	
	/**
	 * Returns the loaded playlist, or null when the loader was cancelled or failed or the file is
	 * stale, missing or unreadable; only a FRESH result reaches AudioService.onPlaylistLoaded. The
	 * clock is read before load, so time spent reading does not add to the age.
	 */
	private Playlist loadPlaylist(final String filename, long maxAge) {
		Playlist playlist = null;
		playlistLoader = new PlaylistLoader();
		if (playlistLoader != null) {
			try {
				long now = System.currentTimeMillis();
				playlistLoader.load(this, filename);
				if (playlistLoader.isCancelled() || playlistLoader.isFailed()) {
					return playlist;
				}
				// a saved playlist older than maxAge (or dated in the future) counts as stale
				long age = now - playlistLoader.timestamp;
				// With maxAge 86400000 and a file saved 25 hours earlier, age is 90000000, which
				// exceeds maxAge, so the result is STALE; maxAge 0 skips the test.
				if (maxAge > 0 && (age < 0 || age > maxAge)) {
					setStatus(PlaylistStatus.STALE);
					return playlist;
				}
				playlist = playlistLoader.getPlaylist(this);
				setStatus(PlaylistStatus.FRESH);
				AudioService.onPlaylistLoaded(playlist);
			} catch (FileNotFoundException e) {
				// FileNotFoundException is caught before its parent IOException so a missing file
				// is reported as NOT_FOUND rather than ERROR_LOADING.
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch(IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		return playlist;		
	}
	
	/**
	 * Returns the status last written by setStatus, from any component's context, or UNKNOWN when
	 * nothing is stored; the stored string must be a PlaylistStatus name because valueOf throws
	 * for any other.
	 */
	static PlaylistStatus readStatus(ContextWrapper context) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		SharedPreferences sharedPrefs = context.getSharedPreferences(getActionPrefix()
				.substring(0, getActionPrefix().length() - 1), Context.MODE_PRIVATE);
		if (sharedPrefs != null && sharedPrefs.contains("STATUS")) {
			status = PlaylistStatus.valueOf(sharedPrefs.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
		}
		return status;
	}

	/**
	 * This helper and the two below read the persisted status, so their answer reflects the last
	 * write even after this service has stopped.
	 */
	static boolean isLoadingOrExpanding(ContextWrapper context) {
		PlaylistStatus status = readStatus(context);
		return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
	}
	
	static boolean isSavingOrExpanding(ContextWrapper context) {
		PlaylistStatus status = readStatus(context);
		return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
	}

	static boolean isExpanding(ContextWrapper context) {
		return readStatus(context) == PlaylistStatus.EXPANDING;
	}
	
	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}

	static void setCurrentPlaylist(Playlist playlist) {
		currentPlaylist = playlist;
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		broadcastManager = LocalBroadcastManager.getInstance(this);
	}
	
    @Override
    public void onDestroy() {
        // The loader is left alone during SAVING because savePlaylist keeps its save loader in the
        // same field; only a pending or running load is marked cancelled.
        if (status != PlaylistStatus.SAVING &&
        	playlistLoader != null && 
        	(playlistLoader.isPending() || playlistLoader.isRunning())) {
        	playlistLoader.state = LoaderState.CANCELLED;
        }
        if (playlistExpander != null && (playlistExpander.isPending() || playlistExpander.isRunning())) {
        	playlistExpander.cancel();
        }
        super.onDestroy();
    }
	
    /**
     * Handles one request on the worker thread. Each branch sets an in-progress status first, so
     * readStatus callers see the work before it finishes.
     */
    @Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			final String action = intent.getAction();
			if (ACTION_LOAD.equals(action)) {
				setStatus(PlaylistStatus.LOADING);
				String fileName = intent.getStringExtra(EXTRA_FILENAME);
				// Without the extra the max age is 86400000 ms, one day; createLoadIntent supplies
				// 0 instead.
				long maxAge = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 86400000L);
				if (fileName == null || "".equals(fileName)) {
					setStatus(PlaylistStatus.ERROR_LOADING);				
					sendError(fileName, null);
				} else {
					Playlist playlist = loadPlaylist(fileName, maxAge);
					// Cancellation is checked after loading returns, so a cancel that arrives
					// mid-load turns any result, even a loaded playlist, into CANCELLED_LOADING.
					if (cancelled || 
							(playlistLoader != null && playlistLoader.isCancelled()) ||
							(playlistExpander != null && playlistExpander.isCancelled())) {
						setStatus(PlaylistStatus.CANCELLED_LOADING);				
						sendError(fileName, null);
					} else if (playlist != null) {
						sendPlaylistLoaded(playlist, fileName);
					} else {
						// Reached when loadPlaylist returned null without cancellation; the STATUS
						// extra holds what it left: STALE, NOT_FOUND, ERROR_LOADING, or still
						// LOADING when the loader reported failure.
						Intent playlistBroadcast = new Intent();
						playlistBroadcast.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
						playlistBroadcast.addCategory(Intent.CATEGORY_DEFAULT);
						playlistBroadcast.putExtra(STATUS, status.name());
						playlistBroadcast.putExtra(EXTRA_FILENAME, fileName);
						broadcastManager.sendBroadcast(playlistBroadcast);
					}
				}
			} else if (ACTION_EXPAND.equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);
				// Expansion starts from the shared currentPlaylist; without one it ends in
				// ERROR_EXPANDING with neither file name nor id in the broadcast.
				Playlist savedPlaylist = currentPlaylist;
				if (savedPlaylist != null) {
					String originalPlaylistId = savedPlaylist.id;
		    		String fileName = null;
					Playlist playlist = null;
					// Absent ids default to 0, but getStringArray below needs real array ids, so a
					// request must carry all four.
					int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
					int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
					int descsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
					int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
		    		fileName = intent.getStringExtra(EXTRA_FILENAME);
		    		// A missing file name still passes the empty-string test, and savePlaylist
		    		// then ends in ERROR_SAVING; a non-empty name is saved only when the extra is
		    		// true.
		    		boolean saveAfterExpanding = ! "".equals(fileName) && 
		    			intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);

		    		// A cancel seen before any work starts ends the request with
		    		// CANCELLED_EXPANDING and only the playlist id.
		    		if (cancelled) {
						fileName = null;
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						sendError(fileName, savedPlaylist.id);
						return;
		    		} else if (savedPlaylist != null) {
		    			Resources resources = getResources(); 
		    			if (resources != null) {
							playlistExpander = 
								new PlaylistExpander(savedPlaylist.id, savedPlaylist.title);
				            if (playlistExpander != null) {
		                        String[] files = resources.getStringArray(filesResId);
		                        String[] titles = resources.getStringArray(titlesResId);
		                        String[] descs = resources.getStringArray(descsResId);
		                        String[] trackTypes = resources.getStringArray(trackTypesResId);
				            	// The constructor takes only the id and title, so the remaining
				            	// metadata is copied from the saved playlist before the tracks are
				            	// added and build runs.
				            	playlistExpander.author = savedPlaylist.author;
				            	playlistExpander.description = savedPlaylist.description;
				            	playlistExpander.imageUrl = savedPlaylist.imageUrl;
				            	playlistExpander.link = savedPlaylist.link;
				            	playlistExpander.activityClassName = savedPlaylist.activityClassName;
				            	playlist = playlistExpander.addTracks(files, titles, descs, trackTypes).build();
		    	            }
		    			}
		    		}
		            // A cancel during addTracks or build is checked first, so it wins over a built
		            // playlist.
		            if (playlistExpander != null && playlistExpander.isCancelled()) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						sendError(null, originalPlaylistId);
		            } else if (playlist != null) {
						// sendPlaylistExpanded replaces currentPlaylist, and the optional save
						// then writes that expanded playlist to fileName.
						setStatus(PlaylistStatus.EXPANDED);
						AudioService.onPlaylistExpanded(savedPlaylist);
						sendPlaylistExpanded(playlist);
	    				if (saveAfterExpanding) {
	    					savePlaylist(playlist, fileName);
	    				}
		            } else {
						setStatus(PlaylistStatus.ERROR_EXPANDING);				
						sendError(null, originalPlaylistId);
		            }
		        } else {
					setStatus(PlaylistStatus.ERROR_EXPANDING);				
					sendError(null, null);
				}
			} else if (ACTION_SAVE.equals(action)) {
				// Saves whatever currentPlaylist holds at this moment; a null playlist or missing
				// name ends in ERROR_SAVING.
				setStatus(PlaylistStatus.SAVING);
				savePlaylist(currentPlaylist, intent.getStringExtra(EXTRA_FILENAME));
			} else if (ACTION_CANCEL.equals(action)) {
				// cancellation is handled in onStartCommand
			}
		}
	}
	
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
    	// Handled here on the main thread, because onHandleIntent would only reach a CANCEL after
    	// the running request finished. The intent is still passed to super, so it is queued and
    	// later ignored.
    	if (intent != null && ACTION_CANCEL.equals(intent.getAction())) {
            cancelled = true;
            if (playlistLoader != null) {
            	playlistLoader.state = LoaderState.CANCELLED;
            }
            if (playlistExpander != null) {
            	playlistExpander.cancel();
            }
            this.stopSelf();
    	}
        return super.onStartCommand(intent, flags, startId);
    }
    
	/**
	 * Writes the playlist through a PlaylistLoader wrapping it. Success sends PLAYLIST_SAVED; an
	 * IOException falls through to ERROR_SAVING and an error broadcast naming the file.
	 */
	private void savePlaylist(final Playlist playlist, final String fileName) {
		if (playlist == null || fileName == null || "".equals(fileName)) {
			setStatus(PlaylistStatus.ERROR_SAVING);				
			sendError(fileName, null);
		} else {
			setStatus(PlaylistStatus.SAVING);
			playlistLoader = new PlaylistLoader(playlist);
			if (playlistLoader == null) {
				return;
			}
			try {
				playlistLoader.save(this, fileName);
				setStatus(PlaylistStatus.SAVED);
				sendPlaylistSaved(fileName);
				return;
			} catch (IOException e) {
				e.printStackTrace();
			}
			setStatus(PlaylistStatus.ERROR_SAVING);				
			sendError(fileName, null);
		}
	}

	/**
	 * Every status change goes through here so the field and the stored copy under key STATUS stay
	 * in step.
	 */
	private void setStatus(PlaylistStatus newStatus) {
		status = newStatus;
		putStatus("STATUS", status);
	}

	/**
	 * Carries the current status name so receivers can tell failure kinds apart; the file name and
	 * id are added only when non-null.
	 */
	private void sendError(String fileName, String id) {
		Intent playlistBroadcast = new Intent();
		playlistBroadcast.setAction(BROADCAST_ERROR);
		playlistBroadcast.addCategory(Intent.CATEGORY_DEFAULT);
		playlistBroadcast.putExtra(STATUS, status.name());
		if (fileName != null) {
			playlistBroadcast.putExtra(EXTRA_FILENAME, fileName);
		}
		if (id != null) {
			playlistBroadcast.putExtra(EXTRA_PLAYLIST_ID, id);
		}
		broadcastManager.sendBroadcast(playlistBroadcast);
	}
	
	private void sendPlaylistLoaded(Playlist playlist, String fileName) {
		if (playlist != null) {
			Intent playlistBroadcast = new Intent();
			playlistBroadcast.setAction(BROADCAST_PLAYLIST_LOADED);
			playlistBroadcast.addCategory(Intent.CATEGORY_DEFAULT);
			// Set before the broadcast so a receiver calling getCurrentPlaylist sees the new
			// playlist.
			currentPlaylist = playlist;
			playlistBroadcast.putExtra(EXTRA_FILENAME, fileName);
			playlistBroadcast.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
			broadcastManager.sendBroadcast(playlistBroadcast);
		}
	}

	private void sendPlaylistExpanded(Playlist playlist) {
		if (playlist != null) {
			Intent playlistBroadcast = new Intent();
			playlistBroadcast.setAction(BROADCAST_PLAYLIST_EXPANDED);
			playlistBroadcast.addCategory(Intent.CATEGORY_DEFAULT);
			// As on load, the expanded playlist becomes current before listeners hear of it.
			currentPlaylist = playlist;
			playlistBroadcast.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
			broadcastManager.sendBroadcast(playlistBroadcast);
		}
	}

	private void sendPlaylistSaved(String fileName) {
		Intent playlistBroadcast = new Intent();
		playlistBroadcast.setAction(BROADCAST_PLAYLIST_SAVED);
		playlistBroadcast.addCategory(Intent.CATEGORY_DEFAULT);
		playlistBroadcast.putExtra(EXTRA_FILENAME, fileName);
		broadcastManager.sendBroadcast(playlistBroadcast);
	}
	
	/**
	 * Writes to the same file readStatus reads; commit writes synchronously, so the status is
	 * stored before the matching broadcast goes out.
	 */
	private void putStatus(String key, PlaylistStatus value) {
		SharedPreferences sharedPrefs = getSharedPreferences(getActionPrefix()
				.substring(0, getActionPrefix().length() - 1), Context.MODE_PRIVATE);
		if (sharedPrefs != null) {
			SharedPreferences.Editor editor = sharedPrefs.edit();
			if (editor != null) {
				editor.putString(key, value.name());
				editor.commit();
			}
		}
	}
}
