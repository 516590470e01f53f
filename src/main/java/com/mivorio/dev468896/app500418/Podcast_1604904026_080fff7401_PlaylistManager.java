/*
 * Runs playlist jobs on an IntentService worker thread, one queued intent at a time: LOAD reads a
 * playlist file, EXPAND rebuilds the current playlist with tracks from string-array resources, and
 * SAVE writes it to a file. Every step records a PlaylistStatus both in a field and in private
 * shared preferences, which the static is...() helpers poll, and each outcome is sent as a local
 * broadcast. The working playlist is a static field, so EXPAND and SAVE act on whatever an earlier
 * LOAD, EXPAND or setCurrentPlaylist left there. CANCEL is caught in onStartCommand on the main
 * thread, where it can mark running tasks cancelled.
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

public class Podcast_1604904026_080fff7401_PlaylistManager extends IntentService {
	/**
	 * Set by onStartCommand on the main thread and read on the worker thread, hence volatile; no
	 * method here resets it, so it stays true for every later intent this instance handles.
	 */
	private volatile boolean cancelled;
	/**
	 * Each job replaces its task; onStartCommand and onDestroy read these from the main thread to
	 * cancel them.
	 */
	private volatile Playlist.PlaylistExpander expandTask;
	private volatile Playlist.PlaylistLoader loadTask;
	
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	
	private LocalBroadcastManager broadcaster;

	/**
	 * Shared across instances; LOAD and EXPAND store into it before broadcasting, so receivers
	 * calling getCurrentPlaylist see the new playlist.
	 */
	private static Playlist sCurrentPlaylist;
	public Podcast_1604904026_080fff7401_PlaylistManager() {
		super("Podcast_1604904026_080fff7401_PlaylistManager");
	}
	
	/**
	 * A max age of 0 turns off the age check in loadPlaylist, so a playlist of any age is
	 * accepted; without this extra, onHandleIntent would default to 86,400,000 ms, one day.
	 */
	static Intent createLoadIntent(Context context, String filename) {
		Intent intent = new Intent(context, Podcast_1604904026_080fff7401_PlaylistManager.class);

		intent.setAction("com.mivorio.dev468896.app500418.Podcast_1604904026_080fff7401.PlaylistManager.action.LOAD");

		intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME", filename);
		intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.MAX_AGE_MILLISECS", 0L);
		
		return intent;
	}
	/**
	 * Returns the playlist only if the loader neither failed nor was cancelled and the file is
	 * young enough; otherwise null, with status STALE, NOT_FOUND or ERROR_LOADING, or still the
	 * caller's LOADING after a failed or cancelled load.
	 */
	private Playlist loadPlaylist(String filename, long maxAge) {
		loadTask = new Playlist.PlaylistLoader();
		
		Playlist playlist = null;
		
		if (loadTask != null) {
			try {
				long nowSecs = System.currentTimeMillis();
				
				loadTask.load(this, filename);
				
				if(!loadTask.isCancelled() && !loadTask.isFailed()) {
					// Example: maxAge 86,400,000 and a timestamp 90,000,000 ms before now give age
					// 90,000,000, which fails the test below, so the status becomes STALE and null
					// is returned.
					long age = nowSecs - loadTask.timestamp;

					// A positive maxAge rejects playlists older than it (or dated in the future)
					if(maxAge <= 0 || (age >= 0 && age <= maxAge)) {
						playlist = loadTask.getPlaylist(this);

						setStatus(PlaylistStatus.FRESH);
						
						AudioService.onPlaylistLoaded(playlist);
					} else {
						setStatus(PlaylistStatus.STALE);
					}
				}
			} catch (FileNotFoundException e) {
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException e) {
				e.printStackTrace();
				
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		
		return playlist;
	}
	/**
	 * Returns UNKNOWN when nothing is stored; valueOf needs the exact constant name, which is what
	 * putStatus writes.
	 */
	static PlaylistStatus readStatus(ContextWrapper context) {
		PlaylistStatus value = PlaylistStatus.UNKNOWN;
		
		SharedPreferences preferences = context.getSharedPreferences("com.mivorio.dev468896.app500418.Podcast_1604904026_080fff7401.PlaylistManager", Context.MODE_PRIVATE);
		if(preferences != null) {
			if(preferences.contains("STATUS")) {
				value = PlaylistStatus.valueOf(preferences.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
			}
		}

		return value;
	}

	/**
	 * Action strings here start with this prefix; the extra keys use a shorter one without
	 * Podcast_1604904026_080fff7401 and do not.
	 */
	public static String getActionPrefix() { return "com.mivorio.dev468896.app500418.Podcast_1604904026_080fff7401.PlaylistManager."; }

	static void setCurrentPlaylist(Playlist playlist) {
		sCurrentPlaylist = playlist;
	}
	/**
	 * On success sets SAVED, broadcasts PLAYLIST_SAVED and returns; a null playlist, a null or
	 * empty name, or an IOException falls through to ERROR_SAVING and an error broadcast. The
	 * loader wrapping the playlist replaces loadTask, which onDestroy does not mark cancelled
	 * while the status is SAVING.
	 */
	private void savePlaylist(Playlist playlist, String filename) {
		if(playlist != null && filename != null && !"".equals(filename)) {
			setStatus(PlaylistStatus.SAVING);

			loadTask = new Playlist.PlaylistLoader(playlist);

			if (loadTask != null) {
				try {
					loadTask.save(this, filename);

					setStatus(PlaylistStatus.SAVED);

					broadcastSaved(filename);

					return;
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		
		setStatus(PlaylistStatus.ERROR_SAVING);
		broadcastError(filename, null);
	}
	/**
	 * Writes every change through to preferences, so helpers called from other components see the
	 * same value as this field.
	 */
	private void setStatus(PlaylistStatus newStatus) {
		status = newStatus;
		
		putStatus("STATUS", status);
	}
	private void broadcastSaved(String filename) {
		Intent intent = new Intent();

		intent.setAction("com.mivorio.dev468896.app500418.Podcast_1604904026_080fff7401.PlaylistManager.broadcast.PLAYLIST_SAVED");
		intent.addCategory(Intent.CATEGORY_DEFAULT);

		intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME", filename);

		broadcaster.sendBroadcast(intent);
	}

	/**
	 * commit writes synchronously, so the status is stored before any broadcast that follows the
	 * change.
	 */
	private void putStatus(String key, PlaylistStatus status) {
		SharedPreferences preferences = getSharedPreferences("com.mivorio.dev468896.app500418.Podcast_1604904026_080fff7401.PlaylistManager", Context.MODE_PRIVATE);
		if(preferences != null) {

			// Remember the state
			SharedPreferences.Editor editor = preferences.edit();
			if(editor != null) {
				editor.putString(key, status.name());

				editor.commit();
			}
		}
	}
	/**
	 * The STATUS extra tells receivers which failure or cancellation happened; file name and
	 * playlist id are added only when non-null.
	 */
	private void broadcastError(String filename, String playlistId) {
		Intent intent = new Intent();

		intent.setAction("com.mivorio.dev468896.app500418.Podcast_1604904026_080fff7401.PlaylistManager.broadcast.ERROR");
		intent.addCategory(Intent.CATEGORY_DEFAULT);

		intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.STATUS", status.name());

		if(filename != null) intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME", filename);

		if(playlistId != null) intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.PLAYLIST_ID", playlistId);

		broadcaster.sendBroadcast(intent);
	}
	
	static Playlist getCurrentPlaylist() {
		return sCurrentPlaylist;
	}

	/**
	 * Reads the persisted status rather than the field, so it needs only a context, not an
	 * instance of this service.
	 */
	static boolean isExpanding(ContextWrapper context) {
		PlaylistStatus value = readStatus(context);

		return (value == PlaylistStatus.EXPANDING);
	}
	static boolean isLoadingOrExpanding(ContextWrapper context) {
		PlaylistStatus value = readStatus(context);

		return (value == PlaylistStatus.LOADING || value == PlaylistStatus.EXPANDING);
	}
	static boolean isSavingOrExpanding(ContextWrapper context) {
		PlaylistStatus value = readStatus(context);

		return (value == PlaylistStatus.SAVING || value == PlaylistStatus.EXPANDING);
	}
	@Override public void onCreate() {
		super.onCreate();
		broadcaster = LocalBroadcastManager.getInstance(this);
	}
	/**
	 * During SAVING the loader is not marked cancelled; otherwise a pending or running loader is,
	 * and a pending or running expander is cancelled whatever the status.
	 */
	@Override public void onDestroy() {
		if (status != PlaylistStatus.SAVING) {
			if (loadTask != null && (loadTask.isPending() || loadTask.isRunning())) {
				loadTask.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
			}
		}
		
		if (expandTask != null
				&& (expandTask.isPending() || expandTask.isRunning())) {
			expandTask.cancel();
		}
		super.onDestroy();
	}
	@Override protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			final String action = intent.getAction();
	
			if ("com.mivorio.dev468896.app500418.Podcast_1604904026_080fff7401.PlaylistManager.action.LOAD".equals(action)) {
				setStatus(PlaylistStatus.LOADING);
	
				String fileName = intent.getStringExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME");
				long maxAge = intent.getLongExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L);
				
				if(fileName != null && !"".equals(fileName)) {
					Playlist playlist = loadPlaylist(fileName, maxAge);
		
					// Checked after loading: a CANCEL during the load or earlier in this instance,
					// or a cancelled expander left from an EXPAND, yields CANCELLED_LOADING even
					// if a playlist was loaded.
					if (cancelled
							|| (loadTask != null && loadTask.isCancelled())
							|| (expandTask != null && expandTask.isCancelled())) {
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						
						broadcastError(fileName, null);
					} else {
						if(playlist != null) {
							if(playlist != null) {
								Intent broadcastIntent = new Intent();
			
								broadcastIntent.setAction("com.mivorio.dev468896.app500418.Podcast_1604904026_080fff7401.PlaylistManager.broadcast.PLAYLIST_LOADED");
								broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
			
								sCurrentPlaylist = playlist;
								
								broadcastIntent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME", fileName);
			
								broadcastIntent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.PLAYLIST_ID", playlist.id);
								
								broadcaster.sendBroadcast(broadcastIntent);
							}
						} else {
							// Not cancelled yet nothing loaded: the STATUS extra tells why, for
							// example STALE, NOT_FOUND, ERROR_LOADING, or LOADING when the loader
							// failed.
							Intent broadcastIntent = new Intent();
			
							broadcastIntent.setAction("com.mivorio.dev468896.app500418.Podcast_1604904026_080fff7401.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
							broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
			
							broadcastIntent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.STATUS", status.name());
							broadcastIntent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME", fileName);
							
							broadcaster.sendBroadcast(broadcastIntent);
						}
					}
				} else {
					setStatus(PlaylistStatus.ERROR_LOADING);
					
					broadcastError(fileName, null);
				}
			} else if ("com.mivorio.dev468896.app500418.Podcast_1604904026_080fff7401.PlaylistManager.action.EXPAND".equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);
				
				Playlist playlist = sCurrentPlaylist;
				
				if(playlist != null) {
					String playlistId = playlist.id;
					
					// All four ids must be passed; the default 0 is not a valid resource id, so
					// getStringArray would throw Resources.NotFoundException.
					int filesResId = intent.getIntExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILES_RES_ID", 0);
					int titlesResId = intent.getIntExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.TITLES_RES_ID", 0);
					int descriptionsResId = intent.getIntExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
					int trackTypesResId = intent.getIntExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
					
					String fileName = intent.getStringExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME");
					// Saving follows only when the flag is set and the name is not empty;
					// savePlaylist itself rejects a null name.
					boolean saveAfterExpanding = (!"".equals(fileName) && intent.getBooleanExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false));
					
					Playlist expandedPlaylist;
					if(cancelled) {
						expandedPlaylist = null;
						
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						
						broadcastError(null, playlist.id);
						return;
					} else if(playlist != null) {
						Resources resources = getResources();

						if (resources != null) {
							// The expander starts from the current playlist's id, title and
							// metadata, then builds a new playlist from the four resource arrays.
							expandTask = new Playlist.PlaylistExpander(playlist.id, playlist.title);

							if (expandTask != null) {
								String[] files = resources.getStringArray(filesResId);
								String[] titles = resources.getStringArray(titlesResId);
								String[] descriptions = resources.getStringArray(descriptionsResId);
								String[] trackTypes = resources.getStringArray(trackTypesResId);

								expandTask.description = playlist.description;
								expandTask.imageUrl = playlist.imageUrl;
								
								expandTask.author = playlist.author;
								expandTask.link = playlist.link;
								expandTask.activityClassName = playlist.activityClassName;
								
								expandedPlaylist = expandTask.addTracks(files, titles, descriptions, trackTypes).build();
							} else {
								expandedPlaylist = null;
							}
						} else {
							expandedPlaylist = null;
						}
					} else {
						expandedPlaylist = null;
					}
					
					// Checked after building, so a CANCEL arriving during addTracks or build
					// discards the result.
					if (expandTask != null && expandTask.isCancelled()) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						
						broadcastError(null, playlistId);
					} else {
						if(expandedPlaylist != null) {
							setStatus(PlaylistStatus.EXPANDED);
							
							AudioService.onPlaylistExpanded(playlist);
							
							if(expandedPlaylist != null) {
								Intent broadcastIntent = new Intent();
				
								broadcastIntent.setAction("com.mivorio.dev468896.app500418.Podcast_1604904026_080fff7401.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
								broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
			
								sCurrentPlaylist = expandedPlaylist;
								
								broadcastIntent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.PLAYLIST_ID", expandedPlaylist.id);
								broadcaster.sendBroadcast(broadcastIntent);
							}

							// Runs after PLAYLIST_EXPANDED is sent, moving the status on to SAVING
							// and then SAVED or ERROR_SAVING.
							if(saveAfterExpanding) {
								savePlaylist(expandedPlaylist, fileName);
							}
						} else {
							setStatus(PlaylistStatus.ERROR_EXPANDING);
							
							broadcastError(null, playlistId);
						}
					}
				} else {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					
					broadcastError(null, null);
				}
			} else if ("com.mivorio.dev468896.app500418.Podcast_1604904026_080fff7401.PlaylistManager.action.SAVE".equals(action)) {
				setStatus(PlaylistStatus.SAVING);
	
				Playlist playlist = sCurrentPlaylist;
				String fileName = intent.getStringExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME");
	
				savePlaylist(playlist, fileName);
			} else if ("com.mivorio.dev468896.app500418.Podcast_1604904026_080fff7401.PlaylistManager.action.CANCEL".equals(action)) {
				// Cancellation is handled in onStartCommand
			}
		}
	}
	/**
	 * Runs on the main thread as each intent arrives, before it is queued, so CANCEL can reach a
	 * task while the worker is still busy with it; super still queues the CANCEL, which
	 * onHandleIntent ignores.
	 */
	@Override public int onStartCommand(Intent intent, int flags, int startId) {
		if(intent != null) {
			final String action = intent.getAction();
	
			if ("com.mivorio.dev468896.app500418.Podcast_1604904026_080fff7401.PlaylistManager.action.CANCEL".equals(action)) {
				cancelled = true;
	
				if (loadTask != null) {
					loadTask.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
				}
	
				if (expandTask != null) {
					expandTask.cancel();
				}
	
				stopSelf();
			}
		}
		return super.onStartCommand(intent, flags, startId);
	}
}
