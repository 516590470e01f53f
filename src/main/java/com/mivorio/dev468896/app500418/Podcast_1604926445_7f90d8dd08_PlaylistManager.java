/*
 * Runs playlist load, expand and save requests one at a time on the IntentService worker thread
 * and reports each outcome through local broadcasts. Each step records a PlaylistStatus both in a
 * field and in a private preferences file, so other components can poll progress through
 * readStatus and the isXxx helpers without binding to the service. A successful load or expand
 * makes its result the static current playlist. Expanding rebuilds that playlist with tracks from
 * four string-array resources and may then save it, and saving writes the current playlist to a
 * file. A cancel intent is caught in onStartCommand on the main thread, before it is queued, and
 * flags the active loader and expander.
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

public class Podcast_1604926445_7f90d8dd08_PlaylistManager extends IntentService
{
	/**
	 * Namespace for both request actions and result broadcasts; getActionPrefix exposes it so
	 * receivers can match broadcast actions.
	 */
	private static final String ACTION_PREFIX = "com.mivorio.dev468896.app500418.Podcast_1604926445_7f90d8dd08.PlaylistManager.";
	private static final String EXTRA_PREFIX = "com.mivorio.dev468896.app500418.PlaylistManager.";
	/**
	 * Preference file that holds only the "STATUS" key written by saveStatus.
	 */
	private static final String PREFS_NAME = "com.mivorio.dev468896.app500418.Podcast_1604926445_7f90d8dd08.PlaylistManager";
	
	// Actions
	private static final String ACTION_LOAD = ACTION_PREFIX + "action.LOAD";
	private static final String ACTION_EXPAND = ACTION_PREFIX + "action.EXPAND";
	private static final String ACTION_SAVE = ACTION_PREFIX + "action.SAVE";
	private static final String ACTION_CANCEL = ACTION_PREFIX + "action.CANCEL";
	
	/**
	 * Result broadcasts go through LocalBroadcastManager, so only receivers in this process see
	 * them; each one carries CATEGORY_DEFAULT.
	 */
	private static final String ACTION_PLAYLIST_LOADED = ACTION_PREFIX + "broadcast.PLAYLIST_LOADED";
	private static final String ACTION_PLAYLIST_NOT_LOADED = ACTION_PREFIX + "broadcast.PLAYLIST_NOT_LOADED";
	private static final String ACTION_PLAYLIST_EXPANDED = ACTION_PREFIX + "broadcast.PLAYLIST_EXPANDED";
	private static final String ACTION_PLAYLIST_SAVED = ACTION_PREFIX + "broadcast.PLAYLIST_SAVED";
	private static final String ACTION_ERROR = ACTION_PREFIX + "broadcast.ERROR";
	
	// Extras
	private static final String EXTRA_FILES_RES_ID = EXTRA_PREFIX + "extra.FILES_RES_ID";
	private static final String EXTRA_TITLES_RES_ID = EXTRA_PREFIX + "extra.TITLES_RES_ID";
	private static final String EXTRA_DESCRIPTIONS_RES_ID = EXTRA_PREFIX + "extra.DESCRIPTIONS_RES_ID";
	private static final String EXTRA_TRACK_TYPES_RES_ID = EXTRA_PREFIX + "extra.TRACK_TYPES_RES_ID";
	
	private static final String EXTRA_PLAYLIST_ID = EXTRA_PREFIX + "extra.PLAYLIST_ID";
	private static final String EXTRA_FILENAME = EXTRA_PREFIX + "extra.FILENAME";
	private static final String EXTRA_SAVE_AFTER_EXPANDING = EXTRA_PREFIX + "extra.SAVE_AFTER_EXPANDING";
	private static final String EXTRA_MAX_AGE_MILLISECS = EXTRA_PREFIX + "extra.MAX_AGE_MILLISECS";
	private static final String EXTRA_STATUS = EXTRA_PREFIX + "extra.STATUS";
	
	/**
	 * Static so callers and any service instance in the process share it; it is replaced just
	 * before a loaded or expanded broadcast is sent, and expand and save read it.
	 */
	private static Playlist currentPlaylist;
	
	private LocalBroadcastManager broadcastManager;
	/**
	 * Volatile because onStartCommand sets it on the main thread while onHandleIntent reads it on
	 * the worker thread.
	 */
	private volatile boolean cancelled;
	/**
	 * Last status set by this instance; it is sent as EXTRA_STATUS and checked in onDestroy.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	
	/**
	 * The worker thread replaces these per request and the main thread cancels them, hence
	 * volatile.
	 */
	private volatile Playlist.PlaylistLoader loader;
	private volatile Playlist.PlaylistExpander expander;
	
	public Podcast_1604926445_7f90d8dd08_PlaylistManager()
	{
		super("Podcast_1604926445_7f90d8dd08_PlaylistManager");
	}

	public static String getActionPrefix()
	{
		return ACTION_PREFIX;
	}
	
	/**
	 * A max age of 0 turns off the staleness check in loadPlaylist, so any file that reads without
	 * error is accepted.
	 */
	static Intent createLoadIntent(Context context, String filename)
	{
		Intent i = new Intent(ACTION_LOAD, null, context, Podcast_1604926445_7f90d8dd08_PlaylistManager.class);
		i.putExtra(EXTRA_FILENAME, filename);
		i.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
		return i;
	}

	static Playlist getCurrentPlaylist()
	{
		return currentPlaylist;
	}

	static void setCurrentPlaylist(Playlist playlist)
	{
		Podcast_1604926445_7f90d8dd08_PlaylistManager.currentPlaylist = playlist;
	}
	
	/**
	 * These helpers read the persisted status, not the instance field, so they work without a
	 * running service.
	 */
	static boolean isExpanding(ContextWrapper context)
	{
		return readStatus(context) == PlaylistStatus.EXPANDING;
	}
	
	static boolean isLoadingOrExpanding(ContextWrapper context)
	{
		PlaylistStatus status = readStatus(context);

		return status == PlaylistStatus.LOADING ||
				status == PlaylistStatus.EXPANDING;
		
	}
	
	static boolean isSavingOrExpanding(ContextWrapper context)
	{
		PlaylistStatus status = readStatus(context);

		return status == PlaylistStatus.SAVING ||
				status == PlaylistStatus.EXPANDING;
	}
	
	@Override
	public void onCreate()
	{
		super.onCreate();
		broadcastManager = LocalBroadcastManager.getInstance(this);
	}
	
	/**
	 * Runs on the main thread while the worker may be busy, which is the only way a cancel can
	 * reach a running load or expand; the intent is still passed to super and queued, where
	 * onHandleIntent ignores it.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		if (intent != null)
		{
			String action = intent.getAction();
			if (ACTION_CANCEL.equals(action))
			{
				cancelled = true;
				if (loader != null)
				{
					loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
				}
				if (expander != null)
				{
					expander.cancel();
				}
				
				stopSelf();
			}
		}
		return super.onStartCommand(intent, flags, startId);
	}
	
	@Override
	protected void onHandleIntent(Intent intent)
	{
		if (intent != null)
		{
			String action = intent.getAction();
			if (ACTION_LOAD.equals(action))
			{
				setStatus(PlaylistStatus.LOADING);
				String filename = intent.getStringExtra(EXTRA_FILENAME);
				// With no extra the max age defaults to one day (24 × 60 × 60 × 1000 = 86400000
				// ms).
				long maxAgeFileMillisecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 86400000L);
				if (filename == null || "".equals(filename))
				{
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				}
				else
				{
					Playlist playlist = loadPlaylist(filename, maxAgeFileMillisecs);

					// Cancellation is checked after the load returns, so a cancelled load reports
					// CANCELLED_LOADING even if a playlist was read.
					if (cancelled || (loader != null && loader.isCancelled()) || (expander != null && expander.isCancelled()))
					{
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
					}
					else if (playlist != null)
					{
						// Notify client activities that a new playlist is available
						broadcastPlaylistLoaded(filename, playlist);
					}
					else
					{
						// loadPlaylist already set the reason (STALE, NOT_FOUND or ERROR_LOADING,
						// or LOADING left as is when the loader failed), and it travels as
						// EXTRA_STATUS.
						broadcastPlaylistNotLoaded(filename);
					}
				}
			}
			else if (ACTION_EXPAND.equals(action))
			{
				setStatus(PlaylistStatus.EXPANDING);
				// Works on a local snapshot so the id and metadata stay consistent even if another
				// thread replaces the shared playlist.
				Playlist originalPlaylist = currentPlaylist;
				if (originalPlaylist != null)
				{
					String playlistId = originalPlaylist.id;
					int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
					int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
					int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
					int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
					String filename = intent.getStringExtra(EXTRA_FILENAME);
					
					// Saving follows only when the flag is set and the filename is not empty.
					boolean saveAfterExpanding = (!"".equals(filename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false));
					
					Playlist playlist;
					if (cancelled)
					{
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, originalPlaylist.id);
						playlist = null;
						return;
					}
					else
					{
						Resources resources = getResources();
						if (resources != null)
						{
							// The new playlist keeps the original id, title and header fields, and
							// only its tracks come from the four resource arrays.
							expander = new Playlist.PlaylistExpander(originalPlaylist.id, originalPlaylist.title);
							
							if (expander != null)
							{
								String files[] = resources.getStringArray(filesResId);
								String titles[] = resources.getStringArray(titlesResId);
								String descriptions[] = resources.getStringArray(descriptionsResId);
								String trackTypes[] = resources.getStringArray(trackTypesResId);
								
								expander.description = originalPlaylist.description;
								expander.imageUrl = originalPlaylist.imageUrl;
								expander.author = originalPlaylist.author;
								expander.link = originalPlaylist.link;
								expander.activityClassName = originalPlaylist.activityClassName;
			
								playlist = expander.addTracks(files, titles, descriptions, trackTypes).build();
							}
							else
							{
								playlist = 	null;
							}
						}
						else
						{
							playlist = null;
						}
					}
					
					// A cancel during the build wins over a built playlist.
					if (expander != null && expander.isCancelled())
					{
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlistId);
					}
					else if (playlist != null)
					{
						// Order matters: status first, then AudioService gets the original
						// playlist, then the broadcast makes the expanded one current, and the
						// optional save writes the expanded playlist directly.
						setStatus(PlaylistStatus.EXPANDED);
						AudioService.onPlaylistExpanded(originalPlaylist);
						broadcastPlaylistExpanded(playlist);
						if (saveAfterExpanding)
						{
							savePlaylist(playlist, filename);
						}
					}
					else
					{
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, playlistId);
					}
				}
				else
				{
					// No current playlist to expand, so the error carries neither filename nor id.
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				}
			}
			else if (ACTION_SAVE.equals(action))
			{
				setStatus(PlaylistStatus.SAVING);
				// Whatever is current is saved; a null playlist ends as ERROR_SAVING in
				// savePlaylist.
				Playlist playlist = currentPlaylist;
				String filename = intent.getStringExtra(EXTRA_FILENAME);
				
				savePlaylist(playlist, filename);
			}
			else if (ACTION_CANCEL.equals(action))
			{
				// Cancellation is handled in onStartCommand
			}
		}		
	}
	
	/**
	 * Returns a playlist only on the fresh path; stale, missing, unreadable, failed or cancelled
	 * loads return null with the matching status left set.
	 */
	private Playlist loadPlaylist(String filename, long maxAgeFileMillisecs)
	{
		loader = new Playlist.PlaylistLoader();
		Playlist playlist = null;
		
		if (loader != null)
		{
			try
			{
				// Check if the current version of the playlist is old enough to require a refresh, and how old it is
				long now = System.currentTimeMillis();
				
				// The time is taken before loading, so age is measured from when the request
				// began.
				loader.load(this, filename);
				
				if (!loader.isCancelled() && !loader.isFailed())
				{
					// Example: max age 86400000 and a timestamp 30 hours old gives an age of
					// 108000000, which is stale; a future timestamp gives a negative age and is
					// also stale, while a max age of 0 or less is never stale.
					long lastRetrievedMillisecs = now - loader.timestamp;
		 
					// With a positive max age, the playlist is stale if it was retrieved more than (the max age) milliseconds ago
					boolean stale = (maxAgeFileMillisecs > 0 && (lastRetrievedMillisecs < 0 || lastRetrievedMillisecs > maxAgeFileMillisecs));
			
					if (stale)
					{
						// File is older than desired
						setStatus(PlaylistStatus.STALE);
						
						// A stale file is reported without parsing its playlist.
						return playlist;
					}
					
					// Load the playlist from the file
					playlist = loader.getPlaylist(this);
					
					setStatus(PlaylistStatus.FRESH);
					AudioService.onPlaylistLoaded(playlist);
				}
			}
			catch (FileNotFoundException e)
			{
				setStatus(PlaylistStatus.NOT_FOUND);
			}
			catch (IOException e)
			{
				e.printStackTrace();
				
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		return playlist;
	}
	
	/**
	 * The save loader replaces the loader field, so a later cancel targets it; onDestroy leaves it
	 * alone while the status is SAVING.
	 */
	private void savePlaylist(Playlist playlist, String filename)
	{
		if (playlist == null || filename == null || "".equals(filename))
		{
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
		}
		else
		{
			setStatus(PlaylistStatus.SAVING);
			loader = new Playlist.PlaylistLoader(playlist);
			if (loader != null)
			{
				try
				{
					loader.save(this, filename);
					setStatus(PlaylistStatus.SAVED);
					broadcastPlaylistSaved(filename);
				}
				catch (IOException e)
				{
					e.printStackTrace();
					setStatus(PlaylistStatus.ERROR_SAVING);
					broadcastError(filename, null);
				}
			}
		}
	}
	
	/**
	 * A missing key yields UNKNOWN; a stored value must match a PlaylistStatus constant name.
	 */
	static PlaylistStatus readStatus(ContextWrapper context)
	{
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		SharedPreferences sharedPreferences = context.getSharedPreferences(Podcast_1604926445_7f90d8dd08_PlaylistManager.PREFS_NAME, Context.MODE_PRIVATE);
		if (sharedPreferences != null)
		{
			if (sharedPreferences.contains("STATUS"))
			{
				status = PlaylistStatus.valueOf(sharedPreferences.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
			}
		}
		return status;
	}
	
	/**
	 * The field and the preference are updated together; commit writes synchronously, so
	 * readStatus sees the new value once this returns.
	 */
	private void setStatus(PlaylistStatus statusIn)
	{
		status = statusIn;
		saveStatus("STATUS", statusIn);
	}
	
	private void saveStatus(String key, PlaylistStatus status)
	{
		SharedPreferences sharedPreferences = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		if (sharedPreferences != null)
		{
			SharedPreferences.Editor editor = sharedPreferences.edit();
			if (editor != null)
			{
				editor.putString(key, status.name());
				editor.commit();
			}
		}
	}
	
	private void broadcastPlaylistLoaded(String filename, Playlist playlist)
	{
		if (playlist != null)
		{
			Intent intent = new Intent();
			intent.setAction(ACTION_PLAYLIST_LOADED);
			intent.addCategory(Intent.CATEGORY_DEFAULT);
			// Set before sending so receivers calling getCurrentPlaylist get the new playlist.
			currentPlaylist = playlist;
			intent.putExtra(EXTRA_FILENAME, filename);
			intent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
			broadcastManager.sendBroadcast(intent);
		}
	}
	
	private void broadcastPlaylistNotLoaded(String filename)
	{
		Intent intent = new Intent();
		intent.setAction(ACTION_PLAYLIST_NOT_LOADED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_STATUS, status.name());
		intent.putExtra(EXTRA_FILENAME, filename);
		broadcastManager.sendBroadcast(intent);
	}

	private void broadcastPlaylistExpanded(Playlist playlist)
	{
		if (playlist != null)
		{
			Intent intent = new Intent();
			intent.setAction(ACTION_PLAYLIST_EXPANDED);
			intent.addCategory(Intent.CATEGORY_DEFAULT);
			currentPlaylist = playlist;
			intent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
			broadcastManager.sendBroadcast(intent);
		}
	}

	private void broadcastPlaylistSaved(String filename)
	{
		Intent intent = new Intent();
		intent.setAction(ACTION_PLAYLIST_SAVED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_FILENAME, filename);
		broadcastManager.sendBroadcast(intent);
	}

	/**
	 * Filename and id are added only when non-null, so receivers must check for their absence.
	 */
	private void broadcastError(String filename, String playlistId)
	{
		Intent intent = new Intent();
		intent.setAction(ACTION_ERROR);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_STATUS, status.name());
		if (filename != null)
		{
			intent.putExtra(EXTRA_FILENAME, filename);
		}
		if (playlistId != null)
		{
			intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		}
		broadcastManager.sendBroadcast(intent);
	}

	/**
	 * An unfinished loader is cancelled unless a save is in progress, so a write is not cut off; a
	 * pending or running expander is always cancelled.
	 */
	@Override
	public void onDestroy()
	{
		if (status != PlaylistStatus.SAVING && loader != null &&
				(loader.isPending() || loader.isRunning()))
		{
			loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
		}
		if (expander != null && 
				(expander.isPending() || expander.isRunning()))
		{
			expander.cancel();
		}
		super.onDestroy();
	}
}
