/*
 * Runs playlist load, expand and save jobs on the IntentService worker thread, one queued intent
 * at a time, and reports each outcome with a local broadcast. Every step records a PlaylistStatus
 * both in a field and in private SharedPreferences, so the static helpers can report progress to
 * other components without binding to the service. The static currentPlaylist links the jobs: LOAD
 * and EXPAND replace it, while EXPAND and SAVE read it, so those two need a successful load or a
 * call to setCurrentPlaylist first. CANCEL is caught in onStartCommand, ahead of the queue, where
 * it sets the flags that a running job checks.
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

public class Audio409652_PlaylistManager extends IntentService {

	/**
	 * Latest status of this instance; it is also the value sent in error and not-loaded
	 * broadcasts, so it must be set before those are built.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	/**
	 * Written on the main thread by onStartCommand and read on the worker thread by
	 * onHandleIntent, hence volatile; it is only ever set to true, so every later LOAD or EXPAND
	 * handled by this instance ends as cancelled.
	 */
	private volatile boolean cancelled;
	/**
	 * Replaced by each load and save; onStartCommand and onDestroy mark it cancelled from the main
	 * thread while the worker may still be using it.
	 */
	private volatile Playlist.PlaylistLoader loadTask;
	private volatile Playlist.PlaylistExpander expander;
	private LocalBroadcastManager broadcaster;
	
	/**
	 * Static, so a playlist loaded by one run of the service is still there for a later EXPAND or
	 * SAVE after the service is recreated, as long as the process lives.
	 */
	private static Playlist currentPlaylist; 

	public Audio409652_PlaylistManager() {
		super("Audio409652_PlaylistManager");
	}

	/**
	 * Create an Intent suitable for running the load action of the service.
	 * @param filename playlist file name
	 * @return an intent for starting and configuring {@link Audio409652_PlaylistManager}
	 */
	static Intent createLoadIntent(Context context, String filename) {
		Intent intent = new Intent("com.mivorio.dev468896.app500418.Audio409652.PlaylistManager.action.LOAD", null, context, Audio409652_PlaylistManager.class);
		intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME", filename);
		// max age in ms; 0 accepts the saved playlist regardless of its age
		intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.MAX_AGE_MILLISECS", 0L);
		return intent;
	}
		
	/**
	 * Returns the playlist only when the load finished, was not cancelled and passes the age
	 * check; otherwise it returns null and leaves the reason in status, which stays LOADING if the
	 * loader was cancelled or failed without throwing.
	 */
	private Playlist loadPlaylist(String filename, long maxDistanceMs) {
		Playlist playlist = null;
		loadTask = new Playlist.PlaylistLoader();
		if (loadTask == null) return playlist;

		try {
			// note time
			long now = System.currentTimeMillis();

			loadTask.load(this, filename);
			if (loadTask.isCancelled() || loadTask.isFailed()) return playlist;

			// check age
			long distance = now - loadTask.timestamp;
			if ( (maxDistanceMs > 0L) && 
				 ((distance < 0L) || (distance > maxDistanceMs)) ) {
				setStatus(PlaylistStatus.STALE);
				return playlist;
			}

			playlist = loadTask.getPlaylist(this);
			setStatus(PlaylistStatus.FRESH);
			// AudioService hears about the playlist here, before onHandleIntent stores it in
			// currentPlaylist and broadcasts it.
			AudioService.onPlaylistLoaded(playlist);
			
			return playlist;
			
		} catch (FileNotFoundException e) {
			// A missing file is reported as NOT_FOUND, separately from other I/O failures.
			setStatus(PlaylistStatus.NOT_FOUND);
		} catch (IOException e) {
			e.printStackTrace();
			setStatus(PlaylistStatus.ERROR_LOADING);
		}
		return playlist;
	}
	
	/**
	 * Reads the last value written by setStatus, so it works from any component with a Context;
	 * returns UNKNOWN when nothing has been stored.
	 */
	static PlaylistStatus readStatus(ContextWrapper context) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		SharedPreferences prefs = context.getSharedPreferences("com.mivorio.dev468896.app500418.Audio409652.PlaylistManager", Context.MODE_PRIVATE);
		if (prefs != null && prefs.contains("STATUS")) {
			// Enum valueOf throws IllegalArgumentException if the stored string is not a constant
			// name.
			status = PlaylistStatus.valueOf(prefs.getString("STATUS", 
					PlaylistStatus.UNKNOWN.name()));
		}
		return status;
	}

	/**
	 * @return the action prefix of this manager.
	 */
	public static String getActionPrefix() {
		// Action and broadcast names start with this string; the extra keys use a different prefix
		// without the Audio409652 part.
		return "com.mivorio.dev468896.app500418.Audio409652.PlaylistManager.";
	}

	/**
	 * Lets other code supply the playlist that the next EXPAND or SAVE will use, without a LOAD.
	 */
	static void setCurrentPlaylist(Playlist playlist) {
		currentPlaylist = playlist;
	}
	
	private void savePlaylist(Playlist playlist, String filename) {
		// A null playlist or empty filename ends in ERROR_SAVING and an error broadcast, with no
		// write attempted.
		if (playlist == null || filename == null || "".equals(filename)) {
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
			return;
		}
		// SAVING is recorded before the write starts, and onDestroy skips cancelling the loader
		// while this status holds.
		setStatus(PlaylistStatus.SAVING);
		loadTask = new Playlist.PlaylistLoader(playlist);
		if (loadTask == null) return;

		try {
			loadTask.save(this, filename);
			setStatus(PlaylistStatus.SAVED);
			broadcastSaved(filename);
			return;
		} catch (IOException e) {
			e.printStackTrace();
		}
		setStatus(PlaylistStatus.ERROR_SAVING);
		broadcastError(filename, null);
	}

	private void setStatus(PlaylistStatus status) {
		this.status = status;
		// Field and preferences are written together so the broadcasts and the static readers
		// agree.
		saveStatus("STATUS", status);
	}
	
	private void saveStatus(String key, PlaylistStatus status) {
		SharedPreferences prefs = getSharedPreferences("com.mivorio.dev468896.app500418.Audio409652.PlaylistManager", Context.MODE_PRIVATE);
		if (prefs == null) return;
		SharedPreferences.Editor editor = prefs.edit();
		if (editor == null) return;
		editor.putString(key, status.name());
		// commit writes synchronously, so a readStatus call made right afterwards sees the new
		// value.
		editor.commit();
	}

	/**
	 * The current status is sent as the reason; file name and playlist id are added only when
	 * non-null, so receivers must allow either to be absent.
	 */
	private void broadcastError(String filename, String playlistId) {
		Intent intent = new Intent();
		intent.setAction("com.mivorio.dev468896.app500418.Audio409652.PlaylistManager.broadcast.ERROR");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.STATUS", status.name());
		if (filename != null)
			intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME", filename);
		if (playlistId != null)
			intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.PLAYLIST_ID", playlistId);
		broadcaster.sendBroadcast(intent);
	}

	private void broadcastSaved(String filename) {
		Intent intent = new Intent();
		intent.setAction("com.mivorio.dev468896.app500418.Audio409652.PlaylistManager.broadcast.PLAYLIST_SAVED");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME", filename);
		broadcaster.sendBroadcast(intent);
	}

	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}

	static boolean isExpanding(ContextWrapper context) {
		return readStatus(context) == PlaylistStatus.EXPANDING;
	}

	static boolean isLoadingOrExpanding(ContextWrapper context) {
		PlaylistStatus status = readStatus(context);
		return status == PlaylistStatus.LOADING || 
			   status == PlaylistStatus.EXPANDING;
	}

	static boolean isSavingOrExpanding(ContextWrapper context) {
		PlaylistStatus status = readStatus(context);
		return status == PlaylistStatus.SAVING || 
			   status == PlaylistStatus.EXPANDING;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Every broadcast path uses this, and IntentService runs onCreate before it handles any
		// intent.
		broadcaster = LocalBroadcastManager.getInstance(this);
	}

	@Override
	public void onDestroy() {
		// A load is marked cancelled only while pending or running and when no save is under way.
		if (status != PlaylistStatus.SAVING && 
			loadTask != null && 
		   (loadTask.isPending() || loadTask.isRunning())) {
			loadTask.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
		}
		if (expander != null) {
			if (expander.isRunning() || expander.isPending()) {
				expander.cancel();
			}
		}
		super.onDestroy();
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent == null) return;
		final String action = intent.getAction();

		if ("com.mivorio.dev468896.app500418.Audio409652.PlaylistManager.action.LOAD".equals(action)) {

			setStatus(PlaylistStatus.LOADING);
			String filename = intent.getStringExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME");
			// default max age: one day
			long maxDistanceMs = intent.getLongExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L);
			if (filename == null || "".equals(filename)) {
				setStatus(PlaylistStatus.ERROR_LOADING);
				broadcastError(filename, null);
				return;
			}

			Playlist playlist = loadPlaylist(filename, maxDistanceMs);
			// Cancellation is judged after the load, so a CANCEL that arrives meanwhile gives
			// CANCELLED_LOADING even if a playlist was read.
			if (cancelled || 
					(loadTask != null && loadTask.isCancelled()) ||
					(expander != null && expander.isCancelled()) ) {
				setStatus(PlaylistStatus.CANCELLED_LOADING);
				broadcastError(filename, null);
				return;
			}
			if (playlist != null) {
				Intent broadcast = new Intent();
				broadcast.setAction("com.mivorio.dev468896.app500418.Audio409652.PlaylistManager.broadcast.PLAYLIST_LOADED");
				broadcast.addCategory(Intent.CATEGORY_DEFAULT);
				// currentPlaylist is replaced before sending, so receivers that call
				// getCurrentPlaylist see the new playlist.
				currentPlaylist = playlist;
				broadcast.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME", filename);
				broadcast.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.PLAYLIST_ID", playlist.id);
				broadcaster.sendBroadcast(broadcast);
			} else {
				Intent broadcast = new Intent();
				broadcast.setAction("com.mivorio.dev468896.app500418.Audio409652.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
				broadcast.addCategory(Intent.CATEGORY_DEFAULT);
				// The status left by loadPlaylist, such as STALE, NOT_FOUND or ERROR_LOADING, lets
				// receivers tell the reasons apart.
				broadcast.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.STATUS", status.name());
				broadcast.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME", filename);
				broadcaster.sendBroadcast(broadcast);
			}

		} else if ("com.mivorio.dev468896.app500418.Audio409652.PlaylistManager.action.EXPAND".equals(action)) {

			setStatus(PlaylistStatus.EXPANDING);
			// Read once, so the whole job works on one playlist even if setCurrentPlaylist runs
			// meanwhile.
			Playlist input = currentPlaylist;
			if (input == null) {
				setStatus(PlaylistStatus.ERROR_EXPANDING);
				broadcastError(null, null);
				return;
			}
			String inputPlaylistId = input.id;
			Playlist playlist = null;

			// These are string-array resource ids; each missing extra reads as 0, so callers must
			// send all four.
			int fillesArrayId = intent.getIntExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILES_RES_ID", 0);
			int titlesArrayId = intent.getIntExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.TITLES_RES_ID", 0);
			int descriptionsArrayId = intent.getIntExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
			int trackTypesArrayId = intent.getIntExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
			String filename = intent.getStringExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME");
			// A null filename makes the first test true, so the flag alone decides and
			// savePlaylist then rejects the null name with ERROR_SAVING; an empty name turns
			// saving off.
			boolean saveAfterExpanding = !"".equals(filename) &&
			  intent.getBooleanExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);

			if (cancelled) { 
				setStatus(PlaylistStatus.CANCELLED_EXPANDING);
				broadcastError(null, inputPlaylistId);
				return;
			} else if (input != null) {
				Resources res = getResources();
				if (res != null) {
					// Seeded with the input's id, title and the metadata copied below, then given
					// the tracks from the four arrays.
					expander = new Playlist.PlaylistExpander(input.id, input.title);
					if (expander != null) {
						String[] files = res.getStringArray(fillesArrayId);
						String[] titles = res.getStringArray(titlesArrayId);
						String[] descriptions = res.getStringArray(descriptionsArrayId);
						String[] trackTypes = res.getStringArray(trackTypesArrayId);
						expander.link = input.link;
						expander.imageUrl = input.imageUrl;
						expander.author = input.author;
						expander.description = input.description;
						expander.activityClassName = input.activityClassName;
						playlist = expander.addTracks(
								files, titles, descriptions, trackTypes)
								.build();
					}
				}
			}
			
			// Checked after building, so a CANCEL during expansion discards the result instead of
			// broadcasting it.
			if (expander != null && expander.isCancelled()) { 
				setStatus(PlaylistStatus.CANCELLED_EXPANDING);
				broadcastError(null, inputPlaylistId);
				return;
			}
			
			if (playlist != null) {
				setStatus(PlaylistStatus.EXPANDED);
				// AudioService receives the input playlist, not the expanded one, and before
				// currentPlaylist is replaced.
				AudioService.onPlaylistExpanded(input);
				
				if (playlist != null) {

					Intent broadcast = new Intent();
					broadcast.setAction("com.mivorio.dev468896.app500418.Audio409652.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
					broadcast.addCategory(Intent.CATEGORY_DEFAULT);
					currentPlaylist = playlist;
					broadcast.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.PLAYLIST_ID", playlist.id);
					broadcaster.sendBroadcast(broadcast);
				}
				
				// Runs after the EXPANDED broadcast, so receivers see that first and then SAVED or
				// an error.
				if (saveAfterExpanding)	savePlaylist(playlist, filename);
				
			} else {
				setStatus(PlaylistStatus.ERROR_EXPANDING);
				broadcastError(null, inputPlaylistId);
			}
			
		} else if ("com.mivorio.dev468896.app500418.Audio409652.PlaylistManager.action.SAVE".equals(action)) {
			
			setStatus(PlaylistStatus.SAVING);
			Playlist playlist = currentPlaylist;
			String filename = intent.getStringExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME");
			// A null currentPlaylist or a missing filename ends in ERROR_SAVING inside
			// savePlaylist.
			savePlaylist(playlist, filename);

		} else if ("com.mivorio.dev468896.app500418.Audio409652.PlaylistManager.action.CANCEL".equals(action)) {
			// cancelling is handled in onStartCommand
		}
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Runs on the main thread as each intent arrives, before it is queued, so a CANCEL reaches
		// a job the worker is still running.
		if (intent != null) {
			final String action = intent.getAction();
			if ("com.mivorio.dev468896.app500418.Audio409652.PlaylistManager.action.CANCEL".equals(action)) {
				cancelled = true;
				if (loadTask != null) {
					loadTask.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
				}
				if (expander != null) {
					expander.cancel();	
				}	
				stopSelf();
			}
		}
		// The CANCEL intent is still passed on, so it is queued and later reaches onHandleIntent,
		// which does nothing with it.
		return super.onStartCommand(intent, flags, startId);
	}
}
