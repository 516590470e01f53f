/*
 * Runs playlist work on the IntentService worker thread, one queued intent at a time: ACTION_LOAD
 * reads a saved playlist and checks its age, ACTION_EXPAND builds a larger playlist from the
 * current one plus four resource string arrays, and ACTION_SAVE writes the current playlist to a
 * file. Each step records a PlaylistStatus both in the status field and in private
 * SharedPreferences, so the static readStatus helpers can report progress without a service
 * instance. Outcomes go out as local broadcasts, and the loaded or expanded playlist becomes the
 * static current playlist that later expand and save requests read. Cancellation arrives through
 * onStartCommand on the main thread and reaches the worker through volatile fields.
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

public class Podcast_1604924399_0acdfa29af_PlaylistManager extends IntentService
{
	private final static String ACTION_PREFIX = "com.mivorio.dev468896.app500418.Podcast_1604924399_0acdfa29af.PlaylistManager.";
	/**
	 * Every ACTION_ and BROADCAST_ name below begins with this prefix.
	 */
	public static String getActionPrefix() {
		return ACTION_PREFIX;
	}
	
	/**
	 * Extra keys are built from this prefix, which differs from the action prefix.
	 */
	private static final String PARAM_PREFIX =  "com.mivorio.dev468896.app500418.PlaylistManager.extra.";
	/**
	 * Preferences file whose "STATUS" entry setStatus writes and readStatus reads.
	 */
	private static final String SP_NAME = "com.mivorio.dev468896.app500418.Podcast_1604924399_0acdfa29af.PlaylistManager";
	
	public static final String PARAM_FILENAME = PARAM_PREFIX + "FILENAME";
	public static final String PARAM_MAX_AGE_MILLISECS = PARAM_PREFIX + "MAX_AGE_MILLISECS";
	public static final String PARAM_FILES_RES_ID = PARAM_PREFIX + "FILES_RES_ID";
	public static final String PARAM_TITLES_RES_ID = PARAM_PREFIX + "TITLES_RES_ID";
	public static final String PARAM_DESCRIPTIONS_RES_ID = PARAM_PREFIX + "DESCRIPTIONS_RES_ID";
	public static final String PARAM_TRACK_TYPES_RES_ID = PARAM_PREFIX + "TRACK_TYPES_RES_ID";
	public static final String PARAM_SAVE_AFTER_EXPANDING = PARAM_PREFIX + "SAVE_AFTER_EXPANDING";
	public static final String PARAM_STATUS = PARAM_PREFIX + "STATUS";
	public static final String PARAM_PLAYLIST_ID = PARAM_PREFIX + "PLAYLIST_ID";
	
	public static final String ACTION_LOAD = ACTION_PREFIX + "action.LOAD";
	public static final String ACTION_EXPAND = ACTION_PREFIX + "action.EXPAND";
	public static final String ACTION_SAVE = ACTION_PREFIX + "action.SAVE";
	public static final String ACTION_CANCEL = ACTION_PREFIX +  "action.CANCEL";	
	
	public static final String BROADCAST_PLAYLIST_LOADED = ACTION_PREFIX + "broadcast.PLAYLIST_LOADED";
	public static final String BROADCAST_PLAYLIST_NOT_LOADED = ACTION_PREFIX + "broadcast.PLAYLIST_NOT_LOADED";
	public static final String BROADCAST_PLAYLIST_SAVED = ACTION_PREFIX + "broadcast.PLAYLIST_SAVED";
	public static final String BROADCAST_PLAYLIST_EXPANDED = ACTION_PREFIX + "broadcast.PLAYLIST_EXPANDED";
	public static final String BROADCAST_ERROR = ACTION_PREFIX + "broadcast.ERROR";
	
	/**
	 * Static, so it outlives the service instance; broadcastPlaylistLoaded and
	 * broadcastPlaylistExpanded set it before announcing, and the expand and save actions read it.
	 */
	private static Playlist currentPlaylist;
	/**
	 * Mirrors the last value passed to setStatus; the not-loaded and error broadcasts send its
	 * name.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	private LocalBroadcastManager broadcaster;
	/**
	 * Set on the main thread in onStartCommand and read on the worker thread, hence volatile;
	 * nothing here clears it, so it lasts for this service instance.
	 */
	private volatile boolean cancelled;
	/**
	 * Hold the operation in progress so onStartCommand and onDestroy can cancel it from another
	 * thread; savePlaylist also puts its saving loader here.
	 */
	private volatile Playlist.PlaylistLoader loader;
	private volatile Playlist.PlaylistExpander expander;
	
	public Podcast_1604924399_0acdfa29af_PlaylistManager() {
		super("Podcast_1604924399_0acdfa29af_PlaylistManager");
	}
	
	/**
	 * Returns UNKNOWN when no status has been stored yet; the stored text comes from putStatus as
	 * an enum name, which valueOf maps back.
	 */
	static PlaylistStatus readStatus(ContextWrapper context)
	{			
		PlaylistStatus result = PlaylistStatus.UNKNOWN;	
		final SharedPreferences prefs = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
		if(prefs != null && prefs.contains("STATUS"))
			result = PlaylistStatus.valueOf(prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
		
		return result;
	}	
	
	/**
	 * Each of these helpers reads the persisted status afresh on every call, so the answer
	 * reflects the last setStatus that was committed.
	 */
	static boolean isExpanding(ContextWrapper context)
	{
		PlaylistStatus status = readStatus(context);
		return status == PlaylistStatus.EXPANDING;
	}
	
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
	
	/**
	 * A max age of 0 makes loadPlaylist accept the saved playlist whatever its age; without this
	 * extra the load would fall back to one day.
	 */
	static Intent createLoadIntent(Context context, String filename)
	{
		Intent result = new Intent(Podcast_1604924399_0acdfa29af_PlaylistManager.ACTION_LOAD, null, context, Podcast_1604924399_0acdfa29af_PlaylistManager.class);
		result.putExtra(Podcast_1604924399_0acdfa29af_PlaylistManager.PARAM_FILENAME, filename);
		result.putExtra(Podcast_1604924399_0acdfa29af_PlaylistManager.PARAM_MAX_AGE_MILLISECS, (long)(0));
		
		return result;
	}
	
	static Playlist getCurrentPlaylist()
	{
		return currentPlaylist;
	}
	
	static void setCurrentPlaylist(Playlist playlist) {
		currentPlaylist = playlist;
	}

	/**
	 * Returns the playlist only when loading succeeded and it is young enough, with status FRESH;
	 * otherwise returns null, leaving STALE, NOT_FOUND or ERROR_LOADING, or, for a cancelled or
	 * failed loader, the status set before the call. Example: with a max age of 86,400,000 ms, a
	 * playlist stamped 3,600,000 ms before the start is FRESH, one stamped 172,800,000 ms before
	 * is STALE, and a stamp later than the start gives a negative age, which is STALE too.
	 */
	private Playlist loadPlaylist(String filenameParameter, long cardCacheTimeMillis) {
		Playlist result = null;
		
		try{
			loader = new Playlist.PlaylistLoader();
			if(loader != null)
			{
				// Taken before loading, so the age is measured against when the load started
				// rather than when it finished.
				long timestampApp = System.currentTimeMillis();
				loader.load(this, filenameParameter);
				if(!loader.isCancelled() && !loader.isFailed())
				{
					long timestampLoadApp = loader.timestamp;
					long appDays = (timestampApp - timestampLoadApp); 
					
					// a non-positive max age accepts a saved playlist of any age
					if(cardCacheTimeMillis <= 0 || ((appDays >= 0) && (appDays <= cardCacheTimeMillis)))
					{
						result = loader.getPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
						// AudioService hears only about fresh playlists; stale ones are dropped
						// here.
						AudioService.onPlaylistLoaded(result);
					}
					else
					{
						setStatus(PlaylistStatus.STALE);
					}
				}
			}
		}
		catch(FileNotFoundException e)
		{		
			// FileNotFoundException is a subclass of IOException, so its handler has to come first
			// to map a missing file to NOT_FOUND instead of ERROR_LOADING.
			setStatus(PlaylistStatus.NOT_FOUND);
		}
		catch(IOException e)
		{
			e.printStackTrace();	
			setStatus(PlaylistStatus.ERROR_LOADING);
		}
		
		return result;
	}

	/**
	 * Needs a non-null playlist and a non-empty file name; otherwise it reports ERROR_SAVING with
	 * an error broadcast carrying the given name, possibly null. SAVING is set before writing, and
	 * onDestroy checks it so it does not cancel the loader mid-save.
	 */
	private void savePlaylist(Playlist playlist, String filenameParameter)
	{
		if(playlist != null && !(filenameParameter == null || "".equals(filenameParameter)))
		{
			setStatus(PlaylistStatus.SAVING);				
			
			// Replaces any load-time loader, so cancellation and onDestroy now see this saving
			// loader.
			loader = new Playlist.PlaylistLoader(playlist);
			if(loader == null) return;
			
			try{
				loader.save(Podcast_1604924399_0acdfa29af_PlaylistManager.this, filenameParameter);
				setStatus(PlaylistStatus.SAVED);
				broadcastPlaylistSaved(filenameParameter);
			}
			catch(IOException e)
			{
				e.printStackTrace();
				
				setStatus(PlaylistStatus.ERROR_SAVING);
				broadcastError(filenameParameter, null);
			}
		}
		else
		{
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filenameParameter, null);
		}
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		// Every broadcast helper uses this, so they depend on onCreate having run.
		broadcaster = LocalBroadcastManager.getInstance(this);
	}
	
	/**
	 * Dispatches on the action; unknown actions and null intents are ignored.
	 */
	@Override
	protected void onHandleIntent(Intent intent) {
		if(intent != null)
		{
			final String action = intent.getAction();
			if(ACTION_LOAD.equals(action))
			{
				// Set before validating the name so status queries already report LOADING while
				// the request is checked and loaded.
				setStatus(PlaylistStatus.LOADING);
				
				String filenameParameter = intent.getStringExtra(PARAM_FILENAME);
				
				// Without the extra the max age is 24 * 60 * 60 * 1000 = 86,400,000 ms, one day.
				long cardCacheTimeMillis = intent.getLongExtra(PARAM_MAX_AGE_MILLISECS, 24 * 60 * 60 * 1000);
				if(filenameParameter != null && !("".equals(filenameParameter)))
				{					
					Playlist result = loadPlaylist(filenameParameter, cardCacheTimeMillis);
					// A cancel seen on the flag, the loader or the expander discards even a
					// successful load and reports CANCELLED_LOADING as an error.
					if(!cancelled && (loader == null || !loader.isCancelled()) && (expander == null || !expander.isCancelled()))
					{
						// A null result means stale, missing, unreadable or unfinished; the
						// not-loaded broadcast carries the status so receivers can tell which.
						if(result != null)
							broadcastPlaylistLoaded(filenameParameter, result);
						else
							broadcastPlaylistNotLoaded(filenameParameter);
					}
					else
					{
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filenameParameter, (String)null);
					}
				}
				else
				{
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filenameParameter, null);
				}
			}
			else if(ACTION_EXPAND.equals(action))
			{
				// Expanding needs a playlist already made current by an earlier load or expand;
				// without one it fails with ERROR_EXPANDING and neither file name nor id.
				setStatus(PlaylistStatus.EXPANDING);
								
				Playlist playlist = getCurrentPlaylist();
				if(playlist != null)
				{
					Playlist result = null;
					
					// Kept aside so the error broadcasts below can name the playlist.
					String playlistId = playlist.id;
					
					// The four array ids default to 0, so callers are expected to pass all of
					// them; each names a string array read from the app resources below.
					int filesResId = intent.getIntExtra(PARAM_FILES_RES_ID, 0);
					int titlesResId = intent.getIntExtra(PARAM_TITLES_RES_ID, 0);
					int descriptionsResId = intent.getIntExtra(PARAM_DESCRIPTIONS_RES_ID, 0);
					int trackTypesResId = intent.getIntExtra(PARAM_TRACK_TYPES_RES_ID, 0);
					String filenameParameter = intent.getStringExtra(PARAM_FILENAME);
					// An empty file name turns saving off; a null name leaves it on if requested,
					// and savePlaylist then rejects it with ERROR_SAVING.
					boolean saveAfterExpanding = (!"".equals(filenameParameter))
						&& intent.getBooleanExtra(PARAM_SAVE_AFTER_EXPANDING, false);
					
					// A cancel that arrived before work started skips building entirely.
					if(cancelled)
					{
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlist.id);
						return;
					}
					else if(playlist != null)
					{
						Resources resources = this.getResources();
						if(resources != null)
						{
							expander = new Playlist.PlaylistExpander(playlist.id, playlist.title);
							if(expander != null)
							{
								String[] files = resources.getStringArray(filesResId);														
								String[] titles = resources.getStringArray(titlesResId);							
								String[] descriptions = resources.getStringArray(descriptionsResId);							
								String[] trackTypes = resources.getStringArray(trackTypesResId);							
								
								// Carries the original playlist's metadata over to the expanded
								// one.
								expander.author = playlist.author;
								expander.description = playlist.description;
								expander.activityClassName = playlist.activityClassName;
								expander.imageUrl = playlist.imageUrl;
								
								result = expander.addTracks(files, titles, descriptions, trackTypes).build();							
							}
						}
					}
					
					// Checked after building, so a cancel during expansion wins over a finished
					// result.
					if(expander != null && expander.isCancelled())
					{
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlistId);
					}
					else if(result != null)
					{
						// The expanded broadcast goes out before any save, so receivers see
						// EXPANDED first and then SAVED or an error from savePlaylist.
						setStatus(PlaylistStatus.EXPANDED);
						AudioService.onPlaylistExpanded(playlist);
						broadcastPlaylistExpanded(result);
						
						if(saveAfterExpanding)
						{						
							savePlaylist(result, filenameParameter);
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
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				}
			}
			else if(ACTION_SAVE.equals(action))
			{
				// SAVING is set at once; savePlaylist sets it again and then reports SAVED or
				// ERROR_SAVING, the latter also when no playlist is current.
				setStatus(PlaylistStatus.SAVING);
				
				String filenameParameter = intent.getStringExtra(PARAM_FILENAME);
				Playlist playlist = getCurrentPlaylist();
				savePlaylist(playlist, filenameParameter);
			}
			else if(ACTION_CANCEL.equals(action))
			{				
				// cancellation is handled in onStartCommand
			}
		}
	}
	
	/**
	 * Runs on the main thread as each intent arrives, before it is queued for the worker, which is
	 * what lets a cancel reach an operation already running in onHandleIntent.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {		
		
		if(intent != null)
		{
			String action = intent.getAction();
			if(ACTION_CANCEL.equals(action))
			{
				// Marks the loader cancelled by setting its state directly and asks the expander
				// to cancel, then stops the service.
				cancelled = true;
				if(loader != null)
					loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
				
				if(expander != null)
					expander.cancel();
				
				stopSelf();
			}
		}
		
		// The superclass call queues the intent for onHandleIntent, cancel intents included.
		return super.onStartCommand(intent, flags, startId);
	}
	
	@Override
	public void onDestroy() {
		// While saving, an unfinished loader is left alone so the file write is not interrupted;
		// otherwise pending or running loads and expansions are cancelled as the service goes
		// away.
		if(status != PlaylistStatus.SAVING && loader != null && (loader.isPending() || loader.isRunning()))
        	loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
		if(expander != null && (expander.isPending() || expander.isRunning()))
        	expander.cancel();
		super.onDestroy();
	}
	
	private void broadcastPlaylistLoaded(String filenameParameter, Playlist result) {
		if(result != null)
		{
			Intent broadcast = new Intent();
			broadcast.setAction(Podcast_1604924399_0acdfa29af_PlaylistManager.BROADCAST_PLAYLIST_LOADED);
			broadcast.addCategory(Intent.CATEGORY_DEFAULT);
			// Set before sending so a receiver calling getCurrentPlaylist sees the playlist just
			// announced.
			setCurrentPlaylist(result);
			broadcast.putExtra(Podcast_1604924399_0acdfa29af_PlaylistManager.PARAM_FILENAME, filenameParameter);
			broadcast.putExtra(Podcast_1604924399_0acdfa29af_PlaylistManager.PARAM_PLAYLIST_ID, result.id);
			broadcaster.sendBroadcast(broadcast);
		}
	}
	
	private void broadcastPlaylistNotLoaded(String filenameParameter) {
		Intent broadcast = new Intent();
		broadcast.setAction(Podcast_1604924399_0acdfa29af_PlaylistManager.BROADCAST_PLAYLIST_NOT_LOADED);
		broadcast.addCategory(Intent.CATEGORY_DEFAULT);
		broadcast.putExtra(Podcast_1604924399_0acdfa29af_PlaylistManager.PARAM_STATUS, status.name());
		broadcast.putExtra(Podcast_1604924399_0acdfa29af_PlaylistManager.PARAM_FILENAME, filenameParameter);
		broadcaster.sendBroadcast(broadcast);
	}	
		
	private void broadcastPlaylistSaved(String filenameParameter) {		
		Intent broadcast = new Intent();
		broadcast.setAction(Podcast_1604924399_0acdfa29af_PlaylistManager.BROADCAST_PLAYLIST_SAVED);
		broadcast.addCategory(Intent.CATEGORY_DEFAULT);
		broadcast.putExtra(Podcast_1604924399_0acdfa29af_PlaylistManager.PARAM_FILENAME, filenameParameter);
		broadcaster.sendBroadcast(broadcast);
	}	
		
	/**
	 * The file name and playlist id are added only when known; the status name tells receivers
	 * which step failed.
	 */
	private void broadcastError(String filenameParameter, String playlistId) {		
		Intent broadcast = new Intent();
		broadcast.setAction(Podcast_1604924399_0acdfa29af_PlaylistManager.BROADCAST_ERROR);
		broadcast.addCategory(Intent.CATEGORY_DEFAULT);
		broadcast.putExtra(Podcast_1604924399_0acdfa29af_PlaylistManager.PARAM_STATUS, status.name());
		if(filenameParameter != null)
			broadcast.putExtra(Podcast_1604924399_0acdfa29af_PlaylistManager.PARAM_FILENAME, filenameParameter);
		if(playlistId != null)
			broadcast.putExtra(Podcast_1604924399_0acdfa29af_PlaylistManager.PARAM_PLAYLIST_ID, playlistId);
		broadcaster.sendBroadcast(broadcast);
	}
	
	private void broadcastPlaylistExpanded(Playlist result) {		
		if(result != null)
		{
			Intent broadcast = new Intent();
			broadcast.setAction(Podcast_1604924399_0acdfa29af_PlaylistManager.BROADCAST_PLAYLIST_EXPANDED);
			broadcast.addCategory(Intent.CATEGORY_DEFAULT);
			// As with loading, the expanded playlist becomes current before receivers hear of it.
			setCurrentPlaylist(result);
			broadcast.putExtra(Podcast_1604924399_0acdfa29af_PlaylistManager.PARAM_PLAYLIST_ID, result.id);
			
			broadcaster.sendBroadcast(broadcast);
		}
	}
	
	/**
	 * Writes the field and the persisted copy together, so the instance and readStatus agree.
	 */
	private void setStatus(PlaylistStatus status) {
		this.status = status;
		putStatus("STATUS", status);	
	}
	
	private void putStatus(String key, PlaylistStatus value) {
		SharedPreferences prefs = getSharedPreferences(Podcast_1604924399_0acdfa29af_PlaylistManager.SP_NAME, Context.MODE_PRIVATE);
		if(prefs != null)
		{
			final SharedPreferences.Editor editor = prefs.edit();
			if(editor != null)
			{
				editor.putString(key, value.name());			
				// commit writes synchronously, so a readStatus right after setStatus returns
				// already sees the new value.
				editor.commit();
			}
		}
	}
}
