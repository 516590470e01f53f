/*
 * Runs playlist loading, expanding and saving on the IntentService worker thread, one queued
 * intent at a time. onHandleIntent picks the branch by action string. LOAD reads a file through
 * Playlist.PlaylistLoader and checks its age. EXPAND builds a new playlist from four resource
 * string arrays and can save it afterwards. SAVE writes the static current playlist. Each step
 * records a PlaylistStatus both in a field and in SharedPreferences, so other components can poll
 * it through the static read helpers, and reports its outcome through LocalBroadcastManager. A
 * CANCEL intent is acted on in onStartCommand on the main thread, which sets flags that
 * onHandleIntent checks after the work is done.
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

/**
 * An {@link IntentService} subclass for handling asynchronous task requests in
 * a service on a separate handler thread.
 */
public class Audio409665_PlaylistManager extends IntentService {
	
    /**
     * Replaced by each load and each save; onDestroy and onStartCommand read it from the main
     * thread to cancel whatever loader the worker thread is using.
     */
    private volatile Playlist.PlaylistLoader loader;
	private volatile Playlist.PlaylistExpander expander;
	private LocalBroadcastManager broadcastManager;
	/**
	 * Stays UNKNOWN until the first setStatus; the STATUS extra of every error and not-loaded
	 * broadcast is taken from this field.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	/**
	 * Only a CANCEL in onStartCommand sets this, and nothing in this class clears it, so later
	 * LOAD or EXPAND intents handled by the same instance also report cancellation.
	 */
	private volatile boolean cancelled;
	/**
	 * Static, so it outlives any one service instance; a successful load or expand replaces it,
	 * and SAVE and EXPAND both work from it.
	 */
	private static Playlist currentPlaylist; 

    public Audio409665_PlaylistManager() {
        super("Audio409665_PlaylistManager");
    }
    
    /**
     * Action and broadcast names are this prefix plus a suffix, and intents are matched with
     * equals, so senders must use the exact string.
     */
    public static String getActionPrefix() {
    	return "com.mivorio.dev468896.app500418.Audio409665.PlaylistManager.";
    }
    
    static Playlist getCurrentPlaylist() {
    	return currentPlaylist;
    }
	
    static void setCurrentPlaylist(Playlist playlist) {
    	currentPlaylist = playlist;
    }

	/**
	 * A max age of 0 turns off the staleness test in loadPlaylist, so this load accepts a file of
	 * any age; without the extra, onHandleIntent would default to one day.
	 */
	static Intent createLoadIntent(Context context, String filename) {
		Intent intent = new Intent(getActionPrefix() + "action.LOAD", null, context, Audio409665_PlaylistManager.class);
		intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME", filename);
		intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.MAX_AGE_MILLISECS", 0L);
		return intent;
	}

	/**
	 * Reads the committed preference rather than the field, so any component can see the last
	 * status written. A stored name that matches no PlaylistStatus constant makes valueOf throw
	 * IllegalArgumentException.
	 */
	static PlaylistStatus readStatus(ContextWrapper context) {
		PlaylistStatus result = PlaylistStatus.UNKNOWN;
		SharedPreferences prefs = context.getSharedPreferences("com.mivorio.dev468896.app500418.Audio409665.PlaylistManager", Context.MODE_PRIVATE);
		if (prefs != null) {
			if (prefs.contains("STATUS")) {
				result = PlaylistStatus.valueOf(prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
			}
		}
		return result;
	}
	
	static boolean isExpanding(ContextWrapper context) {
		return readStatus(context) == PlaylistStatus.EXPANDING;
	}

	static boolean isLoadingOrExpanding(ContextWrapper context) {
		PlaylistStatus status = readStatus(context);
		return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
	}
	
	static boolean isSavingOrExpanding(ContextWrapper context) {
		PlaylistStatus status = readStatus(context);
		return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
	}
	
    /**
     * commit writes synchronously, so the status is on disk before the caller goes on to
     * broadcast, and readStatus callers see it by the time the broadcast arrives.
     */
    private void saveStatus(String key, PlaylistStatus aStatus) {
		SharedPreferences prefs = this.getSharedPreferences("com.mivorio.dev468896.app500418.Audio409665.PlaylistManager", Context.MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString(key, aStatus.name());
				editor.commit();
			}
		}
	}

    private void setStatus(PlaylistStatus newStatus) {
    	this.status = newStatus;
    	this.saveStatus("STATUS", newStatus);
    }
    
	private void broadcastPlaylistSaved(String filename) {
		Intent broadcastIntent = new Intent();
		broadcastIntent.setAction(getActionPrefix() + "broadcast.PLAYLIST_SAVED");
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		broadcastIntent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME", filename);
		this.broadcastManager.sendBroadcast(broadcastIntent); 		
	}

	/**
	 * Callers set the status first, because the STATUS extra tells receivers the cause; filename
	 * and playlist id are added only when non-null.
	 */
	private void broadcastError(String filename,  String aPlaylistId) {
		Intent broadcastIntent = new Intent();
		broadcastIntent.setAction(getActionPrefix() + "broadcast.ERROR");
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		broadcastIntent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.STATUS", status.name());
		if (filename != null) {
			broadcastIntent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME", filename);
		}
		if (aPlaylistId != null) {
			broadcastIntent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.PLAYLIST_ID", aPlaylistId);
		}
		this.broadcastManager.sendBroadcast(broadcastIntent);
	}

	/**
	 * Returns the playlist only when the file loaded and is fresh. Otherwise it returns null with
	 * status STALE, NOT_FOUND or ERROR_LOADING, or it leaves LOADING in place when the loader
	 * reports itself cancelled or failed.
	 */
	private Playlist loadPlaylist(String filename, long maxAgeMillis) {
    	Playlist result = null;
		// we must read from file to read the old status and last loaded date-time
		// that comes from the on-disk playlist 
		// then we can check if the file is too old
		loader = new Playlist.PlaylistLoader();
		if (loader != null) {
			try {
				// The clock is read before the load, so the age is measured from when the request
				// started, not from when reading ended.
				long currentTime = System.currentTimeMillis();
				loader.load(this, filename);
				if (loader.isCancelled() || loader.isFailed()) {
					// nothing to load
				} else {
					long playlistAge = currentTime - loader.timestamp;
					long tooOld = maxAgeMillis;
					// Example: with maxAgeMillis 86,400,000 (one day) and a file timestamp
					// 90,000,000 ms before now, the age exceeds the limit and the result is STALE.
					// A timestamp in the future gives a negative age and is also STALE. Zero or a
					// negative maxAgeMillis skips the test.
					if (tooOld > 0 && (playlistAge < 0 || playlistAge > tooOld)) {
						setStatus(PlaylistStatus.STALE);
					} else {
						result = loader.getPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
						// AudioService gets the playlist here, before onHandleIntent publishes it
						// as current and sends the LOADED broadcast.
						AudioService.onPlaylistLoaded(result);
					}
				}
			} catch (FileNotFoundException e) {
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		return result;
	}

    @Override
	public void onCreate() {
    	super.onCreate();
        this.broadcastManager = LocalBroadcastManager.getInstance(this);
	}

	/**
	 * A loader that is saving is left alone so the write can finish; a loader that is loading is
	 * stopped by setting its state directly. A running expander is cancelled in either case.
	 */
	@Override
	public void onDestroy() {
		if (status != PlaylistStatus.SAVING) {
			if (loader != null) {
				if (loader.isPending() || loader.isRunning()) {
					loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
				}
			}
		}
		if (expander != null) {
			if (expander.isPending() || expander.isRunning()) {
				expander.cancel();
			}
		}
		super.onDestroy();
	}

	/**
	 * The playlist must be non-null and the filename non-empty. Otherwise control falls through to
	 * ERROR_SAVING. An IOException takes the same path, and only a completed save returns early
	 * with SAVED.
	 */
	private void savePlaylist(Playlist playlist, String filename) {
		if (playlist != null && filename != null && !"".equals(filename)) {
			setStatus(PlaylistStatus.SAVING);
			// Wrapping the playlist in a new loader replaces any loader left from a load, so a
			// cancel or onDestroy during the save sees this one.
			loader = new Playlist.PlaylistLoader(playlist);
			if (loader == null) {
				return;
			}
			try {
				loader.save(this, filename);
				setStatus(PlaylistStatus.SAVED);
				broadcastPlaylistSaved(filename);
				return;				
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		setStatus(PlaylistStatus.ERROR_SAVING);
		broadcastError(filename, null);		
	}

	@Override
    protected void onHandleIntent(Intent intent) {
		Intent broadcastIntent;
        if (intent != null) {
            final String action = intent.getAction();
            if ((getActionPrefix() + "action.LOAD").equals(action)) {
                // LOADING is committed before any work, so isLoadingOrExpanding reports true for
                // the whole load.
                setStatus(PlaylistStatus.LOADING);
                String filename = intent.getStringExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME");
                // When the extra is absent the default is 24*60*60*1000 = 86,400,000 ms, one day.
                long maxAgeMillis = intent.getLongExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.MAX_AGE_MILLISECS", 24L*60*60*1000);
                if (filename != null && !"".equals(filename)) {
                	Playlist aPlaylist = loadPlaylist(filename, maxAgeMillis);
                	// Cancellation is checked after the load returns, so a CANCEL that arrives
                	// mid-load overrides any playlist that was read, which is then discarded.
                	if (this.cancelled || (loader != null && loader.isCancelled()) 
                			|| (expander != null && expander.isCancelled())) {
                		setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
                		return;
                	}
					if (aPlaylist != null) {
						if (aPlaylist != null) {
		            		// broadcast playlist loaded
		            		broadcastIntent = new Intent();
		            		broadcastIntent.setAction(getActionPrefix() + "broadcast.PLAYLIST_LOADED");
		            		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		            		// The static field is set before sending, so a receiver that calls
		            		// getCurrentPlaylist gets the playlist just loaded.
		            		currentPlaylist = aPlaylist;
		            		broadcastIntent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME", filename);
		            		broadcastIntent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.PLAYLIST_ID", aPlaylist.id);
		            		// send it
		            		this.broadcastManager.sendBroadcast(broadcastIntent); 
		                }
	            		return;
	                } 
					// didn't return => playlist load failed
					// and not cancelled
	                // broadcast playlist not loaded
            		broadcastIntent = new Intent();
            		broadcastIntent.setAction(getActionPrefix() + "broadcast.PLAYLIST_NOT_LOADED");
            		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
            		broadcastIntent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.STATUS", status.name());
            		broadcastIntent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME", filename);
            		// send it
            		this.broadcastManager.sendBroadcast(broadcastIntent); 
	            		return;
	            } else {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
	            	return;
	            }
            } else if ((getActionPrefix() + "action.EXPAND").equals(action)) {
                // Expansion starts from the static current playlist, so a LOAD or
                // setCurrentPlaylist must have supplied one; otherwise the final else reports
                // ERROR_EXPANDING with no id.
                setStatus(PlaylistStatus.EXPANDING);
                Playlist playlistToExpand = currentPlaylist;
                if (playlistToExpand != null) {
                	// Each array id has to be sent; a missing extra gives 0, which getStringArray
                	// rejects with Resources.NotFoundException.
                	int filesResId = intent.getIntExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILES_RES_ID", 0);
                    int titlesResId = intent.getIntExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.TITLES_RES_ID", 0);
                    int descriptionsResId = intent.getIntExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
                    int trackTypesResId = intent.getIntExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
        			String filename = intent.getStringExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME");
        			boolean saveAfterExpand = false;
                	if (!"".equals(filename)) {
                		saveAfterExpand = intent.getBooleanExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);
                	}
                	Playlist expandedPlaylist = null;;
                	if (this.cancelled) {
                		setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                		broadcastError(null, playlistToExpand.id);
                		return;
                	} else {
                		if (playlistToExpand != null) {
                        	Resources resources = this.getResources();
                        	if (resources != null) {
                        		// create expander
                        		expander = new Playlist.PlaylistExpander(playlistToExpand.id, playlistToExpand.title);
                        		if (expander != null) {
                        			String[] files = resources.getStringArray(filesResId);
                        			String[] titles = resources.getStringArray(titlesResId);
                        			String[] descriptions = resources.getStringArray(descriptionsResId);
                        			String[] trackTypes = resources.getStringArray(trackTypesResId);
                        			// These fields are copied so the expanded playlist keeps the
                        			// source link and the owner screen of the original.
                        			expander.link = playlistToExpand.link;
                        			expander.activityClassName = playlistToExpand.activityClassName;
                        			// The four arrays go in the order files, titles, descriptions,
                        			// track types; addTracks returns the expander so build can be
                        			// chained.
                        			expandedPlaylist = expander.addTracks(files, titles, descriptions, trackTypes).build();
                        		}
                        	}
                	    }
                	}
                    // Expander cancellation is tested first, so a cancel during building reports
                    // CANCELLED_EXPANDING even if build returned a playlist.
                    if (this.expander != null && this.expander.isCancelled()) {
                    	setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    	broadcastError(null, playlistToExpand.id);
                    } else if (expandedPlaylist != null) {
                    	setStatus(PlaylistStatus.EXPANDED);
						// AudioService is passed the source playlist, not the expanded one.
						AudioService.onPlaylistExpanded(playlistToExpand);
                    	if (expandedPlaylist != null) {
		            		// broadcast expanded playlist
		            		broadcastIntent = new Intent();
		            		broadcastIntent.setAction(getActionPrefix() + "broadcast.PLAYLIST_EXPANDED");
		            		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		            		// The expanded playlist becomes current before the broadcast and
		            		// before the optional save, so receivers and the save both see it.
		            		currentPlaylist = expandedPlaylist;
		            		broadcastIntent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.PLAYLIST_ID", expandedPlaylist.id);
		            		// send it
		            		this.broadcastManager.sendBroadcast(broadcastIntent);
        				}
                    	// The save runs after the EXPANDED broadcast, so receivers get a second
                    	// broadcast, SAVED or ERROR. Status moves from EXPANDED to SAVING and then
                    	// to SAVED or ERROR_SAVING.
                    	if (saveAfterExpand) {
                    		savePlaylist(expandedPlaylist, filename);                        		
                    	}
                    } else {
                    	setStatus(PlaylistStatus.ERROR_EXPANDING);
                    	broadcastError(null, playlistToExpand.id);
                    }
                } else {
                	setStatus(PlaylistStatus.ERROR_EXPANDING);
                	broadcastError(null, null);
                }
            } else if ((getActionPrefix() + "action.SAVE").equals(action)) {
                // SAVING is set here even when savePlaylist then rejects its inputs and moves
                // straight to ERROR_SAVING.
                setStatus(PlaylistStatus.SAVING);
                savePlaylist(currentPlaylist, intent.getStringExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME"));
            } else if ((getActionPrefix() + "action.CANCEL").equals(action)) {
            	// onStartCommand is where we perform cancellation 
            }
            return;
        }
    }

    /**
     * This runs on the main thread before the intent is queued, which lets CANCEL take effect
     * while onHandleIntent is still busy with an earlier intent.
     */
    @Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// when we receive the cancel command cancel
        if (intent != null) {
            final String action = intent.getAction();
            if ((Audio409665_PlaylistManager.getActionPrefix() + "action.CANCEL").equals(action)) {
            	this.cancelled = true;
            	// cancel loader and expander
                if (loader != null) {
                	loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
                }
            	if (expander != null) {
            		expander.cancel();
            	}
            	// stop service
            	this.stopSelf();
            }
        }
        // super still queues the intent, so CANCEL also reaches onHandleIntent, whose CANCEL
        // branch does nothing.
        return super.onStartCommand(intent, flags, startId);
	}

}
