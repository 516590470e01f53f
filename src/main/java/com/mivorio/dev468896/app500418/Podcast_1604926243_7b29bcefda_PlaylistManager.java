/*
 * Runs playlist load, expand and save jobs one intent at a time on the IntentService worker
 * thread, and announces each outcome through LocalBroadcastManager with the playlist status in an
 * extra. Each status change is kept both in a volatile field and in private shared preferences, so
 * other components can check progress through the static readers without binding. A static field
 * holds the current playlist: a successful load or expand replaces it, and expand and save both
 * read it, so expand needs a prior load or a call to setCurrentPlaylist. Cancel intents are
 * handled in onStartCommand on the main thread, where they flag or cancel the loader and expander
 * the worker is using.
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

public class Podcast_1604926243_7b29bcefda_PlaylistManager extends IntentService {
	/**
	 * Action and broadcast names are built from this prefix, but the extras use their own fixed
	 * prefix, so getActionPrefix lets callers match actions and broadcasts only.
	 */
	private static final String PREFIX = "com.mivorio.dev468896.app500418.Podcast_1604926243_7b29bcefda.PlaylistManager.";
	// Action and extras for load intent
	private static final String ACTION_LOAD = PREFIX + "action.LOAD";
	private static final String EXTRA_FILENAME = "com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME";
	private static final String EXTRA_PLAYLIST_ID = "com.mivorio.dev468896.app500418.PlaylistManager.extra.PLAYLIST_ID";
	private static final String EXTRA_MAX_AGE_MILLISECS = "com.mivorio.dev468896.app500418.PlaylistManager.extra.MAX_AGE_MILLISECS";
	// Actions and extras for expand intent
	private static final String ACTION_EXPAND = PREFIX + "action.EXPAND";
	private static final String EXTRA_FILES_RES_ID = "com.mivorio.dev468896.app500418.PlaylistManager.extra.FILES_RES_ID";
	private static final String EXTRA_TITLES_RES_ID = "com.mivorio.dev468896.app500418.PlaylistManager.extra.TITLES_RES_ID";
	private static final String EXTRA_DESCRIPTIONS_RES_ID = "com.mivorio.dev468896.app500418.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	private static final String EXTRA_TRACK_TYPES_RES_ID = "com.mivorio.dev468896.app500418.PlaylistManager.extra.TRACK_TYPES_RES_ID";
	private static final String EXTRA_SAVE_AFTER_EXPANDING = "com.mivorio.dev468896.app500418.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
	// Actions and extras for save intent
	private static final String ACTION_SAVE = PREFIX + "action.SAVE";
	// Action to cancel
	private static final String ACTION_CANCEL = PREFIX + "action.CANCEL";
	// Other extras
	private static final String EXTRA_STATUS = "com.mivorio.dev468896.app500418.PlaylistManager.extra.STATUS";
	// Broadcasts
	private static final String BROADCAST_PLAYLIST_LOADED = PREFIX + "broadcast.PLAYLIST_LOADED";
	private static final String BROADCAST_PLAYLIST_EXPANDED = PREFIX + "broadcast.PLAYLIST_EXPANDED";
	private static final String BROADCAST_PLAYLIST_SAVED = PREFIX + "broadcast.PLAYLIST_SAVED";
	private static final String BROADCAST_PLAYLIST_NOT_LOADED = PREFIX + "broadcast.PLAYLIST_NOT_LOADED";
	private static final String BROADCAST_ERROR = PREFIX + "broadcast.ERROR";
	
	private static final String SHARED_PREFS_NAME = "com.mivorio.dev468896.app500418.Podcast_1604926243_7b29bcefda.PlaylistManager";
	private static final String SHARED_PREFS_STATUS = "STATUS";
	
	
	/**
	 * Static, so it outlives a single service instance and callers can reach it through
	 * getCurrentPlaylist; onHandleIntent writes it on the worker thread.
	 */
	private static Playlist currentPlaylist;
	
	/**
	 * Volatile because onHandleIntent writes these on the worker thread while onStartCommand and
	 * onDestroy read them on the main thread.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	private volatile Playlist.PlaylistLoader store;
	private volatile Playlist.PlaylistExpander expander;
	private volatile boolean cancelled;
	private LocalBroadcastManager broadcastManager;
	
	public Podcast_1604926243_7b29bcefda_PlaylistManager () {
		super("Podcast_1604926243_7b29bcefda_PlaylistManager");
	}
	
	public static String getActionPrefix () {
		return PREFIX;
	}

	static Intent createLoadIntent (Context context, String filename) {
		Intent intent = new Intent(ACTION_LOAD, null, context, Podcast_1604926243_7b29bcefda_PlaylistManager.class);
		intent.putExtra(EXTRA_FILENAME, filename);
		intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0l); // a max age of 0 disables the staleness check
		return intent;
	}

	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}

	static void setCurrentPlaylist(Playlist pl) {
		currentPlaylist = pl;
	}

	/**
	 * Returns the status last written by setStatus, or UNKNOWN when nothing has been stored yet;
	 * the stored name must match a PlaylistStatus constant for valueOf to accept it.
	 */
	static PlaylistStatus readStatus (ContextWrapper contextWrapper) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		SharedPreferences sharedPrefs = contextWrapper.getSharedPreferences(SHARED_PREFS_NAME, Context.MODE_PRIVATE);
		if (sharedPrefs != null && sharedPrefs.contains(SHARED_PREFS_STATUS)) {
			status = PlaylistStatus.valueOf(sharedPrefs.getString(SHARED_PREFS_STATUS, PlaylistStatus.UNKNOWN.name()));
		}
		
		return status;
	}

	static boolean isSavingOrExpanding (ContextWrapper contextWrapper) {
		PlaylistStatus status = readStatus(contextWrapper);
		return (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING);
	}

	static boolean isLoadingOrExpanding (ContextWrapper contextWrapper) {
		PlaylistStatus status = readStatus(contextWrapper);
		return (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING);
	}

	static boolean isExpanding (ContextWrapper contextWrapper) {
		PlaylistStatus status = readStatus(contextWrapper);
		return (status == PlaylistStatus.EXPANDING);
	}
	
	@Override
	public void onCreate () {
		super.onCreate();
		// Created here so every broadcast helper can rely on it before the first intent arrives.
		broadcastManager = LocalBroadcastManager.getInstance(this);
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			final String action = intent.getAction();
			if (ACTION_LOAD.equals(action)) {
				setStatus(PlaylistStatus.LOADING);
				final String filename = intent.getStringExtra(EXTRA_FILENAME);
				// Without the extra the age limit defaults to 86400000 ms, which is 24 hours;
				// createLoadIntent always overrides it with 0.
				final long maxAge = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 86400000L);
				Playlist pl = null;
				// A null or empty filename ends the load before any loader exists, with
				// ERROR_LOADING and an error broadcast.
				if (filename != null && !"".equals(filename)) {
					pl = loadPlaylist(filename, maxAge);
				}
				else {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
					return;
				}
				// Checked only after loading returns, so a cancel that arrived mid-load discards
				// even a successful result and replaces the status loadPlaylist set with
				// CANCELLED_LOADING.
				if (cancelled || (store != null && store.isCancelled()) 
						|| (expander != null && expander.isCancelled())) {
					setStatus(PlaylistStatus.CANCELLED_LOADING);
					broadcastError(filename, null);
				}
				else if (pl == null) {
					// Reached when no playlist came back and nothing was cancelled; the status
					// extra carries the reason loadPlaylist recorded, such as STALE or NOT_FOUND.
					Intent notLoadedIntent = new Intent();
					notLoadedIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
					notLoadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
					notLoadedIntent.putExtra(EXTRA_STATUS, status.name());
					notLoadedIntent.putExtra(EXTRA_FILENAME, filename);
					broadcastManager.sendBroadcast(notLoadedIntent);
				}
				else {
					if (pl != null) {
						Intent loadedIntent = new Intent();
						loadedIntent.setAction(BROADCAST_PLAYLIST_LOADED);
						loadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
						// Stored before the broadcast is sent, so receivers that call
						// getCurrentPlaylist see the new playlist.
						Podcast_1604926243_7b29bcefda_PlaylistManager.currentPlaylist = pl;
						loadedIntent.putExtra(EXTRA_FILENAME, filename);
						loadedIntent.putExtra(EXTRA_PLAYLIST_ID, pl.id);
						broadcastManager.sendBroadcast(loadedIntent);
					}
				}
			}
			else if (ACTION_EXPAND.equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);
				
				// The current playlist is the one to expand.
				Playlist pl = getCurrentPlaylist();
				// Expansion works on the playlist already held in memory, so with none loaded it
				// stops at once with ERROR_EXPANDING.
				if (pl == null) {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
					return;
				}
				String plId = pl.id;
				// A missing extra gives id 0, which getStringArray rejects with
				// Resources.NotFoundException, so callers must pass all four array ids.
				int files_res_id = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
				int titles_res_id = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
				int descriptions_res_id = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
				int track_types_res_id = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
				String filename = intent.getStringExtra(EXTRA_FILENAME);
				// A null filename passes this check, so with the flag set savePlaylist is still
				// called and then reports ERROR_SAVING for the null name.
				boolean save_after_expanding = (!"".equals(filename) && 
						intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false));
				Playlist expanded = null;
				if (cancelled) {
					setStatus(PlaylistStatus.CANCELLED_EXPANDING);
					broadcastError(null, pl.id);
					return;
				}
				else if (pl != null) {
					Resources res = getResources();
					if (res != null) {
						// Kept in the field rather than a local so onStartCommand or onDestroy can
						// cancel it while addTracks and build run.
						expander = new Playlist.PlaylistExpander(pl.id, pl.title); 
						if (expander != null) {
							String[] files = res.getStringArray(files_res_id);
							String[] titles = res.getStringArray(titles_res_id);
							String[] descriptions = res.getStringArray(descriptions_res_id);
							String[] track_types = res.getStringArray(track_types_res_id);
							Playlist.PlaylistExpander exp = expander;
							// The expanded playlist takes the current playlist's metadata; only
							// the tracks come from the four resource arrays.
							exp.title = pl.title;
							exp.author = pl.author;
							exp.description = pl.description;
							exp.imageUrl = pl.imageUrl;
							exp.activityClassName = pl.activityClassName;
							expanded = exp.addTracks(files, titles, descriptions, track_types).build();
						}
						else {
							expanded = null;
						}
					}
				}
				// A cancel during building takes precedence over whatever build returned.
				if (expander != null && expander.isCancelled()) {
					setStatus(PlaylistStatus.CANCELLED_EXPANDING);
					broadcastError(null, plId);
				}
				else if (expanded == null) {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, plId);
				}
				else {
					setStatus(PlaylistStatus.EXPANDED);
					// AudioService receives the playlist as it was before expansion, since
					// currentPlaylist is replaced only below.
					AudioService.onPlaylistExpanded(pl);
					if (expanded != null) {
						final Intent expandedIntent = new Intent();
						expandedIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
						expandedIntent.addCategory(Intent.CATEGORY_DEFAULT);
						// Replacing the current playlist means a later save action writes the
						// expanded track list.
						Podcast_1604926243_7b29bcefda_PlaylistManager.currentPlaylist = expanded;
						expandedIntent.putExtra(EXTRA_PLAYLIST_ID, expanded.id);
						broadcastManager.sendBroadcast(expandedIntent);
					}
					if (save_after_expanding) { 
						savePlaylist(expanded, filename);
					}
				}
			}
			else if (ACTION_SAVE.equals(action)) {
				setStatus(PlaylistStatus.SAVING);
				// Saves whatever is current; a null playlist or an empty or null filename ends in
				// ERROR_SAVING inside savePlaylist.
				final Playlist pl = Podcast_1604926243_7b29bcefda_PlaylistManager.currentPlaylist;
				final String filename = intent.getStringExtra(EXTRA_FILENAME);
				savePlaylist(pl, filename);
			}
		}
	}
	
	@Override
	public int onStartCommand (Intent intent, int flags, int startId) {
		// Cancel is handled here rather than in onHandleIntent because the worker runs intents one
		// after another, so a queued cancel would only run after the job it is meant to stop. The
		// intent still goes to super below and reaches onHandleIntent, which has no branch for it.
		if (intent != null && ACTION_CANCEL.equals(intent.getAction())) {
			cancelled = true;
			if (store != null) {
				store.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
			}
			if (expander != null) {
				expander.cancel();
			}
			stopSelf();
		}
		return super.onStartCommand(intent, flags, startId);
	}


	
	/**
	 * Creates a new loader on each call and keeps it in the field so a cancel can mark it. Age is
	 * measured from the time before loading: with maxAge 86400000 and a stored timestamp 90000000
	 * ms before start, age exceeds the limit, the status becomes STALE and null is returned; a
	 * timestamp later than start gives a negative age, also stale. A maxAge of 0 skips the check.
	 */
	private Playlist loadPlaylist (String filename, long maxAge) {
		Playlist pl = null;
		store = new Playlist.PlaylistLoader();
		if (store != null) {
			try {
				long start = System.currentTimeMillis();
				store.load(this, filename);
				if (!store.isCancelled() && !store.isFailed()) {
					long age = start - store.timestamp;
					if (maxAge > 0 && (age < 0 || age > maxAge)) {
						setStatus(PlaylistStatus.STALE);
						return pl;
					}
					else {
						pl = store.getPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
						AudioService.onPlaylistLoaded(pl);
					}
				}
			} catch (FileNotFoundException e) {
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		return pl;
	}
	
	/**
	 * Sets SAVING again because the expand path calls this while the status is EXPANDED, and
	 * onDestroy relies on SAVING to leave this loader running.
	 */
	private void savePlaylist (Playlist pl, String filename) {
		if (pl != null && filename != null && !"".equals(filename)) { 
			setStatus(PlaylistStatus.SAVING);
			store = new Playlist.PlaylistLoader(pl);
			if (store != null) {
				try {
					store.save(this, filename);
					setStatus(PlaylistStatus.SAVED);
					broadcastSaved(filename);
				} catch (IOException e) {
					e.printStackTrace();
					setStatus(PlaylistStatus.ERROR_SAVING);
					broadcastError(filename, null);
				}
			}
		}
		else {
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
		}
	}

	@Override
	public void onDestroy () {
		// A running save is not cancelled.
		if (status != PlaylistStatus.SAVING) {
			// Any other pending or running loader is marked cancelled by setting its state
			// directly, the same way onStartCommand does.
			if (store != null && (store.isPending() || store.isRunning())) {
				store.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
			}
		}
		if (expander != null && (expander.isPending() || expander.isRunning())) {
			expander.cancel();
		}
		super.onDestroy();
	}
	
	/**
	 * Both copies must change together: the field feeds the status extra of broadcasts, and the
	 * preference feeds readStatus in other components.
	 */
	private void setStatus(PlaylistStatus status) {
		this.status = status;
		writeStatus(SHARED_PREFS_STATUS, status);
	}

	private void writeStatus (String name, PlaylistStatus status) {
		SharedPreferences sharedPrefs = getSharedPreferences(SHARED_PREFS_NAME, Context.MODE_PRIVATE);
		if (sharedPrefs != null) {
			SharedPreferences.Editor editor = sharedPrefs.edit();
			if (editor != null) {
				editor.putString(name, status.name());
				// commit writes synchronously, so the stored status is current before the
				// broadcast that usually follows.
				editor.commit();
			}
		}
	}
	/**
	 * Takes its status extra from the field, so setStatus must run before each call.
	 */
	private void broadcastError(String filename, String plId) {
		Intent errorIntent = new Intent();
		errorIntent.setAction(BROADCAST_ERROR);
		errorIntent.addCategory(Intent.CATEGORY_DEFAULT);
		errorIntent.putExtra(EXTRA_STATUS, status.name());
		if (filename != null) {
			errorIntent.putExtra(EXTRA_FILENAME, filename);
		}
		if (plId != null) {
			errorIntent.putExtra(EXTRA_PLAYLIST_ID, plId);
		}
		broadcastManager.sendBroadcast(errorIntent);
	}

	private void broadcastSaved(String filename) {
		Intent savedIntent = new Intent();
		savedIntent.setAction(BROADCAST_PLAYLIST_SAVED);
		savedIntent.addCategory(Intent.CATEGORY_DEFAULT);
		savedIntent.putExtra(EXTRA_FILENAME, filename);
		broadcastManager.sendBroadcast(savedIntent);
	}
	
}
