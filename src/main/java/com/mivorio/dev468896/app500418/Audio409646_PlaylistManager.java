/*
 * Runs playlist work on an IntentService worker thread: LOAD reads a playlist file and checks its
 * age, EXPAND adds tracks from string-array resources to the current playlist, and SAVE writes the
 * current playlist to a file. Each step records its state through setStatus, which commits it to
 * shared preferences so the static is* helpers can read it from any context. The result is held in
 * the static sCurrentPlaylist, which is set just before the matching local broadcast. CANCEL is
 * caught in onStartCommand on the main thread and sets flags that the worker checks between steps.
 */
package com.mivorio.dev468896.app500418;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import com.mivorio.dev468896.app500418.Playlist.PlaylistExpander;
import com.mivorio.dev468896.app500418.Playlist.PlaylistLoader;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Audio409646_PlaylistManager extends IntentService {
	
	/**
	 * Playlist shared by all instances and callers; it is set when a load or expansion is
	 * broadcast, and EXPAND and SAVE read it as their input.
	 */
	private static Playlist sCurrentPlaylist;
	
	/**
	 * Last value passed to setStatus; volatile because onDestroy and the broadcasts read it while
	 * onHandleIntent writes it on the worker thread.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	/**
	 * Set only by a CANCEL intent; LOAD checks it after loading and EXPAND checks it before
	 * reading any resources.
	 */
	private volatile boolean cancelled;
	
	/**
	 * The current loader and expander are kept as fields so that CANCEL or onDestroy, both on the
	 * main thread, can cancel work running on the worker thread.
	 */
	private volatile PlaylistLoader loader;
	private volatile PlaylistExpander expander;
	
	private android.support.v4.content.LocalBroadcastManager broadcastManager;
	
	public Audio409646_PlaylistManager() {
		super("Audio409646_PlaylistManager");
	}
	
	/**
	 * Builds a LOAD intent with a max age of 0, which loadPlaylist treats as no age limit; without
	 * this extra, onHandleIntent would use its one-day default.
	 */
	static Intent createLoadIntent(Context ctx, String filename) {
		
		Intent intent = new Intent("com.mivorio.dev468896.app500418.Audio409646.PlaylistManager.action.LOAD", null, ctx, Audio409646_PlaylistManager.class);
		intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME", filename);
		intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.MAX_AGE_MILLISECS", 0l); // 0 = never expires
		return intent;
	}
	
	/**
	 * Loads the file with a new PlaylistLoader and accepts it only if its timestamp is recent
	 * enough: success sets FRESH and notifies AudioService, otherwise it sets STALE, NOT_FOUND or
	 * ERROR_LOADING and returns null. A cancelled or failed load returns null without changing the
	 * status.
	 */
	private Playlist loadPlaylist(String filename, long maxAgeMilliseconds) {
		
		Playlist playlist = null;
		
		loader = new PlaylistLoader();
		
		if (loader != null) {
			try {
				
				// The clock is read before loading, so time spent inside load does not count
				// toward the age.
				long current = System.currentTimeMillis();
				
				loader.load(this, filename);
				
				// If cancelled or failed, don't try to parse the file
				if (loader.isCancelled() || loader.isFailed())
					return null;
				
				long age = current - loader.timestamp;
				
				// A max age of 0 or less accepts any timestamp; otherwise the age must lie in
				// 0..max. Example: max 86,400,000 ms with a timestamp 7,200,000 ms old gives
				// FRESH, while a timestamp later than current gives a negative age and STALE.
				if ((maxAgeMilliseconds <= 0) || ((age >= 0) && (age <= maxAgeMilliseconds))) {
					playlist = loader.getPlaylist(this);
					
					setStatus(PlaylistStatus.FRESH);
					
					AudioService.onPlaylistLoaded(playlist);
					
				} else {
					setStatus(PlaylistStatus.STALE);
				}
				
			} catch (FileNotFoundException fnfe) {
				
				setStatus(PlaylistStatus.NOT_FOUND);
				
			} catch (IOException ioe) {
				ioe.printStackTrace();
				
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		
		return playlist;
	}
	
	static Playlist getCurrentPlaylist() {
		
		return sCurrentPlaylist;
	}
	
	static void setCurrentPlaylist(Playlist playlist) {
		
		sCurrentPlaylist = playlist;
	}
	
	@Override
	public void onCreate() {
		
		super.onCreate();
		
		broadcastManager = android.support.v4.content.LocalBroadcastManager.getInstance(this);
	}
	
	@Override
	public void onDestroy() {
		
		// A running or pending loader is marked cancelled unless a save is in progress, so a
		// loader used for saving keeps its state; the expander is cancelled in either case.
		if (( status != PlaylistStatus.SAVING ) && (loader != null) && (loader.isRunning() || loader.isPending())) {
			loader.state = PlaylistLoader.LoaderState.CANCELLED;
		}
		
		if ((expander != null) && (expander.isRunning() || expander.isPending())) {
			expander.cancel();
		}
		
		super.onDestroy();
	}
	
	@Override
	protected void onHandleIntent(Intent intent) {

		// Null intents are ignored without touching the status.
		if (intent == null)
			return;
		
		final String action = intent.getAction();

		if ("com.mivorio.dev468896.app500418.Audio409646.PlaylistManager.action.LOAD".equals(action)) {
			
			setStatus(PlaylistStatus.LOADING);
			
			final String filename = intent.getStringExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME");
			// When the extra is absent the default is one day: 1000 * 60 * 60 * 24 = 86,400,000
			// ms.
			final long maxAge = intent.getLongExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.MAX_AGE_MILLISECS", 1000l * 60l * 60l * 24l);
			
			// A missing or empty filename fails before any loader is created, so the error
			// broadcast carries no filename or playlist id.
			if ((filename == null) || ("".equals(filename))) {
				
				setStatus(PlaylistStatus.ERROR_LOADING);
				
				broadcastError(filename, null);
				return;
			}
			
			final Playlist playlist = loadPlaylist(filename, maxAge);
			
			// Any cancellation, whether by flag, loader or expander, turns the outcome into
			// CANCEL_LOADING even when a playlist was read; by then loadPlaylist may already have
			// called AudioService.onPlaylistLoaded.
			if ( ! cancelled && ((loader == null) || ! loader.isCancelled()) && ((expander == null) || ! expander.isCancelled())) {
				if (playlist != null) {
					
					// Send playlist loaded broadcast intent
					broadcastPlaylistLoaded(filename, playlist);
					
				} else {
					
					// Send playlist not loaded broadcast intent
					broadcastPlaylistNotLoaded(filename);
				}
			} else {
				setStatus(PlaylistStatus.CANCELLED_LOADING);
				
				broadcastError(filename, null);
				
				return;
			}
			
		} else if ("com.mivorio.dev468896.app500418.Audio409646.PlaylistManager.action.EXPAND".equals(action)) {

			setStatus(PlaylistStatus.EXPANDING);
			
			String playlistId = null;
			// EXPAND works on the playlist already held in sCurrentPlaylist; with none, there is
			// nothing to expand and it fails with ERROR_EXPANDING.
			Playlist originalPlaylist = getCurrentPlaylist();
			Playlist playlist = originalPlaylist;
			int filesResId, titlesResId, descriptionsResId, trackTypesResId;
			String filename;
			boolean savePlaylist = false;
			
			String[] files = null, titles = null, descriptions = null, trackTypes = null;

			if (playlist != null) {
				playlistId = playlist.id;
			} else {
				
				setStatus(PlaylistStatus.ERROR_EXPANDING);
				
				broadcastError(null, null);
				return;
			}

			// Each extra names a string-array resource (files, titles, descriptions and track
			// types), and they are passed to addTracks in that order.
			filesResId = intent.getIntExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILES_RES_ID", 0);
			titlesResId = intent.getIntExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.TITLES_RES_ID", 0);
			descriptionsResId = intent.getIntExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
			trackTypesResId = intent.getIntExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
			filename = intent.getStringExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME");

			// Saving is requested only when the extra is true and the filename is not the empty
			// string; a null filename still sets the flag, and savePlaylist then reports
			// ERROR_SAVING.
			if ( ("".equals(filename) == false ) && intent.getBooleanExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false) )
				savePlaylist = true;
			
			// A CANCEL received before this point stops the expansion before any resources are
			// read.
			if (cancelled) {
				playlist = null;
				
				setStatus(PlaylistStatus.CANCELLED_EXPANDING);
				
				broadcastError(null, playlistId);
				return;
			} else if (playlist != null) {
				
				Resources res = getResources();
				
				if (res != null) {
	
					// The expander takes the current playlist's id, title and other fields, then
					// builds a new playlist with the resource tracks added.
					expander = new PlaylistExpander(playlist.id, playlist.title);

					if (expander != null) {
						
						files = res.getStringArray(filesResId);
						titles = res.getStringArray(titlesResId);
						descriptions = res.getStringArray(descriptionsResId);
						trackTypes = res.getStringArray(trackTypesResId);
						
						expander.link = playlist.link;
						expander.imageUrl = playlist.imageUrl;
						expander.title = playlist.title;
						expander.description = playlist.description;
						expander.activityClassName = playlist.activityClassName;
						
						playlist = expander
						.addTracks(files, titles, descriptions, trackTypes)
						.build();
					} else {
						playlist = null;
					}
				} else {
					playlist = null;
				}
			}

			// The expander may have been cancelled from the main thread while addTracks or build
			// ran; in that case the built result is dropped and the cancellation is reported.
			if ((expander != null) && expander.isCancelled()) {
				
				setStatus(PlaylistStatus.CANCELLED_EXPANDING);
				
				broadcastError(null, playlistId);
				
				return;
			}
			
			if (playlist != null) {

				setStatus(PlaylistStatus.EXPANDED);
				
				// AudioService receives originalPlaylist, the one read from sCurrentPlaylist,
				// while the broadcast below stores and announces the expanded playlist.
				AudioService.onPlaylistExpanded(originalPlaylist);
				
				if (playlist != null) {
					
					// Send playlist expanded notification
					broadcastPlaylistExpanded(playlist);
				}
				
				// The save runs on this same worker thread after the EXPANDED broadcast, so the
				// status then moves on to SAVING and then SAVED or ERROR_SAVING.
				if (savePlaylist) {
					savePlaylist(playlist, filename);
				}
			} else {
				
				setStatus(PlaylistStatus.ERROR_EXPANDING);
				
				broadcastError(null, playlistId);
			}
		} else if ("com.mivorio.dev468896.app500418.Audio409646.PlaylistManager.action.SAVE".equals(action)) {
			
			setStatus(PlaylistStatus.SAVING);
			
			String filename = intent.getStringExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME");
			savePlaylist(getCurrentPlaylist(), filename);
			
		} else if ("com.mivorio.dev468896.app500418.Audio409646.PlaylistManager.action.CANCEL".equals(action)) {
			
			// Cancelling is handled in onStartCommand
		}
	}
	
	/**
	 * Runs on the main thread as each intent arrives, before it is queued for onHandleIntent,
	 * which lets CANCEL reach work already running on the worker thread. The CANCEL intent is
	 * still passed to the superclass and reaches onHandleIntent, where it does nothing.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		
		if (intent != null) {
			final String action = intent.getAction();
			
			if ("com.mivorio.dev468896.app500418.Audio409646.PlaylistManager.action.CANCEL".equals(action)) {
				
				cancelled = true;

				if (loader != null) {
					loader.state = PlaylistLoader.LoaderState.CANCELLED;
				}

				if (expander != null) {
					expander.cancel();
				}
				
				stopSelf();
			}
		}
		
		return super.onStartCommand(intent, flags, startId);
	}
	
	/**
	 * Every status change is committed to shared preferences with commit, so readStatus sees it as
	 * soon as this returns.
	 */
	private void setStatus(PlaylistStatus status) {
		
		this.status = status;
		persistStatus("STATUS", status);
	}
	
	private void persistStatus(String key, PlaylistStatus value) {

		SharedPreferences prefs = getSharedPreferences("com.mivorio.dev468896.app500418.Audio409646.PlaylistManager", MODE_PRIVATE);
		
		if (prefs != null) {
			SharedPreferences.Editor e = prefs.edit();
			
			if (e != null) {
				e.putString(key, value.name());
				e.commit();
			}
		}
	}

	/**
	 * A null playlist or a missing or empty filename fails with ERROR_SAVING before any file work.
	 * Otherwise a new PlaylistLoader wraps the playlist and writes it, and an IOException falls
	 * through to ERROR_SAVING and an error broadcast.
	 */
	private void savePlaylist(Playlist playlist, String filename) {
		
		if ((playlist == null) || (filename == null) || ("".equals(filename))) {
			
			setStatus(PlaylistStatus.ERROR_SAVING);
			
			broadcastError(filename, null);
			
			return;
		}
		
		setStatus(PlaylistStatus.SAVING);
		
		// Stored in the loader field, so onDestroy sees SAVING and leaves this loader's state
		// alone.
		loader = new PlaylistLoader(playlist);

		if (loader == null)
			return;
		
		try {
			
			loader.save(this, filename);
			
			setStatus(PlaylistStatus.SAVED);
			
			broadcastPlaylistSaved(filename);
			
			return;
			
		} catch (IOException ioe) {
			ioe.printStackTrace();
		}
		
		setStatus(PlaylistStatus.ERROR_SAVING);
		
		broadcastError(filename, null);
	}

	private void broadcastPlaylistLoaded(String filename, Playlist playlist) {
		
		if (playlist == null)
			return;
		
		Intent intent = new Intent();
		intent.setAction("com.mivorio.dev468896.app500418.Audio409646.PlaylistManager.broadcast.PLAYLIST_LOADED");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		
		// The shared playlist is replaced before sending, so a receiver that calls
		// getCurrentPlaylist gets the one just loaded.
		sCurrentPlaylist = playlist;
		
		intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME", filename);
		intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.PLAYLIST_ID", playlist.id);
		
		broadcastManager.sendBroadcast(intent);
	}

	private void broadcastPlaylistNotLoaded(String filename) {
		
		Intent intent = new Intent();
		intent.setAction("com.mivorio.dev468896.app500418.Audio409646.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		
		// Carries the status loadPlaylist left, such as STALE or NOT_FOUND, so receivers can tell
		// why nothing was loaded; a failed load leaves LOADING.
		intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.STATUS", status.name());
		intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME", filename);
		
		broadcastManager.sendBroadcast(intent);
	}

	private void broadcastPlaylistSaved(String filename) {
		
		Intent intent = new Intent();
		intent.setAction("com.mivorio.dev468896.app500418.Audio409646.PlaylistManager.broadcast.PLAYLIST_SAVED");
		intent.addCategory(Intent.CATEGORY_DEFAULT);

		intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME", filename);
		
		broadcastManager.sendBroadcast(intent);
	}

	/**
	 * Callers set the status first because its name is sent as the STATUS extra; the filename and
	 * playlist id are added only when non-null.
	 */
	private void broadcastError(String filename, String playlistId) {
		
		Intent intent = new Intent();
		intent.setAction("com.mivorio.dev468896.app500418.Audio409646.PlaylistManager.broadcast.ERROR");
		intent.addCategory(Intent.CATEGORY_DEFAULT);

		intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.STATUS", status.name());
		if (filename != null) {
			intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME", filename);
		}
		if (playlistId != null) {
			intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.PLAYLIST_ID", playlistId);
		}
		
		broadcastManager.sendBroadcast(intent);
	}
	
	private void broadcastPlaylistExpanded(Playlist playlist) {
		
		Intent intent = new Intent();
		intent.setAction("com.mivorio.dev468896.app500418.Audio409646.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		
		// The expanded playlist replaces the shared one before the broadcast, as in
		// broadcastPlaylistLoaded.
		sCurrentPlaylist = playlist;

		intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.PLAYLIST_ID", playlist.id);
		
		broadcastManager.sendBroadcast(intent);
	}
	
	/**
	 * The is* helpers read the persisted status, so they reflect the last setStatus even when no
	 * instance of the service is running.
	 */
	static boolean isExpanding(ContextWrapper ctx) {
		return (readStatus(ctx) == PlaylistStatus.EXPANDING) ;
	}

	static boolean isLoadingOrExpanding(ContextWrapper ctx) {
		
		PlaylistStatus status = readStatus(ctx);
		
		return (status == PlaylistStatus.LOADING ) || (status == PlaylistStatus.EXPANDING);
	}

	static boolean isSavingOrExpanding(ContextWrapper ctx) {
		PlaylistStatus status = readStatus(ctx);
		
		return (status == PlaylistStatus.SAVING) || (status == PlaylistStatus.EXPANDING);
	}
	
	/**
	 * Returns UNKNOWN when no status has been stored yet; a stored name is mapped back to the enum
	 * with valueOf.
	 */
	static PlaylistStatus readStatus(ContextWrapper ctx) {
		
		PlaylistStatus result = PlaylistStatus.UNKNOWN;
		
		SharedPreferences prefs = ctx.getSharedPreferences("com.mivorio.dev468896.app500418.Audio409646.PlaylistManager", Context.MODE_PRIVATE);
		
		if (prefs != null) {
			
			if ( prefs.contains("STATUS") )
				result = PlaylistStatus.valueOf(prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
		}
		
		return result;
	}
	
	/**
	 * The common prefix of the action and broadcast strings used above.
	 */
	public static String getActionPrefix() {
		return "com.mivorio.dev468896.app500418.Audio409646.PlaylistManager.";
	}
	
}
