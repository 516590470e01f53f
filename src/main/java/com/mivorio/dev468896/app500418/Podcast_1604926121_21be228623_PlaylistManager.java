/*
 * Runs playlist load, expand and save jobs one at a time on a background worker thread, and
 * reports each outcome to listeners in the app as a local broadcast. Progress is kept as a
 * PlaylistStatus in a volatile field and also written to private SharedPreferences, so other
 * components can poll it through the static readers without holding a service instance. The static
 * current playlist is shared between jobs. A successful load sets it, expand reads it as its
 * source and replaces it with the result, and save writes it out. A cancel request is handled on
 * the main thread in onStartCommand, which sets flags that the worker thread checks after each
 * step.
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

public class Podcast_1604926121_21be228623_PlaylistManager extends IntentService
{
	/**
	 * The four actions are dispatched in onHandleIntent; CANCEL is acted on in onStartCommand,
	 * before the intent reaches the worker queue.
	 */
	static final String ACTION_LOAD = "com.mivorio.dev468896.app500418.Podcast_1604926121_21be228623.PlaylistManager.action.LOAD";
	static final String ACTION_EXPAND = "com.mivorio.dev468896.app500418.Podcast_1604926121_21be228623.PlaylistManager.action.EXPAND";
	static final String ACTION_SAVE = "com.mivorio.dev468896.app500418.Podcast_1604926121_21be228623.PlaylistManager.action.SAVE";
	static final String ACTION_CANCEL = "com.mivorio.dev468896.app500418.Podcast_1604926121_21be228623.PlaylistManager.action.CANCEL";

	static final String EXTRA_FILENAME = "com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME";
	static final String EXTRA_STATUS = "com.mivorio.dev468896.app500418.PlaylistManager.extra.STATUS";
	static final String EXTRA_PLAYLIST_ID = "com.mivorio.dev468896.app500418.PlaylistManager.extra.PLAYLIST_ID";
	static final String EXTRA_MAX_AGE_MILLISECS = "com.mivorio.dev468896.app500418.PlaylistManager.extra.MAX_AGE_MILLISECS";
	static final String EXTRA_FILES_RES_ID = "com.mivorio.dev468896.app500418.PlaylistManager.extra.FILES_RES_ID";
	static final String EXTRA_TITLES_RES_ID = "com.mivorio.dev468896.app500418.PlaylistManager.extra.TITLES_RES_ID";
	static final String EXTRA_DESCRIPTIONS_RES_ID = "com.mivorio.dev468896.app500418.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	static final String EXTRA_TRACK_TYPES_RES_ID = "com.mivorio.dev468896.app500418.PlaylistManager.extra.TRACK_TYPES_RES_ID";
	static final String EXTRA_SAVE_AFTER_EXPANDING = "com.mivorio.dev468896.app500418.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

	/**
	 * Name of the preferences file, shared by readStatus and saveStatus; the status is stored
	 * under the key "STATUS" as an enum name.
	 */
	private static final String PREFS_NAME = "com.mivorio.dev468896.app500418.Podcast_1604926121_21be228623.PlaylistManager";

	/**
	 * Gives broadcast actions such as "...PlaylistManager.broadcast.ERROR"; getActionPrefix must
	 * stay static because this static initializer calls it.
	 */
	private static final String broadcastPackage = getActionPrefix() + "broadcast.";

	/**
	 * Static, so it outlives this service instance while the process lives; load and expand jobs
	 * both replace it through setCurrentPlaylist.
	 */
	private static Playlist loadedPlaylist = null;
	/**
	 * These are volatile because the worker thread writes them and the main thread reads or
	 * changes them in onStartCommand and onDestroy.
	 */
	private volatile Playlist.PlaylistLoader playlistLoader = null;
	private volatile Playlist.PlaylistExpander expandTask = null;
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	/**
	 * Only ever set to true, so once a cancel arrives, later LOAD intents handled by this same
	 * instance also end as CANCELLED_LOADING.
	 */
	private volatile boolean cancelled = false;

	private LocalBroadcastManager broadcastManager;

	/**
	 * Reads the persisted status rather than a live field, so it works from any context; it
	 * returns UNKNOWN when nothing has been stored yet, and a stored name matching no constant
	 * makes valueOf throw.
	 */
	static PlaylistStatus readStatus(ContextWrapper _this)
	{
		PlaylistStatus status = PlaylistStatus.UNKNOWN;

		SharedPreferences sharedPrefs = _this.getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
		if (sharedPrefs != null)
		{
			if (sharedPrefs.contains("STATUS"))
				status = PlaylistStatus.valueOf(sharedPrefs.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
		}

		return status;
	}

	/**
	 * These reflect the last value written by setStatus; nothing here clears it when the service
	 * stops.
	 */
	static boolean isExpanding(ContextWrapper _this)
	{
		return readStatus(_this) == PlaylistStatus.EXPANDING;
	}
	static boolean isLoadingOrExpanding(ContextWrapper _this)
	{
		PlaylistStatus status = readStatus(_this);
		return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
	}
	static boolean isSavingOrExpanding(ContextWrapper _this)
	{
		PlaylistStatus status = readStatus(_this);
		return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
	}

	public static String getActionPrefix() {
		return "com.mivorio.dev468896.app500418.Podcast_1604926121_21be228623.PlaylistManager.";
	}

	public Podcast_1604926121_21be228623_PlaylistManager()
	{
		// IntentService uses this name for its worker thread.
		super("Podcast_1604926121_21be228623_PlaylistManager");
	}

	@Override
	public void onCreate()
	{
		super.onCreate();
		// The broadcast helpers depend on this manager, which is set here before any intent is
		// handled.
		broadcastManager = LocalBroadcastManager.getInstance(this);
	}

	@Override
	public void onDestroy()
	{
		// A loader that is saving is left alone so the file write can finish; an expand task is
		// always cancelled.
		if (status != PlaylistStatus.SAVING)
		{
			if (playlistLoader != null)
			{
				if (playlistLoader.isPending() || playlistLoader.isRunning())
				{
					playlistLoader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
				}
			}
		}
		if (expandTask != null && (expandTask.isPending() || expandTask.isRunning())) expandTask.cancel();
		super.onDestroy();
	}

	@Override
	protected void onHandleIntent(Intent intent)
	{
		// Runs on the single worker thread, handling one queued intent at a time in arrival order.
		if (intent != null)
		{
			final String action = intent.getAction();
			if (ACTION_LOAD.equals(action))
			{
				setStatus(PlaylistStatus.LOADING);
				String filename = intent.getStringExtra(EXTRA_FILENAME);
				// The default is 86,400,000 ms (24 hours) when the extra is absent;
				// createLoadIntent passes 0, which turns the age check off.
				long maxAgeMillisecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 24 * 3600 * 1000);

				// A null filename gives an error broadcast with no filename extra, because
				// broadcastError drops null values.
				if (filename == null || "".equals(filename))
				{
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
					return;
				}

				Playlist playlist = loadPlaylist(filename, maxAgeMillisecs);

				// Checked only after loading returns, since a cancel from onStartCommand or
				// onDestroy can arrive while load runs; an expand task cancelled earlier also
				// counts here.
				if (cancelled || (playlistLoader != null && playlistLoader.isCancelled()) || (expandTask != null && expandTask.isCancelled()))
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
							broadcastPlaylistLoaded(filename, playlist);
						}
					}
					else
					{
						// The status extra carries whatever loadPlaylist set, for example STALE
						// for a file older than the limit or NOT_FOUND.
						broadcastPlaylistNotLoaded(filename);
					}
				}
			}
			else if (ACTION_EXPAND.equals(action))
			{
				setStatus(PlaylistStatus.EXPANDING);
				// With no current playlist there is nothing to expand, so the else branch reports
				// ERROR_EXPANDING with neither a filename nor an id.
				Playlist source = getCurrentPlaylist();
				if (source != null)
				{
					String playlistId = source.id;
					// All four ids default to 0 when absent, and each is passed unchecked to
					// getStringArray below.
					int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
					int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
					int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
					int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
					boolean save = false;
					String filename = intent.getStringExtra(EXTRA_FILENAME);
					// Saving after expanding is allowed only when the filename extra is not an
					// empty string.
					if (!"".equals(filename))
					{
						save = intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
					}

					Playlist destination = null;

					if (cancelled)
					{
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, source.id);
						return;
					}
					else if (source != null)
					{
						Resources res = getResources();
						if (res != null)
						{
							expandTask = new Playlist.PlaylistExpander(source.id, source.title);
							if (expandTask != null)
							{
					        	// The four arrays are read from resources and passed together to
					        	// addTracks, which receives them as one set.
					        	String[] filesPreArray = res.getStringArray(filesResId);
					        	String[] titlesPreArray = res.getStringArray(titlesResId);
					        	String[] descriptionsPreArray = res.getStringArray(descriptionsResId);
					        	String[] trackTypesPreArray = res.getStringArray(trackTypesResId);

					        	// The source playlist's display metadata is copied onto the
					        	// expander so the built playlist keeps it.
					        	Playlist.PlaylistExpander expander = (expandTask);
					        	expander.title = source.title;
					        	expander.author = source.author;
					        	expander.description = source.description;
					        	expander.imageUrl = source.imageUrl;
					        	expander.activityClassName = source.activityClassName;

					        	Playlist.PlaylistExpander expander2 =
					        		expander.addTracks(
				        				filesPreArray, titlesPreArray, descriptionsPreArray, trackTypesPreArray
					        		);
					        	destination = expander2.build();
							}
						}
					}

					// A cancel that lands during the build discards the built destination, even
					// though it was completed.
					if (expandTask != null && expandTask.isCancelled())
					{
						// This task was cancelled.
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlistId);
					}
					else if (destination != null)
					{
						setStatus(PlaylistStatus.EXPANDED);

						// Hand the source playlist to the audio service.
						AudioService.onPlaylistExpanded(source);

						// Notify any listening activities that the playlist has been expanded.
						if (destination != null)
						{
							Intent broadcastIntent = new Intent();
							broadcastIntent.setAction(broadcastPackage + "PLAYLIST_EXPANDED");
							broadcastIntent.addCategory("android.intent.category.DEFAULT");
							// The current playlist is replaced before sending the broadcast, so
							// receivers that call getCurrentPlaylist see the expanded playlist.
							setCurrentPlaylist(destination);
							broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, destination.id);
							broadcastManager.sendBroadcast(broadcastIntent);
						}

						// savePlaylist then moves the status from EXPANDED to SAVING and on to
						// SAVED or ERROR_SAVING.
						if (save)
						{
							savePlaylist(destination, filename);
						}
					}
					else
					{
						// A null playlist was returned from the expand task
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
			else if (ACTION_SAVE.equals(action))
			{
				setStatus(PlaylistStatus.SAVING);
				String filename = intent.getStringExtra(EXTRA_FILENAME);
				// With no current playlist or an empty filename, savePlaylist reports
				// ERROR_SAVING.
				savePlaylist(getCurrentPlaylist(), filename);
			}
			else if (ACTION_CANCEL.equals(action))
			{
				// Handled in onStartCommand.
			}
		}
	}

	/**
	 * This runs on the main thread, so a cancel takes effect at once instead of waiting behind
	 * queued jobs; super still queues the CANCEL intent, which onHandleIntent ignores.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		if (intent != null)
		{
			final String action = intent.getAction();
			if (ACTION_CANCEL.equals(action))
			{
				cancelled = true;
				if (playlistLoader != null)
				{
					playlistLoader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
				}
				if (expandTask != null) expandTask.cancel();
				stopSelf();
			}
		}

		return super.onStartCommand(intent, flags, startId);
	}

	/**
	 * The local loadedPlaylist hides the static field. The method returns null for a cancelled or
	 * failed load, a stale file, a missing file and an IO error. Example: maxAge 86,400,000 and a
	 * file timestamp 7,200,000 ms before now gives fileAge 7,200,000, so the result is FRESH; a
	 * timestamp in the future gives a negative age and STALE, unless maxAge is 0 or less.
	 */
	private Playlist loadPlaylist(String filename, long maxAgeMillisecs)
	{
		Playlist loadedPlaylist = null;
		playlistLoader = new Playlist.PlaylistLoader();
		if (playlistLoader != null)
		{
			try
			{
				// The time is captured before load so that the time spent reading does not count
				// toward the file's age.
				long now = System.currentTimeMillis();
				playlistLoader.load(this, filename);
				if (playlistLoader.isCancelled() || playlistLoader.isFailed())
				{
					// This path returns without changing the status, so it stays LOADING.
					return null;
				}
				long fileTime = playlistLoader.timestamp;
				long fileAge = now - fileTime;
				if (maxAgeMillisecs <= 0 || (fileAge >= 0 && fileAge <= maxAgeMillisecs))
				{
					loadedPlaylist = playlistLoader.getPlaylist(this);

					setStatus(PlaylistStatus.FRESH);

					// Hand the loaded playlist to the audio service.
					AudioService.onPlaylistLoaded(loadedPlaylist);
				}
				else
				{
					setStatus(PlaylistStatus.STALE);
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
		return loadedPlaylist;
	}

	/**
	 * A successful save returns early; invalid input and IOException both fall through to
	 * ERROR_SAVING and an error broadcast carrying the filename.
	 */
	private void savePlaylist(Playlist playlist, String filename)
	{
		if (playlist != null && filename != null && !"".equals(filename))
		{
			setStatus(PlaylistStatus.SAVING);
			// Replacing the loader means onDestroy, which sees SAVING, will not cancel this write.
			playlistLoader = new Playlist.PlaylistLoader(playlist);
			if (playlistLoader == null) return;
			try
			{
				playlistLoader.save(this, filename);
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

	/**
	 * The field feeds the status extra of broadcasts, and the preferences copy feeds the static
	 * readers; both are updated together.
	 */
	private void setStatus(PlaylistStatus newStatus)
	{
		status = newStatus;
		saveStatus("STATUS", newStatus);
	}

	private void saveStatus(String name, PlaylistStatus value)
	{
		SharedPreferences sharedPrefs = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
		if (sharedPrefs != null)
		{
			SharedPreferences.Editor editor = sharedPrefs.edit();
			if (editor != null)
			{
				editor.putString(name, value.name());
				// commit writes synchronously, so the new value is stored before setStatus
				// returns.
				editor.commit();
			}
		}
	}

	static Playlist getCurrentPlaylist()
	{
		return loadedPlaylist;
	}

	static void setCurrentPlaylist(Playlist aPlaylist)
	{
		loadedPlaylist = aPlaylist;
	}

	private void broadcastPlaylistSaved(String filename)
	{
		Intent broadcastIntent = new Intent();
		broadcastIntent.setAction(broadcastPackage + "PLAYLIST_SAVED");
		broadcastIntent.addCategory("android.intent.category.DEFAULT");
		broadcastIntent.putExtra(EXTRA_FILENAME, filename);
		broadcastManager.sendBroadcast(broadcastIntent);
	}

	private void broadcastPlaylistLoaded(String filename, Playlist playlist)
	{
		Intent broadcastIntent = new Intent();
		broadcastIntent.setAction(broadcastPackage + "PLAYLIST_LOADED");
		broadcastIntent.addCategory("android.intent.category.DEFAULT");
		// The current playlist is set before sending, for the same reason as in the expand path.
		setCurrentPlaylist(playlist);
		broadcastIntent.putExtra(EXTRA_FILENAME, filename);
		broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
		broadcastManager.sendBroadcast(broadcastIntent);
	}

	private void broadcastPlaylistNotLoaded(String filename)
	{
		Intent broadcastIntent = new Intent();
		broadcastIntent.setAction(broadcastPackage + "PLAYLIST_NOT_LOADED");
		broadcastIntent.addCategory("android.intent.category.DEFAULT");
		broadcastIntent.putExtra(EXTRA_STATUS, status.name());
		broadcastIntent.putExtra(EXTRA_FILENAME, filename);
		broadcastManager.sendBroadcast(broadcastIntent);
	}

	/**
	 * The filename and id extras are optional, and the status extra is always present.
	 */
	private void broadcastError(String filename, String playlistId)
	{
		Intent broadcastIntent = new Intent();
		broadcastIntent.setAction(broadcastPackage + "ERROR");
		broadcastIntent.addCategory("android.intent.category.DEFAULT");
		broadcastIntent.putExtra(EXTRA_STATUS, status.name());
		if (filename != null) broadcastIntent.putExtra(EXTRA_FILENAME, filename);
		if (playlistId != null) broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		broadcastManager.sendBroadcast(broadcastIntent);
	}

	/**
	 * Sets a max age of 0, so a load from this intent accepts the file whatever its age.
	 */
	static Intent createLoadIntent(Context context, String filename)
	{
		Intent intent = new Intent(
				ACTION_LOAD,
				null, context, Podcast_1604926121_21be228623_PlaylistManager.class
		);
		intent.putExtra(EXTRA_FILENAME, filename);
		intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
		return intent;
	}
}
