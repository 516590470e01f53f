/*
 * Runs playlist load, save and expand requests one at a time on the IntentService worker thread,
 * choosing the work from the intent action. Each status change goes both to a volatile field and
 * to a private SharedPreferences entry, so other components can query progress through the static
 * readStatus-based helpers. Results go out as local broadcasts carrying the filename, the playlist
 * id or the status name. The static currentPlaylist is shared state: a successful load or expand
 * sets it, and save and expand read it, so they need a prior load or setCurrentPlaylist. Cancel
 * requests arrive through onStartCommand on the main thread and flag the loader and expander that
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

import com.mivorio.dev468896.app500418.Playlist.PlaylistExpander;
import com.mivorio.dev468896.app500418.Playlist.PlaylistLoader;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Podcast_1604918412_be5afd9ec5_PlaylistManager extends IntentService {
	private static final String ACTION_LOAD = "com.mivorio.dev468896.app500418.Podcast_1604918412_be5afd9ec5.PlaylistManager.action.LOAD";
	private static final String ACTION_SAVE = "com.mivorio.dev468896.app500418.Podcast_1604918412_be5afd9ec5.PlaylistManager.action.SAVE";
	private static final String ACTION_EXPAND = "com.mivorio.dev468896.app500418.Podcast_1604918412_be5afd9ec5.PlaylistManager.action.EXPAND";
	private static final String ACTION_CANCEL = "com.mivorio.dev468896.app500418.Podcast_1604918412_be5afd9ec5.PlaylistManager.action.CANCEL";
	
	private static final String PREFS_NAME = "com.mivorio.dev468896.app500418.Podcast_1604918412_be5afd9ec5.PlaylistManager";
	private static final String PREF_STATUS = "STATUS";
	
	/**
	 * 24 * 60 * 60 * 1000 = 86,400,000 ms, which fits in an int before it is widened to long; it
	 * applies only when a load intent carries no max-age extra.
	 */
	private static final long DEFAULT_MAX_AGE_MILLISECS = 24 * 60 * 60 * 1000; // 24 hours
	
	 // message extras
	private static final String EXTRA_PREFIX = "com.mivorio.dev468896.app500418.PlaylistManager.";
	public static final String EXTRA_FILENAME = EXTRA_PREFIX + "extra.FILENAME";
	public static final String EXTRA_PLAYLIST_ID = EXTRA_PREFIX + "extra.PLAYLIST_ID";
	public static final String EXTRA_STATUS = EXTRA_PREFIX + "extra.STATUS";
	private static final String EXTRA_MAX_AGE_MILLISECS = EXTRA_PREFIX + "extra.MAX_AGE_MILLISECS"; // saved playlist counts as stale if it is older than this
	private static final String EXTRA_FILES_RES_ID = EXTRA_PREFIX + "extra.FILES_RES_ID"; // ID for string-array resource of filenames
	private static final String EXTRA_TITLES_RES_ID = EXTRA_PREFIX + "extra.TITLES_RES_ID"; // ID for string-array resource of titles
	private static final String EXTRA_DESCRIPTIONS_RES_ID = EXTRA_PREFIX + "extra.DESCRIPTIONS_RES_ID"; // ID for string-array resource of descriptions
	private static final String EXTRA_TRACK_TYPES_RES_ID = EXTRA_PREFIX + "extra.TRACK_TYPES_RES_ID"; // ID for string-array resource of track types
	public static final String EXTRA_SAVE_AFTER_EXPANDING = EXTRA_PREFIX + "extra.SAVE_AFTER_EXPANDING";
	private static final String BROADCAST = "com.mivorio.dev468896.app500418.Podcast_1604918412_be5afd9ec5.PlaylistManager.broadcast";
	// broadcast actions
	public static final String BROADCAST_PLAYLIST_SAVED = BROADCAST + ".PLAYLIST_SAVED";	
	public static final String BROADCAST_PLAYLIST_NOT_LOADED = BROADCAST + ".PLAYLIST_NOT_LOADED";
	public static final String BROADCAST_PLAYLIST_LOADED = BROADCAST + ".PLAYLIST_LOADED";
	public static final String BROADCAST_ERROR = BROADCAST + ".ERROR";
	public static final String BROADCAST_PLAYLIST_EXPANDED = BROADCAST + ".PLAYLIST_EXPANDED";
	
	/**
	 * broadcastError and the NOT_LOADED broadcast read this field, so setStatus has to run before
	 * they are sent.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	/**
	 * These three fields are volatile because onStartCommand and onDestroy run on the main thread
	 * while onHandleIntent runs on the worker thread.
	 */
	private volatile PlaylistLoader loader;
	private volatile PlaylistExpander expander;
	private volatile boolean cancelled = false;
	/**
	 * Static, so it outlives any one service instance and is shared with callers of
	 * setCurrentPlaylist and getCurrentPlaylist.
	 */
	private static Playlist currentPlaylist;
	private LocalBroadcastManager broadcastManager;
	
	/**
	 * A max age of 0 makes loadPlaylist accept a saved file of any age.
	 */
	static Intent createLoadIntent(Context context, String playlistFileName) {
		Intent intent = new Intent(ACTION_LOAD, null, context, Podcast_1604918412_be5afd9ec5_PlaylistManager.class);
		intent.putExtra(EXTRA_FILENAME, playlistFileName);
		intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
		return intent;
	}
	/**
	 * The clock is read before loading, and the age is now minus loader.timestamp. Example: with a
	 * max of 86,400,000 and a file saved 90,000,000 ms ago, the age exceeds the max, so the status
	 * becomes STALE and null is returned. A negative age, meaning a future timestamp, is also
	 * STALE unless the max is 0 or less. A cancelled or failed loader returns null and leaves the
	 * status unchanged.
	 */
	private Playlist loadPlaylist(String playlistFileName, long maxAgeInMillis) {
		loader = new PlaylistLoader();
		if (loader != null) {
			try {
				long nowInMillis = System.currentTimeMillis();
				loader.load(this, playlistFileName);
				if (!(loader.isCancelled() || loader.isFailed())) {
					long ageInMillis = nowInMillis - loader.timestamp;
					if (maxAgeInMillis <= 0 || (ageInMillis >= 0 && ageInMillis <= maxAgeInMillis)) {
						Playlist playlist = loader.getPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
						// AudioService is told about the playlist before onHandleIntent sends the
						// LOADED broadcast.
						AudioService.onPlaylistLoaded(playlist);
						return playlist;
					} else {
						setStatus(PlaylistStatus.STALE);
					}
				}
			} catch (FileNotFoundException e) {
				// FileNotFoundException is a subclass of IOException, so it has to be caught first
				// or this branch would not compile.
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		return null;
	}
	
	/**
	 * Returns UNKNOWN when no status has ever been stored. valueOf throws IllegalArgumentException
	 * if the stored string is not a PlaylistStatus name.
	 */
	static PlaylistStatus readStatus(ContextWrapper context) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		if (prefs != null) {
			if (prefs.contains(PREF_STATUS)) {
				status = PlaylistStatus.valueOf(prefs.getString(PREF_STATUS, PlaylistStatus.UNKNOWN.name()));
			}
		}
		return status;
	}
	
	/**
	 * IntentService needs a no-argument constructor; the name passed to it names the worker
	 * thread.
	 */
	public Podcast_1604918412_be5afd9ec5_PlaylistManager() {
		super(Podcast_1604918412_be5afd9ec5_PlaylistManager.class.getSimpleName());
	}
	
	/**
	 * Matches the prefix of the ACTION_ constants above.
	 */
	public static String getActionPrefix() {
		return "com.mivorio.dev468896.app500418.Podcast_1604918412_be5afd9ec5.PlaylistManager.";
	}
	static void setCurrentPlaylist(Playlist playlist) {
		currentPlaylist = playlist;
	}
	/**
	 * error stays true unless save returns normally, so a null playlist, a null or empty filename,
	 * or an IOException all end in ERROR_SAVING and an error broadcast. On success SAVED is stored
	 * before the SAVED broadcast goes out.
	 */
	private void savePlaylist(Playlist playlist, String playlistFileName) {
		boolean error = true;
		if (playlist != null && playlistFileName != null && !"".equals(playlistFileName)) {
			setStatus(PlaylistStatus.SAVING);
			loader = new PlaylistLoader(playlist);
			if (loader != null) {
				try {
					loader.save(this, playlistFileName);
					error = false;
					setStatus(PlaylistStatus.SAVED);
					broadcastSaved(playlistFileName);
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		if (error) {
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(playlistFileName, null);
		}
	}
	
	/**
	 * Writes the field first and then the preference.
	 */
	private void setStatus(PlaylistStatus status) {
		this.status = status;
		saveStatusPref(PREF_STATUS, status);
	}
	private void broadcastSaved(String playlistFileName) {
		Intent intent = new Intent();
		intent.setAction(BROADCAST_PLAYLIST_SAVED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(Podcast_1604918412_be5afd9ec5_PlaylistManager.EXTRA_FILENAME, playlistFileName);
		broadcastManager.sendBroadcast(intent);
	}
	/**
	 * commit writes synchronously, so readStatus sees the new value as soon as this returns.
	 */
	private void saveStatusPref(String key, PlaylistStatus value) {
		SharedPreferences prefs = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString(key, value.name());
				editor.commit();
			}
		}
	}
	/**
	 * These helpers read the persisted value, so they report the last status written even if the
	 * service has since stopped.
	 */
	static boolean isExpanding(ContextWrapper context) {
		return PlaylistStatus.EXPANDING == readStatus(context);
	}
	/**
	 * EXPANDING counts as loading here and also as saving in isSavingOrExpanding.
	 */
	static boolean isLoadingOrExpanding(ContextWrapper context) {
		PlaylistStatus status = readStatus(context);
		return PlaylistStatus.LOADING == status || PlaylistStatus.EXPANDING == status;
	}
	static boolean isSavingOrExpanding(ContextWrapper context) {
		PlaylistStatus status = readStatus(context);
		return PlaylistStatus.SAVING == status || PlaylistStatus.EXPANDING == status;
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		// Every broadcast helper uses this manager; the framework calls onCreate before any
		// onHandleIntent.
		broadcastManager = LocalBroadcastManager.getInstance(this);
	}
	
	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			String action = intent.getAction();
			// The real cancel work happens in onStartCommand, so here the intent only has to be
			// consumed without changing the status.
			if (ACTION_CANCEL.equals(action)) {
				return;
			} else if (ACTION_LOAD.equals(action)) {
				// LOADING is stored first so isLoadingOrExpanding is true while the file is read.
				setStatus(PlaylistStatus.LOADING);
				String playlistFileName = intent.getStringExtra(EXTRA_FILENAME);
				// A missing extra falls back to 24 hours, while createLoadIntent passes 0 for any
				// age.
				long maxAgeInMillis = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, DEFAULT_MAX_AGE_MILLISECS);
				if (playlistFileName != null && !"".equals(playlistFileName)) {
					Playlist playlist = loadPlaylist(playlistFileName, maxAgeInMillis);
					// A cancel can come from the service flag, from the loader, or from an
					// expander left by an earlier EXPAND on this instance; any of them turns the
					// result into CANCELLED_LOADING.
					if (!(cancelled || (loader != null && loader.isCancelled()) || (expander != null && expander.isCancelled()))) {
						if (playlist != null) {
							if (playlist != null) {
								Intent broadcast = new Intent();
								broadcast.setAction(BROADCAST_PLAYLIST_LOADED);
								broadcast.addCategory(Intent.CATEGORY_DEFAULT);
								// Stored so later SAVE and EXPAND intents act on this playlist.
								currentPlaylist = playlist;
								broadcast.putExtra(Podcast_1604918412_be5afd9ec5_PlaylistManager.EXTRA_FILENAME, playlistFileName);
								broadcast.putExtra(Podcast_1604918412_be5afd9ec5_PlaylistManager.EXTRA_PLAYLIST_ID, playlist.id);
								broadcastManager.sendBroadcast(broadcast);
							}
						} else { // playlist not found, stale, or error
							Intent broadcast = new Intent();
							broadcast.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
							broadcast.addCategory(Intent.CATEGORY_DEFAULT);
							// The status name tells receivers the cause, for example STALE or
							// NOT_FOUND.
							broadcast.putExtra(Podcast_1604918412_be5afd9ec5_PlaylistManager.EXTRA_STATUS, status.name());
							broadcast.putExtra(Podcast_1604918412_be5afd9ec5_PlaylistManager.EXTRA_FILENAME, playlistFileName);
							broadcastManager.sendBroadcast(broadcast);
						}
					} else {
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(playlistFileName, null);
					}
				} else {
					// Reached for a null or empty filename.
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(playlistFileName, null);
				}
			} else if (ACTION_SAVE.equals(action)) {
				setStatus(PlaylistStatus.SAVING);
				// Saves whatever currentPlaylist holds at this moment; if it is null, the save
				// ends in ERROR_SAVING.
				Playlist playlist = currentPlaylist;
				String playlistFileName = intent.getStringExtra(EXTRA_FILENAME);
				savePlaylist(playlist, playlistFileName);
			} else if (ACTION_EXPAND.equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);
				Playlist playlist = null;
				Playlist unexpandedPlaylist = currentPlaylist;
				if (unexpandedPlaylist != null) {
					String unexpandedPlaylistId = unexpandedPlaylist.id;
					// The four IDs default to 0, and each one has to name a string-array resource
					// for getStringArray to succeed.
					int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
					int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
					int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
					int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
					String filename = intent.getStringExtra(EXTRA_FILENAME);
					// Only an empty filename disables saving here. A null filename passes this
					// test and is then rejected inside savePlaylist with ERROR_SAVING.
					boolean saveAfterExpanding = (!"".equals(filename)) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
					// Set by onStartCommand when a cancel intent arrived earlier.
					if (cancelled) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, unexpandedPlaylist.id);
						return;
					} else {
						if (unexpandedPlaylist != null) {
							Resources resources = getResources();
							if (resources != null) {
								// The expander starts from the old playlist's id and title; the
								// metadata copied below carries author, image, description, link
								// and activity class over into the expanded playlist.
								expander = new PlaylistExpander(unexpandedPlaylist.id, unexpandedPlaylist.title);
								if (expander != null) {
									String[] files = resources.getStringArray(filesResId);
									String[] titles = resources.getStringArray(titlesResId);
									String[] descriptions = resources.getStringArray(descriptionsResId);
									String[] trackTypes = resources.getStringArray(trackTypesResId);
									expander.author = unexpandedPlaylist.author;
									expander.imageUrl = unexpandedPlaylist.imageUrl;
									expander.description = unexpandedPlaylist.description;
									expander.link = unexpandedPlaylist.link;
									expander.activityClassName = unexpandedPlaylist.activityClassName;
									// The four arrays are passed to addTracks side by side; build
									// can return null, which leads to ERROR_EXPANDING below.
									Playlist expandedPlaylist = expander.addTracks(files, titles, descriptions, trackTypes).build();
									if (expandedPlaylist != null) {
										playlist = expandedPlaylist;
									}
								}
							}
						}
					}
					// Checked after build because a cancel can land while tracks are being added.
					if (expander != null && expander.isCancelled()) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, unexpandedPlaylistId);
						return;
					} else if (playlist != null) {
						setStatus(PlaylistStatus.EXPANDED);
						// AudioService receives the unexpanded playlist, before currentPlaylist is
						// replaced.
						AudioService.onPlaylistExpanded(unexpandedPlaylist);
						if (playlist != null) {
							Intent broadcast = new Intent();
							broadcast.setAction(BROADCAST_PLAYLIST_EXPANDED);
							broadcast.addCategory(Intent.CATEGORY_DEFAULT);
							// Replacing currentPlaylist makes a later SAVE write the expanded
							// playlist.
							currentPlaylist = playlist;
							broadcast.putExtra(Podcast_1604918412_be5afd9ec5_PlaylistManager.EXTRA_PLAYLIST_ID, playlist.id);
							broadcastManager.sendBroadcast(broadcast);
						}
						// The save runs after the EXPANDED broadcast, so receivers get EXPANDED
						// first and then SAVED or ERROR, and the status ends as SAVED or
						// ERROR_SAVING.
						if (saveAfterExpanding) {
							savePlaylist(playlist, filename);
						}
					} else {
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, unexpandedPlaylistId);
						return;
					}
				} else {
					// Reached when there is no current playlist to expand.
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
					return;
				}
			}
		}
	}
	
	/**
	 * The status extra comes from the field, so callers set the status first. A null filename or
	 * id leaves out that extra.
	 */
	private void broadcastError(String playlistFileName, String playlistId) {
		Intent intent = new Intent();
		intent.setAction(BROADCAST_ERROR);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(Podcast_1604918412_be5afd9ec5_PlaylistManager.EXTRA_STATUS, status.name());
		if (playlistFileName != null) {
			intent.putExtra(Podcast_1604918412_be5afd9ec5_PlaylistManager.EXTRA_FILENAME, playlistFileName);
		}
		if (playlistId != null) {
			intent.putExtra(Podcast_1604918412_be5afd9ec5_PlaylistManager.EXTRA_PLAYLIST_ID, playlistId);
		}
		broadcastManager.sendBroadcast(intent);
	}
	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}
	
	/**
	 * onStartCommand runs on the main thread as soon as an intent arrives, whereas queued intents
	 * wait for the current job; this lets a cancel reach a load or expand still in progress.
	 * Nothing in this class resets cancelled, so it stays set for the rest of this instance.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null && ACTION_CANCEL.equals(intent.getAction())) {
			cancelled = true;
			if (loader != null) {
				loader.state = PlaylistLoader.LoaderState.CANCELLED;
			}
			if (expander != null) {
				expander.cancel();
			}
			stopSelf();
		}
		return super.onStartCommand(intent, flags, startId);
	}
	
	@Override
	public void onDestroy() {
		// The loader is left alone while SAVING, so an ongoing save is not marked cancelled; the
		// expander is cancelled whatever the status.
		if (status != PlaylistStatus.SAVING) {
			if (loader != null && (loader.isPending() || loader.isRunning())) {
				loader.state = PlaylistLoader.LoaderState.CANCELLED;
			}
		}
		if (expander != null && (expander.isPending() || expander.isRunning())) {
			expander.cancel();
		}
		super.onDestroy();
	}
}
