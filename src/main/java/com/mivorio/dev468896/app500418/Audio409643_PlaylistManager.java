/*
 * An IntentService that loads, expands and saves a playlist on its worker thread, one intent at a
 * time, and reports results through local broadcasts. Each step records a PlaylistStatus twice: in
 * a volatile field and in private SharedPreferences. The static helpers built on readStatus let
 * other components query progress without a service instance. The playlist last loaded or expanded
 * is kept in the static sCurrentPlaylist, which the expand and save actions read, so a load or
 * setCurrentPlaylist must come first. Cancel intents are caught in onStartCommand on the main
 * thread, which flags the current loader or expander; the worker checks those flags after its step
 * returns.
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

public class Audio409643_PlaylistManager extends IntentService
{
	/**
	 * Preference file that holds only the STATUS key, written by the service and read by the
	 * static helpers.
	 */
	private static final String PREFS_NAME = "com.mivorio.dev468896.app500418.Audio409643.PlaylistManager";

    /**
     * Static so the action and broadcast constants below can be built during class initialization.
     */
    public static String getActionPrefix()
    {
        return "com.mivorio.dev468896.app500418.Audio409643.PlaylistManager.";
    }
	/**
	 * Action and broadcast names start with getActionPrefix(), but the extra keys use a different
	 * literal prefix. Senders must use these constants rather than rebuild the strings.
	 */
	public static final String ACTION_LOAD = getActionPrefix() + "action.LOAD";
	public static final String ACTION_SAVE = getActionPrefix() + "action.SAVE";
	public static final String ACTION_EXPAND = getActionPrefix() + "action.EXPAND";
	public static final String ACTION_CANCEL = getActionPrefix() + "action.CANCEL";
	public static final String EXTRA_FILENAME = "com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME";
	public static final String EXTRA_FILES_RES_ID = "com.mivorio.dev468896.app500418.PlaylistManager.extra.FILES_RES_ID";
	public static final String EXTRA_TITLES_RES_ID = "com.mivorio.dev468896.app500418.PlaylistManager.extra.TITLES_RES_ID";
	public static final String EXTRA_DESCRIPTIONS_RES_ID = "com.mivorio.dev468896.app500418.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	public static final String EXTRA_TRACK_TYPES_RES_ID = "com.mivorio.dev468896.app500418.PlaylistManager.extra.TRACK_TYPES_RES_ID";
	/**
	 * A long extra. A value of zero or less turns the staleness check in loadPlaylist off; when
	 * the extra is absent, onHandleIntent uses one day.
	 */
	public static final String EXTRA_MAX_AGE_MILLISECS = "com.mivorio.dev468896.app500418.PlaylistManager.extra.MAX_AGE_MILLISECS";
	public static final String EXTRA_SAVE_AFTER_EXPANDING = "com.mivorio.dev468896.app500418.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
	public static final String BROADCAST_PLAYLIST_LOADED = getActionPrefix() + "broadcast.PLAYLIST_LOADED";
	public static final String BROADCAST_PLAYLIST_NOT_LOADED = getActionPrefix() + "broadcast.PLAYLIST_NOT_LOADED";
	public static final String BROADCAST_PLAYLIST_EXPANDED = getActionPrefix() + "broadcast.PLAYLIST_EXPANDED";
	public static final String BROADCAST_PLAYLIST_SAVED = getActionPrefix() + "broadcast.PLAYLIST_SAVED";
	public static final String BROADCAST_ERROR = getActionPrefix() + "broadcast.ERROR";
	/**
	 * Carries PlaylistStatus.name() in error and not-loaded broadcasts, taken from the status
	 * field at send time.
	 */
	public static final String EXTRA_STATUS = "com.mivorio.dev468896.app500418.PlaylistManager.extra.STATUS";
	public static final String EXTRA_PLAYLIST_ID = "com.mivorio.dev468896.app500418.PlaylistManager.extra.PLAYLIST_ID";

	static final String STATUS_PREF = "STATUS";
	
	/**
	 * Read by broadcastError and the not-loaded broadcast, so it must be updated before either is
	 * sent.
	 */
	private volatile PlaylistStatus status;
	
	/**
	 * Static, so it outlives each service instance. It is replaced by the loaded and expanded
	 * broadcasts and by setCurrentPlaylist, and read by expand and save.
	 */
	private static Playlist sCurrentPlaylist;
	private LocalBroadcastManager broadcaster;
	/**
	 * Holds the loader for both load and save. It is written on the worker thread and cancelled
	 * from the main thread, hence volatile.
	 */
	private volatile Playlist.PlaylistLoader loadTask;
	private volatile Playlist.PlaylistExpander playlistExpander;
	/**
	 * Only ever set to true, in onStartCommand; each new service instance starts with false.
	 */
	private volatile boolean cancelled;

	public Audio409643_PlaylistManager()
	{
		super("Audio409643_PlaylistManager");
		status = PlaylistStatus.UNKNOWN;
	}
	
	/**
	 * A max age of 0 disables the staleness check, so a stored playlist of any age is accepted.
	 */
	static Intent createLoadIntent(Context context, String filename)
	{
		Intent intent = new Intent(ACTION_LOAD, null, context, Audio409643_PlaylistManager.class);
		intent.putExtra(EXTRA_FILENAME, filename);
		intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
		return intent;
	}

	@Override
	public void onCreate() {
	  super.onCreate();
	  // Every broadcast helper uses broadcaster, and onCreate runs before any intent reaches
	  // onHandleIntent.
	  broadcaster = LocalBroadcastManager.getInstance(this);
	}

	@Override
	public void onDestroy()
	{
		// While SAVING, loadTask holds a save, so its state is left alone; only a pending or
		// running load is marked CANCELLED.
		if(status != PlaylistStatus.SAVING)
		{
			if(loadTask != null && (loadTask.isPending() || loadTask.isRunning()))
			{
				loadTask.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
			}
		}
		if(playlistExpander != null && (playlistExpander.isPending() || playlistExpander.isRunning()))
		{
			playlistExpander.cancel();
		}
		super.onDestroy();
	}

	/**
	 * Returns UNKNOWN when nothing has been stored yet; otherwise it parses the enum name that
	 * putStatusPref wrote.
	 */
	static PlaylistStatus readStatus(ContextWrapper context)
	{
		PlaylistStatus returnStatus = PlaylistStatus.UNKNOWN;
		
		SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
		if(prefs != null)
		{
			if(prefs.contains(STATUS_PREF))
			{
				returnStatus = PlaylistStatus.valueOf(prefs.getString(STATUS_PREF, PlaylistStatus.UNKNOWN.name()));
			}
		}
		
		return returnStatus;
	}
	
	/**
	 * Keeps the field and the preference in step. commit() writes synchronously, so readStatus sees
	 * the new value once this returns.
	 */
	private void updateStatus(PlaylistStatus status)
	{
		this.status = status;
		putStatusPref(STATUS_PREF, status);
	}
	
	private void putStatusPref(String statusPref, PlaylistStatus status)
	{
		SharedPreferences prefs = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
		if(prefs != null)
		{
			SharedPreferences.Editor editor = prefs.edit();
			if(editor != null)
			{
				editor.putString(statusPref, status.name());
				editor.commit();
			}
		}
	}

	/**
	 * Reads the persisted value rather than the field, so callers outside the service see the last
	 * status any instance wrote.
	 */
	static boolean isLoadingOrExpanding(ContextWrapper context)
	{
		PlaylistStatus status = readStatus(context);
		return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
	}
	
	static boolean isSavingOrExpanding(ContextWrapper context)
	{
		PlaylistStatus status = readStatus(context);
		return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
	}

	static boolean isExpanding(ContextWrapper context)
	{
		return readStatus(context) == PlaylistStatus.EXPANDING;
	}

	/**
	 * Runs on the worker thread, one intent at a time, and dispatches on the action.
	 */
	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null)
		{
			final String action = intent.getAction();
			if (ACTION_LOAD.equals(action))
			{
				// Status becomes LOADING before the filename is checked, so readers see activity
				// at once.
				updateStatus(PlaylistStatus.LOADING);
				final String filename = intent.getStringExtra(EXTRA_FILENAME);
				// The default is 24 × 3,600,000 = 86,400,000 ms, one day; the int product fits
				// before it is widened to long.
				final long maxAgeMillisecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 24 * 3600000);
				if(filename != null && !"".equals(filename))
				{
					Playlist playlist = loadPlaylist(filename, maxAgeMillisecs);
					
					// A cancel flag or a cancelled task takes precedence over a playlist that did
					// load.
					if(cancelled 
							|| ((loadTask != null && loadTask.isCancelled()) 
								|| (playlistExpander != null && playlistExpander.isCancelled())))
					{
						updateStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
					}
					else if(playlist != null)
					{
						broadcastPlaylistLoaded(playlist, filename);
					}
					else
					{
						// Carries whatever status loadPlaylist left, such as STALE or NOT_FOUND.
						Intent broadcastIntent = new Intent();
						broadcastIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
						broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
						broadcastIntent.putExtra(EXTRA_STATUS, status.name());
						broadcastIntent.putExtra(EXTRA_FILENAME, filename);
						broadcaster.sendBroadcast(broadcastIntent);
					}
				}
				else
				{
					// Reached for a null or empty filename.
					updateStatus(PlaylistStatus.ERROR_LOADING);					
					broadcastError(filename, null);
				}
			}
			else if (ACTION_EXPAND.equals(action))
			{
				updateStatus(PlaylistStatus.EXPANDING);
				Playlist expandedPlaylist = null;
				// Reads the static playlist once, so the whole expansion works from one snapshot.
				final Playlist basePlaylist = sCurrentPlaylist;
				
				if(basePlaylist == null)
				{
					updateStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
					return;
				}
				String basePlaylistId = basePlaylist.id;
				// Each extra must name a string-array resource; 0 is used when an extra is absent.
				final int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
				final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
				final int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
				final int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
				
				final String filename = intent.getStringExtra(EXTRA_FILENAME);
				// "".equals(null) is false, so a null filename with the flag set still gives true;
				// savePlaylist then reports ERROR_SAVING after the expanded broadcast.
				boolean saveAfterExpanding = !"".equals(filename) && 
						intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);

				// An early cancel check that skips reading resources.
				if(cancelled)
				{
					updateStatus(PlaylistStatus.CANCELLED_EXPANDING);
					broadcastError(null, basePlaylist.id);
					return;
				}
				else if(basePlaylist != null)
				{
					Resources resources = getResources();
					if(resources != null)
					{
						// The expander takes the base id and title; the other metadata is copied
						// field by field below.
						playlistExpander = new Playlist.PlaylistExpander(basePlaylist.id, basePlaylist.title);
						if(playlistExpander != null)
						{
							String[] files = resources.getStringArray(filesResId);
							String[] titles = resources.getStringArray(titlesResId);
							String[] descriptions = resources.getStringArray(descriptionsResId);
							String[] trackTypes = resources.getStringArray(trackTypesResId);

							playlistExpander.description = basePlaylist.description;
							playlistExpander.imageUrl = basePlaylist.imageUrl;
							playlistExpander.author = basePlaylist.author;
							playlistExpander.link = basePlaylist.link;
							playlistExpander.activityClassName = basePlaylist.activityClassName;
							
							expandedPlaylist = playlistExpander.addTracks(files, titles, descriptions, trackTypes).build();
						}
					}
				}
				
				// Checked after build, so a cancel during expansion discards a playlist that was
				// already built.
				if(playlistExpander != null && playlistExpander.isCancelled())
				{
					updateStatus(PlaylistStatus.CANCELLED_EXPANDING);
					broadcastError(null, basePlaylistId);
				}
				else
				{
					if (expandedPlaylist != null)
					{
						updateStatus(PlaylistStatus.EXPANDED);
						// AudioService receives the base playlist before broadcastPlaylistExpanded
						// replaces sCurrentPlaylist with the expanded one.
						AudioService.onPlaylistExpanded(basePlaylist);
						broadcastPlaylistExpanded(expandedPlaylist);
						
						// The save runs on the same worker thread after the expanded broadcast, so
						// status moves EXPANDED → SAVING → SAVED or ERROR_SAVING.
						if(saveAfterExpanding)
						{
							savePlaylist(expandedPlaylist, filename);
						}
					}
					else
					{
						updateStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, basePlaylistId);
					}
				}
			}
			else if (ACTION_SAVE.equals(action))
			{
				updateStatus(PlaylistStatus.SAVING);
				final Playlist playlist = sCurrentPlaylist;
				final String filename = intent.getStringExtra(EXTRA_FILENAME);
		
		        // A null current playlist or a missing filename is handled inside savePlaylist.
		        savePlaylist(playlist, filename);
		    }
			else if(ACTION_CANCEL.equals(action))
			{
				// cancelling is handled in onStartCommand
			}
		}
	}

	/**
	 * Shared by ACTION_SAVE and expand-then-save. It stores the loader in loadTask so a cancel or
	 * onDestroy can reach it.
	 */
	private void savePlaylist(Playlist playlist, String filename) {
		if(playlist == null || filename == null || "".equals(filename))
		{
			updateStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
		}
		else
		{
			updateStatus(PlaylistStatus.SAVING);
			
			loadTask = new Playlist.PlaylistLoader(playlist);
			if(loadTask == null)
			{
				return;
			}
		
	        try
			{
				// An IOException from save gives ERROR_SAVING and an error broadcast; success
				// broadcasts SAVED with the filename.
				loadTask.save(this, filename);
				updateStatus(PlaylistStatus.SAVED);
				broadcastPlaylistSaved(filename);
			} 
	        catch (IOException e)
			{
				e.printStackTrace();
		        updateStatus(PlaylistStatus.ERROR_SAVING);
				broadcastError(filename, null);
			}
		}
	}

	/**
	 * Returns a playlist only when the load was neither cancelled nor failed and the data is
	 * within the age limit. Otherwise it returns null, with status recording why.
	 */
	private Playlist loadPlaylist(String filename, long maxAgeMillisecs)
	{
		Playlist result = null;
		loadTask = new Playlist.PlaylistLoader();
		if(loadTask == null)
		{
			return null;
		}

        try
		{
			// The time is taken before the load, so time spent loading does not count toward the
			// age.
			long currentTimeMillisecs = System.currentTimeMillis();
			
			loadTask.load(this, filename);
	        if(!loadTask.isCancelled() && !loadTask.isFailed())
	        {
    			long ageMillisecs = currentTimeMillisecs - loadTask.timestamp;
	        	// Example: with maxAge 86,400,000 and age 90,000,000, the playlist is STALE. A
	        	// negative age, meaning a timestamp in the future, is also STALE.
	        	if(maxAgeMillisecs > 0 && (ageMillisecs < 0 || ageMillisecs > maxAgeMillisecs))
	        	{
			        updateStatus(PlaylistStatus.STALE);
	        	}
	        	else
	        	{
			        result = loadTask.getPlaylist(this);
			        updateStatus(PlaylistStatus.FRESH);
			        // sCurrentPlaylist is not set here; broadcastPlaylistLoaded sets it
			        // afterwards.
			        AudioService.onPlaylistLoaded(result);
	        	}
	        }
		} 
        catch(FileNotFoundException e) 
        {
	        updateStatus(PlaylistStatus.NOT_FOUND);
        }
        catch (IOException e)
		{
			e.printStackTrace();
	        updateStatus(PlaylistStatus.ERROR_LOADING);
		}
		return result;
	}

    /**
     * Runs on the main thread as soon as the intent arrives, so a cancel acts at once instead of
     * queueing behind a running task. The intent is still passed to super, which queues it to
     * onHandleIntent, where it does nothing.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        if(intent != null) {
            String action = intent.getAction();
    	    if(ACTION_CANCEL.equals(action))
    	    {
    	        cancelled = true;
    	        
    			if(loadTask != null)
    			{
    				loadTask.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
    			}
    			if(playlistExpander != null)
    			{
    				playlistExpander.cancel();
    			}
    		    
    	    	// Stopping leads to onDestroy, which also cancels a pending or running loader or
    	    	// expander.
    	    	stopSelf();
    	    }
        }
     
        return super.onStartCommand(intent,flags,startId);
    }

	private void broadcastPlaylistLoaded(Playlist result, String filename) {
		if(result == null)
		{
			return;
		}
		
		if (result != null)
        {
			Intent intent = new Intent();
			intent.setAction(BROADCAST_PLAYLIST_LOADED);
			intent.addCategory(Intent.CATEGORY_DEFAULT);
			// assume the last playlist loaded is the current one
			sCurrentPlaylist = result;
			intent.putExtra(EXTRA_FILENAME, filename);
			intent.putExtra(EXTRA_PLAYLIST_ID, result.id);
			broadcaster.sendBroadcast(intent);
        }
	}

	private void broadcastPlaylistExpanded(Playlist result) {
		if(result == null)
		{
			return;
		}
		
		if (result != null)
        {
			Intent intent = new Intent();
			intent.setAction(BROADCAST_PLAYLIST_EXPANDED);
			intent.addCategory(Intent.CATEGORY_DEFAULT);
			// assume the last playlist expanded is the current one
			sCurrentPlaylist = result;
			intent.putExtra(EXTRA_PLAYLIST_ID, result.id);
			broadcaster.sendBroadcast(intent);
        }
	}

	/**
	 * Sent only after a successful save.
	 */
	private void broadcastPlaylistSaved(String filename) {
		Intent intent = new Intent();
		intent.setAction(BROADCAST_PLAYLIST_SAVED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_FILENAME, filename);
		broadcaster.sendBroadcast(intent);
	}

	/**
	 * The status extra comes from the field, so callers update status first; filename and id are
	 * added only when not null.
	 */
	private void broadcastError(String filename, String playlistId) {
		Intent intent = new Intent();
		intent.setAction(BROADCAST_ERROR);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_STATUS, status.name());
		if(filename != null)
		{
			intent.putExtra(EXTRA_FILENAME, filename);
		}
		if(playlistId != null)
		{
			intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		}
		broadcaster.sendBroadcast(intent);
	}

	static Playlist getCurrentPlaylist() {
		return sCurrentPlaylist;
	}

	static void setCurrentPlaylist(Playlist playlist) {
		Audio409643_PlaylistManager.sCurrentPlaylist = playlist;
	}
}
