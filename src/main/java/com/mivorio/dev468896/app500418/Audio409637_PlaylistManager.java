/*
 * Loads, expands and saves playlists on the IntentService worker thread, one request at a time,
 * and reports each outcome as a local broadcast that carries a filename, a playlist id or a status
 * name. The static currentPlaylist links the actions: a load sets it, an expand reads it and
 * replaces it with the expanded result, and a save writes it to a file. Each step records a
 * PlaylistStatus both in mStatus and in shared preferences under "STATUS", so the static
 * readStatus helpers can report progress to callers that hold no service instance. Cancel requests
 * are handled in onStartCommand on the main thread, which sets volatile flags that the worker
 * checks after loading or expanding.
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

/**
 * An {@link IntentService} that loads, expands and saves playlists on a worker thread
 * and reports the results through local broadcasts.
 *
 * @see IntentService
 */
public class Audio409637_PlaylistManager extends IntentService {

    //Intent extras
    private static final String EXTRA_PREFIX = "com.mivorio.dev468896.app500418.PlaylistManager.extra.";
    private static final String EXTRA_FILENAME = EXTRA_PREFIX + "FILENAME";
    private static final String EXTRA_FILES_RES_ID = EXTRA_PREFIX + "FILES_RES_ID";
    private static final String EXTRA_TITLES_RES_ID = EXTRA_PREFIX + "TITLES_RES_ID";
    private static final String EXTRA_DESCRIPTIONS_RES_ID = EXTRA_PREFIX + "DESCRIPTIONS_RES_ID";
    private static final String EXTRA_TRACK_TYPES_RES_ID = EXTRA_PREFIX + "TRACK_TYPES_RES_ID";
    private static final String EXTRA_SAVE_AFTER_EXPANDING = EXTRA_PREFIX + "SAVE_AFTER_EXPANDING";
    private static final String EXTRA_STATUS = EXTRA_PREFIX + "STATUS";
    /**
     * Long extra. createLoadIntent puts 0 here, which turns off the age check in loadPlaylist,
     * while a load intent without it falls back to one day in onHandleIntent.
     */
    private static final String EXTRA_MAX_AGE_MILLISECS = EXTRA_PREFIX + "MAX_AGE_MILLISECS";
    private static final String EXTRA_PLAYLIST_ID = EXTRA_PREFIX + "PLAYLIST_ID";

    //Broadcasts sent by this class
    private static final String BROADCAST_PREFIX = "com.mivorio.dev468896.app500418.Audio409637.PlaylistManager.broadcast.";
    private static final String BROADCAST_PLAYLIST_LOADED =
            BROADCAST_PREFIX + "PLAYLIST_LOADED";
    private static final String BROADCAST_PLAYLIST_EXPANDED =
            BROADCAST_PREFIX + "PLAYLIST_EXPANDED";
    private static final String BROADCAST_PLAYLIST_NOT_LOADED =
            BROADCAST_PREFIX + "PLAYLIST_NOT_LOADED";
    private static final String BROADCAST_PLAYLIST_SAVED =
            BROADCAST_PREFIX + "PLAYLIST_SAVED";
    private static final String BROADCAST_ERROR =
            BROADCAST_PREFIX + "ERROR";

	//Intents received by this class
    private static final String ACTION_NAME_PREFIX = "com.mivorio.dev468896.app500418.Audio409637.PlaylistManager.action.";
	private static final String ACTION_LOAD = ACTION_NAME_PREFIX + "LOAD";
	private static final String ACTION_EXPAND = ACTION_NAME_PREFIX + "EXPAND";
    private static final String ACTION_SAVE = ACTION_NAME_PREFIX + "SAVE";
    private static final String ACTION_CANCEL = ACTION_NAME_PREFIX + "CANCEL";

	/**
	 * Set in onCreate, so it exists before any intent reaches onHandleIntent; every result
	 * broadcast goes through it.
	 */
	private android.support.v4.content.LocalBroadcastManager mBroadcastManager;
	/**
	 * Volatile because the worker thread writes it and onDestroy reads it on the main thread;
	 * broadcastError copies its name into each error intent.
	 */
	private volatile PlaylistStatus mStatus = PlaylistStatus.UNKNOWN;
	/**
	 * Replaced by each load and each save, so a cancel in onStartCommand or onDestroy acts on
	 * whichever loader the worker used last.
	 */
	volatile private Playlist.PlaylistLoader pl;
	volatile private Playlist.PlaylistExpander pem;
	volatile private boolean mCancelled;	
	
	
    public Audio409637_PlaylistManager() {
        super("Audio409637_PlaylistManager");
    }

	/**
	 * Builds the load request with a max age of 0, so the playlist file is accepted whatever its
	 * timestamp.
	 */
	static Intent createLoadIntent(Context context, final String filename) {
		final Intent intent = new Intent(ACTION_LOAD, null, context, Audio409637_PlaylistManager.class);
		intent.putExtra(com.mivorio.dev468896.app500418.Audio409637_PlaylistManager.EXTRA_FILENAME, filename);
		intent.putExtra(com.mivorio.dev468896.app500418.Audio409637_PlaylistManager.EXTRA_MAX_AGE_MILLISECS, 0L); //Don't check the age of the playlist file
		return intent;
	}
	
    /**
     * Used as the shared-preferences file name by both readStatus and savePreference, so the
     * status written on the worker can be read back from any component.
     */
    public static final String getActionPrefix() { return "com.mivorio.dev468896.app500418.Audio409637.PlaylistManager."; }

    /**
     * Shared by all requests: a load sets it, an expand reads and replaces it, a save writes it,
     * and setCurrentPlaylist lets other code set it directly.
     */
    private static Playlist currentPlaylist = null;
    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }
    static void setCurrentPlaylist(final Playlist playlist) { 
    	currentPlaylist = playlist;
    }
    
    /**
     * Returns a playlist only when the load neither fails nor is cancelled and the file passes the
     * age check. The status becomes FRESH, STALE, NOT_FOUND or ERROR_LOADING; on cancel or failure
     * it is left as the LOADING set by the caller. With the one-day default of 86,400,000 ms, a
     * file written two days earlier gives STALE and a null result.
     */
    private Playlist loadPlaylist(final String filename, final long maxAgePlaylistFileMillis) {
    	Playlist file_playlist = null;
    	pl = new Playlist.PlaylistLoader();
    	if (pl != null) {
	        try {
	        	final long startTimeMillis = System.currentTimeMillis();
	        	// May throw FileNotFoundException or IOException, which map to different statuses
	        	// below.
	        	pl.load(this, filename);
	        	
	        	if (pl.isCancelled()) { //if cancelled
	        	} else if (pl.isFailed()) { //if error
	        	} else {
	        		// The loader's timestamp is in milliseconds. For example, a start of 10,000 and
	        		// a timestamp of 4,000 give an age of 6,000, which is too old for a max age of
	        		// 5,000.
	        		final long ageMillis = startTimeMillis - pl.timestamp;
	        		 
	        		// A max age of zero or less accepts the file at any age. A negative age,
	        		// meaning a timestamp later than the start time, is treated as too old and gives
	        		// STALE.
	        		if (maxAgePlaylistFileMillis <= 0 || (ageMillis >= 0 && ageMillis <= maxAgePlaylistFileMillis)) { //if no max age set or not too old
	        			// Built only once the age check has passed, and AudioService hears of it
	        			// before onHandleIntent sends the loaded broadcast.
	        			file_playlist = pl.getPlaylist(this);
	        			
	        			setStatus(PlaylistStatus.FRESH);
	        			AudioService.onPlaylistLoaded(file_playlist);
	        		} else {
	        			setStatus(PlaylistStatus.STALE);
	        		}
	        	}
	        	
	        } catch (final FileNotFoundException e) {
	        	// FileNotFoundException is a subclass of IOException, so this catch has to stay
	        	// before the general one or NOT_FOUND could never be set.
	        	setStatus(PlaylistStatus.NOT_FOUND);
	        	
	        } catch (final IOException e) {
	        	e.printStackTrace();
	        	setStatus(PlaylistStatus.ERROR_LOADING);
	        }
    	}
        
        return file_playlist;
    }
    
	/**
	 * Reads the persisted status rather than mStatus, so it works from any ContextWrapper without
	 * the service running.
	 */
	static boolean isLoadingOrExpanding(final ContextWrapper contextWrapper) {
        final PlaylistStatus status = readStatus(contextWrapper);
        
    	return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
    }
	static boolean isExpanding(final ContextWrapper contextWrapper) {
        final PlaylistStatus readStatus = readStatus(contextWrapper);
        
    	return readStatus == PlaylistStatus.EXPANDING;
    }
	static boolean isSavingOrExpanding(final ContextWrapper contextWrapper) {
		PlaylistStatus status = readStatus(contextWrapper);
		return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
    }
    
    
    /**
     * Returns UNKNOWN when nothing has been stored yet. A stored name that matches no
     * PlaylistStatus constant makes valueOf throw IllegalArgumentException.
     */
    static PlaylistStatus readStatus(final ContextWrapper contextWrapper) {
        PlaylistStatus result = PlaylistStatus.UNKNOWN; //default
    	
    	final SharedPreferences sharedPreferences = contextWrapper.getSharedPreferences(Audio409637_PlaylistManager.getActionPrefix(), Context.MODE_PRIVATE);
    	if (sharedPreferences != null && sharedPreferences.contains("STATUS")) {
    		final String statusName = sharedPreferences.getString("STATUS", PlaylistStatus.UNKNOWN.name());
    		result = PlaylistStatus.valueOf(statusName);
    	}
    	
    	return result;
    }
    
    /**
     * commit() writes synchronously, so once this returns readStatus sees the new value.
     */
    private void setStatus(final PlaylistStatus newStatus) {
    	mStatus = newStatus;
    	savePreference("STATUS", newStatus);
    }
    
    private void savePreference(final String preference, final PlaylistStatus status) {
    	//Keep track of the status
    	final SharedPreferences sharedPreferences = getSharedPreferences(Audio409637_PlaylistManager.getActionPrefix(), Context.MODE_PRIVATE);
    	if (sharedPreferences != null) {
        	final SharedPreferences.Editor editor = sharedPreferences.edit();
        	if (editor != null) {
        		editor.putString(preference, status.name());
        		editor.commit();
        	}
        }
    }
    
    
    
    /**
     * A null or empty filename, or no playlist, gives ERROR_SAVING without touching the file.
     * Otherwise the playlist is wrapped in a loader so its save method can be used; that loader
     * becomes pl, and onDestroy leaves it alone while the status is SAVING.
     */
    private void savePlaylist(final Playlist playlistToSave, final String filename) {
    	if (playlistToSave == null || filename == null || "".equals(filename)) {
    		setStatus(PlaylistStatus.ERROR_SAVING);

    		broadcastError(filename, null);
    	} else {
    		setStatus(PlaylistStatus.SAVING);
    		pl = new Playlist.PlaylistLoader(playlistToSave);
    		if (pl != null) {
    			try {
    				pl.save(this, filename);

    				setStatus(PlaylistStatus.SAVED);
    				broadcastPlaylistSaved(filename);
    			} catch (IOException e) {
    				e.printStackTrace();
    				setStatus(PlaylistStatus.ERROR_SAVING);
    				broadcastError(filename, null);
    			}
    		}
    	}
    }
    
    
    
    private void broadcastPlaylistSaved(final String filename) {
    	//Broadcast to other components that the playlist has been saved
		final Intent intent = new Intent();
		intent.setAction(BROADCAST_PLAYLIST_SAVED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_FILENAME, filename);
		mBroadcastManager.sendBroadcast(intent);
    }   
    /**
     * The status extra comes from mStatus, so each caller sets the failure status first; filename
     * and playlist id are added only when non-null.
     */
    private void broadcastError(final String filename, final String playlistId) {
    	final Intent intent = new Intent();
		intent.setAction(BROADCAST_ERROR);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_STATUS, mStatus.name());
		if (filename != null) {
			intent.putExtra(EXTRA_FILENAME, filename);
		}
		if (playlistId != null) {
			intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		}
		mBroadcastManager.sendBroadcast(intent);
    } 

    @Override
    public void onCreate() {
    	super.onCreate();
    	
    	mBroadcastManager = android.support.v4.content.LocalBroadcastManager.getInstance(this);
    }
   
	/**
	 * Runs on the main thread. A loader is left running while SAVING so the file is finished, and
	 * only a loader or expander that is still pending or running is cancelled.
	 */
	@Override
	public void onDestroy() {
		//Cancel the Playlist Loader
		if (mStatus != PlaylistStatus.SAVING && pl != null && (pl.isPending() || pl.isRunning())) {
			pl.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
		}
		
		//Cancel the Playlist Expander
		if (pem != null && (pem.isPending() || pem.isRunning())) {
			pem.cancel();
		}

		super.onDestroy();
	}
    /**
     * This method is invoked on the worker thread with a request to process.
     * Only one Intent is processed at a time.
     *
     * @param intent The value passed to {@link
     *         Context#startService(Intent)}.
     */
    @Override
    protected void onHandleIntent(final Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_LOAD.equals(action)) {
        		// LOADING is persisted first, so isLoadingOrExpanding reports true for the whole
        		// load.
        		setStatus(PlaylistStatus.LOADING);
        		
        		final String filename = intent.getStringExtra(EXTRA_FILENAME);
        		// 1000 * 60 * 60 * 24 = 86,400,000 ms, one day, used only when the intent carries
        		// no max-age extra.
        		final long maxAgePlaylistFileMillis = intent.getLongExtra(Audio409637_PlaylistManager.EXTRA_MAX_AGE_MILLISECS, 1000 * 60 * 60 * 24); //milliseconds in day
            	
        		if (filename == null || "".equals(filename)) {
        			setStatus(PlaylistStatus.ERROR_LOADING);
        			
        			broadcastError(filename, null);
        		} else {
                	final Playlist loadedPlaylist = loadPlaylist(filename, maxAgePlaylistFileMillis);
                	
        			// Checked after loadPlaylist returns, so a cancel that arrives during the load
        			// turns an already FRESH result into CANCELLED_LOADING and an error broadcast.
        			if (mCancelled || (pl != null && pl.isCancelled()) || (pem != null && pem.isCancelled())) {
                		setStatus(PlaylistStatus.CANCELLED_LOADING);
                		
                    	broadcastError(filename, null);
                	} else if (loadedPlaylist == null) {
                		// Covers STALE, NOT_FOUND and ERROR_LOADING, as well as a failed load that
                		// left the status at LOADING.
                		final Intent error = new Intent();
                		error.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                		error.addCategory(Intent.CATEGORY_DEFAULT);
                		error.putExtra(EXTRA_STATUS, mStatus.name()); //The status was set where the loading failed
                		error.putExtra(EXTRA_FILENAME, filename);

                		mBroadcastManager.sendBroadcast(error);
                	} else {
						//Broadcast that the playlist has been loaded so listeners can update themselves to reflect the newly loaded playlist
                        if (loadedPlaylist != null) {
                            final Intent loaded = new Intent();
                            loaded.setAction(BROADCAST_PLAYLIST_LOADED);
                            loaded.addCategory(Intent.CATEGORY_DEFAULT);

                            // Set before the broadcast is sent, so receivers that call
                            // getCurrentPlaylist get the new playlist.
                            currentPlaylist = loadedPlaylist;

                            loaded.putExtra(EXTRA_FILENAME, filename);
                            loaded.putExtra(EXTRA_PLAYLIST_ID, loadedPlaylist.id);
                            mBroadcastManager.sendBroadcast(loaded);
                        }
                    }
        		}
        		
            } else if (ACTION_EXPAND.equals(action)) {
            	// Expansion works on currentPlaylist, so a successful load or setCurrentPlaylist
            	// call has to come before it.
            	setStatus(PlaylistStatus.EXPANDING);

            	Playlist playlistToExpand = currentPlaylist;

            	//Initialize the variables
                String playlistId = null;
                int filesResId = -1;
                int titlesResId = -1;
                int descriptionsResId = -1;
                int trackTypesResId = -1;

                //Used for saving
                String filename = null;
                boolean expandingAndSaving = false;

                Playlist expanded = null;
            	
            	if (playlistToExpand != null) {
            		playlistId = playlistToExpand.id;

		        	// Resource ids default to 0 when the extras are missing; each one has to name
		        	// a string-array resource, because getStringArray is called on all four.
		        	filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
		        	titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
		        	descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
				    trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
				   
		            filename = intent.getStringExtra(EXTRA_FILENAME);
		            // A null filename still passes the empty check, so with the save flag set
		            // savePlaylist is reached and reports ERROR_SAVING.
		            expandingAndSaving = !"".equals(filename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
		        	
		        	// A cancel that arrived before this point ends the request here, before any
		        	// arrays are read or an expander is built.
		        	if (mCancelled) {
		            	setStatus(PlaylistStatus.CANCELLED_EXPANDING);

                        broadcastError(null, playlistToExpand.id);
                        return;
                    } else if (playlistToExpand != null) {

		            	final Resources resources = getResources();
		            	if (resources != null) {
		            		pem = new Playlist.PlaylistExpander(playlistToExpand.id, playlistToExpand.title);
		            		if (pem != null) {
		            			final String[] files = resources.getStringArray(filesResId);
		            			final String[] titles = resources.getStringArray(titlesResId);
		            			final String[] descriptions = resources.getStringArray(descriptionsResId);
		            			final String[] trackTypes = resources.getStringArray(trackTypesResId);
			                	// Shuffle and repeat mode and the owner screen are copied so the
			                	// expanded playlist keeps them.
			                	pem.shuffleMode = playlistToExpand.shuffleMode;
			                	pem.repeatMode = playlistToExpand.repeatMode;
			                	pem.activityClassName = playlistToExpand.activityClassName;
		            			// The four arrays are passed in the same order as their resource
		            			// extras, and build() returns the expanded playlist.
		            			expanded = pem.addTracks(files, titles, descriptions, trackTypes)
		            			.build();
		            		}
		            	}

		        	}

		        	// Cancellation is checked before the result, so a cancelled expander gives
		        	// CANCELLED_EXPANDING even if build() returned a playlist.
		        	if (pem != null && pem.isCancelled()) {
		        		setStatus(PlaylistStatus.CANCELLED_EXPANDING);

		        		broadcastError(null, playlistId);
		        	} else if (expanded != null) {
		        		setStatus(PlaylistStatus.EXPANDED);
		        		// AudioService is given the playlist as it was before expansion, while
		        		// currentPlaylist below becomes the expanded one.
		        		AudioService.onPlaylistExpanded(playlistToExpand);

		        		//Broadcast that the playlist has been expanded so listeners can update themselves to reflect the expanded playlist
		        		if (expanded != null) {
		        			final Intent expandedIntent = new Intent();
		        			expandedIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
		        			expandedIntent.addCategory(Intent.CATEGORY_DEFAULT);

		        			currentPlaylist = expanded;
		        			expandedIntent.putExtra(EXTRA_PLAYLIST_ID, expanded.id);
		        			mBroadcastManager.sendBroadcast(expandedIntent);
		        		}

		        		// Saving runs after the expanded broadcast, so the status moves from
		        		// EXPANDED to SAVING and then to SAVED or ERROR_SAVING.
		        		if (expandingAndSaving) {
		        			savePlaylist(expanded, filename);
		        		}
		        	} else {
		        		setStatus(PlaylistStatus.ERROR_EXPANDING);

		        		broadcastError(null, playlistId);
		        	}
            	} else {
            		// Without a current playlist there is no id to report, so the error broadcast
            		// carries neither filename nor playlist id.
            		setStatus(PlaylistStatus.ERROR_EXPANDING);

            		broadcastError(null, null);
            	}
	        } else if (ACTION_SAVE.equals(action)) {
	        	// Saves whatever currentPlaylist holds at this moment; savePlaylist sets SAVING
	        	// again or replaces it with ERROR_SAVING when the input is invalid.
	        	setStatus(PlaylistStatus.SAVING);
	        	
	        	final Playlist playlistToSave = currentPlaylist;
	        	final String filename = intent.getStringExtra(EXTRA_FILENAME);
	            savePlaylist(playlistToSave, filename);
	        } else if (ACTION_CANCEL.equals(action)) {
            	//Cancelling is handled in onStartCommand
            }  
        }
    }

    @Override
    public int onStartCommand(final Intent intent, final int flags, final int startId) {

    	// This runs on the main thread before the intent is queued, so the flags are set at once
    	// even while the worker is busy with an earlier request. The cancel intent is still passed
    	// to super and later reaches onHandleIntent, which does nothing for it.
    	if (intent != null && ACTION_CANCEL.equals(intent.getAction())) {
    		mCancelled = true;
    		if (pl != null) {
    			pl.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
    		}
    		if (pem != null) {
    			pem.cancel();
    		}
    		stopSelf();
    	}
    	
    	return super.onStartCommand(intent, flags, startId);
    }
}
