/*
 * Runs playlist work on the IntentService worker thread, one intent at a time: loading a playlist
 * file, expanding the current playlist with tracks from string-array resources, and saving it.
 * Each outcome is reported through LocalBroadcastManager broadcasts. Every status change goes
 * through setStatus, which also persists the status to SharedPreferences so the static queries can
 * read it from any component, even with no service running. The static sCurrentPlaylist is set
 * after a successful load or expand and is read by expand and save, so expanding needs a playlist
 * loaded or set first. Cancel intents are acted on in onStartCommand, on the main thread, so they
 * reach work already running.
 */
package com.mivorio.dev468896.app500418;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.support.v4.content.LocalBroadcastManager;
import android.text.format.DateUtils;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Podcast_1604903985_c4e76cd43a_PlaylistManager
		extends IntentService
{
	public Podcast_1604903985_c4e76cd43a_PlaylistManager()
	{
		// The name passed to IntentService names its worker thread.
		super("Podcast_1604903985_c4e76cd43a_PlaylistManager");
	}

	/**
	 * Static, so it outlives any one service instance. When it is null, an expand ends in
	 * ERROR_EXPANDING and a save ends in ERROR_SAVING.
	 */
	private static Playlist sCurrentPlaylist = null;

	public static final String ACTION_LOAD_PLAYLIST = "com.mivorio.dev468896.app500418.Podcast_1604903985_c4e76cd43a.PlaylistManager.action.LOAD";
	public static final String ACTION_SAVE_PLAYLIST = "com.mivorio.dev468896.app500418.Podcast_1604903985_c4e76cd43a.PlaylistManager.action.SAVE";
	public static final String ACTION_EXPAND_PLAYLIST = "com.mivorio.dev468896.app500418.Podcast_1604903985_c4e76cd43a.PlaylistManager.action.EXPAND";
	public static final String ACTION_CANCEL_PLAYLIST = "com.mivorio.dev468896.app500418.Podcast_1604903985_c4e76cd43a.PlaylistManager.action.CANCEL";

	static final String EXTRA_FILES_RES_ID = "com.mivorio.dev468896.app500418.PlaylistManager.extra.FILES_RES_ID";
	static final String EXTRA_TITLES_RES_ID = "com.mivorio.dev468896.app500418.PlaylistManager.extra.TITLES_RES_ID";
	static final String EXTRA_TYPES_RES_ID = "com.mivorio.dev468896.app500418.PlaylistManager.extra.TRACK_TYPES_RES_ID";
	static final String EXTRA_DESCRIPTIONS_RES_ID = "com.mivorio.dev468896.app500418.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	static final String EXTRA_FILENAME = "com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME";
	static final String EXTRA_PLAYLIST_ID = "com.mivorio.dev468896.app500418.PlaylistManager.extra.PLAYLIST_ID";
	/**
	 * Value is in milliseconds. Zero or a negative value disables the age check. When the extra is
	 * absent, the load path uses one day.
	 */
	static final String EXTRA_MAX_AGE = "com.mivorio.dev468896.app500418.PlaylistManager.extra.MAX_AGE_MILLISECS";
	static final String EXTRA_SAVE_AFTER = "com.mivorio.dev468896.app500418.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
	static final String EXTRA_STATUS = "com.mivorio.dev468896.app500418.PlaylistManager.extra.STATUS";

	public static final String BROADCAST_PLAYLIST_LOADED = "com.mivorio.dev468896.app500418.Podcast_1604903985_c4e76cd43a.PlaylistManager.broadcast.PLAYLIST_LOADED";
	public static final String BROADCAST_PLAYLIST_NOT_LOADED = "com.mivorio.dev468896.app500418.Podcast_1604903985_c4e76cd43a.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
	public static final String BROADCAST_PLAYLIST_SAVED = "com.mivorio.dev468896.app500418.Podcast_1604903985_c4e76cd43a.PlaylistManager.broadcast.PLAYLIST_SAVED";
	public static final String BROADCAST_PLAYLIST_EXPANDED = "com.mivorio.dev468896.app500418.Podcast_1604903985_c4e76cd43a.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
	public static final String BROADCAST_PLAYLIST_ERROR = "com.mivorio.dev468896.app500418.Podcast_1604903985_c4e76cd43a.PlaylistManager.broadcast.ERROR";

	/**
	 * Also serves as the action prefix returned by getActionPrefix, plus a trailing dot.
	 */
	private static final String PREFS_NAME = "com.mivorio.dev468896.app500418.Podcast_1604903985_c4e76cd43a.PlaylistManager";
	private static final String PREFS_STATUS = "STATUS";

	/**
	 * Volatile because the worker thread writes these in onHandleIntent, while onStartCommand and
	 * onDestroy read and change them on the main thread.
	 */
	private volatile Playlist.PlaylistLoader loadTask;
	private volatile Playlist.PlaylistExpander expandTask;
	private LocalBroadcastManager broadcaster;
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

	/**
	 * Set only by a cancel intent and never cleared in this class, so every later load or expand
	 * on this instance reports cancellation.
	 */
	private volatile boolean cancelled;

	static Intent createLoadIntent(Context context, String filename)
	{
		Intent intent = new Intent(ACTION_LOAD_PLAYLIST, null, context,
				Podcast_1604903985_c4e76cd43a_PlaylistManager.class);
		intent.putExtra(EXTRA_FILENAME, filename);
		// 0 disables the age check
		intent.putExtra(EXTRA_MAX_AGE, 0L);
		return intent;
	}
	
	/**
	 * Keeps the loader in loadTask so a cancel can reach it mid-load. If the loader ends cancelled
	 * or failed without an exception, no status is set here and null is returned, so the status
	 * stays at the caller's LOADING.
	 */
	private Playlist loadPlaylist(String fileName, long maxAgeMillis)
	{
		Playlist result = null;
		loadTask = new Playlist.PlaylistLoader();
		if (loadTask != null)
		{
			try
			{
				long loadTime = System.currentTimeMillis();

				loadTask.load(this, fileName);

				if (!(loadTask.isCancelled() || loadTask.isFailed()))
				{
					// Example: maxAgeMillis is 86400000 and the file's timestamp is 90000000 ms
					// before loadTime. The age of 90000000 is over the limit, so the result is
					// STALE and null. A timestamp in the future gives a negative age, which is
					// also stale.
					long age = loadTime - loadTask.timestamp;
					if (maxAgeMillis > 0 && (age < 0 || age > maxAgeMillis))
					{
						setStatus(PlaylistStatus.STALE);
						result = null;
					}
					else
					{
						result = loadTask.getPlaylist(this);
						setStatus(PlaylistStatus.FRESH);

						// AudioService is told before the caller sends its loaded broadcast.
						AudioService.onPlaylistLoaded(result);
					}
				}
			}
			catch (FileNotFoundException e)
			{
				// This catch must come before IOException, because FileNotFoundException is a
				// subclass of it.
				setStatus(PlaylistStatus.NOT_FOUND);
			}
			catch (IOException e)
			{
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}

		return result;
	}

	/**
	 * Reads the value written by setStatus. Returns UNKNOWN when no status has been stored yet.
	 */
	static PlaylistStatus readStatus(ContextWrapper context)
	{
		PlaylistStatus result = PlaylistStatus.UNKNOWN;

		SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		if (prefs != null && prefs.contains(PREFS_STATUS))
		{
			result = PlaylistStatus.valueOf(prefs.getString(PREFS_STATUS, PlaylistStatus.UNKNOWN.name()));
		}

		return result;
	}

	public static String getActionPrefix()

	{
		return PREFS_NAME + ".";
	}

	static void setCurrentPlaylist(Playlist current)
	{
		sCurrentPlaylist = current;
	}

	/**
	 * A null or empty filename, or an IOException from the loader, ends in ERROR_SAVING plus an
	 * error broadcast. Only a completed save sets SAVED and sends the saved broadcast.
	 */
	private void savePlaylist(Playlist list, String filename)
	{
		if (list != null && filename != null && !"".equals(filename))
		{
			setStatus(PlaylistStatus.SAVING);
			loadTask = new Playlist.PlaylistLoader(list);
			if (loadTask != null)
			{
				try
				{
					loadTask.save(this, filename);

					setStatus(PlaylistStatus.SAVED);
					broadcastSaved(filename);
					return;
				}
				catch (IOException e)
				{
					e.printStackTrace();
				}
			}
			else
			{
				return;
			}
		}

		setStatus(PlaylistStatus.ERROR_SAVING);
		broadcastError(filename, null);
	}

	/**
	 * Updates the field, which goes into broadcast extras, and the preference, which the static
	 * queries read. commit() writes synchronously, so a readStatus call made after this returns
	 * sees the new value.
	 */
	private void setStatus(PlaylistStatus value)
	{
		status = value;
		saveStatusValue(PREFS_STATUS, value);
	}

	private void broadcastSaved(String filename)
	{
		Intent intent = new Intent();
		intent.setAction(BROADCAST_PLAYLIST_SAVED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);

		intent.putExtra(EXTRA_FILENAME, filename);

		// broadcast our message
		broadcaster.sendBroadcast(intent);
	}

	private void saveStatusValue(String key, PlaylistStatus value)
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

	/**
	 * The status extra is taken from the field, so callers call setStatus first. The filename and
	 * playlist id are added only when they are non-null.
	 */
	private void broadcastError(String filename, String playlistId)
	{
		Intent intent = new Intent();
		intent.setAction(BROADCAST_PLAYLIST_ERROR);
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

		// broadcast our message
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
		// Every broadcast method depends on this, and onCreate runs before any intent is handled.
		broadcaster = LocalBroadcastManager.getInstance(this);
	}

	/**
	 * While a save is in progress, the loader is not marked cancelled. A pending or running
	 * expander is cancelled.
	 */
	@Override
	public void onDestroy()
	{
		if (status != PlaylistStatus.SAVING)
		{
			if (loadTask != null && (loadTask.isPending() || loadTask.isRunning()))
			{
				loadTask.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
			}
		}
		if (expandTask != null)
		{
			if (expandTask.isPending() || expandTask.isRunning())
			{
				expandTask.cancel();
			}
		}
		super.onDestroy();
	}

	@Override
	protected void onHandleIntent(Intent intent)
	{
		if (intent != null)
		{
			final String action = intent.getAction();
			if (ACTION_LOAD_PLAYLIST.equals(action))
			{
				// Set before validating the filename, so isLoadingOrExpanding is true for the
				// whole load.
				setStatus(PlaylistStatus.LOADING);
				final String fileName = intent.getStringExtra(EXTRA_FILENAME);
				final long maxAge = intent.getLongExtra(EXTRA_MAX_AGE,
						DateUtils.DAY_IN_MILLIS);

				if (fileName != null && !"".equals(fileName))
				{
					Playlist playlist = loadPlaylist(fileName, maxAge);

					// Checked after loading, so a cancel wins even when a playlist came back. In
					// that case it is not published.
					if (cancelled
							|| (loadTask != null && loadTask.isCancelled())
							|| (expandTask != null && expandTask.isCancelled()))
					{
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(fileName, null);
					}
					else if (playlist != null)
					{
						if (playlist != null)
						{
							Intent loadedIntent = new Intent();
							loadedIntent.setAction(BROADCAST_PLAYLIST_LOADED);
							loadedIntent.addCategory(Intent.CATEGORY_DEFAULT);

							// Published before sending, so receivers that call getCurrentPlaylist
							// see the new playlist.
							sCurrentPlaylist = playlist;

							loadedIntent.putExtra(EXTRA_FILENAME, fileName);
							loadedIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);

							// broadcast our message
							broadcaster.sendBroadcast(loadedIntent);
						}
					}
					else
					{
						Intent loadedIntent = new Intent();
						loadedIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
						loadedIntent.addCategory(Intent.CATEGORY_DEFAULT);

						// The status tells receivers why the load failed: STALE, NOT_FOUND,
						// ERROR_LOADING, or LOADING when the loader failed or was cancelled
						// without an exception.
						loadedIntent.putExtra(EXTRA_STATUS, status.name());
						loadedIntent.putExtra(EXTRA_FILENAME, fileName);

						// broadcast our message
						broadcaster.sendBroadcast(loadedIntent);
					}
				}
				else
				{
					// Reached when the filename extra is missing or empty.
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(fileName, null);
				}
			}
			else if (ACTION_EXPAND_PLAYLIST.equals(action))
			{
				setStatus(PlaylistStatus.EXPANDING);
				Playlist current = sCurrentPlaylist;
				if (current != null)
				{
					String playlistId = current.id;
					Playlist playlist = null;
					// A missing resource-id extra reads as 0.
					int fileListResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
					int titlesListResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
					int descListResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
					int typesListResId = intent.getIntExtra(EXTRA_TYPES_RES_ID, 0);
					String filename = intent.getStringExtra(EXTRA_FILENAME);
					boolean saveAfter = false;
					// A null filename passes this check, so saveAfter is still read. savePlaylist
					// then rejects the null name and sets ERROR_SAVING.
					if (!"".equals(filename))
					{
						saveAfter = intent.getBooleanExtra(EXTRA_SAVE_AFTER, false);
					}

					if (cancelled)
					{
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, current.id);
						return;
					}
					else if (current != null)
					{
						Resources resources = getResources();
						if (resources != null)
						{
							// The expander starts with the current playlist's id and title, takes
							// its other metadata, and builds a new playlist from the four resource
							// arrays.
							expandTask = new Playlist.PlaylistExpander(current.id, current.title);
							if (expandTask != null)
							{
								String[] fileList = resources.getStringArray(fileListResId);
								String[] pageTitles = resources.getStringArray(titlesListResId);
								String[] descriptions = resources.getStringArray(descListResId);
								String[] trackTypes = resources.getStringArray(typesListResId);
								expandTask.author = (current.author);
								expandTask.imageUrl = (current.imageUrl);
								expandTask.description = (current.description);
								expandTask.link = (current.link);
								expandTask.activityClassName = (current.activityClassName);
								playlist = expandTask.addTracks(fileList, pageTitles, descriptions, trackTypes).build();
							}
						}
					}

					// Cancellation is checked after the build, so a cancelled expander discards
					// its playlist.
					if (expandTask != null && expandTask.isCancelled())
					{
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlistId);
					}
					else if (playlist != null)
					{
						setStatus(PlaylistStatus.EXPANDED);

						// Receives current, the playlist the expansion started from.
						// sCurrentPlaylist is replaced just below.
						AudioService.onPlaylistExpanded(current);

						// inform listeners
						if (playlist != null)
						{
							Intent loadedIntent = new Intent();
							loadedIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
							loadedIntent.addCategory(Intent.CATEGORY_DEFAULT);

							sCurrentPlaylist = playlist;

							loadedIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);

							// broadcast our message
							broadcaster.sendBroadcast(loadedIntent);
						}

						// Runs on the same worker thread after the expanded broadcast, moving the
						// status through SAVING to SAVED or ERROR_SAVING.
						if (saveAfter)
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
					// No playlist is loaded, so there is nothing to expand.
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				}
			}
			else if (ACTION_SAVE_PLAYLIST.equals(action))
			{
				setStatus(PlaylistStatus.SAVING);
				savePlaylist(sCurrentPlaylist, intent.getStringExtra(EXTRA_FILENAME));
			}
			else if (ACTION_CANCEL_PLAYLIST.equals(action))
			{
				// service is stopped in onStartCommand
			}
		}
	}

	/**
	 * Runs on the main thread before the intent is queued, so a cancel reaches a load or expand
	 * that is running now instead of waiting behind it. The cancel intent is still queued
	 * afterwards, and its branch in onHandleIntent does nothing.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		if (intent != null && ACTION_CANCEL_PLAYLIST.equals(intent.getAction()))
		{
			cancelled = true;

			if (loadTask != null)
			{
				loadTask.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
			}
			if (expandTask != null)
			{
				expandTask.cancel();
			}

			stopSelf();
		}
		return super.onStartCommand(intent, flags, startId);
	}
}
