/*
 * Runs playlist loading, expansion and saving as queued background work, one intent at a time on
 * the IntentService worker thread. Each step records a PlaylistStatus both in the instance field
 * and in private SharedPreferences, so other components can poll it through readStatus and the is…
 * helpers. Results go out as local broadcasts. A loaded or expanded playlist is published through
 * the static currentPlaylist, which EXPAND and SAVE read, so a load or setCurrentPlaylist must
 * come first. CANCEL is caught in onStartCommand on the main thread and raises flags that the
 * worker checks between steps.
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

public class Podcast_1604925295_f7dcf02ef9_PlaylistManager extends IntentService
{

	/**
	 * Volatile because the worker thread replaces it in loadPlaylist and savePlaylist while
	 * onStartCommand and onDestroy read it on the main thread to cancel it.
	 */
	private volatile PlaylistLoader loader;
	private volatile PlaylistExpander expander;
	/**
	 * In-memory copy of the last status written by setStatus; sendError and the not-loaded
	 * broadcast send its name as EXTRA_STATUS.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	private LocalBroadcastManager broadcaster;
	/**
	 * Set only in onStartCommand and never cleared in this class, so once set it lasts for the
	 * rest of this service instance.
	 */
	private volatile boolean cancelled;
	/**
	 * Static, so it outlives each service instance for as long as the process lives and is shared
	 * by every call path that reads it.
	 */
	private static Playlist currentPlaylist;

	/**
	 * Name of the private preferences file whose single STATUS key holds a PlaylistStatus enum
	 * name.
	 */
	private static final String PREFS_NAME = "com.mivorio.dev468896.app500418.Podcast_1604925295_f7dcf02ef9.PlaylistManager";
	private static final String STATUS = "STATUS";
	public static final String ACTION_PREFIX = "com.mivorio.dev468896.app500418.Podcast_1604925295_f7dcf02ef9.PlaylistManager.";	
	public static final String ACTION_LOAD = ACTION_PREFIX + "action.LOAD";
	public static final String ACTION_SAVE = ACTION_PREFIX + "action.SAVE";
	public static final String ACTION_CANCEL = ACTION_PREFIX + "action.CANCEL";
	public static final String ACTION_EXPAND = ACTION_PREFIX + "action.EXPAND";
	
	public static final String BROADCAST_ERROR = ACTION_PREFIX + "broadcast.ERROR";
	public static final String BROADCAST_PLAYLIST_LOADED = ACTION_PREFIX + "broadcast.PLAYLIST_LOADED";
	public static final String BROADCAST_PLAYLIST_NOT_LOADED = ACTION_PREFIX + "broadcast.PLAYLIST_NOT_LOADED";
	public static final String BROADCAST_PLAYLIST_SAVED = ACTION_PREFIX + "broadcast.PLAYLIST_SAVED";
	public static final String BROADCAST_PLAYLIST_EXPANDED = ACTION_PREFIX + "broadcast.PLAYLIST_EXPANDED";
	
	public static final String EXTRA_FILENAME = "com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME";
	public static final String EXTRA_PLAYLIST_ID = "com.mivorio.dev468896.app500418.PlaylistManager.extra.PLAYLIST_ID";
	public static final String EXTRA_STATUS = "com.mivorio.dev468896.app500418.PlaylistManager.extra.STATUS";
	public static final String EXTRA_MAX_AGE_MILLISECS = "com.mivorio.dev468896.app500418.PlaylistManager.extra.MAX_AGE_MILLISECS";
	public static final String EXTRA_FILES_RES_ID = "com.mivorio.dev468896.app500418.PlaylistManager.extra.FILES_RES_ID";
	public static final String EXTRA_TITLES_RES_ID = "com.mivorio.dev468896.app500418.PlaylistManager.extra.TITLES_RES_ID";
	public static final String EXTRA_DESCRIPTIONS_RES_ID = "com.mivorio.dev468896.app500418.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	public static final String EXTRA_TRACK_TYPES_RES_ID = "com.mivorio.dev468896.app500418.PlaylistManager.extra.TRACK_TYPES_RES_ID";
	public static final String EXTRA_SAVE_AFTER_EXPANDING = "com.mivorio.dev468896.app500418.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

	
	public Podcast_1604925295_f7dcf02ef9_PlaylistManager()
	{
		// IntentService uses this name for its worker thread.
		super(Podcast_1604925295_f7dcf02ef9_PlaylistManager.class.getSimpleName());
	}


	static Intent createLoadIntent(Context context, String filename)
	{
		Intent intent = new Intent(ACTION_LOAD, null, context, Podcast_1604925295_f7dcf02ef9_PlaylistManager.class);
		intent.putExtra(EXTRA_FILENAME, filename);
		// A maximum age of 0 turns off the staleness check in loadPlaylist. Without this extra,
		// onHandleIntent would default to one day.
		intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
		return intent;
	}


	static Playlist getCurrentPlaylist()
	{
		return currentPlaylist;
	}


	/**
	 * Returns UNKNOWN when the key has never been written. Stored strings come only from putStatus
	 * as value.name(), so valueOf matches them as long as the enum constants keep their names.
	 */
	static PlaylistStatus readStatus(ContextWrapper context)
	{
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		
		SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, ContextWrapper.MODE_PRIVATE);
		if (prefs != null && prefs.contains(STATUS))
		{
			status = PlaylistStatus.valueOf(prefs.getString(STATUS, PlaylistStatus.UNKNOWN.name()));
		}
		
		return status;
	}
	
	
	/**
	 * This and the next two helpers read the persisted value rather than the instance field, so
	 * callers outside the running service can use them.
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
		PlaylistStatus status = readStatus(context);
		return status == PlaylistStatus.EXPANDING;
	}
	

	public static String getActionPrefix() 
	{
		return ACTION_PREFIX;
	}

	
	static void setCurrentPlaylist(Playlist playlist)
	{
		Podcast_1604925295_f7dcf02ef9_PlaylistManager.currentPlaylist = playlist;
	}
	
	
	/**
	 * The field is updated first and then persisted, so both copies agree once the call returns.
	 */
	private void setStatus(PlaylistStatus status)
	{
		this.status = status;
		
		putStatus(STATUS, status);
	}
	
	
	/**
	 * commit() writes synchronously; callers here run on the worker thread, except through
	 * onHandleIntent paths that never leave it.
	 */
	private void putStatus(String key, PlaylistStatus value)
	{
		SharedPreferences prefs = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		if (prefs != null)
		{
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null)
			{
				editor.putString(key, value.name());
				editor.commit();
			}
		}
	}
	

	@Override public void onCreate()
	{
		super.onCreate();
		
		// A local broadcaster keeps every message sent by this service inside the app process.
		broadcaster = LocalBroadcastManager.getInstance(this);
	}
	
	
	@Override public void onDestroy()
	{
		// Cancel a playlist load or expansion that is still in progress. The loader
		// is not cancelled while a save is in progress.
		if (status != PlaylistStatus.SAVING && loader != null && (loader.isPending() || loader.isRunning()))
		{
			loader.state = LoaderState.CANCELLED;
		}
		// The expander is cancelled whatever the status, unlike the loader above.
		if (expander != null && (expander.isPending() || expander.isRunning()))
		{
			expander.cancel();
		}
		
		super.onDestroy();
	}
	
	
	private void sendPlaylistSaved(String filename)
	{
		Intent msgIntent = new Intent();
		msgIntent.setAction(BROADCAST_PLAYLIST_SAVED);
		msgIntent.addCategory(Intent.CATEGORY_DEFAULT);
		msgIntent.putExtra(EXTRA_FILENAME, filename);
		
		broadcaster.sendBroadcast(msgIntent);		
	}
	
	
	/**
	 * Receivers tell failures apart by EXTRA_STATUS, for example ERROR_LOADING versus
	 * CANCELLED_LOADING; a null filename or id is simply left out of the intent.
	 */
	private void sendError(String filename, String playlistId)
	{
		Intent msgIntent = new Intent();
		msgIntent.setAction(BROADCAST_ERROR);
		msgIntent.addCategory(Intent.CATEGORY_DEFAULT);
		msgIntent.putExtra(EXTRA_STATUS, status.name());
		if (filename != null)
		{
			msgIntent.putExtra(EXTRA_FILENAME, filename);
		}
		if (playlistId != null)
		{
			msgIntent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		}
		
		broadcaster.sendBroadcast(msgIntent);		
	}
	
	
	@Override protected void onHandleIntent(Intent intent)
	{
		if (intent != null) 
		{
			final String action = intent.getAction();
			if (ACTION_LOAD.equals(action)) 
			{
				setStatus(PlaylistStatus.LOADING);
				final String filename = intent.getStringExtra(EXTRA_FILENAME);
				// Default is one day (24 × 60 × 60 × 1000 = 86,400,000 ms) when the extra is
				// absent; createLoadIntent always sends 0 instead.
				final long maxAgeMillisecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 86400000L);
				if (filename == null || "".equals(filename))
				{
					setStatus(PlaylistStatus.ERROR_LOADING);
					sendError(filename, null);
					return;
				}
				
				// Load the playlist from storage.
				Playlist loadedPlaylist = loadPlaylist(filename, maxAgeMillisecs);
				
				// If this load operation was cancelled by the user, ignore the loaded playlist.
				if (cancelled || (loader != null && loader.isCancelled()) || (expander != null && expander.isCancelled()))
				{
					// This overwrites whatever loadPlaylist recorded, even FRESH, so a cancelled
					// load is never reported as loaded.
					setStatus(PlaylistStatus.CANCELLED_LOADING);
					sendError(filename, null);
					return;
				}
				
				// Null covers NOT_FOUND, STALE and ERROR_LOADING, and also a loader that failed,
				// which leaves the status at LOADING. EXTRA_STATUS tells receivers which case
				// applies.
				if (loadedPlaylist == null)
				{
					Intent msgIntent = new Intent();
					msgIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
					msgIntent.addCategory(Intent.CATEGORY_DEFAULT);
					msgIntent.putExtra(EXTRA_STATUS, status.name());
					msgIntent.putExtra(EXTRA_FILENAME, filename);
					broadcaster.sendBroadcast(msgIntent);
				}
				else if (loadedPlaylist != null)
				{
					// currentPlaylist is assigned before the broadcast goes out, so a receiver
					// calling getCurrentPlaylist sees the new playlist.
					Intent msgIntent = new Intent();
					msgIntent.setAction(BROADCAST_PLAYLIST_LOADED);
					msgIntent.addCategory(Intent.CATEGORY_DEFAULT);
					
					// Make it available through a static variable.
					Podcast_1604925295_f7dcf02ef9_PlaylistManager.currentPlaylist = loadedPlaylist;
					
					msgIntent.putExtra(EXTRA_FILENAME, filename);
					msgIntent.putExtra(EXTRA_PLAYLIST_ID, loadedPlaylist.id);
					broadcaster.sendBroadcast(msgIntent);
				}
			}
			else if (ACTION_EXPAND.equals(action))
			{
				setStatus(PlaylistStatus.EXPANDING);
				// Expansion works on whatever an earlier load or setCurrentPlaylist left here.
				Playlist playlist = Podcast_1604925295_f7dcf02ef9_PlaylistManager.currentPlaylist;
				if (playlist == null)
				{
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					sendError(null, null);
					return;
				}
				// Kept so the error broadcasts below can name the playlist without touching
				// currentPlaylist again.
				String playlistId = playlist.id;
				
				// Get file and resource IDs
				int arrayId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
				// All four array resource IDs must be supplied; 0, the default when an extra is
				// missing, is not a valid resource ID.
				int titleResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
				int descResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
				int typeResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);		
				
				// Get filename and flags
				String filename = intent.getStringExtra(EXTRA_FILENAME);
				// Saving happens only when the flag is true and the filename is not empty. A null
				// filename still passes this test, and savePlaylist then rejects it with
				// ERROR_SAVING.
				boolean saveAfterExpanding = (!("".equals(filename)) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false));

				// Expand the playlist.
				Playlist expandedPlaylist = null;
				
				// If this operation was cancelled by the user, don't begin expanding.
				if (cancelled)
				{
					setStatus(PlaylistStatus.CANCELLED_EXPANDING);
					sendError(null, playlist.id);
					return;
				}
				else
				{
					Resources res = getResources();
					if (res != null)
					{
						// Stored in the field before building, so a CANCEL arriving mid-build can
						// reach it through onStartCommand.
						expander = new PlaylistExpander(playlist.id, playlist.title);
						if (expander != null)
						{
							String[] files = res.getStringArray(arrayId);
							String[] titles = res.getStringArray(titleResId);
							String[] descriptions = res.getStringArray(descResId);
							String[] types = res.getStringArray(typeResId);		
							
							expander.author = playlist.author;
							expander.imageUrl = playlist.imageUrl;
							expander.description = playlist.description;
							expander.link = playlist.link;
							expander.activityClassName = playlist.activityClassName;
							
							// build() may return null; that leads to the ERROR_EXPANDING branch
							// below.
							expandedPlaylist = expander.addTracks(files, titles, descriptions, types).build();
						}
					}
				}
				
				// If this operation was cancelled by the user, return.
				if (expander != null && expander.isCancelled())
				{
					// A cancel during the build wins even if build() returned a playlist.
					setStatus(PlaylistStatus.CANCELLED_EXPANDING);
					sendError(null, playlistId);
					return;
				}
				
				// Check to see if the playlist has been expanded.
				if (expandedPlaylist != null)
				{
					// AudioService is passed the playlist object read before expansion, not
					// expandedPlaylist.
					setStatus(PlaylistStatus.EXPANDED);
	
					// Notify any services such as audio service. 
					AudioService.onPlaylistExpanded(playlist);
					
					if (expandedPlaylist != null)
					{
						Intent msgIntent = new Intent();
						msgIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
						msgIntent.addCategory(Intent.CATEGORY_DEFAULT);

						// Make it available through a static variable.
						currentPlaylist = expandedPlaylist;

						msgIntent.putExtra(EXTRA_PLAYLIST_ID, expandedPlaylist.id);

						broadcaster.sendBroadcast(msgIntent);
					}
					
					// Save this playlist?
					if (saveAfterExpanding)
					{
						// Save the expanded playlist. Overwrite the original.
						savePlaylist(expandedPlaylist, filename);
					}
				}
				else
				{
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					sendError(null, playlistId);
					return;					
				}
			}
			else if (ACTION_SAVE.equals(action))
			{
				// Saves the current static playlist; a null playlist or a null or empty filename
				// yields ERROR_SAVING.
				setStatus(PlaylistStatus.SAVING);
				Playlist playlist = Podcast_1604925295_f7dcf02ef9_PlaylistManager.currentPlaylist;
				String filename = intent.getStringExtra(EXTRA_FILENAME);
				savePlaylist(playlist, filename);
			}
			else if (ACTION_CANCEL.equals(action))
			{
				// Handled by onStartCommand()
			}
		}
	}
	

	/**
	 * Runs on the main thread as each intent arrives, before it is queued, so a CANCEL takes
	 * effect while onHandleIntent is still busy. The CANCEL intent is still passed to super and
	 * queued, and onHandleIntent does nothing with it.
	 */
	@Override public int onStartCommand (Intent intent, int flags, int startId)
	{
		if (intent != null && ACTION_CANCEL.equals(intent.getAction()))
		{
			cancelled = true;
			if (loader != null)
			{
				loader.state = LoaderState.CANCELLED;
			}
			if (expander != null)
			{
				expander.cancel();
			}
			
			// Stop the service.
			stopSelf();
		}

		return super.onStartCommand(intent, flags, startId);
	}
	
	
	/**
	 * Returns null on cancel, failure, staleness, a missing file or an I/O error. Each of these
	 * records its own status except cancel and failure, which leave the status unchanged.
	 */
	private Playlist loadPlaylist(String filename, long maxAgeMillisecs)
	{
		// Make sure loader is valid.
		Playlist playlist = null;
		loader = new PlaylistLoader();
		if (loader == null)
		{
			return playlist;
		}
		
		try
		{
			// Record the start time before loading.
			long startTime = System.currentTimeMillis();
			
			// Load from storage.
			loader.load(this, filename);
			
			// Check to see if the loader was cancelled or encountered an error.
			if (loader.isCancelled() || loader.isFailed())
			{
				// The status is not changed here, so the caller's cancel check decides what gets
				// reported.
				return playlist;
			}
			
			// Calculate the age of the loaded playlist.
			long age = startTime - loader.timestamp;
			
			// If the age of the loaded playlist was too old, record that in the status.
			if (maxAgeMillisecs > 0 && (age < 0 || age > maxAgeMillisecs))
			{
				// Example: startTime 100,000,000 and timestamp 10,000,000 give an age of
				// 90,000,000 ms, which is over the one-day 86,400,000 limit, so the playlist is
				// STALE. A timestamp later than startTime gives a negative age, which is also
				// treated as stale.
				setStatus(PlaylistStatus.STALE);
				return playlist;
			}
			
			// Build the playlist from the loaded data.
			playlist = loader.getPlaylist(this);

			// Record this in status as a freshly loaded playlist.
			setStatus(PlaylistStatus.FRESH);
			
			// Notify any services such as audio service. 
			AudioService.onPlaylistLoaded(playlist);
		}
		catch (FileNotFoundException e)
		{
			// This catch must come before IOException because FileNotFoundException is its
			// subclass.
			setStatus(PlaylistStatus.NOT_FOUND);
		}
		catch (IOException e)
		{
			e.printStackTrace();
			setStatus(PlaylistStatus.ERROR_LOADING);
		}
		
		return playlist;
	}
	
	
	/**
	 * Replaces the loader field with one that wraps the playlist. The SAVING status set first
	 * keeps onDestroy from cancelling this loader mid-save.
	 */
	private void savePlaylist(Playlist playlist, String filename)
	{
		if (playlist == null || filename == null || "".equals(filename))
		{	
			setStatus(PlaylistStatus.ERROR_SAVING);
			sendError(filename, null);
			return;
		}
		
		setStatus(PlaylistStatus.SAVING);

		// Wrap the playlist in a loader for saving.
		loader = new PlaylistLoader(playlist);
	
		if (loader == null)
		{
			return;
		}
		
		try 
		{
			// Save Loader to storage.
			loader.save(this, filename);
			
			// SAVED is recorded before the broadcast, so a receiver that polls readStatus sees it.
			setStatus(PlaylistStatus.SAVED);
			
			sendPlaylistSaved(filename);
		} 
		catch (IOException e) 
		{
			e.printStackTrace();
			setStatus(PlaylistStatus.ERROR_SAVING);
			sendError(filename, null);
		}
	}

}
