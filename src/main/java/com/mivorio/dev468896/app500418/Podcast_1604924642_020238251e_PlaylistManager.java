/*
 * Runs playlist load, expand and save jobs one at a time on the worker thread of an IntentService,
 * and reports each outcome as a local broadcast. Every step records a PlaylistStatus in a volatile
 * field and in private SharedPreferences, so other components can poll it through readStatus and
 * the isXxx helpers. A load reads a file through Playlist.PlaylistLoader and rejects it when it is
 * older than the allowed age. An expand builds a new playlist from the static currentPlaylist plus
 * four string-array resources, then may save it. Cancel requests are caught in onStartCommand on
 * the main thread, so they can flag the loader or expander while a job is still running.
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

public class Podcast_1604924642_020238251e_PlaylistManager extends IntentService {

    private static final String ACTION_PREFIX									= "com.mivorio.dev468896.app500418.Podcast_1604924642_020238251e.PlaylistManager.";

    public static final String ACTION_LOAD										= ACTION_PREFIX + "action.LOAD";
    public static final String ACTION_EXPAND									= ACTION_PREFIX + "action.EXPAND";
    public static final String ACTION_SAVE										= ACTION_PREFIX + "action.SAVE";
    public static final String ACTION_CANCEL									= ACTION_PREFIX + "action.CANCEL";

    public static final String BROADCAST_PLAYLIST_LOADED						= ACTION_PREFIX + "broadcast.PLAYLIST_LOADED";
    public static final String BROADCAST_PLAYLIST_NOT_LOADED					= ACTION_PREFIX + "broadcast.PLAYLIST_NOT_LOADED";
    public static final String BROADCAST_PLAYLIST_EXPANDED						= ACTION_PREFIX + "broadcast.PLAYLIST_EXPANDED";
    public static final String BROADCAST_PLAYLIST_SAVED							= ACTION_PREFIX + "broadcast.PLAYLIST_SAVED";
    public static final String BROADCAST_ERROR									= ACTION_PREFIX + "broadcast.ERROR";

    /**
     * Extras use their own prefix, distinct from ACTION_PREFIX, so senders must use these
     * constants rather than build names from the action prefix.
     */
    public static final String EXTRA_PREFIX										= "com.mivorio.dev468896.app500418.PlaylistManager.extra.";

    public static final String EXTRA_FILENAME									= EXTRA_PREFIX + "FILENAME";
    public static final String EXTRA_PLAYLIST_ID								= EXTRA_PREFIX + "PLAYLIST_ID";
    public static final String EXTRA_STATUS										= EXTRA_PREFIX + "STATUS";
    /**
     * When this extra is absent, a load uses one day; zero or a negative value disables the age
     * check.
     */
    public static final String EXTRA_MAX_AGE_MILLISECS							= EXTRA_PREFIX + "MAX_AGE_MILLISECS";
    // expander bundled extras
    public static final String EXTRA_FILES_RES_ID								= EXTRA_PREFIX + "FILES_RES_ID";
    public static final String EXTRA_TITLES_RES_ID								= EXTRA_PREFIX + "TITLES_RES_ID";
    public static final String EXTRA_DESCRIPTIONS_RES_ID						= EXTRA_PREFIX + "DESCRIPTIONS_RES_ID";
    public static final String EXTRA_TRACK_TYPES_RES_ID							= EXTRA_PREFIX + "TRACK_TYPES_RES_ID";
    public static final String EXTRA_SAVE_AFTER_EXPANDING						= EXTRA_PREFIX + "SAVE_AFTER_EXPANDING";

    /**
     * Name of the private preferences file and the key under which the status enum name is stored;
     * the default is only read when the key exists.
     */
    private static final String PREFS_NAME										= "com.mivorio.dev468896.app500418.Podcast_1604924642_020238251e.PlaylistManager";
    private static final String PREFS_NAME_STATUS								= "STATUS";
    private static final String PREFS_NAME_STATUS_DEFAULT						= PlaylistStatus.UNKNOWN.name();

    /**
     * Written on the worker thread and read in onDestroy on the main thread, hence volatile;
     * setStatus keeps it in step with the stored copy.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Static so it outlives a single service instance; it is replaced by a successful load or
     * expand, and ACTION_SAVE writes whatever it holds.
     */
    private static Playlist currentPlaylist = null;
    /**
     * Volatile because onHandleIntent replaces these on the worker thread while onStartCommand and
     * onDestroy mark them cancelled from the main thread.
     */
    private volatile Playlist.PlaylistLoader loader;
    private volatile Playlist.PlaylistExpander expander;
    private volatile boolean cancelled;

    private LocalBroadcastManager broadcastManager;

    public Podcast_1604924642_020238251e_PlaylistManager() {
        super("Podcast_1604924642_020238251e_PlaylistManager");
	}

    static Intent createLoadIntent(Context context, String filename) {
        Intent intent = new Intent(ACTION_LOAD, null, context, Podcast_1604924642_020238251e_PlaylistManager.class);
        intent.putExtra(EXTRA_FILENAME, filename);
        intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);		// 0 disables the staleness check in loadPlaylist
        return intent;
    }

	/**
	 * commit writes synchronously, so a readStatus call made after this returns already sees the
	 * new value.
	 */
	private void setStatus(PlaylistStatus s) {
		status = s;
		putStatus(PREFS_NAME_STATUS, status);
	}

	static PlaylistStatus readStatus(ContextWrapper context) {
		String prefsName = getPrefsName();
		SharedPreferences prefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
		// Returns UNKNOWN when the preferences are null or no status was ever stored; otherwise
		// the stored string must be an enum constant name, as putStatus writes it.
		return (prefs != null) && prefs.contains(PREFS_NAME_STATUS) ? PlaylistStatus.valueOf(prefs.getString(PREFS_NAME_STATUS, PREFS_NAME_STATUS_DEFAULT)) : PlaylistStatus.UNKNOWN;
	}

	static boolean isExpanding(ContextWrapper context) {
		return Podcast_1604924642_020238251e_PlaylistManager.readStatus(context) == PlaylistStatus.EXPANDING;
	}

	static boolean isLoadingOrExpanding(ContextWrapper context) {
		PlaylistStatus status = Podcast_1604924642_020238251e_PlaylistManager.readStatus(context);
		return (status == PlaylistStatus.LOADING) || (status == PlaylistStatus.EXPANDING);
	}

    static boolean isSavingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = Podcast_1604924642_020238251e_PlaylistManager.readStatus(context);
        return (status == PlaylistStatus.SAVING) || (status == PlaylistStatus.EXPANDING);
    }


	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}

    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }

    private static String getPrefsName() {
        return PREFS_NAME;
    }

    private void putStatus(String name, PlaylistStatus status) {
        String prefsName = getPrefsName();
        SharedPreferences prefs = getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString(name, status.name());
                editor.commit();
            }
        }
    }

    public static String getActionPrefix() {
        return ACTION_PREFIX;
    }

    /**
     * Returns the playlist only when the load is neither cancelled nor failed and the file is
     * fresh enough; every other path returns null and leaves status for the caller's broadcast.
     */
    private Playlist loadPlaylist(String filename, long maxAgeMilliseconds) {
		loader = new Playlist.PlaylistLoader();
		if (loader == null)
			return null;
		Playlist playlist = null;
		try {
            // Taken before load(), so the time spent opening the file does not count toward its
            // age.
            long now = System.currentTimeMillis();
			loader.load(this, filename);
			if (!loader.isCancelled() && !loader.isFailed()) {
				long age = now - loader.timestamp;
				// Example: maxAge 86400000 and a file stamped two days before now gives an age of
				// 172800000, which is STALE; a timestamp after now gives a negative age and is
				// stale as well.
				if ((maxAgeMilliseconds > 0) && ((age < 0L) || (age > maxAgeMilliseconds))) {
					setStatus(PlaylistStatus.STALE);
				} else {
					playlist = loader.getPlaylist(this);
					setStatus(PlaylistStatus.FRESH);
                    // AudioService is told about the playlist before onHandleIntent sends the
                    // loaded broadcast.
                    AudioService.onPlaylistLoaded(playlist);
				}
			}
		} catch (FileNotFoundException e) {
			setStatus(PlaylistStatus.NOT_FOUND);
		} catch (IOException e) {
			e.printStackTrace();
			setStatus(PlaylistStatus.ERROR_LOADING);
		}
		return playlist;
	}

	private void savePlaylist(Playlist playlist, String filename) {
		// A null or empty filename is rejected before any loader is made; the error broadcast then
		// carries no filename or an empty one.
		if ((playlist == null) || (filename == null) || "".equals(filename)) {
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
		} else {
			setStatus(PlaylistStatus.SAVING);
			// Stored in the shared field, so a cancel arriving during the save reaches this
			// loader.
			loader = new Playlist.PlaylistLoader(playlist);
			if (loader == null)
				return;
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
	}

	@Override
	public void onCreate() {
		super.onCreate();
        // Every broadcast goes through this manager, so it has to be set before any intent is
        // handled.
        broadcastManager = LocalBroadcastManager.getInstance(this);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		
		// Runs on the main thread when the intent is delivered, before it is queued. A cancel can
		// therefore flag the job already running in onHandleIntent instead of waiting behind it.
		// The intent is still passed to super, so it reaches onHandleIntent later, where it does
		// nothing.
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

	@Override
	public void onDestroy() {
		// cancel any running loaders or expanders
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

	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			final String action = intent.getAction();
			if (ACTION_LOAD.equals(action)) {
				setStatus(PlaylistStatus.LOADING);
				final String filename = intent.getStringExtra(EXTRA_FILENAME);
				final long maxAgeMilliseconds = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 86400000L);		// one day
				if ((filename == null) || "".equals(filename)) {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				} else {
					Playlist playlist = loadPlaylist(filename, maxAgeMilliseconds);
					// A cancel is detected by the shared flag or by the loader's or expander's own
					// state, and it is reported as CANCELLED_LOADING through the error broadcast
					// instead of NOT_LOADED.
					if (cancelled || ((loader != null) && loader.isCancelled())
						|| ((expander != null) && expander.isCancelled())) {
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
						return;
					}

					if (playlist != null) {
						if (playlist != null) {
							Intent broadcast = new Intent();
							broadcast.setAction(BROADCAST_PLAYLIST_LOADED);
							broadcast.addCategory(Intent.CATEGORY_DEFAULT);
							// currentPlaylist is set before sending, so a receiver that calls
							// getCurrentPlaylist gets the new playlist.
							currentPlaylist = playlist;
							broadcast.putExtra(EXTRA_FILENAME, filename);
							broadcast.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
							broadcastManager.sendBroadcast(broadcast);
						}
					} else {
						Intent broadcast = new Intent();
						broadcast.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
						broadcast.addCategory(Intent.CATEGORY_DEFAULT);
						// The status name tells receivers why nothing was loaded, for example
						// STALE or NOT_FOUND as set in loadPlaylist.
						broadcast.putExtra(EXTRA_STATUS, status.name());
						broadcast.putExtra(EXTRA_FILENAME, filename);
						broadcastManager.sendBroadcast(broadcast);
					}
				}
			} else if (ACTION_EXPAND.equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);
				Playlist playlist = currentPlaylist;
				String playlistId = null;
				if (playlist != null) {
					playlistId = playlist.id;
					Playlist expandedPlaylist = null;
					final int filesResourceId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);					// 0 if no resource id specified
					final int titlesResourceId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);				// 0 if no resource id specified
					final int descriptionsResourceId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);	// 0 if no resource id specified
					final int trackTypesResourceId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);		// 0 if no resource id specified
					final String filename = intent.getStringExtra(EXTRA_FILENAME);
					// A null filename passes the empty-string test, so with the flag set,
					// savePlaylist is still called and it reports ERROR_SAVING.
					final boolean saveAfterExpanding = !"".equals(filename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
					if (cancelled) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlist.id);
						return;
					} else if (playlist != null) {
						Resources resources = getResources();
						if (resources != null) {
							// The expander starts from the current playlist's id and title and
							// copies its other metadata, so the built playlist keeps them.
							expander = new Playlist.PlaylistExpander(playlist.id, playlist.title);
							if (expander != null) {
								String[] files = resources.getStringArray(filesResourceId);
								String[] titles = resources.getStringArray(titlesResourceId);
								String[] descriptions = resources.getStringArray(descriptionsResourceId);
								String[] trackTypes = resources.getStringArray(trackTypesResourceId);
								expander.description = playlist.description;
								expander.author = playlist.author;
								expander.imageUrl = playlist.imageUrl;
								expander.link = playlist.link;
								expander.activityClassName = playlist.activityClassName;
								expandedPlaylist = expander.addTracks(files, titles, descriptions, trackTypes).build();
							}
						}
					}
					// Checked after building, so a cancel from onStartCommand during addTracks is
					// reported as CANCELLED_EXPANDING instead of EXPANDED.
					if ((expander != null) && expander.isCancelled()) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlistId);
						return;
					}
					if (expandedPlaylist != null) {
						setStatus(PlaylistStatus.EXPANDED);
                        AudioService.onPlaylistExpanded(playlist);
                        if (expandedPlaylist != null) {
							Intent broadcast = new Intent();
							broadcast.setAction(BROADCAST_PLAYLIST_EXPANDED);
							broadcast.addCategory(Intent.CATEGORY_DEFAULT);
							// Replaced before the broadcast so receivers read the expanded
							// playlist.
							currentPlaylist = expandedPlaylist;
							broadcast.putExtra(EXTRA_PLAYLIST_ID, expandedPlaylist.id);
							broadcastManager.sendBroadcast(broadcast);
						}
						// Saving comes after the expanded broadcast and sends its own SAVED or
						// error broadcast, so receivers can get both.
						if (saveAfterExpanding) {
							savePlaylist(expandedPlaylist, filename);
						}
					} else {
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, playlistId);
					}
					return;
				}
					// Reached only when currentPlaylist was null, so playlistId is null and the
					// error carries just the status.
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, playlistId);
			} else if (ACTION_SAVE.equals(action)) {
				setStatus(PlaylistStatus.SAVING);
				savePlaylist(currentPlaylist, intent.getStringExtra(EXTRA_FILENAME));
			} else if (ACTION_CANCEL.equals(action)) {
				// cancellation is handled in onStartCommand
			}
		}
	}

	/**
	 * Sends the value of the status field at call time, so every caller sets the failure status
	 * first; filename and playlist id are added only when they are non-null.
	 */
	private void broadcastError(String filename, String playlistId) {
		Intent broadcast = new Intent();
		broadcast.setAction(BROADCAST_ERROR);
		broadcast.addCategory(Intent.CATEGORY_DEFAULT);
		broadcast.putExtra(EXTRA_STATUS, status.name());
		if (filename != null)
			broadcast.putExtra(EXTRA_FILENAME, filename);
		if (playlistId != null)
			broadcast.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		broadcastManager.sendBroadcast(broadcast);
	}

	private void broadcastPlaylistSaved(String filename) {
		Intent broadcast = new Intent();
		broadcast.setAction(BROADCAST_PLAYLIST_SAVED);
		broadcast.addCategory(Intent.CATEGORY_DEFAULT);
		broadcast.putExtra(EXTRA_FILENAME, filename);
		broadcastManager.sendBroadcast(broadcast);
	}


}
