/*
 * Runs playlist work on the IntentService worker thread: it loads a playlist from a file, expands
 * the current playlist with tracks from string-array resources, and saves it. Each step records a
 * PlaylistStatus in a volatile field and in private SharedPreferences, so the static helpers can
 * report progress from any Context. Results go out as local broadcasts carrying the filename, the
 * playlist id or the status name. The loaded or expanded playlist is kept in the static
 * currentPlaylist, and later EXPAND and SAVE requests work on it. A CANCEL intent is acted on in
 * onStartCommand, where it sets a flag and cancels the active loader or expander; onHandleIntent
 * checks these once the work step returns.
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

public class Audio409701_PlaylistManager extends IntentService
{
	private static final String EXTRA_PREFIX = "com.mivorio.dev468896.app500418.PlaylistManager.extra.";
	/**
	 * Base for every action and broadcast name below; the static initializers call it, so it must
	 * not depend on instance state.
	 */
	public static String getActionPrefix()
	{
		return "com.mivorio.dev468896.app500418.Audio409701.PlaylistManager.";
	}

	/**
	 * Preferences file holding the single STATUS_KEY entry that putStatusPref writes and
	 * readStatus reads.
	 */
	private static final String PREFS_NAME = "com.mivorio.dev468896.app500418.Audio409701.PlaylistManager";
	private static final String ACTION_CANCEL = getActionPrefix() + "action.CANCEL";
	private static final String ACTION_EXPAND = getActionPrefix() + "action.EXPAND";
	private static final String ACTION_LOAD = getActionPrefix() + "action.LOAD";
	private static final String ACTION_SAVE = getActionPrefix() + "action.SAVE";
	private static final String BROADCAST_PREFIX = getActionPrefix() + "broadcast.";
	private static final String BROADCAST_ERROR = BROADCAST_PREFIX + "ERROR";
	private static final String BROADCAST_EXPANDED = BROADCAST_PREFIX + "PLAYLIST_EXPANDED";
	private static final String BROADCAST_LOADED = BROADCAST_PREFIX + "PLAYLIST_LOADED";
	private static final String BROADCAST_NOT_LOADED = BROADCAST_PREFIX + "PLAYLIST_NOT_LOADED";
	private static final String BROADCAST_SAVED = BROADCAST_PREFIX + "PLAYLIST_SAVED";
	private static final String EXTRA_DESCRIPTIONS_RES_ID = EXTRA_PREFIX + "DESCRIPTIONS_RES_ID";
	private static final String EXTRA_FILENAME = EXTRA_PREFIX + "FILENAME";
	private static final String EXTRA_FILES_RES_ID = EXTRA_PREFIX + "FILES_RES_ID";
	private static final String EXTRA_MAX_AGE_MILLISECS = EXTRA_PREFIX + "MAX_AGE_MILLISECS";
	private static final String EXTRA_PLAYLIST_ID = EXTRA_PREFIX + "PLAYLIST_ID";
	private static final String EXTRA_SAVE_AFTER_EXPANDING = EXTRA_PREFIX + "SAVE_AFTER_EXPANDING";
	private static final String EXTRA_STATUS = EXTRA_PREFIX + "STATUS";
	private static final String EXTRA_TITLES_RES_ID = EXTRA_PREFIX + "TITLES_RES_ID";
	private static final String EXTRA_TRACK_TYPES_RES_ID = EXTRA_PREFIX + "TRACK_TYPES_RES_ID";

	private static final String STATUS_KEY = "STATUS";
	/**
	 * Static, so it outlives each service instance: set by a successful LOAD, replaced by EXPAND,
	 * and read by EXPAND and SAVE.
	 */
	private static Playlist currentPlaylist;
	/**
	 * Written on the main thread by onStartCommand and read on the worker thread. Nothing here
	 * resets it, so once set it stays set for this instance.
	 */
	private volatile boolean cancelled;
	private LocalBroadcastManager broadcaster;
	/**
	 * Mirrors the last value passed to setStatus; broadcastError and the NOT_LOADED broadcast send
	 * its name.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	/**
	 * The loader and expander hold the job in progress, so onStartCommand and onDestroy can cancel
	 * it from another thread.
	 */
	private volatile Playlist.PlaylistExpander expander;
	private volatile Playlist.PlaylistLoader loader;
	

	public Audio409701_PlaylistManager()
	{
		super("Audio409701_PlaylistManager");
	}

	/**
	 * Sets a max age of 0, which turns off the staleness check. An intent without this extra gets
	 * the 24-hour default in onHandleIntent.
	 */
	static Intent createLoadIntent(Context context, String filename)
	{
		final Intent intent = new Intent(ACTION_LOAD, null, context, Audio409701_PlaylistManager.class);

		intent.putExtra(EXTRA_FILENAME, filename);
		intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);

		return intent;
	}

	/**
	 * Returns null when the playlist is stale, not found, unreadable, cancelled or failed. In the
	 * last two cases the status is not changed here, so it stays LOADING.
	 */
	private Playlist loadPlaylist(String filename, long maxAgeMilliSecs)
	{
		Playlist playlist = null;
		loader = new Playlist.PlaylistLoader();
		
		if (loader != null)
		{
			try
			{
				// Taken before load(), so time spent opening does not count toward the age.
				long now = System.currentTimeMillis();
				loader.load(this, filename);

				if (!loader.isCancelled() && !loader.isFailed())
				{
					long age = now - loader.timestamp;

					// A max age of 0 or less skips this check. With 86,400,000 (24 h), an age of
					// 90,000,000 or any negative age (loader.timestamp later than now) gives STALE.
					if (maxAgeMilliSecs > 0L && (age < 0 || age > maxAgeMilliSecs))
					{
						setStatus(PlaylistStatus.STALE);
						return null;
					}

					playlist = loader.getPlaylist(this);
					setStatus(PlaylistStatus.FRESH);
					// AudioService is told before onHandleIntent sends the LOADED broadcast.
					AudioService.onPlaylistLoaded(playlist);
				}

				return playlist;
			}
			catch (FileNotFoundException fex)
			{
				// This catch must come before the IOException catch because FileNotFoundException
				// is a subclass of IOException.
				setStatus(PlaylistStatus.NOT_FOUND);
			}
			catch (IOException iex)
			{
				iex.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}

		return playlist;
	}

	/**
	 * Reads the stored preference rather than the instance field, so it works from any Context
	 * even when no service instance exists; it gives UNKNOWN when nothing has been stored yet.
	 */
	static PlaylistStatus readStatus(ContextWrapper ctx)
	{
		PlaylistStatus result = PlaylistStatus.UNKNOWN;
		final SharedPreferences prefs = ctx.getSharedPreferences(PREFS_NAME, MODE_PRIVATE);

		if (prefs != null && prefs.contains(STATUS_KEY))
			result = PlaylistStatus.valueOf(prefs.getString(STATUS_KEY, PlaylistStatus.UNKNOWN.name()));

		return result;
	}

	static void setCurrentPlaylist(Playlist playlist)
	{
		currentPlaylist = playlist;
	}

	/**
	 * Only a successful save returns early. A null playlist, a null or empty filename, or an
	 * IOException all fall through to ERROR_SAVING and an error broadcast.
	 */
	private void savePlaylist(Playlist playlist, String filename)
	{
		if (playlist != null && (filename != null) && !("".equals(filename)))
		{
			setStatus(PlaylistStatus.SAVING);
			loader = new Playlist.PlaylistLoader(playlist);

			if (loader == null)
				return;

			try
			{
				loader.save(this, filename);
				setStatus(PlaylistStatus.SAVED);
				// The status is set first, so a receiver that calls readStatus on this broadcast
				// already sees SAVED.
				broadcastPlaylistSaved(filename);

				return;
			}
			catch (IOException iex)
			{
				iex.printStackTrace();
			}
		}

		setStatus(PlaylistStatus.ERROR_SAVING);
		broadcastError(filename, null);
	}

	/**
	 * commit() writes synchronously, so readers using readStatus see the new status once this
	 * returns.
	 */
	private void setStatus(PlaylistStatus status)
	{
		this.status = status;
		putStatusPref(STATUS_KEY, status);
	}

	private void broadcastPlaylistSaved(String filename)
	{
		final Intent intent = new Intent();
		intent.setAction(Audio409701_PlaylistManager.BROADCAST_SAVED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);

		intent.putExtra(EXTRA_FILENAME, filename);
		broadcaster.sendBroadcast(intent);
	}

	private void putStatusPref(String prefName, PlaylistStatus prefValue)
	{
		final SharedPreferences prefs = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
		if (prefs != null)
		{
			SharedPreferences.Editor ed = prefs.edit();

			if (ed != null)
			{
				ed.putString(prefName, prefValue.name());
				ed.commit();
			}
		}
	}

	private void broadcastError(String filename, String playlistId)
	{
		final Intent intent = new Intent();
		intent.setAction(Audio409701_PlaylistManager.BROADCAST_ERROR);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		// The status name tells receivers which step failed, for example ERROR_SAVING or
		// CANCELLED_LOADING.
		intent.putExtra(EXTRA_STATUS, status.name());
		if (filename != null)
			intent.putExtra(EXTRA_FILENAME, filename);
		if (playlistId != null)
			intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);

		broadcaster.sendBroadcast(intent);
	}


	static Playlist getCurrentPlaylist()
	{
		return currentPlaylist;
	}

	static boolean isExpanding(ContextWrapper ctx)
	{
		return (readStatus(ctx) == PlaylistStatus.EXPANDING);
	}

	static boolean isLoadingOrExpanding(ContextWrapper ctx)
	{
		final PlaylistStatus status = readStatus(ctx);
		// EXPANDING counts as loading, and also as saving in isSavingOrExpanding().
		return (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING);
	}

	static boolean isSavingOrExpanding(ContextWrapper ctx)
	{
		final PlaylistStatus status = readStatus(ctx);
		return (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING);
	}

    @Override
	public void onCreate()
	{
		super.onCreate();
		 
		// Every broadcast method uses broadcaster, and the framework runs onCreate before any
		// intent is handled.
		broadcaster = LocalBroadcastManager.getInstance(this);
	}

	@Override
	public void onDestroy()
	{
		// A loader used for saving is not marked cancelled, so a save in progress is left to
		// finish.
		if (status != PlaylistStatus.SAVING && loader != null && (loader.isPending() || loader.isRunning()))
			loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;

		if (expander != null && (expander.isPending() || expander.isRunning()))
			expander.cancel();

		super.onDestroy();
	}

	/**
	 * Handles the LOAD, EXPAND and SAVE actions on the current playlist; CANCEL is handled in
	 * onStartCommand. Results are sent as local broadcasts (PLAYLIST_LOADED, PLAYLIST_NOT_LOADED,
	 * PLAYLIST_EXPANDED, PLAYLIST_SAVED or ERROR).
	 */
	@Override
	protected void onHandleIntent(Intent intent)
	{
		Playlist expandedPlaylist;

		if (intent != null)
		{
			final String action = intent.getAction();

			if (ACTION_LOAD.equals(action))
			{
				setStatus(PlaylistStatus.LOADING);

				final String filename = intent.getStringExtra(EXTRA_FILENAME);
				// Defaults to 86,400,000 ms (24 h) when the extra is absent; createLoadIntent
				// passes 0 instead.
				final long maxAge = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 24 * 60 * 60 * 1000);

				if (filename == null || "".equals(filename))
				{
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
					return;
				}

				final Playlist playlist = loadPlaylist(filename, maxAge);
				// Checked after the load, so a cancel that arrives mid-load drops even a good
				// result.
				if (cancelled
						|| (loader != null && loader.isCancelled())
						|| (expander != null && expander.isCancelled()))
				{
					setStatus(PlaylistStatus.CANCELLED_LOADING);
					broadcastError(filename, null);
					return;
				}
				
				if (playlist != null)
				{
					if (playlist != null)
					{
						final Intent broadcast = new Intent();
						broadcast.setAction(Audio409701_PlaylistManager.BROADCAST_LOADED);
						broadcast.addCategory(Intent.CATEGORY_DEFAULT);
						// currentPlaylist is updated before sending, so receivers that call
						// getCurrentPlaylist get the new playlist.
						Audio409701_PlaylistManager.currentPlaylist = playlist;
						broadcast.putExtra(EXTRA_FILENAME, filename);
						broadcast.putExtra(EXTRA_PLAYLIST_ID, playlist.id);

						broadcaster.sendBroadcast(broadcast);
					}

					return;
				}

				// Reached when loadPlaylist returned null without a cancel: STALE, NOT_FOUND,
				// ERROR_LOADING, or a failed loader that left the status at LOADING.
				final Intent broadcast = new Intent();
				broadcast.setAction(Audio409701_PlaylistManager.BROADCAST_NOT_LOADED);
				broadcast.addCategory(Intent.CATEGORY_DEFAULT);
				broadcast.putExtra(EXTRA_STATUS, status.name());
				broadcast.putExtra(EXTRA_FILENAME, filename);

				broadcaster.sendBroadcast(broadcast);
			}
			else if (ACTION_EXPAND.equals(action))
			{
				setStatus(PlaylistStatus.EXPANDING);
				// Expansion builds on currentPlaylist; a null shell goes straight to
				// ERROR_EXPANDING with a null id.
				Playlist shell = Audio409701_PlaylistManager.currentPlaylist;
				String oldPlaylistId = null;

				if (shell != null)
				{
					oldPlaylistId = shell.id;
					int descrResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
					int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
					int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
					int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
					String filename = intent.getStringExtra(EXTRA_FILENAME);
					// A save needs the extra set to true and a filename other than "". A null
					// filename still gets through here, and savePlaylist then reports
					// ERROR_SAVING.
					boolean saveAfterExpanding = ("".equals(filename)) ? false : intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);

					expandedPlaylist = null;

					if (cancelled)
					{
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, shell.id);
						return;
					}
					else if (shell != null)
					{
						Resources res = getResources();

						if (res != null)
						{
							// The expander starts from the shell's id and title, copies its other
							// fields, and adds tracks from four parallel arrays.
							expander = new Playlist.PlaylistExpander(shell.id, shell.title);

							if (expander != null)
							{
								final String[] files = res.getStringArray(filesResId);
								final String[] titles = res.getStringArray(titlesResId);
								final String[] descriptions = res.getStringArray(descrResId);
								final String[] x_track_types = res.getStringArray(trackTypesResId);

								expander.author = shell.author;
								expander.imageUrl = shell.imageUrl;
								expander.activityClassName = shell.activityClassName;
								expander.description = shell.description;
								expandedPlaylist = expander.addTracks(files, titles, descriptions, x_track_types).build();
							}
						}
					}

					// Checked after build, so a cancel during expansion drops the result; the
					// error carries the shell's id.
					if ((expander != null) && expander.isCancelled())
					{
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, oldPlaylistId);
						return;
					}

					if (expandedPlaylist != null)
					{
						setStatus(PlaylistStatus.EXPANDED);
						AudioService.onPlaylistExpanded(shell);
						if (expandedPlaylist != null)
						{
							final Intent broadcast = new Intent();
							broadcast.setAction(Audio409701_PlaylistManager.BROADCAST_EXPANDED);
							broadcast.addCategory(Intent.CATEGORY_DEFAULT);
							// The expanded playlist replaces the shell before the broadcast is
							// sent.
							Audio409701_PlaylistManager.currentPlaylist = expandedPlaylist;
							broadcast.putExtra(EXTRA_PLAYLIST_ID, expandedPlaylist.id);

							broadcaster.sendBroadcast(broadcast);
						}

						// The save runs after the EXPANDED broadcast, so the status goes EXPANDED,
						// then SAVING, then SAVED or ERROR_SAVING, and listeners get both
						// broadcasts.
						if (saveAfterExpanding)
							savePlaylist(expandedPlaylist, filename);

						return;
					}
				}

				setStatus(PlaylistStatus.ERROR_EXPANDING);
				broadcastError(null, oldPlaylistId);
			}
			else if (ACTION_SAVE.equals(action))
			{
				// savePlaylist sets SAVING again itself, and only when the playlist and filename
				// pass its check.
				setStatus(PlaylistStatus.SAVING);
				String filename = intent.getStringExtra(EXTRA_FILENAME);
				savePlaylist(Audio409701_PlaylistManager.currentPlaylist, filename);
			}
			else if (ACTION_CANCEL.equals(action))
				;
		}
	}

    /**
     * CANCEL is handled here on the main thread because onHandleIntent works through queued
     * intents one at a time, so a CANCEL queued behind a LOAD would arrive only after the load
     * ends. super still queues it, and onHandleIntent then reaches its empty CANCEL branch.
     */
    @Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		if (intent != null)
		{
			if (ACTION_CANCEL.equals(intent.getAction()))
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
