/*
 * Runs playlist work on a background worker: loading a saved file, expanding the current playlist
 * from string-array resources, and saving it. A single static current playlist carries data from
 * one intent to the next, so EXPAND and SAVE depend on an earlier LOAD or on setCurrentPlaylist.
 * Each status change is committed to private shared preferences, which lets the static readStatus
 * helpers report progress to other components. Outcomes go out as local broadcasts carrying the
 * filename, the playlist id or the status name. CANCEL is caught in onStartCommand on the main
 * thread, so it can flag the volatile loader, expander and cancelled fields while a queued intent
 * is still running.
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

public class Audio409694_PlaylistManager extends IntentService
{
	/**
	 * Prefix for every extra key, both on incoming intents and on outgoing broadcasts.
	 */
	private static final String extraPrefix = "com.mivorio.dev468896.app500418.PlaylistManager.extra.";
	public static String getActionPrefix() { return "com.mivorio.dev468896.app500418.Audio409694.PlaylistManager."; }
	private LocalBroadcastManager broadcastManager;
	/**
	 * Static, so it outlives this service instance, which the framework destroys once its queue is
	 * empty.
	 */
	private static Playlist currentPlaylist;
	/**
	 * Written on the main thread by onStartCommand and read on the worker thread, hence volatile.
	 */
	private volatile boolean cancelled;
	private volatile PlaylistLoader loader;
	private volatile PlaylistExpander expander;

	/**
	 * Mirrors the last value written by setStatus and is sent as the STATUS extra in broadcasts.
	 */
	private volatile PlaylistStatus playlistStatus = PlaylistStatus.UNKNOWN;

	public Audio409694_PlaylistManager()
	{
		super("Audio409694_PlaylistManager");
	}

	// Loads a previously saved playlist file.
	static Intent createLoadIntent(final Context ctx, final String filename)
	{
		// A max age of 0 turns off the staleness check in loadPlaylist, whereas a LOAD intent
		// without this extra defaults to one day.
		Intent intent = new Intent("com.mivorio.dev468896.app500418.Audio409694.PlaylistManager.action.LOAD", null,
								   ctx, Audio409694_PlaylistManager.class);
		intent.putExtra(extraPrefix + "FILENAME", filename);
		intent.putExtra(extraPrefix + "MAX_AGE_MILLISECS", 0L);
		return intent;
	}

	/**
	 * Returns null when the file is missing, unreadable or stale, or when the loader reports
	 * cancelled or failed. In the last two cases no status is set, so the caller's LOADING
	 * remains.
	 */
	private Playlist loadPlaylist(final String filename, final long timeoutInMillisecs)
	{
		Playlist playlist = null;
		loader = new PlaylistLoader();
		if (loader != null)
		{
			try
			{
				// The time is taken before loading, so the file's age is measured from the moment
				// of the request.
				final long now = System.currentTimeMillis();
				loader.load(this, filename);
				if (loader.isCancelled() || loader.isFailed())
				{
				}
				else
				{
					// With a timeout of 86,400,000 and a timestamp 90,000,000 ms before now, the
					// age exceeds the limit and the file is STALE. A negative age, meaning a
					// timestamp in the future, is also stale. A timeout of 0 accepts any age.
					final long loadedAgeMillisecs = now - loader.timestamp;
					if (timeoutInMillisecs > 0L &&
						(loadedAgeMillisecs < 0L ||
						 loadedAgeMillisecs > timeoutInMillisecs))
					{
						setStatus(PlaylistStatus.STALE);                // playlist file is too old
					}
					else
					{
						playlist = loader.getPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
						// AudioService is told before onHandleIntent sends the PLAYLIST_LOADED
						// broadcast.
						AudioService.onPlaylistLoaded(playlist);
					}
				}
			}
			catch (FileNotFoundException ex)
			{
				setStatus(PlaylistStatus.NOT_FOUND);
			}
			catch (IOException ex)
			{
				ex.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		return playlist;
	}

	/**
	 * commit writes synchronously, so readStatus in another component sees the new value as soon
	 * as this returns.
	 */
	private void setStatus(PlaylistStatus status)
	{
		playlistStatus = status;
		putStatusPref("STATUS", playlistStatus);
	}

	private void putStatusPref(String prefName, PlaylistStatus status)
	{
		SharedPreferences pref = getSharedPreferences("com.mivorio.dev468896.app500418.Audio409694.PlaylistManager", MODE_PRIVATE);
		if (pref != null)
		{
			SharedPreferences.Editor editor = pref.edit();
			if (editor != null)
			{
				editor.putString(prefName, status.name());
				editor.commit();
			}
		}
	}

	/**
	 * Gives UNKNOWN if no status was ever stored. valueOf throws if the stored string names no
	 * constant.
	 */
	static PlaylistStatus readStatus(ContextWrapper ctx)
	{
		PlaylistStatus statusToReturn = PlaylistStatus.UNKNOWN;
		SharedPreferences pref = ctx.getSharedPreferences("com.mivorio.dev468896.app500418.Audio409694.PlaylistManager", MODE_PRIVATE);
		if (pref != null)
			if (pref.contains("STATUS"))
				statusToReturn = PlaylistStatus.valueOf(pref.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
		return statusToReturn;
	}

	@Override
	public void onDestroy()
	{
		// A save in progress is left to finish, while a pending or running load is marked
		// cancelled.
		if ((playlistStatus != PlaylistStatus.SAVING) &&
			loader != null &&
			(loader.isPending() || loader.isRunning()))
		{
			loader.state = LoaderState.CANCELLED;
		}
		if (expander != null && (expander.isPending() || expander.isRunning()))
			expander.cancel();
		super.onDestroy();
	}

	// NOT executed on UI thread
	@Override
	protected void onHandleIntent(Intent intent)
	{
		if (intent != null)
		{
			final String action = intent.getAction();
			if ("com.mivorio.dev468896.app500418.Audio409694.PlaylistManager.action.LOAD".equals(action))
			{
				// LOADING is stored first, so isLoadingOrExpanding is true for the whole load.
				setStatus(PlaylistStatus.LOADING);
				final String filename = intent.getStringExtra(extraPrefix + "FILENAME");
				// 24 × 60 × 60 × 1000 = 86,400,000 ms, one day.
				final long timeoutInMillisecs = intent.getLongExtra(extraPrefix + "MAX_AGE_MILLISECS",
																	24L * 60L * 60L * 1000L);
				if (filename == null || "".equals(filename))
				{
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				}
				else
				{
					Playlist playlist = loadPlaylist(filename, timeoutInMillisecs);
					// Checked after loading returns, because a CANCEL arriving mid-load only sets
					// flags. Cancellation wins even if a playlist came back.
					if (cancelled ||
						(loader != null && loader.isCancelled()) ||
						(expander != null && expander.isCancelled()))
					{
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
					}
					else
					{
						if (playlist != null)
						{
							if (playlist != null)
							{
								Intent broadcastIntent = new Intent();
								broadcastIntent.setAction("com.mivorio.dev468896.app500418.Audio409694.PlaylistManager.broadcast.PLAYLIST_LOADED");
								broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
								// Stored before sending, so receivers can read it through
								// getCurrentPlaylist.
								currentPlaylist = playlist;
								broadcastIntent.putExtra(extraPrefix + "FILENAME", filename);
								broadcastIntent.putExtra(extraPrefix + "PLAYLIST_ID", playlist.id);
								broadcastManager.sendBroadcast(broadcastIntent);
							}
						}
						else
						{
							Intent broadcastIntent = new Intent();
							broadcastIntent.setAction("com.mivorio.dev468896.app500418.Audio409694.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
							broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
							// Tells receivers why, e.g. STALE, NOT_FOUND, ERROR_LOADING, or
							// LOADING when the loader failed without setting a status.
							broadcastIntent.putExtra(extraPrefix + "STATUS", playlistStatus.name());
							broadcastIntent.putExtra(extraPrefix + "FILENAME", filename);
							broadcastManager.sendBroadcast(broadcastIntent);
						}
						return;
					}
				}
			}
			else if ("com.mivorio.dev468896.app500418.Audio409694.PlaylistManager.action.EXPAND".equals(action))
			{
				setStatus(PlaylistStatus.EXPANDING);
				
				Playlist playlist = currentPlaylist;
				Playlist expandedPlaylist = null;
				if (playlist != null)
				{
					final String playlistId = playlist.id;
					// Four parallel string-array resource ids that supply the added tracks.
					final int filesResId = intent.getIntExtra(extraPrefix + "FILES_RES_ID", 0);
					final int titlesResId = intent.getIntExtra(extraPrefix + "TITLES_RES_ID", 0);
					final int descriptionsResId = intent.getIntExtra(extraPrefix + "DESCRIPTIONS_RES_ID", 0);
					final int trackTypesResId = intent.getIntExtra(extraPrefix + "TRACK_TYPES_RES_ID", 0);
					final String filename = intent.getStringExtra(extraPrefix + "FILENAME");
					// Saving needs both the flag and a filename other than "".
					final boolean saveAfterExpanding =
						!"".equals(filename) &&
						intent.getBooleanExtra(extraPrefix + "SAVE_AFTER_EXPANDING", false);

					if (cancelled) // expanding was skipped because of cancellation
					{
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlist.id);
						return;
					}
					else
					{
						if (playlist != null)
						{
							Resources res = getResources();
							if (res != null)
							{
								// The expander takes the current playlist's id, title and
								// metadata, so the built playlist keeps them.
								expander = new PlaylistExpander(playlist.id, playlist.title);
								if (expander != null)
								{
									String[] files = res.getStringArray(filesResId);
									String[] titles = res.getStringArray(titlesResId);
									String[] descriptions = res.getStringArray(descriptionsResId);
									String[] trackTypes = res.getStringArray(trackTypesResId);
									expander.description = playlist.description;
									expander.imageUrl = playlist.imageUrl;
									expander.author = playlist.author;
									expander.link = playlist.link;
									expander.activityClassName = playlist.activityClassName;
									expandedPlaylist = expander.addTracks(files, titles, descriptions, trackTypes).build();
								}
							}
						}
					}

					// The expander can be cancelled from onStartCommand while addTracks is
					// running.
					if (expander != null && expander.isCancelled())
					{
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlistId);
					}
					else if (expandedPlaylist != null)
					{
						setStatus(PlaylistStatus.EXPANDED);
						// AudioService gets the playlist as it was before expansion.
						// currentPlaylist is replaced by the expanded one just below.
						AudioService.onPlaylistExpanded(playlist);
						if (expandedPlaylist != null)
						{
							Intent broadcastIntent = new Intent();
							broadcastIntent.setAction("com.mivorio.dev468896.app500418.Audio409694.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
							broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
							currentPlaylist = expandedPlaylist;
							broadcastIntent.putExtra(extraPrefix + "PLAYLIST_ID", expandedPlaylist.id);
							broadcastManager.sendBroadcast(broadcastIntent);
						}
						// Saving comes after the EXPANDED broadcast and moves the status on to
						// SAVED or ERROR_SAVING.
						if (saveAfterExpanding)
							savePlaylist(expandedPlaylist, filename);
					}
					else
					{
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, playlistId);
					}
				}
				else
				{
					// Nothing has been loaded or set yet, so there is nothing to expand.
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				}
			}
			else if ("com.mivorio.dev468896.app500418.Audio409694.PlaylistManager.action.SAVE".equals(action))
			{
				setStatus(PlaylistStatus.SAVING);
				savePlaylist(currentPlaylist, intent.getStringExtra(extraPrefix + "FILENAME"));
			}
			else if ("com.mivorio.dev468896.app500418.Audio409694.PlaylistManager.action.CANCEL".equals(action))
			{
				// handled in onStartCommand()
			}
		}
	}

	/**
	 * A null playlist, a null or empty filename, or an IOException all end in ERROR_SAVING plus an
	 * error broadcast. Only success returns early.
	 */
	private void savePlaylist(Playlist playlist, String filename)
	{
		if (playlist != null && filename != null && !"".equals(filename))
		{
			setStatus(PlaylistStatus.SAVING);
			// Replacing loader with a saving one matters for onDestroy, which leaves it alone
			// while the status is SAVING.
			loader = new PlaylistLoader(playlist);
			if (loader == null)
				return;
			try
			{
				loader.save(this, filename);
				setStatus(PlaylistStatus.SAVED);
				broadcastPlaylistSaved(filename);
				return;
			}
			catch (IOException ex)
			{
				ex.printStackTrace();
			}
		}
		setStatus(PlaylistStatus.ERROR_SAVING);
		broadcastError(filename, null);
	}

	private void broadcastPlaylistSaved(String filename)
	{
		Intent broadcastIntent = new Intent();
		broadcastIntent.setAction("com.mivorio.dev468896.app500418.Audio409694.PlaylistManager.broadcast.PLAYLIST_SAVED");
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		broadcastIntent.putExtra(extraPrefix + "FILENAME", filename);
		broadcastManager.sendBroadcast(broadcastIntent);
	}

	/**
	 * Sends the current status along with whichever of filename and playlist id is non-null.
	 */
	private void broadcastError(String filename, String playlistId)
	{
		Intent broadcastIntent = new Intent();
		broadcastIntent.setAction("com.mivorio.dev468896.app500418.Audio409694.PlaylistManager.broadcast.ERROR");
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		broadcastIntent.putExtra(extraPrefix + "STATUS", playlistStatus.name());
		if (filename != null)
			broadcastIntent.putExtra(extraPrefix + "FILENAME", filename); // requested filename if there was an error loading or saving
		if (playlistId != null)
			broadcastIntent.putExtra(extraPrefix + "PLAYLIST_ID", playlistId); // current playlist ID if there was an error expanding
		broadcastManager.sendBroadcast(broadcastIntent);
	}

	/**
	 * Runs on the main thread before the intent is queued, so CANCEL takes effect at once. The
	 * intent still goes to super and later reaches onHandleIntent, which ignores it.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		if (intent != null)
		{
			final String action = intent.getAction();
			if ("com.mivorio.dev468896.app500418.Audio409694.PlaylistManager.action.CANCEL".equals(action))
			{
				cancelled = true;
				if (loader != null)
					loader.state = LoaderState.CANCELLED;
				if (expander != null)
					expander.cancel();
				stopSelf();
			}
		}
		return super.onStartCommand(intent, flags, startId);
	}

	static Playlist getCurrentPlaylist()
	{
		return currentPlaylist;
	}
	static void setCurrentPlaylist(Playlist playlist)
	{
		currentPlaylist = playlist;
	}

	/**
	 * Reads the persisted status, so any ContextWrapper can call it without a reference to the
	 * running service.
	 */
	static boolean isLoadingOrExpanding(ContextWrapper ctx)
	{
		PlaylistStatus status = readStatus(ctx);
		return (status == PlaylistStatus.LOADING ||
				status == PlaylistStatus.EXPANDING);
	}

	static boolean isExpanding(ContextWrapper ctx)
	{
		return readStatus(ctx) == PlaylistStatus.EXPANDING;
	}

	static boolean isSavingOrExpanding(ContextWrapper ctx)
	{
		PlaylistStatus status = readStatus(ctx);
		return (status == PlaylistStatus.SAVING ||
				status == PlaylistStatus.EXPANDING);
	}

	@Override
	public void onCreate()
	{
		super.onCreate();
		// Created before any onHandleIntent call, which needs it for every broadcast.
		broadcastManager = LocalBroadcastManager.getInstance(this);
	}

}
