/*
 * Runs playlist load, expand and save requests one at a time on the IntentService worker thread,
 * and reports each outcome to the app through local broadcasts. Every step records a
 * PlaylistStatus both in the instance field and in a private SharedPreferences entry under
 * "STATUS", so static helpers such as readStatus and isLoadingOrExpanding can check progress from
 * any ContextWrapper without a service instance. A loaded or expanded playlist is kept in the
 * static sCurrentPlaylist, which expand and save then read, so a load or setCurrentPlaylist call
 * must come first. Cancel requests arrive in onStartCommand on the main thread and flag the
 * running loader or expander, which is why those fields are volatile.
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

/********************************************************************************************************************/
/********************************************************************************************************************/
/********************************************************************************************************************/
/********** -- PlaylistManager IntentService -- **********/

public class Podcast_1604924318_4e4679faae_PlaylistManager extends IntentService {

	/**
	 * Load, save and expand are dispatched in onHandleIntent; cancel takes effect in
	 * onStartCommand, so it does not wait behind queued work.
	 */
	public static final String ACTION_LOAD = "com.mivorio.dev468896.app500418.Podcast_1604924318_4e4679faae.PlaylistManager.action.LOAD";
	public static final String ACTION_SAVE = "com.mivorio.dev468896.app500418.Podcast_1604924318_4e4679faae.PlaylistManager.action.SAVE";
	public static final String ACTION_EXPAND = "com.mivorio.dev468896.app500418.Podcast_1604924318_4e4679faae.PlaylistManager.action.EXPAND";
	public static final String ACTION_CANCEL = "com.mivorio.dev468896.app500418.Podcast_1604924318_4e4679faae.PlaylistManager.action.CANCEL";
	
	/**
	 * Keys used both on incoming request intents and on the outgoing broadcasts (filename, status
	 * name, playlist id).
	 */
	public static final String EXTRA_FILENAME = "com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME";
	public static final String EXTRA_MAX_AGE_MILLISECS = "com.mivorio.dev468896.app500418.PlaylistManager.extra.MAX_AGE_MILLISECS";
	public static final String EXTRA_FILES_RES_ID = "com.mivorio.dev468896.app500418.PlaylistManager.extra.FILES_RES_ID";
	public static final String EXTRA_TITLES_RES_ID = "com.mivorio.dev468896.app500418.PlaylistManager.extra.TITLES_RES_ID";
	public static final String EXTRA_DESCRIPTIONS_RES_ID = "com.mivorio.dev468896.app500418.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	public static final String EXTRA_TRACK_TYPES_RES_ID = "com.mivorio.dev468896.app500418.PlaylistManager.extra.TRACK_TYPES_RES_ID";
	public static final String EXTRA_SAVE_AFTER_EXPANDING = "com.mivorio.dev468896.app500418.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
	public static final String EXTRA_STATUS = "com.mivorio.dev468896.app500418.PlaylistManager.extra.STATUS";
	public static final String EXTRA_PLAYLIST_ID = "com.mivorio.dev468896.app500418.PlaylistManager.extra.PLAYLIST_ID";
	
	/**
	 * Every broadcast and action string starts with getActionPrefix(), so a receiver can match
	 * them by that prefix even though these constants are private.
	 */
	private static final String BROADCAST_PLAYLIST_LOADED = "com.mivorio.dev468896.app500418.Podcast_1604924318_4e4679faae.PlaylistManager.broadcast.PLAYLIST_LOADED";
	private static final String BROADCAST_PLAYLIST_NOT_LOADED = "com.mivorio.dev468896.app500418.Podcast_1604924318_4e4679faae.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
	private static final String BROADCAST_PLAYLIST_SAVED = "com.mivorio.dev468896.app500418.Podcast_1604924318_4e4679faae.PlaylistManager.broadcast.PLAYLIST_SAVED";
	private static final String BROADCAST_PLAYLIST_EXPANDED = "com.mivorio.dev468896.app500418.Podcast_1604924318_4e4679faae.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
	
	/**
	 * Sent by broadcastError with the current status name and, when known, the filename or
	 * playlist id.
	 */
	private static final String BROADCAST_ERROR = "com.mivorio.dev468896.app500418.Podcast_1604924318_4e4679faae.PlaylistManager.broadcast.ERROR";
	
	/**
	 * Static so the playlist outlives this service instance, which is destroyed once its queue is
	 * empty; written on the worker thread and read through getCurrentPlaylist.
	 */
	private static Playlist sCurrentPlaylist;
	
	/**
	 * Once set by a cancel request it stays true for the rest of this instance's life, so later
	 * intents handled by the same instance also take the cancelled branches.
	 */
	private volatile boolean cancelled;
	/**
	 * Also reused by savePlaylist for a loader that wraps the playlist being saved, which is why
	 * onDestroy checks for SAVING before marking it cancelled.
	 */
	private volatile Playlist.PlaylistLoader loadTask;
	private volatile Playlist.PlaylistExpander expander;
	
	/**************************************************************************************************/
	
	private LocalBroadcastManager broadcaster;
	
	/**
	 * Mirrors the last value setStatus wrote to preferences; it is read on the main thread in
	 * onDestroy.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	
	/**************************************************************************************************/
	
	static public String getActionPrefix() {
		
		return "com.mivorio.dev468896.app500418.Podcast_1604924318_4e4679faae.PlaylistManager.";
	}

	/**************************************************************************************************/
	
	static Intent createLoadIntent(Context ctxt, String filename) {
		
		// Explicit intent, so it reaches only this service class.
		Intent intent = new Intent(ACTION_LOAD, null, ctxt, Podcast_1604924318_4e4679faae_PlaylistManager.class);
		
		intent.putExtra(EXTRA_FILENAME, filename);
		// A max age of 0 turns off the staleness check in loadPlaylist (it needs maxAgeMillis >
		// 0), so the stored file is used however old it is; without this extra, onHandleIntent
		// falls back to 24 hours.
		intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0l);
		
		return intent;
	}

	/**************************************************************************************************/
	
	static PlaylistStatus readStatus(ContextWrapper contextWrapper) {
		
		// Stays UNKNOWN when nothing has been stored yet, for example before the first request.
		PlaylistStatus result = PlaylistStatus.UNKNOWN;
		
		// Must be the same preferences file that saveStatusPref writes.
		SharedPreferences prefs = contextWrapper.getSharedPreferences("com.mivorio.dev468896.app500418.Podcast_1604924318_4e4679faae.PlaylistManager", Context.MODE_PRIVATE);
				
		// valueOf works because setStatus stores only enum name() strings; any other stored text
		// would make it throw IllegalArgumentException.
		if (prefs != null && prefs.contains("STATUS"))
			result = PlaylistStatus.valueOf(prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
		
		return result;
	}
	
	/**************************************************************************************************/
	
	static Playlist getCurrentPlaylist() {
		
		return sCurrentPlaylist;
	}
	
	/**************************************************************************************************/
	
	static void setCurrentPlaylist(Playlist p) {
		
		sCurrentPlaylist = p;
	}
	
	/**************************************************************************************************/
	
	static boolean isLoadingOrExpanding(ContextWrapper contextWrapper) {
		
		// Reads the persisted value rather than the field, so callers outside the service get the
		// worker's latest status.
		PlaylistStatus status = readStatus(contextWrapper);
		
		return (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING);
	}
	
	static boolean isExpanding(ContextWrapper contextWrapper) {
		
		PlaylistStatus status = readStatus(contextWrapper);
		
		return (status == PlaylistStatus.EXPANDING);
	}
	
	/**************************************************************************************************/
	
	static boolean isSavingOrExpanding(ContextWrapper contextWrapper) {
		
		PlaylistStatus status = readStatus(contextWrapper);
		
		return (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING);
	}
	
	/**************************************************************************************************/

	public Podcast_1604924318_4e4679faae_PlaylistManager() {
		
		// Names the worker thread that runs onHandleIntent.
		super("Podcast_1604924318_4e4679faae_PlaylistManager");
	}
	
	/**************************************************************************************************/
	
	@Override
	public void onCreate() {
		
		super.onCreate();
		
		// onCreate runs before any onHandleIntent call, so every broadcast below has a
		// broadcaster.
		broadcaster = LocalBroadcastManager.getInstance(this);
	}
	
	/**************************************************************************************************/
	
	@Override
	public void onDestroy() {
		
		// if not saving, cancel loading playlist
		if (status != PlaylistStatus.SAVING && loadTask != null && (loadTask.isPending() || loadTask.isRunning())) {
			// The loader is cancelled by setting its state directly; the SAVING check keeps a
			// save's loader from being marked cancelled.
			loadTask.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
		}
		
		// if expanding, cancel expanding
		if (expander != null && (expander.isPending() || expander.isRunning()))
			expander.cancel();
		
		// Runs after cancel flags are set, so a worker still inside load or expand can observe
		// them.
		super.onDestroy();
	}
	
	/**************************************************************************************************/

	@Override
	protected void onHandleIntent(Intent intent) {
		
		// Shared by the load and expand branches; it stays null on any failure.
		Playlist result = null;
		
		if (intent != null) {
			
			final String action = intent.getAction();
			
			// load playlist
			
			if (ACTION_LOAD.equals(action)) {
				
				// Set first so isLoadingOrExpanding() is already true while the file is read.
				setStatus(PlaylistStatus.LOADING);
				
				String filename = intent.getStringExtra(EXTRA_FILENAME);
				// Default is 86,400,000 ms (24 h) when the extra is absent; createLoadIntent
				// always sends 0.
				long maxAgeMillis = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 24 * 60 * 60 * 1000);
				
				// A null or empty filename skips loading and ends in ERROR_LOADING plus an error
				// broadcast.
				if (filename != null && !"".equals(filename)) {
					
					// loadPlaylist sets STALE, FRESH, NOT_FOUND or ERROR_LOADING itself and
					// returns null unless parsing succeeded.
					result = loadPlaylist(filename, maxAgeMillis);
					
					// Any cancel signal, whether the flag from onStartCommand or a cancelled
					// loader or expander, wins over a successful result, which is then not
					// published.
					if (!cancelled && (loadTask == null || !loadTask.isCancelled()) && (expander == null || !expander.isCancelled())) {
					
						// load & parse succeeded
						
						if (result != null) {
							
							if (result != null) {
							
								// broadcast app intent for playlist loaded
								
								Intent playlistLoadedBroadcast = new Intent();
								playlistLoadedBroadcast.setAction(BROADCAST_PLAYLIST_LOADED);
								playlistLoadedBroadcast.addCategory(Intent.CATEGORY_DEFAULT);
								
								// Published before sendBroadcast, so a receiver calling
								// getCurrentPlaylist gets this playlist.
								setCurrentPlaylist(result);
								
								playlistLoadedBroadcast.putExtra(EXTRA_FILENAME, filename);
								playlistLoadedBroadcast.putExtra(EXTRA_PLAYLIST_ID, result.id);
								
								broadcaster.sendBroadcast(playlistLoadedBroadcast);
							}
						}
						else {
							// still no playlist --> failed
							
							Intent errorBroadcast = new Intent();
							// Unlike BROADCAST_ERROR, this carries the status loadPlaylist left
							// behind, such as STALE or NOT_FOUND, so receivers can tell why
							// loading gave nothing.
							errorBroadcast.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
							errorBroadcast.addCategory(Intent.CATEGORY_DEFAULT);
							
							errorBroadcast.putExtra(EXTRA_STATUS, status.name());
			        		errorBroadcast.putExtra(EXTRA_FILENAME, filename);
			        		
			        		broadcaster.sendBroadcast(errorBroadcast);
						}
					}
					else {
						// was cancelled
						
		    			setStatus(PlaylistStatus.CANCELLED_LOADING);
						// Only the filename is known here, so no playlist id is attached.
						broadcastError(filename, null);
					}
				}
				else {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				}
			}
			
			// expand playlist
			
			else if (ACTION_EXPAND.equals(action)) {
				
				// Set first so isExpanding() and isLoadingOrExpanding() report true while tracks
				// are added.
				setStatus(PlaylistStatus.EXPANDING);
				
				// Expansion builds on the playlist from an earlier load; without one the branch
				// ends in ERROR_EXPANDING with no ids.
				Playlist oldPlaylist = getCurrentPlaylist();
				
				if (oldPlaylist != null) {
					
					String playlistId = oldPlaylist.id;
					
					// All four must name string-array resources; getStringArray throws
					// Resources.NotFoundException for an id it cannot resolve, including 0.
					int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
					int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
					int descrsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
					int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
					
					String filename = intent.getStringExtra(EXTRA_FILENAME);
					
					// Saving needs the flag and a non-empty name; a null filename passes this
					// check but savePlaylist then rejects it with ERROR_SAVING.
					boolean saveAfterExpand = (!"".equals(filename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false));
					
					if (!cancelled) {
		
						if (oldPlaylist != null) {
							
							Resources res = getResources();
							
							if (res != null) {
								
								// Seeded with the old playlist's id and title and stored in the
								// field, so onStartCommand or onDestroy can cancel it while tracks
								// are added.
								expander = new Playlist.PlaylistExpander(oldPlaylist.id, oldPlaylist.title);
								if (expander != null) {
									
									// add track info arrays from arrays supplied as resourceIDs (if any) in intent
									
									String[] files = res.getStringArray(filesResId);
									String[] titles = res.getStringArray(titlesResId);
									String[] descrs = res.getStringArray(descrsResId);
									String[] trackTypes = res.getStringArray(trackTypesResId);
									
									// Carries the old playlist's remaining metadata over to the
									// expanded one.
									expander.description = oldPlaylist.description;
									expander.imageUrl = oldPlaylist.imageUrl;
									
									expander.activityClassName = oldPlaylist.activityClassName;
									
									// The four arrays are added together and build() produces the
									// expanded Playlist.
									result = expander.addTracks(files, titles, descrs, trackTypes).build();
								}
							}
						}
					}
					else {
						// was cancelled before expanding
						
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						// The early return skips the result checks below; the old id tells
						// receivers which playlist was not expanded.
						broadcastError(null, oldPlaylist.id);
						return;
					}
					
					// cancelled while expanding
					
					if (expander != null && expander.isCancelled()) {
		    			setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlistId);
					}
					else if (result != null) {
						
						// expansion succeeded
						
						setStatus(PlaylistStatus.EXPANDED);
						
						AudioService.onPlaylistExpanded(oldPlaylist);
						
						if (result != null) {
						
							// broadcast app intent for playlist expanded
							
							Intent intentBroadcast = new Intent();
							intentBroadcast.setAction(BROADCAST_PLAYLIST_EXPANDED);
							intentBroadcast.addCategory(Intent.CATEGORY_DEFAULT);
		            		
							// From here on, save requests and getCurrentPlaylist see the expanded
							// playlist.
							setCurrentPlaylist(result);
							
							intentBroadcast.putExtra(EXTRA_PLAYLIST_ID, result.id);
		            		
		            		broadcaster.sendBroadcast(intentBroadcast);
		    			}
						
						// start saving if flag set
						
			        	if (saveAfterExpand) {
			        		// Runs in the same worker call, so the status goes EXPANDED, then
			        		// SAVING, then SAVED or ERROR_SAVING, and the expanded broadcast is
			        		// sent first.
			        		savePlaylist(result, filename);
			        	}
					}
					else {
						// still no playlist --> failed
						
			    		setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, playlistId);
					}
				}
				else {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				}
			}
			
			// save playlist
			
			else if (ACTION_SAVE.equals(action)) {
				
				// Whatever sCurrentPlaylist holds is saved; if it is null, savePlaylist reports
				// ERROR_SAVING.
				setStatus(PlaylistStatus.SAVING);
				
				String filename = intent.getStringExtra(EXTRA_FILENAME);
				
				savePlaylist(sCurrentPlaylist, filename);
			}
			
			// cancelling is handled in onStartCommand
			
			else if (ACTION_CANCEL.equals(action)) {
				
				
			}
		}
	}
	
	/**************************************************************************************************/
	
    private Playlist loadPlaylist(String filename, long maxAgeMillis) {
    	
    	// Stays null on every exit except a successful parse.
    	Playlist result = null;
    	
    	// Kept in the field so a cancel request can mark this loader while load() runs.
    	loadTask = new Playlist.PlaylistLoader();
    	
    	if (loadTask != null) {

			try {
			
				// Captured before reading, so the time spent loading does not add to the file's
				// age.
				long startTime = System.currentTimeMillis();
				
				// Throws FileNotFoundException for a missing file and IOException for other read
				// errors; both are caught below and leave result null.
				loadTask.load(this, filename);
            	
            	// check if cancelled right after loading
            	
            	if (loadTask.isCancelled() || loadTask.isFailed()) {
            		// Status is still LOADING here; onHandleIntent then decides between the
            		// cancelled path and the not-loaded broadcast.
            		return null;
            	}
                
            	// timestamp must be in System.currentTimeMillis() milliseconds. With a max age
            	// of 86,400,000 and a file modified 25 hours before start, timeDiff is 90,000,000,
            	// which is over the limit, so the file is STALE. A negative timeDiff, meaning the
            	// file was modified after start, is also stale.
            	long timeDiff = startTime - loadTask.timestamp;
            	
                // if a max age is set, check if file on device is too old to be used
                
                if (maxAgeMillis > 0 && (timeDiff < 0 || timeDiff > maxAgeMillis)) {
	    			
            		// The file was read but is discarded; onHandleIntent then sends
            		// PLAYLIST_NOT_LOADED with STALE.
            		setStatus(PlaylistStatus.STALE);
					return null;
				}
                
                // parse loaded file --> create Playlist object
        		
                result = loadTask.getPlaylist(this);
                setStatus(PlaylistStatus.FRESH);
        		
    			// Called before onHandleIntent checks for cancellation.
    			AudioService.onPlaylistLoaded(result);
            } 
            catch (FileNotFoundException fe) {
            	// This catch must come before the IOException catch because FileNotFoundException
            	// is a subclass of it.
            	setStatus(PlaylistStatus.NOT_FOUND);
            } 
            catch (IOException ioe) {
            	// The exception is not rethrown; the status alone tells onHandleIntent the load
            	// failed.
            	ioe.printStackTrace();
            	setStatus(PlaylistStatus.ERROR_LOADING);
            } 
    	}
    	
    	return result;
    }
    
	/**************************************************************************************************/
    
    private void savePlaylist(Playlist playlist, String filename) {
	    
    	// A null playlist or a null or empty filename falls through to ERROR_SAVING.
    	if (playlist != null && filename != null && !"".equals(filename)) {
	    		    	
	    	// Set again here, although ACTION_SAVE already set it, because the expand path also
	    	// calls this method.
	    	setStatus(PlaylistStatus.SAVING);
			
	    	// Reuses the loadTask field; with SAVING already set, onDestroy leaves this loader
	    	// alone.
	    	loadTask = new Playlist.PlaylistLoader(playlist);
            
            if (loadTask != null) {
	        	
	        	try {
					loadTask.save(this, filename);
					setStatus(PlaylistStatus.SAVED);
					broadcastPlaylistSaved(filename);
					// Returning skips the error status and broadcast below.
					return;
				} 
	        	catch (IOException e) {
					e.printStackTrace();
				}
        	}
    	}
    	
    	// Reached when the input is rejected or when save throws IOException.
    	setStatus(PlaylistStatus.ERROR_SAVING);
    	broadcastError(filename, null);
    }
    
    /**************************************************************************************************/
    
    private void setStatus(PlaylistStatus st) {
    	
    	// Every status change goes through here, so the field and the stored preference stay in
    	// step.
    	status = st;
    	
    	saveStatusPref("STATUS", status); 
    }
    
    /**************************************************************************************************/
    
	private void broadcastError(String filename, String playlistId) {
    	
    	Intent errorBroadcast = new Intent();
    	
    	errorBroadcast.setAction(BROADCAST_ERROR);
    	errorBroadcast.addCategory(Intent.CATEGORY_DEFAULT);

    	// Callers set the status just before calling, so receivers get the reason, e.g.
    	// CANCELLED_LOADING or ERROR_SAVING.
    	errorBroadcast.putExtra(EXTRA_STATUS, status.name());
    	// Null values are left out, so a receiver sees the extra as absent rather than present
    	// with a null value.
    	if (filename != null)
    		errorBroadcast.putExtra(EXTRA_FILENAME, filename);
    	if (playlistId != null)
    		errorBroadcast.putExtra(EXTRA_PLAYLIST_ID, playlistId);
    	
    	broadcaster.sendBroadcast(errorBroadcast);
	}	
    
    /**************************************************************************************************/
    
    private void broadcastPlaylistSaved(String filename) {
    	
    	// Sent only after save() returned without an exception and SAVED was stored.
    	Intent playlistSavedBroadcast = new Intent();
    	
    	playlistSavedBroadcast.setAction(BROADCAST_PLAYLIST_SAVED);
    	playlistSavedBroadcast.addCategory(Intent.CATEGORY_DEFAULT);

    	playlistSavedBroadcast.putExtra(EXTRA_FILENAME, filename);
    	
    	broadcaster.sendBroadcast(playlistSavedBroadcast);
	}
    
    /**************************************************************************************************/
    
    private void saveStatusPref(String key, PlaylistStatus status) {
    	
    	// Same file name as readStatus uses.
    	SharedPreferences prefs = getSharedPreferences("com.mivorio.dev468896.app500418.Podcast_1604924318_4e4679faae.PlaylistManager", Context.MODE_PRIVATE);
		
		if (prefs != null) {
			
			SharedPreferences.Editor editor = prefs.edit();
			
			if (editor != null) {
				
				// Stores name() so readStatus can map the text back with valueOf.
				editor.putString(key, status.name());
				// commit() writes synchronously, so readStatus() sees the new value as soon as
				// setStatus returns.
				editor.commit();
			}
		}
	}
	
	/**************************************************************************************************/
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		
		// Each startService call arrives here on the main thread, even while onHandleIntent is
		// busy, so cancel acts at once instead of waiting in the queue.
		if (intent != null) {
			
			final String action = intent.getAction();
			
			if (ACTION_CANCEL.equals(action)) {
				
				// Checked by onHandleIntent in both the load and the expand paths.
				cancelled = true;
	        	
	        	if (loadTask != null)
	        		loadTask.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
	        	
	        	if (expander != null)
	        		expander.cancel();
	        	
	        	// Stopping the service leads to onDestroy, which checks the loader and expander
	        	// again.
	        	stopSelf();
			}
		}
		
		// super still queues the intent, so a CANCEL intent also reaches onHandleIntent, where it
		// does nothing.
		return super.onStartCommand(intent, flags, startId);
	}
}
