/*
 * Runs playlist load, expand and save requests one at a time on the IntentService worker thread,
 * and answers each with a local broadcast that carries the filename, the playlist id or the
 * status. Each step records a PlaylistStatus both in a field and in a private SharedPreferences
 * file, so the static helpers can read progress from any component without a reference to the
 * service. The loaded or expanded playlist is kept in a static field that outlives the service
 * instance. Expand and save work from whatever that field holds, so a load or a setCurrentPlaylist
 * call must come first. Cancel intents are caught in onStartCommand on the main thread, which
 * flags the running loader or expander before the queue reaches them.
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

public class Podcast_1604923279_9dff33cc4f_PlaylistManager extends IntentService 
	{
		private static final String ACTION_LOAD = "com.mivorio.dev468896.app500418.Podcast_1604923279_9dff33cc4f.PlaylistManager.action.LOAD";
		private static final String ACTION_EXPAND = "com.mivorio.dev468896.app500418.Podcast_1604923279_9dff33cc4f.PlaylistManager.action.EXPAND";
		private static final String ACTION_SAVE = "com.mivorio.dev468896.app500418.Podcast_1604923279_9dff33cc4f.PlaylistManager.action.SAVE";
		private static final String ACTION_CANCEL = "com.mivorio.dev468896.app500418.Podcast_1604923279_9dff33cc4f.PlaylistManager.action.CANCEL";

		private static final String BROADCAST_PLAYLIST_LOADED = "com.mivorio.dev468896.app500418.Podcast_1604923279_9dff33cc4f.PlaylistManager.broadcast.PLAYLIST_LOADED";
		private static final String BROADCAST_PLAYLIST_NOT_LOADED = "com.mivorio.dev468896.app500418.Podcast_1604923279_9dff33cc4f.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
		private static final String BROADCAST_PLAYLIST_EXPANDED = "com.mivorio.dev468896.app500418.Podcast_1604923279_9dff33cc4f.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
		private static final String BROADCAST_PLAYLIST_SAVED = "com.mivorio.dev468896.app500418.Podcast_1604923279_9dff33cc4f.PlaylistManager.broadcast.PLAYLIST_SAVED";
		private static final String BROADCAST_ERROR = "com.mivorio.dev468896.app500418.Podcast_1604923279_9dff33cc4f.PlaylistManager.broadcast.ERROR";

		private static final String EXTRA_FILENAME = "com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME";
		private static final String EXTRA_MAX_AGE_MILLISECS = "com.mivorio.dev468896.app500418.PlaylistManager.extra.MAX_AGE_MILLISECS";
		private static final String EXTRA_STATUS = "com.mivorio.dev468896.app500418.PlaylistManager.extra.STATUS";
		private static final String EXTRA_PLAYLIST_ID = "com.mivorio.dev468896.app500418.PlaylistManager.extra.PLAYLIST_ID";
		private static final String EXTRA_FILES_ARRAY_RES_ID = "com.mivorio.dev468896.app500418.PlaylistManager.extra.FILES_RES_ID";
		private static final String EXTRA_TITLES_ARRAY_RES_ID = "com.mivorio.dev468896.app500418.PlaylistManager.extra.TITLES_RES_ID";
		private static final String EXTRA_DESCRIPTIONS_ARRAY_RES_ID = "com.mivorio.dev468896.app500418.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
		private static final String EXTRA_TRACK_TYPES_ARRAY_RES_ID = "com.mivorio.dev468896.app500418.PlaylistManager.extra.TRACK_TYPES_RES_ID";
		private static final String EXTRA_SAVE_AFTER_EXPANDING = "com.mivorio.dev468896.app500418.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

		private static final String KEY_STATUS = "STATUS";

		/**
		 * Static so the playlist survives after the IntentService stops itself once its queue is
		 * empty; expand and save read it, and load and expand replace it.
		 */
		private static Playlist currentPlaylist = null;
	
		/**
		 * These fields are volatile because onStartCommand and onDestroy run on the main thread
		 * while onHandleIntent reads and writes them on the worker thread.
		 */
		private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
		private volatile boolean cancelled;
	
		/**
		 * Kept in fields rather than locals so cancellation from onStartCommand or onDestroy can
		 * reach the one currently running.
		 */
		private volatile Playlist.PlaylistLoader loader;
		private volatile Playlist.PlaylistExpander expander;
	
		private LocalBroadcastManager broadcastManager;
	
		public Podcast_1604923279_9dff33cc4f_PlaylistManager()
			{
			super("Podcast_1604923279_9dff33cc4f_PlaylistManager");
			}
		
		/**
		 * A max age of 0 turns off the staleness check in loadPlaylist, so a playlist loaded
		 * through this intent is never treated as STALE.
		 */
		static Intent createLoadIntent(Context context, String filename)
			{
			Intent intent = new Intent(ACTION_LOAD, null, context, Podcast_1604923279_9dff33cc4f_PlaylistManager.class);
			intent.putExtra(EXTRA_FILENAME, filename);
			intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
			return intent;
			}
		
		/**
		 * Returns null on a stale, missing or unreadable file, and also when the loader reports
		 * cancelled or failed; in those last two cases the status is left as the caller set it,
		 * normally LOADING.
		 */
		private Playlist loadPlaylist(String filename, long maxAgeMillisecs)
			{
			Playlist playlist = null;
			
			// Stored in the field before load starts so a cancel arriving during the load can mark
			// it CANCELLED.
			loader = new Playlist.PlaylistLoader();
			if (loader != null)
				{
				try 
					{
					// Taken before load, so time spent loading does not add to the playlist's age.
					long now = System.currentTimeMillis();
					
					loader.load(this, filename);
					if (!(loader.isCancelled() || loader.isFailed()))
						{
						// loader.timestamp is used as the time the stored playlist was written. With
						// a max age of 86,400,000 and a write 90,000,000 ms ago, the age exceeds
						// it and the playlist is STALE. A negative age is also stale.
						long playlistAge = now - loader.timestamp;
	
						// The playlist is stale only if a max age is given and the playlist is
						// older than that
						if (maxAgeMillisecs  <= 0 || (playlistAge >= 0 && playlistAge <= maxAgeMillisecs))
							{
							playlist = loader.getPlaylist(this);
							setStatus(PlaylistStatus.FRESH);
							
							// AudioService is told before onHandleIntent broadcasts the result.
							AudioService.onPlaylistLoaded(playlist);
							}
						else
							{
							setStatus(PlaylistStatus.STALE);
							}
						}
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
				}
			
			return playlist;
			}
		
		
		
		/**
		 * Reads the same preferences file saveStatus writes, so any context can call it; it
		 * returns UNKNOWN when no status has been stored yet.
		 */
		static PlaylistStatus readStatus(ContextWrapper contextWrapper)
			{
			PlaylistStatus status = PlaylistStatus.UNKNOWN;
			SharedPreferences prefs = 
					contextWrapper.getSharedPreferences("com.mivorio.dev468896.app500418.Podcast_1604923279_9dff33cc4f.PlaylistManager", Context.MODE_PRIVATE);
			if (prefs != null && prefs.contains(KEY_STATUS))
				status = PlaylistStatus.valueOf(prefs.getString(KEY_STATUS, PlaylistStatus.UNKNOWN.name()));
			return status;
			}
		
		/**
		 * The ACTION_ and BROADCAST_ names start with this prefix, while the EXTRA_ names use a
		 * different one.
		 */
		public static String getActionPrefix()
			{
			return "com.mivorio.dev468896.app500418.Podcast_1604923279_9dff33cc4f.PlaylistManager.";
			}
		
			

		static void setCurrentPlaylist(Playlist currentPlaylist)
			{
			Podcast_1604923279_9dff33cc4f_PlaylistManager.currentPlaylist = currentPlaylist;
			}
		
		/**
		 * A null playlist, a null or empty filename and an IOException all end in ERROR_SAVING
		 * plus an error broadcast; only a completed save returns early with SAVED and a saved
		 * broadcast.
		 */
		private void savePlaylist(Playlist playlist, String filename)
			{
			if (playlist != null && filename != null && !"".equals(filename))
				{
				setStatus(PlaylistStatus.SAVING);
				loader = new Playlist.PlaylistLoader(playlist);
				if (loader != null)
					{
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
				}
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
			}
			
		/**
		 * Changes the in-memory status and writes it through, so readStatus in other components
		 * sees the same value.
		 */
		private void setStatus(PlaylistStatus newStatus)
			{
			status = newStatus;
			saveStatus(KEY_STATUS, status);
			}
		
		private void broadcastPlaylistSaved(String filename)
			{
			Intent broadcastIntent = new Intent();
			broadcastIntent.setAction(BROADCAST_PLAYLIST_SAVED);
			broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);

			broadcastIntent.putExtra(EXTRA_FILENAME, filename);
			broadcastManager.sendBroadcast(broadcastIntent);
			}
		
		/**
		 * commit writes synchronously, so the new status is on disk before the next step runs or
		 * broadcasts.
		 */
		private void saveStatus(String key, PlaylistStatus status)
			{
			SharedPreferences prefs = 
					getSharedPreferences("com.mivorio.dev468896.app500418.Podcast_1604923279_9dff33cc4f.PlaylistManager", Context.MODE_PRIVATE);
			if (prefs != null)
				{
				SharedPreferences.Editor editor = prefs.edit();
				if (editor != null)
					{
					editor.putString(key, status.name());
					editor.commit();
					}
				}
			}

		/**
		 * Carries the current status so receivers can tell which stage failed; filename and id are
		 * added only when non-null.
		 */
		private void broadcastError(String filename, String id)
			{
			Intent broadcastIntent = new Intent();
			broadcastIntent.setAction(BROADCAST_ERROR);
			broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
			broadcastIntent.putExtra(EXTRA_STATUS, status.name());
			if (filename != null)
				broadcastIntent.putExtra(EXTRA_FILENAME, filename);
			if (id != null)
				broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, id);
			broadcastManager.sendBroadcast(broadcastIntent);
			}


		
		static Playlist getCurrentPlaylist()
			{
			return currentPlaylist;
			}

		/**
		 * These checks go through the persisted status rather than the instance field, so they
		 * work without a running service.
		 */
		static boolean isExpanding(ContextWrapper contextWrapper)
			{
			PlaylistStatus status = readStatus(contextWrapper);
			return status == PlaylistStatus.EXPANDING;
			}
		
		static boolean isLoadingOrExpanding(ContextWrapper contextWrapper)
			{
			PlaylistStatus status = readStatus(contextWrapper);
			return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
			}
		
		static boolean isSavingOrExpanding(ContextWrapper contextWrapper)
			{
			PlaylistStatus status = readStatus(contextWrapper);
			return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
			}
	
		
		@Override
		public void onCreate()
			{
			super.onCreate();
			
			// Every broadcast method uses this manager, so they can run only after onCreate, as
			// onHandleIntent always does.
			broadcastManager = LocalBroadcastManager.getInstance(this);
			}
		
		@Override
		public void onDestroy()
			{
			// Stop a running loader or expander when this service is being destroyed. The loader is
			// left alone while saving so the save can complete
			if (status != PlaylistStatus.SAVING && loader != null && (loader.isPending() || loader.isRunning()))
				loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
			if (expander != null && (expander.isPending() || expander.isRunning()))
				expander.cancel();
			super.onDestroy();
			}
		
		@Override
		protected void onHandleIntent(Intent intent)
			{
			if (intent != null) 
				{
				final String action = intent.getAction();
				// Status becomes LOADING first, so isLoadingOrExpanding is true for the whole
				// load.
				if (ACTION_LOAD.equals(action)) 
					{
					setStatus(PlaylistStatus.LOADING);

					final String filename = intent.getStringExtra(EXTRA_FILENAME);
					// Without the extra the max age is 24*60*60*1000 = 86,400,000 ms, one day.
					long maxAge = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 24*60*60*1000);
					if (filename != null && !"".equals(filename))
						{
						Playlist playlist = loadPlaylist(filename, maxAge);
						
						// The expander checked here is whatever an earlier expand request left in
						// the field on this service instance.
						if (cancelled || (loader != null && loader.isCancelled()) || (expander != null && expander.isCancelled()))
							{
							setStatus(PlaylistStatus.CANCELLED_LOADING);
							broadcastError(filename, null);
							}
						else if (playlist != null)
							{
							if (playlist != null)
								{
								Intent broadcastIntent = new Intent();
								broadcastIntent.setAction(BROADCAST_PLAYLIST_LOADED);
								broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
								// Set before sending so a receiver that calls getCurrentPlaylist
								// sees the newly loaded playlist.
								currentPlaylist = playlist;
								broadcastIntent.putExtra(EXTRA_FILENAME, filename);
								broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
								broadcastManager.sendBroadcast(broadcastIntent);
								}
							}
						else 
							{
							// Playlist wasn't loaded; tell listeners with the current status
							Intent broadcastIntent = new Intent();
							broadcastIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
							broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
							// The status here is NOT_FOUND, STALE or ERROR_LOADING, or still
							// LOADING when the loader failed or was cancelled without throwing.
							broadcastIntent.putExtra(EXTRA_STATUS, status.name());
							broadcastIntent.putExtra(EXTRA_FILENAME, filename);
							broadcastManager.sendBroadcast(broadcastIntent);
							}
						}
					else
						{
						// A null or empty filename never reaches the loader.
						setStatus(PlaylistStatus.ERROR_LOADING);
						broadcastError(filename, null);
						}
					} 
				else if (ACTION_EXPAND.equals(action))
					{
					setStatus(PlaylistStatus.EXPANDING);

					// Get current playlist, expand it, set current playlist and broadcast
					Playlist playlist = null;
					// A local copy, so a setCurrentPlaylist call during expansion does not change
					// which playlist is expanded.
					Playlist basePlaylist = currentPlaylist;
					if (basePlaylist != null)
						{
						String id = basePlaylist.id;
												
						// All four resource ids are read with a default of 0; the four arrays go
						// to addTracks together.
						int filesResId = intent.getIntExtra(EXTRA_FILES_ARRAY_RES_ID, 0);
						int titlesResId = intent.getIntExtra(EXTRA_TITLES_ARRAY_RES_ID, 0);
						int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_ARRAY_RES_ID, 0);
						int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_ARRAY_RES_ID, 0);
						String filename = intent.getStringExtra(EXTRA_FILENAME);
						// A null filename passes this test, so with the flag set savePlaylist is
						// reached and ends in ERROR_SAVING.
						boolean save = !"".equals(filename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
												
						// The cancelled flag is set by onStartCommand before this request is taken
						// from the queue.
						if (cancelled)
							{
							setStatus(PlaylistStatus.CANCELLED_EXPANDING);
							broadcastError(null, basePlaylist.id);
							return;
							}
						else if (basePlaylist != null)
							{
							Resources res = this.getResources();
							if (res != null)
								{
								expander = new Playlist.PlaylistExpander(basePlaylist.id, basePlaylist.title);
								if (expander != null)
									{
									String[] files = res.getStringArray(filesResId);
									String[] titles = res.getStringArray(titlesResId);
									String[] descriptions = res.getStringArray(descriptionsResId);
									String[] trackTypes = res.getStringArray(trackTypesResId);
	
									// Copy settings from basePlaylist to the expander
									expander.imageUrl = basePlaylist.imageUrl;
									expander.activityClassName = basePlaylist.activityClassName;
									
									// The expander was created with the base playlist's id and
									// title, so the result keeps that id.
									playlist = expander.addTracks(files, titles, descriptions, trackTypes).build();
									}
								}
							}
						
						// If cancelled, do NOT set current or broadcast
						if (expander != null && expander.isCancelled())
							{
							setStatus(PlaylistStatus.CANCELLED_EXPANDING);
							broadcastError(null, id);
							return;
							}
						
						if (playlist != null)
							{
							// AudioService receives the base playlist before the static field is
							// replaced with the expanded one.
							setStatus(PlaylistStatus.EXPANDED);
							
							AudioService.onPlaylistExpanded(basePlaylist);
							
							if (playlist != null)
								{
								Intent broadcastIntent = new Intent();
								broadcastIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
								broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
								currentPlaylist = playlist;
								broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
								broadcastManager.sendBroadcast(broadcastIntent);
								}
							
							// Saving runs after the expanded broadcast, so listeners see EXPANDED
							// first, then SAVED or ERROR_SAVING.
							if (save)
								savePlaylist(playlist, filename);
							}
						else 
							{
							setStatus(PlaylistStatus.ERROR_EXPANDING);
							broadcastError(null, id);
							}
						}
					else
						{
						// No playlist has been loaded or set, so there is nothing to expand; the
						// error broadcast carries neither filename nor id.
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, null);
						}
					}
				else if (ACTION_SAVE.equals(action))
					{
					// savePlaylist sets SAVING again itself, or ERROR_SAVING when the current
					// playlist or filename is missing.
					setStatus(PlaylistStatus.SAVING);
					savePlaylist(currentPlaylist, intent.getStringExtra(EXTRA_FILENAME));
					}
				else if (ACTION_CANCEL.equals(action))
					{
					// Cancelling is handled in onStartCommand
					}
				}
			}
		
		/**
		 * Runs on the main thread as each intent arrives, so a cancel reaches the running loader
		 * or expander at once instead of waiting behind queued work. The cancelled flag stays set
		 * for the rest of this instance's life, so requests still queued see it too.
		 */
		@Override
		public int onStartCommand(Intent intent, int flags, int startId)
			{
			if (intent != null)
				{
				String action = intent.getAction();
				if (ACTION_CANCEL.equals(action))
					{
					cancelled = true;
					if (loader != null)
						loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
					if (expander != null)
						expander.cancel();
					// Stopping the service leads to onDestroy, which cancels any loader or
					// expander still pending or running.
					stopSelf();
					}
				}
			// The base class queues the intent, cancel included, for onHandleIntent on the worker
			// thread.
			return super.onStartCommand(intent, flags, startId);
			}
	}
