/*
 * An IntentService that runs playlist load, expand and save commands one after another on its
 * worker thread, and reports each result to the app through LocalBroadcastManager. Every step is
 * recorded as a PlaylistStatus, both in a volatile field and in a private preferences file, so the
 * static checks can read the state without holding a service instance. The static currentPlaylist
 * is the hand-off point: a load fills it, an expand reads it and replaces it, and a save writes it
 * out. Cancel requests are caught in onStartCommand on the calling thread and are never queued
 * behind a running job; they only set flags and cancel the loader or expander.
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
 * Loads, expands and saves playlists in a worker thread.
 * It is controlled by sending it command intents and sends status messages
 * back using local broadcasts.
 *
 * <p>
 * It also stores its current status in shared preferences, from which the
 * static status checks read it.
 * </p>
 */
public class Audio409617_PlaylistManager extends IntentService {

	public Audio409617_PlaylistManager() {
		super("Audio409617_PlaylistManager");
	}

	/**
	 * Passes a maximum age of 0, which loadPlaylist treats as "accept any age", so a load started
	 * through this helper never ends as STALE.
	 */
	static Intent createLoadIntent(Context context, String filename) {
		final Intent intent = new Intent(ACTION_LOAD, null, context, Audio409617_PlaylistManager.class);
		intent.putExtra(EXTRA_FILENAME, filename);
		intent.putExtra(EXTRA_MAX_AGE_MILLISECS, (long) 0);
		return intent;
	}

	/**
	 * Returns the playlist only when it is fresh, and null for a cancelled, failed, stale, missing
	 * or unreadable file. On cancel or failure no status is written here, so the status stays
	 * LOADING. For example, with a 24-hour limit a file stamped 2 hours ago gives an age of
	 * 7200000, which is in range, so the file is fresh. A timestamp in the future gives a negative
	 * age, which makes it stale.
	 */
	private Playlist loadPlaylist(String filename, long maxAgeMillis) {
		loader = new Playlist.PlaylistLoader();
		if (loader == null) {
			return null;
		}
		Playlist playlist = null;
		try {
			// Taken before load runs, so the time spent loading is not counted in the file's age.
			final long nowMillis = System.currentTimeMillis();
			loader.load(this, filename);
			if (loader.isCancelled() || loader.isFailed()) {
				return null;
			}

			final long ageMillis = nowMillis - loader.timestamp;
			// Stale means older than the maximum age, or dated in the future
			if ((maxAgeMillis <= 0) || ((ageMillis >= 0) && (ageMillis <= maxAgeMillis))) {
				playlist = loader.getPlaylist(this);
				setStatus(PlaylistStatus.FRESH);
				AudioService.onPlaylistLoaded(playlist);
			} else {
				setStatus(PlaylistStatus.STALE);
			}
			
		} catch (FileNotFoundException e) {
			setStatus(PlaylistStatus.NOT_FOUND);
		} catch (IOException e) {
			e.printStackTrace();
			setStatus(PlaylistStatus.ERROR_LOADING);
		}
		return playlist;
	}
	
	/**
	 * Returns UNKNOWN when no status has been stored yet. A stored name that matches no constant
	 * makes valueOf throw IllegalArgumentException.
	 */
	static PlaylistStatus readStatus(ContextWrapper context) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		final SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME,
			Context.MODE_PRIVATE);
		if ((prefs != null) && prefs.contains(PREF_STATUS)) {
			final String name = prefs.getString(PREF_STATUS,
					PlaylistStatus.UNKNOWN.name());
			status = PlaylistStatus.valueOf(name);
		}
		return status;
	}

	/** String that can be used to form broadcast receiver filters */
	public static String getActionPrefix() {
		return "com.mivorio.dev468896.app500418.Audio409617.PlaylistManager.";
	}	

	/**
	 * Static fields are initialised in source order, so this must stay above every constant built
	 * from it. If it moved below them, they would be built while it is still null and begin with
	 * "null".
	 */
	private static final String ACTION_PREFIX = getActionPrefix();
	public static final String ACTION_LOAD = ACTION_PREFIX
			+ "action.LOAD";
	public static final String ACTION_EXPAND = ACTION_PREFIX
			+ "action.EXPAND";
	public static final String ACTION_SAVE = ACTION_PREFIX + "action.SAVE";
	public static final String ACTION_CANCEL = ACTION_PREFIX
			+ "action.CANCEL";

	/**
	 * Broadcast actions that the service sends back, as distinct from the command actions above.
	 */
	public static final String ACTION_PLAYLIST_LOADED = ACTION_PREFIX
			+ "broadcast.PLAYLIST_LOADED";
	public static final String ACTION_PLAYLIST_NOT_LOADED = ACTION_PREFIX
			+ "broadcast.PLAYLIST_NOT_LOADED";
	public static final String ACTION_PLAYLIST_EXPANDED = ACTION_PREFIX
			+ "broadcast.PLAYLIST_EXPANDED";
	public static final String ACTION_PLAYLIST_SAVED = ACTION_PREFIX
			+ "broadcast.PLAYLIST_SAVED";
	public static final String ACTION_ERROR = ACTION_PREFIX + "broadcast.ERROR";

	public static final String EXTRA_FILENAME =
			"com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME";
	public static final String EXTRA_MAX_AGE_MILLISECS =
			"com.mivorio.dev468896.app500418.PlaylistManager.extra.MAX_AGE_MILLISECS";
	public static final String EXTRA_FILES_RES_ID =
			"com.mivorio.dev468896.app500418.PlaylistManager.extra.FILES_RES_ID";
	public static final String EXTRA_TITLES_RES_ID =
			"com.mivorio.dev468896.app500418.PlaylistManager.extra.TITLES_RES_ID";
	public static final String EXTRA_DESCRIPTIONS_RES_ID =
			"com.mivorio.dev468896.app500418.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	public static final String EXTRA_TRACK_TYPES_RES_ID =
			"com.mivorio.dev468896.app500418.PlaylistManager.extra.TRACK_TYPES_RES_ID";
	public static final String EXTRA_SAVE_AFTER_EXPANDING =
			"com.mivorio.dev468896.app500418.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
	public static final String EXTRA_PLAYLIST_ID =
			"com.mivorio.dev468896.app500418.PlaylistManager.extra.PLAYLIST_ID";
	public static final String EXTRA_STATUS =
			"com.mivorio.dev468896.app500418.PlaylistManager.extra.STATUS";

	/**
	 * The prefix without its trailing dot, so the preferences file is named
	 * "com.mivorio.dev468896.app500418.Audio409617.PlaylistManager".
	 */
	public static final String PREFS_NAME = ACTION_PREFIX.substring(0,
			ACTION_PREFIX.length() - 1);
	public static final String PREF_STATUS = "STATUS";

	private LocalBroadcastManager broadcastManager;

	private static Playlist currentPlaylist = null;
	/**
	 * Volatile because onStartCommand and onDestroy run on the main thread while onHandleIntent
	 * runs on the worker thread. The same applies to the three fields below.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	private volatile boolean cancelled;
	private volatile Playlist.PlaylistLoader loader;
	private volatile Playlist.PlaylistExpander expander;

	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}

	/**
	 * These checks go through the stored preference rather than a live service, so they report the
	 * last status written, even after the service has stopped.
	 */
	static boolean isExpanding(ContextWrapper context) {
		return readStatus(context) == PlaylistStatus.EXPANDING;
	}

	static boolean isLoadingOrExpanding(ContextWrapper context) {
		PlaylistStatus status = readStatus(context);
		return (status == PlaylistStatus.LOADING)
			|| (status == PlaylistStatus.EXPANDING);
	}

	static boolean isSavingOrExpanding(ContextWrapper context) {
		PlaylistStatus status = readStatus(context);
		return (status == PlaylistStatus.SAVING)
			|| (status == PlaylistStatus.EXPANDING);
	}

	static void setCurrentPlaylist(Playlist playlist) {
		currentPlaylist = playlist;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		broadcastManager = LocalBroadcastManager.getInstance(this);
	}

	/**
	 * A pending or running load is cancelled unless a save is in progress, so the save's loader
	 * can finish writing. The expander is cancelled in every case.
	 */
	@Override
	public void onDestroy() {
		if (status != PlaylistStatus.SAVING) {
			if (loader != null) {
				if (loader.isPending() || loader.isRunning()) {
					loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
				}
			}
		}
		if (expander != null) {
			if (expander.isPending() || expander.isRunning()) {
				expander.cancel();
			}
		}
		super.onDestroy();
	}

	/**
	 * Runs on the IntentService worker thread, one intent at a time.
	 */
	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			final String action = intent.getAction();

			if (ACTION_LOAD.equals(action)) {
				setStatus(PlaylistStatus.LOADING);
				final String filename = intent
						.getStringExtra(EXTRA_FILENAME);
				// When the extra is absent the limit defaults to 86400000 ms, which is 24 hours.
				final long maxAgeMillis = intent
						.getLongExtra(EXTRA_MAX_AGE_MILLISECS,
						86400000L);
				// A null filename still gets an error broadcast, but one with no filename extra.
				if ((filename == null) || "".equals(filename)) {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
					return;
				}

				Playlist result = loadPlaylist(filename, maxAgeMillis);
				// Cancellation is checked after loading, so a cancel that arrives during load
				// overrides any result.
				if (cancelled || ((loader != null) && loader.isCancelled())
					|| ((expander != null) && expander.isCancelled())) {
					setStatus(PlaylistStatus.CANCELLED_LOADING);
					broadcastError(filename, null);
					return;
				}
				
				if (result != null) {
					if (result != null) {
						Intent i = new Intent(ACTION_PLAYLIST_LOADED);
						i.addCategory(Intent.CATEGORY_DEFAULT);
						// Set before the broadcast is sent, so receivers that call
						// getCurrentPlaylist get the new playlist.
						currentPlaylist = result;
						i.putExtra(EXTRA_FILENAME, filename);
						i.putExtra(EXTRA_PLAYLIST_ID, result.id);
						broadcastManager.sendBroadcast(i);
					}
				} else {
					Intent i = new Intent(ACTION_PLAYLIST_NOT_LOADED);
					i.addCategory(Intent.CATEGORY_DEFAULT);
					// Carries the status so receivers can tell STALE, NOT_FOUND and ERROR_LOADING
					// apart. It can also still read LOADING when the loader failed without
					// throwing.
					i.putExtra(EXTRA_STATUS, status.name());
					i.putExtra(EXTRA_FILENAME, filename);
					broadcastManager.sendBroadcast(i);
				}
				return;
			}

			if (ACTION_EXPAND.equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);
				// Taken as a local copy so that the later replacement of currentPlaylist does not
				// change which playlist is being expanded.
				final Playlist masterPlaylist = currentPlaylist;
				if (masterPlaylist != null) {
					final String masterPlaylistId = masterPlaylist.id;
					final int filesResId = intent.getIntExtra(
						EXTRA_FILES_RES_ID, 0);
					final int titlesResId = intent.getIntExtra(
						EXTRA_TITLES_RES_ID, 0);
					final int descriptionsResId = intent.getIntExtra(
						EXTRA_DESCRIPTIONS_RES_ID, 0);
					final int trackTypesResId = intent.getIntExtra(
						EXTRA_TRACK_TYPES_RES_ID, 0);
					final String filename = intent
						.getStringExtra(EXTRA_FILENAME);
					// Saving needs the flag and a non-empty filename. A null filename still passes
					// this test, and savePlaylist then reports ERROR_SAVING.
					final boolean saveAfterExpanding = (!("".equals(filename)))
						&& intent.getBooleanExtra(
						EXTRA_SAVE_AFTER_EXPANDING, false);
					Playlist results = null;

					if (cancelled) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, masterPlaylist.id);
						return;
					} else if (masterPlaylist != null) {
						final Resources r = getResources();
						if (r != null) {
							expander = new Playlist.PlaylistExpander(
								masterPlaylist.id,
									masterPlaylist.title);
							if (expander != null) {
								final String[] files = r.getStringArray(filesResId);
								final String[] titles = r.getStringArray(titlesResId);
								final String[] descriptions = r.getStringArray(descriptionsResId);
								final String[] trackTypes = r.getStringArray(trackTypesResId);
								// The master's metadata is copied onto the expander, so the built
								// playlist keeps the master's title, author, description, image
								// and activity class.
								expander.title = masterPlaylist.title;
								expander.author = masterPlaylist.author;
								expander.description = masterPlaylist.description;
								expander.imageUrl = masterPlaylist.imageUrl;
								expander.activityClassName = masterPlaylist.activityClassName;
								results = expander.addTracks(
									files,
									titles,
									descriptions,
									trackTypes).build();
							}
						}
					}

					// Picks up a cancel made by onStartCommand or onDestroy while the tracks were
					// being built, and drops the result.
					if ((expander != null) && expander.isCancelled()) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, masterPlaylistId);
						return;
					}

					if (results != null) {
						setStatus(PlaylistStatus.EXPANDED);
						// AudioService is given the master playlist, not the expanded one.
						AudioService.onPlaylistExpanded(masterPlaylist);
						if (results != null) {
							Intent i = new Intent(ACTION_PLAYLIST_EXPANDED);
							i.addCategory(Intent.CATEGORY_DEFAULT);
							// From here on, currentPlaylist is the expanded playlist, and the
							// broadcast carries the new playlist's id.
							currentPlaylist = results;
							i.putExtra(EXTRA_PLAYLIST_ID, currentPlaylist.id);
							broadcastManager.sendBroadcast(i);
						}
						if (saveAfterExpanding) {
							savePlaylist(results, filename);
						}
					} else {
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, masterPlaylistId);
					}
				} else {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				}
				return;
			}

			if (ACTION_SAVE.equals(action)) {
				setStatus(PlaylistStatus.SAVING);
				final String filename = intent.getStringExtra(EXTRA_FILENAME);
				// Saves whatever currentPlaylist holds. A null playlist or an empty filename ends
				// as ERROR_SAVING.
				savePlaylist(currentPlaylist, filename);
				return;
			}

			if (ACTION_CANCEL.equals(action)) {
				// The cancel was already applied in onStartCommand before this intent was queued,
				// so the worker has nothing left to do.
				return;
			}

		}
	}

	/**
	 * Runs on the main thread before the intent is queued, so a cancel reaches the job that is
	 * running now. The intent is still passed to super, so it is queued as well.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			final String action = intent.getAction();
			if (ACTION_CANCEL.equals(action)) {
				cancelled = true;
				if (loader != null) {
					loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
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
	 * commit writes synchronously, so the static status checks see the new value as soon as this
	 * returns.
	 */
	private void setStatus(PlaylistStatus status) {
		this.status = status;
		writeStatusPref(PREF_STATUS, status);
	}

	/**
	 * The status extra is read from the field, so setStatus has to be called before this.
	 */
	private void broadcastError(String filename, String playlistId) {
		Intent i = new Intent(ACTION_ERROR);
		i.addCategory(Intent.CATEGORY_DEFAULT);
		i.putExtra(EXTRA_STATUS, status.name());
		if (filename != null) {
			i.putExtra(EXTRA_FILENAME, filename);
		}
		if (playlistId != null) {
			i.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		}
		broadcastManager.sendBroadcast(i);
	}

	/**
	 * The new loader replaces the loader field, and while the status is SAVING, onDestroy leaves
	 * that loader alone. A null playlist, an empty filename or an IOException all fall through to
	 * ERROR_SAVING and an error broadcast.
	 */
	private void savePlaylist(Playlist playlist, String filename) {
		try {
			if ((playlist != null) && (filename != null) && !"".equals(filename)) {
				setStatus(PlaylistStatus.SAVING);
				loader = new Playlist.PlaylistLoader(playlist);
				if (loader == null) {
					return;
				}
				loader.save(this, filename);
				setStatus(PlaylistStatus.SAVED);
				broadcastPlaylistSaved(filename);
				return;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		setStatus(PlaylistStatus.ERROR_SAVING);
		broadcastError(filename, null);
	}

	private void broadcastPlaylistSaved(String filename) {
		Intent i = new Intent();
		i.setAction(ACTION_PLAYLIST_SAVED);
		i.addCategory(Intent.CATEGORY_DEFAULT);
		i.putExtra(EXTRA_FILENAME, filename);
		broadcastManager.sendBroadcast(i);
	}

	private void writeStatusPref(String name, PlaylistStatus value) {
		final SharedPreferences prefs = getSharedPreferences(PREFS_NAME,
			Context.MODE_PRIVATE);
		if (prefs != null) {
			final SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString(name, value.name());
				editor.commit();
			}
		}
	}
}
