/*
 * Runs playlist load, expand and save requests one at a time on the IntentService worker thread,
 * and reports each outcome to the app through local broadcasts. Every step records a
 * PlaylistStatus both in a field and in shared preferences, and the static helpers read it from
 * there. The static current playlist links the requests: a successful load or expand stores its
 * result there, and later expand and save requests act on it. A cancel request is handled in
 * onStartCommand on the main thread. It sets volatile flags that the running request checks once
 * its load or expansion returns.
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

public class Audio409700_PlaylistManager extends IntentService
{
	/**
	 * Extras use this prefix while actions and broadcasts use getActionPrefix(). The two strings
	 * differ, so senders and receivers must build keys from the same constant.
	 */
	private static final String EXTRA_PREFIX = "com.mivorio.dev468896.app500418.PlaylistManager.";
	private static final String ACTION_LOAD = Audio409700_PlaylistManager.getActionPrefix() + "action.LOAD";
	private static final String ACTION_EXPAND = Audio409700_PlaylistManager.getActionPrefix() + "action.EXPAND";
	private static final String ACTION_SAVE = Audio409700_PlaylistManager.getActionPrefix() + "action.SAVE";
	private static final String ACTION_CANCEL = Audio409700_PlaylistManager.getActionPrefix() + "action.CANCEL";
	private static final String BROADCAST_ERROR = Audio409700_PlaylistManager.getActionPrefix() + "broadcast.ERROR";
	private static final String BROADCAST_PLAYLIST_LOADED = Audio409700_PlaylistManager.getActionPrefix() + "broadcast.PLAYLIST_LOADED";
	private static final String BROADCAST_PLAYLIST_NOT_LOADED = Audio409700_PlaylistManager.getActionPrefix() + "broadcast.PLAYLIST_NOT_LOADED";
	private static final String BROADCAST_PLAYLIST_EXPANDED = Audio409700_PlaylistManager.getActionPrefix() + "broadcast.PLAYLIST_EXPANDED";
	private static final String BROADCAST_PLAYLIST_SAVED = Audio409700_PlaylistManager.getActionPrefix() + "broadcast.PLAYLIST_SAVED";
	/**
	 * 86,400,000 ms. onHandleIntent uses it as the maximum age when a load intent has no max-age
	 * extra.
	 */
	private static final long ONE_DAY_IN_MILLISECS = 1000L * 60L * 60L * 24L;
	private static final String EXTRA_FILES_RES_ID = EXTRA_PREFIX + "extra.FILES_RES_ID";
	private static final String EXTRA_TITLES_RES_ID = EXTRA_PREFIX + "extra.TITLES_RES_ID";
	private static final String EXTRA_DESCRIPTIONS_RES_ID = EXTRA_PREFIX + "extra.DESCRIPTIONS_RES_ID";
	private static final String EXTRA_TRACK_TYPES_RES_ID = EXTRA_PREFIX + "extra.TRACK_TYPES_RES_ID";
	private static final String EXTRA_SAVE_AFTER_EXPANDING = EXTRA_PREFIX + "extra.SAVE_AFTER_EXPANDING";
	/**
	 * Static, so it outlives each service instance. emitBroadcast and setCurrentPlaylist write it,
	 * and the expand and save actions read it.
	 */
	private static Playlist sCurrentPlaylist;
	/**
	 * Mirrors the status kept in shared preferences; other components read the stored copy through
	 * readStatus.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	/**
	 * These fields are volatile because onStartCommand writes them on the main thread while
	 * onHandleIntent reads them on the worker thread.
	 */
	private volatile Playlist.PlaylistLoader loadTask;
	private volatile Playlist.PlaylistExpander expander;
	private volatile boolean cancelRequested;
	private LocalBroadcastManager broadcaster;

	public Audio409700_PlaylistManager()
	{
		super("Audio409700_PlaylistManager");

	}

	/**
	 * A max age of 0 makes loadPlaylist skip the age check, so a stored playlist is accepted
	 * however old it is.
	 */
	static Intent createLoadIntent(Context context, String fileName)
	{
		Intent intent = new Intent(ACTION_LOAD, null, context, Audio409700_PlaylistManager.class);
		intent.putExtra(EXTRA_PREFIX + "extra.FILENAME", fileName);
		intent.putExtra(EXTRA_PREFIX + "extra.MAX_AGE_MILLISECS", 0L);
		return intent;
	}

	/**
	 * Returns a playlist only when it is fresh. A stale, missing or unreadable file gives null
	 * with a matching status. A cancelled or failed loader also gives null, but leaves the status
	 * unchanged, so it stays LOADING.
	 */
	private Playlist loadPlaylist(String fileName, long maxAgeMillis)
	{
		Playlist playlist = null;
		loadTask = new Playlist.PlaylistLoader();
		if (loadTask != null)
		{
			// Do the load
			try
			{
				// Taken before the load, so the age is measured from when loading started.
				long now = System.currentTimeMillis();
				loadTask.load(this, fileName);
				if (loadTask.isCancelled() || loadTask.isFailed())
				{
					return playlist;
				}
				// Example: with a one-day limit and a timestamp 25 hours old, age is 90,000,000 >
				// 86,400,000, so the result is STALE and null. A future timestamp gives a negative
				// age, which also counts as stale unless the limit is 0 or less.
				long age = now - loadTask.timestamp;
				if (maxAgeMillis <= 0 || (age >= 0 && age <= maxAgeMillis))
				{
					playlist = loadTask.getPlaylist(this);
					setStatus(PlaylistStatus.FRESH);
					// AudioService is told about the playlist here, before onHandleIntent checks
					// for cancellation or broadcasts anything.
					AudioService.onPlaylistLoaded(playlist);
				}
				else
				{
					setStatus(PlaylistStatus.STALE);
				}
			}
			catch (FileNotFoundException e)
			{
				playlist = null;
				setStatus(PlaylistStatus.NOT_FOUND);
			}
			catch (IOException e)
			{
				e.printStackTrace();
				playlist = null;
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		return playlist;
	}

	/**
	 * Does nothing for a null playlist. Otherwise it also makes the playlist current, so later
	 * expand and save requests work on it.
	 */
	private void emitBroadcast(Playlist playlist, String fileName, String action)
	{
		if (playlist != null)
		{
			Intent intent = new Intent();
			intent.setAction(action);
			intent.addCategory(Intent.CATEGORY_DEFAULT);
			sCurrentPlaylist = playlist;
			if (fileName != null)
			{
				intent.putExtra(EXTRA_PREFIX + "extra.FILENAME", fileName);
			}
			intent.putExtra(EXTRA_PREFIX + "extra.PLAYLIST_ID", playlist.id);
			broadcaster.sendBroadcast(intent);
		}
	}

	/**
	 * Gets the current load status from the shared preferences.
	 * 
	 * @return the current status
	 */
	static PlaylistStatus readStatus(ContextWrapper context)
	{
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		SharedPreferences prefs = context.getSharedPreferences("com.mivorio.dev468896.app500418.Audio409700.PlaylistManager", Context.MODE_PRIVATE);
		if (prefs != null && prefs.contains("STATUS"))
		{
			String name = prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name());
			status = PlaylistStatus.valueOf(name);
		}
		return status;
	}

	/**
	 * The string prefix for the playlist manager's intent actions.
	 */
	public static String getActionPrefix()
	{
		return "com.mivorio.dev468896.app500418.Audio409700.PlaylistManager.";
	}

	static void setCurrentPlaylist(Playlist playlist)
	{
		sCurrentPlaylist = playlist;
	}

	/**
	 * A null playlist or a null or empty file name is reported as ERROR_SAVING plus an error
	 * broadcast, the same as an IOException during the save. On success the status becomes SAVED
	 * and then the saved broadcast goes out.
	 */
	private void savePlaylist(Playlist playlist, String fileName)
	{
		boolean error = playlist == null || fileName == null || "".equals(fileName);
		if (!error)
		{
			setStatus(PlaylistStatus.SAVING);
			loadTask = new Playlist.PlaylistLoader(playlist);
			if (loadTask != null)
			{
				// Do the save
				try
				{
					loadTask.save(this, fileName);
					setStatus(PlaylistStatus.SAVED);
					broadcastPlaylistSaved(fileName);
				}
				catch (IOException e)
				{
					error = true;
					e.printStackTrace();
				}
			}
		}
		if (error)
		{
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(fileName, null);
		}
	}

	/**
	 * Every change is committed to preferences at once, so readStatus callers see it.
	 */
	private void setStatus(PlaylistStatus aNewStatus)
	{
		this.status = aNewStatus;
		saveStatusPreference("STATUS", this.status);
	}

	private void broadcastPlaylistSaved(String fileName)
	{
		Intent intent = new Intent();
		intent.setAction(BROADCAST_PLAYLIST_SAVED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_PREFIX + "extra.FILENAME", fileName);
		broadcaster.sendBroadcast(intent);
	}

	/**
	 * commit writes synchronously on the calling thread, so the stored status is updated before
	 * the next step runs.
	 */
	private void saveStatusPreference(String aKey, PlaylistStatus newStatus)
	{
		SharedPreferences prefs = getSharedPreferences("com.mivorio.dev468896.app500418.Audio409700.PlaylistManager", Context.MODE_PRIVATE);
		if (prefs != null)
		{
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null)
			{
				editor.putString(aKey, newStatus.name());
				editor.commit();
			}
		}
	}

	/** Broadcasts an error to the UI. */
	private void broadcastError(String fileName, String playlistId)
	{
		Intent intent = new Intent();
		intent.setAction(BROADCAST_ERROR);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_PREFIX + "extra.STATUS", status.name());
		if (fileName != null)
		{
			intent.putExtra(EXTRA_PREFIX + "extra.FILENAME", fileName);
		}
		if (playlistId != null)
		{
			intent.putExtra(EXTRA_PREFIX + "extra.PLAYLIST_ID", playlistId);
		}
		broadcaster.sendBroadcast(intent);
	}

	static Playlist getCurrentPlaylist()
	{
		return sCurrentPlaylist;
	}

	static boolean isExpanding(ContextWrapper context)
	{
		return readStatus(context) == PlaylistStatus.EXPANDING;
	}

	/**
	 * These helpers read the stored status rather than the instance field, so code without a
	 * service instance can use them.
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

	@Override
	public void onCreate()
	{
		super.onCreate();
		// Every broadcast helper uses this manager, so it must be set before any intent is
		// handled.
		broadcaster = LocalBroadcastManager.getInstance(this);
	}

	@Override
	public void onDestroy()
	{
		// A running save is left to finish. A pending or running load is cancelled by setting the
		// loader's state directly.
		if (status != PlaylistStatus.SAVING && loadTask != null && (loadTask.isPending() || loadTask.isRunning()))
		{
			// Cancel the loading
			loadTask.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
		}
		if (expander != null && (expander.isPending() || expander.isRunning()))
		{
			// Cancel the expander
			expander.cancel();
		}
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
				// LOADING is stored before the file name is checked, so an invalid request moves
				// from LOADING to ERROR_LOADING.
				setStatus(PlaylistStatus.LOADING);
				final String fileName = intent.getStringExtra(EXTRA_PREFIX + "extra.FILENAME");
				final long maxAgeInMillis = intent.getLongExtra(EXTRA_PREFIX + "extra.MAX_AGE_MILLISECS", ONE_DAY_IN_MILLISECS);

				if (fileName == null || "".equals(fileName))
				{
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(fileName, null);
					return;
				}

				// Do the actual work
				Playlist playlist = loadPlaylist(fileName, maxAgeInMillis);

				// A cancel takes priority: any playlist that did load is dropped without a loaded
				// broadcast, although loadPlaylist may already have notified AudioService.
				if (cancelRequested || (loadTask != null && loadTask.isCancelled()) || (expander != null && expander.isCancelled()))
				{
					// The service has been asked to kill the task
					setStatus(PlaylistStatus.CANCELLED_LOADING);
					broadcastError(fileName, null);
				}
				else if (playlist != null)
				{
					// Playlist loaded okay
					// Alert the UI via a broadcast
					emitBroadcast(playlist, fileName, BROADCAST_PLAYLIST_LOADED);
				}
				else
				{
					// Something's wrong
					// Alert the UI via a broadcast
					Intent broadcast = new Intent();
					broadcast.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
					broadcast.addCategory(Intent.CATEGORY_DEFAULT);
					broadcast.putExtra(EXTRA_PREFIX + "extra.STATUS", status.name());
					broadcast.putExtra(EXTRA_PREFIX + "extra.FILENAME", fileName);
					broadcaster.sendBroadcast(broadcast);
				}
				return;
			}

			if (ACTION_EXPAND.equals(action))
			{
				setStatus(PlaylistStatus.EXPANDING);
				// The request expands whatever playlist is current. With none, it reports
				// ERROR_EXPANDING with a null playlist id.
				Playlist playlist = sCurrentPlaylist;
				String playlistId = null;
				if (playlist != null)
				{
					playlistId = playlist.id;
					// Expand the playlist
					Playlist newPlaylist = null;
					// Each id must name a string-array resource. A missing extra gives 0, and
					// getStringArray throws Resources.NotFoundException for that id.
					int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
					int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
					int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
					int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
					String fileName = intent.getStringExtra(EXTRA_PREFIX + "extra.FILENAME");
					// A null file name passes the empty check. savePlaylist then rejects it and
					// reports ERROR_SAVING.
					boolean saveAfterExpanding = (!"".equals(fileName) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false));

					if (cancelRequested)
					{
						// The service has been asked to kill the task
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlist.id);
						return;
					}
					else
					{
						// Do the actual work
						Resources res = playlist != null ? getResources() : null;
						if (res != null)
						{
							String id = playlist.id;
							String name = playlist.title;
							expander = new Playlist.PlaylistExpander(id, name);
							if (expander != null)
							{
								String[] files = res.getStringArray(filesResId);
								String[] titles = res.getStringArray(titlesResId);
								String[] descriptions = res.getStringArray(descriptionsResId);
								String[] trackTypes = res.getStringArray(trackTypesResId);

								// The expanded playlist copies these fields from the current one,
								// and its tracks come from the four resource arrays.
								expander.description = playlist.description;
								expander.activityClassName = playlist.activityClassName;
								expander.author = playlist.author;
								expander.imageUrl = playlist.imageUrl;

								newPlaylist = expander.addTracks(files, titles, descriptions, trackTypes).build();
							}
						}
					}

					if (expander != null && expander.isCancelled())
					{
						// The service has been asked to kill the task
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlistId);
						return;
					}

					if (newPlaylist != null)
					{
						// Expanded okay
						setStatus(PlaylistStatus.EXPANDED);
						// Notify the audio service
						AudioService.onPlaylistExpanded(playlist);
						// Alert the UI
						emitBroadcast(newPlaylist, null, BROADCAST_PLAYLIST_EXPANDED);
						if (saveAfterExpanding)
						{
							// The status goes EXPANDED, SAVING, SAVED, and the expanded broadcast
							// goes out before the saved one.
							savePlaylist(newPlaylist, fileName);
						}
					}
					else
					{
						// Something's wrong
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, playlistId);
					}
				}
				else
				{
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, playlistId);
				}
				return;
			}

			if (ACTION_SAVE.equals(action))
			{
				// savePlaylist sets SAVING again, and it reports ERROR_SAVING when there is no
				// current playlist.
				setStatus(PlaylistStatus.SAVING);
				String fileName = intent.getStringExtra(EXTRA_PREFIX + "extra.FILENAME");
				savePlaylist(sCurrentPlaylist, fileName);
				return;
			}
			else
			{
				boolean cancelling = ACTION_CANCEL.equals(action);
				if (cancelling)
				{
					// Cancelling is handled in onStartCommand
				}
			}
		}
	}

	/**
	 * Runs on the main thread before the intent is queued, so a cancel reaches work already in
	 * progress. stopSelf leads to onDestroy. The cancel intent is still queued by super, but
	 * onHandleIntent does nothing with it.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		if (intent != null)
		{
			String action = intent.getAction();
			if (ACTION_CANCEL.equals(action))
			{
				cancelRequested = true;
				if (loadTask != null)
				{
					loadTask.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
				}
				if (expander != null)
				{
					expander.cancel();
				}
				stopSelf();
			}
		}
		return (super.onStartCommand(intent, flags, startId));
	}
}
