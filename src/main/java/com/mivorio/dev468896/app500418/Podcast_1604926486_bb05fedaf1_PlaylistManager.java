/*
 * Runs playlist load, expand, save and cancel requests on the IntentService worker thread, one
 * queued intent at a time, and reports each outcome through local broadcasts. Every step records a
 * PlaylistStatus both in the volatile status field and in private shared preferences, so the
 * static isExpanding-style checks can read progress from any ContextWrapper without holding the
 * service. A successful load or expansion is kept in the static currentPlaylist, which a later
 * expand or save takes as its input, so a load has to finish before either can work. Cancel
 * intents are acted on in onStartCommand, before queuing, and flag the running loader or expander.
 */
package com.mivorio.dev468896.app500418;

import android.content.Intent;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Podcast_1604926486_bb05fedaf1_PlaylistManager extends android.app.IntentService
{
	/**
	 * Actions are matched by exact string in onHandleIntent and onStartCommand; only the load
	 * action gets an intent builder in this class.
	 */
	private static final String ACTION_PREFIX = "com.mivorio.dev468896.app500418.Podcast_1604926486_bb05fedaf1.PlaylistManager.action.";
	
	private static final String ACTION_LOAD = ACTION_PREFIX + "LOAD";
	private static final String ACTION_EXPAND = ACTION_PREFIX + "EXPAND";
	private static final String ACTION_SAVE = ACTION_PREFIX + "SAVE";
	private static final String ACTION_CANCEL = ACTION_PREFIX + "CANCEL";
	
	/**
	 * Used both as a request extra and as the filename carried by outgoing broadcasts, hence
	 * package visibility.
	 */
	static final String EXTRA_FILENAME = "com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME";
	/**
	 * Milliseconds; onHandleIntent falls back to 24 hours when absent, and a value of 0 turns the
	 * staleness check off.
	 */
	static final String EXTRA_MAX_AGE_MILLISECS = "com.mivorio.dev468896.app500418.PlaylistManager.extra.MAX_AGE_MILLISECS";
	
	/**
	 * Resource ids of string arrays for expansion, each read with a default of 0; the four arrays
	 * are passed to addTracks in matching order.
	 */
	private static final String EXTRA_FILES_RES_ID = "com.mivorio.dev468896.app500418.PlaylistManager.extra.FILES_RES_ID";
	private static final String EXTRA_TITLES_RES_ID = "com.mivorio.dev468896.app500418.PlaylistManager.extra.TITLES_RES_ID";
	private static final String EXTRA_DESCRIPTIONS_RES_ID = "com.mivorio.dev468896.app500418.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	private static final String ttyp = "com.mivorio.dev468896.app500418.PlaylistManager.extra.TRACK_TYPES_RES_ID";
	private static final String EXTRA_PLAYLIST_ID = "com.mivorio.dev468896.app500418.PlaylistManager.extra.PLAYLIST_ID";
	/**
	 * Honoured only when the filename extra is not an empty string.
	 */
	private static final String save = "com.mivorio.dev468896.app500418.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
	
	/**
	 * Carries the PlaylistStatus name in error and not-loaded broadcasts.
	 */
	private static final String STATUS = "com.mivorio.dev468896.app500418.PlaylistManager.extra.STATUS";
	
	/**
	 * Volatile because onDestroy and onStartCommand read or act on it from the main thread while
	 * onHandleIntent runs on the worker thread.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	
	/**
	 * Holds the loader for both loading and saving; onDestroy looks at status to tell which one it
	 * is.
	 */
	private volatile Playlist.PlaylistLoader loadTask;
	private volatile Playlist.PlaylistExpander expander;
	
	/**
	 * Set by a cancel intent and checked after a load returns and before an expansion starts.
	 */
	private volatile boolean cancelled;
	
	private android.support.v4.content.LocalBroadcastManager broadcastManager;
	
	/**
	 * Static so the playlist outlives this service instance and is shared by load, expand, save
	 * and callers of getCurrentPlaylist.
	 */
	private static Playlist currentPlaylist;
	
	public Podcast_1604926486_bb05fedaf1_PlaylistManager()
	{
		// The name is passed to IntentService, which uses it for its worker thread.
		super("Podcast_1604926486_bb05fedaf1_PlaylistManager");
	}
	
	/**
	 * Puts a max age of 0, so loadPlaylist skips the staleness check; it compares ages only when
	 * maxAge is above 0.
	 */
	static Intent createLoadIntent(android.content.Context context, String filename)
	{
		Intent intent = new Intent(ACTION_LOAD, null, context, Podcast_1604926486_bb05fedaf1_PlaylistManager.class); 
		intent.putExtra(EXTRA_FILENAME, filename);
		intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
		
		return intent;
	}
	
	/**
	 * Returns null when the file is stale, missing or unreadable, with the matching status set;
	 * when the loader reports cancelled or failed it also returns null and leaves status at
	 * LOADING for onHandleIntent to resolve.
	 */
	private Playlist loadPlaylist(String filename, long maxAge)
	{
		Playlist playlist = null;
		loadTask = new Playlist.PlaylistLoader();
		
		if (loadTask != null)
		{
			try
			{
				// Taken before loading so the age is measured from when the request started.
				long startTime = System.currentTimeMillis();
			
				loadTask.load(this, filename);
						
				if (!loadTask.isCancelled() && !loadTask.isFailed())
				{
					// Example: maxAge 86,400,000 and a saved timestamp 90,000,000 ms before
					// startTime gives age 90,000,000, above maxAge, so STALE and no playlist; a
					// timestamp after startTime gives a negative age, also stale.
					long age = startTime - loadTask.timestamp;
					
					if (maxAge > 0 && (age < 0 || age > maxAge))
					{
						setStatus(PlaylistStatus.STALE);
					}
					else
					{
						playlist = loadTask.getPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
						
						// AudioService hears only about fresh playlists, and before the loaded
						// broadcast goes out.
						AudioService.onPlaylistLoaded(playlist);
					}
				}
			}
			catch (FileNotFoundException e)
			{
				// Caught ahead of IOException because FileNotFoundException is a subclass of it.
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
	 * Reads the same preferences file and STATUS key that saveStatus writes, giving UNKNOWN before
	 * anything is stored; a stored name matching no constant makes valueOf throw
	 * IllegalArgumentException.
	 */
	static PlaylistStatus readStatus(android.content.ContextWrapper context)
	{
		PlaylistStatus value = PlaylistStatus.UNKNOWN;
		
		android.content.SharedPreferences sharedPrefs = context.getSharedPreferences(
				"com.mivorio.dev468896.app500418.Podcast_1604926486_bb05fedaf1.PlaylistManager", 
				android.content.Context.MODE_PRIVATE);
		
		if ((sharedPrefs != null) && sharedPrefs.contains("STATUS"))
		{		
			value = PlaylistStatus.valueOf(sharedPrefs.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
		}
		
		return value;
	}
	
	public static String getActionPrefix()
	{
		return "com.mivorio.dev468896.app500418.Podcast_1604926486_bb05fedaf1.PlaylistManager.";
	}
	
	static void setCurrentPlaylist(Playlist playlist)
	{
		currentPlaylist = playlist;
	}
	
	/**
	 * A null or empty playlist or filename ends in ERROR_SAVING plus an error broadcast; otherwise
	 * the playlist is wrapped in a new loader that becomes loadTask, and because status is SAVING,
	 * onDestroy leaves that loader running.
	 */
	private void savePlaylist(Playlist playlist, String filename)
	{
		if (playlist == null || filename == null || "".equals(filename))
		{
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
			return;
		}
		
		setStatus(PlaylistStatus.SAVING);
		
		loadTask = new Playlist.PlaylistLoader(playlist);
		
		if (loadTask == null)
		{
			return;
		}
		
		try
		{	
			loadTask.save(this, filename);
			
			// Status is updated before the saved broadcast so receivers that call readStatus see
			// SAVED.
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
	
	/**
	 * Writes the field and the preferences together, so the in-memory and persisted status match
	 * after each call.
	 */
	private void setStatus(PlaylistStatus status)
	{
		this.status = status;
		saveStatus("STATUS", status);
	}
	
	private void broadcastPlaylistSaved(String filename)
	{
		Intent intent = new Intent();
		intent.setAction("com.mivorio.dev468896.app500418.Podcast_1604926486_bb05fedaf1.PlaylistManager.broadcast.PLAYLIST_SAVED");
		intent.addCategory(android.content.Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_FILENAME, filename);
		
		broadcastManager.sendBroadcast(intent);
	}
	
	private void saveStatus(String key, PlaylistStatus status)
	{
		android.content.SharedPreferences sharedPrefs = getSharedPreferences(
				"com.mivorio.dev468896.app500418.Podcast_1604926486_bb05fedaf1.PlaylistManager", 
				android.content.Context.MODE_PRIVATE);
		
		if (sharedPrefs != null)
		{
			android.content.SharedPreferences.Editor editor = sharedPrefs.edit();
			
			if (editor != null)
			{
				editor.putString(key, status.name());
				// commit writes synchronously; every setStatus call comes from onHandleIntent, so
				// this blocks only the worker thread.
				editor.commit();
			}
		}
	}
	
	/**
	 * Sends whatever status is current, so each caller sets the error status first; filename and
	 * playlist id are added only when not null.
	 */
	private void broadcastError(String filename, String playlistId)
	{
		Intent intent = new Intent();
		intent.setAction("com.mivorio.dev468896.app500418.Podcast_1604926486_bb05fedaf1.PlaylistManager.broadcast.ERROR");
		intent.addCategory(android.content.Intent.CATEGORY_DEFAULT);
		intent.putExtra(STATUS, status.name());
		if (filename != null) intent.putExtra(EXTRA_FILENAME, filename);
		if (playlistId != null) intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		
		broadcastManager.sendBroadcast(intent);
	}
	
	static Playlist getCurrentPlaylist()
	{
		return currentPlaylist;
	}
	
	/**
	 * These checks read the persisted status, so they still answer after the service instance is
	 * gone.
	 */
	static boolean isExpanding(android.content.ContextWrapper context)
	{
		PlaylistStatus status = readStatus(context);
		
		return status == PlaylistStatus.EXPANDING;
	}
	
	static boolean isLoadingOrExpanding(android.content.ContextWrapper context)
	{
		PlaylistStatus status = readStatus(context);
		
		return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
	}
	
	static boolean isSavingOrExpanding(android.content.ContextWrapper context)
	{
		PlaylistStatus status = readStatus(context);
		
		return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
	}
	
	@Override
	public void onCreate()
	{
		super.onCreate();
		
		// All broadcast methods depend on this, and onCreate runs before any onHandleIntent.
		broadcastManager = android.support.v4.content.LocalBroadcastManager.getInstance(this);
	}
	
	@Override
	public void onDestroy()
	{
		// While saving, the loader is left alone so the write can finish; otherwise a pending or
		// running load is marked cancelled by setting its state directly.
		if (status != PlaylistStatus.SAVING)
		{
			if (loadTask != null && (loadTask.isPending() || loadTask.isRunning()))
			{
				loadTask.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
			}
		}
		
		// The expander is cancelled whatever the status.
		if (expander != null && (expander.isPending() || expander.isRunning()))
		{
			expander.cancel();
		}
		
		super.onDestroy();
	}
	
	@Override
	protected void onHandleIntent(Intent intent)
	{
		if (intent == null)
		{
			return;
		}
		
		String action = intent.getAction();
		
		if (ACTION_LOAD.equals(action))
		{
			// LOADING is persisted before the filename is checked, so a bad request still moves on
			// to ERROR_LOADING.
			setStatus(PlaylistStatus.LOADING);
			
			String filename = intent.getStringExtra(EXTRA_FILENAME);
			// The 24-hour default, 86,400,000 ms, applies only when the extra is missing;
			// createLoadIntent always puts 0.
			long maxAge = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 86400000); // Max age default is 24 hours
			
			if (filename == null || "".equals(filename))
			{
				setStatus(PlaylistStatus.ERROR_LOADING);
				broadcastError(filename, null);
				return;
			}
			
			Playlist playlist = loadPlaylist(filename, maxAge);
			
			// Checked after the load returns, so a cancel arriving mid-load yields
			// CANCELLED_LOADING and an error broadcast even if a playlist came back.
			if (cancelled || (loadTask != null && loadTask.isCancelled()) || (expander != null && expander.isCancelled()))
			{
				setStatus(PlaylistStatus.CANCELLED_LOADING);
				broadcastError(filename, null);
				return;
			}
			
			if (playlist != null)
			{
				// Broadcast that playlist has been loaded
				if (playlist != null)
				{
					Intent broadcastIntent = new Intent();
					broadcastIntent.setAction("com.mivorio.dev468896.app500418.Podcast_1604926486_bb05fedaf1.PlaylistManager.broadcast.PLAYLIST_LOADED");
					broadcastIntent.addCategory(android.content.Intent.CATEGORY_DEFAULT);
				
					// currentPlaylist is replaced before sending so receivers calling
					// getCurrentPlaylist get the new playlist.
					setCurrentPlaylist(playlist);
					
					broadcastIntent.putExtra(EXTRA_FILENAME, filename);
					broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
				
					broadcastManager.sendBroadcast(broadcastIntent);
				}
			}
			else
			{
				// The status sent here is STALE, NOT_FOUND or ERROR_LOADING, or still LOADING when
				// the loader failed without an exception.
				Intent broadcastIntent = new Intent();
				broadcastIntent.setAction("com.mivorio.dev468896.app500418.Podcast_1604926486_bb05fedaf1.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
				broadcastIntent.addCategory(android.content.Intent.CATEGORY_DEFAULT);
				broadcastIntent.putExtra(STATUS, status.name());
				broadcastIntent.putExtra(EXTRA_FILENAME, filename);
				
				broadcastManager.sendBroadcast(broadcastIntent);
			}
		}
		else if (ACTION_EXPAND.equals(action))
		{
			setStatus(PlaylistStatus.EXPANDING);
			
			Playlist playlist = null;
			// Copied into a local so a setCurrentPlaylist call during expansion does not change
			// which playlist is expanded.
			Playlist sourcePlaylist = currentPlaylist;
			
			// Expanding needs a current playlist to start from
			if (sourcePlaylist != null)
			{
				playlist = sourcePlaylist;
				
				String playlistId = playlist.id;
				
				int filesId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
				int titlesId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
				int descriptionsId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
				int trackTypesId = intent.getIntExtra(ttyp, 0);
				String filename = intent.getStringExtra(EXTRA_FILENAME);
				// Example: a null filename with the flag true gives true here, since
				// "".equals(null) is false; savePlaylist then reports ERROR_SAVING.
				boolean saveAfterExpanding = !"".equals(filename) && intent.getBooleanExtra(save, false);
				
				Resources res = getResources();
				
				if (cancelled)
				{
					setStatus(PlaylistStatus.CANCELLED_EXPANDING);
					broadcastError(null, playlist.id);
					playlist = null;
					return;
				}
				else if (playlist != null && res != null)
				{
					// The new playlist takes its id and title from the source.
					expander = new Playlist.PlaylistExpander(playlist.id, playlist.title);
					
					if (expander != null)
					{
						String[] urls = res.getStringArray(filesId);
						String[] titles = res.getStringArray(titlesId);
						String[] descriptions = res.getStringArray(descriptionsId);
						String[] trackTypes = res.getStringArray(trackTypesId);
						
						// The shuffle and repeat modes and the owner screen are carried over.
						expander.shuffleMode = playlist.shuffleMode;
						expander.repeatMode = playlist.repeatMode;
						expander.activityClassName = playlist.activityClassName;
						
						playlist = expander.addTracks(urls, titles, descriptions, trackTypes).build();
					
					}
				}
				else
				{
					playlist = null;
				}
				
				// An expander cancel outranks the built result, which is then dropped.
				if (expander != null && expander.isCancelled())
				{
					setStatus(PlaylistStatus.CANCELLED_EXPANDING);
					broadcastError(null, playlistId);
				}
				else if (playlist != null)
				{
					setStatus(PlaylistStatus.EXPANDED);
					
					// AudioService is handed the source playlist, not the expanded one built
					// above.
					AudioService.onPlaylistExpanded(sourcePlaylist);
					
					// Broadcast that playlist has been expanded
					if (playlist != null)
					{
						Intent broadcastIntent = new Intent();
						broadcastIntent.setAction("com.mivorio.dev468896.app500418.Podcast_1604926486_bb05fedaf1.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
						broadcastIntent.addCategory(android.content.Intent.CATEGORY_DEFAULT);
					
						setCurrentPlaylist(playlist);
						broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
						
						broadcastManager.sendBroadcast(broadcastIntent);
					}
					
					// Runs after the expanded broadcast, so status moves EXPANDED, SAVING, then
					// SAVED or ERROR_SAVING.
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
				// Without a current playlist there is nothing to expand, so no playlist id goes
				// into the error broadcast.
				setStatus(PlaylistStatus.ERROR_EXPANDING);
				broadcastError(null, null);
			}
		}
		else if (ACTION_SAVE.equals(action))
		{
			
			// SAVING is set here and again inside savePlaylist, which saves currentPlaylist as it
			// stands at this point.
			setStatus(PlaylistStatus.SAVING);
			
			Playlist playlist = currentPlaylist;
			String filename = intent.getStringExtra(EXTRA_FILENAME);
			
			savePlaylist(playlist, filename);
		}
		else if (ACTION_CANCEL.equals(action))
		{
			// Cancelling is handled in onStartCommand
		}
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) 
	{
		// onStartCommand runs on the main thread for each start, so a cancel takes effect at once
		// instead of waiting behind queued work; the loader is marked cancelled even during a
		// save.
		if (intent != null && ACTION_CANCEL.equals(intent.getAction()))
		{
			cancelled = true;
			
			if (loadTask != null)
			{
				loadTask.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
			}
			if (expander != null)
			{
				expander.cancel();
			}
			// Stopping leads to onDestroy, which cancels running tasks again unless saving.
			stopSelf();
		}
		
		// The cancel intent is still queued by the superclass and then reaches the empty cancel
		// branch in onHandleIntent.
		return super.onStartCommand(intent, flags, startId);
	}
}
