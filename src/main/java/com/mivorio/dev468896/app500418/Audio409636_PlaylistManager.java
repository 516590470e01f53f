/*
 * Runs playlist load, expand, save and cancel requests as queued intents on one worker thread, and
 * reports each outcome through local broadcasts. Each step records a PlaylistStatus both in a
 * volatile field and in private shared preferences, so the static query methods can read the
 * latest state without reaching the running instance. The static sCurrentPlaylist passes data
 * between requests: a load or expansion fills it, and expansion and save read it, so a load or
 * setCurrentPlaylist call must come before either. Cancel intents act in onStartCommand on the
 * main thread by flagging the running loader or expander.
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

/**
 * This {@link IntentService} loads, saves and expands playlists on its worker thread.
 */
public class Audio409636_PlaylistManager extends IntentService
{
	/**
	 * Action names are built from this prefix; getActionPrefix() exposes it so callers can build
	 * matching action strings.
	 */
	private static final String PREFIX = "com.mivorio.dev468896.app500418.Audio409636.PlaylistManager.";
	/**
	 * Preferences file that holds the persisted status; readStatus looks up the literal key
	 * "STATUS", which equals STATUS_KEY, so both must stay the same.
	 */
	private static final String PREFS_NAME = "com.mivorio.dev468896.app500418.Audio409636.PlaylistManager";
	private static final String STATUS_KEY = "STATUS";
	private static final String ACTION_LOAD = PREFIX + "action.LOAD";
	private static final String ACTION_SAVE = PREFIX + "action.SAVE";
	private static final String ACTION_EXPAND = PREFIX + "action.EXPAND";
	private static final String ACTION_CANCEL = PREFIX + "action.CANCEL";
	/**
	 * Extras use a separate prefix from actions and broadcasts, so receivers must read them
	 * through these same constants.
	 */
	private static final String EXTRA_PREFIX = "com.mivorio.dev468896.app500418." + "PlaylistManager.extra.";
	private static final String EXTRA_FILENAME = EXTRA_PREFIX + "FILENAME";
	private static final String EXTRA_FILES_RES_ID = EXTRA_PREFIX + "FILES_RES_ID";
	private static final String EXTRA_TITLES_RES_ID = EXTRA_PREFIX + "TITLES_RES_ID";
	private static final String EXTRA_DESCRIPTIONS_RES_ID = EXTRA_PREFIX + "DESCRIPTIONS_RES_ID";
	private static final String EXTRA_TRACK_TYPES_RES_ID = EXTRA_PREFIX + "TRACK_TYPES_RES_ID";
	private static final String EXTRA_SAVE_AFTER_EXPANDING = EXTRA_PREFIX + "SAVE_AFTER_EXPANDING";
	private static final String EXTRA_MAX_AGE_MILLISECS = EXTRA_PREFIX + "MAX_AGE_MILLISECS";
	private static final String EXTRA_PLAYLIST_ID = EXTRA_PREFIX + "PLAYLIST_ID";
	private static final String EXTRA_STATUS = EXTRA_PREFIX + "STATUS";
	private static final String BROADCAST_PREFIX = PREFIX + "broadcast.";
	private static final String BROADCAST_PLAYLIST_LOADED = BROADCAST_PREFIX + "PLAYLIST_LOADED";
	private static final String BROADCAST_PLAYLIST_SAVED = BROADCAST_PREFIX + "PLAYLIST_SAVED";
	private static final String BROADCAST_PLAYLIST_EXPANDED = BROADCAST_PREFIX + "PLAYLIST_EXPANDED";
	private static final String BROADCAST_PLAYLIST_NOT_LOADED = BROADCAST_PREFIX + "PLAYLIST_NOT_LOADED";
	private static final String BROADCAST_ERROR = BROADCAST_PREFIX + "ERROR";
	/**
	 * Zero turns the age check in loadPlaylist off, so intents from createLoadIntent never report
	 * STALE.
	 */
	private static final long MAX_AGE_MILLISECS = 0 * 24 * 60 * 60 * 1000;
	/**
	 * One day, 86,400,000 ms, applied only when a load intent lacks the max-age extra.
	 */
	private static final long DEFAULT_MAX_AGE_MILLISECS = 24 * 60 * 60 * 1000L;
	/**
	 * The current status of this service.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	/**
	 * Reads and writes playlist files.
	 */
	private volatile Playlist.PlaylistLoader loadTask;
	/**
	 * Builds the expanded playlist.
	 */
	private volatile Playlist.PlaylistExpander expander;
	/**
	 * Written on the main thread in onStartCommand and read on the worker thread in
	 * onHandleIntent, hence volatile.
	 */
	private volatile boolean cancelRequested;
	private LocalBroadcastManager broadcaster;
	/**
	 * Static, so it is shared across service instances and by the static accessors below.
	 */
	private static Playlist sCurrentPlaylist;

	public Audio409636_PlaylistManager()
	{
		super("Audio409636_PlaylistManager");
	}

	/**
	 * Builds an explicit intent for this service and always sets max age to zero, which skips the
	 * staleness check.
	 */
	static Intent createLoadIntent(final Context context, final String fileName)
	{
		final Intent intent = new Intent(Audio409636_PlaylistManager.ACTION_LOAD, null, context,
				Audio409636_PlaylistManager.class);
		intent.putExtra(EXTRA_FILENAME, fileName);
		intent.putExtra(EXTRA_MAX_AGE_MILLISECS, MAX_AGE_MILLISECS);
		return intent;
	}

	/**
	 * Returns null when the file is stale, missing or unreadable, or when the loader ends
	 * cancelled or failed; in that last case the status stays LOADING.
	 */
	private Playlist loadPlaylist(final String fileName, final long maxAgeMillisecs)
	{
		Playlist playlist = null;

		loadTask = new Playlist.PlaylistLoader();
		if (loadTask == null)
		{
			return playlist;
		}

		try
		{
			// Taken before load, so age is measured from when loading started; a stored timestamp
			// later than now gives a negative age, which also counts as stale.
			final long now = System.currentTimeMillis();
			loadTask.load(this, fileName);
			if (!loadTask.isCancelled() && !loadTask.isFailed())
			{
				final long age = now - loadTask.timestamp;

				// Example: with max age 86,400,000 and age 90,000,000 the status becomes STALE and
				// null is returned; with max age 0 any timestamp is accepted.
				if ((maxAgeMillisecs > 0) && ((age < 0) || (age > maxAgeMillisecs)))
				{
					setStatus(PlaylistStatus.STALE);
				} else
				{
					playlist = loadTask.getPlaylist(this);
					setStatus(PlaylistStatus.FRESH);
					// Called on the worker thread before onHandleIntent sends the loaded
					// broadcast.
					AudioService.onPlaylistLoaded(playlist);
				}
			}
		} catch (final FileNotFoundException e)
		{
			// Must be caught before IOException because it is a subclass; reversing the order
			// would not compile.
			setStatus(PlaylistStatus.NOT_FOUND);
		} catch (final IOException e)
		{
			e.printStackTrace();
			setStatus(PlaylistStatus.ERROR_LOADING);
		}

		return playlist;
	}

	/**
	 * Returns the most recently stored {@link PlaylistStatus}.
	 */
	static PlaylistStatus readStatus(final ContextWrapper contextWrapper)
	{
		final PlaylistStatus defaultStatus = PlaylistStatus.UNKNOWN;
		final SharedPreferences preferences = contextWrapper.getSharedPreferences(PREFS_NAME,
				Context.MODE_PRIVATE);

		// Returns UNKNOWN when no status has been stored yet.
		if ((preferences == null) || !preferences.contains("STATUS"))
		{
			return defaultStatus;
		}

		final String statusName = preferences.getString("STATUS", defaultStatus.name());
		// valueOf throws IllegalArgumentException if the stored name matches no PlaylistStatus
		// constant.
		return PlaylistStatus.valueOf(statusName);
	}

	public static String getActionPrefix()
	{
		return PREFIX;
	}

	/**
	 * Sets the current playlist in memory.
	 */
	static void setCurrentPlaylist(Playlist playlist)
	{
		sCurrentPlaylist = playlist;
	}

	/**
	 * Saves the provided playlist and sets the status accordingly. Broadcasts that the save either
	 * succeeded or failed.
	 */
	private void savePlaylist(final Playlist playlist, final String fileName)
	{
		boolean success = false;

		// A null playlist, a null or empty file name, or an IOException below all leave success
		// false and end in ERROR_SAVING.
		if ((playlist != null) && (fileName != null) && !"".equals(fileName))
		{
			setStatus(PlaylistStatus.SAVING);
			// Replaces loadTask, so onDestroy sees this save loader and skips cancelling it while
			// status is SAVING.
			loadTask = new Playlist.PlaylistLoader(playlist);
			if (loadTask == null)
			{
				return;
			}
			try
			{
				loadTask.save(this, fileName);
				setStatus(PlaylistStatus.SAVED);
				broadcastSaved(fileName);
				success = true;
			} catch (final IOException e)
			{
				e.printStackTrace();
			}
		}

		if (!success)
		{
			setStatus(PlaylistStatus.ERROR_SAVING);
			// broadcastError reads the status field, which was just set, so the broadcast carries
			// ERROR_SAVING.
			broadcastError(fileName, null);
		}
	}

	/**
	 * Sets the current status and stores it in the shared preferences.
	 */
	private void setStatus(final PlaylistStatus newStatus)
	{
		status = newStatus;
		// Persisting as well as assigning lets readStatus and the is-methods see each transition
		// from other components.
		storeStatus(STATUS_KEY, newStatus);
	}

	/**
	 * Broadcasts that the save succeeded.
	 */
	private void broadcastSaved(final String fileName)
	{
		final Intent intent = new Intent();
		intent.setAction(BROADCAST_PLAYLIST_SAVED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_FILENAME, fileName);
		broadcaster.sendBroadcast(intent);
	}

	/**
	 * @param statusKey Key under which to store the status string.
	 * @param newStatus Status to store.
	 */
	private void storeStatus(final String statusKey, final PlaylistStatus newStatus)
	{
		final SharedPreferences preferences = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);

		if (preferences == null)
		{
			return;
		}
		final SharedPreferences.Editor editor = preferences.edit();
		if (editor == null)
		{
			return;
		}

		editor.putString(statusKey, newStatus.name());
		// commit writes synchronously, so a readStatus call made after setStatus returns sees the
		// new value.
		editor.commit();
	}

	/**
	 * Broadcasts an error along with the current status.
	 *
	 * @param fileName   File name to include, if not null.
	 * @param playlistId Playlist id to include, if not null.
	 */
	private void broadcastError(final String fileName, final String playlistId)
	{
		final Intent intent = new Intent();
		intent.setAction(BROADCAST_ERROR);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		// Callers must call setStatus before this so the extra reflects the outcome.
		intent.putExtra(EXTRA_STATUS, status.name());
		if (fileName != null)
		{
			intent.putExtra(EXTRA_FILENAME, fileName);
		}
		if (playlistId != null)
		{
			intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		}
		broadcaster.sendBroadcast(intent);
	}

	/**
	 * Returns the currently loaded playlist.
	 */
	static Playlist getCurrentPlaylist()
	{
		return sCurrentPlaylist;
	}

	/**
	 * @return True if an expansion is in progress.
	 */
	static boolean isExpanding(final ContextWrapper contextWrapper)
	{
		// Reads the persisted value, so EXPANDING is reported until the next setStatus call
		// overwrites it.
		return readStatus(contextWrapper) == PlaylistStatus.EXPANDING;
	}

	/**
	 * @return True if a load or expansion is in progress.
	 */
	static boolean isLoadingOrExpanding(final ContextWrapper contextWrapper)
	{
		final PlaylistStatus status = readStatus(contextWrapper);
		return (status == PlaylistStatus.LOADING) || (status == PlaylistStatus.EXPANDING);
	}

	/**
	 * @return True if a save or expansion is in progress.
	 */
	static boolean isSavingOrExpanding(final ContextWrapper contextWrapper)
	{
		final PlaylistStatus status = readStatus(contextWrapper);
		return (status == PlaylistStatus.SAVING) || (status == PlaylistStatus.EXPANDING);
	}

	@Override
	public void onCreate()
	{
		super.onCreate();
		// Every broadcast method uses this manager, so they rely on onCreate having run first.
		broadcaster = LocalBroadcastManager.getInstance(this);
	}

	@Override
	public void onDestroy()
	{
		// A running save is left alone so the file write is not interrupted; the expander is
		// cancelled in either case.
		if (status != PlaylistStatus.SAVING)
		{
			if ((loadTask != null) && (loadTask.isPending() || loadTask.isRunning()))
			{
				loadTask.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
			}
		}
		if ((expander != null) && (expander.isPending() || expander.isRunning()))
		{
			expander.cancel();
		}
		super.onDestroy();
	}

	@Override
	protected void onHandleIntent(final Intent intent)
	{
		if (intent != null)
		{
			final String action = intent.getAction();
			if (ACTION_LOAD.equals(action))
			{
				// Set before validation so isLoadingOrExpanding reports true for the whole
				// request.
				setStatus(PlaylistStatus.LOADING);
				final String fileName = intent.getStringExtra(EXTRA_FILENAME);
				final long maxAgeMillisecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, DEFAULT_MAX_AGE_MILLISECS);
				if ((fileName == null) || "".equals(fileName))
				{
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(fileName, null);
					return;
				}
				final Playlist playlist = loadPlaylist(fileName, maxAgeMillisecs);

				// Any of the three cancel signals turns the result into CANCELLED_LOADING, even
				// when a playlist was read.
				if (cancelRequested || ((loadTask != null) && loadTask.isCancelled()) || (expander != null) && expander.isCancelled())
				{
					setStatus(PlaylistStatus.CANCELLED_LOADING);
					broadcastError(fileName, null);
				} else if (playlist != null)
				{
					// Broadcast that we succeeded.
					if (playlist != null)
					{
						final Intent broadcastIntent = new Intent();
						broadcastIntent.setAction(BROADCAST_PLAYLIST_LOADED);
						broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
						// Stored before the broadcast so receivers that call getCurrentPlaylist
						// get the new playlist.
						Audio409636_PlaylistManager.sCurrentPlaylist = playlist;
						broadcastIntent.putExtra(EXTRA_FILENAME, fileName);
						broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
						broadcaster.sendBroadcast(broadcastIntent);
					}
				} else
				{
					// The status extra tells receivers why: STALE, NOT_FOUND, ERROR_LOADING, or
					// LOADING when the loader failed without an exception.
					final Intent errorIntent = new Intent();
					errorIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
					errorIntent.addCategory(Intent.CATEGORY_DEFAULT);
					errorIntent.putExtra(EXTRA_STATUS, status.name());
					errorIntent.putExtra(EXTRA_FILENAME, fileName);
					broadcaster.sendBroadcast(errorIntent);
				}
			} else if (ACTION_EXPAND.equals(action))
			{
				setStatus(PlaylistStatus.EXPANDING);
				Playlist initialPlaylist = null;
				Playlist playlist = null;

				// Expansion always starts from the in-memory playlist, not from a file.
				initialPlaylist = sCurrentPlaylist;
				if (initialPlaylist == null)
				{
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
					return;
				}
				final String playlistId = initialPlaylist.id;

				// Missing resource ids default to 0, for which getStringArray throws
				// Resources.NotFoundException.
				final int filesArrayId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
				final int titlesArrayId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
				final int descriptionsArrayId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
				final int trackTypesArrayId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
				final String fileName = intent.getStringExtra(EXTRA_FILENAME);
				boolean saveAfterExpanding = false;
				// A null file name passes this test, so saving may be requested with null;
				// savePlaylist then ends in ERROR_SAVING.
				if (!"".equals(fileName))
				{
					saveAfterExpanding = intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
				}

				if (cancelRequested)
				{
					setStatus(PlaylistStatus.CANCELLED_EXPANDING);
					broadcastError(null, initialPlaylist.id);
					return;
				} else if (initialPlaylist != null)
				{
					final Resources resources = this.getResources();
					if (resources != null)
					{
						// Copies id, title and the metadata below from the initial playlist so the
						// expanded one keeps the same identity.
						expander = new Playlist.PlaylistExpander(initialPlaylist.id, initialPlaylist.title);
						if (expander != null)
						{
							final String[] files = resources.getStringArray(filesArrayId);
							final String[] titles = resources.getStringArray(titlesArrayId);
							final String[] descriptions = resources.getStringArray(descriptionsArrayId);
							final String[] trackTypes = resources.getStringArray(trackTypesArrayId);
							expander.description = initialPlaylist.description;
							expander.author = initialPlaylist.author;
							expander.imageUrl = initialPlaylist.imageUrl;
							expander.link = initialPlaylist.link;
							expander.activityClassName = initialPlaylist.activityClassName;
							// The four arrays are passed in files, titles, descriptions, track
							// types order.
							playlist = expander.addTracks(files, titles, descriptions, trackTypes).build();
						}
					}
				}

				// Bail if cancelled.
				if ((expander != null) && expander.isCancelled())
				{
					setStatus(PlaylistStatus.CANCELLED_EXPANDING);
					broadcastError(null, playlistId);
					return;
				}

				if (playlist != null)
				{
					setStatus(PlaylistStatus.EXPANDED);
					// Receives the initial playlist, not the expanded one built above.
					AudioService.onPlaylistExpanded(initialPlaylist);

					// Broadcast that we succeeded.
					if (playlist != null)
					{
						final Intent broadcastIntent = new Intent();
						broadcastIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
						broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
						// Replaces the current playlist with the expanded one, so a later SAVE
						// writes the expanded tracks.
						Audio409636_PlaylistManager.sCurrentPlaylist = playlist;
						broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
						broadcaster.sendBroadcast(broadcastIntent);
					}

					// Save only if the intent asks for it.
					if (saveAfterExpanding)
					{
						// savePlaylist overwrites EXPANDED with SAVING and then SAVED or
						// ERROR_SAVING, and sends its own broadcast after the expanded one.
						savePlaylist(playlist, fileName);
					}
				} else
				{
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, playlistId);
				}
			} else if (ACTION_SAVE.equals(action))
			{
				setStatus(PlaylistStatus.SAVING);
				// Saves whatever sCurrentPlaylist holds; when it is null the request ends in
				// ERROR_SAVING.
				savePlaylist(sCurrentPlaylist, intent.getStringExtra(EXTRA_FILENAME));
			} else if (ACTION_CANCEL.equals(action))
			{
				// Cancelling is handled in onStartCommand().
			}
		}
	}

	@Override
	public int onStartCommand(final Intent intent, final int flags, final int startId)
	{
		// onStartCommand runs on the main thread before the intent is queued, so a cancel takes
		// effect while the worker is still busy with an earlier intent; super still queues the
		// cancel intent, which onHandleIntent ignores.
		if ((intent != null) && ACTION_CANCEL.equals(intent.getAction()))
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
			// stopSelf without a start id stops the service even with intents still queued, and
			// onDestroy then runs its own cancellation checks.
			this.stopSelf();
		}

		return super.onStartCommand(intent, flags, startId);
	}
}
