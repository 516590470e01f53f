/*
 * Runs playlist load, expand and save requests one at a time on the IntentService worker thread,
 * keeping the resulting playlist in a static field that other code reads through
 * getCurrentPlaylist. Each step writes a PlaylistStatus both to a volatile field and to private
 * SharedPreferences, so other components can poll it with readStatus and the isX helpers while the
 * worker is busy. Outcomes reach listeners only as LocalBroadcastManager broadcasts. A CANCEL
 * intent acts on the main thread in onStartCommand by setting flags that the worker checks. Expand
 * and save both work on currentPlaylist, so a load or setCurrentPlaylist must come first.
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

public class Podcast_1604924803_151bb02522_PlaylistManager extends IntentService
{
	/**
	 * Actions accepted by onHandleIntent; only CANCEL is also acted on in onStartCommand.
	 */
	public static final String ACTION_LOAD = "com.mivorio.dev468896.app500418.Podcast_1604924803_151bb02522.PlaylistManager.action.LOAD";
	public static final String ACTION_EXPAND = "com.mivorio.dev468896.app500418.Podcast_1604924803_151bb02522.PlaylistManager.action.EXPAND";
	public static final String ACTION_SAVE = "com.mivorio.dev468896.app500418.Podcast_1604924803_151bb02522.PlaylistManager.action.SAVE";
	public static final String ACTION_CANCEL = "com.mivorio.dev468896.app500418.Podcast_1604924803_151bb02522.PlaylistManager.action.CANCEL";
	
	/**
	 * Long extra giving the maximum accepted age of a saved playlist; zero or less turns the age
	 * check off, and a missing extra means one day.
	 */
	public static final String EXTRA_MAX_AGE_MILLISECS = "com.mivorio.dev468896.app500418.PlaylistManager.extra.MAX_AGE_MILLISECS";
	public static final String EXTRA_FILENAME = "com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME";
	public static final String EXTRA_FILES_RES_ID = "com.mivorio.dev468896.app500418.PlaylistManager.extra.FILES_RES_ID";
	public static final String EXTRA_TITLES_RES_ID = "com.mivorio.dev468896.app500418.PlaylistManager.extra.TITLES_RES_ID";
	public static final String EXTRA_DESCRIPTIONS_RES_ID = "com.mivorio.dev468896.app500418.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	public static final String EXTRA_TRACK_TYPES_RES_ID = "com.mivorio.dev468896.app500418.PlaylistManager.extra.TRACK_TYPES_RES_ID";
	public static final String EXTRA_SAVE_AFTER_EXPANDING = "com.mivorio.dev468896.app500418.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
	public static final String EXTRA_STATUS = "com.mivorio.dev468896.app500418.PlaylistManager.extra.STATUS";
	public static final String EXTRA_PLAYLIST_ID = "com.mivorio.dev468896.app500418.PlaylistManager.extra.PLAYLIST_ID";
	
	/**
	 * Name of the private preferences file; PREF_STATUS holds the enum name of the last status
	 * written.
	 */
	private static final String PLAYLIST_MANAGER_PREFERENCES = "com.mivorio.dev468896.app500418.Podcast_1604924803_151bb02522.PlaylistManager";
	private static final String PREF_STATUS = "STATUS";
	
	public static final String BROADCAST_PLAYLIST_LOADED = "com.mivorio.dev468896.app500418.Podcast_1604924803_151bb02522.PlaylistManager.broadcast.PLAYLIST_LOADED";
	public static final String BROADCAST_PLAYLIST_NOT_LOADED = "com.mivorio.dev468896.app500418.Podcast_1604924803_151bb02522.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";	
	public static final String BROADCAST_PLAYLIST_EXPANDED = "com.mivorio.dev468896.app500418.Podcast_1604924803_151bb02522.PlaylistManager.broadcast.PLAYLIST_EXPANDED";	
	public static final String BROADCAST_PLAYLIST_SAVED = "com.mivorio.dev468896.app500418.Podcast_1604924803_151bb02522.PlaylistManager.broadcast.PLAYLIST_SAVED";	
	public static final String BROADCAST_ERROR = "com.mivorio.dev468896.app500418.Podcast_1604924803_151bb02522.PlaylistManager.broadcast.ERROR";	
	
	/**
	 * Category added to every broadcast this service sends.
	 */
	public static final String CATEGORY_PLAYLIST_MANAGER = "android.intent.category.DEFAULT";

	/**
	 * Static, so it outlives the service instance; set on a fresh load, on a successful expand, or
	 * by setCurrentPlaylist.
	 */
	private static Playlist currentPlaylist;
	/**
	 * Volatile because onDestroy and onStartCommand run on the main thread while the worker writes
	 * it.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	/**
	 * Set only by a CANCEL intent and never cleared, so it stays true for the rest of this service
	 * instance.
	 */
	private volatile boolean cancelled;
	/**
	 * The job in progress, published so the main thread can cancel it; savePlaylist also reuses
	 * this field.
	 */
	private volatile Playlist.PlaylistLoader loader;
	private volatile Playlist.PlaylistExpander expander;
	
	private LocalBroadcastManager localBroadcastManager;
	
	public Podcast_1604924803_151bb02522_PlaylistManager()
	{
		super("Podcast_1604924803_151bb02522_PlaylistManager");
	}

	/**
	 * A max age of 0 makes loadPlaylist accept a saved playlist of any age.
	 */
	static Intent createLoadIntent(Context context, String filename)
	{
		Intent intent = new Intent(ACTION_LOAD, null, context, Podcast_1604924803_151bb02522_PlaylistManager.class);
		intent.putExtra(EXTRA_FILENAME, filename);
		intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0l);
		return intent;
	}

	public static String getActionPrefix()
	{
		return "com.mivorio.dev468896.app500418.Podcast_1604924803_151bb02522.PlaylistManager.";
	}

	static Playlist getCurrentPlaylist()
	{
		return currentPlaylist;
	}
	
	/**
	 * Returns UNKNOWN when nothing has been stored; valueOf would throw IllegalArgumentException
	 * if the stored string were not an enum name.
	 */
	static PlaylistStatus readStatus(ContextWrapper activity)
	{
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		SharedPreferences settings = activity.getSharedPreferences(PLAYLIST_MANAGER_PREFERENCES, MODE_PRIVATE);
		if (settings != null && settings.contains(PREF_STATUS)) {
			status = PlaylistStatus.valueOf(settings.getString(PREF_STATUS, PlaylistStatus.UNKNOWN.name()));
		}
		return status;
	}

	static boolean isExpanding(ContextWrapper activity)
	{
		return readStatus(activity) == PlaylistStatus.EXPANDING;
	}
	
	static boolean isLoadingOrExpanding(ContextWrapper activity)
	{
		PlaylistStatus status = readStatus(activity);
		return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
	}
	
	static boolean isSavingOrExpanding(ContextWrapper activity)
	{
		PlaylistStatus status = readStatus(activity);
		return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
	}
	
	@Override
	public void onCreate()
	{
		super.onCreate();
			
		localBroadcastManager = LocalBroadcastManager.getInstance(this);
	}

	/**
	 * Runs on the main thread as soon as the intent arrives, so a cancel does not wait behind the
	 * running job. The CANCEL intent is still passed to super and later reaches onHandleIntent,
	 * where it does nothing.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		if(intent != null)
		{
			String action = intent.getAction();
			
			if(ACTION_CANCEL.equals(action))
			{
				// The flag is set first so the worker sees the cancel even if no loader or
				// expander exists yet.
				cancelled = true;
				if(loader != null)
				{
					loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
				}
				if(expander != null)
				{
					expander.cancel();
				}
				
				/*
				 * Explicitly make sure the service will stop.
				 */
				stopSelf();
			}
		}
		
    	return super.onStartCommand(intent, flags, startId);
	}

	/**
	 * Runs when the service stops, including after the stopSelf in onStartCommand.
	 */
	@Override
	public void onDestroy()
	{
		// Only cancel loader if loader isn't still hard at work saving the playlist
		if (status != PlaylistStatus.SAVING && loader != null && (loader.isPending() || loader.isRunning())) {
			loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;	
		}
		
		if(expander != null && (expander.isPending() || expander.isRunning()))
		{
			expander.cancel();
		}
		
		super.onDestroy();
	}

	@Override
	protected void onHandleIntent(Intent intent)
	{
		// Called on the worker thread once per queued intent.
		if (intent != null) {
			
			final String action = intent.getAction();
			
			if(ACTION_LOAD.equals(action))
			{
				// Written first so isLoadingOrExpanding reports true for the whole load.
				updateStatus(PlaylistStatus.LOADING);
				final String filename = intent.getStringExtra(EXTRA_FILENAME);
				// Defaults to one day
				final long maxAgeMillisecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 86400000L);
				// A null or empty filename ends with ERROR_LOADING and an error broadcast.
				if (filename != null && !"".equals(filename)) {
					
					Playlist result = loadPlaylist(filename, maxAgeMillisecs);
					
					// Checked before the result, so a playlist loaded just before a cancel is
					// discarded and reported as CANCELLED_LOADING.
					if (cancelled || (loader != null && loader.isCancelled()) || (expander != null && expander.isCancelled())) {
						updateStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
						return;
					}
					
					// result is non-null only when loadPlaylist set FRESH; otherwise the
					// not-loaded broadcast carries STALE, NOT_FOUND or ERROR_LOADING, or LOADING
					// when the loader failed without throwing.
					if (result != null) {
						Playlist playlist = result;
						if (playlist != null) {
							// Broadcast playlist loaded so listeners can update
							Intent loadedBroadcast = new Intent();
							loadedBroadcast.setAction(BROADCAST_PLAYLIST_LOADED);
							loadedBroadcast.addCategory(CATEGORY_PLAYLIST_MANAGER);	
							// Assigned before sending, so a receiver calling getCurrentPlaylist
							// gets this playlist.
							currentPlaylist = playlist;
							loadedBroadcast.putExtra(EXTRA_FILENAME, filename);
							loadedBroadcast.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
							localBroadcastManager.sendBroadcast(loadedBroadcast);
						}	
					} else {
						Intent notLoadedBroadcast = new Intent();
						notLoadedBroadcast.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
						notLoadedBroadcast.addCategory(CATEGORY_PLAYLIST_MANAGER);	
						notLoadedBroadcast.putExtra(EXTRA_STATUS, status.name());
						notLoadedBroadcast.putExtra(EXTRA_FILENAME, filename);
						localBroadcastManager.sendBroadcast(notLoadedBroadcast);
					}
				} else {
					updateStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				}
			} else if(ACTION_EXPAND.equals(action)) {
				updateStatus(PlaylistStatus.EXPANDING);
				Playlist playlist = getCurrentPlaylist();
				if(playlist != null)
				{
					String playlistId = playlist.id;
					Playlist result = null;
					// Each resource id must be supplied; with the default 0, getStringArray throws
					// Resources.NotFoundException.
					int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
					int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
					int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
					int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
					String filename = intent.getStringExtra(EXTRA_FILENAME);
					// False for an empty filename; a null filename passes here, and savePlaylist
					// then reports ERROR_SAVING.
					boolean saveAfterExpanding = !"".equals(filename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
					if(cancelled)
					{
						updateStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlist.id);
						return;
					}
					else if(playlist != null)
					{
						Resources resources = getResources();
						if(resources != null)
						{
							// The expander takes the id and title, and the lines below copy the
							// remaining top-level fields so the built playlist keeps them.
							expander = new Playlist.PlaylistExpander(playlist.id, playlist.title);
							if(expander != null)
							{
								String[] nestedFiles = resources.getStringArray(filesResId);
								String[] nestedTitles = resources.getStringArray(titlesResId);
								String[] nestedDescriptions = resources.getStringArray(descriptionsResId);
								String[] nestedTrackTypes = resources.getStringArray(trackTypesResId);
							
								// Carry over the info defined in the top-level playlist
								expander.author = playlist.author;
								expander.description = playlist.description;
								expander.link = playlist.link;
								expander.imageUrl = playlist.imageUrl;
								expander.activityClassName = playlist.activityClassName;
								// The four arrays are passed in matching order; build returns a
								// new Playlist and does not change the current one.
								result = expander.addTracks(nestedFiles, nestedTitles, nestedDescriptions, nestedTrackTypes).build();
							}
						}
					}
							
					// A cancel during the build is reported with the id captured before expanding.
					if (expander != null && expander.isCancelled()) {
						updateStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlistId);
						return;
					}
					
					if (result != null) {
						updateStatus(PlaylistStatus.EXPANDED);
						// AudioService gets the playlist from before expansion, because the
						// variable is reassigned on the next line.
						AudioService.onPlaylistExpanded(playlist);
						playlist = result;
						if (playlist != null) {
							// Broadcast playlist expanded so listeners can update
							Intent broadcast = new Intent();
							broadcast.setAction(BROADCAST_PLAYLIST_EXPANDED);
							broadcast.addCategory(CATEGORY_PLAYLIST_MANAGER);	
							currentPlaylist = playlist;
							broadcast.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
							localBroadcastManager.sendBroadcast(broadcast);
						}

						// Runs after the expanded broadcast, so the status moves on from EXPANDED
						// to SAVING and then to SAVED or ERROR_SAVING.
						if(saveAfterExpanding) {
							savePlaylist(playlist, filename);
						}
					} else {
						updateStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, playlistId);
					}
				} else {
					// No current playlist to expand, so the error broadcast carries neither a
					// filename nor an id.
					updateStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				}
			} else if(ACTION_SAVE.equals(action)) {
				updateStatus(PlaylistStatus.SAVING);
				Playlist playlist = getCurrentPlaylist();
				String filename = intent.getStringExtra(EXTRA_FILENAME);
				// With no current playlist or no filename, this ends as ERROR_SAVING.
				savePlaylist(playlist, filename);
			} else if(ACTION_CANCEL.equals(action)) {
				// Cancellation is handled in onStartCommand
			}
		}
	}
	
	/**
	 * Returns a playlist only when the loader neither failed nor was cancelled and the saved
	 * timestamp is recent enough. For example, with the one-day default of 86400000 ms, a file
	 * 90000000 ms old becomes STALE and null is returned. A timestamp in the future gives a
	 * negative age and is also STALE unless maxAgeMillisecs is zero or less.
	 */
	private Playlist loadPlaylist(String filename, long maxAgeMillisecs)
	{
		Playlist playlist = null;
		loader = new Playlist.PlaylistLoader();
		if (loader != null) {
			try {
				// Taken before the load, so time spent loading does not count toward the age.
				long now = System.currentTimeMillis();
				loader.load(this, filename);
				if (!loader.isCancelled() && !loader.isFailed()) {
					// Only return the playlist if it's not more than the maximum allowed
					// age (or the maximum age is zero or less).
					long lastModified = loader.timestamp;
					if (maxAgeMillisecs <= 0 || ((now - lastModified) >= 0 && (now - lastModified) <= maxAgeMillisecs)) {
						playlist = loader.getPlaylist(this);
						updateStatus(PlaylistStatus.FRESH);
						// AudioService is told before onHandleIntent sends the loaded broadcast.
						AudioService.onPlaylistLoaded(playlist);
					} else {
						updateStatus(PlaylistStatus.STALE);
					}
				}
			} catch (FileNotFoundException e) {
				updateStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException e) {
				e.printStackTrace();
				updateStatus(PlaylistStatus.ERROR_LOADING);
			}	
		}
		return playlist;
	}
	
	/**
	 * Ends with exactly one broadcast: PLAYLIST_SAVED with status SAVED, or an error with
	 * ERROR_SAVING. This also covers a null playlist and a null or empty filename.
	 */
	private void savePlaylist(Playlist playlist, String filename)
	{
		if (playlist != null && filename != null && !"".equals(filename)) {
			updateStatus(PlaylistStatus.SAVING);
			// Stored in the loader field while status is SAVING, so onDestroy leaves this save
			// running.
			loader = new Playlist.PlaylistLoader(playlist);
			if (loader != null) {
				try {
					loader.save(this, filename);
					updateStatus(PlaylistStatus.SAVED);
					broadcastPlaylistSaved(filename);
					return;
				} catch (IOException e) {
					e.printStackTrace();
				}	
			}	
		}
		updateStatus(PlaylistStatus.ERROR_SAVING);
		broadcastError(filename, null);
	}
	
	/**
	 * Updates the field and the preference together; commit writes synchronously, so readStatus
	 * sees the new value once this returns.
	 */
	private void updateStatus(PlaylistStatus status)
	{
		this.status = status;
		putStatusPreference(PREF_STATUS, status);
	}
	
	private void putStatusPreference(String key, PlaylistStatus status)
	{
		SharedPreferences settings = getSharedPreferences(PLAYLIST_MANAGER_PREFERENCES, MODE_PRIVATE);
		if (settings != null) {
			SharedPreferences.Editor editor = settings.edit();
			if (editor != null) {
				editor.putString(key, status.name());
				editor.commit();
			}
		}	
	}
	
	private void broadcastPlaylistSaved(String filename)
	{
		final Intent savedBroadcast = new Intent();
		savedBroadcast.setAction(BROADCAST_PLAYLIST_SAVED);
		savedBroadcast.addCategory(CATEGORY_PLAYLIST_MANAGER);	
		savedBroadcast.putExtra(EXTRA_FILENAME, filename);
		localBroadcastManager.sendBroadcast(savedBroadcast);	
	}
	
	/**
	 * The current status goes in every error broadcast so receivers can tell which step failed;
	 * the filename and id are added only when non-null.
	 */
	private void broadcastError(String filename, String playlistId)
	{
		// Broadcast error so listeners can update
		final Intent errorBroadcast = new Intent();
		errorBroadcast.setAction(BROADCAST_ERROR);
		errorBroadcast.addCategory(CATEGORY_PLAYLIST_MANAGER);
		errorBroadcast.putExtra(EXTRA_STATUS, this.status.name());
		if (filename != null) {
			errorBroadcast.putExtra(EXTRA_FILENAME, filename);
		}
		if (playlistId != null) {
			errorBroadcast.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		}
		localBroadcastManager.sendBroadcast(errorBroadcast);
	}

	/**
	 * Lets callers supply the playlist used by later EXPAND and SAVE intents without a load.
	 */
	static void setCurrentPlaylist(Playlist playlist) 
	{
		currentPlaylist = playlist;	
	}
}
