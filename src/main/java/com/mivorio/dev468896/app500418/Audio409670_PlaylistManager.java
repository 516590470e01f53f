/*
 * Runs playlist load, expand and save requests one at a time on the IntentService worker thread,
 * and reports each outcome through local broadcasts. Callers build intents from an ACTION_* value
 * and EXTRA_* keys, and onHandleIntent picks the branch. loadPlaylist and savePlaylist do the file
 * work through a Playlist.PlaylistLoader, while expansion builds a new playlist from string-array
 * resources through a Playlist.PlaylistExpander. The static currentPlaylist links these steps and
 * is shared with other classes. Every status change is also written to SharedPreferences, so the
 * static readStatus and is* helpers can query progress without a service instance.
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

public class Audio409670_PlaylistManager extends IntentService
{
	/**
	 * Name of the preferences file that holds the persisted status under the key STATUS; PREFIX,
	 * derived from it, also namespaces the actions and broadcasts.
	 */
	private static final String PREFS_NAME = "com.mivorio.dev468896.app500418.Audio409670.PlaylistManager";
	public static final String PREFIX = PREFS_NAME +  ".";
	private static final String EXTRA_PREFIX = "com.mivorio.dev468896.app500418.PlaylistManager.extra.";
	static final String ACTION_LOAD = PREFIX + "action.LOAD";
	static final String ACTION_EXPAND = PREFIX + "action.EXPAND";
	static final String ACTION_SAVE = PREFIX + "action.SAVE";
	static final String ACTION_CANCEL = PREFIX + "action.CANCEL";
	static final String BROADCAST_PLAYLIST_LOADED = PREFIX + "broadcast.PLAYLIST_LOADED";
	static final String BROADCAST_PLAYLIST_EXPANDED = PREFIX + "broadcast.PLAYLIST_EXPANDED";
	static final String BROADCAST_PLAYLIST_NOT_LOADED = PREFIX + "broadcast.PLAYLIST_NOT_LOADED";
	static final String BROADCAST_PLAYLIST_SAVED = PREFIX + "broadcast.PLAYLIST_SAVED";
	static final String BROADCAST_ERROR = PREFIX + "broadcast.ERROR";
	static final String EXTRA_STATUS = EXTRA_PREFIX + "STATUS";
	static final String EXTRA_PLAYLIST_ID = EXTRA_PREFIX + "PLAYLIST_ID";
	static final String EXTRA_FILENAME = EXTRA_PREFIX + "FILENAME";
	static final String EXTRA_MAX_AGE_MILLISECS = EXTRA_PREFIX + "MAX_AGE_MILLISECS";
	static final String EXTRA_FILES_RES_ID = EXTRA_PREFIX + "FILES_RES_ID";
	static final String EXTRA_TITLES_RES_ID = EXTRA_PREFIX + "TITLES_RES_ID";
	static final String EXTRA_DESCRIPTIONS_RES_ID = EXTRA_PREFIX + "DESCRIPTIONS_RES_ID";
	static final String EXTRA_TRACK_TYPES_RES_ID = EXTRA_PREFIX + "TRACK_TYPES_RES_ID";
	static final String EXTRA_SAVE_AFTER_EXPANDING = EXTRA_PREFIX + "SAVE_AFTER_EXPANDING";
	/**
	 * Maximum age of a cached playlist when a LOAD intent carries no EXTRA_MAX_AGE_MILLISECS:
	 * 86400000 ms is 24 hours.
	 */
	static final long DEFAULT_MAX_AGE_MILLISECS = 86400000L;
	/**
	 * Shared with all callers through the static accessors; the worker thread replaces it after a
	 * successful load or expansion.
	 */
	private static Playlist currentPlaylist;

	/**
	 * These are volatile because onStartCommand and onDestroy run on the main thread while
	 * onHandleIntent runs on the worker, and cancellation must be seen across both.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	private volatile boolean cancelled;
	private volatile Playlist.PlaylistLoader loader;
	private volatile Playlist.PlaylistExpander expander;
	private LocalBroadcastManager broadcaster;

	public Audio409670_PlaylistManager()
	{
		super("Audio409670_PlaylistManager");
	}

	/**
	 * A max age of 0 makes loadPlaylist skip the age check, so a cached playlist of any age is
	 * accepted.
	 */
	static Intent createLoadIntent(Context context, String filename)
	{
		Intent i = new Intent(ACTION_LOAD, null, context, Audio409670_PlaylistManager.class);
		i.putExtra(EXTRA_FILENAME, filename);
		i.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
		return i;
	}

	/**
	 * Returns the playlist or null; on null the status gives the reason (STALE, NOT_FOUND or
	 * ERROR_LOADING), except when the loader reports cancelled or failed, which leaves the status
	 * unchanged. The loader is kept in the field so onStartCommand and onDestroy can cancel it
	 * mid-load.
	 */
	private Playlist loadPlaylist(String filename, long maxAgePlaylist)
	{
		Playlist playlist = null;
		loader = new Playlist.PlaylistLoader();
		if (loader == null)
			return null;
		try
		{
			// The time is taken before loading, so the age is measured from when the request
			// started.
			long currentTime = System.currentTimeMillis();
			loader.load(this, filename);
			if (loader.isCancelled() || loader.isFailed())
				return null;
			// Example: with a max age of 86400000 and a timestamp 90000000 ms before currentTime,
			// the age is 90000000, which is above the limit, so the result is STALE; a timestamp
			// later than currentTime gives a negative age and is rejected too.
			long cachedPlaylistAge = currentTime - loader.timestamp;
			// Reject a cached playlist that is older than the allowed age
			if (maxAgePlaylist > 0L && (cachedPlaylistAge < 0L || cachedPlaylistAge > maxAgePlaylist))
			{
				setStatus(PlaylistStatus.STALE);
				return null;
			}

			playlist = loader.getPlaylist(this);

			setStatus(PlaylistStatus.FRESH);
			// AudioService is told before the caller assigns currentPlaylist and broadcasts the
			// result.
			AudioService.onPlaylistLoaded(playlist);

			return playlist;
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
		return null;
	}

	/**
	 * Returns UNKNOWN when nothing has been stored yet; Enum.valueOf throws
	 * IllegalArgumentException if the stored name matches no PlaylistStatus constant.
	 */
	static PlaylistStatus readStatus(ContextWrapper contextWrapper)
	{
		PlaylistStatus result = PlaylistStatus.UNKNOWN;
		SharedPreferences preferences = contextWrapper.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		if (preferences == null || !preferences.contains("STATUS"))
			return result;
		String name = preferences.getString("STATUS", PlaylistStatus.UNKNOWN.name());
		result = PlaylistStatus.valueOf(name);
		return result;
	}

	public static String getActionPrefix()
	{
		return Audio409670_PlaylistManager.PREFIX;
	}

	static void setCurrentPlaylist(Playlist p)
	{
		currentPlaylist = p;
	}

	/**
	 * A new loader that wraps the playlist replaces the loader field. A null playlist or a null or
	 * empty filename ends in ERROR_SAVING and an error broadcast without touching storage, and an
	 * IOException ends the same way.
	 */
	private void savePlaylist(Playlist playlistToSave, String filename)
	{
		if (playlistToSave == null || filename == null || "".equals(filename))
		{
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
			return;
		}

		setStatus(PlaylistStatus.SAVING);

		loader = new Playlist.PlaylistLoader(playlistToSave);
		if (loader == null)
			return;

		try
		{
			loader.save(this, filename);
			setStatus(PlaylistStatus.SAVED);
			broadcastPlaylistSaved(filename);
			return;
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}

		setStatus(PlaylistStatus.ERROR_SAVING);
		broadcastError(filename, null);
	}

	/**
	 * Every status change goes through here, so the field and the persisted copy stay in step;
	 * callers set the status before broadcastError because that broadcast reports the current
	 * status.
	 */
	private void setStatus(PlaylistStatus newStatus)
	{
		status = newStatus;
		saveStatus("STATUS", newStatus);
	}

	private void broadcastPlaylistSaved(String filename)
	{
		Intent intent = new Intent();
		intent.setAction(Audio409670_PlaylistManager.BROADCAST_PLAYLIST_SAVED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_FILENAME, filename);
		broadcaster.sendBroadcast(intent);
	}

	private void saveStatus(String identifier, PlaylistStatus value)
	{
		SharedPreferences preferences = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
		if (preferences != null)
		{
			SharedPreferences.Editor editor = preferences.edit();
			if (editor != null)
			{
				editor.putString(identifier, value.name());
				// commit applies the change synchronously, so readStatus sees the new value as
				// soon as setStatus returns.
				editor.commit();
			}
		}
	}

	private void broadcastError(String filename, String activePlaylistId)
	{
        Intent intent = new Intent();
        intent.setAction(Audio409670_PlaylistManager.BROADCAST_ERROR);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_STATUS, status.name());
        if (filename != null)
        	intent.putExtra(EXTRA_FILENAME, filename);
        if (activePlaylistId != null)
            intent.putExtra(EXTRA_PLAYLIST_ID, activePlaylistId);
		broadcaster.sendBroadcast(intent);
	}

	static Playlist getCurrentPlaylist()
	{
		return currentPlaylist;
	}

	static boolean isExpanding(ContextWrapper instance)
	{
		PlaylistStatus currentState = readStatus(instance);
		return (currentState == PlaylistStatus.EXPANDING);
	}

	static boolean isLoadingOrExpanding(ContextWrapper instance)
	{
		PlaylistStatus currentState = readStatus(instance);
		return (currentState == PlaylistStatus.LOADING || currentState == PlaylistStatus.EXPANDING);
	}

	static boolean isSavingOrExpanding(ContextWrapper instance)
	{
		PlaylistStatus currentState = readStatus(instance);
		return (currentState == PlaylistStatus.SAVING || currentState == PlaylistStatus.EXPANDING);
	}

	@Override
	public void onCreate()
	{
		super.onCreate();
        broadcaster = LocalBroadcastManager.getInstance(this);
	}

	@Override
	public void onDestroy()
	{
		// The loader is left alone while the status is SAVING; otherwise a pending or running
		// loader is marked CANCELLED, and a pending or running expander is cancelled either way.
		if (status != PlaylistStatus.SAVING)
		{
			if (loader != null)
			{
				if (loader.isPending() || loader.isRunning())
					loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
			}
		}

		if (expander != null)
			if (expander.isRunning() || expander.isPending())
				expander.cancel();

		super.onDestroy();
	}

	@Override
	protected void onHandleIntent(Intent intent)
	{
		if (intent != null)
		{
            final String action = intent.getAction();
            if (ACTION_LOAD.equals(action))
            {
            	// Set first, so isLoadingOrExpanding reports true while the file is read.
            	setStatus(PlaylistStatus.LOADING);

            	String filename = intent.getStringExtra(EXTRA_FILENAME);
            	// A missing extra gives the 24 hour default, and 0 disables the age check.
            	long maxAgePlaylist = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, DEFAULT_MAX_AGE_MILLISECS);

            	if (filename == null || "".equals(filename))
            	{
            		setStatus(PlaylistStatus.ERROR_LOADING);
            		broadcastError(filename, null);
            		return;
            	}

            	Playlist loadedPlaylist = loadPlaylist(filename, maxAgePlaylist);

        		// Cancellation is checked before the null result, so an interrupted load reports
        		// CANCELLED_LOADING rather than PLAYLIST_NOT_LOADED.
        		if (cancelled || (loader != null && loader.isCancelled()) || (expander != null && expander.isCancelled()))
        		{
        			setStatus(PlaylistStatus.CANCELLED_LOADING);
        			broadcastError(filename, null);
        			return;
        		}
            	else if (loadedPlaylist == null)
            	{
                    // The status extra carries the reason set by loadPlaylist, for example STALE
                    // or NOT_FOUND.
                    Intent broadcastIntent = new Intent();
                    broadcastIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                    broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    broadcastIntent.putExtra(EXTRA_STATUS, status.name());
                    broadcastIntent.putExtra(EXTRA_FILENAME, filename);
            		broadcaster.sendBroadcast(broadcastIntent);
            		return;
            	}

               	// Assigned before the broadcast, so receivers that call getCurrentPlaylist see the
               	// new playlist.
               	currentPlaylist = loadedPlaylist;

                Intent broadcastIntent = new Intent();
                broadcastIntent.setAction(BROADCAST_PLAYLIST_LOADED);
                broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                broadcastIntent.putExtra(EXTRA_FILENAME, filename);
                broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, loadedPlaylist.id);
        		broadcaster.sendBroadcast(broadcastIntent);
            }
            else if (ACTION_EXPAND.equals(action))
            {
            	setStatus(PlaylistStatus.EXPANDING);

            	// Read once into a local, so later steps use the same source even if the static
            	// changes.
            	Playlist sourcePlaylist = currentPlaylist;
            	Playlist expandedPlaylist = null;

            	if (sourcePlaylist == null)
            	{
            		setStatus(PlaylistStatus.ERROR_EXPANDING);
            		broadcastError(null, null);
            		return;
            	}

            	String sourcePlaylistId = sourcePlaylist.id;
            	// A missing extra defaults to 0, which names no resource, so getStringArray would
            	// throw Resources.NotFoundException.
            	int filesArrayResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
            	int titlesArrayResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
            	int descriptionsArrayResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
            	int trackTypesArrayResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
            	String filename = intent.getStringExtra(EXTRA_FILENAME);
            	boolean savePlaylist = false;
            	// A null filename passes this test; savePlaylist then rejects it with
            	// ERROR_SAVING.
            	if (!"".equals(filename))
            		savePlaylist = intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);

        		if (cancelled)
        		{
        			// No return here: the checks below report the final status as well
        			setStatus(PlaylistStatus.CANCELLED_EXPANDING);
        			broadcastError(null, sourcePlaylist.id);
        			return;
        		}
        		else if (sourcePlaylist != null)
        		{
            		Resources resources = getResources();
            		if (resources != null)
            		{
                		// Kept in the field so a CANCEL handled on the main thread can reach the
                		// build.
                		expander = new Playlist.PlaylistExpander(sourcePlaylist.id, sourcePlaylist.title);
                		if (expander != null)
                		{
                			String[] files = resources.getStringArray(filesArrayResId);
                			String[] titles = resources.getStringArray(titlesArrayResId);
                			String[] descriptions = resources.getStringArray(descriptionsArrayResId);
                			String[] trackTypes = resources.getStringArray(trackTypesArrayResId);

                			// The expander is seeded with the source id, title and metadata, and
                			// the tracks come from the four resource arrays.
                			expander.description = sourcePlaylist.description;
                			expander.imageUrl = sourcePlaylist.imageUrl;
                			expander.author = sourcePlaylist.author;
                			expander.activityClassName = sourcePlaylist.activityClassName;

                			expandedPlaylist = expander.addTracks(files, titles, descriptions, trackTypes).build();
                		}
            		}
        		}

            	// Cancellation is checked before the null result, so a cancelled build reports
            	// CANCELLED_EXPANDING.
            	if (expander != null && expander.isCancelled())
            	{
            		setStatus(PlaylistStatus.CANCELLED_EXPANDING);
            		broadcastError(null, sourcePlaylistId);
            		return;
            	}
            	else if (expandedPlaylist == null)
            	{
            		setStatus(PlaylistStatus.ERROR_EXPANDING);
            		broadcastError(null, sourcePlaylistId);
            		return;
            	}

               	setStatus(PlaylistStatus.EXPANDED);
        		// AudioService receives the source playlist; currentPlaylist is switched to the
        		// expanded one just before the broadcast.
        		AudioService.onPlaylistExpanded(sourcePlaylist);
        		if (expandedPlaylist != null)
               	{
                    Intent broadcastIntent = new Intent();
                    broadcastIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
                    broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    currentPlaylist = expandedPlaylist;
                    broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, expandedPlaylist.id);
                    broadcaster.sendBroadcast(broadcastIntent);
               	}

        		// The save runs after the EXPANDED broadcast, so listeners get SAVED or an error
        		// as a later, separate broadcast.
        		if (savePlaylist)
        			savePlaylist(expandedPlaylist, filename);
            }
            else if (ACTION_SAVE.equals(action))
            {
            	// Saves whatever currentPlaylist holds at this moment; a null playlist ends in
            	// ERROR_SAVING.
            	setStatus(PlaylistStatus.SAVING);
            	String filename = intent.getStringExtra(EXTRA_FILENAME);
            	savePlaylist(currentPlaylist, filename);
            }
            else if (ACTION_CANCEL.equals(action))
            {
            	// Nothing to do at this level for this case
            }
		}
	}

	/**
	 * Runs on the main thread before the intent is queued, so CANCEL reaches a load or expansion
	 * already running on the worker. The cancelled flag is never reset, so any LOAD or EXPAND this
	 * instance still handles is reported as cancelled. The CANCEL intent is still passed to super
	 * and queued, where onHandleIntent does nothing with it.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		if (intent != null)
		{
			String action = intent.getAction();
			if (Audio409670_PlaylistManager.ACTION_CANCEL.equals(action))
			{
				cancelled = true;
				if (loader != null)
					loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
				if (expander != null)
					expander.cancel();
				stopSelf();
			}
		}
		return super.onStartCommand(intent, flags, startId);
	}
}
