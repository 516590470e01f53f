/*
 * Runs playlist load, expand and save requests one at a time on the IntentService worker thread,
 * keeps the resulting playlist in the static currentPlaylist and reports each outcome to the UI
 * through local broadcasts. A load reads a file through a Playlist.PlaylistLoader and keeps the
 * playlist only if it is not older than the requested age. An expand builds a new playlist from
 * four string-array resources through a Playlist.PlaylistExpander and can then save it. Each step
 * is recorded both in the status field and in private SharedPreferences, so the static helpers can
 * read it without a service instance. A CANCEL intent is caught in onStartCommand on the main
 * thread and flags the running loader or expander, which the worker checks after they return.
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

// IntentService can perform, e.g-> ACTION_LOAD
public class Podcast_1604923320_caf0aa0b0a_PlaylistManager extends IntentService {
	private static final String ACTION_LOAD = "com.mivorio.dev468896.app500418.Podcast_1604923320_caf0aa0b0a.PlaylistManager.action.LOAD";
	private static final String ACTION_EXPAND = "com.mivorio.dev468896.app500418.Podcast_1604923320_caf0aa0b0a.PlaylistManager.action.EXPAND";
	private static final String ACTION_SAVE = "com.mivorio.dev468896.app500418.Podcast_1604923320_caf0aa0b0a.PlaylistManager.action.SAVE";
	private static final String ACTION_CANCEL = "com.mivorio.dev468896.app500418.Podcast_1604923320_caf0aa0b0a.PlaylistManager.action.CANCEL";

	private static final String EXTRA_FILENAME = "com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME";
	private static final String EXTRA_MAX_AGE_MILLISECS = "com.mivorio.dev468896.app500418.PlaylistManager.extra.MAX_AGE_MILLISECS";
	private static final String EXTRA_FILES_RES_ID = "com.mivorio.dev468896.app500418.PlaylistManager.extra.FILES_RES_ID";
	private static final String EXTRA_TITLES_RES_ID = "com.mivorio.dev468896.app500418.PlaylistManager.extra.TITLES_RES_ID";
	private static final String EXTRA_DESCRIPTIONS_RES_ID = "com.mivorio.dev468896.app500418.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	private static final String EXTRA_TRACK_TYPES_RES_ID = "com.mivorio.dev468896.app500418.PlaylistManager.extra.TRACK_TYPES_RES_ID";
	private static final String EXTRA_SAVE_AFTER_EXPANDING = "com.mivorio.dev468896.app500418.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
	private static final String EXTRA_STATUS = "com.mivorio.dev468896.app500418.PlaylistManager.extra.STATUS";
	private static final String EXTRA_PLAYLIST_ID = "com.mivorio.dev468896.app500418.PlaylistManager.extra.PLAYLIST_ID";

	private static final String BROADCAST_PLAYLIST_LOADED = "com.mivorio.dev468896.app500418.Podcast_1604923320_caf0aa0b0a.PlaylistManager.broadcast.PLAYLIST_LOADED";
	private static final String BROADCAST_PLAYLIST_NOT_LOADED = "com.mivorio.dev468896.app500418.Podcast_1604923320_caf0aa0b0a.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
	private static final String BROADCAST_PLAYLIST_SAVED = "com.mivorio.dev468896.app500418.Podcast_1604923320_caf0aa0b0a.PlaylistManager.broadcast.PLAYLIST_SAVED";
	private static final String BROADCAST_PLAYLIST_EXPANDED = "com.mivorio.dev468896.app500418.Podcast_1604923320_caf0aa0b0a.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
	private static final String BROADCAST_ERROR = "com.mivorio.dev468896.app500418.Podcast_1604923320_caf0aa0b0a.PlaylistManager.broadcast.ERROR";

	private static final String PLAYLIST_MANAGER_PREF_NAME = "com.mivorio.dev468896.app500418.Podcast_1604923320_caf0aa0b0a.PlaylistManager";
	private static final String STATUS_PREF_NAME = "STATUS";

	/**
	 * Set by a CANCEL intent and not cleared anywhere in this class, so later loads and expands
	 * handled by the same instance also report cancellation; these fields are volatile because
	 * onStartCommand runs on the main thread while onHandleIntent runs on the worker.
	 */
	private volatile boolean cancelled;
	/**
	 * Last loader made by loadPlaylist or savePlaylist, kept so a CANCEL intent or onDestroy can
	 * mark it cancelled from another thread.
	 */
	private volatile Playlist.PlaylistLoader loader;
	private volatile Playlist.PlaylistExpander expander;
	private LocalBroadcastManager broadcastManager;
	/**
	 * In-memory copy of the persisted status; broadcastError and the NOT_LOADED broadcast send its
	 * name.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

	/**
	 * Static, so it outlives a service instance; replaced only after a successful load or
	 * expansion, or through setCurrentPlaylist, and read by SAVE and EXPAND.
	 */
	private static Playlist currentPlaylist;

	/**
	 * Creates an intent that makes this service load the playlist
	 * from the given file, without checking its age.
	 *
	 * @param context
	 * 
	 * @param filename name of the playlist file
	 *
	 */
	static Intent createLoadIntent(Context context,
			String filename) {
		Intent intent = new Intent(ACTION_LOAD, null,
				context, Podcast_1604923320_caf0aa0b0a_PlaylistManager.class);
		intent.putExtra(EXTRA_FILENAME, filename);
		// Zero turns off the staleness test in loadPlaylist; an intent without this extra gets the
		// one-day default instead.
		intent.putExtra(EXTRA_MAX_AGE_MILLISECS, (long) 0);
		return intent;
	}

	public Podcast_1604923320_caf0aa0b0a_PlaylistManager() {
		super("Podcast_1604923320_caf0aa0b0a_PlaylistManager");
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Must be set before any intent is handled, since every result path sends through it.
		broadcastManager = LocalBroadcastManager.getInstance(this);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Test if command to cancel any load or expansion in progress
		if (intent != null && ACTION_CANCEL.equals(intent.getAction())) {
			// The worker thread reads this flag after loadPlaylist returns and before an expansion
			// starts.
			cancelled = true;
			if (loader != null) {
				loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
			}
			if (expander != null) {
				expander.cancel();
			}
			// onDestroy then cancels the loader or expander again if either is still pending or
			// running.
			stopSelf();
		}
		// The cancel intent is still queued, but onHandleIntent does nothing for it.
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			final String action = intent.getAction();
			if (ACTION_LOAD.equals(action)) {
				setStatus(PlaylistStatus.LOADING);
				final String filename = intent.getStringExtra(EXTRA_FILENAME);
				// Used only when the extra is missing; createLoadIntent always supplies zero.
				final long maxAge = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, DateUtils.DAY_IN_MILLIS);
				if (filename == null || "".equals(filename)) {
					setStatus(PlaylistStatus.ERROR_LOADING);
					// Status is ERROR_LOADING here, so the error broadcast carries that name but
					// no filename extra when the name was null.
					broadcastError(filename, null);
				} else {
					Playlist loadedPlaylist = loadPlaylist(filename, maxAge);
					// If cancelled during loading, set status and broadcast error 
					if (cancelled || (loader != null && loader.isCancelled())
							|| (expander != null && expander.isCancelled())) {
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
					}
					else if (loadedPlaylist != null) {
						if (loadedPlaylist != null) {
							// Prepare and broadcast intent to update UI
							Intent broadcastIntent = new Intent();
							broadcastIntent.setAction(BROADCAST_PLAYLIST_LOADED);
							broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
							// The loaded playlist becomes the one SAVE and EXPAND work on.
							currentPlaylist = loadedPlaylist;
							broadcastIntent.putExtra(EXTRA_FILENAME, filename);
							broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, loadedPlaylist.id);
							broadcastManager.sendBroadcast(broadcastIntent);
						}
					} else {
						// No playlist loaded, e.g. file not found or playlist stale
						Intent broadcastIntent = new Intent();
						broadcastIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
						broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
						// Carries the reason loadPlaylist set: STALE, NOT_FOUND, ERROR_LOADING, or
						// still LOADING when the loader reports failure without throwing.
						broadcastIntent.putExtra(EXTRA_STATUS, status.name());
						broadcastIntent.putExtra(EXTRA_FILENAME, filename);
						broadcastManager.sendBroadcast(broadcastIntent);
					}
				}
			} // ACTION_LOAD
			else if (ACTION_SAVE.equals(action)) {
				setStatus(PlaylistStatus.SAVING);
				// Saves whatever playlist is current; savePlaylist reports ERROR_SAVING when there
				// is none.
				savePlaylist(currentPlaylist, intent.getStringExtra(EXTRA_FILENAME));
			} // ACTION_SAVE
			// Expand the current playlist from the string array resources
			// given in the intent
			else if (ACTION_EXPAND.equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);
				Playlist playlist = currentPlaylist;
				if (playlist == null) {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				} else {
					// Kept because the error broadcasts below need the id after playlist is
					// cleared.
					final String currentPlaylistId = playlist.id;
					final Playlist notExpanded = playlist;
					playlist = null;
					int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
					int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
					int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
					int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
					String filename = intent.getStringExtra(EXTRA_FILENAME);
					// A null filename passes the empty-string test; savePlaylist then rejects it
					// with ERROR_SAVING.
					boolean saveAfterExpansion = !"".equals(filename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
					// Checked before any resource work, so a cancel that arrived earlier skips the
					// expansion entirely.
					if (cancelled) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, notExpanded.id);
						return;
					}
					else if (notExpanded != null) {
						Resources resources = getResources();
						if (resources != null) {
							// Kept in the field so onStartCommand and onDestroy can cancel it
							// during addTracks().
							expander = new Playlist.PlaylistExpander(notExpanded.id, 
									notExpanded.title);
							if (expander != null) {
								// Each of the four IDs must name a string-array resource;
								// getStringArray throws Resources.NotFoundException for any other
								// ID, including the default 0.
								String[] filesArray = resources.getStringArray(filesResId);
								String[] titlesArray = resources.getStringArray(titlesResId);
								String[] descriptionsArray = resources.getStringArray(descriptionsResId);
								String[] trackTypesArray = resources.getStringArray(trackTypesResId);
								expander.description = notExpanded.description;
								expander.author = notExpanded.author;
								expander.imageUrl = notExpanded.imageUrl;
								expander.link = notExpanded.link;
								expander.activityClassName = notExpanded.activityClassName;
								// The new playlist keeps the source playlist's id, title and other
								// details copied onto the expander above.
								playlist = expander.addTracks(
										filesArray, titlesArray, descriptionsArray, 
										trackTypesArray)
										.build();
							}
						}
					}
					// A cancel during addTracks outranks a built result, so nothing is stored or
					// broadcast as expanded.
					if (expander != null && expander.isCancelled()) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, currentPlaylistId);
					}
					else if (playlist != null) {
						setStatus(PlaylistStatus.EXPANDED);
						// Notify the audio service of the expansion
						AudioService.onPlaylistExpanded(notExpanded);
						if (playlist != null) {
							// Prepare and broadcast intent to update UI
							Intent broadcastIntent = new Intent();
							broadcastIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
							broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
							currentPlaylist = playlist;
							broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
							broadcastManager.sendBroadcast(broadcastIntent);
						}
						// savePlaylist sends its own SAVED or error broadcast and moves the status
						// from EXPANDED to SAVED or ERROR_SAVING.
						if (saveAfterExpansion) {
							savePlaylist(playlist, filename);
						}
					} else {
						// Reached when getResources returned null or build produced no playlist.
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, currentPlaylistId);
					}
				} 
			} // ACTION_EXPAND
			else if (ACTION_CANCEL.equals(action)) {
				// Cancellation is handled in onStartCommand()
			} // ACTION_CANCEL
		}
	}

	/**
	 * Used for ACTION_SAVE and after an expansion; it ends with status SAVED plus a SAVED
	 * broadcast, or ERROR_SAVING plus an error broadcast.
	 */
	private void savePlaylist(Playlist playlist, String filename) {
		if (playlist == null || filename == null || "".equals(filename)) {
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
			return;
		}
		setStatus(PlaylistStatus.SAVING);
		// Stored in the field while saving; onDestroy leaves it alone as long as the status is
		// SAVING.
		loader = new Playlist.PlaylistLoader(playlist);
		if (loader == null) {
			return;
		}
		try {
			loader.save(this, filename);
			setStatus(PlaylistStatus.SAVED);
			broadcastPlaylistSaved(filename);
		} catch (IOException e) {
			e.printStackTrace();
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
		}
    }

	/**
	 * Returns null when the file is stale, missing or unreadable, or when the loader fails or is
	 * cancelled, leaving the reason in status; only a fresh playlist is passed to AudioService.
	 */
	private Playlist loadPlaylist(String filename, long maxAge) {
		Playlist playlist = null;
		loader = new Playlist.PlaylistLoader();
		if (loader == null) {
			return playlist;
		}
		try {
			// The time is taken before load(), so time spent reading the file does not add to the
			// age.
			final long now = System.currentTimeMillis();
			loader.load(this, filename);
			if (!loader.isCancelled() && !loader.isFailed()) {
				// With maxAge one day (86,400,000 ms) and a file saved 90,000,000 ms before now,
				// age exceeds maxAge and the result is STALE; a timestamp in the future gives a
				// negative age, which is also STALE.
				final long age = now - loader.timestamp;
				// Only use the saved playlist if it is not older than 'maxAge'
				// (a maxAge of zero or less disables the check)
				if (maxAge > 0 && (age < 0 || age > maxAge)) {
					setStatus(PlaylistStatus.STALE);
				} else {
					playlist = loader.getPlaylist(this);
					setStatus(PlaylistStatus.FRESH);
					AudioService.onPlaylistLoaded(playlist);
				}
			}
		} catch (FileNotFoundException fnfe) {
			// This catch must come before the IOException one, because FileNotFoundException is a
			// subclass and would otherwise never be reached.
			setStatus(PlaylistStatus.NOT_FOUND);
		} catch (IOException e) {
			e.printStackTrace();
			setStatus(PlaylistStatus.ERROR_LOADING);
		}
		return playlist;
	}

	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}

	private void broadcastPlaylistSaved(String filename) {
        // Prepare and broadcast intent to update UI
    	Intent broadcastIntent = new Intent();
    	broadcastIntent.setAction(BROADCAST_PLAYLIST_SAVED);
    	broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
    	broadcastIntent.putExtra(EXTRA_FILENAME, filename);
    	broadcastManager.sendBroadcast(broadcastIntent);
	}

	/**
	 * The status name is always attached, but filename and playlist id only when non-null, so
	 * receivers must allow for those extras being absent.
	 */
	private void broadcastError(String filename, String playlistId) {
    	// Prepare and broadcast intent to update UI
    	Intent broadcastIntent = new Intent();
    	broadcastIntent.setAction(BROADCAST_ERROR);
    	broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
    	
    	broadcastIntent.putExtra(EXTRA_STATUS, status.name());
    	
    	if (filename != null)
    		broadcastIntent.putExtra(EXTRA_FILENAME, filename);
    	if (playlistId != null)
    		broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
    	
    	broadcastManager.sendBroadcast(broadcastIntent);
	}

	@Override
	public void onDestroy() {
		// A save in progress is not cancelled when the service is destroyed; loads are.
		if (status != PlaylistStatus.SAVING &&
				loader != null && (loader.isPending() || loader.isRunning())) {
			loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
		}
		if (expander != null && (expander.isPending() || 
				expander.isRunning()) ) {
			expander.cancel();
		}
		super.onDestroy();
	}

	static boolean isExpanding(ContextWrapper context) {
		return readStatus(context) == PlaylistStatus.EXPANDING;
	}

	/**
	 * Returns UNKNOWN when nothing is stored; the stored text must be a PlaylistStatus constant
	 * name, since valueOf throws IllegalArgumentException otherwise, and setStatus writes only
	 * such names.
	 */
	static PlaylistStatus readStatus(ContextWrapper context) {
		PlaylistStatus playlistStatus = PlaylistStatus.UNKNOWN;
		SharedPreferences sp = context.getSharedPreferences(
				PLAYLIST_MANAGER_PREF_NAME, Context.MODE_PRIVATE);
		if (sp != null && sp.contains(STATUS_PREF_NAME)) {
			playlistStatus = PlaylistStatus.valueOf(
					sp.getString(STATUS_PREF_NAME, 
							PlaylistStatus.UNKNOWN.name()) );
		}
		return playlistStatus;
	}

	/**
	 * Both copies change together, so broadcasts and the static readers agree.
	 */
	private void setStatus(PlaylistStatus playlistStatus) {
		status = playlistStatus;
		saveStatusPref(STATUS_PREF_NAME, playlistStatus);
	}

	static boolean isLoadingOrExpanding(ContextWrapper context) {
		PlaylistStatus playlistStatus = readStatus(context);
		return playlistStatus == PlaylistStatus.LOADING || 
				playlistStatus == PlaylistStatus.EXPANDING;
	}

	static boolean isSavingOrExpanding(ContextWrapper context) {
		PlaylistStatus playlistStatus = readStatus(context);
		return playlistStatus == PlaylistStatus.SAVING || 
				playlistStatus == PlaylistStatus.EXPANDING;
	}

	/**
	 * Matches the start of every ACTION and BROADCAST constant, but not the EXTRA constants, which
	 * lack the Podcast_1604923320_caf0aa0b0a segment.
	 */
	public static String getActionPrefix() {
		return "com.mivorio.dev468896.app500418.Podcast_1604923320_caf0aa0b0a.PlaylistManager.";
	}

	/**
	 * Saves the given status for later retrieval (even when activity or
	 * service destroyed).
	 * @param name as a string
	 * @param status as a PlaylistStatus enum object
	 */
	private void saveStatusPref(String name, PlaylistStatus status) {
		SharedPreferences sp = getSharedPreferences(
				PLAYLIST_MANAGER_PREF_NAME, Context.MODE_PRIVATE);
		if (sp != null) {
			SharedPreferences.Editor editor = sp.edit();
			if (editor != null) {
				editor.putString(name, status.name());
				// commit writes synchronously, so the status is stored before the worker moves to
				// its next step.
				editor.commit();
			}
		}
	}

	static void setCurrentPlaylist(Playlist playlist) {
		currentPlaylist = playlist;	
	}

}
