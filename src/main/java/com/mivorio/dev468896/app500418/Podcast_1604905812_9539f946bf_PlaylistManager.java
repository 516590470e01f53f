/*
 * Runs playlist loading, expansion and saving on the IntentService worker thread, one queued
 * intent at a time, and reports each outcome through local broadcasts. onHandleIntent picks a
 * branch by action. A load reads a file through PlaylistLoader and checks its age. An expand
 * builds a longer playlist from string-array resources with PlaylistExpander and may then save it.
 * A save writes the current playlist through a fresh PlaylistLoader. Each branch records a
 * PlaylistStatus both in a field and in shared preferences, so the static status queries can read
 * it from other components, and cancel intents are caught in onStartCommand on the main thread
 * rather than handled as queued work.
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

import java.io.FileNotFoundException;
import java.io.IOException;

public class Podcast_1604905812_9539f946bf_PlaylistManager extends IntentService
{
	private static final String ACTION_LOAD = "com.mivorio.dev468896.app500418.Podcast_1604905812_9539f946bf.PlaylistManager.action.LOAD";
	private static final String ACTION_SAVE = "com.mivorio.dev468896.app500418.Podcast_1604905812_9539f946bf.PlaylistManager.action.SAVE";
	private static final String ACTION_EXPAND = "com.mivorio.dev468896.app500418.Podcast_1604905812_9539f946bf.PlaylistManager.action.EXPAND";
	private static final String ACTION_CANCEL = "com.mivorio.dev468896.app500418.Podcast_1604905812_9539f946bf.PlaylistManager.action.CANCEL";
	private static final String BCAST_PLAYLIST_LOADED = "com.mivorio.dev468896.app500418.Podcast_1604905812_9539f946bf.PlaylistManager.broadcast.PLAYLIST_LOADED";
	private static final String BCAST_PLAYLIST_NOT_LOADED = "com.mivorio.dev468896.app500418.Podcast_1604905812_9539f946bf.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
	private static final String BCAST_PLAYLIST_EXPANDED = "com.mivorio.dev468896.app500418.Podcast_1604905812_9539f946bf.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
	private static final String BCAST_PLAYLIST_SAVED = "com.mivorio.dev468896.app500418.Podcast_1604905812_9539f946bf.PlaylistManager.broadcast.PLAYLIST_SAVED";
	private static final String BCAST_ERROR = "com.mivorio.dev468896.app500418.Podcast_1604905812_9539f946bf.PlaylistManager.broadcast.ERROR";

	/**
	 * The extra keys use a shorter prefix than the actions and broadcasts, so receivers must use
	 * these constants rather than build keys from getActionPrefix.
	 */
	static final String EXTRA_FILENAME = "com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME";
	static final String EXTRA_MAX_AGE_MILLISECS = "com.mivorio.dev468896.app500418.PlaylistManager.extra.MAX_AGE_MILLISECS";
	static final String EXTRA_STATUS = "com.mivorio.dev468896.app500418.PlaylistManager.extra.STATUS";
	static final String EXTRA_FILES_RES_ID = "com.mivorio.dev468896.app500418.PlaylistManager.extra.FILES_RES_ID";
	static final String EXTRA_TITLES_RES_ID = "com.mivorio.dev468896.app500418.PlaylistManager.extra.TITLES_RES_ID";
	static final String EXTRA_DESCRIPTIONS_RES_ID = "com.mivorio.dev468896.app500418.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	static final String EXTRA_TRACK_TYPES_RES_ID = "com.mivorio.dev468896.app500418.PlaylistManager.extra.TRACK_TYPES_RES_ID";
	static final String EXTRA_SAVE_AFTER_EXPANDING = "com.mivorio.dev468896.app500418.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
	static final String EXTRA_PLAYLIST_ID = "com.mivorio.dev468896.app500418.PlaylistManager.extra.PLAYLIST_ID";

	/**
	 * 24 hours: 24 × 60 × 60 × 1000 = 86,400,000 ms. It applies only when a load intent has no
	 * max-age extra; createLoadIntent always supplies 0, which turns the age check off.
	 */
	static final long DEFAULT_MAX_AGE_MILLISECS = 86400000;

	private static final String LAST_STATUS_PREF = "STATUS";

	/**
	 * Static, so the playlist outlives each service instance, which IntentService destroys once
	 * its queue drains.
	 */
	private static Playlist currentPlaylist;

	/**
	 * Volatile because onStartCommand and onDestroy run on the main thread and read or cancel
	 * these while onHandleIntent uses them on the worker thread; savePlaylist reuses the same
	 * loader field.
	 */
	private volatile PlaylistLoader loader;
	private volatile PlaylistExpander expander;
	/**
	 * Set by a cancel intent and never cleared, so every later load or expand handled by this
	 * instance reports a cancelled status.
	 */
	private volatile boolean cancelled;
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

	private LocalBroadcastManager broadcastManager;

	public Podcast_1604905812_9539f946bf_PlaylistManager()
	{
		super("Podcast_1604905812_9539f946bf_PlaylistManager");
	}

	/**
	 * A max age of 0 skips the staleness check in loadPlaylist, so a file of any age loads.
	 */
	static Intent createLoadIntent(Context context, String filename)
	{
		Intent intent = new Intent(ACTION_LOAD, null, context, Podcast_1604905812_9539f946bf_PlaylistManager.class);
		intent.putExtra(EXTRA_FILENAME, filename);
		intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
		return intent;
	}

	/**
	 * Returns null when the playlist is stale, missing, unreadable, cancelled or failed. A cancel
	 * or failure right after load returns without calling setStatus, so the status the caller set
	 * (LOADING) stays.
	 */
	private Playlist loadPlaylist(String filename, long maxAgeMilliSecs)
	{
		Playlist playlist = null;
		loader = new PlaylistLoader();
		if(null == loader) return playlist;
		// Stays ERROR_LOADING unless a FileNotFoundException narrows it to NOT_FOUND; any other
		// IOException reaches the final setStatus with this value.
		PlaylistStatus newStatus = PlaylistStatus.ERROR_LOADING;
		
		try
		{
			// Taken before load(), so the time spent opening does not count toward the file's age.
			long now = System.currentTimeMillis();
			loader.load(this, filename);
			if(loader.isCancelled() || loader.isFailed()) return playlist;
			// Example: now 10,000 and timestamp 4,000 give an age of 6,000, which is STALE with a
			// max of 5,000 and passes with 86,400,000. A negative age, meaning a timestamp later
			// than now, also counts as stale.
			long age = now - loader.timestamp;
			// A max age of zero or less turns the check off.
			if(maxAgeMilliSecs > 0)
			{
				if((age < 0) || (age > maxAgeMilliSecs))
				{
					newStatus = PlaylistStatus.STALE;
					setStatus(newStatus);
					return playlist;
				}
			}
			playlist = loader.getPlaylist(this);
			newStatus = PlaylistStatus.FRESH;
			setStatus(newStatus);
			// AudioService hears of the playlist here, before currentPlaylist is set by
			// broadcastPlaylistLoaded in the caller.
			AudioService.onPlaylistLoaded(playlist);
			return playlist;
		}
		catch (FileNotFoundException e)
		{
			newStatus = PlaylistStatus.NOT_FOUND;
		} 
		catch (IOException e)
		{
			e.printStackTrace();
		}
		setStatus(newStatus);
		return playlist;
	}

	/**
	 * Returns the status persisted by setStatus, or UNKNOWN when nothing is stored yet. valueOf
	 * needs the stored text to match a PlaylistStatus name exactly, as persistStatus writes it,
	 * and the preference file name must match the one used there.
	 */
	static PlaylistStatus readStatus(ContextWrapper context)
	{
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		SharedPreferences statusPrefs = context.getSharedPreferences("com.mivorio.dev468896.app500418.Podcast_1604905812_9539f946bf.PlaylistManager", Context.MODE_PRIVATE);
		if((statusPrefs != null) && (statusPrefs.contains(LAST_STATUS_PREF)))
		{
			status = PlaylistStatus.valueOf(statusPrefs.getString(LAST_STATUS_PREF, PlaylistStatus.UNKNOWN.name()));
		}
		return status;
	}
	
	/**
	 * Common start of the action and broadcast strings, letting receivers match them; the extra
	 * keys do not begin with it.
	 */
	public static String getActionPrefix()
	{
		return "com.mivorio.dev468896.app500418.Podcast_1604905812_9539f946bf.PlaylistManager.";
	}
	
	static void setCurrentPlaylist(Playlist playlist)
	{
		currentPlaylist = playlist;
	}

	static Playlist getCurrentPlaylist()
	{
		return currentPlaylist;
	}

	/**
	 * These read the persisted status, not the field, so they work from outside the service; the
	 * value stays until the next setStatus, so it can still read LOADING or EXPANDING after the
	 * service is gone.
	 */
	static boolean isExpanding(ContextWrapper context)
	{
		return (readStatus(context) == PlaylistStatus.EXPANDING);
	}
	static boolean isLoadingOrExpanding(ContextWrapper context)
	{
		PlaylistStatus status = readStatus(context);
		return ((status == PlaylistStatus.LOADING) || (status == PlaylistStatus.EXPANDING));
	}
	static boolean isSavingOrExpanding(ContextWrapper context)
	{
		PlaylistStatus status = readStatus(context);
		return ((status == PlaylistStatus.SAVING) || (status == PlaylistStatus.EXPANDING));
	}

	/**
	 * The field feeds broadcasts and onDestroy; the preference feeds the static readStatus queries.
	 */
	private void setStatus(PlaylistStatus status)
	{
		this.status = status;
		persistStatus(LAST_STATUS_PREF, status);
	}

	/**
	 * commit writes synchronously, so a readStatus call made right after setStatus already sees
	 * the new value.
	 */
	private void persistStatus(String pref, PlaylistStatus status)
	{
		SharedPreferences statusPrefs = getSharedPreferences("com.mivorio.dev468896.app500418.Podcast_1604905812_9539f946bf.PlaylistManager", Context.MODE_PRIVATE);
		if(statusPrefs != null)
		{
			SharedPreferences.Editor editor = statusPrefs.edit();
			if(editor != null)
			{
				editor.putString(pref, status.name());
				editor.commit();
			}
		}				
	}

	@Override
	public void onCreate()
	{
		super.onCreate();
		broadcastManager = LocalBroadcastManager.getInstance(this);
	}

	@Override
	public void onDestroy()
	{
		//Don't stop the loader while the playlist is being saved
		if(status != PlaylistStatus.SAVING)
		{
			if((loader != null) && (loader.isPending() || loader.isRunning()))
			{
				loader.state = PlaylistLoader.LoaderState.CANCELLED;
			}
		}
		if(((expander != null) && (expander.isPending() || expander.isRunning())))
		{
			expander.cancel();
		}
		super.onDestroy();
	}

	@Override
	protected void onHandleIntent(Intent intent)
	{
		if(null == intent) return;
		String action = intent.getAction();

		if(ACTION_LOAD.equals(action))
		{
			// LOADING is set before the filename is checked, so the static queries report work in
			// progress; a missing or empty filename then moves straight to ERROR_LOADING.
			setStatus(PlaylistStatus.LOADING);
			String filename = intent.getStringExtra(EXTRA_FILENAME);
			// Without the extra this falls back to DEFAULT_MAX_AGE_MILLISECS; intents from
			// createLoadIntent carry 0 and are never judged stale.
			long maxAgeMilliSecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, DEFAULT_MAX_AGE_MILLISECS);
			Playlist newPlaylist = null;

			if((null == filename) || "".equals(filename))
			{
				setStatus(PlaylistStatus.ERROR_LOADING);
				broadcastError(filename, null);
				return;
			}

			newPlaylist = loadPlaylist(filename, maxAgeMilliSecs);
			// A cancel during load can make loadPlaylist return null without changing the status;
			// this check turns that into CANCELLED_LOADING. The expander test also fires if an
			// earlier expand in this instance was cancelled.
			if(cancelled || ((loader != null) && loader.isCancelled()) || ((expander != null) && expander.isCancelled()))
			{
				setStatus(PlaylistStatus.CANCELLED_LOADING);
				broadcastError(filename, null);
				return;
			}

			// A null result covers STALE, NOT_FOUND, ERROR_LOADING and a cancelled or failed load
			// that left LOADING; the not-loaded broadcast carries whichever status was last set.
			if(newPlaylist != null)
			{
				broadcastPlaylistLoaded(filename, newPlaylist);
			}
			else
			{
				broadcastPlaylistNotLoaded(filename);
			}
		}
		else if(ACTION_EXPAND.equals(action))
		{
			// Expansion works on the static currentPlaylist, so an earlier load or expand must
			// have set one; without it the branch ends in ERROR_EXPANDING with neither a filename
			// nor an id.
			setStatus(PlaylistStatus.EXPANDING);
			Playlist currentPlaylist = Podcast_1604905812_9539f946bf_PlaylistManager.getCurrentPlaylist();
			if(currentPlaylist != null)
			{
				// Captured before expanding so that error broadcasts name the playlist being
				// expanded.
				String playlistId = currentPlaylist.id;
				Resources res = getResources();
				Playlist expandedPlaylist = null;

				// Each id must name a string-array resource; the 0 default is not a resource id,
				// and getStringArray throws for it.
				int filesId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
				int titlesId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
				int descriptionsId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
				int trackTypesId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
				String filename = intent.getStringExtra(EXTRA_FILENAME);
				// With the flag set, a null filename passes the empty-string test, so a save is
				// attempted, and savePlaylist then rejects the null name with ERROR_SAVING.
				boolean saveAfterExpanding = !"".equals(filename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);

				// Checked once, before building; a cancel that arrives during addTracks or build
				// is caught by the expander check below instead.
				if(cancelled)
				{
					setStatus(PlaylistStatus.CANCELLED_EXPANDING);
					broadcastError(null, currentPlaylist.id);
					return;
				}
				else if((currentPlaylist != null) && (res != null))
				{
					expander = new PlaylistExpander(currentPlaylist.id, currentPlaylist.title);
					if(expander != null)
					{
						String[] files = res.getStringArray(filesId);
						String[] titles = res.getStringArray(titlesId);
						String[] descriptions = res.getStringArray(descriptionsId);
						String[] trackTypes = res.getStringArray(trackTypesId);
						// Header fields are copied from the current playlist so the expanded one
						// keeps its title, description, author, image and activity class.
						expander.title = currentPlaylist.title;
						expander.description = currentPlaylist.description;
						expander.author = currentPlaylist.author;
						expander.imageUrl = currentPlaylist.imageUrl;
						expander.activityClassName = currentPlaylist.activityClassName;
						expandedPlaylist = expander.addTracks(files, titles, descriptions, trackTypes).build();
					}
				}
				if((expander != null) && expander.isCancelled())
				{
					setStatus(PlaylistStatus.CANCELLED_EXPANDING);
					broadcastError(null, playlistId);
					return;
				}
				if(expandedPlaylist != null) 
				{
					// Order: status, then AudioService, then the broadcast that makes the expanded
					// playlist current, then the optional save, so a failed save shows
					// ERROR_SAVING after EXPANDED was already broadcast.
					setStatus(PlaylistStatus.EXPANDED);
					AudioService.onPlaylistExpanded(currentPlaylist);
					broadcastPlaylistExpanded(expandedPlaylist);
					if(saveAfterExpanding)
					{
						savePlaylist(expandedPlaylist, filename);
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
			// Saves whichever playlist is current; savePlaylist reports ERROR_SAVING if there is
			// none or the filename is missing.
			setStatus(PlaylistStatus.SAVING);
			savePlaylist(Podcast_1604905812_9539f946bf_PlaylistManager.getCurrentPlaylist(), intent.getStringExtra(EXTRA_FILENAME));
		}
		else if(ACTION_CANCEL.equals(action))
		{
			//Handled by service onStartCommand method instead
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		// Runs on the main thread before the intent is queued, so a cancel reaches the loader or
		// expander while a load or expand is still running on the worker thread. The intent still
		// goes to super, which queues it, and onHandleIntent then ignores it.
		if((intent != null) && (ACTION_CANCEL.equals(intent.getAction())))
		{
			cancelled = true;
			if(loader != null) loader.state = PlaylistLoader.LoaderState.CANCELLED;
			if(expander != null) expander.cancel();
			// stopSelf leads to onDestroy, which runs the cancellation checks again.
			stopSelf();
		}
		return super.onStartCommand(intent, flags, startId);
	}

	private void broadcastPlaylistLoaded(String filename, Playlist playlist)
	{
		Intent intent = new Intent();
		intent.setAction(BCAST_PLAYLIST_LOADED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		// Set before sending so that receivers calling getCurrentPlaylist on this broadcast get
		// the new playlist.
		Podcast_1604905812_9539f946bf_PlaylistManager.setCurrentPlaylist(playlist);
		intent.putExtra(EXTRA_FILENAME, filename);
		intent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
		broadcastManager.sendBroadcast(intent);
	}

	private void broadcastPlaylistNotLoaded(String filename)
	{
		Intent intent = new Intent();
		intent.setAction(BCAST_PLAYLIST_NOT_LOADED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		// The status comes from the field, so the caller must call setStatus before this.
		intent.putExtra(EXTRA_STATUS, status.name());
		intent.putExtra(EXTRA_FILENAME, filename);
		broadcastManager.sendBroadcast(intent);
	}

	private void broadcastPlaylistExpanded(Playlist expandedPlaylist)
	{
		Intent intent = new Intent();
		intent.setAction(BCAST_PLAYLIST_EXPANDED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		// As with a load, the expanded playlist becomes current before receivers hear of it.
		Podcast_1604905812_9539f946bf_PlaylistManager.setCurrentPlaylist(expandedPlaylist);
		intent.putExtra(EXTRA_PLAYLIST_ID, expandedPlaylist.id);
		broadcastManager.sendBroadcast(intent);
	}

	private void broadcastPlaylistSaved(String filename)
	{
		Intent intent = new Intent();
		intent.setAction(BCAST_PLAYLIST_SAVED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_FILENAME, filename);
		broadcastManager.sendBroadcast(intent);
	}

	/**
	 * Filename and playlist id are added only when non-null, so receivers must treat both extras
	 * as optional; the status extra is always present.
	 */
	private void broadcastError(String filename, String playlistId)
	{
		Intent intent = new Intent();
		intent.setAction(BCAST_ERROR);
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
		broadcastManager.sendBroadcast(intent);
	}

	/**
	 * Replaces the loader field with one that wraps the playlist, which is why onDestroy leaves
	 * the loader alone during SAVING. Only success returns early; a null playlist, a null or empty
	 * filename or an IOException all fall through to ERROR_SAVING and an error broadcast.
	 */
	private void savePlaylist(Playlist playlist, String filename)
	{
		if((playlist != null) && (filename != null) && !"".equals(filename))
		{
			setStatus(PlaylistStatus.SAVING);
			loader = new PlaylistLoader(playlist);
			if(null == loader) return;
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
		}
		setStatus(PlaylistStatus.ERROR_SAVING);
		broadcastError(filename, null);
	}


}
