/*
 * Runs playlist load, expand and save requests on the IntentService worker thread, reports each
 * outcome as a local broadcast, and records progress as a PlaylistStatus. onHandleIntent
 * dispatches on the intent's action. LOAD reads a saved playlist through a PlaylistLoader and
 * keeps it in the static currentPlaylist. EXPAND rebuilds that playlist from four string-array
 * resources through a PlaylistExpander, and SAVE writes it back out. A CANCEL intent is acted on
 * in onStartCommand on the main thread, which sets volatile state that the worker checks after
 * loading or expanding. Status goes through setStatus into shared preferences, where the static
 * readStatus helpers read it.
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
 * IntentService runs queued intents one at a time on a worker thread. Status is written to shared
 * preferences so other components can read it through readStatus() without binding.
 */
public class Audio409705_PlaylistManager extends IntentService
{
	/**
	 * The name passed to super becomes the name of the worker thread.
	 */
	public Audio409705_PlaylistManager()
	{
		super("Audio409705_PlaylistManager");
	}
	
	@Override
	protected void onHandleIntent(Intent intent)
	{
		if (intent != null)
		{
			final String action = intent.getAction();
			if (ACTION_LOAD.equals(action))
			{
				setStatus(PlaylistStatus.LOADING);
				String filename = intent.getStringExtra(EXTRA_FILENAME);
				// With no max-age extra, the limit defaults to 1000*60*60*24 = 86,400,000 ms, one
				// day. createLoadIntent always sends 0, which loadPlaylist treats as no limit.
				long maxAgeMillis = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 1000 * 60 * 60 * 24);
				// An empty or missing filename fails before any loader is made. The error
				// broadcast carries ERROR_LOADING, and it has no filename extra when the name is
				// null.
				if (filename == null || "".equals(filename))
				{
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
					return;
				}

				Playlist playlist = loadPlaylist(filename, maxAgeMillis);
				// Cancellation is checked only after the load returns, so a cancel that arrives
				// mid-load reports CANCELLED_LOADING even if a playlist came back, and that
				// playlist is dropped.
				if (cancelled || (loader != null && loader.isCancelled()) || (expander != null && expander.isCancelled()))
				{
					setStatus(PlaylistStatus.CANCELLED_LOADING);
					broadcastError(filename, null);
				}
				else if (playlist != null)
				{
					if (playlist != null)
					{
						Intent loadedIntent = new Intent();
						loadedIntent.setAction(ACTION_PLAYLIST_LOADED);
						loadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
						// The playlist is stored statically before the broadcast, so a receiver
						// calling getCurrentPlaylist already gets it, and a later EXPAND or SAVE
						// works on it.
						currentPlaylist = playlist;

						loadedIntent.putExtra(EXTRA_FILENAME, filename);
						loadedIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);

						broadcastManager.sendBroadcast(loadedIntent);
					}
				}
				else
				{
					// Set specific information in response
					Intent notLoadedIntent = new Intent();
					notLoadedIntent.setAction(ACTION_PLAYLIST_NOT_LOADED);
					notLoadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
					// status here is whatever loadPlaylist last set, such as STALE for an over-age
					// file, NOT_FOUND or ERROR_LOADING, so receivers can tell the reasons apart.
					notLoadedIntent.putExtra(EXTRA_STATUS, status.name());
					notLoadedIntent.putExtra(EXTRA_FILENAME, filename);
					broadcastManager.sendBroadcast(notLoadedIntent);
				}
			}
			else if (ACTION_EXPAND.equals(action))
			{
				setStatus(PlaylistStatus.EXPANDING);
				// EXPAND works only on a playlist already held in currentPlaylist, from a LOAD or
				// from setCurrentPlaylist.
				Playlist playlist = currentPlaylist;
				if (playlist == null)
				{
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
					return;
				}
				// The id is kept before playlist is reassigned, so error broadcasts after a failed
				// expansion still name the playlist that was requested.
				String originalPlaylistId = playlist.id;
				int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
				int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
				int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
				int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
				String saveAfterExpanding = intent.getStringExtra(EXTRA_FILENAME);
				// Saving needs both the flag and a non-empty filename. A missing filename passes
				// this test but is then refused by savePlaylist with ERROR_SAVING.
				boolean shouldSaveAfterExpanding = ! ("".equals(saveAfterExpanding)) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);

				// placeholderPlaylist keeps the pre-expansion playlist, and that is what
				// AudioService.onPlaylistExpanded receives.
				Playlist placeholderPlaylist = playlist;
				if (cancelled)
				{
					setStatus(PlaylistStatus.CANCELLED_EXPANDING);
					broadcastError(null, playlist.id);
					playlist = null;
					return;
				}
				else
				{
					playlist = expandPlaylist(playlist, filesResId, titlesResId, descriptionsResId, trackTypesResId);
				}
				// A cancel delivered while expandPlaylist ran is seen only here, after the build.
				// The built playlist is then discarded and currentPlaylist keeps the placeholder.
				if (expander != null && expander.isCancelled())
				{
					setStatus(PlaylistStatus.CANCELLED_EXPANDING);
					broadcastError(null, originalPlaylistId);
					return;
				}
				else if (playlist != null)
				{
					setStatus(PlaylistStatus.EXPANDED);
					AudioService.onPlaylistExpanded(placeholderPlaylist);

					if (playlist != null)
					{
						// Set specific information in response
						Intent expandedIntent = new Intent();
						expandedIntent.setAction(ACTION_PLAYLIST_EXPANDED);
						expandedIntent.addCategory(Intent.CATEGORY_DEFAULT);
						// currentPlaylist is replaced before the broadcast and before any save, so
						// receivers and the save both see the expanded playlist.
						currentPlaylist = playlist;
						expandedIntent.putExtra(EXTRA_PLAYLIST_ID, currentPlaylist.id);
						broadcastManager.sendBroadcast(expandedIntent);
					}

					if (shouldSaveAfterExpanding)
					{
						savePlaylist(playlist, saveAfterExpanding);
					}
				}
				else
				{
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, originalPlaylistId);
				}
			}
			else if (ACTION_SAVE.equals(action))
			{
				// SAVE writes whatever currentPlaylist holds. savePlaylist reports ERROR_SAVING if
				// no playlist is held or the filename is empty.
				setStatus(PlaylistStatus.SAVING);
				String filename = intent.getStringExtra(EXTRA_FILENAME);
				savePlaylist(currentPlaylist, filename);
			}
			else if (ACTION_CANCEL.equals(action))
			{
				// Handled in onStartCommand
			}
		}
	}	

	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		if (intent != null)
		{
			String action = intent.getAction();
			// onStartCommand runs on the main thread as each intent arrives, before it is queued,
			// so CANCEL takes effect while the worker is still busy with an earlier intent.
			if (ACTION_CANCEL.equals(action))
			{
				// The worker sees these writes because the fields are volatile. The loader is
				// marked CANCELLED directly, and the expander through cancel().
				cancelled = true;
				if (loader != null)	loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
				if (expander != null) expander.cancel();
				stopSelf();
			}
		}
		// super still queues the CANCEL intent, and onHandleIntent then ignores it.
		return super.onStartCommand(intent, flags, startId);
	}	

	@Override
	public void onCreate()
	{
		super.onCreate();
		// broadcastManager is set only here, so every broadcast relies on onCreate having run,
		// which Android does before any intent is handled.
		broadcastManager = LocalBroadcastManager.getInstance(this);
	}

	@Override
	public void onDestroy()
	{
		// While status is SAVING the loader is left alone, so destroying the service does not mark
		// a save in progress as cancelled. Pending or running loads are cancelled.
		if (status != PlaylistStatus.SAVING && loader != null && (loader.isPending() || loader.isRunning()))
		{
			loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
		}

		if (expander != null && (expander.isPending() || expander.isRunning()))
		{
			expander.cancel();
		}
		super.onDestroy();
	}

	private void savePlaylist(Playlist playlist, String filename)
	{
		// A null playlist or a null or empty filename fails without replacing the loader field.
		if (playlist == null || filename == null || "".equals(filename))
		{
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
			return;
		}

		setStatus(PlaylistStatus.SAVING);

		// The loader field is replaced by this saving loader, so a CANCEL or onDestroy now targets
		// the save instead of any earlier load.
		loader = new Playlist.PlaylistLoader(playlist);
		if (loader != null)
		{
			try
			{
				loader.save(this, filename);
				setStatus(PlaylistStatus.SAVED);
				broadcastPlaylistSaved(filename);
			}
			catch (IOException e)
			{
				// Only IOException is caught here. The status becomes ERROR_SAVING and the error
				// broadcast carries the filename.
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_SAVING);
				broadcastError(filename, null);			
			}
		}
	}
	
	private Playlist loadPlaylist(String filename, long maxAgeMillis)
	{
		Playlist playlist = null;
		loader = new Playlist.PlaylistLoader();
		if (loader != null)
		{
			try
			{
				// start is taken before load, so the file's age is measured from when the request
				// began, not from when reading finished.
				long start = System.currentTimeMillis();
				loader.load(this, filename);
				if (! loader.isCancelled() && ! loader.isFailed())
				{
					long age = start - loader.timestamp;
					// Example: with maxAgeMillis 86,400,000 and a timestamp 90,000,000 ms before
					// start, age is 90,000,000, which is over the limit, so the result is STALE
					// and null. A timestamp after start gives a negative age, which is also STALE.
					// A maxAgeMillis of 0 or less skips the check.
					if (maxAgeMillis > 0 && (age < 0 || age > maxAgeMillis))
					{
						setStatus(PlaylistStatus.STALE);
					}
					else
					{
						// Only a fresh playlist is returned. Stale, missing, unreadable, cancelled
						// or failed loads all return null.
						playlist = loader.getPlaylist(this);
						setStatus(PlaylistStatus.FRESH);

						AudioService.onPlaylistLoaded(playlist);
					}
				}
			}
			catch (FileNotFoundException e)
			{
				// FileNotFoundException must be caught before IOException, its superclass, or this
				// catch would not compile.
				setStatus(PlaylistStatus.NOT_FOUND);
			}
			catch (IOException e)
			{
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		return playlist;
	}
	
	private Playlist expandPlaylist(Playlist placeholderPlaylist, int filesResId, int titlesResId, int descriptionsResId, int trackTypesResId)
	{
		Playlist playlist = null;
		if (placeholderPlaylist != null)
		{
			Resources res = getResources();
			if (res != null)
			{
				// The expander is kept in the field so that onStartCommand and onDestroy can
				// cancel it while addTracks and build run.
				expander = new Playlist.PlaylistExpander(placeholderPlaylist.id, placeholderPlaylist.title);
				if (expander != null)
				{
					// The four arrays come from the resource ids in the EXPAND intent and are
					// passed together to addTracks.
					String[] files = res.getStringArray(filesResId);
					String[] titles = res.getStringArray(titlesResId);
					String[] descriptions = res.getStringArray(descriptionsResId);
					String[] types = res.getStringArray(trackTypesResId);

					// These copies let the built playlist keep the link, image URL, author and
					// description of the placeholder.
					expander.link = placeholderPlaylist.link;
					expander.imageUrl = placeholderPlaylist.imageUrl;
					expander.author = placeholderPlaylist.author;
					expander.description = placeholderPlaylist.description;
					expander.activityClassName = placeholderPlaylist.activityClassName;

					playlist = expander.addTracks(files, titles, descriptions, types).build();
				}
			}
		}
		return playlist;
	}
	
	private void setStatus(PlaylistStatus status)
	{
		// broadcastError puts this in-memory status into EXTRA_STATUS, so setStatus must run
		// before each error broadcast.
		this.status = status;
		// Every status change is written with commit(), a synchronous disk write, so readStatus()
		// sees it at once.
		saveStatus("STATUS", status);
	}

	private void saveStatus(String key, PlaylistStatus value)
	{
		SharedPreferences shared = getSharedPreferences(SHARED_PREFERENCES_NAME, MODE_PRIVATE);
		if (shared != null)
		{
			SharedPreferences.Editor editor = shared.edit();
			if (editor != null)
			{
				// The status is stored as the enum name, and readStatus turns it back with
				// valueOf. Renaming a PlaylistStatus constant therefore makes an old stored value
				// throw IllegalArgumentException on read.
				editor.putString(key, value.name());
				editor.commit();
			}
		}
	}	
	
	private void broadcastPlaylistSaved(String filename)
	{
		Intent i = new Intent();
		i.setAction(ACTION_PLAYLIST_SAVED);
		i.addCategory(Intent.CATEGORY_DEFAULT);
		i.putExtra(EXTRA_FILENAME, filename);
		broadcastManager.sendBroadcast(i);
	}

	private void broadcastError(String filename, String playlistId)
	{
		Intent i = new Intent();
		i.setAction(ACTION_ERROR);
		i.addCategory(Intent.CATEGORY_DEFAULT);
		// EXTRA_STATUS is always set. Filename and playlist id are added only when non-null, so
		// receivers must allow for their absence.
		i.putExtra(EXTRA_STATUS, status.name());
		if (filename != null)
		{
			i.putExtra(EXTRA_FILENAME, filename);
		}
		if (playlistId != null)
		{
			i.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		}
		broadcastManager.sendBroadcast(i);
	}

	private static final String PREFIX = "com.mivorio.dev468896.app500418.Audio409705.PlaylistManager.";
	private static final String ACTION_PREFIX = PREFIX + "action.";
	private static final String ACTION_LOAD = ACTION_PREFIX + "LOAD";
	private static final String ACTION_EXPAND = ACTION_PREFIX + "EXPAND";
	private static final String ACTION_SAVE = ACTION_PREFIX + "SAVE";
	private static final String ACTION_CANCEL = ACTION_PREFIX + "CANCEL";

	/**
	 * Extra keys use a different prefix from PREFIX, so getActionPrefix does not cover them.
	 * Senders and receivers must use these exact strings.
	 */
	private static final String EXTRA_FILENAME = "com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME";
	private static final String EXTRA_MAX_AGE_MILLISECS = "com.mivorio.dev468896.app500418.PlaylistManager.extra.MAX_AGE_MILLISECS";
	private static final String EXTRA_FILES_RES_ID = "com.mivorio.dev468896.app500418.PlaylistManager.extra.FILES_RES_ID";
	private static final String EXTRA_TITLES_RES_ID = "com.mivorio.dev468896.app500418.PlaylistManager.extra.TITLES_RES_ID";
	private static final String EXTRA_DESCRIPTIONS_RES_ID = "com.mivorio.dev468896.app500418.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	private static final String EXTRA_TRACK_TYPES_RES_ID = "com.mivorio.dev468896.app500418.PlaylistManager.extra.TRACK_TYPES_RES_ID";
	private static final String EXTRA_SAVE_AFTER_EXPANDING = "com.mivorio.dev468896.app500418.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
	private static final String EXTRA_STATUS = "com.mivorio.dev468896.app500418.PlaylistManager.extra.STATUS";
	private static final String EXTRA_PLAYLIST_ID = "com.mivorio.dev468896.app500418.PlaylistManager.extra.PLAYLIST_ID";

	private static final String BROADCAST_PREFIX = PREFIX + "broadcast.";
	private static final String ACTION_PLAYLIST_LOADED = BROADCAST_PREFIX + "PLAYLIST_LOADED";
	private static final String ACTION_PLAYLIST_NOT_LOADED = BROADCAST_PREFIX + "PLAYLIST_NOT_LOADED";
	private static final String ACTION_PLAYLIST_EXPANDED = BROADCAST_PREFIX + "PLAYLIST_EXPANDED";
	private static final String ACTION_PLAYLIST_SAVED = BROADCAST_PREFIX + "PLAYLIST_SAVED";
	private static final String ACTION_ERROR = BROADCAST_PREFIX + "ERROR";

	/**
	 * The field is static, so the playlist outlives each service instance and is shared with
	 * callers of the getter and setter in the same process. The worker thread writes it during
	 * LOAD and EXPAND.
	 */
	private static Playlist currentPlaylist;
	static Playlist getCurrentPlaylist() { return currentPlaylist; }
	static void setCurrentPlaylist(Playlist playlist) { currentPlaylist = playlist; }

	private static final String SHARED_PREFERENCES_NAME = "com.mivorio.dev468896.app500418" + "." + "Audio409705.PlaylistManager";
		
	private LocalBroadcastManager broadcastManager;
	/**
	 * These fields are written on the worker thread and on the main thread in onStartCommand and
	 * onDestroy, which is why they are volatile.
	 */
	private volatile Playlist.PlaylistLoader loader;
	private volatile Playlist.PlaylistExpander expander;
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	private volatile boolean cancelled;
	
	/**
	 * Reads the persisted status through any context of the app and returns UNKNOWN when no status
	 * was ever stored.
	 */
	static PlaylistStatus readStatus(ContextWrapper wrapper)
	{
		PlaylistStatus result = PlaylistStatus.UNKNOWN;
		SharedPreferences shared = wrapper.getSharedPreferences(SHARED_PREFERENCES_NAME, MODE_PRIVATE);
		if (shared != null && shared.contains("STATUS"))
		{
			String resultStr = shared.getString("STATUS", PlaylistStatus.UNKNOWN.name());
			result = PlaylistStatus.valueOf(resultStr);
		}
		return result;
	}

	static boolean isLoadingOrExpanding(ContextWrapper wrapper)
	{
		PlaylistStatus status = readStatus(wrapper);
		return (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING);
	}

	static boolean isExpanding(ContextWrapper wrapper)
	{
		return readStatus(wrapper) == PlaylistStatus.EXPANDING;
	}

	static boolean isSavingOrExpanding(ContextWrapper wrapper)
	{
		PlaylistStatus status = readStatus(wrapper);
		return (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING);
	}

	/**
	 * Both the request actions and the broadcast actions start with this prefix.
	 */
	public static String getActionPrefix()
	{
		return PREFIX;
	}
	
	static Intent createLoadIntent(Context context, String filename)
	{
		// Builds an explicit intent aimed at this service. Max age 0 turns off the staleness check
		// in loadPlaylist, so any readable saved playlist loads.
		Intent result = new Intent(ACTION_LOAD, null, context, Audio409705_PlaylistManager.class);
		result.putExtra(EXTRA_FILENAME, filename);
		result.putExtra(EXTRA_MAX_AGE_MILLISECS, (long)0);
		return result;
	}
}
