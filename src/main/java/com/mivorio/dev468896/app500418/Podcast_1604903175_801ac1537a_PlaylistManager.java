/*
 * Runs playlist load, expand and save jobs on the IntentService worker thread, driven by LOAD,
 * EXPAND and SAVE intents, and reports each outcome as a local broadcast under ACTION_PREFIX.
 * Progress is kept both in the volatile status field and in private SharedPreferences under the
 * key "STATUS", so the static is...() helpers can read it from any context, even when no instance
 * is running. The loaded or expanded playlist lives in the static currentPlaylist field. EXPAND
 * and SAVE read only that field, so a successful LOAD or a setCurrentPlaylist call must come
 * first, or they end in an error status. CANCEL is acted on in onStartCommand, because
 * onHandleIntent handles queued intents one at a time and would reach it only after the current
 * job.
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

public class Podcast_1604903175_801ac1537a_PlaylistManager extends IntentService {

	/**
	 * In-memory copy of the last status passed to setStatus. It is volatile because the worker
	 * thread writes it and onDestroy reads it on the main thread.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

	/**
	 * Shared by every action and broadcast name. getActionPrefix exposes it so receivers can build
	 * matching filters.
	 */
	private static final String ACTION_PREFIX = "com.mivorio.dev468896.app500418.Podcast_1604903175_801ac1537a.PlaylistManager.";
	private static final String SHARED_PREFS_NAME = "com.mivorio.dev468896.app500418.Podcast_1604903175_801ac1537a.PlaylistManager";
	private static final String ACTION_LOAD =  ACTION_PREFIX + "action.LOAD";
	private static final String ACTION_EXPAND =  ACTION_PREFIX + "action.EXPAND";
	private static final String ACTION_SAVE =  ACTION_PREFIX + "action.SAVE";
	private static final String ACTION_CANCEL =  ACTION_PREFIX + "action.CANCEL";
	private static final String EXTRA_FILENAME = "com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME";
	private static final String EXTRA_PLAYLIST_ID = "com.mivorio.dev468896.app500418.PlaylistManager.extra.PLAYLIST_ID";
	/**
	 * Milliseconds a loaded file may be old. LOAD falls back to 86400000 (24 h) when this extra is
	 * absent, and 0 or less turns the age check off.
	 */
	private static final String EXTRA_MAX_AGE_MILLISECS = "com.mivorio.dev468896.app500418.PlaylistManager.extra.MAX_AGE_MILLISECS";
	private static final String EXTRA_STATUS = "com.mivorio.dev468896.app500418.PlaylistManager.extra.STATUS";
	private static final String EXTRA_FILES_RES_ID = "com.mivorio.dev468896.app500418.PlaylistManager.extra.FILES_RES_ID";
	private static final String EXTRA_TITLES_RES_ID = "com.mivorio.dev468896.app500418.PlaylistManager.extra.TITLES_RES_ID";
	private static final String EXTRA_DESCRIPTIONS_RES_ID = "com.mivorio.dev468896.app500418.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	private static final String EXTRA_TRACK_TYPES_RES_ID = "com.mivorio.dev468896.app500418.PlaylistManager.extra.TRACK_TYPES_RES_ID";
	private static final String EXTRA_SAVE_AFTER_EXPANDING = "com.mivorio.dev468896.app500418.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
	private static final String PLAYLIST_LOADED_BROADCAST = ACTION_PREFIX + "broadcast.PLAYLIST_LOADED";
	private static final String PLAYLIST_NOT_LOADED_BROADCAST = ACTION_PREFIX + "broadcast.PLAYLIST_NOT_LOADED";
	private static final String ERROR_BROADCAST = ACTION_PREFIX + "broadcast.ERROR";
	private static final String PLAYLIST_EXPANDED_BROADCAST = ACTION_PREFIX + "broadcast.PLAYLIST_EXPANDED";
	private static final String PLAYLIST_SAVED_BROADCAST = ACTION_PREFIX + "broadcast.PLAYLIST_SAVED";
	
	/**
	 * Set only by a CANCEL intent. The LOAD and EXPAND branches read it after loading and before
	 * expanding.
	 */
	private volatile boolean cancelled = false;
	/**
	 * Holds whichever loader ran last, for loading or saving. onDestroy and CANCEL mark it
	 * CANCELLED.
	 */
	private volatile Playlist.PlaylistLoader fileTask = null;
	private volatile Playlist.PlaylistExpander expander = null;
	private LocalBroadcastManager broadcaster;
	/**
	 * Static, so it outlives any single service instance in the process and is shared with callers
	 * through the getter and setter.
	 */
	private static Playlist currentPlaylist = null;

	public Podcast_1604903175_801ac1537a_PlaylistManager() {
		super("Podcast_1604903175_801ac1537a_PlaylistManager");
	}

	public static String getActionPrefix() {
		return ACTION_PREFIX;
	}

	/**
	 * Creates an intent that loads the given playlist file without checking its age.
	 */
	static Intent createLoadIntent(Context context, String filename) {
		Intent intent = 
			new Intent(ACTION_LOAD, null, context, Podcast_1604903175_801ac1537a_PlaylistManager.class);
		intent.putExtra(EXTRA_FILENAME, filename);
		// Put explicitly because an absent extra would make LOAD use its 24 h default.
		intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
		return intent;
	}
	
	/**
	 * EXPANDING counts as loading here and also as saving in isSavingOrExpanding(), because an expand can end
	 * in a save.
	 */
	static boolean isLoadingOrExpanding(ContextWrapper context) {
		PlaylistStatus status = readStatus(context);
		return (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING);
	}
	
	static boolean isExpanding(ContextWrapper context) {
		PlaylistStatus status = readStatus(context);
		return (status == PlaylistStatus.EXPANDING);
	}	
	
	static boolean isSavingOrExpanding(ContextWrapper context) {
		PlaylistStatus status = readStatus(context);
		return (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING);
	}	
	
	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}

	static void setCurrentPlaylist(Playlist playlist) {
		currentPlaylist = playlist;
	}
	
	/**
	 * Returns UNKNOWN until some instance has written the key. Otherwise it maps the stored name()
	 * string from saveStatus back to the enum.
	 */
	static PlaylistStatus readStatus(ContextWrapper context) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		SharedPreferences settings = context.getSharedPreferences(SHARED_PREFS_NAME, Context.MODE_PRIVATE);
		if (settings != null) {
			if (settings.contains("STATUS")) {
				String statusValue = settings.getString("STATUS", PlaylistStatus.UNKNOWN.name());
				status = PlaylistStatus.valueOf(statusValue);
			}
		}
		return status;		
	}
	

	@Override
	public void onCreate() {
		super.onCreate();
		
		// Every broadcast helper uses this, so none of them may run before onCreate.
		broadcaster = LocalBroadcastManager.getInstance(this);
	}

	@Override
	public void onDestroy() {
		// While SAVING, fileTask is the saver built in savePlaylist and is left alone. Otherwise a
		// pending or running loader is marked CANCELLED.
		if (status != PlaylistStatus.SAVING) {
			if (fileTask != null) {
				if (fileTask.isPending() || fileTask.isRunning()) {
					fileTask.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
				}
			}
		}
		
		// The expander is cancelled whatever the status is.
		if (expander != null) {
			if (expander.isPending() || expander.isRunning()) {
				expander.cancel();
			}
		}
		
		super.onDestroy();
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			final String action = intent.getAction();
			if (ACTION_LOAD.equals(action)) {
				// Written before anything else so that readStatus callers see LOADING for the
				// whole job.
				setStatus(PlaylistStatus.LOADING);
				final String filename = intent.getStringExtra(EXTRA_FILENAME);
				final long maxAge = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 86400000);
				final String playlistId;
				// A null or empty filename ends the job at once with ERROR_LOADING and an error
				// broadcast that carries no playlist id.
				if (filename == null || "".equals(filename)) { 
					playlistId = null;
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, playlistId);
				} else {
					final Playlist playlist = loadPlaylist(filename, maxAge);
					// Any one of the three cancellation signals overrides the status loadPlaylist
					// set and ends in CANCELLED_LOADING.
					if (cancelled) {
						playlistId = null;
					} else if (fileTask != null && fileTask.isCancelled()) {
						playlistId = null;
					} else if (expander != null && expander.isCancelled()) {
						playlistId = null;
					} else {
						// The status set in loadPlaylist is kept. For example, a file older than
						// maxAge gives STALE and a null playlist, so the not-loaded broadcast
						// carries "STALE" in EXTRA_STATUS.
						if (playlist != null) {
							playlistId = playlist.id;
							broadcastPlaylistLoaded(filename, playlist);
						} else {
							playlistId = null;
							broadcastPlaylistNotLoaded(filename);
						}
						// Returning here skips the cancelled handling below.
						return;
					}
					setStatus(PlaylistStatus.CANCELLED_LOADING);
					broadcastError(filename, playlistId);
				}
			} else if (ACTION_EXPAND.equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);
				Playlist resultPlaylist = null;
				// currentPlaylist is read once into a local, so a concurrent setCurrentPlaylist
				// cannot swap the playlist partway through.
				final Playlist playlist = currentPlaylist;
				final String playlistId;
				if (playlist != null) {
					playlistId = playlist.id;
					// Each id must name a string array. getStringArray throws
					// Resources.NotFoundException for an id with no resource, such as the default
					// 0.
					final int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
					final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
					final int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
					final int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
					final String filename = intent.getStringExtra(EXTRA_FILENAME);
					// A null filename passes this test. With the flag set, savePlaylist then
					// rejects it and reports ERROR_SAVING.
					final boolean saveAfterExpanding = (!"".equals(filename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false));
					if (cancelled) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlist.id);
						resultPlaylist = null;
						return;
					} else {
						if (playlist != null) {
							final Resources resources = getResources();
							if (resources != null) {
								// The expander copies the playlist's id, title and metadata. The
								// four arrays are then passed in order to addTracks, and build()
								// yields the new playlist.
								expander = new Playlist.PlaylistExpander(playlist.id, playlist.title);
								if (expander != null) {
									final String[] mediaFiles = resources.getStringArray(filesResId);
									final String[] titles = resources.getStringArray(titlesResId);
									final String[] descriptions = resources.getStringArray(descriptionsResId);
									final String[] trackTypeNames = resources.getStringArray(trackTypesResId);
									expander.description = playlist.description;
									expander.imageUrl = playlist.imageUrl;
									expander.author = playlist.author;
									expander.link = playlist.link;
									expander.activityClassName = playlist.activityClassName;
									resultPlaylist = expander.addTracks(mediaFiles, titles, descriptions, trackTypeNames).build();
								}
							}
						}
					}
					// A cancel that arrived during expansion wins over any result that was built.
					if (expander != null && expander.isCancelled()) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlist.id);
					} else if (resultPlaylist != null) {
						// AudioService is given the original playlist, while the broadcast, and so
						// currentPlaylist, get resultPlaylist. An optional save then moves the
						// status on to SAVING, then SAVED or ERROR_SAVING.
						setStatus(PlaylistStatus.EXPANDED);						
						AudioService.onPlaylistExpanded(playlist);
						broadcastPlaylistExpanded(resultPlaylist);
						if (saveAfterExpanding) {
							savePlaylist(resultPlaylist, filename);
						}
					} else {
						setStatus(PlaylistStatus.ERROR_EXPANDING);						
						broadcastError(null, playlist.id);
					}
				} else {
					playlistId = null;
					setStatus(PlaylistStatus.ERROR_EXPANDING);						
					broadcastError(null, playlistId);
				}				
			} else if (ACTION_SAVE.equals(action)) {
				// Saves currentPlaylist. A null playlist or a missing filename ends in
				// ERROR_SAVING.
				setStatus(PlaylistStatus.SAVING);
				final Playlist playlist = currentPlaylist;
				final String filename = intent.getStringExtra(EXTRA_FILENAME);
				savePlaylist(playlist, filename);
			} else if (ACTION_CANCEL.equals(action)) {
				// cancellation is handled in onStartCommand()
			}
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			// This runs on the calling thread as soon as the intent arrives, so the flags can
			// reach a job that is still running. stopSelf then leads to onDestroy. The CANCEL
			// intent is still queued and is ignored later by onHandleIntent.
			if (ACTION_CANCEL.equals(intent.getAction())) {
				cancelled = true;
				if (fileTask != null) {
					fileTask.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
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
	 * Returns a playlist only when the status becomes FRESH. A load that is cancelled or failed
	 * sets no status here, so a failed load reaches the not-loaded broadcast still marked LOADING.
	 */
	private Playlist loadPlaylist(String filename, long maxAge) {
		Playlist playlist = null;
		fileTask = new Playlist.PlaylistLoader();
		if (fileTask != null) { 
			try {
				// The current time is taken before loading. For example, with maxAge 86400000 and
				// a timestamp 90000000 ms before now, age exceeds maxAge and the result is STALE.
				// A future timestamp gives a negative age and is also STALE.
				long now = System.currentTimeMillis();
				fileTask.load(this, filename);
				if (!fileTask.isCancelled() && !fileTask.isFailed()) {
					long age = now - fileTask.timestamp;
					if (maxAge <= 0 || (age >= 0 && age <= maxAge)) {
						playlist = fileTask.getPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
						AudioService.onPlaylistLoaded(playlist);
					} else {
						setStatus(PlaylistStatus.STALE);
					}
				}
			} catch (FileNotFoundException nf) {
				playlist = null;
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException ioe) {
				ioe.printStackTrace();
				playlist = null;
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		return playlist;
	}
	
	/**
	 * Only a completed save returns early with SAVED and a saved broadcast. A null playlist, a
	 * null or empty filename, or an IOException all fall through to ERROR_SAVING.
	 */
	private void savePlaylist(Playlist playlist, String filename) {
		if (playlist != null && filename != null && !"".equals(filename)) {
			setStatus(PlaylistStatus.SAVING);
			// Replacing fileTask lets onDestroy recognise the saver while the status is SAVING.
			fileTask = new Playlist.PlaylistLoader(playlist);
			if (fileTask != null) { 
				try {
					fileTask.save(this, filename);
					setStatus(PlaylistStatus.SAVED);
					broadcastSaved(filename);
					return;
				} catch (IOException ioe) {
					ioe.printStackTrace();
				}
			}
		}
		setStatus(PlaylistStatus.ERROR_SAVING);
		broadcastError(filename, null);
	}	
		
	/**
	 * Keeps the field and the preference in step. commit() writes synchronously, so readStatus
	 * sees the new value once this returns.
	 */
	private void setStatus(PlaylistStatus newStatus) {
		status = newStatus;
		saveStatus("STATUS", newStatus);
	}
	
	private void saveStatus(String key, PlaylistStatus newStatus) {
		SharedPreferences settings = getSharedPreferences(SHARED_PREFS_NAME, Context.MODE_PRIVATE);
		if (settings != null) {
			SharedPreferences.Editor editor = settings.edit();
			if (editor != null) {
				editor.putString(key, newStatus.name());
				editor.commit();
			}
		}
	}	
	
	private void broadcastPlaylistLoaded(String filename, Playlist playlist) {
		if (playlist != null) {
			Intent bintent = new Intent();
			bintent.setAction(PLAYLIST_LOADED_BROADCAST);
			bintent.addCategory(Intent.CATEGORY_DEFAULT);
			// currentPlaylist is set before sending, so receivers calling getCurrentPlaylist get
			// the new playlist.
			currentPlaylist = playlist; 
			bintent.putExtra(EXTRA_FILENAME, filename);
			bintent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
			broadcaster.sendBroadcast(bintent);
		}
	}	

	private void broadcastPlaylistNotLoaded(String filename) {
		Intent bintent = new Intent();
		bintent.setAction(PLAYLIST_NOT_LOADED_BROADCAST);
		bintent.addCategory(Intent.CATEGORY_DEFAULT);
		// Carries the status left by loadPlaylist, for example NOT_FOUND.
		bintent.putExtra(EXTRA_STATUS, status.name());
		bintent.putExtra(EXTRA_FILENAME, filename);
		broadcaster.sendBroadcast(bintent);
	}	
	
	private void broadcastPlaylistExpanded(Playlist playlist) {
		if (playlist != null) {
			Intent bintent = new Intent();
			bintent.setAction(PLAYLIST_EXPANDED_BROADCAST);
			bintent.addCategory(Intent.CATEGORY_DEFAULT);
			currentPlaylist = playlist;
			bintent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
			broadcaster.sendBroadcast(bintent);
		}
	}
	
	private void broadcastSaved(String filename) {
		Intent bintent = new Intent();
		bintent.setAction(PLAYLIST_SAVED_BROADCAST);
		bintent.addCategory(Intent.CATEGORY_DEFAULT);
		bintent.putExtra(EXTRA_FILENAME, filename);
		broadcaster.sendBroadcast(bintent);
	}
	
	/**
	 * Always carries the current status name. The filename and playlist id are added only when
	 * they are non-null.
	 */
	private void broadcastError(String filename, String playlistId) {
		Intent bintent = new Intent();
		bintent.setAction(ERROR_BROADCAST);
		bintent.addCategory(Intent.CATEGORY_DEFAULT);
		bintent.putExtra(EXTRA_STATUS, status.name());
		if (filename != null) {
			bintent.putExtra(EXTRA_FILENAME, filename);
		}
		if (playlistId != null) {
			bintent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		}		
		broadcaster.sendBroadcast(bintent);
	}
}
